/*
 * Runs the VPN tunnel. A start command opens a tun interface that routes all IPv4 traffic, plus a
 * WebSocket to the server, then relays between them: reads from the tun go out as binary messages,
 * and received messages are written to the tun. The socket and tun are replaced and closed under
 * the service's lock, and each listener callback checks that its socket is still the current one,
 * so events from an old tunnel are dropped. Failures go to retryOrStop, which either schedules a
 * new attempt after a delay or stops the service. A network callback closes the tunnel on network
 * loss and reopens it when a network returns.
 */
package uk.sh.vpn;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.VpnService;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import androidx.core.app.NotificationCompat;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

/**
 * The tunnel: every packet the tun interface gives is one binary WebSocket message to the server,
 * and every message from it is written back to the tun. Writes "vpn_status" for the screens.
 */
public final class MyVpnService extends VpnService {
    /**
     * Both action names are matched in onStartCommand. DISCONNECT stops the service on the calling
     * thread; any other intent starts a tunnel on a new thread.
     */
    public static final String ACTION_RECONNECT = "uk.sh.vpn.RECONNECT";
    public static final String ACTION_DISCONNECT = "uk.sh.vpn.DISCONNECT";

    /**
     * Bytes of the current tunnel, counted from its opening; the main screen shows them.
     */
    public static final AtomicLong bytesReceived = new AtomicLong();
    /**
     * Static so MainActivity can read the counters without binding. AtomicLong because the relay
     * thread and OkHttp's reader thread update them while the UI thread reads.
     */
    public static final AtomicLong bytesSent = new AtomicLong();

    /**
     * Retries are posted on the main handler, so stopVpn's clearing of that handler cancels a
     * pending retry.
     */
    static final long RETRY_DELAY_MS = 5000;

    /**
     * Main-thread handler shared with the network callback; stopVpn clears all of its messages.
     */
    final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set when a network loss closed the tunnel; read and cleared when a network returns, so only
     * a close caused by a loss triggers a restart.
     */
    boolean reconnecting;
    private SharedPreferences prefs;
    private MyVpnService$networkCallback$1 networkCallback;
    /**
     * The current interface, or null. It is written only inside startVpn and closeTunnel, both
     * under the service's lock.
     */
    private ParcelFileDescriptor tun;
    // Set under the service's lock; a listener whose socket is no longer this one is ignored.
    private volatile WebSocket socket;

    SharedPreferences getPrefs() {
        if (prefs == null) {
            prefs = getSharedPreferences("vpn_prefs", MODE_PRIVATE);
        }
        return prefs;
    }

    void setStatus(String status) {
        // apply writes to disk asynchronously, but the new value is visible at once to readers of
        // the same preferences in this process.
        getPrefs().edit().putString("vpn_status", status).apply();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Tracks the best network under the tunnel, never the tunnel itself.
        networkCallback = new MyVpnService$networkCallback$1(this);
        // Registered once per service creation and removed in onDestroy.
        getSystemService(ConnectivityManager.class).requestNetwork(new NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN)
                .build(), networkCallback);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent comes from the system restarting a sticky service; it is treated like a
        // plain start.
        String action = intent == null ? null : intent.getAction();
        if (ACTION_DISCONNECT.equals(action)) {
            // START_NOT_STICKY keeps the system from restarting the service for this command.
            stopVpn();
            return START_NOT_STICKY;
        }
        // Setup runs on a new thread because startVpn resolves the host and establishes the
        // interface, which are blocking calls. ACTION_RECONNECT selects a different task index
        // than every other action.
        new Thread(new VpnServiceRunnable(this, ACTION_RECONNECT.equals(action) ? 0 : 1)).start();
        // START_STICKY asks the system to restart the service after it is killed, which arrives
        // above as a null intent.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Unregistered first; stopVpn then clears any network events already posted to the
        // handler.
        getSystemService(ConnectivityManager.class).unregisterNetworkCallback(networkCallback);
        stopVpn();
        super.onDestroy();
    }

    /**
     * RECONNECT: startVpnTask closes the running tunnel and opens one with the current settings.
     */
    public static void reconnectSettingsTask(MyVpnService service) {
        startVpnTask(service);
    }

    public static void startVpnFromCommand(MyVpnService service) {
        // The foreground notification is shown only when the notifications setting is on, which
        // defaults to off.
        if (service.getPrefs().getBoolean(SettingsActivity.PREF_NOTIFICATIONS, false)) {
            service.showNotification();
        }
        startVpnTask(service);
    }

    /**
     * The network is back after a loss that closed the tunnel.
     */
    public static void restartInBackground(MyVpnService service) {
        startVpnTask(service);
    }

    public static void startVpnAfterDelay(MyVpnService service) {
        new Thread(new VpnServiceRunnable(service, 4)).start();
    }

    public static void startVpnTask(MyVpnService service) {
        // Every tunnel start in this file goes through here and holds the service's lock, so a
        // start cannot interleave with closeTunnel or with a listener's onOpen or onFailure.
        synchronized (service) {
            service.startVpn();
        }
    }

    private void showNotification() {
        String name = getString(AppResourceIds.string.app_name);
        // Notification channels exist only from Android O; on older versions NotificationCompat
        // ignores the channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager.class).createNotificationChannel(
                    new NotificationChannel("vpn", name, NotificationManager.IMPORTANCE_LOW));
        }
        // Shown with id 1; stopVpn's stopForeground(true) removes it.
        startForeground(1, new NotificationCompat.Builder(this, "vpn")
                .setSmallIcon(AppResourceIds.drawable.ic_vpn_shield)
                .setContentTitle(name)
                .setOngoing(true)
                .build());
    }

    private void startVpn() {
        // Any earlier tunnel is closed first, so its listener's events no longer match the socket
        // field and are ignored.
        closeTunnel();
        setStatus("connecting");
        SharedPreferences prefs = getPrefs();
        try {
            // Resolved while no tunnel is up: once it is, the device's DNS goes through it.
            List<InetAddress> addresses = Arrays.asList(InetAddress.getAllByName(BuildConfig.SERVER_HOST));
            Builder builder = new Builder()
                    .setSession(getString(AppResourceIds.string.app_name))
                    .addAddress(InetAddress.getByName("10.0.0.2"), 32)
                    .addRoute(InetAddress.getByName("0.0.0.0"), 0)
                    .addDnsServer(InetAddress.getByName("10.0.0.1"));
            // With app routing on, each chosen package is excluded from the VPN, so its traffic
            // bypasses the tunnel; with it off, every app is routed.
            if (prefs.getBoolean(SettingsActivity.PREF_APP_ROUTING, false)) {
                for (String pkg : prefs.getStringSet(SettingsActivity.PREF_WHITELISTED_APPS, Collections.emptySet())) {
                    try {
                        builder.addDisallowedApplication(pkg);
                    } catch (PackageManager.NameNotFoundException e) {
                        // An app removed since it was chosen has no traffic to route.
                    }
                }
            }
            // establish returns null when consent is missing, and the IOException thrown here
            // sends that case down the same retry path as other failures.
            ParcelFileDescriptor established = builder.establish();
            if (established == null) {
                throw new IOException("VPN permission not granted");
            }
            tun = established;
            // A new client on each start, built with the addresses resolved above and a socket
            // factory given this service.
            OkHttpClient client = new OkHttpClient.Builder()
                    .dns(new CachedDns(BuildConfig.SERVER_HOST, addresses))
                    .socketFactory(new ProtectedSocketFactory(this))
                    .build();
            // The settings are read once here, so a change takes effect only when the tunnel is
            // rebuilt. Booleans appear as true or false; for example proxy_mode=true when that
            // setting was never set.
            Request request = new Request.Builder().url("ws://" + BuildConfig.SERVER_HOST + "/api/tunnel?id="
                    + prefs.getString("account_id", "")
                    + "&proxy_mode=" + prefs.getBoolean(SettingsActivity.PREF_PROXY_MODE, true)
                    + "&block_malicious=" + prefs.getBoolean(SettingsActivity.PREF_BLOCK_MALICIOUS, false)
                    + "&block_adult=" + prefs.getBoolean(SettingsActivity.PREF_BLOCK_ADULT, false)).build();
            // socket is assigned while the lock is still held, so onOpen, which takes the same
            // lock, sees the new socket before it compares.
            socket = client.newWebSocket(request, new TunnelListener(established));
        } catch (IOException e) {
            // Covers lookup, establish and builder errors; none counts as a refusal, so
            // auto_reconnect decides what happens next.
            retryOrStop(false);
        }
    }

    /**
     * With auto_reconnect a failed tunnel is tried again after a delay; a refusal is final.
     */
    private void retryOrStop(boolean refused) {
        // A refusal wins over auto_reconnect: a 403 stops the service even with retrying on.
        // auto_reconnect defaults to true.
        if (!refused && getPrefs().getBoolean(SettingsActivity.PREF_AUTO_RECONNECT, true)) {
            closeTunnel();
            setStatus("connecting");
            // Posted to the main handler, so stopVpn's removeCallbacksAndMessages cancels a retry
            // that has not yet run.
            handler.postDelayed(new VpnServiceRunnable(this, 3), RETRY_DELAY_MS);
        } else {
            stopVpn();
        }
    }

    private void stopVpn() {
        closeTunnel();
        // Drops pending retries and posted network events, so nothing restarts the tunnel after
        // the stop.
        handler.removeCallbacksAndMessages(null);
        setStatus("disconnected");
        // Removes the notification if one was shown.
        stopForeground(true);
        stopSelf();
    }

    synchronized void closeTunnel() {
        // The field is cleared before cancel, so the cancelled socket's onFailure no longer
        // matches and triggers no retry.
        WebSocket closing = socket;
        socket = null;
        if (closing != null) {
            closing.cancel();
        }
        if (tun != null) {
            try {
                tun.close();
            } catch (IOException e) {
                // Already closed.
            }
            // Set to null so a second call, for example from stopVpn after retryOrStop, does
            // nothing.
            tun = null;
        }
    }

    private final class TunnelListener extends WebSocketListener {
        /**
         * The tun this socket was opened with, kept so relaying uses its own descriptor even after
         * the service's field moves on.
         */
        private final ParcelFileDescriptor tun;
        // Not closed: the descriptor belongs to the ParcelFileDescriptor, closed with the tunnel.
        private final FileOutputStream toTun;

        TunnelListener(ParcelFileDescriptor tun) {
            this.tun = tun;
            this.toTun = new FileOutputStream(tun.getFileDescriptor());
        }

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            // Under the lock, so the check and the counter reset cannot interleave with a close or
            // a new start.
            synchronized (MyVpnService.this) {
                // A socket cancelled or replaced before it opened does nothing more, and no relay
                // thread starts for it.
                if (webSocket != socket) {
                    return;
                }
                bytesReceived.set(0);
                bytesSent.set(0);
                setStatus("connected");
            }
            // One reader thread per opened tunnel, since the tun read blocks and cannot run on
            // OkHttp's thread.
            new Thread(() -> relayFromTun(webSocket)).start();
        }

        private void relayFromTun(WebSocket webSocket) {
            FileInputStream fromTun = new FileInputStream(tun.getFileDescriptor());
            // Each read returns one packet, sent as one message. The buffer can be reused because
            // ByteString.of copies the range it is given.
            byte[] packet = new byte[32767];
            try {
                int length;
                // Stops on end of stream, on an empty read, or once this socket is no longer
                // current; the socket check runs after each read returns.
                while ((length = fromTun.read(packet)) > 0 && webSocket == socket) {
                    webSocket.send(ByteString.of(packet, 0, length));
                    // Counts the packet bytes only, not the WebSocket framing.
                    bytesSent.addAndGet(length);
                }
            } catch (IOException e) {
                // The tun was closed with the tunnel.
            }
        }

        @Override
        public void onMessage(WebSocket webSocket, ByteString bytes) {
            try {
                // Each message is written whole as one packet, with no socket check, because
                // writing to a tun already closed with its tunnel fails and is caught.
                toTun.write(bytes.toByteArray());
                bytesReceived.addAndGet(bytes.size());
            } catch (IOException e) {
                // The tun was closed with the tunnel.
            }
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            // A normal close is handled like a failure with no response, so it is not a refusal
            // and auto_reconnect may retry.
            onFailure(webSocket, null, null);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            synchronized (MyVpnService.this) {
                // Only the current socket's failure acts; a cancel from closeTunnel has already
                // cleared the field.
                if (webSocket == socket) {
                    // An HTTP 403 on the upgrade is the only refusal. A dropped connection has no
                    // response, so it is retried.
                    retryOrStop(response != null && response.code() == 403);
                }
            }
        }
    }
}
