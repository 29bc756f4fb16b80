/*
 * Lets the driver add credit through a bank payment. The three preset buttons highlight themselves
 * and write a formatted amount with the currency word into the field, and the driver may also type
 * an amount. The bank button parses a number back out of the field, asks the server for a deposit
 * with addDeposit, and opens the returned redirect URL with an ACTION_VIEW intent. A result for
 * request code 1000 is turned into a success toast plus TransactionFragment, or an error toast.
 * The toolbar action goes to ProfileFragment or TransactionFragment, depending on the "profile"
 * argument.
 */
package co.zalretra.hamloodriver.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import co.zalretra.hamloodriver.HamlooApplication;
import co.zalretra.hamloodriver.HamlooWebService;
import co.zalretra.hamloodriver.R;
import co.zalretra.hamloodriver.activity.LoginActivity;
import co.zalretra.hamloodriver.listeners.ActionListener;
import co.zalretra.hamloodriver.model.AddCreditResponseBean;
import co.zalretra.hamloodriver.util.AppUtils;
import co.zalretra.hamloodriver.widget.CircularProgress;
import co.zalretra.hamloodriver.widget.HTextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class AddCreditFragment extends NavigationFragment {

    private EditText amountInput;
    private HTextView tenButton, twentyButton, fiftyButton;
    private HTextView bankButton;
    /**
     * Set by the preset buttons, then replaced by the number parsed from the field on submit, so
     * the field's text decides what is sent.
     */
    private int selectedAmount;
    private CircularProgress progressBar;
    /**
     * Read from the "profile" argument; only the toolbar action uses it.
     */
    private boolean fromProfile = false;

    @Override
    public void onResume() {
        super.onResume();
        setActionbarTitle(getString(R.string.add_credit));
        setLeftIcon(R.drawable.plus2);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_add_credit, container, false);
        amountInput = (EditText) rootView.findViewById(R.id.amount);
        amountInput.setTypeface(HamlooApplication.getInstance().getBoldTypeface());
        amountInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        tenButton = (HTextView) rootView.findViewById(R.id.ten);
        twentyButton = (HTextView) rootView.findViewById(R.id.twenty);
        fiftyButton = (HTextView) rootView.findViewById(R.id.fifty);
        bankButton = (HTextView) rootView.findViewById(R.id.bank);
        progressBar = (CircularProgress) rootView.findViewById(R.id.progressbar);
        progressBar.setVisibility(View.GONE);

        clearRightIcon();
        setActionbarTitle(getString(R.string.add_credit));
        setLeftIcon(R.drawable.plus2);
        setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        tenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen preset gets background_circle1 and white text, and the other two get
                // background_circle2 and black text; the other two listeners do the same for their
                // own button.
                tenButton.setBackgroundResource(R.drawable.background_circle1);
                tenButton.setTextColor(getResources().getColor(android.R.color.white));
                twentyButton.setBackgroundResource(R.drawable.background_circle2);
                twentyButton.setTextColor(getResources().getColor(android.R.color.black));
                fiftyButton.setBackgroundResource(R.drawable.background_circle2);
                fiftyButton.setTextColor(getResources().getColor(android.R.color.black));
                selectedAmount = 10000;
                // The field shows the separated amount followed by a space and the currency
                // string; the bank button later parses the digits back out of this text.
                amountInput.setText(AppUtils.addThousandSeparators(String.valueOf(selectedAmount)) + " " + getString(R.string.tooman));
            }
        });
        twentyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                twentyButton.setBackgroundResource(R.drawable.background_circle1);
                twentyButton.setTextColor(getResources().getColor(android.R.color.white));
                tenButton.setBackgroundResource(R.drawable.background_circle2);
                tenButton.setTextColor(getResources().getColor(android.R.color.black));
                fiftyButton.setBackgroundResource(R.drawable.background_circle2);
                fiftyButton.setTextColor(getResources().getColor(android.R.color.black));
                selectedAmount = 20000;
                amountInput.setText(AppUtils.addThousandSeparators(String.valueOf(selectedAmount)) + " " + getString(R.string.tooman));
            }
        });
        fiftyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fiftyButton.setBackgroundResource(R.drawable.background_circle1);
                fiftyButton.setTextColor(getResources().getColor(android.R.color.white));
                twentyButton.setBackgroundResource(R.drawable.background_circle2);
                twentyButton.setTextColor(getResources().getColor(android.R.color.black));
                tenButton.setBackgroundResource(R.drawable.background_circle2);
                tenButton.setTextColor(getResources().getColor(android.R.color.black));
                selectedAmount = 50000;
                amountInput.setText(AppUtils.addThousandSeparators(String.valueOf(selectedAmount)) + " " + getString(R.string.tooman));
            }
        });
        // Selecting ten by default means the field already holds a valid amount when the screen
        // opens.
        tenButton.performClick();
        bankButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any "." in the text is refused before parsing, so a decimal amount cannot be
                // sent.
                if (amountInput.getText().toString().contains(".")) {
                    AppUtils.setErrorFromResource(R.string.error_invalid_amount, amountInput);
                    return;
                }
                // AppUtils.parseDigits turns the whole field, separators and currency word
                // included, into a number, and a result of 0 is treated as invalid.
                selectedAmount = AppUtils.parseDigits(amountInput.getText().toString().trim());
                if (selectedAmount == 0) {
                    AppUtils.setErrorFromResource(R.string.error_invalid_amount, amountInput);
                    return;
                }
                progressBar.setVisibility(View.VISIBLE);
                HamlooWebService.getInstance(getContext())
                        .addDeposit(selectedAmount, new Response.Listener<AddCreditResponseBean>() {
                            @Override
                            public void onResponse(AddCreditResponseBean response) {
                                // The success path only hides the spinner and hands the redirect
                                // URL on.
                                openRedirectUrl(response);
                            }

                            public void openRedirectUrl(AddCreditResponseBean addCreditResponseBean) {
                                progressBar.setVisibility(View.GONE);
                                // ACTION_VIEW passes the payment page to whichever app handles the
                                // URL, outside this app.
                                Intent viewIntent =
                                        new Intent(Intent.ACTION_VIEW,
                                                Uri.parse(addCreditResponseBean.getRedirect_url()));
                                startActivity(viewIntent);
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // The error can arrive after the fragment is detached; it is then
                                // dropped so getActivity() is not used while null.
                                if (!isAdded()) return;
                                progressBar.setVisibility(View.GONE);
                                // A 401 sends the driver to log in again and finishes the host
                                // activity; other errors are shown by AppUtils.showVolleyError.
                                if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
                                    startActivity(new Intent(getActivity(), LoginActivity.class));
                                    getActivity().finish();
                                } else {
                                    AppUtils.showVolleyError(getActivity(), error);
                                }
                            }
                        });
            }
        });
        // The argument may be missing, and fromProfile then stays false, so the toolbar action
        // opens TransactionFragment.
        if (getArguments() != null) {
            fromProfile = getArguments().getBoolean("profile", false);
        }
        setToolbarListener(new ActionListener() {
            @Override
            public void onAction() {
                if (fromProfile) {
                    pushFragment(new ProfileFragment(), getString(R.string.profile));
                } else {
                    pushFragment(new TransactionFragment(), getString(R.string.transaction));
                }
            }
        });
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Only request code 1000 is handled: RESULT_OK shows the success toast and pushes
            // TransactionFragment, RESULT_CANCELED shows an error toast, and any other result code
            // is ignored.
            case 1000:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        AppUtils.showCardToastRes(getActivity(), R.string.success_add_credit, false);
                        pushFragment(new TransactionFragment(), getString(R.string.transaction));
                        break;
                    case Activity.RESULT_CANCELED:
                        AppUtils.showCardToastRes(getActivity(), R.string.error_unknown, true);
                        break;
                }
                break;
        }
    }
}
