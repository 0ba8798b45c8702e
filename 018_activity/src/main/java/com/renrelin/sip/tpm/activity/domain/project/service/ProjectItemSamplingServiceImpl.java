/*
 * Saves, reads and closes sampling-fee projects together with their sampling items and each item's
 * detail rows. save first runs checkData, which covers field checks, budget presence, the
 * per-month budget check in adjustment mode, duplicate keys and then a budget comparison. It then
 * hands the project header and special funds to ProjectService, reconciles items and details
 * against their tables, and finally rereads everything through info. info either copies an item
 * snapshot carried on the project VO or loads items and details from their tables, then resolves
 * display names for theme, delivery method and purpose. The no-argument closed finds due projects
 * and runs the per-project close on each inside one transaction.
 */
package com.renrelin.sip.tpm.activity.domain.project.service;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.ObjectUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.renrelin.sip.base.entity.EntityImpl;
import com.renrelin.sip.base.service.MyBaseService;
import com.renrelin.sip.dataCenter.client.DictClient;
import com.renrelin.sip.dataCenter.client.ProjectThemeClient;
import com.renrelin.sip.dataCenter.enums.YesOrNo;
import com.renrelin.sip.dataCenter.vo.DictItemMinVo;
import com.renrelin.sip.dataCenter.vo.ProjectThemeVO;
import com.renrelin.sip.i18n.I18nUtil;
import com.renrelin.sip.model.TokenUser;
import com.renrelin.sip.sys.client.SysClient;
import com.renrelin.sip.tpm.activity.domain.activity.service.ActivityService;
import com.renrelin.sip.tpm.activity.domain.project.entity.ExecResultSampling;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectInfo;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectItemSampling;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectItemSamplingDetail;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectItemSplitOccupy;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectItemSplitRelease;
import com.renrelin.sip.tpm.activity.domain.project.repository.ExecResultSamplingMapper;
import com.renrelin.sip.tpm.activity.domain.project.repository.ProjectItemSamplingDetailMapper;
import com.renrelin.sip.tpm.activity.domain.project.repository.ProjectItemSamplingMapper;
import com.renrelin.sip.tpm.activity.domain.project.repository.ProjectItemSplitOccupyMapper;
import com.renrelin.sip.tpm.activity.domain.project.repository.ProjectItemSplitReleaseMapper;
import com.renrelin.sip.tpm.activity.dto.ProjectClosedDTO;
import com.renrelin.sip.tpm.activity.dto.ProjectFullDTO;
import com.renrelin.sip.tpm.activity.dto.ProjectInfoDTO;
import com.renrelin.sip.tpm.activity.dto.ProjectItemSamplingDTO;
import com.renrelin.sip.tpm.activity.dto.ProjectItemSamplingDetailDTO;
import com.renrelin.sip.tpm.activity.dto.ProjectSpecialFundDTO;
import com.renrelin.sip.tpm.activity.enums.ProjectStatusEnum;
import com.renrelin.sip.tpm.activity.enums.ProjectTypeEnum;
import com.renrelin.sip.tpm.activity.enums.SamplingDeliveryMethodEnum;
import com.renrelin.sip.tpm.activity.vo.ProjectFullVO;
import com.renrelin.sip.tpm.activity.vo.ProjectInfoVO;
import com.renrelin.sip.tpm.activity.vo.ProjectItemSamplingDetailVO;
import com.renrelin.sip.tpm.activity.vo.ProjectItemSamplingVO;
import com.renrelin.sip.utils.Asserts;
import com.renrelin.sip.utils.FeignUtil;
import com.google.common.collect.Lists;

import jakarta.annotation.Resource;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * @Description : 项目表IMPL
 */
@Slf4j
@Service
public class ProjectItemSamplingServiceImpl extends MyBaseService<ProjectItemSamplingMapper, ProjectItemSampling> implements ProjectItemSamplingService {

    /**
     * Supplies project header persistence, special-fund handling, the item snapshot read by info,
     * and the budget release used when closing.
     */
    @Resource
    private ProjectService projectService;
    @Resource
    private ProjectItemSamplingDetailMapper projectItemSamplingDetailMapper;
    @Resource
    private SysClient sysClient;
    /**
     * Read only by the adjustment check: order amounts already returned for the project, used when
     * a PO is needed.
     */
    @Resource
    private ExecResultSamplingMapper execResultSamplingMapper;
    @Resource
    private ActivityService activityService;
    /**
     * Read only by the adjustment check: split-occupied amounts summed per expense month, used
     * when no PO is needed.
     */
    @Resource
    private ProjectItemSplitOccupyMapper projectItemSplitOccupyMapper;
    /**
     * Released amounts per expense month, subtracted from the budget before the adjustment
     * comparison in checkData.
     */
    @Resource
    private ProjectItemSplitReleaseMapper itemSplitReleaseMapper;
    @Resource
    private ProjectThemeClient projectThemeClient;
    /**
     * Resolves the sampling purpose display name from the "sample_usage" dictionary in info.
     */
    @Resource
    private DictClient dictClient;

    /**
     * rollbackFor Exception makes checked exceptions roll back as well, so header, fund, item and
     * detail writes are undone together.
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public ProjectFullVO save(ProjectFullDTO projectFullDTO, TokenUser tokenUser) {
        // Validation runs before any write.
        checkData(projectFullDTO);
        // The returned id is compared with the request's project id below; when they differ,
        // existing rows are not loaded and every item and detail id is cleared, so the rows are
        // saved as new under the returned project.
        ProjectInfo projectInfo = projectService.toDealSaveProjectInfo(projectFullDTO.getProjectInfo());
        projectService.saveProjectSpecialFund(projectFullDTO, projectInfo.getId());

        List<ProjectItemSamplingDTO> samplingList = projectFullDTO.getSamplingList();

        // Only ids present in the request are collected; rows without an id are new and are
        // skipped here.
        List<Long> ids = samplingList.stream().map(ProjectItemSamplingDTO::getId).filter(ObjectUtil::isNotEmpty)
                .collect(Collectors.toList());
        List<Long> detailIds = samplingList.stream().flatMap(item -> item.getSamplingDetailList().stream()).map(ProjectItemSamplingDetailDTO::getId).filter(ObjectUtil::isNotEmpty)
                .collect(Collectors.toList());

        Map<Long, ProjectItemSampling> existMap = new HashMap<>();
        Map<Long, ProjectItemSamplingDetail> existDetailMap = new HashMap<>();
        // Existing rows are loaded only when the project id is unchanged, so a request row with a
        // matching id updates its stored row in place; for duplicate ids the first row wins.
        if (Objects.equals(projectInfo.getId(), projectFullDTO.getProjectInfo().getId()) && CollUtil.isNotEmpty(ids)) {
            existMap = this.baseMapper.selectList(Wrappers.<ProjectItemSampling>lambdaQuery().in(EntityImpl::getId, ids)).stream()
                    .collect(Collectors.toMap(EntityImpl::getId, Function.identity(), (v1, v2) -> v1));

        }
        if (Objects.equals(projectInfo.getId(), projectFullDTO.getProjectInfo().getId()) && CollUtil.isNotEmpty(detailIds)) {
            existDetailMap = projectItemSamplingDetailMapper.selectList(Wrappers.<ProjectItemSamplingDetail>lambdaQuery().in(EntityImpl::getId, detailIds)).stream()
                    .collect(Collectors.toMap(EntityImpl::getId, Function.identity(),(v1,v2)->v1));
        }
        List<ProjectItemSampling> dataInfoList = new ArrayList<>(samplingList.size());
        List<ProjectItemSamplingDetail> dataDetailList = new ArrayList<>();
        int itemIndex = 0;
        for (ProjectItemSamplingDTO item : samplingList) {
            // Rows with no id, or with an id not found, start from a fresh entity; the request's
            // properties are then copied over the loaded or fresh object.
            ProjectItemSampling projectItemSampling = existMap.getOrDefault(item.getId(), new ProjectItemSampling());
            BeanUtil.copyProperties(item, projectItemSampling);
            // Clearing the id makes saveOrUpdate insert a new row for the returned project instead
            // of updating the source row.
            if (!Objects.equals(projectInfo.getId(), projectFullDTO.getProjectInfo().getId())) {
                projectItemSampling.setId(null);
            }
            projectItemSampling.setProjectId(projectInfo.getId());
            int index;
            // Outside adjustment, items are renumbered 0, 1, 2 in request order; in adjustment the
            // client-supplied index is kept, so numbering and item codes of existing items stay as
            // sent.
            if (!projectFullDTO.getIsAdjust()) {
                index = itemIndex;
                itemIndex++;
            } else {
                index = item.getDetailIndex();
            }
            projectItemSampling.setDetailIndex(index);
            // The second argument is true exactly when the row has no id at this point.
            projectItemSampling.setOperationUser(tokenUser, projectItemSampling.getId() == null);
            projectItemSampling.setBusinessZoneId(projectInfo.getBusinessZoneId());
            dataInfoList.add(projectItemSampling);
            int detailIndex = 0;
            for (ProjectItemSamplingDetailDTO detail : item.getSamplingDetailList()) {
                ProjectItemSamplingDetail projectItemSamplingDetail = existDetailMap.getOrDefault(detail.getId(), new ProjectItemSamplingDetail());
                BeanUtil.copyProperties(detail, projectItemSamplingDetail);
                if (!Objects.equals(projectInfo.getId(), projectFullDTO.getProjectInfo().getId())) {
                    projectItemSamplingDetail.setId(null);
                }
                // Takes the item's id as it stands before any write; items are saved only after
                // both loops finish.
                projectItemSamplingDetail.setItemId(projectItemSampling.getId());
                int detailNo;
                // Detail numbering restarts at 0 for each item; in adjustment the item's own index
                // is used for every detail instead of a per-detail number.
                if (!projectFullDTO.getIsAdjust()) {
                    detailNo = detailIndex;
                    detailIndex++;
                } else {
                    detailNo = item.getDetailIndex();
                }
                projectItemSamplingDetail.setDetailIndex(detailNo);
                // Item code is the project code plus the item index padded to three digits, e.g.
                // code "P10" with index 7 gives "P10007"; because it sits inside the detail loop
                // it is assigned only for items with at least one detail.
                projectItemSampling.setItemCode(projectInfo.getProjectCode() + String.format("%03d", projectItemSampling.getDetailIndex()));
                projectItemSamplingDetail.setOperationUser(tokenUser, projectItemSamplingDetail.getId() == null);
                projectItemSamplingDetail.setBusinessZoneId(projectInfo.getBusinessZoneId());
                dataDetailList.add(projectItemSamplingDetail);
            }
        }
        if (CollUtil.isNotEmpty(dataInfoList)) {
            // Finds this project's stored items whose ids are not among the submitted ones; these
            // items and all their details are deleted before the upsert.
            List<Long> needDeleteList = this.baseMapper.selectList(
                            (new LambdaQueryWrapper<ProjectItemSampling>()).notIn(
                                    EntityImpl::getId, dataInfoList.stream().map(EntityImpl::getId).collect(Collectors.toList())
                            ).eq(ProjectItemSampling::getProjectId, projectInfo.getId()))
                    .stream().map(EntityImpl::getId).collect(Collectors.toList());
            if (CollUtil.isNotEmpty(needDeleteList)) {
                this.baseMapper.deleteBatchIds(needDeleteList);
                projectItemSamplingDetailMapper.delete(Wrappers.<ProjectItemSamplingDetail>lambdaQuery().in(ProjectItemSamplingDetail::getItemId, needDeleteList));

            }
            // Items are written before details.
            dataInfoList.forEach(this.baseMapper::saveOrUpdate);
        }
        if (CollUtil.isNotEmpty(dataDetailList)) {
            dataDetailList.forEach(projectItemSamplingDetailMapper::saveOrUpdate);
        }
        // The result is reread from storage through info, so the caller gets persisted values and
        // resolved names.
        return info(projectInfo.getId());
    }

    @Override
    public ProjectFullVO info(Long id) {
        ProjectFullVO projectFullVO = new ProjectFullVO();
        ProjectInfoVO projectInfoVO = projectService.selectProjectInfoVoById(id);
        projectFullVO.setProjectInfo(projectInfoVO);
        // A non-null item info on the project VO takes precedence: funds and items are copied from
        // it and the item tables are not queried.
        Boolean isTemporary = projectInfoVO.getItemInfo()!=null;
        if (isTemporary){
            projectFullVO.setProjectSpecialFundList(projectService.specialFundListToVO(projectInfoVO.getItemInfo().getProjectSpecialFundList()));
        if (CollUtil.isNotEmpty(projectInfoVO.getItemInfo().getSamplingList())) {
            projectFullVO.setSamplingList(projectInfoVO.getItemInfo().getSamplingList().stream().map(item -> {
                ProjectItemSamplingVO itemVO = new ProjectItemSamplingVO();
                // Each item, and each of its details, is copied property by property into a new
                // VO.
                BeanUtils.copyProperties(item, itemVO);
                if (CollUtil.isNotEmpty(item.getSamplingDetailList())) {
                    itemVO.setSamplingDetailList(item.getSamplingDetailList().stream().map(detail -> {
                        ProjectItemSamplingDetailVO detailVO = new ProjectItemSamplingDetailVO();
                        BeanUtils.copyProperties(detail, detailVO);
                        return detailVO;
                    }).collect(Collectors.toList()));
                }
                return itemVO;
            }).collect(Collectors.toList()));
        } else {
            projectFullVO.setSamplingList(new ArrayList<>(0));
        }
        }else {
            projectFullVO.setProjectSpecialFundList(projectService.selectSpecialFundList(id));
            // Items come back ordered by detailIndex, the numbering assigned in save.
            List<ProjectItemSampling> samplingList = this.baseMapper.selectList(Wrappers.<ProjectItemSampling>lambdaQuery()
                    .eq(ProjectItemSampling::getProjectId, id).orderByAsc(ProjectItemSampling::getDetailIndex));
            if (CollUtil.isNotEmpty(samplingList)) {
                List<ProjectItemSamplingVO> samplingVOS = samplingList.stream().map(ProjectItemSampling::toVo).collect(Collectors.toList());
                // Details for all items are fetched in one query and grouped by item id, each
                // group sorted by detailIndex with null indexes last.
                Map<Long, List<ProjectItemSamplingDetail>> detailMapByItemId = projectItemSamplingDetailMapper.selectList(Wrappers.<ProjectItemSamplingDetail>lambdaQuery()
                                .in(ProjectItemSamplingDetail::getItemId, samplingList.stream().map(EntityImpl::getId).collect(Collectors.toList()))).stream()
                        .collect(Collectors.groupingBy(ProjectItemSamplingDetail::getItemId, Collectors.collectingAndThen(Collectors.toList(), list -> {
                            return list.stream().sorted(Comparator.comparing(ProjectItemSamplingDetail::getDetailIndex, Comparator.nullsLast(Integer::compareTo)))
                                    .collect(Collectors.toList());
                        })));
                samplingVOS.forEach(item -> {
                    // Items with no stored details get an empty list rather than null.
                    List<ProjectItemSamplingDetail> details = detailMapByItemId.getOrDefault(item.getId(), new ArrayList<>());
                    List<ProjectItemSamplingDetailVO> detailVOS = details.stream().map(ProjectItemSamplingDetail::toVo).collect(Collectors.toList());
                    item.setSamplingDetailList(detailVOS);
                });
                projectFullVO.setSamplingList(samplingVOS);
            } else {
                projectFullVO.setSamplingList(new ArrayList<>(0));
            }
        }
        if (StringUtils.isNotBlank(projectInfoVO.getProjectTheme())) {
            // The theme name is looked up by code from the theme service; if the response lacks
            // that code, the name is set to null.
            List<ProjectThemeVO> data = FeignUtil.data(projectThemeClient.getList(Lists.newArrayList(projectInfoVO.getProjectTheme())));
            Map<String, String> projectTopicsMap = data.stream().collect(Collectors.toMap(ProjectThemeVO::getCode, ProjectThemeVO::getName, (v1, v2) -> v1));
            projectInfoVO.setProjectThemeName(projectTopicsMap.get(projectInfoVO.getProjectTheme()));
        }
        if (StringUtils.isNotBlank(projectInfoVO.getSamplingDeliveryMethod())) {
            projectInfoVO.setSamplingDeliveryMethodName(SamplingDeliveryMethodEnum.getNameByCode(projectInfoVO.getSamplingDeliveryMethod()));
        }
        if (StringUtils.isNotBlank(projectInfoVO.getSamplingPurpose())) {
            // The dictionary entry whose item value equals the stored purpose supplies the display
            // name; no match gives an empty string.
            List<DictItemMinVo> sampleUsage = dictClient.getByCode(1L, true, "sample_usage").getData();
            projectInfoVO.setSamplingPurposeName(sampleUsage.stream().filter(item -> item.getItemValue().equals(projectInfoVO.getSamplingPurpose()))
                    .findFirst().map(DictItemMinVo::getDisplayName).orElse(""));
        }
        return projectFullVO;
    }

    @Override
    public Boolean closed(ProjectClosedDTO dto, ProjectInfo projectInfo, TokenUser tokenUser) {
        //查询该项目下是否有未完成的活动
        activityService.queryUnCloseActivityByProjectCode(projectInfo.getProjectCode());
        // 如果活动都关闭，则释放预算余额
        Boolean isSuccess = projectService.projectSpecialFund(dto.getId(), ProjectStatusEnum.CLOSE.getCode());
        // The condition passed is the failing case, here a false result from the budget release.
        Asserts.fail(Boolean.FALSE.equals(isSuccess), "预算释放失败");
        // 更新项目状态为关闭
        projectInfo.setStatus(ProjectStatusEnum.CLOSE.getCode());
        // FALSE is passed, as save does for rows that already have an id, since the project
        // already exists.
        projectInfo.setOperationUser(tokenUser, Boolean.FALSE);
        projectService.updateProjectInfo(projectInfo);
        return Boolean.TRUE;
    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public Boolean closed() {
        // Selects sample-fee projects due for closing as of today's date.
        List<ProjectInfo> projectInfoList = projectService.selectNeedCloseProject(ProjectTypeEnum.SAMPLE_FEE.getCode(),
                null, LocalDate.now());
        if (CollUtil.isNotEmpty(projectInfoList)) {
            // One operator identity from the base service is used for every automatically closed
            // project.
            TokenUser tokenUser = getTokenUser();
            projectInfoList.forEach(item -> {
                // Each close carries the fixed automatic-close reason; all closes share this
                // method's transaction, so an exception while closing one project rolls back the
                // closes already done in this run.
                ProjectClosedDTO dto = new ProjectClosedDTO(item.getId(), "自动关闭");
                this.closed(dto, item, tokenUser);
            });
        }
        return Boolean.TRUE;
    }

    private void checkData(ProjectFullDTO projectFullDTO) {

        // Field errors are collected and reported together, but the budget-list assertions below
        // are checked on their own before that report.
        List<String> errors = new ArrayList<>();

        // 校验项目信息和项目明细信息
        errors.addAll(validateProjectInfo(projectFullDTO.getProjectInfo()));
        errors.addAll(validateProjectItem(projectFullDTO.getProjectInfo(), projectFullDTO.getSamplingList()));

        // A value of "1" selects tax-inclusive amounts in every sum below; any other value selects
        // tax-exclusive ones.
        String defaultValue = FeignUtil.data(sysClient.getParamValueByCode("ProjectBudgetIsHaveTax"));
        Asserts.fail(CollUtil.isEmpty(projectFullDTO.getProjectSpecialFundList()), "预算信息不能为空");
        // Only the first fund row's control dimension is checked; an empty list is caught by the
        // line above.
        Asserts.fail(projectFullDTO.getProjectSpecialFundList().get(0).getControlDimensionId() == null, "当前时间未分配预算");
        // Adjustment only: for each month that has consumed amounts, the budget left after
        // releases must cover them.
        if (projectFullDTO.getIsAdjust()) {
            Map<String, BigDecimal> backMap;
            // 不需要PO时按拆分占用金额汇总，否则按已回传订单金额汇总
            if (projectFullDTO.getProjectInfo().getPrpoNeedPo().equals(YesOrNo.NO.getCode())) {
                List<ProjectItemSplitOccupy> occupyList = projectItemSplitOccupyMapper.selectList(Wrappers.<ProjectItemSplitOccupy>lambdaQuery().eq(ProjectItemSplitOccupy::getProjectCode, projectFullDTO.getProjectInfo().getProjectCode()));
                backMap = occupyList.stream().collect(Collectors
                        .groupingBy(item -> item.getExpenseMonth().toString(), Collectors
                                .reducing(BigDecimal.ZERO, ts -> StringUtils.equals("1", defaultValue) ? ts.getActivityAmountWithTax() : ts.getActivityAmountWithoutTax(), BigDecimal::add)));
            } else {
                // Order amounts are summed per order-date string, tax-inclusive or not according
                // to the parameter.
                List<ExecResultSampling> execResultSamplings = execResultSamplingMapper.selectList(Wrappers.<ExecResultSampling>lambdaQuery().eq(ExecResultSampling::getProjectCode, projectFullDTO.getProjectInfo().getProjectCode()));
                // 按订单日期累计【订单金额】
                backMap = execResultSamplings.stream().collect(Collectors.toMap(ExecResultSampling::getOrderDateStr, item ->
                                StringUtils.equals("1", defaultValue) ? item.getOrderAmountWithTax() : item.getOrderAmount(), BigDecimal::add)
                );
            }
            // 按分配时间汇总预算金额
            Map<String, BigDecimal> budgetMap = projectFullDTO.getProjectSpecialFundList().
                    stream().collect(Collectors.toMap(ProjectSpecialFundDTO::getAllocationTime, ProjectSpecialFundDTO::getTs, BigDecimal::add));

            // 已释放金额
            List<ProjectItemSplitRelease> releaseList = itemSplitReleaseMapper.selectList(Wrappers.<ProjectItemSplitRelease>lambdaQuery().eq(ProjectItemSplitRelease::getProjectCode, projectFullDTO.getProjectInfo().getProjectCode()));

            // Release amounts are negated, so adding them to the budget subtracts them.
            Map<String, BigDecimal> releaseMap = releaseList.stream().collect(Collectors.toMap(
                    item -> item.getExpenseMonth().toString(), item ->
                            StringUtils.equals("1", defaultValue) ? item.getReleaseAmountWithTax().negate() : item.getReleaseAmountWithoutTax().negate(), BigDecimal::add));
            // 预算金额扣减已释放金额
            budgetMap = mergeMaps(releaseMap, budgetMap);
            // 时间与名称的映射
            Map<String, String> budgetTimeMap = projectFullDTO.getProjectSpecialFundList().
                    stream().collect(Collectors.toMap(ProjectSpecialFundDTO::getAllocationTime,
                            ProjectSpecialFundDTO::getAllocationTimeName, (k1, k2) -> k1));
            // Keys are matched as strings, so expense-month or order-date keys only line up with
            // allocation times written in the same format; a month missing from the budget counts
            // as zero.
            for (String timeKey : backMap.keySet()) {
                BigDecimal backAmount = backMap.get(timeKey);
                BigDecimal budgetAmount = budgetMap.getOrDefault(timeKey, BigDecimal.ZERO);

                if (budgetAmount.compareTo(backAmount) < 0) {
                    // The error names the month by its allocation-time name, falling back to the
                    // raw key.
                    errors.add(MessageFormat.format(I18nUtil.getMessage("{0}的财月预算金额不能小于已回传订单金额;"), budgetTimeMap.getOrDefault(timeKey, timeKey)));
                }
            }
        }
        // All collected errors are joined with commas into one failure.
        Asserts.fail(CollUtil.isNotEmpty(errors), String.join(",", errors));
        // Each item contributes its repeat-key entries; the values of any key that occurs in more
        // than one entry are reported together.
        List<String> repeatMsg = getDuplicateKeyValues(projectFullDTO.getSamplingList().stream()
                .map(ProjectItemSamplingDTO::getRepeatKey).flatMap(Collection::stream).collect(Collectors.toList()));
        Asserts.fail(CollUtil.isNotEmpty(repeatMsg), CollUtil.join(repeatMsg, "、"));
        //预算校验
        projectFullDTO.compareToBudget(defaultValue);
    }


    public static List<String> validateProjectItem(ProjectInfoDTO projectInfoDTO, List<ProjectItemSamplingDTO> samplingList) {
        // Row labels count from 1 in list order.
        int i = 1;
        List<String> errors = new ArrayList<>();
        for (ProjectItemSamplingDTO samplingDTO : samplingList) {
            String rowNum = MessageFormat.format(I18nUtil.getMessage("第{0}行:"), i++);
            StringBuilder msg = new StringBuilder();
            // Sold-to and ship-to codes are required only for the with-order delivery method.
            boolean isWithOrder = projectInfoDTO.getSamplingDeliveryMethod().equals(SamplingDeliveryMethodEnum.WITH_ORDER.getCode());
            if (isWithOrder && StringUtils.isBlank(samplingDTO.getSoldToCode())) {
                msg.append(MessageFormat.format(I18nUtil.getMessage("{0}不能为空"), I18nUtil.getMessage("soldToCode")) + "、");
            }
            if (isWithOrder && StringUtils.isBlank(samplingDTO.getShipToCode())) {
                msg.append(MessageFormat.format(I18nUtil.getMessage("{0}不能为空"), I18nUtil.getMessage("shipToCode")) + "、");
            }
            LocalDate today = LocalDate.now();
            // An arrival date equal to today passes; only earlier dates fail.
            if (samplingDTO.getArrivalTime().isBefore(today)) {
                msg.append(I18nUtil.getMessage("要求到货时间必须大于等于当天") + "、");
            }
            List<ProjectItemSamplingDetailDTO> samplingDetailDTOList = samplingDTO.getSamplingDetailList();
            // One message covers every detail with a blank material code or a null quantity,
            // however many there are.
            List<ProjectItemSamplingDetailDTO> errorDetail = samplingDetailDTOList.stream()
                    .filter(item -> StringUtils.isBlank(item.getMaterialCode()) || item.getApplyQuantity() == null).collect(Collectors.toList());
            if (CollUtil.isNotEmpty(errorDetail)) {
                msg.append(I18nUtil.getMessage("产品编码存在为空或申请数量为空") + "、");
            }
            //去除结尾的分隔符
            if (StringUtils.isNotBlank(msg.toString())) {
                // Messages are joined with "、" and the trailing separator is cut, so a row with
                // two problems yields its label followed by "A、B".
                errors.add(rowNum + (msg.toString().endsWith("、") ? msg.substring(0, msg.length() - 1) : msg.toString()));
            }
        }
        return errors;
    }

    public static List<String> validateProjectInfo(ProjectInfoDTO projectInfoDTO) {
        List<String> errors = new ArrayList<>();
        if (StringUtils.isBlank(projectInfoDTO.getProjectTheme())) {
            errors.add(MessageFormat.format(I18nUtil.getMessage("{0}不能为空"), I18nUtil.getMessage("projectThemeCode")));
        }
        if (StringUtils.isBlank(projectInfoDTO.getSamplingPurpose())) {
            errors.add(MessageFormat.format(I18nUtil.getMessage("{0}不能为空"), I18nUtil.getMessage("samplingPurpose")));
        }
        if (StringUtils.isBlank(projectInfoDTO.getSamplingDeliveryMethod())) {
            errors.add(MessageFormat.format(I18nUtil.getMessage("{0}不能为空"), I18nUtil.getMessage("samplingDeliveryMethod")));
        }
        // All header errors collapse into one comma-joined entry so they appear as a single
        // message; with no errors the empty list is returned.
        return CollUtil.isNotEmpty(errors) ? Collections.singletonList(CollUtil.join(errors, ",")) : errors;
    }


    public static List<String> getDuplicateKeyValues(List<Map<String, String>> list) {
        // E.g. [{k1:r1}, {k1:r2}, {k2:r3}] gives [r1, r2]: a key seen once contributes nothing,
        // and a repeated value is listed once.
        Map<String, List<String>> groupedByKey = list.stream()
                .flatMap(map -> map.entrySet().stream()) // 展开所有 Map 的键值对
                .collect(Collectors.groupingBy(Map.Entry::getKey, // 分组到 Map<String, List<String>>
                        Collectors.mapping(Map.Entry::getValue, Collectors.toList()))); // 键映射到值

        // 找出出现超过一次的键，并返回其对应的值列表
        return groupedByKey.values().stream()
                .filter(values -> values.size() > 1) // 出现超过一次的键
                .flatMap(Collection::stream) // 返回这些键的值
                .distinct()
                .collect(Collectors.toList()); // 收集这些值返回列表
    }

    public static Map<String, BigDecimal> mergeMaps(Map<String, BigDecimal> map1, Map<String, BigDecimal> map2) {
        // 处理null输入的情况
        if (map1 == null) {
            map1 = new HashMap<>();
        }
        if (map2 == null) {
            map2 = new HashMap<>();
        }

        // Neither input is modified; the result is a new map seeded from map1.
        Map<String, BigDecimal> mergedMap = new HashMap<>(map1);

        // 遍历map2，合并相同键的值
        for (Map.Entry<String, BigDecimal> entry : map2.entrySet()) {
            // Keys found only in map2 are added as they are, and shared keys are summed, e.g.
            // {A:-30} and {A:100, B:50} give {A:70, B:50}.
            mergedMap.merge(entry.getKey(), entry.getValue(), BigDecimal::add);
        }

        return mergedMap;
    }

}
