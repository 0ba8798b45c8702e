package com.renrelin.sip.contract.domain.contract.service;

import com.renrelin.sip.contract.domain.contract.entity.ContractSalesTarget;
import com.renrelin.sip.contract.vo.DiffVO;

import java.util.List;

/**
 * 合同差异比对服务
 */
public interface DiffContractService {

    /**
     * 对比合同条款的差异
     *
     * @param kacCode 查询入参
     * @return 差异条款
     */
    List<DiffVO> diffTerms(String kacCode);

    /**
     * 客户目标差异对比
     *
     * @param kacCode 查询入参
     * @return 差异条款
     */
    List<DiffVO> diffTarget(String kacCode);

    /**
     * 关联客户差异对比
     */
    void diffRelatedCustomers();

    /**
     * 客户目标 变更影响差异对比
     *
     * @param contractSalesTargetList 变更的客户目标
     */
    void diffTargetChange(List<ContractSalesTarget> contractSalesTargetList);

    /**
     * 物料范围  变更影响差异对比
     */
    void materialScope();
}
