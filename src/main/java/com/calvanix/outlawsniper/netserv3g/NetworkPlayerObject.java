/*
 * Holds the single process-wide record of the current opponent and sends messages addressed to it
 * over the presence channel. The opponent's fields live in one Opponet inside an AtomicReference.
 * That object is overwritten in place by three paths: updateOpponet (from a server JSON object),
 * setOpponetFromUserData (from a string map) and forceBot (a random bot identity). The getters
 * read straight through to it. A successful JSON update sets hasOpponet, stores any "av" avatar
 * sub-object and notifies MobileNetworkService of either a game update or the opponent's death,
 * depending on health. punchHole and relayMessage address messages by the opponent's did, so one
 * of the update paths must run before them.
 */
package com.calvanix.outlawsniper.netserv3g;

import android.util.Log;

import com.calvanix.outlawsniper.GlobalDID;
import com.calvanix.outlawsniper.Levels;
import com.calvanix.outlawsniper.MLog;
import com.calvanix.outlawsniper.MobileNetworking.MobileNetworkService;
import com.calvanix.outlawsniper.MobileNetworking.PresenceChannel;
import com.calvanix.outlawsniper.Options;
import com.calvanix.outlawsniper.botbehaviour.Bot;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkPlayerObject {
	private static final String TAG = NetworkPlayerObject.class.getSimpleName();
	
    
    /**
     * The reference is set once in the constructor and never replaced here, so every update
     * mutates the same Opponet that earlier getOpponet callers already hold.
     */
    AtomicReference<Opponet> otherPlayer = new AtomicReference<Opponet>();

    public AtomicReference<JSONObject> otherPlayerAvatarData;

    public AtomicBoolean hasOpponet;
    
    public AtomicBoolean udpHoleEstablished;
    
    /**
     * Created lazily by get() and kept for the life of the process.
     */
    static NetworkPlayerObject instance = null;

    protected NetworkPlayerObject(){
        otherPlayer.set( new Opponet());
        otherPlayerAvatarData = new AtomicReference<JSONObject>();
        hasOpponet = new AtomicBoolean(false);
        udpHoleEstablished = new AtomicBoolean(false);
    }

    /**
     * Synchronized so that concurrent first calls create only one instance; the protected
     * constructor and the throwing clone keep callers on this accessor.
     */
    public static synchronized NetworkPlayerObject get(){
        if(instance == null){
            instance = new NetworkPlayerObject();
        }
        return instance;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }

    public void punchHole() {
        // Message format is "<own device id>::<opponent did>", e.g. "A1::B2"; before any opponent
        // is set the did is null and the text ends in "null".
        String msg = GlobalDID.getDeviceId() + "::" + otherPlayer.get().getDid();
        PresenceChannel.sendMessage(msg);
    }

    public void relayMessage(String jsonBlob){
        PresenceChannel.relayMessage(jsonBlob, otherPlayer.get().getDid());
    }

    public String getOpponetName(){
        return otherPlayer.get().getName();
    }

    public int getOpponetHealth(){
        return otherPlayer.get().getHealth();
    }

    
    public String getOpponentGun(){
        return otherPlayer.get().getGunIndex();
    }
    
    public String getOpponetDid(){
        return otherPlayer.get().getDid();
    }

    /**
     * Acts only when the object has an "av" key, otherwise the previous avatar data stays; if "av"
     * is not an object, getJSONObject throws, the error is reported and nothing is stored or
     * announced.
     */
    public void updateOppAvatar(JSONObject opponetData){
        if(opponetData.has("av")){
            try {
                JSONObject avData = opponetData.getJSONObject("av");
                otherPlayerAvatarData.set(avData);
                MobileNetworkService.get().announceAvatarUpdate();
            } catch (JSONException e) {
                Options.reportError(e);
            }
        }
    }
    
    /**
     * Opponent fields come from opntData but the avatar comes from meData's "av"; it runs second,
     * so it replaces any avatar taken from opntData.
     */
    public void updateOpponet(JSONObject opntData, JSONObject meData) {
        updateOpponet(opntData);

        updateOppAvatar(meData);
    }

    /**
     * Returns false with no change on null input or a missing "did". All reads run before any
     * setter, so a JSONException from a missing or mistyped key leaves these fields untouched, but
     * forceBot then replaces name, health, gun and did with a bot identity.
     */
    public boolean updateOpponet(JSONObject opponetData) {
        MLog.d(TAG, "updating opponet");
        if (opponetData == null){
            return false;
        }
        
        if(!opponetData.has("did")){
            return false;
        }
        try {            
            
            String name, did, level, type, gunIndex, country;
            int health;
            did = opponetData.getString("did");
            name = opponetData.getString("name");
            if(name == null){
                forceBot();
                return false;
            }
            
            health = opponetData.getInt("health");
            type = opponetData.getString("pytpe");
            level = opponetData.getString("level");
            gunIndex = opponetData.getString("gun");
            country = opponetData.getString("country");
            
            // Reward is looked up from the level string before any field is written, so a failed
            // lookup leaves the opponent unchanged.
            int reward = Levels.getLevelInfo( level ).reward_per_win;
            
            MLog.i(TAG, "zdevice id = " + did);
            otherPlayer.get().setDid(did);
            otherPlayer.get().setHealth(health);
            
            otherPlayer.get().setName_(name);
            otherPlayer.get().setLevel(level);
            otherPlayer.get().setGunIndex(gunIndex);
            otherPlayer.get().setFightReward(reward);
            otherPlayer.get().setCountry(country);
            
            MLog.i(TAG, "ptype* = " + type);
            // Defaults to bot; only a type of exactly "p" marks a human player.
            otherPlayer.get().setBot();
            if(type.contentEquals("p")){
                otherPlayer.get().setNotBot();
            }
            
            hasOpponet.set(true);
            
            updateOppAvatar(opponetData);
            
            MLog.i(TAG, "opponet name = " + name);
            MLog.i(TAG, "opponet health = " + String.valueOf(health));
            
            
            // Health of zero or below counts as a kill, e.g. health -5 triggers
            // announceOpponetKilled instead of announceGameUpdate.
            if(health > 0){
                MobileNetworkService.get().announceGameUpdate();
            }else{
                MobileNetworkService.get().announceOpponetKilled();                
            }
            return true;            
            
        } catch (JSONException e) {
            Options.reportError(e);
            forceBot();
            return false;
        }        
    }
    
    
    public Opponet getOpponet(){
        return otherPlayer.get();
    }
    
    /**
     * Unlike updateOpponet, this fixes health at 100, leaves country unset, does not touch
     * hasOpponet and announces nothing. A missing or non-numeric "reward" makes Integer.valueOf
     * throw NumberFormatException.
     */
    public void setOpponetFromUserData(HashMap<String,String> userData){
        
        String playerName = userData.get("name");
        String playerId = userData.get("did");
        String level = userData.get("level");
        String reward = userData.get("reward");
        String type = userData.get("type");
        String gunIndex = userData.get("gun");
        
        String did = "";
        // Rebuilds the id character by character into a new String; a missing "did" entry throws
        // NullPointerException here, before any field is set.
        for(int i=0; i<playerId.length(); i++){
            did += playerId.charAt(i);
        }

        Log.i(TAG, "reward " + reward );
        Log.i(TAG, "reward int " + Integer.valueOf(reward).intValue());
        otherPlayer.get().setFightReward(Integer.valueOf(reward));        
        otherPlayer.get().setGunIndex(gunIndex);
        otherPlayer.get().setDid( did );
        otherPlayer.get().setHealth( 100 );
        otherPlayer.get().setName_( playerName );
        otherPlayer.get().setLevel(level);
        
        MLog.i(TAG, "ptype = " + type);
        otherPlayer.get().setBot();
        if(type.contentEquals("p")){
            otherPlayer.get().setNotBot();
        }
    }

    /**
     * Replaces only the bot flag, name, health (100), gun and did; level, reward and country keep
     * their previous values.
     */
    public void forceBot(){
        MLog.d(TAG, "Forcing bot!");
        otherPlayer.get().setBot();
        
        String name = Bot.randomBotName();
        if(name == null){
            Options.reportError("null name!");
        }
        otherPlayer.get().setName_(name);
        otherPlayer.get().setHealth(100);
        otherPlayer.get().setGunIndex("peacemaker_01.png");
        
        
        // The did is a fixed prefix plus the bot name, so it varies with the name; a null name
        // gives "s452null".
        String did = "s452" + name;
        otherPlayer.get().setDid(did);
        MLog.i(TAG, "zzdevice id = " + otherPlayer.get().getDid());
    }

}
