/*
 * Shows the end-of-trip summary for the order passed as "current_order": the package count, the
 * total distance, the commission rate, the commission amount and the trip cost. It also sets the
 * shared toolbar: the right icon opens CallFragment with the same order and the left action does
 * nothing. onResume clears the locally stored orders and sets the toolbar again. The OK button
 * moves on to HomeFragment.
 */
package co.zalretra.hamloodriver.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import co.zalretra.hamloodriver.HamlooApplication;
import co.zalretra.hamloodriver.R;
import co.zalretra.hamloodriver.model.LocalOrderBean;
import co.zalretra.hamloodriver.model.StatusResponseBean;
import co.zalretra.hamloodriver.util.AppUtils;
import co.zalretra.hamloodriver.widget.CircularProgress;

import com.squareup.picasso.Picasso;

public class EndFragment extends NavigationFragment {


    private static final String TAG = EndFragment.class.getSimpleName();

    private TextView okButton;
    private TextView packagesText;
    private TextView distanceText;
    private TextView incomesText;
    private TextView commissionText;
    private TextView travelText;
    private ImageView backgroundView;
    private CircularProgress progressBar;

    private LocalOrderBean order;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_end, container, false);

        backgroundView = (ImageView)v.findViewById(R.id.background);
        try{
            // Any exception from loading the background image is swallowed, so a failed image load
            // never stops the screen from being built.
            Picasso.with(getActivity()).load(R.drawable.background_paper).into(backgroundView);
        }catch (Exception e){}
        progressBar = (CircularProgress) v.findViewById(R.id.progressbar);
        // The progress bar starts hidden, and nothing in this fragment shows it again.
        progressBar.setVisibility(View.GONE);
        packagesText = (TextView) v.findViewById(R.id.total_packges);
        distanceText = (TextView) v.findViewById(R.id.total_distance);
        incomesText = (TextView) v.findViewById(R.id.incomes);
        commissionText = (TextView) v.findViewById(R.id.commission);
        travelText = (TextView) v.findViewById(R.id.travel);

        order = getArguments().getParcelable("current_order");

        // When there is no order, every summary text keeps its layout default and only the toolbar
        // and the OK button are set up.
        if (order != null) {
            // The package count is the number of destinations in the order.
            packagesText.setText(getString(R.string.end_total_packages) + " " + order.getOrderBean().getDestinations().size());
            distanceText.setText(getString(R.string.end_total_distance) + " " + order.getOrderBean().getTotalDistance());
            StatusResponseBean statusResponseBean = AppUtils.loadStatus();

            if(statusResponseBean != null) {
                // The commission is stored as a fraction. It is scaled to a percent and cut down
                // to an int, so 0.25 shows as "%25" before the label.
                String str =  "%" + (int) (100.0*(statusResponseBean.getCommission())) + " " + getString(R.string.commission) ;
                commissionText.setText(str);
                // The income is (total_cost + promotionDiscount) * commission, truncated to an int
                // and then given separators. For example, a cost of 90000, a discount of 10000 and
                // a commission of 0.25 give 25000.
                incomesText.setText(AppUtils.addThousandSeparators(
                                String.valueOf((int) ((order.getOrderBean().getTotal_cost() + order.getOrderBean().getPromotionDiscount()) * (statusResponseBean.getCommission())))
                        )
                );
            }
            else {
                // With no saved status, a fixed message replaces the commission line and the
                // income text keeps its layout value.
                commissionText.setText("کمیسیون نامشخص");
            }
            // The trip cost shows total_cost alone, without the promotion discount that the income
            // figure adds back.
            travelText.setText(getString(R.string.end_travel_cost) + " " +  AppUtils.addThousandSeparators("" + order.getOrderBean().getTotal_cost()) +  getString(R.string.tooman));
            Log.d(TAG, "onCreateView: totalCost= " + order.getOrderBean().getTotal_cost() + " promotionDiscount= " + order.getOrderBean().getPromotionDiscount());
        }

        okButton = (TextView) v.findViewById(R.id.ok);
        okButton.setTypeface(HamlooApplication.getInstance().getBoldTypeface());

        setActionbarTitle(getString(R.string.sign));
        setRightIcon(R.drawable.call);
        // The call screen is opened through replaceFragment, and it receives the same order
        // instance that this screen holds.
        setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CallFragment callFragment = new CallFragment();
                Bundle args = new Bundle();
                args.putParcelable("current_order", order);
                callFragment.setArguments(args);
                replaceFragment(callFragment, "");
            }
        });

        setLeftIcon(R.drawable.sign);

        // This no-op left listener overrides any left action left by an earlier screen.
        setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        setupOkButton();
        setToolbarListener(null);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, not only the first one, so the stored orders are cleared
        // again after returning from the call screen.
        AppUtils.clearLocalOrders();

        // The title, the icons and the right action are set again here because CallFragment,
        // opened on top, changes the shared toolbar.
        setActionbarTitle(getString(R.string.sign));
        setLeftIcon(R.drawable.sign);

        setRightIcon(R.drawable.call);

        setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CallFragment callFragment = new CallFragment();
                Bundle args = new Bundle();
                args.putParcelable("current_order", order);
                callFragment.setArguments(args);
                replaceFragment(callFragment, "");
            }
        });
    }

    private void setupOkButton() {
        okButton.setText(getString(R.string.end));
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK always moves to a new HomeFragment through pushFragment, whatever order was
                // shown.
                pushFragment(new HomeFragment(), "");
            }
        });
    }

}
