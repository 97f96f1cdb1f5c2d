/*
 * Builds the settings screen from the preferences XML and gives each preference a listener that
 * copies its new value into static fields of FlashLightPro, which other code can read. onCreate
 * fills the summaries once, and the listeners refresh them afterwards. Picking a canvas returns
 * the value as an activity result and closes the screen straight away. The font size and the two
 * colors bypass the preference framework: their dialogs write SharedPreferences themselves. The
 * static seekbarFontSizeValue carries the seekbar position from the drag listener to the dialog's
 * OK button.
 */
package biz.lanvaren.flashlightpro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Method;

/**
 * 
 * Class which show preferences options to user
 * 
 * 
 */

@SuppressWarnings("deprecation")
public class SystemPreferences extends PreferenceActivity {
	/**
	 * Kept as a field because the font dialog's OK button refreshes this summary long after
	 * onCreate has returned.
	 */
	private Preference prefFontSeekbar;
	/**
	 * Application context, used to post the notification and to get the layout inflater.
	 */
	private Context appContext; 
	/**
	 * The activity itself, used where a window-bound context is needed: the dialog builder, the
	 * color dialogs, toasts and SharedPreferences.
	 */
	private Context appActivity;
	/**
	 * Replaced each time the font dialog opens; the drag listener writes the live caption into it.
	 */
	private TextView textSeekbar;
	// Variable to save new seekbar font value
	private static int seekbarFontSizeValue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before any findPreference call, because until then the lookups find nothing and
		// return null.
		addPreferencesFromResource(R.xml.preferences);

		appContext = this.getApplicationContext();
		appActivity = this;

		CheckBoxPreference cbUseNotification = (CheckBoxPreference) findPreference("pref_use_notification");
		CheckBoxPreference cbLawWarining = (CheckBoxPreference) findPreference("pref_law_warning");
		ListPreference prefCanvasSelected = (ListPreference)findPreference("pref_selected_canvas");
		EditTextPreference prefCustomText = (EditTextPreference)findPreference("pref_custom_text");
		prefFontSeekbar = findPreference("pref_custom_font_size");
		
		// Get current values of preferences
		String currentCanvas = (String)prefCanvasSelected.getEntry();
		// getText returns null when no text has been saved yet, just as the canvas entry label
		// above can be null.
		String currentCustomText = prefCustomText.getText();
		// The fallbacks keep both summaries non-empty on first launch.
		if (currentCanvas == null) {
			currentCanvas = "Carbon";
		}
		if (currentCustomText == null) {
			currentCustomText = "Text";
		}

		// Integer.parseInt throws NumberFormatException if the global string is null or not a
		// whole number, so onCreate depends on it already holding digits.
		seekbarFontSizeValue = Integer.parseInt(FlashLightPro.prefCustomFontSize);
		
		// Updating canvas preference summary
		String currentEntryText = getText(R.string.preferences_canvas_summary)+" "+currentCanvas;
		// The summary is the resource text, a space, then the visible label, for example the
		// summary text followed by " Carbon".
		prefCanvasSelected.setSummary(currentEntryText);
		// Updating custom text preference summary
		prefCustomText.setSummary(currentCustomText);
		// Updating custom text font size
		String currentFontSizeText = getText(R.string.preferences_custom_font_size_summary)+": "+
						Integer.toString(seekbarFontSizeValue);
		prefFontSeekbar.setSummary(currentFontSizeText);

		prefCanvasSelected.setOnPreferenceChangeListener(
				new Preference.OnPreferenceChangeListener() {
					public boolean onPreferenceChange(Preference preference, Object newValue) {
						ListPreference prefCanvasSelected = (ListPreference)preference;

						// Updating canvas preference summary
						String strNewValue = (String)newValue;
						String strNewValueEntry = "<n/a>";
						Resources res = getResources();
						// Entries and values are parallel arrays: the value at index i is shown to
						// the user as the label at index i.
						String[] stringEntries = res.getStringArray(R.array.preferencesCanvas_entries);
						String[] stringValues = res.getStringArray(R.array.preferencesCanvas_values);
						// Check all entries of preferences to get selected value
						for (int i=0; i < stringEntries.length; i++) {
							String currentValue = stringValues[i];
							// The loop is bounded by the entries length but reads values, so both
							// arrays must be the same length; if nothing matches, the summary
							// shows "<n/a>".
							if (currentValue.equals(strNewValue)) {
								strNewValueEntry = stringEntries[i];
								break;
							}
						}
						CharSequence currentEntry = getText(R.string.preferences_canvas_summary)+" "+strNewValueEntry;
						prefCanvasSelected.setSummary(currentEntry);
						// Updating global variable
						FlashLightPro.prefSelectedCanvas = strNewValue;
						
						// The raw value, not the label, goes back under the key "selectedCanvas";
						// setResult only reaches a caller that started this screen for a result.
						Intent answer = new Intent();
						// Put selected canvas value to Intent to be returned to main activity
						answer.putExtra("selectedCanvas", strNewValue);
						setResult(RESULT_OK, answer);
						// The screen closes right after any canvas change, so the user lands back
						// on the calling screen.
						finish();
						// Returning true still lets the framework store the new value after finish
						// has been requested.
						return true;
					}
				}
			);


		cbUseNotification.setOnPreferenceChangeListener(
				new Preference.OnPreferenceChangeListener() {
					public boolean onPreferenceChange(Preference preference, Object newValue) {
						Boolean bUseNotification = (Boolean)newValue;
						// newValue is the checkbox's new state as a Boolean; checking it posts the
						// notification at once rather than waiting for a restart.
						if (bUseNotification) {
							// User checked to use notification
							NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
							FlashLightPro.createAppNotification(notificationManager, appContext);
						} else {
							// user unchecked
							NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
							// cancel only removes a notification posted under the id NOTIFY_ID.
							notificationManager.cancel(FlashLightPro.NOTIFY_ID);
						}
						// Update global variable to use notifications
						FlashLightPro.prefUseNotification = bUseNotification;
						// Returning true persists the checkbox state, so the stored preference and
						// the global field stay in step.
						return true;
					}
				}
			);

		cbLawWarining.setOnPreferenceChangeListener(
				new Preference.OnPreferenceChangeListener() {
					public boolean onPreferenceChange(Preference preference, Object newValue) {
						// Only update global preferences variable to show/hide law warning message
						Boolean bLawWarning = (Boolean)newValue;
						FlashLightPro.prefLawWarning = bLawWarning;
						return true;
					}
				}
		);
		
		// Opens FriendPage when tapped; there is no stored value behind this preference.
		Preference prefFriendLink = findPreference("friendLink");
		prefFriendLink.setOnPreferenceClickListener(
				new Preference.OnPreferenceClickListener() {
					public boolean onPreferenceClick(Preference preference) {
						Intent aFriendPage = new Intent(
								getApplicationContext(),
								FriendPage.class);
						// setActivityAnimation runs immediately after startActivity, which is when
						// overridePendingTransition takes effect.
						startActivity(aFriendPage);
						// Setting activity start animation
						setActivityAnimation();
						return true;
					}
		});
		
		prefFontSeekbar.setOnPreferenceClickListener(
				new Preference.OnPreferenceClickListener() {

					public boolean onPreferenceClick(Preference preference) {
						// Getting access to seekbar layout
						LayoutInflater inflater =
							      (LayoutInflater) appContext.getSystemService(LAYOUT_INFLATER_SERVICE);
							    // A fresh layout is inflated on every click, so each dialog gets
							    // its own seekbar and caption view.
							    View dialogLayout = inflater.inflate(R.layout.seekbar,
							                                   (ViewGroup)findViewById(R.id.seekPanel));

							    SeekBar fontSeekbar = (SeekBar) dialogLayout.findViewById(R.id.font_seekbar);
							    textSeekbar = (TextView) dialogLayout.findViewById(R.id.seekbarText);
							    
							    // Getting current value of font size
							    seekbarFontSizeValue = Integer.parseInt(FlashLightPro.prefCustomFontSize);
							    String seekBarCaption = getText(R.string.preferences_custom_font_size)+": "+
							    		Integer.toString(seekbarFontSizeValue);
							    // The saved size is read again on each opening, so a value that
							    // was dragged and then cancelled earlier is thrown away.
							    textSeekbar.setText(seekBarCaption);
							    
							    // Setting seekbar position
							    fontSeekbar.setProgress(seekbarFontSizeValue);
							    
							    // The listener is attached after setProgress, so setting the
							    // initial position does not run it.
							    fontSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

									public void onProgressChanged(SeekBar seekBar, int currentValue, boolean fromUser) {
										// Every move overwrites the static value, whatever
										// fromUser is: dragging to 40 and pressing OK stores "40".
										seekbarFontSizeValue = currentValue;
										String seekBarCaption = getText(R.string.preferences_custom_font_size)+": "+
										Integer.toString(seekbarFontSizeValue);
							    		textSeekbar.setText(seekBarCaption);
									}

									// Left empty; only the progress callback does any work.
									public void onStartTrackingTouch(SeekBar seekBar) {
									}

									public void onStopTrackingTouch(SeekBar seekBar) {
									}
									
								});
							    // Main dialog to get answer about ok/cancel menu item
						        AlertDialog.Builder builder = new AlertDialog.Builder(appActivity);
						        builder.setView(dialogLayout);
								builder.setPositiveButton("ОК", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										// Only OK commits the new size: into the global and,
										// as a string, into SharedPreferences.
										FlashLightPro.prefCustomFontSize = Integer.toString(seekbarFontSizeValue);
										// commit writes synchronously, under the same key as the
										// preference, so the value is there when the screen is
										// opened again.
										PreferenceManager.getDefaultSharedPreferences(appActivity).edit()
												.putString("pref_custom_font_size", FlashLightPro.prefCustomFontSize).commit();
										String currentFontSizeText = getText(R.string.preferences_custom_font_size_summary)+": "+
												FlashLightPro.prefCustomFontSize;
										// Refreshed here rather than in onProgressChanged, so the
										// summary changes only once a size is accepted.
										prefFontSeekbar.setSummary(currentFontSizeText);
									}
								});
								
								builder.setNegativeButton(R.string.dialogButtonNo,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										// Cancel leaves the global and the stored size unchanged;
										// the dragged value stays only in seekbarFontSizeValue
										// until the next opening reloads it.
										dialog.cancel();
									}
								});
								AlertDialog alertDialog = builder.create();
								alertDialog.show();

								// Returning true marks the click as handled.
								return true;
					}
			
		});
		
		prefCustomText.setOnPreferenceChangeListener(
				new Preference.OnPreferenceChangeListener() {
					// Returning true from this listener lets the framework persist the text; the
					// summary shows the raw new text with no prefix.
					public boolean onPreferenceChange(Preference preference, Object newValue) {
						// Updating global variable to remember new custom text value
						FlashLightPro.prefCustomText = (String)newValue;
						// Updating custom text preference summary
						preference.setSummary((CharSequence)newValue);
						return true;
					}
				}
			);
		
		Preference customScreenTextColor = findPreference("pref_custom_color_text");
		customScreenTextColor.setOnPreferenceClickListener(
				new Preference.OnPreferenceClickListener() {
					public boolean onPreferenceClick(Preference preference) {
						// The dialog is built with the current global text color and a callback
						// that both updates the global and stores the new int.
						ColorDialog myColorPickerDialog =
						new ColorDialog(appActivity,
								new ColorDialog.OnColorChangedListener() {
									public void colorChanged(int color) {
										// Updating global variable for text color
										FlashLightPro.prefCustomTextColor = color;
										// Store new color of custom text
										SharedPreferences appSettings = PreferenceManager.
												getDefaultSharedPreferences(appActivity);
										SharedPreferences.Editor prefEditor = appSettings.edit();
										prefEditor.putInt("pref_custom_color_text", color);
										// Stored as an int under the preference's own key, so the
										// stored value matches the global.
										prefEditor.commit();
										
									}
								}, FlashLightPro.prefCustomTextColor
						);
						
						myColorPickerDialog.show();
						// The toast with selection hints appears on top of the open color dialog.
						Toast.makeText(appActivity,
								getText(R.string.preferences_custom_color_select),
								Toast.LENGTH_LONG).show();
						return true;
					}
		});
		
		Preference customScreenColor = findPreference("pref_custom_color_screen");
		customScreenColor.setOnPreferenceClickListener(
				new Preference.OnPreferenceClickListener() {
					public boolean onPreferenceClick(Preference preference) {
						// Same flow as the text color above, but for the screen color and its own
						// key.
						ColorDialog myColorPickerDialog =
						new ColorDialog(appActivity,
								new ColorDialog.OnColorChangedListener() {
									public void colorChanged(int color) {
										// Updating global variable for screen color
										FlashLightPro.prefCustomScreenColor = color;
										// Store new color of custom screen
										SharedPreferences appSettings = PreferenceManager.
												getDefaultSharedPreferences(appActivity);
										SharedPreferences.Editor prefEditor = appSettings.edit();
										prefEditor.putInt("pref_custom_color_screen", color);
										// Written straight away, like the text color, since this
										// preference has no value of its own that the framework
										// saves.
										prefEditor.commit();
										
									}
								}, FlashLightPro.prefCustomScreenColor
						);

						myColorPickerDialog.show();
						Toast.makeText(appActivity,
								getText(R.string.preferences_custom_color_select),
								Toast.LENGTH_LONG).show();
						return true;
					}
		});
		
	}
	
	/**
	 * Looks up overridePendingTransition by reflection, so the same code also runs on platform
	 * versions that lack the method.
	 */
	private void setActivityAnimation() {
		// Setting activity start animation through reflection
		try {
			Method method = Activity.class.getMethod("overridePendingTransition", new Class[] {int.class, int.class});
			// An exit animation of 0 means the outgoing screen gets no animation.
			method.invoke(this, R.anim.start_activity, 0);
		} catch (Exception e_animation) {
			// Any failure, whether the method is missing or the call fails, is logged and the
			// activity opens without the animation.
			Log.e("myApp","Can't start animations for Android 2.2" + e_animation);
		}
	}
}
