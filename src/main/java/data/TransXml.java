/*
 * Keeps captions, variables, tables and cells as elements of an in-memory DOM and finds them with
 * XPath. Each element is named by its ID, and its type attribute tells the kinds apart. The
 * current caption, elementCaption, is shared state: registCaption moves it, and registration and
 * relative lookups work beneath it. IDs become element names directly, so an ID that is not a
 * valid XML name makes createElement return null, and the register methods pass that null on. A
 * value is stored as text content, with its output and expression in attributes, and getVariable
 * reads these back into a VariableValue.
 */
package data;

import static cmn.D.*;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 見出しと変数を保持するDOM
 * 見出しと変数はIDを名前とする要素で、type属性で区別する
 */
public class TransXml {
	public final static String TYPE_CAPTION = "proX_CAPTION";
	public final static String TYPE_VARIABLE = "proX_VARIABLE";
	public final static String TYPE_TABLE = "proX_TABLE";
	public final static String TYPE_CELL = "proX_CELL";

	/** 変数が見つからない */
	public final static String ERROR_NOT_FOUND = "!変数が見つからない!";

	private Document document;
	private XPath xpath = XPathFactory.newInstance().newXPath();
	/** ルート要素 */
	Element elementRoot;
	/** 現在の見出し要素 */
	Element elementCaption;

	/**
	 * 変数の値
	 */
	public static class VariableValue {
		/** 値（未定義の間は ""） */
		public String strValue;
		public String strOutput;
		public String strExpr;
		public String strPath;
		public String strError;

		/**
		 * strValue is set to the error text as well, so a caller that shows only the value still
		 * shows the error.
		 */
		static VariableValue error(String strError) {
			VariableValue variableValue = new VariableValue();
			variableValue.strValue = strError;
			variableValue.strError = strError;
			return variableValue;
		}
	}

	TransXml() {
		try {
			document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		} catch(ParserConfigurationException e) {
			// The checked configuration error is rethrown unchecked, so the constructor declares
			// no exception.
			throw new IllegalStateException(e);
		}
		elementRoot = document.createElement("root");
		elementRoot.setAttribute("type", TYPE_CAPTION);
		// The root has depth 0, and registCaption never climbs above it, so every caption ends up
		// somewhere under the root.
		elementRoot.setAttribute("depth", "0");
		document.appendChild(elementRoot);
		elementCaption = elementRoot;
	}

	/**
	 * 見出しを登録する
	 * 深さがより小さい直前の見出しの下に置き、現在の見出しにする
	 *
	 * @return 見出し要素、登録できないときは null
	 */
	Element registCaption(String strCaptionID, int depth) {
		Element elementParent = elementCaption;
		// The loop climbs from the current caption while its depth is at least the new depth.
		// Example: current depth 3 under depth 2 under depth 1, new depth 2: it climbs past 3 and
		// 2 and stops at 1, so the new caption becomes a sibling of the old depth-2 one.
		while(elementParent != elementRoot && Integer.parseInt(elementParent.getAttribute("depth")) >= depth) {
			elementParent = (Element) elementParent.getParentNode();
		}
		Element element = createElement(strCaptionID, TYPE_CAPTION);
		// An invalid ID returns before the current caption moves.
		if(element == null) {
			return null;
		}
		element.setAttribute("depth", Integer.toString(depth));
		elementParent.appendChild(element);
		elementCaption = element;
		return element;
	}

	/** null のときは現在の見出しのまま */
	void setCurrentCaption(Element element) {
		if(element != null) {
			elementCaption = element;
		}
	}

	/** 現在の見出しの直下にある同じIDの変数と表（重複の確認） */
	NodeList searchVariable(String strVariableID) {
		// This matches any non-caption child with that name under the current caption, so both
		// variables and tables count as duplicates.
		return evaluate(elementCaption, "./" + strVariableID + "[@type!=\"" + TYPE_CAPTION + "\"]");
	}

	/**
	 * パス（Item.convertPath の結果）の下にある変数を探す
	 * パスが空のときは現在の見出しの直下、なければ全体から探す
	 */
	NodeList searchVariable(String strPath, String strVariableID, String strType) {
		String strStep = strVariableID + "[@type=\"" + strType + "\"]";
		if(!strPath.equals("")) {
			// A non-empty path is evaluated relative to the current caption, with no fallback.
			return evaluate(elementCaption, strPath + "/" + strStep);
		}
		NodeList nodeList = evaluate(elementCaption, "./" + strStep);
		if(nodeList.getLength() == 0) {
			// With no path, a direct child of the current caption wins; otherwise every match in
			// the whole document is returned, and this may be several matches from different
			// captions.
			nodeList = evaluate(document, "//" + strStep);
		}
		return nodeList;
	}

	Element registVariableNormal(String strVariableID, String strCalc, String strHasu) {
		Element element = regist(strVariableID, TYPE_VARIABLE, strCalc);
		if(element != null) {
			// A null value is stored as an empty attribute, so the attribute always exists.
			element.setAttribute("hasu", strHasu == null ? "" : strHasu);
		}
		return element;
	}

	/** 重複した変数に印をつけ、以後の参照をエラーにする */
	void setVariableDuplicateError(NodeList nodeList) {
		// Every match is marked, including the first one registered, so none of them can be used
		// afterwards.
		for(int i = 0; i < nodeList.getLength(); i++) {
			((Element) nodeList.item(i)).setAttribute("error", ItemDef.ERROR_DUPLICATED_VARIABLE);
		}
	}

	VariableValue getVariable(Element element) {
		if(element == null) {
			return VariableValue.error(ItemDef.ERROR_INVALID_VARIABLE);
		}
		VariableValue variableValue = new VariableValue();
		variableValue.strValue = element.getTextContent();
		variableValue.strOutput = element.getAttribute("strout");
		variableValue.strExpr = element.getAttribute("expr");
		variableValue.strPath = getPath(getCaption(element));
		// An explicit error attribute takes priority; otherwise a value starting with '!' counts
		// as an error, as the error strings here begin with '!'.
		if(element.hasAttribute("error")) {
			variableValue.strError = element.getAttribute("error");
		} else if(variableValue.strValue.startsWith("!")) {
			variableValue.strError = variableValue.strValue;
		}
		dprint(variableValue.strValue);
		return variableValue;
	}

	/**
	 * 表のセルを行と列で探す
	 * 指定は番号、文字（行は1列目、列は1行目の文字）、*（全部）、a:b（範囲）
	 */
	NodeList searchCell(Element elementTable, String strRow, String strColumn) {
		// Example: row "2" and column "x" give ./cell[@row=2 and @column=../cell[@row=1 and
		// @expr="x"]/@column], where the column is found from the first-row cell whose expression
		// is "x".
		return evaluate(elementTable, "./cell[" + condition("row", "column", strRow) + " and "
				+ condition("column", "row", strColumn) + "]");
	}

	private String condition(String strAxis, String strOther, String strIndex) {
		if(strIndex.equals("*")) {
			return "true()";
		}
		// A half-width or full-width colon splits off an inclusive range "a:b"; any other number
		// of parts is treated as a single index.
		String[] astrRange = strIndex.split("[:：]", -1);
		if(astrRange.length == 2) {
			return "(@" + strAxis + ">=" + number(strAxis, strOther, astrRange[0]) + " and @" + strAxis + "<="
					+ number(strAxis, strOther, astrRange[1]) + ")";
		}
		return "@" + strAxis + "=" + number(strAxis, strOther, strIndex);
	}

	private String number(String strAxis, String strOther, String strIndex) {
		if(strIndex.matches("[0-9]+")) {
			return strIndex;
		}
		// A non-numeric index is looked up as the text of a header cell: the first column for a
		// row, or the first row for a column.
		return "../cell[@" + strOther + "=1 and @expr=\"" + strIndex + "\"]/@" + strAxis;
	}

	/** 表を現在の見出しの下に登録する（登録できないときは null） */
	Element registTable(String strTableID, String strExpr) {
		return regist(strTableID, TYPE_TABLE, strExpr);
	}

	/** 変数や表を現在の見出しの下に登録する（登録できないときは null） */
	private Element regist(String strID, String strType, String strExpr) {
		Element element = createElement(strID, strType);
		if(element != null) {
			element.setAttribute("expr", strExpr);
			// Variables and tables are appended under the current caption, so registration order
			// follows the caption that is current at the time.
			elementCaption.appendChild(element);
		}
		return element;
	}

	/** 表のセルを登録する（行と列は1から） */
	Element registCell(Element elementTable, int row, int column, String strExpr, String strHasu) {
		// "cell" is always a valid name, so unlike the other register methods this one does not
		// get null here.
		Element element = createElement("cell", TYPE_CELL);
		element.setAttribute("row", Integer.toString(row));
		element.setAttribute("column", Integer.toString(column));
		element.setAttribute("expr", strExpr);
		element.setAttribute("hasu", strHasu == null ? "" : strHasu);
		elementTable.appendChild(element);
		return element;
	}

	/** 計算した値、出力、計算式を変数に保存する */
	VariableValue setVariable(Element element, Item.AccValue av) {
		element.setTextContent(av.strValue);
		element.setAttribute("strout", av.strOutput);
		element.setAttribute("expr", av.strExpr);
		// Reading back through getVariable applies the same error detection to the newly stored
		// value.
		return getVariable(element);
	}

	/** 要素を含む見出し要素 */
	Element getCaption(Element element) {
		// The loop climbs until it reaches a caption, and it ends at the root, which is itself
		// typed as a caption.
		while(!element.getAttribute("type").equals(TYPE_CAPTION)) {
			element = (Element) element.getParentNode();
		}
		return element;
	}

	/** 見出し要素のパス（/root/所得税/不動産所得） */
	private String getPath(Element element) {
		String strPath = "";
		// The loop walks up to the document node, prepending each name; root then A then B gives
		// "/root/A/B".
		for(Node node = element; node != document; node = node.getParentNode()) {
			strPath = "/" + node.getNodeName() + strPath;
		}
		return strPath;
	}

	private Element createElement(String strID, String strType) {
		try {
			Element element = document.createElement(strID);
			element.setAttribute("type", strType);
			return element;
		} catch(DOMException e) {
			// createElement throws DOMException for a name that is not a valid XML name, and this
			// is turned into null.
			dprint(e);
			return null;
		}
	}

	private NodeList evaluate(Node node, String strXPath) {
		dprint(strXPath);
		try {
			return (NodeList) xpath.evaluate(strXPath, node, XPathConstants.NODESET);
		} catch(XPathExpressionException e) {
			dprint(e);
			// An XPath that fails to compile or evaluate yields an empty list, so callers see "not
			// found" instead of an exception.
			return new NodeList() {
				public Node item(int index) { return null; }
				public int getLength() { return 0; }
			};
		}
	}
}
