package com.norratia.android;

/**
 * Tells Norratia that recordings take their sound from the game's FMOD output. FMOD mixes in
 * native code, where the recorder reads the mix, so nothing is pulled through Java.
 */
public class FmodAudioSource {

	@Override
	public String toString() {
		return "FMOD";
	}
}
