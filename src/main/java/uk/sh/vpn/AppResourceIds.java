/*
 * Holds the integer IDs of the app's Android resources, grouped into one nested class per resource
 * kind: layouts, view IDs, drawables, launcher mipmaps, strings, colors and the theme style.
 * Activities pass these values to calls such as setContentView and findViewById, as
 * SettingsActivity does, so each value has to match the ID the packaged resources give the same
 * name. No methods or shared state are involved; the classes serve only as namespaces.
 */
package uk.sh.vpn;

/**
 * Final with a private constructor so it is never instantiated; every nested class repeats the
 * same pattern.
 */
public final class AppResourceIds {
    private AppResourceIds() {}

    /**
     * Layout IDs passed to setContentView; SettingsActivity inflates activity_settings through
     * this class.
     */
    public static final class layout {
        private layout() {}
        /**
         * These fields are static but not final, so they are not compile-time constants: they
         * cannot serve as switch case labels, and each use reads the field at run time instead of
         * being inlined.
         */
        public static int activity_app_selection = 0x7f0b001c;
        public static int activity_main = 0x7f0b001d;
        public static int activity_settings = 0x7f0b001e;
        public static int item_app = 0x7f0b0031;
    }

    /**
     * View IDs for findViewById; an ID that matches no view in the inflated layout makes that
     * lookup return null, and the caller's first call on the view, such as setChecked in
     * SettingsActivity, then throws.
     */
    public static final class id {
        private id() {}
        public static int accountIdContainer = 0x7f080030;
        public static int accountIdField = 0x7f080031;
        public static int appIcon = 0x7f080052;
        public static int appList = 0x7f080053;
        public static int appName = 0x7f080054;
        public static int appRoutingSwitch = 0x7f080055;
        public static int appSelectionRoot = 0x7f080056;
        public static int appSwitch = 0x7f080057;
        public static int blockAdultSwitch = 0x7f080064;
        public static int blockMaliciousSwitch = 0x7f080065;
        public static int closeButton = 0x7f080081;
        public static int commitHash = 0x7f080084;
        public static int configureAppsRow = 0x7f080086;
        public static int copyIdButton = 0x7f08008f;
        public static int errorText = 0x7f0800c1;
        public static int expiryText = 0x7f0800c5;
        public static int logo = 0x7f080101;
        public static int notificationSwitch = 0x7f08014d;
        public static int proxySwitch = 0x7f080177;
        public static int reconnectSwitch = 0x7f08017a;
        public static int searchBar = 0x7f08018e;
        public static int settingsButton = 0x7f08019c;
        public static int settingsRoot = 0x7f08019d;
        public static int statsText = 0x7f0801bf;
        public static int statusText = 0x7f0801c0;
        public static int subscribeButton = 0x7f0801c5;
        public static int toggleButton = 0x7f0801ea;
        public static int toggleIdVisibilityButton = 0x7f0801eb;
    }

    public static final class drawable {
        private drawable() {}
        public static int ic_bell = 0x7f070087;
        public static int ic_chevron_right = 0x7f07008e;
        public static int ic_close = 0x7f070091;
        public static int ic_copy = 0x7f070092;
        public static int ic_launcher_foreground = 0x7f070094;
        public static int ic_reconnect = 0x7f07009c;
        public static int ic_settings = 0x7f07009e;
        public static int ic_visibility = 0x7f07009f;
        public static int ic_visibility_off = 0x7f0700a0;
        public static int ic_vpn_shield = 0x7f0700a1;
        public static int id_field_background = 0x7f0700a2;
        public static int settings_card_background = 0x7f0700eb;
    }

    /**
     * Launcher icon IDs, a square and a round variant, kept apart from the drawables as their own
     * resource kind.
     */
    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 0x7f0d0000;
        public static int ic_launcher_round = 0x7f0d0001;
    }

    /**
     * String IDs for labels, status text, error messages and the VPN disclosure dialog; each must
     * be resolved through the resources, for example with getString, to get the text itself.
     */
    public static final class string {
        private string() {}
        public static int app_name = 0x7f0f001c;
        public static int close = 0x7f0f002f;
        public static int connect = 0x7f0f0030;
        public static int disconnect = 0x7f0f0031;
        public static int error_id_invalid_or_expired = 0x7f0f0034;
        public static int error_id_required = 0x7f0f0035;
        public static int error_invalid_format = 0x7f0f0036;
        public static int expires_prefix = 0x7f0f0037;
        public static int extend = 0x7f0f0039;
        public static int id_copy = 0x7f0f003e;
        public static int id_hint = 0x7f0f003f;
        public static int id_toggle_visibility = 0x7f0f0040;
        public static int search_apps = 0x7f0f00ab;
        public static int setting_app_routing_configure = 0x7f0f00b0;
        public static int setting_app_routing_subtitle = 0x7f0f00b1;
        public static int setting_app_routing_subtitle2 = 0x7f0f00b2;
        public static int setting_app_routing_title = 0x7f0f00b3;
        public static int setting_block_adult_subtitle = 0x7f0f00b4;
        public static int setting_block_adult_title = 0x7f0f00b5;
        public static int setting_block_malicious_subtitle = 0x7f0f00b6;
        public static int setting_block_malicious_title = 0x7f0f00b7;
        public static int setting_notification_subtitle = 0x7f0f00b8;
        public static int setting_notification_title = 0x7f0f00b9;
        public static int setting_proxy_subtitle = 0x7f0f00ba;
        public static int setting_proxy_title = 0x7f0f00bb;
        public static int setting_reconnect_subtitle = 0x7f0f00bc;
        public static int setting_reconnect_title = 0x7f0f00bd;
        public static int settings = 0x7f0f00be;
        public static int status_connected = 0x7f0f00c2;
        public static int status_connecting = 0x7f0f00c3;
        public static int status_disconnected = 0x7f0f00c4;
        public static int subscribe = 0x7f0f00c5;
        public static int vpn_disclosure_cancel = 0x7f0f00c6;
        public static int vpn_disclosure_continue = 0x7f0f00c7;
        public static int vpn_disclosure_message = 0x7f0f00c8;
        public static int vpn_disclosure_title = 0x7f0f00c9;
    }

    /**
     * Color IDs; resolve them through the resources, for example with ContextCompat.getColor,
     * because the int here is an ID and not the color value.
     */
    public static final class color {
        private color() {}
        public static int accent = 0x7f050019;
        public static int background = 0x7f05001e;
        public static int ic_launcher_background = 0x7f050061;
        public static int text_primary = 0x7f050303;
        public static int text_secondary = 0x7f050304;
    }

    public static final class style {
        private style() {}
        public static int Theme_VPN = 0x7f100271;
    }
}
