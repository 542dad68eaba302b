/*
 * Shows the help page bundled in the app's assets inside a zoomable WebView, and closes when the
 * back button is pressed.
 */
package com.ixletra.virtualblackboardteacher;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;

public class HelpActivity extends Activity implements View.OnClickListener {
    ImageButton imgbtnNext,imgbtnPrev, imgbtnBack;
    DynamicImageView imgHelp1;
    TextView lblCount;
    ArrayList<Bitmap> imageList = new ArrayList<>();
    WebView webHelp;
    int index = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        imgbtnBack = (ImageButton) findViewById(R.id.imgbtnBack);
        imgbtnBack.setOnClickListener(this);
        webHelp = (WebView) findViewById(R.id.webHelp);
        // A failure while setting up the WebView is only printed; the activity still opens, with
        // an empty view.
        try {
            initWebview();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void functionImage() {
        imgHelp1.setImageBitmap(imageList.get(index));
        lblCount.setText((index + 1) + "/" + imageList.size());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Closing returns to whichever screen opened the help.
            case R.id.imgbtnBack:
                finish();
                break;
        }
    }

    public void initWebview() throws IOException {
        webHelp.getSettings().setLoadWithOverviewMode(true);
        webHelp.getSettings().setUseWideViewPort(true);
        webHelp.getSettings().setBuiltInZoomControls(true);
        webHelp.loadUrl("file:///android_asset/help.html");
    }
}
