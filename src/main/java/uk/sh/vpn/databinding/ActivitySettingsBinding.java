/*
 * Binds the settings layout, whose root is a LinearLayout, to eight looked-up views: six switches,
 * a close button and a configure-apps row. inflate feeds the inflated tree into bind, which looks
 * up each view by id and throws a NullPointerException naming the first one that is absent.
 * settingsRoot is not looked up; it is the root itself.
 */
package uk.sh.vpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.sh.vpn.AppResourceIds;

public final class ActivitySettingsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final SwitchCompat appRoutingSwitch;

  @NonNull
  public final SwitchCompat blockAdultSwitch;

  @NonNull
  public final SwitchCompat blockMaliciousSwitch;

  @NonNull
  public final ImageButton closeButton;

  @NonNull
  public final LinearLayout configureAppsRow;

  @NonNull
  public final SwitchCompat notificationSwitch;

  @NonNull
  public final SwitchCompat proxySwitch;

  @NonNull
  public final SwitchCompat reconnectSwitch;

  @NonNull
  public final LinearLayout settingsRoot;

  private ActivitySettingsBinding(@NonNull LinearLayout rootView,
      @NonNull SwitchCompat appRoutingSwitch, @NonNull SwitchCompat blockAdultSwitch,
      @NonNull SwitchCompat blockMaliciousSwitch, @NonNull ImageButton closeButton,
      @NonNull LinearLayout configureAppsRow, @NonNull SwitchCompat notificationSwitch,
      @NonNull SwitchCompat proxySwitch, @NonNull SwitchCompat reconnectSwitch,
      @NonNull LinearLayout settingsRoot) {
    this.rootView = rootView;
    this.appRoutingSwitch = appRoutingSwitch;
    this.blockAdultSwitch = blockAdultSwitch;
    this.blockMaliciousSwitch = blockMaliciousSwitch;
    this.closeButton = closeButton;
    this.configureAppsRow = configureAppsRow;
    this.notificationSwitch = notificationSwitch;
    this.proxySwitch = proxySwitch;
    this.reconnectSwitch = reconnectSwitch;
    this.settingsRoot = settingsRoot;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout parameters only, and attaching is done separately below, so a
    // true attachToParent with a null parent fails at addView.
    View root = inflater.inflate(AppResourceIds.layout.activity_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySettingsBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in declared order and stop at the first null, whose id is carried out of the
    // block. If proxySwitch and reconnectSwitch are both absent, for example, the error names
    // proxySwitch.
    missingId: {
      SwitchCompat appRoutingSwitch = (SwitchCompat) ViewBindings.findChildViewById(rootView, AppResourceIds.id.appRoutingSwitch);
      if (appRoutingSwitch == null) {
        id = AppResourceIds.id.appRoutingSwitch;
        break missingId;
      }

      SwitchCompat blockAdultSwitch = (SwitchCompat) ViewBindings.findChildViewById(rootView, AppResourceIds.id.blockAdultSwitch);
      if (blockAdultSwitch == null) {
        id = AppResourceIds.id.blockAdultSwitch;
        break missingId;
      }

      SwitchCompat blockMaliciousSwitch = (SwitchCompat) ViewBindings.findChildViewById(rootView, AppResourceIds.id.blockMaliciousSwitch);
      if (blockMaliciousSwitch == null) {
        id = AppResourceIds.id.blockMaliciousSwitch;
        break missingId;
      }

      ImageButton closeButton = (ImageButton) ViewBindings.findChildViewById(rootView, AppResourceIds.id.closeButton);
      if (closeButton == null) {
        id = AppResourceIds.id.closeButton;
        break missingId;
      }

      // configureAppsRow is a LinearLayout found by id, distinct from the root; the cast assumes
      // the view with that id is a LinearLayout and throws ClassCastException otherwise.
      LinearLayout configureAppsRow = (LinearLayout) ViewBindings.findChildViewById(rootView, AppResourceIds.id.configureAppsRow);
      if (configureAppsRow == null) {
        id = AppResourceIds.id.configureAppsRow;
        break missingId;
      }

      SwitchCompat notificationSwitch = (SwitchCompat) ViewBindings.findChildViewById(rootView, AppResourceIds.id.notificationSwitch);
      if (notificationSwitch == null) {
        id = AppResourceIds.id.notificationSwitch;
        break missingId;
      }

      SwitchCompat proxySwitch = (SwitchCompat) ViewBindings.findChildViewById(rootView, AppResourceIds.id.proxySwitch);
      if (proxySwitch == null) {
        id = AppResourceIds.id.proxySwitch;
        break missingId;
      }

      SwitchCompat reconnectSwitch = (SwitchCompat) ViewBindings.findChildViewById(rootView, AppResourceIds.id.reconnectSwitch);
      if (reconnectSwitch == null) {
        id = AppResourceIds.id.reconnectSwitch;
        break missingId;
      }

      // Taken after all lookups succeed, so the only failure left is the cast: a root that is not
      // a LinearLayout throws ClassCastException rather than the missing-view error.
      LinearLayout settingsRoot = (LinearLayout) rootView;

      // The root and settingsRoot refer to one object, so changes through either field affect the
      // same view.
      return new ActivitySettingsBinding((LinearLayout) rootView, appRoutingSwitch, blockAdultSwitch,
          blockMaliciousSwitch, closeButton, configureAppsRow, notificationSwitch, proxySwitch,
          reconnectSwitch, settingsRoot);
    }
    // Reached only through a break; the resource name gives the package-qualified id in the error
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
