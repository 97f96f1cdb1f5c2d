/*
 * Tests the main screen's light and sound buttons end to end through a Phone. Each test launches
 * the app, taps buttons, dialogs or the light screen, then checks the front activity, Global's
 * modes, backgrounds, toasts, tones and media players. Light screen frames are checked by sampling
 * the two paint colours of its Rectangles while time passes.
 */
package biz.lanvaren.flashlightpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.media.ToneGenerator;
import android.view.animation.RotateAnimation;
import android.widget.TextView;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;

/** The main screen's lights and sounds, and the light screen they open. */
public class LightsTest extends AppTest {
	/**
	 * ARGB colours in the eight-digit upper-case hex that assertFrames formats, so RED + "/" +
	 * BLUE means a red top and a blue bottom.
	 */
	static final String RED = "FFFF0000", BLUE = "FF0000FF", WHITE = "FFFFFFFF", BLACK = "FF000000";

	@Test
	public void mainScreenShowsCanvasPostsNotificationAndStartsWithLight() {
		prefs().edit().putString("pref_selected_canvas", "Electronics").putBoolean("pref_use_notification", true)
				.putBoolean("pref_start_with_light", true).commit();
		phone.launch();
		// The main screen is read at the bottom of the stack, because starting with light puts the
		// light screen in front of it.
		assertEquals(R.drawable.canvas_electronics, background(phone.stack.get(0).get().findViewById(R.id.mainLayout)));
		assertEquals(1, shadowOf((NotificationManager) phone.app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
		assertTrue(phone.front() instanceof LightScreen);
		assertEquals(FlashLightPro.LIGTH_WHITE, Global.LightMode);
	}

	@Test
	public void whiteLightTurnsOffOnSecondPressAndIsNotReopened() throws Exception {
		phone.launch();
		phone.tap("White");
		assertFrames(WHITE + "/" + WHITE);
		phone.tap(100, 100);
		phone.tap("White");
		assertEquals(FlashLightPro.LIGTH_OFF, Global.LightMode);
		assertEquals(R.drawable.button_lantern_off, background(view(R.id.buttonWhiteLight)));
		// Unlike a plain touch, after which the main screen reopens the light screen, the second
		// press must keep the main screen in front.
		phone.waitMs(2500);
		assertTrue(phone.front() instanceof FlashLightPro);
	}

	@Test
	public void touchOnLightScreenReturnsAndMainScreenReopensIt() throws Exception {
		phone.launch();
		phone.tap("Stop");
		LightScreen first = (LightScreen) phone.front();
		phone.tap(100, 100);
		// The light screen hands back a StartTimer flag, and the main screen is then expected to
		// open a fresh light screen rather than the finished one.
		assertTrue(shadowOf(first).getResultIntent().getBooleanExtra("StartTimer", false));
		assertTrue(phone.front() instanceof FlashLightPro);
		assertTrue(phone.await(() -> phone.front() instanceof LightScreen && phone.front() != first));
		assertEquals(FlashLightPro.LIGTH_STOP, Global.LightMode);
	}

	@Test
	public void flasherAsksFirstThenFlashesRedAndBlueAndTimerRestartDoesNotAsk() throws Exception {
		phone.launch();
		phone.tap("Flasher");
		assertNotNull(phone.dialog());
		phone.tap("Yes");
		// Red/blue, blue/red and white/white frames each need to appear at some point while the
		// flasher runs.
		assertFrames(RED + "/" + BLUE, BLUE + "/" + RED, WHITE + "/" + WHITE);
		phone.tap(100, 100);
		assertTrue(phone.await(() -> phone.front() instanceof LightScreen));
		// Read with a default of false, so this passes only if the setting is stored as true.
		assertTrue(prefs().getBoolean("pref_law_warning", false));
	}

	@Test
	public void lawWarningNoTurnsFlasherOffTickStopsItAndOtherLightsNeverAsk() {
		phone.launch();
		phone.tap("White");
		assertNull(phone.dialog());
		phone.back();
		phone.tap("Flasher");
		// Ticking the box before No stores the warning setting as false, so the later Flasher
		// press opens the light screen with no dialog.
		phone.tap("dialogCheckBox");
		phone.tap("No");
		assertEquals(FlashLightPro.LIGTH_OFF, Global.LightMode);
		assertEquals(R.drawable.button_flasher_off, background(view(R.id.buttonFlasherLight)));
		assertFalse(prefs().getBoolean("pref_law_warning", true));
		phone.tap("Flasher");
		assertTrue(phone.front() instanceof LightScreen);
	}

	@Test
	public void customScreenShowsTheSettingsWithRotatingText() {
		// Non-default text keeps the settings hint toast away, and the screen and text colours
		// differ, so a mix-up between them would fail.
		prefs().edit().putString("pref_custom_text", "Hi").putString("pref_custom_font_size", "40")
				.putInt("pref_custom_color_screen", 0xFF00FF00).putInt("pref_custom_color_text", 0xFFFF00FF).commit();
		phone.launch();
		phone.tap("Custom");
		TextView text = (TextView) view(R.id.screenCustomText);
		assertEquals("Hi", text.getText().toString());
		assertEquals(0xFFFF00FF, text.getCurrentTextColor());
		assertEquals(40f, text.getTextSize(), 0.5f);
		assertEquals(0xFF00FF00, color(view(R.id.screenLayout)));
		assertTrue(text.getAnimation() instanceof RotateAnimation);
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void customScreenHintsAtTheSettingsWhileTextIsDefault() {
		phone.launch();
		phone.tap("Custom");
		assertEquals(phone.app.getString(R.string.preferences_custom_note), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void stopSignalBlinksRedAndBlackUntilItCloses() throws Exception {
		phone.launch();
		phone.tap("Stop");
		assertFrames(RED + "/" + RED, BLACK + "/" + BLACK);
		// Taken before back, since after it view() would search the main screen; this drawing is
		// then watched on its own.
		Rectangles rectangles = rectangles();
		phone.back();
		// After 50 ms to settle, a full second of ticks must see only one top colour, so the
		// blinking has stopped.
		phone.waitMs(50);
		java.util.Set<Integer> seen = new java.util.HashSet<>();
		phone.onTick = () -> seen.add(rectangles.mPaintTop.getColor());
		phone.waitMs(1000);
		assertEquals(1, seen.size());
	}

	@Test
	public void helpBlinksWhiteAndBlackWithSos() throws Exception {
		phone.launch();
		phone.tap("Help");
		assertFrames(WHITE + "/" + WHITE, BLACK + "/" + BLACK);
		assertEquals(FlashLightPro.SOUND_SOS, Global.SoundMode);
		assertTrue(phone.await(() -> ShadowToneGenerator.getPlayedTones().stream().anyMatch(tone -> tone.type() == 0)));
	}

	@Test
	public void candleFlickersAndATiltBlowsItRight() throws Exception {
		phone.launch();
		phone.tap("Candle");
		assertEquals(phone.app.getString(R.string.candle_shake_it), ShadowToast.getTextOfLatestToast());
		assertBackgrounds(view(R.id.screenLayout), R.drawable.candle_stable0, R.drawable.candle_stable1);
		phone.tilt(20);
		assertBackgrounds(view(R.id.screenLayout), R.drawable.candle_right3);
	}

	@Test
	public void candleBlowsLeftIgnoresSmallTiltsAndFlickersAgainAfterAGust() throws Exception {
		phone.launch();
		phone.tap("Candle");
		// Readings of 8 and then -5 must blow the flame left; a later -5 repeats the last reading
		// and, half a second after the gust, must leave it flickering.
		phone.tilt(8);
		phone.tilt(-5);
		assertBackgrounds(view(R.id.screenLayout), R.drawable.candle_left3);
		phone.waitMs(500);
		phone.tilt(-5);
		assertBackgrounds(view(R.id.screenLayout), R.drawable.candle_stable0, R.drawable.candle_stable1);
	}

	@Test
	public void sosPlaysItsTonePatternUntilPressedAgain() throws Exception {
		phone.launch();
		phone.tap("SOS");
		// Thirteen tones, with 1 marking type 0 and 0 any other type, must alternate starting with
		// 0: 0101010101010.
		assertTrue(phone.await(() -> ShadowToneGenerator.getPlayedTones().size() >= 13));
		StringBuilder pattern = new StringBuilder();
		ShadowToneGenerator.getPlayedTones().subList(0, 13).forEach(tone -> pattern.append(tone.type() == 0 ? "1" : "0"));
		assertEquals("0101010101010", pattern.toString());
		phone.tap("SOS");
		assertTrue(phone.await(() -> !Global.threadSOS.isAlive()));
	}

	/**
	 * Makes every ToneGenerator construction throw, so a test using it runs the app without tones.
	 */
	@Implements(ToneGenerator.class)
	public static class NoToneGenerator {
		@Implementation
		protected void __constructor__(int streamType, int volume) {
			throw new RuntimeException("no tone generator");
		}
	}

	@Test
	@Config(shadows = NoToneGenerator.class)
	public void sosPlaysTheRecordingWithoutToneGenerator() {
		phone.launch();
		phone.tap("SOS");
		// With no tone generator, SOS must fall back to the looping recording, which a second
		// press stops.
		assertTrue(Phone.playing(Global.myPlayerSOS));
		assertTrue(Global.myPlayerSOS.isLooping());
		phone.tap("SOS");
		assertFalse(Phone.playing(Global.myPlayerSOS));
	}

	@Test
	public void sirenPlaysAfterYesUntilPressedAgainAndNotAfterNo() {
		phone.launch();
		phone.tap("Siren");
		phone.tap("No");
		assertFalse(Phone.playing(Global.myPlayerSiren));
		assertEquals(FlashLightPro.SOUND_OFF, Global.SoundMode);
		phone.tap("Siren");
		phone.tap("Yes");
		assertTrue(Phone.playing(Global.myPlayerSiren));
		phone.tap("Siren");
		assertFalse(Phone.playing(Global.myPlayerSiren));
	}

	@Test
	public void onlyOneSoundPlaysAtATime() throws Exception {
		prefs().edit().putBoolean("pref_law_warning", false).commit();
		phone.launch();
		phone.tap("SOS");
		phone.tap("Siren");
		assertTrue(Phone.playing(Global.myPlayerSiren));
		// Starting the siren must end the SOS tones, and SOS then stops the siren, so only one
		// sound plays at a time.
		assertTrue(phone.await(() -> !Global.threadSOS.isAlive()));
		phone.tap("SOS");
		assertFalse(Phone.playing(Global.myPlayerSiren));
		assertEquals(FlashLightPro.SOUND_SOS, Global.SoundMode);
	}

	@Test
	public void sirenStopsOnReturnFromLightScreenAndCanBeStartedAgain() {
		prefs().edit().putBoolean("pref_law_warning", false).commit();
		phone.launch();
		phone.tap("Siren");
		// Kept because the app may hold another siren player later; this first one must be stopped
		// by the round trip through the white light.
		android.media.MediaPlayer first = Global.myPlayerSiren;
		phone.tap("White");
		phone.tap(100, 100);
		phone.tap("White");
		assertFalse(Phone.playing(first));
		phone.tap("Siren");
		phone.tap("Siren");
		assertTrue(Phone.playing(Global.myPlayerSiren));
		phone.tap("Siren");
		assertFalse(Phone.playing(Global.myPlayerSiren));
	}
}
