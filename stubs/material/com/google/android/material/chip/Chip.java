package com.google.android.material.chip;

import android.widget.CompoundButton;

/**
 * Stand-in for Material's Chip, which keeps this listener private: only the field that
 * SettingsCheckedListener reads. Nothing in the app creates a Chip.
 */
public class Chip {
	public CompoundButton.OnCheckedChangeListener onCheckedChangeListener;
}
