/*
 * Wraps one HTTP POST to a fixed URL in an Observable. Nothing is sent until it is subscribed, and
 * each subscription sends the request again on the thread where the callable runs. The message is
 * written as UTF-8 JSON, a status outside 200–299 becomes an IOException, and the body is read
 * fully and decoded as UTF-8.
 */
package com.alderel.ifaa.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import rx.Observable;

/**
 * POSTs one IFAA message to the server and emits the reply body; a failed request or a non-2xx answer
 * ends in onError.
 */
public class EtasExcecuteObservable {

    private final String url;

    public EtasExcecuteObservable(String url) {
        this.url = url;
    }

    public Observable<String> excecute(final String msg) {
        return Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() throws IOException {
                // openConnection does not connect yet; the request goes out when the output stream
                // is opened.
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                try {
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    // Connect and read each time out after 10 seconds, so a silent server ends in
                    // onError instead of hanging.
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    connection.setRequestProperty("Content-Type", "application/json;charset=utf-8");
                    OutputStream out = connection.getOutputStream();
                    out.write(msg.getBytes(StandardCharsets.UTF_8));
                    out.close();
                    int status = connection.getResponseCode();
                    // Integer division picks the status class. For example, 404 / 100 is 4, which
                    // throws "HTTP 404" before getInputStream would fail on an error status.
                    if (status / 100 != 2) {
                        throw new IOException("HTTP " + status);
                    }
                    InputStream in = connection.getInputStream();
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        body.write(buffer, 0, n);
                    }
                    in.close();
                    return body.toString("UTF-8");
                } finally {
                    // Runs on success, on the status error and on any I/O failure.
                    connection.disconnect();
                }
            }
        });
    }
}
