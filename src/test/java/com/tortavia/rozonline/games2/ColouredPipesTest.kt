/*
 * Checks the coloured-pipes level list against a level written straight into the backend user
 * data.
 */
package com.tortavia.rozonline.games2

import android.widget.TextView

import com.tortavia.rozonline.AppTest
import com.tortavia.rozonline.R
import com.tortavia.rozonline.coloredpipes.LevelsColoredActivity

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ColouredPipesTest : AppTest() {

    @Test
    fun theListShowsTheUsersLevelsAndALockedOneAsksForThePreviousFirst() {
        val user = signIn()
        // Setting games2_joinPointsLevel to 3 under the backend's lock makes levels 1 and 2 show
        // as completed and level 3 as playable.
        synchronized(backend) { user.data.put("games2_joinPointsLevel", 3) }
        val cards = levelCards(start(LevelsColoredActivity::class.java))
        assertEquals(listOf("1\nCompleted", "2\nCompleted", "3\nPlay", "4\nLocked"), titles(cards))

        // The playable card's click starts nothing here, and the locked card shows the
        // complete_previous_level message.
        cards[2].performClick()
        assertNull(nextStarted())
        cards[3].performClick()
        assertEquals(context.getString(R.string.complete_previous_level), latestDialog()!!.findViewById<TextView>(R.id.txt).text.toString())
    }
}
