/*
 * Shows one stop of an order: whether it is the origin, a return destination or a plain
 * destination, the place name and a composed address, and the travel time and distance to it. The
 * stop arrives as a LocalOriginBean under the "address" argument key; when it is null, only the
 * toolbar setup runs. Time and distance come from HamlooWebService.fetchDistanceMatrix, requested
 * from the last saved device location to the stop's coordinates.
 */
package co.zalretra.hamloodriver.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.zalretra.hamloodriver.HamlooApplication;
import co.zalretra.hamloodriver.HamlooWebService;
import co.zalretra.hamloodriver.R;
import co.zalretra.hamloodriver.model.LocalOriginBean;
import co.zalretra.hamloodriver.model.TimeDistanceBean;
import co.zalretra.hamloodriver.util.AppUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.maps.model.LatLng;

public class OrderAddressFragment extends NavigationFragment {
    private TextView distanceText, timeText, nameText,
            addressText, typeText;
    private LocalOriginBean origin;

    public OrderAddressFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_order_address,
                container, false);

        distanceText = (TextView) rootView.findViewById(R.id.distance);
        timeText = (TextView) rootView.findViewById(R.id.time);
        nameText = (TextView) rootView.findViewById(R.id.name);
        addressText = (TextView) rootView.findViewById(R.id.address);
        typeText = (TextView) rootView.findViewById(R.id.type);
        distanceText.setTypeface(HamlooApplication.getInstance()
                .getBoldTypeface());
        timeText.setTypeface(HamlooApplication.getInstance()
                .getBoldTypeface());
        nameText.setTypeface(HamlooApplication.getInstance()
                .getBoldTypeface());
        addressText.setTypeface(HamlooApplication.getInstance()
                .getBoldTypeface());
        typeText.setTypeface(HamlooApplication.getInstance()
                .getBoldTypeface());
        origin = getArguments().getParcelable("address");
        if(origin != null){
            // isOrigin is checked before isReturn, so a stop flagged as both is labelled as the
            // origin.
            if (origin.isOrigin())
                typeText.setText(getString(R.string.origin));
            else if (origin.isReturn()) {
                typeText.setText(getString(R.string.dest_return));
            } else
                typeText.setText(getString(R.string.dest));
            // The saved location may be null, in which case no distance request is made and the
            // time and distance fields keep their layout text.
            LatLng location = AppUtils.loadLastLocation(getContext());
            double lat = 0;
            double lng;
            try {
                // Location list index 0 is latitude and index 1 is longitude. If a parse fails,
                // lng becomes 0 while lat keeps whatever was already parsed: for ["35.7", "x"] the
                // target is (35.7, 0), and if the first parse fails both are 0.
                lat = Double.parseDouble(origin.getOriginBean().getLocation().get(0));
                lng = Double.parseDouble(origin.getOriginBean().getLocation().get(1));
            } catch (Exception e) {
                lng = 0;
            }

            LatLng target = new LatLng(lat, lng);
            nameText.setText(origin.getOriginBean().getName());
            // Address, plate and unit are joined into one line, with a comma and a fixed label
            // before each later part.
            String address = origin.getOriginBean().getAddress() + ",پلاک ";
            address += origin.getOriginBean().getPlate() + ",واحد ";
            address += origin.getOriginBean().getUnit();
            addressText.setText(address);

            if (location != null) {
                HamlooWebService.getInstance(getContext()).fetchDistanceMatrix(location, target, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String jsonResponse) {
                        handleTimeDistance(jsonResponse);
                    }

                    public void handleTimeDistance(String response) {
                        // A null result from parseTimeDistance leaves both fields unchanged. The
                        // error listener below also does nothing, so a failed request shows no
                        // message.
                        TimeDistanceBean timeDistanceBean = AppUtils.parseTimeDistance(response);
                        if (timeDistanceBean != null) {
                            timeText.setText(timeDistanceBean.getTime());
                            distanceText.setText(timeDistanceBean.getDistance());
                        }
                    }

                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });
            }
        }

        setToolbarListener(null);

        return rootView;
    }
}
