/*
 * Finds and holds the views of the material notification layout under one root.
 * MaterialNotificationActivity then reads these package-private fields directly instead of calling
 * findViewById each time. Every view is looked up once, in the constructor.
 */
package com.renterex.weartasker.ui.notification;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.renterex.weartasker.R;
import com.renterex.weartasker.common.view.LoadingView;
import com.renterex.weartasker.common.view.TriangleEdgeView;

public class MaterialNotificationViewHolder {
    private final int layout = R.layout.activity_material_notification;
    /**
     * All fields are package-private and set only in the constructor.
     */
    FrameLayout root;
    TriangleEdgeView leftButton;
    TriangleEdgeView topButton;
    TriangleEdgeView rightButton;
    TriangleEdgeView bottomButton;

    ImageView leftIcon;
    ImageView topIcon;
    ImageView rightIcon;
    ImageView bottomIcon;

    TextView taskNameTextView;
    LoadingView loadingView;

    FrameLayout bottomSnackbarContainer;

    public MaterialNotificationViewHolder(View v) {
        // The view passed in must be the layout's FrameLayout root, or this cast throws
        // ClassCastException.
        root = (FrameLayout) v;
        // The activity attaches its click and long-click listeners to these four buttons and tells
        // them apart by these ids.
        leftButton = v.findViewById(R.id.left_notification_button);
        topButton = v.findViewById(R.id.top_notification_button);
        rightButton = v.findViewById(R.id.right_notification_button);
        bottomButton = v.findViewById(R.id.bottom_notification_button);

        leftIcon = v.findViewById(R.id.left_notification_icon);
        topIcon = v.findViewById(R.id.top_notification_icon);
        rightIcon = v.findViewById(R.id.right_notification_icon);
        bottomIcon = v.findViewById(R.id.bottom_notification_icon);

        taskNameTextView = v.findViewById(R.id.taskname);
        loadingView = v.findViewById(R.id.loadingView);

        // Container that the activity slides in and out to show a task name on a long press.
        bottomSnackbarContainer = v.findViewById(R.id.custom_snackbar_layout);
    }
}
