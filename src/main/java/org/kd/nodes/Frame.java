package org.kd.nodes;

import geometry.Point;
import geometry.Rect2;

// A Frame is just an object that keeps a reference of a CachedImage and a rect to draw
public final class Frame {
  /**
   * Package-private so Animation.dispose can null the image directly.
   */
  Rect2 rect;
  CachedImage image;

  /**
   * Holds the image without retaining it; the owner manages the count.
   */
  protected Frame( CachedImage image, Rect2 rect ) {
    this.image  = image;
    this.rect   = rect;
  }

  public static Frame create( CachedImage image, Rect2 rect, Point offset ) {
    Frame frame = new Frame( image, rect );
    return frame;
  }

  public CachedImage getImage() {
    return image;
  }

  public Rect2 getRect() {
    return Rect2.copy( this.rect );
  }
}
