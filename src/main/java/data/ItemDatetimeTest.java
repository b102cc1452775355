/*
 * Drives backtick date and time functions through a full TransString translation, including a date
 * used as an operand inside a calc bracket. It also prints the capture groups of the datetime
 * function pattern.
 */
package data;

import static cmn.D.*;
import static org.junit.Assert.*;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import com.florianingerl.util.regex.Matcher;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import value.Expression;

/**
 * Except testDateFormat, these tests only print output and assert nothing, so they fail only when an
 * exception is thrown.
 */
public class ItemDatetimeTest {

	@BeforeClass
	public static void setUpBeforeClass() throws Exception {
	}

	@Before
	public void setUp() throws Exception {
		// Resets the shared Expression options before each test, so settings from one test do not
		// reach the next.
		Expression.resetOption();
	}

	@Test
	public void test() {
		final TransString transString = new TransString("`&datetime`", 0);
		transString.translate();
		final String strOutput = transString.getStrOutput();
		dprint(strOutput);
	}
	@Test
	public void test1() {
		final TransString transString = new TransString("`&datetime_start`\n`&datetime_ended`\n", 0);
		transString.translate();
		final String strOutput = transString.getStrOutput();
		dprint(strOutput);
	}
	@Test
	public void test2() {
		final TransString transString = new TransString("`&date`\n`&time`", 0);
		transString.translate();
		final String strOutput = transString.getStrOutput();
		dprint(strOutput);
	}
	@Test
	public void test3() {
		final TransString transString = new TransString("`&date(YYYY/MM/dd)`\n`&time(HH:mm:ss)`", 0);
		transString.translate();
		final String strOutput = transString.getStrOutput();
		dprint(strOutput);
	}

	@Test
	public void test4() {
		// The year from the date function is used as an operand in a calc bracket.
		final TransString transString = new TransString("[`&date(YYYY)`+3=]", 0);
		transString.translate();
		final String strOutput = transString.getStrOutput();
		dprint(strOutput);
	}

	@Test
	public void testItemDatetime() {

		String strInput = "&date(YYYY/MM/DD)";
		final Matcher m = ItemDatetime.PATTERN_FUNCTION.matcher(strInput);
		dprint(m.find());

		// Loops up to groupCount inclusive, because group 0 is the whole match.
		for(int i = 0 ; i < m.groupCount() + 1; i++) {
			dprint(Integer.toString(i) + " " + m.group(i) + " ");
		}
	}

	@Test
	public void testDateFormat() {
		// YYYY/MM/DD は年/月/日（週の年や通算日ではない）
		final TransString transString = new TransString("`&date(YYYY/MM/DD)`", 0);
		transString.translate();
		// The result is written after a semicolon inside the backticks, as today's date in
		// yyyy/MM/dd form.
		assertEquals("`&date(YYYY/MM/DD);" + LocalDate.now().format(DateTimeFormatter.ofPattern("yyyy/MM/dd")) + "`", transString.getStrOutput());
		// A format that cannot be read is an error of the function's form.
		final TransString transStringBad = new TransString("`&date(bad)`", 0);
		transStringBad.translate();
		// On error the original text is kept and the error marker is appended after it.
		assertEquals("`&date(bad)`" + ItemFunction.ERROR_INVALID_FUNCTION, transStringBad.getStrOutput());
	}

}
