/*
 * Annotation recorded in class files but not kept at run time, allowed on types, methods,
 * constructors and fields, with three required string elements and no defaults.
 */
package com.welrovo.jdbc.db2.util.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Records that a security review accepted the annotated code.
 */
@Documented
@Retention(RetentionPolicy.CLASS)
@Target({ElementType.METHOD, ElementType.TYPE, ElementType.CONSTRUCTOR, ElementType.FIELD})
public @interface SecurityReview
{
    String reviewer();
    String reviewDate();
    String issue();
}
