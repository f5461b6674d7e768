/*
 * Extends ICurrentActivity with the Application, an app name and an IPreferences provider.
 */
package com.garlenix.android.tmt.api;

import android.app.Application;

public interface IAppContext extends ICurrentActivity {
    public Application getApplication();
    public String getAppName();

    public IPreferences getPrefProvider();
}
