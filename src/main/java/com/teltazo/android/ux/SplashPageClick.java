/*
 * Callback the pager adapter invokes with the index of a tapped page.
 */
package com.teltazo.android.ux;

public interface SplashPageClick {
	void clickPage(int i);
}
