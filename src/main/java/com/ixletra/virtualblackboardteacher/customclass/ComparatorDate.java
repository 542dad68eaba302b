package com.ixletra.virtualblackboardteacher.customclass;

import java.text.SimpleDateFormat;
import java.util.Comparator;

/**
 * Orders date rows oldest first by getImg() read as a "dd-MM-yyyy" date, so the newest date is
 * the last. A name that is not such a date sorts before every date.
 */
public class ComparatorDate implements Comparator<CustomRowItem> {
	private final SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");

	@Override
	public int compare(CustomRowItem lhs, CustomRowItem rhs) {
		long left = toTime(lhs.getImg()), right = toTime(rhs.getImg());
		return left < right ? -1 : (left == right ? 0 : 1);
	}

	private long toTime(String date) {
		try {
			return format.parse(date).getTime();
		} catch (Exception e) {
			return Long.MIN_VALUE;
		}
	}
}
