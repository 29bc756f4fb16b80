/*
 * Shows a driver's income split across monthly, weekly and daily tabs. onCreateView links the
 * ViewPager and TabLayout, then loadIncomes asks HamlooWebService for stats while a progress
 * spinner stands in for the tabs. On success, showIncomeTabs builds the three child fragments and
 * shows them, each given the same IncomeResponseBean under the "income" argument key. On a 401
 * error the user is sent to LoginActivity and this activity finishes; other errors are shown
 * through AppUtils.
 */
package co.zalretra.hamloodriver.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.zalretra.hamloodriver.HamlooWebService;
import co.zalretra.hamloodriver.R;
import co.zalretra.hamloodriver.activity.LoginActivity;
import co.zalretra.hamloodriver.adapter.FragmentTabAdapter;
import co.zalretra.hamloodriver.model.IncomeResponseBean;
import co.zalretra.hamloodriver.util.AppUtils;
import co.zalretra.hamloodriver.widget.CircularProgress;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class IncomeFragment extends NavigationFragment {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private CircularProgress progressBar;

    public IncomeFragment() {
    }

    @Override
    public void onResume() {
        // The incomes title and left icon are set again on every resume, not only when the view is
        // first built in onCreateView.
        super.onResume();

        setActionbarTitle(getString(R.string.incomes));
        setLeftIcon(R.drawable.incomes2);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_income,
                container, false);

        progressBar = (CircularProgress) rootView.findViewById(R.id.progressbar);
        progressBar.setVisibility(View.GONE);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
        // Keeps the two widgets in step both ways: swiping the pager selects the matching tab, and
        // the listener below moves the pager when a tab is tapped.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // The request runs asynchronously, so its callbacks arrive after onCreateView has finished
        // the toolbar setup below and returned the view.
        loadIncomes();

        setActionbarTitle(getString(R.string.incomes));
        setLeftIcon(R.drawable.incomes2);
        clearRightIcon();
        // The left icon is given a listener that does nothing.
        setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

            }
        });


        getActionbar().setShadowVisible(false);

        setToolbarListener(null);

        return rootView;
    }

    private void loadIncomes() {
        // The tabs stay hidden and the spinner stays visible until one of the two callbacks
        // answers.
        tabLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        HamlooWebService.getInstance(getContext()).getStats(new Response.Listener<IncomeResponseBean>() {
            @Override
            public void onResponse(IncomeResponseBean incomeBeanResponse) {
                handleIncome(incomeBeanResponse);
            }

            public void handleIncome(IncomeResponseBean response) {
                // Unlike the error path, this callback does not check isAdded; showIncomeTabs
                // instead skips its work when getActivity() is null.
                progressBar.setVisibility(View.GONE);
                showIncomeTabs(response);
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A fragment left before the answer came does nothing with it.
                if (!isAdded()) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
                // A 401 status sends the user to log in again and closes this activity. A failure
                // with no network response, such as a timeout, falls through to the generic error
                // display.
                if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    getActivity().finish();
                } else {
                    AppUtils.showVolleyError(getActivity(), error);
                }
            }
        });
    }

    private void showIncomeTabs(IncomeResponseBean incomeBeanResponse) {
        if (getActivity() != null) {
            FragmentTabAdapter adapter = new FragmentTabAdapter(getChildFragmentManager());
            // One Bundle is reused for all three tabs. Each put writes the same key and value, so
            // every child reads the same response.
            Bundle b = new Bundle();

            IncomeMonthlyFragment incomeMonthly = new IncomeMonthlyFragment();
            b.putParcelable("income", incomeBeanResponse);
            incomeMonthly.setArguments(b);
            adapter.addFragment(incomeMonthly, getString(R.string.income_monthly));

            IncomeWeeklyFragment incomeWeekly = new IncomeWeeklyFragment();
            b.putParcelable("income", incomeBeanResponse);
            incomeWeekly.setArguments(b);
            adapter.addFragment(incomeWeekly, getString(R.string.income_weekly));

            DailyIncomeFragment incomeDaily = new DailyIncomeFragment();
            b.putParcelable("income", incomeBeanResponse);
            incomeDaily.setArguments(b);
            adapter.addFragment(incomeDaily, getString(R.string.income_daily));

            viewPager.setAdapter(adapter);
            viewPager.setVisibility(View.VISIBLE);

            tabLayout.setupWithViewPager(viewPager);
            tabLayout.setVisibility(View.VISIBLE);
            // The tab strip colour follows AppUtils.hasActiveStatus: colorPrimary when it returns
            // true, color8 otherwise.
            if (AppUtils.hasActiveStatus())
                tabLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            else
                tabLayout.setBackgroundColor(getResources().getColor(R.color.color8));
            AppUtils.applyTabTypeface(tabLayout);
            // Index 2 is the third tab added, the daily one, so the screen opens on daily income.
            viewPager.setCurrentItem(2);
        }
    }
}
