// Stand-in for Google Sign-In's account (a sign-in service, not rebuilt): the signed-in account and the auth code issued with it.
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInAccount {
    private final String email;
    private final String serverAuthCode;

    public GoogleSignInAccount(String email, String serverAuthCode) {
        this.email = email;
        this.serverAuthCode = serverAuthCode;
    }

    public String getServerAuthCode() {
        return serverAuthCode;
    }

    public String getDisplayName() {
        return email.split("@")[0];
    }

    public String getEmail() {
        return email;
    }
}
