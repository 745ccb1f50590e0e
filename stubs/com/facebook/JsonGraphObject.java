// Stand-in helper for the Facebook SDK 3.x graph objects: a GraphObject (and, for a user, a
// GraphUser) backed by the JSON the in-memory graph (LocalFacebook) answers with.
package com.facebook;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import org.json.JSONObject;

class JsonGraphObject implements GraphObject {
    private final JSONObject json;

    JsonGraphObject(JSONObject json) {
        this.json = json;
    }

    @Override
    public JSONObject getInnerJSONObject() {
        return json;
    }

    @Override
    public String toString() {
        return json.toString();
    }

    static class User extends JsonGraphObject implements GraphUser {
        User(JSONObject json) {
            super(json);
        }

        @Override
        public String getId() {
            return getInnerJSONObject().optString("id", null);
        }

        @Override
        public String getName() {
            return getInnerJSONObject().optString("name", null);
        }

        @Override
        public String getBirthday() {
            return getInnerJSONObject().optString("birthday", null);
        }
    }
}
