/*
 * Reminder push rules, each with a code and a name. getEnums turns every constant into a
 * value/label map for selection lists, and the name serves as the message key passed to I18nUtil.
 */
package com.renrelin.sip.sys.enums;

import com.renrelin.sip.i18n.I18nUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public enum ReminderRuleEnum {
    TIMING("timing", "定时推送"),
    PROMPTLY("promptly", "立即推送");

    private final String code;
    private final String name;

    ReminderRuleEnum(String code, String name) {
        this.code = code;
        this.name = name;
    }
    /**
     * Builds one map per constant, in declaration order: "value" holds the code and "label" holds
     * the localized name.
     */
    public static List<Map<String,Object>> getEnums(String timingName) {
        List<Map<String,Object>> data = new ArrayList<>();
        ReminderRuleEnum[] reminderRuleEnums = ReminderRuleEnum.values();
        for(ReminderRuleEnum reminderRuleEnum:reminderRuleEnums){
            Map<String,Object> map = new HashMap<>();
            map.put("value",reminderRuleEnum.getCode());
            // Only TIMING gets timingName appended. For example, with timingName "(daily)",
            // TIMING's label is the translated 定时推送 followed by "(daily)", while PROMPTLY's label
            // is just its translated name.
            String name = reminderRuleEnum.getCode().equals(TIMING.code)?I18nUtil.getMessage(reminderRuleEnum.getName())+timingName:I18nUtil.getMessage(reminderRuleEnum.getName());
            map.put("label",name);
            data.add(map);
        }
        return data;
    }



    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

}
