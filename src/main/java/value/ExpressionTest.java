package value;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

public class ExpressionTest {

	@Before
	public void setUp() throws Exception {
		Expression.resetOption();
	}

	@Test
	public void testNoGrouping() {
		// "n" turns off the digit grouping, alone or before a rounding rule.
		assertEquals("3000", Expression.calculate("1,000×3", "|n|"));
		assertEquals("3333", Expression.calculate("10,000÷3", "|nd0|"));
		// The option is set again on each call, so grouping is back without a spec.
		assertEquals("3,000", Expression.calculate("1,000×3", null));
	}

	@Test
	public void testPercent() {
		// A full-width ％ is a percent sign like %, not a unit.
		assertEquals("120", Expression.calculate("１２％×1,000", null));
	}

	@Test
	public void testError() {
		assertEquals(Expression.ERROR_CALC, Expression.calculate("相続人名", ""));
		assertEquals(Expression.ERROR_CALC, Expression.calculate("1÷0", null));
		assertEquals(Expression.ERROR_HASU, Expression.calculate("1+2", "|x9|"));
	}
}
