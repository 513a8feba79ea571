/*
 * Lets the user configure a wearable notification as a plug-in action and returns it to the host.
 * onCreate binds the form widgets and wires their listeners. It then refills the form from the
 * incoming plug-in bundle, either from a Gson-serialized LegacyNotification or from older flat
 * keys. The five task buttons keep their state in their activated flag and content description,
 * and both the restore and the save paths read and write that state. When the activity finishes,
 * the form is read back into a LegacyNotification and returned with a blurb as RESULT_OK, unless
 * the don't-save menu item has set dontSave.
 */
package com.renterex.weartasker.Tasker_Plugin;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.gson.Gson;
import plugin.tasker.util.TitleHelper;

import com.renterex.common.MLog;
import com.renterex.common.legacy.LegacyNotification;
import com.renterex.common.util.ActionCodes;
import com.renterex.common.legacy.Keys;
import com.renterex.weartasker.R;
import com.renterex.weartasker.WearTasker;
import com.renterex.weartasker.tasker.TaskerIntentHelper;
import com.renterex.weartasker.tasker.TaskerSupport;

import java.util.ArrayList;

/**
 * Edit activity of the Locale/Tasker plug-in that configures a legacy notification.
 */
public class TaskerEditActivity extends Activity {

    /**
     * Set only by the don't-save menu item. finish() reads it to choose between RESULT_CANCELED
     * and building a result, so every other way of finishing saves the form.
     */
    private boolean dontSave = false;

    private EditText messageEditText;
    private EditText titleEditText;
    private CheckBox onGoingCheckBox;
    private CheckBox fullScreenCheckBox;
    private CheckBox voiceActionCheckBox;
    private CheckBox capitalizeCheckBox;
    private CheckBox quickActionCheckBox;
    private CheckBox vibrationCheckBox;
    private Button leftButton;
    private Button topButton;
    private Button rightButton;
    private Button bottomButton;
    private Button centerButton;
    private Button capitalizeExplanationButton;
    private Button notificationIdHelpButton;
    private Button quickActionButton;
    private ImageButton centerImageButton;
    private Spinner backgroundSpinner;
    private Spinner prioritySpinner;
    private Spinner notificationIdSpinner;
    /**
     * Only restoreQuickAction assigns this, from the saved data. buildNotification writes it back
     * unchanged, so an edit keeps the icon it was opened with (0 when none was stored).
     */
    private int quickActionIconId = 0;

    /**
     * Shows a stored task name on a button. The hidden code turns the button into a black,
     * deactivated "Hidden" label without setting its content description, so buttonTaskName
     * reports it as hidden. Any other value is stored as the content description, which
     * buttonTaskName reads back on save. The button's activated flag is left as onCreate set it,
     * except for the center button, which is switched from its icon to the text form and
     * activated.
     */
    private void applyButtonLabel(Button button, String value) {
        if (value.equals(Keys.BUTTON_HIDDEN_CODE)) {
            button.setText("Hidden");
            button.setActivated(false);
            button.setTextColor(getResources().getColor(android.R.color.black));
        } else {
            button.setText(value);
            button.setContentDescription(value);
            if (button.getId() == R.id.button_center) {
                setCenterButtonVisible(true);
            }
        }
    }

    /**
     * Restores the three spinners from the flat-key format. Missing keys fall back to the first
     * background, priority 0 (PRIORITY_DEFAULT, so position 0) and notification id position 0. The
     * stored id is used directly as the spinner position.
     */
    private void restoreSpinnerSelections(Bundle bundle) {
        selectBackground(bundle.getString(Keys.NOTIFICATION_BACKGROUND_WEARSYNC_KEY, "bg_lollipop_1"));
        selectPriority(bundle.getInt(Keys.NOTIFICATION_PRIORITY_WEARSYNC_KEY, 0));
        int notificationId = bundle.getInt(Keys.NOTIFICATION_ID_WEARSYNC_KEY, 0);
        notificationIdSpinner.setSelection(notificationId);
    }

    /**
     * The center slot has two views that are never both visible. false shows the image button and
     * deactivates the text button, so the center saves as hidden. true shows the text button,
     * activated and white, so its task name is saved.
     */
    private void setCenterButtonVisible(boolean show) {
        Log.d("TaskerEditActivity", "Show center task: " + show);
        if (!show) {
            centerImageButton.setVisibility(View.VISIBLE);
            centerButton.setVisibility(View.GONE);
            centerButton.setActivated(false);
        } else {
            centerImageButton.setVisibility(View.GONE);
            centerButton.setVisibility(View.VISIBLE);
            centerButton.setActivated(true);
            centerButton.setTextColor(getResources().getColor(android.R.color.white));
        }
    }

    /**
     * Non-cancelable dialog with a single button that just closes it; used by the help buttons.
     */
    private void showInfoDialog(String msg) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Info");
        alert.setMessage(msg).setCancelable(false)
                .setPositiveButton("Got it!", null);
        AlertDialog infoDialog = alert.create();
        infoDialog.show();
    }

    /**
     * The flag is written only in the OK handler. If the dialog is dismissed another way (the
     * builder is cancelable by default), it will show again on the next open.
     */
    private void showLegacyDialogOnce() {
        if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("LEGACY_DIALOG_SHOWN", false)) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.one_time_legacy_notification_dialog_title)
                    .setMessage(R.string.one_time_legacy_notification_dialog_message)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            PreferenceManager.getDefaultSharedPreferences(TaskerEditActivity.this).edit().putBoolean("LEGACY_DIALOG_SHOWN", true).commit();
                        }
                    })
                    .show();
        }
    }

    /**
     * Restores the older flat-key format, used when the bundle has no notification JSON. Each
     * getter carries the default used for a missing key. Vibration is always checked because this
     * format stores no vibration value. The two update calls run last because they depend on the
     * final checkbox states.
     */
    private void restoreFromBundle(Bundle extra) {
        messageEditText.setText(extra.getString("com.renterex.weartasker.extra.STRING_NOTIFICATION_MESSAGE", "Swipe up to interact"));
        titleEditText.setText(extra.getString("com.renterex.weartasker.extra.STRING_NOTIFICATION_TITLE", "WearTasker"));
        onGoingCheckBox.setChecked(extra.getBoolean("com.renterex.weartasker.extra.BOOLEAN_DISMISS_AFTER_OPENING", true));
        applyButtonLabel(leftButton, extra.getString(Keys.NOTIFICATION_LEFT_BUTTON_WEARSYNC_KEY, "Left Button"));
        applyButtonLabel(rightButton, extra.getString(Keys.NOTIFICATION_RIGHT_BUTTON_WEARSYNC_KEY, "Right Button"));
        applyButtonLabel(topButton, extra.getString(Keys.NOTIFICATION_TOP_BUTTON_WEARSYNC_KEY, "Top Button"));
        applyButtonLabel(bottomButton, extra.getString(Keys.NOTIFICATION_BOTTOM_BUTTON_WEARSYNC_KEY, "Bottom Button"));
        applyButtonLabel(centerButton, extra.getString(Keys.NOTIFICATION_CENTER_BUTTON_WEARSYNC_KEY, Keys.BUTTON_HIDDEN_CODE));
        fullScreenCheckBox.setChecked(extra.getBoolean(Keys.NOTIFICATION_FULLSCREEN_WEARSYNC_KEY, true));
        restoreSpinnerSelections(extra);
        capitalizeCheckBox.setChecked(extra.getBoolean("com.renterex.weartasker.extra.BOOLEAN_CAPITALIZE_VOICEACTION", true));
        vibrationCheckBox.setChecked(true);
        restoreQuickAction(extra.getString(Keys.NOTIFICATION_QUICK_ACTION_BUTTON_TASK_WEARSYNC_KEY, Keys.BUTTON_HIDDEN_CODE), extra.getInt(Keys.NOTIFICATION_QUICK_ACTION_ICON_WEARSYNC_KEY, 0));
        voiceActionCheckBox.setChecked(extra.getBoolean("com.renterex.weartasker.extra.BOOLEAN_ENABLE_VOICE_ACTION", false));

        updateCapitalizeVisibility();
        updateQuickActionVisibility();
    }

    /**
     * Opens a task list for a button. Left, right, bottom and center need the Pro preference; top
     * and the quick action button do not. Picking an entry stores the task name as text and
     * content description, then activates the button so it saves.
     */
    private void showTaskPicker(final Button button) {
        //First check if Pro upgrade is required for set buttons
        if ((button.getId() == R.id.button_bottom || button.getId() == R.id.button_right || button.getId() == R.id.button_left || button.getId() == R.id.button_center)
                && !PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("com.renterex.weartasker.prefs.PREF_PRO_UNLOCKED", false)) {
            Toast.makeText(getApplicationContext(), "Setting this button requires the Pro Version. Get it in the main app.", Toast.LENGTH_LONG).show();
            return;
        }

        // A null list means the task provider returned no cursor, which is treated as external
        // access being off. An empty but non-null list still opens an empty dialog.
        final ArrayList<String> taskNames = loadTaskNames();

        if (taskNames == null) {
            Toast.makeText(this, "Make sure you enable Tasker External Access\nFrom Tasker -> Preferences -> Misc", Toast.LENGTH_LONG).show();
            return;
        }

        // The array and taskNames share the same order, so the dialog's index maps straight back
        // to taskNames.
        String[] items = taskNames.toArray(new String[taskNames.size()]);

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        alertDialog.setTitle("Select a Task");

        // Setting alert dialog items
        alertDialog.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                button.setText(taskNames.get(which).toString());
                button.setContentDescription(taskNames.get(which).toString());
                button.setActivated(true);
                button.setTextColor(getResources().getColor(android.R.color.white));
            }
        });

        // Showing Alert Message
        AlertDialog dialog = alertDialog.create();
        dialog.show();
    }

    /**
     * Logs whether the edit ended as a save or a cancel; called once from finish().
     */
    private void trackSaveResult(boolean successful) {
        if (successful) {
            WearTasker.getAnalytics().logEvent("legacy_notification_end_save", null);
        } else {
            WearTasker.getAnalytics().logEvent("legacy_notification_end_cancel", null);
        }
    }

    private void trackLegacyBegin() {
        WearTasker.getAnalytics().logEvent("legacy_notification_begin", null);
    }

    /**
     * The blurb is the host's short summary of the action. It is cut to the host's maximum length
     * resource; for example, with a limit of 60, a 75-character title/message text keeps only its
     * first 60 characters.
     */
    private final String buildBlurb(Context context) {

        final int maxBlurbLength =
                context.getResources().getInteger(R.integer.twofortyfouram_locale_maximum_blurb_length);

        String text = "Title: " + titleEditText.getText().toString() + "\nMessage: " + messageEditText.getText().toString();

        if (text.length() <= maxBlurbLength) {
            return text;
        }

        return text.substring(0, maxBlurbLength);
    }

    /**
     * Builds the plug-in bundle from the form. The whole notification is stored as one JSON string
     * next to this app's version code and the standard-notification action code. When the host
     * supports variable replacement, the JSON key and the two flat text keys are declared
     * replaceable.
     */
    private Bundle buildResultBundle() {

        final Bundle result = new Bundle();
        int version = getVersionCode(this);

        result.putInt("com.renterex.weartasker.extra.INT_VERSION_CODE", version);

        LegacyNotification notification = buildNotification();
        result.putString(Keys.STANDARD_NOTIFICATION_JSON, new Gson().toJson(notification));

        result.putInt(ActionCodes.ACTION_KEY, ActionCodes.STANDARD_NOTIFICATION);

        if (TaskerSupport.TaskerBundleHelper.hostSupportsVariableReplacement(TaskerEditActivity.this)) {
            TaskerSupport.TaskerBundleHelper.setVariableReplaceKeys(
                    result,
                    new String[]{
                            Keys.STANDARD_NOTIFICATION_JSON,
                            "com.renterex.weartasker.extra.STRING_NOTIFICATION_MESSAGE",
                            "com.renterex.weartasker.extra.STRING_NOTIFICATION_TITLE"
                    });
        }

        return result;
    }

    /**
     * Save-side reading of a button: a null or deactivated button maps to the hidden code, and an
     * activated one maps to the task name kept in its content description.
     */
    private String buttonTaskName(Button button) {
        if (button == null || !button.isActivated()) {
            return Keys.BUTTON_HIDDEN_CODE;
        } else {
            return button.getContentDescription().toString();
        }
    }

    /**
     * Maps spinner position to a platform priority constant, mirroring selectPriority. Positions 0
     * to 4 give DEFAULT, HIGH, MAX, LOW and MIN, and any other position falls back to DEFAULT.
     * Reordering the spinner entries requires changing both methods.
     */
    private int priorityValue() {
        switch (prioritySpinner.getSelectedItemPosition()) {
            case 0:
                return Notification.PRIORITY_DEFAULT;
            case 1:
                return Notification.PRIORITY_HIGH;
            case 2:
                return Notification.PRIORITY_MAX;
            case 3:
                return Notification.PRIORITY_LOW;
            case 4:
                return Notification.PRIORITY_MIN;
            default:
                return Notification.PRIORITY_DEFAULT;
        }
    }

    /**
     * Collects every form value into a LegacyNotification, the object that is serialized on save
     * and read back in restoreFromNotification.
     */
    private LegacyNotification buildNotification() {
        LegacyNotification notification = new LegacyNotification();
        notification.title = titleEditText.getText().toString();
        notification.description = messageEditText.getText().toString();
        String[] values = getResources().getStringArray(R.array.pref_watch_background_list_values);

        // The background spinner position indexes the values array, so the spinner entries must
        // stay in the same order as that array and as the positions used by selectBackground.
        notification.background = values[backgroundSpinner.getSelectedItemPosition()];
        notification.notificationIdPos = notificationIdSpinner.getSelectedItemPosition();

        notification.priority = priorityValue();

        notification.onGoing = onGoingCheckBox.isChecked();
        notification.fullScreen = fullScreenCheckBox.isChecked();
        notification.vibrate = vibrationCheckBox.isChecked();

        notification.left = buttonTaskName(leftButton);
        notification.top = buttonTaskName(topButton);
        notification.right = buttonTaskName(rightButton);
        notification.bottom = buttonTaskName(bottomButton);
        notification.center = buttonTaskName(centerButton);

        // When the quick action is unchecked (always the case in full-screen mode), the hidden
        // code is stored. Otherwise the task name comes from the quick action button's content
        // description.
        notification.quickAction = quickActionCheckBox.isChecked() ? quickActionButton.getContentDescription().toString() : Keys.BUTTON_HIDDEN_CODE;
        notification.quickActionIconId = quickActionIconId;

        notification.voiceReply = voiceActionCheckBox.isChecked();
        notification.capitalizeVoiceReply = capitalizeCheckBox.isChecked();

        return notification;
    }

    /**
     * Reads all task names from the task provider's "name" column in cursor order. It returns null
     * when the query gives no cursor and an empty list when there are no rows. The cursor is
     * closed before returning.
     */
    private ArrayList<String> loadTaskNames() {
        Cursor c = this.getContentResolver().query(Uri.parse("content://net.dinglisch.android.tasker/tasks"), null, null, null, null);
        ArrayList<String> result = new ArrayList<String>();

        if (c != null) {
            int taskColumn = c.getColumnIndex("name");

            while (c.moveToNext()) {
                result.add(c.getString(taskColumn));
            }

            c.close();
            return result;
        } else {
            return null;
        }
    }


    /**
     * Every way of ending the activity passes through here, including the up and save menu items.
     * The result is therefore built at the last moment, from whatever the form holds, unless
     * dontSave was set.
     */
    @Override
    public void finish() {
        boolean success = false;
        if (dontSave) {
            setResult(RESULT_CANCELED);
        } else {
            final Intent intent = new Intent();

            intent.putExtra("com.twofortyfouram.locale.intent.extra.BUNDLE", buildResultBundle());
            intent.putExtra("com.twofortyfouram.locale.intent.extra.BLURB", buildBlurb(this.getApplicationContext()));

            setResult(RESULT_OK, intent);
            success = true;
        }
        trackSaveResult(success);
        super.finish();
    }

    /**
     * Reads this package's version code for the result bundle. An UnsupportedOperationException
     * from the package manager yields 1; any other failure is rethrown unchecked.
     */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (UnsupportedOperationException es) {
            return 1;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Full-screen mode excludes the quick action, so checking it unchecks and hides the quick
     * action checkbox and its layout. Unchecking full screen only shows the checkbox again; its
     * layout reappears when the box is checked.
     */
    private void updateQuickActionVisibility() {
        if (fullScreenCheckBox.isChecked()) {
            quickActionCheckBox.setChecked(false);
            quickActionCheckBox.setVisibility(View.GONE);
            findViewById(R.id.quickActionLL).setVisibility(View.GONE);
        } else {
            quickActionCheckBox.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The capitalize option is shown only while voice action is checked. This runs from the
     * checked-change listener and after each restore.
     */
    private void updateCapitalizeVisibility() {
        if (voiceActionCheckBox.isChecked()) {
            findViewById(R.id.capitalize_ll).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.capitalize_ll).setVisibility(View.GONE);
        }
    }

    /**
     * Maps a stored background value to its spinner position 0 to 6. An unknown value leaves the
     * current selection unchanged.
     */
    private void selectBackground(String value) {
        if (value.equals("bg_lollipop_1")) {
            backgroundSpinner.setSelection(0);
        } else if (value.equals("bg_lollipop_2")) {
            backgroundSpinner.setSelection(1);
        } else if (value.equals("bg_jelly_bean_1")) {
            backgroundSpinner.setSelection(2);
        } else if (value.equals("bg_jelly_bean_2")) {
            backgroundSpinner.setSelection(3);
        } else if (value.equals("bg_kitkat_1")) {
            backgroundSpinner.setSelection(4);
        } else if (value.equals("bg_ice_cream_sandwich_1")) {
            backgroundSpinner.setSelection(5);
        } else if (value.equals("bg_black")) {
            backgroundSpinner.setSelection(6);
        }
    }

    /**
     * Inverse of priorityValue. For example, PRIORITY_LOW (-1) selects position 3, and any unknown
     * value selects position 0.
     */
    private void selectPriority(int value) {
        switch (value) {
            case Notification.PRIORITY_DEFAULT:
                prioritySpinner.setSelection(0);
                break;
            case Notification.PRIORITY_HIGH:
                prioritySpinner.setSelection(1);
                break;
            case Notification.PRIORITY_MAX:
                prioritySpinner.setSelection(2);
                break;
            case Notification.PRIORITY_LOW:
                prioritySpinner.setSelection(3);
                break;
            case Notification.PRIORITY_MIN:
                prioritySpinner.setSelection(4);
                break;
            default:
                prioritySpinner.setSelection(0);
                break;
        }
    }

    /**
     * The hidden code unchecks the quick action and leaves its layout as it is. A task name checks
     * it, shows the layout and stores the name as the button's text and content description, which
     * buildNotification reads back.
     */
    private void restoreQuickAction(String task, int iconId) {
        quickActionIconId = iconId;
        MLog.d("TaskerEditActivity", "Restoring quick action with task: " + task + " and ID: " + quickActionIconId);
        if (task.equals(Keys.BUTTON_HIDDEN_CODE)) {
            quickActionCheckBox.setChecked(false);
        } else {
            quickActionCheckBox.setChecked(true);
            quickActionButton.setText(task);
            quickActionButton.setContentDescription(task);
            findViewById(R.id.quickActionLL).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Restores the JSON format field by field, using the same helpers as the flat-key path. The
     * visibility updates run last so they see the restored checkbox states.
     */
    private void restoreFromNotification(LegacyNotification notification) {
        messageEditText.setText(notification.description);
        titleEditText.setText(notification.title);
        onGoingCheckBox.setChecked(notification.onGoing);
        applyButtonLabel(leftButton, notification.left);
        applyButtonLabel(topButton, notification.top);
        applyButtonLabel(rightButton, notification.right);
        applyButtonLabel(bottomButton, notification.bottom);
        applyButtonLabel(centerButton, notification.center);
        fullScreenCheckBox.setChecked(notification.fullScreen);
        vibrationCheckBox.setChecked(notification.vibrate);
        selectPriority(notification.priority);
        selectBackground(notification.background);
        notificationIdSpinner.setSelection(notification.notificationIdPos);
        restoreQuickAction(notification.quickAction, notification.quickActionIconId);
        voiceActionCheckBox.setChecked(notification.voiceReply);
        capitalizeCheckBox.setChecked(notification.capitalizeVoiceReply);
        updateCapitalizeVisibility();
        updateQuickActionVisibility();
    }

    /**
     * Uses TitleHelper to build the action bar subtitle from the launching intent and the app
     * name.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void updateActionBarSubtitle() {
        final ActionBar actionBar = this.getActionBar();

        actionBar.setSubtitle(TitleHelper.buildTitle(getApplicationContext(), getIntent(), this.getString(R.string.app_name)));
    }

    /**
     * Shows the calling package's icon with an up arrow. If the package cannot be found, the
     * default icon stays.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void setActionBarIcon() {
        final ActionBar actionBar = this.getActionBar();

        actionBar.setDisplayHomeAsUpEnabled(true);

        try {
            actionBar.setIcon(getPackageManager().getApplicationIcon(getCallingPackage()));
        } catch (final PackageManager.NameNotFoundException e) { /* Do nothing */ }
    }

    /**
     * Order matters here. Widgets are bound and their default activation set (four direction
     * buttons on, center off) before any restore, and listeners are attached before the bundle is
     * applied, so restored checkbox states also trigger the checked-change listener.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tasker_edit);
        // The intent and the bundle both go through TaskerIntentHelper before any extras are read
        // from them.
        TaskerIntentHelper.scrubIntent(this.getIntent());

        final Bundle localeBundle = this.getIntent().getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE");
        TaskerIntentHelper.scrubBundle(localeBundle);
        this.setTitle(TitleHelper.buildTitle(getApplicationContext(), getIntent(), getString(R.string.app_name)));

        notificationIdHelpButton = findViewById(R.id.notification_id_help_button);
        messageEditText = findViewById(R.id.messageEditText);
        titleEditText = findViewById(R.id.titleEditText);
        onGoingCheckBox = findViewById(R.id.onGoingCheckBox);
        fullScreenCheckBox = findViewById(R.id.fullScreencheckBox);
        leftButton = findViewById(R.id.button_left);
        leftButton.setActivated(true);
        topButton = findViewById(R.id.button_top);
        topButton.setActivated(true);
        centerButton = findViewById(R.id.button_center);
        centerButton.setActivated(false);
        rightButton = findViewById(R.id.button_right);
        rightButton.setActivated(true);
        bottomButton = findViewById(R.id.button_bottom);
        bottomButton.setActivated(true);
        quickActionButton = findViewById(R.id.quickActionButton);
        centerImageButton = findViewById(R.id.imageButton_center);
        backgroundSpinner = findViewById(R.id.background_spinner);
        prioritySpinner = findViewById(R.id.priority_spinner);
        notificationIdSpinner = findViewById(R.id.notification_id_spinner);
        voiceActionCheckBox = findViewById(R.id.voiceAction_checkBox);
        capitalizeCheckBox = findViewById(R.id.capitalize_checkBox);
        capitalizeExplanationButton = findViewById(R.id.capitalize_explanation_button);
        quickActionCheckBox = findViewById(R.id.quickActionCheckBox);
        vibrationCheckBox = findViewById(R.id.vibrationCheckBox);

        capitalizeExplanationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInfoDialog(getString(R.string.capitalize_checkbox_explanation));
            }
        });

        notificationIdHelpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInfoDialog("By using different notification IDs you can have multiple notifications active at the same time. If a notification with the same ID is spawned it will overwrite the currently active notification with this ID.");
            }
        });

        // Pro gate for voice actions. It runs only on user clicks, since setChecked during a
        // restore does not call click listeners.
        voiceActionCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("com.renterex.weartasker.prefs.PREF_PRO_UNLOCKED", false)) {
                    Toast.makeText(getApplicationContext(), "Voice Actions require the Pro Version. Get it in the main app.", Toast.LENGTH_LONG).show();
                    voiceActionCheckBox.setChecked(false);
                }
            }
        });

        fullScreenCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateQuickActionVisibility();
            }
        });

        quickActionCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (quickActionCheckBox.isChecked()) {
                    findViewById(R.id.quickActionLL).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.quickActionLL).setVisibility(View.GONE);
                }
            }
        });

        centerImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(getApplicationContext(), "This button will launch WearTasker or longClick to set task", Toast.LENGTH_LONG).show();
            }
        });

        // A long press on the icon switches the center slot to its text button, which can then be
        // given a task.
        centerImageButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                setCenterButtonVisible(true);
                return true;
            }
        });

        // One shared tap handler opens the task picker for all five task buttons and the quick
        // action button.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTaskPicker((Button) view);
            }
        };

        // A long press toggles whether a button's task is saved, without changing its stored name.
        // Turning off the center button also swaps it back to the icon. The quick action button
        // does not get this handler.
        View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View view) {
                Button button = (Button) view;
                if (button.isActivated()) {
                    button.setActivated(false);
                    button.setTextColor(getResources().getColor(android.R.color.black));

                    if (button.getId() == R.id.button_center) {
                        Log.d("TaskerEditActivity", "Center Button LongClick while activated, so change back to icon");
                        setCenterButtonVisible(false);
                    }

                } else {
                    button.setActivated(true);
                    button.setTextColor(getResources().getColor(android.R.color.white));
                }
                return true;
            }
        };

        leftButton.setOnClickListener(onClickListener);
        rightButton.setOnClickListener(onClickListener);
        topButton.setOnClickListener(onClickListener);
        bottomButton.setOnClickListener(onClickListener);
        centerButton.setOnClickListener(onClickListener);
        quickActionButton.setOnClickListener(onClickListener);
        leftButton.setOnLongClickListener(onLongClickListener);
        rightButton.setOnLongClickListener(onLongClickListener);
        topButton.setOnLongClickListener(onLongClickListener);
        bottomButton.setOnLongClickListener(onLongClickListener);
        centerButton.setOnLongClickListener(onLongClickListener);

        voiceActionCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateCapitalizeVisibility();
            }
        });

        // With no incoming bundle (a new action) the layout defaults and the activation set above
        // stay. The JSON key takes precedence over the flat keys.
        if (localeBundle != null) {
            if (localeBundle.containsKey(Keys.STANDARD_NOTIFICATION_JSON)) {
                Gson gson = new Gson();
                restoreFromNotification(gson.fromJson(localeBundle.getString(Keys.STANDARD_NOTIFICATION_JSON), LegacyNotification.class));
            } else {
                restoreFromBundle(localeBundle);
            }
        }

        // Run after the form is filled, so the dialog and the analytics event appear on top of the
        // restored state.
        showLegacyDialogOnce();
        trackLegacyBegin();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.twofortyfouram_locale_help_save_dontsave, menu);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            updateActionBarSubtitle();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            setActionBarIcon();
        }

        return true;
    }

    /**
     * Up and save both call finish(), which saves. Don't-save first sets dontSave so that finish()
     * cancels instead. Help opens a web page and ignores any failure to start it.
     */
    @Override
    public boolean onMenuItemSelected(final int featureId, final MenuItem item) {
        final int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        } else if (id == R.id.twofortyfouram_locale_menu_help) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("http://developer.example/android-apps/weartasker/")));
            } catch (Exception ex) {
            }
            return true;
        } else if (id == R.id.twofortyfouram_locale_menu_dontsave) {
            dontSave = true;
            finish();
            return true;
        } else if (id == R.id.twofortyfouram_locale_menu_save) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
}
