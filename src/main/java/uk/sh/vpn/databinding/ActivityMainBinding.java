/*
 * Gives typed access to the fourteen child views of the main screen layout, which has a
 * ConstraintLayout root. Both inflate overloads turn the layout resource into a view tree and end
 * by calling bind, so every path shares one set of checks. bind resolves each view by id in a
 * fixed order and builds the object only once all fourteen are found. The fields are final and set
 * once, so a binding stays tied to one view tree.
 */
package uk.sh.vpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.sh.vpn.AppResourceIds;

public final class ActivityMainBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, which the ViewBinding interface requires; it is the
   * same object bind received.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout accountIdContainer;

  @NonNull
  public final EditText accountIdField;

  @NonNull
  public final TextView appName;

  @NonNull
  public final TextView commitHash;

  @NonNull
  public final ImageButton copyIdButton;

  @NonNull
  public final TextView errorText;

  @NonNull
  public final TextView expiryText;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final ImageButton settingsButton;

  @NonNull
  public final TextView statsText;

  @NonNull
  public final TextView statusText;

  @NonNull
  public final Button subscribeButton;

  @NonNull
  public final Button toggleButton;

  @NonNull
  public final ImageButton toggleIdVisibilityButton;

  /**
   * Private so that instances come only from bind, after every reference has been checked for
   * null.
   */
  private ActivityMainBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout accountIdContainer, @NonNull EditText accountIdField,
      @NonNull TextView appName, @NonNull TextView commitHash, @NonNull ImageButton copyIdButton,
      @NonNull TextView errorText, @NonNull TextView expiryText, @NonNull ImageView logo,
      @NonNull ImageButton settingsButton, @NonNull TextView statsText, @NonNull TextView statusText,
      @NonNull Button subscribeButton, @NonNull Button toggleButton,
      @NonNull ImageButton toggleIdVisibilityButton) {
    this.rootView = rootView;
    this.accountIdContainer = accountIdContainer;
    this.accountIdField = accountIdField;
    this.appName = appName;
    this.commitHash = commitHash;
    this.copyIdButton = copyIdButton;
    this.errorText = errorText;
    this.expiryText = expiryText;
    this.logo = logo;
    this.settingsButton = settingsButton;
    this.statsText = statsText;
    this.statusText = statusText;
    this.subscribeButton = subscribeButton;
    this.toggleButton = toggleButton;
    this.toggleIdVisibilityButton = toggleIdVisibilityButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout parameters from a container and is not
    // attached, leaving the caller to place it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the layout's own root rather than the parent,
    // which is what bind needs. Attaching happens afterwards through addView only when asked, and
    // then parent must not be null.
    View root = inflater.inflate(AppResourceIds.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    int id;
    // The checks run in field order, from accountIdContainer to toggleIdVisibilityButton. A null
    // from findChildViewById sets id and leaves the block, skipping the constructor. For example,
    // a layout lacking both errorText and logo reports errorText, since it is checked first.
    missingId: {
      FrameLayout accountIdContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, AppResourceIds.id.accountIdContainer);
      if (accountIdContainer == null) {
        id = AppResourceIds.id.accountIdContainer;
        break missingId;
      }

      EditText accountIdField = (EditText) ViewBindings.findChildViewById(rootView, AppResourceIds.id.accountIdField);
      if (accountIdField == null) {
        id = AppResourceIds.id.accountIdField;
        break missingId;
      }

      TextView appName = (TextView) ViewBindings.findChildViewById(rootView, AppResourceIds.id.appName);
      if (appName == null) {
        id = AppResourceIds.id.appName;
        break missingId;
      }

      TextView commitHash = (TextView) ViewBindings.findChildViewById(rootView, AppResourceIds.id.commitHash);
      if (commitHash == null) {
        id = AppResourceIds.id.commitHash;
        break missingId;
      }

      ImageButton copyIdButton = (ImageButton) ViewBindings.findChildViewById(rootView, AppResourceIds.id.copyIdButton);
      if (copyIdButton == null) {
        id = AppResourceIds.id.copyIdButton;
        break missingId;
      }

      TextView errorText = (TextView) ViewBindings.findChildViewById(rootView, AppResourceIds.id.errorText);
      if (errorText == null) {
        id = AppResourceIds.id.errorText;
        break missingId;
      }

      TextView expiryText = (TextView) ViewBindings.findChildViewById(rootView, AppResourceIds.id.expiryText);
      if (expiryText == null) {
        id = AppResourceIds.id.expiryText;
        break missingId;
      }

      ImageView logo = (ImageView) ViewBindings.findChildViewById(rootView, AppResourceIds.id.logo);
      if (logo == null) {
        id = AppResourceIds.id.logo;
        break missingId;
      }

      ImageButton settingsButton = (ImageButton) ViewBindings.findChildViewById(rootView, AppResourceIds.id.settingsButton);
      if (settingsButton == null) {
        id = AppResourceIds.id.settingsButton;
        break missingId;
      }

      TextView statsText = (TextView) ViewBindings.findChildViewById(rootView, AppResourceIds.id.statsText);
      if (statsText == null) {
        id = AppResourceIds.id.statsText;
        break missingId;
      }

      TextView statusText = (TextView) ViewBindings.findChildViewById(rootView, AppResourceIds.id.statusText);
      if (statusText == null) {
        id = AppResourceIds.id.statusText;
        break missingId;
      }

      Button subscribeButton = (Button) ViewBindings.findChildViewById(rootView, AppResourceIds.id.subscribeButton);
      if (subscribeButton == null) {
        id = AppResourceIds.id.subscribeButton;
        break missingId;
      }

      Button toggleButton = (Button) ViewBindings.findChildViewById(rootView, AppResourceIds.id.toggleButton);
      if (toggleButton == null) {
        id = AppResourceIds.id.toggleButton;
        break missingId;
      }

      ImageButton toggleIdVisibilityButton = (ImageButton) ViewBindings.findChildViewById(rootView, AppResourceIds.id.toggleIdVisibilityButton);
      if (toggleIdVisibilityButton == null) {
        id = AppResourceIds.id.toggleIdVisibilityButton;
        break missingId;
      }

      // The root is never looked up by id but cast directly, so bind also requires the passed view
      // to be a ConstraintLayout; any other type throws ClassCastException instead of the
      // missing-view error.
      return new ActivityMainBinding((ConstraintLayout) rootView, accountIdContainer, accountIdField,
          appName, commitHash, copyIdButton, errorText, expiryText, logo, settingsButton, statsText,
          statusText, subscribeButton, toggleButton, toggleIdVisibilityButton);
    }
    // Reached only after a break out of the block above; getResourceName turns the numeric id into
    // its package-qualified name so the message identifies the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
