/*
 * Dispatches a view click to a MainActivity static handler by kind: 0 goes to
 * onToggleIdVisibilityClick, 1 to onCopyIdClick, 2 to openSettings, 3 to onPaymentClick, and any
 * other value to onToggleConnectionClick; activity and kind are fixed at construction.
 */
package uk.sh.vpn;

import android.view.View;

public final class MainClickRouter implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                MainActivity.onToggleIdVisibilityClick(activity, view);
                return;
            case 1:
                MainActivity.onCopyIdClick(activity, view);
                return;
            case 2:
                MainActivity.openSettings(activity, view);
                return;
            case 3:
                MainActivity.onPaymentClick(activity, view);
                return;
            default:
                MainActivity.onToggleConnectionClick(activity, view);
        }
    }

    public final MainActivity activity;
    public final int kind;

    public MainClickRouter(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }
}
