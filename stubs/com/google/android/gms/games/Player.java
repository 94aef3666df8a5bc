// Stand-in for Play Games services: the player named by the system property playgames.player.
package com.google.android.gms.games;

public final class Player {
	public String getDisplayName() { return System.getProperty("playgames.player"); }
}
