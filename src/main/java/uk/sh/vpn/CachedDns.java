/*
 * Resolves host names for OkHttp. The host name given at construction returns the fixed address
 * list with no lookup; any other name goes to InetAddress.getAllByName. A NullPointerException
 * from that system lookup becomes an UnknownHostException with the original as its cause. Every
 * throwable then passes through sneakyThrow, so checked exceptions leave lookup unwrapped.
 */
package uk.sh.vpn;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;

import okhttp3.Dns;

public final class CachedDns implements Dns {
	private final String hostname;
	private final List<InetAddress> addresses;

	public CachedDns(String hostname, List<? extends InetAddress> addresses) {
		super();
		Intrinsics.checkNotNullParameter(hostname, "hostname");
		Intrinsics.checkNotNullParameter(addresses, "addresses");
		this.hostname = hostname;
		this.addresses = (List<InetAddress>) addresses;
	}

	@Override
	public List<InetAddress> lookup(String hostname) {
		try {
			Intrinsics.checkNotNullParameter(hostname, "host");
			// The match is exact and case-sensitive; the same host in another letter case takes
			// the system lookup path.
			if (Intrinsics.areEqual(hostname, this.hostname)) {
				return this.addresses;
			}
			try {
				InetAddress[] resolved = InetAddress.getAllByName(hostname);
				Intrinsics.checkNotNullExpressionValue(resolved, "getAllByName(hostname)");
				return ArraysKt.toList(resolved);
			} catch (NullPointerException e) {
				UnknownHostException failure = new UnknownHostException("Broken system behaviour for dns lookup of " + hostname);
				failure.initCause(e);
				throw failure;
			}
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	// Rethrows checked exceptions that the implemented interface does not declare.
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The unchecked cast is erased at run time, so the original exception is thrown as is and
		// this method never returns normally.
		throw (T) thrown;
	}
}
