/*
 * Tests the incomes tab of the main screen, whose pager shows the month, week and today pages from
 * a single stats answer of the server. openIncomeTab logs in and opens the tab on its first call
 * and reuses the pager after that. assertPeriod checks a page's totals and chart against one
 * period of that answer. chartLabels adds a chart page with a given answer, which lets a test
 * change the answer's dates and compare the labels.
 */
package co.zalretra.hamloodriver.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import co.zalretra.hamloodriver.R;
import co.zalretra.hamloodriver.adapter.FragmentTabAdapter;
import co.zalretra.hamloodriver.model.IncomeResponseBean;
import co.zalretra.hamloodriver.model.StatusResponseBean;
import co.zalretra.hamloodriver.util.AppUtils;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class IncomeFragmentTest extends ScreenTest {

    /**
     * Set on the first call of openIncomeTab; JUnit makes a new instance for each test, so it
     * lasts one test.
     */
    private ViewPager pager;

    private View openIncomeTab(int position) throws Exception {
        if (pager == null) {
            logInAsDriver();
            openMain(null);
            tap(R.id.tab4);
            pager = (ViewPager) shown().getView().findViewById(R.id.viewpager);
            waitFor(() -> pager.getAdapter() != null);
            // The tab opens on position 2, the page for today.
            assertEquals(2, pager.getCurrentItem());
        }
        pager.setCurrentItem(position);
        // Idling the main looper runs the page change's pending work, so the page's view is ready
        // to read.
        shadowOf(Looper.getMainLooper()).idle();
        return ((FragmentTabAdapter) pager.getAdapter()).getItem(position).getView();
    }

    private static String money(int amount) {
        // Locale.US keeps comma grouping whatever the device locale is; for example 19000 becomes
        // "19,000" followed by the currency word.
        return String.format(Locale.US, "%,d تومان", amount);
    }

    /** The period's totals as the tab shows them, and its chart's values when it has one. */
    private static void assertPeriod(View tab, JSONObject period) throws Exception {
        assertEquals(money(period.getInt("total_income")), text(tab, R.id.income));
        assertEquals(String.valueOf(period.getInt("orders_count")), text(tab, R.id.packages));
        // Compared with a delta of 0, so the shown hours must parse to exactly the server's value.
        assertEquals(period.getDouble("total_hours"), Double.parseDouble(text(tab, R.id.time)), 0);
        if (period.has("income")) {
            JSONArray days = period.getJSONArray("income");
            // Each day in the period's income list must be the chart's entry at the same index,
            // with the same amount.
            IDataSet<?> values = (IDataSet<?>) ((Chart<?>) tab.findViewById(R.id.chart)).getData().getDataSetByIndex(0);
            assertEquals(days.length(), values.getEntryCount());
            for (int i = 0; i < days.length(); i++) {
                assertEquals(days.getJSONObject(i).getInt("amount"), values.getEntryForIndex(i).getY(), 0);
            }
        }
    }

    /**
     * The three pages read today, week and month from one answer; positions 1 and 0 also carry
     * their period's title.
     */
    @Test
    public void incomesTabShowsTodayWeekAndMonthFromOneStatsAnswer() throws Exception {
        JSONObject stats = api("GET", "drivers/stats", null);
        View daily = openIncomeTab(2);
        assertPeriod(daily, stats.getJSONObject("today"));
        assertEquals(stats.getJSONObject("today").getJSONArray("orders").length(), ((ListView) daily.findViewById(R.id.listview)).getCount());
        assertEquals("هفتگی", pager.getAdapter().getPageTitle(1));
        assertPeriod(openIncomeTab(1), stats.getJSONObject("week"));
        assertEquals("ماهانه", pager.getAdapter().getPageTitle(0));
        assertPeriod(openIncomeTab(0), stats.getJSONObject("month"));
    }

    /** The x labels of a chart tab shown with the given stats answer. */
    private List<String> chartLabels(Fragment tab, JSONObject stats) throws Exception {
        Bundle args = new Bundle();
        // The answer goes in as a Parcelable argument, so the page draws from it without asking
        // the server.
        args.putParcelable("income", new Gson().fromJson(stats.toString(), IncomeResponseBean.class));
        tab.setArguments(args);
        // commitNow creates the page's view at once, so the chart can be read on the next line.
        main.getSupportFragmentManager().beginTransaction().add(R.id.home_container, tab).commitNow();
        Chart<?> chart = (Chart<?>) tab.getView().findViewById(R.id.chart);
        XAxis axis = chart.getXAxis();
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < chart.getData().getDataSetByIndex(0).getEntryCount(); i++) {
            // The label of each entry index comes from the axis's value formatter, as the chart
            // itself would draw it.
            labels.add(axis.getValueFormatter().getFormattedValue(i, axis));
        }
        return labels;
    }

    @Test
    public void aDayWhoseDateIsNotReadKeepsTheOtherLabelsInPlace() throws Exception {
        logInAsDriver();
        openMain(null);
        JSONObject stats = api("GET", "drivers/stats", null);
        List<String> weekly = chartLabels(new IncomeWeeklyFragment(), stats);
        List<String> monthly = chartLabels(new IncomeMonthlyFragment(), stats);
        // The first day of each period gets a date different from the one the server sent; its
        // label is expected to be empty while every other label keeps its place.
        stats.getJSONObject("week").getJSONArray("income").getJSONObject(0).put("date", "2026-12-09");
        stats.getJSONObject("month").getJSONArray("income").getJSONObject(0).put("date", "2026-11-16");
        weekly.set(0, "");
        monthly.set(0, "");
        assertEquals(weekly, chartLabels(new IncomeWeeklyFragment(), stats));
        assertEquals(monthly, chartLabels(new IncomeMonthlyFragment(), stats));
    }

    /**
     * Both the server's driver record and the saved status hold a 0.5 commission, so the row's
     * figures are the same whichever one it reads.
     */
    @Test
    public void dailyRowsShowTheDriversShareOfTheFareAndTheSavedCommission() throws Exception {
        stub("users/1", "{\"driver\": {\"commission\": 0.5}}");
        // A credit order of 999 finished by this driver, found in the list by its uid as the row's
        // title.
        String uid = stub("orders", "{\"driver_id\": 1, \"finished_hours_ago\": 0, \"total_cost\": 999, \"payment_type\": \"credit\"}")
                .getJSONObject("order").getString("uid");
        AppUtils.saveStatus(new StatusResponseBean(1, 0, 0, 0.5, null, 0, 0));
        ListView list = (ListView) openIncomeTab(2).findViewById(R.id.listview);
        int found = 0;
        for (int i = 0; i < list.getCount(); i++) {
            // Rows are built straight from the adapter, so rows outside the visible area are
            // checked too.
            View row = list.getAdapter().getView(i, null, list);
            if (text(row, R.id.title).equals(uid)) {
                found++;
                assertEquals(String.valueOf(i + 1), text(row, R.id.id));
                // 999 times 0.5 is 499.5; the row shows 499, the share without its fraction, and
                // the commission as %50.
                assertEquals("499 تومان", text(row, R.id.income));
                assertEquals("%50 کمیسیون", text(row, R.id.commission));
                assertEquals("اعتباری", text(row, R.id.type));
            }
        }
        // The order must show exactly once on the daily list.
        assertEquals(1, found);
    }
}
