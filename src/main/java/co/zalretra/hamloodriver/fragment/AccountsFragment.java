/*
 * Lets the driver view and edit bank account details. onCreateView styles five inputs and fills
 * them from the cached status returned by AppUtils.loadStatus, if there is one. The edit button
 * validates the fields in order and sends updateBankInfo. On success it fetches the status again
 * and caches it with AppUtils.saveStatus, so later screens read the new values. A 401 from either
 * request opens the login screen, and the toolbar action pushes ProfileFragment.
 */
package co.zalretra.hamloodriver.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.zalretra.hamloodriver.HamlooWebService;
import co.zalretra.hamloodriver.R;
import co.zalretra.hamloodriver.adapter.StringArrayAdapter;
import co.zalretra.hamloodriver.activity.LoginActivity;
import co.zalretra.hamloodriver.listeners.ActionListener;
import co.zalretra.hamloodriver.model.StatusResponseBean;
import co.zalretra.hamloodriver.util.AppUtils;
import co.zalretra.hamloodriver.widget.CircularProgress;
import co.zalretra.hamloodriver.widget.HEditTextView;
import co.zalretra.hamloodriver.widget.HSpinnerView;
import co.zalretra.hamloodriver.widget.HTextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;

public class AccountsFragment extends NavigationFragment {

    private HEditTextView accountNumberView;
    private HEditTextView ibanView;
    private HEditTextView holderNameView;
    private HEditTextView cardNumberView;
    private HSpinnerView bankSpinner;
    private HTextView editButton;
    private CircularProgress progressBar;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_accounts, container, false);
        accountNumberView = (HEditTextView) rootView.findViewById(R.id.account_number);
        bankSpinner = (HSpinnerView) rootView.findViewById(R.id.bank_name);
        ibanView = (HEditTextView) rootView.findViewById(R.id.iban);
        holderNameView = (HEditTextView) rootView.findViewById(R.id.account_holder_name);
        cardNumberView = (HEditTextView) rootView.findViewById(R.id.card_number);
        editButton = (HTextView) rootView.findViewById(R.id.edit);
        progressBar = (CircularProgress) rootView.findViewById(R.id.progressbar);
        progressBar.setVisibility(View.GONE);

        accountNumberView.setHint(getString(R.string.account_number));
        accountNumberView.setIcon(R.drawable.bank);
        accountNumberView.setLine(R.drawable.line3);
        accountNumberView.setTextColor(getResources().getColor(R.color.color12));

        bankSpinner.setHint(getString(R.string.bank_name));
        bankSpinner.setIcon(R.drawable.bank);
        bankSpinner.setLine(R.drawable.line3);

        ibanView.setHint(getString(R.string.iban));
        ibanView.setIcon(R.drawable.card2);
        ibanView.setMax(26);
        ibanView.setLine(R.drawable.line3);
        ibanView.setTextColor(getResources().getColor(R.color.color12));

        holderNameView.setHint(getString(R.string.account_holder_name));
        holderNameView.setIcon(R.drawable.owner);
        holderNameView.setLine(R.drawable.line3);
        holderNameView.setTextColor(getResources().getColor(R.color.color12));

        cardNumberView.setHint(getString(R.string.card_number));
        cardNumberView.setIcon(R.drawable.card);
        cardNumberView.setInputType(InputType.TYPE_CLASS_NUMBER);
        cardNumberView.setMax(16);
        cardNumberView.setLine(R.drawable.line3);
        cardNumberView.setTextColor(getResources().getColor(R.color.color12));
        // When nothing is cached the status is null, so the fields stay empty and the bank spinner
        // gets no adapter.
        StatusResponseBean status = AppUtils.loadStatus();

        if (status != null) {
            // The spinner lists the bank names in the order the server sent them.
            ArrayList<String> bankNames = status.getBank_info().getBank_names();
            StringArrayAdapter stringArrayAdapter = new StringArrayAdapter(getActivity(), R.layout.row_spinner, bankNames);
            bankSpinner.getSpinner().setAdapter(stringArrayAdapter);
            // The bank is stored as a position in that list, which is why it is passed to
            // setSelection.
            bankSpinner.getSpinner().setSelection(status.getBank_info().getBank_name());
            accountNumberView.setText(status.getBank_info().getAccount_number());
            // Spaces are stripped from the stored IBAN and card number, so the fields, and any
            // edit sent back, hold them without spaces.
            ibanView.setText(status.getBank_info().getIban().replace(" ", ""));
            holderNameView.setText(status.getBank_info().getAccount_holder());
            cardNumberView.setText(status.getBank_info().getCredit_card_number().replace(" ", ""));
        }

        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String accountNumber = accountNumberView.getText().trim();
                // The bank is sent as the spinner position, the same index used to select it
                // above.
                int bankNumber = bankSpinner.getSpinner().getSelectedItemPosition();
                String iban = ibanView.getText().trim();
                String holderName = holderNameView.getText().trim();
                String cardNumber = cardNumberView.getText().trim();

                // Validation stops at the first failing field, so only one error shows at a time.
                // startsWith is case-sensitive, so an IBAN such as "ir12..." is rejected with the
                // invalid-IBAN error.
                if (accountNumber.length() == 0) {
                    accountNumberView.setError(getString(R.string.error_empty));
                } else if (iban.length() == 0) {
                    ibanView.setError(getString(R.string.error_empty));
                } else if (!iban.startsWith("IR")) {
                    ibanView.setError(getString(R.string.error_invalid_iban));
                } else if (holderName.length() == 0) {
                    holderNameView.setError(getString(R.string.error_empty));
                } else if (cardNumber.length() == 0) {
                    cardNumberView.setError(getString(R.string.error_empty));
                } else {
                    // The spinner stays visible through both requests and is hidden only when the
                    // second one ends or either one fails.
                    progressBar.setVisibility(View.VISIBLE);
                    // The update's response is ignored; its success only triggers the status
                    // refresh below.
                    HamlooWebService.getInstance(getContext()).updateBankInfo(accountNumber, bankNumber, iban, holderName, cardNumber, new Response.Listener() {
                        @Override
                        public void onResponse(Object response) {
                            HamlooWebService.getInstance(getContext()).getStatus(new Response.Listener<StatusResponseBean>() {
                                @Override
                                public void onResponse(StatusResponseBean response) {
                                    handleStatus(response);
                                }

                                public void handleStatus(StatusResponseBean statusResponseBean) {
                                    // The response can arrive after the fragment is detached, when
                                    // getActivity() would be null, so nothing is touched then.
                                    if (!isAdded()) {
                                        return;
                                    }
                                    progressBar.setVisibility(View.GONE);
                                    // The fresh status replaces the cached one that onCreateView
                                    // reads the next time this screen opens.
                                    AppUtils.saveStatus(statusResponseBean);
                                    AppUtils.showCardToastRes(getActivity(), R.string.success_edit_banks, false);
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // As on success, a detached fragment is left alone.
                                    if (!isAdded()) {
                                        return;
                                    }
                                    progressBar.setVisibility(View.GONE);
                                    // A 401 sends the driver to log in again and finishes the host
                                    // activity.
                                    if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
                                        startActivity(new Intent(getActivity(), LoginActivity.class));
                                        getActivity().finish();
                                    } else {
                                        AppUtils.showVolleyError(getActivity(), error);
                                    }
                                }
                            });
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (!isAdded()) {
                                return;
                            }
                            progressBar.setVisibility(View.GONE);
                            if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
                                // In this branch, a 401 from the update itself opens the login
                                // screen without finishing the host activity.
                                startActivity(new Intent(getActivity(), LoginActivity.class));
                            } else {
                                AppUtils.showVolleyError(getActivity(), error);
                            }
                        }
                    });
                }
            }
        });

        // The toolbar is set up through NavigationFragment helpers, and the left icon gets a
        // listener that does nothing.
        clearRightIcon();
        setActionbarTitle(getString(R.string.accounts));
        setLeftIcon(R.mipmap.ic_launcher);
        setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        setToolbarListener(new ActionListener() {
            @Override
            public void onAction() {
                pushFragment(new ProfileFragment(), getString(R.string.profile));
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title and left icon are set again each time the fragment resumes, not only when its
        // view is created.
        setActionbarTitle(getString(R.string.accounts));
        setLeftIcon(R.mipmap.ic_launcher);
    }
}
