package com.renrelin.sip.tpm.activity.domain.activity.service;
import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.ObjectUtil;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.renrelin.sip.base.entity.EntityImpl;
import com.renrelin.sip.base.mapper.HierarchyQueryEnum;
import com.renrelin.sip.base.mapper.HierarchySqlBuilder;
import com.renrelin.sip.base.service.MyBaseService;
import com.renrelin.sip.closure.feign.ActivityClosureClient;
import com.renrelin.sip.config.BusinessZoneProperties;
import com.renrelin.sip.constants.BusinessZoneEnum;
import com.renrelin.sip.dataCenter.client.CustomerRelatedClient;
import com.renrelin.sip.dataCenter.client.ExpenseRelatedClient;
import com.renrelin.sip.dataCenter.client.MaterialRelatedClient;
import com.renrelin.sip.dataCenter.client.MaterialSeriesClient;
import com.renrelin.sip.dataCenter.client.SettingRelatedClient;
import com.renrelin.sip.dataCenter.utils.DictUtil;
import com.renrelin.sip.dataCenter.vo.HierarchyVO;
import com.renrelin.sip.i18n.I18nUtil;
import com.renrelin.sip.model.TokenUser;
import com.renrelin.sip.onlinecontract.client.OnlineContractClient;
import com.renrelin.sip.service.FileService;
import com.renrelin.sip.sys.client.SysClient;
import com.renrelin.sip.tpm.activity.application.ActivityDataSupportService;
import com.renrelin.sip.tpm.activity.application.ActivityTypeApiService;
import com.renrelin.sip.tpm.activity.domain.accrualSplit.repository.ActivityFinancialAccrualSplitMapper;
import com.renrelin.sip.tpm.activity.domain.accrualSplit.service.ActivityFinancialPeriodSettingService;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityInfo;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityInfoExtend;
import com.renrelin.sip.tpm.activity.domain.activity.repository.ActivityCloseLogMapper;
import com.renrelin.sip.tpm.activity.domain.activity.repository.ActivityInfoExtendMapper;
import com.renrelin.sip.tpm.activity.domain.activity.repository.ActivityInfoMapper;
import com.renrelin.sip.tpm.activity.domain.activity.repository.ActivityItemExtendMapper;
import com.renrelin.sip.tpm.activity.domain.activity.repository.ActivityItemMapper;
import com.renrelin.sip.tpm.activity.domain.activity.repository.ActivityItemStoreMapper;
import com.renrelin.sip.tpm.activity.domain.activity.repository.ActivitySplitTsMapper;
import com.renrelin.sip.tpm.activity.domain.activity.repository.ActivityWarnInfoMapper;
import com.renrelin.sip.tpm.activity.domain.activity.strategy.ActivityDetailStrategy;
import com.renrelin.sip.tpm.activity.domain.activityWarnRefresh.service.ActivityWarnRefreshService;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectInfo;
import com.renrelin.sip.tpm.activity.domain.project.service.ProjectService;
import com.renrelin.sip.tpm.activity.dto.query.ActivityListQuery;
import com.renrelin.sip.tpm.activity.dto.query.CommonActivityListQueryDTO;
import com.renrelin.sip.tpm.activity.enums.ActivityCategoryEnum;
import com.renrelin.sip.tpm.activity.enums.ActivityStatusEnum;
import com.renrelin.sip.tpm.activity.infrastructure.config.FileUrlConfig;
import com.renrelin.sip.tpm.activity.vo.ActivityListVO;
import com.renrelin.sip.tpm.activity.vo.CommonActivityListVO;
import com.renrelin.sip.tpm.budget.client.BudgetClient;
import com.renrelin.sip.tpm.guideline.enums.GuidelineTypeEnum;
import com.renrelin.sip.tpm.payment.feign.client.PaymentClient;
import com.renrelin.sip.utils.MybatisPlusUtil;
import com.renrelin.sip.utils.WorkflowUtil;

import jakarta.annotation.Resource;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.thymeleaf.TemplateEngine;

@Service
@Slf4j
public class ActivityServiceImpl extends MyBaseService<ActivityInfoMapper, ActivityInfo> implements ActivityService {

    private static final DateTimeFormatter TPM_ACTIVITY_SYNC_DATE_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd");

    @Resource
    private ActivityInfoExtendMapper activityInfoExtendMapper;
    @Resource
    private ActivityItemMapper activityItemMapper;
    @Resource
    private ActivityItemService activityItemService;

    @Resource
    private ActivityItemStoreMapper activityItemStoreMapper;
    @Resource
    private ActivityFinancialAccrualSplitMapper activityFinancialAccrualSplitMapper;

    @Resource
    private ExpenseRelatedClient expenseRelatedClient;
    @Resource
    private CustomerRelatedClient customerRelatedClient;

    @Resource
    private SettingRelatedClient settingRelatedClient;
    @Resource
    private ActivitySplitTsMapper activitySplitTsMapper;

    @Resource
    private ActivitySplitTsService activitySplitTsService;

    @Resource
    private MaterialRelatedClient materialRelatedClient;

    @Resource
    private DictUtil dictUtil;
    @Resource
    private WorkflowUtil workflowUtil;
    @Resource
    private SysClient sysClient;
    @Resource
    private ProjectService projectService;

    @Resource
    private ActivityCloseLogMapper activityCloseLogMapper;

    @Resource
    private Map<String,ActivityDetailStrategy> activityDetailMap = new ConcurrentHashMap<>();


    @Resource
    private ActivityWarnRefreshService activityWarnRefreshApiService;

    @Resource
    private MaterialSeriesClient materialSeriesClient;

    @Resource
    private ActivityBudgetOccupyService activityBudgetOccupyService;

    @Resource
    private ActivityWarnInfoMapper activityWarnInfoMapper;

    @Resource
    private ActivityItemExtendMapper activityItemExtendMapper;
    @Resource
    private FileUrlConfig fileUrlConfig;
    @Resource
    private FileService fileService;

    @Resource
    ActivityDataSupportService activityDataSupportService;

    @Resource
    private PaymentClient paymentClient;

    @Resource
    private ActivityClosureClient activityClosureClient;

    @Resource
    private ActivityFinancialPeriodSettingService activityFinancialPeriodSettingService;

    @Resource
    private TemplateEngine templateEngine;
    @Resource
    private BusinessZoneProperties businessZoneProperties;
    @Resource
    private ActivitySettingService settingService;
    @Resource
    private ActivityTypeApiService activityTypeApiService;
    @Resource
    private OnlineContractClient onlineContractClient;
    @Value("${tpm.login.url}")
    private String TPMURL;

    @Resource
    private BudgetClient budgetClient;


    @Override
    public IPage<ActivityListVO> getActivityList(ActivityListQuery query) {

        TokenUser tokenUser = getTokenUserWithBuId(query.getBusinessZoneId());
        List<String> hierarchyChainCodes = sysClient.getHierarchyChainCodes(Arrays.asList("40201"), tokenUser.getUserId()).getData();
        // With no permitted hierarchy chain for this menu code, the user can see nothing, so an
        // empty page is returned before any query runs.
        if (CollUtil.isEmpty(hierarchyChainCodes)) {
            return new Page<>();
        }
        // Each button permission is fetched separately per menu code. An empty result hides the
        // matching button for every row on this page.
        List<String> updateBtnDeptCodes = sysClient.getInitDeptCodes(Arrays.asList("4020102"), tokenUser.getUserId()).getData();

        List<String> closedBtnDeptCodes = sysClient.getInitDeptCodes(Arrays.asList("4020104"), tokenUser.getUserId()).getData();

        List<String> conclusionBtnDeptCodes = sysClient.getInitDeptCodes(Arrays.asList("4020107"), tokenUser.getUserId()).getData();

        List<String> copyBtnDeptCodes = sysClient.getInitDeptCodes(Arrays.asList("4020105"), tokenUser.getUserId()).getData();

        List<String> deleteBtnDeptCodes = sysClient.getInitDeptCodes(Arrays.asList("4020106"), tokenUser.getUserId()).getData();
        //撤销按钮
        List<String> cancelBtnDeptCodes = sysClient.getInitDeptCodes(Arrays.asList("4020108"), tokenUser.getUserId()).getData();

        query.setUserId(tokenUser.getUserId());
        //加入部门权限逻辑
        String sql = HierarchySqlBuilder.buildHierarchySql("i.hierarchy_code", hierarchyChainCodes, HierarchyQueryEnum.DESCENDANT);
        Page<ActivityListVO> page = MybatisPlusUtil.startPage(query);

        if (StringUtils.isNotBlank(query.getStatus())) {
            // The incoming status is an alias. It is expanded to every enum code sharing that
            // alias, so one alias can match several stored statuses.
            query.setStatusList(Arrays.stream(ActivityStatusEnum.values()).filter(item -> item.getAliasCode().equals(query.getStatus())).map(ActivityStatusEnum::getCode).collect(Collectors.toList()));
        }


        IPage<ActivityListVO> activityList = activityInfoExtendMapper.getActivityList(page, query, sql);
        if (activityList.getTotal() > 0) {
            List<String> activityCodes = activityList.getRecords().stream().map(ActivityListVO::getActivityCode).distinct().collect(Collectors.toList());
            List<String> projectCodes = activityList.getRecords().stream().map(ActivityListVO::getProjectCode).filter(StringUtils::isNotBlank).distinct().collect(Collectors.toList());
            List<ProjectInfo> projectInfos = projectService.queryProjectByCodes(projectCodes);
            // If two projects share a code, the first one's id is kept.
            Map<String, Long> projectMap = projectInfos.stream().collect(Collectors.toMap(ProjectInfo::getProjectCode, EntityImpl::getId, (v1, v2) -> v1));

            //使用反选，本来只要是允许关闭的，都可以筛选出来，但是为列表操作方便，只在报错的时候反选出不能关闭的
            List<String> cannotCloseActivityCodes = activityCloseLogMapper.queryCannotCloseActivity(activityCodes);

            //获取客户连锁
            List<String> totalHierarchyCodes = activityList.getRecords().stream()
                    .filter(item -> StringUtils.isNotBlank(item.getHierarchyCode()))
                    .flatMap(item -> Arrays.stream(item.getHierarchyCode().split(",")))
                    .collect(Collectors.toList());
            Map<String, HierarchyVO> hierarchyVOMap = new HashMap<>();
            if (CollUtil.isNotEmpty(totalHierarchyCodes)) {
                List<HierarchyVO> hierarchyVOS = customerRelatedClient.getHierarchyByCodes(totalHierarchyCodes).getData();
                hierarchyVOMap
                        .putAll(hierarchyVOS.stream().collect(Collectors.toMap(item -> item.getBusinessZoneId() + "-" + item.getHierarchyCode(),
                                (item) -> item)));
            }
            activityList.getRecords().forEach((item) -> {
                ActivityStatusEnum activityStatusEnum = ActivityStatusEnum.queryByCode(item.getStatus());
                // ActivityStatusEnum.queryByCode is assumed to return a value. An unmatched status
                // would fail here with a NullPointerException.
                item.setStatusName(I18nUtil.getMessage(activityStatusEnum.getMessage()));

                List<String> hierarchyCodeList = item.getHierarchyCode()==null ? new ArrayList<>() : Arrays.asList(item.getHierarchyCode().split(","));
                if (CollUtil.isNotEmpty(hierarchyCodeList)) {
                    // Each hierarchy code is looked up first under the record's own business zone
                    // key "zoneId-code", then under the "0-code" key. Example: zone 2 and code
                    // "H1" try "2-H1" and fall back to "0-H1". Keys match the map built from the
                    // batch lookup, which uses businessZoneId + "-" + hierarchyCode.
                    List<HierarchyVO> hierarchyVOS = hierarchyCodeList.stream().map(o -> hierarchyVOMap.containsKey(item.getBusinessZoneId() + "-" + o) ? hierarchyVOMap.get(item.getBusinessZoneId() + "-" + o) : hierarchyVOMap.get("0-" + o)).collect(Collectors.toList());
                    for (HierarchyVO hierarchyVO : hierarchyVOS) {
                        Boolean isAuth = false;
                        for (String hierarchyChainCode : hierarchyChainCodes) {
                            // A hierarchy is authorised when its code chain begins with one of the
                            // user's permitted chain codes. That means any descendant of a granted
                            // node passes. One hierarchy that matches no prefix marks the whole
                            // activity as not covering all items, and the loop stops early.
                            if (hierarchyVO.getHierarchyCodeChain().startsWith(hierarchyChainCode)) {
                                isAuth = true;
                                break;
                            }
                        }
                        if (!isAuth) {
                            item.setIsAllItems(false);
                            break;
                        }
                    }
                }
                // isAllItems is only set to false inside the loop. Any record not marked false,
                // including one with no hierarchy codes, defaults to true here.
                if (item.getIsAllItems() == null) {
                    item.setIsAllItems(true);
                }

                if (StringUtils.isNotBlank(item.getProjectCode())) {
                    item.setProjectId(projectMap.get(item.getProjectCode()));
                }

                //处理活动操作按钮
                String operationButton = activityStatusEnum.getOperationButton();
                operationButton = ActivityStatusEnum.hideRollBack(operationButton, item.getIsAlterActivity());
                operationButton = ActivityStatusEnum.hideEdit(operationButton, CollUtil.isNotEmpty(updateBtnDeptCodes));
                operationButton = ActivityStatusEnum.hideCopy(operationButton, CollUtil.isNotEmpty(copyBtnDeptCodes));
                operationButton = ActivityStatusEnum.hideDelete(operationButton, CollUtil.isNotEmpty(deleteBtnDeptCodes));
                // Revoke is shown only to the user who submitted the activity.
                operationButton = ActivityStatusEnum.hideRevoke(operationButton, tokenUser.getUserId().equals(item.getApplyUserId()));

                operationButton = ActivityStatusEnum.hideClose(operationButton, CollUtil.isNotEmpty(closedBtnDeptCodes));
                //活动时间未到或正在执行中，不能关闭
                operationButton = ActivityStatusEnum.hideClose(operationButton, item.getExpenseStartDate() != null && item.getExpenseStartDate().compareTo(LocalDate.now()) <= 0);
                //根据关活存档数据，存在则表示不可关闭；列表展示逻辑要反这个条件
                operationButton = ActivityStatusEnum.hideClose(operationButton, !cannotCloseActivityCodes.contains(item.getActivityCode()));

                operationButton = ActivityStatusEnum.hideConclusion(operationButton, CollUtil.isNotEmpty(conclusionBtnDeptCodes));
                //撤销按钮
                operationButton = ActivityStatusEnum.hideCancel(operationButton, CollUtil.isNotEmpty(cancelBtnDeptCodes));
                //撤销按钮逻辑
                if(ObjectUtil.isNotEmpty(item.getExpenseEndDate())){
                    //活动开始置灰
                    operationButton = ActivityStatusEnum.hideCancel(operationButton, item.getExpenseStartDate().isAfter(LocalDate.now()));
                }
                //有取消按钮时把关闭按钮置灰
                if(operationButton.contains("取消")){
                    operationButton = ActivityStatusEnum.hideClose(operationButton, false);
                }

                item.setOperationButton(operationButton);

                //如果活动是待审批，且有预警信息，则回显
                if (item.getStatus().equals(ActivityStatusEnum.PENDING.getCode())
                        && StringUtils.isNotBlank(item.getWarnType())) {
                    // Warning type codes are comma separated and mapped to their messages. Unknown
                    // codes become empty strings, and distinct() removes repeated messages.
                    // Example: "A,A,X" with X unknown gives "msgA,".
                    item.setWarnType(Arrays.stream(item.getWarnType().split(",")).map(type -> {
                        GuidelineTypeEnum byCode = GuidelineTypeEnum.getByCode(type);
                        return byCode != null ? byCode.getMessage() : "";
                    }).distinct().collect(Collectors.joining(",")));
                } else {
                    // Warning text is only returned for pending activities. For every other status
                    // it is cleared.
                    item.setWarnType(null);
                }
                item.setBusinessZoneName(businessZoneProperties.getBuNameMap().get(item.getBusinessZoneId()));
            });

        }
        return activityList;
    }

    /**
     * 活动列表查询通用
     *
     * @param query the query
     * @return the activity page list
     */
    @Override
    public IPage<CommonActivityListVO> getCommonActivityPageList(CommonActivityListQueryDTO query) {
        Page<CommonActivityListVO> page = MybatisPlusUtil.startPage(query);
        IPage<CommonActivityListVO> commonActivityPageList = activityInfoExtendMapper.getCommonActivityPageList(page, query);
        // An empty page returns early and skips label mapping.
        if (CollUtil.isEmpty(commonActivityPageList.getRecords())) {
            return commonActivityPageList;
        }
        commonActivityPageList.getRecords().forEach(item -> {
            item.setStatusName(ActivityStatusEnum.queryMsgByCode(item.getStatus()));
            item.setActivityCategoryName(ActivityCategoryEnum.getMessageByCode(item.getActivityCategoryCode()));
            // The business zone name is derived from a bitmap, unlike getActivityList, which reads
            // it from a per-id map.
            item.setBusinessZoneName(BusinessZoneEnum.getNameByBitmap(item.getBusinessZoneBitmap()));
        });
        return commonActivityPageList;
    }

    @Override
    public Boolean isApproved(Long id) {
        // A null id counts as not approved rather than an error.
        if (id == null) {
            return false;
        }
        ActivityInfoExtend activityInfoExtend = activityInfoExtendMapper.selectOne(Wrappers.<ActivityInfoExtend>lambdaQuery()
                .select(ActivityInfoExtend::getId, ActivityInfoExtend::getOriginalApprovedAmount)
                .eq(ActivityInfoExtend::getId, id));
        // An activity counts as approved once an original approved amount has been recorded. A
        // missing row throws, because selectOne returns null.
        return activityInfoExtend.getOriginalApprovedAmount() != null;
    }

}
