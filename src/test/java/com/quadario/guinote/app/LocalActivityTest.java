/*
 * Drives LocalActivity games under Robolectric against the computer seats, checking the screen,
 * the toasts and the sound effects. jugarHastaElFinal opens a game and checks its starting labels,
 * then jugar plays seat 0's turns until the end dialog, calling comprobarEfectos after each idle
 * period to tie each effect player's state to the toasts of its event. The fields canto, cambio
 * and sonados build up across games within one test, so movimientos and efectos can replay games
 * until each event has happened once; JUnit makes a new instance for each test, so they start
 * false.
 */
package com.quadario.guinote.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LocalActivityTest {
    /**
     * Matched in "<name> canta ..." toasts; the 1 vs 1 screen fills only the first rival name
     * view.
     */
    private static final String[] RIVALES = {"Rogelio", "Nemesio", "Eulalio"};
    private boolean canto, cambio;
    /**
     * Indexed as in comprobarEfectos: 0 las 40, 1 las 20, 2 arrastre.
     */
    private final boolean[] sonados = new boolean[3];

    @Before
    public void setUp() {
        // The static effect players are cleared, so effects stay off unless a test turns them on.
        MainActivityTest.prepararSonidos();
    }

    private LocalActivity abrir(boolean de4) {
        return Robolectric.buildActivity(LocalActivity.class, new Intent().putExtra("4jug", de4)).setup().get();
    }

    private static String texto(View v) {
        return ((TextView) v).getText().toString();
    }

    /** Whether a message of that event was shown: "las 40", "las 20" or "¡Arrastre!". */
    static boolean avisado(String que) {
        // Covers the bare text, as for "¡Arrastre!", and seat 0's own cante; for example
        // avisado("las 20") is true after "Cantas las 20" or "Nemesio canta las 20".
        boolean r = ShadowToast.showedToast(que) || ShadowToast.showedToast("Cantas " + que);
        for (String rival : RIVALES) r |= ShadowToast.showedToast(rival + " canta " + que);
        return r;
    }

    /**
     * Each effect that is on has sounded since the last call exactly when its event was told;
     * sonados marks the ones that did.
     */
    static void comprobarEfectos(boolean[] sonados) {
        MediaPlayer[] efectos = {MainActivity.las40, MainActivity.las20, MainActivity.arrastro};
        String[] eventos = {"las 40", "las 20", "¡Arrastre!"};
        for (int i = 0; i < 3; i++) {
            // A null player means effects are off, so there is nothing to check for it.
            if (efectos[i] == null) continue;
            ShadowMediaPlayer sombra = shadowOf(efectos[i]);
            // A player that has left PREPARED since the reset below has been started.
            boolean sonado = sombra.getState() != ShadowMediaPlayer.State.PREPARED;
            // Fails both on a toast with no sound and on a sound with no toast.
            assertEquals(eventos[i], avisado(eventos[i]), sonado);
            sonados[i] |= sonado;
            // Putting the state back makes the next call see only new plays.
            sombra.setState(ShadowMediaPlayer.State.PREPARED);
        }
        // Clearing the toasts limits the next call to the events since this one.
        ShadowToast.reset();
    }

    /**
     * On each turn tries to sing and to exchange the 7, then taps a card that the rules allow,
     * until the end dialog, taking the second hand when it is offered. Returns the end dialog.
     */
    private AlertDialog jugar(LocalActivity a) {
        for (int n = 0; n < 200; n++) {
            // Two seconds of main looper time lets the computer seats play; once it ends, the turn
            // must be back at seat 0.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            comprobarEfectos(sonados);
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            if (d != null && d.isShowing()) {
                // "Partida terminada" offers the second hand and is accepted; a dialog with any
                // other title is the end of the game.
                if (!"Partida terminada".equals(shadowOf(d).getTitle().toString())) return d;
                d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                continue;
            }
            assertEquals(0, a.partida.getTurno());
            assertEquals(View.VISIBLE, a.ivs[11].getVisibility());
            int restantes = a.partida.getTab().getCartasRestantes();
            // The label is empty in the arrastre, else "N cartas", N counting the turned-up trump.
            assertEquals(restantes == 0 ? "" : restantes + " cartas", texto(a.cartasRest));
            // Both tries are made on every turn; a refusal only toasts, which the next
            // comprobarEfectos ignores because it is neither a cante nor an arrastre.
            a.cante(null);
            a.findViewById(R.id.triunfo).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            canto |= ShadowToast.showedToast("Cantas las 20") || ShadowToast.showedToast("Cantas las 40");
            cambio |= ShadowToast.showedToast("Cambias el 7");
            // getCartaCPU picks seat 0's cheapest legal card, so the tap is never refused.
            a.ivs[a.partida.getCartaCPU()].performClick();
        }
        // The return after fail is needed only for the compiler.
        fail("la partida no termina");
        return null;
    }

    private void jugarHastaElFinal(boolean de4) {
        LocalActivity a = abrir(de4);
        // 1 vs 1 deals 12 of 40 cards, leaving 28 with the trump; in pairs 24 are dealt, leaving
        // 16.
        assertEquals(de4 ? "16 cartas" : "28 cartas", texto(a.cartasRest));
        assertEquals("Tu: 0 malas\nRival: 0 malas", texto(a.puntos));
        for (int i = 0; i < 3; i++) assertEquals(i == 0 || de4 ? RIVALES[i] : "", texto(a.nombreRiv[i]));
        AlertDialog fin = jugar(a);
        assertEquals(a.partida.getGanador() ? "Has ganado" : "Has perdido", shadowOf(fin).getTitle().toString());
        // Each line of the final score is a number followed by "buenas" or "malas".
        assertTrue(texto(a.puntos).matches("Tu: \\d+ (buenas|malas)\nRival: \\d+ (buenas|malas)"));
        fin.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Accepting the end dialog starts a new game, back to the starting count.
        assertFalse(a.partida.isTerminada());
        assertEquals(de4 ? "16 cartas" : "28 cartas", texto(a.cartasRest));
    }

    @Test
    public void unoContraUno() {
        jugarHastaElFinal(false);
    }

    @Test
    public void porParejas() {
        jugarHastaElFinal(true);
    }

    @Test
    public void movimientos() {
        LocalActivity a = abrir(false);
        // Before the first trick ultBaza is -1, whose team differs from seat 0's, so both the
        // cante and the exchange are refused.
        a.cante(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Necesitas baza reciente", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        a.findViewById(R.id.triunfo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Necesitas baza reciente", ShadowToast.getTextOfLatestToast());

        // Long press on slot 2, release over slot 4: the two cards change places.
        String c2 = a.partida.getTab().getJug(0).getCarta(2).toString(), c4 = a.partida.getTab().getJug(0).getCarta(4).toString();
        // The long press lifts the card, hiding its slot.
        a.ivs[2].performLongClick();
        assertEquals(View.INVISIBLE, a.ivs[2].getVisibility());
        // An x one pixel past four slot widths falls on slot 4.
        a.ivs[2].dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 4 * a.anchura + 1, 10, 0));
        assertEquals(View.VISIBLE, a.ivs[2].getVisibility());
        assertEquals(c2, a.partida.getTab().getJug(0).getCarta(4).toString());
        assertEquals(c4, a.partida.getTab().getJug(0).getCarta(2).toString());
        assertEquals(a.idCarta(c2), shadowOf(a.ivs[4].getDrawable()).getCreatedFromResId());

        // Each accepted end dialog starts a new game; 40 games bound the wait for both events.
        for (int n = 0; n < 40 && !(canto && cambio); n++) jugar(a).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(canto);
        assertTrue(cambio);

        // The first back press only warns; the second finishes the activity.
        a.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Pulsa otra vez atr\u00e1s para salir", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void efectos() {
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        // This click turns the effects on, creating the static players.
        m.findViewById(R.id.toggleButton1).performClick();
        LocalActivity a = abrir(false);
        for (int n = 0; n < 40 && !(sonados[0] && sonados[1] && sonados[2]); n++) {
            jugar(a).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        assertTrue(sonados[0] && sonados[1] && sonados[2]);

        // The second click turns them off, so the pairs game below runs with no effect checks.
        m.findViewById(R.id.toggleButton1).performClick();
        assertNull(MainActivity.las40);
        jugar(abrir(true));
    }
}
