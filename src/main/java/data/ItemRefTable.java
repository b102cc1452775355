/*
 * Resolves a reference to a table cell, such as '相続人'(4)(3) or '相続人'(花子)(法定相続分). It finds exactly
 * one table variable, passes on an error recorded on the table, then needs exactly one cell for
 * the row and column indexes. That cell is calculated through valueOf like a plain variable.
 * Parsing and output are inherited from ItemRefNormal.
 */
package data;

import com.florianingerl.util.regex.Matcher;
import com.florianingerl.util.regex.Pattern;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 表のセルを参照するアイテム
 * '相続人'(4)(3)、'相続人'(花子)(法定相続分)
 */
public class ItemRefTable extends ItemRefNormal {
	/** 行と列の添字（番号または見出しの文字）、定数なので ItemRefNormal の初期化から読んでもこのクラスを初期化しない */
	final static String REGEX_TABLE_INDEX = "(\\(|（)([^()（）]+)(\\)|）)(\\(|（)([^()（）]+)(\\)|）)";
	public final static Pattern PATTERN_TABLE_INDEX = Pattern.compile(REGEX_TABLE_INDEX);

	/** 添字に当たるセルがない */
	public final static String ERROR_CELL_NOT_FOUND = "!セルが見つからない!";

	ItemRefTable(Matcher m) {
		super(m);
	}

	@Override
	protected TransXml.VariableValue searchValue() {
		NodeList nodeList = transXml.searchVariable(strPath, strVariableID, TransXml.TYPE_TABLE);
		String strFoundError = foundError(nodeList);
		if(strFoundError != null) {
			return TransXml.VariableValue.error(strFoundError);
		}
		Element elementTable = (Element) nodeList.item(0);
		// A table carrying an error attribute gives that error instead of a cell value.
		if(elementTable.hasAttribute("error")) {
			return TransXml.VariableValue.error(elementTable.getAttribute("error"));
		}
		nodeList = transXml.searchCell(elementTable, strIndexRow, strIndexColumn);
		// No matching cell and several matching cells both give ERROR_CELL_NOT_FOUND.
		if(nodeList.getLength() != 1) {
			return TransXml.VariableValue.error(ERROR_CELL_NOT_FOUND);
		}
		return valueOf((Element) nodeList.item(0));
	}
}
