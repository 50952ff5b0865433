/*
 * Rewards a fully watched video in the hidden-objects game: aBoolean goes false when an ad starts
 * and back to true only for a completed rewarded placement, which then calls heighlightAns("Free")
 * and fillunityVideo.
 */
package com.tortavia.rozonline.hiddenobjects

import com.tortavia.rozonline.utils.Utils
import com.unity3d.ads.UnityAds
import com.unity3d.services.monetization.placementcontent.ads.IShowAdListener

class VideoAdShowListener(private val activity: HiddenobectActivity): IShowAdListener {

    override fun onAdStarted(placementId: String) {
        activity.aBoolean=false
    }

    override fun onAdFinished(placementId: String, state: UnityAds.FinishState) {
        if (state == UnityAds.FinishState.COMPLETED &&
            placementId == Utils(activity.activity).rewardedPlacementId()
        ) {
            activity.runOnUiThread {
                activity.aBoolean=true

                // queston takes userCountRech before heighlightAns runs.
                activity.queston=activity.userCountRech
                activity.heighlightAns("Free")

                activity.fillunityVideo()

            }
        }
    }

}
