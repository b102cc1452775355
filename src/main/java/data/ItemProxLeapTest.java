/*
 * Translates the text `&proxleap` through TransString and expects ";" and the leap flag for the
 * current year added before the closing backquote.
 */
package data;

import static org.junit.Assert.*;

import java.time.LocalDate;
import java.time.Year;

import org.junit.Test;

public class ItemProxLeapTest {

	@Test
	public void testProxLeap() {
		// 今年がうるう年なら 1、平年なら 0
		final TransString transString = new TransString("`&proxleap`", 0);
		transString.translate();
		assertEquals("`&proxleap;" + (Year.isLeap(LocalDate.now().getYear()) ? "1" : "0") + "`", transString.getStrOutput());
	}

}
