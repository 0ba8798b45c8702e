/*
 * Implements the budget-info mapping by copying properties with setters. The vToE and eToV pairs
 * turn one activity item DTO into one budget-info VO and back, the list forms loop over the single
 * forms, the copy methods write into an existing target, and toBudgetInfoVO combines an item with
 * a series-split row. No state is held, so the one INSTANCE can be shared. The single-object forms
 * carry names, codes and the untaxed amount but not the commitment item code, accounting cost
 * centre or material series; those reach the VO only through toBudgetInfoVO.
 */
package com.renrelin.sip.tpm.activity.application.convert;

import com.renrelin.sip.tpm.activity.dto.CommonActivityItemDTO;
import com.renrelin.sip.tpm.activity.dto.CommonActivityItemSeriesSplitDTO;
import com.renrelin.sip.tpm.activity.vo.CommonActivityBudgetInfoVO;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CommonActivityBudgetInfoConvertImpl implements CommonActivityBudgetInfoConvert {
    public CommonActivityBudgetInfoConvertImpl() {
    }

    /**
     * Converts one DTO to a new VO, and a null DTO gives null. The DTO's commitmentItem code is
     * not read here, so a VO built this way has commitmentItemCode unset even though
     * commitmentItemName is filled.
     */
    public CommonActivityBudgetInfoVO vToE(CommonActivityItemDTO itemDTO) {
        if (itemDTO == null) {
            return null;
        } else {
            CommonActivityBudgetInfoVO budgetInfoVO = new CommonActivityBudgetInfoVO();
            budgetInfoVO.setId(itemDTO.getId());
            budgetInfoVO.setActivityId(itemDTO.getActivityId());
            budgetInfoVO.setBudgetTypeCode(itemDTO.getBudgetTypeCode());
            budgetInfoVO.setBudgetTypeName(itemDTO.getBudgetTypeName());
            budgetInfoVO.setExpenseTypeCode(itemDTO.getExpenseTypeCode());
            budgetInfoVO.setExpenseTypeName(itemDTO.getExpenseTypeName());
            budgetInfoVO.setCommitmentItemName(itemDTO.getCommitmentItemName());
            budgetInfoVO.setChannelCode(itemDTO.getChannelCode());
            budgetInfoVO.setChannelName(itemDTO.getChannelName());
            budgetInfoVO.setBudgetOwnerCode(itemDTO.getBudgetOwnerCode());
            budgetInfoVO.setBudgetOwnerName(itemDTO.getBudgetOwnerName());
            budgetInfoVO.setBudgetOwnerVirtualCode(itemDTO.getBudgetOwnerVirtualCode());
            budgetInfoVO.setBudgetOwnerVirtualName(itemDTO.getBudgetOwnerVirtualName());
            budgetInfoVO.setAmountWithoutTax(itemDTO.getAmountWithoutTax());
            return budgetInfoVO;
        }
    }

    /**
     * Builds a new DTO from the VO's id, activity, budget type, expense type, commitment item
     * name, budget owner, channel and untaxed amount. The VO's cost centre, material series and
     * commitment item code are not read.
     */
    public CommonActivityItemDTO eToV(CommonActivityBudgetInfoVO budgetInfoVO) {
        if (budgetInfoVO == null) {
            return null;
        } else {
            CommonActivityItemDTO itemDTO = new CommonActivityItemDTO();
            itemDTO.setId(budgetInfoVO.getId());
            itemDTO.setActivityId(budgetInfoVO.getActivityId());
            itemDTO.setBudgetTypeCode(budgetInfoVO.getBudgetTypeCode());
            itemDTO.setBudgetTypeName(budgetInfoVO.getBudgetTypeName());
            itemDTO.setExpenseTypeCode(budgetInfoVO.getExpenseTypeCode());
            itemDTO.setExpenseTypeName(budgetInfoVO.getExpenseTypeName());
            itemDTO.setCommitmentItemName(budgetInfoVO.getCommitmentItemName());
            itemDTO.setBudgetOwnerCode(budgetInfoVO.getBudgetOwnerCode());
            itemDTO.setBudgetOwnerName(budgetInfoVO.getBudgetOwnerName());
            itemDTO.setBudgetOwnerVirtualCode(budgetInfoVO.getBudgetOwnerVirtualCode());
            itemDTO.setBudgetOwnerVirtualName(budgetInfoVO.getBudgetOwnerVirtualName());
            itemDTO.setChannelCode(budgetInfoVO.getChannelCode());
            itemDTO.setChannelName(budgetInfoVO.getChannelName());
            itemDTO.setAmountWithoutTax(budgetInfoVO.getAmountWithoutTax());
            return itemDTO;
        }
    }

    /**
     * A null list gives null. Otherwise the result has the same size and order, and a null element
     * becomes a null entry because vToE returns null for it; for example, [a, null, b] maps to [A,
     * null, B].
     */
    public List<CommonActivityBudgetInfoVO> vToE(List<CommonActivityItemDTO> itemDTOList) {
        if (itemDTOList == null) {
            return null;
        } else {
            // Sized to the input up front, so adding every element needs no regrowth.
            List<CommonActivityBudgetInfoVO> result = new ArrayList<>(itemDTOList.size());
            Iterator<CommonActivityItemDTO> iterator = itemDTOList.iterator();

            while(iterator.hasNext()) {
                CommonActivityItemDTO itemDTO = iterator.next();
                result.add(this.vToE(itemDTO));
            }

            return result;
        }
    }

    /**
     * Same contract as the list form of vToE in the other direction: a null list stays null and
     * null elements stay null.
     */
    public List<CommonActivityItemDTO> eToV(List<CommonActivityBudgetInfoVO> budgetInfoVOList) {
        if (budgetInfoVOList == null) {
            return null;
        } else {
            List<CommonActivityItemDTO> result = new ArrayList<>(budgetInfoVOList.size());
            Iterator<CommonActivityBudgetInfoVO> iterator = budgetInfoVOList.iterator();

            while(iterator.hasNext()) {
                CommonActivityBudgetInfoVO budgetInfoVO = iterator.next();
                result.add(this.eToV(budgetInfoVO));
            }

            return result;
        }
    }

    /**
     * Overwrites fields of an existing VO from the DTO, including with any nulls the DTO holds. A
     * null source leaves the target untouched, while a non-null source with a null target throws
     * NullPointerException on the first setter.
     */
    public void eCopyV(CommonActivityBudgetInfoVO target, CommonActivityItemDTO source) {
        if (source != null) {
            target.setId(source.getId());
            target.setActivityId(source.getActivityId());
            target.setBudgetTypeCode(source.getBudgetTypeCode());
            target.setBudgetTypeName(source.getBudgetTypeName());
            target.setExpenseTypeCode(source.getExpenseTypeCode());
            target.setExpenseTypeName(source.getExpenseTypeName());
            target.setCommitmentItemName(source.getCommitmentItemName());
            target.setChannelCode(source.getChannelCode());
            target.setChannelName(source.getChannelName());
            target.setBudgetOwnerCode(source.getBudgetOwnerCode());
            target.setBudgetOwnerName(source.getBudgetOwnerName());
            target.setBudgetOwnerVirtualCode(source.getBudgetOwnerVirtualCode());
            target.setBudgetOwnerVirtualName(source.getBudgetOwnerVirtualName());
            target.setAmountWithoutTax(source.getAmountWithoutTax());
        }

    }

    /**
     * Mirror of eCopyV that writes into an existing DTO, with the same null rules: nothing happens
     * for a null source, and otherwise the target must be non-null.
     */
    public void vCopyE(CommonActivityItemDTO target, CommonActivityBudgetInfoVO source) {
        if (source != null) {
            target.setId(source.getId());
            target.setActivityId(source.getActivityId());
            target.setBudgetTypeCode(source.getBudgetTypeCode());
            target.setBudgetTypeName(source.getBudgetTypeName());
            target.setExpenseTypeCode(source.getExpenseTypeCode());
            target.setExpenseTypeName(source.getExpenseTypeName());
            target.setCommitmentItemName(source.getCommitmentItemName());
            target.setBudgetOwnerCode(source.getBudgetOwnerCode());
            target.setBudgetOwnerName(source.getBudgetOwnerName());
            target.setBudgetOwnerVirtualCode(source.getBudgetOwnerVirtualCode());
            target.setBudgetOwnerVirtualName(source.getBudgetOwnerVirtualName());
            target.setChannelCode(source.getChannelCode());
            target.setChannelName(source.getChannelName());
            target.setAmountWithoutTax(source.getAmountWithoutTax());
        }

    }

    /**
     * Merges an activity item and one series-split row into a new VO and returns null only when
     * both are null. Either argument may be null on its own, and its fields then stay unset; for
     * example, a null item with a split present gives a VO holding only the four cost centre and
     * material series values. The id is never set.
     */
    public CommonActivityBudgetInfoVO toBudgetInfoVO(CommonActivityItemDTO activityItemDTO, CommonActivityItemSeriesSplitDTO seriesSplitDTO) {
        if (activityItemDTO == null && seriesSplitDTO == null) {
            return null;
        } else {
            CommonActivityBudgetInfoVO budgetInfoVO = new CommonActivityBudgetInfoVO();
            // Item fields, including commitmentItem copied into commitmentItemCode, which the
            // single-object vToE does not fill.
            if (activityItemDTO != null) {
                budgetInfoVO.setActivityId(activityItemDTO.getActivityId());
                budgetInfoVO.setCommitmentItemCode(activityItemDTO.getCommitmentItem());
                budgetInfoVO.setChannelCode(activityItemDTO.getChannelCode());
                budgetInfoVO.setChannelName(activityItemDTO.getChannelName());
                budgetInfoVO.setBudgetTypeCode(activityItemDTO.getBudgetTypeCode());
                budgetInfoVO.setBudgetTypeName(activityItemDTO.getBudgetTypeName());
                budgetInfoVO.setExpenseTypeCode(activityItemDTO.getExpenseTypeCode());
                budgetInfoVO.setExpenseTypeName(activityItemDTO.getExpenseTypeName());
                budgetInfoVO.setCommitmentItemName(activityItemDTO.getCommitmentItemName());
                budgetInfoVO.setBudgetOwnerCode(activityItemDTO.getBudgetOwnerCode());
                budgetInfoVO.setBudgetOwnerName(activityItemDTO.getBudgetOwnerName());
                budgetInfoVO.setBudgetOwnerVirtualCode(activityItemDTO.getBudgetOwnerVirtualCode());
                budgetInfoVO.setBudgetOwnerVirtualName(activityItemDTO.getBudgetOwnerVirtualName());
                budgetInfoVO.setAmountWithoutTax(activityItemDTO.getAmountWithoutTax());
            }

            // The split's accountingCostCenter lands in accountingCostCenterCode, matching the
            // interface's explicit mapping.
            if (seriesSplitDTO != null) {
                budgetInfoVO.setAccountingCostCenterCode(seriesSplitDTO.getAccountingCostCenter());
                budgetInfoVO.setAccountingCostCenterName(seriesSplitDTO.getAccountingCostCenterName());
                budgetInfoVO.setMaterialSeriesCode(seriesSplitDTO.getMaterialSeriesCode());
                budgetInfoVO.setMaterialSeriesName(seriesSplitDTO.getMaterialSeriesName());
            }

            return budgetInfoVO;
        }
    }
}
