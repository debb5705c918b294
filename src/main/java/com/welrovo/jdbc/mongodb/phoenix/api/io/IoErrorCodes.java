/*
 * Gathers numeric error codes as int constants, each named after its own value, on top of those
 * inherited from SqlErrorCodes and ErrorAPI. A class that implements this interface can use every
 * one of them without qualification.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.io;

import com.welrovo.jdbc.mongodb.phoenix.sql.error.SqlErrorCodes;
import com.ellefen.portal.api.ErrorAPI;

/**
 * Interface fields are implicitly public static final compile-time constants, so their values are
 * inlined into the classes that use them. Changing a value takes effect only once those classes
 * are recompiled. A name declared here hides a field of the same name in SqlErrorCodes or ErrorAPI
 * for code that reaches it through this interface.
 */
public interface IoErrorCodes extends SqlErrorCodes, ErrorAPI {
    /**
     * The first run covers codes in the 9000s up to 9283, in ascending order with gaps. For
     * example, nothing lies between 9094 and 9108.
     */
    int ERROR_CODE_9024 = 9024;
    int ERROR_CODE_9027 = 9027;
    int ERROR_CODE_9037 = 9037;
    int ERROR_CODE_9038 = 9038;
    int ERROR_CODE_9046 = 9046;
    int ERROR_CODE_9054 = 9054;
    int ERROR_CODE_9055 = 9055;
    int ERROR_CODE_9073 = 9073;
    int ERROR_CODE_9077 = 9077;
    int ERROR_CODE_9082 = 9082;
    int ERROR_CODE_9083 = 9083;
    int ERROR_CODE_9084 = 9084;
    int ERROR_CODE_9086 = 9086;
    int ERROR_CODE_9087 = 9087;
    int ERROR_CODE_9088 = 9088;
    int ERROR_CODE_9089 = 9089;
    int ERROR_CODE_9091 = 9091;
    int ERROR_CODE_9092 = 9092;
    int ERROR_CODE_9093 = 9093;
    int ERROR_CODE_9094 = 9094;
    int ERROR_CODE_9108 = 9108;
    int ERROR_CODE_9109 = 9109;
    int ERROR_CODE_9110 = 9110;
    int ERROR_CODE_9111 = 9111;
    int ERROR_CODE_9112 = 9112;
    int ERROR_CODE_9127 = 9127;
    int ERROR_CODE_9128 = 9128;
    int ERROR_CODE_9130 = 9130;
    int ERROR_CODE_9132 = 9132;
    int ERROR_CODE_9134 = 9134;
    int ERROR_CODE_9140 = 9140;
    int ERROR_CODE_9141 = 9141;
    int ERROR_CODE_9151 = 9151;
    int ERROR_CODE_9178 = 9178;
    int ERROR_CODE_9179 = 9179;
    int ERROR_CODE_9224 = 9224;
    int ERROR_CODE_9258 = 9258;
    int ERROR_CODE_9259 = 9259;
    int ERROR_CODE_9260 = 9260;
    int ERROR_CODE_9261 = 9261;
    int ERROR_CODE_9262 = 9262;
    int ERROR_CODE_9263 = 9263;
    int ERROR_CODE_9264 = 9264;
    int ERROR_CODE_9265 = 9265;
    int ERROR_CODE_9266 = 9266;
    int ERROR_CODE_9267 = 9267;
    int ERROR_CODE_9268 = 9268;
    int ERROR_CODE_9269 = 9269;
    int ERROR_CODE_9270 = 9270;
    int ERROR_CODE_9271 = 9271;
    int ERROR_CODE_9272 = 9272;
    int ERROR_CODE_9273 = 9273;
    int ERROR_CODE_9274 = 9274;
    int ERROR_CODE_9275 = 9275;
    int ERROR_CODE_9276 = 9276;
    int ERROR_CODE_9277 = 9277;
    int ERROR_CODE_9278 = 9278;
    int ERROR_CODE_9279 = 9279;
    int ERROR_CODE_9280 = 9280;
    int ERROR_CODE_9281 = 9281;
    int ERROR_CODE_9282 = 9282;
    int ERROR_CODE_9283 = 9283;
    /**
     * The second run goes from 9504 to 9565, also in ascending order. It skips 9551 and 9556 to
     * 9560, and 9600 follows on its own.
     */
    int ERROR_CODE_9504 = 9504;
    int ERROR_CODE_9505 = 9505;
    int ERROR_CODE_9506 = 9506;
    int ERROR_CODE_9507 = 9507;
    int ERROR_CODE_9508 = 9508;
    int ERROR_CODE_9509 = 9509;
    int ERROR_CODE_9510 = 9510;
    int ERROR_CODE_9511 = 9511;
    int ERROR_CODE_9512 = 9512;
    int ERROR_CODE_9513 = 9513;
    int ERROR_CODE_9514 = 9514;
    int ERROR_CODE_9515 = 9515;
    int ERROR_CODE_9516 = 9516;
    int ERROR_CODE_9517 = 9517;
    int ERROR_CODE_9518 = 9518;
    int ERROR_CODE_9519 = 9519;
    int ERROR_CODE_9520 = 9520;
    int ERROR_CODE_9521 = 9521;
    int ERROR_CODE_9522 = 9522;
    int ERROR_CODE_9523 = 9523;
    int ERROR_CODE_9524 = 9524;
    int ERROR_CODE_9525 = 9525;
    int ERROR_CODE_9526 = 9526;
    int ERROR_CODE_9527 = 9527;
    int ERROR_CODE_9528 = 9528;
    int ERROR_CODE_9529 = 9529;
    int ERROR_CODE_9530 = 9530;
    int ERROR_CODE_9531 = 9531;
    int ERROR_CODE_9532 = 9532;
    int ERROR_CODE_9533 = 9533;
    int ERROR_CODE_9534 = 9534;
    int ERROR_CODE_9535 = 9535;
    int ERROR_CODE_9536 = 9536;
    int ERROR_CODE_9537 = 9537;
    int ERROR_CODE_9538 = 9538;
    int ERROR_CODE_9539 = 9539;
    int ERROR_CODE_9540 = 9540;
    int ERROR_CODE_9541 = 9541;
    int ERROR_CODE_9542 = 9542;
    int ERROR_CODE_9543 = 9543;
    int ERROR_CODE_9544 = 9544;
    int ERROR_CODE_9545 = 9545;
    int ERROR_CODE_9546 = 9546;
    int ERROR_CODE_9547 = 9547;
    int ERROR_CODE_9548 = 9548;
    int ERROR_CODE_9549 = 9549;
    int ERROR_CODE_9550 = 9550;
    int ERROR_CODE_9552 = 9552;
    int ERROR_CODE_9553 = 9553;
    int ERROR_CODE_9554 = 9554;
    int ERROR_CODE_9555 = 9555;
    int ERROR_CODE_9561 = 9561;
    int ERROR_CODE_9564 = 9564;
    int ERROR_CODE_9565 = 9565;
    int ERROR_CODE_9600 = 9600;
    /**
     * These last six are not in numeric order. Each constant stands alone, so their order has no
     * effect on lookups by name or value.
     */
    int ERROR_CODE_5581 = 5581;
    int ERROR_CODE_5592 = 5592;
    int ERROR_CODE_5599 = 5599;
    int ERROR_CODE_5564 = 5564;
    int ERROR_CODE_6620 = 6620;
    /**
     * The smallest code in the interface, 423, sits last.
     */
    int ERROR_CODE_423 = 423;
}
