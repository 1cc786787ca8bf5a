/*
 * Sends one presence-failure report to the server's report endpoint at most once while the class
 * is loaded. The flag is set before the request, so later calls do nothing even if that request
 * fails, and both callbacks ignore the response.
 */
package com.calvanix.outlawsniper.monitoring;

import com.calvanix.outlawsniper.MobileNetworking.MobileNetwork;
import com.calvanix.outlawsniper.Options;
import com.calvanix.outlawsniper.netserv3g.WebCallBack;

import org.json.JSONObject;

public class MonitorReport
{
    public final static String reportUrl = Options.baseUrl+"/report/pfail";
    public static boolean hasReported = false;
    public static void reportPresenceFailure()
    {
        if(!hasReported)
        {
            hasReported = true;
            WebCallBack cb = new WebCallBack(){
    
                @Override
                public void datacallback(JSONObject data)
                {
                    
                }
    
                @Override
                public void failurecallback(JSONObject data)
                {
                    
                }};
                
            MobileNetwork.get().jsonUrlWithCallback(reportUrl, cb);
        }
    }
}
