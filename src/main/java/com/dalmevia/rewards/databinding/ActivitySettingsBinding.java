/*
 * Gives typed access to the activity_settings layout: a ScrollView root holding two TextViews for
 * text, a TextView button and three LinearLayout rows. Both inflate overloads inflate the layout
 * and pass its root to bind, which looks up all six children by ID and either builds the holder
 * through the private constructor or throws for the first one it cannot find.
 */
package com.dalmevia.rewards.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalmevia.rewards.R;

public final class ActivitySettingsBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  /**
   * A TextView rather than a Button; the three row fields are LinearLayouts, so code attaching the
   * same listener type to all of them should rely on View, their shared type.
   */
  @NonNull
  public final TextView btnLogout;

  @NonNull
  public final LinearLayout rowClearCache;

  @NonNull
  public final LinearLayout rowIcp;

  @NonNull
  public final LinearLayout rowUpdate;

  @NonNull
  public final TextView tvAbout;

  @NonNull
  public final TextView tvVersion;

  /**
   * Private; bind calls it only after all six lookups succeed, so no field can be null.
   */
  private ActivitySettingsBinding(@NonNull ScrollView rootView, @NonNull TextView btnLogout,
      @NonNull LinearLayout rowClearCache, @NonNull LinearLayout rowIcp,
      @NonNull LinearLayout rowUpdate, @NonNull TextView tvAbout, @NonNull TextView tvVersion) {
    this.rootView = rootView;
    this.btnLogout = btnLogout;
    this.rowClearCache = rowClearCache;
    this.rowIcp = rowIcp;
    this.rowUpdate = rowUpdate;
    this.tvAbout = tvAbout;
    this.tvVersion = tvVersion;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root's own layout_ size attributes are ignored for lack of a
    // container's LayoutParams.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only shapes the LayoutParams here; the next line attaches the view and throws if
    // attachToParent is true and parent is null.
    View root = inflater.inflate(R.layout.activity_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySettingsBinding bind(@NonNull View rootView) {
    // id keeps the last looked-up view ID so a missing view can be reported by name.
    int id;
    // Lookups go in alphabetical order of ID and stop at the first miss, leaving id set to that
    // view's ID.
    missingId: {
      id = R.id.btnLogout;
      TextView btnLogout = ViewBindings.findChildViewById(rootView, id);
      if (btnLogout == null) {
        break missingId;
      }

      id = R.id.rowClearCache;
      LinearLayout rowClearCache = ViewBindings.findChildViewById(rootView, id);
      if (rowClearCache == null) {
        break missingId;
      }

      id = R.id.rowIcp;
      LinearLayout rowIcp = ViewBindings.findChildViewById(rootView, id);
      if (rowIcp == null) {
        break missingId;
      }

      id = R.id.rowUpdate;
      LinearLayout rowUpdate = ViewBindings.findChildViewById(rootView, id);
      if (rowUpdate == null) {
        break missingId;
      }

      id = R.id.tvAbout;
      TextView tvAbout = ViewBindings.findChildViewById(rootView, id);
      if (tvAbout == null) {
        break missingId;
      }

      id = R.id.tvVersion;
      TextView tvVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvVersion == null) {
        break missingId;
      }

      // The layout's root must be a ScrollView; a different root throws ClassCastException even
      // after every child was found.
      return new ActivitySettingsBinding((ScrollView) rootView, btnLogout, rowClearCache, rowIcp,
          rowUpdate, tvAbout, tvVersion);
    }
    // Worked case: btnLogout found, rowClearCache absent, so id is R.id.rowClearCache and the
    // message ends in a name of the form package:id/rowClearCache.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
