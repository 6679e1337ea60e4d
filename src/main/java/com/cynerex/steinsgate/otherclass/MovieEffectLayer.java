/*
 * Plays a numbered-image animation by swapping this view's image on a scheduled tick.
 * initWithMovieName sets the frame count and tick interval from the movie name; any other name
 * keeps the 0.08 s interval and a zero frame count. startEffect registers update, which shows the
 * next "<name>_<frame>" image and wraps back to frame 0.
 */
package com.cynerex.steinsgate.otherclass;

import scheduler.Updatable;

import java.util.Timer;

import geometry.Rect2;

import org.kd.layers.AnimatedImageView;
import org.kd.nodes.CachedImage;

import unnamed.StringTable;

public class MovieEffectLayer extends AnimatedImageView implements Updatable {

	int maxFrameCnt;
	int currentFrame;
	
	String movieName;
	float timer_interval;
	
	Timer effectTimer;
	
	public void initWithMovieName(String moviename, Rect2 pos) {
		
		setValue(StringTable.getString(1940), StringTable.getString(2364));
		
		movieName = moviename;
		
		this.setFrame(pos);
		timer_interval = 0.08F;
		currentFrame = 0;
		
		if(movieName.equals("title"))
		{
			// Frames are numbered 0 to maxFrameCnt-1, so "title" uses frames 0 to 100.
			maxFrameCnt = 101;
		}
		else if(movieName.equals("imv003"))
		{
			maxFrameCnt = 11;
			timer_interval = 0.2f;
		}
		else if(movieName.equals(StringTable.getString(2365)))
		{
			maxFrameCnt = 41;
			timer_interval = 0.2f;
		}
		else if(movieName.equals(StringTable.getString(2366)))
		{
			maxFrameCnt = 21;
			timer_interval = 0.2f;
		}
		else if(movieName.equals(StringTable.getString(2367)))
		{
			maxFrameCnt = 41;
			timer_interval = 0.2f;
		}
		else if(movieName.equals("imv050"))
		{
			maxFrameCnt = 7;
			timer_interval = 0.1f;
		}
		else if(movieName.equals("imv047"))
		{
			maxFrameCnt = 31;
			timer_interval = 0.03f;
		}
	}
	
	public void refreshEffectLayer(Object obj)
	{
		// With an unmatched name maxFrameCnt stays 0, so every tick shows frame 0.
		if(currentFrame>=maxFrameCnt)
			currentFrame = 0;
		
		// For example, "imv050" at frame 3 loads "imv050_3".
		String imgName = String.format("%s_%d", movieName, currentFrame);
		CachedImage img = CachedImage.fromName(imgName);
		this.setImage(img);
		
		currentFrame++;
	}
	
	public void startEffect() {
		// Clears any earlier registration before scheduling with the current timer_interval.
		stopEffect();
		schedule(this, timer_interval);
	}
	
	public void stopEffect() {
		unschedule(this);
	}

	@Override
	public void update(float dt) {
		refreshEffectLayer(this);
	}	
}
