/*
 * Fetches and unpacks a game resource set chosen by the engine's
 * m_resourcedownloader.m_nResDownState, moving m_pEngine.m_nDownloadPhase between the values 2001
 * and 2006 and driving the engine's progress display. startDownload, startExtract and
 * startExtractFromExtFile first check what is already under PathConfig.basePath. They then either
 * advance the state at once or post a message to TaskHandler, which starts one of three AsyncTask
 * workers on the main looper: DownloadFile streams a pack over HTTP, ExtractFile unpacks a pack of
 * 64-byte index entries, and ExtractFromExtFile copies entries out of the expansion zip. The
 * workers share the manager's m_bRunning flag, its m_lDataPos counter and its single FileInfo, and
 * they report through publishProgress with either a number or a StringTable marker string. Their
 * completion callbacks set the next phase (2002 after a download, 2004 with the state advanced and
 * saved after an extraction) or call errorDownload or errorExtract.
 */
package com.cynerex.steinsgate.util;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import app.AppHolder;

import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.cynerex.steinsgate.gameclass.GameEngine;
import com.cynerex.steinsgate.gameclass.GlobalMacro;
import com.google.android.vending.expansion.downloader.Helpers;

import config.PathConfig;

import expansion.ExpansionFileInfo;
import expansion.ExpansionFileTable;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.Objects;

import purchase.PurchaseStore;

import unnamed.StringTable;

import util.PathJoiner;

/**
 * The manager is handed to every worker task, and its public fields are read and written both from
 * the tasks' background threads and from the main thread.
 */
public class NetWorkManager {
    public GameEngine m_pEngine;
    public ExtractFromExtFile m_pExtractFromExtFile;
    public ExtractFile m_pExtract;
    public DownloadFile m_pDownLoad;

    /**
     * Bytes written by the current DownloadFile. It is reset to 0 when the copy starts and
     * compared exactly against gResourceData for the state in onPostExecute, so a short or long
     * download counts as failed.
     */
    public long m_lDataPos = 0;

    /**
     * Shared stop flag. It is set true when a worker starts its copy loop and false when the loop
     * ends or cancelResManager runs; clearing it makes the download loop and the ExtractFile loop
     * exit at their next check.
     */
    public boolean m_bRunning = false;

    public int m_nFileCount = 0;

    /**
     * One instance, reused by ExtractFile for every pak entry, so it only ever holds the entry
     * currently being written.
     */
    FileInfo m_pFileInfo = new FileInfo(this);

    /**
     * Messages 0 and 1 posted here start the download and extraction tasks on the main thread,
     * which is where AsyncTask.execute has to be called.
     */
    Handler handler = new TaskHandler(this);

    public NetWorkManager(GameEngine pEngine) {
        m_pEngine = pEngine;
    }

    /**
     * Clears m_bRunning first, so a loop that checks the flag stops even though cancel(false) does
     * not interrupt the thread. The task references are then dropped. A cancelled AsyncTask gets
     * onCancelled instead of onPostExecute, so no phase change follows.
     */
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

    /**
     * Reports whether the folder for resource type nIndex already holds at least
     * gResourceCount[nIndex] entries; for example, 12 entries against an expected 12 returns true.
     * A missing folder is created and counts as not ready, so the first call returns false and
     * leaves an empty folder behind.
     */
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

    /**
     * Stops any running task, then reports the failure once; a later call while the phase is
     * already 2005 returns before sending another display message. The message sent is 3 when the
     * display is not on progress type 0 and 6 when it is. startDownload sets type 0 just before a
     * download, and DownloadFile switches to type 1 once its connection is open.
     */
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

    /**
     * Follows the same pattern as errorDownload, using phase 2006. The task is stopped, display
     * message 4 is sent only when bMessage is true, and repeated calls change nothing once the
     * phase is set. Both extractors check for 2006 before advancing the state.
     */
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

    /**
     * Decides whether the pack for the current state has to be fetched. The pack's path is
     * basePath, then the resource type name, then a StringTable suffix.
     */
    public void startDownload() {
        File dir = new File(PathConfig.basePath);
        if(!dir.exists()) {
            dir.mkdirs();
        }

        File file = new File(PathConfig.basePath + 
                GlobalMacro.gResourceType[m_pEngine.m_resourcedownloader.m_nResDownState] + 
                StringTable.get(2391));
        // An existing pack of exactly gResourceData bytes is reused: states 0 to 3 and 6 go on to
        // phase 2002, and any other state is advanced and saved with phase 2004. A pack of the
        // wrong size is deleted and then handled like a missing one from the check below onward.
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
            // With no pack on disk, states 0 to 3 and 6 are skipped when their unpacked folder is
            // already full. Inside this branch the index expression always resolves to the state
            // itself, because the 17 arm needs a state above 3 that is not 6.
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

        // Only state 6 is fetched over the network. Every other state that reaches this point goes
        // to phase 2002 without starting a task.
        if(m_pEngine.m_resourcedownloader.m_nResDownState != 6) {
            m_pEngine.m_nDownloadPhase = 2002;
            return;
        }

        // The idle timestamp is refreshed here and again for every chunk that DownloadFile reads.
        m_pEngine.m_resourcedownloader.m_nIdleTime = System.currentTimeMillis();

        m_pEngine.m_pDisplay.setProgressType(0);
        m_pEngine.m_nDownloadPhase = 2001;
        // Message 0 makes TaskHandler build a DownloadFile on the main looper.
        Message msg = new Message();
        msg.what = 0;
        msg.obj = this;
        handler.sendMessage(msg);
    }

    /**
     * Starts unpacking for the current state unless there is nothing to do. States 0 to 3 and 6
     * are skipped only when their folder holds exactly gResourceCount entries, so a folder with
     * one extra file is extracted again. Any other state has no folder here and is advanced at
     * once.
     */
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

        // Shows progress type 2 with a comment built from StringTable text, the type name and the
        // pack suffix. Phase 2003 stays set while the extraction task runs.
        m_pEngine.m_pDisplay.setProgressType(2);
        m_pEngine.m_pDisplay.setProgressComment(
                StringTable.get(1682)
                        + GlobalMacro.gResourceType[m_pEngine.m_resourcedownloader.m_nResDownState] +
                StringTable.get(2391));
        m_pEngine.m_nDownloadPhase = 2003;

        // Message 1 lets TaskHandler choose the extractor: ExtractFile for state 6 and
        // ExtractFromExtFile for every other state.
        Message msg = new Message();
        msg.what = 1;
        msg.obj = this;
        handler.sendMessage(msg);
    }

    /**
     * Makes the same folder check and posts the same message as startExtract, except that a state
     * outside 0 to 3 and 6 is not advanced here: it falls through and posts message 1 as well.
     */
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



    /**
     * Keeps the manager it was built with. handleMessage reads the state through msg.obj but hands
     * this.manager to the tasks; for messages posted by NetWorkManager itself these are the same
     * object.
     */
    static class TaskHandler extends Handler {
        final NetWorkManager manager;

        TaskHandler(NetWorkManager manager) {
            // The main thread's looper: engines are also built on threads without one (CreateThread).
            super(Looper.getMainLooper());
            this.manager = manager;
        }

        @Override
        public void handleMessage(Message msg) {
            // A message without an obj is ignored.
            NetWorkManager pMenu = (NetWorkManager) msg.obj;
            if (pMenu != null) {
                switch (msg.what) {
                    case 0:
                        // Storing the task in m_pDownLoad lets cancelResManager stop it later.
                        pMenu.m_pDownLoad = new DownloadFile(this.manager);
                        DownloadFile downloadFile = pMenu.m_pDownLoad;
                        // Index 0 is the URL base ending in '?', to which doInBackground appends
                        // the query. Index 1 is the resource type, used both as the file query
                        // value and as the local file name.
                        String[] strArr = new String[3];
                        // The server's address can be set with the system property "resource.server".
                        strArr[0] = System.getProperty("resource.server", "http://downloads.example") + "/games/android/SteinsGate_2/download.php?";
                        strArr[1] = GlobalMacro.gResourceType[pMenu.m_pEngine.m_resourcedownloader.m_nResDownState];
                        strArr[2] = GlobalMacro.gResourceType[pMenu.m_pEngine.m_resourcedownloader.m_nResDownState];
                        downloadFile.execute(strArr);
                        return;
                    case 1:
                        // The pack name that both extractors use: the resource type joined with
                        // the pack suffix, relative to the basePath passed in index 0.
                        String mediaFileName = PathJoiner.join(new StringBuilder(), GlobalMacro.gResourceType[pMenu.m_pEngine.m_resourcedownloader.m_nResDownState], StringTable.get(2391));
                        if (pMenu.m_pEngine.m_resourcedownloader.m_nResDownState == 6) {
                            pMenu.m_pExtract = new ExtractFile(this.manager);
                            ExtractFile extractFile = pMenu.m_pExtract;
                            String[] strArr2 = new String[3];
                            strArr2[0] = PathConfig.basePath;
                            strArr2[1] = mediaFileName;
                            strArr2[2] = GlobalMacro.gResourceType[pMenu.m_pEngine.m_resourcedownloader.m_nResDownState];
                            extractFile.execute(strArr2);
                            return;
                        }
                        // For every other state, the resource type in index 2 is the prefix that
                        // ExtractFromExtFile matches zip entry names against.
                        pMenu.m_pExtractFromExtFile = new ExtractFromExtFile(this.manager);
                        ExtractFromExtFile extractFromExtFile = pMenu.m_pExtractFromExtFile;
                        String[] strArr3 = new String[3];
                        strArr3[0] = PathConfig.basePath;
                        strArr3[1] = mediaFileName;
                        strArr3[2] = GlobalMacro.gResourceType[pMenu.m_pEngine.m_resourcedownloader.m_nResDownState];
                        extractFromExtFile.execute(strArr3);
                        return;
                    case 2:
                        // Switches the display to progress type 1, with the same comment that
                        // DownloadFile shows once its connection is open.
                        this.manager.m_pEngine.m_pDisplay.setProgressType(1);
                        this.manager.m_pEngine.m_pDisplay.setProgressComment(
                                PathJoiner.join(new StringBuilder().append(StringTable.get(2376)),
                                        GlobalMacro.gResourceType[this.manager.m_pEngine.m_resourcedownloader.m_nResDownState], StringTable.get(2391)));
                        return;
                    default:
                        return;
                }
            }
        }
    }

    /**
     * Fetches one pack to basePath + name + pack suffix, publishing percentages as decimal strings
     * and failure as a marker string. orderid and productid stay empty unless a voice chapter
     * above 1 is requested.
     */
    public static class DownloadFile extends AsyncTask<String, String, String> {
        String orderid = "";
        String productid = "";
        final NetWorkManager manager;

        public DownloadFile(NetWorkManager manager) {
            this.manager = manager;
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
                // m_nIdleTime is refreshed before setup, after the connection opens and after
                // every chunk written.
                this.manager.m_pEngine.m_resourcedownloader.m_nIdleTime = System.currentTimeMillis();
                // For names that start with voice, the rest of the name is parsed as the chapter.
                // For example, voice3 gives chapter 3 and a product id formatted from it, and the
                // order id is read from a PurchaseStore opened on the app's activity and released
                // straight after. A non-numeric suffix throws NumberFormatException, which the
                // catch below reports as a load error.
                if (value[1].startsWith("voice")) {
                    int chapter = Integer.valueOf(value[1].substring(5)).intValue();
                    if (chapter > 1) {
                        this.productid = String.format("steins_chapter_%d", new Object[]{Integer.valueOf(chapter)});
                        PurchaseStore billingMgr = new PurchaseStore(AppHolder.activity);
                        this.orderid = billingMgr.getOrderId();
                        billingMgr.release();
                    }
                }
                // The order id is sent even when it is empty, giving orderid=&file=name.
                URL myURL = new URL(value[0] + "orderid=" + this.orderid + "&file=" + value[1]);
                myURL.toString();
                URLConnection conn = myURL.openConnection();
                conn.setDoInput(true);
                conn.setUseCaches(true);
                // Used only to scale the published percentages; the completeness check in
                // onPostExecute compares against gResourceData instead.
                long totalSize = (long) conn.getContentLength();
                in = new BufferedInputStream(conn.getInputStream());
                // Any existing file at this path is overwritten from the start.
                out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(new File(PathConfig.basePath + value[1] + StringTable.get(2391)))));
                this.manager.m_bRunning = true;
                byte[] buffer = new byte[51200];
                this.manager.m_lDataPos = 0;
                this.manager.m_pEngine.m_resourcedownloader.m_nIdleTime = System.currentTimeMillis();
                // This marker makes onProgressUpdate switch the display to progress type 1 with
                // the download comment before any percentage arrives.
                publishProgress(new String[]{StringTable.get(2375)});
                // The loop ends at end of stream, when cancelResManager clears m_bRunning, or when
                // the game is destroyed. While the game is paused it sleeps 50 ms per pass, and
                // while m_bInterruptMes is set it reads nothing.
                while (this.manager.m_bRunning && !GameEngine.m_bGameDestory) {
                    if (GameEngine.m_bGamePause) {
                        Thread.sleep(50);
                    } else if (!this.manager.m_pEngine.m_bInterruptMes) {
                        int nReadSize = in.read(buffer);
                        if (nReadSize == -1) {
                            break;
                        }
                        this.manager.m_lDataPos += (long) nReadSize;
                        String[] strArr = new String[1];
                        // Computed before the chunk is written. For example, 25600 bytes so far
                        // out of a 102400-byte content length publishes 25.
                        strArr[0] = "" + ((100 * this.manager.m_lDataPos) / totalSize);
                        publishProgress(strArr);
                        out.write(buffer, 0, nReadSize);
                        this.manager.m_pEngine.m_resourcedownloader.m_nIdleTime = System.currentTimeMillis();
                        // The 5 ms sleep after each chunk of up to 51200 bytes slows the loop
                        // down.
                        Thread.sleep(5);
                    }
                }
                // Every normal exit, including a stop part way through, returns null with
                // m_lDataPos holding the bytes written; onPostExecute decides from that count
                // whether the download is complete.
                out.close();
                in.close();
                this.manager.m_bRunning = false;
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
            // Skipped when errorDownload has already set 2005, so a reported error is not followed
            // by a second report or by a success phase. Success needs the byte count to equal
            // gResourceData for the state exactly; phase 2002 is then set and the order and
            // product ids are passed to setDownLoadCount.
            if (this.manager.m_pEngine.m_nDownloadPhase != 2005) {
                if (this.manager.m_lDataPos != ((long) GlobalMacro.gResourceData[this.manager.m_pEngine.m_resourcedownloader.m_nResDownState])) {
                    this.manager.errorDownload(true);
                    return;
                }
                this.manager.m_pEngine.m_nDownloadPhase = 2002;
                this.manager.m_pEngine.m_resourcedownloader.setDownLoadCount(this.orderid, this.productid);
            }
        }

        @Override
        public void onProgressUpdate(String... progress) {
            if (!GameEngine.m_bGameDestory) {
                if (progress[0].equals(StringTable.get(2374))) {
                    this.manager.errorDownload(false);
                } else if (progress[0].equals(StringTable.get(1681))) {
                    this.manager.errorDownload(true);
                } else if (progress[0].equals(StringTable.get(2375))) {
                    this.manager.m_pEngine.m_pDisplay.setProgressType(1);
                    this.manager.m_pEngine.m_pDisplay.setProgressComment(
                            PathJoiner.join(new StringBuilder().append(StringTable.get(2376)),
                                    GlobalMacro.gResourceType[this.manager.m_pEngine.m_resourcedownloader.m_nResDownState], StringTable.get(2391)));
                } else {
                    this.manager.m_pEngine.m_pDisplay.setProgress(Integer.parseInt(progress[0]));
                }
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    /**
     * Unpacks the pack format: a header that names the file count, one 64-byte index entry per
     * file after the first 64 bytes, then file data starting at (count + 1) * 64. Entries already
     * on disk with the right size are kept, and progress is published as the number of entries
     * processed.
     */
    public static class ExtractFile extends AsyncTask<String, String, String> {
        final NetWorkManager manager;

        public ExtractFile(NetWorkManager manager) {
            this.manager = manager;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... value) {
            try {
                // value[0] is basePath and value[1] the pack name, concatenated without a
                // separator, as basePath is used everywhere in this class.
                FileInputStream rfile = new FileInputStream(value[0] + value[1]);
                DataInputStream in = new DataInputStream(new BufferedInputStream(rfile));
                byte[] b4 = new byte[4];
                Arrays.fill(b4, 0, 4, (byte) 0);
                byte[] bFileMark = new byte[8];
                Arrays.fill(bFileMark, 0, 8, (byte) 0);
                in.read(bFileMark);
                long nMoveSize = 8;
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                bos.write(bFileMark);
                // trim drops spaces and zero bytes, so a shorter padded mark can match. Any other
                // header returns null without publishing an error, so onPostExecute still runs its
                // success path.
                String StrFileMark = bos.toString().trim();
                bos.close();
                if (!StrFileMark.equals("filemark") && !StrFileMark.equals("BG")) {
                    return null;
                }
                // The file count is stored at byte 56 of the archive header
                in.skipBytes(56 - (int) nMoveSize);
                in.read(b4);
                ByteArrayOutputStream bos2 = new ByteArrayOutputStream();
                bos2.write(b4);
                // The count is stored as text and parsed by GlobalMacro.toInt after trimming.
                int nFileCount = GlobalMacro.toInt(bos2.toString().trim());
                // The start of the data area: the header block plus one entry per file. For
                // example, 10 files give 704.
                int nPos = (nFileCount + 1) * 64;
                bos2.close();
                in.close();
                rfile.close();
                this.manager.m_bRunning = true;
                // Publishing 0 resets the display bar before the first entry.
                publishProgress(new String[]{"0"});
                SystemClock.sleep(100);
                int nCount = 0;
                // Stops after nFileCount entries, when the game is destroyed, or when m_bRunning
                // is cleared. A pause sleeps 50 ms, and m_bInterruptMes holds processing without
                // advancing nCount.
                while (nCount < nFileCount && !GameEngine.m_bGameDestory) {
                    if (GameEngine.m_bGamePause) {
                        Thread.sleep(50);
                    } else if (!this.manager.m_bRunning) {
                        break;
                    } else if (!this.manager.m_pEngine.m_bInterruptMes) {
                        int n = nCount % nFileCount;
                        // The pack is reopened for every entry so that each skip below counts from
                        // byte 0, and the inner finally closes it even when the entry fails.
                        FileInputStream rfile2 = new FileInputStream(value[0] + value[1]);
                        DataInputStream in2 = new DataInputStream(new BufferedInputStream(rfile2));
                        try {
                        // Each 64-byte entry holds a 32-byte name, a 16-byte offset and a 16-byte size
                        int nFilePos = (n + 1) * 64;
                        long nMoveSize3 = 0;
                        // Trace for entry n = 2: nFilePos is 192, the name bytes are 192-223, the
                        // offset text is at 224-239 and the size text at 240-255, leaving the
                        // stream at 256.
                        in2.skipBytes(nFilePos - (int) nMoveSize3);
                        byte[] bFileName = new byte[32];
                        Arrays.fill(bFileName, 0, 32, (byte) 0);
                        in2.read(bFileName);
                        long nMoveSize4 = nFilePos + 32L;
                        ByteArrayOutputStream bos3 = new ByteArrayOutputStream();
                        bos3.write(bFileName);
                        String StrFileName = bos3.toString().trim();
                        bos3.close();
                        if (StrFileName != null) {
                            FileInfo fileInfo = this.manager.m_pFileInfo;
                            fileInfo.strFileName = StrFileName;

                            // nSizePos points at the offset field, and the skip works out to zero
                            // because the stream already sits just past the name.
                            int nSizePos = nFilePos + 32;
                            in2.skipBytes(nSizePos - (int) nMoveSize4);
                            byte[] bFileSize = new byte[16];
                            Arrays.fill(bFileSize, 0, 16, (byte) 0);
                            in2.read(bFileSize);
                            ByteArrayOutputStream bos4 = new ByteArrayOutputStream();
                            bos4.write(bFileSize);
                            long nFileOfs = (long) GlobalMacro.toInt(bos4.toString().trim());
                            bos4.close();
                            this.manager.m_pFileInfo.nFileOffset = nFileOfs;

                            // Adding 48 moves nFilePos to the size field; this skip is again zero.
                            nFilePos += 48;
                            in2.skipBytes(nFilePos - (int) (nSizePos + 16L));
                            Arrays.fill(bFileSize, 0, 16, (byte) 0);
                            in2.read(bFileSize);
                            long nMoveSize8 = nFilePos + 16L;
                            ByteArrayOutputStream bos5 = new ByteArrayOutputStream();
                            bos5.write(bFileSize);
                            long nFileSize = (long) GlobalMacro.toInt(bos5.toString().trim());
                            bos5.close();
                            this.manager.m_pFileInfo.nFileSize = nFileSize;

                            // States 0 to 3 and 6 unpack into their own folder; any other state
                            // unpacks into the folder of resource type 17.
                            String chapterDirectory = null;
                            if (this.manager.m_pEngine.m_resourcedownloader.m_nResDownState <= 3 || this.manager.m_pEngine.m_resourcedownloader.m_nResDownState == 6) {
                                chapterDirectory = PathConfig.basePath + GlobalMacro.gResourceType[this.manager.m_pEngine.m_resourcedownloader.m_nResDownState] + "/";
                            } else {
                                chapterDirectory = PathConfig.basePath + GlobalMacro.gResourceType[17] + "/";
                            }

                            // Skips to nFileOffset + nPos, so offsets are relative to the data
                            // area. With 10 files, offset 5000 and n = 2, the skip is 5000 + 704 -
                            // 256 = 5448 bytes.
                            in2.skipBytes((int) this.manager.m_pFileInfo.nFileOffset + nPos - (int) nMoveSize8);
                            FileInfo fileInfo2 = this.manager.m_pFileInfo;
                            long nFileOffset = fileInfo2.nFileOffset;
                            // For states 0, 1 and 2 the last four characters of the name are
                            // replaced by a StringTable suffix; for example, an 8-character name
                            // keeps its first 4 characters.
                            if (this.manager.m_pEngine.m_resourcedownloader.m_nResDownState == 0 || this.manager.m_pEngine.m_resourcedownloader.m_nResDownState == 1 || this.manager.m_pEngine.m_resourcedownloader.m_nResDownState == 2) {
                                fileInfo2.strFileName = fileInfo2.strFileName.substring(0, fileInfo2.strFileName.length() - 4) + StringTable.get(1769);
                            }

                            File rFile = new File(chapterDirectory + this.manager.m_pFileInfo.strFileName);
                            // A name that resolves outside the target folder, such as one
                            // containing .., throws, and the outer catch reports it as an
                            // extraction error.
                            if (!isInsideDirectory(new File(chapterDirectory), rFile)) {
                                throw new IOException("Entry outside target folder: " + this.manager.m_pFileInfo.strFileName);
                            }
                            // Only a missing file, or one whose length differs from the entry
                            // size, is written, so a rerun after an interrupted extraction skips
                            // the files already finished.
                            if (!rFile.exists() || rFile.length() != this.manager.m_pFileInfo.nFileSize) {
                                FileOutputStream wfile = new FileOutputStream(rFile);
                                DataOutputStream out = new DataOutputStream(new BufferedOutputStream(wfile));
                                try {
                                int nFileSize2 = (int) this.manager.m_pFileInfo.nFileSize;
                                // The buffer holds at most 16384 bytes and shrinks to the exact
                                // remainder. When each read fills its buffer, a 40000-byte entry
                                // reads 16384, then 16384 with 7232 left, then 7232 into a new
                                // buffer; the remainder is then 0 and the loop ends.
                                byte[] bExt = nFileSize2 < 16384 ? new byte[nFileSize2] : new byte[16384];
                                boolean saveExt = false;
                                while (nFileSize2 > 0) {
                                    int nReadSize = in2.read(bExt);
                                    if (nReadSize == -1) {
                                        break;
                                    }
                                    // States 0 and 1 XOR with 100 only the first 100 bytes of the
                                    // first chunk, state 6 XORs every byte, and other states write
                                    // the bytes unchanged.
                                    if ((this.manager.m_pEngine.m_resourcedownloader.m_nResDownState == 0 || this.manager.m_pEngine.m_resourcedownloader.m_nResDownState == 1) && !saveExt) {
                                        for (int i = 0; i < 100 && i < nReadSize; i++) {
                                            bExt[i] = (byte) (bExt[i] ^ 100);
                                        }
                                        saveExt = true;
                                    } else if (this.manager.m_pEngine.m_resourcedownloader.m_nResDownState == 6) {
                                        for (int i2 = 0; i2 < nReadSize; i2++) {
                                            bExt[i2] = (byte) (bExt[i2] ^ 100);
                                        }
                                    }
                                    out.write(bExt, 0, nReadSize);
                                    nFileSize2 -= nReadSize;
                                    if (nFileSize2 < 16384) {
                                        bExt = new byte[nFileSize2];
                                    }
                                }
                                } finally {
                                    out.close();
                                    wfile.close();
                                }
                            }
                            // When the heap in use passes 4500000 bytes, a collection is requested
                            // and the usage is reported to PathConfig.
                            if (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory() > 4500000) {
                                Runtime.getRuntime().gc();
                                PathConfig.reportMemoryUsage(Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory());
                            }
                            String[] strArr = new String[1];
                            // The published value is the number of entries done; onProgressUpdate
                            // turns it into a percentage.
                            strArr[0] = "" + (nCount + 1);
                            publishProgress(strArr);
                        }
                        } finally {
                            in2.close();
                            rfile2.close();
                        }
                        // nCount advances only after an entry is handled, so a pause or interrupt
                        // leaves the same entry to be tried on the next pass.
                        nCount++;
                    }
                }
                this.manager.m_bRunning = false;
                return "";
            } catch (Exception e) {
                publishProgress(new String[]{StringTable.get(1681)});
                return "";
            }
        }

        /**
         * Compares canonical paths, which resolve .. and symbolic links. The separator is appended
         * so that a sibling such as base/voice10 does not count as inside base/voice1.
         */
        private static boolean isInsideDirectory(File base, File target) throws IOException {
            String basePath = base.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            return targetPath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
        }

        @Override
        protected void onPostExecute(String unused) {
            // Unless errorExtract has set 2006, the pack is deleted and the state is advanced and
            // saved with phase 2004. With the pack gone, a later startDownload finds no pack and
            // checks the folder instead.
            if (this.manager.m_pEngine.m_nDownloadPhase != 2006) {
                File mediaFile = new File(PathJoiner.join(new StringBuilder().append(PathConfig.basePath), GlobalMacro.gResourceType[this.manager.m_pEngine.m_resourcedownloader.m_nResDownState], StringTable.get(2391)));
                if (mediaFile.exists()) {
                    mediaFile.delete();
                }
                NetWorkManager netWorkManager = this.manager;
                netWorkManager.m_pEngine.m_resourcedownloader.m_nResDownState++;
                this.manager.m_pEngine.m_nDownloadPhase = 2004;
                this.manager.m_pEngine.saveGameOption();
            }
        }

        @Override
        public void onProgressUpdate(String... progress) {
            if (progress[0].equals(StringTable.get(1681))) {
                this.manager.errorExtract(true);
                return;
            }
            // Converts the entry count into a percentage of gResourceCount for the state; for
            // example, 3 of 12 entries shows 25.
            this.manager.m_pEngine.m_pDisplay.setProgress((int) ((Long.parseLong(progress[0]) * 100) / ((long) GlobalMacro.gResourceCount[this.manager.m_pEngine.m_resourcedownloader.m_nResDownState])));
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    /**
     * Copies entries whose names start with the resource type out of the expansion zip found
     * through ExpansionFileTable and into basePath. Percentages are computed here, either by bytes
     * for entries with the StringTable prefix or by copied file count.
     */
    public static class ExtractFromExtFile extends AsyncTask<String, String, String> {
        final NetWorkManager manager;

        public ExtractFromExtFile(NetWorkManager manager) {
            this.manager = manager;
        }

        @Override
        protected void onPreExecute() {
            // Resets the bar on the main thread before the copy starts.
            this.manager.m_pEngine.m_pDisplay.setProgress(0);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... value) {
            String strFileName;
            try {
                int count = 0;
                // Only the first expansion table entry is read.
                for (int i = 0; i < 1; i++) {
                    ExpansionFileInfo fileInfo = ExpansionFileTable.expansionFiles[i];
                    Objects.requireNonNull(fileInfo);
                    String expansionFileName = Helpers.getExpansionAPKFileName(AppHolder.activity, fileInfo.isMain, fileInfo.fileVersion);
                    // If Helpers.doesFileExist rejects the expansion file, the load error marker
                    // is published and nothing is copied.
                    if (!Helpers.doesFileExist(AppHolder.activity, expansionFileName, 1662376350L, false)) {
                        publishProgress(new String[]{StringTable.get(1681)});
                        return "";
                    }
                    String expansionPath = Helpers.generateSaveFileName(AppHolder.activity, expansionFileName);
                    ZipResourceFile expansionFile = new ZipResourceFile(expansionPath);
                    ZipResourceFile.ZipEntryRO[] files = expansionFile.getAllEntries();
                    File extPath = new File(PathConfig.basePath);
                    if (!extPath.exists()) {
                        extPath.mkdirs();
                    }
                    int index = 0;
                    int length = files.length;
                    while (index < length) {
                        ZipResourceFile.ZipEntryRO file = files[index];
                        String strFileName2 = file.mFileName;
                        // Only names with the type as prefix and a dot are copied, which leaves
                        // out folder entries without a dot. For example, with type voice3,
                        // voice3/a.ogg is copied and voice3/ is not.
                        if (strFileName2.startsWith(value[2]) && strFileName2.contains(".")) {
                            InputStream is = expansionFile.getInputStream(file.mFileName);
                            File file2;
                            // A name containing a slash is split at the first slash: the part
                            // before it becomes a folder under basePath, and the rest, slash
                            // included, resolves inside that folder, so voice3/sub/a.ogg lands at
                            // basePath/voice3/sub/a.ogg.
                            if (strFileName2.indexOf("/") != -1) {
                                String substring = strFileName2.substring(0, strFileName2.indexOf("/"));
                                File targetDir = new File(extPath, substring);
                                targetDir.mkdirs();
                                strFileName = strFileName2.substring(strFileName2.indexOf("/"));
                                file2 = new File(targetDir, strFileName);
                            } else {
                                file2 = new File(extPath, strFileName2);
                            }
                            // The stream is closed before the throw because the try block that
                            // would close it has not been entered yet.
                            if (!isInsideDirectory(extPath, file2)) {
                                is.close();
                                throw new IOException("Entry outside target folder: " + strFileName2);
                            }
                            // Creates the parent folders for deeper paths, since targetDir covers
                            // only the first segment.
                            file2.getParentFile().mkdirs();
                            // Entries with this prefix report progress by size, the others by file count
                            String strPrefix = StringTable.get(2392);
                            FileOutputStream fos = null;
                            try {
                                fos = new FileOutputStream(file2);
                                byte[] buf = new byte[1024];
                                long m = 0;
                                while (true) {
                                    int read = is.read(buf);
                                    if (read <= 0) {
                                        break;
                                    }
                                    fos.write(buf, 0, read);
                                    m += read;
                                    // Per-chunk percentage of gResourceData for the state; for
                                    // example, 512000 bytes of 2048000 gives 25. The log line
                                    // records the same counts.
                                    if (strFileName2.startsWith(strPrefix)) {
                                        Object[] objArr = new Object[3];
                                        objArr[0] = value[2];
                                        objArr[1] = Long.valueOf(m);
                                        objArr[2] = Integer.valueOf(GlobalMacro.gResourceData[this.manager.m_pEngine.m_resourcedownloader.m_nResDownState]);
                                        Log.i("size", String.format("%s %d/%d", objArr));
                                        String[] strArr = new String[1];
                                        strArr[0] = "" + ((100L * m) / ((long) GlobalMacro.gResourceData[this.manager.m_pEngine.m_resourcedownloader.m_nResDownState]));
                                        publishProgress(strArr);
                                    }
                                }
                            } finally {
                                // The nested finally closes the zip stream even when closing the
                                // output fails.
                                try {
                                    if (fos != null) {
                                        fos.close();
                                    }
                                } finally {
                                    is.close();
                                }
                            }
                            // count includes only copied entries, while the log shows it against
                            // every entry in the zip.
                            count++;
                            Object[] objArr2 = new Object[3];
                            objArr2[0] = value[2];
                            objArr2[1] = Integer.valueOf(count);
                            objArr2[2] = Integer.valueOf(files.length);
                            Log.i("count", String.format("%s %d/%d", objArr2));
                            if (!strFileName2.startsWith(strPrefix)) {
                                String[] strArr2 = new String[1];
                                // For example, 6 copied entries with gResourceCount 24 publishes
                                // 25. Prefixed entries publish nothing here, so the byte-based
                                // value stays on the display.
                                strArr2[0] = "" + ((count * 100) / GlobalMacro.gResourceCount[this.manager.m_pEngine.m_resourcedownloader.m_nResDownState]);
                                publishProgress(strArr2);
                            }
                        }
                        index++;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                String strLoadError = StringTable.get(1681);
                String[] strArr3 = new String[1];
                strArr3[0] = strLoadError;
                publishProgress(strArr3);
                return "";
            }
            return "";
        }

        private static boolean isInsideDirectory(File base, File target) throws IOException {
            String basePath = base.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            return targetPath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
        }

        @Override
        protected void onPostExecute(String unused) {
            // Unless errorExtract has set 2006, the state is advanced and saved with phase 2004.
            // Unlike ExtractFile, this callback leaves the source archive in place.
            if (this.manager.m_pEngine.m_nDownloadPhase != 2006) {
                NetWorkManager netWorkManager = this.manager;
                netWorkManager.m_pEngine.m_resourcedownloader.m_nResDownState++;
                this.manager.m_pEngine.m_nDownloadPhase = 2004;
                this.manager.m_pEngine.saveGameOption();
            }
        }

        @Override
        public void onProgressUpdate(String... progress) {
            if (progress[0].equals(StringTable.get(1681))) {
                this.manager.errorExtract(true);
                return;
            }
            // Values arrive already as percentages, so they go to the display unchanged.
            this.manager.m_pEngine.m_pDisplay.setProgress((int) Long.parseLong(progress[0]));
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    /**
     * The pak entry being extracted: its name, and its offset and size in the pak's data.
     */
    static class FileInfo {
        /**
         * Overwritten for each entry. For states 0 to 2, ExtractFile rewrites the name after
         * reading it and before it builds the output path.
         */
        String strFileName;
        long nFileOffset;
        long nFileSize;
        final NetWorkManager manager;

        FileInfo(NetWorkManager manager) {
            this.manager = manager;
        }
    }
}
