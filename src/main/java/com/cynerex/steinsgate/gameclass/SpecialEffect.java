/*
 * Shows a time-leap counter: a date and time drawn as digit bitmaps that step from a start moment
 * toward an end moment, on a view attached to a background layer. initSpecailEffect ends any
 * earlier run, reads the dates and speed from an info map, attaches the layer, loads the digit
 * images and draws the first frame. startEffect then registers the object with EventScheduler at
 * 0.02 s intervals. Each timeleapEffectCallback call moves the shown time back and redraws it, and
 * the call that reaches the end clears engine flag 2472.
 */
package com.cynerex.steinsgate.gameclass;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.util.Log;

import scheduler.EventScheduler;

import java.util.Date;
import java.util.HashMap;

import geometry.Size;

import org.kd.actions.interval.ScaleTo;
import org.kd.layers.AnimatedImageView;
import org.kd.nodes.CachedImage;
import org.kd.nodes.KDNode;

import unnamed.StringTable;

public class SpecialEffect {
	public boolean isStarted = false;
	GameEngine m_pEngine;
	public BGLayer m_buffer;
	HashMap<String, Object> effectInfo;
	/**
	 * The moment currently shown; the callback moves it back each tick and replaces it with
	 * endDate once it passes that point.
	 */
	private Date startDate;
	private Date endDate;
	/**
	 * Extra minutes taken off per tick, on top of a fixed 2.
	 */
	private int speed;
    /**
     * Digit bitmaps indexed by digit value 0 to 9; null after cleanDigitImages until
     * loadDigitImages runs.
     */
    private CachedImage[] digitImages;
    public AnimatedImageView timeleapLayer;
	// constants
	public static final int SE_TYPE_TIMELEAP	= 0;
	public static final int DIGIT_Y = 20;
	
	int m_nType;
	
	public SpecialEffect()
	{
    this.digitImages = new CachedImage[10];      
	}

	
	public void initWithEngine(GameEngine pEngine){
		m_pEngine = pEngine;
		effectInfo = new HashMap<String, Object>();
	}
	
	private int getIntForKey(String string){
		return GlobalMacro.ObjectToInt(effectInfo.get(string));
	}
	
	private Object getObjectForKey(String string) {
		return effectInfo.get(string);
	}
	
	private void SET_FLAG(int fl,boolean v){
		m_pEngine.setFlag(fl, v);
	}	
	private String strFromDate(Date date){
		if (date != null) 
		{
			int month = date.getMonth();
		    int day = date.getDate();
		    int hour = date.getHours();
		    int minute = date.getMinutes();
			return String.format("%d月%d日 %d時 %d分", month ,day ,hour ,minute);
		}
		return "";
	}
	
	/**
	 * Decodes MMDD and HHMM integers onto the current year and seconds: 1231 and 2359 give month
	 * index 11, day 31, 23:59. The day is set to 1 before the month, so a current day of 31 cannot
	 * roll a 30-day month into the next month.
	 */
	private Date dateFromStr(int date,int time){
	    int month =  date / 100 - 1;
	    int day =  date % 100;
	    int hour =  time / 100;
	    int minute =  time % 100;
	    Date startDate = new Date();
	    startDate.setDate( 1 );
	    startDate.setMonth( month );
	    startDate.setDate( day );
	    startDate.setHours( hour );
	    startDate.setMinutes(minute);
	    return startDate;

	}
	
	private void log(){
	    String dateTip = String.format("%s = %s", strFromDate(startDate) , strFromDate( endDate ));
	    Log.i(StringTable.getString(2095), dateTip);
	}

	public void initSpecailEffect( int type , HashMap<String, Object> info)
	{
		// Stops any running schedule and releases the digit images before the new settings are
		// read.
		endEffect();
		
		this.m_nType = type;
		effectInfo = info;

	    int startD = getIntForKey(StringTable.getString(1921));
	    int startT = getIntForKey("startTime");
	    int endD = getIntForKey(StringTable.getString(2097));
	    int endT = getIntForKey(StringTable.getString(2098));
	    speed = getIntForKey(StringTable.getString(2099));
	    
	    startDate = dateFromStr( startD,startT );
	    endDate = dateFromStr( endD,endT );
		m_buffer = (BGLayer) effectInfo.get("buffer");
		
		int indx = getIntForKey("buffer_index");
		
	    if ( this.m_nType == SE_TYPE_TIMELEAP )
	    {
	        int newAlpha = GlobalMacro.ObjectToInt(m_pEngine.getValueForVariable(3273));
	        int newSize = GlobalMacro.ObjectToInt(m_pEngine.getValueForVariable(3274));
	        int newPRI = GlobalMacro.ObjectToInt(m_pEngine.getValueForVariable(3272));
	        
	        // The size variable is 16.16 fixed point: 65536 scales to 1.0 and 98304 to 1.5.
	        ScaleTo scale =   ScaleTo.create(1.3f , (float)(newSize / 65536.0) , (float)(newSize / 65536.0));
	        
	        m_buffer.runAction(scale);
	        
	        m_buffer.setOpacity(GlobalMacro.checkOpacity(newAlpha));
	        m_buffer.setTag(newPRI);
	        m_buffer.setVisible(true);
	        // Turns on the engine flag numbered 2400 plus the buffer index.
	        m_pEngine.setOnlyFlag(indx+ 2400  ,true);
	        m_buffer.renderContent(0);
			m_pEngine.m_pDisplay.insertLayer(m_buffer);
	        
	        this.timeleapLayer =new AnimatedImageView();
	        // An 800 by 164 strip centered at (400, 240); the digit x offsets in the callback run
	        // from 2 to 640 across it.
	        this.timeleapLayer.setFrame(0.0f,0.0f,800,164);
	        this.timeleapLayer.setCenter(400,240.0f);
	        // Uses the buffer's priority tag.
	        this.timeleapLayer.setTag(m_buffer.getTag());    
	        m_buffer.addSubview(this.timeleapLayer);
	        effectInfo.put(StringTable.getString(2100), this.timeleapLayer);
	    }
	    loadDigitImages();
	    // isStarted is false after endEffect, so this first draw shows the start moment without
	    // stepping it.
	    timeleapEffectCallback(0f);
	}
	
	public void startEffect()
	{
        // Removing the entry first keeps a repeated start from registering the object twice.
        EventScheduler.instance().unschedule(StringTable.getString(2096),this);
	    if ( this.m_nType == SE_TYPE_TIMELEAP )
	    {
	        float intervalTime =  0.02f;
	        EventScheduler.instance().schedule(StringTable.getString(2096),this,intervalTime,false);
	        isStarted = true;
	    }
	}
	/**
	 * Unregisters from the scheduler and releases the digit images; initSpecailEffect calls this
	 * first, so every new setup starts stopped.
	 */
	public void endEffect(){
		 EventScheduler.instance().unschedule(StringTable.getString(2096),this);
		isStarted = false;
		timeleapLayer = null;
        cleanDigitImages();
	}
	
	public void setSpecailEffectPRI(int indx)
	{
	 	AnimatedImageView pEffect =(AnimatedImageView) effectInfo.get(StringTable.getString(2101));
	    if(pEffect==null) return;
	    
	    if ( this.m_nType == SE_TYPE_TIMELEAP )
	    {
	        int newPRI = GlobalMacro.ObjectToInt(m_pEngine.getValueForVariable(3272));
	        // Detached and inserted again through the display, with the new tag set in between.
	        pEffect.removeFromParentAndCleanup(false);
	        pEffect.setTag(newPRI);
	        
			m_pEngine.m_pDisplay.insertLayer(pEffect);
	    }
	}
	
	public void setSpecailEffectAlpha(int indx)
	{
		AnimatedImageView pEffect =(AnimatedImageView) effectInfo.get(StringTable.getString(2101));
	    if( null == pEffect)
	        return;
	    
	    if ( this.m_nType == SE_TYPE_TIMELEAP )
	    {
	        int newAlpha = GlobalMacro.ObjectToInt(m_pEngine.getValueForVariable(3273));
	        pEffect.setOpacity(GlobalMacro.checkOpacity(newAlpha));
	    }
	}

	public void setSpecailEffectSize(int indx)
	{
		KDNode pEffect = (AnimatedImageView) effectInfo.get(StringTable.getString(2101));
	    if(pEffect==null) return;
	    
	    if ( this.m_nType == SE_TYPE_TIMELEAP )
	    {
	        int newSize = GlobalMacro.ObjectToInt(m_pEngine.getValueForVariable(3274));
	        
	        // The same 16.16 fixed-point scale as in initSpecailEffect.
	        float scaleSize = (float)(newSize / 65536.0);
	        pEffect.runAction(ScaleTo.create(1.3f , scaleSize, scaleSize));
	    }
	}

    public void loadDigitImages() {
        // Recreates the array that cleanDigitImages set to null, so the effect can be set up
        // again.
        if (null == this.digitImages) {
            this.digitImages = new CachedImage[10];
        }

        for (int i = 0; i < 10; ++i) {
            String name = String.format( "timeleap_digit_%d", i );
            this.digitImages[i] = CachedImage.fromName( name );
        }
    }
    

	public void timeleapEffectCallback(float dt)
	{
	    // Once startDate has been clamped to endDate, or when both were equal from the start,
	    // nothing more is drawn.
	    if ( startDate.equals( endDate ))
	        return;

	    log();
		int speedUp = 2 ;
		
		long startDateLong = startDate.getTime();
		if(isStarted) {
			// Each started tick takes (speed + 2) minutes off: speed 3 removes 5 minutes, which is
			// 300000 ms.
			startDateLong -= (speed + speedUp ) * 60 * 1000;
		}
		startDate.setTime(startDateLong);
		
		// Once past the end, startDate becomes the endDate object itself, so the equality checks
		// here and at the top hold from then on.
		if(startDate.before(endDate) )
		startDate = endDate;
		
		AnimatedImageView pEffect = timeleapLayer;
		Size cSize = Size.of(pEffect.getFrame().size.width, pEffect.getFrame().size.height);
		
		CachedImage img = pEffect.getImage();
		Bitmap bitmap = null;
		
		// A new ARGB bitmap is made only when there is no image, or its bitmap is immutable or no
		// longer matches the frame size; otherwise the existing bitmap is redrawn in place.
		if( img == null
				|| img.getBitmap() == null
				|| img.getBitmap().isMutable() == false
				|| img.getBitmap().getWidth() != (int)cSize.width
				|| img.getBitmap().getHeight() != (int)cSize.height) {
			bitmap = Bitmap.createBitmap((int)cSize.width, (int)cSize.height, Bitmap.Config.ARGB_8888);
			img = CachedImage.fromBitmap(bitmap);
			( (AnimatedImageView)pEffect).setImage(img);
		}else {
			bitmap = img.getBitmap();
		}
		
		
		// create Canvas
		Canvas cav = new Canvas(bitmap); 
		// Clears the whole bitmap to transparent so the digits of the previous frame do not show
		// through.
		cav.drawColor(0, PorterDuff.Mode.CLEAR);
		
		Paint pa = new Paint();
		// getMonth is zero-based, hence the +1. Month and day drop a leading zero, while hour and
		// minute always draw two digits: 3 December 09:05 draws 1, 2, 3, 0, 9, 0, 5.
		int tMonth = startDate.getMonth() + 1;
		int tMonth_Shi = tMonth/10;
		if (tMonth_Shi != 0) {
			cav.drawBitmap(digitImages[tMonth_Shi].getBitmap(), 2, DIGIT_Y, pa);
		}
		int tMonth_Ge = tMonth%10;
		cav.drawBitmap(digitImages[tMonth_Ge].getBitmap(), 67, DIGIT_Y, pa);
		
		int tDay_Shi = startDate.getDate()/10;
		if (tDay_Shi != 0) {
			cav.drawBitmap(digitImages[tDay_Shi].getBitmap(), 157, DIGIT_Y, pa);	
		}
		int tDay_Ge = startDate.getDate()%10;
		cav.drawBitmap(digitImages[tDay_Ge].getBitmap(), 222, DIGIT_Y, pa);
		
		int tHour_Shi = startDate.getHours()/10;
		cav.drawBitmap(digitImages[tHour_Shi].getBitmap(), 411, DIGIT_Y, pa);
		int tHour_Ge = startDate.getHours()%10;
		cav.drawBitmap(digitImages[tHour_Ge].getBitmap(), 476, DIGIT_Y, pa);
		
		int tMinute_Shi = startDate.getMinutes()/10;
		cav.drawBitmap(digitImages[tMinute_Shi].getBitmap(), 575, DIGIT_Y, pa);
		int tMinute_Ge = startDate.getMinutes()%10;
		cav.drawBitmap(digitImages[tMinute_Ge].getBitmap(), 640, DIGIT_Y, pa);
		
		// Flag 2472 is cleared only on the tick that reaches endDate; later calls return at the
		// top.
		if ( startDate.equals( endDate ) )
		{
			SET_FLAG(2472 , false);
            return;
		}
	}

    /**
     * Releases each digit image through CachedImage.releaseIfUnused and drops the array;
     * loadDigitImages has to run before the next draw.
     */
    public void cleanDigitImages() {
        if (this.digitImages != null) {
            for(int i = 0; i < digitImages.length; i++) {
                CachedImage.releaseIfUnused(digitImages[i]);
            }
            digitImages = null;
        }   
    }

	
}
