/*
 * Adapts a list of CallBean entries to cell_call rows for a ListView. Each row shows the name, the
 * mobile number, an origin or destination label, and an avatar and background chosen by the entry.
 * An entry whose id is 0 is drawn as a support row without mobile or address. Row views are
 * recycled through a holder stored in each view's tag.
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

import co.zalretra.hamloodriver.R;
import co.zalretra.hamloodriver.model.CallBean;

import java.util.ArrayList;

public class CallAdapter extends BaseAdapter {

    private Activity activity;
    /**
     * The caller's list, kept by reference; its size and order are what the list shows, and the
     * position doubles as the item id.
     */
    private ArrayList<CallBean> calls;
    private static class CallViewHolder {
        private TextView nameView;
        private TextView mobileView;
        private TextView addressView;
        private ImageView avatarView;
        private ImageView backgroundView;
    }
    /**
     * Overwritten on every getView call, so it only refers to the row bound most recently; each
     * row's own holder lives in its tag.
     */
    private CallViewHolder viewHolder;

    public CallAdapter(Activity activity, ArrayList<CallBean> calls) {
        super();
        this.activity = activity;
        this.calls = calls;
    }

    @Override
    public int getCount() {
        return calls.size();
    }

    @Override
    public Object getItem(int position) {
        return calls.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row inflates the layout and caches its views in a holder, while a recycled row
        // reuses the holder from its tag, so every branch below must set each view's state again.
        if(convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.cell_call, parent, false);
            viewHolder = new CallViewHolder();
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.name);
            viewHolder.mobileView = (TextView) convertView.findViewById(R.id.mobile);
            viewHolder.addressView = (TextView) convertView.findViewById(R.id.address);
            viewHolder.avatarView = (ImageView) convertView.findViewById(R.id.avatar);
            viewHolder.backgroundView = (ImageView) convertView.findViewById(R.id.background);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (CallViewHolder) convertView.getTag();
        }
        CallBean call = calls.get(position);
        viewHolder.nameView.setText(call.getName());
        viewHolder.mobileView.setText(call.getMobile());
        if(call.isOrigin())
            viewHolder.addressView.setText(activity.getString(R.string.origin));
        else
            viewHolder.addressView.setText(activity.getString(R.string.dest));
        // Id 0 marks the support entry: mobile is removed from the layout, the address is hidden
        // but keeps its space, and the support drawables replace the client ones.
        if(call.getId() == 0) {
            viewHolder.mobileView.setVisibility(View.GONE);
            viewHolder.addressView.setVisibility(View.INVISIBLE);
            viewHolder.avatarView.setImageResource(R.drawable.support);
            viewHolder.backgroundView.setImageResource(R.drawable.call_support);
        } else {
            // A recycled support row may have hidden these views
            viewHolder.mobileView.setVisibility(View.VISIBLE);
            viewHolder.addressView.setVisibility(View.VISIBLE);
            viewHolder.avatarView.setImageResource(R.drawable.call_profile_placeholder);
            viewHolder.backgroundView.setImageResource(R.drawable.call_client);
        }
        return convertView;
    }
}
