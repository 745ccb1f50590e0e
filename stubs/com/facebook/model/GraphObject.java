// Stand-in for the Facebook SDK 3.x model.GraphObject: a Graph API object, read through its JSON.
package com.facebook.model;

import org.json.JSONObject;

public interface GraphObject {
    JSONObject getInnerJSONObject();
}
