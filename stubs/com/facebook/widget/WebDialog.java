// Stand-in for the Facebook SDK 3.x widget.WebDialog: the dialog (a web page in the real SDK) for
// the Graph dialogs "feed" (share a story) and "apprequests" (send an app request to friends).
// Here it is a small real dialog showing what will be sent, with Send and Cancel buttons
// (android.R.id.button1 / button2). Send publishes to LocalFacebook's in-memory graph and
// completes with the keys Facebook returns: "post_id" for a feed story; "request" and "to[0]",
// "to[1]", ... for the checked recipients of an app request. Cancel, back or a touch outside
// completes with a FacebookOperationCanceledException. Without an open session Send fails with a
// FacebookException.
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.LocalFacebook;
import com.facebook.Session;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class WebDialog extends Dialog {
    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    private static final String FEED = "feed";
    private static final String APP_REQUESTS = "apprequests";

    private final Session session;
    private final String action;
    private final Bundle params;
    private final OnCompleteListener listener;
    private final List<CheckBox> recipients = new ArrayList<CheckBox>();
    private boolean completed = false;

    WebDialog(Context context, Session session, String action, Bundle params,
            OnCompleteListener listener) {
        super(context);
        this.session = session;
        this.action = action;
        this.params = params != null ? new Bundle(params) : new Bundle();
        this.listener = listener;
        setContentView(buildContent(context));
    }

    private View buildContent(Context context) {
        int pad = Math.round(12 * context.getResources().getDisplayMetrics().density);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(pad, pad, pad, pad);

        TextView title = new TextView(context);
        String heading = params.getString("title");
        if (TextUtils.isEmpty(heading))
            heading = FEED.equals(action) ? "Share on Facebook"
                    : APP_REQUESTS.equals(action) ? "Send a request" : action;
        title.setText(heading);
        content.addView(title);

        StringBuilder text = new StringBuilder();
        for (String key : new String[] { "message", "name", "caption", "description", "link" }) {
            String value = params.getString(key);
            if (!TextUtils.isEmpty(value))
                text.append(text.length() > 0 ? "\n" : "").append(value);
        }
        if (text.length() > 0) {
            TextView message = new TextView(context);
            message.setText(text);
            content.addView(message);
        }

        if (APP_REQUESTS.equals(action)) {
            LinearLayout list = new LinearLayout(context);
            list.setOrientation(LinearLayout.VERTICAL);
            Map<String, String> friends = LocalFacebook.getFriendNames();
            for (String id : candidateRecipients(friends)) {
                CheckBox box = new CheckBox(context);
                String name = friends.get(id);
                box.setText(name != null ? name : id);
                box.setTag(id);
                box.setChecked(true);
                recipients.add(box);
                list.addView(box);
            }
            ScrollView scroll = new ScrollView(context);
            scroll.addView(list);
            content.addView(scroll, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        }

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        Button cancel = new Button(context);
        cancel.setId(android.R.id.button2);
        cancel.setText("Cancel");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        Button send = new Button(context);
        send.setId(android.R.id.button1);
        send.setText(FEED.equals(action) ? "Share" : "Send");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        buttons.addView(cancel);
        buttons.addView(send);
        content.addView(buttons);
        return content;
    }

    /** The ids given in "to", else in "suggestions", else all of the user's friends. */
    private List<String> candidateRecipients(Map<String, String> friends) {
        for (String key : new String[] { "to", "suggestions" }) {
            String ids = params.getString(key);
            if (!TextUtils.isEmpty(ids)) {
                List<String> list = new ArrayList<String>();
                for (String id : Arrays.asList(ids.split(","))) {
                    id = id.trim();
                    if (id.length() > 0 && !list.contains(id))
                        list.add(id);
                }
                return list;
            }
        }
        return new ArrayList<String>(friends.keySet());
    }

    private void send() {
        if (session == null || !session.isOpened()) {
            complete(null, new FacebookException("The dialog needs an open session"));
            dismiss();
            return;
        }
        Bundle values = new Bundle();
        if (FEED.equals(action)) {
            values.putString("post_id", LocalFacebook.publishPost(params));
        } else if (APP_REQUESTS.equals(action)) {
            List<String> to = new ArrayList<String>();
            for (CheckBox box : recipients) {
                if (box.isChecked())
                    to.add((String) box.getTag());
            }
            // Nothing is sent to nobody: the answer then has no "request".
            if (!to.isEmpty()) {
                values.putString("request", LocalFacebook.sendAppRequest(
                        params.getString("message"), params.getString("data"), to));
                for (int i = 0; i < to.size(); ++i)
                    values.putString("to[" + i + "]", to.get(i));
            }
        }
        complete(values, null);
        dismiss();
    }

    @Override
    public void cancel() {
        complete(null, new FacebookOperationCanceledException("User canceled the dialog"));
        super.cancel();
    }

    private void complete(Bundle values, FacebookException error) {
        if (completed)
            return;
        completed = true;
        if (listener != null)
            listener.onComplete(values, error);
    }

    @Override
    protected void onStart() {
        super.onStart();
        LocalFacebook.setDialogShown(this, true);
    }

    @Override
    protected void onStop() {
        LocalFacebook.setDialogShown(this, false);
        super.onStop();
    }

    public static class Builder {
        private final Context context;
        private final Session session;
        private final String action;
        private final Bundle params;
        private OnCompleteListener listener;

        /**
         * Any session is accepted, even null or closed, and the check is left to Send. The real
         * SDK's builder throws a FacebookException at once when given a session that is not open.
         */
        public Builder(Context context, Session session, String action, Bundle parameters) {
            this.context = context;
            this.session = session;
            this.action = action;
            this.params = parameters;
        }

        public Builder setOnCompleteListener(OnCompleteListener listener) {
            this.listener = listener;
            return this;
        }

        public WebDialog build() {
            return new WebDialog(context, session, action, params, listener);
        }
    }

    /**
     * Only the parameter bundle is taken. The real SDK's RequestsDialogBuilder also has setters
     * such as setMessage, setTo and setData.
     */
    public static class RequestsDialogBuilder extends Builder {
        public RequestsDialogBuilder(Context context, Session session, Bundle parameters) {
            super(context, session, APP_REQUESTS, parameters);
        }
    }

    /**
     * Only the parameter bundle is taken. The real SDK's FeedDialogBuilder also has setters such
     * as setLink, setName, setCaption, setDescription and setPicture.
     */
    public static class FeedDialogBuilder extends Builder {
        public FeedDialogBuilder(Context context, Session session, Bundle parameters) {
            super(context, session, FEED, parameters);
        }
    }
}
