/*
 * Runs an offline game on the shared game screen, with the local player as id 0 and a 2- or
 * 4-player mode taken from the "4jug" intent extra. Each of the six card views starts a drag on
 * long click. When a dragged card is released, its horizontal drop position becomes a slot that is
 * passed to the game as action 3, and then the screen is redrawn.
 */
package com.quadario.guinote.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.quadario.guinote.core.Partida;

public class LocalActivity extends PartidaActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View.OnTouchListener cartaSoltada = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int accion = event.getActionMasked();
                if (accion == MotionEvent.ACTION_UP && cartaArrastrada) {
                    cartaDestino = (int) event.getRawX();
                    // The slot is the screen x divided by anchura: x 530 with anchura 100 gives
                    // slot 5, while x 700 gives 7, which is then clamped to 5.
                    cartaDestino = cartaDestino / anchura;
                    v.setVisibility(View.VISIBLE);

                    if (cartaDestino >= 6) {
                        cartaDestino = 5;
                    }
                    // The dropped-on slot goes first and cartaOrigen second, joined by a comma.
                    partida.accionJug(3, cartaDestino + "," + cartaOrigen, 0);
                    pinta();
                    cartaArrastrada = false;
                }
                return false;// NO ES CUSTOM LISTENER: ENTONCES FUNCIONA TB EL CLICK NORMAL
            }
        };

        for (int i = 0; i < 6; i++) {
            ivs[i].setOnLongClickListener(new CartaLongClickListener());
            ivs[i].setOnTouchListener(cartaSoltada);
        }
        bazaIdjug = 0;
        idjug = 0;
        Intent intent = getIntent();
        juegoDe4 = intent.getBooleanExtra("4jug", false);

        // Index 0 stays empty; entries 1 to 3 label the rival name views, and only entry 1 is
        // shown unless the game is 4-player.
        nombres = new String[]{"", "Rogelio", "Nemesio", "Eulalio"};
        partida = new Partida(0, juegoDe4, idjug, nombres);
        nombreRiv[0].setText(nombres[1]);
        if (partida.is4Jug()) {
            nombreRiv[1].setText(nombres[2]);
            nombreRiv[2].setText(nombres[3]);
        }
        pinta();
    }
}
