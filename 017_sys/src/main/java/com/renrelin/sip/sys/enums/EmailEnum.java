/*
 * Contract for enums that expose a string code and a message.
 */
package com.renrelin.sip.sys.enums;

public interface EmailEnum {
    String getCode();
    String getMessage();
}
