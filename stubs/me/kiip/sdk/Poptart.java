// Stand-in for the Kiip SDK's Poptart class: the reward unit Kiip hands back for a saved moment
// or a session. It only remembers which moment it answers; KiipFragmentCompat shows it.
package me.kiip.sdk;

public class Poptart {

	private final String momentId;

	Poptart(String momentId) {
		this.momentId = momentId;
	}

	/** Test hook: the moment this poptart answers (null for a session poptart). */
	public String getMomentId() {
		return momentId;
	}

	@Override
	public String toString() {
		return "Poptart[" + (momentId != null ? momentId : "session") + "]";
	}
}
