package com.renrelin.sip.contract.domain.contract.service.calc;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.date.LocalDateTimeUtil;
import com.renrelin.sip.closure.dto.ContractClosureAmountDto;
import com.renrelin.sip.closure.dto.ContractClosureCalcDto;
import com.renrelin.sip.closure.vo.ContractClosureAmountVO;
import com.renrelin.sip.contract.domain.contract.entity.ContractAccrual;
import com.renrelin.sip.contract.domain.contract.entity.ContractAccrualDetail;
import com.renrelin.sip.contract.domain.contract.entity.ContractSalesTarget;
import com.renrelin.sip.contract.domain.contract.entity.ExecResultSellIn;
import com.renrelin.sip.contract.domain.contract.repository.ContractAccrualDetailMapper;
import com.renrelin.sip.contract.domain.contract.repository.ContractAccrualMapper;
import com.renrelin.sip.contract.dto.ContractExpenseCalcDto;
import com.renrelin.sip.contract.dto.ContractSoldToListDTO;
import com.renrelin.sip.contract.enums.ContractCalculateBaseEnum;
import com.renrelin.sip.contract.enums.ContractFixEnum;
import com.renrelin.sip.contract.enums.KacTypeEnum;
import com.renrelin.sip.contract.utils.DateUtils;
import com.renrelin.sip.dataCenter.utils.DictUtil;
import com.google.common.collect.Lists;

import jakarta.annotation.Resource;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

@Service
public class AbstractCalcServiceImpl implements CalcService, PercentageCalcService, LumpSumCalcService, GuidelineCalcService {

    @Resource
    private DictUtil dictUtil;

    @Resource
    private ContractAccrualMapper contractAccrualMapper;


    @Resource
    private ContractAccrualDetailMapper contractAccrualDetailMapper;


    @Override
    public Boolean saveAccrual(List<ContractAccrual> dataList) {
        if (CollUtil.isNotEmpty(dataList)) {
            // Inserts go in chunks of 1000 to keep each batch statement bounded.
            List<List<ContractAccrual>> partitionList = Lists.partition(dataList, 1000);
            partitionList.forEach(item -> contractAccrualMapper.batchInsertContractAccrual(item));
            // Details come from every accrual, and those with a zero ts are dropped before insert.
            // A null ts or a null detail list would throw here.
            List<ContractAccrualDetail> detailList = dataList.stream()
                    .flatMap(item -> item.getAccrualDetailList().stream())
                    .filter(detail -> detail.getTs().compareTo(BigDecimal.ZERO) != 0)
                    .collect(Collectors.toList());

            if (CollUtil.isNotEmpty(detailList)) {
                List<List<ContractAccrualDetail>> partitionList2 = Lists.partition(detailList, 1000);
                partitionList2.forEach(item -> contractAccrualDetailMapper.batchInsertContractAccrualDetail(item));
            }
        }
        return Boolean.TRUE;
    }

    @Override
    public Boolean deleteCurrentMonthOldData(Integer yearMonth, String kacCode, List<String> termCodes, List<String> dateTypeExtendList) {
        // Both the accrual and detail rows for the month, kac and terms are removed. True means at
        // least one row of either kind was deleted.
        Integer accrualUpdateNum = contractAccrualMapper.deleteAccrual(yearMonth, kacCode, termCodes, dateTypeExtendList);
        Integer accrualDetailUpdateNum = contractAccrualDetailMapper.deleteAccrualDetail(yearMonth, kacCode, termCodes, dateTypeExtendList);
        return accrualUpdateNum > 0 || accrualDetailUpdateNum > 0;
    }

    @Override
    public List<ContractClosureAmountDto> closureAmountCalculation(ContractClosureCalcDto contractClosureCalcDto) {
        List<String> termCodes = contractClosureCalcDto.getClosureAmountList().stream().map(ContractClosureAmountDto::getTermsCode).distinct().collect(Collectors.toList());
        List<ContractExpenseCalcDto> termList = contractAccrualDetailMapper.getTermsListByDate(null, ContractFixEnum.PERCENTAGE.getCode(), null, null, null, termCodes, null, null, null);
        //只有百分比类型的KA协议才需要计算
        Map<String, ContractExpenseCalcDto> needCalcTermMap = termList.stream()
                .filter(item -> StringUtils.equals(item.getKacType(), KacTypeEnum.KA_CONTRACT.getCode()) && !StringUtils.equalsAnyIgnoreCase(item.getDirectCalcSalesBasis(), ContractCalculateBaseEnum.SELLIN.getCode(), ContractCalculateBaseEnum.SELLIN_TRADE_DISCOUNT.getCode(), ContractCalculateBaseEnum.SELLOUT.getCode()))
                .collect(Collectors.toMap(ContractExpenseCalcDto::getTermsCode, Function.identity()));
        if (CollUtil.isNotEmpty(needCalcTermMap)) {
            List<ContractAccrual> contractAccruals = new ArrayList<>(0);
            //查询物料信息到线程变量
            this.initMaterialData();
            //查询客户信息到线程变量
            this.initCustomer();
            //查询手工确认量比到线程变量
            this.initManualConfirm();
            //初始化客户映射数据，到线程变量
            this.initCustomerMappingData();
            //系列层级
            Set<String> seriesLevelSet = dictUtil.getValueNameMap("level_material_series").keySet();
            // Distinct expense months per term code, so each month is calculated once per term
            // even when several closure rows share it.
            Map<String, List<Integer>> needCalcExpenseMonthMapByTermCode = contractClosureCalcDto.getClosureAmountList().stream()
                    .collect(Collectors.groupingBy(ContractClosureAmountDto::getTermsCode, Collectors.collectingAndThen(
                                    Collectors.toCollection(ArrayList::new),
                                    list -> list.stream()
                                            .map(ContractClosureAmountDto::getExpenseMonth)
                                            .distinct()
                                            .collect(Collectors.toList())
                            )
                    ));
            //按条款编码分组的结案数据
            Map<String, List<ContractClosureAmountDto>> needCalcDtoMapByTermCode = contractClosureCalcDto.getClosureAmountList().stream().collect(Collectors.groupingBy(ContractClosureAmountDto::getTermsCode));
            needCalcExpenseMonthMapByTermCode.forEach((key, value) -> {
                ContractExpenseCalcDto term = needCalcTermMap.get(key);
                // Terms that did not pass the filter above are skipped, and their rows keep the
                // amount they already carry.
                if (term == null) {
                    return;
                }
                // The basis is forced to sell-in for this calculation because toDealInputGs writes
                // the input amounts into the sell-in style sales fields.
                term.setDirectCalcSalesBasis(ContractCalculateBaseEnum.SELLIN.getCode());
                value.forEach(expenseMonth -> {
                    LocalDate expenseDate = LocalDateTimeUtil.parseDate(expenseMonth.toString(), "yyyyMM");
                    //月度第一天
                    LocalDate firstDayOfMonth = DateUtils.getFirstDayOfMonth(expenseDate);
                    //季度第一天
                    LocalDate firstDayOfQuarter = DateUtils.getFirstDayOfQuarter(expenseDate);
                    List<Integer> quarterMonths = DateUtils.getQuarterMonths(firstDayOfQuarter);
                    //获取年度所有月份
                    List<Integer> yearMonths = DateUtils.getYearMonths(firstDayOfQuarter);
                    //设置销量目标的物料信息
                    term.setSalesTargetMaterialList(getTermMaterialList(seriesLevelSet, term.getSalesTargetRange()));
                    //设置计算返利的物料信息
                    term.setCalcMaterialList(getTermMaterialList(seriesLevelSet, term.getCalcRebateRange()));
                    // 处理生效年月
                    toDealEffectiveMonth(firstDayOfMonth, term, quarterMonths, yearMonths);
                    // Sales and targets are read from the effective start month set by
                    // toDealEffectiveMonth up to the expense month, so that call must come first.
                    Integer minMonth = term.getEffectiveStartMonth();
                    List<String> soldToList = term.getSoldToList().stream().map(ContractSoldToListDTO::getCode).collect(Collectors.toList());
                    //获取销量目标范围的销售数据
                    List<String> salesTargetMaterialList = term.getSalesTargetMaterialList().stream().distinct().collect(Collectors.toList());
                    List<ExecResultSellData> targetSalesList = getSalesList(minMonth, expenseMonth, soldToList, salesTargetMaterialList, null, Boolean.TRUE);
                    //获取实际完成量
                    List<String> calcMaterialList = term.getCalcMaterialList().stream().distinct().collect(Collectors.toList());
                    List<ExecResultSellData> calcSalesList = getSalesList(minMonth, expenseMonth, soldToList, calcMaterialList, null, Boolean.TRUE);
                    List<ExecResultSellData> inputGsList = toDealInputGs(expenseMonth, calcSalesList, needCalcDtoMapByTermCode, term);
                    Map<Long, List<ContractSalesTarget>> kaSalesTargetMap = getSalesTargetList(KacTypeEnum.KA_CONTRACT.getCode(), minMonth, expenseMonth).stream().collect(Collectors.groupingBy(ContractSalesTarget::getContractId));
                    // The empty lists and maps stand for inputs this closure calculation does not
                    // use.
                    contractAccruals.addAll(handlePercentageTerms(term, expenseMonth, targetSalesList, inputGsList, new ArrayList<>(0), new ArrayList<>(0), kaSalesTargetMap, new HashMap<>(0), new HashMap<>(0), new HashMap<>()));
                });
            });
            // toMap throws if two accruals produce the same closure key. Only rows whose dimension
            // key matches a key get a system amount, and all other rows are left as they are.
            Map<String, BigDecimal> tsMapByTermCode = contractAccruals.stream().collect(Collectors.toMap(ContractAccrual::getClosureAmountCalculationKey, ContractAccrual::getTs));
            contractClosureCalcDto.getClosureAmountList().forEach(item -> {
                if (tsMapByTermCode.containsKey(item.getDimensionKey())) {
                    item.setSystemCalculateAmount(tsMapByTermCode.get(item.getDimensionKey()));
                }
            });
        }
        // Runs on both paths to clear the thread-local data filled by the init calls. If an
        // exception is thrown earlier, this line is not reached.
        cleanupThreadLocalData();
        return contractClosureCalcDto.getClosureAmountList();
    }

    /**
     * 处理计算基数
     */
    private List<ExecResultSellData> toDealInputGs(Integer expenseMonth, List<ExecResultSellData> calcSalesList, Map<String, List<ContractClosureAmountDto>> needCalcDtoMapByTermCode, ContractExpenseCalcDto term) {
        List<ExecResultSellData> execResultList = new ArrayList<>();
        if (CollUtil.isNotEmpty(calcSalesList)) {
            List<ContractClosureAmountDto> closureAmountList = needCalcDtoMapByTermCode.get(term.getTermsCode());
            for (ContractSoldToListDTO soldTo : term.getSoldToList()) {
                List<ExecResultSellData> currentSoldToSalesList = calcSalesList.stream().filter(item -> StringUtils.equals(item.getSoldToCode(), soldTo.getCode())).collect(Collectors.toList());
                BigDecimal currentSoldToCalcTotalGs = currentSoldToSalesList.stream().map(item -> item.getGsSales(term.getDirectCalcSalesBasis(), term.getSalesWotax())).reduce(BigDecimal.ZERO, BigDecimal::add);
                // Input total for this sold-to, counting only closure rows of the current expense
                // month.
                BigDecimal currentSoldToInputTotalGs = closureAmountList.stream().filter(item -> StringUtils.equals(soldTo.getCode(), item.getSoldToCode()) && Objects.equals(item.getExpenseMonth(), expenseMonth)).map(ContractClosureAmountDto::getSalesAmount).reduce(BigDecimal.ZERO, BigDecimal::add);
                // Starts at the input total and loses each rounded share as it is assigned. What
                // is left is the rounding remainder.
                BigDecimal tailDifferenceGs = currentSoldToInputTotalGs;
                for (ExecResultSellData item : currentSoldToSalesList) {
                    BigDecimal gsSales = item.getGsSales(term.getDirectCalcSalesBasis(), term.getSalesWotax());
                    // Share of this line in the sold-to's calculated total. When that total is
                    // zero the third argument is passed as the fallback.
                    BigDecimal point = dividePoint(gsSales, currentSoldToCalcTotalGs, BigDecimal.ZERO);
                    // The input amount is spread in proportion to system sales and rounded to 2
                    // places. Example: input 1000, line 300 of 1200, share 0.25, gives 250.00.
                    BigDecimal inputGs = currentSoldToInputTotalGs.multiply(point).setScale(2, RoundingMode.HALF_UP);
                    // All four sales bases are overwritten with the same input amount, so later
                    // calculation gets the same base whichever basis and tax flag the term uses.
                    item.setGsvWithTax(inputGs);
                    item.setGsvWithoutTax(inputGs);
                    item.setNivWithTax(inputGs);
                    item.setNivWithoutTax(inputGs);
                    tailDifferenceGs = tailDifferenceGs.subtract(item.getGsvWithTax());
                }
                // Only the first entry of the list sorted by allocated amount, descending, gets
                // the rounding remainder, so the per-sold-to total equals the input total exactly.
                // Example: input 100.00 over three equal sales gives 33.33 each, leaving 0.01,
                // which goes to the first entry to make 33.34.
                List<ExecResultSellData> sortList = currentSoldToSalesList.stream().sorted(Comparator.comparing(ExecResultSellIn::getGsvWithTax).reversed()).collect(Collectors.toList());
                //尾部差异数据加入第一个数据
                if (tailDifferenceGs.compareTo(BigDecimal.ZERO) != 0) {
                    for (ExecResultSellData sales : sortList) {
                        BigDecimal add = tailDifferenceGs.add(sales.getGsvWithTax());
                        sales.setGsvWithTax(add);
                        sales.setGsvWithoutTax(add);
                        sales.setNivWithTax(add);
                        sales.setNivWithoutTax(add);
                        break;
                    }
                }
                execResultList.addAll(sortList);
            }
        } else {
            // With no system sales to spread over, each input closure row becomes a synthetic
            // sales row. It is tied to the first calculation material, so that list must not be
            // empty.
            List<String> soldToCodes = term.getSoldToList().stream().map(ContractSoldToListDTO::getCode).collect(Collectors.toList());
            List<ContractClosureAmountDto> closureAmountList = needCalcDtoMapByTermCode.get(term.getTermsCode());
            execResultList.addAll(closureAmountList.stream()
                    .filter(item -> soldToCodes.contains(item.getSoldToCode()) && Objects.equals(item.getExpenseMonth(), expenseMonth))
                    .map(item -> {
                        ExecResultSellData gsEntity = new ExecResultSellData();
                        gsEntity.setTpmFinancialMonth(expenseMonth);
                        gsEntity.setSoldToCode(item.getSoldToCode());
                        gsEntity.setGsvWithTax(item.getSalesAmount());
                        gsEntity.setGsvWithoutTax(item.getSalesAmount());
                        gsEntity.setNivWithTax(item.getSalesAmount());
                        gsEntity.setNivWithoutTax(item.getSalesAmount());
                        gsEntity.setMaterialCode(term.getCalcMaterialList().get(0));
                        return gsEntity;
                    }).collect(Collectors.toList()));
        }
        return execResultList;
    }


    @Override
    public List<ContractClosureAmountVO> manualCalculation(List<ContractClosureAmountDto> manualConfirmationList) {
        return manualConfirmationList.stream().map(item -> {
            ContractClosureAmountVO contractClosureAmountVO = new ContractClosureAmountVO();
            contractClosureAmountVO.setId(item.getId());
            // Total is the system amount times the reaching rate, rounded to 2 places. Example:
            // 1000 times 0.85 gives 850.00. A null in either value throws.
            contractClosureAmountVO.setTotalAmount(item.getSystemCalculateAmount().multiply(item.getCalcReachingRate()).setScale(2, RoundingMode.HALF_UP));
            contractClosureAmountVO.setClosureWithTaxAmount(item.getClosureWithTaxAmount());
            return contractClosureAmountVO;
        }).collect(Collectors.toList());
    }
}
