/*
 * Binds the views of the activity_login layout, rooted in a ScrollView, to eight public final
 * fields: one LinearLayout, three EditTexts and four TextViews. The inflate overloads produce the
 * tree and call bind, which finds each view by id in a fixed order. Unless all eight exist, bind
 * throws and names the first id not found. A binding is only ever built by bind, so each field is
 * non-null and set once.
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

public final class ActivityLoginBinding implements ViewBinding {
    private final ScrollView rootView;
    public final LinearLayout boxCode;
    public final TextView btnLogin;
    public final TextView btnSendCode;
    public final TextView btnSwitchMode;
    public final EditText etCode;
    public final EditText etEmail;
    public final EditText etPassword;
    public final TextView tvRecover;
    private ActivityLoginBinding(ScrollView rootView, LinearLayout boxCode, TextView btnLogin, TextView btnSendCode, TextView btnSwitchMode, EditText etCode, EditText etEmail, EditText etPassword, TextView tvRecover) {
        this.rootView = rootView;
        this.boxCode = boxCode;
        this.btnLogin = btnLogin;
        this.btnSendCode = btnSendCode;
        this.btnSwitchMode = btnSwitchMode;
        this.etCode = etCode;
        this.etEmail = etEmail;
        this.etPassword = etPassword;
        this.tvRecover = tvRecover;
    }
    /**
     * Returns the ScrollView root, typed more narrowly than ViewBinding's View, so callers can use
     * it without a cast.
     */
    @Override public ScrollView getRoot() { return rootView; }

    public static ActivityLoginBinding inflate(LayoutInflater inflater) { return inflate(inflater, null, false); }

    /**
     * The inflater never attaches the root; it is added to parent here only if attachToParent is
     * true, so a null parent with true fails at addView.
     */
    public static ActivityLoginBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_login, parent, false);
        if (attachToParent) { parent.addView(root); }
        return bind(root);
    }

    public static ActivityLoginBinding bind(View rootView) {
        int id;
        // Each null check breaks out with id still set to that lookup. For example, if etCode is
        // absent, boxCode through btnSwitchMode have already passed and the message names etCode.
        missingId: {
            id = R.id.boxCode;
            LinearLayout boxCode = ViewBindings.findChildViewById(rootView, id);
            if (boxCode == null) { break missingId; }

            id = R.id.btnLogin;
            TextView btnLogin = ViewBindings.findChildViewById(rootView, id);
            if (btnLogin == null) { break missingId; }

            id = R.id.btnSendCode;
            TextView btnSendCode = ViewBindings.findChildViewById(rootView, id);
            if (btnSendCode == null) { break missingId; }

            id = R.id.btnSwitchMode;
            TextView btnSwitchMode = ViewBindings.findChildViewById(rootView, id);
            if (btnSwitchMode == null) { break missingId; }

            id = R.id.etCode;
            EditText etCode = ViewBindings.findChildViewById(rootView, id);
            if (etCode == null) { break missingId; }

            id = R.id.etEmail;
            EditText etEmail = ViewBindings.findChildViewById(rootView, id);
            if (etEmail == null) { break missingId; }

            id = R.id.etPassword;
            EditText etPassword = ViewBindings.findChildViewById(rootView, id);
            if (etPassword == null) { break missingId; }

            id = R.id.tvRecover;
            TextView tvRecover = ViewBindings.findChildViewById(rootView, id);
            if (tvRecover == null) { break missingId; }

            // When bind is called directly, rootView must be a ScrollView or this cast throws
            // ClassCastException.
            return new ActivityLoginBinding((ScrollView) rootView, boxCode, btnLogin, btnSendCode, btnSwitchMode, etCode, etEmail, etPassword, tvRecover);
        }
        // Reports the missing view by resource name, e.g. com.dalmevia.rewards:id/etCode, rather than
        // the raw integer id.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
