/*
 * Holds static state shared across screens: the chosen light and sound modes, the two sound button
 * views, the media players and tone generator for the sounds, and a thread field.
 */
package biz.lanvaren.flashlightpro;

import android.media.MediaPlayer;
import android.media.ToneGenerator;
import android.widget.Button;

public class Global {
	public static Button btSosSound;
    public static Button btSirenSound;

    public static int LightMode;    // 1 - WHITE, 2 - FLASHER, 3 - CUSTOM, 4 - STOP, 5 - HELP, 6 - CANDLE
    public static boolean stopSoundOnMainActivityPause = true;
	public static int SoundMode; // 0 - sound disabled
	public static MediaPlayer myPlayerSiren;
	public static MediaPlayer myPlayerSOS;
	public static Thread threadSOS;
	public static ToneGenerator tgSOS = null;
}
