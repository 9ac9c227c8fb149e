/*
 * Plays whole games through Partida and its Tablero and checks them against a separate model of
 * the rules kept in this test. jugar runs one game trick by trick. Within a trick, each seat on
 * turn is first offered the 7 exchange for every seat, then the sing action and every illegal
 * card. It then plays the slot that getCartaCPU picks. After the last card, the test works out the
 * winner and points itself and compares them with the board's. The suit of trump, the suits sung
 * and whether the second hand has started carry over from one trick to the next.
 */
package com.quadario.guinote.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.quadario.guinote.utils.GuiJson;

import org.junit.Test;

/**
 * Whole games in which every seat plays the computer's card, checked against the rules at every
 * move: the 7 exchange and singing tried by the seats, arrastre refusals, each trick's winner,
 * points and draw, the second hand and the end.
 */
public class PartidaTest {
    /**
     * Card points by rank digit as read through num: digit 9 is worth 11, 8 is worth 10, 7 is
     * worth 4, 6 is worth 3, 5 is worth 2, and 0 to 4 are worth nothing.
     */
    private static final int[] PUNTOS = {0, 0, 0, 0, 0, 2, 3, 4, 10, 11};
    private static final String[] NOMBRES = {"Ana", "Rogelio", "Nemesio", "Eulalio"};

    @Test
    public void unoContraUno() {
        for (int i = 0; i < 60; i++) jugar(false);
    }

    @Test
    public void porParejas() {
        for (int i = 0; i < 60; i++) jugar(true);
    }

    /**
     * Cards are read through toString: the first character is the rank digit and the second is the
     * suit letter, so "9c" gives 9 here and 'c' from palo.
     */
    private static int num(Object c) {
        return c.toString().charAt(0) - '0';
    }

    private static char palo(Object c) {
        return c.toString().charAt(1);
    }

    /**
     * Returns the hand slot, 0 to 5, whose card prints as carta, or -1; empty slots are null and
     * skipped.
     */
    private static int slot(Jugador j, String carta) {
        for (int i = 0; i < 6; i++) {
            if (j.getCarta(i) != null && j.getCarta(i).toString().equals(carta)) return i;
        }
        return -1;
    }

    /** The best rank digit of that suit in the cards, -1 if none. */
    private static int mayor(Object[] cartas, char palo) {
        int max = -1;
        for (Object c : cartas) {
            if (c != null && palo(c) == palo) max = Math.max(max, num(c));
        }
        return max;
    }

    private static Carta[] mano(Jugador j) {
        Carta[] cs = new Carta[6];
        for (int i = 0; i < 6; i++) cs[i] = j.getCarta(i);
        return cs;
    }

    /** Follow the suit led, above its best if possible; else trump, above the best trump if possible. */
    private static boolean legal(Jugador j, Carta c, String[] mesa, int sale, char triunfo, boolean arrastre) {
        // Outside arrastre, or for the seat that leads the trick, any card passes.
        if (!arrastre || mesa[sale] == null) return true;
        // The led suit binds while the hand holds it; trump becomes the required suit only when
        // the hand lacks the led suit.
        char palo = mayor(mano(j), palo(mesa[sale])) >= 0 ? palo(mesa[sale]) : triunfo;
        int mio = mayor(mano(j), palo), max = mayor(mesa, palo);
        if (mio < 0) return true;
        // Example: the led suit's best on the table is 7 and the hand holds its 5 and 9. mio is 9,
        // above 7, so only the 9 passes. With only the 5, mio <= max lets the 5 pass. Holding
        // neither the led suit nor trump makes mio negative, so anything passes.
        return palo(c) == palo && (num(c) > max || mio <= max);
    }

    private void jugar(boolean de4) {
        int n = de4 ? 4 : 2;
        Partida p = new Partida(0, de4, 0, NOMBRES);
        Tablero t = p.getTab();
        assertEquals(de4 ? 16 : 28, t.getCartasRestantes());
        assertEquals(0, p.getTurno());
        // Kept between tricks, so the last suit seen stays in use once getTriunfo turns null.
        char triunfo = 0;
        boolean vueltas = false, cantado = false;
        // Suits each team has already sung; they are emptied when the second hand starts.
        String[] cantados = {"", ""};
        while (!p.isTerminada()) {
            if (t.getTriunfo() != null) triunfo = palo(t.getTriunfo());
            int restantes = t.getCartasRestantes(), sale = p.getTurno();
            int enMano = 0;
            for (Carta c : mano(t.getJug(0))) if (c != null) enMano++;
            // The last trick of a hand: the pile is empty and seat 0 holds a single card; this
            // trick earns 10 extra points.
            boolean ultima = restantes == 0 && enMano == 1;
            String[] mesa = new String[n];
            // Refilled before every play, so after the loop the array holds the team scores from
            // just before the closing card, and a sing earlier in the trick is not counted as
            // trick points.
            int[] antes = new int[2];
            GuiJson r = null;
            for (int k = 0; k < n; k++) {
                int s = p.getTurno(), eq = t.aQueBaza(s);
                Jugador j = t.getJug(s);
                // Every seat, not just the one on turn, tries the exchange. It must succeed only
                // while the trump card is showing, the seat's team took the last trick and the
                // seat holds "4" of trump. The two cards then swap places.
                for (int o = 0; o < n; o++) {
                    int i7 = slot(t.getJug(o), "4" + triunfo);
                    boolean puede = t.getTriunfo() != null && t.aQueBaza(t.getUltBaza()) == t.aQueBaza(o) && i7 >= 0;
                    String viejo = String.valueOf(t.getTriunfo());
                    GuiJson c7 = p.accionJug(2, "", o);
                    assertEquals(puede, "Cambias el 7".equals(c7.getMsg(o)));
                    if (puede) {
                        assertEquals(NOMBRES[o] + " cambia el 7", c7.getMsg(t.s(o)));
                        assertEquals("4" + triunfo, t.getTriunfo().toString());
                        assertEquals(viejo, t.getJug(o).getCarta(i7).toString());
                    }
                }
                char cante = 0;
                if (t.getUltBaza() >= 0 && t.aQueBaza(t.getUltBaza()) == eq && !cantado) {
                    // Expected sing: the trump suit is tried first, then each suit letter in turn.
                    // The first suit the team has not sung, for which this seat holds both the 7
                    // and 6 digits, is chosen. This applies only after the seat's team took the
                    // last trick, and only once per trick.
                    for (char c : (triunfo + "oceb").toCharArray()) {
                        if (cantados[eq].indexOf(c) < 0 && slot(j, "7" + c) >= 0 && slot(j, "6" + c) >= 0) {
                            cante = c;
                            break;
                        }
                    }
                }
                assertEquals("No es tu turno", p.accionJug(1, "", t.s(s)).getMsg(t.s(s)));
                int pts = t.getPuntuacion(s);
                GuiJson cj = p.accionJug(1, "", s);
                if (cante != 0) {
                    int v = cante == triunfo ? 40 : 20;
                    assertEquals(pts + v, t.getPuntuacion(s));
                    assertEquals(NOMBRES[s] + " canta las " + v, cj.getMsg(t.s(s)));
                    cantados[eq] += cante;
                    cantado = true;
                } else {
                    assertEquals(pts, t.getPuntuacion(s));
                    assertNotNull(cj.getMsg(s));
                    assertNull(cj.getMsg(t.s(s)));
                }
                // Each illegal card tried must be answered with a message and must stay, as the
                // same object, in its slot.
                for (int i = 0; i < 6; i++) {
                    Carta c = j.getCarta(i);
                    if (c != null && !legal(j, c, mesa, sale, triunfo, restantes == 0)) {
                        assertNotNull(p.accionJug(0, "" + i, s).getMsg(s));
                        assertSame(c, j.getCarta(i));
                    }
                }
                int i = p.getCartaCPU();
                assertTrue(legal(j, j.getCarta(i), mesa, sale, triunfo, restantes == 0));
                mesa[s] = j.getCarta(i).toString();
                antes[0] = t.getPuntuacion(0);
                antes[1] = t.getPuntuacion(1);
                r = p.accionJug(0, "" + i, s);
                assertEquals(mesa[s], t.getCartaMesa(s).toString());
            }
            int g = sale, ganados = ultima ? 10 : 0;
            for (int s = 0; s < n; s++) {
                ganados += PUNTOS[num(mesa[s])];
                // A card takes over if it has the winner's suit and a higher digit, or if it is
                // trump while the winner is not. Example with trump 'c': led 5o, then 9c takes the
                // trick, then 8c does not (8 < 9), giving 2 + 11 + 10 points so far.
                if (palo(mesa[s]) == palo(mesa[g]) ? num(mesa[s]) > num(mesa[g]) : palo(mesa[s]) == triunfo) g = s;
            }
            int eq = t.aQueBaza(g);
            // These checks run before ganadorDeLaJugada, while all the trick's cards are still on
            // the table.
            assertEquals(g, t.getUltBaza());
            assertEquals(antes[eq] + ganados, t.getPuntuacion(g));
            assertEquals(antes[1 - eq], t.getPuntuacion(t.s(g)));
            assertTrue(t.todasCartasTiradas());
            cantado = false;
            if (!ultima) {
                assertEquals(g, p.getTurno());
                // One card is drawn per seat until the pile is empty; the play that empties it
                // (restantes equal to n) carries the arrastre message for seat 0.
                assertEquals(Math.max(restantes - n, 0), t.getCartasRestantes());
                assertEquals(restantes == n ? "¡Arrastre!" : null, r.getMsg(0));
                assertFalse(p.mostrarDialogoVueltas());
            } else if (!vueltas && Math.max(t.getPuntuacion(0), t.getPuntuacion(1)) <= 100) {
                vueltas = true;
                assertFalse(p.isTerminada());
                assertFalse(t.isFin());
                assertTrue(p.mostrarDialogoVueltas());
                assertFalse(p.mostrarDialogoVueltas());
                assertEquals(de4 ? 16 : 28, t.getCartasRestantes());
                assertEquals(1, p.getTurno());
                cantados[0] = cantados[1] = "";
            } else {
                assertTrue(p.isTerminada());
                assertTrue(t.isFin());
                // A tie leaves the winner unchecked.
                if (t.getPuntuacion(0) != t.getPuntuacion(1)) {
                    assertEquals(t.getPuntuacion(0) > t.getPuntuacion(1), p.getGanador());
                }
            }
            // ganadorDeLaJugada returns the trick's winner and clears the table, as the two checks
            // after it show.
            assertEquals(g, p.ganadorDeLaJugada());
            assertFalse(t.todasCartasTiradas());
            assertNull(t.getCartaMesa(g));
        }
        // Once the game is over, a play from the seat on turn must be refused.
        assertEquals("No es tu turno", p.accionJug(0, "0", p.getTurno()).getMsg(p.getTurno()));
    }

}
