/* Stand-in for the host application: natural order of texts with numbers. */
package com.st.components.util;

import java.util.Comparator;

/**
 * Compares the texts of two objects, runs of digits by their number: "PA2" sorts before "PA10".
 * Letters compare without case first; nulls sort first.
 */
public class NaturalOrderComparator implements Comparator<Object> {

	@Override
	public int compare(Object o1, Object o2) {
		if (o1 == o2) {
			return 0;
		}
		if (o1 == null) {
			return -1;
		}
		if (o2 == null) {
			return 1;
		}
		String a = o1.toString();
		String b = o2.toString();
		int i = 0;
		int j = 0;
		while (i < a.length() && j < b.length()) {
			char ca = a.charAt(i);
			char cb = b.charAt(j);
			if (Character.isDigit(ca) && Character.isDigit(cb)) {
				int si = i;
				int sj = j;
				while (i < a.length() && Character.isDigit(a.charAt(i))) {
					i++;
				}
				while (j < b.length() && Character.isDigit(b.charAt(j))) {
					j++;
				}
				String na = stripZeros(a.substring(si, i));
				String nb = stripZeros(b.substring(sj, j));
				if (na.length() != nb.length()) {
					return na.length() - nb.length();
				}
				int c = na.compareTo(nb);
				if (c != 0) {
					return c;
				}
			} else {
				int c = Character.compare(Character.toLowerCase(ca), Character.toLowerCase(cb));
				if (c != 0) {
					return c;
				}
				i++;
				j++;
			}
		}
		int c = (a.length() - i) - (b.length() - j);
		if (c != 0) {
			return c;
		}
		return a.compareTo(b);
	}

	private static String stripZeros(String digits) {
		int k = 0;
		while (k < digits.length() - 1 && digits.charAt(k) == '0') {
			k++;
		}
		return digits.substring(k);
	}
}
