/*
 * Implements HttpContext by calling getAttribute, setAttribute and removeAttribute through
 * reflection on a wrapped object. The Method objects are looked up by name on the HttpContext
 * interface once, in the constructor, so a missing class or method fails there. Each later call
 * swallows every exception: the getters then return null and the setter does nothing.
 */
package com.welrovo.jdbc.ddcloud;

import org.apache.http.protocol.HttpContext;

import java.lang.reflect.Method;

public class WelroVoHttpContextWrapper implements HttpContext{
    
    private Object  wrappedContext;
    private Method  getAttributeMethod = null;
    private Method  setAttributeMethod = null;
    private Method  removeAttributeMethod = null;
    
    private static final String DAS_HTTP_CONTEXT_CLASSNAME = "org.apache.http.protocol.HttpContext";


    public WelroVoHttpContextWrapper(Object context) throws ClassNotFoundException, NoSuchMethodException {
        
        wrappedContext = context;
        
        // Resolved through this class's loader, so the wrapped object must implement this exact
        // interface; otherwise invoke throws IllegalArgumentException, which the methods below
        // catch.
        Class<?> dasHttpContext =  Class.forName(DAS_HTTP_CONTEXT_CLASSNAME);
        
        getAttributeMethod = dasHttpContext.getDeclaredMethod("getAttribute", String.class);
        
        setAttributeMethod = dasHttpContext.getDeclaredMethod("setAttribute", String.class, Object.class);
        
        removeAttributeMethod = dasHttpContext.getDeclaredMethod("removeAttribute", String.class);
    }

    @Override
    public Object getAttribute(String name) {
        
        Object    retVal = null; 
        try {
            // Any failure, including an exception thrown by the target, becomes null and cannot be
            // told apart from a missing attribute.
            retVal = getAttributeMethod.invoke(wrappedContext, name);
        } catch (Exception e) {
            retVal = null;
        }
        
        return retVal;    }

    @Override
    public Object removeAttribute(String name) {
        Object    retVal = null; 
        try {
            retVal = removeAttributeMethod.invoke(wrappedContext, name);
        } catch (Exception e) {
            retVal = null;
        }
        
        return retVal;
    }

    @Override
    public void setAttribute(String name, Object value) {
        try {
            setAttributeMethod.invoke(wrappedContext, name, value);
        } catch (Exception e) {
        }
    }
}
