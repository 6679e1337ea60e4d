/*
 * Downloads one file on a background thread into PathConfig.basePath and tells the game engine
 * when it ends. DownloadFile writes the owner HTTPRequest's m_bRunning and m_lDataPos while it
 * copies. The owner can therefore watch progress, or stop the copy by clearing m_bRunning. Whether
 * the copy finishes or fails, onPostExecute moves the engine to game phase 1010.
 */
package com.cynerex.steinsgate.networkclass;

import android.os.AsyncTask;

import com.cynerex.steinsgate.gameclass.GameEngine;

import config.PathConfig;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

import unnamed.StringTable;

/**
 * The state DownloadFile shares with its owner: whether a download runs, how many
 * bytes it has written, and the engine it reports to.
 */
public class HTTPRequest
{
	/**
	 * Set true once the connection and the output file are open. The copy loop checks it before
	 * each chunk, so clearing it from outside stops the copy after the current chunk.
	 */
	public boolean m_bRunning = false;
	/**
	 * Bytes read so far in the current download; it is reset to 0 before the first read.
	 */
	public long m_lDataPos = 0;
	public GameEngine m_pEngine;

    public static class DownloadFile extends AsyncTask<String, String, String>
    {
    	final HTTPRequest httpRequest;

    	public DownloadFile(HTTPRequest httprequest)
    	{
    		super();
    		httpRequest = httprequest;
    	}

    	@Override
    	protected String doInBackground(String astring[])
    	{
    		BufferedInputStream input = null;
    		DataOutputStream output = null;
    		try
    		{
    			// The request URL is astring[0] followed directly by orderid=&file= and the name
    			// in astring[1]. The same name is also used for the local file.
    			URL url = new URL(astring[0] + "orderid=&file=" + astring[1]);
    			url.toString();

    			URLConnection connection = url.openConnection();
    			connection.setDoInput(true);
    			connection.setUseCaches(true);
    			// Used as the 100% mark for the progress percentage.
    			long contentLength = connection.getContentLength();

    			input = new BufferedInputStream(connection.getInputStream());

    			// The local name is basePath, then the requested name, then a suffix taken from
    			// the string table.
    			File file = new File(PathConfig.basePath + astring[1] + StringTable.getString(2391));
    			output = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));

    			httpRequest.m_bRunning = true;
    			byte[] buffer = new byte[51200];
    			httpRequest.m_lDataPos = 0L;
    			publishProgress(new String[] {
    				"download"
    			});
    			while (httpRequest.m_bRunning)
    			{
    				int j = input.read(buffer);
    				if (j == -1)
    				{
    					break;
    				}
    				httpRequest.m_lDataPos += j;
    				// The percentage uses integer division, so 25600 of 102400 bytes gives "25".
    				publishProgress(new String[] {
    					String.valueOf(httpRequest.m_lDataPos * 100L / contentLength)
    				});
    				output.write(buffer, 0, j);
    				Thread.sleep(5L);
    			}
    			output.close();
    			input.close();
    			httpRequest.m_bRunning = false;
    			return null;
    		}
    		catch (Exception exception)
    		{
    			// The failure marker is the same string onProgressUpdate compares against before
    			// removing message view 13.
    			publishProgress(new String[] {
    				StringTable.getString(1681)
    			});
    		}
    		finally
    		{
    			// Closes the streams on the failure path; on success they were already closed
    			// above.
    			closeQuietly(output);
    			closeQuietly(input);
    		}
    		return null;
    	}

    	@Override
    	protected void onPostExecute(String s)
    	{

    		httpRequest.m_pEngine.setGamePhase(1010);
    	}

    	@Override
    	protected void onPreExecute()
    	{
    		super.onPreExecute();
    	}

    	private static void closeQuietly(Closeable closeable)
    	{
    		if (closeable == null)
    		{
    			return;
    		}
    		try
    		{
    			closeable.close();
    		}
    		catch (IOException ignored)
    		{
    		}
    	}

    	@Override
    	public void onProgressUpdate(String astring[])
    	{
    		if (astring[0].equals(StringTable.getString(1681)))
    		{
    			httpRequest.m_pEngine.m_pDisplay.removeMessageView(13);
    			return;
    		}
    		// The "download" start marker and the percentage updates lead to no action here.
    		if (astring[0].equals("download"))
    		{
    		}
    	}
    }
}
