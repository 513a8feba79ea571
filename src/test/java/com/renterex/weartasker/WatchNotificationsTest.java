/*
 * Runs the watch program under Robolectric with the phone program on the paired node, feeding it
 * phone messages and checking what it posts and starts. fromPhone builds a client in the paired
 * node's context and sends a path and a Gson JSON payload to the local node. posted then waits for
 * the notification whose id Keys.NOTIFICATION_IDS holds at the payload's position. Pending intents
 * are either inspected with target or fired with send. Every opened screen is recorded so
 * closeScreens can tear it down after each test. Task runs are observed through the TaskerProvider
 * installed in setUp, and several tests buy Pro halfway to compare behaviour before and after.
 */
package com.renterex.weartasker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.RemoteInput;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.support.wearable.activity.ConfirmationActivity;
import android.support.wearable.complications.ComplicationData;
import android.support.wearable.complications.ComplicationManager;
import android.support.wearable.complications.ComplicationProviderService;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.standin.WearableHost;
import com.google.gson.Gson;
import com.renterex.common.legacy.Keys;
import com.renterex.common.legacy.LegacyNotification;
import com.renterex.common.model.NotificationButton;
import com.renterex.common.model.NotificationConfiguration;
import com.renterex.common.util.IconUtil;
import com.renterex.weartasker.common.view.LoadingView;
import com.renterex.weartasker.complication.TaskComplicationConfigActivity;
import com.renterex.weartasker.complication.TaskComplicationConfigAdapter;
import com.renterex.weartasker.complication.TaskComplicationService;
import com.renterex.weartasker.complication.TaskComplicationStorage;
import com.renterex.weartasker.legacy.LaunchTaskActivity;
import com.renterex.weartasker.legacy.NotificationActivity;
import com.renterex.weartasker.legacy.ReplyActivity;
import com.renterex.weartasker.service.DismissNotificationReceiver;
import com.renterex.weartasker.service.LaunchTaskReceiver;
import com.renterex.weartasker.ui.main.MainActivity;
import com.renterex.weartasker.ui.note.NoteActivity;
import com.renterex.weartasker.ui.notification.MaterialNotificationActivity;

import net.dinglisch.android.tasker.TaskerProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The watch program's notifications and shortcuts, with the phone program on the paired node: the material
 * notification and its page; the legacy notification, its page, quick action, voice reply and dismissal; the note;
 * the task complication.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = WearTaskerWear.class)
public class WatchNotificationsTest {

    /**
     * Holds the controllers of every screen opened through open, kept so each can be taken down in
     * order after the test.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Shadow of the system notification manager, used to look up posted notifications by id and to
     * count them.
     */
    private ShadowNotificationManager notifications;
    /**
     * Installed with three tasks in setUp. getRanTasks lists the tasks the phone ran, in order,
     * and the assertions below compare against it.
     */
    private TaskerProvider tasker;

    @Before
    public void setUp() {
        WearableHost.localNodeId(); // the phone program starts on the paired node
        // The buttons, quick actions and complication rows below refer to these task names. The
        // configuration list shows them in this same order after its launch-app row.
        tasker = TestHosts.installTasker("Lights on", "Lights off", "Silent mode");
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** The screens close as the user leaves them; BaseActivity's client lives as long as one of them is started. */
    @After
    public void closeScreens() {
        for (ActivityController<?> screen : screens) screen.pause().stop().destroy();
    }

    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup() drives create, start and resume, so the screen's views exist before the test
        // touches them. The controller is kept for teardown.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    /** What FireReceiver does on the phone: a message to the watch. */
    private void fromPhone(String path, String payload) {
        // Building the client on the paired node's context makes the phone, not the watch, the
        // sender of the message.
        GoogleApiClient phone = new GoogleApiClient.Builder(WearableHost.nodeContext(WearableHost.pairedNodeId()))
                .addApi(Wearable.API).build();
        phone.connect();
        // The payload goes to the local node as the bytes of its JSON string.
        Wearable.MessageApi.sendMessage(phone, WearableHost.localNodeId(), path, payload.getBytes());
    }

    private Notification posted(int idPosition) {
        // Callers pass a position, not an id. For example, position 2 looks up the id stored at
        // index 2 of Keys.NOTIFICATION_IDS.
        int id = Keys.NOTIFICATION_IDS[idPosition];
        // The watch posts only after the message has been delivered asynchronously, so the lookup
        // waits until the id is present.
        TestHosts.settle(() -> notifications.getNotification(id) != null);
        return notifications.getNotification(id);
    }

    private static Intent target(PendingIntent pendingIntent) {
        // Reads the intent a pending intent wraps without firing it, so the test can check which
        // component it targets.
        return shadowOf(pendingIntent).getSavedIntent();
    }

    private static void send(PendingIntent pendingIntent) {
        try {
            pendingIntent.send();
        } catch (PendingIntent.CanceledException e) {
            // A cancelled pending intent fails the test as an assertion instead of forcing callers
            // to handle the checked exception.
            throw new AssertionError(e);
        }
    }

    private static List<String> titles(Notification.Action[] actions) {
        List<String> titles = new ArrayList<>();
        // String.valueOf turns each CharSequence title into a String, so the lists compare equal
        // to Arrays.asList of plain strings.
        for (Notification.Action action : actions) titles.add(String.valueOf(action.title));
        return titles;
    }

    private static LegacyNotification legacy(int idPosition, boolean fullScreen) {
        // Builds a legacy notification in which left, right and bottom carry tasks, top and center
        // are hidden by BUTTON_HIDDEN_CODE, and the quick action and voice reply are on.
        LegacyNotification notification = new LegacyNotification();
        notification.title = "Evening";
        notification.description = "Tap a task";
        notification.background = "bg_kitkat_1";
        notification.notificationIdPos = idPosition;
        notification.onGoing = true;
        // The legacy test checks this flag's effect through the wearable extender's size preset
        // and display intent.
        notification.fullScreen = fullScreen;
        notification.left = "Lights on";
        notification.top = Keys.BUTTON_HIDDEN_CODE;
        notification.right = "Silent mode";
        notification.bottom = "Lights off";
        notification.center = Keys.BUTTON_HIDDEN_CODE;
        notification.quickAction = "Lights off";
        notification.voiceReply = true;
        return notification;
    }

    @Test
    public void materialNotificationShowsItsActionsAndItsPageRunsAButtonsTaskWithPro() {
        // Configures id position 2 as persistent with voice on, with four buttons whose icon ids
        // are 5, 7, 9 and 11. The bottom button has an empty task.
        NotificationConfiguration config = new NotificationConfiguration();
        config.setNotificationTitle("Evening");
        config.setQuickActionTask("Lights on");
        config.setPersistent(true);
        config.setVoice(true);
        config.setNotificationId(2);
        config.setLeftButton(new NotificationButton("Lights off", 5));
        config.setTopButton(new NotificationButton("Silent mode", 7));
        config.setRightButton(new NotificationButton("Lights on", 9));
        config.setBottomButton(new NotificationButton("", 11));
        fromPhone("/notification/material", new Gson().toJson(config));
        // This notification is kept for the checks below. A second one is then sent at position 3
        // with the same buttons, another quick task, and neither voice nor persistence.
        Notification notification = posted(2);
        config.setNotificationId(3);
        config.setQuickActionTask("Silent mode");
        config.setPersistent(false);
        config.setVoice(false);
        fromPhone("/notification/material", new Gson().toJson(config));
        // Without voice and persistence, the action list shrinks to the page action and the quick
        // task. There is no voice action and no dismiss.
        assertEquals(Arrays.asList("Actions", "Silent mode"), titles(posted(3).actions));
        assertEquals("Evening", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Lights on", notification.extras.getString(Notification.EXTRA_TEXT)); // no subtitle: the quick task
        // The indices used below depend on this order: 0 opens the page, 1 runs the quick task, 2
        // takes the voice reply and 3 dismisses.
        assertEquals(Arrays.asList("Actions", "Lights on", "Voice task", "Dismiss"), titles(notification.actions));
        assertEquals(LaunchTaskReceiver.class.getName(), target(notification.actions[1].actionIntent).getComponent().getClassName());
        // The voice action's remote input is checked by its exact result key.
        assertEquals("com.renterex.extra_voice_reply", notification.actions[2].getRemoteInputs()[0].getResultKey());

        // The quick action runs its own task on the phone; the dismiss action takes its notification away.
        List<String> answers = new ArrayList<>();
        // A listener on the watch's own client collects the paths of messages the phone sends
        // back, such as the success answer after a task runs.
        GoogleApiClient watch = new GoogleApiClient.Builder(app).addApi(Wearable.API).build();
        watch.connect();
        Wearable.MessageApi.addListener(watch, event -> answers.add(event.getPath()));
        send(notification.actions[1].actionIntent);
        TestHosts.settle(() -> answers.contains("/execution/success")); // before the page opens, so it does not show it
        assertEquals(Collections.singletonList("Lights on"), tasker.getRanTasks());
        // Dismissing position 2 must leave position 3 posted, which shows the dismiss action is
        // bound to its own notification id.
        send(notification.actions[3].actionIntent);
        TestHosts.settle(() -> notifications.getNotification(Keys.NOTIFICATION_IDS[2]) == null);
        assertNotNull(notifications.getNotification(Keys.NOTIFICATION_IDS[3]));

        // Opens the page directly from the intent that action 0 wraps instead of firing it, so the
        // test holds the activity.
        MaterialNotificationActivity page = open(MaterialNotificationActivity.class, target(notification.actions[0].actionIntent));
        int[] icons = {R.id.left_notification_icon, R.id.top_notification_icon, R.id.right_notification_icon, R.id.bottom_notification_icon};
        // Icon ids follow the order left, top, right, bottom, matching the buttons configured
        // above. Each image must come from the resource IconUtil maps that id to.
        int[] iconIds = {5, 7, 9, 11};
        for (int i = 0; i < icons.length; i++) {
            Drawable icon = ((ImageView) page.findViewById(icons[i])).getDrawable();
            assertEquals(IconUtil.getResourceIDFromIconId(iconIds[i]), shadowOf(icon).getCreatedFromResId());
        }

        // A long click only shows the button's task name in the snackbar and does not run it.
        assertTrue(page.findViewById(R.id.top_notification_button).performLongClick());
        assertEquals("Silent mode", ((TextView) page.findViewById(R.id.taskname)).getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.custom_snackbar_layout).getVisibility());

        LoadingView loading = page.findViewById(R.id.loadingView);
        page.findViewById(R.id.bottom_notification_button).performClick(); // no task on this button
        // The loader stays hidden, so nothing is sent for a button with an empty task.
        assertEquals(View.GONE, loading.getVisibility());
        page.findViewById(R.id.left_notification_button).performClick(); // without Pro the phone answers /no-pro
        // Red on the loading view marks the refusal. The task list still holds only the earlier
        // quick-task run.
        TestHosts.settle(() -> TestHosts.showed(loading, R.color.md_red_700));
        assertEquals(Collections.singletonList("Lights on"), tasker.getRanTasks());

        TestHosts.buyPro();
        // After Pro is bought, the same tap runs 'Lights off', turns the loader green and appends
        // to the earlier run.
        page.findViewById(R.id.left_notification_button).performClick();
        TestHosts.settle(() -> TestHosts.showed(loading, R.color.md_green_700));
        assertEquals(Arrays.asList("Lights on", "Lights off"), tasker.getRanTasks());
    }

    private Notification post(LegacyNotification notification) {
        // Sends a legacy notification over the standard path, then waits for it at the id of its
        // own position.
        fromPhone("/notification/standard", new Gson().toJson(notification));
        return posted(notification.notificationIdPos);
    }

    @Test
    public void legacyNotificationIsFullScreenOrNormalAsItsFlagsSayAndItsPageRunsATask() {
        // Position 1 has fullScreen on. Its wearable extender carries the full-screen size preset
        // and only the voice and dismiss actions.
        Notification.WearableExtender page = new Notification.WearableExtender(post(legacy(1, true)));
        assertEquals(Notification.WearableExtender.SIZE_FULL_SCREEN, page.getCustomSizePreset());
        assertEquals(Arrays.asList("Voice Action", "Dismiss"), titles(page.getActions().toArray(new Notification.Action[0])));
        // Position 3 has fullScreen off, so it has no display intent. Its actions add the page and
        // the quick task 'Lights off' ahead of voice and dismiss.
        Notification normal = post(legacy(3, false));
        assertNull(new Notification.WearableExtender(normal).getDisplayIntent());
        assertEquals(Arrays.asList("Actions", "Lights off", "Voice Action", "Dismiss"), titles(normal.actions));
        // Other notifications keep their own page and quick task.
        LegacyNotification other = legacy(4, true);
        other.right = "Lights on";
        // Positions 4 and 5 carry a different right button and quick task. What positions 1 and 3
        // launch, checked below, must stay unchanged.
        post(other);
        other = legacy(5, false);
        other.quickAction = "Lights on";
        post(other);
        // The quick task action opens the countdown screen with the task name as an extra, instead
        // of running the task at once.
        Intent quickTask = target(normal.actions[1].actionIntent);
        assertEquals(LaunchTaskActivity.class.getName(), quickTask.getComponent().getClassName());
        assertEquals("Lights off", quickTask.getStringExtra(LaunchTaskActivity.ACTION_BUNDLE_KEY));

        // The full-screen notification's display intent opens the button page built from position
        // 1's fields.
        Intent pageIntent = target(page.getDisplayIntent());
        assertEquals(NotificationActivity.class.getName(), pageIntent.getComponent().getClassName());
        NotificationActivity buttons = open(NotificationActivity.class, pageIntent);
        // A hidden top button is INVISIBLE and keeps its space. A hidden center button is GONE and
        // the center image button shows in its place.
        assertEquals(View.INVISIBLE, buttons.findViewById(R.id.button_top_view).getVisibility());
        assertEquals(View.GONE, buttons.findViewById(R.id.button_center_view).getVisibility());
        assertEquals(View.VISIBLE, buttons.findViewById(R.id.imagebutton_center_view).getVisibility());
        assertEquals("Silent mode", ((TextView) buttons.findViewById(R.id.button_right_view)).getText().toString());
        buttons.findViewById(R.id.button_right_view).performClick();
        // Tapping the right button runs its task on the phone, asynchronously, hence the wait.
        TestHosts.settle(() -> tasker.getRanTasks().equals(Collections.singletonList("Silent mode")));
        buttons.findViewById(R.id.imagebutton_center_view).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(buttons).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void quickTaskCountdownSendsTheTaskUnlessTapped() {
        Intent quickTask = new Intent(app, LaunchTaskActivity.class).putExtra(LaunchTaskActivity.ACTION_BUNDLE_KEY, "Lights off");
        LaunchTaskActivity countdown = open(LaunchTaskActivity.class, quickTask);
        // The countdown shows the task name before anything is sent.
        assertEquals("Task: Lights off", ((TextView) countdown.findViewById(R.id.delayed_confirmation_text)).getText().toString());
        // Advancing 3000 ms of virtual time runs the countdown out. Only then is the task sent and
        // a confirmation started that names it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        TestHosts.settle(() -> tasker.getRanTasks().equals(Collections.singletonList("Lights off")));
        Intent confirmation = shadowOf(countdown).getNextStartedActivity();
        assertEquals(ConfirmationActivity.class.getName(), confirmation.getComponent().getClassName());
        assertEquals("Lights off Sent", confirmation.getStringExtra(ConfirmationActivity.EXTRA_MESSAGE));
        assertTrue(countdown.isFinishing());

        LaunchTaskActivity cancelled = open(LaunchTaskActivity.class, quickTask);
        // Tapping 1000 ms into the countdown cancels it. The screen finishes, and running past the
        // deadline starts no confirmation and runs no second task.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        cancelled.findViewById(R.id.delayed_confirmation).performClick();
        assertTrue(cancelled.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertNull(shadowOf(cancelled).getNextStartedActivity());
        assertEquals(Collections.singletonList("Lights off"), tasker.getRanTasks());

        // A launcher entry stands for a fixed task.
        LaunchTaskActivity second = open(LaunchTaskActivity.class, new Intent().setComponent(
                new ComponentName(app, "com.renterex.weartasker.activities.LaunchTaskActivity-2")));
        assertEquals("Task: Task 2", ((TextView) second.findViewById(R.id.delayed_confirmation_text)).getText().toString());
    }

    @Test
    public void voiceReplySendsTheSpokenTask() {
        Intent reply = new Intent(app, ReplyActivity.class);
        // The spoken text is attached as a remote input result, the way a real voice reply reaches
        // the screen.
        Bundle spoken = new Bundle();
        spoken.putCharSequence(ReplyActivity.EXTRA_VOICE_REPLY, "silent mode");
        RemoteInput.addResultsToIntent(new RemoteInput[]{new RemoteInput.Builder(ReplyActivity.EXTRA_VOICE_REPLY).build()}, reply, spoken);
        ReplyActivity activity = open(ReplyActivity.class, reply);
        // The reply screen finishes by itself after sending, and its confirmation reads 'Action
        // Sent'.
        TestHosts.settle(activity::isFinishing);
        assertEquals("Action Sent", shadowOf(activity).getNextStartedActivity().getStringExtra(ConfirmationActivity.EXTRA_MESSAGE));
        // Spoken 'silent mode' runs the task 'Silent mode', so the spoken text is matched to the
        // task name regardless of case.
        TestHosts.settle(() -> tasker.getRanTasks().equals(Collections.singletonList("Silent mode")));
    }

    @Test
    public void dismissActionTakesAwayItsOwnNotification() {
        // Posts two normal legacy notifications, at positions 0 and 2. Each has the four legacy
        // actions, so index 3 is dismiss.
        for (int position : new int[]{0, 2}) post(legacy(position, false));
        app.sendBroadcast(new Intent(app, DismissNotificationReceiver.class)); // no id: nothing happens
        // Idling delivers the broadcast before the count is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, notifications.size());
        // Dismissing position 2's notification must remove only that id and leave position 0.
        send(notifications.getNotification(Keys.NOTIFICATION_IDS[2]).actions[3].actionIntent);
        TestHosts.settle(() -> notifications.size() == 1);
        assertNotNull(notifications.getNotification(Keys.NOTIFICATION_IDS[0]));
    }

    @Test
    public void noteRunsItsTextOnThePhoneAndClosesWithoutText() {
        // A note opened without text finishes immediately.
        assertTrue(open(NoteActivity.class, new Intent(app, NoteActivity.class)).isFinishing());

        TestHosts.buyPro();
        // With Pro, the note text 'lights on' is sent to the phone and runs the task 'Lights on'.
        NoteActivity note = open(NoteActivity.class, new Intent(app, NoteActivity.class).putExtra(Intent.EXTRA_TEXT, "lights on"));
        assertEquals("lights on", ((TextView) note.findViewById(R.id.title_textview)).getText().toString());
        TestHosts.settle(() -> tasker.getRanTasks().equals(Collections.singletonList("Lights on")));
        // The note finishes only after virtual time passes, so each check advances the clock by
        // 100 ms.
        TestHosts.settle(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return note.isFinishing();
        });
    }

    @Test
    public void noteWithoutProShowsTheFailureAndRunsNothing() {
        // The same screen is reached through the create-note action with plain text. Without Pro
        // the loader turns red and no task runs.
        Intent shared = new Intent("com.google.android.gms.actions.CREATE_NOTE").setClass(app, NoteActivity.class)
                .setType("text/plain").putExtra(Intent.EXTRA_TEXT, "coffee maker");
        LoadingView loading = open(NoteActivity.class, shared).findViewById(R.id.loadingView);
        TestHosts.settle(() -> TestHosts.showed(loading, R.color.md_red_700));
        assertTrue(tasker.getRanTasks().isEmpty());
    }

    private Intent configure(Integer complicationId) {
        Intent intent = new Intent(app, TaskComplicationConfigActivity.class)
                .putExtra("android.support.wearable.complications.EXTRA_CONFIG_COMPLICATION_TYPE", ComplicationData.TYPE_SHORT_TEXT);
        // Without an id the extra is left out, which the configuration screen answers by finishing
        // cancelled.
        return complicationId == null ? intent : intent.putExtra("android.support.wearable.complications.EXTRA_CONFIG_COMPLICATION_ID", complicationId);
    }

    /** Picks a row of the configuration list: 0 is the launch-app row, then the phone's tasks. */
    private static void pick(TaskComplicationConfigActivity screen, int row) {
        RecyclerView list = screen.findViewById(R.id.list);
        // The list must hold exactly four rows, the launch row plus three tasks, before a pick.
        TestHosts.settle(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getItemCount() == 4);
        list.scrollToPosition(row);
        // Scrolling plus a fixed 320 by 320 measure and layout gives the target row a view holder
        // that can be clicked.
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 320);
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        assertTrue(screen.isFinishing());
        // A pick ends the screen with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    private static ComplicationData update(int complicationId, int type) {
        Intent request = new Intent(ComplicationProviderService.ACTION_COMPLICATION_UPDATE_REQUEST)
                .putExtra(ComplicationProviderService.EXTRA_COMPLICATION_ID, complicationId)
                .putExtra(ComplicationProviderService.EXTRA_COMPLICATION_TYPE, type);
        // Builds the provider service and delivers one update request. The test then reads the
        // data stored in ComplicationManager for that id.
        Robolectric.buildService(TaskComplicationService.class, request).create().startCommand(0, 1);
        return ComplicationManager.getComplicationData(complicationId);
    }

    private String text(ComplicationData data) {
        // Short-text data is read from its short text and any other type from its long text, both
        // resolved at time 0.
        return String.valueOf((data.getType() == ComplicationData.TYPE_SHORT_TEXT ? data.getShortText() : data.getLongText()).getText(app, 0));
    }

    @Test
    public void complicationIsConfiguredWithAPhoneTaskOrTheAppAndHandsItToTheWatchFace() {
        // Without Pro the configuration screen shows the no-Pro message. Tapping it cancels and
        // stores no action for id 7.
        TaskComplicationConfigActivity noPro = open(TaskComplicationConfigActivity.class, configure(7));
        TestHosts.settle(() -> noPro.findViewById(R.id.error_layout).getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.error_no_pro_task_complication_message),
                ((TextView) noPro.findViewById(R.id.error_description_textview)).getText().toString());
        noPro.findViewById(R.id.error_layout).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(noPro).getResultCode());
        assertNull(TaskComplicationStorage.getComplicationAction(app, 7));
        // With no complication id, the screen finishes cancelled at once.
        TaskComplicationConfigActivity noId = open(TaskComplicationConfigActivity.class, configure(null));
        assertTrue(noId.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(noId).getResultCode());
        // Id 9 was never configured. A short update reads 'Error', a long one gives the fuller
        // message, and the long one has no tap action.
        assertEquals("Error", text(update(9, ComplicationData.TYPE_SHORT_TEXT)));
        ComplicationData unset = update(9, ComplicationData.TYPE_LONG_TEXT);
        assertEquals("Error: Please reconfigure complication", text(unset));
        assertNull(unset.getTapAction());

        TestHosts.buyPro();
        TaskComplicationConfigActivity task = open(TaskComplicationConfigActivity.class, configure(7));
        // The adapter is attached only once tasks arrive from the phone, so the wait is on it
        // being non-null.
        TestHosts.settle(() -> ((RecyclerView) task.findViewById(R.id.list)).getAdapter() != null);
        TaskComplicationConfigAdapter rows = (TaskComplicationConfigAdapter) ((RecyclerView) task.findViewById(R.id.list)).getAdapter();
        // Row 0 is the launch-app entry, and rows 1 to 3 follow the task order installed in setUp.
        assertEquals(TaskComplicationStorage.LAUNCH_WEARTASKER_ACTION, rows.getTask(0).getTitle());
        assertEquals(Arrays.asList("Lights on", "Lights off", "Silent mode"),
                Arrays.asList(rows.getTask(1).getTitle(), rows.getTask(2).getTitle(), rows.getTask(3).getTitle()));
        // Id 7 gets row 2, 'Lights off', and id 10 gets row 3, 'Silent mode'.
        pick(task, 2);
        pick(open(TaskComplicationConfigActivity.class, configure(10)), 3);
        ComplicationData lights = update(7, ComplicationData.TYPE_SHORT_TEXT);
        assertEquals("Silent mode", text(update(10, ComplicationData.TYPE_SHORT_TEXT))); // each keeps its own task
        assertEquals("Lights off", text(lights));
        // Firing a task complication's tap action runs its stored task on the phone.
        send(lights.getTapAction());
        TestHosts.settle(() -> tasker.getRanTasks().equals(Collections.singletonList("Lights off")));

        TaskComplicationConfigActivity launcher = open(TaskComplicationConfigActivity.class, configure(8));
        // Row 0 stores the launch action. That complication shows the app name and its tap opens
        // the main screen.
        pick(launcher, 0);
        ComplicationData shortcut = update(8, ComplicationData.TYPE_LONG_TEXT);
        assertEquals(app.getString(R.string.app_name), text(shortcut));
        assertEquals(MainActivity.class.getName(), target(shortcut.getTapAction()).getComponent().getClassName());
    }
}
