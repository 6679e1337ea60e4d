/*
 * Shows one cached image, or plays a frame animation through a tagged action. Frames are collected
 * by addAnimationImages. startAnimating then wraps them in an Animate and runs it under
 * ANIMATING_TAG; isAnimating and stopAnimating find it again through that tag. Drawing depends on
 * the inherited maskValue: the view either draws nothing, draws the plain image or draws the
 * inherited maskedBitmap. cleanup releases the image and disposes of the frame set.
 */
package org.kd.layers;

import android.graphics.Canvas;

import org.kd.actions.interval.Repeat;
import org.kd.actions.interval.Sequence;

import unnamed.StringTable;

public class AnimatedImageView extends KDView {

    /**
     * One tag is shared by startAnimating, isAnimating and stopAnimating, so each of them reaches
     * the same running action.
     */
    private static final int ANIMATING_TAG = 9667698;
    private org.kd.nodes.CachedImage image;
    private org.kd.nodes.Animation animationImages;
    private int animationRepeatCount;
    private float animationDuration;
    private Object delegate;

    /**
     * The repeat count starts at -1, so startAnimating loops forever unless a count is set. The
     * delegate starts as this view, so the end-of-animation callback goes to the view itself.
     */
    public AnimatedImageView() {
        super();
        setImage(null);
        setColor(geometry.Color2.CLEAR);

        animationImages = null;
        animationDuration = 0.0f;
        animationRepeatCount = -1;
        delegate = this;
    }

    /**
     * The Animation is created on the first call only, so only the first forAnimationKey counts;
     * later calls just append frames in call order.
     */
    public void addAnimationImages(String name, String forAnimationKey) {
        if (animationImages == null) {
            animationImages = org.kd.nodes.Animation.create(forAnimationKey);
        }

        animationImages.addFrame(name);
    }

    @Override
    public void cleanup() {
        super.cleanup();
        // The image is released before the field is cleared; after that the animation frames are
        // disposed.
        org.kd.nodes.CachedImage.releaseIfUnused(image);
        image = null;
        removeAnimationImage();
    }

    /**
     * The frame covers the whole content size from (0,0) with a zero offset, whatever image is
     * currently shown.
     */
    public org.kd.nodes.Frame displayedFrame() {
        return org.kd.nodes.Frame.create(getImage(), geometry.Rect2.make(0, 0, getContentSize().width, getContentSize().height),
                geometry.Point.zero());
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        int drawOptionFlags = setDrawOption(canvas);
        if (getImage() != null && (drawOptionFlags != 0)) {
            paint_.setFilterBitmap(true);
            paint_.setDither(true);

            // maskValue is inverted into mask: maskValue 0 gives mask 255 (plain draw), maskValue
            // 255 gives mask 0 (nothing drawn), and maskValue 100 gives mask 155 (masked bitmap).
            int mask = (int) (255.0f - maskValue);
            // Fully masked: the masked bitmap and its data buffers are dropped and nothing is
            // drawn.
            if (mask == 0) {
                if (maskedBitmap != null) {
                    maskedBitmap.recycle();
                    maskedBitmap = null;
                }
                maskData = null;
                orgData = null;
            } else if (mask == 255) {
                if (maskedBitmap != null) {
                    maskedBitmap.recycle();
                    maskedBitmap = null;
                }
                maskData = null;
                orgData = null;

                if (getImage() != null && getImage().getBitmap() != null) {
                    canvas.drawBitmap(getImage().getBitmap(), 0, 0, paint_);
                }
            } else {
                if (maskedBitmap != null) {
                    canvas.drawBitmap(maskedBitmap, 0, 0, paint_);
                }
            }
        }
        canvas.restore();
    }

    public org.kd.nodes.CachedImage getImage() {
        return image;
    }

    public void initWithImage(org.kd.nodes.CachedImage image) {
        setImage(image);
        if (image != null) {
            setContentSize(image.getSize());
        }
    }

    /**
     * Counts as animating only while an action tagged ANIMATING_TAG is attached and not done; a
     * finished or absent action gives false.
     */
    public boolean isAnimating() {
        org.kd.actions.base.Action action = getAction(ANIMATING_TAG);
        if (action != null)
            return !action.isDone();
        return false;
    }

    public boolean isFrameDisplayed(org.kd.nodes.Frame frame) {
        return false;
    }

    public void onFinishAnimating() {
    }

    public void removeAnimationImage() {
        if (animationImages != null) {
            animationImages.dispose();
            animationImages = null;
        }
    }

    public void setAnimationDuration(float animationDuration) {
        this.animationDuration = animationDuration;
    }

    public void setAnimationRepeatCount(int animationRepeatCount) {
        this.animationRepeatCount = animationRepeatCount;
    }

    public void setDelegate(Object new_delegate) {
        delegate = new_delegate;
    }

    /**
     * A frame with a null image keeps the current image but still resizes the content to the
     * frame's rect. The previous image is not passed to releaseIfUnused here, unlike in setImage.
     */
    public void setDisplayFrame(org.kd.nodes.Frame frame) {
        org.kd.nodes.CachedImage CachedImage = frame.getImage();

        if (CachedImage != null) {
            image = CachedImage;
        }

        setContentSize(frame.getRect().size);
    }

    public void setImage(org.kd.nodes.CachedImage image) {
        // The old image goes to releaseIfUnused before it is replaced; null is allowed on either
        // side.
        org.kd.nodes.CachedImage.releaseIfUnused(this.image);
        this.image = image;
    }

    /**
     * Does nothing unless frames exist and both the duration and the repeat count are non-zero.
     * For example, count 3 runs the Animate three times and then calls the delegate; count -1
     * repeats with no end and no callback.
     */
    public void startAnimating() {
        if (animationImages != null) {
            if (animationDuration != 0 && animationRepeatCount != 0) {
                org.kd.actions.interval.Animate animate = org.kd.actions.interval.Animate.create(animationDuration,
                        animationImages);

                org.kd.actions.base.Action action;
                if (animationRepeatCount == -1) {
                    action = org.kd.actions.base.RepeatForever.create(animate);
                } else {
                    // The Sequence makes the delegate callback run only after all repeats have
                    // finished.
                    action = Sequence.create(Repeat.create(animate, animationRepeatCount),
                            callbacks.CallFunc.create(delegate, StringTable._۟ۦۥ(2986)));

                }
                // The tag has to be set before runAction so that stopAnimating and isAnimating can
                // find this action.
                action.setTag(ANIMATING_TAG);
                runAction(action);
            }
        }
    }

    public void stopAnimating() {
        stopAction(ANIMATING_TAG);
    }

}
