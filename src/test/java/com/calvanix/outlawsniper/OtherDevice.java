package com.calvanix.outlawsniper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import gameserver.GameServer;

/*
 * The other player's device: a plain client speaking the presence protocol to the game server under its own
 * device id. It says hello, pings every 4 s as the game does (PING::<opponent>::<health>), and keeps every line it
 * receives.
 */
public final class OtherDevice {

    public final String did;
    public final List<String> received = new CopyOnWriteArrayList<String>();
    /**
     * Sent as the literal text "null" until an opponent is set. It is read fresh on every ping.
     */
    public volatile String opponent = "null";
    public volatile int health = 100;
    public volatile boolean pinging = true;
    private final Socket socket;
    private final OutputStream out;

    /** Names the player on the server (as its first launch does), then connects to presence. */
    public OtherDevice(String did, String name) throws IOException {
        this.did = did;
        String host = GameServer.startInProcess().host;
        HttpURLConnection http = (HttpURLConnection) new URL("http://" + host + ":" + GameServer.HTTP_PORT
                + "/multi/createName?did=" + did + "&name=" + name).openConnection();
        // Only sends the request; the reply is dropped. An error status throws here.
        http.getInputStream().close();
        socket = new Socket(host, GameServer.PRESENCE_PORT);
        out = socket.getOutputStream();
        // The hello line is the device id twice.
        send(did + "::" + did);
        Thread reader = new Thread(() -> {
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    // REPING lines are never kept. The list allows await to read it while this
                    // thread appends.
                    if (!line.equals("REPING")) received.add(line);
                }
            } catch (IOException e) {
                // closed
            }
        }, "other-device-" + did);
        // Daemon threads, so they never keep the JVM alive.
        reader.setDaemon(true);
        reader.start();
        Thread pinger = new Thread(() -> {
            while (!socket.isClosed()) {
                // When pinging is false the loop keeps running and only skips the send.
                if (pinging) send("PING::" + opponent + "::" + health);
                try {
                    Thread.sleep(4000);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "other-device-ping-" + did);
        pinger.setDaemon(true);
        pinger.start();
    }

    /** One line, followed by the empty line the game's client sends after each. */
    public synchronized void send(String line) {
        try {
            out.write((line + "\n\n").getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void relay(String to, String msg) {
        send("RELAY%%" + to + "%%" + msg);
    }

    /** Advances the game until a line starting with the prefix has arrived here, for at most the given real seconds. */
    public String await(String prefix, double seconds) {
        // Counts real time, not game time, and checks at least once. The earliest matching line in
        // arrival order is returned without being removed, so the same prefix finds it again.
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        do {
            for (String line : received) {
                if (line.startsWith(prefix)) return line;
            }
            GameHarness.advance(0.1);
        } while (System.currentTimeMillis() < end);
        return null;
    }
}
