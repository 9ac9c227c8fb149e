package com.quadario.guinote.utils;

/**
 * The start of an online game, sent with "grant": the players indexed by seat.
 */
public class InitPart {
    private final PuntJug[] puntJug;

    public InitPart(PuntJug[] puntJug) {
        this.puntJug = puntJug;
    }

    public PuntJug[] getPuntJug() {
        return puntJug;
    }
}
