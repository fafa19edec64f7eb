/*
 * Stand-in for com.lidroid.xutils.db.annotation.Id of xUtils 2, which no Maven registry serves:
 * marks the field DbUtils keys an entity's rows by, when it isn't named "id" or "_id".
 */
package com.lidroid.xutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Id {
}
