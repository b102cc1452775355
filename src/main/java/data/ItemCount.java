/*
 * Counts the values found for the parameters, with ItemSum doing the search and the output. For
 * example, values 100 and 2,000 give the value "2" and the expression "100:2,000".
 */
package data;

import java.util.ArrayList;

import com.florianingerl.util.regex.Matcher;
import com.florianingerl.util.regex.Pattern;

/**
 * パラメーターの変数の値の数を出力するItem（パラメーターの読み方と出力は ItemSum と同じ）
 * `&count('源泉税');?` は `&count('源泉税');2?100:2,000` になる
 */
public class ItemCount extends ItemSum {
	public static final Pattern PATTERN_FUNCTION = patternFunction("&count");

	ItemCount(Matcher m, Matcher mCount) {
		super(m, mCount);
	}

	/** 値は見つかった値の数、計算式は値を : でつないだもの */
	@Override
	protected void total(ArrayList<String> listValue) {
		strAccum = String.join(":", listValue);
		strValue = Integer.toString(listValue.size());
	}
}
