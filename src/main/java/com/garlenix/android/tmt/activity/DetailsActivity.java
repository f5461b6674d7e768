/*
 * Shows one recorded track or one point of interest in tabbed pages and lets the user share it.
 * onCreate reads a track id or POI id from the intent extras, sets up the toolbar and builds one
 * pager fragment per tab. onResume then starts a background load, and its callbacks store the
 * track, segments, locations and POIs in fields that the ITrackDetailsCallbacks getters return. A
 * track id other than zero takes precedence over a POI id: a track gets three tabs, a POI two, and
 * with neither the pager stays empty. One floating action button is reconfigured for whichever tab
 * is selected.
 */
package com.garlenix.android.tmt.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.location.Location;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.garlenix.android.tmt.R;
import com.garlenix.android.tmt.TrackMyTrip;
import com.garlenix.android.tmt.ads.AdControl;
import com.garlenix.android.tmt.ads.FacebookInterstitialAd;
import com.garlenix.android.tmt.api.ISharedDataCallback;
import com.garlenix.android.tmt.api.ITrackDetailsCallbacks;
import com.garlenix.android.tmt.api.ITrackLoaderCallbacks;
import com.garlenix.android.tmt.behavior.ScrollingFABBehavior;
import com.garlenix.android.tmt.fragment.ChartPagerFragment;
import com.garlenix.android.tmt.fragment.DetailsPagerFragment;
import com.garlenix.android.tmt.fragment.MapPagerFragment;
import com.garlenix.android.tmt.model.Segment;
import com.garlenix.android.tmt.model.Track;
import com.garlenix.android.tmt.model.WayPoint;
import com.garlenix.android.tmt.share.FacebookSharer;
import com.garlenix.android.tmt.share.MailSharer;
import com.garlenix.android.tmt.share.TrackerSharer;
import com.garlenix.android.tmt.share.WhatsAppSharer;
import com.garlenix.android.tmt.tasks.LoadTrackdataTask;
import com.garlenix.android.tmt.utils.UnitsUtils;

import java.util.ArrayList;
import java.util.List;

public class DetailsActivity extends AppCompatActivity implements ITrackDetailsCallbacks, ITrackLoaderCallbacks {
  private static final String LOGTAG = "DetailsActivity";

  private AppBarLayout mAppBar;
  private Toolbar mToolbar;
  private LinearLayout mToolbarExtendedInfo;
  private FloatingActionButton mFAB;

  /**
   * Zero means no track and -1 for mPoiId means no POI; these sentinels decide which tabs are
   * built, which loader runs and what kind of data is shared.
   */
  private long mTrackId = 0;
  private long mPoiId = -1;

  /**
   * Stays null until a load delivers it, and reloadData starts a track load only while it is null,
   * so a completed load is not repeated on later resumes.
   */
  private Track mTrack;
  private WayPoint mPOI;
  private MapPagerFragment mMapFragment;

  private List<WayPoint> mPOIs;
  private List<Segment> mTrackSegments;
  private List<Location> mTrackLocations;
  private List<Segment> mOptimizedTrackSegments;
  private List<Location> mOptimizedTrackLocations;

  /**
   * Tab fragments in the same order they were added to the pager adapter; a non-null value is what
   * trackLoaded takes as the sign that the tabs already exist.
   */
  private List<IDetailsFragments> mFragments;

  private int currentTabPosition = 0;
  private int oldTabPosition = -1;

  /**
   * The running load task, kept so onPause can cancel it and trackLoaded can copy the loaded lists
   * out of it before releasing it.
   */
  private LoadTrackdataTask mTrackPointLoader = null;

  /**
   * Each sharer is held only while a share it started may still deliver a result; onActivityResult
   * passes the result and clears it.
   */
  private MailSharer mMailSharer = null;
  private WhatsAppSharer mWhatsAppSharer = null;
  private FacebookSharer mFacebookSharer = null;

  /**
   * Contract that every tab fragment must meet, because the activity casts each pager item to it
   * when configuring the button and on page selection. selected runs after a tab becomes current;
   * the remaining methods supply the button's visibility, icon, click handling and layout for that
   * tab.
   */
  public interface IDetailsFragments {
    void selected();
    boolean isFABVisible();
    void handleFABClick(View view);
    int getFABIcon();
    CoordinatorLayout.LayoutParams getFABLayoutParameters(CoordinatorLayout.LayoutParams curParams);
    void getShareData(Activity activity, ISharedDataCallback cb);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    TrackMyTrip.checkScreen(this);
    setContentView(R.layout.activity_details);
    // Without extras both ids keep their sentinels, so no tab is created and reloadData starts no
    // load.
    if(getIntent().getExtras() != null) {
      mTrackId = getIntent().getExtras().getLong("TRACK_ID", 0);
      mPoiId = getIntent().getExtras().getLong("POI_ID", -1);
    }
    // init must run first, because positionFAB, called from initViewPagerAndTabs, uses mFAB and
    // mAppBar, which init assigns.
    init();
    initViewPagerAndTabs();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only one sharer receives a result: WhatsApp, then mail, then Facebook. The reference is
    // dropped afterwards so a later result does not reach it again.
    if (mWhatsAppSharer != null) {
      mWhatsAppSharer.onActivityResult(requestCode, resultCode, data);
      mWhatsAppSharer = null;
    } else if(mMailSharer != null) {
      mMailSharer.onActivityResult(requestCode, resultCode, data);
      mMailSharer = null;
    } else if(mFacebookSharer != null) {
      mFacebookSharer.onActivityResult(requestCode, resultCode, data);
      mFacebookSharer = null;
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Leaving the details view may bring an interstitial. It loads after this screen is gone and
    // shows itself over the screen below, so it is made on the application context.
    if (isFinishing() && AdControl.showInterstitial(AdControl.INTERSTITIAL_TATGET.DETAILS_VIEW_LEAVE)) {
      FacebookInterstitialAd interstitialAd = new FacebookInterstitialAd(getApplicationContext());
      interstitialAd.setCurrentSource(AdControl.INTERSTITIAL_TATGET.DETAILS_VIEW_LEAVE.name());
      interstitialAd.loadAd();
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    // A load cut short here is restarted by reloadData in onResume, since mTrack or mPOI is still
    // null at that point.
    if(mTrackPointLoader != null) {
      mTrackPointLoader.cancel(true);
      mTrackPointLoader = null;
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Runs on every resume but only loads while the model is still missing; newPOIAdded is the
    // caller that passes false instead.
    reloadData(true);
    getSupportActionBar().show();
  }

  @Override
  protected void onStart() {
    super.onStart();
  }

  @Override
  protected void onStop() {
    super.onStop();
  }

  /**
   * Resets the loaded model so the next reloadData fetches it again; the POI list is cleared in
   * place before its reference is dropped, so it is emptied for every holder of that same list
   * instance.
   */
  private void clearTrackData() {
    mTrack = null;
    if(mPOIs != null) {
      mPOIs.clear();
      mPOIs = null;
    }
    mPOI = null;
  }

  /**
   * Inflated without a parent because AlertDialog.Builder.setView attaches it; the layout must
   * contain the three share buttons looked up in showShareTrackFileDialog.
   */
  private LinearLayout createShareTrackFileDialogView(Context context) {
    LinearLayout linearLayout = null;
    LayoutInflater inflater = LayoutInflater.from(context);
    linearLayout = (LinearLayout) inflater.inflate(R.layout.dialog_share_track, null, false);
    return linearLayout;
  }

  /**
   * Builds an HTML block: an h3 heading, then one bold label, formatted value and italic unit per
   * statistic, each ended by a line break. The value and unit are fetched separately, the values
   * with false as the last formatting argument. The distance unit is chosen from the distance
   * itself, while the speed and altitude units come from the context alone.
   */
  private String getTrackDetails(Context context, Track track) {
    String result = "<p>"
            + "<h3>" + context.getResources().getString(R.string.share_mail_text_track_details) + "</h3>";

    result += "<b>" + context.getResources().getString(R.string.label_track_moving_time) + "</b>: "
            + TrackMyTrip.formatDurationFromMilliseconds(track.getMovingTime())
            + "<br>";
    result += "<b>" + context.getResources().getString(R.string.label_track_distance) + "</b>: "
            + UnitsUtils.formatDistance(context, track.getDistance(), false)
            + " <i>"
            + UnitsUtils.getDistanceUnits(context, track.getDistance())
            + "</i><br>";
    result += "<b>" + context.getResources().getString(R.string.label_track_max_speed) + "</b>: "
            + UnitsUtils.formatSpeed(context, track.getMaxSpeed(), false)
            + " <i>"
            + UnitsUtils.getSpeedUnit(context)
            + "</i><br>";
    result += "<b>" + context.getResources().getString(R.string.label_track_avg_speed) + "</b>: "
            + UnitsUtils.formatSpeed(context, track.getAvgSpeed(), false)
            + " <i>"
            + UnitsUtils.getSpeedUnit(context)
            + "</i><br>";
    result += "<b>" + context.getResources().getString(R.string.view_track_item_elevation_min) + "</b>: "
            + UnitsUtils.formatAltitude(context, track.getMinElevation(), false)
            + " <i>"
            + UnitsUtils.getAltitudeUnits(context)
            + "</i><br>";
    result += "<b>" + context.getResources().getString(R.string.view_track_item_elevation_max) + "</b>: "
            + UnitsUtils.formatAltitude(context, track.getMaxElevation(), false)
            + " <i>"
            + UnitsUtils.getAltitudeUnits(context)
            + "</i><br>";
    result += "<b>" + context.getResources().getString(R.string.view_track_item_elevation_gain) + "</b>: "
            + UnitsUtils.formatAltitude(context, track.getElevationGain(), false)
            + " <i>"
            + UnitsUtils.getAltitudeUnits(context)
            + "</i><br>";
    result += "<b>" + context.getResources().getString(R.string.view_track_item_elevation_loss) + "</b>: "
            + UnitsUtils.formatAltitude(context, track.getElevationLoss(), false)
            + " <i>"
            + UnitsUtils.getAltitudeUnits(context)
            + "</i><br>";

    result += "<p>";
    return result;
  }

  private void init() {
    mAppBar = (AppBarLayout)findViewById(R.id.appBarLayout);
    mToolbar = (Toolbar) findViewById(R.id.extended_toolbar);
    mToolbarExtendedInfo = (LinearLayout) findViewById(R.id.toolbarExtendedInfo);
    // setSupportActionBar must come first, otherwise getSupportActionBar returns null and the next
    // call fails.
    setSupportActionBar(mToolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    mFAB = findViewById(R.id.fabFragment);
  }

  /**
   * Keeps fragments and tab titles in two parallel lists filled together by addFragment, so index
   * i yields both the page and its title.
   */
  static class PagerAdapter extends FragmentPagerAdapter {
    private final List<Fragment> fragmentList = new ArrayList<>();
    private final List<String> fragmentTitleList = new ArrayList<>();

    public PagerAdapter(FragmentManager fm) {
      super(fm);
    }

    public void addFragment(Fragment fragment, String title) {
      fragmentList.add(fragment);
      fragmentTitleList.add(title);
    }

    @Override
    public int getCount() {
      return fragmentList.size();
    }

    @Override
    public Fragment getItem(int i) {
      return fragmentList.get(i);
    }

    @Override
    public CharSequence getPageTitle(int position) {
      return fragmentTitleList.get(position);
    }

  }

  private void initViewPagerAndTabs() {
    ViewPager viewPager = (ViewPager)findViewById(R.id.viewPager);
    mFragments = new ArrayList<>();

    final PagerAdapter pagerAdapter = new PagerAdapter(getSupportFragmentManager());
    // When both ids are set the track wins; its tabs are statistics, map and chart, in that order.
    if(mTrackId != 0) {
      DetailsPagerFragment detailsFragment = DetailsPagerFragment.createTrackDetailsInstance(mTrackId);
      pagerAdapter.addFragment(detailsFragment, getString(R.string.detailsinfo_tabtitle_statistics));
      mFragments.add(detailsFragment);

      MapPagerFragment mapFragment = MapPagerFragment.createTrackMapInstance(mTrackId);
      pagerAdapter.addFragment(mapFragment,  getString(R.string.detailsinfo_tabtitle_map));
      mFragments.add(mapFragment);
      mMapFragment = mapFragment;

      ChartPagerFragment chartFragment = ChartPagerFragment.createTrackChartInstance(mTrackId);
      pagerAdapter.addFragment(chartFragment,  getString(R.string.detailsinfo_tabtitle_chart));
      mFragments.add(chartFragment);
    } else if(mPoiId != -1) {
      DetailsPagerFragment detailsFragment = DetailsPagerFragment.createPOIDetailsInstance(mPoiId);
      pagerAdapter.addFragment(detailsFragment, getString(R.string.detailsinfo_tabtitle_statistics));
      mFragments.add(detailsFragment);

      MapPagerFragment mapFragment = MapPagerFragment.createPoiMapInstance(mPoiId);
      pagerAdapter.addFragment(mapFragment,  getString(R.string.detailsinfo_tabtitle_map));
      mFragments.add(mapFragment);
      mMapFragment = mapFragment;
    }

    viewPager.setAdapter(pagerAdapter);
    TabLayout tabLayout = (TabLayout) findViewById(R.id.tabLayout);
    // Creates one tab per adapter page, each titled from getPageTitle.
    tabLayout.setupWithViewPager(viewPager);
    tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
    tabLayout.setSelected(true);
    viewPager.setCurrentItem(0);
    // The page listener is added only after setCurrentItem, so page 0 gets its button setup here,
    // in base mode with setmode true.
    if(pagerAdapter.getCount() > 0) {
      positionFAB((IDetailsFragments)pagerAdapter.getItem(0), true);
    }

    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int i, float v, int i1) {
      }

      @Override
      public void onPageSelected(int i) {
        // Later tab changes pass false so the fragment adapts the current layout params itself
        // instead of receiving the base layout.
        positionFAB((IDetailsFragments)pagerAdapter.getItem(i), false);
        currentTabPosition = i;
        ((IDetailsFragments)pagerAdapter.getItem(currentTabPosition)).selected();
      }

      @Override
      public void onPageScrollStateChanged(int i) {
      }
    });
  }

  /**
   * With setmode true the base layout is applied: gravity bottom-right, a scrolling behavior only
   * when the button is visible, and a top margin of app bar height plus fab_margin. For example,
   * an app bar 200 px high and a 48 px margin give a topMargin of 248. With false, the fragment
   * returns the params to use.
   */
  private void positionFAB(IDetailsFragments fragment, boolean setmode) {
    if(mFAB == null) return;

    if(fragment.isFABVisible()) {
      mFAB.setVisibility(View.VISIBLE);
    } else {
      mFAB.setVisibility(View.GONE);
    }
    mFAB.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.accent)));
    if(fragment.getFABIcon() > 0) {
      mFAB.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(this, fragment.getFABIcon()));
    }
    // The listener captures this fragment and is replaced on every tab change, so a click reaches
    // the fragment of the current tab.
    mFAB.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        fragment.handleFABClick(view);
      }
    });
    mFAB.setClickable(true);
    CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) mFAB.getLayoutParams();
    // Without layout params, visibility, icon and click handler are already set and only the
    // layout step is skipped.
    if(params == null) return;

    if(!setmode) {
      params = fragment.getFABLayoutParameters(params);
    } else {
      // Use Bottom|Right as base gravity
      params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
      if(fragment.isFABVisible()) {
        params.setBehavior(new ScrollingFABBehavior(this, null));
      } else {
        params.setBehavior(null);
      }
      params.topMargin = mAppBar.getHeight()
              + (int)getResources().getDimension(R.dimen.fab_margin);
    }

    mFAB.setLayoutParams(params);
    // Clears any vertical offset left from the previous tab so the button starts at its laid-out
    // position.
    mFAB.setTranslationY(0);
  }

  /**
   * The track branch is tried first, matching the precedence used for tabs; the new task reference
   * replaces the stored one.
   */
  private void reloadData(boolean newData) {
    if(mTrack == null && mTrackId != 0) {
      mTrackPointLoader = LoadTrackdataTask.loadTrack(this, mTrackId, this, true, null, false, newData);
    } else if(mPOI == null && mPoiId != -1) {
      mTrackPointLoader = LoadTrackdataTask.loadPOI(this, mPoiId, this);
    }
  }

  /**
   * Type and data are derived from the same sentinels as the tabs; with neither id set the type
   * stays UNKNOWN and the data null, and the data is also null while the load has not finished.
   */
  private void showShareTrackFileDialog() {
    ITrackDetailsCallbacks.SHARE_DATA_TYPE type = ITrackDetailsCallbacks.SHARE_DATA_TYPE.UNKNOWN;
    Object data = null;

    if(mTrackId != 0) {
      type = ITrackDetailsCallbacks.SHARE_DATA_TYPE.TRACK;
      data = mTrack;

    } else if(mPoiId != -1) {
      type = ITrackDetailsCallbacks.SHARE_DATA_TYPE.POI;
      data = mPOI;
    }
    final ITrackDetailsCallbacks.SHARE_DATA_TYPE shareType = type;
    final Object shareData = data;
    LinearLayout view = createShareTrackFileDialogView(this);
    final AlertDialog dialog = new AlertDialog.Builder(this).setView(view).show();
    view.findViewById(R.id.shareMailButton).setOnClickListener(v -> {
      dialog.dismiss();
      // Stored before share is called so the result from the mail app reaches this instance; its
      // data-loaded callback does nothing.
      mMailSharer = new MailSharer(this, shareType, shareData, mMapFragment, new TrackerSharer.IDataLoaded() {
        @Override
        public void dataLoaded() {
        }
      });
      mMailSharer.share();
    });
    view.findViewById(R.id.shareWhatsAppButton).setOnClickListener(v -> {
      dialog.dismiss();
      WhatsAppSharer sharer = new WhatsAppSharer(this, shareType, shareData, mMapFragment, null);
      // Only a started share is kept, so a later result does not reach a sharer that only alerted.
      if (sharer.isWhatsAppInstalled()) {
        mWhatsAppSharer = sharer;
        mWhatsAppSharer.share();
      } else {
        sharer.alertWhatsAppNotInstalled();
      }
    });
    // Handled like WhatsApp: only an installed app leads to a stored, started sharer; otherwise
    // the sharer just shows its alert.
    view.findViewById(R.id.shareFacebookButton).setOnClickListener(v -> {
      dialog.dismiss();
      FacebookSharer sharer = new FacebookSharer(this, shareType, shareData, mMapFragment, null);
      if (sharer.isFacebookAppInstalled()) {
        mFacebookSharer = sharer;
        mFacebookSharer.share();
      } else {
        sharer.alertFacebookNotInstalled();
      }
    });
  }

  /**
   * Copies every list from the task before canceling and releasing it, so the data stays available
   * after the task is gone and onPause has nothing left to cancel.
   */
  @Override
  public void trackLoaded(Track track) {
    mTrack = track;
    if(mTrackPointLoader != null) {
      mTrackSegments = mTrackPointLoader.getTrackSegments();
      mTrackLocations = mTrackPointLoader.getMapLocations();
      mOptimizedTrackSegments = mTrackPointLoader.getOptimizedTrackSegments();
      mOptimizedTrackLocations = mTrackPointLoader.getOptimizedTrackPath();
      mPOIs = mTrackPointLoader.getPOIs();
    }
    if(mTrackPointLoader != null) {
      mTrackPointLoader.cancel(true);
      mTrackPointLoader = null;
    }
    // In the usual flow onCreate has already built the tabs, so this only builds them when
    // mFragments is still null.
    if(mFragments == null) {
      initViewPagerAndTabs();
    }
  }

  @Override
  public void updateTrackHeaderData(Track track) {
    mTrack = track;
  }

  @Override
  public void loadingFailed() {

  }

  @Override
  public void poiLoaded(WayPoint poi) {
    mPOI = poi;
  }

  @Override
  public void poisLoaded(List<WayPoint> pois) {
    mPOIs = pois;
  }

  /**
   * Appends to the current POI list, then calls reloadData, which starts a new load only if the
   * track or POI model is still null.
   */
  @Override
  public void newPOIAdded(WayPoint poi) {
    mPOIs.add(poi);
    reloadData(false);
  }

  /**
   * The getters return the activity's own fields, each null until the matching load has delivered
   * data.
   */
  @Override
  public Track getTrack() {
    return mTrack;
  }

  @Override
  public List<WayPoint> getPOIs() {
    return mPOIs;
  }

  @Override
  public WayPoint getPOI() {
    return mPOI;
  }

  @Override
  public List<Segment> getTrackSegments() {
    return mTrackSegments;
  }

  @Override
  public List<Location> getTrackLocations() {
    return mTrackLocations;
  }

  @Override
  public List<Segment> getOptimizedTrackSegments() {
    return mOptimizedTrackSegments;
  }

  @Override
  public List<Location> getOptimizedTrackLocations() {
    return mOptimizedTrackLocations;
  }

  @Override
  public void optimizedTrack(Track track) {

  }

  /**
   * The arguments are ignored; the share dialog derives type and data again from the activity's
   * ids and loaded model.
   */
  @Override
  public void share(SHARE_DATA_TYPE type, Object data) {
    showShareTrackFileDialog();
  }
}
