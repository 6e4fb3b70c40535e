package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/** Stand-in for Play Games' PlayersClient: the signed-in player, or a failed task before sign-in. */
public class PlayersClient {
    public Task<Player> getCurrentPlayer() {
        if (GamesSignInClient.signedInPlayerId == null) {
            return Tasks.forException(new IllegalStateException("Not signed in to Play Games"));
        }
        return Tasks.forResult(new Player(GamesSignInClient.signedInPlayerId));
    }
}
