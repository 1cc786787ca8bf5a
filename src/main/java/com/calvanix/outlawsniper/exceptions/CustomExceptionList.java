/*
 * Groups the game's custom exceptions as static nested classes. Those extending LoggedException
 * are checked, and their message constructor reports the message through the parent as soon as
 * they are built. Those extending FatalException are unchecked, and their message constructor
 * prints the stack trace. BadPlayerNameException is a plain checked Exception that does neither.
 */
package com.calvanix.outlawsniper.exceptions;

public class CustomExceptionList
{
	// A list of exceptions that can be thrown.
	
	public static class ErrorRetrievingLevelFromNetwork extends LoggedException 
	{
		/**
		 * The package-private no-arg form goes through the protected parent constructor, so
		 * nothing is reported.
		 */
		ErrorRetrievingLevelFromNetwork()
		{
		}
		
		public ErrorRetrievingLevelFromNetwork(String message)
		{
			// The class name goes in as the parent name, but only the message is passed on to the
			// error report.
			super(ErrorRetrievingLevelFromNetwork.class.getName(), message);
		}
		
		private static final long serialVersionUID = 1L;		
	};
	
	public static class BadPushNotificationReward extends LoggedException 
	{
		BadPushNotificationReward()
		{
		}
		
		public BadPushNotificationReward(String message)
		{
			super(BadPushNotificationReward.class.getName(), message);
		}
		
		private static final long serialVersionUID = 1L;		
	};	
	
	public static class BadPushNotificationCode extends LoggedException 
	{
		BadPushNotificationCode()
		{
		}
		
		public BadPushNotificationCode(String message)
		{
			super(BadPushNotificationCode.class.getName(), message);
		}
		
		private static final long serialVersionUID = 1L;		
	};
	
	public static class BadPushNotificationException extends LoggedException 
	{
		BadPushNotificationException()
		{
		}
		
		public BadPushNotificationException(String message)
		{
			super(BadPushNotificationException.class.getName(), message);
		}
		
		private static final long serialVersionUID = 1L;		
	};	
	
	public static class BadTutorialIdException extends FatalException 
	{
		/**
		 * The no-arg form skips FatalException's message constructor, so no stack trace is printed
		 * when it is built.
		 */
		BadTutorialIdException()
		{
		}
		
		public BadTutorialIdException(String message)
		{
			// The parent constructor prints this exception's stack trace at construction, before
			// anything throws it.
			super(message);
		}
		
		private static final long serialVersionUID = 1L;		
	};	

	public static class BadGunListItemException extends FatalException 
	{
		BadGunListItemException()
		{
		}
		
		public BadGunListItemException(String message)
		{
			super(message);
		}
		
		private static final long serialVersionUID = 1L;		
	};	

	public static class BadMatchInfoFromNetwork extends LoggedException 
	{
		BadMatchInfoFromNetwork()
		{
		}
		
		public BadMatchInfoFromNetwork(String message)
		{
			super(BadMatchInfoFromNetwork.class.getName(), message);
		}
		
		private static final long serialVersionUID = 1L;		
	};
	
	public static class BadDropboxNameException extends FatalException 
	{
		BadDropboxNameException()
		{
		}
		
		public BadDropboxNameException(String message)
		{
			super(message);
		}
		
		private static final long serialVersionUID = 1L;		
	};	
	
	public static class BadSpreadSheetValueException extends FatalException 
	{
		BadSpreadSheetValueException()
		{
		}
		
		public BadSpreadSheetValueException(String message)
		{
			super(message);
		}
		
		private static final long serialVersionUID = 1L;		
	};

	public static class AssetNotFound extends FatalException 
	{
		AssetNotFound()
		{
		}
		
		public AssetNotFound(String message)
		{
			super(message);
		}
		
		private static final long serialVersionUID = 1L;		
	};		
	
	/**
	 * It extends Exception directly, so building it neither reports nor prints anything, and
	 * callers must declare or catch it.
	 */
	public static class BadPlayerNameException extends Exception
	{
		BadPlayerNameException()
		{
			super();
		}
		public BadPlayerNameException(String exc)
		{
			super(exc);
		}
		private static final long serialVersionUID = 1L;		
	};
}
