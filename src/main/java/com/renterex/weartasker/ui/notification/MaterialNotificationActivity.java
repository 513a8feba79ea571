/*
 * Shows a four-button notification page built from a NotificationConfiguration passed as a
 * parcelable extra. onCreate reads the configuration, colours the page and sets each button's
 * icon. Taps and long presses on the left, top, right and bottom buttons then go through one
 * switch on the view id. A tap starts that button's Tasker task and shows the loading view. A long
 * press instead shows the task name in a bottom bar that slides in and slides out again after 2.5
 * seconds, and window insets shrink that bar's bottom padding.
 */
package com.renterex.weartasker.ui.notification;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.RippleDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowInsets;
import android.widget.Toast;

import com.renterex.common.MLog;
import com.renterex.common.model.NotificationConfiguration;
import com.renterex.common.util.IconUtil;
import com.renterex.weartasker.R;
import com.renterex.weartasker.common.BaseActivity;
import com.renterex.weartasker.util.TaskerTaskExecutor;

public class MaterialNotificationActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Extra key under which start and getNotificationPageIntent store the configuration, and under
     * which onCreate reads it back.
     */
    public static final String CONFIGURATION_EXTRA = "CONFIGURATION_EXTRA";
    private static final String TAG = "MaterialNotificationActivity";
    private MaterialNotificationViewHolder mViewHolder;

    private NotificationConfiguration mConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_material_notification);

        // This is null when the extra is absent; setupFromConfig, onClick and onLongClick each
        // check for that.
        mConfig = getIntent().getParcelableExtra(CONFIGURATION_EXTRA);
        mViewHolder = new MaterialNotificationViewHolder(findViewById(R.id.root));
        setupFromConfig(mConfig);

        mViewHolder.leftButton.setOnClickListener(this);
        mViewHolder.topButton.setOnClickListener(this);
        mViewHolder.rightButton.setOnClickListener(this);
        mViewHolder.bottomButton.setOnClickListener(this);

        mViewHolder.leftButton.setOnLongClickListener(this);
        mViewHolder.topButton.setOnLongClickListener(this);
        mViewHolder.rightButton.setOnLongClickListener(this);
        mViewHolder.bottomButton.setOnLongClickListener(this);

        // Registered after the view holder exists, because the inset listener reads the holder's
        // task name view.
        setupSnackbarPadding();

    }

    private void setupSnackbarPadding() {
        mViewHolder.root.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                // Any bottom system window inset is taken out of the task name's bottom padding.
                int chinSize = insets.getSystemWindowInsetBottom();
                // Setting a custom listener replaces the view's default inset handling, so the
                // root is asked to apply the insets itself as well.
                v.onApplyWindowInsets(insets);

                if (chinSize != 0) {
                    int paddingBottom = mViewHolder.taskNameTextView.getPaddingBottom();
                    // Padding shrinks by the inset but never drops below the top padding: bottom
                    // 40, top 16 and inset 30 give max(16, 10) = 16. The same floor also bounds
                    // the result if insets are dispatched again.
                    paddingBottom = Math.max(mViewHolder.taskNameTextView.getPaddingTop(), paddingBottom - chinSize);
                    mViewHolder.taskNameTextView.setPadding(mViewHolder.taskNameTextView.getPaddingLeft(),
                            mViewHolder.taskNameTextView.getPaddingTop(),
                            mViewHolder.taskNameTextView.getPaddingRight(),
                            paddingBottom);
                }

                return insets;

            }
        });
    }


    /**
     * With no configuration it logs, tells the user to set one up from Tasker, and finishes.
     * Otherwise it colours the page and maps each button's icon id to a drawable resource through
     * IconUtil.
     */
    private void setupFromConfig(NotificationConfiguration config) {
        if (config == null) {
            MLog.e(TAG, "Cannot setup when NotificationConfiguration is null");
            Toast.makeText(this, "No configuration found, setup from Tasker", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            setColor(config.getBackgroundColor());

            mViewHolder.leftIcon.setImageResource(IconUtil.getResourceIDFromIconId(mConfig.getLeftButton().getIconId()));
            mViewHolder.topIcon.setImageResource(IconUtil.getResourceIDFromIconId(mConfig.getTopButton().getIconId()));
            mViewHolder.rightIcon.setImageResource(IconUtil.getResourceIDFromIconId(mConfig.getRightButton().getIconId()));
            mViewHolder.bottomIcon.setImageResource(IconUtil.getResourceIDFromIconId(mConfig.getBottomButton().getIconId()));
        }
    }

    /**
     * Applies one background colour to the root and to every button's ripple; each button's
     * background must be a RippleDrawable, or the cast throws.
     */
    private void setColor(int color) {
        mViewHolder.root.setBackgroundColor(color);

        // Tint the ripple backgrounds of the buttons
        ((RippleDrawable) mViewHolder.leftButton.getBackground()).setTint(color);
        ((RippleDrawable) mViewHolder.topButton.getBackground()).setTint(color);
        ((RippleDrawable) mViewHolder.rightButton.getBackground()).setTint(color);
        ((RippleDrawable) mViewHolder.bottomButton.getBackground()).setTint(color);

        // The snackbar background is darkened with the configured background colour, the same
        // value setupFromConfig passes in as color.
        mViewHolder.bottomSnackbarContainer.getBackground().setColorFilter(mConfig.getBackgroundColor(), PorterDuff.Mode.DARKEN);

    }

    @Override
    public void onClick(View v) {

        // Taps do nothing without a configuration. Each button id maps to that button's task name,
        // and an unknown id is only logged.
        if (mConfig != null) {
            switch (v.getId()) {
                case R.id.top_notification_button: {
                    executeTask(mConfig.getTopButton().getTaskName());
                    break;
                }
                case R.id.bottom_notification_button: {
                    executeTask(mConfig.getBottomButton().getTaskName());
                    break;
                }
                case R.id.left_notification_button: {
                    executeTask(mConfig.getLeftButton().getTaskName());
                    break;
                }
                case R.id.right_notification_button: {
                    executeTask(mConfig.getRightButton().getTaskName());
                    break;
                }
                default: {
                    MLog.d(TAG, "Unknown click");
                }
            }
        }
    }

    public void executeTask(String taskName) {
        // A null or empty task name does nothing, so an unconfigured button neither sends a task
        // nor shows the loading view.
        if (!TextUtils.isEmpty(taskName)) {
            // The executor runs on AsyncTask.THREAD_POOL_EXECUTOR, and the loading view appears as
            // soon as it has been launched.
            new TaskerTaskExecutor(getGoogleApiClient(), taskName, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            mViewHolder.loadingView.showLoading();
        }
    }


    /**
     * Launches this activity directly with the given configuration.
     */
    public static void start(Context context, NotificationConfiguration config) {
        Intent starter = new Intent(context, MaterialNotificationActivity.class);
        starter.putExtra(CONFIGURATION_EXTRA, config);
        context.startActivity(starter);
    }

    /**
     * Builds the same intent as start but does not launch it, leaving that to the caller.
     */
    public static Intent getNotificationPageIntent(Context context, NotificationConfiguration config) {

        Intent result = new Intent(context, MaterialNotificationActivity.class);
        result.putExtra(MaterialNotificationActivity.CONFIGURATION_EXTRA, config);
        return result;

    }


    @Override
    public boolean onLongClick(View v) {


        // Uses the same id mapping as onClick. Returning true consumes the long press, so Android
        // does not also deliver a click and run the task. A missing configuration or an unknown id
        // returns false.
        if (mConfig != null) {

            String taskname;

            switch (v.getId()) {
                case R.id.top_notification_button: {
                    taskname = mConfig.getTopButton().getTaskName();
                    break;
                }
                case R.id.bottom_notification_button: {
                    taskname = mConfig.getBottomButton().getTaskName();
                    break;
                }
                case R.id.left_notification_button: {
                    taskname = mConfig.getLeftButton().getTaskName();
                    break;
                }
                case R.id.right_notification_button: {
                    taskname = mConfig.getRightButton().getTaskName();
                    break;
                }
                default: {
                    MLog.d(TAG, "Unknown click");
                    return false;
                }
            }

            showSnackBar(taskname);
            return true;
        }


        return false;
    }

    /**
     * Slides the bar up from one container height below its place, then after 2500 ms slides it
     * back down and hides it.
     */
    private void showSnackBar(String taskname) {

        mViewHolder.taskNameTextView.setText(taskname);
        mViewHolder.bottomSnackbarContainer.setVisibility(View.VISIBLE);

        // The starting offset equals the bar's own height, so the bar begins fully below its
        // resting position.
        mViewHolder.bottomSnackbarContainer.setTranslationY(mViewHolder.bottomSnackbarContainer.getHeight());
        mViewHolder.bottomSnackbarContainer.animate().translationY(0);
        mViewHolder.bottomSnackbarContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                mViewHolder.bottomSnackbarContainer.animate().translationY(mViewHolder.bottomSnackbarContainer.getHeight()).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        // INVISIBLE rather than GONE keeps the container laid out, so getHeight
                        // still gives the slide distance the next time.
                        mViewHolder.bottomSnackbarContainer.setVisibility(View.INVISIBLE);
                    }
                });
            }
        },2500);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops and hides the loading view whenever the page leaves the foreground.
        mViewHolder.loadingView.stopAndHide();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
