/*
 * Creates sockets that the given VpnService exempts through protect, so their traffic uses the
 * underlying network instead of the tunnel. Every overload makes a new socket and binds it, either
 * to an ephemeral port on the wildcard address or to the given local address and port. It then
 * protects the socket and, when a target is given, connects it. protect runs before connect, so
 * the connection attempt itself already bypasses the tunnel. A failed connect closes the socket
 * before the exception is rethrown, so no half-open socket is left behind.
 */
package uk.sh.vpn;

import android.net.VpnService;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.SocketFactory;

import kotlin.jvm.internal.Intrinsics;

public final class ProtectedSocketFactory extends SocketFactory {
	private final VpnService service;

	public ProtectedSocketFactory(VpnService service) {
		super();
		Intrinsics.checkNotNullParameter(service, "service");
		this.service = service;
	}

	/**
	 * Returns a bound, protected socket that is not yet connected; the caller connects it later.
	 */
	public Socket createSocket() throws IOException {
		Socket s = new Socket();
		// Port 0 on the wildcard address lets the system pick any free local port.
		s.bind(new InetSocketAddress(0));
		this.service.protect(s);
		return s;
	}

	public Socket createSocket(String host, int port) throws IOException {
		Intrinsics.checkNotNullParameter(host, "host");
		Socket s = new Socket();
		s.bind(new InetSocketAddress(0));
		this.service.protect(s);
		// The host name is resolved in this constructor; if it cannot be resolved, connect throws,
		// and the catch below closes the socket.
		InetSocketAddress target = new InetSocketAddress(host, port);
		try {
			s.connect(target);
		} catch (IOException e) {
			s.close();
			throw e;
		}
		return s;
	}

	public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
		Intrinsics.checkNotNullParameter(host, "host");
		Intrinsics.checkNotNullParameter(localHost, "localHost");
		Socket s = new Socket();
		// Binding to the caller's local address and port can throw before protect runs; the socket
		// is not closed on that path.
		s.bind(new InetSocketAddress(localHost, localPort));
		this.service.protect(s);
		InetSocketAddress target = new InetSocketAddress(host, port);
		try {
			s.connect(target);
		} catch (IOException e) {
			s.close();
			throw e;
		}
		return s;
	}

	public Socket createSocket(InetAddress host, int port) throws IOException {
		Intrinsics.checkNotNullParameter(host, "host");
		Socket s = new Socket();
		s.bind(new InetSocketAddress(0));
		this.service.protect(s);
		InetSocketAddress target = new InetSocketAddress(host, port);
		try {
			s.connect(target);
		} catch (IOException e) {
			s.close();
			throw e;
		}
		return s;
	}

	public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
		Intrinsics.checkNotNullParameter(address, "address");
		Intrinsics.checkNotNullParameter(localAddress, "localAddress");
		Socket s = new Socket();
		s.bind(new InetSocketAddress(localAddress, localPort));
		this.service.protect(s);
		InetSocketAddress target = new InetSocketAddress(address, port);
		try {
			s.connect(target);
		} catch (IOException e) {
			s.close();
			throw e;
		}
		return s;
	}
}
