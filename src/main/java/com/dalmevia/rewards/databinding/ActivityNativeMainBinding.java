/*
 * Gives typed access to the activity_native_main layout: a LinearLayout root, a FrameLayout
 * container, a navBar LinearLayout and, for each of Home, Mine, Orders and Recommend, a tab
 * LinearLayout, an ImageView icon and a TextView label. Both inflate overloads inflate the layout
 * and hand the root to bind. bind looks up all fourteen children in one fixed order and either
 * passes them to the private constructor or throws for the first absent one. Every public field is
 * therefore non-null once an instance exists.
 */
package com.dalmevia.rewards.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalmevia.rewards.R;

/**
 * Instances hold references only; they keep no state of their own, and the views live as long as
 * the hierarchy they came from.
 */
public final class ActivityNativeMainBinding implements ViewBinding {
  /**
   * The same object that was passed to bind, cast to LinearLayout; getRoot returns it unchanged.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Looked up first, so its ID is the one reported when bind receives a root that is not a
   * ViewGroup, since findChildViewById then finds nothing.
   */
  @NonNull
  public final FrameLayout container;

  @NonNull
  public final ImageView iconHome;

  @NonNull
  public final ImageView iconMine;

  @NonNull
  public final ImageView iconOrders;

  @NonNull
  public final ImageView iconRecommend;

  @NonNull
  public final TextView labelHome;

  @NonNull
  public final TextView labelMine;

  @NonNull
  public final TextView labelOrders;

  @NonNull
  public final TextView labelRecommend;

  @NonNull
  public final LinearLayout navBar;

  @NonNull
  public final LinearLayout tabHome;

  @NonNull
  public final LinearLayout tabMine;

  @NonNull
  public final LinearLayout tabOrders;

  @NonNull
  public final LinearLayout tabRecommend;

  /**
   * Private, so the only way in is bind, which calls this after all fourteen lookups succeed;
   * argument order must match the call in bind exactly.
   */
  private ActivityNativeMainBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout container, @NonNull ImageView iconHome, @NonNull ImageView iconMine,
      @NonNull ImageView iconOrders, @NonNull ImageView iconRecommend,
      @NonNull TextView labelHome, @NonNull TextView labelMine, @NonNull TextView labelOrders,
      @NonNull TextView labelRecommend, @NonNull LinearLayout navBar,
      @NonNull LinearLayout tabHome, @NonNull LinearLayout tabMine,
      @NonNull LinearLayout tabOrders, @NonNull LinearLayout tabRecommend) {
    this.rootView = rootView;
    this.container = container;
    this.iconHome = iconHome;
    this.iconMine = iconMine;
    this.iconOrders = iconOrders;
    this.iconRecommend = iconRecommend;
    this.labelHome = labelHome;
    this.labelMine = labelMine;
    this.labelOrders = labelOrders;
    this.labelRecommend = labelRecommend;
    this.navBar = navBar;
    this.tabHome = tabHome;
    this.tabMine = tabMine;
    this.tabOrders = tabOrders;
    this.tabRecommend = tabRecommend;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityNativeMainBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root's own layout_ size attributes are ignored, because no container
    // supplies LayoutParams.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityNativeMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here; parent, when given, only shapes the LayoutParams, and the
    // view is added on the next line, which throws if attachToParent is true and parent is null.
    View root = inflater.inflate(R.layout.activity_native_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityNativeMainBinding bind(@NonNull View rootView) {
    // id keeps the last looked-up view ID so a missing view can be reported by name.
    int id;
    // Checks run in alphabetical order of ID: container, icons, labels, navBar, then tabs. Only
    // the first missing view is reported, so a layout lacking several views needs several runs to
    // expose them all.
    missingId: {
      id = R.id.container;
      FrameLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.iconHome;
      ImageView iconHome = ViewBindings.findChildViewById(rootView, id);
      if (iconHome == null) {
        break missingId;
      }

      id = R.id.iconMine;
      ImageView iconMine = ViewBindings.findChildViewById(rootView, id);
      if (iconMine == null) {
        break missingId;
      }

      id = R.id.iconOrders;
      ImageView iconOrders = ViewBindings.findChildViewById(rootView, id);
      if (iconOrders == null) {
        break missingId;
      }

      id = R.id.iconRecommend;
      ImageView iconRecommend = ViewBindings.findChildViewById(rootView, id);
      if (iconRecommend == null) {
        break missingId;
      }

      id = R.id.labelHome;
      TextView labelHome = ViewBindings.findChildViewById(rootView, id);
      if (labelHome == null) {
        break missingId;
      }

      id = R.id.labelMine;
      TextView labelMine = ViewBindings.findChildViewById(rootView, id);
      if (labelMine == null) {
        break missingId;
      }

      id = R.id.labelOrders;
      TextView labelOrders = ViewBindings.findChildViewById(rootView, id);
      if (labelOrders == null) {
        break missingId;
      }

      id = R.id.labelRecommend;
      TextView labelRecommend = ViewBindings.findChildViewById(rootView, id);
      if (labelRecommend == null) {
        break missingId;
      }

      // findChildViewById searches the whole subtree under the root, so the tab, icon and label
      // views are found whether or not they sit inside navBar.
      id = R.id.navBar;
      LinearLayout navBar = ViewBindings.findChildViewById(rootView, id);
      if (navBar == null) {
        break missingId;
      }

      id = R.id.tabHome;
      LinearLayout tabHome = ViewBindings.findChildViewById(rootView, id);
      if (tabHome == null) {
        break missingId;
      }

      id = R.id.tabMine;
      LinearLayout tabMine = ViewBindings.findChildViewById(rootView, id);
      if (tabMine == null) {
        break missingId;
      }

      id = R.id.tabOrders;
      LinearLayout tabOrders = ViewBindings.findChildViewById(rootView, id);
      if (tabOrders == null) {
        break missingId;
      }

      id = R.id.tabRecommend;
      LinearLayout tabRecommend = ViewBindings.findChildViewById(rootView, id);
      if (tabRecommend == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout's root is not a LinearLayout, even when every
      // child was found.
      return new ActivityNativeMainBinding((LinearLayout) rootView, container, iconHome, iconMine,
          iconOrders, iconRecommend, labelHome, labelMine, labelOrders, labelRecommend, navBar,
          tabHome, tabMine, tabOrders, tabRecommend);
    }
    // Worked case: container and all four icons found, labelHome absent, so id is R.id.labelHome
    // and the message ends in a name of the form package:id/labelHome.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
