/*
 * Holds one opponent's identity and match stats, each in its own atomic holder so single values
 * can be read and written from different threads. Most setters and getters are thin wrappers. The
 * private accessors for gun and health recreate a missing holder, and reading the gun substitutes
 * a default image name when it is unset. A new instance starts as a bot with health 0, level 0 and
 * reward 0.
 */
package com.calvanix.outlawsniper.netserv3g;

import com.calvanix.outlawsniper.MLog;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public class Opponet {
    
    private static final String TAG = "Opponet";
    
    AtomicReference<String> opponetName;

    AtomicReference<String> opponetDid;
    
    AtomicReference<String> clanName;

    AtomicInteger opponetHealth;

    AtomicReference<String> country = new AtomicReference<String>(null);
    
    AtomicReference<String> opponetGunIndex;
    AtomicInteger opponetLevel;
    AtomicInteger opponetReward;
    
    /**
     * Assigned again in the constructor; both assignments start the opponent as a bot.
     */
    AtomicBoolean isBot = new AtomicBoolean(true);

    public Opponet(){
        opponetName = new AtomicReference<String>();
        opponetDid = new AtomicReference<String>();
        opponetHealth = new AtomicInteger();
        isBot = new AtomicBoolean(true);
        opponetLevel = new AtomicInteger();
        opponetReward = new AtomicInteger();
        opponetGunIndex = new AtomicReference<String>();
        clanName = new AtomicReference<String>();
    }

    public void setName_(String name) {
        opponetName.set(name);        
    }

    public void setDid(String did) {
        opponetDid.set(did);
    }

    public void setHealth(int health) {
        getOpponetHealth().set(health);
    }
    
    public void setBot(){
        isBot.set(true);
        // Concatenating the AtomicReference prints its current value, so the log shows "null"
        // before a name is set.
        MLog.i("", "***" + opponetName + " is a BOT!");
    }
    
    public void setNotBot(){
        isBot.set(false);
        MLog.i("", "***" + opponetName + " is NOT A BOT!");
    }

    public void setLevel(int i) {
        opponetLevel.set(i);
    }
    
    /**
     * parseInt throws NumberFormatException for a null or non-numeric level, leaving the previous
     * level in place.
     */
    public void setLevel(String level){
        opponetLevel.set(Integer.parseInt(level));
    }

    /**
     * A missing clan is returned as an empty string, so callers never receive null.
     */
    public String getClanName() {
        String n = clanName.get();
        if(n == null){
            return "";
        }
        return n;
    }
    
    public void setClanName(String name){
        clanName.set(name);
    }
    
    /**
     * Reading through this accessor writes "pistol_01.png" into an empty holder, so getGunIndex
     * after setGunIndex(null) returns that default.
     */
    private AtomicReference<String> getOpponetGunIndex() {
        if(opponetGunIndex == null){
            opponetGunIndex = new AtomicReference<String>();
        }
        if(opponetGunIndex.get() == null){
            opponetGunIndex.set("pistol_01.png");
        }
        return opponetGunIndex;
    }

    /**
     * The constructor always creates this holder, so the 100 fallback applies only if the field
     * has since become null.
     */
    private AtomicInteger getOpponetHealth() {
        if(opponetHealth == null){
            opponetHealth = new AtomicInteger(100);
        }
        return opponetHealth;
    }

    public void setGunIndex(String gunId) {
        getOpponetGunIndex().set(gunId);
    }

    public void setFightReward(int fightReward) {
        opponetReward.set(fightReward);
        MLog.i(TAG, "SETTING REWARD = " +  String.valueOf(fightReward));
    }

    public String getGunIndex() {
        return getOpponetGunIndex().get();
    }

    
    public int getHealth() {
        return getOpponetHealth().get();
    }

    public String getDid() {
        return opponetDid.get();
    }

    public String getName() {
        return opponetName.get();
    }

    public boolean getIsBot() {
        return isBot.get();
    }

    public int getLevel() {
        return opponetLevel.get();
    }

    /**
     * The reward is stored as an int and widened to long on return.
     */
    public long getReward() {
        MLog.i(TAG, "GETTING REWARD = " +  String.valueOf(opponetReward.get()));
        return opponetReward.get();
    }

    public void setCountry(String c) {
        country.set(c);
        
    }

    /**
     * May return null, since country starts null and setOpponetFromUserData and forceBot never set
     * it.
     */
    public String getCountry() {
        return country.get();
    }

}
