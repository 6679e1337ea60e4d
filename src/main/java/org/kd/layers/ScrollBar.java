/*
 * Draws a fixed-size slider, horizontal by default or vertical after setVertical(true). A track
 * image is centred across the bar, a fill image runs from the thumb to the far end, and a thumb
 * image sits in proportion to offset. setOffset keeps offset within minOffset..maxOffset, so
 * setMaxOffset must come before setOffset. Single-pointer touches are turned into an offset by
 * updateOffsetFromPoint. That method then calls, by reflection, the method registered with
 * addTarget and passes this bar. Nothing is drawn until a thumb image is set.
 */
package org.kd.layers;

import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.MotionEvent;

import androidx.core.app.m_2;

import app.AppHolder;

import geometry.Point;

import org.kd.nodes.CachedImage;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 뷰 중심에 트랙 이미지와 채우기 이미지를 그리고 그 위에 핸들을 그리는 스크롤 막대입니다.
 * 막대의 크기는 변경할 수 없습니다.
 * '수직' 스크롤 막대로 설정할 수 있으며 기본값은 수평입니다.
 *
 * addTarget을 사용하여 조작 기능을 추가하면 외부 변수를 사용할 필요가 없으며 오프셋은 getOffset()으로만 얻을 수 있습니다.
 **/

public final class ScrollBar  extends KDView {
    /**
     * Receiver for change callbacks. invocation stays null when the method lookup fails, and then
     * no callback is made.
     */
    protected Object target;
    private Method invocation;

    /**
     * Clamping bounds for offset. minOffset is only ever set to 0 here.
     */
    private int minOffset;
    private int maxOffset;
    private int offset;
    /**
     * Corner radius passed along with each rectangle and shader when the track and fill are drawn.
     */
    private int radius;
    private boolean vertical; // 수직 스크롤 막대인지 여부

    private CachedImage trackImage ;
    /**
     * Built lazily from the matching image on the first draw. It is reset to null whenever that
     * image is replaced, so the next draw builds a shader from the new bitmap.
     */
    private BitmapShader trackShader;
    private CachedImage fillImage;
    private BitmapShader fillShader;

    private CachedImage thumbImage;



    /**
     * 생성자
     */
    public ScrollBar() {
        this.minOffset = 0;
        this.maxOffset = 0;
        this.offset = 0;
        this.radius = 6;
        this.trackImage = null;
        this.trackShader = null;
        this.fillImage = null;
        this.fillShader = null;
        this.thumbImage = null;
        this.vertical = false;
        this.setIsTouchEnabled(true);
    }

    /**
     * 대상과 선택자를 설정합니다. 스크롤을 조작하면 호출됩니다.
     * @param caller    대상
     * @param selector    선택자
     */
    public final void addTarget(Object caller, String selector) {
        target = caller;
        invocation = null;
        if (target != null) {
            Class targetClass = target.getClass();
            try {
                // Looks up a public method of the given name that takes exactly one Object
                // parameter. On failure the stack trace is printed and invocation stays null.
                invocation = targetClass.getMethod(selector, new Class[] { Object.class});
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 트랙 이미지를 설정합니다.
     * @param track
     */
    public final void setTrackImage(CachedImage track) {
        // The previous image is offered for release before its reference is dropped. Clearing the
        // shader makes draw rebuild it from the new bitmap.
        CachedImage.releaseIfUnused(trackImage);
        trackImage = track;
        trackShader = null;
    }

    /**
     * 채우기 이미지 설정
     * @param fill
     */
    public final void setFillImage(CachedImage fill) {
        CachedImage.releaseIfUnused(fillImage);
        fillImage = fill;
        fillShader = null;
    }

    /**
     * 핸들 이미지를 설정합니다.
     * @param thumb
     */
    public final void setThumbImage(CachedImage thumb) {
        CachedImage.releaseIfUnused(thumbImage);
        thumbImage = thumb;
    }

    /**
     * 최소 오프셋을 0으로 설정합니다.
     */
    public final void resetMinOffset() {
        minOffset = 0;
    }

    /**
     * 설정이 최소 값보다 작으면 최소 값으로, 최대 값보다 크면 최대 값으로 설정됩니다.
     * @param offset_
     */
    public final void setOffset(int offset_) {
        // Clamps to minOffset..maxOffset: with 0 and 100, 150 becomes 100 and -5 becomes 0.
        offset = minOffset > offset_ ? minOffset : (maxOffset < offset_ ? maxOffset : offset_);
    }

    /**
     * 막대가 수직인지 여부를 설정합니다.
     * @param vertical_
     */
    public final void setVertical(boolean vertical_) {
        vertical = vertical_;
    }
    /**
     * 오프셋을 가져옵니다.
     */
    public final int getOffset() { return offset; }

    /**
     * 최대값을 가져옵니다.
     */
    public final int getMaxOffset() { return maxOffset; }

    /**
     * 최대값을 설정합니다. 최소값은 항상 0입니다.
     * @param maxoffset
     */
    public final void setMaxOffset(int maxoffset) {
        // Does not re-clamp the current offset, so call setOffset afterwards if it may now be out
        // of range.
        maxOffset = maxoffset;
    }
    @Override
    public final void cleanup() {
        super.cleanup();
        // Each image is released after the parent cleanup, and its field is cleared.
        CachedImage.releaseIfUnused(trackImage);
        trackImage = null;
        CachedImage.releaseIfUnused(fillImage);
        fillImage = null;
        CachedImage.releaseIfUnused(thumbImage);
        thumbImage = null;
    }

    @Override
    public final void draw(Canvas canvas) {
        RectF rect;
        int x;
        int y;

        canvas.save();
        int flags = setDrawOption(canvas);

        // Drawing needs a thumb image and a non-zero value from setDrawOption. Both branches
        // restore to balance the save above.
        if (!(thumbImage == null || flags == 0)) {
            paint_.setFilterBitmap(true);
            paint_.setDither(true);

            if (trackImage != null) {
                if (trackShader == null) {
                    trackShader = new BitmapShader(trackImage.getBitmap(), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                }
                if(vertical){
                    // The track keeps its bitmap's thickness and is centred across the bar,
                    // spanning the full length. A bar 25 wide with a 9-pixel bitmap gives a
                    // rectangle from x 8 to 17.
                    int _x = (int)((getContentSize().width - trackImage.getBitmap().getWidth()) / 2.0f);
                    rect = new RectF(_x, 0, _x + trackImage.getBitmap().getWidth(), getContentSize().height);
                } else{
                    int _y = (int)((getContentSize().height - trackImage.getBitmap().getHeight()) / 2.0f);
                    rect = new RectF(0, _y, getContentSize().width, _y + trackImage.getBitmap().getHeight());
                }
                m_2.d(canvas, rect, (int)radius, paint_, trackShader);
            }

            if (fillImage != null) {
                if (fillShader == null) {
                    fillShader = new BitmapShader(fillImage.getBitmap(), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                }
                if(vertical){

                    x = (int)((getContentSize().width - fillImage.getBitmap().getWidth()) / 2.0f);
                    // The fill starts at the thumb's leading edge and runs to the bottom or right
                    // end. The travel is bar length minus thumb length: length 200, thumb 20,
                    // offset 50 and maxOffset 100 give a start of 90.
                    y = (int)((getContentSize().height - thumbImage.getBitmap().getHeight()) * offset / maxOffset);
                    rect = new RectF(x, y, x + fillImage.getBitmap().getWidth(), getContentSize().height);
                } else{
                    x = (int)((getContentSize().width - thumbImage.getBitmap().getWidth()) * offset / maxOffset);
                    y = (int)((getContentSize().height - fillImage.getBitmap().getHeight()) / 2.0f);
                    rect = new RectF(x, y, getContentSize().width, y + fillImage.getBitmap().getHeight());
                }
                m_2.d(canvas, rect, (int)radius, paint_, fillShader);
            }
            // Scroll Handle
            if (thumbImage != null) {
                if(vertical){
                    // The thumb uses the same proportional position as the fill start and is
                    // centred across the bar.
                    x = (int)((getContentSize().width - thumbImage.getBitmap().getWidth()) / 2.0f);
                    y = (int)((getContentSize().height - thumbImage.getBitmap().getHeight()) * offset / maxOffset);
                } else{
                    x = (int)((getContentSize().width - thumbImage.getBitmap().getWidth()) * offset / maxOffset);
                    y = (int)((getContentSize().height - thumbImage.getBitmap().getHeight()) / 2.0f);
                }
                canvas.drawBitmap(thumbImage.getBitmap(), x, y, paint_);
            }
            canvas.restore();
        } else {
            canvas.restore();
        }
    }

    /**
     * 터치한 지점으로 오프셋을 계산하고 대상을 호출합니다.
     * @param pos
     */
    public final void updateOffsetFromPoint(Point pos) {
        float size;
        if (vertical) {
            // Inverts the draw mapping: the touch coordinate times maxOffset, divided by the
            // travel. With x 90, maxOffset 100, length 200 and thumb 20 this gives 50. Touches
            // past either end are clamped by setOffset.
            size = pos.y * maxOffset;
            size = (size / (getContentSize().height - thumbImage.getBitmap().getHeight()));
        } else {
            size = pos.x * maxOffset;
            size = (size / (getContentSize().width - thumbImage.getBitmap().getWidth()));
        }
        setOffset((int)size);
        // The callback runs only while enabled_ and when a method was resolved. After it, actions
        // on this bar are stopped and its scale is reset to 1. Reflection errors are printed and
        // ignored.
        if (enabled_ && target != null && invocation != null) {
            try {
                invocation.invoke(target, this);
                stopAllActions();
                setScale(1);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final boolean kdTouchesBegan(MotionEvent event) {
        // Multi-pointer events are passed over by returning true. A false return means this bar
        // took the event.
        if (event.getPointerCount() > 1) {
            return true;
        }
        // Acts only in touch state 3 after this check: state must be 1 and the bar visible. If no
        // view is marked touched yet, checkViewWithPoint is asked to pick one. If it picks this
        // bar, the state becomes 3 and the offset follows the touch.
        if (AppHolder.getInstance().getTouchState() == 1 && visible_) {
            if (AppHolder.getInstance().getTouchedView() == null) {
                checkViewWithPoint(event);
            }
            if (AppHolder.getInstance().getTouchedView() == this) {
                AppHolder.getInstance().setTouchState(3);
                updateOffsetFromPoint(convertPointToUI(event));
                return false;
            }
        }
        return true;
    }

    @Override
    public final boolean kdTouchesEnded(MotionEvent event) {
        if (event.getPointerCount() > 1) {
            return true;
        }
        // Acts only in touch state 3, which kdTouchesBegan sets. The end point sets the final
        // offset, then the touch target is cleared and the state returns to 1.
        if (AppHolder.getInstance().getTouchState() != 3) {
            return true;
        }
        if (AppHolder.getInstance().getTouchedView() != null) {
            if (AppHolder.getInstance().getTouchedView() == this) {
                updateOffsetFromPoint(convertPointToUI(event));
                AppHolder.getInstance().setTouchTarget(null);
                AppHolder.getInstance().setTouchState(1);
                return false;
            }
        }
        return true;
    }

    @Override
    public final boolean kdTouchesMoved(MotionEvent event) {
        if (event.getPointerCount() > 1) {
            return true;
        }
        // Drags update the offset only after kdTouchesBegan has claimed the touch for this bar.
        if (AppHolder.getInstance().getTouchState() != 3) {
            return true;
        }
        if (AppHolder.getInstance().getTouchedView() == this) {
            updateOffsetFromPoint(convertPointToUI(event));
            return false;
        }
        return true;
    }
}
