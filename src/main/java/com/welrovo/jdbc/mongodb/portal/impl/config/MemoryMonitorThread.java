/*
 * Tracks the peak memory of the current process by sampling it once a second on a background
 * thread. startMonitor starts the thread with running set, so run() idles until reset() clears
 * running and zeroes the peak. Sampling through queryProcessMemory then continues until
 * stopMonitoring sets stopRequested. The peak is scaled by 1024 after the loop ends, and
 * stopMonitoring joins the thread only when running is false.
 */
package com.welrovo.jdbc.mongodb.portal.impl.config;

import java.io.IOException;
import java.io.InputStream;
import java.lang.management.ManagementFactory;

public class MemoryMonitorThread extends Thread {
    private boolean stopRequested;

    /**
     * True from startMonitor until reset; while true, run() only waits and takes no samples.
     */
    private boolean running;

    private long peakMemory = 0L;

    public boolean startMonitor() {
        running = true;
        stopRequested = false;

        try {
            start();

            this.setName("memory-thread");
            return true;
        } catch (Exception e) {
            System.out.println("Couldn't start memory thread because of " + e);
            stopRequested = true;
            running = false;
            return false;
        }
    }

    @Override
    public void run() {
        String pid = ManagementFactory.getRuntimeMXBean().getName();
        // Keeps the text before '@' of the runtime name as the pid passed to tasklist.
        pid = pid.substring(0, pid.indexOf('@'));
        // Wait for the memory monitor to be turned on
        while (running) {
            ConfigUi.sleepUninterruptibly(100L);
        }
        try {
            byte[] b = new byte[500];
            do {
                // sleep
                ConfigUi.sleepUninterruptibly(1000L);

                long mem = queryProcessMemory(pid, b);
                if (mem > peakMemory) {
                    peakMemory = mem;
                }
            } while (!stopRequested);
        } catch (Exception e) {
            e.printStackTrace(System.err);
        }
        // Runs once, after the last sample; a joined stopMonitoring therefore returns the scaled
        // value.
        peakMemory = peakMemory * 1024;
    }

    private static long queryProcessMemory(String pid, byte[] output) throws IOException {
        Process process = Runtime.getRuntime().exec(new String[] {"cmd", "/c", "tasklist /NH /FI \"PID eq " + pid + "\""});
        int outputSize = 0;
        InputStream in = process.getInputStream();
        // Appends each read at outputSize until the stream ends.
        for (int read = 0; (read = in.read(output, outputSize, output.length - outputSize)) != -1; outputSize += read);
        int i = 64 + 1; // start of the memory usage column
        while (output[i] == ' ')
            i++;
        long memory = 0L;
        // Parses digits up to index 80, skipping commas, so "12,345 K" yields 12345; any other
        // character ends the number.
        for (; i < 80; i++) {
            if (output[i] > '9' || output[i] < '0') {
                if (output[i] == ',')
                    continue;
                return memory;
            }
            memory = memory * 10 + (output[i] - '0');
        }
        return memory;
    }

    /**
     * Clearing running releases run() from its wait loop, so sampling starts from a zero peak.
     */
    public void reset() {
        peakMemory = 0L;
        running = false;
    }

    public long stopMonitoring() {
        stopRequested = true;
        // Once monitoring is on, wait for the last sample and the conversion to bytes in run().
        if (!running) {
            try {
                join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return peakMemory;
    }
}
