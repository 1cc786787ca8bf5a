// Stand-in for the game's server (Outlaw Sniper): one player's record, kept in memory by GameServer.
package gameserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Player {
    public final String did;
    /** Ids starting with s452 are bots, as in the client; their name is the rest of the id. */
    public final boolean bot;
    public String name;
    public String coins = "1000";
    public String gold = "100";
    public String level = "1";
    public String country = "";
    public String experience = "0";
    public int fightsWon;
    public int winStreak;
    /** asset type (tHat, ...) -> frame name -> "on"/"off" */
    public final Map<String, Map<String, String>> assets = new LinkedHashMap<>();
    /** consumable frame name -> quantity */
    public final Map<String, String> consumables = new LinkedHashMap<>();
    /** gun name -> gun values as a JSON object string */
    public final Map<String, String> guns = new LinkedHashMap<>();
    public final Set<String> friends = new LinkedHashSet<>();
    public final List<String> pushes = new ArrayList<>();
    public String pushRegistration;
    public String timeZone;

    // presence
    public Presence.Conn conn;
    public boolean free = true;

    Player(String did) {
        this.did = did;
        this.bot = did.startsWith("s452");
        this.name = bot ? did.substring(4) : "";
    }

    public boolean online() {
        return conn != null;
    }

    public int levelNumber() {
        try {
            return Integer.parseInt(level.trim());
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    /** The gun shown in lineups: the last gun saved, else the starting peacemaker. */
    public String gunFrame() {
        String frame = "peacemaker";
        for (String json : guns.values()) {
            Object f = GameServer.GSON.fromJson(json, Map.class).get("frameName");
            if (f != null) frame = f.toString();
        }
        return frame + "_01.png";
    }

    public String gunName() {
        String name = "Peacemaker";
        for (String n : guns.keySet()) name = n;
        return name;
    }
}
