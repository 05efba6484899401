/*
 * Drives the main screen. It shows the saved account ID and the tunnel status that MyVpnService
 * stores in shared preferences, refreshing once a second while the screen is resumed. Connecting
 * first checks the typed ID locally, then asks the server whether the account is paid. On success
 * it saves the ID, shows the expiry, asks the user to accept a disclosure dialog, gets the system
 * VPN consent if needed, and only then starts MyVpnService. Disconnecting sends the service its
 * disconnect action instead. Each button gets a MainClickRouter built with this activity and a
 * distinct index.
 */
package uk.sh.vpn;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.VpnService;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.format.Formatter;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import uk.sh.vpn.databinding.ActivityMainBinding;

/**
 * Main screen: the account ID, its check against the server, and the tunnel's state. The status
 * comes from "vpn_status", which MyVpnService writes.
 */
public final class MainActivity extends AppCompatActivity {
    /**
     * One HTTP client per activity, reused for every account check.
     */
    private final OkHttpClient client = new OkHttpClient();
    /**
     * Bound to the main looper so the posted refresh runs on the UI thread and may touch views.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single kept instance, so onPause can remove exactly the callback that showStatus posts; a
     * new lambda each time could not be removed.
     */
    private final Runnable refresh = this::showStatus;
    private ActivityMainBinding binding;
    private SharedPreferences prefs;
    /**
     * Starts false, matching the field's initially masked text; each tap on the visibility button
     * flips it.
     */
    private boolean idVisible;

    // The system's VPN consent; the tunnel starts only when it is given.
    private final ActivityResultLauncher<Intent> vpnConsent =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    result -> {
                        // Only RESULT_OK starts the tunnel; a declined or cancelled consent leaves
                        // everything as it was.
                        if (result.getResultCode() == RESULT_OK) {
                            startVpn();
                        }
                    });

    /**
     * Lazily opens the same "vpn_prefs" file MyVpnService uses, so both sides read and write the
     * same account_id and vpn_status keys.
     */
    private SharedPreferences getPrefs() {
        if (prefs == null) {
            prefs = getSharedPreferences("vpn_prefs", MODE_PRIVATE);
        }
        return prefs;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Content is drawn edge to edge, so the listener below must pad the root's top by the
        // system inset, or content would sit under the status bar.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        binding = ActivityMainBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        ViewCompat.setOnApplyWindowInsetsListener(binding.getRoot(), (v, insets) -> {
            int top = insets.getInsets(135).top;
            // Only the top padding is replaced; left, right and bottom keep their layout values.
            v.setPadding(v.getPaddingLeft(), top, v.getPaddingRight(), v.getPaddingBottom());
            return insets;
        });

        binding.appName.setText(AppResourceIds.string.app_name);
        binding.commitHash.setText(BuildConfig.COMMIT_HASH);
        // Restores the ID saved by the last successful server check; empty if none has succeeded
        // yet.
        binding.accountIdField.setText(getPrefs().getString("account_id", ""));

        // Each button gets its own router, told apart only by the index passed here.
        binding.toggleIdVisibilityButton.setOnClickListener(new MainClickRouter(this, 0));
        binding.copyIdButton.setOnClickListener(new MainClickRouter(this, 1));
        binding.settingsButton.setOnClickListener(new MainClickRouter(this, 2));
        binding.subscribeButton.setOnClickListener(new MainClickRouter(this, 3));
        binding.toggleButton.setOnClickListener(new MainClickRouter(this, 4));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the one-second refresh loop; onPause cancels it, so it runs only while the screen
        // is in front.
        showStatus();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Without this, the posted refresh would keep rescheduling itself and touching views after
        // the screen has gone.
        handler.removeCallbacks(refresh);
    }

    private String getStatus() {
        // Defaults to disconnected when the service has never written a status.
        return getPrefs().getString("vpn_status", "disconnected");
    }

    /**
     * Shows the status and the tunnel's traffic, and again each second while the screen is shown.
     */
    private void showStatus() {
        String status = getStatus();
        boolean connected = "connected".equals(status);
        // "connecting" counts as active, so the button offers Disconnect during a start or a
        // retry, while traffic is shown only once connected.
        boolean active = connected || "connecting".equals(status);
        binding.statusText.setText(connected ? AppResourceIds.string.status_connected
                : active ? AppResourceIds.string.status_connecting : AppResourceIds.string.status_disconnected);
        binding.toggleButton.setText(active ? AppResourceIds.string.disconnect : AppResourceIds.string.connect);
        // The counters are static in MyVpnService and reset when a tunnel opens, so the figures
        // cover the current tunnel only.
        binding.statsText.setText(connected
                ? "↓ " + Formatter.formatShortFileSize(this, MyVpnService.bytesReceived.get())
                        + "   ↑ " + Formatter.formatShortFileSize(this, MyVpnService.bytesSent.get())
                : "");
        // Reposts the same runnable on each run, which is why removeCallbacks in onPause is enough
        // to stop the loop.
        handler.postDelayed(refresh, 1000);
    }

    private String getAccountId() {
        // Trimmed, so stray spaces around a pasted ID neither fail the 16-digit check nor reach
        // the server or the clipboard.
        return binding.accountIdField.getText().toString().trim();
    }

    public static void onToggleIdVisibilityClick(MainActivity activity, View v) {
        activity.idVisible = !activity.idVisible;
        // HideReturns shows plain text and Password masks it; the icon offers the opposite action,
        // visibility_off while the ID is shown.
        activity.binding.accountIdField.setTransformationMethod(activity.idVisible
                ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
        activity.binding.toggleIdVisibilityButton.setImageResource(activity.idVisible
                ? AppResourceIds.drawable.ic_visibility_off : AppResourceIds.drawable.ic_visibility);
    }

    public static void onCopyIdClick(MainActivity activity, View v) {
        activity.getSystemService(ClipboardManager.class)
                .setPrimaryClip(ClipData.newPlainText("account_id", activity.getAccountId()));
    }

    public static void openSettings(MainActivity activity, View v) {
        activity.startActivity(new Intent(activity, SettingsActivity.class));
    }

    public static void onPaymentClick(MainActivity activity, View v) {
        // Encoded because this path runs without the format check, so the field may hold any text.
        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://" + BuildConfig.SERVER_HOST + "/pay?id=" + Uri.encode(activity.getAccountId()))));
    }

    /**
     * Disconnects a live or starting tunnel; otherwise checks the ID with the server, which
     * answers only for a paid, unexpired account, before the VPN may start.
     */
    public static void onToggleConnectionClick(MainActivity activity, View v) {
        String status = activity.getStatus();
        // Both a live and a starting tunnel are stopped through the service's disconnect action,
        // with no account check.
        if ("connected".equals(status) || "connecting".equals(status)) {
            activity.startService(new Intent(activity, MyVpnService.class).setAction(MyVpnService.ACTION_DISCONNECT));
            return;
        }
        String id = activity.getAccountId();
        // Empty is checked first, then format. For example "12345678901234ab" has 16 characters
        // but fails \d{16}, so no request is sent.
        if (id.isEmpty()) {
            activity.binding.errorText.setText(AppResourceIds.string.error_id_required);
        } else if (!id.matches("\\d{16}")) {
            activity.binding.errorText.setText(AppResourceIds.string.error_invalid_format);
        } else {
            activity.checkAccount(id);
        }
    }

    private void checkAccount(String id) {
        // The ID needs no encoding in the query only because the caller has already required
        // exactly sixteen digits.
        Request request = new Request.Builder()
                .url("http://" + BuildConfig.SERVER_HOST + "/api/account?id=" + id)
                .build();
        // enqueue runs these callbacks on an OkHttp worker thread, so each result is handed back
        // to the UI thread before any view is touched.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure is shown just like a refused ID: expires stays null.
                runOnUiThread(() -> showAccount(id, null));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String expires = null;
                // try-with-resources closes the response on every path, including non-200 codes
                // whose body is never read.
                try (response) {
                    // Only a 200 whose JSON holds an "expires" string counts. For example, a 404
                    // leaves expires null and shows the invalid-or-expired error.
                    if (response.code() == 200) {
                        expires = new JSONObject(response.body().string()).getString("expires");
                    }
                } catch (JSONException e) {
                    // Not an answer for a valid account.
                }
                // Copied into a final local because the lambda below cannot capture expires, which
                // is reassigned.
                String date = expires;
                runOnUiThread(() -> showAccount(id, date));
            }
        });
    }

    /**
     * expires is null when the server refused the ID or could not be asked.
     */
    private void showAccount(String id, String expires) {
        if (expires == null) {
            binding.errorText.setText(AppResourceIds.string.error_id_invalid_or_expired);
            binding.expiryText.setText("");
            binding.subscribeButton.setText(AppResourceIds.string.subscribe);
            return;
        }
        binding.errorText.setText("");
        // The server's expires string is shown as sent, after the localized prefix, with no date
        // parsing.
        binding.expiryText.setText(getString(AppResourceIds.string.expires_prefix) + expires);
        binding.subscribeButton.setText(AppResourceIds.string.extend);
        // The ID is saved only once the server accepts it, so the stored ID is always the last one
        // that passed a check.
        getPrefs().edit().putString("account_id", id).apply();
        // The disclosure comes before the system consent. Cancel closes it with no further action;
        // Continue moves on to the permission step.
        new AlertDialog.Builder(this)
                .setTitle(AppResourceIds.string.vpn_disclosure_title)
                .setMessage(AppResourceIds.string.vpn_disclosure_message)
                .setPositiveButton(AppResourceIds.string.vpn_disclosure_continue, (dialog, which) -> requestVpnPermission())
                .setNegativeButton(AppResourceIds.string.vpn_disclosure_cancel, null)
                .show();
    }

    private void requestVpnPermission() {
        // prepare returns null when this app already holds VPN consent, so the tunnel can start at
        // once; otherwise the returned intent must be shown and answered first.
        Intent consent = VpnService.prepare(this);
        if (consent != null) {
            vpnConsent.launch(consent);
        } else {
            startVpn();
        }
    }

    private void startVpn() {
        // Starts the service with no action, which onStartCommand treats as a fresh start.
        startService(new Intent(this, MyVpnService.class));
    }
}
