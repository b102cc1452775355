/*
 * Handles &sum(parameters);value?expression. The constructor splits the parameter list into
 * ParmVariable entries. translateSecond searches every parameter, collecting all matching values,
 * and calls total, which ItemCount and ItemAssert override, to make the value and the expression.
 * The output is rebuilt for the current mode. When a parameter cannot be parsed, the whole item is
 * kept as typed; when a parameter has a path, name or search error, the typed value and expression
 * are kept and the error goes after that parameter.
 */
package data;

import static cmn.D.*;

import java.util.ArrayList;

import cmn.StringBufferNull;

import com.florianingerl.util.regex.Matcher;
import com.florianingerl.util.regex.Pattern;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import value.Expression;

/**
 * パラメーターの変数の値を合計するItem
 * `&sum('源泉税?:?');?` は `&sum('源泉税?/root/所得/配当?/root/所得/株式譲渡:100:2,000?100:2,000');2,100?100+2,000` になる
 * ItemCount、ItemAssert は値の作り方だけが違う
 */
public class ItemSum extends ItemFunction {
	/**
	 * グループ 1 関数名、2 括弧、3 最初のパラメーター（4～15 は PATTERN_PARM の , の後の各部分）、16 残りのパラメーター、
	 * 17 括弧、18～23 ;値?計算式（ItemFunction.PATTERN_FUNCTION のグループ 2 には来ない）
	 */
	public static final Pattern PATTERN_FUNCTION = patternFunction("&sum");

	/** 変数名が間違っている */
	public static final String ERROR_INVALID_NAME = "!変数名が間違っている!";

	/**
	 * strName is the function name as matched; strParmPre and strParmPost are the brackets around
	 * the parameter list.
	 */
	private String strName;
	private String strParmPre;
	private String strParmPost;
	private ArrayList<ParmVariable> listParm = new ArrayList<ParmVariable>();

	/** 関数名の後に括弧とパラメーターが続くパターン */
	static Pattern patternFunction(String strName) {
		// PATTERN_PARM の先頭の (,|、) を除いたものが最初のパラメーター
		return Pattern.compile("^(" + strName + ")(\\(|（)(" + PATTERN_PARM.pattern().substring("(,|、)".length())
				+ ")([^;；]*)(\\)|）)((;|；)([^?？]*)((\\?|？)(.*))?)?");
	}

	/**
	 * コンストラクタ
	 * 
	 * @param m ItemFunction.PATTERN_FUNCTION のマッチャー
	 * @param mSum PATTERN_FUNCTION のマッチャー（m のグループ 2 で見つけたもの）
	 */
	ItemSum(Matcher m, Matcher mSum) {
		super(m.start(0), m.end(0), m.group(0), null);
		dprint_method_start();
		analyze(m);
		strName = mSum.group(1);
		strParmPre = mSum.group(2);
		strParmPost = mSum.group(17);
		// A comma is added in front so the first parameter matches PATTERN_PARM like the rest;
		// groups 3 and 16 together rebuild the whole typed list.
		Matcher mParm = PATTERN_PARM.matcher("," + mSum.group(3) + mSum.group(16));
		while(mParm.find()) {
			Matcher mEach = PATTERN_EACH.matcher(mParm.group(4));
			// If one parameter fails PATTERN_EACH, the whole function is output as typed followed
			// by ERROR_INVALID_PARM, and a null listParm signals this to translateSecond.
			if(!mEach.find()) {
				strOutput = strInput + ERROR_INVALID_PARM;
				listParm = null;
				break;
			}
			// Six nulls when no index is typed; otherwise the order is row, column, then the row's
			// brackets and the column's brackets.
			String[] astrIndex = new String[6];
			Matcher mIndex = ItemRefTable.PATTERN_TABLE_INDEX.matcher(mParm.group(6) != null ? mParm.group(6) : "");
			if(mIndex.find()) {
				astrIndex = new String[] { mIndex.group(2), mIndex.group(5), mIndex.group(1), mIndex.group(3), mIndex.group(4), mIndex.group(6) };
			}
			ParmVariable pv = createParmVariable(mEach, astrIndex);
			// 最初のパラメーターの , は付けたもの
			pv.strComma = listParm.isEmpty() ? null : mParm.group(1);
			pv.strPreSpace = mParm.group(2);
			pv.strPre = mParm.group(3);
			pv.strPost = mParm.group(5);
			pv.strPostSpace = mParm.group(13);
			listParm.add(pv);
		}
		dprint_method_end();
	}

	/**
	 * 二回目の翻訳
	 * パラメーターの変数をすべて探して値を作り、パス、値、計算式を埋める
	 * 
	 * @return TransValue
	 */
	@Override
	public TransValue translateSecond() {
		dprint_method_start();
		if(listParm == null) {
			// パラメーターが読めないときは入力のまま
			TransValue tv = new TransValue();
			tv.strOutput = strOutput;
			tv.strValue = ERROR_INVALID_PARM;
			tv.strError = ERROR_INVALID_PARM;
			dprint_method_end();
			return tv;
		}
		// Reset because the field keeps the previous call's result.
		strError = null;
		ArrayList<String> listValue = new ArrayList<String>();
		StringBufferNull sbParm = new StringBufferNull();
		for(ParmVariable pv : listParm) {
			String strPathError = pv.strPath.equals(ERROR_INVALID_PATH) ? ERROR_INVALID_PATH : null;
			String strNameError = pv.strVariableID.equals("") ? ERROR_INVALID_NAME : null;
			// A parameter is searched only when both its path and its name are valid.
			if(strPathError == null && strNameError == null) {
				strNameError = search(pv, listValue);
			}
			// The first error wins, and within one parameter a path error is reported before a
			// name error.
			if(strError == null) {
				strError = (strPathError != null) ? strPathError : strNameError;
			}
			appendParm(sbParm, pv, strPathError, strNameError);
		}
		if(strError == null) {
			total(listValue);
			// A value starting with '!', such as ItemAssert's ERROR_NOT_EQUAL, is treated as the
			// error.
			if(strValue.startsWith("!")) {
				strError = strValue;
			}
		} else {
			// パラメーターのエラーのときは入力のまま
			strValue = strInputValue;
			strAccum = strInputAccum;
		}
		StringBufferNull sbOutput = new StringBufferNull();
		// Mode 1 prints the name and then the value, or the error, between spaces.
		if(mode == 1) {
			sbOutput.append(" ");
			sbOutput.append(" ");
			sbOutput.append(strName);
			sbOutput.append(" ");
			sbOutput.append((strError != null) ? strError : strValue);
			sbOutput.append(" ");
		} else {
			sbOutput.append((mode == 0) ? strPre : DEFAULT_PRE);
			sbOutput.append(strName);
			sbOutput.append((mode == 0) ? strParmPre : DEFAULT_PARM_PRE);
			sbOutput.append(sbParm.toString());
			sbOutput.append((mode == 0) ? strParmPost : DEFAULT_PARM_POST);
			// 合計は ; があるときだけ
			if(strSeparator != null) {
				sbOutput.append((mode == 0) ? strSeparator : DEFAULT_SEPARATOR);
				sbOutput.append(strValue);
				if(strAccumPre != null) {
					sbOutput.append((mode == 0) ? strAccumPre : DEFAULT_ACCUM_PRE);
					sbOutput.append(strAccum);
				}
			}
			sbOutput.append((mode == 0) ? strPost : DEFAULT_POST);
		}
		strOutput = sbOutput.toString();
		TransValue tv = new TransValue();
		tv.strOutput = strOutput;
		tv.strValue = (strError != null) ? strError : strValue;
		tv.strError = strError;
		dprint(tv.strOutput);
		dprint_method_end();
		return tv;
	}

	/**
	 * 値（strValue）と計算式（strAccum）を作る
	 * 
	 * @param listValue 見つかった値
	 */
	protected void total(ArrayList<String> listValue) {
		// Example: values 100 and 2,000 give the expression "100+2,000", which
		// Expression.calculate evaluates without rounding.
		strAccum = String.join("+", listValue);
		strValue = Expression.calculate(strAccum, null);
	}

	/**
	 * パラメーターの変数（添字があるときは表のセル）をすべて探し、パスを ? で、値と計算式を : でつなぐ
	 * 複数見つかってもエラーにしない。表の見出しのセル（!計算不能!）は値にしない
	 * 
	 * @return エラー、なければ null
	 */
	private String search(ParmVariable pv, ArrayList<String> listValue) {
		// A parameter with an index searches tables; one without searches plain variables.
		NodeList nodeList = transXml.searchVariable(pv.strPath, pv.strVariableID,
				(pv.strIndexRow == null) ? TransXml.TYPE_VARIABLE : TransXml.TYPE_TABLE);
		if(nodeList.getLength() == 0) {
			return TransXml.ERROR_NOT_FOUND;
		}
		StringBufferNull sbPath = new StringBufferNull();
		StringBufferNull sbValue = new StringBufferNull();
		StringBufferNull sbExpr = new StringBufferNull();
		String strJoin = null;
		for(int i = 0; i < nodeList.getLength(); i++) {
			Element element = (Element) nodeList.item(i);
			// Paths are joined with DEFAULT_REF_PATH_PRE; nothing is added before the first.
			sbPath.append((i == 0) ? null : ParmVariable.DEFAULT_REF_PATH_PRE);
			sbPath.append(transXml.getVariable(element).strPath);
			NodeList nodeListCell = (pv.strIndexRow == null) ? null : transXml.searchCell(element, pv.strIndexRow, pv.strIndexColumn);
			// A plain variable runs once on its own element; a table runs once for each cell that
			// matches the indexes.
			for(int j = 0; j < ((nodeListCell == null) ? 1 : nodeListCell.getLength()); j++) {
				TransXml.VariableValue variableValue = valueOf((nodeListCell == null) ? element : (Element) nodeListCell.item(j));
				// Table cells whose value is Expression.ERROR_CALC, such as header cells, are
				// skipped rather than treated as errors.
				if(nodeListCell != null && variableValue.strValue.equals(Expression.ERROR_CALC)) {
					continue;
				}
				// Any other error ends the search for this parameter, and the values gathered so
				// far are not stored in pv.
				if(variableValue.strError != null) {
					return variableValue.strError;
				}
				sbValue.append(strJoin);
				sbValue.append(variableValue.strValue);
				sbExpr.append(strJoin);
				sbExpr.append(variableValue.strExpr);
				// strJoin is null before the first value, so StringBufferNull adds no separator in
				// front of it.
				strJoin = ParmVariable.DEFAULT_SEPARATOR;
				listValue.add(variableValue.strValue);
			}
		}
		pv.strRefPath = sbPath.toString();
		pv.strValue = sbValue.toString();
		pv.strExpr = sbExpr.toString();
		return null;
	}

	/**
	 * パラメーターを出力する（入力した部分だけ）
	 * エラーのときは入力のまま、パスの後と変数名の後にエラーを入れる
	 */
	private void appendParm(StringBufferNull sbOutput, ParmVariable pv, String strPathError, String strNameError) {
		// Any mode other than 0 prints default symbols; the comma is printed only where one was
		// typed, so the first parameter never gets one.
		boolean bDefault = (mode != 0);
		boolean bError = (strPathError != null || strNameError != null);
		sbOutput.append((bDefault && pv.strComma != null) ? ParmVariable.DEFAULT_COMMA : pv.strComma);
		sbOutput.append(pv.strPreSpace);
		sbOutput.append(bDefault ? ParmVariable.DEFAULT_PRE : pv.strPre);
		if(pv.strPathOut != null) {
			sbOutput.append(bDefault ? ParmVariable.DEFAULT_PATH_PRE : pv.strPathPre);
			sbOutput.append(pv.strPathOut);
			sbOutput.append(bDefault ? ParmVariable.DEFAULT_PATH_POST : pv.strPathPost);
		}
		sbOutput.append(strPathError);
		sbOutput.append(pv.strVariable);
		sbOutput.append(strNameError);
		if(pv.strRefPathPre != null) {
			sbOutput.append(bDefault ? ParmVariable.DEFAULT_REF_PATH_PRE : pv.strRefPathPre);
			// On error, the typed found path, value and expression are reprinted instead of the
			// ones just found.
			sbOutput.append(bError ? pv.strRefInputPath : pv.strRefPath);
		}
		if(pv.strSeparator != null) {
			sbOutput.append(bDefault ? ParmVariable.DEFAULT_SEPARATOR : pv.strSeparator);
			sbOutput.append(bError ? pv.strInputValue : pv.strValue);
			if(pv.strAccumPre != null) {
				sbOutput.append(bDefault ? ParmVariable.DEFAULT_ACCUM_PRE : pv.strAccumPre);
				sbOutput.append(bError ? pv.strInputAccum : pv.strExpr);
			}
		}
		sbOutput.append(bDefault ? ParmVariable.DEFAULT_POST : pv.strPost);
		if(pv.strIndexRow != null) {
			sbOutput.append(bDefault ? ParmVariable.DEFAULT_INDEX_PRE : pv.strRowPre);
			sbOutput.append(pv.strIndexRow);
			sbOutput.append(bDefault ? ParmVariable.DEFAULT_INDEX_POST : pv.strRowPost);
			sbOutput.append(bDefault ? ParmVariable.DEFAULT_INDEX_PRE : pv.strColumnPre);
			sbOutput.append(pv.strIndexColumn);
			sbOutput.append(bDefault ? ParmVariable.DEFAULT_INDEX_POST : pv.strColumnPost);
		}
		sbOutput.append(pv.strPostSpace);
	}
}
