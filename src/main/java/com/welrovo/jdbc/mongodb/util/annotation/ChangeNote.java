package com.welrovo.jdbc.mongodb.util.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Short form of {@link ChangeLog}: who changed the element, when, and under which issue.
 */
@Documented
@Retention(RetentionPolicy.CLASS)
@Target({ ElementType.TYPE, ElementType.METHOD, ElementType.CONSTRUCTOR, ElementType.FIELD })
public @interface ChangeNote {
	// As in ChangeLog, author and date are required; issue defaults to empty.
	String author();

	String date();

	String issue() default "";
}
