/*
 * Shows the driver's status screen: counters for orders, time and credit, whether the driver is
 * online, and the socket connection state. It also lets the driver switch between online and
 * offline by holding a button until a stretch animation finishes. On creation it first paints a
 * status from the saved bundle or the local cache. It then asks the server through loadStatus,
 * which repaints the screen, caches the answer and keeps it for onSaveInstanceState. While the
 * fragment is resumed it is registered as the OrderEventHandler state listener, so socket state
 * changes reach showSocketState on the UI thread.
 */
package co.zalretra.hamloodriver.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.zalretra.hamloodriver.HamlooApplication;
import co.zalretra.hamloodriver.HamlooWebService;
import co.zalretra.hamloodriver.R;
import co.zalretra.hamloodriver.activity.LoginActivity;
import co.zalretra.hamloodriver.socket.OrderEventHandler;
import co.zalretra.hamloodriver.socket.SocketManager;
import co.zalretra.hamloodriver.listeners.ActionListener;
import co.zalretra.hamloodriver.listeners.StatusListener;
import co.zalretra.hamloodriver.model.StatusResponseBean;
import co.zalretra.hamloodriver.model.UserBean;
import co.zalretra.hamloodriver.util.AppUtils;
import co.zalretra.hamloodriver.util.CalendarDate;
import co.zalretra.hamloodriver.widget.HTextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.maps.model.LatLng;
import com.romainpiel.shimmer.Shimmer;
import com.romainpiel.shimmer.ShimmerTextView;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

public class StatusFragment extends NavigationFragment implements StatusListener {

    private SwitchCompat normalSwitch;
    private HTextView packagesText, datesText, incomesText, serverStatus;
    private HTextView name, date;
    private ShimmerTextView statusText;
    private CircleImageView avatar;
    private TextView statusButton;
    /**
     * Cleared on each press by startStretch and set by stopStretch on release; onAnimationEnd
     * reads it to tell a full hold from an early release.
     */
    private boolean released;
    private Animation stretchAnimation;
    /**
     * The status shown last. It is restored from the bundle or the cache on creation, replaced by
     * each server answer, and written to the bundle in onSaveInstanceState; it may stay null until
     * the first answer.
     */
    private StatusResponseBean status = null;
    private ImageView logo;
    private String statusLabel;
    private RelativeLayout background;
    private SocketManager socketClient;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_status, container, false);
        background = (RelativeLayout) rootView.findViewById(R.id.status_background);
        logo = (ImageView) rootView.findViewById(R.id.logo);
        date = (HTextView) rootView.findViewById(R.id.date);
        name = (HTextView) rootView.findViewById(R.id.name);
        serverStatus = (HTextView) rootView.findViewById(R.id.server_status);
        packagesText = (HTextView) rootView.findViewById(R.id.packages_text);
        datesText = (HTextView) rootView.findViewById(R.id.dates_text);
        incomesText = (HTextView) rootView.findViewById(R.id.incomes_text);
        avatar = (CircleImageView) rootView.findViewById(R.id.avatar);
        normalSwitch = (SwitchCompat) rootView.findViewById(R.id.normal);
        statusText = (ShimmerTextView) rootView.findViewById(R.id.shimmer_tv);
        statusButton = (TextView) rootView.findViewById(R.id.status_button);
        socketClient = SocketManager.getInstance(getContext());


        // With no stored user the name view keeps its layout text.
        UserBean user = AppUtils.loadUser();
        if (user != null) {
            name.setText(user.getFirst_name() + " " + user.getLast_name());
        }
        // The date view gets two lines: the weekday name, a newline, then the date text from
        // CalendarDate for the current moment.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        CalendarDate calDate = new CalendarDate(calendar);
        date.setText(calDate.getWeekdayName() + "\n" + calDate.getDateText());

        statusLabel = getString(R.string.active);


        // A status saved in the bundle wins over the cached one, so a recreated fragment first
        // shows the state it had. A bundle without a status, or no bundle at all, falls back to
        // the cache.
        if (savedInstanceState != null && savedInstanceState.getParcelable("status") != null) {
            status = savedInstanceState.getParcelable("status");
        } else {
            status = AppUtils.loadStatus();
        }


        // With no status yet the counters keep their layout text until loadStatus answers.
        if (status != null) {
            packagesText.setText(status.getTotal_orders() + " " + getString(R.string.spackage));
            datesText.setText(status.getTotal_time() + "");
            incomesText.setText(AppUtils.formatPrice(status.getCredit() + "") + " " + getString(R.string.tooman));

            // statusLabel becomes the toolbar title in onResume. It starts as active, changes here
            // when a status exists and the driver is offline, and follows each loaded status.
            if (!AppUtils.isOnline()) {
                statusLabel = getString(R.string.inactive);
            }
        }

        statusText.setTypeface(HamlooApplication.getInstance().getNormalTypeface());

        // A single shimmer pass of 1500 ms after a 500 ms delay, since the repeat count is zero.
        Shimmer shimmer = new Shimmer();
        shimmer.setDuration(1500L).setStartDelay(500L).setRepeatCount(0);
        shimmer.start(statusText);

        // Holding the button runs the stretch animation; releasing it cancels the status change
        statusText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean handled = false;
                // Only press and release are consumed; any other action returns false.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startStretch();
                        handled = true;
                        break;

                    case MotionEvent.ACTION_UP:
                        stopStretch();
                        handled = true;
                        break;
                }
                return handled;
            }
        });

        SharedPreferences pref = HamlooApplication.getInstance().getPreferences();
        // An empty default means no stored avatar path, and the avatar keeps its layout image. Any
        // exception while loading the file is printed and otherwise ignored.
        String avatarPath = pref.getString("PREF_AVATAR", "");

        if (avatarPath.length() > 0) {
            try {
                Picasso.with(getActivity()).load(new File(avatarPath)).into(avatar);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        setRightIcon(R.drawable.call);
        setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // The drawer stays off on this screen until the toolbar or left button moves away from it.
        setDrawerEnabled(false);
        // Counters and online state come from the server; the socket state is read once here, and
        // later changes arrive through onStatusLoaded while the fragment is resumed.
        loadStatus(false);
        updateSocketState();

        // A toolbar tap shows this fragment again with an empty title and turns the drawer back
        // on.
        setToolbarListener(new ActionListener() {
            @Override
            public void onAction() {
                showFragmentWithTitle(StatusFragment.this, "");
                setDrawerEnabled(true);
            }
        });


        // The toggle fires only when the stretch animation runs to its end. Releasing early calls
        // stopStretch, which sets released and clears the animation.
        stretchAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.stretch_horizontally);
        stretchAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // released is checked here so a press released before the end never changes the
                // online state.
                if (!released) {
                    // The request sends the opposite of the current state: online sends false and
                    // offline sends true.
                    final boolean online = AppUtils.isOnline();
                    final LatLng location = AppUtils.loadLastLocation(getContext());
                    // Without a last known location nothing is sent and the wait text is not
                    // shown, so the screen stays as it was.
                    if (location == null) return;
                    if (online) {
                        statusText.setText(getString(R.string.wait));
                        // On success loadStatus fetches the new state and repaints colours, labels
                        // and counters. The current switch value travels with the request.
                        HamlooWebService.getInstance(getContext()).setOnlineStatus(false, location, normalSwitch.isChecked(), new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                loadStatus(false);
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // An answer that arrives after the fragment was detached is
                                // dropped before it touches getActivity. A 401 sends the driver to
                                // LoginActivity and closes the current activity; other errors are
                                // shown through AppUtils.
                                if (!isAdded()) return;
                                if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
                                    startActivity(new Intent(getActivity(), LoginActivity.class));
                                    getActivity().finish();
                                } else
                                    AppUtils.showVolleyError(getActivity(), error);
                            }
                        });
                    } else {
                        statusText.setText(getString(R.string.wait));
                        // Same request as above with true. A 401 again leads to the login screen.
                        HamlooWebService.getInstance(getContext()).setOnlineStatus(true, location, normalSwitch.isChecked(), new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                loadStatus(false);
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                if (!isAdded()) return;
                                if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
                                    startActivity(new Intent(getActivity(), LoginActivity.class));
                                    getActivity().finish();
                                } else
                                    AppUtils.showVolleyError(getActivity(), error);
                            }
                        });

                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posting through logo puts the toolbar setup on the view's message queue, so it runs
        // after this resume pass; statusLabel by then holds the last value set by onCreateView or
        // showStatus.
        logo.post(new Runnable() {
            @Override
            public void run() {
                setActionbarTitle(statusLabel);
                setLeftIcon(R.drawable.status2);
                setLeftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener is removed before leaving so socket updates stop reaching
                        // this screen.
                        OrderEventHandler.getInstance(getContext()).setStateListener(null);
                        showFragmentWithTitle(StatusFragment.this, "");
                        setDrawerEnabled(true);
                    }
                });
                setRightIcon(R.drawable.call);
            }
        });
        OrderEventHandler.getInstance(getContext()).setStateListener(this);

    }

    @Override
    public void onPause() {
        super.onPause();
        // onResume registers this fragment again.
        OrderEventHandler.getInstance(getContext()).setStateListener(null);
    }

    /**
     * Restarting the animation on each press makes every hold run for the full length of the
     * animation.
     */
    private void startStretch() {
        released = false;
        statusButton.startAnimation(stretchAnimation);
    }

    private void stopStretch() {
        released = true;
        statusButton.clearAnimation();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The status may be null here; onCreateView then ignores the empty entry and reads the
        // cache instead.
        outState.putParcelable("status", status);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStatusLoaded(OrderEventHandler.ConnectionState connectionState) {
        showSocketState(connectionState);
    }

    /**
     * Asks the server for the driver's status. showStatus paints the answer; errors follow the
     * same 401 and detach rules as the toggle requests.
     */
    private void loadStatus(final boolean b) {
        HamlooWebService.getInstance(getContext()).getStatus(new Response.Listener<StatusResponseBean>() {
            @Override
            public void onResponse(StatusResponseBean response) {
                showStatus(response);
            }

            public void showStatus(StatusResponseBean status) {
                if (!isAdded()) return;
                packagesText.setText(status.getTotal_orders() + " " + getString(R.string.spackage));
                datesText.setText(status.getTotal_time() + "");
                incomesText.setText(status.getCredit() + " " + getString(R.string.tooman));
                // A status of 0 shows the ready text and the inactive label on color8 with the
                // black logo. Any other value shows the not-ready text and the active label on
                // colorPrimary with the white logo.
                if (status.getStatus() == 0) {
                    statusText.setText(getString(R.string.ready));
                    statusLabel = getString(R.string.inactive);
                    setActionbarTitle(statusLabel);
                    getActionbar().setBackgroundColor(getResources().getColor(R.color.color8));
                    statusText.setText(getString(R.string.ready));
                    background.setBackgroundColor(getResources().getColor(R.color.color8));
                    logo.setImageResource(R.drawable.logo_black);
                } else {
                    statusText.setText(getString(R.string.not_ready));
                    statusLabel = getString(R.string.active);
                    setActionbarTitle(statusLabel);
                    statusText.setText(getString(R.string.not_ready));
                    getActionbar().setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    background.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    logo.setImageResource(R.drawable.logo_white);
                }
                // The answer replaces the kept status and the cache, so the next creation or
                // bundle save starts from it.
                StatusFragment.this.status = status;
                AppUtils.saveStatus(status);
                // These closing lines leave the counters as the total order count with its unit,
                // the raw total time, and the credit run through AppUtils.formatPrice with its
                // currency unit.
                packagesText.setText(status.getTotal_orders() + " " + getString(R.string.spackage));
                datesText.setText(status.getTotal_time() + "");
                incomesText.setText(AppUtils.formatPrice(status.getCredit() + "") + " " + getString(R.string.tooman));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Like the answer above, an error that comes after the fragment was detached is
                // dropped.
                if (!isAdded()) return;
                if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    getActivity().finish();
                } else
                    AppUtils.showVolleyError(getActivity(), error);
            }
        });
    }

    private void updateSocketState() {
        showSocketState(OrderEventHandler.getInstance(getContext()).getState());
    }

    private void showSocketState(final OrderEventHandler.ConnectionState state) {
        // A detached fragment has no activity, and the update is dropped.
        if (getActivity() == null) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A state not listed below leaves the server text as it was.
                switch (state) {
                    case AUTHENTICATED:
                        serverStatus.setText(getString(R.string.connected_to_server));
                        break;
                    case UNAUTHORIZED:
                        serverStatus.setText("غیر مجاز");
                        break;
                    case CONNECTED:
                        serverStatus.setText(R.string.authetincation_socket_txt);
                        break;
                    case DISCONNECTED:
                        serverStatus.setText(getString(R.string.not_connected_to_server));
                        break;
                    case CONNECTING:
                        serverStatus.setText(R.string.connecting_to_server_txt);
                        break;
                }
            }
        });
    }
}
