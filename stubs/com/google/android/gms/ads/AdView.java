// Stand-in for Google Mobile Ads' banner view: there is no ad service here, so it is an empty view
// that takes the calls and loads nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

    public AdView(Context context) {
        super(context);
    }

    /** With no ad to show it takes no height (a plain View would fill what its container offers). */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), 0);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    /**
     * The listener is dropped, so no callback ever fires, unlike Google's view, which reports load
     * results to it.
     */
    public void setAdListener(AdListener adListener) {
    }

    /** Loads nothing and calls no network. */
    public void loadAd(AdRequest adRequest) {
    }
}
