package com.cynerex.steinsgate.gameclass;

import callback.ResponseHandler;

public class ResourceDownloader$AsyncStruct3 {
    public String urlAddress, orderid
            ,       productid;
    public ResponseHandler<String, Integer> callback;
    final ResourceDownloader downloader;
    public ResourceDownloader$AsyncStruct3(ResourceDownloader downloader, String urlAddress, String orderid, String productid) {
        this.downloader = downloader;
        this.urlAddress = urlAddress;
        this.orderid	= orderid;
        this.productid	= productid;
    }
}
