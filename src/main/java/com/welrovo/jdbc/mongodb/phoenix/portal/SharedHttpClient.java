package com.welrovo.jdbc.mongodb.phoenix.portal;

import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import com.welrovo.jdbc.mongodb.portal.impl.config.ConfigUi;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Holds one HTTP client shared by all callers; the thread itself closes the client once no caller
 * holds it and none has touched it for 60 seconds.
 */
public class SharedHttpClient extends Thread {

    private static final Object LOCK = new Object();
    private static SharedHttpClient instance = null;
    private static AtomicInteger users = new AtomicInteger(0);

    private final CloseableHttpClient client;
    private long lastUsedTime = System.currentTimeMillis();

    private SharedHttpClient() {
        client = HttpClientBuilder.create().build();
    }

    @Override
    public void run() {
        // Both conditions must clear, so a caller holding the client longer than 60 seconds keeps
        // it open until it releases.
        // The instance is cleared under the lock so a later acquireClient builds and starts a
        // fresh client instead of reusing this closing one.
        while (true) {
            synchronized (LOCK) {
                if (System.currentTimeMillis() - lastUsedTime > 60000L && users.get() == 0) {  // wait 60 seconds since last usage before closing client
                    instance = null;
                    break;
                }
            }
            ConfigUi.sleepUninterruptibly(6000L);  // check every 6 seconds
        }
        try {
            client.close();
        } catch (IOException ignore) {
        }
    }

    private CloseableHttpClient touchClient() {
        lastUsedTime = System.currentTimeMillis();
        return client;
    }

    public static CloseableHttpClient acquireClient() {
        synchronized (LOCK) {
            if (instance == null) {
                instance = new SharedHttpClient();
                instance.start();
            }
            users.incrementAndGet();
            return instance.touchClient();
        }
    }

    /**
     * Every acquireClient must be paired with one call here; releasing more often than acquiring
     * drives the count negative and the client is then never closed.
     */
    public static void releaseClient() {
        synchronized (LOCK) {
            instance.lastUsedTime = System.currentTimeMillis();
            users.decrementAndGet();
        }
    }
}
