/*
 * Declares the contract operations that other code calls. These cover listing and saving
 * contracts, and reading a contract with its terms, categories, sales targets and term costs. They
 * also cover lookups by contract code, annual payment expense details, four rebate export sheets,
 * and conversion of a business id with an approval subtype into a flow instance. pageList returns
 * the same ContractInfoListVO type that the four export methods take, so a listing can feed the
 * export. save returns a map of values rather than a ContractInfo.
 */
package com.renrelin.sip.contract.domain.contract.service;

import com.renrelin.mp.flow.api.instance.dto.FlowInstanceExtDto;
import com.renrelin.sip.contract.domain.contract.entity.ContractCategory;
import com.renrelin.sip.contract.domain.contract.entity.ContractInfo;
import com.renrelin.sip.contract.domain.contract.entity.ContractSalesTarget;
import com.renrelin.sip.contract.domain.contract.entity.ContractTerms;
import com.renrelin.sip.contract.dto.ContractDto;
import com.renrelin.sip.contract.dto.ContractTermsCostDto;
import com.renrelin.sip.contract.dto.ContractTermsTsDto;
import com.renrelin.sip.contract.dto.query.ContractListQuery;
import com.renrelin.sip.contract.dto.query.PaymentAnnualContractQuery;
import com.renrelin.sip.contract.vo.ContractInfoListVO;
import com.renrelin.sip.contract.vo.PaymentAnnualContractDetailVO;
import com.renrelin.sip.contract.vo.RebateCalcRebateRangeExcelVO;
import com.renrelin.sip.contract.vo.RebateSalesTargetRangeExcelVO;
import com.renrelin.sip.contract.vo.RebateTermsExcelVO;
import com.renrelin.sip.contract.vo.vo.RebateCustomerExcelVO;
import com.renrelin.sip.dataCenter.vo.CommonVO;
import com.renrelin.sip.enums.ApprovalSubTypeEnum;
import com.renrelin.sip.vo.PageResult;

import java.util.List;
import java.util.Map;

/**
 * 合同服务
 */
public interface ContractService {

    /**
     * 分页查询
     *
     * @param query 请求参数
     * @return 返回分页数据
     */
    List<ContractInfoListVO> pageList(ContractListQuery query);

    /**
     * 保存数据
     *
     * @param contractDto 提交数据
     * @return 返回保存后的合同信息
     */
    Map<String, Object> save(ContractDto contractDto);

    /**
     * 查询合同基础信息
     *
     * @param id 合同id
     * @return 查询数据
     */
    ContractInfo getContractInfoById(Long id);

    /**
     * Finds a contract by its contract code rather than its numeric id, and returns a single
     * ContractInfo.
     */
    ContractInfo getContractInfoByKacCode(String kacCode);

    /**
     * 根据合同基础信息id,查询合同条目
     *
     * @param id 合同基础信息id
     * @return 返回查询数据集合
     */
    List<ContractTerms> selectContractTermsByContractInfoId(Long id);

    /**
     * 根据id查询ContractTerms
     *
     * @param id
     * @return
     */
    ContractTerms selectContractTermsById(Long id);

    /**
     * 根据合同基础信息id,查询合同品类信息
     *
     * @param id 合同基础信息id
     * @return 返回查询数据集合
     */
    List<ContractCategory> selectContractCategoryByContractInfoId(Long id);

    /**
     * 根据合同基础信息id,查询合同销售目标
     *
     * @param id 合同基础信息id
     * @return 返回查询数据集合
     */
    List<ContractSalesTarget> selectContractSalesTargetByContractInfoId(Long id);

    /**
     * Takes both an account group code and a contract name, and returns rows of the same
     * ContractInfoListVO type that pageList uses.
     */
    List<ContractInfoListVO> getKacCode(String accountGroupCode,String kacName);

    /**
     * Takes a contract code and returns ContractTermsTsDto rows.
     */
    List<ContractTermsTsDto> getTermsTs(String contractCode);

    /**
     * 根据合同基本信息ID查询固定金额条目的费用类型编码
     *
     * @param contractId
     * @return
     */
    List<String> getExpenseCodeByContractId(Long contractId);

    /**
     * Takes term ids plus a year given as a String, and returns PaymentAnnualContractDetailVO
     * rows, the same row type that selectPageExpenseDetail wraps in a PageResult.
     */
    List<PaymentAnnualContractDetailVO> getContractInfoByTermIds(List<Long> termIds, String year);

    /**
     * 费用类型下拉，根据合同条目ID获取合同条目的费用类型
     *
     * @param contractTermIds
     * @return
     */
    List<CommonVO> selectExpenseTypeByContractTermId(List<Long> contractTermIds);

    /**
     * Unlike the other queries here, this one returns its detail rows inside a PageResult wrapper
     * for a PaymentAnnualContractQuery.
     */
    PageResult<PaymentAnnualContractDetailVO> selectPageExpenseDetail(PaymentAnnualContractQuery dto);

    /**
     * 根据合同条目id，查询合同条目成本
     *
     * @param id 合同条目id
     * @return 返回查询数据
     */
    List<ContractTermsCostDto> selectContractTermsCostsByContractTermId(Long id);

    /**
     * 查询客户
     *
     * @param contractInfoList
     * @return
     */
    List<RebateCustomerExcelVO> selectCustomerList(List<ContractInfoListVO> contractInfoList);

    /**
     * 物料范围
     *
     * @param contractInfoList
     * @return
     */
    List<RebateSalesTargetRangeExcelVO> selectSalesTargetRangeList(List<ContractInfoListVO> contractInfoList);

    /**
     * 返利计算范围
     *
     * @param contractInfoList
     * @return
     */
    List<RebateCalcRebateRangeExcelVO> selectCalcRebateRangeList(List<ContractInfoListVO> contractInfoList);

    /**
     * 返利规则条款
     *
     * @param contractInfoList
     * @return
     */
    List<RebateTermsExcelVO> selectTermsList(List<ContractInfoListVO> contractInfoList);

    /**
     * 流程实例转换
     *
     * @param businessId
     * @param approvalSubTypeEnum
     * @return
     */
    FlowInstanceExtDto convertFlowInstanceExtDto(Long businessId, ApprovalSubTypeEnum approvalSubTypeEnum);
}
