package data;

import java.time.Year;

import cmn.D;
import cmn.StringBufferNull;

import com.florianingerl.util.regex.Matcher;

/**
 * 翻訳した年がうるう年か（1:うるう年、0:平年）を出力するItem
 */
public class ItemProxLeap extends ItemFunction {

	public static String FUNCTION_NAME = "&proxleap";

	ItemProxLeap(Matcher m) {
		super(m.start(0), m.end(0), null, null);
		strInput = m.group(0);
		analyze(m);
	}

	@Override
	public TransValue translateSecond() {
		D.dprint_method_start();
		// 翻訳の開始日時の年で決める
		String strLeap = Year.isLeap(transString.datetimeStart.getYear()) ? "1" : "0";
		StringBufferNull sbOutput = new StringBufferNull();
		if (mode == 0) {
			sbOutput.append(strPre);
			sbOutput.append(strFunction);
			if (strSeparator != null) {
				sbOutput.append(strSeparator);
			} else {
				sbOutput.append(";");
			}
			sbOutput.append(strLeap);
			if (strAccumPre != null) {
				sbOutput.append(strAccumPre);
				sbOutput.append(strLeap);
			}
			sbOutput.append(strPost);
		} else if (mode == 1) {
			sbOutput.append(" ");
			sbOutput.append(" ");
			sbOutput.append(strFunction);
			sbOutput.append(" ");
			sbOutput.append(strLeap);
			sbOutput.append(" ");
		} else {
			sbOutput.append("`");
			sbOutput.append(strFunction);
			sbOutput.append(";");
			sbOutput.append(strLeap);
			if (strAccumPre != null) {
				sbOutput.append("?");
				sbOutput.append(strLeap);
			}
			sbOutput.append("`");
		}
		strOutput = sbOutput.toString();
		TransValue tv = new TransValue();
		tv.strOutput = strOutput;
		tv.strValue = strLeap;
		tv.strError = null;
		D.dprint_method_end();
		return tv;
	}

}
