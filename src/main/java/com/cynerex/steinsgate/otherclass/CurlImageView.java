/*
 * Renders a page-curl transition over the rest of the screen. Each setCurlValue call caps the fold
 * distance, computes the fold corners A, D, E and F, then redraws a reused work bitmap. The redraw
 * fills it black, draws a fresh capture of the other display children, draws the black "bg_black"
 * image clipped to A-B-C-D (the uncovered part), and draws a translucent shadowed A-D-E-F flap.
 * The bitmap is then set as this view's image. initWithEngine must run first, since it sets the
 * size, paint, corner vectors and mMovement; cleanup releases both images and recycles the bitmap.
 */
package com.cynerex.steinsgate.otherclass;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

import com.cynerex.steinsgate.gameclass.GameEngine;
import com.cynerex.steinsgate.util.KDCurlProtocol;
import com.cynerex.steinsgate.util.Vector2D;


import java.util.List;

import org.kd.layers.KDView;
import org.kd.layers.AnimatedImageView;
import org.kd.nodes.CachedImage;
import org.kd.nodes.KDNode;

public class CurlImageView extends AnimatedImageView implements KDCurlProtocol {

	/**
	 * Fold distance in pixels measured in from the right edge; initWithEngine starts it at the
	 * full width.
	 */
	private float curlValue;	
	public GameEngine m_pEngine;
	
	/**
	 * View size in whole pixels, taken from the content size; mB, mC and the work bitmap are built
	 * from it.
	 */
	private int width;
	private int height;
	private Paint mCurlEdgePaint;

	private CachedImage mBackground;
	private CachedImage mForeground;
		
	private Bitmap curlBitmap;
	
	private Vector2D mMovement;
	/**
	 * B and C stay at (width,height) and (width,0); A moves along y=height, D lies on the right
	 * edge or y=0, and E and F close the turned flap.
	 */
	private Vector2D mA,mB,mC,mD,mE,mF,mOrigin;
	private float mFlipRadius;	
	
	@Override
	public void cleanup() {
		CachedImage.releaseIfUnused(mForeground);		
		CachedImage.releaseIfUnused(mBackground);	
		if(curlBitmap != null) {
			curlBitmap.recycle();
			curlBitmap = null;
		}
	}
	
	@Override
	public float getCurlValue()
	{
		return(curlValue);
	}
	
	// Keeps the point within mFlipRadius of mOrigin.
	private Vector2D CapMovement(Vector2D point, boolean bMaintainMoveDir) {

		if(point.distance(mOrigin) > mFlipRadius) {			
			
			if(bMaintainMoveDir) {				
				point = mOrigin.sum(point.sub(mOrigin).normalize(). mult(mFlipRadius));
			} else {
                // setCurlValue only takes this branch. x is clamped to the radius and y is put
                // back on the circle, so with origin (0,0) and radius 800, x=900 becomes (800,0).
                if (point.x > mOrigin.x + mFlipRadius) {
                    point.x = mOrigin.x + mFlipRadius;
                } else if (point.x < mOrigin.x - mFlipRadius) {
                    point.x = mOrigin.x - mFlipRadius;
                }                                
				double cosy = Math.abs(point.x-mOrigin.x)/mFlipRadius;
				double angle = Math.acos(cosy);	
				point.y = (float) (Math.sin(angle) * mFlipRadius);			
			}
		}
		
		return point;
	}	
	
	// Computes the fold corner points for the current movement.
	private void doSimpleCurl() {
		float f1 = 0;				
		
		mA.x = this.width - mMovement.x;
		mA.y =  this.height;
		
		mD.x = 0; mD.y = 0;
		
		// Example with 800x480 and movement 200: A.x=600 exceeds 400, so D=(800, 480-200*480/600)
		// = (800,320) on the right edge; otherwise D sits on y=0 at twice A.x.
		if (mA.x > this.width / 2) {
			mD.x = this.width;
			mD.y = this.height - (this.width - mA.x) * this.height / mA.x;
		}  else {
			mD.x = 2 * mA.x;
			mD.y = f1;
		}
		// The flap is turned by twice the crease angle, here atan(160/200)*2, and F is A swung by
		// that angle at radius movement.x.
		double angle = Math.atan((this.height - mD.y) / (mD.x + mMovement.x - this.width)) * 2;
		double cosAngle = Math.cos(angle) ;
		double sinAngle = Math.sin(angle) ;

		mF.x = (float) (this.width - mMovement.x + mMovement.x * cosAngle);
		mF.y = (float) (this.height - mMovement.x * sinAngle);
		
		// When D is on the right edge the flap is a triangle, so E collapses onto D.
		if (mA.x > this.width / 2) {
			mE.x = mD.x;
			mE.y = mD.y;
		} else {
			mE.x = (float) (mD.x + (this.width - mD.x) * cosAngle);
			mE.y = (float) -((this.width - mD.x) * sinAngle);
		}
	}		
	
	private Path createBackgroundPath() {								
		Path path = new Path();			
		path.moveTo(mA.x,  mA.y);
		path.lineTo(mB.x,  mB.y);
		path.lineTo(mC.x,  mC.y);
		path.lineTo(mD.x,  mD.y);			
		path.lineTo(mA.x,  mA.y);			
		return path;
	}
	
	private Path createCurlEdgePath() {								
		Path path = new Path();			
		path.moveTo(mA.x,  mA.y);
		path.lineTo(mD.x,  mD.y);
		path.lineTo(mE.x,  mE.y);
		path.lineTo(mF.x,  mF.y);
		path.lineTo(mA.x,  mA.y);			
		return path;
	}
	
	private void drawBackground(Canvas canvas, Rect bounds, Paint paint) {
		Path path = createBackgroundPath();
		canvas.save();
		canvas.clipPath(path);
		canvas.drawBitmap(mBackground.getBitmap(), null, bounds, paint);
		canvas.restore();
	}
	
	private void drawForeground(Canvas canvas, Rect bounds, Paint paint) {
		canvas.drawBitmap(mForeground.getBitmap(), null, bounds, paint);		
	}	
	
	private void drawCurlEdge(Canvas canvas) {
		Path path = createCurlEdgePath();
		canvas.drawPath(path, mCurlEdgePaint);
	}
	
	public void setCurlImage()
	{
		mForeground = getScreenImage();

		if(curlBitmap == null) {
			curlBitmap = Bitmap.createBitmap((int) width, (int) height, Bitmap.Config.ARGB_8888);
		}
		
		Canvas canvas = new Canvas(curlBitmap);
		// The black fill runs before each layer, so nothing from the previous frame survives in
		// the reused bitmap.
		canvas.drawColor(Color.BLACK);
		
		Rect bounds = new Rect();
		bounds.left = 0;
		bounds.top = 0;
		bounds.bottom = height;
		bounds.right = width;
		
		Paint paint = new Paint();
		drawForeground(canvas, bounds, paint);
		// Order matters: the background must cover the foreground inside A-B-C-D, and the flap is
		// drawn last so it lies on top of both.
		drawBackground(canvas, bounds, paint);
		drawCurlEdge(canvas);
	}
	
	public CachedImage getScreenImage()
	{
		// The capture is always 800x480, whatever this view's size.
		Bitmap bitmap = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		
		List<KDNode> children = m_pEngine.m_pDisplay.getChildren();
		if (children != null) {
			Object[] cl = children.toArray();
			int nSize = cl.length;
			
			for (int i = 0; i < nSize; i++) {
				KDView ve = (KDView) cl[i];			
				// This view is skipped so its own previous curl frame is not captured again;
				// hidden or fully transparent children are skipped too.
				if (ve != this) {
					if (ve.getOpacity() != 0 && ve.getVisible() == true) {
						ve.visit(canvas);
					}
				}			
			}
		}
		CachedImage image = CachedImage.fromBitmap(bitmap);
		
		return image;
	}
	
	public void initWithEngine(GameEngine engine)
	{
		m_pEngine = engine;
		initWithImage(getScreenImage());		
		
		width = (int) getContentSize().width;
		height =(int) getContentSize().height;
		// The fold starts at the full width, and mFlipRadius is also the width, so CapMovement
		// lets the fold reach the left edge.
		curlValue = width;		
		mMovement = new Vector2D(0.0f, 0.0f);
		
		mCurlEdgePaint = new Paint();
		mCurlEdgePaint.setColor(Color.argb(200, 255, 255, 255));
		mCurlEdgePaint.setAntiAlias(true);
		mCurlEdgePaint.setStyle(Paint.Style.FILL);
		mCurlEdgePaint.setShadowLayer(10, -5, 5, 0x99000000);
		
		mBackground = CachedImage.fromName("bg_black");		
		mFlipRadius = width;
		
		// This must follow the width and height assignments, because mB and mC read them; it also
		// zeroes mMovement, which the next lines restore.
		ResetClipEdge();
		
		mMovement.x = curlValue;
		mMovement.y = 0;
		
		setCurlValue(mMovement.x);
	}
	
	public void ResetClipEdge()
	{
		mMovement.x = 0;
		mMovement.y = 0;
		
		mA = new Vector2D(0.0f, 0.0f);
		mB = new Vector2D(this.width, this.height);
		mC = new Vector2D(this.width, 0.0f);
		mD = new Vector2D(0.0f, 0.0f);
		mE = new Vector2D(0.0f, 0.0f);
		mF = new Vector2D(0.0f, 0.0f);
		mOrigin = new Vector2D(0.0f, 0.0f);
	}

	@Override
	public void setCurlValue(float curlvalue) {
		this.curlValue = curlvalue;
		mMovement.x = this.curlValue;
		mMovement = CapMovement(mMovement, false);				
		
		doSimpleCurl();		
		// The new foreground is recaptured on every call, and the same curlBitmap is wrapped in a
		// new CachedImage each time.
		setCurlImage();
		
		if(this.getImage()!=null)
			this.getImage().retain();
		
		this.setImage(CachedImage.fromBitmap(curlBitmap));		
	}
	

}
