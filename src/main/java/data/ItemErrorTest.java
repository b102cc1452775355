/*
 * Checks that error-function markup in backquotes is matched and that ItemFunction.parse
 * dispatches it to an ItemError: with no value, with an empty value and an accumulator marker, and
 * with both parts filled. Each test passes when the cast succeeds, and no field of the result is
 * asserted.
 */
package data;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class ItemErrorTest {

	@BeforeClass
	public static void setUpBeforeClass() throws Exception {
	}

	@Before
	public void setUp() throws Exception {
	}

	@Test
	public void testItemError() {
		String str="`&error`";
		// A failed find means the pattern rejected the markup, and the test then fails with the
		// message below.
		com.florianingerl.util.regex.Matcher m= ItemVersion.PATTERN_FUNCTION.matcher(str);
		if(m.find()){
			ItemError e=(ItemError) ItemFunction.parse(m);
		}else{
			fail("まだ実装されていません");
		}
	}

	@Test
	public void testItemError1() {
		String str="`&error;0?`";
		com.florianingerl.util.regex.Matcher m= ItemVersion.PATTERN_FUNCTION.matcher(str);
		if(m.find()){
			ItemError e=(ItemError) ItemFunction.parse(m);
		}else{
			fail("まだ実装されていません");
		}
	}

	@Test
	public void testItemError2() {
		String str="`&error;0?2`";
		com.florianingerl.util.regex.Matcher m= ItemVersion.PATTERN_FUNCTION.matcher(str);
		if(m.find()){
			ItemError e=(ItemError) ItemFunction.parse(m);
		}else{
			fail("まだ実装されていません");
		}
	}

	@Test
	public void testItemError3() {
		String str="`&error;?`";
		com.florianingerl.util.regex.Matcher m= ItemVersion.PATTERN_FUNCTION.matcher(str);
		if(m.find()){
			ItemError e=(ItemError) ItemFunction.parse(m);
		}else{
			fail("まだ実装されていません");
		}
	}

}
