/*
 * Names the JSON key SimpleJson uses for a field in both toJson and fromJson; runtime retention
 * lets reflection see it.
 */
package com.nordetia.bluearty.simplejson.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The JSON key a field is read from and written to; a field without it uses its own name.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface NickName {
    String value();
}
