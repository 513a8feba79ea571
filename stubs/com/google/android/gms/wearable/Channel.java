package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the Play services client interface of this name (Play services is a host program, not available
 * here). One end of a channel: what its output stream writes, the other end's input stream reads; close ends both.
 */
public interface Channel {

    String getPath();

    PendingResult<Status> close(GoogleApiClient client);

    PendingResult<GetInputStreamResult> getInputStream(GoogleApiClient client);

    PendingResult<GetOutputStreamResult> getOutputStream(GoogleApiClient client);

    interface GetInputStreamResult extends Result {

        InputStream getInputStream();
    }

    interface GetOutputStreamResult extends Result {

        OutputStream getOutputStream();
    }
}
