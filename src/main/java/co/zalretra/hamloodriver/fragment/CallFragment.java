/*
 * Builds a grid of numbers to call for the current order and opens the phone dialer for the entry
 * the driver taps. A support entry is always added first. The order's origin and then each
 * destination follow, but only when they have a number; the mobile number is preferred and the
 * landline is the fallback. The order comes from the "current_order" argument. onResume installs
 * the left toolbar action, which detaches the order state listener, pops this screen and shows the
 * tabs again.
 */
package co.zalretra.hamloodriver.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import co.zalretra.hamloodriver.R;
import co.zalretra.hamloodriver.adapter.CallAdapter;
import co.zalretra.hamloodriver.socket.OrderEventHandler;
import co.zalretra.hamloodriver.model.CallBean;
import co.zalretra.hamloodriver.model.LocalOrderBean;
import co.zalretra.hamloodriver.model.OriginBean;

import java.util.ArrayList;

public class CallFragment extends NavigationFragment {

    private GridView gridView;
    private LocalOrderBean order;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_call, container, false);

        gridView = (GridView) v.findViewById(R.id.gridview);
        ArrayList<CallBean> data = new ArrayList<>();
        // The support entry is added before the order check, so the grid has at least this row
        // even when no order was passed.
        data.add(new CallBean(0, getString(R.string.support), "", "02100000000", "آدرس ۱", false));

        // getArguments() must not be null, so callers always set a bundle. The parcelable may
        // still be missing, which leaves order null and skips all order contacts.
        order = getArguments().getParcelable("current_order");

        if (order != null) {

            // The mobile number wins. When it is null or empty, the landline is used. When both
            // are empty, no origin row is added.
            String originPhone = order.getOrderBean().getOrigin().getMobile();
            if (originPhone == null || originPhone.length() == 0)
                originPhone = order.getOrderBean().getOrigin().getPhone();

            if (originPhone != null && originPhone.length() != 0)
                data.add(new CallBean(1, order.getOrderBean().getOrigin().getName(), "", originPhone, order.getOrderBean().getOrigin().getAddress(), true));

            // Destinations keep their order from the order bean, and each one uses the same
            // mobile-then-landline fallback as the origin.
            for (OriginBean o : order.getOrderBean().getDestinations()) {
                String phone = o.getMobile();
                if (phone == null || phone.length() == 0)
                    phone = o.getPhone();
                if (phone != null && phone.length() != 0)
                    data.add(new CallBean(1, o.getName(), "", phone, o.getAddress(), false));
            }
        }
        CallAdapter adapter = new CallAdapter(getActivity(), data);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialer is filled from the tapped bean's getMobile value, trimmed.
                // ACTION_DIAL with a "tel:" URI only opens the dialer with the number filled in;
                // it does not place the call.
                String phoneNumber = "tel:" + ((CallBean) parent.getItemAtPosition(position)).getMobile().trim();
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse(phoneNumber));
                startActivity(intent);
            }
        });

        // This no-op listener replaces whatever left action the previous screen left on the shared
        // toolbar. onResume, which runs after this, installs the real one.
        setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state listener is cleared before the fragment is removed, so order events do
                // not reach a listener while this screen closes.
                OrderEventHandler.getInstance(getContext()).setStateListener(null);
                showFragmentWithTitle(CallFragment.this, "");
                setDrawerEnabled(true);
            }
        });
    }
}
