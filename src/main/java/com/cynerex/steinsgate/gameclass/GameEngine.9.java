package com.cynerex.steinsgate.gameclass;

import android.annotation.SuppressLint;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Visualizer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import config.AppPaths;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Random;
import java.util.Timer;
import java.util.Vector;
import util.TextUtil;

import unnamed.StringTable;

@SuppressLint("ParserError")
public class GameEngine {
	public int m_nProductID;
	public String m_strProductID;
	public GlobalMacro.BGMDATA m_sndBGM = new GlobalMacro.BGMDATA();
	public GlobalMacro.SEDATA m_sndEFF[] = new GlobalMacro.SEDATA[3]; //sound effect; sound
	public GlobalMacro.VOCDATA m_sndVOC = new GlobalMacro.VOCDATA(); //voice sound

	public MESDATA m_stMess = new MESDATA();
	public ScriptParser m_pScriptParser;

	public GameDatabase m_database;

	public int m_nBGMVolum;
	public int m_nEFFVolum;
	public int m_nVOCVolum;
	public int m_nDownloadPhase;
	public ResourceDownloader m_resourcedownloader;

	public GameView m_pDisplay;
	Handler handler;

	public void playBGM(Vector<Object> szParam) {
		String strSound;
		// With no parameters, the BGM stops. An empty vector is stored under key 500 so the stop
		// is remembered.
		if (szParam.size() == 0) {
			playBGM(null, 100);
			szParam = new Vector<Object>();
		} else {
			strSound = GlobalMacro.toStringAny(PARAM(szParam, 0));
			// A "$W" name is evaluated first. An empty result returns before key 500 is updated.
			if (strSound.startsWith("$W")) {
				strSound = GlobalMacro.toStringAny(evaluate(strSound));
				if (strSound.length() == 0)return;
			}
			this.playBGM(strSound, 100);
		}
		this.setVarForKey(500, szParam);
	}

	/**
	 * Each call starts a new thread, and the result is always true whatever happens there.
	 */
	public boolean playBGM(String strSound, int nChannelVol) {
		runBGMCommand thread = new runBGMCommand(strSound, nChannelVol);
		thread.start();
		return true;
	}

	public boolean playBGM2(String strSound, int nChannelVol) {
		String strTag = StringTable.get(1765);
		// A null or empty name stops and releases the current track, then returns false.
		if (strSound == null || strSound.length() == 0) {
			if (m_sndBGM.pPlayer != null) {
				m_sndBGM.isValid = false;
				try {
					m_sndBGM.pPlayer.stop();
				} catch (Exception ex) {
					Log.i(strTag, "Mediaplayer stop=" + ex.getMessage());
				}
				m_sndBGM.pPlayer.release();
				m_sndBGM.pPlayer = null;
			}
			if (m_sndBGM.strSound != null) {
				m_sndBGM.strSound = null;
			}
			return false;
		}
		String strName = strSound.toLowerCase();
		strSound = strName;
		// Names without either known suffix get the first suffix appended. If that file is
		// missing, the bare lowercased name is tried.
		if (!strSound.endsWith(StringTable.get(1910))
				&& !strSound.endsWith(StringTable.get(1911))) {
			strSound = TextUtil.concat(strName,
					StringTable.get(1910));
		}

		if (m_sndBGM.pPlayer != null) {
			// Asking for the track that is already playing returns false and leaves it running
			// without restarting it.
			if (m_sndBGM.strSound.equals(strSound)) {
				return false;
			} else {
				m_sndBGM.isValid = false;
				try {
					m_sndBGM.pPlayer.stop();
				} catch (Exception ex) {
					Log.i(strTag, "Mediaplayer stop=" + ex.getMessage());
				}
				m_sndBGM.pPlayer.release();
				m_sndBGM.pPlayer = null;
			}
		}
		if (m_sndBGM.strSound != null) {
			m_sndBGM.strSound = null;
		}

		this.setOnlyVarValue(2195, strSound);

		String strPath = new StringBuilder().append(AppPaths.rootPath)
				.append("sounds/")
				.append(strSound)
				.append(StringTable.get(1769)).toString();

		File file = new File(strPath);
		if (!file.exists()) {

			strPath = new StringBuilder().append(AppPaths.rootPath)
					.append("sounds/")
					.append(strName)
					.append(StringTable.get(1769)).toString();

			File file2 = new File(strPath);
			if (!file2.exists()) {
				// Neither the suffixed nor the bare name exists, so this returns false. Any track
				// that was playing has already been stopped and released by this point.
				String cch = AppPaths.rootPath;
				return false;
			}
			strSound = strName;
		}

		this.m_sndBGM.pPlayer = new MediaPlayer();
		this.m_sndBGM.pPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		m_sndBGM.strSound = strSound;

		// A value of -1 means full channel volume (100). A value below -1 keeps the channel volume
		// from the last track.
		if (nChannelVol == -1) {
			m_sndBGM.nChannelVol = 100;
		} else if (nChannelVol > -1) {
			m_sndBGM.nChannelVol = nChannelVol;
		}

		int fadein = GlobalMacro.ObjectToInt(getValueForVariable(1083));
		// The fade-in length in variable 1083 is used once and reset to 0. The player starts muted
		// and ramps up on its own thread. While skipping, the fade is skipped and the track starts
		// at full volume.
		if (!this.isSkipping() && fadein != 0) {
			setOnlyVarValue(1083, 0);
			// Effective volume is the global percentage times the channel percentage. For example,
			// 80 * 50 / 100 = 40, which gives 0.4.
			float nBgmVol = (float) ((float) (m_nBGMVolum * m_sndBGM.nChannelVol / 100.0) / (float) 100.0);
			HashMap data = new HashMap();
			data.put(StringTable.get(1766), m_sndBGM.pPlayer);
			data.put(StringTable.get(1768), 0);
			data.put(StringTable.get(689), nBgmVol);
			data.put(StringTable.get(1767), fadein);
			m_sndBGM.pPlayer.setVolume(0, 0);
			fadeVolumeCallBack callback = new fadeVolumeCallBack(data);
			Thread t = new Thread(callback);
			t.start();
		} else {
			float nBgmVol = (float) ((float) (m_nBGMVolum * m_sndBGM.nChannelVol / 100.0) / (float) 100.0);
			m_sndBGM.pPlayer.setVolume(nBgmVol, nBgmVol);
		}

		FileInputStream fis;
		try {
			fis = new FileInputStream(strPath);
			FileDescriptor fd = fis.getFD();
			m_sndBGM.pPlayer.setDataSource(fd);
			m_sndBGM.pPlayer.prepare();
			m_sndBGM.pPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				public void onPrepared(MediaPlayer mp) {
					float nBgmVol = (float) (m_nBGMVolum * m_sndBGM.nChannelVol / 100.0) / (float) 100.0;
					m_sndBGM.pPlayer.setVolume(nBgmVol, nBgmVol);
					m_sndBGM.pPlayer.start();
				}

			});

			m_sndBGM.pPlayer.start();
			m_sndBGM.isValid = true;
			m_sndBGM.pPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					if (m_sndBGM.strSound != null) {
						m_sndBGM.strSound = null;
					}
				}
			});
			// Returning false from onError makes MediaPlayer call the completion listener as well.
			// That listener clears the track name.
			m_sndBGM.pPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mediaPlayer, int extra, int arg2) {
					if (mediaPlayer != null) {
						mediaPlayer.stop();
						mediaPlayer.release();
						m_sndBGM.pPlayer = null;
					}
					return false;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

		setOnlyVarValue(2194, strName);
		// Two track names are recorded in the database under a different flag name.
		if (strName.equals(StringTable.get(1912))) {
			strName = "bgm54st";
		}
		if (strName.equals(StringTable.get(1913))) {
			strName = "bgm50st";
		}
		this.m_database.setBGMFlag(strName);

		int nDuration = 0;
		nDuration = m_sndBGM.pPlayer.getDuration();

		setOnlyVarValue(2172, 0);
		// Duration is stored in whole seconds, so 125400 ms becomes 125.
		setOnlyVarValue(2171, nDuration / 1000);
		return true;
	}

	public boolean playEFF(final String strSound, int nChannelVol, final int index, final boolean bLoop) {
		// index must be 0 to 2, and m_sndEFF[index] must already hold an object. The old player in
		// the slot is stopped and released even when the new request ends up playing nothing.
		if (m_sndEFF[index].pPlayer != null) {
			String tag = StringTable.get(1765);

			try {
				m_sndEFF[index].pPlayer.stop();
			} catch (Exception ex) {
				Log.i(tag, "Mediaplayer stop=" + ex.getMessage());
			}
			m_sndEFF[index].pPlayer.release();
			m_sndEFF[index].pPlayer = null;
		}
		if (index == 2) {
			this.setVarForKey(504, new Vector<Object>());
			this.setVarForKey(505, new Vector<Object>());
		}
		if (m_sndEFF[index].strSound != null) {
			m_sndEFF[index].strSound = null;
		}

		// While skipping, only looping sounds are started.
		if (strSound == null || strSound.length() == 0 || (this.isSkipping() && !bLoop)) {
			return false;
		}

		String path;
		path = new StringBuilder().append(AppPaths.rootPath).
				append("sounds/").
				append(strSound).
				append(StringTable.get(1769)).
				toString();

		File f = new File(path);
		if (f.exists() == false) {
			String cch = AppPaths.rootPath;
			return false;
		}
		m_sndEFF[index].pPlayer = new MediaPlayer();

		FileInputStream fis;
		try {
			fis = new FileInputStream(path);
			FileDescriptor fd = fis.getFD();
			m_sndEFF[index].pPlayer.setDataSource(fd);
		} catch (IllegalArgumentException | IllegalStateException | IOException e) {
			e.printStackTrace();
		}

		m_sndEFF[index].strSound = strSound;
		if (nChannelVol == -1) {
			m_sndEFF[index].nChannelVol = 100;
		} else if (nChannelVol > -1) {
			m_sndEFF[index].nChannelVol = nChannelVol;
		}
		m_sndEFF[index].bLoop = bLoop;


		int fadein = GlobalMacro.ObjectToInt(getValueForVariable(1084));
		if (!this.isSkipping() && fadein != 0) {
			setOnlyVarValue(1084, 0);
			float nBgmVol = (float) ((float) (m_nEFFVolum * m_sndEFF[index].nChannelVol / 100.0) / (float) 100.0);
			HashMap data = new HashMap();
			data.put(StringTable.get(1766), m_sndEFF[index].pPlayer);
			data.put(StringTable.get(1768), 0);
			data.put(StringTable.get(689), nBgmVol);
			data.put("fadeTime", fadein);
			m_sndEFF[index].pPlayer.setVolume(0, 0);
			fadeVolumeCallBack callback = new fadeVolumeCallBack(data);
			setOnlyVarValue(1084, 0);
			// Unlike the BGM fade, this fade runs on the calling thread.
			callback.run();
		} else {
			float nBgmVol = (float) ((float) (m_nEFFVolum * m_sndEFF[index].nChannelVol / 100.0) / (float) 100.0);
			m_sndEFF[index].pPlayer.setVolume(nBgmVol, nBgmVol);
		}

		if (m_sndEFF[index].bLoop) {
			m_sndEFF[index].pPlayer.setLooping(true);
		}

		try {
			m_sndEFF[index].pPlayer.prepare();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		m_sndEFF[index].pPlayer.setOnCompletionListener(new audioPlayerDidFinishPlaying());
		m_sndEFF[index].pPlayer.setOnErrorListener(new audioPlayerDecodeErrorDidOccur());
		try {
			m_sndEFF[index].pPlayer.start();
		} catch (Exception ex) {
			String tag = StringTable.get(1765);
			String msg = "Mediaplayer start=" + ex.getMessage();
			Log.i(tag, msg);
		}

		return true;
	}

	/**
	 * Playback is handed to the handler as message 0. The return value is always true.
	 */
	public boolean playMovie(String strMovie, boolean bFade, int nLayout, int repeatState) {
		convertMovie(strMovie);
		Message msg = new Message();
		msg.what = 0;
		HashMap data = new HashMap();
		data.put(StringTable.get(1914), strMovie);
		data.put("bFade", bFade);
		data.put("_layer", nLayout);
		data.put("_repeat", repeatState);
		msg.obj = data;
		handler.sendMessage(msg);

		return true;
	}

	public void playRing(Vector<Object> szParam) {
		if (szParam.size() == 0) return;
		int nIdx;
		String strFile;
		// A single parameter is the ring: any sound on 0,0 is stopped and the ring loops on effect
		// slot 2. Two parameters give a slot index and play once.
		if (szParam.size() == 1) {
			String strParam = GlobalMacro.toStringAny(PARAM(szParam, 0));
			strFile = GlobalMacro.toStringAny(this.evaluate(strParam));
			if (strFile.length() == 0) return;
			this.stopSound(0, 0);
			this.playEFF(strFile, 100, 2, true);
		} else {
			nIdx = ParamEvaluator.evaluateIntParam(this, szParam, 0);
			String strParam = GlobalMacro.toStringAny(PARAM(szParam, 1));
			strFile = GlobalMacro.toStringAny(this.evaluate(strParam));
			if (strFile.length() == 0) return;
			this.playEFF(strFile, 100, nIdx, false);
		}
		// This must run after playEFF. Playing on slot 2 clears key 504, so storing earlier would
		// be wiped.
		this.setVarForKey(504, szParam);
	}


	public void playSE(Vector<Object> szParam) {
		if (szParam.size() == 0) return;

		int nIdx = GlobalMacro.ObjectToInt(PARAM(szParam, 0));
		String strFile = GlobalMacro.toStringAny(PARAM(szParam, 1));
		int len = szParam.size();
		boolean bLoop = false;
		if (szParam.size() > 2) {   //play random SE
			bLoop = GlobalMacro.ObjectToBoolean(GlobalMacro.toStringAny(PARAM(szParam, len - 1)));
			int nCount = len - 2;
			Random rand = new Random();
			// The file is picked from positions 1 to len-2. The last parameter is the loop flag
			// and can never be picked. With [0, a, b, c, "true"], nCount is 3 and one of a, b or c
			// plays.
			int nx = rand.nextInt((nCount <= 0) ? 1 : nCount) + 1;

			strFile = GlobalMacro.toStringAny(PARAM(szParam, nx));
		}

		nIdx += 501;

		// The slot's saved parameters are cleared first and stored again only for looping sounds,
		// so only loops are kept in 501+index.
		this.setVarForKey(nIdx, new Vector<Object>());
		this.playEFF(strFile, 100, nIdx - 501, bLoop);
		if (bLoop) {
			this.setVarForKey(nIdx, szParam);
		}
	}

	public void playVOC(Object obj) {
		if (this.m_sndVOC.pPlayer != null) {
			try {
				m_sndVOC.pPlayer.stop();
			} catch (Exception ex) {
				String msg = "Mediaplayer stop=" + ex.getMessage();
				Log.i(StringTable.get(1765), msg);
			}
			m_sndVOC.pPlayer.release();
			m_sndVOC.pPlayer = null;
			m_pDisplay.stopCHRAnimation();
			setOnlyVarValue(2179, 0);
			setOnlyVarValue(2178, 0);
		}

		// The new player is created before the empty-name and skip checks, so pPlayer is non-null
		// even when no voice plays.
		m_sndVOC.pPlayer = new MediaPlayer();
		String strVoc = this.m_stMess.strVoc;
		if (strVoc == null || strVoc.length() == 0|| this.isSkipping()) {
			return;
		}
		this.setOnlyVarValue(2181, strVoc);
		String path = null;
		try {
			path = this.extractSound(2, strVoc);
		} catch (IOException e) {
			e.printStackTrace();
		}

		// A missing voice file triggers a purchase check. The name is still stored under 2180.
		if (path == null || new File(path).exists() == false) {
			this.checkPurchase();
			String cch = AppPaths.rootPath;

			this.setOnlyVarValue(2180, strVoc);
			return;
		}

		FileInputStream fis;
		try {
			fis = new FileInputStream(path);
			FileDescriptor fd = fis.getFD();
			this.m_sndVOC.pPlayer.setDataSource(fd);
		} catch (Exception e) {
			e.printStackTrace();
		}

		float nVocVolume = getVolume(strVoc) * m_nVOCVolum / 100;
		m_sndVOC.pPlayer.setVolume(nVocVolume, nVocVolume);

		try {
			m_sndVOC.pPlayer.prepare();
			m_sndVOC.pPlayer.setOnCompletionListener(new audioPlayerDidFinishPlaying());
			m_sndVOC.pPlayer.setOnErrorListener(new audioPlayerDecodeErrorDidOccur());
			m_sndVOC.pPlayer.start();

			// FFT capture of the voice output
			Thread.sleep(200);
			if (m_sndVOC.mVisualizer!=null)
			{
				m_sndVOC.mVisualizer.setEnabled(false);
				m_sndVOC.mVisualizer=null;
			}

			if(m_sndVOC.mEqualizer!=null){
				m_sndVOC.mEqualizer.setEnabled(false);
				m_sndVOC.mEqualizer=null;
			}

			m_sndVOC.mVisualizer=new Visualizer(m_sndVOC.pPlayer.getAudioSessionId());
			// A Visualizer must be disabled while its capture size is changed. It is enabled again
			// only after the listener is attached.
			m_sndVOC.mVisualizer.setEnabled(false);
			m_sndVOC.mEqualizer=new Equalizer(0,m_sndVOC.pPlayer.getAudioSessionId());
			m_sndVOC.mEqualizer.setEnabled(true);
			m_sndVOC.mVisualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
			m_sndVOC.mVisualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
				public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
					m_pDisplay.OnFftChanged(bytes);
				}

				public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {}
			}, Visualizer.getMaxCaptureRate() / 2, false, true);
			m_sndVOC.mVisualizer.setEnabled(true);
		} catch (Exception e) {
			e.printStackTrace();
		}

		int nDuration = m_sndVOC.pPlayer.getDuration();
		// Duration is capped at 10000 ms, so 2178 holds at most 10. For example, 7800 ms stores 7.
		nDuration = (nDuration > 10000) ? 10000 : nDuration;

		this.changeSoundVol(false);

		this.setOnlyVarValue(2180, strVoc);
		this.setOnlyVarValue(2179, 0);
		this.setOnlyVarValue(2178, nDuration / 1000);
		m_pDisplay.startCHRAnimation();
	}

	//
// Vibration Method
//
	public Timer vibrationTimer;

	public void playVib(int nTime) {
		if (vibrationTimer != null) {
			vibrationTimer.cancel();
		}
		vibrationTimer = null;
		// Skipping cancels any running vibration and starts none.
		if (this.isSkipping()) return;

		long crtFl = 0;
		// 1, 2 and 3 select periods of 1000, 500 and 300 ms. Any other value schedules nothing,
		// though a running timer has still been cancelled.
		switch (nTime) {
			case 1:
				crtFl = 1000;
				break;
			case 2:
				crtFl = 500;
				break;
			case 3:
				crtFl = 300;
				break;
		}

		if (crtFl != 0) {
			Timer timer = new Timer();
			timer.schedule(new vibrationCallback(), 0, crtFl);
		}
	}

	public void playVibration(Vector<Object> szParam) {
	}

	public void purchase(Vector<Object> szParam) {
		m_nProductID = GlobalMacro.ObjectToInt(PARAM(szParam, 0));

		// Product 1 needs no purchase handling.
		if (m_nProductID == 1)
			return;

		// Parser state, database and phase 49 are saved before the purchase check, so the game can
		// resume after the purchase or download phase.
		m_pScriptParser.setParserState();
		m_database.commitDataBase();
		this.saveGamePhase(49, true);
		m_strProductID = "steins_chapter_all";
		if (m_resourcedownloader.checkPurchase("steins_chapter_all") == false) {
			stopScript();
			this.setGamePhase(217);
			this.m_pDisplay.setReadModeMark(0);
		} else {
			// The skip flag is one-shot and is consumed here.
			if (ResourceDownloader.m_bDownLoadSkip) {
				ResourceDownloader.m_bDownLoadSkip = false;
				return;
			}
			// If the purchase exists but the voice pack for this product is missing, the script
			// stops and goes to phase 217 with the download phase reset to 0.
			if (!m_resourcedownloader.checkVoicePak(m_nProductID)) {
				this.setGamePhase(217);
				m_nDownloadPhase = 0;

				stopScript();
				this.m_pDisplay.setReadModeMark(0);
			}
		}
	}

	public void removeAllSound() {
		//audio
		this.removeSound(0, 0);
		// Channel 1 is cleared for slots 0 to 2. Channels 0 and 2 are cleared only for slot 0.
		this.removeSound(1, 0);
		this.removeSound(1, 1);
		this.removeSound(1, 2);

		this.removeSound(2, 0);
	}


	public void reloadDatabase() {
		m_database.getDatabaseData();
	}

	public void removePhoneWebView() {
		Message msg = new Message();
		msg.what = 11;
		handler.sendMessage(msg);
	}
}
