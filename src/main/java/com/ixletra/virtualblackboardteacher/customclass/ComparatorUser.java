package com.ixletra.virtualblackboardteacher.customclass;

import java.util.Comparator;

/**
 * Orders lesson rows by getAuthor(), the user who recorded them. Collections.sort is stable, so
 * rows of one author keep their index order.
 */
public class ComparatorUser implements Comparator<CustomRowItem> {
	@Override
	public int compare(CustomRowItem lhs, CustomRowItem rhs) {
		String left = lhs.getAuthor() == null ? "" : lhs.getAuthor();
		String right = rhs.getAuthor() == null ? "" : rhs.getAuthor();
		return left.compareTo(right);
	}
}
