/*
 * Fetches the driver's transactions from the web service and lists them in a ListView through a
 * TransactionAdapter. A progress spinner is shown while the request is in flight. The toolbar
 * title, icons and right action are set once in onCreateView and again on every onResume.
 */
package co.zalretra.hamloodriver.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import co.zalretra.hamloodriver.HamlooWebService;
import co.zalretra.hamloodriver.R;
import co.zalretra.hamloodriver.adapter.TransactionAdapter;
import co.zalretra.hamloodriver.activity.LoginActivity;
import co.zalretra.hamloodriver.model.TransactionResponseBean;
import co.zalretra.hamloodriver.util.AppUtils;
import co.zalretra.hamloodriver.widget.CircularProgress;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Lists the driver's transactions. The right toolbar button opens AddCreditFragment.
 */
public class TransactionFragment extends NavigationFragment {
    private ListView transactionList;
    private CircularProgress progress;

    @Override
    public void onResume() {
        super.onResume();

        // The toolbar is set again on every resume. Returning from AddCreditFragment then restores
        // this screen's title, icons and right action.
        setActionbarTitle(getString(R.string.transaction));
        setLeftIcon(R.drawable.transactions2);
        setRightIcon(R.drawable.plus2);
        setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same push as the one set in onCreateView, set again here because another
                // screen may have replaced the right action.
                pushFragment(new AddCreditFragment(), "");
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_transaction, container, false);
        transactionList = (ListView) view.findViewById(R.id.listview);
        progress = (CircularProgress) view.findViewById(R.id.progressbar);
        // The spinner starts hidden and becomes visible only when loadTransactions sends its
        // request.
        progress.setVisibility(View.GONE);
        setActionbarTitle(getString(R.string.transaction));
        setLeftIcon(R.drawable.transactions2);
        // An empty listener replaces whatever left-button action the previous screen had set.
        setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        setRightIcon(R.drawable.plus2);
        setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pushFragment(new AddCreditFragment(), "");
            }
        });
        // Clearing the toolbar listener stops a tap from running an action left by the previous
        // screen, such as re-showing the status screen.
        setToolbarListener(null);
        getActionbar().setShadowVisible(true);
        // The request is sent once per view creation, not on each resume.
        loadTransactions();
        return view;

    }

    private void loadTransactions() {
        progress.setVisibility(View.VISIBLE);
        HamlooWebService.getInstance(getContext()).getTransactions(new Response.Listener<TransactionResponseBean>() {
            @Override
            public void onResponse(TransactionResponseBean response) {
                showTransactions(response);
            }

            public void showTransactions(TransactionResponseBean transactions) {
                // A fragment left before the answer came does nothing with it.
                if (!isAdded()) {
                    return;
                }
                progress.setVisibility(View.GONE);
                // A fresh adapter is built for each answer from its content list and replaces the
                // previous one.
                TransactionAdapter transactionAdapter = new TransactionAdapter(getActivity(), transactions.getContent());
                transactionList.setAdapter(transactionAdapter);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The error path follows the same detach rule, hides the spinner, and sends a 401
                // to the login screen; other errors are shown through AppUtils.
                if (!isAdded()) {
                    return;
                }
                progress.setVisibility(View.GONE);
                if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    getActivity().finish();
                } else
                    AppUtils.showVolleyError(getActivity(), error);
            }
        });
    }


}
