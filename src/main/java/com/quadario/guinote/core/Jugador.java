package com.quadario.guinote.core;

/**
 * A seat's hand: six slots, null where empty.
 */
public class Jugador {
    final Carta[] cartas = new Carta[6];

    public Carta getCarta(int i) {
        return cartas[i];
    }

    void recibir(Carta c) {
        for (int i = 0; i < 6; i++) {
            if (cartas[i] == null) {
                cartas[i] = c;
                return;
            }
        }
    }

    /** The slot of that card, or -1. */
    int indice(int num, char palo) {
        for (int i = 0; i < 6; i++) {
            if (cartas[i] != null && cartas[i].num == num && cartas[i].palo == palo) return i;
        }
        return -1;
    }

    /** Whether the hand holds a card of that suit above the rank digit min. */
    boolean tiene(char palo, int min) {
        for (Carta c : cartas) {
            if (c != null && c.palo == palo && c.num > min) return true;
        }
        return false;
    }

    boolean vacia() {
        for (Carta c : cartas) {
            if (c != null) return false;
        }
        return true;
    }
}
