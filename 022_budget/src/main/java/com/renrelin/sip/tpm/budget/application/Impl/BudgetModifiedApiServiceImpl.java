/*
 * Application service for budget adjustment forms. save writes the form header first, then builds
 * one detail row per submitted line, filling any missing dimension id from the usable-balance
 * lookup. It fails the whole transaction, listing every bad row, before any detail is stored. info
 * rebuilds the header, attachments and detail rows with their dimension columns, and delete runs
 * the shared delete check before removing the form and its rows.
 */
package com.renrelin.sip.tpm.budget.application.Impl;

import com.renrelin.sip.base.service.BaseApplicationService;
import com.renrelin.sip.i18n.I18nUtil;
import com.renrelin.sip.model.TokenUser;
import com.renrelin.sip.tpm.budget.application.BudgetModifiedApiService;
import com.renrelin.sip.tpm.budget.domain.allBusiness.entity.BudgetAllBusiness;
import com.renrelin.sip.tpm.budget.domain.available.service.BudgetAvailableTsService;
import com.renrelin.sip.tpm.budget.domain.dimension.entity.BudgetDimensionsAllocation;
import com.renrelin.sip.tpm.budget.domain.modifiedTs.entity.BudgetModifiedTs;
import com.renrelin.sip.tpm.budget.domain.modifiedTs.service.BudgetModifiedTsService;
import com.renrelin.sip.tpm.budget.domain.transferTs.service.BudgetTsCommonServiceImpl;
import com.renrelin.sip.tpm.budget.dto.BudgetModifiedSaveDTO;
import com.renrelin.sip.tpm.budget.dto.BudgetModifiedSaveTsDTO;
import com.renrelin.sip.tpm.budget.vo.BudgetAppendTsVO;
import com.renrelin.sip.tpm.budget.vo.BudgetModifiedInfoVO;
import com.renrelin.sip.tpm.budget.vo.BudgetTsVO;
import com.renrelin.sip.utils.Asserts;

import jakarta.annotation.Resource;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * @Description 预算调整
 */
@Slf4j
@Service
public class BudgetModifiedApiServiceImpl extends BaseApplicationService implements BudgetModifiedApiService {

    @Resource
    private BudgetModifiedTsService budgetModifiedTsService;

    @Resource
    private BudgetTsCommonServiceImpl budgetTsCommonService;

    /**
     * Only consulted when a submitted line has no dimension id, to find the dimension that still
     * has usable balance.
     */
    @Resource
    private BudgetAvailableTsService budgetAvailableTsService;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Long save(BudgetModifiedSaveDTO dto) {
        // 保存调整单头信息
        BudgetAllBusiness budgetAllBusiness = budgetModifiedTsService.saveBudgetAllBusiness(dto);
        TokenUser tokenUser = getTokenUser();
        List<BudgetModifiedTs> list = new ArrayList<>();
        // Row indexes of lines with no usable balance are collected so that all of them are
        // reported in one error, instead of stopping at the first.
        List<String> errorRow = new ArrayList<>();
        for (BudgetModifiedSaveTsDTO item : dto.getList()) {
            BudgetModifiedTs budgetModifiedTs = new BudgetModifiedTs();
            // copyProperties copies same-named properties from the line. The header id and
            // operator are set afterwards, so the line cannot override them.
            BeanUtils.copyProperties(item, budgetModifiedTs);
            // Each detail row needs the header's generated id, which is why the header is saved
            // before this loop.
            budgetModifiedTs.setBudgetModifiedId(budgetAllBusiness.getId());
            budgetModifiedTs.setOperationUser(tokenUser, true);
            //维度id为空时 查询余额维度
            if (Objects.isNull(item.getDimensionId())) {
                BudgetTsVO usableTs = budgetAvailableTsService.getUsableTs(item);
                // A line fails when no usable row comes back, or when the row lacks a dimension id
                // or a ts amount. Only the dimension id is taken from a successful match.
                if (Objects.isNull(usableTs) || Objects.isNull(usableTs.getDimensionId()) || Objects.isNull(usableTs.getTs())) {
                    errorRow.add(item.getRowIndex().toString());
                } else {
                    budgetModifiedTs.setDimensionId(usableTs.getDimensionId());
                }
            }
            list.add(budgetModifiedTs);
        }
        // Stops the save when any row failed. Since the method is transactional with rollbackFor
        // Exception, the header saved above is rolled back too. Row numbers are de-duplicated and
        // joined with "、", so rows 3, 3 and 5 read as "3、5".
        Asserts.fail(CollectionUtils.isNotEmpty(errorRow), MessageFormat.format(I18nUtil.getMessage("第{0}行维度未查询到可用余额")
                , errorRow.stream().distinct().collect(Collectors.joining("、"))));
        // 保存调整明细
        budgetModifiedTsService.saveBudgetModifiedTs(budgetAllBusiness.getId(), list);
        return budgetAllBusiness.getId();
    }

    @Override
    public BudgetModifiedInfoVO info(Long id) {
        BudgetAllBusiness budgetAllBusiness = budgetTsCommonService.selectBudgetAllBusinessById(id);
        BudgetModifiedInfoVO budgetModifiedInfoVO = new BudgetModifiedInfoVO();
        // Header fields are copied onto the VO by matching property names, and then attachments
        // are resolved from the stored fileIds string.
        BeanUtils.copyProperties(budgetAllBusiness, budgetModifiedInfoVO);
        budgetModifiedInfoVO.setFileInfoVOList(budgetTsCommonService.getAttachments(budgetAllBusiness.getFileIds()));
        // 查询调整的详情
        List<BudgetModifiedTs> list = budgetModifiedTsService.selectListByModifiedId(id);
        // All dimension ids are gathered first so that the allocation dimensions are fetched in a
        // single lookup instead of once per row.
        List<Long> dimensionIds = list.stream().map(BudgetModifiedTs::getDimensionId).collect(Collectors.toList());
        Map<Long, BudgetDimensionsAllocation> dimensionMap = budgetTsCommonService.getBudgetDimensionsAllocationMap(dimensionIds);
        List<BudgetAppendTsVO> voList = new ArrayList<>();
        for (BudgetModifiedTs ts : list) {
            BudgetAppendTsVO vo = new BudgetAppendTsVO();
            BeanUtils.copyProperties(ts, vo);
            // Each row takes its dimension columns from the map entry keyed by its own dimension
            // id.
            budgetTsCommonService.setDimensionColumn(dimensionMap.get(ts.getDimensionId()), vo);
            voList.add(vo);
        }
        budgetModifiedInfoVO.setVoList(voList);
        return budgetModifiedInfoVO;
    }

    @Override
    public Boolean delete(Long id) {
        // 校验业务信息
        budgetTsCommonService.deleteCheck(id);
        // deleteRelated runs only after deleteCheck returns without throwing. Unlike save, this
        // method declares no transaction of its own.
        return budgetModifiedTsService.deleteRelated(id);
    }
}
