/*
 * Holds a single string constant, a tag named for database exceptions.
 */
package com.quabevel.constants;

public class TagConstants
{
	public static final String TAG_DB_EXCEPTION = "testD";
}
