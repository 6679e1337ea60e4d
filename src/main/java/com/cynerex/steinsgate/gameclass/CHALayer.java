/*
 * Draws one scripted character on the display, driven by script variables held in a GameEngine: a
 * 20-slot block at 2600 + 20 × index and a 10-slot offset block at 1300 + 10 × index. loadCHA
 * stores the image name, and loadFace or loadPose turn it into up to three frame names plus an
 * optional overlay. drawCHA then runs refreshLayout for position, scale and rotation, and
 * renderContent or specialFade for opacity or a mask wipe. With a duration, those steps queue
 * actions in animationList, and startAnimation runs them together while the current engine's
 * script is paused. The animationDidStop and chaSpecialFadeDidStop callbacks resume that script,
 * and m_bAnimating blocks overlapping transition fades.
 */
package com.cynerex.steinsgate.gameclass;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import app.AppHolder;

import callbacks.CallFuncWithObject;

import com.cynerex.steinsgate.SteinsGateMain;

import config.PathConfig;

import geometry.Point;
import geometry.Rect2;
import geometry.Size;

import java.util.HashMap;
import java.util.Vector;

import org.kd.actions.base.Action;
import org.kd.actions.interval.FadeAction;
import org.kd.actions.interval.ShakeAction;
import org.kd.actions.interval.MaskValueTo;
import org.kd.actions.interval.MoveAction;
import org.kd.actions.interval.RotateTo;
import org.kd.actions.interval.ScaleTo;
import org.kd.actions.interval.Sequence;
import org.kd.actions.interval.SpawnAction;
import org.kd.nodes.CachedImage;

import unnamed.StringTable;

/**
 * initWithEngine must run before any other method, since m_pEngine and animationList are only
 * assigned there.
 */
public class CHALayer extends ImageViewObserver {

	/**
	 * Draws the overlay named by exImageName onto a copy of the base image, centred horizontally
	 * and flush with the bottom edge. For example, a 400×600 base and a 100×50 overlay put the
	 * overlay at (150, 550). Both source images are released, and a new bitmap-backed image is
	 * returned.
	 */
	private CachedImage getExImage(String image)
	{
		int nW, nH;
		CachedImage mcImageA = CachedImage.fromName(image);
		CachedImage exImage = CachedImage.fromName(exImageName);
		nW = (int) mcImageA.getSize().width;
		nH = (int) mcImageA.getSize().height;
		Bitmap bmp = Bitmap.createBitmap(nW, nH, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);

		canvas.drawBitmap(mcImageA.getBitmap(), 0, 0, paint_);
		canvas.drawBitmap(exImage.getBitmap(),
				(mcImageA.getSize().width - exImage.getSize().width) / 2,
				mcImageA.getSize().height - exImage.getSize().height, paint_);
		CachedImage ret = CachedImage.fromBitmap(bmp);
		mcImageA.release();
		exImage.release();
		return ret;
	}

	@Override
	public void cleanup() {
		super.cleanup();
	}

	private void log(String s) {
	}

	private void setCHAImage() {
		// Shows the first frame, composited with the overlay when exImageName is set; with no
		// frame name the layer's image is cleared.
		CachedImage betterImage = images[0] != null ? (exImageName == null ? CachedImage.fromName(images[0]) : getExImage(images[0])) : null;
		setImage(betterImage);
	}

	/**
	 * Callback at the end of the setVisible fade. Only a hide has to be applied here, because
	 * showing already made the layer visible before the fade started.
	 */
	public void kdFadeCharaVisible(Object obj, Object info) {
		m_bAnimating = false;
		boolean visible = GlobalMacro.ObjectToBoolean(((HashMap<String,Object>)info).get(StringTable.get(1710)));
		if (!visible)
			super.setVisible(visible);
	}

	public void insertLayerWithFade() {
		// Starts from opacity 0 and fades up to the alpha renderContent would pick. This is
		// skipped while another fade runs, so two fades never fight over the opacity.
		if (m_pEngine.m_pDisplay.m_transitionFadeChara != 0 && !m_bAnimating) {
			int alpha = getAlphaLikeRendercontent();
			setOpacity(0);
			runAction(Sequence.create(
					FadeAction.create((float) m_pEngine.m_pDisplay.m_transitionFadeChara, alpha),
					CallFuncWithObject.create(this, StringTable.get(1702), null)));
			m_bAnimating = true;
		}
	}

	/**
	 * Derives both variable bases from the index. For example, index 2 gives 2640 for the main
	 * block and 1320 for the offset block.
	 */
	public void initWithEngine(GameEngine e, int index) {
		animationList = new Vector<Action>();
		this.m_nCHAIndex = index;
		m_pEngine = e;
		for (int i = 0; i < 3; i++) {
			images[i] = null;
		}

		nCurrentFadeCT = 0;
		m_nCHASVar_CHAPOSX = (m_nCHAIndex * 20) + 2600;
		m_nCHASVar_CHAPOSX_OFS = (m_nCHAIndex * 10) + 1300;

		maskBuffer = null;
	}

	@Override
	public void setVisible(boolean visible) {
		// Showing fades to the current opacity after forcing opacity to 0 and making the layer
		// visible, so the fade-in has something to draw. Hiding fades to 0, and the target
		// visibility travels in the info map to kdFadeCharaVisible, which hides the layer at the
		// end.
		if (m_pEngine.m_pDisplay.m_transitionFadeChara != 0 && getVisible() != visible && !m_bAnimating) {
			int alpha;
			if (visible)
				alpha = getOpacity();
			else
				alpha = 0;
			if (!getVisible() && visible) {
				setOpacity(0);
				super.setVisible(visible);
			}
			HashMap<String,Object> info = new HashMap<String,Object>();
			info.put(StringTable.get(1710), visible);
			runAction(Sequence.create(
					FadeAction.create((float) m_pEngine.m_pDisplay.m_transitionFadeChara, alpha),
					CallFuncWithObject.create(this, StringTable.get(1711), info)));
			m_bAnimating = true;
		} else {
			super.setVisible(visible);
		}
	}

	//FadeActionEnd
	public void kdFadeCharaEnd(Object obj, Object info) {
		m_bAnimating = false;
	}

	/**
	 * Looks up the maximum fade counter for the fade type in slot +15, which must be 0 to 6 or the
	 * array lookup throws. Types 4 and 5 add the offset from slot +17, so type 5 with offset 10
	 * gives 271 + 10 = 281.
	 */
	private int getFadeCTMax() {
		int chaPosX;
		int fadeValue;
		int fadeOffset;
		int retVal;

		chaPosX = GlobalMacro.ObjectToInt(this.m_pEngine.getValueForVariable(this.m_nCHASVar_CHAPOSX + 15));
		fadeValue = CHAFadeCTMAX[chaPosX];
		retVal = fadeValue;
		if (chaPosX == 4 || chaPosX == 5) {
			fadeOffset = GlobalMacro.ObjectToInt(this.m_pEngine.getValueForVariable(this.m_nCHASVar_CHAPOSX + 17));
			retVal = fadeValue + fadeOffset;
		}
		return retVal;
	}

	/**
	 * Indexed by the fade type from slot +15.
	 */
	int[] CHAFadeCTMAX = {0, 256, 256, 400, 256, 271, 255};

	/**
	 * Computes the same target alpha as renderContent without touching images or masks. It returns
	 * 255 when the display flag at 2410 + index is off.
	 */
	public int getAlphaLikeRendercontent() {
		int alpha = 0;
		if (!FLAG(this.m_nCHAIndex + 2410)) return 255;
		alpha = SV(m_nCHASVar_CHAPOSX + 14);
		int nOpacity = SV(m_nCHASVar_CHAPOSX + 7);
		int nOpacity2 = SV(m_nCHASVar_CHAPOSX_OFS + 7);
		int opacity = getOpacity();
		// Types 0, 4 and 5 add base and offset opacity, type 1 keeps the fade counter from +14,
		// and any other type keeps the current opacity.
		switch (SV(m_nCHASVar_CHAPOSX + 15)) {
			case 0:
				alpha = nOpacity + nOpacity2;
				break;
			case 1:
				alpha = alpha;
				break;
			case 4:
			case 5:
				alpha = nOpacity + nOpacity2;
				break;
			default:
				alpha = opacity;
				break;
		}
		return GlobalMacro.checkOpacity(alpha);
	}

	public void shakeCHA() {
		// Shakes the layer for 0.6 seconds around its current position.
		runAction(ShakeAction.create(0.6f, getPosition(), 5, 20));
	}

	/**
	 * Works on imageData in place: the caller reads the masked pixels back from that same array
	 * afterwards.
	 */
	private static native void combineMask(int[] imageData, int[] maskData,
			int maskValue, int maskWidth, int maskHeight, int maskOffsetX,
			int maskOffsetY, int fataCT);

	/**
	 * Lip-sync tick. It needs all three frames, and during skipping it stops itself and restores
	 * frame 0. It is synchronized with stopAnimating1, so a tick and a stop cannot interleave.
	 */
	public synchronized void redrawFace(float f) {
		if (images[0] == null || images[1] == null || images[2] == null)
			return;

		if (m_pEngine.isSkipping()) {
			stopAnimating1();
			return;
		}

		// pick the mouth frame from the current voice level
		if (m_pEngine.m_sndVOC.voiceStrength > 30)
			iFace1 = 2;
		else if (m_pEngine.m_sndVOC.voiceStrength > 7)
			iFace1 = 1;
		else
			iFace1 = 0;
		CachedImage betterImage = exImageName == null ? CachedImage.fromName(this.images[iFace1]) : getExImage(this.images[iFace1]);
		setImage(betterImage);
	}

	public void animateCharacter(float f) {
		// Timer tick that cycles frames 0, 1, 2, 0… and unschedules itself once variable 2870 +
		// index holds 65535.
		int var = SV(m_nCHAIndex + 2870);

		if (var == 65535) {
			unschedule("animateCharacter");
			return;
		}
		if (images[0] != null && images[1] != null && images[2] != null) {
			if (iFace >= 3)
				iFace = 0;
			CachedImage betterImage = exImageName == null ? CachedImage.fromName(images[iFace]) : getExImage(images[iFace]);
			setImage(betterImage);
			iFace += 1;
		}
	}

	/**
	 * Returns 0×0 when no frame is loaded; otherwise it reads the first frame's size and releases
	 * the image if nothing else uses it.
	 */
	private Size getCHAImageSize() {
		Size ret = Size.of(0, 0);
		if (this.images[0] != null) {
			CachedImage cimg = CachedImage.fromName(this.images[0]);
			if (cimg.getSize() != null) ret = cimg.getSize();
			CachedImage.releaseIfUnused(cimg);
		}
		return ret;
	}

	public void startAnimating1() {
		String str = StringTable.get(1713);
		// Unscheduling first stops repeated calls from stacking several 0.13-second timers.
		unschedule(str);
		schedule(str, 0.13f);
	}

	/**
	 * Only names with the 1705 prefix and a positive pose are handled: frame 0 becomes the name
	 * followed by the pose number, and the overlay is dropped.
	 */
	public void loadPose(int pose) {
		String path = SVS(this.m_nCHASVar_CHAPOSX + 18);
		if (path == null)
			return;
		if(path.equals(StringTable.get(745)))
			return;
		if (path.startsWith(StringTable.get(1705))
				&& pose > 0) {
			resetCHALayer();
			if (images[0] != null) {
				images[0] = null;
			}

			images[0] = String.format("%s%d", path, pose);
			exImageName = null;

			// The frame size is taken from the new image only while the layer is detached, so an
			// attached layer keeps its placed frame.
			if (getParent() == null) {
				Rect2 rect = getFrame();
				rect.size = getCHAImageSize();
				setFrame(rect);
			}

			if (FLAG(m_nCHAIndex + 2410))
				renderContent(0);
		}
	}

	/**
	 * Clears everything first, then builds frame names from the name in slot +18. A name with the
	 * 1705 prefix gets the face number appended, and a name with the 1704 prefix is used as is.
	 */
	public void loadFace(int face) {
		resetCHALayer();
		String path = SVS(m_nCHASVar_CHAPOSX + 18);
		if (path == null)
			return;
		if(path.equals(StringTable.get(745)))
			return;
		String str;
		if (path.startsWith(StringTable.get(1705))) {
			this.images[0] = String.format("%s%d", path, face);
		} else if (path.startsWith(StringTable.get(1704))) {
			images[0] = path;
		} else {
			// A name longer than 7 characters carries its own face number from index 7 on. That
			// number replaces the argument, and only the first 6 characters are kept; non-digits
			// there make parseInt throw.
			if (path.length() > 7) {
				face = Integer.parseInt(path.substring(7));
				path = path.substring(0, 6);
			}
			if (path.startsWith(StringTable.get(1706))) {
				str = new StringBuilder(StringTable.get(1707)).append(path.substring(4)).toString();
			} else
				str = path;
			// Face 3 yields the suffixes "03a", "03b" and "03c" for the three lip-sync frames.
			this.images[0] = String.format("%s%02da", str, face);
			this.images[1] = String.format("%s%02db", str, face);
			images[2] = String.format("%s%02dc", str, face);
			// A non-zero slot +13 adds an overlay; for example, 5 gives the suffix "X05".
			int nExImage = SV(this.m_nCHASVar_CHAPOSX + 13);
			if (nExImage != 0) {
				exImageName = String.format("%sX%02d", str, nExImage);
			} else
				exImageName = null;
		}
		if (getParent() == null) {
			Rect2 rect = getFrame();
			rect.size = getCHAImageSize();
			setFrame(rect);
		}

		if (FLAG(m_nCHAIndex + 2410))
			renderContent(0);
	}

	/**
	 * Reads a script variable as an int.
	 */
	private int SV(int index) {
		return GlobalMacro.ObjectToInt(this.m_pEngine.getValueForVariable(index));
	}

	private boolean FLAG(int index) {
		return m_pEngine.getFlag(index);
	}

	/**
	 * Applies the fade type from slot +15 to the image and mask and works out the target alpha. It
	 * does nothing while the display flag is off.
	 */
	public void renderContent(int nFadeTime) {
		if (!FLAG(m_nCHAIndex + 2410))
			return;

		int alpha = SV(m_nCHASVar_CHAPOSX + 14);
		int nOpacity = SV(m_nCHASVar_CHAPOSX + 7);
		int nOpacity2 = SV(m_nCHASVar_CHAPOSX_OFS + 7);

		int opacity = getOpacity();
		// Stored before the switch because setCHAMask passes it to setMaskValue as the mask
		// threshold.
		nCurrentFadeCT = alpha;

		switch (SV(m_nCHASVar_CHAPOSX + 15)) {
			case 0:

				setCHAImage();
				alpha = nOpacity + nOpacity2;
				setMaskImage(null);
				break;
			case 1:
				setCHAImage();
				setMaskImage(null);
				break;
			case 4:
			case 5:

				setCHAMask();
				alpha = nOpacity + nOpacity2;
				break;
			default:
				alpha = opacity;
				setMaskImage(null);
				break;
		}

		alpha = GlobalMacro.checkOpacity(alpha);

		log(String.format("rendercontent (%d, %d), nCurrentFadeCT=%d", getOpacity(), alpha,
				nCurrentFadeCT));

		// A positive time only queues the fade; startAnimation runs it together with the layout
		// actions. Without a time, the opacity is set at once unless a transition fade owns it.
		if (nFadeTime > 0) {
			FadeAction action = FadeAction.create(GlobalMacro.floatFadeTime(nFadeTime), alpha);
			animationList.add(action);
		} else if (!m_bAnimating)
			setOpacity(alpha);
	}

	/**
	 * Sets the base image, then the mask named by maskBuffer at the current fade counter, or
	 * clears the mask when no name is set.
	 */
	private void setCHAMask() {
		setCHAImage();

		// The mask name is reloaded on every call, so a new mask number in slot +16 takes effect.
		loadMaskImage();

		if (maskBuffer != null) {
			CachedImage betterImage = CachedImage.fromName(maskBuffer);
			setMaskImage(betterImage);
			setMaskValue(GlobalMacro.checkMaskValue(nCurrentFadeCT));
		} else
			setMaskImage(null);
	}

	public void loadMaskImage() {
		// A mask number of 0 keeps the previous maskBuffer. Only types 4 and 5 set a new name; for
		// example, mask 7 gives "mask07".
		int mask = SV(m_nCHASVar_CHAPOSX + 16);
		if (mask == 0)
			return;

		switch (SV(m_nCHASVar_CHAPOSX + 15)) {
			case 5:
			case 4:
				maskBuffer = String.format("mask%02d", mask);
				break;
		}
	}

	/**
	 * Stops lip-sync and the timer that drawCHA schedules, then clears all frame names, the
	 * overlay and the mask.
	 */
	public void resetCHALayer() {
		stopAnimating1();
		unschedule(StringTable.get(1701));

		exImageName = null;
		for (int i = 0; i < 3; i++) {
			images[i] = null;
		}
		setMaskImage(null);
	}

	public void removeFromParentAndCleanupWithFade(boolean cleanup) {
		// Ignored while a fade runs. Otherwise it fades out first and lets kdFadeCharaRemove
		// detach the layer, passing the cleanup flag in the info map.
		if (m_bAnimating)
			return;
		if (m_pEngine.m_pDisplay.m_transitionFadeChara != 0 && getParent() != null) {
			HashMap<String, Object> info = new HashMap<String, Object>();
			info.put(StringTable.get(1708), Boolean.valueOf(cleanup));
			runAction(Sequence.create(FadeAction.create((float) m_pEngine.m_pDisplay.m_transitionFadeChara, 0),
					CallFuncWithObject.create(this, StringTable.get(1709), info)));
			m_bAnimating = true;
		} else
			super.removeFromParentAndCleanup(cleanup);
	}

	public void kdFadeCharaRemove(Object obj, Object info) {
		m_bAnimating = false;
		boolean cleanup = GlobalMacro.ObjectToBoolean(((HashMap<String, Object>) info).get(StringTable.get(1708)));
		super.removeFromParentAndCleanup(cleanup);
	}

	/**
	 * Without a mask, the current image itself is returned. With one, the layer is drawn into a
	 * new bitmap of the image's size.
	 */
	public CachedImage capture() {
		if (maskedBitmap == null) {
			return getImage();
		} else {
			Size size = getImage().getSize();
			int nW = (int) size.width;
			int nH = (int) size.height;
			final SteinsGateMain activity = AppHolder.activity;
			Bitmap temp = Bitmap.createBitmap(nW, nH, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(temp);
			draw(canvas);
			return CachedImage.fromBitmap(temp);
		}
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.save();
		int opt = setDrawOption(canvas);
		// save and restore must stay paired; an option of 0 from setDrawOption means nothing is
		// drawn.
		if (getImage() == null || opt == 0) {
			canvas.restore();
			return;
		}
		paint_.setFilterBitmap(true);
		paint_.setDither(true);
		// Mask data present means the masked copy is shown. Otherwise the plain image is drawn and
		// any stale masked copy is freed.
		if (maskData != null || getImage() == null
				|| getImage().getBitmap() == null) {
			if (maskedBitmap != null)
			{
				canvas.drawBitmap(maskedBitmap, 0, 0, paint_);
			}
		} else {
			canvas.drawBitmap(getImage().getBitmap(), 0, 0, paint_);

			if (maskedBitmap != null) {
				maskedBitmap.recycle();
				maskedBitmap = null;
			}
		}

		canvas.restore();
	}

	/**
	 * Rebases both variable blocks with the same formula as initWithEngine; frames are not
	 * reloaded.
	 */
	public void setCHAIndex(int nIndex) {
		m_nCHAIndex = nIndex;
		m_nCHASVar_CHAPOSX = (m_nCHAIndex * 20) + 2600;
		m_nCHASVar_CHAPOSX_OFS = (m_nCHAIndex * 10) + 1300;
	}

	public void loadCHA(String name) {
		// Stored in slot +18, where loadFace, loadPose and refreshLayout read the name; the face
		// number comes from slot +12.
		m_pEngine.setOnlyVarValue(m_nCHASVar_CHAPOSX + 18, name);
		if (name.startsWith(StringTable.get(1703)))
			loadFace(SV(m_nCHASVar_CHAPOSX + 12));
		if (name.startsWith(StringTable.get(1704)))
			loadFace(SV(m_nCHASVar_CHAPOSX + 12));
	}

	private String SVS(int i) {
		return GlobalMacro.toStringAny(this.m_pEngine.getValueForVariable(i));
	}

	@Override
	public void setMaskImage(CachedImage pImage) {
		// Mask pixels are kept only for masks of at least 800×450, the size combineMask is told. A
		// smaller mask leaves maskData as it was. A null mask, or no image, resets all mask state.
		if (pImage != null && getImage() != null) {
			if (pImage.getSize().width >= (int) 800.0f && pImage.getSize().height >= (int) 450.0f) {
				maskData = pImage.getPixels();
			} else {
				String resSize = PathConfig.resourceSize;
			}
			CachedImage.releaseIfUnused(pImage);
		} else {
			maskValue = 0;
			maskData = null;
			if (maskedBitmap != null) {
				maskedBitmap.recycle();
				maskedBitmap = null;
			}
			orgData = null;
			maskOffset = Point.zero();
		}
	}

	public void specialFade(int nDuration) {
		// Skipping collapses the wipe to an immediate render.
		if (m_pEngine.isSkipping())
			nDuration = 0;
		if (nDuration != 0) {
			// The target is read from +14 before +14 is overwritten with the current counter, so
			// renderContent draws the starting state and MaskValueTo then animates the mask to the
			// target. For example, a counter of 0 and a target of 256 wipe from 0 to 256.
			int old = SV(m_nCHASVar_CHAPOSX + 14);
			m_pEngine.setOnlyVarValue(m_nCHASVar_CHAPOSX + 14, nCurrentFadeCT);
			renderContent(nDuration);
			// Without an image or a mask name, nothing is animated and the script is not paused.
			if (getImage() == null || maskBuffer == null)
				return;
			m_StopedEngine = m_pEngine.m_pDisplay.m_pCurrentEngine;
			m_StopedEngine.stopScript();
			log(String.format("Special fade (%d, %d)", nCurrentFadeCT, old));
			runAction(Sequence.create(
					MaskValueTo.create(
							(float)GlobalMacro.floatFadeTime(nDuration),
							GlobalMacro.checkMaskValue(old)),
					CallFuncWithObject.create(this, StringTable.get(1712), m_StopedEngine)));
		} else
			renderContent(0);
	}

	/**
	 * setMaskValue kept nCurrentFadeCT in step during the wipe, so this records the final mask
	 * value in +14 before resuming the paused script.
	 */
	public void chaSpecialFadeDidStop(Object obj, Object info) {
		m_pEngine.setOnlyVarValue(m_nCHASVar_CHAPOSX + 14, nCurrentFadeCT);
		m_pEngine.m_pDisplay.runScriptIfAnimationEnded(m_StopedEngine);
	}

	public void CHAfadeSub(int index, int nDuration) {
		// Index 0 starts the counter at the maximum with target 0; any other index runs from 0 up
		// to the maximum. A negative duration becomes 16.
		int fadeType = SV(m_nCHASVar_CHAPOSX + 15);
		if (nDuration != 0) {
			if (nDuration < 0)
				nDuration = 16;
			if (index == 0) {
				nCurrentFadeCT = getFadeCTMax();
				m_pEngine.setOnlyVarValue(m_nCHASVar_CHAPOSX + 14, 0);
			} else {
				nCurrentFadeCT = 0;
				m_pEngine.setOnlyVarValue(m_nCHASVar_CHAPOSX + 14,
						getFadeCTMax());
			}
			drawCHA(nDuration);
		} else {
			// With no duration, only the target is written, and drawCHA(0) renders it directly.
			if (index == 0) {
				m_pEngine.setOnlyVarValue(m_nCHASVar_CHAPOSX + 14, 0);
			} else {
				m_pEngine.setOnlyVarValue(m_nCHASVar_CHAPOSX + 14,
						getFadeCTMax());
			}
			drawCHA(0);
		}
	}

	public void drawCHA(int nDuration) {
		// Both values are read before the layout and render steps run.
		int nSVar_CHAPOSX_15 = SV(m_nCHASVar_CHAPOSX + 15);
		int nSVar_CHAIndex_2870 = SV(m_nCHAIndex + 2870);
		setValue(StringTable.get(1700), null);
		if (m_pEngine.isSkipping())
			nDuration = 0;

		// With the display flag on, the layer is laid out, rendered or wiped, the queued actions
		// run, and a 1-second timer is restarted unless variable 2870 + index is 65535. With the
		// flag off, the layer is torn down and faded out.
		if (FLAG(m_nCHAIndex + 2410)) {
			refreshLayout(nDuration);
			if (nSVar_CHAPOSX_15 == 0 || nSVar_CHAPOSX_15 == 1)
				renderContent(nDuration);
			else
				specialFade(nDuration);
			if (nDuration > 0)
				startAnimation(nDuration);
			if (nSVar_CHAIndex_2870 != 65535) {
				String str = StringTable.get(1701);
				unschedule(str);
				schedule(str, 1.0f);
			}
		} else {
			String str = StringTable.get(1701);
			unschedule(str);
			stopAnimating1();
			setMaskImage(null);
			removeFromParentAndCleanupWithFade(false);
		}
		m_pEngine.m_pDisplay.drawPhoneCapture();
	}

	public void refreshLayout(int nMoveTime) {
		if (!FLAG(m_nCHAIndex + 2410))
			return;

		// The layer is detached here and re-inserted further down, so it is re-added through the
		// display's insertLayer.
		super.removeFromParentAndCleanup(false);
		float x = SV(m_nCHASVar_CHAPOSX + 0);
		float y = SV(m_nCHASVar_CHAPOSX + 1);
		float rotation = SV(m_nCHASVar_CHAPOSX + 4);
		float scaleX = SV(m_nCHASVar_CHAPOSX + 5);
		float scaleY = SV(m_nCHASVar_CHAPOSX + 6);
		int tag = SV(m_nCHASVar_CHAPOSX + 10);
		int alpha = SV(m_nCHASVar_CHAPOSX + 7);
		float offsetX = SV(m_nCHASVar_CHAPOSX_OFS + 0);
		float offsetY = SV(m_nCHASVar_CHAPOSX_OFS + 1);
		float offsetScaleX = SV(m_nCHASVar_CHAPOSX_OFS + 5);
		float offsetScaleY = SV(m_nCHASVar_CHAPOSX_OFS + 6);
		float nOpacity2 = SV(m_nCHASVar_CHAPOSX_OFS + 7);

		float imageSizeY = getCHAImageSize().height;
		float scaleOffset = imageSizeY / 2.0f;
		float imageHeightOffset = imageSizeY - (float) 300;

		Point pos;
		// x = (640 + 0) × 0.625 − 400 / 2 = 200 for a 400-wide frame. Names without the 1703
		// prefix also shift y by half the image height minus (height − 300); a height of 600 gives
		// 300 − 300 = 0.
		if (SVS(m_nCHASVar_CHAPOSX + 18).startsWith(StringTable.get(1703))) {
			pos = Point.of((int) ((x + offsetX) * 0.625f) - getFrame().size.width / 2,
					(int) ((y + offsetY) * 0.625f) - getFrame().size.height / 2);
		} else {
			pos = Point.of((int) ((x + offsetX) * 0.625f) - getFrame().size.width / 2,
					scaleOffset - imageHeightOffset
							+ (int) ((y + offsetY) * 0.625f)
							- getFrame().size.height / 2);
		}
		setTag(tag);

		if (nMoveTime > 0) {

			// The 1.0-second durations are placeholders: startAnimation sets the duration on the
			// combined action.
			MoveAction moveAction = MoveAction.create(1.0f, pos);
			ScaleTo scaleAction = ScaleTo.create(1.0f,
					(scaleX + offsetScaleX) / 1000,
					(scaleY + offsetScaleY) / 1000);
			RotateTo rotateAction = RotateTo.create(1.0f, rotation);
			animationList.add(moveAction);
			animationList.add(scaleAction);
			animationList.add(rotateAction);
		} else {
			// Scale values are in thousandths, so 1000 means 1.0.
			setScale((scaleX + offsetScaleX) / 1000,
					(scaleY + offsetScaleY) / 1000);
			setRotation(rotation);
			setPosition(pos);
		}

		if (getParent() == null) {

			this.m_pEngine.m_pDisplay.insertLayer(this);
			insertLayerWithFade();
		}
		// The offset block is folded into the base slots and then zeroed, so each offset is
		// applied once.
		m_pEngine.setOnlyVarValue(m_nCHASVar_CHAPOSX + 0, offsetX + x);
		m_pEngine.setOnlyVarValue(m_nCHASVar_CHAPOSX + 1, offsetY + y);
		m_pEngine.setOnlyVarValue(m_nCHASVar_CHAPOSX + 5, offsetScaleX + scaleX);
		m_pEngine.setOnlyVarValue(m_nCHASVar_CHAPOSX + 6, offsetScaleY + scaleY);
		m_pEngine.setOnlyVarValue(m_nCHASVar_CHAPOSX + 7, nOpacity2 + alpha);
		m_pEngine.setOnlyVarValue(m_nCHASVar_CHAPOSX_OFS + 0, 0);
		m_pEngine.setOnlyVarValue(m_nCHASVar_CHAPOSX_OFS + 1, 0);
		m_pEngine.setOnlyVarValue(m_nCHASVar_CHAPOSX_OFS + 5, 0);
		m_pEngine.setOnlyVarValue(m_nCHASVar_CHAPOSX_OFS + 6, 0);
		m_pEngine.setOnlyVarValue(m_nCHASVar_CHAPOSX_OFS + 7, 0);

	}

	/**
	 * Stops the lip-sync timer and puts frame 0 back.
	 */
	public synchronized void stopAnimating1() {
		unschedule("redrawFace");
		if (this.images[0] != null) {
			setCHAImage();
		}

		m_pEngine.isSkipping();
	}

	/**
	 * The first queued action is spawned in parallel with the rest, or runs alone if there is only
	 * one; an empty queue does nothing. The current engine's script stays paused, and animate flag
	 * index + 8 stays set, until animationDidStop.
	 */
	private void startAnimation(int nMoveTime) {
		int size = animationList.size();
		if (size < 1)
			return;
		Action actions[] = new Action[size - 1];
		for (int i = 1; i < size; i++)
			actions[i - 1] = animationList.get(i);

		Action mainAnimation;
		if (size > 1)
			mainAnimation = SpawnAction.create(
					animationList.get(0), actions);
		else
			mainAnimation = animationList.get(0);

		String str = "";
		for (int i = 0; i < size; i++) {
			str = new StringBuilder(str).append(animationList.get(i).getClass().getName()).append(StringTable.get(151))
					.toString();
		}
		log(String.format("animation size=%d %s", size, str));
		mainAnimation.setDuration(GlobalMacro.floatFadeTime(nMoveTime));

		m_StopedEngine = m_pEngine.m_pDisplay.m_pCurrentEngine;
		m_StopedEngine.stopScript();
		m_pEngine.m_pDisplay.setAnimateFlagWithIndex(m_nCHAIndex + 8);
		runAction(Sequence.create(mainAnimation,
				CallFuncWithObject.create(this, StringTable.get(1699), m_StopedEngine)));
	}

	/**
	 * Clearing the queue makes the next drawCHA start from an empty list.
	 */
	public void animationDidStop(Object obj, Object info) {
		animationList.clear();
		m_pEngine.m_pDisplay.resetAnimateFlagWithIndex(m_nCHAIndex + 8);
		m_pEngine.m_pDisplay.runScriptIfAnimationEnded(m_StopedEngine);
	}

	@Override
	public void setMaskValue(float value) {
		super.setMaskValue(value);

		maskValue = value;
		// The counter follows each animated value, which chaSpecialFadeDidStop relies on.
		nCurrentFadeCT = (int) value;
		if (this.getImage() != null && maskData != null) {
			int offsetCT = SV(m_nCHASVar_CHAPOSX + 17);
			// The threshold is inverted: a value of 100 with offset 10 gives 255 − 110 = 145.
			value = 255.0f - (value + offsetCT);
			int maskValue = 0;
			int maskOffsetX = 0;
			float mask = maskOffset.x;
			// Only negative offsets are passed to the native call, as positive amounts: the local
			// maskValue carries the x offset and maskOffsetX the y offset.
			if (mask < 0.0f) {
				maskValue = Math.abs((int) mask);
			}
			mask = maskOffset.y;
			if (mask < 0.0f) {
				maskOffsetX = Math.abs((int) mask);
			}

			int nWidth, nHeight;
			nWidth = (int) getImage().getSize().width;
			nHeight = (int) getImage().getSize().height;

			// The pixel buffer is reused and reallocated only when the image's pixel count
			// changes.
			if (m_nTmpImageData == null
					|| m_nTmpImageData.length != nWidth * nHeight)
				m_nTmpImageData = new int[nWidth * nHeight];
			getImage().readPixels(m_nTmpImageData, nWidth, nHeight);
			orgData = m_nTmpImageData;

			int[] ret = maskData;

			combineMask(orgData, ret, (int) value, (int) 800.0f,
					(int) 450.0f, maskValue, maskOffsetX, offsetCT);
			// The masked bitmap is sized to the content size and reused on later calls.
			if (maskedBitmap == null) {
				maskedBitmap = Bitmap.createBitmap((int) getContentSize().width,
						(int) getContentSize().height, Bitmap.Config.ARGB_8888);
			}
			maskedBitmap.setPixels(orgData, 0, (int) getContentSize().width, 0, 0,
					(int) getContentSize().width, (int) getContentSize().height);
			orgData = null;
		}
	}

	/**
	 * Character slot number from which both variable blocks are derived.
	 */
	public int m_nCHAIndex;
	public int m_nCHASVar_CHAPOSX;
	public int m_nCHASVar_CHAPOSX_OFS;

	/**
	 * iFace is the next frame for animateCharacter; iFace1 is the frame redrawFace picked from
	 * voice level.
	 */
	private int iFace, iFace1;
	/**
	 * Frame names for the mouth states a, b and c; null means not loaded.
	 */
	public String[] images = new String[3];
	/**
	 * Name of the overlay drawn over each frame, or null.
	 */
	public String exImageName;

	public int[] m_nTmpImageData;
	/**
	 * Actions queued by renderContent and refreshLayout for startAnimation.
	 */
	private Vector<Action> animationList;
	/**
	 * Engine whose script was paused and is resumed by the callbacks.
	 */
	public GameEngine m_StopedEngine;
	/**
	 * Current mask threshold, shared by renderContent, setMaskValue and specialFade.
	 */
	public int nCurrentFadeCT;
	public String maskBuffer;
	public GameEngine m_pEngine;

	/**
	 * Set while a transition fade runs; it blocks new fades and direct opacity changes.
	 */
	public boolean m_bAnimating = false;
}
