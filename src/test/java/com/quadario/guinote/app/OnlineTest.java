/*
 * Runs the lobby and the online game screen under Robolectric against a local ServidorStub reached
 * over real socket.io connections, so each check polls with esperar until the server's events have
 * been handled on the main looper. setUp picks a free port, starts the server and saves the server
 * URL, a device id and a player name before any activity is built; tearDown destroys the lobby and
 * stops the server. sala covers the lobby's counts, a name clash, the change-name button and a
 * server shutdown; partidaOnline plays whole games through a reconnect, leaving and returning, and
 * a pairs game while the screen is stopped.
 */
package com.quadario.guinote.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Manager;
import com.github.nkzawa.socketio.client.Socket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import servidor.ServidorStub;

/** The lobby and online games, through the activities, against the server stand-in on this machine. */
@RunWith(RobolectricTestRunner.class)
public class OnlineTest {
    private ServidorStub servidor;
    private String url;
    private SharedPreferences pref;
    /**
     * Kept so tests can drive the lobby's lifecycle and tearDown can destroy it.
     */
    private ActivityController<OnlinePralActivity> sala;

    @Before
    public void setUp() throws Exception {
        MainActivityTest.prepararSonidos();
        int puerto;
        // Binding port 0 gets a free port from the system, which is then released for the server.
        try (ServerSocket s = new ServerSocket(0)) {
            puerto = s.getLocalPort();
        }
        servidor = new ServidorStub(puerto);
        servidor.start();
        url = "http://127.0.0.1:" + puerto;
        Context ctx = RuntimeEnvironment.getApplication();
        // Settings.Secure.ANDROID_ID gets a fixed value; the second socket in sala registers with
        // a different one.
        Settings.Secure.putString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID, "dispositivo-ana");
        pref = PreferenceManager.getDefaultSharedPreferences(ctx);
        // commit writes synchronously, so the activities built next read these values.
        pref.edit().putString("servidor", url).putString("nombredispo", "Ana").commit();
    }

    @After
    public void tearDown() {
        if (sala != null) sala.destroy();
        servidor.stop();
    }

    private static void esperar(String que, BooleanSupplier hecho) {
        for (int i = 0; i < 500; i++) {
            // Each round runs 100 ms of main looper time, then sleeps 20 ms of real time for the
            // socket threads to deliver; 500 rounds give up after about 10 real seconds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (hecho.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("no llega: " + que);
    }

    private static String texto(View v) {
        return ((TextView) v).getText().toString();
    }

    private OnlinePralActivity abrirSala() {
        sala = Robolectric.buildActivity(OnlinePralActivity.class).setup();
        OnlinePralActivity a = sala.get();
        // The list gets its adapter when the connected users arrive.
        esperar("usCon", () -> ((ListView) a.findViewById(R.id.listView)).getAdapter() != null);
        return a;
    }

    @Test
    public void sala() throws Exception {
        OnlinePralActivity a = abrirSala();
        // This screen shows the count of connected users in the view named nombreRival.
        assertEquals("Usuarios conectados: 1", texto(a.findViewById(R.id.nombreRival)));
        esperar("partAct", () -> texto(a.findViewById(R.id.textView5)).equals("Partidas activas: 0"));
        assertEquals("Ana\nGanadas: 0\nPerdidas: 0", texto(a.findViewById(R.id.puntosJug)));
        assertEquals(View.VISIBLE, a.findViewById(R.id.cambNomb).getVisibility());
        // Two rooms: item 0 is 1 vs 1, item 1 is pairs.
        assertEquals(2, ((ListView) a.findViewById(R.id.listView)).getAdapter().getCount());

        // Another device takes the name "Berta": the lobby then clears that name and closes.
        IO.Options nueva = new IO.Options();
        // forceNew gives this socket its own connection instead of sharing the app's for the same
        // URL.
        nueva.forceNew = true;
        Socket otro = IO.socket(url, nueva);
        otro.on(Socket.EVENT_CONNECT, args -> otro.emit("regId", "dispositivo-berta", "Berta"));
        otro.connect();
        esperar("Berta", () -> texto(a.findViewById(R.id.nombreRival)).equals("Usuarios conectados: 2"));
        sala.destroy();
        pref.edit().putString("nombredispo", "Berta").commit();
        sala = Robolectric.buildActivity(OnlinePralActivity.class).setup();
        // The lobby reopened with a name already in use must finish and leave the saved name
        // empty.
        esperar("nameExists", sala.get()::isFinishing);
        sala.destroy();
        assertEquals("", pref.getString("nombredispo", null));
        otro.close();

        pref.edit().putString("nombredispo", "Ana").commit();
        OnlinePralActivity c = abrirSala();
        // The change-name button clears the saved name and closes the lobby.
        c.findViewById(R.id.cambNomb).performClick();
        assertTrue(c.isFinishing());
        assertEquals("", pref.getString("nombredispo", null));
        sala.destroy();

        pref.edit().putString("nombredispo", "Ana").commit();
        OnlinePralActivity d = abrirSala();
        // Stopping the server must close the lobby with a toast.
        servidor.stop();
        esperar("outAll", d::isFinishing);
        assertEquals("Se cierra el servidor.", ShadowToast.getTextOfLatestToast());
    }

    /** Opens a game screen over the lobby, in the order Android calls them. */
    private ActivityController<PartidaOnlineActivity> abrirPartida(OnlinePralActivity a, int opcion) {
        // Item 0 is 1 vs 1 and item 1 is pairs, as the "4jug" extra checked below confirms.
        shadowOf((ListView) a.findViewById(R.id.listView)).performItemClick(opcion);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(opcion == 1, i.getBooleanExtra("4jug", false));
        // The lobby pauses, the game screen goes through create, start and resume, and only then
        // does the lobby stop.
        sala.pause();
        ActivityController<PartidaOnlineActivity> c = Robolectric.buildActivity(PartidaOnlineActivity.class, i).setup();
        sala.stop();
        return c;
    }

    /** Back to the lobby: it starts again before the game screen is destroyed. */
    private void volver(ActivityController<PartidaOnlineActivity> c) {
        // The game screen pauses, the lobby restarts and resumes, then the game screen stops and
        // is destroyed.
        c.pause();
        sala.restart().resume();
        c.stop().destroy();
    }

    private static int imagen(View v) {
        // The resource id that the slot's drawable was made from, used to compare card images.
        return shadowOf(((android.widget.ImageView) v).getDrawable()).getCreatedFromResId();
    }

    private static AlertDialog dialogo() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Only a showing AlertDialog counts; anything else gives null.
        return d instanceof AlertDialog && d.isShowing() ? (AlertDialog) d : null;
    }

    /** Taps cards in turn until the end dialog, taking the second hand and the 7 when offered. */
    private AlertDialog jugar(PartidaOnlineActivity p, boolean[] sonados) throws InterruptedException {
        // intento walks the slots 0-5 in turn, so a refused or empty slot is followed by the next
        // one on a later round; 5000 rounds of 500 ms of looper time bound the game.
        for (int n = 0, intento = 0; n < 5000; n++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            LocalActivityTest.comprobarEfectos(sonados);
            AlertDialog d = dialogo();
            if (d != null) {
                // Any other dialog, such as the offer of the second hand, is accepted.
                if ("Fin de partida".equals(shadowOf(d).getTitle().toString())) return d;
                d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            } else if (p.ivs[11].getVisibility() == View.VISIBLE) {
                // Tapping the trump tries the 7 exchange on every turn.
                p.findViewById(R.id.triunfo).performClick();
                p.ivs[intento++ % 6].performClick();
            }
            Thread.sleep(5);
        }
        fail("la partida no termina");
        return null;
    }

    @Test
    public void partidaOnline() throws Exception {
        // Effects are turned on, so comprobarEfectos checks the sounds of both games.
        Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.toggleButton1).performClick();
        OnlinePralActivity a = abrirSala();
        ActivityController<PartidaOnlineActivity> c = abrirPartida(a, 0);
        PartidaOnlineActivity p = c.get();
        AlertDialog espera = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Esperando rival", shadowOf(espera).getTitle().toString());
        // The waiting dialog closes when the server grants a game.
        esperar("grant", () -> !espera.isShowing());
        assertEquals("#1", texto(p.idPartida));
        assertEquals("Rogelio\nGanadas: 0\nPerdidas: 0", texto(p.nombreRiv[0]));
        esperar("newUpd", () -> texto(p.cartasRest).equals("28 cartas"));
        assertEquals(View.VISIBLE, p.ivs[11].getVisibility());

        // The connection drops and comes back: the server gives the same game again.
        Field engine = Manager.class.getDeclaredField("engine");
        // Closing the engine.io socket under the Manager drops the connection without a client
        // close, so the client reconnects.
        engine.setAccessible(true);
        ((com.github.nkzawa.engineio.client.Socket) engine.get(OnlinePralActivity.socket.io())).close();
        esperar("reconnect", () -> "Reconectado con éxito".equals(ShadowToast.getTextOfLatestToast()));
        // Once reconnected, no dialog may be left showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        p.cante(null);
        // Before any trick the cante is refused.
        esperar("cante", () -> "Necesitas baza reciente".equals(ShadowToast.getTextOfLatestToast()));
        int c0 = imagen(p.ivs[0]), c5 = imagen(p.ivs[5]);
        p.ivs[0].performLongClick();
        // Releasing one pixel past five slot widths drops the card on slot 5.
        p.ivs[0].dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5 * p.anchura + 1, 10, 0));
        p.cante(null); // its answer comes after the server's state of the new order
        // Clearing here means the first toast seen is the answer to that cante.
        ShadowToast.reset();
        esperar("orden", () -> ShadowToast.shownToastCount() > 0);
        assertEquals(c0, imagen(p.ivs[5]));
        assertEquals(c5, imagen(p.ivs[0]));

        p.ivs[0].performClick();
        // The card shows in ivs[6] at once, before the server answers.
        assertEquals(c5, imagen(p.ivs[6]));
        // 26 cards are left after the first trick, when each of the two seats has drawn one from
        // 28.
        esperar("respuesta", () -> p.ivs[11].getVisibility() == View.VISIBLE && texto(p.cartasRest).equals("26 cartas"));

        boolean[] sonados = new boolean[3];
        AlertDialog fin = jugar(p, sonados);
        // A full game always reaches the arrastre, so its effect must have sounded.
        assertTrue(sonados[2]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the last trick stays in view
        fin.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Accepting the end dialog searches for a new game, which is #2.
        esperar("grant", () -> texto(p.idPartida).equals("#2"));
        assertEquals(espera, ShadowDialog.getLatestDialog()); // the search dialog, not the reconnect one
        // Exactly one finished game is stored, as either a win or a loss.
        assertEquals(1, pref.getInt("partGan", 0) + pref.getInt("partPerd", 0));

        // The screen goes without leaving its game: the other room is refused, the same one
        // gives that game again, and back twice abandons it.
        volver(c);
        ActivityController<PartidaOnlineActivity> c4 = abrirPartida(a, 1);
        // While game #2 is unfinished, the pairs room is refused.
        esperar("expulsar", c4.get()::isFinishing);
        assertEquals("Hasta que no acabe la partida en la que estabas no vuelves a jugar.", ShadowToast.getTextOfLatestToast());
        volver(c4);
        c = abrirPartida(a, 0);
        PartidaOnlineActivity otra = c.get();
        // The 1 vs 1 room gives game #2 again.
        esperar("grant", () -> texto(otra.idPartida).equals("#2"));
        otra.onBackPressed();
        assertFalse(otra.isFinishing());
        otra.onBackPressed();
        assertTrue(otra.isFinishing());
        volver(c);

        // In pairs; with the screen away, a state that gives the turn brings a notice, cleared on return.
        c4 = abrirPartida(a, 1);
        PartidaOnlineActivity p4 = c4.get();
        esperar("newUpd", () -> texto(p4.cartasRest).equals("16 cartas"));
        assertEquals("#3", texto(p4.idPartida));
        assertEquals("Eulalio\nGanadas: 0\nPerdidas: 0", texto(p4.nombreRiv[2]));
        // Abandoning game #2 is stored as a loss.
        assertNotEquals(0, pref.getInt("partPerd", 0));
        // With the screen stopped, a state that gives the turn must post a notification, and
        // resuming clears it.
        c4.pause().stop();
        p4.cante(null);
        NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
        esperar("aviso", () -> shadowOf(nm).size() > 0);
        c4.start().resume();
        assertEquals(0, shadowOf(nm).size());
        jugar(p4, sonados);

        // After those returns the lobby holds one set of its listeners.
        ShadowToast.reset();
        servidor.stop();
        esperar("outAll", a::isFinishing);
        // A single toast means one shutdown notice, so the lobby holds one set of listeners.
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
