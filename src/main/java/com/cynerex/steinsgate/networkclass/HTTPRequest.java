package com.cynerex.steinsgate.networkclass;

import com.cynerex.steinsgate.gameclass.GameEngine;

/**
 * The state HTTPRequest$DownloadFile shares with its owner: whether a download runs, how many
 * bytes it has written, and the engine it reports to.
 */
public class HTTPRequest
{
	public boolean m_bRunning = false;
	public long m_lDataPos = 0;
	public GameEngine m_pEngine;
}
