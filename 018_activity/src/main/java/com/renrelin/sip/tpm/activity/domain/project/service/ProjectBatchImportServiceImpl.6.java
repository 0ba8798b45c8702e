package com.renrelin.sip.tpm.activity.domain.project.service;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.ObjectUtil;
import com.renrelin.excel.config.Constants;
import com.renrelin.sip.base.service.TokenService;
import com.renrelin.sip.dataCenter.dto.DcPaymentDto;
import com.renrelin.sip.dataCenter.enums.MaterialScopeTabEnum;
import com.renrelin.sip.dataCenter.vo.CustomerVO;
import com.renrelin.sip.dataCenter.vo.ExpenseVO;
import com.renrelin.sip.dataCenter.vo.HierarchyVO;
import com.renrelin.sip.dataCenter.vo.MaterialSeriesVO;
import com.renrelin.sip.dataCenter.vo.MaterialVO;
import com.renrelin.sip.dataCenter.vo.PaymentMethodVo;
import com.renrelin.sip.dataCenter.vo.ProjectThemeVO;
import com.renrelin.sip.dataCenter.vo.StoreVO;
import com.renrelin.sip.dataCenter.vo.TagVO;
import com.renrelin.sip.i18n.I18nUtil;
import com.renrelin.sip.tpm.activity.dto.DimensionWithoutTimeDTO;
import com.renrelin.sip.tpm.activity.dto.ProjectFullDTO;
import com.renrelin.sip.tpm.activity.dto.ProjectInfoDTO;
import com.renrelin.sip.tpm.activity.dto.ProjectItemDTO;
import com.renrelin.sip.tpm.activity.dto.ProjectSpecialFundDTO;
import com.renrelin.sip.tpm.activity.vo.ProjectItemSplitVO;
import com.renrelin.sip.tpm.budget.vo.BudgetDimensionsControlVO;

import jakarta.annotation.Resource;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Service;

@Service
@Slf4j
public class ProjectBatchImportServiceImpl  implements TokenService {

    @Resource
    private ThreadPoolTaskExecutor threadPoolTaskExecutor;

    /**
     * Validates the projects concurrently on the thread pool and records the messages on each
     * project, its items and their splits; blocks until every project has been checked.
     */
    private void checkData(List<ProjectFullDTO> projectFullDTOList, Map<Long, BudgetDimensionsControlVO> budgetMap, Map<String, ExpenseVO> expenseMap, Map<String, List<DcPaymentDto>> taxRateMap, Map<String, String> materialTypeMap, Map<String, Map<String, MaterialSeriesVO>> materialSeriesScopeMap, Map<Long, TagVO> tagMap, Map<String, MaterialVO> materialMap, Map<Long, Map<String, HierarchyVO>> hierarchyMapByBu, Map<String, String> channelMap, Map<String, Map<String, String>> dictMap, Map<String, String> accountGroupDataMap, Map<String, CustomerVO> soldToDataMap, Map<String, StoreVO> storeMap, String coInvestment, Map<String, ProjectThemeVO> projectThemeMap) {
        //待校验数据
        int taskCount = projectFullDTOList.size();
        CountDownLatch downLatch = new CountDownLatch(taskCount);
        log.info("开始校验数据，总任务数：{}", taskCount);
        for (ProjectFullDTO projectFullDTO : projectFullDTOList) {
            // Each project is checked on its own pool thread, and tasks write only to their own
            // project's objects. The shared lookup maps are only read. If they were written during
            // the run, concurrent access would not be safe.
            threadPoolTaskExecutor.execute(() -> {
                try {
                    ProjectInfoDTO projectInfo = projectFullDTO.getProjectInfo();
                    // A business zone with no hierarchy data gives an empty map, so every split
                    // organisation and range entry in that zone is reported as invalid.
                    Map<String, HierarchyVO> hierarchyMap = hierarchyMapByBu.getOrDefault(projectInfo.getBusinessZoneId(), new HashMap<>());
                    if (Boolean.TRUE.equals(projectInfo.getIsDateBack()) && StringUtils.isBlank(projectInfo.getDateBackReason())) {
                        projectFullDTO.getProjectInfo().getMessageList().add(I18nUtil.getMessage("倒签时,倒签原因不能为空"));
                    }
                    //预算维度和预算方案
                    List<Long> controlDimensionIds = projectFullDTO.getProjectSpecialFundList().stream().map(ProjectSpecialFundDTO::getControlDimensionId).collect(Collectors.toList());
                    // The fund rows are only copied and checked when at least one control
                    // dimension id is known. If one id matches and another doesn't, the loop below
                    // gets null for the unknown one, and BeanUtil.copyProperties or
                    // getBusinessZoneId fails. That failure lands in the catch block as a single
                    // generic message for the project.
                    if (controlDimensionIds.stream().noneMatch(budgetMap::containsKey)) {
                        projectFullDTO.getProjectInfo().getMessageList().add(I18nUtil.getMessage("预算维度不存在"));
                    } else {
                        for (ProjectSpecialFundDTO budget : projectFullDTO.getProjectSpecialFundList()) {
                            BudgetDimensionsControlVO budgetDimensionsControlVO = budgetMap.get(budget.getControlDimensionId());
                            // Copies the budget dimension onto the fund row, skipping "id" so the
                            // row keeps its own id. Later steps read the copied fields, such as
                            // the hierarchy code used in the co-investment check.
                            BeanUtil.copyProperties(budgetDimensionsControlVO, budget, "id");
                            if (!budgetDimensionsControlVO.getBusinessZoneId().equals(projectInfo.getBusinessZoneId())) {
                                projectFullDTO.getProjectInfo().getMessageList().add(I18nUtil.getMessage("单据业务空间与预算业务空间不一致"));
                            }
                        }
                        // Sums ts over every special-fund row, using BigDecimal.ZERO when the list
                        // is empty. compareTo is used rather than equals so that scale differences
                        // don't count, e.g. 100.00 against 100 passes. A null ts on any row, or a
                        // null apply amount, throws inside the task.
                        if (projectFullDTO.getProjectSpecialFundList().stream().map(ProjectSpecialFundDTO::getTs).reduce(BigDecimal.ZERO, BigDecimal::add).compareTo(projectInfo.getApplyAmount()) != 0) {
                            projectFullDTO.getProjectInfo().getMessageList().add(I18nUtil.getMessage("预算的总金额不等于条款总金额"));
                        }
                        //共投
                        if (StringUtils.equals("0", coInvestment)) {
                            // When coInvestment is "0", all fund rows of a project must share a
                            // single hierarchy code.
                            if (projectFullDTO.getProjectSpecialFundList().stream().map(DimensionWithoutTimeDTO::getHierarchyCode).distinct().count() > 1) {
                                projectFullDTO.getProjectInfo().getMessageList().add(I18nUtil.getMessage("方案预算不能共投"));
                            }
                        }
                    }
                    if (StringUtils.isNotBlank(projectInfo.getProjectTheme())) {
                        if (!projectThemeMap.containsKey(projectInfo.getProjectTheme())) {
                            projectFullDTO.getProjectInfo().getMessageList().add(I18nUtil.getMessage("项目主题无效"));
                        }
                    }
                    // These are the scope types named by the enum. A material tag type that isn't
                    // among them is treated as a series-structure type and is looked up in
                    // materialSeriesScopeMap.
                    List<String> materialScopeTabTypes = Arrays.stream(MaterialScopeTabEnum.values()).map(item -> item.code).collect(Collectors.toList());
                    for (ProjectItemDTO itemDTO : projectFullDTO.getItemDto()) {
                        //方案
                        ExpenseVO expenseVO = expenseMap.get(itemDTO.getExpenseTypeCode());
                        // Dictionary groups are looked up by key. A missing group behaves as an
                        // empty dictionary, so any non-blank value is rejected.
                        if (StringUtils.isNotBlank(itemDTO.getExecutiveSystem()) && !dictMap.getOrDefault("executive_system", new HashMap<>()).containsKey(itemDTO.getExecutiveSystem())) {
                            itemDTO.getMessageList().add(I18nUtil.getMessage("执行系统无效"));
                        }
                        if (StringUtils.isNotBlank(itemDTO.getExecutionTemplate()) && !dictMap.getOrDefault("execution_template", new HashMap<>()).containsKey(itemDTO.getExecutionTemplate())) {
                            itemDTO.getMessageList().add(I18nUtil.getMessage("执行模板无效"));
                        }
                        if (expenseVO == null) {
                            itemDTO.getMessageList().add(I18nUtil.getMessage("方案类型无效"));
                        } else {
                            //核销方式和税率
                            List<String> paymentMethods = CollUtil.isNotEmpty(expenseVO.getPaymentMethodDto()) ? expenseVO.getPaymentMethodDto().stream().map(PaymentMethodVo::getPaymentMethod).collect(Collectors.toList()) : List.of();
                            // Every payment type on the item must appear among the methods of the
                            // expense type. When the expense type has no methods, any non-empty
                            // selection fails.
                            if (CollUtil.isNotEmpty(itemDTO.getPaymentType()) && !new HashSet<>(paymentMethods).containsAll(itemDTO.getPaymentType())) {
                                itemDTO.getMessageList().add(I18nUtil.getMessage("核销方式无效"));
                            } else {
                                // Rounds to two places half-up so that it matches the entries in
                                // taxRateCode. For example, 0.065 becomes "0.07", and 13 becomes
                                // "13.00". This branch runs even when the payment type list is
                                // empty. An empty list finds no entry and reports an invalid tax
                                // rate, and a null tax rate throws.
                                String taxRate = itemDTO.getTaxRate().setScale(2, RoundingMode.HALF_UP).toString();
                                // taxRateCode holds a comma-separated list of codes. The item
                                // passes if any of its payment types has an entry listing the
                                // rounded rate as an exact string.
                                DcPaymentDto dcPaymentDto = itemDTO.getPaymentType().stream().map(item -> taxRateMap.getOrDefault(item, List.of())).flatMap(Collection::stream).filter(item -> List.of(item.getTaxRateCode().split(",")).contains(taxRate)).findFirst().orElse(null);
                                if (dcPaymentDto == null) {
                                    itemDTO.getMessageList().add(I18nUtil.getMessage("税率无效"));
                                }
                            }
                        }
                        //金额
                        if (itemDTO.getAmountWithTax().compareTo(BigDecimal.ZERO) < 0 || itemDTO.getAmountWithoutTax().compareTo(BigDecimal.ZERO) < 0) {
                            itemDTO.getMessageList().add(I18nUtil.getMessage("申请金额不能小于0"));
                        }
                        //产品范围
                        if (StringUtils.isNotEmpty(itemDTO.getMaterialTagType()) && !materialTypeMap.containsKey(itemDTO.getMaterialTagType())) {
                            itemDTO.getMessageList().add(I18nUtil.getMessage("产品范围类型无效"));
                        } else if (StringUtils.isNotEmpty(itemDTO.getMaterialTagType())) {
                            if (!materialScopeTabTypes.contains(itemDTO.getMaterialTagType())) {
                                Map<String, MaterialSeriesVO> seriesScopeMap = materialSeriesScopeMap.get(itemDTO.getMaterialTagType());
                                // Series and material codes are keyed as code plus separator plus
                                // business zone id, so a code is only accepted within the
                                // project's own business zone.
                                if (CollUtil.isEmpty(itemDTO.getMaterialSeriesRange()) || !itemDTO.getMaterialSeriesRange().stream().map(item -> item + Constants.CODE_NAME_SEPARATOR + projectInfo.getBusinessZoneId()).allMatch(seriesScopeMap::containsKey)) {
                                    itemDTO.getMessageList().add(I18nUtil.getMessage("产品结构为空或无效"));
                                }
                            } else if (StringUtils.equals(itemDTO.getMaterialTagType(), MaterialScopeTabEnum.TAG.code)) {
                                if (CollUtil.isEmpty(itemDTO.getMaterialTag()) || !itemDTO.getMaterialTag().stream().allMatch(tagMap::containsKey)) {
                                    itemDTO.getMessageList().add(I18nUtil.getMessage("产品标签为空或无效"));
                                }
                            } else if (StringUtils.equals(itemDTO.getMaterialTagType(), MaterialScopeTabEnum.SKU.code)) {
                                if (CollUtil.isEmpty(itemDTO.getMaterialRange()) || !itemDTO.getMaterialRange().stream().map(item -> item + Constants.CODE_NAME_SEPARATOR + projectInfo.getBusinessZoneId()).allMatch(materialMap::containsKey)) {
                                    itemDTO.getMessageList().add(I18nUtil.getMessage("产品为空或无效"));
                                }
                            }
                        }
                        //组织范围
                        if (CollUtil.isNotEmpty(itemDTO.getHierarchyRange()) && itemDTO.getHierarchyRange().stream().anyMatch(item -> !hierarchyMap.containsKey(item))) {
                            itemDTO.getMessageList().add(I18nUtil.getMessage("所选组织范围存在无效数据"));
                        }
                        //渠道范围
                        if (CollUtil.isNotEmpty(itemDTO.getChannelRange()) && itemDTO.getChannelRange().stream().anyMatch(item -> !channelMap.containsKey(item))) {
                            itemDTO.getMessageList().add(I18nUtil.getMessage("所选渠道范围存在无效数据"));
                        }
                        //经销商范围
                        if (CollUtil.isNotEmpty(itemDTO.getDistributorTypeRange()) && itemDTO.getDistributorTypeRange().stream().anyMatch(item -> !dictMap.getOrDefault("distributor_type", Map.of()).containsKey(item))) {
                            itemDTO.getMessageList().add(I18nUtil.getMessage("所选经销商分类存在无效数据"));
                        }
                        //系统范围
                        if (CollUtil.isNotEmpty(itemDTO.getAccountGroupRange()) && itemDTO.getAccountGroupRange().stream().anyMatch(item -> !accountGroupDataMap.containsKey(item))) {
                            itemDTO.getMessageList().add(I18nUtil.getMessage("所选系统范围存在无效数据"));
                        }
                        //客户清单范围
                        if (CollUtil.isNotEmpty(itemDTO.getSoldToRange()) && itemDTO.getSoldToRange().stream().anyMatch(item -> !soldToDataMap.containsKey(item))) {
                            itemDTO.getMessageList().add(I18nUtil.getMessage("所选客户清单存在无效数据"));
                        }
                        //门店零售属性范围
                        if (CollUtil.isNotEmpty(itemDTO.getStoreRetailAttributeRange()) && itemDTO.getStoreRetailAttributeRange().stream().anyMatch(item -> !dictMap.getOrDefault("retail_attributes", Map.of()).containsKey(item))) {
                            itemDTO.getMessageList().add(I18nUtil.getMessage("所选门店零售属性存在无效数据"));
                        }
                        //门店城市级别范围
                        if (CollUtil.isNotEmpty(itemDTO.getStoreCityLevelRange()) && itemDTO.getStoreCityLevelRange().stream().anyMatch(item -> !dictMap.getOrDefault("store_city_level", Map.of()).containsKey(item))) {
                            itemDTO.getMessageList().add(I18nUtil.getMessage("所选门店城市级别存在无效数据"));
                        }

                        //门店面积等级
                        if (CollUtil.isNotEmpty(itemDTO.getStoreAreaLevelRange()) && itemDTO.getStoreAreaLevelRange().stream().anyMatch(item -> !dictMap.getOrDefault("store_area_level", Map.of()).containsKey(item))) {
                            itemDTO.getMessageList().add(I18nUtil.getMessage("所选门店面积等级存在无效数据"));
                        }
                        //门店位置属性范围
                        if (CollUtil.isNotEmpty(itemDTO.getStoreStatsRange()) && itemDTO.getStoreStatsRange().stream().anyMatch(item -> !dictMap.getOrDefault("store_location_attribute", Map.of()).containsKey(item))) {
                            itemDTO.getMessageList().add(I18nUtil.getMessage("所选位置属性存在无效数据"));
                        }

                        //门店清单
                        if (CollUtil.isNotEmpty(itemDTO.getStoreRange()) && itemDTO.getStoreRange().stream().anyMatch(item -> !storeMap.containsKey(item))) {
                            itemDTO.getMessageList().add(I18nUtil.getMessage("所选门店清单存在无效数据"));
                        }

                        //拆分层级
                        for (ProjectItemSplitVO splitVO : itemDTO.getItemSplitVo()) {
                            if (splitVO.getAmountWithTax().compareTo(BigDecimal.ZERO) < 0 || splitVO.getAmountWithoutTax().compareTo(BigDecimal.ZERO) < 0) {
                                splitVO.getMessageList().add(I18nUtil.getMessage("申请金额不能小于0"));
                            }
                            // Unlike the item check above, the split's material tag type is always
                            // required. A blank or unknown type is reported as invalid.
                            if (!materialTypeMap.containsKey(splitVO.getMaterialTagType())) {
                                splitVO.getMessageList().add(I18nUtil.getMessage("产品范围类型无效"));
                            } else if (!materialScopeTabTypes.contains(splitVO.getMaterialTagType())) {
                                Map<String, MaterialSeriesVO> seriesScopeMap = materialSeriesScopeMap.get(splitVO.getMaterialTagType());
                                if (CollUtil.isEmpty(splitVO.getMaterialSeriesRange()) || !splitVO.getMaterialSeriesRange().stream().map(item -> item + Constants.CODE_NAME_SEPARATOR + projectInfo.getBusinessZoneId()).allMatch(seriesScopeMap::containsKey)) {
                                    splitVO.getMessageList().add(I18nUtil.getMessage("产品结构为空或无效"));
                                }
                            } else if (StringUtils.equals(splitVO.getMaterialTagType(), MaterialScopeTabEnum.TAG.code)) {
                                if (CollUtil.isEmpty(splitVO.getMaterialTag()) || !splitVO.getMaterialTag().stream().allMatch(tagMap::containsKey)) {
                                    splitVO.getMessageList().add(I18nUtil.getMessage("产品标签为空或无效"));
                                }
                            } else if (StringUtils.equals(splitVO.getMaterialTagType(), MaterialScopeTabEnum.SKU.code)) {
                                if (CollUtil.isEmpty(splitVO.getMaterialRange()) || !splitVO.getMaterialRange().stream().map(item -> item + Constants.CODE_NAME_SEPARATOR + projectInfo.getBusinessZoneId()).allMatch(materialMap::containsKey)) {
                                    splitVO.getMessageList().add(I18nUtil.getMessage("产品为空或无效"));
                                }
                            }
                            HierarchyVO hierarchyVO = hierarchyMap.get(splitVO.getHierarchyCode());
                            // These checks are ordered, and only the first failing one is
                            // reported. The level and name are written to the split only when all
                            // of them pass. A split without a level therefore drops out of the
                            // same-level check further down.
                            if (hierarchyVO == null) {
                                splitVO.getMessageList().add(I18nUtil.getMessage("拆分组织无效"));
                            } else if (CollUtil.isNotEmpty(itemDTO.getHierarchyRange()) && !itemDTO.getHierarchyRange().contains(splitVO.getHierarchyCode())) {
                                splitVO.getMessageList().add(I18nUtil.getMessage("拆分组织不在组织范围限定内"));
                            } else if (ObjectUtil.isNotEmpty(projectInfo.getSplitDownToLevel()) && hierarchyVO.getLevel() > projectInfo.getSplitDownToLevel()) {
                                splitVO.getMessageList().add(I18nUtil.getMessage("拆分组织颗粒度小于要求分解层级"));
                            } else {
                                //levelname
                                splitVO.setHierarchyLevel(hierarchyVO.getLevel());
                                splitVO.setHierarchyName(hierarchyVO.getHierarchyName());
                            }
                            // When the item sets no material tag type, every split must use the
                            // ALL type. When the item sets one, each split must use exactly that
                            // type.
                            if (StringUtils.isNotBlank(itemDTO.getMaterialTagType()) && !StringUtils.equals(itemDTO.getMaterialTagType(), splitVO.getMaterialTagType())) {
                                splitVO.getMessageList().add(I18nUtil.getMessage("拆分产品类型和范围限定产品类型不一致"));
                            } else if (StringUtils.isBlank(itemDTO.getMaterialTagType()) && !StringUtils.equals(splitVO.getMaterialTagType(), MaterialScopeTabEnum.ALL.code)) {
                                splitVO.getMessageList().add(I18nUtil.getMessage("拆分层级的产品范围应与范围限定产品范围保持一致"));
                            }
                            //范围限定不为空的情况下，拆分和范围限定必须有交集
                            if (!materialScopeTabTypes.contains(itemDTO.getMaterialTagType()) && CollUtil.isNotEmpty(itemDTO.getMaterialSeriesRange()) && itemDTO.getMaterialSeriesRange().stream().noneMatch(item -> splitVO.getMaterialSeriesRange().contains(item)) ||
                                    (StringUtils.equals(itemDTO.getMaterialTagType(), MaterialScopeTabEnum.TAG.code) && CollUtil.isNotEmpty(itemDTO.getMaterialTag()) && CollUtil.isNotEmpty(splitVO.getMaterialTag()) && itemDTO.getMaterialTag().stream().noneMatch(item -> splitVO.getMaterialTag().contains(item))) ||
                                    (StringUtils.equals(itemDTO.getMaterialTagType(), MaterialScopeTabEnum.SKU.code) && CollUtil.isNotEmpty(itemDTO.getMaterialRange()) && CollUtil.isNotEmpty(splitVO.getMaterialRange()) && itemDTO.getMaterialRange().stream().noneMatch(item -> splitVO.getMaterialRange().contains(item))
                                    )
                            ) {
                                splitVO.getMessageList().add(I18nUtil.getMessage("拆分所选产品和范围限定产品不一致"));
                            }
                        }
                        // Blank levels are ignored, so splits that failed the organisation checks
                        // don't set this off. Two different valid levels among the splits do.
                        if (itemDTO.getItemSplitVo().stream().map(ProjectItemSplitVO::getHierarchyLevel).filter(ObjectUtil::isNotEmpty).distinct().count() > 1) {
                            itemDTO.getMessageList().add(I18nUtil.getMessage("拆分组织不在同一层级"));
                        }
                    }
                    log.debug("成功校验活动：{}", projectFullDTO.getProjectInfo().getProjectName());
                } catch (Exception e) {
                    log.error("多线程校验活动异常:{} ", projectFullDTO.getProjectInfo().getProjectName(), e);
                    projectFullDTO.getMessageList().add("校验数据异常, 请联系管理员! {" + projectFullDTO.getProjectInfo().getProjectName() + e.getMessage() + "}");
                } finally {
                    // The count goes down in finally so that a task which fails still releases the
                    // waiting thread. Skipping this would make the await below block forever.
                    downLatch.countDown(); // 任务完成时计数减1
                }
            });
        }
        try {
            // Waits for all taskCount tasks, since the latch was sized to the project count. An
            // empty list returns at once. If the waiting thread is interrupted, it stops waiting
            // and rethrows unchecked while tasks may still be running and writing messages.
            downLatch.await(); // 主线程在这里阻塞，直到计数变为0
            log.info("数据校验完成，所有任务已完成");
        } catch (InterruptedException e) {
            log.error("多线程等待异常: ", e);
            throw new RuntimeException(e);
        }
    }

}
