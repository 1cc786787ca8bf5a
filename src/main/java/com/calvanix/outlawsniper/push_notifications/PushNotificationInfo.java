/*
 * Holds the subject, body, status-bar text and reward label of one push notification.
 */
package com.calvanix.outlawsniper.push_notifications;

public class PushNotificationInfo {
	
	public String subject;
	public String message;
	public String status_bar_message; 
	public String reward_str; 
	
	public PushNotificationInfo(String subject, String message,
			String status_bar_message, String reward) {
		this.subject = subject;
		this.message = message;
		this.status_bar_message = status_bar_message;

		// Rewards of length 0 or 1 become "0c", so "" turns into "0c".
		if (reward.length() > 1)					this.reward_str = reward;
		else																this.reward_str = "0c";
	}
}
