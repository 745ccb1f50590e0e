// Stand-in for the Facebook SDK 3.x Request: a Graph API request (session, path, parameters,
// method) whose callback hears the Response. There is no Facebook server here: LocalFacebook's
// in-memory graph answers, on the main looper (see RequestAsyncTask).
package com.facebook;

import android.os.Bundle;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

public class Request {
    public interface Callback {
        void onCompleted(Response response);
    }

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    private Session session;
    private final String graphPath;
    private final Bundle parameters;
    private final HttpMethod httpMethod;
    private final Callback callback;

    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod,
            Callback callback) {
        this.session = session;
        this.graphPath = graphPath;
        this.parameters = parameters != null ? new Bundle(parameters) : new Bundle();
        this.httpMethod = httpMethod != null ? httpMethod : HttpMethod.GET;
        this.callback = callback;
    }

    public void setSession(Session session) {
        this.session = session;
    }

    /** Asks for the session's user ("me"); the callback gets it as a GraphUser, or null on error. */
    public static RequestAsyncTask executeMeRequestAsync(Session session,
            final GraphUserCallback callback) {
        Request request = new Request(session, "me", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(Response response) {
                if (callback == null)
                    return;
                GraphObject object = response.getGraphObject();
                callback.onCompleted(object instanceof GraphUser ? (GraphUser) object : null,
                        response);
            }
        });
        return new RequestAsyncTask(request).execute();
    }

    public static RequestAsyncTask executeGraphPathRequestAsync(Session session, String graphPath,
            Callback callback) {
        return new RequestAsyncTask(new Request(session, graphPath, null, HttpMethod.GET, callback))
                .execute();
    }

    /** Runs the request against the in-memory graph. */
    Response executeLocally() {
        return LocalFacebook.answer(session, graphPath, parameters, httpMethod);
    }

    void deliver(Response response) {
        if (callback != null)
            callback.onCompleted(response);
    }

    @Override
    public String toString() {
        return "{Request: " + httpMethod + " " + graphPath + " " + parameters + "}";
    }
}
