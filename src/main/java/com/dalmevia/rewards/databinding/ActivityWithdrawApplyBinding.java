/*
 * Gives typed access to the activity_withdraw_apply layout: a ScrollView root and thirteen child
 * views, among them one EditText, a quickRow LinearLayout and several TextViews for text and
 * buttons. Both inflate overloads inflate the layout and pass the root to bind. bind looks each
 * child up by ID in a fixed order and either builds the holder through the private constructor or
 * throws, naming the first view it did not find. A returned instance therefore has every field
 * set.
 */
package com.dalmevia.rewards.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalmevia.rewards.R;

public final class ActivityWithdrawApplyBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final LinearLayout btnAlipay;

  /**
   * btnAll, btnBack and btnSubmit are TextViews, while the other two btn fields are LinearLayouts,
   * so code that treats every btn field as one widget type will not compile.
   */
  @NonNull
  public final TextView btnAll;

  @NonNull
  public final TextView btnBack;

  @NonNull
  public final TextView btnSubmit;

  @NonNull
  public final LinearLayout btnWechat;

  /**
   * The only EditText in the layout; bind checks only that it exists, so its input type and any
   * limits on its text come from the layout, not from here.
   */
  @NonNull
  public final EditText etAmount;

  @NonNull
  public final LinearLayout quickRow;

  @NonNull
  public final TextView tvAlipay;

  @NonNull
  public final TextView tvAssetTip;

  @NonNull
  public final TextView tvBalance;

  @NonNull
  public final TextView tvError;

  @NonNull
  public final TextView tvExpect;

  @NonNull
  public final TextView tvWechat;

  /**
   * Private; bind calls it only after all thirteen lookups succeed, and the argument order must
   * match that call.
   */
  private ActivityWithdrawApplyBinding(@NonNull ScrollView rootView,
      @NonNull LinearLayout btnAlipay, @NonNull TextView btnAll, @NonNull TextView btnBack,
      @NonNull TextView btnSubmit, @NonNull LinearLayout btnWechat, @NonNull EditText etAmount,
      @NonNull LinearLayout quickRow, @NonNull TextView tvAlipay, @NonNull TextView tvAssetTip,
      @NonNull TextView tvBalance, @NonNull TextView tvError, @NonNull TextView tvExpect,
      @NonNull TextView tvWechat) {
    this.rootView = rootView;
    this.btnAlipay = btnAlipay;
    this.btnAll = btnAll;
    this.btnBack = btnBack;
    this.btnSubmit = btnSubmit;
    this.btnWechat = btnWechat;
    this.etAmount = etAmount;
    this.quickRow = quickRow;
    this.tvAlipay = tvAlipay;
    this.tvAssetTip = tvAssetTip;
    this.tvBalance = tvBalance;
    this.tvError = tvError;
    this.tvExpect = tvExpect;
    this.tvWechat = tvWechat;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWithdrawApplyBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent leaves the root without a container's LayoutParams, so its own layout_ size
    // attributes are ignored.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWithdrawApplyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent, when given, only shapes LayoutParams because attachToRoot is false; the next line
    // attaches the view and throws if attachToParent is true with a null parent.
    View root = inflater.inflate(R.layout.activity_withdraw_apply, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityWithdrawApplyBinding bind(@NonNull View rootView) {
    // id keeps the last looked-up view ID so a missing view can be reported by name.
    int id;
    // Checks run in alphabetical order of ID; the first null breaks out, so only one missing view
    // is reported per call.
    missingId: {
      id = R.id.btnAlipay;
      LinearLayout btnAlipay = ViewBindings.findChildViewById(rootView, id);
      if (btnAlipay == null) {
        break missingId;
      }

      id = R.id.btnAll;
      TextView btnAll = ViewBindings.findChildViewById(rootView, id);
      if (btnAll == null) {
        break missingId;
      }

      id = R.id.btnBack;
      TextView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnSubmit;
      TextView btnSubmit = ViewBindings.findChildViewById(rootView, id);
      if (btnSubmit == null) {
        break missingId;
      }

      id = R.id.btnWechat;
      LinearLayout btnWechat = ViewBindings.findChildViewById(rootView, id);
      if (btnWechat == null) {
        break missingId;
      }

      id = R.id.etAmount;
      EditText etAmount = ViewBindings.findChildViewById(rootView, id);
      if (etAmount == null) {
        break missingId;
      }

      id = R.id.quickRow;
      LinearLayout quickRow = ViewBindings.findChildViewById(rootView, id);
      if (quickRow == null) {
        break missingId;
      }

      id = R.id.tvAlipay;
      TextView tvAlipay = ViewBindings.findChildViewById(rootView, id);
      if (tvAlipay == null) {
        break missingId;
      }

      id = R.id.tvAssetTip;
      TextView tvAssetTip = ViewBindings.findChildViewById(rootView, id);
      if (tvAssetTip == null) {
        break missingId;
      }

      id = R.id.tvBalance;
      TextView tvBalance = ViewBindings.findChildViewById(rootView, id);
      if (tvBalance == null) {
        break missingId;
      }

      id = R.id.tvError;
      TextView tvError = ViewBindings.findChildViewById(rootView, id);
      if (tvError == null) {
        break missingId;
      }

      id = R.id.tvExpect;
      TextView tvExpect = ViewBindings.findChildViewById(rootView, id);
      if (tvExpect == null) {
        break missingId;
      }

      id = R.id.tvWechat;
      TextView tvWechat = ViewBindings.findChildViewById(rootView, id);
      if (tvWechat == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout's root is not a ScrollView.
      return new ActivityWithdrawApplyBinding((ScrollView) rootView, btnAlipay, btnAll, btnBack,
          btnSubmit, btnWechat, etAmount, quickRow, tvAlipay, tvAssetTip, tvBalance, tvError,
          tvExpect, tvWechat);
    }
    // Worked case: all five btn views found, etAmount absent, so id is R.id.etAmount and the
    // message ends in a name of the form package:id/etAmount.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
