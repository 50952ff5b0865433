/*
 * Drives the jigsaw game under Robolectric: from the level list into level 1, through solving the
 * board, to the result screen and the unlocked level 2. A helper solves any PuzzleView by walking
 * its cells and swapping the right tile into each, and it counts the swaps. One test matches that
 * count against the moves label, the result extra, the credited score and the stored level. The
 * other tests check the swap rules on a bare board and the score formula of ResultCalculator.
 */
package com.tortavia.rozonline.games2

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.tortavia.rozonline.AppTest
import com.tortavia.rozonline.R
import com.tortavia.rozonline.bp.JigSawActivity
import com.tortavia.rozonline.bp.LevelsJoinPartsActivity
import com.tortavia.rozonline.bp.ResultDialogActivity
import com.tortavia.rozonline.bp.structure.PuzzleView
import com.tortavia.rozonline.bp.structure.TileView
import com.tortavia.rozonline.bp.utilities.Constant
import com.tortavia.rozonline.bp.utilities.ResultCalculator

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class JigsawTest : AppTest() {

    /**
     * Every child of the board is read as a TileView, so a child of any other type fails the cast.
     */
    private fun tiles(board: PuzzleView) = (0 until board.childCount).map { board.getChildAt(it) as TileView }

    /** Puts each cell's tile in place with one swap (tap the tile there, then the one that belongs). */
    private fun solve(board: PuzzleView): Int {
        var moves = 0
        for (cell in 0 until board.childCount) {
            // Tiles are read again for each cell because swaps change their positions. A cell that
            // already holds its own tile costs no move.
            val here = tiles(board).first { it.position == cell }
            if (here.target != cell) {
                here.performClick()
                // Tapping the misplaced tile and then the tile that belongs here swaps the two, as
                // the bare-board test shows. Each cell is final once handled, so a board of n
                // cells needs at most n-1 moves: the last cell is right once all the others are.
                tiles(board).first { it.target == cell }.performClick()
                moves++
            }
        }
        return moves
    }

    @Test
    fun solvingLevel1ShowsItsMovesAndOpensLevel2() {
        val user = signIn()
        levelCards(start(LevelsJoinPartsActivity::class.java))[0].performClick()
        val open = nextStarted()!!
        assertEquals(JigSawActivity::class.java.name, open.component!!.className)
        // The first card opens level 1 through the "curentlv" extra.
        assertEquals(1, open.getIntExtra("curentlv", 0))

        val game = start(JigSawActivity::class.java, open)
        val layout = game.findViewById<LinearLayout>(R.id.puzzle_view)
        // The puzzle is added to the layout after the screen starts, so the test waits for its
        // single child before using it.
        waitFor { layout.visibility == View.VISIBLE && layout.childCount == 1 }
        val first = layout.getChildAt(0)
        game.findViewById<View>(R.id.btn_restart).performClick()
        // Restart replaces the board with a new PuzzleView instead of reshuffling the old one,
        // which is why the board is fetched again before solving.
        assertTrue(layout.childCount == 1 && layout.getChildAt(0) !== first)
        val moves = solve(layout.getChildAt(0) as PuzzleView)
        assertEquals(moves.toString(), game.findViewById<TextView>(R.id.lbl_moves).text.toString())

        // The result screen starts only after a delay, so the main looper is advanced by 1100 ms
        // before polling for the next started intent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        var result: android.content.Intent? = null
        waitFor { nextStarted()?.also { result = it } != null }
        assertEquals(ResultDialogActivity::class.java.name, result!!.component!!.className)
        assertEquals(moves, result!!.getIntExtra("mymoves", -1))
        // Completion credits the backend user with the score for these moves at level 1, and the
        // stored level moves on to 2.
        assertEquals(ResultCalculator(moves, 1).calcScores(), user.balance)
        assertEquals(2, user.data.getInt("games2_joinPartsLevel"))

        val screen = start(ResultDialogActivity::class.java, result)
        assertTrue(texts(screen.window.decorView).contains("You completed this level in $moves moves."))
        screen.findViewById<View>(R.id.btn_dlg_home).performClick()
        // The home button ends the result screen with code 102. Handing that code back to the game
        // is what makes the game finish.
        assertEquals(102, shadowOf(screen).resultCode)
        shadowOf(game).receiveResult(result, 102, null)
        assertTrue(game.isFinishing)
        // Each title joins the level number and its state with a newline: level 1 is now
        // completed, level 2 is playable, and the rest stay locked.
        assertEquals(listOf("1\nCompleted", "2\nPlay", "3\nLocked", "4\nLocked"), titles(levelCards(start(LevelsJoinPartsActivity::class.java))))
    }

    @Test
    fun aMoveSwapsTwoTilesAndTheGameIsOverOnceEveryTileIsInPlace() {
        val board = PuzzleView(context)
        var over = 0
        board.setPuzzleCallBack { over++ }
        // init refuses a 2x2 bitmap but accepts the real game icon.
        assertFalse(board.init(1, 300, 300, Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888)))
        assertTrue(board.init(1, 300, 300, BitmapFactory.decodeResource(context.resources, Constant.gameIcon[0])))
        board.randomJagup()
        // mMoves is a static counter shared by all boards, so it is zeroed after the shuffle to
        // count only this test's clicks.
        PuzzleView.mMoves = 0
        val tiles = tiles(board)
        assertEquals((0..8).toSet(), tiles.map { it.position }.toSet())
        assertTrue(tiles.any { it.position != it.target })

        // a is the first misplaced tile and b is the tile now standing at a's target cell, so
        // swapping the two puts a in place.
        val (a, b) = tiles.filter { it.position != it.target }.let { it[0] to tiles.first { t -> t.position == it[0].target } }
        a.performClick()
        // Tapping the same tile twice only deselects it, with no swap and no counted move.
        a.performClick()
        assertEquals(0, PuzzleView.mMoves)
        val (pa, pb) = a.position to b.position
        a.performClick()
        b.performClick()
        assertEquals(listOf(pb, pa, 1), listOf(a.position, b.position, PuzzleView.mMoves))
        assertEquals(0, over)

        solve(board)
        assertEquals(1, over)
        assertTrue(tiles.all { it.position == it.target })
        // Once the board is solved, taps no longer swap tiles and the game-over callback does not
        // fire a second time.
        tiles[0].performClick()
        tiles[1].performClick()
        assertTrue(tiles.all { it.position == it.target })
        assertEquals(1, over)
    }

    @Test
    fun theScoreFallsWithEachMoveBeyondTheLeastNeededAndStaysAtLeastTen() {
        // The cases show the formula: level 1 gives 100 at 8 moves and 5 less for each extra move
        // (9 moves give 95), level 2 gives 200 at 15 moves, and a large count bottoms out at 10.
        assertEquals(100, ResultCalculator(8, 1).calcScores())
        assertEquals(95, ResultCalculator(9, 1).calcScores())
        assertEquals(200, ResultCalculator(15, 2).calcScores())
        assertEquals(10, ResultCalculator(500, 1).calcScores())
    }
}
