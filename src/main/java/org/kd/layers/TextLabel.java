/*
 * A text label that draws its text once, in renderText, into an ARGB bitmap the size of the
 * content, and keeps it as a cached image. draw then copies that bitmap onto the canvas. Font,
 * colours, shadow, alignment and the multiline flag are read only inside renderText, so any change
 * to them shows only after renderText is called again.
 */
package org.kd.layers;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import org.kd.nodes.BitmapCache;

import unnamed.StringTable;
import util.EnumOrdinal;

public final class TextLabel extends KDView {
    public String text = "";
    protected String fontName = StringTable._۟ۦۥ(2990);
    protected float fontSize = 20;
    protected int alignment = 2;
    protected geometry.Color2 textColor = geometry.Color2.DEFAULT_TEXT;
    protected geometry.Color2 shadowColor = geometry.Color2.CLEAR;
    protected float shadowBlur = 0;
    protected geometry.Point shadowOffset = geometry.Point.zero();
    protected org.kd.nodes.CachedImage image;
    protected boolean multiline = false;

    public TextLabel() {
        super();
        // The background color starts as the shadow color, which is CLEAR at this point.
        setColor(shadowColor);
    }

    public final void setFont(String fontName, float fontSize) {
        this.fontName = new String(fontName);
        this.fontSize = fontSize;
    }

    public final void enableMultiline() {
        this.multiline = true;
    }

    public final void setShadowColor(geometry.Color2 color) {
        this.shadowColor = color;
    }

    @Override
    public final void cleanup() {
        super.cleanup();
        org.kd.nodes.CachedImage.releaseIfUnused(this.image);
        this.image = null;
    }

    public final void setShadow(float blur, geometry.Point offset) {
        this.shadowBlur = blur;
        this.shadowOffset = offset;
    }

    @Override
    public final void draw(Canvas canvas) {
        canvas.save();

        int drawOptionFlags = setDrawOption(canvas);
        // The background is painted even when the text is blank.
        drawBackgroundColor(canvas, drawOptionFlags, color_);

        // The bitmap is drawn only if the public text field is non-blank. Assigning text directly,
        // without calling renderText, changes this test but not the image.
        if (!text.trim().equals("") && (drawOptionFlags != 0)) {

            if (image != null) {
                paint_.setFilterBitmap(true);
                paint_.setDither(true);

                canvas.drawBitmap(image.getBitmap(), 0, 0, paint_);
            }
        }

        canvas.restore();
    }

    /**
     * The content size must already be positive: Bitmap.createBitmap throws
     * IllegalArgumentException for a zero width or height. The previous image is released before
     * the new bitmap is made.
     */
    public final void renderText(CharSequence text) {
        this.text = text.toString();
        org.kd.nodes.CachedImage.releaseIfUnused(image);
        Paint paint = new Paint();

        Bitmap bitmap = Bitmap.createBitmap((int) contentSize_.width, (int) contentSize_.height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Typeface font = Typeface.create(fontName, Typeface.NORMAL);
        paint.setAntiAlias(true);
        paint.setTypeface(font);
        paint.setTextSize(fontSize);

        // Any colour component equal to -1 gives transparent text, so only the shadow can show.
        if (textColor.red == -1 || textColor.green == -1 || textColor.blue == -1) {
            paint.setColor(Color.TRANSPARENT);
        } else
            paint.setColor(Color.rgb(textColor.red, textColor.green, textColor.blue));
        paint.setShadowLayer(this.shadowBlur, this.shadowOffset.x, this.shadowOffset.y, Color.rgb(shadowColor.red, shadowColor.green, shadowColor.blue));

        // h is the ascent above the baseline and h1 the descent below it, both rounded up.
        int h = (int) Math.ceil(-paint.ascent());
        int h1 = (int) Math.ceil(paint.descent());

        String[] strings = this.text.split("\n");

        // Multiline layout applies only when enabled and the text has at least two lines. Each
        // line's baseline is at y + h + 1, and y advances by h + h1 + 2. For example, with h = 15
        // and h1 = 4 the baselines fall at 16, 37 and 58.
        if (multiline && strings.length > 1) {
            int line_height = h + h1;

            int y = 0;
            for (int i = 0; i < strings.length; i++) {
                int ylen = (int) Math.ceil(paint.measureText(strings[i]));
                int x = ((int) getContentSize().width - ylen) / 2;

                // 0 aligns left, 2 aligns right, anything else stays centered
                switch (EnumOrdinal.ordinal(this.alignment)) {
                    case 0:
                        x = 0;
                        break;

                    case 2:
                        x = ((int) getContentSize().width - ylen);
                        break;
                }

                canvas.drawText(strings[i], x, y + h + 1, paint);
                y += line_height + 2;
            }

        } else {
            int len = (int) Math.ceil(paint.measureText(this.text));

            // The text box is centred vertically, and the baseline sits h below its top. For
            // example, height 40, h 15 and h1 4 give y = 10 and a baseline of 25.
            int y = ((int) getContentSize().height - (h + h1)) / 2;
            int x = ((int) getContentSize().width - len) / 2;

            switch (EnumOrdinal.ordinal(this.alignment)) {
                case 0:
                    x = 0;
                    break;

                case 2:
                    x = ((int) getContentSize().width - len);
                    break;
            }

            canvas.drawText(this.text, x, y + h, paint);
        }
        // The new bitmap is handed to BitmapCache, and the result replaces image; the old image
        // was already released at the top.
        image = BitmapCache.getInstance().obtain(bitmap, null);
    }

    public final void alignRight() {
        // Stores 2, the same value as the default alignment.
        this.alignment = 2;
    }
}
