// Stand-in for Play Games Services v2 sign-in (a sign-in service, not rebuilt).
package com.google.android.gms.games;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public final class GamesSignInClient {
    private final Activity activity;

    GamesSignInClient(Activity activity) {
        this.activity = activity;
    }

    public Task<AuthenticationResult> isAuthenticated() {
        return PlayGames.done(new AuthenticationResult(PlayGames.player != null));
    }

    public Task<AuthenticationResult> signIn() {
        Account[] accounts = AccountManager.get(activity).getAccountsByType("com.google");
        if (accounts.length > 0) {
            PlayGames.player = accounts[0].name;
        }
        return isAuthenticated();
    }

    /** A fresh auth code for the game's server, issued to a signed-in player for a named server client. */
    public Task<String> requestServerSideAccess(String serverClientId, boolean forceRefreshToken) {
        Task<String> failed = PlayGames.needPlayer();
        if (failed != null) {
            return failed;
        }
        if (serverClientId == null || serverClientId.isEmpty()) {
            return PlayGames.failed("DEVELOPER_ERROR: no server client id");
        }
        return PlayGames.done(UUID.randomUUID().toString());
    }
}
