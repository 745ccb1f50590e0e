// Stand-in for Google+'s share builder (obfuscated as plus.g.a_2): builds a plain ACTION_SEND
// intent with the type, the text followed by the link, and the sharer's and recipients' ids.
package com.google.android.gms.plus.g;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.util.List;

public class a_2 {

    /** Extra naming the sharing player's id. */
    public static final String EXTRA_SENDER_ID = "com.google.android.gms.plus.SENDER_ID";
    /** Extra listing the recipients' ids (a String array). */
    public static final String EXTRA_RECIPIENT_IDS = "com.google.android.gms.plus.RECIPIENT_IDS";

    private final Intent intent = new Intent(Intent.ACTION_SEND);
    private CharSequence text;
    private Uri link;

    /** A builder for the given activity, which starts the intent; any share app may take it. */
    public a_2(Activity activity) {
    }

    /** Sets the content's MIME type. */
    public a_2 a(String type) {
        intent.setType(type);
        return this;
    }

    /** Sets the text to share. */
    public a_2 a(CharSequence text) {
        this.text = text;
        return this;
    }

    /** Sets the link to share. */
    public a_2 a(Uri link) {
        this.link = link;
        return this;
    }

    /** Sets who shares and to whom. */
    public a_2 a(com.google.android.gms.plus.a.b.a_2 sender,
            List<com.google.android.gms.plus.a.b.a_2> recipients) {
        intent.putExtra(EXTRA_SENDER_ID, sender.g());
        String[] ids = new String[recipients.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = recipients.get(i).g();
        }
        intent.putExtra(EXTRA_RECIPIENT_IDS, ids);
        return this;
    }

    /** The share intent. */
    public Intent a() {
        StringBuilder shared = new StringBuilder();
        if (text != null) {
            shared.append(text);
        }
        if (link != null) {
            shared.append(shared.length() > 0 ? "\n" : "").append(link.toString());
        }
        return new Intent(intent).putExtra(Intent.EXTRA_TEXT, shared.toString());
    }
}
