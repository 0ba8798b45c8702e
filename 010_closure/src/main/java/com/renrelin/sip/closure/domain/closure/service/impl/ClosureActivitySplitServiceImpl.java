/*
 * Builds ClosureActivitySplit rows for one closure activity item from either the month split list
 * or the material split list of the save DTO. Each row copies the closure and item ids and the
 * expense type and sold-to data from the activity detail. The amount that was not entered is
 * derived from the item's tax rate, and month splits also get the amount already closed for that
 * month. The current token user is set as operator. The rows are returned without being saved
 * here.
 */
package com.renrelin.sip.closure.domain.closure.service.impl;

import cn.hutool.core.util.NumberUtil;

import com.renrelin.sip.base.service.MyBaseService;
import com.renrelin.sip.closure.domain.closure.entity.ClosureActivityItem;
import com.renrelin.sip.closure.domain.closure.entity.ClosureActivitySplit;
import com.renrelin.sip.closure.domain.closure.entity.ClosureInfo;
import com.renrelin.sip.closure.domain.closure.repository.ClosureActivityItemMapper;
import com.renrelin.sip.closure.domain.closure.repository.ClosureActivitySplitMapper;
import com.renrelin.sip.closure.domain.closure.service.ClosureActivitySplitService;
import com.renrelin.sip.closure.dto.ActivityClosureItemSaveDTO;
import com.renrelin.sip.closure.dto.ActivityClosureSplitSaveDTO;
import com.renrelin.sip.closure.enums.ActivityClosureSplitTypeEnum;
import com.renrelin.sip.closure.enums.YesOrNoEnum;
import com.renrelin.sip.closure.vo.ActivityClosureItemSumAmountVO;
import com.renrelin.sip.model.TokenUser;
import com.renrelin.sip.tpm.activity.vo.activity.ActivityClosureItemDetailVO;

import jakarta.annotation.Resource;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 闭环活动项费用拆分 服务实现类
 * </p>
 */
@Service
public class ClosureActivitySplitServiceImpl extends MyBaseService<ClosureActivitySplitMapper, ClosureActivitySplit> implements ClosureActivitySplitService {

    @Resource
    private ClosureActivityItemMapper closureActivityItemMapper;

    @Override
    public List<ClosureActivitySplit> batchSaveActivityClosureSplit(String splitType, ClosureInfo closureInfo, ClosureActivityItem closureActivityItem,
                                                                    ActivityClosureItemDetailVO activityDto, ActivityClosureItemSaveDTO saveDto, String isHaveTax) {
        List<ClosureActivitySplit> list = new ArrayList<>();
        // 按月拆分取按月拆分列表，按产品拆分取按产品拆分列表
        boolean isMonth = ActivityClosureSplitTypeEnum.MONTH.getType().equals(splitType);
        // Any splitType other than MONTH is treated as a material split.
        List<ActivityClosureSplitSaveDTO> splitSaveDTOList = isMonth ? saveDto.getMonthSplitLists() : saveDto.getMaterialSplitList();
        if (CollectionUtils.isEmpty(splitSaveDTOList)) {
            // A null or empty list returns an empty result before any database query is made.
            return list;
        }
        // 按月拆分的已结案金额：该活动明细按月汇总的已结案金额
        Map<String, ActivityClosureItemSumAmountVO> doneAmountMap = new HashMap<>();
        if (isMonth) {
            // Only month splits query the amounts already closed, keyed by expense year-month; if
            // two rows share a month, the first one is kept.
            doneAmountMap = closureActivityItemMapper.selectMonthSplitAmountSum(closureActivityItem.getActivityItemCode()).stream()
                    .collect(Collectors.toMap(ActivityClosureItemSumAmountVO::getExpenseYearMonth, vo -> vo, (v1, v2) -> v1));
        }
        TokenUser tokenUser = getTokenUser();
        // The factor is 1 plus the item's tax rate, for example 0.13 gives 1.13; the item must
        // carry a tax rate, because add is called on it for both split types.
        BigDecimal taxRate = closureActivityItem.getTaxRate().add(BigDecimal.ONE);
        for (ActivityClosureSplitSaveDTO splitSaveDTO : splitSaveDTOList) {
            ClosureActivitySplit split = new ClosureActivitySplit();
            split.setClosureId(closureInfo.getId());
            split.setClosureItemId(closureActivityItem.getId());
            split.setExpenseTypeCode(activityDto.getExpenseTypeCode());
            split.setExpenseTypeName(activityDto.getExpenseTypeName());
            split.setSoldToCode(activityDto.getSoldToCode());
            split.setSoldToName(activityDto.getSoldToName());
            split.setSplitType(splitType);
            if (!isMonth) {
                split.setMaterialCode(splitSaveDTO.getMaterialCode());
                split.setMaterialSeriesType(splitSaveDTO.getMaterialSeriesType());
            }
            split.setExpenseMonth(splitSaveDTO.getExpenseYearMonth());
            // 按系统是否含税设置取对应金额，另一金额按结案税率推算
            BigDecimal withTaxAmount = splitSaveDTO.getClosureAmountWithTax();
            BigDecimal withoutTaxAmount = splitSaveDTO.getClosureAmountWithoutTax();
            // Trace: with isHaveTax YES and 113.00 with tax, the amount without tax is 113.00 /
            // 1.13 = 100.00, rounded half-up to 2 places; with NO and 100 without tax, the amount
            // with tax is 100 × 1.13 = 113 with no rounding; otherwise both entered amounts are
            // kept.
            if (YesOrNoEnum.YES.getCode().equals(isHaveTax) && null != withTaxAmount) {
                withoutTaxAmount = NumberUtil.div(withTaxAmount, taxRate, 2, RoundingMode.HALF_UP);
            } else if (YesOrNoEnum.NO.getCode().equals(isHaveTax) && null != withoutTaxAmount) {
                withTaxAmount = NumberUtil.mul(withoutTaxAmount, taxRate);
            }
            split.setClosureWithTaxAmount(withTaxAmount);
            split.setClosureWithoutTaxAmount(withoutTaxAmount);
            // The month is turned into a String to match the map key; material splits use an empty
            // map, so their closed amounts default to zero, as does any month that has no closed
            // record.
            ActivityClosureItemSumAmountVO doneAmount = doneAmountMap.get(String.valueOf(splitSaveDTO.getExpenseYearMonth()));
            split.setDoneClosureWithTaxAmount(null != doneAmount ? doneAmount.getClosureWithTaxAmount() : BigDecimal.ZERO);
            split.setDoneClosureWithoutTaxAmount(null != doneAmount ? doneAmount.getClosureWithoutTaxAmount() : BigDecimal.ZERO);
            // The operator is the token user read once before the loop, so every row gets the same
            // user.
            split.setOperationUser(tokenUser);
            list.add(split);
        }
        return list;
    }
}
