/*
 * Runs the online lobby over a socket.io connection held in a static field. onStart builds or
 * reuses the socket, attaches the server event listeners and connects. On connect, the device
 * registers its Android id and saved name, and the server's user-count event reveals the game menu
 * and the rename button. Picking a menu item opens PartidaOnlineActivity in 1 vs 1 or team mode,
 * while a taken name or the "outAll" message finishes the screen. onDestroy disconnects and clears
 * the socket, so the next visit starts a new connection.
 */
package com.quadario.guinote.app;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

public class OnlinePralActivity extends Activity {
    private TextView numConectados;
    /**
     * Static so the connection stays open while another activity is on top; it is cleared to null
     * in onDestroy.
     */
    public static Socket socket;
    private ArrayAdapter<String> arrayAdapter;
    private ListView lista;
    private TextView partActivas;
    private TextView puntJug;
    private SharedPreferences pref;
    private Button cambNomb;
    /**
     * Read from preferences on create; "eing" is used only when no name was saved.
     */
    public static String nombrePropio;
    /**
     * Set per instance: regId is emitted at most once for this activity, even if onStart
     * reconnects or the connect event fires again.
     */
    private boolean registred=false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_pral);
        numConectados = findViewById(R.id.nombreRival);
        pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        partActivas = findViewById(R.id.textView5);
        puntJug = findViewById(R.id.puntosJug);
        lista = findViewById(R.id.listView);
        cambNomb = findViewById(R.id.cambNomb);
        // Hidden until the server reports the user count, which also fills the menu.
        cambNomb.setVisibility(View.INVISIBLE);
        nombrePropio = pref.getString("nombredispo", "eing");


        List<String> menu = new ArrayList<>();
        menu.add("Jugar 1 vs 1");
        menu.add("Jugar por parejas");

        arrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, menu);

        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
                // A dropped connection ends the screen instead of opening a game.
                if (!socket.connected()) {
                    imprimirMsg("Error de conexión, vuelve a entrar.");
                    finish();
                } else {
                    if (!block) {
                        block = true;
                        Intent intent;
                        switch (i) {
                            case 0://si i tiene otro valor entonces se sigue mostrando el onlinepralactivity
                                intent = new Intent(OnlinePralActivity.this, PartidaOnlineActivity.class);
                                intent.putExtra("4jug", false);
                                startActivity(intent);
                                break;
                            case 1://si i tiene otro valor entonces se sigue mostrando el onlinepralactivity
                                intent = new Intent(OnlinePralActivity.this, PartidaOnlineActivity.class);
                                intent.putExtra("4jug", true);
                                startActivity(intent);
                                break;
                        }
                        block = false;
                    }
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            crearSocket();//IMPRESCINDIBLE QUE ESTE EN OnStart para ejecutarse cada vez que se vuelve a OnlinePralActivity
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        // Shows the player's name with the won and lost counts from "partGan" and "partPerd", each
        // 0 if never saved.
        puntJug.setText(nombrePropio + "\nGanadas: " + pref.getInt("partGan", 0) + "\nPerdidas: " + pref.getInt("partPerd", 0));
    }

    @Override
    public void onDestroy() {
        // Disconnect and close before nulling, so crearSocket builds a new socket next time.
        if (socket != null) {
            socket.disconnect();
            socket.close();
            socket = null;
        }
        super.onDestroy();
    }

    /**
     * Clearing the name and finishing sends the user back to MainActivity, where the online button
     * now finds an empty name and asks for a new one.
     */
    public void cambiarNombre(View v) {
        SharedPreferences.Editor e = pref.edit();
        e.putString("nombredispo", "");
        e.apply();// obliga a volver a la pantalla principal
        if (!isFinishing()) {
            finish();
        }
    }

    private boolean block = false;

    /**
     * The socket is built only on the first call. It connects only if not already connected, so
     * returning here keeps a live link. The listeners of an earlier visit are dropped before
     * they are added again.
     */
    void crearSocket() throws URISyntaxException {
        if (socket == null) {
            // The server address comes from the "servidor" preference, with a built-in default.
            socket = IO.socket(pref.getString("servidor", "http://203.0.113.10"));
        } else {
            socket.off();
        }

        socket.on(Socket.EVENT_CONNECT, new Emitter.Listener()//con esta llamada nos registramos en el servidor para recibir eventos.
        {
            @Override
            public void call(Object... args) {
                // The registred check and set happen on the UI thread, so they run one at a time
                // alongside the other handlers' UI work.
                runOnUiThread(new Runnable() {
                    public void run() {
                        if(!registred) {
                            socket.emit("regId", Settings.Secure.getString(OnlinePralActivity.this.getContentResolver(), Settings.Secure.ANDROID_ID), nombrePropio);
                            registred = true;
                        }
                    }
                });
            }
        }).on("usCon", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                // The count arrives as the first argument and must be an Integer for the cast to
                // succeed.
                final Integer num = (Integer) args[0];
                runOnUiThread(new Runnable() {//listview acepta solo el main thread de la interfaz
                    public void run() {
                        numConectados.setText("Usuarios conectados: " + num.toString());
                        // Setting the adapter here leaves the menu empty until the first user
                        // count arrives.
                        lista.setAdapter(arrayAdapter);
                        cambNomb.setVisibility(View.VISIBLE);
                    }
                });
            }
        }).on("partAct", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                final Integer num = (Integer) args[0];
                runOnUiThread(new Runnable() {
                    public void run() {
                        partActivas.setText("Partidas activas: " + num.toString());
                    }
                });
            }
        }).on("msgSrv", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                final String m = (String) args[0];
                runOnUiThread(new Runnable() {//listview acepta solo el main thread de la interfaz
                    public void run() {
                        imprimirMsg(m);
                    }
                });
            }
        }).on("nameExists", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                runOnUiThread(new Runnable() {//listview acepta solo el main thread de la interfaz
                    public void run() {
                        imprimirMsg("El nombre elegido ya existe.");
                        // Clearing the saved name makes MainActivity ask for a new one on the next
                        // online attempt.
                        SharedPreferences.Editor e = pref.edit();
                        e.putString("nombredispo", "");
                        e.apply();// obliga a volver a la pantalla principal
                        if (!isFinishing()) {
                            finish();
                        }
                    }
                });
            }
        }).on(Socket.EVENT_DISCONNECT, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
            }
        });
        if (!socket.connected()) {
            socket.connect();
        }
    }

    void imprimirMsg(String s) {
        // "outAll" is not shown as given: it is replaced by a server-closing notice and also
        // finishes the screen.
        if (!s.equals("outAll")) {
            Toast.makeText(getApplicationContext(), s, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(getApplicationContext(), "Se cierra el servidor.", Toast.LENGTH_LONG).show();
            if (!isFinishing()) {
                finish();//salir del online
            }
        }
    }
}
