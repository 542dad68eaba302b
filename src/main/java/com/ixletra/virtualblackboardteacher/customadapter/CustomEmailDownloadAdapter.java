/*
 * Lists email attachments from CustomEmailList entries. Each row shows the file name with its
 * size, the title, a status icon, and a thumbnail found in CommonFunctions.dwnpath under the
 * item's image name. Rows are inflated once from the given layout and then recycled through a
 * RecordHolder in the view tag.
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

import com.ixletra.virtualblackboardteacher.CommonFunctions;
import com.ixletra.virtualblackboardteacher.R;
import com.ixletra.virtualblackboardteacher.customclass.CustomEmailList;

import java.io.File;
import java.util.ArrayList;

public class CustomEmailDownloadAdapter extends ArrayAdapter<CustomEmailList> {
    Context context;
    int layoutResourceId;
    ArrayList<CustomEmailList> data = new ArrayList<CustomEmailList>();

    public CustomEmailDownloadAdapter(Context context, int layoutResourceId, ArrayList<CustomEmailList> data) {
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
            holder.imgDwn = (ImageView) row.findViewById(R.id.imgDwn);
            holder.img = (ImageView) row.findViewById(R.id.img);
            holder.txtFile = (TextView) row.findViewById(R.id.txtFile);
            holder.txtTitle = (TextView) row.findViewById(R.id.txtTitle);
            row.setTag(holder);
        } else {
            holder = (RecordHolder) row.getTag();
        }
        CustomEmailList item = data.get(position);
        // Builds text such as "notes.pdf (2 MB )": getSize() is placed between " (" and " )"
        // exactly as returned.
        holder.txtFile.setText(item.getFilename() + " (" + item.getSize() + " )");
        holder.txtTitle.setText(item.getTitle());

        // A status equal to the downloaded string resource shows the next arrow. Any other status,
        // including an empty one, shows the download icon, so the icon is reset on every bind.
        if (item.getStatus().equals(context.getString(R.string.downloaded)))
            holder.imgDwn.setImageResource(R.drawable.select_next);
        else
            holder.imgDwn.setImageResource(R.drawable.download_selected);

        // The try covers both building the path and decoding; a failure is printed, and the image
        // view keeps whatever it showed before.
        try {
            File dirname = new File(CommonFunctions.dwnpath);
            // The image name is joined to dwnpath exactly as given, with no ".j" extension added,
            // unlike the other adapters in this package that use ".j" names.
            File fileURL = new File(dirname + File.separator + item.getImageName());

            if (fileURL.exists()) {
                Bitmap b = BitmapFactory.decodeFile(fileURL.getPath());
                holder.img.setImageBitmap(b);
            } else
                holder.img.setImageResource(R.drawable.default_thumbnail);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return row;
    }

    static class RecordHolder {
        ImageView img;
        ImageView imgDwn;
        TextView txtFile;
        TextView txtTitle;
    }
}
