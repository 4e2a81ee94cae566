package com.alipay.kabaoprod.alipass_sdk.utils;

import java.util.List;

public class ListUtils {

	/**
	 * Returns true if the given list is empty (that is, it is null or the size
	 * is 0)
	 * 
	 * @param sourceList
	 *            the list to check
	 * @return true if the given list is empty
	 */
	public static <V> boolean isEmpty(List<V> sourceList) {
		// Null and an empty list count the same, so callers need no separate null check.
		if (sourceList == null || sourceList.size() == 0) {
			return true;
		} else {
			return false;
		}
	}
}
