/*
 * Parses a bracketed calculation such as [a+b= 5?expr|d2|] into its parts when it is built. On the
 * second pass it asks accumulate for the value and rebuilds the bracket with the new result. The
 * constructor records a syntax or rounding error in strError and strOutput and stops there.
 * translateSecond returns that stored text unchanged when strError is set. Which layout it writes
 * depends on the inherited mode field.
 */
package data;

import static cmn.D.*;

import cmn.StringBufferNull;

import com.florianingerl.util.regex.Matcher;
import com.florianingerl.util.regex.Pattern;

/**
 * 計算指定された中身を参照するクラス
 */
public class ItemCalc extends Item {
	/** パターンを取得 */
	public final static Pattern PATTERN_CALC = Pattern.compile("^(\\[|［)([^]］^][^]］]+)(\\]|］)(?!\\()");
	/** パターンを取得 */
	public final static Pattern PATTERN_CALC_SYNTAX = Pattern.compile("(\\[|［)([^=＝?？|｜]+)((=|＝)( |　)?([^?？|｜]*))?((\\?|？)([^|｜]*))?((\\||｜)([^|｜]+)(\\||｜))?(\\]|］)");

	private String strPre;
	private String strPost;

	/**
	 * These hold the parts as typed; strEqual keeps the sign together with its optional space, so
	 * "= " is written back exactly as it was entered.
	 */
	private String strCalc;
	private String strEqual;
	private String strInputValue;
	private String strExpressionPre;
	private String strExpression;
	/** 端数計算 */
	private String strHasu;

	/** 結果の先頭に追加される文字列（デフォルト） */
	public final static String DEFAULT_PRE = "[";
	/** 結果の末尾に追加される文字列（デフォルト） */
	public final static String DEFAULT_POST = "]";
	/** 金額表示の先頭に追加される文字列（デフォルト） */
	public final static String DEFAULT_EQUAL = "=";
	/** 計算式の先頭に追加される文字列（デフォルト） */
	public final static String DEFAULT_EXPR_PRE = "?";

	/** 計算指定が間違っている */
	public final static String ERROR_INVALID_CALC = "!計算指定が間違っている!";

	/**
	 * コンストラクタ
	 * 
	 * @param mCalc マッチャー
	 */
	ItemCalc(Matcher mCalc) {
		super(mCalc.start(0), mCalc.end(0), mCalc.group(0), null);

		Matcher m = PATTERN_CALC_SYNTAX.matcher(mCalc.group(0));
		if(!m.find()) {
			this.strError = ERROR_INVALID_CALC;
			this.strOutput = mCalc.group(0) + this.strError;
			return;
		}
		strPre = m.group(1);
		strPost = m.group(14);
		StringBufferNull sbOutput = new StringBufferNull();

		strCalc = m.group(2);
		if(m.group(4) == null) {
			strEqual = null;
		} else if(m.group(5) == null) {
			strEqual = m.group(4);
		} else {
			strEqual = m.group(4) + m.group(5);
		}

		strInputValue = (m.group(6) != null)?m.group(6):"";
		strExpressionPre = m.group(8);
		strExpression = (m.group(9) != null)?m.group(9):"";
		strHasu = "";
		if(m.group(10) != null) {
			final Matcher m_hasu = PATTERN_HASU.matcher(m.group(10));
			if(!m_hasu.find()) {
				this.strError = "!端数が間違っている!";
				// On a bad rounding spec the bracket is rebuilt from the raw equal part and
				// question part, with the error placed before the closing bracket.
				sbOutput.append(m.group(1));
				sbOutput.append(m.group(2));
				sbOutput.append(m.group(3));
				sbOutput.append(m.group(7));
				sbOutput.append(m.group(10));
				sbOutput.append(this.strError);
				sbOutput.append(m.group(14));
				this.strOutput = sbOutput.toString();
				return;
			}
			strHasu = m.group(10);
		}
	}
	
	/**
	 * 指定された中身の金額を集計する
	 * 
	 * @return TransValue
	 */
	@Override
	public TransValue translateSecond() {
		dprint_method_start();
		TransValue tv = new TransValue();

		if(this.strError != null) {
			tv.strOutput = this.strOutput;
			tv.strValue = this.strError;
			tv.strError = this.strError;
			dprint(tv);
			dprint_method_end();
			return tv;
		}
		StringBuffer sbOutput = new StringBuffer();
		
		// accumulate computes the named content with the rounding spec. An error comes back as a
		// strValue starting with '!', which is checked below.
		AccValue av = accumulate(strCalc, strHasu);
		tv.strOutput = av.strOutput;
		if(mode == 0) {
			// 通常の出力
			sbOutput.append(strPre);
			// strInputValue is never written; av.strValue takes its place, so in [X= 5] the 5 is
			// replaced by the newly computed value.
			sbOutput.append(av.strOutput);
			if(strEqual != null) {
				sbOutput.append(strEqual);
			} else {
				sbOutput.append(DEFAULT_EQUAL);
			}
			sbOutput.append(av.strValue);
			if(strExpressionPre != null) {
				sbOutput.append(strExpressionPre);
				sbOutput.append(av.strExpr);
			}
			sbOutput.append(strHasu);
			sbOutput.append(strPost);
		} else if(mode == 1) {
			// Mode 1 writes the calc and value between spaces, with no brackets, expression or
			// rounding.
			sbOutput.append(" ");
			sbOutput.append(av.strOutput);
			if(strEqual != null) {
				sbOutput.append(strEqual);
			} else {
				sbOutput.append(DEFAULT_EQUAL);
			}
			sbOutput.append(av.strValue);
			sbOutput.append(" ");
		} else {
			// Other modes use the default bracket and question mark instead of the typed ones.
			sbOutput.append("[");
			sbOutput.append(av.strOutput);
			if(strEqual != null) {
				sbOutput.append(strEqual);
			} else {
				sbOutput.append(DEFAULT_EQUAL);
			}
			sbOutput.append(av.strValue);
			if(strExpressionPre != null) {
				sbOutput.append(DEFAULT_EXPR_PRE);
				sbOutput.append(av.strExpr);
			}
			sbOutput.append(strHasu);
			sbOutput.append("]");
		}
		tv.strOutput = sbOutput.toString();
		tv.strValue = av.strValue;

		if(tv.strValue.charAt(0) == '!') {
			tv.strError = tv.strValue;
		}

		dprint(tv);
		dprint_method_end();		
		return tv;
	}
}
