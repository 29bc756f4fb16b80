/*
 * Shows today's income summary from the "income" argument: the current date, the total income with
 * thousands separators and the currency unit, the hours worked, the order count, and a list of
 * today's orders. The whole screen is filled once in onCreateView and has no refresh path.
 */
package co.zalretra.hamloodriver.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import co.zalretra.hamloodriver.HamlooApplication;
import co.zalretra.hamloodriver.R;
import co.zalretra.hamloodriver.adapter.OrderAdapter;
import co.zalretra.hamloodriver.model.IncomeResponseBean;
import co.zalretra.hamloodriver.util.AppUtils;
import co.zalretra.hamloodriver.util.CalendarDate;

import java.util.Calendar;
import java.util.Date;

public class DailyIncomeFragment extends NavigationFragment {

    private TextView dateText, incomeText, timeText, packagesText;
    private ListView listView;
    private IncomeResponseBean income;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_income_daily, container, false);
        dateText = (TextView) v.findViewById(R.id.date);
        incomeText = (TextView) v.findViewById(R.id.income);
        timeText = (TextView) v.findViewById(R.id.time);
        packagesText = (TextView) v.findViewById(R.id.packages);
        listView = (ListView) v.findViewById(R.id.listview);

        incomeText.setTypeface(HamlooApplication.getInstance().getBoldTypeface());

        // There is no null check here. The "income" argument and its getToday() value must both be
        // present, or the lines below throw.
        income = getArguments().getParcelable("income");

        // The date heading shows the device's current date, not a date taken from the income data,
        // formatted by CalendarDate as the weekday name followed by the date text.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        CalendarDate calendarDate = new CalendarDate(calendar);
        dateText.setText(calendarDate.getWeekdayName() + " " + calendarDate.getDateText());
        // The total is turned into a string first so that AppUtils can insert separators. The
        // currency unit string is then appended after a space.
        incomeText.setText(AppUtils.addThousandSeparators("" + income.getToday().getTotal_income()) + " " + getString(R.string.tooman));
        timeText.setText("" + income.getToday().getTotal_hours());
        packagesText.setText("" + income.getToday().getOrders_count());

        OrderAdapter adapter = new OrderAdapter(getActivity(), income.getToday().getOrders());
        listView.setAdapter(adapter);
        // This call comes after setAdapter, so the helper works on a list that already holds
        // today's orders.
        AppUtils.fitListViewHeight(listView);
        // This passes null to MainActivity.setBackPressListener, which drops any back-press
        // listener an earlier screen installed.
        setToolbarListener(null);
        return v;
    }


}
