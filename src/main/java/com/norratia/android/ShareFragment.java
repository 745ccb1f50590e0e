package com.norratia.android;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.File;

/**
 * The Share page: plays the game's latest recording and sends it to an app the player picks.
 * The recorder writes the recording to norratia/recording.mp4 under the app's external files
 * directory (its internal one when there is no external storage), where other apps can read it.
 */
public class ShareFragment extends VideoFragment {

	static final String RECORDING_PATH = "norratia/recording.mp4";

	File getRecordingFile() {
		File dir = getActivity().getExternalFilesDir(null);
		if (dir == null) {
			dir = getActivity().getFilesDir();
		}
		return new File(dir, RECORDING_PATH);
	}

	@Override
	Uri getVideoUri() {
		File recording = getRecordingFile();
		return recording.isFile() ? Uri.fromFile(recording) : null;
	}

	/**
	 * The button is disabled, and says so, until there is a recording.
	 */
	@Override
	void addControls(LinearLayout page) {
		final File recording = getRecordingFile();
		Button shareButton = new Button(getActivity());
		if (recording.isFile()) {
			shareButton.setText(Norratia.getResourceIdByName("string", "norratia_share"));
		} else {
			shareButton.setText(Norratia.getResourceIdByName("string", "norratia_no_recording"));
			shareButton.setEnabled(false);
		}
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				Intent send = new Intent(Intent.ACTION_SEND);
				send.setType("video/mp4");
				send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(recording));
				if (Norratia.getApplicationName() != null) {
					send.putExtra(Intent.EXTRA_SUBJECT, Norratia.getApplicationName());
				}
				startActivity(Intent.createChooser(send,
						getString(Norratia.getResourceIdByName("string", "norratia_share"))));
			}
		});
		page.addView(shareButton, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		TabFragmentManager.register(getActivity(), TabType.SHARE, this);
	}
}
