package com.alrarel.app.utilities.colors;

import android.graphics.Color;

import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * The colors manager helps manage a simple pool of colors.
 *
 */
public class ColorsManager {

    /**
     * Fixed pool of 18 RGB colors.
     */
    public final static List<Integer> colors = Arrays.asList(
            Color.rgb(4, 161, 255),
            Color.rgb(102, 153, 204),
            Color.rgb(232, 70, 70),
            Color.rgb(255, 110, 140),
            Color.rgb(123, 182, 97),
            Color.rgb(138, 216, 0),
            Color.rgb(216, 222, 30),
            Color.rgb(254, 223, 0),
            Color.rgb(100, 65, 23),
            Color.rgb(255, 136, 0),
            Color.rgb(201, 65, 24),
            Color.rgb(75, 0, 130),
            Color.rgb(157, 129, 186),
            Color.rgb(101, 197, 213),
            Color.rgb(255, 53, 96),
            Color.rgb(144, 180, 154),
            Color.rgb(183, 244, 0),
            Color.rgb(177, 145, 122));

    /**
     * Get a random color from the color pool
     *
     *
     * @param seed The seed used to choose the random color
     * @return random Color
     */
    public int getRandomColor(String seed) {
        // Seeding from seed.hashCode() makes the choice deterministic, so the same seed always
        // yields the same color. The seed must not be null.
        Random rand = new Random();
        rand.setSeed(seed.hashCode());
        int index = rand.nextInt(colors.size());
        return colors.get(index);
    }
}
