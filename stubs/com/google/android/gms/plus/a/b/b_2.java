// Stand-in for Google+'s person buffer (obfuscated as plus.a.b.b_2): a list of people that is
// released once read.
package com.google.android.gms.plus.a.b;

import java.util.ArrayList;
import java.util.List;

public class b_2 {

    private List<a_2> people;

    public b_2(List<a_2> people) {
        this.people = new ArrayList<a_2>(people);
    }

    /** The number of people. */
    public int a() {
        return list().size();
    }

    /** The person at the given position. */
    public a_2 b(int position) {
        return list().get(position);
    }

    /** Releases the buffer; it cannot be read afterwards. */
    public void c() {
        people = null;
    }

    private List<a_2> list() {
        if (people == null) {
            throw new IllegalStateException("The buffer has been released.");
        }
        return people;
    }
}
