/*
 * A lazily made singleton wrapping one OkHttpClient, a main-looper Handler and a list of in-flight
 * calls. execute records each call in that list, and every result path funnels through deliver.
 * deliver posts to the main thread, forgets the call there, and drops the result if the call was
 * cancelled in the meantime.
 */
package com.altemex.unikar.karlibrary.okhttp;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Runs requests on okhttp and reports on the main thread: onBefore, then onResponse with the body
 * text or onError, then onAfter. A request carries a tag, and cancelTag drops every request of
 * that tag that has not reported yet.
 */
public class OkHttpUtils {

    private static OkHttpUtils instance;
    private final OkHttpClient client = new OkHttpClient();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write because execute adds on the caller's thread while deliver removes on the main
     * thread. cancelTag iterates a snapshot, so concurrent changes cannot throw.
     */
    private final List<Call> calls = new CopyOnWriteArrayList<>();

    public interface OkCallBack {
        void onBefore(Request request, Object tag);

        void onAfter(Object tag);

        void onResponse(Object response, Object tag);

        void onError(Call call, Response response, Exception e, Object tag);
    }

    public static synchronized OkHttpUtils getInstance() {
        if (instance == null) {
            instance = new OkHttpUtils();
        }
        return instance;
    }

    public void execute(Request request, final OkCallBack callBack) {
        final Object tag = request.tag();
        // onBefore runs synchronously on the caller's thread, before the call exists; the other
        // three callbacks come later on the main thread.
        callBack.onBefore(request, tag);
        Call call = client.newCall(request);
        calls.add(call);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(call, null, null, e, tag, callBack);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // The body is read in full on okhttp's thread, even for error statuses;
                    // string() also closes it.
                    String body = response.body().string();
                    if (response.isSuccessful()) {
                        deliver(call, body, response, null, tag, callBack);
                    } else {
                        // A non-2xx status becomes an error, e.g. a 404 reaches onError as
                        // IOException "HTTP 404", and the body text is discarded.
                        deliver(call, null, response, new IOException("HTTP " + response.code()), tag, callBack);
                    }
                } catch (IOException e) {
                    deliver(call, null, response, e, tag, callBack);
                }
            }
        });
    }

    private void deliver(final Call call, final String body, final Response response, final Exception e,
                         final Object tag, final OkCallBack callBack) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                calls.remove(call);
                // A call cancelled after its result arrived reports nothing, and onAfter is
                // skipped too, so after cancelTag callers cannot count on onAfter following
                // onBefore.
                if (call.isCanceled()) {
                    return;
                }
                if (e == null) {
                    callBack.onResponse(body, tag);
                } else {
                    callBack.onError(call, response, e, tag);
                }
                callBack.onAfter(tag);
            }
        });
    }

    public void cancelTag(Object tag) {
        for (Call call : calls) {
            // Tags are compared with equals, so a null tag argument throws NullPointerException.
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }
}
