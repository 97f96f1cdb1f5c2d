/*
 * Drives the main screen of a flashlight app: one toggle button per light mode and two for SOS and
 * siren sounds, with the current choices kept in the shared Global.LightMode and Global.SoundMode
 * fields. A light click clears the other light buttons and flips the mode. Through openScreen it
 * then starts LightScreen for a result, first showing a warning dialog for the flasher mode when
 * prefLawWarning is set. When LightScreen returns RESULT_OK with StartTimer, a two-second Timer
 * reopens it as long as a light mode is still on. The siren is a looping MediaPlayer; SOS is
 * either a background thread keying a ToneGenerator while bSosSoundIsOn stays true or, when no
 * generator could be built, a looping recording. Lifecycle callbacks stop these sounds and release
 * the shared players and generator.
 */
package biz.lanvaren.flashlightpro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Основной класс приложения (активити)
 */
public class FlashLightPro extends Activity  {

	// Список констант
	public static final int     NOTIFY_ID 			= 0;
	/**
	 * Sound modes stored in Global.SoundMode; at most one sound is active, because starting SOS
	 * stops the siren and starting the siren stops SOS.
	 */
	public static final int     SOUND_OFF 			= 0;
	public static final int     SOUND_SOS 			= 1;
	public static final int     SOUND_SIREN 		= 2;	
	/**
	 * Request code for LightScreen in startActivityForResult and onActivityResult; it shares the
	 * value 1 with LIGTH_WHITE, but one is a request code and the other a Global.LightMode value.
	 */
	public static final int     LIGHT_SCREEN        =  1;
	/**
	 * Light modes kept in Global.LightMode and sent to LightScreen as the Global.LightMode extra;
	 * LIGTH_OFF (0) means no light is chosen and is what each light button returns to on a second
	 * click.
	 */
	public static final int     LIGTH_HELP          =  5;
	public static final int     LIGTH_STOP          =  4;	
	public static final int     LIGTH_FLASHER        =  2;	
	public static final int     LIGTH_CUSTOM        =  3;
	public static final int     LIGTH_CANDLE 		=  6;
	public static final int     LIGTH_WHITE         =  1;	
	public static final int     LIGTH_OFF           =  0;
	/**
	 * Request code for the preferences screen, matched in onActivityResult to reapply the
	 * background.
	 */
	public static final int     CHOOSE_PREFS        =  0;

	// Настройки
	public static boolean prefLawWarning;	
	/**
	 * Static settings filled from the default SharedPreferences in onCreate; prefLawWarning is
	 * also rewritten and persisted whenever one of the warning dialogs is answered.
	 */
	public static boolean prefUseNotification;	
	public static String  prefSelectedCanvas;
	public static String prefCustomText;
	public static String prefCustomFontSize;
	public static int prefCustomScreenColor; 
	public static int prefCustomTextColor;
	public static boolean prefUseWhiteLightAtStart;
	/**
	 * Defaults used when the custom text or font size key is absent; the font size is kept as a
	 * string, as it is read with getString.
	 */
	public static final String DEF_CUSTOM_TEXT = "Text";
	public static final String DEF_CUSTOM_FONT_SIZE = "150";
	
	// The timer for back to screen
	private Timer timerBackToScreen;

	// Флаги воспроизведения звуков
	private boolean bSirenSoundIsOn = false;
	/**
	 * Whether this activity treats a sound as playing. For SOS with a tone generator the flag is
	 * also the loop condition of the tone thread, so clearing it is how that thread is told to
	 * stop.
	 */
	private boolean bSosSoundIsOn = false;  
	
	//для отображения различных состояний фонаря
	private Button btFlashLight;
	private Button btWhiteLight;
	private Button btStopLight;
	private Button btHelpLight;
	private Button btCustomLight;
	private Button btCandleLight;
	/**
	 * Holds the startFromTimer argument of the latest openScreen call, so the dialog's Yes
	 * handler, which runs later, can still pass it as the isRestarted extra.
	 */
	private Boolean isScreenRestarted;
	
	// Если нет генератора SOS звуков
	private boolean bNoToneGenerator = false;
	
	// Контекст
	private Context appContext;

	
    // The method onCreate()  ------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
               
        // Both shared modes are forced off before any button is wired, so a new instance starts
        // from a known state.
        Global.LightMode = LIGTH_OFF;
        Global.SoundMode = SOUND_OFF;

        // Set view from main.xml
        setContentView(R.layout.main);

        // Портретная ориентация
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
        // Hardware volume keys then adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        // Toggle buttons "Flash Light"
        btFlashLight = (Button) findViewById(R.id.buttonFlasherLight);
        btCustomLight = (Button) findViewById(R.id.buttonCustomLight);
        btWhiteLight = (Button) findViewById(R.id.buttonWhiteLight);
        btStopLight = (Button)findViewById(R.id.buttonStopLight);
        btHelpLight = (Button)findViewById(R.id.buttonHelpLight);
        // The two sound buttons are stored in Global fields; the light buttons stay in private
        // fields of this activity.
        Global.btSosSound = (Button)findViewById(R.id.buttonSosSound);
        Global.btSirenSound = (Button)findViewById(R.id.buttonSirenSound);
        btCandleLight = (Button)findViewById(R.id.buttonCandleLight);

        // Получим контекст
        appContext=getApplicationContext();
        
		// Создать генератор тонов.
		// Если генератор создать не получилось, используем вместо него SOS уклейку.
		try {
			// Success here decides the SOS path: bNoToneGenerator false means btSosSoundClick runs
			// the tone thread, true means it plays the recorded R.raw.sos player instead.
			Global.tgSOS = new ToneGenerator(AudioManager.STREAM_DTMF, ToneGenerator.MAX_VOLUME);
			bNoToneGenerator = false;
		} catch (Exception ex_creation) {
			Log.e("myApp", "The tone generator is absent in phone therefore the recorded sound is used.", ex_creation);
			bNoToneGenerator = true;
		}
				
		// Выключить все кнопки  
		resetAllButtons();
				
		// Read the application settings
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());

		// Проверить свойства (установки)
		try {
			// Each getter falls back to its default when the key is missing, so a first run shows
			// the warning (true), posts no notification (false) and uses the Carbon background; a
			// value stored with another type makes the getter throw, which the catch below
			// handles.
			prefLawWarning = prefs.getBoolean("pref_law_warning",true);
			prefUseNotification = prefs.getBoolean("pref_use_notification",false);
			prefSelectedCanvas = prefs.getString("pref_selected_canvas","Carbon");
			prefCustomText = prefs.getString("pref_custom_text", DEF_CUSTOM_TEXT);
			prefCustomFontSize = prefs.getString("pref_custom_font_size", DEF_CUSTOM_FONT_SIZE);
			prefCustomScreenColor = prefs.getInt("pref_custom_color_screen", Color.YELLOW);
			prefCustomTextColor = prefs.getInt("pref_custom_color_text", Color.BLACK);
			prefUseWhiteLightAtStart = prefs.getBoolean("pref_start_with_light",false);

		} catch (Exception e_pref) {
			// On a read failure onCreate ends here, so the background, notification and
			// start-with-light steps are all skipped.
			Log.e("myApp", "Error reading preferences." , e_pref);
			return;
		}

		// Задать фон разметки из настроечного файла
		setLayoutBackground(prefSelectedCanvas);
		       
        // Добавим в notification панель уведомлений, если есть такая опция в установках
        if (prefUseNotification) {
	        // The notification is posted only when the setting is on; createAppNotification needs
	        // the manager and the application context obtained here.
	        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	        createAppNotification(notificationManager, appContext);
        }
       
        if(prefUseWhiteLightAtStart)
        {
            // btWhiteLightClick never reads its view argument, so passing null acts exactly like
            // pressing the white button: white mode is selected and LightScreen opens.
            btWhiteLightClick(null);
        }
    }

    /**
	 * Установить в разметке фон
	 * strCanvasType - можно передать строку (принимаются Electronics, Wood, Carbon (default))
	 * в зависимости от которой устанавливается определенный фон для разметки canvas_electronics, 
	 * canvas_wood, canvas_carbon
	 */
	private void setLayoutBackground(String strCanvasType){
		// Any value other than Electronics or Wood, including the Carbon default, selects the
		// carbon drawable; the argument must not be null, as equals is called on it.
		LinearLayout mainLayout = (LinearLayout)findViewById(R.id.mainLayout);       
        //собсно по имени, картинку
		if (strCanvasType.equals("Electronics")){
			mainLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.canvas_electronics));
		} else if  (strCanvasType.equals("Wood")){
			mainLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.canvas_wood));
		} else{
			mainLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.canvas_carbon));
		}
	}
	
	// Method onPause()  ----------------------------------------------------
    @Override
    protected void onPause() {                   	    	
    	// Снимем флаг удержания экрана включённым
    	getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    	// Останавливаем звук, если главное активити уходит в фон
        if (Global.stopSoundOnMainActivityPause) {
            // stopSoundOnMainActivityPause is cleared just before LightScreen is started and set
            // again when the return timer is scheduled, so sounds survive the switch to
            // LightScreen but are stopped when this activity is paused in other cases.
            try{
                // не понятно, что звучит...
                stopSirenSound();
                stopSosSound();

                // resetAllButtons stops both sounds again and shows every button off, so the
                // screen seen on return matches the silent state.
                resetAllButtons();

                Global.SoundMode = SOUND_OFF;
            }catch(Exception e){
                // Failures while stopping are only logged, and super.onPause below is still
                // reached.
                Log.e("myApp","Error on pause stop!" + e.toString());
            }
        }
    	
    	super.onPause();
    }

    // Method onRestart()  ----------------------------------------------------
    @Override
    protected void onRestart() {
    	// Сброс всего по возвращению !
        // The stops run while the flags still mark what plays: the siren player is released, and
        // a running tone thread leaves its loop at its next check and releases its generator.
        stopSirenSound();
        stopSosSound();
    	bSosSoundIsOn = false;
        bSirenSoundIsOn = false;

    	super.onRestart();
    }
    
    // Method onResume()  ----------------------------------------------------
    @Override
    protected void onResume() {
    	// Сбросим сигналы
    	if (Global.SoundMode == SOUND_OFF) {
            // The flags are cleared only when no sound mode is selected; with a sound still
            // selected, as after coming back from LightScreen, they keep their values so later
            // stop calls can still find the players.
            bSosSoundIsOn = false;
            bSirenSoundIsOn = false;
    	}
    	super.onResume();
    }
    
    // Method onDestroy()  ----------------------------------------------------
    @Override
    protected void onDestroy() {
    	// Уничтожим все объекты
    	try{

            // Each shared audio object is released and its Global reference nulled; all four steps
            // share one try, so a failure in one skips the releases after it.
            if(Global.threadSOS != null){
                bSosSoundIsOn = false;
                Global.threadSOS.interrupt();
                Global.threadSOS.join();
                Global.threadSOS = null;
            }

            if(Global.myPlayerSOS != null){
                Global.myPlayerSOS.release();
                Global.myPlayerSOS = null;
            }

            if(Global.myPlayerSiren != null){
                Global.myPlayerSiren.release();
                Global.myPlayerSiren = null;
            }

            if(Global.tgSOS != null){
                Global.tgSOS.release();
                Global.tgSOS = null;
            }

    	}catch( Exception e){
    		// Errors are only logged, so super.onDestroy is always reached.
    		Log.e("myApp","Error on destroy main activity!" + e.toString());
    	}

    	super.onDestroy();
    }

    @Override
    protected void onStop() {
    	super.onStop();
    }
    
    // Метод startSirenSound()  ----------------------------------------------------
    private boolean startSirenSound() {
        // Starting the siren first ends any SOS sound, keeping a single sound active.
        stopSosSound();

    	// LayoutInflater используем для загрузки CustomDialogView из XML
    	if (! bSirenSoundIsOn ) {
    		// Проверка на пользовательские установки
        	if (prefLawWarning) {
        		// With the warning enabled, playback waits for the dialog: Yes starts the player,
        		// No reverts the siren mode and button. Either answer stores the inverse of the
        		// checkbox as pref_law_warning, so ticking it turns future warnings off.
        		LayoutInflater inflater = (LayoutInflater) appContext.getSystemService(LAYOUT_INFLATER_SERVICE);
	        	// Делаем экземпляр CustomDialog, извлекая его из XML документа
                final View dialogLayout = inflater.inflate(R.layout.custom_dialog, (ViewGroup) findViewById(R.id.layout_dialogwithchekbox));
        		// Устанавливаем картинку для диалога
                ImageView image = (ImageView) dialogLayout.findViewById(R.id.dialogImage);
        		// Image and checkbox come from the custom_dialog layout, the same layout
        		// openScreen uses for its flasher warning.
        		image.setImageResource(R.drawable.question);
        		// Строим нативный диалог (AlertDialog), который привязадли к layout/custom_dialog.xml
        		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        		// Сбросим CheckBox в диалоге
        		final CheckBox cbWarinig = (CheckBox) dialogLayout.findViewById(R.id.dialogCheckBox);
        		// The checkbox starts unticked every time, so the warning is switched off only by
        		// an explicit tick.
        		cbWarinig.setChecked(false);
        		// Добавляем прилепленный layout (view) к диалогу
        		builder.setView(dialogLayout);
        		// Установим кнопку с текстом ДА, и привяжем обработчик, чтобы реагировать
        		builder.setPositiveButton(R.string.dialogButtonYes,new DialogInterface.OnClickListener() {
        			public void onClick(DialogInterface dialog, int whichButton) {
        				//проверка
        				CheckBox cbWarinig = (CheckBox) dialogLayout.findViewById(R.id.dialogCheckBox);
        				// The checkbox is looked up again at click time to read its current state.
        				Boolean bDontRemindAgain = cbWarinig.isChecked();
                	    // Присвоить глобальной переменной новое значение
        				prefLawWarning = !bDontRemindAgain;
        				// Изменим настройки интерфейса пользователя на Да - Нет
        				SharedPreferences appSettings = PreferenceManager.getDefaultSharedPreferences(appContext);
        				SharedPreferences.Editor prefEditor = appSettings.edit();
        				prefEditor.putBoolean("pref_law_warning", !bDontRemindAgain);
        				// commit writes the preference synchronously before the siren starts.
        				prefEditor.commit();
        				// Запустим сирену
        				startSirenPlayer();
        				// Снова открыть экран
        	        	if (Global.LightMode != LIGTH_OFF) { 
        	        		// If a light mode is on, LightScreen is started again with no warning
        	        		// check and startFromTimer false.
        	        		openScreen(false, false);
        	        	}                					
        			}
        		});
        		// Установим кнопку с текстом Нет
        		builder.setNegativeButton(R.string.dialogButtonNo,new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
        				//проверка
        				CheckBox cbWarinig = (CheckBox) dialogLayout.findViewById(R.id.dialogCheckBox);
        				Boolean bDontRemindAgain = cbWarinig.isChecked();
                	    // Присвоить глобальной переменной новое значение
        				prefLawWarning = !bDontRemindAgain;
        				// Изменим настройки интерфейса пользователя на Да - Нет
        				SharedPreferences appSettings = PreferenceManager.getDefaultSharedPreferences(appContext);
        				SharedPreferences.Editor prefEditor = appSettings.edit();
        				prefEditor.putBoolean("pref_law_warning", !bDontRemindAgain);
        				prefEditor.commit();
                        // Undoes what btSirenSoundClick set before calling startSirenSound, so the
                        // mode, button and flag all show the siren off.
                        Global.SoundMode = SOUND_OFF;
                        Global.btSirenSound.setBackgroundResource(R.drawable.button_siren_off);
                        bSirenSoundIsOn = false;
        	        	// Снова открыть экран
        	        	if (Global.LightMode != LIGTH_OFF) { 
        	        		openScreen(false, false);
        	        	}                    	        	             	        	
                        // Закрыть диалог 
                        dialog.cancel();
                    }
        		});
        		// A pending return timer is cancelled so LightScreen cannot open over the dialog.
        		timerScreenOff();
        		// Создадим AlertDialog из Builder и отобразим
        		AlertDialog alertDialog = builder.create();
        		alertDialog.show();  
        	// Без предупреждения сразу-же играем сирену
        	} else {
        		// No warning wanted, so the siren starts at once.
        		startSirenPlayer();
        	}
    	}
    	// The result is true on every path, whether the siren started now or waits for the dialog.
    	return true;
    } 

    // Метод startSirenPlayer()  ----------------------------------------------------
    private void startSirenPlayer() {
        try {
            // Стартуем сигнал
            Global.myPlayerSiren = MediaPlayer.create(appContext, R.raw.siren);
            // Full volume on both channels, looping until stopSirenSound releases the player.
            Global.myPlayerSiren.setVolume(1f, 1f);
            Global.myPlayerSiren.setLooping( true ); // the song will Loop
            Global.myPlayerSiren.start();
            // Поставим логический флаг старта
            bSirenSoundIsOn = true;
        } catch (Exception ex) {
            // Any failure, such as MediaPlayer.create returning null and the next call throwing,
            // is only logged and leaves bSirenSoundIsOn false.
            Log.e("Error while start play sound", "", ex); 
        } 
    }

    // Метод startSOSPlayer()  ----------------------------------------------------
    private void startSOSPlayer() {
        try {
            // Стартуем сигнал
            Global.myPlayerSOS = MediaPlayer.create(appContext, R.raw.sos);
            // Recorded fallback, started only when bNoToneGenerator is true; it loops at full
            // volume until stopSosSound releases it.
            Global.myPlayerSOS.setVolume(1f, 1f);
            Global.myPlayerSOS.setLooping( true ); // сигнал повторяется бесконечно. 
            Global.myPlayerSOS.start();
            // Поставим логический флаг старта
            bSosSoundIsOn = true;
        } catch (Exception ex) { 
            Log.e("Error while start play sound", "", ex); 
        } 
     }

    // Метод stopSirenSound()  ----------------------------------------------------
    private void stopSirenSound() {
    	// The player is released only while the flag marks it playing; releasing rather than
    	// pausing means every new start builds a fresh player in startSirenPlayer.
    	if (bSirenSoundIsOn) {
            try {
                Global.myPlayerSiren.release();
                bSirenSoundIsOn = false;
            } catch (Exception ex){
                Log.e("Error while stop play sound","",ex);
            }
    	}
    }  
    
    // Метод stopSosSound()  ----------------------------------------------------
    private void stopSosSound() {
    	if (bSosSoundIsOn) {
    		// The stop path matches how SOS was started: the recorded player is released, while
    		// the tone thread is stopped by clearing the flag and interrupting its sleep.
    		if (bNoToneGenerator) {
    			try {
                    Global.myPlayerSOS.release();
                    bSosSoundIsOn = false;
                } catch (Exception e_stop_sound){
                    Log.e("myApp","Error while stop play sos",e_stop_sound);
                }
    		} else {
    			// Поток генератора тонов сам завершится, увидев сброшенный флаг
    			try{
    				// The flag is cleared before the interrupt, so when the thread's sleep throws
    				// and its catch continues the loop, the loop test reads false and the thread
    				// goes on to release the generator.
    				bSosSoundIsOn = false;
                    if (Global.threadSOS != null ) {
                        if (Global.threadSOS.isAlive()) {
                            Global.threadSOS.interrupt();
                        }
                    }
    			}catch(Exception e_stop_tone){
    				Log.e("myApp","Error while stop play sos",e_stop_tone);
    			}
    		}
    	}
    } 
    
    // Обработчик нажатия на белый свет на экране приложения
    public void btWhiteLightClick(View view) {
    	// Остановим таймер
    	timerScreenOff();
        // Выключим все кнопки, кроме белой
        btCustomLight.setBackgroundResource(R.drawable.button_custom_off);
    	// The other light buttons are shown off first because Global.LightMode holds only one
    	// light mode at a time.
    	btFlashLight.setBackgroundResource(R.drawable.button_flasher_off);
    	btStopLight.setBackgroundResource(R.drawable.button_stop_off);
        btHelpLight.setBackgroundResource(R.drawable.button_help_off);
        btCandleLight.setBackgroundResource(R.drawable.button_candle_off);
    	// Обработка изменения состояния режима 
    	if (Global.LightMode != LIGTH_WHITE) {
    		// Pressing a different mode switches to it and opens LightScreen; pressing the active
    		// mode again only sets LIGTH_OFF and resets the image.
    		Global.LightMode = LIGTH_WHITE;
    		btWhiteLight.setBackgroundResource(R.drawable.button_lantern_on);
    		// checkLawWarning true matters only for the flasher mode, so for white light
    		// openScreen starts LightScreen straight away.
    		openScreen(true,false);
    	} else {
    		Global.LightMode = LIGTH_OFF;
        	btWhiteLight.setBackgroundResource(R.drawable.button_lantern_off);
        	// На всякий случай остановим возможный трюк
        	timerScreenOff();
    	}
    }


    // Обработчик нажатия на Свет свечи на экране приложения
    public void btCandleClick(View view) {
        // Остановим таймер
        timerScreenOff();
        // Выключим все кнопки, кроме свечи
        btWhiteLight.setBackgroundResource(R.drawable.button_lantern_off);
        btCustomLight.setBackgroundResource(R.drawable.button_custom_off);
        btFlashLight.setBackgroundResource(R.drawable.button_flasher_off);
        btStopLight.setBackgroundResource(R.drawable.button_stop_off);
        btHelpLight.setBackgroundResource(R.drawable.button_help_off);
        // Обработка изменения состояния режима
        if (Global.LightMode != LIGTH_CANDLE) {
            // Same toggle as the white button: selecting candle opens LightScreen, pressing it
            // again only resets the mode and image.
            Global.LightMode = LIGTH_CANDLE;
            btCandleLight.setBackgroundResource(R.drawable.button_candle_on);
            openScreen(true,false);
        } else {
            Global.LightMode = LIGTH_OFF;
            btCandleLight.setBackgroundResource(R.drawable.button_candle_off);
            // На всякий случай остановим возможный трюк
            timerScreenOff();
        }
    }

    // Обработчик нажатия на кастомный свет на экране приложения
    public void btCustomLightClick(View view) {
        // Остановим таймер
        timerScreenOff();
        // Выключим все кнопки, кроме кастомной
        btWhiteLight.setBackgroundResource(R.drawable.button_lantern_off);
        btFlashLight.setBackgroundResource(R.drawable.button_flasher_off);
        btStopLight.setBackgroundResource(R.drawable.button_stop_off);
        btHelpLight.setBackgroundResource(R.drawable.button_help_off);
        btCandleLight.setBackgroundResource(R.drawable.button_candle_off);
        // Обработка изменения состояния режима
        if (Global.LightMode != LIGTH_CUSTOM) {
            // Same toggle pattern; LightScreen receives 3 as its Global.LightMode extra.
            Global.LightMode = LIGTH_CUSTOM;
            btCustomLight.setBackgroundResource(R.drawable.button_custom_on);
            openScreen(true,false);
        } else {
            Global.LightMode = LIGTH_OFF;
            btCustomLight.setBackgroundResource(R.drawable.button_custom_off);
            // На всякий случай остановим возможный трюк
            timerScreenOff();
        }
    }

    // Обработчик нажатия на мигалку на экране приложения
    public void btFlasherLightClick(View view) {
    	// Остановим таймер
    	timerScreenOff();
        // Выключим все кнопки, кроме мигалки
        btWhiteLight.setBackgroundResource(R.drawable.button_lantern_off);
        btCustomLight.setBackgroundResource(R.drawable.button_custom_off);
    	btStopLight.setBackgroundResource(R.drawable.button_stop_off);
        btHelpLight.setBackgroundResource(R.drawable.button_help_off);
        btCandleLight.setBackgroundResource(R.drawable.button_candle_off);
    	// Обработка изменения состояния режима 
    	if (Global.LightMode != LIGTH_FLASHER) {
    		// The mode is set before openScreen because openScreen tests Global.LightMode; flasher
    		// is the one mode for which it may show the warning dialog.
    		Global.LightMode = LIGTH_FLASHER;
    		btFlashLight.setBackgroundResource(R.drawable.button_flasher_on);
    		openScreen(true,false);
    	} else {
    		Global.LightMode = LIGTH_OFF;
    		btFlashLight.setBackgroundResource(R.drawable.button_flasher_off);
    		// На всякий случай остановим возможный трюк
    		timerScreenOff();
    	}
    }
    	
    // Method - open LightScreen activity
    private void openScreen(Boolean checkLawWarning, Boolean startFromTimer) {
    	// Запомним, открывается ли экран по таймеру
    	isScreenRestarted = startFromTimer;
    	// The dialog appears only when all three hold: the caller asked for the check, the mode is
    	// flasher and the warning is on. A timer restart passes checkLawWarning false, so even
    	// flasher mode takes the else branch.
    	if  ((checkLawWarning) && (Global.LightMode == LIGTH_FLASHER) && (prefLawWarning)) {
    	
    		LayoutInflater inflater = (LayoutInflater) appContext.getSystemService(LAYOUT_INFLATER_SERVICE);
    		// Делаем экземпляр CustomDialog, извлекая его из XML документа
            final View dialogLayout = inflater.inflate(R.layout.custom_dialog, (ViewGroup) findViewById(R.id.layout_dialogwithchekbox));
    		// Устанавливаем картинку для диалога
            ImageView image = (ImageView) dialogLayout.findViewById(R.id.dialogImage);
    		image.setImageResource(R.drawable.question);
    		// Строим нативный диалог (AlertDialog), который привязадли к layout/custom_dialog.xml
    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
    		// Сбросим CheckBox в диалоге
    		final CheckBox cbWarinig = (CheckBox) dialogLayout.findViewById(R.id.dialogCheckBox);
    		// Reset to unticked on every showing, as in the siren warning.
    		cbWarinig.setChecked(false);
    		// Добавляем прилепленный layout (view) к диалогу
    		builder.setView(dialogLayout);
    		// Установим кнопку с текстом ДА, и привяжем обработчик, чтобы реагировать
    		builder.setPositiveButton(R.string.dialogButtonYes,new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int whichButton) {
    				//проверка
    				CheckBox cbWarinig = (CheckBox) dialogLayout.findViewById(R.id.dialogCheckBox);
    				Boolean bDontRemindAgain = cbWarinig.isChecked();
            	    // Присвоить глобальной переменной новое значение
    				prefLawWarning = !bDontRemindAgain;
    				// Изменим настройки интерфейса пользователя на Да - Нет
    				SharedPreferences appSettings = PreferenceManager.getDefaultSharedPreferences(appContext);
    				SharedPreferences.Editor prefEditor = appSettings.edit();
    				prefEditor.putBoolean("pref_law_warning", !bDontRemindAgain);
    				prefEditor.commit();
    				// Запустим фонарик
    				Intent aLightScreen = new Intent(appContext,LightScreen.class); 
   	        		// The extras carry the mode and whether this start came from the return timer;
   	        		// FLAG_ACTIVITY_NO_ANIMATION suppresses the transition on each reopen.
   	        		aLightScreen.putExtra("Global.LightMode",Global.LightMode);
   	        		aLightScreen.putExtra("isRestarted",isScreenRestarted);
   	        		aLightScreen.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
   	        		//для старта 
                	Global.stopSoundOnMainActivityPause = false;       
   	        		startActivityForResult(aLightScreen,LIGHT_SCREEN);
   			}
    		});
    		// Установим кнопку с текстом Нет
    		builder.setNegativeButton(R.string.dialogButtonNo,new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
    				//проверка
    				CheckBox cbWarinig = (CheckBox) dialogLayout.findViewById(R.id.dialogCheckBox);
    				Boolean bDontRemindAgain = cbWarinig.isChecked();
            	    // Присвоить глобальной переменной новое значение
    				prefLawWarning = !bDontRemindAgain;
    				// Изменим настройки интерфейса пользователя на Да - Нет
    				SharedPreferences appSettings = PreferenceManager.getDefaultSharedPreferences(appContext);
    				SharedPreferences.Editor prefEditor = appSettings.edit();
    				prefEditor.putBoolean("pref_law_warning", !bDontRemindAgain);
    				prefEditor.commit();
                	// Declining leaves no light on and resets the flasher button, undoing
                	// btFlasherLightClick.
                	Global.LightMode = LIGTH_OFF;
                	btFlashLight.setBackgroundResource(R.drawable.button_flasher_off);
                    // Закрыть диалог 
                    dialog.cancel();
                }
    		});
    		// Cancels any pending return timer while the dialog waits for an answer.
    		timerScreenOff();
    		// Создадим AlertDialog из Builder и отобразим
    		AlertDialog alertDialog = builder.create();
    		alertDialog.show();  
        // Без предупреждения сразу-же запускаем фонарь	
    	} else {
	    	// Запуск фонарика
	    	Intent aLightScreen = new Intent(this,LightScreen.class); 
	    	aLightScreen.putExtra("Global.LightMode",Global.LightMode);
			aLightScreen.putExtra("isRestarted",isScreenRestarted);
			aLightScreen.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
	    	// Must be cleared before startActivityForResult, since this activity's onPause runs as
	    	// LightScreen comes up and would otherwise stop the sounds.
	    	Global.stopSoundOnMainActivityPause = false;
			// The outcome arrives in onActivityResult under LIGHT_SCREEN.
			startActivityForResult(aLightScreen,LIGHT_SCREEN);
    	}
    }
    
    // Обработчик нажатия на STOP свет на экране приложения
    public void btStopLightClick(View view) {
        // Выключим все кнопки, кроме STOP
        btWhiteLight.setBackgroundResource(R.drawable.button_lantern_off);
        // Toggle for LIGTH_STOP (4), following the same pattern as the other light buttons.
        btCustomLight.setBackgroundResource(R.drawable.button_custom_off);
    	btFlashLight.setBackgroundResource(R.drawable.button_flasher_off);
        btHelpLight.setBackgroundResource(R.drawable.button_help_off);
        btCandleLight.setBackgroundResource(R.drawable.button_candle_off);
    	// Обработка изменения состояния режима 
    	if (Global.LightMode != LIGTH_STOP) {
    		Global.LightMode = LIGTH_STOP;
    		btStopLight.setBackgroundResource(R.drawable.button_stop_on);
    		openScreen(true,false);
    	} else {
    		Global.LightMode = LIGTH_OFF;
    		btStopLight.setBackgroundResource(R.drawable.button_stop_off);
    		timerScreenOff();
    	}
    }
   
    // Обработчик нажатия на HELP свет на экране приложения
    public void btHelpLightClick(View view) {
        // Выключим все кнопки, кроме HELP
        btWhiteLight.setBackgroundResource(R.drawable.button_lantern_off);
        // HELP couples the light with the SOS sound, switching both together.
        btCustomLight.setBackgroundResource(R.drawable.button_custom_off);
    	btStopLight.setBackgroundResource(R.drawable.button_stop_off);
        btFlashLight.setBackgroundResource(R.drawable.button_flasher_off);
        btCandleLight.setBackgroundResource(R.drawable.button_candle_off);
    	// Обработка изменения состояния режима 
    	if (Global.LightMode != LIGTH_HELP) {
    		Global.LightMode = LIGTH_HELP;
    		btHelpLight.setBackgroundResource(R.drawable.button_help_on);
    		//он включил
    		Global.SoundMode = SOUND_OFF;
    		// SoundMode is forced to SOUND_OFF first so the toggle in btSosSoundClick takes its on
    		// branch; if SOS was already playing, bSosSoundIsOn stays true and no second thread or
    		// player is started.
    		btSosSoundClick(view);
    		openScreen(true,false);
    	} else {
    		Global.LightMode = LIGTH_OFF;
    		btHelpLight.setBackgroundResource(R.drawable.button_help_off);
    		//он выключил
    		Global.SoundMode = SOUND_SOS;
    		// Forcing SOUND_SOS makes btSosSoundClick take its off branch, so leaving HELP always
    		// silences SOS.
    		btSosSoundClick(view);
    		timerScreenOff();
    	}
    }
    
    // Обработчик нажатия на SOS звук на экране приложения
    public void btSosSoundClick(View view) {
        // Если был сигнал, остановим его  
    	stopSirenSound();
    	// Selecting SOS first silences the siren and shows its button off.
    	Global.btSirenSound.setBackgroundResource(R.drawable.button_siren_off);
    	if (Global.SoundMode != SOUND_SOS) {
    		Global.SoundMode = SOUND_SOS;
            Global.btSosSound.setBackgroundResource(R.drawable.button_sos_on);
    		// A sound starts only if none is marked playing, so repeated toggles never start a
    		// second thread or player.
    		if (! bSosSoundIsOn ) {
    			// Если нет генератора звуков
    			if (bNoToneGenerator) {
    				startSOSPlayer();
    			} else {
    				// The pattern runs on its own thread because playSOSTone sleeps between tones
    				// and loops until the flag clears; its loop test is reached only after the
    				// generator is built and a 100 ms sleep.
    				Global.threadSOS = new Thread(new Runnable() {
    				public void run() {
    					playSOSTone();
    				}});
    				Global.threadSOS.start();
	    			bSosSoundIsOn = true;
    			}
    		}
    	} else {
    		// Second click: mode off, then stopSosSound ends whichever SOS path is running.
    		Global.SoundMode = SOUND_OFF;
    		Global.btSosSound.setBackgroundResource(R.drawable.button_sos_off);
    		stopSosSound();
    	}
    }
    
	// Воспроизведение SOS генератором тонов, пока установлен флаг
	private void playSOSTone() {
		try {
      	  	// A new generator is built on this thread and stored in Global.tgSOS; the one set in
      	  	// onCreate is released first. If creation fails the thread ends without playing.
      	  	if (Global.tgSOS != null) Global.tgSOS.release();
      	  	Global.tgSOS = new ToneGenerator(AudioManager.STREAM_DTMF, ToneGenerator.MAX_VOLUME);
            Global.tgSOS.startTone(ToneGenerator.TONE_CDMA_SIGNAL_OFF);
			// Silence (TONE_CDMA_SIGNAL_OFF) for 100 ms before the loop begins.
			Thread.sleep(100);
		} catch (Exception ex) {	
            Log.e("Error while starting sos", "", ex); 
            return;
		} 
        // One pass: three 350 ms tones with 200 ms gaps and a 450 ms pause, then three 150 ms
        // tones with 150 ms gaps and another 450 ms pause. That is 3×350+2×200+450 = 1900 ms plus
        // 3×150+2×150+450 = 1200 ms, about 3100 ms per pass. TONE_DTMF_0 sounds during the ON
        // sleeps and TONE_CDMA_SIGNAL_OFF during the OFF and pause sleeps.
        while (bSosSoundIsOn) try {
        	// длительности
            // S
            final int S_TONE_ON_MS = 350;
            final int S_TONE_OFF_MS  = 200;
            final int TONE_PAUSE = 450;
    		// O
            final int O_TONE_ON_MS = 150;
            final int O_TONE_OFF_MS  = 150;
    		// S
            Global.tgSOS.startTone(ToneGenerator.TONE_DTMF_0);
            Thread.sleep(S_TONE_ON_MS);
            Global.tgSOS.startTone(ToneGenerator.TONE_CDMA_SIGNAL_OFF);
            Thread.sleep(S_TONE_OFF_MS);
            Global.tgSOS.startTone(ToneGenerator.TONE_DTMF_0);
            Thread.sleep(S_TONE_ON_MS);
            Global.tgSOS.startTone(ToneGenerator.TONE_CDMA_SIGNAL_OFF);
            Thread.sleep(S_TONE_OFF_MS);
            Global.tgSOS.startTone(ToneGenerator.TONE_DTMF_0);
            Thread.sleep(S_TONE_ON_MS);
            Global.tgSOS.startTone(ToneGenerator.TONE_CDMA_SIGNAL_OFF);
            Thread.sleep(TONE_PAUSE);
    		// O
            Global.tgSOS.startTone(ToneGenerator.TONE_DTMF_0);
            Thread.sleep(O_TONE_ON_MS);
            Global.tgSOS.startTone(ToneGenerator.TONE_CDMA_SIGNAL_OFF);
            Thread.sleep(O_TONE_OFF_MS);
            Global.tgSOS.startTone(ToneGenerator.TONE_DTMF_0);
            Thread.sleep(O_TONE_ON_MS);
            Global.tgSOS.startTone(ToneGenerator.TONE_CDMA_SIGNAL_OFF);
            Thread.sleep(O_TONE_OFF_MS);
            Global.tgSOS.startTone(ToneGenerator.TONE_DTMF_0);
            Thread.sleep(O_TONE_ON_MS);
            Global.tgSOS.startTone(ToneGenerator.TONE_CDMA_SIGNAL_OFF);
            Thread.sleep(TONE_PAUSE);
		} catch (Exception ex) {
            Log.e("Error while playing sos", "", ex); 
            // An interrupt from stopSosSound lands here; continue goes back to the loop test,
            // which exits once the flag is false.
            continue;
		} 
        // Reached only after the loop ends; releasing and nulling Global.tgSOS means onDestroy
        // finds nothing left to release.
        try{
            // Освободим генератор тонов
            Global.tgSOS.release();
            Global.tgSOS = null;
        }catch(Exception e){
            Log.e("myApp","Error stopping tone generator!" + e.toString());
        }
    }

    // Обработчик нажатия на SIREN звук на экране приложения
    public void btSirenSoundClick(View view) {
    	// Choosing or toggling the siren always shows the SOS button off; the SOS audio itself is
    	// stopped inside startSirenSound.
    	Global.btSosSound.setBackgroundResource(R.drawable.button_sos_off);
    	// Обработка изменения состояния режима 
    	if (Global.SoundMode != SOUND_SIREN) {
    		Global.SoundMode = SOUND_SIREN;
            Global.btSirenSound.setBackgroundResource(R.drawable.button_siren_on);
    		// Если запуск не выполнен
    		Boolean startResultOK = startSirenSound();
    		if (! startResultOK) {
    			// Назад на исходные позиции
    			Global.SoundMode = SOUND_OFF;
    			Global.btSirenSound.setBackgroundResource(R.drawable.button_siren_off);
    		}
    	} else {
    		// Second click on the siren: mode off and player released.
    		Global.SoundMode = SOUND_OFF;
    		Global.btSirenSound.setBackgroundResource(R.drawable.button_siren_off);
    		stopSirenSound();
    	}
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the options menu whose items onOptionsItemSelected handles by id.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.options_menu, menu);
        return true;
    }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
  	//сразу остановим таймер
	timerScreenOff();  
    // The return timer is cancelled before any menu screen opens, so LightScreen cannot reappear
    // over it; handled items return false after starting their screen.
    switch (item.getItemId()) {
        case R.id.button_feedback:
        	Intent aFeedBack = new Intent(this,FeedBackScreen.class); 
        	startActivity(aFeedBack);
            return false;
        case R.id.button_sourcecode:
        	Intent aSourceCode = new Intent(this,SourceCode.class); 
        	startActivity(aSourceCode);
            return false;
        case R.id.button_preferences:
            Intent aPreferences = new Intent(getBaseContext(), SystemPreferences.class);
            // Started for a result so that a RESULT_OK under CHOOSE_PREFS reapplies the
            // background.
            startActivityForResult(aPreferences,CHOOSE_PREFS);  
            return false;
        default:
        	return super.onOptionsItemSelected(item);
    }
  }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch(requestCode) {
            case (CHOOSE_PREFS): {
                if (resultCode == Activity.RESULT_OK) {
                    // The background is redrawn from the static prefSelectedCanvas field;
                    // SharedPreferences are not reread here.
                    setLayoutBackground(prefSelectedCanvas);
                }
            }
            case (LIGHT_SCREEN): {
                // Это из экрана фонариков
                if (resultCode == Activity.RESULT_OK) {
                    // По сигналу запускаем таймер возврата на экран фонаря
                    Boolean StartTimer = data.getExtras().getBoolean("StartTimer");
                    // data is read only for RESULT_OK, so LightScreen must return an intent with
                    // extras in that case; a missing StartTimer key reads as false and no timer is
                    // set.
                    if (StartTimer) {
                        // Sounds may stop on pause again while this activity is in front between
                        // light screens.
                        Global.stopSoundOnMainActivityPause = true;
                        // A new Timer is made each time because a cancelled Timer cannot be
                        // rescheduled; timerScreenOff cancels it if the user acts within the two
                        // seconds.
                        timerBackToScreen = new Timer();
                        TimerTask backToScreenTask = new TimerTask() {
                            public void run() {
                                // The task runs once on the Timer thread: it cancels and drops its
                                // own timer, then reopens LightScreen only if a light mode is
                                // still on, passing startFromTimer true so the warning is skipped.
                                timerBackToScreen.cancel();
                                timerBackToScreen = null;
                                if (Global.LightMode != LIGTH_OFF) {
                                    openScreen(false, true);
                                }
                            }
                        };
                        //второй параметр это тайм аут в миллисекундах, 2 сек
                        timerBackToScreen.schedule(backToScreenTask, 2 * 1000);
                    }
                } else {
                    //Если RESULT CANCEL, то все равно, везде только выключать
                    resetAllButtons();
                }
            }
        }
    }

    // Запуск уведомления
    public static void createAppNotification(NotificationManager notificationManager, Context appContext) {
    	// Иконка уведомления
    	int appIcon = R.drawable.app_icon_small;
    	// Builds an ongoing notification whose tap opens this activity; it is posted under
    	// NOTIFY_ID, so a repeat call replaces the same entry instead of adding another.
    	CharSequence tickerText = "Flash Light Professional"; 
    	Intent notificationIntent = new Intent(appContext, FlashLightPro.class);
        // Свяжем уведомление с Intent
    	long timeToShow = System.currentTimeMillis();
        Notification notification = new Notification(appIcon, tickerText, timeToShow);
        // Установим флаги уведомления
        notification.flags |= Notification.FLAG_NO_CLEAR;
        // FLAG_NO_CLEAR keeps it from being removed by clear-all, and FLAG_ONGOING_EVENT lists it
        // as ongoing.
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        // Добавляем сообщение, которое будет отображаться в строке состояния
        CharSequence contentTitle = appContext.getText(R.string.notification_title); 
        CharSequence contentText = appContext.getText(R.string.notification_text);
    	// Помещаем Intent в Pending Intent
        PendingIntent contentIntent = PendingIntent.getActivity(appContext, 0, notificationIntent, 0);
        // Задаем Pending Intent для уведомления
        notification.setLatestEventInfo(appContext, contentTitle, contentText, contentIntent);
        // Поместим наше уведомление в панель уведомлений
        notificationManager.notify(NOTIFY_ID, notification);
    }

    /**
     * Cancels the return timer if one exists; the field keeps the cancelled timer until
     * onActivityResult replaces it, so calling this again is harmless.
     */
    public void timerScreenOff() {
    	try{
    		if (timerBackToScreen != null) timerBackToScreen.cancel();
    	}catch (Exception e) {
    		Log.e("myApp","Error stopping timer! " + e.toString());
    	}
    }
 
    /**
     * Sets both shared modes off, stops both sounds and shows every button off; used in onCreate
     * before preferences load, in onPause when sounds may stop, and when LightScreen returns
     * without RESULT_OK.
     */
    private void resetAllButtons() {
        Global.LightMode = LIGTH_OFF;
        Global.SoundMode = SOUND_OFF;

    	// The stop calls depend on the playing flags, not on the modes cleared just above, so a
    	// sound still marked playing is stopped here.
    	stopSirenSound();
    	stopSosSound();
        btWhiteLight.setBackgroundResource(R.drawable.button_lantern_off);
        btCustomLight.setBackgroundResource(R.drawable.button_custom_off);
        btFlashLight.setBackgroundResource(R.drawable.button_flasher_off);
        btStopLight.setBackgroundResource(R.drawable.button_stop_off);
        btHelpLight.setBackgroundResource(R.drawable.button_help_off);
        btCandleLight.setBackgroundResource(R.drawable.button_candle_off);
    	Global.btSirenSound.setBackgroundResource(R.drawable.button_siren_off);
    	Global.btSosSound.setBackgroundResource(R.drawable.button_sos_off);
    }
}
