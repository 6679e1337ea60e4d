package com.cynerex.steinsgate.util;

/**
 * The pak entry being extracted: its name, and its offset and size in the pak's data.
 */
class NetWorkManager$FileInfo {
    String strFileName;
    long nFileOffset;
    long nFileSize;
    final NetWorkManager this$0;

    NetWorkManager$FileInfo(NetWorkManager manager) {
        this.this$0 = manager;
    }
}
