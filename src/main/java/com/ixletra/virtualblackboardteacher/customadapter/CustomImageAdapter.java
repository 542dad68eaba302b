/*
 * Binds CustomRowItem entries to rows that show a title, "Chapter: " with the subcategory,
 * "Subject: " with the category, a type label, a duration, and a thumbnail. The thumbnail path is
 * getImg() plus ".j". When that file exists, it is renamed to a ".jpg" name, decoded from there,
 * and then renamed back. Rows are recycled through a RecordHolder kept in the view tag.
 */
package com.ixletra.virtualblackboardteacher.customadapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixletra.virtualblackboardteacher.R;
import com.ixletra.virtualblackboardteacher.customclass.CustomRowItem;

import java.io.File;
import java.util.ArrayList;

public class CustomImageAdapter extends ArrayAdapter<CustomRowItem> {
    Context context;
    int layoutResourceId;
    ArrayList<CustomRowItem> data = new ArrayList<CustomRowItem>();

    public CustomImageAdapter(Context context, int layoutResourceId, ArrayList<CustomRowItem> data) {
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
            holder.txtName = (ImageView) row.findViewById(R.id.img);
            holder.txtText = (TextView) row.findViewById(R.id.txtTitle);
            holder.txtDuration = (TextView) row.findViewById(R.id.txtDuration);
            holder.txtCategory = (TextView) row.findViewById(R.id.txtCategory);
            holder.txtSubCategory = (TextView) row.findViewById(R.id.txtSubCategory);
            holder.txtType = (TextView) row.findViewById(R.id.txtType);
            row.setTag(holder);
        } else {
            holder = (RecordHolder) row.getTag();
        }

        CustomRowItem item = data.get(position);

        holder.txtText.setText(item.getTitle());
        holder.txtSubCategory.setText("Chapter: " + item.getSubcategory());
        holder.txtCategory.setText("Subject: " + item.getCategory());
        File fileURL = null;
        // isEmpty() needs getSzType() to be non-null. An empty type clears the label so that a
        // recycled row does not keep the previous item's type.
        if (!item.getSzType().isEmpty())
            holder.txtType.setText(item.getSzType());
        else
            holder.txtType.setText("");

        String img = item.getImg();

        // For example, getImg() "a/ch1" gives "a/ch1.j", and that file must exist for a thumbnail
        // to be drawn.
        img = img + ".j";

        // the stored thumbnail is temporarily renamed to .jpg while it is decoded
        fileURL = new File(img);
        if (fileURL.exists()) {
            // String.replace swaps every ".j" in the whole path for ".jpg", so "a/ch1.j" becomes
            // "a/ch1.jpg".
            String sNew = img.replace(".j", ".jpg");
            File fileRename = new File(sNew);
            fileURL.renameTo(fileRename);
            try {
                Bitmap b = BitmapFactory.decodeFile(sNew);
                holder.txtName.setImageBitmap(b);
                sNew = sNew.replace(".j", ".jpg");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The rename back runs after the try/catch, so it also runs when decoding threw,
            // restoring the ".j" name.
            fileRename.renameTo(fileURL);
        } else
            holder.txtName.setImageResource(R.drawable.default_thumbnail);
        // The duration is set on every bind, including the empty case, because a recycled row
        // still holds the previous item's duration.
        if (!item.getDuration().equals(""))
            holder.txtDuration.setText("Duration: " + item.getDuration());
        else
            holder.txtDuration.setText("");
        return row;
    }

    static class RecordHolder {
        ImageView txtName;
        ImageView imgNext;
        TextView txtText;
        TextView txtDuration;
        TextView txtCategory;
        TextView txtSubCategory;
        TextView txtType;
    }
}
