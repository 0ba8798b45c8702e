package com.renrelin.sip.tpm.activity.domain.sales.service;

/**
 * <p>
 * 执行结果进货信息表
 *  
 * </p>
 *
 */
public interface ExecResultSellInService  {

}
