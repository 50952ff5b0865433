/*
 * Tests the find-the-difference game using stage data parsed from the XML asset named by the
 * imageLocation string. Taps are sent at stored points, scaled from the pictures' own 320 x 240
 * pixels to the view's laid-out size. Hits and lives are read from the hit counter text and the
 * three life icons. Losing the last life opens the lose screen. The last test checks the picture
 * assets against the point data.
 */
package com.tortavia.rozonline.games2

import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.tortavia.rozonline.AppTest
import com.tortavia.rozonline.R
import com.tortavia.rozonline.d.finddiff.DifferencesInfo
import com.tortavia.rozonline.d.finddiff.DifferencesXMLHandler
import com.tortavia.rozonline.d.finddiff.FindDiffActivity
import com.tortavia.rozonline.d.finddiff.LevelFindDiffernce
import com.tortavia.rozonline.d.finddiff.LosePuzzle

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.xml.sax.InputSource

import java.time.Duration
import javax.xml.parsers.SAXParserFactory

@RunWith(RobolectricTestRunner::class)
class FindDiffTest : AppTest() {

    /** The game's sounds: Robolectric's media player plays a data source only once told its length. */
    @Before
    fun sounds() = ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(300, 0) }

    private fun stages(): List<DifferencesInfo> {
        // Parses with SAX into DifferencesXMLHandler. Its diffList holds one entry per stage, and
        // entry 0 is used as stage 1.
        val handler = DifferencesXMLHandler()
        val reader = SAXParserFactory.newInstance().newSAXParser().xmlReader
        reader.contentHandler = handler
        // use closes the asset stream once parsing ends, even if parsing throws.
        context.assets.open(context.getString(R.string.imageLocation)).use { reader.parse(InputSource(it)) }
        return handler.diffList
    }

    /** Opens stage 1 from the level list, as the user does. */
    private fun openStage1(): FindDiffActivity {
        levelCards(start(LevelFindDiffernce::class.java))[0].performClick()
        val intent = nextStarted()!!
        assertEquals(FindDiffActivity::class.java.name, intent.component!!.className)
        assertEquals(1, intent.getIntExtra("curentlv", 0))
        val game = start(FindDiffActivity::class.java, intent)
        // Taps scale by the view's size, so the test waits for layout, then lets 1.5 s of frames
        // run.
        waitFor { game.findViewById<View>(R.id.imgGamePhoto1).width > 0 }
        frames()
        return game
    }

    /**
     * Moves the main looper forward by ms of virtual time, 1500 by default, so posted work and
     * animations run.
     */
    private fun frames(ms: Long = 1500) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Touches a picture at a point given in the picture's own pixels (320 x 240). */
    private fun tap(game: FindDiffActivity, picture: Int, x: Int, y: Int) {
        val view = game.findViewById<View>(picture)
        val now = SystemClock.uptimeMillis()
        // For example, on a 640 x 480 view, point (100, 60) is sent at (200, 120). Only
        // ACTION_DOWN is dispatched.
        val event = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x * view.width / 320f, y * view.height / 240f, 0)
        view.dispatchTouchEvent(event)
        frames()
    }

    private fun found(game: FindDiffActivity) = game.findViewById<TextView>(R.id.tvHitCount).text.toString()

    private fun lives(game: FindDiffActivity) = listOf(R.id.error1, R.id.error2, R.id.error3)
        .count { shadowOf(game.findViewById<ImageView>(it).drawable).createdFromResId == R.drawable.fill }

    @Test
    fun findingEveryDifferenceOfStage1SubmitsTheScoreAndOpensStage2() {
        val user = signIn()
        val game = openStage1()
        val points = stages()[0]
        for (id in 0 until points.pointsCount) {
            val p = points.getPoint(id)
            // Even point indexes are tapped on the first picture and odd ones on the second, so
            // hits are accepted on both.
            tap(game, if (id % 2 == 0) R.id.imgGamePhoto1 else R.id.imgGamePhoto2, p.posX, p.posY)
        }
        waitFor { latestDialog()?.isShowing == true && texts(latestDialog()!!.window!!.decorView).isNotEmpty() }
        // Stage 1 has five points. Finding them all pays 5 and moves games2_findDiffLevel to 2.
        assertEquals(listOf("You found 5 differences."), texts(latestDialog()!!.window!!.decorView))
        assertEquals(5, user.balance)
        assertEquals(2, user.data.getInt("games2_findDiffLevel"))

        latestDialog()!!.findViewById<View>(R.id.txtOk).performClick()
        assertTrue(game.isFinishing)
        assertEquals(listOf("1\nCompleted", "2\nPlay", "3\nLocked", "4\nLocked"), titles(levelCards(start(LevelFindDiffernce::class.java))))
    }

    @Test
    fun aHitCountsOnceAndEachMissCostsALifeUntilTheLoseScreenEndsTheStage() {
        val user = signIn()
        val game = openStage1()
        val p = stages()[0].getPoint(0)
        assertEquals("Found : 0/5", found(game))

        tap(game, R.id.imgGamePhoto2, p.posX + 23, p.posY)        // inside the radius (24)
        assertEquals("Found : 1/5", found(game))
        // A hit costs no life.
        assertEquals(3, lives(game))

        tap(game, R.id.imgGamePhoto1, p.posX + 23, p.posY)        // found already: a miss
        assertEquals("Found : 1/5", found(game))
        // Tapping the found point again on the other picture costs a life.
        assertEquals(2, lives(game))

        val q = stages()[0].getPoint(1)
        tap(game, R.id.imgGamePhoto1, q.posX, q.posY + 26)        // just outside the radius
        assertEquals(1, lives(game))
        // With one life left, nothing has been started yet.
        assertEquals(null, nextStarted())

        // A tap near the corner misses and takes the last life.
        tap(game, R.id.imgGamePhoto1, 5, 5)
        assertEquals(0, lives(game))
        val lose = nextStarted()!!
        assertEquals(LosePuzzle::class.java.name, lose.component!!.className)
        assertEquals(1, lose.getIntExtra("curentlv", 0))
        waitFor { latestDialog()?.isShowing == true && texts(latestDialog()!!.window!!.decorView).isNotEmpty() }
        assertEquals(listOf("You found 1 differences."), texts(latestDialog()!!.window!!.decorView))
        // The lost stage still pays for the one difference found. optInt with a default of 1 lets
        // a missing level key also count as level 1.
        assertEquals(1, user.balance)
        assertEquals(1, user.data.optInt("games2_findDiffLevel", 1))

        val screen = start(LosePuzzle::class.java, lose)
        assertTrue(texts(screen.window.decorView).contains("You have no lives left on level 1."))
        screen.findViewById<View>(R.id.txtLoseOk).performClick()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun theStagePicturesDifferExactlyAtTheirPoints() {
        val stages = stages()
        // The asset holds four stages.
        assertEquals(4, stages.size)
        for (stage in stages) {
            val a = context.assets.open(stage.imageLocation1).use { BitmapFactory.decodeStream(it) }
            val b = context.assets.open(stage.imageLocation2).use { BitmapFactory.decodeStream(it) }
            for (id in 0 until stage.pointsCount) {
                val p = stage.getPoint(id)
                // At every stored point, the two pictures must differ.
                assertNotEquals(a.getPixel(p.posX, p.posY), b.getPixel(p.posX, p.posY))
            }
            // Every eighth pixel in each direction where isPointInRadius returns null must match
            // in both pictures.
            for (x in 0 until a.width step 8) for (y in 0 until a.height step 8) {
                if (stage.isPointInRadius(x, y, false) == null) assertEquals(a.getPixel(x, y), b.getPixel(x, y))
            }
        }
    }
}
