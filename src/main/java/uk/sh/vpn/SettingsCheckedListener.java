/*
 * Forwards a checked change by kind: kinds 0 to 4 cast target to SettingsActivity and call its
 * notification, reconnect, proxy, malicious-block or adult-block handler, matching the kinds
 * SettingsActivity assigns in onCreate.
 */
package uk.sh.vpn;

import android.view.KeyEvent;
import android.widget.CompoundButton;

import com.google.android.material.chip.Chip;

public final class SettingsCheckedListener implements CompoundButton.OnCheckedChangeListener {
    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        switch (kind) {
            case 0:
                SettingsActivity.onNotificationSwitchChanged((SettingsActivity) target, compoundButton, isChecked);
                return;
            case 1:
                SettingsActivity.onReconnectSwitchChanged((SettingsActivity) target, compoundButton, isChecked);
                return;
            case 2:
                SettingsActivity.onProxySwitchChanged((SettingsActivity) target, compoundButton, isChecked);
                return;
            case 3:
                SettingsActivity.onBlockMaliciousSwitchChanged((SettingsActivity) target, compoundButton, isChecked);
                return;
            case 4:
                SettingsActivity.onBlockAdultSwitchChanged((SettingsActivity) target, compoundButton, isChecked);
                return;
            default:
                // Any other kind treats target as a Material Chip and passes the event to the
                // listener held in the chip's onCheckedChangeListener field, doing nothing when
                // that field is null.
                Chip chip = (Chip) target;
                CompoundButton.OnCheckedChangeListener onCheckedChangeListener = chip.onCheckedChangeListener;
                if (onCheckedChangeListener != null) {
                    onCheckedChangeListener.onCheckedChanged(compoundButton, isChecked);
                    return;
                }
                return;
        }
    }

    public final int kind;
    /**
     * Typed as KeyEvent.Callback because both Activity and View implement it, so the one field can
     * hold the settings activity or a chip.
     */
    public final KeyEvent.Callback target;

    public SettingsCheckedListener(KeyEvent.Callback callback, int kind) {
        this.kind = kind;
        this.target = callback;
    }
}
