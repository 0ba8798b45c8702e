/*
 * Splits a closure amount for an activity item into rows per expense month and per material. The
 * system parameter setAmountIncludesTax decides whether the with-tax or the without-tax amount is
 * read and written. When the material selection is ALL, each month becomes one row carrying the
 * whole month amount. Otherwise the selection becomes series codes, SKU codes or, for tags,
 * material codes found through the material client, and the activity client returns weight rows
 * over which each month's amount is divided. initApplyVO supplies the sold-to and expense type
 * fields shared by every row.
 */
package com.renrelin.sip.closure.domain.closure.service.impl;

import com.renrelin.sip.base.service.TokenService;
import com.renrelin.sip.closure.domain.closure.service.ActivityClosureSplitAmountService;
import com.renrelin.sip.closure.dto.ActivityClosureSplitSaveDTO;
import com.renrelin.sip.closure.dto.query.ActivityClosureSkuSplitQuery;
import com.renrelin.sip.closure.enums.YesOrNoEnum;
import com.renrelin.sip.closure.vo.ActivityClosureSplitApplyVO;
import com.renrelin.sip.closure.vo.MaterialSelectVO;
import com.renrelin.sip.dataCenter.client.MaterialRelatedClient;
import com.renrelin.sip.dataCenter.dto.MaterialQueryDTO;
import com.renrelin.sip.dataCenter.vo.MaterialVO;
import com.renrelin.sip.sys.client.SysClient;
import com.renrelin.sip.tpm.activity.dto.SkuSplitWeight;
import com.renrelin.sip.tpm.activity.enums.MaterialSelectEnum;
import com.renrelin.sip.tpm.activity.feign.api.ActivityClientApi;
import com.renrelin.sip.tpm.activity.vo.SkuSplitWeightVO;
import com.renrelin.sip.utils.FeignUtil;
import com.renrelin.sip.vo.PageResult;
import com.google.common.collect.Lists;

import jakarta.annotation.Resource;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@Slf4j
public class ActivityClosureSplitAmountServiceImpl implements ActivityClosureSplitAmountService, TokenService {

    /**
     * Reads the system parameter that selects with-tax or without-tax amounts.
     */
    @Resource
    private SysClient sysClient;
    /**
     * Supplies the weight rows that a month amount is split over.
     */
    @Autowired
    private ActivityClientApi activityClientApi;
    /**
     * Resolves material tags into material codes for the TAG selection.
     */
    @Resource
    private MaterialRelatedClient materialRelatedClient;

    @Override
    public List<ActivityClosureSplitApplyVO> getSkuSplitListByActivityItemCode(ActivityClosureSkuSplitQuery skuSplitQuery) {
        // Only a value equal to the YES code selects the with-tax amounts; any other value,
        // including none, selects the without-tax amounts, and only that one amount field is set
        // on each row.
        String isHaveTax = FeignUtil.data(sysClient.getParamValueByCode("setAmountIncludesTax"));
        MaterialSelectVO materialSelectVO = skuSplitQuery.getMaterialSelectVO();
        if (MaterialSelectEnum.ALL.getCode().equals(materialSelectVO.getMaterialTagType())) {
            // No weights are needed here: one row per month with the full month amount, and the
            // tag type code is written as both material code and series type.
            return skuSplitQuery.getMonthSplitLists().stream().map(x -> {
                ActivityClosureSplitApplyVO applyVO = this.initApplyVO(skuSplitQuery);
                applyVO.setExpenseYearMonth(String.valueOf(x.getExpenseYearMonth()));
                applyVO.setMaterialCode(materialSelectVO.getMaterialTagType());
                applyVO.setMaterialName(MaterialSelectEnum.ALL.getDesc());
                applyVO.setMaterialSeriesType(materialSelectVO.getMaterialTagType());
                applyVO.setMaterialSeriesTypeName(MaterialSelectEnum.ALL.getDesc());
                if (YesOrNoEnum.YES.getCode().equals(isHaveTax)) {
                    applyVO.setClosureAmountWithTax(x.getClosureAmountWithTax());
                } else {
                    applyVO.setClosureAmountWithoutTax(x.getClosureAmountWithoutTax());
                }
                return applyVO;
            }).collect(Collectors.toList());
        } else {
            // The weight request is dated today and tied to the activity item and the sold-to code
            // as customer; the series flag starts false and is switched on only for series
            // selections.
            SkuSplitWeight skuSplitWeight = new SkuSplitWeight();
            skuSplitWeight.setType(1);
            skuSplitWeight.setDate(LocalDate.now());
            skuSplitWeight.setActivityItemId(skuSplitQuery.getActivityItemId());
            skuSplitWeight.setCustomerCode(skuSplitQuery.getSoldToCode());
            skuSplitWeight.setIsSplitToSeries(Boolean.FALSE);
            //物料系列
            if (MaterialSelectEnum.materialSeriesList().contains(materialSelectVO.getMaterialTagType())) {
                skuSplitWeight.setSkuSeriesCodeList(materialSelectVO.getMaterialSeriesRange());
                skuSplitWeight.setIsSplitToSeries(Boolean.TRUE);
            } else if (MaterialSelectEnum.SKU.getCode().equals(materialSelectVO.getMaterialTagType())) {
                skuSplitWeight.setSkuCodeList(materialSelectVO.getMaterialRange());
            } else if (MaterialSelectEnum.TAG.getCode().equals(materialSelectVO.getMaterialTagType())) {
                MaterialQueryDTO materialQueryDTO = new MaterialQueryDTO();
                // Only the first page of at most 10000 materials is read, and when the tags match
                // nothing the method returns an empty list without calling the activity client.
                materialQueryDTO.setCurrent(0);
                materialQueryDTO.setPageSize(10000);
                materialQueryDTO.setMaterialTags(materialSelectVO.getMaterialTag());
                PageResult<MaterialVO> result = FeignUtil.data(materialRelatedClient.materialList(materialQueryDTO));
                if (null == result || CollectionUtils.isEmpty(result.getDatas())) {
                    return Lists.newArrayList();
                }
                skuSplitWeight.setSkuCodeList(result.getDatas().stream().map(MaterialVO::getMaterialCode).collect(Collectors.toList()));
            }
            // For a tag type matched by none of the branches above, the request goes out with no
            // code list set.
            List<SkuSplitWeightVO> skuSplitWeightVOList = activityClientApi.getSkuSplitWeight(skuSplitWeight);
            // No weight rows means nothing to split, so an empty list is returned rather than rows
            // with no material.
            if (CollectionUtils.isEmpty(skuSplitWeightVOList)) {
                return Lists.newArrayList();
            }

            List<ActivityClosureSplitApplyVO> applyVOList = Lists.newArrayList();
            for (ActivityClosureSplitSaveDTO monthSplitDTO : skuSplitQuery.getMonthSplitLists()) {
                // Reset per month: it sums only the amounts already given to earlier rows of this
                // month.
                BigDecimal monthAllAmount = BigDecimal.ZERO;
                for (int i = 0; i < skuSplitWeightVOList.size(); i++) {
                    SkuSplitWeightVO skuSplitWeightVO = skuSplitWeightVOList.get(i);
                    ActivityClosureSplitApplyVO applyVO = this.initApplyVO(skuSplitQuery);
                    // Series selections take the series code and name from each weight row, and
                    // all other selections take the material code and name; a TAG selection is
                    // reported with the SKU code and description as its series type.
                    applyVO.setMaterialCode(MaterialSelectEnum.materialSeriesList().contains(materialSelectVO.getMaterialTagType()) ? skuSplitWeightVO.getMaterialSeriesCode() : skuSplitWeightVO.getMaterialCode());
                    applyVO.setMaterialName(MaterialSelectEnum.materialSeriesList().contains(materialSelectVO.getMaterialTagType()) ? skuSplitWeightVO.getMaterialSeriesName() : skuSplitWeightVO.getMaterialName());
                    applyVO.setMaterialSeriesType(MaterialSelectEnum.TAG.getCode().equals(materialSelectVO.getMaterialTagType()) ? MaterialSelectEnum.SKU.getCode() : materialSelectVO.getMaterialTagType());
                    applyVO.setMaterialSeriesTypeName(MaterialSelectEnum.TAG.getCode().equals(materialSelectVO.getMaterialTagType()) ? MaterialSelectEnum.SKU.getDesc() : MaterialSelectEnum.getDescByCode(materialSelectVO.getMaterialTagType()));
                    applyVO.setExpenseYearMonth(String.valueOf(monthSplitDTO.getExpenseYearMonth()));
                    // The last weight row takes the month amount minus what the earlier rows
                    // received, so a month's rows always add up to the month amount whatever
                    // rounding calcTs applies. Example: for a month amount of 100.00 over three
                    // rows, if calcTs gives 33.33 twice, the last row gets 100.00 - 66.66 = 33.34.
                    // With a single weight row, that row is the last one and receives the full
                    // amount.
                    if (i == (skuSplitWeightVOList.size() - 1)) {
                        if (YesOrNoEnum.YES.getCode().equals(isHaveTax)) {
                            applyVO.setClosureAmountWithTax(monthSplitDTO.getClosureAmountWithTax().subtract(monthAllAmount));
                        } else {
                            applyVO.setClosureAmountWithoutTax(monthSplitDTO.getClosureAmountWithoutTax().subtract(monthAllAmount));
                        }
                    } else {
                        if (YesOrNoEnum.YES.getCode().equals(isHaveTax)) {
                            BigDecimal amount = skuSplitWeightVO.calcTs(monthSplitDTO.getClosureAmountWithTax());
                            monthAllAmount = monthAllAmount.add(amount);
                            applyVO.setClosureAmountWithTax(amount);
                        } else {
                            BigDecimal amount = skuSplitWeightVO.calcTs(monthSplitDTO.getClosureAmountWithoutTax());
                            monthAllAmount = monthAllAmount.add(amount);
                            applyVO.setClosureAmountWithoutTax(amount);
                        }
                    }
                    applyVOList.add(applyVO);
                }
            }
            return applyVOList;
        }
    }

    /**
     * Builds a row with only the sold-to and expense type fields copied from the query; callers
     * fill in the material, month and amount.
     */
    private ActivityClosureSplitApplyVO initApplyVO(ActivityClosureSkuSplitQuery skuSplitQuery){
        ActivityClosureSplitApplyVO applyVO = new ActivityClosureSplitApplyVO();
        applyVO.setSoldToCode(skuSplitQuery.getSoldToCode());
        applyVO.setSoldToName(skuSplitQuery.getSoldToName());
        applyVO.setExpenseTypeCode(skuSplitQuery.getExpenseTypeCode());
        applyVO.setExpenseTypeName(skuSplitQuery.getExpenseTypeName());
        return applyVO;
    }
}
