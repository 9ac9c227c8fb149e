/*
 * Checks MainActivity under Robolectric: the launcher intent opens it, its toggles and delay bar
 * change the static media players and are saved so a fresh instance shows them, and its buttons
 * start the right screens. prepararSonidos is shared with LocalActivityTest and OnlineTest,
 * because the static players outlive each activity and each test needs them cleared and the raw
 * sounds known to ShadowMediaPlayer.
 */
package com.quadario.guinote.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The host's media player knows the app's sounds, long enough that none ends during a test;
     * the players start with no effects.
     */
    static void prepararSonidos() {
        for (int raw : new int[]{R.raw.fondo, R.raw.arrastro, R.raw.las40, R.raw.las20}) {
            // ShadowMediaPlayer needs media info for each data source it is given, keyed here by
            // the android.resource URI of each raw id.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.quadario.guinote.app/" + raw),
                    new ShadowMediaPlayer.MediaInfo(36_000_000, 0));
        }
        MainActivity.sonidofondo = MainActivity.arrastro = MainActivity.las40 = MainActivity.las20 = null;
    }

    @Before
    public void setUp() {
        prepararSonidos();
    }

    private MainActivity abrir() {
        Intent lanzador = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.quadario.guinote.app");
        // The package's launcher intent must resolve to MainActivity.
        assertEquals(MainActivity.class.getName(), lanzador.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, lanzador).setup().get();
    }

    @Test
    public void ajustesSeGuardanYSeMuestranAlVolver() {
        MainActivity a = abrir();
        ToggleButton efectos = a.findViewById(R.id.toggleButton1), musica = a.findViewById(R.id.toggleButton2),
                hd = a.findViewById(R.id.toggleButton);
        SeekBar barra = a.findViewById(R.id.seekBar);
        TextView texto = a.findViewById(R.id.textView);
        // A new install shows one second between rounds and has the toggleButton switched on.
        assertEquals("Tiempo entre rondas de 1 segundo", texto.getText().toString());
        assertTrue(hd.isChecked());

        // Turning effects on creates the three effect players.
        efectos.performClick();
        assertNotNull(MainActivity.arrastro);
        assertNotNull(MainActivity.las40);
        assertNotNull(MainActivity.las20);
        musica.performClick();
        assertTrue(MainActivity.sonidofondo.isPlaying());
        // Switching that toggle off shows a warning toast, delivered by the idle below.
        hd.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Las cartas clásicas dan problemas en algunos dispositivos. Usa las güenas si eso.",
                ShadowToast.getTextOfLatestToast());
        // Progress 0 still reads one second, singular; progress 4 reads four, plural.
        shadowOf(barra).getOnSeekBarChangeListener().onProgressChanged(barra, 0, true);
        assertEquals("Tiempo entre rondas de 1 segundo", texto.getText().toString());
        shadowOf(barra).getOnSeekBarChangeListener().onProgressChanged(barra, 4, true);
        assertEquals("Tiempo entre rondas de 4 segundos", texto.getText().toString());

        // A second instance must read the settings saved by the first.
        MainActivity b = abrir();
        assertTrue(((ToggleButton) b.findViewById(R.id.toggleButton1)).isChecked());
        assertTrue(((ToggleButton) b.findViewById(R.id.toggleButton2)).isChecked());
        assertFalse(((ToggleButton) b.findViewById(R.id.toggleButton)).isChecked());
        assertEquals(4, ((SeekBar) b.findViewById(R.id.seekBar)).getProgress());
        assertEquals("Tiempo entre rondas de 4 segundos", ((TextView) b.findViewById(R.id.textView)).getText().toString());

        ((ToggleButton) b.findViewById(R.id.toggleButton2)).performClick();
        // Turning music off stops the shared player; turning effects off clears the players.
        assertFalse(MainActivity.sonidofondo.isPlaying());
        ((ToggleButton) b.findViewById(R.id.toggleButton1)).performClick();
        assertNull(MainActivity.arrastro);
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(b);
        // The default true makes these checks fail unless false was stored.
        assertFalse(pref.getBoolean("efectos", true));
        assertFalse(pref.getBoolean("sonidofondo", true));
    }

    @Test
    public void botonesAbrenSusPantallas() {
        MainActivity a = abrir();
        a.findViewById(R.id.fbIcon).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        // The icon opens a web page through ACTION_VIEW.
        assertEquals("http://www.facebook.com/examplepage", i.getDataString());

        a.findViewById(R.id.btn2jug).performClick();
        i = shadowOf(a).getNextStartedActivity();
        assertEquals(LocalActivity.class.getName(), i.getComponent().getClassName());
        // The default true makes a missing extra fail; the pairs button must send true.
        assertFalse(i.getBooleanExtra("4jug", true));
        a.findViewById(R.id.btn4jug).performClick();
        assertTrue(shadowOf(a).getNextStartedActivity().getBooleanExtra("4jug", false));

        // Without a saved name the online button asks for one; an empty one saves nothing.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(a);
        // A blank name saves nothing, so the second pass still gets the dialog; the long name is
        // kept as its first 25 characters.
        for (String nombre : new String[]{"  ", "Un nombre larguísimo de más de veintiséis letras"}) {
            a.findViewById(R.id.btnOnline).performClick();
            // While no name is saved, no screen is started.
            assertNull(shadowOf(a).getNextStartedActivity());
            AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            ((EditText) shadowOf(d).getView()).setText(nombre);
            d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Un nombre larguísimo de m", pref.getString("nombredispo", null));
        a.findViewById(R.id.btnOnline).performClick();
        // With a name saved, the online button opens the lobby directly.
        assertEquals(OnlinePralActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
