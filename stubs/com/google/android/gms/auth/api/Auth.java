// Stand-in for Google Sign-In (a sign-in service, not rebuilt): the sign-in screen is the platform's account chooser, and the account picked there stays signed in until signed out.
package com.google.android.gms.auth.api;

import android.accounts.AccountManager;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.UUID;

public final class Auth {
    public static final Api<GoogleSignInOptions> GOOGLE_SIGN_IN_API = new Api<>();

    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi() {
        private String signedInEmail;
        private GoogleSignInOptions pendingOptions = GoogleSignInOptions.DEFAULT_SIGN_IN;

        /** A server auth code is issued with each sign-in whose options ask for one. */
        private GoogleSignInResult signedIn(GoogleSignInOptions options) {
            // The code here is a random UUID, not one a server could redeem with Google.
            String code = options.serverClientId == null ? null : UUID.randomUUID().toString();
            return new GoogleSignInResult(new GoogleSignInAccount(signedInEmail, code), new Status(Status.SUCCESS, null));
        }

        @Override
        public Intent getSignInIntent(GoogleApiClient client) {
            pendingOptions = client.getApiOptions(GOOGLE_SIGN_IN_API);
            // The SDK starts Google's own sign-in screen, where this stub opens the platform's
            // account chooser limited to Google accounts.
            return AccountManager.newChooseAccountIntent(null, null, new String[]{"com.google"}, false, null, null, null, null);
        }

        @Override
        public OptionalPendingResult<GoogleSignInResult> silentSignIn(GoogleApiClient client) {
            if (signedInEmail == null) {
                return new OptionalPendingResult<>(new GoogleSignInResult(null, new Status(Status.SIGN_IN_REQUIRED, "sign in required")));
            }
            return new OptionalPendingResult<>(signedIn(client.getApiOptions(GOOGLE_SIGN_IN_API)));
        }

        @Override
        public PendingResult<Status> signOut(GoogleApiClient client) {
            signedInEmail = null;
            return new PendingResult<>(new Status(Status.SUCCESS, "signed out"));
        }

        @Override
        public PendingResult<Status> revokeAccess(GoogleApiClient client) {
            // Revoking only signs out here, where the SDK also withdraws what the app was granted.
            return signOut(client);
        }

        /** The chooser hands back the picked account's name; it hands back nothing when left. */
        @Override
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            String email = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
            if (email == null) {
                return new GoogleSignInResult(null, new Status(Status.SIGN_IN_CANCELLED, "sign in cancelled"));
            }
            signedInEmail = email;
            return signedIn(pendingOptions);
        }
    };
}
