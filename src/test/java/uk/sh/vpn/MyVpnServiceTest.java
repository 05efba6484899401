/*
 * Robolectric tests that run MyVpnService against a MockWebServer on the server host's port. The
 * system VPN manager is replaced by a proxy whose establishVpn records each VpnConfig and returns
 * a temp file as the tun device. setUp saves the account ID in "vpn_prefs" and swaps in the binder
 * services, and tearDown destroys the service and restores them. Each test queues server responses
 * in the order the service will open tunnels, sends intents through start(), and polls the saved
 * "vpn_status" string with await. The last test checks ProtectedSocketFactory and CachedDns
 * directly, without the service.
 */
package uk.sh.vpn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uk.sh.vpn.TestUtil.await;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageManager;
import android.net.ConnectivityManager;
import android.net.IVpnManager;
import android.net.VpnService;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import com.android.internal.net.VpnConfig;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.ByteString;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MyVpnServiceTest {
    private static final String ID = "1234567890123456";
    /**
     * Written from inside establishVpn and read by the test thread, hence the copy-on-write list;
     * index 0 is the first establish and index 1 the one after a reconnect.
     */
    private final List<VpnConfig> configs = new CopyOnWriteArrayList<>();
    /**
     * Holds at most one controller, so every start() reaches the same service instance, as
     * repeated startService calls do on a device.
     */
    private final List<ServiceController<MyVpnService>> services = new ArrayList<>();
    private MockWebServer server;
    private File tunFile;
    /**
     * The binder registered before setUp; ShadowServiceManager's map is static and outlives the
     * test, so tearDown must put this back.
     */
    private Object systemVpn;
    private SharedPreferences prefs;

    /** A system service that answers one method and gives defaults for the rest. */
    @SuppressWarnings("unchecked")
    private static <T> T fake(Class<T> type, String method, Function<Object[], Object> answer) {
        // Calls are matched by method name only, so every overload of that name gets the same
        // answer; all other methods return ReflectionHelpers' default for their return type, such
        // as null, 0 or false.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, m, args) ->
                m.getName().equals(method) ? answer.apply(args) : ReflectionHelpers.defaultValueForType(m.getReturnType().getName()));
    }

    @Before
    public void setUp() throws Exception {
        server = TestUtil.startServer();
        tunFile = File.createTempFile("tun", null);
        // With three bytes in the file, the echoed packet is appended after them, so the first
        // test expects six bytes: {1, 2, 3, 1, 2, 3}.
        Files.write(tunFile.toPath(), new byte[] {1, 2, 3});
        systemVpn = binderServices().get("vpn_management");
        // establish() gets a file as its tun: the app reads the packet in it and appends what comes back.
        ShadowServiceManager.addBinderService("vpn_management", IVpnManager.class, fake(IVpnManager.class, "establishVpn", args -> {
            configs.add((VpnConfig) args[0]);
            try {
                // A new descriptor is opened on each call, so after a reconnect the second
                // establish gets its own handle on the same file.
                return ParcelFileDescriptor.open(tunFile, ParcelFileDescriptor.MODE_READ_WRITE);
            } catch (Exception e) {
                // Function cannot throw checked exceptions, so an open failure becomes an error
                // that fails the test.
                throw new AssertionError(e);
            }
        }));
        // Every package lookup is answered with an empty ApplicationInfo, whatever name the
        // service asks about.
        ShadowServiceManager.addBinderService("package", IPackageManager.class, fake(IPackageManager.class, "getApplicationInfo", args -> new ApplicationInfo()));
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("vpn_prefs", 0);
        // Every test starts with this account ID, which the tunnel request carries as id=.
        prefs.edit().putString("account_id", ID).apply();
    }

    @After
    public void tearDown() throws Exception {
        // The service is destroyed while the proxy binders are still registered, before they are
        // swapped back.
        services.forEach(ServiceController::destroy);
        binderServices().put("vpn_management", systemVpn);
        // "package" is removed rather than restored.
        binderServices().remove("package");
        server.shutdown();
        tunFile.delete();
    }

    private static Map<String, Object> binderServices() {
        // The map is private to the shadow and is read by reflection, so restoring and removing
        // entries act on the same static map that addBinderService fills.
        return ReflectionHelpers.getStaticField(ShadowServiceManager.class, "binderServices");
    }

    private static MockResponse echoTunnel() {
        // Each queued copy serves one tunnel connection: it upgrades to a WebSocket and sends
        // every binary message back unchanged.
        return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onMessage(WebSocket webSocket, ByteString bytes) {
                webSocket.send(bytes);
            }
        });
    }

    private MyVpnService start(String action) {
        // The first call builds and creates the service with the intent, and later calls only
        // replace the intent. The service is never created twice, so a second start behaves like
        // onStartCommand on a running service.
        ServiceController<MyVpnService> controller = services.isEmpty()
                ? Robolectric.buildService(MyVpnService.class, new Intent(action)).create() : services.get(0).withIntent(new Intent(action));
        if (services.isEmpty()) {
            services.add(controller);
        }
        return controller.startCommand(0, 1).get();
    }

    private String status() {
        return prefs.getString("vpn_status", null);
    }

    private void awaitRequests(int count) throws InterruptedException {
        // Waits for an exact count, so if an extra request had already arrived, this spins until
        // the ten-second timeout fails the test.
        await(() -> server.getRequestCount() == count);
    }

    @Test
    public void tunnelCarriesPacketsBothWaysWithChosenAppsLeftOut() throws Exception {
        prefs.edit().putBoolean("app_routing_enabled", true).putStringSet("whitelisted_apps", Set.of("com.example.bank"))
                .putBoolean("block_adult", true).putBoolean("show_notification", true).apply();
        server.enqueue(echoTunnel());
        MyVpnService service = start(null);

        await(() -> "connected".equals(status()));
        // Only block_adult was set, so proxy_mode=true and block_malicious=false are the defaults;
        // the query order is fixed.
        assertEquals("/api/tunnel?id=" + ID + "&proxy_mode=true&block_malicious=false&block_adult=true", server.takeRequest().getPath());
        await(() -> tunFile.length() == 6);
        assertArrayEquals(new byte[] {1, 2, 3, 1, 2, 3}, Files.readAllBytes(tunFile.toPath()));
        // One 3-byte packet each way gives 3 sent and 3 received on these static counters.
        assertEquals(3, MyVpnService.bytesSent.get());
        assertEquals(3, MyVpnService.bytesReceived.get());

        VpnConfig config = configs.get(0);
        // Apps on the whitelist end up as disallowedApplications, so their traffic stays outside
        // the tunnel.
        assertEquals(List.of("com.example.bank"), config.disallowedApplications);
        assertEquals("10.0.0.2/32", config.addresses.get(0).toString());
        assertEquals(List.of("10.0.0.1"), config.dnsServers);
        // With show_notification on, the service runs in the foreground with notification id 1.
        assertEquals(1, shadowOf(service).getLastForegroundNotificationId());
    }

    @Test
    public void reconnectReopensWithCurrentSettings() throws Exception {
        prefs.edit().putBoolean("app_routing_enabled", true).putStringSet("whitelisted_apps", Set.of("com.example.bank")).apply();
        server.enqueue(echoTunnel());
        server.enqueue(echoTunnel());
        start(null);
        await(() -> "connected".equals(status()));

        prefs.edit().putBoolean("app_routing_enabled", false).putBoolean("block_malicious", true).apply();
        // The reconnect reaches the same running service, which must read the preferences again.
        start(MyVpnService.ACTION_RECONNECT);
        awaitRequests(2);
        await(() -> "connected".equals(status()));
        // The first request belongs to the original connection and is dropped.
        server.takeRequest();
        assertTrue(server.takeRequest().getPath().contains("&block_malicious=true&"));
        // With app routing off, the config has no disallowed list at all (null, not an empty
        // list).
        assertNull(configs.get(1).disallowedApplications);
        // A reconnect replaces the tunnel without stopping the service.
        assertFalse(shadowOf(services.get(0).get()).isStoppedBySelf());
    }

    @Test
    public void refusedTunnelAndDisconnectStopTheService() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(403));
        MyVpnService service = start(null);
        await(() -> shadowOf(service).isStoppedBySelf());
        assertEquals("disconnected", status());
        // Ten seconds of looper time later there is still one request: a 403 ends the service and
        // schedules no retry.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(1, server.getRequestCount());

        server.enqueue(echoTunnel());
        start(null);
        await(() -> "connected".equals(status()));
        start(MyVpnService.ACTION_DISCONNECT);
        // Disconnect sets the status within the start command itself, with no await.
        assertEquals("disconnected", status());
    }

    @Test
    public void failedTunnelIsRetriedOnlyWithAutoReconnect() throws Exception {
        // The 500 should lead to a retry that picks up the queued echo tunnel.
        server.enqueue(new MockResponse().setResponseCode(500));
        server.enqueue(echoTunnel());
        MyVpnService service = start(null);
        // The retry waits on the main looper's clock.
        await(() -> shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() > 0);
        assertEquals("connecting", status());
        assertEquals(1, server.getRequestCount());
        // Advancing exactly RETRY_DELAY_MS lets the scheduled retry run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MyVpnService.RETRY_DELAY_MS));
        await(() -> "connected".equals(status()));
        assertEquals(2, server.getRequestCount());

        prefs.edit().putBoolean("auto_reconnect", false).apply();
        server.enqueue(new MockResponse().setResponseCode(500));
        start(MyVpnService.ACTION_RECONNECT);
        // With auto_reconnect off, the same 500 stops the service instead of retrying.
        await(() -> shadowOf(service).isStoppedBySelf());
        assertEquals("disconnected", status());
    }

    @Test
    public void lostNetworkReconnectsWhenBackOnlyWithAutoReconnect() throws Exception {
        server.enqueue(echoTunnel());
        server.enqueue(echoTunnel());
        MyVpnService service = start(null);
        await(() -> "connected".equals(status()));
        ConnectivityManager cm = service.getSystemService(ConnectivityManager.class);

        // The loss is sent to every registered callback; the network ids only need to differ.
        shadowOf(cm).getNetworkCallbacks().forEach(cb -> cb.onLost(ShadowNetwork.newInstance(100)));
        shadowOf(Looper.getMainLooper()).idle();
        // With auto_reconnect at its default, a lost network moves the status to connecting.
        assertEquals("connecting", status());
        // A network coming back opens a second tunnel request.
        shadowOf(cm).getNetworkCallbacks().forEach(cb -> cb.onAvailable(ShadowNetwork.newInstance(101)));
        awaitRequests(2);
        await(() -> "connected".equals(status()));

        prefs.edit().putBoolean("auto_reconnect", false).apply();
        shadowOf(cm).getNetworkCallbacks().forEach(cb -> cb.onLost(ShadowNetwork.newInstance(101)));
        shadowOf(Looper.getMainLooper()).idle();
        // With auto_reconnect off, a lost network leaves the status unchanged.
        assertEquals("connected", status());
    }

    @Test
    public void serverSocketsAreProtectedAndReachCachedAddresses() throws Exception {
        List<Socket> protectedSockets = new ArrayList<>();
        // Records every socket the factory asks to protect, in order.
        VpnService vpn = new VpnService() {
            @Override
            public boolean protect(Socket socket) {
                protectedSockets.add(socket);
                return true;
            }
        };
        // OkHttp takes unconnected sockets and connects them itself.
        try (Socket socket = new ProtectedSocketFactory(vpn).createSocket()) {
            // With no arguments the factory returns a socket that is bound and protected but not
            // connected.
            assertTrue(socket.isBound());
            assertEquals(List.of(socket), protectedSockets);
        }
        // A failed connect closes the socket it bound.
        assertThrows(UnknownHostException.class, () -> new ProtectedSocketFactory(vpn).createSocket("nowhere.invalid", 80));
        // Index 1 is the socket made for the failed host, which must not be left open.
        assertTrue(protectedSockets.get(1).isClosed());

        List<InetAddress> cached = List.of(InetAddress.getByAddress(BuildConfig.SERVER_HOST, new byte[] {10, 9, 8, 7}));
        CachedDns dns = new CachedDns(BuildConfig.SERVER_HOST, cached);
        // The server host is answered with the very list given to the constructor, with no lookup.
        assertSame(cached, dns.lookup(BuildConfig.SERVER_HOST));
        // Any other host goes to the system resolver, and failures surface as
        // UnknownHostException.
        assertEquals(List.of(InetAddress.getAllByName("localhost")), dns.lookup("localhost"));
        assertThrows(UnknownHostException.class, () -> dns.lookup("nowhere.invalid"));
    }
}
