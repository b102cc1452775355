/*
 * Turns a Markdown heading line into a caption registered with transXml, at a depth equal to its
 * number of # signs. On the second pass it makes that caption current and echoes the line.
 */
package data;

import static cmn.D.*;

import com.florianingerl.util.regex.Matcher;
import com.florianingerl.util.regex.Pattern;

import org.w3c.dom.Element;

/**
 * 見出しを参照するクラス
 */
public class ItemCaption extends Item{
	/** パターン（マークダウン） */
	public final static Pattern PATTERN_CAPTION = Pattern.compile("^(#+)( )([^ 　\\t\\n]+)([^\\n]*)");

	private int depth;
	/** 見出し文字列 */
	private String strCaption;
	/** 見出し文字列からIDに変換したもの */
	private String strCaptionID;
	/** 対応する見出し要素 */
	private Element element;

	/** 見出しが正しくない*/
	public final static String ERROR_INVALID_CAPTION = "!見出しが正しくない!";


	/**
	 * コンストラクタ
	 * 
	 * @param m マッチャー
	 */
	ItemCaption(Matcher m) {
		super(m.start(0), m.end(0), m.group(0), null);
		
		strCaption = m.group(3);
		strCaptionID = convertID(strCaption);
		if(strCaptionID.equals("")) {
			this.strOutput = m.group(0) + ERROR_INVALID_CAPTION;
			this.strError = ERROR_INVALID_CAPTION;
			return;				
		}

		this.strOutput = m.group(0);
		this.strError = null;
		depth = m.group(1).length();
		// A null element from registration is treated the same way as an empty ID.
		element = transXml.registCaption(strCaptionID, depth);

		if(element == null) {
			this.strOutput = m.group(0) + ERROR_INVALID_CAPTION;
			this.strError = ERROR_INVALID_CAPTION;
		}
	}

	/**
	 * 中身そのものを出力する
	 * 見出しツリーの親として参照する
	 * 
	 * @return TransValue
	 */
	@Override
	public TransValue translateSecond() {
		dprint_method_start();
		transXml.setCurrentCaption(element);
		TransValue tv = new TransValue();

		tv.strOutput = this.strOutput;
		// The value is "0" for a good heading and "-1" for an error.
		tv.strValue = this.strError == null ? "0" :"-1";
		tv.strError = this.strError;

		dprint(tv);
		dprint_method_end();
		return tv;
	}
}
