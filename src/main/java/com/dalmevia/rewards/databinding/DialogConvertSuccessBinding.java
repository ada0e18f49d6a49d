/*
 * Inflates the dialog_convert_success layout, or wraps an inflated copy, and exposes its root
 * LinearLayout and thirteen child views as final fields. The two inflate overloads feed into bind,
 * which looks up every child by ID in a fixed order and only then calls the private constructor.
 * If any child is absent, bind throws and no binding is returned, so code holding an instance can
 * use every field without a null check.
 */
package com.dalmevia.rewards.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalmevia.rewards.R;

public final class DialogConvertSuccessBinding implements ViewBinding {
  /**
   * Kept private and returned by getRoot typed as LinearLayout, which is narrower than the View
   * type that the ViewBinding interface declares.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout boxCompareTip;

  @NonNull
  public final ImageView btnClose;

  @NonNull
  public final TextView btnCopyLink;

  @NonNull
  public final TextView btnEarn;

  @NonNull
  public final TextView btnView;

  @NonNull
  public final LinearLayout card;

  @NonNull
  public final ImageView ivPic;

  @NonNull
  public final TextView tvCommission;

  @NonNull
  public final TextView tvCompareBody;

  @NonNull
  public final TextView tvCompareTip;

  @NonNull
  public final TextView tvHeader;

  @NonNull
  public final TextView tvPrice;

  @NonNull
  public final TextView tvTitle;

  private DialogConvertSuccessBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout boxCompareTip, @NonNull ImageView btnClose,
      @NonNull TextView btnCopyLink, @NonNull TextView btnEarn, @NonNull TextView btnView,
      @NonNull LinearLayout card, @NonNull ImageView ivPic, @NonNull TextView tvCommission,
      @NonNull TextView tvCompareBody, @NonNull TextView tvCompareTip,
      @NonNull TextView tvHeader, @NonNull TextView tvPrice, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.boxCompareTip = boxCompareTip;
    this.btnClose = btnClose;
    this.btnCopyLink = btnCopyLink;
    this.btnEarn = btnEarn;
    this.btnView = btnView;
    this.card = card;
    this.ivPic = ivPic;
    this.tvCommission = tvCommission;
    this.tvCompareBody = tvCompareBody;
    this.tvCompareTip = tvCompareTip;
    this.tvHeader = tvHeader;
    this.tvPrice = tvPrice;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogConvertSuccessBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no container to build layout params from, so the root's
    // layout_ attributes do not produce layout params until a container adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogConvertSuccessBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_convert_success, parent, false);
    // Adding the root here, instead of inflating with attach set to true, keeps root pointing at
    // the layout itself. attachToParent true needs a non-null parent, since addView is called on
    // it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogConvertSuccessBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Lookups run in field order and stop at the first null, so only one missing ID is reported
    // even if several are absent.
    missingId: {
      id = R.id.boxCompareTip;
      LinearLayout boxCompareTip = ViewBindings.findChildViewById(rootView, id);
      if (boxCompareTip == null) {
        break missingId;
      }

      id = R.id.btnClose;
      ImageView btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btnCopyLink;
      TextView btnCopyLink = ViewBindings.findChildViewById(rootView, id);
      if (btnCopyLink == null) {
        break missingId;
      }

      id = R.id.btnEarn;
      TextView btnEarn = ViewBindings.findChildViewById(rootView, id);
      if (btnEarn == null) {
        break missingId;
      }

      id = R.id.btnView;
      TextView btnView = ViewBindings.findChildViewById(rootView, id);
      if (btnView == null) {
        break missingId;
      }

      id = R.id.card;
      LinearLayout card = ViewBindings.findChildViewById(rootView, id);
      if (card == null) {
        break missingId;
      }

      id = R.id.ivPic;
      ImageView ivPic = ViewBindings.findChildViewById(rootView, id);
      if (ivPic == null) {
        break missingId;
      }

      id = R.id.tvCommission;
      TextView tvCommission = ViewBindings.findChildViewById(rootView, id);
      if (tvCommission == null) {
        break missingId;
      }

      id = R.id.tvCompareBody;
      TextView tvCompareBody = ViewBindings.findChildViewById(rootView, id);
      if (tvCompareBody == null) {
        break missingId;
      }

      id = R.id.tvCompareTip;
      TextView tvCompareTip = ViewBindings.findChildViewById(rootView, id);
      if (tvCompareTip == null) {
        break missingId;
      }

      id = R.id.tvHeader;
      TextView tvHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvHeader == null) {
        break missingId;
      }

      id = R.id.tvPrice;
      TextView tvPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvPrice == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Reached only when all thirteen lookups returned non-null. The cast assumes the root passed
      // to bind is a LinearLayout and throws ClassCastException otherwise.
      return new DialogConvertSuccessBinding((LinearLayout) rootView, boxCompareTip, btnClose,
          btnCopyLink, btnEarn, btnView, card, ivPic, tvCommission, tvCompareBody, tvCompareTip,
          tvHeader, tvPrice, tvTitle);
    }
    // id still holds the ID whose lookup failed. If, say, boxCompareTip is missing, the message
    // names it even when all twelve later children exist.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
