package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

/** Stand-in for the Play services client interface of this name (Play services is a host program, not available here). */
public interface CapabilityApi {

    int FILTER_REACHABLE = 1;

    PendingResult<GetCapabilityResult> getCapability(GoogleApiClient client, String capability, int nodeFilter);

    interface GetCapabilityResult extends Result {

        CapabilityInfo getCapability();
    }
}
