package com.cynerex.steinsgate.gameclass;

import android.annotation.SuppressLint;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Timer;
import java.util.Vector;

import paths.PathConfig;
import unnamed.StringTable;

@SuppressLint("ParserError")
public class GameEngine {
	public GameView m_pDisplay;
	public ScriptParser m_pScriptParser;
	public boolean m_bCommandRunning;
	public boolean m_bCommandRunningOnProcess;
	public boolean m_bScriptRunDisable;
	public GameDatabase m_database;
	
	public GlobalMacro.BGMDATA m_sndBGM = new GlobalMacro.BGMDATA();
	/**
	 * Array slots start as null and must be filled before removeSound or resumeSound use an index.
	 */
	public GlobalMacro.SEDATA[] m_sndEFF = new GlobalMacro.SEDATA[3];
	public GlobalMacro.VOCDATA m_sndVOC = new GlobalMacro.VOCDATA();
	public int m_nBGMVolum;
	public int m_nEFFVolum;
	public int m_nVOCVolum;
	public int m_messageSpeed;
	public boolean m_fPhoneTrigger;
	public boolean m_fAdjustVolume;
	public boolean m_fTipsInfo;
	public boolean m_fSensorDetect;
	public boolean m_fAutoSaveForScene;
	public boolean m_fAutoSaveForNewMail;
	public boolean m_fAutoSaveForPhoneCall;
	public HashMap<String,Object> volumeTable;
	public int m_nScreenMode;

	public Timer           m_engineTimer;	// Timer to engine
	public int             m_nWaitCount;
	public boolean m_bIsReadLetterMode = false; // ReadLetter Modeどうか

	public Method m_currentMethod =null ;
	public Vector<String> m_parseResult = null;
	
	public double threadSleeepDuration;
	public double theadWaitStartTime;

	/**
	 * -1 means there is nothing to assign.
	 */
	public int m_needAssignType;//0：int，1：flag
	public Object m_needAssignKey;
	public Object m_needAssignValue;
	public boolean m_needAssignFlagValue;
	
	public boolean m_bPhoneAutoDisable;
	public Vector<Object> m_arrGamePhase;

	public String m_shareCurrentScript;
	
	Handler handler;

	public void removeSound(int eType, int nIndex) {
		try {
			if( eType == 0 ) {
				if (m_sndBGM.pPlayer != null) {
					// Cleared before stopping so runBGMSeekCallback stops touching the player.
					m_sndBGM.isValid = false;
					try {
						m_sndBGM.pPlayer.stop();
					} catch (Exception e) {
						Log.i("test","Mediaplayer stop="+e.getMessage());
					}
					m_sndBGM.pPlayer.release();
					m_sndBGM.pPlayer = null;
				}
				if (m_sndBGM.strSound != null) {
					m_sndBGM.strSound = null;
				}
				m_sndBGM.nChannelVol = 100;
				setVarForKey(500,new Vector<Object>());
			} else if( eType == 1 ) {
				// nIndex must be 0 to 2, the size of m_sndEFF.
				if (m_sndEFF[nIndex].pPlayer != null) {
					m_sndEFF[nIndex].pPlayer.stop();
					m_sndEFF[nIndex].pPlayer.release();
					m_sndEFF[nIndex].pPlayer = null;
				}
				if( m_sndEFF[nIndex].strSound != null ) {
					m_sndEFF[nIndex].strSound = null;
				}
				m_sndEFF[nIndex].nChannelVol = 100;
				m_sndEFF[nIndex].bLoop = false;
				// The key is 500 + nIndex: index 2 clears key 502, plus keys 504 and 505 below.
				setVarForKey(((Integer)500 + 1) + nIndex, new Vector<Object>());
				if (nIndex == 2) {
					setVarForKey(504, new Vector<Object>());
					setVarForKey(505, new Vector<Object>());
				}

			} else if( eType == 2 ) {
				if (m_sndVOC.pPlayer != null) {
					m_pDisplay.stopCHRAnimation();
					try {
						m_sndVOC.pPlayer.stop();
						m_sndVOC.pPlayer.release();
						m_sndVOC.pPlayer = null;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}catch (IllegalStateException e) {
			Log.i("mediaplayer","removeSound="+e.getMessage());
		}
	}
	
	public void removeWebView() {
		// Message 3 is handled by handler, which must be set before this call.
		Message msg = new Message ();
		msg.what = 3;
		handler.sendMessage(msg);
	}
	
	public void resetEFFLoop(int nIndex) {
		if (m_sndEFF[nIndex].pPlayer != null) {
			m_sndEFF[nIndex].pPlayer.setLooping(false);
		}
	}
	
	public int resetFlag(Vector<Object> argv) {
		Object narg0 = PARAM(argv, 0);
		if(GlobalMacro.toStringAny(narg0).startsWith("(") || GlobalMacro.toStringAny(narg0).startsWith("$") ) {
			narg0 = evaluate(GlobalMacro.toStringAny(narg0));
		} else {
			narg0 = m_database.getMacroValue(GlobalMacro.toStringAny(narg0));
		}
		// Returns 1 only when the flag changed and needs the deferred step; that marks the command
		// as still in process.
		if( m_database.setFlag(narg0, false) ) {
			if (isRequireKDProcess(1, narg0)) {
				m_needAssignType = 1;
				m_needAssignKey = narg0;
				m_needAssignFlagValue = false;
				return 1;
			}
		}
		return 0;
	}
	
	public void resetFlag_MailRecive(Vector<Object> argv) {
		int  nIndex = GlobalMacro.ObjectToInt(PARAM(argv, 0));
		m_database.mailFlag[nIndex] &= ~1;
		m_database.setUnreadMail(this,nIndex);
	}
	
	public void resetFlag_MailRecive_All(Vector<Object> argv) {
		// Covers indices 0 through 645 inclusive, so mailFlag needs at least 646 entries. Only bit
		// 0x1 is cleared; other bits are kept.
		for(int i=0; i<=645; i++) {
			m_database.mailFlag[i] &= ~1;
		}
		m_database.setUnreadAllMail(this);
	}
	
	public void resetFlag_MailReply(Vector<Object> argv){
		int  nIndex = GlobalMacro.ObjectToInt(PARAM(argv, 0));
		m_database.mailFlag[nIndex] &= ~8;
	}
	
	public void resetFlag_MailReplySend(Vector<Object> argv){
		int  nIndex = GlobalMacro.ObjectToInt(PARAM(argv, 0));
		m_database.mailFlag[nIndex] &= ~0x10;
	}
	
	public void resetFlag_MailTrigger(Vector<Object> argv) {
		int  nIndex = GlobalMacro.ObjectToInt(PARAM(argv, 0));
		m_database.mailFlag[nIndex] &= ~2;
	}
	
	public void resetFlag_MailTrigger_All(Vector<Object> argv) {
		for(int i=0; i<=645; i++) {
			m_database.mailFlag[i] &= (~2);
		}
	}
	
	public void resetFlag_MailView(Vector<Object> argv) {
		int  nIndex = GlobalMacro.ObjectToInt(PARAM(argv, 0));
		m_database.mailFlag[nIndex] &= ~4;
		m_database.setUnreadMail(this,nIndex);
	}
	
	public void resumeAllSound() {
		resumeSound(0, 0);
		resumeSound(1, 0);
		resumeSound(1, 1);
		resumeSound(1, 2);
		resumeSound(2, 0);
	}
	
	public boolean resumeSound(int eType, int nIndex) {
		final String TAG=StringTable.lookup(1765);
		
		if( eType == 0 ) {
			if( m_sndBGM.pPlayer != null ) {
				try {
					m_sndBGM.pPlayer.start();
				} catch (Exception e) {
					Log.i(TAG,"Mediaplayer start="+e.getMessage());
				}
				m_sndBGM.isValid = true;
				return true;
			} else {
				// With no player but a stored name, the BGM restarts from the beginning at its
				// saved channel volume.
				if( m_sndBGM.strSound != null ){
					return playBGM(this.m_sndBGM.strSound, (int)this.m_sndBGM.nChannelVol);
				} else {
					return false;
				}
			}
		} else if( eType == 1 ) {
			if( m_sndEFF[nIndex].pPlayer != null ) {
				try {
					m_sndEFF[nIndex].pPlayer.start();
				} catch (IllegalStateException e) {
					Log.i("EFF","resume sound eff="+e.getMessage());
				}	
				return true;
			} else {
				// Only a looping effect is rebuilt from its name; a one-shot effect whose player
				// is gone is not replayed.
				if( (m_sndEFF[nIndex].strSound != null) && (m_sndEFF[nIndex].bLoop) ){
					String wavPath = PathConfig.basePath + "sounds/" + m_sndEFF[nIndex].strSound + StringTable.lookup(1769);
					if( !new File(wavPath).exists() )
						return false;
		
					m_sndEFF[nIndex].pPlayer = new MediaPlayer();
					try {
				        FileInputStream inputStream = new FileInputStream(wavPath);  
				        FileDescriptor fileDescriptor=inputStream.getFD();  
				        m_sndEFF[nIndex].pPlayer.setDataSource(fileDescriptor);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The master volume scales the channel volume: 80 and 50 give 80 * 50 / 100 /
					// 100 = 0.4.
					float vol = (float)((float)m_nEFFVolum * m_sndEFF[nIndex].nChannelVol / 100.0F / 100.0);
					m_sndEFF[nIndex].pPlayer.setVolume(vol, vol);
					if( m_sndEFF[nIndex].bLoop ) {
						m_sndEFF[nIndex].pPlayer.setLooping(true);
					}
					try {
						m_sndEFF[nIndex].pPlayer.prepare();
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					m_sndEFF[nIndex].pPlayer.setOnCompletionListener(new audioPlayerDidFinishPlaying());
					m_sndEFF[nIndex].pPlayer.setOnErrorListener(new audioPlayerDecodeErrorDidOccur());
					try {
						m_sndEFF[nIndex].pPlayer.start();
					} catch (Exception e) {
						Log.i(TAG,"Mediaplayer start="+e.getMessage());
					}
					return true;
				} else {
					return false;
				}
			}
		} else if( eType == 2 ) {
			if( m_sndVOC.pPlayer != null ) {
				m_pDisplay.startCHRAnimation();
				try {
					m_sndVOC.pPlayer.start();
				} catch (Exception e) {
					Log.i(TAG,"Mediaplayer start="+e.getMessage());
				}
				return true;
			} else {
				// Voice reports success even when nothing is playing.
				return true;
			}
		}
		
		return true;
		
	}
	
	public void resumeVoc() {
		final String TAG = StringTable.lookup(1765);
		if( m_sndVOC.pPlayer != null) {
			try {
				m_sndVOC.pPlayer.start();
			} catch (Exception e) {
				Log.i(TAG,"Mediaplayer start="+e.getMessage());
			}
		}
	}
	
	public void returnPreview() {
		removeAllSound();	// clean all sound
		loadStart(-1, true);
		m_pDisplay.transitionFade(1.0);
		clearGamePhase();
		setGamePhase(1);
	}
	
	public void rollbackGamePhase() {
		if( m_arrGamePhase.size() != 0 )
			m_arrGamePhase.remove(m_arrGamePhase.size()- 1);
		
		if( m_arrGamePhase.size() == 0 ) {
			String path = PathConfig.basePath;
			setGamePhase(-1);
		}
	}
	
	public void runBGMSeekCallback() {
		if( m_sndBGM!= null && m_sndBGM.isValid  ) {
			if( m_sndBGM.pPlayer != null ) {
				try {
					Log.i("test",String.format("cur=%d dur=%d",m_sndBGM.pPlayer.getCurrentPosition(),m_sndBGM.pPlayer.getDuration()));
					// Rewinds when the reported position passes the duration.
					if (m_sndBGM.pPlayer.getCurrentPosition() > m_sndBGM.pPlayer.getDuration()) {
						m_sndBGM.pPlayer.seekTo(0);
					}
				}catch (Exception e) {
					String info = StringTable.lookup(151)+ e.getMessage();
					Log.i(StringTable.lookup(1915), info);
				}
			}
		}
	}
	
	public void runScript() {
		// Only one timer is created; further calls while it exists do nothing. It fires every 1
		// ms.
		if(m_engineTimer==null){
			m_engineTimer = new Timer();
			m_engineTimer.schedule(new runScriptCallbackTimer(this), 0L, 1L);
		}
	}
	
	/**
	 * Runs on every engine timer tick. The wait counter is consumed before the disable and busy
	 * checks, so a pending wait counts down even while commands are running.
	 */
	public void runScriptCallback()
	{
		Vector<String> tParseResult;
		if( m_nWaitCount > 0 ) {
			m_nWaitCount--;
			return;
		}
		
		if( m_bScriptRunDisable || m_bCommandRunning || m_bCommandRunningOnProcess )
			return;
		
		// theadWaitStartTime is in epoch milliseconds and threadSleeepDuration in seconds: a
		// duration of 1.5 holds the script for 1500 ms. Once flag 449 is off, both are zeroed and
		// the line runs on this tick.
		if (theadWaitStartTime != 0) {
			if (!getFlag(449)) {
				theadWaitStartTime = 0;
				threadSleeepDuration = 0;
			}
			
			Calendar  ca = Calendar.getInstance();
			double diffValue = ca.getTime().getTime() - theadWaitStartTime;
			if (diffValue < threadSleeepDuration*1000) {
				return;
			}
		}
		
		if (m_pScriptParser.m_strCurrentScriptName.equals(StringTable.lookup(1916))) {
			if (m_pScriptParser.m_strCurrentCommand.startsWith("#CalcMove SW_BG3POSY_OFS")) {
				m_bIsReadLetterMode = true;
			}
		}
		
		String strlog = String.format("%s(%d)=%s", m_pScriptParser.m_strCurrentScriptName, m_pScriptParser.m_nCurrentLine, m_pScriptParser.m_strCurrentCommand);
		GlobalMacro.logToFile(strlog);

		m_parseResult = m_pScriptParser.parseCommand(m_pScriptParser.m_strCurrentCommand);
		// A null parse result ends the script. The database is committed only when this engine is
		// not the display's main engine.
		if( m_parseResult ==null) {
			if( this!=m_pDisplay.m_pEngine) {
				m_database.commitDataBase();
			}
			stopScript();
			return;
		}
		
		if(m_bPhoneAutoDisable) {
			m_bPhoneAutoDisable = false;
			setFlag(2612, true);
		}
		
		String strFullCmd = COMMAND(m_parseResult);
		String strCmd = strFullCmd.substring(1); //去除掉#字符 
		boolean  bGetMethodSuc = false; 
		m_currentMethod = null;
	
		//使用反射拿到得到method
		try
		{
			 // The command name without '#' must match a method declared on GameEngine itself that
			 // takes one Vector. If no such method exists, the line is skipped by the nextLine
			 // below.
			 m_currentMethod   = this.getClass().getDeclaredMethod(strCmd, Vector.class); 
			 bGetMethodSuc = true;
		} catch ( Exception e) {
			 e.printStackTrace(); 
		}
		
		if( bGetMethodSuc)
		{
			m_shareCurrentScript = m_pScriptParser.m_strCurrentCommand;
			// -1 means no deferred assignment. A handler that returns nonzero without setting this
			// makes runScriptOnProcess invoke the same method again.
			m_needAssignType = -1;
		
			// Drops the command token, so handlers see only their arguments at index 0 and up.
			m_parseResult.remove(0);
			if(isHalfSafeScript(strCmd) >= 0)
			{
				tParseResult = m_parseResult;
				
				try {
				Object o_result =  m_currentMethod.invoke(this, tParseResult);
				
					// A nonzero result leaves the line unadvanced; runScriptOnProcess finishes it
					// and calls nextLine.
					if( GlobalMacro.ObjectToInt(o_result) != 0)
					{
						m_bCommandRunningOnProcess = true;
						return;
					}
					else
					{
						m_pScriptParser.nextLine();
						return;
					}
					
				} catch (Exception e) {
					// The line is not advanced here, so the same command is parsed again on the
					// next tick.
					e.printStackTrace();
					return;
				}
			} 

			int safeScriptValue = isSafeScript(strCmd);
			// A negative value defers the whole command to runScriptOnProcess, which calls
			// nextLine.
			if(safeScriptValue<0) 
			{
				m_bCommandRunningOnProcess = true;
				return;
			}
			m_bCommandRunning = true;

			if( !shouldRunOnMainThread(strFullCmd))
			{
				m_pScriptParser.setParserState();
			}
			HashMap map = new HashMap();
			map.put(StringTable.lookup(317), strCmd);
			map.put(StringTable.lookup(1917), m_parseResult);
	    	
	    	// run() executes on the calling thread; no new thread is started.
	    	Runnable run = new runCommand(this, map);
	    	run.run();
		}
		m_pScriptParser.nextLine();
	}

	public void runScriptOnProcess() {
		if( m_bCommandRunningOnProcess ) {
			
			// Set when a handler such as resetFlag returned 1 and asked for the change to be
			// applied later.
			if (m_needAssignType != -1) {
				if (m_needAssignType == 0) {
					scriptVariableChanded(m_needAssignKey, m_needAssignValue);
					
				} else {
					scriptFlagChanged(m_needAssignKey, m_needAssignFlagValue);
					
				}
			} else {
				m_pDisplay.m_pCurrentEngine = this;
				try {
					m_currentMethod.invoke(this, m_parseResult);
				} catch (Exception e) {  
					e.printStackTrace();  
				}
			}
			// The line is advanced before the flag is cleared, so the next tick cannot run the
			// same command again.
			m_pScriptParser.nextLine();
			m_bCommandRunningOnProcess = false;
			
		}
	}

	public void runscript(Vector<Object> argv) {
		// Starts the display's engine rather than this one.
		GameEngine pNewEngine = m_pDisplay.m_pEngine;
		pNewEngine.runScript();
	}
	
	/**
	 * Only fills the option map; writing it out happens elsewhere.
	 */
	public void saveGameOption() {
		m_database.gameOption.put(StringTable.lookup(1891), m_nBGMVolum);
		m_database.gameOption.put(StringTable.lookup(1892), m_nEFFVolum);
		m_database.gameOption.put(StringTable.lookup(1893), m_nVOCVolum);
		m_database.gameOption.put(StringTable.lookup(1894), m_messageSpeed);
		m_database.gameOption.put(StringTable.lookup(1895), m_fPhoneTrigger);
		m_database.gameOption.put(StringTable.lookup(1896), m_fAdjustVolume);
		m_database.gameOption.put(StringTable.lookup(1897), m_fTipsInfo);
		m_database.gameOption.put(StringTable.lookup(1898), m_fSensorDetect);
		m_database.gameOption.put(StringTable.lookup(1899), m_fAutoSaveForScene);
		m_database.gameOption.put(StringTable.lookup(1900), m_fAutoSaveForPhoneCall);
		m_database.gameOption.put(StringTable.lookup(1901), m_fAutoSaveForNewMail);
		m_database.gameOption.put(StringTable.lookup(1903), volumeTable);
		m_database.gameOption.put(StringTable.lookup(1902), m_nScreenMode);
	}
	
}
