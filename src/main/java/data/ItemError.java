package data;

import cmn.D;
import cmn.StringBufferNull;

import com.florianingerl.util.regex.Matcher;

/**
 * その回の翻訳でそれまでに見つかったエラーの数を出力するItem
 */
public class ItemError extends ItemFunction {

	public static String FUNCTION_NAME = "&error";

	ItemError(Matcher m) {
		super(m.start(0), m.end(0), null, null);
		strInput = m.group(0);
		analyze(m);
	}

	@Override
	public TransValue translateSecond() {
		D.dprint_method_start();
		// 入力にある値は、それまでのエラーの数で置き換える
		String strError = Integer.toString(transString.cntError);
		StringBufferNull sbOutput = new StringBufferNull();
		if (mode == 0) {
			sbOutput.append(strPre);
			sbOutput.append(strFunction);
			if (strSeparator != null) {
				sbOutput.append(strSeparator);
			} else {
				sbOutput.append(";");
			}
			sbOutput.append(strError);
			if (strAccumPre != null) {
				sbOutput.append(strAccumPre);
				sbOutput.append(strError);
			}
			sbOutput.append(strPost);
		} else if (mode == 1) {
			sbOutput.append(" ");
			sbOutput.append(" ");
			sbOutput.append(strFunction);
			sbOutput.append(" ");
			sbOutput.append(strError);
			sbOutput.append(" ");
		} else {
			sbOutput.append("`");
			sbOutput.append(strFunction);
			sbOutput.append(";");
			sbOutput.append(strError);
			if (strAccumPre != null) {
				sbOutput.append("?");
				sbOutput.append(strError);
			}
			sbOutput.append("`");
		}
		strOutput = sbOutput.toString();
		TransValue tv = new TransValue();
		tv.strOutput = strOutput;
		tv.strValue = strError;
		tv.strError = null;
		D.dprint_method_end();
		return tv;
	}

}
