/*
 * Marks views that ThemeHelper recolors when it walks a view tree.
 */
package org.velreren.android.video.ui.account.view;

public interface ThemeAware {
	void applyTheme();
}
