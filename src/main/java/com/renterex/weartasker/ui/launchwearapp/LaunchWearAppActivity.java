/*
 * Lets a Tasker user pick a reachable watch and an app on it, then returns the choice to Tasker as
 * a plugin result. When the API client connects, onConnected looks up nodes with the WearTasker
 * capability and fills the spinner. Choosing a node sends "/wear/requestapps" to it, and its
 * "/wear/apps" reply is parsed into the app list. Tapping an app builds the result intent and
 * finishes. A single 7500 ms timeout runnable, reposted before each request and cancelled when
 * results arrive, switches the screen to the error layout; the retry button starts loading again.
 */
package com.renterex.weartasker.ui.launchwearapp;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import com.renterex.common.MLog;
import com.renterex.common.model.WearAppInfo;
import com.renterex.common.util.ActionCodes;
import com.renterex.common.util.CommunicationUtil;
import com.renterex.weartasker.R;
import com.renterex.weartasker.Tasker_Plugin.TaskerEditActivity;
import com.renterex.weartasker.billing.ProStatusStore;
import com.renterex.weartasker.tasker.TaskerSupport;
import com.renterex.weartasker.ui.GoogleApiActivity;
import com.renterex.weartasker.ui.MainActivity;
import com.renterex.weartasker.ui.stats.view.WatchSpinnerAdapter;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.CapabilityApi;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;
import com.google.firebase.crash.FirebaseCrash;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class LaunchWearAppActivity extends GoogleApiActivity implements AdapterView.OnItemSelectedListener,
        WearAppAdapter.OnAppSelectedListener,
        ResultCallback<CapabilityApi.GetCapabilityResult>,
        MessageApi.MessageListener
{
    /**
     * Set only by onItemSelected and null until the spinner makes a selection; buildLaunchBundle,
     * requestAppList, the reply filter and the blurb all read it.
     */
    private Node selectedNode;
    private Spinner nodeSpinner;
    private RecyclerView appList;
    private WearAppAdapter appAdapter;
    private ProgressBar progressBar;
    private ViewGroup errorLayout;

    /**
     * Created in onCreate, so the other methods assume onCreate has already run.
     */
    private Handler timeoutHandler;
    /**
     * Fires showError if no result cancels it within 7500 ms; callers remove it before reposting,
     * so at most one timeout is pending.
     */
    private Runnable timeoutRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            showError();
        }
    };

    /**
     * Packs what the plugin needs to launch the app later: the plugin version code, the chosen
     * node id, the package name and action code 2002 under ActionCodes.ACTION_KEY.
     */
    private Bundle buildLaunchBundle(String packageName)
    {
        Bundle b = new Bundle();
        b.putInt("com.renterex.weartasker.extra.INT_VERSION_CODE", TaskerEditActivity.getVersionCode(this));
        b.putString("LAUNCH_WEAR_APP_NODE_ID", selectedNode.getId());
        b.putString("LAUNCH_WEAR_APP_PACKAGE_NAME", packageName);
        b.putInt(ActionCodes.ACTION_KEY, 2002);
        return b;
    }

    private void showApps(List<WearAppInfo> apps)
    {
        // A reply arrived, so the pending timeout must not replace the list with the error view.
        timeoutHandler.removeCallbacks(timeoutRunnable);
        progressBar.setVisibility(View.GONE);
        appList.setVisibility(View.VISIBLE);

        // The adapter and layout manager are set up once, and later replies (after retry or a node
        // change) only swap the list.
        if(appAdapter == null)
        {
            appAdapter = new WearAppAdapter(apps, this);
            appList.setLayoutManager(new LinearLayoutManager(this));
            appList.setAdapter(appAdapter);
            appAdapter.setOnAppSelectedListener(this);
        }
        else
        {
            appAdapter.setApps(apps);
        }
    }

    /**
     * The Copy button puts the literal variable name on the clipboard so the user can paste it
     * into a Tasker action.
     */
    private void showInfoDialog()
    {
        new AlertDialog.Builder(this).setTitle("Information")
                .setMessage("Use this task to quickly launch any app on your Android Wear device. After executing this task the " +
                        "variable %launched_wear_app_package will contain the launched app's package name.")
                .setPositiveButton("Copy", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        ((ClipboardManager)getSystemService(CLIPBOARD_SERVICE))
                                .setPrimaryClip(ClipData.newPlainText("%launched_wear_app_package", "%launched_wear_app_package"));
                    }
                })
                .setNegativeButton("Dismiss", null)
                .show();
    }

    private void showError()
    {
        timeoutHandler.removeCallbacks(timeoutRunnable);
        appList.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
    }

    /**
     * An adapter-less spinner means node discovery never succeeded, so discovery runs again;
     * otherwise only the app list is requested again from the current node.
     */
    private void loadApps()
    {
        //Check if nodeSpinner is set, if it's empty we should load the nodes
        if(nodeSpinner.getAdapter() == null)
        {
            progressBar.setVisibility(View.VISIBLE);
            errorLayout.setVisibility(View.GONE);
            appList.setVisibility(View.GONE);

            // Restarts the 7500 ms window for the capability lookup; onResult does not cancel it,
            // so it keeps running into the app request, which restarts it again.
            timeoutHandler.removeCallbacks(timeoutRunnable);
            timeoutHandler.postDelayed(timeoutRunnable, 7500);

            // One branch calls connect() and leaves the capability lookup to onConnected. The other runs
            // the lookup directly.
            if (!getGoogleApiClient().isConnected())
            {
                getGoogleApiClient().connect();
            }
            else
            {
                Wearable.CapabilityApi.getCapability(getGoogleApiClient(), CommunicationUtil.WEARTASKER_WEAR_CAPABILITY, CapabilityApi.FILTER_REACHABLE).setResultCallback(this);
            }
        }
        else
        {
            requestAppList();
        }
    }

    /**
     * Sends an empty request to the selected node; the reply comes back through onMessageReceived,
     * not as a result of this call.
     */
    private void requestAppList()
    {
        timeoutHandler.removeCallbacks(timeoutRunnable);
        timeoutHandler.postDelayed(timeoutRunnable, 7500);
        Wearable.MessageApi.sendMessage(getGoogleApiClient(), selectedNode.getId(), "/wear/requestapps", null);

        progressBar.setVisibility(View.VISIBLE);
        appList.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
    }

    @Override
    public void onConnected(Bundle bundle)
    {
        // Every connection, including the one started by loadApps, triggers a fresh capability
        // lookup whose result goes to onResult.
        super.onConnected(bundle);
        Wearable.CapabilityApi.getCapability(getGoogleApiClient(), CommunicationUtil.WEARTASKER_WEAR_CAPABILITY, CapabilityApi.FILTER_REACHABLE).setResultCallback(this);
    }

    @Override
    public void onAppSelected(WearAppInfo app)
    {
        // The Pro status is checked again at selection time, so a lapsed license cancels the
        // result instead of saving the action.
        if(!ProStatusStore.isProUnlocked(this))
        {
            FirebaseCrash.log("Could not retrieve Pro License when saving in LaunchWearAppActivity");
            Toast.makeText(this, "Could not retrieve your Pro License.", Toast.LENGTH_SHORT).show();
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
        else
        {
            final Intent resultIntent = new Intent();
            // The blurb shows the watch name and package on two lines, for example
            // "Watch\ncom.example.app".
            resultIntent.putExtra("com.twofortyfouram.locale.intent.extra.BUNDLE", buildLaunchBundle(app.getPackageName()));
            resultIntent.putExtra("com.twofortyfouram.locale.intent.extra.BLURB", selectedNode.getDisplayName() + "\n" + app.getPackageName());
            // Asks the host for a 5000 ms timeout, but only when its extras say it supports one.
            if (TaskerSupport.TaskerBundleHelper.hostSupportsTimeout(getIntent().getExtras()))
            {
                TaskerSupport.TaskerBundleHelper.requestTimeout(resultIntent, 5000);
            }
            setResult(Activity.RESULT_OK, resultIntent);
            finish();
        }
    }

    @Override
    public void onResult(CapabilityApi.GetCapabilityResult capabilityResult)
    {
        Set<Node> nodes;
        // The node set is assigned inside the condition, so it is read only after the status check
        // succeeds; a failed lookup or an empty set both end in showError.
        if(capabilityResult.getStatus().isSuccess() && (nodes = capabilityResult.getCapability().getNodes()).size() != 0)
        {
            List<Node> nodeList = new ArrayList<>(nodes.size());
            nodeList.addAll(nodes);
            // Setting the adapter lets the Spinner report its first selection to onItemSelected,
            // which selects a node and requests its apps.
            WatchSpinnerAdapter nodeAdapter = new WatchSpinnerAdapter(nodeList, this);
            nodeSpinner.setAdapter(nodeAdapter);
        }
        else
        {
            showError();
        }
    }

    @Override
    public void onMessageReceived(final MessageEvent messageEvent)
    {
        // The raw payload is logged before any filtering, including messages on other paths.
        MLog.d("LaunchWearAppActivity", "MessageEvent: " + new String(messageEvent.getData()));
        // Only replies on "/wear/apps" whose source node is the selected node are handled.
        // Replies from any other node are ignored.
        if("/wear/apps".equals(messageEvent.getPath()) && selectedNode.getId().equals(messageEvent.getSourceNodeId()))
        {
            try
            {
                Gson gson = new Gson();
                // The TypeToken keeps the generic element type, so Gson builds WearAppInfo objects
                // instead of maps.
                List<WearAppInfo> apps = gson.fromJson(new String(messageEvent.getData()),
                        new TypeToken<List<WearAppInfo>>(){}.getType());

                // A null or empty result is shown as an error, so the list is never displayed
                // empty.
                if(apps == null || apps.isEmpty())
                {
                    showError();
                }
                else
                {
                    showApps(apps);
                }
            }
            catch (JsonSyntaxException exception)
            {
                showError();
            }
        }
    }

    @Override
    public void onBackPressed()
    {
        // Back always returns a cancelled result, so Tasker saves no action.
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_launch_wear_app);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("");

        timeoutHandler = new Handler();
        // Covers the first node discovery: if no node list or app reply arrives within 7500 ms,
        // the error view appears.
        timeoutHandler.postDelayed(timeoutRunnable, 7500);

        nodeSpinner = findViewById(R.id.spinner);
        appList = findViewById(R.id.list);
        progressBar = findViewById(R.id.loader);
        errorLayout = findViewById(R.id.error_layout);

        findViewById(R.id.retry_button).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view)
            {
                loadApps();
            }
        });

        nodeSpinner.setOnItemSelectedListener(this);

        // Registered here and removed in onDestroy, so replies are delivered only while the
        // activity exists.
        Wearable.MessageApi.addListener(getGoogleApiClient(), this);

        // Without Pro the dialog cannot be dismissed; both buttons return a cancelled result and
        // finish, and Purchase also opens MainActivity with the purchase flag.
        if(!ProStatusStore.isProUnlocked(this))
        {
            new AlertDialog.Builder(this)
            .setTitle("Go Pro")
            .setMessage("Thanks for your interest in WearTasker, to be able to launch Wear Apps using Tasker please upgrade to the Pro version!")
            .setPositiveButton("Purchase", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    Intent startActivityIntent = new Intent(getApplicationContext(), MainActivity.class);
                    startActivityIntent.putExtra("PURCHASE_PRO_EXTRA", true);
                    startActivity(startActivityIntent);

                    setResult(RESULT_CANCELED);
                    finish();
                }
            })
            .setNegativeButton("Close", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    setResult(RESULT_CANCELED);
                    finish();
                }
            })
            .setCancelable(false)
            .show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_launch_wear_apps, menu);
        return true;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        Wearable.MessageApi.removeListener(getGoogleApiClient(), this);
        // Drops any pending timeout so showError cannot run on views of a destroyed activity.
        timeoutHandler.removeCallbacks(timeoutRunnable);
        timeoutRunnable = null;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id)
    {
        // Every selection, including the spinner's first one, sends a new app request to that
        // node.
        selectedNode = (Node) adapterView.getItemAtPosition(position);
        requestAppList();
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView)
    {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Only the info item is handled here; other items go to the superclass.
        if(item.getItemId() == R.id.action_info)
        {
            showInfoDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
