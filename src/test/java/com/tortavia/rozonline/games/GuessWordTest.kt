/*
 * Tests the guess-the-word game, from its hub entry through the level list, the letter board and
 * its two hints, to the reward. Before each test four English words are seeded, so level n's
 * answer is the word stored for level n. The board's buttons are found by resource name: b0 upward
 * for the answer slots, and b100 to b115 for the sixteen pool letters. Letters move only by
 * clicks. spell picks one visible pool button per character, and a hint goes through the hint
 * dialog, its choice and the video prompt, in that order.
 */
package com.tortavia.rozonline.games

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.tortavia.rozonline.AppTest
import com.tortavia.rozonline.R
import com.tortavia.rozonline.d.guessword.DatabaseHandler
import com.tortavia.rozonline.d.guessword.GameActivity
import com.tortavia.rozonline.d.guessword.LevelActivity
import com.tortavia.rozonline.d.guessword.Logo

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Guess the word (job 59): the level list, the letter board, the win, the hints. */
@RunWith(RobolectricTestRunner::class)
class GuessWordTest : AppTest() {

    @Before
    fun seed() {
        // what the sign-in does on a new device
        val db = DatabaseHandler(context)
        db.addUser()
        // The third argument is the level that shows the word. Level 1 is expected to have ten
        // slots, the length of HORNPLEASE.
        db.addLogoEN(Logo("hornplease", "HORNPLEASE", 1))
        db.addLogoEN(Logo("rosegold", "ROSEGOLD", 2))
        db.addLogoEN(Logo("spiderman", "SPIDERMAN", 3))
        db.addLogoEN(Logo("sunlight", "SUNLIGHT", 4))
    }

    @Test
    fun newUserWinsLevelOneAndLevelTwoOpens() {
        val user = signIn()
        // fromHub returns the class the menu entry starts, so the hub's wiring is checked before
        // the list is opened directly.
        assertEquals(LevelActivity::class.java, fromHub(R.string.menu_guess_word))
        val list = start(LevelActivity::class.java)
        // Each card title is the level number and its state, joined by a line break. A new user
        // can play only level 1.
        assertEquals(listOf("1\nPlay", "2\nLocked", "3\nLocked", "4\nLocked"), cards(list))

        card(list, 1).performClick()
        val game = nextStarted()!!
        assertEquals(GameActivity::class.java.name, game.component!!.className)
        assertEquals(1, game.getIntExtra("curentlv", 0))
        val activity = start(GameActivity::class.java, game)
        assertEquals(10, slots(activity).size)

        // The right spelling must end the round at once with a dialog that repeats the word.
        // Pressing iptal on it finishes the game screen.
        spell(activity, "HORNPLEASE")
        val dialog = latestDialog()!!
        assertTrue(texts(dialog.window!!.decorView).contains("HORNPLEASE"))
        dialog.findViewById<View>(R.id.iptal).performClick()
        waitFor { activity.isFinishing }
        // A win pays 10 to the balance and moves the backend's games1_guessCeleb level to 2.
        assertEquals(10, user.balance)
        assertEquals(2, user.data.getInt("games1_guessCeleb"))

        val again = start(LevelActivity::class.java)
        assertEquals(listOf("1\nCompleted", "2\nPlay", "3\nLocked", "4\nLocked"), cards(again))
        card(again, 2).performClick()
        assertEquals(2, nextStarted()!!.getIntExtra("curentlv", 0))
        // A locked card starts nothing and shows the complete_previous_level message instead.
        card(again, 3).performClick()
        assertNull(nextStarted())
        assertEquals(getString(R.string.complete_previous_level), dialogText())
    }

    @Test
    fun lettersGoToTheFirstEmptySlotAndBackAndRefreshRestarts() {
        signIn()
        val activity = startLevel(1)
        val pool = pool(activity)
        // the word's letters and six different fillers
        assertEquals(16, pool.size)
        // Each remove must succeed, so the pool holds every letter of the word as often as it
        // occurs, E twice. The six left over are the fillers.
        val letters = pool.map { it.text.toString() }.toMutableList()
        "HORNPLEASE".forEach { assertTrue(letters.remove(it.toString())) }
        assertEquals(6, letters.toSet().size)

        // The first three pool letters are read before any click, because clicking hides the
        // buttons.
        val (a, b, c) = pool.take(3).map { it.text.toString() }
        pool[0].performClick()
        pool[1].performClick()
        val slots = slots(activity)
        assertEquals(listOf(a, b), listOf(slots[0].text.toString(), slots[1].text.toString()))
        // A used pool button is hidden but keeps its place, so pool indexes stay stable across
        // clicks.
        assertEquals(View.INVISIBLE, pool[0].visibility)
        // a filled slot gives its letter back to the button it came from
        slots[0].performClick()
        assertEquals("", slots[0].text.toString())
        assertEquals(View.VISIBLE, pool[0].visibility)
        assertEquals(a, pool[0].text.toString())
        // the next letter goes into the first empty slot
        pool[2].performClick()
        // c lands in slot 0, which was freed earlier, while b stays in slot 1. This shows slots
        // fill by first empty position, not by how many letters were placed.
        assertEquals(listOf(c, b), listOf(slots[0].text.toString(), slots[1].text.toString()))

        // refresh starts the level anew
        activity.findViewById<View>(R.id.refresh).performClick()
        // Refresh finishes this screen and starts the game again with the same curentlv level.
        assertTrue(activity.isFinishing)
        assertEquals(1, nextStarted()!!.getIntExtra("curentlv", 0))
    }

    @Test
    fun aWrongFullWordShakesAndDoesNotWin() {
        val user = signIn()
        val activity = startLevel(1)
        // Holds the latest dialog from before the wrong word, to show that no new dialog appears
        // after it.
        val dialogs = latestDialog()
        // the word's letters in the wrong order: E first
        spell(activity, "EHORNPLEAS")
        // After a full wrong word, every slot must have an animation set, and nothing is paid.
        assertTrue(slots(activity).all { it.animation != null })
        assertTrue(latestDialog() === dialogs)
        assertFalse(activity.isFinishing)
        assertEquals(0, user.balance)
    }

    @Test
    fun aHintRevealsACorrectLetterThatStays() {
        signIn()
        val activity = startLevel(1)
        hint(activity, R.id.hint1)
        val slots = slots(activity)
        // After hint1 on an empty board, exactly one slot holds a letter, and that letter matches
        // the answer at the same index.
        val filled = slots.indices.filter { slots[it].text.isNotEmpty() }
        assertEquals(1, filled.size)
        val at = filled[0]
        assertEquals("HORNPLEASE"[at].toString(), slots[at].text.toString())
        // Tapping a hinted slot must leave its letter in place, unlike a letter the player placed.
        slots[at].performClick()
        assertEquals("HORNPLEASE"[at].toString(), slots[at].text.toString())
    }

    @Test
    fun aHintReplacesAWrongLetter() {
        signIn()
        val activity = startLevel(1)
        // every slot filled, none of them right
        spell(activity, "EHORNPLEAS")
        hint(activity, R.id.hint1)
        val slots = slots(activity)
        val right = slots.indices.count { slots[it].text.toString() == "HORNPLEASE"[it].toString() }
        // The board was full and every letter misplaced, so hint1 must leave at least one slot
        // right. The test does not fix which slot.
        assertTrue(right >= 1)
    }

    @Test
    fun afterBothHintsTheWordCanStillBeSpelledAndWon() {
        signIn()
        val activity = startLevel(1)
        spell(activity, "EHORNPLEAS")
        hint(activity, R.id.hint1)
        hint(activity, R.id.hint2)
        // the letters that the hints sent back show in the pool again: the empty slots take the rest
        val slots = slots(activity)
        // The letters still missing are those at the empty slots, taken in slot order. Since
        // letters fill the first empty slot, spelling them in that order completes the word.
        spell(activity, "HORNPLEASE".filterIndexed { i, _ -> slots[i].text.isEmpty() })
        assertTrue(texts(latestDialog()!!.window!!.decorView).contains("HORNPLEASE"))
    }

    @Test
    fun removingRedundantLettersLeavesTheWordsAndIsKept() {
        signIn()
        val activity = startLevel(1)
        hint(activity, R.id.hint2)
        // hint2 leaves the six fillers blank, so the non-blank pool letters, once sorted, equal
        // the word's letters sorted.
        val left = pool(activity).map { it.text.toString() }.filter { it.isNotEmpty() }.sorted()
        assertEquals("HORNPLEASE".map { it.toString() }.sorted(), left)
        // The local database records the removal for level 1, and getHarfKaldir returns 1.
        assertEquals(1, DatabaseHandler(context).getHarfKaldir(1))

        // a restart of the level keeps the fillers out
        val again = startLevel(1)
        val blank = pool(again).filter { it.text.isEmpty() }
        // On a fresh start of level 1, the six filler buttons come back blank and disabled.
        assertEquals(6, blank.size)
        assertTrue(blank.none { it.isEnabled })
    }

    @Test
    fun aRefusedClaimShowsTheMessageAndLeaves() {
        val user = signIn()
        // level 2 while the backend has the user on level 1
        val activity = startLevel(2)
        // A new user's backend level is still 1, so the win on level 2 is refused after iptal is
        // pressed.
        spell(activity, "ROSEGOLD")
        latestDialog()!!.findViewById<View>(R.id.iptal).performClick()
        // The refusal is compared as a literal string, and the balance stays 0. OK on that dialog
        // then finishes the game screen.
        waitFor { dialogText() == "Complete the previous level first." }
        assertEquals(0, user.balance)
        latestDialog()!!.findViewById<View>(R.id.txt_okay).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aLongWordGetsLettersGivenAndStillFitsThePool() {
        signIn()
        val word = "CAPTAIN AMERICA AVENGER"
        // A 23-character word with spaces, stored for level 5. Only the word and level differ from
        // the first seed.
        DatabaseHandler(context).addLogoEN(Logo("hornplease", word, 5))
        val activity = startLevel(5)
        val slots = slots(activity)
        // The test expects some slots of this word to start already filled, so only the letters at
        // empty slots are spelled from the pool of sixteen.
        spell(activity, word.filterIndexed { i, _ -> slots[i].text.isEmpty() })
        assertTrue(texts(latestDialog()!!.window!!.decorView).contains(word))
    }

    private fun startLevel(level: Int): GameActivity {
        // Both the levelNo preference and the curentlv extra are set to the level. commit writes
        // synchronously, so the value is stored before the screen starts.
        prefs.edit().putInt("levelNo", level).commit()
        return start(GameActivity::class.java, Intent(context, GameActivity::class.java).putExtra("curentlv", level))
    }

    private fun button(activity: Activity, n: Int): Button =
        activity.findViewById(activity.resources.getIdentifier("b$n", "id", activity.packageName))

    /**
     * One slot per character of the game's kelime, starting at b0.
     */
    private fun slots(activity: GameActivity) = (0 until activity.kelime!!.length).map { button(activity, it) }

    private fun pool(activity: Activity) = (100..115).map { button(activity, it) }

    /** Taps, for each letter, a pool button that shows it. */
    private fun spell(activity: GameActivity, word: String) {
        for (c in word) {
            // first throws when no visible button shows the character, which fails the test at
            // that letter.
            pool(activity).first { it.visibility == View.VISIBLE && it.text.toString() == c.toString() }.performClick()
        }
    }

    /** The hint button, then one of its two choices, then OK to the video (no ad is ready: the hint is given). */
    private fun hint(activity: GameActivity, choice: Int) {
        // btnhint opens the hint dialog, choice picks hint1 or hint2 in it, and ok on the
        // following dialog accepts.
        activity.findViewById<View>(R.id.btnhint).performClick()
        latestDialog()!!.findViewById<View>(choice).performClick()
        latestDialog()!!.findViewById<View>(R.id.ok).performClick()
    }

    private fun cards(activity: LevelActivity): List<String> {
        val list = activity.findViewById<RecyclerView>(R.id.rv_days)
        // Four cards are expected, one per seeded word.
        waitFor { list.childCount == 4 }
        return (0 until 4).map { list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.level_title).text.toString() }
    }

    /**
     * Levels are 1-based and adapter positions 0-based, so level n is at position n - 1. The click
     * goes to the card's mainLinear.
     */
    private fun card(activity: LevelActivity, level: Int): View =
        activity.findViewById<RecyclerView>(R.id.rv_days).findViewHolderForAdapterPosition(level - 1)!!.itemView.findViewById(R.id.mainLinear)

    /**
     * Null when there is no dialog, or the dialog has no txt view.
     */
    private fun dialogText(): String? = latestDialog()?.findViewById<TextView>(R.id.txt)?.text?.toString()

    private fun getString(id: Int) = context.getString(id)
}
