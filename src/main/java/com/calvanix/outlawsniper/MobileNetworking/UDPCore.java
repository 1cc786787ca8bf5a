/*
 * Base transport that holds a queue of outgoing strings and the timestamps used for liveness
 * checks, and runs a single-threaded datagram loop. The loop binds a DatagramSocket to the same
 * port number it sends to. It then alternates between sending every queued string to the host and
 * waiting up to 50 ms for one packet of up to 256 bytes, which it passes to handleMessage.
 * Subclasses must override handleMessage and are expected to update the timestamps. Any
 * IOException ends the loop.
 */
package com.calvanix.outlawsniper.MobileNetworking;

import com.calvanix.outlawsniper.MLog;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public class UDPCore {
	private static final String TAG = "UDPCore";
	Thread loopingThread;
	/**
	 * receive truncates longer datagrams to this many bytes.
	 */
	int dataGramLength=256;
	DatagramSocket datagramSocket;
	ConcurrentLinkedQueue<String> msgQueue = new ConcurrentLinkedQueue<String>();
	
	long lastDatagram=0;
	long lastOppMessage=0;

	protected UDPCore() {}

	public boolean isOnline() {
		// lastDatagram starts at 0, so this is false until the first message arrives; after that
		// it is true for 10 s after each message.
		return System.currentTimeMillis()-lastDatagram<10000;
	}
	
	public boolean isOppOnline() {
		MLog.d(TCPChannel.TAG, "last opp ping is " + lastOppMessage + " time is " + System.currentTimeMillis());
		MLog.d(TCPChannel.TAG, "opp ping " + (System.currentTimeMillis()-lastOppMessage));
		// The opponent counts as online for 15 s after the last non-REPING ping.
		return System.currentTimeMillis()-lastOppMessage<15000;
	}
	
	public long getTimeSinceOpp() {
		return System.currentTimeMillis()-lastOppMessage;
	}
	
	public static synchronized void invalidate() {
		
	}
	
	OpponetAddress address;
	
	
	public void setHostAndPort(OpponetAddress newAddress) {
		// runLoop resolves the host only once at start, so a new host takes effect only when the
		// loop restarts; TCPChannel reads the address at each connect.
		if (address==null || !(address.host.equals(newAddress.host)) || address.port!=newAddress.port) {
			// change address
			address = newAddress;
		}
	}

	AtomicBoolean loopRunning;
	
	protected void runLoop() {

		InetAddress host;
		try {
			host = InetAddress.getByName(address.host);
		
			datagramSocket = new DatagramSocket(this.address.port);
			datagramSocket.setSoTimeout(50);
			// Anything queued before the socket was bound is discarded.
			msgQueue.clear();
			
			PresenceChannel.sendConnectMessage();
			// block here
			while (true) {
				// now, send over all messages
				String str;
				while (true) {
					str = msgQueue.poll();
				
					if (str!=null) {
						// The trailing "\n" added by sendMessage is sent as part of the datagram.
						byte[] sendData = str.getBytes();
	                    DatagramPacket sendPacket = new DatagramPacket(sendData, sendData.length, host, this.address.port);
	                    datagramSocket.send(sendPacket);   
					} else {
						
						break;
					}
				}

				// now, read a packet
				byte[] buffer = new byte[dataGramLength];
				DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
				try {
					datagramSocket.receive(packet);
				
					// Only the bytes actually received are decoded, not the whole buffer.
					str = new String(packet.getData(), 0, packet.getLength());
					handleMessage(str);
				} catch (SocketTimeoutException ste) {
					// do nothing
				}
			}
		} catch (IOException ie) {
			ie.printStackTrace();
		}			
		
	}
	
	public void handleMessage(String message) {
		throw new RuntimeException("Must override");
	}
	
	// cant send a message with \n
	public void sendMessage(String message) {
		// The newline is the line delimiter the TCP channel's reader relies on.
		msgQueue.add(message+"\n");
	}
}
