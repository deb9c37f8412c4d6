// Stand-in for the Facebook SDK (outside SDK, not available here).
package com.facebook.login;

import java.util.Set;

public class LoginResult {
    private final String accessToken;
    private final Set<String> grantedPermissions;

    public LoginResult(String accessToken, Set<String> grantedPermissions) {
        this.accessToken = accessToken;
        this.grantedPermissions = grantedPermissions;
    }

    @Override
    public String toString() {
        return "LoginResult{permissions=" + grantedPermissions + "}";
    }
}
