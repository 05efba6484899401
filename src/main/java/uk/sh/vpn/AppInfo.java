/*
 * Immutable holder for one launcher app's package name, display label and icon. The three values
 * are fixed at construction and are only read back through the getters.
 */
package uk.sh.vpn;

import android.graphics.drawable.Drawable;

/**
 * One launcher app as the selection list shows it.
 */
public final class AppInfo {
	private final String packageName;
	private final String label;
	private final Drawable icon;

	public AppInfo(String packageName, String label, Drawable icon) {
		this.packageName = packageName;
		this.label = label;
		this.icon = icon;
	}

	public final String getPackageName() {
		return this.packageName;
	}

	public final String getLabel() {
		return this.label;
	}

	public final Drawable getIcon() {
		return this.icon;
	}
}
