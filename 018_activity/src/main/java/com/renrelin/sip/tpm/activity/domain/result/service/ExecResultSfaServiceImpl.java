/*
 * Implements the SFA execution result service on top of ExecResultSfaMapper. Saves give new rows
 * an IdWorker id and take the creator fields from the TokenUser before inserting. The expense
 * summary loads an activity, keeps only items inside the current user's hierarchy scope, and joins
 * closure and release accrual amounts by item code. From these it derives each item's remaining
 * closable amount. Both exports reuse the same queries and write Excel through
 * EasyExcelExportUtils.
 */
package com.renrelin.sip.tpm.activity.domain.result.service;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.collection.CollUtil;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.IdWorker;
import com.baomidou.mybatisplus.core.toolkit.StringUtils;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.renrelin.sip.base.mapper.HierarchyQueryEnum;
import com.renrelin.sip.base.mapper.HierarchySqlBuilder;
import com.renrelin.sip.base.service.MyBaseService;
import com.renrelin.sip.common.utils.EasyExcelExportUtils;
import com.renrelin.sip.i18n.I18nUtil;
import com.renrelin.sip.model.TokenUser;
import com.renrelin.sip.sys.client.SysClient;
import com.renrelin.sip.tpm.activity.domain.accrualSplit.entity.ActivityFinancialAccrual;
import com.renrelin.sip.tpm.activity.domain.accrualSplit.repository.ActivityFinancialAccrualSplitMapper;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityInfo;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityItem;
import com.renrelin.sip.tpm.activity.domain.activity.repository.ActivityItemMapper;
import com.renrelin.sip.tpm.activity.domain.activity.service.ActivityService;
import com.renrelin.sip.tpm.activity.domain.result.entity.ExecResultSfa;
import com.renrelin.sip.tpm.activity.domain.result.repository.ExecResultSfaMapper;
import com.renrelin.sip.tpm.activity.dto.ExecResultSfaSaveDTO;
import com.renrelin.sip.tpm.activity.dto.query.ActivityResultQuery;
import com.renrelin.sip.tpm.activity.dto.query.ExecResultSfaQuery;
import com.renrelin.sip.tpm.activity.enums.ClosureStatusEnum;
import com.renrelin.sip.tpm.activity.vo.ExecResultExpenseVO;
import com.renrelin.sip.tpm.activity.vo.ExecResultSfaVO;
import com.renrelin.sip.tpm.budget.utils.BigDecimalUtil;
import com.renrelin.sip.utils.Asserts;
import com.renrelin.sip.utils.MybatisPlusUtil;

import jakarta.annotation.Resource;
import jakarta.servlet.http.HttpServletResponse;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.compress.utils.Lists;
import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;

/**
 * SFA执行结果
 *
 */
@Service
public class ExecResultSfaServiceImpl extends MyBaseService<ExecResultSfaMapper, ExecResultSfa> implements ExecResultSfaService {

    /**
     * Every mapper call in this class goes through this injected field.
     */
    @Resource
    private ExecResultSfaMapper execResultsfaMapper;
    @Resource
    private ActivityService activityService;
    /**
     * Used only to fetch the hierarchy codes that limit which activity items the current user
     * sees.
     */
    @Resource
    private SysClient sysClient;
    @Resource
    private ActivityItemMapper activityItemMapper;
    /**
     * Supplies the closure and release accrual rows, keyed later by activity item code.
     */
    @Resource
    private ActivityFinancialAccrualSplitMapper activityFinancialAccrualSplitMapper;

    @Override
    public IPage<ExecResultSfa> getActivityResultSfaList(ActivityResultQuery query) {
        // 查询结果
        IPage<ExecResultSfa> activityResultSfaList = execResultsfaMapper.getActivityResultSfaList(MybatisPlusUtil.startPage(query), query);
        return activityResultSfaList;
    }

    @Override
    public ExecResultSfa saveSfa(ExecResultSfa execResultSfa, TokenUser tokenUser) {
        // A non-null id takes the update path, so no new id or creator name is set; the same
        // object is returned.
        if (execResultSfa.getId() != null) {
            execResultsfaMapper.updateSfa(execResultSfa);
            return execResultSfa;
        }
        // The id is generated in the application before the insert, so the caller gets it back on
        // the returned object.
        execResultSfa.setId(IdWorker.getId());
        execResultSfa.setCreatedUserName(tokenUser.getUserName());
        execResultsfaMapper.saveSfa(execResultSfa);
        return execResultSfa;
    }

    @Override
    public List<ExecResultSfa> saveBatch(List<ExecResultSfa> execResultSfaList,TokenUser tokenUser) {
        List<Long> ids = new ArrayList<>();
        for (ExecResultSfa execResultSfa : execResultSfaList){
            // Each element gets a fresh id even if it already had one, so this path always
            // inserts; the caller's objects are changed in place and the same list is returned.
            execResultSfa.setId(IdWorker.getId());
            execResultSfa.setOperationUser(tokenUser);
            execResultSfa.setCreatedUserId(tokenUser.getUserId());
            execResultSfa.setCreatedUserName(tokenUser.getUserName());
            // LocalDateTime.now() is read per element, so rows in one batch can carry slightly
            // different times.
            execResultSfa.setCreatedTime(LocalDateTime.now());
            ids.add(execResultSfa.getId());
        }
        execResultsfaMapper.saveBatch(execResultSfaList);
        return execResultSfaList;
    }

    @Override
    public List<ExecResultSfaVO> saveDtoBatch(List<ExecResultSfaSaveDTO> execResultSfaSaveDTOList, TokenUser tokenUser) {
        List<ExecResultSfa> sfaList = Lists.newArrayList();
        List<ExecResultSfaVO> sfaVOList = Lists.newArrayList();
        for (ExecResultSfaSaveDTO saveDTO : execResultSfaSaveDTOList){
            // BeanUtil.copyProperties copies same-named properties from the DTO into a new entity,
            // which is then stamped exactly as in saveBatch.
            ExecResultSfa execResultSfa = BeanUtil.copyProperties(saveDTO, ExecResultSfa.class);
            execResultSfa.setId(IdWorker.getId());
            execResultSfa.setOperationUser(tokenUser);
            execResultSfa.setCreatedUserId(tokenUser.getUserId());
            execResultSfa.setCreatedUserName(tokenUser.getUserName());
            execResultSfa.setCreatedTime(LocalDateTime.now());
            sfaList.add(execResultSfa);

            // The view object is copied from the stamped entity, so it carries the generated id
            // and audit fields; flag is then set from the DTO. The output keeps the input order,
            // so the i-th view object matches the i-th DTO.
            ExecResultSfaVO execResultSfaVO = BeanUtil.copyProperties(execResultSfa, ExecResultSfaVO.class);
            execResultSfaVO.setFlag(saveDTO.getFlag());
            sfaVOList.add(execResultSfaVO);
        }
        // The insert runs only after the loop has built every row; if it throws, nothing is
        // returned.
        execResultsfaMapper.saveBatch(sfaList);
        return sfaVOList;
    }

    @Override
    public List<ExecResultExpenseVO> pageResultListExpense(String activityCode){
        // The emptiness check is handed to Asserts.fail together with a localized "cannot be
        // empty" message naming activityCode.
        Asserts.fail(StringUtils.isEmpty(activityCode),MessageFormat.format(I18nUtil.getMessage("{0}不能为空"),I18nUtil.getMessage("activityCode")));
        ActivityInfo activityInfo = activityService.getCalculateData(activityCode);
        if (activityInfo == null) {
            return Collections.emptyList();
        }
        // If the user has no hierarchy codes for this code, the result is empty rather than
        // unfiltered.
        List<String> hierarchyChainCodes = sysClient.getHierarchyChainCodes(Arrays.asList("4020103"), this.getTokenUser().getUserId()).getData();
        if (CollUtil.isEmpty(hierarchyChainCodes)) {
            return Collections.emptyList();
        }
        // Builds a fragment matching `activity_item.hierarchy_code` to descendants of the user's
        // codes; apply adds it only when it is non-blank, otherwise items are filtered by activity
        // id alone.
        String sql = HierarchySqlBuilder.buildHierarchySql("activity_item.hierarchy_code", hierarchyChainCodes, HierarchyQueryEnum.DESCENDANT);
        List<ActivityItem> activityItemList = this.activityItemMapper.selectList(Wrappers.<ActivityItem>lambdaQuery()
                .eq(ActivityItem::getActivityId, activityInfo.getId()).apply(org.apache.commons.lang3.StringUtils.isNotBlank(sql), sql));
        if (CollUtil.isEmpty(activityItemList)) {
            return Collections.emptyList();
        }
        List<String> activityItemCodes = activityItemList.stream().map(ActivityItem::getActivityItemCode).collect(Collectors.toList());
        // 结案金额
        List<ActivityFinancialAccrual> activityFinancialAccruals = this.activityFinancialAccrualSplitMapper.selectClosureAmount(activityItemCodes);
        // No merge function is given, so a second closure row for the same item code would make
        // toMap throw IllegalStateException.
        Map<String, ActivityFinancialAccrual> closureAmountMap = activityFinancialAccruals.stream().collect(Collectors.toMap(ActivityFinancialAccrual::getActivityItemCode, Function.identity()));
        // 费用解冻 使用结案完成的释放
        List<ActivityFinancialAccrual> activityFinancialAccrualsForRelease = this.activityFinancialAccrualSplitMapper.queryReleaseAccrualListByActivityItemCode(activityItemCodes);
        // Release rows for the same item are summed into the first row. For example, releases of
        // 100 and 50 with tax become one entry of 150, and the without-tax amounts are summed the
        // same way.
        Map<String, ActivityFinancialAccrual> releaseAmountMap = activityFinancialAccrualsForRelease.stream().collect(Collectors.toMap(ActivityFinancialAccrual::getActivityItemCode, Function.identity(), (o1, o2) -> {
            o1.setPlanTsWithTax(BigDecimalUtil.add(o1.getPlanTsWithTax(), o2.getPlanTsWithTax()));
            o1.setPlanTsWithoutTax(BigDecimalUtil.add(o1.getPlanTsWithoutTax(), o2.getPlanTsWithoutTax()));
            return o1;
        }));
        List<ExecResultExpenseVO> execResultExpenseVOS = activityItemList.stream().map(item -> {
            ExecResultExpenseVO execResultExpenseVO = new ExecResultExpenseVO();
            BeanUtils.copyProperties(item, execResultExpenseVO);
            // An item counts as final when its conclusionStatus equals the ALL or FINAL_PENDING
            // code; isFinalName shows 是 or 否 accordingly.
            execResultExpenseVO.setIsFinal(Arrays.asList(ClosureStatusEnum.ALL.getCode(), ClosureStatusEnum.FINAL_PENDING.getCode()).contains(item.getConclusionStatus()));
            execResultExpenseVO.setIsFinalName(execResultExpenseVO.getIsFinal() ? "是" : "否");
            if (closureAmountMap.containsKey(item.getActivityItemCode())) {
                execResultExpenseVO.setConclusionAmountWithTax(closureAmountMap.get(item.getActivityItemCode()).getPlanTsWithTax());
                execResultExpenseVO.setConclusionAmountWithoutTax(closureAmountMap.get(item.getActivityItemCode()).getPlanTsWithoutTax());
            } else {
                // Missing closure amounts default to zero, so the negate() below always has a
                // value to work on.
                execResultExpenseVO.setConclusionAmountWithTax(BigDecimal.ZERO);
                execResultExpenseVO.setConclusionAmountWithoutTax(BigDecimal.ZERO);
            }
            if (releaseAmountMap.containsKey(item.getActivityItemCode())) {
                execResultExpenseVO.setReleaseAmountWithTax(releaseAmountMap.get(item.getActivityItemCode()).getPlanTsWithTax());
                execResultExpenseVO.setReleaseAmountWithoutTax(releaseAmountMap.get(item.getActivityItemCode()).getPlanTsWithoutTax());
            }
            // A final or closed item has nothing left to close, so both residues are zero.
            if (execResultExpenseVO.getIsFinal() || item.getIsClose()) {
                execResultExpenseVO.setResidueConclusionAmountWithTax(BigDecimal.ZERO);
                execResultExpenseVO.setResidueConclusionAmountWithoutTax(BigDecimal.ZERO);
            } else {
                // （执行金额+解冻金额-已结案金额）
                execResultExpenseVO.setResidueConclusionAmountWithTax(BigDecimalUtil.add(execResultExpenseVO.getAmountWithTax()
                        , execResultExpenseVO.getReleaseAmountWithTax()
                        , execResultExpenseVO.getConclusionAmountWithTax().negate()));
                execResultExpenseVO.setResidueConclusionAmountWithoutTax(BigDecimalUtil.add(execResultExpenseVO.getAmountWithoutTax()
                        , execResultExpenseVO.getReleaseAmountWithoutTax()
                        , execResultExpenseVO.getConclusionAmountWithoutTax().negate()));
            }
            return execResultExpenseVO;
        }).collect(Collectors.toList());
        return execResultExpenseVOS;
    }

    @Override
    public void exportExpense(String activityCode, HttpServletResponse response) {
        // Reuses the summary query, so the export applies the same hierarchy filtering; the VO
        // class defines the sheet columns.
        List<ExecResultExpenseVO> execResultExpenseVOS = this.pageResultListExpense(activityCode);
        EasyExcelExportUtils.export("费用执行情况", ExecResultExpenseVO.class, execResultExpenseVOS, response);
    }

    @Override
    public void exportSfa(ActivityResultQuery query, HttpServletResponse response) {
        // The query is switched to its unpaged setting before startPage reads it, so the export is
        // not cut to one page.
        query.nonPagination();
        List<ExecResultSfa> execResultSfaList = execResultsfaMapper.getActivityResultSfaList(MybatisPlusUtil.startPage(query), query).getRecords();
        // These nine headers must stay in the same order as the nine values added to each row
        // below.
        String[] headers = {
                "活动单号",
                "明细行号",
                "门店编号",
                "业代名称",
                "拜访打卡时间",
                "执行陈列数量",
                "执行结果",
                "陈列照片",
                "照片时间"
        };
        List<Object> rows = new ArrayList<>();
        for (ExecResultSfa sfa : execResultSfaList) {
            List<Object> row = new ArrayList<>();
            row.add(sfa.getActivityCode());
            row.add(sfa.getActivityItemRowNum());
            row.add(sfa.getStoreCode());
            row.add(sfa.getExecUserName());
            row.add(sfa.getVisitTime());
            row.add(sfa.getDisplayQuantity());
            row.add(sfa.getExecuteResult());
            row.add(sfa.getDisplayImageUrl());
            row.add(sfa.getImageTime());
            rows.add(row);
        }
        EasyExcelExportUtils.export("执行结果列表", headers, rows, response);
    }

    @Override
    public List<ExecResultSfaVO> queryList(ExecResultSfaQuery query) {
        // Passes the filter straight to the mapper with no paging or conversion.
        return execResultsfaMapper.queryList(query);
    }

    @Override
    public List<ExecResultSfaVO> getListByIds(List<Long> ids) {
        // Loads rows by primary key, and each one is copied into a view object by matching
        // property names.
        List<ExecResultSfa> resultSfas = execResultsfaMapper.selectBatchIds(ids);
        if (CollUtil.isNotEmpty(resultSfas)){
            List<ExecResultSfaVO> sfaVOS = resultSfas.stream().map(item -> {
                ExecResultSfaVO vo = new ExecResultSfaVO();
                BeanUtils.copyProperties(item, vo);
                return vo;
            }).collect(Collectors.toList());
            return sfaVOS;
        }
        // When no rows are found this returns null, not an empty list, so callers must check for
        // null.
        return null;
    }

}
