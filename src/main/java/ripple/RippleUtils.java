/*
 * Checks ripple color lists and view state sets. ensureOpaqueDefault turns null into a fully
 * transparent list and, on API 27 and below, logs a warning when the default color is transparent
 * while the enabled-and-pressed color is not. isEnabledAndActive reports whether a state set holds
 * state_enabled plus at least one of focused, pressed or hovered.
 */
package ripple;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

public abstract class RippleUtils {
	
	public static final int[] enabledPressedState = {android.R.attr.state_enabled, android.R.attr.state_pressed};

	public static final String logTag = RippleUtils.class.getSimpleName();

	public static ColorStateList ensureOpaqueDefault(ColorStateList colorStateList) {
		// A null input yields a single-color list of 0, so callers always get a non-null list.
		if (colorStateList == null) return ColorStateList.valueOf(0);
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1) {
			if (Color.alpha(colorStateList.getDefaultColor()) == 0 && Color.alpha(colorStateList.getColorForState(enabledPressedState, 0)) != 0) {
				Log.w(logTag, "Use a non-transparent color for the default color as it will be used to finish ripple animations.");
			}
		}
		return colorStateList;
	}

	public static boolean isEnabledAndActive(int[] states) {
		boolean enabled = false;
		boolean active = false;
		for (int state : states) {
			if (state == android.R.attr.state_enabled) {
				enabled = true;
			} else if (state == android.R.attr.state_focused || state == android.R.attr.state_pressed || state == android.R.attr.state_hovered) {
				active = true;
			}
		}
		// For example, {enabled, pressed} gives true, {pressed} alone gives false, and an empty
		// array gives false.
		return enabled && active;
	}
}
