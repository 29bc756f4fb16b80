/*
 * Renders spinner entries as HTextView labels, in color12 in the closed spinner and in white in
 * the drop-down list, both inflated from the layout id given to the constructor.
 */
package co.zalretra.hamloodriver.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import co.zalretra.hamloodriver.R;
import co.zalretra.hamloodriver.widget.HTextView;

import java.util.List;

// Adapter for showing an array of string in a spinner
public class StringArrayAdapter extends ArrayAdapter<String> {

    List<String> items = null;
    int layoutResource;
    Activity activity;

    /**
     * The second argument is used as the layout to inflate, so it must name a layout holding an
     * HTextView with id textView1.
     */
    public StringArrayAdapter(Activity act, int textViewResourceId,List<String> objects) {

        super(act, textViewResourceId, objects);

        layoutResource = textViewResourceId;

        activity = act;

        // The same list reference passed to super, read directly by both view methods.
        items = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Colour and text are set on every call, so recycled views are fully reset.
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(layoutResource, parent, false);
        }

        String item = items.get(position);

        HTextView textView = (HTextView) convertView.findViewById(R.id.textView1);
        //noinspection deprecation
        textView.setTextColor(activity.getResources().getColor(R.color.color12));
        textView.setText(item);

        return convertView;
    }

    @Override
    public View getDropDownView(
            int position, View convertView, ViewGroup parent) {

        View view = convertView;

        if (view == null) {
            LayoutInflater inflater = activity.getLayoutInflater();

            view = inflater.inflate(layoutResource, parent, false);
        }

        String item = items.get(position);

        HTextView textView = (HTextView) view.findViewById(R.id.textView1);
        textView.setTextColor(activity.getResources().getColor(android.R.color.white));
        textView.setText("" + item);
        return view;
    }
}
