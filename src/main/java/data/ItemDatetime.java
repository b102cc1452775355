/*
 * Prints the translation's start or end time in a format typed in brackets, or in a default format
 * chosen by the function name. The formatted text replaces the typed value through translateValue.
 * A bad format keeps the input as typed, followed by ERROR_INVALID_FUNCTION.
 */
package data;

import java.time.DateTimeException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import com.florianingerl.util.regex.Matcher;
import com.florianingerl.util.regex.Pattern;

/**
 * 翻訳の日時（&date、&time、&datetime）、開始日時（&datetime_start）、終了日時（&datetime_ended）を出力するItem
 * 括弧の中に書式を指定できる（YYYY:年、MM:月、DD,dd:日、HH:mm:ss:時刻）
 */
public class ItemDatetime extends ItemFunction {

	/** 1 関数名（&を除く）、3 書式。名前は最後まで合わせるので &datetime を &date と読まない */
	public static final Pattern PATTERN_FUNCTION = Pattern.compile("^&(datetime_start|datetime_ended|datetime|date|time)(\\(([^)]*)\\))?$");

	/** 関数名（&を除く） */
	private String strName;
	/** DateTimeFormatter の書式 */
	private String strFormat;

	ItemDatetime(Matcher m, Matcher mDatetime) {
		super(m.start(0), m.end(0), null, null);
		strInput = m.group(0);
		analyze(m);
		strName = mDatetime.group(1);
		strFormat = mDatetime.group(3);
		// Example: "YYYY/MM/DD" becomes "yyyy/MM/dd"; with no format, date, time and the other
		// names get their own defaults.
		if (strFormat != null) {
			// DateTimeFormatter の Y は週の年、D は年の通算日なので、年と日の y、d にする
			strFormat = strFormat.replace('Y', 'y').replace('D', 'd');
		} else if (strName.equals("date")) {
			strFormat = "yyyy/MM/dd";
		} else if (strName.equals("time")) {
			strFormat = "HH:mm:ss";
		} else {
			strFormat = "yyyy/MM/dd HH:mm:ss";
		}
	}

	@Override
	public TransValue translateSecond() {
		// Only datetime_ended uses the end time; datetime_start, datetime, date and time all use
		// the start time.
		LocalDateTime datetime = strName.equals("datetime_ended") ? transString.datetimeEnded : transString.datetimeStart;
		try {
			// ofPattern throws IllegalArgumentException for an invalid pattern, and format throws
			// DateTimeException when the pattern needs a field LocalDateTime lacks, such as a
			// zone.
			return translateValue(datetime.format(DateTimeFormatter.ofPattern(strFormat)));
		} catch(IllegalArgumentException | DateTimeException e) {
			// 書式が間違っているときは関数の形式の誤り
			strOutput = strInput + ERROR_INVALID_FUNCTION;
			return super.translateSecond();
		}
	}

}
