// Stand-in for the platform library com.renrelin.mp (not available): only the members this project calls.
package com.renrelin.mp.bc.event.anotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * On a Spring bean: consume events of class {@link #value()} (exchange from its {@link TopicName})
 * from queue {@link #queue()}, bound with routing key {@link #route()}; each event is handed to the
 * bean's {@link FrameworkEventHandler} method.
 */
@Documented
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface FrameworkEventListener {
    Class<?> value();

    String route();

    String queue();
}
