/*
 * Drives the start menu: it reads and writes the sound, card-style and round-delay settings in the
 * default SharedPreferences, and starts local games or the online lobby. Media players live in
 * static fields so they outlive a single activity instance; the background track is created once,
 * and the three effect players exist only while effects are on. onCreate wires listeners that
 * write each change straight to preferences, and onStart re-reads those preferences each time the
 * screen becomes visible so the controls match what was saved.
 */
package com.quadario.guinote.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

public class MainActivity extends Activity {
    private ToggleButton toggleEfectos;
    private ToggleButton toggleMusica;
    private ToggleButton toggleHD;
    /**
     * Created once in onCreate and reused when the activity is recreated; here it is only started
     * or paused, never released.
     */
    public static MediaPlayer sonidofondo;
    /**
     * The effect players are non-null only while effects are enabled: the effects toggle creates
     * or releases them, and onStart recreates them from the saved setting.
     */
    public static MediaPlayer arrastro;
    public static MediaPlayer las40;
    public static MediaPlayer las20;
    private SeekBar changeDuracion;
    private TextView textDuracion;
    private ImageView fbIcon;
    private SharedPreferences pref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        if (sonidofondo == null) {
            sonidofondo = MediaPlayer.create(this.getApplicationContext(), R.raw.fondo);
        }

        toggleEfectos = findViewById(R.id.toggleButton1);
        toggleMusica = findViewById(R.id.toggleButton2);
        toggleHD = findViewById(R.id.toggleButton);
        fbIcon = findViewById(R.id.fbIcon);


        fbIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.facebook.com/examplepage"));
                startActivity(browserIntent);
            }
        });

        changeDuracion = findViewById(R.id.seekBar);
        textDuracion = findViewById(R.id.textView);
        changeDuracion.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {
                // Only user drags are handled; the setProgress call below reports fromUser as
                // false, so it does not loop back here.
                if (fromUser) {
                    // A slider at 0 is stored and shown as 1, so the saved delay is at least 1
                    // second; progress 0 gives "1 segundo" and moves the thumb to 1, while
                    // progress 3 gives "3 segundos".
                    int val = (progresValue < 1) ? 1 : progresValue;
                    SharedPreferences.Editor ed = pref.edit();
                    ed.putInt("duracion", val);//preferences guarda lo grabado
                    ed.apply();
                    textDuracion.setText("Tiempo entre rondas de " + val + " segundo" + (val == 1 ? "" : "s"));
                    changeDuracion.setProgress(val);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        toggleEfectos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences.Editor ed = pref.edit();
                if (toggleEfectos.isChecked()) {
                    // Each player is created only if missing, so repeated taps do not build extra
                    // instances.
                    if (arrastro == null) {
                        arrastro = MediaPlayer.create(getApplicationContext(), R.raw.arrastro);
                    }
                    if (las40 == null) {
                        las40 = MediaPlayer.create(getApplicationContext(), R.raw.las40);
                    }
                    if (las20 == null) {
                        las20 = MediaPlayer.create(getApplicationContext(), R.raw.las20);
                    }
                    ed.putBoolean("efectos", true);
                } else {
                    // Each non-null player is released and the fields are then cleared, so the
                    // next enable builds fresh ones.
                    for (MediaPlayer efecto : new MediaPlayer[]{arrastro, las40, las20}) {
                        if (efecto != null) efecto.release();
                    }
                    arrastro = las40 = las20 = null;
                    ed.putBoolean("efectos", false);
                }
                ed.apply();
            }
        });

        toggleMusica.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences.Editor ed = pref.edit();
                if (toggleMusica.isChecked()) {
                    // Pause keeps the playback position, so turning the music back on resumes the
                    // track rather than restarting it.
                    sonidofondo.setLooping(true);
                    sonidofondo.start();
                    ed.putBoolean("sonidofondo", true);
                } else {
                    sonidofondo.setLooping(true);
                    sonidofondo.pause();
                    ed.putBoolean("sonidofondo", false);
                }
                ed.apply();
            }
        });

        toggleHD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences.Editor ed = pref.edit();
                if (toggleHD.isChecked()) {
                    ed.putBoolean("hdd", true);
                } else {
                    ed.putBoolean("hdd", false);
                    // The warning toast appears only when switching to the classic cards.
                    imprimirMsg("Las cartas clásicas dan problemas en algunos dispositivos. Usa las güenas si eso.");
                }
                ed.apply();
            }
        });
    }


    void imprimirMsg(String s) {
        Toast.makeText(getApplicationContext(), s, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Music defaults to off; when saved as on, it starts again each time the menu becomes
        // visible and the toggle is set to match.
        if (pref.getBoolean("sonidofondo", false)) {
            sonidofondo.start();
            toggleMusica.setChecked(true);
        }

        // The effect players are rebuilt here because an earlier run or the toggle may have left
        // them null.
        if (pref.getBoolean("efectos", false)) {
            if (sonidofondo == null) {
                sonidofondo = MediaPlayer.create(this.getApplicationContext(), R.raw.fondo);
            }
            if (arrastro == null) {
                arrastro = MediaPlayer.create(getApplicationContext(), R.raw.arrastro);
            }
            if (las40 == null) {
                las40 = MediaPlayer.create(getApplicationContext(), R.raw.las40);
            }
            if (las20 == null) {
                las20 = MediaPlayer.create(getApplicationContext(), R.raw.las20);
            }
            toggleEfectos.setChecked(true);
        } else {
            arrastro = las40 = las20 = null;
            toggleEfectos.setChecked(false);
        }

        // A value of -1 means no delay was ever saved: the first visit stores 1 second and shows
        // it, and later visits show the saved value with the same singular/plural rule as the
        // slider.
        if (pref.getInt("duracion", -1) == -1) {
            SharedPreferences.Editor ed = pref.edit();
            ed.putInt("duracion", 1);//preferences guarda lo grabado
            ed.apply();
            textDuracion.setText("Tiempo entre rondas de 1 segundo");
            changeDuracion.setProgress(1);
        } else {
            textDuracion.setText("Tiempo entre rondas de " + pref.getInt("duracion", -1) + " segundo" + (pref.getInt("duracion", -1) == 1 ? "" : "s"));
            changeDuracion.setProgress(pref.getInt("duracion", -1));
        }
        // HD cards default to on when no choice has been saved.
        if (pref.getBoolean("hdd", true)) {
            toggleHD.setChecked(true);
        } else {
            toggleHD.setChecked(false);
        }
    }

    /**
     * Dispatches on the clicked view's id. Both local buttons open LocalActivity and differ only
     * in the "4jug" extra it reads; the online button needs a saved, non-empty name first.
     */
    public void btn(View v) {
        switch (v.getId()) {
            case R.id.btn2jug:
                Intent intent = new Intent(this, LocalActivity.class);
                intent.putExtra("4jug", false);
                startActivity(intent);
                break;
            case R.id.btn4jug:
                intent = new Intent(this, LocalActivity.class);
                intent.putExtra("4jug", true);
                startActivity(intent);
                break;
            case R.id.btnOnline:
                if (pref.contains("nombredispo") && !pref.getString("nombredispo", "").equals("")) {
                    intent = new Intent(this, OnlinePralActivity.class);
                    startActivity(intent);
                } else {
                    // Without a name the dialog is shown instead; saving a name does not open the
                    // lobby, so the user presses the button again.
                    Dialog d = crearDialogo();
                    d.show();
                }
                break;
        }
    }

    /**
     * Builds a non-cancelable name prompt whose Guardar button cleans the text and stores it as
     * "nombredispo".
     */
    private Dialog crearDialogo() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Nombre");
        String s = "Introduce el nombre que te identificará en el ranking de puntuaciones online.";
        final EditText input = new EditText(this);

        builder.setMessage(s);
        builder.setView(input);
        builder.setPositiveButton("Guardar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String value = input.getText().toString().trim();
                // Names longer than 26 characters are cut to the first 25, so 30 characters become
                // 25 while exactly 26 are kept; newlines are then removed and the ends trimmed
                // again.
                if (value.length() > 26) {
                    value = value.substring(0, 25);
                }
                value = value.replace("\n", "");
                value = value.trim();
                SharedPreferences.Editor e = pref.edit();
                // An empty result is not stored, so the online button keeps showing this dialog.
                if (!value.equals("")) {
                    e.putString("nombredispo", value);
                }
                e.apply();
            }
        });

        builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });
        // Tapping outside or pressing back does not close the dialog; only its two buttons do.
        builder.setCancelable(false);
        return builder.create();
    }
}
