/*
 * Defines a variable whose value is a Markdown table, written as "名前:{ table }". The constructor
 * rejects a table ID that already exists, registers the table and every cell in transXml, and, for
 * cells written as "expr = value |rounding|", records the text around each old value.
 * translateSecond rebuilds the table from that text, putting each cell's computed value where the
 * old value stood. Any error leaves the input as typed, with the error after the variable name.
 */
package data;

import static cmn.D.*;

import java.util.ArrayList;

import cmn.StringBufferNull;

import com.florianingerl.util.regex.Matcher;
import com.florianingerl.util.regex.Pattern;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 表の変数定義のアイテム
 * "相続人:{ Markdownの表 }" の各セルを値として登録する（1行目は見出しの行、| --- | の行は数えない）
 */
public class ItemDefTable extends ItemDef {
	/** パターンを設定 */
	public final static Pattern PATTERN_DEF_TABLE = Pattern.compile("^(\"|”)([^&＆?？:：|｜{｛]+)(:|：)(\\{|｛)([^}｝]*)(\\}|｝)(\"|”)");
	/** セルの文字（前後の空白を除く） */
	public final static Pattern PATTERN_CELL = Pattern.compile("\\S(.*\\S)?");
	/** 値を埋めるセル（計算式、=、空白、値、端数） */
	public final static Pattern PATTERN_CELL_EXPR = Pattern.compile("^([^=＝]+)(=|＝)( |　)?([^|｜]*)((\\||｜)[^|｜]*(\\||｜))?$");
	/** 行の中のセル（= の後の端数の縦棒はセルの中） */
	private final static Pattern PATTERN_ROW_CELL = Pattern.compile("\\|([^|=＝]*(=|＝)[^|]*\\|[^|\\s]+\\|[^|]*|[^|]*)(?=\\|)");
	/** 表の区切りの行 */
	private final static Pattern PATTERN_SEPARATOR_LINE = Pattern.compile("^[|:\\s]*-[|:\\-\\s]*$");

	/**
	 * Symbols and name as typed, reused when mode is 0 so the output keeps the writer's own
	 * quotes, separator and braces.
	 */
	private String strPre;
	private String strPost;
	private String strVariable;
	private String strSeparator;
	private String strBracePre;
	private String strBracePost;

	/** 値を埋めるセルの間の文字（入力のまま） */
	private ArrayList<String> listText = new ArrayList<String>();
	/** 値を埋めるセル */
	private ArrayList<Element> listCell = new ArrayList<Element>();

	/**
	 * コンストラクタ
	 * 
	 * @param mDef マッチャー
	 * @param m PATTERN_DEF_TABLE のマッチャー
	 */
	ItemDefTable(Matcher mDef, Matcher m) {
		super(mDef);
		dprint_method_start();
		strPre = m.group(1);
		strVariable = m.group(2);
		strSeparator = m.group(3);
		strBracePre = m.group(4);
		strBracePost = m.group(6);
		strPost = m.group(7);

		String strTableID = convertID(strVariable);
		NodeList nodeList = transXml.searchVariable(strTableID);
		// A second table with the same ID marks both as duplicated.
		if(nodeList.getLength() != 0) {
			// 表がすでにある場合はエラー
			transXml.setVariableDuplicateError(nodeList);
			strError = ERROR_DUPLICATED_VARIABLE;
		} else {
			// 空のIDなど要素名にできないIDは登録できない
			Element elementTable = transXml.registTable(strTableID, m.group(5));
			if(elementTable == null) {
				strError = ERROR_INVALID_VARIABLE;
			} else {
				registCells(elementTable, m.group(5));
			}
		}
		if(strError != null) {
			// 入力のまま、変数名の後にエラーを入れる
			strOutput = new StringBuffer(m.group(0)).insert(m.end(2), strError).toString();
		}
		dprint_method_end();
	}

	/**
	 * 表のセルを登録し、値を埋めるセルの前後の文字を取っておく
	 */
	private void registCells(Element elementTable, String strBody) {
		dprint_method_start();
		// row counts data rows only; iLine is the offset of the current line in strBody, and iText
		// is where the next slice of listText starts.
		int row = 0;
		int columnMax = 0;
		int iLine = 0;
		int iText = 0;
		for(String strLine : strBody.split("\n", -1)) {
			// Lines not starting with '|' and separator lines such as "| --- | :-: |" are not
			// rows, but their text still passes through listText.
			if(strLine.trim().startsWith("|") && !PATTERN_SEPARATOR_LINE.matcher(strLine).find()) {
				row++;
				int column = 0;
				Matcher mCell = PATTERN_ROW_CELL.matcher(strLine);
				while(mCell.find()) {
					column++;
					Matcher m = PATTERN_CELL.matcher(mCell.group(1));
					String strCell = m.find() ? m.group(0) : "";
					Matcher mExpr = PATTERN_CELL_EXPR.matcher(strCell);
					if(mExpr.find()) {
						// 古い値の位置に計算した値を埋める
						int iValue = iLine + mCell.start(1) + m.start() + mExpr.start(4);
						listText.add(strBody.substring(iText, iValue));
						// The registered cell keeps its expression (group 1) and rounding (group
						// 5), so valueOf can calculate it later.
						listCell.add(transXml.registCell(elementTable, row, column, mExpr.group(1), mExpr.group(5)));
						// The next slice starts after the old value, so the old value is dropped
						// and replaced by the computed one on output.
						iText = iValue + mExpr.group(4).length();
					} else {
						transXml.registCell(elementTable, row, column, strCell, null);
					}
				}
				columnMax = Math.max(columnMax, column);
			}
			// Adds 1 for the "\n" removed by split, so iLine stays a true offset into strBody.
			iLine += strLine.length() + 1;
		}
		listText.add(strBody.substring(iText));
		// column is the largest cell count in any row, since rows may have different lengths.
		elementTable.setAttribute("row", Integer.toString(row));
		elementTable.setAttribute("column", Integer.toString(columnMax));
		dprint_method_end();
	}

	/**
	 * 二回目の翻訳
	 * = のあるセルに値を埋め、表は入力のまま出力する
	 * 
	 * @return TransValue
	 */
	@Override
	public TransValue translateSecond() {
		dprint_method_start();
		TransValue tv = new TransValue();

		// Parse and registration errors are printed as prepared in the constructor.
		if(strError != null) {
			tv.strOutput = strOutput;
			tv.strValue = strError;
			tv.strError = strError;
			dprint(tv);
			dprint_method_end();
			return tv;
		}
		StringBufferNull sbOutput = new StringBufferNull();
		// Mode 1 prints the name between spaces without symbols; other modes use the typed symbols
		// (mode 0) or the defaults.
		if(mode == 1) {
			sbOutput.append(" ");
			sbOutput.append(strVariable);
			sbOutput.append(" ");
		} else {
			sbOutput.append(mode == 0 ? strPre : ItemDefNormal.DEFAULT_PRE);
			sbOutput.append(strVariable);
			sbOutput.append(mode == 0 ? strSeparator : ItemDefNormal.DEFAULT_SEPARATOR);
		}
		sbOutput.append(strBracePre);
		// The first cell error becomes the table's error, but every cell is still printed.
		for(int i = 0; i < listCell.size(); i++) {
			sbOutput.append(listText.get(i));
			// セルの値（エラーは値の位置に出す）
			TransXml.VariableValue variableValue = valueOf(listCell.get(i));
			sbOutput.append(variableValue.strValue);
			if(tv.strError == null) {
				tv.strError = variableValue.strError;
			}
		}
		sbOutput.append(listText.get(listCell.size()));
		sbOutput.append(strBracePost);
		if(mode == 1) {
			sbOutput.append(" ");
		} else {
			sbOutput.append(mode == 0 ? strPost : ItemDefNormal.DEFAULT_POST);
		}
		tv.strOutput = sbOutput.toString();

		dprint(tv);
		dprint_method_end();
		return tv;
	}
}
