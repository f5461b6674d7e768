/*
 * Binds the fragment_detailinfo layout, whose single view is a RecyclerView that is both the root
 * and the card list. bind therefore has no child lookups: it rejects a null root and casts the
 * view. The inflate overloads create the view and pass it through bind.
 */
package com.garlenix.android.tmt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.garlenix.android.tmt.R;

public final class FragmentDetailinfoBinding implements ViewBinding {
  @NonNull
  private final RecyclerView rootView;

  /**
   * The same object as rootView, assigned from the root in bind rather than found by id.
   */
  @NonNull
  public final RecyclerView cardList;

  private FragmentDetailinfoBinding(@NonNull RecyclerView rootView,
      @NonNull RecyclerView cardList) {
    this.rootView = rootView;
    this.cardList = cardList;
  }

  @Override
  @NonNull
  public RecyclerView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDetailinfoBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDetailinfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_detailinfo, parent, false);
    // Needs a non-null parent whenever the flag is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDetailinfoBinding bind(@NonNull View rootView) {
    // The cast below would let null pass, so this explicit check stops a null root from producing
    // a binding that holds nulls.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the view is not a RecyclerView; otherwise both fields share it.
    RecyclerView cardList = (RecyclerView) rootView;

    return new FragmentDetailinfoBinding((RecyclerView) rootView, cardList);
  }
}
