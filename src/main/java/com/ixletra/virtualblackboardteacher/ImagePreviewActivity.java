/*
 * Shows images one at a time from a list of CustomRowChapter entries passed in the Intent,
 * starting at a given index, in a zoomable TouchImageView with previous and next buttons and a
 * slide counter. The Edit button opens UCrop on the current image with a 16:9 aspect ratio and a
 * maximum size of 1024 by 768, writing the cropped result over the same file. onActivityResult
 * then shows the cropped image. When the activity is opened with the tag MainAcivity, a Select
 * button returns the current image path to the caller.
 */
package com.ixletra.virtualblackboardteacher;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ixletra.virtualblackboardteacher.customclass.CustomRowChapter;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.ArrayList;

public class ImagePreviewActivity extends Activity implements View.OnClickListener {
    Button btnSelect;

    TouchImageView img;
    ImageButton imgbtnPrevious, imgbtnNext;
    TextView lblLogin;
    Bundle bundle = new Bundle();
    String TAG = "ImagePreviewActivity";
    int index = 0;
    ArrayList<CustomRowChapter> imageList = new ArrayList<>();
    CustomRowChapter item = null;
    ImageButton imgbtnBack, imgbtnEdit;
    Uri sourceUri;
    Uri destinationUri;
    Button btnIndex;
    /**
     * Upper bounds in pixels passed to UCrop for the size of the cropped output.
     */
    int maxWidth = 1024;
    int maxHeight= 768;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_preview);

        // Requires extras that carry index and a serialized imageList; index must be a valid
        // position, because assignImage reads it immediately.
        bundle = getIntent().getExtras();
        index = bundle.getInt("index");
        imageList = (ArrayList<CustomRowChapter>) bundle.getSerializable("imageList");

        String szTag = bundle.getString("szTag");
        try {
            updateSystemUiVisibility();
        } catch (Exception e) {
            e.printStackTrace();
        }

        initcomponent();

        // The tag is compared exactly as spelled; for any other tag, btnSelect keeps the
        // visibility set in the layout.
        if (szTag.equals("MainAcivity")) {
            btnSelect.setVisibility(View.VISIBLE);
        }

        img.setOnTouchImageViewListener(new TouchImageView.OnTouchImageViewListener() {
            @Override
            public void onMove() {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        updateSystemUiVisibility();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        updateSystemUiVisibility();
    }

    /**
     * Unlike EditTitleInfoActivity, this method sets the flags directly on every call; it runs
     * again from onResume and onWindowFocusChanged.
     */
    public void updateSystemUiVisibility() {
        final View decorView = getWindow().getDecorView();
        // Immersive sticky full screen
        decorView.setSystemUiVisibility(5894);
    }


    private void initcomponent() {
        imgbtnEdit = (ImageButton) findViewById(R.id.imgbtnEdit);
        imgbtnEdit.setOnClickListener(this);
        imgbtnPrevious = (ImageButton) findViewById(R.id.imgbtnPrevious);
        imgbtnPrevious.setOnClickListener(this);
        imgbtnNext = (ImageButton) findViewById(R.id.imgbtnNext);
        imgbtnNext.setOnClickListener(this);
        imgbtnBack = (ImageButton) findViewById(R.id.imgbtnBack);
        imgbtnBack.setOnClickListener(this);
        btnSelect = (Button) findViewById(R.id.btnSelect);
        btnSelect.setOnClickListener(this);
        img = (TouchImageView) findViewById(R.id.img);
        lblLogin = (TextView) findViewById(R.id.lblLogin);
        // Runs last because it needs img and lblLogin already bound.
        assignImage();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // On success the cropped file replaces the preview; the view is cleared first because it
        // ignores the same Uri again. An error result is read but not shown to the user.
        if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            final Uri resultUri = UCrop.getOutput(data);
            img.setImageURI(null);
            img.setImageURI(resultUri);
        } else if (resultCode == UCrop.RESULT_ERROR) {
            final Throwable cropError = UCrop.getError(data);
        }
    }

    /**
     * Decodes the image file at the current index into a bitmap and updates the counter; for
     * example, index 2 in a list of 5 shows "Slide: 3/5" where the file separator is a slash. It
     * also sets item, so Select returns the path of the image on screen.
     */
    private void assignImage() {
        item = imageList.get(index);
        String path = item.getImg();
        Bitmap myBitmap = BitmapFactory.decodeFile(path);
        img.setImageBitmap(myBitmap);
        lblLogin.setText("Slide: " + (index + 1) + File.separator + imageList.size());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSelect:
                Intent returnIntent = new Intent();
                // Returns the file path, not the bitmap; after a crop, that same path holds the
                // cropped image.
                returnIntent.putExtra("imgPath", item.getImg());
                setResult(Activity.RESULT_OK, returnIntent);
                finish();
                break;

            case R.id.imgbtnBack:
                finish();
                break;
            case R.id.imgbtnNext:
                // Moves forward only while the current image is not the last; for example, with 5
                // images, index 4 stays at 4.
                if (index >= 0 && (index < imageList.size() - 1)) {
                    index++;
                    assignImage();
                }
                break;
            case R.id.imgbtnPrevious:
                // Moves back only while the index is above 0, so the first image stays put.
                if ((index > 0) && (index < imageList.size())) {
                    index--;
                    assignImage();
                }
                break;
            case R.id.imgbtnEdit:
                item = imageList.get(index);
                String szImgName = item.getImg();
                sourceUri = Uri.fromFile(new File(szImgName));
                // Source and destination are the same file, so a completed crop overwrites the
                // original image on disk.
                destinationUri = Uri.fromFile(new File(szImgName));
                // start launches the UCrop activity for a result; the outcome returns through
                // onActivityResult with UCrop.REQUEST_CROP.
                UCrop.of(sourceUri, destinationUri)
                        .withAspectRatio(16, 9)
                        .withMaxResultSize(maxWidth, maxHeight)
                        .start(ImagePreviewActivity.this);


                break;

        }
    }


}
