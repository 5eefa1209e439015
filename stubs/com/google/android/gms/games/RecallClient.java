// Stand-in for Play Games Services v2's Recall client (a sign-in service, not rebuilt): hands out a new recall session.
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;

public final class RecallClient {
    public Task<RecallAccess> requestRecallAccess() {
        return PlayGames.done(new RecallAccess());
    }
}
