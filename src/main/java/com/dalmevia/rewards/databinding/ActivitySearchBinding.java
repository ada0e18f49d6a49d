/*
 * Gives typed access to the activity_search layout: a LinearLayout root, an EditText, a TextView
 * button, a RecyclerView, a SwipeRefreshLayout, four tab TextViews and a state TextView. Both
 * inflate overloads inflate the layout and pass its root to bind. bind looks each child up by ID
 * in a fixed order and either builds the holder through the private constructor or throws for the
 * first missing view, so every field is non-null on a returned instance.
 */
package com.dalmevia.rewards.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalmevia.rewards.R;

public final class ActivitySearchBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * A TextView, not a Button; any clickable behaviour comes from the layout or from listeners set
   * by the caller.
   */
  @NonNull
  public final TextView btnSearch;

  @NonNull
  public final EditText etKeyword;

  @NonNull
  public final RecyclerView recycler;

  /**
   * Found independently of recycler; because the search covers the whole subtree, it does not
   * matter which of the two contains the other.
   */
  @NonNull
  public final SwipeRefreshLayout refresh;

  /**
   * The four tab fields are plain TextViews; bind only checks that each exists, so any selected
   * state among them must be kept by the caller.
   */
  @NonNull
  public final TextView tabAll;

  @NonNull
  public final TextView tabJd;

  @NonNull
  public final TextView tabPdd;

  @NonNull
  public final TextView tabTaobao;

  @NonNull
  public final TextView tvState;

  /**
   * Private; reached only from bind after all nine lookups succeed, with arguments in the same
   * order as the fields.
   */
  private ActivitySearchBinding(@NonNull LinearLayout rootView, @NonNull TextView btnSearch,
      @NonNull EditText etKeyword, @NonNull RecyclerView recycler,
      @NonNull SwipeRefreshLayout refresh, @NonNull TextView tabAll, @NonNull TextView tabJd,
      @NonNull TextView tabPdd, @NonNull TextView tabTaobao, @NonNull TextView tvState) {
    this.rootView = rootView;
    this.btnSearch = btnSearch;
    this.etKeyword = etKeyword;
    this.recycler = recycler;
    this.refresh = refresh;
    this.tabAll = tabAll;
    this.tabJd = tabJd;
    this.tabPdd = tabPdd;
    this.tabTaobao = tabTaobao;
    this.tvState = tvState;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySearchBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent the root gets no LayoutParams from a container, so its own layout_ size
    // attributes are ignored.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only to build LayoutParams; the next line attaches the view and throws if
    // attachToParent is true while parent is null.
    View root = inflater.inflate(R.layout.activity_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySearchBinding bind(@NonNull View rootView) {
    // id keeps the last looked-up view ID so a missing view can be reported by name.
    int id;
    // Checks run in alphabetical order of ID; the first null leaves the block, so only one missing
    // view is reported per call.
    missingId: {
      id = R.id.btnSearch;
      TextView btnSearch = ViewBindings.findChildViewById(rootView, id);
      if (btnSearch == null) {
        break missingId;
      }

      id = R.id.etKeyword;
      EditText etKeyword = ViewBindings.findChildViewById(rootView, id);
      if (etKeyword == null) {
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

      id = R.id.tabAll;
      TextView tabAll = ViewBindings.findChildViewById(rootView, id);
      if (tabAll == null) {
        break missingId;
      }

      id = R.id.tabJd;
      TextView tabJd = ViewBindings.findChildViewById(rootView, id);
      if (tabJd == null) {
        break missingId;
      }

      id = R.id.tabPdd;
      TextView tabPdd = ViewBindings.findChildViewById(rootView, id);
      if (tabPdd == null) {
        break missingId;
      }

      id = R.id.tabTaobao;
      TextView tabTaobao = ViewBindings.findChildViewById(rootView, id);
      if (tabTaobao == null) {
        break missingId;
      }

      id = R.id.tvState;
      TextView tvState = ViewBindings.findChildViewById(rootView, id);
      if (tvState == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout's root is not a LinearLayout.
      return new ActivitySearchBinding((LinearLayout) rootView, btnSearch, etKeyword, recycler,
          refresh, tabAll, tabJd, tabPdd, tabTaobao, tvState);
    }
    // Worked case: btnSearch, etKeyword and recycler found, refresh absent, so id is R.id.refresh
    // and the message ends in a name of the form package:id/refresh.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
