// Stand-in for Play Asset Delivery's AssetPackManager (no Play store here): a pack counts as installed when its
// folder <files dir>/assetpacks/<pack name> exists; its files are under that folder's "assets".
package com.google.android.play.core.assetpacks;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AssetPackManager {
    private static final int STATUS_COMPLETED = 4;
    private static final int STATUS_FAILED = 5;
    private static final int ERROR_PACK_UNAVAILABLE = -2;

    private final Context context;
    private final List<AssetPackStateUpdateListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    AssetPackManager(Context context) {
        this.context = context;
    }

    public void registerListener(AssetPackStateUpdateListener listener) {
        listeners.add(listener);
    }

    /** Reports each pack's state to the listeners later on the main thread, as Play does once it has looked. */
    public void fetch(List<String> packNames) {
        for (String name : packNames) {
            File pack = packFolder(name);
            long size = pack.isDirectory() ? sizeOf(pack) : 0;
            final AssetPackState state = pack.isDirectory()
                    ? new AssetPackState(STATUS_COMPLETED, 0, size, size)
                    : new AssetPackState(STATUS_FAILED, ERROR_PACK_UNAVAILABLE, 0, 0);
            handler.post(() -> {
                for (AssetPackStateUpdateListener listener : new ArrayList<>(listeners)) {
                    listener.onStateUpdate(state);
                }
            });
        }
    }

    /** The location of an installed pack, null while it is not installed. */
    public AssetPackLocation getPackLocation(String packName) {
        File pack = packFolder(packName);
        return pack.isDirectory() ? new AssetPackLocation(pack.getPath(), new File(pack, "assets").getPath()) : null;
    }

    private File packFolder(String packName) {
        return new File(context.getFilesDir(), "assetpacks/" + packName);
    }

    private static long sizeOf(File file) {
        File[] children = file.listFiles();
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += sizeOf(child);
        }
        return size;
    }
}
