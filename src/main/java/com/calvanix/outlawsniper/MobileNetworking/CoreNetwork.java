/*
 * Blocking network helpers: one resolves the base server's host name and reports whether
 * resolution succeeded, and the other performs a plain HTTP GET and reads the whole response body
 * into a string, or returns null when any I/O step fails.
 */
package com.calvanix.outlawsniper.MobileNetworking;

import com.calvanix.outlawsniper.MLog;
import com.calvanix.outlawsniper.Options;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;

import org.apache.http.util.ByteArrayBuffer;

public class CoreNetwork {

	/**
	 * The resolved addresses are discarded. Only whether the lookup succeeded is returned, and a
	 * failure is logged as a stack trace.
	 */
	public static boolean warmDNSCache() {
		boolean dnsUp = false;
		try {
			InetAddress.getAllByName(Options.getBaseServer());
			dnsUp = true;
		} catch (UnknownHostException e1) {
			e1.printStackTrace();
		}
		return dnsUp;
	}

	public static String loadUrlData(String url) {
		MLog.d("CoreNetwork", "Loading url " + url);
		String s = null;
		try {

			URL updateURL = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) updateURL.openConnection();
			conn.setReadTimeout(45000);
			conn.setConnectTimeout(35000);
			conn.setDefaultUseCaches(false);
			conn.setUseCaches(false);
			conn.setRequestMethod("GET");
			conn.connect();

			// This is only the buffer's starting capacity. ByteArrayBuffer grows as bytes are
			// appended, so bodies longer than 50 bytes are read in full.
			int len = 50;

			InputStream is = conn.getInputStream();
			BufferedInputStream bis = new BufferedInputStream(is);
			ByteArrayBuffer baf = new ByteArrayBuffer(len);
			int current = 0;
			while ((current = bis.read()) != -1) {
				baf.append((byte) current);
			}
			// The bytes are decoded with the platform default charset.
			s = new String(baf.toByteArray());
			is.close();
			conn.disconnect();

		} catch (IOException e) {
			s = null;
		}

		return s;

	}

}
