/*
 * Shows the signed-in user's shared real-time tracks as a list or grid in a RecyclerView backed by
 * the static RttTracksContent.ITEMS list. onCreateView empties that list and binds an adapter that
 * gets both the host activity's listener and this fragment as its result callback. On each
 * onResume, if a user is known, the list is emptied again and RealTimeSharer is asked for that
 * user's sharing tokens. The local RttShareTokenProcessor sorts the tokens newest first, adds one
 * item per token, requests each token's locations and refreshes the adapter. Deletions come back
 * through onItemDeleted, which removes the item from the shared list.
 */
package com.garlenix.android.tmt.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.garlenix.android.tmt.R;
import com.garlenix.android.tmt.activity.TMTMainActivity;
import com.garlenix.android.tmt.apapter.RttTrackRecyclerViewAdapter;
import com.garlenix.android.tmt.apapter.RttTracksContent;
import com.garlenix.android.tmt.rtt.RealTimeSharer;
import com.garlenix.android.tmt.rtt.ShareLocation;
import com.garlenix.android.tmt.rtt.SharePOI;
import com.garlenix.android.tmt.rtt.ShareToken;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A fragment representing a list of Items.
 * <p/>
 * Activities containing this fragment MUST implement the {@link OnListFragmentInteractionListener}
 * interface.
 */
public class RttTracksFragment extends Fragment implements RttTrackRecyclerViewAdapter.OnListFragmentInteractionResultCallback {

    /**
     * Argument key under which newInstance stores the column count, so the value survives when the
     * framework recreates the fragment.
     */
    private static final String ARG_COLUMN_COUNT = "column-count";
    private static final String LOGTAG = "RttTracksFragment";
    /**
     * One column means a vertical list; onCreate replaces this value whenever arguments are set.
     */
    private int mColumnCount = 1;
    private OnListFragmentInteractionListener mListener;
    private RttTrackRecyclerViewAdapter mRecyclerViewAdapter;

    private FirebaseRemoteConfig mRemoteConfig;

    private FirebaseAuth mAuth;
    private FirebaseUser mCurrentUser;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public RttTracksFragment() {
    }

    public static RttTracksFragment newInstance(int columnCount) {
        RttTracksFragment fragment = new RttTracksFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener reference is held from here until onDetach clears it.
        if (context instanceof OnListFragmentInteractionListener) {
            mListener = (OnListFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // A bundle without the key yields 0, which onCreateView treats the same as 1.
            mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rtttrack_list, container, false);

        // Set the adapter
        if (view instanceof RecyclerView) {
            Context context = view.getContext();
            RecyclerView recyclerView = (RecyclerView) view;
            // For example, a count of 1 or less gives a single-column list, and 3 gives a
            // three-column grid.
            if (mColumnCount <= 1) {
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
            } else {
                recyclerView.setLayoutManager(new GridLayoutManager(context, mColumnCount));
            }

            // ITEMS is static and shared, so it is emptied before the new adapter binds to it;
            // onResume refills it.
            RttTracksContent.clearItems();

            // The adapter is given the shared ITEMS list, and later changes to that list are
            // followed by notifyDataSetChanged calls in onItemDeleted and in the token callback.
            mRecyclerViewAdapter = new RttTrackRecyclerViewAdapter(RttTracksContent.ITEMS, mListener, this);
            recyclerView.setAdapter(mRecyclerViewAdapter);
        }
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped so that the detached fragment keeps no reference to the host activity.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(RttTracksContent.RttTrackItem item);

        /**
         * resultCallback has the type this fragment implements, and its onItemDeleted removes the
         * item from the shared list.
         */
        void onListFragmentDeleteItem(RttTracksContent.RttTrackItem item, RttTrackRecyclerViewAdapter.OnListFragmentInteractionResultCallback resultCallback);
    }

    @Override
    public void onItemDeleted(RttTracksContent.RttTrackItem item) {
        // A null item leaves both the list and the adapter untouched.
        if (item == null) {
            return;
        }
        RttTracksContent.deleteItem(item);
        mRecyclerViewAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        // The host must be a TMTMainActivity, because the toolbar title is set through its
        // getToolbar.
        super.onResume();
        ((TMTMainActivity) getActivity()).getToolbar().setTitle(R.string.drawer_rtt_tracks);
        mRemoteConfig = FirebaseRemoteConfig.getInstance();
        mAuth = FirebaseAuth.getInstance();

        // The user is looked up only when the remote-config sign-in flag is on and no user is
        // cached yet; once cached, the user is kept for this fragment instance. With the flag off
        // and no cached user, nothing is loaded and the list stays as empty as onCreateView left
        // it.
        if (mRemoteConfig.getBoolean(getString(R.string.app_rc_enable_signin)) && mCurrentUser == null) {
            mCurrentUser = mAuth.getCurrentUser();
        }

        if (mCurrentUser != null) {
            // Emptied on each resume so that tokens fetched again are not added twice.
            RttTracksContent.clearItems();

            // A local class, so its callbacks can reach the enclosing fragment's adapter; a new
            // instance is created for each request.
            class RttShareTokenProcessor implements RealTimeSharer.IRttShareTokens {


                @Override
                public void getSharingLocationsCallback(ShareToken shareToken, List<ShareLocation> tokenLocations) {
                }

                @Override
                public void getSharingPOIsCallback(ShareToken shareToken, List<SharePOI> tokenStops) {
                }

                @Override
                public void getSharingTokenCallback(List<ShareToken> shareTokens) {
                    Log.d(LOGTAG, "Received " + shareTokens.size() + " sharing tokens");

                    // need to order the tokens by time stamp here
                    Collections.sort(shareTokens, new Comparator<ShareToken>() {
                        @Override
                        public int compare(ShareToken o1, ShareToken o2) {
                            // The arguments are swapped so that newer tokens come first, e.g.
                            // createdAt 200 sorts before 100. The sort reorders the received list
                            // in place.
                            return Long.compare(o2.getCreatedAt(), o1.getCreatedAt());

                        }
                    });

                    for (ShareToken token : shareTokens) {
                        // Items are added in sorted order, so the newest token's item comes first
                        // in the list.
                        RttTracksContent.addItem(new RttTracksContent.RttTrackItem(token));

                        // Each token's locations are requested with this same processor as the
                        // callback.
                        RealTimeSharer.getInstance(getContext()).getSharingLocations(token, this);
                    }
                    // A single refresh runs after all tokens are added, rather than one per item.
                    getRecyclerViewAdapter(RttTracksFragment.this).notifyDataSetChanged();
                }
            }

            // Tokens are looked up by the Firebase user ID of the cached user.
            RealTimeSharer.getInstance(getContext()).getSharingMetadataByUserId(mCurrentUser.getUid(), new RttShareTokenProcessor());
        }
    }

    /**
     * A static accessor the local token processor uses to read the adapter field at callback time,
     * so it gets whichever adapter onCreateView created last.
     */
    private static RttTrackRecyclerViewAdapter getRecyclerViewAdapter(RttTracksFragment fragment) {
        return fragment.mRecyclerViewAdapter;
    }
}
