/*
 * Shows one text row per OriginBean in a RecyclerView, each row holding only that entry's address.
 */
package co.zalretra.hamloodriver.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.zalretra.hamloodriver.R;
import co.zalretra.hamloodriver.model.OriginBean;

import java.util.List;

/**
 * The adapter for showing all destinations of a multi-order
 */
public class MultiDestinationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = MultiDestinationAdapter.class.getSimpleName();

    private Context context;
    /**
     * The caller's list, kept by reference, so changes to it appear once the caller notifies the
     * adapter; its size is the item count.
     */
    private List<OriginBean> origins;

    public MultiDestinationAdapter(Context context, List<OriginBean> origins) {
        this.context = context;
        this.origins = origins;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored because every row uses the same layout and holder.
        return new MultiDestinationViewHolder(LayoutInflater.from(context).inflate(R.layout.multi_destination_items, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from onCreateViewHolder, so the check passes, and the position
        // indexes origins directly.
        if(holder != null && holder instanceof MultiDestinationViewHolder) {
            MultiDestinationViewHolder dstHolder = (MultiDestinationViewHolder) holder;
            dstHolder.destinationView.setText(origins.get(position).getAddress());
        }
    }

    @Override
    public int getItemCount() {
        return origins.size();
    }

    private class MultiDestinationViewHolder extends RecyclerView.ViewHolder {
        private TextView destinationView;

        public MultiDestinationViewHolder(View itemView) {
            super(itemView);
            // The layout must contain a TextView with id multi_dest_tv.
            this.destinationView = (TextView) itemView.findViewById(R.id.multi_dest_tv);
        }
    }
}
