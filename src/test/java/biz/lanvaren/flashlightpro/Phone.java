package biz.lanvaren.flashlightpro;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.preference.Preference;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;

/**
 * The phone's part under Robolectric, for the launcher and the tests: it keeps the app's activity
 * stack as Android does (starts, results, finishes), lets real time pass while the main looper
 * runs, has an orientation sensor and playable raw sounds, and taps views, list rows and points.
 * The app's own classes do all the rest.
 */
class Phone {
	final Application app = RuntimeEnvironment.getApplication();
	final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	/** The request code each activity of the stack was started with, -1 for none. */
	private final List<Integer> requestCodes = new ArrayList<>();
	/** Intents for outside the app (links): shown as opened, not followed. */
	final List<Intent> links = new ArrayList<>();
	/** Any activity the app has had: the starts of all of them are read through its shadow. */
	private Activity anyActivity;
	/** Run every 10 ms while time passes, for the launcher's record of the tones. */
	Runnable onTick = () -> { };
	private final Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);

	Phone() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(orientation);
	}

	/** The launcher icon: starts the app's launcher activity. */
	Activity launch() {
		open(new Intent(app, FlashLightPro.class), -1);
		settle();
		return front();
	}

	Activity front() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/** The dialog showing over the front activity, if any. */
	Dialog dialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog == null || !dialog.isShowing()) return null;
		Context owner = dialog.getContext();
		while (owner instanceof ContextWrapper && !(owner instanceof Activity)) owner = ((ContextWrapper) owner).getBaseContext();
		return owner == front() ? dialog : null;
	}

	View window() {
		Dialog dialog = dialog();
		return dialog != null ? dialog.getWindow().getDecorView() : front().getWindow().getDecorView();
	}

	private void open(Intent intent, int requestCode) {
		if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(app.getPackageName())) {
			links.add(intent);
			return;
		}
		ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		if (below != null) below.pause();
		Class<? extends Activity> type;
		try {
			type = Class.forName(intent.getComponent().getClassName(), true, FlashLightPro.class.getClassLoader())
					.asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		stack.add(Robolectric.buildActivity(type, intent).setup());
		anyActivity = front();
		requestCodes.add(requestCode);
		if (below != null) below.stop();
	}

	private void finishFront() {
		ActivityController<? extends Activity> top = stack.remove(stack.size() - 1);
		int requestCode = requestCodes.remove(requestCodes.size() - 1);
		top.pause();
		if (!stack.isEmpty()) {
			ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
			below.restart();
			ShadowActivity finished = shadowOf(top.get());
			if (requestCode >= 0) {
				shadowOf(below.get()).callOnActivityResult(requestCode, finished.getResultCode(), finished.getResultIntent());
			}
			below.resume();
		}
		top.stop().destroy();
	}

	/** Runs the main looper and carries out the starts and finishes it leads to. */
	void settle() {
		boolean changed = true;
		while (changed && anyActivity != null) {
			shadowMainLooper().idle();
			ShadowActivity.IntentForResult started = shadowOf(anyActivity).getNextStartedActivityForResult();
			changed = true;
			if (started != null) {
				shadowOf(app).getNextStartedActivity();
				open(started.intent, started.requestCode);
			} else if (front() != null && front().isFinishing()) {
				finishFront();
			} else {
				changed = false;
			}
		}
	}

	/** Lets that much real time pass while the main looper keeps running. */
	void waitMs(long ms) throws InterruptedException {
		for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
			Thread.sleep(10);
			shadowMainLooper().idleFor(Duration.ofMillis(10));
			settle();
			onTick.run();
		}
	}

	/** Waits, up to a generous limit, for a state to come. */
	boolean await(java.util.function.BooleanSupplier state) throws InterruptedException {
		for (int i = 0; i < 1000 && !state.getAsBoolean(); i++) waitMs(10);
		return state.getAsBoolean();
	}

	/** Taps the view with that id name or text in the front window, or the list row with that title. */
	boolean tap(String name) {
		List<View> views = shown(window(), new ArrayList<>());
		for (View view : views) {
			if (name.equals(idName(view)) || (view instanceof TextView && name.equalsIgnoreCase(((TextView) view).getText().toString()))) {
				click(view);
				settle();
				return true;
			}
		}
		for (View view : views) {
			if (!(view instanceof AdapterView)) continue;
			AdapterView<?> list = (AdapterView<?>) view;
			for (int i = 0; i < list.getCount(); i++) {
				Object item = list.getItemAtPosition(i);
				String text = item instanceof Preference ? ((Preference) item).getKey() + "\n" + ((Preference) item).getTitle() : String.valueOf(item);
				if (text.equals(name) || text.endsWith("\n" + name) || text.startsWith(name + "\n")) {
					list.performItemClick(null, i, list.getItemIdAtPosition(i));
					settle();
					return true;
				}
			}
		}
		return false;
	}

	/** The shown views of a window, each before its children. */
	static List<View> shown(View view, List<View> found) {
		if (!view.isShown()) return found;
		found.add(view);
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			shown(((ViewGroup) view).getChildAt(i), found);
		}
		return found;
	}

	private static void click(View view) {
		if (view instanceof TextView && ((TextView) view).getText() instanceof Spanned) {
			Spanned text = (Spanned) ((TextView) view).getText();
			ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
			if (spans.length > 0) {
				spans[0].onClick(view);
				return;
			}
		}
		for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
			if (v.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) v.getParent();
				int position = list.getPositionForView(v);
				list.performItemClick(v, position, list.getItemIdAtPosition(position));
				return;
			}
			if (v.isClickable()) {
				v.performClick();
				return;
			}
		}
	}

	static boolean playing(MediaPlayer player) {
		return player != null && shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED;
	}

	static String idName(View view) {
		try {
			return view.getId() == View.NO_ID ? null : view.getResources().getResourceEntryName(view.getId());
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** Taps a point of the front window. */
	void tap(float x, float y) {
		long now = SystemClock.uptimeMillis();
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
			MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
			Dialog dialog = dialog();
			if (dialog != null) dialog.dispatchTouchEvent(event);
			else if (front() != null) front().dispatchTouchEvent(event);
		}
		settle();
	}

	/** Types into the front window's text field. */
	boolean type(String text) {
		for (View view : shown(window(), new ArrayList<>())) {
			if (view instanceof EditText) {
				((EditText) view).setText(text);
				return true;
			}
		}
		return false;
	}

	/** Tilts the phone: an orientation event whose third value is that many degrees. */
	void tilt(float degrees) {
		shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE))
				.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
						.setSensor(orientation).setValues(new float[] {0, 0, degrees}).build());
		settle();
	}

	void back() {
		Dialog dialog = dialog();
		if (dialog != null) dialog.onBackPressed();
		else front().onBackPressed();
		settle();
	}

	boolean menu(String name) {
		int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
		// The menu key: the front activity fills its options menu, then the item is picked.
		org.robolectric.fakes.RoboMenu menu = new org.robolectric.fakes.RoboMenu(front());
		if (id == 0 || !front().onCreateOptionsMenu(menu) || menu.findItem(id) == null) return false;
		shadowOf(front()).clickMenuItem(id);
		settle();
		return true;
	}

	/** Closes every activity, as when the app's process ends. */
	void close() {
		while (!stack.isEmpty()) {
			front().finish();
			finishFront();
		}
	}
}
