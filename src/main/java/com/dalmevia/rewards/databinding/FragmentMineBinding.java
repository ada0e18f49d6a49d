/*
 * Inflates the fragment_mine layout, whose root is a ScrollView, or binds to an existing copy, and
 * exposes thirteen child views as final fields: six LinearLayouts, six TextViews and one
 * ImageView. Both inflate overloads end in bind, which finds each child by ID and builds the
 * object only if none is missing. Every field of an existing instance is therefore non-null.
 */
package com.dalmevia.rewards.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalmevia.rewards.R;

public final class FragmentMineBinding implements ViewBinding {
  /**
   * The root is a ScrollView, so getRoot returns that type and bind casts to it; the children that
   * bind finds all sit inside it.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView btnLogout;

  @NonNull
  public final LinearLayout itemFavorites;

  @NonNull
  public final LinearLayout itemMessages;

  @NonNull
  public final LinearLayout itemSecurity;

  @NonNull
  public final LinearLayout itemSettings;

  @NonNull
  public final LinearLayout itemWithdraw;

  @NonNull
  public final ImageView ivAvatar;

  @NonNull
  public final TextView tvAvatar;

  @NonNull
  public final TextView tvIcp;

  @NonNull
  public final TextView tvNickname;

  @NonNull
  public final TextView tvPhone;

  @NonNull
  public final TextView tvVersion;

  @NonNull
  public final LinearLayout userCard;

  private FragmentMineBinding(@NonNull ScrollView rootView, @NonNull TextView btnLogout,
      @NonNull LinearLayout itemFavorites, @NonNull LinearLayout itemMessages,
      @NonNull LinearLayout itemSecurity, @NonNull LinearLayout itemSettings,
      @NonNull LinearLayout itemWithdraw, @NonNull ImageView ivAvatar, @NonNull TextView tvAvatar,
      @NonNull TextView tvIcp, @NonNull TextView tvNickname, @NonNull TextView tvPhone,
      @NonNull TextView tvVersion, @NonNull LinearLayout userCard) {
    this.rootView = rootView;
    this.btnLogout = btnLogout;
    this.itemFavorites = itemFavorites;
    this.itemMessages = itemMessages;
    this.itemSecurity = itemSecurity;
    this.itemSettings = itemSettings;
    this.itemWithdraw = itemWithdraw;
    this.ivAvatar = ivAvatar;
    this.tvAvatar = tvAvatar;
    this.tvIcp = tvIcp;
    this.tvNickname = tvNickname;
    this.tvPhone = tvPhone;
    this.tvVersion = tvVersion;
    this.userCard = userCard;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMineBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent and no attach, so the returned root is detached and has no layout params
    // from a container until one adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When a parent is given, the inflater uses it only to create layout params for the root.
    // Attach stays false so that the return value is the ScrollView itself, which bind needs.
    View root = inflater.inflate(R.layout.fragment_mine, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true, since addView is called on it
      // directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMineBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each lookup first records its ID in id. A null result breaks out of the block with id still
    // naming that child, so the failure path below knows which one was missing.
    missingId: {
      id = R.id.btnLogout;
      TextView btnLogout = ViewBindings.findChildViewById(rootView, id);
      if (btnLogout == null) {
        break missingId;
      }

      id = R.id.itemFavorites;
      LinearLayout itemFavorites = ViewBindings.findChildViewById(rootView, id);
      if (itemFavorites == null) {
        break missingId;
      }

      id = R.id.itemMessages;
      LinearLayout itemMessages = ViewBindings.findChildViewById(rootView, id);
      if (itemMessages == null) {
        break missingId;
      }

      id = R.id.itemSecurity;
      LinearLayout itemSecurity = ViewBindings.findChildViewById(rootView, id);
      if (itemSecurity == null) {
        break missingId;
      }

      id = R.id.itemSettings;
      LinearLayout itemSettings = ViewBindings.findChildViewById(rootView, id);
      if (itemSettings == null) {
        break missingId;
      }

      id = R.id.itemWithdraw;
      LinearLayout itemWithdraw = ViewBindings.findChildViewById(rootView, id);
      if (itemWithdraw == null) {
        break missingId;
      }

      id = R.id.ivAvatar;
      ImageView ivAvatar = ViewBindings.findChildViewById(rootView, id);
      if (ivAvatar == null) {
        break missingId;
      }

      id = R.id.tvAvatar;
      TextView tvAvatar = ViewBindings.findChildViewById(rootView, id);
      if (tvAvatar == null) {
        break missingId;
      }

      id = R.id.tvIcp;
      TextView tvIcp = ViewBindings.findChildViewById(rootView, id);
      if (tvIcp == null) {
        break missingId;
      }

      id = R.id.tvNickname;
      TextView tvNickname = ViewBindings.findChildViewById(rootView, id);
      if (tvNickname == null) {
        break missingId;
      }

      id = R.id.tvPhone;
      TextView tvPhone = ViewBindings.findChildViewById(rootView, id);
      if (tvPhone == null) {
        break missingId;
      }

      id = R.id.tvVersion;
      TextView tvVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvVersion == null) {
        break missingId;
      }

      id = R.id.userCard;
      LinearLayout userCard = ViewBindings.findChildViewById(rootView, id);
      if (userCard == null) {
        break missingId;
      }

      // Runs only after all thirteen lookups succeed. If bind was given a root that is not a
      // ScrollView, this cast throws ClassCastException.
      return new FragmentMineBinding((ScrollView) rootView, btnLogout, itemFavorites, itemMessages,
          itemSecurity, itemSettings, itemWithdraw, ivAvatar, tvAvatar, tvIcp, tvNickname, tvPhone,
          tvVersion, userCard);
    }
    // getResourceName maps the int to its full name. For example, if the layout lacks tvIcp while
    // the eight children before it exist, the exception reads the prefix followed by a name of the
    // form package:id/tvIcp.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
