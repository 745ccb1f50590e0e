// Stand-in for FMOD's FMODAudioDevice, the Java side that feeds the native mixer's output to the
// device: a() starts it, b() stops it. There is no native mixer here, so it only keeps whether it
// is started. Tests read the latest device's state with isStarted().
package org.fmod;

public class FMODAudioDevice {

	private static FMODAudioDevice latest;

	private boolean started;

	public FMODAudioDevice() {
		latest = this;
	}

	/** Start the audio output. */
	public synchronized void a() {
		started = true;
	}

	/** Stop the audio output. */
	public synchronized void b() {
		started = false;
	}

	/** Test hook: whether the most recently made device is started. */
	public static boolean isStarted() {
		FMODAudioDevice device = latest;
		if (device == null) {
			return false;
		}
		synchronized (device) {
			return device.started;
		}
	}
}
