/*
 * Serves budget allocation documents: paged lists for the budget pages and the approval views,
 * status and approval updates, a detail view, checks run before an allocation upload, and the
 * variables for approval emails. Stored records are loaded through the base mapper and copied into
 * view objects. Their codes are then turned into display names with a few batch lookups per call:
 * budget templates through the dimension strategy, version types through the dictionary, hierarchy
 * names through the customer client and business zones through the system client. The upload check
 * reads the current record's parent chain and the children of its last approved allocation, and
 * rejects the upload while related documents or dimensions are still in approval.
 */
package com.renrelin.sip.tpm.budget.domain.allBusiness.service;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.map.BiMap;
import cn.hutool.core.util.ObjectUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.renrelin.mp.bc.common.context.ServiceContext;
import com.renrelin.mp.flow.api.instance.dto.FlowInstanceExtDto;
import com.renrelin.mp.flow.api.task.vo.FlowTaskInfoVo;
import com.renrelin.sip.base.entity.BaseEntity;
import com.renrelin.sip.base.entity.EntityImpl;
import com.renrelin.sip.base.service.MyBaseService;
import com.renrelin.sip.config.BusinessZoneProperties;
import com.renrelin.sip.dataCenter.client.CustomerRelatedClient;
import com.renrelin.sip.dataCenter.utils.DictUtil;
import com.renrelin.sip.dataCenter.vo.HierarchyVO;
import com.renrelin.sip.dto.TaskDTO;
import com.renrelin.sip.enums.ApprovalStatusEnum;
import com.renrelin.sip.i18n.I18nUtil;
import com.renrelin.sip.mapper.BitmapSqlBuilder;
import com.renrelin.sip.model.BaseBusinessZonePojo;
import com.renrelin.sip.model.TokenUser;
import com.renrelin.sip.sys.client.SysClient;
import com.renrelin.sip.sys.vo.BusinessZoneVO;
import com.renrelin.sip.tpm.budget.domain.allBusiness.entity.BudgetAllBusiness;
import com.renrelin.sip.tpm.budget.domain.allBusiness.repository.BudgetAllBusinessMapper;
import com.renrelin.sip.tpm.budget.domain.available.service.BudgetAvailableTsService;
import com.renrelin.sip.tpm.budget.domain.dimension.entity.BudgetDimensionsAllocation;
import com.renrelin.sip.tpm.budget.domain.dimension.handler.DimensionHandlerStrategy;
import com.renrelin.sip.tpm.budget.domain.importTs.entity.BudgetImportAllocationTs;
import com.renrelin.sip.tpm.budget.domain.modifiedTs.service.BudgetModifiedTsService;
import com.renrelin.sip.tpm.budget.domain.setting.entity.BudgetSettingControlRules;
import com.renrelin.sip.tpm.budget.domain.setting.service.BudgetSettingControlRulesServiceImpl;
import com.renrelin.sip.tpm.budget.domain.setting.service.BudgetSettingHierarchyServiceImpl;
import com.renrelin.sip.tpm.budget.domain.transferTs.service.BudgetTransferTsService;
import com.renrelin.sip.tpm.budget.dto.BudgetDimensionListDTO;
import com.renrelin.sip.tpm.budget.dto.query.BudgetApprovedQueryDTO;
import com.renrelin.sip.tpm.budget.dto.query.BudgetPageListQueryDTO;
import com.renrelin.sip.tpm.budget.enums.BudgetPageEnums;
import com.renrelin.sip.tpm.budget.enums.BudgetStatusEnum;
import com.renrelin.sip.tpm.budget.enums.ControlRulesParam;
import com.renrelin.sip.tpm.budget.vo.BudgetAllBusinessApprovalVO;
import com.renrelin.sip.tpm.budget.vo.BudgetAllBusinessVO;
import com.renrelin.sip.tpm.budget.vo.BudgetSettingHierarchyVO;
import com.renrelin.sip.utils.Asserts;
import com.renrelin.sip.utils.FeignUtil;
import com.renrelin.sip.utils.MybatisPlusUtil;
import com.renrelin.sip.utils.WorkflowUtil;
import com.renrelin.sip.vo.PageResult;

import jakarta.annotation.Resource;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 服务实现类
 * </p>
 */
@Service
@Slf4j
public class BudgetAllBusinessServiceImpl extends MyBaseService<BudgetAllBusinessMapper, BudgetAllBusiness> implements BudgetAllBusinessService {
    /**
     * Remote system client; it turns business zone ids into zone names for the list and approval
     * views.
     */
    @Resource
    private SysClient sysClient;
    @Resource
    private CustomerRelatedClient customerRelatedClient;
    /**
     * Looked up with the key "budgetTemplate" to turn template codes into template names.
     */
    @Resource
    private DimensionHandlerStrategy dimensionHandlerStrategy;
    @Resource
    private DictUtil dictUtil;
    @Resource
    private BudgetSettingControlRulesServiceImpl budgetSettingControlRulesService;
    /**
     * Together with the modified service below, supplies the allocation dimension ids that still
     * have a transfer or adjustment in approval; checkApply uses them to block reallocation.
     */
    @Resource
    private BudgetTransferTsService budgetTransferTsService;
    @Resource
    private BudgetModifiedTsService budgetModifiedTsService;
    @Resource
    private BudgetSettingHierarchyServiceImpl budgetSettingHierarchyService;
    /**
     * Maps control dimension ids to their allocation dimension ids for incremental (not all-cover)
     * uploads in checkApply.
     */
    @Resource
    private BudgetAvailableTsService budgetAvailableTsService;
    /**
     * Supplies the configured id-to-name map of business zones that getEmailVariable reads from.
     */
    @Resource
    private BusinessZoneProperties businessZoneProperties;

    /**
     * Login address of the application, passed to email templates as the "url" variable.
     */
    @Value("${tpm.login.url}")
    private String tpmUrl;

    /**
     * Runs the page query from the DTO filters plus the current user's visibility rule, then fills
     * in display names. Every lookup is done once per page and not once per row, so a page of 20
     * records makes one template call, one hierarchy call and one zone call. A missing template,
     * version type or hierarchy name falls back to the raw code, so a row never shows an empty
     * name just because its code is unknown.
     */
    @Override
    public IPage<BudgetAllBusinessVO> page(BudgetPageListQueryDTO budgetPageListQueryDTO) {
        TokenUser tokenUser = this.getTokenUser();
        // The page number and size come from the query DTO; this Page object is then filled in by
        // selectPage.
        Page<BudgetAllBusiness> pageQuery = MybatisPlusUtil.startPage(budgetPageListQueryDTO);
        // The current token user is needed here because the wrapper limits rows to the user's
        // business zones or to records the user created or applied for.
        LambdaQueryWrapper<BudgetAllBusiness> wrapper = this.getPageLambdaQueryWrapper(budgetPageListQueryDTO, tokenUser);
        Page<BudgetAllBusiness> budgetAllBusinessPage = this.baseMapper.selectPage(pageQuery, wrapper);
        // With no records, the batch lookups below are skipped entirely and a new empty Page is
        // returned.
        if (CollUtil.isNotEmpty(budgetAllBusinessPage.getRecords())) {
            // Blank template codes are dropped, so the strategy is only asked about real codes.
            List<String> templateList = budgetAllBusinessPage.getRecords().stream()
                    .map(BudgetAllBusiness::getBudgetTemplate)
                    .filter(StringUtils::isNotBlank)
                    .collect(Collectors.toList());
            // The merge function keeps the first name when the strategy returns a code twice;
            // without it, toMap would throw on duplicate keys.
            Map<String, String> templateMap = dimensionHandlerStrategy.getStrategy("budgetTemplate").getDataByCode(templateList).stream().distinct()
                    .collect(Collectors.toMap(BudgetDimensionListDTO::getCode, BudgetDimensionListDTO::getName, (v1, v2) -> v1));
            Map<String, String> versionTypeMap = dictUtil.getValueNameMap("budget_version_type");
            // Hierarchy codes are passed unfiltered and may repeat; the merge function keeps the
            // first name per code.
            Map<String, String> hierarchyMap = FeignUtil.data(customerRelatedClient.getHierarchyByCodes(budgetAllBusinessPage.getRecords().stream()
                            .map(BudgetAllBusiness::getHierarchyCode).collect(Collectors.toList()))).stream()
                    .collect(Collectors.toMap(HierarchyVO::getHierarchyCode, HierarchyVO::getHierarchyName, (v1, v2) -> v1));
            // Each record can belong to several zones. All zone id lists are flattened and
            // deduplicated, and the client is called once for the whole page.
            Map<Long, String> businessZoneMap = FeignUtil.data(sysClient.businessZoneList(budgetAllBusinessPage.getRecords().stream()
                            .map(BaseEntity::getBusinessZoneIdList).filter(CollUtil::isNotEmpty).flatMap(Collection::stream).distinct()
                            .collect(Collectors.toList()))).stream()
                    .collect(Collectors.toMap(BusinessZoneVO::getBusinessZoneId, BusinessZoneVO::getBusinessZoneName, (v1, v2) -> v1));

            // convert keeps the page's total and paging values and only swaps the record type to
            // the view object.
            return budgetAllBusinessPage.convert(item ->
            {
                BudgetAllBusinessVO budgetAllBusinessVO = new BudgetAllBusinessVO();
                BeanUtils.copyProperties(item, budgetAllBusinessVO);
                // The buttons depend on both the row status and the page type in the query, and
                // are joined with commas, e.g. "查看,删除,编辑".
                budgetAllBusinessVO.setOperationButton(CollUtil.join(toDealButton(budgetAllBusinessVO.getStatus(), budgetPageListQueryDTO.getBusinessType()), ","));
                budgetAllBusinessVO.setStatusName(I18nUtil.getMessage(BudgetStatusEnum.queryMessageByCode(item.getStatus())));
                budgetAllBusinessVO.setVersionTypeName(versionTypeMap.getOrDefault(item.getVersionType(), item.getVersionType()));
                budgetAllBusinessVO.setBudgetTemplateName(templateMap.getOrDefault(item.getBudgetTemplate(), item.getBudgetTemplate()));
                // Zone ids with no returned name are dropped and repeated names are collapsed. Ids
                // [1, 2, 1] where only 1 is known give just that zone's name, and a record with no
                // zone ids gets null.
                budgetAllBusinessVO.setBusinessZoneName(CollUtil.isEmpty(item.getBusinessZoneIdList()) ? null :
                        item.getBusinessZoneIdList().stream().map(businessZoneMap::get).filter(Objects::nonNull).distinct().collect(Collectors.joining(",")));
                // The hierarchy code is read from the view object, which holds the value copied
                // from the record.
                budgetAllBusinessVO.setHierarchyName(hierarchyMap.getOrDefault(budgetAllBusinessVO.getHierarchyCode(), budgetAllBusinessVO.getHierarchyCode()));

                return budgetAllBusinessVO;
            });
        }
        // A fresh Page has its default paging values, not the ones from the query.
        return new Page<>();
    }

    /**
     * Builds the action labels for one row; "查看" is always the first. Example for a non-import
     * page type: WAITING gives 查看,分配; PENDING gives 查看,撤销,催办; OPEN, REVOKE or REJECTED give
     * 查看,删除,编辑; SUSPEND gives 查看,编辑. Status must not be null on the non-import path, since equals
     * is called on it.
     */
    private List<String> toDealButton(String status, String type) {
        List<String> buttons = new ArrayList<>();
        buttons.add("查看");
        // Both import page types return at this point, so every check below only runs for the
        // other page types.
        if (StringUtils.equalsAny(type, BudgetPageEnums.BUDGET_IMPORT_AOP.getCode(), BudgetPageEnums.BUDGET_IMPORT_LE.getCode())) {
            //AOP、LE导入单据只显示查看按钮
            return buttons;
        } else {
            if (status.equals(BudgetStatusEnum.WAITING.getCode()) ||
                    (StringUtils.equals(BudgetPageEnums.BUDGET_IMPORT_LE.getCode(), type) &&
                            (StringUtils.equals(status, BudgetStatusEnum.OPEN.getCode())
                                    || StringUtils.equals(status, BudgetStatusEnum.REVOKE.getCode())
                                    || StringUtils.equals(status, BudgetStatusEnum.REJECTED.getCode())
                            ))) {
                buttons.add("分配");
            }
        }
        // Documents in approval can be withdrawn (撤销) or chased up (催办).
        if (status.equals(BudgetStatusEnum.PENDING.getCode())) {
            buttons.addAll(Arrays.asList("撤销", "催办"));
        }
        // Only documents that are open, withdrawn or rejected can be deleted; documents that are
        // pending or approved never get 删除.
        if (StringUtils.equals(status, BudgetStatusEnum.OPEN.getCode())
                || StringUtils.equals(status, BudgetStatusEnum.REVOKE.getCode())
                || StringUtils.equals(status, BudgetStatusEnum.REJECTED.getCode())) {
            buttons.add("删除");
        }
        // SUSPEND is the one status that allows editing without allowing deletion.
        if (!StringUtils.equals(BudgetPageEnums.BUDGET_IMPORT_LE.getCode(), type) &&
                (StringUtils.equals(status, BudgetStatusEnum.OPEN.getCode())
                        || StringUtils.equals(status, BudgetStatusEnum.REVOKE.getCode())
                        || StringUtils.equals(status, BudgetStatusEnum.REJECTED.getCode())
                        || StringUtils.equals(status, BudgetStatusEnum.SUSPEND.getCode()))) {
            buttons.add("编辑");
        }
        return buttons;
    }

    /**
     * Loads the record and copies over only the arguments that hold a value: a blank status or
     * approvalUser, or a null time, leaves the stored value unchanged. It returns true when the
     * update touched at least one row.
     */
    @Override
    public Boolean updateStatusAndApprovalInfo(Long id, String status, String approvalUser, LocalDateTime approvalTime) {
        BudgetAllBusiness budgetAllBusiness = this.baseMapper.selectById(id);
        if (StringUtils.isNotBlank(status))
            budgetAllBusiness.setStatus(status);
        if (StringUtils.isNotBlank(approvalUser))
            budgetAllBusiness.setApprovalUserNames(approvalUser);
        if (approvalTime != null)
            budgetAllBusiness.setLastApprovalTime(approvalTime);
        // Unlike the two overloads below, this update passes the current token user to updateById.
        return this.baseMapper.updateById(budgetAllBusiness, getTokenUser()) > 0;
    }

    /**
     * Same partial-update rule as above, but it also covers the approver id, approval node and
     * remark; each null or blank argument keeps the stored value.
     */
    @Override
    public Boolean updateStatusAndApprovalInfo(Long id, String status, String approvalUser, Long approvalUserId, String approvalNode, LocalDateTime approvalTime, String remark) {
        BudgetAllBusiness budgetAllBusiness = this.baseMapper.selectById(id);
        if (StringUtils.isNotBlank(status))
            budgetAllBusiness.setStatus(status);
        if (StringUtils.isNotBlank(approvalUser))
            budgetAllBusiness.setApprovalUserNames(approvalUser);
        // The numeric approver id is stored in a string column, e.g. 1024 becomes "1024".
        if (approvalUserId != null)
            budgetAllBusiness.setApprovalUserIds(String.valueOf(approvalUserId));
        if (StringUtils.isNotBlank(approvalNode))
            budgetAllBusiness.setApprovalNode(approvalNode);
        if (approvalTime != null)
            budgetAllBusiness.setLastApprovalTime(approvalTime);
        if (StringUtils.isNotBlank(remark))
            budgetAllBusiness.setRemark(remark);
        // Updated without passing a token user.
        return this.baseMapper.updateById(budgetAllBusiness) > 0;
    }

    /**
     * Same as the overload above, with an apply time added; a null applyTime keeps the stored
     * value.
     */
    @Override
    public Boolean updateStatusAndApprovalInfo(Long id, String status, LocalDateTime applyTime, String approvalUser, Long approvalUserId, String approvalNode, LocalDateTime approvalTime, String remark) {
        BudgetAllBusiness budgetAllBusiness = this.baseMapper.selectById(id);
        if (StringUtils.isNotBlank(status))
            budgetAllBusiness.setStatus(status);
        if (applyTime != null)
            budgetAllBusiness.setApplyTime(applyTime);
        if (StringUtils.isNotBlank(approvalUser))
            budgetAllBusiness.setApprovalUserNames(approvalUser);
        if (approvalUserId != null)
            budgetAllBusiness.setApprovalUserIds(String.valueOf(approvalUserId));
        if (StringUtils.isNotBlank(approvalNode))
            budgetAllBusiness.setApprovalNode(approvalNode);
        if (approvalTime != null)
            budgetAllBusiness.setLastApprovalTime(approvalTime);
        if (StringUtils.isNotBlank(remark))
            budgetAllBusiness.setRemark(remark);
        return this.baseMapper.updateById(budgetAllBusiness) > 0;
    }

    /**
     * Approval list that pages through the mapper's own approvalPage query instead of a lambda
     * wrapper, and adds type, hierarchy, status, version and template names to each row.
     */
    @Override
    public PageResult<BudgetAllBusinessApprovalVO> approvalPage(BudgetApprovedQueryDTO budgetApprovedQueryDTO) {
        Page<BudgetAllBusiness> pageQuery = MybatisPlusUtil.startPage(budgetApprovedQueryDTO);
        // The approval filters come from the DTO and are applied in the mapper's query, not here.
        IPage<BudgetAllBusiness> budgetAllBusinessPage = this.baseMapper.approvalPage(pageQuery, budgetApprovedQueryDTO);
        if (CollUtil.isNotEmpty(budgetAllBusinessPage.getRecords())) {
            List<String> templateList = budgetAllBusinessPage.getRecords().stream()
                    .map(BudgetAllBusiness::getBudgetTemplate)
                    .filter(StringUtils::isNotBlank)
                    .collect(Collectors.toList());
            Map<String, String> templateMap = dimensionHandlerStrategy.getStrategy("budgetTemplate").getDataByCode(templateList).stream().distinct()
                    .collect(Collectors.toMap(BudgetDimensionListDTO::getCode, BudgetDimensionListDTO::getName, (v1, v2) -> v1));
            Map<String, String> versionTypeMap = dictUtil.getValueNameMap("budget_version_type");

            List<String> hierarchyCodes = budgetAllBusinessPage.getRecords().stream().map(BudgetAllBusiness::getHierarchyCode)
                    .filter(StringUtils::isNotBlank)
                    .collect(Collectors.toList());
            // Blank hierarchy codes are left out of the remote call; codes may still repeat, and
            // the merge function keeps the first name.
            Map<String, String> hierarchyMap = FeignUtil.data(customerRelatedClient.getHierarchyByCodes(hierarchyCodes)).stream()
                    .collect(Collectors.toMap(HierarchyVO::getHierarchyCode, HierarchyVO::getHierarchyName, (v1, v2) -> v1));
            return PageResult.restPage(budgetAllBusinessPage.convert(item ->
            {
                BudgetAllBusinessApprovalVO budgetAllBusinessVO = new BudgetAllBusinessApprovalVO();
                BeanUtils.copyProperties(item, budgetAllBusinessVO);
                budgetAllBusinessVO.setBusinessTypeName(BudgetPageEnums.getNameByCode(item.getBusinessType()));
                // Unlike page(), an unknown hierarchy code gives a null name here instead of the
                // raw code.
                budgetAllBusinessVO.setHierarchyName(hierarchyMap.get(item.getHierarchyCode()));
                // The status name is the enum's message key as is; the I18nUtil translation used
                // in page() is not applied here.
                budgetAllBusinessVO.setStatusName(BudgetStatusEnum.queryMessageByCode(item.getStatus()));
                budgetAllBusinessVO.setVersionTypeName(versionTypeMap.getOrDefault(item.getVersionType(), item.getVersionType()));
                // A row with a blank template keeps whatever template name was copied from the
                // record.
                if (StringUtils.isNotBlank(item.getBudgetTemplate())) {
                    budgetAllBusinessVO.setBudgetTemplateName(templateMap.getOrDefault(item.getBudgetTemplate(), item.getBudgetTemplate()));
                }
                return budgetAllBusinessVO;
            }));
        }
        // Built from an empty list when the page has no records.
        return PageResult.restPage(Collections.emptyList());
    }

    /**
     * Builds approval rows for the records in the DTO's id list, in the order of the given
     * workflow tasks. Each task is matched to a record through its business key. A task with no
     * matching record is skipped, and two tasks for the same record give two rows. The workflow
     * status of each task sets the shown status and approval status, and a rejecting user and
     * reason are read from the task's extension fields.
     */
    @Override
    public List<BudgetAllBusinessApprovalVO> approvalPageList(BudgetApprovedQueryDTO budgetApprovedQueryDTO, List<FlowTaskInfoVo> flowTaskInfoVoMap) {
        // Presized to the number of requested ids; the final size depends on how many tasks match
        // a record.
        List<BudgetAllBusinessApprovalVO> voList = new ArrayList<>(budgetApprovedQueryDTO.getIdList().size());
        List<BudgetAllBusiness> budgetAllBusinessList = this.baseMapper.selectWorkFlowListByIds(budgetApprovedQueryDTO.getIdList());
        if (CollUtil.isEmpty(budgetAllBusinessList)) {
            return voList;
        }
        // Indexed by id so that each task can find its record directly; on a duplicate id the
        // first record is kept.
        Map<Long, BudgetAllBusiness> businessMap = budgetAllBusinessList.stream()
                .collect(Collectors.toMap(EntityImpl::getId, info -> info, (v1, v2) -> v1));

        List<String> templateList = budgetAllBusinessList.stream()
                .filter(Objects::nonNull)
                .map(BudgetAllBusiness::getBudgetTemplate)
                .filter(StringUtils::isNotBlank)
                .distinct()
                .collect(Collectors.toList());
        Map<String, String> templateMap = dimensionHandlerStrategy.getStrategy("budgetTemplate").getDataByCode(templateList).stream()
                .collect(Collectors.toMap(BudgetDimensionListDTO::getCode, BudgetDimensionListDTO::getName, (v1, v2) -> v1));
        Map<String, String> versionTypeMap = dictUtil.getValueNameMap("budget_version_type");

        List<String> hierarchyCodes = budgetAllBusinessList.stream()
                .filter(Objects::nonNull)
                .map(BudgetAllBusiness::getHierarchyCode)
                .filter(StringUtils::isNotBlank)
                .distinct()
                .collect(Collectors.toList());
        Map<String, String> hierarchyMap = FeignUtil.data(customerRelatedClient.getHierarchyByCodes(hierarchyCodes)).stream()
                .collect(Collectors.toMap(HierarchyVO::getHierarchyCode, HierarchyVO::getHierarchyName, (v1, v2) -> v1));
        // Dividing by one with scale 2 and HALF_UP only rounds the totals, e.g. 12.345 becomes
        // 12.35.
        BigDecimal finalAmountUnit = BigDecimal.ONE;
        // Rows are built in task order, not in the order the records came from the database.
        flowTaskInfoVoMap.forEach(flowTaskInfoVo -> {
            BudgetAllBusiness item = businessMap.getOrDefault(flowTaskInfoVo.getBusinessKey(), null);
            if (item != null) {
                BudgetAllBusinessApprovalVO budgetAllBusinessVO = new BudgetAllBusinessApprovalVO();
                BeanUtils.copyProperties(item, budgetAllBusinessVO);
                // Unlike approvalPage, the business type name here is passed through I18nUtil.
                budgetAllBusinessVO.setBusinessTypeName(I18nUtil.getMessage(BudgetPageEnums.getNameByCode(item.getBusinessType())));
                budgetAllBusinessVO.setHierarchyName(hierarchyMap.get(item.getHierarchyCode()));
                budgetAllBusinessVO.setStatusName(BudgetStatusEnum.queryMessageByCode(item.getStatus()));
                budgetAllBusinessVO.setVersionTypeName(versionTypeMap.getOrDefault(item.getVersionType(), item.getVersionType()));
                // 填充审批信息
                WorkflowUtil.fillApprovalInfo(budgetAllBusinessVO, flowTaskInfoVo);
                // A null template leaves the name unset; an unknown code falls back to the code
                // itself.
                Optional.ofNullable(item.getBudgetTemplate())
                        .ifPresent(template -> budgetAllBusinessVO.setBudgetTemplateName(templateMap.getOrDefault(template, template)));
                Optional.ofNullable(budgetAllBusinessVO.getTotalGs())
                        .ifPresent(totalGs -> budgetAllBusinessVO.setTotalGs(totalGs.divide(finalAmountUnit, 2, RoundingMode.HALF_UP)));
                Optional.ofNullable(budgetAllBusinessVO.getTotalTs())
                        .ifPresent(totalTs -> budgetAllBusinessVO.setTotalTs(totalTs.divide(finalAmountUnit, 2, RoundingMode.HALF_UP)));
                ApprovalStatusEnum statusEnum = ApprovalStatusEnum.getStatusByFcStatus(flowTaskInfoVo.getStatus());
                switch (statusEnum) {
                    case TODO:
                        budgetAllBusinessVO.setStatusName(I18nUtil.getMessage(BudgetStatusEnum.PENDING.getMessage()));
                        break;
                    case COMPLETED:
                        budgetAllBusinessVO.setStatusName(I18nUtil.getMessage(BudgetStatusEnum.APPROVED.getMessage()));
                        break;
                    case REJECTED:
                        budgetAllBusinessVO.setStatusName(I18nUtil.getMessage(BudgetStatusEnum.REJECTED.getMessage()));
                        break;
                }
                // The approval status code and its translated message both come from the mapped
                // workflow status, whatever branch the switch took.
                budgetAllBusinessVO.setApprovalStatus(statusEnum.getCode());
                budgetAllBusinessVO.setApprovalStatusName(I18nUtil.getMessage(statusEnum.getMessage()));
                FlowInstanceExtDto extFields = flowTaskInfoVo.getExtFields();
                if (extFields != null && StringUtils.isNotBlank(extFields.getExtStringField10())) {
                    // The tenth extension field is read as "user,reason" split on the first comma; the
                    // first part becomes the reject user name and the second the reject reason.
                    String[] split = extFields.getExtStringField10().split(",", 2);
                    // A value with no comma gives only the user name, and commas in the reason
                    // are kept.
                    budgetAllBusinessVO.setRejectUserName(split[0]);
                    budgetAllBusinessVO.setRejectReason(split.length > 1 ? split[1] : null);
                }
                voList.add(budgetAllBusinessVO);
            }
        });
        // Zone names are looked up in one call after all rows are built, and only when at least
        // one task matched a record.
        if (CollUtil.isNotEmpty(voList)) {
            Map<Long, String> buMap = sysClient.businessZoneList(voList.stream().map(BaseBusinessZonePojo::getBusinessZoneId).distinct()
                            .collect(Collectors.toList())).getData().stream()
                    .collect(Collectors.toMap(BusinessZoneVO::getBusinessZoneId, BusinessZoneVO::getBusinessZoneName,
                            (v1, v2) -> v1));
            // A row whose zone id the client did not return gets a null zone name.
            voList.forEach(vo -> vo.setBusinessZoneName(buMap.getOrDefault(vo.getBusinessZoneId(), null)));
        }
        return voList;
    }

    /**
     * Detail view of one record. When the id is not found it returns a view object with every
     * field unset, not null.
     */
    @Override
    public BudgetAllBusinessVO selectInfoById(Long id) {
        BudgetAllBusiness budgetAllBusiness = this.baseMapper.selectById(id);
        if (budgetAllBusiness != null) {
            // Stores the record's business zone id in the request context under
            // "readBusinessZoneIds" before the lookups that follow in this method run.
            ServiceContext.getContext().set("readBusinessZoneIds",budgetAllBusiness.getBusinessZoneId());
        }
        BudgetAllBusinessVO budgetAllBusinessVO = new BudgetAllBusinessVO();
        if (budgetAllBusiness != null) {
            // Only the record's own template code is resolved; an unknown code falls back to the
            // code itself.
            Map<String, String> templateMap = dimensionHandlerStrategy.getStrategy("budgetTemplate").getDataByCode(Collections.singletonList(budgetAllBusiness.getBudgetTemplate())).stream().distinct()
                    .collect(Collectors.toMap(BudgetDimensionListDTO::getCode, BudgetDimensionListDTO::getName, (v1, v2) -> v1));
            Map<String, String> versionTypeMap = dictUtil.getValueNameMap("budget_version_type");
            BeanUtils.copyProperties(budgetAllBusiness, budgetAllBusinessVO);
            budgetAllBusinessVO.setStatusName(BudgetStatusEnum.queryMessageByCode(budgetAllBusinessVO.getStatus()));
            budgetAllBusinessVO.setVersionTypeName(versionTypeMap.getOrDefault(budgetAllBusinessVO.getVersionType(), budgetAllBusinessVO.getVersionType()));
            budgetAllBusinessVO.setBudgetTemplateName(templateMap.getOrDefault(budgetAllBusinessVO.getBudgetTemplate(), budgetAllBusinessVO.getBudgetTemplate()));
            // Reads the amount-unit control rule (CODE_3) set for the record's budget year; its
            // value is compared with the dictionary keys below.
            BudgetSettingControlRules rules = budgetSettingControlRulesService.getRulesBySettingYearAndCode(budgetAllBusiness.getBudgetYear(), ControlRulesParam.CODE_3.getParamCode());
            Map<String, String> valueNameMap = dictUtil.getValueNameMap(ControlRulesParam.CODE_3.getDictCode());
            if (CollUtil.isNotEmpty(valueNameMap)) {
                BigDecimal amountUnit = null;
                // Every dictionary key is parsed as a number and compared with the rule's value.
                // On a match the totals are divided by that number, otherwise by one, which leaves
                // them unchanged. With key "10000" matching, a total of 123456 becomes 12.3456.
                // Null or empty totals are skipped.
                for (String k : valueNameMap.keySet()) {
                    if (k.equals(rules.getValue())) {
                        amountUnit = new BigDecimal(k);
                    } else {
                        amountUnit = new BigDecimal(1);
                    }
                    BigDecimal totalGs = budgetAllBusinessVO.getTotalGs();
                    BigDecimal totalTs = budgetAllBusinessVO.getTotalTs();
                    if (ObjectUtil.isNotEmpty(totalGs)) {
                        budgetAllBusinessVO.setTotalGs(totalGs.divide(amountUnit));
                    }
                    if (ObjectUtil.isNotEmpty(totalTs)) {
                        budgetAllBusinessVO.setTotalTs(totalTs.divide(amountUnit));
                    }

                }
            }
            return budgetAllBusinessVO;
        }
        return budgetAllBusinessVO;
    }


    /**
     * Builds the list filter. Business code is a partial match. Type, year, status and template
     * are exact matches, each added only when the DTO value is not blank. Zone filters are added
     * only when the DTO's zone list is not empty.
     */
    private LambdaQueryWrapper<BudgetAllBusiness> getPageLambdaQueryWrapper(BudgetPageListQueryDTO budgetPageListQueryDTO, TokenUser tokenUser) {
        //LE导入且未指定状态时，排除开始状态的单据
        Boolean isShowOpenByBudgetImport = Boolean.FALSE;
        // On the LE import page with no status chosen, OPEN documents are hidden. Choosing a
        // status explicitly, OPEN included, turns this exclusion off.
        if (StringUtils.equals(budgetPageListQueryDTO.getBusinessType(), BudgetPageEnums.BUDGET_IMPORT_LE.getCode())
        && StringUtils.isBlank(budgetPageListQueryDTO.getStatus())) {
            isShowOpenByBudgetImport = Boolean.TRUE;
        }
        // The nested and() bracket keeps the visibility rule as one group: a row is shown when it
        // matches the user's zones, or was created by the user, or was applied for by the user.
        // Without the brackets, the or() calls would bypass the filters above. Newest changes come
        // first.
        return new LambdaQueryWrapper<BudgetAllBusiness>()
                .like(StringUtils.isNotBlank(budgetPageListQueryDTO.getBusinessCode()), BudgetAllBusiness::getBusinessCode, budgetPageListQueryDTO.getBusinessCode())
                .eq(StringUtils.isNotBlank(budgetPageListQueryDTO.getBusinessType()), BudgetAllBusiness::getBusinessType, budgetPageListQueryDTO.getBusinessType())
                .eq(StringUtils.isNotBlank(budgetPageListQueryDTO.getBudgetYear()), BudgetAllBusiness::getBudgetYear, budgetPageListQueryDTO.getBudgetYear())
                .eq(StringUtils.isNotBlank(budgetPageListQueryDTO.getStatus()), BudgetAllBusiness::getStatus, budgetPageListQueryDTO.getStatus())
                .ne(isShowOpenByBudgetImport.equals(Boolean.TRUE),BudgetAllBusiness::getStatus,BudgetStatusEnum.OPEN.getCode())
                .eq(StringUtils.isNotBlank(budgetPageListQueryDTO.getBudgetTemplate()), BudgetAllBusiness::getBudgetTemplate, budgetPageListQueryDTO.getBudgetTemplate())
                .apply(CollUtil.isNotEmpty(budgetPageListQueryDTO.getBusinessZoneIdList()),
                        BitmapSqlBuilder.buildAndCondition(budgetPageListQueryDTO.getBusinessZoneIdList(), null))
                .and(v ->
                        v.apply(BitmapSqlBuilder.buildOrConditionWithoutGlobal(tokenUser.getBusinessZoneIdList(), null))
                                .or().eq(BaseEntity::getCreatedUserId, tokenUser.getUserId())
                                .or().eq(BudgetAllBusiness::getApplyUserId, tokenUser.getUserId())
                )
                .orderByDesc(BaseEntity::getLastModifiedTime);
    }

    /**
     * Checks run before an allocation upload is accepted. An incremental upload (isAllCover false)
     * is refused when any child hierarchy needs downward allocation. For LE imports the code also
     * refuses the upload while the last approved allocation has pending children, while its
     * approved children share dimensions with pending transfers or adjustments, while a
     * same-template document is pending for this organisation, or while any ancestor document is
     * being reallocated.
     */
    @Override
    public void checkApply(BudgetAllBusiness budgetAllBusiness, List<BudgetImportAllocationTs> tsList, Boolean isAllCover) {
        // Child hierarchies are the upload rows' hierarchy codes minus the document's own code.
        // The document's hierarchy code must be non-null, since equals is called on it.
        List<String> childHierarchyCodes = tsList.stream().map(BudgetDimensionsAllocation::getHierarchyCode).filter(item -> !budgetAllBusiness.getHierarchyCode().equals(item)).distinct().collect(Collectors.toList());
        List<BudgetSettingHierarchyVO> hierarchySettings = budgetSettingHierarchyService.budgetSettingHierarchyList(budgetAllBusiness.getBudgetYear(), childHierarchyCodes);
        // The condition given to Asserts.fail is true only for an incremental upload where at
        // least one child hierarchy setting has needDownwardAllocation set to TRUE.
        Asserts.fail(!isAllCover && hierarchySettings.stream().anyMatch(item -> Boolean.TRUE.equals(item.getNeedDownwardAllocation())), "不支持增量分配上传");
        List<Long> controlDimensionIds = new ArrayList<>();
        List<Long> allocationDimensionIds = new ArrayList<>();
        // Only incremental uploads narrow the later checks to the uploaded control dimensions and
        // the allocation dimensions they map to; a full-cover upload leaves both lists empty.
        if(Boolean.FALSE.equals(isAllCover)) {
            controlDimensionIds.addAll(tsList.stream()
                    .map(BudgetImportAllocationTs::getControlDimensionId)
                    .collect(Collectors.toList()));
            allocationDimensionIds.addAll(budgetAvailableTsService.getAllocationDimensionIdListByControlDimensionIds(controlDimensionIds));
        }
        // LE导入时校验上一次已审批分配的下级单据
        if (StringUtils.equals(budgetAllBusiness.getBusinessType(), BudgetPageEnums.BUDGET_IMPORT_LE.getCode())) {
            // The last approved document that matches this one, as defined by the mapper query;
            // with none, the child checks are skipped.
            BudgetAllBusiness lastApprovedBusiness = this.baseMapper.getLastApprovalData(budgetAllBusiness);
            if (lastApprovedBusiness != null) {
                // Business codes in the subtree under the last approved document, as the mapper's
                // getMySubTree query returns them.
                List<String> childBusinessCodes = this.baseMapper.getMySubTree(Collections.singletonList(lastApprovedBusiness.getBusinessCode()));
                // 查询上一次已审批单据的同类型下级单据
                if (CollUtil.isNotEmpty(childBusinessCodes)) {
                    // Only documents of the same business type as the last approved one count as
                    // its children here.
                    List<BudgetAllBusiness> childBusinessList = this.baseMapper.selectList(Wrappers.<BudgetAllBusiness>lambdaQuery()
                            .eq(BudgetAllBusiness::getBusinessType, lastApprovedBusiness.getBusinessType())
                            .in(BudgetAllBusiness::getBusinessCode, childBusinessCodes));
                    // 存在审批中的下级分配单据时不允许重新分配
                    List<BudgetAllBusiness> pendingChildBusinessList = childBusinessList.stream().filter(item -> StringUtils.equals(item.getStatus(), BudgetStatusEnum.PENDING.getCode())).collect(Collectors.toList());
                    // Any child still in PENDING status blocks the reallocation.
                    Asserts.fail(CollUtil.isNotEmpty(pendingChildBusinessList), "存在审批中的分配单据，不能重新分配");
                    //已审批的下级单据中存在审批中的调整或调拨维度时，不允许重新分配
                    List<BudgetAllBusiness> approvedChildBusinessList = childBusinessList.stream().filter(item -> StringUtils.equals(item.getStatus(), BudgetStatusEnum.APPROVED.getCode())).collect(Collectors.toList());
                    // Ids of approved children; they are compared with dimensions that have a
                    // transfer or adjustment in approval.
                    List<Long> approvedBusinessIds = approvedChildBusinessList.stream().map(BudgetAllBusiness::getId).collect(Collectors.toList());
                    // Both pending-dimension lists are fetched even when no child is approved; the
                    // overlap query below only runs when approved children exist and at least one
                    // list is not empty.
                    List<Long> pendingTransferDimensionIds = budgetTransferTsService.getPendingAllocationDimensionIds();
                    List<Long> pendingModifiedDimensionIds = budgetModifiedTsService.getPendingAllocationDimensionIds();
                    if (CollUtil.isNotEmpty(approvedBusinessIds) && (CollUtil.isNotEmpty(pendingTransferDimensionIds) || CollUtil.isNotEmpty(pendingModifiedDimensionIds))) {
                        List<Long> pendingDimensionIds = new ArrayList<>(pendingTransferDimensionIds);
                        pendingDimensionIds.addAll(pendingModifiedDimensionIds);
                        // The transfer and adjustment ids are merged and deduplicated, so a
                        // dimension pending in both counts once.
                        pendingDimensionIds = CollUtil.distinct(pendingDimensionIds);
                        // For an incremental upload, only pending dimensions this upload touches
                        // remain. With pending [5, 7, 9] and uploaded allocation dimensions [7],
                        // just [7] is checked, so unrelated pending work does not block the
                        // upload.
                        if(Boolean.FALSE.equals(isAllCover)) {
                            pendingDimensionIds = pendingDimensionIds.stream().filter(allocationDimensionIds::contains).collect(Collectors.toList());
                        }
                        if (CollUtil.isNotEmpty(pendingDimensionIds)) {
                            // Counts how many of the pending dimensions appear in the approved
                            // children's allocations; any count above zero blocks the
                            // reallocation.
                            Integer duplicateCount = this.baseMapper.queryRepeatAllocationDimensionId(approvedBusinessIds, pendingDimensionIds);
                            Asserts.fail(duplicateCount > 0, "存在审批中的调整调拨单据，不能重新分配");
                        }
                    }
                }
            }
            // The pending check is narrowed to the uploaded control dimensions only for an
            // incremental upload; a full-cover upload passes null.
            BudgetAllBusiness pendingBusiness = this.baseMapper.getPendingData(budgetAllBusiness, Boolean.FALSE.equals(isAllCover)?controlDimensionIds:null);
            Asserts.fail(pendingBusiness != null, "当前组织存在审批中的同模板分配单据，操作失败");
            // 逐级校验所有上级单据
            if (StringUtils.isNotBlank(budgetAllBusiness.getParentBusinessCode())) {
                // Walks up the parent chain one level per pass, checking each ancestor, until a
                // level has no parent code or its code matches no record.
                String parentBusinessCode = budgetAllBusiness.getParentBusinessCode();
                do {
                    parentBusinessCode = checkParentBusiness(parentBusinessCode);
                } while (StringUtils.isNotBlank(parentBusinessCode));
            }
        }
    }

    /**
     * Checks one ancestor by business code and returns that ancestor's own parent code for the
     * next pass. It returns null when no record has this code, which ends the walk in checkApply.
     */
    private String checkParentBusiness(String parentBusinessCode) {
        // "limit 1" keeps selectOne to a single row even if several records share the business
        // code.
        BudgetAllBusiness parentBusiness = this.baseMapper.selectOne(Wrappers.<BudgetAllBusiness>lambdaQuery().eq(BudgetAllBusiness::getBusinessCode, parentBusinessCode).last("limit 1"));
        if (parentBusiness != null) {
            // No control dimension ids are passed, so any pending document for the ancestor blocks
            // the upload, not only one on the same dimensions.
            BudgetAllBusiness pendingParentBusiness = this.baseMapper.getPendingData(parentBusiness, null);
            Asserts.fail(pendingParentBusiness != null, "上级重新分配中，操作失败");
            return parentBusiness.getParentBusinessCode();
        }
        return null;
    }


    /**
     * Builds the variables for an approval email from the task and the record its business key
     * points to. Each value is stored in a map under the name a template would use.
     */
    @Override
    public Object getEmailVariable(TaskDTO taskDTO) {
        BiMap<Long, String> buNameMap=businessZoneProperties.getBuNameMap();
        BudgetAllBusiness importAllocation = this.getById(taskDTO.getBusinessKey());
        // The zone name comes from the configured map, not from the system client; an id missing
        // from the map gives a null name.
        String businessZoneName = buNameMap.get(importAllocation.getBusinessZoneId());
        // The budget type is the raw name from the page enum, with no I18nUtil translation.
        String budgetType = BudgetPageEnums.getNameByCode(importAllocation.getBusinessType());
        Map<String, Object> map = new HashMap<>();
        map.put("no", importAllocation.getBusinessCode());
        map.put("businessZoneName", businessZoneName);
        map.put("budgetType", budgetType);
        map.put("applyUserName", importAllocation.getApplyUserName());
        map.put("applyTime", importAllocation.getApplyTime());
        // The send time is the server's current date, not the approval time carried by the task.
        map.put("sendTime", LocalDate.now());
        map.put("approvalTime", taskDTO.getApprovalTime());
        map.put("approvalUserName", taskDTO.getAssigneeUserName());
        map.put("remark", taskDTO.getRemark());
        map.put("url", tpmUrl);
        return map;
    }
}
