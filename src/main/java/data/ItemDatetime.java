package data;

import com.florianingerl.util.regex.Matcher;
import com.florianingerl.util.regex.Pattern;

/** STUB: to be written */
public class ItemDatetime extends ItemFunction {
	public static final Pattern PATTERN_FUNCTION = Pattern.compile("^&datetime\\b");

	ItemDatetime(Matcher m, Matcher m2) {
		super(m.start(0), m.end(0), m.group(0), m.group(0));
	}
}
