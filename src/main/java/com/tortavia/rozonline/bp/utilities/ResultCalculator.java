package com.tortavia.rozonline.bp.utilities;

/**
 * The score of a solved jigsaw: a puzzle of level n has (n + 2) x (n + 2) tiles and can always be
 * solved in (tiles - 1) swaps; doing so scores 100 per level, each move beyond that costs 5 points,
 * and a solved puzzle scores at least 10.
 */
public class ResultCalculator {

    static final int POINTS_PER_LEVEL = 100;
    static final int PENALTY_PER_MOVE = 5;
    static final int MIN_SCORE = 10;

    private final int moves;
    private final int score;

    public ResultCalculator(int moves, int level) {
        this.moves = moves;
        int side = level + 2;
        int extraMoves = Math.max(0, moves - (side * side - 1));
        this.score = Math.max(MIN_SCORE, POINTS_PER_LEVEL * level - PENALTY_PER_MOVE * extraMoves);
    }

    public int calcScores() {
        return score;
    }

    public int getresMoves() {
        return moves;
    }

    public int getresScore() {
        return score;
    }
}
