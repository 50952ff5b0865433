/*
 * Handles rewarded video callbacks for the find-the-difference activity: aBoolean is cleared when
 * an ad starts, and is set again with a hint granted only after the rewarded placement finishes
 * completely.
 */
package com.tortavia.rozonline.d.finddiff

import com.tortavia.rozonline.utils.Utils
import com.unity3d.ads.UnityAds
import com.unity3d.services.monetization.placementcontent.ads.IShowAdListener

class VideoAdShowListener(private val activity: FindDiffActivity): IShowAdListener {

    override fun onAdStarted(placementId: String) {
        activity.aBoolean=false
    }

    override fun onAdFinished(placementId: String, state: UnityAds.FinishState) {
        if (state == UnityAds.FinishState.COMPLETED &&
            placementId == Utils(activity.activity).rewardedPlacementId()
        ) {
            // UI work is posted to the main thread.
            activity.runOnUiThread {
                activity.aBoolean=true
                activity.HintMethod()
                activity.fillunityVideo()
            }
        }
    }

}
