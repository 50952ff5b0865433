// Stand-in for Unity Ads 3 Monetization (no served version): content that shows an ad; with no ad
// service, showing it finishes at once with an error.
package com.unity3d.services.monetization.placementcontent.ads;

import android.app.Activity;

import com.unity3d.ads.UnityAds;
import com.unity3d.services.monetization.placementcontent.core.PlacementContent;

public class ShowAdPlacementContent extends PlacementContent {
    public ShowAdPlacementContent(String placementId) {
        super("SHOW_AD");
    }

    public void show(Activity activity, IShowAdListener listener) {
        listener.onAdFinished(null, UnityAds.FinishState.ERROR);
    }
}
