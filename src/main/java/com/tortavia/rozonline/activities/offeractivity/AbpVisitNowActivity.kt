package com.tortavia.rozonline.activities.offeractivity

import com.tortavia.rozonline.R

/**
 * About visits: how the visit slots of the today-task list open and pay.
 */
class AbpVisitNowActivity : LearnMoreActivity() {
    override val texts = intArrayOf(R.string.offers1_visit_now_title, R.string.offers1_visit_now_text,
        R.string.offers1_Hvisit_now_title, R.string.offers1_Hvisit_now_text)
}
