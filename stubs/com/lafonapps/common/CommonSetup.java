/*
 * Stand-in for the maker's ad/analytics SDK (com.lafonapps.common), which no registry serves.
 * It only lets the app's code run: no ads and no analytics are set up.
 */
package com.lafonapps.common;

import android.app.Application;

public class CommonSetup {

    /**
     * The SDK reads AppConfig.shared here; the stand-in has nothing to set up.
     */
    public static void init(Application application) {
    }
}
