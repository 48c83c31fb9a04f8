package com.a.a.a;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for the HTTP request library (obfuscated name a_2): a GET request over
 * HttpURLConnection with b() connect timeout, a() read timeout and e() the response body stream.
 */
public class a_2 {
    private final HttpURLConnection connection;

    private a_2(CharSequence url) throws IOException {
        connection = (HttpURLConnection) new URL(url.toString()).openConnection();
    }

    public static a_2 a(CharSequence url) throws IOException {
        return new a_2(url);
    }

    public a_2 b(int connectTimeoutMs) {
        connection.setConnectTimeout(connectTimeoutMs);
        return this;
    }

    public a_2 a(int readTimeoutMs) {
        connection.setReadTimeout(readTimeoutMs);
        return this;
    }

    public InputStream e() throws IOException {
        return connection.getInputStream();
    }
}
