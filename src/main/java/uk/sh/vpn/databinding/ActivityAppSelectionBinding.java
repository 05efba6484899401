/*
 * Wraps the app-selection layout in typed view references. inflate builds the view tree from the
 * layout resource and hands it to bind. bind looks up the list, close button and search bar by id
 * and throws a NullPointerException naming the first id it cannot find. The root view also serves
 * as appSelectionRoot, so both fields point at the same LinearLayout.
 */
package uk.sh.vpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.sh.vpn.AppResourceIds;

public final class ActivityAppSelectionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView appList;

  @NonNull
  public final LinearLayout appSelectionRoot;

  @NonNull
  public final ImageButton closeButton;

  @NonNull
  public final EditText searchBar;

  private ActivityAppSelectionBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView appList, @NonNull LinearLayout appSelectionRoot,
      @NonNull ImageButton closeButton, @NonNull EditText searchBar) {
    this.rootView = rootView;
    this.appList = appList;
    this.appSelectionRoot = appSelectionRoot;
    this.closeButton = closeButton;
    this.searchBar = searchBar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAppSelectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAppSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater take layout parameters from it, while false defers
    // attaching so both cases go through the same bind path; if attachToParent is true, parent
    // must be non-null or addView throws.
    View root = inflater.inflate(AppResourceIds.layout.activity_app_selection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAppSelectionBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup that returns null records its id and breaks out of this labelled block to the
    // throw below, so a successful bind never reaches it and only the first missing id, in lookup
    // order, is reported.
    missingId: {
      RecyclerView appList = (RecyclerView) ViewBindings.findChildViewById(rootView, AppResourceIds.id.appList);
      if (appList == null) {
        id = AppResourceIds.id.appList;
        break missingId;
      }

      // No lookup happens here: the root itself must be a LinearLayout, or this cast throws
      // ClassCastException.
      LinearLayout appSelectionRoot = (LinearLayout) rootView;

      ImageButton closeButton = (ImageButton) ViewBindings.findChildViewById(rootView, AppResourceIds.id.closeButton);
      if (closeButton == null) {
        id = AppResourceIds.id.closeButton;
        break missingId;
      }

      EditText searchBar = (EditText) ViewBindings.findChildViewById(rootView, AppResourceIds.id.searchBar);
      if (searchBar == null) {
        id = AppResourceIds.id.searchBar;
        break missingId;
      }

      return new ActivityAppSelectionBinding((LinearLayout) rootView, appList, appSelectionRoot,
          closeButton, searchBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
