/*
 * Stand-in for the maker's ad/analytics SDK (com.lafonapps.common), which no registry serves:
 * the base screen that shows a banner in the container a subclass gives. The banner is a plain
 * placeholder view; no ad is fetched.
 */
package com.lafonapps.common.base;

import android.graphics.Color;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

public class BaseActivity extends AppCompatActivity {

    /**
     * The view that holds the banner; null shows none.
     */
    protected ViewGroup getBannerContainer() {
        return null;
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        ViewGroup container = getBannerContainer();
        if (container != null) {
            TextView banner = new TextView(this);
            banner.setText("Ad");
            banner.setGravity(Gravity.CENTER);
            banner.setTextColor(Color.WHITE);
            banner.setBackgroundColor(Color.DKGRAY);
            container.removeAllViews();
            container.addView(banner, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }
}
