package com.quadario.guinote.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The board of a game: hands, the cards on the table by seat, the deck, the trump and the teams'
 * points. Seats go 0-1, or 0-3 with partners opposite.
 */
public class Tablero {
    private static final String PALOS = "oceb";

    final int numJug;
    final Jugador[] jugs;
    final Carta[] mesa;
    final List<Carta> mazo = new ArrayList<>();
    /** The turned-up trump, the last card drawn; null once drawn. */
    Carta triunfo;
    char paloTriunfo;
    final int[] puntos = new int[2];
    int turno, mano, ultBaza = -1;
    boolean fin;

    Tablero(int numJug) {
        this.numJug = numJug;
        jugs = new Jugador[numJug];
        for (int i = 0; i < numJug; i++) jugs[i] = new Jugador();
        mesa = new Carta[numJug];
    }

    /** Six cards to each seat, then the next one is turned up as the trump. */
    void repartir() {
        mazo.clear();
        for (char p : PALOS.toCharArray()) {
            for (int n = 0; n < 10; n++) mazo.add(new Carta(p, n));
        }
        Collections.shuffle(mazo);
        for (int k = 0; k < 6; k++) {
            for (Jugador j : jugs) j.recibir(mazo.remove(0));
        }
        triunfo = mazo.remove(0);
        paloTriunfo = triunfo.palo;
    }

    void robar(int seat) {
        Carta c = mazo.isEmpty() ? triunfo : mazo.remove(0);
        if (c == triunfo) triunfo = null;
        jugs[seat].recibir(c);
    }

    /** Whether a beats b, the best card so far of the trick. */
    boolean gana(Carta a, Carta b) {
        return a.palo == b.palo ? a.num > b.num : a.palo == paloTriunfo;
    }

    /** The seat whose card on the table wins the trick so far. */
    int ganadorMesa() {
        int g = mano;
        for (int s = 0; s < numJug; s++) {
            if (mesa[s] != null && gana(mesa[s], mesa[g])) g = s;
        }
        return g;
    }

    void limpiarMesa() {
        Arrays.fill(mesa, null);
    }

    public Jugador getJug(int i) {
        return jugs[i];
    }

    public Carta getCartaMesa(int seat) {
        return mesa[seat];
    }

    public Carta getTriunfo() {
        return triunfo;
    }

    /** The cards still to draw, the turned-up trump included. */
    public int getCartasRestantes() {
        return mazo.size() + (triunfo != null ? 1 : 0);
    }

    /** The points of the seat's team. */
    public int getPuntuacion(int seat) {
        return puntos[aQueBaza(seat)];
    }

    /** The next seat. */
    public int s(int seat) {
        return (seat + 1) % numJug;
    }

    public boolean isArrastre() {
        return getCartasRestantes() == 0;
    }

    /** The seat's team: the seat itself in 1 vs 1, seat % 2 in pairs. */
    public int aQueBaza(int seat) {
        return numJug == 4 ? seat % 2 : seat;
    }

    /** The seat that won the last trick, -1 before the first. */
    public int getUltBaza() {
        return ultBaza;
    }

    public int getTurno() {
        return turno;
    }

    public boolean todasCartasTiradas() {
        for (Carta c : mesa) {
            if (c == null) return false;
        }
        return true;
    }

    /** Whether the last trick of the game's last hand is resolved. */
    public boolean isFin() {
        return fin;
    }
}
