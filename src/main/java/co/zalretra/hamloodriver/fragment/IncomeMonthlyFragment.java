/*
 * Shows the current month's income summary and a line chart of per-day amounts. onCreateView reads
 * the IncomeResponseBean that IncomeFragment stored under "income". It fills the header with
 * today's date, the month's total income with thousand separators, the hours and the order count,
 * and styles the chart axes. populateChart then turns each entry of getMonth().getIncome() into a
 * chart point with a matching date label, installs the x-axis label formatter and hands the data
 * to the chart.
 */
package co.zalretra.hamloodriver.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.zalretra.hamloodriver.HamlooApplication;
import co.zalretra.hamloodriver.R;
import co.zalretra.hamloodriver.model.IncomeBean;
import co.zalretra.hamloodriver.model.IncomeResponseBean;
import co.zalretra.hamloodriver.util.AppUtils;
import co.zalretra.hamloodriver.util.CalendarDate;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class IncomeMonthlyFragment extends NavigationFragment {
    private TextView dateText, incomeText, timeText, packagesText;
    private LineChart chart;
    private IncomeResponseBean incomeResponse;

    public IncomeMonthlyFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_income_monthly,
                container, false);

        dateText = (TextView) rootView.findViewById(R.id.date);
        incomeText = (TextView) rootView.findViewById(R.id.income);
        timeText = (TextView) rootView.findViewById(R.id.time);
        packagesText = (TextView) rootView.findViewById(R.id.packages);
        chart = (LineChart) rootView.findViewById(R.id.chart);
        incomeText.setTypeface(HamlooApplication.getInstance()
                .getBoldTypeface());
        // The bean comes from IncomeFragment.showIncomeTabs, which stores it under this key before
        // adding the tab.
        incomeResponse = getArguments().getParcelable("income");

        // The header shows the device's current date, not a date from the response; CalendarDate
        // supplies the weekday name and the date text.
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        CalendarDate date = new CalendarDate(cal);
        dateText.setText(date.getWeekdayName() + " " + date.getDateText());

        // The total is concatenated into a string before addThousandSeparators formats it, and the
        // currency word comes from R.string.tooman.
        incomeText.setText(AppUtils.addThousandSeparators(incomeResponse.getMonth().getTotal_income() + "")
                + " " + getString(R.string.tooman));

        timeText.setText(incomeResponse.getMonth().getTotal_hours() + "");
        packagesText.setText(incomeResponse.getMonth().getOrders_count() + "");

        chart.getDescription().setText("");

        // if disabled, scaling can be done on x- and y-axis separately
        chart.setPinchZoom(true);

        chart.setDoubleTapToZoomEnabled(true);

        chart.setDrawGridBackground(false);

        XAxis xAxis = chart.getXAxis();
        xAxis.setTypeface(HamlooApplication.getInstance()
                .getNormalTypeface());
        xAxis.setTextColor(getResources().getColor(R.color.color1));
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // Labels are rotated -90 degrees so each day's date reads vertically under its point.
        xAxis.setLabelRotationAngle(-90f);
        xAxis.setTextSize(10f);
        xAxis.setDrawGridLines(false);
        xAxis.setAxisLineColor(getResources().getColor(android.R.color.transparent));

        YAxis leftAxis = chart.getAxisLeft();
        // Both y axes use 8 unforced label slots and 15 percent headroom above the highest value,
        // but their labels are hidden; amounts appear on the line itself through setDrawValues in
        // populateChart.
        leftAxis.setLabelCount(8, false);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setSpaceTop(15f);
        leftAxis.setDrawLabels(false);

        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setLabelCount(8, false);
        rightAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        rightAxis.setSpaceTop(15f);
        rightAxis.setDrawLabels(false);

        // The single data set has an empty label, so the legend is turned off.
        chart.getLegend().setEnabled(false);

        populateChart();

        setToolbarListener(null);

        return rootView;
    }

    /**
     * X values are indexes 0..n-1 in the order the server returns the days, not the dates
     * themselves. Labels are a parallel list that the axis formatter reads by the same index.
     * Dates must be "yyyy/MM/dd". Locale.US keeps parsing independent of the device locale. A day
     * whose date fails to parse still gets a chart entry, with an empty label.
     */
    private void populateChart() {
        ArrayList<Entry> entries = new ArrayList<>();
        final ArrayList<String> labels = new ArrayList<>();
        int i = 0;
        SimpleDateFormat source = new SimpleDateFormat(
                "yyyy/MM/dd", Locale.US);
        for (IncomeBean incomeBean : incomeResponse.getMonth().getIncome()) {
            entries.add(new Entry(i, incomeBean.getAmount()));
            i++;

            try {
                Date date = source.parse(incomeBean.getDate());
                Calendar cal = Calendar.getInstance();
                cal.setTime(date);
                CalendarDate calendarDate = new CalendarDate(cal);
                labels.add(calendarDate.getDateText());
            } catch (Exception e) {
                e.printStackTrace();
                // Appending an empty string on failure, instead of skipping, keeps labels
                // index-aligned with entries for the formatter.
                labels.add("");
            }
        }

        XAxis xAxis = chart.getXAxis();
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // The x value is cast to int to index the parallel labels list. With three days
                // returned, points sit at 0, 1 and 2, and the tick at 1.0 shows labels.get(1), the
                // second day's date.
                return labels.get((int) value);
            }
        });

        LineDataSet dataSet = new LineDataSet(entries, "");
        dataSet.setColor(getResources().getColor(R.color.colorPrimary));
        dataSet.setDrawCircles(false);
        dataSet.setLineWidth(1f);
        dataSet.setValueTextSize(9f);
        // No circles plus a filled area gives a shaded curve. The 9f value size here is replaced
        // by LineData.setValueTextSize below, which applies 10f to every data set.
        dataSet.setDrawFilled(true);

        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(dataSet); // add the datasets

        // create a data object with the datasets
        LineData data = new LineData(dataSets);
        data.setDrawValues(true);
        data.setValueTextSize(10f);
        data.setValueTextColor(getResources().getColor(R.color.colorPrimary));
        data.setValueTypeface(HamlooApplication.getInstance().getNormalTypeface());
        data.setDrawValues(true);

        // set data
        chart.setData(data);
        // The line rises over 1000 ms.
        chart.animateY(1000);
    }
}
