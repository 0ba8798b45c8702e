/*
 * Declares an empty public class with no fields, methods or constructors.
 */
package com.renrelin.excel.other;

public class SqlBuilder {
}
