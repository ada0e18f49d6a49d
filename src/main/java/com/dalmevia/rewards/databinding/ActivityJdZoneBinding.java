/*
 * Gives typed access to five views of the activity_jd_zone layout, whose root is a ScrollView: two
 * LinearLayout containers, an EditText and two TextViews. inflate builds the tree and bind
 * collects the views. bind returns a binding only when all five are present and otherwise throws
 * with the first missing id.
 */
package com.dalmevia.rewards.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalmevia.rewards.R;

public final class ActivityJdZoneBinding implements ViewBinding {
    private final ScrollView rootView;
    public final LinearLayout boxHot;
    public final TextView btnSearch;
    public final LinearLayout catGrid;
    public final EditText etKeyword;
    public final TextView tvTip;
    private ActivityJdZoneBinding(ScrollView rootView, LinearLayout boxHot, TextView btnSearch, LinearLayout catGrid, EditText etKeyword, TextView tvTip) {
        this.rootView = rootView;
        this.boxHot = boxHot;
        this.btnSearch = btnSearch;
        this.catGrid = catGrid;
        this.etKeyword = etKeyword;
        this.tvTip = tvTip;
    }
    @Override public ScrollView getRoot() { return rootView; }

    public static ActivityJdZoneBinding inflate(LayoutInflater inflater) { return inflate(inflater, null, false); }

    /**
     * The root is added to parent only when attachToParent is true, and parent must not be null in
     * that case; the inflater itself never attaches it.
     */
    public static ActivityJdZoneBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_jd_zone, parent, false);
        if (attachToParent) { parent.addView(root); }
        return bind(root);
    }

    public static ActivityJdZoneBinding bind(View rootView) {
        int id;
        // id is updated before each lookup so that, on a break, it names the lookup that failed.
        // For example, a missing catGrid stops the search before etKeyword and tvTip are tried.
        missingId: {
            id = R.id.boxHot;
            LinearLayout boxHot = ViewBindings.findChildViewById(rootView, id);
            if (boxHot == null) { break missingId; }

            id = R.id.btnSearch;
            TextView btnSearch = ViewBindings.findChildViewById(rootView, id);
            if (btnSearch == null) { break missingId; }

            id = R.id.catGrid;
            LinearLayout catGrid = ViewBindings.findChildViewById(rootView, id);
            if (catGrid == null) { break missingId; }

            id = R.id.etKeyword;
            EditText etKeyword = ViewBindings.findChildViewById(rootView, id);
            if (etKeyword == null) { break missingId; }

            id = R.id.tvTip;
            TextView tvTip = ViewBindings.findChildViewById(rootView, id);
            if (tvTip == null) { break missingId; }

            // bind requires rootView to be a ScrollView for this cast to succeed, including when
            // it is called directly rather than through inflate.
            return new ActivityJdZoneBinding((ScrollView) rootView, boxHot, btnSearch, catGrid, etKeyword, tvTip);
        }
        // The message names the id as package:type/name, e.g. com.dalmevia.rewards:id/catGrid.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
