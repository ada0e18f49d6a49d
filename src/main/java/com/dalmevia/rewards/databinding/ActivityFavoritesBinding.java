/*
 * Holds typed references to three views of the activity_favorites layout, whose root is a
 * FrameLayout. The inflate overloads build the view tree and pass it to bind, which looks up each
 * required child by id and creates the binding only when all three are found. Because the
 * constructor is private, every instance comes from bind, so each public field is non-null and set
 * once.
 */
package com.dalmevia.rewards.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalmevia.rewards.R;

public final class ActivityFavoritesBinding implements ViewBinding {
    private final FrameLayout rootView;
    public final RecyclerView recycler;
    public final SwipeRefreshLayout refresh;
    public final TextView tvState;
    private ActivityFavoritesBinding(FrameLayout rootView, RecyclerView recycler, SwipeRefreshLayout refresh, TextView tvState) {
        this.rootView = rootView;
        this.recycler = recycler;
        this.refresh = refresh;
        this.tvState = tvState;
    }
    @Override public FrameLayout getRoot() { return rootView; }

    public static ActivityFavoritesBinding inflate(LayoutInflater inflater) { return inflate(inflater, null, false); }

    public static ActivityFavoritesBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_favorites, parent, false);
        // The inflater is always told not to attach, so the root is added here instead. Passing
        // attachToParent true therefore needs a non-null parent, and the parent still lets the
        // inflater build the root's layout params.
        if (attachToParent) { parent.addView(root); }
        return bind(root);
    }

    public static ActivityFavoritesBinding bind(View rootView) {
        int id;
        // id always holds the lookup in progress, so a break names the first missing view. For
        // example, if recycler and refresh are found but tvState is not, the message reports
        // tvState.
        missingId: {
            id = R.id.recycler;
            RecyclerView recycler = ViewBindings.findChildViewById(rootView, id);
            if (recycler == null) { break missingId; }

            id = R.id.refresh;
            SwipeRefreshLayout refresh = ViewBindings.findChildViewById(rootView, id);
            if (refresh == null) { break missingId; }

            id = R.id.tvState;
            TextView tvState = ViewBindings.findChildViewById(rootView, id);
            if (tvState == null) { break missingId; }

            return new ActivityFavoritesBinding((FrameLayout) rootView, recycler, refresh, tvState);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
