/*
 * Inflates the fragment_orders layout, or wraps a copy already inflated, and keeps its root
 * LinearLayout and fourteen child views in final fields. Besides eleven TextViews and a
 * LinearLayout, the children include a RecyclerView and a SwipeRefreshLayout. Every construction
 * path runs through bind, which resolves the children one by one in declared order and calls the
 * private constructor only when all are present. Consumers can therefore use the recycler and
 * refresh fields directly, with no null checks.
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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalmevia.rewards.R;

public final class FragmentOrdersBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnRecover;

  @NonNull
  public final TextView btnWithdraw;

  /**
   * Typed as RecyclerView so callers can set an adapter and layout manager without casting. The
   * generic lookup in bind takes this type from the assignment.
   */
  @NonNull
  public final RecyclerView recycler;

  /**
   * Held as SwipeRefreshLayout for the same reason. If the view with this ID in the layout were of
   * another type, the assignment in bind would throw ClassCastException.
   */
  @NonNull
  public final SwipeRefreshLayout refresh;

  @NonNull
  public final LinearLayout syncBar;

  @NonNull
  public final TextView tvBalance;

  @NonNull
  public final TextView tvEmpty;

  @NonNull
  public final TextView tvFrozen;

  @NonNull
  public final TextView tvOrderInvalid;

  @NonNull
  public final TextView tvOrderRunning;

  @NonNull
  public final TextView tvOrderTotal;

  @NonNull
  public final TextView tvPending;

  @NonNull
  public final TextView tvSyncHint;

  @NonNull
  public final TextView tvTotalSaved;

  /**
   * Private and called only from bind, with all fifteen references already checked non-null there.
   * The assignments below run once, and because every field is final the references never change
   * afterwards.
   */
  private FragmentOrdersBinding(@NonNull LinearLayout rootView, @NonNull TextView btnRecover,
      @NonNull TextView btnWithdraw, @NonNull RecyclerView recycler,
      @NonNull SwipeRefreshLayout refresh, @NonNull LinearLayout syncBar,
      @NonNull TextView tvBalance, @NonNull TextView tvEmpty, @NonNull TextView tvFrozen,
      @NonNull TextView tvOrderInvalid, @NonNull TextView tvOrderRunning,
      @NonNull TextView tvOrderTotal, @NonNull TextView tvPending, @NonNull TextView tvSyncHint,
      @NonNull TextView tvTotalSaved) {
    this.rootView = rootView;
    this.btnRecover = btnRecover;
    this.btnWithdraw = btnWithdraw;
    this.recycler = recycler;
    this.refresh = refresh;
    this.syncBar = syncBar;
    this.tvBalance = tvBalance;
    this.tvEmpty = tvEmpty;
    this.tvFrozen = tvFrozen;
    this.tvOrderInvalid = tvOrderInvalid;
    this.tvOrderRunning = tvOrderRunning;
    this.tvOrderTotal = tvOrderTotal;
    this.tvPending = tvPending;
    this.tvSyncHint = tvSyncHint;
    this.tvTotalSaved = tvTotalSaved;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOrdersBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to calling the three-argument overload with no parent and no attach.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOrdersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflater returns the inflated root itself, and a non-null
    // parent only lends layout params. Attachment is done by hand afterwards so that bind always
    // sees the layout's own root.
    View root = inflater.inflate(R.layout.fragment_orders, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOrdersBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // The lookups proceed from btnRecover to tvTotalSaved and leave the block at the first null,
    // so id ends as the ID of the earliest missing child.
    missingId: {
      id = R.id.btnRecover;
      TextView btnRecover = ViewBindings.findChildViewById(rootView, id);
      if (btnRecover == null) {
        break missingId;
      }

      id = R.id.btnWithdraw;
      TextView btnWithdraw = ViewBindings.findChildViewById(rootView, id);
      if (btnWithdraw == null) {
        break missingId;
      }

      id = R.id.recycler;
      RecyclerView recycler = ViewBindings.findChildViewById(rootView, id);
      if (recycler == null) {
        break missingId;
      }

      id = R.id.refresh;
      SwipeRefreshLayout refresh = ViewBindings.findChildViewById(rootView, id);
      if (refresh == null) {
        break missingId;
      }

      id = R.id.syncBar;
      LinearLayout syncBar = ViewBindings.findChildViewById(rootView, id);
      if (syncBar == null) {
        break missingId;
      }

      id = R.id.tvBalance;
      TextView tvBalance = ViewBindings.findChildViewById(rootView, id);
      if (tvBalance == null) {
        break missingId;
      }

      id = R.id.tvEmpty;
      TextView tvEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvEmpty == null) {
        break missingId;
      }

      id = R.id.tvFrozen;
      TextView tvFrozen = ViewBindings.findChildViewById(rootView, id);
      if (tvFrozen == null) {
        break missingId;
      }

      id = R.id.tvOrderInvalid;
      TextView tvOrderInvalid = ViewBindings.findChildViewById(rootView, id);
      if (tvOrderInvalid == null) {
        break missingId;
      }

      id = R.id.tvOrderRunning;
      TextView tvOrderRunning = ViewBindings.findChildViewById(rootView, id);
      if (tvOrderRunning == null) {
        break missingId;
      }

      id = R.id.tvOrderTotal;
      TextView tvOrderTotal = ViewBindings.findChildViewById(rootView, id);
      if (tvOrderTotal == null) {
        break missingId;
      }

      id = R.id.tvPending;
      TextView tvPending = ViewBindings.findChildViewById(rootView, id);
      if (tvPending == null) {
        break missingId;
      }

      id = R.id.tvSyncHint;
      TextView tvSyncHint = ViewBindings.findChildViewById(rootView, id);
      if (tvSyncHint == null) {
        break missingId;
      }

      id = R.id.tvTotalSaved;
      TextView tvTotalSaved = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalSaved == null) {
        break missingId;
      }

      // Reached only when all fourteen children were found. The root must be a LinearLayout, or
      // this cast throws ClassCastException.
      return new FragmentOrdersBinding((LinearLayout) rootView, btnRecover, btnWithdraw, recycler,
          refresh, syncBar, tvBalance, tvEmpty, tvFrozen, tvOrderInvalid, tvOrderRunning,
          tvOrderTotal, tvPending, tvSyncHint, tvTotalSaved);
    }
    // Worked case: if the layout has btnRecover and btnWithdraw but no view with the recycler ID,
    // id equals R.id.recycler here and the message ends with a name of the form
    // package:id/recycler.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
