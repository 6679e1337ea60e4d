package com.cynerex.steinsgate.util;

import android.os.AsyncTask;
import android.os.SystemClock;

import com.cynerex.steinsgate.gameclass.GameEngine;
import com.cynerex.steinsgate.gameclass.GlobalMacro;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

import config.PathConfig;

import util.PathJoiner;

import unnamed.StringTable;

public class NetWorkManager$ExtractFile extends AsyncTask<String, String, String> {
    final NetWorkManager this$0;

    public NetWorkManager$ExtractFile(NetWorkManager manager) {
        this.this$0 = manager;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... value) {
        try {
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
            int nFileCount = GlobalMacro.toInt(bos2.toString().trim());
            int nPos = (nFileCount + 1) * 64;
            bos2.close();
            in.close();
            rfile.close();
            this.this$0.m_bRunning = true;
            publishProgress(new String[]{"0"});
            SystemClock.sleep(100);
            int nCount = 0;
            while (nCount < nFileCount && !GameEngine.m_bGameDestory) {
                if (GameEngine.m_bGamePause) {
                    Thread.sleep(50);
                } else if (!this.this$0.m_bRunning) {
                    break;
                } else if (!this.this$0.m_pEngine.m_bInterruptMes) {
                    int n = nCount % nFileCount;
                    FileInputStream rfile2 = new FileInputStream(value[0] + value[1]);
                    DataInputStream in2 = new DataInputStream(new BufferedInputStream(rfile2));
                    try {
                    // Each 64-byte entry holds a 32-byte name, a 16-byte offset and a 16-byte size
                    int nFilePos = (n + 1) * 64;
                    long nMoveSize3 = 0;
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
                        NetWorkManager$FileInfo fileInfo = this.this$0.m_pFileInfo;
                        fileInfo.strFileName = StrFileName;

                        int nSizePos = nFilePos + 32;
                        in2.skipBytes(nSizePos - (int) nMoveSize4);
                        byte[] bFileSize = new byte[16];
                        Arrays.fill(bFileSize, 0, 16, (byte) 0);
                        in2.read(bFileSize);
                        ByteArrayOutputStream bos4 = new ByteArrayOutputStream();
                        bos4.write(bFileSize);
                        long nFileOfs = (long) GlobalMacro.toInt(bos4.toString().trim());
                        bos4.close();
                        this.this$0.m_pFileInfo.nFileOffset = nFileOfs;

                        nFilePos += 48;
                        in2.skipBytes(nFilePos - (int) (nSizePos + 16L));
                        Arrays.fill(bFileSize, 0, 16, (byte) 0);
                        in2.read(bFileSize);
                        long nMoveSize8 = nFilePos + 16L;
                        ByteArrayOutputStream bos5 = new ByteArrayOutputStream();
                        bos5.write(bFileSize);
                        long nFileSize = (long) GlobalMacro.toInt(bos5.toString().trim());
                        bos5.close();
                        this.this$0.m_pFileInfo.nFileSize = nFileSize;

                        String chapterDirectory = null;
                        if (this.this$0.m_pEngine.m_resourcedownloader.m_nResDownState <= 3 || this.this$0.m_pEngine.m_resourcedownloader.m_nResDownState == 6) {
                            chapterDirectory = PathConfig.basePath + GlobalMacro.gResourceType[this.this$0.m_pEngine.m_resourcedownloader.m_nResDownState] + "/";
                        } else {
                            chapterDirectory = PathConfig.basePath + GlobalMacro.gResourceType[17] + "/";
                        }

                        in2.skipBytes((int) this.this$0.m_pFileInfo.nFileOffset + nPos - (int) nMoveSize8);
                        NetWorkManager$FileInfo fileInfo2 = this.this$0.m_pFileInfo;
                        long nFileOffset = fileInfo2.nFileOffset;
                        if (this.this$0.m_pEngine.m_resourcedownloader.m_nResDownState == 0 || this.this$0.m_pEngine.m_resourcedownloader.m_nResDownState == 1 || this.this$0.m_pEngine.m_resourcedownloader.m_nResDownState == 2) {
                            fileInfo2.strFileName = fileInfo2.strFileName.substring(0, fileInfo2.strFileName.length() - 4) + StringTable.get(1769);
                        }

                        File rFile = new File(chapterDirectory + this.this$0.m_pFileInfo.strFileName);
                        if (!isInsideDirectory(new File(chapterDirectory), rFile)) {
                            throw new IOException("Entry outside target folder: " + this.this$0.m_pFileInfo.strFileName);
                        }
                        if (!rFile.exists() || rFile.length() != this.this$0.m_pFileInfo.nFileSize) {
                            FileOutputStream wfile = new FileOutputStream(rFile);
                            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(wfile));
                            try {
                            int nFileSize2 = (int) this.this$0.m_pFileInfo.nFileSize;
                            byte[] bExt = nFileSize2 < 16384 ? new byte[nFileSize2] : new byte[16384];
                            boolean saveExt = false;
                            while (nFileSize2 > 0) {
                                int nReadSize = in2.read(bExt);
                                if (nReadSize == -1) {
                                    break;
                                }
                                if ((this.this$0.m_pEngine.m_resourcedownloader.m_nResDownState == 0 || this.this$0.m_pEngine.m_resourcedownloader.m_nResDownState == 1) && !saveExt) {
                                    for (int i = 0; i < 100 && i < nReadSize; i++) {
                                        bExt[i] = (byte) (bExt[i] ^ 100);
                                    }
                                    saveExt = true;
                                } else if (this.this$0.m_pEngine.m_resourcedownloader.m_nResDownState == 6) {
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
                        if (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory() > 4500000) {
                            Runtime.getRuntime().gc();
                            PathConfig.reportMemoryUsage(Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory());
                        }
                        String[] strArr = new String[1];
                        strArr[0] = "" + (nCount + 1);
                        publishProgress(strArr);
                    }
                    } finally {
                        in2.close();
                        rfile2.close();
                    }
                    nCount++;
                }
            }
            this.this$0.m_bRunning = false;
            return "";
        } catch (Exception e) {
            publishProgress(new String[]{StringTable.get(1681)});
            return "";
        }
    }

    private static boolean isInsideDirectory(File base, File target) throws IOException {
        String basePath = base.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        return targetPath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
    }

    @Override
    protected void onPostExecute(String unused) {
        if (this.this$0.m_pEngine.m_nDownloadPhase != 2006) {
            File mediaFile = new File(PathJoiner.join(new StringBuilder().append(PathConfig.basePath), GlobalMacro.gResourceType[this.this$0.m_pEngine.m_resourcedownloader.m_nResDownState], StringTable.get(2391)));
            if (mediaFile.exists()) {
                mediaFile.delete();
            }
            NetWorkManager netWorkManager = this.this$0;
            netWorkManager.m_pEngine.m_resourcedownloader.m_nResDownState++;
            this.this$0.m_pEngine.m_nDownloadPhase = 2004;
            this.this$0.m_pEngine.saveGameOption();
        }
    }

    @Override
    public void onProgressUpdate(String... progress) {
        if (progress[0].equals(StringTable.get(1681))) {
            this.this$0.errorExtract(true);
            return;
        }
        this.this$0.m_pEngine.m_pDisplay.setProgress((int) ((Long.parseLong(progress[0]) * 100) / ((long) GlobalMacro.gResourceCount[this.this$0.m_pEngine.m_resourcedownloader.m_nResDownState])));
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }
}
