// STAND-IN for Google's BaseGameUtils sign-in helper (Play Games sign-in is not served here):
// the player is signed in on this device alone, and nothing is sent anywhere.
package com.google.example.games.basegameutils;

import android.app.Activity;

import com.google.android.gms.common.api.GoogleApiClient;

public abstract class BaseGameActivity extends Activity {

	final GoogleApiClient api_client = new GoogleApiClient();

	public GoogleApiClient getApiClient() {
		return api_client;
	}

	public void beginUserInitiatedSignIn() {
		// Always succeeds at once, unlike BaseGameUtils' asynchronous sign-in.
		api_client.connect();
		onSignInSucceeded();
	}

	public void signOut() {
		api_client.disconnect();
	}

	public abstract void onSignInSucceeded();

	public abstract void onSignInFailed();
}
