/*
 * Runs TransString over small documents and compares getStrOutput with the expected text, checking
 * how sum, count and assert calls inside backquotes are filled in or marked with errors. Other
 * tests only print the groups that ItemSum.PATTERN_FUNCTION, PATTERN_PARM, PATTERN_EACH and a
 * recursive parenthesis pattern capture. Those tests assert nothing, so they pass whenever
 * matching throws no exception.
 */
package data;

import com.florianingerl.util.regex.Matcher;
import com.florianingerl.util.regex.Pattern;

import org.junit.Assert;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class ItemSumTest {

	/**
	 * @throws java.lang.Exception
	 */
	@BeforeClass
	public static void setUpBeforeClass() throws Exception {
	}

	/**
	 * @throws java.lang.Exception
	 */
	@Before
	public void setUp() throws Exception {
	}

	@Test
	public void testItemSum0() {
		// Trace: a:1 sits under no heading, so the path slot after the first ? becomes /root, the
		// empty value slot becomes :1, the slot after the next ? becomes 1, and the result slot
		// after ; becomes 1?1.
		TransString transString = new TransString("\"a:1\"\\n`&sum('a?:?');?`", 0);
		transString.translate();
		String strOutput = transString.getStrOutput();
		cmn.D.dprint(strOutput);
		Assert.assertEquals("\"a:1\"\\n`&sum('a?/root:1?1');1?1`", strOutput);
	}

	@Test
	public void testItemSum1() {
		TransString transString;
		// The bad path part #/: and the bad name %$ each get an error marker right after them, and
		// the ? slots and the result stay as written.
		transString = new TransString("`&sum('#/:%$?:?');?`", 0);
		transString.translate();
		String strOutput = transString.getStrOutput();
		cmn.D.dprint(strOutput);
		Assert.assertEquals("`&sum('#/:!パス指定が間違っている!%$!変数名が間違っている!?:?');?`", strOutput);
	}

	@Test
	public void testItemSum2() {
		// No ? slot appears, so even the =2,000 and =2,100 after the backquotes are left alone and
		// the output must equal the input exactly.
		TransString transString = new TransString("# 所得\n"
				+ "## 配当\n"//
				+ "\"源泉税:100\"\n"//
				+ "## 株式譲渡\n"//
				+ "\"源泉税:2,000\"\n"//
				+ "\"源泉徴収税額:`&sum('源泉税:2,000')`=2,000\"　　　株式譲渡の源泉税だけ合計\n" //
				+ "# 税額計算\n"//
				+ "\"源泉徴収税額:`&sum('源泉税:100:2,000')`=2,100\"　２つの源泉税を合計" //
				, 0);
		transString.translate();
		String strOutput = transString.getStrOutput();
		cmn.D.dprint(strOutput);
		Assert.assertEquals("# 所得\n" + "## 配当\n"//
				+ "\"源泉税:100\"\n"//
				+ "## 株式譲渡\n"//
				+ "\"源泉税:2,000\"\n"//
				+ "\"源泉徴収税額:`&sum('源泉税:2,000')`=2,000\"　　　株式譲渡の源泉税だけ合計\n" //
				+ "# 税額計算\n"//
				+ "\"源泉徴収税額:`&sum('源泉税:100:2,000')`=2,100\"　２つの源泉税を合計" //
				, strOutput);
	}

	@Test
	public void testItemSum4() {
		// 源泉税 occurs under two headings, so the path slot lists both paths, each after its own ?;
		// the :? after the closing parenthesis is dropped, and =2,100? after the backquote gets
		// the sum 2,100 appended.
		TransString transString = new TransString("# 所得\n"
				+ "## 配当\n"//
				+ "\"源泉税:100\"\n"//
				+ "## 株式譲渡\n"//
				+ "\"源泉税:2,000\"\n"//
				+ "\"源泉徴収税額:`&sum('源泉税:2,000')`=2,000\"　　　株式譲渡の源泉税だけ合計\n" //
				+ "# 税額計算\n"//
				+ "\"源泉徴収税額:`&sum('源泉税?:100:2,000?'):?`=2,100?\"　２つの源泉税を合計" //
				, 0);
		transString.translate();
		String strOutput = transString.getStrOutput();
		cmn.D.dprint(strOutput);
		Assert.assertEquals("# 所得\n" //
				+ "## 配当\n"//
				+ "\"源泉税:100\"\n"//
				+ "## 株式譲渡\n"//
				+ "\"源泉税:2,000\"\n"//
				+ "\"源泉徴収税額:`&sum('源泉税:2,000')`=2,000\"　　　株式譲渡の源泉税だけ合計\n" //
				+ "# 税額計算\n"//
				+ "\"源泉徴収税額:`&sum('源泉税?/root/所得/配当?/root/所得/株式譲渡:100:2,000?100:2,000')`=2,100?2,100\"　２つの源泉税を合計" //
				, strOutput);
	}

	@Test
	public void testItemSum() {
		// Prints only; 16 and 21 are literal group indexes into PATTERN_FUNCTION, so adding or
		// removing a group in that pattern changes what the PATTERN_PARM and PATTERN_EACH lines
		// below are run on.
		String strInput =//
				"&sum('abc', 'def', '#abc/def:var?/abc,/def:3?1+2');123?aadaa";
		cmn.D.dprint(ItemSum.PATTERN_FUNCTION.toString());
		Matcher m = ItemSum.PATTERN_FUNCTION.matcher(strInput);
		cmn.D.dprint(m.find());
		for (int i = 0; i < m.groupCount() + 1; i++) {
			cmn.D.dprint(Integer.toString(i) + "「" + m.group(i) + "」");
		}
		Matcher m2 = ItemSum.PATTERN_PARM.matcher(m.group(16));
		while (m2.find()) {
			cmn.D.dprint(m2.group(0));
			for (int i = 0; i < m2.groupCount() + 1; i++) {
				cmn.D.dprint(Integer.toString(i) + "「" + m2.group(i) + "」");
			}
		}

		Matcher m3 = ItemSum.PATTERN_EACH.matcher(m.group(21));
		m3.find();
		for (int i = 0; i < m3.groupCount() + 1; i++) {
			cmn.D.dprint(Integer.toString(i) + "「" + m3.group(i) + "」");
		}
	}

	@Test
	public void testItemSum3() {
		// Same print-only check, with parenthesized suffixes such as (1)(2), (*)(3:abc) and
		// (2:3)(*) after each quoted parameter.
		String strInput =//
				"&sum('abc'(1)(2), 'def'(*)(3:abc), '#abc/def:var?/abc,/def:3?1+2'(2:3)(*));123?aadaa";
		cmn.D.dprint(ItemSum.PATTERN_FUNCTION.toString());
		Matcher m = ItemSum.PATTERN_FUNCTION.matcher(strInput);
		cmn.D.dprint(m.find());
		for (int i = 0; i < m.groupCount() + 1; i++) {
			cmn.D.dprint(Integer.toString(i) + "「" + m.group(i) + "」");
		}
	}

	@Test
	public void testIndexFormat() {
		// The named group rep recurses into itself, so a half- or full-width opening parenthesis
		// must be balanced by a closing one of either width; here the leading ( is never closed,
		// so find first matches ((1+2)*3).
		Pattern PATTERN =//
				Pattern.compile("(?<rep>(\\(|（)((([^()（）]+)|(?'rep'))+)(\\)|）))");
		String strInput = "(a+((1+2)*3)/(4-59）";
		Matcher m = PATTERN.matcher(strInput);
		cmn.D.dprint(m.find());
		for (int i = 0; i < m.groupCount() + 1; i++) {
			cmn.D.dprint(Integer.toString(i) + "「" + m.group(i) + "」");
		}
	}

	@Test
	public void testIndexFormat1() {
		Pattern PATTERN =//
				Pattern.compile("(?<rep>(\\(|（)((([^()（）]+)|(?'rep'))+)(\\)|）))");
		String strInput = "(*:@3:sdfs:0:123)";
		Matcher m = PATTERN.matcher(strInput);
		cmn.D.dprint(m.find());
		for (int i = 0; i < m.groupCount() + 1; i++) {
			cmn.D.dprint(Integer.toString(i) + "「" + m.group(i) + "」");
		}
	}

	@Test
	public void testItemCount() {
		// a under two headings is no error here: the count is 2, the values after ?.
		TransString transString = new TransString("# x\n\"a:1\"\n# y\n\"a:2\"\n# z\n`&count('a');?`", 0);
		transString.translate();
		Assert.assertEquals("# x\n\"a:1\"\n# y\n\"a:2\"\n# z\n`&count('a');2?1:2`", transString.getStrOutput());
	}

	@Test
	public void testItemAssert() {
		// Equal values give that value; different ones give an error, counted once.
		TransString transString = new TransString("\"a:1\"\"b:1\"\"c:2\"`&assert('a', 'b');``&assert('a', 'c');`", 0);
		transString.translate();
		Assert.assertEquals("\"a:1\"\"b:1\"\"c:2\"`&assert('a', 'b');1``&assert('a', 'c');!値が一致しない!`", transString.getStrOutput());
		// getCountError returns the count as a String, so it is compared with "1" rather than the
		// number 1.
		Assert.assertEquals("1", transString.getCountError());
	}

	@Test
	public void testItemSumAgainAndInvalidParm() {
		// The filled text, several paths included, reads back to the same text.
		String strFilled = "# x\n\"a:1\"\n# y\n\"a:2\"\n# z\n`&sum('a?/root/x?/root/y:1:2?1:2');3?1+2`";
		TransString transString = new TransString(strFilled, 0);
		transString.translate();
		// The text already holds both paths, the values and the result, so translating it again
		// must reproduce it exactly.
		Assert.assertEquals(strFilled, transString.getStrOutput());
		// A parameter that cannot be read is an error, not a crash.
		transString = new TransString("`&sum(':')`", 0);
		transString.translate();
		// The call text is kept as it is and ItemFunction.ERROR_INVALID_PARM is appended after the
		// closing backquote.
		Assert.assertEquals("`&sum(':')`" + ItemFunction.ERROR_INVALID_PARM, transString.getStrOutput());
	}

}
