/*
 * Prints transString.cntError, the error count held when this item is translated, in place of the
 * typed value.
 */
package data;

import com.florianingerl.util.regex.Matcher;

/**
 * その回の翻訳でそれまでに見つかったエラーの数を出力するItem
 */
public class ItemError extends ItemFunction {

	public static String FUNCTION_NAME = "&error";

	ItemError(Matcher m) {
		super(m.start(0), m.end(0), null, null);
		strInput = m.group(0);
		analyze(m);
	}

	@Override
	public TransValue translateSecond() {
		// 入力にある値は、それまでのエラーの数で置き換える
		return translateValue(Integer.toString(transString.cntError));
	}

}
