package com.cynerex.steinsgate.util;

import android.os.Handler;
import android.os.Message;

import com.cynerex.steinsgate.gameclass.GameEngine;
import com.cynerex.steinsgate.gameclass.GlobalMacro;

import java.io.File;

import config.PathConfig;

import unnamed.StringTable;

public class NetWorkManager {
    public GameEngine m_pEngine;
    public NetWorkManager$ExtractFromExtFile m_pExtractFromExtFile;
    public NetWorkManager$ExtractFile m_pExtract;
    public NetWorkManager$DownloadFile m_pDownLoad;

    public long m_lDataPos = 0;

    public boolean m_bRunning = false;

    public int m_nFileCount = 0;

    NetWorkManager$FileInfo m_pFileInfo = new NetWorkManager$FileInfo(this);

    Handler handler = new NetWorkManager$1(this);

    public NetWorkManager(GameEngine pEngine) {
        m_pEngine = pEngine;
    }

    public void cancelResManager() {
        m_bRunning = false;

        if(m_pDownLoad != null) {
            m_pDownLoad.cancel(false);
            m_pDownLoad = null;
        }
        if(m_pExtract != null) {
            m_pExtract.cancel(false);
            m_pExtract = null;
        }
    }

    public boolean checkResourcePak(int nIndex) {
        String strPath = PathConfig.basePath + GlobalMacro.gResourceType[nIndex] + "/";
        File dir = new File(strPath);
        if(!dir.exists()) {
            dir.mkdirs();
        }
        else {
            if(dir.list().length >= GlobalMacro.gResourceCount[nIndex]) {
                return true;
            }
        }
        return false;
    }

    public void errorDownload(boolean bMessage) {
        cancelResManager();

        if(m_pEngine.m_nDownloadPhase == 2005) {
            return;
        }

        if(m_pEngine.m_pDisplay.getProgressType() != 0) {
            m_pEngine.m_pDisplay.sendMessage(3, 0L);
        }
        else {
            m_pEngine.m_pDisplay.sendMessage(6, 0L);
        }

        m_pEngine.m_nDownloadPhase = 2005;
    }

    public void errorExtract(boolean bMessage) {
        cancelResManager();

        if(m_pEngine.m_nDownloadPhase == 2006) {
            return;
        }

        if(bMessage) {
            m_pEngine.m_pDisplay.sendMessage(4, 0L);
        }

        m_pEngine.m_nDownloadPhase = 2006;
    }

    public void startDownload() {
        File dir = new File(PathConfig.basePath);
        if(!dir.exists()) {
            dir.mkdirs();
        }

        File file = new File(PathConfig.basePath + 
                GlobalMacro.gResourceType[m_pEngine.m_resourcedownloader.m_nResDownState] + 
                StringTable.get(2391));
        if(file.exists()) {
            if(file.length() == GlobalMacro.gResourceData[m_pEngine.m_resourcedownloader.m_nResDownState]) {
                if(m_pEngine.m_resourcedownloader.m_nResDownState <= 3 || m_pEngine.m_resourcedownloader.m_nResDownState == 6) {
                    m_pEngine.m_nDownloadPhase = 2002;
                }
                else {
                    m_pEngine.m_resourcedownloader.m_nResDownState++;
                    m_pEngine.saveGameOption();

                    m_pEngine.m_nDownloadPhase = 2004;
                }
                return;
            }
            else {
                file.delete();
            }
        }
        else {
            dir = null;
            if(m_pEngine.m_resourcedownloader.m_nResDownState <= 3 || m_pEngine.m_resourcedownloader.m_nResDownState == 6) {
                dir = new File(PathConfig.basePath + GlobalMacro.gResourceType[m_pEngine.m_resourcedownloader.m_nResDownState] + "/");
            }

            if(dir != null) {
                if(!dir.exists()) {
                    dir.mkdirs();
                }
                else {
                    if(m_pEngine.m_resourcedownloader.m_nResDownState <= 3 || m_pEngine.m_resourcedownloader.m_nResDownState == 6) {
                        if(dir.list().length >= GlobalMacro.gResourceCount[m_pEngine.m_resourcedownloader.m_nResDownState > 3 && m_pEngine.m_resourcedownloader.m_nResDownState != 6 ? 17 : m_pEngine.m_resourcedownloader.m_nResDownState]) {
                            m_pEngine.m_resourcedownloader.m_nResDownState++;
                            m_pEngine.saveGameOption();

                            m_pEngine.m_nDownloadPhase = 2004;

                            return;
                        }
                    }
                }
            }
        }

        if(m_pEngine.m_resourcedownloader.m_nResDownState != 6) {
            m_pEngine.m_nDownloadPhase = 2002;
            return;
        }

        m_pEngine.m_resourcedownloader.m_nIdleTime = System.currentTimeMillis();

        m_pEngine.m_pDisplay.setProgressType(0);
        m_pEngine.m_nDownloadPhase = 2001;
        Message msg = new Message();
        msg.what = 0;
        msg.obj = this;
        handler.sendMessage(msg);
    }

    public void startExtract() {
        File dir = null;
        if(m_pEngine.m_resourcedownloader.m_nResDownState <= 3 || m_pEngine.m_resourcedownloader.m_nResDownState == 6) {
            dir = new File(PathConfig.basePath + GlobalMacro.gResourceType[m_pEngine.m_resourcedownloader.m_nResDownState] + "/");
        }

        if(dir != null) {
            if(!dir.exists()) {
                dir.mkdirs();
            }
            else {
                if(dir.list().length == GlobalMacro.gResourceCount[m_pEngine.m_resourcedownloader.m_nResDownState > 3 && m_pEngine.m_resourcedownloader.m_nResDownState != 6 ? 17 : m_pEngine.m_resourcedownloader.m_nResDownState]) {
                    m_pEngine.m_resourcedownloader.m_nResDownState++;
                    m_pEngine.saveGameOption();

                    m_pEngine.m_nDownloadPhase = 2004;
                    return;
                }
            }
        }
        else {
            m_pEngine.m_resourcedownloader.m_nResDownState++;
            m_pEngine.saveGameOption();

            m_pEngine.m_nDownloadPhase = 2004;
            return;
        }

        m_pEngine.m_pDisplay.setProgressType(2);
        m_pEngine.m_pDisplay.setProgressComment(
                StringTable.get(1682)
                        + GlobalMacro.gResourceType[m_pEngine.m_resourcedownloader.m_nResDownState] +
                StringTable.get(2391));
        m_pEngine.m_nDownloadPhase = 2003;

        Message msg = new Message();
        msg.what = 1;
        msg.obj = this;
        handler.sendMessage(msg);
    }

    public void startExtractFromExtFile() {
        File dir = null;
        if(m_pEngine.m_resourcedownloader.m_nResDownState <= 3 || m_pEngine.m_resourcedownloader.m_nResDownState == 6) {
            dir = new File(PathConfig.basePath + GlobalMacro.gResourceType[m_pEngine.m_resourcedownloader.m_nResDownState] + "/");
        }

        if(dir != null) {
            if(!dir.exists()) {
                dir.mkdirs();
            }
            else {
                if(dir.list().length == GlobalMacro.gResourceCount[m_pEngine.m_resourcedownloader.m_nResDownState > 3 && m_pEngine.m_resourcedownloader.m_nResDownState != 6 ? 17 : m_pEngine.m_resourcedownloader.m_nResDownState]) {
                    m_pEngine.m_resourcedownloader.m_nResDownState++;
                    m_pEngine.saveGameOption();

                    m_pEngine.m_nDownloadPhase = 2004;
                    return;
                }
            }
        }

        m_pEngine.m_pDisplay.setProgressType(2);
        m_pEngine.m_pDisplay.setProgressComment(
                StringTable.get(1682)
                        + GlobalMacro.gResourceType[m_pEngine.m_resourcedownloader.m_nResDownState] +
                        StringTable.get(2391));
        m_pEngine.m_nDownloadPhase = 2003;

        Message msg = new Message();
        msg.what = 1;
        msg.obj = this;
        handler.sendMessage(msg);
    }


}
