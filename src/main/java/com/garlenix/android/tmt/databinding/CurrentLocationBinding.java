/*
 * Gives typed, direct access to the views of the current_location layout so callers avoid repeated
 * id lookups. inflate adds the layout's views into a caller-supplied parent and passes that parent
 * to bind. bind looks up 31 ids in a fixed order, casts each result to its field type and hands
 * them all to the private constructor. Each call yields a new object whose fields never change
 * afterwards, and nothing is shared between instances. If any id is absent, lookup stops at the
 * first gap and a NullPointerException names that id's resource.
 */
package com.garlenix.android.tmt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garlenix.android.tmt.R;

import androidx.viewbinding.ViewBindings;

/**
 * Instances only come from bind, directly or through inflate, so every public view field is
 * non-null once an object exists; callers can read the fields but cannot reassign them.
 */
public final class CurrentLocationBinding {
  /**
   * Returned by getRoot; when the object comes from inflate this is the parent ViewGroup the
   * caller passed in, not a view created by this class.
   */
  @NonNull
  private final View rootView;

  /**
   * Named exactly like the id R.id.StatusIndicatorGrid that bind looks it up by, leading capital
   * included.
   */
  @NonNull
  public final LinearLayout StatusIndicatorGrid;

  @NonNull
  public final LinearLayout currentLocationHeader;

  /**
   * The only ProgressBar held here; bind casts the view found under R.id.gpsStatusProgressBar to
   * ProgressBar, so a view of another type under that id fails with ClassCastException rather than
   * the missing-view error.
   */
  @NonNull
  public final ProgressBar gpsStatusProgressBar;

  /**
   * The seven label* fields and the eleven text* fields are all TextViews. The compiler cannot
   * tell them apart, so only the argument order in bind keeps each field pointing at the view of
   * its own id.
   */
  @NonNull
  public final TextView labelAccuracy;

  @NonNull
  public final TextView labelAltitude;

  @NonNull
  public final TextView labelLatitude;

  @NonNull
  public final TextView labelLongitude;

  @NonNull
  public final TextView labelProvider;

  @NonNull
  public final TextView labelSpeed;

  @NonNull
  public final TextView labelTime;

  /**
   * Twelve fields hold LinearLayouts: this one, layoutProviderStatusTitle, the two near the top of
   * the class and the eight linearLayout* fields below.
   */
  @NonNull
  public final LinearLayout layoutGeoLocation;

  @NonNull
  public final LinearLayout layoutProviderStatusTitle;

  @NonNull
  public final LinearLayout linearLayoutAcc;

  @NonNull
  public final LinearLayout linearLayoutAltitude;

  @NonNull
  public final LinearLayout linearLayoutCoord;

  @NonNull
  public final LinearLayout linearLayoutLat;

  @NonNull
  public final LinearLayout linearLayoutLng;

  @NonNull
  public final LinearLayout linearLayoutProvider;

  @NonNull
  public final LinearLayout linearLayoutSpeed;

  @NonNull
  public final LinearLayout linearLayoutTime;

  @NonNull
  public final TextView textAccuracyVal;

  @NonNull
  public final TextView textAltitudeVal;

  @NonNull
  public final TextView textGeoLocation;

  @NonNull
  public final TextView textGpsStatus;

  @NonNull
  public final TextView textLatitudeVal;

  @NonNull
  public final TextView textLongitudeVal;

  @NonNull
  public final TextView textNetworkStatus;

  @NonNull
  public final TextView textProviderStatus;

  @NonNull
  public final TextView textProviderVal;

  @NonNull
  public final TextView textSpeedVal;

  @NonNull
  public final TextView textTimeVal;

  /**
   * Private, so bind is the only way to build an instance. Its 32 parameters are matched by
   * position, and many share the type TextView or LinearLayout. Two swapped arguments in bind's
   * call still compile and silently cross the fields.
   */
  private CurrentLocationBinding(@NonNull View rootView,
      @NonNull LinearLayout StatusIndicatorGrid, @NonNull LinearLayout currentLocationHeader,
      @NonNull ProgressBar gpsStatusProgressBar, @NonNull TextView labelAccuracy,
      @NonNull TextView labelAltitude, @NonNull TextView labelLatitude,
      @NonNull TextView labelLongitude, @NonNull TextView labelProvider,
      @NonNull TextView labelSpeed, @NonNull TextView labelTime,
      @NonNull LinearLayout layoutGeoLocation, @NonNull LinearLayout layoutProviderStatusTitle,
      @NonNull LinearLayout linearLayoutAcc, @NonNull LinearLayout linearLayoutAltitude,
      @NonNull LinearLayout linearLayoutCoord, @NonNull LinearLayout linearLayoutLat,
      @NonNull LinearLayout linearLayoutLng, @NonNull LinearLayout linearLayoutProvider,
      @NonNull LinearLayout linearLayoutSpeed, @NonNull LinearLayout linearLayoutTime,
      @NonNull TextView textAccuracyVal, @NonNull TextView textAltitudeVal,
      @NonNull TextView textGeoLocation, @NonNull TextView textGpsStatus,
      @NonNull TextView textLatitudeVal, @NonNull TextView textLongitudeVal,
      @NonNull TextView textNetworkStatus, @NonNull TextView textProviderStatus,
      @NonNull TextView textProviderVal, @NonNull TextView textSpeedVal,
      @NonNull TextView textTimeVal) {
    // Each parameter is stored as given with no checks here, because bind has already rejected
    // every null lookup.
    this.rootView = rootView;
    this.StatusIndicatorGrid = StatusIndicatorGrid;
    this.currentLocationHeader = currentLocationHeader;
    this.gpsStatusProgressBar = gpsStatusProgressBar;
    this.labelAccuracy = labelAccuracy;
    this.labelAltitude = labelAltitude;
    this.labelLatitude = labelLatitude;
    this.labelLongitude = labelLongitude;
    this.labelProvider = labelProvider;
    this.labelSpeed = labelSpeed;
    this.labelTime = labelTime;
    this.layoutGeoLocation = layoutGeoLocation;
    this.layoutProviderStatusTitle = layoutProviderStatusTitle;
    this.linearLayoutAcc = linearLayoutAcc;
    this.linearLayoutAltitude = linearLayoutAltitude;
    this.linearLayoutCoord = linearLayoutCoord;
    this.linearLayoutLat = linearLayoutLat;
    this.linearLayoutLng = linearLayoutLng;
    this.linearLayoutProvider = linearLayoutProvider;
    this.linearLayoutSpeed = linearLayoutSpeed;
    this.linearLayoutTime = linearLayoutTime;
    this.textAccuracyVal = textAccuracyVal;
    this.textAltitudeVal = textAltitudeVal;
    this.textGeoLocation = textGeoLocation;
    this.textGpsStatus = textGpsStatus;
    this.textLatitudeVal = textLatitudeVal;
    this.textLongitudeVal = textLongitudeVal;
    this.textNetworkStatus = textNetworkStatus;
    this.textProviderStatus = textProviderStatus;
    this.textProviderVal = textProviderVal;
    this.textSpeedVal = textSpeedVal;
    this.textTimeVal = textTimeVal;
  }

  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static CurrentLocationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent) {
    // Fails before any inflation happens, with a message that is just "parent".
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // With a non-null root and no attach flag, LayoutInflater.inflate attaches the inflated views
    // to parent immediately.
    inflater.inflate(R.layout.current_location, parent);
    // bind searches beneath parent, so its lookups also reach any views parent already held. If
    // one of those earlier views carries one of these ids, it may be returned instead of the newly
    // inflated one.
    return bind(parent);
  }

  /**
   * Works on any view whose descendants carry all 31 ids, not only one created by inflate;
   * rootView itself is kept as the root without a type check.
   */
  @NonNull
  public static CurrentLocationBinding bind(@NonNull View rootView) {
    // Updated before each lookup, so when a lookup fails it still holds the id that was not found,
    // which the code after the block reports.
    int id;
    // Labeled block: every failed lookup breaks out to the error code after it, and the only
    // normal exit is the return at its end.
    missingId: {
      id = R.id.StatusIndicatorGrid;
      // findChildViewById searches the views under rootView. Casting a null result does not throw,
      // so a missing view reaches the null check below instead of failing here.
      LinearLayout StatusIndicatorGrid = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      // Any null ends the whole bind and later ids are not looked up, so only the first missing
      // view in this order is ever reported.
      if (StatusIndicatorGrid == null) {
        break missingId;
      }

      id = R.id.currentLocationHeader;
      LinearLayout currentLocationHeader = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (currentLocationHeader == null) {
        break missingId;
      }

      id = R.id.gpsStatusProgressBar;
      ProgressBar gpsStatusProgressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (gpsStatusProgressBar == null) {
        break missingId;
      }

      id = R.id.labelAccuracy;
      TextView labelAccuracy = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (labelAccuracy == null) {
        break missingId;
      }

      id = R.id.labelAltitude;
      TextView labelAltitude = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (labelAltitude == null) {
        break missingId;
      }

      id = R.id.labelLatitude;
      TextView labelLatitude = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (labelLatitude == null) {
        break missingId;
      }

      id = R.id.labelLongitude;
      TextView labelLongitude = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (labelLongitude == null) {
        break missingId;
      }

      id = R.id.labelProvider;
      TextView labelProvider = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (labelProvider == null) {
        break missingId;
      }

      id = R.id.labelSpeed;
      TextView labelSpeed = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (labelSpeed == null) {
        break missingId;
      }

      // Lookup order decides which failure is named: with both labelTime and textTimeVal absent,
      // labelTime is checked first here and is the one reported.
      id = R.id.labelTime;
      TextView labelTime = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (labelTime == null) {
        break missingId;
      }

      id = R.id.layoutGeoLocation;
      LinearLayout layoutGeoLocation = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (layoutGeoLocation == null) {
        break missingId;
      }

      id = R.id.layoutProviderStatusTitle;
      LinearLayout layoutProviderStatusTitle = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (layoutProviderStatusTitle == null) {
        break missingId;
      }

      id = R.id.linearLayoutAcc;
      LinearLayout linearLayoutAcc = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutAcc == null) {
        break missingId;
      }

      id = R.id.linearLayoutAltitude;
      LinearLayout linearLayoutAltitude = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutAltitude == null) {
        break missingId;
      }

      id = R.id.linearLayoutCoord;
      LinearLayout linearLayoutCoord = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutCoord == null) {
        break missingId;
      }

      id = R.id.linearLayoutLat;
      LinearLayout linearLayoutLat = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutLat == null) {
        break missingId;
      }

      id = R.id.linearLayoutLng;
      LinearLayout linearLayoutLng = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutLng == null) {
        break missingId;
      }

      id = R.id.linearLayoutProvider;
      LinearLayout linearLayoutProvider = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutProvider == null) {
        break missingId;
      }

      id = R.id.linearLayoutSpeed;
      LinearLayout linearLayoutSpeed = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutSpeed == null) {
        break missingId;
      }

      id = R.id.linearLayoutTime;
      LinearLayout linearLayoutTime = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutTime == null) {
        break missingId;
      }

      id = R.id.textAccuracyVal;
      TextView textAccuracyVal = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textAccuracyVal == null) {
        break missingId;
      }

      id = R.id.textAltitudeVal;
      TextView textAltitudeVal = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textAltitudeVal == null) {
        break missingId;
      }

      id = R.id.textGeoLocation;
      TextView textGeoLocation = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textGeoLocation == null) {
        break missingId;
      }

      id = R.id.textGpsStatus;
      TextView textGpsStatus = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textGpsStatus == null) {
        break missingId;
      }

      id = R.id.textLatitudeVal;
      TextView textLatitudeVal = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textLatitudeVal == null) {
        break missingId;
      }

      id = R.id.textLongitudeVal;
      TextView textLongitudeVal = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textLongitudeVal == null) {
        break missingId;
      }

      id = R.id.textNetworkStatus;
      TextView textNetworkStatus = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textNetworkStatus == null) {
        break missingId;
      }

      id = R.id.textProviderStatus;
      TextView textProviderStatus = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textProviderStatus == null) {
        break missingId;
      }

      id = R.id.textProviderVal;
      TextView textProviderVal = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textProviderVal == null) {
        break missingId;
      }

      id = R.id.textSpeedVal;
      TextView textSpeedVal = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textSpeedVal == null) {
        break missingId;
      }

      id = R.id.textTimeVal;
      TextView textTimeVal = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textTimeVal == null) {
        break missingId;
      }

      // Reached only when all 31 lookups found views; the arguments follow the constructor's
      // parameter order one for one.
      return new CurrentLocationBinding(rootView, StatusIndicatorGrid, currentLocationHeader,
          gpsStatusProgressBar, labelAccuracy, labelAltitude, labelLatitude, labelLongitude,
          labelProvider, labelSpeed, labelTime, layoutGeoLocation, layoutProviderStatusTitle,
          linearLayoutAcc, linearLayoutAltitude, linearLayoutCoord, linearLayoutLat,
          linearLayoutLng, linearLayoutProvider, linearLayoutSpeed, linearLayoutTime,
          textAccuracyVal, textAltitudeVal, textGeoLocation, textGpsStatus, textLatitudeVal,
          textLongitudeVal, textNetworkStatus, textProviderStatus, textProviderVal, textSpeedVal,
          textTimeVal);
    }
    // getResourceName turns the numeric id into its full name, for example
    // com.garlenix.android.tmt:id/labelTime for the case above.
    String missingId = rootView.getResources().getResourceName(id);
    // The exception is unchecked, so callers are not forced to catch it, and its message ends with
    // the resource name from the previous line.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
