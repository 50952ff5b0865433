package com.tortavia.rozonline.model

import java.io.Serializable

/**
 * The reply of the winners list (read with Gson): the past leaderboard days, each with its
 * winners. A day's winners travel to LeaderWinnerListActivity as a Serializable extra.
 */
class WinnerListModel {
    val status: Boolean = false
    val message: String? = null
    val messageHindi: String? = null
    val winnerDates: ArrayList<WinnerDate>? = null

    class WinnerDate {
        /** yyyy-MM-dd'T'HH:mm:ss */
        val winDate: String? = null
        val winners: ArrayList<Winner>? = null
    }

    class Winner : Serializable {
        val name: String? = null
        val profileUrl: String? = null
        val coin: Int? = null
        val amount: Double? = null
    }
}
