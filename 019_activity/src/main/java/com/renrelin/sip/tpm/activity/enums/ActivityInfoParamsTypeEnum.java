package com.renrelin.sip.tpm.activity.enums;

/**
 * 活动保存参数类型；常量名小写，即外部传入的值
 */
public enum ActivityInfoParamsTypeEnum {
    /**新建活动**/
    new_activity,
    /**复制活动**/
    copy_activity
}
