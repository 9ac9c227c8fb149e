package com.quadario.guinote.core;

/**
 * A card: its suit letter (o, c, e, b) and its rank digit, the position 0-9 in the order
 * 2,4,5,6,7,9,8,10,3,1, which is also its strength, low to high.
 */
public class Carta {
    private static final int[] PUNTOS = {0, 0, 0, 0, 0, 2, 3, 4, 10, 11};

    final char palo;
    final int num;

    Carta(char palo, int num) {
        this.palo = palo;
        this.num = num;
    }

    int puntos() {
        return PUNTOS[num];
    }

    @Override
    public String toString() {
        return "" + num + palo;
    }
}
