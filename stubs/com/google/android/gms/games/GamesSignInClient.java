// Stand-in for Play Games services: keeps no state; signing in only reports the device's account.
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;

public final class GamesSignInClient {
	public Task<AuthenticationResult> isAuthenticated() { return new Task<>(new AuthenticationResult()); }
	public Task<AuthenticationResult> signIn() { return isAuthenticated(); }
}
