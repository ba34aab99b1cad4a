package ru.ralnerel.reborn.ui.activities;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import ru.ralnerel.mobile.R;
import ru.ralnerel.reborn.ui.BaseQipActivity;

/**
 * About box: name, version, copyright and description. The texts other than the version come
 * from the layout.
 */
public class AboutScreen extends BaseQipActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rb_about_layout);

        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // rb_application_version is a format taking the version name
        TextView versionText = (TextView) findViewById(R.id.text_app_version);
        versionText.setText(getString(R.string.rb_application_version, version));

        // The animations play only on first creation, not after a recreation.
        if (savedInstanceState == null) {
            findViewById(R.id.layout_animated_area).startAnimation(AnimationUtils.loadAnimation(this, R.anim.rb_about_translate));
            findViewById(R.id.text_about_qip).startAnimation(AnimationUtils.loadAnimation(this, R.anim.rb_about_fade_in));
        }
    }
}
