package org.kd.layers;

import android.graphics.Paint;
import android.graphics.Typeface;

import geometry.Color2;
import geometry.Rect2;
import geometry.Size;

import unnamed.StringTable;

/**
 * 스크롤 가능한 라벨입니다. 라벨에 필요한 폰트, 정렬, 색상만 제공합니다.
 * 기타 속성과 기능은 모두 라벨을 향해 수행됩니다.
 **/

public final class ScrollLabel  extends KDView {

    public Label label;
    private ScrollLayer scrollView;

    /**
     * 생성자
     */
    public ScrollLabel() {
        label = new Label();
        label.setFont(StringTable.getString(1919), 25);
        label.setText("");
        label.enableMultiline();
        label.setClipsToBound(false);

        scrollView = new ScrollLayer();
        scrollView.setFrame(0, 0, 0, 0);
        scrollView.setScrollContentSize(Size.of(0, 0));
        scrollView.addScrollData(label);
        addSubview(scrollView);
    }

    /**
     * 스타일과 크기를 설정합니다.
     * @param fontname
     * @param fontsize
     */
    public final void setFont(String fontname, float fontsize) {
        label.setFont(fontname, fontsize);
    }

    /**
     * 라벨로 설정합니다. 또한 컨텐츠의 크기를 변경합니다.
     * @param text_
     */
    public final void setText(CharSequence text_) {
        label.setText(text_);
        Size size = Size.zero();

        // split drops trailing empty lines, so "a\n\n" counts as one line. An empty text still
        // counts as one line.
        String[] sp = text_.toString().split("\n");
        Paint paint_ = new Paint();
        Typeface _font_ = Typeface.create(label.fontName, Typeface.NORMAL);
        paint_.setTypeface(_font_);
        paint_.setTextSize(label.fontSize);
        // 모든 라인의 텍스트 너비 계산
        int text_height_p = (int)(Math.ceil(-paint_.ascent()));
        int text_height_n = (int)(Math.ceil(paint_.descent()));
        // Uses the same metrics as Label.draw, with 2 pixels of spacing per line. Ascent 15,
        // descent 4 and 3 lines gives 63.
        size.height = (text_height_p + text_height_n + 2) * sp.length;
        for (int i=0; i<sp.length; i++) {
            int text_width = (int)(Math.ceil(paint_.measureText(sp[i])));
            if (size.width < text_width) {
                size.width = text_width;
            }
        }
        // Compares against scrollView's current size to decide which bars appear, and scrolls back
        // to the origin.
        scrollView.setScrollContentSize(size);
    }

    /**
     * 정렬을 설정합니다. 전달된 값과 관계없이 항상 가운데 정렬입니다.
     * @param alignment
     */
    public final void setAlignment(TextAlignment alignment) {
        label.setAlignment(TextAlignment.CENTER);
    }

    /**
     * 텍스트 색상을 설정합니다.
     * @param textColor
     */
    public final void setTextColor(Color2 textColor) {
        label.setTextColor(textColor);
    }

    @Override
    public final void setFrame(float x, float y, float width, float height) {
        super.setFrame(x, y, width, height);
        // Resizes only the scroll window. Bars are recomputed on the next setText.
        scrollView.setContentSize(Size.of(width, height));
    }

    @Override
    public final void setFrame(Rect2 frame_) {
        super.setFrame(frame_);
        scrollView.setContentSize(frame_.size);
    }

}
