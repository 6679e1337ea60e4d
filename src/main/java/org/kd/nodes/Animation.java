/*
 * Groups frames under a name and a duration. addFrame loads an image through the shared bitmap
 * cache, which counts a reference for it, and dispose gives each frame's reference back and
 * empties the list.
 */
package org.kd.nodes;

import java.util.ArrayList;

import geometry.Rect2;

// A named list of frames, each keeping an image and the rect to draw from it
public final class Animation {
  private String name;
  private float duration;
  
  ArrayList<Frame> frames;
  
  protected Animation( String name ) {
    this.duration = 0.f;
    this.name = name;
    this.frames = new ArrayList<Frame>();
  }
  
  protected Animation( String name, float duration, ArrayList<Frame> frames ) {
    this.duration = duration;
    this.name = name;
    this.frames = new ArrayList<Frame>();
    // Copies into a fresh list, so later changes to the caller's list do not reach this animation;
    // the Frame objects themselves stay shared.
    this.frames.addAll( frames );
  }
  
  /**
   * Load the fileRes, create a CachedImage then add that to the list of frames
   */
  public void addFrame( String fileRes ) {
    BitmapCache bitCache = BitmapCache.getInstance();
    CachedImage image = bitCache.load( fileRes );

    // The source rect starts at 0,0 and takes the whole image size, so the frame draws the full
    // image.
    Rect2 rect = Rect2.make( 0, 0, 0, 0 );
    rect.size = image.getSize();
    
    Frame frame = new Frame( image, rect );
    
    frames.add( frame );
  }
  
  public static Animation create( String name ) {
    Animation animation = new Animation( name );
    return animation;
  }
  
  public static Animation createWithFrames(  String name, float delay, ArrayList<Frame> frames ) {
    Animation animation = new Animation( name, delay, frames );
    return animation;
  }
  
  public float getDuration() {
    return duration;
  }
  
  public ArrayList<Frame> getFrames() {
    return frames;
  }
  
  public String getName() {
    return name;
  }
  
  public void dispose() {
    Frame frame;
    for( int i=0; i<frames.size(); i++ ) {
      frame = frames.get( i );
      // One release per frame matches the one reference load counted in addFrame. The bitmap is
      // recycled only when no other holder remains.
      CachedImage.releaseIfUnused( frame.image );
      frame.image = null;
    }
    frames.clear();
  }
}
