package com.cynerex.steinsgate.util;

import android.os.AsyncTask;

import app.AppHolder;

import com.cynerex.steinsgate.gameclass.GameEngine;
import com.cynerex.steinsgate.gameclass.GlobalMacro;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLConnection;

import purchase.PurchaseStore;

import config.PathConfig;

import util.PathJoiner;

import unnamed.StringTable;

public class NetWorkManager$DownloadFile extends AsyncTask<String, String, String> {
    String orderid = "";
    String productid = "";
    final NetWorkManager this$0;

    public NetWorkManager$DownloadFile(NetWorkManager manager) {
        this.this$0 = manager;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... value) {
        BufferedInputStream in = null;
        DataOutputStream out = null;
        try {
            this.this$0.m_pEngine.m_resourcedownloader.m_nIdleTime = System.currentTimeMillis();
            if (value[1].startsWith("voice")) {
                int chapter = Integer.valueOf(value[1].substring(5)).intValue();
                if (chapter > 1) {
                    this.productid = String.format("steins_chapter_%d", new Object[]{Integer.valueOf(chapter)});
                    PurchaseStore billingMgr = new PurchaseStore(AppHolder.activity);
                    this.orderid = billingMgr.getOrderId();
                    billingMgr.release();
                }
            }
            URL myURL = new URL(value[0] + "orderid=" + this.orderid + "&file=" + value[1]);
            myURL.toString();
            URLConnection conn = myURL.openConnection();
            conn.setDoInput(true);
            conn.setUseCaches(true);
            long totalSize = (long) conn.getContentLength();
            in = new BufferedInputStream(conn.getInputStream());
            out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(new File(PathConfig.basePath + value[1] + StringTable.get(2391)))));
            this.this$0.m_bRunning = true;
            byte[] buffer = new byte[51200];
            this.this$0.m_lDataPos = 0;
            this.this$0.m_pEngine.m_resourcedownloader.m_nIdleTime = System.currentTimeMillis();
            publishProgress(new String[]{StringTable.get(2375)});
            while (this.this$0.m_bRunning && !GameEngine.m_bGameDestory) {
                if (GameEngine.m_bGamePause) {
                    Thread.sleep(50);
                } else if (!this.this$0.m_pEngine.m_bInterruptMes) {
                    int nReadSize = in.read(buffer);
                    if (nReadSize == -1) {
                        break;
                    }
                    this.this$0.m_lDataPos += (long) nReadSize;
                    String[] strArr = new String[1];
                    strArr[0] = "" + ((100 * this.this$0.m_lDataPos) / totalSize);
                    publishProgress(strArr);
                    out.write(buffer, 0, nReadSize);
                    this.this$0.m_pEngine.m_resourcedownloader.m_nIdleTime = System.currentTimeMillis();
                    Thread.sleep(5);
                }
            }
            out.close();
            in.close();
            this.this$0.m_bRunning = false;
            return null;
        } catch (Exception e) {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Exception e2) {
            }
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e3) {
            }
            publishProgress(new String[]{StringTable.get(1681)});
            return null;
        }
    }

    @Override
    protected void onPostExecute(String unused) {
        if (this.this$0.m_pEngine.m_nDownloadPhase != 2005) {
            if (this.this$0.m_lDataPos != ((long) GlobalMacro.gResourceData[this.this$0.m_pEngine.m_resourcedownloader.m_nResDownState])) {
                this.this$0.errorDownload(true);
                return;
            }
            this.this$0.m_pEngine.m_nDownloadPhase = 2002;
            this.this$0.m_pEngine.m_resourcedownloader.setDownLoadCount(this.orderid, this.productid);
        }
    }

    @Override
    public void onProgressUpdate(String... progress) {
        if (!GameEngine.m_bGameDestory) {
            if (progress[0].equals(StringTable.get(2374))) {
                this.this$0.errorDownload(false);
            } else if (progress[0].equals(StringTable.get(1681))) {
                this.this$0.errorDownload(true);
            } else if (progress[0].equals(StringTable.get(2375))) {
                this.this$0.m_pEngine.m_pDisplay.setProgressType(1);
                this.this$0.m_pEngine.m_pDisplay.setProgressComment(
                        PathJoiner.join(new StringBuilder().append(StringTable.get(2376)),
                                GlobalMacro.gResourceType[this.this$0.m_pEngine.m_resourcedownloader.m_nResDownState], StringTable.get(2391)));
            } else {
                this.this$0.m_pEngine.m_pDisplay.setProgress(Integer.parseInt(progress[0]));
            }
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }
}
