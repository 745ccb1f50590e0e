/*
 * Turns touch events into native messages. Each move sends TOUCH_MOVE with the position and ID of
 * every pointer. A press or release of any pointer sends TOUCH_TOUCH with true or false.
 */
package com.privera.android.horque;

import android.content.Context;
import android.view.MotionEvent;
import android.view.SurfaceView;

class TouchSurfaceView extends SurfaceView
{
	final HorqueActivity activity;
	
	TouchSurfaceView(HorqueActivity activity, Context context) {
		super(context);
		this.activity = activity;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// For down and up actions the action index names the pointer that changed; for moves these
		// values are not used.
		int pointerIndex = event.getActionIndex();
		int fingerId = event.getPointerId(pointerIndex);
		
		// Coordinates are truncated to whole pixels, e.g. 10.7 becomes 10.
		int x = (int)event.getX(pointerIndex);
		int y = (int)event.getY(pointerIndex);
			
		if(event.getActionMasked() == MotionEvent.ACTION_MOVE) {

			for (int i=0; i < event.getPointerCount(); i++){
				int movingId = event.getPointerId(i);
				int movingX = (int)event.getX(i);
				int movingY = (int)event.getY(i);
				
				NativeBindings.SendNativeMessage("TOUCH_MOVE", movingX, movingY, movingId);
				
			}
		} else if ((event.getActionMasked() == MotionEvent.ACTION_DOWN) || (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN)) {
			
			NativeBindings.SendNativeMessage("TOUCH_TOUCH", x, y, fingerId, true);
		} else if ((event.getActionMasked() == MotionEvent.ACTION_UP) || (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP)) {
			
			NativeBindings.SendNativeMessage("TOUCH_TOUCH", x, y, fingerId, false);
		}

		return true;
	}
	
}
