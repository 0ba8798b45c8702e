/*
 * Two dictionary kinds, CATEGORY and ITEM, with no attached data.
 */
package com.renrelin.sip.sys.enums;

public enum DictType {

    CATEGORY,

    ITEM

}
