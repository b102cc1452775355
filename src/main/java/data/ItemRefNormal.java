/*
 * Parses a reference written as 'name' with an optional path, a found-path marker, a value, an
 * expression and a table index. The constructor only splits the match and checks the path and
 * name. translateSecond looks up the variable through searchValue, which ItemRefTable overrides,
 * computing it on demand with valueOf, and then rebuilds the text for the current mode. Any error
 * keeps the input as typed, with the error text inserted.
 */
package data;

import static cmn.D.*;

import cmn.StringBufferNull;

import com.florianingerl.util.regex.Matcher;
import com.florianingerl.util.regex.Pattern;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 変数を参照するアイテム
 * 'abc' は 'abc:123' になる
 */
public class ItemRefNormal extends Item {
	/** 引用符、ItemFunction.PATTERN_EACH の各部分、引用符、表の添字（省略可） */
	public final static Pattern PATTERN_REF = Pattern.compile("^('|’)" + ItemFunction.PATTERN_EACH.pattern() + "('|’)("
			+ ItemRefTable.REGEX_TABLE_INDEX + ")?");
	/** 表の添字のグループ */
	final static int GROUP_INDEX = 17;

	/**
	 * Each piece of the reference as typed, null when absent; strPath and strVariableID are the
	 * XPath and ID derived from them.
	 */
	protected String strPre;
	protected String strPost;
	protected String strPathPre;
	protected String strPathOut;
	protected String strPath;
	protected String strPathPost;
	protected String strVariable;
	protected String strVariableID;
	protected String strRefPathPre;
	protected String strRefInputPath;
	protected String strSeparator;
	protected String strInputValue;
	protected String strAccumPre;
	protected String strInputAccum;
	protected String strRowPre;
	protected String strIndexRow;
	protected String strRowPost;
	protected String strColumnPre;
	protected String strIndexColumn;
	protected String strColumnPost;

	/** 結果の先頭に追加される文字列（デフォルト） */
	public final static String DEFAULT_PRE = "'";
	/** 結果の末尾に追加される文字列（デフォルト） */
	public final static String DEFAULT_POST = "'";

	/**
	 * コンストラクタ（読み取るだけで、変数は探さない）
	 * 
	 * @param m PATTERN_REF のマッチャー
	 */
	ItemRefNormal(Matcher m) {
		super(m.start(0), m.end(0), m.group(0), null);
		dprint_method_start();
		strPre = m.group(1);
		strPathPre = m.group(3);
		strPathOut = m.group(4);
		strPathPost = m.group(5);
		strVariable = m.group(6);
		strRefPathPre = m.group(8);
		strRefInputPath = m.group(9);
		strSeparator = m.group(11);
		strInputValue = m.group(12);
		strAccumPre = m.group(14);
		strInputAccum = m.group(15);
		strPost = m.group(16);
		strRowPre = m.group(GROUP_INDEX + 1);
		strIndexRow = m.group(GROUP_INDEX + 2);
		strRowPost = m.group(GROUP_INDEX + 3);
		strColumnPre = m.group(GROUP_INDEX + 4);
		strIndexColumn = m.group(GROUP_INDEX + 5);
		strColumnPost = m.group(GROUP_INDEX + 6);

		// strPath stays empty when no path is typed.
		strPath = "";
		if(strPathOut != null) {
			strPath = convertPath(strPathOut);
			if(strPath.equals(ERROR_INVALID_PATH)) {
				strError = ERROR_INVALID_PATH;
				// A bad path is reported right after the typed path, and the name is not checked.
				strOutput = outputAsTyped(ERROR_INVALID_PATH, null);
				dprint_method_end();
				return;
			}
		}
		strVariableID = convertID(strVariable);
		// A name containing whitespace, or made only of symbols, gives an empty ID.
		if(strVariableID.equals("")) {
			strError = ItemDef.ERROR_INVALID_VARIABLE;
			strOutput = outputAsTyped(null, strError);
		}
		dprint_method_end();
	}

	/**
	 * 二回目の翻訳
	 * 変数を探して値、パス、計算式を埋める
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
			dprint_method_end();
			return tv;
		}
		TransXml.VariableValue variableValue = searchValue();
		// A missing or duplicated variable prints the input as typed, with the error after the
		// name.
		if(variableValue.strError != null) {
			tv.strOutput = outputAsTyped(null, variableValue.strError);
			tv.strValue = variableValue.strError;
			tv.strError = variableValue.strError;
			dprint(tv);
			dprint_method_end();
			return tv;
		}
		StringBufferNull sbOutput = new StringBufferNull();
		// Mode 0 reprints the typed pieces but replaces the value, the found path and the
		// expression. Without a typed separator DEFAULT_SEPARATOR is used, so a bare 'abc' gains a
		// separator and the value.
		if(mode == 0) {
			sbOutput.append(strPre);
			sbOutput.append(strPathPre);
			sbOutput.append(strPathOut);
			sbOutput.append(strPathPost);
			sbOutput.append(strVariable);
			if(strRefPathPre != null) {
				sbOutput.append(strRefPathPre);
				sbOutput.append(variableValue.strPath);
			}
			sbOutput.append(strSeparator != null ? strSeparator : ItemFunction.ParmVariable.DEFAULT_SEPARATOR);
			sbOutput.append(variableValue.strValue);
			if(strAccumPre != null) {
				sbOutput.append(strAccumPre);
				sbOutput.append(variableValue.strExpr);
			}
			sbOutput.append(strPost);
			appendIndex(sbOutput, false);
		} else if(mode == 1) {
			sbOutput.append(" ");
			sbOutput.append(strVariable);
			sbOutput.append(" ");
			sbOutput.append(variableValue.strValue);
			sbOutput.append(" ");
		} else {
			sbOutput.append(DEFAULT_PRE);
			if(strPathOut != null) {
				sbOutput.append(ItemFunction.ParmVariable.DEFAULT_PATH_PRE);
				sbOutput.append(strPathOut);
				sbOutput.append(ItemFunction.ParmVariable.DEFAULT_PATH_POST);
			}
			sbOutput.append(strVariable);
			if(strRefPathPre != null) {
				sbOutput.append(ItemFunction.ParmVariable.DEFAULT_REF_PATH_PRE);
				sbOutput.append(variableValue.strPath);
			}
			sbOutput.append(ItemFunction.ParmVariable.DEFAULT_SEPARATOR);
			sbOutput.append(variableValue.strValue);
			if(strAccumPre != null) {
				sbOutput.append(ItemFunction.ParmVariable.DEFAULT_ACCUM_PRE);
				sbOutput.append(variableValue.strExpr);
			}
			sbOutput.append(DEFAULT_POST);
			appendIndex(sbOutput, true);
		}
		strOutput = sbOutput.toString();
		tv.strOutput = strOutput;
		tv.strValue = variableValue.strValue;
		tv.strError = null;
		dprint(tv);
		dprint_method_end();
		return tv;
	}

	/** 参照する変数の値 */
	protected TransXml.VariableValue searchValue() {
		NodeList nodeList = transXml.searchVariable(strPath, strVariableID, TransXml.TYPE_VARIABLE);
		String strFoundError = foundError(nodeList);
		return (strFoundError != null) ? TransXml.VariableValue.error(strFoundError) : valueOf((Element) nodeList.item(0));
	}

	/** 一つだけ見つかったときは null、それ以外はエラー */
	static String foundError(NodeList nodeList) {
		if(nodeList.getLength() == 0) {
			return TransXml.ERROR_NOT_FOUND;
		}
		if(nodeList.getLength() > 1) {
			return ItemDef.ERROR_DUPLICATED_VARIABLE;
		}
		return null;
	}

	/** 入力のまま、パスの後と変数名の後にエラーを入れる */
	private String outputAsTyped(String strPathError, String strVariableError) {
		// StringBufferNull skips nulls, so absent pieces and null error arguments add nothing.
		StringBufferNull sbOutput = new StringBufferNull(strPre);
		sbOutput.append(strPathPre);
		sbOutput.append(strPathOut);
		sbOutput.append(strPathError);
		sbOutput.append(strPathPost);
		sbOutput.append(strVariable);
		sbOutput.append(strVariableError);
		sbOutput.append(strRefPathPre);
		sbOutput.append(strRefInputPath);
		sbOutput.append(strSeparator);
		sbOutput.append(strInputValue);
		sbOutput.append(strAccumPre);
		sbOutput.append(strInputAccum);
		sbOutput.append(strPost);
		appendIndex(sbOutput, false);
		return sbOutput.toString();
	}

	/** 表の添字を付ける */
	private void appendIndex(StringBufferNull sbOutput, boolean bDefault) {
		// The index pattern always has both brackets, so a row index implies a column index.
		if(strIndexRow == null) {
			return;
		}
		sbOutput.append(bDefault ? ItemFunction.ParmVariable.DEFAULT_INDEX_PRE : strRowPre);
		sbOutput.append(strIndexRow);
		sbOutput.append(bDefault ? ItemFunction.ParmVariable.DEFAULT_INDEX_POST : strRowPost);
		sbOutput.append(bDefault ? ItemFunction.ParmVariable.DEFAULT_INDEX_PRE : strColumnPre);
		sbOutput.append(strIndexColumn);
		sbOutput.append(bDefault ? ItemFunction.ParmVariable.DEFAULT_INDEX_POST : strColumnPost);
	}
}
