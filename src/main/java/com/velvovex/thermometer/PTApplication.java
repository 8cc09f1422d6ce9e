/*
 * Starts ACRA crash reporting when the process starts. The annotation sets mail delivery and shows
 * a toast using crash_toast_text.
 */
package com.velvovex.thermometer;

import android.app.Application;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(mailTo = "crash-reports@mail.example", 
mode = ReportingInteractionMode.TOAST,
resToastText = R.string.crash_toast_text)
public class PTApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();

		ACRA.init(this);
	}

}
