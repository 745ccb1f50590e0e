// Stand-in for the Facebook SDK 3.x RequestAsyncTask: runs a Request and hands its Response to the
// request's callback. The answer comes from the in-memory graph, so the work is posted to the main
// looper and the callback runs there, after the caller has returned, as with the real task.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

public class RequestAsyncTask {
    private final Request request;

    public RequestAsyncTask(Request request) {
        this.request = request;
    }

    public RequestAsyncTask execute() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                request.deliver(request.executeLocally());
            }
        });
        return this;
    }
}
