/*
 * Function item for &version: the constructor keeps the whole match as its input and parses it,
 * and translateSecond outputs the fixed string 0.89.
 */
package data;

import com.florianingerl.util.regex.Matcher;

/**
 * バージョン情報を出力するItem
 */
public class ItemVersion extends ItemFunction {

	public static String FUNCTION_NAME = "&version";

	ItemVersion(Matcher m) {
		super(m.start(0), m.end(0), null, null);
		strInput = m.group(0);
		analyze(m);
	}

	@Override
	public TransValue translateSecond() {
		String strVersion = "0.89";
		return translateValue(strVersion);
	}

}
