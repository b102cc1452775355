package data;

import com.florianingerl.util.regex.Matcher;

/** STUB: to be written */
public class ItemProxLeap extends ItemFunction {
	public static String FUNCTION_NAME = "&proxleap";

	ItemProxLeap(Matcher m) {
		super(m.start(0), m.end(0), m.group(0), m.group(0));
	}
}
