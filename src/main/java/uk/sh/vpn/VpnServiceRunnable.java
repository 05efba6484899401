/*
 * Wraps a call to one of MyVpnService's static tasks so it can run as a Runnable on whatever
 * thread or handler receives it. Kinds 0 to 4 call reconnectSettingsTask, startVpnFromCommand,
 * restartInBackground, startVpnAfterDelay and startVpnTask; kind 5 and any other value go to the
 * network callback's available and lost handlers.
 */
package uk.sh.vpn;

public final class VpnServiceRunnable implements Runnable {
    @Override
    public final void run() {
        switch (kind) {
            case 0:
                MyVpnService.reconnectSettingsTask(service);
                return;
            case 1:
                MyVpnService.startVpnFromCommand(service);
                return;
            case 2:
                MyVpnService.restartInBackground(service);
                return;
            case 3:
                MyVpnService.startVpnAfterDelay(service);
                return;
            case 4:
                MyVpnService.startVpnTask(service);
                return;
            case 5:
                MyVpnService$networkCallback$1.handleNetworkAvailable(service);
                return;
            default:
                MyVpnService$networkCallback$1.handleNetworkLost(service);
        }
    }

    public final MyVpnService service;
    public final int kind;

    public VpnServiceRunnable(MyVpnService service, int kind) {
        this.kind = kind;
        this.service = service;
    }
}
