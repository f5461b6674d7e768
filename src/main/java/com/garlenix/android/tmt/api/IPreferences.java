/*
 * Contract for a preference provider used with a PreferenceActivity. It supplies header and
 * resource ids, receives the activity, its toolbar and its SharedPreferences, and handles button
 * clicks and activity results. It is told of preference changes one by one or as a list, and
 * isValidPrefFragment decides by title which fragments are accepted. onActivityResult returns a
 * boolean.
 */
package com.garlenix.android.tmt.api;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import java.util.List;

public interface IPreferences {
    public int getPrefHeadersId();
    public List<Integer> getPrefRecourceIds();

    public void onPrefButtonClick(View view);

    public boolean onActivityResult(int requestCode, int resultCode, Intent data);

    public void setActivity(PreferenceActivity prefActivity);

    public void initSharedPreferences(SharedPreferences sharedPreferences);

    public void onSharedPreferenceChanged(Preference preference, Object newValue);

    public boolean isValidPrefFragment(String fragmentTitle);

    public void setToolbar(Toolbar toolbar);

    public void initSharedPreferenceChanged(List<Preference> preferences);
}
