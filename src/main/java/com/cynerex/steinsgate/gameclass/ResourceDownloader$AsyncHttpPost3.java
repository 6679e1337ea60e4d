package com.cynerex.steinsgate.gameclass;

import android.os.AsyncTask;

import androidx.core.app.m_2;

import callback.ResponseHandler;

import unnamed.StringTable;

public class ResourceDownloader$AsyncHttpPost3 extends AsyncTask<ResourceDownloader$AsyncStruct3, Void, String> {

    final ResourceDownloader downloader;
    ResponseHandler<String, Integer> callback;
    public ResourceDownloader$AsyncHttpPost3(ResourceDownloader downloader, ResponseHandler<String, Integer> callback) {
        this.downloader = downloader;
        this.callback = callback;
    }

    @Override
    protected String doInBackground(ResourceDownloader$AsyncStruct3... strings) {
        String productKey = StringTable.get(2091);
        return m_2.b(strings[0].urlAddress, productKey, strings[0].orderid,
                StringTable.get(2092), strings[0].productid);
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        callback.handle(result);
    }
}
