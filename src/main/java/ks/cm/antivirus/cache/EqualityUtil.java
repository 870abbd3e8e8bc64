/*
 * Tests two objects for equality, treating two nulls as equal.
 */
package ks.cm.antivirus.cache;

public class EqualityUtil {
	public static boolean equalsNullSafe(Object o1, Object o2) {
		if (o1 == o2) {
			return true;
		}
		if ((o1 != null) && o1.equals(o2)) {
			  return true;
		}
		return false;
	}
}
