/*
 * Checked exception whose message constructor passes the message to Options.reportError the moment
 * it is created.
 */
package com.calvanix.outlawsniper.exceptions;

import com.calvanix.outlawsniper.Options;

public class LoggedException extends Exception
{
	LoggedException(String parentName, String exc)
	{
		super(exc);
		Options.reportError(exc);
	}
	protected LoggedException() {super();}

	private static final long serialVersionUID = 1L;
}
