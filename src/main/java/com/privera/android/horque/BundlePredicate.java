/*
 * A test on a Bundle that callers use to accept or reject it.
 */
package com.privera.android.horque;

import android.os.Bundle;

public interface BundlePredicate {
	public boolean accept(Bundle b);
}
