/*
 * Opens a TCP socket to the configured pin pad address and port off the main thread and stores it
 * in the owning SocketConnection, then opens its streams. Success or failure is reported only
 * through the owner's listener, and doInBackground always returns null.
 */
package es.lorlavan.paysys.connection;

import android.os.AsyncTask;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;

import es.lorlavan.paysys.exception.ProcessingException;
import es.lorlavan.paysys.support.DebugLog;

final class ConnectTask extends AsyncTask {
	
	
	final SocketConnection owner;
	
	
	ConnectTask (SocketConnection parent) {
		
		super();
		owner = parent;
		
	}

	@Override
	protected final Object doInBackground (Object... params) {
		
		try {
			

			try {
				
				// A connection failure here skips the stream setup and goes to one of the two
				// catches below, each of which clears owner.socket before reporting.
				owner.socket = new Socket (owner.config.getAddrDestination (), owner.config.getDestPort ());
				
				
				try {
					owner.openStreams ();
					
				} catch (ProcessingException e) {
					
					DebugLog.logLong (SocketConnection.TAG, "RedCLSProcesoErroneoException:" + e.getMessage ());
					
					// An IOException from close jumps to the outer catch, which still clears the
					// socket and reports the failure.
					owner.socket.close ();
					owner.socket = null;
					owner.listener.pinPadNoEncontrado ();
					return null;
				}
				
				owner.listener.conexionPinPadRealizada ();
				
			} catch (UnknownHostException e) {
				
				DebugLog.logLong (SocketConnection.TAG, "UnknowHostException: Imposible to connect with " +
						owner.config.getAddrDestination () + ":" +
						owner.config.getDestPort ());

				owner.socket = null;
				owner.listener.pinPadNoEncontrado ();
			}
			
		} catch (IOException e) {
			
			DebugLog.logLong (SocketConnection.TAG, "IOException: Imposible to connect with " +
					owner.config.getAddrDestination () + ":" +
					owner.config.getDestPort ());

			owner.socket = null;
			owner.listener.pinPadNoEncontrado ();
		}
		
		return null;
		
	}
	
}
