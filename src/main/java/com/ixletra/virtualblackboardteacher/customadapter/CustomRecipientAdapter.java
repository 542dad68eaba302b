/*
 * Shows recipients as rows with an email, a name, an optional photo, and a checkbox, and tracks
 * which rows are ticked. The adapter is the listener for every row's checkbox. getView tags each
 * checkbox with its current position before setting its checked state, so onCheckedChanged can
 * write the new state back to the item's selection flag, mcheckstates and posArray. The two public
 * fields let callers read the ticked positions without walking the list.
 */
package com.ixletra.virtualblackboardteacher.customadapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixletra.virtualblackboardteacher.CommonFunctions;
import com.ixletra.virtualblackboardteacher.R;
import com.ixletra.virtualblackboardteacher.customclass.CustomRowChkRecipient;

import java.io.File;
import java.util.ArrayList;

public class CustomRecipientAdapter extends ArrayAdapter<CustomRowChkRecipient> implements CompoundButton.OnCheckedChangeListener {
    Context context;
    int layoutResourceId;
    ArrayList<CustomRowChkRecipient> data = new ArrayList<>();
    /**
     * Maps positions to checked state, holding only positions whose checkbox state has been
     * reported to onCheckedChanged; the constructor size is a capacity hint only.
     */
    public SparseBooleanArray mcheckstates;
    /**
     * Holds one flag per position, sized from data when the adapter is built, so it covers only
     * the items present at that time; all flags start false.
     */
    public boolean[] posArray;
    String extJ = ".j";

    public CustomRecipientAdapter(Context context, int layoutResourceId, ArrayList<CustomRowChkRecipient> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
        mcheckstates = new SparseBooleanArray(data.size());
        posArray = new boolean[data.size()];
        for (int i = 0; i < posArray.length; i++) {
            posArray[i] = false;
        }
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
            holder.txtEmail = (TextView) row.findViewById(R.id.txtEmail);
            holder.txtName = (TextView) row.findViewById(R.id.txtName);
            holder.chkAdd = (CheckBox) row.findViewById(R.id.chkAdd);
            // The listener is registered once, when the row is inflated; it finds its row through
            // the checkbox tag rather than a captured position.
            holder.chkAdd.setOnCheckedChangeListener(this);
            row.setTag(holder);
        } else {
            holder = (RecordHolder) row.getTag();
        }
        CustomRowChkRecipient item = data.get(position);
        // The tag must be updated before setChecked below, because setChecked fires
        // onCheckedChanged when the state differs, and the listener uses this tag to pick which
        // item to update.
        holder.chkAdd.setTag(position);

        holder.txtEmail.setText(item.getEmail());

        Bitmap b = null;
        // The path is built even when getImg() is empty; for example, an image "r12" maps to
        // recimageFolder + "/r12.j".
        String szRecimageName = CommonFunctions.recimageFolder + "/" + item.getImg() + extJ;

        if (!item.getImg().equals("")) {
            File fileURL = new File(szRecimageName);

            if (fileURL.exists()) {
                b = BitmapFactory.decodeFile(szRecimageName);
                holder.img.setImageBitmap(b);
            } else
                holder.img.setImageResource(R.drawable.default_thumbnail);
        } else
            holder.img.setImageResource(R.drawable.default_thumbnail);
        holder.txtName.setText(item.getName());
        // Restores the stored selection for this item. If it differs from the recycled box's
        // state, onCheckedChanged runs and writes the same value back for this position.
        holder.chkAdd.setChecked(data.get(position).isSelection());
        return row;
    }

    /**
     * nPos comes from the tag set in getView and must be below the posArray length fixed in the
     * constructor.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        //get the position of the selected item
        int nPos = (Integer) buttonView.getTag();

        //update the data for this position
        data.get(nPos).setSelection(buttonView.isChecked());

        //add the checked state into a sparsebooleanarray as well, for more references to our checked states in no particular order
        mcheckstates.put((Integer) buttonView.getTag(), isChecked);

        if (isChecked)
            posArray[nPos] = true;
        else
            posArray[nPos] = false;
    }

    static class RecordHolder {
        ImageView img;
        TextView txtEmail;
        TextView txtName;
        CheckBox chkAdd;
    }
}
