/*
 * Describes one form field for a front-end form: by default an enabled, clearable Select that is
 * not required, with nested classes for column layout, component settings and value/label options.
 */
package com.renrelin.sip.onlinecontract.vo;

import java.util.List;

import lombok.Data;

@Data
public class InfoFormFieldVO {
    private String field;
    private String component = "Select";
    private String label;
    private ColProps colProps;
    private boolean required = false;
    private ComponentProps componentProps;

    // Always hands out a fresh default column layout, ignoring any value set
    public ColProps getColProps(){
        ColProps colProps =  new ColProps();
        return colProps;
    }

    @Data
    public static class ColProps {
        /**
         * Because getColProps is hand-written, Lombok adds only a setter for it, so every caller
         * gets this span of 5.
         */
        private int span = 5;
    }

    @Data
    public static class ComponentProps {
        private boolean disabled = false;
        private boolean allowClear = true;
        /**
         * Stays null until set; there is no default empty list.
         */
        private List<Option> options;
    }

    @Data
    public static class Option {
        private String value;
        private String label;
    }
}
