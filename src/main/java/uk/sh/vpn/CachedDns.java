package uk.sh.vpn;

import C0.i_2;

import S0.n_2;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

import y0.l_2;

public final class CachedDns implements n_2 {
	private final String hostname;
	private final List<InetAddress> addresses;

	/**
	 * The list is kept as given, not copied.
	 */
	public CachedDns(String hostname, List<? extends InetAddress> addresses) {
		l_2.w(hostname, "hostname");
		l_2.w(addresses, "addresses");
		super();
		this.hostname = hostname;
		this.addresses = (List<InetAddress>) addresses;
	}

	@Override
	public List<InetAddress> lookup(String hostname) {
		try {
			l_2.w(hostname, "host");
			if (l_2.j(hostname, this.hostname)) {
				return this.addresses;
			}
			try {
				InetAddress[] resolved = InetAddress.getAllByName(hostname);
				l_2.v(resolved, "getAllByName(hostname)");
				return i_2.r1(resolved);
			} catch (NullPointerException e) {
				UnknownHostException failure = new UnknownHostException("Broken system behaviour for dns lookup of " + hostname);
				failure.initCause((Throwable) e);
				throw failure;
			}
		} catch (Throwable thrown) {
			// Any failure, checked or not, reaches the caller unwrapped.
			throw sneakyThrow(thrown);
		}
	}

	// Rethrows checked exceptions that the implemented interface does not declare.
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
