// Stand-in for the fragment class of the fragment library the Norratia code is built on: a
// framework android.app.Fragment.
package a.a.a.a;

import android.app.Fragment;
import android.os.Bundle;

public class e extends Fragment {

	/** Sets the fragment's arguments. */
	public void f(Bundle arguments) {
		setArguments(arguments);
	}
}
