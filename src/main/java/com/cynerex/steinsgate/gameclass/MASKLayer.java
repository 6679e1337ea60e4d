/*
 * Draws a full-screen colour overlay whose colour, depth tag, opacity and fade come from script
 * variables. initWithEngine must run first: it stores the engine and the index and computes this
 * mask's variable offsets. drawMask reads those variables and re-inserts the layer into the
 * display. It then sets the opacity at once, or fades to it while the current script is halted.
 * When the fade ends, animationDidStop clears the display's animate flag and lets the display
 * resume the halted script.
 */
package com.cynerex.steinsgate.gameclass;

import callbacks.CallFuncWithObject;

import geometry.Color2;

import org.kd.actions.interval.FadeAction;
import org.kd.actions.interval.Sequence;
import org.kd.layers.KDView;

import unnamed.StringTable;

//遮罩层
public class MASKLayer extends KDView
{
	//遮罩索引值
	public int m_nMASKIndex;
	//游戏引擎
	public GameEngine m_pEngine;
	//停止的游戏引擎
	public GameEngine m_pStopedEngine;
	
	//掩码透明变量
	public int m_nMASKSVar_MASKALP_OFS;
	public int m_nMASKSVar_MASKCOL;

	/**
	 * Reads a script variable from the engine and converts it to int.
	 */
	private int SV (int i)
	{
		return GlobalMacro.ObjectToInt(m_pEngine.getValueForVariable(i));
	}
	
	public void animationDidStop(Object sender, Object args)
	{
		// Uses the same index + 16 slot that drawMask set before starting the fade.
		m_pEngine.m_pDisplay.resetAnimateFlagWithIndex(m_nMASKIndex+8+8);
		m_pEngine.m_pDisplay.runScriptIfAnimationEnded(m_pStopedEngine);
	}
	
	@Override
	public void cleanup()
	{
		super.cleanup();
		this.m_pStopedEngine = null;
		m_pEngine = null;
		removeAllChildren(true);
	}
	
	public void drawMask(int i)
	{
		this.setValue(StringTable._۟ۦۥ(1700),null);

		// Each mask owns a 7-variable block: +0 colour, +1 fade amount, +2 z tag. The block's fade
		// amount is added to the separate alpha variable to get the final opacity.
		int fLevel = SV(m_nMASKSVar_MASKALP_OFS);
		int nZ = SV(m_nMASKSVar_MASKCOL+2);
		int fFadeTime = SV(m_nMASKSVar_MASKCOL+1);
		int uColor	= SV(m_nMASKSVar_MASKCOL+0);
		if (m_pEngine.isSkipping())
		{
			// While skipping, a zero frame count forces the instant branch, so no fade runs.
			i = 0;
		}
		// Removed without cleanup so the engine references survive. It is then re-inserted with
		// its new tag.
		removeFromParentAndCleanup(false);
		setMaskColor(uColor);
		setTag(nZ);
		
		m_pEngine.m_pDisplay.insertLayer(this);
		if (m_pEngine.m_pDisplay.m_specialEffect!= null && m_nMASKIndex == 2)
		{
			setIsHidden(false);
		}

		if (i != 0)
		{
			this.m_pStopedEngine=m_pEngine.m_pDisplay.m_pCurrentEngine;
			this.m_pStopedEngine.stopScript();
			// The duration is i/60 seconds, so i = 30 frames gives 0.5 s. The callback receives
			// the engine that was just stopped.
			Sequence action = Sequence.create(
					FadeAction.create(i/60.0f,GlobalMacro.checkOpacity(fLevel+fFadeTime)),
					CallFuncWithObject.create(this,StringTable._۟ۦۥ(1699),this.m_pStopedEngine));
			m_pEngine.m_pDisplay.setAnimateFlagWithIndex(m_nMASKIndex+8+8);
			this.runAction(action);
		}
		else//设置绘图区域大小
		{
			this.setFrame(0,0,800,450);
			this.opacity_ = GlobalMacro.checkOpacity(fLevel+fFadeTime);
		}
	}//end drawMask
	

	public void initWithEngine(GameEngine pEngine,int nIndex) 
	{
		this.m_nMASKIndex = nIndex;
		this.m_pEngine = pEngine;

		// 每个遮罩在脚本变量中的偏移
		m_nMASKSVar_MASKCOL = 2329 + m_nMASKIndex*7;
		// For index 1, the colour block starts at 2336 and the alpha variable is 1483.
		m_nMASKSVar_MASKALP_OFS = 1482 + m_nMASKIndex;

		this.setOpacity(0);
		this.setFrame(0, 0, 800, 450);
	}

	
	public void setMaskColor(int uColor1)
	{

		int uColor = uColor1;
			Color2 mask = new Color2(GlobalMacro.RED(uColor),GlobalMacro.GREEN(uColor),GlobalMacro.BLUE(uColor));
			this.setColor(mask);
	}
}
