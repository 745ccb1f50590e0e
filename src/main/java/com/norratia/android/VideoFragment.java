package com.norratia.android;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * A page that plays a video with the standard controls above whatever the subclass adds below
 * it. The activity pauses videoView when the page's tab is left.
 */
public abstract class VideoFragment extends Fragment {

	VideoView videoView;

	/**
	 * Null when there is nothing to play; the page then shows an empty player.
	 */
	abstract Uri getVideoUri();

	/**
	 * Adds the views shown under the player.
	 */
	abstract void addControls(LinearLayout page);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout page = new LinearLayout(getActivity());
		page.setOrientation(LinearLayout.VERTICAL);

		videoView = new VideoView(getActivity());
		// The player takes the height the controls leave.
		page.addView(videoView, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		MediaController mediaController = new MediaController(getActivity());
		mediaController.setAnchorView(videoView);
		videoView.setMediaController(mediaController);

		Uri uri = getVideoUri();
		if (uri != null) {
			videoView.setVideoURI(uri);
		}
		addControls(page);
		return page;
	}

	@Override
	public void onDestroyView() {
		videoView.stopPlayback();
		super.onDestroyView();
	}
}
