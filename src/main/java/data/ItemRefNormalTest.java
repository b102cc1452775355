/*
 * Tests ItemRefNormal on quoted references matched by its PATTERN_REF: a malformed path, an
 * unusual variable name, a bare name, and a name with two indices. Every test checks that the
 * input is kept unchanged, and only the first also checks output and error.
 */
package data;

import static cmn.D.*;
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class ItemRefNormalTest {

	@BeforeClass
	public static void setUpBeforeClass() throws Exception {
	}

	@Before
	public void setUp() throws Exception {
	}

	@Test
	public void testItemRefErr1() {
		String strInput="'#//:var?root/A:1234?1000+234'";
		com.florianingerl.util.regex.Matcher m= ItemRefNormal.PATTERN_REF.matcher(strInput);
		// The find() result is only printed; the groups are read either way.
		dprint(m.find());
		for(int i=0;i<m.groupCount()+1;i++){
			dprint(m.group(i)+" ");
		}
		ItemRefNormal itemRef=new ItemRefNormal(m);
		assertEquals(strInput,itemRef.strInput);
		// The error text is inserted right after the rejected path "//", before the ':' separator,
		// and is also stored as strError.
		assertEquals("'#//!パス指定が間違っている!:var?root/A:1234?1000+234'",itemRef.strOutput);
		assertEquals("!パス指定が間違っている!",itemRef.strError);
	}

	@Test
	public void testItemRefErr2() {
		String strInput="'#/ab/cd:%$?root/A:1234?1000+234'";
		com.florianingerl.util.regex.Matcher m= ItemRefNormal.PATTERN_REF.matcher(strInput);
		dprint(m.find());
		for(int i=0;i<m.groupCount()+1;i++){
			dprint(m.group(i)+" ");
		}
		ItemRefNormal itemRef=new ItemRefNormal(m);
		assertEquals(strInput,itemRef.strInput);
	}

	@Test
	public void testItemRef1() {
		String strInput="'abc'";
		com.florianingerl.util.regex.Matcher m= ItemRefNormal.PATTERN_REF.matcher(strInput);
		dprint(m.find());
		for(int i=0;i<m.groupCount()+1;i++){
			dprint(m.group(i)+" ");
		}
		ItemRefNormal itemRef=new ItemRefNormal(m);
		assertEquals(strInput,itemRef.strInput);
	}

	@Test
	public void testItemRef2() {
		// Row and column indices follow the quoted name as "(2)(3)".
		String strInput="'abc'(2)(3)";
		com.florianingerl.util.regex.Matcher m= ItemRefNormal.PATTERN_REF.matcher(strInput);
		dprint(m.find());
		for(int i=0;i<m.groupCount()+1;i++){
			dprint(Integer.toString(i)+"「"+m.group(i)+"」");
		}
		ItemRefNormal itemRef=new ItemRefNormal(m);
		assertEquals(strInput,itemRef.strInput);
	}

}
