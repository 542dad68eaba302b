/*
 * initcomponent reads the extras once into the fields and fills the views. The upload button calls
 * uploadFile, which checks the zip, builds the multipart parts, disables the button and enqueues
 * the call. Every way out after the button is disabled goes through showStatus, so the button is
 * always enabled again. That includes the builder's catch, onResponse and onFailure.
 */
package com.ixletra.virtualblackboardteacher;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Shows a zipped lesson and uploads it, with its thumbnail, to the server at
 * CommonFunctions.serverUrl through ApiService.uploadFileToServer. The server's message, or the
 * error when it cannot be reached, is shown in txtStatus.
 */
public class ShareFileActivity extends Activity implements View.OnClickListener {
    TextView txtTitle, txtSubject, txtChapter, txtDuration, txtFileName, txtStatus;
    ImageView imgThumb;
    Button btnUpload;
    ImageButton imgbtnBack;
    /**
     * path is the zip on disk and imgName the full path of its thumbnail image. Either may stay
     * null when the extras lack it.
     */
    String path, filename, imgName, szCategory, szSubcategory, szTitle, szDuration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_file);
        initcomponent();
        updateSystemUiVisibility();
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

    public void updateSystemUiVisibility() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    private void initcomponent() {
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtSubject = (TextView) findViewById(R.id.txtSubject);
        txtChapter = (TextView) findViewById(R.id.txtChapter);
        txtDuration = (TextView) findViewById(R.id.txtDuration);
        txtFileName = (TextView) findViewById(R.id.txtFileName);
        txtStatus = (TextView) findViewById(R.id.txtStatus);
        imgThumb = (ImageView) findViewById(R.id.imgThumb);
        btnUpload = (Button) findViewById(R.id.btnUpload);
        btnUpload.setOnClickListener(this);
        imgbtnBack = (ImageButton) findViewById(R.id.imgbtnBack);
        imgbtnBack.setOnClickListener(this);

        // The keys MainActivity and OptionsActivity put in the bundle.
        Bundle bundle = getIntent().getExtras();
        // Without extras every field stays null, and setText(null) shows empty text.
        if (bundle != null) {
            path = bundle.getString("path");
            filename = bundle.getString("filename");
            imgName = bundle.getString("imgName");
            szCategory = bundle.getString("szCategory");
            szSubcategory = bundle.getString("szSubcategory");
            szTitle = bundle.getString("title");
            szDuration = bundle.getString("duration");
        }
        // With no filename passed, the zip's own name is used, e.g. path "/x/lesson.zip" gives
        // "lesson.zip". This is also the name sent with the upload.
        if (filename == null && path != null) {
            filename = new File(path).getName();
        }

        txtTitle.setText(szTitle);
        txtSubject.setText(szCategory);
        txtChapter.setText(szSubcategory);
        txtDuration.setText(szDuration);
        txtFileName.setText(filename);
        // decodeFile returns null for a file it cannot decode, which leaves the view empty.
        if (imgName != null && new File(imgName).exists()) {
            imgThumb.setImageBitmap(BitmapFactory.decodeFile(imgName));
        }
    }

    /**
     * Wraps a form field as a plain-text part. null becomes an empty string, so the part is still
     * sent.
     */
    private static RequestBody textPart(String value) {
        return RequestBody.create(MediaType.parse("text/plain"), value == null ? "" : value);
    }

    /**
     * Sends the zip as part "file" and the thumbnail, when it exists, as part "thumb". Retrofit's
     * enqueue runs the call on its own thread; the answer is shown back on the UI thread.
     */
    public void uploadFile() {
        // This check comes before the button is disabled, so a missing path or a folder is
        // reported without locking the button.
        File file = path == null ? null : new File(path);
        if (file == null || !file.isFile()) {
            txtStatus.setText("File not found: " + path);
            return;
        }
        // The part carries filename, which may differ from the file's name on disk when the extras
        // passed one.
        MultipartBody.Part filePart = MultipartBody.Part.createFormData("file", filename,
                RequestBody.create(MediaType.parse("application/zip"), file));
        // Retrofit leaves out a null part, so a missing thumbnail is simply not sent.
        MultipartBody.Part thumbPart = null;
        File thumb = imgName == null ? null : new File(imgName);
        if (thumb != null && thumb.isFile()) {
            thumbPart = MultipartBody.Part.createFormData("thumb", thumb.getName(),
                    RequestBody.create(MediaType.parse("image/jpeg"), thumb));
        }

        // The button stays disabled until showStatus runs, so a second tap cannot start another
        // upload while this one is pending.
        btnUpload.setEnabled(false);
        txtStatus.setText("Uploading...");
        Call<ServerResponse> call;
        try {
            // A new Retrofit is built on every upload, so a changed CommonFunctions.serverUrl
            // takes effect on the next tap. Retrofit also rejects a base URL that does not end in
            // "/".
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(CommonFunctions.serverUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            ApiService apiService = retrofit.create(ApiService.class);
            // The arguments are the zip part, the optional thumbnail part, then as text the zip's
            // length in bytes, the category, the subcategory and the title.
            call = apiService.uploadFileToServer(filePart, thumbPart,
                    textPart(String.valueOf(file.length())), textPart(szCategory),
                    textPart(szSubcategory), textPart(szTitle));
        } catch (Exception e) {
            // A malformed serverUrl is refused by the builder.
            e.printStackTrace();
            showStatus("Upload failed: " + e.getMessage());
            return;
        }
        call.enqueue(new Callback<ServerResponse>() {
            @Override
            public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {
                // body() is null when the status is not 2xx. That case lands in the last branch
                // with the code, e.g. "Upload failed: HTTP 404 Not Found".
                ServerResponse serverResponse = response.body();
                // A refusal (getSuccess false) carries its reason in the message too.
                if (serverResponse != null && serverResponse.getMessage() != null) {
                    showStatus(serverResponse.getMessage());
                } else if (serverResponse != null) {
                    showStatus(serverResponse.getSuccess() ? "Uploaded" : "Upload refused");
                } else {
                    showStatus("Upload failed: HTTP " + response.code() + " " + response.message());
                }
            }

            @Override
            public void onFailure(Call<ServerResponse> call, Throwable t) {
                t.printStackTrace();
                // This runs for network and conversion errors. Some throwables carry no message,
                // so toString at least gives the class name.
                showStatus("Upload failed: " + (t.getMessage() != null ? t.getMessage() : t.toString()));
            }
        });
    }

    private void showStatus(final String text) {
        // runOnUiThread runs the block at once when already on the UI thread, so this one method
        // serves both the callbacks and the catch in uploadFile.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                txtStatus.setText(text);
                btnUpload.setEnabled(true);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnUpload:
                uploadFile();
                break;
            case R.id.imgbtnBack:
                // Back only finishes, returning to whatever lies below on the back stack.
                // onBackPressed is not overridden, so the back key does the same.
                finish();
                break;
        }
    }
}
