/*
 * Converts budget-info VOs to ActivityBudgetInfo entities and back by copying properties with
 * setters. The list methods loop over the single-object ones, and the copy methods fill an
 * existing target. Only ids, codes, channel name and the untaxed amount cross over, so display
 * names such as budgetTypeName or budgetOwnerName are dropped on the way to the entity and come
 * back unset. No state is kept between calls.
 */
package com.renrelin.sip.tpm.activity.application.convert;

import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityBudgetInfo;
import com.renrelin.sip.tpm.activity.vo.CommonActivityBudgetInfoVO;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CommonActivityBudgetInfoEntityConvertImpl implements CommonActivityBudgetInfoEntityConvert {
    public CommonActivityBudgetInfoEntityConvertImpl() {
    }

    /**
     * A null list gives null. Otherwise each element goes through the single-object vToE in order,
     * so a null element yields a null entry in a list of the same size.
     */
    public List<ActivityBudgetInfo> vToE(List<CommonActivityBudgetInfoVO> budgetInfoVOList) {
        if (budgetInfoVOList == null) {
            return null;
        } else {
            List<ActivityBudgetInfo> result = new ArrayList<>(budgetInfoVOList.size());
            Iterator<CommonActivityBudgetInfoVO> iterator = budgetInfoVOList.iterator();

            while(iterator.hasNext()) {
                CommonActivityBudgetInfoVO budgetInfoVO = iterator.next();
                result.add(this.vToE(budgetInfoVO));
            }

            return result;
        }
    }

    /**
     * Same contract as the list vToE, turning entities into VOs.
     */
    public List<CommonActivityBudgetInfoVO> eToV(List<ActivityBudgetInfo> budgetInfoList) {
        if (budgetInfoList == null) {
            return null;
        } else {
            List<CommonActivityBudgetInfoVO> result = new ArrayList<>(budgetInfoList.size());
            Iterator<ActivityBudgetInfo> iterator = budgetInfoList.iterator();

            while(iterator.hasNext()) {
                ActivityBudgetInfo budgetInfo = iterator.next();
                result.add(this.eToV(budgetInfo));
            }

            return result;
        }
    }

    /**
     * Copies from a VO into an existing entity. Unlike vToE, it does not carry
     * accountingCostCenter or commitmentItem, so those fields on the target keep their previous
     * values. A null source does nothing, and a null target with a non-null source throws
     * NullPointerException.
     */
    public void eCopyV(ActivityBudgetInfo target, CommonActivityBudgetInfoVO source) {
        if (source != null) {
            target.setId(source.getId());
            target.setActivityId(source.getActivityId());
            target.setBudgetTypeCode(source.getBudgetTypeCode());
            target.setExpenseTypeCode(source.getExpenseTypeCode());
            target.setMaterialSeriesCode(source.getMaterialSeriesCode());
            target.setChannelCode(source.getChannelCode());
            target.setChannelName(source.getChannelName());
            target.setBudgetOwnerCode(source.getBudgetOwnerCode());
            target.setBudgetOwnerVirtualCode(source.getBudgetOwnerVirtualCode());
            target.setAmountWithoutTax(source.getAmountWithoutTax());
        }

    }

    /**
     * Mirror of eCopyV that writes into an existing VO. The target's cost centre and commitment
     * item codes keep their previous values, and the same null rules hold.
     */
    public void vCopyE(CommonActivityBudgetInfoVO target, ActivityBudgetInfo source) {
        if (source != null) {
            target.setId(source.getId());
            target.setActivityId(source.getActivityId());
            target.setBudgetTypeCode(source.getBudgetTypeCode());
            target.setExpenseTypeCode(source.getExpenseTypeCode());
            target.setMaterialSeriesCode(source.getMaterialSeriesCode());
            target.setChannelCode(source.getChannelCode());
            target.setChannelName(source.getChannelName());
            target.setBudgetOwnerCode(source.getBudgetOwnerCode());
            target.setBudgetOwnerVirtualCode(source.getBudgetOwnerVirtualCode());
            target.setAmountWithoutTax(source.getAmountWithoutTax());
        }

    }

    /**
     * Builds a new entity, or returns null for a null VO. accountingCostCenterCode and
     * commitmentItemCode feed the entity's accountingCostCenter and commitmentItem, and
     * amountWithTax and taxRate are not set. For example, a VO with budgetTypeCode and
     * budgetTypeName gives an entity holding only the code.
     */
    public ActivityBudgetInfo vToE(CommonActivityBudgetInfoVO budgetInfoVO) {
        if (budgetInfoVO == null) {
            return null;
        } else {
            ActivityBudgetInfo budgetInfo = new ActivityBudgetInfo();
            budgetInfo.setAccountingCostCenter(budgetInfoVO.getAccountingCostCenterCode());
            budgetInfo.setCommitmentItem(budgetInfoVO.getCommitmentItemCode());
            budgetInfo.setId(budgetInfoVO.getId());
            budgetInfo.setActivityId(budgetInfoVO.getActivityId());
            budgetInfo.setBudgetTypeCode(budgetInfoVO.getBudgetTypeCode());
            budgetInfo.setExpenseTypeCode(budgetInfoVO.getExpenseTypeCode());
            budgetInfo.setMaterialSeriesCode(budgetInfoVO.getMaterialSeriesCode());
            budgetInfo.setChannelCode(budgetInfoVO.getChannelCode());
            budgetInfo.setChannelName(budgetInfoVO.getChannelName());
            budgetInfo.setBudgetOwnerCode(budgetInfoVO.getBudgetOwnerCode());
            budgetInfo.setBudgetOwnerVirtualCode(budgetInfoVO.getBudgetOwnerVirtualCode());
            budgetInfo.setAmountWithoutTax(budgetInfoVO.getAmountWithoutTax());
            return budgetInfo;
        }
    }

    /**
     * Builds a new VO, or returns null for a null entity, renaming accountingCostCenter and
     * commitmentItem back to their Code forms. A round trip from VO to entity to VO keeps the
     * codes and channelName but returns the other names unset.
     */
    public CommonActivityBudgetInfoVO eToV(ActivityBudgetInfo budgetInfo) {
        if (budgetInfo == null) {
            return null;
        } else {
            CommonActivityBudgetInfoVO budgetInfoVO = new CommonActivityBudgetInfoVO();
            budgetInfoVO.setAccountingCostCenterCode(budgetInfo.getAccountingCostCenter());
            budgetInfoVO.setCommitmentItemCode(budgetInfo.getCommitmentItem());
            budgetInfoVO.setId(budgetInfo.getId());
            budgetInfoVO.setActivityId(budgetInfo.getActivityId());
            budgetInfoVO.setBudgetTypeCode(budgetInfo.getBudgetTypeCode());
            budgetInfoVO.setExpenseTypeCode(budgetInfo.getExpenseTypeCode());
            budgetInfoVO.setMaterialSeriesCode(budgetInfo.getMaterialSeriesCode());
            budgetInfoVO.setChannelCode(budgetInfo.getChannelCode());
            budgetInfoVO.setChannelName(budgetInfo.getChannelName());
            budgetInfoVO.setBudgetOwnerCode(budgetInfo.getBudgetOwnerCode());
            budgetInfoVO.setBudgetOwnerVirtualCode(budgetInfo.getBudgetOwnerVirtualCode());
            budgetInfoVO.setAmountWithoutTax(budgetInfo.getAmountWithoutTax());
            return budgetInfoVO;
        }
    }
}
