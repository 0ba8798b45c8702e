/*
 * Detects changes that affect rebate calculation for contracts whose isCalculate is 1, and records
 * them. diffTerms and diffTarget compare current term or sales-target rows with the previous rows
 * reached through lastVersionId, and return id pairs as DiffVO. The three batch jobs
 * (diffRelatedCustomers, diffTargetChange and materialScope) build snapshots per term and month of
 * sold-to customers, customer target amounts or material codes. Each snapshot is compared with the
 * DiffDataContrast rows already stored, and ContractCalculationGapDTO records are queued when a
 * difference is found. insertBatchData then merges gap records per term code and inserts them. It
 * also inserts the new snapshot rows and deletes the replaced ones, inside each job's transaction,
 * which rolls back on any Exception.
 */
package com.renrelin.sip.contract.domain.contract.service.impl;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.collection.ListUtil;

import com.baomidou.mybatisplus.core.conditions.Wrapper;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.core.toolkit.support.SFunction;
import com.renrelin.sip.base.entity.EntityImpl;
import com.renrelin.sip.base.service.BaseApplicationService;
import com.renrelin.sip.contract.domain.contract.entity.ContractInfo;
import com.renrelin.sip.contract.domain.contract.entity.ContractSalesTarget;
import com.renrelin.sip.contract.domain.contract.entity.ContractTerms;
import com.renrelin.sip.contract.domain.contract.entity.DiffDataContrast;
import com.renrelin.sip.contract.domain.contract.repository.ContractInfoMapper;
import com.renrelin.sip.contract.domain.contract.repository.ContractSalesTargetMapper;
import com.renrelin.sip.contract.domain.contract.repository.ContractTermsMapper;
import com.renrelin.sip.contract.domain.contract.repository.DiffDataContrastMapper;
import com.renrelin.sip.contract.domain.contract.service.ContractCalculationGapService;
import com.renrelin.sip.contract.domain.contract.service.DiffContractService;
import com.renrelin.sip.contract.dto.ContractCalculationGapDTO;
import com.renrelin.sip.contract.dto.ContractLayerSettingsDto;
import com.renrelin.sip.contract.dto.ContractSoldToListDTO;
import com.renrelin.sip.contract.dto.ContractTermRangeDTO;
import com.renrelin.sip.contract.dto.ContractThresholdLevelSettingDto;
import com.renrelin.sip.contract.enums.ContractChangeTypeEnum;
import com.renrelin.sip.contract.enums.CustomerTypeEnum;
import com.renrelin.sip.contract.enums.MaterialRangeTypeEnum;
import com.renrelin.sip.contract.enums.SelectOrEliminateEnum;
import com.renrelin.sip.contract.utils.DateUtils;
import com.renrelin.sip.contract.vo.DiffVO;
import com.renrelin.sip.dataCenter.client.CustomerRelatedClient;
import com.renrelin.sip.dataCenter.client.MaterialRelatedClient;
import com.renrelin.sip.dataCenter.client.MaterialSeriesClient;
import com.renrelin.sip.dataCenter.dto.CustomerMappingQueryDTO;
import com.renrelin.sip.dataCenter.enums.YesOrNo;
import com.renrelin.sip.dataCenter.vo.CommonVO;
import com.renrelin.sip.dataCenter.vo.CustomerMappingVO;
import com.renrelin.sip.utils.FeignUtil;

import jakarta.annotation.Resource;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.collections4.ListUtils;
import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class DiffContractServiceImpl extends BaseApplicationService implements DiffContractService {
    /**
     * Term rows of a contract; selectByDeleteData is used to load the row that a lastVersionId
     * points to.
     */
    @Resource
    private ContractTermsMapper contractTermsMapper;
    /**
     * Customer sales target rows; its selectByDeleteData loads previous versions and targets by
     * id.
     */
    @Resource
    private ContractSalesTargetMapper contractSalesTargetMapper;
    /**
     * Contract headers filtered by isCalculate, plus selectMaterialList, which resolves a material
     * range into material codes.
     */
    @Resource
    private ContractInfoMapper contractInfoMapper;
    /**
     * Supplies the customer group mappings used to expand a group code into its member sold-to
     * codes.
     */
    @Resource
    private CustomerRelatedClient customerRelatedClient;
    @Resource
    private MaterialRelatedClient materialRelatedClient;
    /**
     * Source of the full material code list, used when a material range is of type ALL with
     * SELECT.
     */
    @Resource
    private MaterialSeriesClient materialSeriesClient;
    /**
     * Receives the gap records merged by insertBatchData.
     */
    @Resource
    private ContractCalculationGapService calculationGapService;
    /**
     * Reads the stored snapshot rows that each change type is compared against, and serves the
     * batch insert and delete of those rows.
     */
    @Resource
    private DiffDataContrastMapper diffDataContrastMapper;

    /**
     * 对比合同条款的差异
     *
     * @param kacCode 查询入参
     * @return 差异条款
     */
    @Override
    public List<DiffVO> diffTerms(String kacCode) {
        List<DiffVO> diffVOList = new ArrayList<>();
        // Only the contract with this kacCode and isCalculate equal to 1 is considered; selectOne
        // expects at most one matching row.
        ContractInfo contractInfo = contractInfoMapper.selectOne(Wrappers.<ContractInfo>lambdaQuery()
                .eq(ContractInfo::getKacCode, kacCode).eq(ContractInfo::getIsCalculate, 1));
        if (contractInfo != null) {
            Long id = contractInfo.getId();
            List<ContractTerms> contractTerms = contractTermsMapper.selectList(Wrappers.<ContractTerms>lambdaQuery().eq(ContractTerms::getContractId, id));
            if (CollUtil.isNotEmpty(contractTerms)) {
                for (ContractTerms contractTerm : contractTerms) {
                    DiffVO diffVO = new DiffVO();
                    // A term without lastVersionId is new, so it is reported with only newId set
                    // and oldId left unset.
                    if (null == contractTerm.getLastVersionId()) {
                        diffVO.setNewId(contractTerm.getId());
                        diffVOList.add(diffVO);
                    } else {
                        // The previous version is loaded through lastVersionId. The term is
                        // reported as an old/new id pair only when diffContractTerms finds a
                        // difference.
                        ContractTerms contractTermsOld = contractTermsMapper.selectByDeleteData(contractTerm.getLastVersionId());
                        if (Boolean.TRUE.equals(diffContractTerms(contractTerm, contractTermsOld))) {
                            diffVO.setOldId(contractTermsOld.getId());
                            diffVO.setNewId(contractTerm.getId());
                            diffVOList.add(diffVO);
                        }
                    }
                }
            }
        }
        // Returns an empty list when no calculating contract matches or the contract has no terms.
        return diffVOList;
    }


    /**
     * 差异对比的判定
     *
     * @param contractTermsNew 新条款
     * @param contractTermsOld 老条款
     * @return 是否存在差异
     */
    private Boolean diffContractTerms(ContractTerms contractTermsNew, ContractTerms contractTermsOld) {

        //卖至变化，
        if (!ListUtils.isEqualList(contractTermsNew.getSoldToList(), contractTermsOld.getSoldToList())) {
            // The first difference found returns true and skips all later checks. isEqualList
            // compares element by element, in order, using each element's equals. A reordered list
            // alone therefore counts as a change, two null lists count as equal, and exactly one
            // null list counts as a difference.
            return true;
        }

        //条款目标变化
        List<ContractTermRangeDTO> salesTargetRangeNew = contractTermsNew.getSalesTargetRange();
        List<ContractTermRangeDTO> salesTargetRangeOld = contractTermsOld.getSalesTargetRange();
        // Sales target ranges and rebate calculation ranges both go through the same ordered list
        // comparison.
        if (diffTargetRange(salesTargetRangeNew, salesTargetRangeOld)) {
            return true;
        }

        //条款返利计算差异
        List<ContractTermRangeDTO> calcRebateRangeNew = contractTermsNew.getCalcRebateRange();
        List<ContractTermRangeDTO> calcRebateRangeOld = contractTermsOld.getCalcRebateRange();
        if (diffTargetRange(calcRebateRangeNew, calcRebateRangeOld)) {
            return true;
        }
        //直供
        BigDecimal directSupplyNew = contractTermsNew.getDirectSupply();
        BigDecimal directSupplyOld = contractTermsOld.getDirectSupply();
        // Direct supply counts as changed when exactly one side is null, or when both are set and
        // compareTo differs. compareTo ignores scale, so 1.0 and 1.00 are treated as equal.
        if (null == directSupplyNew && null != directSupplyOld) {
            return true;
        }
        if (null == directSupplyOld && null != directSupplyNew) {
            return true;
        }
        if (null != directSupplyNew && null != directSupplyOld && directSupplyNew.compareTo(directSupplyOld) != 0) {
            return true;
        }

        //有效期止
        LocalDate effectiveEndTimeNew = contractTermsNew.getEffectiveEndTime();
        LocalDate effectiveEndTimeOld = contractTermsOld.getEffectiveEndTime();
        // Only the effective end date is compared by calendar day; a changed start date alone is
        // not reported by this method.
        if (!effectiveEndTimeOld.isEqual(effectiveEndTimeNew)) {
            return true;
        }

        //门槛类型
        Boolean isThresholdNew = contractTermsNew.getIsThreshold();
        Boolean isThresholdOld = contractTermsOld.getIsThreshold();

        // Objects.equals treats two nulls as equal, and null against a value as a change.
        if (!Objects.equals(isThresholdOld, isThresholdNew)) {
            return true;
        }
        //是否阶梯门槛 Y
        if (Boolean.TRUE.equals(isThresholdNew) && Boolean.TRUE.equals(isThresholdOld)) {
            // Level settings are compared only when both versions are threshold terms; when both
            // flags are false or both are null, the settings are ignored.
            List<ContractThresholdLevelSettingDto> thresholdLevelSettingsNew = contractTermsNew.getThresholdLevelSettings();
            List<ContractThresholdLevelSettingDto> thresholdLevelSettingsOld = contractTermsOld.getThresholdLevelSettings();
            if (Boolean.TRUE.equals(diffThresholdLevelSettings(thresholdLevelSettingsNew, thresholdLevelSettingsOld))) {
                return true;
            }
        }

        //是否分层
        String isLayerNew = contractTermsNew.getIsLayer();
        String isLayerOld = contractTermsOld.getIsLayer();
        // Layer details are examined only when both isLayer values are present. If either one is
        // null, this block is skipped and no layer change is reported.
        if (null != isLayerNew && null != isLayerOld) {
            if (!isLayerNew.equals(isLayerOld)) {
                return true;
            }
            //分层设置
            ContractLayerSettingsDto layerSettingsNew = contractTermsNew.getLayerSettings();
            ContractLayerSettingsDto layerSettingsOld = contractTermsOld.getLayerSettings();

            // Layer settings missing on exactly one side count as a change. Missing on both sides
            // ends the whole comparison with false.
            if ((null == layerSettingsNew && null != layerSettingsOld) || (null != layerSettingsNew && null == layerSettingsOld)) {
                return true;
            }
            if (null == layerSettingsNew && null == layerSettingsOld) {
                return false;
            }

            //降档目标

            if (!layerSettingsNew.getDowngradingTarget().equals(layerSettingsOld.getDowngradingTarget())) {
                return true;
            }
            //是否人工确认
            if (!layerSettingsNew.getIsManualConfirm().equals(layerSettingsOld.getIsManualConfirm())) {
                return true;
            }
            //是否达到分层不允许申报降档
            if (!layerSettingsNew.getIsDownGrade().equals(layerSettingsOld.getIsDownGrade())) {
                return true;
            }

            // Downgrading target, manual confirmation and the no-downgrade flag are compared with
            // equals on the new side's values before the layer rules are compared. The rules list
            // is compared in order, like the other lists.
            List<ContractLayerSettingsDto.LayerRuleDto> layerRulesNew = layerSettingsNew.layerRules;
            List<ContractLayerSettingsDto.LayerRuleDto> layerRulesOld = layerSettingsOld.layerRules;
            if (!ListUtils.isEqualList(layerRulesNew, layerRulesOld)) {
                return true;
            }
        }
        // Reached only when none of the checked fields differed.
        return false;
    }

    /**
     * 门槛等级设置差异对比
     *
     * @param thresholdLevelSettingsNew 新门槛等级设置
     * @param thresholdLevelSettingsOld 老门槛等级设置
     * @return 差异
     */
    private static Boolean diffThresholdLevelSettings(List<ContractThresholdLevelSettingDto> thresholdLevelSettingsNew, List<ContractThresholdLevelSettingDto> thresholdLevelSettingsOld) {
        // True when the two level lists differ in size, in any element at the same position, or
        // when exactly one of them is null.
        return !ListUtils.isEqualList(thresholdLevelSettingsNew, thresholdLevelSettingsOld);
    }

    /**
     * 不同的目标范围
     *
     * @param salesTargetRangeNew 新
     * @param salesTargetRangeOld 旧
     * @return 如果新旧不同则返回true
     */


    @NotNull
    private static Boolean diffTargetRange(List<ContractTermRangeDTO> salesTargetRangeNew, List<ContractTermRangeDTO> salesTargetRangeOld) {
        // Shared by the term range checks and by diffTarget's material range check. Two null lists
        // are equal, and any difference in order counts as a change.
        return !ListUtils.isEqualList(salesTargetRangeNew, salesTargetRangeOld);
    }

    /**
     * 客户目标差异对比
     *
     * @param kacCode 查询入参
     * @return 差异条款
     */
    @Override
    public List<DiffVO> diffTarget(String kacCode) {
        // Runs in two phases. First it collects the targets that are new or whose material range
        // or yearMonth changed. Then it finds the contract terms that those targets fall within.
        List<DiffVO> diffList = new ArrayList<>();
        ContractInfo contractInfo = contractInfoMapper.selectOne(Wrappers.<ContractInfo>lambdaQuery()
                .eq(ContractInfo::getKacCode, kacCode).eq(ContractInfo::getIsCalculate, 1));
        if (contractInfo != null) {
            List<ContractSalesTarget> salesTargetList = contractSalesTargetMapper.selectList(Wrappers.<ContractSalesTarget>lambdaQuery()
                    .eq(ContractSalesTarget::getContractId, contractInfo.getId()));
            if (CollUtil.isNotEmpty(salesTargetList)) {
                List<DiffVO> diffTempList = new ArrayList<>();
                for (ContractSalesTarget salesTargetNew : salesTargetList) {
                    // A target without lastVersionId is new and is always treated as changed.
                    if (null == salesTargetNew.getLastVersionId()) {
                        DiffVO diffVO = new DiffVO();
                        diffVO.setNewId(salesTargetNew.getContractSalesTargetId());
                        diffTempList.add(diffVO);
                    } else {
                        DiffVO diffVO = new DiffVO();
                        diffVO.setNewId(salesTargetNew.getContractSalesTargetId());
                        // newId holds the target's contractSalesTargetId, while oldId holds the
                        // previous row's id.
                        ContractSalesTarget contractSalesTargetOld = contractSalesTargetMapper.selectByDeleteData(salesTargetNew.getLastVersionId());
                        diffVO.setOldId(contractSalesTargetOld.getId());
                        List<ContractTermRangeDTO> materialRangeNew = salesTargetNew.getMaterialRange();
                        List<ContractTermRangeDTO> materialRangeOld = contractSalesTargetOld.getMaterialRange();
                        if (Boolean.TRUE.equals(diffTargetRange(materialRangeNew, materialRangeOld))) {
                            diffTempList.add(diffVO);
                        } else {
                            // When the material ranges are equal, yearMonth decides. There is a
                            // change when exactly one side is null or both are set and differ;
                            // equal values or two nulls drop the target.
                            Integer yearMonthNew = salesTargetNew.getYearMonth();
                            Integer yearMonthOld = contractSalesTargetOld.getYearMonth();
                            if (null == yearMonthOld && null != yearMonthNew) {
                                diffTempList.add(diffVO);
                            } else if (null != yearMonthOld && null == yearMonthNew) {
                                diffTempList.add(diffVO);
                            } else if (null != yearMonthOld && null != yearMonthNew && !yearMonthOld.equals(yearMonthNew)) {
                                diffTempList.add(diffVO);
                            }
                        }
                    }
                }
                if (CollUtil.isNotEmpty(diffTempList)) {
                    // distinct relies on DiffVO.equals to drop repeated entries.
                    diffTempList = diffTempList.stream().distinct().collect(Collectors.toList());
                    for (DiffVO diffVO : diffTempList) {
                        // For each changed target, the contract's terms are reloaded and each term
                        // is tested against that target's sold-to list, month and material range.
                        List<ContractTerms> contractTermsList = contractTermsMapper.selectList(Wrappers.<ContractTerms>lambdaQuery()
                                .eq(ContractTerms::getContractId, contractInfo.getId()));
                        if (CollUtil.isNotEmpty(contractTermsList)) {
                            ContractSalesTarget contractSalesTarget = contractSalesTargetMapper.selectByDeleteData(diffVO.getNewId());
                            List<ContractSoldToListDTO> soldToList = contractSalesTarget.getSoldToList();
                            // The month dimension is String.valueOf of the target's yearMonth, so
                            // a null yearMonth becomes the text "null".
                            String dimension = String.valueOf(contractSalesTarget.getYearMonth());
                            List<ContractTermRangeDTO> materialRange = contractSalesTarget.getMaterialRange();
                            for (ContractTerms contractTerms : contractTermsList) {
                                List<ContractCalculationGapDTO> calculationGapList = new ArrayList<>();
                                // A term is reported only when productRangeComparison produced at
                                // least one gap record for it. That happens when the term's
                                // customers cover all of the target's sold-to codes and at least
                                // one of the term's ranges contains the target's material range.
                                // The gap records are only tested here and then discarded.
                                productRangeComparison(contractTerms, soldToList, dimension, materialRange, contractInfo.getKacType(), contractInfo.getKacCode(), ContractChangeTypeEnum.TERM_TARGET, calculationGapList);
                                if (CollUtil.isNotEmpty(calculationGapList)) {
                                    // Each result entry carries only the term id, as newId.
                                    diffList.add(new DiffVO(null, contractTerms.getId()));
                                }
                            }
                        }
                    }
                }
            }
        }
        // A term reached through several targets is returned once.
        return diffList.stream().distinct().collect(Collectors.toList());
    }

    /**
     * 关联客户差异对比
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void diffRelatedCustomers() {
        // Walks every calculating contract. The buffers are created per contract, so each
        // contract's records are written before the next contract is read.
        List<ContractInfo> contractInfoList = contractInfoMapper.selectList(Wrappers.<ContractInfo>lambdaQuery()
                .eq(ContractInfo::getIsCalculate, 1));
        if (CollUtil.isNotEmpty(contractInfoList)) {
            for (ContractInfo contractInfo : contractInfoList) {
                List<DiffDataContrast> diffDataContrastList = new ArrayList<>();
                List<Long> deleteIds = new ArrayList<>();
                List<ContractTerms> contractTermsList = contractTermsMapper.selectList(Wrappers.<ContractTerms>lambdaQuery()
                        .eq(ContractTerms::getContractId, contractInfo.getId()));
                if (CollUtil.isNotEmpty(contractTermsList)) {
                    String kacType = contractInfo.getKacType();
                    String kacCode = contractInfo.getKacCode();
                    List<ContractCalculationGapDTO> calculationGapList = new ArrayList<>();
                    for (ContractTerms contractTerms : contractTermsList) {
                        //根据扣减频次获取对应的月份
                        Map<Integer, List<Integer>> monthGroupList = DateUtils.getMonth(contractTerms.getDeductionFrequency(), contractTerms.getEffectiveStartTime(), contractTerms.getEffectiveEndTime());
                        if (CollUtil.isNotEmpty(monthGroupList)) {
                            for (Map.Entry<Integer, List<Integer>> monthAllList : monthGroupList.entrySet()) {
                                List<Integer> monthList = monthAllList.getValue();
                                if (CollUtil.isNotEmpty(monthList)) {
                                    monthList.forEach(dimension -> relatedCustomers(contractTerms, String.valueOf(dimension), kacType, kacCode, diffDataContrastList, calculationGapList, deleteIds));
                                }
                            }
                        }
                    }

                    // Each buffer is de-duplicated before writing; the equals of
                    // ContractCalculationGapDTO and DiffDataContrast decides what counts as a
                    // duplicate.
                    insertBatchData(calculationGapList.stream().distinct().collect(Collectors.toList()), diffDataContrastList.stream().distinct().collect(Collectors.toList()), deleteIds.stream().distinct().collect(Collectors.toList()));
                }
            }
        }
    }

    /**
     * Merges gap records that share a term code into one record whose calculateMonth lists the
     * months joined by commas. For example, records for term T1 with months A and B become one T1
     * record with calculateMonth "A,B". All other fields come from the first record of the group.
     */
    private void insertBatchData(List<ContractCalculationGapDTO> calculationGapList, List<DiffDataContrast> diffDataContrastList, List<Long> deleteIds) {

        if (CollUtil.isNotEmpty(calculationGapList)) {
            // groupingBy collects into a HashMap, so the order of terms in the insert is not
            // fixed. Months inside each group keep the order of the input list.
            Map<String, List<ContractCalculationGapDTO>> listMap = calculationGapList.stream().distinct().collect(Collectors.groupingBy(ContractCalculationGapDTO::getBusinessItemCode));
            List<ContractCalculationGapDTO> insertBatchList = new ArrayList<>();
            for (Map.Entry<String, List<ContractCalculationGapDTO>> stringListEntry : listMap.entrySet()) {
                ContractCalculationGapDTO calculationGapDTO = stringListEntry.getValue().get(0);
                // The first record is copied with BeanUtil, so the joined month string is set on a
                // new object rather than on a grouped one.
                ContractCalculationGapDTO contractCalculationGapDTO = BeanUtil.copyProperties(calculationGapDTO, ContractCalculationGapDTO.class);
                contractCalculationGapDTO.setCalculateMonth(stringListEntry.getValue().stream().map(ContractCalculationGapDTO::getCalculateMonth).collect(Collectors.joining(",")));
                insertBatchList.add(contractCalculationGapDTO);
            }
            calculationGapService.insertBatch(insertBatchList);
        }
        // Snapshot rows are inserted and deleted even when there are no gap records.
        batchInsertOrDelete(diffDataContrastList, deleteIds);
    }

    /**
     * Inserts the new snapshot rows, each stamped with the user from getTokenUser, and then
     * deletes the replaced rows by id. Each step is skipped when its list is empty.
     */
    private void batchInsertOrDelete(List<DiffDataContrast> diffDataContrastList, List<Long> deleteIds) {
        if (CollUtil.isNotEmpty(diffDataContrastList)) {
            List<DiffDataContrast> diffDataContrasts = diffDataContrastList.stream().distinct().map(
                    diffDataContrast -> {
                        // The map step sets the user on the incoming objects themselves; it does
                        // not work on copies.
                        diffDataContrast.setOperationUser(getTokenUser());
                        return diffDataContrast;
                    }).collect(Collectors.toList());
            diffDataContrastMapper.batchInsert(diffDataContrasts);
        }
        if (CollUtil.isNotEmpty(deleteIds)) {
            diffDataContrastMapper.deleteBatchIds(deleteIds);
        }
    }

    /**
     * 客户目标 变更影响差异对比
     *
     * @param contractSalesTargetList 变更的客户目标
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void diffTargetChange(List<ContractSalesTarget> contractSalesTargetList) {
        // For each changed target, every term of every calculating contract is checked through
        // customerTarget. The buffers span the whole call and are written once at the end.
        if (CollUtil.isNotEmpty(contractSalesTargetList)) {
            List<DiffDataContrast> diffDataContrastList = new ArrayList<>();
            List<ContractCalculationGapDTO> calculationGapList = new ArrayList<>();
            List<Long> deleteIds = new ArrayList<>();
            for (ContractSalesTarget contractSalesTarget : contractSalesTargetList) {
                // The contract query does not depend on the current target, so the same contract
                // list is read again for each target.
                List<ContractInfo> contractInfoList = contractInfoMapper.selectList(Wrappers.<ContractInfo>lambdaQuery().eq(ContractInfo::getIsCalculate, 1));
                if (CollUtil.isNotEmpty(contractInfoList)) {
                    for (ContractInfo contractInfo : contractInfoList) {
                        List<ContractTerms> contractTermsList = contractTermsMapper.selectList(Wrappers.<ContractTerms>lambdaQuery()
                                .eq(ContractTerms::getContractId, contractInfo.getId()));
                        if (CollUtil.isNotEmpty(contractTermsList)) {
                            for (ContractTerms contractTerms : contractTermsList) {
                                customerTarget(contractSalesTarget, contractInfo, contractTerms, diffDataContrastList, calculationGapList, deleteIds);
                            }
                        }
                    }
                }
            }
            // All targets' gap records and snapshot changes are written together in one pass.
            insertBatchData(calculationGapList.stream().distinct().collect(Collectors.toList()), diffDataContrastList.stream().distinct().collect(Collectors.toList()), deleteIds.stream().distinct().collect(Collectors.toList()));
        }
    }

    /**
     * 物料范围  变更影响差异对比
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void materialScope() {
        // Unlike diffRelatedCustomers, the buffers here are created per term. Each term's gap
        // records and snapshot rows are written before the next term is processed.
        List<ContractInfo> contractInfoList = contractInfoMapper.selectList(Wrappers.<ContractInfo>lambdaQuery()
                .eq(ContractInfo::getIsCalculate, 1));
        if (CollUtil.isNotEmpty(contractInfoList)) {
            for (ContractInfo contractInfo : contractInfoList) {
                List<ContractTerms> contractTermsList = contractTermsMapper.selectList(Wrappers.<ContractTerms>lambdaQuery()
                        .eq(ContractTerms::getContractId, contractInfo.getId()));
                if (CollUtil.isNotEmpty(contractTermsList)) {
                    String kacType = contractInfo.getKacType();
                    String kacCode = contractInfo.getKacCode();

                    for (ContractTerms contractTerms : contractTermsList) {
                        List<Long> deleteIds = new ArrayList<>();
                        List<DiffDataContrast> diffDataContrastList = new ArrayList<>();
                        List<ContractCalculationGapDTO> calculationGapList = new ArrayList<>();
                        // Uses the same month grouping as diffRelatedCustomers; each month is
                        // compared separately.
                        Map<Integer, List<Integer>> monthGroupList = DateUtils.getMonth(contractTerms.getDeductionFrequency(), contractTerms.getEffectiveStartTime(), contractTerms.getEffectiveEndTime());
                        if (CollUtil.isNotEmpty(monthGroupList)) {
                            for (Map.Entry<Integer, List<Integer>> monthAllList : monthGroupList.entrySet()) {
                                List<Integer> monthList = monthAllList.getValue();
                                if (CollUtil.isNotEmpty(monthList)) {
                                    monthList.forEach(dimension -> materialScope(contractTerms, String.valueOf(dimension), kacType, kacCode, diffDataContrastList, calculationGapList, deleteIds));
                                }
                            }
                        }
                        insertBatchData(calculationGapList.stream().distinct().collect(Collectors.toList()), diffDataContrastList.stream().distinct().collect(Collectors.toList()), deleteIds.stream().distinct().collect(Collectors.toList()));
                    }
                }

            }
        }
    }

    //物料范围影响的计算差异差异对比
    private void materialScope(ContractTerms contractTerms, String dimension, String kacType, String kacCode, List<DiffDataContrast> diffDataContrastList, List<ContractCalculationGapDTO> calculationGapList, List<Long> deleteIds) {
        // Handles one term and one month. The term's sales target ranges and rebate calculation
        // ranges are merged and de-duplicated into one list of material ranges.
        ContractChangeTypeEnum changeTypeEnum = ContractChangeTypeEnum.MATERIAL_SCOPE;
        List<ContractCalculationGapDTO> calculationGapListTemp = new ArrayList<>();
        List<ContractTermRangeDTO> materialScopeList = new ArrayList<>();
        materialScopeList.addAll(contractTerms.getSalesTargetRange());
        materialScopeList.addAll(contractTerms.getCalcRebateRange());
        materialScopeList = materialScopeList.stream().distinct().collect(Collectors.toList());
        // Existing rows are looked up by change type and term code only, not by month. Once any
        // month is stored, every month of this term takes the comparison branch.
        List<DiffDataContrast> dataContrastList = diffContractIsNull(contractTerms.getTermsCode(), changeTypeEnum);
        // First run for this term: the resolved material codes are stored per range type at
        // version 0, and no gap record is produced.
        if (CollUtil.isEmpty(dataContrastList)) {
            Map<String, List<String>> dataList = getMaterialScopeList(materialScopeList);
            if (CollUtil.isNotEmpty(dataList)) {
                dataList.forEach((type, soldList) -> insertDiffDataContrast(changeTypeEnum, contractTerms.getTermsCode(), dimension, type, soldList, 0, diffDataContrastList));
            }
        } else {
            //globle 物料范围选择类型
            if (CollUtil.isNotEmpty(materialScopeList)) {
                for (ContractTermRangeDTO rangeDTO : materialScopeList) {
                    //物料范围新的结果
                    List<String> materialScopeNew = new ArrayList<>();
                    //获取原来的结果
                    List<String> materialScopeOld = diffDataContrastMapper.selectList(Wrappers.<DiffDataContrast>lambdaQuery()
                                    .eq(DiffDataContrast::getDataType, changeTypeEnum.getCode()).eq(DiffDataContrast::getBusinessCode, contractTerms.getTermsCode())
                                    .eq(DiffDataContrast::getDimension, dimension)
                                    .eq(DiffDataContrast::getGroupValue, rangeDTO.getMaterialRangeType()))
                            .stream().map(DiffDataContrast::getDataValue).sorted().collect(Collectors.toList());

                    // An empty select/eliminate flag is treated as SELECT. The default is written
                    // back into the range object held by the term.
                    if (StringUtils.isEmpty(rangeDTO.getSelectOrEliminate())) {
                        rangeDTO.setSelectOrEliminate(SelectOrEliminateEnum.SELECT.getCode());
                    }
                    //全部-选择
                    if (MaterialRangeTypeEnum.ALL.getCode().equals(rangeDTO.getMaterialRangeType()) && SelectOrEliminateEnum.SELECT.getCode().equals(rangeDTO.getSelectOrEliminate())) {
                        // ALL with SELECT resolves to every material code from the material series
                        // service, sorted.
                        materialScopeNew = FeignUtil.data(materialSeriesClient.getallMaterial()).stream().map(CommonVO::getCode).sorted().collect(Collectors.toList());
                    }
                    //全部-排除
                    if (MaterialRangeTypeEnum.ALL.getCode().equals(rangeDTO.getMaterialRangeType()) && SelectOrEliminateEnum.ELIMINATE.getCode().equals(rangeDTO.getSelectOrEliminate())) {
                        // ALL with ELIMINATE resolves to no codes, so the stored list must also be
                        // empty for this type to count as unchanged.
                        materialScopeNew = new ArrayList<>();
                    }

                    if (!MaterialRangeTypeEnum.ALL.getCode().equals(rangeDTO.getMaterialRangeType())) {
                        // For other range types, the new list is the sorted codes selected for the
                        // range when there are any; otherwise it stays empty.
                        List<String> codeList = contractInfoMapper.selectMaterialList(rangeDTO.getSelectOrEliminate(), rangeDTO.getMaterialRangeType(), ListUtil.of(rangeDTO));
                        if (CollUtil.isNotEmpty(codeList)) {
                            materialScopeNew = codeList.stream().sorted().collect(Collectors.toList());
                        }
                    }
                    // Any difference between the sorted new and stored lists for one range type
                    // adds a gap record for this month.
                    if (!ListUtils.isEqualList(materialScopeNew, materialScopeOld)) {
                        calculationGapPreparation(contractTerms, dimension, changeTypeEnum, calculationGapListTemp, kacType, kacCode);
                    }
                }
            }
            // When a change was found, every stored row for this term and change type, across all
            // months and types, is queued for deletion. A fresh snapshot of this month is then
            // queued at version 0.
            if (CollUtil.isNotEmpty(calculationGapListTemp)) {
                calculationGapList.addAll(calculationGapListTemp.stream().distinct().collect(Collectors.toList()));
                deleteIds.addAll(dataContrastList.stream().map(EntityImpl::getId).distinct().collect(Collectors.toList()));
                Map<String, List<String>> dataList = getMaterialScopeList(materialScopeList);
                if (CollUtil.isNotEmpty(dataList)) {
                    dataList.forEach((type, soldList) -> insertDiffDataContrast(changeTypeEnum, contractTerms.getTermsCode(), dimension, type, soldList, 0, diffDataContrastList));
                }
            }
        }
    }

    /**
     * Maps each range type to its resolved material codes. ALL with ELIMINATE gets no entry, and
     * neither does a type whose query returns nothing. A type that appears twice keeps the codes
     * of the later range, because put overwrites.
     */
    private Map<String, List<String>> getMaterialScopeList(List<ContractTermRangeDTO> materialScopeList) {
        Map<String, List<String>> map = new HashMap<>();
        //globle 物料范围选择类型
        for (ContractTermRangeDTO rangeDTO : materialScopeList) {
            // Uses the same SELECT default as the comparison loop, written back into the range
            // object.
            if (StringUtils.isEmpty(rangeDTO.getSelectOrEliminate())) {
                rangeDTO.setSelectOrEliminate(SelectOrEliminateEnum.SELECT.getCode());
            }
            //全部-选择
            if (MaterialRangeTypeEnum.ALL.getCode().equals(rangeDTO.getMaterialRangeType()) && SelectOrEliminateEnum.SELECT.getCode().equals(rangeDTO.getSelectOrEliminate())) {
                // The codes from the material series service are kept in service order, unsorted.
                map.put(rangeDTO.getMaterialRangeType(), FeignUtil.data(materialSeriesClient.getallMaterial()).stream().map(CommonVO::getCode).collect(Collectors.toList()));
                continue;
            }
            //全部-排除
            if (MaterialRangeTypeEnum.ALL.getCode().equals(rangeDTO.getMaterialRangeType()) && SelectOrEliminateEnum.ELIMINATE.getCode().equals(rangeDTO.getSelectOrEliminate())) {
                continue;
            }
            // For non-ALL types the selected codes are stored only when the mapper returns at
            // least one code.
            List<String> codeList = contractInfoMapper.selectMaterialList(rangeDTO.getSelectOrEliminate(), rangeDTO.getMaterialRangeType(), ListUtil.of(rangeDTO));
            if (CollUtil.isNotEmpty(codeList)) {
                map.put(rangeDTO.getMaterialRangeType(), codeList);
            }
        }
        return map;
    }

    //客户目标影响差异对比
    private void customerTarget(ContractSalesTarget contractSalesTarget, ContractInfo contractInfo, ContractTerms contractTerms, List<DiffDataContrast> diffDataContrastList, List<ContractCalculationGapDTO> calculationGapList, List<Long> deleteIds) {
        // Checks one changed customer target against one term. The month dimension comes from the
        // target's yearMonth, and the stored value is the target's amount as a string.
        ContractChangeTypeEnum changeTypeEnum = ContractChangeTypeEnum.CUSTOMER_TARGET;
        List<ContractSoldToListDTO> soldToList = contractSalesTarget.getSoldToList();
        List<ContractTermRangeDTO> materialRange = contractSalesTarget.getMaterialRange();
        String dimension = String.valueOf(contractSalesTarget.getYearMonth());
        List<ContractCalculationGapDTO> calculationGapListTemp = new ArrayList<>();
        List<DiffDataContrast> dataContrastList = diffContractIsNull(contractTerms.getTermsCode(), changeTypeEnum);
        // First run for this term and change type: the amount is stored at version 0, but only
        // when the term covers the target. The gap records found are not passed on to the caller.
        if (CollUtil.isEmpty(dataContrastList)) {
            //检查是否在客户目标内 如果存在 则写入保存结果并生成计算差异
            productRangeComparison(contractTerms, soldToList, dimension, materialRange, contractInfo.getKacType(), contractInfo.getKacCode(), changeTypeEnum, calculationGapListTemp);
            if (CollUtil.isNotEmpty(calculationGapListTemp)) {
                insertDiffDataContrast(changeTypeEnum, contractTerms.getTermsCode(), dimension, null, ListUtil.of(String.valueOf(contractSalesTarget.getAmount())), 0, diffDataContrastList);
            }
        } else {
            List<DiffDataContrast> dataContrastDiffList = diffDataContrastMapper.selectList(Wrappers.<DiffDataContrast>lambdaQuery()
                    .eq(DiffDataContrast::getDimension, dimension).eq(DiffDataContrast::getDataType, changeTypeEnum.getCode()));
            if (CollUtil.isEmpty(dataContrastDiffList)) {
                productRangeComparison(contractTerms, soldToList, dimension, materialRange, contractInfo.getKacType(), contractInfo.getKacCode(), changeTypeEnum, calculationGapListTemp);
            } else {
                productRangeComparison(contractTerms, soldToList, dimension, materialRange, contractInfo.getKacType(), contractInfo.getKacCode(), changeTypeEnum, calculationGapListTemp);
            }
            // Later runs: when the term covers the target, the gap records are passed on and every
            // stored row for this term and type is queued for deletion. The amount is then stored
            // with the first stored row's version plus one.
            if (CollUtil.isNotEmpty(calculationGapListTemp)) {
                calculationGapList.addAll(calculationGapListTemp.stream().distinct().collect(Collectors.toList()));
                deleteIds.addAll(dataContrastList.stream().map(EntityImpl::getId).distinct().collect(Collectors.toList()));
                insertDiffDataContrast(changeTypeEnum, contractTerms.getTermsCode(), dimension, null, ListUtil.of(String.valueOf(contractSalesTarget.getAmount())), dataContrastList.get(0).getVersion() + 1, diffDataContrastList);
            }
        }
    }

    //条款中是否存在对应的客户目标和物料范围
    private void productRangeComparison(ContractTerms contractTerms, List<ContractSoldToListDTO> soldToList, String dimension, List<ContractTermRangeDTO> materialRange, String kacType, String kacCode, ContractChangeTypeEnum changeTypeEnum, List<ContractCalculationGapDTO> calculationGapListTemp) {
        //检查是否在客户目标内 如果存在 则写入保存结果并生成计算差异
        List<String> codeList = soldToList.stream().map(ContractSoldToListDTO::getCode).collect(Collectors.toList());
        // The term's sold-to codes are extended with the members of each customer group it lists,
        // so a target that names a group member still matches.
        List<String> contractTermsSoldToList = contractTerms.getSoldToList().stream().map(ContractSoldToListDTO::getCode).collect(Collectors.toList());
        List<ContractSoldToListDTO> customerGroup = contractTerms.getSoldToList().stream().filter(soldTo -> CustomerTypeEnum.CUSTOMER_GROUP.getCode().equals(soldTo.getType())).collect(Collectors.toList());
        if (CollUtil.isNotEmpty(customerGroup)) {
            for (ContractSoldToListDTO contractSoldToListDTO : customerGroup) {
                List<String> customerMappingList = getCustomerMappingList(contractSoldToListDTO.getCode());
                if (CollUtil.isNotEmpty(customerMappingList)) {
                    contractTermsSoldToList.addAll(customerMappingList);
                }
            }
        }
        // Every code of the target must be present. An empty target sold-to list always passes,
        // because containsAll of an empty list is true.
        if (contractTermsSoldToList.containsAll(codeList)) {
            diffMaterialRange(contractTerms, dimension, materialRange, kacType, kacCode, changeTypeEnum, calculationGapListTemp);
        }
    }


    //客户映射-根据客户分组获取客户编码
    private List<String> getCustomerMappingList(String soldToCode) {
        // Always returns a list, empty when the mapping call yields nothing or the input code is
        // not a main customer in any group.
        List<String> soldToList = new ArrayList<>();
        CustomerMappingQueryDTO customerMappingQueryDTO = new CustomerMappingQueryDTO();
        customerMappingQueryDTO.setSoldToCode(soldToCode);
        customerMappingQueryDTO.setSoldToCode(soldToCode);
        List<CustomerMappingVO> dataMapping = FeignUtil.data(customerRelatedClient.customerMappingList(customerMappingQueryDTO));
        if (CollUtil.isNotEmpty(dataMapping)) {
            // Keeps the mapping rows where the input code is itself the main customer; only their
            // group codes are used to select members.
            List<CustomerMappingVO> dataMappingList = dataMapping.stream().
                    filter(mapping -> mapping.getSoldToCode().equals(soldToCode) && YesOrNo.YES.getCode().equals(mapping.getMainCustomer())).collect(Collectors.toList());
            if (CollUtil.isNotEmpty(dataMappingList)) {
                // The values added are the soldToCode of every row in the groups whose main customer
                // is the input code, the main customer included.
                soldToList.addAll(dataMapping.stream().filter(mapping -> dataMappingList.stream().anyMatch(main -> main.getGroupCode().equals(mapping.getGroupCode())))
                        .map(CustomerMappingVO::getSoldToCode).collect(Collectors.toList()));
            }
            return soldToList;
        }
        return soldToList;
    }

    //检查物料范围
    private void diffMaterialRange(ContractTerms contractTerms, String dimension, List<ContractTermRangeDTO> materialRange, String kacType, String kacCode, ContractChangeTypeEnum changeTypeEnum, List<ContractCalculationGapDTO> calculationGapListTemp) {
        // Adds one gap record for each of the two term ranges that contains every material range
        // of the target. A target that fits both ranges yields two records with the same fields,
        // and an empty target range fits both.
        List<ContractTermRangeDTO> salesTargetRange = contractTerms.getSalesTargetRange();
        List<ContractTermRangeDTO> calcRebateRange = contractTerms.getCalcRebateRange();
        if (salesTargetRange.containsAll(materialRange)) {
            //检査目标范围物料
            calculationGapPreparation(contractTerms, dimension, changeTypeEnum, calculationGapListTemp, kacType, kacCode);
        }
        if (calcRebateRange.containsAll(materialRange)) {
            //检查返利计算范围物料
            calculationGapPreparation(contractTerms, dimension, changeTypeEnum, calculationGapListTemp, kacType, kacCode);
        }
    }

    //关联客户的差异对比
    private void relatedCustomers(ContractTerms contractTerms, String dimension, String kacType, String kacCode, List<DiffDataContrast> diffDataContrastList, List<ContractCalculationGapDTO> calculationGapList, List<Long> deleteIds) {
        // Builds a snapshot of the term's sold-to codes for one month. Each customer group is
        // stored under its group code with its member codes, and each plain customer is stored
        // under its own code.
        List<ContractCalculationGapDTO> calculationGapListTemp = new ArrayList<>();
        ContractChangeTypeEnum changeTypeEnum = ContractChangeTypeEnum.RELATED_CUSTOMERS;
        List<DiffDataContrast> dataContrastList = diffContractIsNull(contractTerms.getTermsCode(), changeTypeEnum);
        //对应的条款没有对比数据则新增对比数据
        if (CollUtil.isEmpty(dataContrastList)) {
            // The first-run branch writes version 0 rows and produces no gap records.
            List<ContractSoldToListDTO> customerGroup = contractTerms.getSoldToList().stream().filter(soldTo -> CustomerTypeEnum.CUSTOMER_GROUP.getCode().equals(soldTo.getType())).collect(Collectors.toList());
            List<ContractSoldToListDTO> customerList = contractTerms.getSoldToList().stream().filter(soldTo -> !CustomerTypeEnum.CUSTOMER_GROUP.getCode().equals(soldTo.getType())).collect(Collectors.toList());
            if (CollUtil.isNotEmpty(customerGroup)) {
                // Groups whose mapping comes back empty are left out of the snapshot.
                Map<String, List<String>> customerMapping = getCustomerMapping(contractTerms.getSoldToList());
                customerMapping.forEach((groupCode, soldList) -> insertDiffDataContrast(changeTypeEnum, contractTerms.getTermsCode(), dimension, groupCode, soldList, 0, diffDataContrastList));
            }
            if (CollUtil.isNotEmpty(customerList)) {
                for (ContractSoldToListDTO contractSoldToListDTO : customerList) {
                    String code = contractSoldToListDTO.getCode();
                    insertDiffDataContrast(changeTypeEnum, contractTerms.getTermsCode(), dimension, code, ListUtil.of(code), 0, diffDataContrastList);
                }
            }
        } else {
            //contractTerms 最新条款
            //dataContrastList 原来的存储结果
            List<ContractSoldToListDTO> soldToList = contractTerms.getSoldToList();
            List<DiffDataContrast> dataContrastListTmp = new ArrayList<>();
            // The new snapshot takes the version of the first stored row plus one.
            Integer version = dataContrastList.get(0).getVersion() + 1;
            if (CollUtil.isNotEmpty(soldToList)) {
                List<ContractSoldToListDTO> customerGroup = soldToList.stream().filter(soldTo -> CustomerTypeEnum.CUSTOMER_GROUP.getCode().equals(soldTo.getType())).collect(Collectors.toList());
                List<ContractSoldToListDTO> customerList = soldToList.stream().filter(soldTo -> !CustomerTypeEnum.CUSTOMER_GROUP.getCode().equals(soldTo.getType())).collect(Collectors.toList());
                if (CollUtil.isNotEmpty(customerGroup)) {
                    for (ContractSoldToListDTO contractSoldToListDTO : customerGroup) {
                        // A group with no members adds no rows, as in the first-run branch.
                        List<String> customerMappingList = getCustomerMappingList(contractSoldToListDTO.getCode());
                        insertDiffDataContrast(changeTypeEnum, contractTerms.getTermsCode(), dimension, contractSoldToListDTO.getCode(), customerMappingList, version, dataContrastListTmp);
                    }
                }
                if (CollUtil.isNotEmpty(customerList)) {
                    for (ContractSoldToListDTO contractSoldToListDTO : customerList) {
                        insertDiffDataContrast(changeTypeEnum, contractTerms.getTermsCode(), dimension, contractSoldToListDTO.getCode(), ListUtil.of(contractSoldToListDTO.getCode()), version, dataContrastListTmp);
                    }
                }
                // Only data values are compared, after removing duplicates and keeping first-seen
                // order. The stored rows must come back in the same order or a change is reported,
                // and group codes play no part in the comparison.
                List<String> newDataList = dataContrastListTmp.stream().map(DiffDataContrast::getDataValue).distinct().collect(Collectors.toList());
                List<String> oldDataList = dataContrastList.stream().map(DiffDataContrast::getDataValue).distinct().collect(Collectors.toList());

                if (!ListUtils.isEqualList(newDataList, oldDataList)) {
                    calculationGapPreparation(contractTerms, dimension, changeTypeEnum, calculationGapListTemp, kacType, kacCode);
                }

                // The snapshot is replaced whenever the new one is not empty, even when nothing
                // differed. Old rows are queued for deletion and the new rows are added with the
                // higher version.
                if (CollUtil.isNotEmpty(dataContrastListTmp)) {
                    calculationGapList.addAll(calculationGapListTemp.stream().distinct().collect(Collectors.toList()));
                    deleteIds.addAll(dataContrastList.stream().map(EntityImpl::getId).distinct().collect(Collectors.toList()));
                    diffDataContrastList.addAll(dataContrastListTmp);
                }
            }
        }
    }

    /**
     * Maps each customer group code in the sold-to list to its member codes, skipping groups with
     * no members. A group listed twice keeps a single entry.
     */
    private Map<String, List<String>> getCustomerMapping(List<ContractSoldToListDTO> soldToList) {
        List<ContractSoldToListDTO> customerGroup = soldToList.stream().filter(soldTo -> CustomerTypeEnum.CUSTOMER_GROUP.getCode().equals(soldTo.getType())).collect(Collectors.toList());
        Map<String, List<String>> map = new HashMap<>();
        if (CollUtil.isNotEmpty(customerGroup)) {
            for (ContractSoldToListDTO contractSoldToListDTO : customerGroup) {
                List<String> customerMappingList = getCustomerMappingList(contractSoldToListDTO.getCode());
                if (CollUtil.isNotEmpty(customerMappingList)) {
                    String groupCode = contractSoldToListDTO.getCode();
                    map.put(groupCode, customerMappingList);
                }
            }
        }
        return map;
    }

    //计算差异数据准备
    private void calculationGapPreparation(ContractTerms contractTerms, String dimension, ContractChangeTypeEnum changeTypeEnum, List<ContractCalculationGapDTO> calculationGapListTemp, String kacType, String kacCode) {
        // Builds one gap record that ties the contract type and code, the term code, the change
        // type and a single month; insertBatchData later merges the months per term code.
        ContractCalculationGapDTO calculationGapDTO = new ContractCalculationGapDTO();
        calculationGapDTO.setBusinessType(kacType);
        calculationGapDTO.setBusinessCode(kacCode);
        calculationGapDTO.setBusinessItemCode(contractTerms.getTermsCode());
        calculationGapDTO.setChangeType(changeTypeEnum.getCode());
        calculationGapDTO.setCalculateMonth(dimension);
        calculationGapListTemp.add(calculationGapDTO);
    }

    //是否存在对比数据
    private List<DiffDataContrast> diffContractIsNull(String termsCode, ContractChangeTypeEnum scope) {
        // Returns every stored snapshot row of this change type for the term, across all months.
        // An empty result means no snapshot exists yet, which the callers treat as a first run.
        List<DiffDataContrast> diffDataContrasts = diffDataContrastMapper.selectList(Wrappers.<DiffDataContrast>lambdaQuery()
                .eq(DiffDataContrast::getDataType, scope.getCode()).eq(DiffDataContrast::getBusinessCode, termsCode));
        if (CollUtil.isEmpty(diffDataContrasts)) {
            return Collections.emptyList();
        }
        return diffDataContrasts;
    }

    //保存结果
    private void insertDiffDataContrast(ContractChangeTypeEnum changeTypeEnum, String businessCode, String dimension, String
            groupType, List<String> codeList, Integer version, List<DiffDataContrast> dataContrastList) {
        // Adds one row per distinct code to the caller's list. Each row carries the change type,
        // the term code, the month, the group value (null for customer targets) and the version.
        codeList = codeList.stream().distinct().collect(Collectors.toList());
        for (String code : codeList) {
            DiffDataContrast diffDataContrast = new DiffDataContrast();
            diffDataContrast.setDataType(changeTypeEnum.getCode());
            diffDataContrast.setBusinessCode(businessCode);
            diffDataContrast.setDimension(dimension);
            diffDataContrast.setGroupValue(groupType);
            diffDataContrast.setDataValue(code);
            diffDataContrast.setVersion(version);
            dataContrastList.add(diffDataContrast);
        }
        dataContrastList = dataContrastList.stream().distinct().collect(Collectors.toList());
    }
}
