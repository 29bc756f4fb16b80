/*
 * Fills row_income_daily rows in the income list from OrderBean entries: a 1-based row number, the
 * order uid, the income in toman, the commission percentage and the payment type. Income is the
 * order's total cost, scaled by the pivot's rate when a pivot is present. Views are cached per row
 * in a holder kept in the view's tag.
 */
package co.zalretra.hamloodriver.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import co.zalretra.hamloodriver.HamlooApplication;
import co.zalretra.hamloodriver.R;
import co.zalretra.hamloodriver.util.AppUtils;
import co.zalretra.hamloodriver.model.OrderBean;

import java.util.ArrayList;

/**
 * The adapter for the Income page
 */
public class OrderAdapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<OrderBean> orders;
    private static class OrderViewHolder {
        private TextView idView;
        private TextView titleView;
        private TextView incomeView;
        private TextView travelView;
        private TextView commissionView;
        private TextView typeView;
    }
    private OrderViewHolder viewHolder;

    public OrderAdapter(Activity activity, ArrayList<OrderBean> orders) {
        super();
        this.activity = activity;
        this.orders = orders;
    }

    @Override
    public int getCount() {
        return orders.size();
    }

    @Override
    public Object getItem(int position) {
        return orders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.row_income_daily, parent, false);
            viewHolder = new OrderViewHolder();
            viewHolder.idView = (TextView) convertView.findViewById(R.id.id);
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.title);
            viewHolder.incomeView = (TextView) convertView.findViewById(R.id.income);
            // The bold typeface is set only when the row is created, since recycled rows keep it.
            viewHolder.incomeView.setTypeface(HamlooApplication.getInstance().getBoldTypeface());
            viewHolder.travelView = (TextView) convertView.findViewById(R.id.travel);
            viewHolder.commissionView = (TextView) convertView.findViewById(R.id.commission);
            viewHolder.typeView = (TextView) convertView.findViewById(R.id.type);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (OrderViewHolder) convertView.getTag();
        }
        OrderBean order = orders.get(position);
        // Rows are numbered from 1, so position 0 shows "1".
        viewHolder.idView.setText("" + (position+1));
        viewHolder.titleView.setText(order.getUid());
        // Order Income
        int income = order.getTotal_cost();
        if(order.getPivot() != null) { // Cost is scaled by the pivot's rate
            // Worked example: a total cost of 120000 with a rate of 0.25 gives 30000; the int cast
            // drops any fraction, so 1001 at a rate of 0.5 gives 500.
            income = (int) (income * order.getPivot().getRate());
        }
        viewHolder.incomeView.setText(AppUtils.addThousandSeparators("" + income) + " " + activity.getString(R.string.tooman));
        // The commission text is set only when a status has been loaded; the status is read twice,
        // once for the check and once for the commission.
        if(AppUtils.loadStatus() != null) {
            // Commission
            int commissionPercent = AppUtils.commissionPercent(AppUtils.loadStatus().getCommission());
            final String commissionString = "%" + commissionPercent + " " + activity.getString(R.string.commission);
            viewHolder.commissionView.setText(commissionString);
        }
        // Payment Type
        final OrderBean.PaymentType paymentType = OrderBean.PaymentType.valueOf(order.getPayment_type());
        viewHolder.typeView.setText(paymentType.toString());
        return convertView;
    }
}
