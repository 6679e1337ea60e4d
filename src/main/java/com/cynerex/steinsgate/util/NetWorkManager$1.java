package com.cynerex.steinsgate.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cynerex.steinsgate.gameclass.GlobalMacro;

import util.PathJoiner;

import config.PathConfig;

import unnamed.StringTable;

class NetWorkManager$1 extends Handler {
    final NetWorkManager this$0;

    NetWorkManager$1(NetWorkManager manager) {
        // The main thread's looper: engines are also built on threads without one (CreateThread).
        super(Looper.getMainLooper());
        this.this$0 = manager;
    }

    @Override
    public void handleMessage(Message msg) {
        NetWorkManager pMenu = (NetWorkManager) msg.obj;
        if (pMenu != null) {
            switch (msg.what) {
                case 0:
                    pMenu.m_pDownLoad = new NetWorkManager$DownloadFile(this.this$0);
                    NetWorkManager$DownloadFile downloadFile = pMenu.m_pDownLoad;
                    String[] strArr = new String[3];
                    // The server's address can be set with the system property "resource.server".
                    strArr[0] = System.getProperty("resource.server", "http://downloads.example") + "/games/android/SteinsGate_2/download.php?";
                    strArr[1] = GlobalMacro.gResourceType[pMenu.m_pEngine.m_resourcedownloader.m_nResDownState];
                    strArr[2] = GlobalMacro.gResourceType[pMenu.m_pEngine.m_resourcedownloader.m_nResDownState];
                    downloadFile.execute(strArr);
                    return;
                case 1:
                    String mediaFileName = PathJoiner.join(new StringBuilder(), GlobalMacro.gResourceType[pMenu.m_pEngine.m_resourcedownloader.m_nResDownState], StringTable.get(2391));
                    if (pMenu.m_pEngine.m_resourcedownloader.m_nResDownState == 6) {
                        pMenu.m_pExtract = new NetWorkManager$ExtractFile(this.this$0);
                        NetWorkManager$ExtractFile extractFile = pMenu.m_pExtract;
                        String[] strArr2 = new String[3];
                        strArr2[0] = PathConfig.basePath;
                        strArr2[1] = mediaFileName;
                        strArr2[2] = GlobalMacro.gResourceType[pMenu.m_pEngine.m_resourcedownloader.m_nResDownState];
                        extractFile.execute(strArr2);
                        return;
                    }
                    pMenu.m_pExtractFromExtFile = new NetWorkManager$ExtractFromExtFile(this.this$0);
                    NetWorkManager$ExtractFromExtFile extractFromExtFile = pMenu.m_pExtractFromExtFile;
                    String[] strArr3 = new String[3];
                    strArr3[0] = PathConfig.basePath;
                    strArr3[1] = mediaFileName;
                    strArr3[2] = GlobalMacro.gResourceType[pMenu.m_pEngine.m_resourcedownloader.m_nResDownState];
                    extractFromExtFile.execute(strArr3);
                    return;
                case 2:
                    this.this$0.m_pEngine.m_pDisplay.setProgressType(1);
                    this.this$0.m_pEngine.m_pDisplay.setProgressComment(
                            PathJoiner.join(new StringBuilder().append(StringTable.get(2376)),
                                    GlobalMacro.gResourceType[this.this$0.m_pEngine.m_resourcedownloader.m_nResDownState], StringTable.get(2391)));
                    return;
                default:
                    return;
            }
        }
    }
}
