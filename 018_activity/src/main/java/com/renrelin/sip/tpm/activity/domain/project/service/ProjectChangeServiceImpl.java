/*
 * Builds a field-by-field change log between two saved versions of a project, and pages through
 * that log. versionCompare loads both versions' detail items, overall and per-item ranges,
 * special-fund budgets and several code dictionaries. It then runs a fixed sequence of compare
 * steps, each appending ProjectAdjustLog rows to one shared list that is batch-inserted at the
 * end. Every step funnels into the instance compare method, which decides equality through the
 * static compare overload and fills in version labels, module, sort and operator on each row.
 * Remote clients turn stored codes into display names before comparison, so log rows hold readable
 * names rather than codes.
 */
package com.renrelin.sip.tpm.activity.domain.project.service;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.ObjectUtil;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.renrelin.sip.base.entity.EntityImpl;
import com.renrelin.sip.dataCenter.client.CustomerRelatedClient;
import com.renrelin.sip.dataCenter.client.DictClient;
import com.renrelin.sip.dataCenter.client.ExpenseRelatedClient;
import com.renrelin.sip.dataCenter.client.MaterialRelatedClient;
import com.renrelin.sip.dataCenter.client.MaterialSeriesClient;
import com.renrelin.sip.dataCenter.client.ProjectThemeClient;
import com.renrelin.sip.dataCenter.dto.MaterialTagScopeDTO;
import com.renrelin.sip.dataCenter.dto.SeriesQueryDTO;
import com.renrelin.sip.dataCenter.vo.ChannelVO;
import com.renrelin.sip.dataCenter.vo.CommonVO;
import com.renrelin.sip.dataCenter.vo.DictItemMinVo;
import com.renrelin.sip.dataCenter.vo.ExpenseVO;
import com.renrelin.sip.dataCenter.vo.HierarchyVO;
import com.renrelin.sip.dataCenter.vo.MaterialSeriesVO;
import com.renrelin.sip.dataCenter.vo.MaterialTagScopeVO;
import com.renrelin.sip.dataCenter.vo.MaterialVO;
import com.renrelin.sip.dataCenter.vo.ProjectThemeVO;
import com.renrelin.sip.dataCenter.vo.StoreVO;
import com.renrelin.sip.dataCenter.vo.TagVO;
import com.renrelin.sip.model.TokenUser;
import com.renrelin.sip.tpm.activity.annotation.ChangeValue;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectAdjustLog;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectInfo;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectItem;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectItemHierarchy;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectItemHierarchySplit;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectRange;
import com.renrelin.sip.tpm.activity.domain.project.repository.ProjectAdjustMapper;
import com.renrelin.sip.tpm.activity.domain.project.repository.ProjectInfoMapper;
import com.renrelin.sip.tpm.activity.domain.project.repository.ProjectItemHierarchyMapper;
import com.renrelin.sip.tpm.activity.domain.project.repository.ProjectItemHierarchySplitMapper;
import com.renrelin.sip.tpm.activity.domain.project.repository.ProjectItemMapper;
import com.renrelin.sip.tpm.activity.domain.project.repository.ProjectRangeMapper;
import com.renrelin.sip.tpm.activity.dto.query.ProjectAdjustLogQuery;
import com.renrelin.sip.tpm.activity.enums.AdjustFieldTypeEnum;
import com.renrelin.sip.tpm.activity.enums.ProjectStatusEnum;
import com.renrelin.sip.tpm.activity.enums.StoreAttributesEnum;
import com.renrelin.sip.tpm.activity.vo.ProjectAdjustLogVO;
import com.renrelin.sip.tpm.activity.vo.ProjectItemSplitMonthVO;
import com.renrelin.sip.tpm.activity.vo.ProjectItemSplitVO;
import com.renrelin.sip.tpm.activity.vo.ProjectSpecialFundVO;
import com.renrelin.sip.utils.FeignUtil;
import com.renrelin.sip.utils.JwtUtils;
import com.renrelin.sip.utils.MybatisPlusUtil;
import com.renrelin.sip.utils.ServletUtils;

import jakarta.annotation.Resource;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.SneakyThrows;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

import static com.renrelin.sip.tpm.activity.enums.AdjustFieldTypeEnum.*;
import static com.mysql.cj.util.TimeUtil.DATE_FORMATTER;
import static java.lang.Boolean.FALSE;
import static java.lang.Boolean.TRUE;

/**
 * 方案变更记录服务实现类
 */
@Slf4j
@Service
public class ProjectChangeServiceImpl implements ProjectChangeService {

    @Resource
    private ProjectRangeMapper projectRangeMapper;

    @Resource
    private ProjectService projectService;
    @Resource
    private ProjectItemMapper projectItemMapper;
    @Resource
    private ProjectAdjustMapper projectAdjustMapper;
    @Resource
    private ProjectThemeClient projectThemeClient;
    @Resource
    private ProjectInfoMapper projectInfoMapper;
    @Resource
    private CustomerRelatedClient customerRelatedClient;
    @Resource
    private DictClient dictClient;
    @Resource
    private MaterialSeriesClient materialSeriesClient;
    @Resource
    private MaterialRelatedClient materialRelatedClient;
    @Resource
    private ExpenseRelatedClient expenseRelatedClient;
    @Resource
    private ProjectItemHierarchyMapper projectItemHierarchyMapper;
    @Resource
    private ProjectItemHierarchySplitMapper projectItemHierarchySplitMapper;

    /**
     * Placeholder written for any old or new value that is null, blank or an empty list. It is
     * also used as the item code on rows that describe the project as a whole rather than one
     * detail line.
     */
    private static final String TRANSVERSE_SYMBOL = "——";

    /**
     * Pages the stored change rows of one project and flags which of them belong to the project's
     * current version while it is in PENDING status. The project is read only when the page has
     * records, so an empty page never queries ProjectInfo.
     */
    @Override
    public IPage<ProjectAdjustLogVO> versionComparePage(ProjectAdjustLogQuery query) {
        // 分页
        Page<ProjectAdjustLogVO> page = MybatisPlusUtil.startPage(query);
        // 查询版本变更记录
        IPage<ProjectAdjustLogVO> pageListVO = projectAdjustMapper.selectPageListVO(page, query);

        if (CollUtil.isNotEmpty(pageListVO.getRecords())) {
            // One lookup by query.getProjectId serves every row of the page; the status and
            // version read here are compared against each record below.
            ProjectInfo projectInfo = projectInfoMapper.selectById(query.getProjectId());
            for (ProjectAdjustLogVO vo : pageListVO.getRecords()) {
                // A row renders only when the project is PENDING and the project's formatted
                // version matches the row's current version. For example, project version 3
                // formats to V3.0, so rows with currentVersion V3.0 get true and rows from V2.0
                // get false. Any other status gives false for every row.
                Boolean isRendering = ProjectStatusEnum.PENDING.getCode().equals(projectInfo.getStatus()) &&
                        StringUtils.equals(formatVersion(projectInfo.getVersion()),
                                vo.getCurrentVersion()) ? Boolean.TRUE : Boolean.FALSE;
                vo.setIsRendering(isRendering);
            }
        }

        // The same page object is returned, now carrying the isRendering flag on each record.
        return pageListVO;
    }

    /**
     * Compares newInfo against oldInfo and persists one log row per detected difference. All
     * lookups run before the first compare step. The steps then append to adjustLogs in a fixed
     * order: main fields, split settings, dates, theme, budget, overall range, items, item types,
     * attachments. Nothing is written until all steps finish.
     */
    @Override
    public void versionCompare(ProjectInfo newInfo, ProjectInfo oldInfo) {
        log.info("处理方案变更记录----->开始");
        // 准备变化记录对象列表
        LocalDateTime submitTime = LocalDateTime.now();
        // The token is parsed once from the current request, so this method needs a servlet
        // request in scope. The same TokenUser and submitTime are stamped on every row, which ties
        // all rows of this submission together.
        TokenUser tokenUser = JwtUtils.checkToken(ServletUtils.getToken());
        // All compare steps share this list and only append to it. Items are matched by item code,
        // item ranges by project item id, and funds by index. The three dictionary maps are
        // collected with toMap without a merge function, so two dictionary entries with the same
        // item value make the collector throw IllegalStateException.
        List<ProjectAdjustLog> adjustLogs = new ArrayList<>();
        // 查询新版本明细信息
        List<ProjectItem> newItems = projectItemMapper
                .selectList(Wrappers
                        .<ProjectItem>lambdaQuery()
                        .eq(ProjectItem::getProjectId, newInfo.getId())
                );
        // 查询旧版本明细信息
        List<ProjectItem> oldItems = projectItemMapper
                .selectList(Wrappers
                        .<ProjectItem>lambdaQuery()
                        .eq(ProjectItem::getProjectId, oldInfo.getId())
                );
        // 旧版本明细按明细编码映射
        Map<String, ProjectItem> oldItemMap = oldItems.stream()
                .collect(Collectors.toMap(ProjectItem::getItemCode, Function.identity(), (v1, v2) -> v1));
        // 查询新版本总体范围
        ProjectRange newRange = projectRangeMapper
                .selectOne(Wrappers
                        .<ProjectRange>lambdaQuery()
                        .eq(ProjectRange::getProjectId, newInfo.getId())
                        .isNull(ProjectRange::getProjectItemId)
                );
        // 查询旧版本总体范围
        ProjectRange oldRange = projectRangeMapper
                .selectOne(Wrappers
                        .<ProjectRange>lambdaQuery()
                        .eq(ProjectRange::getProjectId, oldInfo.getId())
                        .isNull(ProjectRange::getProjectItemId)
                );
        // 查询新版本明细范围
        Map<Long, ProjectRange> newItemRangeMap = projectRangeMapper
                .selectList((Wrappers
                        .<ProjectRange>lambdaQuery()
                        .eq(ProjectRange::getProjectId, newInfo.getId()))
                        .isNotNull(ProjectRange::getProjectItemId)
                ).stream().collect(Collectors.toMap(ProjectRange::getProjectItemId, Function.identity(), (v1, v2) -> v1));
        // 查询旧版本明细范围
        Map<Long, ProjectRange> oldItemRangeMap = projectRangeMapper
                .selectList((Wrappers
                        .<ProjectRange>lambdaQuery()
                        .eq(ProjectRange::getProjectId, oldInfo.getId()))
                        .isNotNull(ProjectRange::getProjectItemId)
                ).stream().collect(Collectors.toMap(ProjectRange::getProjectItemId, Function.identity(), (v1, v2) -> v1));

        // 查询新版本专项基金信息
        List<ProjectSpecialFundVO> newFundList = projectService.selectSpecialFundList(newInfo.getId());
        // 查询旧版本专项基金信息
        Map<Integer, ProjectSpecialFundVO> oldFundMap = projectService.selectSpecialFundList(oldInfo.getId()).stream()
                .collect(Collectors.toMap(ProjectSpecialFundVO::getIndex, Function.identity(), (v1, v2) -> v1));
        // 查询执行系统数据字典
        Map<String, String> executiveSystemMap = FeignUtil.data(dictClient
                        .getByCode(null,
                                true,
                                "executive_system"))
                .stream()
                .collect(Collectors.toMap(DictItemMinVo::getItemValue, DictItemMinVo::getDisplayName));
        // 查询执行模板数据字典
        Map<String, String> executionTemplateMap = FeignUtil.data(dictClient
                        .getByCode(null,
                                true,
                                "execution_template"))
                .stream()
                .collect(Collectors.toMap(DictItemMinVo::getItemValue, DictItemMinVo::getDisplayName));
        //获取层级数据字典
        Map<String, String> projectHierarchyLevelMap = FeignUtil.data(dictClient
                        .getByCode(null,
                                true,
                                "project_hierarchy_level"))
                .stream()
                .collect(Collectors.toMap(DictItemMinVo::getItemValue, DictItemMinVo::getDisplayName));
        // 查询方案主题
        Map<String, String> projectTopicsMap = cacheProjectThemes(
                Arrays.asList(oldInfo.getProjectTheme(), newInfo.getProjectTheme()));

        // 比较主信息
        compareMainInfo(adjustLogs, newInfo, oldInfo, submitTime, tokenUser);
        // 是否需要拆到品
        compareIsBoolean(adjustLogs,
                newInfo,
                oldInfo,
                newInfo.getNeedSplitDown(),
                oldInfo.getNeedSplitDown(),
                submitTime, tokenUser);
        // 拆到哪一层
        compareSplitDownToLevel(adjustLogs,
                newInfo,
                oldInfo,
                projectHierarchyLevelMap,
                submitTime, tokenUser);
        // 是否需要按专项基金审批
        compareIsSpecialFund(adjustLogs, newInfo, oldInfo
                , submitTime, tokenUser);
        // 比较方案执行时间
        compareTimePeriod(adjustLogs,
                newInfo,
                oldInfo,
                null,
                newInfo.getProjectStartDate(),
                newInfo.getProjectEndDate(),
                oldInfo.getProjectStartDate(),
                oldInfo.getProjectEndDate(),
                PROJECT_DATE,
                submitTime, tokenUser);
        // 项目主题
        compareProjectTheme(adjustLogs,
                newInfo,
                oldInfo,
                projectTopicsMap,
                submitTime, tokenUser);
        // 费用预算
        compareBudgetInfo(adjustLogs,
                newInfo,
                oldInfo,
                newFundList,
                oldFundMap,
                submitTime, tokenUser);
        // 总体范围
        compareProjectRange(adjustLogs,
                newInfo,
                oldInfo,
                null,
                oldRange,
                newRange,
                submitTime, tokenUser);
        // 方案明细变化逻辑
        compareProjectItem(adjustLogs,
                newInfo,
                oldInfo,
                newItems,
                oldItems,
                oldItemMap,
                newItemRangeMap,
                oldItemRangeMap,
                executiveSystemMap,
                executionTemplateMap,
                submitTime, tokenUser);
        // 明细类型变化
        compareProjectType(adjustLogs,
                newInfo,
                oldInfo,
                newItems,
                oldItems,
                submitTime, tokenUser);
        // 附件文件变化
        compareAttachment(adjustLogs,
                newInfo,
                oldInfo,
                submitTime, tokenUser);

        // An empty list means no difference was detected, so no insert is issued; otherwise every
        // row goes in one batchInsert call.
        if (CollUtil.isNotEmpty(adjustLogs)) {
            projectAdjustMapper.batchInsert(adjustLogs);
        }
        // Elapsed time is measured from submitTime and truncated to whole seconds by getSeconds.
        log.info("处理方案变更记录----->结束, 用时: {}", Duration.between(submitTime, LocalDateTime.now()).getSeconds());
    }

    /**
     * 比较明细关联信息
     */
    @SneakyThrows
    private void compareProjectItem(List<ProjectAdjustLog> adjustLogs,
                                    ProjectInfo newInfo,
                                    ProjectInfo oldInfo,
                                    List<ProjectItem> newItems,
                                    List<ProjectItem> oldItems,
                                    Map<String, ProjectItem> oldItemMap,
                                    Map<Long, ProjectRange> newItemRangeMap,
                                    Map<Long, ProjectRange> oldItemRangeMap,
                                    Map<String, String> executiveSystemMap,
                                    Map<String, String> executionTemplateMap,
                                    LocalDateTime submitTime, TokenUser tokenUser) {
        // 使用反射获取字段值
        Field[] fields = ProjectItem.class.getDeclaredFields();
        // 准备字段比较值
        List<String> expenseCodes = Stream.concat(newItems.stream().map(ProjectItem::getExpenseTypeCode),
                oldItems.stream().map(ProjectItem::getExpenseTypeCode)).distinct().collect(Collectors.toList());
        // Expense names for every code used in either version are fetched in one call and reused
        // for all items. The codes are de-duplicated first, so an expense type present in both
        // versions is requested once.
        Map<String, ExpenseVO> expenseNameMap = FeignUtil.data(expenseRelatedClient.getExpenseVoMap(expenseCodes));

        //获取拆分明细
        Map<Long, List<ProjectItemSplitVO>> newSplitMap = getSplitList(newItems);
        // Split trees are built separately for each version and keyed by that version's own item
        // ids. The old tree is therefore looked up with oldItem.getId and the new one with
        // newItem.getId.
        Map<Long, List<ProjectItemSplitVO>> oldSplitMap = getSplitList(oldItems);

        // 对列表中的每个项目明细进行比较
        for (ProjectItem newItem : newItems) {
            // Only new items are walked, and each is matched to its predecessor by item code; null
            // here means the item first appears in this version. Old items without a successor are
            // reported by compareProjectType, not here.
            ProjectItem oldItem = oldItemMap.get(newItem.getItemCode());
            // Item ranges are keyed by the owning item's id, so the new range is found with the
            // new item id and the old range with the old item id.
            ProjectRange newItemRange = newItemRangeMap.get(newItem.getId());
            // With no predecessor the lookup key is null and the map holds no entry for it, so
            // oldItemRange is null and compareProjectRange returns without comparing this item's
            // range.
            ProjectRange oldItemRange = oldItemRangeMap.get(oldItem != null ? oldItem.getId() : null);
            // Only fields declared on ProjectItem itself are scanned here. Inherited fields are
            // not, unlike the budget comparison, which walks superclasses through getAllFields.
            for (Field field : fields) {
                // setAccessible lets field.get read non-public fields; an IllegalAccessException
                // from these reflective reads is rethrown unchecked through @SneakyThrows.
                field.setAccessible(true);

                // The @ChangeValue annotation both selects the field and supplies the
                // AdjustFieldTypeEnum that labels the row, so annotating a ProjectItem field is
                // enough to have it tracked.
                if (field.isAnnotationPresent(ChangeValue.class)) {
                    // For a new item the old value is null, so any non-empty new value is logged
                    // as a change from the placeholder.
                    Object oldValue = oldItem != null ? field.get(oldItem) : null;
                    Object newValue = field.get(newItem);
                    log.info("处理方案明细行, 字段名: {}, 旧字段值: {}, 新字段值: {}", field.getName(), oldValue, newValue);
                    compare(adjustLogs,
                            newInfo,
                            oldInfo,
                            newItem,
                            oldValue,
                            newValue,
                            field.getAnnotation(ChangeValue.class).fieldEnum(),
                            null,
                            submitTime, tokenUser);
                }
            }

            // 比较项目明细范围
            compareProjectRange(adjustLogs,
                    newInfo,
                    oldInfo,
                    newItem,
                    oldItemRange,
                    newItemRange,
                    submitTime, tokenUser);

            // 比较执行时间
            if (oldItem != null) {
                // Item dates are compared only when a predecessor exists, because
                // compareTimePeriod formats both old dates. A newly added item's period is
                // therefore not logged here.
                compareTimePeriod(adjustLogs,
                        newInfo,
                        oldInfo,
                        newItem,
                        newItem.getStartDate(),
                        newItem.getEndDate(),
                        oldItem.getStartDate(),
                        oldItem.getEndDate(),
                        PROJECT_TYPE_TIME,
                        submitTime, tokenUser);
            }

            // 比较费用形态
            String oldItemProjectTypeName = "";
            // Expense types are compared by display name, not code. The old name stays empty when
            // there is no predecessor, no code, or no entry in expenseNameMap, and the new side
            // falls back to an empty string the same way. A code with no known name on both sides
            // is therefore never logged.
            if (oldItem != null) {
                String code = oldItem.getExpenseTypeCode();
                ExpenseVO oldItemProjectType = code != null ? expenseNameMap.getOrDefault(code, null) : null;
                if (oldItemProjectType != null) {
                    oldItemProjectTypeName = oldItemProjectType.getExpenseName();
                }
            }
            compare(adjustLogs,
                    newInfo,
                    oldInfo,
                    newItem,
                    oldItemProjectTypeName,
                    expenseNameMap.get(newItem.getExpenseTypeCode()) != null
                            ? expenseNameMap.get(newItem.getExpenseTypeCode()).getExpenseName() : "",
                    EXPENSE_TYPE,
                    null,
                    submitTime, tokenUser);

            // 比较执行系统
            String oldExecutiveSystem = "";
            // The old side is the empty string for a new item and null when the old code is null;
            // compare treats both as empty. An unmapped code also yields null, so a switch between
            // two codes missing from the dictionary is not logged.
            if (oldItem != null) {
                String code = oldItem.getExecutiveSystem();
                oldExecutiveSystem = code != null ? executiveSystemMap.get(oldItem.getExecutiveSystem()) : null;
            }
            // 比较新值
            compare(adjustLogs,
                    newInfo,
                    oldInfo,
                    newItem,
                    oldExecutiveSystem,
                    executiveSystemMap.get(newItem.getExecutiveSystem()),
                    EXECUTIVE_SYSTEM,
                    null,
                    submitTime, tokenUser);

            // 比较执行模板
            String executionTemplate = "";
            // Same pattern as the executive system above, translated through the
            // execution_template dictionary.
            if (oldItem != null) {
                String code = oldItem.getExecutionTemplate();
                executionTemplate = code != null ? executionTemplateMap.get(oldItem.getExecutionTemplate()) : null;
            }
            // 比较新值
            compare(adjustLogs,
                    newInfo,
                    oldInfo,
                    newItem,
                    executionTemplate,
                    executionTemplateMap.get(newItem.getExecutionTemplate()),
                    EXECUTIVE_TEMPLATE,
                    null,
                    submitTime, tokenUser);

            // Payment methods compare as label lists, so order and duplicates do not matter. The
            // new list is built even for new items.
            List<String> oldPayTypeNames = List.of();
            if (oldItem != null) {
                // Each conversion queries the payment options of that item's own expense type, so
                // one remote call is made per item version with a non-blank payment type.
                oldPayTypeNames = convertPaymentTypeToLabels(oldItem.getPaymentType(),
                        oldItem.getExpenseTypeCode());
            }
            List<String> newPayTypeNames = convertPaymentTypeToLabels(newItem.getPaymentType(),
                    newItem.getExpenseTypeCode());
            // 比较支付方式
            compare(adjustLogs,
                    newInfo,
                    oldInfo,
                    newItem,
                    oldPayTypeNames,
                    newPayTypeNames,
                    PAYMENT_TYPE,
                    null,
                    submitTime, tokenUser);

            // Tax rates are logged as whole percentages. For example, 0.13 becomes 13.00 after
            // multiplying by 100, then 13 after rounding half up, giving 13%; 0.125 gives 12.500
            // and rounds to 13%. Because the formatted strings are compared, rates that round to
            // the same percent are not logged.
            String oldTax = "";
            // 比较纳税率
            if (oldItem != null) {
                oldTax = new BigDecimal(String.valueOf(oldItem.getTaxRate()))
                        .multiply(new BigDecimal(100))
                        .setScale(0, RoundingMode.HALF_UP) + "%";
            }
            // The rate is converted through String.valueOf before building the BigDecimal, so a
            // Double such as 0.13 keeps its short decimal form instead of its exact binary
            // expansion.
            String newTax = new BigDecimal(String.valueOf(newItem.getTaxRate()))
                    .multiply(new BigDecimal(100))
                    .setScale(0, RoundingMode.HALF_UP) + "%";
            compare(adjustLogs,
                    newInfo,
                    oldInfo,
                    newItem,
                    oldTax,
                    newTax,
                    PROJECT_TAX_RATE,
                    null,
                    submitTime, tokenUser);

            // 拆分行
            if (oldItem != null) {
                // Split rows of a matched item are diffed against the old item's tree.
                compareSplitList(adjustLogs,
                        newInfo,
                        oldInfo,
                        newItem,
                        oldSplitMap.get(oldItem.getId()),
                        newSplitMap.get(newItem.getId()),
                        submitTime, tokenUser);
            } else {
                // A new item has no old tree, so every split row, month and child of its new tree
                // is logged as added.
                compareSplitList(adjustLogs, newInfo, oldInfo, newItem,
                        null,
                        newSplitMap.get(newItem.getId()),
                        submitTime, tokenUser);
            }

        }
    }

    /**
     * Diffs two sibling lists of split rows, keyed by split row number, and recurses into each
     * row's children. Each row is logged as a hierarchy-and-amount string. A row's monthly
     * breakdown is diffed through compareMonthlySplits before its children are visited.
     */
    private void compareSplitList(List<ProjectAdjustLog> adjustLogs,
                                  ProjectInfo newInfo,
                                  ProjectInfo oldInfo,
                                  ProjectItem newItem,
                                  List<ProjectItemSplitVO> oldSplitList,
                                  List<ProjectItemSplitVO> newSplitList,
                                  LocalDateTime submitTime, TokenUser tokenUser) {
        // When there are no new rows, each old row at this level is logged once as removed and the
        // method returns. The months and children of those rows are not visited.
        if (newSplitList == null || newSplitList.isEmpty()) {
            // 新列表为空，检查旧列表是否为空
            if (oldSplitList != null && !oldSplitList.isEmpty()) {
                for (ProjectItemSplitVO oldSplit : oldSplitList) {
                    String oldValue = formatSplitValue(oldSplit);
                    compare(adjustLogs, newInfo, oldInfo, newItem, oldValue, null, PROJECT_SPLIT, null, submitTime, tokenUser);
                }
            }
            return;
        }

        // 构建旧的拆分数据映射
        Map<String, ProjectItemSplitVO> oldSplitMap = oldSplitList != null ?
                oldSplitList.stream().collect(Collectors.toMap(
                        ProjectItemSplitVO::getSplitRowNum,
                        Function.identity(),
                        (v1, v2) -> v1)) : new HashMap<>();

        // 遍历新的拆分数据
        for (ProjectItemSplitVO newSplit : newSplitList) {
            // Rows are matched by split row number; when the old list has duplicate numbers, the
            // merge function above keeps the first row.
            ProjectItemSplitVO oldSplit = oldSplitMap.get(newSplit.getSplitRowNum());

            log.info("正在对比拆分数据, 新: {}", newSplit);
            log.info("正在对比拆分数据, 旧: {}", oldSplit);

            // A row missing from the old map is an addition: the row, all its months and its whole
            // subtree are logged with an empty old side.
            if (oldSplit == null) {
                // 新增拆分数据
                String newValue = formatSplitValue(newSplit);
                compare(adjustLogs, newInfo, oldInfo, newItem, null, newValue, PROJECT_SPLIT, null, submitTime, tokenUser);
                // 比较月度拆分数据
                compareMonthlySplits(adjustLogs, newInfo, oldInfo, newItem, null, newSplit.getMonthVo(), newSplit.getHierarchyName(), submitTime, tokenUser);
                // 递归比较sub级
                if (newSplit.getChild() != null && !newSplit.getChild().isEmpty()) {
                    // The recursion passes a null old list, so every descendant also takes the
                    // addition path.
                    compareSplitList(adjustLogs, newInfo, oldInfo, newItem, null, newSplit.getChild(), submitTime, tokenUser);
                }
            } else {
                // 修改拆分数据
                String oldValue = formatSplitValue(oldSplit);
                String newValue = formatSplitValue(newSplit);
                // Rows are compared as formatted strings, so a row is logged only when its
                // hierarchy name or untaxed-amount text differs. For example, 100.00 and 100 both
                // format to 100 and count as equal.
                compare(adjustLogs, newInfo, oldInfo, newItem, oldValue, newValue, PROJECT_SPLIT, null, submitTime, tokenUser);

                // 比较月度拆分数据
                compareMonthlySplits(adjustLogs, newInfo, oldInfo, newItem,
                        oldSplit.getMonthVo(), newSplit.getMonthVo(),
                        newSplit.getHierarchyName(),
                        submitTime, tokenUser);

                // 递归比较sub级
                compareSplitList(adjustLogs, newInfo, oldInfo, newItem,
                        oldSplit.getChild(), newSplit.getChild(), submitTime, tokenUser);

                // 从旧映射中移除已处理的数据
                oldSplitMap.remove(newSplit.getSplitRowNum());
            }
        }

        // 处理新列表中不存在的旧数据（删除）
        for (ProjectItemSplitVO oldSplit : oldSplitMap.values()) {
            // Entries still in the map had no matching new row, because matched rows were removed
            // above. Each is logged with its old value and an empty new side; its months and
            // children are not logged separately.
            String oldValue = formatSplitValue(oldSplit);
            compare(adjustLogs, newInfo, oldInfo, newItem, oldValue, null, PROJECT_ADJUST, null, submitTime, tokenUser);
        }
    }

    /**
     * 比较月度拆分数据
     */
    private void compareMonthlySplits(List<ProjectAdjustLog> adjustLogs,
                                      ProjectInfo newInfo,
                                      ProjectInfo oldInfo,
                                      ProjectItem newItem,
                                      List<ProjectItemSplitMonthVO> oldMonths,
                                      List<ProjectItemSplitMonthVO> newMonths,
                                      String hierarchyName,
                                      LocalDateTime submitTime, TokenUser tokenUser) {
        // 构建旧的月度数据映射
        Map<Integer, ProjectItemSplitMonthVO> oldMonthMap = oldMonths != null ?
                oldMonths.stream().collect(Collectors.toMap(
                        ProjectItemSplitMonthVO::getYearMonth,
                        Function.identity(),
                        (v1, v2) -> v1)) : new HashMap<>();

        // 遍历新的月度数据
        if (newMonths != null) {
            // Months are matched by the yearMonth integer, and duplicate old keys keep the first
            // month. When newMonths is null this loop is skipped and every old month falls through
            // to the removal loop below.
            for (ProjectItemSplitMonthVO newMonth : newMonths) {
                ProjectItemSplitMonthVO oldMonth = oldMonthMap.get(newMonth.getYearMonth());

                // A month absent from the old map is logged as added, with an empty old side.
                if (oldMonth == null) {
                    // 新增月度数据
                    String newValue = formatMonthlySplitValue(hierarchyName, newMonth);
                    compare(adjustLogs, newInfo, oldInfo, newItem, null, newValue, PROJECT_SPLIT, null, submitTime, tokenUser);
                } else {
                    // 修改月度数据
                    String oldValue = formatMonthlySplitValue(hierarchyName, oldMonth);
                    String newValue = formatMonthlySplitValue(hierarchyName, newMonth);
                    // Both labels use the hierarchy name passed by the caller, which is the new
                    // row's name. A change therefore appears only when the month or amount text
                    // differs.
                    compare(adjustLogs, newInfo, oldInfo, newItem, oldValue, newValue, PROJECT_SPLIT, null, submitTime, tokenUser);

                    // 从旧映射中移除已处理的数据
                    oldMonthMap.remove(oldMonth.getYearMonth());
                }
            }
        }

        // 处理新列表中不存在的旧月度数据（删除）
        for (ProjectItemSplitMonthVO oldMonth : oldMonthMap.values()) {
            // Months left in the map had no counterpart in the new list and are logged as removed.
            String oldValue = formatMonthlySplitValue(hierarchyName, oldMonth);
            compare(adjustLogs, newInfo, oldInfo, newItem, oldValue, null, PROJECT_ADJUST, null, submitTime, tokenUser);
        }
    }

    /**
     * 格式化拆分数据值
     */
    private String formatSplitValue(ProjectItemSplitVO split) {
        // Produces the hierarchy name, then the untaxed-amount label, then the amount. For
        // example, name X with 1500.00 gives X未税金额1500. A null name is concatenated as the text
        // null.
        String amountStr = formatAmount(split.getAmountWithoutTax());
        return split.getHierarchyName() + "未税金额" + amountStr;
    }

    /**
     * 格式化月份信息
     *
     * @param yearMonth 年月，如202503表示2025年3月
     * @return 月份字符串，如"3月"
     */
    private String formatMonth(Integer yearMonth) {
        if (yearMonth == null) {
            return "无月份";
        }

        // 提取月份部分
        int month = yearMonth % 100;
        // Only the last two digits are kept, so 202503 gives 3 and 202512 gives 12. The year is
        // dropped, so the same month in two years yields the same label.
        return month + "月";
    }

    /**
     * 格式化月度拆分数据值
     */
    private String formatMonthlySplitValue(String hierarchyName, ProjectItemSplitMonthVO month) {
        // Combines hierarchy name, month and amount. For example, name X with 202503 and 800.50
        // gives X3月未税金额800.5.
        String monthStr = formatMonth(month.getYearMonth());
        String amountStr = formatAmount(month.getAmountWithoutTax());
        return hierarchyName + monthStr + "未税金额" + amountStr;

    }

    /**
     * 格式化金额，去除不必要的小数位
     */
    private String formatAmount(BigDecimal amount) {
        // A missing amount prints as 0, so a null amount and a zero amount produce the same text
        // and compare as equal.
        if (amount == null) return "0";

        // Values with a real fractional part keep it, minus trailing zeros; for example, 12.50
        // gives 12.5.
        if (amount.scale() > 0 && amount.stripTrailingZeros().scale() > 0) {
            return amount.stripTrailingZeros().toPlainString();
        } else {
            // Everything else prints as an integer. For example, 12.00 strips to scale 0 and gives
            // 12, and 1E+3, which has a negative scale, gives 1000 rather than scientific
            // notation. toBigInteger truncates, but this branch is reached only when no nonzero
            // fraction exists.
            return amount.toBigInteger().toString();
        }
    }

    /**
     * 比较主信息
     */
    @SneakyThrows
    private void compareMainInfo(List<ProjectAdjustLog> adjustLogs,
                                 ProjectInfo newInfo,
                                 ProjectInfo oldInfo,
                                 LocalDateTime submitTime, TokenUser tokenUser) {
        // 使用反射获取字段值
        Field[] fields = ProjectInfo.class.getDeclaredFields();
        // Every @ChangeValue field declared on ProjectInfo is compared by value type with no
        // preset result, and the annotation's enum labels the row. Inherited fields are not
        // scanned. These rows carry no item, so their item code is the placeholder.
        for (Field field : fields) {
            field.setAccessible(true);
            if (field.isAnnotationPresent(ChangeValue.class)) {
                compare(adjustLogs
                        , newInfo
                        , oldInfo
                        , null
                        , field.get(oldInfo)
                        , field.get(newInfo)
                        , field.getAnnotation(ChangeValue.class).fieldEnum()
                        , null
                        , submitTime, tokenUser);
            }
        }
    }

    /**
     * 主板块下 比较两个boolean类型 是否需要拆到品
     */
    private void compareIsBoolean(List<ProjectAdjustLog> adjustLogs,
                                  ProjectInfo newInfo,
                                  ProjectInfo oldInfo,
                                  Boolean newBoolean,
                                  Boolean oldBoolean,
                                  LocalDateTime submitTime, TokenUser tokenUser) {
        // 仅在 false 与 true 之间切换时记录
        if (FALSE.equals(oldBoolean) && TRUE.equals(newBoolean)) {
            // The preset FALSE forces a row, and only an explicit false-to-true or true-to-false
            // flip reaches here, so a change from or to null is never logged. Values are written
            // as the words 否 (no) and 是 (yes).
            compare(adjustLogs, newInfo, oldInfo, null, "否", "是", NEED_SPLIT_DOWN, FALSE, submitTime, tokenUser);
        } else if (TRUE.equals(oldBoolean) && FALSE.equals(newBoolean)) {
            compare(adjustLogs, newInfo, oldInfo, null, "是", "否", NEED_SPLIT_DOWN, FALSE, submitTime, tokenUser);
        }
    }

    /**
     * 主板块下 拆分到哪一层
     */
    private void compareSplitDownToLevel(List<ProjectAdjustLog> adjustLogs,
                                         ProjectInfo newInfo,
                                         ProjectInfo oldInfo,
                                         Map<String, String> projectHierarchyLevelMap,
                                         LocalDateTime submitTime, TokenUser tokenUser) {
        // Both names start empty, so a missing level, or a code absent from the hierarchy-level
        // dictionary, reads as empty. compare logs nothing when both sides are empty.
        String oldLevelName = "";
        String newLevelName = "";

        // 空处理
        if (oldInfo != null && oldInfo.getSplitDownToLevel() != null) {
            // The level is converted with toString to match the String keys of the dictionary map.
            oldLevelName = projectHierarchyLevelMap.getOrDefault(
                    oldInfo.getSplitDownToLevel().toString(), "");
        }

        if (newInfo.getSplitDownToLevel() != null) {
            newLevelName = projectHierarchyLevelMap.getOrDefault(
                    newInfo.getSplitDownToLevel().toString(), "");
        }
        // There is no preset result, so equal names on both sides produce no row, even when two
        // different codes share a display name.
        compare(adjustLogs, newInfo, oldInfo, null, oldLevelName, newLevelName, SPLIT_DOWN_TO_LEVEL, null, submitTime, tokenUser);
    }

    /**
     * 将支付方式编码转换为支付方式名称
     *
     * @param paymentType     支付方式编码字符串
     * @param expenseTypeCode 费用类型编码
     * @return 支付方式名称列表
     */
    private List<String> convertPaymentTypeToLabels(String paymentType, String expenseTypeCode) {
        // Blank input yields an empty list without a remote call. Otherwise the options for the
        // expense type are loaded, and the comma-separated codes are mapped to labels, dropping
        // codes without a label. For example, 01,03 with only 01 mapped gives one label. The toMap
        // call has no merge function, so two options with the same value make it throw
        // IllegalStateException.
        if (StringUtils.isBlank(paymentType)) {
            return new ArrayList<>();
        }

        // 获取支付方式映射
        Map<String, String> payTypeMap = FeignUtil.data(expenseRelatedClient.queryPayByExpense(expenseTypeCode))
                .stream()
                .filter(Objects::nonNull)
                .collect(Collectors.toMap(CommonVO::getValue, CommonVO::getLabel));

        // 转换为名称列表
        return Arrays.stream(paymentType.split(","))
                .map(payTypeMap::get)
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
    }

    /**
     * 是否需要按专项基金审批
     *
     * @param adjustLogs      调整日志列表
     * @param newInfo         新的项目信息
     * @param oldInfo         旧的项目信息
     * @param submitTime      提交时间
     * @param tokenUser       当前登录用户信息
     */
    private void compareIsSpecialFund(List<ProjectAdjustLog> adjustLogs, ProjectInfo newInfo, ProjectInfo oldInfo, LocalDateTime submitTime, TokenUser tokenUser) {
        // The flags are read directly, so both infos must be non-null here.
        Boolean oldInfoIsSpecialFund = oldInfo.getIsSpecialFund();
        Boolean newInfoIsSpecialFund = newInfo.getIsSpecialFund();
        // As with the split-down flag, only a clear false/true flip is logged; here there is no
        // preset, so compare confirms that the two words differ.
        if (FALSE.equals(oldInfoIsSpecialFund) && TRUE.equals(newInfoIsSpecialFund)) {
            compare(adjustLogs, newInfo, oldInfo, null, "否", "是",
                    IS_SPECIAL_FUND, null, submitTime, tokenUser);
        } else if (TRUE.equals(oldInfoIsSpecialFund) && FALSE.equals(newInfoIsSpecialFund)) {
            compare(adjustLogs, newInfo, oldInfo, null, "是", "否",
                    IS_SPECIAL_FUND, null, submitTime, tokenUser);
        }
    }

    /**
     * 通用的时间区间比较方法
     *
     * @param adjustLogs          变更记录列表
     * @param newInfo             新项目信息
     * @param oldInfo             旧项目信息
     * @param projectItem         项目明细信息（可为空）
     * @param newStartDate        新开始时间
     * @param newEndDate          新结束时间
     * @param oldStartDate        旧开始时间
     * @param oldEndDate          旧结束时间
     * @param adjustFieldTypeEnum 字段类型
     * @param submitTime          提交时间
     * @param tokenUser           登录用户信息
     */
    private void compareTimePeriod(List<ProjectAdjustLog> adjustLogs,
                                   ProjectInfo newInfo,
                                   ProjectInfo oldInfo,
                                   ProjectItem projectItem,
                                   LocalDate newStartDate,
                                   LocalDate newEndDate,
                                   LocalDate oldStartDate,
                                   LocalDate oldEndDate,
                                   AdjustFieldTypeEnum adjustFieldTypeEnum,
                                   LocalDateTime submitTime,
                                   TokenUser tokenUser) {
        // 旧和新时间不相等需要记录变化信息
        if (FALSE.equals(compare(oldStartDate, newStartDate)) || FALSE.equals(compare(oldEndDate, newEndDate))) {
            // Both ends of each side are checked with the static compare, so changing either end
            // logs one row holding both full periods, each as start~end. The preset FALSE skips a
            // second check. Every date formatted here must be non-null.
            compare(adjustLogs, newInfo, oldInfo,
                    projectItem,
                    oldStartDate.format(DATE_FORMATTER) + "~" + oldEndDate.format(DATE_FORMATTER),
                    newStartDate.format(DATE_FORMATTER) + "~" + newEndDate.format(DATE_FORMATTER),
                    adjustFieldTypeEnum,
                    FALSE,
                    submitTime,
                    tokenUser);
        }
    }

    /**
     * 方案主题
     */
    private void compareProjectTheme(List<ProjectAdjustLog> adjustLogs,
                                     ProjectInfo newInfo,
                                     ProjectInfo oldInfo,
                                     Map<String, String> projectTopicsMap,
                                     LocalDateTime submitTime, TokenUser tokenUser) {
        // 空处理
        String oldThemeName = projectTopicsMap.getOrDefault(oldInfo.getProjectTheme(), oldInfo.getProjectTheme());
        // Names fall back to the raw theme code when the theme list has no entry, so an unknown
        // code is still shown rather than left blank.
        String newThemeName = projectTopicsMap.getOrDefault(newInfo.getProjectTheme(), newInfo.getProjectTheme());

        // The decision to log is made on the codes, and compare then checks the names too. Two
        // different codes that resolve to the same name therefore produce no row.
        if (!Objects.equals(oldInfo.getProjectTheme(), newInfo.getProjectTheme())) {
            compare(adjustLogs, newInfo, oldInfo, null,
                    oldThemeName,
                    newThemeName,
                    PROJECT_THEME,
                    null,
                    submitTime, tokenUser);
        }
    }

    /**
     * 费用预算
     */
    private void compareBudgetInfo(List<ProjectAdjustLog> adjustLogs,
                                   ProjectInfo newInfo,
                                   ProjectInfo oldInfo,
                                   List<ProjectSpecialFundVO> newFundList,
                                   Map<Integer, ProjectSpecialFundVO> oldFundMap,
                                   LocalDateTime submitTime, TokenUser tokenUser) {
        // Funds are matched by index. A new fund without an old counterpart is compared against
        // null, so all its annotated fields appear as added. Old funds with no new counterpart are
        // not visited, so their removal is not logged.
        for (ProjectSpecialFundVO newFundVO : newFundList) {
            // 获取老版本的基础数据
            ProjectSpecialFundVO oldFundVO = oldFundMap.get(newFundVO.getIndex());
            // 比较基础信息
            compareBudgetFields(adjustLogs, newInfo, oldInfo, newFundVO, oldFundVO, submitTime, tokenUser);
        }
    }

    private void compareBudgetFields(List<ProjectAdjustLog> adjustLogs,
                                     ProjectInfo newInfo,
                                     ProjectInfo oldInfo,
                                     ProjectSpecialFundVO newFundVO,
                                     ProjectSpecialFundVO oldFundVO,
                                     LocalDateTime submitTime, TokenUser tokenUser) {
        // 获取两个对象的所有字段（包括父类字段）
        List<Field> fields = getAllFields(ProjectSpecialFundVO.class);

        // 逐个比较字段
        for (Field field : fields) {
            field.setAccessible(true);

            if (field.isAnnotationPresent(ChangeValue.class)) {
                try {
                    // A null old fund makes every annotated value compare against empty.
                    Object oldValue = oldFundVO != null ? field.get(oldFundVO) : null;
                    Object newValue = field.get(newFundVO);

                    ChangeValue annotation = field.getAnnotation(ChangeValue.class);
                    // 执行具体字段的比较逻辑
                    compare(
                            adjustLogs,
                            newInfo,
                            oldInfo,
                            null,
                            oldValue,
                            newValue,
                            annotation.fieldEnum(),
                            null,
                            submitTime, tokenUser);

                } catch (IllegalAccessException e) {
                    // Access failures are logged and that field is skipped, so one unreadable
                    // field does not stop the remaining fields from being compared.
                    log.error("字段访问异常: {}", field.getName(), e);
                }
            }
        }

        // Period amounts are compared after the fund-level fields, so their rows follow those
        // fields in adjustLogs.
        compareBudgetTs(
                adjustLogs,
                newInfo,
                oldInfo,
                oldFundVO,
                newFundVO,
                submitTime, tokenUser);
    }

    private void compareBudgetTs(List<ProjectAdjustLog> adjustLogs,
                                 ProjectInfo newInfo,
                                 ProjectInfo oldInfo,
                                 ProjectSpecialFundVO oldFundVO,
                                 ProjectSpecialFundVO newFundVO,
                                 LocalDateTime submitTime, TokenUser tokenUser) {
        // Period amounts are compared only when an old fund exists. Columns are matched by
        // allocationTime, and columns present in only one version are skipped, so adding or
        // removing a period logs nothing here. Duplicate allocation times keep the first old
        // column.
        if (oldFundVO != null) {
            // 将旧版本的列表转换为Map，以便通过allocationTime快速查找
            Map<String, ProjectSpecialFundVO.ColumnVO> oldColumnMap = oldFundVO.getColumnList().stream()
                    .collect(Collectors.toMap(
                            ProjectSpecialFundVO.ColumnVO::getAllocationTime,
                            Function.identity(),
                            (v1, v2) -> v1));

            // 遍历新版本的列表进行比较
            newFundVO.getColumnList().forEach(newColumnVO -> {
                // 根据allocationTime查找对应的旧字段
                ProjectSpecialFundVO.ColumnVO oldColumnVO =
                        oldColumnMap.get(newColumnVO.getAllocationTime());

                // 如果找到对应的旧字段，则进行比较
                if (oldColumnVO != null) {
                    // The ts values go through the type-based compare with no preset, so values of
                    // different runtime classes count as changed.
                    compare(adjustLogs,
                            newInfo,
                            oldInfo,
                            null,
                            oldColumnVO.getTs(),
                            newColumnVO.getTs(),
                            PROJECT_TS,
                            null,
                            submitTime, tokenUser);
                }
            });
        }
    }

    /**
     * 范围比较方法
     * 统一处理总体范围或明细范围的比较逻辑
     *
     * @param adjustLogs  调整日志列表
     * @param newInfo     新的项目信息
     * @param oldInfo     旧的项目信息
     * @param projectItem 项目明细信息（总体范围时为空）
     * @param oldRange    旧的项目范围信息
     * @param newRange    新的项目范围信息
     * @param submitTime  提交时间
     * @param tokenUser   当前登录用户信息
     */
    private void compareProjectRange(List<ProjectAdjustLog> adjustLogs,
                                     ProjectInfo newInfo,
                                     ProjectInfo oldInfo,
                                     ProjectItem projectItem,
                                     ProjectRange oldRange,
                                     ProjectRange newRange,
                                     LocalDateTime submitTime, TokenUser tokenUser) {
        // 如果旧范围为空，则不进行比较
        if (oldRange == null) {
            // Without an old range nothing is compared, so a range that exists only in the new
            // version, whether overall or for a new item, produces no rows.
            return;
        }

        // 收集并缓存所有需要转换的代码
        Map<String, String> soldToMap = cacheSoldToNames(collectSoldToCodes(oldRange, newRange));
        // Sold-to names for both versions are resolved in one call. The four store dictionaries
        // are fetched on every invocation: once for the overall range and once per item that has
        // an old range.
        Map<String, String> retailAttributeMap = cacheRetailAttributes();
        Map<String, String> cityLevelMap = cacheCityLevels();
        Map<String, String> areaLevelMap = cacheAreaLevels();
        Map<String, String> locationAttributeMap = cacheLocationAttributes();

        // 比较分销商类型范围（字符串列表）
        if (CollUtil.isNotEmpty(oldRange.getDistributorTypeRange())
                || CollUtil.isNotEmpty(newRange.getDistributorTypeRange())) {
            // Distributor types are compared as raw codes, and only when at least one side is
            // non-empty. compare treats an empty list as a value, so without this guard a null
            // list against an empty list would log a change.
            compare(adjustLogs, newInfo, oldInfo, projectItem,
                    oldRange.getDistributorTypeRange(),
                    newRange.getDistributorTypeRange(),
                    PROJECT_DISTRIBUTOR_TYPE_RANGE, null, submitTime, tokenUser);
        }

        // 比较渠道范围
        compareChannels(adjustLogs, newInfo, oldInfo, projectItem, oldRange, newRange, submitTime, tokenUser);

        // 比较售达方范围
        compareSoldTo(adjustLogs, newInfo, oldInfo, projectItem, oldRange, newRange, soldToMap, submitTime, tokenUser);

        // 比较层级范围
        compareHierarchy(adjustLogs, newInfo, oldInfo, projectItem, oldRange, newRange, submitTime, tokenUser);

        // 比较账套范围
        compareAccountGroup(adjustLogs, newInfo, oldInfo, projectItem, oldRange, newRange, submitTime, tokenUser);

        // 比较零售形态范围
        compareRetailAttributes(adjustLogs, newInfo, oldInfo, projectItem, oldRange, newRange, retailAttributeMap, submitTime, tokenUser);

        // 比较城市等级范围
        compareCityLevels(adjustLogs, newInfo, oldInfo, projectItem, oldRange, newRange, cityLevelMap, submitTime, tokenUser);

        // 比较大区等级范围
        compareAreaLevels(adjustLogs, newInfo, oldInfo, projectItem, oldRange, newRange, areaLevelMap, submitTime, tokenUser);

        // 比较统计属性范围
        compareLocationAttributes(adjustLogs, newInfo, oldInfo, projectItem, oldRange, newRange, locationAttributeMap, submitTime, tokenUser);

        // 比较门店范围
        compareStoreRange(adjustLogs, newInfo, oldInfo, projectItem, oldRange, newRange, submitTime, tokenUser);

        // 比较物料系列范围
        compareMaterialSeriesRange(adjustLogs, newInfo, oldInfo, projectItem, oldRange, newRange, submitTime, tokenUser);

        // 比较物料范围
        compareMaterialRange(adjustLogs, newInfo, oldInfo, projectItem, oldRange, newRange, submitTime, tokenUser);

        // 比较物料标签范围
        compareMaterialTag(adjustLogs, newInfo, oldInfo, projectItem, oldRange, newRange, submitTime, tokenUser);


        // 比较物料标签范围类型
        compareMaterialTagType(adjustLogs, newInfo, oldInfo, projectItem, oldRange, newRange, submitTime, tokenUser);
    }

    /**
     * 比较渠道范围
     */
    private void compareChannels(List<ProjectAdjustLog> adjustLogs,
                                 ProjectInfo newInfo,
                                 ProjectInfo oldInfo,
                                 ProjectItem projectItem,
                                 ProjectRange oldRange,
                                 ProjectRange newRange,
                                 LocalDateTime submitTime, TokenUser tokenUser) {
        // 初始化旧渠道和新渠道列表
        List<String> oldChannels = getChannelNames(oldRange.getChannelRange());
        // Both sides come back as lists even when the range is null or empty, so an empty-to-empty
        // case compares as two equal empty sets.
        List<String> newChannels = getChannelNames(newRange.getChannelRange());

        // 调用通用比较方法输出变化结果
        compare(adjustLogs, newInfo, oldInfo, projectItem,
                oldChannels, newChannels, PROJECT_CHANNEL_RANGE, null, submitTime, tokenUser);
    }

    /**
     * 比较售达方范围
     */
    private void compareSoldTo(List<ProjectAdjustLog> adjustLogs,
                               ProjectInfo newInfo,
                               ProjectInfo oldInfo,
                               ProjectItem projectItem,
                               ProjectRange oldRange,
                               ProjectRange newRange,
                               Map<String, String> soldToMap,
                               LocalDateTime submitTime, TokenUser tokenUser) {
        // A code missing from soldToMap maps to null. The list still counts as non-empty, but the
        // null element is skipped when a row is written.
        List<String> oldSoldTo = getSoldToNames(oldRange.getSoldToRange(), soldToMap);
        List<String> newSoldTo = getSoldToNames(newRange.getSoldToRange(), soldToMap);

        compare(adjustLogs, newInfo, oldInfo, projectItem,
                oldSoldTo, newSoldTo, SOLD_TO_RANGE, null, submitTime, tokenUser);
    }

    /**
     * 比较层级范围
     */
    private void compareHierarchy(List<ProjectAdjustLog> adjustLogs,
                                  ProjectInfo newInfo,
                                  ProjectInfo oldInfo,
                                  ProjectItem projectItem,
                                  ProjectRange oldRange,
                                  ProjectRange newRange,
                                  LocalDateTime submitTime, TokenUser tokenUser) {
        // Hierarchy codes are resolved remotely, one call per non-empty side. Names come back in
        // the order the service returns them, which does not matter because compare ignores order.
        List<String> oldHierarchy = getHierarchyNames(oldRange.getHierarchyRange());
        List<String> newHierarchy = getHierarchyNames(newRange.getHierarchyRange());

        compare(adjustLogs, newInfo, oldInfo, projectItem,
                oldHierarchy, newHierarchy, PROJECT_HIERARCHY_RANGE, null, submitTime, tokenUser);
    }

    /**
     * 比较账套范围
     */
    private void compareAccountGroup(List<ProjectAdjustLog> adjustLogs,
                                     ProjectInfo newInfo,
                                     ProjectInfo oldInfo,
                                     ProjectItem projectItem,
                                     ProjectRange oldRange,
                                     ProjectRange newRange,
                                     LocalDateTime submitTime, TokenUser tokenUser) {
        // Account groups are named through a remote lookup for each side; an empty or null range
        // skips the call and yields an empty list.
        List<String> oldAccountGroup = getAccountGroupNames(oldRange.getAccountGroupRange());
        List<String> newAccountGroup = getAccountGroupNames(newRange.getAccountGroupRange());

        compare(adjustLogs, newInfo, oldInfo, projectItem,
                oldAccountGroup, newAccountGroup, ACCOUNT_GROUP_RANGE, null, submitTime, tokenUser);
    }

    /**
     * 比较零售形态范围
     */
    private void compareRetailAttributes(List<ProjectAdjustLog> adjustLogs,
                                         ProjectInfo newInfo,
                                         ProjectInfo oldInfo,
                                         ProjectItem projectItem,
                                         ProjectRange oldRange,
                                         ProjectRange newRange,
                                         Map<String, String> retailAttributeMap,
                                         LocalDateTime submitTime, TokenUser tokenUser) {
        // Retail forms, city levels, area levels and statistic attributes all follow this pattern.
        // Codes are mapped through the dictionary fetched in compareProjectRange, and a code
        // without a dictionary entry becomes a null element.
        List<String> oldRetailAttribute = getRetailAttributeNames(
                oldRange.getStoreRetailAttributeRange(), retailAttributeMap);
        List<String> newRetailAttribute = getRetailAttributeNames(
                newRange.getStoreRetailAttributeRange(), retailAttributeMap);

        compare(adjustLogs, newInfo, oldInfo, projectItem,
                oldRetailAttribute, newRetailAttribute, STORE_RETAIL_ATTRIBUTE_RANGE, null, submitTime, tokenUser);
    }

    /**
     * 比较城市等级范围
     */
    private void compareCityLevels(List<ProjectAdjustLog> adjustLogs,
                                   ProjectInfo newInfo,
                                   ProjectInfo oldInfo,
                                   ProjectItem projectItem,
                                   ProjectRange oldRange,
                                   ProjectRange newRange,
                                   Map<String, String> cityLevelMap,
                                   LocalDateTime submitTime, TokenUser tokenUser) {
        List<String> oldCityLevel = getCityLevelNames(
                oldRange.getStoreCityLevelRange(), cityLevelMap);
        List<String> newCityLevel = getCityLevelNames(
                newRange.getStoreCityLevelRange(), cityLevelMap);

        compare(adjustLogs, newInfo, oldInfo, projectItem,
                oldCityLevel, newCityLevel, STORE_CITY_LEVEL_RANGE, null, submitTime, tokenUser);
    }

    /**
     * 比较大区等级范围
     */
    private void compareAreaLevels(List<ProjectAdjustLog> adjustLogs,
                                   ProjectInfo newInfo,
                                   ProjectInfo oldInfo,
                                   ProjectItem projectItem,
                                   ProjectRange oldRange,
                                   ProjectRange newRange,
                                   Map<String, String> areaLevelMap,
                                   LocalDateTime submitTime, TokenUser tokenUser) {
        List<String> oldAreaLevel = getAreaLevelNames(
                oldRange.getStoreAreaLevelRange(), areaLevelMap);
        List<String> newAreaLevel = getAreaLevelNames(
                newRange.getStoreAreaLevelRange(), areaLevelMap);

        compare(adjustLogs, newInfo, oldInfo, projectItem,
                oldAreaLevel, newAreaLevel, STORE_AREA_LEVEL_RANGE, null, submitTime, tokenUser);
    }

    /**
     * 比较统计属性范围
     */
    private void compareLocationAttributes(List<ProjectAdjustLog> adjustLogs,
                                           ProjectInfo newInfo,
                                           ProjectInfo oldInfo,
                                           ProjectItem projectItem,
                                           ProjectRange oldRange,
                                           ProjectRange newRange,
                                           Map<String, String> locationAttributeMap,
                                           LocalDateTime submitTime, TokenUser tokenUser) {
        List<String> oldLocationAttribute = getLocationAttributeNames(
                oldRange.getStoreStatsRange(), locationAttributeMap);
        List<String> newLocationAttribute = getLocationAttributeNames(
                newRange.getStoreStatsRange(), locationAttributeMap);

        compare(adjustLogs, newInfo, oldInfo, projectItem,
                oldLocationAttribute, newLocationAttribute, STORE_STATS_RANGE, null, submitTime, tokenUser);
    }

    /**
     * 比较门店范围
     */
    private void compareStoreRange(List<ProjectAdjustLog> adjustLogs,
                                   ProjectInfo newInfo,
                                   ProjectInfo oldInfo,
                                   ProjectItem projectItem,
                                   ProjectRange oldRange,
                                   ProjectRange newRange,
                                   LocalDateTime submitTime, TokenUser tokenUser) {
        // Stores are resolved remotely to local names, one call per non-empty side.
        List<String> oldStores = getStoreNames(oldRange.getStoreRange());
        List<String> newStores = getStoreNames(newRange.getStoreRange());

        compare(adjustLogs, newInfo, oldInfo, projectItem,
                oldStores, newStores, STORE_RANGE, null, submitTime, tokenUser);
    }

    /**
     * 比较物料系列范围
     */
    private void compareMaterialSeriesRange(List<ProjectAdjustLog> adjustLogs,
                                            ProjectInfo newInfo,
                                            ProjectInfo oldInfo,
                                            ProjectItem projectItem,
                                            ProjectRange oldRange,
                                            ProjectRange newRange,
                                            LocalDateTime submitTime, TokenUser tokenUser) {
        // Material series names come from a query built from the series codes.
        List<String> oldMaterialSeries = getMaterialSeriesNames(oldRange.getMaterialSeriesRange());
        List<String> newMaterialSeries = getMaterialSeriesNames(newRange.getMaterialSeriesRange());

        compare(adjustLogs, newInfo, oldInfo, projectItem,
                oldMaterialSeries, newMaterialSeries, MATERIAL_SERIES_RANGE, null, submitTime, tokenUser);
    }

    /**
     * 比较 物料标签范围类型
     */
    private void compareMaterialTagType(List<ProjectAdjustLog> adjustLogs, ProjectInfo newInfo,
                                        ProjectInfo oldInfo, ProjectItem projectItem,
                                        ProjectRange oldRange, ProjectRange newRange,
                                        LocalDateTime submitTime, TokenUser tokenUser) {

        // Both names stay null unless the tab list is non-empty and the range has a non-blank tag
        // type with a known code. compare treats two nulls as equal.
        String oldTagTypeName = null;
        String newTagTypeName = null;
        // The tag-type list is fetched on every call, which means once per compared range.
        List<CommonVO> tagTypeList = FeignUtil.data(materialSeriesClient.selectMaterialScopeTab());

        if (CollUtil.isNotEmpty(tagTypeList)) {
            // Code-to-name map; duplicate codes keep the first name.
            Map<String, String> tagTypeMap = tagTypeList.stream()
                    .collect(Collectors.toMap(CommonVO::getCode, CommonVO::getName, (v1, v2) -> v1));

            if (ObjectUtil.isNotEmpty(oldRange) && StringUtils.isNotBlank(oldRange.getMaterialTagType())) {
                oldTagTypeName = tagTypeMap.getOrDefault(oldRange.getMaterialTagType(), null);
            }
            if (ObjectUtil.isNotEmpty(newRange) && StringUtils.isNotBlank(newRange.getMaterialTagType())) {
                newTagTypeName = tagTypeMap.getOrDefault(newRange.getMaterialTagType(), null);
            }
        }
        compare(adjustLogs, newInfo, oldInfo, projectItem,
                oldTagTypeName, newTagTypeName, MATERIAL_TAG_TYPE, null, submitTime, tokenUser);


    }

    /**
     * 比较 物料范围
     */
    private void compareMaterialRange(List<ProjectAdjustLog> adjustLogs,
                                      ProjectInfo newInfo,
                                      ProjectInfo oldInfo, ProjectItem projectItem,
                                      ProjectRange oldRange, ProjectRange newRange,
                                      LocalDateTime submitTime, TokenUser tokenUser) {
        // Materials are resolved to local names, one remote call per non-empty side.
        List<String> oldMaterials = getMaterialNames(oldRange.getMaterialRange());
        List<String> newMaterials = getMaterialNames(newRange.getMaterialRange());

        compare(adjustLogs, newInfo, oldInfo, projectItem,
                oldMaterials, newMaterials, MATERIAL_RANGE, null, submitTime, tokenUser);
    }

    /**
     * 比较 标签范围
     */
    private void compareMaterialTag(List<ProjectAdjustLog> adjustLogs,
                                    ProjectInfo newInfo,
                                    ProjectInfo oldInfo,
                                    ProjectItem projectItem,
                                    ProjectRange oldRange, ProjectRange newRange,
                                    LocalDateTime submitTime, TokenUser tokenUser) {
        // Tag ids become names through getMaterialTagNames, which merges company and personal
        // tags.
        List<String> oldMaterialTagList = getMaterialTagNames(oldRange.getMaterialTag());
        List<String> newMaterialTagList = getMaterialTagNames(newRange.getMaterialTag());

        compare(adjustLogs, newInfo, oldInfo, projectItem,
                oldMaterialTagList, newMaterialTagList, MATERIAL_TAG, null, submitTime, tokenUser);
    }

    // ===================== 辅助方法 =====================

    /**
     * 缓存方案主题名称
     */
    private Map<String, String> cacheProjectThemes(List<String> themes) {
        // Both theme codes are requested in one call. toMap keeps the first name for duplicate
        // codes, so the same theme in both versions does not make the collector throw.
        return FeignUtil.data(projectThemeClient.getList(new ArrayList<>(themes)))
                .stream()
                .collect(Collectors.toMap(ProjectThemeVO::getCode, ProjectThemeVO::getName, (v1, v2) -> v1));
    }

    /**
     * 缓存售达方名称
     */
    private Map<String, String> cacheSoldToNames(List<String> soldToCodes) {
        // An empty code list skips the remote call and returns an empty map, so every later lookup
        // yields null.
        if (CollUtil.isNotEmpty(soldToCodes)) {
            return FeignUtil.data(customerRelatedClient.getSoldToCodeNameMap(soldToCodes));
        }
        return new HashMap<>();
    }

    /**
     * 缓存零售形态字典
     */
    private Map<String, String> cacheRetailAttributes() {
        // Each dictionary loader maps item value to display name and keeps the first entry on
        // duplicates; the loaders below differ only in the dictionary code.
        return FeignUtil.data(dictClient.getByCode(null, true,
                        StoreAttributesEnum.RETAIL_ATTRIBUTES.getCode()))
                .stream()
                .collect(Collectors.toMap(DictItemMinVo::getItemValue, DictItemMinVo::getDisplayName,
                        (v1, v2) -> v1));
    }

    /**
     * 缓存城市等级字典
     */
    private Map<String, String> cacheCityLevels() {
        return FeignUtil.data(dictClient.getByCode(null, true,
                        StoreAttributesEnum.STORE_CITY_LEVEL.getCode()))
                .stream()
                .collect(Collectors.toMap(DictItemMinVo::getItemValue, DictItemMinVo::getDisplayName,
                        (v1, v2) -> v1));
    }

    /**
     * 缓存大区等级字典
     */
    private Map<String, String> cacheAreaLevels() {
        return FeignUtil.data(dictClient.getByCode(null, true,
                        StoreAttributesEnum.STORE_AREA_LEVEL.getCode()))
                .stream()
                .collect(Collectors.toMap(DictItemMinVo::getItemValue, DictItemMinVo::getDisplayName,
                        (v1, v2) -> v1));
    }

    /**
     * 缓存统计属性字典
     */
    private Map<String, String> cacheLocationAttributes() {
        return FeignUtil.data(dictClient.getByCode(null, true,
                        StoreAttributesEnum.STORE_LOCATION_ATTRIBUTE.getCode()))
                .stream()
                .collect(Collectors.toMap(DictItemMinVo::getItemValue, DictItemMinVo::getDisplayName,
                        (v1, v2) -> v1));
    }

    /**
     * 收集售达方编码（用于批量获取名称）
     */
    private List<String> collectSoldToCodes(ProjectRange oldRange, ProjectRange newRange) {
        // Concatenates old codes, then new codes, without de-duplication; a null range or an empty
        // list adds nothing.
        List<String> soldToCodes = new ArrayList<>();

        if (oldRange != null && CollUtil.isNotEmpty(oldRange.getSoldToRange())) {
            soldToCodes.addAll(oldRange.getSoldToRange());
        }

        if (newRange != null && CollUtil.isNotEmpty(newRange.getSoldToRange())) {
            soldToCodes.addAll(newRange.getSoldToRange());
        }

        return soldToCodes;
    }

    /**
     * 获取渠道名称列表
     */
    private List<String> getChannelNames(List<String> channelCodes) {
        // Channel codes are resolved to local names in one remote call; null or empty input
        // returns a fresh empty list without a call.
        if (CollUtil.isNotEmpty(channelCodes)) {
            return FeignUtil.data(customerRelatedClient.getChannelListByCodes(channelCodes))
                    .stream()
                    .map(ChannelVO::getChannelLocalName)
                    .collect(Collectors.toList());
        }
        return new ArrayList<>();
    }

    /**
     * 获取售达方名称列表
     */
    private List<String> getSoldToNames(List<String> soldToCodes,
                                        Map<String, String> soldToMap) {
        // Unlike the remote lookups, this maps each code through the prepared map. The result has
        // one entry per code, with null where the code is unknown.
        if (CollUtil.isNotEmpty(soldToCodes)) {
            return soldToCodes.stream()
                    .map(soldToMap::get)
                    .collect(Collectors.toList());
        }
        return new ArrayList<>();
    }

    /**
     * 获取层级名称列表
     */
    private List<String> getHierarchyNames(List<String> hierarchyCodes) {
        if (CollUtil.isNotEmpty(hierarchyCodes)) {
            return FeignUtil.data(customerRelatedClient.getHierarchyByCodes(hierarchyCodes))
                    .stream()
                    .map(HierarchyVO::getHierarchyName)
                    .collect(Collectors.toList());
        }
        return new ArrayList<>();
    }

    /**
     * 获取账套名称列表
     */
    private List<String> getAccountGroupNames(List<String> accountGroupCodes) {
        if (CollUtil.isNotEmpty(accountGroupCodes)) {
            return FeignUtil.data(customerRelatedClient.getAccountGroupList(accountGroupCodes))
                    .stream()
                    .map(CommonVO::getName)
                    .collect(Collectors.toList());
        }
        return new ArrayList<>();
    }

    /**
     * 获取零售形态名称列表
     */
    private List<String> getRetailAttributeNames(List<String> retailAttributeCodes,
                                                 Map<String, String> retailAttributeMap) {
        if (CollUtil.isNotEmpty(retailAttributeCodes)) {
            return retailAttributeCodes.stream()
                    .map(retailAttributeMap::get)
                    .collect(Collectors.toList());
        }
        return new ArrayList<>();
    }

    /**
     * 获取城市等级名称列表
     */
    private List<String> getCityLevelNames(List<String> cityLevelCodes,
                                           Map<String, String> cityLevelMap) {
        if (CollUtil.isNotEmpty(cityLevelCodes)) {
            return cityLevelCodes.stream()
                    .map(cityLevelMap::get)
                    .collect(Collectors.toList());
        }
        return new ArrayList<>();
    }

    /**
     * 获取大区等级名称列表
     */
    private List<String> getAreaLevelNames(List<String> areaLevelCodes,
                                           Map<String, String> areaLevelMap) {
        if (CollUtil.isNotEmpty(areaLevelCodes)) {
            return areaLevelCodes.stream()
                    .map(areaLevelMap::get)
                    .collect(Collectors.toList());
        }
        return new ArrayList<>();
    }

    /**
     * 获取统计属性名称列表
     */
    private List<String> getLocationAttributeNames(List<String> locationAttributeCodes,
                                                   Map<String, String> locationAttributeMap) {
        if (CollUtil.isNotEmpty(locationAttributeCodes)) {
            return locationAttributeCodes.stream()
                    .map(locationAttributeMap::get)
                    .collect(Collectors.toList());
        }
        return new ArrayList<>();
    }

    /**
     * 获取门店名称列表
     */
    private List<String> getStoreNames(List<String> storeCodes) {
        if (CollUtil.isNotEmpty(storeCodes)) {
            return FeignUtil.data(customerRelatedClient.queryStoreNameByCodes(storeCodes))
                    .stream()
                    .map(StoreVO::getStoreLocalName)
                    .collect(Collectors.toList());
        }
        return new ArrayList<>();
    }

    /**
     * 获取物料系列名称列表
     */
    private List<String> getMaterialSeriesNames(List<String> materialSeriesCodes) {
        if (CollUtil.isNotEmpty(materialSeriesCodes)) {
            return FeignUtil.data(materialSeriesClient.query(
                            new SeriesQueryDTO(materialSeriesCodes)))
                    .stream()
                    .map(MaterialSeriesVO::getName)
                    .collect(Collectors.toList());
        }
        return new ArrayList<>();
    }

    /**
     * 获取物料名称列表
     */
    private List<String> getMaterialNames(List<String> materialCodes) {
        if (CollUtil.isNotEmpty(materialCodes)) {
            return FeignUtil.data(materialRelatedClient.queryListByCodes(materialCodes))
                    .stream()
                    .map(MaterialVO::getMaterialLocalName)
                    .collect(Collectors.toList());
        }
        return new ArrayList<>();
    }


    /**
     * 获取物料标签名称
     */
    private List<String> getMaterialTagNames(List<Long> materialTag) {
        // The same id list is passed as both arguments of the scope DTO. The result lists company
        // tag names first, then personal tag names, skipping empty entries.
        if (CollUtil.isNotEmpty(materialTag)) {
            //获取标签
            MaterialTagScopeVO data = FeignUtil.data(materialRelatedClient.selectMaterialTagScope(new MaterialTagScopeDTO(materialTag, materialTag)));
            List<String> companyTagNameList = new ArrayList<>();
            List<String> personalTagNameList = new ArrayList<>();

            if (CollUtil.isNotEmpty(data.getCompanyTagList())) {
                companyTagNameList = data.getCompanyTagList()
                        .stream().filter(ObjectUtil::isNotEmpty)
                        .map(TagVO::getTagName)
                        .collect(Collectors.toList());
            }

            if (CollUtil.isNotEmpty(data.getPersonalTagList())) {
                personalTagNameList = data.getPersonalTagList()
                        .stream().filter(ObjectUtil::isNotEmpty)
                        .map(TagVO::getTagName)
                        .collect(Collectors.toList());
            }
            companyTagNameList.addAll(personalTagNameList);
            return companyTagNameList;
        }
        return new ArrayList<>();
    }

    /**
     * 明细类型变化
     *
     * @param adjustLogs  调整日志列表
     * @param newInfo     新的项目信息
     * @param oldInfo     旧的项目信息
     * @param newItems    新的项目明细列表
     * @param oldItems    旧的项目明细列表
     * @param submitTime  提交时间
     * @param tokenUser   当前登录用户信息
     */
    private void compareProjectType(List<ProjectAdjustLog> adjustLogs,
                                    ProjectInfo newInfo,
                                    ProjectInfo oldInfo,
                                    List<ProjectItem> newItems,
                                    List<ProjectItem> oldItems,
                                    LocalDateTime submitTime, TokenUser tokenUser) {
        // 构建新版projectType Map，键为费用类型编码，值为对应的计数
        Map<String, Long> newItemCountMap = newItems.stream()
                .collect(Collectors.groupingBy(ProjectItem::getExpenseTypeCode, Collectors.counting()));

        // 构建旧版projectType Map，键为费用类型编码，值为对应的计数
        Map<String, Long> oldItemCountMap = oldItems.stream()
                .collect(Collectors.groupingBy(ProjectItem::getExpenseTypeCode, Collectors.counting()));

        // 处理新增的费用类型（新增或复制）
        for (ProjectItem newItem : newItems) {
            // Rows are logged per item rather than per type, driven by expense-type counts. For
            // example, with old A×1 and new A×2, both new A items see newCount 2 above oldCount 1,
            // and each gets a copy row. A new B×1 with no old B gets an add row.
            String expenseTypeCode = newItem.getExpenseTypeCode();
            Long newCount = newItemCountMap.get(expenseTypeCode);
            Long oldCount = oldItemCountMap.getOrDefault(expenseTypeCode, 0L);

            // A type absent from the old version marks every new item of that type as added. This
            // test comes first, so a type new to this version is never reported as a copy.
            if (oldCount == 0) {
                // 新增类型
                compare(adjustLogs, newInfo, oldInfo,
                        newItem, null, newItem.getDetailIndex(),
                        PROJECT_TYPE_ADD, FALSE, submitTime, tokenUser);
            } else if (newCount > oldCount) {
                // 复制类型（数量增加）
                compare(adjustLogs, newInfo, oldInfo,
                        newItem, null, newItem.getDetailIndex(),
                        PROJECT_TYPE_COPY, FALSE, submitTime, tokenUser);
            }
        }

        // 处理删除的费用类型
        for (ProjectItem oldItem : oldItems) {
            // Each old item whose type has no item left in the new version is logged as deleted,
            // with its detail index as the old value. Types whose count only drops are not logged.
            String expenseTypeCode = oldItem.getExpenseTypeCode();
            Long newCount = newItemCountMap.getOrDefault(expenseTypeCode, 0L);

            if (newCount == 0) {
                // 删除类型
                compare(adjustLogs, newInfo, oldInfo,
                        oldItem, oldItem.getDetailIndex(), null,
                        PROJECT_TYPE_DELETE, FALSE, submitTime, tokenUser);
            }
        }
    }


    /**
     * 附件文件变化
     *
     * @param adjustLogs 调整日志列表
     * @param newInfo    新的项目信息
     * @param oldInfo    旧的项目信息
     * @param submitTime 提交时间
     * @param tokenUser  当前登录用户信息
     */
    private void compareAttachment(List<ProjectAdjustLog> adjustLogs,
                                   ProjectInfo newInfo,
                                   ProjectInfo oldInfo,
                                   LocalDateTime submitTime, TokenUser tokenUser) {
        // Only additions are tracked: new ids not in the old list are joined with commas. For
        // example, old [f1] and new [f1, f2] give f2.
        List<String> newAttachmentFileIds = newInfo.getAttachmentFileIds();
        List<String> oldAttachmentFileIds = oldInfo.getAttachmentFileIds() != null ?
                oldInfo.getAttachmentFileIds() : Collections.emptyList();

        // 处理新增的附件文件
        if (newAttachmentFileIds != null && !newAttachmentFileIds.isEmpty()) {
            // 筛选新增的附件文件
            List<String> addedFileIds = newAttachmentFileIds.stream()
                    .filter(id -> !oldAttachmentFileIds.contains(id))
                    .collect(Collectors.toList());

            // The preset result is addedFileIds.isEmpty(), so an unchanged list writes nothing. A
            // null or empty new list never reaches this call.
            compare(adjustLogs, newInfo, oldInfo,
                    null,
                    null, String.join(",", addedFileIds),
                    PROJECT_ATTACHMENT_FILE,
                    addedFileIds.isEmpty(),
                    submitTime, tokenUser);
        }
        // 不处理删除的情况
    }

    /**
     * 获取拆分明细列表
     *
     * @param projectItems 明细行 ProjectItem new/old
     * @return 按明细ID分组的拆分树
     */
    private Map<Long, List<ProjectItemSplitVO>> getSplitList(List<ProjectItem> projectItems) {
        //获取层级数据
        List<ProjectItemHierarchy> splitList = projectItemHierarchyMapper.selectList(Wrappers
                .<ProjectItemHierarchy>lambdaQuery()
                .in(ProjectItemHierarchy::getItemId, projectItems.stream().map(EntityImpl::getId).collect(Collectors.toList()))
        );

        //获取月份数据
        Map<Long, List<ProjectItemHierarchySplit>> splitMonthMap = projectItemHierarchySplitMapper.selectList(Wrappers
                .<ProjectItemHierarchySplit>lambdaQuery()
                .in(ProjectItemHierarchySplit::getItemId, projectItems.stream().map(EntityImpl::getId).collect(Collectors.toList()))
        ).stream().collect(Collectors.groupingBy(ProjectItemHierarchySplit::getItemHierarchyId));

        // Hierarchy rows and their month rows are loaded for all given items in two queries, with
        // the months grouped by hierarchy row id; projectService.toSplitTreeList assembles them
        // into trees.
        List<ProjectItemSplitVO> hierarchySplits = projectService.toSplitTreeList(splitList, splitMonthMap);

        // Trees are grouped by item id, so callers look up an item's split list by that item's own
        // id. No trees gives an empty map.
        return CollUtil.isEmpty(hierarchySplits) ? new HashMap<>() : hierarchySplits.stream()
                .collect(Collectors.groupingBy(ProjectItemSplitVO::getItemId));
    }

    /**
     * 删除版本记录
     *
     * @param projectId 方案ID
     */
    @Override
    public void deleteAdjustLog(Long projectId) {
        // Removes every log row of the project through realDelete on the project_adjust_log table,
        // matched only by project id.
        projectAdjustMapper.realDelete("project_adjust_log", Wrappers.<ProjectAdjustLog>lambdaQuery()
                .eq(ProjectAdjustLog::getProjectId, projectId));
    }

    /**
     * 通用比较方法，用于比较旧值和新值是否不同，并在不同时记录变更信息
     * 默认比较
     *
     * @param adjustLogs          存储调整日志的列表
     * @param newInfo             新项目信息
     * @param oldInfo             旧项目信息
     * @param projectItem         项目明细信息，可能为null，表示不关联到具体的项目明细
     * @param oldValue            旧值
     * @param newValue            新值
     * @param adjustFieldTypeEnum 调整字段类型枚举，用于标识具体调整的字段类型
     * @param compare             预设的比较结果，为空时按新旧值自动比较
     * @param submitTime          提交时间
     * @param tokenUser           登录用户信息
     *                            <p>
     *                            1. List<String>、String
     *                            &2. BigDecimal
     *                            &3. LocalDate
     *                            &4. Integer
     *                            &5. List<Long> MaterialTag
     */
    @SuppressWarnings("unchecked")
    public void compare(
            List<ProjectAdjustLog> adjustLogs,
            ProjectInfo newInfo,
            ProjectInfo oldInfo,
            ProjectItem projectItem,
            Object oldValue,
            Object newValue,
            AdjustFieldTypeEnum adjustFieldTypeEnum,
            Boolean compare,
            LocalDateTime submitTime, TokenUser tokenUser) {

        // A null preset lets the static compare decide. Callers pass FALSE to force a row, or a
        // computed Boolean such as an isEmpty result.
        if (compare == null) {
            compare = compare(oldValue, newValue);
        }

        // Only FALSE writes a row; a TRUE result leaves adjustLogs untouched.
        if (FALSE.equals(compare)) {
            // 新变化记录对象
            ProjectAdjustLog projectAdjustLog = new ProjectAdjustLog();
            // Rows are filed under the new version's project id and code, even when they describe
            // removals from the old version.
            projectAdjustLog.setProjectId(newInfo.getId());
            projectAdjustLog.setProjectCode(newInfo.getProjectCode());
            if (projectItem != null) {
                projectAdjustLog.setProjectItemId(projectItem.getId());
            }
            // Header-level rows get the placeholder as item code and no item id.
            projectAdjustLog.setProjectItemCode(projectItem != null ? projectItem.getItemCode() : TRANSVERSE_SYMBOL);

            // The formatting branch is chosen by the old value's type. For lists, null elements
            // are dropped and the rest joined with commas; for example, [A, null, B] gives A,B. An
            // empty or null list gives the placeholder.
            if (oldValue instanceof List) {
                List<?> list1 = (List<?>) oldValue;
                List<?> list2 = (List<?>) newValue;

                projectAdjustLog.setOldValue(CollUtil.isNotEmpty(list1)
                        ? list1.stream()
                        .filter(Objects::nonNull)
                        .map(object -> object.toString())
                        .collect(Collectors.joining(","))
                        : TRANSVERSE_SYMBOL
                );

                projectAdjustLog.setNewValue(CollUtil.isNotEmpty(list2)
                        ? list2.stream()
                        .filter(Objects::nonNull)
                        .map(object -> object.toString())
                        .collect(Collectors.joining(","))
                        : TRANSVERSE_SYMBOL
                );
            } else if (oldValue instanceof String) {
                // 判断旧值字段
                projectAdjustLog.setOldValue(StringUtils.isNotBlank((String) oldValue) ? oldValue.toString() : TRANSVERSE_SYMBOL);
                // Strings that are blank, not only empty, are shown as the placeholder.
                projectAdjustLog.setNewValue(StringUtils.isNotBlank((String) newValue) ? newValue.toString() : TRANSVERSE_SYMBOL);
            } else {
                // Any other type is written through string concatenation, including a null old
                // value paired with a String new value. Null becomes the placeholder, and a date
                // or number prints its toString form.
                projectAdjustLog.setOldValue(oldValue != null ? oldValue + "" : TRANSVERSE_SYMBOL);
                projectAdjustLog.setNewValue(newValue != null ? newValue + "" : TRANSVERSE_SYMBOL);
            }
            // Module, sort, field code and field name all come from the enum, so the enum chosen
            // by the caller decides how the row is grouped and labelled.
            projectAdjustLog.setModule(adjustFieldTypeEnum.getModule());
            // Version labels come from formatVersion; for example, 2 and 3 give V2.0 and V3.0.
            // versionComparePage matches the current label when setting isRendering.
            projectAdjustLog.setPreviousVersion(formatVersion(oldInfo.getVersion()));
            projectAdjustLog.setCurrentVersion(formatVersion(newInfo.getVersion()));
            projectAdjustLog.setSort(adjustFieldTypeEnum.getSort());
            projectAdjustLog.setField(adjustFieldTypeEnum.getCode());
            projectAdjustLog.setFieldName(adjustFieldTypeEnum.getMessage());
            projectAdjustLog.setSubmitTime(submitTime);
            projectAdjustLog.setOperationUser(tokenUser, TRUE);
            adjustLogs.add(projectAdjustLog);
        }
    }

    /**
     * 通用比较方法，用于比较新旧值
     *
     * @param oldValue 旧值
     * @param newValue 新值
     * @return 比较结果，如果两者相同返回TRUE，否则返回FALSE
     */
    public static Boolean compare(Object oldValue, Object newValue) {
        // 检查两者是否应该视为相同的空值
        boolean oldEmpty = (oldValue == null) ||
                (oldValue instanceof String && ((String) oldValue).isEmpty());
        // Null and the empty string count as empty, but a blank string or an empty list does not.
        boolean newEmpty = (newValue == null) ||
                (newValue instanceof String && ((String) newValue).isEmpty());

        // 如果都为"空"值，则视为相同
        if (oldEmpty && newEmpty) {
            // Two empty values are equal; for example, null and an empty string.
            return TRUE;
        }

        // 如果一方有值而另一方无值，则视为不同
        if (oldEmpty != newEmpty) {
            // Exactly one empty side is a change; for example, null to 5.
            return FALSE;
        }

        // 此时两者都非空
        if (oldValue.getClass() != newValue.getClass()) {
            // Values of different runtime classes are unequal; for example, Integer 1 against Long
            // 1, or two lists of different implementation classes.
            return FALSE;
        }

        // 按类型分别比较
        if (oldValue instanceof String) {
            // Strings match exactly and case-sensitively.
            return oldValue.equals(newValue);
        } else if (oldValue instanceof BigDecimal) {
            // BigDecimal uses compareTo, so scale is ignored: 1.0 equals 1.00, whereas equals
            // would say they differ.
            return ((BigDecimal) oldValue).compareTo((BigDecimal) newValue) == 0;
        } else if (oldValue instanceof LocalDate) {
            // Dates compare by calendar day.
            return ((LocalDate) oldValue).isEqual((LocalDate) newValue);
        } else if (oldValue instanceof Integer) {
            return ((Integer) oldValue).compareTo((Integer) newValue) == 0;
        } else if (oldValue instanceof List<?>) {
            List<?> list1 = (List<?>) oldValue;
            List<?> list2 = (List<?>) newValue;

            // 使用HashSet来比较两个列表是否包含相同的元素（忽略顺序和重复项）
            Set<?> set1 = new HashSet<>(list1);
            Set<?> set2 = new HashSet<>(list2);

            // Lists compare as sets, so [A, B, A] equals [B, A], with elements matched by their
            // own equals. Classes not handled above, such as Long or Boolean, fall through to
            // FALSE regardless of value.
            return set1.equals(set2);
        }

        // 其他类型视为不同
        return FALSE;
    }


    /**
     * 格式化版本号
     *
     * @return 格式化后的版本号字符串，格式为"V{version}.0"
     */
    public String formatVersion(Integer version) {
        // A null version gives null, which compare treats as empty.
        return version != null ? String.format("V%d.0", version) : null;
    }

    /**
     * 获取类及其所有父类的所有字段
     *
     * @param clazz 目标类
     * @return 字段列表
     */
    public static List<Field> getAllFields(Class<?> clazz) {
        // Collects the fields declared on the class, then on each superclass up to Object, so a
        // field redeclared in a subclass appears once per declaring class.
        List<Field> fields = new ArrayList<>();
        Class<?> currentClass = clazz;

        // The loop ends when getSuperclass returns null after Object.
        while (currentClass != null) {
            // 添加当前类的字段
            fields.addAll(Arrays.asList(currentClass.getDeclaredFields()));
            // 向上递归父类
            currentClass = currentClass.getSuperclass();
        }

        return fields;
    }
}
