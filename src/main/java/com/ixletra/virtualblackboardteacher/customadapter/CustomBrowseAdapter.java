/*
 * Binds each CustomClass in the given list to a row that shows its number and category text. Each
 * row is inflated from the given layout only once. A RecordHolder kept in the view tag holds the
 * row's views, so later binds of a recycled row skip the findViewById lookups.
 */
package com.ixletra.virtualblackboardteacher.customadapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixletra.virtualblackboardteacher.R;
import com.ixletra.virtualblackboardteacher.customclass.CustomClass;

import java.util.ArrayList;

public class CustomBrowseAdapter extends ArrayAdapter<CustomClass> {
    Context context;
    int layoutResourceId;
    ArrayList<CustomClass> data = new ArrayList<>();

    public CustomBrowseAdapter(Context context, int layoutResourceId, ArrayList<CustomClass> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        RecordHolder holder;
        if (convertView == null) {
            // The context must be an Activity, because the cast throws ClassCastException
            // otherwise; the inflater is taken from that Activity.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
            holder = new RecordHolder();
            holder.imgDwn = (ImageView) row.findViewById(R.id.imgDwn);
            holder.txtFile = (TextView) row.findViewById(R.id.txtFile);
            holder.txtMsg = (TextView) row.findViewById(R.id.txtMsg);
            row.setTag(holder);
        } else {
            holder = (RecordHolder) row.getTag();
        }
        // position indexes straight into data, so it must be below data.size(). Both text views
        // are rewritten on every bind, so a recycled row never keeps the previous item's text.
        CustomClass item = data.get(position);
        holder.txtFile.setText(item.getNo());
        holder.txtMsg.setText(item.getCategory());
        return row;
    }

    static class RecordHolder {
        TextView txtFile;
        TextView txtMsg;
        ImageView imgDwn;
    }
}
