/*
 * Defines the message numbers 10200 through 10238 as thirty-nine consecutive int constants, each
 * equal to the number in its name, on a subclass of LocalizedMessages. The class adds no methods
 * of its own, only these codes.
 */
package com.welrovo.jdbc.mongodb;

import com.welrovo.jdbc.mongodb.phoenix.api.LocalizedMessages;

public class MongoDBLocalMessages extends LocalizedMessages {
	/**
	 * These are compile-time constants, so their values are copied into the classes that use them;
	 * a changed number takes effect there only after those classes are recompiled.
	 */
	public final static int MESSAGE_10200 = 10200;
	public final static int MESSAGE_10201 = 10201;
	public final static int MESSAGE_10202 = 10202;
	public final static int MESSAGE_10203 = 10203;
	public final static int MESSAGE_10204 = 10204;
	public final static int MESSAGE_10205 = 10205;
	public final static int MESSAGE_10206 = 10206;
	public final static int MESSAGE_10207 = 10207;
	public final static int MESSAGE_10208 = 10208;
	public final static int MESSAGE_10209 = 10209;
	public final static int MESSAGE_10210 = 10210;
	public final static int MESSAGE_10211 = 10211;
	public final static int MESSAGE_10212 = 10212;
	public final static int MESSAGE_10213 = 10213;
	public final static int MESSAGE_10214 = 10214;
	public final static int MESSAGE_10215 = 10215;
	public final static int MESSAGE_10216 = 10216;
	public final static int MESSAGE_10217 = 10217;
	public final static int MESSAGE_10218 = 10218;
	public final static int MESSAGE_10219 = 10219;
	public final static int MESSAGE_10220 = 10220;
	public final static int MESSAGE_10221 = 10221;
	public final static int MESSAGE_10222 = 10222;
	public final static int MESSAGE_10223 = 10223;
	public final static int MESSAGE_10224 = 10224;
	public final static int MESSAGE_10225 = 10225;
	public final static int MESSAGE_10226 = 10226;
	public final static int MESSAGE_10227 = 10227;
	public final static int MESSAGE_10228 = 10228;
	public final static int MESSAGE_10229 = 10229;
	public final static int MESSAGE_10230 = 10230;
	public final static int MESSAGE_10231 = 10231;
	public final static int MESSAGE_10232 = 10232;
	public final static int MESSAGE_10233 = 10233;
	public final static int MESSAGE_10234 = 10234;
	public final static int MESSAGE_10235 = 10235;
	public final static int MESSAGE_10236 = 10236;
	public final static int MESSAGE_10237 = 10237;
	public final static int MESSAGE_10238 = 10238;
} // MongoDBLocalMessages
