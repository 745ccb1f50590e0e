// Stand-in for Google+'s "people loaded" result (obfuscated as plus.c_2.a_2): a status and the
// people loaded.
package com.google.android.gms.plus.c_2;

import com.google.android.gms.plus.a.b.b_2;

public class a_2 {

    private final Status status;
    private final b_2 people;

    public a_2(int statusCode, b_2 people) {
        this.status = new Status(statusCode);
        this.people = people;
    }

    /** The load's status. */
    public Status a() {
        return status;
    }

    /** The people loaded. */
    public b_2 c() {
        return people;
    }

    /** A call's status: code 0 is success. */
    public static class Status {

        private final int code;

        Status(int code) {
            this.code = code;
        }

        /** The status code; 0 is success. */
        public int f() {
            return code;
        }

        @Override
        public String toString() {
            return "Status{statusCode=" + code + "}";
        }
    }
}
