/*
 * The driver's main screen: a four-tab bar swaps fragments into one container, while Play services
 * location updates are sent to a background service through a PendingIntent. onCreate asks for
 * permissions, builds the API client and location request, selects the home tab, handles the
 * launch intent and then checks location settings, which leads to onResult and possibly
 * onActivityResult. An intent carrying a parcelable order opens a non-cancelable offer dialog with
 * a map and a countdown fed through onAmountSelected; closing it declines the order and accepting
 * it leads to showOrderDetails. A deep link with the app's scheme shows a credit result dialog
 * instead. The offer dialog, its countdown label and the activity's fragment manager are shared by
 * several closing paths, each of which removes the dialog's map fragment before dismissing it.
 */
package co.zalretra.hamloodriver.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import co.zalretra.hamloodriver.HamlooApplication;
import co.zalretra.hamloodriver.HamlooWebService;
import co.zalretra.hamloodriver.R;
import co.zalretra.hamloodriver.adapter.MultiDestinationAdapter;
import co.zalretra.hamloodriver.adapter.OriginAdapter;
import co.zalretra.hamloodriver.fragment.HomeFragment;
import co.zalretra.hamloodriver.fragment.IncomeFragment;
import co.zalretra.hamloodriver.fragment.ProfileFragment;
import co.zalretra.hamloodriver.fragment.TransactionFragment;
import co.zalretra.hamloodriver.listeners.ActionListener;
import co.zalretra.hamloodriver.listeners.AmountListener;
import co.zalretra.hamloodriver.socket.OrderEventHandler;
import co.zalretra.hamloodriver.socket.SocketManager;
import co.zalretra.hamloodriver.model.NotifOrderBean;
import co.zalretra.hamloodriver.model.OrderBean;
import co.zalretra.hamloodriver.model.OrderResponseBean;
import co.zalretra.hamloodriver.model.OrdersResponseBean;
import co.zalretra.hamloodriver.model.OriginBean;
import co.zalretra.hamloodriver.model.PackageColor;
import co.zalretra.hamloodriver.model.StatusResponseBean;
import co.zalretra.hamloodriver.model.TimeDistanceBean;
import co.zalretra.hamloodriver.service.LocationUpdatesIntentService;
import co.zalretra.hamloodriver.util.AppUtils;
import co.zalretra.hamloodriver.util.RequestManager;
import co.zalretra.hamloodriver.widget.CircularProgress;
import co.zalretra.hamloodriver.widget.CustomActionbar;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MainActivity extends AppCompatActivity implements AmountListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, ResultCallback<LocationSettingsResult> {

    public static boolean isRunning = false;
    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * When set, onBackPressed hands the whole back action to this listener and skips the exit
     * confirmation; onDestroy clears it.
     */
    protected ActionListener backPressListener;
    private CustomActionbar actionBar;
    private RelativeLayout tab1Layout, tab2Layout, tab3Layout, tab4Layout;
    private TextView tab1Title, tab2Title, tab3Title, tab4Title;
    private ImageView tab1Image, tab2Image, tab3Image, tab4Image;
    /**
     * The countdown label of the most recently built offer dialog; onAmountSelected writes to it,
     * and it is reassigned only when showPushOrderDialog builds a new dialog.
     */
    private TextView timerText;
    /**
     * pushOrderDialog is non-null only while an offer is shown; every closing path removes its map
     * fragment, dismisses it and sets it back to null. multiDestinationDialog is replaced on each
     * tap of the multi-destination indicator.
     */
    private Dialog pushOrderDialog, multiDestinationDialog;
    private LinearLayoutCompat tabsLayout;

    /**
     * Obtained in onCreate and started again on every onResume.
     */
    private SocketManager socketManager;

    private GoogleApiClient googleApiClient;
    /**
     * One request object shared by all update registrations; its intervals are overwritten just
     * before each requestLocationUpdates call (5000/3000 ms in the foreground, 18000/9000 ms from
     * onStop).
     */
    private LocationRequest locationRequest;
    /**
     * Built once from locationRequest, so buildLocationSettings must run after initGoogleApi has
     * created that request.
     */
    private LocationSettingsRequest locationSettingsRequest;

    @Override
    public void onResume() {
        super.onResume();
        // Set to true here and back to false in onPause, so within this activity the flag follows
        // its foreground period.
        HamlooApplication.getInstance().setBusy(true);
        // This registration is paired with the unregister call in onPause; Android throws
        // IllegalArgumentException when unregistering a receiver that is not registered.
        registerReceiver(restartReceiver, new IntentFilter("co.zalretra.hamloodriver.RESTART_MAIN"));
        socketManager.startService();
        Log.d(TAG, "onResume: ");
        HamlooWebService.getInstance(getApplicationContext()).getStatus(new Response.Listener<StatusResponseBean>() {
            @Override
            public void onResponse(StatusResponseBean response) {
                Log.d(TAG, "onResponse: StatusResponseBean = ");
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only an HTTP 401 sends the driver to the login screen and closes this activity;
                // errors with no network response, such as timeouts, fall through to the generic
                // error display.
                if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
                    Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                    startActivity(intent);

                    finish();
                } else {
                    AppUtils.showVolleyError(MainActivity.this, error);
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears the busy flag set in onResume and drops the restart receiver, so restart
        // broadcasts sent while paused are not received.
        HamlooApplication.getInstance().setBusy(false);
        unregisterReceiver(restartReceiver);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Log.d(TAG, "onCreate: ");


        // The singleton is fetched with the application context rather than this activity.
        socketManager = SocketManager.getInstance(getApplicationContext());


        actionBar = (CustomActionbar) findViewById(R.id.home_toolbar);
        tabsLayout = (LinearLayoutCompat) findViewById(R.id.tabs_lin);
        tab1Layout = (RelativeLayout) findViewById(R.id.tab1);
        tab2Layout = (RelativeLayout) findViewById(R.id.tab2);
        tab3Layout = (RelativeLayout) findViewById(R.id.tab3);
        tab4Layout = (RelativeLayout) findViewById(R.id.tab4);
        tab1Title = (TextView) findViewById(R.id.tab1_title);
        tab2Title = (TextView) findViewById(R.id.tab2_title);
        tab3Title = (TextView) findViewById(R.id.tab3_title);
        tab4Title = (TextView) findViewById(R.id.tab4_title);
        tab1Image = (ImageView) findViewById(R.id.tab1_image);
        tab2Image = (ImageView) findViewById(R.id.tab2_image);
        tab3Image = (ImageView) findViewById(R.id.tab3_image);
        tab4Image = (ImageView) findViewById(R.id.tab4_image);


        // Each tab listener recolours all four titles and icons, giving the chosen one
        // colorPrimary and its selected drawable, and then calls switchFragment. Because
        // switchFragment returns early when a fragment of the same class is visible, tapping the
        // current tab again does not recreate it.
        tab1Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectHomeTab(true);
            }
        });
        tab2Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tab1Title.setTextColor(getResources().getColor(R.color.color8));
                tab2Title.setTextColor(getResources().getColor(R.color.colorPrimary));
                tab3Title.setTextColor(getResources().getColor(R.color.color8));
                tab4Title.setTextColor(getResources().getColor(R.color.color8));
                tab1Image.setImageResource(R.drawable.home);
                tab2Image.setImageResource(R.drawable.profile_selected);
                tab3Image.setImageResource(R.drawable.transactions);
                tab4Image.setImageResource(R.drawable.income);
                switchFragment(new ProfileFragment(), getString(R.string.profile));
            }
        });
        tab3Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tab1Title.setTextColor(getResources().getColor(R.color.color8));
                tab2Title.setTextColor(getResources().getColor(R.color.color8));
                tab3Title.setTextColor(getResources().getColor(R.color.colorPrimary));
                tab4Title.setTextColor(getResources().getColor(R.color.color8));
                tab1Image.setImageResource(R.drawable.home);
                tab2Image.setImageResource(R.drawable.profile);
                tab3Image.setImageResource(R.drawable.transactions_selected);
                tab4Image.setImageResource(R.drawable.income);
                switchFragment(new TransactionFragment(), getString(R.string.transaction));
            }
        });

        tab4Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tab1Title.setTextColor(getResources().getColor(R.color.color8));
                tab2Title.setTextColor(getResources().getColor(R.color.color8));
                tab3Title.setTextColor(getResources().getColor(R.color.color8));
                tab4Title.setTextColor(getResources().getColor(R.color.colorPrimary));
                tab1Image.setImageResource(R.drawable.home);
                tab2Image.setImageResource(R.drawable.profile);
                tab3Image.setImageResource(R.drawable.transactions);
                tab4Image.setImageResource(R.drawable.income_selected);
                switchFragment(new IncomeFragment(), getString(R.string.incomes));

            }
        });

        // Runs when any one of the three permissions is missing, but asks for all three together;
        // the answer arrives in onRequestPermissionsResult under request code 100.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "onCreate: getting permission");
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            }, 100);
        }

        // initGoogleApi creates locationRequest, and buildLocationSettings reads it, so these two
        // calls cannot swap places.
        initGoogleApi();
        buildLocationSettings();

        // performClick runs the home tab's listener synchronously, which calls selectHomeTab(true)
        // and commits a HomeFragment.
        tab1Layout.performClick();

        // A deep link handled here can commit a ProfileFragment after the home one; transactions
        // run in commit order, so the profile then ends up in the container.
        handleIntent(getIntent());
        // Asynchronous; the outcome is delivered to onResult because this activity is passed as
        // the ResultCallback.
        checkLocationSettings();
    }

    private void initGoogleApi() {

        // The client is built only once. enableAutoManage ties connect and disconnect to this
        // activity's lifecycle and sends unresolved failures to onConnectionFailed, while a
        // successful connection reaches onConnected, which registers for updates.
        if (googleApiClient == null) {

            googleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .enableAutoManage(this, this)
                    .addApi(LocationServices.API)
                    .build();

            createLocationRequest();
        }
    }

    /**
     * Foreground settings: an update about every 5 s, no faster than every 3 s, at high accuracy.
     * onConnected and onActivityResult apply the same intervals again, undoing the slower ones
     * that onStop sets.
     */
    private void createLocationRequest() {

        locationRequest = new LocationRequest();
        locationRequest.setInterval(5000L);
        locationRequest.setFastestInterval(3000L);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * Each call builds an equal Intent with request code 0, and FLAG_UPDATE_CURRENT reuses the
     * matching PendingIntent. As a result, removeLocationUpdates in onStop targets the same
     * registration that onConnected made, and registering again replaces the earlier request for
     * that PendingIntent.
     */
    private PendingIntent getLocationPendingIntent() {
        Intent intent = new Intent(this, LocationUpdatesIntentService.class);
        intent.setAction("co.zalretra.hamloodriver.action.PROCESS_UPDATES");
        return PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private void buildLocationSettings() {
        // Wraps the single location request so the settings check tests whether the device can
        // meet high-accuracy updates.
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest);
        locationSettingsRequest = builder.build();
    }

    protected void checkLocationSettings() {

        LocationServices.SettingsApi.checkLocationSettings(googleApiClient, locationSettingsRequest)
                .setResultCallback(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 100:
                if (grantResults.length > 0) {

                    for (int grantResult : grantResults) {
                        if (grantResult != PackageManager.PERMISSION_GRANTED) {
                            AppUtils.showCardToastRes(this, R.string.error_location_permission, true);
                        }
                    }

                } else {
                    AppUtils.showCardToastRes(this, R.string.error_location_permission, true);
                }
                break;
        }
    }

    /**
     * Styles the home tab as selected. Passing false only restyles the bar, which lets
     * showOrderDetails do its own forced switch afterwards.
     */
    private void selectHomeTab(boolean switchFragment) {
        tab1Title.setTextColor(getResources().getColor(R.color.colorPrimary));
        tab2Title.setTextColor(getResources().getColor(R.color.color8));
        tab3Title.setTextColor(getResources().getColor(R.color.color8));
        tab4Title.setTextColor(getResources().getColor(R.color.color8));

        tab1Image.setImageResource(R.drawable.home_selected);
        tab2Image.setImageResource(R.drawable.profile);
        tab3Image.setImageResource(R.drawable.transactions);
        tab4Image.setImageResource(R.drawable.income);
        if (switchFragment)
            switchFragment(new HomeFragment(), getString(R.string.app_name));
    }

    public CustomActionbar getToolbar() {
        return actionBar;
    }

    /**
     * GONE also frees the bar's layout space, so the fragment container can take the full height
     * when the bar is hidden.
     */
    public void setTabsVisible(boolean visible) {
        if (visible)
            tabsLayout.setVisibility(View.VISIBLE);
        else
            tabsLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {

        if (intent.getExtras() != null) {

            NotifOrderBean pushOrder = intent.getExtras().getParcelable("PUSH_ORDER");

            if (pushOrder != null) {
                try {
                    showPushOrderDialog(pushOrder);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        handleDeepLink(intent);
    }

    private void handleDeepLink(Intent intent) {
        // Reacts only when the URI scheme equals hamloodriver. The host picks the message:
        // buysuccessful shows the success text, buyfailed shows the error text, and any other host
        // leaves the layout's own message. Exceptions anywhere in this block are caught and
        // printed.
        try {
            Uri data = intent.getData();
            if (data != null) {
                String scheme = data.getScheme();
                String host = data.getHost();
                if (scheme.equals("hamloodriver")) {
                    // Puts the profile content in the container without restyling the tab bar.
                    switchFragment(new ProfileFragment(), getString(R.string.profile));
                    final Dialog dialog = new Dialog(this, R.style.Theme_Dialog);
                    dialog.setContentView(R.layout.dialog_material);
                    dialog.setCancelable(true);
                    // When the activity is finishing, the dialog is not shown, but its window is
                    // still configured below.
                    if (!isFinishing())
                        dialog.show();
                    dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                    dialog.getWindow().setGravity(Gravity.CENTER);

                    TextView title_tv = (TextView) dialog.findViewById(R.id.title);

                    title_tv.setText(getString(R.string.add_credit));

                    TextView message_tv = (TextView) dialog.findViewById(R.id.message);

                    if (host.equals("buysuccessful")) {

                        message_tv.setText(getString(R.string.success_add_credit));
                    } else if (host.equals("buyfailed")) {

                        message_tv.setText(getString(R.string.error_add_credit));
                    }

                    TextView p_tv = (TextView) dialog.findViewById(R.id.btn_p);
                    p_tv.setText(getString(R.string.confirm2));

                    TextView n_tv = (TextView) dialog.findViewById(R.id.btn_n);
                    // Only the confirm button is offered; the negative one is hidden, and the
                    // dialog can also be closed with back because it is cancelable.
                    n_tv.setVisibility(View.GONE);

                    p_tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();

                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void switchFragment(Fragment fragment, String title, boolean force) {
        // Every switch resets the back-press counter, so the exit confirmation starts over.
        // Fragments are tagged with their class's canonical name. Without force, the switch is
        // skipped if a fragment of the same class is already visible, and force=true replaces it
        // with the new instance anyway.
        HamlooApplication.getInstance().resetCounter();

        if (fragment != null) {
            if (!force) {
                Fragment fragmentByTag = getSupportFragmentManager().findFragmentByTag(fragment.getClass().getCanonicalName());

                if (fragmentByTag != null && fragmentByTag.isVisible()) {
                    return;
                }
            }

            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right);
            // replace removes every fragment in home_container, including any added on top by
            // showFragmentFromTop.
            fragmentTransaction.replace(R.id.home_container, fragment, fragment.getClass().getCanonicalName());
            fragmentTransaction.commit();
        }

    }

    public void switchFragment(Fragment fragment, String title) {
        switchFragment(fragment, title, false);
    }

    public void showFragmentFromTop(Fragment fragment, String title) {
        // Adds the fragment over the current content instead of replacing it, so the fragment
        // underneath stays in place; it is skipped if a fragment of the same class is visible.
        // removeFragment undoes this.
        HamlooApplication.getInstance().resetCounter();

        if (fragment != null) {
            Fragment fragmentByTag = getSupportFragmentManager().findFragmentByTag(fragment.getClass().getCanonicalName());

            if (fragmentByTag == null || !fragmentByTag.isVisible()) {


                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.enter_from_top, 0);
                fragmentTransaction.add(R.id.home_container, fragment, fragment.getClass().getCanonicalName());
                fragmentTransaction.commit();
            }
        }
    }

    public void removeFragment(Fragment fragment, String title) {
        // Removes a fragment that was shown from the top. executePendingTransactions applies the
        // removal at once, so the following findFragmentById already sees the fragment left
        // underneath and can refresh it if it is the home fragment.
        HamlooApplication.getInstance().resetCounter();
        if (fragment != null) {

            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(0, R.anim.exit_to_top);
            fragmentTransaction.remove(fragment);
            fragmentTransaction.commit();
            getSupportFragmentManager().executePendingTransactions();

            // findFragmentById returns the most recently added fragment still in the container.
            Fragment baseFragment = getSupportFragmentManager().findFragmentById(R.id.home_container);

            if (baseFragment instanceof HomeFragment) {
                ((HomeFragment) baseFragment).refreshView();
            }
        }
    }

    @Override
    protected void onStop() {
        // This only acts when googleApiClient exists and isConnected() holds. Updates go to a PendingIntent
        // service rather than to this activity, so they keep arriving after the activity stops
        // while the status is active. Otherwise they are removed.
        if (googleApiClient != null && googleApiClient.isConnected()) {

            if (AppUtils.hasActiveStatus()) {

                if (hasLocationPermission()) {
                    locationRequest.setInterval(18000L);
                    locationRequest.setFastestInterval(9000L);

                    LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, getLocationPendingIntent());
                }

            } else {
                LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, getLocationPendingIntent());
            }
        }

        super.onStop();

        RequestManager.getInstance().cancelAll();
    }

    @Override
    public void onBackPressed() {

        if (backPressListener != null) {
            backPressListener.onAction();

        } else if (HamlooApplication.getInstance().getCounter() == 0) {
            HamlooApplication.getInstance().incrementCounter();
            AppUtils.showCardToastRes(this, R.string.exit_confirm, false);

        } else {
            HamlooApplication.getInstance().resetCounter();
            // Sets the application's enabled field to true just before closing on a confirmed
            // exit.
            HamlooApplication.getInstance().enabled = true;
            finish();
        }
    }

    public void setActionBarTitle(String title) {
        // The title, icon, menu and click setters below let fragments configure the shared custom
        // toolbar.
        actionBar.setTitle(title);
    }

    public void setActionBarIcon(int icon) {
        actionBar.setIcon(icon);
    }

    public void setActionBarMenu(int menu) {
        actionBar.setMenu(menu);
    }

    public void setActionBarMenuClickListener(View.OnClickListener onMenuClickListener) {
        actionBar.setMenuOnClickListener(onMenuClickListener);
    }

    public void setActionBarIconClickListener(View.OnClickListener onIconClickListener) {
        actionBar.setIconOnClickListener(onIconClickListener);
    }

    @Override
    protected void onDestroy() {
        // Drops the back listener and the countdown registration before the activity is torn down.
        backPressListener = null;
        HamlooApplication.getInstance().removeListener(this);
        super.onDestroy();
    }

    public void setBackPressListener(ActionListener listener) {
        // A fragment installs a listener here to take over the back key; passing null restores the
        // exit-confirmation behaviour.
        backPressListener = listener;
    }

    private void showPushOrderDialog(final NotifOrderBean pushOrder) {

        HamlooApplication.getInstance().addListener(this);

        if (pushOrderDialog != null) {
            // The map fragment inflated by the dialog layout lives in the activity's fragment
            // manager, not in the dialog, so dismiss() leaves it behind. It is removed before each
            // dismiss so the next dialog_push_order inflation starts without it. The same pairing
            // is repeated at every place this dialog closes, and so is the countdown
            // registration's removal (here the one that the open dialog made).
            HamlooApplication.getInstance().removeListener(this);
            Fragment supportMapFragment = getSupportFragmentManager().findFragmentById(R.id.map_push_order);
            if (supportMapFragment != null) {

                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.remove(supportMapFragment);
                fragmentTransaction.commit();
            }

            pushOrderDialog.dismiss();
            pushOrderDialog = null;
        }

        // Non-cancelable, so neither back nor an outside tap can dismiss it without a reply or a
        // timeout.
        pushOrderDialog = new Dialog(this, R.style.Theme_Dialog);
        pushOrderDialog.setContentView(R.layout.dialog_push_order);
        pushOrderDialog.setCancelable(false);
        if (!isFinishing())
            pushOrderDialog.show();
        // Width comes from AppUtils.getDialogWidth and height fills the screen; setLayout runs
        // after show so the window exists.
        pushOrderDialog.getWindow().setLayout(AppUtils.getDialogWidth(getResources()), WindowManager.LayoutParams.MATCH_PARENT);
        pushOrderDialog.getWindow().setGravity(Gravity.CENTER);

        FrameLayout multiDestinationIndicator = (FrameLayout) pushOrderDialog.findViewById(R.id.multi_dest_indicator_fl);

        // The indicator is visible only for multi-destination orders, and a tap on it lists the
        // order's destinations.
        multiDestinationIndicator.setVisibility(pushOrder.isMdest() ? View.VISIBLE : View.GONE);

        multiDestinationIndicator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A new cancelable dialog with a fresh vertical list is built on every tap.
                multiDestinationDialog = new Dialog(MainActivity.this, R.style.Theme_Dialog);
                multiDestinationDialog.setContentView(R.layout.dialog_multi_destination);
                multiDestinationDialog.setCancelable(true);

                RecyclerView recyclerView = (RecyclerView) multiDestinationDialog.findViewById(R.id.multi_destination_rv);

                MultiDestinationAdapter adapter = new MultiDestinationAdapter(getApplicationContext(), pushOrder.getDestinations());

                LinearLayoutManager layoutManager = new LinearLayoutManager(MainActivity.this, LinearLayoutManager.VERTICAL, false);

                recyclerView.setAdapter(adapter);
                recyclerView.setLayoutManager(layoutManager);

                multiDestinationDialog.show();
            }
        });

        ImageView close = (ImageView) pushOrderDialog.findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                HamlooApplication.getInstance().removeListener(MainActivity.this);
                if (pushOrderDialog != null) {
                    Fragment supportMapFragment = getSupportFragmentManager().findFragmentById(R.id.map_push_order);
                    if (supportMapFragment != null) {

                        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.remove(supportMapFragment);
                        fragmentTransaction.commit();
                    }

                    pushOrderDialog.dismiss();
                    pushOrderDialog = null;
                }

                int notifId = pushOrder.getNotif_id();

                // The notification id travels inside the order, so the matching system
                // notification is removed.
                HamlooApplication.getInstance().getNotificationManager().cancel(notifId);

                HamlooWebService.getInstance(getApplicationContext()).respondToOrder(
                        pushOrder.getUid(), false, new Response.Listener<OrderResponseBean>() {
                            @Override
                            public void onResponse(OrderResponseBean response) {


                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
                                    Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                                    startActivity(intent);

                                    finish();
                                } else {
                                    AppUtils.showVolleyErrorText(MainActivity.this, error);
                                }
                            }
                        });
            }
        });

        timerText = (TextView) pushOrderDialog.findViewById(R.id.timer);
        TextView destination = (TextView) pushOrderDialog.findViewById(R.id.dest);
        TextView distance = (TextView) pushOrderDialog.findViewById(R.id.distance);
        TextView income = (TextView) pushOrderDialog.findViewById(R.id.income);
        TextView src = (TextView) pushOrderDialog.findViewById(R.id.src);


        destination.setText(getString(R.string.destination) + " " + pushOrder.getDest());

        src.setText(getString(R.string.src) + " " + pushOrder.getOrig());
        // The income value is turned into a string and passed through addThousandSeparators,
        // followed by the currency word.
        income.setText(getString(R.string.push_income) + " " + AppUtils.addThousandSeparators(pushOrder.getInc() + "") + " " + getString(R.string.tooman));

        // Locale.setDefault changes the default locale of the whole process, not just this dialog,
        // so later default-locale formatting anywhere in the app uses it.
        Locale.setDefault(new Locale("fa", "IR"));


        // The map fragment inflated by the dialog layout is looked up through the activity's
        // fragment manager, as the removal code above also assumes.
        SupportMapFragment mapFragment =
                (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_push_order);
        mapFragment.getMapAsync(new OnMapReadyCallback() {

            @Override
            public void onMapReady(final GoogleMap googleMap) {
                final ArrayList<Marker> markers = new ArrayList<>();

                final LatLng driverLocation = AppUtils.loadLastLocation(MainActivity.this);
                if (driverLocation != null) {
                    MarkerOptions markerOptions = new MarkerOptions();
                    markerOptions.position(driverLocation);

                    markerOptions.icon(BitmapDescriptorFactory.fromBitmap(AppUtils.loadScaledBitmap(MainActivity.this, R.drawable.driver_pin, 0.6f)));
                    markers.add(googleMap.addMarker(markerOptions));
                }
                // If parsing fails the coordinates keep their 0.0 start values; when lat parses
                // but lon fails, the pin sits at that latitude with longitude 0.0.
                double latD = 0.0, lngD = 0.0;
                try {
                    latD = Double.parseDouble(pushOrder.getLat());
                    lngD = Double.parseDouble(pushOrder.getLon());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final LatLng destLatLng = new LatLng(latD, lngD);
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(destLatLng);

                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_from));
                markers.add(googleMap.addMarker(markerOptions));

                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latD, lngD), 12.0f));

                addDestinationMarkers(googleMap, markers, pushOrder.getDestinations());

                // driverLocation may be null here when no location was saved; the text shown then
                // depends on formatDistance.
                String distanceStr = AppUtils.formatDistance(MainActivity.this, driverLocation, destLatLng);

                distance.setText(distanceStr + " " + getString(R.string.to_package));
            }
        });

        final ImageView typeImage = (ImageView) pushOrderDialog.findViewById(R.id.type_image);
        TextView typeTv = (TextView) pushOrderDialog.findViewById(R.id.type_tv);

        final ImageView sizeImage = (ImageView) pushOrderDialog.findViewById(R.id.size_image);
        TextView sizeTv = (TextView) pushOrderDialog.findViewById(R.id.size_tv);

        final ImageView expressImage = (ImageView) pushOrderDialog.findViewById(R.id.express_image);

        TextView expressTv = (TextView) pushOrderDialog.findViewById(R.id.express_tv);

        // The spinner stays hidden until accept is tapped and is hidden again by either response.
        final CircularProgress progress2 = (CircularProgress) pushOrderDialog.findViewById(R.id.progressbar2);
        progress2.setVisibility(View.GONE);
        TextView accept = (TextView) pushOrderDialog.findViewById(R.id.accept);
        accept.setTypeface(HamlooApplication.getInstance().getBoldTypeface());

        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                progress2.setVisibility(View.VISIBLE);

                HamlooWebService.getInstance(getApplicationContext()).respondToOrder(
                        pushOrder.getUid(), true, new Response.Listener<OrderResponseBean>() {
                            @Override
                            public void onResponse(OrderResponseBean response) {
                                progress2.setVisibility(View.GONE);
                                HamlooApplication.getInstance().removeListener(MainActivity.this);

                                int notifId = pushOrder.getNotif_id();

                                HamlooApplication.getInstance().getNotificationManager().cancel(notifId);

                                if (pushOrderDialog != null) {
                                    Fragment supportMapFragment = getSupportFragmentManager().findFragmentById(R.id.map_push_order);
                                    if (supportMapFragment != null) {

                                        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                                        fragmentTransaction.remove(supportMapFragment);
                                        fragmentTransaction.commit();
                                    }

                                    pushOrderDialog.dismiss();
                                    pushOrderDialog = null;
                                }

                                // The order from the server response is shown with the GREEN
                                // package colour and returnHome=false, so the tabs stay as they
                                // are when details close.
                                showOrderDetails(response.getOrder(), false, PackageColor.GREEN);
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                progress2.setVisibility(View.GONE);
                                HamlooApplication.getInstance().removeListener(MainActivity.this);

                                if (pushOrderDialog != null) {
                                    Fragment supportMapFragment = getSupportFragmentManager().findFragmentById(R.id.map_push_order);
                                    if (supportMapFragment != null) {

                                        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                                        fragmentTransaction.remove(supportMapFragment);
                                        fragmentTransaction.commit();
                                    }

                                    pushOrderDialog.dismiss();
                                    pushOrderDialog = null;
                                }

                                if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
                                    Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                                    startActivity(intent);
                                    finish();
                                } else {
                                    AppUtils.showVolleyErrorText(MainActivity.this, error);
                                }
                            }
                        });
            }
        });
    }

    @Override
    public void onAmountSelected(final int amount) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (timerText != null)
                    timerText.setText(amount + "");

                // Reaching 0 ends the countdown registration, dismisses the dialog and drops its
                // map fragment; no reply is sent for the order.
                if (amount == 0) {
                    HamlooApplication.getInstance().removeListener(MainActivity.this);

                    if (pushOrderDialog != null) {
                        Fragment supportMapFragment = getSupportFragmentManager().findFragmentById(R.id.map_push_order);
                        if (supportMapFragment != null) {

                            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                            fragmentTransaction.remove(supportMapFragment);
                            // commitAllowingStateLoss is used because a tick can arrive after the
                            // activity has saved its state, where plain commit would throw
                            // IllegalStateException.
                            fragmentTransaction.commitAllowingStateLoss();
                        }

                        pushOrderDialog.dismiss();
                        pushOrderDialog = null;
                    }
                }
            }
        });
    }

    public void showOrderDetails(OrderBean order, final boolean returnHome, final PackageColor color) {

        OrdersResponseBean ordersResponseBean = new OrdersResponseBean();
        ordersResponseBean.addOrder(order);

        OrderEventHandler.getInstance(MainActivity.this).deliverOrders(false, ordersResponseBean);

        final Dialog dialog = new Dialog(this, R.style.Theme_Dialog);
        dialog.setContentView(R.layout.dialog_push_order_details);
        dialog.setCancelable(false);
        if (!isFinishing())
            dialog.show();
        dialog.getWindow().setLayout(AppUtils.getDialogWidth(getResources()), WindowManager.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setGravity(Gravity.CENTER);
        // These flags let the details dialog turn the screen on and appear over the lock screen.
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        TextView src = (TextView) dialog.findViewById(R.id.src);

        src.setTypeface(HamlooApplication.getInstance().getBoldTypeface());
        src.setText(order.getOrigin().getAddress());

        RecyclerView recyclerView = (RecyclerView) dialog.findViewById(R.id.info_dest_rv);

        LinearLayoutManager layoutManager = new LinearLayoutManager(
                MainActivity.this, LinearLayoutManager.VERTICAL, false);

        OriginAdapter originAdapter = new OriginAdapter(MainActivity.this, order.getDestinations());

        Log.d(TAG, "destenitions: " + order.getDestinations().size());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(originAdapter);

        final TextView desc_tv = (TextView) dialog.findViewById(R.id.desc);
        final TextView desc_payment_tv = (TextView) dialog.findViewById(R.id.desc_payment);
        // Enum.valueOf turns the payment type string into a constant and throws
        // IllegalArgumentException for any string with no matching constant. Cash builds an amount
        // text with a payer-specific ending, and credit uses a fixed text saying nothing is to be
        // collected.
        switch (OrderBean.PaymentType.valueOf(order.getPayment_type())) {
            case cash:
                String descPayment = getString(R.string.handle_pay_receive1) + " " +
                        AppUtils.addThousandSeparators(order.getTotal_cost() + "");
                // The payer string goes through valueOf in the same way. A fixed phrase for the
                // sender or the recipient is appended after the separated total cost.
                switch (OrderBean.Payer.valueOf(order.getPayer())) {
                    case sender:
                        descPayment += " تومان از فرستنده دریافت کنید.";
                        break;
                    case recipient:
                        descPayment += " تومان از گیرنده دریافت کنید.";
                        break;
                }
                desc_payment_tv.setText(descPayment);
                break;
            case credit:
                desc_payment_tv.setText(getString(R.string.handle_pay_do_not_receive));
                break;
        }

        desc_tv.setText(order.getNotes());

        final TextView distance_tv = (TextView) dialog.findViewById(R.id.distance);
        // Left blank here; the distance-matrix response fills it once the map is ready and a
        // driver location is known.
        distance_tv.setText("");
        distance_tv.setTypeface(HamlooApplication.getInstance().getBoldTypeface());

        TextView total_cost_tv = (TextView) dialog.findViewById(R.id.total_cost);
        total_cost_tv.setText(AppUtils.addThousandSeparators(order.getTotal_cost() + ""));
        total_cost_tv.setTypeface(HamlooApplication.getInstance().getBoldTypeface());

        TextView income_tv = (TextView) dialog.findViewById(R.id.income);
        // Income = (total cost + promotion discount) × the status commission, truncated to int.
        // For example, 20000 + 5000 with a commission of 0.2 gives 5000.0, shown as 5000 after
        // separators. With no saved status the field stays empty.
        StatusResponseBean status = AppUtils.loadStatus();
        if (status != null) {
            Log.d(TAG, "onCreateView: totalCost= " + order.getTotal_cost() + " promotionDiscount= " + order.getPromotionDiscount());
            double commission = (order.getTotal_cost() + order.getPromotionDiscount()) * status.getCommission();
            income_tv.setText(AppUtils.addThousandSeparators((int) commission + ""));
        } else {
            income_tv.setText("");
        }
        income_tv.setTypeface(HamlooApplication.getInstance().getBoldTypeface());

        Locale.setDefault(new Locale("fa", "IR"));


        SupportMapFragment mapFragment =
                (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map2);
        mapFragment.getMapAsync(new OnMapReadyCallback() {

            @Override
            public void onMapReady(final GoogleMap googleMap) {
                final ArrayList<Marker> markers = new ArrayList<>();

                final LatLng driverLocation = AppUtils.loadLastLocation(MainActivity.this);


                MarkerOptions driverMarkerOptions = new MarkerOptions();

                driverMarkerOptions.icon(BitmapDescriptorFactory.fromBitmap(AppUtils.loadScaledBitmap(MainActivity.this, R.drawable.driver_pin, 0.6f)));
                if (driverLocation != null) {

                    driverMarkerOptions.position(driverLocation);
                    markers.add(googleMap.addMarker(driverMarkerOptions));
                }
                // If the first parse fails both coordinates stay 0.0; if only the second fails,
                // lngD is reset to 0.0 and the parsed latitude is kept.
                double latD = 0.0, lngD = 0.0;
                try {
                    latD = Double.parseDouble(order.getOrigin().getLocation().get(0));
                    lngD = Double.parseDouble(order.getOrigin().getLocation().get(1));
                } catch (Exception e) {
                    lngD = 0.0;
                }
                final LatLng originLatLng = new LatLng(latD, lngD);
                MarkerOptions originMarkerOptions = new MarkerOptions();
                originMarkerOptions.position(originLatLng);

                originMarkerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_from));
                markers.add(googleMap.addMarker(originMarkerOptions));

                addOrderMarkers(googleMap, markers, order);

                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latD, lngD), 12.0f));

                if (driverLocation != null) {

                    HamlooWebService.getInstance(getApplicationContext()).fetchDistanceMatrix(driverLocation,
                            originLatLng, new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    Log.d(TAG, "response: " + response);
                                    TimeDistanceBean timeDistance = AppUtils.parseTimeDistance(response);
                                    if (timeDistance != null) {
                                        Log.d(TAG, "distance: " + timeDistance.getDistance());
                                        distance_tv.setText(timeDistance.getDistance());
                                        Toast.makeText(MainActivity.this, timeDistance.getDistance(), Toast.LENGTH_SHORT).show();
                                        Log.d(TAG, "distance.gettext: " + distance_tv.getText());
                                    }
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                }
                            });

                    HamlooWebService.getInstance(getApplicationContext()).fetchDirections(driverLocation,
                            originLatLng, new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    AppUtils.drawRoute(response, googleMap);

                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                }
                            });
                }

            }
        });

        TextView ok = (TextView) dialog.findViewById(R.id.ok);
        // The ok button's background follows the package colour passed in, mapped through
        // getPackageColorRes.
        ok.setBackgroundColor(getResources().getColor(AppUtils.getPackageColorRes(color)));

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

                Fragment supportMapFragment = getSupportFragmentManager().findFragmentById(R.id.map2);
                if (supportMapFragment != null) {

                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.remove(supportMapFragment);
                    fragmentTransaction.commit();
                }

                if (returnHome) {
                    selectHomeTab(false);
                    switchFragment(new HomeFragment(), getString(R.string.app_name), true);
                }
            }
        });
    }

    private void addOrderMarkers(GoogleMap googleMap,
                                 ArrayList<Marker> markers,
                                 OrderBean order) {
        addDestinationMarkers(googleMap, markers, order.getDestinations());
    }

    private void addDestinationMarkers(GoogleMap googleMap,
                                       ArrayList<Marker> markers,
                                       List<OriginBean> destinations) {

        if (destinations.size() == 1) {

            double lat = Double.parseDouble(destinations.get(0).getLocation().get(0));
            double lng = Double.parseDouble(destinations.get(0).getLocation().get(1));
            LatLng latLng = new LatLng(lat, lng);
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(latLng);

            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_to));
            markers.add(googleMap.addMarker(markerOptions));

        } else {

            for (OriginBean origin : destinations) {
                double lat = Double.parseDouble(origin.getLocation().get(0));
                double lng = Double.parseDouble(origin.getLocation().get(1));
                LatLng latLng = new LatLng(lat, lng);
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(latLng);

                // indexOf returns the first element equal to origin, and the displayed number is
                // that position plus one.
                markerOptions.icon(AppUtils.getMarkerIcon(this, destinations.indexOf(origin) + 1));
                markers.add(googleMap.addMarker(markerOptions));
            }
        }
    }

    /**
     * Registered only between onResume and onPause. On the broadcast it starts a new MainActivity
     * and finishes this instance, so the screen is rebuilt from onCreate.
     */
    private BroadcastReceiver restartReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "onReceive: ");
            Intent i = new Intent(MainActivity.this, MainActivity.class);
            startActivity(i);
            finish();
        }
    };

    private boolean hasLocationPermission() {

        return ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onConnected(Bundle bundle) {
        if (hasLocationPermission()) {
            locationRequest.setInterval(5000L);
            locationRequest.setFastestInterval(3000L);

            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, getLocationPendingIntent());
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onResult(LocationSettingsResult locationSettingsResult) {
        final Status status = locationSettingsResult.getStatus();
        // RESOLUTION_REQUIRED opens the system settings dialog, and its answer arrives in
        // onActivityResult under request code 9003.
        switch (status.getStatusCode()) {
            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:

                try {
                    status.startResolutionForResult(this, 9003);
                } catch (IntentSender.SendIntentException e) {
                    Log.i(TAG, "PendingIntent unable to execute request.");
                }
                break;
            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                Log.i(TAG, "Location settings are inadequate, and cannot be " +
                        "fixed here. Dialog not created.");
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Check for the integer request code originally supplied to startResolutionForResult().
        switch (requestCode) {
            case 9003:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        Log.i(TAG, "User agreed to make required location settings changes.");
                        if (hasLocationPermission()) {
                            locationRequest.setInterval(5000L);
                            locationRequest.setFastestInterval(3000L);

                            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, getLocationPendingIntent());
                        }
                        break;
                    case Activity.RESULT_CANCELED:
                        Log.i(TAG, "User chose not to make required location settings changes.");
                        break;
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
