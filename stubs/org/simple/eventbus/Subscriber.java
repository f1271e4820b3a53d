/*
 * Stand-in for the @Subscriber annotation of the event bus library (org.simple.eventbus), which no
 * registry here serves. Only the member the app uses: the tag a method receives.
 */
package org.simple.eventbus;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Subscriber {
    String tag();
}
