// Stand-in for Play Games services: the current player is the device's account.
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;

public final class PlayersClient {
	public Task<Player> getCurrentPlayer() { return new Task<>(new Player()); }
}
