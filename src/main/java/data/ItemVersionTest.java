/*
 * Each test matches a version call with ItemVersion.PATTERN_FUNCTION, builds the item through
 * ItemFunction.parse and runs translateSecond. It then checks that no error is set and that
 * strOutput holds 0.89 after a semicolon inside the original delimiters. If the pattern finds
 * nothing, the test fails explicitly.
 */
package data;

import com.florianingerl.util.regex.Matcher;
import com.florianingerl.util.regex.Pattern;

import org.junit.Assert;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class ItemVersionTest {

	Pattern p;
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
	public void test1() {
		String str = "`&version`";
		Matcher m = ItemVersion.PATTERN_FUNCTION.matcher(str);
		if (m.find()) {
			ItemVersion item = (ItemVersion) ItemFunction.parse(m);
			item.translateSecond();
			Assert.assertEquals(null, item.strError);
			Assert.assertEquals("`&version;0.89`", item.strOutput);
		} else {
			Assert.fail("まだ実装されていません");
		}
	}

	@Test
	public void test2() {
		// U+2018 serves as both opening and closing delimiter, and the output keeps it.
		String str = "\u2018&version\u2018";
		Matcher m = ItemVersion.PATTERN_FUNCTION.matcher(str);
		if (m.find()) {
			ItemVersion item = (ItemVersion) ItemFunction.parse(m);
			item.translateSecond();
			Assert.assertEquals(null, item.strError);
			Assert.assertEquals("\u2018&version;0.89\u2018", item.strOutput);
		} else {
			Assert.fail("まだ実装されていません");
		}
	}

	@Test
	public void test3() {
		// A value already after the semicolon is replaced, not kept.
		String str = "`&version;1.0`";
		Matcher m = ItemVersion.PATTERN_FUNCTION.matcher(str);
		if (m.find()) {
			ItemVersion item = (ItemVersion) ItemFunction.parse(m);
			item.translateSecond();
			Assert.assertEquals(null, item.strError);
			Assert.assertEquals("`&version;0.89`", item.strOutput);
		} else {
			Assert.fail("まだ実装されていません");
		}
	}

	@Test
	public void test4() {
		String str = "`&version:1.0`";
		Matcher m = ItemVersion.PATTERN_FUNCTION.matcher(str);
		if (m.find()) {
			// Assertions run only when the colon form is read with group 2 equal to &version;
			// otherwise a message is printed and the test passes, and translateSecond is not
			// called here.
			if (m.group(2).equals("&version")) {
				ItemVersion item = (ItemVersion) ItemFunction.parse(m);
				Assert.assertEquals(null, item.strError);
				Assert.assertEquals("\u2018&version;0.89\u2018", item.strOutput);
			} else {
				System.out.println(":がダメ");
			}
		} else {
			Assert.fail("まだ実装されていません");
		}
	}

	@Test
	public void test5() {
		// Both the old value before ? and the one after it become 0.89.
		String str = "`&version;2.0?1.0`";
		Matcher m = ItemVersion.PATTERN_FUNCTION.matcher(str);
		if (m.find()) {
			ItemVersion item = (ItemVersion) ItemFunction.parse(m);
			item.translateSecond();
			Assert.assertEquals(null, item.strError);
			Assert.assertEquals("`&version;0.89?0.89`", item.strOutput);
		} else {
			Assert.fail("まだ実装されていません");
		}
	}
	@Test
	public void test6() {
		// An empty value before ? is filled too.
		String str = "`&version;?1.0`";
		Matcher m = ItemVersion.PATTERN_FUNCTION.matcher(str);
		if (m.find()) {
			ItemVersion item = (ItemVersion) ItemFunction.parse(m);
			item.translateSecond();
			Assert.assertEquals(null, item.strError);
			Assert.assertEquals("`&version;0.89?0.89`", item.strOutput);
		} else {
			Assert.fail("まだ実装されていません");
		}
	}

}
