/*
 * Forwards a switch's checked change to a static handler chosen by kind, passing owner and extra
 * as that handler's context: kind 0 goes to the app adapter's per-app switch handler, any other
 * kind to the settings app-routing handler, which SettingsActivity wires with kind 1.
 */
package uk.sh.vpn;

import android.widget.CompoundButton;
import android.widget.LinearLayout;

public final class CheckedChangeRouter implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final Object owner;
    public final Object extra;

    public CheckedChangeRouter(Object owner, int kind, Object extra) {
        this.kind = kind;
        this.owner = owner;
        this.extra = extra;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // A kind paired with the wrong owner or extra types fails with ClassCastException on the
        // first toggle.
        switch (kind) {
            case 0:
                AppAdapter.onAppSwitchChanged((AppAdapter) owner, (AppInfo) extra, compoundButton, isChecked);
                return;
            default:
                SettingsActivity.onAppRoutingSwitchChanged((SettingsActivity) owner, (LinearLayout) extra, compoundButton, isChecked);
                return;
        }
    }
}
