/*
 * Builds an item whose input and output are both the source text from index to end.
 */
package data;

import com.florianingerl.util.regex.Pattern;

public class ItemSkip extends Item {
	public static final Pattern PATTERN_SKIP = Pattern.compile("[\\[［\"”'’`‘#]");

	ItemSkip(int end) {
		super(index, end, strSrc.substring(index, end), strSrc.substring(index, end));
	}
}
