/*
 * Holds one conversation preview: sender and receiver ids, a display name, a cleaned last-message
 * text and its time, converted from UTC to the device's timezone for display.
 * getTimeFromAppEngineTimeStamp parses a server timestamp string into a Time, which the
 * constructor then treats as UTC.
 */
package com.calvanix.outlawsniper.social.messaging;

import android.text.format.Time;

import com.calvanix.outlawsniper.MLog;

public class MessageItem {
	private static final String TAG = "MessageItem";
	String sender_did, receiver_did;
	Time date;
	
	String nameStr;
	String lastMessageStr;
   public MessageItem(String sd, String rd, String nm, String lMessage,Time cal) {
	   sender_did = sd;
	   receiver_did = rd;
	   nameStr = nm;
	   // Text from the first "RE:" on is dropped, then line feeds are removed, so "ok RE: hi"
	   // becomes "ok ".
	   lastMessageStr = getRidOfNewLines(getRidOfReplyTexts(lMessage));
	   date = cal;
	   // Relabels the given Time as UTC and shifts it to local time, changing the caller's object.
	   date.timezone = "UTC";
	   date.switchTimezone(Time.getCurrentTimezone());
   }
   
   public String getRidOfReplyTexts(String start) {
	   if ( start.indexOf("RE:") >= 0) {
		   start = start.substring(0,start.indexOf("RE:"));
	   }
	   return start;
   }
   
 public String getRidOfNewLines(String start) {
	   start = start.replace("\n", "");
	   return start;
  }
   
   public String getDateString() {
	   String year = String.valueOf(date.year);
	   String month = String.valueOf(date.month+1);
	   String day = String.valueOf(date.monthDay);
	   // Hour 0 prints as 12 AM, and hours 13 to 23 drop 12, so 13:05 prints as 1:05 PM.
	   String hour = String.valueOf(date.hour == 0 ? 12 : date.hour);
	   String min = "";
	   if ( date.minute < 10) {
		   min = "0"+String.valueOf(date.minute);
	   }else {
		   min = String.valueOf(date.minute);
	   }
	   String AM_PM = "AM";
	   if ( date.hour >= 12 ){
		   hour = String.valueOf(date.hour == 12 ? 12 : date.hour-12);
		   AM_PM = "PM";
	   }
	   
	   // Keeps the last two digits of a four-digit year.
	   year = (String)year.subSequence(2, 4);
	   return month+"/"+day+"/"+year+" "+hour +":"+min + " "+AM_PM;
   }
   
   public static Time getTimeFromAppEngineTimeStamp(String timeStr) {
	   // expected form: "yyyy-mm-dd h:mm:ss.ffffff"
	   MLog.i(TAG,"time str = "+timeStr);
	   String dateStr = timeStr.split(" ")[0];
	   String timeRightStr = timeStr.split(" ")[1];
	   String secStr = timeRightStr.split(":")[2];
	   MLog.i(TAG,"seconds = "+secStr);
	   int year,month,day,hour,min,sec;
	   
	   year = Integer.valueOf(dateStr.split("-")[0]);
	   month = Integer.valueOf(dateStr.split("-")[1])-1;
	   day = Integer.valueOf(dateStr.split("-")[2]);
	   hour = Integer.valueOf(timeRightStr.split(":")[0]);
	   min = Integer.valueOf(timeRightStr.split(":")[1]);
	   // Seconds keep only the part before the decimal point, so "33.123456" gives 33; a value
	   // without a point throws StringIndexOutOfBoundsException.
	   sec = Integer.valueOf(secStr.substring(0,secStr.indexOf(".")));
	   Time returningTime = new Time();
	   returningTime.set(sec, min, hour, day, month, year);
	   return returningTime;
   }

}
