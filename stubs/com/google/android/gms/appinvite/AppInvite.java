// Stand-in for Google Play services AppInvite (outside SDK, not available here).
package com.google.android.gms.appinvite;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public final class AppInvite {
    public static final Api API = new Api("AppInvite.API");
    public static final AppInviteApi AppInviteApi = new AppInviteApi();

    /** Answers with the invitation carried by the activity's launch intent, if it holds a deep link. */
    public static class AppInviteApi {
        public PendingResult<AppInviteInvitationResult> getInvitation(GoogleApiClient client, Activity activity, boolean autoLaunchDeepLink) {
            Intent intent = activity == null ? null : activity.getIntent();
            boolean found = intent != null && AppInviteReferral.hasReferral(intent);
            return new PendingResult<>(new AppInviteInvitationResult(new Status(found ? 0 : 16), found ? intent : null));
        }
    }
}
