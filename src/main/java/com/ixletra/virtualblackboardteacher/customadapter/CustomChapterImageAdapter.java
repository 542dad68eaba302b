/*
 * Shows each CustomRowChapter as a row with its title and an image decoded from the full file path
 * returned by getDesc(). Inflated rows are reused through a RecordHolder in the view tag.
 * CustomSlideDialogAdapter uses this same holder class but fills only its img field.
 */
package com.ixletra.virtualblackboardteacher.customadapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixletra.virtualblackboardteacher.R;
import com.ixletra.virtualblackboardteacher.customclass.CustomRowChapter;

import java.io.File;
import java.util.ArrayList;

public class CustomChapterImageAdapter extends ArrayAdapter<CustomRowChapter> {
    Context context;
    int layoutResourceId;
    ArrayList<CustomRowChapter> data = new ArrayList<>();
    ArrayList<Integer> positionIndex = new ArrayList<>();

    public CustomChapterImageAdapter(Context context, int layoutResourceId, ArrayList<CustomRowChapter> data) {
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
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
            holder = new RecordHolder();
            holder.img = (ImageView) row.findViewById(R.id.img);
            // The title view is found under the txtTitle id but stored in the holder field
            // txtText.
            holder.txtText = (TextView) row.findViewById(R.id.txtTitle);
            row.setTag(holder);
        } else {
            holder = (RecordHolder) row.getTag();
        }

        CustomRowChapter item = data.get(position);

        holder.txtText.setText(item.getTitle());
        // getDesc() is treated as a full file path. If no file is there, the row shows the default
        // thumbnail.
        File fileURL = new File(item.getDesc());
        if (fileURL.exists()) {
            try {
                // decodeFile is given getDesc() again rather than fileURL, but both name the same
                // path. It reads the image at full size on each bind, and when an exception is
                // caught the image view is left unchanged.
                holder.img.setImageBitmap(BitmapFactory.decodeFile(item.getDesc()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else
            holder.img.setImageResource(R.drawable.default_thumbnail);
        return row;
    }

    static class RecordHolder {
        ImageView img;
        TextView txtText;
    }
}
