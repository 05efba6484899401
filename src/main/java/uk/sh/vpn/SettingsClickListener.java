/*
 * Sends a click to SettingsActivity by kind: 0 opens the app selection screen, and any other
 * value, kind 1 in onCreate, finishes the settings screen.
 */
package uk.sh.vpn;

import android.view.View;

public final class SettingsClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                SettingsActivity.onConfigureAppsClick(activity, view);
                return;
            default:
                SettingsActivity.onCloseClick(activity, view);
        }
    }

    public final SettingsActivity activity;
    public final int kind;

    public SettingsClickListener(SettingsActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }
}
