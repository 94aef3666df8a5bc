// Stand-in for Play Games services: authenticated exactly when the system property playgames.player is set.
package com.google.android.gms.games;

public final class AuthenticationResult {
	public boolean isAuthenticated() { return System.getProperty("playgames.player") != null; }
}
