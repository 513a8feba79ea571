/*
 * Turns a LegacyNotification's fields into a posted notification keyed by its notification id, so
 * a later post with the same id replaces the earlier one. spawnFullScreenNotification hands off to
 * spawnNormalNotification when every action is hidden. Where NotificationActivity is shown, it is
 * reached through a PendingIntent that carries the five button values and the background as
 * extras. Optional quick, open-app, voice and dismiss actions come from private helpers. Each
 * helper exists in a framework form and a NotificationCompat form, and an extra boolean argument
 * selects the compat overload.
 */
package com.renterex.weartasker.legacy;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.RemoteInput;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import androidx.core.app.NotificationCompat;
import android.util.Log;

import com.renterex.common.legacy.LegacyNotification;
import com.renterex.common.legacy.Keys;
import com.renterex.weartasker.R;
import com.renterex.weartasker.service.DismissNotificationReceiver;
import com.renterex.weartasker.ui.main.MainActivity;

/**
 * Posts notifications for a LegacyNotification. On N and later the normal notification is built
 * with NotificationCompat; earlier releases, and the full-screen notification, use framework
 * Notification.WearableExtender pages and actions.
 */
public class LegacyNotificationUtils {
    private static final String TAG = "LegacyNotificationUtils";

    /**
     * In a vibration pattern the first value is the delay before vibrating, so {250, 100, 250}
     * waits 250 ms, vibrates for 100 ms, then pauses for 250 ms. {0} has no vibrating period at
     * all.
     */
    private static long[] getVibratePattern(boolean vibrate) {
        return vibrate ? new long[]{250, 100, 250} : new long[]{0};
    }

    /**
     * Builds the same NotificationActivity intent as getNotificationPendingIntent. The
     * notification id is the request code and FLAG_UPDATE_CURRENT is set, so reposting the same id
     * refreshes the extras of the existing PendingIntent instead of adding a second one.
     */
    public static void spawnFullScreenNotification(Context context, LegacyNotification legacyNotification) {
        // Notification Activity
        if (legacyNotification.allActionsHidden()) {
            // No actions defined, so we skip the notification Activity
            spawnNormalNotification(context, legacyNotification);
        } else {
            Intent wearActivityNotificationIntent = new Intent(context, NotificationActivity.class);
            wearActivityNotificationIntent.putExtra(NotificationActivity.LEFT_BUTTON_BUNDLE_KEY, legacyNotification.left);
            wearActivityNotificationIntent.putExtra(NotificationActivity.RIGHT_BUTTON_BUNDLE_KEY, legacyNotification.right);
            wearActivityNotificationIntent.putExtra(NotificationActivity.TOP_BUTTON_BUNDLE_KEY, legacyNotification.top);
            wearActivityNotificationIntent.putExtra(NotificationActivity.BOTTOM_BUTTON_BUNDLE_KEY, legacyNotification.bottom);
            wearActivityNotificationIntent.putExtra(NotificationActivity.CENTER_BUTTON_BUNDLE_KEY, legacyNotification.center);
            wearActivityNotificationIntent.putExtra(Keys.NOTIFICATION_BACKGROUND_WEARSYNC_KEY, legacyNotification.background);
            PendingIntent notificationPendingIntent =
                    PendingIntent.getActivity(context, legacyNotification.getNotificationId(), wearActivityNotificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);


            // setDisplayIntent with the full-screen size preset shows NotificationActivity inside
            // the notification on the wearable. The actions added below are attached to this same
            // extender.
            Notification.WearableExtender notificationActivityPage = new Notification.WearableExtender()
                    .setCustomSizePreset(Notification.WearableExtender.SIZE_FULL_SCREEN)
                    .setDisplayIntent(notificationPendingIntent);
            // Actions are added in a fixed order: open-app, voice, then dismiss. Dismiss is
            // offered only for ongoing notifications, because those cannot be swiped away.
            if (requiresStartAction(context, legacyNotification)) {
                Notification.Action startWearTaskerAction = getStartWearTaskerAction(context);
                notificationActivityPage.addAction(startWearTaskerAction);
            }
            if(legacyNotification.voiceReply){
                Notification.Action voiceTaskAction = getVoiceTaskAction(context);
                notificationActivityPage.addAction(voiceTaskAction);
            }
            if(legacyNotification.onGoing){
                Notification.Action dismissAction = getDismissAction(context, legacyNotification.getNotificationId());
                notificationActivityPage.addAction(dismissAction);
            }

            Notification.Builder notificationBuilder = new Notification.Builder(context)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.bg_notification))
                    .setOngoing(legacyNotification.onGoing)
                    .setPriority(legacyNotification.priority)
                    .setContentTitle(legacyNotification.title)
                    .setVibrate(getVibratePattern(legacyNotification.vibrate))
                    .setContentText(legacyNotification.description)
                    .extend(notificationActivityPage);


            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The same id is also the request code of the display PendingIntent and, through
            // getDismissAction, of the dismiss broadcast, which ties all three together per
            // notification.
            notificationManager.notify(legacyNotification.getNotificationId(), notificationBuilder.build());

        }


    }

    /**
     * From N on, the notification always carries an "Actions" action that opens
     * NotificationActivity, even when every action is hidden. Before N that screen is a second
     * wearable page, added only when some action is shown. Only the pre-N branch adds the open-app
     * action.
     */
    public static void spawnNormalNotification(Context context, LegacyNotification legacyNotification) {

        // Mobile and smartwatch Notification
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

            builder.setSmallIcon(R.mipmap.ic_launcher)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.bg_notification))
                    .setContentTitle(legacyNotification.title)
                    .setContentText(legacyNotification.description)
                    .setPriority(legacyNotification.priority)
                    .setOngoing(legacyNotification.onGoing)
                    .setVibrate(getVibratePattern(legacyNotification.vibrate));

            // Add notification actions:
            NotificationCompat.Action.Builder actionBuilder = new NotificationCompat.Action.Builder(R.drawable.ic_task_blue, "Actions", getNotificationPendingIntent(context, legacyNotification));

            // Hints that the action starts an activity and may be shown inline on the wearable
            // rather than only in the action list.
            NotificationCompat.Action.WearableExtender actionExtender =
                    new NotificationCompat.Action.WearableExtender()
                            .setHintLaunchesActivity(true)
                            .setHintDisplayActionInline(true);

            actionBuilder.extend(actionExtender);

            builder.addAction(actionBuilder.build());

            // The compat quick action is labelled with the quickAction string itself. The pre-N
            // version has an empty label but becomes the content action instead.
            if(legacyNotification.hasQuickAction()){
                NotificationCompat.Action quickTaskAction = getQuickTaskAction(context, legacyNotification, true);
                builder.addAction(quickTaskAction);
            }

            if(legacyNotification.voiceReply){
                NotificationCompat.Action voiceTaskAction = getVoiceTaskAction(context, true);
                builder.addAction(voiceTaskAction);
            }

            if(legacyNotification.onGoing){
                NotificationCompat.Action dismissAction = getDismissAction(context, legacyNotification.getNotificationId(), true);
                builder.addAction(dismissAction);
            }

            // build notification
            Notification notification = builder.build();
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // show notification
            notificationManager.notify(legacyNotification.getNotificationId(), notification);

        } else {


            Notification.Builder notificationBuilder = new Notification.Builder(context)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.bg_notification))
                    .setContentTitle(legacyNotification.title)
                    .setContentText(legacyNotification.description)
                    .setPriority(legacyNotification.priority)
                    .setOngoing(legacyNotification.onGoing)
                    .setVibrate(getVibratePattern(legacyNotification.vibrate));

            // wearNotification is never null after this branch.
            // getNotificationActivityWearableExtender returns null only when all actions are
            // hidden, and the else branch covers that case with an empty extender.
            Notification.WearableExtender wearNotification;
            if (!legacyNotification.allActionsHidden()) {
                wearNotification = getNotificationActivityWearableExtender(context, legacyNotification);
            } else {
                // no definitions were given
                Log.d(TAG, "SecondPage was empty");
                wearNotification = new Notification.WearableExtender();
            }

            // setContentAction(0) refers to the first action added to this extender, so the quick
            // action must be added before every other action below.
            if(legacyNotification.hasQuickAction()){
                Notification.Action quickTaskAction = getQuickTaskAction(context, legacyNotification);
                wearNotification.addAction(quickTaskAction);
                wearNotification.setContentAction(0); // Make the quick action the content action
            }

            // The open-app action is added when every action is hidden or a center action is set,
            // the same rule the full-screen path applies.
            if (requiresStartAction(context, legacyNotification)) {
                Notification.Action startWearTaskerAction = getStartWearTaskerAction(context);
                wearNotification.addAction(startWearTaskerAction);
            }
            if(legacyNotification.voiceReply){
                Notification.Action voiceTaskAction = getVoiceTaskAction(context);
                wearNotification.addAction(voiceTaskAction);
            }
            if(legacyNotification.onGoing){
                Notification.Action dismissAction = getDismissAction(context, legacyNotification.getNotificationId());
                wearNotification.addAction(dismissAction);
            }

            notificationBuilder.extend(wearNotification);

            // build notification
            Notification notification = notificationBuilder.build();
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // show notification
            notificationManager.notify(legacyNotification.getNotificationId(), notification);
        }
    }

    /**
     * Returns an extender holding one extra full-screen page whose display intent opens
     * NotificationActivity. It returns null when all actions are hidden, so callers must check
     * that case first, as spawnNormalNotification does.
     */
    private static Notification.WearableExtender getNotificationActivityWearableExtender(Context context, LegacyNotification legacyNotification) {

        Notification.WearableExtender pages = null;
        if (legacyNotification.allActionsHidden()) {
            // no definitions were given
            pages = null;
        } else {

            // Action page builder
            PendingIntent secondPagePendingIntent = getNotificationPendingIntent(context, legacyNotification);

            // The page is a separate Notification with no title or text; all of its content comes
            // from the display intent.
            Notification secondPageNotification =
                    new Notification.Builder(context)
                            .extend(new Notification.WearableExtender()
                                    .setDisplayIntent(secondPagePendingIntent)
                                    .setCustomSizePreset(Notification.WearableExtender.SIZE_FULL_SCREEN))
                            .build();

            pages = new Notification.WearableExtender().addPage(secondPageNotification);
        }

        return pages;

    }

    /**
     * Packs the five button values and the background into extras. The notification id is the
     * request code and FLAG_UPDATE_CURRENT replaces the extras, so notifications with different
     * ids keep separate PendingIntents, while reposting one id updates its buttons.
     */
    private static PendingIntent getNotificationPendingIntent(Context context, LegacyNotification legacyNotification) {
        Intent wearActivityNotificationIntent = new Intent(context, NotificationActivity.class);
        wearActivityNotificationIntent.putExtra(NotificationActivity.LEFT_BUTTON_BUNDLE_KEY, legacyNotification.left);
        wearActivityNotificationIntent.putExtra(NotificationActivity.RIGHT_BUTTON_BUNDLE_KEY, legacyNotification.right);
        wearActivityNotificationIntent.putExtra(NotificationActivity.TOP_BUTTON_BUNDLE_KEY, legacyNotification.top);
        wearActivityNotificationIntent.putExtra(NotificationActivity.BOTTOM_BUTTON_BUNDLE_KEY, legacyNotification.bottom);
        wearActivityNotificationIntent.putExtra(NotificationActivity.CENTER_BUTTON_BUNDLE_KEY, legacyNotification.center);
        wearActivityNotificationIntent.putExtra(Keys.NOTIFICATION_BACKGROUND_WEARSYNC_KEY, legacyNotification.background);
        return PendingIntent.getActivity(context, legacyNotification.getNotificationId(), wearActivityNotificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Opens LaunchTaskActivity with the quickAction string under ACTION_BUNDLE_KEY. That activity
     * then skips its name lookup and sends this string after its countdown.
     */
    private static Notification.Action getQuickTaskAction(Context context, LegacyNotification legacyNotification) {
        Intent launchQuickTaskIntent = new Intent(context, LaunchTaskActivity.class);
        launchQuickTaskIntent.putExtra(LaunchTaskActivity.ACTION_BUNDLE_KEY, legacyNotification.quickAction);

        PendingIntent launchQuickTaskPendingIntent =
                PendingIntent.getActivity(context, legacyNotification.getNotificationId(), launchQuickTaskIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Create a quick action (the caller also makes it the content action):
        Notification.Action quickTaskAction = new Notification.Action.Builder(R.drawable.ic_task_blue, "", launchQuickTaskPendingIntent)
                .build();

        return quickTaskAction;
    }

    /**
     * Same intent and request code as the framework version, but labelled with the quickAction
     * string so the action has visible text outside the content-action slot.
     */
    private static NotificationCompat.Action getQuickTaskAction(Context context, LegacyNotification legacyNotification, boolean useCompat) {
        Intent launchQuickTaskIntent = new Intent(context, LaunchTaskActivity.class);
        launchQuickTaskIntent.putExtra(LaunchTaskActivity.ACTION_BUNDLE_KEY, legacyNotification.quickAction);

        PendingIntent launchQuickTaskPendingIntent =
                PendingIntent.getActivity(context, legacyNotification.getNotificationId(), launchQuickTaskIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Create a quick action labelled with the task:
        NotificationCompat.Action quickTaskAction = new NotificationCompat.Action.Builder(R.drawable.ic_task_blue, legacyNotification.quickAction, launchQuickTaskPendingIntent)
                .build();

        return quickTaskAction;
    }

    /**
     * The request code is fixed and the flags are 0, so every open-app action across all
     * notifications resolves to one shared PendingIntent for MainActivity.
     */
    private static android.app.Notification.Action getStartWearTaskerAction(Context context) {
        Log.d(TAG, "Start WearTasker Action to be added");
        // Open weartasker action
        Intent appIntent = new Intent(context, MainActivity.class);
        PendingIntent appPendingIntent = PendingIntent.getActivity(context, 1337, appIntent, 0);
        Notification.Action startWearTaskerAction = new Notification.Action.Builder(R.drawable.ic_icon_tasker_white, "Open WearTasker", appPendingIntent).build();
        return startWearTaskerAction;
    }

    // An Open WearTasker action is added when no actions are defined or a center action is set
    private static boolean requiresStartAction(Context context, LegacyNotification legacyNotification) {
        return (legacyNotification.allActionsHidden() || legacyNotification.hasCenterAction());
    }

    /**
     * The broadcast uses the notification id as its request code, so each notification keeps its
     * own dismiss PendingIntent. With flags 0, an existing matching PendingIntent is returned
     * unchanged.
     */
    private static Notification.Action getDismissAction(Context context, int notificationID) {
        // Dismiss notification action
        Intent dismissIntent = DismissNotificationReceiver.getIntent(context, notificationID);
        PendingIntent dismissPendingIntent = PendingIntent.getBroadcast(context, notificationID, dismissIntent, 0);
        Notification.Action dismissAction = new Notification.Action.Builder(R.drawable.ic_full_cancel, "Dismiss", dismissPendingIntent).build();
        return dismissAction;
    }

    /**
     * Compat twin of the framework dismiss action, with the same intent, request code and label,
     * for the N-and-later builder.
     */
    private static NotificationCompat.Action getDismissAction(Context context, int notificationID, boolean useCompat) {
        // Dismiss notification action
        Intent dismissIntent = DismissNotificationReceiver.getIntent(context, notificationID);
        PendingIntent dismissPendingIntent = PendingIntent.getBroadcast(context, notificationID, dismissIntent, 0);
        NotificationCompat.Action dismissAction = new NotificationCompat.Action.Builder(R.drawable.ic_full_cancel, "Dismiss", dismissPendingIntent).build();
        return dismissAction;
    }


    /**
     * The spoken text is returned under ReplyActivity.EXTRA_VOICE_REPLY in the results delivered
     * to ReplyActivity. Request code 0 with FLAG_UPDATE_CURRENT means every voice action shares
     * one PendingIntent, whatever the notification.
     */
    private static Notification.Action getVoiceTaskAction(Context context) {
        // 1. Setup input
        RemoteInput remoteInput = new RemoteInput.Builder(ReplyActivity.EXTRA_VOICE_REPLY)
                .setLabel("Voice Action")
                .build();
        // 2. Setup pending intent
        Intent replyIntent = new Intent(context, ReplyActivity.class);
        PendingIntent voiceTaskPendingIntent = PendingIntent.getActivity(context, 0, replyIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // 3. Setup action
        Notification.Action voiceTaskAction = new Notification.Action.Builder(R.drawable.ic_mic, "Voice Action", voiceTaskPendingIntent)
                .addRemoteInput(remoteInput)
                .build();

        return voiceTaskAction;
    }


    /**
     * Same as the framework version but built with the androidx RemoteInput, since
     * NotificationCompat.Action.Builder accepts only that type.
     */
    private static NotificationCompat.Action getVoiceTaskAction(Context context, boolean useCompat) {
        // 1. Setup input
        androidx.core.app.RemoteInput remoteInput = new androidx.core.app.RemoteInput.Builder(ReplyActivity.EXTRA_VOICE_REPLY)
                .setLabel("Voice Action")
                .build();
        // 2. Setup pending intent
        Intent replyIntent = new Intent(context, ReplyActivity.class);
        PendingIntent voiceTaskPendingIntent = PendingIntent.getActivity(context, 0, replyIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // 3. Setup action
        NotificationCompat.Action voiceTaskAction = new NotificationCompat.Action.Builder(R.drawable.ic_mic, "Voice Action", voiceTaskPendingIntent)
                .addRemoteInput(remoteInput)
                .build();

        return voiceTaskAction;
    }
}
