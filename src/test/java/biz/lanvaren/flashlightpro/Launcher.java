/*
 * Lets a user drive the app from standard input. main runs the one Session test, which reads one
 * command a line until end of input or quit and hands each command to a Phone. After each command,
 * show prints the front activity or dialog with its labelled views, then new toasts, sounds,
 * notifications and opened links, and saves a screenshot. Session's counters keep each toast, tone
 * and link from being printed twice, and Phone's tick hook stamps the tone times that show reads.
 */
package biz.lanvaren.flashlightpro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.ToneGenerator;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.List;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToneGenerator;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start: runs the app on Robolectric, the stand-in phone, and lets a user drive it with one
 * command a line on standard input, showing the screen after each (see README.md).
 */
public class Launcher {

	/**
	 * The exit code is 0 only when the session passes; each failure's trace goes to standard error
	 * first.
	 */
	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(Session.class);
		for (Failure failure : result.getFailures()) System.err.println(failure.getTrace());
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public static class Session {
		private Phone phone;
		/**
		 * How many toasts, tones and links show has already printed, so that each is printed only
		 * once.
		 */
		private int toastsShown;
		private int tonesPlayed;
		private int linksOpened;
		private int screenshots;
		/** When each tone was seen to start. */
		private final List<Long> toneTimes = new java.util.ArrayList<>();

		/**
		 * Stamps the time each newly played tone was first noticed, so toneTimes index i belongs
		 * to played tone i; it runs on each 10 ms tick and from show.
		 */
		private void recordTones() {
			while (toneTimes.size() < ShadowToneGenerator.getPlayedTones().size()) toneTimes.add(System.currentTimeMillis());
		}

		@Test
		public void session() throws Exception {
			phone = new Phone();
			phone.onTick = this::recordTones;
			phone.launch();
			show();
			BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
			for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
				// The limit of 2 keeps the spaces inside the argument, as in 'type Hello world';
				// an empty line gives one empty word, which the empty case skips.
				String[] words = line.trim().split("\\s+", 2);
				String arg = words.length > 1 ? words[1] : "";
				System.out.println("> " + line.trim());
				try {
					switch (words[0]) {
						case "tap":
							// Two numbers, as in 'tap 120 340', tap that point of the window;
							// anything else names a view or a list row. The pattern also accepts
							// '1.2.3', which parseFloat rejects with an exception.
							if (arg.matches("-?[0-9.]+\\s+-?[0-9.]+")) {
								String[] xy = arg.split("\\s+");
								phone.tap(Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
							} else if (!phone.tap(arg)) {
								System.out.println("nothing named '" + arg + "' on the screen");
							}
							break;
						case "type": if (!phone.type(arg)) System.out.println("no text field on the screen"); break;
						case "wait": phone.waitMs(Long.parseLong(arg)); break;
						case "tilt": phone.tilt(Float.parseFloat(arg)); break;
						case "menu": if (!phone.menu(arg)) System.out.println("no menu item '" + arg + "' here"); break;
						case "back": phone.back(); break;
						case "notification": notification(); break;
						case "start": phone.launch(); break;
						case "": break;
						default: System.out.println("commands: tap NAME | tap X Y | type TEXT | wait MS | tilt DEGREES | menu NAME | back | notification | start | quit");
					}
				} catch (RuntimeException e) {
					// A runtime exception, such as one from a bad number, is printed and the
					// session goes on; checked ones, such as an interrupt while waiting, end it as
					// a failed test.
					System.out.println("error: " + e);
				}
				show();
			}
			phone.close();
		}

		private NotificationManager notifications() {
			return (NotificationManager) phone.app.getSystemService(Context.NOTIFICATION_SERVICE);
		}

		private void notification() throws Exception {
			// Only the first posted notification is sent; settle then carries out the activity
			// start its intent leads to.
			List<Notification> posted = shadowOf(notifications()).getAllNotifications();
			if (posted.isEmpty()) System.out.println("no notification");
			else posted.get(0).contentIntent.send();
			phone.settle();
		}

		private void show() throws Exception {
			Activity front = phone.front();
			Dialog dialog = phone.dialog();
			if (front == null) {
				System.out.println("== home screen: 'start' opens the app");
			} else {
				System.out.println("== " + front.getClass().getSimpleName() + (dialog != null ? " / dialog" : ""));
				describe(phone.window());
			}
			List<Toast> toasts = shadowOf(phone.app).getShownToasts();
			// Starts from the count already printed; the toast's text is read from its shadow by
			// reflection.
			for (; toastsShown < toasts.size(); toastsShown++) {
				System.out.println("toast: " + ReflectionHelpers.getField(Shadow.extract(toasts.get(toastsShown)), "text"));
			}
			// When the siren is silent, the recording's text keeps a leading space, which the trim
			// below removes.
			String sound = Phone.playing(Global.myPlayerSiren) ? "siren playing" : "";
			sound += Phone.playing(Global.myPlayerSOS) ? " recorded SOS playing" : "";
			List<ShadowToneGenerator.Tone> tones = ShadowToneGenerator.getPlayedTones();
			recordTones();
			if (tones.size() > tonesPlayed) {
				StringBuilder played = new StringBuilder(" tones (ON = tone 0, off = 98, ms until the next):");
				for (int i = tonesPlayed; i < tones.size(); i++) {
					played.append(' ').append(tones.get(i).type() == ToneGenerator.TONE_DTMF_0 ? "ON" : "off");
					// The gap runs from this tone's stamp to the next one's, so the newest tone
					// gets none yet. Stamps of 1000 and 1250 print the first tone with 250.
					if (i + 1 < toneTimes.size()) played.append(' ').append(toneTimes.get(i + 1) - toneTimes.get(i));
				}
				sound += played;
				tonesPlayed = tones.size();
			}
			System.out.println("sound: " + (sound.isEmpty() ? "none" : sound.trim()));
			for (Notification n : shadowOf(notifications()).getAllNotifications()) {
				System.out.println("notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
						+ " - " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
			}
			for (; linksOpened < phone.links.size(); linksOpened++) {
				Intent link = phone.links.get(linksOpened);
				System.out.println("link opened: " + link.getData());
			}
			if (front != null) System.out.println("screenshot: " + screenshot(phone.window()));
		}

		/** Each view shown with an id or a text: id name, text, position and size. */
		private static void describe(View window) {
			// A view is printed if it has an id that is not one of the listed framework container
			// ids, if it has text, or if its class is in the app's package.
			for (View view : Phone.shown(window, new java.util.ArrayList<>())) {
				String id = Phone.idName(view);
				String text = view instanceof TextView ? ((TextView) view).getText().toString() : "";
				boolean own = view.getClass().getName().startsWith(Launcher.class.getPackage().getName());
				if (id != null && !id.matches("content|decor_content_parent|action_bar.*|statusBarBackground|navigationBarBackground") || !text.isEmpty() || own) {
					int[] at = new int[2];
					view.getLocationInWindow(at);
					System.out.printf("  %s%s at %d,%d size %dx%d%n", id != null ? id + " " : "",
							text.isEmpty() ? view.getClass().getSimpleName() : "\"" + text.replace('\n', ' ') + "\"",
							at[0], at[1], view.getWidth(), view.getHeight());
				}
			}
		}

		private String screenshot(View window) throws Exception {
			File file = new File("target/screens/screen-" + (++screenshots) + ".png");
			file.getParentFile().mkdirs();
			// At least 1 by 1, since a bitmap can't have a zero side, which a window not yet laid
			// out would give.
			Bitmap bitmap = Bitmap.createBitmap(Math.max(1, window.getWidth()), Math.max(1, window.getHeight()), Bitmap.Config.ARGB_8888);
			// Drawn as a frame at the current time, so that running animations show their state.
			ReflectionHelpers.setField(ReflectionHelpers.getField(window, "mAttachInfo"), "mDrawingTime", android.os.SystemClock.uptimeMillis());
			window.draw(new Canvas(bitmap));
			try (OutputStream out = new FileOutputStream(file)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			return file.getPath();
		}
	}
}
