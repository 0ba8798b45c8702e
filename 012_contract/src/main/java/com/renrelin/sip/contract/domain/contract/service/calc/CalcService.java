/*
 * Declares the contract rebate calculation entry points. Init methods prepare customer mapping and
 * material data, and calc methods produce ContractAccrual records for a contract code and
 * financial month. Helper methods expose the sales, target, closure and manual-confirmation
 * lookups those calculations take as input. Accrual records can then be compared old against new,
 * saved, deleted for a month, traced back over earlier months or reversed through workflow.
 */
package com.renrelin.sip.contract.domain.contract.service.calc;

import com.renrelin.sip.closure.dto.ContractClosureAmountDto;
import com.renrelin.sip.closure.dto.ContractClosureCalcDto;
import com.renrelin.sip.closure.vo.ClosureContractItemVO;
import com.renrelin.sip.closure.vo.ContractClosureAmountVO;
import com.renrelin.sip.contract.domain.contract.entity.ContractAccrual;
import com.renrelin.sip.contract.domain.contract.entity.ContractRebateManualConfirm;
import com.renrelin.sip.contract.domain.contract.entity.ContractSalesTarget;
import com.renrelin.sip.contract.domain.contract.entity.ContractTerms;
import com.renrelin.sip.contract.dto.ContractExpenseCalcDto;
import com.renrelin.sip.contract.dto.ContractSoldToListDTO;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

/**
 * 合同返利计算
 */
public interface CalcService {

    /**
     * 获取实际业务年月
     */
    Integer getActualYearMonth();

    /**
     * 初始化客户映射数据
     */
    void initCustomerMappingData();

    /**
     * 初始化物料信息Map
     * 提前计算所有递归子级系列编码
     */
    void initMaterialData();

    /**
     * 计提费用
     * @param kacCode 执行条款编码
     * @param yearMonth  费用日期（为空时取当前财务期间）
     * @return: List<ContractAccrual> 计提记录
     **/
    List<ContractAccrual> calcContractExpense(String kacCode, Integer yearMonth);

    /**
     * 测算提交（差异化合同补价）
     *
     * @param kacCode   合同号
     * @param yearMonth 财务月
     * @return 测算结果
     */
    List<ContractAccrual> calcContractGap(String kacCode, Integer yearMonth);

    /**
     * 获取锁定期
     *
     * @param termCodes 期项编码集
     * @return 生效锁定期业务信息集合
     */
    List<ClosureContractItemVO> getClosureData(List<String> termCodes);

    /**
     * 按月计算
     *
     * @param termList  已过滤期项对象集合
     * @param yearMonth 财务月
     * @return 计算结果集
     */
    List<ContractAccrual> calcBySingleMonth(List<ContractExpenseCalcDto> termList, Integer yearMonth);

    /**
     * 多个月数据计算
     */
    List<ContractAccrual> calcByMultipleMonth(List<ContractExpenseCalcDto> termList, Integer yearMonth);

    /**
     * 获取客户所有的关联销售客户
     */
    Map<String, List<String>> getRelatedCustomerMap(ContractExpenseCalcDto term, Map<String, Map<Long, List<String>>> relatedCustomerMap);

    /**
     * 获取主客户和战略客户
     */
    List<ContractSoldToListDTO> getOwnerAndStrategicCustomer(ContractExpenseCalcDto term, ContractSoldToListDTO soldToDTO);

    /**
     * 获取销售数据
     */
    List<ExecResultSellData> getSalesList(Integer minMonth, Integer yearMonth, List<String> soldToList, List<String> calcSkuList, List<String> eliminateSkuList, Boolean isSellIn);

    /**
     * 计算是否达到目标
     */
    BigDecimal isSalesTargetMet(ContractExpenseCalcDto term, ContractSoldToListDTO soldToDTO, List<ExecResultSellData> targetSalesList, List<ExecResultSellData> relatedCustomerSalesList, List<ContractSoldToListDTO> ownerAndStrategicCustomers, Map<String, List<String>> termRelatedCustomerMap, Map<Long, List<ContractSalesTarget>> kaSalesTargetMap, Map<Integer, List<ContractSalesTarget>> dtSalesTargetMap, List<Integer> monthRange);

    /**
     * Fetches stored accruals of one changed term for the listed expense months, in the form
     * reverseAndTrueUp accepts as its old list.
     */
    List<ContractAccrual> getOldContractAccrualData(String changeTermCode, List<Integer> expenseYearMonths);

    /**
     * Takes old and new accrual lists plus the financial month and returns a single accrual list
     * for that month.
     */
    List<ContractAccrual> reverseAndTrueUp(List<ContractAccrual> oldList, List<ContractAccrual> newList, Integer yearMonth);

    Boolean saveAccrual(List<ContractAccrual> dataList);

    /**
     * Narrows the deletion by financial month, contract code, term codes and date-type extensions,
     * so only that slice of the month's rows is affected.
     */
    Boolean deleteCurrentMonthOldData(Integer yearMonth, String kacCode, List<String> termCodes, List<String> dateTypeExtendList);

    /**
     * Works on closure DTOs rather than accruals: one closure calculation request in, a list of
     * closure amount rows out.
     */
    List<ContractClosureAmountDto> closureAmountCalculation(ContractClosureCalcDto contractClosureCalcDto);

    /**
     * Converts manually confirmed closure amount DTOs into closure amount view objects.
     */
    List<ContractClosureAmountVO> manualCalculation(List<ContractClosureAmountDto> manualConfirmationList);

    /**
     * Takes both a trace-back month and the current financial month for one contract code and
     * returns the resulting accruals.
     */
    List<ContractAccrual> traceBackTo(String kacCode, Integer traceBackToMonth, Integer yearMonth);

    /**
     * Works from ContractTerms entities and an actual business month, the kind of value
     * getActualYearMonth returns.
     */
    List<ContractAccrual> reverseAccrualWorkflow(List<ContractTerms> contractTermsCode, Integer actualYearMonth);

    /**
     * Identified by an adjust code together with a record id; success is reported as a Boolean.
     */
    Boolean manualAdjust(String adjustCode, Long id);

    /**
     * Returns manual confirmation records keyed by string for the given terms and month range;
     * this is the same map type the lump-sum and percentage handlers accept as
     * manualConfirmDataMap.
     */
    Map<String, ContractRebateManualConfirm> selectManualConfirmData(Integer minMonth, Integer yearMonth, List<String> termCodes);

    /**
     * Takes no arguments, so the records it works on are chosen inside the implementation.
     */
    Boolean calcManualConfirmAccrual();

    /**
     * Resolves calculation term DTOs from a contract type, a contract code and a list of term
     * codes.
     */
    List<ContractExpenseCalcDto> sourceTracingTermsList(String kacType, String kacCode, List<String> termsCodes);
}
