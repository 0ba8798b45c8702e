/*
 * Imports external budget lines as allocation records. Each incoming item becomes one or more
 * allocation rows, grouped by business zone, budget year, version type and budget template. sync
 * takes a Redisson lock and then runs the steps in order. cleanBudgetData resolves dimension codes
 * and template names in batch, builds and groups the rows, and drops rows that break their group's
 * dimension settings. saveBudgetData then writes each group in its own new transaction: a business
 * document, allocation and control dimension ids, the allocation rows and, for LE groups,
 * refreshed available budget. Per-row failures and per-group results collect in one
 * BudgetSyncContext, which becomes the returned result.
 */
package com.renrelin.sip.tpm.budget.application.Impl;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.lang.Pair;
import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.toolkit.IdWorker;
import com.baomidou.mybatisplus.core.toolkit.StringUtils;
import com.renrelin.mp.bc.common.context.ServiceContext;
import com.renrelin.mp.bc.common.utils.JsonUtils;
import com.renrelin.sip.base.service.BaseApplicationService;
import com.renrelin.sip.dataCenter.client.BudgetOwnerClient;
import com.renrelin.sip.dataCenter.client.SettingRelatedClient;
import com.renrelin.sip.dataCenter.utils.DictUtil;
import com.renrelin.sip.dataCenter.vo.CalendarVO;
import com.renrelin.sip.dataCenter.vo.DictItemMinVo;
import com.renrelin.sip.model.TokenUser;
import com.renrelin.sip.tpm.budget.application.BudgetExternalSyncApiService;
import com.renrelin.sip.tpm.budget.domain.allBusiness.entity.BudgetAllBusiness;
import com.renrelin.sip.tpm.budget.domain.allBusiness.repository.BudgetAllBusinessMapper;
import com.renrelin.sip.tpm.budget.domain.available.aggregate.BudgetFullData;
import com.renrelin.sip.tpm.budget.domain.available.entity.BudgetAvailableTs;
import com.renrelin.sip.tpm.budget.domain.available.service.BudgetAvailableTsService;
import com.renrelin.sip.tpm.budget.domain.available.transition.BudgetFullDataTransition;
import com.renrelin.sip.tpm.budget.domain.dimension.entity.BudgetDimensionsAllocation;
import com.renrelin.sip.tpm.budget.domain.dimension.handler.DimensionHandlerStrategy;
import com.renrelin.sip.tpm.budget.domain.dimension.repository.BudgetDimensionsAllocationMapper;
import com.renrelin.sip.tpm.budget.domain.dimension.service.BudgetDimensionService;
import com.renrelin.sip.tpm.budget.domain.importTs.entity.BudgetImportAllocationTs;
import com.renrelin.sip.tpm.budget.domain.importTs.service.BudgetImportAllocationService;
import com.renrelin.sip.tpm.budget.domain.setting.entity.BudgetSettingControlRules;
import com.renrelin.sip.tpm.budget.domain.setting.entity.BudgetSettingDimensions;
import com.renrelin.sip.tpm.budget.domain.setting.service.BudgetSettingControlRulesServiceImpl;
import com.renrelin.sip.tpm.budget.domain.setting.service.BudgetSettingDimensionsServiceImpl;
import com.renrelin.sip.tpm.budget.dto.BudgetDimensionListDTO;
import com.renrelin.sip.tpm.budget.dto.BudgetSettingDimensionsDTO;
import com.renrelin.sip.tpm.budget.dto.DimensionDTO;
import com.renrelin.sip.tpm.budget.dto.ExternalBudgetSyncDTO;
import com.renrelin.sip.tpm.budget.dto.ExternalBudgetSyncItemDTO;
import com.renrelin.sip.tpm.budget.enums.BudgetBusinessCodeEnum;
import com.renrelin.sip.tpm.budget.enums.BudgetPageEnums;
import com.renrelin.sip.tpm.budget.enums.BudgetStatusEnum;
import com.renrelin.sip.tpm.budget.enums.BudgetVersionTypeEnum;
import com.renrelin.sip.tpm.budget.enums.ControlRulesParam;
import com.renrelin.sip.tpm.budget.vo.ExternalBudgetSyncVO;
import com.renrelin.sip.utils.Asserts;
import com.renrelin.sip.utils.BusinessCodeGenerator;
import com.renrelin.sip.utils.FeignUtil;

import jakarta.annotation.Resource;
import jakarta.validation.Valid;

import java.math.BigDecimal;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.redisson.api.RLock;
import org.redisson.api.RedissonClient;
import org.springframework.stereotype.Service;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * The service keeps no per-request data in its fields; everything for one call lives in a
 * BudgetSyncContext created inside sync, so the injected collaborators are the only shared state.
 */
@Slf4j
@Service
public class BudgetExternalSyncApiServiceImpl extends BaseApplicationService implements BudgetExternalSyncApiService {

    @Resource
    private BudgetOwnerClient budgetOwnerClient;

    @Resource
    private DictUtil dictUtil;

    @Resource
    private BudgetDimensionService budgetDimensionService;

    @Resource
    private BudgetImportAllocationService budgetImportAllocationService;

    @Resource
    private BudgetAvailableTsService budgetAvailableTsService;

    @Resource
    private BudgetAllBusinessMapper budgetAllBusinessMapper;

    /**
     * Supplies the single distributed lock that sync takes before any dimension lookup or database
     * write.
     */
    @Resource
    private RedissonClient redissonClient;

    /**
     * Used by executeInNewTransaction to build a REQUIRES_NEW template, so each budget group
     * commits or rolls back on its own.
     */
    @Resource
    private PlatformTransactionManager platformTransactionManager;

    @Resource
    private BudgetSettingDimensionsServiceImpl budgetSettingDimensionsService;

    /**
     * Resolves raw codes to dimension records through the strategies named "budgetOwner",
     * "expenseType", "materialSeries", "channel" and "budgetType", one batch query per name.
     */
    @Resource
    private DimensionHandlerStrategy dimensionHandlerStrategy;

    @Resource
    private BudgetSettingControlRulesServiceImpl budgetSettingControlRulesService;

    @Resource
    private BudgetDimensionsAllocationMapper budgetDimensionsAllocationMapper;

    @Resource
    private SettingRelatedClient settingRelatedClient;

    @Resource
    private BudgetFullDataTransition budgetFullDataTransition;

    /**
     * The key is fixed rather than built from the request, so one lock covers every sync call
     * whatever its request id or source table.
     */
    private static final String SYNC_METHOD_LOCK_KEY = "budget:external:sync:method";

    /**
     * Carries one call's request, result, user, timing, batch lookup maps and groups through every
     * step; the maps are filled by prepareSyncContext before buildTsAndGroup reads them.
     */
    @lombok.Data
    private static class BudgetSyncContext {
        // 同步请求
        private ExternalBudgetSyncDTO syncDTO;
        // 同步返回
        private ExternalBudgetSyncVO syncVO;
        // 当前用户
        private TokenUser tokenUser;

        /**
         * Start and end times are set in beforeSync and afterSync and are used only for the
         * elapsed time in the final log line.
         */
        private LocalDateTime syncStartTime;
        private LocalDateTime syncEndTime;

        // 辅数据
        // 预算部门
        private Map<String, BudgetDimensionListDTO> budgetOwnerMap;
        // 分析纬度
        private Map<String, BudgetDimensionListDTO> expenseTypeMap;
        // 品牌
        private Map<String, BudgetDimensionListDTO> materialSeriesMap;
        // 渠道
        private Map<String, BudgetDimensionListDTO> channelMap;
        // 项目预算类型
        private Map<String, BudgetDimensionListDTO> budgetSubjectMap;
        // key-业务空间ID，value-预算模板编码 -> 预算模板名称
        private Map<Long, Map<String, String>> budgetTemplateMapByBu;

        /**
         * Keyed by the concatenated zone, year, version type and template code built in
         * addTsToGroup; validateTsDimension removes emptied groups and saveBudgetData writes the
         * rest.
         */
        private Map<String, BudgetSyncGroup> syncGroupMap = new HashMap<>();
    }

    /**
     * One target budget document: every row in tsList shares this zone, year, version type and
     * template, and is saved under one business record in one transaction.
     */
    @lombok.Data
    private static class BudgetSyncGroup {
        private Long businessZoneId;
        private String budgetYear;
        private String versionType;
        private String budgetTemplateCode;
        /**
         * Taken from the versionId of the item that first created the group; later items in the
         * same group do not change it.
         */
        private String thirdPartyBusinessCode;

        /**
         * Dimension settings for this group's year, version and template, filtered to the group's
         * zone and keyed by dimension code; validateTsDimension uses it to decide which dimensions
         * are kept or required.
         */
        private Map<String, BudgetSettingDimensions> budgetSettingDimensionsMap;
        /**
         * Counter that bindBussinessId increments for each row, so rows in a group are numbered
         * from 1 upwards in list order.
         */
        private AtomicInteger rowIndex = new AtomicInteger(0);
        private List<BudgetImportAllocationTs> tsList = new LinkedList<>();
        /**
         * tsId to external row number; validateTsDimension uses it to find which source row to
         * report when a row is dropped.
         */
        private Map<Long, String> tsExternalMap = new HashMap<>();
        /**
         * External row number to tsId; its keys are the rows marked failed if the group's save
         * throws, and the map itself is returned as the group's itemMap.
         */
        private Map<String, Long> externalTsMap = new HashMap<>();
    }


    /**
     * Runs the whole sync. An empty item list returns the initial result without taking the lock.
     * Otherwise setup, cleaning, saving and the count summary run in order while the lock is held.
     */
    @Override
    public ExternalBudgetSyncVO sync(@Valid ExternalBudgetSyncDTO dto) {
        log.info("外部预算同步》同步开始》请求ID：{}，来源表：{}，明细数：{}", dto.getSyncRequestId(), dto.getSourceTable(), dto.getItems().size());
        BudgetSyncContext syncContext = initSyncContext(dto);
        if (CollUtil.isEmpty(dto.getItems())) {
            log.info("外部预算同步》同步结束》请求ID：{}，来源表：{}，明细数：{}，无有效明细，直接返回", dto.getSyncRequestId(), dto.getSourceTable(), dto.getItems().size());
            return syncContext.getSyncVO();
        }

        // tryLock() with no wait time returns at once, so a concurrent call is not queued; the
        // false result goes to Asserts.fail with a retry-later message.
        RLock syncMethodLock = redissonClient.getLock(SYNC_METHOD_LOCK_KEY);
        boolean locked = false;
        try {
            locked = syncMethodLock.tryLock();
            Asserts.fail(!locked, "外部预算同步正在处理中，请稍后重试");

            // beforeSync must run first, because cleaning reads the token user and the dimension
            // lookups run with the ignoreBusinessZone flag it sets. afterSync must run before the
            // log below, because it sets the end time used for the duration.
            beforeSync(syncContext);
            cleanBudgetData(syncContext);
            saveBudgetData(syncContext);
            afterSync(syncContext);

            log.info("外部预算同步》同步结束》请求ID：{}，来源表：{}，明细数：{}，同步完成，耗时：{}ms",
                    dto.getSyncRequestId(), dto.getSourceTable(), dto.getItems().size(),
                    Duration.between(syncContext.getSyncStartTime(), syncContext.getSyncEndTime()).toMillis());
        } finally {
            // Unlocks only if this call obtained the lock and the current thread still holds it,
            // so a call that never got the lock cannot release another caller's.
            if (locked && syncMethodLock.isHeldByCurrentThread()) {
                syncMethodLock.unlock();
            }
        }
        return syncContext.getSyncVO();
    }

    /**
     * Builds the context with the request and the result from ExternalBudgetSyncVO.init; the user,
     * times and lookup maps are filled in later steps.
     */
    private BudgetSyncContext initSyncContext(ExternalBudgetSyncDTO dto) {
        BudgetSyncContext syncContext = new BudgetSyncContext();
        syncContext.setSyncDTO(dto);
        syncContext.setSyncVO(ExternalBudgetSyncVO.init(dto));
        return syncContext;
    }

    private void beforeSync(BudgetSyncContext syncContext) {
        syncContext.setTokenUser(this.getTokenUser());
        syncContext.setSyncStartTime(LocalDateTime.now());
        // Sets ignoreBusinessZone on the service context for the batch lookups in cleanBudgetData;
        // the save step removes it before each group is written.
        ServiceContext.getContext().set("ignoreBusinessZone", true);
    }

    /**
     * Derives counts from failedMap. A row number is a key, so a row counts once however many
     * groups it was split into. For example, 10 items with 3 failed rows give 3 failed and 7
     * succeeded.
     */
    private void afterSync(BudgetSyncContext syncContext) {
        syncContext.setSyncEndTime(LocalDateTime.now());
        ExternalBudgetSyncVO syncVO = syncContext.getSyncVO();
        syncVO.setFailedCount(syncVO.getFailedMap().size());
        syncVO.setSuccessCount(syncVO.getTotalCount() - syncVO.getFailedCount());
    }

    /**
     * Runs three steps in a fixed order: lookups, then grouping, then validation. Grouping reads
     * the lookup maps, and validation reads the groups and settings that grouping created.
     */
    private void cleanBudgetData(BudgetSyncContext syncContext) {
        log.info("外部预算同步》预算数据清洗开始》请求ID：{}", syncContext.getSyncDTO().getSyncRequestId());

        // 上下文数据赋值
        prepareSyncContext(syncContext);

        // 构建预算分配记录并分组
        buildTsAndGroup(syncContext);

        // 校验预算分配记录维度数据
        validateTsDimension(syncContext);

        log.info("外部预算同步》预算数据清洗完成》请求ID：{}", syncContext.getSyncDTO().getSyncRequestId());
    }


    /**
     * Gathers the distinct non-blank codes of each dimension across all items, so each dimension
     * needs one batch query instead of one per item.
     */
    private void prepareSyncContext(BudgetSyncContext syncContext) {
        List<ExternalBudgetSyncItemDTO> syncItemDTOs = syncContext.getSyncDTO().getItems();

        log.info("外部预算同步》准备上下文数据开始》请求ID：{}", syncContext.getSyncDTO().getSyncRequestId());

        // 取得维度 编码去重
        Set<String> budgetOwnerCodes = new HashSet<>(syncItemDTOs.size());
        Set<String> expenseTypeCodes = new HashSet<>(syncItemDTOs.size());
        Set<String> materialSeriesCodes = new HashSet<>(syncItemDTOs.size());
        Set<String> channelCodes = new HashSet<>(syncItemDTOs.size());
        Set<String> budgetSubjectCodes = new HashSet<>(syncItemDTOs.size());
        for (ExternalBudgetSyncItemDTO syncItemDTO : syncItemDTOs) {
            // Source fields map to dimensions as follows: entityId to budget owner, projectId to
            // expense type, productId to material series, customerId to channel, and spare2Id to
            // budget type.
            BudgetExternalSyncHelper.addNotBlank(budgetOwnerCodes, syncItemDTO.getEntityId());
            BudgetExternalSyncHelper.addNotBlank(expenseTypeCodes, syncItemDTO.getProjectId());
            BudgetExternalSyncHelper.addNotBlank(materialSeriesCodes, syncItemDTO.getProductId());
            BudgetExternalSyncHelper.addNotBlank(channelCodes, syncItemDTO.getCustomerId());
            BudgetExternalSyncHelper.addNotBlank(budgetSubjectCodes, syncItemDTO.getSpare2Id());
        }

        // 批量查询，再转map
        // 预算部门
        Map<String, BudgetDimensionListDTO> budgetOwnerMap = dimensionHandlerStrategy.getStrategy("budgetOwner").getDataByCode(new ArrayList<>(budgetOwnerCodes))
                .stream().collect(Collectors.toMap(BudgetDimensionListDTO::getCode, Function.identity(), (a, b) -> a));
        // Each lookup map is keyed by the dimension code; if the query returns two records with
        // the same code, the first one kept by the merge function wins.
        syncContext.setBudgetOwnerMap(budgetOwnerMap);
        // 分析纬度
        Map<String, BudgetDimensionListDTO> expenseTypeMap = dimensionHandlerStrategy.getStrategy("expenseType").getDataByCode(new ArrayList<>(expenseTypeCodes))
                .stream().collect(Collectors.toMap(BudgetDimensionListDTO::getCode, Function.identity(), (a, b) -> a));
        syncContext.setExpenseTypeMap(expenseTypeMap);
        // 品牌
        Map<String, BudgetDimensionListDTO> materialSeriesMap = dimensionHandlerStrategy.getStrategy("materialSeries").getDataByCode(new ArrayList<>(materialSeriesCodes))
                .stream().collect(Collectors.toMap(BudgetDimensionListDTO::getCode, Function.identity(), (a, b) -> a));
        syncContext.setMaterialSeriesMap(materialSeriesMap);
        // 渠道
        Map<String, BudgetDimensionListDTO> channelMap = dimensionHandlerStrategy.getStrategy("channel").getDataByCode(new ArrayList<>(channelCodes))
                .stream().collect(Collectors.toMap(BudgetDimensionListDTO::getCode, Function.identity(), (a, b) -> a));
        syncContext.setChannelMap(channelMap);
        // 项目预算类型
        Map<String, BudgetDimensionListDTO> budgetSubjectMap = dimensionHandlerStrategy.getStrategy("budgetType").getDataByCode(new ArrayList<>(budgetSubjectCodes))
                .stream().collect(Collectors.toMap(BudgetDimensionListDTO::getCode, Function.identity(), (a, b) -> a));
        syncContext.setBudgetSubjectMap(budgetSubjectMap);

        // 取得全部预算模板
        syncContext.setBudgetTemplateMapByBu(queryTemplateMapByBu());

        log.info("外部预算同步》准备上下文数据完成》请求ID：{}", syncContext.getSyncDTO().getSyncRequestId());
    }

    /**
     * Builds one draft row per item and collects its problems in a message buffer. An item with
     * any problem goes into failedMap under its row number. A clean item is copied into one group
     * for each matched version type and template.
     */
    private void buildTsAndGroup(BudgetSyncContext syncContext) {
        List<ExternalBudgetSyncItemDTO> syncItemDTOs = syncContext.getSyncDTO().getItems();
        log.info("外部预算同步》构建预算分配记录并分组》开始》请求ID：{}", syncContext.getSyncDTO().getSyncRequestId());
        for (ExternalBudgetSyncItemDTO syncItemDTO : syncItemDTOs) {
            StringBuilder failMessage = new StringBuilder();
            BudgetImportAllocationTs ts = initTs(syncContext, syncItemDTO, failMessage);
            // A scenario can map to several version types, so one item can produce rows in several
            // groups; an empty mapping fails the item.
            List<BudgetVersionTypeEnum> budgetVersionTypeEnums = BudgetExternalSyncHelper.mapVersionType(syncItemDTO.getScenariosId());
            if (CollUtil.isEmpty(budgetVersionTypeEnums)) {
                failMessage.append("预算场景无法匹配预算版本；");
            }
            String commitmentSimpleCode = "";
            // Pair<预算版本类型, Pair<预算模板编码, 预算模板名称>>
            List<Pair<String, Pair<String, String>>> versionTypeTemplatePairs = new ArrayList<>();
            if (StrUtil.isBlank(syncItemDTO.getCommitmentItemId())) {
                failMessage.append("承诺项目不能为空；");
            } else {
                commitmentSimpleCode = BudgetExternalSyncHelper.mapCommitmentToTemplateCode(syncItemDTO.getCommitmentItemId());
                if (StrUtil.isBlank(commitmentSimpleCode)) {
                    failMessage.append("承诺项目无法匹配预算模板；");
                }
                // The template code is the version type code, a hyphen and the commitment's mapped
                // code, looked up by the budget owner's zone. A version code V and mapped code C
                // give "V-C". A missing name for any version fails the whole item, even if other
                // versions matched.
                for (BudgetVersionTypeEnum budgetVersionTypeEnum : budgetVersionTypeEnums) {
                    String budgetTemplateCode = budgetVersionTypeEnum.getCode() + "-" + commitmentSimpleCode;
                    // computeIfAbsent tolerates a zone with no templates, including a null zone
                    // when the budget owner did not match; the lookup then yields null and the
                    // item fails.
                    String budgetTemplateName = syncContext.getBudgetTemplateMapByBu().computeIfAbsent(ts.getBusinessZoneId(), k -> new HashMap<>()).get(budgetTemplateCode);
                    if (StrUtil.isBlank(budgetTemplateName)) {
                        failMessage.append(budgetTemplateCode + "承诺项目无法匹配预算模板；");
                        continue;
                    }
                    versionTypeTemplatePairs.add(Pair.of(budgetVersionTypeEnum.getCode(), Pair.of(budgetTemplateCode, budgetTemplateName)));
                }
            }

            // Failures are checked only after every field and template is examined, so one entry
            // in failedMap lists all of the item's problems, separated by semicolons.
            if (StrUtil.isNotBlank(failMessage)) {
                syncContext.getSyncVO().getFailedMap().put(syncItemDTO.getRowNo(), failMessage.toString());
                continue;
            }

            // 添加ts到分组
            addTsToGroup(syncContext, syncItemDTO, ts, versionTypeTemplatePairs);
        }
        log.info("外部预算同步》构建预算分配记录并分组》请求ID：{}", syncContext.getSyncDTO().getSyncRequestId());
    }

    /**
     * Copies and resolves item fields into a draft row, appending a message for each problem. The
     * row is always returned, even when it has failed, and the caller discards it if the buffer is
     * non-empty.
     */
    private BudgetImportAllocationTs initTs(BudgetSyncContext syncContext, ExternalBudgetSyncItemDTO syncItemDTO, StringBuilder failMessage) {
        BudgetImportAllocationTs ts = new BudgetImportAllocationTs();
        if (StrUtil.isBlank(syncItemDTO.getRowNo())) {
            failMessage.append("主键不能为空；");
        }
        // The year comes from yearId, falling back to year, then passes through
        // normalizeBudgetYear. The normalised year also feeds the period normalisation below.
        String budgetYear = BudgetExternalSyncHelper.normalizeBudgetYear(BudgetExternalSyncHelper.firstNotBlank(syncItemDTO.getYearId(), syncItemDTO.getYear()));
        if (StrUtil.isBlank(budgetYear)) {
            failMessage.append("预算年度为空或格式错误；");
        } else {
            ts.setBudgetYear(budgetYear);
        }
        String timePeriodId = BudgetExternalSyncHelper.normalizeTime(BudgetExternalSyncHelper.firstNotBlank(syncItemDTO.getTimePeriodId(), syncItemDTO.getTimePeriod()), budgetYear);
        if (StrUtil.isBlank(timePeriodId)) {
            failMessage.append("预算期间为空或格式错误；");
        } else {
            ts.setTime(timePeriodId);
            // The stored time is the normalised value, while timeName keeps the raw timePeriodId
            // as sent, not the timePeriod fallback.
            ts.setTimeName(syncItemDTO.getTimePeriodId());
        }
        // The budget owner is mandatory and also supplies the row's business zone, which later
        // picks the template map and the group.
        if (StrUtil.isBlank(syncItemDTO.getEntityId())) {
            failMessage.append("预算部门不能为空；");
        } else {
            BudgetDimensionListDTO bo = syncContext.getBudgetOwnerMap().get(syncItemDTO.getEntityId());
            if (null == bo) {
                failMessage.append("无法匹配预算部门；");
            } else {
                ts.setBoCode(bo.getCode());
                ts.setBoName(bo.getName());
                ts.setBusinessZoneId(bo.getBusinessZoneId());
            }
        }
        // Channel, series, budget type and expense type are optional: a blank code is accepted,
        // but a non-blank code that matches nothing fails the item.
        if (StrUtil.isNotBlank(syncItemDTO.getCustomerId())) {
            BudgetDimensionListDTO channel = syncContext.getChannelMap().get(syncItemDTO.getCustomerId());
            if (null == channel) {
                failMessage.append("无法匹配预算渠道；");
            } else {
                ts.setChannelCode(channel.getCode());
                ts.setChannelName(channel.getName());
            }
        }
        if (StrUtil.isNotBlank(syncItemDTO.getProductId())) {
            BudgetDimensionListDTO series = syncContext.getMaterialSeriesMap().get(syncItemDTO.getProductId());
            if (null == series) {
                failMessage.append("无法匹配预算品牌；");
            } else {
                ts.setSeriesCode(series.getCode());
                ts.setSeriesName(series.getName());
            }
        }
        if (StrUtil.isNotBlank(syncItemDTO.getSpare2Id())) {
            BudgetDimensionListDTO budgetType = syncContext.getBudgetSubjectMap().get(syncItemDTO.getSpare2Id());
            if (null == budgetType) {
                failMessage.append("无法匹配项目预算；");
            } else {
                ts.setBudgetTypeCode(budgetType.getCode());
                ts.setBudgetTypeName(budgetType.getName());
            }
        }
        if (StrUtil.isNotBlank(syncItemDTO.getProjectId())) {
            BudgetDimensionListDTO expenseType = syncContext.getExpenseTypeMap().get(syncItemDTO.getProjectId());
            if (null == expenseType) {
                failMessage.append("无法匹配分析纬度；");
            } else {
                ts.setExpenseTypeCode(expenseType.getCode());
                ts.setExpenseTypeName(expenseType.getName());
            }
        }
        if (null == syncItemDTO.getAmount()) {
            failMessage.append("金额不能为空；");
        } else {
            ts.setPlanTs(syncItemDTO.getAmount());
        }
        // extraJson keeps only the commitment item id and name, while tsExtraJson keeps the full
        // source item serialised as JSON.
        Map<String, Object> allocationExtraJsonMap = new HashMap<>();
        allocationExtraJsonMap.put("commitmentItemId", syncItemDTO.getCommitmentItemId());
        allocationExtraJsonMap.put("commitmentItem", syncItemDTO.getCommitmentItem());
        ts.setExtraJson(JsonUtils.toJson(allocationExtraJsonMap));
        ts.setTsExtraJson(JsonUtils.toJson(syncItemDTO));
        return ts;
    }

    /**
     * Applies each group's dimension settings to its rows. A dimension marked as an allocation
     * dimension is kept, and checked when required. Any other dimension is cleared. A row with a
     * violation is removed from its group, and an emptied group is removed too.
     */
    private void validateTsDimension(BudgetSyncContext syncContext) {
        Iterator<Map.Entry<String, BudgetSyncGroup>> groupIterator = syncContext.getSyncGroupMap().entrySet().iterator();
        while (groupIterator.hasNext()) {
            Map.Entry<String, BudgetSyncGroup> groupEntry = groupIterator.next();
            BudgetSyncGroup syncGroup = groupEntry.getValue();
            Map<String, BudgetSettingDimensions> budgetSettingDimensionsMap = syncGroup.getBudgetSettingDimensionsMap();
            Iterator<BudgetImportAllocationTs> iterator = syncGroup.getTsList().iterator();

            while (iterator.hasNext()) {
                BudgetImportAllocationTs ts = iterator.next();
                StringBuilder failMessage = new StringBuilder();
                // A missing setting and a setting not marked as an allocation dimension both clear
                // the field. With no settings for the group, all five dimensions are cleared and
                // nothing fails here.
                BudgetSettingDimensions budgetOwnerSetting = budgetSettingDimensionsMap.get("budgetOwner");
                if (budgetOwnerSetting != null && Boolean.TRUE.equals(budgetOwnerSetting.getIsAllocationDimension())) {
                    if (Boolean.TRUE.equals(budgetOwnerSetting.getIsRequired()) && StrUtil.isBlank(ts.getBoCode())) {
                        failMessage.append("预算部门不能为空；");
                    }
                } else {
                    ts.setBoCode(null);
                    ts.setBoName(null);
                }
                BudgetSettingDimensions channelSetting = budgetSettingDimensionsMap.get("channel");
                if (channelSetting != null && Boolean.TRUE.equals(channelSetting.getIsAllocationDimension())) {
                    if (Boolean.TRUE.equals(channelSetting.getIsRequired()) && StrUtil.isBlank(ts.getChannelCode())) {
                        failMessage.append("预算渠道不能为空；");
                    }
                } else {
                    ts.setChannelCode(null);
                    ts.setChannelName(null);
                }
                BudgetSettingDimensions seriesSetting = budgetSettingDimensionsMap.get("materialSeries");
                if (seriesSetting != null && Boolean.TRUE.equals(seriesSetting.getIsAllocationDimension())) {
                    if (Boolean.TRUE.equals(seriesSetting.getIsRequired()) && StrUtil.isBlank(ts.getSeriesCode())) {
                        failMessage.append("预算品牌不能为空；");
                    }
                } else {
                    ts.setSeriesCode(null);
                    ts.setSeriesName(null);
                }
                BudgetSettingDimensions budgetTypeSetting = budgetSettingDimensionsMap.get("budgetType");
                if (budgetTypeSetting != null && Boolean.TRUE.equals(budgetTypeSetting.getIsAllocationDimension())) {
                    if (Boolean.TRUE.equals(budgetTypeSetting.getIsRequired()) && StrUtil.isBlank(ts.getBudgetTypeCode())) {
                        failMessage.append("项目预算不能为空；");
                    }
                } else {
                    ts.setBudgetTypeCode(null);
                    ts.setBudgetTypeName(null);
                }
                BudgetSettingDimensions expenseTypeSetting = budgetSettingDimensionsMap.get("expenseType");
                if (expenseTypeSetting != null && Boolean.TRUE.equals(expenseTypeSetting.getIsAllocationDimension())) {
                    if (Boolean.TRUE.equals(expenseTypeSetting.getIsRequired()) && StrUtil.isBlank(ts.getExpenseTypeCode())) {
                        failMessage.append("分析纬度不能为空；");
                    }
                } else {
                    ts.setExpenseTypeCode(null);
                    ts.setExpenseTypeName(null);
                }
                // These dimensions are never supplied by the external source, so they are cleared
                // on every row whatever the settings say.
                ts.setHierarchyCode(null);
                ts.setHierarchyName(null);
                ts.setDistributorCode(null);
                ts.setDistributorName(null);
                ts.setAccountGroupCode(null);
                ts.setAccountGroupName(null);
                ts.setSupplyType(null);
                ts.setSupplyTypeName(null);
                ts.setSkuCode(null);
                ts.setSkuName(null);
                ts.setNewProduct(null);
                ts.setNewProductName(null);
                ts.setProjectThemeCode(null);
                ts.setProjectThemeName(null);
                // Removing from both row maps keeps them consistent with tsList. The failure
                // applies only to this group's copy, so the same row can be saved in another group
                // while still being counted as failed.
                if (StrUtil.isNotBlank(failMessage)) {
                    String failedRowNo = syncGroup.getTsExternalMap().remove(ts.getTsId());
                    syncGroup.getExternalTsMap().remove(failedRowNo);
                    syncContext.getSyncVO().getFailedMap().put(failedRowNo, failMessage.toString());
                    iterator.remove();
                }
            }
            // Dropping empty groups means saveBudgetData creates no business record for a group
            // that has lost all its rows.
            if (CollUtil.isEmpty(syncGroup.getTsList())) {
                groupIterator.remove();
            }
        }
    }

    /**
     * Copies the draft row into each matched version/template pair, giving each copy its own tsId
     * and template, and files it under a group created on first use.
     */
    private void addTsToGroup(BudgetSyncContext syncContext, ExternalBudgetSyncItemDTO syncItemDTO,
                              BudgetImportAllocationTs ts, List<Pair<String, Pair<String, String>>> versionTypeTemplatePairs) {
        String budgetYear = ts.getBudgetYear();
        Long businessZoneId = ts.getBusinessZoneId();

        // 按业务空间、预算年度、预算版本类型和预算模板编码分组
        for (Pair<String, Pair<String, String>> versionTypeTemplatePair : versionTypeTemplatePairs) {
            String versionType = versionTypeTemplatePair.getKey();
            String budgetTemplateCode = versionTypeTemplatePair.getValue().getKey();
            String budgetTemplateName = versionTypeTemplatePair.getValue().getValue();
            // 新增ts
            BudgetImportAllocationTs newTs = new BudgetImportAllocationTs();
            BeanUtil.copyProperties(ts, newTs);
            // Each copy needs a fresh id because both row maps and the later save key on tsId;
            // reusing the draft's id would collide across groups.
            newTs.setTsId(IdWorker.getId(newTs));
            newTs.setBudgetTemplateCode(budgetTemplateCode);
            newTs.setBudgetTemplateName(budgetTemplateName);
            // 分组
            String groupKey = businessZoneId + budgetYear + versionType + budgetTemplateCode;
            BudgetSyncGroup syncGroup = syncContext.getSyncGroupMap().computeIfAbsent(groupKey, k -> {
                BudgetSyncGroup group = new BudgetSyncGroup();
                group.setBusinessZoneId(businessZoneId);
                group.setBudgetYear(budgetYear);
                group.setVersionType(versionType);
                group.setBudgetTemplateCode(budgetTemplateCode);
                group.setThirdPartyBusinessCode(syncItemDTO.getVersionId());
                return group;
            });
            // tsId -> 行号
            syncGroup.getTsExternalMap().put(newTs.getTsId(), syncItemDTO.getRowNo());
            // 行号 -> tsId
            syncGroup.getExternalTsMap().put(syncItemDTO.getRowNo(), newTs.getTsId());
            // 添加ts
            syncGroup.getTsList().add(newTs);
            // 取得预算维度，并放入Map
            if (CollUtil.isEmpty(syncGroup.getBudgetSettingDimensionsMap())) {
                BudgetSettingDimensionsDTO budgetSettingDimensionsDTO = new BudgetSettingDimensionsDTO();
                budgetSettingDimensionsDTO.setSettingYear(budgetYear);
                budgetSettingDimensionsDTO.setVersionType(versionType);
                budgetSettingDimensionsDTO.setBudgetTemplate(budgetTemplateCode);
                List<BudgetSettingDimensions> settingDimensionsList = budgetSettingDimensionsService.getSettingDimensionsList(budgetSettingDimensionsDTO);
                // The query is filtered by year, version and template; the zone filter is applied
                // here, and a repeated dimension code keeps the first setting.
                Map<String, BudgetSettingDimensions> settingDimensionsMap = settingDimensionsList.stream()
                        .filter(budgetSettingDimensions -> Objects.equals(budgetSettingDimensions.getBusinessZoneId(), businessZoneId))
                        .collect(Collectors.toMap(BudgetSettingDimensions::getDimensionCode, Function.identity(), (a, b) -> a));
                syncGroup.setBudgetSettingDimensionsMap(settingDimensionsMap);
            }
        }
    }

    /**
     * Builds a zone → template code → display name map from the two template dictionaries, read
     * under org id 1. Items without a zone or with a blank value are skipped. A later item with
     * the same zone and code overwrites the name.
     */
    private Map<Long, Map<String, String>> queryTemplateMapByBu() {
        Long rootOrgId = 1L;
        List<DictItemMinVo> templateDictList = dictUtil.listDictItemMin(rootOrgId, List.of("budget_dimension_template", "budget_aop_dimension_template"));
        if (CollUtil.isEmpty(templateDictList)) {
            return new HashMap<>();
        }

        Map<Long, Map<String, String>> result = new HashMap<>();
        for (DictItemMinVo dictItem : templateDictList) {
            Long businessZoneId = dictItem.getBusinessZoneId();
            if (businessZoneId == null) {
                continue;
            }
            String itemValue = BudgetExternalSyncHelper.trimToNull(dictItem.getItemValue());
            if (itemValue == null) {
                continue;
            }
            result
                    .computeIfAbsent(businessZoneId, k -> new HashMap<>())
                    .put(itemValue, dictItem.getDisplayName());
        }
        return result;
    }


    /**
     * Writes each remaining group in its own new transaction. A failure rolls back only that
     * group, and every row number in that group is marked failed with the extracted error message.
     * Groups already written stay committed.
     */
    private void saveBudgetData(BudgetSyncContext syncContext) {
        Map<String, BudgetSyncGroup> syncGroupMap = syncContext.getSyncGroupMap();
        if (CollUtil.isEmpty(syncGroupMap)) {
            return;
        }

        // Groups are visited in HashMap order, so the order of business results does not follow
        // the order of the input items.
        for (Map.Entry<String, BudgetSyncGroup> groupEntry : syncGroupMap.entrySet()) {
            BudgetSyncGroup group = groupEntry.getValue();
            if (CollUtil.isEmpty(group.getTsList())) {
                continue;
            }

            try {
                ExternalBudgetSyncVO.BusinessResult buResult = executeInNewTransaction(() -> saveBudgetData(syncContext, group));
                syncContext.getSyncVO().getBusinessResults().add(buResult);
            } catch (Exception ex) {
                String errorMessage = BudgetExternalSyncHelper.extractErrorMessage(ex);
                log.error("外部预算同步》分组保存失败》请求ID：{}，业务空间ID：{}，预算年份：{}，预算版本类型：{}，预算模板编码：{}，错误：{}",
                        syncContext.getSyncDTO().getSyncRequestId(), group.getBusinessZoneId(), group.getBudgetYear(),
                        group.getVersionType(), group.getBudgetTemplateCode(), errorMessage, ex);
                for (String rowNo : group.getExternalTsMap().keySet()) {
                    syncContext.getSyncVO().getFailedMap().put(rowNo, errorMessage);
                }
            }
        }
    }

    /**
     * REQUIRES_NEW suspends any surrounding transaction, so a group's commit or rollback does not
     * depend on the caller. A runtime exception from the supplier rolls back the group and is
     * rethrown.
     */
    private <T> T executeInNewTransaction(Supplier<T> supplier) {
        TransactionTemplate transactionTemplate = new TransactionTemplate(platformTransactionManager);
        transactionTemplate.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
        return transactionTemplate.execute(status -> supplier.get());
    }

    /**
     * Writes one group. Its steps run in a fixed order: the business header, business id and row
     * index on the rows, allocation dimension ids, then control dimension ids, which are looked up
     * by allocation id. Only after those come the header insert, the row inserts and, for LE, the
     * available-budget refresh.
     */
    private ExternalBudgetSyncVO.BusinessResult saveBudgetData(BudgetSyncContext syncContext, BudgetSyncGroup syncGroup) {
        log.info("外部预算同步》保存预算数据》开始》请求ID：{}，业务空间ID：{}，预算年份：{}，预算版本类型：{}，预算模板编码：{}，第三方业务单号：{}，明细数：{}",
                syncContext.getSyncDTO().getSyncRequestId(), syncGroup.getBusinessZoneId(), syncGroup.getBudgetYear(),
                syncGroup.getVersionType(), syncGroup.getBudgetTemplateCode(), syncGroup.getThirdPartyBusinessCode(), syncGroup.getTsList().size());
        // Switches the context to the group's zone and drops the ignoreBusinessZone flag, so the
        // queries and writes below run scoped to that zone rather than across zones.
        setBuId(syncContext.getTokenUser(), syncGroup.getBusinessZoneId());
        ServiceContext.getContext().remove("ignoreBusinessZone");

        // 构建预算业务单据
        BudgetAllBusiness business = buildBusiness(syncContext, syncGroup);

        // 绑定业务id
        bindBussinessId(syncContext, syncGroup, business);

        List<BudgetImportAllocationTs> tsList = syncGroup.getTsList();

        // 绑定分配纬度id
        bindAllocationDimensionId(syncContext, tsList, business);

        // 绑定管控纬度id，顺便生成fullData
        List<BudgetFullData> fullDataList = bindControlDimensionId(syncContext, tsList, business);

        // 保存预算业务单据
        budgetAllBusinessMapper.insert(business);

        // 保存预算分配记录
        budgetImportAllocationService.batchSaveTs(tsList);

        // LE版本生成可用预算
        if (Objects.equals(BudgetVersionTypeEnum.LE.getCode(), business.getVersionType())) {
            saveOrUpdateAvailableTs(syncContext, business, tsList, fullDataList);
        }

        // itemCount and itemMap come from externalTsMap, so they reflect the rows still in the
        // group after validation, not the original item count.
        ExternalBudgetSyncVO.BusinessResult buResult = ExternalBudgetSyncVO.BusinessResult.builder()
                .businessType(business.getBusinessType())
                .businessCode(business.getBusinessCode())
                .budgetYear(business.getBudgetYear())
                .versionType(business.getVersionType())
                .budgetTemplateCode(business.getBudgetTemplate())
                .businessZoneId(business.getBusinessZoneId())
                .itemCount(syncGroup.getExternalTsMap().size())
                .itemMap(syncGroup.getExternalTsMap())
                .build();
        log.info("外部预算同步》保存预算数据》完成》buResult：{}", JsonUtils.toJson(buResult));
        return buResult;
    }

    /**
     * Builds the header for the group. AOP groups get the AOP import type and code, and every
     * other version gets the LE ones. Status is APPROVED directly. The total sums the non-null
     * plan amounts, so 100, 50 and a null give 150.
     */
    private BudgetAllBusiness buildBusiness(BudgetSyncContext syncContext, BudgetSyncGroup group) {
        BudgetAllBusiness business = new BudgetAllBusiness();
        business.setBusinessType(BudgetVersionTypeEnum.AOP.getCode().equals(group.getVersionType()) ? BudgetPageEnums.BUDGET_IMPORT_AOP.getCode() : BudgetPageEnums.BUDGET_IMPORT_LE.getCode());
        business.setBusinessCode(BusinessCodeGenerator.generateCode(BudgetVersionTypeEnum.AOP.getCode().equals(group.getVersionType())
                ? BudgetBusinessCodeEnum.BUDGET_IMPORT_AOP : BudgetBusinessCodeEnum.BUDGET_IMPORT_LE));
        business.setVersionType(group.getVersionType());
        business.setBudgetYear(group.getBudgetYear());
        business.setBudgetTemplate(group.getBudgetTemplateCode());
        // The budget owner stays null on the header, and that null is what bindControlDimensionId
        // passes on to importTsToBudgetFullData.
        business.setBudgetOwner(null);
        business.setHierarchyCode(null);
        business.setTotalGs(null);
        business.setTotalTs(group.getTsList().stream().map(BudgetImportAllocationTs::getPlanTs).filter(item -> item != null).reduce(BigDecimal.ZERO, BigDecimal::add));
        business.setThirdPartyBusinessCode(group.getThirdPartyBusinessCode());
        business.setRemark(String.format("全面预算版本号：%s", group.getThirdPartyBusinessCode()));
        business.setStatus(BudgetStatusEnum.APPROVED.getCode());
        business.setImportFileBackup(null);
        business.setFileIds(null);
        business.setApplyUserId(syncContext.getTokenUser().getUserId());
        business.setApplyUserName(syncContext.getTokenUser().getUserName());
        business.setApplyTime(LocalDateTime.now());
        business.setApprovalNode(null);
        business.setApprovalUserIds(null);
        business.setApprovalUserNames(null);
        business.setLastApprovalTime(LocalDateTime.now());
        business.setIsAllCover(Boolean.FALSE);
        business.setOperationUser(syncContext.getTokenUser(), true);
        return business;
    }

    /**
     * Links every row to the business id. Each row also receives the next value of the group's
     * counter and the current user's operation fields. A group of three rows is numbered 1, 2 and
     * 3.
     */
    private void bindBussinessId(BudgetSyncContext syncContext, BudgetSyncGroup syncGroup, BudgetAllBusiness business) {
        for (BudgetImportAllocationTs ts : syncGroup.getTsList()) {
            ts.setAllocationId(business.getId());
            ts.setRowIndex(syncGroup.getRowIndex().incrementAndGet());
            ts.setOperationUser(syncContext.getTokenUser(), true);
        }
    }

    /**
     * Finds or creates one allocation dimension record per distinct row key, then gives each row
     * the id for its key. For example, keys A, A, B, C with B already stored insert only A and C.
     */
    private void bindAllocationDimensionId(BudgetSyncContext syncContext, List<BudgetImportAllocationTs> tsList, BudgetAllBusiness business) {
        log.info("外部预算同步》绑定分配维度ID》开始》请求ID：{}，业务单号：{}", syncContext.getSyncDTO().getSyncRequestId(), business.getBusinessCode());
        if (CollUtil.isEmpty(tsList)) {
            return;
        }

        // key -> ts，保持插入顺序
        Map<String, BudgetDimensionsAllocation> uniqueMap = new LinkedHashMap<>();
        for (BudgetImportAllocationTs ts : tsList) {
            // putIfAbsent keeps the first row of each key as its representative, and the
            // LinkedHashMap preserves first-seen order for the query and the insert.
            uniqueMap.putIfAbsent(ts.getKey(), ts);
        }

        List<BudgetDimensionsAllocation> uniqueDimensions = new ArrayList<>(uniqueMap.values());

        // 查询已存在的
        List<BudgetDimensionsAllocation> existingDimensions =
                budgetDimensionService.getBudgetDimensionsAllocation(uniqueDimensions);

        // 已存在 map
        Map<String, Long> keyIdMap = existingDimensions.stream()
                .collect(Collectors.toMap(
                        BudgetDimensionsAllocation::getKey,
                        BudgetDimensionsAllocation::getId,
                        (v1, v2) -> v1
                ));

        // 需要插入的
        List<BudgetDimensionsAllocation> toInsert = uniqueDimensions.stream()
                .filter(item -> !keyIdMap.containsKey(item.getKey()))
                .collect(Collectors.toList());

        if (CollUtil.isNotEmpty(toInsert)) {
            toInsert.forEach(item -> item.setOperationUser(syncContext.getTokenUser(), true));
            budgetDimensionService.batchInsert(toInsert);
            // New ids are read back from the inserted objects right after batchInsert, so later
            // rows sharing a key get the same id.
            toInsert.forEach(item -> keyIdMap.put(item.getKey(), item.getId()));
        }

        for (BudgetImportAllocationTs ts : tsList) {
            Long allocationDimensionId = keyIdMap.get(ts.getKey());
            // Every row must end up with an id; a missing one goes to Asserts.fail, which inside
            // the group transaction means the whole group is reported failed.
            Asserts.fail(allocationDimensionId == null, "未找到分配维度ID");
            ts.setAllocationDimensionId(allocationDimensionId);
        }
        log.info("外部预算同步》绑定分配维度ID》结束》请求ID：{}，业务单号：{}", syncContext.getSyncDTO().getSyncRequestId(), business.getBusinessCode());
    }

    /**
     * Converts the rows to full-data entries, which carry both allocation and control dimension
     * ids, then gives each row the first control id found for its allocation id. The list is
     * returned so the LE step can reuse it.
     */
    private List<BudgetFullData> bindControlDimensionId(BudgetSyncContext syncContext, List<BudgetImportAllocationTs> tsList, BudgetAllBusiness business) {
        log.info("外部预算同步》绑定管控维度ID》开始》请求ID：{}，业务单号：{}", syncContext.getSyncDTO().getSyncRequestId(), business.getBusinessCode());
        List<BudgetFullData> fullDataList = budgetImportAllocationService.importTsToBudgetFullData(tsList, business.getBudgetYear(), business.getBudgetTemplate(), business.getBudgetOwner(), business.getVersionType());
        Map<Long, Long> allocationControlMap = fullDataList.stream().collect(Collectors.toMap(DimensionDTO::getAllocationDimensionId, DimensionDTO::getControlDimensionId, (v1, v2) -> v1));
        for (BudgetImportAllocationTs ts : tsList) {
            Long controlDimensionId = allocationControlMap.get(ts.getAllocationDimensionId());
            Asserts.fail(controlDimensionId == null, "未找到管控维度ID");
            ts.setControlDimensionId(controlDimensionId);
        }
        log.info("外部预算同步》绑定管控维度ID》结束》请求ID：{}，业务单号：{}", syncContext.getSyncDTO().getSyncRequestId(), business.getBusinessCode());
        return fullDataList;
    }

    // 保存和刷新可用预算
    private void saveOrUpdateAvailableTs(BudgetSyncContext syncContext, BudgetAllBusiness budgetBusiness,
                                         List<BudgetImportAllocationTs> tsAllocationList, List<BudgetFullData> budgetFullDataList) {
        // Rebuilds available budget for the dimensions touched by this group. Historical entries
        // are reset under rule CODE_6, converted and added to the new entries. Under rule CODE_8
        // past months may be dropped. Entries are then summed per allocation dimension and saved.
        log.info("外部预算同步》保存或更新可用预算》开始》请求ID：{}，业务单号：{}", syncContext.getSyncDTO().getSyncRequestId(), budgetBusiness.getBusinessCode());
        // 获取本次导入的分配纬度ID
        List<Long> currentAllocationDimensionIds = tsAllocationList
                .stream()
                .map(BudgetImportAllocationTs::getAllocationDimensionId)
                .distinct()
                .collect(Collectors.toList());
        // 获取历史可用预算
        List<BudgetAvailableTs> historicalAvailableTsList = budgetAvailableTsService
                .queryByAllocationDimensionIds(currentAllocationDimensionIds, false);
        // 获取调整可用预算所用的管控规则
        BudgetSettingControlRules adjustTransferCoverRule =
                budgetSettingControlRulesService.getRulesBySettingYearAndCode(
                        budgetBusiness.getBudgetYear(), ControlRulesParam.CODE_6.getParamCode());
        // 调整可用预算
        historicalAvailableTsList.forEach(item -> item.resetAvaliableTs(adjustTransferCoverRule));
        // 以分配维度Id为key的map
        List<BudgetDimensionsAllocation> dimensionAllocations = budgetDimensionsAllocationMapper.selectBatchIds(
                new HashSet<>(currentAllocationDimensionIds));
        // The allocation records are fetched by id so that availableTsToBudgetFullData can attach
        // dimension details to each historical entry.
        Map<Long, BudgetDimensionsAllocation> dimensionAllocationMap = dimensionAllocations.stream()
                .collect(Collectors.toMap(BudgetDimensionsAllocation::getId, Function.identity(), (v1, v2) -> v1));
        if (CollUtil.isNotEmpty(historicalAvailableTsList)) {
            // 历史可用预算折算为全面预算数据
            List<BudgetFullData> historicalFullDataList = budgetAvailableTsService.availableTsToBudgetFullData(
                    historicalAvailableTsList, dimensionAllocationMap);
            // The historical entries are appended to the same list returned by
            // bindControlDimensionId, so the merge below adds old and new amounts together.
            budgetFullDataList.addAll(historicalFullDataList);
        }
        // 规则值为N且为当年预算时，过滤掉当前会计月之前的数据
        BudgetSettingControlRules pastTimeCoverRule =
                budgetSettingControlRulesService.getRulesBySettingYearAndCode(
                        budgetBusiness.getBudgetYear(), ControlRulesParam.CODE_8.getParamCode());
        LocalDate applyDate = budgetBusiness.getApplyTime().toLocalDate();
        // This filter applies only when the CODE_8 rule value is "N" and the budget year is the
        // year of the apply date. Other years keep every month.
        if ("N".equals(pastTimeCoverRule.getValue()) && StringUtils.equals(
                budgetBusiness.getBudgetYear(), Integer.toString(applyDate.getYear()))) {
            CalendarVO calendarVO = FeignUtil.data(settingRelatedClient.getCalendarByLocalDate(applyDate));
            int year = applyDate.getYear();
            // Uses the fiscal month code from the calendar service, and falls back to the calendar
            // month of the apply date when none is returned. A month of 7 gives the threshold
            // year*100 + 7, and only entries whose allocationTime parses to at least that remain.
            int month = (calendarVO != null && !StringUtils.isEmpty(calendarVO.getFiscalMonthCode()))
                    ? Integer.parseInt(calendarVO.getFiscalMonthCode()) : applyDate.getMonthValue();
            int currentMonth = (year * 100) + month;
            budgetFullDataList = budgetFullDataList.stream()
                    .filter(item -> Integer.parseInt(item.getAllocationTime()) >= currentMonth)
                    .collect(Collectors.toList());
        }
        // If filtering leaves nothing, no available budget is written for this group.
        if (CollUtil.isEmpty(budgetFullDataList)) {
            return;
        }
        // toMap with BudgetFullData::sum combines every entry that shares an allocation dimension
        // id into one, so each dimension produces a single available-budget record.
        Collection<BudgetFullData> mergedBudgetFullData = budgetFullDataList.stream()
                .collect(Collectors.toMap(BudgetFullData::getAllocationDimensionId,
                        Function.identity(), BudgetFullData::sum)).values();
        List<BudgetAvailableTs> availableTsList = mergedBudgetFullData.stream()
                .map(item -> budgetFullDataTransition.fullData2AvailableTs(item))
                .collect(Collectors.toList());
        budgetAvailableTsService.mySaveBatch(availableTsList);
        log.info("外部预算同步》保存或更新可用预算》结束》请求ID：{}，业务单号：{}", syncContext.getSyncDTO().getSyncRequestId(), budgetBusiness.getBusinessCode());
    }
}
