/*
 * Checks the table definition pattern and its cell patterns by printing their capture groups. It
 * also exercises a few plain string operations on pipe rows and full translations that fill and
 * reference table cells. The pattern tests fail only when no match is found.
 */
package data;

import static cmn.D.*;

import com.florianingerl.util.regex.Matcher;

import org.junit.Assert;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class ItemDefTableTest {

	@BeforeClass
	public static void setUpBeforeClass() throws Exception {
	}

	@Before
	public void setUp() throws Exception {
	}
	
	@Test
	public void test() {
		// A three-column table between { and } inside a quoted definition; the whole string must
		// match.
		String strDefTable = "\"相続人:{\n\n| 相続人名 | 続柄 | 法定相続分   |\n| -------- | ---- | ------------ |\n| トメ     | 妻   | 1/2          |\n| 太郎     | 長男 | 1/4          |\n| 花子     | 長女 | 1/4          |\n\n}\"";
		dprint(strDefTable);
		Matcher m = ItemDefTable.PATTERN_DEF_TABLE.matcher(strDefTable);

		if(!m.find()) {
			Assert.fail();
		}
		dprint(m.group(0));
		for(int i = 0; i < m.groupCount() + 1; i ++) {
			dprint(Integer.toString(i) + "「" + m.group(i) + "」");
		}
	}

	@Test
	public void testCell() {
		// Cell text padded with spaces on both sides; the printed groups show what the cell
		// pattern keeps.
		String strCell = "  AB   ";
		dprint(strCell);
		Matcher m = ItemDefTable.PATTERN_CELL.matcher(strCell);
		
		if(!m.find()) {
			Assert.fail();
		}
		for(int i = 0; i < m.groupCount() + 1; i ++) {
			dprint(Integer.toString(i) + "「" + m.group(i) + "」");
		}		
	}

	@Test
	public void testCell2() {
		// The same case with a space inside the text, showing whether the inner space stays in the
		// captured value.
		String strCell = "  A B   ";
		dprint(strCell);
		Matcher m = ItemDefTable.PATTERN_CELL.matcher(strCell);
		
		if(!m.find()) {
			Assert.fail();
		}
		for(int i = 0; i < m.groupCount() + 1; i ++) {
			dprint(Integer.toString(i) + "「" + m.group(i) + "」");
		}		
	}

	@Test
	public void testCellExpr1() {
		// A cell expression with a spaced equal sign, an old value and full-width pipes around a
		// rounding spec.
		String strCellExpr = "'abc'*2 =100｜d2｜";
		dprint(ItemDefTable.PATTERN_CELL_EXPR.toString());
		dprint(strCellExpr);
		Matcher m = ItemDefTable.PATTERN_CELL_EXPR.matcher(strCellExpr);
		
		if(!m.find()) {
			Assert.fail();
		}
		for(int i = 0; i < m.groupCount() + 1; i ++) {
			dprint(Integer.toString(i) + "「" + m.group(i) + "」");
		}

	}

	@Test
	public void testCount() {
		String exampleString = "|abc|def|";
		
		// Counts the pipe characters; "|abc|def|" has three.
		long l = exampleString.chars()
		  .filter(ch -> ch == '|')
		  .count();
		Assert.assertEquals(3L, l);
	}
	@Test
	public void testSplitt() {
		String exampleString = "\n|abc|\n|def|\n\n\n\n\n";
		
		// A limit of -1 keeps trailing empty strings, so this gives 8 parts: an empty first line,
		// two rows and five empty lines. Without the limit the trailing empties are dropped and
		// only 3 remain.
		String[] lines = exampleString.split("\n", -1);
		
		for(int i = 0 ; i < lines.length ; i++) {
			dprint(i);
			dprint(lines[i]);
		}
	}

	@Test
	public void testTransString() {
		// A cell with "=" is filled; a reference finds a cell by its labels and by number in a calc.
		TransString transString = new TransString("\"相続人:{\n| 名前 | 相続分 |\n| ---- | ------ |\n| 花子 | 1/4 = |\n}\" '相続人'(花子)(相続分) ['相続人'(2)(2)×1,000,000=]", 0);
		transString.translate();
		Assert.assertEquals("\"相続人:{\n| 名前 | 相続分 |\n| ---- | ------ |\n| 花子 | 1/4 =0.25 |\n}\" '相続人:0.25'(花子)(相続分) ['相続人:0.25'(2)(2)×1,000,000=250,000]", transString.getStrOutput());
	}

	@Test
	public void testCellIndex() {
		// "*" takes a whole column without its label cell, a range may end at a label, and an index
		// that finds no cell is an error.
		TransString transString = new TransString("\"t:{\n| 名前 | 分 |\n| -- | -- |\n| 花子 | 1/4 |\n| 太郎 | 1/2 |\n}\" `&sum('t'(*)(2));` `&sum('t'(2:太郎)(分));` '#.:t'(9)(2)", 0);
		transString.translate();
		Assert.assertEquals("\"t:{\n| 名前 | 分 |\n| -- | -- |\n| 花子 | 1/4 |\n| 太郎 | 1/2 |\n}\" `&sum('t'(*)(2));0.75` `&sum('t'(2:太郎)(分));0.75` '#.:t!セルが見つからない!'(9)(2)", transString.getStrOutput());
		// Only the missing-cell reference counts as an error; the two sums add 1/4 and 1/2 to 0.75
		// without error.
		Assert.assertEquals("1", transString.getCountError());
	}
}
