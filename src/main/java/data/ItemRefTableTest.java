/*
 * Explores table lookups. The first two tests print the groups that PATTERN_TABLE_INDEX captures
 * for a numeric row index and for a label row index. The third parses an XML table, prints its
 * tree and runs XPath queries on it. Nothing is asserted and checked exceptions are caught and
 * printed, so these tests fail only on an unchecked exception.
 */
package data;

import static cmn.D.*;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ItemRefTableTest {

	@BeforeClass
	public static void setUpBeforeClass() throws Exception {
	}

	@Before
	public void setUp() throws Exception {
	}

	@Test
	public void testItemIndex() {
		String strInput="(2)(3)";
		com.florianingerl.util.regex.Matcher m= ItemRefTable.PATTERN_TABLE_INDEX.matcher(strInput);
		dprint(m.find());
		for(int i=0;i<m.groupCount()+1;i++){
			dprint(Integer.toString(i)+"「"+m.group(i)+"」");
		}
	}

	@Test
	public void testItemIndex1() {
		// Uses a label instead of a number as the row index, with a numeric column index.
		String strInput="(花子)(3)";
		com.florianingerl.util.regex.Matcher m= ItemRefTable.PATTERN_TABLE_INDEX.matcher(strInput);
		dprint(m.find());
		for(int i=0;i<m.groupCount()+1;i++){
			dprint(Integer.toString(i)+"「"+m.group(i)+"」");
		}
	}

	@Test
	public void testItemRefTableXml() {
		// The table element's row and column attributes give its size. Each cell carries its
		// position and its source text in expr, and holds either a computed result or an error
		// marker as its text.
		String xmlString="<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?><root type=\"proX_CAPTION\"><相続人 column=\"3\" expr=\"&#10;&#10;| 相続人名 | 続柄 | 法定相続分   |&#10;| -------- | ---- | ------------ |&#10;| トメ     | 妻   | 1/2          |&#10;| 太郎     | 長男 | 1/4          |&#10;| 花子     | 長女 | 1/4          |&#10;&#10;\" row=\"4\" strout=\"&#10;&#10;| 相続人名  続柄  法定相続分   &#10;| -------- | ---- | ------------ |&#10;| トメ     | 妻   | 1/2          |&#10;| 太郎     | 長男 | 1/4          |&#10;| 花子     | 長女 | 1/4          |&#10;&#10;\" type=\"proX_TABLE\"><cell column=\"1\" expr=\"相続人名\" hasu=\"\" row=\"1\" strout=\"相続人名\" type=\"proX_CELL\">!計算不能!</cell><cell column=\"2\" expr=\"続柄\" hasu=\"\" row=\"1\" strout=\"続柄\" type=\"proX_CELL\">!計算不能!</cell><cell column=\"3\" expr=\"法定相続分\" hasu=\"\" row=\"1\" strout=\"法定相続分\" type=\"proX_CELL\">!計算不能!</cell><cell column=\"1\" expr=\"トメ\" hasu=\"\" row=\"2\" strout=\"トメ\" type=\"proX_CELL\">!計算不能!</cell><cell column=\"2\" expr=\"妻\" hasu=\"\" row=\"2\" strout=\"妻\" type=\"proX_CELL\">!計算不能!</cell><cell column=\"3\" expr=\"1/2\" hasu=\"\" row=\"2\" strout=\"1/2\" type=\"proX_CELL\">0.5</cell><cell column=\"1\" expr=\"太郎\" hasu=\"\" row=\"3\" strout=\"太郎\" type=\"proX_CELL\">!計算不能!</cell><cell column=\"2\" expr=\"長男\" hasu=\"\" row=\"3\" strout=\"長男\" type=\"proX_CELL\">!計算不能!</cell><cell column=\"3\" expr=\"1/4\" hasu=\"\" row=\"3\" strout=\"1/4\" type=\"proX_CELL\">0.25</cell><cell column=\"1\" expr=\"花子\" hasu=\"\" row=\"4\" strout=\"花子\" type=\"proX_CELL\">!計算不能!</cell><cell column=\"2\" expr=\"長女\" hasu=\"\" row=\"4\" strout=\"長女\" type=\"proX_CELL\">!計算不能!</cell><cell column=\"3\" expr=\"1/4\" hasu=\"\" row=\"4\" strout=\"1/4\" type=\"proX_CELL\">0.25</cell></相続人></root>";
		try {
			// The XML declaration names UTF-8, so the string is encoded the same way before
			// parsing.
			InputStream bais=new ByteArrayInputStream(xmlString.getBytes("utf-8"));
			DocumentBuilderFactory factory=DocumentBuilderFactory.newInstance();
			DocumentBuilder builder=factory.newDocumentBuilder();
			Node root = builder.parse(bais).getDocumentElement();
			traceNodes(root,1);

		    // Relative to the root element, this selects child elements with the table's name
		    // whose type is proX_TABLE; this data has exactly one.
		    String str="相続人[@type=\"proX_TABLE\"]";
		    XPath xpath = XPathFactory.newInstance().newXPath();
		    XPathExpression expr;
		    try {
				expr=xpath.compile(str);
				NodeList nodeList=(NodeList)expr.evaluate(root, XPathConstants.NODESET);
				dprint(nodeList);
				dprint(nodeList.getLength());
				// item(0) is null when nothing matched, and the next line would then throw.
				Node tagTable=nodeList.item(0);
				dprint(nodeList.item(0).toString());
				dprint(tagTable.getNodeName());


				// This looks up a row by label: it selects the row attribute of column-1 cells
				// whose expr attribute holds the label, as the cell's text holds the computed result.
				// The count is printed but never asserted.
				String strXpathIndex1="./cell[(@column=\"1\") and (@expr=\"花子\")]/@row";
				xpath=XPathFactory.newInstance().newXPath();
				try {
					expr=xpath.compile(strXpathIndex1);
					// Evaluated against the table element, so "./" looks only at its direct cell
					// children; here one cell matches, and its row attribute is 4.
					nodeList=(NodeList)expr.evaluate(tagTable, XPathConstants.NODESET);
					dprint(nodeList);
					dprint(nodeList.getLength());
					int iNodeCount=nodeList.getLength();
				} catch (XPathExpressionException e) {
					dprint(e);
				}


			} catch (XPathExpressionException e) {
				dprint(e);
			}
		}catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Prints the subtree below node depth first, indenting each child by two spaces per level
	 * starting from tab. Only element nodes have attributes, so text nodes print just their
	 * toString.
	 */
	private static void traceNodes(Node node,int tab) {
		for(Node child=node.getFirstChild();child!=null;child=child.getNextSibling()){
			for(int i=0;i<tab;i++){
				System.out.print("  ");
			};
			System.out.print(child.toString());
			// Each of the six attributes is printed only if present, in a fixed order, with no
			// separator between them.
			if(child.getAttributes()!=null){
				if(child.getAttributes().getNamedItem("type")!=null){
					System.out.print(child.getAttributes().getNamedItem("type").toString());
				}
				if(child.getAttributes().getNamedItem("row")!=null){
					System.out.print(child.getAttributes().getNamedItem("row").toString());
				}
				if(child.getAttributes().getNamedItem("column")!=null){
					System.out.print(child.getAttributes().getNamedItem("column").toString());
				}
				if(child.getAttributes().getNamedItem("strout")!=null){
					System.out.print(child.getAttributes().getNamedItem("strout").toString());
				}
				if(child.getAttributes().getNamedItem("expr")!=null){
					System.out.print(child.getAttributes().getNamedItem("expr").toString());
				}
				if(child.getAttributes().getNamedItem("hasu")!=null){
					System.out.print(child.getAttributes().getNamedItem("hasu").toString());
				}
			}
			System.out.println();
			// Recurses into every child, text nodes included; those have no children, so the call
			// returns at once.
			traceNodes(child,tab+1);
		}
	}

}
