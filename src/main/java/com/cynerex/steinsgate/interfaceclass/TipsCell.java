/*
 * One row of the tips list: draw paints its text at (0,15) at size 16 in green, or white once
 * checked is set, over a highlight bitmap scaled to the cell size while selected. TipsView fills
 * the package-private fields and acts as delegate.
 */
package com.cynerex.steinsgate.interfaceclass;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;

import com.cynerex.steinsgate.otherclass.UIViewDraw;


import geometry.Rect2;

import org.kd.layers.Button2;
import org.kd.nodes.CachedImage;

import unnamed.StringTable;

public class TipsCell extends UIViewDraw {
    public interface TipsCellDelegate {
        public void tipsCell(TipsCell cell, int index);
    }

    ;


    String cellContent;
    boolean checked = false;
    boolean selected;
    Button2 m_button;
    TipsCellDelegate delegate;

    public void initWithFrame(Rect2 frame, boolean isChecked) {
        setFrame(frame);

        // Only cells built with true get a full-cell button; its clicks reach btnClick, which
        // passes this cell and its tag to the delegate, so other cells receive no clicks.
        if (isChecked) {
            Button2 button = new Button2();
            button.setFrame((int) (0), (int) (0), (int) (TipsView.CELL_W), (int) (TipsView.CELL_H));
            button.addTarget(this, "btnClick");
            button.setTag(2000);

            addSubview(button);
            m_button = null;
        }
    }

    public void btnClick(Object sender) {
        delegate.tipsCell(this, getTag());
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        int nnAlpha = setDrawOption(canvas);

        paint_.setFilterBitmap(true);
        paint_.setDither(true);

        paint_.setColor(0xff000000);

        if (checked) {
            paint_.setColor(Color.argb(nnAlpha, 255, 255, 255));
        } else {
            paint_.setColor(Color.argb(nnAlpha, 0, 255, 0));
        }

        if (selected) {
            // The bitmap is fetched and rescaled on each draw while the cell is selected.
            Bitmap bitmap = CachedImage.fromName(StringTable._۟ۦۥ(2353)).getBitmap();
            bitmap = Bitmap.createScaledBitmap(bitmap, TipsView.CELL_W, TipsView.CELL_H, true);

            canvas.drawBitmap(bitmap, 0, 0, paint_);
            paint_.setColor(0xFFffffff);
        }

        Typeface tf = Typeface.create("elvetica-Bold", Typeface.NORMAL);
        paint_.setTypeface(tf);
        paint_.setTextSize(16);
        canvas.drawText(cellContent, 0, 15, paint_);

        canvas.restore();
    }
}
