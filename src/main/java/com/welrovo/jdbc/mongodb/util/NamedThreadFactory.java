/*
 * Creates threads through the JDK default factory, then renames each one with a fixed prefix and a
 * running number and sets it daemon or not as configured.
 */
package com.welrovo.jdbc.mongodb.util;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class NamedThreadFactory implements ThreadFactory { 
 
    private final AtomicInteger threadCounter = new AtomicInteger(1); 
 
    private final String namePrefix; 
    private final boolean daemon;
 
    public NamedThreadFactory(String namePrefix, boolean daemon){ 
        if(null == namePrefix || 0 == namePrefix.length()) { 
            throw new IllegalArgumentException("namePrefix");
        } 
        // A dash is appended when missing, so "worker" and "worker-" both yield threads named
        // worker-1, worker-2 and so on.
        this.namePrefix = namePrefix.endsWith("-") ? namePrefix : namePrefix+"-"; 
        this.daemon = daemon;
    } 
    public NamedThreadFactory(String namePrefix){ 
        // Threads default to daemon, so they do not keep the JVM alive.
        this(namePrefix, true);
    } 
    @Override
    public Thread newThread(Runnable runnable) { 
        Thread newThread = Executors.defaultThreadFactory().newThread(runnable); 
        newThread.setName(namePrefix + threadCounter.getAndIncrement());
        newThread.setDaemon(daemon);
        return newThread;
    } 
}
