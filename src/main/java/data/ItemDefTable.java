package data;

import com.florianingerl.util.regex.Matcher;
import com.florianingerl.util.regex.Pattern;

/** STUB: to be written */
public class ItemDefTable extends ItemDef {
	public final static Pattern PATTERN_DEF_TABLE = Pattern.compile("^(\"|”)([^:：]+)(:|：)\\{([^}]*)\\}(\"|”)");
	public final static Pattern PATTERN_CELL = Pattern.compile("\\S.*\\S|\\S");
	public final static Pattern PATTERN_CELL_EXPR = Pattern.compile("(.*)=");

	ItemDefTable(Matcher mDef, Matcher m) {
		super(mDef);
		strOutput = mDef.group(0);
	}
}
