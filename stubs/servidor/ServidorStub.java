/*
 * Stand-in for the online game server, which is not part of this project: a plain socket.io
 * server that answers the events the app sends and sends the ones it listens for. Each game seats
 * the connecting device and computer players, and runs on the project's own core, Partida.
 * Start: mvn -q test-compile exec:java@servidor -Dstub.port=N
 */
package servidor;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.quadario.guinote.app.Constants;
import com.quadario.guinote.core.Partida;
import com.quadario.guinote.utils.InitPart;
import com.quadario.guinote.utils.MiniTab;
import com.quadario.guinote.utils.PuntJug;

import java.util.HashMap;
import java.util.Map;

public class ServidorStub {
    private static final String[] CPU = {"Rogelio", "Nemesio", "Eulalio"};

    private final SocketIOServer server;
    /** Each registered connection's device id and name. */
    private final Map<SocketIOClient, String[]> registrados = new HashMap<>();
    /** The running game of each device id. */
    private final Map<String, Juego> juegos = new HashMap<>();
    /** Games won and lost by each name. */
    private final Map<String, int[]> cuentas = new HashMap<>();
    private int ultimoId;

    private static class Juego {
        int id;
        String sala, nombre;
        Partida partida;
        String init;
    }

    public ServidorStub(int puerto) {
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(puerto);
        server = new SocketIOServer(config);
        server.addMultiTypeEventListener("regId", (c, d, ack) -> regId(c, (String) d.get(0), (String) d.get(1)),
                Object.class, Object.class);
        server.addMultiTypeEventListener("qPartida", (c, d, ack) -> qPartida(c, (Boolean) d.get(0), (String) d.get(1)),
                Object.class, Object.class);
        server.addMultiTypeEventListener("accionPart", (c, d, ack) -> accionPart(c, (Integer) d.get(0), (String) d.get(1)),
                Object.class, Object.class);
        server.addEventListener("fqPartida", Object.class, (c, d, ack) -> c.sendEvent("fqPart"));
        server.addEventListener("abandono", Object.class, (c, d, ack) -> abandono(c));
        server.addDisconnectListener(this::desconectado);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.getBroadcastOperations().sendEvent("msgSrv", "outAll");
        server.stop();
    }

    private synchronized void regId(SocketIOClient c, String dispositivo, String nombre) {
        for (String[] r : registrados.values()) {
            if (!r[0].equals(dispositivo) && r[1].equals(nombre)) {
                c.sendEvent("nameExists");
                return;
            }
        }
        registrados.put(c, new String[]{dispositivo, nombre});
        contar();
    }

    private synchronized void desconectado(SocketIOClient c) {
        registrados.remove(c);
        contar();
    }

    private void contar() {
        server.getBroadcastOperations().sendEvent("usCon", registrados.size());
        server.getBroadcastOperations().sendEvent("partAct", juegos.size());
    }

    private synchronized void qPartida(SocketIOClient c, boolean juegoDe4, String sala) {
        String[] r = registrados.get(c);
        if (r == null) return;
        Juego j = juegos.get(r[0]);
        if (j != null && !j.sala.equals(sala)) {
            c.sendEvent("expulsar", (Object) null);
            return;
        }
        if (j == null) {
            j = new Juego();
            j.id = ++ultimoId;
            j.sala = sala;
            j.nombre = r[1];
            int n = juegoDe4 ? 4 : 2;
            String[] nombres = new String[n];
            PuntJug[] puntJug = new PuntJug[n];
            for (int i = 0; i < n; i++) {
                nombres[i] = i == 0 ? r[1] : CPU[i - 1];
                int[] cuenta = cuentas.getOrDefault(nombres[i], new int[2]);
                puntJug[i] = new PuntJug(nombres[i], cuenta[0], cuenta[1]);
            }
            j.partida = new Partida(j.id, juegoDe4, 0, nombres);
            j.init = Constants.GSON.toJson(new InitPart(puntJug));
            juegos.put(r[0], j);
        }
        c.sendEvent("grant", 0, j.id, j.init);
        c.sendEvent("newUpd", estado(j));
        contar();
    }

    /** The device's action, then the computer seats play as the app's local games have them play. */
    private synchronized void accionPart(SocketIOClient c, int idAcc, String params) {
        String[] r = registrados.get(c);
        Juego j = r == null ? null : juegos.get(r[0]);
        if (j == null) return;
        Partida p = j.partida;
        accion(c, j, idAcc, params, 0);
        while (!p.isTerminada() || p.getTab().todasCartasTiradas()) {
            if (p.getTab().todasCartasTiradas()) {
                c.sendEvent("ganador", p.ganadorDeLaJugada());
                c.sendEvent("newUpd", estado(j));
                continue;
            }
            int turno = p.getTurno();
            if (turno == 0) break;
            if (!p.getTab().isArrastre()) accion(c, j, 2, "", turno);
            accion(c, j, 1, "", turno);
            int carta = p.getCartaCPU();
            if (carta == -1) break;
            accion(c, j, 0, Integer.toString(carta), turno);
        }
        if (p.isTerminada()) {
            c.sendEvent("finPart");
            cuentas.computeIfAbsent(j.nombre, k -> new int[2])[p.getGanador() ? 0 : 1]++;
            juegos.remove(r[0]);
            contar();
        }
    }

    private void accion(SocketIOClient c, Juego j, int idAcc, String params, int jug) {
        String msg = j.partida.accionJug(idAcc, params, jug).getMsg(0);
        if (msg != null && !msg.isEmpty()) c.sendEvent("newUpdMsg", msg);
        c.sendEvent("newUpd", estado(j));
    }

    private synchronized void abandono(SocketIOClient c) {
        String[] r = registrados.get(c);
        if (r != null && juegos.remove(r[0]) != null) {
            cuentas.computeIfAbsent(r[1], k -> new int[2])[1]++;
            contar();
        }
    }

    private String estado(Juego j) {
        return Constants.GSON.toJson(new MiniTab(j.partida.getTab(), 0, j.partida.is4Jug()));
    }

    public static void main(String[] args) throws InterruptedException {
        ServidorStub s = new ServidorStub(Integer.getInteger("stub.port", 3000));
        s.start();
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        Thread.currentThread().join();
    }
}
