package com.privera.android.horque;

import android.view.View;

/**
 * Applies sticky immersive full-screen. View changes must run on the UI thread, hence a Runnable.
 */
class ImmersiveModeRunnable implements Runnable {
	final HorqueActivity activity;
	
	ImmersiveModeRunnable(HorqueActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run()
	{
		// LAYOUT_STABLE keeps the layout from resizing when the bars show or hide.
		activity.getWindow().getDecorView().setSystemUiVisibility(
				    View.SYSTEM_UI_FLAG_LAYOUT_STABLE


				    // Lay out as if nav bar and status bar were hidden
				    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN


				    // Hide nav bar
				    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION


				    // Hide status bar
				    | View.SYSTEM_UI_FLAG_FULLSCREEN


				    // Use sticky mode to dismiss nav bar on touch
				    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}
}
