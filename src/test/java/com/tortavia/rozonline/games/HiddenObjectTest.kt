/*
 * Tests the hidden-object game: a board of twenty pictures, two silhouettes naming the targets,
 * five timed rounds, a hint and the result dialog. Targets are found by comparing bitmaps, so the
 * tests do not depend on which pictures a round draws. Rounds are ended by moving the main looper
 * forward in virtual time. The hint helper walks the confirm dialog, the video notice and its OK,
 * in that order.
 */
package com.tortavia.rozonline.games

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.tortavia.rozonline.AppTest
import com.tortavia.rozonline.R
import com.tortavia.rozonline.hiddenobjects.HiddenobectActivity
import com.tortavia.rozonline.hiddenobjects.LevelHiddenObject
import com.tortavia.rozonline.hiddenobjects.Preferences

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

import java.time.Duration

/** Hidden objects (job 61): the level list, the rounds, the timer, the hint, the result. */
@RunWith(RobolectricTestRunner::class)
class HiddenObjectTest : AppTest() {

    @Test
    fun newUserFindsAllTargetsAndLevelTwoOpens() {
        val user = signIn()
        assertEquals(LevelHiddenObject::class.java, fromHub(R.string.menu_hidden_object))
        val list = start(LevelHiddenObject::class.java)
        assertEquals(listOf("1\nPlay", "2\nLocked", "3\nLocked", "4\nLocked"), cards(list))
        card(list, 1).performClick()
        val intent = nextStarted()!!
        assertEquals(HiddenobectActivity::class.java.name, intent.component!!.className)
        assertEquals(1, intent.getIntExtra("curentlv", 0))

        val game = start(HiddenobectActivity::class.java, intent)
        for (round in 1..5) {
            // The counter shows the current round out of five. Each round has two targets, so five
            // rounds give 10.
            assertEquals("$round/5", game.txtOutOf!!.text.toString())
            target(game, game.imgObject1!!).performClick()
            target(game, game.imgObject2!!).performClick()
        }
        assertEquals("You found 10 objects.", result())
        latestDialog()!!.findViewById<View>(R.id.txtOk).performClick()
        waitFor { game.isFinishing }
        // Completing the level pays 20 and sets the backend's games1_findObject to 2.
        assertEquals(20, user.balance)
        assertEquals(2, user.data.getInt("games1_findObject"))

        assertEquals(listOf("1\nCompleted", "2\nPlay", "3\nLocked", "4\nLocked"), cards(start(LevelHiddenObject::class.java)))
    }

    @Test
    fun onlyTargetsCountAndTheTimerEndsEachRound() {
        signIn()
        val game = start(HiddenobectActivity::class.java, Intent(context, HiddenobectActivity::class.java).putExtra("curentlv", 1))
        val first = target(game, game.imgObject1!!)
        val second = target(game, game.imgObject2!!)
        // one target among the first ten pictures, the other among the last ten
        assertTrue(pictures(game).indexOf(first) < 10)
        assertTrue(pictures(game).indexOf(second) >= 10)

        // Tapping a picture that is neither target must not count.
        pictures(game).first { it !== first && it !== second }.performClick()
        assertEquals(0, game.rightAnsCount)
        first.performClick()
        // Finding a target clears both that picture and its silhouette, while the other silhouette
        // stays. The game is still in round 1.
        assertNull(first.drawable)
        assertNull(game.imgObject1!!.drawable)
        assertNotNull(game.imgObject2!!.drawable)
        assertEquals("1/5", game.txtOutOf!!.text.toString())

        // a found target counts once
        first.performClick()
        assertEquals(1, game.rightAnsCount)

        // each round's 20 s run out with no more found
        for (round in 2..5) {
            // Each idle runs 21 s, one more than a round's 20, so each call ends exactly one
            // round.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21))
            assertEquals("$round/5", game.txtOutOf!!.text.toString())
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21))
        // The fifth timeout ends the game with only the single find counted.
        assertEquals("You found 1 objects.", result())
    }

    @Test
    fun aHintCirclesTheNextTarget() {
        signIn()
        val game = start(HiddenobectActivity::class.java, Intent(context, HiddenobectActivity::class.java).putExtra("curentlv", 1))
        val first = target(game, game.imgObject1!!)
        val second = target(game, game.imgObject2!!)
        hint(game)
        // The hint marks its target by giving it a background. Only the first target, still
        // unfound, has one.
        assertEquals(listOf(first), pictures(game).filter { it.background != null })
        // The stored hint value reads 1 after the first hint and 2 after the second.
        assertEquals(1, Preferences(context).gettempHiddenObjectHint())

        first.performClick()
        hint(game)
        assertEquals(listOf(second), pictures(game).filter { it.background != null })
        assertEquals(2, Preferences(context).gettempHiddenObjectHint())
    }

    @Test
    fun aRoundStillEndsOnTimeAfterAHint() {
        signIn()
        val game = start(HiddenobectActivity::class.java, Intent(context, HiddenobectActivity::class.java).putExtra("curentlv", 1))
        hint(game)
        // The hint's dialogs do not hold the round open: 21 s still move the game to round 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21))
        assertEquals("2/5", game.txtOutOf!!.text.toString())
    }

    /** The hint, then OK to the video (no ad is ready: the hint is given, with a notice). */
    private fun hint(game: HiddenobectActivity) {
        game.txtHintCount!!.performClick()
        latestDialog()!!.findViewById<View>(R.id.ok).performClick()
        // No ad is ready, so the dialog must show the video_loading text before OK closes it.
        assertEquals(context.getString(R.string.video_loading), latestDialog()!!.findViewById<TextView>(R.id.txt).text.toString())
        latestDialog()!!.findViewById<View>(R.id.txt_okay).performClick()
    }

    private fun pictures(game: HiddenobectActivity) =
        (1..20).map { game.findViewById<ImageView>(game.resources.getIdentifier("imag$it", "id", game.packageName)) }

    /** The one picture that shows the object of a silhouette. */
    private fun target(game: HiddenobectActivity, silhouette: ImageView): ImageView {
        val shape = (silhouette.drawable as BitmapDrawable).bitmap
        // The safe cast skips pictures with no bitmap, such as found ones. single fails unless
        // exactly one picture's bitmap is sameAs the silhouette's.
        return pictures(game).single { (it.drawable as? BitmapDrawable)?.bitmap?.sameAs(shape) == true }
    }

    private fun result(): String = latestDialog()!!.findViewById<TextView>(R.id.taxtTotalQuestion).text.toString()

    private fun cards(activity: LevelHiddenObject): List<String> {
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        waitFor { list.childCount == 4 }
        return (0 until 4).map { list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.level_title).text.toString() }
    }

    private fun card(activity: LevelHiddenObject, level: Int): View =
        activity.findViewById<RecyclerView>(R.id.recycler_view).findViewHolderForAdapterPosition(level - 1)!!.itemView.findViewById(R.id.mainLinear)
}
