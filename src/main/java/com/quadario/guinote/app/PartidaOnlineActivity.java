/*
 * Runs an online match screen: it joins a game through the shared socket held by
 * OnlinePralActivity, receives table snapshots as JSON (MiniTab), paints them, and sends the
 * player's moves back as "accionPart" events. onCreate wires the hand's touch listeners and the
 * socket listeners, then starts a search. "grant" assigns this player's seat (idjug) and match
 * number, "newUpd" replaces tab and repaints, "ganador" moves the turn marker, and "finPart" shows
 * the end dialog, which can start a new search. Painting, scoring and card selection read tab
 * without a null check, so they depend on a "newUpd" having set it first. Flags on the instance
 * coordinate dialogs, delayed repaints and notifications, and seat order always comes from s().
 */
package com.quadario.guinote.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.github.nkzawa.emitter.Emitter;
import com.quadario.guinote.utils.InitPart;
import com.quadario.guinote.utils.MiniTab;
import com.quadario.guinote.utils.PuntJug;

/**
 * The seats shown around the table are counted from idjug using s(), so the view index of each
 * rival depends on this player's own seat.
 */
public class PartidaOnlineActivity extends PartidaActivity{

    /**
     * Match number received with "grant" and shown after a '#'.
     */
    private int idPart;
    /**
     * Latest snapshot from the server. It is null before the first "newUpd" and again after
     * "Partida nueva", which is what lets buscarPartida search again.
     */
    private MiniTab tab;
    /**
     * pd is the search dialog, created once and re-shown on later searches; pdRecon is the
     * reconnect dialog.
     */
    private ProgressDialog pd, pdRecon;
    private String salaEsp;
    /**
     * buscando blocks a second "qPartida" until "grant" arrives; mostrado keeps the de-vueltas
     * dialog to once per game until "finPart" resets it; retrasa is true while a full trick is
     * held on screen; inactivo is true between onStop and onStart so updates raise notifications;
     * recon is true while the reconnect dialog is open.
     */
    private boolean buscando, mostrado, retrasa, inactivo, recon;

    private NotificationManager mNotificationManager;

    /**
     * Vibration pattern for notifications: wait 1000 ms, vibrate 200 ms, pause 200 ms, vibrate
     * 1000 ms.
     */
    private final long[] pattern = {1000, 200, 200, 1000};

    /**
     * Parsed from the third "grant" argument; only its player records are read here.
     */
    private InitPart init;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Drop handler for a dragged card. On finger up, raw X divided by card width gives the
        // target slot, e.g. width 120 and x 610 give 5, and x 750 gives 6, which is clamped to 5.
        // It returns false so other touch handling still runs.
        View.OnTouchListener cartaSoltada = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getActionMasked() == MotionEvent.ACTION_UP && cartaArrastrada){
                    cartaDestino = (int)event.getRawX();
                    cartaDestino = cartaDestino/anchura;
                    if(cartaDestino >= 6)cartaDestino = 5;
                    v.setVisibility(View.VISIBLE);
                    // The server is told of the swap first as action 3 with "target,source", then
                    // the two hand entries are exchanged and repainted so the new order shows at
                    // once.
                    accion(3, cartaDestino + "," + cartaOrigen);
                    String[] cartas = tab.getCartas();
                    String carta1 = cartas[cartaDestino];
                    cartas[cartaDestino] = cartas[cartaOrigen];
                    cartas[cartaOrigen] = carta1;
                    pinta();
                    cartaArrastrada = false;
                }
                return false;
            }
        };

        // Slots 0 to 5 are the hand; each gets the long-click listener and the shared drop
        // handler.
        for(int i = 0; i < 6; i++){
            ivs[i].setOnLongClickListener(new CartaLongClickListener());
            ivs[i].setOnTouchListener(cartaSoltada);
        }

        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The "4jug" extra picks the four-player game, defaulting to two players. The room name is
        // kept in salaEsp so a reconnect can search the same room again.
        juegoDe4 = getIntent().getBooleanExtra("4jug", false);
        // Listeners are registered before the search is emitted, so a fast "grant" reply already
        // has its handler.
        putListeners();
        salaEsp = juegoDe4? "4j": "2j";
        buscarPartida(juegoDe4, salaEsp);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Clears both notification ids used by mostrarNotif, 0 for a match found and 1 for your
        // turn, once the screen is visible again.
        mNotificationManager.cancel(0);
        mNotificationManager.cancel(1);
        inactivo = false;
    }

    @Override
    public void onStop(){
        super.onStop();
        // From here until onStart, "newUpd" and "grant" raise notifications instead of relying on
        // the screen.
        inactivo = true;
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Only the events of putListeners are dropped, so the lobby below keeps its own listeners.
        if(OnlinePralActivity.socket != null) {
            for(String evento : new String[]{"newUpd", "ganador", "grant", "expulsar", "newUpdMsg", "finPart", "fqPart", "reconnect_attempt", "reconnect"}) {
                OnlinePralActivity.socket.off(evento);
            }
        }
    }

    @Override
    public void onBackPressed(){
        // Leaving takes two presses within 5 seconds. The first only shows a toast and records the
        // time; the second tells the server "abandono" and closes the screen.
        long currentTime  = System.currentTimeMillis();
        if(currentTime - this.lastPress > 5000){
            Toast.makeText(getBaseContext(), "Pulsa otra vez atrás para salir", Toast.LENGTH_LONG).show();
            this.lastPress = currentTime;
        }
        else {
            OnlinePralActivity.socket.emit("abandono");
            super.onBackPressed();
        }
    }

    @Override
    protected Dialog crearDialogoDeVueltas(){

        // Scores of 50 or more are shown as "buenas" after subtracting 50, lower ones as "malas",
        // e.g. 63 becomes "13 buenas" and 42 stays "42 malas". The rival is the next seat,
        // s(idjug). The only button just closes the dialog, and it cannot be cancelled.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Partida terminada");
        String texto = "Tu puntuación: ";
        if(tab.getPuntuacion(idjug, juegoDe4) >= 50){
            texto+= (tab.getPuntuacion(idjug, juegoDe4) - 50) + " buenas\n";
        }
        else{
            texto+= tab.getPuntuacion(idjug, juegoDe4) + " malas\n";
        }
        texto+="Puntuación de tu rival: ";
        if(tab.getPuntuacion(s(idjug), juegoDe4) >= 50){
            texto+= (tab.getPuntuacion(s(idjug), juegoDe4) - 50) + " buenas\n";
        }
        else{
            texto+= tab.getPuntuacion(s(idjug), juegoDe4) + " malas\n";
        }
        builder.setMessage(texto);
        builder.setPositiveButton("Jugar partida de vueltas",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        builder.setCancelable(false);
        return builder.create();
    }

    @Override
    protected Dialog crearDialogoFin(){
        // Uses the same buenas/malas split as the de-vueltas dialog. Being non-cancelable, it
        // forces a choice between searching again and leaving.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Fin de partida");
        String texto = "Tu puntuación: ";
        if(tab.getPuntuacion(idjug, juegoDe4) >= 50){
            texto+= (tab.getPuntuacion(idjug, juegoDe4) - 50) + " buenas\n";
        }
        else{
            texto+= tab.getPuntuacion(idjug, juegoDe4) + " malas\n";
        }
        texto+="Tu rival: ";
        if(tab.getPuntuacion(s(idjug), juegoDe4) >= 50){
            texto+= (tab.getPuntuacion(s(idjug), juegoDe4) - 50) + " buenas\n";
        }
        else{
            texto+= tab.getPuntuacion(s(idjug), juegoDe4) + " malas\n";
        }
        texto+="¿Que quieres hacer?";
        builder.setMessage(texto);
        builder.setPositiveButton("Partida nueva",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Clearing tab is required because buscarPartida only searches while tab
                        // is null.
                        tab = null;
                        buscarPartida(juegoDe4, juegoDe4? "4j" : "2j");
                    }
                });
        builder.setNegativeButton("Salir",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
        builder.setCancelable(false);
        return builder.create();
    }

    /**
     * Builds "4" followed by the second character of the trump code and scans the hand for it.
     * Null slots are skipped because played cards leave empty entries.
     */
    private boolean tiene7(String triunfo){
        char palotriunfo = triunfo.charAt(1);
        String buscado = "4"+palotriunfo;
        for(String carta : tab.getCartas()){
            if(carta != null && carta.equals(buscado))
                return true;
        }
        return false;
    }

    /**
     * Offers the swap only when exactly 4 cards (four players) or 2 cards remain, a trump is
     * known, the trick winner is on the same side as this player by aQueBaza, the hand holds the
     * card tiene7 looks for, and the trump's first digit is 5 or more. "Si" sends action 2; "No"
     * does nothing.
     */
    protected void dialogo7(int ganador){
        if(tab.getCartasRestantes() != null && tab.getCartasRestantes() == (juegoDe4? 4 : 2)
                && tab.getTriunfo() != null && tab.aQueBaza(ganador, juegoDe4) == tab.aQueBaza(idjug, juegoDe4)
                && tiene7(tab.getTriunfo()) && Integer.parseInt("" + tab.getTriunfo().charAt(0)) >= 5){

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Cambiar 7");
            String texto = "¿Quieres cambiar el 7?";
            builder.setMessage(texto);
            builder.setPositiveButton("Si",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            accion(2, "");
                        }
                    });
            builder.setNegativeButton("No",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            builder.setCancelable(false);
            AlertDialog ad = builder.create();
            ad.show();
        }
    }

    /**
     * The guard means repeated calls while waiting, or while a game is loaded, send no second
     * "qPartida". Cancelling the dialog asks the server to drop the search with "fqPartida" and
     * the room name.
     */
    private void buscarPartida(boolean juegoDe4, final String salaEs) {
        if(tab == null && !buscando){
            if(pd==null) {
                pd = ProgressDialog.show(this, "Esperando rival", getResources().getString(R.string.espRivalDesc),
                        true, true, new DialogInterface.OnCancelListener(){
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        OnlinePralActivity.socket.emit("fqPartida", salaEs);
                        imprimirMsg("Saliendo...");
                    }
                });
            }
            else{
                pd.show();
            }
            OnlinePralActivity.socket.emit("qPartida", juegoDe4, salaEs);
            // Stays true until "grant" clears it, so it also blocks "Partida nueva" from searching
            // twice.
            buscando = true;
        }
    }

    void putListeners(){
        // The JSON is parsed on the socket's thread, and the snapshot is applied on the UI thread
        // because it touches views.
        OnlinePralActivity.socket.on("newUpd", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                if(args[0] != null){
                    final MiniTab t = Constants.GSON.fromJson(args[0].toString(), MiniTab.class);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(tab == null){
                                tab = t;
                            }
                            // While a finished trick is on display, newer snapshots replace tab
                            // but are not painted; the delayed task paints whichever one is
                            // newest.
                            if(retrasa){
                                tab = t;
                            }
                            else if(t.todasCartasTiradas(juegoDe4)) {
                                // Se deja ver la baza completa antes de repintar
                                retrasa = true;
                                tab = t;
                                pinta();
                                // After tiempo ms the hold ends and pinta shows the current tab,
                                // e.g. the next trick's snapshot that arrived during the pause.
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        retrasa = false;
                                        pinta();
                                    }
                                }, tiempo);
                            }
                            else{
                                tab = t;
                                pinta();
                            }
                            // Notification id 1 is raised only while the screen is stopped and the
                            // new snapshot gives the turn to this player.
                            if(inactivo && tab.getTurno() == idjug){
                                mostrarNotif("Te toca tirar", "Guiñote - Tu turno", 1);
                            }
                        }
                    });
                }
            }
        }).on("ganador", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                if(args[0] != null){
                    // The winner's seat moves the turn marker and may trigger the 7 swap offer; it
                    // is ignored until a snapshot exists.
                    final int id = (Integer)args[0];
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(tab != null) {
                                actualizaTurno(id);
                                dialogo7(id);
                            }
                        }
                    });
                }
            }
        }).on("grant", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                if(args[0] != null && args[1] != null && args[2] != null){
                    // Seat and match number are stored on the socket thread; the dialogs and names
                    // are updated on the UI thread.
                    idjug = (Integer) args[0];
                    idPart = (Integer)args[1];
                    final String ini = (String) args[2];

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            buscando = false;
                            init = Constants.GSON.fromJson(ini, InitPart.class);
                            setNombres(init.getPuntJug());
                            // A "grant" after a reconnect closes the reconnect dialog opened by
                            // "reconnect_attempt".
                            if(recon){
                                recon = false;
                                pdRecon.dismiss();
                                imprimirMsg("Reconectado con éxito");
                            }
                            // Notification id 0 tells a player who left the screen that a match
                            // was found.
                            if(inactivo){
                                mostrarNotif("Pulsa para ir a la partida", "Guiñote - Partida encontrada", 0);
                            }
                            if(pd != null){
                                pd.dismiss();
                            }
                            idPartida.setText("#" + idPart);
                        }
                    });

                }
            }
        }).on("expulsar", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                final String msg;
                // A missing message falls back to a fixed text. isFinishing stops a second finish
                // when several closing events arrive.
                if(args[0] == null){ msg = "Hasta que no acabe la partida en la que estabas no vuelves a jugar.";}
                else{msg = (String)args[0];}
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(!isFinishing()){
                            imprimirMsg(msg);
                            finish();
                        }
                    }
                });
            }
        }).on("newUpdMsg", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                if(args[0] != null){
                    final String msg = (String) args[0];
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            imprimirMsg(msg);
                        }
                    });
                }
            }
        }).on("finPart", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Resetting mostrado lets the next game show its de-vueltas dialog again.
                        if(!isFinishing() && tab != null){
                            crearDialogoFin().show();
                            mostrado = false;
                        }
                    }
                });
            }
        }).on("fqPart", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(!isFinishing()){
                            finish();
                        }
                    }
                });
            }
        }).on("reconnect_attempt", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // reconnect_attempt can fire repeatedly, so recon lets only the first
                        // attempt open the dialog. Cancelling it closes the activity. It has its
                        // own field, so the search dialog in pd is still the one shown and closed.
                        if(!recon) {
                            recon = true;
                            pdRecon = ProgressDialog.show(PartidaOnlineActivity.this, "Conexión perdida", "Reconectando...", true, true, new DialogInterface.OnCancelListener(){
                                @Override
                                public void onCancel(DialogInterface dialogInterface) {
                                    finish();
                                }
                            });
                        }
                    }
                });
            }
        }).on("reconnect", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // After the socket reconnects, it registers again with the device's
                        // ANDROID_ID and own name, then asks for a match in the same room; the
                        // resulting "grant" clears recon and closes pdRecon.
                        OnlinePralActivity.socket.emit("regId", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID), OnlinePralActivity.nombrePropio);
                        OnlinePralActivity.socket.emit("qPartida", juegoDe4, salaEsp);
                    }
                });
            }
        });
    }

    // Devuelve el jugador siguiente en el orden de turno
    public int s(int idjug){
        // With four players the seats cycle 0, 1, 2, 3, 0. With two players 0 maps to 1 and every
        // other value to 0.
        if(juegoDe4){
            if(idjug == 3)return 0;
            return idjug + 1;
        }
        else {
            if(idjug == 0)return 1;
            return 0;
        }
    }

    @Override
    protected void pinta(){
        // Hand slots 0 to 5 show each card or the card back. Table slots start at slot 6 with this
        // player's own seat and follow s(), e.g. four players and idjug 2 put seats 2, 3, 0, 1 in
        // slots 6 to 9; two players use only slots 6 and 7. Slot 10 is the trump.
        for(int i = 0; i < 6; i++){
            if(tab.getCartas()[i] != null) {
                ivs[i].setImageResource(idCarta(tab.getCartas()[i]));
            }
            else{
                ivs[i].setImageResource(dorso);
            }
        }
        int jug = idjug;
        for(int i = 6; i < (juegoDe4?10:8); i++){
            if(tab.getCartaMesa(jug, juegoDe4) != null) {
                ivs[i].setImageResource(idCarta(tab.getCartaMesa(jug, juegoDe4)));
            }
            else{
                ivs[i].setImageResource(dorso);
            }
            jug = s(jug);
        }
        if(tab.getTriunfo() != null) {
            ivs[10].setImageResource(idCarta(tab.getTriunfo()));
        }
        else{
            ivs[10].setImageResource(dorso);
        }
        actualizaTurno();
        // A null count means the server sent none, so the label is left empty.
        if(tab.getCartasRestantes() == null){
            cartasRest.setText("");
        }
        else{
            cartasRest.setText(tab.getCartasRestantes() + " cartas");
        }
        mostrarPuntos();
        mostrarDeVueltas();
    }

    @Override
    public void actualizaTurno(){
        actualizaTurno(tab.getTurno());
    }

    /**
     * The array is indexed by seat. nombreRiv[0] is the next seat, and in the four-player game [1]
     * and [2] are the two seats after it. This player's own won and lost totals are saved to the
     * preferences keys "partGan" and "partPerd".
     */
    public void setNombres(PuntJug[] arr){
        nombreRiv[0].setText(arr[s(idjug)].getNombre() + "\nGanadas: " + arr[s(idjug)].getTotalesGanadas() + "\nPerdidas: " +
                arr[s(idjug)].getTotalesPerdidas());
        putInf(nombreRiv[0], arr[s(idjug)]);
        if(juegoDe4) {
            nombreRiv[1].setText(arr[s(s(idjug))].getNombre() + "\nGanadas: " + arr[s(s(idjug))].getTotalesGanadas() + "\nPerdidas: " +
                    arr[s(s(idjug))].getTotalesPerdidas());
            putInf(nombreRiv[1], arr[s(s(idjug))]);
            nombreRiv[2].setText(arr[s(s(s(idjug)))].getNombre() + "\nGanadas: " + arr[s(s(s(idjug)))].getTotalesGanadas() + "\nPerdidas: " +
                    arr[s(s(s(idjug)))].getTotalesPerdidas());
            putInf(nombreRiv[2], arr[s(s(s(idjug)))]);
        }
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("partGan", arr[idjug].getTotalesGanadas());
        editor.putInt("partPerd", arr[idjug].getTotalesPerdidas());
        editor.apply();
    }

    private void putInf(TextView tv, PuntJug pj){
        // For a player named "Nimbo" the won and lost counts are replaced by infinity signs.
        if(pj.getNombre().equals("Nimbo")){
            tv.setText(pj.getNombre() + "\nGanadas: \u221E\nPerdidas: \u221E");
        }
    }

    public void mostrarDeVueltas(){
        // Fires when exactly 16 (four players) or 28 (two players) cards remain and seat 0 or seat
        // 1 has scored. mostrado is set even when the screen is finishing, so it is not retried
        // that game.
        if(!mostrado && tab.getCartasRestantes() != null && tab.getCartasRestantes() == (juegoDe4?16:28) &&
                (tab.getPuntuacion(0, juegoDe4) > 0 || tab.getPuntuacion(1, juegoDe4) > 0)){
            if(!isFinishing()){
                crearDialogoDeVueltas().show();
            }
            mostrado = true;
        }
    }

    @Override
    public void selCarta(View v){
        // Tapping the trump checks in order: the hand must hold the card tiene7 looks for; a first
        // digit below 4 only shows a message; the last trick must be on this player's side by
        // aQueBaza, and then action 2 is sent.
        if(v.getId() == R.id.triunfo){
            if(tab.getTriunfo() != null) {
                if(!tiene7(tab.getTriunfo())){
                    imprimirMsg("No tienes el 7");
                }
                else if(Integer.parseInt("" + tab.getTriunfo().charAt(0)) < 4){
                    imprimirMsg("¿En serio lo quieres cambiar?");
                }
                else if(tab.aQueBaza(tab.getUltBaza(), juegoDe4) == tab.aQueBaza(idjug, juegoDe4)){
                    accion(2, "");
                }
                else{
                    imprimirMsg("Necesitas baza reciente");
                }
            }
        }
        else if (tab.getTurno() == idjug) {
            int sel = Integer.parseInt(v.getTag().toString());
            // A card is played only if the slot holds one and this player's table spot is empty,
            // which blocks a second card in the same trick. The table is updated locally before
            // action 0 with the slot index is sent.
            if(tab.getCartas()[sel] != null && tab.getCartaMesa(idjug, juegoDe4) == null) {
                tab.putCartaMesa(tab.getCartas()[sel], idjug, juegoDe4);
                tab.getCartas()[sel] = null;
                pinta();
                accion(0, "" + sel);
            }
        }
    }

    @Override
    protected void accion(int idAcc, String params){
        // Every move goes to the server as one "accionPart" event with a numeric id and a string;
        // here 0 plays a card, 2 swaps the 7 and 3 reorders the hand.
        OnlinePralActivity.socket.emit("accionPart", idAcc, params);
    }

    @Override
    protected void mostrarPuntos(){
        // Uses the same rule as the dialogs, with 50 or more shown as "buenas" after subtracting
        // 50, but with shorter labels for the on-screen score.
        StringBuilder msj = new StringBuilder();
        msj.append("Tu: ");
        if(tab.getPuntuacion(idjug, juegoDe4) >= 50){
            msj.append((tab.getPuntuacion(idjug, juegoDe4) - 50) + " buenas\n");
        }
        else{
            msj.append(tab.getPuntuacion(idjug, juegoDe4) + " malas\n");
        }
        msj.append("Rival: ");
        if(tab.getPuntuacion(s(idjug), juegoDe4) >= 50){
            msj.append(tab.getPuntuacion(s(idjug), juegoDe4) - 50 + " buenas");
        }
        else{
            msj.append(tab.getPuntuacion(s(idjug), juegoDe4) + " malas");
        }
        puntos.setText(msj);
    }

    private void mostrarNotif(String notif, String barraEst, int id){
        // The notification cancels itself when tapped, plays the default sound and uses the
        // vibration pattern above.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this).setSmallIcon(R.drawable.ic_launcher).setLargeIcon(((BitmapDrawable)getResources().getDrawable(R.drawable.ic_launcher)).getBitmap())
                        .setContentTitle("Guiñote").setContentText(notif).setTicker(barraEst).setAutoCancel(true).setSound(RingtoneManager.getDefaultUri(
                                RingtoneManager.TYPE_NOTIFICATION)).setVibrate(pattern);
        Intent notIntent = new Intent(this, PartidaOnlineActivity.class);
        // Tapping reopens this activity; SINGLE_TOP reuses the instance when it is already on top
        // of the stack.
        notIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent contIntent = PendingIntent.getActivity(this, 0, notIntent, 0);
        mBuilder.setContentIntent(contIntent);
        mNotificationManager.notify(id, mBuilder.build());
    }

    /**
     * All four markers, slots 11 to 14, are hidden and one is shown by seat relative to this
     * player. For example, with four players, idjug 1 and turno 0, s gives 2 and then 3, so
     * neither matches and marker 14 is shown.
     */
    void actualizaTurno(int turno){
        if(tab != null){
            ivs[11].setVisibility(View.INVISIBLE);
            ivs[12].setVisibility(View.INVISIBLE);
            ivs[13].setVisibility(View.INVISIBLE);
            ivs[14].setVisibility(View.INVISIBLE);
            if(turno == idjug) {
                ivs[11].setVisibility(View.VISIBLE);
            }
            else if(turno == s(idjug)) {
                ivs[12].setVisibility(View.VISIBLE);
            }
            else if(turno == s(s(idjug))){
                ivs[13].setVisibility(View.VISIBLE);
            }
            else{
                ivs[14].setVisibility(View.VISIBLE);
            }
        }
    }
}
