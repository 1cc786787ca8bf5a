// Stand-in for the game's server (Outlaw Sniper): the HTTP JSON API the client reaches through Options.baseUrl.
// Every request gets HTTP 200 with one JSON object; values are strings where the client casts to String.
// The request line is read by hand because the client sends raw spaces and other unescaped characters
// in the query (e.g. a did "No ID", a bot friend "s452Roy Batty"), which com.sun.net.httpserver cuts off or refuses.
package gameserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Web {
    /** The form the client's MessageItem.getTimeFromAppEngineTimeStamp parses (UTC). */
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSSSSS");
    static final int LINEUP_SIZE = 5;

    final GameServer s;
    final ServerSocket listener;

    Web(GameServer s, int port) throws IOException {
        this.s = s;
        listener = new ServerSocket(port, 50, InetAddress.getByName(s.host));
        GameServer.daemon("gameserver-http", () -> {
            while (true) {
                try {
                    Socket c = listener.accept();
                    GameServer.daemon("gameserver-http-conn", () -> serve(c));
                } catch (IOException e) {
                    return;
                }
            }
        });
    }

    void serve(Socket c) {
        try (Socket sock = c) {
            BufferedReader in = new BufferedReader(new InputStreamReader(sock.getInputStream(), StandardCharsets.ISO_8859_1));
            String line = in.readLine();
            if (line == null) return;
            int length = 0; // a POST's form body (ACRA's reports)
            for (String h = in.readLine(); h != null && !h.isEmpty(); h = in.readLine())
                if (h.regionMatches(true, 0, "Content-Length:", 0, 15)) length = Integer.parseInt(h.substring(15).trim());
            char[] form = new char[length];
            for (int n = 0, r; n < length && (r = in.read(form, n, length - n)) > 0; n += r) { }
            // "GET <target, maybe with raw spaces> HTTP/1.1"
            int start = line.indexOf(' ') + 1;
            int end = line.lastIndexOf(" HTTP/");
            String target = end > start ? line.substring(start, end) : line.substring(start);
            int q = target.indexOf('?');
            String path = q < 0 ? target : target.substring(0, q);
            Map<String, String> params = parseQuery((q < 0 ? "" : target.substring(q + 1)) + "&" + new String(form));
            JsonObject answer;
            synchronized (s) {
                answer = handle(path, params);
            }
            byte[] body = GameServer.GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
            String head = "HTTP/1.1 200 OK\r\nContent-Type: application/json; charset=utf-8\r\nContent-Length: " + body.length
                    + "\r\nConnection: close\r\n\r\n";
            byte[] headBytes = head.getBytes(StandardCharsets.ISO_8859_1);
            byte[] all = new byte[headBytes.length + body.length];
            System.arraycopy(headBytes, 0, all, 0, headBytes.length);
            System.arraycopy(body, 0, all, headBytes.length, body.length);
            OutputStream out = sock.getOutputStream();
            out.write(all);
            out.flush();
        } catch (IOException e) {
            // the client went away
        }
    }

    static Map<String, String> parseQuery(String query) {
        Map<String, String> m = new HashMap<>();
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            m.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return m;
    }

    /** Values come both URL-encoded and raw; a raw value that is not valid encoding is kept as it is. */
    static String decode(String v) {
        try {
            return URLDecoder.decode(v, "UTF-8");
        } catch (IllegalArgumentException | IOException e) {
            return v;
        }
    }

    static String encode(String v) {
        try {
            return URLEncoder.encode(v, "UTF-8");
        } catch (IOException e) {
            return v;
        }
    }

    static JsonObject obj(String... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < keyValues.length; i += 2) o.addProperty(keyValues[i], keyValues[i + 1]);
        return o;
    }

    static String str(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v;
    }

    JsonObject handle(String path, Map<String, String> p) {
        String did = str(p, "did");
        switch (path) {
            // profile, currency, level, name
            case "/multi/getCoins":
                return obj("coins", s.player(str(p, "id")).coins);
            case "/multi/getGold":
                return obj("gold", s.player(str(p, "id")).gold);
            case "/multi/getLevel":
                return obj("level", s.player(str(p, "id")).level);
            case "/multi/setCoins":
                s.player(str(p, "id")).coins = str(p, "coins");
                return ok(true);
            case "/multi/setGold":
                s.player(str(p, "id")).gold = str(p, "gold");
                return ok(true);
            case "/multi/setLevel":
                s.player(str(p, "id")).level = str(p, "level");
                return ok(true);
            case "/multi/checkForPreviousName":
                return obj("name", s.player(did).name);
            case "/multi/createName":
            case "/multi/changeName":
                return ok(setName(s.player(did), str(p, "name")));

            // leaderboards
            case "/multi/leaderboard/top":
                return leaderboard(null);
            case "/multi/leaderboard/country":
                return leaderboard(str(p, "iso"));

            // lineups and opponents
            case "/multi/getPlayers":
                return getPlayers(did, str(p, "odid"));
            case "/friends/getFriendsList": {
                JsonArray rows = new JsonArray();
                for (String f : s.player(did).friends) rows.add(lineupRecord(s.player(f), true));
                JsonObject o = new JsonObject();
                o.add("players", rows);
                return o;
            }
            case "/multi/getPlayer":
                return getPlayer(s.player(str(p, "odid")));

            // avatar, consumables, guns
            case "/multi/loadCharacter":
                return assets(s.player(did));
            case "/multi/loadConsumables": {
                JsonObject o = new JsonObject();
                for (Map.Entry<String, String> e : s.player(did).consumables.entrySet()) o.addProperty(e.getKey(), e.getValue());
                return o;
            }
            case "/multi/getGuns": {
                JsonObject o = new JsonObject();
                for (Map.Entry<String, String> e : s.player(did).guns.entrySet()) o.addProperty(e.getKey(), e.getValue());
                return o;
            }
            case "/multi/saveAsset": {
                Player pl = s.player(did);
                String type = str(p, "ats"), frame = str(p, "av");
                if (type.equals("tItem")) {
                    pl.consumables.put(frame, str(p, "qu"));
                } else {
                    pl.assets.computeIfAbsent(type, k -> new LinkedHashMap<>()).putIfAbsent(frame, "off");
                }
                return ok(true);
            }
            case "/multi/putOnAsset": {
                Map<String, String> owned = s.player(did).assets.computeIfAbsent(str(p, "ats"), k -> new LinkedHashMap<>());
                owned.replaceAll((k, v) -> "off");
                owned.put(str(p, "av"), "on");
                return ok(true);
            }
            case "/multi/removeAsset": {
                Map<String, String> owned = s.player(did).assets.get(str(p, "ats"));
                if (owned != null && owned.containsKey(str(p, "av"))) owned.put(str(p, "av"), "off");
                return ok(true);
            }
            case "/multi/saveGun":
                s.player(did).guns.put(str(p, "gunName"), GameServer.GSON.toJson(parseHashtable(str(p, "gunVal"))));
                return ok(true);
            case "/multi/deleteGun":
                s.player(did).guns.remove(str(p, "gunName"));
                return ok(true);

            // fights
            case "/multi/setFightInitiatorOpponentAndStartTime":
                s.fights.add(GameServer.record("did", did, "opponentId", str(p, "opponentId"),
                        "startTime", str(p, "startTime"), "initiatorId", str(p, "initiatorId")));
                return ok(true);
            case "/multi/setFightWinnerEndTimeAndMatchResult": {
                String winner = str(p, "winnerId");
                s.fights.add(GameServer.record("did", did, "winnerId", winner,
                        "endTime", str(p, "endTime"), "matchEndReason", str(p, "matchEndReason")));
                // each side reports its own fight, so a win is counted once, by the winner's own report
                Player pl = s.player(did);
                if (winner.equals(did)) {
                    pl.fightsWon++;
                    pl.winStreak++;
                } else if (!winner.equals("NO_ONE")) {
                    pl.winStreak = 0;
                }
                return ok(true);
            }

            // friends
            case "/friends/searchForUsers": {
                String search = str(p, "searchStr").toLowerCase();
                JsonArray users = new JsonArray();
                for (Player pl : s.players.values()) {
                    if (!pl.bot && !pl.did.equals(did) && !pl.name.isEmpty() && pl.name.toLowerCase().contains(search)) {
                        users.add(obj("name", encode(pl.name), "did", pl.did, "level", pl.level));
                    }
                }
                JsonObject o = new JsonObject();
                o.add("users", users);
                return o;
            }
            case "/friends/addNewFriend":
                s.player(str(p, "friend"));
                s.player(did).friends.add(str(p, "friend"));
                return ok(true);
            case "/friends/removeFriend":
                s.player(did).friends.remove(str(p, "friend"));
                return ok(true);

            // messages and push requests
            case "/message/sendMessageAsPushNot": {
                Player sender = s.player(did);
                String receiver = str(p, "receiver");
                String name = str(p, "replyname").isEmpty() ? sender.name : str(p, "replyname");
                s.messages.add(GameServer.record("sender", did, "receiver", receiver, "name", name,
                        "message", str(p, "message"), "date", LocalDateTime.now(ZoneOffset.UTC).format(DATE)));
                s.player(receiver).pushes.add(str(p, "subject") + " | " + str(p, "statsbartxt") + " | " + str(p, "message"));
                return ok(true);
            }
            case "/message/getConversationList":
                return conversations(did);
            case "/message/getLastMessageFromUser": {
                String me = str(p, "receiver");
                for (int i = s.messages.size() - 1; i >= 0; i--) {
                    Map<String, String> m = s.messages.get(i);
                    if (m.get("sender").equals(did) && m.get("receiver").equals(me)) return obj("message", m.get("message"));
                }
                return obj("error", "none");
            }
            case "/c2dm/pushMessage":
            case "/c2dm/C2DM_PushMessage_return_json":
                s.player(did).pushes.add(str(p, "message"));
                return ok(true);
            case "/c2dm/register": {
                Player pl = s.player(did);
                pl.pushRegistration = str(p, "rid");
                pl.timeZone = str(p, "tz");
                return ok(true);
            }

            // invites and reports
            case "/report/sendEmailToList":
                s.emailInvites.add(GameServer.record("did", did, "emailAddresses", str(p, "emailAddresses"),
                        "subject", str(p, "subject"), "message", str(p, "message"), "referrer", str(p, "referrer"),
                        "replyTo", str(p, "replyTo")));
                return ok(true);
            case "/report/pfail":
                s.presenceFailures.add(GameServer.record("time", LocalDateTime.now(ZoneOffset.UTC).format(DATE)));
                return ok(true);
            case "/error": // ACRA's crash reports, their fields as posted
                s.errorReports.add(new LinkedHashMap<>(p));
                return ok(true);
            case "/invite/giveReward":
                s.inviteRewards.add(GameServer.record("inviteCode", str(p, "inviteCode")));
                return ok(true);
            default:
                return new JsonObject();
        }
    }

    static JsonObject ok(boolean success) {
        return obj("success", String.valueOf(success));
    }

    /** Names are unique across players (ignoring case); an empty name is refused. */
    boolean setName(Player pl, String name) {
        if (name.isEmpty()) return false;
        for (Player other : s.players.values()) {
            if (other != pl && other.name.equalsIgnoreCase(name)) return false;
        }
        pl.name = name;
        return true;
    }

    JsonObject leaderboard(String iso) {
        List<Player> ranked = new ArrayList<>();
        for (Player pl : s.players.values()) {
            if (!pl.bot && !pl.name.isEmpty() && (iso == null || pl.country.equalsIgnoreCase(iso))) ranked.add(pl);
        }
        ranked.sort((a, b) -> b.fightsWon != a.fightsWon ? b.fightsWon - a.fightsWon : a.name.compareToIgnoreCase(b.name));
        JsonArray rows = new JsonArray();
        for (Player pl : ranked.subList(0, Math.min(100, ranked.size()))) {
            rows.add(obj("name", pl.name, "level", pl.level, "score", String.valueOf(pl.fightsWon),
                    "country", pl.country.isEmpty() ? "null" : pl.country));
        }
        JsonObject o = new JsonObject();
        o.add("rows", rows);
        return o;
    }

    /** The asked-for humans (comma-separated ids), then the server's bots up to a lineup of five. */
    JsonObject getPlayers(String me, String odids) {
        JsonArray rows = new JsonArray();
        List<String> ids = new ArrayList<>();
        for (String id : odids.split("[,:]")) {
            id = id.trim();
            if (!id.isEmpty() && !id.equals(me) && !ids.contains(id)) ids.add(id);
        }
        for (String id : ids) rows.add(lineupRecord(s.player(id), false));
        List<Player> bots = new ArrayList<>(s.bots);
        Collections.shuffle(bots);
        for (int i = 0; rows.size() < LINEUP_SIZE && i < bots.size(); i++) rows.add(lineupRecord(bots.get(i), false));
        JsonObject o = new JsonObject();
        o.add("players", rows);
        return o;
    }

    JsonObject lineupRecord(Player pl, boolean friend) {
        return obj("did", pl.did, "name", encode(pl.name), "level", pl.level, "reward", "0",
                "pytpe", pl.bot ? "b" : "p", "country", pl.country, "gun", pl.gunFrame(),
                "online", String.valueOf(pl.bot || pl.online()), "experience", pl.experience,
                "gold", pl.gold, "coins", pl.coins, "gun_name", pl.gunName(),
                "fights_won", String.valueOf(pl.fightsWon), "win_streak", String.valueOf(pl.winStreak),
                "friend", String.valueOf(friend));
    }

    JsonObject getPlayer(Player pl) {
        JsonObject o = obj("did", pl.did, "name", pl.name);
        o.addProperty("health", 100);
        o.addProperty("pytpe", pl.bot ? "b" : "p");
        o.addProperty("level", pl.level);
        o.addProperty("gun", pl.gunFrame());
        o.addProperty("country", pl.country);
        o.add("av", assets(pl));
        return o;
    }

    static JsonObject assets(Player pl) {
        JsonObject o = new JsonObject();
        for (Map.Entry<String, Map<String, String>> type : pl.assets.entrySet()) {
            JsonObject owned = new JsonObject();
            for (Map.Entry<String, String> e : type.getValue().entrySet()) owned.addProperty(e.getKey(), e.getValue());
            o.add(type.getKey(), owned);
        }
        return o;
    }

    JsonObject conversations(String me) {
        Map<String, JsonArray> byOther = new LinkedHashMap<>();
        for (Map<String, String> m : s.messages) {
            String other = m.get("sender").equals(me) ? m.get("receiver") : m.get("receiver").equals(me) ? m.get("sender") : null;
            if (other == null) continue;
            JsonObject row = new JsonObject();
            for (Map.Entry<String, String> e : m.entrySet()) row.addProperty(e.getKey(), e.getValue());
            byOther.computeIfAbsent(other, k -> new JsonArray()).add(row);
        }
        JsonObject convs = new JsonObject();
        for (Map.Entry<String, JsonArray> e : byOther.entrySet()) convs.add(e.getKey(), e.getValue());
        JsonObject o = new JsonObject();
        o.add("conversations", convs);
        return o;
    }

    /** Reads Hashtable.toString() as the client sends it: "{frameName=peacemaker, level=1, ...}". */
    static Map<String, String> parseHashtable(String v) {
        Map<String, String> m = new LinkedHashMap<>();
        v = v.trim();
        if (v.startsWith("{")) v = v.substring(1);
        if (v.endsWith("}")) v = v.substring(0, v.length() - 1);
        for (String pair : v.split(", (?=[^,=]+=)")) {
            int eq = pair.indexOf('=');
            if (eq > 0) m.put(pair.substring(0, eq), pair.substring(eq + 1));
        }
        return m;
    }
}
