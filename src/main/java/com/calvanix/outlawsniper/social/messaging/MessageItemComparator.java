/*
 * Orders android Time values newest first, so sorting with it puts the most recent time at the
 * front; a null on either side is reported through StopDebugException.error and yields a positive
 * result.
 */
package com.calvanix.outlawsniper.social.messaging;

import android.text.format.Time;

import com.calvanix.outlawsniper.exceptions.StopDebugException;

import java.util.Comparator;

public class MessageItemComparator implements Comparator{

	   @Override
	   public int compare(Object item1, Object item2) {
		 
		   int result;
	
		   if ( item1 != null && item2 != null ){
			   Time date1 = (Time)item1;
			   Time date2 = (Time)item2;
			   if ( date1.after(date2) ){
				   result = -1;
			   } 
			   else if ( date1.equals(date2) ){
				   result = 0;
			   }
			   
			   else {
				   result  = 1;
			   }
		   }
		   else {
			   StopDebugException.error("error conmparing conversation item");
			   result = 5;
		   }
		  
		   return result;
	   }
	
	}
