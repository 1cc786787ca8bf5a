/*
 * Static helpers that send errors to Options.reportError; the forms that take an exception also
 * print its stack trace first.
 */
package com.calvanix.outlawsniper.exceptions;

import com.calvanix.outlawsniper.Options;

public class StopDebugException extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	StopDebugException(String e)
	{
		super(e);
	}
	
	public static void error(String e)
	{
		Options.reportError(e);
	}
	
	
	public static void error(Exception e)
	{
		e.printStackTrace();
		Options.reportError(e);
	}
	
	/**
	 * Appends the localized message, the plain message and the stack trace array, with no
	 * separator before the first two.
	 */
	public static void error(String e, Exception ex)
	{
		ex.printStackTrace();
		if(ex.getLocalizedMessage()!=null)
			e+=ex.getLocalizedMessage();
		if(ex.getMessage()!=null)
			e+= ex.getMessage();
		e += ";     "+java.util.Arrays.toString(ex.getStackTrace());
		Options.reportError(e);
	}
}
