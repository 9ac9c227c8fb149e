package com.quadario.guinote.utils;

/**
 * A seat's player in an online game: its name and the games it has won and lost.
 */
public class PuntJug {
    private final String nombre;
    private final int totalesGanadas;
    private final int totalesPerdidas;

    public PuntJug(String nombre, int totalesGanadas, int totalesPerdidas) {
        this.nombre = nombre;
        this.totalesGanadas = totalesGanadas;
        this.totalesPerdidas = totalesPerdidas;
    }

    public String getNombre() {
        return nombre;
    }

    public int getTotalesGanadas() {
        return totalesGanadas;
    }

    public int getTotalesPerdidas() {
        return totalesPerdidas;
    }
}
