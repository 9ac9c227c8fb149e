/*
 * Holds static lookup data shared by the app: two tables of card drawable resource ids that line
 * up index by index, and one Gson instance.
 */
package com.quadario.guinote.app;

import com.google.gson.Gson;

public class Constants {

    /**
     * Forty ids in four runs of ten, one run per name prefix, each run ordered 2, 4, 5, 6, 7, 9,
     * 8, 10, 3, 1 by drawable name; so index 13 is the fourth entry of the second run (c6).
     */
    public static final int[] CARTAS = {R.drawable.o2, R.drawable.o4, R.drawable.o5, R.drawable.o6, R.drawable.o7,
            R.drawable.o9, R.drawable.o8, R.drawable.o10, R.drawable.o3, R.drawable.o1,
            R.drawable.c2, R.drawable.c4, R.drawable.c5, R.drawable.c6, R.drawable.c7,
            R.drawable.c9, R.drawable.c8, R.drawable.c10, R.drawable.c3, R.drawable.c1,
            R.drawable.e2, R.drawable.e4, R.drawable.e5, R.drawable.e6, R.drawable.e7,
            R.drawable.e9, R.drawable.e8, R.drawable.e10, R.drawable.e3, R.drawable.e1,
            R.drawable.b2, R.drawable.b4, R.drawable.b5, R.drawable.b6, R.drawable.b7,
            R.drawable.b9, R.drawable.b8, R.drawable.b10, R.drawable.b3, R.drawable.b1};

    /**
     * Same order as CARTAS but with the h-suffixed drawables, so one index picks the same card
     * from either table.
     */
    public static final int[] CARTASHD = {R.drawable.o2h, R.drawable.o4h, R.drawable.o5h, R.drawable.o6h, R.drawable.o7h,
            R.drawable.o9h, R.drawable.o8h, R.drawable.o10h, R.drawable.o3h, R.drawable.o1h,
            R.drawable.c2h, R.drawable.c4h, R.drawable.c5h, R.drawable.c6h, R.drawable.c7h,
            R.drawable.c9h, R.drawable.c8h, R.drawable.c10h, R.drawable.c3h, R.drawable.c1h,
            R.drawable.e2h, R.drawable.e4h, R.drawable.e5h, R.drawable.e6h, R.drawable.e7h,
            R.drawable.e9h, R.drawable.e8h, R.drawable.e10h, R.drawable.e3h, R.drawable.e1h,
            R.drawable.b2h, R.drawable.b4h, R.drawable.b5h, R.drawable.b6h, R.drawable.b7h,
            R.drawable.b9h, R.drawable.b8h, R.drawable.b10h, R.drawable.b3h, R.drawable.b1h};

    /**
     * One Gson instance for the whole app, which callers share instead of building their own.
     */
    public static final Gson GSON=new Gson();
}
