// Stand-in for the Facebook SDK 3.x widget.FacebookDialog: the share dialog of the Facebook app.
// It can be presented only when the Facebook app (com.facebook.katana) is installed; present()
// sends the link to that app with startActivityForResult and returns the PendingCall that
// UiLifecycleHelper matches with the result.
package com.facebook.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.UUID;

public class FacebookDialog {
    public enum ShareDialogFeature {
        SHARE_DIALOG
    }

    public interface Callback {
        void onError(PendingCall pendingCall, Exception error, Bundle data);

        void onComplete(PendingCall pendingCall, Bundle data);
    }

    public static class PendingCall {
        private final UUID callId = UUID.randomUUID();
        private final int requestCode;

        PendingCall(int requestCode) {
            this.requestCode = requestCode;
        }

        public int getRequestCode() {
            return requestCode;
        }

        @Override
        public String toString() {
            return "{PendingCall " + callId + " request code " + requestCode + "}";
        }
    }

    static final String FACEBOOK_APP_PACKAGE = "com.facebook.katana";
    /** Request code of the share; within the 16 bits a FragmentActivity allows. */
    static final int SHARE_REQUEST_CODE = 0xFB5;

    /**
     * The features are ignored, and only the Facebook app's package is looked up. The real SDK
     * also checks that the installed app's protocol version supports each requested feature.
     */
    public static boolean canPresentShareDialog(Context context, ShareDialogFeature... features) {
        try {
            context.getPackageManager().getPackageInfo(FACEBOOK_APP_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static class ShareDialogBuilder {
        private final Activity activity;
        private String link;
        private String picture;
        private String name;
        private String description;
        private String caption;

        public ShareDialogBuilder(Activity activity) {
            this.activity = activity;
        }

        public ShareDialogBuilder setLink(String link) {
            this.link = link;
            return this;
        }

        public ShareDialogBuilder setPicture(String picture) {
            this.picture = picture;
            return this;
        }

        public ShareDialogBuilder setName(String name) {
            this.name = name;
            return this;
        }

        public ShareDialogBuilder setDescription(String description) {
            this.description = description;
            return this;
        }

        public ShareDialogBuilder setCaption(String caption) {
            this.caption = caption;
            return this;
        }

        public FacebookDialog build() {
            if (!canPresentShareDialog(activity, ShareDialogFeature.SHARE_DIALOG))
                throw new com.facebook.FacebookException(
                        "The Facebook app is not installed, so the share dialog cannot be shown");
            // This sends a plain ACTION_SEND text intent with the share fields as extras. The real
            // SDK builds a native-protocol call intent for the Facebook app.
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setPackage(FACEBOOK_APP_PACKAGE);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, link);
            intent.putExtra(Intent.EXTRA_SUBJECT, name);
            intent.putExtra("picture", picture);
            intent.putExtra("description", description);
            intent.putExtra("caption", caption);
            return new FacebookDialog(activity, intent);
        }
    }

    private final Activity activity;
    private final Intent intent;

    private FacebookDialog(Activity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    public PendingCall present() {
        PendingCall call = new PendingCall(SHARE_REQUEST_CODE);
        activity.startActivityForResult(intent, call.getRequestCode());
        return call;
    }
}
