/*
 * Groups shared constant names; SP holds the last-check-date preference key.
 */
package com.selsarix.wxpics.util;

public class C {

	public static final class SP {
		public static final String LAST_CHECK_DATE = "last_check_date";
	}
	
}
