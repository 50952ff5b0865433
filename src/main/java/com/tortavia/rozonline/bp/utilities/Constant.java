package com.tortavia.rozonline.bp.utilities;

import com.tortavia.rozonline.R;

/**
 * The jigsaw pictures: level n of the list plays gameIcon[n - 1].
 */
public class Constant {
    public static final int[] gameIcon = {
            R.drawable.games2_jigsaw_1,
            R.drawable.games2_jigsaw_2,
            R.drawable.games2_jigsaw_3,
            R.drawable.games2_jigsaw_4,
    };
}
