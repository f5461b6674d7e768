/*
 * Binds the fragment_pois layout: inflate builds the view tree and bind picks out the message
 * text, the RecyclerView and the banner layout by id. bind throws a NullPointerException naming
 * the first of these it cannot find. The root must be a LinearLayout, and it serves both as
 * getRoot() and as poisListLayout.
 */
package com.garlenix.android.tmt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.garlenix.android.tmt.R;

import androidx.viewbinding.ViewBindings;

public final class FragmentPoisBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView msgTxtView;

  @NonNull
  public final RecyclerView poiList;

  @NonNull
  public final LinearLayout poiViewBannerAdLayout;

  @NonNull
  public final LinearLayout poisListLayout;

  private FragmentPoisBinding(@NonNull LinearLayout rootView, @NonNull TextView msgTxtView,
      @NonNull RecyclerView poiList, @NonNull LinearLayout poiViewBannerAdLayout,
      @NonNull LinearLayout poisListLayout) {
    this.rootView = rootView;
    this.msgTxtView = msgTxtView;
    this.poiList = poiList;
    this.poiViewBannerAdLayout = poiViewBannerAdLayout;
    this.poisListLayout = poisListLayout;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * A null parent leaves the root detached and without parent layout params.
   */
  @NonNull
  public static FragmentPoisBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater never attaches the view itself. When attachToParent is true the root is added
   * after inflation, which needs a non-null parent.
   */
  @NonNull
  public static FragmentPoisBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_pois, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPoisBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Lookups go msgTxtView, poi_list, poiViewBannerAdLayout. If the last two are both absent, the
    // error names poi_list only.
    missingId: {
      id = R.id.msgTxtView;
      TextView msgTxtView = ViewBindings.findChildViewById(rootView, id);
      if (msgTxtView == null) {
        break missingId;
      }

      id = R.id.poi_list;
      RecyclerView poiList = ViewBindings.findChildViewById(rootView, id);
      if (poiList == null) {
        break missingId;
      }

      id = R.id.poiViewBannerAdLayout;
      LinearLayout poiViewBannerAdLayout = ViewBindings.findChildViewById(rootView, id);
      if (poiViewBannerAdLayout == null) {
        break missingId;
      }

      // The root itself fills this field. It is cast only after all three lookups succeed, so a
      // wrong root type shows up as ClassCastException only once every child was found.
      LinearLayout poisListLayout = (LinearLayout) rootView;

      return new FragmentPoisBinding((LinearLayout) rootView, msgTxtView, poiList,
          poiViewBannerAdLayout, poisListLayout);
    }
    // Only a break reaches this point, and id then holds the id whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
