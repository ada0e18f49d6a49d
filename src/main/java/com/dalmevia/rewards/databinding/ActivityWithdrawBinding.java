/*
 * Gives typed access to the activity_withdraw layout: a LinearLayout root holding a TextView
 * button, a RecyclerView and three TextViews. Both inflate overloads inflate the layout and pass
 * the root to bind, which looks up the five children by ID and either builds the holder through
 * the private constructor or throws, naming the first view it could not find.
 */
package com.dalmevia.rewards.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalmevia.rewards.R;

public final class ActivityWithdrawBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * A TextView, not a Button; click handling comes from listeners set by the caller or attributes
   * in the layout.
   */
  @NonNull
  public final TextView btnApplyWithdraw;

  @NonNull
  public final RecyclerView recycler;

  @NonNull
  public final TextView tvBalance;

  @NonNull
  public final TextView tvState;

  @NonNull
  public final TextView tvTip;

  /**
   * Private; bind reaches it only when all five lookups succeed, so no field is ever null.
   */
  private ActivityWithdrawBinding(@NonNull LinearLayout rootView,
      @NonNull TextView btnApplyWithdraw, @NonNull RecyclerView recycler,
      @NonNull TextView tvBalance, @NonNull TextView tvState, @NonNull TextView tvTip) {
    this.rootView = rootView;
    this.btnApplyWithdraw = btnApplyWithdraw;
    this.recycler = recycler;
    this.tvBalance = tvBalance;
    this.tvState = tvState;
    this.tvTip = tvTip;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWithdrawBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's own layout_ size attributes are ignored, since no container
    // supplies LayoutParams.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWithdrawBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only shapes the LayoutParams; the next line attaches the view and throws if
    // attachToParent is true while parent is null.
    View root = inflater.inflate(R.layout.activity_withdraw, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityWithdrawBinding bind(@NonNull View rootView) {
    // id keeps the last looked-up view ID so a missing view can be reported by name.
    int id;
    // Lookups run in alphabetical order of ID; the first miss ends the block with id still holding
    // that view's ID.
    missingId: {
      id = R.id.btnApplyWithdraw;
      TextView btnApplyWithdraw = ViewBindings.findChildViewById(rootView, id);
      if (btnApplyWithdraw == null) {
        break missingId;
      }

      id = R.id.recycler;
      RecyclerView recycler = ViewBindings.findChildViewById(rootView, id);
      if (recycler == null) {
        break missingId;
      }

      id = R.id.tvBalance;
      TextView tvBalance = ViewBindings.findChildViewById(rootView, id);
      if (tvBalance == null) {
        break missingId;
      }

      id = R.id.tvState;
      TextView tvState = ViewBindings.findChildViewById(rootView, id);
      if (tvState == null) {
        break missingId;
      }

      id = R.id.tvTip;
      TextView tvTip = ViewBindings.findChildViewById(rootView, id);
      if (tvTip == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout's root is not a LinearLayout.
      return new ActivityWithdrawBinding((LinearLayout) rootView, btnApplyWithdraw, recycler,
          tvBalance, tvState, tvTip);
    }
    // Worked case: btnApplyWithdraw and recycler found, tvBalance absent, so id is R.id.tvBalance
    // and the message ends in a name of the form package:id/tvBalance.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
