/*
 * Has only empty setup hooks and no test methods, so it checks nothing.
 */
package data;

import org.junit.Before;
import org.junit.BeforeClass;

public class ItemDefNormalTest {

	@BeforeClass
	public static void setUpBeforeClass() throws Exception {
	}

	@Before
	public void setUp() throws Exception {
	}
}
