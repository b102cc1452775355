/*
 * Checks Item.convertID against expected identifiers and prints, without asserting, the groups
 * PATTERN_HASU captures for inputs that mix half-width | and full-width ｜ delimiters.
 */
package data;

import com.florianingerl.util.regex.Matcher;

import org.junit.Assert;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class ItemTest {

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
	public void testConvertID1() {
		String strSrc = "ﾊﾝｶｸＡＢＣ１２３";
		// Half-width katakana become full-width, while full-width Latin letters and digits become
		// half-width.
		String strDst = Item.convertID(strSrc);
		Assert.assertEquals("ハンカクABC123", strDst);
	}

	@Test
	public void testConvertID3() {
		String strSrc = "㈱㈹⓵";
		// Enclosed or parenthesized characters are replaced by the character or digit inside them.
		String strDst = Item.convertID(strSrc);
		Assert.assertEquals("株代1", strDst);
	}

	@Test
	public void testConvertID4() {
		String strSrc = "ab c";
		// A space anywhere makes the whole result empty rather than just being dropped.
		String strDst = Item.convertID(strSrc);
		Assert.assertEquals("", strDst);
	}

	@Test
	public void testConvertID5() {
		String strSrc = "123";
		// A result that would start with a digit gets a leading underscore.
		String strDst = Item.convertID(strSrc);
		Assert.assertEquals("_123", strDst);
	}

	@Test
	public void testConvertID6() {
		String strSrc = "ab;:%[]()$%";
		// Punctuation, brackets and other symbols are removed, leaving only ab.
		String strDst = Item.convertID(strSrc);
		Assert.assertEquals("ab", strDst);
	}

	@Test
	public void testHasu() {
		String strInput = "|nd0｜";
		cmn.D.dprint(Item.PATTERN_HASU.toString());
		cmn.D.dprint(strInput);
		Matcher m = ItemAssert.PATTERN_HASU.matcher(strInput);
		m.find();
		for (int i = 0; i < m.groupCount() + 1; i++) {
			cmn.D.dprint(Integer.toString(i) + "「" + m.group(i) + "」");
		}
	}

	@Test
	public void testHasu1() {
		String strInput = "｜u3|";
		cmn.D.dprint(Item.PATTERN_HASU.toString());
		cmn.D.dprint(strInput);
		Matcher m = ItemAssert.PATTERN_HASU.matcher(strInput);
		m.find();
		for (int i = 0; i < m.groupCount() + 1; i++) {
			cmn.D.dprint(Integer.toString(i) + "「" + m.group(i) + "」");
		}
	}

	@Test
	public void testHasu2() {
		String strInput = "｜n｜";
		cmn.D.dprint(Item.PATTERN_HASU.toString());
		cmn.D.dprint(strInput);
		Matcher m = ItemAssert.PATTERN_HASU.matcher(strInput);
		m.find();
		for (int i = 0; i < m.groupCount() + 1; i++) {
			cmn.D.dprint(Integer.toString(i) + "「" + m.group(i) + "」");
		}
	}

	@Test
	public void testHasu3() {
		String strInput = "|千円未満切捨|";
		cmn.D.dprint(Item.PATTERN_HASU.toString());
		cmn.D.dprint(strInput);
		Matcher m = ItemAssert.PATTERN_HASU.matcher(strInput);
		m.find();
		for (int i = 0; i < m.groupCount() + 1; i++) {
			cmn.D.dprint(Integer.toString(i) + "「" + m.group(i) + "」");
		}
	}

}
