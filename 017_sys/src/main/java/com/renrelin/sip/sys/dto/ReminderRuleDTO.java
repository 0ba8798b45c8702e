/*
 * Wraps a list of rule strings, which stays null unless set.
 */
package com.renrelin.sip.sys.dto;

import java.util.List;

import lombok.Data;

@Data
public class ReminderRuleDTO {
    private List<String> ruleList;
}
