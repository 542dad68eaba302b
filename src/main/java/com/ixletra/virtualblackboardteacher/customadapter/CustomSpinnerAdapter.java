/*
 * Supplies a spinner with CustomRowItem entries: the closed spinner shows the getImg() text, and
 * each drop-down row shows getImg() and getTitle(). getDropDownView hands off to getCustomView,
 * which pads both text views 20 pixels top and bottom when it inflates a row, while getView hides
 * the title view. Each path keeps a RecordHolder in the row tag for reuse, swallows exceptions
 * after printing them, and returns the row it has so far.
 */
package com.ixletra.virtualblackboardteacher.customadapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixletra.virtualblackboardteacher.R;
import com.ixletra.virtualblackboardteacher.customclass.CustomRowItem;

import java.util.ArrayList;

public class CustomSpinnerAdapter extends ArrayAdapter<CustomRowItem> {
    Context context;
    int layoutResourceId;
    ArrayList<CustomRowItem> data = new ArrayList<CustomRowItem>();

    public CustomSpinnerAdapter(Context context, int layoutResourceId, ArrayList<CustomRowItem> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
    }

    /**
     * Fills both text views on every call, so a reused drop-down row always shows the current
     * item's text and title.
     */
    public View getCustomView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        try {
            RecordHolder holder;
            if (convertView == null) {
                // The context must be an Activity. If the cast throws, the exception is caught
                // below and the method returns convertView, which is null for a first-time row.
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                row = inflater.inflate(layoutResourceId, parent, false);
                holder = new RecordHolder();
                holder.txtDate = (TextView) row.findViewById(R.id.txtDate);
                holder.txtFiles = (TextView) row.findViewById(R.id.txtFiles);
                holder.txtDate.setPaddingRelative(0, 20, 0, 20);
                holder.txtFiles.setPaddingRelative(0, 20, 0, 20);
                row.setTag(holder);
            } else {
                holder = (RecordHolder) row.getTag();
            }
            CustomRowItem item = data.get(position);
            holder.txtDate.setText(item.getImg());
            holder.txtFiles.setText(item.getTitle());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return row;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        try {
            RecordHolder holder;
            if (convertView == null) {
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                row = inflater.inflate(layoutResourceId, parent, false);
                holder = new RecordHolder();
                holder.txtDate = (TextView) row.findViewById(R.id.txtDate);
                holder.txtFiles = (TextView) row.findViewById(R.id.txtFiles);
                // The title view is hidden when the row is inflated and is never shown again by
                // getView.
                holder.txtFiles.setVisibility(View.GONE);
                row.setTag(holder);
            } else {
                holder = (RecordHolder) row.getTag();
            }
            CustomRowItem item = data.get(position);
            // Only the getImg() string is bound here; getTitle() is not read for the closed view.
            holder.txtDate.setText(item.getImg());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return row;
    }

    static class RecordHolder {
        TextView txtDate;
        TextView txtFiles;
    }
}
