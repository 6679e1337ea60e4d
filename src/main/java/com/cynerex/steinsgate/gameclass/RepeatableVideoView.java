/*
 * Plays video and turns the back key or a touch gesture into engine event 28677. The back key is
 * always consumed. Touches count only when m_bMovieControl is true and a single pointer is down.
 * ACTION_DOWN records the start point and time, and ACTION_UP sends the event if the finger moved
 * far horizontally or the press was short.
 */
package com.cynerex.steinsgate.gameclass;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.VideoView;

import java.util.Date;

import geometry.Point;

public class RepeatableVideoView extends VideoView
{
	public int repeatMode;
	public static final int MPMovieRepeatModeNone = 0;
	public static final int MPMovieRepeatModeOne = 1	;
	public GameEngine m_pEngine;
	public Point beginPT;
	public String videoPath = "";
	public long m_DownTime = 0;
	public boolean m_bMovieControl = false;
	
	public RepeatableVideoView(Context context,GameEngine engine)
	{
		super(context);
		m_pEngine = engine;
		repeatMode = MPMovieRepeatModeNone;
	}

	@Override
	public void setVideoPath(String filePath)
	{
		super.setVideoPath(filePath);
		// Keeps the path so other code can read which file is loaded.
		videoPath = filePath;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if (m_pEngine != null)
			{
				// The key is consumed even when no engine is attached.
				m_pEngine.eventProcess(28677);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (!m_bMovieControl)
		{
			return false;
		}
		if (event.getPointerCount()>1)
		{
			return false;
		}
		if(event.getAction()==MotionEvent.ACTION_DOWN){
		{
			Point touchPT = Point.of(event.getX(),event.getY());
			beginPT = touchPT;
			m_DownTime = (new Date()).getTime();
		}
		}			
		else if(event.getAction()==MotionEvent.ACTION_UP){
		{
			long upTime = (new Date()).getTime();
			// Only horizontal travel counts. A move from x 100 to x 400 (300 > 250) triggers the
			// event, and so does any release within 300 ms.
			float touchX = Point.of(event.getX(),event.getY()).x - beginPT.x;
			// 横向滑动较远或快速点击时发送返回事件
			if (Math.abs(touchX)>250||(upTime-m_DownTime)<300)
			{
				if (m_pEngine != null)
				{
					m_pEngine.eventProcess(28677);
				}
			}
		}
		}		
		// Returning true keeps this view receiving the rest of the gesture.
		return true;
	}
	
}
