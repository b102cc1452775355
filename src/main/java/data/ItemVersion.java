package data;

import cmn.D;
import cmn.StringBufferNull;

import com.florianingerl.util.regex.Matcher;

/**
 * バージョン情報を出力するItem
 */
public class ItemVersion extends ItemFunction {

	public static String FUNCTION_NAME = "&version";

	ItemVersion(Matcher m) {
		super(m.start(0), m.end(0), null, null);
		strInput = m.group(0);
		analyze(m);
	}

	@Override
	public TransValue translateSecond() {
		D.dprint_method_start();
		// The version is fixed here, so any version already in the input is replaced.
		String strVersion = "0.89";
		StringBufferNull sbOutput = new StringBufferNull();
		// Mode 0 rebuilds the match from its captured parts and keeps the input's quote
		// characters; ";" is used when there is no separator.
		if (mode == 0) {
			sbOutput.append(strPre);
			sbOutput.append(strFunction);
			if (strSeparator != null) {
				sbOutput.append(strSeparator);
			} else {
				sbOutput.append(";");
			}
			sbOutput.append(strVersion);
			// The version is written again after the accumulated prefix only when one was
			// captured.
			if (strAccumPre != null) {
				sbOutput.append(strAccumPre);
				sbOutput.append(strVersion);
			}
			sbOutput.append(strPost);
		} else if (mode == 1) {
			sbOutput.append(" ");
			sbOutput.append(" ");
			sbOutput.append(strFunction);
			sbOutput.append(" ");
			sbOutput.append(strVersion);
			sbOutput.append(" ");
		} else {
			sbOutput.append("`");
			sbOutput.append(strFunction);
			sbOutput.append(";");
			sbOutput.append(strVersion);
			if (strAccumPre != null) {
				sbOutput.append("?");
				sbOutput.append(strVersion);
			}
			sbOutput.append("`");
		}
		strOutput = sbOutput.toString();
		TransValue tv = new TransValue();
		tv.strOutput = strOutput;
		tv.strValue = strVersion;
		tv.strError = null;
		D.dprint_method_end();
		return tv;
	}

}
