/*
 * Draws a text string over the view's background colour, either on one line or split on newline
 * characters into several lines. Font, size, alignment, colour and shadow come from fields that
 * the setters fill. Nothing is cached between calls: draw rebuilds the typeface and paint settings
 * from those fields each time, measures each line and places it by the alignment's ordinal. The
 * value returned by setDrawOption is used as the alpha of both the text and the shadow, and a zero
 * value skips the text.
 */
package org.kd.layers;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;

import geometry.Color2;
import geometry.Point;

import unnamed.StringTable;

/**
 * 텍스트를 그리는 뷰입니다.
 * 여러 줄 지원 및 그림자를 설정할 수 있습니다.
 **/

public final class Label extends KDView {
    public String text;

    protected String fontName;
    protected float fontSize;
    protected TextAlignment alignment;
    protected Color2 textColor;
    protected Color2 shadowColor;
    protected float shadowBlur;
    protected Point shadowOffset;
    protected boolean multiline;

    /**
     * Defaults give single-line, left-aligned text at size 20 with zero shadow blur and offset.
     */
    public Label() {
        text = "";
        fontName = StringTable.getString(2990);
        fontSize = 20;
        alignment = TextAlignment.LEFT;
        textColor =  Color2.CLEAR;
        shadowColor = Color2.BLACK;
        shadowBlur = 0;
        shadowOffset = Point.zero();
        multiline = false;

        setColor(Color2.CLEAR);
    }

    /**
     * 스타일과 크기를 설정합니다.
     * @param fontname
     * @param fontsize
     */
    public final void setFont(String fontname, float fontsize) {
        // A null name fails here, because the String copy constructor dereferences its argument.
        fontName = new String(fontname);
        fontSize =  fontsize;
    }

    /**
     * \n으로 줄을 나누어 여러 줄로 그립니다.
     */
    public final void enableMultiline() {
        multiline = true;
    }

    /**
     * 그림자의 흐림 정도와 위치를 설정합니다.
     * @param blur_
     * @param offset_
     */
    public final void setShadow(float blur_, Point offset_) {
        shadowBlur = blur_;
        shadowOffset = offset_;
    }
    /**
     * 그림자 색상을 설정합니다.
     * @param color_
     */
    public final void setShadowColor(Color2 color_) {
        shadowColor = color_;
    }
    @Override
    public final void draw(Canvas canvas) {
        canvas.save();
        int flags = setDrawOption(canvas);

        int x,y,r,g,b;
        drawBackgroundColor(canvas, flags, color_);

        // Empty or whitespace-only text, or a zero alpha, leaves only the background. Restore
        // still runs to balance the save above.
        if (text.trim().equals("") || flags == 0) {
            canvas.restore();
            return;
        }

        Typeface _font_ = Typeface.create(fontName, Typeface.NORMAL);
        paint_.setTypeface(_font_);
        paint_.setTextSize(fontSize);
        r = textColor.red; g = textColor.green; b = textColor.blue;
        // If any component equals -1, the paint colour becomes 0, which is fully transparent ARGB.
        if (r == -1 || g == -1 || b == -1) {
            paint_.setColor(0);
        } else {
            paint_.setColor(Color.argb(flags, r, g, b));
        }
        paint_.setShadowLayer(shadowBlur, shadowOffset.x, shadowOffset.y, Color.argb(flags, shadowColor.red, shadowColor.green, shadowColor.blue));
        // Ascent is negative in Android font metrics, so it is negated. Both values are rounded up
        // to whole pixels, so ascent 15 and descent 4 give a 19-pixel line.
        int text_height_p = (int)(Math.ceil(-paint_.ascent()));
        int text_height_n = (int)(Math.ceil(paint_.descent()));
        int line_space = 2;

        if (multiline) {
            int text_width  = 0;
            int line_height = text_height_p + text_height_n;
            int line = 0;
            // 모든 라인의 텍스트 너비 계산
            String[] sp = text.split("\n");
            for (int i=0; i<sp.length; i++) {
                text_width = (int)(Math.ceil(paint_.measureText(sp[i])));
                
                x = ((int)getContentSize().width - text_width) / 2;
                
                switch(alignment.ordinal()){
                    case 0: // KDTextAlignmentLeft
                        x = 0;
                        break;
                    case 1: // KDTextAlignmentCenter
                        break;
                    case 2: // KDTextAlignmentRight
                        x = (int)getContentSize().width - text_width;
                        break;
                    default:
                        break;
                }
                
                // The baseline is the running top plus ascent plus 1. With ascent 15, descent 4
                // and the 2-pixel gap, baselines fall at 16, 37 and 58. Lines are not centred
                // vertically.
                canvas.drawText(sp[i], x, line + text_height_p + 1, paint_);    // 획이 다 그려지도록 y값 설정
                
                line += line_height + line_space;
            }
            
        } else {
            int text_width = (int)(Math.ceil(paint_.measureText(text)));

            int height = text_height_p + text_height_n;
            // Single-line text is centred on its ascent-plus-descent box: height 50 with ascent 15
            // and descent 4 gives top 15 and baseline 30.
            y = ((int)getContentSize().height - height) / 2;
            x = ((int)getContentSize().width - text_width) / 2;

            switch(alignment.ordinal()){
                case 0: // KDTextAlignmentLeft
                    x = 0;
                    break;
                case 1: // KDTextAlignmentCenter

                    break;
                case 2: // KDTextAlignmentRight
                    x = (int)getContentSize().width - text_width;
                    break;
                default:
                    break;
            }

            canvas.drawText(text, x, y + text_height_p, paint_);
        }

        // restore
        canvas.restore();
    }
    /**
     * 텍스트를 설정합니다.
     * @param text_
     */
    public final void setText(CharSequence text_) {
        text = text_.toString();
    }

    /**
     * 텍스트 정렬을 설정합니다.
     * @param alignment_
     */
    public final void setAlignment(TextAlignment alignment_) {
        alignment = alignment_;
    }

    /**
     * 텍스트 색상을 설정합니다.
     * @param textColor_
     */
    public final void setTextColor(Color2 textColor_) {
        textColor = textColor_;
    }
}
