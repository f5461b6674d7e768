/*
 * Binds a stats panel made of three key-value containers under a LinearLayout root, which is also
 * exposed as statsBasic. Each container is found as a plain View and then handed to
 * StatsMapKeyValueContainerMediumBinding.bind, so the fields hold nested bindings rather than raw
 * views. Binding goes container by container and stops at the first missing one.
 */
package com.garlenix.android.tmt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.garlenix.android.tmt.R;

import androidx.viewbinding.ViewBindings;

public final class SlidingStatsBasicBinding {
  private final LinearLayout rootView;

  public final StatsMapKeyValueContainerMediumBinding collapsedKeyValStat1;

  public final StatsMapKeyValueContainerMediumBinding collapsedKeyValStat2;

  public final StatsMapKeyValueContainerMediumBinding collapsedKeyValStat3;

  public final LinearLayout statsBasic;

  private SlidingStatsBasicBinding(LinearLayout rootView,
      StatsMapKeyValueContainerMediumBinding collapsedKeyValStat1,
      StatsMapKeyValueContainerMediumBinding collapsedKeyValStat2,
      StatsMapKeyValueContainerMediumBinding collapsedKeyValStat3, LinearLayout statsBasic) {
    this.rootView = rootView;
    this.collapsedKeyValStat1 = collapsedKeyValStat1;
    this.collapsedKeyValStat2 = collapsedKeyValStat2;
    this.collapsedKeyValStat3 = collapsedKeyValStat3;
    this.statsBasic = statsBasic;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static SlidingStatsBasicBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static SlidingStatsBasicBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Attachment happens after inflation so that bind, and through it the nested binds, works on
    // the inflated root.
    View root = inflater.inflate(R.layout.sliding_stats_basic, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static SlidingStatsBasicBinding bind(View rootView) {
    int id;
    missingId: {
      // The lookup order decides which id is reported: if collapsedKeyValStat1 is present but
      // collapsedKeyValStat2 is not, the nested bind for the first has already run, id is
      // R.id.collapsedKeyValStat2, and that name is thrown.
      id = R.id.collapsedKeyValStat1;
      View collapsedKeyValStat1 = ViewBindings.findChildViewById(rootView, id);
      if (collapsedKeyValStat1 == null) {
        break missingId;
      }
      // The nested bind is called only after the null check, and any exception it raises passes
      // straight out of this method rather than to the missing-ID path.
      StatsMapKeyValueContainerMediumBinding binding_collapsedKeyValStat1 = StatsMapKeyValueContainerMediumBinding.bind(collapsedKeyValStat1);

      id = R.id.collapsedKeyValStat2;
      View collapsedKeyValStat2 = ViewBindings.findChildViewById(rootView, id);
      if (collapsedKeyValStat2 == null) {
        break missingId;
      }
      StatsMapKeyValueContainerMediumBinding binding_collapsedKeyValStat2 = StatsMapKeyValueContainerMediumBinding.bind(collapsedKeyValStat2);

      id = R.id.collapsedKeyValStat3;
      View collapsedKeyValStat3 = ViewBindings.findChildViewById(rootView, id);
      if (collapsedKeyValStat3 == null) {
        break missingId;
      }
      StatsMapKeyValueContainerMediumBinding binding_collapsedKeyValStat3 = StatsMapKeyValueContainerMediumBinding.bind(collapsedKeyValStat3);

      // The root cast comes after all lookups, so a root of the wrong type is noticed only once
      // all three containers were found and bound.
      LinearLayout statsBasic = (LinearLayout) rootView;

      return new SlidingStatsBasicBinding((LinearLayout) rootView, binding_collapsedKeyValStat1,
          binding_collapsedKeyValStat2, binding_collapsedKeyValStat3, statsBasic);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
