package com.cynerex.steinsgate.util;

import expansion.ExpansionFileInfo;
import expansion.ExpansionFileTable;

import android.os.AsyncTask;
import android.util.Log;

import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.cynerex.steinsgate.gameclass.GameEngine;
import com.cynerex.steinsgate.gameclass.GlobalMacro;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

import com.google.android.vending.expansion.downloader.Helpers;

import app.AppHolder;

import config.PathConfig;

import unnamed.StringTable;

public class NetWorkManager$ExtractFromExtFile extends AsyncTask<String, String, String> {
    final NetWorkManager this$0;

    public NetWorkManager$ExtractFromExtFile(NetWorkManager manager) {
        this.this$0 = manager;
    }

    @Override
    protected void onPreExecute() {
        this.this$0.m_pEngine.m_pDisplay.setProgress(0);
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... value) {
        String strFileName;
        try {
            int count = 0;
            for (int i = 0; i < 1; i++) {
                ExpansionFileInfo fileInfo = ExpansionFileTable.expansionFiles[i];
                Objects.requireNonNull(fileInfo);
                String expansionFileName = Helpers.getExpansionAPKFileName(AppHolder.activity, fileInfo.isMain, fileInfo.fileVersion);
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
                    if (strFileName2.startsWith(value[2]) && strFileName2.contains(".")) {
                        InputStream is = expansionFile.getInputStream(file.mFileName);
                        File file2;
                        if (strFileName2.indexOf("/") != -1) {
                            String substring = strFileName2.substring(0, strFileName2.indexOf("/"));
                            File targetDir = new File(extPath, substring);
                            targetDir.mkdirs();
                            strFileName = strFileName2.substring(strFileName2.indexOf("/"));
                            file2 = new File(targetDir, strFileName);
                        } else {
                            file2 = new File(extPath, strFileName2);
                        }
                        if (!isInsideDirectory(extPath, file2)) {
                            is.close();
                            throw new IOException("Entry outside target folder: " + strFileName2);
                        }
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
                                if (strFileName2.startsWith(strPrefix)) {
                                    Object[] objArr = new Object[3];
                                    objArr[0] = value[2];
                                    objArr[1] = Long.valueOf(m);
                                    objArr[2] = Integer.valueOf(GlobalMacro.gResourceData[this.this$0.m_pEngine.m_resourcedownloader.m_nResDownState]);
                                    Log.i("size", String.format("%s %d/%d", objArr));
                                    String[] strArr = new String[1];
                                    strArr[0] = "" + ((100L * m) / ((long) GlobalMacro.gResourceData[this.this$0.m_pEngine.m_resourcedownloader.m_nResDownState]));
                                    publishProgress(strArr);
                                }
                            }
                        } finally {
                            try {
                                if (fos != null) {
                                    fos.close();
                                }
                            } finally {
                                is.close();
                            }
                        }
                        count++;
                        Object[] objArr2 = new Object[3];
                        objArr2[0] = value[2];
                        objArr2[1] = Integer.valueOf(count);
                        objArr2[2] = Integer.valueOf(files.length);
                        Log.i("count", String.format("%s %d/%d", objArr2));
                        if (!strFileName2.startsWith(strPrefix)) {
                            String[] strArr2 = new String[1];
                            strArr2[0] = "" + ((count * 100) / GlobalMacro.gResourceCount[this.this$0.m_pEngine.m_resourcedownloader.m_nResDownState]);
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
        if (this.this$0.m_pEngine.m_nDownloadPhase != 2006) {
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
        this.this$0.m_pEngine.m_pDisplay.setProgress((int) Long.parseLong(progress[0]));
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }
}
