/*
 * Manages promotion activities: it lists and loads them, saves drafts, full edits and batches,
 * checks input against master data and project ranges, splits item amounts into monthly and
 * per-product split records, and handles closure, cancellation, store import and export, an
 * outbound sync payload and reminder emails. Main rows are versioned by activity code. Once a row
 * is calculated, an edit marks it ineffective and inserts a copy with a new id and version plus
 * one, and getCalculateData finds the calculated row for a code. Item and store rows of an
 * activity id are replaced as a whole on each save. Split records are rebuilt from the saved
 * items, so a full save runs check, main row, items, extend, then splits, in that order.
 */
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
import com.renrelin.sip.enums.BusinessCodeEnum;
import com.renrelin.sip.tpm.activity.domain.activity.aggregate.ActivityFullData;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityItem;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityItemStore;
import com.renrelin.sip.tpm.activity.dto.ActivityDTO;
import com.renrelin.sip.tpm.activity.dto.ActivityItemDTO;
import com.renrelin.sip.tpm.activity.dto.ActivityItemStoreDTO;
import com.renrelin.sip.tpm.activity.enums.ActivityInfoParamsTypeEnum;
import com.renrelin.sip.tpm.activity.infrastructure.utils.NumberUtil;
import com.renrelin.sip.utils.Asserts;
import com.renrelin.sip.utils.BusinessCodeGenerator;
import com.renrelin.sip.utils.FeignUtil;
import java.math.BigDecimal;
import java.text.MessageFormat;
import java.time.LocalDateTime;
import java.util.HashSet;
import java.util.Set;
import org.springframework.beans.BeanUtils;
import org.springframework.transaction.annotation.Transactional;
import com.baomidou.mybatisplus.core.toolkit.IdWorker;
import com.renrelin.sip.dto.TaskDTO;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivitySplitTs;
import com.renrelin.sip.tpm.activity.domain.activity.excel.data.ActivitySaveData;
import com.renrelin.sip.tpm.activity.dto.TsSplitByDateDTO;
import com.renrelin.sip.tpm.activity.enums.ClosureStatusEnum;
import java.math.RoundingMode;
import java.util.function.Function;
import cn.hutool.core.util.StrUtil;
import com.renrelin.sip.dataCenter.dto.ShipQueryDTO;
import com.renrelin.sip.dataCenter.dto.StoreQueryDTO;
import com.renrelin.sip.dataCenter.vo.AccountGroupVO;
import com.renrelin.sip.dataCenter.vo.ChannelVO;
import com.renrelin.sip.dataCenter.vo.CommonVO;
import com.renrelin.sip.dataCenter.vo.CostCenterVO;
import com.renrelin.sip.dataCenter.vo.CustomerVO;
import com.renrelin.sip.dataCenter.vo.DcExpenseTypeSettingsVO;
import com.renrelin.sip.dataCenter.vo.ShipVO;
import com.renrelin.sip.dataCenter.vo.StoreVO;
import com.renrelin.sip.dataCenter.vo.VendorVO;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectItem;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectItemHierarchy;
import com.renrelin.sip.tpm.activity.dto.ActivityInfoDTO;
import com.renrelin.sip.tpm.activity.dto.CodeNameDTO;
import com.renrelin.sip.tpm.activity.enums.MaterialSelectEnum;
import com.renrelin.sip.tpm.activity.vo.DataSupportExpenseVO;
import com.renrelin.sip.tpm.activity.vo.DataSupportMechanismVO;
import com.renrelin.sip.tpm.activity.vo.DataSupportVO;
import com.renrelin.sip.tpm.activity.vo.ProjectRangeVO;
import com.renrelin.sip.vo.PageResult;
import java.util.Collection;
import com.renrelin.sip.dataCenter.dto.MaterialQueryDTO;
import com.renrelin.sip.dataCenter.vo.MaterialSeriesVO;
import com.renrelin.sip.dataCenter.vo.MaterialVO;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityItemExtend;
import com.renrelin.sip.tpm.activity.dto.MaterialListDTO;
import com.renrelin.sip.tpm.activity.dto.TpmActivitySyncDetailDto;
import com.renrelin.sip.tpm.activity.dto.TpmActivitySyncRequestDto;
import com.renrelin.sip.tpm.activity.vo.ActivityTypeNameVO;
import java.util.Collections;
import java.util.Objects;
import cn.hutool.json.JSONUtil;
import com.renrelin.mp.bc.common.context.ServiceContext;
import com.renrelin.sip.closure.vo.ActivityClosureListVO;
import com.renrelin.sip.closure.vo.ClosureActivityRuleSettingVO;
import com.renrelin.sip.dataCenter.dto.MaterialTagScopeDTO;
import com.renrelin.sip.dataCenter.dto.SeriesQueryDTO;
import com.renrelin.sip.dataCenter.vo.MaterialTagScopeVO;
import com.renrelin.sip.dataCenter.vo.TagVO;
import com.renrelin.sip.model.BaseVO;
import com.renrelin.sip.tpm.activity.domain.accrualSplit.entity.ActivityFinancialAccrual;
import com.renrelin.sip.tpm.activity.vo.ActivityInfoVO;
import com.renrelin.sip.tpm.activity.vo.ActivityItemVO;
import com.renrelin.sip.tpm.activity.vo.ActivityVO;
import com.renrelin.sip.tpm.activity.vo.ProjectMaterialVO;
import com.renrelin.sip.tpm.activity.vo.ProjectTagVO;
import com.renrelin.sip.tpm.activity.vo.TsSplitByDateVO;
import com.renrelin.sip.tpm.budget.utils.BigDecimalUtil;
import java.util.Comparator;
import com.baomidou.mybatisplus.extension.toolkit.SqlHelper;
import com.renrelin.sip.annotation.BusinessLog;
import com.renrelin.sip.dataCenter.dto.CalendarFiscalInfoAndDaysDTO;
import com.renrelin.sip.dataCenter.enums.TimeDimension;
import com.renrelin.sip.dataCenter.vo.CalendarFiscalInfoAndDaysVO;
import com.renrelin.sip.dataCenter.vo.MaterialSeriesScopeVO;
import com.renrelin.sip.enums.BusinessOperationEnum;
import com.renrelin.sip.tpm.activity.vo.MaterialSeriesScopeRangeVO;
import com.renrelin.sip.tpm.activity.vo.SkuSplitWeightVO;
import com.renrelin.sip.tpm.activity.enums.ActivityTemplateEnum;
import com.renrelin.sip.tpm.activity.vo.ActivityHisListVO;
import com.renrelin.sip.tpm.activity.vo.ActivityRepeatedlyListVO;
import org.apache.commons.lang3.tuple.ImmutablePair;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.renrelin.sip.base.entity.BaseEntity;
import com.renrelin.sip.dataCenter.vo.GeneralVO;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityWarnInfo;
import com.renrelin.sip.tpm.activity.domain.activityWarnRefresh.entity.ActivityWarnRefresh;
import com.renrelin.sip.tpm.activity.vo.ActivityWarnExtraJson;
import cn.hutool.core.map.MapUtil;
import com.renrelin.sip.common.utils.EasyPoiUtil;
import com.renrelin.sip.tpm.activity.dto.ExportStoreParam;
import com.renrelin.sip.tpm.activity.vo.ActivityStoreImportVO;
import com.renrelin.sip.tpm.activity.vo.SplitActivityAmountByMonthVO;
import com.renrelin.sip.tpm.activity.vo.SplitActivityItemByMonthAndStoreVO;
import com.google.common.collect.Lists;
import jakarta.servlet.http.HttpServletResponse;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import cn.hutool.core.map.BiMap;
import com.alibaba.excel.EasyExcel;
import com.alibaba.excel.context.AnalysisContext;
import com.alibaba.excel.event.AnalysisEventListener;
import com.alibaba.excel.exception.ExcelDataConvertException;
import com.alibaba.excel.read.metadata.holder.ReadRowHolder;
import com.renrelin.sip.common.utils.EasyExcelExportUtils;
import com.renrelin.sip.tpm.activity.dto.query.ActivityItemClosureQuery;
import com.renrelin.sip.tpm.activity.enums.AccrualOperationTypeEnum;
import com.renrelin.sip.tpm.activity.enums.AccrualTypeEnum;
import com.renrelin.sip.tpm.activity.vo.activity.ActivityClosureDetailVO;
import com.renrelin.sip.tpm.activity.vo.activity.ActivityClosureItemDetailVO;
import com.renrelin.sip.tpm.payment.vo.PaymentActivityPaidDetailVO;
import org.springframework.web.multipart.MultipartFile;
import cn.hutool.core.bean.BeanUtil;
import com.renrelin.sip.tpm.activity.dto.ActivityClosureDTO;
import com.renrelin.sip.tpm.activity.vo.ActivityStoreVO;
import com.renrelin.sip.tpm.activity.vo.activity.ActivityItemMonthSplitVO;
import com.renrelin.sip.dataCenter.vo.ExpenseVO;
import com.renrelin.sip.onlinecontract.vo.ElectronicContractsHtmlVO;
import com.renrelin.sip.sys.dto.EmailDTO;
import com.renrelin.sip.sys.vo.SysUserEmailVO;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityBudgetOccupyTs;
import com.renrelin.sip.tpm.activity.enums.ActivityBudgetOccupyTsEnum;
import com.renrelin.sip.tpm.activity.enums.ActivityEmailEnum;
import org.thymeleaf.context.Context;
import com.renrelin.mp.flow.api.instance.dto.FlowInstanceExtDto;
import com.renrelin.mp.flow.api.task.vo.FlowTaskBaseVo;
import com.renrelin.mp.flow.api.task.vo.FlowTaskInfoVo;
import com.renrelin.sip.enums.ApprovalStatusEnum;
import com.renrelin.sip.model.BaseBusinessZonePojo;
import com.renrelin.sip.sys.vo.BusinessZoneVO;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectItemSplitOccupy;
import com.renrelin.sip.tpm.activity.vo.ActivityBudgetUsageVO;
import com.renrelin.sip.tpm.budget.vo.ActivityBudgetAndClosureVO;

/**
 * Spring service built on MyBaseService, whose baseMapper is the ActivityInfoMapper used for the
 * main activity rows. Other tables are reached through the injected mappers, and master data,
 * workflow, payment, closure and budget data come through the injected remote clients. Methods
 * share no mutable state of their own; each call reads what it needs from the database or the
 * clients.
 */
@Service
@Slf4j
public class ActivityServiceImpl extends MyBaseService<ActivityInfoMapper, ActivityInfo> implements ActivityService {

    /**
     * Formats activity start and end dates for the sync request as a four-digit year, two-digit
     * month and two-digit day joined by hyphens. DateTimeFormatter is immutable and can be shared
     * by all threads that call the service.
     */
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

    /**
     * Spring fills this map with every ActivityDetailStrategy bean, keyed by bean name.
     * calculateItemTs looks up the strategy by the template name that ActivityTemplateEnum gives
     * for the item's template code, so each template name has to match a strategy bean name.
     */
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
    /**
     * Login address taken from the tpm.login.url property. It is put under the url key in both the
     * closure reminder email variables and the approval email variables, as the link those
     * templates show.
     */
    @Value("${tpm.login.url}")
    private String TPMURL;

    @Resource
    private BudgetClient budgetClient;


    /**
     * Pages the activity list for the user of the query's business zone. The user needs hierarchy
     * chains for function code 40201, or an empty page comes back; the chains become a descendant
     * SQL filter on i.hierarchy_code. Each returned row then gets its status name, project id,
     * whether all its hierarchies lie under the user's chains, an operation button string narrowed
     * by button permissions and dates, translated warning types, and its zone name.
     */
    @Override
    public IPage<ActivityListVO> getActivityList(ActivityListQuery query) {

        // The token user is resolved for the query's business zone, and its user id drives every
        // permission lookup below.
        TokenUser tokenUser = getTokenUserWithBuId(query.getBusinessZoneId());
        List<String> hierarchyChainCodes = sysClient.getHierarchyChainCodes(Arrays.asList("40201"), tokenUser.getUserId()).getData();
        // With no chain at all the user may see nothing, so the method returns before the button
        // permission lookups and the list query run.
        if (CollUtil.isEmpty(hierarchyChainCodes)) {
            return new Page<>();
        }
        // Each of these lists holds the user's departments for one button function code. Only
        // emptiness is tested later: the result is passed to the matching hide call for edit,
        // close, conclusion, copy, delete and cancel.
        List<String> updateBtnDeptCodes = sysClient.getInitDeptCodes(Arrays.asList("4020102"), tokenUser.getUserId()).getData();

        List<String> closedBtnDeptCodes = sysClient.getInitDeptCodes(Arrays.asList("4020104"), tokenUser.getUserId()).getData();

        List<String> conclusionBtnDeptCodes = sysClient.getInitDeptCodes(Arrays.asList("4020107"), tokenUser.getUserId()).getData();

        List<String> copyBtnDeptCodes = sysClient.getInitDeptCodes(Arrays.asList("4020105"), tokenUser.getUserId()).getData();

        List<String> deleteBtnDeptCodes = sysClient.getInitDeptCodes(Arrays.asList("4020106"), tokenUser.getUserId()).getData();
        //撤销按钮
        List<String> cancelBtnDeptCodes = sysClient.getInitDeptCodes(Arrays.asList("4020108"), tokenUser.getUserId()).getData();

        // The query carries the user id into the mapper call, and the hierarchy SQL limits rows to
        // hierarchy codes under any of the user's chains.
        query.setUserId(tokenUser.getUserId());
        //加入部门权限逻辑
        String sql = HierarchySqlBuilder.buildHierarchySql("i.hierarchy_code", hierarchyChainCodes, HierarchyQueryEnum.DESCENDANT);
        // The MyBatis-Plus page object is built from the query's paging fields and handed to the
        // mapper, which fills its records and total.
        Page<ActivityListVO> page = MybatisPlusUtil.startPage(query);

        // A status filter is an alias: it is widened to every status code whose alias equals it,
        // so one filter value can match several stored statuses. An alias that matches no status
        // yields an empty status list.
        if (StringUtils.isNotBlank(query.getStatus())) {
            query.setStatusList(Arrays.stream(ActivityStatusEnum.values()).filter(item -> item.getAliasCode().equals(query.getStatus())).map(ActivityStatusEnum::getCode).collect(Collectors.toList()));
        }


        IPage<ActivityListVO> activityList = activityInfoExtendMapper.getActivityList(page, query, sql);
        // Enrichment runs only when the total is positive; an empty page is returned as the mapper
        // filled it.
        if (activityList.getTotal() > 0) {
            List<String> activityCodes = activityList.getRecords().stream().map(ActivityListVO::getActivityCode).distinct().collect(Collectors.toList());
            List<String> projectCodes = activityList.getRecords().stream().map(ActivityListVO::getProjectCode).filter(StringUtils::isNotBlank).distinct().collect(Collectors.toList());
            List<ProjectInfo> projectInfos = projectService.queryProjectByCodes(projectCodes);
            // Project code to project id, keeping the first id when a code appears twice. Rows
            // with a project code use it to set projectId below.
            Map<String, Long> projectMap = projectInfos.stream().collect(Collectors.toMap(ProjectInfo::getProjectCode, EntityImpl::getId, (v1, v2) -> v1));

            //使用反选，本来只要是允许关闭的，都可以筛选出来，但是为列表操作方便，只在报错的时候反选出不能关闭的
            List<String> cannotCloseActivityCodes = activityCloseLogMapper.queryCannotCloseActivity(activityCodes);

            //获取客户连锁
            List<String> totalHierarchyCodes = activityList.getRecords().stream()
                    .filter(item -> StringUtils.isNotBlank(item.getHierarchyCode()))
                    .flatMap(item -> Arrays.stream(item.getHierarchyCode().split(",")))
                    .collect(Collectors.toList());
            // Keyed as zone id, a hyphen and hierarchy code, because the same hierarchy code can
            // exist in several zones. An entry for zone 0 serves as the fallback when the row's
            // own zone has none.
            Map<String, HierarchyVO> hierarchyVOMap = new HashMap<>();
            if (CollUtil.isNotEmpty(totalHierarchyCodes)) {
                List<HierarchyVO> hierarchyVOS = customerRelatedClient.getHierarchyByCodes(totalHierarchyCodes).getData();
                hierarchyVOMap
                        .putAll(hierarchyVOS.stream().collect(Collectors.toMap(item -> item.getBusinessZoneId() + "-" + item.getHierarchyCode(),
                                (item) -> item)));
            }
            // Records are changed in place, so the page returned at the end is the same object the
            // mapper filled, now carrying the derived fields.
            activityList.getRecords().forEach((item) -> {
                ActivityStatusEnum activityStatusEnum = ActivityStatusEnum.queryByCode(item.getStatus());
                item.setStatusName(I18nUtil.getMessage(activityStatusEnum.getMessage()));

                // The hierarchy column may hold several codes separated by commas, so a value such
                // as H1,H2 is checked as two codes.
                List<String> hierarchyCodeList = item.getHierarchyCode()==null ? new ArrayList<>() : Arrays.asList(item.getHierarchyCode().split(","));
                if (CollUtil.isNotEmpty(hierarchyCodeList)) {
                    // Each code resolves to the entry for the row's zone first and to the zone 0
                    // entry otherwise.
                    List<HierarchyVO> hierarchyVOS = hierarchyCodeList.stream().map(o -> hierarchyVOMap.containsKey(item.getBusinessZoneId() + "-" + o) ? hierarchyVOMap.get(item.getBusinessZoneId() + "-" + o) : hierarchyVOMap.get("0-" + o)).collect(Collectors.toList());
                    // The row is marked as not all items as soon as one hierarchy's code chain
                    // starts with none of the user's chains. Prefix matching means that a chain
                    // grants access to every hierarchy below it; for example, a user chain 01.02
                    // covers 01.02.05 but not 01.03.
                    for (HierarchyVO hierarchyVO : hierarchyVOS) {
                        Boolean isAuth = false;
                        for (String hierarchyChainCode : hierarchyChainCodes) {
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
                // Rows that never failed the check, including rows without hierarchy codes,
                // default to all items allowed. A non-null value already on the row is left
                // unchanged.
                if (item.getIsAllItems() == null) {
                    item.setIsAllItems(true);
                }

                if (StringUtils.isNotBlank(item.getProjectCode())) {
                    item.setProjectId(projectMap.get(item.getProjectCode()));
                }

                //处理活动操作按钮
                String operationButton = activityStatusEnum.getOperationButton();
                // The status's default button string is narrowed step by step. Each hide helper
                // takes the current string and one condition and returns the adjusted string.
                // Rollback depends on whether this is a changed activity, edit, copy and delete on
                // their permission lists, and revoke on whether the current user is the applicant.
                operationButton = ActivityStatusEnum.hideRollBack(operationButton, item.getIsAlterActivity());
                operationButton = ActivityStatusEnum.hideEdit(operationButton, CollUtil.isNotEmpty(updateBtnDeptCodes));
                operationButton = ActivityStatusEnum.hideCopy(operationButton, CollUtil.isNotEmpty(copyBtnDeptCodes));
                operationButton = ActivityStatusEnum.hideDelete(operationButton, CollUtil.isNotEmpty(deleteBtnDeptCodes));
                operationButton = ActivityStatusEnum.hideRevoke(operationButton, tokenUser.getUserId().equals(item.getApplyUserId()));

                // Close is narrowed three times: by whether close permission departments exist, by
                // whether the expense start is today or earlier, and by whether the activity code
                // is absent from the cannot-close list read from the close log.
                operationButton = ActivityStatusEnum.hideClose(operationButton, CollUtil.isNotEmpty(closedBtnDeptCodes));
                //活动时间未到或正在执行中，不能关闭
                operationButton = ActivityStatusEnum.hideClose(operationButton, item.getExpenseStartDate() != null && item.getExpenseStartDate().compareTo(LocalDate.now()) <= 0);
                //根据关活存档数据，存在则表示不可关闭；列表展示逻辑要反这个条件
                operationButton = ActivityStatusEnum.hideClose(operationButton, !cannotCloseActivityCodes.contains(item.getActivityCode()));

                // Conclusion and cancel follow their permission lists, and cancel is narrowed
                // again by whether the expense start is still after today when a start date
                // exists.
                operationButton = ActivityStatusEnum.hideConclusion(operationButton, CollUtil.isNotEmpty(conclusionBtnDeptCodes));
                //撤销按钮
                operationButton = ActivityStatusEnum.hideCancel(operationButton, CollUtil.isNotEmpty(cancelBtnDeptCodes));
                //撤销按钮逻辑
                if(ObjectUtil.isNotEmpty(item.getExpenseStartDate())){
                    //活动开始置灰
                    operationButton = ActivityStatusEnum.hideCancel(operationButton, item.getExpenseStartDate().isAfter(LocalDate.now()));
                }
                //有取消按钮时把关闭按钮置灰
                if(operationButton.contains("取消")){
                    // When the string still contains the cancel label 取消, hideClose is applied
                    // once more with false. This runs after every cancel step so that it sees
                    // their final result.
                    operationButton = ActivityStatusEnum.hideClose(operationButton, false);
                }

                // The fully narrowed string is stored on the row; the client renders buttons from
                // it.
                item.setOperationButton(operationButton);

                //如果活动是待审批，且有预警信息，则回显
                if (item.getStatus().equals(ActivityStatusEnum.PENDING.getCode())
                        && StringUtils.isNotBlank(item.getWarnType())) {
                    // Warning type codes separated by commas are mapped to their guideline
                    // messages, unknown codes become empty strings, and duplicates are dropped.
                    // For example, codes A,A,B give two messages joined by a comma.
                    item.setWarnType(Arrays.stream(item.getWarnType().split(",")).map(type -> {
                        GuidelineTypeEnum byCode = GuidelineTypeEnum.getByCode(type);
                        return byCode != null ? byCode.getMessage() : "";
                    }).distinct().collect(Collectors.joining(",")));
                } else {
                    // Warning types are shown only for pending activities; every other row has
                    // them cleared.
                    item.setWarnType(null);
                }
                // Zone names come from the configured zone name map; an unknown zone id leaves the
                // name null.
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
        // No permission filter is applied here: the mapper runs with the query's own conditions
        // only. Each row then gets its status name, its category name from the category enum, and
        // a zone name decoded from the row's zone bitmap.
        Page<CommonActivityListVO> page = MybatisPlusUtil.startPage(query);
        IPage<CommonActivityListVO> commonActivityPageList = activityInfoExtendMapper.getCommonActivityPageList(page, query);
        // An empty page is returned at once without enrichment.
        if (CollUtil.isEmpty(commonActivityPageList.getRecords())) {
            return commonActivityPageList;
        }
        commonActivityPageList.getRecords().forEach(item -> {
            item.setStatusName(ActivityStatusEnum.queryMsgByCode(item.getStatus()));
            item.setActivityCategoryName(ActivityCategoryEnum.getMessageByCode(item.getActivityCategoryCode()));
            item.setBusinessZoneName(BusinessZoneEnum.getNameByBitmap(item.getBusinessZoneBitmap()));
        });
        return commonActivityPageList;
    }

    /**
     * Reports whether the extend row with this id has an original approved amount.
     * saveOrUpdateActivityInfoExtend sets that amount only on the first APPROVED transition, so
     * any later approval leaves the answer unchanged. A null id returns false without a query.
     */
    @Override
    public Boolean isApproved(Long id) {
        if (id == null) {
            return false;
        }
        ActivityInfoExtend activityInfoExtend = activityInfoExtendMapper.selectOne(Wrappers.<ActivityInfoExtend>lambdaQuery()
                .select(ActivityInfoExtend::getId, ActivityInfoExtend::getOriginalApprovedAmount)
                .eq(ActivityInfoExtend::getId, id));
        return activityInfoExtend.getOriginalApprovedAmount() != null;
    }



    // 暂存活动
    public ActivityInfo saveActivityInfoForTemporary(ActivityDTO dto) {
        // Draft save. The whole DTO is stored in the itemInfo column instead of item rows, so a
        // draft may be incomplete, and no validation, totals, item rows or splits are produced. A
        // new activity gets a generated code, OPEN status and version 1. An existing one must not
        // be waiting, pending, cancelled, closed or concluded. If it was calculated, a new version
        // is inserted; otherwise the row is updated in place.
        TokenUser tokenUser = getTokenUser();
        ActivityInfo activityInfo = new ActivityInfo();

        Set<String> hierarchyCodes = new HashSet<>();
        Map<String, String> expenseTopMap = new HashMap<>();
        if (CollUtil.isNotEmpty(dto.getActivityItemList())) {
            List<String> expenseCodes = dto.getActivityItemList().stream().map(ActivityItemDTO::getExpenseTypeCode)
                    .filter(StringUtils::isNotBlank).distinct().collect(Collectors.toList());
            List<String> hierarchyCodeList = dto.getActivityItemList().stream().map(ActivityItemDTO::getHierarchyCode)
                    .filter(StringUtils::isNotBlank).distinct().collect(Collectors.toList());
            if (CollUtil.isNotEmpty(hierarchyCodeList)) {
                hierarchyCodes.addAll(hierarchyCodeList);
            }

            // Each expense type code is mapped to its top-level genus by one call to the expense
            // service.
            expenseTopMap.putAll(FeignUtil.data(expenseRelatedClient.getExpenseGenera(expenseCodes)));
        }

        // 如果是新建的
        if (dto.getActivityInfo().getId() == null) {
            // DTO fields are copied first, so the generated id, code, status, version and flags
            // set next override whatever the caller sent.
            BeanUtils.copyProperties(dto.getActivityInfo(), activityInfo);
            activityInfo.newId();
            // The code comes from the shared business code generator for activity codes, called
            // with the fixed arguments CN and 00.
            activityInfo.setActivityCode(BusinessCodeGenerator.generateCode(BusinessCodeEnum.ACTIVITY_CODE, "CN", "00"));
            activityInfo.setStatus(ActivityStatusEnum.OPEN.getCode());
            activityInfo.setVersion(1); // 首次创建
            activityInfo.setIsChanged(false);
            activityInfo.setIsEffective(true);
            activityInfo.setIsCalculate(false);
            // Applicant id, applicant name and apply time fall back to the current user and now
            // only when the DTO left them empty.
            if (activityInfo.getApplyUserId() == null) {
                activityInfo.setApplyUserId(tokenUser.getUserId());
            }
            if (StringUtils.isBlank(activityInfo.getApplyUserName())) {
                activityInfo.setApplyUserName(tokenUser.getUserName());
            }
            if (activityInfo.getApplyTime() == null) {
                activityInfo.setApplyTime(LocalDateTime.now());
            }
            // The full DTO is kept on the row; getActivityById treats a non-null itemInfo as a
            // draft and rebuilds items from it.
            activityInfo.setItemInfo(dto);
            baseMapper.insert(activityInfo, tokenUser); // 直接插入
        } else {
            // 编辑原有活动
            activityInfo = baseMapper.selectById(dto.getActivityInfo().getId());
            // Asserts.fail raises its message when the condition is true, so edits are refused in
            // these five statuses, and the page is asked to refresh.
            Asserts.fail(Arrays.asList(ActivityStatusEnum.WAITING.getCode(),
                    ActivityStatusEnum.PENDING.getCode(),
                    ActivityStatusEnum.CANCEL.getCode(),
                    ActivityStatusEnum.CLOSE.getCode(),
                    ActivityStatusEnum.CONCLUDED.getCode()).contains(activityInfo.getStatus()), I18nUtil.getMessage("活动状态错误, 请刷新页面后进行操作"));
            // 算过，更新无效，创建新版本
            if (activityInfo.getIsCalculate() != null && activityInfo.getIsCalculate()) {
                // A calculated row is kept as history. It loses its draft data and its effective
                // flag and is updated first. Only after that is the same object overwritten with
                // the DTO fields and inserted as the new version; doing it the other way round
                // would store the edited values on the history row.
                activityInfo.setItemInfo(null);
                activityInfo.setIsEffective(false);
                baseMapper.updateById(activityInfo, getTokenUser());
                BeanUtils.copyProperties(dto.getActivityInfo(), activityInfo);
                activityInfo.setIsEffective(true);
                activityInfo.setIsCalculate(false);
                activityInfo.setStatus(ActivityStatusEnum.RE_OPEN.getCode());
                // The version counter moves up by one, for example from 2 to 3. newId then gives
                // the copy a fresh id while the activity code stays the same, so all versions
                // share one code.
                activityInfo.setVersion(activityInfo.getVersion() + 1);//更改版本
                activityInfo.newId(); // 新id
                if (activityInfo.getApplyUserId() == null) {
                    activityInfo.setApplyUserId(tokenUser.getUserId());
                }
                if (StringUtils.isBlank(activityInfo.getApplyUserName())) {
                    activityInfo.setApplyUserName(tokenUser.getUserName());
                }
                if (activityInfo.getApplyTime() == null) {
                    activityInfo.setApplyTime(LocalDateTime.now());
                }
                activityInfo.setItemInfo(dto);
                baseMapper.insert(activityInfo, tokenUser); // 再次插入
            } else {
                // 未计算的版本
                BeanUtils.copyProperties(dto.getActivityInfo(), activityInfo);
                // An uncalculated row is edited in place. Status goes back to OPEN for version 1
                // and to RE_OPEN for any later version.
                if (activityInfo.getVersion() == 1) { // 首次打开
                    activityInfo.setStatus(ActivityStatusEnum.OPEN.getCode());
                } else { // 再编辑后改变的版本
                    activityInfo.setStatus(ActivityStatusEnum.RE_OPEN.getCode());
                }
                activityInfo.setItemInfo(dto);
                baseMapper.updateById(activityInfo, getTokenUser());
            }
        }

        return activityInfo;
    }

    /**
     * Full save of the main row with the same versioning rules as the draft save. The new or
     * edited row gets its totals from setTotalData over the DTO items and the collected hierarchy
     * codes, and itemInfo is cleared so the row no longer counts as a draft. New activities also
     * pass the back-dating check.
     */
    public ActivityInfo saveActivityInfo(ActivityDTO dto) {
        TokenUser tokenUser = getTokenUser();
        ActivityInfo activityInfo = new ActivityInfo();

        List<String> expenseCodes = dto.getActivityItemList().stream().map(ActivityItemDTO::getExpenseTypeCode).distinct()
                .collect(Collectors.toList());

        // Distinct non-blank hierarchy codes from the items are passed to setTotalData as a list.
        // The item list must be non-null here, which checkData has ensured on the save path.
        List<String> hierarchyCodeList = dto.getActivityItemList().stream().map(ActivityItemDTO::getHierarchyCode)
                .filter(StringUtils::isNotBlank).distinct().collect(Collectors.toList());
        Set<String> hierarchyCodes = new HashSet<>();
        if (CollUtil.isNotEmpty(hierarchyCodeList)) {
            hierarchyCodes.addAll(hierarchyCodeList);
        }

        // 如果是新建的
        if (dto.getActivityInfo().getId() == null) {
            BeanUtils.copyProperties(dto.getActivityInfo(), activityInfo);
            //判断活动开始日期是否正确
            isDateBack(activityInfo);
            // newId runs after isDateBack, so the back-dating check still sees a row without an id
            // and takes its new-activity branch. That branch also records the dateBack flag on the
            // row.
            activityInfo.newId();
            activityInfo.setActivityCode(BusinessCodeGenerator.generateCode(BusinessCodeEnum.ACTIVITY_CODE, "CN", "00"));
            activityInfo.setStatus(ActivityStatusEnum.OPEN.getCode());
            activityInfo.setVersion(1); // 首次创建
            activityInfo.setIsChanged(false);
            activityInfo.setIsEffective(true);
            activityInfo.setIsCalculate(false);
            if (activityInfo.getApplyUserId() == null) {
                activityInfo.setApplyUserId(tokenUser.getUserId());
            }
            if (StringUtils.isBlank(activityInfo.getApplyUserName())) {
                activityInfo.setApplyUserName(tokenUser.getUserName());
            }
            if (activityInfo.getApplyTime() == null) {
                activityInfo.setApplyTime(LocalDateTime.now());
            }
            // setTotalData fills amounts from the DTO items and hierarchy codes; itemInfo is then
            // cleared so a former draft stops being read as one.
            activityInfo.setTotalData(dto, null, new ArrayList<>(hierarchyCodes));
            activityInfo.setItemInfo(null);
            baseMapper.insert(activityInfo, tokenUser); // 直接插入
        } else {
            // 编辑原有活动
            activityInfo = baseMapper.selectById(dto.getActivityInfo().getId());
            Asserts.fail(Arrays.asList(ActivityStatusEnum.WAITING.getCode(),
                    ActivityStatusEnum.PENDING.getCode(),
                    ActivityStatusEnum.CANCEL.getCode(),
                    ActivityStatusEnum.CLOSE.getCode(),
                    ActivityStatusEnum.CONCLUDED.getCode()).contains(activityInfo.getStatus()), I18nUtil.getMessage("活动状态错误, 请刷新页面后进行操作"));
            // 算过，更新无效，创建新版本
            if (activityInfo.getIsCalculate() != null && activityInfo.getIsCalculate()) {
                // As in the draft path, the calculated row is made ineffective and saved before
                // the object is reused for the new version.
                activityInfo.setIsEffective(false);
                activityInfo.setItemInfo(null);
                baseMapper.updateById(activityInfo, getTokenUser());
                BeanUtils.copyProperties(dto.getActivityInfo(), activityInfo);
                activityInfo.setTotalData(dto, null, new ArrayList<>(hierarchyCodes));
                activityInfo.setIsEffective(true);
                activityInfo.setIsCalculate(false);
                activityInfo.setStatus(ActivityStatusEnum.RE_OPEN.getCode());
                activityInfo.setVersion(activityInfo.getVersion() + 1);//更改版本
                activityInfo.newId(); // 新id
                if (activityInfo.getApplyUserId() == null) {
                    activityInfo.setApplyUserId(tokenUser.getUserId());
                }
                if (StringUtils.isBlank(activityInfo.getApplyUserName())) {
                    activityInfo.setApplyUserName(tokenUser.getUserName());
                }
                if (activityInfo.getApplyTime() == null) {
                    activityInfo.setApplyTime(LocalDateTime.now());
                }
                activityInfo.setItemInfo(null);
                baseMapper.insert(activityInfo, tokenUser); // 再次插入
            } else {
                // Uncalculated rows take the DTO fields and fresh totals in place; status depends
                // on the version as in the draft save.
                BeanUtils.copyProperties(dto.getActivityInfo(), activityInfo);
                activityInfo.setTotalData(dto, null, new ArrayList<>(hierarchyCodes));
                if (activityInfo.getVersion() == 1) {
                    activityInfo.setStatus(ActivityStatusEnum.OPEN.getCode());
                } else {
                    activityInfo.setStatus(ActivityStatusEnum.RE_OPEN.getCode());
                }
                activityInfo.setItemInfo(null);
                baseMapper.updateById(activityInfo, getTokenUser());
            }
        }

        return activityInfo;
    }

    /**
     * 将dto数据转化为全量数据
     */
    private ActivityFullData dtoToFullData(ActivityDTO dto) {
        // Builds the activity aggregate in memory from the DTO without writing anything: main row,
        // extend, items and store rows. Items get new ids when missing and codes derived from
        // their list position. Each item yields one total store row plus one split row for every
        // entry of its store split list, and header amounts are sums over the items.
        TokenUser tokenUser = getTokenUser();
        ActivityFullData activityFullData = new ActivityFullData();
        ActivityInfo activityInfo = new ActivityInfo();
        // 如果是新建的
        if (dto.getActivityInfo().getId() == null) {
            BeanUtils.copyProperties(dto.getActivityInfo(), activityInfo);
            activityInfo.newId();
            activityInfo.setActivityCode(BusinessCodeGenerator.generateCode(BusinessCodeEnum.ACTIVITY_CODE, "CN", "00"));
            activityInfo.setStatus(ActivityStatusEnum.OPEN.getCode());
            activityInfo.setVersion(1); // 首次创建
            activityInfo.setIsChanged(false);
            activityInfo.setIsEffective(true);
            activityInfo.setIsCalculate(false);
            if (activityInfo.getApplyUserId() == null) {
                activityInfo.setApplyUserId(tokenUser.getUserId());
            }
            if (StringUtils.isBlank(activityInfo.getApplyUserName())) {
                activityInfo.setApplyUserName(tokenUser.getUserName());
            }
            if (activityInfo.getApplyTime() == null) {
                activityInfo.setApplyTime(LocalDateTime.now());
            }
        } else {
            // An existing activity starts from its stored row, and every readable DTO property is
            // then copied onto it.
            activityInfo = baseMapper.selectById(dto.getActivityInfo().getId());
            BeanUtils.copyProperties(dto.getActivityInfo(), activityInfo);
        }
        // 判断活动开始日期是否正确
        isDateBack(activityInfo);

        // Items and store rows are built in DTO order, because the position decides the item code.
        List<ActivityItem> activityItems = new ArrayList<>();
        List<ActivityItemStore> activityItemStores = new ArrayList<>();
        // 获取支出项类型总概
        List<String> expenseCodes = dto.getActivityItemList().stream().map(ActivityItemDTO::getExpenseTypeCode).distinct()
                .collect(Collectors.toList());
        // The top-level expense genus for each expense code is set on every item and then
        // collected onto the header as a distinct list.
        Map<String, String> expenseTopMap = FeignUtil.data(expenseRelatedClient.getExpenseGenera(expenseCodes));
        for (int i = 0; i < dto.getActivityItemList().size(); i++) {
            ActivityItemDTO activityItemDTO = dto.getActivityItemList().get(i);
            ActivityItem activityItem = new ActivityItem(activityItemDTO);
            if (activityItem.getId() == null) {
                activityItem.newId();
            }
            activityItem.setActivityId(activityInfo.getId());
            // If either expense date is missing, both are replaced by the activity dates, so an
            // item never keeps a half-set expense period.
            if (activityItem.getExpenseStartDate() == null || activityItem.getExpenseEndDate() == null) {
                activityItem.setExpenseStartDate(activityItem.getActivityStartDate());
                activityItem.setExpenseEndDate(activityItem.getActivityEndDate());
            }

            // MessageFormat pads the one-based position to three digits. Activity code AC1 with
            // index 0 gives AC1-001 and index 11 gives AC1-012; a thousandth item would give
            // AC1-1000.
            activityItem.setActivityItemCode(MessageFormat.format("{0}-{1,number,#000}", activityInfo.getActivityCode(), i + 1));
            activityItem.setExpenseTypeTop(expenseTopMap.get(activityItem.getExpenseTypeCode()));
            activityItems.add(activityItem);

            ActivityItemStoreDTO storeInfo = activityItemDTO.getStoreInfo();
            // Every item gets a total store row (totalOrSplit true) linked to the item and
            // activity ids and carrying the item's account group.
            ActivityItemStore activityItemStore = new ActivityItemStore(storeInfo);
            activityItemStore.setActivityItemId(activityItem.getId());
            activityItemStore.setActivityInfoId(activityInfo.getId());
            activityItemStore.setTotalOrSplit(true);
            activityItemStore.setAccountGroupCode(activityItemDTO.getAccountGroupCode());
            activityItemStore.setAccountGroupName(activityItemDTO.getAccountGroupName());
            activityItemStores.add(activityItemStore);

            // Per-store split rows are marked totalOrSplit false; getActivityById and the sync
            // builder tell the two kinds apart by this flag.
            if (CollUtil.isNotEmpty(activityItemDTO.getTsSplitByStoreList())) {
                for (ActivityItemStoreDTO activityItemStoreDTO : activityItemDTO.getTsSplitByStoreList()) {
                    ActivityItemStore tsSplitByStore = new ActivityItemStore(activityItemStoreDTO);
                    tsSplitByStore.setActivityItemId(activityItem.getId());
                    tsSplitByStore.setActivityInfoId(activityInfo.getId());
                    tsSplitByStore.setTotalOrSplit(false);
                    activityItemStores.add(tsSplitByStore);
                }
            }
        }

        // 申请金额
        activityInfo.setApplyAmountWithoutTax(activityItems.stream().map(ActivityItem::getAmountWithoutTax).reduce(BigDecimal.ZERO, BigDecimal::add));
        // Header amounts are plain sums of item amounts starting from zero. The sales forecast
        // skips empty values, so items without a forecast add nothing.
        activityInfo.setApplyAmountWithTax(activityItems.stream().map(ActivityItem::getAmountWithTax).reduce(BigDecimal.ZERO, BigDecimal::add));
        BigDecimal gs = activityItems.stream().map(ActivityItem::getSalesForecast).filter(ObjectUtil::isNotEmpty).reduce(BigDecimal.ZERO, BigDecimal::add);
        activityInfo.setSalesForecastAmount(gs);
        activityInfo.setExpenseTypeTop(activityItems.stream().map(ActivityItem::getExpenseTypeTop).distinct().collect(Collectors.toList()));

        activityFullData.setActivityInfo(activityInfo);
        // The extend is derived from the finished main row, so it has to be created after the
        // totals and codes are set.
        ActivityInfoExtend activityInfoExtend = ActivityInfoExtend.creatActivity(activityFullData.getActivityInfo());
        activityFullData.setActivityInfoExtend(activityInfoExtend);

        activityFullData.setActivityItems(activityItems);
        activityFullData.setActivityItemStores(activityItemStores);
        return activityFullData;
    }

    /**
     * 创建并申请活动(不分摊、不计算)
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public ActivityFullData createAndApplyActivity(ActivityDTO dto, Boolean isApply) {
        // Creates or updates an activity without splitting or calculation. With isApply true the
        // row moves to WAITING with apply time now; otherwise it stays OPEN. A new activity
        // inserts the main row and a fresh extend. An existing one updates its stored extend, then
        // the main row. The returned aggregate also holds the item and store rows built in memory;
        // they are not written by this method.
        ActivityFullData activityFullData = dtoToFullData(dto);

        //设置申请人
        ActivityInfo activityInfo = activityFullData.getActivityInfo();
        // The applicant falls back to the current user only when it is still empty after the DTO
        // copy.
        if (activityInfo.getApplyUserId() == null) {
            activityInfo.setApplyUserId(getTokenUser().getUserId());
            activityInfo.setApplyUserName(getTokenUser().getUserName());
        }
        if (Boolean.TRUE.equals(isApply)) {
            activityInfo.setApplyTime(LocalDateTime.now());
            activityInfo.setStatus(ActivityStatusEnum.WAITING.getCode());
        } else {
            activityInfo.setStatus(ActivityStatusEnum.OPEN.getCode());
        }
        // The extend built inside dtoToFullData is replaced by one made from the row after its
        // status has been set.
        ActivityInfoExtend activityInfoExtend = ActivityInfoExtend.creatActivity(activityFullData.getActivityInfo());
        activityFullData.setActivityInfoExtend(activityInfoExtend);
        // On the new-activity path the re-apply count is raised by one through
        // NumberUtil.increment, and special approval is cleared, matching what a WAITING
        // transition does in saveOrUpdateActivityInfoExtend.
        activityInfoExtend.setNumberOfReApply(NumberUtil.increment(activityInfoExtend.getNumberOfReApply()));
        activityInfoExtend.setIsSpecialApproval(false);
        if (dto.getActivityInfo().getId() == null) {
            baseMapper.insert(activityInfo, getTokenUser());
            activityInfoExtendMapper.saveOrUpdate(activityInfoExtend, getTokenUser());
        } else {
            // An existing activity keeps its stored extend and counters; the status change is
            // recorded against the stored row before that row is updated.
            activityFullData.setActivityInfoExtend(saveOrUpdateActivityInfoExtend(activityInfo.getId(), activityInfo.getStatus(), null));
            // The main row is updated only after the extend has compared the new status with the
            // stored one.
            baseMapper.updateById(activityInfo, getTokenUser());
        }
        return activityFullData;
    }

    @Override
    public void checkData(ActivityDTO dto, Map<Integer, List<String>> errorMsgMap) {

    }

    @Override
    public void clearItemId(ActivityDTO dto) {
        // Copy requests only: every id and parent link on the header, the items, the total store
        // rows and the split store rows is cleared. The save path then treats the copy as a new
        // activity and gives every row a new id. Any other params type leaves the DTO untouched.
        if (dto.getParamsType().equals(ActivityInfoParamsTypeEnum.copy_activity) && dto.getActivityInfo() != null) {//如果是复制活动，则清空相关id
            dto.getActivityInfo().setId(null);
            if (CollUtil.isNotEmpty(dto.getActivityItemList())) {
                for (ActivityItemDTO itemDTO : dto.getActivityItemList()) {
                    itemDTO.setId(null);
                    itemDTO.setActivityId(null);
                    if (itemDTO.getStoreInfo() != null) {
                        ActivityItemStoreDTO storeInfo = itemDTO.getStoreInfo();
                        storeInfo.setId(null);
                        storeInfo.setActivityInfoId(null);
                        storeInfo.setActivityItemId(null);
                    }
                    if (CollUtil.isNotEmpty(itemDTO.getTsSplitByStoreList())) {
                        for (ActivityItemStoreDTO itemStoreDTO : itemDTO.getTsSplitByStoreList()) {
                            itemStoreDTO.setId(null);
                            itemStoreDTO.setActivityInfoId(null);
                            itemStoreDTO.setActivityItemId(null);
                        }
                    }
                }
            }
        }
    }

    /**
     * Saves an activity from the edit page in one transaction. A temporary save goes to the draft
     * path. Otherwise ids of copies are cleared, checkData validates the DTO and writes project
     * links into it, the main row is versioned and saved, item and store rows are replaced, the
     * extend records a RE_OPEN transition, and monthly split rows are rebuilt from the DTO items.
     * The time each step takes is logged in milliseconds.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public ActivityInfo save(ActivityDTO dto) {
        if (Boolean.TRUE.equals(dto.getIsTemporary())) {//如果是暂时保存
            return saveActivityInfoForTemporary(dto);
        }
        Long startTime = System.currentTimeMillis();
        // 清空id + 校验
        clearItemId(dto);
        long clearItemIdTime = System.currentTimeMillis();
        // checkData must run first. It throws on the first invalid field, and it also writes
        // projectItemCode, projectSplitCode and store attributes into the DTO, which the following
        // steps persist.
        checkData(dto);
        long checkDataTime = System.currentTimeMillis();
        // 保存活动
        ActivityInfo activityInfo = saveActivityInfo(dto);
        // saveActivityInfo may give the row a new id when a calculated version is copied. Item and
        // store rows are then saved under that final id, and the item save writes ids and item
        // codes back into the DTO.
        long saveActivityInfoTime = System.currentTimeMillis();
        // 保存活动列表
        saveActivityItemAndStore(dto, activityInfo);
        long saveActivityItemAndStoreTime = System.currentTimeMillis();
        // The extend compares RE_OPEN with the status just stored by saveActivityInfo, so only a
        // row saved as OPEN records a previous status here. The DTO-based split then uses the item
        // ids and codes that the item save wrote back into the DTO.
        saveOrUpdateActivityInfoExtend(activityInfo.getId(), ActivityStatusEnum.RE_OPEN.getCode(), null);
        long saveOrUpdateActivityInfoExtendTime = System.currentTimeMillis();
        // 序时账分摊
        splitTsByAggregate(dto.getActivityItemList(), activityInfo);
        long splitTsByAggregateTime = System.currentTimeMillis();
        log.info("clearItemId耗时：{}", clearItemIdTime - startTime);
        log.info("checkData耗时：{}", checkDataTime - clearItemIdTime);
        log.info("saveActivityInfo耗时：{}", saveActivityInfoTime - checkDataTime);
        log.info("saveActivityItemAndStore耗时：{}", saveActivityItemAndStoreTime - saveActivityInfoTime);
        log.info("saveOrUpdateActivityInfoExtend耗时：{}", saveOrUpdateActivityInfoExtendTime - saveActivityItemAndStoreTime);
        log.info("splitTsByAggregate耗时：{}", splitTsByAggregateTime - saveOrUpdateActivityInfoExtendTime);

        return activityInfo;
    }



	/**
	 * Saves several DTOs one after another without clearItemId or checkData. For each DTO the main
	 * row is saved, then items and stores, then an extend transition to WAITING when isApply is
	 * true or RE_OPEN otherwise, then split records rebuilt from the stored items. The three
	 * results are wrapped per DTO, in input order.
	 */
	@Override
	public List<ActivitySaveData> batchSave(List<ActivityDTO> dtoList, Boolean isApply) {
		return dtoList.stream().map( dto -> {
			// 费用主表
			ActivityInfo activityInfo = this.saveActivityInfo(dto);
			// 费用明细及上柜信息
			List<ActivityItem> activityItems = this.saveActivityItemAndStore(dto, activityInfo);
			// 更新活动扩展信息
			saveOrUpdateActivityInfoExtend(activityInfo.getId(),
					Boolean.TRUE.equals(isApply) ? ActivityStatusEnum.WAITING.getCode() : ActivityStatusEnum.RE_OPEN.getCode(), null);
			// 费用切分
			List<ActivitySplitTs> activitySplitTs = this.splitTsByAggregate(activityInfo.getId());
			// Each result keeps the saved main row, the inserted items and the split records that
			// were built, for the caller's import report or follow-up steps.
			return new ActivitySaveData(activityInfo, activityItems, activitySplitTs);
		}).collect(Collectors.toList());
	}

	/**
	 * Loads the main row by id and its extend by activity code, creates the extend when none
	 * exists, records a status transition and saves it. The main row must still hold the old
	 * status: when the new status differs, the old one and the row's last modified time become the
	 * previous highest status. WAITING raises the re-apply count and clears special approval.
	 * APPROVED raises the re-approval count and sets the last approval time. REJECTED sets only
	 * the last approval time.
	 */
	@Override
	public ActivityInfoExtend saveOrUpdateActivityInfoExtend(Long activityId, String status, TaskDTO dto) {
		ActivityInfo activityInfo = baseMapper.selectById(activityId);
		ActivityInfoExtend activityInfoExtend = activityInfoExtendMapper.selectOne(Wrappers.<ActivityInfoExtend>lambdaQuery()
				.eq(ActivityInfoExtend::getActivityCode, activityInfo.getActivityCode()));
		// 不存在即创建
		if (activityInfoExtend == null) {
			activityInfoExtend = ActivityInfoExtend.creatActivity(activityInfo);
		}
		// 原状态与新状态不一样，记录原状态及其时间
		if (!status.equals(activityInfo.getStatus())) {
			activityInfoExtend.setPreviousHighestStatus(activityInfo.getStatus());
			activityInfoExtend.setPreviousHighestStatusTime(activityInfo.getLastModifiedTime());
		}
		if (ActivityStatusEnum.WAITING.getCode().equals(status)) {
			// 再次申请（再次上报审批）次数+1
			activityInfoExtend.setNumberOfReApply(NumberUtil.increment(activityInfoExtend.getNumberOfReApply()));
			activityInfoExtend.setIsSpecialApproval(false);
		} else if (ActivityStatusEnum.APPROVED.getCode().equals(status)) {
			// 再次审批次数+1
			activityInfoExtend.setNumberOfReApprovals(NumberUtil.increment(activityInfoExtend.getNumberOfReApprovals()));
			// 最后审批时间
			activityInfoExtend.setLastApprovalTime(LocalDateTime.now());
			// The first approval stores the header's untaxed apply amount and the current time as
			// the original approval. Later approvals keep them, which is what isApproved tests.
			if (ObjectUtil.isEmpty(activityInfoExtend.getOriginalApprovedAmount())) {
				activityInfoExtend.setOriginalApprovedAmount(activityInfo.getApplyAmountWithoutTax());
				activityInfoExtend.setOriginalApprovedTime(LocalDateTime.now());
			}
		} else if (ActivityStatusEnum.REJECTED.getCode().equals(status)) {
			activityInfoExtend.setLastApprovalTime(LocalDateTime.now());
		}
		if (dto != null) {
			ActivityInfoExtend.approveActivity(activityInfoExtend, dto);
		}
		// The zone id is copied from the main row on every call, so the extend follows the
		// activity's zone.
		activityInfoExtend.setBusinessZoneId(activityInfo.getBusinessZoneId());
		activityInfoExtendMapper.saveOrUpdate(activityInfoExtend, getTokenUser());
		return activityInfoExtend;
	}

	// 保存费用明细及上柜信息（含版本控制）
	public List<ActivityItem> saveActivityItemAndStore(ActivityDTO dto, ActivityInfo activityInfo) {
		// 版本控制 - 是否为新版本
		Boolean isNewVersion = dto.getActivityInfo().getId() != null && !ObjectUtil.equals(dto.getActivityInfo().getId(), activityInfo.getId());
		// 需要存入的费用明细List
		List<ActivityItem> activityItems = new ArrayList<>();
		// 需要存入的上柜信息List
		List<ActivityItemStore> activityItemStores = new ArrayList<>();
		// 版本控制 - 上一版明细Map
		Map<String, ActivityItem> lastActivityItemMap = new HashMap<>();
		// 版本控制 - 存在历史版本，将历史版本数据写入Map
		if (isNewVersion) {
			// A new version is detected when the DTO's id differs from the saved row's id, meaning
			// saveActivityInfo inserted a copy. The previous version's items are then indexed by
			// item code, first row kept per code, so their conclusion status and close flag carry
			// over to the new rows.
			lastActivityItemMap.putAll(activityItemMapper.selectByActivityId(dto.getActivityInfo().getId()).stream()
					.collect(Collectors.toMap(ActivityItem::getActivityItemCode, Function.identity(), (v1, v2) -> v1)));
		}
		// 遍历费用明细行
		for (int i = 0; i < dto.getActivityItemList().size(); i++) {
			// Items are processed in DTO order. The position gives the item code again, so
			// reordering items in a request renumbers them.
			ActivityItemDTO activityItemDTO = dto.getActivityItemList().get(i);
			// 明细属于其他活动时清空ID
			if (activityItemDTO.getActivityId() != null && !ObjectUtil.equals(activityItemDTO.getActivityId(), activityInfo.getId())) {
				// An item id that belongs to another activity, as after a copy, is dropped before
				// the entity is built.
				activityItemDTO.setId(null);
			}
			ActivityItem activityItem = new ActivityItem(activityItemDTO);
			// 存在历史版本
			if (isNewVersion) {
				// New versions always get fresh item ids, because the previous version keeps its
				// own rows under the old activity id.
				activityItem.setId(IdWorker.getId());
				// The lookup uses the code sent in the DTO, which is still the previous code,
				// because the code is regenerated only further down.
				ActivityItem lastActivityItem = lastActivityItemMap.get(activityItemDTO.getActivityItemCode());
				if (lastActivityItem != null) {
					activityItem.setConclusionStatus(lastActivityItem.getConclusionStatus());
					activityItem.setIsClose(lastActivityItem.getIsClose());
				}
			}
			// 若页面传递closureStatus为空，默认为NONE
			if (StringUtils.isBlank(activityItem.getConclusionStatus())) {
				// A blank conclusion status becomes NONE, so every stored item has a status for
				// the closure logic to compare against.
				activityItem.setConclusionStatus(ClosureStatusEnum.NONE.getCode());
			}
			// 若页面传递是否已关闭为空，默认为false
			if (activityItem.getIsClose() == null) {
				// A missing close flag becomes false, which getActivityById also assumes when it
				// builds the status name.
				activityItem.setIsClose(false);
			}
			// Operator fields are stamped from the current token user before the rows are
			// inserted.
			activityItem.setOperationUser(getTokenUser(), true);
			// 保持Id一致
			activityItemDTO.setId(activityItem.getId());
			// 保持主Id一致
			activityItem.setActivityId(activityInfo.getId());
			// 设置费用明细期间，若有费用期间则按费用期间设置，无予活动期间一致
			if(activityItem.getExpenseStartDate() == null || activityItem.getExpenseEndDate() == null){
				activityItem.setExpenseStartDate(activityItem.getActivityStartDate());
				activityItem.setExpenseEndDate(activityItem.getActivityEndDate());
			}
			// 自动生成填充费用明细编号
			activityItem.setActivityItemCode(MessageFormat.format("{0}-{1,number,#000}",
					activityInfo.getActivityCode(), i + 1));
			// The generated code is written back to the DTO, so the DTO-based split stores the
			// same item code on its split rows.
			activityItemDTO.setActivityItemCode(activityItem.getActivityItemCode());
			// The conclusion deadline is cleared on save; getActivityById derives it from the
			// closure rule's buffer days when the activity is shown.
			activityItem.setConclusionDeadlineDate(null);
			activityItem.setBusinessZoneId(dto.getActivityInfo().getBusinessZoneId());
			// 存入storeList
			activityItem.setStoreList(activityItemDTO.getStoreInfo() != null ? activityItemDTO.getStoreInfo().getStoreList() : List.of());
			activityItems.add(activityItem);

			// 是否有上柜信息
			ActivityItemStoreDTO storeInfo = activityItemDTO.getStoreInfo();
			if (storeInfo != null) {
				ActivityItemStore activityItemStore = new ActivityItemStore(storeInfo);
				// Store rows get the same reset as their item when the item came from another
				// activity.
				if (activityItemDTO.getActivityId() != null && !ObjectUtil.equals(activityItemDTO.getActivityId(), activityInfo.getId())) {
					activityItemStore.setId(null);
				}
				activityItemStore.setActivityItemId(activityItem.getId());
				activityItemStore.setActivityInfoId(activityInfo.getId());
				activityItemStore.setTotalOrSplit(true);
				activityItemStore.setAccountGroupCode(activityItemDTO.getAccountGroupCode());
				activityItemStore.setAccountGroupName(activityItemDTO.getAccountGroupName());
				// Like items, store rows of a new version get fresh ids, so the previous version's
				// store rows stay intact.
				if (isNewVersion) {
					activityItemStore.setId(IdWorker.getId());
				}
				activityItemStore.setOperationUser(getTokenUser(), true);
				activityItemStore.setBusinessZoneId(dto.getActivityInfo().getBusinessZoneId());
				activityItemStores.add(activityItemStore);
			}

			// 是否存在切分上柜信息
			if (CollUtil.isNotEmpty(activityItemDTO.getTsSplitByStoreList())) {
				for (ActivityItemStoreDTO activityItemStoreDTO : activityItemDTO.getTsSplitByStoreList()) {
					// 切分上柜信息
					ActivityItemStore tsSplitByStore = new ActivityItemStore(activityItemStoreDTO);
					// ID设置
					if (activityItemDTO.getActivityId() != null && !ObjectUtil.equals(activityItemDTO.getActivityId(), activityInfo.getId())) {
						tsSplitByStore.setId(null);
					}
					tsSplitByStore.setActivityItemId(activityItem.getId());
					tsSplitByStore.setActivityInfoId(activityInfo.getId());
					tsSplitByStore.setTotalOrSplit(false);
					if (isNewVersion) {
						tsSplitByStore.setId(IdWorker.getId());
					}
					// 将按月切分金额按比例分配到当前上柜信息，舍去小数，差额加到第一个上
					List<TsSplitByDateDTO> tsSplitByDate = activityItemDTO.getTsSplitByDate();
					// 存在按月切分时
					if (CollUtil.isNotEmpty(tsSplitByDate)) {
						// 创建一个空的 List 用来接收拷贝的元素
						List<TsSplitByDateDTO> tsSplitByDateAndStore = new ArrayList<>();
						// 已分配金额合计
						BigDecimal amountWithTax = BigDecimal.ZERO;
						// Sums of the shares already given out, used to find the truncation
						// remainder for this store.
						BigDecimal amountWithoutTax = BigDecimal.ZERO;
						// 遍历按月切分数据
						for (TsSplitByDateDTO tsSplitByDateDTO : tsSplitByDate) {
							// Each month's share for this store is store amount × month amount ÷
							// item amount, truncated to 2 decimals. For example, item 100.00 split
							// 33.33 and 66.67 with store 30.00 gives 9.99 and 20.00, summing
							// 29.99; the first month then gets the missing 0.01 and becomes 10.00.
							TsSplitByDateDTO tsSplitByDateAndStoreDTO = new TsSplitByDateDTO();
							// 相同年月
							tsSplitByDateAndStoreDTO.setYearMonth(tsSplitByDateDTO.getYearMonth());
							// 分配金额 = 上柜金额 × 当月金额 / 明细金额
							tsSplitByDateAndStoreDTO.setTsWithTax(tsSplitByStore.getAmountWithTax().multiply(tsSplitByDateDTO.getTsWithTax())
									.divide(activityItemDTO.getAmountWithTax(), 2, RoundingMode.DOWN));
							tsSplitByDateAndStoreDTO.setTsWithoutTax(tsSplitByStore.getAmountWithoutTax().multiply(tsSplitByDateDTO.getTsWithoutTax())
									.divide(activityItemDTO.getAmountWithoutTax(), 2, RoundingMode.DOWN));
							// 存入List
							tsSplitByDateAndStore.add(tsSplitByDateAndStoreDTO);
							// 算总的
							amountWithTax = amountWithTax.add(tsSplitByDateAndStoreDTO.getTsWithTax());
							amountWithoutTax = amountWithoutTax.add(tsSplitByDateAndStoreDTO.getTsWithoutTax());
						}
						// 将差值加入第一个元素中
						tsSplitByDateAndStore.get(0).setTsWithTax(activityItemStoreDTO.getAmountWithTax()
								.subtract(amountWithTax)
								.add(tsSplitByDateAndStore.get(0).getTsWithTax()));
						// The untaxed remainder is added to the first month in the same way,
						// measured against the store DTO's untaxed total, so each store's monthly
						// split adds up to its own amounts.
						tsSplitByDateAndStore.get(0).setTsWithoutTax(activityItemStoreDTO.getAmountWithoutTax()
								.subtract(amountWithoutTax)
								.add(tsSplitByDateAndStore.get(0).getTsWithoutTax()));
						// 存入当前存放切分表
						tsSplitByStore.setTsSplitByDate(tsSplitByDateAndStore);
					}
					tsSplitByStore.setOperationUser(getTokenUser(), true);
					tsSplitByStore.setBusinessZoneId(dto.getActivityInfo().getBusinessZoneId());
					activityItemStores.add(tsSplitByStore);
				}
			}
		}
		// 删除旧数据
		deleteActivityItemAndStore(activityInfo.getId());
		// 插入明细
		if (CollUtil.isNotEmpty(activityItems)) {
			// All current item and store rows of this activity id were hard-deleted just before,
			// then the rebuilt lists are inserted. For a new version the id is new, so none of the
			// previous version's rows are removed.
			activityItemService.batchInsert(activityItems);
		}
		// 插入上柜信息
		if (CollUtil.isNotEmpty(activityItemStores)) {
			activityItemStoreMapper.batchInsert(activityItemStores);
		}
		return activityItems;
	}

	/**
	 * Hard-deletes the item and store rows of one activity id through the mappers' real delete
	 * methods. Split records and rows of other versions are left alone.
	 */
	public void deleteActivityItemAndStore(Long activityId) {
		// 删除明细
		activityItemMapper.realDeleteByActivityId(activityId);
		// 删除上柜信息
		activityItemStoreMapper.realDeleteByActivityId(activityId);
	}




    /**
     * 校验数据
     */
    @Override
    public void checkData(ActivityDTO dto) {
        // Validates a full save and stops at the first problem by throwing. Header fields are
        // checked first. Reference data is then loaded in bulk: allowed expense types, mechanisms,
        // cost centers, channels, account groups, sold-to customers, vendors, ship-to parties,
        // project items, ranges and hierarchies, expense settings and stores. Each item is checked
        // against that data. The method also writes projectItemCode, projectSplitCode and store
        // attributes into the DTO, and the save steps persist them.
        Asserts.fail(dto.getActivityInfo() == null, "活动主信息不能为空");
        ActivityInfoDTO activityInfo = dto.getActivityInfo();
        //专项费校验
        String param = FeignUtil.data(sysClient.getParamValueByCode("ActivityMustProject"));
        Asserts.fail("1".equals(param) && StrUtil.isBlank(activityInfo.getProjectCode()), "专项项目号不能为空");
        //有方案的，校验方案存在；无方案的，预算模板编码、事业部编码、项目主题编码必填
        if(StringUtils.isNotBlank(activityInfo.getProjectCode())){
            // With a project, the project must exist. Without one, budget template, BO code and
            // project theme must all be given instead.
            ProjectInfo projectInfo = projectService.getProjectInfo(activityInfo.getProjectCode());
            Asserts.fail(projectInfo == null, "方案不存在");
        } else {
            Asserts.fail(StringUtils.isBlank(activityInfo.getBudgetTemplateCode()), MessageFormat.format(I18nUtil.getMessage("{0}不能为空"), I18nUtil.getMessage("budgetTemplateCode")));
            Asserts.fail(StringUtils.isBlank(activityInfo.getBoCode()), MessageFormat.format(I18nUtil.getMessage("{0}不能为空"), I18nUtil.getMessage("boCode")));
            Asserts.fail(StringUtils.isBlank(activityInfo.getProjectThemeCode()), MessageFormat.format(I18nUtil.getMessage("{0}不能为空"), I18nUtil.getMessage("projectThemeCode")));
        }
        if(StringUtils.isBlank(activityInfo.getActivityName())){
            Asserts.fail(true, "活动名称不能为空");
        }

        if(StringUtils.isNotBlank(activityInfo.getProjectCode()) && StringUtils.isBlank(activityInfo.getProjectName())) {
            Asserts.fail(true, "projectName不能为空");
        }

        // The null checks come before isAfter, so a missing date fails with its own message
        // instead of a null dereference. The same order is used for activity dates below.
        if(activityInfo.getExpenseStartDate() == null || activityInfo.getExpenseEndDate() == null){
            Asserts.fail(true, "费用日期不能为空");
        }

        if(activityInfo.getExpenseStartDate().isAfter(activityInfo.getExpenseEndDate())) {
            Asserts.fail(true, "开始日期不能大于结束日期");
        }

        if(activityInfo.getActivityStartDate() == null || activityInfo.getActivityEndDate() == null){
            Asserts.fail(true, "费用日期不能为空");
        }

        if(activityInfo.getActivityStartDate().isAfter(activityInfo.getActivityEndDate())) {
            Asserts.fail(true, "开始日期不能大于结束日期");
        }
        if(CollUtil.isEmpty(dto.getActivityItemList())) {
            Asserts.fail(true, "活动条款信息不能为空");
        }
        // Expense types allowed for the activity type and project under function code 40101, keyed
        // by expense code with the first kept. An item whose code is not here fails below.
        Map<String, DataSupportExpenseVO> expenseTypeMap = activityDataSupportService.getExpenseData(activityInfo.getType(), activityInfo.getProjectCode(), null, "40101").stream()
                .collect(Collectors.toMap(DataSupportExpenseVO::getExpenseCode, Function.identity() , (v1, v2)-> v1));

        Map<String, String> activityMechanismMap = activityDataSupportService.getActivityMechanism(null).stream()
                .collect(Collectors.toMap(DataSupportMechanismVO::getActivityMechanismCode, DataSupportMechanismVO::getActivityMechanismName , (v1, v2)-> v1));

        Map<String, String> costCenterCodeMap = activityDataSupportService.getCostCenterList(null).stream().collect(Collectors.toMap(CostCenterVO::getCostCenterCode, CostCenterVO::getCostCenterName, (v1,v2)->v1));

        // These maps stay empty when no item gives the matching code, so the remote lookups below
        // run only for codes that are actually present.
        Map<String, ChannelVO> channelMap = new HashMap<>();
        Map<String, AccountGroupVO> accountGroupMap = new HashMap<>();
        Map<String, CustomerVO> soldToMap = new HashMap<>();
        Map<String, ShipVO> shipMap = new HashMap<>();
        Map<String, VendorVO> vendorMap = new HashMap<>();
        List<String> channelCodeList = new ArrayList<>();
        List<String> accountGroupCodeList = new ArrayList<>();
        List<String> soldToCodeList = new ArrayList<>();
        List<String> vendorCodeList = new ArrayList<>();
        List<String> shipCodeList = new ArrayList<>();
        dto.getActivityItemList().forEach(item -> {
            if(StringUtils.isNotBlank(item.getChannelCode())){
                channelCodeList.add(item.getChannelCode());
            }
            if(StringUtils.isNotBlank(item.getAccountGroupCode())){
                accountGroupCodeList.add(item.getAccountGroupCode());
            }
            if(StringUtils.isNotBlank(item.getSoldToCode())){
                soldToCodeList.add(item.getSoldToCode());
            }
            if(StringUtils.isNotBlank(item.getVendorCode())){
                vendorCodeList.add(item.getVendorCode());
            }
            if(StringUtils.isNotBlank(item.getShipToCode())){
                shipCodeList.add(item.getShipToCode());
            }
        });
        if(CollUtil.isNotEmpty(channelCodeList)){
            channelMap = FeignUtil.data(customerRelatedClient.getChannelListByCodes(channelCodeList)).stream().collect(Collectors.toMap(ChannelVO::getChannelCode, Function.identity() , (v1, v2)-> v1));
        }
        if(CollUtil.isNotEmpty(accountGroupCodeList)){
            accountGroupMap = FeignUtil.data(customerRelatedClient.queryAccountGroupByCodes(accountGroupCodeList)).stream().collect(Collectors.toMap(AccountGroupVO::getAccountGroupCode, Function.identity() , (v1, v2)-> v1));
        }
        if(CollUtil.isNotEmpty(soldToCodeList)){
            soldToMap = FeignUtil.data(customerRelatedClient.queryCustomerByCode(soldToCodeList)).stream().collect(Collectors.toMap(CustomerVO::getSoldToCode, Function.identity() , (v1, v2)-> v1));
        }
        if(CollUtil.isNotEmpty(vendorCodeList)){
            vendorMap = FeignUtil.data(customerRelatedClient.queryVendorByVendorCodes(vendorCodeList)).stream().collect(Collectors.toMap(VendorVO::getVendorCode, Function.identity() , (v1, v2)-> v1));
        }
        // Ship-to parties come from a list call with pagination switched off, and the first entry
        // per ship-to code is kept.
        if(CollUtil.isNotEmpty(shipCodeList)){
            ShipQueryDTO shipQueryDTO = new ShipQueryDTO();
            shipQueryDTO.setShipToCodes(shipCodeList);
            shipQueryDTO.nonPagination();
            List<ShipVO> datas = FeignUtil.<PageResult<ShipVO>>data(customerRelatedClient.queryShipList(shipQueryDTO)).getDatas();
            shipMap = datas.stream().collect(Collectors.toMap(ShipVO::getShipToCode, Function.identity() , (v1, v2)-> v1));
        }
        Map<String, ProjectItem> projectItemMap = new HashMap<>();
        Map<Long, ProjectRangeVO> projectRangeMap = new HashMap<>();
        List<ProjectItemHierarchy> projectItemHierarchies = new ArrayList<>();
        List<String> expenseTypeCodes =dto.getActivityItemList().stream().map(ActivityItemDTO::getExpenseTypeCode).distinct().collect(Collectors.toList());
        // Project items, ranges and item hierarchies are loaded only when a project is given.
        // Ranges are keyed by project item id, and each item reaches its range through the project
        // item of its expense type.
        if(StringUtils.isNotEmpty(activityInfo.getProjectCode())){
            projectItemMap.putAll(projectService.getProjectItemList(activityInfo.getProjectCode(), expenseTypeCodes).stream().collect(Collectors.toMap(ProjectItem::getExpenseTypeCode, item->item , (v1, v2)-> v1)));
            projectRangeMap.putAll(projectService.getProjectRangeList(activityInfo.getProjectCode(), expenseTypeCodes).stream().collect(Collectors.toMap(ProjectRangeVO::getProjectItemId, item->item , (v1, v2)-> v1)));
            projectItemHierarchies.addAll(projectService.selectItemHierarchy(activityInfo.getProjectCode(), expenseTypeCodes));
        }
        //费用类型设置信息

        List<DcExpenseTypeSettingsVO> expenseTypeSettingsList = expenseRelatedClient.querySettingsListByExpenseCodes(expenseTypeCodes, 1).getData();

        // Store codes from every item's total store row are collected into one list, so the store
        // master data is fetched in a single call.
        List<String> storeCodes = dto.getActivityItemList().stream().filter(item->item.getStoreInfo()!=null && CollUtil.isNotEmpty(item.getStoreInfo().getStoreList())).flatMap(item->item.getStoreInfo().getStoreList().stream()).distinct().collect(Collectors.toList());
        storeCodes.add("");
        // Stores are requested with status 1 and their customers, for all collected codes at once,
        // and later filtered per item in memory.
        StoreQueryDTO storeQueryDTO = new StoreQueryDTO();
        storeQueryDTO.setStatus("1");
        storeQueryDTO.setCurrent(0);
        storeQueryDTO.setPageSize(-1);
        storeQueryDTO.setWithCustomer(true);
        storeQueryDTO.setStoreCodes(storeCodes);
        List<StoreVO> storeVOList = FeignUtil.<PageResult<StoreVO>>data(customerRelatedClient.storeList(storeQueryDTO)).getDatas();

        for(ActivityItemDTO activityItemDTO: dto.getActivityItemList()){
            // The message prefix uses the DTO's own index field rather than the loop position, so
            // errors point at the row number the client sent.
            String itemIndex = MessageFormat.format(I18nUtil.getMessage("明细行{0}"), activityItemDTO.getIndex());
            DataSupportExpenseVO expenseType = expenseTypeMap.get(activityItemDTO.getExpenseTypeCode());
            Asserts.fail(expenseType == null, itemIndex + MessageFormat.format(I18nUtil.getMessage("{0}错误"), I18nUtil.getMessage("expenseTypeCode")));
            // Every item must carry a monthly split before amounts are compared.
            Asserts.fail(CollUtil.isEmpty(activityItemDTO.getTsSplitByDate()), itemIndex + MessageFormat.format(I18nUtil.getMessage("{0}不能为空"), I18nUtil.getMessage("tsSplitByDate")));
            ProjectItem projectItem = null;
            // An empty range object is the default, so the range checks below pass when no project
            // range applies. Each range check acts only when its list is non-empty.
            ProjectRangeVO projectRange = new ProjectRangeVO();
            if(StringUtils.isNotEmpty(activityInfo.getProjectCode()) && StringUtils.isNotEmpty(activityItemDTO.getExpenseTypeCode())){
                projectItem = projectItemMap.get(activityItemDTO.getExpenseTypeCode());
                if(projectItem!=null && projectRangeMap.containsKey(projectItem.getId())){
                    projectRange = projectRangeMap.get(projectItem.getId());
                }
            }
            Asserts.fail(activityItemDTO.getAmountWithTax() == null, itemIndex + MessageFormat.format(I18nUtil.getMessage("{0}不能为空"), I18nUtil.getMessage("amountWithTax")));
            Asserts.fail(activityItemDTO.getTaxRate() == null, itemIndex + MessageFormat.format(I18nUtil.getMessage("{0}不能为空"), I18nUtil.getMessage("taxRate")));
            Asserts.fail(activityItemDTO.getRatio() == null, itemIndex + MessageFormat.format(I18nUtil.getMessage("{0}不能为空"), I18nUtil.getMessage("ratio")));
            Asserts.fail(activityItemDTO.getSalesForecast() == null, itemIndex + MessageFormat.format(I18nUtil.getMessage("{0}不能为空"), I18nUtil.getMessage("salesForecast")));
            Asserts.fail(StringUtils.isBlank(activityItemDTO.getHierarchyCode()), itemIndex + MessageFormat.format(I18nUtil.getMessage("{0}不能为空"), I18nUtil.getMessage("hierarchyCode")));
            if(activityItemDTO.getExpenseStartDate() == null || activityItemDTO.getExpenseEndDate() == null){
                Asserts.fail(true, itemIndex + MessageFormat.format(I18nUtil.getMessage("{0}不能为空"), I18nUtil.getMessage("expenseDate")));
            }
            Asserts.fail(activityItemDTO.getExpenseStartDate().isAfter(activityItemDTO.getExpenseEndDate()), itemIndex + "活动条款起止时间开始日期不能大于结束日期");
            // Item expense dates must lie within the header's expense dates, with both ends
            // inclusive.
            Asserts.fail(activityItemDTO.getExpenseStartDate().isBefore(activityInfo.getExpenseStartDate()) || activityItemDTO.getExpenseEndDate().isAfter(activityInfo.getExpenseEndDate()), itemIndex + "活动条款起止时间不能超出活动起止时间");
            if(projectItem!=null){
                // The project item code is stored on the DTO here, and the item dates must also
                // lie within the project item's dates.
                activityItemDTO.setProjectItemCode(projectItem.getItemCode());
                Asserts.fail(activityItemDTO.getExpenseStartDate().isBefore(projectItem.getStartDate()) || activityItemDTO.getExpenseEndDate().isAfter(projectItem.getEndDate()), itemIndex + I18nUtil.getMessage("活动条款起止时间不能超出方案条款起止时间"));
            }
            Asserts.fail(StringUtils.isEmpty(activityItemDTO.getExpenseTypeCode()) || StringUtils.isEmpty(activityItemDTO.getExpenseTypeName()), itemIndex + MessageFormat.format(I18nUtil.getMessage("{0}不能为空"), I18nUtil.getMessage("expenseTypeCode")));
            if(StringUtils.isNotBlank(activityItemDTO.getActivityMechanism())){
                Asserts.fail(!activityMechanismMap.containsKey(activityItemDTO.getActivityMechanism()), itemIndex + MessageFormat.format(I18nUtil.getMessage("{0}错误"), I18nUtil.getMessage("activityMechanism")));
            }
            Asserts.fail(StringUtils.isEmpty(activityItemDTO.getCostCenterCode()) || StringUtils.isEmpty(activityItemDTO.getCostCenterName()), itemIndex + MessageFormat.format(I18nUtil.getMessage("{0}不能为空"), I18nUtil.getMessage("costCenterCode")));
            Asserts.fail(!costCenterCodeMap.containsKey(activityItemDTO.getCostCenterCode()), itemIndex + MessageFormat.format(I18nUtil.getMessage("{0}错误"), I18nUtil.getMessage("costCenterCode")));
            Asserts.fail(StringUtils.isEmpty(activityItemDTO.getChannelCode()) || StringUtils.isEmpty(activityItemDTO.getChannelName()), itemIndex + MessageFormat.format(I18nUtil.getMessage("{0}不能为空"), I18nUtil.getMessage("channelCode")));
            ChannelVO channelVO = channelMap.get(activityItemDTO.getChannelCode());
            Asserts.fail(channelVO == null, itemIndex + MessageFormat.format(I18nUtil.getMessage("{0}错误"), I18nUtil.getMessage("channelCode")));
            // A range check rejects a code only when the project range lists values for that
            // dimension and the code is not among them.
            Asserts.fail(CollUtil.isNotEmpty(projectRange.getChannelRange()) && !projectRange.getChannelRange().contains(channelVO.getChannelCode()), itemIndex + MessageFormat.format(I18nUtil.getMessage("{0}超出方案限定范围"), "channelCode"));

            DataSupportExpenseVO dataSupportExpenseVO = expenseTypeMap.get(activityItemDTO.getExpenseTypeCode());

            Asserts.fail(StringUtils.isEmpty(activityItemDTO.getCalculationType()), itemIndex + MessageFormat.format(I18nUtil.getMessage("{0}不能为空"), I18nUtil.getMessage("calculationType")));

            // The expense type must have conditions and the item's calculation type must be one of
            // them. When that condition has sales bases, calcSalesBasis is required and must be
            // one of their codes.
            Asserts.fail(CollUtil.isEmpty(dataSupportExpenseVO.getExpenseConditionList()), itemIndex + MessageFormat.format(I18nUtil.getMessage("{0}错误"), I18nUtil.getMessage("calculationType")));

            Map<String, DataSupportExpenseVO.DataSupportConditionVO> conditionVOMap = dataSupportExpenseVO.getExpenseConditionList().stream().collect(Collectors.toMap(DataSupportExpenseVO.DataSupportConditionVO::getCalculationType, Function.identity() , (v1, v2)-> v1));

            DataSupportExpenseVO.DataSupportConditionVO conditionVO = conditionVOMap.get(activityItemDTO.getCalculationType());

            Asserts.fail(conditionVO == null, itemIndex + MessageFormat.format(I18nUtil.getMessage("{0}错误"), I18nUtil.getMessage("calculationType")));

            if(CollUtil.isNotEmpty(conditionVO.getSalesBaseList())){
                Asserts.fail(StringUtils.isEmpty(activityItemDTO.getCalcSalesBasis()), itemIndex + MessageFormat.format(I18nUtil.getMessage("{0}不能为空"), I18nUtil.getMessage("calcSalesBasis")));
                List<DataSupportVO> calcSalesBasisList = conditionVO.getSalesBaseList().stream().filter(item->item.getCode().equals(activityItemDTO.getCalcSalesBasis())).collect(Collectors.toList());
                Asserts.fail(CollUtil.isEmpty(calcSalesBasisList), itemIndex + MessageFormat.format(I18nUtil.getMessage("{0}错误"), I18nUtil.getMessage("calcSalesBasis")));
            }
 
            if(StringUtils.isNotEmpty(activityItemDTO.getHierarchyCode())){
                Asserts.fail(CollUtil.isNotEmpty(projectRange.getHierarchyRange()) && !projectRange.getHierarchyRange().contains(activityItemDTO.getHierarchyCode()), itemIndex + MessageFormat.format(I18nUtil.getMessage("{0}超出方案限定范围"), "hierarchyCode"));
            }
            if(StringUtils.isNotEmpty(activityItemDTO.getAccountGroupCode())){
                AccountGroupVO accountGroupVO = accountGroupMap.get(activityItemDTO.getAccountGroupCode());
                Asserts.fail(accountGroupVO == null, itemIndex + MessageFormat.format(I18nUtil.getMessage("{0}错误"), I18nUtil.getMessage("accountGroupCode")));
                Asserts.fail(CollUtil.isNotEmpty(projectRange.getAccountGroupRange()) && !projectRange.getAccountGroupRange().contains(accountGroupVO.getAccountGroupCode()), itemIndex + MessageFormat.format(I18nUtil.getMessage("{0}超出方案限定范围"), "accountGroupCode"));
            }
            if(StringUtils.isNotEmpty(activityItemDTO.getSoldToCode())){
                CustomerVO customerVO = soldToMap.get(activityItemDTO.getSoldToCode());
                Asserts.fail(customerVO == null, itemIndex + MessageFormat.format(I18nUtil.getMessage("{0}错误"), I18nUtil.getMessage("soldToCode")));
                Asserts.fail(CollUtil.isNotEmpty(projectRange.getSoldToRange()) && !projectRange.getSoldToRange().contains(customerVO.getSoldToCode()), itemIndex + MessageFormat.format(I18nUtil.getMessage("{0}超出方案限定范围"), "soldToCode"));
                Asserts.fail(CollUtil.isNotEmpty(projectRange.getDistributorTypeRange()) && !projectRange.getDistributorTypeRange().contains(customerVO.getDistributorType()), itemIndex + MessageFormat.format(I18nUtil.getMessage("{0}超出方案限定范围"), "soldToCode"));
                // A sold-to customer's cost center must equal the item's cost center when one is
                // given.
                Asserts.fail(StringUtils.isNotBlank(activityItemDTO.getCostCenterCode()) && !activityItemDTO.getCostCenterCode().equals(customerVO.getCostCenter()), itemIndex + I18nUtil.getMessage("经销商和成本中心没有关联关系"));
                if(StringUtils.isNotBlank(activityItemDTO.getAccountGroupCode())){
                    AccountGroupVO accountGroupVO = accountGroupMap.get(activityItemDTO.getAccountGroupCode());
                    // With an account group, the group's sold-to list must contain the item's
                    // sold-to code.
                    Asserts.fail(accountGroupVO == null || accountGroupVO.getSoldToCodes() == null || !accountGroupVO.getSoldToCodes().contains(activityItemDTO.getSoldToCode()), itemIndex + I18nUtil.getMessage("经销商和KA系统/平台没有关联关系"));
                }
                if(StringUtils.isNotEmpty(activityItemDTO.getShipToCode())){
                    ShipVO shipVO = shipMap.get(activityItemDTO.getShipToCode());
                    // The ship-to party's customers must include the item's sold-to code.
                    Asserts.fail(shipVO == null || shipVO.getCustomers()==null || !shipVO.getCustomers().stream().map(CommonVO::getCode).collect(Collectors.toList()).contains(activityItemDTO.getSoldToCode()), itemIndex + I18nUtil.getMessage("送达方与经销商没有关联关系"));
                }
            }
            // At least one of sold-to and vendor is required. With both, the vendor's customer
            // code must equal the sold-to code.
            Asserts.fail(StringUtils.isEmpty(activityItemDTO.getSoldToCode()) && StringUtils.isEmpty(activityItemDTO.getVendorCode()), itemIndex + I18nUtil.getMessage("经销商与供应商必填一个"));
            if(StringUtils.isNotEmpty(activityItemDTO.getVendorCode())){
                VendorVO vendorVO = vendorMap.get(activityItemDTO.getVendorCode());
                Asserts.fail(vendorVO == null, itemIndex + MessageFormat.format(I18nUtil.getMessage("{0}错误"), I18nUtil.getMessage("vendorCode")));
                Asserts.fail(StringUtils.isNotBlank(activityItemDTO.getSoldToCode())&&!activityItemDTO.getSoldToCode().equals(vendorVO.getCustomerCode()), itemIndex + I18nUtil.getMessage("供应商和经销商没有关联关系"));
            }
            //按照时间费用分解申请含税金额合计等于活动条款申请含税金额
            //按照时间费用分解申请未税金额合计等于活动条款申请未税金额
            if (CollUtil.isNotEmpty(activityItemDTO.getTsSplitByDate())){
                // Monthly parts must be non-null and non-negative and must add up exactly to the
                // item amounts. compareTo ignores scale, so 10.0 and 10.00 count as equal: 40.00 +
                // 60.00 against 100.00 passes, while 40.00 + 59.99 fails.
                BigDecimal amountWithTax = BigDecimal.ZERO;
                BigDecimal amountWithoutTax = BigDecimal.ZERO;
                for (TsSplitByDateDTO tsSplitByDateDTO : activityItemDTO.getTsSplitByDate()) {
                    Asserts.fail(tsSplitByDateDTO.getTsWithoutTax() == null || tsSplitByDateDTO.getTsWithoutTax().compareTo(BigDecimal.ZERO) < 0, itemIndex + "按月分解未税金额错误");
                    Asserts.fail(tsSplitByDateDTO.getTsWithTax() == null || tsSplitByDateDTO.getTsWithTax().compareTo(BigDecimal.ZERO) < 0, itemIndex + "按月分解含税金额错误");
                    amountWithTax = amountWithTax.add(tsSplitByDateDTO.getTsWithTax());
                    amountWithoutTax = amountWithoutTax.add(tsSplitByDateDTO.getTsWithoutTax());
                }
                Asserts.fail(amountWithTax.compareTo(activityItemDTO.getAmountWithTax()) != 0, itemIndex + "按时间费用分解含税总金额不等于活动条款申请含税金额");
                Asserts.fail(amountWithoutTax.compareTo(activityItemDTO.getAmountWithoutTax()) != 0, itemIndex + "按时间费用分解未税总金额不等于活动条款申请未税金额");
            }
            //产品标签类型必填
            Asserts.fail(StringUtils.isBlank(activityItemDTO.getMaterialTagType()), itemIndex + MessageFormat.format(I18nUtil.getMessage("{0}不能为空"), I18nUtil.getMessage("materialTagType")));
            //按费用类型设置校验产品颗粒度
            List<DcExpenseTypeSettingsVO> expenseTypeSettingsVOList = expenseTypeSettingsList.stream().filter(item -> StringUtils.equals(item.getExpenseCode(), activityItemDTO.getExpenseTypeCode())
                    && (StringUtils.isBlank(item.getChannelCode()) || StringUtils.equals(item.getChannelCode(), activityItemDTO.getChannelCode()))
                    && (StringUtils.isBlank(item.getActivityMechanismCode()) || StringUtils.equals(item.getActivityMechanismCode(), activityItemDTO.getActivityMechanism()))).collect(Collectors.toList());
            // Only the first matching setting is used. A setting matches on expense code and,
            // where it names a channel or mechanism, on that value too.
            if (CollUtil.isNotEmpty(expenseTypeSettingsVOList)) {
                DcExpenseTypeSettingsVO dcExpenseTypeSettingsVO = expenseTypeSettingsVOList.get(0);
                // A setting with isChooseAll N rules out the ALL material type.
                Asserts.fail(activityItemDTO.getMaterialTagType().equals(MaterialSelectEnum.ALL.getCode()) && "N".equals(dcExpenseTypeSettingsVO.getIsChooseAll()), itemIndex + I18nUtil.getMessage("方案类型设置产品颗粒度不能选全部"));
                // A product level other than blank or -1 limits the tag type. Level 4 allows only
                // SKU. Any other level needs brand, category, sub-category or SKU, with a type
                // code that is not smaller than the level when compared as strings.
                if(StringUtils.isNotBlank(dcExpenseTypeSettingsVO.getProductLevel()) && !"-1".equals(dcExpenseTypeSettingsVO.getProductLevel())) {
                    if(!"4".equals(dcExpenseTypeSettingsVO.getProductLevel())) {
                        Asserts.fail(!Arrays.asList(MaterialSelectEnum.BRAND.getCode(), MaterialSelectEnum.CATEGORY.getCode(), MaterialSelectEnum.SUB_CATEGORY.getCode(), MaterialSelectEnum.SKU.getCode()).contains(activityItemDTO.getMaterialTagType()) || activityItemDTO.getMaterialTagType().compareTo(dcExpenseTypeSettingsVO.getProductLevel()) < 0, itemIndex + I18nUtil.getMessage("产品颗粒度超出方案类型设置限定范围"));
                    } else {
                        Asserts.fail(!MaterialSelectEnum.SKU.getCode().equals(activityItemDTO.getMaterialTagType()), itemIndex + I18nUtil.getMessage("产品颗粒度超出方案类型设置限定范围"));
                    }
                }
            }
            // 条款关联方案条款信息
            if(StringUtils.isNotBlank(activityInfo.getProjectCode())) {
                // The first project hierarchy row with the same project item, the same hierarchy
                // code and a covering product scope gives the item its project split code. Without
                // such a row the item fails.
                for (ProjectItemHierarchy projectItemHierarchy : projectItemHierarchies) {
                    if(projectItem != null && ObjectUtil.equals(projectItemHierarchy.getItemId(), projectItem.getId()) && StringUtils.equals(projectItemHierarchy.getHierarchyCode(), activityItemDTO.getHierarchyCode()) && skuEquals(activityItemDTO, projectItemHierarchy)) {
                        activityItemDTO.setProjectSplitCode(projectItemHierarchy.getSplitRowNum());
                        break;
                    }
                }
                Asserts.fail(StringUtils.isBlank(activityItemDTO.getProjectSplitCode()), itemIndex + I18nUtil.getMessage("产品匹配不到方案分解信息"));
            }
            // When the expense type's sfaPerform flag is true, the total store row must list at
            // least one store.
            Asserts.fail(Boolean.TRUE.equals(expenseType.getSfaPerform()) && (activityItemDTO.getStoreInfo() == null || CollUtil.isEmpty(activityItemDTO.getStoreInfo().getStoreList())) , itemIndex + MessageFormat.format(I18nUtil.getMessage("{0}不能为空"), I18nUtil.getMessage("storeInfo")));
            if(activityItemDTO.getStoreInfo() != null){
                Map<String, StoreVO> storeVOMap = new HashMap<>();
                if(CollUtil.isNotEmpty(activityItemDTO.getStoreInfo().getStoreList())){
                    // A copy of projectRange for the lambda, which needs an effectively final
                    // variable.
                    ProjectRangeVO finalProjectRange = projectRange;
                    // Candidate stores must belong to the item's sold-to customer and account
                    // group when those are set, and to the project's store range when one is
                    // listed. Every chosen store code must be among them.
                    List<StoreVO> storeList = storeVOList.stream().filter(item -> (StringUtils.isBlank(activityItemDTO.getSoldToCode()) || (item.getCustomerVOS() != null && item.getCustomerVOS().stream().anyMatch(customerVO1 -> StringUtils.equals(customerVO1.getCode(), activityItemDTO.getSoldToCode() )))) &&
                            (StringUtils.isBlank( activityItemDTO.getAccountGroupCode()) || StringUtils.equals( activityItemDTO.getAccountGroupCode(), item.getAccountGroupCode())) &&
                            (CollUtil.isEmpty(finalProjectRange.getStoreRange()) || finalProjectRange.getStoreRange().contains(item.getStoreCode()))).collect(Collectors.toList());
                    storeVOMap.putAll(storeList.stream().collect(Collectors.toMap(StoreVO::getStoreCode, Function.identity() , (v1, v2)-> v1)));
                    for (String storeCode : activityItemDTO.getStoreInfo().getStoreList()) {
                        Asserts.fail(!storeVOMap.containsKey(storeCode) , itemIndex + MessageFormat.format(I18nUtil.getMessage("{0}超出方案限定范围"), "storeCode"));
                    }
                }
                // Each attribute list on the store info must be a subset of the matching project
                // range when both are present.
                Asserts.fail(activityItemDTO.getStoreInfo().getStoreAreaLevel() != null && CollUtil.isNotEmpty(projectRange.getStoreAreaLevelRange()) && !new HashSet<>(projectRange.getStoreAreaLevelRange()).containsAll(activityItemDTO.getStoreInfo().getStoreAreaLevel().stream().map(CodeNameDTO::getCode).collect(Collectors.toList())) , itemIndex + MessageFormat.format(I18nUtil.getMessage("{0}超出方案限定范围"), "storeAreaLevel"));
                Asserts.fail(activityItemDTO.getStoreInfo().getStoreLocationAttribute() != null && CollUtil.isNotEmpty(projectRange.getStoreStatsRange()) && !new HashSet<>(projectRange.getStoreStatsRange()).containsAll(activityItemDTO.getStoreInfo().getStoreLocationAttribute().stream().map(CodeNameDTO::getCode).collect(Collectors.toList())) , itemIndex + MessageFormat.format(I18nUtil.getMessage("{0}超出方案限定范围"), "storeLocationAttribute"));
                Asserts.fail(activityItemDTO.getStoreInfo().getStoreCityLevel() != null && CollUtil.isNotEmpty(projectRange.getStoreCityLevelRange()) && !new HashSet<>(projectRange.getStoreCityLevelRange()).containsAll(activityItemDTO.getStoreInfo().getStoreCityLevel().stream().map(CodeNameDTO::getCode).collect(Collectors.toList())) , itemIndex + MessageFormat.format(I18nUtil.getMessage("{0}超出方案限定范围"), "storeCityLevel"));
                Asserts.fail(activityItemDTO.getStoreInfo().getStoreRetailAttribute() != null && CollUtil.isNotEmpty(projectRange.getStoreRetailAttributeRange()) && !new HashSet<>(projectRange.getStoreRetailAttributeRange()).containsAll(activityItemDTO.getStoreInfo().getStoreRetailAttribute().stream().map(CodeNameDTO::getCode).collect(Collectors.toList())) , itemIndex + MessageFormat.format(I18nUtil.getMessage("{0}超出方案限定范围"), "storeRetailAttribute"));

                if (CollUtil.isNotEmpty(activityItemDTO.getTsSplitByStoreList())) {
                    // With per-store splits there must be exactly one split row per listed store.
                    // Each store code is matched to the first split whose store list contains it.
                    Asserts.fail(CollUtil.isEmpty(activityItemDTO.getStoreInfo().getStoreList()) || activityItemDTO.getTsSplitByStoreList().size() != activityItemDTO.getStoreInfo().getStoreList().size(), "门店信息错误");
                    // Store split amounts must add up exactly to the item amounts, like the
                    // monthly parts; with sfaPerform each split also needs a display mechanism.
                    BigDecimal amountWithTax = BigDecimal.ZERO;
                    BigDecimal amountWithoutTax = BigDecimal.ZERO;
                    for(String storeCode : activityItemDTO.getStoreInfo().getStoreList()) {
                        ActivityItemStoreDTO activityItemStoreDTO = activityItemDTO.getTsSplitByStoreList().stream().filter(item->item.getStoreList() != null && item.getStoreList().contains(storeCode)).findFirst().orElse(null);
                        Asserts.fail(activityItemStoreDTO == null, itemIndex + "门店拆分信息错误");
                        Asserts.fail(Boolean.TRUE.equals(expenseType.getSfaPerform()) && StringUtils.isBlank(activityItemStoreDTO.getDisplayActivityMechanism()), itemIndex + "门店导入陈列项不能为空");
                        BigDecimal amountWithTaxSplitByStore = activityItemStoreDTO.getAmountWithTax();
                        BigDecimal amountWithoutTaxSplitByStore = activityItemStoreDTO.getAmountWithoutTax();

                        Asserts.fail(amountWithTaxSplitByStore == null, itemIndex + "门店拆分含税金额不能为空");
                        Asserts.fail(amountWithoutTaxSplitByStore == null, itemIndex + "门店拆分未税金额不能为空");
                        amountWithTax = amountWithTax.add(amountWithTaxSplitByStore);
                        amountWithoutTax = amountWithoutTax.add(amountWithoutTaxSplitByStore);
                        StoreVO storeVO = storeVOMap.get(storeCode);
                        // Split rows receive the store's retail, city, area and location
                        // attributes from master data. The range check above put every listed
                        // store into storeVOMap, so the lookup finds each one.
                        activityItemStoreDTO.setStoreRetailAttribute(List.of(new CodeNameDTO(storeVO.getRetailAttribute(), storeVO.getRetailAttributeName())));
                        activityItemStoreDTO.setStoreCityLevel(List.of(new CodeNameDTO(storeVO.getCityLevel(), storeVO.getCityLevelName())));
                        activityItemStoreDTO.setStoreAreaLevel(List.of(new CodeNameDTO(storeVO.getAreaLevel(), storeVO.getAreaLevelName())));
                        activityItemStoreDTO.setStoreLocationAttribute(List.of(new CodeNameDTO(storeVO.getLocationAttribute(), storeVO.getLocationAttributeName())));
                    }

                    //按照门店费用分解含税金额合计等于活动条款申请含税金额
                    //按照门店费用分解未税金额合计等于活动条款申请未税金额
                    Asserts.fail(amountWithTax.compareTo(activityItemDTO.getAmountWithTax()) != 0, itemIndex + "按门店费用分解含税总金额不等于活动条款申请含税金额");
                    Asserts.fail(amountWithoutTax.compareTo(activityItemDTO.getAmountWithoutTax()) != 0, itemIndex + "按门店费用分解未税总金额不等于活动条款申请未税金额");
                }
            }
        }
    }











    /**
     * Decides whether an item's product scope lies inside a project hierarchy row's scope. A
     * project type of ALL covers everything. Series types match when the project type code sorts
     * at or before the item's and the project series with their children contain all item series.
     * Tags need the project tags to contain every item tag. SKUs are checked against the project's
     * SKU list or, for tag and series projects, against the materials those select. Every other
     * case is false.
     */
    private Boolean skuEquals(ActivityItemDTO activityItemDTO, ProjectItemHierarchy projectItemHierarchy) {
        // 任意品牌品类名称
        if (projectItemHierarchy.getMaterialTagType().equals(MaterialSelectEnum.ALL.getCode())) {
            return true;
        }
        //品牌字库 》品类字库 > 品类
        if (Arrays.asList(MaterialSelectEnum.BRAND.getCode(), MaterialSelectEnum.CATEGORY.getCode(), MaterialSelectEnum.SUB_CATEGORY.getCode())
                .contains(activityItemDTO.getMaterialTagType())
                && Arrays.asList(MaterialSelectEnum.BRAND.getCode(), MaterialSelectEnum.CATEGORY.getCode(), MaterialSelectEnum.SUB_CATEGORY.getCode())
                .contains(projectItemHierarchy.getMaterialTagType())) {
            // Type codes compare as strings. The project's series and all their children are
            // fetched remotely and must contain every series of the item.
            if (projectItemHierarchy.getMaterialTagType().compareTo(activityItemDTO.getMaterialTagType()) <= 0 ) {
                //品牌字库，包括子品牌
                List<String> materialSeriesRange = FeignUtil.data(materialSeriesClient.getChildDataByCodeAndLevel(projectItemHierarchy.getMaterialSeriesRange(), null)).stream().map(MaterialSeriesVO::getCode).collect(Collectors.toList());
                if (materialSeriesRange.containsAll(activityItemDTO.getMaterialSeriesRange())) {
                    return true;
                }
            }
        }

        if (MaterialSelectEnum.TAG.getCode().equals(activityItemDTO.getMaterialTagType())) {
            if (MaterialSelectEnum.TAG.getCode().equals(projectItemHierarchy.getMaterialTagType())) {
                //标签
                if (projectItemHierarchy.getMaterialTag().containsAll(activityItemDTO.getMaterialTag())) {
                    return true;
                }
            }
        }
        if (MaterialSelectEnum.SKU.getCode().equals(activityItemDTO.getMaterialTagType())) {
            //物料范围
            if (MaterialSelectEnum.SKU.getCode().equals(projectItemHierarchy.getMaterialTagType())) {
                return projectItemHierarchy.getMaterialRange().containsAll(activityItemDTO.getMaterialRange());
            }else if (MaterialSelectEnum.TAG.getCode().equals(projectItemHierarchy.getMaterialTagType())
                    || Arrays.asList(MaterialSelectEnum.BRAND.getCode(), MaterialSelectEnum.CATEGORY.getCode(), MaterialSelectEnum.SUB_CATEGORY.getCode()).contains(projectItemHierarchy.getMaterialTagType())) {
                //标签,品类
                MaterialQueryDTO query = new MaterialQueryDTO();
                // Materials for the project's series and tags are listed without pagination; the
                // call is made for each comparison. Every SKU of the item must be among them.
                query.nonPagination();
                query.setMaterialSeriesCodeList(projectItemHierarchy.getMaterialSeriesRange());
                query.setMaterialTags(projectItemHierarchy.getMaterialTag());
                List<String> materialRange = FeignUtil.data(materialRelatedClient.materialList(query)).getDatas().stream().map(MaterialVO::getMaterialCode).collect(Collectors.toList());
                if (materialRange.containsAll(activityItemDTO.getMaterialRange())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Builds the outbound sync payload for one activity: header fields from the main row and
     * items, and detail lines fanned out per item, per store row and per store code. Item extends
     * are indexed by item id keeping the first, store rows are grouped by item id, and type names
     * and store names are fetched in bulk first, so the builders do no lookups of their own.
     */
    @Override
    public TpmActivitySyncRequestDto buildTpmActivitySyncRequest(Long activityId) {
        // Both the id and the stored row are required; Asserts.notNull raises the message when
        // either is null.
        Asserts.notNull(activityId, "活动ID不能为空");
        ActivityInfo activityInfo = baseMapper.selectById(activityId);
        Asserts.notNull(activityInfo, "活动不存在");

        List<ActivityItem> activityItemList = activityItemMapper.selectByActivityId(activityId);
        List<ActivityItemExtend> itemExtendList = activityItemExtendMapper.selectByActivityId(activityId);
        List<ActivityItemStore> itemStoreList = activityItemStoreMapper.selectByActivityId(activityId);

        Map<Long, ActivityItemExtend> itemExtendMap = CollUtil.emptyIfNull(itemExtendList).stream()
                .collect(Collectors.toMap(ActivityItemExtend::getActivityItemId, Function.identity(), (v1, v2) -> v1));
        Map<Long, List<ActivityItemStore>> itemStoreMap = CollUtil.emptyIfNull(itemStoreList).stream()
                .collect(Collectors.groupingBy(ActivityItemStore::getActivityItemId));

        Map<String, ActivityTypeNameVO> activityTypeNameMap = queryTpmSyncActivityTypeNameMap(activityItemList);
        Map<String, StoreVO> storeMap = queryTpmSyncStoreMap(itemStoreList);
        Map<String, String> packageTypeNameMap = queryTpmSyncPackageTypeNameMap();

        TpmActivitySyncRequestDto request = buildTpmSyncMainRequest(activityInfo, activityItemList, activityTypeNameMap);
        request.setDetails(buildTpmSyncDetails(activityItemList, itemExtendMap, itemStoreMap, storeMap, activityTypeNameMap, packageTypeNameMap));
        return request;
    }

    /**
     * Fills the header fields, formatting dates only when present. Type codes are the distinct
     * non-blank codes across items joined by commas. Their names are joined in the same order, but
     * codes without a name are skipped, so the two strings can list different numbers of entries.
     */
    private TpmActivitySyncRequestDto buildTpmSyncMainRequest(ActivityInfo activityInfo,
                                                              List<ActivityItem> activityItemList,
                                                              Map<String, ActivityTypeNameVO> activityTypeNameMap) {
        LocalDate activityStartDate = activityInfo.getActivityStartDate();
        LocalDate activityEndDate = activityInfo.getActivityEndDate();
        TpmActivitySyncRequestDto request = new TpmActivitySyncRequestDto();
        request.setActCode(activityInfo.getActivityCode());
        request.setActName(activityInfo.getActivityName());
        request.setActStartTime(activityStartDate == null ? null : activityStartDate.format(TPM_ACTIVITY_SYNC_DATE_FORMATTER));
        request.setActEndTime(activityEndDate == null ? null : activityEndDate.format(TPM_ACTIVITY_SYNC_DATE_FORMATTER));
        request.setProjectTheme(activityInfo.getProjectThemeName());
        request.setApplicant(activityInfo.getApplyUserName());
        request.setApplicantCompany(activityInfo.getApplyCompanyName());
        request.setApplicantDept(activityInfo.getApplyDeptName());
        // The zone code is the zone id as text, and the name comes from the configured zone name
        // map.
        if (activityInfo.getBusinessZoneId() != null) {
            request.setBusinessSignCode(String.valueOf(activityInfo.getBusinessZoneId()));
            request.setBusinessSign(businessZoneProperties.getBuNameMap().get(activityInfo.getBusinessZoneId()));
        }

        List<String> activityTypeCodes = CollUtil.emptyIfNull(activityItemList).stream()
                .map(ActivityItem::getActivityTypeCode)
                .filter(StringUtils::isNotBlank)
                .distinct()
                .collect(Collectors.toList());
        request.setActTypeCode(String.join(",", activityTypeCodes));
        request.setActType(activityTypeCodes.stream()
                .map(activityTypeNameMap::get)
                .filter(Objects::nonNull)
                .map(ActivityTypeNameVO::getActivityTypeName)
                .filter(StringUtils::isNotBlank)
                .distinct()
                .collect(Collectors.joining(",")));
        return request;
    }

    /**
     * Produces the detail lines. Split store rows (totalOrSplit false) are used when an item has
     * any, otherwise its total rows. An item with neither gets one line without a store. A store
     * row without codes gets one line without a store code. Otherwise there is one line per store
     * code; for example, an item with two split rows of one store each yields two lines.
     */
    private List<TpmActivitySyncDetailDto> buildTpmSyncDetails(List<ActivityItem> activityItemList,
                                                               Map<Long, ActivityItemExtend> itemExtendMap,
                                                               Map<Long, List<ActivityItemStore>> itemStoreMap,
                                                               Map<String, StoreVO> storeMap,
                                                               Map<String, ActivityTypeNameVO> activityTypeNameMap,
                                                               Map<String, String> packageTypeNameMap) {
        if (CollUtil.isEmpty(activityItemList)) {
            return Collections.emptyList();
        }

        List<TpmActivitySyncDetailDto> details = new ArrayList<>();
        for (ActivityItem item : activityItemList) {
            ActivityItemExtend itemExtend = itemExtendMap.get(item.getId());
            List<ActivityItemStore> itemStores = itemStoreMap.getOrDefault(item.getId(), Collections.emptyList());
            List<ActivityItemStore> splitStores = itemStores.stream()
                    .filter(store -> Boolean.FALSE.equals(store.getTotalOrSplit()))
                    .collect(Collectors.toList());
            List<ActivityItemStore> sourceStores = CollUtil.isNotEmpty(splitStores)
                    ? splitStores
                    : itemStores.stream().filter(store -> Boolean.TRUE.equals(store.getTotalOrSplit())).collect(Collectors.toList());
            if (CollUtil.isEmpty(sourceStores)) {
                details.add(buildOneTpmSyncDetail(item, itemExtend, null, null, storeMap, activityTypeNameMap, packageTypeNameMap));
                continue;
            }
            for (ActivityItemStore store : sourceStores) {
                if (CollUtil.isEmpty(store.getStoreList())) {
                    details.add(buildOneTpmSyncDetail(item, itemExtend, store, null, storeMap, activityTypeNameMap, packageTypeNameMap));
                    continue;
                }
                for (String storeCode : store.getStoreList()) {
                    details.add(buildOneTpmSyncDetail(item, itemExtend, store, storeCode, storeMap, activityTypeNameMap, packageTypeNameMap));
                }
            }
        }
        return details;
    }

    /**
     * One line takes the item code as line id, the item sold-to as dealer and the item's activity
     * type. Chain and package type come from the item extend when there is one, the store name
     * from the prefetched map, and brand and material from the store row with the item as
     * fallback.
     */
    private TpmActivitySyncDetailDto buildOneTpmSyncDetail(ActivityItem item,
                                                           ActivityItemExtend itemExtend,
                                                           ActivityItemStore store,
                                                           String storeCode,
                                                           Map<String, StoreVO> storeMap,
                                                           Map<String, ActivityTypeNameVO> activityTypeNameMap,
                                                           Map<String, String> packageTypeNameMap) {
        TpmActivitySyncDetailDto detail = new TpmActivitySyncDetailDto();
        detail.setDetailLineId(item.getActivityItemCode());
        detail.setDealerCode(item.getSoldToCode());
        detail.setDealerName(item.getSoldToName());
        detail.setTpmActTypeCode(item.getActivityTypeCode());
        ActivityTypeNameVO activityTypeName = activityTypeNameMap.get(item.getActivityTypeCode());
        if (activityTypeName != null) {
            detail.setTpmActType(activityTypeName.getActivityTypeName());
        }

        if (itemExtend != null) {
            detail.setChainCode(itemExtend.getChainCode());
            detail.setChainName(itemExtend.getChainName());
            detail.setPackageTypeCode(itemExtend.getProductionMaterial());
            // The package name map supplied by queryTpmSyncPackageTypeNameMap is empty, so only
            // the package code is sent and the name stays null.
            detail.setPackageType(packageTypeNameMap.get(itemExtend.getProductionMaterial()));
        }

        detail.setStoreCode(storeCode);
        StoreVO storeVO = storeCode == null ? null : storeMap.get(storeCode);
        if (storeVO != null) {
            detail.setStoreName(storeVO.getStoreLocalName());
        }

        fillTpmSyncBrand(detail, item, store);
        fillTpmSyncMaterial(detail, item, store);
        return detail;
    }

    /**
     * Names for the distinct non-blank type codes, first kept per code. With no codes the remote
     * call is skipped, and no codes or no results give an empty map.
     */
    private Map<String, ActivityTypeNameVO> queryTpmSyncActivityTypeNameMap(List<ActivityItem> activityItemList) {
        List<String> activityTypeCodes = CollUtil.emptyIfNull(activityItemList).stream()
                .map(ActivityItem::getActivityTypeCode)
                .filter(StringUtils::isNotBlank)
                .distinct()
                .collect(Collectors.toList());
        if (CollUtil.isEmpty(activityTypeCodes)) {
            return Collections.emptyMap();
        }
        List<ActivityTypeNameVO> activityTypeNameList = activityTypeApiService.getNameByCodes(activityTypeCodes);
        if (CollUtil.isEmpty(activityTypeNameList)) {
            return Collections.emptyMap();
        }
        return activityTypeNameList.stream()
                .collect(Collectors.toMap(ActivityTypeNameVO::getActivityTypeCode, Function.identity(), (v1, v2) -> v1));
    }

    /**
     * Store names for every non-blank code in any store row, fetched in one call with the first
     * kept per code. An empty input skips the call.
     */
    private Map<String, StoreVO> queryTpmSyncStoreMap(List<ActivityItemStore> itemStoreList) {
        List<String> storeCodes = CollUtil.emptyIfNull(itemStoreList).stream()
                .filter(store -> CollUtil.isNotEmpty(store.getStoreList()))
                .flatMap(store -> store.getStoreList().stream())
                .filter(StringUtils::isNotBlank)
                .distinct()
                .collect(Collectors.toList());
        if (CollUtil.isEmpty(storeCodes)) {
            return Collections.emptyMap();
        }
        List<StoreVO> storeList = FeignUtil.data(customerRelatedClient.queryStoreNameByCodes(storeCodes));
        if (CollUtil.isEmpty(storeList)) {
            return Collections.emptyMap();
        }
        return storeList.stream()
                .collect(Collectors.toMap(StoreVO::getStoreCode, Function.identity(), (v1, v2) -> v1));
    }

    /**
     * Returns an empty map, so detail lines carry no package type name.
     */
    private Map<String, String> queryTpmSyncPackageTypeNameMap() {
        return Collections.emptyMap();
    }

    /**
     * Brand order of preference: first series object of the store row, then of the item. With
     * neither, only a code is set, taken from the first non-blank value of the store's series
     * range, then the item's series code list, then the item's series range; the name then stays
     * null.
     */
    private void fillTpmSyncBrand(TpmActivitySyncDetailDto detail, ActivityItem item, ActivityItemStore store) {
        List<MaterialListDTO> storeMaterialSeriesRangeList = store == null ? null : store.getMaterialSeriesRangeList();
        MaterialListDTO brand = CollUtil.isEmpty(storeMaterialSeriesRangeList)
                ? null
                : storeMaterialSeriesRangeList.get(0);
        if (brand == null && CollUtil.isNotEmpty(item.getMaterialSeriesRangeList())) {
            brand = item.getMaterialSeriesRangeList().get(0);
        }

        if (brand != null) {
            detail.setBrandCode(brand.getCode());
            detail.setBrand(brand.getName());
            return;
        }

        String brandCode = CollUtil.emptyIfNull(store == null ? null : store.getMaterialSeriesRange()).stream()
                .filter(StringUtils::isNotBlank)
                .findFirst()
                .orElse(null);
        if (StringUtils.isBlank(brandCode)) {
            brandCode = CollUtil.emptyIfNull(item.getMaterialSeriesCodeList()).stream()
                    .filter(StringUtils::isNotBlank)
                    .findFirst()
                    .orElse(null);
        }
        if (StringUtils.isBlank(brandCode)) {
            brandCode = CollUtil.emptyIfNull(item.getMaterialSeriesRange()).stream()
                    .filter(StringUtils::isNotBlank)
                    .findFirst()
                    .orElse(null);
        }
        detail.setBrandCode(brandCode);
    }

    /**
     * Same order for material: first material object of the store row, then of the item, else the
     * first non-blank code from the store's material range and then the item's.
     */
    private void fillTpmSyncMaterial(TpmActivitySyncDetailDto detail, ActivityItem item, ActivityItemStore store) {
        List<MaterialListDTO> storeMaterialList = store == null ? null : store.getMaterialList();
        MaterialListDTO material = CollUtil.isEmpty(storeMaterialList) ? null : storeMaterialList.get(0);
        if (material == null && CollUtil.isNotEmpty(item.getMaterialList())) {
            material = item.getMaterialList().get(0);
        }

        if (material != null) {
            detail.setMaterialCode(material.getCode());
            detail.setMaterialName(material.getName());
            return;
        }

        String materialCode = CollUtil.emptyIfNull(store == null ? null : store.getMaterialRange()).stream()
                .filter(StringUtils::isNotBlank)
                .findFirst()
                .orElse(null);
        if (StringUtils.isBlank(materialCode)) {
            materialCode = CollUtil.emptyIfNull(item.getMaterialRange()).stream()
                    .filter(StringUtils::isNotBlank)
                    .findFirst()
                    .orElse(null);
        }
        detail.setMaterialCode(materialCode);
    }


















    /**
     * Builds the detail view of one activity row. A row with itemInfo is a draft and is rebuilt
     * from the stored DTO; otherwise items and store rows come from the database. Stored items are
     * filtered to hierarchies under the user's chains for function code 4020103, and header totals
     * are hidden when any item is hidden. Each visible item gets product objects, closure status,
     * deadline, closure and remaining amounts, monthly figures, hierarchy name, store info and
     * splits, percentages and payment names.
     */
    @Override
    public ActivityVO getActivityById(Long activityId) {

        ActivityVO activityVO = new ActivityVO();

        ActivityInfo activityInfo = this.baseMapper.selectById(activityId);
        if (activityInfo != null) {
            // The activity's zone id is put into the service context under readBusinessZoneIds
            // before the remote lookups that follow.
            ServiceContext.getContext().set("readBusinessZoneIds", activityInfo.getBusinessZoneId());
        }
        // A non-null itemInfo marks a draft written by saveActivityInfoForTemporary.
        Boolean isTemporary = activityInfo.getItemInfo() != null;

        //查询可"申请金额"展示的部门集合
        List<String> hierarchyChainCodes = sysClient.getHierarchyChainCodes(Arrays.asList("4020103"), getTokenUser().getUserId()).getData();
        //查询可"关闭"的部门集合
        List<String> closedBtnDeptCodes = sysClient.getInitDeptCodes(Arrays.asList("4020104"), getTokenUser().getUserId()).getData();
        //查询可"结案"的部门集合
        List<String> conclusionBtnDeptCodes = sysClient.getInitDeptCodes(Arrays.asList("4020107"), getTokenUser().getUserId()).getData();

        //查询门店信息(当activityInfo信息为新增时，查询前端传入的门店信息，否则查询数据库中的门店信息)
        List<ActivityItemStore> activityItemStoresList = new ArrayList<>();
        List<ActivityItem> activityItemList;
        if (Boolean.TRUE.equals(isTemporary)) {
            activityItemList = new ArrayList<>();
            List<ActivityItemDTO> activityItemDTOList = activityInfo.getItemInfo().getActivityItemList();
            if (CollUtil.isNotEmpty(activityItemDTOList)) {
                // Draft items without an id get a generated one, and items without a code get
                // ACTIVITYCODE-NNN by position counted from 1. Nothing is written back to the
                // database.
                int i = 1;
                for (ActivityItemDTO activityItemDTO : activityItemDTOList
                ) {
                    if (activityItemDTO.getId() == null) {
                        activityItemDTO.setId(IdWorker.getId());
                    }
                    ActivityItem activityItem = new ActivityItem(activityItemDTO);
                    if (StringUtils.isBlank(activityItem.getActivityItemCode())) {
                        activityItem.setActivityItemCode(MessageFormat.format("{0}-{1,number,#000}", activityInfo.getActivityCode(), i));
                    }
                    i++;
                    activityItemList.add(activityItem);
                }

                // Draft store rows are rebuilt as on save: one total row per store info and one
                // split row per split entry, linked by the item ids set just above.
                activityItemStoresList = activityInfo.getItemInfo().getActivityItemList() == null ? new ArrayList<>()
                        : activityInfo.getItemInfo().getActivityItemList().stream()
                        .filter(item -> item.getStoreInfo() != null || item.getTsSplitByStoreList() != null)
                        .flatMap(item -> {
                            List<ActivityItemStore> itemStores = new ArrayList<>();
                            if (item.getStoreInfo() != null) {
                                ActivityItemStore itemStore = new ActivityItemStore(item.getStoreInfo());
                                itemStore.setTotalOrSplit(true);
                                itemStore.setActivityItemId(item.getId());
                                itemStores.add(itemStore);
                            }
                            if (CollUtil.isNotEmpty(item.getTsSplitByStoreList())) {
                                for (ActivityItemStoreDTO activityItemStoreDTO : item.getTsSplitByStoreList()) {
                                    ActivityItemStore tsSplitByStore = new ActivityItemStore(activityItemStoreDTO);
                                    tsSplitByStore.setTotalOrSplit(false);
                                    tsSplitByStore.setActivityItemId(item.getId());
                                    itemStores.add(tsSplitByStore);
                                }
                            }
                            return itemStores.stream();
                        })
                        .collect(Collectors.toList());
            }

        } else {
            activityItemList = activityItemMapper.selectByActivityId(activityId);
            activityItemStoresList = activityItemStoreMapper.selectByActivityId(activityId);
        }
        //申请金额展示的费用项
        List<ActivityItem> showActivityItemList = activityItemList;
        //绑定编辑皆为费用上的金额可以展示,不是费用上的隐藏
        if (Boolean.FALSE.equals(isTemporary)) {
            // Only stored activities are filtered; drafts show every item. An item is shown when
            // its hierarchy chain starts with one of the user's chains, and an item whose
            // hierarchy is unknown is hidden.
            List<String> hierarchyCodes = activityItemList.stream().map(ActivityItem::getHierarchyCode).distinct().collect(Collectors.toList());
            Map<String, HierarchyVO> collect = customerRelatedClient.getHierarchyByCodes(hierarchyCodes)
                    .getData().stream().collect(Collectors.toMap(HierarchyVO::getHierarchyCode, Function.identity(), (v1, v2) -> v1));
            //申请金额需要展示的费用项
            showActivityItemList = activityItemList.stream().filter(item -> {
                HierarchyVO hierarchyVO = collect.get(item.getHierarchyCode());
                if (hierarchyVO == null) {
                    return false;
                }
                for (String hierarchyChainCode : hierarchyChainCodes) {
                    if (hierarchyVO.getHierarchyCodeChain().startsWith(hierarchyChainCode)) {
                        return true;
                    }
                }
                return false;
            }).collect(Collectors.toList());
        }

        //ActivityItemId -> 门店信息
        Map<Long, List<ActivityItemStore>> activityItemStoresMap = activityItemStoresList.stream().collect(Collectors.groupingBy(ActivityItemStore::getActivityItemId));

        ActivityInfoVO activityInfoVO = new ActivityInfoVO();
        BeanUtils.copyProperties(activityInfo, activityInfoVO);
        activityInfoVO.setBusinessZoneName(businessZoneProperties.getBuNameMap().get(activityInfo.getBusinessZoneId()));
        activityVO.setActivityInfo(activityInfoVO);
        // Totals stay visible only when no item was hidden. Otherwise the taxed apply amount and
        // the sales forecast are nulled and the flag tells the page not to show them.
        if (activityItemList.size() == showActivityItemList.size()) {
            activityInfoVO.setIsShowApplyAmount(true);
        } else {
            activityInfoVO.setApplyAmountWithTax(null);
            activityInfoVO.setSalesForecastAmount(null);
            activityInfoVO.setIsShowApplyAmount(false);
        }
        //--是否展示关闭按钮
        if (CollUtil.isEmpty(closedBtnDeptCodes) || !Arrays.asList(ActivityStatusEnum.APPROVED.getCode(), ActivityStatusEnum.CONCLUDED.getCode()).contains(activityInfoVO.getStatus())) {
            activityInfoVO.setIsShowCloseBtn(false);
        } else {
            activityInfoVO.setIsShowCloseBtn(true);
        }
        //--是否展示结案按钮
        if (CollUtil.isEmpty(conclusionBtnDeptCodes) || !Objects.equals(ActivityStatusEnum.APPROVED.getCode(), activityInfoVO.getStatus())) {
            activityInfoVO.setIsShowClosureBtn(false);
        } else {
            activityInfoVO.setIsShowClosureBtn(true);
        }

        activityVO.getActivityInfo().setStatusName(ActivityStatusEnum.queryMsgByCode(activityVO.getActivityInfo().getStatus()));


        //查询所有门店信息
        List<String> storeCodeList = activityItemStoresList.stream().filter(item -> CollUtil.isNotEmpty(item.getStoreList()))
                .flatMap(item -> item.getStoreList().stream()).distinct().collect(Collectors.toList());
        // Store names are fetched once for every store code in every store row, and reused for all
        // split rows.
        Map<String, StoreVO> storeMap = new HashMap<>();
        if (CollUtil.isNotEmpty(storeCodeList)) {
            List<StoreVO> storeVOList = FeignUtil.data(customerRelatedClient.queryStoreNameByCodes(storeCodeList));
            storeMap.putAll(storeVOList.stream().collect(Collectors.toMap(StoreVO::getStoreCode, Function.identity(), (v1, v2) -> v1)));
        }
        //查询所有的组织层级信息
        List<String> hierarchyCodeList = showActivityItemList.stream().map(ActivityItem::getHierarchyCode)
                .filter(StringUtils::isNotBlank).distinct().collect(Collectors.toList());
        // Hierarchy names are fetched only for visible items, keeping the first name per code.
        Map<String, String> hierarchyMap = new HashMap<>();
        if (CollUtil.isNotEmpty(hierarchyCodeList)) {
            List<HierarchyVO> hierarchyVOList = customerRelatedClient.getHierarchyByCodes(hierarchyCodeList).getData();
            hierarchyMap.putAll(hierarchyVOList.stream().collect(Collectors.toMap(HierarchyVO::getHierarchyCode, HierarchyVO::getHierarchyName, (v1, v2) -> v1)));
        }

        //查询结案规则配置
        List<String> expenseAndChannelCodes = showActivityItemList.stream().filter(item -> StringUtils.isNotBlank(item.getExpenseTypeCode()) && StringUtils.isNotBlank(item.getChannelCode()))
                .map(item -> item.getExpenseTypeCode() + "&&" + item.getChannelCode()).distinct().collect(Collectors.toList());
        // Closure rules are keyed as expense code, && and channel code, for example E1&&C1, the
        // same key that each item builds below.
        Map<String, ClosureActivityRuleSettingVO> stringClosureActivityRuleSettingVOMap = new HashMap<>();
        if (CollUtil.isNotEmpty(expenseAndChannelCodes)) {
            stringClosureActivityRuleSettingVOMap.putAll(activityDataSupportService.colsureRuleSetting(expenseAndChannelCodes));
        }

        //查询结案金额
        Map<String, ActivityClosureListVO> activityClosureListVOMap = new HashMap<>();
        List<ActivityFinancialAccrual> releaseAccrualList = new ArrayList<>();
        //费用项编码
        List<String> activityItemCodes = showActivityItemList.stream()
                .map(ActivityItem::getActivityItemCode).distinct().collect(Collectors.toList());
        // Closure logs are fetched for visible item codes. For a cancelled activity they are not
        // used and release accruals are not loaded, so closure amounts show zero.
        if (CollUtil.isNotEmpty(activityItemCodes)) {
            List<ActivityClosureListVO> activityClosureListVOS = FeignUtil.data(activityClosureClient.getActivityClosureLog(activityInfo.getActivityCode(), activityItemCodes));
            if (!ActivityStatusEnum.CANCEL.getCode().equals(activityInfo.getStatus())) {
                // Several logs for one item code are merged: their amounts are added, and their
                // monthly split lists are merged by year-month with amounts added and then sorted
                // by year-month. Two logs of 10 and 5 for the same item show 15.
                activityClosureListVOMap.putAll(activityClosureListVOS.stream()
                        .collect(Collectors.toMap(ActivityClosureListVO::getActivityItemCode, Function.identity(), (o1, o2) -> {
                            o1.setClosureWithTaxAmount(BigDecimalUtil.add(o1.getClosureWithTaxAmount(), o2.getClosureWithTaxAmount()));
                            o1.setClosureWithoutTaxAmount(BigDecimalUtil.add(o1.getClosureWithoutTaxAmount(), o2.getClosureWithoutTaxAmount()));
                            o1.setTaxAmount(BigDecimalUtil.add(o1.getTaxAmount(), o2.getTaxAmount()));
                            List<ActivityClosureListVO.SplitVO> activityClosureListSplitVOList = new ArrayList<>();
                            if (CollUtil.isNotEmpty(o1.getSplitList())) {
                                activityClosureListSplitVOList.addAll(o1.getSplitList());
                            }
                            if (CollUtil.isNotEmpty(o2.getSplitList())) {
                                activityClosureListSplitVOList.addAll(o2.getSplitList());
                            }
                            Map<Integer, ActivityClosureListVO.SplitVO> collect1 = activityClosureListSplitVOList.stream()
                                    .collect(Collectors.toMap(ActivityClosureListVO.SplitVO::getExpenseYearMonth, Function.identity(), (t1, t2) -> {
                                        t1.setClosureWithTaxAmount(BigDecimalUtil.add(t1.getClosureWithTaxAmount(), t2.getClosureWithTaxAmount()));
                                        t1.setClosureWithoutTaxAmount(BigDecimalUtil.add(t1.getClosureWithoutTaxAmount(), t2.getClosureWithoutTaxAmount()));
                                        return t1;
                                    }));
                            o1.setSplitList(collect1.values().stream().sorted(Comparator.comparing(ActivityClosureListVO.SplitVO::getExpenseYearMonth)).collect(Collectors.toList()));
                            return o1;
                        })));
                // Release accruals of the activity code supply the released amount for each
                // monthly split row.
                releaseAccrualList.addAll(activityFinancialAccrualSplitMapper.queryReleaseAccrualListByActivityCode(List.of(activityInfo.getActivityCode())));
            }
        }


        //查询活动机制及字典配置信息
        Map<String, String> activityMechanism = settingService.getActivityMechanism().stream()
                .collect(Collectors.toMap(DataSupportMechanismVO::getActivityMechanismCode, DataSupportMechanismVO::getActivityMechanismName, (v1, v2) -> v1));
        // Dictionary value-to-name maps for store channels and payment methods, used for display
        // names.
        Map<String, String> storeChannelMap = dictUtil.getValueNameMap("store_channel");
        Map<String, String> paymentMethodMap = dictUtil.getValueNameMap("payment_method");
        //商品范围商品编码
        List<String> materialRangeList = showActivityItemList.stream().filter(item -> item.getMaterialRange() != null)
                .flatMap(item -> item.getMaterialRange().stream()).distinct().collect(Collectors.toList());
        //商品范围活动标签
        List<Long> materialTagList = showActivityItemList.stream().filter(item -> item.getMaterialTag() != null)
                .flatMap(item -> item.getMaterialTag().stream()).distinct().collect(Collectors.toList());

        //商品范围系列
        List<String> materialSeriesRangeList = showActivityItemList.stream().filter(item -> item.getMaterialSeriesRange() != null)
                .flatMap(item -> item.getMaterialSeriesRange().stream()).distinct().collect(Collectors.toList());


        //商品范围活动标签信息
        Map<Long, ProjectTagVO> projectTagVOMap = new HashMap<>();
        // Company and personal tags for the collected ids are merged into id and name objects,
        // first kept per id.
        if (CollUtil.isNotEmpty(materialTagList)) {
            MaterialTagScopeVO materialTagScopeVO = FeignUtil.data(materialRelatedClient.selectMaterialTagScope(new MaterialTagScopeDTO(materialTagList, materialTagList)));
            List<TagVO> tagVOList = new ArrayList<>();
            if (materialTagScopeVO.getCompanyTagList() != null) {
                tagVOList.addAll(materialTagScopeVO.getCompanyTagList());
            }
            if (materialTagScopeVO.getPersonalTagList() != null) {
                tagVOList.addAll(materialTagScopeVO.getPersonalTagList());
            }
            List<ProjectTagVO> materialTagObjList = tagVOList.stream().map(tagVO -> {
                ProjectTagVO projectTagVO = new ProjectTagVO();
                projectTagVO.setId(tagVO.getId());
                projectTagVO.setTagName(tagVO.getTagName());
                return projectTagVO;
            }).collect(Collectors.toList());

            projectTagVOMap.putAll(materialTagObjList.stream().collect(Collectors.toMap(BaseVO::getId, Function.identity(), (o1, o2) -> o1)));
        }

        //商品范围商品编码信息
        Map<String, ProjectMaterialVO> projectMaterialVOMap = new HashMap<>();
        if (CollUtil.isNotEmpty(materialRangeList)) {
            MaterialQueryDTO dto = new MaterialQueryDTO();
            dto.nonPagination();
            dto.setMaterialCodeList(materialRangeList);
            List<MaterialVO> datas = FeignUtil.data(materialRelatedClient.materialList(dto)).getDatas();

            // Material objects are converted into the project material shape by a JSON round trip,
            // which matches fields by name.
            List<ProjectMaterialVO> voList = datas.stream().map(item -> {
                String jsonStr = JSONUtil.toJsonStr(item);

                return JSONUtil.toBean(jsonStr, ProjectMaterialVO.class);
            }).collect(Collectors.toList());

            projectMaterialVOMap.putAll(voList.stream().collect(Collectors.toMap(ProjectMaterialVO::getMaterialCode, Function.identity(), (o1, o2) -> o1)));
        }

        //商品范围商品系列信息
        Map<String, MaterialSeriesVO> materialSeriesVOMap = new HashMap<>();
        if (CollUtil.isNotEmpty(materialSeriesRangeList)) {
            materialSeriesVOMap.putAll(materialSeriesClient.query(new SeriesQueryDTO(materialSeriesRangeList)).getData().stream()
                    .collect(Collectors.toMap(MaterialSeriesVO::getCode, Function.identity(), (o1, o2) -> o1)));
        }

        //活动费用项
        List<ActivityItemVO> activityItemVOList = showActivityItemList.stream().map(item -> {
            ActivityItemVO baseItemVO = new ActivityItemVO();
            BeanUtils.copyProperties(item, baseItemVO);
            //设置商品信息
            setMaterialData(baseItemVO, projectTagVOMap, projectMaterialVOMap, materialSeriesVOMap);

            // An item counts as finally closed when its conclusion status is ALL or FINAL_PENDING.
            baseItemVO.setIsFinalClosure(Arrays.asList(ClosureStatusEnum.ALL.getCode(), ClosureStatusEnum.FINAL_PENDING.getCode()).contains(item.getConclusionStatus()));
            //是否关闭
            if (baseItemVO.getIsClose() == null) {
                baseItemVO.setIsClose(false);
            }
            // Closed items show 已关闭; others show the message for their conclusion status.
            if (Boolean.TRUE.equals(baseItemVO.getIsClose())) {
                baseItemVO.setClosureOrCloseStatusName("已关闭");
            } else {
                baseItemVO.setClosureOrCloseStatusName(ClosureStatusEnum.getMessageByCode(item.getConclusionStatus()));
            }

            //配置的补充结案天数
            if (StringUtils.isNotBlank(item.getChannelCode()) && StringUtils.isNotBlank(item.getExpenseTypeCode())) {
                // The deadline is the expense end plus the rule's buffer days when both exist,
                // otherwise the expense end; for example an end date plus 15 buffer days. Items
                // without channel or expense code keep the value copied from the item.
                ClosureActivityRuleSettingVO closureActivityRuleSettingVO = stringClosureActivityRuleSettingVOMap.get(baseItemVO.getExpenseTypeCode() + "&&" + baseItemVO.getChannelCode());
                if (closureActivityRuleSettingVO != null && closureActivityRuleSettingVO.getBufferDays() != null && baseItemVO.getExpenseEndDate() != null) {
                    baseItemVO.setConclusionDeadlineDate(baseItemVO.getExpenseEndDate().plusDays(closureActivityRuleSettingVO.getBufferDays()));
                } else {
                    baseItemVO.setConclusionDeadlineDate(baseItemVO.getExpenseEndDate());
                }

            }

            ActivityClosureListVO activityClosureListVO = activityClosureListVOMap.get(item.getActivityItemCode());
            if (activityClosureListVO != null) {
                baseItemVO.setConclusionAmountWithoutTax(activityClosureListVO.getClosureWithoutTaxAmount());
                baseItemVO.setConclusionAmountWithTax(activityClosureListVO.getClosureWithTaxAmount());
                baseItemVO.setConclusionTax(activityClosureListVO.getTaxAmount());
                // Remaining equals item amount minus closed amount; negatives are clamped to zero
                // just below. An item of 100.00 with 120.00 closed shows 0.
                baseItemVO.setResidueConclusionAmountWithTax(baseItemVO.getAmountWithTax().subtract(activityClosureListVO.getClosureWithTaxAmount()));
                baseItemVO.setResidueConclusionAmountWithoutTax(baseItemVO.getAmountWithoutTax().subtract(activityClosureListVO.getClosureWithoutTaxAmount()));
            } else {
                //无结案记录时结案金额为0，取消的活动剩余结案金额也为0
                baseItemVO.setConclusionAmountWithoutTax(BigDecimal.ZERO);
                baseItemVO.setConclusionAmountWithTax(BigDecimal.ZERO);
                baseItemVO.setConclusionTax(BigDecimal.ZERO);
                // Without closure logs the remaining amount is the full item amount, except that a
                // cancelled activity shows zero.
                baseItemVO.setResidueConclusionAmountWithTax(ActivityStatusEnum.CANCEL.getCode().equals(activityInfo.getStatus()) ? BigDecimal.ZERO : baseItemVO.getAmountWithTax());
                baseItemVO.setResidueConclusionAmountWithoutTax(ActivityStatusEnum.CANCEL.getCode().equals(activityInfo.getStatus()) ? BigDecimal.ZERO : baseItemVO.getAmountWithoutTax());
            }

            if (baseItemVO.getResidueConclusionAmountWithoutTax() != null && baseItemVO.getResidueConclusionAmountWithoutTax().compareTo(BigDecimal.ZERO) < 0) {
                baseItemVO.setResidueConclusionAmountWithoutTax(BigDecimal.ZERO);
            }
            if (baseItemVO.getResidueConclusionAmountWithTax() != null && baseItemVO.getResidueConclusionAmountWithTax().compareTo(BigDecimal.ZERO) < 0) {
                baseItemVO.setResidueConclusionAmountWithTax(BigDecimal.ZERO);
            }
            if (CollUtil.isNotEmpty(baseItemVO.getTsSplitByDate())) {
                List<TsSplitByDateVO> tsSplitByDateVOS = baseItemVO.getTsSplitByDate().stream().map(obj -> {
                    TsSplitByDateVO tsSplitByDateVO = new TsSplitByDateVO();
                    BeanUtils.copyProperties(obj, tsSplitByDateVO);
                    //设置已释放的计提金额
                    List<ActivityFinancialAccrual> collect1 = releaseAccrualList.stream().filter(accrual -> accrual.getActivityItemCode().equals(baseItemVO.getActivityItemCode()) &&
                                    accrual.getExpenseYearMonth().toString().equals(tsSplitByDateVO.getYearMonth()))
                            .collect(Collectors.toList());
                    // The released amount for the month is the sum of this item's release accruals
                    // for that year-month, negated for display, so rows of −30 and −20 show 50.
                    if (CollUtil.isNotEmpty(collect1)) {
                        tsSplitByDateVO.setReleaseConclusionAmountWithTax(collect1.stream()
                                .map(ActivityFinancialAccrual::getPlanTsWithTax)
                                .reduce(BigDecimal.ZERO, (sum, next) -> BigDecimalUtil.add(sum, next)).negate());
                        tsSplitByDateVO.setReleaseConclusionAmountWithoutTax(collect1.stream()
                                .map(ActivityFinancialAccrual::getPlanTsWithoutTax)
                                .reduce(BigDecimal.ZERO, (sum, next) -> BigDecimalUtil.add(sum, next)).negate());
                    }
                    //设置结案金额
                    if (activityClosureListVO != null && CollUtil.isNotEmpty(activityClosureListVO.getSplitList())) {
                        // The closure split is matched by comparing the split's year-month, turned
                        // into text, with the row's year-month string.
                        ActivityClosureListVO.SplitVO splitVO1 = activityClosureListVO.getSplitList().stream()
                                .filter(splitVO -> tsSplitByDateVO.getYearMonth().equals("" + splitVO.getExpenseYearMonth())).findFirst().orElse(null);
                        if (splitVO1 != null) {
                            tsSplitByDateVO.setConclusionAmountWithTax(splitVO1.getClosureWithTaxAmount());
                            tsSplitByDateVO.setConclusionAmountWithoutTax(splitVO1.getClosureWithoutTaxAmount());
                        }
                    }

                    // Months without a closure match get zero for both closure amounts.
                    if (tsSplitByDateVO.getConclusionAmountWithTax() == null) {
                        tsSplitByDateVO.setConclusionAmountWithTax(BigDecimal.ZERO);
                        tsSplitByDateVO.setConclusionAmountWithoutTax(BigDecimal.ZERO);
                    }
                    // A cancelled activity shows no remaining amount for any month.
                    if (ActivityStatusEnum.CANCEL.getCode().equals(activityInfo.getStatus())) {
                        tsSplitByDateVO.setResidueConclusionAmountWithoutTax(BigDecimal.ZERO);
                        tsSplitByDateVO.setResidueConclusionAmountWithTax(BigDecimal.ZERO);
                    }

                    return tsSplitByDateVO;

                }).collect(Collectors.toList());
                baseItemVO.setTsSplitByDateVOList(tsSplitByDateVOS);
            }

            if (StringUtils.isNotEmpty(baseItemVO.getHierarchyCode())) {
                baseItemVO.setHierarchyName(hierarchyMap.get(baseItemVO.getHierarchyCode()));
            }

            List<ActivityItemStore> activityItemStores = activityItemStoresMap.get(item.getId());
            if (CollUtil.isNotEmpty(activityItemStores)) {
                //按整项费用
                ActivityItemStoreDTO storeInfo = activityItemStores.stream()
                        .filter(ActivityItemStore::getTotalOrSplit).map(store -> {
                            ActivityItemStoreDTO activityItemStoreDTO = new ActivityItemStoreDTO();
                            BeanUtils.copyProperties(store, activityItemStoreDTO);
                            if (StringUtils.isNotBlank(store.getStoreChannel())) {
                                activityItemStoreDTO.setStoreChannelName(storeChannelMap.get(store.getStoreChannel()));
                            }
                            return activityItemStoreDTO;
                        }).findFirst().orElse(null);
                // The total store row (totalOrSplit true) becomes storeInfo; when there are
                // several, the first one is used.
                baseItemVO.setStoreInfo(storeInfo);

                //按门店拆分
                List<ActivityItemStoreDTO> tsSplitByStoreList = activityItemStores.stream()
                        .filter(store -> !store.getTotalOrSplit())
                        .map(store -> {
                            ActivityItemStoreDTO activityItemStoreDTO = new ActivityItemStoreDTO();
                            // Each split row describes one store. Its first store code gives code
                            // and name, and an unknown store gives a blank name. The first entry
                            // of each attribute list gives the code and name shown.
                            StoreVO storeVO = storeMap.get(store.getStoreList().get(0));
                            if (storeVO == null) {
                                storeVO = new StoreVO();
                            }
                            BeanUtils.copyProperties(store, activityItemStoreDTO);
                            activityItemStoreDTO.setStoreCode(store.getStoreList().get(0));
                            activityItemStoreDTO.setStoreName(storeVO.getStoreLocalName());
                            if (CollUtil.isNotEmpty(store.getStoreRetailAttribute())) {
                                activityItemStoreDTO.setRetailAttribute(store.getStoreRetailAttribute().get(0).getCode());
                                activityItemStoreDTO.setRetailAttributeName(store.getStoreRetailAttribute().get(0).getName());
                            }
                            if (CollUtil.isNotEmpty(store.getStoreCityLevel())) {
                                activityItemStoreDTO.setCityLevel(store.getStoreCityLevel().get(0).getCode());
                                activityItemStoreDTO.setCityLevelName(store.getStoreCityLevel().get(0).getName());
                            }
                            if (CollUtil.isNotEmpty(store.getStoreAreaLevel())) {
                                activityItemStoreDTO.setAreaLevel(store.getStoreAreaLevel().get(0).getCode());
                                activityItemStoreDTO.setAreaLevelName(store.getStoreAreaLevel().get(0).getName());
                            }
                            if (CollUtil.isNotEmpty(store.getStoreLocationAttribute())) {
                                activityItemStoreDTO.setLocationAttribute(store.getStoreLocationAttribute().get(0).getCode());
                                activityItemStoreDTO.setLocationAttributeName(store.getStoreLocationAttribute().get(0).getName());
                            }
                            if (StringUtils.isNotBlank(store.getDisplayActivityMechanism())) {
                                activityItemStoreDTO.setDisplayActivityMechanismName(activityMechanism.get(store.getDisplayActivityMechanism()));
                            }
                            return activityItemStoreDTO;
                        }).collect(Collectors.toList());
                baseItemVO.setTsSplitByStoreList(tsSplitByStoreList);
            }

            //兑现方式（后缀为【%】）
            if (baseItemVO.getBrandSideRadio() != null) {
                // Ratios are stored as fractions and shown as percentages, so 0.25 becomes 25.00.
                baseItemVO.setBrandSideRadio(baseItemVO.getBrandSideRadio().multiply(BigDecimal.valueOf(100)));
            }
            if (baseItemVO.getCustomerRadio() != null) {
                baseItemVO.setCustomerRadio(baseItemVO.getCustomerRadio().multiply(BigDecimal.valueOf(100)));
            }

            if (baseItemVO.getPaymentCeiling() != null) {
                baseItemVO.setPaymentCeiling(baseItemVO.getPaymentCeiling().multiply(BigDecimal.valueOf(100)));
            }
            if (CollUtil.isNotEmpty(baseItemVO.getPaymentMethod())) {
                // Payment method codes are shown as their dictionary names, joined by commas.
                String paymentMethodName = baseItemVO.getPaymentMethod().stream().map(paymentMethodMap::get).collect(Collectors.joining(","));
                baseItemVO.setPaymentMethodName(paymentMethodName);
            }

            return baseItemVO;
        }).collect(Collectors.toList());

        activityVO.setActivityItemList(activityItemVOList);

        // The special fund flag comes from the project when the activity has one.
        if (StringUtils.isNotBlank(activityInfo.getProjectCode())) {
            ProjectInfo projectInfo = projectService.getProjectInfo(activityInfo.getProjectCode());
            if (projectInfo != null) {
                activityVO.getActivityInfo().setIsSpecialFund(projectInfo.getIsSpecialFund());
            }
        }

        return activityVO;
    }








	/**
	 * Attaches display objects for the item's product scope by type. Series types get trees built
	 * by toDealScopeData, SKU gets material objects, and tag gets tag objects, all from the
	 * prefetched maps. For SKU and tag a code missing from its map gives a null entry.
	 */
	private void setMaterialData(ActivityItemVO activityItemVO, Map<Long, ProjectTagVO> projectTagVOMap, Map<String, ProjectMaterialVO> projectMaterialVOMap, Map<String, MaterialSeriesVO> materialSeriesVOMap) {
		// 商品系列
		if (Arrays.asList(MaterialSelectEnum.BRAND.getCode(), MaterialSelectEnum.CATEGORY.getCode(), MaterialSelectEnum.SUB_CATEGORY.getCode()).contains(activityItemVO.getMaterialTagType())) {
			if (CollUtil.isNotEmpty(activityItemVO.getMaterialSeriesRange())) {
				List<MaterialSeriesScopeVO> seriesScopes = toDealScopeData(activityItemVO.getMaterialSeriesRange(), materialSeriesVOMap);
				List<MaterialSeriesScopeRangeVO> rangeVOS = seriesScopes.stream().map(item -> {
					String jsonStr = JSONUtil.toJsonStr(item);
					return JSONUtil.toBean(jsonStr, MaterialSeriesScopeRangeVO.class);
				}).collect(Collectors.toList());
				activityItemVO.setMaterialSeriesRangeObjList(rangeVOS);
			}
			// SKU
		} else if (MaterialSelectEnum.SKU.getCode().equals(activityItemVO.getMaterialTagType())) {
			if (CollUtil.isNotEmpty(activityItemVO.getMaterialRange())) {
				List<ProjectMaterialVO> voList = activityItemVO.getMaterialRange().stream().map(projectMaterialVOMap::get).collect(Collectors.toList());
				activityItemVO.setMaterialObjList(voList);
			}
			// 标签
		} else if (MaterialSelectEnum.TAG.getCode().equals(activityItemVO.getMaterialTagType())) {
			if (CollUtil.isNotEmpty(activityItemVO.getMaterialTag())) {
				List<ProjectTagVO> materialTagObjList = activityItemVO.getMaterialTag().stream().map(projectTagVOMap::get).collect(Collectors.toList());
				activityItemVO.setMaterialTagObjList(materialTagObjList);
			}
		}
	}

	/**
	 * Turns each selected series code into a chain rooted at its top-level ancestor by walking
	 * parents in seriesMap, then sorts the roots by sort id.
	 */
	private List<MaterialSeriesScopeVO> toDealScopeData(List<String> materialSeriesCodes, Map<String, MaterialSeriesVO> seriesMap) {
		List<MaterialSeriesScopeVO> resultList = new ArrayList<>(materialSeriesCodes.size());
		for (String materialSeriesCode : materialSeriesCodes) {
			MaterialSeriesVO series = seriesMap.get(materialSeriesCode);
			// A code missing from seriesMap is left out, as a missing ancestor is.
			if (series == null) {
				continue;
			}
			// The selected series starts the chain with no child below it.
			MaterialSeriesScopeVO vo = new MaterialSeriesScopeVO(series.getCode(), series.getName(), series.getEngName(), series.getParentCode(), series.getSortId(), series.getLevel(), null);

			MaterialSeriesScopeVO dealParent = this.toDealParent(vo, seriesMap);

			if (dealParent != null) {
				resultList.add(dealParent);
			}
		}

		return resultList.stream().sorted(Comparator.comparing(MaterialSeriesScopeVO::getSortId)).collect(Collectors.toList());
	}

	/**
	 * Recursively wraps the node in its parent until level 1 is reached, so the result is the root
	 * with the selected series nested at the bottom. A level 3 series yields root, then level 2,
	 * then the series. A parent missing from seriesMap drops the whole chain by returning null.
	 */
	private MaterialSeriesScopeVO toDealParent(MaterialSeriesScopeVO seriesScopeVO, Map<String, MaterialSeriesVO> seriesMap) {
		if (seriesScopeVO.getLevel() <= 1) {
			return seriesScopeVO;
		}

		MaterialSeriesVO series = seriesMap.getOrDefault(seriesScopeVO.getParentCode(), null);

		if (series == null) {
			return null;
		}

		MaterialSeriesScopeVO vo = new MaterialSeriesScopeVO(series.getCode(), series.getName(), series.getEngName(), series.getParentCode(), series.getSortId(), series.getLevel(), seriesScopeVO);


		return this.toDealParent(vo, seriesMap);
	}

	/**
	 * Deletes an OPEN activity. Item and store rows are hard-deleted, the extend row is
	 * hard-deleted by activity code, and the main row is deleted by id through the base mapper.
	 * Any other status fails before anything is removed.
	 */
	@Override
	public Boolean deleteActivity(Long activityId) {
		ActivityInfo activityInfo = baseMapper.selectById(activityId);

		Asserts.fail(activityInfo == null, "单据不存在");
		Asserts.fail(!ActivityStatusEnum.OPEN.getCode().equals(activityInfo.getStatus()), I18nUtil.getMessage("活动状态错误, 请刷新页面后进行操作"));

		// 删除活动明细
		deleteActivityItemAndStore(activityId);

		// 删除活动额外信息
		activityInfoExtendMapper.realDelete(MybatisPlusUtil.getTableName(ActivityInfoExtend.class), Wrappers.<ActivityInfoExtend>lambdaQuery().eq(ActivityInfoExtend::getActivityCode, activityInfo.getActivityCode()));

		return SqlHelper.retBool(baseMapper.deleteById(activityId));
	}

	/**
	 * Reverts an edit in one transaction. Only a RE_OPEN row is accepted. The calculated row of
	 * the same code becomes effective again, then this row and its item and store rows are
	 * deleted.
	 */
	@Override
	@BusinessLog(operationType = BusinessOperationEnum.ROLLBACK, businessType = "activity", businessIdField = "activityId")
	@Transactional(rollbackFor = Exception.class)
	public Boolean rollback(Long activityId) {

		ActivityInfo activityInfo = baseMapper.selectById(activityId);
		Asserts.fail(activityInfo == null, "单据不存在");
		Asserts.fail(!ActivityStatusEnum.RE_OPEN.getCode().equals(activityInfo.getStatus()), I18nUtil.getMessage("活动状态错误, 请刷新页面后进行操作"));
		Asserts.fail(!Arrays.asList(ActivityStatusEnum.RE_OPEN.getCode(), ActivityStatusEnum.REJECTED.getCode()).contains(activityInfo.getStatus()), "活动不能回退");

		/**
		 * 恢复原活动信息为生效
		 */
		ActivityInfo oldActivityInfo = this.getCalculateData(activityInfo.getActivityCode());
		// The calculated version was made ineffective when the edit started; it becomes the
		// effective row again.
		if (oldActivityInfo != null) {
			oldActivityInfo.setIsEffective(true);
			baseMapper.updateById(oldActivityInfo);
		}

		// 删除本单据
		this.getBaseMapper().deleteById(activityId);

		deleteActivityItemAndStore(activityId);
		return true;
	}

	/**
	 * Closes an activity. The extend records the CLOSE transition first, while the main row still
	 * holds its old status, and only then is CLOSE stored on the main row; the other order would
	 * leave no previous status on the extend.
	 */
	@Override
	@BusinessLog(operationType = BusinessOperationEnum.CLOSE, businessType = "activity", businessIdField = "activityId")
	@Transactional(rollbackFor = Exception.class)
	public Boolean close(Long activityId, String remark) {
		saveOrUpdateActivityInfoExtend(activityId, ActivityStatusEnum.CLOSE.getCode(), null);
		ActivityInfo activityInfo = baseMapper.selectById(activityId);
		activityInfo.setStatus(ActivityStatusEnum.CLOSE.getCode());
		return baseMapper.updateById(activityInfo) > 0;
	}

	/**
	 * Rebuilds the split records of a saved activity from its stored items. Existing splits for
	 * the id are hard-deleted. Each item's monthly parts come from its stored split or from fiscal
	 * month days. Each month becomes one record, or one record per weight when the item names
	 * materials or series. The records are batch-saved and returned.
	 */
	@Override
	public List<ActivitySplitTs> splitTsByAggregate(Long activityId) {
		TokenUser tokenUser = this.getTokenUser();

		ActivityInfo activityInfo = baseMapper.selectById(activityId);
		// 删除历史拆分数据
		activitySplitTsMapper.realDeleteByActivityId(activityId);
		List<ActivitySplitTs> activitySplitTsAllList = new ArrayList<>();

		List<ActivityItem> activityItems = activityItemMapper.selectByActivityId(activityId);
		for (ActivityItem activityItem : activityItems) {
			List<TsSplitByDateDTO> tsSplitByDateList = activityItem.getTsSplitByDate();
			// Without a stored monthly split, the amount is shared by fiscal days: share equals
			// amount × month days ÷ total days, truncated to 2 decimals. 100.00 over months of 10
			// and 20 days gives 33.33 and 66.66, so the parts can sum below the item amount.
			if (CollUtil.isEmpty(tsSplitByDateList)) {
				//获取财务月信息以及具体天数，按天数比例拆分到各月
				CalendarFiscalInfoAndDaysDTO calendarFiscalInfo =
						new CalendarFiscalInfoAndDaysDTO(TimeDimension.MONTH, activityItem.getExpenseStartDate(), activityItem.getExpenseEndDate());
				List<CalendarFiscalInfoAndDaysVO> daysByMonthList =
						FeignUtil.data(settingRelatedClient.getFiscalInfoAndDays(calendarFiscalInfo));

				int totalDays = daysByMonthList.stream().map(CalendarFiscalInfoAndDaysVO::getDays).reduce(0, Integer::sum);
				BigDecimal amountWithTax = activityItem.getAmountWithTax();
				BigDecimal amountWithoutTax = activityItem.getAmountWithoutTax();

				for (CalendarFiscalInfoAndDaysVO calendarFiscalInfoAndDaysVO : daysByMonthList) {
					TsSplitByDateDTO tsSplitByDateDTO = new TsSplitByDateDTO(calendarFiscalInfoAndDaysVO.getYearMonth()
							, amountWithTax.multiply(BigDecimal.valueOf(calendarFiscalInfoAndDaysVO.getDays()))
							.divide(BigDecimal.valueOf(totalDays), 2, RoundingMode.DOWN),
							amountWithoutTax.multiply(BigDecimal.valueOf(calendarFiscalInfoAndDaysVO.getDays()))
									.divide(BigDecimal.valueOf(totalDays), 2, RoundingMode.DOWN));
					if (tsSplitByDateList == null) {
						tsSplitByDateList = new ArrayList<>();
					}
					tsSplitByDateList.add(tsSplitByDateDTO);
				}
			}


			for (TsSplitByDateDTO tsSplitByDateDTO : tsSplitByDateList) {
				List<SkuSplitWeightVO> skuSplitWeight = null;

				// 按SKU或商品系列取拆分权重，两者都有时以商品系列为准
				if (CollUtil.isNotEmpty(activityItem.getMaterialRange())) {
					// Weights are looked up for every month inside the loop. When an item has both
					// SKUs and series, the series call runs second and its result replaces the SKU
					// weights.
					skuSplitWeight = this.getSkuSplitWeight(1, activityItem.getMaterialRange(), null, activityItem.getSoldToCode(), activityItem.getActivityStartDate(), activityItem.getId(), false);
				}

				if (CollUtil.isNotEmpty(activityItem.getMaterialSeriesRange())) {
					skuSplitWeight = this.getSkuSplitWeight(1, null, activityItem.getMaterialSeriesRange(), activityItem.getSoldToCode(), activityItem.getActivityStartDate(), activityItem.getId(), true);
				}

				ActivitySplitTs activitySplitTs = new ActivitySplitTs();
				activitySplitTs.setActivityId(activityInfo.getId());
				activitySplitTs.setActivityItemId(activityItem.getId());
				activitySplitTs.setActivityCode(activityInfo.getActivityCode());
				activitySplitTs.setActivityItemCode(activityItem.getActivityItemCode());
				activitySplitTs.setProjectCode(activityInfo.getProjectCode());
				activitySplitTs.setSoldToCode(activityItem.getSoldToCode());
				activitySplitTs.setAccountGroupCode(activityItem.getAccountGroupCode());
				activitySplitTs.setChannelCode(activityItem.getChannelCode());
				activitySplitTs.setVendorCode(activityItem.getVendorCode());
				activitySplitTs.setHierarchyCode(activityItem.getHierarchyCode());
				// The year-month text is parsed to an integer, so it has to hold digits only.
				activitySplitTs.setExpenseYearMonth(Integer.parseInt(tsSplitByDateDTO.getYearMonth()));
				activitySplitTs.setExpenseTypeCode(activityItem.getExpenseTypeCode());
				activitySplitTs.setOperationUser(tokenUser);
				activitySplitTs.setBrandSideRadio(activityItem.getBrandSideRadio());
				// Each weight yields a copy of the base record with its own id, its share of the
				// month amount from calcTs, the item's tax rate and its series or material code.
				if (CollUtil.isNotEmpty(skuSplitWeight)) {
					BigDecimal totalAmountWithTax = BigDecimal.ZERO;
					BigDecimal totalAmountWithoutTax = BigDecimal.ZERO;
					for (SkuSplitWeightVO skuSplitWeightVO : skuSplitWeight) {
						skuSplitWeightVO.calcTs(tsSplitByDateDTO.getTsWithTax());

						BigDecimal tsWithTax = skuSplitWeightVO.calcTs(tsSplitByDateDTO.getTsWithTax());
						BigDecimal tsWithoutTax = skuSplitWeightVO.calcTs(tsSplitByDateDTO.getTsWithoutTax());

						ActivitySplitTs activitySplitTsBySku = new ActivitySplitTs();
						BeanUtils.copyProperties(activitySplitTs, activitySplitTsBySku);
						activitySplitTsBySku.setId(IdWorker.getId());
						activitySplitTsBySku.setAmountWithTax(tsWithTax);
						activitySplitTsBySku.setAmountWithoutTax(tsWithoutTax);
						activitySplitTsBySku.setTaxRate(activityItem.getTaxRate());
						activitySplitTsBySku.setMaterialSeriesCode(skuSplitWeightVO.getMaterialSeriesCode());
						activitySplitTsBySku.setMaterialCode(skuSplitWeightVO.getMaterialCode());
						activitySplitTsBySku.setBusinessZoneId(activityInfo.getBusinessZoneId());
						activitySplitTsAllList.add(activitySplitTsBySku);
						totalAmountWithTax = totalAmountWithTax.add(tsWithTax);
						totalAmountWithoutTax = totalAmountWithoutTax.add(tsWithoutTax);
					}
					//根据尾差 - 将尾差增加到最后一条
					if (tsSplitByDateDTO.getTsWithTax().compareTo(totalAmountWithTax) > 0) {
						// A truncation remainder goes to the last record added, which is this
						// month's last weight record. Only the taxed comparison decides whether
						// both remainders are added.
						ActivitySplitTs lastActivitySplitTs = activitySplitTsAllList.get(activitySplitTsAllList.size() - 1);
						lastActivitySplitTs.setAmountWithTax(lastActivitySplitTs.getAmountWithTax().add(tsSplitByDateDTO.getTsWithTax().subtract(totalAmountWithTax)));
						lastActivitySplitTs.setAmountWithoutTax(lastActivitySplitTs.getAmountWithoutTax().add(tsSplitByDateDTO.getTsWithoutTax().subtract(totalAmountWithoutTax)));
					}

				} else {
					activitySplitTs.setAmountWithTax(tsSplitByDateDTO.getTsWithTax());
					activitySplitTs.setAmountWithoutTax(tsSplitByDateDTO.getTsWithoutTax());
					activitySplitTs.setTaxRate(activityItem.getTaxRate());//即不拆分到sku 也不拆商品系列
					activitySplitTs.setBusinessZoneId(activityInfo.getBusinessZoneId());
					activitySplitTsAllList.add(activitySplitTs);

				}

			}
		}

		if (CollUtil.isNotEmpty(activitySplitTsAllList)) {
			activitySplitTsService.batchSave(activitySplitTsAllList);
		}
		return activitySplitTsAllList;
	}








    /** 维护 活动模板-规则实现 对应关系 */

    @Override
    public void splitTsByAggregate(List<ActivityItemDTO> activityItemList, ActivityInfo activityInfo) {
        // The same split as the id-based version, driven by the request's DTO items, so it can run
        // right after a save without reading the items again. DTO ids and item codes must already
        // be the saved ones. Existing splits of the activity id are hard-deleted first, and
        // nothing is returned.
        TokenUser tokenUser = getTokenUser();
        activitySplitTsMapper.realDeleteByActivityId(activityInfo.getId());
        List<ActivitySplitTs> activitySplitTsAllList = new ArrayList<>();
        for (ActivityItemDTO activityItem : activityItemList) {
            List<TsSplitByDateDTO> tsSplitByDateList = activityItem.getTsSplitByDate();
            // 如果活动条款没有拆分过 就拆一下
            if(CollUtil.isEmpty(tsSplitByDateList)){
                CalendarFiscalInfoAndDaysDTO calendarFiscalInfo = new CalendarFiscalInfoAndDaysDTO(TimeDimension.MONTH,activityItem.getExpenseStartDate(), activityItem.getExpenseEndDate());
                List<CalendarFiscalInfoAndDaysVO> daysByMonthList = FeignUtil.data(settingRelatedClient.getFiscalInfoAndDays(calendarFiscalInfo));
                // Days per fiscal month come from the settings service for the item's expense
                // period, and each month's share is its days over the total.
                int totalDays = daysByMonthList.stream().map(CalendarFiscalInfoAndDaysVO::getDays).reduce(0,Integer::sum);

                BigDecimal amountWithTax = activityItem.getAmountWithTax();
                BigDecimal amountWithoutTax = activityItem.getAmountWithoutTax();
                for (CalendarFiscalInfoAndDaysVO calendarFiscalInfoAndDaysVO : daysByMonthList) {
                    TsSplitByDateDTO tsSplitByDateDTO = new TsSplitByDateDTO(calendarFiscalInfoAndDaysVO.getYearMonth(),
                            amountWithTax.multiply(BigDecimal.valueOf(calendarFiscalInfoAndDaysVO.getDays())).divide(BigDecimal.valueOf(totalDays), 2, RoundingMode.DOWN),
                            amountWithoutTax.multiply(BigDecimal.valueOf(calendarFiscalInfoAndDaysVO.getDays())).divide(BigDecimal.valueOf(totalDays), 2, RoundingMode.DOWN));
                    if(tsSplitByDateList == null){
                        tsSplitByDateList = new ArrayList<>();
                    }
                    tsSplitByDateList.add(tsSplitByDateDTO);
                }
            }

            for (TsSplitByDateDTO tsSplitByDateDTO : tsSplitByDateList) {
                // 如果选择了 物料范围 或物料系列范围
                List<SkuSplitWeightVO> skuSplitWeight = null;
                if(CollUtil.isNotEmpty(activityItem.getMaterialRange())){
                    skuSplitWeight = this.getSkuSplitWeight(1, activityItem.getMaterialRange(), null, activityItem.getSoldToCode(), activityItem.getActivityStartDate(), activityItem.getId(), false);
                }
                if(CollUtil.isNotEmpty(activityItem.getMaterialSeriesRange())){
                    skuSplitWeight = this.getSkuSplitWeight(1,null, activityItem.getMaterialSeriesRange(), activityItem.getSoldToCode(), activityItem.getActivityStartDate(), activityItem.getId(), true);
                }

                // 构建活动拆分子表
                ActivitySplitTs activitySplitTs = new ActivitySplitTs();
                // 绑定数据
                activitySplitTs.setActivityId(activityInfo.getId());
                activitySplitTs.setActivityItemId(activityItem.getId());
                activitySplitTs.setActivityCode(activityInfo.getActivityCode());
                activitySplitTs.setActivityItemCode(activityItem.getActivityItemCode());
                activitySplitTs.setProjectCode(activityInfo.getProjectCode());

                activitySplitTs.setSoldToCode(activityItem.getSoldToCode());
                activitySplitTs.setAccountGroupCode(activityItem.getAccountGroupCode());
                activitySplitTs.setChannelCode(activityItem.getChannelCode());
                activitySplitTs.setVendorCode(activityItem.getVendorCode());
                activitySplitTs.setHierarchyCode(activityItem.getHierarchyCode());
                activitySplitTs.setExpenseYearMonth(Integer.parseInt(tsSplitByDateDTO.getYearMonth()));
                activitySplitTs.setExpenseTypeCode(activityItem.getExpenseTypeCode());
                activitySplitTs.setOperationUser(tokenUser);
                activitySplitTs.setBrandSideRadio(activityItem.getBrandSideRadio());

                // 如果有物料系列 或 物料 保存
                if(CollUtil.isNotEmpty(skuSplitWeight)){
                    BigDecimal totalAmountWithTax = BigDecimal.ZERO;
                    BigDecimal totalAmountWithoutTax = BigDecimal.ZERO;
                    // batchStart marks where this month's weight records begin, so the remainder
                    // step looks only at them.
                    int batchStart = activitySplitTsAllList.size();
                    for (SkuSplitWeightVO skuSplitWeightVO : skuSplitWeight) {
                        BigDecimal tsWithTax = skuSplitWeightVO.calcTs(tsSplitByDateDTO.getTsWithTax());
                        BigDecimal tsWithoutTax = skuSplitWeightVO.calcTs(tsSplitByDateDTO.getTsWithoutTax());

                        ActivitySplitTs activitySplitTsBySku = new ActivitySplitTs();
                        BeanUtils.copyProperties(activitySplitTs,activitySplitTsBySku);
                        activitySplitTsBySku.setId(IdWorker.getId());
                        activitySplitTsBySku.setAmountWithTax(tsWithTax);
                        activitySplitTsBySku.setAmountWithoutTax(tsWithoutTax);
                        activitySplitTsBySku.setTaxRate(activityItem.getTaxRate());
                        activitySplitTsBySku.setMaterialSeriesCode(skuSplitWeightVO.getMaterialSeriesCode());
                        activitySplitTsBySku.setMaterialCode(skuSplitWeightVO.getMaterialCode());
                        activitySplitTsBySku.setBusinessZoneId(activityInfo.getBusinessZoneId());
                        activitySplitTsAllList.add(activitySplitTsBySku);
                        totalAmountWithTax = totalAmountWithTax.add(tsWithTax);
                        totalAmountWithoutTax = totalAmountWithoutTax.add(tsWithoutTax);
                    }

                    // 差值加到本期金额最大的一条
                    ActivitySplitTs lastActivitySplitTs = activitySplitTsAllList.subList(batchStart, activitySplitTsAllList.size()).stream().max(Comparator.comparing(ActivitySplitTs::getAmountWithTax)).get();
                    if(tsSplitByDateDTO.getTsWithTax().compareTo(totalAmountWithTax) > 0){
                        lastActivitySplitTs.setAmountWithTax(lastActivitySplitTs.getAmountWithTax().add(tsSplitByDateDTO.getTsWithTax().subtract(totalAmountWithTax)));
                    }
                    if(tsSplitByDateDTO.getTsWithoutTax().compareTo(totalAmountWithoutTax) > 0){
                        lastActivitySplitTs.setAmountWithoutTax(lastActivitySplitTs.getAmountWithoutTax().add(tsSplitByDateDTO.getTsWithoutTax().subtract(totalAmountWithoutTax)));
                    }
                }else{
                    activitySplitTs.setAmountWithTax(tsSplitByDateDTO.getTsWithTax());
                    activitySplitTs.setAmountWithoutTax(tsSplitByDateDTO.getTsWithoutTax());
                    activitySplitTs.setTaxRate(activityItem.getTaxRate());
                    activitySplitTs.setBusinessZoneId(activityInfo.getBusinessZoneId());
                    activitySplitTsAllList.add(activitySplitTs);
                }
            }
        }
        if(CollUtil.isNotEmpty(activitySplitTsAllList)){
            activitySplitTsService.batchSave(activitySplitTsAllList);
        }
    }

    /**
     * Recomputes an item's amounts with the template strategy and rescales its monthly split. For
     * an item with a code, the stored item is loaded by id or by code and only its sales forecast
     * is taken from the request; otherwise the request fields are used. The strategy's pair gives
     * the taxed and untaxed amounts.
     */
    @Override
    public ActivityItemDTO calculateItemTs(ActivityItemDTO activityItemDTO) {
        // 计算条款的总促销费用
        ActivityItem activityItem = new ActivityItem();
        BeanUtils.copyProperties(activityItemDTO, activityItem);
        if(StringUtils.isNotBlank(activityItemDTO.getActivityItemCode())){
            if(activityItemDTO.getId() != null)
                activityItem = activityItemMapper.selectById(activityItem.getId());
            else{ // 无id时按条款号查询
                List<ActivityItem> activityItems = activityItemMapper.selectListByItemCodes(Arrays.asList(activityItemDTO.getActivityItemCode()));
                Asserts.fail(CollUtil.isEmpty(activityItems), "活动条款号不存在");
                activityItem = activityItems.get(0);
            }
            // 销量预测使用传入的值进行计算
            activityItem.setSalesForecast(activityItemDTO.getSalesForecast());
        }
        // The template code maps to a template name that must match a strategy bean in
        // activityDetailMap. getTs returns the taxed amount on the left and the untaxed amount on
        // the right.
        ImmutablePair pair = activityDetailMap.get(ActivityTemplateEnum.queryByCode(activityItem.getActivityTemplateCode()).getTemplate()).getTs(activityItem);
        BigDecimal tsWithTax = (BigDecimal)pair.getLeft();
        BigDecimal tsWithoutTax = (BigDecimal)pair.getRight();
        activityItemDTO.setAmountWithTax(tsWithTax);
        activityItemDTO.setAmountWithoutTax(tsWithoutTax);
        // 获取条款的时间拆分
        if(StringUtils.isNotBlank(activityItemDTO.getActivityItemCode())){
            List<TsSplitByDateDTO> tsSplitByDateList = activityItem.getTsSplitByDate(); // 已经拆分过的
            if(CollUtil.isNotEmpty(tsSplitByDateList)){
                BigDecimal totalAmountWithTax = BigDecimal.ZERO;
                BigDecimal totalAmountWithoutTax = BigDecimal.ZERO;
                for (TsSplitByDateDTO tsSplitByDateDTO : tsSplitByDateList) {
                    // Each month keeps its old share: ratio equals old month amount ÷ old item
                    // amount at 6 decimals, times the new amount, truncated to 2 decimals. An old
                    // 30 out of 100 with a new amount of 200 gives 60.00.
                    tsSplitByDateDTO.setTsWithTax(tsSplitByDateDTO.getTsWithTax().divide(activityItem.getAmountWithTax(),6, RoundingMode.HALF_DOWN).multiply(tsWithTax).setScale(2,RoundingMode.DOWN));
                    BigDecimal tsSlitWithoutTax =  cn.hutool.core.util.NumberUtil.div(tsSplitByDateDTO.getTsWithoutTax(), activityItem.getAmountWithoutTax()).multiply(tsWithoutTax).setScale(2, RoundingMode.DOWN);
                    tsSplitByDateDTO.setTsWithoutTax(tsSlitWithoutTax);
                    totalAmountWithTax = totalAmountWithTax.add(tsSplitByDateDTO.getTsWithTax());
                    totalAmountWithoutTax = totalAmountWithoutTax.add(tsSplitByDateDTO.getTsWithoutTax());
                }

                // 四舍五入把差值加到第一期
                if(totalAmountWithTax.compareTo(tsWithTax) < 0)
                    tsSplitByDateList.get(0).setTsWithTax(tsSplitByDateList.get(0).getTsWithTax().add(tsWithTax.subtract(totalAmountWithTax)));
                // Truncation shortfalls go to the first month for each amount separately; shares
                // summing to 99.99 of 100.00 add 0.01 to month one.
                if(totalAmountWithoutTax.compareTo(tsWithoutTax) < 0)
                    tsSplitByDateList.get(0).setTsWithoutTax(tsSplitByDateList.get(0).getTsWithoutTax().add(tsWithoutTax.subtract(totalAmountWithoutTax)));
            } else {
                // Without an existing split, the new amounts are divided by fiscal days as in
                // splitTsByAggregate and the shortfall is handled the same way.
                tsSplitByDateList = new ArrayList<TsSplitByDateDTO>();
                CalendarFiscalInfoAndDaysDTO calendarFiscalInfo = new CalendarFiscalInfoAndDaysDTO(TimeDimension.MONTH,activityItem.getExpenseStartDate(), activityItem.getExpenseEndDate());
                List<CalendarFiscalInfoAndDaysVO> daysByMonthList = FeignUtil.data(settingRelatedClient.getFiscalInfoAndDays(calendarFiscalInfo));
                int totalDays = daysByMonthList.stream().map(CalendarFiscalInfoAndDaysVO::getDays).reduce(0,Integer::sum);
                BigDecimal totalAmountWithTax = BigDecimal.ZERO;
                BigDecimal totalAmountWithoutTax = BigDecimal.ZERO;
                for (CalendarFiscalInfoAndDaysVO calendarFiscalInfoAndDaysVO : daysByMonthList) {
                    TsSplitByDateDTO tsSplitByDateDTO = new TsSplitByDateDTO(calendarFiscalInfoAndDaysVO.getYearMonth(),
                            tsWithTax.multiply(BigDecimal.valueOf(calendarFiscalInfoAndDaysVO.getDays())).divide(BigDecimal.valueOf(totalDays), 2, RoundingMode.DOWN),
                            tsWithoutTax.multiply(BigDecimal.valueOf(calendarFiscalInfoAndDaysVO.getDays())).divide(BigDecimal.valueOf(totalDays), 2, RoundingMode.DOWN));

                    totalAmountWithTax = totalAmountWithTax.add(tsSplitByDateDTO.getTsWithTax());
                    totalAmountWithoutTax = totalAmountWithoutTax.add(tsSplitByDateDTO.getTsWithoutTax());
                    tsSplitByDateList.add(tsSplitByDateDTO);
                }
                // 四舍五入把差值加到第一期
                if(totalAmountWithTax.compareTo(tsWithTax) < 0)
                    tsSplitByDateList.get(0).setTsWithTax(tsSplitByDateList.get(0).getTsWithTax().add(tsWithTax.subtract(totalAmountWithTax)));
                if(totalAmountWithoutTax.compareTo(tsWithoutTax) < 0)
                    tsSplitByDateList.get(0).setTsWithoutTax(tsSplitByDateList.get(0).getTsWithoutTax().add(tsWithoutTax.subtract(totalAmountWithoutTax)));
            }
            // Only items with a code get a monthly split; new items come back with amounts only.
            activityItemDTO.setTsSplitByDate(tsSplitByDateList);
        }
        return activityItemDTO;
    }

    /**
     * Decides and stores whether the expense start is back-dated, starting from start before
     * today. For an existing approved or changed row, a stored true flag wins; otherwise the new
     * start decides only while the stored start is still in the future, and otherwise the row is
     * not back-dated. The system parameter dateBack set to N forbids back-dating for new rows and
     * for rows that are neither approved nor changed.
     */
    @Override
    public boolean isDateBack(ActivityInfo activityInfo) {
        //查询是否允许倒签
        String param = FeignUtil.data(sysClient.getParamValueByCode("dateBack"));

        //默认是否倒签
        boolean dateBack = activityInfo.getExpenseStartDate().isBefore(LocalDate.now());
        if(ObjectUtil.isNotEmpty(activityInfo.getId())){
            ActivityInfo dbInfo = baseMapper.selectOne(Wrappers.<ActivityInfo>lambdaQuery()
                    .eq(EntityImpl::getId, activityInfo.getId()));
            if(dbInfo.getStatus().equals(ActivityStatusEnum.APPROVED.getCode()) || dbInfo.activityIsChanged()){
                // 看已经入库的记录是否倒签
                if(Boolean.TRUE.equals(dbInfo.getIsDateBack())){
                    dateBack = true;
                }else{
                    if(dbInfo.getExpenseStartDate().isAfter(LocalDate.now()))
                        dateBack = activityInfo.getExpenseStartDate().isBefore(LocalDate.now());
                    else
                        dateBack = false;
                }
            }

            // 上面更新后 如果结果是"N" 需要做抛出异常处理
            Asserts.fail(!dbInfo.getStatus().equals(ActivityStatusEnum.APPROVED.getCode()) && !dbInfo.activityIsChanged() && "N".equals(param) && dateBack, "活动不允许倒签");
        }else{
            Asserts.fail("N".equals(param) && dateBack, "活动不允许倒签");
        }

        // 设置字段值
        activityInfo.setIsDateBack(dateBack);
        return dateBack;
    }

    /**
     * Writes only the audit remark on the extend row whose id equals the given id. MyBatis-Plus
     * updateById skips null fields by default, so other columns stay as they are. The result is
     * true when a row was updated.
     */
    @Override
    public Boolean updateAuditRemark(Long activityId, String auditRemark) {
        ActivityInfoExtend activityInfoExtend = new ActivityInfoExtend();
        activityInfoExtend.setId(activityId);
        activityInfoExtend.setAuditRemark(auditRemark);
        return SqlHelper.retBool(activityInfoExtendMapper.updateById(activityInfoExtend));
    }

    /**
     * Lists history rows for the activity's sold-to and account group, passing empty strings for
     * missing codes, and leaves out the activity itself. Ratio equals untaxed amount × 100 ÷ sales
     * forecast, rounded half up to 2 decimals, or 0 without a forecast; 5 on 200 gives 2.50.
     */
    @Override
    public List<ActivityHisListVO> queryHisList(Long activityId) {
        ActivityInfo activityInfo = baseMapper.selectById(activityId);
        List<ActivityHisListVO> activityHisListVOS = baseMapper.queryHisList(activityInfo.getSoldToCode() == null ? "" : activityInfo.getSoldToCode(), activityInfo.getAccountGroupCode() == null ? "" : activityInfo.getAccountGroupCode(), activityInfo.getSoldToCode() == null ? "" : activityInfo.getSoldToCode());
        activityHisListVOS = activityHisListVOS.stream().filter(item -> !item.getId().equals(activityId)).collect(Collectors.toList());
        for (ActivityHisListVO activityHisListVO : activityHisListVOS) {
            activityHisListVO.setRatio(activityHisListVO.getSalesForecast() == null || activityHisListVO.getSalesForecast().compareTo(BigDecimal.ZERO) == 0  ? BigDecimal.ZERO : activityHisListVO.getAmountWithoutTax().multiply(new BigDecimal(100)).divide(activityHisListVO.getSalesForecast(), 2, RoundingMode.HALF_UP));
        }
        return activityHisListVOS;
    }

    /**
     * Loads the row and returns an empty list; queryRepeatedlyActivityListByIds builds on this
     * method.
     */
    @Override
    public List<ActivityRepeatedlyListVO> queryRepeatedlyActivityList(Long activityId) {
        ActivityInfo activityInfo = baseMapper.selectById(activityId);
        return new ArrayList<>();
    }




    /**
     * Moves activities applied for or created by the handover user to the receiver, in one
     * transaction. Only the fields that match the old user are replaced. All loaded rows are then
     * batch-updated and a handover log is written per row. The changed ids are returned, or an
     * empty list when nothing matches.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public List<Long> workHandover(Long handoverId, String handoverName, Long receiveId, String receiveName) {
        // Only id, creator and applicant columns are selected, so the batch update works from
        // these partial rows.
        List<ActivityInfo> activityInfoList = this.baseMapper.selectList(Wrappers.<ActivityInfo>lambdaQuery()
                .eq(ActivityInfo::getApplyUserId, handoverId)
                .or().eq(BaseEntity::getCreatedUserId, handoverId)
                .select(EntityImpl::getId,
                        BaseEntity::getCreatedUserId,
                        BaseEntity::getCreatedUserName,
                        ActivityInfo::getApplyUserId,
                        ActivityInfo::getApplyUserName
                ));
        if (CollUtil.isEmpty(activityInfoList)) {
            return Collections.emptyList();
        }
        for (ActivityInfo activityInfo : activityInfoList) {
            if (handoverId.equals(activityInfo.getApplyUserId())) {
                activityInfo.setApplyUserId(receiveId);
                activityInfo.setApplyUserName(receiveName);
            }
            if (handoverId.equals(activityInfo.getCreatedUserId())) {
                activityInfo.setCreatedUserId(receiveId);
                activityInfo.setCreatedUserName(receiveName);
            }
        }
        this.baseMapper.batchUpdate(activityInfoList);
        //处理记录工作交接日志
        for (ActivityInfo activityInfo : activityInfoList){
            workHandoverLog(activityInfo.getId(), handoverName + "工作交接给" + receiveName);
        }
        return activityInfoList.stream().map(EntityImpl::getId).collect(Collectors.toList());
    }

    /**
     * Handover logging writes one info line with the remark; the activity id is not included in
     * it.
     */
    @Override
    public void workHandoverLog(Long activityId, String remark) {
        log.info("工作交接：" +  remark);
    }

    /**
     * Queues warn refresh records for the activity's stored warnings whose guideline type is
     * refreshable. Each warn type is handled once per call. The over-budget type expands into one
     * refresh per distinct control key in its extra JSON, and other types give one record without
     * a key. The records are batch-saved through the refresh service.
     */
    public void updateGuidelineWarnInfo(ActivityInfo activityInfo) {

        List<ActivityWarnInfo> activityWarnInfoList = activityWarnInfoMapper.selectList(new LambdaQueryWrapper<ActivityWarnInfo>()
                .eq(ActivityWarnInfo::getActivityCode, activityInfo.getActivityCode()));

        if (CollUtil.isNotEmpty(activityWarnInfoList)) {
            List<ActivityWarnRefresh> activityWarnRefreshList = new ArrayList<>(activityWarnInfoList.size());
            List<String> warnTypes = new ArrayList<>();
            TokenUser tokenUser = getTokenUser();
            activityWarnInfoList.forEach(item -> {
                GuidelineTypeEnum guidelineType = GuidelineTypeEnum.getByCode(item.getWarnType());
                if (guidelineType != null && guidelineType.isRefresh()) {
                    if (StringUtils.equals(item.getWarnType(), GuidelineTypeEnum.OVER_BUDGET.getCode()) && !warnTypes.contains(item.getWarnType())) {
                        //超申请预算预警，预警刷新用"费用项"做唯一待办，extrajson是费用项的，因此要转换为list
                        ActivityWarnExtraJson activityWarnExtraJson = JSONUtil.toBean(item.getExtraJson(), ActivityWarnExtraJson.class);
                        activityWarnExtraJson.getControlKeys().stream().distinct()
                                .map(e -> new ActivityWarnRefresh(activityInfo.getActivityCode(), activityInfo.getProjectCode(), e, GuidelineTypeEnum.OVER_BUDGET.getCode(), tokenUser))
                                .forEach(activityWarnRefreshList::add);
                    } else if (!warnTypes.contains(item.getWarnType())) {
                        activityWarnRefreshList.add(new ActivityWarnRefresh(activityInfo.getActivityCode(), activityInfo.getProjectCode(), null, item.getWarnType(), tokenUser));
                    }
                }
                // The type is marked as seen after each row, refreshable or not, so later rows of
                // the same type are skipped.
                warnTypes.add(item.getWarnType());
            });
            if (CollUtil.isNotEmpty(activityWarnRefreshList)) {
                activityWarnRefreshApiService.saveBatch(activityWarnRefreshList);
            }
        }
    }

    /**
     * Finds the activity by id, falling back to the code when the id is null or finds nothing, and
     * returns its project's special fund flag. No activity or no project code gives false.
     */
    @Override
    public Boolean isSpecialFund(Long id, String code) {
        Asserts.fail(id == null && StringUtils.isBlank(code), "id,code不能为空");
        ActivityInfo activityInfo = null;
        if (id != null) {
            activityInfo = baseMapper.selectById(id);
        }
        if (StringUtils.isNotBlank(code) && activityInfo == null) {
            activityInfo = baseMapper.selectOne(Wrappers.<ActivityInfo>lambdaQuery().eq(ActivityInfo::getActivityCode, code));
        }
        if (activityInfo != null && !StringUtils.isBlank(activityInfo.getProjectCode())) {
            ProjectInfo projectInfo = projectService.getProjectInfo(activityInfo.getProjectCode());
            return projectInfo.getIsSpecialFund();
        }
        return false;
    }


    /**
     * Loads items by id through selectBatchIds; ids that match nothing are simply not in the
     * result.
     */
    @Override
    public List<ActivityItem> queryActivityItemList(List<Long> activityItemIds) {
        return activityItemMapper.selectBatchIds(activityItemIds);
    }

    /**
     * Turns mapper rows with key and value columns into a map, keeping the first value for a
     * repeated key.
     */
    @Override
    public Map<String, String> queryAuditRemark(List<String> activityCodeList, List<String> rowNumList) {
        List<HashMap<String, String>> hashMaps = baseMapper.queryAuditRemark(activityCodeList, rowNumList);
        return hashMaps.stream()
                .collect(Collectors.toMap(item -> item.get("key"), item -> item.get("value"), (v1, v2) -> v1));
    }

    /**
     * Classifies a selection of activities. Ids that are not found fail first, and the passed
     * collection is reduced to those ids for the message. The result is 1 when no activity has a
     * project or no fetched project is a special fund. Otherwise the fetched projects must be
     * exactly one special fund project, giving 2; several special projects or a mix fail.
     */
    @Override
    public Integer checkSpecialFund(Collection<Long> activityIds) {
        List<ActivityInfo> activityInfoList = baseMapper.selectList(Wrappers.<ActivityInfo>lambdaQuery().in(EntityImpl::getId, activityIds)
                .select(ActivityInfo::getProjectCode, ActivityInfo::getActivityCode, EntityImpl::getId));

        if (  activityInfoList.size() < activityIds.size()) {
            activityIds.removeAll(activityInfoList.stream().map(EntityImpl::getId).collect(Collectors.toList()));
            Asserts.fail(activityIds + "活动不存在");
        }

        List<String> projectCodes = activityInfoList.stream()
                .filter(item -> ObjectUtil.isNotEmpty(item.getProjectCode()))
                .distinct()
                .map(ActivityInfo::getProjectCode)
                .collect(Collectors.toList());

        //判断是否特殊专项
        if (CollUtil.isEmpty(projectCodes)) {
            return 1;
        }
        List<ProjectInfo> projectInfos = projectService.queryInfoByCodes(projectCodes);
        List<ProjectInfo> isSpecialFundList = projectInfos.stream().filter(ProjectInfo::getIsSpecialFund).collect(Collectors.toList());

        //判断是否全都是特殊专项
        if (CollUtil.isEmpty(isSpecialFundList)){
            // 所有都是非特殊专项
            return 1;
        }
        Asserts.fail(isSpecialFundList.size() > 1 || isSpecialFundList.size() != projectInfos.size(), "请选择同一个专款专项的活动或其他活动");
        return 2;
    }

    /**
     * Collects the repeat lists of each id, drops each id's own row, and removes duplicates by
     * equals.
     */
    @Override
    public List<ActivityRepeatedlyListVO> queryRepeatedlyActivityListByIds(List<Long> ids) {
        List<ActivityRepeatedlyListVO> listVOS = new ArrayList<>();
        for (Long id : ids) {
            List<ActivityRepeatedlyListVO> activityRepeatedlyListVOS = queryRepeatedlyActivityList(id);
            listVOS.addAll(activityRepeatedlyListVOS.stream()
                    .filter(item -> !id.equals(item.getId()))
                    .collect(Collectors.toList()));
        }

        return CollUtil.isEmpty(listVOS) ? listVOS : listVOS.stream().distinct().collect(Collectors.toList());

    }

    /**
     * Fails when any activity of the project is waiting, pending, approved, re-open or rejected,
     * unless a row with the same activity code is CLOSE. Since rows are versioned by code, a
     * closed version clears the code. The message lists the codes that remain.
     */
    @Override
    public void queryUnCloseActivityByProjectCode(String projectCode) {
        List<String> statuses = Arrays.asList(
                ActivityStatusEnum.WAITING.getCode(),
                ActivityStatusEnum.PENDING.getCode(),
                ActivityStatusEnum.APPROVED.getCode(),
                ActivityStatusEnum.RE_OPEN.getCode(),
                ActivityStatusEnum.REJECTED.getCode()

        );
        List<ActivityInfo> activityInfoList = baseMapper.selectList(Wrappers.<ActivityInfo>lambdaQuery()
                .eq(ActivityInfo::getProjectCode, projectCode)
                .in(ActivityInfo::getStatus, statuses)
                .select(ActivityInfo::getActivityCode, ActivityInfo::getStatus, ActivityInfo::getIsChanged));

        if (CollUtil.isNotEmpty(activityInfoList)){
            List<String> activityCodeList = activityInfoList.stream()
                    .map(ActivityInfo::getActivityCode)
                    .distinct()
                    .collect(Collectors.toList());

            List<ActivityInfo> activityInfos = baseMapper.selectList(Wrappers.<ActivityInfo>lambdaQuery()
                    .in(ActivityInfo::getActivityCode, activityCodeList)
                    .eq(ActivityInfo::getStatus,ActivityStatusEnum.CLOSE.getCode())
            );
            List<String> closeActivityCodes = activityInfos.stream().map(ActivityInfo::getActivityCode).distinct().collect(Collectors.toList());

            activityCodeList.removeAll(closeActivityCodes);

            Asserts.fail(CollUtil.isNotEmpty(activityCodeList),"活动号" + String.join(",",activityCodeList) + "未关闭");
        }
    }

    @Override
    public List<ImmutablePair<String, BigDecimal>> getActivityTs(String contractCode) {
        return activityItemMapper.getActivityTs(contractCode);
    }

    /**
     * Updates the status through the mapper and then reads the row again, so the caller sees the
     * stored values.
     */
    @Override
    public ActivityInfo updateStaus(Long businessId,String status) {
        baseMapper.updateStatus(businessId,status);
        ActivityInfo activityInfo = baseMapper.selectById(businessId);
        return  activityInfo;
    }


    /**
     * Groups the split records of the given item codes by item code into distinct material codes;
     * rows M1, M1 and M2 give M1 and M2.
     */
    @Override
    public Map<String, List<String>> splitMaterialCode(List<String> rowNumList) {
        List<ActivitySplitTs> activitySplitTsList = activitySplitTsMapper.selectList(Wrappers.<ActivitySplitTs>lambdaQuery()
                .in(ActivitySplitTs::getActivityItemCode, rowNumList));

        //根据行号分组
        return activitySplitTsList.stream()
                .collect(Collectors.groupingBy(ActivitySplitTs::getActivityItemCode,
                        Collectors.collectingAndThen(Collectors.toList(),
                                list -> list.stream()
                                        .map(ActivitySplitTs::getMaterialCode)
                                        .distinct()
                                        .collect(Collectors.toList()))));
    }

    /**
     * Builds equal weights for spreading an amount over products. Series are expanded into their
     * materials unless isSplitToSeries is true, in which case each series is one unit. SKU codes
     * are grouped under the series the service returns for them. For type 1, the default when type
     * is null, each material, or each series without materials, gets weight 1. The weights are
     * then normalised to 4 decimals with the shortfall added to the first: three units give
     * 0.3334, 0.3333 and 0.3333.
     */
    @Override
    public List<SkuSplitWeightVO> getSkuSplitWeight(Integer type, List<String> skuCodeList, List<String> skuSeriesCodeList, String customerCode, LocalDate date, Long activityItemId, Boolean isSplitToSeries) {


        //返回值
        List<SkuSplitWeightVO> skuSplitWeightVOS = new ArrayList<>();
        Map<String, List<GeneralVO>> materialSeriesMap = new HashMap<>();
        Map<String, String> seriesCodeNameMap = new HashMap<>();
        Map<String, String> skuCodeNameMap = new HashMap<>();
        //系列编码集合不为空且不分摊到系列时，查询系列下的物料
        if (CollUtil.isNotEmpty(skuSeriesCodeList) && Boolean.FALSE.equals(isSplitToSeries) ){
            List<GeneralVO> materialSeriesList = FeignUtil.data(materialSeriesClient.queryProductByMaterialCodesOrMaterialSeriesCodes(null, skuSeriesCodeList));
            seriesCodeNameMap.putAll(materialSeriesList.stream().collect(Collectors.toMap(GeneralVO::getCode, GeneralVO::getName, (v1, v2) -> v1)));
            for (GeneralVO generalVO : materialSeriesList) {
                if (CollUtil.isNotEmpty(generalVO.getChildren())){
                    skuCodeNameMap.putAll(generalVO.getChildren().stream().collect(Collectors.toMap(GeneralVO::getCode, GeneralVO::getName, (o1, o2) -> o1)));
                }
                materialSeriesMap.put(generalVO.getCode(), generalVO.getChildren() == null?new ArrayList<>():generalVO.getChildren());
            }
        }else if (CollUtil.isNotEmpty(skuSeriesCodeList)){
            // When splitting to series, only series names are loaded and each series maps to an
            // empty list, so it becomes a single weight below.
            seriesCodeNameMap.putAll(FeignUtil.data(materialSeriesClient.query(new SeriesQueryDTO(skuSeriesCodeList))).stream().collect(Collectors.toMap(MaterialSeriesVO::getCode, MaterialSeriesVO::getName, (v1, v2) -> v1)));
            skuSeriesCodeList.forEach(item -> {
                materialSeriesMap.put(item, new ArrayList<>());
            });
        }

        if (CollUtil.isNotEmpty(skuCodeList)){
            //根据物料编码查询所属系列及其物料
            List<GeneralVO> materialSeriesList = FeignUtil.data(materialSeriesClient.queryProductByMaterialCodesOrMaterialSeriesCodes(skuCodeList, null));
            // Each series returned for the SKU codes is added with its child materials; a series
            // already added from the series list is replaced by this entry.
            for (GeneralVO generalVO : materialSeriesList) {
                if (CollUtil.isNotEmpty(generalVO.getChildren())){
                    skuCodeNameMap.putAll(generalVO.getChildren().stream().collect(Collectors.toMap(GeneralVO::getCode, GeneralVO::getName, (o1, o2) -> o1)));
                }
                materialSeriesMap.put(generalVO.getCode(), generalVO.getChildren() == null?new ArrayList<>():generalVO.getChildren());
            }
        }

        if (type == null) {
            type = 1;
        }

        // Only type 1 fills weights. Other types give no weights, and the method returns the empty
        // list just below.
        switch (type) {
            case 1:
                //以SKU维度分摊【等比例分摊】
                for (Map.Entry<String, List<GeneralVO>> stringListEntry : materialSeriesMap.entrySet()) {
                    if (CollUtil.isEmpty(stringListEntry.getValue())){
                        SkuSplitWeightVO skuSplitWeightVO = new SkuSplitWeightVO();
                        skuSplitWeightVO.setMaterialSeriesCode(stringListEntry.getKey());
                        skuSplitWeightVO.setWeight(BigDecimal.ONE);
                        skuSplitWeightVO.setMaterialSeriesName(seriesCodeNameMap.get(stringListEntry.getKey()));
                        skuSplitWeightVOS.add(skuSplitWeightVO);
                        continue;
                    }
                    for (GeneralVO s : stringListEntry.getValue()) {
                        SkuSplitWeightVO skuSplitWeightVO = new SkuSplitWeightVO();
                        skuSplitWeightVO.setMaterialSeriesCode(stringListEntry.getKey());
                        skuSplitWeightVO.setMaterialSeriesName(seriesCodeNameMap.get(stringListEntry.getKey()));
                        skuSplitWeightVO.setWeight(BigDecimal.ONE);
                        skuSplitWeightVO.setMaterialCode(s.getCode());
                        skuSplitWeightVO.setMaterialName(skuCodeNameMap.get(s.getCode()));
                        skuSplitWeightVOS.add(skuSplitWeightVO);
                    }
                }
                break;
            default:
                break;
        }
        if (CollUtil.isEmpty(skuSplitWeightVOS)){
            return skuSplitWeightVOS;
        }
        //所有物料的总的权重
        BigDecimal total = skuSplitWeightVOS.stream().map(SkuSplitWeightVO::getWeight).filter(Objects::nonNull).reduce(BigDecimal.ZERO, BigDecimal::add);
        // Each weight keeps its raw value as numerator and the total as denominator, then becomes
        // weight ÷ total truncated to 4 decimals.
        for (SkuSplitWeightVO skuSplitWeightVO : skuSplitWeightVOS) {
            skuSplitWeightVO.setWeightNumerator(skuSplitWeightVO.getWeight());
            skuSplitWeightVO.setWeightDenominator(total);
            skuSplitWeightVO.setWeight(skuSplitWeightVO.getWeight().divide(total, 4, RoundingMode.DOWN));
        }

        BigDecimal reduce = skuSplitWeightVOS.stream().map(SkuSplitWeightVO::getWeight).reduce(BigDecimal.ZERO, BigDecimal::add);

        //如果权重之和不为1，把差额合并到第一个
        if (reduce.compareTo(BigDecimal.ONE) != 0) {
            skuSplitWeightVOS.get(0).setWeight(skuSplitWeightVOS.get(0).getWeight().add(BigDecimal.ONE.subtract(reduce)));
        }

        return skuSplitWeightVOS;
    }













    /**
     * 按月拆分活动费用
     */
    public List<SplitActivityAmountByMonthVO> splitActivityAmount(BigDecimal amountWithoutTax, BigDecimal amountWithTax, LocalDate startDate, LocalDate endDate) {

        // Splits taxed and untaxed amounts over the fiscal months of the period by day share,
        // truncating to 2 decimals. Each shortfall goes to the month with the largest taxed share.
        // 100.00 over months of 31 and 30 days gives 50.81 and 49.18, summing 99.99, so the 31-day
        // month becomes 50.82.
        List<CalendarFiscalInfoAndDaysVO> fiscalInfoAndDays = FeignUtil.data(settingRelatedClient.getFiscalInfoAndDays(new CalendarFiscalInfoAndDaysDTO(TimeDimension.MONTH, startDate, endDate)));

        Integer totalDays = fiscalInfoAndDays.stream().map(CalendarFiscalInfoAndDaysVO::getDays).reduce(0, Integer::sum);

        BigDecimal totalAmountWithoutTax = BigDecimal.ZERO;

        BigDecimal totalAmountWithTax = BigDecimal.ZERO;

        List<SplitActivityAmountByMonthVO> monthResult = new ArrayList<>();

        for (CalendarFiscalInfoAndDaysVO fiscalInfoAndDay : fiscalInfoAndDays) {

            SplitActivityAmountByMonthVO amountByMonthVO = new SplitActivityAmountByMonthVO();

            amountByMonthVO.setYearMonth(fiscalInfoAndDay.getYearMonth());

            // 按照日历月拆分
            BigDecimal tsWithTax = amountWithTax.multiply(new BigDecimal(fiscalInfoAndDay.getDays())).divide(new BigDecimal(totalDays), 2, RoundingMode.DOWN);

            totalAmountWithTax = totalAmountWithTax.add(tsWithTax);

            amountByMonthVO.setTsWithTax(tsWithTax);

            // 不含税
            BigDecimal tsWithoutTax = amountWithoutTax.multiply(new BigDecimal(fiscalInfoAndDay.getDays())).divide(new BigDecimal(totalDays), 2, RoundingMode.DOWN);

            totalAmountWithoutTax = totalAmountWithoutTax.add(tsWithoutTax);

            amountByMonthVO.setTsWithoutTax(tsWithoutTax);

            monthResult.add(amountByMonthVO);
        }

        // The same month, chosen by its taxed share, takes both the taxed and the untaxed
        // remainder.
        SplitActivityAmountByMonthVO splitActivityAmountByMonthVO = monthResult.stream().max(Comparator.comparing(SplitActivityAmountByMonthVO::getTsWithTax)).get();

        // 尾差
        if (totalAmountWithTax.compareTo(amountWithTax) < 0) {

            BigDecimal subtract = amountWithTax.subtract(totalAmountWithTax);

            splitActivityAmountByMonthVO.setTsWithTax(splitActivityAmountByMonthVO.getTsWithTax().add(subtract));

        }

        if (totalAmountWithoutTax.compareTo(amountWithoutTax) < 0) {

            BigDecimal subtract = amountWithoutTax.subtract(totalAmountWithoutTax);

            splitActivityAmountByMonthVO.setTsWithoutTax(splitActivityAmountByMonthVO.getTsWithoutTax().add(subtract));

        }

        return monthResult;
    }

    /**
     * 活动项目门店拆分明细查询
     */
    @Override
    public List<SplitActivityItemByMonthAndStoreVO> getActivityItemMonthAndStoreSlitList(List<String> activityItemCodeList) {

        // Lists per-store monthly amounts for the given item codes. Items are loaded by code,
        // their split store rows (totalOrSplit false) are fetched, store names are resolved in one
        // call, and each monthly entry of each split row becomes one output row carrying the row's
        // first store code. Empty input, no items or no store codes give an empty list.
        if (CollectionUtils.isEmpty(activityItemCodeList)) {

            return Lists.newArrayList();
        }

        List<ActivityItem> activityItems = activityItemMapper.selectListByItemCodes(activityItemCodeList);

        if (CollectionUtils.isEmpty(activityItems)) {
            return Lists.newArrayList();

        }

        List<SplitActivityItemByMonthAndStoreVO> storeVOList = Lists.newArrayList();

        List<Long> activityItemIdList = activityItems.stream().map(ActivityItem::getId).collect(Collectors.toList());

        List<ActivityItemStore> activityItemStoreList = activityItemStoreMapper.selectList(Wrappers.<ActivityItemStore>lambdaQuery()
                // 查询项目下门店
                .in(ActivityItemStore::getActivityItemId, activityItemIdList)
                // 拆分的门店
                .eq(ActivityItemStore::getTotalOrSplit, Boolean.FALSE));

        // Store codes of all split rows are flattened and deduplicated for a single name lookup.
        List<String> storeCodeList = activityItemStoreList.stream().flatMap(x -> x.getStoreList().stream()).distinct().collect(Collectors.toList());

        if (CollectionUtils.isEmpty(storeCodeList)) {

            log.warn("getActivityItemMonthAndStoreSlitList storeCodeList is empty...");

            return Lists.newArrayList();
        }

        // When the lookup returns duplicate codes, the first name is kept. Codes with no match or
        // no local name get a null store name below.
        Map<String, String> storeMap = FeignUtil.data(customerRelatedClient.queryStoreNameByCodes(storeCodeList))
                .stream().filter(s -> s.getStoreLocalName() != null).collect(Collectors.toMap(StoreVO::getStoreCode, StoreVO::getStoreLocalName, (k1, k2) -> k1));

        Map<Long, List<ActivityItemStore>> activityItemStoreMap = activityItemStoreList.stream().collect(Collectors.groupingBy(ActivityItemStore::getActivityItemId));

        for (ActivityItem activityItem : activityItems) {

            if (!activityItemStoreMap.containsKey(activityItem.getId())) {

                continue;
            }

            List<ActivityItemStore> storeList = activityItemStoreMap.get(activityItem.getId());

            for (ActivityItemStore itemStore : storeList) {

                // Split rows without a monthly split produce no output rows.
                if (CollectionUtils.isEmpty(itemStore.getTsSplitByDate())) {

                    continue;
                }

                for (TsSplitByDateDTO splitByDateDTO : itemStore.getTsSplitByDate()) {
                    SplitActivityItemByMonthAndStoreVO storeVO = new SplitActivityItemByMonthAndStoreVO();

                    storeVO.setActivityItemCode(activityItem.getActivityItemCode());

                    String storeCode = itemStore.getStoreList().get(0);

                    storeVO.setStoreCode(storeCode);

                    storeVO.setStoreName(MapUtil.getStr(storeMap, storeCode));

                    storeVO.setYearMonth(splitByDateDTO.getYearMonth());

                    storeVO.setAmountWithoutTax(splitByDateDTO.getTsWithoutTax());

                    storeVO.setAmountWithTax(splitByDateDTO.getTsWithTax());

                    storeVOList.add(storeVO);
                }
            }

        }

        return storeVOList;
    }

    /**
     * 导出模板
     */
    @Override
    public void exportStoreTemplate(ExportStoreParam param, HttpServletResponse response) {
        // Writes the store import template to the response. The template comes from file storage
        // when an activity path is configured, otherwise from the classpath. Candidate stores go
        // into the 门店数据 sheet and mechanism names into the 陈列项 sheet. Stores passed by the caller
        // are filled into the first sheet, which is renamed before download. Errors are logged and
        // not rethrown.
        InputStream inputStream = null;
        OutputStream out = null;
        ByteArrayInputStream byteArrayInputStream = null;
        XSSFWorkbook wb = null;
        try {
            if (StringUtils.isNotEmpty(fileUrlConfig.getActivity())) {
                inputStream = fileService.download(fileUrlConfig.getActivity() + "/通用活动门店导入模板.xlsx");
            } else {
                inputStream = this.getClass().getResourceAsStream("/file/通用活动门店导入模板.xlsx");
            }
            // 从文件中获取一个工作对象
            wb = new XSSFWorkbook(inputStream);
            // 数据字典中门店数据
            List<StoreVO> storeList = activityDataSupportService.getStoreList(null, param.getSoldToCode(), param.getAccountGroupCode(), param.getHierarchyCode(), param.getProjectCode(), param.getExpenseCode());
            // 数据字典中陈列项数据
            List<DataSupportMechanismVO> activityMechanismList = activityDataSupportService.getActivityMechanism(param.getExpenseCode());
            XSSFSheet storeSheet = wb.getSheet("门店数据");
            // Row 0 holds the headers, so data starts at row index 1, with store code in column 0
            // and local name in column 1.
            for (int i = 0; i < storeList.size(); i++) {
                StoreVO storeVO = storeList.get(i);
                // 得到模板文件中的行
                XSSFRow row = storeSheet.createRow(i + 1);
                // 得到模板文件当前行中的单元格并赋值
                row.createCell(0).setCellValue((storeVO.getStoreCode()));
                row.createCell(1).setCellValue((storeVO.getStoreLocalName()));
            }
            XSSFSheet activityMechanismSheet = wb.getSheet("陈列项");
            for (int i = 0; i < activityMechanismList.size(); i++) {
                DataSupportMechanismVO dataSupportMechanismVO = activityMechanismList.get(i);
                // 得到模板文件中的行
                XSSFRow row = activityMechanismSheet.createRow(i + 1);
                // 得到模板文件当前行中的单元格并赋值
                row.createCell(0).setCellValue((dataSupportMechanismVO.getActivityMechanismName()));
            }
            // Stores passed in go into existing rows of the first sheet: code in column 0,
            // mechanism name in 2, and price and quantity as plain text in 3 and 4, empty when
            // missing.
            if (CollUtil.isNotEmpty(param.getStoreList())) {
                XSSFSheet sheet = wb.getSheetAt(0);
                for (int i = 0; i < param.getStoreList().size(); i++) {
                    ActivityStoreImportVO activityStoreImportVO = param.getStoreList().get(i);
                    // 得到模板文件中的行
                    XSSFRow row = sheet.getRow(i + 1);
                    // 得到模板文件当前行中的单元格并赋值
                    row.createCell(0).setCellValue(activityStoreImportVO.getStoreCode());
                    row.createCell(2).setCellValue(activityStoreImportVO.getDisplayActivityMechanismName());
                    row.createCell(3).setCellValue(activityStoreImportVO.getDisplayPrice() == null ? "" : activityStoreImportVO.getDisplayPrice().toPlainString());
                    row.createCell(4).setCellValue(activityStoreImportVO.getDisplayQty() == null ? "" : activityStoreImportVO.getDisplayQty().toPlainString());
                }
            }
            wb.setSheetName(0, I18nUtil.getMessage("导入模板"));
            // Formulas in the template are recalculated when the workbook is opened, so they
            // reflect the filled rows.
            wb.setForceFormulaRecalculation(true);
            EasyPoiUtil.downLoadExcel("门店导入模板.xlsx", response, wb);
        } catch (Exception e) {
            log.error(ExceptionUtils.getStackTrace(e));
        } finally {
            // Each stream is closed in its own try block, so one failing close does not stop the
            // others.
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (byteArrayInputStream != null) {
                    byteArrayInputStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }




    /**
     * Reads the store import sheet, checks each row against the candidate stores and mechanisms,
     * and returns the rows. Row errors are collected and raised together after reading, and an
     * empty result or repeated store codes also fail. The total column goes to the taxed or
     * untaxed amount depending on the system parameter setAmountIncludesTax.
     */
    @Override
    public List<ActivityStoreImportVO> importStore(String soldToCode, String accountGroupCode, String hierarchyCode, String projectCode, String expenseCode, MultipartFile file) {
        List<ActivityStoreImportVO> importList = new ArrayList<>();
        // 返回消息List
        List<String> msgList = new ArrayList<>();
        // 获取可选门店
        Map<String, StoreVO> storeMap = activityDataSupportService.getStoreList(null, soldToCode, accountGroupCode, hierarchyCode, projectCode, expenseCode).stream().collect(Collectors.toMap(StoreVO::getStoreCode, Function.identity(), (k1, k2) -> k1));
        // Mechanisms are keyed by name because the sheet holds names. A valid name is replaced by
        // its code and kept as the display name.
        Map<String, String> activityMechanismMap = activityDataSupportService.getActivityMechanism(expenseCode).stream().collect(Collectors.toMap(DataSupportMechanismVO::getActivityMechanismName, DataSupportMechanismVO::getActivityMechanismCode, (o1, o2) -> o1));
        String isHaveTax = FeignUtil.data(sysClient.getParamValueByCode("setAmountIncludesTax"));
        try {
            //读取监听
            AnalysisEventListener<ActivityStoreImportVO> importDataListener = new AnalysisEventListener<ActivityStoreImportVO>() {
                // isEnd is set from each row's code and name text, and hasNext stops the read once
                // it is true.
                private boolean isEnd = false;

                @Override
                public void invoke(ActivityStoreImportVO data, AnalysisContext context) {
                    // Rows without a store code are skipped entirely and produce no message.
                    if (StringUtils.isNotBlank(data.getStoreCode())) {
                        ReadRowHolder readRowHolder = context.readRowHolder();
                        // 记录当条数据的错误信息
                        StringBuilder msg = new StringBuilder();
                        StoreVO storeVO;
                        // 校验门店是否存在
                        if ((storeVO = storeMap.get(data.getStoreCode())) != null) {
                            data.setStoreName(storeVO.getStoreLocalName());
                            data.setRetailAttribute(storeVO.getRetailAttribute());
                            data.setRetailAttributeName(storeVO.getRetailAttributeName());
                            data.setCityLevel(storeVO.getCityLevel());
                            data.setCityLevelName(storeVO.getCityLevelName());
                            data.setAreaLevel(storeVO.getAreaLevel());
                            data.setAreaLevelName(storeVO.getAreaLevelName());
                            data.setLocationAttribute(storeVO.getLocationAttribute());
                            data.setLocationAttributeName(storeVO.getLocationAttributeName());
                        } else {
                            msg.append(MessageFormat.format(I18nUtil.getMessage("{0}错误"), I18nUtil.getMessage("storeCode")) + "、");
                        }
                        if (StringUtils.isNotBlank(data.getDisplayActivityMechanism())) {
                            if (!activityMechanismMap.containsKey(data.getDisplayActivityMechanism())) {
                                msg.append(MessageFormat.format(I18nUtil.getMessage("{0}错误"), I18nUtil.getMessage("displayActivityMechanism")) + "、");
                            } else {
                                data.setDisplayActivityMechanismName(data.getDisplayActivityMechanism());
                                data.setDisplayActivityMechanism(activityMechanismMap.get(data.getDisplayActivityMechanism()));
                            }
                        }
                        // When quantity and price are both given, the total must equal quantity ×
                        // price exactly, so 3 × 2.50 needs a total of 7.50.
                        if (data.getDisplayQty() != null && data.getDisplayPrice() != null) {
                            if (data.getTotalAmount() == null || data.getTotalAmount().compareTo(data.getDisplayQty().multiply(data.getDisplayPrice())) != 0) {
                                msg.append(MessageFormat.format(I18nUtil.getMessage("{0}错误"), I18nUtil.getMessage("totalAmount")) + "、");
                            }
                        }
                        // Parameter value 1 routes the total to the taxed amount; any other value
                        // routes it to the untaxed amount.
                        if ("1".equals(isHaveTax)) {
                            data.setAmountWithTax(data.getTotalAmount());
                        } else {
                            data.setAmountWithoutTax(data.getTotalAmount());
                        }
                        if (msg.length() > 0) {
                            // Row numbers in messages are the zero-based row index plus one,
                            // matching the row a user sees in the sheet.
                            msgList.add(MessageFormat.format(I18nUtil.getMessage("第{0}行:"), readRowHolder.getRowIndex().intValue() + 1) + msg);
                        }
                        importList.add(data);
                    }
                    isEnd = StringUtils.isBlank(data.getStoreCode() + data.getStoreName());
                }

                @Override
                public void doAfterAllAnalysed(AnalysisContext context) {
                }

                @Override
                public boolean hasNext(AnalysisContext context) {
                    return !isEnd;
                }

                // Conversion errors are logged and recorded as a row message instead of stopping
                // the read.
                @Override
                public void onException(Exception exception, AnalysisContext context) {
                    log.error("解析失败，但是继续解析下一行:{}", exception.getMessage());
                    if (exception instanceof ExcelDataConvertException excelDataConvertException) {
                        log.error("第{}行，第{}列解析异常，数据为:{}", excelDataConvertException.getRowIndex(),
                                excelDataConvertException.getColumnIndex(), excelDataConvertException.getCellData());
                    }
                    ReadRowHolder readRowHolder = context.readRowHolder();
                    msgList.add(MessageFormat.format(I18nUtil.getMessage("第{0}行: 数据解析失败，请检查单元格格式"), readRowHolder.getRowIndex() + 1));
                }
            };

            // One header row is skipped and only the first sheet is read.
            EasyExcel.read(file.getInputStream(), ActivityStoreImportVO.class, importDataListener)
                    //表头是几行或者传几个表头类
                    .headRowNumber(1)
                    //表格参数
                    .sheet(0).doRead();
        } catch (Exception e) {
            // Read failures are only logged; the checks below then report collected row errors or
            // an empty file.
            log.error("门店导入失败: {}", ExceptionUtils.getStackTrace(e));
        }
        Asserts.fail(CollUtil.isNotEmpty(msgList), CollUtil.join(msgList, ","));
        Asserts.fail(CollUtil.isEmpty(importList), "空文件,请检查!");
        // 验证门店重复
        List<String> repeat = importList.stream().collect(Collectors.groupingBy(ActivityStoreImportVO::getStoreCode)).values().stream().filter(item -> item.size() > 1).flatMap(Collection::stream).map(item -> item.getStoreCode() + "/" + item.getStoreName()).distinct().collect(Collectors.toList());
        Asserts.fail(CollUtil.isNotEmpty(repeat), MessageFormat.format(I18nUtil.getMessage("门店{0}重复"), CollUtil.join(repeat, ",")));
        return importList;
    }


    /**
     * 获取当前用户的权限的数据范围的活动条款List
     *
     * @param functionCode 功能码
     * @param activityId   活动id
     * @return 活动条款List
     */
    public List<ActivityItem> getAuthActivityItem(String functionCode, Long activityId) {
        // Returns the activity's items whose hierarchy code lies under the user's chains for the
        // given function code, through a descendant SQL on activity_item.hierarchy_code. With no
        // chains the result is an empty list and no query runs.
        List<String> hierarchyChainCodes = sysClient.getHierarchyChainCodes(Arrays.asList(functionCode), getTokenUser().getUserId()).getData();
        if (CollUtil.isEmpty(hierarchyChainCodes)) {
            return Collections.emptyList();
        }
        // 生成层级SQL
        String sql = HierarchySqlBuilder.buildHierarchySql("activity_item.hierarchy_code",
                hierarchyChainCodes, HierarchyQueryEnum.DESCENDANT);
        return activityItemMapper.selectList(Wrappers.<ActivityItem>lambdaQuery().eq(ActivityItem::getActivityId, activityId).apply(sql));

    }


    /**
     * Uses the calculated version of the code and the items the user may see under function code
     * 4020103; payment records are fetched only for those item codes.
     */
    @Override
    public List<PaymentActivityPaidDetailVO> queryPaymentDetailList(String activityCode) {
        ActivityInfo activityInfo = getCalculateData(activityCode);
        if (activityInfo == null) {
            return Collections.emptyList();
        }
        List<ActivityItem> activityItemList = getAuthActivityItem("4020103", activityInfo.getId());
        if (CollUtil.isEmpty(activityItemList)) {
            return Collections.emptyList();
        }
        List<String> activityItemCodes = activityItemList.stream().map(ActivityItem::getActivityItemCode).collect(Collectors.toList());
        return FeignUtil.data(paymentClient.queryActivityPaymentList(null, activityItemCodes));
    }

    /**
     * Exports the same filtered payment records to a spreadsheet named 核销记录.
     */
    @Override
    public void exportPaymentDetailList(String activityCode, HttpServletResponse response) {
        List<PaymentActivityPaidDetailVO> paymentActivityPaidDetailVOS = queryPaymentDetailList(activityCode);
        EasyExcelExportUtils.export("核销记录", PaymentActivityPaidDetailVO.class, paymentActivityPaidDetailVOS, response);
    }


    /**
     * Closure records for the visible items of the calculated version, using the same filter as
     * the payment list.
     */
    @Override
    public List<ActivityClosureListVO> activityClosureList(String activityCode) {
        ActivityInfo activityInfo = getCalculateData(activityCode);
        if (activityInfo == null) {
            return Collections.emptyList();
        }
        List<ActivityItem> activityItemList = getAuthActivityItem("4020103", activityInfo.getId());
        if (CollUtil.isEmpty(activityItemList)) {
            return Collections.emptyList();
        }
        List<String> activityItemCodes = activityItemList.stream().map(ActivityItem::getActivityItemCode).collect(Collectors.toList());
        return FeignUtil.data(activityClosureClient.getActivityClosureLog(activityCode, activityItemCodes));
    }

    /**
     * Exports those closure records to a spreadsheet named 结案记录.
     */
    @Override
    public void exportActivityClosureList(String activityCode, HttpServletResponse response) {
        List<ActivityClosureListVO> activityClosureListVOS = activityClosureList(activityCode);
        EasyExcelExportUtils.export("结案记录", ActivityClosureListVO.class, activityClosureListVOS, response);
    }

    /**
     * Finds the row of the code flagged isCalculate. MyBatis-Plus selectOne fails when several
     * rows match, so at most one calculated row per code is assumed.
     */
    @Override
    public ActivityInfo getCalculateData(String activityCode) {
        return baseMapper.selectOne(Wrappers.<ActivityInfo>lambdaQuery()
                .eq(ActivityInfo::getActivityCode, activityCode)
                .eq(ActivityInfo::getIsCalculate, true));
    }

    /**
     * Compares a new version with the calculated one. The result is true only when every old item
     * still exists by code, items that have already started keep their dates and tax rate, every
     * item keeps its sold-to, and no item was added. Without a calculated version the result is
     * false, and a removed item fails.
     */
    @Override
    public Boolean isSkip(ActivityInfo activityInfo) {
        ActivityInfo lastActivityInfo = getCalculateData(activityInfo.getActivityCode());
        if (lastActivityInfo == null) {
            return false;
        }
        List<ActivityItem> lastActivityItemList = activityItemMapper.selectByActivityId(lastActivityInfo.getId());
        List<ActivityItem> activityItemList = activityItemMapper.selectByActivityId(activityInfo.getId());
        Map<String, ActivityItem> activityItemMap = activityItemList.stream().collect(Collectors.toMap(ActivityItem::getActivityItemCode, Function.identity(), (v1, v2) -> v1));
        for (ActivityItem lastActivityItem : lastActivityItemList) {
            ActivityItem activityItem = activityItemMap.get(lastActivityItem.getActivityItemCode());
            Asserts.fail(activityItem == null, "活动条款不能删除");
            // 已开始的条款改了日期或税率则不跳过
            if (lastActivityItem.getExpenseStartDate().isBefore(LocalDate.now())) {
                // Started means the old expense start is before today. For such items any change
                // of start, end or tax rate returns false.
                if (!lastActivityItem.getExpenseStartDate().equals(activityItem.getExpenseStartDate()) || !lastActivityItem.getExpenseEndDate().equals(activityItem.getExpenseEndDate()) || !Objects.equals(activityItem.getTaxRate(), lastActivityItem.getTaxRate())) {
                    return false;
                }
            }
            if (!StringUtils.equals(lastActivityItem.getSoldToCode(), activityItem.getSoldToCode())) {
                return false;
            }
        }
        // Having more items than the calculated version also returns false.
        if (activityItemList.size() > lastActivityItemList.size()) {
            return false;
        }
        return true;
    }

    /**
     * Detail view of the calculated version of the code, or null when none exists.
     */
    @Override
    public ActivityVO getInfoByActivityCode(String activityCode) {
        ActivityInfo activityInfo = this.getCalculateData(activityCode);
        if (activityInfo != null) {
            return getActivityById(activityInfo.getId());
        }
        return null;
    }

    /**
     * Adds project id and project dates when the detail has a project code, and the zone name when
     * it has a zone id.
     */
    @Override
    public ActivityClosureDetailVO getActivityClosureDetail(String activityCode) {
        ActivityClosureDetailVO activityClosureDetailVO = this.baseMapper.selectActivityClosureDetail(activityCode);
        if (StringUtils.isNotBlank(activityClosureDetailVO.getProjectCode())) {
            ProjectInfo projectInfo = projectService.getProjectInfo(activityClosureDetailVO.getProjectCode());
            activityClosureDetailVO.setProjectId(projectInfo.getId());
            activityClosureDetailVO.setProjectStartDate(projectInfo.getProjectStartDate());
            activityClosureDetailVO.setProjectEndDate(projectInfo.getProjectEndDate());
        }
        // 查询业务域名称
        if (null != activityClosureDetailVO.getBusinessZoneId()) {
            BiMap<Long, String> buNameMap = businessZoneProperties.getBuNameMap();
            activityClosureDetailVO.setBusinessZoneName(buNameMap.get(activityClosureDetailVO.getBusinessZoneId()));
        }
        return activityClosureDetailVO;
    }

    /**
     * For each item row, accruals are grouped by item code and year-month. For every year-month
     * present in the loaded accruals, the plan amounts of ADD or UPDATE operations with REVERSE or
     * INITIAL accrual types are summed. The sales total is zero. The system closure estimate is
     * the taxed item amount for calculation type 固定金额 and zero otherwise. Material objects are
     * added when the query asks for them.
     */
    @Override
    public List<ActivityClosureItemDetailVO> getActivityItemClosureDetail(ActivityItemClosureQuery query) {
        // 查询activityItem信息
        List<ActivityClosureItemDetailVO> activityClosureItemDetailVOS = this.activityItemMapper.selectActivityItemClosureDetail(query);
        if (CollUtil.isNotEmpty(activityClosureItemDetailVOS)) {
            List<String> activityItemCodes = activityClosureItemDetailVOS.stream().map(ActivityClosureItemDetailVO::getActivityItemCode).collect(Collectors.toList());
            // 查询条款所有的预提信息
            List<ActivityFinancialAccrual> activityFinancialAccruals = activityFinancialAccrualSplitMapper.selectList(Wrappers.<ActivityFinancialAccrual>lambdaQuery()
                    .in(ActivityFinancialAccrual::getActivityItemCode, activityItemCodes));
            Map<String, List<ActivityFinancialAccrual>> accrualsMap = activityFinancialAccruals.stream()
                    .collect(Collectors.groupingBy(s -> (s.getActivityItemCode() + "-" + s.getExpenseYearMonth())));
            List<Integer> expenseYearMonths = activityFinancialAccruals.stream().map(ActivityFinancialAccrual::getExpenseYearMonth)
                    .distinct().collect(Collectors.toList());
            // 查询计算基数
            Map<String, String> salesBaseMap = dictUtil.getValueNameMap("sales_base");
            for (ActivityClosureItemDetailVO activityClosureItemDetailVO : activityClosureItemDetailVOS) {
                activityClosureItemDetailVO.setCalcSalesBasisName(MapUtil.getStr(salesBaseMap, activityClosureItemDetailVO.getCalcSalesBasis()));
                List<ActivityClosureItemDetailVO.FinancialAccrual> accrualList = new ArrayList<>();
                BigDecimal totalSalesWithTax = BigDecimal.ZERO;
                // 系统预估核销金额(含税)
                BigDecimal systemCulClosureWithTaxAmount = BigDecimal.ZERO;
                // Year-months are visited in the order they first appear in the accrual list;
                // months without rows for this item are skipped.
                for (Integer expenseYearMonth : expenseYearMonths) {
                    List<ActivityFinancialAccrual> activityFinancialAccrualsByMonth = accrualsMap.get(activityClosureItemDetailVO.getActivityItemCode() + "-" + expenseYearMonth);
                    if (CollUtil.isEmpty(activityFinancialAccrualsByMonth)) {
                        continue;
                    }
                    ActivityClosureItemDetailVO.FinancialAccrual financialAccrual = new ActivityClosureItemDetailVO.FinancialAccrual();
                    financialAccrual.setExpenseYearMonth(expenseYearMonth);
                    financialAccrual.setActivityItemCode(activityClosureItemDetailVO.getActivityItemCode());
                    BigDecimal planTsWithTax = BigDecimal.ZERO;
                    BigDecimal planTsWithoutTax = BigDecimal.ZERO;
                    for (ActivityFinancialAccrual activityFinancialAccrual : activityFinancialAccrualsByMonth) {
                        if (Arrays.asList(AccrualOperationTypeEnum.ADD.getCode(), AccrualOperationTypeEnum.UPDATE.getCode())
                                .contains(activityFinancialAccrual.getOperationType())
                                && Arrays.asList(AccrualTypeEnum.REVERSE.getCode(), AccrualTypeEnum.INITIAL.getCode()).contains(activityFinancialAccrual.getAccrualType())) {
                            planTsWithTax = planTsWithTax.add(activityFinancialAccrual.getPlanTsWithTax());
                            planTsWithoutTax = planTsWithoutTax.add(activityFinancialAccrual.getPlanTsWithoutTax());
                        }
                    }
                    financialAccrual.setPlanTsWithTax(planTsWithTax);
                    financialAccrual.setPlanTsWithoutTax(planTsWithoutTax);
                    accrualList.add(financialAccrual);
                }
                activityClosureItemDetailVO.setAccrualList(accrualList);
                activityClosureItemDetailVO.setTotalSalesWithTax(totalSalesWithTax);
                activityClosureItemDetailVO.setSystemCulClosureWithTaxAmount("固定金额".equals(activityClosureItemDetailVO.getCalculationType()) ?
                        activityClosureItemDetailVO.getAmountWithTax() : systemCulClosureWithTaxAmount);
                if (null != query.getMaterialSelect() && query.getMaterialSelect()) {
                    setMaterialData(activityClosureItemDetailVO);
                }
            }
        }
        return activityClosureItemDetailVOS;
    }






    /**
     * 查询门店列表
     *
     * @param query 门店收录查询条件
     * @return 门店列表
     */
    @Override
    public Map<String,List<ActivityStoreVO>> getActivityStoreList(ActivityItemClosureQuery query) {
        // Maps each item code to its candidate stores, copied into store view objects; items
        // without stores are left out.
        List<ActivityClosureItemDetailVO> activityClosureItemDetailList = activityItemMapper.selectActivityItemClosureDetail(query);
        if (CollectionUtils.isEmpty(activityClosureItemDetailList)) {
            return MapUtil.newHashMap();
        }
        Map<String,List<ActivityStoreVO>> map = MapUtil.newHashMap();
        for (ActivityClosureItemDetailVO activityClosureItemDetailVO : activityClosureItemDetailList){
            List<StoreVO> storeVOS = activityDataSupportService.getStoreList(null, activityClosureItemDetailVO.getSoldToCode(), activityClosureItemDetailVO.getAccountGroupCode(), activityClosureItemDetailVO.getHierarchyCode(), activityClosureItemDetailVO.getProjectCode(), activityClosureItemDetailVO.getExpenseTypeCode());
            if(CollectionUtils.isNotEmpty(storeVOS)){
                map.put(activityClosureItemDetailVO.getActivityItemCode(),BeanUtil.copyToList(storeVOS, ActivityStoreVO.class));
            }
        }
        return map;
    }

    /**
     * 设置物料数据
     *
     * @param activityItemVO 活动明细查询VO
     */
    private void setMaterialData(ActivityClosureItemDetailVO activityItemVO) {
        // Gives the same display objects as the map-based overload, but fetches them per item:
        // series scope data from the series service, SKU objects from a material list without
        // pagination, and tags from the whole tag scope.
        if (Arrays.asList(MaterialSelectEnum.BRAND.getCode(), MaterialSelectEnum.CATEGORY.getCode(), MaterialSelectEnum.SUB_CATEGORY.getCode()).contains(activityItemVO.getMaterialTagType())) {
            List<MaterialSeriesScopeVO> data = FeignUtil.data(materialSeriesClient.selectMaterialScopeData(activityItemVO.getMaterialTagType(), activityItemVO.getMaterialSeriesRange()));
            List<MaterialSeriesScopeRangeVO> rangeVOS = data.stream().map(e -> {
                String s = JSONUtil.toJsonStr(e);
                return JSONUtil.toBean(s, MaterialSeriesScopeRangeVO.class);
            }).collect(Collectors.toList());
            activityItemVO.setMaterialSeriesRangeObjList(rangeVOS);
        } else if (MaterialSelectEnum.SKU.getCode().equals(activityItemVO.getMaterialTagType())) {
            MaterialQueryDTO materialQueryDTO = new MaterialQueryDTO();
            materialQueryDTO.nonPagination();
            materialQueryDTO.setMaterialCodeList(activityItemVO.getMaterialRange());

            PageResult<MaterialVO> pageResult = FeignUtil.data(materialRelatedClient.materialList(materialQueryDTO));

            List<ProjectMaterialVO> voList = pageResult.getDatas().stream().map(e -> {
                String s = JSONUtil.toJsonStr(e);
                return JSONUtil.toBean(s, ProjectMaterialVO.class);
            }).collect(Collectors.toList());
            activityItemVO.setMaterialObjList(voList);
        } else if (MaterialSelectEnum.TAG.getCode().equals(activityItemVO.getMaterialTagType()) && CollUtil.isNotEmpty(activityItemVO.getMaterialTag())) {

            // An empty scope request is sent, and company and personal tags are then filtered here
            // to the item's tag ids.
            MaterialTagScopeVO materialTagScopeVO = FeignUtil.data(materialRelatedClient.selectMaterialTagScope(new MaterialTagScopeDTO()));
            List<TagVO> companyTagList = materialTagScopeVO.getCompanyTagList().stream().filter(e -> activityItemVO.getMaterialTag().contains(e.getId())).collect(Collectors.toList());
            if (CollectionUtils.isNotEmpty(materialTagScopeVO.getPersonalTagList())) {
                List<TagVO> personalTagList = materialTagScopeVO.getPersonalTagList().stream().filter(e -> activityItemVO.getMaterialTag().contains(e.getId())).collect(Collectors.toList());
                companyTagList.addAll(personalTagList);
            }
            List<ProjectTagVO> materialTagObjList = companyTagList.stream().map(e -> {
                ProjectTagVO projectTagVO = new ProjectTagVO();
                projectTagVO.setId(e.getId());
                projectTagVO.setTagName(e.getTagName());
                return projectTagVO;
            }).collect(Collectors.toList());

            activityItemVO.setMaterialTagObjList(materialTagObjList);
        }

    }

    /**
     * 根据活动详情获取月份拆分列表
     *
     * @param activityItemCode 活动详情code
     * @return 月份拆分列表
     */
    @Override
    public List<ActivityItemMonthSplitVO> getActivityItemMonthSplitList(String activityItemCode) {
        return activityFinancialAccrualSplitMapper.selectActivityItemMonthSplitList(activityItemCode);
    }

    /**
     * 活动监控收录接口
     *
     * @param list 收录的明细
     */
    @Override
    public Boolean activityClosure(List<ActivityClosureDTO> list,String type) {
        // Applies closure data item by item. Type apply marks the final items FINAL_PENDING and
        // revoke resets them. Any other type sets ALL on final items and ANY on the rest, writes
        // accrual adjustments, and concludes activities whose items are all ALL. Empty input
        // returns false; every other call returns true.
        if (CollUtil.isEmpty(list)) {
            return false;
        }
        List<String> activityItemCodes = list.stream().map(ActivityClosureDTO::getActivityItemCode).distinct().collect(Collectors.toList());
        // Accruals of these items for all months, grouped by item code. Their amounts are changed
        // in memory below as closure uses them up.
        Map<String, List<ActivityFinancialAccrual>> activityFinancialAccrualMap = activityFinancialAccrualSplitMapper.selectListByActivityItemCodeAndExpenseYearMonthForColsure(activityItemCodes,null).stream().collect(Collectors.groupingBy(ActivityFinancialAccrual::getActivityItemCode));
        List<String> finalActivityItemCodes = list.stream().filter(item -> Boolean.TRUE.equals(item.getIsFinal())).map(ActivityClosureDTO::getActivityItemCode).distinct().collect(Collectors.toList());
        List<ActivityItem> activityItemList = activityItemMapper.selectListByItemCodes(activityItemCodes);
        if("apply".equals(type)){//申请结案 只更新为申请状态
            updateClosureStatus(true,finalActivityItemCodes);
        }else if("revoke".equals(type)){//撤回
            updateClosureStatus(false,finalActivityItemCodes);
        } else {
            // The current activity financial period fills the financial year-month of new records
            // that have none.
            Integer activityFinancialPeriod = activityFinancialPeriodSettingService.info().getActivityFinancialPeriod();
            for (ActivityItem activityItem : activityItemList){

                if(finalActivityItemCodes.contains(activityItem.getActivityItemCode())){
                    activityItem.setConclusionStatus(ClosureStatusEnum.ALL.getCode());
                } else {
                    activityItem.setConclusionStatus(ClosureStatusEnum.ANY.getCode());
                }
                activityItemMapper.updateById(activityItem);
            }
            Map<String, List<ActivityClosureDTO>> collect = list.stream().collect(Collectors.groupingBy(ActivityClosureDTO::getActivityItemCode));
            List<ActivityFinancialAccrual> totalList = new ArrayList<>();
            for (Map.Entry<String, List<ActivityClosureDTO>> entry : collect.entrySet()) {
                List<ActivityClosureDTO> activityClosureDTOList = entry.getValue();
                List<ActivityFinancialAccrual> supplementList = new ArrayList<>();
                // 转换为Map<费用年月, ActivityClosureDTO>
                Map<Integer, ActivityClosureDTO> activityClosureDTOMap = activityClosureDTOList.stream().collect(Collectors.toMap(ActivityClosureDTO::getExpenseYearMonth, Function.identity()));
                // The item's accruals are sorted by year-month, so the steps below use the
                // earliest months first.
                List<ActivityFinancialAccrual> activityFinancialAccruals = activityFinancialAccrualMap.get(entry.getKey());
                if (CollUtil.isNotEmpty(activityFinancialAccruals)) {
                    // 排序 按照费用年月排序
                    activityFinancialAccruals.sort(Comparator.comparing(ActivityFinancialAccrual::getExpenseYearMonth));
                    for (ActivityFinancialAccrual activityFinancialAccrual : activityFinancialAccruals) {
                        ActivityClosureDTO activityClosureDTO = activityClosureDTOMap.get(activityFinancialAccrual.getExpenseYearMonth());
                        // Months without a positive taxed closure amount generate nothing.
                        if (activityClosureDTO == null || activityClosureDTO.getClosureWithTaxAmount().compareTo(BigDecimal.ZERO) <= 0) {
                            // 为空或结案金额小于等于0 跳过
                            continue;
                        }
                        //生成一条计提数据、一条冲回数据
                        List<ActivityFinancialAccrual> generateData = generateActivityFinancialAccrual(activityFinancialAccrual, activityClosureDTO,activityFinancialPeriod);
                        // Each closed month adds a TRUE_UP record with the closure amounts and
                        // sales base, and a REVERSE record with the amounts negated.
                        totalList.addAll(generateData);

                        // When closure exceeds the month's accrual, the excess becomes a
                        // SUPPLEMENT record and the accrual drops to zero; otherwise the accrual
                        // keeps the rest. Accrual 100 with closure 120 gives a supplement of 20
                        // and leaves 0, while closure 70 leaves 30.
                        if(activityClosureDTO.getClosureWithTaxAmount().compareTo(activityFinancialAccrual.getPlanTsWithTax()) > 0){
                            // 如果结案金额大于计提金额，需要生成补充数据
                            ActivityFinancialAccrual supplement = new ActivityFinancialAccrual();
                            BeanUtils.copyProperties(activityFinancialAccrual,supplement);
                            supplement.setPlanTsWithTax(activityClosureDTO.getClosureWithTaxAmount().subtract(activityFinancialAccrual.getPlanTsWithTax()));
                            supplement.setPlanTsWithoutTax(activityClosureDTO.getClosureWithoutTaxAmount().subtract(activityFinancialAccrual.getPlanTsWithoutTax()));
                            supplement.setOperationType(AccrualOperationTypeEnum.CLOSURE.getCode());
                            supplement.setAccrualType(AccrualTypeEnum.SUPPLEMENT.getCode());
                            totalList.add(supplement);
                            supplementList.add(supplement);
                            // 设置原计提数据
                            activityFinancialAccrual.setPlanTsWithoutTax(BigDecimal.ZERO);
                            activityFinancialAccrual.setPlanTsWithTax(BigDecimal.ZERO);
                        }else {
                            //设置剩余计提金额
                            activityFinancialAccrual.setPlanTsWithoutTax(activityFinancialAccrual.getPlanTsWithoutTax().subtract(activityClosureDTO.getClosureWithoutTaxAmount()));
                            activityFinancialAccrual.setPlanTsWithTax(activityFinancialAccrual.getPlanTsWithTax().subtract(activityClosureDTO.getClosureWithTaxAmount()));
                        }
                    }

                    // 如果有补充数据，并且补充数据的金额大于原计提金额，需要生成冲回数据
                    if(CollUtil.isNotEmpty(supplementList)){
                        // The total excess is then taken back first-in first-out from the
                        // remaining accruals as negative supplements. An excess of 20 with
                        // remainders of 15 and 30 gives −15 and −5, leaving 0 and 25.
                        BigDecimal planTsWithTax = supplementList.stream().map(ActivityFinancialAccrual::getPlanTsWithTax).reduce(BigDecimal.ZERO, BigDecimal::add);
                        BigDecimal planTsWithoutTax = supplementList.stream().map(ActivityFinancialAccrual::getPlanTsWithoutTax).reduce(BigDecimal.ZERO, BigDecimal::add);
                        //fifo
                        for (ActivityFinancialAccrual activityFinancialAccrual : activityFinancialAccruals) {
                            if (activityFinancialAccrual.getPlanTsWithTax().compareTo(BigDecimal.ZERO) > 0) {
                                ActivityFinancialAccrual supplement = new ActivityFinancialAccrual();
                                BeanUtils.copyProperties(activityFinancialAccrual,supplement);
                                supplement.setOperationType(AccrualOperationTypeEnum.CLOSURE.getCode());
                                supplement.setAccrualType(AccrualTypeEnum.SUPPLEMENT.getCode());
                                if (activityFinancialAccrual.getPlanTsWithTax().compareTo(planTsWithTax) < 0) {
                                    supplement.setPlanTsWithTax(activityFinancialAccrual.getPlanTsWithTax().negate());
                                    supplement.setPlanTsWithoutTax(activityFinancialAccrual.getPlanTsWithoutTax().negate());
                                    totalList.add(supplement);
                                    planTsWithTax = planTsWithTax.subtract(activityFinancialAccrual.getPlanTsWithTax());
                                    planTsWithoutTax = planTsWithoutTax.subtract(activityFinancialAccrual.getPlanTsWithoutTax());
                                    activityFinancialAccrual.setPlanTsWithTax(BigDecimal.ZERO);
                                    activityFinancialAccrual.setPlanTsWithoutTax(BigDecimal.ZERO);
                                    //继续
                                } else {
                                    supplement.setPlanTsWithTax(planTsWithTax.negate());
                                    supplement.setPlanTsWithoutTax(planTsWithoutTax.negate());
                                    activityFinancialAccrual.setPlanTsWithTax(activityFinancialAccrual.getPlanTsWithTax().subtract(planTsWithTax));
                                    activityFinancialAccrual.setPlanTsWithoutTax(activityFinancialAccrual.getPlanTsWithoutTax().subtract(planTsWithoutTax));
                                    planTsWithTax = BigDecimal.ZERO;
                                    planTsWithoutTax = BigDecimal.ZERO;

                                    totalList.add(supplement);
                                    //跳出循环
                                    break;
                                }
                            }
                        }

                        //如果冲回金额大于计提金额，全部都是负数，这边处理一下
                        if(planTsWithTax.compareTo(BigDecimal.ZERO) > 0){
                            // Any excess left after all remainders are used is charged to the last
                            // month as one more negative supplement, which leaves that month's
                            // accrual negative.
                            ActivityFinancialAccrual activityFinancialAccrual = activityFinancialAccruals.get(activityFinancialAccruals.size() - 1);

                            ActivityFinancialAccrual supplement = new ActivityFinancialAccrual();
                            BeanUtils.copyProperties(activityFinancialAccrual,supplement);
                            supplement.setOperationType(AccrualOperationTypeEnum.CLOSURE.getCode());
                            supplement.setAccrualType(AccrualTypeEnum.SUPPLEMENT.getCode());

                            supplement.setPlanTsWithTax(planTsWithTax.negate());
                            supplement.setPlanTsWithoutTax(planTsWithoutTax.negate());
                            totalList.add(supplement);
                            activityFinancialAccrual.setPlanTsWithTax(activityFinancialAccrual.getPlanTsWithTax().subtract(planTsWithTax));
                            activityFinancialAccrual.setPlanTsWithoutTax(activityFinancialAccrual.getPlanTsWithoutTax().subtract(planTsWithoutTax));

                        }
                    }

                    // 最终结案，需要释放剩余计提金额
                    if(Boolean.TRUE.equals(entry.getValue().get(0).getIsFinal())){
                        // For a final closure, judged by the item's first closure row, every
                        // accrual with a nonzero remainder gets a RELEASE record of the negated
                        // remainder, which getActivityById later shows as released.
                        for (ActivityFinancialAccrual activityFinancialAccrual : activityFinancialAccruals) {
                            if (activityFinancialAccrual.getPlanTsWithTax().compareTo(BigDecimal.ZERO) != 0) {
                                // 释放剩余计提金额
                                ActivityFinancialAccrual releaseData = new ActivityFinancialAccrual();
                                BeanUtils.copyProperties(activityFinancialAccrual,releaseData);
                                releaseData.setOperationType(AccrualOperationTypeEnum.CLOSURE.getCode());
                                releaseData.setAccrualType(AccrualTypeEnum.RELEASE.getCode());
                                releaseData.setPlanTsWithTax(activityFinancialAccrual.getPlanTsWithTax().negate());
                                releaseData.setPlanTsWithoutTax(activityFinancialAccrual.getPlanTsWithoutTax().negate());
                                totalList.add(releaseData);
                            }
                        }
                    }
                }
            }

            if (CollUtil.isNotEmpty(totalList)) {
                // New records get operator fields and, when they have none, the current financial
                // period.
                totalList.forEach(item -> {
                    item.setOperationUser(getTokenUser());
                    if(item.getFinancialYearMonth() == null){
                        item.setFinancialYearMonth(activityFinancialPeriod);
                    }
                });
                activityFinancialAccrualSplitMapper.insertBatch(totalList);
            }
            // 更新活动状态,如果当前活动的所有明细为全部结案,则更新活动状态
            List<Long> activityIds = activityItemList.stream().map(ActivityItem::getActivityId).distinct().collect(Collectors.toList());
            // The activities of the touched items are checked again: when all their items are ALL,
            // the activity becomes CONCLUDED.
            Map<Long, ActivityInfo> activityInfoMap = baseMapper.selectBatchIds(activityIds).stream().collect(Collectors.toMap(EntityImpl::getId, Function.identity(),(v1,v2)->v1));
            for (ActivityInfo activityInfo : activityInfoMap.values()){
                List<ActivityItem> activityItems = activityItemMapper.selectByActivityId(activityInfo.getId());
                Boolean isAllClosure = true;
                for (ActivityItem activityItem : activityItems){
                    if (!ClosureStatusEnum.ALL.getCode().equals(activityItem.getConclusionStatus())) {
                        isAllClosure = false;
                    }
                }
                if (isAllClosure){
                    activityInfo.setStatus(ActivityStatusEnum.CONCLUDED.getCode());
                    baseMapper.updateById(activityInfo);
                }
            }
        }
        return true;
    }

    /**
     * Copies the source accrual twice: a TRUE_UP closure record with the closed amounts and the
     * sales amount as base, and a REVERSE closure record with the closed amounts negated, so the
     * pair nets to zero.
     */
    private List<ActivityFinancialAccrual> generateActivityFinancialAccrual(ActivityFinancialAccrual activityFinancialAccrual, ActivityClosureDTO activityClosureDTO,Integer activityFinancialPeriod) {

        ActivityFinancialAccrual colsureActivityFinancialAccrual = new ActivityFinancialAccrual();
        ActivityFinancialAccrual reverseActivityFinancialAccrual = new ActivityFinancialAccrual();
        BeanUtils.copyProperties(activityFinancialAccrual,colsureActivityFinancialAccrual);
        BeanUtils.copyProperties(activityFinancialAccrual,reverseActivityFinancialAccrual);
        //生成计提数据

        colsureActivityFinancialAccrual.setAccrualType(AccrualTypeEnum.TRUE_UP.getCode());
        colsureActivityFinancialAccrual.setOperationType(AccrualOperationTypeEnum.CLOSURE.getCode());
        colsureActivityFinancialAccrual.setBaseGs(activityClosureDTO.getSalesAmount());
        colsureActivityFinancialAccrual.setPlanTsWithoutTax(activityClosureDTO.getClosureWithoutTaxAmount());
        colsureActivityFinancialAccrual.setPlanTsWithTax(activityClosureDTO.getClosureWithTaxAmount());
        //生成冲回数据
        reverseActivityFinancialAccrual.setOperationType(AccrualOperationTypeEnum.CLOSURE.getCode());
        reverseActivityFinancialAccrual.setAccrualType(AccrualTypeEnum.REVERSE.getCode());
        reverseActivityFinancialAccrual.setPlanTsWithTax(activityClosureDTO.getClosureWithTaxAmount().negate());
        reverseActivityFinancialAccrual.setPlanTsWithoutTax(activityClosureDTO.getClosureWithoutTaxAmount().negate());
        return Arrays.asList(colsureActivityFinancialAccrual, reverseActivityFinancialAccrual);
    }


    /**
     * Turns accrual records into budget occupy records with CLOSURE status. Hierarchy, channel,
     * payment method, dates and tax rate come from the item; project and activity codes come from
     * the activity. The records are batch-saved. Then, for each activity, fully closed activities
     * are concluded when isApproval is true, and occupyTs runs with APPROVED status.
     */
    private void updateOccupyByActivityFinancialAccrual(List<ActivityFinancialAccrual> activityFinancialAccruals, Map<String, ActivityItem> activityItemMap, Boolean isApproval) {
        if (CollUtil.isNotEmpty(activityFinancialAccruals)) {
            List<Long> activityIds = activityItemMap.values().stream().map(ActivityItem::getActivityId).distinct().collect(Collectors.toList());
            Map<Long, ActivityInfo> activityInfoMap = baseMapper.selectBatchIds(activityIds).stream().collect(Collectors.toMap(ActivityInfo::getId, Function.identity(), (v1, v2) -> v1));
            List<String> expenseTypeCodeList = activityItemMap.values().stream().map(ActivityItem::getExpenseTypeCode).distinct().collect(Collectors.toList());
            Map<String, ExpenseVO> expenseVOMap = new HashMap<>();
            if (CollUtil.isNotEmpty(expenseTypeCodeList)){
                List<ExpenseVO> expenseVOList = FeignUtil.data(expenseRelatedClient.getExpenseTypeByExpenseCode(expenseTypeCodeList));
                expenseVOMap.putAll(expenseVOList.stream().collect(Collectors.toMap(ExpenseVO::getExpenseCode, item -> item, (v1, v2) -> v1)));
            }

            Integer activityFiscalPeriod = activityFinancialPeriodSettingService.getActivityFinancialPeriod();
            List<ActivityBudgetOccupyTs> activityBudgetOccupyTsList = activityFinancialAccruals.stream().map(item -> {
                ActivityBudgetOccupyTs activityBudgetOccupyTs = new ActivityBudgetOccupyTs();
                BeanUtils.copyProperties(item, activityBudgetOccupyTs);
                ActivityItem activityItem = activityItemMap.get(item.getActivityItemCode());
                ActivityInfo activityInfo = activityInfoMap.get(activityItem.getActivityId());

                activityBudgetOccupyTs.setHierarchyCode(activityItem.getHierarchyCode());
                activityBudgetOccupyTs.setChannelCode(activityItem.getChannelCode());
                activityBudgetOccupyTs.setPaymentMethod(activityItem.getPaymentMethod());
                activityBudgetOccupyTs.setExpenseStartDate(activityItem.getExpenseStartDate());
                activityBudgetOccupyTs.setExpenseEndDate(activityItem.getExpenseEndDate());
                activityBudgetOccupyTs.setProjectCode(activityInfo.getProjectCode());
                activityBudgetOccupyTs.setActivityCode(activityInfo.getActivityCode());
                // The finance year-month is the larger of the expense year-month and the current
                // fiscal period, compared as integers.
                activityBudgetOccupyTs.setFinanceYearMonth(activityBudgetOccupyTs.getExpenseYearMonth() > activityFiscalPeriod ? activityBudgetOccupyTs.getExpenseYearMonth():activityFiscalPeriod);
                activityBudgetOccupyTs.setAmountWithTax(item.getPlanTsWithTax());
                activityBudgetOccupyTs.setAmountWithoutTax(item.getPlanTsWithoutTax());
                activityBudgetOccupyTs.setTaxRate(activityItem.getTaxRate());
                if (expenseVOMap.containsKey(item.getExpenseTypeCode())){
                    activityBudgetOccupyTs.setBudgetTypeCode(expenseVOMap.get(activityItem.getExpenseTypeCode()).getBudgetTypeCode());
                }
                activityBudgetOccupyTs.setStatus(ActivityBudgetOccupyTsEnum.CLOSURE.getCode());
                activityBudgetOccupyTs.setOperationUser(getTokenUser());
                return activityBudgetOccupyTs;
            }).collect(Collectors.toList());
            activityBudgetOccupyService.batchSave(activityBudgetOccupyTsList);
            for (ActivityInfo activityInfo : activityInfoMap.values()) {
                // on approval, mark the activity concluded once every item is fully closed
                if(isApproval){
                    List<ActivityItem> activityItemList = activityItemMapper.selectByActivityId(activityInfo.getId());
                    Boolean isAllClosure = true;
                    for (ActivityItem activityItem : activityItemList) {
                        if (!ClosureStatusEnum.ALL.getCode().equals(activityItem.getConclusionStatus())) {
                            isAllClosure = false;
                        }
                    }
                    if (isAllClosure) {
                        activityInfo.setStatus(ActivityStatusEnum.CONCLUDED.getCode());
                        baseMapper.updateById(activityInfo);
                    }
                }
                activityBudgetOccupyService.occupyTs(activityInfo, null, ActivityBudgetOccupyTsEnum.APPROVED.getCode());
            }
        }
    }

    /**
     * Final true sets FINAL_PENDING on the items. False sets ANY when the item already has a
     * CLOSURE accrual and NONE otherwise. A blank result becomes NONE, and each item is updated by
     * id. Empty codes do nothing, and every call returns true.
     */
    @Override
    public Boolean updateClosureStatus(Boolean isFinal, List<String> activityItemCodes) {
        if (CollUtil.isNotEmpty(activityItemCodes)) {
            List<ActivityItem> activityItemList = activityItemMapper.selectListByItemCodes(activityItemCodes);
            List<ActivityFinancialAccrual> activityFinancialAccruals = activityFinancialAccrualSplitMapper.selectList(
                    Wrappers.<ActivityFinancialAccrual>lambdaQuery()
                            .in(ActivityFinancialAccrual::getActivityItemCode, activityItemCodes)
                            .eq(ActivityFinancialAccrual::getOperationType, AccrualOperationTypeEnum.CLOSURE.getCode())
                            .select(ActivityFinancialAccrual::getActivityItemCode));
            List<String> collect = activityFinancialAccruals.stream().map(ActivityFinancialAccrual::getActivityItemCode).distinct().collect(Collectors.toList());
            for (ActivityItem activityItem : activityItemList) {
                activityItem.setConclusionStatus(Boolean.TRUE.equals(isFinal) ? ClosureStatusEnum.FINAL_PENDING.getCode() :
                        (collect.contains(activityItem.getActivityItemCode()) ? ClosureStatusEnum.ANY.getCode() : ClosureStatusEnum.NONE.getCode()));
                if(StringUtils.isBlank(activityItem.getConclusionStatus())){
                    activityItem.setConclusionStatus(ClosureStatusEnum.NONE.getCode());
                }
                activityItemMapper.updateById(activityItem);
            }
        }
        return true;
    }

    /**
     * Finds the items that need closure as of today, loads the closure rules of each business zone
     * by expense and channel key, and collects items whose warn date has come while the buffer has
     * not passed. One email is then sent per applicant.
     */
    @Override
    public Boolean remindClosure() {

        List<ActivityItem> activityItemList = activityItemMapper.selectNeedClosureItemList(LocalDate.now());
        List<Long> businessZoneIdList = activityItemList.stream().map(ActivityItem::getBusinessZoneId).distinct().collect(Collectors.toList());;
        if (CollectionUtils.isEmpty(businessZoneIdList)) {
            return Boolean.TRUE;
        }

        if (CollectionUtils.isEmpty(activityItemList)) {
            return Boolean.TRUE;
        }
        List<String> expenseAndChannelCodes = activityItemList.stream().map(x -> x.getExpenseTypeCode() + "&&" + x.getChannelCode()).distinct().collect(Collectors.toList());

        Map<String, ClosureActivityRuleSettingVO> closureActivityRuleSettingBuMap = new HashMap<>(8);
        for (Long businessZoneId : businessZoneIdList) {
            // The zone id is set in the service context for both reading and writing before each
            // zone's rule call.
            ServiceContext.getContext().set("readBusinessZoneIds", businessZoneId);
            ServiceContext.getContext().set("writeBusinessZoneId", businessZoneId);
            Map<String, ClosureActivityRuleSettingVO> closureActivityRuleSettingVOMap = FeignUtil.data(activityClosureClient.queryClosureRuleSettingByExpenseAndChannelCodes(expenseAndChannelCodes));
            if (closureActivityRuleSettingVOMap.isEmpty()) {
                continue;
            }

            log.info("remindClosure closureActivityRuleSettingVOMap buId:{}, size:{}", businessZoneId, closureActivityRuleSettingVOMap.size());
            // Rule keys get the zone id appended, for example E1&&C1&&7, matching the key each
            // item builds below.
            Map<String, ClosureActivityRuleSettingVO> newMap = closureActivityRuleSettingVOMap.entrySet()
                    .stream()
                    .collect(Collectors.toMap(
                            entry -> entry.getKey() + "&&" + businessZoneId,
                            Map.Entry::getValue
                    ));
            closureActivityRuleSettingBuMap.putAll(newMap);
        }
        List<ActivityItem> sendEmailList = new ArrayList<>();
        for (ActivityItem activityItem : activityItemList) {
            ClosureActivityRuleSettingVO closureActivityRuleSettingVO = closureActivityRuleSettingBuMap.get(activityItem.getExpenseTypeCode() + "&&" + activityItem.getChannelCode() + "&&" + activityItem.getBusinessZoneId());

            List<ActivityItem> sendEmailSplitList = remindActivityItemClosure(activityItem, closureActivityRuleSettingVO);
            if (CollectionUtils.isNotEmpty(sendEmailSplitList)) {
                sendEmailList.addAll(sendEmailSplitList);
            }
        }
        // Items are grouped by applicant id, and each group gets one email.
        Map<Long, List<ActivityItem>> collect = sendEmailList.stream().collect(Collectors.groupingBy(ActivityItem::getApplyUserId));
        for (Map.Entry<Long, List<ActivityItem>> entry : collect.entrySet()) {
            sendEmail(entry);
        }
        return true;
    }

    // Falls back from an exact match to the "default" channel and/or expense type
    public ClosureActivityRuleSettingVO matchClosureRuleSetting(List<ClosureActivityRuleSettingVO> closureActivityRuleSettingList, ActivityItem activityItem) {
        // All four attempts require the same business zone. The order is exact expense and
        // channel, exact expense with the default channel, the default expense with the exact
        // channel, then both default; the first hit in list order wins.
        ClosureActivityRuleSettingVO closureActivityRuleSetting = closureActivityRuleSettingList.stream()
                .filter(x -> x.getBusinessZoneId().equals(activityItem.getBusinessZoneId()) && x.getExpenseTypeCode().equals(activityItem.getExpenseTypeCode()) && x.getChannelCode().equals(activityItem.getChannelCode()))
                .collect(Collectors.toList()).stream().findFirst().orElse(null);
        if (null != closureActivityRuleSetting) return closureActivityRuleSetting;

        closureActivityRuleSetting = closureActivityRuleSettingList.stream()
                .filter(x -> x.getBusinessZoneId().equals(activityItem.getBusinessZoneId()) && x.getExpenseTypeCode().equals(activityItem.getExpenseTypeCode()) && x.getChannelCode().equals("default"))
                .collect(Collectors.toList()).stream().findFirst().orElse(null);
        if (null != closureActivityRuleSetting) return closureActivityRuleSetting;

        closureActivityRuleSetting = closureActivityRuleSettingList.stream()
                .filter(x -> x.getBusinessZoneId().equals(activityItem.getBusinessZoneId()) && x.getExpenseTypeCode().equals("default") && x.getChannelCode().equals(activityItem.getChannelCode()))
                .collect(Collectors.toList()).stream().findFirst().orElse(null);
        if (null != closureActivityRuleSetting) return closureActivityRuleSetting;

        return closureActivityRuleSettingList.stream()
                .filter(x -> x.getBusinessZoneId().equals(activityItem.getBusinessZoneId()) && x.getExpenseTypeCode().equals("default") && x.getChannelCode().equals("default"))
                .collect(Collectors.toList()).stream().findFirst().orElse(null);
    }

    /**
     * Items without a rule or without warn days are logged and give no reminder.
     */
    public List<ActivityItem> remindActivityItemClosure(ActivityItem activityItem,ClosureActivityRuleSettingVO closureActivityRuleSettingVO){
        if(null==closureActivityRuleSettingVO||StringUtils.isBlank(closureActivityRuleSettingVO.getWarnDays())){
            log.warn("activityItemCode: {}, expenseTypeCode:{} \u6ca1\u6709\u914d\u7f6e\u7ed3\u6848\u8bbe\u7f6e...",activityItem.getActivityItemCode(),activityItem.getExpenseTypeCode());
            return Lists.newArrayList();
        }
        return remindSplitWarnDays(closureActivityRuleSettingVO.getWarnDays(),activityItem,closureActivityRuleSettingVO);
    }

    /**
     * Warn days are comma-separated day offsets from the expense end. For each offset, the item is
     * added when today is on or after end plus offset and on or before end plus buffer days; a
     * missing buffer counts as 0 and is set on the rule. With offsets 3,7 and buffer 10, day 8
     * after the end matches both offsets, so the item is added twice, and sendEmail keeps one per
     * activity.
     */
    public List<ActivityItem> remindSplitWarnDays(String warnDays,ActivityItem activityItem,ClosureActivityRuleSettingVO closureActivityRuleSettingVO){
        List<ActivityItem> sendEmailList = new ArrayList<>();
        for (String day : warnDays.split(",")) {
            // Each part has to be a plain integer, because Integer.valueOf accepts no surrounding
            // spaces.
            Integer dayInt = Integer.valueOf(day);
            LocalDate warnDate = activityItem.getExpenseEndDate().plusDays(dayInt);
            if(closureActivityRuleSettingVO.getBufferDays() == null){
                closureActivityRuleSettingVO.setBufferDays(0);
            }
            LocalDate noWarnDate =  activityItem.getExpenseEndDate().plusDays(closureActivityRuleSettingVO.getBufferDays());
            // remind between the warn date and the end of the buffer period
            if (!warnDate.isAfter(LocalDate.now()) && !LocalDate.now().isAfter(noWarnDate)) {
                if(closureActivityRuleSettingVO.getBufferDays() == null){
                    activityItem.setConclusionDeadlineDate(activityItem.getExpenseEndDate());
                }else {
                    // The deadline shown in the email is the expense end plus the buffer days.
                    activityItem.setConclusionDeadlineDate(activityItem.getExpenseEndDate().plusDays(closureActivityRuleSettingVO.getBufferDays()));
                }
                sendEmailList.add(activityItem);
            }
        }
        return sendEmailList;
    }

    /**
     * Sends one reminder to the applicant. The address comes from the system service. Items are
     * reduced to one per activity code, keeping the earliest deadline. A template fetched from the
     * contract service is rendered with Thymeleaf under the variable data, which holds the list,
     * login URL, count, the first two activity names and codes, and the send date.
     */
    private void sendEmail(Map.Entry<Long, List<ActivityItem>> entry) {
        List<EmailDTO> emailDTOList = new ArrayList<>();
        SysUserEmailVO sysUserEmailVO = FeignUtil.data(sysClient.isPromptly(entry.getKey()));
        Map<String, Object> map = new HashMap<>();
        List<ActivityItem> activityItemList = entry.getValue();

        // one item per activity, keeping the earliest conclusion deadline
        Map<String, ActivityItem> result = activityItemList.stream()
                .collect(Collectors.toMap(
                        ActivityItem::getActivityCode,
                        item -> item,
                        (existing, replacement) ->
                                existing.getConclusionDeadlineDate().isBefore(replacement.getConclusionDeadlineDate()) ? existing : replacement
                ));
        List<ActivityItem> data = new ArrayList<>(result.values());

        if (CollUtil.isNotEmpty(result)) {
            map.put("list", data);
            map.put("url", TPMURL);
            map.put("activityCount", data.size());
            // The first two entries of the reduced list are exposed separately; their order
            // follows the map's value order.
            map.put("activityName1", data.get(0).getActivityName());
            map.put("activityCode1", data.get(0).getActivityCode());
            if(data.size() > 1){
                map.put("activityName2", data.get(1).getActivityName());
                map.put("activityCode2", data.get(1).getActivityCode());
            }else {
                map.put("activityName2", null);
                map.put("activityCode2", null);
            }
            map.put("sendTime", LocalDate.now());
        }
        Context context = new Context();
        context.setVariable("data", map);
        ElectronicContractsHtmlVO htmlVO = FeignUtil.data(onlineContractClient.getEmailHtmlTemplate(ActivityEmailEnum.REMIND_CLOSURE_EMAILS.getCode()));
        String html = htmlVO.getHtmlShowCode();
        String content = templateEngine.process(html, context);
        EmailDTO emailDTO = new EmailDTO();
        emailDTO.setSubject("\u60a8\u6709\u4e00\u6761\u65b0\u7684\u7ed3\u6848\u63d0\u9192\uff0c\u8bf7\u53ca\u65f6\u67e5\u770b!");
        emailDTO.setText(content);
        emailDTO.setEmail(sysUserEmailVO.getEmail());
        emailDTOList.add(emailDTO);
        if (CollUtil.isNotEmpty(emailDTOList)) {
            sysClient.sendEmail(emailDTOList);
        }
    }

    @Override
    public List<ActivityRepeatedlyListVO> selectRepeatActivityInfoList(String vendorCode, String accountGroupCode, String soldToCode, LocalDate activityStartDate
            , LocalDate activityEndDate, String calculationTypeCode, List<String> expenseTypeCodes) {
        return getBaseMapper().selectRepeatActivityInfoList(vendorCode, accountGroupCode, soldToCode, activityStartDate, activityEndDate, calculationTypeCode, expenseTypeCodes);
    }

    @Override
    public List<String> selectActivityNumber(LocalDate activityStartDate, LocalDate activityEndDate, String expenseTypeCode) {
        return getBaseMapper().selectActivityNumber(activityStartDate,activityEndDate,expenseTypeCode);
    }


    /**
     * Lists budget usage for the activity's items, limited by the hierarchy SQL when a function
     * code is given. For rows linked to a project item, occupied equals the project item's
     * activity amount minus this row's apply amount, and available equals the row amount minus
     * that activity amount. Activity amount 300, apply 100 and row amount 1000 give occupied 200
     * and available 700.
     */
    @Override
    public List<ActivityBudgetUsageVO> showBudget(String activityCode, String functionCode) {
        String sql = null;
        if (StringUtils.isNotBlank(functionCode)) {
            List<String> hierarchyChainCodes = sysClient.getHierarchyChainCodes(Arrays.asList(functionCode), getTokenUser().getUserId()).getData();
            sql = HierarchySqlBuilder.buildHierarchySql("item.hierarchy_code", hierarchyChainCodes, HierarchyQueryEnum.DESCENDANT);
        }
        List<ActivityBudgetUsageVO> activityBudgetUsageVOS = getBaseMapper().showBudget(activityCode, sql);

        if (CollUtil.isNotEmpty(activityBudgetUsageVOS)) {
            List<String> projectItemCodes = activityBudgetUsageVOS.stream().filter(item -> StringUtils.isNotBlank(item.getProjectItemCode())).map(ActivityBudgetUsageVO::getProjectItemCode).distinct().collect(Collectors.toList());
            if (CollUtil.isNotEmpty(projectItemCodes)) {
                Map<String, ProjectItemSplitOccupy> map = projectService.getProjectOccupyInfo(projectItemCodes).stream().collect(Collectors.toMap(ProjectItemSplitOccupy::getProjectItemCode, item -> item, (v1, v2) -> v1));
                for (ActivityBudgetUsageVO activityBudgetUsageVO : activityBudgetUsageVOS) {
                    if (StringUtils.isNotBlank(activityBudgetUsageVO.getProjectItemCode())
                            && map.containsKey(activityBudgetUsageVO.getProjectItemCode())) {
                        activityBudgetUsageVO.setOccupyAmountWithTax(map.get(activityBudgetUsageVO.getProjectItemCode()).getActivityAmountWithTax().subtract(activityBudgetUsageVO.getApplyAmountWithTax()));
                        activityBudgetUsageVO.setOccupyAmountWithoutTax(map.get(activityBudgetUsageVO.getProjectItemCode()).getActivityAmountWithoutTax().subtract(activityBudgetUsageVO.getApplyAmountWithoutTax()));
                        activityBudgetUsageVO.setAvailableAmountWithTax(activityBudgetUsageVO.getAmountWithTax().subtract(map.get(activityBudgetUsageVO.getProjectItemCode()).getActivityAmountWithTax()));
                        activityBudgetUsageVO.setAvailableAmountWithoutTax(activityBudgetUsageVO.getAmountWithoutTax().subtract(map.get(activityBudgetUsageVO.getProjectItemCode()).getActivityAmountWithoutTax()));
                    }
                }
            }
        }
        return activityBudgetUsageVOS;
    }

    /**
     * Builds the approval page from a page of workflow tasks. Activities for the task business
     * keys are loaded with the query's hierarchy, status, type and user filters. Each task with a
     * matching activity yields a copy with approval info, approval status, status name, translated
     * warn types for pending rows, zone name and reject details. Tasks without an activity are
     * dropped before the workflow page is converted.
     */
    public PageResult<ActivityListVO> approvedPageList(ActivityListQuery query, com.renrelin.mp.bc.common.api.Page<FlowTaskInfoVo> flowTaskInfoVoPage) {
        // Pagination is switched off, so every activity for the task keys comes back in one page.
        query.nonPagination();
        Page<ActivityListVO> page = MybatisPlusUtil.startPage(query);
        List<Long> ids = flowTaskInfoVoPage.getDatas().stream().map(FlowTaskBaseVo::getBusinessKey).distinct().collect(Collectors.toList());
        ActivityListQuery listQuery = new ActivityListQuery();
        listQuery.setIdList(ids);
        if (CollUtil.isNotEmpty(query.getHierarchyCodes())) {
            listQuery.setHierarchyCodes(query.getHierarchyCodes());
        }
        if (CollUtil.isNotEmpty(query.getStatusList())) {
            listQuery.setStatusList(query.getStatusList());
        }
        if (StringUtils.isNotBlank(query.getType())) {
            listQuery.setType(query.getType());
        }
        if (query.getUserId() != null) {
            listQuery.setUserId(query.getUserId());
        }
        List<ActivityListVO> activityListVOList = activityInfoExtendMapper.getActivityApprovalPageList(page, listQuery, null).getRecords();
        if (activityListVOList.isEmpty()) {
            workflowUtil.convertPage(flowTaskInfoVoPage, null);
        }
        // Zone names come from the system service for the zones present in the result.
        Map<Long, String> buMap = sysClient.businessZoneList(activityListVOList.stream().map(BaseBusinessZonePojo::getBusinessZoneId).distinct().collect(Collectors.toList())).getData().stream().collect(Collectors.toMap(BusinessZoneVO::getBusinessZoneId, BusinessZoneVO::getBusinessZoneName, (v1, v2) -> v1));
        List<ActivityListVO> voList = new ArrayList<>();
        Map<Long, ActivityListVO> activityListVOMap = activityListVOList.stream().collect(Collectors.toMap(ActivityListVO::getId, info -> info, (v1, v2) -> v1));
        flowTaskInfoVoPage.getDatas().forEach(flowTaskInfoVo -> {
            ActivityListVO activity1 = activityListVOMap.getOrDefault(flowTaskInfoVo.getBusinessKey(), null);
            if (activity1 != null) {
                ActivityListVO activity = new ActivityListVO();
                BeanUtils.copyProperties(activity1, activity);
                WorkflowUtil.fillApprovalInfo(activity, flowTaskInfoVo);
                ApprovalStatusEnum statusEnum = ApprovalStatusEnum.getStatusByFcStatus(flowTaskInfoVo.getStatus());
                activity.setApprovalStatus(statusEnum.getCode());
                activity.setApprovalStatusName(I18nUtil.getMessage(statusEnum.getMessage()));
                activity.setStatusName(ActivityStatusEnum.queryMsgByCode(activity.getStatus()));
                if (activity.getStatus().equals(ActivityStatusEnum.PENDING.getCode()) && StringUtils.isNotBlank(activity.getWarnType())) {
                    activity.setWarnType(Arrays.stream(activity.getWarnType().split(","))
                            .map(type -> {
                                GuidelineTypeEnum byCode = GuidelineTypeEnum.getByCode(type);
                                return byCode != null ? byCode.getMessage() : "";
                            })
                            .distinct()
                            .collect(Collectors.joining(",")));
                } else {
                    activity.setWarnType(null);
                }
                activity.setBusinessZoneName(buMap.getOrDefault(activity.getBusinessZoneId(), null));
                FlowInstanceExtDto extFields = flowTaskInfoVo.getExtFields();
                // extStringField10 holds "rejectUserName,rejectReason"
                if (extFields != null && StringUtils.isNotBlank(extFields.getExtStringField10())) {
                    // The text before the first comma is the user and the rest is the reason,
                    // which may be missing.
                    String[] split = extFields.getExtStringField10().split(",", 2);
                    activity.setRejectUserName(split[0]);
                    activity.setRejectReason(split.length > 1 ? split[1] : null);
                }
                voList.add(activity);
            }
        });

        return workflowUtil.convertPage(flowTaskInfoVoPage, voList);
    }


    /**
     * Cancels an approved activity whose expense start is still in the future, in one transaction.
     * The row gets CANCEL and loses isCalculate, so getCalculateData no longer finds it. Its
     * budget occupation, accrual records and accrual splits are then removed by activity code.
     */
    @BusinessLog(operationType = BusinessOperationEnum.CANCEL, businessType = "activity")
    @Transactional(rollbackFor = Exception.class)
    public Boolean cancel(Long id) {
        ActivityInfo activityInfo = this.baseMapper.selectById(id);
        Asserts.fail(!ActivityStatusEnum.APPROVED.getCode().equals(activityInfo.getStatus())
                        || !activityInfo.getExpenseStartDate().isAfter(LocalDate.now()),
                "活动不能取消");
        activityInfo.setStatus(ActivityStatusEnum.CANCEL.getCode());
        activityInfo.setIsCalculate(false);
        this.baseMapper.updateById(activityInfo);
        activityBudgetOccupyService.deleteByActivityCode(activityInfo);
        activityFinancialAccrualSplitMapper.deleteByActivityCode(activityInfo.getActivityCode());
        activityFinancialAccrualSplitMapper.deleteSplitByActivityCode(activityInfo.getActivityCode());
        return true;
    }

    /**
     * Builds the variables for an approval email from the task and its activity: zone name, code,
     * name, period as start~end, amounts, warn info (empty when blank), approval type by version,
     * applicant, approver, times, remark, send date and login URL.
     */
    @Override
    public Object getEmailVariableByBusinessId(TaskDTO taskDTO) {
        Asserts.notNull(taskDTO, "任务信息不能为空");
        Asserts.notNull(taskDTO.getBusinessKey(), "活动ID不能为空");
        ActivityInfo activityInfo = this.baseMapper.selectById(taskDTO.getBusinessKey());
        Asserts.notNull(activityInfo, "活动不存在");
        BigDecimal applyAmountWithoutTax = resolveEmailApplyAmountWithoutTax(activityInfo);
        Map<String, Object> map = new HashMap<>();
        map.put("businessZoneName", resolveEmailBusinessZoneName(activityInfo));
        map.put("activityCode", activityInfo.getActivityCode());
        map.put("activityName", activityInfo.getActivityName());
        map.put("activityTime", activityInfo.getActivityStartDate() + "~" + activityInfo.getActivityEndDate());
        map.put("applyAmountWithTax", activityInfo.getApplyAmountWithTax());
        map.put("applyAmountWithOutTax", applyAmountWithoutTax);
        map.put("warnInfo", StringUtils.isBlank(activityInfo.getWarnInfo()) ? "" : activityInfo.getWarnInfo());
        // A null version counts as 1, which gives a new approval; any version above 1 gives an
        // adjustment approval.
        Integer version = activityInfo.getVersion() == null ? 1 : activityInfo.getVersion().intValue();
        map.put("approvalType", version > 1 ? I18nUtil.getMessage("调整审批") : I18nUtil.getMessage("新增审批"));
        map.put("applyUserName", activityInfo.getApplyUserName());
        map.put("applyTime", activityInfo.getApplyTime());
        map.put("approvalUserName", taskDTO.getAssigneeUserName());
        map.put("approvalTime", taskDTO.getApprovalTime());
        map.put("remark", taskDTO.getRemark());
        map.put("sendTime", LocalDate.now());
        map.put("url", TPMURL);
        return map;
    }

    /**
     * Uses the header's untaxed amount, otherwise the sum of the items' untaxed amounts ignoring
     * nulls; no items give zero.
     */
    private BigDecimal resolveEmailApplyAmountWithoutTax(ActivityInfo activityInfo) {
        if (activityInfo.getApplyAmountWithoutTax() != null) {
            return activityInfo.getApplyAmountWithoutTax();
        }
        return activityItemMapper.selectByActivityId(activityInfo.getId()).stream()
                .map(ActivityItem::getAmountWithoutTax)
                .filter(Objects::nonNull)
                .reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    /**
     * Empty text when the zone id or its configured name is missing.
     */
    private String resolveEmailBusinessZoneName(ActivityInfo activityInfo) {
        if (activityInfo.getBusinessZoneId() == null) {
            return "";
        }
        return StringUtils.defaultString(businessZoneProperties.getBuNameMap().get(activityInfo.getBusinessZoneId()));
    }

    /**
     * For items without a project item code, fetches their budget rows and sums the closure
     * amounts of each budget's item codes, counting codes without closure data as zero. A budget
     * with codes A and B closed at 10 and 5 gets 15.
     */
    public List<ActivityBudgetAndClosureVO> queryBudgetAndClosure(List<String> activityItemCodeList) {
        List<ActivityItem> activityItemList = activityItemMapper.selectListByItemCodes(activityItemCodeList);
        List<String> activityItemCodes = activityItemList.stream().filter(item -> StringUtils.isEmpty(item.getProjectItemCode()))
                .map(ActivityItem::getActivityItemCode).collect(Collectors.toList());

        if (CollUtil.isEmpty(activityItemCodes)) {
            return Collections.emptyList();
        }
        List<ActivityBudgetAndClosureVO> activityBudgetAndClosureVOS = budgetClient.queryBudgetByActivityItemCodeList(activityItemCodes).getData();
        List<String> collect = activityBudgetAndClosureVOS.stream().filter(item->item.getActivityItemCodeList() != null)
                .flatMap(item -> item.getActivityItemCodeList().stream()).collect(Collectors.toList());
        Map<String, BigDecimal> data = activityClosureClient.queryClosureTs(collect).getData();
        activityBudgetAndClosureVOS.forEach(item -> {
            if (CollUtil.isEmpty(item.getActivityItemCodeList())) {
                item.setClosureTs(BigDecimal.ZERO);
            } else {
                BigDecimal reduce = item.getActivityItemCodeList().stream().map(data::get).filter(Objects::nonNull).reduce(BigDecimal.ZERO, BigDecimal::add);
                item.setClosureTs(reduce);
            }
        });

        return activityBudgetAndClosureVOS;
    }
}
