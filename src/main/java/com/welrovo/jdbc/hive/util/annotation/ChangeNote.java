package com.welrovo.jdbc.hive.util.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Records who changed a method, when, and for which issue.
 */
@Documented
@Retention(RetentionPolicy.SOURCE)
@Target({ElementType.METHOD, ElementType.TYPE, ElementType.CONSTRUCTOR, ElementType.FIELD})
public @interface ChangeNote
{
  // Retention is SOURCE, so the notes never reach class files or reflection. None of the three
  // elements has a default, so each use must set all three.
  String author();

  String date();

  String issue();
}
