package com.renrelin.sip.dataCenter.enums;

/**
 * 外围主数据逻辑表或视图
 */
public enum MasterDataSourceTableEnum {
}
