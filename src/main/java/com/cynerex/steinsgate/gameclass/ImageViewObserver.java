/*
 * Tracks whether an animated image view has changed in a way that needs a redraw. The child-list
 * overrides raise the flag every time, while the property setters compare the new value with the
 * current one and raise it only on a difference. Nothing in this class lowers the flag again
 * except setRedrawFlag, so the caller reads getRedrawFlag, redraws, and then clears it itself.
 */
package com.cynerex.steinsgate.gameclass;

import geometry.Color2;
import geometry.Point;
import org.kd.nodes.CachedImage;
import org.kd.nodes.KDNode;

//记录属性变化以判断是否需要重绘
public class ImageViewObserver extends org.kd.layers.AnimatedImageView
{
	/**
	 * Starts false by Java default and stays true once any override raises it, until
	 * setRedrawFlag(false) is called.
	 */
	private boolean isNeedRedraw;
	
	public boolean getRedrawFlag()
    {
		return isNeedRedraw;
    }
	
	@Override
	public void insertSubview(KDNode kdnode, int i)
    {
		super.insertSubview(kdnode, i);
		this.isNeedRedraw = true;
    }
	
	@Override
	public void removeAllChildren(boolean flag)
    {
		super.removeAllChildren(flag);
		this.isNeedRedraw = true;
    }

	@Override
	public void removeChild(KDNode kdnode, boolean flag)
    {
		super.removeChild(kdnode, flag);
		this.isNeedRedraw = true;
    }

	@Override
	public void setColor(Color2 color)
    {
		// This compares Color2 references, so passing a new Color2 object with the same components
		// still raises the flag.
		if(color_ != color)
		   this.isNeedRedraw = true;
		super.setColor(color);
    }
	
	@Override
	public void setContentSize(float f, float f1)
    {
		// Either dimension differing is enough: resizing 100x50 to 100x60 raises the flag.
		if(this.getContentSize().width != f || this.getContentSize().height != f1)
		   this.isNeedRedraw = true;//内容区域
		super.setContentSize(f, f1);
    }
	
	@Override
	public void setImage(CachedImage cachedimage)
    {
		if(this.getImage() != cachedimage)
		   this.isNeedRedraw = true;
		super.setImage(cachedimage);
    }
	
	@Override
	public void setMaskValue(float f)
    {
		if(this.maskValue != f)
		   this.isNeedRedraw = true;
    }
	
	@Override
	public void setOpacity(int i)
    {
		if(this.opacity_ != i)
		   this.isNeedRedraw = true;
		super.setOpacity(i);
    }
	
	@Override
	public void setPosition(Point point)
    {
		// Coordinates are compared by value, so a new Point at the same place does not raise the
		// flag.
		if(this.position_.x != point.x || this.position_.y != point.y)
		   this.isNeedRedraw = true;
		super.setPosition(point);
    }
	
	/**
	 * Lets the drawing code clear the flag after it has redrawn, or force a redraw by setting it.
	 */
	public void setRedrawFlag(boolean flag)
    {
		this.isNeedRedraw = flag;
    }
	
	@Override
	public void setRotation(float f)
    {
		if(this.rotation_ != f)
		   this.isNeedRedraw = true;
		super.setRotation(f);
    }

	@Override
	public void setScaleX(float f)
    {
		if(this.scaleX_ != f)
		   this.isNeedRedraw = true;
		super.setScaleX(f);
    }

	@Override
	public void setScaleY(float f)
    {
		if(this.scaleY_ != f)
		   this.isNeedRedraw = true;
		super.setScaleY(f);
    }
	
	@Override
	public void setVisible(boolean flag)
    {
		if(this.getVisible() != flag)
		   this.isNeedRedraw = true;
		super.setVisible(flag);
    }
}
