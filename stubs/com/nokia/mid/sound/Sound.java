package com.nokia.mid.sound;

/**
 * Stand-in for the Nokia UI API's Sound: it keeps the tone data and its state, but drives no
 * speaker, so a sound is over as soon as it is played.
 */
public class Sound {

	private static final int SOUND_PLAYING = 0;
	private static final int SOUND_STOPPED = 1;
	private static final int SOUND_UNINITIALIZED = 3;

	private byte[] data;
	private int type;
	private int state = SOUND_UNINITIALIZED;
	private int timesPlayed;

	public Sound(byte[] data, int type) {
		init(data, type);
	}

	public void init(byte[] data, int type) {
		this.data = data;
		this.type = type;
		state = SOUND_STOPPED;
	}

	public void play(int loop) {
		state = SOUND_PLAYING;
		timesPlayed++;
		state = SOUND_STOPPED;
	}

	public int getState() {
		return state;
	}
}
