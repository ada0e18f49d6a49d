/*
 * Binds the ten required views of the activity_item_detail layout, whose root is a LinearLayout,
 * to typed public final fields. Either inflate overload builds the tree and passes its root to
 * bind. bind looks up the views one after another and constructs the binding only when every
 * lookup succeeds; otherwise it throws, naming the first id it could not find. Because the
 * constructor is private, every instance comes from bind and has no null fields.
 */
package com.dalmevia.rewards.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalmevia.rewards.R;

public final class ActivityItemDetailBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final TextView btnBuy;
    public final TextView btnCopy;
    public final ImageView imgCover;
    public final TextView tvCommission;
    public final TextView tvCoupon;
    public final TextView tvOrigin;
    public final TextView tvPrice;
    public final TextView tvSales;
    public final TextView tvTip;
    public final TextView tvTitle;
    /**
     * Stores the views as found; it is called only from bind, after each view has been checked
     * against null.
     */
    private ActivityItemDetailBinding(LinearLayout rootView, TextView btnBuy, TextView btnCopy, ImageView imgCover, TextView tvCommission, TextView tvCoupon, TextView tvOrigin, TextView tvPrice, TextView tvSales, TextView tvTip, TextView tvTitle) {
        this.rootView = rootView;
        this.btnBuy = btnBuy;
        this.btnCopy = btnCopy;
        this.imgCover = imgCover;
        this.tvCommission = tvCommission;
        this.tvCoupon = tvCoupon;
        this.tvOrigin = tvOrigin;
        this.tvPrice = tvPrice;
        this.tvSales = tvSales;
        this.tvTip = tvTip;
        this.tvTitle = tvTitle;
    }
    @Override public LinearLayout getRoot() { return rootView; }

    /**
     * Shorthand for inflating without a parent, so the root has no parent layout params until it
     * is added somewhere.
     */
    public static ActivityItemDetailBinding inflate(LayoutInflater inflater) { return inflate(inflater, null, false); }

    /**
     * attachToParent true requires a non-null parent, because addView is called on it here rather
     * than letting the inflater attach.
     */
    public static ActivityItemDetailBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_item_detail, parent, false);
        if (attachToParent) { parent.addView(root); }
        return bind(root);
    }

    public static ActivityItemDetailBinding bind(View rootView) {
        int id;
        // Lookups run in field order from btnBuy to tvTitle and stop at the first null. id is left
        // set to that lookup, and the message after the block reports it.
        missingId: {
            id = R.id.btnBuy;
            TextView btnBuy = ViewBindings.findChildViewById(rootView, id);
            if (btnBuy == null) { break missingId; }

            id = R.id.btnCopy;
            TextView btnCopy = ViewBindings.findChildViewById(rootView, id);
            if (btnCopy == null) { break missingId; }

            id = R.id.imgCover;
            ImageView imgCover = ViewBindings.findChildViewById(rootView, id);
            if (imgCover == null) { break missingId; }

            id = R.id.tvCommission;
            TextView tvCommission = ViewBindings.findChildViewById(rootView, id);
            if (tvCommission == null) { break missingId; }

            id = R.id.tvCoupon;
            TextView tvCoupon = ViewBindings.findChildViewById(rootView, id);
            if (tvCoupon == null) { break missingId; }

            id = R.id.tvOrigin;
            TextView tvOrigin = ViewBindings.findChildViewById(rootView, id);
            if (tvOrigin == null) { break missingId; }

            id = R.id.tvPrice;
            TextView tvPrice = ViewBindings.findChildViewById(rootView, id);
            if (tvPrice == null) { break missingId; }

            id = R.id.tvSales;
            TextView tvSales = ViewBindings.findChildViewById(rootView, id);
            if (tvSales == null) { break missingId; }

            id = R.id.tvTip;
            TextView tvTip = ViewBindings.findChildViewById(rootView, id);
            if (tvTip == null) { break missingId; }

            id = R.id.tvTitle;
            TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvTitle == null) { break missingId; }

            // The cast needs rootView to be a LinearLayout; a root of another type gives a
            // ClassCastException even when every child is present.
            return new ActivityItemDetailBinding((LinearLayout) rootView, btnBuy, btnCopy, imgCover, tvCommission, tvCoupon, tvOrigin, tvPrice, tvSales, tvTip, tvTitle);
        }
        // getResourceName gives the qualified form, e.g. com.dalmevia.rewards:id/tvTitle. It throws
        // Resources.NotFoundException for an id it cannot resolve.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
