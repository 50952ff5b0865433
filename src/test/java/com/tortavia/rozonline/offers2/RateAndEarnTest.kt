/*
 * Drives the rate-and-earn screen by opening it with an offer id and the offer's package, waiting
 * for the review card, picking a gallery image through TestGallery and tapping release. Each test
 * signs in first, and the upload is checked on the backend user's data under offers2_reviews.
 * browse must come before pick, because pick answers the activity-result request that the browse
 * click started.
 */
package com.tortavia.rozonline.offers2

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.tortavia.rozonline.AppTest
import com.tortavia.rozonline.R
import com.tortavia.rozonline.activities.offeractivity.RateAndEaActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Rate and earn (job 38): the suggested review, then the screenshot upload. */
@RunWith(RobolectricTestRunner::class)
class RateAndEarnTest : AppTest() {

    /**
     * Each call starts a fresh activity with the offer id and a fixed package under the key
     * "packeg", so a second call runs the screen's loading again.
     */
    private fun open(offerId: Int): RateAndEaActivity = start(RateAndEaActivity::class.java,
        Intent(context, RateAndEaActivity::class.java).putExtra("offerId", offerId).putExtra("packeg", "com.example.offer.wordquiz"))

    @Test
    fun showsTheReviewTextAndUploadsTheScreenshotOnce() {
        val user = signIn()
        // Offer 101 has review text on the test backend, and the second card turns visible only
        // after that text is shown.
        val activity = open(101)
        waitFor { activity.findViewById<View>(R.id.secondCard).visibility == View.VISIBLE }
        assertEquals("Nice quiz app, the levels get harder step by step.",
            activity.findViewById<TextView>(R.id.rate_descreption_second).text.toString())

        TestGallery.browse(activity)
        // The returned file is the temporary PNG whose name and length the backend is expected to
        // record.
        val file = TestGallery.pick(activity)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.release_button).visibility)
        activity.findViewById<View>(R.id.release_button).performClick()
        waitFor { dialogSays("Screenshot uploaded. Your coins are added once it is checked.") }
        // The review is keyed by the offer id as a string, e.g. "101", holding the file's name and
        // its byte count.
        val stored = user.data.getJSONObject("offers2_reviews").getJSONObject("101")
        assertEquals(file.name, stored.getString("file"))
        assertEquals(file.length().toInt(), stored.getInt("bytes"))

        // Reviewed: the screen now answers with the server's refusal instead of the text.
        open(101)
        // Once the review is stored, reopening the same offer shows the refusal dialog instead of
        // the review card.
        waitFor { dialogSays("You have already sent your review of this app.") }
    }

    @Test
    fun anOfferWithoutReviewIsRefused() {
        signIn()
        // Offer 999 has no review, so the screen shows the refusal and the second card stays
        // hidden.
        val activity = open(999)
        waitFor { dialogSays("This offer takes no review.") }
        assertTrue(activity.findViewById<View>(R.id.secondCard).visibility != View.VISIBLE)
    }
}
