/*
 * Prints the capture groups of the plain definition pattern for one sample and asserts nothing.
 */
package data;

import static cmn.D.*;

import com.florianingerl.util.regex.Matcher;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class ItemDefTest {

	@BeforeClass
	public static void setUpBeforeClass() throws Exception {
	}

	@Before
	public void setUp() throws Exception {
	}

	@Test
	public void testItemDef0() {
		// Full-width quotes, pass 2, path root/path, calc 123+４５, value 999 after "= ", expression
		// 999-1 and rounding |d4|.
		Matcher mDef = ItemDefNormal.PATTERN_DEF_NORMAL.matcher("”変数名&2?root/path:123+４５= 999?999-1|d4|”");
		dprint(mDef.find());
		for(int i = 0; i < mDef.groupCount() + 1; i++) {
			System.out.print(i);
			System.out.print(" ");
			System.out.println(mDef.group(i));
		}
	}
}
