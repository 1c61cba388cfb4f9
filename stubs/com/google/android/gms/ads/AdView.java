// Stand-in for the ad SDK's banner view, which no registry here serves: no network, no ads.
// It inflates from the layout under the SDK's name and, once asked for an ad, shows a placeholder.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Extends TextView here, whereas the SDK's AdView is a ViewGroup.
 */
public class AdView extends TextView {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Ignores the request and sets the text at once, where the SDK loads ads asynchronously.
     */
    public void loadAd(AdRequest request) {
        setText("Ad");
    }
}
