/*
 * Matches a quoted definition in either quote style and decides whether it is a plain definition
 * or a table definition.
 */
package data;

import static cmn.D.*;

import com.florianingerl.util.regex.Matcher;
import com.florianingerl.util.regex.Pattern;

/**
 * 変数定義のアイテム
 * ItemDefNormal または ItemDefTable へ振り分ける
 */
public class ItemDef extends Item {
	/** パターンを設定 */
	public final static Pattern PATTERN_DEF = Pattern.compile("^(\"|”)([^\"”]+)(\"|”)");

	/** 変数名として設定できない */
	public final static String ERROR_INVALID_VARIABLE = "!変数名が正しくない!";
	/** 二回設定された */
	public final static String ERROR_DUPLICATED_VARIABLE = "!変数が複数見つかった!";

	/**
	 * コンストラクタ
	 * 
	 * @param mDef マッチャー
	 */
	ItemDef(Matcher mDef) {
		super(mDef.start(0), mDef.end(0), mDef.group(0), null);
	}

	/**
	 * Tries the plain pattern first, so text matching both becomes ItemDefNormal. Returns null
	 * when neither matches, and each subclass receives both the outer and the inner matcher.
	 */
	static public Item parse(Matcher mDef) {
		dprint_method_start();
		dprint(mDef.group(0));

		Item item;

		Matcher m = ItemDefNormal.PATTERN_DEF_NORMAL.matcher(mDef.group(0));
		if(m.find()) {
			item = new ItemDefNormal(mDef, m);
		} else {
			m = ItemDefTable.PATTERN_DEF_TABLE.matcher(mDef.group(0));
			if(m.find()) {
				item = new ItemDefTable(mDef, m);
			} else {
				dprint_method_end();
				return null;
			}
		}

		dprint_method_end();
		return item;
	}
}
