/*
 * Preloads eight WAV effect players and four MIDI music players from packaged resources and
 * restarts one on request. Each player is realized and prefetched when loaded, so later playback
 * only has to stop and start it. Playback is skipped when the menu's soundEnabled flag is false or
 * the stored "sound" setting is 1.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundManager {
	/**
	 * Indexed by effect number; slots 6 and 7 load the same files as slots 2 and 3.
	 */
	public Player[] sfxPlayers = new Player[8];

	public Player[] musicPlayers = new Player[4];

	public SoundManager() {
	}

	public final boolean loadSfx() {

		try {
			InputStream iStream = null;

			for (int i = 0; i < sfxPlayers.length; ++i) {
				if (i == 0) {
					iStream = getClass().getResourceAsStream(
							"res/sfx/Applause.wav");
				}
				if (i == 1) {
					iStream = getClass().getResourceAsStream(
							"res/sfx/Falling.wav");
				}
				if (i == 2) {
					iStream = getClass().getResourceAsStream(
							"res/sfx/Menu_Click.wav");
				}
				if (i == 3) {
					iStream = getClass().getResourceAsStream(
							"res/sfx/Menu_Confirm.wav");
				}
				if (i == 4) {
					iStream = getClass().getResourceAsStream(
							"res/sfx/SkiLanding.wav");
				}
				if (i == 5) {
					iStream = getClass().getResourceAsStream(
							"res/sfx/Start_Beep.wav");
				}
				if (i == 6) {
					iStream = getClass().getResourceAsStream(
							"res/sfx/Menu_Click.wav");
				}
				if (i == 7) {
					iStream = getClass().getResourceAsStream(
							"res/sfx/Menu_Confirm.wav");
				}

				if (iStream != null) {
					sfxPlayers[i] = Manager.createPlayer(iStream,
							"audio/x-wav");
				}
				if (sfxPlayers[i] != null) {
					sfxPlayers[i].realize();
					sfxPlayers[i].prefetch();
					iStream.close();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return true;
	}

	public final boolean loadMusic() {
		try {
			InputStream iStream = null;

			for (int i = 0; i < musicPlayers.length; ++i) {
				if (i == 0) {
					iStream = getClass().getResourceAsStream(
							"res/sfx/Title01.mid");
				}
				if (i == 1) {
					iStream = getClass().getResourceAsStream(
							"res/sfx/Jingle_LocationScreen.mid");
				}
				if (i == 2) {
					iStream = getClass().getResourceAsStream(
							"res/sfx/Jingle_Top3.mid");
				}
				if (i == 3) {
					iStream = getClass().getResourceAsStream(
							"res/sfx/Jingle_NOT_Top3.mid");
				}

				if (iStream != null) {
					musicPlayers[i] = Manager.createPlayer(iStream,
							"audio/midi");
				}
				if (musicPlayers[i] != null) {
					musicPlayers[i].realize();
					musicPlayers[i].prefetch();
					iStream.close();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return true;
	}

	/**
	 * Returns false when sound is off and true otherwise, even if the index is out of range or
	 * playback throws.
	 */
	public final boolean playMusic(int index) {
		if (!SkiSpringen.menuScreen.soundEnabled) {

			return false;
		}
		if (SettingsStore.getInt("sound") == 1)
			return false;

		if (index < musicPlayers.length) {
			try {
				musicPlayers[index].stop();
				((VolumeControl) musicPlayers[index]
						.getControl("VolumeControl")).setLevel(70);
				musicPlayers[index].start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return true;
	}

	public final boolean stopMusic() {
		try {
			for (int i = 0; i < musicPlayers.length; ++i) {
				// Null slots are skipped, such as music slot 0 after the splash releases it.
				if (musicPlayers[i] != null)
					musicPlayers[i].stop();
			}
		} catch (Exception e) {
		}

		return true;
	}

	public final boolean playSfx(int index) {
		if (!SkiSpringen.menuScreen.soundEnabled) {

			return false;
		}
		if (SettingsStore.getInt("sound") == 1)
			return false;

		// Only indexes below 8 are played; the stop before start makes a repeated effect interrupt
		// itself instead of overlapping.
		if (index < sfxPlayers.length) {
			try {
				sfxPlayers[index].stop();
				sfxPlayers[index].start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return true;
	}
}
