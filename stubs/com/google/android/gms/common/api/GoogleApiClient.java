// STAND-IN for Google Play services' client (not served here): it only says whether the player is signed in.
package com.google.android.gms.common.api;

public class GoogleApiClient {

	boolean connected;

	public void connect() {
		// Connects at once; the real client connects asynchronously.
		connected = true;
	}

	public void disconnect() {
		connected = false;
	}

	public boolean isConnected() {
		return connected;
	}
}
