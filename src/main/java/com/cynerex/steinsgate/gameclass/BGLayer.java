/*
 * Draws one numbered background layer whose placement, scale, angle, opacity, fade type and mask
 * are read from script engine variables: a main block at 2400 + index*20, an adjustment block at
 * 1200 + index*10, and flag 2400 + index marking whether the layer exists. drawBG is the entry
 * point. It calls refreshLayout for the transform, then renderContent or specialFade for image,
 * mask and opacity, then startAnimation. When a fade time is given, the transform and opacity
 * steps only queue actions in animationList, and startAnimation runs them together. While they
 * run, the current engine's script is stopped, and a completion callback resumes it. visit
 * composes the image and children into an offscreen 800-wide, 450-high bitmap, and draw paints
 * either that image or a masked copy built by the native combineMask routines. initWithEngine must
 * run first, because it sets the engine and both variable blocks.
 */
package com.cynerex.steinsgate.gameclass;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;

import com.cynerex.steinsgate.otherclass.UIViewDraw;

import callbacks.CallFuncWithObject;
import geometry.Point;
import geometry.Size;

import java.util.List;
import java.util.Vector;

import org.kd.actions.base.Action;
import org.kd.actions.interval.FadeAction;
import org.kd.actions.interval.ShakeAction;
import org.kd.actions.interval.SpawnAction;
import org.kd.actions.interval.MaskValueTo;
import org.kd.actions.interval.MoveAction;
import org.kd.actions.interval.RotateTo;
import org.kd.actions.interval.ScaleTo;
import org.kd.actions.interval.Sequence;
import org.kd.layers.KDView;
import org.kd.nodes.CachedImage;
import org.kd.nodes.KDNode;

import unnamed.StringTable;

public class BGLayer extends ImageViewObserver
{
    /**
     * Added to every computed y position; at 0 it leaves positions unchanged.
     */
    private final static float BG_ORIGIN_OFFSET_Y = 0;

	public String imageBuffer;
	public String maskBuffer;	// mask画像名保存
	
	/**
	 * Fade length per fade type, indexed by variable base+11 in getFadeCTMax; the type must be 0
	 * to 23 or the lookup throws.
	 */
	private int         BGFadeCTMAX[] = { 256,256, 256,256, 256,256, 96,96, 61,61, 56,56, 39,39, 336,256, 255,255, 255,255, 256,256, 256, 256 };

    public GameEngine   m_pEngine;

	/**
	 * True when the engine flag n is set; flag 2400 + m_nBGIndex decides whether this layer exists
	 * at all.
	 */
	private boolean FLAG(int n){ return m_pEngine.getFlag(n); }
	/**
	 * Reads engine variable n and converts it to an int through GlobalMacro.
	 */
	private int     SV(int n)  { return GlobalMacro.ObjectToInt(m_pEngine.getValueForVariable(n)); }
	
	public int          m_nBGIndex;         // 何枚めのBGか
	private int         m_nBGSVar_BGPOSX;	// BGのインデックス
	private int         m_nBGSVar_BGPOSX_OFS;
	/**
	 * Current fade or mask progress, loaded from variable base+10 and updated by setMaskValue
	 * while a mask animation runs.
	 */
	public  int         nCurrentFadeCT;     // 表示有効度
    public  int         index = 0;
    /**
     * Actions queued by refreshLayout and renderContent; startAnimation runs them in parallel and
     * animationDidStop clears the list.
     */
    private Vector<Action> animationList;
    /**
     * Engine whose script was stopped for an animation, kept so the completion callbacks can
     * resume that same engine.
     */
    public GameEngine   m_StopedEngine;
    /**
     * Pixel buffer reused across setMaskValue calls; it is reallocated only when the image's pixel
     * count changes.
     */
    public int[]        m_nTmpImageData;

    /**
     * Both natives take the image pixels, mask pixels, a mask value, the 800x450 size, mask
     * offsets and the effect offset; setMaskValue picks combineMask1 for type 15 and combineMask2
     * otherwise.
     */
    private static native void combineMask1(int[] image, int[] mask, int value, int width, int height, int offsetX, int offsetY, int effectOffset);

    private static native void combineMask2(int[] image, int[] mask, int value, int width, int height, int offsetX, int offsetY, int effectOffset);

	/**
	 * Example: index 1 gives base variables 2420 to 2436, adjustments 1210 to 1218 and flag 2401.
	 * The engine must be set before resetBGLayer runs.
	 */
	public void initWithEngine(GameEngine engine, int n) {
        m_nBGIndex = n;
        m_pEngine = engine;
        nCurrentFadeCT = 0;
        m_nBGSVar_BGPOSX              = 2400 + m_nBGIndex * 20;
        m_nBGSVar_BGPOSX_OFS          = 1200 + m_nBGIndex * 10;
        animationList = new Vector<Action>();
		resetBGLayer();
	}
	public BGLayer() {
	}
	
	/**
	 * Clears the mask name, image, mask and children, and restores the 800x410 frame.
	 */
	public void resetBGLayer() {
		maskBuffer = null;
		setImage(null);
		setFrame(0, 0, 800, 410);
		resetMask();
		removeAllChildren(true);	
	}

    /**
     * Drops the engine reference, so no method that reads variables can be called after cleanup.
     */
    @Override
    public void cleanup() {
        super.cleanup();
        m_pEngine = null;
        imageBuffer = null;
        maskBuffer = null;
        removeAllChildren(true);
    }

	/**
	 * Only an existing layer (flag set) shakes; the shake runs immediately rather than joining
	 * animationList.
	 */
	public void shakeBG() {
        if (!FLAG(2400+m_nBGIndex)) {
            return;
        }
        Action action = ShakeAction.create(0.6f, getPosition(), 10,  20);
        runAction(action);		
	}
	
	/**
	 * The frame starts at 800x410 and is then resized to the loaded image, so a null name or the
	 * excluded string-table name leaves the 800x410 frame and the old imageBuffer.
	 */
	public void loadBG(String imageName) {
		this.setFrame(0, 0, 800, 410);
		if(imageName != null && (!imageName.equals (StringTable.getString(745)))){
			imageBuffer = imageName;
			// 画像サイズに合わせてフレーム修正
            CachedImage image = CachedImage.fromName (imageName);
            Size _sz = image.getSize();
            CachedImage.releaseIfUnused(image);
            // The image was only needed for its size, so it has already been released back to the
            // cache.
            setFrame(0, BG_ORIGIN_OFFSET_Y, ((int)(float)(int) (_sz.width)), (int)(_sz.height));		
			
			//  BGEFFECTのSV(16)にファイル名を入れておく
			m_pEngine.setOnlyVarValue(m_nBGSVar_BGPOSX + 16, imageName);
		}
	}
	
	/**
	 * Computes position, scale and angle from the base and adjustment variables, using the display
	 * mode in base+9. Each adjustment is folded into its base variable and reset to 0, so calling
	 * this again does not apply the same adjustment twice.
	 */
	public void refreshLayout(int fadeTime) {
        int     characterscale,screenposition;
        int     x,y;
        int     scalex;
        int     angle;
        int     z_order;
        int     adjustx,adjusty;
        int     adjustscalex;
        int     adjustangle;
        int     opacity;
        int     adjustopacity;
        float   __x,__y,__scalex,__scaley;

        if (FLAG(2400+m_nBGIndex) == false) {
			// 存在しないレイヤーなので何もしない
			return;
		}

        // The layer is detached here and reinserted below once its tag holds the new z order.
        removeFromParentAndCleanup(false);

        //  変数値を変換する．
        characterscale = SV(m_nBGSVar_BGPOSX+4);                // 基本倍率
        x              = SV(m_nBGSVar_BGPOSX+0);                // 表示位置 x座標
        y              = SV(m_nBGSVar_BGPOSX+1);                // 表示位置 y座標
        angle          = SV(m_nBGSVar_BGPOSX+12);               // 角度
        z_order        = SV(m_nBGSVar_BGPOSX+8);                // 描画優先順位

        adjustangle    = SV(m_nBGSVar_BGPOSX_OFS+7);            // 角度補正
        opacity        = SV(m_nBGSVar_BGPOSX+13);               // 不透明度
        adjustopacity  = SV(m_nBGSVar_BGPOSX_OFS+8);            // 不透明度補正

        opacity = GlobalMacro.checkOpacity(opacity);

        setTag (z_order);

        Action actionl;
        screenposition = (int) SV(m_nBGSVar_BGPOSX+9);     // 表示方法

        Point   resetposition = this.getPosition();

        switch(screenposition){
        case 0:    // 16x9
            adjustx = (int)SV(m_nBGSVar_BGPOSX_OFS+0);
            adjusty = (int)SV(m_nBGSVar_BGPOSX_OFS+1);

            // 実際表示する場所を計算
            x = x + adjustx;
            y = y + adjusty;

            __scalex = 1.000f;
            __scaley = 1.000f;
            // 0.625 maps the 1280-wide script space to 800 pixels; e.g. x=100, adjustx=20 gives
            // stored x=120 and position -75.
            resetposition = Point.of(-x * 0.625f, -y * 0.625f + BG_ORIGIN_OFFSET_Y);

            // 値をリセット
            m_pEngine.setOnlyVarValue(m_nBGSVar_BGPOSX + 0, x);
            m_pEngine.setOnlyVarValue(m_nBGSVar_BGPOSX + 1, y);

            m_pEngine.setOnlyVarValue(m_nBGSVar_BGPOSX_OFS+0, 0);
            m_pEngine.setOnlyVarValue(m_nBGSVar_BGPOSX_OFS+1, 0);
            break;
            
        case 2:     //  任意倍率モード
            adjustx          = SV(m_nBGSVar_BGPOSX_OFS+0);          // 表示位置補正 x 絶対座標指定
            adjusty          = SV(m_nBGSVar_BGPOSX_OFS+1);          // 〃 y 絶対座標指定

            adjustscalex = SV(m_nBGSVar_BGPOSX_OFS+4);
            scalex = characterscale + adjustscalex;

            // 実際に表示する場所と倍率を計算
            __scalex = (float) (scalex / 1000.0);
            __scaley = __scalex;
            resetposition = Point.of((640.0f - x - adjustx) * 0.625f * __scalex,
                    (360.0f - y - adjusty) * 0.625f * __scalex + BG_ORIGIN_OFFSET_Y);

            // 値をリセット
            m_pEngine.setOnlyVarValue(m_nBGSVar_BGPOSX + 0, adjustx + x);
            m_pEngine.setOnlyVarValue(m_nBGSVar_BGPOSX + 1, adjusty + y);
            m_pEngine.setOnlyVarValue(m_nBGSVar_BGPOSX + 4, scalex);

            m_pEngine.setOnlyVarValue(m_nBGSVar_BGPOSX_OFS+0, 0);
            m_pEngine.setOnlyVarValue(m_nBGSVar_BGPOSX_OFS+1, 0);
            m_pEngine.setOnlyVarValue(m_nBGSVar_BGPOSX_OFS+4, 0);
            break;

        case 3:     // 枠指定モード
            float frameX            = SV(m_nBGSVar_BGPOSX+2);	// 枠の中心x座標
            float frameY            = SV(m_nBGSVar_BGPOSX+3);	// 枠の中心y座標
            float frameWidth        = SV(m_nBGSVar_BGPOSX+5);  // 枠の幅x
            float frameHeight       = SV(m_nBGSVar_BGPOSX+6);	// 枠の幅y
            float adjustFrameX      = SV(m_nBGSVar_BGPOSX_OFS+2);	// 枠の中心位置x補正
            float adjustFrameY      = SV(m_nBGSVar_BGPOSX_OFS+3);	// 枠の中心位置y補正
            float adjustFrameWidth  = SV(m_nBGSVar_BGPOSX_OFS+5);	// 枠の幅x補正
            float adjustFrameHeight = SV(m_nBGSVar_BGPOSX_OFS+6);	// 枠の幅y補正

            // 画像の中心位置 canvas == 1280x720 のため 拡大率1のときは x,yは640,360
            frameWidth = frameWidth + adjustFrameWidth;
            // The frame size sets the zoom: a 640-wide frame gives scale 2.0, and with frameX=0
            // the x position is (640-320)*2*0.625 = 400.
            __scalex = 1280.0f / frameWidth;	// 枠内に収まる系の
            frameHeight = frameHeight + adjustFrameHeight;
            __scaley = 720.0f / frameHeight;	// 比率を取得
            __x = frameX + adjustFrameX;
            __y = frameY + adjustFrameY;

            resetposition = Point.of( (640.0f - (frameWidth/2.0f + __x))*__scalex * 0.625f, (360.0f - (frameHeight/2.0f + __y))*__scaley * 0.625f + BG_ORIGIN_OFFSET_Y);

            // 値をリセット
            m_pEngine.setOnlyVarValue(m_nBGSVar_BGPOSX + 2, __x);
            m_pEngine.setOnlyVarValue(m_nBGSVar_BGPOSX + 3, __y);
            m_pEngine.setOnlyVarValue(m_nBGSVar_BGPOSX + 5, frameWidth);
            m_pEngine.setOnlyVarValue(m_nBGSVar_BGPOSX + 6, frameHeight);

            m_pEngine.setOnlyVarValue(m_nBGSVar_BGPOSX_OFS+2, 0);
            m_pEngine.setOnlyVarValue(m_nBGSVar_BGPOSX_OFS+3, 0);
            m_pEngine.setOnlyVarValue(m_nBGSVar_BGPOSX_OFS+5, 0);
            m_pEngine.setOnlyVarValue(m_nBGSVar_BGPOSX_OFS+6, 0);
            break;

        default:
            // Any other mode keeps the current position and resets the scale to 1.
            __scalex = 1.0f;
            __scaley = 1.0f;
            break;
        }

        // 角度設定
        m_pEngine.setOnlyVarValue(m_nBGSVar_BGPOSX + 12, angle + adjustangle);
        m_pEngine.setOnlyVarValue(m_nBGSVar_BGPOSX_OFS+7, 0);

        // 不透明度設定
        m_pEngine.setOnlyVarValue(m_nBGSVar_BGPOSX + 13, opacity + adjustopacity);

        m_pEngine.setOnlyVarValue(m_nBGSVar_BGPOSX_OFS+8, 0);

        // Reinserted only if nothing else attached it, so the display places the layer using the
        // tag just set.
        if( this.getParent() == null ) {
            m_pEngine.m_pDisplay.insertLayer(this);
        }

        // A nonzero fade only queues the three actions; they start when drawBG calls
        // startAnimation, and a negative time is also queued but drawBG will not start it.
        if (fadeTime != 0) {
        	
            actionl = MoveAction.create(GlobalMacro.floatFadeTime(fadeTime), resetposition);
            Action actionl2 = ScaleTo.create(GlobalMacro.floatFadeTime(fadeTime), __scalex, __scaley) ;
            Action actionl3 = RotateTo.create(GlobalMacro.floatFadeTime(fadeTime), angle + adjustangle) ;
            animationList.add(actionl);
            animationList.add(actionl2);
            animationList.add(actionl3);
        }else {
            // Without a fade the transform is applied at once, writing the rotation field
            // directly.
            rotation_ = angle + adjustangle;
            this.setScale(__scalex , __scaley);
            this.setPosition(resetposition);
        }
	}
	

	/**
	 * 現在の画面をキャプチャ
	 */
    public CachedImage capture() {
        // The image is loaded from imageBuffer first so the capture is not empty, then the layer
        // is rendered through visit into a new 800x450 bitmap.
        if(getImage() == null){
            setBGImage();
        }
		//レンダテクスチャを用意する
		Bitmap textur = Bitmap.createBitmap(800, 450, Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(textur);

		this.visit(canvas);

        CachedImage sprite = CachedImage.fromBitmap(textur);
		
		return sprite;
	}

	/**
	 * Fade length for the current type; types 15 to 18 also add the effect offset in base+15, e.g.
	 * type 15 with offset 40 gives 296.
	 */
	private int getFadeCTMax ()
	{
	    int     type;

	    type = SV( m_nBGSVar_BGPOSX+11 );
	    return( BGFadeCTMAX[type]+ ((type == 15 || type == 16||type == 17||type == 18)?SV(m_nBGSVar_BGPOSX+15):0 ));
	}


	/**
	 * Recomputes both variable blocks so that later reads follow the new index; the flag index
	 * follows m_nBGIndex automatically.
	 */
	public void setBGIndex(int index) {
		this.m_nBGIndex = index;
        m_nBGSVar_BGPOSX              = 2400 + m_nBGIndex * 20;
        m_nBGSVar_BGPOSX_OFS          = 1200 + m_nBGIndex * 10;
	}
	
	/**
	 * Skipping forces an immediate draw. An existing layer is laid out, rendered and, if fadeTime
	 * is positive, animated; otherwise it is removed from the display.
	 */
	public void drawBG(int fadeTime) {

        if (m_pEngine != null && m_pEngine.isSkipping()) {
            fadeTime = 0;
        }

		int type;
		type = SV(m_nBGSVar_BGPOSX + 11);

        this.setValue (StringTable.getString(1700), null);

		if(this.FLAG(2400+m_nBGIndex) == true){
	        // When this is the capture layer, the game layer's children are moved into the display
	        // before layout; the array copy keeps the loop stable while children leave the list.
	        if (this == m_pEngine.m_pDisplay.m_captureLayer) {
	            List<KDNode> children = m_pEngine.m_pDisplay.m_gameLayer.getChildren();
	            if (children != null) {
	                Object[] array = children.toArray();
				    for (Object object : array) {
		                KDView child = (KDView)object;
                        m_pEngine.m_pDisplay.insertLayer (child);
				    }
			    }
	        }
	        refreshLayout(fadeTime);
			// Types 0 and 1 are plain show and fade; every other type goes through specialFade,
			// which may also start a mask animation.
			if (type == 1 || type == 0) {
				// 実際にフェードイン
				renderContent(fadeTime);
			} else {
				// 特殊エフェクト
				specialFade(fadeTime);
			}

			if(fadeTime > 0){
				startAnimation(fadeTime);
			}
		} else {
		// 消す
            if (this == m_pEngine.m_pDisplay.m_captureLayer) {
                // When this capture layer is hidden, its children go back to the game layer,
                // ordered by tag.
                List<KDNode> children = this.getChildren();
                if (children != null) {
                    Object[] array = children.toArray();
                    for (Object object : array) {
                        KDView child = (KDView)object;
                        m_pEngine.m_pDisplay.m_gameLayer.insertSubviewWithTag(child);
                    }
                }
            }
            log("drawBG removeFromParentAndCleanup(false)");
			resetMask();
			this.removeFromParentAndCleanup(false);
		}		
	}
	
	/**
	 * Runs a mask-based fade. The target value is read from base+10, the current progress is
	 * written there, and then MaskValueTo animates from the current value to the target.
	 */
	public void specialFade  (int cFadeCT ) {	// Special Maskを利用したフェード

        if ( m_pEngine.isSkipping()) {
            cFadeCT = 0;
        }
				
		if( cFadeCT != 0 ) {
			int  orgnow;
			// This is the target that bgFadeSub stored, e.g. getFadeCTMax() for a fade in; it is
			// read before the next line overwrites it.
			orgnow = SV(m_nBGSVar_BGPOSX+10);

			m_pEngine.setOnlyVarValue(m_nBGSVar_BGPOSX + 10, (int)nCurrentFadeCT);

			renderContent(cFadeCT);

			// A mask animation runs only when both an image and a mask name exist; otherwise only
			// the opacity queued by renderContent animates.
			if (getImage()!= null && maskBuffer != null ) {

				// マスクフェード対象の場合
                m_StopedEngine = m_pEngine.m_pDisplay.m_pCurrentEngine;
                m_StopedEngine.stopScript();

				log(String.format("Special fade (%d, %d)", nCurrentFadeCT, orgnow));

				Action maskTo
				        = MaskValueTo.create(GlobalMacro.floatFadeTime(cFadeCT), GlobalMacro.checkMaskValue(orgnow));
		        Action callback
		                = CallFuncWithObject.create(this,StringTable.getString(1715), m_StopedEngine);
		        // The callback after the mask animation resumes the stopped engine's script.
		        runAction(Sequence.create(maskTo,callback));
			}

		}else{
			renderContent(0);
		}
	}
	
	

	/**
	 * Chooses image, mask and target opacity from the fade type in base+11, then either applies
	 * the opacity or queues a FadeAction. nCurrentFadeCT is reloaded from base+10 even when the
	 * layer does not exist.
	 */
	public void renderContent(int fadeTime) {
        int opacity ;
		nCurrentFadeCT = SV(this.m_nBGSVar_BGPOSX+10);
        int _opacity = GlobalMacro.checkOpacity(SV(this.m_nBGSVar_BGPOSX+13));
        int _opacityAdjust = GlobalMacro.checkOpacity(SV(this.m_nBGSVar_BGPOSX_OFS+8));
        opacity = getOpacity();

        if(false == (FLAG( 2400+m_nBGIndex ))) {
        //  未定义のレイヤーなので何もしない．
            return;
        }

        int type;
        type = SV( m_nBGSVar_BGPOSX+11 );

        switch(type){
        case 0:    // 直接表示
            setBGImage ();
            opacity = (_opacity+_opacityAdjust);
            resetMask();
            break;

        case 1:    // フェード
        	setBGImage ();
            // Opacity scales with fade progress out of 256, e.g. 255 * 128 / 256 = 127.
            opacity = (_opacity+_opacityAdjust) * nCurrentFadeCT / 256;
            // mask offにする
            resetMask();
            break;

        case 3:    // 特殊処理
            setBGImage ();
            resetMask();
            opacity = (_opacity+_opacityAdjust);
            break;
            
        case 4:
        case 22:
            // Both types rebuild the image from a capture of the current layer: type 22 uses a
            // reversed-colour version and fades opacity, type 4 uses an overlap at the current
            // progress.
            if (type == 22) {
                setImage(UIViewDraw.getRevColorImage (capture ()    , 256));
                opacity = (_opacity+_opacityAdjust) * nCurrentFadeCT / 256;
            } else {
                setImage(UIViewDraw.getOverlapImage(capture(),nCurrentFadeCT));
                opacity = (_opacity+_opacityAdjust);
            }
        	resetMask();
        	break;

        case 20:
            // Type 20 scales only the opacity and leaves the image and mask as they are.
            opacity = (_opacity+_opacityAdjust) * nCurrentFadeCT / 256;
            break;

        case 15:
        case 16:
            // Types 15 and 16 draw through a mask at the current progress, with full opacity.
            setBGMask();
        	opacity = (_opacity+_opacityAdjust);
            break;

        default:
            // Any other type keeps the layer's present opacity and drops the mask.
            resetMask();
            break;
        }
        // The opacity is clamped before it is used, since the adjustment can push the sum out of
        // range.
        opacity = GlobalMacro.checkOpacity(opacity);
        if (fadeTime == 0) {
            setOpacity(opacity);
        } else {
            Action fad = FadeAction.create(GlobalMacro.floatFadeTime(fadeTime), opacity);
            animationList.add (fad);
        }

	}

    /**
     * Keeps children ordered by tag. The view goes before the first child with a larger tag, so
     * equal tags go after existing ones; e.g. tags 1, 3, 5 with a new tag 3 insert at index 2, and
     * with no larger tag the view is appended.
     */
    public void insertSubviewWithTag (KDView view) {
        // viewのtagと自分の子要素のtagを比べてinsertSubviewを呼ぶ．

        float    zorder = view.getTag();
        view.removeFromParentAndCleanup(false);
        int      c = 0;
        List<KDNode> children = this.getChildren();
        if(children != null){
        	Object[] array = children.toArray();
	        for (Object object : array) {
                KDNode child = (KDNode)object;
	            if (child.getTag() > zorder){
	                insertSubview(view, c);
	                return;
	            }
	            c++;
	        }
		}

        addSubview(view);
    }
    
    /**
     * Composes the named image and visible children into an offscreen bitmap used as this layer's
     * image, then draws the layer onto the canvas.
     */
    @Override
	public void visit (Canvas    canvas ) {
        if (!visible_ ||getIsHidden()) {
            return;
        }
        canvas.save();

        this.transform(canvas);

        //  表示している子要素を全て描画
        if (children_ != null) {
        	Bitmap bitmap;
        	boolean writeBack;
        	CachedImage texture = this.getImage();
        	// The current image bitmap is reused as the target only if it is mutable, has no named
        	// source, and already matches the frame width and height 450; otherwise a new bitmap
        	// is created and later set as the image.
        	if(texture != null && texture.getBitmap() != null && texture.getBitmap().isMutable() && imageBuffer == null
        			&& texture.getBitmap().getWidth() == this.getFrame().size.width
        			&& texture.getBitmap().getHeight() == 450
        		){
        		bitmap = this.getImage().getBitmap();
        		writeBack = false;
        	}else{
        		bitmap = Bitmap.createBitmap(
        				(int)getFrame().size.width, (int)(450),
        				Bitmap.Config.ARGB_8888);
        		writeBack = true;
        	}
        	Canvas c = new Canvas (bitmap);
            // Clearing first stops the previous frame's pixels from showing through when the
            // bitmap is reused.
            c.drawColor(0, PorterDuff.Mode.CLEAR);
            
            // A named image is reloaded every pass and drawn first, so the children draw on top of
            // it.
            if(imageBuffer != null){
	    		setImage (CachedImage.fromName (imageBuffer));
	    		this.draw(c);
            }

            for (int    i = 0; i < children_.size(); i++) {
	            KDView    view = (KDView) children_.get(i);
	            // Children with zero opacity or visibility off are skipped.
	            if (view.getOpacity() != 0 && view.getVisible()){
			        view.visit(c);
                }
            }

            // A newly created bitmap only takes effect once it becomes this layer's image.
            if(writeBack){
            	this.setImage (CachedImage.fromBitmap(bitmap));
            }
        }
        
        this.draw(canvas);

        canvas.restore();
	}

    /**
     * Same composition as visit, except that only visible_ is checked, so a hidden layer is still
     * drawn.
     */
    @Override
	public void visit_all (Canvas    canvas ) {
        if (!visible_) {
            return;
        }
        canvas.save();

        this.transform(canvas);

        //  表示している子要素を全て描画
        if (children_ != null) {
        	Bitmap bitmap;
        	boolean writeBack;
        	CachedImage texture = this.getImage();
        	if(texture != null && texture.getBitmap() != null && texture.getBitmap().isMutable() && imageBuffer == null
        			&& texture.getBitmap().getWidth() == this.getFrame().size.width
        			&& texture.getBitmap().getHeight() == 450
        		){
        		bitmap = this.getImage().getBitmap();
        		writeBack = false;
        	}else{
        		bitmap = Bitmap.createBitmap(
        				(int)getFrame().size.width, (int)(450),
        				Bitmap.Config.ARGB_8888);
        		writeBack = true;
        	}
        	Canvas c = new Canvas (bitmap);
            c.drawColor(0, PorterDuff.Mode.CLEAR);
            
            if(imageBuffer != null){
	    		setImage (CachedImage.fromName (imageBuffer));
	    		this.draw(c);
            }

            for (int    i = 0; i < children_.size(); i++) {
	            KDView    view = (KDView) children_.get(i);
	            if (view.getOpacity() != 0 && view.getVisible()){
			        view.visit(c);
                }
            }

            if(writeBack){
            	this.setImage (CachedImage.fromBitmap(bitmap));
            }
        }
        
        this.draw(canvas);

        canvas.restore();
	}
	
	
    /**
     * Draws the masked bitmap when a mask is set or there is no image bitmap; otherwise draws the
     * image bitmap directly.
     */
    @Override
	public void draw (Canvas    canvas ) {
		
        canvas.save();


        // A zero result from setDrawOption means nothing is drawn.
        int     result = setDrawOption(canvas);
        if(result == 0) {
            canvas.restore();
            return;
        }
                
        paint_.setFilterBitmap(true);
        paint_.setDither(true);
        // The masked bitmap is rebuilt only when this layer or an ImageViewObserver child is
        // flagged for redraw; then all those flags are cleared.
        if(maskData != null || getImage()== null || getImage().getBitmap() == null){
            if (getChildren() != null) {
                if (this.checkIfChildRedraw()) {
                    setMaskValue( this.maskValue );
                    
		            resetChildRedrawFlag ();
                }
            }
        	if (this.maskedBitmap != null) {
                canvas.drawBitmap(this.maskedBitmap, 0, 0, this.paint_);
        	}
        }else if( getImage() != null){
            if(getImage().getBitmap() != null){
                canvas.drawBitmap(this.getImage().getBitmap(), 0, 0, this.paint_);

            	// Once the plain image is drawn, any leftover masked bitmap is freed.
            	if (this.maskedBitmap != null) {
                    log(StringTable.getString(1714));
            	    this.maskedBitmap.recycle();
            	    this.maskedBitmap = null;
            	}
            }
        }

        canvas.restore();
        
	}

	/**
	 * True if this layer or any direct ImageViewObserver child is flagged; other child types are
	 * ignored.
	 */
	private boolean checkIfChildRedraw (){
	    int i;
	    KDView itChild;

	    if (getRedrawFlag()) {
	        return true;
	    }
        if (children_ != null) {
	        for (i = 0; i < children_.size(); i++) {
	            itChild = (KDView) children_.get(i);
	            if (itChild instanceof ImageViewObserver) {
	                ImageViewObserver ichild = (ImageViewObserver) itChild;
	                if (ichild.getRedrawFlag()) {
	                    return true;
	                }
	            }
	        }
        }
	    return false;
	}
	
	/**
	 * Clears the redraw flag on this layer and on every direct ImageViewObserver child, matching
	 * the set checked above.
	 */
	private void resetChildRedrawFlag (){
	    int i;
	    KDView itChild;

	    setRedrawFlag(false);
        if (children_ != null) {
	        for (i = 0; i < children_.size(); i++) {
	            itChild = (KDView) children_.get(i);
	            if (itChild instanceof ImageViewObserver) {
	                ImageViewObserver ichild = (ImageViewObserver) itChild;
	                ichild.setRedrawFlag(false);
	            }
	        }
        }
	}
	
    /**
     * Every mask value also becomes nCurrentFadeCT, so a MaskValueTo animation leaves its final
     * value there for bgSpecialFadeDidStop to store.
     */
    @Override
    public void setMaskValue(float val) {
        super.setMaskValue(val); 
        this.maskValue = val;
		nCurrentFadeCT = (int)val;
		if (getImage()!= null && maskData != null ) {

	        int maskEffectOfs = 0;
	        int type;
	        maskEffectOfs = SV(m_nBGSVar_BGPOSX+15);
	        
	        type = SV( m_nBGSVar_BGPOSX+11 );
			// A negative mask offset becomes a positive pixel offset, e.g. -12 gives 12; a zero or
			// positive offset gives 0.
			int ofs_x = maskOffset.x < 0 ? Math.abs((int) maskOffset.x) :0;
			int ofs_y = maskOffset.y < 0 ? Math.abs((int) maskOffset.y) :0;
            int texture_width = (int) this.getImage().getSize().width;
            int texture_height = (int) this.getImage().getSize().height;
            // The image pixels are copied into the reused buffer, and the native call blends the
            // mask into that copy rather than into the image.
            if (m_nTmpImageData == null || m_nTmpImageData.length !=texture_width*texture_height ){
            	m_nTmpImageData = new int[texture_width*texture_height];
            }
            
            this.getImage().readPixels(m_nTmpImageData , texture_width, texture_height);
            int[] temp = m_nTmpImageData;

        	orgData = temp;
            
             // Type 15 passes 256 minus the value (64 gives 192); other types pass the value plus
             // the effect offset.
             if( type == 15 ){
                combineMask1(orgData, maskData, (int)(256f-maskValue) ,
                		800,
                		450, ofs_x, ofs_y ,maskEffectOfs);
             } else{
                combineMask2(orgData, maskData, (int)(maskValue + maskEffectOfs) ,
                		800,
                		450,ofs_x, ofs_y ,maskEffectOfs);
             }
             // The masked bitmap is created once at the content size and then overwritten with the
             // blended pixels on each call.
             if (this.maskedBitmap == null) {
	        	 this.maskedBitmap = Bitmap .createBitmap(
	        			(int)this.getContentSize().width,
	        			(int)this.getContentSize().height,
	        			Bitmap.Config.ARGB_8888);
             }

             this.maskedBitmap.setPixels (orgData , 0
		      		, (int)this.getContentSize().width
		      		, 0,0
		      		, (int)this.getContentSize().width
		      		, (int)this.getContentSize().height);
             orgData = null;
		}
    }    //  setMaskValue

    /**
     * Completion of startAnimation's sequence: empties the queue, clears this layer's animate
     * flag, and resumes the stopped engine.
     */
    public void animationDidStop(Object sender, Object data) {
        // animation end callback
        animationList.clear();
        // animateflagのクリア。
        m_pEngine.m_pDisplay.resetAnimateFlagWithIndex(m_nBGIndex);
        // スクリプトを再開
        m_pEngine.m_pDisplay.runScriptIfAnimationEnded(m_StopedEngine);
    }

    /**
     * Completion of a mask fade: stores the final mask value into base+10 and resumes the stopped
     * engine.
     */
    public void bgSpecialFadeDidStop (Object sender , Object data) {

        log("bgSpecialFadeDidStop end");
        m_pEngine.setOnlyVarValue(m_nBGSVar_BGPOSX + 10, (int)nCurrentFadeCT);

        m_pEngine.m_pDisplay.runScriptIfAnimationEnded(m_StopedEngine);
    }

    /**
     * Runs all queued actions in parallel, with every duration forced to the fade time, then a
     * callback. The current engine's script is stopped first so it resumes only when the callback
     * fires.
     */
    private void startAnimation (int fadeTime) {
        Action      action;
        int         size  = animationList.size();

        if(size < 1){
            return;
        }

        Action[] arr = new Action[size-1];
        String set = "";
        for (int i=1; i< size; i++) {
            arr[i-1] = animationList.get(i);
        }

        // With one queued action it is used alone; otherwise the first is spawned together with
        // the rest.
        if(size > 1){
            action = SpawnAction.create(animationList.get(0), arr);
        }else{
        	action = animationList.get(0);
        }
        for(int i=0;i< size; i++){

        	set += animationList.get(i).getClass().getName() + StringTable.getString(151);
		}

        // This duration replaces the ones the queued actions were created with.
        action.setDuration(GlobalMacro.floatFadeTime(fadeTime));

        m_pEngine.m_pDisplay.setAnimateFlagWithIndex(m_nBGIndex);

        // The engine is recorded before stopping it so the callback can resume this same engine.
        m_StopedEngine = m_pEngine.m_pDisplay.m_pCurrentEngine;
        m_StopedEngine.stopScript();
        Action use1 = CallFuncWithObject.create(this, StringTable.getString(1699), m_StopedEngine);
        runAction(Sequence.create(action, use1));
    }

    /**
     * A null image clears the mask value, mask pixels, masked bitmap and offset. A mask smaller
     * than 800x450 is ignored, and the previous mask pixels stay.
     */
    @Override
	public void setMaskImage (CachedImage image) {
		if( image == null ) {
			log("setMaskImage null");
            maskValue = 0;
            maskData = null;
            if (this.maskedBitmap != null) {
                this.maskedBitmap.recycle();
                this.maskedBitmap = null;
            }
            orgData = null;
			this.maskOffset = Point.zero ();
            return;
        }
		if(image.getSize().width < 800 
				|| image.getSize().height < 450) 
		{
		}else{
            this.maskData = image.getPixels();
        }
        CachedImage.releaseIfUnused(image);
	}
	
	/**
	 * Type 0 starts at the full fade length and targets 0 in base+10; any other type starts at 0
	 * and targets the full length. A negative duration becomes 16, and skipping turns it into an
	 * immediate draw.
	 */
	public void bgFadeSub(int type , int ct) {

        SV(m_nBGSVar_BGPOSX + 11);

        if (m_pEngine.isSkipping()) {
            ct = 0;
        }

	    if( ct != 0 ) {
		    if (ct < 0) ct = 16;
		    if (type == 0) {
	    		nCurrentFadeCT = getFadeCTMax();
		        m_pEngine.setOnlyVarValue(m_nBGSVar_BGPOSX+10, 0);
		    } else {
	    		nCurrentFadeCT = 0;
		        m_pEngine.setOnlyVarValue(m_nBGSVar_BGPOSX+10, getFadeCTMax());
		    }
		    drawBG(ct);
		} else {
	        if(type == 0){
	            m_pEngine.setOnlyVarValue(m_nBGSVar_BGPOSX+10, 0);
		    } else {
		        m_pEngine.setOnlyVarValue(m_nBGSVar_BGPOSX+10, getFadeCTMax());
		    }
		    drawBG(0);
		}
	}
	
	/**
	 * The mask name is derived from the variables if it is missing; without a name the mask is
	 * cleared rather than left stale.
	 */
	private void setBGMask() {
		setBGImage ();
		if(maskBuffer == null ){
			// nullになってる場合がある。
			loadMaskImage();
		}
		if( maskBuffer != null ){
			setMaskImage( CachedImage.fromName( maskBuffer ));
            setMaskValue (GlobalMacro.checkMaskValue(nCurrentFadeCT));
		}else{
			resetMask();
		}
	}

	private void log (String msg) {
	}

	/**
	 * setMaskImage(null)時
	 */
	private void resetMask() {
		setMaskImage ( null);
	}

	/**
	 * Does nothing when imageBuffer is null, so the previous image stays.
	 */
	private void setBGImage() {
		
		if(imageBuffer != null){
		        CachedImage image = CachedImage.fromName ( imageBuffer );
		        setImage( image );
		}
	}

	/**
	 * The mask number in base+14 is used only for types 15 and 16, e.g. 3 gives "mask03"; a 0
	 * leaves maskBuffer as it was.
	 */
	public void loadMaskImage ()
	{
	    int     mode;
	    mode = SV(m_nBGSVar_BGPOSX+14);			//  マスクファイル番号
	    if( mode == 0 ) return;
	    mode = SV(m_nBGSVar_BGPOSX+11);
	    if( mode == 16 || mode ==15 ){
	    	maskBuffer = String.format( "mask%02d", SV(m_nBGSVar_BGPOSX+14) );
	    }
	}

}
