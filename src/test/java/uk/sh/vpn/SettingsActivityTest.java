/*
 * Robolectric tests of SettingsActivity, which stores each switch as a boolean in "vpn_prefs".
 * They check that a click saves its preference at once, and that a reopened screen shows the saved
 * values. The filter and routing switches should send ACTION_RECONNECT to MyVpnService only while
 * vpn_status is connecting or connected. The last test covers the app-list row and both close
 * buttons.
 */
package uk.sh.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CompoundButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    /**
     * SWITCHES, KEYS and DEFAULTS are read by index together, so they must keep the same order and
     * length. The first two switches never restart the tunnel, and those from index 2 on do, which
     * the restart test relies on by looping from 2.
     */
    private static final int[] SWITCHES = {AppResourceIds.id.notificationSwitch, AppResourceIds.id.reconnectSwitch,
            AppResourceIds.id.proxySwitch, AppResourceIds.id.blockMaliciousSwitch, AppResourceIds.id.blockAdultSwitch,
            AppResourceIds.id.appRoutingSwitch};
    private static final String[] KEYS = {"show_notification", "auto_reconnect", "proxy_mode", "block_malicious",
            "block_adult", "app_routing_enabled"};
    private static final boolean[] DEFAULTS = {false, true, true, false, false, false};

    private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("vpn_prefs", 0);

    private static SettingsActivity launch() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    private static boolean isChecked(Activity activity, int id) {
        return ((CompoundButton) activity.findViewById(id)).isChecked();
    }

    @Test
    public void switchesShowDefaultsAndSaveAtOnce() {
        SettingsActivity activity = launch();
        // The configure-apps row is dimmed to 0.4 while app routing is off and goes to full alpha
        // once the last switch turns it on.
        assertEquals(0.4f, activity.findViewById(AppResourceIds.id.configureAppsRow).getAlpha(), 0);
        for (int i = 0; i < SWITCHES.length; i++) {
            assertEquals(KEYS[i], DEFAULTS[i], isChecked(activity, SWITCHES[i]));
            activity.findViewById(SWITCHES[i]).performClick();
            // The read falls back to the default, so the flipped value proves the click wrote the
            // preference at once.
            assertEquals(KEYS[i], !DEFAULTS[i], prefs.getBoolean(KEYS[i], DEFAULTS[i]));
        }
        assertEquals(1f, activity.findViewById(AppResourceIds.id.configureAppsRow).getAlpha(), 0);
        // Turning notifications on asks for POST_NOTIFICATIONS.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        SettingsActivity reopened = launch();
        for (int i = 0; i < SWITCHES.length; i++) {
            assertEquals(KEYS[i], !DEFAULTS[i], isChecked(reopened, SWITCHES[i]));
        }
        // No vpn_status was saved, so none of the six clicks started the service.
        assertNull(shadowOf(activity).getNextStartedService());
    }

    @Test
    public void filterAndRoutingChangesRestartOnlyALiveTunnel() {
        SettingsActivity activity = launch();
        activity.findViewById(AppResourceIds.id.proxySwitch).performClick();
        // With no status saved, a filter switch starts nothing.
        assertNull(shadowOf(activity).getNextStartedService());

        // Each pass flips every switch again, so the second pass turns them back.
        for (String status : new String[] {"connecting", "connected"}) {
            prefs.edit().putString("vpn_status", status).apply();
            // If either of these clicks started the service, an extra intent would stay queued and
            // fail the check after the inner loop.
            activity.findViewById(AppResourceIds.id.reconnectSwitch).performClick();
            activity.findViewById(AppResourceIds.id.notificationSwitch).performClick();
            for (int i = 2; i < SWITCHES.length; i++) {
                activity.findViewById(SWITCHES[i]).performClick();
                // getNextStartedService removes what it returns, so each click must start the
                // service exactly once.
                Intent reconnect = shadowOf(activity).getNextStartedService();
                assertEquals(MyVpnService.ACTION_RECONNECT, reconnect.getAction());
                assertEquals(MyVpnService.class.getName(), reconnect.getComponent().getClassName());
            }
            assertNull(shadowOf(activity).getNextStartedService());
        }
    }

    @Test
    public void configureRowOpensAppSelectionAndCloseButtonsFinish() {
        SettingsActivity activity = launch();
        activity.findViewById(AppResourceIds.id.configureAppsRow).performClick();
        // The configure row opens AppSelectionActivity by explicit component.
        assertEquals(AppSelectionActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(AppResourceIds.id.closeButton).performClick();
        assertTrue(activity.isFinishing());

        AppSelectionActivity selection = Robolectric.buildActivity(AppSelectionActivity.class).setup().get();
        selection.findViewById(AppResourceIds.id.closeButton).performClick();
        assertTrue(selection.isFinishing());
    }
}
