/*
 * Grants a hint after a fully watched rewarded video in the word game. aBoolean is cleared when
 * any ad starts and restored only on a completed rewarded placement. hintType then picks between
 * hintHarfYerlestir and hintHarfKaldir, each with its own sound when userSound is 1, and
 * fillunityVideo runs in both cases.
 */
package com.tortavia.rozonline.d.guessword

import com.tortavia.rozonline.utils.Utils
import com.unity3d.ads.UnityAds
import com.unity3d.services.monetization.placementcontent.ads.IShowAdListener

class VideoAdShowListener(private val activity: GameActivity): IShowAdListener {

    override fun onAdStarted(placementId: String) {
        activity.aBoolean=false
    }

    override fun onAdFinished(placementId: String, state: UnityAds.FinishState) {
        // Skipped or failed ads, or other placements, grant nothing and leave aBoolean false.
        if (state == UnityAds.FinishState.COMPLETED &&
            placementId == Utils(activity.activity).rewardedPlacementId()
        ) {
            activity.runOnUiThread {
                activity.aBoolean=true
                if (activity.hintType == 1) {
                    activity.hintHarfYerlestir()
                    activity.checkWordDone()
                    if (activity.userSound == 1) {
                        activity.sp!!.play(
                            activity.soundIds[7],
                            1f,
                            1f,
                            1,
                            0,
                            1f
                        )
                    }
                } else {
                    // Any hintType other than 1 takes this branch.
                    activity.hintHarfKaldir()
                    if (activity.userSound == 1) activity.sp!!.play(
                        activity.soundIds[8],
                        1f,
                        1f,
                        1,
                        0,
                        1f
                    )
                }
                activity.fillunityVideo()

            }
        }
    }

}
