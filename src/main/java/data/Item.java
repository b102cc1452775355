/*
 * Splits the translated text into items and works out each item's value. parseItem tries several
 * patterns at one position: a caption (only at the start of a line), a calculation or a definition
 * when bTop is set, and then a reference or a function. accumulate calls parseItem with bTop false
 * to swap each reference and function in an expression for its value before Expression.calculate
 * runs. Variables are computed only when first needed: valueOf calls defineVariable, which
 * evaluates the stored expression from the variable's own caption. The static fields are shared by
 * every item of one translation.
 */
package data;

import static cmn.D.*;

import java.text.Normalizer;

import com.florianingerl.util.regex.Matcher;
import com.florianingerl.util.regex.Pattern;

import org.w3c.dom.Element;

import value.Expression;

/**
 * 翻訳するテキストの一区切り（見出し、変数定義、参照、計算、関数、地の文）
 */
public class Item {
	/** 翻訳するテキスト全体 */
	static String strSrc;
	/** 第一翻訳で読んでいる位置 */
	static int index;
	/** 出力モード（0:入力の記号のまま、1:記号なし、その他:デフォルトの記号） */
	static int mode;
	/**
	 * The translation in progress; function items read its start and end times and its error
	 * count.
	 */
	static TransString transString;
	/**
	 * Tree of captions, variables and tables that references search; defineVariable temporarily
	 * moves its current caption.
	 */
	static TransXml transXml;
	/** 定義中の変数の要素 */
	static Element currentVariableElement;

	/** 端数指定 */
	public final static Pattern PATTERN_HASU = Expression.PATTERN_HASU;
	/** IDから取り除く記号 */
	final static Pattern PATTERN_DELETE_ID_SYMBOL = Pattern.compile("[`:?\\[\\]!\";'$%()=\\-^~|{}+<>/,・＾！”：；＃＄％＆’（）＝ー～｜｛｝［］＋＊＜＞？。、【】]");

	/** パス指定が間違っている */
	public final static String ERROR_INVALID_PATH = "!パス指定が間違っている!";

	/**
	 * Span of the item in the string it was parsed from; accumulate resumes reading at end.
	 */
	int start;
	int end;
	String strInput;
	String strOutput;
	/**
	 * Error text starting with '!', or null when the item parsed cleanly.
	 */
	String strError;

	Item(int start, int end, String strInput, String strOutput) {
		this.start = start;
		this.end = end;
		this.strInput = strInput;
		this.strOutput = strOutput;
	}

	/**
	 * 二回目の翻訳
	 * 
	 * @return 自分の出力をそのまま返す
	 */
	public TransValue translateSecond() {
		TransValue tv = new TransValue();
		tv.strOutput = strOutput;
		tv.strValue = strOutput;
		tv.strError = null;
		return tv;
	}

	/**
	 * Result of a second translation: the text to print, the value used in calculations (an error
	 * text when there is one), and the error or null.
	 */
	public static class TransValue {
		public String strOutput;
		public String strValue;
		public String strError;
	}

	/**
	 * Result of accumulate; strExpr is the expression with every reference and function already
	 * replaced by its value.
	 */
	public static class AccValue {
		public String strOutput;
		public String strValue;
		public String strExpr;
	}

	/**
	 * 名前をXMLの要素名に使えるIDにする
	 * 
	 * @return 空白を含むときは ""
	 */
	static String convertID(String str) {
		// NFKC folds full-width letters and digits to ASCII, so "ＡＢ１" and "AB1" give the same ID;
		// any whitespace makes the name unusable.
		String strID = Normalizer.normalize(str, Normalizer.Form.NFKC);
		if(strID.matches("(?s).*\\s.*")) {
			return "";
		}
		StringBuffer sb = new StringBuffer();
		for(char ch : strID.toCharArray()) {
			// 二重丸囲み数字 ⓵～⓾ は NFKC で変わらない
			if(ch >= '⓵' && ch <= '⓾') {
				// The subtraction yields an int, so digits are appended rather than a char: ⓵
				// gives "1" and ⓾ gives "10".
				sb.append(ch - '⓵' + 1);
			} else {
				sb.append(ch);
			}
		}
		strID = PATTERN_DELETE_ID_SYMBOL.matcher(sb.toString()).replaceAll("");
		// XML element names cannot start with a digit, so "1期" becomes "_1期"; an ID left empty
		// after removing symbols stays "".
		if(!strID.equals("") && Character.isDigit(strID.charAt(0))) {
			strID = "_" + strID;
		}
		return strID;
	}

	/**
	 * 参照のパスを現在の見出しから辿るXPathにする
	 * ..:親、.:自分、名前:子の見出し、/a/b:一番上から、//名前:どこかの見出し
	 * 
	 * @return XPath、間違っているときは ERROR_INVALID_PATH
	 */
	static String convertPath(String strPath) {
		// Example: "/a/b" becomes "/root/a[@type=…]/b[@type=…]", "../x" becomes "../x[@type=…]",
		// and "//x" becomes "//x[@type=…]".
		StringBuffer sb = new StringBuffer();
		String strSteps = strPath;
		if(strPath.startsWith("//")) {
			sb.append("//");
			strSteps = strPath.substring(2);
		} else if(strPath.startsWith("/")) {
			sb.append("/root/");
			strSteps = strPath.substring(1);
		}
		// The -1 limit keeps empty steps, so "a//b" or a trailing "/" yields an empty step, which
		// convertID turns into "" and then ERROR_INVALID_PATH.
		String[] astrStep = strSteps.split("/", -1);
		for(int i = 0; i < astrStep.length; i++) {
			if(i > 0) {
				sb.append("/");
			}
			if(astrStep[i].equals(".") || astrStep[i].equals("..")) {
				sb.append(astrStep[i]);
				continue;
			}
			String strID = convertID(astrStep[i]);
			if(strID.equals("")) {
				return ERROR_INVALID_PATH;
			}
			sb.append(strID + "[@type=\"" + TransXml.TYPE_CAPTION + "\"]");
		}
		return sb.toString();
	}

	/**
	 * 計算式の中の参照と関数を翻訳し、その値で計算する
	 * 
	 * @param strCalc 計算式
	 * @param strHasu 端数指定（null は指定なし）
	 * @return 出力、値（エラーは'!'で始まる）、値を入れた計算式
	 */
	AccValue accumulate(String strCalc, String strHasu) {
		// Characters that start no item are copied to both the output and the expression
		// unchanged. Each item's output goes to the output, and its value goes to the expression.
		// Example: "'a'+20" with a holding 100 gives the expression "(100)+20".
		dprint_method_start();
		StringBuffer sbOutput = new StringBuffer();
		StringBuffer sbExpr = new StringBuffer();
		String strErrorValue = null;
		int i = 0;
		while(i < strCalc.length()) {
			Item item = parseItem(strCalc, i, false);
			if(item == null) {
				sbOutput.append(strCalc.charAt(i));
				sbExpr.append(strCalc.charAt(i));
				i++;
				continue;
			}
			TransValue tv = item.translateSecond();
			sbOutput.append(tv.strOutput);
			// 参照の値は括弧で囲み、関数の値はそのまま入れる
			if(item instanceof ItemFunction) {
				sbExpr.append(tv.strValue);
			} else {
				sbExpr.append("(" + tv.strValue + ")");
			}
			// Only the first error is kept; once there is one, the expression is not calculated
			// and the value is that error.
			if(strErrorValue == null && tv.strError != null) {
				strErrorValue = tv.strError;
			}
			i = item.end;
		}
		AccValue av = new AccValue();
		av.strOutput = sbOutput.toString();
		av.strExpr = sbExpr.toString();
		av.strValue = (strErrorValue != null) ? strErrorValue : Expression.calculate(av.strExpr, strHasu);
		dprint(av.strValue);
		dprint_method_end();
		return av;
	}

	/**
	 * 登録された変数をその計算式と端数指定で計算して保存する
	 * 参照は変数のある見出しから探す
	 */
	TransXml.VariableValue defineVariable(Element element) {
		// The current caption and variable element are saved and put back after the calculation.
		// Relative references inside the expression are resolved from the variable's own caption,
		// and nested definitions reached through valueOf return to the caller's state.
		dprint_method_start();
		Element elementCaption = transXml.elementCaption;
		Element elementVariable = currentVariableElement;
		transXml.setCurrentCaption(transXml.getCaption(element));
		currentVariableElement = element;
		// DOM getAttribute returns "" for an attribute that is not there, which is treated as no
		// rounding setting.
		String strHasu = element.getAttribute("hasu");
		AccValue av = accumulate(element.getAttribute("expr"), strHasu.equals("") ? null : strHasu);
		transXml.setCurrentCaption(elementCaption);
		currentVariableElement = elementVariable;
		dprint_method_end();
		return transXml.setVariable(element, av);
	}

	/** 変数の値（未定義なら定義する） */
	TransXml.VariableValue valueOf(Element element) {
		TransXml.VariableValue variableValue = transXml.getVariable(element);
		// An empty value with no error means the variable has not been calculated yet, so it is
		// defined here on first use.
		if(variableValue.strError == null && variableValue.strValue.equals("")) {
			variableValue = defineVariable(element);
		}
		return variableValue;
	}

	/**
	 * strSrc の位置 i から始まるアイテムを作る
	 * 
	 * @param bTop true:見出し・計算・変数定義も読む、false:参照と関数だけ（計算式の中）
	 * @return アイテム、なければ null
	 */
	static Item parseItem(String str, int i, boolean bTop) {
		// Items can only begin at characters that PATTERN_SKIP finds; for any other character no
		// pattern is tried. i must be less than str.length().
		if(!ItemSkip.PATTERN_SKIP.matcher(str.substring(i, i + 1)).find()) {
			return null;
		}
		Matcher m;
		if(bTop) {
			// Captions are recognised only at offset 0 or just after a newline.
			if(i == 0 || str.charAt(i - 1) == '\n') {
				m = match(ItemCaption.PATTERN_CAPTION, str, i);
				if(m != null) {
					return new ItemCaption(m);
				}
			}
			m = match(ItemCalc.PATTERN_CALC, str, i);
			if(m != null) {
				return new ItemCalc(m);
			}
			m = match(ItemDef.PATTERN_DEF, str, i);
			if(m != null) {
				// ItemDef.parse may reject the match; the position is then tried as a reference or
				// a function.
				Item item = ItemDef.parse(m);
				if(item != null) {
					return item;
				}
			}
		}
		m = match(ItemRefNormal.PATTERN_REF, str, i);
		if(m != null) {
			// When the table index group matched, as in '相続人'(4)(3), a table reference is built
			// instead of a plain one.
			return (m.group(ItemRefNormal.GROUP_INDEX) == null) ? new ItemRefNormal(m) : new ItemRefTable(m);
		}
		m = match(ItemFunction.PATTERN_FUNCTION, str, i);
		if(m != null) {
			return ItemFunction.parse(m);
		}
		return null;
	}

	private static Matcher match(Pattern pattern, String str, int i) {
		Matcher m = pattern.matcher(str);
		// The region starts at i, and the patterns start with ^, so a match must begin exactly at
		// i while still seeing the rest of the string.
		m.region(i, str.length());
		return m.find() ? m : null;
	}
}
