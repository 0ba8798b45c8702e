/*
 * Declares an empty public class that holds no state and implements nothing.
 */
package com.renrelin.excel.read;

public class CheckTemplateHeaderListener {
}
