/*
 * Robolectric test of the app-selection screen. It installs fake launcher apps in the shadow
 * package manager, opens the activity, and checks list order, search filtering, and that toggling
 * rows edits the whitelisted_apps set in vpn_prefs.
 */
package uk.sh.vpn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static uk.sh.vpn.TestUtil.await;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class AppSelectionActivityTest {
    /**
     * The same preferences file the screen and the VPN service use.
     */
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("vpn_prefs", 0);

    /**
     * Registers a package plus a MAIN/LAUNCHER filter for each activity name given, so one app may
     * have several launcher entries; Zeta below gets two.
     */
    private static void installLauncherApp(String pkg, String label, String... activities) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ApplicationInfo app = new ApplicationInfo();
        app.packageName = pkg;
        app.nonLocalizedLabel = label;
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = app;
        pm.installPackage(info);
        for (String activity : activities) {
            ActivityInfo launcher = new ActivityInfo();
            launcher.packageName = pkg;
            launcher.name = activity;
            launcher.applicationInfo = app;
            pm.addOrUpdateActivity(launcher);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            pm.addIntentFilterForActivity(new ComponentName(pkg, activity), filter);
        }
    }

    /** The rows as the list binds them; the holders stay bound, so a tap on one acts. */
    private static List<AppAdapter.ViewHolder> rows(RecyclerView list) {
        // Creates and binds a fresh holder for every item instead of reading the RecyclerView's
        // children, so all items are covered whatever is laid out.
        AppAdapter adapter = (AppAdapter) list.getAdapter();
        List<AppAdapter.ViewHolder> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            AppAdapter.ViewHolder row = adapter.onCreateViewHolder(list, 0);
            adapter.onBindViewHolder(row, i);
            rows.add(row);
        }
        return rows;
    }

    private static List<String> labels(RecyclerView list) {
        List<String> labels = new ArrayList<>();
        // A "+" marks a row whose switch is on, for example "Mail+".
        rows(list).forEach(row -> labels.add(row.getName().getText() + (row.getSwitch_().isChecked() ? "+" : "")));
        return labels;
    }

    @Test
    public void listsLauncherAppsSortedWithExcludedLastAndSavesToggles() throws Exception {
        // The app's own launcher entry comes from its manifest.
        installLauncherApp("com.b.zeta", "Zeta", "com.b.zeta.Main", "com.b.zeta.Widgets");
        installLauncherApp("com.c.mail", "Mail", "com.c.mail.Main");
        installLauncherApp("com.a.alpha", "alpha", "com.a.alpha.Main");
        installLauncherApp("com.d.beta", "Beta", "com.d.beta.Main");
        // Mail starts whitelisted, so it should sort after the others and start switched on.
        prefs.edit().putStringSet("whitelisted_apps", Set.of("com.c.mail")).apply();

        AppSelectionActivity activity = Robolectric.buildActivity(AppSelectionActivity.class).setup().get();
        RecyclerView list = activity.findViewById(AppResourceIds.id.appList);
        // The list fills asynchronously, so the test waits for the first item.
        await(() -> list.getAdapter().getItemCount() > 0);
        // Unselected apps come first, sorted by label ignoring case (alpha before Beta), with Zeta
        // listed once despite two launcher activities; the selected Mail comes last.
        assertEquals(List.of("alpha", "Beta", "Zeta", "Mail+"), labels(list));

        ((EditText) activity.findViewById(AppResourceIds.id.searchBar)).setText("ZE");
        // "ZE" matches Zeta ignoring case, and Mail stays although its label lacks it, so selected
        // apps remain in a filtered list.
        assertEquals(List.of("Zeta", "Mail+"), labels(list));

        // Tapping the row itself, not only the switch, adds Zeta, which then moves into the
        // selected group after Mail.
        rows(list).get(0).itemView.performClick();
        assertEquals(Set.of("com.c.mail", "com.b.zeta"), prefs.getStringSet("whitelisted_apps", null));
        assertEquals(List.of("Mail+", "Zeta+"), labels(list));
        // Switching Mail off removes it, and with the filter still "ZE" it drops out of the list.
        rows(list).get(0).getSwitch_().performClick();
        assertEquals(Set.of("com.b.zeta"), prefs.getStringSet("whitelisted_apps", null));
        assertEquals(List.of("Zeta+"), labels(list));
    }
}
