/*
 * Category codes used as string keys for dictionary lookups in the activity module. The class
 * holds only constants, and its private constructor blocks instances.
 */
package com.renrelin.sip.tpm.activity.constants;

public class ActivityDictCategoryConstant {
    /**
     * Same value, payment_method, as CommonActivityConstant.PAYMENT_METHOD_DICT_CODE.
     */
    public final static String PAYMENT_METHOD = "payment_method";
    public final static String TAX_RATE = "tax_rate";
    /**
     * 计算方式
     */
    public final static String CALCULATION_TYPE = "calculation_type";
    public final static String CONDITION_CLASS = "condition_class";
    public final static String SALES_BASE = "sales_base";
    public final static String DISPLAY_UNIT = "display_unit";
    public final static String SAMPLING_DELIVERY_METHOD = "sampling_delivery_method";
    public final static String UNIT_PUSH_NUM = "unit_push_num";
    public final static String ACTIVITY_MECHANISM = "activity_mechanism";
    public final static String ACTIVITY_TYPE = "activity_type";

    /**
     * The value of STORE_RETAIL_ATTRIBUTE is retail_attributes, which is not derived from the
     * constant name, so search by value when tracing where a category is used.
     */
    public static final String STORE_CHANNEL  = "store_channel";
    public static final String STORE_RETAIL_ATTRIBUTE  = "retail_attributes";
    public static final String STORE_CITY_LEVEL = "store_city_level";
    public static final String STORE_AREA_LEVEL = "store_area_level";
    public static final String MATERIAL_RANGE_TYPE = "material_range_type";
    public static final String STORE_LOCATION_ATTRIBUTE = "store_location_attribute";
    public static final String DISTRIBUTOR_TYPE = "distributor_type";
    public static final String EXECUTIVE_SYSTEM = "executive_system";
    public static final String EXECUTION_TEMPLATE = "execution_template";
    public static final String PROJECT_HIERARCHY_LEVEL = "project_hierarchy_level";


    /**
     * Private constructor keeps the class constant-only.
     */
    private ActivityDictCategoryConstant() {
    }
}
