/*
 * Binds the fragment_chart layout: a LinearLayout root, also exposed as the fragment layout,
 * containing the chart's LinearLayout and a ZoomControls. Inflating through either inflate
 * overload or calling bind on an existing view yields a holder with final references to these
 * views. bind checks the root's type first and then the two children, so it can fail with a
 * ClassCastException or with a NullPointerException that names the missing child.
 */
package com.garlenix.android.tmt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ZoomControls;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garlenix.android.tmt.R;

public final class FragmentChartBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Assigned the root itself in bind, so it is the same object as rootView.
   */
  @NonNull
  public final LinearLayout chartFragmentLayout;

  @NonNull
  public final LinearLayout chartViewLayout;

  @NonNull
  public final ZoomControls chartZoomControls;

  private FragmentChartBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout chartFragmentLayout, @NonNull LinearLayout chartViewLayout,
      @NonNull ZoomControls chartZoomControls) {
    this.rootView = rootView;
    this.chartFragmentLayout = chartFragmentLayout;
    this.chartViewLayout = chartViewLayout;
    this.chartZoomControls = chartZoomControls;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentChartBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with neither parent nor attachment. The fragment code that uses it decides where
    // the root goes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentChartBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false so root is the chart layout itself. Attaching is handled
    // separately by the flag below.
    View root = inflater.inflate(R.layout.fragment_chart, parent, false);
    // A true flag with a null parent throws NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentChartBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      // Casting the root comes first, so a root of the wrong type fails with ClassCastException
      // before either id is checked.
      LinearLayout chartFragmentLayout = (LinearLayout) rootView;

      // The chart container is looked up before the zoom controls. If both are missing, the error
      // names chart_view_layout.
      id = R.id.chart_view_layout;
      LinearLayout chartViewLayout = ViewBindings.findChildViewById(rootView, id);
      if (chartViewLayout == null) {
        break missingId;
      }

      id = R.id.chart_zoom_controls;
      ZoomControls chartZoomControls = ViewBindings.findChildViewById(rootView, id);
      if (chartZoomControls == null) {
        break missingId;
      }

      // The second cast repeats the one above on the same object, so it cannot fail once execution
      // gets here.
      return new FragmentChartBinding((LinearLayout) rootView, chartFragmentLayout, chartViewLayout,
          chartZoomControls);
    }
    // id is only read after a break, by which point one of the two lookups has always set it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
