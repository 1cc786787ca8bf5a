// Stand-in for the game's server (Outlaw Sniper): the HTTP JSON API (Web) and the TCP presence and
// matchmaking channel (Presence), answering from the in-memory state kept here; Web also takes the crash-report
// server's part (ACRA's POST /error). Plain Java, no Android classes.
package gameserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GameServer {
    public static final int HTTP_PORT = 5080;
    /** Hard-coded in the client (TCPChannel). */
    public static final int PRESENCE_PORT = 5001;
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    /** Names of the bots the server offers in lineups; their ids are "s452" + name, as the client expects. */
    static final String[] BOT_NAMES = {"Dusty", "Slim", "Tex", "Doc", "Buck", "Hoss", "Cody", "Jesse"};

    private static GameServer running;

    public final String host;
    /** All state below is guarded by this GameServer's lock. */
    public final Map<String, Player> players = new LinkedHashMap<>();
    /** Messages: sender, receiver, name, message, date. */
    public final List<Map<String, String>> messages = new ArrayList<>();
    /** Fight start and end records as the clients sent them. */
    public final List<Map<String, String>> fights = new ArrayList<>();
    public final List<Map<String, String>> emailInvites = new ArrayList<>();
    public final List<Map<String, String>> presenceFailures = new ArrayList<>();
    public final List<Map<String, String>> inviteRewards = new ArrayList<>();
    /** ACRA's crash reports (the report server's part), each with its fields: STACK_TRACE, ... */
    public final List<Map<String, String>> errorReports = new ArrayList<>();
    final List<Player> bots = new ArrayList<>();
    Web web;
    Presence presence;

    GameServer(String host) {
        this.host = host;
        for (String name : BOT_NAMES) bots.add(player("s452" + name));
    }

    /** Starts both listeners once in this JVM; later calls return the running server. */
    public static synchronized GameServer startInProcess() throws IOException {
        if (running == null) {
            GameServer s = new GameServer(System.getProperty("outlawsniper.server", "127.0.0.1"));
            s.web = new Web(s, HTTP_PORT);
            s.presence = new Presence(s, PRESENCE_PORT);
            running = s;
        }
        return running;
    }

    public static void main(String[] args) throws Exception {
        GameServer s = startInProcess();
        System.out.println("game server stand-in: http://" + s.host + ":" + HTTP_PORT + ", presence " + s.host + ":" + PRESENCE_PORT);
        Thread.currentThread().join();
    }

    /** Closes the presence listener: from then on its connections are refused, as when that half of the server is down. */
    public void stopPresence() throws IOException {
        presence.listener.close();
    }

    /** The record for a device id, made on first sight. */
    public synchronized Player player(String did) {
        Player p = players.get(did);
        if (p == null) {
            p = new Player(did);
            players.put(did, p);
        }
        return p;
    }

    static Map<String, String> record(String... keyValues) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) m.put(keyValues[i], keyValues[i + 1]);
        return m;
    }

    static Thread daemon(String name, Runnable r) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
        return t;
    }
}
