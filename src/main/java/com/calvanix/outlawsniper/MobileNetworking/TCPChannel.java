/*
 * Keeps one lazily created TCP connection to the presence host on port "5001" and uses it in place
 * of UDP datagrams, reusing UDPChannel's routing map, liveness timestamps and message dispatch. A
 * background thread alternates between writing out the shared outgoing queue and reading
 * newline-terminated lines, and hands each line to handleMessage. get() creates and starts the
 * singleton, and invalidate() stops its loop and drops it so the next get() builds a fresh
 * connection. The loop reconnects when the server closes the stream or the socket fails. It exits
 * when shouldStop is set, when the connection is refused (after reporting a presence failure), or
 * on any other I/O error.
 */
package com.calvanix.outlawsniper.MobileNetworking;

import android.util.Log;

import com.calvanix.outlawsniper.MLog;
import com.calvanix.outlawsniper.Options;
import com.calvanix.outlawsniper.monitoring.MonitorReport;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class TCPChannel extends UDPChannel {
	static final String TAG = "TCPChannel";
	
	static TCPChannel instance=null;
	
	private TCPChannel() {
		super();
		lastDatagram=0;
		lastOppMessage=0;
		oppRouting = new ConcurrentHashMap<String, OpponetAddress>();
		// Same presence host as the UDP channel, but on port "5001" instead of "5000".
		address = new OpponetAddress(Options.getPresenceUrl(), "5001");
		shouldStop = new AtomicBoolean(false);
	}
	
	public synchronized static TCPChannel get() {
		if (instance==null) {
			instance = new TCPChannel();
			// Starting the loop inside the synchronized get means only the call that creates the
			// instance starts a thread.
			instance.startLoop();
		}
		
		return instance;
	}
	
	public synchronized static void invalidate() {
		if (instance!=null) {
			// stopLoop sets shouldStop, so the thread exits at its next check even though the
			// instance reference is cleared here.
			instance.stopLoop();
		}
		instance = null;
	}
	
	public AtomicBoolean shouldStop;
	protected void runLoop() {
		// Get the host address and port number into your dedicated tcp server
		Socket clientSocket = null;
		try {
			// block here
			connection:
			while (true) {
				try {
					if (shouldStop.get()) {
						MLog.d(TAG, "asked to stop, exiting");
						break;
					}
					
					MLog.d("UDPChannel", "connecting ");
					
					InetSocketAddress socketAddress = new InetSocketAddress(address.host, address.port);
					clientSocket = new Socket();
					
					clientSocket.setKeepAlive(false);
					// The 50 ms read timeout makes readLine give up quickly, so the loop can
					// return to sending queued messages and checking shouldStop; only connect
					// waits, for up to 10 s.
					clientSocket.setSoTimeout(50);
					clientSocket.connect(socketAddress, 10000);

					/* Listen for message from the connected server */
					BufferedReader reader = new BufferedReader(new InputStreamReader(clientSocket
							.getInputStream()));
				
					DataOutputStream outToServer = new DataOutputStream(clientSocket.getOutputStream());
				
					MLog.d(TAG, "connected! ");
	
					// Called after every successful connect, including reconnects.
					PresenceChannel.sendConnectMessage();
	
					try {
						while (true) {
							if (shouldStop.get()) {
								MLog.i(TAG, "asked to stop1, exiting");
								break;
							}
							
							// send all messages in the queue
							String message = msgQueue.poll();
							if (message!=null) {
								outToServer.writeBytes(message+"\n");
								// Flushing each message right away keeps it from sitting in the
								// buffer while the loop waits on reads.
								outToServer.flush();
								Log.i("UDPChannel", "sent " + message);
							} else {
								// now read messages from other side
								try {
									// readLine returns null only at end of stream, meaning the
									// server closed its side.
									String line = reader.readLine();
									if (line!=null) {
										handleMessage(line);
									} else {
										// server closed the connection, reconnect
										MLog.d(TAG, "got null from readline");
										reader.close();
										clientSocket.close();
										continue connection;
									}
								} catch (SocketTimeoutException ste) {}
								
							}
						}
					} catch (SocketException e) {
						e.printStackTrace();
						try {
							// After a socket error the socket is closed and control falls through
							// to the outer loop, which reconnects.
							clientSocket.close();
						} catch (IOException ioe) {
							e.printStackTrace();
						}
					}
				} catch (ConnectException ioe) {
					ioe.printStackTrace();
					MonitorReport.reportPresenceFailure();
					// A refused connection ends the loop for good rather than retrying.
					break;
				} catch (IOException ioe) {
					ioe.printStackTrace();
					break;
				}
			}
		} finally {
			if (clientSocket!=null) {
				try {
					clientSocket.close();
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}		
			}
		}
		
	}
	
	@Override
	public void startLoop() {
		// Stops any earlier thread first; the flag is then reset so the new thread does not exit
		// immediately.
		stopLoop();
		
		shouldStop.set(false);
		
		loopingThread = new Thread() {
			public void run() {
				
				try {
					runLoop();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		};
		
		loopingThread.start();
	}

	public void stopLoop() {
		if (loopingThread!=null) {
			// Interrupting alone does not unblock socket reads; the shouldStop flag set below is
			// what runLoop checks to exit.
			loopingThread.interrupt();
			loopingThread = null;
		} 
		shouldStop.set(true);
	}

}
