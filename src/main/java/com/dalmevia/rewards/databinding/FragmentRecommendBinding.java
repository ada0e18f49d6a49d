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

/**
 * Holds the views of fragment_recommend. Every field is non-null once bind returns.
 */
public final class FragmentRecommendBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnRetry;

  @NonNull
  public final TextView btnSearch;

  @NonNull
  public final EditText etKeyword;

  @NonNull
  public final RecyclerView recycler;

  @NonNull
  public final SwipeRefreshLayout refresh;

  @NonNull
  public final LinearLayout stateBox;

  @NonNull
  public final TextView tabAll;

  @NonNull
  public final TextView tabPdd;

  @NonNull
  public final TextView tabTaobao;

  @NonNull
  public final TextView tvState;

  private FragmentRecommendBinding(@NonNull LinearLayout rootView, @NonNull TextView btnRetry, @NonNull TextView btnSearch, @NonNull EditText etKeyword, @NonNull RecyclerView recycler, @NonNull SwipeRefreshLayout refresh, @NonNull LinearLayout stateBox, @NonNull TextView tabAll, @NonNull TextView tabPdd, @NonNull TextView tabTaobao, @NonNull TextView tvState) {
    this.rootView = rootView;
    this.btnRetry = btnRetry;
    this.btnSearch = btnSearch;
    this.etKeyword = etKeyword;
    this.recycler = recycler;
    this.refresh = refresh;
    this.stateBox = stateBox;
    this.tabAll = tabAll;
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
  public static FragmentRecommendBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRecommendBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_recommend, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRecommendBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btnRetry;
      TextView btnRetry = ViewBindings.findChildViewById(rootView, id);
      if (btnRetry == null) {
        break missingId;
      }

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

      id = R.id.stateBox;
      LinearLayout stateBox = ViewBindings.findChildViewById(rootView, id);
      if (stateBox == null) {
        break missingId;
      }

      id = R.id.tabAll;
      TextView tabAll = ViewBindings.findChildViewById(rootView, id);
      if (tabAll == null) {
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

      return new FragmentRecommendBinding((LinearLayout) rootView, btnRetry, btnSearch, etKeyword, recycler, refresh, stateBox, tabAll, tabPdd, tabTaobao, tvState);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
