/*
 * Hosts one WebFragment in a window that passes outside touches through and closes when one
 * arrives. onCreate gives the layout's container a fixed id so the fragment can be added on a
 * fresh start and found again after recreation. After the first layout it passes the root size to
 * the fragment. Back and an outside touch both call onClose before ending.
 */
package com.norratia.android;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

public class WebActivity extends FragmentActivity {

	WebFragment webFragment;

	@Override
	public void onBackPressed() {
        webFragment.onClose();
        super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // let touches outside the window through and report them as ACTION_OUTSIDE
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);

        setContentView(Norratia.getResourceIdByName("layout", "z_norratia_activity_login"));

        // Both the add and findFragmentById use this id, so they must stay equal.
        findViewById(Norratia.getResourceIdByName("id", "main")).setId(12321);

        final View activityRootView = findViewById(android.R.id.content);

        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {  
            @Override 
            public void onGlobalLayout() {  
                // Removing itself at once makes the size be reported to the fragment only once.
                activityRootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                webFragment.setSize(activityRootView.getWidth(), activityRootView.getHeight());
            }  
        });

        if (savedInstanceState == null) {
            webFragment = new WebFragment();
            webFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(12321, webFragment).commit();
        } else {
            // On recreation the fragment manager restores the fragment, so it is looked up rather
            // than added a second time.
            webFragment = (WebFragment) getSupportFragmentManager().findFragmentById(12321);
        }

	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// ACTION_OUTSIDE arrives only because of the watch-outside-touch flag set in onCreate.
		if (MotionEvent.ACTION_OUTSIDE == event.getAction())
		{
            webFragment.onClose();
			finish();
			return true;
		}

		return super.onTouchEvent(event);
	}
}
