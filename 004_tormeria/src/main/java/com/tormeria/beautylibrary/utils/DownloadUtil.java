package com.tormeria.beautylibrary.utils;

import com.tormeria.kalle.Kalle;
import com.tormeria.kalle.simple.SimpleCallback;
import com.tormeria.kalle.simple.SimpleResponse;

import java.io.File;

public class DownloadUtil {
    /**
     * Fetches url into dir/fileName through the HTTP client, so that cancelling the tag stops it.
     * The callback runs on the main thread.
     */
    public void download(String tag, String dir, String fileName, String url, final Callback callback) {
        File folder = new File(dir);
        folder.mkdirs();
        Kalle.get(url).tag(tag).download(new File(folder, fileName), new SimpleCallback<File>() {
            @Override
            public void onResponse(SimpleResponse<File, String> response) {
                callback.onResult(response.succeed());
            }
        });
    }

    public interface Callback {
        /**
         * file is null when the download failed.
         */
        void onResult(File file);
    }
}
