package uk.sh.vpn;

import static org.robolectric.Shadows.shadowOf;
import static uk.sh.vpn.TestUtil.text;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start, not a test: Robolectric plays the device. Opens the launcher screen from the real
 * manifest, types the ID given as -Did=..., presses Connect and prints what the screen shows,
 * then opens Settings and the app list; a PNG of each screen goes under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {
    @Test
    public void start() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TextView) main.findViewById(AppResourceIds.id.accountIdField)).setText(System.getProperty("id", ""));
        main.findViewById(AppResourceIds.id.toggleButton).performClick();
        TestUtil.await(() -> text(main, AppResourceIds.id.errorText).length() + text(main, AppResourceIds.id.expiryText).length() > 0);
        System.out.println("status: " + text(main, AppResourceIds.id.statusText));
        System.out.println("error: " + text(main, AppResourceIds.id.errorText));
        System.out.println("expiry: " + text(main, AppResourceIds.id.expiryText));
        save(main, "main");

        main.findViewById(AppResourceIds.id.settingsButton).performClick();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        save(settings, "settings");

        settings.findViewById(AppResourceIds.id.configureAppsRow).performClick();
        AppSelectionActivity apps = Robolectric.buildActivity(AppSelectionActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        // The list is loaded on a background thread.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        save(apps, "apps");
    }

    private static void save(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved target/" + name + ".png");
    }
}
