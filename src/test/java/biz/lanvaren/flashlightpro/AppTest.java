package biz.lanvaren.flashlightpro;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** What the tests share: a phone that runs the app, and ways to read what its screens show. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	Phone phone;

	@Before
	public void setUpPhone() {
		phone = new Phone();
	}

	@After
	public void closeApp() {
		phone.close();
	}

	SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(phone.app);
	}

	View view(int id) {
		return phone.front().findViewById(id);
	}

	/** The drawable resource a view's background was made from, 0 for none. */
	static int background(View view) {
		return view.getBackground() == null ? 0 : shadowOf(view.getBackground()).getCreatedFromResId();
	}

	static int color(View view) {
		return ((ColorDrawable) view.getBackground()).getColor();
	}

	/** The light screen's drawing of its two halves. */
	Rectangles rectangles() {
		return (Rectangles) ((android.view.ViewGroup) view(R.id.screenLayout)).getChildAt(1);
	}

	/** The frames the light screen shows (top and bottom colour) while it runs until all are seen. */
	void assertFrames(String... expected) throws InterruptedException {
		Rectangles rectangles = rectangles();
		Set<String> seen = new ConcurrentSkipListSet<>();
		phone.onTick = () -> seen.add(String.format("%08X/%08X", rectangles.mPaintTop.getColor(), rectangles.mPaintBottom.getColor()));
		assertTrue("frames seen: " + seen, phone.await(() -> seen.containsAll(Set.of(expected))));
	}

	/** The backgrounds a view shows while time passes until all are seen. */
	void assertBackgrounds(View view, Integer... expected) throws InterruptedException {
		Set<Integer> seen = new ConcurrentSkipListSet<>();
		phone.onTick = () -> seen.add(background(view));
		assertTrue("backgrounds seen: " + seen, phone.await(() -> seen.containsAll(Set.of(expected))));
	}
}
