// Stand-in for the game's server (Outlaw Sniper): the TCP presence and matchmaking channel on port 5001.
// Lines end in "\n"; the client follows every line with an empty one, which is ignored. Each answer is one write.
package gameserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Presence {
    final GameServer s;
    final ServerSocket listener;
    /** Open connections, guarded by the GameServer's lock. */
    final List<Conn> conns = new ArrayList<>();

    Presence(GameServer s, int port) throws IOException {
        this.s = s;
        listener = new ServerSocket(port, 50, InetAddress.getByName(s.host));
        GameServer.daemon("gameserver-presence", () -> {
            while (true) {
                try {
                    Conn c = new Conn(listener.accept());
                    synchronized (s) {
                        conns.add(c);
                    }
                    GameServer.daemon("gameserver-presence-conn", () -> serve(c));
                } catch (IOException e) {
                    return;
                }
            }
        });
    }

    /** One client connection: the did it said hello as, and the ids it watches (SYNC_PLAYERS). */
    public static class Conn {
        final Socket socket;
        final OutputStream out;
        String did;
        final Set<String> watched = new HashSet<>();

        Conn(Socket socket) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
        }

        public synchronized void send(String line) {
            try {
                out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            } catch (IOException e) {
                // the reading thread sees the close
            }
        }
    }

    void serve(Conn c) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(c.socket.getInputStream(), StandardCharsets.ISO_8859_1));
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                line = line.trim();
                if (line.isEmpty()) continue;
                synchronized (s) {
                    handle(c, line);
                }
            }
        } catch (IOException e) {
            // closed
        } finally {
            synchronized (s) {
                conns.remove(c);
                if (c.did != null) {
                    Player p = s.player(c.did);
                    if (p.conn == c) { // the close of an older socket of a reconnected player is ignored
                        p.conn = null;
                        notifyWatchers(p);
                    }
                }
            }
            try {
                c.socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    void handle(Conn c, String line) {
        if (line.startsWith("RELAY%%")) {
            String[] bits = line.split("%%", 3);
            if (bits.length == 3) sendTo(bits[1], bits[2]);
            return;
        }
        String[] bits = line.split("::");
        switch (bits[0]) {
            case "PING": {
                c.send("REPING");
                if (bits.length >= 3 && c.did != null && !bits[1].equals("null")) {
                    sendTo(bits[1], line + "::" + c.did);
                }
                return;
            }
            case "SET_LEVEL":
                if (bits.length >= 3) s.player(bits[1]).level = bits[2];
                return;
            case "SET_BUSY":
                if (bits.length >= 2) setFree(s.player(bits[1]), false);
                return;
            case "SET_FREE":
                if (bits.length >= 2) setFree(s.player(bits[1]), true);
                return;
            case "GET_FREE": {
                int n = 5;
                try {
                    n = Integer.parseInt(bits[1]);
                } catch (RuntimeException e) {
                    // keep five
                }
                String me = bits.length >= 3 ? bits[2] : c.did;
                List<String> ids = new ArrayList<>();
                for (Player p : s.players.values()) {
                    if (ids.size() < n && isFreeHuman(p) && !p.did.equals(me)) ids.add(p.did);
                }
                c.send(ids.isEmpty() ? "MSG_FREE_PLAYERS" : "MSG_FREE_PLAYERS::" + String.join(",", ids));
                return;
            }
            case "SYNC_PLAYERS":
                for (int i = 1; i < bits.length; i++) {
                    if (!bits[i].isEmpty()) c.watched.add(bits[i]);
                }
                return;
            case "REMOVE_LISTEN":
                for (int i = 1; i < bits.length; i++) {
                    for (String id : bits[i].split(",")) c.watched.remove(id.trim());
                }
                return;
            case "MSG_START_RANDOM": {
                if (bits.length < 2) return;
                Player a = s.player(bits[1]);
                Player b = null;
                for (Player p : s.players.values()) {
                    if (p != a && isFreeHuman(p)
                            && (b == null || Math.abs(p.levelNumber() - a.levelNumber()) < Math.abs(b.levelNumber() - a.levelNumber()))) {
                        b = p;
                    }
                }
                setFree(a, false);
                if (b == null) {
                    reply(c, a, "MSG_NO_OPP");
                } else {
                    setFree(b, false);
                    reply(c, a, "MSG_GOT_OPP::" + b.did);
                    b.conn.send("MSG_GOT_CHALLENGE::" + a.did);
                }
                return;
            }
            case "MSG_START_CHALLENGE": {
                if (bits.length < 3) return;
                Player a = s.player(bits[1]);
                Player b = s.player(bits[2]);
                setFree(a, false);
                if (b != a && isFreeHuman(b)) {
                    setFree(b, false);
                    b.conn.send("MSG_GOT_CHALLENGE::" + a.did);
                } else {
                    reply(c, a, "MSG_NO_OPP_CHAL");
                }
                return;
            }
            default:
                if (bits.length >= 2) { // "<did>::<did>" hello, or "<did>::<opponent>" from the hole punch
                    Player p = s.player(bits[0]);
                    boolean hello = bits[0].equals(bits[1]);
                    c.did = p.did;
                    p.conn = c;
                    if (hello) p.free = true; // the client does not resend SET_FREE after a reconnect
                    c.send("REPING");
                    notifyWatchers(p);
                }
        }
    }

    static boolean isFreeHuman(Player p) {
        return !p.bot && p.online() && p.free;
    }

    /** Sends to the player's current socket, if connected. */
    void sendTo(String did, String line) {
        Player p = s.players.get(did);
        if (p != null && p.conn != null) p.conn.send(line);
    }

    /** Answers the asker on its current socket, else on the socket the request came in on. */
    static void reply(Conn c, Player p, String line) {
        (p.conn != null ? p.conn : c).send(line);
    }

    void setFree(Player p, boolean free) {
        if (p.free != free) {
            p.free = free;
            notifyWatchers(p);
        }
    }

    /** Tells the connections watching this player that it can be challenged (or not) now. */
    void notifyWatchers(Player p) {
        String line = (isFreeHuman(p) ? "MSG_ADD_PLAYER::" : "MSG_REMOVE_PLAYER::") + p.did;
        for (Conn c : conns) {
            if (c != p.conn && c.watched.contains(p.did)) c.send(line);
        }
    }
}
