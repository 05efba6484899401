/*
 * Checks the generated view bindings against their layouts, plus the pure logic and default
 * colours of the ripple and shadow helpers.
 */
package uk.sh.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ripple.RippleUtils;
import shadow.ShadowPainter;
import uk.sh.vpn.databinding.ActivityAppSelectionBinding;
import uk.sh.vpn.databinding.ActivityMainBinding;
import uk.sh.vpn.databinding.ActivitySettingsBinding;
import uk.sh.vpn.databinding.ItemAppBinding;

@RunWith(RobolectricTestRunner.class)
public class BindingsAndHelpersTest {
    @Test
    public void bindingsInflateEachLayoutAndNameAMissingView() {
        // Inflated under the app theme so themed attributes in the layouts resolve.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), AppResourceIds.style.Theme_VPN);
        LayoutInflater inflater = LayoutInflater.from(context);
        ActivityMainBinding main = ActivityMainBinding.inflate(inflater);
        // Each binding field must be the very view found by its ID in the inflated tree.
        assertSame(main.getRoot().findViewById(AppResourceIds.id.toggleIdVisibilityButton), main.toggleIdVisibilityButton);
        ActivitySettingsBinding settings = ActivitySettingsBinding.inflate(inflater);
        // The settings root view is itself bound as a named field.
        assertSame(settings.getRoot(), settings.settingsRoot);
        assertSame(settings.getRoot().findViewById(AppResourceIds.id.appRoutingSwitch), settings.appRoutingSwitch);
        ActivityAppSelectionBinding selection = ActivityAppSelectionBinding.inflate(inflater);
        assertSame(selection.getRoot().findViewById(AppResourceIds.id.appList), selection.appList);
        FrameLayout parent = new FrameLayout(context);
        // With attachToParent true, the item view is added to the given parent.
        ItemAppBinding item = ItemAppBinding.inflate(inflater, parent, true);
        assertSame(parent, item.getRoot().getParent());

        // Removing a required view makes bind fail with a message naming that view's resource ID,
        // here copyIdButton.
        main.accountIdContainer.removeView(main.copyIdButton);
        NullPointerException missing = assertThrows(NullPointerException.class, () -> ActivityMainBinding.bind(main.getRoot()));
        assertEquals("Missing required view with ID: uk.sh.vpn:id/copyIdButton", missing.getMessage());
    }

    @Test
    public void rippleStatesAndShadowColours() {
        int enabled = android.R.attr.state_enabled;
        // Active means enabled plus pressed, focused or hovered; the order of the states and
        // duplicates make no difference.
        assertTrue(RippleUtils.isEnabledAndActive(new int[] {android.R.attr.state_pressed, enabled}));
        assertTrue(RippleUtils.isEnabledAndActive(new int[] {enabled, android.R.attr.state_focused, enabled}));
        assertTrue(RippleUtils.isEnabledAndActive(new int[] {android.R.attr.state_hovered, enabled}));
        // Checked is not an active state, and pressed without enabled is not enough.
        assertFalse(RippleUtils.isEnabledAndActive(new int[] {enabled, android.R.attr.state_checked}));
        assertFalse(RippleUtils.isEnabledAndActive(new int[] {android.R.attr.state_pressed}));

        // A null list gives a list whose default colour is 0.
        assertEquals(0, RippleUtils.ensureOpaqueDefault(null).getDefaultColor());
        ColorStateList colors = ColorStateList.valueOf(Color.TRANSPARENT);
        // A non-null list is returned as the same object, even when its colour is fully
        // transparent.
        assertSame(colors, RippleUtils.ensureOpaqueDefault(colors));

        ShadowPainter painter = new ShadowPainter();
        // A new painter's gradient runs from the start colour through the mid colour to a fully
        // transparent end, and its paint begins with the start colour.
        assertEquals(0x44000000, painter.startColor);
        assertEquals(0x14000000, painter.midColor);
        assertEquals(0, painter.endColor);
        assertEquals(painter.startColor, painter.shadowPaint.getColor());
    }
}
