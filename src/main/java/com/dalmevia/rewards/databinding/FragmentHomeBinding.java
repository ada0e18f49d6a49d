/*
 * Inflates the fragment_home layout, or binds to one already inflated, and stores its root
 * LinearLayout and eleven child views (three LinearLayouts and eight TextViews) in final fields.
 * Callers get an instance from either inflate overload or from bind directly. All three routes
 * reach bind, which searches for each ID in turn and throws on the first one that is absent.
 */
package com.dalmevia.rewards.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalmevia.rewards.R;

public final class FragmentHomeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout boxJd;

  @NonNull
  public final LinearLayout boxSearch;

  @NonNull
  public final TextView btnPaste;

  @NonNull
  public final TextView btnSearchGo;

  @NonNull
  public final LinearLayout clipBar;

  @NonNull
  public final TextView clipClose;

  @NonNull
  public final TextView clipCoupon;

  @NonNull
  public final TextView clipSearch;

  @NonNull
  public final TextView clipTag;

  @NonNull
  public final TextView clipText;

  @NonNull
  public final TextView tvSearchHint;

  /**
   * Private so that the only way to build the object is through bind, which has already checked
   * each argument for null.
   */
  private FragmentHomeBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout boxJd,
      @NonNull LinearLayout boxSearch, @NonNull TextView btnPaste, @NonNull TextView btnSearchGo,
      @NonNull LinearLayout clipBar, @NonNull TextView clipClose, @NonNull TextView clipCoupon,
      @NonNull TextView clipSearch, @NonNull TextView clipTag, @NonNull TextView clipText,
      @NonNull TextView tvSearchHint) {
    this.rootView = rootView;
    this.boxJd = boxJd;
    this.boxSearch = boxSearch;
    this.btnPaste = btnPaste;
    this.btnSearchGo = btnSearchGo;
    this.clipBar = clipBar;
    this.clipClose = clipClose;
    this.clipCoupon = clipCoupon;
    this.clipSearch = clipSearch;
    this.clipTag = clipTag;
    this.clipText = clipText;
    this.tvSearchHint = tvSearchHint;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating without a parent, which leaves the root detached and without layout
    // params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflate call is told not to attach, so it returns the inflated root. Attaching is done
    // by hand below so that bind still receives that root rather than parent.
    View root = inflater.inflate(R.layout.fragment_home, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHomeBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // The labeled block acts as the single exit for failure: every null lookup breaks to the code
    // after it, while success returns from inside.
    missingId: {
      id = R.id.boxJd;
      LinearLayout boxJd = ViewBindings.findChildViewById(rootView, id);
      if (boxJd == null) {
        break missingId;
      }

      id = R.id.boxSearch;
      LinearLayout boxSearch = ViewBindings.findChildViewById(rootView, id);
      if (boxSearch == null) {
        break missingId;
      }

      id = R.id.btnPaste;
      TextView btnPaste = ViewBindings.findChildViewById(rootView, id);
      if (btnPaste == null) {
        break missingId;
      }

      id = R.id.btnSearchGo;
      TextView btnSearchGo = ViewBindings.findChildViewById(rootView, id);
      if (btnSearchGo == null) {
        break missingId;
      }

      id = R.id.clipBar;
      LinearLayout clipBar = ViewBindings.findChildViewById(rootView, id);
      if (clipBar == null) {
        break missingId;
      }

      id = R.id.clipClose;
      TextView clipClose = ViewBindings.findChildViewById(rootView, id);
      if (clipClose == null) {
        break missingId;
      }

      id = R.id.clipCoupon;
      TextView clipCoupon = ViewBindings.findChildViewById(rootView, id);
      if (clipCoupon == null) {
        break missingId;
      }

      id = R.id.clipSearch;
      TextView clipSearch = ViewBindings.findChildViewById(rootView, id);
      if (clipSearch == null) {
        break missingId;
      }

      id = R.id.clipTag;
      TextView clipTag = ViewBindings.findChildViewById(rootView, id);
      if (clipTag == null) {
        break missingId;
      }

      id = R.id.clipText;
      TextView clipText = ViewBindings.findChildViewById(rootView, id);
      if (clipText == null) {
        break missingId;
      }

      id = R.id.tvSearchHint;
      TextView tvSearchHint = ViewBindings.findChildViewById(rootView, id);
      if (tvSearchHint == null) {
        break missingId;
      }

      // The root must be a LinearLayout for this cast to succeed; given any other kind of View,
      // bind throws ClassCastException here.
      return new FragmentHomeBinding((LinearLayout) rootView, boxJd, boxSearch, btnPaste, btnSearchGo,
          clipBar, clipClose, clipCoupon, clipSearch, clipTag, clipText, tvSearchHint);
    }
    // Worked case: if boxJd and boxSearch are found but btnPaste is not, the break leaves id equal
    // to R.id.btnPaste. The exception text then becomes the prefix joined to a name of the form
    // package:id/btnPaste.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
