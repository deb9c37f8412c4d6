// Stand-in for Google Play services AppInvite (outside SDK, not available here).
package com.google.android.gms.appinvite;

import android.content.Intent;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

/**
 * A plain class here; Play services declares it an interface.
 */
public class AppInviteInvitationResult implements Result {
    private final Status status;
    private final Intent intent;

    public AppInviteInvitationResult(Status status, Intent intent) {
        this.status = status;
        this.intent = intent;
    }

    @Override
    public Status getStatus() {
        return status;
    }

    public Intent getInvitationIntent() {
        return intent;
    }
}
