/*
 * Fills four view fields of a POIsFragment from its inflated layout by resource id, and later sets
 * them to null in unbind so the fragment stops holding the views; unbind may run only once after
 * construction.
 */
package com.garlenix.android.tmt.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.garlenix.android.tmt.R;

import butterknife.internal.Utils;

public class POIsFragment_ViewBinding implements Unbinder {
  private POIsFragment target;

  public POIsFragment_ViewBinding(POIsFragment target, View source) {
    this.target = target;

    // If the id is absent or the view has another type, ButterKnife throws, quoting the field
    // description.
    target.mPOIViewLayout = Utils.findRequiredViewAsType(source, R.id.pois_list_layout, "field 'mPOIViewLayout'", LinearLayout.class);
    target.mPOIListView = Utils.findRequiredViewAsType(source, R.id.poi_list, "field 'mPOIListView'", RecyclerView.class);
    target.mMsgTxtView = Utils.findRequiredViewAsType(source, R.id.msgTxtView, "field 'mMsgTxtView'", TextView.class);
    target.mPOIsAdLayout = Utils.findRequiredViewAsType(source, R.id.poiViewBannerAdLayout, "field 'mPOIsAdLayout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    POIsFragment target = this.target;
    // A second unbind call fails here rather than quietly clearing fields that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPOIViewLayout = null;
    target.mPOIListView = null;
    target.mMsgTxtView = null;
    target.mPOIsAdLayout = null;
  }
}
