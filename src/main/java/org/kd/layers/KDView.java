/*
 * Base view node that adds opacity, colour, an enabled state, contrast, masking and input handling
 * on top of KDNode. The enable flags decide whether onEnter, onEnterSG and onExit add the view to
 * the shared dispatchers or remove it. Hit testing checks children from the highest index down
 * before testing the view itself. Masking takes two steps: setMaskImage prepares the arrays and a
 * target bitmap, then setMaskValue blends them natively. draw uses the mask value to decide what
 * to paint.
 */
package org.kd.layers;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.PorterDuff;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.view.KeyEvent;
import android.view.MotionEvent;


import app.AppHolder;


import dispatcher.KeyDispatcher;
import dispatcher.TouchDispatcher;

import geometry.PointTransforms;

import app.input.KeyEventListener;
import app.input.Maskable;
import app.input.Opacity;
import app.input.TouchEventListener;

import geometry.Color2;
import geometry.Point;
import geometry.Rect2;

import org.kd.nodes.CachedImage;
import org.kd.nodes.KDNode;

import java.util.Arrays;
import java.util.HashMap;

public class KDView extends KDNode implements Opacity, Maskable, TouchEventListener, KeyEventListener, SensorEventListener {
	/**
	 * A mask image is used only if it is exactly 800 by 450 pixels, and combineMask always
	 * receives this size.
	 */
	final private static int MASK_Y = 450;
	final private static int MASK_X = 800;

	// opacity
	protected int opacity_;
	// blend mode
	protected PorterDuff.Mode blendMode_;

	// the color of the node
	protected Color2 color_;

	// used on UI
	protected boolean enabled_;

	// mask vars
	protected float maskValue;
	protected Point maskOffset;

	// **** used in C **** //
	protected int[] maskData;

	// store the mask to be drawn
	protected Bitmap maskedBitmap;

	/**
	 * Source pixels for masking. setMaskValue passes this array to combineMask and then copies the
	 * same array into maskedBitmap.
	 */
	protected int[] orgData;
	// contrast color matrix
	protected int contrast;
	protected ColorMatrix colorMatrix;

	protected HashMap<String, Object> map;

	protected boolean isKeyEnabled_;

	protected boolean isTouchEnabled_;

	public KDView() {
		color_ = Color2.CLEAR;
		opacity_ = 255;

		blendMode_ = null;

		enabled_ = true;

		// A contrast of 500 gives a colour matrix offset of 0.
		setContrast(500);

		maskValue = 0.0f;
		maskData = null;
		maskedBitmap = null;
		maskOffset = Point.zero();

		map = new HashMap<String, Object>();

		setIsTouchEnabled(false);

		setIsKeyEnabled(false);

		onEnter();
	}

	public void ccAccelerometerChanged(float accelX, float accelY, float accelZ) {
	}

	public boolean checkViewPoint(MotionEvent event) {
		Point point = Point.zero();
		Point loc = Point.zero();
		Rect2 b = Rect2.make(0, 0, 0, 0);

		float x = event.getX();
		float y = event.getY();
		point.x = x;
		point.y = y;

		// A hit needs two things: the converted point must lie inside the frame rectangle, and
		// getBoundingBox must be true for the raw event point.
		convertToNodeSpace(x, y, loc);
		b.set(getFrame());
		PointTransforms.resetPoint(b.origin);
		if (Rect2.containsPoint(b, loc)) {
			return getBoundingBox(point);
		}

		return false;
	}

	public KDView checkViewWithPoint(MotionEvent e) {

		KDView touchedView;
		// A Button2 is tested as a single unit, so its children are not searched. The first
		// non-null result from a child wins.
		if (!(this instanceof Button2) && children_ != null && (children_.size() > 0)) {
			int len = children_.size() - 1;
			for (int i = len; i >= 0; i--) {
				touchedView = ((KDView)children_.get(i)).checkViewWithPoint(e);
				if (touchedView != null) {
					return touchedView;
				}
			}
		}

		Point point = Point.zero();
		Point loc = Point.zero();
		Rect2 b = Rect2.make(0, 0, 0, 0);

		float x = e.getX();
		float y = e.getY();
		point.x = x;
		point.y = y;

		convertToNodeSpace(x, y, loc);
		b.set(getFrame());
		PointTransforms.resetPoint(b.origin);
		if (Rect2.containsPoint(b, loc)) {
			// Only a touch-enabled, non-transparent view other than the UI root becomes the
			// target, and it is recorded on AppHolder. The UI root itself falls through and
			// returns null.
			if (getBoundingBox(point) && isTouchEnabled() && getOpacity() != 0) {
				if (this != AppHolder.getInstance().uiView) {
					AppHolder.getInstance().setTouchTarget(this);
					return this;
				}
			}
		}

		return null;
	}

	@Override
	public void cleanup() {
		super.cleanup();

		// After paint_ is cleared, setDrawOption returns 0 and draw paints nothing.
		if (maskedBitmap != null) {
			maskedBitmap.recycle();
			maskedBitmap = null;
		}

		maskData = null;
		orgData = null;

		paint_ = null;
	}

	public Point convertPointToUI(MotionEvent e) {
		Point point = Point.zero();
		Point loc = Point.zero();
		float x = e.getX();
		float y = e.getY();
		point.x = x;
		point.y = y;
		convertToNodeSpace(x, y, loc);

		return Point.of(loc.x, loc.y);
	}

	@Override
	public void draw(Canvas c) {
		c.save();

		// op is the effective alpha. It is 0 when there is no paint or the view is fully
		// transparent.
		int op = setDrawOption(c);
		if (op == 0) {
			c.restore();
			return;
		}

		// Turns the mask value into the remaining visibility, truncated to an int: 0 gives 255,
		// 255 gives 0, and 100.5 gives 154.
		int mv = (int) (255.0F - maskValue);
		// Fully masked: the mask buffers are released and nothing is drawn.
		if (mv == 0) {
			if (maskedBitmap != null) {
				maskedBitmap.recycle();
				maskedBitmap = null;
			}

			maskData = null;
			orgData = null;
		} else if (mv == 0xff) {
			if (maskData == null) {
				if (maskedBitmap != null) {
					maskedBitmap.recycle();
					maskedBitmap = null;
				}

				maskData = null;
				orgData = null;
			}
			drawBackgroundColor(c, op, color_);
		} else {
			paint_.setFilterBitmap(true);
			paint_.setDither(true);

			if (maskedBitmap != null) {
				c.drawBitmap(maskedBitmap, 0, 0, paint_);
			}
		}

		c.restore();
	}

	public void drawBackgroundColor(Canvas canvas, int op, Color2 color) {
		if (op == 0) {
			return;
		}

		// If any channel is -1, no rectangle is drawn.
		if (color.red == -1 || color.green == -1
				|| color.blue == -1) {
			return;
		}

		canvas.drawRect(0, 0, getContentSize().width, getContentSize().height, paint_);
	}

	public PorterDuff.Mode getBlendMode() {
		return blendMode_;
	}

	public Color2 getColor() {
		// Returns a new Color2 built from the red, green and blue channels, so callers cannot
		// change color_ through it.
		return new Color2(color_.red, color_.green, color_.blue);
	}

	public int getContrast() {
		return contrast;
	}

	public int[] getMaskData() {
		return maskData;
	}

	@Override
	public float getMaskValue() {
		return maskValue;
	}

	@Override
	public int getOpacity() {
		return opacity_;
	}

	public Object getValue(String key) {
		return map.get(key);
	}

	public KDView getViewWithPoint(MotionEvent e) {
		KDView touchedView;
		// Same walk as checkViewWithPoint, but without the touch, opacity or UI-root checks, and
		// it sets no touch target.
		if (!(this instanceof Button2) && children_ != null && (children_.size() > 0)) {
			for (int i = children_.size() - 1; i >= 0; i--) {
				touchedView = ((KDView)children_.get(i)).getViewWithPoint(e);
				if (touchedView != null) {
					return touchedView;
				}
			}
		}

		Point point = Point.zero();
		Point loc = Point.zero();
		Rect2 b = Rect2.make(0, 0, 0, 0);

		float x = e.getX();
		float y = e.getY();
		point.x = x;
		point.y = y;
		convertToNodeSpace(x, y, loc);
		b.set(getFrame());
		PointTransforms.resetPoint(b.origin);
		if (Rect2.containsPoint(b, loc)) {
			if (getBoundingBox(point)) {
				return this;
			}
		}

		return null;
	}

	public boolean isEnabled() {
		return enabled_;
	}

	public boolean isKeyEnabled() {
		return isKeyEnabled_;
	}

	public boolean isTouchEnabled() {
		return isTouchEnabled_;
	}

	@Override
	public boolean kdKeyDown(int keyCode, KeyEvent event) {
		return true;
	}

	@Override
	public boolean kdKeyUp(int keyCode, KeyEvent event) {
		return true;
	}

	@Override
	public boolean kdTouchesBegan(MotionEvent e) {
		return true;
	}

	@Override
	public boolean kdTouchesCancelled(MotionEvent touches) {
		return false;
	}

	@Override
	public boolean kdTouchesEnded(MotionEvent touches) {
		return false;
	}

	@Override
	public boolean kdTouchesMoved(MotionEvent touches) {
		return false;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onEnter() {
		if (isTouchEnabled_) {
			registerWithTouchDispatcher();
		}

		super.onEnter();

		if (isKeyEnabled_) {
			KeyDispatcher.getInstance().addHandler(this);
		}
	}

	/**
	 * Put back on the tree (insertSubview): registers again what onExit took off the dispatchers,
	 * then its subtree does the same.
	 */
	@Override
	public void onEnterSG() {
		if (isTouchEnabled_) {
			registerWithTouchDispatcher();
		}

		if (isKeyEnabled_) {
			KeyDispatcher.getInstance().addHandler(this);
		}

		super.onEnterSG();
	}

	@Override
	public void onExit() {
		// The handlers are removed before super.onExit runs.
		if (isTouchEnabled_) {
			TouchDispatcher.getInstance().removeHandler(this);
		}

		if (isKeyEnabled_) {
			KeyDispatcher.getInstance().removeHandler(this);
		}

		super.onExit();
	}

	@Override
	public void onSensorChanged(SensorEvent sensorEvent) {
		// Only accelerometer readings are forwarded, as values[0], values[1] and values[2].
		// ccAccelerometerChanged is empty here.
		if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			ccAccelerometerChanged(sensorEvent.values[0], sensorEvent.values[1],
					sensorEvent.values[2]);
		}
	}

	public int opacityToParent() {
		int ret = opacity_;
		if (superview()) {
			// Integer math, evaluated left to right: an opacity of 128 under a parent whose chain
			// gives 200 becomes 128 * 200 / 255 = 100.
			ret = opacity_ * (int) ((KDView)getParent()).opacityToParent() / 255;
		}

		return ret;
	}

	protected void registerWithTouchDispatcher() {
		if (this == AppHolder.getInstance().uiView) {
			// The UI root passes -1 as the second argument, and every other view passes 0.
			TouchDispatcher.getInstance().addHandler(this, -1);
		} else {
			TouchDispatcher.getInstance().addHandler(this, 0);
		}
	}

	public void setBlendMode(PorterDuff.Mode blendMode) {
		blendMode_ = blendMode;
	}

	public void setColor(Color2 color) {
		color_ = new Color2(color.red, color.green, color.blue);
	}

	public void setContrast(int value) {
		this.contrast = value;

		if (colorMatrix == null) {
			colorMatrix = new ColorMatrix();
		}

		// A value of 0 gives an offset of -255, 500 gives 0, 750 gives 127.5 and 1000 gives 255.
		// The offset is added to R, G and B, and alpha gets none.
		float contrast = (value - 500F) / 500F * 255F;
		colorMatrix.set(new float[] {
				1, 0, 0, 0, contrast,
				0 ,1, 0, 0, contrast,
				0, 0, 1, 0, contrast,
				0, 0, 0, 1, 0
		});
	}

	public int setDrawOption(Canvas canvas) {
		int op = opacityToParent();
		if (paint_ == null) {
			return 0;
		}

		paint_.setAntiAlias(true);
		if (enabled_ == false) {
			// The compound assignment truncates back to an int: 255 becomes 153 for a disabled
			// view.
			op *= 0.6;
		}

		paint_.setAlpha(op);

		if (op != 0) {
			if (color_.red != -1 && color_.green != -1
					&& color_.blue != -1) {
				paint_.setColor(Color.argb(op, color_.red, color_.green, color_.blue));
			}
		}

		return op;
	}

	public void setEnabled(boolean enabled) {
		enabled_ = enabled;
	}

	public void setIsKeyEnabled(boolean enabled) {
		// The key handler is added or removed straight away, whether or not the view is running.
		if (isKeyEnabled_ != enabled) {
			isKeyEnabled_ = enabled;

			if (isKeyEnabled_) {
				KeyDispatcher.getInstance().addHandler(this);
			} else {
				KeyDispatcher.getInstance().removeHandler(this);
			}
		}
	}

	public void setIsTouchEnabled(boolean enabled) {
		if (isTouchEnabled_ != enabled) {
			isTouchEnabled_ = enabled;
			// Touch handlers change only while the view is running. Otherwise only the flag is
			// stored, and later lifecycle calls act on it.
			if (isRunning()) {
				if (isTouchEnabled_) {
					registerWithTouchDispatcher();
				} else {
					TouchDispatcher.getInstance().removeHandler(this);
				}
			}
		}

		if (children_ != null && (children_.size() > 0)) {
			for (int i = children_.size() - 1; i >= 0; i--) {
				KDView object = (KDView)children_.get(i);
				object.setIsTouchEnabled(object.isTouchEnabled_);
			}
		}
	}

	public void setMaskImage(CachedImage image) {
		// no masking
		if (image == null) {
			maskValue = 0.0f;
			maskData = null;

			if (maskedBitmap != null) {
				maskedBitmap.recycle();
				maskedBitmap = null;
			}

			maskOffset = Point.zero();
			return;
		}

		// set mask data only if the size is the same as the screen's
		// With any other size, maskData keeps its previous value. The image is released either
		// way.
		if (image.getSize().width == (int)MASK_X && image.getSize().height == (int)MASK_Y) {
			maskData = image.getPixels();
		}
		CachedImage.releaseIfUnused(image);

		// An AnimatedImageView masks its own image pixels. Any other view masks a solid colour
		// over its content area, so 100 by 50 content gives a 5000-entry array.
		if (this instanceof AnimatedImageView) {
			orgData = ((AnimatedImageView)this).getImage().getPixels();
		} else {
			int l = (int) (getContentSize().width * getContentSize().height);
			orgData = new int[l];
			int color = Color.rgb(color_.red, color_.green, color_.blue);

			Arrays.fill(orgData, color);
		}

		if (maskedBitmap != null) {
			maskedBitmap.recycle();
		}

		maskedBitmap = Bitmap.createBitmap((int) getContentSize().width, (int) getContentSize().height,
				Bitmap.Config.ARGB_8888);
	}

	public void setMaskOffset(Point offset) {
		maskOffset.x = offset.x;
		maskOffset.y = offset.y;
	}

	@Override
	public void setMaskValue(float value) {
		maskValue = value;
		// Values at or beyond 0 and 255 are stored, but no blending is done.
		if (value <= 0 || value >= 255) {
			return;
		}

		int offsetX = 0;
		int offsetY = 0;

		// Only negative offsets are passed on, as positive distances: an offset of (-10, 5) gives
		// offsetX 10 and offsetY 0.
		if (maskOffset.x < 0) {
			offsetX = Math.abs((int) maskOffset.x);
		}

		if (maskOffset.y < 0) {
			offsetY = Math.abs((int) maskOffset.y);
		}

		// setMaskImage fills both arrays. If a mask of the right size was never given, nothing is
		// blended.
		if (orgData == null || maskData == null) {
			return;
		}

		combineMask(orgData, maskData, (int) value, (int) MASK_X, (int) MASK_Y, offsetX, offsetY);

		// orgData, as combineMask leaves it, is copied into the bitmap using the content width as
		// the row stride.
		maskedBitmap.setPixels(orgData, 0, (int) getContentSize().width, 0, 0,
				(int) getContentSize().width, (int) getContentSize().height);
	}

	@Override
	public void setOpacity(int opacity) {
		opacity_ = opacity;
	}

	public void setTouchDisable(boolean enable) {
		if (isRunning()) {
			// isTouchEnabled_ is not changed here. While the view is running, false removes the
			// handler and true re-adds it only if the flag is set. The same call then reaches
			// every descendant.
			if (enable) {
				if (isTouchEnabled_) {
					registerWithTouchDispatcher();
				}
			} else {
				TouchDispatcher.getInstance().removeHandler(this);
			}
		}

		if (children_ != null && (children_.size() > 0)) {
			for (int i = children_.size() - 1; i >= 0; i--) {
				KDView object = (KDView)children_.get(i);
				object.setTouchDisable(enable);
			}
		}
	}

	public void setValue(String key, Object value) {
		map.put(key, value);
	}

	/**
	 * alpha is between 1 and 254 when setMaskValue calls this, and both offsets are never
	 * negative.
	 */
	private static native void combineMask(int[] orgData, int[] maskData, int alpha,
			int maskWidth, int maskHeight, int maskOffsetX, int maskOffsetY);
}
