/*
 * Drives an authentication codec held in a separately supplied class, entirely through reflection.
 * The constructor instantiates that class, asks it for a library name, calls init with homepath,
 * obtains a native handle from nativeCreate and initializes it. generateClientToken and
 * unwrapMessage then pass tokens and that handle to nativeGetSecurityToken2, and cleanup passes
 * the handle to nativeCleanup. Failures become BufferException codes, with isLoadFailure
 * separating class and method lookup problems from other errors.
 */
package com.welrovo.jdbc.mongodb.util;

import java.net.MalformedURLException;

public class NativeAuthenticator extends NativeCodecBase {

	private static String footprint="$Revision$";

    /**
     * Per instance, so each instance keeps the class it was created with for its reflective
     * calls.
     */
    Class nativeClass = null;
    
    Object nativeInstance = null;
    
    /**
     * Stays 0 until nativeCreate succeeds, and is boxed as a Long for each later reflective call.
     */
    protected long nativeHandle = 0;
    
    public NativeAuthenticator(Class nc, String codecname, int qopLevel, String homepath) throws BufferException {
        this(nc, codecname, qopLevel, homepath, null, null, null);
    }
    
    public NativeAuthenticator(Class nc, String codecname, int qopLevel, String homepath, String provider, String trustStorePath, String trustStorePassword) throws BufferException {
        super(codecname);

        nativeClass = nc;

        // Instantiate
        try
        {
            // Needs an accessible no-argument constructor; any failure reports 1048 with the
            // exception's class name.
            nativeInstance = nativeClass.newInstance();
        }
        catch (Exception e)
        {
            throw new BufferException(1048, e.getClass().getName());
        }

        String libname;
        try {
            // The library name is used only to word the init failure message, as the name plus
            // ".dll".
            libname = (String) nativeClass.getMethod("getLibraryName", null).invoke(nativeInstance, null);
        } catch (Exception e) {
            throw new BufferException(1048, e.getClass().getName());
        }

        try {
            nativeClass.getMethod("init",
                new Class[] { String.class }).invoke(nativeInstance,
                new Object[] { homepath });
        } catch (Exception e) {
            throw new BufferException(1037, libname+".dll");
        }
        
        try {
            nativeHandle = ((Long)nativeClass.getMethod("nativeCreate", null).invoke(nativeInstance, null)).longValue();
        } catch (java.lang.reflect.InvocationTargetException ite) {
            throw new BufferException(1049, "nativeCreate");
        } catch (Exception e) {
            // Lookup and access problems report 1048; anything else reports 1035 with its message.
            if (isLoadFailure(e))
                throw new BufferException(1048, e.getClass().getName());
            else
                throw new BufferException(1035, e.getMessage());
        }
        try {
            // nativeInitialize3 needs all three of provider, trust-store path and password; if any
            // is null, the three-argument nativeInitialize2 runs instead.
            if (provider != null && trustStorePath != null && trustStorePassword != null)
            {
                nativeClass.getMethod("nativeInitialize3",
                    new Class[] { long.class, String.class,int.class,String.class,String.class,String.class}).invoke(nativeInstance,
                    new Object[] { new Long(nativeHandle), codecname,new Integer(qopLevel),new String(provider),new String(trustStorePath),new String(trustStorePassword)});
            }
            else
            {
                nativeClass.getMethod("nativeInitialize2",
                    new Class[] { long.class, String.class,int.class}).invoke(nativeInstance,
                    new Object[] { new Long(nativeHandle), codecname,new Integer(qopLevel)});
            }
        } catch (java.lang.reflect.InvocationTargetException ite) {
            throw new BufferException(1049, "nativeInitialize2");
        } catch (Exception e) {
            if (isLoadFailure(e))
                throw new BufferException(1048, e.getClass().getName());
            else
                throw new BufferException(1035, e.getMessage());
        }
    }
    
    @Override
    public byte[] generateClientToken(byte[] token) throws BufferException {

        try
        {
            // A fixed QOP value of 2079 is sent here, whereas unwrapMessage forwards the caller's
            // value.
            int qopLevel = 2079;

            return (byte[])nativeClass.getMethod("nativeGetSecurityToken2",
                new Class[] { long.class, byte[].class,int.class}).invoke(nativeInstance,
                new Object[] { new Long(nativeHandle), token,new Integer(qopLevel)});
        }
        catch (java.lang.reflect.InvocationTargetException ite) {
            String message;
            // The message comes from the exception the native method threw; an Error cause falls
            // back to the wrapper's own message.
            if (ite.getCause() instanceof Exception)
            {
                message = ((Exception)ite.getCause()).getMessage();
            }
            else
            {
                message = ite.getMessage();
            }
            throw new BufferException(1070, message);
        }
        catch (Exception e)
        {
            if (isLoadFailure(e))
                throw new BufferException(1048, e.getClass().getName());
            else
                throw new BufferException(1035, e.getMessage());
        }

    }
    /**
     * Calls the same native method as generateClientToken; an exception thrown by it is not a load
     * failure, so it reports 1035 here rather than 1070.
     */
    @Override
    public byte[] unwrapMessage(byte[] token, int qopLevel) throws BufferException {

        try
        {  
            return (byte[])nativeClass.getMethod("nativeGetSecurityToken2",
                new Class[] { long.class, byte[].class,int.class}).invoke(nativeInstance,
                new Object[] { new Long(nativeHandle), token,new Integer(qopLevel)});
        }
        catch (Exception e)
        {
            if (isLoadFailure(e))
                throw new BufferException(1048, e.getClass().getName());
            else
                throw new BufferException(1035, e.getMessage());
        }

    }
    /**
     * A failure inside nativeCleanup reports 1049; other non-load failures use 1000 rather than
     * 1035.
     */
    @Override
    public void cleanup() throws BufferException {

        try {
            nativeClass.getMethod("nativeCleanup",
                new Class[] { long.class }).invoke(nativeInstance,
                new Object[] { new Long(nativeHandle) });
        } catch (java.lang.reflect.InvocationTargetException ite) {
            throw new BufferException(1049, "nativeCleanup");
        } catch (Exception e) {
            if (isLoadFailure(e))
                throw new BufferException(1048, e.getClass().getName());
            else
                throw new BufferException(1000, e.getMessage());
        }

        return;
        
    }
    /**
     * Treats five reflection and loading exception types as load failures; for example,
     * getMethod's NoSuchMethodException gives true, while InvocationTargetException gives false.
     */
    static boolean isLoadFailure(Exception e) {
        if (e instanceof ClassNotFoundException)
            return true;
        if (e instanceof IllegalAccessException)
            return true;
        if (e instanceof InstantiationException)
            return true;
        if (e instanceof MalformedURLException)
            return true;
        if (e instanceof NoSuchMethodException)
            return true;
            
        return false;
    }

}
