package com.renterex.weartasker.util;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import com.renterex.common.util.CommunicationUtil;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.CapabilityApi;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.Wearable;

import java.util.concurrent.TimeUnit;

/**
 * Wear Message async task <br/>
 * <i>A {@link com.google.android.gms.common.api.GoogleApiClient} created by this task is disconnected
 * when the task finishes. A GoogleApiClient passed in through
 * {@link WearMessageAsyncTask#WearMessageAsyncTask(com.google.android.gms.common.api.GoogleApiClient, byte[], String)}
 * is left connected, so be sure to disconnect it after use. </i>
 */
public class WearMessageAsyncTask extends AsyncTask<Void, Void, Boolean> {

    private WearMessageListener mListener;
    private boolean shouldDisconnect = false;
    private GoogleApiClient mGoogleApiClient;

    private String mPath;
    private byte[] mPayload;
    private String mTargetNodeId;

    public WearMessageAsyncTask(Context context, byte[] payload, String path){
        mGoogleApiClient = new GoogleApiClient.Builder(context).addApi(Wearable.API).build();
        mPath = path;
        mPayload = payload;
        shouldDisconnect = true;
    }

    public WearMessageAsyncTask(Context context, byte[] payload, String path, String targetNodeId){
        mGoogleApiClient = new GoogleApiClient.Builder(context).addApi(Wearable.API).build();
        mPayload = payload;
        mPath = path;
        shouldDisconnect = true;
        mTargetNodeId = targetNodeId;
    }

    /**
     * Leaves shouldDisconnect false, so onPostExecute never disconnects a client supplied by the
     * caller.
     */
    public WearMessageAsyncTask(GoogleApiClient googleApiClient, byte[] payload, String path){
        mPayload = payload;
        mPath = path;
        mGoogleApiClient = googleApiClient;
    }

    /**
     * Set a listener that will receive messaging events
     * @param listener the listener to receive messaging events
     */
    public void setListener(WearMessageListener listener){
        mListener = listener;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // An already connected client is reused. Otherwise this waits up to 2 seconds on the
        // background thread, and a client still unconnected ends the task as a failure.
        if (!mGoogleApiClient.isConnected()) {
            mGoogleApiClient.blockingConnect(2, TimeUnit.SECONDS);
            if (!mGoogleApiClient.isConnected()){
                return false;
            }
        }

        Boolean result = false;

        // A null or empty target id falls back to picking a node through the capability lookup.
        if (!TextUtils.isEmpty(mTargetNodeId)){
            // Simply send message to specified ID
            MessageApi.SendMessageResult sendMessageResult = Wearable.MessageApi.sendMessage(
                    mGoogleApiClient, mTargetNodeId, getPath(), getPayload() ).await();
            // This await has no time limit, so the task blocks until the send reports a status.
            result = sendMessageResult.getStatus().isSuccess();

        } else {
            // Acquire optimal node first
            CapabilityApi.GetCapabilityResult capabilityResult =
                    Wearable.CapabilityApi.getCapability(
                            mGoogleApiClient, CommunicationUtil.WEARTASKER_MOBILE_CAPABILITY,
                            CapabilityApi.FILTER_REACHABLE).await(2, TimeUnit.SECONDS);

            // The lookup waits at most 2 seconds. A failed or timed-out lookup leaves result false
            // and sends nothing.
            if (capabilityResult.getStatus().isSuccess()){
                // Only reachable nodes advertising "weartasker_mobile" are passed in, and NodeUtil
                // picks one id from them.
                String nodeId = NodeUtil.getOptimalNodeId(capabilityResult.getCapability().getNodes());
                MessageApi.SendMessageResult sendMessageResult = Wearable.MessageApi.sendMessage(
                        mGoogleApiClient, nodeId, getPath(), getPayload() ).await();

                result = sendMessageResult.getStatus().isSuccess();
            }
        }

        return result;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // Runs on the UI thread. result is never null here, because doInBackground only returns
        // true or false.
        if (result){
            notifySuccess();
        } else {
            notifyFailed();
        }

        // Listeners are notified before the task's own client is disconnected.
        if (shouldDisconnect){
            mGoogleApiClient.disconnect();
        }
    }

    private void notifySuccess(){
        if (mListener != null){
            mListener.onMessageSend();
        }
    }

    private void notifyFailed(){
        if (mListener != null){
            mListener.onMessageSendFailed();
        }
    }

    /**
     * Get the path on which the message should be send
     * @return path
     */
    public String getPath() {
        return mPath;
    }

    /**
     * Get the payload that should be send with the message
     * @return the message payload
     */
    public byte[] getPayload() {
        return mPayload;
    }

    public interface WearMessageListener{
        /**
         * Called only when the send status is a success. A connect failure, lookup failure or
         * failed send all lead to onMessageSendFailed.
         */
        void onMessageSend();

        void onMessageSendFailed();
    }

}
