/*
 * Fills list rows from CustomRowItem entries with a thumbnail, a duration, an "Import" title with
 * a next arrow, and a "New File" label, each picked from the item's subcategory and image string.
 * getView resolves the thumbnail by testing the image string in a fixed order. First comes a path
 * containing the Downloads directory name, then a bare name looked up under
 * CommonFunctions.docsFolder with ".j" appended, then a path containing CommonFunctions.edu_name
 * with ".j" appended, and otherwise the default drawable. getCount and getItem read the held data
 * list directly. Rows are recycled through a RecordHolder stored in the row tag.
 */
package com.ixletra.virtualblackboardteacher.customadapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixletra.virtualblackboardteacher.CommonFunctions;
import com.ixletra.virtualblackboardteacher.R;
import com.ixletra.virtualblackboardteacher.customclass.CustomRowItem;

import java.io.File;
import java.util.ArrayList;

public class CustomBrowseImportAdapter extends ArrayAdapter<CustomRowItem> {
    Context context;
    int layoutResourceId;
    ArrayList<CustomRowItem> data = new ArrayList<>();
    String ext = ".jpg", extJ = ".j";

    public CustomBrowseImportAdapter(Context context, int layoutResourceId, ArrayList<CustomRowItem> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public CustomRowItem getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return data.hashCode();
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
            holder.imgNext = (ImageView) row.findViewById(R.id.imgNext);
            holder.txtTitle = (TextView) row.findViewById(R.id.txtTitle);
            holder.txtDuration = (TextView) row.findViewById(R.id.txtDuration);
            holder.txtNew = (TextView) row.findViewById(R.id.txtNew);
            row.setTag(holder);
        } else {
            holder = (RecordHolder) row.getTag();
        }

        CustomRowItem item = data.get(position);

        File dirname = new File(CommonFunctions.docsFolder);
        Bitmap b = null;

        // This test runs first, so an image string containing the Downloads directory name is used
        // as a full path with no extension added, even if it also contains edu_name.
        if (item.getImg().contains(Environment.DIRECTORY_DOWNLOADS)) {
            File fileURL = new File(item.getImg());

            if (fileURL.exists()) {
                try {
                    // decodeFile returns null instead of throwing when the file can't be decoded,
                    // so the catch only covers other runtime failures; those fall back to the
                    // default thumbnail.
                    b = BitmapFactory.decodeFile(fileURL.getPath());
                    holder.txtName.setImageBitmap(b);
                } catch (Exception e) {
                    e.printStackTrace();
                    holder.txtName.setImageResource(R.drawable.default_thumbnail);
                }
            } else
                holder.txtName.setImageResource(R.drawable.default_thumbnail);
        } else if (!item.getImg().contains(File.separator)) {
            // A string with no path separator is treated as a bare name. For example, "lesson1"
            // becomes docsFolder + "/lesson1.j", and that file must exist before it is decoded.
            File fileURL = new File(dirname + File.separator + item.getImg() + extJ);
            if (fileURL.exists()) {
                b = BitmapFactory.decodeFile(fileURL.getPath());
                holder.txtName.setImageBitmap(b);
            } else
                holder.txtName.setImageResource(R.drawable.default_thumbnail);
        } else if (item.getImg().contains((CommonFunctions.edu_name))) {
            // A separator-containing path that holds edu_name gets ".j" appended and is decoded
            // without an existence check; this branch has no fallback to the default thumbnail.
            try {
                b = BitmapFactory.decodeFile(item.getImg() + extJ);
                holder.txtName.setImageBitmap(b);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Any other path, such as one with a separator that contains neither the Downloads
            // name nor edu_name, gets the default thumbnail.
            holder.txtName.setImageResource(R.drawable.default_thumbnail);
        }

        // An empty duration clears the text. Browse rows show it bare, and all others prefix
        // "Duration: ".
        if (!item.getDuration().equals("")) {
            // The subcategory is compared with the string resource value resolved for the current
            // configuration, not with a fixed literal.
            if (!item.getSubcategory().equals(context.getString(R.string.browse))) {
                holder.txtDuration.setText("Duration: " + item.getDuration());
            } else
                holder.txtDuration.setText(item.getDuration());
        } else
            holder.txtDuration.setText("");

        // subcat drives two separate checks: an imported row gets the title and arrow, and a
        // browse row gets the New File label. A row that matches neither has all three cleared.
        String subcat = item.getSubcategory();

        // The "Import" title and the next arrow show only on imported rows.
        if (subcat.equals(context.getString(R.string.imported))) {
            holder.txtTitle.setText("Import");
            holder.imgNext.setImageResource(R.drawable.select_next);
        } else {
            holder.txtTitle.setText("");
            holder.imgNext.setImageDrawable(null);
        }
        // The label is also cleared in the else branch, because a recycled row may still carry
        // "New File" from an earlier browse item.
        if (subcat.equals(context.getString(R.string.browse)))
            holder.txtNew.setText("New File");
        else
            holder.txtNew.setText("");

        return row;
    }

    static class RecordHolder {
        ImageView txtName;
        ImageView imgNext;
        TextView txtTitle;
        TextView txtNew;
        TextView txtDuration;
    }
}
