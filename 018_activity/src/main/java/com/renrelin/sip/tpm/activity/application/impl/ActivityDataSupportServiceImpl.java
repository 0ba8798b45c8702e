/*
 * Serves the option lists behind activity forms: statuses, channels, customers, account groups,
 * expenses, payment methods, materials, stores, hierarchies, tax rates and budget dimension
 * values. Most methods call a remote client and then narrow or reshape its reply. When both a
 * project code and an expense code are given, many lookups fetch the project range through
 * getProjectRangeVO. A relevant None flag in that range then gives an empty answer, and the range
 * lists are either copied into the outgoing query or used to filter the reply. A value the user
 * picks explicitly must fall inside a non-empty project range, and it then replaces that range.
 * Function codes are resolved into hierarchy chain codes for the current token user before
 * customer and account group queries.
 */
package com.renrelin.sip.tpm.activity.application.impl;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.ObjectUtil;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.renrelin.sip.base.service.BaseApplicationService;
import com.renrelin.sip.closure.feign.ActivityClosureClient;
import com.renrelin.sip.closure.vo.ClosureActivityRuleSettingVO;
import com.renrelin.sip.dataCenter.client.BudgetOwnerClient;
import com.renrelin.sip.dataCenter.client.CostCenterClient;
import com.renrelin.sip.dataCenter.client.CustomerRelatedClient;
import com.renrelin.sip.dataCenter.client.ExpenseRelatedClient;
import com.renrelin.sip.dataCenter.client.MaterialRelatedClient;
import com.renrelin.sip.dataCenter.client.MaterialSeriesClient;
import com.renrelin.sip.dataCenter.client.PaymentRelatedClient;
import com.renrelin.sip.dataCenter.client.ProjectThemeClient;
import com.renrelin.sip.dataCenter.client.SettingRelatedClient;
import com.renrelin.sip.dataCenter.dto.AccountGroupDataQueryDTO;
import com.renrelin.sip.dataCenter.dto.DcPaymentDto;
import com.renrelin.sip.dataCenter.dto.DictItemQueryDto;
import com.renrelin.sip.dataCenter.dto.DistributorDataQueryDTO;
import com.renrelin.sip.dataCenter.dto.MaterialGetDTO;
import com.renrelin.sip.dataCenter.dto.MaterialQueryDTO;
import com.renrelin.sip.dataCenter.dto.MaterialSeriesScopeDTO;
import com.renrelin.sip.dataCenter.dto.MaterialSeriesScopeFromActivityDTO;
import com.renrelin.sip.dataCenter.dto.MaterialTagScopeDTO;
import com.renrelin.sip.dataCenter.dto.ShipQueryDTO;
import com.renrelin.sip.dataCenter.dto.StoreQueryDTO;
import com.renrelin.sip.dataCenter.dto.VendorDTO;
import com.renrelin.sip.dataCenter.utils.DictUtil;
import com.renrelin.sip.dataCenter.vo.ActivityMetadataVO;
import com.renrelin.sip.dataCenter.vo.CommonVO;
import com.renrelin.sip.dataCenter.vo.CostCenterVO;
import com.renrelin.sip.dataCenter.vo.DictItemMinVo;
import com.renrelin.sip.dataCenter.vo.DictItemVo;
import com.renrelin.sip.dataCenter.vo.ExpenseConditionActivityTemplateVO;
import com.renrelin.sip.dataCenter.vo.ExpenseVO;
import com.renrelin.sip.dataCenter.vo.HierarchyVO;
import com.renrelin.sip.dataCenter.vo.MaterialSeriesScopeVO;
import com.renrelin.sip.dataCenter.vo.MaterialTagScopeVO;
import com.renrelin.sip.dataCenter.vo.MaterialVO;
import com.renrelin.sip.dataCenter.vo.ShipVO;
import com.renrelin.sip.dataCenter.vo.StoreVO;
import com.renrelin.sip.dataCenter.vo.VendorVO;
import com.renrelin.sip.enums.ApprovalStatusEnum;
import com.renrelin.sip.enums.BaseStatus;
import com.renrelin.sip.i18n.I18nUtil;
import com.renrelin.sip.model.Result;
import com.renrelin.sip.sys.client.SysClient;
import com.renrelin.sip.sys.vo.SysApplyUserVO;
import com.renrelin.sip.sys.vo.SysUserPageListVO;
import com.renrelin.sip.tpm.activity.application.ActivityDataSupportService;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityInfo;
import com.renrelin.sip.tpm.activity.domain.activity.service.ActivityService;
import com.renrelin.sip.tpm.activity.domain.activity.service.ActivitySettingService;
import com.renrelin.sip.tpm.activity.domain.activityType.entity.ActivityTypeBrandAllocation;
import com.renrelin.sip.tpm.activity.domain.activityType.service.ActivityTypeBrandAllocationService;
import com.renrelin.sip.tpm.activity.domain.activityType.service.ActivityTypeService;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectInfo;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectItem;
import com.renrelin.sip.tpm.activity.domain.project.service.ProjectService;
import com.renrelin.sip.tpm.activity.dto.ActivityExpenseAllocationQueryDTO;
import com.renrelin.sip.tpm.activity.dto.ActivityTypeBrandAllocationDTO;
import com.renrelin.sip.tpm.activity.dto.ProjectListDTO;
import com.renrelin.sip.tpm.activity.enums.AccrualTypeEnum;
import com.renrelin.sip.tpm.activity.enums.ActivityPromotionAgreementStatusEnum;
import com.renrelin.sip.tpm.activity.enums.ActivityStatusEnum;
import com.renrelin.sip.tpm.activity.enums.ActivityTemplateEnum;
import com.renrelin.sip.tpm.activity.enums.ActivityTypeEnum;
import com.renrelin.sip.tpm.activity.enums.MaterialSelectEnum;
import com.renrelin.sip.tpm.activity.enums.ProjectStatusEnum;
import com.renrelin.sip.tpm.activity.enums.StoreAttributesEnum;
import com.renrelin.sip.tpm.activity.vo.ActivityCategoryParentLinkageVO;
import com.renrelin.sip.tpm.activity.vo.ActivityVersionVO;
import com.renrelin.sip.tpm.activity.vo.DataSupportExpenseVO;
import com.renrelin.sip.tpm.activity.vo.DataSupportMechanismVO;
import com.renrelin.sip.tpm.activity.vo.DataSupportVO;
import com.renrelin.sip.tpm.activity.vo.ProjectDataSupportVO;
import com.renrelin.sip.tpm.activity.vo.ProjectItemVO;
import com.renrelin.sip.tpm.activity.vo.ProjectRangeVO;
import com.renrelin.sip.tpm.budget.client.BudgetClient;
import com.renrelin.sip.tpm.budget.dto.BudgetAllocationByExpenseTypeQueryDTO;
import com.renrelin.sip.tpm.budget.enums.BudgetTemplateEnum;
import com.renrelin.sip.utils.FeignUtil;
import com.renrelin.sip.utils.ServletUtils;
import com.renrelin.sip.vo.PageResult;

import jakarta.annotation.Resource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;

/**
 * Holds no state of its own beyond the injected services and clients. Several methods write into
 * the DTOs or lists handed to them (getStoreList, materialList, getShipList, and the project
 * series range in selectMaterialScopeData), so callers should not expect those objects to stay
 * unchanged.
 */
@Service
public class ActivityDataSupportServiceImpl extends BaseApplicationService implements ActivityDataSupportService {

    /**
     * Supplies the full activity mechanism list that getActivityMechanism narrows by expense type.
     */
    @Resource
    private ActivitySettingService settingService;

    @Resource
    private CustomerRelatedClient customerRelatedClient;

    @Resource
    private ExpenseRelatedClient expenseRelatedClient;

    @Resource
    private MaterialRelatedClient materialRelatedClient;

    @Resource
    private SysClient sysClient;

    /**
     * Dictionary access: value-to-name maps for sales base, store attributes and tax rates, and
     * item lists for activity types and the budget dimension categories.
     */
    @Resource
    private DictUtil dictUtil;
    @Resource
    private SettingRelatedClient settingRelatedClient;

    @Resource
    private ProjectService projectService;

    @Resource
    private CostCenterClient costCenterClient;

    @Resource
    private MaterialSeriesClient materialSeriesClient;

    @Resource
    private ActivityService activityService;

    @Resource
    private PaymentRelatedClient paymentRelatedClient;

    /**
     * Returns closure rule settings keyed by the combined expense and channel string built in
     * colsureRuleSetting.
     */
    @Resource
    private ActivityClosureClient activityClosure;

    @Resource
    private ProjectThemeClient projectThemeClient;

    @Resource
    private BudgetOwnerClient budgetOwnerClient;

    @Resource
    private BudgetClient budgetClient;

    /**
     * Brand allocations configured on an activity type; they supply the budget brand codes in
     * queryExpenseAllocationData.
     */
    @Resource
    private ActivityTypeBrandAllocationService activityTypeBrandAllocationService;

    @Resource
    private ActivityTypeService activityTypeService;

    /**
     * 状态
     *
     * @return List<DataSupportVO>
     */
    @Override
    public List<DataSupportVO> getActivityStatus() {
        // Pending, Deleted, Revoke and SUSPEND are dropped. Each remaining status is sent with its
        // alias code, not its code, as the option value, and a label localized from its message
        // key.
        return Arrays.stream(ActivityStatusEnum.values())
                .filter(item ->
                        !item.getCode().equals("Pending") &&
                                !item.getCode().equals("Deleted") &&
                                !item.getCode().equals("Revoke") &&
                                !item.getCode().equals(ActivityStatusEnum.SUSPEND.getCode())
                ).map(item -> new DataSupportVO(item.getAliasCode(), I18nUtil.getMessage(item.getMessage())))
                .collect(Collectors.toList());
    }

    @Override
    public List<DataSupportVO> getAnyActivityStatus() {
        // Compared with getActivityStatus, this list also drops ReOpen, Canceled and Closed but
        // keeps SUSPEND. Codes are compared case-sensitively, and the alias code is again the
        // option value.
        return Arrays.stream(ActivityStatusEnum.values())
                .filter(item ->
                        !item.getCode().equals("ReOpen") &&
                                !item.getCode().equals("Pending") &&
                                !item.getCode().equals("Deleted") &&
                                !item.getCode().equals("Revoke") &&
                                !item.getCode().equals("Canceled") &&
                                !item.getCode().equals("Closed")
                ).map(item -> new DataSupportVO(item.getAliasCode(), I18nUtil.getMessage(item.getMessage())))
                .collect(Collectors.toList());
    }

    /**
     * 审核状态
     *
     * @return List<DataSupportVO>
     */
    @Override
    public List<DataSupportVO> getActivityApprovalStatus() {
        // Every approval status except SUSPENDED, using the enum code itself as the value.
        return Arrays.stream(ApprovalStatusEnum.values())
                .filter(item -> item != ApprovalStatusEnum.SUSPENDED)
                .map(item -> new DataSupportVO(item.getCode(), I18nUtil.getMessage(item.getMessage())))
                .collect(Collectors.toList());
    }

    /**
     * @return 返回费用类型相应的机制；费用类型未配置机制时返回空，未查到费用类型时返回所有机制
     */
    @Override
    public List<DataSupportMechanismVO> getActivityMechanism(String expenseCode) {
        // The full list is fetched up front so that it can be returned untouched when expenseCode
        // is blank or the expense lookup finds nothing.
        List<DataSupportMechanismVO> activityMechanism = settingService.getActivityMechanism();
        if (StringUtils.isNotBlank(expenseCode)) {
            // The expense is looked up under the ACTIVITY type at level 3, and only the first
            // returned entry is consulted for its mechanism codes.
            List<ExpenseVO> expenseVOList = FeignUtil.data(expenseRelatedClient.getExpenseTypeByActivityTypeAndLevel("ACTIVITY", Arrays.asList(expenseCode), null, 3));
            if (CollUtil.isNotEmpty(expenseVOList)) {
                List<String> activityMechanismCode = expenseVOList.get(0).getActivityMechanismCode();
                if (CollUtil.isEmpty(activityMechanismCode)) {
                    return Collections.emptyList();
                }
                // Example: mechanisms M1, M2 and M3 with an expense listing M2 and M9 leave only
                // M2. Codes that are missing from the full list simply add nothing.
                activityMechanism = activityMechanism.stream()
                        .filter(item -> activityMechanismCode.contains(item.getActivityMechanismCode()))
                        .collect(Collectors.toList());
            }
        }
        return activityMechanism;
    }

    /**
     * 获取当前条件下的渠道数据
     *
     * @return 渠道数据
     */
    @Override
    public List<DataSupportVO> getChannelData(String controlLevel, String accountGroupCode, String distributorCode,
                                              String soldToName, List<String> functionCodes, String expenseCode, String projectCode) {
        // Customers are looked up first with the given filters. Account groups are added only when
        // no customer was chosen, so a chosen customer limits the channels to that customer's own.
        List<ActivityMetadataVO> distributorList = getDistributorList(null, null, distributorCode, accountGroupCode, null, soldToName, functionCodes, projectCode, expenseCode, null);
        if (StringUtils.isEmpty(distributorCode)) {
            List<ActivityMetadataVO> accountGroupList = getAccountGroupList(null, null, accountGroupCode, distributorCode, functionCodes, projectCode, expenseCode);
            distributorList.addAll(accountGroupList);
        }
        // Blank channel codes are skipped and duplicates are removed before the channel details
        // call.
        List<String> channelCodes = distributorList.stream()
                .filter(item -> StringUtils.isNotBlank(item.getChannelCode()))
                .map(ActivityMetadataVO::getChannelCode).distinct().collect(Collectors.toList());
        // With no channel codes there is nothing to resolve, so the channel detail query is not
        // made.
        if (CollUtil.isEmpty(channelCodes)) {
            return Collections.emptyList();
        }
        // A given controlLevel must parse as an integer. Channels are kept when their level is at
        // or above it: controlLevel "2" keeps channels of level 2 and 3 and drops level 1. A blank
        // controlLevel keeps every channel.
        return customerRelatedClient.getChannelListByCodes(channelCodes).getData().stream()
                .filter(item -> StringUtils.isBlank(controlLevel) || Integer.parseInt(controlLevel) <= item.getLevel())
                .map(item -> new DataSupportVO(item.getChannelCode(), item.getChannelLocalName())).collect(Collectors.toList());

    }

    /**
     * @return 返回当前条件下的 客户数据
     */
    private List<ActivityMetadataVO> getDistributorList(String hierarchyCode,
                                                        String channelCode,
                                                        String distributorCode,
                                                        String accountGroupCode,
                                                        String accountGroupName,
                                                        String soldToName,
                                                        List<String> functionCodes,
                                                        String projectCode,
                                                        String expenseCode, String costCenterCode) {
        // An empty list means no hierarchy restriction so far. It gains codes only from the
        // project range or from hierarchyCode.
        List<String> hierarchyCodes = Collections.emptyList();
        // Stays null, meaning no chain filter, unless function codes are given.
        List<String> hierarchyChainCodes = null;
        if (CollUtil.isNotEmpty(functionCodes)) {
            // Function codes are resolved into the hierarchy chain codes the current token user
            // may see. If none come back, the method returns empty instead of querying without
            // that filter.
            hierarchyChainCodes = sysClient.getHierarchyChainCodes(functionCodes, getTokenUser().getUserId()).getData();
            if (CollUtil.isEmpty(hierarchyChainCodes)) {
                return Collections.emptyList();
            }
        }
        // These four stay null unless a project and an expense are both given. In that case they
        // hold the project's range lists.
        List<String> distributorTypeList = null;
        List<String> channelCodeList = null;
        List<String> accouptGroupCodeList = null;
        List<String> distributorList = null;
        if (StringUtils.isNotBlank(projectCode) && StringUtils.isNotBlank(expenseCode)) {
            // The project range and the project hierarchy codes are both fetched with the same
            // project and expense codes.
            ProjectRangeVO projectRangeVO = getProjectRangeVO(projectCode, expenseCode);
            //返回行政方法
            List<String> hierarchyByProject = projectService.getProjectHierarchyCodes(projectCode, expenseCode);
            // The project admits no customers in two cases: it has no hierarchy codes, or any of
            // its distributor type, channel, account group or sold-to None flags is set.
            if (CollUtil.isEmpty(hierarchyByProject) || Boolean.TRUE.equals(projectRangeVO.getNoneDistributorType()) || Boolean.TRUE.equals(projectRangeVO.getNoneChannel()) || Boolean.TRUE.equals(projectRangeVO.getNoneAccountGroup()) || Boolean.TRUE.equals(projectRangeVO.getNoneSoldTo())) {
                return Collections.emptyList();
            }
            distributorTypeList = projectRangeVO.getDistributorTypeRange();
            channelCodeList = projectRangeVO.getChannelRange();
            accouptGroupCodeList = projectRangeVO.getAccountGroupRange();
            distributorList = projectRangeVO.getSoldToRange();
            if (CollUtil.isNotEmpty(hierarchyByProject)) {
                // Project hierarchy codes are widened to all their child hierarchies. If that
                // expansion is empty, no customer can qualify.
                List<String> childHierarchyCodes = (FeignUtil.<List<HierarchyVO>>data(customerRelatedClient.getHierarchyVOChildList(hierarchyByProject, null))).stream().map(HierarchyVO::getHierarchyCode).collect(Collectors.toList());
                hierarchyCodes = childHierarchyCodes;
                if (CollUtil.isEmpty(hierarchyCodes)) {
                    return Collections.emptyList();
                }
            }
        }
        //处理渠道权限
        if (StringUtils.isNotBlank(channelCode)) {
            // A chosen channel must lie inside a non-empty project channel range, and it then
            // replaces the range. With range [C1, C2], choosing C3 gives empty and choosing C1
            // gives [C1]. With no range, C3 simply becomes [C3].
            if (CollUtil.isNotEmpty(channelCodeList) && !channelCodeList.contains(channelCode)) {
                return Collections.emptyList();
            }
            channelCodeList = Arrays.asList(channelCode);
        }
        //处理客户权限
        if (StringUtils.isNotBlank(distributorCode)) {
            // The same rule applies to the customer: a customer outside a non-empty project
            // sold-to range gives empty, otherwise it becomes the only customer sent.
            if (CollUtil.isNotEmpty(distributorList) && !distributorList.contains(distributorCode)) {
                return Collections.emptyList();
            }
            distributorList = Arrays.asList(distributorCode);
        }
        //处理客户组权限
        if (StringUtils.isNotBlank(accountGroupCode)) {
            // The same rule applies to the account group against the project account group range.
            if (CollUtil.isNotEmpty(accouptGroupCodeList) && !accouptGroupCodeList.contains(accountGroupCode)) {
                return Collections.emptyList();
            }
            accouptGroupCodeList = Arrays.asList(accountGroupCode);
        }
        //处理行政方法权限
        if (StringUtils.isNotBlank(hierarchyCode)) {
            //客户行政方法 正交关系，查出当前行政方法的所有下级
            List<String> data = customerRelatedClient.getHierarchyVOChildList(Arrays.asList(hierarchyCode), null).getData().stream().map(HierarchyVO::getHierarchyCode).collect(Collectors.toList());
            // With no earlier hierarchy restriction, the children of hierarchyCode are used
            // directly. Otherwise only the project-derived codes that are also its children
            // survive: project children [H1, H2, H3] and hierarchyCode children [H2, H4] give
            // [H2].
            hierarchyCodes = CollUtil.isEmpty(hierarchyCodes) ? data : hierarchyCodes.stream().filter(data::contains).collect(Collectors.toList());
            if (CollUtil.isEmpty(hierarchyCodes)) {
                return Collections.emptyList();
            }
        }
        // Every restriction collected above goes into the customer data query. soldToName,
        // costCenterCode and accountGroupName are passed through as given.
        DistributorDataQueryDTO distributorDataQueryDTO = new DistributorDataQueryDTO();
        distributorDataQueryDTO.setAccountGroupCodes(accouptGroupCodeList);
        distributorDataQueryDTO.setChannelCodes(channelCodeList);
        distributorDataQueryDTO.setSoldToCodeList(distributorList);
        distributorDataQueryDTO.setDistributorTypes(distributorTypeList);
        distributorDataQueryDTO.setHierarchyCodes(hierarchyCodes);
        distributorDataQueryDTO.setHierarchyChainCodes(hierarchyChainCodes);
        distributorDataQueryDTO.setSoldToName(soldToName);
        distributorDataQueryDTO.setCostCenterCode(costCenterCode);
        distributorDataQueryDTO.setAccountGroupName(accountGroupName);
        return FeignUtil.data(customerRelatedClient.distributorData(distributorDataQueryDTO));
    }

    /**
     * @return 返回当前条件下的 子客户组数据
     */
    private List<ActivityMetadataVO> getAccountGroupList(String hierarchyCode,
                                                         String channelCode,
                                                         String accountGroupCode,
                                                         String distributorCode,
                                                         List<String> functionCodes,
                                                         String projectCode,
                                                         String expenseCode) {
        // Follows getDistributorList step for step, except in how hierarchyCode is expanded and in
        // the DTO it builds. A change to the shared project or permission steps has to be made in
        // both methods to keep them consistent.
        List<String> hierarchyCodes = Collections.emptyList();
        List<String> hierarchyChainCodes = null;
        if (CollUtil.isNotEmpty(functionCodes)) {
            // As in the customer lookup, an empty chain result for the given function codes
            // returns empty.
            hierarchyChainCodes = sysClient.getHierarchyChainCodes(functionCodes, getTokenUser().getUserId()).getData();
            if (CollUtil.isEmpty(hierarchyChainCodes)) {
                return Collections.emptyList();
            }
        }
        List<String> distributorTypeList = null;
        List<String> channelCodeList = null;
        List<String> accouptGroupCodeList = null;
        List<String> distributorList = null;
        if (StringUtils.isNotBlank(projectCode) && StringUtils.isNotBlank(expenseCode)) {
            ProjectRangeVO projectRangeVO = getProjectRangeVO(projectCode, expenseCode);
            //返回行政方法
            List<String> hierarchyByProject = projectService.getProjectHierarchyCodes(projectCode, expenseCode);
            // The same None flags that close the customer lookup close this one, including the
            // sold-to flag.
            if (CollUtil.isEmpty(hierarchyByProject) || Boolean.TRUE.equals(projectRangeVO.getNoneDistributorType()) || Boolean.TRUE.equals(projectRangeVO.getNoneChannel()) || Boolean.TRUE.equals(projectRangeVO.getNoneAccountGroup()) || Boolean.TRUE.equals(projectRangeVO.getNoneSoldTo())) {
                return Collections.emptyList();
            }
            distributorTypeList = projectRangeVO.getDistributorTypeRange();
            channelCodeList = projectRangeVO.getChannelRange();
            accouptGroupCodeList = projectRangeVO.getAccountGroupRange();
            distributorList = projectRangeVO.getSoldToRange();
            if (CollUtil.isNotEmpty(hierarchyByProject)) {
                List<String> childHierarchyCodes = (FeignUtil.<List<HierarchyVO>>data(customerRelatedClient.getHierarchyVOChildList(hierarchyByProject, null))).stream().map(HierarchyVO::getHierarchyCode).collect(Collectors.toList());
                hierarchyCodes = childHierarchyCodes;
                if (CollUtil.isEmpty(hierarchyCodes)) {
                    return Collections.emptyList();
                }
            }
        }
        //处理渠道权限
        if (StringUtils.isNotBlank(channelCode)) {
            // A chosen channel outside a non-empty project channel range gives empty. Otherwise it
            // becomes the only channel.
            if (CollUtil.isNotEmpty(channelCodeList) && !channelCodeList.contains(channelCode)) {
                return Collections.emptyList();
            }
            channelCodeList = Arrays.asList(channelCode);
        }
        if (StringUtils.isNotBlank(accountGroupCode)) {
            if (CollUtil.isNotEmpty(accouptGroupCodeList) && !accouptGroupCodeList.contains(accountGroupCode)) {
                return Collections.emptyList();
            }
            accouptGroupCodeList = Arrays.asList(accountGroupCode);
        }
        //已选择客户，跟项目客户范围求取交集
        if (StringUtils.isNotBlank(distributorCode)) {
            // A chosen customer outside a non-empty project sold-to range gives empty. Otherwise
            // it becomes the only customer sent with the account group query.
            if (CollUtil.isNotEmpty(distributorList) && !distributorList.contains(distributorCode)) {
                return Collections.emptyList();
            }
            distributorList = Arrays.asList(distributorCode);
        }
        //处理行政方法权限
        if (StringUtils.isNotBlank(hierarchyCode)) {
            //客户组行政方法 正交关系，查出当前行政方法的所有上级
            List<String> data = customerRelatedClient.getHierarchyParentList(hierarchyCode, null).getData().stream().map(HierarchyVO::getHierarchyCode).collect(Collectors.toList());
            hierarchyCodes = CollUtil.isEmpty(hierarchyCodes) ? data : hierarchyCodes.stream().filter(data::contains).collect(Collectors.toList());
            if (CollUtil.isEmpty(hierarchyCodes)) {
                return Collections.emptyList();
            }
        }
        AccountGroupDataQueryDTO accountGroupDataQueryDTO = new AccountGroupDataQueryDTO();
        accountGroupDataQueryDTO.setAccountGroupCodes(accouptGroupCodeList);
        accountGroupDataQueryDTO.setChannelCodes(channelCodeList);
        accountGroupDataQueryDTO.setDistributorTypes(distributorTypeList);
        accountGroupDataQueryDTO.setHierarchyCodes(hierarchyCodes);
        // The chosen channel is sent both as the channel list and as the single channelCode field.
        // The single field stays null when no channel was picked, even if the project range filled
        // the channel list.
        accountGroupDataQueryDTO.setChannelCode(channelCode);
        accountGroupDataQueryDTO.setSoldToCodeList(distributorList);
        accountGroupDataQueryDTO.setHierarchyChainCodes(hierarchyChainCodes);
        return FeignUtil.data(customerRelatedClient.accountGroupData(accountGroupDataQueryDTO));
    }

    /**
     * 获取当前条件下的客户数据
     *
     * @return 客户数据
     */
    @Override
    public List<DataSupportVO> getDistributorData(String hierarchyCode, String channelCode, String accountGroupCode,
                                                  String accountGroupName, String soldToName, List<String> functionCodes, String projectCode, String expenseCode, String costCenterCode) {
        // Passes a null distributorCode, so no single customer is forced. Each row becomes an
        // option of sold-to code and sold-to name.
        List<ActivityMetadataVO> distributorList = getDistributorList(hierarchyCode, channelCode, null, accountGroupCode, accountGroupName, soldToName, functionCodes, projectCode, expenseCode, costCenterCode);
        return distributorList.stream()
                .map(item -> new DataSupportVO(item.getSoldToCode(), item.getSoldToName()))
                .collect(Collectors.toList());
    }

    /**
     * 获取当前条件下的子客户组数据
     *
     * @return 客户组数据
     */
    @Override
    public List<DataSupportVO> getAccountGroupData(String hierarchyCode,
                                                   String channelCode,
                                                   String distributorCode,
                                                   List<String> functionCodes,
                                                   String projectCode,
                                                   String expenseCode) {
        // Passes a null accountGroupCode, so only the hierarchy, channel, customer and project
        // filters apply. Rows with an empty account group code are dropped.
        List<ActivityMetadataVO> accountGroupList = getAccountGroupList(hierarchyCode, channelCode, null, distributorCode, functionCodes, projectCode, expenseCode);
        return accountGroupList.stream().filter(item -> ObjectUtil.isNotEmpty(item.getAccountGroupCode()))
                .map(item -> new DataSupportVO(item.getAccountGroupCode(), item.getAccountGroupName()))
                .collect(Collectors.toList());

    }

    @Override
    public List<DataSupportExpenseVO> getExpenseData(String activityType, String projectCode, String activityTemplate, String functionCode) {
        // Builds the expense tree for the form: the level-3 query result is converted recursively,
        // with children kept nested under their parents.
        List<ExpenseVO> expenseVOList = queryExpenseVOList(activityType, projectCode, activityTemplate, functionCode);
        return recursionGetExpense(expenseVOList);
    }

    @Override
    public List<Long> queryExpenseAllocationData(ActivityExpenseAllocationQueryDTO dto) {
        // A blank activity type falls back to ACTIVITY, which the program's schema data holds.
        String activityType = StringUtils.defaultIfBlank(dto.getActivityType(), ActivityTypeEnum.ACTIVITY.getCode());
        // Expenses are resolved with the defaulted type, so an empty request type behaves like
        // ACTIVITY in every later step.
        List<ExpenseVO> expenseVOList = queryExpenseVOList(activityType, dto.getProjectCode(), dto.getActivityTemplate(), dto.getFunctionCode());
        //根据活动类型id获取维度上的品牌
        ActivityTypeBrandAllocationDTO activityTypeBrandAllocationDTO = new ActivityTypeBrandAllocationDTO();
        // The activity type record is fetched by code to get its id. The brand allocations
        // configured on that type supply the budget brand codes, with duplicates removed.
        activityTypeBrandAllocationDTO.setActivityTypeId(activityTypeService.getInfoByCode(activityType).getId());
        List<String> budgetBrandCodes = activityTypeBrandAllocationService.selectBrandAllocations(activityTypeBrandAllocationDTO)
                .stream().map(ActivityTypeBrandAllocation::getBrandCode).distinct().toList();
        // The type and brand lookups above run even when no expense matched. In that case the
        // result is still empty.
        if (CollUtil.isEmpty(expenseVOList)) {
            return Collections.emptyList();
        }
        // Blank and repeated expense codes are dropped. If none remain, the budget client is not
        // called and the empty list is returned.
        List<String> expenseTypeCodes = expenseVOList.stream().map(ExpenseVO::getExpenseCode).filter(StringUtils::isNotBlank).distinct().toList();
        List<Long> allocationDimensionIdList = Collections.emptyList();
        if (CollUtil.isNotEmpty(expenseTypeCodes)) {
            // A null payload from the budget client becomes an empty list.
            allocationDimensionIdList = Optional.ofNullable(
                    FeignUtil.<List<Long>>data(budgetClient.queryAllocationDimensionByExpenseType(buildBudgetAllocationQuery(dto, expenseTypeCodes, budgetBrandCodes))))
                    .orElse(Collections.emptyList());
        }

        return allocationDimensionIdList;
    }

    @Override
    public List<CommonVO> queryPayByExpense(String projectCode, String expenseCode, String channelCode, String activityMechanism) {
        // Without an expense code there is nothing to look payment methods up by.
        if (StringUtils.isBlank(expenseCode)) {
            return Collections.emptyList();
        }
        // The candidate payment methods are those matching the expense, the mechanism and the
        // channel together.
        List<CommonVO> data = FeignUtil.data(expenseRelatedClient.queryPayByExpenseAndMechanismAndChannel(List.of(expenseCode), activityMechanism, channelCode));
        // Project filtering runs only when a project code is given. With no approved or pending
        // project item, the candidates are returned unfiltered.
        if (StringUtils.isNotEmpty(projectCode) && StringUtils.isNotEmpty(expenseCode)) {
            // 按项目明细上的支付方式过滤
            List<ProjectItem> projectItemList = projectService.getApprovalAndPendingProjectItem(projectCode, expenseCode);
            // With exactly one project item, its comma-separated payment types act as a whitelist:
            // "P1,P3" keeps P1 and P3 out of P1, P2 and P3. A blank type on that single item
            // leaves the list unfiltered.
            if (projectItemList.size() == 1 && StringUtils.isNotBlank(projectItemList.get(0).getPaymentType())) {
                List<String> paymentType = Arrays.asList(projectItemList.get(0).getPaymentType().split(","));
                data = data.stream().filter(item -> paymentType.contains(item.getCode())).collect(Collectors.toList());
            } else if (projectItemList.size() > 1) {
                // With several items, only the first two are consulted, and a method must pass
                // both of them. An item with a blank payment type sets no limit. For example,
                // "P1,P2" and "P2,P3" leave only P2.
                List<String> paymentType = StringUtils.isBlank(projectItemList.get(0).getPaymentType()) ? null : Arrays.asList(projectItemList.get(0).getPaymentType().split(","));
                List<String> paymentType1 = StringUtils.isBlank(projectItemList.get(1).getPaymentType()) ? null : Arrays.asList(projectItemList.get(1).getPaymentType().split(","));
                data = data.stream().filter(item -> (paymentType == null || paymentType.contains(item.getCode())) && (paymentType1 == null || paymentType1.contains(item.getCode()))).collect(Collectors.toList());
            }
        }
        return data;

    }

    /**
     * Converts each expense node into a DataSupportExpenseVO in input order and recurses into its
     * children. The depth is bounded only by the tree the client returns.
     */
    private List<DataSupportExpenseVO> recursionGetExpense(List<ExpenseVO> expenseVOList) {
        List<DataSupportExpenseVO> list = new ArrayList<>();
        // The sales base options are read from the dictionary on every call, so each recursive
        // level reads them again. Every sales-based condition at one level shares the same list
        // instance.
        List<DataSupportVO> salesBaseList = dictUtil.getValueNameMap("sales_base")
                .entrySet().stream().map(item -> new DataSupportVO(item.getKey(), item.getValue())).collect(Collectors.toList());
        for (ExpenseVO expenseVO : expenseVOList) {
            DataSupportExpenseVO vo = new DataSupportExpenseVO(expenseVO.getExpenseCode(), expenseVO.getExpenseName(), expenseVO.getLevel(), expenseVO.getSfaPerform());
            // Conditions are converted only when the expense has any. Otherwise the VO keeps its
            // condition list as constructed.
            if (CollUtil.isNotEmpty(expenseVO.getExpenseConditionList())) {
                dealExpenseCondition(expenseVO, vo, salesBaseList);
            }
            // The VO is added before its children are filled in. This is harmless because the list
            // holds a reference to the same object.
            list.add(vo);
            if (CollUtil.isNotEmpty(expenseVO.getChild())) {
                vo.setChildList(recursionGetExpense(expenseVO.getChild()));
            }
        }
        return list;
    }

    private void dealExpenseCondition(ExpenseVO expenseVO, DataSupportExpenseVO vo, List<DataSupportVO> salesBaseList) {
        // Only ENABLED conditions are kept. Each one carries its condition code and calculation
        // type.
        List<DataSupportExpenseVO.DataSupportConditionVO> conditionVOList = expenseVO.getExpenseConditionList().stream()
                .filter(item -> BaseStatus.ENABLED.equals(item.getStatus()))
                .map(item -> {
                    DataSupportExpenseVO.DataSupportConditionVO dataSupportConditionVO = new DataSupportExpenseVO.DataSupportConditionVO(item.getExpenseConditionCode(), item.getCalculationType());
                    // A calculation-by-sales value of "Y" or "y" attaches the sales base options.
                    // Any other value, including null, leaves them unset.
                    if ("Y".equalsIgnoreCase(item.getCalculationBySales())) {
                        dataSupportConditionVO.setSalesBaseList(salesBaseList);
                    }
                    return dataSupportConditionVO;
                }).collect(Collectors.toList());
        vo.setExpenseConditionList(conditionVOList);
    }

    private List<ExpenseVO> queryExpenseVOList(String activityType, String projectCode, String activityTemplate, String functionCode) {
        // Without a project, an empty code list is sent together with the activity type and
        // template.
        List<String> expenseCodes = new ArrayList<>();
        if (StringUtils.isNotBlank(projectCode)) {
            // With a project, only the expense codes on that project for the function code are
            // requested. A project with none returns empty before any remote call.
            expenseCodes = projectService.queryExpenseCodes(projectCode, functionCode);
            if (CollUtil.isEmpty(expenseCodes)) {
                return Collections.emptyList();
            }
        }
        return FeignUtil.data(expenseRelatedClient.getExpenseTypeByActivityTypeAndLevel(activityType, expenseCodes, activityTemplate, 3));
    }

    /**
     * Only the budget year, the expense codes and the brand codes go into the allocation query.
     */
    private BudgetAllocationByExpenseTypeQueryDTO buildBudgetAllocationQuery(ActivityExpenseAllocationQueryDTO dto,
                                                                             List<String> expenseTypeCodes, List<String> budgetBrandCodes) {
        BudgetAllocationByExpenseTypeQueryDTO queryDTO = new BudgetAllocationByExpenseTypeQueryDTO();
        queryDTO.setBudgetYear(dto.getBudgetYear());
        queryDTO.setExpenseTypeCodes(expenseTypeCodes);
        queryDTO.setBudgetBrandCodes(budgetBrandCodes);
        return queryDTO;
    }

    /**
     * 申请人--所有的用户
     */
    @Override
    public List<SysApplyUserVO> getApplyUserList() {
        // Every user from the system client is reduced to id and name for the applicant picker, in
        // the order returned.
        List<SysUserPageListVO> data = sysClient.allUserList().getData();
        List<SysApplyUserVO> result = new ArrayList<>();
        for (SysUserPageListVO datum : data) {
            SysApplyUserVO applyUserVO = new SysApplyUserVO();
            applyUserVO.setId(datum.getId());
            applyUserVO.setName(datum.getName());
            result.add(applyUserVO);
        }
        return result;
    }

    /**
     * 卖场code列表查询
     */
    @Override
    public List<StoreVO> queryStoreByCodes(List<String> storeCodes) {
        // Passes the store codes straight to the customer service and returns its payload.
        return customerRelatedClient.queryStoreByCodes(storeCodes).getData();
    }

    @Override
    public List<MaterialVO> queryMaterialListByCodes(List<String> codes) {
        // Passes the material codes straight to the material service and returns its payload.
        return materialRelatedClient.queryListByCodes(codes).getData();
    }

    @Override
    public List<String> calendarList() {
        // Returns the calendar list exactly as the settings client supplies it.
        return settingRelatedClient.beforeCalendarList().getData();
    }

    @Override
    public List<ProjectDataSupportVO> getProjectList(String functionCode, String projectCategoryCode) {
        // Only APPROVED projects are listed, filtered by function code and project category, with
        // current 0 and page size -1 sent as the paging values.
        ProjectListDTO projectListDto = new ProjectListDTO();
        projectListDto.setCurrent(0);
        projectListDto.setPageSize(-1);
        projectListDto.setStatus(ProjectStatusEnum.APPROVED.getCode());
        projectListDto.setFunctionCode(functionCode);
        projectListDto.setProjectCategoryCode(projectCategoryCode);
        // Each record is reduced to its id, code, name, start date and end date.
        return projectService.pageListByActivity(projectListDto).getRecords()
                .stream().map(item ->
                        new ProjectDataSupportVO(item.getId(), item.getProjectCode(), item.getProjectName(), item.getProjectStartDate(), item.getProjectEndDate())
                ).collect(Collectors.toList());
    }

    @Override
    public Result<PageResult<StoreVO>> getStoreList(StoreQueryDTO dto) {
        // The project's channel range is merged with the caller's channels as a union, not an
        // intersection: caller [C1] plus range [C2, C1] gives [C1, C2]. A missing project or an
        // empty range leaves the DTO as it was.
        if (StringUtils.isNotBlank(dto.getProjectCode())) {
            ProjectInfo projectInfo = projectService.getProjectInfo(dto.getProjectCode());
            if (projectInfo != null && CollUtil.isNotEmpty(projectInfo.getChannelRange())) {
                if (CollUtil.isNotEmpty(dto.getChannelCode())) {
                    // addAll writes into the caller's own list, so that list must be mutable. The
                    // deduplicated copy then replaces it on the DTO.
                    dto.getChannelCode().addAll(projectInfo.getChannelRange());
                    dto.setChannelCode(dto.getChannelCode().stream().distinct().collect(Collectors.toList()));
                } else {
                    dto.setChannelCode(projectInfo.getChannelRange());
                }
            }
        }
        return customerRelatedClient.storeList(dto);
    }

    @Override
    public Result<PageResult<MaterialVO>> materialList(MaterialQueryDTO query) {
        // Project filtering needs both codes. Otherwise the query is forwarded exactly as
        // received.
        if (StringUtils.isNotBlank(query.getProjectCode()) && StringUtils.isNotBlank(query.getExpenseCode())) {
            ProjectRangeVO projectRangeVO = getProjectRangeVO(query.getProjectCode(), query.getExpenseCode());
            //项目 指定物料 或者 费用上无需选择物料，直接返回空
            if (Boolean.TRUE.equals(projectRangeVO.getNoneMaterial())
                    || Boolean.TRUE.equals(projectRangeVO.getNoneMaterialSeries())
                    || Boolean.TRUE.equals(projectRangeVO.getNoneMaterialTag())
            ) {
                // A set material, series or tag None flag answers with a successful empty page and
                // no remote call.
                return Result.ofSuccess(new PageResult());
            }
            // The project's material, series and tag ranges replace whatever the caller put in
            // those fields, even when a range is null.
            query.setMaterialCodeList(projectRangeVO.getMaterialRange());
            query.setMaterialSeriesCodeList(projectRangeVO.getMaterialSeriesRange());
            query.setMaterialTags(projectRangeVO.getMaterialTag());
        }
        return materialRelatedClient.materialList(query);
    }

    @Override
    public Result<List<MaterialVO>> getMaterial(String select, String projectCode) {
        MaterialGetDTO materialGetDTO = new MaterialGetDTO();
        materialGetDTO.setSelect(select);
        if (StringUtils.isNotBlank(projectCode)) {
            // Only the material and series code lists from the project's material range are
            // applied. A missing project or range sends both as null.
            ProjectInfo projectInfoByCode = projectService.queryInfoByCode(projectCode);
            materialGetDTO.setMaterialCodeList(projectInfoByCode != null && projectInfoByCode.getMaterialRange() != null ? projectInfoByCode.getMaterialRange().getMaterialCodeList() : null);
            materialGetDTO.setMaterialSeriesCodeList(projectInfoByCode != null && projectInfoByCode.getMaterialRange() != null ? projectInfoByCode.getMaterialRange().getMaterialSeriesCodeList() : null);
        }
        return materialRelatedClient.getMaterial(materialGetDTO);
    }


    @Override
    public List<CommonVO> getActivityTemplate(String activityType, String expenseType) {
        // needCodes is built from every template enum value, so the needCodes test passes for each
        // of them.
        List<String> needCodes = Arrays.asList(ActivityTemplateEnum.values()).stream().map(ActivityTemplateEnum::getCode).collect(Collectors.toList());
        if (StringUtils.isEmpty(expenseType)) {
            // With no expense type, every template is offered with its enum description.
            return Arrays.stream(ActivityTemplateEnum.values()).filter(item -> needCodes.contains(item.getCode())).map(item -> new CommonVO(item.getCode(), item.getDescription())).collect(Collectors.toList());
        } else {
            // 根据费用条件查询
            List<ExpenseConditionActivityTemplateVO> data = FeignUtil.data(expenseRelatedClient.queryActivityTemplate(expenseType));
            if (CollUtil.isEmpty(data)) {
                return Collections.emptyList();
            }
            List<String> collect = data.stream().map(ExpenseConditionActivityTemplateVO::getActivityTemplateCode).distinct().collect(Collectors.toList());
            // The output follows enum order, not the order of the remote data. Duplicate template
            // codes in the data have no effect.
            return Arrays.stream(ActivityTemplateEnum.values()).filter(item -> collect.contains(item.getCode()) && needCodes.contains(item.getCode())).map(item -> new CommonVO(item.getCode(), item.getDescription())).collect(Collectors.toList());
        }
    }

    @Override
    public Result<PageResult<VendorVO>> vendorList(VendorDTO dto) {
        // Forwards the vendor query unchanged and returns the client's paged result.
        return customerRelatedClient.queryVendorList(dto);
    }

    @Override
    public MaterialTagScopeVO selectMaterialTagScope(String projectCode, String expenseCode) {
        // A null range means the tags are not filtered by project.
        List<Long> rangeList = null;
        if (StringUtils.isNotEmpty(projectCode) && StringUtils.isNotEmpty(expenseCode)) {
            ProjectRangeVO projectRangeVO = getProjectRangeVO(projectCode, expenseCode);
            //项目 只支持单品或者无需选择物料
            if ((StringUtils.isNotBlank(projectRangeVO.getMaterialTagType()) && !Arrays.asList(MaterialSelectEnum.ALL.getCode(), MaterialSelectEnum.TAG.getCode()).contains(projectRangeVO.getMaterialTagType()))
                    || Boolean.TRUE.equals(projectRangeVO.getNoneMaterialTag())) {
                return new MaterialTagScopeVO();
            }
            rangeList = projectRangeVO.getMaterialTag();
        }
        MaterialTagScopeDTO scopeDTO = new MaterialTagScopeDTO();
        // The tag scope query is sent with an empty DTO, so it is the same whatever the arguments
        // are.
        MaterialTagScopeVO scopeVO = FeignUtil.data(materialRelatedClient.selectMaterialTagScope(scopeDTO));
        // An empty project tag range leaves both tag lists exactly as returned.
        if (CollUtil.isNotEmpty(rangeList)) {
            // 有项目筛选，则在删除掉项目已经不存在的标签
            List<Long> finalRangeList = rangeList;
            // Company and personal tags are kept only when their id is among the project's tag
            // ids, and a null list stays null. Project ids [5, 7] over company tags 5, 6 and 7
            // keep 5 and 7.
            scopeVO.setCompanyTagList(scopeVO.getCompanyTagList() == null ? null : scopeVO.getCompanyTagList().stream().filter(item -> finalRangeList.contains(item.getId())).collect(Collectors.toList()));
            scopeVO.setPersonalTagList(scopeVO.getPersonalTagList() == null ? null : scopeVO.getPersonalTagList().stream().filter(item -> finalRangeList.contains(item.getId())).collect(Collectors.toList()));
        }
        return scopeVO;
    }

    @Override
    public List<CostCenterVO> getCostCenterList(String soldToCode) {
        // With a sold-to code, the result is the cost centers linked to that one customer.
        // Otherwise it is the full cost center list.
        if (StringUtils.isNotEmpty(soldToCode)) {
            return FeignUtil.data(costCenterClient.selectListBySoldToCode(Arrays.asList(soldToCode)));
        }
        return FeignUtil.data(costCenterClient.selectList());
    }

    /**
     * 查询物料系列范围数据，有项目或传入范围时按范围过滤
     */
    @Override
    public List<MaterialSeriesScopeVO> selectMaterialScopeData(MaterialSeriesScopeFromActivityDTO dto) {
        // Null means no series restriction yet.
        List<String> materialSeriesRange = null;
        if (StringUtils.isNotBlank(dto.getProjectCode()) && StringUtils.isNotBlank(dto.getExpenseCode())) {
            ProjectRangeVO projectRangeVO = getProjectRangeVO(dto.getProjectCode(), dto.getExpenseCode());
            //项目 只支持单品或者无需选择物料
            if (MaterialSelectEnum.TAG.getCode().equals(projectRangeVO.getMaterialTagType()) || MaterialSelectEnum.SKU.getCode().equals(projectRangeVO.getMaterialTagType())
                    || Boolean.TRUE.equals(projectRangeVO.getNoneMaterialSeries())) {
                return Collections.emptyList();
            }
            // This is the list object held by the project range, so the merge below writes into
            // it.
            materialSeriesRange = projectRangeVO.getMaterialSeriesRange();
        }
        MaterialSeriesScopeDTO scopeDTO = new MaterialSeriesScopeDTO();
        // Level and searchChild are forwarded as given.
        scopeDTO.setLevel(dto.getLevel());
        scopeDTO.setSearchChild(dto.getSearchChild());
        List<MaterialSeriesScopeVO> seriesScopeVOS = FeignUtil.data(materialSeriesClient.selectMaterialScopeData(scopeDTO));
        // Caller-supplied series codes are merged with the project's as a union: project [S1] and
        // caller [S2, S1] give [S1, S2].
        if (CollUtil.isNotEmpty(dto.getMaterialSeriesRange())) {
            //合并传入的物料系列范围与 项目的物料系列范围
            if (materialSeriesRange == null) {
                materialSeriesRange = dto.getMaterialSeriesRange();
            } else {
                materialSeriesRange.addAll(dto.getMaterialSeriesRange());
                materialSeriesRange = CollUtil.distinct(materialSeriesRange);
            }
            if (CollUtil.isEmpty(materialSeriesRange)) {
                return Collections.emptyList();
            }
        }
        // With no range after the merge, the full scope data is returned unfiltered.
        if (CollUtil.isEmpty(materialSeriesRange)) {
            return seriesScopeVOS;
        } else {
            return findDeepestChildren(seriesScopeVOS, materialSeriesRange);
        }
    }

    // 保留子节点链上任一节点编码在范围内的顶层节点
    public static List<MaterialSeriesScopeVO> findDeepestChildren(List<MaterialSeriesScopeVO> seriesScopeVOS, List<String> materialSeriesRange) {
        // Each top-level node is followed down its single child link until a code in range is
        // found or the chain ends. The top-level node is then added once, not the matching child.
        // With A→A1→A11 and range [A11], A is kept, while B→B1 is dropped.
        List<MaterialSeriesScopeVO> deepestChildren = new ArrayList<>();
        for (MaterialSeriesScopeVO vo : seriesScopeVOS) {
            MaterialSeriesScopeVO current = vo;
            while (true) {
                if (materialSeriesRange.contains(current.getCode())) {
                    deepestChildren.add(vo);
                    break;
                }
                if (current.getChild() == null) {
                    break;
                }
                current = current.getChild();
            }
        }
        return deepestChildren;

    }

    @Override
    public List<CommonVO> selectMaterialScopeTab(String projectCode, String expenseCode) {
        List<CommonVO> allTag = FeignUtil.data(materialSeriesClient.selectMaterialScopeTab());
        if (StringUtils.isNotBlank(projectCode) && StringUtils.isNotBlank(expenseCode)) {
            ProjectRangeVO projectRangeVO = getProjectRangeVO(projectCode, expenseCode);
            //project 没有全量物料，则移除全量标签
            if (StringUtils.isNotBlank(projectRangeVO.getMaterialTagType()) && !projectRangeVO.getMaterialTagType().equals(MaterialSelectEnum.ALL.getCode())) {
                allTag = (allTag.stream().filter(item -> !item.getCode().equals(MaterialSelectEnum.ALL.getCode())).collect(Collectors.toList()));
            }
        }
        return allTag;
    }


    @Override
    public List<CommonVO> getStoreAttribute(String projectCode, String expenseCode, StoreAttributesEnum attributesEnum) {
        // Stays null without both codes. In that case every dictionary option is available.
        ProjectRangeVO projectRangeVO = null;
        if (StringUtils.isNotBlank(projectCode) && StringUtils.isNotBlank(expenseCode)) {
            projectRangeVO = getProjectRangeVO(projectCode, expenseCode);
        }
        // LinkedHashMap keeps the order in which the dictionary map is iterated.
        Map<String, String> valueNameMap = new LinkedHashMap<>();
        List<String> rangeList = new ArrayList<>();
        Boolean isNone = false;
        // Each attribute reads the dictionary named by the enum's own code and pairs it with the
        // matching project range and None flag. Any other enum value leaves the map empty and so
        // returns an empty list.
        switch (attributesEnum) {
            case STORE_AREA_LEVEL:
                valueNameMap.putAll(dictUtil.getValueNameMap(StoreAttributesEnum.STORE_AREA_LEVEL.getCode()));
                if (projectRangeVO != null && CollUtil.isNotEmpty(projectRangeVO.getStoreAreaLevelRange())) {
                    rangeList.addAll(projectRangeVO.getStoreAreaLevelRange());
                }
                if (projectRangeVO != null && Boolean.TRUE.equals(projectRangeVO.getNoneStoreAreaLevel())) {
                    isNone = true;
                }
                break;
            // Location attributes use the project's store stats range and its store stats None
            // flag.
            case STORE_LOCATION_ATTRIBUTE:
                valueNameMap.putAll(dictUtil.getValueNameMap(StoreAttributesEnum.STORE_LOCATION_ATTRIBUTE.getCode()));
                if (projectRangeVO != null && CollUtil.isNotEmpty(projectRangeVO.getStoreStatsRange())) {
                    rangeList.addAll(projectRangeVO.getStoreStatsRange());
                }
                if (projectRangeVO != null && Boolean.TRUE.equals(projectRangeVO.getNoneStoreStats())) {
                    isNone = true;
                }
                break;
            case STORE_CITY_LEVEL:
                valueNameMap.putAll(dictUtil.getValueNameMap(StoreAttributesEnum.STORE_CITY_LEVEL.getCode()));
                if (projectRangeVO != null && CollUtil.isNotEmpty(projectRangeVO.getStoreCityLevelRange())) {
                    rangeList.addAll(projectRangeVO.getStoreCityLevelRange());
                }
                if (projectRangeVO != null && Boolean.TRUE.equals(projectRangeVO.getNoneStoreCityLevel())) {
                    isNone = true;
                }
                break;
            case RETAIL_ATTRIBUTES:
                valueNameMap.putAll(dictUtil.getValueNameMap(StoreAttributesEnum.RETAIL_ATTRIBUTES.getCode()));
                if (projectRangeVO != null && CollUtil.isNotEmpty(projectRangeVO.getStoreRetailAttributeRange())) {
                    rangeList.addAll(projectRangeVO.getStoreRetailAttributeRange());
                }
                if (projectRangeVO != null && Boolean.TRUE.equals(projectRangeVO.getNoneStoreRetailAttribute())) {
                    isNone = true;
                }
                break;
            default:
                break;
        }
        Boolean finalIsNone = isNone;
        // A None flag hides every option. Otherwise an empty range admits all options, and a
        // non-empty range keeps only the listed values: range [L2] over L1, L2 and L3 gives just
        // L2.
        return valueNameMap.entrySet().stream()
                .filter(item -> !finalIsNone && (CollUtil.isEmpty(rangeList) || rangeList.contains(item.getKey())))
                .map(item -> new CommonVO(item.getKey(), item.getValue())).collect(Collectors.toList());
    }

    @Override
    public ProjectRangeVO getProjectRangeVO(String projectCode, String expenseCode) {
        // Range lookups in this class go through this method without caching, so each call fetches
        // the project range again.
        return projectService.getProjectRange(projectCode, expenseCode);
    }

    /**
     * 获取指定活动的版本历史
     */
    @Override
    public List<ActivityVersionVO> versionList(String activityCode) {
        // Returns every version of the activity code, newest version first. The third VO field is
        // null here, and the status message is resolved from the status code.
        List<ActivityInfo> list = activityService.list(Wrappers.<ActivityInfo>lambdaQuery()
                .eq(ActivityInfo::getActivityCode, activityCode).orderByDesc(ActivityInfo::getVersion));
        return list.stream().map(item -> new ActivityVersionVO(item.getId(), item.getVersion(), null, item.getStatus(),
                        ActivityStatusEnum.queryMsgByCode(item.getStatus()), item.getApplyUserName(), item.getApplyTime()))
                .collect(Collectors.toList());
    }

    @Override
    public List<StoreVO> getStoreList(List<String> storeCodes, String soldToCode, String accountGroupCode, String hierarchyCode, String projectCode, String expenseCode) {
        // At least one of customer, account group or hierarchy must be set. Otherwise the result
        // is empty and no remote call is made.
        if (StringUtils.isBlank(soldToCode) && StringUtils.isBlank(accountGroupCode) && StringUtils.isBlank(hierarchyCode)) {
            return Collections.emptyList();
        }
        StoreQueryDTO dto = new StoreQueryDTO();
        // Only stores with status "1" are requested, with current 0 and page size -1 sent as the
        // paging values.
        dto.setStatus("1");
        dto.setCurrent(0);
        dto.setPageSize(-1);
        dto.setAccountGroupCode(accountGroupCode);
        dto.setDistributorCode(soldToCode);
        dto.setHierarchyCode(hierarchyCode);
        dto.setStoreCodes(storeCodes);
        if (StringUtils.isNotBlank(projectCode) && StringUtils.isNotBlank(expenseCode)) {
            ProjectRangeVO projectRangeVO = getProjectRangeVO(projectCode, expenseCode);
            // Any store-related None flag in the project range means no store qualifies.
            if (Boolean.TRUE.equals(projectRangeVO.getNoneStoreAreaLevel())
                    || Boolean.TRUE.equals(projectRangeVO.getNoneStoreCityLevel())
                    || Boolean.TRUE.equals(projectRangeVO.getNoneStoreStats())
                    || Boolean.TRUE.equals(projectRangeVO.getNoneStoreRetailAttribute())
                    || Boolean.TRUE.equals(projectRangeVO.getNoneStore())) {
                return Collections.emptyList();
            }
            dto.setAreaLevelList(projectRangeVO.getStoreAreaLevelRange());
            dto.setCityLevelList(projectRangeVO.getStoreCityLevelRange());
            dto.setLocationAttributeList(projectRangeVO.getStoreStatsRange());
            dto.setRetailAttributeList(projectRangeVO.getStoreRetailAttributeRange());
            // With no caller codes, the project store range is used. With no project range, the
            // caller's codes are used. With both, the intersection is kept in project order: range
            // [S1, S2, S3] and caller [S3, S1] give [S1, S3].
            dto.setStoreCodes(CollUtil.isEmpty(storeCodes) ? projectRangeVO.getStoreRange() : (CollUtil.isEmpty(projectRangeVO.getStoreRange()) ? storeCodes : projectRangeVO.getStoreRange().stream().filter(storeCodes::contains).collect(Collectors.toList())));
        }
        // Only the data list of the page is returned, without the paging totals.
        return FeignUtil.<PageResult<StoreVO>>data(customerRelatedClient.storeList(dto)).getDatas();
    }

    @Override
    public ProjectItemVO projectItem(String projectCode, String expenseCode) {
        ProjectItem projectItem = projectService.getProjectItem(projectCode, expenseCode);
        if (projectItem == null) {
            return null;
        }
        ProjectItemVO vo = new ProjectItemVO();
        // BeanUtils.copyProperties copies properties with matching names and compatible types.
        // Properties without a counterpart in ProjectItemVO are skipped.
        BeanUtils.copyProperties(projectItem, vo);
        return vo;
    }

    /**
     * 获取补录定义
     *
     * @param expenseCode 费用code
     * @param channelCode 渠道code
     */
    @Override
    public ClosureActivityRuleSettingVO colsureRuleSetting(String expenseCode, String channelCode) {
        // Both codes are required to build the key, so a blank expense or channel returns null.
        if (StringUtils.isBlank(expenseCode) || StringUtils.isBlank(channelCode)) {
            return null;
        }
        // The key format expenseCode&&channelCode must match the one the batch query uses. Because
        // the batch method fills gaps, a missing setting comes back as a default with zero buffer
        // days, not as null.
        return (ClosureActivityRuleSettingVO) this.colsureRuleSetting(Arrays.asList(expenseCode + "&&" + channelCode)).get(expenseCode + "&&" + channelCode);
    }

    /**
     * 获取反补录定义
     */
    @Override
    public Map<String, ClosureActivityRuleSettingVO> colsureRuleSetting(List<String> expenseAndChannelCodes) {
        // The remote map is modified in place and returned.
        Map<String, ClosureActivityRuleSettingVO> map = FeignUtil.data(activityClosure.queryClosureRuleSettingByExpenseAndChannelCodes(expenseAndChannelCodes));
        for (String expenseAndChannelCode : expenseAndChannelCodes) {
            // 对于没有填的,默认都是0
            if (map.get(expenseAndChannelCode) == null) {
                ClosureActivityRuleSettingVO closureActivityRuleSettingVO = new ClosureActivityRuleSettingVO();
                closureActivityRuleSettingVO.setBufferDays(0);
                map.put(expenseAndChannelCode, closureActivityRuleSettingVO);
            }
        }
        return map;
    }

    @Override
    public List<CommonVO> getTaxRateByPaymentMethod(List<String> paymentMethods) {
        DcPaymentDto dcPaymentDto = new DcPaymentDto();
        // Paging is switched off so that every matching payment row is returned.
        dcPaymentDto.nonPagination();
        dcPaymentDto.setPaymentCodes(paymentMethods);
        List<DcPaymentDto> data = FeignUtil.data(paymentRelatedClient.query(dcPaymentDto));
        if (CollUtil.isNotEmpty(data)) {
            Map<String, String> taxRateMap = dictUtil.getValueNameMap("tax_rate");
            // Each payment's comma-separated tax codes are split, flattened and deduplicated in
            // first-seen order. Names come from the tax_rate dictionary, falling back to the code
            // itself. For example, "T1,T2" and "T2" give T1 and T2 once each.
            return data.stream()
                    .filter(item -> StringUtils.isNotBlank(item.getTaxRateCode()))
                    .map(item -> item.getTaxRateCode().split(","))
                    .flatMap(Arrays::stream).distinct()
                    .map(item -> new CommonVO(item, taxRateMap.getOrDefault(item, item)))
                    .collect(Collectors.toList());
        }
        // With no matching payments, an immutable empty list is returned.
        return List.of();
    }

    @Override
    public List<HierarchyVO> getHierarchyTree(String functionCode, String soldToCode, String accountGroupCode, String projectCode, String expenseCode) {
        // Empty means no restriction. The codes are filled from the project first, then narrowed
        // by the customer and then by the account group.
        List<String> hierarchyCodes = new ArrayList<>();
        // 处理项目范围内 的 行政方法
        if (StringUtils.isNotBlank(projectCode) && StringUtils.isNotBlank(expenseCode)) {
            // A project whose expense has no hierarchy codes offers no tree.
            hierarchyCodes = projectService.getProjectHierarchyCodes(projectCode, expenseCode);
            if (CollUtil.isEmpty(hierarchyCodes)) {
                return Collections.emptyList();
            }
        }
        // 处理范围外 客户 行政方法
        if (StringUtils.isNotBlank(soldToCode)) {
            // The customer's hierarchy chains are "/"-separated paths. A customer with no chains
            // offers no tree.
            Map<String, List<String>> map = FeignUtil.data(customerRelatedClient.getHierarchyChainByCustomer(List.of(soldToCode)));
            List<String> soldToHierarchyChains = map.get(soldToCode);
            if (CollUtil.isEmpty(soldToHierarchyChains)) {
                return Collections.emptyList();
            }
            if (CollUtil.isEmpty(hierarchyCodes)) {
                // Without project codes, every node on any of the customer's chains is used:
                // "H1/H2/H3" and "H1/H4" give H1, H2, H3 and H4.
                hierarchyCodes = soldToHierarchyChains.stream()
                        .flatMap(item -> {
                            String[] split = item.split("/");
                            return Arrays.stream(split);
                        }).distinct().collect(Collectors.toList());
            } else {
                // With project codes, a code survives if any chain string contains it. This is a
                // substring test on the whole path, not a comparison with its split segments.
                hierarchyCodes = hierarchyCodes.stream()
                        .filter(projectHierarchy -> {
                            for (String soldToHierarchyChain : soldToHierarchyChains) {
                                if (soldToHierarchyChain.contains(projectHierarchy)) {
                                    return true;
                                }
                            }
                            return false;
                        })
                        .collect(Collectors.toList());
            }
            // If no code is left after the customer step, the tree is empty.
            if (CollUtil.isEmpty(hierarchyCodes)) {
                return Collections.emptyList();
            }
        }
        // 处理范围外 客户组 行政方法
        if (StringUtils.isNotBlank(accountGroupCode)) {
            Map<String, List<String>> map = FeignUtil.data(customerRelatedClient.getHierarchyChainByAccountGroup(List.of(accountGroupCode)));
            List<String> accountGroupHierarchyChains = map.get(accountGroupCode);
            if (CollUtil.isEmpty(accountGroupHierarchyChains)) {
                return Collections.emptyList();
            }
            // The account group step uses the same rules as the customer step on the codes left so
            // far: it splits the chains when nothing is left yet, and otherwise applies the
            // substring test.
            if (CollUtil.isEmpty(hierarchyCodes)) {
                hierarchyCodes = accountGroupHierarchyChains.stream()
                        .flatMap(item -> {
                            String[] split = item.split("/");
                            return Arrays.stream(split);
                        }).distinct().collect(Collectors.toList());
            } else {
                hierarchyCodes = hierarchyCodes.stream()
                        .filter(projectHierarchy -> {
                            for (String accountGroupHierarchyChain : accountGroupHierarchyChains) {
                                if (accountGroupHierarchyChain.contains(projectHierarchy)) {
                                    return true;
                                }
                            }
                            return false;
                        })
                        .collect(Collectors.toList());
            }
        }
        // The remaining codes and the function code go to the hierarchy query. When no project,
        // customer or account group was given, the code list sent is empty.
        return FeignUtil.data(customerRelatedClient.getHierarchyByCodesAndFunctionCode(hierarchyCodes, functionCode));


    }

    @Override
    public List<CommonVO> getAccrualTypeList() {
        List<String> list = AccrualTypeEnum.getAllCodes();
        if (CollUtil.isNotEmpty(list)) {
            // Each accrual code is used as both the value and the label.
            return list.stream().map(item -> new CommonVO(item, item)).collect(Collectors.toList());
        }
        return Collections.emptyList();
    }

    @Override
    public List<ShipVO> getShipList(ShipQueryDTO queryDTO) {
        // A null status defaults to ENABLED and is written back into the caller's DTO. An empty or
        // missing data list on the page gives a new empty list.
        queryDTO.setStatus(Optional.ofNullable(queryDTO.getStatus()).orElse(BaseStatus.ENABLED));
        PageResult<ShipVO> data = FeignUtil.data(customerRelatedClient.queryShipList(queryDTO));
        return CollUtil.isNotEmpty(data.getDatas()) ? data.getDatas() : new ArrayList<>(0);
    }

    /**
     * Retrieves the list of promotion agreement statuses.
     */
    @Override
    public List<DataSupportVO> getPromotionAgreementStatus() {
        // Unlike the activity status lists, no status is filtered out here.
        return Arrays.stream(ActivityPromotionAgreementStatusEnum.values())
                .map(item -> new DataSupportVO(item.getCode(), I18nUtil.getMessage(item.getMessage())))
                .collect(Collectors.toList());
    }

    @Override
    public List<ActivityCategoryParentLinkageVO> getParentCategoryByActivityCategories(List<String> activityCategoryItemValues) {
        // Null input is treated as empty. Blank and repeated values are dropped in first-seen
        // order, which is also the order of the result.
        List<String> codes = Optional.ofNullable(activityCategoryItemValues)
                .orElse(Collections.emptyList())
                .stream()
                .filter(StringUtils::isNotBlank)
                .distinct()
                .toList();
        if (CollUtil.isEmpty(codes)) {
            return Collections.emptyList();
        }

        // One query DTO is reused for every code, and only its item value changes between lookups.
        DictItemQueryDto dto = new DictItemQueryDto();
        dto.setCategoryCode("activity_type");
        List<Long> parentIds = new ArrayList<>();
        List<DictItemVo> finalDictItemVos = new ArrayList<>();
        // collectedDictItems is the same list object as finalDictItemVos, so items added inside
        // the lambda land in the list used below.
        List<DictItemVo> collectedDictItems = finalDictItemVos;
        codes.forEach(itemValue -> {
            dto.setItemValue(itemValue);
            // Each code costs one dictionary lookup in category activity_type with category id 1.
            // Only the first hit is kept, and codes with no hit are skipped.
            List<DictItemVo> dictItems = dictUtil.listDictItem(1L, dto);
            if (!dictItems.isEmpty()) {
                parentIds.add(dictItems.get(0).getId());
                collectedDictItems.add(dictItems.get(0));
            }
        });
        // Ids of null and 0 are left out before fetching children by parent id. The fetched
        // items are added to the matched items, so the pool holds both the looked-up items and
        // their children.
        finalDictItemVos.addAll(
                dictUtil.getByParentIds(parentIds.stream().filter(parentId -> parentId != null && !parentId.equals(0L)).toList())
        );
        // distinct relies on DictItemVo equality. An item that is both matched directly and
        // fetched as a child is kept once only if equals treats the two copies as equal.
        finalDictItemVos = finalDictItemVos.stream().distinct().toList();

        return buildActivityCategoryParentLinkage(codes, finalDictItemVos);

    }

    @Override
    public List<Object> getActivityInfoOption(String dimensionType) {
        // 判断是不是预算模板，如果是则返回预算模板选项
        if (StringUtils.equals(BudgetTemplateEnum.BUDGET_TEMPLATE.getDimensionCode(), dimensionType)) {
            DictItemQueryDto dto = new DictItemQueryDto();
            dto.setCategoryCode("budget_dimension_template");
            // The budget template options are the items of the budget_dimension_template
            // dictionary, each as item value and display name.
            List<DictItemVo> data = dictUtil.listDictItem(1L, dto);
            return data.stream().map(item -> new DataSupportVO(item.getItemValue(), item.getDisplayName())).collect(Collectors.toList());
        }
        //判断是不是供货类型 如果是则返回供货类型选项
        if (StringUtils.equals(BudgetTemplateEnum.SUPPLY_TYPE.getDimensionCode(), dimensionType)) {
            DictItemQueryDto queryDto = new DictItemQueryDto();
            queryDto.setCategoryCode("budget_dimension_supply_type");
            Long categoryId = 1L;
            // The supply type options are built the same way from the budget_dimension_supply_type
            // dictionary.
            List<DictItemVo> dictItemVos = dictUtil.listDictItem(categoryId, queryDto);
            return dictItemVos.stream().map(item -> new DataSupportVO(item.getItemValue(), item.getDisplayName())).collect(Collectors.toList());


        }
        //判断是不是项目主题，如果是则返回项目主题接口
        if (StringUtils.equals(BudgetTemplateEnum.PROJECT_THEME.getDimensionCode(), dimensionType)) {
            // The project theme tree is copied into a new list so it can be returned as
            // List<Object>.
            return new ArrayList<>(FeignUtil.data(projectThemeClient.tree()));
        }
        //判断是不是预算owner，如果是则返回预算owner接口
        if (StringUtils.equals(BudgetTemplateEnum.BUDGET_OWNER.getDimensionCode(), dimensionType)) {
            // Budget owners are resolved from the funcCode header of the current HTTP request and
            // the token user, so this branch needs an active request. When no owners are found, it
            // falls through to the empty list.
            List<String> boList = FeignUtil.data(sysClient.getBudgetOwnerFromUserByFuncCodes(Collections.singletonList(ServletUtils.getRequest().getHeader("funcCode")), getTokenUser().getUserId(), null, null));
            if (CollUtil.isNotEmpty(boList)) {
                return budgetOwnerClient.listVO(boList).getData().stream().map(item -> new DataSupportVO(item.getCode(), item.getName())).collect(Collectors.toList());
            }
        }

        return Collections.emptyList();
    }

    private List<ActivityCategoryParentLinkageVO> buildActivityCategoryParentLinkage(List<String> activityCategoryCodes,
                                                                                     List<DictItemVo> dictItems) {
        if (CollUtil.isEmpty(activityCategoryCodes) || CollUtil.isEmpty(dictItems)) {
            return Collections.emptyList();
        }

        // Roots are keyed by item value, and the first item wins on duplicates. A requested code
        // that matches only a non-root item finds no root and is left out of the result.
        Map<String, DictItemVo> rootMap = dictItems.stream()
                .filter(this::isRootDictItem)
                .filter(item -> StringUtils.isNotBlank(item.getItemValue()))
                .collect(Collectors.toMap(
                        DictItemMinVo::getItemValue,
                        item -> item,
                        (left, right) -> left,
                        LinkedHashMap::new
                ));

        // Non-root items are grouped under their parent id. The items fetched by parent id end up
        // here.
        Map<Long, List<DictItemVo>> childMap = dictItems.stream()
                .filter(Objects::nonNull)
                .filter(item -> !isRootDictItem(item))
                .filter(item -> item.getParentId() != null)
                .collect(Collectors.groupingBy(DictItemVo::getParentId));

        // Results follow the order of the requested codes, and a root with no children gets an
        // empty list.
        return activityCategoryCodes.stream()
                .map(rootMap::get)
                .filter(Objects::nonNull)
                .map(root -> toActivityCategoryParentLinkageVO(root, childMap.getOrDefault(root.getId(), Collections.emptyList())))
                .toList();
    }

    private boolean isRootDictItem(DictItemVo dictItemVo) {
        // A null or non-positive parent id marks a root: a parent id of 0 or -1 counts as
        // top-level, while 12 does not. A null item is never a root.
        return dictItemVo != null && (dictItemVo.getParentId() == null || dictItemVo.getParentId() <= 0L);
    }

    private ActivityCategoryParentLinkageVO toActivityCategoryParentLinkageVO(DictItemVo rootDictItem,
                                                                              List<DictItemVo> childDictItems) {
        ActivityCategoryParentLinkageVO linkageVO = new ActivityCategoryParentLinkageVO();
        // The root's item value and display name become the category code and name. The child
        // dictionary items are passed on as they are.
        linkageVO.setActivityCategoryCode(rootDictItem.getItemValue());
        linkageVO.setActivityCategoryName(rootDictItem.getDisplayName());
        linkageVO.setParentCategoryList(childDictItems);
        return linkageVO;
    }

}
