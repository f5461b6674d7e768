/*
 * Preference fragment that loads its screen from an XML resource and forwards preference changes
 * to the app's IPreferences provider, fetched from AppRegistry in onCreate. setRecourceId must be
 * called before onCreate, otherwise nothing is loaded. The change listener is registered in
 * onResume and removed in onPause, so changes are forwarded only while the fragment is resumed. On
 * each resume the provider first receives every stored preference shown on this screen, then each
 * later change as the Preference plus its new value.
 */
package com.garlenix.android.tmt.prefs;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.util.Log;

import com.garlenix.android.tmt.AppRegistry;
import com.garlenix.android.tmt.api.IPreferences;
import com.garlenix.android.tmt.exception.FrameWorkException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressWarnings("deprecation")
public class BasePrefFragment extends PreferenceFragment
        implements SharedPreferences.OnSharedPreferenceChangeListener {
    private static final String LOGTAG = BasePrefFragment.class.getSimpleName();

    private IPreferences mPreferenceProvider;
    /**
     * -1 means no resource was given; onCreate then logs an error and adds no preferences.
     */
    private int mPrefResourceId = -1;

    public void setRecourceId(int id) {
        mPrefResourceId = id;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mPrefResourceId != -1) {
            addPreferencesFromResource(mPrefResourceId);
        } else {
            android.util.Log.e(LOGTAG, "No resource declared for BasePrefFragemnt");
        }

        try {
            mPreferenceProvider = AppRegistry.getAppContext().getPrefProvider();
        } catch (FrameWorkException e) {
            android.util.Log.e(LOGTAG, "Framework exception detected. Couldn't get the app context");
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        SharedPreferences sharedPrefs = getPreferenceScreen().getSharedPreferences();
        sharedPrefs.registerOnSharedPreferenceChangeListener(this);
        // Only keys that already have a stored value and also appear on this screen are collected;
        // preferences never written are left out.
        List<Preference> prefList = new ArrayList<Preference>();
        for (Map.Entry<String, ?> p : sharedPrefs.getAll().entrySet()) {
            Preference pref = findPreference(p.getKey());
            if (pref != null) {
                prefList.add(pref);
            }
        }
        mPreferenceProvider.initSharedPreferenceChanged(prefList);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // findPreference returns null for keys that belong to other screens, so those changes are
        // ignored here.
        Preference pref = findPreference(key);
        if (pref != null) {
            // Read through getAll so the value keeps its stored type (Boolean, String, etc.); a
            // removed key yields null.
            Object value = sharedPreferences.getAll().get(key);
            mPreferenceProvider.onSharedPreferenceChanged(pref, value);
        }
    }
}
