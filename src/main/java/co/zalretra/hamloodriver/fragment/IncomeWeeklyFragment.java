/*
 * Shows the current week's income summary and a bar chart of per-day amounts, mirroring the
 * monthly tab. onCreateView reads the IncomeResponseBean stored under "income" by IncomeFragment,
 * fills the header with today's date and the week's totals, and styles the chart. populateChart
 * then builds one bar and one date label for each entry of getWeek().getIncome(). Zoom gestures
 * are turned off here, and amounts are drawn in white inside the bars rather than above them.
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

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class IncomeWeeklyFragment extends NavigationFragment{
    private TextView dateText, incomeText, timeText, packagesText;
    private BarChart chart;
    private IncomeResponseBean incomeResponse;

    public IncomeWeeklyFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_income_weekly,
                container, false);

        dateText = (TextView) rootView.findViewById(R.id.date);
        incomeText = (TextView) rootView.findViewById(R.id.income);
        timeText = (TextView) rootView.findViewById(R.id.time);
        packagesText = (TextView) rootView.findViewById(R.id.packages);
        chart = (BarChart) rootView.findViewById(R.id.chart);
        incomeText.setTypeface(HamlooApplication.getInstance()
                .getBoldTypeface());
        // This is the same bean the monthly and daily tabs get; only its getWeek() part is read
        // here.
        incomeResponse = getArguments().getParcelable("income");

        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        CalendarDate date = new CalendarDate(cal);
        dateText.setText(date.getWeekdayName() + " " + date.getDateText());

        // The week's total income is shown with thousand separators and the R.string.tooman
        // currency word; hours and order count are shown as raw numbers.
        incomeText.setText(AppUtils.addThousandSeparators(incomeResponse.getWeek().getTotal_income() + "")
                + " " + getString(R.string.tooman));

        timeText.setText(incomeResponse.getWeek().getTotal_hours() + "");
        packagesText.setText(incomeResponse.getWeek().getOrders_count() + "");


        chart.setDrawBarShadow(false);
        // Because values are drawn inside the bars, the white value colour set in populateChart
        // contrasts with the colorPrimary bars.
        chart.setDrawValueAboveBar(false);
        chart.getDescription().setText("");
        // Pinch and double-tap zoom are both off, so the chart stays at its fitted scale; the
        // monthly line chart enables both.
        chart.setPinchZoom(false);
        chart.setDoubleTapToZoomEnabled(false);
        chart.setDrawGridBackground(false);


        XAxis xAxis = chart.getXAxis();

        xAxis.setTypeface(HamlooApplication.getInstance()
                .getNormalTypeface());
        xAxis.setTextColor(getResources().getColor(R.color.color1));
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setLabelRotationAngle(-90f);
        xAxis.setTextSize(10f);
        xAxis.setDrawGridLines(false);
        // The axis line is hidden twice, by a transparent colour and by setDrawAxisLine(false),
        // while the labels stay on, rotated -90 degrees at the bottom.
        xAxis.setAxisLineColor(getResources().getColor(android.R.color.transparent));
        xAxis.setDrawLabels(true);
        xAxis.setDrawAxisLine(false);


        YAxis leftAxis = chart.getAxisLeft();
        // The y axes stay enabled with 8 unforced label slots and 15 percent headroom above the
        // tallest bar, yet draw no labels, so only the bar values show amounts.
        leftAxis.setLabelCount(8, false);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setSpaceTop(15f);
        leftAxis.setDrawLabels(false);


        chart.getAxisLeft().setEnabled(true);

        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setLabelCount(8, false);
        rightAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        rightAxis.setSpaceTop(15f);
        rightAxis.setDrawLabels(false);
        chart.getAxisRight().setEnabled(true);

        chart.getLegend().setEnabled(false);

        populateChart();

        setToolbarListener(null);

        return rootView;
    }

    /**
     * Bar x positions are indexes 0..n-1 in server order. Labels are a parallel list read back by
     * the same index. Dates must be "yyyy/MM/dd", parsed with Locale.US. A day whose date fails to
     * parse keeps its bar, with an empty label.
     */
    private void populateChart() {
        ArrayList<BarEntry> entries = new ArrayList<>();
        final ArrayList<String> labels = new ArrayList<>();
        int i = 0;
        SimpleDateFormat source = new SimpleDateFormat(
                "yyyy/MM/dd", Locale.US);
        for (IncomeBean incomeBean : incomeResponse.getWeek().getIncome()) {
            entries.add(new BarEntry(i, incomeBean.getAmount()));
            i++;

            try {
                Date date = source.parse(incomeBean.getDate());
                Calendar cal = Calendar.getInstance();
                cal.setTime(date);
                CalendarDate calendarDate = new CalendarDate(cal);
                labels.add(calendarDate.getDateText());
            } catch (Exception e) {
                e.printStackTrace();
                // Appending an empty string instead of skipping keeps the labels list the same
                // length as entries, which the index lookup in the formatter depends on.
                labels.add("");
            }
        }

        XAxis xAxis = chart.getXAxis();
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Bars sit at integer x positions, so the cast maps each tick to its bar. For
                // seven days, bars 0 to 6 read labels 0 to 6, and the tick at 4.0 gives the fifth
                // day's date.
                return labels.get((int) value);
            }
        });

        BarDataSet dataSet = new BarDataSet(entries, "");
        dataSet.setColor(getResources().getColor(R.color.colorPrimary));
        dataSet.setDrawValues(true);

        ArrayList<IBarDataSet> dataSets = new ArrayList<>();
        dataSets.add(dataSet); // add the datasets

        // create a data object with the datasets
        BarData data = new BarData(dataSets);
        data.setValueTextSize(10f);
        data.setValueTextColor(getResources().getColor(android.R.color.white));
        data.setValueTypeface(HamlooApplication.getInstance().getNormalTypeface());
        data.setDrawValues(true);

        // set data
        chart.setData(data);
        // Bars grow upward over 1000 ms.
        chart.animateY(1000);
    }
}
