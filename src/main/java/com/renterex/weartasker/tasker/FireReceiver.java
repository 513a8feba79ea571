/*
 * Handles the plugin fire broadcast. It checks the action, scrubs the intent and bundle, upgrades
 * bundles from older plugin versions, and then dispatches on the action code in the bundle.
 * Notification and dismiss actions go through sendMessageToNodes, which connects a Wearable client
 * on an AsyncTask and sends a payload to every connected node. The stats and launch-app actions
 * target one node id taken from the bundle and report a result to the host through TaskerSupport:
 * on an ordered broadcast they first set result code 3, then later send -1 on success or 2 on
 * failure. Bundles without an action code, or with an unmatched code, do nothing.
 */
package com.renterex.weartasker.tasker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.google.gson.Gson;

import com.renterex.common.MLog;
import com.renterex.common.legacy.LegacyNotification;
import com.renterex.common.model.WearStats;
import com.renterex.common.util.ActionCodes;
import com.renterex.common.legacy.Keys;
import com.renterex.common.legacy.Paths;
import com.renterex.common.util.CommunicationUtil;
import com.renterex.common.legacy.LegacyUtil;
import com.renterex.weartasker.R;
import com.renterex.weartasker.ui.stats.DefaultStatsFetcher;
import com.renterex.weartasker.ui.stats.StatsFetcher;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

import java.util.concurrent.TimeUnit;

/**
 * Receives the Locale/Tasker "fire setting" broadcast and forwards the requested
 * action (notifications, dismissals, stats requests) to the connected wear nodes.
 */
public class FireReceiver extends BroadcastReceiver {

    /**
     * Builds a LegacyNotification from the separate extras of an old bundle, with a default for
     * each missing key, and serializes it with Gson. upgradeLegacyBundle stores the result under
     * STANDARD_NOTIFICATION_JSON, so old bundles then take the standard notification path.
     */
    private String buildNotificationJson(Bundle bundle) {
        LegacyNotification legacyNotification = new LegacyNotification();
        legacyNotification.title = bundle.getString("com.renterex.weartasker.extra.STRING_NOTIFICATION_TITLE", "WearTasker");
        legacyNotification.description = bundle.getString("com.renterex.weartasker.extra.STRING_NOTIFICATION_MESSAGE", "Click to launch");
        legacyNotification.background = bundle.getString(Keys.NOTIFICATION_BACKGROUND_WEARSYNC_KEY, "bg_lollipop_1");
        legacyNotification.notificationIdPos = bundle.getInt(Keys.NOTIFICATION_ID_WEARSYNC_KEY, 0);
        legacyNotification.priority = bundle.getInt(Keys.NOTIFICATION_PRIORITY_WEARSYNC_KEY, 0);
        // onGoing is taken from the dismiss-after-opening extra and defaults to true.
        legacyNotification.onGoing = bundle.getBoolean("com.renterex.weartasker.extra.BOOLEAN_DISMISS_AFTER_OPENING", true);
        legacyNotification.fullScreen = bundle.getBoolean(Keys.NOTIFICATION_FULLSCREEN_WEARSYNC_KEY, true);
        legacyNotification.left = bundle.getString(Keys.NOTIFICATION_LEFT_BUTTON_WEARSYNC_KEY, "Left Button");
        legacyNotification.top = bundle.getString(Keys.NOTIFICATION_TOP_BUTTON_WEARSYNC_KEY, "Top Button");
        legacyNotification.right = bundle.getString(Keys.NOTIFICATION_RIGHT_BUTTON_WEARSYNC_KEY, "Right Button");
        legacyNotification.bottom = bundle.getString(Keys.NOTIFICATION_BOTTOM_BUTTON_WEARSYNC_KEY, "Bottom Button");
        legacyNotification.center = bundle.getString(Keys.NOTIFICATION_CENTER_BUTTON_WEARSYNC_KEY, Keys.BUTTON_HIDDEN_CODE);
        legacyNotification.quickAction = bundle.getString(Keys.NOTIFICATION_QUICK_ACTION_BUTTON_TASK_WEARSYNC_KEY, Keys.BUTTON_HIDDEN_CODE);
        legacyNotification.quickActionIconId = bundle.getInt(Keys.NOTIFICATION_QUICK_ACTION_ICON_WEARSYNC_KEY, 0);
        legacyNotification.voiceReply = bundle.getBoolean("com.renterex.weartasker.extra.BOOLEAN_ENABLE_VOICE_ACTION", false);
        // Always true; no extra controls it.
        legacyNotification.vibrate = true;
        Gson serializer = new Gson();

        return serializer.toJson(legacyNotification);
    }

    /**
     * Returns an unconnected client; callers connect it with blockingConnect off the main thread.
     */
    private GoogleApiClient createApiClient(Context context) {
        GoogleApiClient client = new GoogleApiClient.Builder(context)
                .addApi(Wearable.API)
                .build();
        return client;
    }

    private void dismissWearNotification(Context context, Bundle extras) {
        // A missing id defaults to 0.
        int dismissID = extras.getInt(Keys.NOTIFICATION_ID_WEARSYNC_KEY, 0);

        // The id is sent as decimal text, so id 7 becomes the bytes of "7", encoded in the
        // platform default charset.
        byte[] message = Integer.toString(dismissID).getBytes();
        sendMessageToNodes(context, message, Paths.DISMISS_NOTIFICATION);
    }

    /**
     * Sends the package name on "/wear/launchapp" to the saved node, whose watch launches it, and
     * then reports to the host: -1 with %launched_wear_app_package where it takes variables, or 2.
     */
    private void launchWearApp(final Context context, final Intent intent, Bundle extras) {
        final String nodeId = extras.getString("LAUNCH_WEAR_APP_NODE_ID");
        final String packageName = extras.getString("LAUNCH_WEAR_APP_PACKAGE_NAME");
        // Guarded because a result code is set only when the broadcast is ordered; the final
        // result is sent later from onPostExecute.
        if (isOrderedBroadcast()) {
            setResultCode(3);
        }
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                GoogleApiClient apiClient = createApiClient(context);
                // Waits at most 2 seconds. If the client is not connected, the && stops before
                // sending and the task yields false.
                apiClient.blockingConnect(2L, TimeUnit.SECONDS);
                // Unlike sendMessageToNodes, this waits up to 2 more seconds for the send status,
                // so `sent` reflects the outcome of the send.
                return apiClient.isConnected() && Wearable.MessageApi.sendMessage(apiClient, nodeId, "/wear/launchapp", packageName.getBytes()).await(2L, TimeUnit.SECONDS).getStatus().isSuccess();
            }

            @Override
            protected void onPostExecute(Boolean sent) {
                Bundle variables = null;
                // Variables are attached only when the send succeeded and the host's extras show
                // that it accepts variables.
                if (sent && TaskerSupport.TaskerBundleHelper.supportsVariables(intent.getExtras())) {
                    variables = new Bundle();
                    variables.putString("%launched_wear_app_package", packageName);
                }
                // Runs on the main thread once doInBackground returns.
                TaskerSupport.TaskerBundleHelper.sendResult(context, intent, sent ? -1 : 2, variables);
            }
        }.execute();
    }

    private void sendMaterialNotification(Context context, Bundle extras) {
        // The payload is a JSON string already stored in the bundle and is forwarded unchanged as
        // bytes.
        sendMessageToNodes(context, extras.getString("com.renterex.weartasker.WEARTASKER_NOTIFICATION").getBytes(), CommunicationUtil.START_MATERIAL_NOTIFICATION_PATH);
    }

    private void sendStandardNotification(Context context, Bundle extras) {
        // Same as the material path, but with the standard JSON key and path.
        sendMessageToNodes(context, extras.getString(Keys.STANDARD_NOTIFICATION_JSON).getBytes(), Paths.START_STANDARD_NOTIFICATION);
    }

    private void sendWearStatsResult(final Context context, final Intent intent, Bundle extras) {
        String nodeId = extras.getString("WEAR_STATS_NODE_ID");
        // Without a node id, 2 is reported at once and no fetch starts.
        if (nodeId == null) {
            TaskerSupport.TaskerBundleHelper.sendResult(context, intent, 2, null);
        } else {
            if (isOrderedBroadcast()) {
                // The result is delivered asynchronously once the stats are loaded
                setResultCode(3);
            }
            StatsFetcher.StatsCallback callback = new StatsFetcher.StatsCallback() {
                @Override
                public void onStatsLoaded(WearStats stats) {
                    // Each stat goes out as a string under a variable name from string resources;
                    // battery state is sent both as text and as its code.
                    if (TaskerSupport.TaskerBundleHelper.supportsVariables(intent.getExtras())) {
                        Bundle outputVariables = new Bundle();
                        outputVariables.putString(context.getString(R.string.stats_connected_var), String.valueOf(stats.isConnected()));
                        outputVariables.putString(context.getString(R.string.stats_connection_type_var), String.valueOf(stats.getConnectionType()));
                        outputVariables.putString(context.getString(R.string.stats_battery_level_var), String.valueOf(stats.getBatteryLevel()));
                        outputVariables.putString(context.getString(R.string.stats_battery_state_var), String.valueOf(stats.getBatteryStateString()));
                        outputVariables.putString(context.getString(R.string.stats_battery_state_code_var), String.valueOf(stats.getBatteryState()));
                        TaskerSupport.TaskerBundleHelper.sendResult(context, intent, -1, outputVariables);
                    } else {
                        TaskerSupport.TaskerBundleHelper.sendResult(context, intent, -1, null);
                    }
                }

                @Override
                public void onStatsError() {
                    // Any fetch error is reported as 2 with no variables.
                    TaskerSupport.TaskerBundleHelper.sendResult(context, intent, 2, null);
                }
            };
            DefaultStatsFetcher fetcher = new DefaultStatsFetcher();
            // Gets a fresh client from createApiClient; the result comes back only through the
            // callback above.
            fetcher.fetchStats(createApiClient(context), nodeId, callback);
        }
    }

    /**
     * Returns false for any other action so onReceive ignores the broadcast. The intent and its
     * bundle pass through TaskerIntentHelper before onReceive reads the bundle again.
     */
    private boolean handleFireSetting(Intent intent) {
        if (!"com.twofortyfouram.locale.intent.action.FIRE_SETTING".equals(intent.getAction())) {
            return false;
        }

        TaskerIntentHelper.scrubIntent(intent);
        Bundle bundle = intent.getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE");
        TaskerIntentHelper.scrubBundle(bundle);

        return true;
    }

    /**
     * Fire and forget: there is no onPostExecute, so the returned boolean is unused. Connecting
     * and looking up nodes each wait at most 2 seconds, and the task stops early if either one
     * fails.
     */
    private void sendMessageToNodes(final Context context, final byte[] message, final String path) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                GoogleApiClient apiClient = new GoogleApiClient.Builder(context)
                        .addApi(Wearable.API)
                        .build();

                apiClient.blockingConnect(2L, TimeUnit.SECONDS);
                if (!apiClient.isConnected()) {
                    return false;
                }

                NodeApi.GetConnectedNodesResult result =
                        Wearable.NodeApi.getConnectedNodes(apiClient).await(2L, TimeUnit.SECONDS);
                if (!result.getStatus().isSuccess()) {
                    return false;
                }

                for (Node node : result.getNodes()) {
                    MLog.d("FireReceiver", "Sending message with path \"" + path + "\" to node with id: " + node.getId() + " and name: " + node.getDisplayName());
                    // Send results are not awaited, so a failure for one node does not stop the
                    // others and is not reported.
                    Wearable.MessageApi.sendMessage(apiClient, node.getId(), path, message);
                }

                return true;
            }
        }.execute();
    }

    /**
     * Rewrites an old bundle in place. A bundle that already has the material code is left alone.
     * The old dismiss flag takes priority, and any other bundle without STANDARD_NOTIFICATION_JSON
     * becomes a standard notification whose JSON is built from its old extras. A bundle that has
     * the JSON key and no dismiss flag is unchanged.
     */
    private void upgradeLegacyBundle(Bundle bundle) {
        if (bundle.getInt(ActionCodes.ACTION_KEY, -1) == ActionCodes.MATERIAL_NOTIFICATION) {
            // New version but old vcode?!
            MLog.e("FireReceiver", "Invalid upgrade already new bundle. Should be resolved when versioncode is actually updated but like this for now to support IAP");
            return;
        }
        if (bundle.getBoolean("renterex.action.DISMISS_WEAR_NOTIFICATION", false)) {
            MLog.d("FireReceiver", "Old dismiss notification bundle detected! Setting action code...");
            bundle.putInt(ActionCodes.ACTION_KEY, ActionCodes.DISMISS_NOTIFICATION);
        } else if (!bundle.containsKey(Keys.STANDARD_NOTIFICATION_JSON)) {
            MLog.d("FireReceiver", "Old default notification bundle detected! Converting contents to json and setting action code...");
            bundle.putInt(ActionCodes.ACTION_KEY, ActionCodes.STANDARD_NOTIFICATION);
            bundle.putString(Keys.STANDARD_NOTIFICATION_JSON, buildNotificationJson(bundle));
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!handleFireSetting(intent)) {
            return;
        }

        Bundle bundle = intent.getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE");
        // A bundle without a version code reads as -1, so it is upgraded whenever
        // LEGACY_WEARTASKER_VERSION_CODE is -1 or higher.
        int vcode = bundle.getInt("com.renterex.weartasker.extra.INT_VERSION_CODE", -1);

        if (vcode <= LegacyUtil.LEGACY_WEARTASKER_VERSION_CODE) {
            // Older version, we need to convert/migrate the action values.
            MLog.d("FireReceiver", "Found legacy bundle with version code: " + vcode + " fall back on upgradeBundle");
            // Changes the same bundle object, so the switch below sees the action code and JSON
            // added by the upgrade.
            upgradeLegacyBundle(bundle);
        }
        MLog.d("FireReceiver", "Action: " + bundle.getInt(ActionCodes.ACTION_KEY));
        MLog.d("FireReceiver", "Payload: " + bundle.getString(Keys.STANDARD_NOTIFICATION_JSON));
        MLog.d("FireReceiver", "Dismiss: " + bundle.getInt(Keys.NOTIFICATION_ID_WEARSYNC_KEY));

        // With no action key, even after an upgrade, nothing is sent.
        if (bundle.containsKey(ActionCodes.ACTION_KEY)) {
            int actionType = bundle.getInt(ActionCodes.ACTION_KEY);

            switch (actionType) {
                case ActionCodes.STANDARD_NOTIFICATION:
                    // Standard notification dispatched to the wear
                    sendStandardNotification(context, bundle);
                    break;
                case ActionCodes.DISMISS_NOTIFICATION:
                    // Dismiss wearnotification
                    dismissWearNotification(context, bundle);
                    break;
                case ActionCodes.MATERIAL_NOTIFICATION:
                    // Material notification dispatched to the wear
                    sendMaterialNotification(context, bundle);
                    break;
                case ActionCodes.WEAR_STATS:
                    sendWearStatsResult(context, intent, bundle);
                    break;
                case 2002:
                    // Launch an app on the chosen wear node
                    launchWearApp(context, intent, bundle);
                    break;
            }
        }
    }
}
