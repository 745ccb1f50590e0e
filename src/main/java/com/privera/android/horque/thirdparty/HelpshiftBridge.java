/*
 * Lets native code open the Helpshift FAQ with a configuration it builds step by step, report the
 * notification count, and hear when a Helpshift session ends. The custom data follows a fixed
 * order: INIT_CUSTOM_DATA creates fresh config, metadata and tag holders with requireEmail set;
 * SET_CUSTOM_DATA, SET_CUSTOM_TAG and SET_CUSTOM_CONTACTUS fill them; and END_CUSTOM_DATA stores
 * the tags as hs-tags inside the metadata, which goes under hs-custom-metadata. A setter sent
 * before INIT finds null holders.
 */
package com.privera.android.horque.thirdparty;

import android.os.Bundle;
import android.util.Log;

import com.helpshift.dn;
import com.privera.android.horque.BundlePredicate;
import com.privera.android.horque.HorqueActivity;
import com.privera.android.horque.HorqueApplication;
import com.privera.android.horque.NativeBindings;

import java.util.ArrayList;
import java.util.HashMap;

public class HelpshiftBridge implements dn.c_2, BundlePredicate {

	private HorqueActivity activity = null;

	private HashMap config = null;
	private HashMap customMetadata = null;
	private ArrayList<String> tags = null;

	public static void initialize(HorqueApplication app) {
		dn.a(
				app,
				NativeBindings.At(10807),
				NativeBindings.At(9127),
				NativeBindings.At(10042));
	}

	public void attachToActivity(HorqueActivity activity) {
		this.activity = activity;
		this.activity.addListener(this);
		dn.a(this);
	}

	public void detach() {
		activity.removeListener(this);
	}

	private void initCustomData() {

		config = new HashMap();
		customMetadata = new HashMap();
		tags = new ArrayList<String>();

		config.put("requireEmail", true);
	}

	private void setCustomData(String key, String data) {
		customMetadata.put(key, data);
	}

	private void addTag(String tag) {
		tags.add(tag);
	}

	/**
	 * Only hide and show change the setting; any other value leaves enableContactUs as it was,
	 * which right after INIT means unset.
	 */
	private void setContactUsMode(String type) {
		if (type.equals("hide")) {
			config.put("enableContactUs", dn.a_2.NEVER);
		} else {
			if (type.equals("show")) {
				config.put("enableContactUs", dn.a_2.ALWAYS);
			}
		}
	}

	/**
	 * The tags are copied into an array at this point, so tags added later are missing from
	 * hs-tags until END is sent again; the metadata map, by contrast, is stored by reference.
	 */
	private void endCustomData() {
		String[] list = new String[tags.size()];
		list = tags.toArray(list);

		customMetadata.put("hs-tags", list);
		config.put("hs-custom-metadata", customMetadata);
	}

	@Override
	public void a() {

	}

	@Override
	public void b() {
		Log.e("Horque", "helpshiftSessionEnded");
		NativeBindings.SendNativeMessage("HELPSHIFT_SESSION_ENDED");
	}

	// message from native code
	@Override
	public boolean accept(Bundle message) {
		String what = message.getString("what");

		// The config used is whatever exists when this message arrives, which is null if INIT was
		// never sent.
		if (what.equals("HELPSHIFT_SHOW_FAQ")) {
			dn.a(activity, config);
			return true;
		} else if (what.equals("HELPSHIFT_INIT_CUSTOM_DATA")) {
			initCustomData();
			return true;
		} else if (what.equals("HELPSHIFT_SET_CUSTOM_DATA")) {
			setCustomData(message.getString("arg0"), message.getString("arg1"));
			return true;
		} else if (what.equals("HELPSHIFT_SET_CUSTOM_TAG")) {
			addTag(message.getString("arg0"));
			return true;
		} else if (what.equals("HELPSHIFT_SET_CUSTOM_CONTACTUS")) {
			setContactUsMode(message.getString("arg0"));
			return true;
		} else if (what.equals("HELPSHIFT_END_CUSTOM_DATA")) {
			endCustomData();
			return true;
		} else if( what.equals("HELPSHIFT_GET_NOTIFICATION_COUNT")) {
			NativeBindings.PostNativeResult(dn.a());
			
			return true;
		}

		return false;
	}
}
