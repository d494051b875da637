/*
 * Callback asking the implementer to refresh its slide-menu header.
 */
package com.quabevel.interfaces;

public interface ISlidemenuHeaderUpdateListener {
	void updateHeader();
}
