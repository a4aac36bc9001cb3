package util;

public class SearchAndReplace {

	/**
	 * Replaces every occurrence, left to right; the replacement is not searched again.
	 */
	public static String replace(String source, String search, String replacement)
	{
		return source.replace(search, replacement);
	}
}
