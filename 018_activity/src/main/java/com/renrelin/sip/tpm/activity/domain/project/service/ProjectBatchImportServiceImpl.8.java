package com.renrelin.sip.tpm.activity.domain.project.service;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.lang.TypeReference;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.json.JSONUtil;
import com.renrelin.excel.data.ExcelRowObj;
import com.renrelin.sip.base.service.TokenService;
import com.renrelin.sip.dataCenter.enums.MaterialScopeTabEnum;
import com.renrelin.sip.i18n.I18nUtil;
import com.renrelin.sip.model.TokenUser;
import com.renrelin.sip.tpm.activity.domain.activity.excel.data.BudgetControlData;
import com.renrelin.sip.tpm.activity.domain.activity.excel.data.ProjectImportData;
import com.renrelin.sip.tpm.activity.dto.ProjectFullDTO;
import com.renrelin.sip.tpm.activity.dto.ProjectInfoDTO;
import com.renrelin.sip.tpm.activity.dto.ProjectItemDTO;
import com.renrelin.sip.tpm.activity.dto.ProjectSpecialFundDTO;
import com.renrelin.sip.tpm.activity.enums.ProjectInfoParamsTypeEnum;
import com.renrelin.sip.tpm.activity.vo.ProjectItemSplitMonthVO;
import com.renrelin.sip.tpm.activity.vo.ProjectItemSplitVO;

import jakarta.annotation.Resource;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.MessageFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Service;

@Slf4j
@Service
public class ProjectBatchImportServiceImpl implements TokenService {

    @Resource
    private ThreadPoolTaskExecutor threadPoolTaskExecutor;



    /**
     * 多线程解析数据
     */
    private void analyzeImportData(Map<String, Map<String, List<ProjectImportData>>> batchData, TokenUser user,
                                   LocalDateTime dateTime, LocalDate dateNow, Map<String, List<String>> fileMap, Map<String, BudgetControlData> controlMap,
                                   Map<String, Long> buMap, Map<String, String> hierarchyMap,
                                   String budgetIsHaveTax, String activityType, List<ProjectFullDTO> list
    ) {
        // 总任务数
        int totalTasks = batchData.size();
        // 用于生成拆分明细序号的计数器
        AtomicInteger counter = new AtomicInteger();
        // One count per batch entry; with an empty batchData the count is zero and await returns
        // at once, leaving the list untouched.
        CountDownLatch downLatch = new CountDownLatch(totalTasks);
        log.info("开始解析数据，总任务数：{}", totalTasks);
        for (Map.Entry<String, Map<String, List<ProjectImportData>>> entry : batchData.entrySet()) {
            ProjectFullDTO projectFullDTO = new ProjectFullDTO();
            Map<String, List<ProjectImportData>> mainData = entry.getValue();
            projectFullDTO.setParamsType(ProjectInfoParamsTypeEnum.new_project);
            //使用线程解析
            threadPoolTaskExecutor.execute(() -> {
                ProjectInfoDTO projectInfoDTO = new ProjectInfoDTO();
                try {
                    log.debug("正在处理批次，键值为：{}", entry.getKey());
                    // Each project key is expected to hold at least one item group with at least
                    // one row; the first row supplies all project-level fields.
                    ProjectImportData first = mainData.values().iterator().next().get(0);
                    List<Integer> rowIndexList = mainData.values().stream().flatMap(List::stream).map(ExcelRowObj::getRowIndex).collect(Collectors.toList());
                    projectInfoDTO.setRowIndexList(rowIndexList);

                    if (!buMap.containsKey(first.getBusinessZoneId())) {
                        projectInfoDTO.getMessageList().add(I18nUtil.getMessage("业务空间无效"));
                    } else {
                        projectInfoDTO.setBusinessZoneId(buMap.get(first.getBusinessZoneId()));
                    }
                    projectInfoDTO.setProjectType(activityType);
                    projectInfoDTO.setProjectName(first.getProjectName());
                    setDimensionFields(first.getProjectTheme(), projectInfoDTO::setProjectTheme, null);

                    // Project dates span the earliest row start to the latest row end across all
                    // items; a null start or end date on any row makes the comparator throw, which
                    // lands in the catch block.
                    projectInfoDTO.setProjectStartDate(mainData.values().stream().flatMap(List::stream).min(Comparator.comparing(ProjectImportData::getStartDate)).orElse(new ProjectImportData()).getStartDate());
                    projectInfoDTO.setProjectEndDate(mainData.values().stream().flatMap(List::stream).max(Comparator.comparing(ProjectImportData::getEndDate)).orElse(new ProjectImportData()).getEndDate());
                    // A reversed range and a cross-year range are reported separately; only the
                    // first applies when both hold.
                    if (projectInfoDTO.getProjectEndDate().isBefore(projectInfoDTO.getProjectStartDate())) {
                        projectInfoDTO.getMessageList().add(I18nUtil.getMessage("活动结束时间不能大于活动开始时间"));
                    } else if (projectInfoDTO.getProjectEndDate().getYear() != projectInfoDTO.getProjectStartDate().getYear()) {
                        projectInfoDTO.getMessageList().add(I18nUtil.getMessage("方案不允许跨年"));
                    }
                    projectInfoDTO.setApplyEndDate(projectInfoDTO.getProjectEndDate().format(DateTimeFormatter.ofPattern("yyyy-MM-dd")));

                    projectInfoDTO.setIsSpecialFund(first.getIsSpecialFund());

                    projectInfoDTO.setNeedSplitDown(first.getNeedSplitDown());

                    if (Boolean.TRUE.equals(projectInfoDTO.getNeedSplitDown())) {
                        if (ObjectUtil.isEmpty(first.getSplitDownToLevel())) {
                            projectInfoDTO.getMessageList().add(I18nUtil.getMessage("需要二次分解时,要求分解层级不能为空"));
                        } else if (!hierarchyMap.containsKey(first.getSplitDownToLevel())) {
                            projectInfoDTO.getMessageList().add(I18nUtil.getMessage("要求分解层级无效"));
                        } else {
                            // The hierarchy map value is parsed as an integer; a non-numeric value
                            // throws and fails the whole project.
                            projectInfoDTO.setSplitDownToLevel(Integer.parseInt(hierarchyMap.get(first.getSplitDownToLevel())));
                        }
                    }
                    projectInfoDTO.setPurposeAndMechanism(first.getPurposeAndMechanism());

                    projectInfoDTO.setPlanGs(first.getPlanGs());

                    List<String> fileList = mainData.values().stream()
                            .flatMap(List::stream)
                            .map(ProjectImportData::getAttachment)
                            .filter(StringUtils::isNotBlank)
                            .map(s -> s.split(","))
                            .flatMap(Arrays::stream)
                            .collect(Collectors.toList());

                    // Every attachment name must resolve; if any is missing no file ids are set at
                    // all, and one name may map to several ids.
                    List<String> notFindNameList = fileList.stream().filter(item -> !fileMap.containsKey(item)).collect(Collectors.toList());

                    if (CollUtil.isNotEmpty(notFindNameList)) {
                        projectInfoDTO.getMessageList().add(I18nUtil.getMessage("附件:") + String.join(",", notFindNameList) + I18nUtil.getMessage("不存在"));
                    } else {
                        List<String> idList = fileList.stream().map(fileMap::get).flatMap(Collection::stream).collect(Collectors.toList());
                        projectInfoDTO.setAttachmentFileIds(idList);
                    }
                    projectInfoDTO.setApplyUserId(user.getUserId());
                    projectInfoDTO.setApplyUserName(user.getUserName());
                    projectInfoDTO.setApplyTime(dateTime);
                    // A project counts as back-dated when its start is before today's date passed
                    // in by the caller.
                    projectInfoDTO.setIsDateBack(projectInfoDTO.getProjectStartDate().isBefore(dateNow));
                    projectInfoDTO.setDateBackReason(first.getDateBackReason());


                    List<ProjectItemDTO> projectItemListDTO = new ArrayList<>();
                    // Item detail indexes start at 1 and follow the iteration order of mainData.
                    int itemsIndex = 1;
                    // 生成费用 活动data
                    for (Map.Entry<String, List<ProjectImportData>> mapEntry : mainData.entrySet()) {
                        ProjectItemDTO projectItemDTO = new ProjectItemDTO();
                        List<ProjectImportData> value = mapEntry.getValue();
                        ProjectImportData itemsData = value.get(0);
                        List<Integer> rowIndexList1 = value.stream().map(ExcelRowObj::getRowIndex).collect(Collectors.toList());
                        projectItemDTO.setRowIndexList(rowIndexList1);
                        projectItemDTO.setDetailIndex(itemsIndex++);

                        setDimensionFields(itemsData.getExpenseType(), projectItemDTO::setExpenseTypeCode, null);
                        setDimensionFields(itemsData.getExecutiveSystem(), projectItemDTO::setExecutiveSystem, null);
                        setDimensionFields(itemsData.getExecutionTemplate(), projectItemDTO::setExecutionTemplate, null);

                        List<String> paymentMethod = new ArrayList<>();
                        // Payment method is required here; a null value throws on split.
                        List.of(itemsData.getPaymentMethod().split(",")).forEach(item -> setDimensionFields(item, paymentMethod::add, null));
                        projectItemDTO.setPaymentType(paymentMethod.stream().distinct().collect(Collectors.toList()));
                        projectItemDTO.setStartDate(itemsData.getStartDate());
                        projectItemDTO.setEndDate(itemsData.getEndDate());

                        List<Integer> month = new ArrayList<>();
                        // When the item dates are reversed, the month list stays empty and the
                        // month-coverage check further down is skipped.
                        if (projectItemDTO.getEndDate().isBefore(projectItemDTO.getStartDate())) {
                            projectItemDTO.getMessageList().add(I18nUtil.getMessage("活动结束时间不能大于活动开始时间"));
                        } else {
                            month.addAll(getMonthsBetween(projectItemDTO.getStartDate(), projectItemDTO.getEndDate()));
                        }

                        projectItemDTO.setApplyEndDate(itemsData.getApplyEndDate());
                        if (!isDateInRange(projectItemDTO.getApplyEndDate(), projectItemDTO.getStartDate(), projectItemDTO.getEndDate())) {
                            projectItemDTO.getMessageList().add(I18nUtil.getMessage("活动申请截止时间需要在开始结束区间内"));
                        }
                        projectItemDTO.setTaxRate(itemsData.getTaxRate());
                        projectItemDTO.setPlanGs(itemsData.getPlanGs());


                        BigDecimal amount = itemsData.getAmount();
                        // With budgetIsHaveTax "1" the imported amount includes tax and the net
                        // amount is derived, e.g. 113 at rate 0.13 gives 100.00; otherwise 100 at
                        // 0.13 gives 113.00. Tax rate must be non-null.
                        if (StringUtils.equals(budgetIsHaveTax, "1")) {
                            projectItemDTO.setAmountWithTax(amount);
                            projectItemDTO.setAmountWithoutTax(amount.divide(BigDecimal.ONE.add(itemsData.getTaxRate()), 2, RoundingMode.HALF_UP));
                        } else {
                            projectItemDTO.setAmountWithoutTax(amount);
                            projectItemDTO.setAmountWithTax(amount.multiply(BigDecimal.ONE.add(itemsData.getTaxRate())).setScale(2, RoundingMode.HALF_UP));
                        }

                        // Plan ratio is a percentage of planGs with two decimals, e.g. 25 / 200 =
                        // 0.1250 → 12.50; a null or zero planGs gives 0 instead of dividing by
                        // zero. It uses the imported amount, whichever tax mode applies.
                        projectItemDTO.setPlanRatio(projectItemDTO.getPlanGs() == null || projectItemDTO.getPlanGs().compareTo(BigDecimal.ZERO) == 0
                                ? BigDecimal.ZERO
                                : amount.divide(projectItemDTO.getPlanGs(), 4, RoundingMode.HALF_UP).multiply(BigDecimal.valueOf(100)).setScale(2, RoundingMode.HALF_UP));

                        if (StringUtils.isNotBlank(itemsData.getHierarchyRange())) {
                            List<String> hierRange = new ArrayList<>();
                            List.of(itemsData.getHierarchyRange().split(",")).forEach(item -> setDimensionFields(item, hierRange::add, null));
                            projectItemDTO.setHierarchyRange(hierRange.stream().distinct().collect(Collectors.toList()));
                        }
                        if (StringUtils.isNotBlank(itemsData.getChannelRange())) {
                            projectItemDTO.setChannelRange(Arrays.stream(itemsData.getChannelRange().split(",")).distinct().collect(Collectors.toList()));
                        }
                        if (StringUtils.isNotBlank(itemsData.getDistributorTypeRange())) {
                            projectItemDTO.setDistributorTypeRange(Arrays.stream(itemsData.getDistributorTypeRange().split(",")).distinct().collect(Collectors.toList()));
                        }
                        if (StringUtils.isNotBlank(itemsData.getAccountGroupRange())) {
                            projectItemDTO.setAccountGroupRange(Arrays.stream(itemsData.getAccountGroupRange().split(",")).distinct().collect(Collectors.toList()));
                        }
                        if (StringUtils.isNotBlank(itemsData.getSoldToRange())) {
                            projectItemDTO.setSoldToRange(Arrays.stream(itemsData.getSoldToRange().split(",")).distinct().collect(Collectors.toList()));
                        }
                        if (StringUtils.isNotBlank(itemsData.getMaterialTagTypeRange())) {// 产品范围类型传入是编码，直接存
                            setDimensionFields(itemsData.getMaterialTagTypeRange(), projectItemDTO::setMaterialTagType, null);
                        }
                        // Material ranges are skipped for the ALL scope; tag scope requires every
                        // value to parse as a long, SKU and any other type keep the raw codes.
                        if (!MaterialScopeTabEnum.ALL.code.equals(projectItemDTO.getMaterialTagType()) && StringUtils.isNotBlank(itemsData.getMaterialSeriesRange())) {

                            List<String> materialRange = new ArrayList<>();
                            List.of(itemsData.getMaterialSeriesRange().split(",")).forEach(item -> setDimensionFields(item, materialRange::add, null));
                            if (MaterialScopeTabEnum.TAG.code.equals(projectItemDTO.getMaterialTagType())) {
                                if (!isLongValue(materialRange)) {
                                    projectItemDTO.getMessageList().add(I18nUtil.getMessage("产品标签无效"));
                                } else {
                                    projectItemDTO.setMaterialTag(materialRange.stream().distinct().map(Long::valueOf).collect(Collectors.toList()));
                                }
                            } else if (MaterialScopeTabEnum.SKU.code.equals(projectItemDTO.getMaterialTagType())) {
                                // 活动的sku直接存
                                projectItemDTO.setMaterialRange(materialRange.stream().distinct().collect(Collectors.toList()));
                            } else {
                                projectItemDTO.setMaterialSeriesRange(materialRange.stream().distinct().collect(Collectors.toList()));
                            }
                        }

                        if (StringUtils.isNotBlank(itemsData.getStoreRetailAttributeRange())) {
                            projectItemDTO.setStoreRetailAttributeRange(Arrays.stream(itemsData.getStoreRetailAttributeRange().split(",")).distinct().collect(Collectors.toList()));
                        }
                        if (StringUtils.isNotBlank(itemsData.getStoreCityLevelRange())) {
                            projectItemDTO.setStoreCityLevelRange(Arrays.stream(itemsData.getStoreCityLevelRange().split(",")).distinct().collect(Collectors.toList()));
                        }
                        if (StringUtils.isNotBlank(itemsData.getStoreAreaLevelRange())) {
                            projectItemDTO.setStoreAreaLevelRange(Arrays.stream(itemsData.getStoreAreaLevelRange().split(",")).distinct().collect(Collectors.toList()));
                        }
                        if (StringUtils.isNotBlank(itemsData.getStoreStatsRange())) {
                            projectItemDTO.setStoreStatsRange(Arrays.stream(itemsData.getStoreStatsRange().split(",")).distinct().collect(Collectors.toList()));
                        }
                        if (StringUtils.isNotBlank(itemsData.getStoreRange())) {
                            projectItemDTO.setStoreRange(Arrays.stream(itemsData.getStoreRange().split(",")).distinct().collect(Collectors.toList()));
                        }

                        // Rows of one item are grouped by split dimension; a null split dimension
                        // makes groupingBy throw.
                        Map<String, List<ProjectImportData>> splitDimensionMap = mapEntry.getValue().stream().collect(Collectors.groupingBy(ProjectImportData::getSplitDimension));
                        List<ProjectItemSplitVO> projectItemSplitDTOList = new ArrayList<>();
                        for (Map.Entry<String, List<ProjectImportData>> splitDimensionEntry : splitDimensionMap.entrySet()) {
                            // 同一拆分维度下不允许重复定义同一个月份的数据
                            long count = splitDimensionEntry.getValue().stream().collect(Collectors.groupingBy(ProjectImportData::getSplitMonth)).entrySet().stream()
                                    .filter(item -> item.getValue().size() > 1).count();
                            if (count > 0) {
                                projectItemDTO.getMessageList().add(I18nUtil.getMessage("相同维度下,不允许存在一样月份的拆分数据"));
                                // A dimension with duplicate months is dropped from the splits
                                // entirely, not only flagged.
                                continue;
                            }
                            ProjectImportData splitData = splitDimensionEntry.getValue().get(0);
                            ProjectItemSplitVO projectItemSplit = new ProjectItemSplitVO();
                            List<Integer> rowIndexList2 = splitDimensionEntry.getValue().stream().map(ExcelRowObj::getRowIndex).collect(Collectors.toList());
                            projectItemSplit.setRowIndexList(rowIndexList2);
                            projectItemSplit.setLevel(0);
                            setDimensionFields(splitData.getHierarchy(), projectItemSplit::setHierarchyCode, projectItemSplit::setHierarchyName);

                            projectItemSplit.setSplitUserId(user.getUserId());
                            projectItemSplit.setSplitUserName(user.getUserName());
                            projectItemSplit.setSplitTime(dateTime);

                            // The split total is the sum of its monthly amounts, converted with
                            // the item's tax rate like the item amount.
                            BigDecimal sum = splitDimensionEntry.getValue().stream().map(ProjectImportData::getSplitAmount).reduce(BigDecimal.ZERO, BigDecimal::add);
                            if (StringUtils.equals(budgetIsHaveTax, "1")) {
                                projectItemSplit.setAmountWithTax(sum);
                                projectItemSplit.setAmountWithoutTax(sum.divide(BigDecimal.ONE.add(itemsData.getTaxRate()), 2, RoundingMode.HALF_UP));
                            } else {
                                projectItemSplit.setAmountWithoutTax(sum);
                                projectItemSplit.setAmountWithTax(sum.multiply(BigDecimal.ONE.add(itemsData.getTaxRate())).setScale(2, RoundingMode.HALF_UP));
                            }
                            projectItemSplit.setTaxRate(itemsData.getTaxRate());


                            setDimensionFields(splitData.getMaterialTagType(), projectItemSplit::setMaterialTagType, null);

                            if (!MaterialScopeTabEnum.ALL.code.equals(projectItemSplit.getMaterialTagType()) && StringUtils.isNotBlank(splitData.getMaterialRange())) {
                                List<String> materialRangeList = new ArrayList<>();
                                List.of(splitData.getMaterialRange().split(",")).forEach(item -> setDimensionFields(item, materialRangeList::add, null));
                                if (MaterialScopeTabEnum.TAG.code.equals(projectItemSplit.getMaterialTagType())) {
                                    if (!isLongValue(materialRangeList)) {
                                        projectItemSplit.getMessageList().add(I18nUtil.getMessage("产品标签无效"));
                                    } else {
                                        projectItemSplit.setMaterialTag(materialRangeList.stream().distinct().map(Long::valueOf).collect(Collectors.toList()));
                                    }
                                } else if (MaterialScopeTabEnum.SKU.code.equals(projectItemSplit.getMaterialTagType())) {
                                    projectItemSplit.setMaterialRange(materialRangeList.stream().distinct().collect(Collectors.toList()));
                                } else {
                                    projectItemSplit.setMaterialSeriesRange(materialRangeList.stream().distinct().collect(Collectors.toList()));
                                }
                            }

                            List<ProjectItemSplitMonthVO> monthVo = splitDimensionEntry.getValue().stream().map(item -> {
                                ProjectItemSplitMonthVO monthVO = new ProjectItemSplitMonthVO();
                                monthVO.setYearMonth(item.getSplitMonth());
                                if (StringUtils.equals(budgetIsHaveTax, "1")) {
                                    monthVO.setAmountWithTax(item.getSplitAmount());
                                    monthVO.setAmountWithoutTax(item.getSplitAmount().divide(BigDecimal.ONE.add(itemsData.getTaxRate()), 2, RoundingMode.HALF_UP));
                                } else {
                                    monthVO.setAmountWithoutTax(item.getSplitAmount());
                                    monthVO.setAmountWithTax(item.getSplitAmount().multiply(BigDecimal.ONE.add(itemsData.getTaxRate())).setScale(2, RoundingMode.HALF_UP));
                                }
                                return monthVO;
                            }).collect(Collectors.toList());
                            projectItemSplit.setMonthVo(monthVo);
                            // Each split must list exactly the months of the item period, e.g. Jan
                            // to Mar needs three entries, one each for Jan, Feb and Mar; the size
                            // check catches extra months and the containment check catches wrong
                            // ones.
                            if (CollUtil.isNotEmpty(month) && (projectItemSplit.getMonthVo().size() != month.size() || projectItemSplit.getMonthVo().stream().anyMatch(item -> !month.contains(item.getYearMonth())))) {
                                projectItemDTO.getMessageList().add(I18nUtil.getMessage("拆分数据没有涵盖费用区间所有月份或超过费用区间"));
                            }
                            // Split detail indexes come from the current time plus a counter
                            // shared by all tasks, so two splits created in the same millisecond
                            // in different threads still get different values, e.g. 1700000000000
                            // + 0 and 1700000000000 + 1.
                            projectItemSplit.setDetailIndex(System.currentTimeMillis() + counter.getAndIncrement());
                            projectItemSplitDTOList.add(projectItemSplit);
                        }
                        projectItemDTO.setItemSplitVo(projectItemSplitDTOList);
                        projectItemListDTO.add(projectItemDTO);
                    }

                    // Applied amount is the sum over items in the same tax basis as the imported
                    // figures.
                    projectInfoDTO.setApplyAmount(projectItemListDTO.stream()
                            .map(item -> (StringUtils.equals(budgetIsHaveTax, "1") ? item.getAmountWithTax() : item.getAmountWithoutTax()))
                            .reduce(BigDecimal.ZERO, BigDecimal::add));

                    projectInfoDTO.setPlanRatio(projectInfoDTO.getPlanGs() == null || projectInfoDTO.getPlanGs().compareTo(BigDecimal.ZERO) == 0
                            ? BigDecimal.ZERO
                            : projectInfoDTO.getApplyAmount().divide(projectInfoDTO.getPlanGs(), 4, RoundingMode.HALF_UP).multiply(BigDecimal.valueOf(100)).setScale(2, RoundingMode.HALF_UP));

                    // Budget control data is looked up by the first row's budget code only; when
                    // absent no special fund list is built.
                    BudgetControlData budgetControlData = controlMap.get(first.getBudgetCode());
                    if (budgetControlData == null) {
                        projectInfoDTO.getMessageList().add(I18nUtil.getMessage("预算维度不存在"));
                    } else {
                        // 解析按月份的控制维度、分配维度ID映射
                        Map<String, Long> controlMapData = ObjectUtil.isNotEmpty(budgetControlData.getControlDimensionIdMap())
                                ? JSONUtil.toBean(budgetControlData.getControlDimensionIdMap(), new TypeReference<Map<String, Long>>() {
                        }, true)
                                : Map.of();
                        Map<String, Long> allocationMapData = ObjectUtil.isNotEmpty(budgetControlData.getAllocationDimensionIdMap())
                                ? JSONUtil.toBean(budgetControlData.getAllocationDimensionIdMap(), new TypeReference<Map<String, Long>>() {
                        }, true)
                                : Map.of();
                        // Monthly amounts are totalled across all items and splits, merging equal
                        // year-months by addition; the year-month integer then keys the control
                        // and allocation id maps as a string.
                        Map<Integer, BigDecimal> map1 = projectItemListDTO.stream()
                                .flatMap(item -> item.getItemSplitVo().stream())
                                .flatMap(vo -> vo.getMonthVo().stream())
                                .collect(Collectors.toMap(ProjectItemSplitMonthVO::getYearMonth,
                                        item -> StringUtils.equals(budgetIsHaveTax, "1") ? item.getAmountWithTax() : item.getAmountWithoutTax(), BigDecimal::add));

                        List<ProjectSpecialFundDTO> collect2 = map1.entrySet().stream().map(item -> {
                            // Each fund row starts as a property copy of the budget control data,
                            // then gets its own month, name and amount.
                            ProjectSpecialFundDTO projectSpecialFund = BeanUtil.copyProperties(budgetControlData, ProjectSpecialFundDTO.class);
                            projectSpecialFund.setIndex(0);
                            projectSpecialFund.setAllocationTime(String.valueOf(item.getKey()));
                            projectSpecialFund.setAllocationTimeName(convertToMonthFormat(item.getKey()));
                            projectSpecialFund.setTs(item.getValue());
                            String allocationTime = projectSpecialFund.getAllocationTime();
                            // A month gets ids only when both maps contain it; otherwise the fund
                            // row is kept without ids and the project is flagged for that month.
                            if (controlMapData.containsKey(allocationTime) && allocationMapData.containsKey(allocationTime)) {
                                projectSpecialFund.setControlDimensionId(controlMapData.get(allocationTime));
                                projectSpecialFund.setAllocationDimensionId(allocationMapData.get(allocationTime));
                            } else {
                                projectInfoDTO.getMessageList().add(MessageFormat.format(I18nUtil.getMessage("所选预算维度不存在: {0}月份的预算"), projectSpecialFund.getAllocationTime()));
                            }
                            return projectSpecialFund;
                        }).collect(Collectors.toList());
                        projectFullDTO.setProjectSpecialFundList(collect2);
                    }

                    projectFullDTO.setProjectInfo(projectInfoDTO);

                    projectFullDTO.setItemDto(projectItemListDTO);
                    log.debug("成功处理批次：{}", entry.getKey());
                } catch (Exception e) {
                    log.error("多线程解析数据异常:{} ", entry.getKey(), e);
                    projectFullDTO.setProjectInfo(projectInfoDTO);
                    projectFullDTO.getMessageList().add("解析数据异常, 请联系管理员! {" + e.getMessage() + "}");
                } finally {
                    // Every task adds its DTO to the shared list exactly once, even after an
                    // exception, so the list size matches the task count once the latch opens. The
                    // list is filled from pool threads concurrently, so the caller must pass a
                    // collection that tolerates concurrent add.
                    list.add(projectFullDTO);
                    // Counting down in finally guarantees the latch reaches zero even when parsing
                    // throws; otherwise await below would block forever.
                    downLatch.countDown();
                }

            });
        }
        // Blocks the calling thread until every submitted task has counted down; results in the
        // list are in completion order, not in batchData order.
        try {
            downLatch.await();
            log.info("数据解析完成，所有任务已完成");
        } catch (InterruptedException e) {
            log.error("多线程等待异常: ", e);
            // An interrupt while waiting is rethrown unchecked, and tasks still running keep
            // adding to the list afterwards.
            throw new RuntimeException(e);
        }
    }

}
