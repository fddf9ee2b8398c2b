// Stand-in for the ad service helper: ads are not rebuilt, so it asks for and shows none.
package com.rastergrid;

import android.app.Activity;

public class AdMobHelper {
    public AdMobHelper(Activity activity) {
    }
}
