package game.airshift.home;

import android.net.Uri;

/**
 * MainActivity calls ready only after HOME loads, and handle only for main-frame commands from
 * HOME.
 */
final class PlayNames {
	PlayNames(MainActivity activity) {}
	void ready() {}
	void handle(Uri command) {}
}
