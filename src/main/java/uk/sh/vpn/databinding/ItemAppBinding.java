/*
 * Binds one app row layout, with an icon, a name and a switch under a LinearLayout root. The
 * layout is inflated, then bind resolves each child by id and throws a NullPointerException naming
 * the first id that is missing.
 */
package uk.sh.vpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.sh.vpn.AppResourceIds;

public final class ItemAppBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView appIcon;

  @NonNull
  public final TextView appName;

  @NonNull
  public final SwitchCompat appSwitch;

  private ItemAppBinding(@NonNull LinearLayout rootView, @NonNull ImageView appIcon,
      @NonNull TextView appName, @NonNull SwitchCompat appSwitch) {
    this.rootView = rootView;
    this.appIcon = appIcon;
    this.appName = appName;
    this.appSwitch = appSwitch;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAppBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAppBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing a parent with attachToParent false gives the row layout parameters from that parent
    // without adding it; true requires a non-null parent, since addView is called on it.
    View root = inflater.inflate(AppResourceIds.layout.item_app, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAppBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in the order appIcon, appName, appSwitch. A null result stores its id and jumps
    // past the constructor to the throw, so only the first missing view is reported.
    missingId: {
      ImageView appIcon = (ImageView) ViewBindings.findChildViewById(rootView, AppResourceIds.id.appIcon);
      if (appIcon == null) {
        id = AppResourceIds.id.appIcon;
        break missingId;
      }

      TextView appName = (TextView) ViewBindings.findChildViewById(rootView, AppResourceIds.id.appName);
      if (appName == null) {
        id = AppResourceIds.id.appName;
        break missingId;
      }

      SwitchCompat appSwitch = (SwitchCompat) ViewBindings.findChildViewById(rootView, AppResourceIds.id.appSwitch);
      if (appSwitch == null) {
        id = AppResourceIds.id.appSwitch;
        break missingId;
      }

      // The root is cast, not looked up, so it must be a LinearLayout or this throws
      // ClassCastException.
      return new ItemAppBinding((LinearLayout) rootView, appIcon, appName, appSwitch);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
