/*
 * Fills row_transaction rows from TransactionBean entries, showing the transaction type, its date
 * and time, the amount in toman, the title and a plus or minus icon chosen by the sign. Each row's
 * views are cached in a holder kept in the view's tag, and recycled rows have every field
 * rewritten.
 */
package co.zalretra.hamloodriver.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import co.zalretra.hamloodriver.HamlooApplication;
import co.zalretra.hamloodriver.R;
import co.zalretra.hamloodriver.util.AppUtils;
import co.zalretra.hamloodriver.util.CalendarDate;
import co.zalretra.hamloodriver.model.TransactionBean;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * The adapter for showing list of transactions
 */
public class TransactionAdapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<TransactionBean> transactions;
    private static class TransactionViewHolder {
        private TextView statusView;
        private TextView dateView;
        private TextView incomeView;
        private TextView descView;
        private ImageView signView;
    }
    /**
     * Overwritten on each getView call; each row's holder lives in its tag.
     */
    private TransactionViewHolder viewHolder;

    public TransactionAdapter(Activity activity, ArrayList<TransactionBean> transactions) {
        super();
        this.activity = activity;
        // Kept by reference; the position doubles as the item id.
        this.transactions = transactions;
    }

    @Override
    public int getCount() {
        return transactions.size();
    }

    @Override
    public Object getItem(int position) {
        return transactions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.row_transaction, parent, false);
            viewHolder = new TransactionViewHolder();
            viewHolder.statusView = (TextView) convertView.findViewById(R.id.status);
            viewHolder.dateView = (TextView) convertView.findViewById(R.id.date);
            viewHolder.incomeView = (TextView) convertView.findViewById(R.id.income);
            // The typeface is set once, when the row is created; recycled rows keep it.
            viewHolder.incomeView.setTypeface(HamlooApplication.getInstance().getBoldTypeface());
            viewHolder.descView = (TextView) convertView.findViewById(R.id.desc);
            viewHolder.signView = (ImageView) convertView.findViewById(R.id.is_increase);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (TransactionViewHolder) convertView.getTag();
        }
        TransactionBean transaction = transactions.get(position);
        // valueOf requires the type string to match an enum constant name exactly, else it throws
        // IllegalArgumentException; the status text comes from the enum's toString.
        TransactionBean.Type type = TransactionBean.Type.valueOf(transaction.getType());
        viewHolder.statusView.setText(type.toString());

        // Date
        Calendar c = Calendar.getInstance();
        // The date must be non-null, since Calendar.setTime dereferences it; CalendarDate then
        // supplies separate date and time strings, joined with a space.
        c.setTime(transaction.getDate());
        CalendarDate date = new CalendarDate(c);
        final String dateString = date.getDateText() + " " + date.getTimeText();
        viewHolder.dateView.setText(dateString);

        // Transaction Amount
        viewHolder.incomeView.setText(AppUtils.addThousandSeparators("" + transaction.getAmount()) + " " + activity.getString(R.string.tooman));
        viewHolder.descView.setText(transaction.getTitle());

        // Only the sign chooses the icon: any positive value shows plus, while 0 and negative
        // values show minus; the amount above is shown as stored.
        if(transaction.getSign() > 0) {
            viewHolder.signView.setImageResource(R.drawable.plus);
        } else {
            viewHolder.signView.setImageResource(R.drawable.minus);
        }
        return convertView;
    }

}
