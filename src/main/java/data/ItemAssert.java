/*
 * Checks that all values found for the parameters are equal. With 100 and 100 found, the value is
 * 100 and the expression is "100:100"; with 100 and 200, the value is ERROR_NOT_EQUAL, which
 * ItemSum then treats as the error. With no values, the distinct count is 0, which also gives
 * ERROR_NOT_EQUAL.
 */
package data;

import java.util.ArrayList;

import com.florianingerl.util.regex.Matcher;
import com.florianingerl.util.regex.Pattern;

/**
 * パラメーターの変数の値が一致することを確かめるItem（パラメーターの読み方と出力は ItemSum と同じ）
 * 一致すればその値、しなければエラー
 */
public class ItemAssert extends ItemSum {
	public static final Pattern PATTERN_FUNCTION = patternFunction("&assert");

	/** 値が一致しない */
	public static final String ERROR_NOT_EQUAL = "!値が一致しない!";

	ItemAssert(Matcher m, Matcher mAssert) {
		super(m, mAssert);
	}

	/** 値は一致した値、計算式は値を : でつないだもの */
	@Override
	protected void total(ArrayList<String> listValue) {
		strAccum = String.join(":", listValue);
		strValue = (listValue.stream().distinct().count() == 1) ? listValue.get(0) : ERROR_NOT_EQUAL;
	}
}
