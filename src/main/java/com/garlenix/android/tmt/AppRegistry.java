package com.garlenix.android.tmt;

import com.garlenix.android.tmt.api.IAppContext;
import com.garlenix.android.tmt.exception.FrameWorkException;

/**
 * Holds the app context the application registers at start, for code that reaches it without a
 * Context (the preference screens).
 */
public class AppRegistry {
    private static IAppContext sAppContext;

    public static void registerAppContext(IAppContext appContext) {
        sAppContext = appContext;
    }

    /**
     * Throws while no app context has been registered.
     */
    public static IAppContext getAppContext() throws FrameWorkException {
        if (sAppContext == null) {
            throw new FrameWorkException();
        }
        return sAppContext;
    }
}
