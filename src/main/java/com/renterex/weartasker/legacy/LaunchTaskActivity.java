/*
 * Shows a three-second cancellable countdown for one task on the wearable, then sends that task's
 * action string to every connected node and shows a success confirmation. onCreate picks the
 * action from an intent extra or from the activity name reported by PackageManager, wires the
 * countdown listener and starts connecting a GoogleApiClient, and onResume starts the countdown.
 * When the timer ends, the message goes out at once if the client is connected; otherwise the
 * launchImmediately flag defers the send to onConnected. Sending vibrates briefly, and the
 * node-query callback opens the confirmation screen and finishes this activity, while onStop
 * disconnects the client.
 */
package com.renterex.weartasker.legacy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.wearable.activity.ConfirmationActivity;
import android.support.wearable.view.DelayedConfirmationView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.renterex.weartasker.R;
import com.renterex.common.util.CommunicationUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

/**
 * The activity is its own connection callback and failure listener, so onConnected and
 * onConnectionFailed run for the client built in setupGoogleApiClient.
 */
public class LaunchTaskActivity extends Activity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener{

    public final static String TAG = "LaunchTaskActivity";

    // Task related:
    public static final String ACTION_FIRE_TASK1 = "renterex.action.FIRE_TASK1";
    public static final String ACTION_FIRE_TASK2 = "renterex.action.FIRE_TASK2";
    public static final String ACTION_FIRE_TASK3 = "renterex.action.FIRE_TASK3";
    public static final String START_ACTIVITY_PATH = "/start/MainActivity";

    // Action to use for Companion app:
    public static final String ACTION_BUNDLE_KEY = "renterex.action.BUNDLE_KEY";


    private GoogleApiClient mGoogleApiClient;
    private TextView mDelayedTextView;
    private DelayedConfirmationView mDelayedConfirmationView;

    /**
     * Set when the timer finishes before the client is connected, so that onConnected performs the
     * send once the connection completes.
     */
    private boolean launchImmediately = false;
    private boolean mIsCancelled      = false;
    private String mActionMessage; // To send back to the confirmationDialog User friendly message payload
    private String mAction; // The action to execute on the companion app

    /**
     * resolveAction must run before the label is set because the text uses mActionMessage.
     * setupGoogleApiClient runs last, and onResume, which follows onCreate, relies on
     * mGoogleApiClient already being non-null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launchtask);

        // Figure out which action was invoked...
        resolveAction();

        mDelayedConfirmationView = findViewById(R.id.delayed_confirmation);
        mDelayedTextView = findViewById(R.id.delayed_confirmation_text);
        // For the second launcher entry this reads "Task: Task 2"; for an intent extra it shows
        // the raw action string.
        mDelayedTextView.setText("Task: " + mActionMessage);

        // Set the total time (in milliseconds) for the confirmation timer
        mDelayedConfirmationView.setTotalTimeMs(3000);

        // Set a listener to be invoked when the timer finishes or is selected (canceled)
        mDelayedConfirmationView.setListener(
                new DelayedConfirmationView.DelayedConfirmationListener() {
                    // Three cases: connected sends now; connecting only sets the flag so
                    // onConnected sends; anything else sets the flag and starts a new connect,
                    // again leaving the send to onConnected.
                    @Override
                    public void onTimerFinished(View view) {
                        if(mGoogleApiClient.isConnected()){
                            sendMessageToCompanion(mAction);
                        }else if(mGoogleApiClient.isConnecting()){
                            launchImmediately = true;
                        }
                        else {
                            if (!mGoogleApiClient.isConnected()) {
                                Log.d(TAG, "API CLIENT WAS NOT CONNECTED OR CONNECTING WHEN TIMER FINISHED!");
                                launchImmediately = true;
                                mGoogleApiClient.connect();
                            }
                        }
                    }

                    // Tapping the view during the countdown cancels it. Clearing the listener
                    // means no later timer callback reaches this code, and the activity closes
                    // without sending.
                    @Override
                    public void onTimerSelected(View view) {
                        // Handle cancel action
                        mIsCancelled = true;
                        view.setPressed(true);
                        ((DelayedConfirmationView) view).setListener(null);
                        finish();
                    }
                }
        );

        setupGoogleApiClient();
    }

    /**
     * An ACTION_BUNDLE_KEY extra wins and is shown as-is. Otherwise the component's activity name
     * from PackageManager selects one of three fixed actions. If the lookup throws, launchName
     * stays empty, matches none of the names, and the activity finishes.
     */
    private void resolveAction() {
        // Check if Bundle is available
        // (Then we use the bundled action):

        if(getIntent().hasExtra(ACTION_BUNDLE_KEY)){
            mAction = getIntent().getStringExtra(ACTION_BUNDLE_KEY);
            mActionMessage = mAction;
        }else{
            String launchName = "";
            try {
                PackageManager packageManager = this.getPackageManager();
                ActivityInfo info = packageManager.getActivityInfo(LaunchTaskActivity.this.getComponentName(), 0);
                launchName = info.name;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            if(launchName.equals("com.renterex.weartasker.activities.LaunchTaskActivity")){
                mAction = ACTION_FIRE_TASK1;
                mActionMessage = "Task 1";
            }else if(launchName.equals("com.renterex.weartasker.activities.LaunchTaskActivity-2")){
                mAction = ACTION_FIRE_TASK2;
                mActionMessage = "Task 2";
            }else if(launchName.equals("com.renterex.weartasker.activities.LaunchTaskActivity-3")){
                mAction = ACTION_FIRE_TASK3;
                mActionMessage = "Task 3";
            }else{
                Log.e(TAG, "Failed to recognize [" + launchName + "], closing...");
                finish();
            }
        }
    }


    /**
     * Reconnects if onStop disconnected the client, then starts the countdown each time the
     * activity comes back to the foreground.
     */
    @Override
    protected void onResume(){
        super.onResume();
        if (!mGoogleApiClient.isConnected()) {
            mGoogleApiClient.connect();
        }
        mDelayedConfirmationView.start();

    }
    private void setupGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Wearable.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

        mGoogleApiClient.connect();
    }

    /**
     * Shows a success animation with text such as "Task 1 Sent", then finishes so that going back
     * does not return to the countdown.
     */
    private void showMessageSentConfirmation(String task){
        Intent intent = new Intent(LaunchTaskActivity.this, ConfirmationActivity.class);
        intent.putExtra(ConfirmationActivity.EXTRA_ANIMATION_TYPE, ConfirmationActivity.SUCCESS_ANIMATION);
        intent.putExtra(ConfirmationActivity.EXTRA_MESSAGE, task + " Sent");
        startActivity(intent);
        finish();
    }

    /**
     * Sends only when onTimerFinished ran before the connection was ready. A connection that
     * completes during the countdown does nothing here and leaves the send to onTimerFinished.
     */
    @Override
    public void onConnected(Bundle bundle) {
        if(launchImmediately){
            sendMessageToCompanion(mAction);
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    /**
     * Only reports the failure with a log entry and a toast; the countdown keeps running and the
     * activity stays open.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.e(TAG, "Failed to connect: " + connectionResult.toString());
        Toast.makeText(LaunchTaskActivity.this, "Failed to find Phone", Toast.LENGTH_SHORT).show();
    }

    /**
     * The node query is asynchronous, so handleVibrate runs right away, while the confirmation
     * appears only in the callback. Each node gets the task string's bytes in the platform default
     * charset on the shared execute path. The confirmation is shown even when the node list is
     * empty.
     */
    private void sendMessageToCompanion(final String task) {
        // Send the task to every connected node via the node API of Android Wear.
        Wearable.NodeApi.getConnectedNodes(mGoogleApiClient)
                .setResultCallback(new ResultCallback<NodeApi.GetConnectedNodesResult>() {
                    @Override
                    public void onResult(NodeApi.GetConnectedNodesResult getConnectedNodesResult) {
                        for (Node node : getConnectedNodesResult.getNodes()) {
                            Wearable.MessageApi.sendMessage(mGoogleApiClient, node.getId(),
                                    CommunicationUtil.EXECUTE_FREE_TEXT_TASK_PATH, task.getBytes());
                        }
                        showMessageSentConfirmation(mActionMessage);
                    }
                });

        handleVibrate();
    }

    private void handleVibrate(){
        Vibrator v = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrate for 100 milliseconds
        v.vibrate(100);
    }

    /**
     * Disconnects on every stop. onResume reconnects, and a send still pending through
     * launchImmediately then happens in onConnected.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
    }


}
