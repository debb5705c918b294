package com.welrovo.jdbc.mongodb.util.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Records a change made to a class, method or field: who, when and under which issue.
 */
@Documented
@Retention(RetentionPolicy.CLASS)
@Target({ ElementType.TYPE, ElementType.METHOD, ElementType.CONSTRUCTOR, ElementType.FIELD })
public @interface ChangeLog {
	// author and date have no default, so every use must give them; the other members may be left
	// out. CLASS retention keeps it out of run-time reflection.
	String author();

	String date();

	String issue() default "";

	String change() default "";

	String note() default "";

	String reason() default "";

	String reference() default "";

	String ticket() default "";

	String reviewer() default "";

	String category() default "";

	String description() default "";
}
