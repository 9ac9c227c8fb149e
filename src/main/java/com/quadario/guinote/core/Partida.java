package com.quadario.guinote.core;

import com.quadario.guinote.utils.GuiJson;

import java.util.Arrays;

/**
 * A game of guiñote: the rules of each move, the computer players' choice and the end of each
 * hand. Seat 0 leads the first hand.
 */
public class Partida {
    private final int idjug;
    private final String[] nombres;
    private final Tablero tab;
    /** Whether a cante was made since the last trick. */
    private boolean cantado;
    /** The suits that each team has sung in this hand. */
    private final String[] cantados = {"", ""};
    private boolean vueltas, dialogoVueltas;
    private int equipoGanador;

    public Partida(int id, boolean juegoDe4, int idjug, String[] nombres) {
        this.idjug = idjug;
        this.nombres = nombres;
        tab = new Tablero(juegoDe4 ? 4 : 2);
        tab.repartir();
    }

    public Tablero getTab() {
        return tab;
    }

    public boolean is4Jug() {
        return tab.numJug == 4;
    }

    public int getTurno() {
        return tab.turno;
    }

    /**
     * Action codes: 0 plays the hand slot in params, 1 sings, 2 exchanges the 7 of trumps for the
     * turned-up trump, 3 swaps the hand slots "destination,origin". A refusal is told only to jug.
     */
    public GuiJson accionJug(int idAcc, String params, int jug) {
        String[] msg = new String[tab.numJug];
        String error = null;
        switch (idAcc) {
            case 0:
                error = tirar(jug, Integer.parseInt(params), msg);
                break;
            case 1:
                error = cantar(jug, msg);
                break;
            case 2:
                error = cambiar7(jug, msg);
                break;
            case 3:
                String[] p = params.split(",");
                Carta[] cs = tab.jugs[jug].cartas;
                int a = Integer.parseInt(p[0]), b = Integer.parseInt(p[1]);
                Carta c = cs[a];
                cs[a] = cs[b];
                cs[b] = c;
                break;
        }
        if (error != null) msg[jug] = error;
        return new GuiJson(msg);
    }

    private String tirar(int jug, int i, String[] msg) {
        Jugador j = tab.jugs[jug];
        if (tab.fin || tab.turno != jug) return "No es tu turno";
        if (j.cartas[i] == null) return "No tienes esa carta";
        if (!legal(j, j.cartas[i])) return "En el arrastre hay que asistir y matar si se puede";
        tab.mesa[jug] = j.cartas[i];
        j.cartas[i] = null;
        tab.turno = tab.s(jug);
        if (tab.todasCartasTiradas()) resolverBaza(msg);
        return null;
    }

    /**
     * In the arrastre a seat follows the suit led, above its best card if it can; if it can't
     * follow it trumps, above the best trump if it can; else any card goes.
     */
    private boolean legal(Jugador j, Carta c) {
        Carta salida = tab.mesa[tab.mano];
        if (!tab.isArrastre() || salida == null) return true;
        char palo = j.tiene(salida.palo, -1) ? salida.palo : tab.paloTriunfo;
        if (!j.tiene(palo, -1)) return true;
        int max = -1;
        for (Carta m : tab.mesa) {
            if (m != null && m.palo == palo && m.num > max) max = m.num;
        }
        return c.palo == palo && (c.num > max || !j.tiene(palo, max));
    }

    /** Points to the winner's team, cards drawn winner first, and the turn to the winner. */
    private void resolverBaza(String[] msg) {
        int g = tab.ganadorMesa();
        int pts = 0;
        for (Carta c : tab.mesa) pts += c.puntos();
        tab.ultBaza = tab.turno = tab.mano = g;
        cantado = false;
        if (tab.getCartasRestantes() > 0) {
            for (int k = 0, s = g; k < tab.numJug; k++, s = tab.s(s)) tab.robar(s);
            if (tab.isArrastre()) Arrays.fill(msg, "¡Arrastre!");
        }
        boolean ultima = tab.jugs[g].vacia();
        tab.puntos[tab.aQueBaza(g)] += pts + (ultima ? 10 : 0); // 10 more for the last trick
        if (ultima) finMano();
    }

    /** After the first hand a team over 100 wins, else the second hand is dealt; after it, more points win. */
    private void finMano() {
        int[] p = tab.puntos;
        if (vueltas || Math.max(p[0], p[1]) > 100) {
            tab.fin = true;
            equipoGanador = p[0] != p[1] ? (p[0] > p[1] ? 0 : 1) : tab.aQueBaza(tab.ultBaza);
        } else {
            vueltas = dialogoVueltas = true;
            cantados[0] = cantados[1] = "";
            tab.repartir();
            tab.turno = tab.mano = tab.s(0); // the seat after the one that led the first hand
        }
    }

    /** 40 in the trump suit, 20 in another, for the king and knight of a suit not sung yet. */
    private String cantar(int jug, String[] msg) {
        int eq = tab.aQueBaza(jug);
        if (tab.fin || tab.turno != jug) return "No es tu turno";
        if (tab.aQueBaza(tab.ultBaza) != eq) return "Necesitas baza reciente";
        if (cantado) return "Solo se canta una vez por baza";
        Jugador j = tab.jugs[jug];
        for (char p : (tab.paloTriunfo + "oceb").toCharArray()) {
            if (cantados[eq].indexOf(p) < 0 && j.indice(7, p) >= 0 && j.indice(6, p) >= 0) {
                int pts = p == tab.paloTriunfo ? 40 : 20;
                tab.puntos[eq] += pts;
                cantados[eq] += p;
                cantado = true;
                anunciar(msg, jug, "Cantas las " + pts, nombres[jug] + " canta las " + pts);
                return null;
            }
        }
        return "No tienes nada que cantar";
    }

    private String cambiar7(int jug, String[] msg) {
        if (tab.triunfo == null) return "Ya no hay triunfo que cambiar";
        if (tab.aQueBaza(tab.ultBaza) != tab.aQueBaza(jug)) return "Necesitas baza reciente";
        Jugador j = tab.jugs[jug];
        int i = j.indice(4, tab.paloTriunfo);
        if (i < 0) return "No tienes el 7";
        j.cartas[i] = tab.triunfo;
        tab.triunfo = new Carta(tab.paloTriunfo, 4);
        anunciar(msg, jug, "Cambias el 7", nombres[jug] + " cambia el 7");
        return null;
    }

    /** Tells jug what it did, and every other seat what jug did. */
    private void anunciar(String[] msg, int jug, String propio, String ajeno) {
        for (int i = 0; i < msg.length; i++) msg[i] = i == jug ? propio : ajeno;
    }

    /**
     * The hand slot that the computer player whose turn it is plays: the cheapest legal card that
     * wins the trick so far, else its cheapest legal card; -1 when it holds none.
     */
    public int getCartaCPU() {
        Jugador j = tab.jugs[tab.turno];
        boolean salida = tab.mesa[tab.mano] != null;
        int mejor = -1;
        boolean mejorGana = false;
        for (int i = 0; i < 6; i++) {
            Carta c = j.cartas[i];
            if (c == null || !legal(j, c)) continue;
            boolean g = salida && tab.gana(c, tab.mesa[tab.ganadorMesa()]);
            if (mejor < 0 || g && !mejorGana || g == mejorGana && coste(c) < coste(j.cartas[mejor])) {
                mejor = i;
                mejorGana = g;
            }
        }
        return mejor;
    }

    private int coste(Carta c) {
        return c.puntos() * 10 + c.num + (c.palo == tab.paloTriunfo ? 200 : 0);
    }

    public boolean isTerminada() {
        return tab.fin;
    }

    /** The seat that won the trick on the table, which is then cleared. */
    public int ganadorDeLaJugada() {
        tab.limpiarMesa();
        return tab.ultBaza;
    }

    /** True once, when the second hand has been dealt. */
    public boolean mostrarDialogoVueltas() {
        boolean r = dialogoVueltas;
        dialogoVueltas = false;
        return r;
    }

    /** Whether idjug's team won. */
    public boolean getGanador() {
        return tab.aQueBaza(idjug) == equipoGanador;
    }
}
