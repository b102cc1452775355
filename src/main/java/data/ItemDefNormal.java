/*
 * Parses a quoted variable definition and registers the variable in transXml during construction.
 * On the second pass it fetches or computes the value and rewrites the definition with it. The
 * constructor runs ItemDefNormalMain, which checks every part and throws once at the end if any
 * check failed. The catch then rebuilds the text with the error markers that were appended to the
 * name or rounding part. translateSecond sets the shared currentVariableElement while the value is
 * read or defined.
 */
package data;

import static cmn.D.*;

import cmn.StringBufferNull;

import com.florianingerl.util.regex.Matcher;
import com.florianingerl.util.regex.Pattern;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 変数定義のアイテム
 */
public class ItemDefNormal extends ItemDef {
	/** パターンを設定 */
	public final static Pattern PATTERN_DEF_NORMAL = Pattern.compile("^(\"|”)([^&＆?？:：|｜]+)((&|＆)([0-9]+))?((\\?|？)([^:：]*))?(:|：)([^\"”=＝|｜]+)((=|＝)( |　)?([^\"”?？|｜]*))?((\\?|？)([^\"”|｜]*))?((\\||｜)([^|｜]*)(\\||｜))?(\"|”)");

	/** この変数の Elementを保持 */
	private Element element;

	private String strPre;
	private String strPost;
	
	private String strVariable;
	private String strVariableID;
	private String strPassPre;
	/**
	 * The pass number is 1 unless an &N part gives another; it is passed to
	 * transString.resetPassDefMax.
	 */
	private int defPassN;
	private String strPathPre;
	private String strInputPath;
	private String strSeparator;
	private String strCalc;
	private String strEqual;
	private String strInputValue;
	private String strExpressionPre;
	private String strExpression;
	/** 端数計算 */
	private String strHasu;

	/** 結果の先頭に追加される文字列（デフォルト） */
	public final static String DEFAULT_PRE = "\"";
	/** 結果の末尾に追加される文字列（デフォルト） */
	public final static String DEFAULT_POST = "\"";
	/** 金額表示の先頭に追加される文字列（デフォルト） */
	public final static String DEFAULT_EQUAL = "=";
	/** 値取得の先頭に追加される文字列（デフォルト） */
	public final static String DEFAULT_PATH_PRE = "?";
	/** 計算式の先頭に追加される文字列（デフォルト） */
	public final static String DEFAULT_EXPR_PRE = "?";
	/** 変数名と計算式の区切り文字（デフォルト） */
	public final static String DEFAULT_SEPARATOR = ":";

	/**
	 * コンストラクタ
	 * 
	 * @param mDef マッチャー
	 */
	ItemDefNormal(Matcher mDef, Matcher m) {
		super(mDef);

		dprint_method_start();
		try {
			// 正常なケース
			ItemDefNormalMain(mDef, m);
		} catch(Exception e) {
			// エラーケース
			StringBufferNull sbOutput = new StringBufferNull(strPre);
			// Fields are filled one by one in ItemDefNormalMain, so if it stopped early, the parts
			// after that point are still null here.
			sbOutput.append(strVariable);
			if(strPassPre != null) {
				sbOutput.append(strPassPre);
				// The raw digits are written here because defPassN stays 1 when the number could
				// not be parsed.
				sbOutput.append(m.group(5));
			}
			sbOutput.append(strPathPre);
			sbOutput.append(strInputPath);
			sbOutput.append(strSeparator);
			sbOutput.append(strCalc);
			sbOutput.append(strEqual);
			sbOutput.append(strInputValue);
			sbOutput.append(strExpressionPre);
			sbOutput.append(strExpression);
			sbOutput.append(strHasu);
			sbOutput.append(strPost);
			strOutput = sbOutput.toString();

			dprint_method_end();
			return;

		}
		dprint_method_end();
	}

	private void ItemDefNormalMain(Matcher mDef, Matcher m) throws Exception {
		dprint_method_start();
		// bSuccess lets every check run and mark its own error before a single throw at the end,
		// so several markers can appear together.
		boolean bSuccess = true;

		strPre = m.group(1);
		
		strPost = m.group(22);

		strVariable = m.group(2);
		strVariableID = convertID(strVariable);
				
		if(strVariableID.equals("")) {
			strError = ERROR_INVALID_VARIABLE;
			strVariable = strVariable + strError;
			bSuccess = false;
		}
		defPassN = 1;
		strPassPre = m.group(4);
		// Group 3 is the whole &N part; without it the pass number stays 1.
		if(m.group(3) != null) {
			// An overlong pass number is an error of the name, and parsing goes on so the text is kept.
			try { defPassN = Integer.parseInt(m.group(5)); }
			catch(NumberFormatException e) {
				strError = ERROR_INVALID_VARIABLE;
				strVariable = strVariable + strError;
				bSuccess = false;
			}
			transString.resetPassDefMax(defPassN);
		}
		strPathPre = m.group(7);
		strInputPath = m.group(8);
		strSeparator = m.group(9);
		strCalc = m.group(10);
		// For example, "= 999" gives strEqual "= " including the space, while "=999" gives just
		// "=".
		if(m.group(12) == null) {
			strEqual = null;
		} else if(m.group(13) == null) {
			strEqual = m.group(12);
		} else {
			strEqual = m.group(12) + m.group(13);
		}
		strInputValue = m.group(14);
		strExpressionPre = m.group(16);
		strExpression = m.group(17);
		strHasu = m.group(18);
		if(m.group(18) != null) {
			final Matcher m_hasu = PATTERN_HASU.matcher(m.group(18));
			if(!m_hasu.find()) {
				strError = "!端数が間違っている!";
				strHasu = strHasu + strError;
				bSuccess = false;		
			}
		}
		
		// The lookup and registration below run even when an earlier check has already failed.
		NodeList nodeList = transXml.searchVariable(strVariableID);

		if(nodeList.getLength() != 0){
			if(strVariableID.equals("_") || strVariableID.equals("__")) {
				// "_" または "__" の場合は重複してもエラーを出さずに登録する
				element = transXml.registVariableNormal(strVariableID, strCalc, strHasu);
			} else {
				// 変数がすでにある場合はエラー
				transXml.setVariableDuplicateError(nodeList);
				strError = ERROR_DUPLICATED_VARIABLE;
				strVariable = strVariable + strError;
				bSuccess = false;
			}
		} else {
			element = transXml.registVariableNormal(strVariableID, strCalc, strHasu);
		}

		if(!bSuccess) {
			throw new Exception();
		}

		dprint_method_end();
	}

	/**
	 * 二回目の翻訳
	 * 変数の定義だけをする
	 * 
	 * @return TransValue
	 */
	@Override
	public TransValue translateSecond() {
		dprint_method_start();
		TransValue tv = new TransValue();

		if(strError != null) {
			tv.strOutput = strOutput;
			tv.strValue = strError;
			tv.strError = strError;
			dprint(tv.strOutput);
			dprint(tv.strError);
			dprint(tv);
			dprint_method_end();
			return tv;
		}
		StringBufferNull sbOutput = new StringBufferNull();

		// This is set for the duration of getVariable and defineVariable and cleared right after;
		// it is an inherited field shared with other code.
		currentVariableElement = element;
		TransXml.VariableValue variableValue = transXml.getVariable(element);
		if(variableValue.strError == null) {
			dprint(variableValue.strValue);
			// An empty value means it has not been computed yet, so defineVariable computes it
			// now.
			if(variableValue.strValue.equals("")) {
				// 値が空の場合は変数を定義する
				variableValue = defineVariable(element);
			}
		}
		currentVariableElement = null;		
		dprint(variableValue.strValue);

		// On a value error, the error is written after the name and again in place of the value,
		// while the typed calc text is kept.
		if(variableValue.strError != null) {
			sbOutput.append(strPre);
			sbOutput.append(strVariable);
			if(variableValue.strError != null) {
				sbOutput.append(variableValue.strError);
				if(strPassPre != null) {
					sbOutput.append(strPassPre);
					sbOutput.append(defPassN);
				}
				if(strPathPre != null) {
					sbOutput.append(strPathPre);
					sbOutput.append(strInputPath);
				}
				sbOutput.append(strSeparator);
				sbOutput.append(strCalc);
				if(strEqual != null) {
					sbOutput.append(strEqual);
					sbOutput.append(variableValue.strError);
				}
				if(strExpressionPre != null) {
					sbOutput.append(strExpressionPre);
					sbOutput.append(variableValue.strExpr);
				}
				sbOutput.append(strHasu);
				sbOutput.append(strPost);
			}
			tv.strOutput = sbOutput.toString();
			tv.strValue = variableValue.strValue;
			tv.strError = variableValue.strError;

			dprint(tv);
			dprint_method_end();
			return tv;
		}

		if(mode == 0) {
			// 通常の出力
			sbOutput.append(strPre);
			sbOutput.append(strVariable);
			if(strPassPre != null) {
				sbOutput.append(strPassPre);
				sbOutput.append(defPassN);
			}
			if(strPathPre != null) {
				sbOutput.append(strPathPre);
				sbOutput.append(variableValue.strPath);
			}
			sbOutput.append(strSeparator);
			// The computed output, value and path replace the typed calc, old value and path; the
			// typed equal sign and other markers are kept.
			sbOutput.append(variableValue.strOutput);
			if(strEqual != null) {
				sbOutput.append(strEqual);
				sbOutput.append(variableValue.strValue);
			}
			if(strExpressionPre != null) {
				sbOutput.append(strExpressionPre);
				sbOutput.append(variableValue.strExpr);
			}
			sbOutput.append(strHasu);
			sbOutput.append(strPost);

		} else if(mode == 1) {
			// Mode 1 writes only the name, the calc output and the value between spaces.
			sbOutput.append(" ");
			sbOutput.append(strVariable);
			sbOutput.append(" ");
			sbOutput.append(variableValue.strOutput);
			if(strEqual != null) {
				sbOutput.append(strEqual);
				sbOutput.append(variableValue.strValue);
			}
			sbOutput.append(" ");
		} else {
			// Other modes use the default quote, ? and : marks and drop the pass number.
			sbOutput.append("\"");
			sbOutput.append(strVariable);
			if(strPathPre != null) {
				sbOutput.append(DEFAULT_PATH_PRE);
				sbOutput.append(variableValue.strPath);
			}
			sbOutput.append(DEFAULT_SEPARATOR);
			sbOutput.append(variableValue.strOutput);
			if(strEqual != null) {
				sbOutput.append(strEqual);
				sbOutput.append(variableValue.strValue);
			}
			if(strExpressionPre != null) {
				sbOutput.append(DEFAULT_EXPR_PRE);
				sbOutput.append(variableValue.strExpr);
			}
			sbOutput.append(strHasu);
			sbOutput.append("\"");
		}
		tv.strOutput = sbOutput.toString();
		tv.strValue = variableValue.strValue;
		tv.strError = null;

		dprint(tv.strOutput);
		dprint(tv.strValue);
		dprint(this.strError);
		dprint(tv);

		dprint_method_end();
		return tv;
	}
}
