/*
 * Tests the options menu, the preference screen and the friend page through a Phone. Preferences
 * are opened from the main screen's menu and settings are tapped by key or title. Each effect is
 * checked in the stored preferences, FlashLightPro's static fields, notifications, recorded links
 * or the next screen. Some tests close every activity and launch again to see that a setting is
 * read back at start.
 */
package biz.lanvaren.flashlightpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

/** The options menu, the preferences and the friend page. */
public class SettingsTest extends AppTest {

	private void openPreferences() {
		phone.launch();
		phone.menu("button_preferences");
		assertTrue(phone.front() instanceof SystemPreferences);
	}

	/** The colour dialog's picker view. */
	private View picker() {
		// The colour dialog's only content is its picker view, the first child of the content
		// frame.
		return ((ViewGroup) phone.dialog().findViewById(android.R.id.content)).getChildAt(0);
	}

	/** Picks a colour in the colour dialog: a touch at that part of the field's width, then one on the bar. */
	private void pickColour(String setting, float across) {
		phone.tap(setting);
		View picker = picker();
		int[] at = new int[2];
		picker.getLocationInWindow(at);
		// A third of the view's 248 density units is about 83, inside the 200-unit field. The hue
		// is 360 times across, so 36 for 0.1 and 216 for 0.6, at a saturation of about 0.83 and
		// full value.
		phone.tap(at[0] + picker.getWidth() * across, at[1] + picker.getHeight() / 3f);
		// Five pixels above the bottom is on the bar, whose up event hands the colour to the
		// listener and closes the dialog.
		phone.tap(at[0] + picker.getWidth() / 2f, at[1] + picker.getHeight() - 5);
	}

	@Test
	public void menuOpensFeedbackSourceCodeAndPreferences() {
		phone.launch();
		phone.menu("button_feedback");
		assertTrue(phone.front() instanceof FeedBackScreen);
		phone.tap("linkSiteAddress");
		// Links are recorded rather than started, so the first and second links opened are read by
		// index.
		assertEquals(phone.app.getString(R.string.contact_market), phone.links.get(0).getDataString());
		phone.back();
		phone.menu("button_sourcecode");
		phone.tap("sourcecodeWebPage");
		assertEquals(phone.app.getString(R.string.contact_sourcecode_page), phone.links.get(1).getDataString());
		phone.back();
		phone.menu("button_preferences");
		assertTrue(phone.front() instanceof SystemPreferences);
	}

	@Test
	public void canvasChoiceClosesPreferencesAndRedrawsTheBackground() {
		openPreferences();
		phone.tap("Canvas");
		phone.tap("Wood");
		assertTrue(phone.front() instanceof FlashLightPro);
		assertEquals(R.drawable.canvas_wood, background(view(R.id.mainLayout)));
		assertEquals("Wood", prefs().getString("pref_selected_canvas", null));
	}

	@Test
	public void notificationSettingPostsAndCancelsItAndItsTapOpensTheApp() throws Exception {
		NotificationManager manager = (NotificationManager) phone.app.getSystemService(Context.NOTIFICATION_SERVICE);
		openPreferences();
		phone.tap("pref_use_notification");
		assertEquals(1, shadowOf(manager).size());
		shadowOf(manager).getAllNotifications().get(0).contentIntent.send();
		phone.settle();
		assertTrue(phone.front() instanceof FlashLightPro);
		// The notification's intent opens a new main screen above the preferences, so the stack
		// holds main, preferences, main.
		assertEquals(3, phone.stack.size());
		phone.back();
		phone.tap("pref_use_notification");
		assertEquals(0, shadowOf(manager).size());
	}

	@Test
	public void lawWarningSettingTurnsTheWarningOff() {
		openPreferences();
		phone.tap("pref_law_warning");
		phone.back();
		phone.tap("Siren");
		assertNull(phone.dialog());
		assertTrue(Phone.playing(Global.myPlayerSiren));
	}

	@Test
	public void customTextAndColoursAreStoredAndShown() {
		openPreferences();
		phone.tap("pref_custom_text");
		phone.type("Hello");
		phone.tap("OK");
		pickColour("pref_custom_color_text", 0.1f);
		pickColour("pref_custom_color_screen", 0.6f);
		int text = prefs().getInt("pref_custom_color_text", 0);
		int screen = prefs().getInt("pref_custom_color_screen", 0);
		// Hues 36 and 216 give different colours, so a swapped or lost pick would show here.
		assertNotEquals(text, screen);
		phone.back();
		phone.tap("Custom");
		TextView custom = (TextView) view(R.id.screenCustomText);
		assertEquals("Hello", custom.getText().toString());
		assertEquals(text, custom.getCurrentTextColor());
		assertEquals(screen, color(view(R.id.screenLayout)));
	}

	@Test
	public void colourDialogClosedWithoutConfirmingChangesNothing() {
		openPreferences();
		phone.tap("pref_custom_color_screen");
		View picker = picker();
		// Touches the dialog without reaching the bar, so no colour is confirmed; back must then
		// close it with nothing stored and the held screen colour still 0xFFFFFF00.
		phone.tap(picker.getWidth() / 2f, picker.getHeight() / 3f);
		phone.back();
		assertNull(phone.dialog());
		assertFalse(prefs().contains("pref_custom_color_screen"));
		assertEquals(0xFFFFFF00, FlashLightPro.prefCustomScreenColor);
	}

	@Test
	public void fontSizeChosenAndConfirmedIsReadBackAtTheNextStart() {
		openPreferences();
		phone.tap("pref_custom_font_size");
		View seekbar = phone.dialog().findViewById(R.id.font_seekbar);
		int[] at = new int[2];
		seekbar.getLocationInWindow(at);
		phone.tap(at[0] + seekbar.getWidth() / 5f, at[1] + seekbar.getHeight() / 2f);
		// button1 is the dialog's positive button, which confirms the chosen size.
		phone.tap("button1");
		String chosen = FlashLightPro.prefCustomFontSize;
		assertNotEquals(FlashLightPro.DEF_CUSTOM_FONT_SIZE, chosen);
		phone.close();
		// Cleared before the next launch, so the check passes only if the size is read back from
		// the stored preferences.
		FlashLightPro.prefCustomFontSize = null;
		phone.launch();
		assertEquals(chosen, FlashLightPro.prefCustomFontSize);
	}

	@Test
	public void startWithLightOpensWhiteLightAtTheNextStart() {
		openPreferences();
		phone.tap("pref_start_with_light");
		phone.close();
		phone.launch();
		assertTrue(phone.front() instanceof LightScreen);
	}

	@Test
	public void friendPageQrCodeEnlargesAndShrinksInTurn() {
		openPreferences();
		phone.tap("friendLink");
		assertTrue(phone.front() instanceof FriendPage);
		phone.tap("friendPageQRCode");
		// mToX is the animation's end scale, read by reflection: 2 after the first tap and 1 after
		// the second.
		assertEquals(2f, (float) ReflectionHelpers.getField(view(R.id.friendPageQRCode).getAnimation(), "mToX"), 0f);
		phone.tap("friendPageQRCode");
		assertEquals(1f, (float) ReflectionHelpers.getField(view(R.id.friendPageQRCode).getAnimation(), "mToX"), 0f);
	}
}
