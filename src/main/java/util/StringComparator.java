/*
 * Orders any two objects by comparing their toString text lexicographically.
 */
package util;

import java.util.Comparator;

public class StringComparator implements Comparator {

	public int compare(Object first, Object second) { return first.toString().compareTo(second.toString()); }
}
