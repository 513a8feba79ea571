package com.renterex.weartasker.ui.main.view;

import android.app.Activity;
import android.support.wearable.view.BoxInsetLayout;
import android.support.wearable.view.WearableListView;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renterex.weartasker.R;
import com.renterex.weartasker.common.view.LoadingView;

/**
 * Looks up the main screen's views from the activity. Build this only after the content view is
 * set, since findViewById returns null before then. A lookup throws ClassCastException if an id
 * points at a different view type.
 */
public class MainViewHolder {
    private static final int layout = R.layout.activity_main;

    public BoxInsetLayout root;
    public LoadingView loadingView;
    public WearableListView list;
    public ImageView topEmptyRegionImageView;

    public ViewGroup loadingLayout;
    public ViewGroup errorLayout;

    public TextView errorTitleTextView;
    public TextView errorDescriptionTextView;
    public ImageView errorImageView;
    public TextView loadingTextView;

    public MainViewHolder(Activity activity) {
        root = activity.findViewById(R.id.root);
        loadingView = activity.findViewById(R.id.loadingView);
        list = activity.findViewById(R.id.list);
        topEmptyRegionImageView = activity.findViewById(R.id.top_empty_region_imageview);

        loadingLayout = activity.findViewById(R.id.loading_layout);
        errorLayout = activity.findViewById(R.id.error_layout);
        errorTitleTextView = activity.findViewById(R.id.error_title_textview);
        errorDescriptionTextView = activity.findViewById(R.id.error_description_textview);
        errorImageView = activity.findViewById(R.id.error_state_imageview);
        loadingTextView = activity.findViewById(R.id.loading_textview);
    }
}
