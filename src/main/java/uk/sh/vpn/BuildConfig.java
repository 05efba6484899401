package uk.sh.vpn;

public final class BuildConfig {
	public static final boolean DEBUG = false;

	public static final String APPLICATION_ID = "example.vpnapp";
	public static final String BUILD_TYPE = "release";
	public static final int VERSION_CODE = 148;
	public static final String VERSION_NAME = "1.0";
	public static final String COMMIT_HASH = "ef85fbc";
	public static final String SERVER_HOST = "server.example";
}
