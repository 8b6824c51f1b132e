/*
 * Implements the update library's HttpManager on one shared OkHttpClient. GET parameters go into
 * the query string and POST parameters into a form body. Both reach enqueue, which reads the whole
 * body as text and hands it to the main thread. Download streams the body into path/fileName. Its
 * callbacks come in order on the main thread: onBefore, then onProgress any number of times, then
 * onResponse or onError.
 */
package com.norvadex.idosuser.base.utils.checkversion;

import android.os.Handler;
import android.os.Looper;

import com.vector.update_app.HttpManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The app's HTTP calls for the update library, over OkHttp. Every callback runs on the main
 * thread.
 */
public class OkGoUpdateHttpUtil implements HttpManager {

    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    @Override
    public void asyncGet(String url, Map<String, String> params, final Callback callBack) {
        // HttpUrl.get throws IllegalArgumentException for an unparsable url on the caller's
        // thread, before any callback.
        HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
        // params is iterated without a check, so it must not be null.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.addQueryParameter(entry.getKey(), entry.getValue());
        }
        enqueue(new Request.Builder().url(builder.build()).build(), callBack);
    }

    @Override
    public void asyncPost(String url, Map<String, String> params, final Callback callBack) {
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            body.add(entry.getKey(), entry.getValue());
        }
        enqueue(new Request.Builder().url(url).post(body.build()).build(), callBack);
    }

    private void enqueue(Request request, final Callback callBack) {
        CLIENT.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                MAIN.post(() -> callBack.onError(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() does blocking I/O, so the body is read on OkHttp's thread and only the
                // text is posted. Any status code's body goes to onResponse.
                final String result = response.body().string();
                MAIN.post(() -> callBack.onResponse(result));
            }
        });
    }

    @Override
    public void download(String url, final String path, final String fileName, final FileCallback callback) {
        // Posted before the call is queued. The Handler runs posts in order, so onBefore always
        // comes ahead of any progress or result.
        MAIN.post(callback::onBefore);
        CLIENT.newCall(new Request.Builder().url(url).build()).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                MAIN.post(() -> callback.onError(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The body is closed on every path by try-with-resources.
                final File file = new File(path, fileName);
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) {
                        // A non-2xx status becomes an IOException such as "HTTP 404", so it takes
                        // the same onError path as a write failure.
                        throw new IOException("HTTP " + response.code());
                    }
                    file.getParentFile().mkdirs();
                    // contentLength is -1 when the server sends no length, and progress then stays
                    // 0.
                    final long total = body.contentLength();
                    long done = 0;
                    byte[] buffer = new byte[8192];
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                            done += n;
                            // For example, 4096 bytes done of 8192 gives 0.5. A final copy is
                            // needed for the lambda capture.
                            final float progress = total > 0 ? (float) done / total : 0;
                            // One post per buffer read, so onProgress may run many times for a
                            // large file.
                            MAIN.post(() -> callback.onProgress(progress, total));
                        }
                    }
                    // Posted only after both streams are closed, so the file is complete when
                    // onResponse sees it.
                    MAIN.post(() -> callback.onResponse(file));
                } catch (final IOException e) {
                    MAIN.post(() -> callback.onError(e.getMessage()));
                }
            }
        });
    }
}
