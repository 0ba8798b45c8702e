/*
 * Budget transfer service. save first stores a header record, then builds one transfer line per
 * dimension row. Where a row lacks an out or in dimension id, the id is filled in from an
 * available-balance lookup, and the numbers of rows with no usable balance are collected; lines
 * are stored only after every row has passed this check. Because the whole method runs in one
 * transaction that rolls back on any Exception, a failure also undoes the header. info loads the
 * header and its attachments, then enriches each line with out-dimension columns (via the common
 * service) and in-dimension columns (via setInDimensionColumn), both read from one batched
 * dimension map. delete runs a check before removing related data.
 */
package com.renrelin.sip.tpm.budget.application.Impl;

import com.renrelin.sip.base.service.BaseApplicationService;
import com.renrelin.sip.i18n.I18nUtil;
import com.renrelin.sip.tpm.budget.application.BudgetTransferApiService;
import com.renrelin.sip.tpm.budget.domain.allBusiness.entity.BudgetAllBusiness;
import com.renrelin.sip.tpm.budget.domain.available.service.BudgetAvailableTsService;
import com.renrelin.sip.tpm.budget.domain.dimension.entity.BudgetDimensionsAllocation;
import com.renrelin.sip.tpm.budget.domain.transferTs.entity.BudgetTransferTs;
import com.renrelin.sip.tpm.budget.domain.transferTs.service.BudgetTransferTsService;
import com.renrelin.sip.tpm.budget.domain.transferTs.service.BudgetTsCommonServiceImpl;
import com.renrelin.sip.tpm.budget.dto.BudgetTransferDimensionDTO;
import com.renrelin.sip.tpm.budget.dto.BudgetTransferSaveDTO;
import com.renrelin.sip.tpm.budget.vo.BudgetTransferDimensionVO;
import com.renrelin.sip.tpm.budget.vo.BudgetTransferInfoVO;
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
 * @Description 预算调剂
 */
@Slf4j
@Service
public class BudgetTransferApiServiceImpl extends BaseApplicationService implements BudgetTransferApiService {

    /**
     * Holds header saving, line saving, line reading and related deletion for transfers.
     */
    @Resource
    private BudgetTransferTsService budgetTransferService;

    /**
     * Shared helpers for header lookup, attachments, delete checks, building the in-dimension DTO,
     * and dimension maps and columns.
     */
    @Resource
    private BudgetTsCommonServiceImpl budgetTsCommonService;

    /**
     * Used only in save, to look up the balance dimension for rows that lack a dimension id.
     */
    @Resource
    private BudgetAvailableTsService budgetAvailableTsService;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Long save(BudgetTransferSaveDTO budgetTransferSaveDTO) {
        // The header is saved first so that its id can be stamped on every line as
        // budgetTransferId.
        BudgetAllBusiness budgetAllBusiness = budgetTransferService.saveBudgetAllBusiness(budgetTransferSaveDTO);
        List<BudgetTransferDimensionDTO> budgetTransferDimensionDTOList = budgetTransferSaveDTO.getDimensionList();
        List<BudgetTransferTs> list = new ArrayList<>();
        // One variable is reused across iterations, but each iteration assigns a new instance, so
        // every list entry is a distinct object.
        BudgetTransferTs budgetTransferTs = null;
        List<String> errorRow = new ArrayList<>();
        for (BudgetTransferDimensionDTO budgetTransferDimensionDTO : budgetTransferDimensionDTOList) {
            budgetTransferTs = new BudgetTransferTs();
            // Copies same-named properties from the row. This includes inDimensionId, which is why
            // the in-side block below needs no else branch when the row already supplies it.
            BeanUtils.copyProperties(budgetTransferDimensionDTO, budgetTransferTs);
            budgetTransferTs.setBudgetTransferId(budgetAllBusiness.getId());
            //设置操作人信息
            budgetTransferTs.setOperationUser(getTokenUser(), true);

            //当来源维度id为空时 查询余额维度
            if (Objects.isNull(budgetTransferDimensionDTO.getDimensionId())) {
                // On the out side, the row itself is passed with the flag false. A result missing
                // its dimensionId or its ts is counted as having no usable balance.
                BudgetTsVO usableTs = budgetAvailableTsService.getUsableTs(budgetTransferDimensionDTO, false);
                if (Objects.isNull(usableTs) || Objects.isNull(usableTs.getDimensionId()) || Objects.isNull(usableTs.getTs())) {
                    // The line is still added to the list with no out id. Saving does not proceed
                    // until the error check below has run.
                    errorRow.add(budgetTransferDimensionDTO.getRowIndex().toString());
                } else {
                    budgetTransferTs.setOutDimensionId(usableTs.getDimensionId());
                }
            } else {
                // An explicitly given out id is used as is, without any balance lookup.
                budgetTransferTs.setOutDimensionId(budgetTransferDimensionDTO.getDimensionId());
            }
            //当调入维度id为空时 查询余额维度
            if (Objects.isNull(budgetTransferDimensionDTO.getInDimensionId())) {
                // On the in side, the common service first builds an allocation DTO from the row,
                // and the single-argument lookup is then used.
                BudgetTsVO usableTs = budgetAvailableTsService.getUsableTs(budgetTsCommonService.buildInDimensionsAllocationDTO(budgetTransferDimensionDTO));
                if (Objects.isNull(usableTs) || Objects.isNull(usableTs.getDimensionId()) || Objects.isNull(usableTs.getTs())) {
                    errorRow.add(budgetTransferDimensionDTO.getRowIndex().toString());
                } else {
                    budgetTransferTs.setInDimensionId(usableTs.getDimensionId());
                }
            }
            // Every row yields a line, including rows whose lookup failed; failed rows are
            // reported together at the check below instead of stopping at the first one.
            list.add(budgetTransferTs);
        }
        // Example: if row 3 fails on both sides and row 5 fails on one, errorRow is [3,3,5];
        // distinct reduces it to "3、5", which fills {0} of the translated message.
        Asserts.fail(CollectionUtils.isNotEmpty(errorRow), MessageFormat.format(I18nUtil.getMessage("第{0}行维度未查询到可用余额")
                , errorRow.stream().distinct().collect(Collectors.joining("、"))));
        // Lines are persisted only after every row has been checked, all under the header id.
        budgetTransferService.saveBudgetTransferTs(budgetAllBusiness.getId(), list);
        return budgetAllBusiness.getId();
    }

    @Override
    public BudgetTransferInfoVO info(Long id) {
        BudgetAllBusiness budgetAllBusiness = budgetTsCommonService.selectBudgetAllBusinessById(id);
        BudgetTransferInfoVO budgetTransferInfoVO = new BudgetTransferInfoVO();
        // Copies the header's same-named fields. Attachments are resolved separately from the
        // header's fileIds.
        BeanUtils.copyProperties(budgetAllBusiness, budgetTransferInfoVO);
        budgetTransferInfoVO.setFileInfoVOList(budgetTsCommonService.getAttachments(budgetAllBusiness.getFileIds()));

        //返回调剂维度信息
        toDealListTsDetail(id, budgetTransferInfoVO);
        return budgetTransferInfoVO;
    }

    @Override
    public Boolean delete(Long id) {
        // deleteCheck runs first, and the related data is removed only once it returns.
        budgetTsCommonService.deleteCheck(id);
        return budgetTransferService.deleteRelated(id);
    }

    private void toDealListTsDetail(Long id, BudgetTransferInfoVO budgetTransferInfoVO) {
        // Out ids are collected first and in ids are appended after them, so a single map call
        // covers both sides. Repeated ids are passed along unchanged.
        List<BudgetTransferTs> list = budgetTransferService.selectListByTransferId(id);
        List<Long> dimensionIds = list.stream().map(BudgetTransferTs::getOutDimensionId).collect(Collectors.toList());
        dimensionIds.addAll(list.stream().map(BudgetTransferTs::getInDimensionId).collect(Collectors.toList()));

        //返回的调剂维度集合
        BudgetTransferDimensionVO budgetTransferDimensionVO = null;
        List<BudgetTransferDimensionVO> dimensionVOList = new ArrayList<>();

        // One batched lookup replaces a query per line; each line then reads its out and in
        // dimensions from this map.
        Map<Long, BudgetDimensionsAllocation> dimensionMap = budgetTsCommonService.getBudgetDimensionsAllocationMap(dimensionIds);
        for (BudgetTransferTs budgetTransferTs : list) {
            //转出信息
            BudgetDimensionsAllocation outDimension = dimensionMap.get(budgetTransferTs.getOutDimensionId());
            // A new VO per line is built in three steps: line fields, then out-dimension columns,
            // then in-dimension columns.
            budgetTransferDimensionVO = new BudgetTransferDimensionVO();
            BeanUtils.copyProperties(budgetTransferTs, budgetTransferDimensionVO);
            budgetTsCommonService.setDimensionColumn(outDimension, budgetTransferDimensionVO);

            //调入信息
            BudgetDimensionsAllocation inDimension = dimensionMap.get(budgetTransferTs.getInDimensionId());
            // Called after setDimensionColumn, so this method's writes, budgetYear included, come
            // last.
            setInDimensionColumn(inDimension, budgetTransferDimensionVO);
            dimensionVOList.add(budgetTransferDimensionVO);
        }
        budgetTransferInfoVO.setDimensionVOList(dimensionVOList);
    }

    /**
     * Requires a non-null inDimension, since every field is read without a check. Each field goes
     * to the In-prefixed VO property, except budgetYear, which is written unprefixed and so
     * overwrites any earlier value with the in dimension's year.
     */
    private void setInDimensionColumn(BudgetDimensionsAllocation inDimension, BudgetTransferDimensionVO dimensionVO) {
        dimensionVO.setInDimensionId(inDimension.getId());
        dimensionVO.setBudgetYear(inDimension.getBudgetYear());
        dimensionVO.setInBudgetTemplateCode(inDimension.getBudgetTemplateCode());
        dimensionVO.setInBudgetTemplateName(inDimension.getBudgetTemplateName());
        dimensionVO.setInHierarchyCode(inDimension.getHierarchyCode());
        dimensionVO.setInHierarchyName(inDimension.getHierarchyName());
        dimensionVO.setInTime(inDimension.getTime());
        dimensionVO.setInTimeName(inDimension.getTimeName());
        dimensionVO.setInBoCode(inDimension.getBoCode());
        dimensionVO.setInBoName(inDimension.getBoName());
        dimensionVO.setInDistributorCode(inDimension.getDistributorCode());
        dimensionVO.setInDistributorName(inDimension.getDistributorName());
        dimensionVO.setInAccountGroupCode(inDimension.getAccountGroupCode());
        dimensionVO.setInAccountGroupName(inDimension.getAccountGroupName());
        dimensionVO.setInSupplyType(inDimension.getSupplyType());
        dimensionVO.setInSupplyTypeName(inDimension.getSupplyTypeName());
        dimensionVO.setInChannelCode(inDimension.getChannelCode());
        dimensionVO.setInChannelName(inDimension.getChannelName());
        dimensionVO.setInSeriesCode(inDimension.getSeriesCode());
        dimensionVO.setInSeriesName(inDimension.getSeriesName());
        dimensionVO.setInSkuCode(inDimension.getSkuCode());
        dimensionVO.setInSkuName(inDimension.getSkuName());
        dimensionVO.setInNewProduct(inDimension.getNewProduct());
        dimensionVO.setInNewProductName(inDimension.getNewProductName());
        dimensionVO.setInBudgetTypeCode(inDimension.getBudgetTypeCode());
        dimensionVO.setInBudgetTypeName(inDimension.getBudgetTypeName());
        dimensionVO.setInExpenseTypeCode(inDimension.getExpenseTypeCode());
        dimensionVO.setInExpenseTypeName(inDimension.getExpenseTypeName());
        dimensionVO.setInProjectThemeCode(inDimension.getProjectThemeCode());
        dimensionVO.setInProjectThemeName(inDimension.getProjectThemeName());
    }
}
