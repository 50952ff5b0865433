package com.tortavia.rozonline.activities.offeractivity

import com.tortavia.rozonline.R

/**
 * The today-task bonus: what it asks and how it is claimed.
 */
class BonusDetailsActivity : LearnMoreActivity() {
    override val texts = intArrayOf(R.string.offers1_bonus_details_title, R.string.offers1_bonus_details_text,
        R.string.offers1_Hbonus_details_title, R.string.offers1_Hbonus_details_text)
}
