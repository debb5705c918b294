/*
 * Implements the abstract codec by passing every call to a UtilType2DLLInterface object and the
 * native handle it creates. The constructor loads the named library, creates the handle and
 * initializes it with either three credential strings or none. Each later call passes that same
 * handle back, so cleanup belongs after the last token call. Native exceptions and errors are
 * wrapped in BufferException with a numeric code.
 */
package com.welrovo.jdbc.mongodb.util;

import com.ellefen.util.UtilType2DLLInterface;

public class NativeLibCodec extends NativeCodecBase
{

	private static String footprint = "$Revision$";
	UtilType2DLLInterface nativeLibrary;

	public NativeLibCodec(String spn, int kFlag, String libname) throws BufferException {
		this(spn, kFlag, libname, null, null, null);
	}

	protected long nativeHandle = 0;

	public NativeLibCodec(String spn, int kFlag, String libname, String userName, String password, String realm)
	      throws BufferException		 {
		super(spn);
		try {
			this.nativeLibrary = new UtilType2DLLInterface();
			nativeLibrary.init(libname);

		} catch (Error e) {
			throw new BufferException(1037, this.nativeLibrary.getLibraryName() + ".dll");
		}

		try {
			nativeHandle = nativeLibrary.nativeCreate();
			// Only when userName, password and realm are all non-null does the three-credential
			// form run; the three-argument constructor passes nulls, so it always takes the
			// two-argument form.
			if (userName != null && password != null && realm != null)
				nativeLibrary.nativeInitialize3(nativeHandle, spn, kFlag, userName, password, realm);
			else
				nativeLibrary.nativeInitialize2(nativeHandle, spn, kFlag);
		} catch (Exception e) {

			throw new BufferException(1035, e.getMessage());

		} catch (Error er) {

			throw new BufferException(1035, er.toString());

		}
	}

	@Override
	public byte[] generateClientToken(byte[] securityToken) throws BufferException {
		try {
			// The OR gives 3|16|4|8|1|2|2048 = 2079, because 3 already includes the bits of 1 and
			// 2.
			return nativeLibrary.nativeGetSecurityToken2(nativeHandle, securityToken, FLAG_3|FLAG_16|FLAG_4|FLAG_8|FLAG_1|FLAG_2|FLAG_2048);
		} catch (Exception e) {
			// Prefers the message of a wrapped Exception cause and otherwise uses this exception's
			// own message.
			String err = (e.getCause() instanceof Exception ? e.getCause().getMessage() : e.getMessage());
			throw new BufferException(1070, err);
		}
	}

	@Override
	public byte[] unwrapMessage(byte[] securityToken, int len) throws BufferException {
		try {

			// len goes in the same argument position that generateClientToken fills with its OR-ed
			// flags.
			return nativeLibrary.nativeGetSecurityToken2(nativeHandle, securityToken, len);

		} catch (Exception e) {

			throw new BufferException(1035, e.getMessage());

		}

	}
	@Override
	public void cleanup() throws BufferException {

		try {

			nativeLibrary.nativeCleanup(nativeHandle);
		} catch (Exception e) {

			throw new BufferException(1000, e.getMessage());

		}

	}

}
