package com.quabevel.constants;

public class AdapterConstants {
	/**
	 * <p>define by fullName or UserName
	 * */
	public static final int VIEW_TYPE_FULLNAME = 0 ; 
	/**
	 * The values are 0 and 1, so they can also serve as consecutive indexes.
	 */
	public static final int VIEW_TYPE_USERNAME = 1;
}
