/*
 * Keeps one process-wide map from names to reference-counted images. load reads a named image from
 * an override folder, a language folder, a default folder or the app assets, and undoes a byte
 * mask on the folder copies. obtain wraps a Bitmap the caller already has, under an optional key.
 * A hit from either method adds a reference, and CachedImage release drops the entry from this map
 * once the count falls below one.
 */
package org.kd.nodes;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.AppHolder;
import com.cynerex.steinsgate.gameclass.GlobalMacro;
import config.PathConfig;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import unnamed.StringTable;

public final class BitmapCache {
  private static BitmapCache instance = null;
  /**
   * Keyed by the exact string given to load or obtain, untrimmed, so names that differ in spaces
   * or case get separate entries.
   */
  private HashMap<String, CachedImage> images = null;
  
  private BitmapCache() {
    synchronized( BitmapCache.class ) {
      images = new HashMap<String, CachedImage>( 15 );
    }
  }
  
  public static void clearAll() {
    BitmapCache  btmCache = BitmapCache.instance;
    if( btmCache != null ) {
      // The values are copied to an array first because release can call remove2, which changes
      // the map's values while they are being walked.
      Object[] theValues = btmCache.images.values().toArray();
      for( Object value : theValues ) {
        CachedImage card = (CachedImage) value;
        card.release();
      }
      // Each entry is released only once. An image still held elsewhere keeps its bitmap but is no
      // longer in the map after the clear.
      btmCache.images.clear();
    }
  }
  
  public static BitmapCache getInstance() {
    synchronized( BitmapCache.class ) {
      // Created lazily under the class lock, so concurrent first calls share one instance.
      if( instance == null ) {
        instance = new BitmapCache();
      }
      return instance;
    }
  }
  
  /**
   * Create and retain a new CachedImage or obtain an existing retained CachedImage
   */
  public CachedImage obtain( Bitmap bitmap, String key ) {
    // Use key, get card from cache
    if( key != null ) {
      CachedImage holder = images.get( key );
      if( holder != null ) {
        // - Acquire and get
        holder.retain();
        // On a hit the passed bitmap is ignored, and the cached image is returned with one more
        // reference.
        return holder;
      }
    }
    
    // - Create a new cached card
    if( bitmap != null ) {
      CachedImage holder = new CachedImage();
      holder.setBitmap( bitmap );
      // Store keyed images in the cache, except keys with an excluded prefix
      if( key != null &&
              !key.startsWith( "SCREEN" ) &&
              !key.startsWith( "thumbIcon" ) ) {
        // Images with a null key or an excluded prefix are returned but never stored, so each such
        // call makes a separate image.
        images.put( key, holder );
      }
      return( holder );
    }
    
    
    return null;
  }
  
  /**
   * Loads an image from file if cache does not contain *& retain until you don't need it
   */
  public CachedImage load( String fileName ) {
    String excludedPrefix = StringTable.get( 2991 );
    String excludedName = StringTable.get( 1845 );
    
    // A hit skips all file access and only adds a reference, in the else branch at the end.
    CachedImage texImage = images.get( fileName );
    if( texImage == null ) {
      String useLang = "";
      String extension = StringTable.get( 1769 );
        
      // The new image has a zero count until setBitmap runs, so a skipped or failed decode returns
      // an image with no bitmap and no reference.
      texImage = new CachedImage();
      // Decode file if exists in the override folder, otherwise from the language folder or the assets
      DataInputStream imReader = null;
      Bitmap bitmap = null;
      try {
        // - Load image in the override folder first if exists
        boolean NetDataLoaded = false;
        {
          // The override path keeps the caller's case, while the language and default folders
          // below use the lowercased name.
          String tempPath = PathConfig.overridePath + fileName.trim() + extension;
          File fPath = new File( tempPath );
          if( fPath.exists() ) {
            long imageFileLength = fPath.length();
            final FileInputStream   fileIn = new FileInputStream( tempPath );
            imReader = new DataInputStream( new BufferedInputStream( fileIn ) );
            
            boolean done;
            int len;
            ByteArrayOutputStream byteArs = new ByteArrayOutputStream();
            byte bArr[] = new byte[1024];
            done = false;
            while( true ) {
              len = imReader.read( bArr );
              if ( len > 0 ) {
                // The first 100 bytes of the first chunk are XOR-masked
                if( done == false ) {
                  // Only the first chunk read is unmasked, by XORing its first 100 buffer
                  // positions. Bytes past len are never written, so a short chunk adds nothing
                  // extra.
                  for( int c=0; c<100; c++ ) {
                    bArr[c] = (byte) ( bArr[c] ^ 0x64 );
                  }
                  done = true;
                }
                byteArs.write( bArr, 0, len );
              } else {
                break;
              }
            }
            // The decode length is the file's size on disk, so the whole collected byte array is
            // decoded.
            bitmap = BitmapFactory.decodeByteArray( byteArs.toByteArray(), 0, (int) imageFileLength );
            // - Close streams
            byteArs.close();
            imReader.close();
            fileIn.close();
            NetDataLoaded = true;
          }
        }
        // - Excluded names that are missing in the override folder are not loaded at all
        if( NetDataLoaded == false ) {
          // -  Load LANG image only if available otherwise use default
          // - Test the language pack first
          String langPath = "";
          if( fileName.trim().equalsIgnoreCase( excludedName ) == false &&
              fileName.trim().startsWith( excludedPrefix ) == false ) {
          
            useLang             = GlobalMacro.getLangFolderName();
            boolean testDefault = useLang.equals( "" );
            String langDir      = StringTable.get( 1686 );
            if( testDefault == false ) {
              langPath = PathConfig.basePath + langDir + useLang + "/" + fileName.toLowerCase().trim() + extension;
              File lPath = new File( langPath );
              if( lPath.exists() == false ) {
                // Clearing useLang makes the next path basePath + langDir + "/" + name +
                // extension, which is the default folder.
                useLang   = "";
                testDefault = true;
              }
            }
            
            if( testDefault ) {
              langPath = PathConfig.basePath + langDir + useLang + "/" + fileName.toLowerCase().trim() + extension;
              File lPath = new File( langPath );
              if( lPath.exists() ) {
                long imageFileLength = lPath.length();
                FileInputStream  fileIn  = new FileInputStream( lPath );
                imReader = new DataInputStream( new BufferedInputStream( fileIn ) );
                boolean done;
                int len;
                ByteArrayOutputStream byteArs = new ByteArrayOutputStream();
                byte bArr[] = new byte[1024];
                done = false;
                while( true ) {
                  len = imReader.read( bArr );
                  if ( len > 0 ) {
                    if( done == false ) {
                      for( int c=0; c<100; c++ ) {
                        bArr[c] = (byte) ( bArr[c] ^ 0x64 );
                      }
                      done = true;
                    }
                    byteArs.write( bArr, 0, len );
                  } else {
                    break;
                  }
                }
                bitmap = BitmapFactory.decodeByteArray( byteArs.toByteArray(), 0, (int) imageFileLength );
                // - Close streams
                byteArs.close();
                imReader.close();
                fileIn.close();
              } else {
                // - Load from the assets folder
                InputStream fileIn = AppHolder.activity.getAssets().open( fileName.trim() + extension );
                // Asset bytes go straight to decodeStream without the unmasking step that the
                // three folder paths apply.
                imReader           = new DataInputStream( new BufferedInputStream( fileIn ) );
                bitmap = BitmapFactory.decodeStream( imReader );
                // - Close streams
                imReader.close();
                fileIn.close();
              }
            } else {
              // - Reuse language image here
              File lPath = new File( langPath );
              // Reached when the language file was found above, so langPath still holds that
              // file's path.
              long imageFileLength = lPath.length();
              FileInputStream  fileIn  = new FileInputStream( lPath );
              imReader = new DataInputStream( new BufferedInputStream( fileIn ) );
              boolean done;
              int len;
              ByteArrayOutputStream byteArs = new ByteArrayOutputStream();
              byte bArr[] = new byte[1024];
              done = false;
              while( true ) {
                len = imReader.read( bArr );
                if ( len > 0 ) {
                  if( done == false ) {
                    for( int c=0; c<100; c++ ) {
                      bArr[c] = (byte) ( bArr[c] ^ 0x64 );
                    }
                    done = true;
                  }
                  byteArs.write( bArr, 0, len );
                } else {
                  break;
                }
              }
              bitmap = BitmapFactory.decodeByteArray( byteArs.toByteArray(), 0, (int) imageFileLength );
              // - Close streams
              byteArs.close();
              imReader.close();
              fileIn.close();
            }
          }
        }
        // - Check bitmap result
        if( bitmap != null ) {
          texImage.setBitmap( bitmap );
        }
      } catch( final IOException e ) {
        // An IO failure is only printed. The image without a bitmap still falls through to the
        // cache step below and is returned.
        e.printStackTrace();
      }
      
      // - Quick access to Loaded Image if any & already Obtained
      if( fileName.startsWith( excludedName ) == false &&
          fileName.trim().equalsIgnoreCase( excludedName ) == false &&
          fileName.trim().startsWith( excludedPrefix ) == false ) {
        // The untrimmed name is the key, matching the lookup at the top of load. Excluded names
        // are returned without being stored.
        images.put( fileName, texImage );
      }
    } else {
      texImage.retain();
    }
    return texImage;
  }
  
  public void remove2( CachedImage shouldRemoved ) {
    if( shouldRemoved == null ) {
      return;
    }
    // Removes one entry whose value is this exact object. CachedImage does not override equals, so
    // the match is by identity, and an image not in the map leaves it unchanged.
    images.values().remove( shouldRemoved );
  }
}
