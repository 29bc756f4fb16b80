/*
 * Binds each OriginBean's address, in bold, to an info_dest_items row of a RecyclerView; the
 * overridden create and bind callbacks delegate to the public createHolder and bindHolder.
 */
package co.zalretra.hamloodriver.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.zalretra.hamloodriver.HamlooApplication;
import co.zalretra.hamloodriver.R;
import co.zalretra.hamloodriver.model.OriginBean;

import java.util.List;

/**
 * The adapter for displaying the addresses of an order
 */
public class OriginAdapter extends RecyclerView.Adapter {

    private static final String TAG = OriginAdapter.class.getSimpleName();

    private Context context;
    /**
     * The caller's list, kept by reference; its size is the item count.
     */
    private List<OriginBean> origins;

    public OriginAdapter(Context context, List<OriginBean> origins) {
        this.context = context;
        this.origins = origins;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder is the only place holders are made, and it returns
        // an OriginViewHolder.
        OriginViewHolder originHolder = (OriginViewHolder) holder;
        bindHolder(originHolder, position);
    }

    public OriginViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.info_dest_items, parent, false);
        return new OriginViewHolder(view);
    }

    public void bindHolder(OriginViewHolder holder, int position) {
        OriginBean origin = getOriginAt(position);
        // The typeface is applied again on every bind, not only when the holder is created.
        holder.addressView.setTypeface(HamlooApplication.getInstance().getBoldTypeface());
        holder.addressView.setText(origin.getAddress());
    }

    @Override
    public int getItemCount() {
        return origins.size();
    }

    /**
     * Position must lie between 0 and getItemCount() - 1; otherwise List.get throws
     * IndexOutOfBoundsException.
     */
    public OriginBean getOriginAt(int position) {
        return origins.get(position);
    }

    class OriginViewHolder extends RecyclerView.ViewHolder {
        private TextView addressView;
        public OriginViewHolder(View itemView) {
            super(itemView);
            // The layout must contain a TextView with id dest.
            this.addressView = (TextView) itemView.findViewById(R.id.dest);
        }
    }
}
