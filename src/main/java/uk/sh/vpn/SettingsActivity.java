/*
 * Shows the settings screen, loads each switch's saved state from the "vpn_prefs"
 * SharedPreferences and writes every change straight back there. Listener objects built in
 * onCreate call the static handler methods below, with a kind number choosing the handler. Changes
 * to proxy mode, the two blocking filters and app routing also call reconnectIfActive, which
 * checks the saved VPN status and, while a session is up or starting, asks MyVpnService to
 * reconnect.
 */
package uk.sh.vpn;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;

public final class SettingsActivity extends AppCompatActivity {

    public static final String PREF_WHITELISTED_APPS = "whitelisted_apps";
    public static final String PREF_APP_ROUTING = "app_routing_enabled";

    public static final String PREF_NOTIFICATIONS = "show_notification";
    public static final String PREF_AUTO_RECONNECT = "auto_reconnect";
    public static final String PREF_PROXY_MODE = "proxy_mode";
    public static final String PREF_BLOCK_MALICIOUS = "block_malicious";
    public static final String PREF_BLOCK_ADULT = "block_adult";

    public static final Companion Companion = new Companion();

    /**
     * Filled on the first getPrefs call; onCreate and every handler go through getPrefs, so this
     * field is never read while still null.
     */
    private SharedPreferences prefs;

    // The permission result is not used.
    private final ActivityResultLauncher requestNotificationPermission =
            registerForActivityResult(
                    new ActivityResultContracts.RequestPermission(),
                    isGranted -> {});

    private SharedPreferences getPrefs() {
        if (prefs == null) {
            prefs = getSharedPreferences("vpn_prefs", MODE_PRIVATE);
        }
        return prefs;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets content draw behind the system bars, which is why the inset listener below must add
        // the top padding itself.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        setContentView(AppResourceIds.layout.activity_settings);

        View root = findViewById(AppResourceIds.id.settingsRoot);
        // Pads the top by the system bar and display cutout inset.
        ViewCompat.setOnApplyWindowInsetsListener(root, (v, insets) -> {
            int top = insets.getInsets(135).top;
            // Only the top padding changes; the insets are returned unconsumed.
            v.setPadding(v.getPaddingLeft(), top, v.getPaddingRight(), v.getPaddingBottom());
            return insets;
        });

        SwitchCompat notificationSwitch = findViewById(AppResourceIds.id.notificationSwitch);
        SwitchCompat reconnectSwitch = findViewById(AppResourceIds.id.reconnectSwitch);
        SwitchCompat proxySwitch = findViewById(AppResourceIds.id.proxySwitch);
        SwitchCompat blockMaliciousSwitch = findViewById(AppResourceIds.id.blockMaliciousSwitch);
        SwitchCompat blockAdultSwitch = findViewById(AppResourceIds.id.blockAdultSwitch);
        SwitchCompat appRoutingSwitch = findViewById(AppResourceIds.id.appRoutingSwitch);
        LinearLayout configureAppsRow = findViewById(AppResourceIds.id.configureAppsRow);
        ImageButton closeButton = findViewById(AppResourceIds.id.closeButton);

        // Defaults when a key is absent: auto-reconnect and proxy mode start on, while
        // notifications, both filters and app routing start off.
        notificationSwitch.setChecked(getPrefs().getBoolean(PREF_NOTIFICATIONS, false));
        reconnectSwitch.setChecked(getPrefs().getBoolean(PREF_AUTO_RECONNECT, true));
        proxySwitch.setChecked(getPrefs().getBoolean(PREF_PROXY_MODE, true));
        blockMaliciousSwitch.setChecked(getPrefs().getBoolean(PREF_BLOCK_MALICIOUS, false));
        blockAdultSwitch.setChecked(getPrefs().getBoolean(PREF_BLOCK_ADULT, false));
        appRoutingSwitch.setChecked(getPrefs().getBoolean(PREF_APP_ROUTING, false));
        // The configure row is at full opacity only while routing is on and dimmed to 0.4
        // otherwise; the dimming is visual, as its click listener is set either way.
        configureAppsRow.setAlpha(appRoutingSwitch.isChecked() ? 1.0f : 0.4f);

        // Listeners are attached only after every setChecked above, so loading saved state does
        // not fire the handlers, rewrite prefs or trigger a reconnect. Kinds 0 to 4 select the
        // notification, reconnect, proxy, malicious-block and adult-block handlers.
        notificationSwitch.setOnCheckedChangeListener(new SettingsCheckedListener(this, 0));
        reconnectSwitch.setOnCheckedChangeListener(new SettingsCheckedListener(this, 1));
        proxySwitch.setOnCheckedChangeListener(new SettingsCheckedListener(this, 2));
        blockMaliciousSwitch.setOnCheckedChangeListener(new SettingsCheckedListener(this, 3));
        blockAdultSwitch.setOnCheckedChangeListener(new SettingsCheckedListener(this, 4));
        // The routing switch uses CheckedChangeRouter because its handler also needs the configure
        // row to update its alpha.
        appRoutingSwitch.setOnCheckedChangeListener(new CheckedChangeRouter(this, 1, configureAppsRow));

        configureAppsRow.setOnClickListener(new SettingsClickListener(this, 0));

        closeButton.setOnClickListener(new SettingsClickListener(this, 1));
    }

    /**
     * Saves the choice first, then on Android 13 and later requests the notification permission
     * only when switching on without it granted; the preference stays true even if the user
     * declines, since the launcher's callback ignores the result.
     */
    public static void onNotificationSwitchChanged(SettingsActivity activity, CompoundButton buttonView, boolean isChecked) {
        activity.getPrefs().edit().putBoolean(PREF_NOTIFICATIONS, isChecked).apply();
        if (isChecked && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (activity.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS)
                    != PackageManager.PERMISSION_GRANTED) {
                activity.requestNotificationPermission.launch(Manifest.permission.POST_NOTIFICATIONS);
            }
        }
    }

    public static void onReconnectSwitchChanged(SettingsActivity activity, CompoundButton buttonView, boolean isChecked) {
        activity.getPrefs().edit().putBoolean(PREF_AUTO_RECONNECT, isChecked).apply();
    }

    /**
     * Proxy mode and both filter handlers share this path: save with apply, then reconnect if a
     * session is active.
     */
    public static void onProxySwitchChanged(SettingsActivity activity, CompoundButton buttonView, boolean isChecked) {
        activity.getPrefs().edit().putBoolean(PREF_PROXY_MODE, isChecked).apply();
        activity.reconnectIfActive();
    }

    public static void onBlockMaliciousSwitchChanged(SettingsActivity activity, CompoundButton buttonView, boolean isChecked) {
        activity.getPrefs().edit().putBoolean(PREF_BLOCK_MALICIOUS, isChecked).apply();
        activity.reconnectIfActive();
    }

    public static void onBlockAdultSwitchChanged(SettingsActivity activity, CompoundButton buttonView, boolean isChecked) {
        activity.getPrefs().edit().putBoolean(PREF_BLOCK_ADULT, isChecked).apply();
        activity.reconnectIfActive();
    }

    /**
     * configureAppsRow is the row captured when onCreate built the CheckedChangeRouter; its alpha
     * follows the same 1.0 or 0.4 rule as in onCreate.
     */
    public static void onAppRoutingSwitchChanged(SettingsActivity activity, LinearLayout configureAppsRow,
            CompoundButton buttonView, boolean isChecked) {
        activity.getPrefs().edit().putBoolean(PREF_APP_ROUTING, isChecked).apply();
        configureAppsRow.setAlpha(isChecked ? 1.0f : 0.4f);
        activity.reconnectIfActive();
    }

    public static void onConfigureAppsClick(SettingsActivity activity, View v) {
        activity.startActivity(new Intent(activity, AppSelectionActivity.class));
    }

    public static void onCloseClick(SettingsActivity activity, View v) {
        activity.finish();
    }

    /**
     * Reads "vpn_status", defaulting to "disconnected", and starts MyVpnService with the RECONNECT
     * action only for "connected" or "connecting": a status of "connecting" sends the intent,
     * while a missing key or "disconnected" sends nothing.
     */
    private void reconnectIfActive() {
        String status =
                getPrefs().getString("vpn_status", "disconnected");
        if ("connected".equals(status)
                || "connecting".equals(status)) {
            Intent intent = new Intent(this, MyVpnService.class);
            intent.setAction("uk.sh.vpn.RECONNECT");
            startService(intent);
        }
    }

    public static final class Companion {
        private Companion() {}
    }
}
