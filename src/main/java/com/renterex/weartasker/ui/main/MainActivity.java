package com.renterex.weartasker.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.wearable.view.WearableListView;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.renterex.weartasker.R;
import com.renterex.weartasker.common.BaseActivity;
import com.renterex.weartasker.model.Task;
import com.renterex.weartasker.ui.alltasks.view.AllTasksActivity;
import com.renterex.weartasker.ui.main.listener.OnTaskClickListener;
import com.renterex.weartasker.ui.main.presenter.IMainPresenter;
import com.renterex.weartasker.ui.main.presenter.MainPresenter;
import com.renterex.weartasker.ui.main.view.FavoritesAdapter;
import com.renterex.weartasker.ui.main.view.IMainView;
import com.renterex.weartasker.ui.main.view.MainViewHolder;
import com.renterex.weartasker.ui.taskexecuter.TaskExecuteActivity;
import com.renterex.weartasker.util.IntentUtil;
import com.renterex.weartasker.util.SettingsUtil;
import com.renterex.weartasker.util.TaskerTaskExecutor;
import com.renterex.weartasker.util.WearMessageAsyncTask;

import java.util.List;
import java.util.Stack;

/**
 * Main Activity for Wear Tasker
 */
public class MainActivity extends BaseActivity implements OnTaskClickListener, IMainView, WearableListView.ClickListener, View.OnClickListener, WearableListView.OnScrollListener {

    private static final String TAG = "MainActivity";

    private MainViewHolder mViewHolder;

    private IMainPresenter mPresenter;
    private FavoritesAdapter mAdapter;
    /**
     * The folders opened from favorites, with the current folder on top. An empty stack means the
     * favorites list is shown.
     */
    private Stack<Task> mFolderStack;

    /**
     * onCreate: Create objects and load favorites
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mViewHolder = new MainViewHolder(this);

        mPresenter = new MainPresenter(this);

        // Create folder stack
        mFolderStack = new Stack<>();

        // Create adapter for the favorites list
        mAdapter = new FavoritesAdapter();
        mViewHolder.list.setAdapter(mAdapter);
        mViewHolder.list.setHasFixedSize(true);
        mViewHolder.list.setClickListener(this);
        mViewHolder.list.addOnScrollListener(this);
        mViewHolder.errorLayout.setOnClickListener(this);

        // Paired with onDetach in onDestroy.
        mPresenter.onAttach();

        mPresenter.loadFavorites(getGoogleApiClient());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPresenter.onDetach();
        // Stops scroll callbacks from moving views of a destroyed activity.
        mViewHolder.list.removeOnScrollListener(this);
    }

    /**
     * Called when a Task or folder is clicked in the list. Navigates directly into a folder or
     * asks for confirmation to execute a task.
     *
     * @param task the task or folder that was clicked
     */
    public void onTaskClicked(Task task, View transitionView) {
        if (task.isFolder()) {
            // Pushed before loading, so that if the load fails, tapping the error pops it and
            // returns to the parent.
            mFolderStack.add(task);
            mPresenter.loadFolder(getGoogleApiClient(), task);
        } else {
            if (SettingsUtil.getInstantTasks(getApplicationContext())) {
                executeTaskInstant(task);
            } else {
                TaskExecuteActivity.start(this, task, transitionView);
            }
        }
    }

    /**
     * Executes the given task instantly without opening the execute task activity
     *
     * @param task the task to be executed
     */
    private void executeTaskInstant(Task task) {
        // Unlike the all-tasks screen, the task is identified here by its id.
        TaskerTaskExecutor taskerTaskExecutor = new TaskerTaskExecutor(getGoogleApiClient(), task.getId());
        taskerTaskExecutor.setListener(new WearMessageAsyncTask.WearMessageListener() {
            @Override
            public void onMessageSend() {
                // Success and failure are handled the same way.
                showLoadingOrFinish();
            }

            @Override
            public void onMessageSendFailed() {
                showLoadingOrFinish();
            }
        });
        taskerTaskExecutor.execute();
    }


    /**
     * Transforms the main page into a loading state.
     */
    @Override
    public void setLoadingFavorites() {
        mViewHolder.list.setVisibility(View.GONE);
        mViewHolder.errorLayout.setVisibility(View.GONE);
        mViewHolder.topEmptyRegionImageView.setVisibility(View.GONE);
        mViewHolder.loadingLayout.setVisibility(View.VISIBLE);

        mViewHolder.loadingTextView.setText(R.string.loading_favorites);
    }

    @Override
    public void setError(FavoriteError error) {
        mViewHolder.list.setVisibility(View.GONE);
        mViewHolder.loadingLayout.setVisibility(View.GONE);
        mViewHolder.topEmptyRegionImageView.setVisibility(View.GONE);
        mViewHolder.errorLayout.setVisibility(View.VISIBLE);


        switch (error) {
            case NO_FAVORITES:
                mViewHolder.errorTitleTextView.setText(R.string.no_favorites_title);
                mViewHolder.errorDescriptionTextView.setText(R.string.no_favorites_description);
                break;
            case EMPTY_FOLDER:
                mViewHolder.errorTitleTextView.setText(R.string.empty_folder_title);
                mViewHolder.errorDescriptionTextView.setText(R.string.empty_folder_description);
                break;
            case NO_CONNECTION:
                mViewHolder.errorTitleTextView.setText(R.string.no_connection_title);
                mViewHolder.errorDescriptionTextView.setText(R.string.no_connection_description);
                break;
        }

    }

    /**
     * Transforms the main page into a loading state.
     */
    @Override
    public void setLoadingFolder(String foldername) {
        mViewHolder.list.setVisibility(View.GONE);
        mViewHolder.errorLayout.setVisibility(View.GONE);
        mViewHolder.loadingLayout.setVisibility(View.VISIBLE);
        mViewHolder.topEmptyRegionImageView.setVisibility(View.GONE);

        // The folder name is inserted into the loading_task format string.
        mViewHolder.loadingTextView.setText(getString(R.string.loading_task, foldername));
    }

    /**
     * Set the main's page layout to the favorites state.
     *
     * @param favorites the tasks to be showed in the favorites list
     */
    @Override
    public void setFavorites(List<Task> favorites) {
        mViewHolder.loadingLayout.setVisibility(View.GONE);
        mViewHolder.errorLayout.setVisibility(View.GONE);
        mViewHolder.list.setVisibility(View.VISIBLE);
        mViewHolder.topEmptyRegionImageView.setVisibility(View.VISIBLE);
        mViewHolder.topEmptyRegionImageView.setImageResource(R.drawable.ic_home_black_48dp);

        // Set mode for adapter: Favorites
        mAdapter.setAddBackButton(false);
        mAdapter.setAddAllTasksButton(true);

        // Updates the tasks shown in the list
        mAdapter.setTasks(favorites);
        // Called right after setTasks to refresh the visible list.
        mAdapter.notifyDataSetChanged();

        // Move list to top
        mViewHolder.list.scrollToPosition(0);

        animateListIn();
    }


    private void animateListIn() {
        // Fades the up/home icon in, or slides it back into place if it was scrolled away
        if (mViewHolder.topEmptyRegionImageView.getTranslationY() == 0) {
            mViewHolder.topEmptyRegionImageView.setAlpha(0f);
            mViewHolder.topEmptyRegionImageView.animate().alpha(1f);
        } else {
            mViewHolder.topEmptyRegionImageView.setAlpha(1f);
            mViewHolder.topEmptyRegionImageView.animate().setInterpolator(new DecelerateInterpolator()).translationY(0);
        }

        // Animates the list
        mViewHolder.list.setAlpha(0f);
        mViewHolder.list.animate().alpha(1f);
    }

    /**
     * Set the main's page layout to the folder navigation state.
     *
     * @param tasks  the tasks in the new folder
     * @param folderTitle the title of the folder that has been navigated to
     */
    @Override
    public void setFolder(List<Task> tasks, String folderTitle) {
        mViewHolder.loadingLayout.setVisibility(View.GONE);
        mViewHolder.errorLayout.setVisibility(View.GONE);
        mViewHolder.list.setVisibility(View.VISIBLE);
        mViewHolder.topEmptyRegionImageView.setVisibility(View.VISIBLE);
        mViewHolder.topEmptyRegionImageView.setImageResource(R.mipmap.folder_up_arrow);

        // Set mode for adapter: Folder
        mAdapter.setAddBackButton(true);
        mAdapter.setAddAllTasksButton(false);

        // Updates the tasks shown in the list
        mAdapter.setTasks(tasks);
        mAdapter.notifyDataSetChanged();

        mViewHolder.list.scrollToPosition(0);

        animateListIn();
    }

    @Override
    /**
     * Redirect clicks to either back button or onTaskClicked
     */
    public void onClick(WearableListView.ViewHolder viewHolder) {
        Task task = mAdapter.getTask(viewHolder.getAdapterPosition());
        // A null task is the extra non-task row. In favorites (empty stack) that row opens all
        // tasks; inside a folder it goes back.
        if (task == null) {
            if (mFolderStack.isEmpty()) {
                startAllTasksActivity();
            } else {
                onTopEmptyRegionClick();
            }
        } else {
            onTaskClicked(task, viewHolder.itemView);
        }
    }

    @Override
    /**
     * Called when a back button (arrow or home) is clicked in the list. Either goes a folder up or
     * navigates to the favorites screen.
     */
    public void onTopEmptyRegionClick() {
        // The guard avoids EmptyStackException when back is pressed while favorites are already
        // shown.
        if (!mFolderStack.isEmpty()) {
            mFolderStack.pop();
        }

        // Example: with stack [A, B], B is popped and A is reloaded. With stack [A], favorites are
        // loaded.
        if (mFolderStack.isEmpty()) {
            mPresenter.loadFavorites(getGoogleApiClient());
        } else {
            mPresenter.loadFolder(getGoogleApiClient(), mFolderStack.peek());
        }
    }

    @Override
    public void onClick(View v) {
        // Only the error layout uses this listener, so tapping an error goes one level up.
        switch (v.getId()) {
            case R.id.error_layout:
                onTopEmptyRegionClick();
                break;
        }
    }

    /**
     * Starts the All tasks activity
     */
    private void startAllTasksActivity() {
        AllTasksActivity.startForResult(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored.
        if (resultCode == RESULT_OK) {
            // Returning from the task execute screen
            if (requestCode == TaskExecuteActivity.REQUEST_CODE) {
                showLoadingOrFinish();
                // The all tasks screen asked to close the app
            } else if (requestCode == AllTasksActivity.REQUEST_CODE && IntentUtil.isRequestFinishIntent(data)) {
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Unlike the all-tasks screen, this sets no result, because nothing waits for one.
     */
    private void showLoadingOrFinish() {
        if (SettingsUtil.getInstantExit(this)) {
            finish();
        } else {
            mViewHolder.loadingView.showLoading();
        }
    }


    /**
     * Moves the up/home icon along with the list while scrolling.
     *
     * @param scroll the scrolled distance
     */
    @Override
    public void onScroll(int scroll) {
        // Moves the icon opposite to the scroll. Example: scrolling by 30 shifts it from 0 to -30,
        // and scrolling back by -30 returns it to 0. The offset builds up until animateListIn
        // resets it.
        mViewHolder.topEmptyRegionImageView.setTranslationY(mViewHolder.topEmptyRegionImageView.getTranslationY() + scroll * -1);
    }

    @Override
    public void onAbsoluteScrollChange(int scroll) {
    }

    @Override
    public void onScrollStateChanged(int scrollState) {
    }

    @Override
    public void onCentralPositionChanged(int centralPosition) {
    }
}
