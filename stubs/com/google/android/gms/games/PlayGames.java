// Stand-in for Play Games services: hands out the clients for the device's account.
package com.google.android.gms.games;

import android.app.Activity;

public final class PlayGames {
	private PlayGames() {}
	public static GamesSignInClient getGamesSignInClient(Activity activity) { return new GamesSignInClient(); }
	public static PlayersClient getPlayersClient(Activity activity) { return new PlayersClient(); }
}
