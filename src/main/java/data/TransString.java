/*
 * Translates a source text in two phases: first it splits the text into Item objects, keeping the
 * text between recognised items as ItemSkip entries, then it calls translateSecond on every item
 * and joins their outputs. The static Item fields are set before parsing, because items read them
 * instead of taking parameters. The second phase repeats passDefMax times, and each pass starts
 * again at the root caption with an empty error count and list. Only the last pass's output and
 * errors are therefore kept.
 */
package data;

import static cmn.D.*;

import java.time.LocalDateTime;
import java.util.ArrayList;

import com.florianingerl.util.regex.Matcher;

/**
 * テキスト全体を翻訳する
 * 第一翻訳でアイテムに分けて見出しと変数を登録し、第二翻訳で値を埋めて出力する
 */
public class TransString {
	private String strSrc;
	private int mode;
	private String strOutput = "";
	private ArrayList<Item> listItem = new ArrayList<Item>();
	private ArrayList<String> listError = new ArrayList<String>();
	/** 変数定義の &n の最大（第二翻訳の回数） */
	private int passDefMax = 1;
	/** 今の回の第二翻訳で見つかったエラーの数 */
	int cntError = 0;
	/** 翻訳の開始日時 */
	LocalDateTime datetimeStart;
	/** 翻訳の終了日時（第一翻訳を終えた日時） */
	LocalDateTime datetimeEnded;

	public TransString(String strSrc, int mode) {
		this.strSrc = strSrc;
		this.mode = mode;
	}

	public void translate() {
		dprint_method_start();
		datetimeStart = LocalDateTime.now();
		// These are static fields shared by every item, so a later translate call replaces them
		// for all items.
		Item.strSrc = strSrc;
		Item.mode = mode;
		Item.transString = this;
		// A fresh TransXml is made on each call, so captions and variables from an earlier text
		// are not found again.
		Item.transXml = new TransXml();
		Item.currentVariableElement = null;

		// 第一翻訳：アイテムの間の文字列は ItemSkip にする
		Matcher mSkip = ItemSkip.PATTERN_SKIP.matcher(strSrc);
		int iSkip = 0;
		int i = 0;
		// When parseItem gives null, the search resumes one character after the match, so the same
		// position is not retried forever.
		while(mSkip.find(i)) {
			Item item = Item.parseItem(strSrc, mSkip.start(), true);
			if(item == null) {
				i = mSkip.start() + 1;
				continue;
			}
			addSkip(iSkip, mSkip.start());
			listItem.add(item);
			// Both the skip start and the search position move to the item's end, so the next
			// skipped text begins right after this item.
			iSkip = i = item.end;
		}
		// This keeps any text after the last item, or the whole text if no item was found.
		addSkip(iSkip, strSrc.length());

		datetimeEnded = LocalDateTime.now();

		// 第二翻訳
		for(int pass = 1; pass <= passDefMax; pass++) {
			// Items move the current caption as they run, so each pass must start from the root
			// again.
			Item.transXml.setCurrentCaption(Item.transXml.elementRoot);
			cntError = 0;
			listError.clear();
			StringBuffer sbOutput = new StringBuffer();
			for(Item item : listItem) {
				Item.TransValue tv = item.translateSecond();
				sbOutput.append(tv.strOutput);
				if(tv.strError != null) {
					cntError++;
					// Each entry is the line number, the error, and the first line of the item's
					// input.
					listError.add(lineOf(item) + "行目　" + tv.strError + "　" + item.strInput.split("\n")[0]);
				}
			}
			strOutput = sbOutput.toString();
		}
		dprint(strOutput);
		dprint_method_end();
	}

	private void addSkip(int start, int end) {
		if(start < end) {
			// ItemSkip is given only its end, so its start is passed through the static
			// Item.index, which must be set just before it is built.
			Item.index = start;
			listItem.add(new ItemSkip(end));
		}
	}

	private int lineOf(Item item) {
		return (int) strSrc.substring(0, item.start).chars().filter(ch -> ch == '\n').count() + 1;
	}

	/** 変数定義の &n を知らせる（一番大きいものが第二翻訳の回数） */
	void resetPassDefMax(int passDefN) {
		// Only a larger value changes the field, and it starts at 1, so at least one pass always
		// runs.
		passDefMax = Math.max(passDefMax, passDefN);
	}

	public String getStrOutput() {
		return strOutput;
	}

	public String getCountError() {
		return Integer.toString(cntError);
	}

	public ArrayList<String> getListError() {
		return listError;
	}
}
