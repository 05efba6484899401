package uk.sh.vpn;

import android.net.ConnectivityManager;
import android.net.Network;

/**
 * MyVpnService's watch on the network under the tunnel. Its events run on the main thread.
 */
public final class MyVpnService$networkCallback$1 extends ConnectivityManager.NetworkCallback {
    private final MyVpnService service;

    public MyVpnService$networkCallback$1(MyVpnService service) {
        this.service = service;
    }

    @Override
    public void onAvailable(Network network) {
        service.handler.post(new VpnServiceRunnable(service, 5));
    }

    @Override
    public void onLost(Network network) {
        service.handler.post(new VpnServiceRunnable(service, 6));
    }

    public static void handleNetworkAvailable(MyVpnService service) {
        if (service.reconnecting) {
            service.reconnecting = false;
            new Thread(new VpnServiceRunnable(service, 2)).start();
        }
    }

    /**
     * With auto_reconnect the dead tunnel is closed and opened again when a network is back.
     */
    public static void handleNetworkLost(MyVpnService service) {
        if (service.getPrefs().getBoolean(SettingsActivity.PREF_AUTO_RECONNECT, true)) {
            service.reconnecting = true;
            service.closeTunnel();
            service.setStatus("connecting");
        }
    }
}
