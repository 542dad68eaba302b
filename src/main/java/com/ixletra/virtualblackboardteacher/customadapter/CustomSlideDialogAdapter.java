/*
 * Fills each row with only an image decoded from the CustomRowChapter's getDesc() file path; no
 * title is shown. Rows are recycled with a holder kept in the view tag.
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

import com.ixletra.virtualblackboardteacher.R;
import com.ixletra.virtualblackboardteacher.customclass.CustomRowChapter;

import java.io.File;
import java.util.ArrayList;

public class CustomSlideDialogAdapter extends ArrayAdapter<CustomRowChapter> {
    Context context;
    int layoutResourceId;
    ArrayList<CustomRowChapter> data = new ArrayList<>();

    public CustomSlideDialogAdapter(Context context, int layoutResourceId, ArrayList<CustomRowChapter> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // Uses CustomChapterImageAdapter.RecordHolder, whose package-private fields are reachable
        // from this class in the same package; only img is filled, and txtText stays null.
        CustomChapterImageAdapter.RecordHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
            holder = new CustomChapterImageAdapter.RecordHolder();
            holder.img = (ImageView) row.findViewById(R.id.img);
            row.setTag(holder);
        } else {
            holder = (CustomChapterImageAdapter.RecordHolder) row.getTag();
        }

        CustomRowChapter item = data.get(position);

        // The image is decoded only when the file exists; otherwise no image is set on this bind.
        File fileURL = new File(item.getDesc());
        if (fileURL.exists()) {
            try {
                holder.img.setImageBitmap(BitmapFactory.decodeFile(item.getDesc()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return row;
    }

    static class RecordHolder {
        ImageView img;
    }
}
