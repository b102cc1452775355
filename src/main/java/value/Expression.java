/*
 * Evaluates an arithmetic expression over BigDecimal with a recursive-descent parser: parseSum
 * handles + and -, parseProduct handles ×, *, ÷ and /, parseUnary handles minus and parentheses,
 * and parseNumber handles numbers with their units. calculate first reads the rounding spec into
 * static options, then normalises the text, parses it, and requires every character to be
 * consumed. It then applies rounding and formats the result. The options are static, so they are
 * shared by all calls and set again at the start of each one. Results and errors are both returned
 * as strings, and errors begin with '!'.
 */
package value;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

import com.florianingerl.util.regex.Matcher;
import com.florianingerl.util.regex.Pattern;

/**
 * 計算式を評価して、書式を整えた結果を返すクラス
 * 
 * 数値はカンマ区切りと全角数字を受け付け、数値の直後の単位（円、㎡など）は結果に引き継ぐ。
 */
public class Expression {
	/** rounding spec between bars, used by callers to validate; groups: 1 opening bar, 2 "n" or null, 3 the rule or null, 4 d/u/r or null, 5 digits or null, 6 "千" or "百" or null, 7 closing bar */
	public static final Pattern PATTERN_HASU = Pattern.compile("^(\\||｜)(?=[^|｜])(n)?(([dur])([0-9]+)|(千|百)円未満切捨て?)?(\\||｜)$");
	/** 計算できない */
	public static final String ERROR_CALC = "!計算不能!";
	/** 端数指定が間違っている */
	public static final String ERROR_HASU = "!端数が間違っている!";

	/** 全角から半角に置き換える文字 */
	private static final String FULL_WIDTH = "０１２３４５６７８９＋－＊／（）．，％";
	/** 置き換え後の半角文字 */
	private static final String HALF_WIDTH = "0123456789+-*/().,%";
	/** 単位にならない文字（数字・演算子・括弧など） */
	private static final String NOT_UNIT = "0123456789+-*/×÷()%.,";

	/** 端数処理の方法（null は端数処理なし） */
	private static RoundingMode hasuMode = null;
	/** 端数処理後の小数点以下の桁数（千円未満は -3） */
	private static int hasuScale = 0;
	/** 式にカンマ区切りの数値があるとき結果もカンマで区切るか（n の指定で区切らない） */
	private static boolean grouping = true;

	/** 評価中の式 */
	private final String str;
	/** 評価中の位置 */
	private int pos = 0;
	/** カンマ区切りの数値があったか（結果もカンマで区切る） */
	private boolean bComma = false;
	/** 最初に見つかった単位 */
	private String strUnit = null;

	/**
	 * コンストラクタ
	 * 
	 * @param str 空白を除き、全角を半角にした式
	 */
	private Expression(String str) {
		this.str = str;
	}

	/**
	 * オプション（端数処理、カンマ区切り）を初期値に戻す
	 */
	public static void resetOption() {
		hasuMode = null;
		hasuScale = 0;
		grouping = true;
	}

	/**
	 * 式を計算する
	 * 
	 * @param strExpr 計算式
	 * @param strHasu 端数指定（縦棒込み、例 "|d0|"）。null か "" なら指定なし
	 * @return 書式を整えた結果、または '!' で始まるエラー
	 */
	public static String calculate(String strExpr, String strHasu) {
		// Resetting first stops a previous call's spec from carrying over into this one.
		resetOption();
		if(strHasu != null && !strHasu.isEmpty()) {
			Matcher m = PATTERN_HASU.matcher(strHasu);
			if(!m.find()) {
				return ERROR_HASU;
			}
			// Example "|nd0|": group 2 is "n", which turns grouping off, group 4 is "d" and group
			// 5 is "0", giving DOWN at scale 0.
			grouping = (m.group(2) == null);
			if(m.group(4) != null) {
				try {
					// A digit run too long for an int throws, and this is reported as a spec
					// error.
					hasuScale = Integer.parseInt(m.group(5));
				} catch(NumberFormatException e) {
					return ERROR_HASU;
				}
				switch(m.group(4)) {
				case "d":
					hasuMode = RoundingMode.DOWN;
					break;
				case "u":
					hasuMode = RoundingMode.UP;
					break;
				default:
					// Only "r" can reach here, since the pattern allows just d, u and r; it rounds
					// half up.
					hasuMode = RoundingMode.HALF_UP;
					break;
				}
			} else if(m.group(6) != null) {
				hasuMode = RoundingMode.DOWN;
				// A negative scale rounds to the left of the point; with 千, 12,345 becomes 12,000.
				hasuScale = m.group(6).equals("千") ? -3 : -2;
			}
		}
		// The spec is checked first, so a bad spec is reported even when the expression is null.
		if(strExpr == null) {
			return ERROR_CALC;
		}

		// 空白を除き、全角の数字・演算子・括弧だけを半角にする（㎡などの単位は残す）
		StringBuilder sb = new StringBuilder();
		for(int i = 0; i < strExpr.length(); i++) {
			char c = strExpr.charAt(i);
			if(Character.isWhitespace(c) || c == '　') {
				continue;
			}
			int index = FULL_WIDTH.indexOf(c);
			// Only characters listed in FULL_WIDTH are mapped, so "１２％" becomes "12%" while a unit
			// such as ㎡ stays as it is.
			sb.append((index >= 0) ? HALF_WIDTH.charAt(index) : c);
		}

		Expression expr = new Expression(sb.toString());
		BigDecimal bd;
		try {
			bd = expr.parseSum();
			// Leftover characters make the result an error, as does text such as a name, where
			// parseNumber finds no digit.
			if(bd == null || expr.pos != expr.str.length()) {
				return ERROR_CALC;
			}
			if(hasuMode != null) {
				bd = bd.setScale(hasuScale, hasuMode);
			}
		} catch(ArithmeticException e) {
			// A division by zero throws ArithmeticException and lands here.
			return ERROR_CALC;
		}
		// Commas appear only when the option allows them and the input had one: "1000×3" gives
		// "3000", while "1,000×3" gives "3,000".
		String strValue = format(bd, grouping && expr.bComma);
		return (expr.strUnit != null) ? strValue + expr.strUnit : strValue;
	}

	/**
	 * 数値を文字列にする（末尾の0を除き、必要ならカンマで区切る）
	 * 
	 * @param bd 数値
	 * @param bGrouping カンマで区切るか
	 * @return 文字列
	 */
	private static String format(BigDecimal bd, boolean bGrouping) {
		// Stripping turns 3000 into 3E+3 with scale -3, so the scale is set back to 0 to print
		// plain digits.
		bd = bd.stripTrailingZeros();
		if(bd.scale() < 0) {
			bd = bd.setScale(0);
		}
		String s = bd.abs().toPlainString();
		int point = s.indexOf('.');
		String strInt = (point >= 0) ? s.substring(0, point) : s;
		String strFrac = (point >= 0) ? s.substring(point) : "";
		StringBuilder sb = new StringBuilder();
		for(int i = 0; i < strInt.length(); i++) {
			// A comma goes before each digit where the count of remaining digits is a multiple of
			// three; "1234567" becomes "1,234,567".
			if(bGrouping && i > 0 && (strInt.length() - i) % 3 == 0) {
				sb.append(',');
			}
			sb.append(strInt.charAt(i));
		}
		// The digits come from the absolute value, so the sign is added back here.
		return ((bd.signum() < 0) ? "-" : "") + sb.toString() + strFrac;
	}

	/**
	 * 現在位置の文字が c なら読み進める
	 * 
	 * @param c 文字
	 * @return 読み進めたか
	 */
	private boolean accept(char c) {
		if(pos < str.length() && str.charAt(pos) == c) {
			pos++;
			return true;
		}
		return false;
	}

	/**
	 * 加減算を評価する
	 * 
	 * @return 値（式が正しくなければ null）
	 */
	private BigDecimal parseSum() {
		BigDecimal bd = parseProduct();
		// A null from either operand ends the loop and is passed up as a parse failure.
		while(bd != null) {
			if(accept('+')) {
				BigDecimal right = parseProduct();
				bd = (right != null) ? bd.add(right) : null;
			} else if(accept('-')) {
				BigDecimal right = parseProduct();
				bd = (right != null) ? bd.subtract(right) : null;
			} else {
				break;
			}
		}
		return bd;
	}

	/**
	 * 乗除算を評価する
	 * 
	 * @return 値（式が正しくなければ null）
	 */
	private BigDecimal parseProduct() {
		BigDecimal bd = parseUnary();
		while(bd != null) {
			if(accept('×') || accept('*')) {
				BigDecimal right = parseUnary();
				bd = (right != null) ? bd.multiply(right) : null;
			} else if(accept('÷') || accept('/')) {
				BigDecimal right = parseUnary();
				// 0 で割ると ArithmeticException になり、計算不能になる
				bd = (right != null) ? bd.divide(right, MathContext.DECIMAL64) : null;
			} else {
				break;
			}
		}
		return bd;
	}

	/**
	 * 単項マイナス、括弧、数値を評価する
	 * 
	 * @return 値（式が正しくなければ null）
	 */
	private BigDecimal parseUnary() {
		// This is recursive, so "--1" evaluates to 1.
		if(accept('-')) {
			BigDecimal bd = parseUnary();
			return (bd != null) ? bd.negate() : null;
		}
		if(accept('(')) {
			BigDecimal bd = parseSum();
			// A missing closing parenthesis makes the whole group null.
			return (bd != null && accept(')')) ? bd : null;
		}
		return parseNumber();
	}

	/**
	 * 数値（カンマ区切り、小数、%、単位付き）を評価する
	 * 
	 * @return 値（数値でなければ null）
	 */
	private BigDecimal parseNumber() {
		int start = pos;
		// カンマは数字に挟まれているときだけ数値の一部とみなす
		while(isDigit(pos) || pos > start && isDigit(pos + 1) && str.charAt(pos) == ',') {
			pos++;
		}
		if(pos == start) {
			return null;
		}
		String strNumber = str.substring(start, pos);
		bComma |= strNumber.contains(",");
		strNumber = strNumber.replace(",", "");
		if(accept('.')) {
			int startFrac = pos;
			while(isDigit(pos)) {
				pos++;
			}
			// A point needs at least one digit after it, so "1." fails.
			if(pos == startFrac) {
				return null;
			}
			strNumber = strNumber + "." + str.substring(startFrac, pos);
		}
		BigDecimal bd = new BigDecimal(strNumber);
		if(accept('%')) {
			// A percent sign divides by 100, so 12% is 0.12.
			bd = bd.movePointLeft(2);
		}
		int startUnit = pos;
		// The unit is the run of characters after the number that are not in NOT_UNIT, so "100円"
		// gives 円. Only the first unit is kept, and later ones are skipped over.
		while(pos < str.length() && NOT_UNIT.indexOf(str.charAt(pos)) < 0) {
			pos++;
		}
		if(pos > startUnit && strUnit == null) {
			strUnit = str.substring(startUnit, pos);
		}
		return bd;
	}

	/**
	 * 指定位置の文字が半角数字か
	 * 
	 * @param i 位置
	 * @return 半角数字か
	 */
	private boolean isDigit(int i) {
		return i < str.length() && str.charAt(i) >= '0' && str.charAt(i) <= '9';
	}
}
