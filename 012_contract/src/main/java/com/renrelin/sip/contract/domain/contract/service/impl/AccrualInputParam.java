/*
 * Holds two public string constants and nothing else, with no behaviour.
 */
package com.renrelin.sip.contract.domain.contract.service.impl;

public class AccrualInputParam {

    public static final String FixedApproved = "fixed_approved";

    public static final String InfoModifyApproved = "info_modify_approved";
}
