/*
 * Shows contentView, which may be larger than the layer, and scrolls it by moving its position to
 * the negative of an offset. setScrollContentSize sizes the content and, per axis, either adds a
 * ScrollBar along the right or bottom edge when the content overflows or hides the existing bar.
 * The layer's frame and barOffset must be set before that call, because both feed the bar
 * geometry. Each bar is registered to call back into this layer by a method name from the string
 * table. hScollAction and vScrollAction move the content to match a bar and then call activate,
 * which notifies the listener given to addTarget.
 */
package org.kd.layers;

import geometry.Point;
import geometry.Rect2;
import geometry.Size;

import org.kd.nodes.CachedImage;
import org.kd.nodes.KDNode;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import unnamed.StringTable;

/**
 * 스크롤 컨텐츠의 크기가 스크롤 윈도우의 크기보다 크면 스크롤 막대가 나타나고
 * 사용자는 오프셋을 변경하면서 전체의 컨텐츠를 볼 수 있다.
 * 스크롤 막대는 수평과 수직축에 나타난다.
 **/
public class ScrollLayer extends KDView{
    /**
     * Outer listener notified by activate. invocation stays null if no matching one-Object method
     * is found.
     */
    protected Object targetCallback;
    protected String selector;
    private Method invocation;

    /**
     * Holds every child added with addScrollData. Only this view moves when scrolling.
     */
    private KDView contentView = new KDView();
    private ScrollBar vScrollBar;
    private ScrollBar hScrollBar;
    /**
     * Inset applied at both ends of each bar when setScrollContentSize creates it. Bars that
     * already exist are not moved when it changes.
     */
    private int barOffset;



    public ScrollLayer() {
        contentView.setFrame(0, 0, 100, 200);
        addSubview(contentView);

        vScrollBar = null;
        hScrollBar = null;
        barOffset = 0;

    }

    public void activate() {
        // Passes this layer to the listener. Reflection errors are printed and ignored; after a
        // call, actions are stopped and scale is reset to 1.
        if (enabled_ && targetCallback != null && invocation != null) {
            try {
                invocation.invoke(targetCallback, this);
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

    public void addScrollData(KDNode child) {
        contentView.addSubview(child);
    }

    public void addTarget(Object caller, String selector_) {
        targetCallback = caller;
        selector = selector_;
        invocation = null;
        if (targetCallback != null && selector != null) {
            Class target = targetCallback.getClass();
            try {
                invocation = target.getMethod(selector, new Class[] { Object.class});
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }
    }

    public Point getScrollContentOffset(){
        // A missing bar contributes 0 on its axis. Hidden bars were already reset to 0 by
        // setScrollContentSize.
        if ( hScrollBar == null && vScrollBar != null) {
            return Point.of(0, vScrollBar.getOffset());
        }
        if ( vScrollBar == null && hScrollBar != null) {
            return Point.of(hScrollBar.getOffset(), 0);
        }
        if ( vScrollBar == null && hScrollBar == null) {
            return Point.of(0, 0);
        }
        return Point.of(hScrollBar.getOffset(), vScrollBar.getOffset());
    }

    public Size getScrollContentSize() {
        return contentView.getContentSize();
    }

    public KDNode getScrollData(int i){
        return contentView.getChild(i);
    }

    public void hScollAction(Object sender) {
        // Content x becomes the negative of the bar offset, so offset 50 shifts the content 50
        // pixels left; y is kept.
        contentView.setPosition(-hScrollBar.getOffset(), contentView.getPosition().y);
        activate();
    }

    public void removeScrollData() {
        contentView.removeAllChildren(true);
    }

    public void setBarOffset(int offset) {
        barOffset = offset;
    }

    @Override
    public void setFrame(float x, float y, float width, float height) {
        super.setFrame(x, y, width, height);

        // contentView is put back at the layer's origin with the layer's width and height.
        contentView.setFrame( 0 , 0, width, height);
    }

    @Override
    public void setFrame(Rect2 frame_) {
        super.setFrame(frame_);
        contentView.setFrame(Rect2.make(Point.zero(), frame_.size));
    }

    public void setScrollContentOffset(Point offset){
        if (hScrollBar != null) {
            // The bars clamp their own copies, but the content is moved by the offset exactly as
            // passed.
            hScrollBar.setOffset((int)offset.x);
        }
        if (vScrollBar != null) {
            vScrollBar.setOffset((int)offset.y);
        }
        contentView.setPosition(-offset.x, -offset.y);
    }

    public void setScrollContentSize(Size size) {
        // Content returns to offset zero to match the bars, which are rebuilt or reset with offset
        // 0.
        contentView.setPosition(Point.zero());
        contentView.setContentSize(size);

        if (getContentSize().width < size.width) {
            // The bar is replaced on every call rather than updated, so the old one is first
            // removed with cleanup.
            if (hScrollBar != null) {
                hScrollBar.removeFromParentAndCleanup(true);
            }
            hScrollBar = new ScrollBar();
            hScrollBar.setVertical(false);
            hScrollBar.setThumbImage(CachedImage.fromName(StringTable.getString(2982)));
            hScrollBar.setOpacity(150);
            hScrollBar.addTarget(this, StringTable.getString(2983));
            addSubview(hScrollBar);
            // A 25-pixel strip along the bottom, inset by barOffset at each end: a 300-wide layer
            // with barOffset 10 gives a bar at x 10 that is 280 wide. maxOffset is content width
            // minus layer width, so 500-wide content gives 200.
            hScrollBar.setFrame(barOffset, getContentSize().height - 25, getContentSize().width - (barOffset*2), 25);
            hScrollBar.resetMinOffset();
            hScrollBar.setMaxOffset((int)(size.width - getContentSize().width));
            hScrollBar.setOffset(0);
            hScrollBar.setVisible(true);
        } else {
            if (hScrollBar != null) {
                // The content fits on this axis, so any existing bar is zeroed and hidden rather
                // than removed.
                hScrollBar.setOffset(0);
                hScrollBar.setVisible(false);
            }
        }

        if (getContentSize().height < size.height) {
            if (vScrollBar != null) {
                vScrollBar.removeFromParentAndCleanup(true);
            }
            vScrollBar = new ScrollBar();
            vScrollBar.setVertical(true);
            vScrollBar.setThumbImage(CachedImage.fromName(StringTable.getString(2984)));
            vScrollBar.setOpacity(150);
            vScrollBar.addTarget(this, StringTable.getString(2985));
            addSubview(vScrollBar);
            vScrollBar.setFrame(getContentSize().width - 25, barOffset, 25, getContentSize().height - (barOffset*2));
            vScrollBar.resetMinOffset();
            vScrollBar.setMaxOffset((int)(size.height - getContentSize().height));
            vScrollBar.setOffset(0);
            vScrollBar.setVisible(true);
        } else {
            if (vScrollBar != null) {
                vScrollBar.setOffset(0);
                vScrollBar.setVisible(false);
            }
        }
    }

    public void setScrollLastPos(boolean vertical) {
        // Jumps to the end of each overflowing axis. A 300-high layer over 500-high content puts
        // the content at y -200 and the bar at its maximum offset of 200.
        if (vScrollBar != null && getContentSize().height < contentView.getContentSize().height) {
            vScrollBar.setOffset(vScrollBar.getMaxOffset());
            contentView.setPosition(Point.of(contentView.getPosition().x, ((getContentSize().height - contentView.getContentSize().height))));
        }
        if (hScrollBar != null && getContentSize().width < contentView.getContentSize().width) {
            hScrollBar.setOffset(hScrollBar.getMaxOffset());
            contentView.setPosition(Point.of((getContentSize().width - contentView.getContentSize().width), contentView.getPosition().y));
        }
    }

    public void vScrollAction(Object sender){
        contentView.setPosition(contentView.getPosition().x, -vScrollBar.getOffset());
        activate();
    }
}
