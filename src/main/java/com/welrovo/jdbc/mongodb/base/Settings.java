/*
 * Defines only public int constants: a run of consecutive codes 0 to 30, then numbered groups
 * whose members are mostly single bits, so values from one group can be ORed into one int and
 * tested with AND. Groups reuse the same bit values, so a combined int only makes sense alongside
 * the group it was built from. Being static final ints with constant initialisers, they are
 * compile-time constants that Java copies into the classes using them, so changing a value needs
 * those classes recompiled too.
 */
package com.welrovo.jdbc.mongodb.base;

public class Settings {
    private static String footprint = "$Revision$";

    /**
     * CODE_0 through CODE_30 are consecutive and each equals its suffix, so they suit equality
     * checks and switch cases; they are not bits, since CODE_1 | CODE_2 gives 3, which is CODE_3.
     */
    public static final int CODE_0 = 0;
    public static final int CODE_1 = 1;
    public static final int CODE_2 = 2;
    public static final int CODE_3 = 3;
    public static final int CODE_4 = 4;
    public static final int CODE_5 = 5;
    public static final int CODE_6 = 6;

    public static final int CODE_7 = 7;
    public static final int CODE_8 = 8;

    public static final int CODE_9 = 9;

    public static final int CODE_10 = 10;
    public static final int CODE_11 = 11;

    public static final int CODE_12 = 12;
    public static final int CODE_13 = 13;
    public static final int CODE_14 = 14;

    public static final int CODE_15 = 15;

    public static final int CODE_16 = 16;
    public static final int CODE_17 = 17;
    public static final int CODE_18 = 18;

    public static final int CODE_19 = 19;
    public static final int CODE_20 = 20;
    public static final int CODE_21 = 21;

    public static final int CODE_22 = 22;

    public static final int CODE_23 = 23;
    public static final int CODE_24 = 24;
    public static final int CODE_25 = 25;
    public static final int CODE_26 = 26;
    public static final int CODE_27 = 27;
    public static final int CODE_28 = 28;
    public static final int CODE_29 = 29;
    public static final int CODE_30 = 30;

    /**
     * Bit values written in decimal, the same as 0x01, 0x02 and 0x04 in the hex groups below;
     * ORing all three gives 7.
     */
    public static final int SECOND_FLAG_1 = 1;
    public static final int SECOND_FLAG_2 = 2;
    public static final int SECOND_FLAG_4 = 4;

    /**
     * Each group from here on restarts at 0x01, so THIRD_FLAG_1, FOURTH_FLAG_1 and FIFTH_FLAG_1
     * all equal 1; a set bit identifies a member only once the group is known.
     */
    public static final int THIRD_FLAG_1 = 0x01;
    public static final int THIRD_FLAG_2 = 0x02;
    public static final int THIRD_FLAG_4 = 0x04;
    public static final int THIRD_FLAG_8 = 0x08;

    public static final int FOURTH_FLAG_1 = 0x01;
    public static final int FOURTH_FLAG_2 = 0x02;
    public static final int FOURTH_FLAG_4 = 0x04;
    public static final int FOURTH_FLAG_8 = 0x08;

    public static final int FIFTH_FLAG_1 = 0x01;
    public static final int FIFTH_FLAG_2 = 0x02;
    public static final int FIFTH_FLAG_4 = 0x04;

    public static final int SIXTH_FLAG_1 = 0x01;
    public static final int SIXTH_FLAG_2 = 0x02;
    public static final int SIXTH_FLAG_4 = 0x04;

    public static final int SEVENTH_FLAG_1 = 0x01;
    public static final int SEVENTH_FLAG_2 = 0x02;
    public static final int SEVENTH_FLAG_4 = 0x04;

    /**
     * Bits 0 to 13 without a gap; all fourteen ORed together give 0x3FFF.
     */
    public static final int EIGHTH_FLAG_1 = 0x01;
    public static final int EIGHTH_FLAG_2 = 0x02;
    public static final int EIGHTH_FLAG_4 = 0x04;
    public static final int EIGHTH_FLAG_8 = 0x08;
    public static final int EIGHTH_FLAG_16 = 0x10;
    public static final int EIGHTH_FLAG_32 = 0x20;
    public static final int EIGHTH_FLAG_64 = 0x40;
    public static final int EIGHTH_FLAG_128 = 0x80;
    public static final int EIGHTH_FLAG_256 = 0x100;
    public static final int EIGHTH_FLAG_512 = 0x200;
    public static final int EIGHTH_FLAG_1024 = 0x400;
    public static final int EIGHTH_FLAG_2048 = 0x800;
    public static final int EIGHTH_FLAG_4096 = 0x1000;
    public static final int EIGHTH_FLAG_8192 = 0x2000;

    public static final int NINTH_FLAG_1 = 0x01;
    public static final int NINTH_FLAG_2 = 0x02;
    public static final int NINTH_FLAG_4 = 0x04;
    /**
     * TENTH_VALUE_0 is 0 and has no bit, so value & TENTH_VALUE_0 is always 0; these three read as
     * distinct values to compare with ==, and 1 | 2 = 3 matches none of them.
     */
    public static final int TENTH_VALUE_0 = 0x00;
    public static final int TENTH_VALUE_1 = 0x01;
    public static final int TENTH_VALUE_2 = 0x02;

    /**
     * Bits 0 to 12; all of them ORed give 0x1FFF.
     */
    public static final int ELEVENTH_FLAG_1 = 0x01;
    public static final int ELEVENTH_FLAG_2 = 0x02;
    public static final int ELEVENTH_FLAG_4 = 0x04;
    public static final int ELEVENTH_FLAG_8 = 0x08;
    public static final int ELEVENTH_FLAG_16 = 0x10;
    public static final int ELEVENTH_FLAG_32 = 0x20;
    public static final int ELEVENTH_FLAG_64 = 0x40;
    public static final int ELEVENTH_FLAG_128 = 0x80;
    public static final int ELEVENTH_FLAG_256 = 0x100;
    public static final int ELEVENTH_FLAG_512 = 0x200;
    public static final int ELEVENTH_FLAG_1024 = 0x400;
    public static final int ELEVENTH_FLAG_2048 = 0x800;
    public static final int ELEVENTH_FLAG_4096 = 0x1000;

    public static final int TWELFTH_FLAG_1 = 0x01;
    public static final int TWELFTH_FLAG_2 = 0x02;
    public static final int TWELFTH_FLAG_4 = 0x04;
    public static final int TWELFTH_FLAG_8 = 0x08;
    public static final int TWELFTH_FLAG_16 = 0x10;
    public static final int TWELFTH_FLAG_32 = 0x20;
    public static final int TWELFTH_FLAG_64 = 0x40;
    public static final int TWELFTH_FLAG_128 = 0x80;
    public static final int TWELFTH_FLAG_256 = 0x100;
    public static final int TWELFTH_FLAG_512 = 0x200;
    public static final int TWELFTH_FLAG_1024 = 0x400;
    public static final int TWELFTH_FLAG_2048 = 0x800;
    public static final int TWELFTH_FLAG_4096 = 0x1000;
    /**
     * Listed ahead of 0x2000 but still a distinct bit; with it the group covers bits 0 to 14,
     * 0x7FFF when all are set.
     */
    public static final int TWELFTH_FLAG_16384 = 0x4000;
    public static final int TWELFTH_FLAG_8192 = 0x2000;

    /**
     * Bits 0 to 13, the same span as the EIGHTH group, so the two share every value from 0x01 to
     * 0x2000.
     */
    public static final int THIRTEENTH_FLAG_1 = 0x01;
    public static final int THIRTEENTH_FLAG_2 = 0x02;
    public static final int THIRTEENTH_FLAG_4 = 0x04;
    public static final int THIRTEENTH_FLAG_8 = 0x08;
    public static final int THIRTEENTH_FLAG_16 = 0x10;
    public static final int THIRTEENTH_FLAG_32 = 0x20;
    public static final int THIRTEENTH_FLAG_64 = 0x40;
    public static final int THIRTEENTH_FLAG_128 = 0x80;
    public static final int THIRTEENTH_FLAG_256 = 0x100;
    public static final int THIRTEENTH_FLAG_512 = 0x200;
    public static final int THIRTEENTH_FLAG_1024 = 0x400;
    public static final int THIRTEENTH_FLAG_2048 = 0x800;
    public static final int THIRTEENTH_FLAG_4096 = 0x1000;
    public static final int THIRTEENTH_FLAG_8192 = 0x2000;

    /**
     * Bits 0 to 9; all ten ORed give 0x3FF.
     */
    public static final int FOURTEENTH_FLAG_1 = 0x01;
    public static final int FOURTEENTH_FLAG_2 = 0x02;
    public static final int FOURTEENTH_FLAG_4 = 0x04;
    public static final int FOURTEENTH_FLAG_8 = 0x08;
    public static final int FOURTEENTH_FLAG_16 = 0x10;
    public static final int FOURTEENTH_FLAG_32 = 0x20;
    public static final int FOURTEENTH_FLAG_64 = 0x40;
    public static final int FOURTEENTH_FLAG_128 = 0x80;
    public static final int FOURTEENTH_FLAG_256 = 0x100;
    public static final int FOURTEENTH_FLAG_512 = 0x200;

    public static final int FIFTEENTH_FLAG_1 = 0x01;
    public static final int FIFTEENTH_FLAG_2 = 0x02;
    public static final int FIFTEENTH_FLAG_4 = 0x04;
    public static final int FIFTEENTH_FLAG_8 = 0x08;

    public static final int SIXTEENTH_FLAG_1 = 0x01;
    public static final int SIXTEENTH_FLAG_2 = 0x02;
    public static final int SIXTEENTH_FLAG_4 = 0x04;
    public static final int SIXTEENTH_FLAG_8 = 0x08;

    public static final int SEVENTEENTH_FLAG_1 = 0x01;
    public static final int SEVENTEENTH_FLAG_2 = 0x02;
    public static final int SEVENTEENTH_FLAG_4 = 0x04;
    public static final int SEVENTEENTH_FLAG_8 = 0x08;
    /**
     * No members exist for 0x10 and 0x20, so after 0x08 the group jumps to bit 6; a set 0x10 or
     * 0x20 bit in such a value matches no constant here.
     */
    public static final int SEVENTEENTH_FLAG_64 = 0x40;
    public static final int SEVENTEENTH_FLAG_128 = 0x80;
    public static final int SEVENTEENTH_FLAG_256 = 0x100;
    public static final int SEVENTEENTH_FLAG_512 = 0x200;
    public static final int SEVENTEENTH_FLAG_1024 = 0x400;
    public static final int SEVENTEENTH_FLAG_2048 = 0x800;
    public static final int SEVENTEENTH_FLAG_4096 = 0x1000;
    public static final int SEVENTEENTH_FLAG_8192 = 0x2000;
    public static final int SEVENTEENTH_FLAG_16384 = 0x4000;
    public static final int SEVENTEENTH_FLAG_32768 = 0x8000;
    public static final int SEVENTEENTH_FLAG_65536 = 0x10000;
    public static final int SEVENTEENTH_FLAG_131072 = 0x20000;
    public static final int SEVENTEENTH_FLAG_262144 = 0x40000;
    /**
     * The top member is bit 19, 0x80000 or 524288, well inside a 32-bit int, so combining any of
     * these never reaches the sign bit.
     */
    public static final int SEVENTEENTH_FLAG_524288 = 0x80000;

    public static final int EIGHTEENTH_FLAG_1 = 0x01;
    public static final int EIGHTEENTH_FLAG_2 = 0x02;
    public static final int EIGHTEENTH_FLAG_4 = 0x04;
    public static final int EIGHTEENTH_FLAG_8 = 0x08;
    public static final int EIGHTEENTH_FLAG_16 = 0x10;
    public static final int EIGHTEENTH_FLAG_32 = 0x20;
    public static final int EIGHTEENTH_FLAG_64 = 0x40;
    public static final int EIGHTEENTH_FLAG_128 = 0x80;
    public static final int EIGHTEENTH_FLAG_256 = 0x100;
    public static final int EIGHTEENTH_FLAG_512 = 0x200;
    public static final int EIGHTEENTH_FLAG_1024 = 0x400;
    public static final int EIGHTEENTH_FLAG_2048 = 0x800;
    // Combines the flags 0x80 through 0x800
    public static final int EIGHTEENTH_MASK_3968 = 0xF80;
    public static final int EIGHTEENTH_FLAG_4096 = 0x1000;
    public static final int EIGHTEENTH_FLAG_8192 = 0x2000;
    public static final int EIGHTEENTH_FLAG_16384 = 0x4000;
    public static final int EIGHTEENTH_FLAG_32768 = 0x8000;
    /**
     * With this member the group covers bits 0 to 16 without a gap, up to 0x10000, which is 65536.
     */
    public static final int EIGHTEENTH_FLAG_65536 = 0x10000;

    /**
     * Bits 0 to 5; all six together give 0x3F, or 63.
     */
    public static final int NINETEENTH_FLAG_1 = 0x01;
    public static final int NINETEENTH_FLAG_2 = 0x02;
    public static final int NINETEENTH_FLAG_4 = 0x04;
    public static final int NINETEENTH_FLAG_8 = 0x08;
    public static final int NINETEENTH_FLAG_16 = 0x10;
    public static final int NINETEENTH_FLAG_32 = 0x20;

    /**
     * Not independent bits: TWENTIETH_VALUE_3 equals TWENTIETH_VALUE_1 | TWENTIETH_VALUE_2, so an
     * AND test for 1 or 2 also succeeds on 3, and these are told apart only with ==.
     */
    public static final int TWENTIETH_VALUE_1 = 0x01;
    public static final int TWENTIETH_VALUE_2 = 0x02;
    public static final int TWENTIETH_VALUE_3 = 0x03;

    /**
     * Two values, 1 and 2; as single bits they could be ORed into 3, which no member of this group
     * names.
     */
    public static final int TWENTY_FIRST_VALUE_1 = 0x01;
    public static final int TWENTY_FIRST_VALUE_2 = 0x02;

}
