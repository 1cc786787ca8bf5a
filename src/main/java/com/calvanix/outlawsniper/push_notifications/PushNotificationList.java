/*
 * Maps the numeric codes of predefined push notifications to their fixed texts and reward labels.
 */
package com.calvanix.outlawsniper.push_notifications;

import com.calvanix.outlawsniper.exceptions.CustomExceptionList;

public class PushNotificationList {
	
	public static PushNotificationInfo getNotificationDetailsGivenPayload(int code) throws CustomExceptionList.BadPushNotificationCode {
    	PushNotificationInfo info;
		
		// Only codes 1 to 5 are defined; each case builds a new PushNotificationInfo, and the
		// empty reward in case 1 becomes "0c" in that constructor.
		switch (code) {
			case 1: 
				info = new PushNotificationInfo(
						"Don't Be Yella",
						"Someone just called you yella in the saloon. Go make 'em pay!",
						"Someone Called Ya Yella!",
						""
				);
				break;
			case 2:
				info = new PushNotificationInfo(
						"Thanks for downloading Outlaw!",
						"We hope you enjoy our game. Don't forget to invite your friends!",
						"Thanks for downloading Outlaw!",
						"100c"
				);
				break;
			case 3: 
				info = new PushNotificationInfo(
						"Would love to hear your thoughts",
						"We're eager to find out what you think of our game. Please click here: http://someurl.com to share your thoughts with us. Be heard!",
						"Would love to hear your thoughts about Outlaw!",
						"500c"
				);
				break;
				
			case 4: 
				info = new PushNotificationInfo(
						"Come join us in the saloon!",
						"It's been a while since we've seen you in town. Come join us in the saloon!",
						"Come back to town!",
						"2g"
				);
				break;
				
				
			case 5: 
				info = new PushNotificationInfo(
						"You've Been Challenged!",
						"Some cowboy just challenged you in the saloon - Fight or Chicken out?",
						"You've Been Challenged!",
						"200c"
				);
				break;
				
				

			// Any other code, including the -1 that C2DMMessageReceiver keeps when parsing fails,
			// throws BadPushNotificationCode, so the method never returns null.
			default:
				throw new CustomExceptionList.BadPushNotificationCode("code '" + String.valueOf(code) + "' cound not be found");
		}
		
		return info; 
	}

}
