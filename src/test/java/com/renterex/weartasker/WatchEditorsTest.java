/*
 * Tests the two phone-side plugin editors that read from the watch under Robolectric. The stats
 * editor lists the connected nodes and shows one node's connection and battery values, then saves
 * the chosen node id. The launch editor lists the watch's apps and saves one only after Pro is
 * bought. Each test opens an editor with an edit intent and waits through TestHosts.settle until
 * the loading, list or error views change. It then saves through the menu or a row tap and checks
 * the result bundle and blurb with the helpers shared from PluginEditorsTest. The tests steer the
 * editors by changing the wearable host's node list and connection flags.
 */
package com.renterex.weartasker;

import static com.renterex.weartasker.PluginEditorsTest.blurb;
import static com.renterex.weartasker.PluginEditorsTest.edit;
import static com.renterex.weartasker.PluginEditorsTest.menu;
import static com.renterex.weartasker.PluginEditorsTest.open;
import static com.renterex.weartasker.PluginEditorsTest.saved;
import static com.renterex.weartasker.PluginEditorsTest.tapRow;
import static com.renterex.weartasker.PluginEditorsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.wearable.standin.WearableHost;
import com.renterex.weartasker.ui.launchwearapp.LaunchWearAppActivity;
import com.renterex.weartasker.ui.stats.view.StatsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The editors that ask the watch: watch stats, and launching a wear app. */
@RunWith(RobolectricTestRunner.class)
public class WatchEditorsTest {

    @Test
    public void statsEditorShowsTheWatchesStatsAndSavesTheChosenOne() {
        // Sets a battery of 21 on a scale of 50. The assertion below expects 42, which is 21 out
        // of 50 as a percentage.
        TestHosts.setBattery(21, 50, BatteryManager.BATTERY_STATUS_CHARGING);
        // Adds a second node that runs the watch program, so the spinner holds two entries and
        // this node's id sits at position 1.
        String second = WearableHost.addNode(WearTaskerWear.class.getName());
        StatsActivity editor = open(StatsActivity.class, edit(null));
        Spinner spinner = editor.findViewById(R.id.spinner);
        // The spinner fills asynchronously, so the counts and texts below are only stable once the
        // loading layout has gone.
        TestHosts.settle(() -> editor.findViewById(R.id.loading_layout).getVisibility() == View.GONE);
        assertEquals(2, spinner.getCount());
        assertEquals("WearTaskerWear", text(spinner.getSelectedView(), R.id.watch_name_textview));
        // getDropDownView builds row 1's view directly, because only the selected row has a view
        // in the spinner itself.
        assertEquals(second, text(spinner.getAdapter().getDropDownView(1, null, spinner), R.id.watch_id_textview));
        assertEquals("Connected: true", text(editor, R.id.bluetooth_connected_textview));
        assertEquals("Battery level: 42", text(editor, R.id.battery_level_textview));
        assertEquals("Battery state: charging", text(editor, R.id.battery_state_textview));

        // A value's tap copies the Tasker variable it is returned in.
        editor.findViewById(R.id.battery_level_textview).performClick();
        ClipboardManager clipboard = (ClipboardManager) editor.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("%wear_battery_level", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Choosing the second node reloads its stats, so the test waits on the loading layout
        // again before saving.
        spinner.setSelection(1);
        TestHosts.settle(() -> editor.findViewById(R.id.loading_layout).getVisibility() == View.GONE);
        menu(editor, R.id.action_save);
        Bundle bundle = saved(editor);
        // The launch editor below saves under 2002, so this key tells the two saved actions apart.
        assertEquals(2001, bundle.getInt("com.renterex.ACTION_KEY.int"));
        // The version code only has to exceed 22, not match an exact value.
        assertTrue(bundle.getInt("com.renterex.weartasker.extra.INT_VERSION_CODE") > 22);
        assertEquals(second, bundle.getString("WEAR_STATS_NODE_ID"));
        assertEquals("WearTaskerWear 2", blurb(editor));

        // Reopening with the saved bundle checks the round trip: once loading ends, the stored
        // node id must preselect position 1.
        StatsActivity again = open(StatsActivity.class, edit(bundle));
        Spinner preselected = again.findViewById(R.id.spinner);
        TestHosts.settle(() -> again.findViewById(R.id.loading_layout).getVisibility() == View.GONE);
        assertEquals(1, preselected.getSelectedItemPosition());
    }

    @Test
    public void statsEditorRefusesToSaveWithoutAWatch() {
        // With the only paired node disconnected, no node is listed, so the editor reaches its
        // error layout with nothing selected.
        WearableHost.setConnected(WearableHost.pairedNodeId(), false);
        StatsActivity editor = open(StatsActivity.class, edit(null));
        TestHosts.settle(() -> editor.findViewById(R.id.error_layout).getVisibility() == View.VISIBLE);
        menu(editor, R.id.action_save);
        // Saving without a selected watch leaves the result cancelled and gives the reason in a
        // toast.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
        assertEquals("Select a watch to save this action", ShadowToast.getTextOfLatestToast());
    }

    /** Waits for the watch's apps and returns the row of this package. */
    static int appRow(Activity editor, String packageName) {
        RecyclerView list = editor.findViewById(R.id.list);
        // Visibility alone is not enough. Idling the main looper lets the RecyclerView bind its
        // rows, so each findViewHolderForAdapterPosition below returns a holder.
        TestHosts.settle(() -> list.getVisibility() == View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idle();
        for (int row = 0; row < list.getAdapter().getItemCount(); row++)
            if (packageName.equals(text(list.findViewHolderForAdapterPosition(row).itemView, R.id.app_package_textview)))
                return row;
        // Fails with the missing package's name instead of returning a row that does not exist.
        throw new AssertionError(packageName + " not listed");
    }

    @Test
    public void launchEditorSavesTheChosenAppOnlyWithPro() throws Exception {
        TestHosts.installApp("com.acme.stopwatch", "Stopwatch");
        // Without Pro the editor opens under a Go Pro dialog. Tapping a row still reaches the save
        // path, which refuses with a cancelled result and a license toast.
        LaunchWearAppActivity refused = open(LaunchWearAppActivity.class, edit(null));
        AlertDialog goPro = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Go Pro", text(goPro.getWindow().getDecorView(), androidx.appcompat.R.id.alertTitle));
        tapRow(refused.getWindow().getDecorView(), R.id.list, appRow(refused, "com.acme.stopwatch"));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(refused).getResultCode());
        assertEquals("Could not retrieve your Pro License.", ShadowToast.getTextOfLatestToast());

        TestHosts.buyPro();
        // This editor is opened with a host capabilities extra. The saved result is later checked
        // for a requested timeout of 5000.
        LaunchWearAppActivity editor = open(LaunchWearAppActivity.class, edit(null)
                .putExtra("net.dinglisch.android.tasker.extras.HOST_CAPABILITIES", 32));
        int row = appRow(editor, "com.acme.stopwatch");
        View list = editor.findViewById(R.id.list);
        assertEquals("Stopwatch", text(((RecyclerView) list).findViewHolderForAdapterPosition(row).itemView, R.id.app_name_textview));
        tapRow(editor.getWindow().getDecorView(), R.id.list, row);
        Bundle bundle = saved(editor);
        assertEquals(2002, bundle.getInt("com.renterex.ACTION_KEY.int"));
        assertEquals("com.acme.stopwatch", bundle.getString("LAUNCH_WEAR_APP_PACKAGE_NAME"));
        // No node was picked by hand, so the paired node's id is the one saved.
        assertEquals(WearableHost.pairedNodeId(), bundle.getString("LAUNCH_WEAR_APP_NODE_ID"));
        assertEquals("WearTaskerWear\ncom.acme.stopwatch", blurb(editor));
        assertEquals(5000, shadowOf(editor).getResultIntent().getIntExtra("net.dinglisch.android.tasker.extras.REQUESTED_TIMEOUT", 0));
    }

    @Test
    public void launchEditorShowsTheErrorWhenTheWatchDoesNotAnswer() {
        TestHosts.buyPro();
        LaunchWearAppActivity editor = open(LaunchWearAppActivity.class, edit(null));
        // Waiting for the editor's own package row shows the first load finished before the watch
        // is disconnected.
        appRow(editor, editor.getPackageName());
        WearableHost.setConnected(WearableHost.pairedNodeId(), false);
        editor.findViewById(R.id.retry_button).performClick();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.loader).getVisibility());
        // Advances 7500 ms of virtual time so the request the disconnected watch never answers
        // gives way to the error layout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(7500));
        assertEquals(View.VISIBLE, editor.findViewById(R.id.error_layout).getVisibility());
        assertEquals(View.GONE, editor.findViewById(R.id.list).getVisibility());

        // Reconnecting and retrying must bring the list back and hide the error again.
        WearableHost.setConnected(WearableHost.pairedNodeId(), true);
        editor.findViewById(R.id.retry_button).performClick();
        appRow(editor, editor.getPackageName());
        assertEquals(View.GONE, editor.findViewById(R.id.error_layout).getVisibility());
    }
}
