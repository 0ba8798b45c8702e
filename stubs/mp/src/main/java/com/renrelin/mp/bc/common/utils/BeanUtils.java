// Stand-in for the platform library com.renrelin.mp (not available): only the members this project calls.
package com.renrelin.mp.bc.common.utils;

/**
 * Bean property copy; note the argument order: target first, source second.
 */
public class BeanUtils {

    private BeanUtils() {
    }

    /**
     * Copies every readable property of source onto the writable property of the same name and a
     * compatible type on target, and returns target.
     */
    public static <T> T copyProperties(T target, Object source) {
        org.springframework.beans.BeanUtils.copyProperties(source, target);
        return target;
    }
}
