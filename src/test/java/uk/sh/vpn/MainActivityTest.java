/*
 * Robolectric tests of the main screen against a MockWebServer. They cover the status display and
 * its refresh, the local ID checks, the server check, the visibility and copy buttons, the payment
 * link, the disclosure-then-consent path into MyVpnService, and the disconnect action.
 */
package uk.sh.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uk.sh.vpn.TestUtil.await;
import static uk.sh.vpn.TestUtil.text;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.text.format.Formatter;
import android.text.method.PasswordTransformationMethod;
import android.widget.ImageButton;
import android.widget.TextView;

import java.time.Duration;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVpnService;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Sixteen digits, so it passes the screen's format check.
     */
    private static final String ID = "1234567890123456";
    private MockWebServer server;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        // Started before each test and shut down after it, so queued responses and request counts
        // belong to one test.
        server = TestUtil.startServer();
        // Shared with MainActivity, so tests set the status and account_id here before launching.
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("vpn_prefs", 0);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * setup runs create, start and resume, so the status loop is already posted.
     */
    private MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** Connect with the ID typed in, then wait for the check's answer on screen. */
    private static void connect(MainActivity activity, String id) throws InterruptedException {
        ((TextView) activity.findViewById(AppResourceIds.id.errorText)).setText("");
        ((TextView) activity.findViewById(AppResourceIds.id.expiryText)).setText("");
        ((TextView) activity.findViewById(AppResourceIds.id.accountIdField)).setText(id);
        // The fields are cleared first, so the wait below ends only on this attempt's result.
        // Local errors appear at once; server answers appear after the callback.
        click(activity, AppResourceIds.id.toggleButton);
        // Either an error or an expiry line ends the wait.
        await(() -> !text(activity, AppResourceIds.id.errorText).isEmpty() || !text(activity, AppResourceIds.id.expiryText).isEmpty());
    }

    private void paid() {
        // Any 200 with an expires string counts as a paid account.
        server.enqueue(new MockResponse().setBody("{\"expires\":\"2027-06-30\"}"));
    }

    @Test
    public void showsNameHashStoredIdAndLiveStatus() {
        prefs.edit().putString("account_id", ID).putString("vpn_status", "connected").apply();
        // Set directly on the static counter the screen reads.
        MyVpnService.bytesReceived.set(2048);
        MainActivity activity = launch();
        assertEquals("SH VPN", text(activity, AppResourceIds.id.appName));
        assertEquals(BuildConfig.COMMIT_HASH, text(activity, AppResourceIds.id.commitHash));
        assertEquals(ID, text(activity, AppResourceIds.id.accountIdField));
        assertEquals("Connected", text(activity, AppResourceIds.id.statusText));
        assertEquals("Disconnect", text(activity, AppResourceIds.id.toggleButton));
        assertTrue(text(activity, AppResourceIds.id.statsText).contains(Formatter.formatShortFileSize(activity, 2048)));

        prefs.edit().putString("vpn_status", "disconnected").apply();
        // Advancing the main looper by one second runs the posted refresh, which picks up the new
        // status.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Disconnected", text(activity, AppResourceIds.id.statusText));
        assertEquals("Connect", text(activity, AppResourceIds.id.toggleButton));
        // Stats are blank unless the tunnel is connected.
        assertEquals("", text(activity, AppResourceIds.id.statsText));

        click(activity, AppResourceIds.id.settingsButton);
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void connectChecksTheIdBeforeAnythingStarts() throws Exception {
        MainActivity activity = launch();
        connect(activity, "");
        assertEquals(activity.getString(AppResourceIds.string.error_id_required), text(activity, AppResourceIds.id.errorText));
        connect(activity, "12345678901234ab");
        assertEquals(activity.getString(AppResourceIds.string.error_invalid_format), text(activity, AppResourceIds.id.errorText));
        // Empty and malformed IDs fail before any request is made, so the request count stays 0.
        assertEquals(0, server.getRequestCount());

        // A 404 carries no expires, so the invalid-or-expired error shows and no disclosure dialog
        // appears.
        server.enqueue(new MockResponse().setResponseCode(404));
        connect(activity, ID);
        assertEquals(activity.getString(AppResourceIds.string.error_id_invalid_or_expired), text(activity, AppResourceIds.id.errorText));
        // The ID goes into the query exactly as typed.
        assertEquals("/api/account?id=" + ID, server.takeRequest().getPath());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        paid();
        connect(activity, ID);
        assertEquals("", text(activity, AppResourceIds.id.errorText));
        assertEquals("Expires: 2027-06-30", text(activity, AppResourceIds.id.expiryText));
        assertEquals("Extend", text(activity, AppResourceIds.id.subscribeButton));
        assertEquals(ID, prefs.getString("account_id", null));
        assertEquals(activity.getString(AppResourceIds.string.vpn_disclosure_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // Showing the disclosure alone starts no service.
        assertNull(shadowOf(activity).getNextStartedService());
    }

    @Test
    public void visibilityButtonShowsAndHidesTheId() {
        MainActivity activity = launch();
        TextView field = activity.findViewById(AppResourceIds.id.accountIdField);
        ImageButton button = activity.findViewById(AppResourceIds.id.toggleIdVisibilityButton);
        assertTrue(field.getTransformationMethod() instanceof PasswordTransformationMethod);
        click(activity, AppResourceIds.id.toggleIdVisibilityButton);
        assertFalse(field.getTransformationMethod() instanceof PasswordTransformationMethod);
        assertEquals(AppResourceIds.drawable.ic_visibility_off, shadowOf(button.getDrawable()).getCreatedFromResId());
        click(activity, AppResourceIds.id.toggleIdVisibilityButton);
        assertTrue(field.getTransformationMethod() instanceof PasswordTransformationMethod);
        assertEquals(AppResourceIds.drawable.ic_visibility, shadowOf(button.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void copyAndSubscribeUseTheId() {
        MainActivity activity = launch();
        ((TextView) activity.findViewById(AppResourceIds.id.accountIdField)).setText(ID);
        click(activity, AppResourceIds.id.copyIdButton);
        assertEquals(ID, activity.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());

        click(activity, AppResourceIds.id.subscribeButton);
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://server.example/pay?id=" + ID, browser.getData().toString());
    }

    @Test
    public void disclosureThenConsentStartsTheTunnelAndDisconnectStopsIt() throws Exception {
        MainActivity activity = launch();
        paid();
        connect(activity, ID);
        // Cancel on the disclosure leads nowhere: neither the consent screen nor the service
        // starts.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(shadowOf(activity).getNextStartedService());

        // The system asks for consent; the tunnel starts once it is given.
        paid();
        connect(activity, ID);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Continue first launches the system consent screen; the service starts only after
        // RESULT_OK comes back.
        assertNull(shadowOf(activity).getNextStartedService());
        Intent consent = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(consent, Activity.RESULT_OK, null);
        assertEquals(MyVpnService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());

        // Consent given before: straight to the tunnel.
        ShadowVpnService.setPrepareResult(null);
        paid();
        connect(activity, ID);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MyVpnService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());

        // Connecting counts as active, so the toggle now sends DISCONNECT instead of checking the
        // ID.
        prefs.edit().putString("vpn_status", "connecting").apply();
        click(activity, AppResourceIds.id.toggleButton);
        assertEquals(MyVpnService.ACTION_DISCONNECT, shadowOf(activity).getNextStartedService().getAction());
        // Three paid checks were made in this test, and the disconnect click added none.
        assertEquals(3, server.getRequestCount());
    }
}
