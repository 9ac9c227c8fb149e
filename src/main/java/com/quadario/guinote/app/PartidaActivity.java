package com.quadario.guinote.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quadario.guinote.core.Partida;
import com.quadario.guinote.utils.GuiJson;

/*
 * ATRIBUTOS Y METODOS COMUNES A LOS TIPOS DE PARTIDAS
 */
 
public abstract class PartidaActivity extends Activity{
	
	protected int[] res; // las ids de los recursos de las imagenes de cartas
	
	protected ImageView [] ivs; // las 6 cartas + 4 cartas tiradas + triunfo + indicador de turno (4 jugadores)

	protected TextView cartasRest;
	protected TextView puntos;
	protected TextView idPartida;
	protected TextView[] nombreRiv = new TextView[3];

	protected boolean juegoDe4; // modo de juego
	
	protected int anchura; // para el tamaño de las cartas
	protected int tiempo; // preferencias sobre tiempo
	protected int dorso; // imagen en el reverso
	
	protected int bazaIdjug;  // para saber quien es el jugador

	protected Partida partida; // la partida
	
	protected int cartaOrigen, cartaDestino;
	protected boolean cartaArrastrada = false;
	protected long lastPress; // para saber cuanto tiempo ha pasado

	protected int idjug; //el id del jugador

	protected String[] nombres;
	
	protected SharedPreferences pref;

	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jug);

        pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The preference is stored in seconds (default 1) and is used as the delay in milliseconds
        // before repainting after a trick.
        tiempo = pref.getInt("duracion", 1) * 1000; // en milisegundos
		boolean hd = pref.getBoolean("hdd", true);
        res = hd ? Constants.CARTASHD : Constants.CARTAS; //las de alta definicion o las de baja,
        						// dependiendo de lo dicho en las preferencias

        ivs = new ImageView[15]; // 6 cartas del jugador, 4 cartas de la mesa,
        						//el triunfo y los 4 indicadores de turno
        ivs[ 0] = findViewById(R.id.imageView1);	ivs[ 6] = findViewById(R.id.carta0);
        ivs[ 1] = findViewById(R.id.imageView2);	ivs[ 7] = findViewById(R.id.carta1);
        ivs[ 2] = findViewById(R.id.imageView3);	ivs[ 8] = findViewById(R.id.carta2);
        ivs[ 3] = findViewById(R.id.imageView4);	ivs[ 9] = findViewById(R.id.carta3);
        ivs[ 4] = findViewById(R.id.imageView5);	ivs[10] = findViewById(R.id.triunfo);
        ivs[ 5] = findViewById(R.id.imageView6);
        ivs[11] = findViewById(R.id.turno0); 		ivs[12] = findViewById(R.id.turno1);
        ivs[13] = findViewById(R.id.turno2); 		ivs[14] = findViewById(R.id.turno3);
        
        puntos = findViewById(R.id.puntos);
        cartasRest = findViewById(R.id.cartasRestantes);
        idPartida = findViewById(R.id.idPartida);
        nombreRiv = new TextView[3];
        nombreRiv[0] = findViewById(R.id.nombre1);
        nombreRiv[1] = findViewById(R.id.nombre2);
        nombreRiv[2] = findViewById(R.id.nombre3);

        // adaptarse a la resolucion de la pantalla, ya que necesito que se vean de forma correcta las 6 cartas
        Display display = getWindowManager().getDefaultDisplay();
		anchura = display.getWidth();
		// Each card gets one sixth of the screen width so that the six hand cards fit side by
		// side. A width of 720 gives 120.
		anchura /= 6;
        
		// Multiply before dividing so integer division keeps precision. With a 720 px wide screen,
		// anchura is 120, so altura is 1573*120/1000 = 188 for HD cards and 1450*120/1000 = 174
		// for the others.
		int altura = (hd ? 1573 : 1450) * anchura / 1000;
		// la baraja tiene la altura un poco mas grande. De esta forma las carta tienen mismo ancho x alto
		for (ImageView iv : ivs) {
			iv.setMinimumHeight(altura);
			iv.setMinimumWidth(anchura);
			iv.setMaxHeight(altura);
			iv.setMaxWidth(anchura);
			if(!hd){
				iv.setAdjustViewBounds(false);
				iv.setScaleType(ImageView.ScaleType.FIT_CENTER); // las pequeñas se centran
			}
		}
		
		// para los 4 indicadores de turno
		for (int i = 11; i < 15; i++) {
			ivs[i].setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			ivs[i].setAdjustViewBounds(true);

			ivs[i].setMinimumHeight(altura/3);
			ivs[i].setMinimumWidth(altura/3);
			ivs[i].setMaxHeight(altura/3);
			ivs[i].setMaxWidth(altura/3);
			
			ivs[i].setImageResource(R.drawable.ind);
			ivs[i].setVisibility(View.INVISIBLE);
		}
		dorso = hd ? R.drawable.cartamax : R.drawable.tapete; // el dorso de la carta
    }
 
    @Override
    public void onBackPressed() { // para evitar salir del juego
        long currentTime = System.currentTimeMillis();
        // lastPress starts at 0, so the first press always shows the warning. A second press
        // within 5000 ms leaves the activity.
        if (currentTime - lastPress > 5000) {
            Toast.makeText(getBaseContext(), "Pulsa otra vez atr\u00e1s para salir", Toast.LENGTH_LONG).show();
            lastPress = currentTime;
        } else {
            super.onBackPressed();
        }
    }
	
	protected int idCarta(String carta) { // devuelve el R.drawable de la carta segun su numero y su palo
		int i = 0;
		// The second character picks the suit offset: 'b' is 30, 'c' is 10, 'e' is 20, and any
		// other character is 0. The first character must be a single digit, or parseInt throws.
		// For example, "3c" gives res[13].
		switch (carta.charAt(1)) {
		case 'b': i = 30; break;
		case 'c': i = 10; break;
		case 'e': i = 20; break;
		}
		i += Integer.parseInt("" + carta.charAt(0));
		return res[i];
	}
	
	protected void pinta() { // actualiza las imagenes de la interfaz
		for (int i = 0; i < 6; i++)
			if (partida.getTab().getJug(idjug).getCarta(i) != null) 
				ivs[i].setImageResource(idCarta(partida.getTab().getJug(idjug).getCarta(i).toString()));
			else ivs[i].setImageResource(dorso);

		// Four table cards are shown in 4-player mode and two otherwise, so ivs[8] and ivs[9] are
		// not refreshed in the 2-player game.
		for (int i = 6; i < (partida.is4Jug() ? 10 : 8); i++){
			if (partida.getTab().getCartaMesa(i - 6) != null)
				ivs[i].setImageResource(idCarta(partida.getTab().getCartaMesa(i - 6).toString()));
			else ivs[i].setImageResource(dorso);
		}	

		if (partida.getTab().getTriunfo() != null)
			ivs[10].setImageResource(idCarta(partida.getTab().getTriunfo().toString()));
		else ivs[10].setImageResource(dorso);

		// getTurno() must be between 0 and 3, because it indexes the indicators at ivs[11] to
		// ivs[14].
		actualizaTurno();
		
		if (partida.getTab().getCartasRestantes() == 0)
			cartasRest.setText("");
		else cartasRest.setText(partida.getTab().getCartasRestantes() + " cartas");
		
		mostrarPuntos();
	}
	
	protected void mostrarPuntos() {
		String msj = "Tu: ";
		// A score of 50 or more is shown as "buenas" minus 50, and a lower score as "malas". For
		// example, 63 shows "13 buenas" and 42 shows "42 malas". This row uses bazaIdjug, not
		// idjug.
		if(partida.getTab().getPuntuacion(bazaIdjug) >= 50) msj += (partida.getTab().getPuntuacion(bazaIdjug) - 50) + " buenas\n";
		else msj += partida.getTab().getPuntuacion(bazaIdjug) + " malas\n";
		msj += "Rival: ";
		if(partida.getTab().getPuntuacion(partida.getTab().s(idjug)) >= 50)
			msj += (partida.getTab().getPuntuacion(partida.getTab().s(idjug)) - 50) + " buenas";
		else msj += partida.getTab().getPuntuacion(partida.getTab().s(idjug)) + " malas";
		puntos.setText(msj);
	}
	
	private int accionesCPU(){ // acciones que hace un jugador virtual
		if(!partida.getTab().isArrastre()){ // cuando no hay arrastre intenta cambiar el triunfo
			GuiJson ret;
			// Action codes as used in this class: 0 throws the card at the index given in params,
			// 1 sings, and 2 changes the trump card.
			ret = partida.accionJug(2, "", partida.getTurno());
			if(ret.getMsg(idjug) != null && !ret.getMsg(idjug).equals("")) imprimirMsg(ret.getMsg(idjug));
		}
		// intenta cantar
		GuiJson ret = partida.accionJug(1, "", partida.getTurno());
		if (ret.getMsg(idjug) != null && !ret.getMsg(idjug).equals(""))	imprimirMsg(ret.getMsg(idjug));
		// A value of -1 means the CPU passes. accionCPU uses it to stop its loop.
		int carta = partida.getCartaCPU();
		if(carta != -1) { // sino es pasar
			ret = partida.accionJug(0, Integer.toString(carta), partida.getTurno());
			if (ret.getMsg(idjug) != null && !ret.getMsg(idjug).equals("")) imprimirMsg(ret.getMsg(idjug));
		}
		return carta;
	}
	
	private void accionCPU(){
		if(partida.getTab().getTurno() != idjug){
			// CPU players keep playing until the table is full or the turn comes back to the local
			// player.
			while(!partida.getTab().todasCartasTiradas()) {
				if(partida.getTab().getTurno() == idjug) break;
				if(accionesCPU() == -1) break;
			}
			pinta();
		}
	}

	protected void accion(int idAcc, String params) {// siempre para el jugador local
		String ret = partida.accionJug(idAcc, params, idjug).getMsg(idjug);
		if (ret != null && !ret.equals(""))	imprimirMsg(ret);
		
		pinta();
		if (partida.isTerminada()) {
			crearDialogoFin().show();
		} else {
			// Only throwing a card (code 0) hands the turn to the CPU. Singing or changing the
			// trump card leaves the turn with the local player.
			if (idAcc == 0) {
				if (partida.getTab().todasCartasTiradas()) {
					pinta(); // para que se vean mejor las cartas
					// If the local player won the trick, they lead next, so the CPU does not play.
					if (partida.ganadorDeLaJugada() != idjug)
						accionCPU(); // tira la CPU si no he ganado la jugada
					// Repaints again after tiempo milliseconds, on top of the immediate pinta()
					// above.
					new Handler().postDelayed(new Runnable() {
						public void run() { pinta(); }
					}, tiempo);
					if (partida.isTerminada())
						crearDialogoFin().show();
					else if (partida.mostrarDialogoVueltas())
						crearDialogoDeVueltas().show();
				} else { // faltan cartas en la mesa -> juega la CPU
					accionCPU();
					if (partida.getTab().todasCartasTiradas()) {
						if(!partida.getTab().isFin() && partida.ganadorDeLaJugada() != idjug)
							accionCPU();
						new Handler().postDelayed(new Runnable() {
							public void run() { pinta(); }
						}, tiempo);
						if (partida.isTerminada())
							crearDialogoFin().show();
						else if (partida.mostrarDialogoVueltas())
							crearDialogoDeVueltas().show();
					}
				}
			}
		}
	}

	public void selCarta(View v) { // cuando el usuario pulsa sobre una carta
		if (v.getId() == R.id.triunfo) {
			// The trump card can only be changed when the most recent trick belongs to the local
			// player.
			if (partida.getTab().aQueBaza(partida.getTab().getUltBaza()) == bazaIdjug) {// cambiar
				accion(2, "");
			} else {
				imprimirMsg("Necesitas baza reciente");
			}
		} else if (partida.getTab().getTurno() == idjug) {
			
			// The hand views carry their index, 0 to 5, as their tag.
			int sel = Integer.parseInt(v.getTag().toString()); // la carta selecionada
			
			if(partida.getTab().getJug(idjug).getCarta(sel) != null){ // solo tiro si tiene carta
				accion(0, ""+sel); // tira la carta
				
			}
						
		}
	}

	protected Dialog crearDialogoDeVueltas(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		builder.setTitle("Partida terminada");
		String s = "Tu puntuaci\u00f3n: ";				
		if (partida.getTab().getPuntuacion(idjug) >= 50)
			s += (partida.getTab().getPuntuacion(idjug) - 50) + " buenas\n";
		else s += partida.getTab().getPuntuacion(idjug) + " malas\n";
		s += "Puntuaci\u00f3n de tu rival: ";
		if(partida.getTab().getPuntuacion(partida.getTab().s(idjug)) >= 50)
			s += (partida.getTab().getPuntuacion(partida.getTab().s(idjug)) - 50) + " buenas\n";
		else s += partida.getTab().getPuntuacion(partida.getTab().s(idjug)) + " malas\n";
		builder.setMessage(s);
		
		builder.setPositiveButton("Jugar partida de vueltas", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Lets the CPU move first in the new round if it has the turn. If the turn is the
				// local player's, accionCPU does nothing.
				accionCPU();
				return;
			}
		});
		builder.setNegativeButton("Salir", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				finish();
				return;
			}
		});

		// Not cancelable, so the player has to pick one of the two buttons.
		builder.setCancelable(false);
		return builder.create();
	}
	
	protected Dialog crearDialogoFin() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		if(partida.getGanador()) builder.setTitle("Has ganado");
		else builder.setTitle("Has perdido");
		String s = "Tu puntuaci\u00f3n: ";				
		if (partida.getTab().getPuntuacion(idjug) >= 50)
			s += (partida.getTab().getPuntuacion(idjug) - 50) + " buenas\n";
		else s += partida.getTab().getPuntuacion(idjug) + " malas\n";
		s += "Tu rival: ";
		if(partida.getTab().getPuntuacion(partida.getTab().s(idjug)) >= 50)
			s += (partida.getTab().getPuntuacion(partida.getTab().s(idjug)) - 50) + " buenas\n";
		else s += partida.getTab().getPuntuacion(partida.getTab().s(idjug)) + " malas\n";
		s += "\u00bfQue quieres hacer?";
		builder.setMessage(s);
		
		builder.setPositiveButton("Partida nueva", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Uses juegoDe4 and nombres, so both must already be set when this button is
				// pressed.
				partida = new Partida(0, juegoDe4, 0, nombres);
				pinta();
				return;
			}
		});
		builder.setNegativeButton("Salir", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				finish();
				return;
			}
		});

		builder.setCancelable(false); // not cancelable
		return builder.create();
	}
	
	// al mantener pulsada una carta se oculta y se marca como arrastrada
	protected final class CartaLongClickListener implements View.OnLongClickListener {
		@Override
		public boolean onLongClick(View v) {
			v.setVisibility(View.INVISIBLE);
			cartaOrigen = Integer.parseInt((String) v.getTag());
			cartaArrastrada = true;
			// Returning false leaves the long click unconsumed, so other listeners can still react
			// to it.
			return false;
		}
	}
	
    void imprimirMsg(String s) { // imprimir mensajes o cerrar la actividad si llega outAll
		// Effects are on exactly when MainActivity's players are non-null.
		MediaPlayer efecto = s.contains("las 40") ? MainActivity.las40 : s.contains("las 20") ? MainActivity.las20
				: s.contains("Arrastre") ? MainActivity.arrastro : null;
		if(efecto != null) efecto.start();
		// "outAll" is a special message that closes the activity instead of being shown as is.
		if(!s.equals("outAll")) Toast.makeText(getApplicationContext(), s,Toast.LENGTH_LONG).show();
		else {
			Toast.makeText(getApplicationContext(), "Se cierra el servidor.",
					Toast.LENGTH_LONG).show();
			if (!isFinishing()){
				finish();
			}
		}
	}
    
	public void cante(View v) { // se invoca al pulsar el boton cantar
		accion(1, "");	// el jugador siempre es el invocador
	}
	
	void actualizaTurno() { // indicarnos de quien es el turno (le sale la flecha)
		
		ivs[11].setVisibility(View.INVISIBLE);
		ivs[12].setVisibility(View.INVISIBLE);
		ivs[13].setVisibility(View.INVISIBLE);
		ivs[14].setVisibility(View.INVISIBLE);
		ivs[partida.getTurno()+11].setVisibility(View.VISIBLE);
		
	}
}
