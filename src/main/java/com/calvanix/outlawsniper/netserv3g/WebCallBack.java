/*
 * Base callback for JSON responses; subclasses override both methods, whose defaults only log a
 * reminder.
 */
package com.calvanix.outlawsniper.netserv3g;

import com.calvanix.outlawsniper.MLog;

import org.json.JSONObject;

public class WebCallBack {

	public void datacallback(JSONObject ob)
	{
		MLog.d("WebCallBack", "Override me");
	}
	public void failurecallback(JSONObject ob)
	{
		MLog.d("WebCallBack", "Override me failure");
	}

}
