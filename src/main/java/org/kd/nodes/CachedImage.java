/*
 * Wraps one Bitmap with its size and a reference count shared by BitmapCache and its callers.
 * setBitmap and retain add one, and release subtracts one and recycles the bitmap once the count
 * drops below one. It also reads the pixels back in two channel orders.
 */
package org.kd.nodes;

import android.graphics.Bitmap;

import geometry.Size;

public final class CachedImage {
  private int refCount;
  
  private Bitmap bitmap;
  private Size size;
  
  public CachedImage() {
    
  }
  
  public static CachedImage fromName( String url ) {
    BitmapCache bitCache = BitmapCache.getInstance();
    CachedImage image = bitCache.load( url );
    return image;
  }
  
  public static CachedImage fromBitmap( Bitmap bitmap ) {
    BitmapCache bitCache = BitmapCache.getInstance();
    return bitCache.obtain( bitmap, null );
  }
  
  public static void releaseIfUnused( CachedImage image ) {
    if( image != null ) {
      // The count is lowered even when no bitmap is set; only the recycle step needs a bitmap.
      image.refCount -= 1;
      if( image.bitmap != null ) {
        if( image.refCount < 1 ) {
          BitmapCache bitCache = BitmapCache.getInstance();
          // Remove also from cache
          bitCache.remove2( image );
          if( image.bitmap.isRecycled() == false ) {
            image.bitmap.recycle();
            image.bitmap = null;
          }          
        }
      }
    }
  }
  
  public int[] getArgbPixels() {
    int imgWidth  = getBitmap().getWidth();
    int imgHeight = getBitmap().getHeight();
    int[] pixels  = new int[imgWidth * imgHeight];
    
    getBitmap().getPixels( pixels, 0, imgWidth, 0, 0, imgWidth, imgHeight );
    int alpha, red, green, blue, color, pos;
    for( int y=0; y<imgHeight; y++ ) {
      for( int x=0; x<imgWidth; x++ ) {
        pos     = y * imgWidth + x;
        color   = pixels[pos];
        // Swaps red and blue while keeping alpha and green. For example, 0xFF112233 becomes
        // 0xFF332211.
        red     = (color >> 16) & 0xFF;
        green   = (color >> 8)  & 0xFF;
        blue    = (color >> 0)  & 0xFF;
        alpha   = (color >> 24) & 0xFF;
        
        // - Re-entry into colors 4 components
        pixels[pos] = ( (blue)  << 16 ) |
                      ( (green) << 8  ) |
                      ( (red)   << 0  ) |
                      ( (alpha) << 24 );
      }
    }
    return pixels;
  }
  
  /**
   * Returns packed ARGB ints exactly as Bitmap gives them, unlike getArgbPixels.
   */
  public int[] getPixels() {
    int imgWidth  = getBitmap().getWidth();
    int imgHeight = getBitmap().getHeight();
    int[] pixels  = new int[imgWidth * imgHeight];
    getBitmap().getPixels( pixels, 0, imgWidth, 0, 0, imgWidth, imgHeight );
    return pixels;
  }
  
  /**
   * pixels must hold at least width*height ints, and width and height must fit inside the bitmap,
   * since width is also the row stride.
   */
  public int[] readPixels( final int[] pixels, int width, int height ) {
    getBitmap().getPixels( pixels, 0, width, 0, 0, width, height );
    return pixels;
  }
  
  public Bitmap getBitmap() {
    return bitmap;
  }
  
  public Size getSize() {
    return size;
  }
  
  public void setBitmap( Bitmap bitmap ) {
    // The bitmap must be non-null. Each call adds a reference, even when it replaces an earlier
    // bitmap.
    Size size = Size.of( bitmap.getWidth(), bitmap.getHeight() );
    this.bitmap = bitmap;
    this.size   = Size.of( size.width, size.height );
    retain();
  }
  
  public void release() {
    CachedImage.releaseIfUnused( this );
  }
  
  public void retain() {
    refCount++;
  }
}
