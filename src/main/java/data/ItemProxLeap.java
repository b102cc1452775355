/*
 * Prints 1 when the year of the translation's start time is a leap year by Year.isLeap's Gregorian
 * rule, and 0 otherwise.
 */
package data;

import java.time.Year;

import com.florianingerl.util.regex.Matcher;

/**
 * 翻訳した年がうるう年か（1:うるう年、0:平年）を出力するItem
 */
public class ItemProxLeap extends ItemFunction {

	public static String FUNCTION_NAME = "&proxleap";

	ItemProxLeap(Matcher m) {
		super(m.start(0), m.end(0), null, null);
		strInput = m.group(0);
		analyze(m);
	}

	@Override
	public TransValue translateSecond() {
		// 翻訳の開始日時の年で決める
		return translateValue(Year.isLeap(transString.datetimeStart.getYear()) ? "1" : "0");
	}

}
