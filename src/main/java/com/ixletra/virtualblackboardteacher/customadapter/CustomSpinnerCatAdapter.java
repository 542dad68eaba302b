/*
 * Uses one row builder for both the closed spinner and its drop-down, because getDropDownView
 * hands off to getView. getView inflates custom_spinner_row only when no recycled view is given,
 * hides txtFiles, and keeps txtDate in a holder stored as the row's tag, so a reused row skips the
 * lookups.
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
import com.ixletra.virtualblackboardteacher.customclass.CustomClass;

import java.util.ArrayList;

/**
 * Spinner adapter for subjects and chapters on R.layout.custom_spinner_row. Both the closed
 * spinner and the drop-down rows show getCategory() in txtDate; txtFiles is hidden.
 */
public class CustomSpinnerCatAdapter extends ArrayAdapter<CustomClass> {
    /**
     * Must be an Activity, because getView casts it to get the layout inflater.
     */
    Context context;
    ArrayList<CustomClass> data = new ArrayList<CustomClass>();

    public CustomSpinnerCatAdapter(Context context, ArrayList<CustomClass> data) {
        super(context, R.layout.custom_spinner_row, data);
        this.context = context;
        this.data = data;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        RecordHolder holder;
        // Hiding txtFiles only when the row is inflated is enough, since a recycled row already
        // has it hidden and nothing here shows it again.
        if (convertView == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(R.layout.custom_spinner_row, parent, false);
            holder = new RecordHolder();
            holder.txtDate = (TextView) row.findViewById(R.id.txtDate);
            row.findViewById(R.id.txtFiles).setVisibility(View.GONE);
            row.setTag(holder);
        } else {
            holder = (RecordHolder) row.getTag();
        }
        // position indexes the same list that ArrayAdapter counts, so it is always in range.
        holder.txtDate.setText(data.get(position).getCategory());
        return row;
    }

    static class RecordHolder {
        TextView txtDate;
    }
}
