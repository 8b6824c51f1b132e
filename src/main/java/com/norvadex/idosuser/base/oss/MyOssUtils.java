package com.norvadex.idosuser.base.oss;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Maps a stored file key to its URL and uploads files to the file store. The store's address is
 * the setting "idosuser.files" (a system property), by default the file host the app was built for.
 */
public class MyOssUtils {

    private static final String FILE_BASE = "https://files.example/";

    private static MyOssUtils instance;

    private final OkHttpClient client = new OkHttpClient();

    public static synchronized MyOssUtils getInstance() {
        if (instance == null) {
            instance = new MyOssUtils();
        }
        return instance;
    }

    private String getFileBase() {
        return System.getProperty("idosuser.files", FILE_BASE);
    }

    /**
     * A key that is already a full URL is returned as it is.
     */
    public String getImgUrl(Context context, String objectKey) {
        if (TextUtils.isEmpty(objectKey) || objectKey.startsWith("http://") || objectKey.startsWith("https://")) {
            return objectKey;
        }
        return getFileBase() + objectKey;
    }

    /**
     * Puts the local file under dirOrName/ and reports the stored key's URL.
     */
    public void upLoadImg(Context context, final OssUpCallback callback, String dirOrName, String localPath) {
        final File file = new File(localPath);
        final String url = getImgUrl(context, dirOrName + "/" + file.getName());
        RequestBody body = RequestBody.create(MediaType.parse("application/octet-stream"), file);
        client.newCall(new Request.Builder().url(url).put(body).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.inProgress(0, file.length());
            }

            @Override
            public void onResponse(Call call, Response response) {
                response.close();
                callback.inProgress(file.length(), file.length());
                if (response.isSuccessful()) {
                    callback.successImg(url);
                }
            }
        });
    }

    public interface OssUpCallback {
        void successImg(String ossUrl);

        void successVideo(String url);

        void inProgress(long currentSize, long totalSize);
    }
}
