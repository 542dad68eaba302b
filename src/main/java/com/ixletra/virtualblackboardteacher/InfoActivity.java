/*
 * A full-screen info page: onCreate inflates the layout, fills the two text views once in
 * initcomponent and hides the system bars. onResume and onWindowFocusChanged apply the same flags
 * again, since the system can clear them while the window is away or covered. Both the back key
 * and the back button go through backFunction.
 */
package com.ixletra.virtualblackboardteacher;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

/**
 * Shows the app name and version name from the package manager. SettingsActivity finishes itself
 * when it opens this screen, so back starts it again.
 */
public class InfoActivity extends Activity implements View.OnClickListener {
    TextView txtAppName, txtVersion;
    ImageButton imgbtnBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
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

    /**
     * Hides the status and navigation bars and lays the content out behind them. With
     * IMMERSIVE_STICKY, a swipe from the edge shows the bars only for a moment.
     */
    public void updateSystemUiVisibility() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    private void initcomponent() {
        txtAppName = (TextView) findViewById(R.id.txtAppName);
        txtVersion = (TextView) findViewById(R.id.txtVersion);
        imgbtnBack = (ImageButton) findViewById(R.id.imgbtnBack);
        imgbtnBack.setOnClickListener(this);

        PackageManager pm = getPackageManager();
        // The label comes from the application info in the manifest, not from a string chosen
        // here.
        txtAppName.setText(pm.getApplicationLabel(getApplicationInfo()));
        // If the package lookup fails, the version view keeps the text the layout gives it.
        try {
            String version = pm.getPackageInfo(getPackageName(), 0).versionName;
            txtVersion.setText("Version " + version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void backFunction() {
        // A new SettingsActivity is started instead of returning down the back stack. Finishing
        // afterwards keeps this screen from staying under it.
        startActivity(new Intent(InfoActivity.this, SettingsActivity.class));
        finish();
    }

    @Override
    public void onBackPressed() {
        backFunction();
    }

    @Override
    public void onClick(View v) {
        // Only the back button has this listener, so any other id falls through the switch.
        switch (v.getId()) {
            case R.id.imgbtnBack:
                backFunction();
                break;
        }
    }
}
