package com.renterex.weartasker.util;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Channel;
import com.google.android.gms.wearable.Wearable;

import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Write to channel asynchronously
 * <br/><br/>
 * <i>This async task creates its own {@link com.google.android.gms.common.api.GoogleApiClient}
 * while running and disconnects it when done.</i>
 */
public class WriteToChannelAsyncTask extends AsyncTask<Void, Void, Boolean> {

    private byte[] mPayload;
    private Channel mChannel;
    private Context mContext;

    /**
     * Basic constructor, used for writing a payload to a certain Channel
     * @param context Android context
     * @param payload The bytes to write
     * @param channel The channel to write to
     */
    public WriteToChannelAsyncTask(Context context, byte[] payload, Channel channel){
        mPayload = payload;
        mChannel = channel;
        mContext = context;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // A new client is built on every run, so none is held between runs.
        GoogleApiClient apiClient = new GoogleApiClient.Builder(mContext)
                .addApi(Wearable.API).build();
        // Waits up to 5 seconds. On failure the task returns false before the channel is touched.
        apiClient.blockingConnect(5, TimeUnit.SECONDS);

        if (!apiClient.isConnected()){
            return false;
        }

        // Waits up to 3 seconds for the stream.
        Channel.GetOutputStreamResult outputStreamResult =
                mChannel.getOutputStream(apiClient).await(3, TimeUnit.SECONDS);

        if (!outputStreamResult.getStatus().isSuccess()){
            if (mChannel != null)
                mChannel.close(apiClient);
            apiClient.disconnect();
            return false;
        }

        OutputStream outputStream = outputStreamResult.getOutputStream();

        // The payload goes out in a single write call.
        try {
            outputStream.write(mPayload);

            return true;
        } catch (IOException e) {

            return false;
        } finally{
            // Runs on both success and IOException: stream first, then channel, then client, since
            // closing the channel needs the connected client.
            closeQuietly(outputStream);
            mChannel.close(apiClient);
            apiClient.disconnect();
        }
    }

    /**
     * Close errors are swallowed, so they neither change the returned result nor skip the channel
     * close.
     */
    private void closeQuietly(OutputStream outputStream){
        if (outputStream != null){
            try {
                outputStream.close();
            } catch (IOException e) {}
        }
    }
}
