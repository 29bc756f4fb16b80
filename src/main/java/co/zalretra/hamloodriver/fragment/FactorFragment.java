/*
 * Shows the order's code and lets the driver send the invoice either as an SMS to a mobile number
 * or by email. Each choice opens a dialog built from the same layout. The dialog checks the typed
 * recipient and then calls HamlooWebService.sendInvoice with the order uid, a channel string
 * ("sms" or "email") and the recipient. The reply listeners hide the progress bar, close the
 * dialog, and either confirm the send or turn the HTTP status into a message; a 401 status sends
 * the user to LoginActivity. The OK button pushes EndFragment with the same order, and the call
 * icon opens CallFragment.
 */
package co.zalretra.hamloodriver.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.zalretra.hamloodriver.HamlooApplication;
import co.zalretra.hamloodriver.HamlooWebService;
import co.zalretra.hamloodriver.R;
import co.zalretra.hamloodriver.activity.LoginActivity;
import co.zalretra.hamloodriver.model.LocalOrderBean;
import co.zalretra.hamloodriver.util.AppUtils;
import co.zalretra.hamloodriver.widget.CircularProgress;
import co.zalretra.hamloodriver.widget.HTextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class FactorFragment extends NavigationFragment {


    private TextView okButton;
    private RelativeLayout mobileLayout, emailLayout;
    private TextView codeText;

    private LocalOrderBean order;

    /**
     * onCreateView also sets up the toolbar, but onResume repeats it because the shared toolbar
     * may have been changed by the call screen. Only the right action is set here; the left no-op
     * comes from onCreateView.
     */
    @Override
    public void onResume() {
        super.onResume();

        setActionbarTitle(getString(R.string.sign));
        setLeftIcon(R.drawable.sign);

        setRightIcon(R.drawable.call);

        setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CallFragment callFragment = new CallFragment();
                Bundle args = new Bundle();
                // The order can be null here. CallFragment then lists only its support entry.
                args.putParcelable("current_order", order);
                callFragment.setArguments(args);
                replaceFragment(callFragment, "");
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_factor, container, false);
        mobileLayout = (RelativeLayout) v.findViewById(R.id.mobile);
        emailLayout = (RelativeLayout) v.findViewById(R.id.email);
        codeText = (TextView) v.findViewById(R.id.code);

        // With no order, the code line is blank and the send buttons show that the order was not
        // found.
        order = getArguments().getParcelable("current_order");
        if (order != null)
            codeText.setText(getString(R.string.following_code) + " " + order.getOrderBean().getUid());
        else
            codeText.setText("");

        okButton = (TextView) v.findViewById(R.id.ok);
        okButton.setTypeface(HamlooApplication.getInstance().getBoldTypeface());

        mobileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on each tap, so nothing from an earlier attempt carries
                // over.
                final Dialog dialog = new Dialog(getActivity(), R.style.Theme_Dialog);
                dialog.setContentView(R.layout.dialog_factor);
                dialog.setCancelable(true);
                // The dialog is shown only while the activity is not finishing. The setup below
                // runs either way.
                if (!getActivity().isFinishing())
                    dialog.show();

                // The width comes from AppUtils.getDialogWidth, the height wraps the content, and
                // the dialog is centred.
                dialog.getWindow().setLayout(AppUtils.getDialogWidth(getResources()), ViewGroup.LayoutParams.WRAP_CONTENT);
                dialog.getWindow().setGravity(Gravity.CENTER);

                TextView description = (TextView) dialog.findViewById(R.id.desc);
                description.setText(getString(R.string.mobile));
                // In this layout the "amount" field holds the recipient, "bank" is the send
                // button, and "desc" labels the field.
                final EditText recipientEdit = (EditText) dialog.findViewById(R.id.amount);
                final CircularProgress progress = (CircularProgress) dialog.findViewById(R.id.progressbar);
                progress.setVisibility(View.GONE);
                HTextView sendButton = (HTextView) dialog.findViewById(R.id.bank);
                // The phone input type asks for a numeric keypad.
                recipientEdit.setInputType(InputType.TYPE_CLASS_PHONE);

                sendButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The checks run in this order: empty, length not 11, missing "09" prefix,
                        // no order. The first one that fails sets its error, and no request is
                        // sent. For example, a 10-digit entry that starts with "09" stops at the
                        // length check.
                        String recipient = recipientEdit.getText().toString().trim();
                        if (recipient.length() == 0)
                            AppUtils.setErrorFromResource(R.string.error_empty, recipientEdit);
                        else if (recipient.length() != 11)
                            AppUtils.setErrorFromResource(R.string.error_invalid_mobile, recipientEdit);
                        else if (!recipient.startsWith("09"))
                            AppUtils.setErrorFromResource(R.string.error_invalid_mobile, recipientEdit);
                        else if (order == null)
                            AppUtils.showCardToastRes(getActivity(), R.string.error_order_not_found, true);
                        else {
                            // The progress bar is shown just before the request and is hidden
                            // again in both reply listeners.
                            progress.setVisibility(View.VISIBLE);


                            // The "sms" channel tells the service to deliver the invoice to the
                            // mobile number.
                            HamlooWebService.getInstance(getContext()).sendInvoice(order.getOrderBean().getUid(),
                                    "sms", recipient,
                                    new Response.Listener() {
                                        @Override
                                        public void onResponse(Object response) {
                                            // On success the dialog is dismissed only after the
                                            // toast, and the typed number is not kept anywhere.
                                            progress.setVisibility(View.GONE);
                                            AppUtils.showCardToastRes(getActivity(), R.string.success_invoice_sent, false);
                                            dialog.dismiss();
                                        }
                                    }, new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            // The dialog is closed before the isAdded check, so it
                                            // always closes. The early return keeps a detached
                                            // fragment from using a null activity.
                                            progress.setVisibility(View.GONE);
                                            dialog.dismiss();
                                            if (!isAdded()) {
                                                return;
                                            }
                                            // A 401 status opens LoginActivity and finishes the
                                            // current activity.
                                            if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
                                                startActivity(new Intent(getActivity(), LoginActivity.class));
                                                getActivity().finish();
                                            } else {
                                                // Other statuses get a message only when a network
                                                // response exists. Errors with no response, such as
                                                // no connection, close the dialog without a message.
                                                if (error.networkResponse != null) {
                                                    // 400 maps to the unknown-error message, 403 to
                                                    // invoice not allowed and 404 to order not found.
                                                    // Any other status is shown by
                                                    // AppUtils.showVolleyError.
                                                    switch (error.networkResponse.statusCode) {
                                                        case 400:
                                                            AppUtils.showCardToastRes(getActivity(), R.string.error_unknown, true);
                                                            break;
                                                        case 403:
                                                            AppUtils.showCardToastRes(getActivity(), R.string.error_invoice_not_allowed, true);
                                                            break;
                                                        case 404:
                                                            AppUtils.showCardToastRes(getActivity(), R.string.error_order_not_found, true);
                                                            break;
                                                        default:
                                                            AppUtils.showVolleyError(getActivity(), error);
                                                            break;
                                                    }
                                                }
                                            }
                                        }
                                    });
                        }
                    }
                });
            }
        });

        // This flow matches the SMS flow except for the input type, the validation and the channel
        // string.
        emailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(getActivity(), R.style.Theme_Dialog);
                dialog.setContentView(R.layout.dialog_factor);
                dialog.setCancelable(true);
                if (!getActivity().isFinishing())
                    dialog.show();

                dialog.getWindow().setLayout(AppUtils.getDialogWidth(getResources()), ViewGroup.LayoutParams.WRAP_CONTENT);
                dialog.getWindow().setGravity(Gravity.CENTER);

                TextView description = (TextView) dialog.findViewById(R.id.desc);
                description.setText(getString(R.string.email));
                final EditText recipientEdit = (EditText) dialog.findViewById(R.id.amount);
                final CircularProgress progress = (CircularProgress) dialog.findViewById(R.id.progressbar);
                progress.setVisibility(View.GONE);
                HTextView sendButton = (HTextView) dialog.findViewById(R.id.bank);
                // These flags give an email keyboard.
                recipientEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

                sendButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String recipient = recipientEdit.getText().toString().trim();
                        // The checks run in this order: empty, then AppUtils.isValidEmail, then no
                        // order.
                        if (recipient.length() == 0)
                            AppUtils.setErrorFromResource(R.string.error_empty, recipientEdit);
                        else if (!AppUtils.isValidEmail(recipient))
                            AppUtils.setErrorFromResource(R.string.error_invalid_email, recipientEdit);
                        else if (order == null)
                            AppUtils.showCardToastRes(getActivity(), R.string.error_order_not_found, true);
                        else {
                            progress.setVisibility(View.VISIBLE);


                            // The "email" channel sends the invoice to the typed address.
                            HamlooWebService.getInstance(getContext()).sendInvoice(order.getOrderBean().getUid(),
                                    "email", recipient,
                                    new Response.Listener() {
                                        @Override
                                        public void onResponse(Object response) {
                                            progress.setVisibility(View.GONE);
                                            AppUtils.showCardToastRes(getActivity(), R.string.success_invoice_sent, false);
                                            dialog.dismiss();
                                        }
                                    }, new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            // The error handling is the same as in the SMS flow:
                                            // dismiss, then the isAdded guard, then the 401
                                            // redirect or the status message.
                                            progress.setVisibility(View.GONE);
                                            dialog.dismiss();
                                            if (!isAdded()) {
                                                return;
                                            }
                                            if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
                                                startActivity(new Intent(getActivity(), LoginActivity.class));
                                                getActivity().finish();
                                            } else {
                                                if (error.networkResponse != null) {
                                                    switch (error.networkResponse.statusCode) {
                                                        case 400:
                                                            AppUtils.showCardToastRes(getActivity(), R.string.error_unknown, true);
                                                            break;
                                                        case 403:
                                                            AppUtils.showCardToastRes(getActivity(), R.string.error_invoice_not_allowed, true);
                                                            break;
                                                        case 404:
                                                            AppUtils.showCardToastRes(getActivity(), R.string.error_order_not_found, true);
                                                            break;
                                                        default:
                                                            AppUtils.showVolleyError(getActivity(), error);
                                                            break;
                                                    }
                                                }
                                            }
                                        }
                                    });
                        }
                    }
                });
            }
        });

        // The order is passed on even when it is null. EndFragment then skips its summary and
        // shows only the toolbar and the OK button.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EndFragment endFragment = new EndFragment();
                Bundle args = new Bundle();
                args.putParcelable("current_order", order);
                endFragment.setArguments(args);
                pushFragment(endFragment, "");
            }
        });

        setActionbarTitle(getString(R.string.sign));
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

        setLeftIcon(R.drawable.sign);

        // This no-op left listener overrides any left action left by an earlier screen.
        setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // This passes null to MainActivity.setBackPressListener, which drops any earlier
        // back-press listener.
        setToolbarListener(null);
        return v;
    }
}
