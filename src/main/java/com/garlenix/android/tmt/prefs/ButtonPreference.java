/*
 * Preference that looks up its button container on every bind and then calls refreshButtons, an
 * empty hook subclasses can override to update the buttons. getButtonView returns the container
 * from the latest bind, or null before any bind.
 */
package com.garlenix.android.tmt.prefs;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;

import com.garlenix.android.tmt.R;

public class ButtonPreference extends Preference {
    private Context mContext;
    private View mButtonView;

    public ButtonPreference(Context context) {
        super(context);
        this.mContext = context;
    }

    public ButtonPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    public ButtonPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
    }

    /**
     * Runs after each bind, so mButtonView is already set when an override executes.
     */
    public void refreshButtons() {
    }

    public View getButtonView() {
        return mButtonView;
    }

    @Override
    protected void onBindView(View mView) {
        super.onBindView(mView);
        mButtonView = mView.findViewById(R.id.prefButtons);
        refreshButtons();
    }
}
