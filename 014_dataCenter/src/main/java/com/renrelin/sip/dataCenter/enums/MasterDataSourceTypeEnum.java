package com.renrelin.sip.dataCenter.enums;

/**
 * 外围主数据来源
 */
public enum MasterDataSourceTypeEnum {
}
