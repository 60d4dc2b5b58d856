/*
 * Picks the Serializer class that SimpleJson.fromJson runs on a field's value text; runtime
 * retention lets reflection find it, and the class needs a no-arg constructor reflection can call.
 */
package com.nordetia.bluearty.simplejson.annotation;

import com.nordetia.bluearty.simplejson.serializer.Serializer;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The field's value is turned to and from its JSON text by this Serializer, made through its no-arg
 * constructor.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface SerializeBy {
    Class<? extends Serializer> value();
}
