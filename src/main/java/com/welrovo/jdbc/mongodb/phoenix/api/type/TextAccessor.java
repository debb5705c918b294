package com.welrovo.jdbc.mongodb.phoenix.api.type;

import com.welrovo.jdbc.mongodb.phoenix.api.ConversionException;

/***
 * The <code>TextAccessor</code> interface extends the base
 * interface to provide a compatible set of text manipulations
 * 
 * @param <T>
 *           native type (and class) for object
 * @param <F>
 *           formatting values (typically as <code>Object</code>)
 * @param <C>
 *            context evaluation (mutable)
 * 
 */
public interface TextAccessor<T, F, C> extends TypeAccessor<T, F, C>
{
   /**
    * Builds a T from any object. fromText does the same from character data, with the same
    * formatting and context.
    */
   public T fromObject(Object ob, F formatting, C context) throws ConversionException;
   
   public Object toNativeValue(T text, F formatting, C context) throws ConversionException;
   
   public T fromText(CharSequence cs, F formatting, C context) throws ConversionException;
   
   /**
    * Produces display text for T, using the same formatting as the parsing methods.
    */
   public String format(T text, F formatting, C context) throws ConversionException;
}
