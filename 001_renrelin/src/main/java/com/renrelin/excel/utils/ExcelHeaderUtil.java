/*
 * Declares an empty utility class with no fields or methods.
 */
package com.renrelin.excel.utils;

public class ExcelHeaderUtil {
}
