/*
 * Holds an opponent's host and port, parsed after removing newlines, carriage returns and spaces.
 */
package com.calvanix.outlawsniper.MobileNetworking;

public class OpponetAddress {

	public String host;
	public int port;

	public OpponetAddress(String ip, String sport) {

		this.host = ip;
		sport = sport.replaceAll("\\n", "");
		sport = sport.replaceAll("\\r", "");
		sport = sport.replaceAll(" ", "");

		this.port = Integer.valueOf(sport);
	}

}
