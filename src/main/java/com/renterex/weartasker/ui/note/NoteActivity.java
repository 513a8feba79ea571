/*
 * Shows one task name passed in the launching intent's EXTRA_TEXT, sends it through
 * TaskerTaskExecutor over the Google API client, and then closes. The loading view is shown while
 * the send runs. The activity finishes either when the send fails or when the loading view reports
 * that it has been hidden, so how long it stays open depends on that view.
 */
package com.renterex.weartasker.ui.note;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renterex.common.MLog;
import com.renterex.weartasker.R;
import com.renterex.weartasker.common.BaseActivity;
import com.renterex.weartasker.common.view.LoadingView;
import com.renterex.weartasker.util.TaskerTaskExecutor;
import com.renterex.weartasker.util.WearMessageAsyncTask;

public class NoteActivity extends BaseActivity implements LoadingView.LoadingViewListener {


    public static final String TAG = "NoteActivity";
    private TextView mTextView;
    private View mHeaderUnderline;

    private String mTask;

    private ImageView mIcon;
    private LoadingView mLoadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_note);

        // Without EXTRA_TEXT there is nothing to send, so the activity closes before any view is
        // bound.
        if (getIntent() == null || !getIntent().hasExtra(Intent.EXTRA_TEXT)) {
            finish();
        } else {

            // Views must be bound here, because the icon, underline and text are styled straight
            // after.
            bindViews();
            mTask = getIntent().getStringExtra(Intent.EXTRA_TEXT);

            mIcon.setImageResource(R.drawable.ic_task_black_36dp);
            mIcon.setColorFilter(getResources().getColor(R.color.md_grey_700), PorterDuff.Mode.SRC_IN);
            mHeaderUnderline.setBackgroundColor(getResources().getColor(R.color.md_grey_700));
            mTextView.setText(mTask);
            mLoadingView.setListener(this);
            // The loading view is showing and has this activity as its listener before the send
            // begins.
            mLoadingView.showLoading();

            executeTask(mTask);
        }
    }

    private void executeTask(final String task) {

        TaskerTaskExecutor taskerTaskExecutor = new TaskerTaskExecutor(getGoogleApiClient(), task, true);
        taskerTaskExecutor.setListener(new WearMessageAsyncTask.WearMessageListener() {
            @Override
            public void onMessageSend() {
                // On a successful send the header underline animates to full horizontal scale.
                mHeaderUnderline.animate().scaleX(1);
                MLog.d(TAG, "Task send: " + task);
            }

            @Override
            public void onMessageSendFailed() {
                // A failed send shows the failure state and closes the activity at once.
                mLoadingView.showFailure();
                finish();
            }
        });
        taskerTaskExecutor.execute();

    }

    private void bindViews() {
        mHeaderUnderline = findViewById(R.id.color_indicator_view);
        mTextView = findViewById(R.id.title_textview);
        mIcon = findViewById(R.id.icon_imageview);
        mLoadingView = findViewById(R.id.loadingView);
    }

    @Override
    public void onLoadingViewHidden() {
        // Whenever the loading view finishes hiding, the activity closes with it.
        finish();
    }
}
