/*
 * Queues warning-refresh rows and later turns them into activity warning rows. Three async entry
 * points write the queue rows: over-budget rows keyed by budget control key, and per-activity rows
 * for each guideline type that is flagged for refresh. refreshActivityWarn reads every queued row
 * modified up to the moment it starts. It rebuilds over-budget warnings from the budget service,
 * then removes activity codes from, or adds them to, the overlapping-investment,
 * continuous-activity and number-limit warnings, and finally deletes the rows it consumed. The
 * async methods log failures and swallow them; the refresh runs in one transaction.
 */
package com.renrelin.sip.tpm.activity.domain.activityWarnRefresh.service;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.json.JSONUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.renrelin.sip.base.entity.EntityImpl;
import com.renrelin.sip.base.service.MyBaseService;
import com.renrelin.sip.dataCenter.client.ExpenseRelatedClient;
import com.renrelin.sip.dataCenter.vo.ExpenseVO;
import com.renrelin.sip.model.TokenUser;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityBudgetOccupyTs;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityInfo;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityWarnInfo;
import com.renrelin.sip.tpm.activity.domain.activity.repository.ActivityBudgetOccupyTsMapper;
import com.renrelin.sip.tpm.activity.domain.activity.repository.ActivityInfoMapper;
import com.renrelin.sip.tpm.activity.domain.activity.repository.ActivityWarnInfoMapper;
import com.renrelin.sip.tpm.activity.domain.activityWarnRefresh.entity.ActivityWarnRefresh;
import com.renrelin.sip.tpm.activity.domain.activityWarnRefresh.repository.ActivityWarnRefreshMapper;
import com.renrelin.sip.tpm.activity.enums.ActivityBudgetOccupyTsEnum;
import com.renrelin.sip.tpm.activity.vo.ActivityWarnExtraJson;
import com.renrelin.sip.tpm.budget.client.BudgetClient;
import com.renrelin.sip.tpm.budget.dto.BudgetOccupyTsInfoDTO;
import com.renrelin.sip.tpm.budget.vo.BudgetControlKeyVO;
import com.renrelin.sip.tpm.guideline.enums.GuidelineTypeEnum;
import com.renrelin.sip.utils.Asserts;
import com.renrelin.sip.utils.FeignUtil;

import jakarta.annotation.Resource;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Slf4j
public class ActivityWarnRefreshServiceImpl
        extends MyBaseService<ActivityWarnRefreshMapper, ActivityWarnRefresh>
        implements ActivityWarnRefreshService {
    @Resource
    private ActivityBudgetOccupyTsMapper activityBudgetOccupyTsMapper;
    @Resource
    private ExpenseRelatedClient expenseRelatedClient;
    @Resource
    private BudgetClient budgetClient;
    @Resource
    private ActivityInfoMapper activityInfoMapper;
    @Resource
    private ActivityWarnInfoMapper activityWarnInfoMapper;

    /**
     * Falls back to an empty TokenUser when the base lookup throws, so refresh rows can still be
     * built without a resolvable current user; the constructors then receive that empty user.
     */
    @Override
    public TokenUser getTokenUser() {
        TokenUser tokenUser = new TokenUser();
        try {
            return super.getTokenUser();
        } catch (Exception e) {
            log.error("获取当前用户失败: {}", e);
        }
        return tokenUser;
    }

    @Override
    @Async
    public void saveBudgetWarnRefreshData(List<String> controlKeyList) {
        try {
            List<ActivityWarnRefresh> activityWarnRefreshList = new ArrayList<>();
            TokenUser tokenUser = getTokenUser();
            if (CollUtil.isNotEmpty(controlKeyList)) {
                controlKeyList.forEach(controlKey -> {
                    // Each control key becomes one OVER_BUDGET row with no activity code or item.
                    // Repeated keys in the input give repeated rows; refreshActivityWarn collapses
                    // them with distinct before calling the budget service.
                    activityWarnRefreshList.add(new ActivityWarnRefresh(null, null, controlKey, GuidelineTypeEnum.OVER_BUDGET.getCode(), tokenUser));
                });
                // The batch size equals the list size, so the whole list is written as a single
                // batch.
                saveBatch(activityWarnRefreshList, activityWarnRefreshList.size());
            }
        } catch (Exception e) {
            // The method is async, so the caller never sees this failure; it only appears in the
            // log.
            log.error("处理预算控制维度刷新数据入库失败: {}", e);
        }
    }

    /**
     * Re-queues every warning source of one activity after a workflow event. Budget dimensions
     * come from its occupy rows and are turned into control keys, which yield over-budget rows.
     * The activity's non-over-budget warnings and pending refresh rows are cleared, and one row
     * per refreshable guideline type is queued.
     */
    @Override
    @Async
    public void toDealWorkFlowRefreshData(String activityCode) {
        try {
            log.info("处理流程触发警示刷新数据......................");
            // Only the occupy rows stored for this activity with the PENDING status code are used
            // as budget dimensions.
            List<ActivityBudgetOccupyTs> activityBudgetOccupyTsList = activityBudgetOccupyTsMapper.selectListData(activityCode, ActivityBudgetOccupyTsEnum.PENDING.getCode());
            // Maps expense type code to budget type code. Collectors.toMap throws if the service
            // returns the same expense code twice or a null budget type, and the catch below then
            // logs the whole run as failed.
            Map<String, String> expenseMap = FeignUtil.data(expenseRelatedClient.getExpenseTypeByExpenseCode(activityBudgetOccupyTsList.stream().map(ActivityBudgetOccupyTs::getExpenseTypeCode).collect(Collectors.toList())))
                    .stream().collect(Collectors.toMap(ExpenseVO::getExpenseCode, ExpenseVO::getBudgetTypeCode));
            List<BudgetOccupyTsInfoDTO> budgetOccupyTsInfoDTOList = new ArrayList<>(activityBudgetOccupyTsList.size());
            for (ActivityBudgetOccupyTs activityBudgetOccupyTs : activityBudgetOccupyTsList) {
                BudgetOccupyTsInfoDTO detailed = new BudgetOccupyTsInfoDTO();
                detailed.setPlanTs(activityBudgetOccupyTs.getAmountWithoutTax());
                detailed.setRowNum(activityBudgetOccupyTs.getActivityItemCode());
                // The finance period is read as yyyyMM: a value of 202405 gives year 202405 / 100
                // = 2024 and time "202405".
                detailed.setYear(activityBudgetOccupyTs.getFinanceYearMonth() / 100);
                detailed.setHierarchyCode(activityBudgetOccupyTs.getHierarchyCode());
                detailed.setTime(String.valueOf(activityBudgetOccupyTs.getFinanceYearMonth()));
                // An expense type the service did not return gives a null budget type code for
                // that dimension.
                detailed.setBudgetTypeCode(expenseMap.get(activityBudgetOccupyTs.getExpenseTypeCode()));
                budgetOccupyTsInfoDTOList.add(detailed);
            }
            // distinct on the DTOs relies on BudgetOccupyTsInfoDTO equality. The returned keys are
            // deduplicated again, so each control key yields only one row.
            List<String> controlKeyList = FeignUtil.data(budgetClient
                    .getControlKeyByDimension(budgetOccupyTsInfoDTOList.stream().distinct().collect(Collectors.toList())))
                    .stream().distinct().collect(Collectors.toList());
            List<ActivityWarnRefresh> activityWarnRefreshList = new ArrayList<>();
            TokenUser tokenUser = getTokenUser();

            // With no control keys, no over-budget rows are queued, but the deletes and per-type
            // rows below still run.
            if (CollUtil.isNotEmpty(controlKeyList)) {
                controlKeyList.forEach(controlKey -> {
                    activityWarnRefreshList.add(new ActivityWarnRefresh(null, null, controlKey, GuidelineTypeEnum.OVER_BUDGET.getCode(), tokenUser));
                });
            }

            // 删除该活动除超预算外的警示信息
            activityWarnInfoMapper.delete(new LambdaQueryWrapper<ActivityWarnInfo>()
                    .eq(ActivityWarnInfo::getActivityCode, activityCode).ne(ActivityWarnInfo::getWarnType, GuidelineTypeEnum.OVER_BUDGET.getCode()));

            // 将刷新数据物理删除, 除超预算刷新标记
            baseMapper.delete(new LambdaQueryWrapper<ActivityWarnRefresh>()
                    .eq(ActivityWarnRefresh::getActivityCode, activityCode).ne(ActivityWarnRefresh::getWarnType, GuidelineTypeEnum.OVER_BUDGET.getCode())
                    .eq(ActivityWarnRefresh::getRepeatIsDelete, false)
            );

            // 其他需刷新的警示类型
            Arrays.stream(GuidelineTypeEnum.values()).forEach(item -> {
                // These rows carry the activity code and the extra Boolean.TRUE argument instead
                // of a control key. refreshActivityWarn splits non-over-budget rows on their
                // repeatIsDelete value.
                if (item.isRefresh()) {
                    activityWarnRefreshList.add(
                            new ActivityWarnRefresh(activityCode, null, null, item.getCode(), tokenUser,
                                    Boolean.TRUE)
                    );
                }
            });

            // The over-budget rows and per-type rows are written together after the deletes above
            // have already been issued.
            saveBatch(activityWarnRefreshList, activityWarnRefreshList.size());
        } catch (Exception e) {
            log.error("根据业务活动编号记录预警维度失败: {}", e);
        }
    }

    /**
     * Unlike the activity workflow path, the returned control keys are not deduplicated here;
     * saveBudgetWarnRefreshData then writes one row per key as returned.
     */
    @Override
    @Async
    public void toDealProjectWorkFlowRefreshData(List<BudgetOccupyTsInfoDTO> budgetOccupyTsInfoDTOList) {
        try {
            List<String> controlKeys = FeignUtil.data(budgetClient
                    .getControlKeyByDimension(budgetOccupyTsInfoDTOList.stream().distinct().collect(Collectors.toList())));
            saveBudgetWarnRefreshData(controlKeys);
        } catch (Exception e) {
            log.error("受专项计划影响更新警示信息失败: {}", e);
        }
    }

    /**
     * The catch hands the exception to Asserts.fail. The transaction rolls back only if an
     * exception leaves the method, and FALSE is returned only if Asserts.fail returns normally.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public Boolean refreshActivityWarn() {
        try {
            // Only rows whose last-modified time is at or before this snapshot are read and later
            // deleted. A row queued by an async method while this runs waits for the next refresh.
            LocalDateTime now = LocalDateTime.now();
            TokenUser tokenUser = getTokenUser();
            List<ActivityWarnRefresh> activityWarnRefreshList = baseMapper.selectList(new LambdaQueryWrapper<ActivityWarnRefresh>()
                    .le(ActivityWarnRefresh::getLastModifiedTime, now).orderByAsc(ActivityWarnRefresh::getLastModifiedTime));
            if (CollUtil.isNotEmpty(activityWarnRefreshList)) {
                // Holds one rebuilt over-budget warning per activity code; it is filled and
                // flushed inside the over-budget branch.
                Map<String, ActivityWarnInfo> updateWarnActivityMap = new HashMap<>(activityWarnRefreshList.size());

                // 预算控制维度警示
                List<ActivityWarnRefresh> bugetWarnRefreshList = activityWarnRefreshList.stream().filter(item -> StringUtils.equals(GuidelineTypeEnum.OVER_BUDGET.getCode(), item.getWarnType())).collect(Collectors.toList());
                if (CollUtil.isNotEmpty(bugetWarnRefreshList)) {
                    // The budget service receives each distinct control key once and returns the
                    // activities it reports as over budget. Its answer is grouped by activity
                    // code, so one activity may carry several control keys.
                    Map<String, List<BudgetControlKeyVO>> budgetControlKeyVolumes = FeignUtil.data(budgetClient.selectActivityByOverBudget(bugetWarnRefreshList.stream().map(ActivityWarnRefresh::getControlKey).distinct().collect(Collectors.toList()))).stream().collect(Collectors.groupingBy(BudgetControlKeyVO::getActivityCode));
                    if (CollUtil.isNotEmpty(budgetControlKeyVolumes.keySet())) {
                        // Resolves activity ids for the codes. A code with no ActivityInfo row
                        // gets a null id below, and duplicate activity codes would make toMap
                        // throw.
                        Map<String, Long> activityMap = activityInfoMapper.selectList(new LambdaQueryWrapper<ActivityInfo>()
                                .in(ActivityInfo::getActivityCode, budgetControlKeyVolumes.keySet())
                        ).stream().collect(Collectors.toMap(ActivityInfo::getActivityCode, ActivityInfo::getId));

                        budgetControlKeyVolumes.keySet().forEach(activityCode -> {
                            List<BudgetControlKeyVO> budgetControlKeyVOS = budgetControlKeyVolumes.get(activityCode);
                            // Builds one OVER_BUDGET warning per activity with the enum message.
                            // For reply rows (A,k1), (A,k2), (A,k1), activity A gets controlKeys
                            // [k1, k2] in its extra JSON.
                            ActivityWarnInfo activityWarnInfo = new ActivityWarnInfo(activityMap.get(activityCode), activityCode, null, null,GuidelineTypeEnum.OVER_BUDGET.getCode(), GuidelineTypeEnum.OVER_BUDGET.getMessage());
                            ActivityWarnExtraJson activityWarnExtraJson = new ActivityWarnExtraJson();
                            activityWarnExtraJson.setControlKeys(budgetControlKeyVOS.stream().map(BudgetControlKeyVO::getControlKey).distinct().collect(Collectors.toList()));
                            activityWarnInfo.setExtraJson(JSONUtil.toJsonStr(activityWarnExtraJson));
                            updateWarnActivityMap.put(activityCode, activityWarnInfo);
                        });

                        // 删除超预算警示, 重新添加
                        activityWarnInfoMapper.delete(new LambdaQueryWrapper<ActivityWarnInfo>()
                                .in(ActivityWarnInfo::getActivityCode, budgetControlKeyVolumes.keySet())
                                .eq(ActivityWarnInfo::getWarnType, GuidelineTypeEnum.OVER_BUDGET.getCode())
                        );
                        // The delete just above is limited to the activities the budget service
                        // returned, so the insert replaces their over-budget warning rather than
                        // adding a second one.
                        if (updateWarnActivityMap.size() > 0) {
                            activityWarnInfoMapper.batchInsertWarnInfo(updateWarnActivityMap.values().stream().collect(Collectors.toList()));
                            updateWarnActivityMap.clear();
                        }
                    }
                }

                // 其他警示处理(非超预算)
                List<ActivityWarnRefresh> refreshList = activityWarnRefreshList.stream().filter(
                                item -> !StringUtils.equals(item.getWarnType(), GuidelineTypeEnum.OVER_BUDGET.getCode()))
                        .collect(Collectors.toList());
                // Non-over-budget rows are split on repeatIsDelete: TRUE rows drop the activity
                // from related warnings, FALSE rows add it. repeatIsDelete must be non-null, since
                // the filters unbox it.
                if (CollUtil.isNotEmpty(refreshList)) {
                    // needRefreshCodes, computed next, excludes OVER_BUDGET even if that type is
                    // flagged for refresh, because over-budget warnings were handled above.
                    List<ActivityWarnRefresh> deleteRefreshList = refreshList.stream().filter(ActivityWarnRefresh::getRepeatIsDelete).collect(Collectors.toList());
                    // 真实需要刷新的预警编码
                    List<String> needRefreshCodes = Arrays.stream(GuidelineTypeEnum.values()).filter(
                            item -> item.isRefresh() && !StringUtils.equals(item.getCode(), GuidelineTypeEnum.OVER_BUDGET.getCode())
                    ).map(GuidelineTypeEnum::getCode).collect(Collectors.toList());
                    // 需要删除的活动数据
                    if (CollUtil.isNotEmpty(deleteRefreshList)) {
                        List<Long> deleteIds = new ArrayList<>();
                        List<ActivityWarnInfo> updateWarnInfoList = new ArrayList<>();
                        // These are the activities whose membership in other activities' warnings
                        // is being withdrawn; duplicates do no harm because they are only used in
                        // contains checks.
                        List<String> activityCodes = deleteRefreshList.stream().map(ActivityWarnRefresh::getActivityCode).collect(Collectors.toList());
                        // Loads existing warnings of the refreshable non-over-budget types that
                        // relate to the delete rows; the mapper receives the type codes and the
                        // delete rows.
                        List<ActivityWarnInfo> activityWarnInfoList = activityWarnInfoMapper.selectActivityWarnInfos(needRefreshCodes, deleteRefreshList, null);
                        // 判断活动编码
                        activityWarnInfoList.forEach(activityWarnInfo -> {
                            if (GuidelineTypeEnum.getByCode(activityWarnInfo.getWarnType()).isRefresh()) {
                                ActivityWarnExtraJson extraJson = JSONUtil.toBean(activityWarnInfo.getExtraJson(), ActivityWarnExtraJson.class);
                                // Finds the withdrawn activities listed in this warning's extra
                                // JSON. When none are listed, the warning is left untouched.
                                List<String> deleteCodes = extraJson.getActivityCodes().stream()
                                        .filter(activityCodes::contains).collect(Collectors.toList());
                                if (CollUtil.isNotEmpty(deleteCodes)) {
                                    List<String> extraJsonCodes = extraJson.getActivityCodes();
                                    // extraJsonCodes is the same list object held by extraJson, so
                                    // removeAll already changes the parsed JSON; setActivityCodes
                                    // below only reassigns it before re-serialising.
                                    extraJsonCodes.removeAll(deleteCodes);
                                    activityWarnInfo.setOperationUser(tokenUser, Boolean.FALSE);
                                    // 重复投资
                                    if (StringUtils.equals(activityWarnInfo.getWarnType(), GuidelineTypeEnum.OVERLAPPING_INVESTMENT.getCode())) {
                                        // 如果只有本活动没其他活动 即可删除
                                        if (CollUtil.isEmpty(extraJsonCodes)) {
                                            // For a warning on A listing [B], withdrawing B leaves
                                            // an empty list and the warning is deleted. A list of
                                            // [B, C] becomes [C] and is updated instead.
                                            deleteIds.add(activityWarnInfo.getId());
                                        } else {
                                            extraJson.setActivityCodes(extraJsonCodes);
                                            activityWarnInfo.setExtraJson(JSONUtil.toJsonStr(extraJson));
                                            updateWarnInfoList.add(activityWarnInfo);
                                        }
                                    } else if (StringUtils.equals(activityWarnInfo.getWarnType(), GuidelineTypeEnum.CONTINUOUS_ACTIVITY.getCode())) {
                                        if (CollUtil.isEmpty(extraJsonCodes)) {
                                            // Continuous-activity warnings follow the same rule:
                                            // delete when no other activity remains, otherwise
                                            // rewrite the list.
                                            deleteIds.add(activityWarnInfo.getId());
                                        } else {
                                            extraJson.setActivityCodes(extraJsonCodes);
                                            activityWarnInfo.setExtraJson(JSONUtil.toJsonStr(extraJson));
                                            updateWarnInfoList.add(activityWarnInfo);
                                        }
                                    } else if (StringUtils.equals(activityWarnInfo.getWarnType(), GuidelineTypeEnum.ACTIVITY_NUMBER_LIMIT.getCode())) {
                                        // 活动次数限制
                                        // 1.不存在就删除此活动
                                        // 2.存在且数量大于可设置的数量, 只删除此活动保留其他活动
                                        // 3.其余情况删除数据
                                        if (CollUtil.isEmpty(extraJsonCodes) || extraJsonCodes.size() <= extraJson.getTimesCeiling()) {
                                            // The warning stays only while the remaining count
                                            // still exceeds timesCeiling. With a ceiling of 3,
                                            // [A,B,C,D,E] minus E leaves 4 and is updated; minus D
                                            // and E leaves 3 and is deleted.
                                            deleteIds.add(activityWarnInfo.getId());
                                        } else {
                                            extraJson.setActivityCodes(extraJsonCodes);
                                            activityWarnInfo.setExtraJson(JSONUtil.toJsonStr(extraJson));
                                            updateWarnInfoList.add(activityWarnInfo);
                                        }
                                    } else {
                                        // For any other refreshable type, the code list was
                                        // already trimmed in memory but nothing is persisted.
                                        log.warn("活动预警刷新-预警类型: {}: 未定义刷新逻辑, 请检查!", activityWarnInfo.getWarnType());
                                    }
                                }
                            }
                        });

                        if (CollUtil.isNotEmpty(deleteIds)) {
                            // Deletes run before updates; a warning appears in only one of the two
                            // lists, because each branch adds it to exactly one.
                            activityWarnInfoMapper.deleteBatchIds(deleteIds);
                        }

                        if (CollUtil.isNotEmpty(updateWarnInfoList)) {
                            activityWarnInfoMapper.batchUpdateWarnInfo(updateWarnInfoList);
                        }
                    }

                    // 添加活动的
                    List<ActivityWarnRefresh> addRefreshList = refreshList.stream().filter(item -> !item.getRepeatIsDelete()).collect(Collectors.toList());
                    // Rows with repeatIsDelete FALSE make sure every activity listed in a warning
                    // also carries the mirrored warning pointing back.
                    if (CollUtil.isNotEmpty(addRefreshList)) {
                        List<ActivityWarnInfo> insertWarnInfoList = new ArrayList<>();
                        List<ActivityWarnInfo> updateWarnInfoList = new ArrayList<>();
                        List<ActivityWarnInfo> activityWarnInfoList = activityWarnInfoMapper.selectActivityWarnInfos(needRefreshCodes, null, addRefreshList);
                        // Collects every activity code mentioned in these warnings, each once, for
                        // the two lookups below.
                        List<String> activityCodes = activityWarnInfoList.stream()
                                .flatMap(item -> JSONUtil.toBean(item.getExtraJson(), ActivityWarnExtraJson.class).getActivityCodes().stream()).distinct().collect(Collectors.toList());
                        // Both lookups are skipped when there are no codes, avoiding an IN query
                        // with an empty list. The second lookup is keyed by code concatenated with
                        // warning type, e.g. "A1" + "T2" gives "A1T2". Two warnings with the same
                        // code and type would make toMap throw.
                        Map<String, Long> relevanceActivityIdMap = CollUtil.isNotEmpty(activityCodes) ? activityInfoMapper.selectList(
                                new LambdaQueryWrapper<ActivityInfo>().in(ActivityInfo::getActivityCode, activityCodes)
                        ).stream().collect(Collectors.toMap(ActivityInfo::getActivityCode, ActivityInfo::getId)) : new HashMap<>(0);
                        // 以活动编码和警示类型作为key, 若类型重复可更新
                        // KEY: 活动编码+警示类型
                        Map<String, ActivityWarnInfo> relevanceActivityCodeMap = CollUtil.isNotEmpty(activityCodes) ? activityWarnInfoMapper.selectList(new LambdaQueryWrapper<ActivityWarnInfo>()
                                .in(ActivityWarnInfo::getActivityCode, activityCodes).in(ActivityWarnInfo::getWarnType, needRefreshCodes)
                        ).stream().collect(Collectors.toMap(item -> item.getActivityCode() + item.getWarnType(), Function.identity()) ) : new HashMap<>(0);
                        // 判断活动编码
                        activityWarnInfoList.forEach(activityWarnInfo -> {
                            if (GuidelineTypeEnum.getByCode(activityWarnInfo.getWarnType()).isRefresh()) {
                                ActivityWarnExtraJson extraJson = JSONUtil.toBean(activityWarnInfo.getExtraJson(), ActivityWarnExtraJson.class);
                                if (CollUtil.isNotEmpty(extraJson.getActivityCodes())) {
                                    // Each listed activity is handed to processActivityWarnInfo
                                    // for the overlapping-investment and continuous types.
                                    // Number-limit warnings are deliberately skipped without a
                                    // log, and any other type is logged.
                                    extraJson.getActivityCodes().forEach(activityCode -> {
                                        // 继续活动 | 重复投资
                                        if (StringUtils.equals(activityWarnInfo.getWarnType(), GuidelineTypeEnum.OVERLAPPING_INVESTMENT.getCode())) {
                                            this.processActivityWarnInfo(activityWarnInfo, activityCode, tokenUser, relevanceActivityCodeMap, relevanceActivityIdMap, updateWarnInfoList, insertWarnInfoList);
                                        } else if (StringUtils.equals(activityWarnInfo.getWarnType(), GuidelineTypeEnum.CONTINUOUS_ACTIVITY.getCode())) {
                                            this.processActivityWarnInfo(activityWarnInfo, activityCode, tokenUser, relevanceActivityCodeMap, relevanceActivityIdMap, updateWarnInfoList, insertWarnInfoList);
                                        } else if (!StringUtils.equals(activityWarnInfo.getWarnType(), GuidelineTypeEnum.ACTIVITY_NUMBER_LIMIT.getCode())){
                                            log.warn("活动预警刷新-预警类型: {}: 未定义刷新逻辑, 请检查!", activityWarnInfo.getWarnType());
                                        }
                                    });
                                }
                            }
                        });

                        // Updates are written before inserts; a warning created this run is only
                        // in the insert list, so it is written once with every code merged into
                        // it.
                        if (CollUtil.isNotEmpty(updateWarnInfoList)) {
                            activityWarnInfoMapper.batchUpdateWarnInfo(updateWarnInfoList);
                        }

                        if (CollUtil.isNotEmpty(insertWarnInfoList)) {
                            activityWarnInfoMapper.batchInsertWarnInfo(insertWarnInfoList);
                        }
                    }
                }
                // 最后删除刷新数据
                baseMapper.deleteBatchIds(activityWarnRefreshList.stream().map(EntityImpl::getId).collect(Collectors.toList()));
            }

            // TRUE is also returned when nothing was queued, because the empty case skips all
            // work.
            return Boolean.TRUE;
        } catch (Exception e) {
            log.error("刷新活动预警信息失败: {}", e);
            // The message embeds the exception's toString, so callers see its class and message.
            Asserts.fail("刷新活动预警信息失败: " + e);
        }
        return Boolean.FALSE;
    }

    /**
     * Mirrors one warning onto a related activity. W is a warning on activity A that lists code B,
     * and the method looks up B's warning of the same type. If it exists and lacks A, A is
     * appended. Otherwise a copy of W is created for B: with W listing [B, C], the copy lists [C,
     * A]. The new copy is put into relevanceActivityCodeMap, so later calls for B in the same run
     * merge into it instead of creating a second row.
     */
    public void processActivityWarnInfo(ActivityWarnInfo activityWarnInfo, String activityCode, TokenUser tokenUser,
                                         Map<String, ActivityWarnInfo> relevanceActivityCodeMap, Map<String, Long> relevanceActivityIdMap,
                                         List<ActivityWarnInfo> updateWarnInfoList, List<ActivityWarnInfo> insertWarnInfoList) {
        ActivityWarnInfo relevanceActivityWarnInfo = relevanceActivityCodeMap.getOrDefault(activityCode + activityWarnInfo.getWarnType(), null);
        // 可添加当前活动到扩展后面或新建插入库
        // 以 活动编码 + 预警类型 查找关联警示
        if (relevanceActivityWarnInfo != null) {
            // 将当前活动补充到关联警示的扩展Json中
            ActivityWarnExtraJson relevanceExtraJson = JSONUtil.toBean(relevanceActivityWarnInfo.getExtraJson(), ActivityWarnExtraJson.class);
            List<String> relevanceActivityCodes = relevanceExtraJson.getActivityCodes();
            // The contains check keeps each code once. If A is already listed, the related warning
            // is neither changed nor queued for update.
            if (!relevanceExtraJson.getActivityCodes().contains(activityWarnInfo.getActivityCode())) {
                relevanceActivityCodes.add(activityWarnInfo.getActivityCode());
                relevanceExtraJson.setActivityCodes(relevanceActivityCodes);
                relevanceActivityWarnInfo.setExtraJson(JSONUtil.toJsonStr(relevanceExtraJson));
                relevanceActivityWarnInfo.setOperationUser(tokenUser, Boolean.FALSE);
                // A warning queued for insert in this run already has its generated id, so it is
                // told apart by its new-data flag; the insert writes it with the added code.
                if (!Boolean.TRUE.equals(relevanceActivityWarnInfo.isNewData())) {
                    updateWarnInfoList.add(relevanceActivityWarnInfo);
                }
            }
        } else {
            ActivityWarnInfo insertWarnInfo = new ActivityWarnInfo();
            // Copies every property of W, including type, message and extra JSON, then overrides
            // id, user, activity and item fields for B.
            BeanUtils.copyProperties(activityWarnInfo, insertWarnInfo);
            insertWarnInfo.setId(null);
            insertWarnInfo.setOperationUser(tokenUser, Boolean.TRUE);
            insertWarnInfo.setActivityCode(activityCode);
            // A related activity code with no ActivityInfo row gets a null activity id.
            insertWarnInfo.setActivityId(relevanceActivityIdMap.getOrDefault(activityCode, null));
            insertWarnInfo.setActivityItemId(null);
            ActivityWarnExtraJson insertJson = JSONUtil.toBean(insertWarnInfo.getExtraJson(), ActivityWarnExtraJson.class);
            // Removing B and adding A turns W's view (A points to B) into B's view (B points to
            // A), with the other codes unchanged.
            insertJson.getActivityCodes().remove(activityCode);
            insertJson.getActivityCodes().add(activityWarnInfo.getActivityCode());
            insertWarnInfo.setExtraJson(JSONUtil.toJsonStr(insertJson));
            insertWarnInfoList.add(insertWarnInfo);
            // Registering the new warning under B plus type lets later calls for B in this run
            // append to the pending insert through the branch above.
            relevanceActivityCodeMap.put(activityCode + activityWarnInfo.getWarnType(), insertWarnInfo);
        }
    }
}
