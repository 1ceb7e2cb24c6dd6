/*
 * Annotation on a type whose type() names the ActivityType that should host it; RUNTIME retention
 * keeps it readable by reflection.
 */
package com.mellario.plugin.api.fragment.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 声明Fragment由哪类Activity承载
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface AssociatedActivity {

	ActivityType type();
}
