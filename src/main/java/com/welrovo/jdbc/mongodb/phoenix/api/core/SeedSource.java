/*
 * Holds a small lock-free 48-bit linear congruential generator for unit doubles, plus static
 * helpers that all draw from one shared SecureRandom.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.core;

import com.welrovo.jdbc.mongodb.util.RandomFactory;

import java.security.SecureRandom;
import java.util.concurrent.atomic.AtomicLong;

/**
 * This class implements a random number generator algorithm.
 * 
 */
public class SeedSource {
    private final AtomicLong seed;

    /**
     * Each construction multiplies the shared uniquifier under compare-and-set, so concurrent
     * constructors get different values, and then mixes in the nano clock.
     */
    public SeedSource() {
        long seedValue;
        long nextValue;
        do {
            seedValue = seedUniquifier.get();
            nextValue = seedValue * 181783497276652981L;
        } while (!seedUniquifier.compareAndSet(seedValue, nextValue));
        this.seed = new AtomicLong();
        setSeed(nextValue ^ System.nanoTime());
    }

    private static final AtomicLong seedUniquifier = new AtomicLong(8682522807148012L);

    private static final long MULTIPLIER = 0x5DEECE66DL;
    private static final long INCREMENT = 0xBL;
    private static final long MASK = (1L << 48) - 1;

    /**
     * Advances the 48-bit state by compare-and-set, retrying if another thread moved it first, and
     * returns the top bits: next(26) shifts right by 22.
     */
    private int next(int bits) {
        long oldseed;
        long nextSeed;
        do {
            oldseed = seed.get();
            nextSeed = (oldseed * MULTIPLIER + INCREMENT) & MASK;
        } while (!seed.compareAndSet(oldseed, nextSeed));
        return (int) (nextSeed >>> (48 - bits));
    }

    public double nextUnitDouble() {
        // Joins 26 and 27 high bits into a 53-bit integer of at most 2^53 - 1 and divides by 2^53,
        // so the result lies in [0, 1).
        return (((long) next(26) << 27) + next(27)) / (double) (1L << 53);
    }

    public void setSeed(long seed) {
        this.seed.set((seed ^ 0x5DEECE66DL) & ((1L << 48) - 1));
    }

    /** Shared secure random used by the static helpers. */
    public static final SecureRandom SECURE_RANDOM = new SecureRandom();

    public static int nextSecureInt(int range) {
        return SECURE_RANDOM.nextInt(range);
    }

    /**
     * Both bounds are inclusive: nextInt(3, 5) gives 3 plus a draw from 0 to 2. A non-positive max
     * - min + 1 makes SecureRandom.nextInt throw IllegalArgumentException.
     */
    public static int nextInt(int min, int max) {
        return min + SECURE_RANDOM.nextInt(max - min + 1);
    }

    public static long nextLong() {
        return SECURE_RANDOM.nextLong();
    }

    public static double nextDouble() {
        return SECURE_RANDOM.nextDouble();
    }

    public static SecureRandom getSecureRandom(String algorithm, String provider) {
        // The name RANDOM, in any case, is passed on as a null algorithm.
        return (SecureRandom) RandomFactory.createRandom("RANDOM".equalsIgnoreCase(algorithm) ? null : algorithm, provider);
    }


    /** The shared secure generator, for seeds; see SECURE_RANDOM. */
    public static final SecureRandom RANDOM = SECURE_RANDOM;
    public static final SecureRandom seeds = SECURE_RANDOM;
}
