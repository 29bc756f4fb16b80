/*
 * Runs the home screen for the active order. It loads the stored local orders and takes the first
 * active one as currentOrder, then lists that order's addresses in a pager and draws its origin
 * and destination pins on a Google map. Holding the action button sends the next status code
 * through HamlooWebService. Order events arrive through OrderEventHandler while the fragment is
 * between onResume and onPause, and are handed to the UI thread, where they re-run refreshView or
 * drawRouteMarkers. A successful status call goes through updateOrderStatus, which edits
 * currentOrder, writes it back into localOrders, saves and redraws. At the last step, the payment
 * dialog and DrawingActivity return extras that start the completion call and the image uploads.
 */
package co.zalretra.hamloodriver.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import co.zalretra.hamloodriver.HamlooApplication;
import co.zalretra.hamloodriver.HamlooWebService;
import co.zalretra.hamloodriver.R;
import co.zalretra.hamloodriver.adapter.FragmentTabAdapter;
import co.zalretra.hamloodriver.activity.DrawingActivity;
import co.zalretra.hamloodriver.activity.LoginActivity;
import co.zalretra.hamloodriver.activity.MainActivity;
import co.zalretra.hamloodriver.socket.OrderEventHandler;
import co.zalretra.hamloodriver.listeners.ActionListener;
import co.zalretra.hamloodriver.listeners.OrderListener;
import co.zalretra.hamloodriver.model.LocalOrderBean;
import co.zalretra.hamloodriver.model.LocalOrdersBean;
import co.zalretra.hamloodriver.model.LocalOriginBean;
import co.zalretra.hamloodriver.model.OrderBean;
import co.zalretra.hamloodriver.model.OrderResponseBean;
import co.zalretra.hamloodriver.model.OrdersResponseBean;
import co.zalretra.hamloodriver.model.TripStatus;
import co.zalretra.hamloodriver.util.AppUtils;
import co.zalretra.hamloodriver.widget.CircularProgress;
import co.zalretra.hamloodriver.widget.CustomActionbar;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Three callbacks feed this class. Preference changes carry new driver locations, order events
 * come from the socket handler, and the map readiness callback unlocks every map-dependent step.
 */
public class HomeFragment extends NavigationFragment implements SharedPreferences.OnSharedPreferenceChangeListener, OrderListener, OnMapReadyCallback {
    private final static String TAG = HomeFragment.class.getSimpleName();
    /**
     * Holds one page per entry in currentOrder's address list. refreshView replaces its adapter on
     * every call, so the page count follows the list after updateOrderStatus removes entries.
     */
    private ViewPager addressesPager;
    /**
     * Receives the press-and-hold gesture. Each fab click also gives it a different background, so
     * the selected order can be told apart.
     */
    private TextView actionButton;
    /**
     * Shows the label for the next step. It switches to the wait text once a status request has
     * been sent, and only a later refreshView sets it back.
     */
    private TextView actionText;
    private ImageView infoIcon;
    private ImageView locationIcon;
    private CircularProgress progressBar;
    /**
     * Replaced by each getLocalOrder call. updateOrderStatus writes currentOrder into this list by
     * uid just before saving it, so the saved list reflects the newest local change.
     */
    private LocalOrdersBean localOrders;
    /**
     * Stays null until onMapReady runs. Every method that draws or moves the camera checks it
     * first, so those calls do nothing before the map exists.
     */
    private GoogleMap mMap;
    /**
     * The only driver pin on the map. setDriverMarker removes and re-adds it, so there is at most
     * one at a time.
     */
    private Marker driverMarker;
    /**
     * Shared handler instance. This fragment registers as its listener on creation and in
     * onResume, and removes itself in onPause.
     */
    private OrderEventHandler orderEventHandler;
    /**
     * False from ACTION_DOWN until ACTION_UP or ACTION_CANCEL. Each animation-end handler checks
     * it, so a release before the stretch finishes sends nothing.
     */
    private boolean actionReleased;
    /**
     * Built once in onMapReady and reused for every pin move. setDriverMarker only reaches it
     * after checking mMap, which is assigned in the same callback just before.
     */
    private MarkerOptions driverMarkerOptions;
    /**
     * The order that every action, dialog and request acts on. When it is null, refreshView shows
     * the empty state instead of the pager.
     */
    private LocalOrderBean currentOrder;
    /**
     * The address on the pager page selected last. Its index is sent with status code 6.
     */
    private LocalOriginBean currentOrigin;
    /**
     * Last saved location, read in onMapReady and whenever the location preference changes. It may
     * be null, and camera and marker calls then skip it.
     */
    private LatLng driverLocation;
    /**
     * Non-null only while the call screen is shown. The right toolbar icon creates it on one tap
     * and removes it on the next.
     */
    private CallFragment callFragment = null;
    private Boolean callShown = false;
    /**
     * A single animation instance shared by every step. refreshView swaps its listener per trip
     * status, so the same hold gesture triggers whichever step is current.
     */
    private Animation stretchAnimation;
    private FloatingActionButton fab1, fab2, fab3;
    /**
     * Tracks whether the fab fan is open, so the packages icon can toggle between showFabs and
     * hideFabs.
     */
    private boolean fabsOpen = false;
    private ImageView mapIcon;
    private ImageView packagesIcon;
    /**
     * Taken from the DrawingActivity result extras. When true, onOrderLoaded pushes FactorFragment
     * and sendCompletion skips the local status update; when false, onOrderLoaded pushes
     * EndFragment.
     */
    private boolean factor;

    /**
     * Only logs. No fragment state is written here, so after recreation the screen is rebuilt from
     * the stored local orders.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d(TAG, "onSaveInstanceState: ");
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        Log.d(TAG, "onViewStateRestored: ");
    }

    /**
     * Wires every view and listener, then calls refreshView. The pager and pins appear only once
     * onMapReady selects order 0 through fab1.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Sets the process-wide default locale to the fa/IR locale before inflating.
        // Default-locale formatting everywhere in the app follows it from then on.
        Locale.setDefault(new Locale("fa", "IR"));
        Log.d(TAG, "onCreateView: ");
        View v = inflater.inflate(R.layout.fragment_home, container, false);
        // The map is a child fragment declared in the layout. getMapAsync later delivers the map
        // to onMapReady on the main thread.
        SupportMapFragment supportMapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        supportMapFragment.getMapAsync(this);

        orderEventHandler = OrderEventHandler.getInstance(getContext());
        orderEventHandler.setOrderListener(this);


        addressesPager = (ViewPager) v.findViewById(R.id.addresses_viewpager);
        fab1 = (FloatingActionButton) v.findViewById(R.id.fab_1);
        fab2 = (FloatingActionButton) v.findViewById(R.id.fab_2);
        fab3 = (FloatingActionButton) v.findViewById(R.id.fab_3);
        // Selects the first active order. getLocalOrder reloads storage, and a null result calls
        // showNoOrder and leaves currentOrder as it was; the fabs close either way.
        fab1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LocalOrderBean localOrderBean = getLocalOrder(0);
                if (localOrderBean != null) {
                    Log.d(TAG, "fab1: " + localOrderBean.getAddresses().size());
                    currentOrder = localOrderBean;
                    actionButton.setBackgroundResource(R.drawable.background_rect1);
                    drawRouteMarkers();
                }
                hideFabs();
            }
        });
        // Same pattern for the second active order, with its own button background. A null result
        // only closes the fabs and leaves the screen unchanged.
        fab2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LocalOrderBean localOrderBean = getLocalOrder(1);
                if (localOrderBean != null) {
                    currentOrder = localOrderBean;
                    actionButton.setBackgroundResource(R.drawable.background_rect13);
                    drawRouteMarkers();
                }
                hideFabs();
            }
        });
        // Same pattern for the third active order, with its own background.
        fab3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LocalOrderBean localOrderBean = getLocalOrder(2);
                if (localOrderBean != null) {
                    currentOrder = localOrderBean;
                    actionButton.setBackgroundResource(R.drawable.background_rect14);
                    drawRouteMarkers();
                }
                hideFabs();
            }
        });
        // Hidden at start. handleReturnedData shows it while the completion request and uploads
        // run.
        progressBar = (CircularProgress) v.findViewById(R.id.progressbar);
        progressBar.setVisibility(View.GONE);
        actionButton = (TextView) v.findViewById(R.id.action);
        actionText = (TextView) v.findViewById(R.id.action_text);
        infoIcon = (ImageView) v.findViewById(R.id.info);
        locationIcon = (ImageView) v.findViewById(R.id.location);
        mapIcon = (ImageView) v.findViewById(R.id.gmap);
        packagesIcon = (ImageView) v.findViewById(R.id.fab_packages);
        // Toggles the fab fan using the fabsOpen flag.
        packagesIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (fabsOpen) {
                    hideFabs();
                } else {
                    showFabs();
                }
            }
        });
        // Reset so that the first tap on the packages icon always calls showFabs.
        fabsOpen = false;

        actionText.setTypeface(HamlooApplication.getInstance().getBoldTypeface());

        // Loaded once here. It has no listener until refreshView installs one for a known trip
        // status, so holding the button before that only plays the animation.
        stretchAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.stretch_horizontally);
        // Only records the gesture. The step itself is confirmed in the animation-end listener
        // that refreshView installs.
        actionButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                boolean consumed = true;
                // Down and up must be consumed: without returning true on ACTION_DOWN the view
                // would not get the matching ACTION_UP. A cancel ends the hold as an up does.
                // Other actions are left unconsumed.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        Log.d(TAG, "ACTION_DOWN");
                        onActionDown();
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        Log.d(TAG, "ACTION_UP");
                        onActionUp();
                        break;

                    default:
                        consumed = false;

                        break;
                }
                return consumed;
            }
        });
        // Casts the host to MainActivity, so this fragment must live in that activity. Nothing
        // happens while no order is selected.
        infoIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentOrder != null)
                    ((MainActivity) getActivity()).showOrderDetails(currentOrder.getOrderBean(), false, currentOrder.getColor());
            }
        });
        // moveCamera ignores a null location, so this does nothing until a location has been saved
        // and the map is ready.
        locationIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                moveCamera(driverLocation, true);
            }
        });


        getActionbar().setShadowVisible(true);
        // On a new fragment currentOrder is still null, so this shows the empty state and installs
        // the call-icon toggle.
        refreshView();
        return v;
    }

    /**
     * Re-registers the order listener that onPause cleared, so events missed while paused are not
     * replayed here.
     */
    @Override
    public void onResume() {
        super.onResume();
        orderEventHandler.setOrderListener(this);
        // The title depends only on AppUtils.hasActiveStatus, not on which order is selected.
        setActionbarTitle(getString(AppUtils.hasActiveStatus() ? R.string.active : R.string.inactive));

        // Picks order 0 again but does not redraw. If none is stored, getLocalOrder has already
        // switched the screen to the empty state.
        currentOrder = getLocalOrder(0);
        setRightIcon(R.drawable.call);
    }

    /**
     * Passes callFragment to showFragmentWithTitle before nulling the field, which makes the next
     * tap on the call icon create a fresh CallFragment. The log after this point always prints
     * null.
     */
    private void removeCallFragment() {
        this.showFragmentWithTitle(callFragment, "");
        this.setDrawerEnabled(true);
        callFragment = null;
        this.setToolbarListener(null);
        this.setRightIcon(R.drawable.call);
        Log.d(TAG, "removeCallFragment: " + callFragment);
    }

    /**
     * Event callbacks can arrive off the main thread, so view changes are posted to the UI thread.
     * Clearing currentOrder makes refreshView show the empty state.
     */
    @Override
    public void onOrdersLoaded(OrdersResponseBean ordersResponseBean) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                currentOrder = null;
                refreshView();
                actionText.setVisibility(View.GONE);
                mapIcon.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Selects order 0 again and redraws its pins, pager and action views, like a click on fab1
     * that also forces the detail views visible.
     */
    @Override
    public void onOrdersRefreshed(OrdersResponseBean ordersResponseBean) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LocalOrderBean localOrderBean = getLocalOrder(0);
                if (localOrderBean != null) {
                    currentOrder = localOrderBean;
                    actionButton.setBackgroundResource(R.drawable.background_rect1);
                    drawRouteMarkers();
                    infoIcon.setVisibility(View.VISIBLE);
                    mapIcon.setVisibility(View.VISIBLE);
                    actionButton.setVisibility(View.VISIBLE);
                    actionText.setVisibility(View.VISIBLE);
                }
                hideFabs();
            }
        });
    }

    /**
     * Chooses the next screen from the factor flag set by the last drawing result. Either screen
     * gets currentOrder under the key current_order.
     */
    @Override
    public void onOrderLoaded(OrderResponseBean orderResponseBean) {
        Log.d(TAG, "mFactor: " + factor);
        if (factor) {
            FactorFragment factorFragment = new FactorFragment();

            Bundle bundle = new Bundle();
            bundle.putParcelable("current_order", currentOrder);
            factorFragment.setArguments(bundle);
            this.pushFragment(factorFragment, "");
        } else {
            EndFragment endFragment = new EndFragment();

            Bundle bundle = new Bundle();
            bundle.putParcelable("current_order", currentOrder);
            endFragment.setArguments(bundle);
            this.pushFragment(endFragment, "");
        }

        // Only this visibility change is posted to the UI thread; the fragment push above runs on
        // the callback's own thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mapIcon.setVisibility(View.GONE);
            }
        });
    }

    // holding the action button until the stretch animation ends confirms the current step
    private void onActionDown() {
        actionReleased = false;
        actionButton.startAnimation(stretchAnimation);
    }

    /**
     * The flag is set before clearAnimation because clearing a running animation can fire
     * onAnimationEnd. That handler must already see the release so that it sends nothing.
     */
    private void onActionUp() {
        actionReleased = true;
        actionButton.clearAnimation();
    }


    /**
     * Hides the order views and turns the left toolbar icon into a shortcut to StatusFragment.
     * refreshView's branches for active steps later replace that click with a no-op.
     */
    private void showNoOrder() {

        addressesPager.setVisibility(View.GONE);
        actionButton.setVisibility(View.INVISIBLE);
        infoIcon.setVisibility(View.GONE);
        mapIcon.setVisibility(View.GONE);
        setLeftIcon(R.drawable.status1);
        this.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onclicl Icon");
                replaceFragment(new StatusFragment(), "");
            }
        });
    }

    /**
     * Applies a status the server has accepted to the local copy, then saves and redraws. If no
     * order is selected, it first tries order 0; with none it does nothing.
     */
    private void updateOrderStatus(int newStatus) {
        if (currentOrder == null) {
            currentOrder = getLocalOrder(0);
        }

        if (currentOrder != null) {
            AppUtils.logLongWithTag(TAG + "::updateOrders", "updateOrders currentStatus= " + currentOrder.getOrderBean().getStatus() + " newStatus= " + newStatus);
            currentOrder.getOrderBean().setStatus(newStatus);
            // Code 4 drops the first address, so the pager loses that page. An empty address list
            // would throw IndexOutOfBoundsException here.
            if (newStatus == 4) {
                currentOrder.getAddresses().remove(0);
            }
            // Code 7 also drops the first address, then stores status 4 instead of 7. Example:
            // addresses [B, C] at status 6 become [C] at status 4, which sends the screen back to
            // the step that code 4 maps to.
            if (newStatus == 7) {
                currentOrder.getAddresses().remove(0);
                AppUtils.logLong("remove destination");
                currentOrder.getOrderBean().setStatus(4);
            }

            // Each getLocalOrder call reloads localOrders, so currentOrder may come from an earlier
            // load: it takes its place in the list before the list is saved.
            for (int i = 0; localOrders != null && i < localOrders.getLocalOrderBeen().size(); i++) {
                if (localOrders.getLocalOrderBeen().get(i).getOrderBean().getUid().equals(currentOrder.getOrderBean().getUid())) {
                    localOrders.getLocalOrderBeen().set(i, currentOrder);
                }
            }
            // Persists the whole list, so the next getLocalOrder call sees the changed status and
            // addresses.
            AppUtils.saveLocalOrders(localOrders);
            // Rebuilds the pager and the hold action from the new status.
            refreshView();
        }

    }


    /**
     * Each fab passes its own index and showFabs probes 1 and 2. onResume, onOrdersRefreshed and
     * updateOrderStatus always pass 0.
     */
    public LocalOrderBean getLocalOrder(int order) {
        int counter = 0;
        ArrayList<LocalOrderBean> active = new ArrayList<>();
        // Reloads and replaces localOrders on every call. No stored orders, or no order at index 0,
        // also runs showNoOrder, which hides the pager, action button and icons; probing a higher
        // index, as showFabs does, leaves the screen as it is.
        localOrders = AppUtils.loadLocalOrders();
        if (localOrders == null || localOrders.getLocalOrderBeen() == null || localOrders.getLocalOrderBeen().size() == 0) {
            showNoOrder();
            return null;
        }
        // Example: stored statuses [1, 3, 5] give active [order(3), order(5)] and counter 2,
        // clamped below to 1. Index 0 then returns order(3), and index 1 returns null without
        // touching the screen.
        for (LocalOrderBean orderBean : localOrders.getLocalOrderBeen()) {
            // Status codes 2 through 7 inclusive count as active. The index passed in selects
            // from the active ones, in stored order.
            if (orderBean.getOrderBean().getStatus() >= 2 && orderBean.getOrderBean().getStatus() <= 7) {
                counter++;
                active.add(orderBean);
            }
        }
        // only one active order is handled at a time
        if (counter > 1) {
            counter = 1;
        }
        if (counter > 1) {
            packagesIcon.setVisibility(View.VISIBLE);
        }
        // Because counter is at most 1, only index 0 can return an order. Any other index, or no
        // active order, returns null.
        if (order >= counter) {
            if (order == 0) {
                showNoOrder();
            }
            return null;
        }
        return active.get(order);
    }


    /**
     * Starts from the hidden state, installs the call-icon toggle, then either shows the empty
     * state or builds the pager and the status-specific hold action. Each call replaces the
     * previous adapter, page listener and animation listener.
     */
    public void refreshView() {
        addressesPager.setVisibility(View.GONE);
        actionButton.setVisibility(View.INVISIBLE);
        infoIcon.setVisibility(View.GONE);
        mapIcon.setVisibility(View.GONE);
        setRightIcon(R.drawable.call);
        // rightIcon is a static view on CustomActionbar, and this listener replaces any earlier
        // one. The first tap opens CallFragment and makes the toolbar back action remove it. A tap
        // while it is open removes it.
        CustomActionbar.rightIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onclick");
                if (callFragment == null) {
                    Log.d(TAG, "*******************callFragment == null: " + callFragment);

                    callFragment = new CallFragment();
                    Bundle bundle = new Bundle();
                    // currentOrder may be null here, and the bundle then carries null under
                    // current_order.
                    bundle.putParcelable("current_order", currentOrder);
                    callFragment.setArguments(bundle);
                    replaceFragment(callFragment, "");
                    setToolbarListener(new ActionListener() {
                                           @Override
                                           public void onAction() {
                                               removeCallFragment();
                                               Log.d(TAG, "callFragment doback: " + callFragment);
                                           }
                                       }

                    );
                    setRightIcon(R.drawable.call);
                } else {
                    Log.d(TAG, "callFragment else" + callFragment);

                    removeCallFragment();
                    callShown = false;
                }


            }
        });
        if (currentOrder == null) {
            showNoOrder();
        } else {
            setLeftIcon(R.drawable.inprogress);
            // A new adapter built on the child fragment manager gets one OrderAddressFragment per
            // address, in list order. Each fragment receives its address under the key address.
            FragmentTabAdapter pagerAdapter = new FragmentTabAdapter(getChildFragmentManager());
            for (LocalOriginBean address : currentOrder.getAddresses()) {
                OrderAddressFragment fragment = new OrderAddressFragment();
                Bundle bundle = new Bundle();
                bundle.putParcelable("address", address);
                fragment.setArguments(bundle);
                pagerAdapter.addFragment(fragment, "");
            }
            addressesPager.setAdapter(pagerAdapter);
            // Removes the listener added by the previous refresh, so a page selection triggers
            // only one camera move and one directions request.
            addressesPager.clearOnPageChangeListeners();
            infoIcon.setVisibility(View.VISIBLE);
            mapIcon.setVisibility(View.VISIBLE);
            actionButton.setVisibility(View.VISIBLE);
            // Page selection keeps the map in step with the pager. It moves the camera to the
            // page's address, points the map icon at that address, and fetches a route to it from
            // the driver location.
            final ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // Guards get(position) for an order with no addresses left.
                    if (!currentOrder.getAddresses().isEmpty()) {
                        currentOrigin = currentOrder.getAddresses().get(position);
                        try {
                            // Location entry 0 is read as latitude and entry 1 as longitude. If
                            // either is missing or cannot be parsed, the outer catch skips the
                            // camera move, the map icon and the route, while currentOrigin is
                            // already updated.
                            final double latitude = Double.parseDouble(currentOrigin.getOriginBean().getLocation().get(0));
                            final double longitude = Double.parseDouble(currentOrigin.getOriginBean().getLocation().get(1));
                            moveCamera(new LatLng(latitude, longitude), true);
                            mapIcon.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try {
                                        // A geo URI with a 0,0 centre and a q query asks an
                                        // installed map app to search that point. If no app
                                        // handles it, the exception is caught and the tap does
                                        // nothing.
                                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                                Uri.parse("geo:0,0?q=" + latitude + "," + longitude));
                                        startActivity(intent);
                                    } catch (ActivityNotFoundException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            // Directions are requested only once the map exists. driverLocation is
                            // passed even when null, and a failed request is ignored without a
                            // message.
                            if (mMap != null) {
                                LatLng latLng = new LatLng(latitude, longitude);
                                HamlooWebService.getInstance(getContext()).fetchDirections(driverLocation, latLng, new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        onRouteResponse(response);
                                    }

                                    public void onRouteResponse(String response) {
                                        AppUtils.drawRoute(response, mMap);
                                    }
                                }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                    }
                                });
                            }

                        } catch (Exception ex) {
                            ex.printStackTrace();

                        }
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            };
            addressesPager.setVisibility(View.VISIBLE);
            addressesPager.addOnPageChangeListener(pageListener);
            // Setting an adapter does not report page 0 as selected, so the handler is called by
            // hand. Posting it runs it on a later main-thread pass, after the pager has been set
            // up.
            addressesPager.post(new Runnable() {
                @Override
                public void run() {
                    pageListener.onPageSelected(0);
                }
            });


            // AppUtils.tripStatusFromCode maps the stored code to a step. Each case sets the label
            // and installs the action a completed hold will send. Example: GOING_TO_ORIGIN sends
            // code 3, and on success updateOrderStatus(3) stores it and redraws into the next
            // case.
            TripStatus status = AppUtils.tripStatusFromCode(currentOrder.getOrderBean().getStatus());
            switch (status) {
                case NONE:
                    showNoOrder();
                    break;
                case GOING_TO_ORIGIN:
                    actionText.setText(getString(R.string.reached_origin));
                    stretchAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Runs when the stretch finishes while the button is still held. A
                            // release or cancel before then sets actionReleased, so nothing is
                            // sent.
                            if (!actionReleased) {
                                actionText.setText(getString(R.string.wait));
                                // Sends code 3 for the order's uid with address index 0. The local
                                // copy changes only after the server answers.
                                HamlooWebService.getInstance(getContext()).setOrderStatus(currentOrder.getOrderBean().getUid(), 3, 0, new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        updateOrderStatus(3);
                                    }
                                }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        // Stops if the fragment is detached. A 401 answer replaces
                                        // this activity with LoginActivity, and any other failure
                                        // is shown, with the label left at the wait text.
                                        if (!isAdded()) return;
                                        if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
                                            startActivity(new Intent(getActivity(), LoginActivity.class));
                                            getActivity().finish();
                                        } else {
                                            AppUtils.showVolleyError(getActivity(), error);
                                        }
                                    }
                                });
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    break;
                case REACHED_ORIGIN:
                    actionText.setText(getString(R.string.received_package));
                    stretchAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            if (!actionReleased) {
                                actionText.setText(getString(R.string.wait));
                                // Sends code 4, then updateOrderStatus(4) drops the first address
                                // before the payment dialog opens for the REACHED_ORIGIN step.
                                HamlooWebService.getInstance(getContext()).setOrderStatus(currentOrder.getOrderBean().getUid(), 4, 0, new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        updateOrderStatus(4);
                                        showHandlePayDialog(TripStatus.REACHED_ORIGIN);
                                    }
                                }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        if (!isAdded()) return;
                                        if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
                                            startActivity(new Intent(getActivity(), LoginActivity.class));
                                            getActivity().finish();
                                        } else {
                                            AppUtils.showVolleyError(getActivity(), error);
                                        }
                                    }
                                });
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    break;
                case RECIEVED_PACKAGE:
                    actionText.setText(getString(R.string.reached_destination));
                    stretchAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            if (!actionReleased) {
                                actionText.setText(getString(R.string.wait));
                                // Code 6 carries the index of the address on the selected pager
                                // page, not always the first. currentOrigin must already have been
                                // set by a page selection.
                                HamlooWebService.getInstance(getContext()).setOrderStatus(currentOrder.getOrderBean().getUid(), 6, currentOrigin.getOriginBean().getIdx(), new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        updateOrderStatus(6);
                                    }
                                }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        if (!isAdded()) return;
                                        if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
                                            startActivity(new Intent(getActivity(), LoginActivity.class));
                                            getActivity().finish();
                                        } else {
                                            AppUtils.showVolleyError(getActivity(), error);
                                        }
                                    }
                                });
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    // Refreshes the title, and replaces the left-icon shortcut to the status
                    // screen with a click that does nothing.
                    setActionbarTitle(getString(AppUtils.hasActiveStatus() ? R.string.active : R.string.inactive));
                    setLeftIcon(R.drawable.inprogress);
                    setLeftClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                    break;
                case REACHED_DESTINATION:
                    actionText.setText(getString(R.string.delivered_package));
                    // This step sends no status itself. A completed hold only opens the payment
                    // dialog, and code 7 is sent later by sendCompletion after DrawingActivity
                    // returns.
                    stretchAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            if (!actionReleased) {
                                showHandlePayDialog(TripStatus.REACHED_DESTINATION);
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    setActionbarTitle(getString(AppUtils.hasActiveStatus() ? R.string.active : R.string.inactive));
                    setLeftIcon(R.drawable.inprogress);
                    setLeftClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }

                    });
                    break;
                default:
                    showNoOrder();
                    break;
            }
            // Ends every branch with the call icon restored and the toolbar back action cleared.
            setRightIcon(R.drawable.call);
            setToolbarListener(null);
        }
    }


    /**
     * Stores the map and enables the my-location layer; the Maps API throws SecurityException
     * there if location permission is not granted. It then places the driver pin at the saved
     * location and selects order 0 through fab1.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        if (googleMap != null) {
            mMap = googleMap;
            mMap.setMyLocationEnabled(true);
            // Uses the driver pin scaled by 0.6, anchored at its bottom centre, so the pin's tip
            // marks the location.
            driverMarkerOptions = new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(AppUtils.loadScaledBitmap(getContext(), R.drawable.driver_pin, 0.6f))).anchor(0.5f, 1f);
            driverLocation = AppUtils.loadLastLocation(getContext());
            if (driverLocation != null) {
                driverMarkerOptions.position(driverLocation);
                driverMarker = mMap.addMarker(driverMarkerOptions);
            }
            // mMap is set by now, so the click's drawRouteMarkers call actually draws pins and
            // rebuilds the pager.
            fab1.performClick();
            mMap.getUiSettings().setMapToolbarEnabled(false);
            mMap.getUiSettings().setZoomControlsEnabled(false);
            mMap.getUiSettings().setMyLocationButtonEnabled(false);
            // Jumps to a fixed point at zoom 12. When an order exists, the posted selection of
            // page 0 then animates to its first address at zoom 15.
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(35.6892, 51.3890), 12));
        }

    }

    /**
     * Clears the order listener, so events arriving while paused do not touch these views.
     */
    @Override
    public void onPause() {
        super.onPause();
        orderEventHandler.setOrderListener(null);
        Log.d(TAG, "onPause: ");
    }

    /**
     * Redraws the whole map for currentOrder. It clears the map, re-adds the driver pin, calls
     * refreshView, which re-posts the page-0 route fetch, then adds the origin pin and the
     * destination pins.
     */
    private void drawRouteMarkers() {
        if (currentOrder != null && mMap != null) {

            // clear also removes the driver pin, which is why setDriverMarker runs right after it.
            mMap.clear();
            setDriverMarker(driverLocation);
            refreshView();
            double lat = 0, lng = 0;
            try {
                lat = Double.parseDouble(currentOrder.getOrderBean().getOrigin().getLocation().get(0));
                lng = Double.parseDouble(currentOrder.getOrderBean().getOrigin().getLocation().get(1));

            } catch (Exception e) {
                // unparsable coordinates stay at 0
            }

            // The origin pin is added even when its coordinates failed to parse, in which case it
            // sits at 0,0.
            LatLng origin = new LatLng(lat, lng);
            MarkerOptions markerFrom = new MarkerOptions().position(origin);


            markerFrom.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_from));
            mMap.addMarker(markerFrom);
            // A single destination gets the plain pin_to icon. Any other count, zero included,
            // goes through the loop; for example three destinations get the numbered icons 1, 2
            // and 3 from AppUtils.getMarkerIcon.
            if (currentOrder.getOrderBean().getDestinations().size() == 1) {
                lat = 0;
                lng = 0;
                try {
                    lat = Double.parseDouble(currentOrder.getOrderBean().getDestinations().get(0).getLocation().get(0));
                    lng = Double.parseDouble(currentOrder.getOrderBean().getDestinations().get(0).getLocation().get(1));

                } catch (Exception e) {
                    // unparsable coordinates stay at 0
                }

                LatLng latLngTo = new LatLng(lat, lng);
                MarkerOptions markerTo = new MarkerOptions().position(latLngTo);
                markerTo.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_to));
                mMap.addMarker(markerTo);
            } else {
                for (int i = 0; i < currentOrder.getOrderBean().getDestinations().size(); i++) {

                    lat = 0;
                    lng = 0;
                    try {
                        lat = Double.parseDouble(currentOrder.getOrderBean().getDestinations().get(i).getLocation().get(0));
                        lng = Double.parseDouble(currentOrder.getOrderBean().getDestinations().get(i).getLocation().get(1));

                    } catch (Exception e) {
                        // unparsable coordinates stay at 0
                    }

                    LatLng latLngTo = new LatLng(lat, lng);
                    MarkerOptions markerTo = new MarkerOptions().position(latLngTo);
                    markerTo.icon(AppUtils.getMarkerIcon(getContext(), i + 1));
                    mMap.addMarker(markerTo);
                }
            }
        }
    }

    /**
     * The parameter shadows the field; callers pass the field itself. The old pin is removed
     * before a new one is added, so repeated location updates never stack pins.
     */
    private void setDriverMarker(LatLng driverLocation) {
        if (mMap != null && driverLocation != null) {
            driverMarkerOptions.position(driverLocation);
            if (driverMarker != null) {
                driverMarker.remove();
            }
            driverMarker = mMap.addMarker(driverMarkerOptions);
            Log.i("TEST", "setDriverMarker: " + driverMarker.getPosition().latitude);
        }
    }

    /**
     * Always uses zoom 15. A null map or location makes it do nothing.
     */
    private void moveCamera(LatLng latLng, boolean animate) {
        if (mMap != null && latLng != null) {
            if (animate)
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
            else
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
        }
    }

    /**
     * Shows a dialog that cannot be cancelled, telling whether to collect cash now. OK either
     * confirms the payment with the server or just closes, and at REACHED_DESTINATION it then
     * opens DrawingActivity.
     */
    public void showHandlePayDialog(final TripStatus status) {
        final Dialog dialog = new Dialog(getActivity(), R.style.Theme_Dialog);
        dialog.setContentView(R.layout.dialog_handle_pay);
        dialog.setCancelable(false);
        // Shown only while the activity is not finishing. The window width and gravity are applied
        // after show.
        if (!getActivity().isFinishing()) {
            dialog.show();
        }
        dialog.getWindow().setLayout(AppUtils.getDialogWidth(getResources()),
                ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setGravity(Gravity.CENTER);
        final ImageView imageView = (ImageView) dialog.findViewById(R.id.image);
        final TextView textView = (TextView) dialog.findViewById(R.id.text);
        textView.setTypeface(HamlooApplication.getInstance().getBoldTypeface());
        final TextView okView = (TextView) dialog.findViewById(R.id.ok);
        okView.setTypeface(HamlooApplication.getInstance().getBoldTypeface());
        final CircularProgress progress = (CircularProgress) dialog.findViewById(R.id.progressbar);
        progress.setVisibility(View.GONE);

        // With no order the dialog is dismissed at once, and OK gets no listener.
        if (currentOrder == null) {
            dialog.dismiss();
        } else {
            // The payer and payment-type strings must match the enum constant names exactly, or
            // valueOf throws IllegalArgumentException.
            final OrderBean.Payer payer = OrderBean.Payer.valueOf(currentOrder.getOrderBean().getPayer());
            OrderBean.PaymentType paymentType = OrderBean.PaymentType.valueOf(currentOrder.getOrderBean().getPayment_type());
            Log.d(TAG, "handlePay: paymentType= " + paymentType.toString() + " payer= " + payer.toString());
            final boolean canConfirm;
            // Cash is collected only when the payer matches the step. Example: with payer sender,
            // REACHED_ORIGIN shows the amount and confirms, while REACHED_DESTINATION shows the
            // no-collect text and only closes.
            if (paymentType == OrderBean.PaymentType.cash) {
                switch (status) {
                    case REACHED_ORIGIN:
                        if (payer == OrderBean.Payer.sender) {
                            // Shows the total cost grouped by thousands through AppUtils, between
                            // the two receive strings.
                            String price = getString(R.string.handle_pay_receive1) + " " + AppUtils.addThousandSeparators("" + currentOrder.getOrderBean().getTotal_cost());
                            textView.setText(price + " " + getString(R.string.handle_pay_receive2));
                            imageView.setImageResource(R.drawable.pay_received);
                            canConfirm = true;
                        } else {
                            textView.setText(getString(R.string.handle_pay_do_not_receive));
                            imageView.setImageResource(R.drawable.pay_not_receieved);
                            canConfirm = false;
                        }
                        break;
                    case REACHED_DESTINATION:
                        if (payer == OrderBean.Payer.recipient) {
                            String price = getString(R.string.handle_pay_receive1) + " " + AppUtils.addThousandSeparators("" + currentOrder.getOrderBean().getTotal_cost());
                            textView.setText(price + " " + getString(R.string.handle_pay_receive2));
                            imageView.setImageResource(R.drawable.pay_received);
                            canConfirm = true;
                        } else {
                            textView.setText(getString(R.string.handle_pay_do_not_receive));
                            imageView.setImageResource(R.drawable.pay_not_receieved);
                            canConfirm = false;
                        }
                        break;
                    // For any other step with cash payment, the dialog closes at once without an
                    // OK action.
                    default:
                        dialog.dismiss();
                        return;
                }
            } else {
                // Any payment type other than cash never collects, whatever the step.
                textView.setText(getString(R.string.handle_pay_do_not_receive));
                imageView.setImageResource(R.drawable.pay_not_receieved);
                canConfirm = false;
            }
            okView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Progress stays visible until the server answers. On error the dialog stays
                    // open, so OK can be tapped again.
                    if (canConfirm) {
                        progress.setVisibility(View.VISIBLE);
                        String uid = currentOrder.getOrderBean().getUid();
                        HamlooWebService.getInstance(getContext()).confirmPayment(uid, new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                progress.setVisibility(View.GONE);
                                dialog.dismiss();
                                if (status == TripStatus.REACHED_DESTINATION) {
                                    Intent intent = new Intent(getActivity(), DrawingActivity.class);
                                    // Request code 1000 is the one onActivityResult accepts.
                                    startActivityForResult(intent, 1000);
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                if (!isAdded()) return;
                                progress.setVisibility(View.GONE);
                                if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
                                    startActivity(new Intent(getActivity(), LoginActivity.class));
                                    getActivity().finish();
                                } else if (error.networkResponse != null && error.networkResponse.statusCode == 405) {
                                    AppUtils.showCustomToast(getActivity(), getString(R.string.error_pay_not_by_recipient), true);
                                } else {
                                    AppUtils.showVolleyErrorText(getActivity(), error);
                                }
                            }
                        });
                    } else {
                        dialog.dismiss();
                        if (status == TripStatus.REACHED_DESTINATION) {
                            Intent intent = new Intent(getActivity(), DrawingActivity.class);
                            startActivityForResult(intent, 1000);
                        }
                    }

                }
            });
        }
    }

    /**
     * Registered here and unregistered in onStop, so location changes update the pin only while
     * the fragment is started.
     */
    @Override
    public void onStart() {
        super.onStart();
        PreferenceManager.getDefaultSharedPreferences(getContext())
                .registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onStop() {
        PreferenceManager.getDefaultSharedPreferences(getContext())
                .unregisterOnSharedPreferenceChangeListener(this);
        super.onStop();
    }

    /**
     * Only a RESULT_OK answer to request 1000 is handled, and only when it carries extras.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == 1000) {
            Bundle extras = data.getExtras();
            if (extras != null)
                handleReturnedData(extras);
        }
    }

    /**
     * Reads the factor flag and the signature and attachment paths, then starts the completion
     * call before any upload. The attachment is uploaded only after the signature upload succeeds,
     * so it is skipped when no signature path is given.
     */
    private void handleReturnedData(Bundle bundle) {
        factor = bundle.getBoolean("factor");
        String signature = bundle.getString("signature");
        final String attach = bundle.getString("attach");
        sendCompletion(factor);


        AppUtils.logLong("signature = " + signature);
        AppUtils.logLong("attach = " + attach);

        if (currentOrder != null) {
            // Shown after sendCompletion has started. Its answer, or an upload error, hides the
            // progress again; a successful upload leaves it as it is.
            progressBar.setVisibility(View.VISIBLE);
            if (signature != null && signature.length() > 0) {

                HamlooWebService.getInstance(getContext()).uploadOrderImage(currentOrder.getOrderBean().getUid(), 1, new File(signature), "signature", new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {


                        // Runs after the signature upload succeeds. A failed attachment upload
                        // only hides progress, or sends the user to login on 401, with no message.
                        if (attach != null && attach.length() > 0) {

                            HamlooWebService.getInstance(getContext()).uploadOrderImage(currentOrder.getOrderBean().getUid(), 1, new File(attach), "parcel", new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {


                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    if (!isAdded()) return;
                                    progressBar.setVisibility(View.GONE);
                                    if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
                                        startActivity(new Intent(getActivity(), LoginActivity.class));
                                        getActivity().finish();
                                    }
                                }
                            });
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (!isAdded()) return;
                        progressBar.setVisibility(View.GONE);
                        if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
                            startActivity(new Intent(getActivity(), LoginActivity.class));
                            getActivity().finish();
                        } else {
                            AppUtils.showVolleyError(getActivity(), error);
                        }
                    }
                });
            }
        }


    }

    /**
     * Sends code 7 for currentOrder's uid, which must be non-null when this is called. With factor
     * false and other than one address left, updateOrderStatus(7) runs; for example [B, C] becomes
     * [C] at status 4, while a single remaining address is left unchanged locally.
     */
    private void sendCompletion(final boolean factor) {
        HamlooWebService.getInstance(getContext()).setOrderStatus(currentOrder.getOrderBean().getUid(), 7, 0, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                progressBar.setVisibility(View.GONE);
                Log.i("TEST", "onResponse: ");
                if (!factor) {
                    if (currentOrder == null || currentOrder.getAddresses().size() != 1) {
                        if (currentOrder != null) {
                            updateOrderStatus(7);
                        }
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;
                Log.i("TEST", "onErrorResponse: ");
                progressBar.setVisibility(View.GONE);
                if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    getActivity().finish();
                } else {
                    AppUtils.showVolleyError(getActivity(), error);
                }
            }
        });
    }

    /**
     * Fans the fabs out from their resting spots: fab1 right by px, fab2 diagonally by py, and
     * fab3 up by px. If dpToPx gives 120, py is 84. The flag is set even when no fab becomes
     * visible.
     */
    private void showFabs() {
        fabsOpen = true;
        float px = AppUtils.dpToPx(getResources(), 60);
        float py = (float) (px * 0.7);
        // Each probe reloads storage through getLocalOrder. fab3 is considered only when a second
        // active order exists.
        if (getLocalOrder(1) != null) {
            fab1.setVisibility(View.VISIBLE);
            ViewCompat.animate(fab1).translationXBy(px);
            fab2.setVisibility(View.VISIBLE);
            ViewCompat.animate(fab2).translationXBy(py).translationYBy(-py);
            if (getLocalOrder(2) != null) {
                fab3.setVisibility(View.VISIBLE);
                ViewCompat.animate(fab3).translationYBy(-px);
            }
        }
    }

    /**
     * Moves back only the fabs that are visible, by the same amounts showFabs used, and hides each
     * when its animation ends. The offsets are relative, so each show needs a matching hide to
     * keep the resting positions.
     */
    private void hideFabs() {
        float px = AppUtils.dpToPx(getResources(), 60);
        float py = (float) (px * 0.7);
        if (fab1.getVisibility() == View.VISIBLE) {
            ViewCompat.animate(fab1).translationXBy(-px).withEndAction(new Runnable() {
                @Override
                public void run() {
                    fab1.setVisibility(View.GONE);
                }
            });
        }
        if (fab2.getVisibility() == View.VISIBLE) {
            ViewCompat.animate(fab2).translationXBy(-py).translationYBy(py).withEndAction(new Runnable() {
                @Override
                public void run() {
                    fab2.setVisibility(View.GONE);
                }
            });
        }
        if (fab3.getVisibility() == View.VISIBLE) {
            ViewCompat.animate(fab3).translationYBy(px).withEndAction(new Runnable() {
                @Override
                public void run() {
                    fab3.setVisibility(View.GONE);
                }
            });

        }
        fabsOpen = false;
    }

    /**
     * A new location result reloads the saved location and moves the driver pin without moving the
     * camera. The location-updates-requested key is matched but changes nothing.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        if ("location-update-result".equals(key)) {
            driverLocation = AppUtils.loadLastLocation(getContext());
            setDriverMarker(driverLocation);
        } else if ("location-updates-requested".equals(key)) {
        }
    }
}
