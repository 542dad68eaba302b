/*
 * Collects a name and a phone number or e-mail id, fills both fields from the default
 * SharedPreferences, and lets the user pick a gallery photo. The photo is decoded and previewed at
 * once but written to disk only on save. onCreate looks up the views and wires the buttons, fills
 * the fields, then hides the system bars; the bars are hidden again on every resume and focus
 * gain. Save checks both trimmed fields, commits them, writes the held photo as a JPEG and
 * finishes with RESULT_OK; Back finishes without setting a result.
 */
package com.ixletra.virtualblackboardteacher;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Asks for the user's name and phone number (or e-mail id) and keeps them in the default
 * SharedPreferences under R.string.user and R.string.phoneno, the keys the other screens read. A
 * photo picked from the gallery is saved as CommonFunctions.userFolder/<phone>.j, the file that
 * MainActivity.saveIndex names as authorPhoto.
 */
public class UserInfoActivity extends Activity implements View.OnClickListener {
    /**
     * Request code for the gallery chooser; onActivityResult acts only on results that carry it.
     */
    public static final int SELECT_PHOTO = 1;
    EditText edtName, edtPhone;
    ImageView imgPhoto;
    Button btnPhoto, btnSave;
    ImageButton imgbtnBack;
    /**
     * Appended to the phone value to name the photo file, e.g. phone 98450 gives 98450.j; load and
     * save must use the same suffix to find the same file.
     */
    String extJ = ".j";
    // The picked photo is kept until save, since its file name depends on the phone number.
    Bitmap photo = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        // Must run before loadSharedPreferencesForInfo, which writes into the views looked up
        // here.
        initcomponent();
        loadSharedPreferencesForInfo();
        updateSystemUiVisibility();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The hide flags are reapplied on each resume and focus gain so the bars stay hidden after
        // something brings them back.
        updateSystemUiVisibility();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        updateSystemUiVisibility();
    }

    public void updateSystemUiVisibility() {
        // The LAYOUT_* flags keep the content size fixed while the bars show and hide;
        // IMMERSIVE_STICKY lets a swipe show the bars for a moment without clearing the hide
        // flags.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public void initcomponent() {
        edtName = (EditText) findViewById(R.id.edtName);
        edtPhone = (EditText) findViewById(R.id.edtPhone);
        imgPhoto = (ImageView) findViewById(R.id.imgPhoto);
        btnPhoto = (Button) findViewById(R.id.btnPhoto);
        // This activity listens to all three buttons; onClick tells them apart by view id.
        btnPhoto.setOnClickListener(this);
        btnSave = (Button) findViewById(R.id.btnSave);
        btnSave.setOnClickListener(this);
        imgbtnBack = (ImageButton) findViewById(R.id.imgbtnBack);
        imgbtnBack.setOnClickListener(this);
    }

    /**
     * Fills the fields with the stored values and shows the stored photo, if any.
     */
    public void loadSharedPreferencesForInfo() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        String user = pref.getString(getString(R.string.user), null);
        String phone = pref.getString(getString(R.string.phoneno), null);
        if (user != null) {
            edtName.setText(user);
        }
        if (phone != null) {
            edtPhone.setText(phone);
            // The photo is found by the stored phone value, so it is shown only when a phone is
            // stored; a missing file leaves the layout's own image in place.
            File file = new File(CommonFunctions.userFolder + File.separator + phone + extJ);
            if (file.exists()) {
                // If the file cannot be decoded, decodeFile returns null and the image view is
                // cleared.
                imgPhoto.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
            }
        }
    }

    /**
     * Stores both values and the picked photo. Returns false, storing nothing, when a field is
     * empty.
     */
    public boolean saveUserInfo() {
        // Both values are trimmed, so a field holding only spaces counts as empty and is refused.
        String user = edtName.getText().toString().trim();
        String phone = edtPhone.getText().toString().trim();
        if (user.equals("")) {
            Toast.makeText(this, "Enter your name", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (phone.equals("")) {
            Toast.makeText(this, "Enter your phone number or email id", Toast.LENGTH_SHORT).show();
            return false;
        }
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putString(getString(R.string.user), user);
        editor.putString(getString(R.string.phoneno), phone);
        // commit writes synchronously, so the values are stored before the activity finishes and
        // its caller reads them.
        editor.commit();

        // If no photo was picked on this visit, any existing photo file is left untouched, and a
        // changed phone number does not rename it.
        if (photo != null) {
            File folder = new File(CommonFunctions.userFolder);
            if (!folder.exists()) {
                // If this fails, opening the stream below throws and the catch reports it.
                folder.mkdirs();
            }
            try {
                OutputStream fout = new FileOutputStream(new File(folder, phone + extJ));
                // Quality 100 is the highest JPEG setting; whatever format the picked image had is
                // not kept.
                photo.compress(Bitmap.CompressFormat.JPEG, 100, fout);
                fout.flush();
                fout.close();
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, "Photo not saved", Toast.LENGTH_SHORT).show();
            }
        }
        return true;
    }

    private void galleryIntent() {
        // GET_CONTENT with CATEGORY_OPENABLE asks for content that can be opened as a stream,
        // which openInputStream in onActivityResult needs.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(Intent.createChooser(intent, "Select photo"), SELECT_PHOTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or a result with no URI, is ignored and keeps any earlier photo.
        if (requestCode == SELECT_PHOTO && resultCode == RESULT_OK && data != null
                && data.getData() != null) {
            try {
                Uri uri = data.getData();
                InputStream in = getContentResolver().openInputStream(uri);
                // decodeStream returns null for data that is not an image, which the branch below
                // handles.
                Bitmap bm = BitmapFactory.decodeStream(in);
                in.close();
                if (bm != null) {
                    // Kept only in memory here; saveUserInfo writes it.
                    photo = bm;
                    imgPhoto.setImageBitmap(photo);
                } else {
                    Toast.makeText(this, "Not an image", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // If the URI cannot be opened or read, the exception text is shown and the earlier
                // photo is kept.
                Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSave:
                if (saveUserInfo()) {
                    Toast.makeText(this, "Saved", Toast.LENGTH_SHORT).show();
                    // RESULT_OK is set only after a successful save, so a caller that started this
                    // screen for a result can tell a save from Back.
                    setResult(RESULT_OK);
                    finish();
                }
                break;
            case R.id.btnPhoto:
                galleryIntent();
                break;
            case R.id.imgbtnBack:
                finish();
                break;
        }
    }
}
