/*
 * Unchecked exception that prints its own stack trace when it is built with a message.
 */
package com.calvanix.outlawsniper.exceptions;

public class FatalException extends RuntimeException
{

	FatalException(String exc)
	{
		super(exc);
		this.printStackTrace();
	}
	protected FatalException() {}
	private static final long serialVersionUID = 1L;

}
