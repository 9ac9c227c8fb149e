package com.quadario.guinote.utils;

import com.quadario.guinote.core.Tablero;

/**
 * What one seat sees of the board, sent as JSON with "newUpd": its hand, the table by seat, the
 * trump, the cards left, the turn, the teams' points and the seat that won the last trick.
 */
public class MiniTab {
    private final String[] cartas = new String[6];
    private final String[] mesa;
    private final String triunfo;
    private final Integer cartasRestantes;
    private final int turno;
    private final int[] puntos;
    private final int ultBaza;

    public MiniTab(Tablero tab, int jug, boolean juegoDe4) {
        for (int i = 0; i < 6; i++) cartas[i] = texto(tab.getJug(jug).getCarta(i));
        mesa = new String[juegoDe4 ? 4 : 2];
        for (int i = 0; i < mesa.length; i++) mesa[i] = texto(tab.getCartaMesa(i));
        triunfo = texto(tab.getTriunfo());
        cartasRestantes = tab.getCartasRestantes();
        turno = tab.getTurno();
        puntos = new int[]{tab.getPuntuacion(0), tab.getPuntuacion(1)};
        ultBaza = tab.getUltBaza();
    }

    private static String texto(Object carta) {
        return carta == null ? null : carta.toString();
    }

    /** The six hand slots, null where empty; the array itself, which the caller may change. */
    public String[] getCartas() {
        return cartas;
    }

    public String getCartaMesa(int jug, boolean juegoDe4) {
        return mesa[jug];
    }

    public void putCartaMesa(String carta, int jug, boolean juegoDe4) {
        mesa[jug] = carta;
    }

    public String getTriunfo() {
        return triunfo;
    }

    public Integer getCartasRestantes() {
        return cartasRestantes;
    }

    public int getTurno() {
        return turno;
    }

    /** The points of the seat's team. */
    public int getPuntuacion(int jug, boolean juegoDe4) {
        return puntos[aQueBaza(jug, juegoDe4)];
    }

    public boolean todasCartasTiradas(boolean juegoDe4) {
        for (String c : mesa) {
            if (c == null) return false;
        }
        return true;
    }

    public int aQueBaza(int jug, boolean juegoDe4) {
        return juegoDe4 ? jug % 2 : jug;
    }

    public int getUltBaza() {
        return ultBaza;
    }
}
