/*
 * Orders friends by sortLetter in plain string order, except that "#" sorts after every other
 * letter, giving "A" < "Z" < "#". Every sortLetter must be non-null.
 */
package com.mu.im.logic;

import com.mu.im.domain.Friend;

import java.util.Comparator;

/**
 * 按首字母排序，"#"排在最后
 */
public class ContactComparator implements Comparator<Friend> {

	@Override
	public int compare(Friend lhs, Friend rhs) {
		String l = lhs.getSortLetter();
		String r = rhs.getSortLetter();
		if (l.equals(r)) {
			return 0;
		}
		if ("#".equals(l)) {
			return 1;
		}
		if ("#".equals(r)) {
			return -1;
		}
		return l.compareTo(r);
	}
}
