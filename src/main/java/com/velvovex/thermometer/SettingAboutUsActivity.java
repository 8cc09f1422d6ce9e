/*
 * Shows a static about screen under a custom title bar whose back button just closes it.
 */
package com.velvovex.thermometer;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

public class SettingAboutUsActivity extends Activity implements View.OnClickListener {

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
	    // The custom title has to be requested before setContentView; setFeatureInt then places
	    // setting_about_us_title into it.
	    requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
	    setContentView(R.layout.activity_setting_about_us);
	    getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.setting_about_us_title);
	    
	    TextView prevBtn = (TextView) findViewById(R.id.setting_prev_btn);
	    prevBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.setting_prev_btn) {
			finish();
		}
	}

}
