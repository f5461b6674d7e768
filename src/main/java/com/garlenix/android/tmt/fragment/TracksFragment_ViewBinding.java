/*
 * Same binding pattern for TracksFragment: three views are looked up on construction and set to
 * null on unbind, which is allowed once.
 */
package com.garlenix.android.tmt.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.garlenix.android.tmt.R;

import butterknife.internal.Utils;

public class TracksFragment_ViewBinding implements Unbinder {
  private TracksFragment target;

  public TracksFragment_ViewBinding(TracksFragment target, View source) {
    this.target = target;

    // The recycler view and ad layout must both exist in the source layout; otherwise the lookup
    // throws an exception naming the field.
    target.mTracksListRecyclerView = Utils.findRequiredViewAsType(source, R.id.tracks_list, "field 'mTracksListRecyclerView'", RecyclerView.class);
    target.mTracksAdLayout = Utils.findRequiredViewAsType(source, R.id.tracksViewBannerAdLayout, "field 'mTracksAdLayout'", LinearLayout.class);
    target.mMsgTxtView = Utils.findRequiredViewAsType(source, R.id.msgTxtView, "field 'mMsgTxtView'", TextView.class);
  }

  @Override
  public void unbind() {
    TracksFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the reference first marks this binder as spent, so a later unbind reaches the
    // exception above.
    this.target = null;

    target.mTracksListRecyclerView = null;
    target.mTracksAdLayout = null;
    target.mMsgTxtView = null;
  }
}
