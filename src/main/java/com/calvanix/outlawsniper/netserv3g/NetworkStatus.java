/*
 * Tracks connection timing as plain millisecond timestamps and counters that callers update on
 * each network event and later query. Server pings flow through sentPing and gotPingResponse.
 * Those two feed lastLatency and the slow-ping streak that isLatencyLow reads. Opponent play pings
 * flow through gotOppPing, setOppOnline and setOppOffline. Those feed isOppHealthy (a 6 s window)
 * and isOppOnline (a 20 s window).
 */
package com.calvanix.outlawsniper.netserv3g;

import com.calvanix.outlawsniper.MLog;

public class NetworkStatus {
    
    public int SLOW_PING_TIME = 8000;
    
    public boolean pingsRunning = false;
    public boolean networkFail = false;
    /**
     * All timestamps start at construction time, so pingsValid, isOppHealthy and isOppOnline
     * report true until their windows pass without updates.
     */
    public long lastStateChange = System.currentTimeMillis();
    public long lastPingTime = System.currentTimeMillis();
    public long lastPlayPingTime = System.currentTimeMillis();
    public long lastPingRec = System.currentTimeMillis();
    public long lastPingSent = System.currentTimeMillis();
    
    public long lastNetworkError = 0;

    int missedPings = 0;
    
    int slowPings = 0;
    
    public long lastPingSentAndRec = 0l;
    
    
    long lastPollingResponse = 0L;
    
    
    public enum NetworkStates {
        initalizing, connecting, online, reconnecting, dead
    }
    
    public NetworkStates currentNetworkState = NetworkStates.initalizing;
    
    /**
     * Each state change also stamps lastStateChange with the current time.
     */
    public void setState(NetworkStates ns){
        MLog.d("NETWORK STAT", "State set to " + ns);
        lastStateChange = System.currentTimeMillis();
        currentNetworkState = ns;
    }

    /**
     * Valid only while the last ping response is under 15000 ms old, e.g. a gap of 14999 gives
     * true and 15000 gives false.
     */
    public boolean pingsValid() {
        long time = System.currentTimeMillis();
        long lastPing = time - lastPingTime;
        
        boolean out = true;
        
        MLog.d("onlineStatus", "ping diff " + lastPing + ", " + time + ", " + lastPingTime);
        
        if(lastPing < 15000L){ 
            MLog.d("touch", "online");
        }else{
            MLog.d("onlineStatus", "player offline " + lastPing + ", " + time + ", " + lastPingTime);
            out = false;
        }
        return out;
    }
    
    // always reports the connection as online
    public boolean isOnline(){
        return true;
    }
    
    public boolean isOppHealthy(){
        return System.currentTimeMillis() - lastPlayPingTime < 6000;
    }

    public boolean isOppOnline() {
        MLog.d("onlineStatus", "OPPONET STATUS");
        MLog.d("onlineStatus", "play ping diff " +  (System.currentTimeMillis() - lastPlayPingTime));
        
        if (System.currentTimeMillis() - lastPlayPingTime < 20000L){
            MLog.d("onlineStatus", "opp online " + (System.currentTimeMillis() - lastPlayPingTime)); 
            return true;
        }
        MLog.d("onlineStatus", "opp offline " + (System.currentTimeMillis() - lastPlayPingTime)); 
        return false;
    }

    /**
     * Zero makes the elapsed time equal to the current epoch time, far beyond both windows, so
     * isOppOnline and isOppHealthy return false until the next opponent ping.
     */
    public void setOppOffline() {
        lastPlayPingTime = 0l;
    }
    
    public void setOppOnline() {
        lastPlayPingTime = System.currentTimeMillis();
    }


    /**
     * Returns the latency of the last ping
     */
    public int lastLatency(){
        // Takes the larger of two gaps ending at the last receive: one from the last local send,
        // the other from the value passed to gotPingResponse. E.g. sent 1000, received 1300, value
        // 900 gives max(300, 400) = 400.
        return Math.max((int)( lastPingRec - lastPingSent ), (int)( lastPingRec - lastPingSentAndRec ));        
    }


    public boolean isLatencyLow() {
        // Reports slow only when latency exceeds SLOW_PING_TIME (8000 ms) and at least two
        // consecutive slow responses have occurred; a single slow response still counts as low.
        if (lastLatency() > SLOW_PING_TIME && slowPings > 1){
            return false;
        }
        return true;
    }

    public void sentPing() {
        lastPingSent = System.currentTimeMillis();
    }

    public void gotPollingFallback() {
        lastPollingResponse = System.currentTimeMillis();
    }

    /**
     * Stores x for lastLatency and stamps both receive times. Each response slower than
     * SLOW_PING_TIME extends the slowPings streak, and any faster one resets it to zero.
     */
    public void gotPingResponse(long x) {

        
        lastPingTime = System.currentTimeMillis();

        lastPingSentAndRec = x;
        
        
        lastPingRec = System.currentTimeMillis();
        if(lastLatency() > SLOW_PING_TIME){
            slowPings++;
        }else{
            slowPings = 0;
        }

    }

 
    public void gotOppPing() {
        lastPlayPingTime = System.currentTimeMillis();        
    }

    /**
     * Counts up until clearDroppedPing; within this class only getDroppedPings reads it.
     */
    public void setDroppedPing() {
        missedPings++;
    }

    public void clearDroppedPing(){
        missedPings = 0;
    }
    
    public int getDroppedPings(){
        return missedPings;
    }


}
