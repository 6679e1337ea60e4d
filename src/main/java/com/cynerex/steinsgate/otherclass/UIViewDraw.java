/*
 * Extends KDView with helpers for image effects, drawing onto a Canvas, frame access, child
 * ordering and text layout. Most drawing helpers set some of color, alpha, style and stroke width
 * on the shared paint_ field, and none resets them, so a call that does not set a property
 * inherits whatever an earlier call left there. getStringSize is the one measuring step that
 * truncateToSize and wrapText call over and over as they shorten or split text. capture renders
 * the view into a bitmap that printScreen or printScreenDebug can pass on to be written as a file.
 * fastblur blurs in two passes: a horizontal pass into per-channel arrays, then a vertical pass
 * back into the pixel array.
 */
package com.cynerex.steinsgate.otherclass;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Typeface;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Vector;

import config.PathConfig;

import geometry.Color2;
import geometry.Point;
import geometry.Rect2;
import geometry.Size;

import org.kd.actions.interval.MoveAction;
import org.kd.layers.KDView;
import org.kd.nodes.CachedImage;
import org.kd.nodes.KDNode;

import unnamed.StringTable;

public class UIViewDraw extends KDView {
	public static final float M_PI = 3.1415927f;

	/**
	 * Multiplies by the float pi constant above and divides by 180, so 90 degrees gives about
	 * 1.5707964.
	 */
	public static float DegreesToRadians(float degrees) {
		return degrees * M_PI / 180;
	}

	/**
	 * Decodes the whole array as an encoded image with BitmapFactory and wraps the result; data
	 * must be a byte[] or the cast throws ClassCastException.
	 */
	public CachedImage getImageFromData(Object data, int scaledWidth, int scale) {
		byte[] pics = (byte[]) data;
		CachedImage out = CachedImage.fromBitmap(BitmapFactory.decodeByteArray(
				pics, 0, pics.length));

		return out;
	}

	/**
	 * Returns null when the image is null or has no size; otherwise it builds a new RGB_565 bitmap
	 * from pixels whose red, green and blue bits are XORed with the clamped alpha value.
	 */
	public static CachedImage getRevColorImage(CachedImage image, int alpha) {
		if (image != null) {
			image.getArgbPixels();
			if (image.getSize() != null) {
				int darkness = alpha;
				if (alpha > 255)// 最多只能255(0xff)
					darkness = 255;

				int[] pixel = image.getPixels();// 需要改变的图片
				// Repeats darkness in each of the three color bytes and leaves the top byte at
				// zero, so the pixel's own alpha bits are kept; darkness 255 gives 0xFFFFFF, which
				// inverts every channel, and 0x80 gives 0x808080, which flips only the top bit of
				// each channel.
				int color2 = darkness * 256 * 256 + darkness * 256 + darkness;

				for (int i = 0; i < pixel.length; i++) {
					pixel[i] = pixel[i] ^ color2;
				}

				Bitmap bitmap = Bitmap.createBitmap(pixel,
						(int) image.getSize().width,
						(int) image.getSize().height, Bitmap.Config.RGB_565);
				return CachedImage.fromBitmap(bitmap);
			}
		}
		return null;
	}

	public static CachedImage getClip2xImage(CachedImage image, Rect2 rect) {
		return null;
	}

	public static CachedImage getMaskImage(CachedImage image) {
		return image;
	}

	public static CachedImage getOverlapImage(CachedImage image, int alpha) {
		return image;
	}

	public static CachedImage getClipImage(CachedImage image, Rect2 rect) {

		return null;
	}

	/**
	 * Draws the original once at full opacity, then four copies offset by 2 pixels left, right, up
	 * and down at alpha (int)(0.04 * radius * 255); radius 5 gives alpha 51. The original goes to
	 * CachedImage.releaseIfUnused only after every draw that reads its bitmap.
	 */
	public CachedImage imageWithBlur(CachedImage original, int radius) {
		Bitmap oriBitmap = original.getBitmap();

		Bitmap outBitmap = Bitmap.createBitmap(
				(int) original.getSize().width,
				(int) original.getSize().height, Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(outBitmap);
		Paint paint = new Paint();
		canvas.drawBitmap(oriBitmap, 0, 0, paint);
		paint.setAlpha((int) (0.04f *  radius * 255));
		canvas.drawBitmap(oriBitmap, 2, 0, paint);
		canvas.drawBitmap(oriBitmap, -2, 0, paint);
		canvas.drawBitmap(oriBitmap, 0, 2, paint);
		canvas.drawBitmap(oriBitmap, 0, -2, paint);

		CachedImage outImage = CachedImage.fromBitmap(outBitmap);

		CachedImage.releaseIfUnused(original);

		return outImage;
	}

	/**
	 * Stack blur on a mutable copy of the bitmap; a radius below 1 returns null. Each output
	 * channel is a weighted average over 2*radius+1 neighbours in which the neighbour at distance
	 * d has weight radius+1-d. For radius 2 the weights are 1,2,3,2,1, summing to 9.
	 */
	public Bitmap fastblur(Bitmap sentBitmap, int radius) {
		Bitmap bitmap = sentBitmap.copy(sentBitmap.getConfig(), true);
		if (radius < 1) {
			return null;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int wh = w * h;
		int[] pix = new int[wh];
		String separator = StringTable.get(151);
		String sizeText = w + separator + h + separator + wh;
		String tag = StringTable.get(2363);
		Log.e(tag, sizeText);
		bitmap.getPixels(pix, 0, w, 0, 0, w, h);

		int wm = w - 1;
		int hm = h - 1;
		int div = radius + radius + 1;
		int[] r = new int[wh];
		int[] g = new int[wh];
		int[] b = new int[wh];
		// Holds the clamped position of the pixel entering the window; it is filled only on the
		// first row, or the first column, because every row or column reuses the same positions.
		int[] vmin = new int[Math.max(w, h)];

		// (div+1)>>1 equals radius+1, so divsum becomes (radius+1) squared, the total of the
		// triangular weights. The largest possible weighted sum is 255*divsum, which is why dv has
		// divsum*256 entries, each holding its index divided by divsum.
		int divsum = div + 1 >> 1;
		divsum *= divsum;
		int dvLength = divsum * 256;
		int[] dv = new int[dvLength];
		for (int i = 0; i < dvLength; i++) {
			dv[i] = i / divsum;
		}

		// 每行/列使用的环形缓冲区，保存 r,g,b 三个分量
		int[][] stack = new int[div][3];
		// The stack slot at index stackPointer is the window centre; the slot radius places behind
		// it holds the oldest pixel.
		int r1 = radius + 1;
		int yi = 0;
		int yw = 0;

		// 水平方向
		for (int y = 0; y < h; y++) {
			int rsum = 0;
			int gsum = 0;
			int bsum = 0;
			int routsum = 0;
			int goutsum = 0;
			int boutsum = 0;
			int rinsum = 0;
			int ginsum = 0;
			int binsum = 0;
			// Fills the window for the row's first pixel; positions left of the row repeat pixel 0
			// and positions right of it stop at wm. The outsum totals hold the centre and left
			// half (i <= 0), and the insum totals hold the right half.
			for (int i = -radius; i <= radius; i++) {
				int p = pix[yi + Math.min(wm, Math.max(i, 0))];
				int[] sir = stack[i + radius];
				sir[0] = (p & 0xff0000) >> 16;
				sir[1] = (p & 0xff00) >> 8;
				sir[2] = p & 0xff;
				int rbs = r1 - Math.abs(i);
				rsum += sir[0] * rbs;
				gsum += sir[1] * rbs;
				bsum += sir[2] * rbs;
				if (i > 0) {
					rinsum += sir[0];
					ginsum += sir[1];
					binsum += sir[2];
				} else {
					routsum += sir[0];
					goutsum += sir[1];
					boutsum += sir[2];
				}
			}
			int stackPointer = radius;
			// Each step writes the current average, then slides the window by one: subtracting
			// outsum lowers the weight of every pixel at or left of the centre by one, the oldest
			// pixel leaves, the new right-edge pixel joins insum, and adding insum raises the
			// weight of every pixel right of the centre by one.
			for (int x = 0; x < w; x++) {
				r[yi] = dv[rsum];
				g[yi] = dv[gsum];
				b[yi] = dv[bsum];

				rsum -= routsum;
				gsum -= goutsum;
				bsum -= boutsum;

				// Adding div keeps the left side of % non-negative, since stackPointer - radius
				// can be as low as -radius; with radius 2 and stackPointer 0 this picks slot 3.
				int[] sir = stack[(stackPointer - radius + div) % div];
				routsum -= sir[0];
				goutsum -= sir[1];
				boutsum -= sir[2];

				if (y == 0) {
					// Clamping repeats the last pixel near the right edge; with w 10 and radius 2,
					// x 8 gives min(11, 9) = 9.
					vmin[x] = Math.min(x + radius + 1, wm);
				}
				int p = pix[yw + vmin[x]];
				sir[0] = (p & 0xff0000) >> 16;
				sir[1] = (p & 0xff00) >> 8;
				sir[2] = p & 0xff;

				rinsum += sir[0];
				ginsum += sir[1];
				binsum += sir[2];

				rsum += rinsum;
				gsum += ginsum;
				bsum += binsum;

				stackPointer++;
				stackPointer %= div;
				sir = stack[stackPointer % div];

				routsum += sir[0];
				goutsum += sir[1];
				boutsum += sir[2];

				rinsum -= sir[0];
				ginsum -= sir[1];
				binsum -= sir[2];

				yi++;
			}
			yw += w;
		}

		// 垂直方向
		for (int x = 0; x < w; x++) {
			// yp starts radius rows above the image and Math.max(0, yp) maps those rows to row 0.
			// yp stops advancing once i reaches hm, so a window taller than the image repeats the
			// bottom row.
			int i = -radius;
			int yp = i * w;
			int rsum = 0;
			int gsum = 0;
			int bsum = 0;
			int routsum = 0;
			int goutsum = 0;
			int boutsum = 0;
			int rinsum = 0;
			int ginsum = 0;
			int binsum = 0;
			for (; i <= radius; i++) {
				int index = Math.max(0, yp) + x;
				int[] sir = stack[i + radius];
				sir[0] = r[index];
				sir[1] = g[index];
				sir[2] = b[index];
				int rbs = r1 - Math.abs(i);
				rsum += r[index] * rbs;
				gsum += g[index] * rbs;
				bsum += b[index] * rbs;
				if (i > 0) {
					rinsum += sir[0];
					ginsum += sir[1];
					binsum += sir[2];
				} else {
					routsum += sir[0];
					goutsum += sir[1];
					boutsum += sir[2];
				}
				if (i < hm) {
					yp += w;
				}
			}
			int stackPointer = radius;
			int index = x;
			for (int y = 0; y < h; y++) {
				// The result is packed with an alpha of 0xff, so the output is fully opaque
				// whatever the source alpha was.
				pix[index] = dv[rsum] << 16 | 0xff000000 | dv[gsum] << 8 | dv[bsum];

				rsum -= routsum;
				gsum -= goutsum;
				bsum -= boutsum;

				int[] sir = stack[(stackPointer - radius + div) % div];
				routsum -= sir[0];
				goutsum -= sir[1];
				boutsum -= sir[2];

				if (x == 0) {
					// vmin is reused here for row offsets, min(y+r1, hm)*w. It is rewritten at x
					// == 0 before any read in this pass, so column indices left by the horizontal
					// pass are never used.
					vmin[y] = Math.min(y + r1, hm) * w;
				}
				int p = vmin[y] + x;
				sir[0] = r[p];
				sir[1] = g[p];
				sir[2] = b[p];

				rinsum += sir[0];
				ginsum += sir[1];
				binsum += sir[2];

				rsum += rinsum;
				gsum += ginsum;
				bsum += binsum;

				stackPointer++;
				stackPointer %= div;
				sir = stack[stackPointer];

				routsum += sir[0];
				goutsum += sir[1];
				boutsum += sir[2];

				rinsum -= sir[0];
				ginsum -= sir[1];
				binsum -= sir[2];

				index += w;
			}
		}

		Log.e(tag, w + separator + h + separator + wh);
		bitmap.setPixels(pix, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/**
	 * Paints a 16x16 two-color tile: the top-left and bottom-right 8x8 cells in the first color,
	 * the other two cells in the second. It leaves paint_ set to the second color with fill style.
	 */
	void ColoredPatternCallback(Object info, Canvas context) {
		paint_.setColor(Color.argb(255, 29, 156, 215));

		paint_.setStyle(Paint.Style.FILL);
		context.drawRect(0, 0, 8, 8, paint_);
        context.drawRect(8, 8, 16, 16, paint_);

		paint_.setColor(Color.argb(255, 204, 224, 244));;
		paint_.setStyle(Paint.Style.FILL);
		context.drawRect(8, 0, 16, 8, paint_);
		context.drawRect(0, 8, 8, 16, paint_);
	}

	/**
	 * Fills only the two diagonal cells and sets no color, so it uses whatever color paint_
	 * already holds.
	 */
	void UncoloredPatternCallback(Object info,
			Canvas context) {

		paint_.setStyle(Paint.Style.FILL);
		context.drawRect(0, 0, 8, 8, paint_);
		context.drawRect(8, 8, 16, 16, paint_);
	}

	public void animationTransition(int fromImage, int targetImage,
			float delay) {
		runAction(MoveAction.create(delay, Point.of(0, 0)));
	}

	public void printScreen(String name, Bitmap bitmap) {
		// A null bitmap is skipped without any signal; otherwise the file is basePath + name +
		// ".sdt".
		String s = PathConfig.basePath + name + ".sdt";
		if (bitmap != null)
			writeImage(bitmap, s);
	}

	public void printScreenDebug(String name, Bitmap bitmap) {
		String s = PathConfig.basePath + name + ".png";
		if (bitmap != null)
			writeImageDebug(bitmap, s);
	}

	public void writeImage(Bitmap bitmap, String fileName) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Compresses to JPEG at quality 80 in memory before opening the file, so a compression
		// step never leaves a half-written file.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
		try {
			FileOutputStream fstream = new FileOutputStream(fileName);
			try {
			OutputStream out = new DataOutputStream(new BufferedOutputStream(
					fstream));
			byte[] buf = baos.toByteArray();
			// XOR with 100 is its own inverse, so a reader must XOR the same first 100 bytes again
			// before decoding. The loop requires the JPEG data to be at least 100 bytes long.
			for (int i = 0; i < 100; i++) {// 对前100个字节做异或混淆
				buf[i] ^= 100;
			}
			out.write(buf);
			baos.close();
			out.close();
			} finally {
			// Runs even when a write fails; closing out has already closed fstream through the
			// wrappers, and closing it a second time has no effect.
			fstream.close();
			}
		} catch (IOException e) {
			// IOExceptions are printed and swallowed, so callers cannot tell whether the file was
			// written.
			e.printStackTrace();
		}
	}

	public void writeImageDebug(Bitmap bitmap, String fileName) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Writes the same JPEG bytes as writeImage but leaves all of them unchanged.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
		try {
			FileOutputStream fstream = new FileOutputStream(fileName);
			try {
			OutputStream out = new DataOutputStream(new BufferedOutputStream(
					fstream));
			byte[] buf = baos.toByteArray();
			out.write(buf);
			baos.close();
			out.close();
			} finally {
			fstream.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public Bitmap capture() {
		// The bitmap size is fixed at 800x480 whatever the view's frame is; anything that draw
		// paints outside those bounds is clipped by the canvas.
		Bitmap image = Bitmap.createBitmap(800, 480,
				Bitmap.Config.ARGB_8888);
		Canvas context = new Canvas(image);

		draw(context);

		return image;
	}

	public static Size getStringSize(String text, String fontIm,
			int sizeInPixel) {
		Size ret;

		ret = Size.zero();
		// Uses its own Paint instead of paint_, so measuring never disturbs drawing state. Height
		// is the rounded-up ascent plus the rounded-up descent; ascent is negative, hence the
		// negation. For example, ascent -11.2 and descent 2.9 give 12 + 3 = 15.
		Paint pt = new Paint();
		pt.setTypeface(Typeface.create(fontIm, Typeface.NORMAL));
		pt.setTextSize(sizeInPixel);
		int pt_fm_a = (int) Math.ceil(-pt.ascent());
		int pt_fm_d = (int) Math.ceil(pt.descent());
		ret.width = (int) Math.ceil(pt.measureText(text));
		ret.height = pt_fm_a + pt_fm_d;

		return ret;
	}

	public void setOrigin(Point origin) {
		// Each frame setter changes the frame from getFrame and passes it back through setFrame,
		// so whatever setFrame does on a frame change still runs.
		Rect2 frame_ = this.getFrame();
		frame_.origin = origin;
		setFrame(frame_);
	}

	public void setSize(Size size) {
		Rect2 frame_ = this.getFrame();
		frame_.size = size;
		setFrame(frame_);
	}

	public float x() {
		return this.getFrame().origin.x;
	}

	public float y() {
		return this.getFrame().origin.y;
	}

	public float width() {
		return this.getFrame().size.width;
	}

	public float height() {
		return this.getFrame().size.height;
	}

	public Point origin() {
		return this.getFrame().origin;
	}

	public Size size() {
		return this.getFrame().size;
	}

	public void setX(float x) {
		Rect2 frame = this.getFrame();
		frame.origin.x = x;
		setFrame(frame);
	}

	public void setY(float y) {
		Rect2 frame = this.getFrame();
		frame.origin.y = y;
		setFrame(frame);
	}

	public void setWidth(float width) {
		Rect2 frame = this.getFrame();
		frame.size.width = width;
		setFrame(frame);
	}

	public void setHeight(float height) {
		Rect2 frame = this.getFrame();
		frame.size.height = height;
		setFrame(frame);
	}

	public void clearAllSubView() {
		this.removeAllChildren(true);

		List<KDNode> childrens = this.getChildren();
		if (childrens != null) {
			// Walks from the last index down so that, if each removal shrinks the list being
			// walked, the indices still to visit stay valid.
			for (int i = childrens.size() - 1; i >= 0; i--) {
				KDNode child = childrens.get(i);
				child.removeFromParentAndCleanup(true);
			}
		}
	}

	// 按 tag 从小到大的顺序插入子视图
	public void insertSubviewWithTag(KDView view) {
		// The view is detached first without cleanup, so it is not counted in the scan and is
		// never a child twice. It is inserted before the first child whose tag is strictly
		// greater, so equal tags go after existing ones; with child tags 1,3,3,5, a new tag of 3
		// lands at index 3. With no children or no greater tag it is appended.
		float tag = view.getTag();
		view.removeFromParentAndCleanup(false);

		List<KDNode> childrens = this.getChildren();
		if (childrens != null) {
			Object[] nodes = childrens.toArray();
			for (int i = 0; i < nodes.length; i++) {
				if (((KDNode) nodes[i]).getTag() > tag) {
					insertSubview(view, i);
					return;
				}
			}
		}
		addSubview(view);
	}

	public static String stringByReplacingCharactersInRange(String source,
			int a, int b, String token) {
		// Treats b as a length: the b characters starting at a are replaced, so "abcdef" with a 2,
		// b 3 and token "X" gives "abXf". The a == 0 branch gives the same result as the general
		// one.
		if (a == 0) {
			String tst = source.substring(b);
			return token + tst;
		}

		return source.substring(0, a) + token + source.substring(a + b);
	}

	public static String truncateToSize(String source, Size size, String font,
			int sizeInPixel, String lineBreakMode) {
		String temp = source;

		// Only the three modes looked up from StringTable change the text; any other mode, or text
		// that already fits the width, returns the source unchanged.
		if (!lineBreakMode.equals(StringTable.get(2361))
				&& !lineBreakMode.equals(StringTable.get(1932))
				&& !lineBreakMode.equals(StringTable.get(2362)))
			return source;

		Size tSize = UIViewDraw.getStringSize(temp, font, sizeInPixel);
		if (tSize.width <= size.width)
			return source;

		int i, j, k;
		String ellipsis = StringTable.get(1256);
		int len = temp.length();
		int end = 0 + len;

		if (lineBreakMode.equals(StringTable.get(2361))) {
			String sToShow = temp;
			i = 4;

			// Head mode: keeps the ellipsis plus the text from index 4 onward, then drops one more
			// leading character per round until the result fits or the index passes the length.
			while (i <= len && UIViewDraw.getStringSize(sToShow, font, sizeInPixel).width > size.width) {
				sToShow = ellipsis + temp.substring(i++);
			}

			temp = sToShow;
		} else if (lineBreakMode.equals(StringTable.get(1932))) {
			int mid = ((end - 0) / 2 + 0);
			int index1 = mid + 1;
			int index2 = index1 - 1;
			if (index1 <= index2)
				return source;

			String leftHalf = temp.substring(0, (mid + 0 - 1));
			String rightHalf = temp.substring(index1, len);
			String join = leftHalf + ellipsis + rightHalf;

			j = mid;
			k = index1;

			// Middle mode: starts from the first mid-1 characters plus the ellipsis plus the text
			// after index mid. While too wide, the half that measures wider is trimmed, the left
			// by two characters and the right by one, so the cut stays near the visual centre.
			while ((j > 1) && (k < len + 1)
					&& (UIViewDraw.getStringSize(join, font, sizeInPixel).width > size.width)) {
				Size tHalfSize = UIViewDraw.getStringSize(leftHalf,
						font, sizeInPixel);
				Size tRightHalfSize = UIViewDraw.getStringSize(rightHalf,
						font, sizeInPixel);

				if (tHalfSize.width > tRightHalfSize.width) {
					leftHalf = leftHalf.substring(0, leftHalf.length() - 2);
					j--;
				} else {
					rightHalf = rightHalf.substring(1);
					k++;
				}
				join = leftHalf + ellipsis + rightHalf;
			}
			temp = join;
		} else if (lineBreakMode.equals(StringTable.get(2362))) {
			String truncated;
			i = end;

			// Tail mode: each round removes the last 2 characters, then 4 more, and appends the
			// ellipsis; a 10-character string without an ellipsis becomes its first 4 characters
			// plus the ellipsis. Later rounds also cut the earlier ellipsis before adding a new
			// one.
			while (i > 4 && temp.length() >= 6 && UIViewDraw.getStringSize(temp, font, sizeInPixel).width > size.width) {
				truncated = temp.substring(0, temp.length() - 2);
				temp = truncated.substring(0, truncated.length() - 3 - 1)
						+ ellipsis;
				i--;
			}
		}

		return temp;
	}

	public void vir_drawString(Canvas canvas, String string, int x,
			int y, Color2 color32, String font2, int sizeInPixels) {

		// Sets typeface, size and an opaque color on paint_, and these stay for later calls; y is
		// the text baseline, as Canvas.drawText expects.
		Typeface ft = Typeface.create(font2,Typeface.NORMAL);
		paint_.setTypeface(ft);
		paint_.setTextSize(sizeInPixels);
		paint_.setColor(Color.argb(255, color32.red, color32.green, color32.blue));
		canvas.drawText(string, x, y, paint_);
	}
	
	
	public void drawFillRect(Canvas context,Rect2 rect,Color2 color,float alpha){
		// alpha runs from 0 to 1 and is scaled to 0..255, so 0.5 gives 127.
		paint_.setColor(Color.argb((int)(alpha*255), color.red, color.green, color.blue));
		paint_.setAlpha((int)(alpha*255));
		paint_.setStyle(Style.FILL);
		context.drawRect(rect.origin.x, rect.origin.y, rect.origin.x+rect.size.width, rect.origin.y + rect.size.height, paint_);
	}
	public void drawFillRect(Canvas context,Rect2 rect,Color2 fillColor,Color2 StoreColor,float fillalpha,float StoreAlpha){
		// setColor replaces the alpha set just before it, so the fill alpha comes from the argb
		// value. The outline then uses whatever stroke width paint_ already has.
		paint_.setAlpha((int)(255*fillalpha));
		paint_.setColor(Color.argb((int)(255*fillalpha),fillColor.red, fillColor.green, fillColor.blue));
		paint_.setStyle(Style.FILL_AND_STROKE);
		context.drawRect(rect.origin.x, rect.origin.y, rect.origin.x+rect.size.width, rect.origin.y + rect.size.height, paint_);
		
		paint_.setColor(Color.argb((int)(255*StoreAlpha),StoreColor.red, StoreColor.green, StoreColor.blue));
		paint_.setStyle(Style.STROKE);
		context.drawRect(rect.origin.x, rect.origin.y, rect.origin.x+rect.size.width, rect.origin.y + rect.size.height, paint_);
	}
	public void drawStorkeRect(Canvas context,Rect2 rect){
		// Uses the color, alpha and stroke width left on paint_ by earlier calls.
		paint_.setStyle(Style.STROKE);
		context.drawRect(rect.origin.x, rect.origin.y, rect.origin.x+rect.size.width, rect.origin.y + rect.size.height, paint_);
	}
	
	public void drawStorkeRect(Canvas context,Rect2 rect,Color2 color,float width,float alpha){
		paint_.setStyle(Style.STROKE);
		paint_.setColor(Color.argb((int)(alpha*255), color.red, color.green, color.blue));
		paint_.setAlpha((int)(alpha*255));
		// The stroke width stays on paint_ and affects later stroke and line calls that do not set
		// it.
		paint_.setStrokeWidth(width);
		context.drawRect(rect.origin.x, rect.origin.y, rect.origin.x+rect.size.width, rect.origin.y + rect.size.height, paint_);
	}
	
	public void drawLineTwoPoint(Canvas context,Point p1,Point p2){
		context.drawLine(p1.x, p1.y, p2.x, p2.y, paint_);
	}
	
	public void drawLineTwoPoint(Canvas context,Point p1,Point p2,float width,Color2 color,float alpha){
		paint_.setColor(Color.argb((int)(alpha*255), color.red, color.green, color.blue));
		paint_.setAlpha((int)(alpha*255));
		paint_.setStrokeWidth(width);
		context.drawLine(p1.x, p1.y, p2.x, p2.y, paint_);
	}
	
	public void drawImage(Canvas context,CachedImage image,int x,int y){
		// A null paint draws at full opacity, unaffected by paint_.
		context.drawBitmap(image.getBitmap(), x, y, null);
	}
	public void drawImage(CachedImage image,int srcRectX,int srcRectY,int srcRectWidth,int srcRectHeight,int destRectX, int destRectY, int destRectWidth, 
			int destRectHeight){
		
	}
	
	public void drawImage(CachedImage image,int srcRectX,int srcRectY,int srcRectWidth,int srcRectHeight,int destRectX,
			int destRectY, int destRectWidth, int destRectHeight,float alpha){
		
	}
	public void drawImage(Canvas context,CachedImage image,int srcRectX,int srcRectY,int srcRectWidth,int srcRectHeight,int destRectX,int destRectY){
		
	}
	
	public void drawImage(Canvas context,CachedImage image,int x,int y,float alpha){
		// A zero alpha returns early; any other value stays on paint_ for later calls.
		if(alpha == 0){
			return;
		}
		paint_.setAlpha((int)(alpha*255));
		context.drawBitmap(image.getBitmap(), x, y, paint_);
	}

	public void vir_drawString(String string, int rect_x,
			int rect_y, Color2 color32, Color2 shadowColor32, String font2,
			int sizeInPixels, String textAlignment) {
		
	}

	// 按给定宽度把文本拆分成多行
	public Vector<String> wrapText(String text, int maxWidth, String font,
			int sizeInPixel) {
		// Null text gives no lines and empty text gives one empty line. Each line grows one
		// character at a time while it fits maxWidth. After a break, the new line starts with its
		// first character already taken, so every line but the first has at least one character
		// even if that character is wider than maxWidth. With 10-pixel characters and maxWidth 25,
		// "abcd" gives "ab" and "cd".
		Vector<String> lines = new Vector<>();
		if (text == null) {
			return lines;
		}
		int end = -1;
		int start = 0;
		boolean more = true;
		while (more) {
			int next;
			while (true) {
				if (end == text.length() - 1) {
					more = false;
					next = end;
					break;
				}
				next = end + 1;
				if (next == -1) {
					next = text.length() - 1;
				}
				if ((int) getStringSize(text.substring(start, next + 1), font, sizeInPixel).width > maxWidth) {
					break;
				}
				end = next;
			}
			end++;
			lines.addElement(text.substring(start, end));
			start = end;
			end = next;
		}
		return lines;
	}
}
