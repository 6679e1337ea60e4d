/*
 * A push button with a separate image, title, title colour and shadow colour for each of the
 * normal, selected and disabled states. It is driven by a shared touch state in AppHolder:
 * touch-began hit-tests and claims the touch (state 1 to 2), touch-moved tracks whether the finger
 * is still on the button, and touch-ended or touch-cancelled releases it (back to 1). On a
 * single-finger release, activate calls a public method on the target. That method is looked up
 * once by name through reflection in addTarget. Text-only buttons zoom while pressed.
 */
package org.kd.layers;

import android.graphics.Canvas;
import android.view.MotionEvent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.kd.actions.interval.ScaleTo;

import app.AppHolder;
import unnamed.StringTable;

public class Button2 extends KDView {
    public static final int kItemSize = 24;
    public static final int kCurrentItem = -1061138431;
    /**
     * Tag of the press zoom, so that a new zoom can stop the previous one before starting.
     */
    public static final int kZoomActionTag = -1061138430;
    public Label titleLabel;
    protected org.kd.nodes.CachedImage normalImage;
    protected org.kd.nodes.CachedImage selectedImage;
    protected org.kd.nodes.CachedImage disabledImage;
    protected String normalTitle;
    protected String selectedTitle;
    protected String disabledTitle;
    protected geometry.Color2 normalColor;
    protected geometry.Color2 selectedColor;
    protected geometry.Color2 disabledColor;
    protected geometry.Color2 normalShaowColor;
    protected geometry.Color2 selectedShaowColor;
    protected geometry.Color2 disabledShaowColor;
    protected Object targetCallback;
    protected String selector;
    protected boolean selected_;
    /**
     * Cached result of the reflective lookup in addTarget; while it is null, activate does
     * nothing.
     */
    private Method invocation;

    public Button2() {
        titleLabel = new Label();
        // The font name comes from the string table; the size is 25.
        titleLabel.setFont(StringTable._۟ۦۥ(1919), 25);
        titleLabel.text = "".toString();
        addSubview(titleLabel);

        normalImage = null;
        selectedImage = null;
        disabledImage = null;

        normalTitle = "";
        selectedTitle = "";
        disabledTitle = "";

        normalColor = geometry.Color2.DEFAULT_TEXT;
        selectedColor = geometry.Color2.DEFAULT_TEXT;
        disabledColor = geometry.Color2.DEFAULT_TEXT;

        normalShaowColor = geometry.Color2.CLEAR;
        selectedShaowColor = geometry.Color2.CLEAR;
        disabledShaowColor = geometry.Color2.CLEAR;

        invocation = null;

        setEnabled(true);
        // At this point normalTitle is still the "" literal, so setSelected(false) starts no zoom.
        setSelected(false);
        setIsTouchEnabled(true);
    }

    /**
     * Runs only while enabled and visible, with both a target and a resolved method. The method
     * gets this button as its only argument. Afterwards all actions stop and the scale is reset to
     * 1, which cancels any press zoom still running.
     */
    public void activate() {
        if (enabled_ && visible_) {
            if ((targetCallback != null) & (invocation != null)) {
                try {
                    invocation.invoke(targetCallback, this);
                    stopAllActions();
                    setScale(1);
                } catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Replaces any earlier target and clears the old method first. getMethod finds only a public
     * method with exactly one Object parameter. If the lookup fails, the stack trace is printed
     * and invocation stays null, so presses are ignored.
     */
    public void addTarget(Object target, String selector) {
        this.targetCallback = target;
        this.selector = selector;
        this.invocation = null;
        if (target != null && selector != null) {
            Class<?> controlClass = target.getClass();
            try {
                invocation = controlClass.getMethod(selector, Object.class);
            } catch (SecurityException | NoSuchMethodException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void cleanup() {
        super.cleanup();
        org.kd.nodes.CachedImage.releaseIfUnused(normalImage);
        normalImage = null;
        org.kd.nodes.CachedImage.releaseIfUnused(selectedImage);
        selectedImage = null;
        org.kd.nodes.CachedImage.releaseIfUnused(disabledImage);
        disabledImage = null;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();

        // A zero flag means nothing is drawn, but save and restore must still pair up.
        int drawOptionFlags = setDrawOption(canvas);
        if (drawOptionFlags == 0) {
            canvas.restore();
            return;
        }
        paint_.setFilterBitmap(true);
        paint_.setDither(true);

        if (enabled_ == true) {

            // Selected: the selected image is used, falling back to the normal one. The selected
            // title set is used unless selectedTitle is the "" literal, in which case the normal
            // title, colour and shadow are used.
            if (selected_) {
                if (selectedImage != null) {
                    canvas.drawBitmap(selectedImage.getBitmap(), 0, 0, paint_);
                } else if (normalImage != null) {
                    canvas.drawBitmap(normalImage.getBitmap(), 0, 0, paint_);
                }

                if (selectedTitle != "") {
                    titleLabel.setText(selectedTitle);
                    titleLabel.textColor = selectedColor;
                    titleLabel.shadowColor = selectedShaowColor;

                } else {
                    titleLabel.setText(normalTitle);
                    titleLabel.textColor = normalColor;
                    titleLabel.shadowColor = normalShaowColor;
                }
            } else {

                if (normalImage != null)
                    canvas.drawBitmap(normalImage.getBitmap(), 0, 0, paint_);

                titleLabel.setText(normalTitle);
                titleLabel.textColor = normalColor;
                titleLabel.shadowColor = normalShaowColor;
            }

        } else {

            // Disabled works the same way: the disabled image and title set are used, each falling
            // back to its normal counterpart.
            if (disabledImage != null) {
                canvas.drawBitmap(disabledImage.getBitmap(), 0, 0, paint_);
            } else if (normalImage != null) {
                canvas.drawBitmap(normalImage.getBitmap(), 0, 0, paint_);
            }

            if (disabledTitle != "") {
                titleLabel.setText(disabledTitle);
                titleLabel.textColor = disabledColor;
                titleLabel.shadowColor = disabledShaowColor;
            } else {
                titleLabel.setText(normalTitle);
                titleLabel.textColor = normalColor;
                titleLabel.shadowColor = normalShaowColor;
            }
        }
        // The label is drawn after the image, so the title sits on top of it. Its text and colours
        // were reassigned just above on every draw.
        titleLabel.draw(canvas);

        canvas.restore();
    }

    public boolean isSelected() {
        return selected_;
    }

    @Override
    public boolean kdTouchesBegan(MotionEvent event) {
        if (event.getPointerCount() > 1)
            return true;
        if ((AppHolder.getInstance().getTouchState() == 1)) {
            if (visible_) {
                if (AppHolder.getInstance().getTouchedView() == null) {
                    AppHolder.getInstance().rootView.checkViewWithPoint(event);
                }
                if (AppHolder.getInstance().getTouchedView() == this) {
                    setSelected(true);
                    AppHolder.getInstance().setTouchState(2);
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public boolean kdTouchesCancelled(MotionEvent event) {
        if (event.getPointerCount() > 1)
            return true;
        if (AppHolder.getInstance().getTouchState() == 2) {
            if (isSelected()) {
                setSelected(false);
                AppHolder.getInstance().setTouchState(1);
            }
            return false;
        }
        return true;
    }

    @Override
    public boolean kdTouchesEnded(MotionEvent event) {
        if (AppHolder.getInstance().getTouchState() == 2) {
            if (AppHolder.getInstance().getTouchedView() != null) {
                if (AppHolder.getInstance().getTouchedView() == this) {
                    if (event.getPointerCount() > 1) {
                        ((Button2) AppHolder.getInstance().getTouchedView()).setSelected(false);
                    } else {
                        ((Button2) AppHolder.getInstance().getTouchedView()).setSelected(false);
                        ((Button2) AppHolder.getInstance().getTouchedView()).activate();
                    }

                    AppHolder.getInstance().setTouchTarget(null);
                    AppHolder.getInstance().setTouchState(1);
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public boolean kdTouchesMoved(MotionEvent event) {
        if (AppHolder.getInstance().getTouchState() == 2) {
            // If the touch is held by something other than a button, scroll bar or scroll layer,
            // the root view hit-tests again, so the touch can pass to whatever view is now under
            // the finger.
            if (!(AppHolder.getInstance().getTouchedView() instanceof Button2) && !(AppHolder.getInstance().getTouchedView() instanceof ScrollBar) && !(AppHolder.getInstance().getTouchedView() instanceof ScrollLayer)) {
                if (event.getPointerCount() > 1)
                    return true;
                AppHolder.getInstance().rootView.checkViewWithPoint(event);
                return false;
            }
            if (AppHolder.getInstance().getTouchedView() == this) {
                if (event.getPointerCount() > 1)
                    return false;
                // While the finger stays on this button it stays selected. Once checkViewPoint
                // fails, the touch is handed back to the hit-test and the button deselects, so a
                // later release does not activate it.
                setSelected(true);
                if (!checkViewPoint(event)) {
                    AppHolder.getInstance().rootView.checkViewWithPoint(event);
                    setSelected(false);
                }
                return false;
            }
            if (event.getPointerCount() > 1)
                return true;
        }
        return true;
    }

    public void setFrame(int x, int y, int width, int height) {
        super.setFrame(x, y, width, height);
        // The title label gets the same frame as the button.
        titleLabel.setFrame(x, y, width, height);
    }

    /**
     * The image is stored for the given state after releasing the previous one for that state. A
     * state that matches none of the three cases, including null, is treated as NORMAL.
     */
    public void setImage(org.kd.nodes.CachedImage image, ButtonState state) {
        if (state == ButtonState.NORMAL) {
            org.kd.nodes.CachedImage.releaseIfUnused(normalImage);
            normalImage = image;
        } else if (state == ButtonState.SELECTED) {
            org.kd.nodes.CachedImage.releaseIfUnused(selectedImage);
            selectedImage = image;
        } else if (state == ButtonState.DISABLED) {
            org.kd.nodes.CachedImage.releaseIfUnused(disabledImage);
            disabledImage = image;
        } else {
            org.kd.nodes.CachedImage.releaseIfUnused(normalImage);
            normalImage = image;
        }
        // Content size always follows the NORMAL image, whatever state was set; callers may set
        // the SELECTED image first (GameMenu does), before there is a NORMAL one.
        if (normalImage != null) {
            setContentSize(normalImage.getSize());
        }
    }

    /**
     * The zoom is only for enabled text buttons: normalTitle is not the "" literal and there is no
     * normal image. Selecting scales to 1.2 and deselecting to 1.0, with 0.1 passed first to
     * ScaleTo. Any earlier zoom is stopped by tag so the two actions do not fight.
     */
    public void setSelected(boolean state) {
        selected_ = state;
        if (isEnabled() && normalTitle != "") {
            if (normalImage == null) {
                stopAction(kZoomActionTag);
                org.kd.actions.base.Action zoom = ScaleTo.create(0.1f, selected_ ? 1.2f : 1.0f);
                zoom.setTag(kZoomActionTag);
                runAction(zoom);
            }
        }
    }

    /**
     * The title setter and the two colour setters below share the same rule: an unmatched or null
     * state writes the NORMAL slot.
     */
    public void setTitle(String title, ButtonState state) {
        if (state == ButtonState.NORMAL)
            normalTitle = title;
        else if (state == ButtonState.SELECTED)
            selectedTitle = title;
        else if (state == ButtonState.DISABLED)
            disabledTitle = title;
        else
            normalTitle = title;
    }

    public void setTitleColor(geometry.Color2 color, ButtonState state) {
        if (state == ButtonState.NORMAL)
            normalColor = color;
        else if (state == ButtonState.SELECTED)
            selectedColor = color;
        else if (state == ButtonState.DISABLED)
            disabledColor = color;
        else
            normalColor = color;
    }

    public void setTitleShadowColor(geometry.Color2 color, ButtonState state) {
        if (state == ButtonState.NORMAL)
            normalShaowColor = color;
        else if (state == ButtonState.SELECTED)
            selectedShaowColor = color;
        else if (state == ButtonState.DISABLED)
            disabledShaowColor = color;
        else
            normalShaowColor = color;
    }
}
