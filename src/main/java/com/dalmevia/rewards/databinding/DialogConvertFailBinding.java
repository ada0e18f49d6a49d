/*
 * Inflates the dialog_convert_fail layout, or wraps a copy that is already inflated, and holds its
 * root LinearLayout and seven child views in final fields. Both inflate overloads finish in bind,
 * which is the only caller of the private constructor. An object therefore exists only after every
 * required child has been found, and a layout lacking any of them makes bind throw instead.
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

public final class DialogConvertFailBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView btnClose;

  @NonNull
  public final TextView btnCopyLink;

  @NonNull
  public final TextView btnOpen;

  @NonNull
  public final TextView btnSearch;

  @NonNull
  public final LinearLayout card;

  @NonNull
  public final TextView tvDesc;

  @NonNull
  public final TextView tvHeader;

  private DialogConvertFailBinding(@NonNull LinearLayout rootView, @NonNull ImageView btnClose,
      @NonNull TextView btnCopyLink, @NonNull TextView btnOpen, @NonNull TextView btnSearch,
      @NonNull LinearLayout card, @NonNull TextView tvDesc, @NonNull TextView tvHeader) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.btnCopyLink = btnCopyLink;
    this.btnOpen = btnOpen;
    this.btnSearch = btnSearch;
    this.card = card;
    this.tvDesc = tvDesc;
    this.tvHeader = tvHeader;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogConvertFailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogConvertFailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here so that the inflater returns the layout's own root. With true it
    // would return parent, and bind would then search the wrong view. A non-null parent still
    // supplies layout params for the root.
    View root = inflater.inflate(R.layout.dialog_convert_fail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogConvertFailBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each step stores the ID in id before its lookup, so after a break out of this block id names
    // the first child that was not found.
    missingId: {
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

      id = R.id.btnOpen;
      TextView btnOpen = ViewBindings.findChildViewById(rootView, id);
      if (btnOpen == null) {
        break missingId;
      }

      id = R.id.btnSearch;
      TextView btnSearch = ViewBindings.findChildViewById(rootView, id);
      if (btnSearch == null) {
        break missingId;
      }

      id = R.id.card;
      LinearLayout card = ViewBindings.findChildViewById(rootView, id);
      if (card == null) {
        break missingId;
      }

      id = R.id.tvDesc;
      TextView tvDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvDesc == null) {
        break missingId;
      }

      id = R.id.tvHeader;
      TextView tvHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvHeader == null) {
        break missingId;
      }

      return new DialogConvertFailBinding((LinearLayout) rootView, btnClose, btnCopyLink, btnOpen,
          btnSearch, card, tvDesc, tvHeader);
    }
    // getResourceName turns the int ID into a readable name. For example, if btnClose and
    // btnCopyLink are found but btnOpen is not, id is R.id.btnOpen and the message ends with a
    // name of the form package:id/btnOpen.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
