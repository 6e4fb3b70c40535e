package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

/**
 * Stand-in for Play Games' GamesSignInClient. Play Games can't be reached here: the player is not
 * authenticated until signIn(), which always succeeds and gives the player a new id for this process.
 */
public class GamesSignInClient {
    static String signedInPlayerId = null;

    public Task<AuthenticationResult> isAuthenticated() {
        return Tasks.forResult(new AuthenticationResult(signedInPlayerId != null));
    }

    public Task<AuthenticationResult> signIn() {
        if (signedInPlayerId == null) {
            signedInPlayerId = UUID.randomUUID().toString();
        }
        return isAuthenticated();
    }
}
