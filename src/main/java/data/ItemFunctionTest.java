/*
 * Tests parsing and translation of function markup: a version item rebuilt with its computed
 * value, whole-text translation in which an unknown function name gets an error appended, and a
 * printout of PATTERN_PARM's groups.
 */
package data;

import static cmn.D.*;
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class ItemFunctionTest {

	@BeforeClass
	public static void setUpBeforeClass() throws Exception {
	}

	@Before
	public void setUp() throws Exception {
	}

	@Test
	public void test() {
		// The test expects "0.89" in both the value and accumulator slots, replacing the input's
		// 123 values.
		String str="`&version;123?123`";
		dprint(ItemFunction.PATTERN_FUNCTION.toString());
		dprint(str);
		com.florianingerl.util.regex.Matcher m= ItemFunction.PATTERN_FUNCTION.matcher(str);
		if(m.find()){
			for(int i=0;i<m.groupCount()+1;i++){
				dprint(Integer.toString(i)+"「"+m.group(i)+"」");
			}

			ItemVersion t=(ItemVersion) ItemFunction.parse(m);
			Item.TransValue tv=t.translateSecond();
			assertEquals(null,tv.strError);
			assertEquals("0.89",tv.strValue);
			assertEquals(String.format("`&version;%s?%s`","0.89","0.89"),tv.strOutput);
		}else{
			assertTrue(false);
		}
	}

	@Test
	public void testError() {
		// In Java source "\\n" is a backslash followed by n, not a newline. The error item that
		// follows one invalid function is expected to read 1.
		TransString transString=new TransString("`&versiom`\\n`&error`",0);
		transString.translate();
		String strOutput=transString.getStrOutput();
		dprint(strOutput);
		assertEquals("`&versiom`"+ItemFunction.ERROR_INVALID_FUNCTION+"\\n`&error;1`",strOutput);
	}

	@Test
	public void testError1() {
		TransString transString=new TransString("`&versiom`\\n`&error;?`",0);
		transString.translate();
		String strOutput=transString.getStrOutput();
		dprint(strOutput);
		assertEquals("`&versiom`"+ItemFunction.ERROR_INVALID_FUNCTION+"\\n`&error;1?1`",strOutput);
	}

	@Test
	public void testErrorDummy() {
		TransString transString=new TransString("`&error;1`",0);
		transString.translate();
		String strOutput=transString.getStrOutput();
		dprint(strOutput);
	}



	@Test
	public void testPatternParm() {
		// Two index suffixes, since the rep recursion in PATTERN_PARM takes both or neither.
		String str=",'variable'(123)(abc)";
		dprint(ItemFunction.PATTERN_PARM.toString());
		dprint(str);
		com.florianingerl.util.regex.Matcher m= ItemFunction.PATTERN_PARM.matcher(str);
		if(m.find()){
			for(int i=0;i<m.groupCount()+1;i++){
				dprint(Integer.toString(i)+"「"+m.group(i)+"」");
			}
		}
	}

}
