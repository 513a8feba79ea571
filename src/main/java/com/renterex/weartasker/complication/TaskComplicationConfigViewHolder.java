package com.renterex.weartasker.complication;

import android.app.Activity;
import android.support.wearable.view.BoxInsetLayout;
import android.support.wearable.view.WearableRecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renterex.weartasker.R;
import com.renterex.weartasker.common.view.LoadingView;

/**
 * View holder for a task complication config
 */

public class TaskComplicationConfigViewHolder {
    public BoxInsetLayout root;
    public LoadingView loadingView;
    public WearableRecyclerView list;
    public ViewGroup loadingLayout;
    public ViewGroup errorLayout;
    public TextView errorTitleTextView;
    public TextView errorDescriptionTextView;
    public ImageView errorImageView;
    public TextView loadingTextView;

    /**
     * Looks up views in the activity's content, so this must be built after setContentView with
     * the complication configuration layout, otherwise the lookups return null. Each field requires
     * the view with that id to have the declared type.
     */
    public TaskComplicationConfigViewHolder(Activity activity) {
        root = activity.findViewById(R.id.root);
        loadingView = activity.findViewById(R.id.loadingView);
        list = activity.findViewById(R.id.list);
        loadingLayout = activity.findViewById(R.id.loading_layout);
        errorLayout = activity.findViewById(R.id.error_layout);
        errorTitleTextView = activity.findViewById(R.id.error_title_textview);
        errorDescriptionTextView = activity.findViewById(R.id.error_description_textview);
        errorImageView = activity.findViewById(R.id.error_state_imageview);
        loadingTextView = activity.findViewById(R.id.loading_textview);
    }
}
