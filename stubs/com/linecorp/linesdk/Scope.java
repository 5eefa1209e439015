// Stand-in for the LINE SDK's permission scopes (a sign-in service, not rebuilt).
package com.linecorp.linesdk;

import java.util.ArrayList;
import java.util.List;

public final class Scope {
    public static final Scope PROFILE = new Scope("profile");
    public static final Scope OPENID_CONNECT = new Scope("openid");

    private static final Scope[] KNOWN = {PROFILE, OPENID_CONNECT};

    private final String code;

    private Scope(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /** The scopes of the known codes, in order; unknown codes are left out. */
    public static List<Scope> convertToScopeList(List<String> codes) {
        List<Scope> scopes = new ArrayList<>();
        for (String code : codes) {
            for (Scope scope : KNOWN) {
                if (scope.code.equals(code)) {
                    scopes.add(scope);
                }
            }
        }
        return scopes;
    }
}
