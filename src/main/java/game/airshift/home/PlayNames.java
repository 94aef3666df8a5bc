/*
 * Passes Play Games sign-in results to the page. ready checks existing authentication, and handle
 * starts sign-in for the exact sign-in command. Both end in sendName, which sends the player's
 * display name, or an empty string, as a "name" event.
 */
package game.airshift.home;

import android.net.Uri;

import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.PlayGames;

final class PlayNames {
	private final MainActivity activity;
	PlayNames(MainActivity activity) { this.activity = activity; }
	void ready() { PlayGames.getGamesSignInClient(activity).isAuthenticated().addOnSuccessListener(this::sendName); }
	void handle(Uri command) { if("airshift-game://sign-in".equals(command.toString())) PlayGames.getGamesSignInClient(activity).signIn().addOnSuccessListener(this::sendName); }
	private void sendName(AuthenticationResult result) {
		if(result.isAuthenticated()) PlayGames.getPlayersClient(activity).getCurrentPlayer().addOnSuccessListener(player -> activity.gameEvent("name", player.getDisplayName()));
		else activity.gameEvent("name", "");
	}
}
