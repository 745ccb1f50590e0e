// Stand-in for the Facebook SDK 3.x model.GraphUser: a Graph API user object.
package com.facebook.model;

public interface GraphUser extends GraphObject {
    String getId();

    String getName();

    /** The birthday as the Graph API gives it (MM/DD/YYYY), or null when not shared. */
    String getBirthday();
}
