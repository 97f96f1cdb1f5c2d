/*
 * Full-screen light activity that reads the mode from Global.LightMode and draws it as a white
 * screen, a custom coloured text screen, a timer-driven blink pattern on a Rectangles view, or a
 * candle made of background images. Blink modes run on a Timer whose tasks post colour changes to
 * the UI thread. Candle mode runs a background loop that cycles three stable images and listens to
 * the orientation sensor; a sharp change starts a short left or right animation on another thread,
 * which stops the loop, and a later quiet reading restarts it. The candle threads and the sensor
 * callback coordinate through the flags candleStableLoopIsOn and candleWindIsOn. Any touch
 * finishes the screen with a result asking the caller to start a timer, and a pause not caused by
 * touch stops the sounds held in Global.
 */
package biz.lanvaren.flashlightpro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

public class LightScreen extends Activity implements SensorEventListener
{
    /**
     * Full-screen view whose top and bottom paints the white, stop, help and flasher modes
     * recolour; it is not created for the custom or candle modes.
     */
    private Rectangles rectangleView;
    /**
     * Copy of Global.LightMode taken in onCreate; onResume checks it to decide whether to register
     * the sensor again.
     */
    private int LightMode;
    private TextView customText;
    private int colorWhite;
    private int colorBlue;
    private int colorRed;
    private int colorBlack;
    /**
     * True means the bright colour is currently shown, so the next stop or help tick paints black.
     */
    private boolean currentColorBright;
    /**
     * Index 0 to 6 of the next flasher step; it wraps to 0 after step 6, so the pattern repeats
     * every seven ticks, which is 700 ms at the 100 ms period.
     */
    private int currentFlasherState;
    public LinearLayout screenLayout;
    /**
     * Screen size in pixels, read in onCreate and used to size the rectangle view.
     */
    private float displayWidht;
    private float displayHeight;
    /**
     * Timer for whichever of the stop, help or flasher modes is active; onDestroy cancels it.
     */
    private Timer timerStopScreen;
    private TimerTask changeStopScreen;
    /**
     * Which of the three stable candle images the loop shows next: 0, then 1, then 2, then back to
     * 0.
     */
    private int candle_stable_state = 0;
    private Thread threadStableCandle = null;
    private Thread threadWindCandle = null;
    /**
     * Loop condition of the stable candle thread. Pause, touch and the wind threads clear it, and
     * makeCandleScreen sets it again.
     */
    private boolean candleStableLoopIsOn = false;
    /**
     * True while a left or right wind animation runs. onSensorChanged ignores readings while it is
     * set, and each animation clears it when it ends.
     */
    private boolean candleWindIsOn = false;
    /**
     * Bounds in ms for each stable frame: a random value below 2500 is raised to 500 when it is
     * smaller, so each frame lasts from 500 ms to just under 2500 ms.
     */
    private int minStableCandleDuration = 500;
    private int maxStableCandleDuration = 2500;
    private SensorManager sensorManager; 
    private int windStrength;
    /**
     * Previous rounded reading of values[2]; the wind strength is the difference from it.
     */
    private int oldSensorValue = 0;
    /**
     * Set by onTouchEvent before finish, so the onPause that follows leaves the sounds playing;
     * onResume clears it.
     */
    private boolean pausedByTouching = false;

    /**
     * Stops sensor updates and both candle threads. Interrupt wakes a sleeping thread, and the
     * cleared flags keep it from continuing. Sounds are stopped only when the pause did not come
     * from a touch.
     */
    protected void onPause() {
        try {
            // Disable scanner when pause activity
        	if (sensorManager != null)
        	{
        		sensorManager.unregisterListener(this);
        	}
        	// Cleared before the interrupt so the woken loop sees false and exits instead of
        	// showing another frame.
        	candleStableLoopIsOn = false; 
        	if (threadStableCandle != null)
        	{
        	    threadStableCandle.interrupt();
        	    threadStableCandle = null;
        	}
        	candleWindIsOn = false; 
        	if (threadWindCandle != null)
        	{
        	    threadWindCandle.interrupt();
        	    threadWindCandle = null;
        	}
    		// Stop sound 
        	if (!pausedByTouching)
        	{
        		if (Global.myPlayerSOS != null)
        		{
        			Global.myPlayerSOS.release();
        			Global.btSosSound.setBackgroundResource(R.drawable.button_sos_off);
        		}
        		if (Global.myPlayerSiren != null)
        		{
        			Global.myPlayerSiren.release();
        			Global.btSirenSound.setBackgroundResource(R.drawable.button_siren_off);
        		}
        		if (Global.tgSOS != null)
        		{
        		    Global.tgSOS.release();
        		    Global.tgSOS = null;
        		}
        		// These run even when no player existed, so Global.btSirenSound and
        		// Global.btSosSound must be set before this screen pauses, or the catch below
        		// swallows the resulting exception and the steps after it are skipped.
        		Global.btSirenSound.setBackgroundResource(R.drawable.button_siren_off);
        		Global.btSosSound.setBackgroundResource(R.drawable.button_sos_off);
        		// Marks sound as off in Global to match the released players.
        		Global.SoundMode = FlashLightPro.SOUND_OFF;
        	}
        } catch(Exception e) {
            Log.e("myApp", e.toString());
        }
        // This call sits outside the try, so it is reached even when a release or a button update
        // throws.
        super.onPause();
    }

    @Override 
    protected void onDestroy() {
    	// Ends the stable loop at its next check, and cancels any blink timer so no further ticks
    	// are scheduled.
    	candleStableLoopIsOn = false;
    	if (sensorManager != null)
    	{
	        sensorManager.unregisterListener(this);
	        sensorManager = null;
    	}
    	if (timerStopScreen != null)
    	{
    	    timerStopScreen.cancel();
    	}
        super.onDestroy();
    }

    // Scanner initialization when screen restored from sleep
    protected void onResume()
    {
    	// Registers the orientation listener again after onPause removed it; only candle mode uses
    	// it. The stable loop is not restarted here: a later quiet sensor reading restarts it
    	// through onSensorChanged.
    	if (LightMode == FlashLightPro.LIGTH_CANDLE)
    	{
    		sensorManager.registerListener(this,
    		        sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),
    		        SensorManager.SENSOR_DELAY_UI);
    	}
    	// Cleared so that a later pause not caused by touch stops the sounds again.
    	pausedByTouching = false;
    	super.onResume();
    }

    /**
     * Sets the window to full brightness and keeps the screen on, reads the mode and the
     * isRestarted extra, then builds the screen for that mode.
     */
    @Override
    protected void onCreate(Bundle savedState)
    {
        Boolean isRestarted;

        super.onCreate(savedState);
        
        setContentView(R.layout.lightscreen);
        colorWhite = Color.WHITE;
        colorBlack = Color.BLACK;
        colorRed = Color.RED;
        colorBlue = Color.BLUE;
        
        screenLayout = (LinearLayout) findViewById(R.id.screenLayout);
        
        DisplayMetrics myDisplay = new  DisplayMetrics();
        
        getWindowManager().getDefaultDisplay().getMetrics(myDisplay);
        displayHeight = myDisplay.heightPixels;
        displayWidht = myDisplay.widthPixels;

        // Force vertical screen orientation
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);         

        // Maximum screen brightness
        WindowManager.LayoutParams screenParams = getWindow().getAttributes();
        // Full brightness for this window only, not the system setting.
        screenParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
        // turn OFF screen sleep mode
        screenParams.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        getWindow().setAttributes(screenParams);

        // Restore data from INTENT
        Bundle extras = getIntent().getExtras();

        LightMode = Global.LightMode;
        // getExtras returns null when the launching intent has no extras, so the caller must
        // supply at least one; isRestarted reads as false when absent.
        isRestarted = extras.getBoolean("isRestarted");

        customText = ((TextView) findViewById(R.id.screenCustomText));
        customText.setVisibility(View.VISIBLE);
        // Removes any drawable background before the colour is set; candle mode later replaces it
        // with its images.
        screenLayout.setBackgroundDrawable(null);
        // Set screen background to black
        screenLayout.setBackgroundColor(colorBlack);
        if (LightMode == FlashLightPro.LIGTH_CUSTOM)
        {
            // The note is shown only when the custom text preference equals "Text" exactly.
            if (FlashLightPro.prefCustomText.equals("Text"))
            {
                 // Show warning message for LONG time
                 CharSequence text_msg1 = getText(R.string.preferences_custom_note);
                 Toast messageToast = Toast.makeText(this, text_msg1, Toast.LENGTH_LONG);
                 messageToast.setGravity(Gravity.BOTTOM, 0, 0);
                 messageToast.show();
            }
            makeCustomScreen();
        }
        else if (LightMode == FlashLightPro.LIGTH_CANDLE)
        {
        	sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        	sensorManager.registerListener(this,
        	        sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),
        	        SensorManager.SENSOR_DELAY_UI);

        	// The hint toast appears only when isRestarted is false.
        	if (!isRestarted)
        	{
            	// Show warning message for SHORT time
                CharSequence text_msg1;
            	// A device without an orientation sensor gets the no-sensor message instead of the
            	// shake hint.
            	if (sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION) != null)
            	{
	                 text_msg1 = getText(R.string.candle_shake_it);
            	}
            	else
            	{
            		text_msg1 = getText(R.string.no_sensor_message);
            	}
                Toast messageToast = Toast.makeText(this, text_msg1, Toast.LENGTH_SHORT);
                messageToast.setGravity(Gravity.BOTTOM, 0, 0);
               	messageToast.show();
        	}
            customText.setVisibility(View.GONE);
            // The stable cycle always starts from image 0.
            candle_stable_state = 0;
        	makeCandleScreen();
        }
        else
        {
            customText.setVisibility(View.GONE);
            // Draw black background
            rectangleView = new Rectangles(this, 0, 0, displayWidht, displayHeight, colorBlack);
            screenLayout.addView(rectangleView);
            if (LightMode == FlashLightPro.LIGTH_WHITE)
            {
                // White mode sets both paints once and starts no timer.
                makeWhiteScreen();
            }
            else if (LightMode == FlashLightPro.LIGTH_STOP)
            {
                // Initialize parameters 
                currentColorBright = true; 
                // Starting bright means the first tick, which fires at once, paints black. Help
                // mode leaves the flag at its default false, so its first tick paints white.
                makeStopScreen();
            }
            else if (LightMode == FlashLightPro.LIGTH_FLASHER)
            {
                makeFlasherScreen();
            }
            else if (LightMode == FlashLightPro.LIGTH_HELP)
            {
            	makeHelpScreen();
            }
        }
    }
    
	/**
	 * Any touch ends the screen. It stops the stable candle loop, returns RESULT_OK with
	 * StartTimer set to true, and marks the pause as touch-caused.
	 */
	public boolean onTouchEvent(MotionEvent me) {

		if (threadStableCandle != null && threadStableCandle.isAlive())
        {
            candleStableLoopIsOn = false; 
            threadStableCandle.interrupt();
        }

		Intent answer = new Intent();
		answer.putExtra("StartTimer", true);
		setResult(RESULT_OK, answer);
		// Must be set before finish, because finish leads to onPause, which reads this flag.
		pausedByTouching = true;
		finish();
		return super.onTouchEvent(me);
	}

    /**
     * Ticks every 350 ms, starting at once. Each tick toggles between red and black, so one full
     * on and off cycle takes 700 ms.
     */
    private void makeStopScreen()
    {
        timerStopScreen = new Timer();
        changeStopScreen = new TimerTask() {
            public void run() 
            {
                drawStopOnUI();
            }
        };
        long changeDelay = 350;
        timerStopScreen.schedule(changeStopScreen, 0, changeDelay);
    }

    /**
     * Same timing as the stop screen, but drawHelpOnUI toggles between white and black.
     */
    private void makeHelpScreen()
    {
        timerStopScreen = new Timer();
        TimerTask changeStopScreen = new TimerTask() {
            public void run() 
            {
                drawHelpOnUI();
            }
        };
        long changeDelay = 350;
        timerStopScreen.schedule(changeStopScreen, 0, changeDelay);
    }

    /**
     * Starts the seven-step flasher pattern from step 0 and advances one step per tick.
     */
    private void makeFlasherScreen()
    {
        currentFlasherState = 0;
        timerStopScreen = new Timer();
        TimerTask changeStopScreen = new TimerTask() {
            public void run() 
            {
                drawFlasherOnUI();
            }
        };
        long changeDelay = 100;                 // 1/10 sec
        timerStopScreen.schedule(changeStopScreen, 0, changeDelay);
    }

    private void makeWhiteScreen()
    {
    	rectangleView.mPaintTop.setColor(colorWhite);
    	rectangleView.mPaintBottom.setColor(colorWhite);
    }

    /**
     * Colours the layout and styles the text from the FlashLightPro preferences, then attaches a
     * rotation animation that stays at its final angle because of fill-after.
     */
    private void makeCustomScreen()
    {
        screenLayout.setBackgroundColor(FlashLightPro.prefCustomScreenColor);
        customText.setText(FlashLightPro.prefCustomText); 
        // prefCustomFontSize must hold an integer string, since parseInt throws on anything else;
        // for example "24" gives a 24 sp text size.
        customText.setTextSize(Integer.parseInt(FlashLightPro.prefCustomFontSize));
        customText.setTextColor(FlashLightPro.prefCustomTextColor);
        // The cast needs text_rotation to load as a single rotate animation; a set or any other
        // type would throw ClassCastException.
        RotateAnimation textRotation = (RotateAnimation) AnimationUtils.loadAnimation(this, R.anim.text_rotation);
        textRotation.setFillAfter(true);
        customText.setAnimation(textRotation);
    }

    protected void onStop()
    {
        super.onStop();
    }
    
    /**
     * Runs on the Timer thread, so the colour change is posted with runOnUiThread, because views
     * may only be changed on the UI thread. invalidate then redraws the rectangle with the new
     * paints.
     */
    private void drawStopOnUI()
    {
        runOnUiThread(new Runnable() {
            public void run() 
             {
                if (currentColorBright == false)
                {
                    rectangleView.mPaintTop.setColor(colorRed);
                    rectangleView.mPaintBottom.setColor(colorRed);
                    rectangleView.invalidate();
                    currentColorBright = true;
                }
                else
                {
                    rectangleView.mPaintTop.setColor(colorBlack);
                    rectangleView.mPaintBottom.setColor(colorBlack);
                    rectangleView.invalidate();
                    currentColorBright = false;
                }
              }
            });
    }

    /**
     * Same toggle as drawStopOnUI with white as the bright colour; both read and write
     * currentColorBright.
     */
    private void drawHelpOnUI()
    {
        runOnUiThread(new Runnable() {
            public void run() 
             {
                if (currentColorBright == false)
                {
                    rectangleView.mPaintTop.setColor(colorWhite);
                    rectangleView.mPaintBottom.setColor(colorWhite);
                    rectangleView.invalidate();
                    currentColorBright = true;
                }
                else
                {
                    rectangleView.mPaintTop.setColor(colorBlack);
                    rectangleView.mPaintBottom.setColor(colorBlack);
                    rectangleView.invalidate();
                    currentColorBright = false;
                }
              }
            });
    }
    
    /**
     * Step colours, top then bottom: red/blue, blue/red, red/red, red/blue, blue/red, blue/blue,
     * white/white. After step 6 the state becomes 7.
     */
    private void drawFlasherOnUI()
    {
        runOnUiThread(new Runnable() {
            public void run() 
             {
                // The wrap happens at the start of the tick after step 6, so state 7 is never
                // drawn and that tick draws step 0.
                if (currentFlasherState > 6)
                {
                    currentFlasherState = 0;
                }                
                if (currentFlasherState == 0)
                {
                    rectangleView.mPaintTop.setColor(colorRed);
                    rectangleView.mPaintBottom.setColor(colorBlue);
                    rectangleView.invalidate();
                    currentFlasherState ++;
                }
                else if (currentFlasherState == 1)
                {
                    rectangleView.mPaintTop.setColor(colorBlue);
                    rectangleView.mPaintBottom.setColor(colorRed);
                    rectangleView.invalidate();
                    currentFlasherState ++;
                }
                else if (currentFlasherState == 2)
                    {
                        rectangleView.mPaintTop.setColor(colorRed);
                        rectangleView.mPaintBottom.setColor(colorRed);
                        rectangleView.invalidate();
                        currentFlasherState ++;
                    }
                else if (currentFlasherState == 3)
                {
                    rectangleView.mPaintTop.setColor(colorRed);
                    rectangleView.mPaintBottom.setColor(colorBlue);
                    rectangleView.invalidate();
                    currentFlasherState ++;
                }
                else if (currentFlasherState == 4)
                {
                    rectangleView.mPaintTop.setColor(colorBlue);
                    rectangleView.mPaintBottom.setColor(colorRed);
                    rectangleView.invalidate();
                    currentFlasherState ++;
                }
                else if (currentFlasherState == 5)
                {
                        rectangleView.mPaintTop.setColor(colorBlue);
                        rectangleView.mPaintBottom.setColor(colorBlue);
                        rectangleView.invalidate();
                        currentFlasherState ++;
                }
                else if (currentFlasherState == 6)
                {
                        rectangleView.mPaintTop.setColor(colorWhite);
                        rectangleView.mPaintBottom.setColor(colorWhite);
                        rectangleView.invalidate();
                        currentFlasherState ++;
                }
            }
            });
     }
    
    /**
     * Starts a new stable-loop thread; it is called from onCreate and from onSensorChanged when
     * the candle is quiet.
     */
    private void makeCandleScreen()
    {
        threadStableCandle = new Thread(new Runnable() {
            public void run() {
            	showStableCandleAnimation();
            }
        });
        // Set before start so the loop's first check passes.
        candleStableLoopIsOn = true;
        try
        {
            threadStableCandle.start();    
        }
        catch(Exception e)
        {
    		Log.v("myApp", "Error starting candle loop! " + e.toString());
        }
    }
    
    /**
     * Runs on its own thread. Each pass posts the next of the three images to the UI thread,
     * advances candle_stable_state and sleeps for a random time, until candleStableLoopIsOn is
     * cleared.
     */
    private void showStableCandleAnimation()
    {
    	while (candleStableLoopIsOn)
    	{
    		Log.v("myApp", "loop...");
	        if (candle_stable_state == 0)
	        {
	            runOnUiThread(new Runnable() {
	                public void run() 
	                 {
            			screenLayout.setBackgroundResource(R.drawable.candle_stable0);
	                 }
	                });
	            candle_stable_state = 1;
		        // Example: Math.random() gives 0.1, which makes 250 ms, raised to 500; 0.6 gives
		        // 1500 ms, kept as is.
		        long candleDurationMs = (long) (Math.random()*maxStableCandleDuration);
		        if (candleDurationMs < minStableCandleDuration) candleDurationMs = minStableCandleDuration;
		        try
		        {
		            // An interrupt ends the sleep early. The loop then stops only if
		            // candleStableLoopIsOn was already cleared; otherwise it goes on to the next
		            // image.
		            Thread.sleep(candleDurationMs);
		        }
		        catch(InterruptedException ie)
		        {
		            ie.printStackTrace();
		        }
	        }
	        else if (candle_stable_state == 1)
	        {
	            runOnUiThread(new Runnable() {
	                public void run() 
	                 {
	           			screenLayout.setBackgroundResource(R.drawable.candle_stable1);
	                 }
	                });
	            candle_stable_state = 2;
	            long candleDurationMs = (long) (Math.random()*maxStableCandleDuration);
		        if (candleDurationMs < minStableCandleDuration) candleDurationMs = minStableCandleDuration;
		        try
		        {
		            Thread.sleep(candleDurationMs);
		        }
		        catch(InterruptedException ie)
		        {
		            ie.printStackTrace();
		        }
	        }
	        else
	        {
	            runOnUiThread(new Runnable() {
	                public void run() 
	                 {
	           			screenLayout.setBackgroundResource(R.drawable.candle_stable2);
	                 }
	                });
	            candle_stable_state = 0;
	            long candleDurationMs = (long) (Math.random()*maxStableCandleDuration);
		        if (candleDurationMs < minStableCandleDuration) candleDurationMs = minStableCandleDuration;
		        try
		        {
		            Thread.sleep(candleDurationMs);
		        }
		        catch(InterruptedException ie)
		        {
		            ie.printStackTrace();
		        }
	        }
    	}
    }
    
    /**
     * Plays frames 1, 2, 3, 2, 1 for 50 ms each, about 250 ms in all, then clears candleWindIsOn
     * so sensor readings are handled again. It is synchronized on the activity, as is the left
     * animation, so the two never run at the same time. An interrupt during a sleep throws out
     * before the flag is cleared; onPause clears it itself.
     */
    private synchronized void showRightCandleAnimation() throws InterruptedException
    {
    	long candleDurationMs = 50;
        runOnUiThread(new Runnable() {
            public void run() 
             {
       			screenLayout.setBackgroundResource(R.drawable.candle_right1);
             }
            });
		Thread.sleep(candleDurationMs);
        runOnUiThread(new Runnable() {
            public void run() 
             {
       			screenLayout.setBackgroundResource(R.drawable.candle_right2);
             }
            });
		Thread.sleep(candleDurationMs);
        runOnUiThread(new Runnable() {
            public void run() 
             {
       			screenLayout.setBackgroundResource(R.drawable.candle_right3);
             }
            });
		Thread.sleep(candleDurationMs);
        runOnUiThread(new Runnable() {
            public void run() 
             {
       			screenLayout.setBackgroundResource(R.drawable.candle_right2);
             }
            });
		Thread.sleep(candleDurationMs);
        runOnUiThread(new Runnable() {
            public void run() 
             {
       			screenLayout.setBackgroundResource(R.drawable.candle_right1);
             }
            });
		Thread.sleep(candleDurationMs);
		candleWindIsOn = false;
    }

    /**
     * Mirror of showRightCandleAnimation using the left frames, with the same 50 ms steps and the
     * same flag handling at the end.
     */
    private synchronized void showLeftCandleAnimation() throws InterruptedException
    {
    	long candleDurationMs = 50;
        runOnUiThread(new Runnable() {
            public void run() 
             {
       			screenLayout.setBackgroundResource(R.drawable.candle_left1);
             }
            });
		Thread.sleep(candleDurationMs);
        runOnUiThread(new Runnable() {
            public void run() 
             {
       			screenLayout.setBackgroundResource(R.drawable.candle_left2);
             }
            });
		Thread.sleep(candleDurationMs);
        runOnUiThread(new Runnable() {
            public void run() 
             {
       			screenLayout.setBackgroundResource(R.drawable.candle_left3);
             }
            });
		Thread.sleep(candleDurationMs);
        runOnUiThread(new Runnable() {
            public void run() 
             {
       			screenLayout.setBackgroundResource(R.drawable.candle_left2);
             }
            });
		Thread.sleep(candleDurationMs);
        runOnUiThread(new Runnable() {
            public void run() 
             {
       			screenLayout.setBackgroundResource(R.drawable.candle_left1);
             }
            });
		Thread.sleep(candleDurationMs);
		candleWindIsOn = false;
    }
		  
    
	/**
	 * Required by SensorEventListener; accuracy changes are ignored.
	 */
	public void onAccuracyChanged(Sensor sensor, int accuracy) 
	{
	}

	/**
	 * Turns each orientation reading into a wind strength: the rounded values[2] minus the
	 * previous reading. Example: old 3 and new 15 give 12, above 8, so the right animation plays;
	 * old 3 and new -7 give -10, so the left one plays; a change within plus or minus 8 restarts
	 * the stable loop when neither the loop nor an animation is running.
	 */
	public void onSensorChanged(SensorEvent event) 
	{
		int newSensorValue;
		// Readings that arrive during an animation are dropped without updating oldSensorValue, so
		// the next difference is measured from the last reading taken before it.
		if (candleWindIsOn)
		{
    		Log.v("myApp", "Candle wind already On");
		}
		else
		{
		    newSensorValue = Math.round(event.values[2]);
    		windStrength = newSensorValue - oldSensorValue;
    		oldSensorValue = newSensorValue;
    		Log.v("myApp", "Sensor changed=" + Integer.toString(windStrength));
    		if (windStrength > 8)
    		{
        		threadWindCandle = new Thread (new Runnable() {
        			public void run() {
        				// The wind thread stops the stable loop itself: it clears the loop flag
        				// and interrupts the sleeping thread before it starts animating.
        				candleStableLoopIsOn = false;
        				candleWindIsOn = true;
        				try
        				{
        		            if (threadStableCandle != null)
        		            {
        		            	threadStableCandle.interrupt();
        			            threadStableCandle = null;
        		            }
        					showRightCandleAnimation();
        				}
        				catch(Exception e)
        		        {
        		    		Log.v("myApp", "Error in right candle animation! " + e.toString());
        		        }
        		}});
        		// Also set here, not only inside the thread, so readings that arrive before the
        		// new thread runs are already ignored.
        		candleWindIsOn = true;
        		threadWindCandle.start();
        	}
    		else if (windStrength < -8)
    		{
        		threadWindCandle = new Thread (new Runnable() {
        			public void run() {
        				candleStableLoopIsOn = false;
        				candleWindIsOn = true;
        				try
        				{
        		            if (threadStableCandle != null)
        		            {
        		            	threadStableCandle.interrupt();
        			            threadStableCandle = null;
        		            }
        					showLeftCandleAnimation();
        				}
        				catch(Exception e)
        		        {
        		    		Log.v("myApp", "Error in left candle animation! " + e.toString());
        		        }
        		}});
        			candleWindIsOn = true;
        			threadWindCandle.start();
    		}
    		else if (candleStableLoopIsOn == false && candleWindIsOn == false)
    		{
        		Log.v("myApp", "Restart loop thread");
    			makeCandleScreen();
    		}
		}
	}
}
