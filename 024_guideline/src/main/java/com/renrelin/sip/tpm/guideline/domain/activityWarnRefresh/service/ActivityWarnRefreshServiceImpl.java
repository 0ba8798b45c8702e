/*
 * Keeps activity guideline warnings mirrored across related activities. toDealWorkFlowRefreshData
 * records refresh rows per activity code in this service's own table. refreshActivityWarn later
 * drains those rows in one transaction. It first strips codes out of related warnings for rows
 * whose repeatIsDelete is true, then creates or extends mirrored warnings for the other rows, and
 * finally deletes the drained rows. processActivityWarnInfo handles one source/related pair of
 * that second pass and fills the shared map and lists that its caller flushes.
 */
package com.renrelin.sip.tpm.guideline.domain.activityWarnRefresh.service;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.json.JSONUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.renrelin.sip.base.entity.BaseEntity;
import com.renrelin.sip.base.entity.EntityImpl;
import com.renrelin.sip.base.service.MyBaseService;
import com.renrelin.sip.model.TokenUser;
import com.renrelin.sip.tpm.activity.vo.ActivityWarnExtraJson;
import com.renrelin.sip.tpm.guideline.domain.activityWarnInfo.entity.ActivityWarnInfo;
import com.renrelin.sip.tpm.guideline.domain.activityWarnInfo.repository.ActivityWarnInfoMapper;
import com.renrelin.sip.tpm.guideline.domain.activityWarnRefresh.entity.ActivityWarnRefresh;
import com.renrelin.sip.tpm.guideline.domain.activityWarnRefresh.repository.ActivityWarnRefreshMapper;
import com.renrelin.sip.tpm.guideline.enums.GuidelineTypeEnum;
import com.renrelin.sip.utils.Asserts;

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
import org.apache.commons.lang3.tuple.ImmutablePair;
import org.springframework.beans.BeanUtils;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 活动规范预警后续数据监听 服务实现
 */
@Slf4j
@Service
public class ActivityWarnRefreshServiceImpl extends MyBaseService<ActivityWarnRefreshMapper, ActivityWarnRefresh> implements ActivityWarnRefreshService {
    /**
     * Reads and writes the warning records themselves, while the inherited baseMapper only holds
     * the pending refresh rows.
     */
    @Resource
    private ActivityWarnInfoMapper activityWarnInfoMapper;

    /**
     * Runs on Spring's async executor, so the caller returns at once and never sees a failure.
     * Rows for the code are deleted first, but only those that are not over-budget and whose
     * repeatIsDelete is false.
     */
    @Override
    @Async
    public void toDealWorkFlowRefreshData(String code) {
        try {
            List<ActivityWarnRefresh> activityWarnRefreshList = new ArrayList<>();
            //超预算本身不许刷新
            this.baseMapper.delete(new LambdaQueryWrapper<ActivityWarnRefresh>().eq(ActivityWarnRefresh::getActivityCode, code).ne(ActivityWarnRefresh::getWarnType, GuidelineTypeEnum.OVER_BUDGET.getCode()).eq(ActivityWarnRefresh::getRepeatIsDelete, Boolean.FALSE));

            // Adds one row per guideline type whose isRefresh is true, each carrying the code and
            // that type's code.
            Arrays.stream(GuidelineTypeEnum.values()).forEach(item -> {
                if (item.isRefresh()) {
                    activityWarnRefreshList.add(new ActivityWarnRefresh(code, null, item.getCode(), Boolean.TRUE));
                }
            });
            // The batch size equals the list size, so every row is written in a single batch.
            this.saveBatch(activityWarnRefreshList, activityWarnRefreshList.size());
        } catch (Exception e) {
            // The exception is logged and swallowed; with @Async there is no caller to rethrow to.
            log.error("根据业务活动编号记录预警维度失败: {}", e);
        }
    }

    /**
     * Drains pending refresh rows in one transaction. Only rows last modified at or before one
     * timestamp taken at the start are handled, so rows written meanwhile wait for the next call.
     * Over-budget rows are skipped in processing but still deleted at the end.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public Boolean refreshActivityWarn() {

        try {
            //获取当前时间
            LocalDateTime now = LocalDateTime.now();
            //执行人
            TokenUser tokenUser = getTokenUser();

            //根据修改时间点升序，获取当前修改时间之前的所有数据
            List<ActivityWarnRefresh> activityWarnRefreshList = this.baseMapper.selectList(new LambdaQueryWrapper<ActivityWarnRefresh>()
                    .le(BaseEntity::getLastModifiedTime, now).orderByAsc(BaseEntity::getLastModifiedTime));

            if (CollUtil.isNotEmpty(activityWarnRefreshList)) {
                //排除超预算后需要刷新数据的预警信息
                List<ActivityWarnRefresh> refreshList = activityWarnRefreshList.stream().filter(item -> !StringUtils.equals(item.getWarnType(), GuidelineTypeEnum.OVER_BUDGET.getCode())).collect(Collectors.toList());

                // Rows with repeatIsDelete true go to the removal pass and the rest to the add
                // pass; removal runs first. needRefreshCodes limits both lookups to refreshable
                // types other than over-budget.
                if (CollUtil.isNotEmpty(refreshList)) {

                    //被删除的预警信息
                    List<ActivityWarnRefresh> deleteRefreshList = refreshList.stream().filter(ActivityWarnRefresh::getRepeatIsDelete).collect(Collectors.toList());

                    //需要刷新的规范code
                    List<String> needRefreshCodes = Arrays.stream(GuidelineTypeEnum.values()).filter(item -> item.isRefresh() && !StringUtils.equals(item.getCode(), GuidelineTypeEnum.OVER_BUDGET.getCode())).map(GuidelineTypeEnum::getCode).collect(Collectors.toList());

                    // Removal pass: it collects ids to delete and rows to rewrite, then flushes
                    // both after the loop.
                    if (CollUtil.isNotEmpty(deleteRefreshList)) {
                        List<Long> deleteIds = new ArrayList<>();
                        List<ActivityWarnInfo> updateWarnInfoList = new ArrayList<>();

                        List<String> activityCodes = deleteRefreshList.stream().map(ActivityWarnRefresh::getActivityCode).collect(Collectors.toList());

                        // Passes the removal rows as the second argument and null as the third;
                        // the add pass swaps them. Warnings of unknown or non-refreshable type are
                        // then skipped.
                        List<ActivityWarnInfo> activityWarnInfoList = activityWarnInfoMapper.selectActivityWarnInfos(needRefreshCodes, deleteRefreshList, null);

                        activityWarnInfoList.forEach(activityWarnInfo -> {
                            GuidelineTypeEnum guidelineTypeEnum = GuidelineTypeEnum.getByCode(activityWarnInfo.getWarnType());
                            if (guidelineTypeEnum == null || !guidelineTypeEnum.isRefresh()) {
                                return;
                            }

                            ActivityWarnExtraJson extraJson = JSONUtil.toBean(activityWarnInfo.getExtraJson(), ActivityWarnExtraJson.class);

                            // Only related codes that belong to an activity in this removal batch
                            // matter; if none match, the warning is neither changed nor written
                            // back.
                            List<String> deleteCodes = extraJson.getActivityCodes().stream().filter(activityCodes::contains).collect(Collectors.toList());

                            if (CollUtil.isNotEmpty(deleteCodes)) {
                                List<String> extraJsonCodes = extraJson.getActivityCodes();
                                // extraJsonCodes is the very list held by extraJson, so removeAll
                                // updates extraJson in place before it is serialised again.
                                extraJsonCodes.removeAll(deleteCodes);

                                // Refreshable types other than the three handled below get the
                                // operator set here but go into neither list, so nothing is saved
                                // for them.
                                activityWarnInfo.setOperationUser(tokenUser, Boolean.FALSE);

                                //重叠投资，如果集合为空则删除，否则剔除
                                if (StringUtils.equals(activityWarnInfo.getWarnType(), GuidelineTypeEnum.OVERLAPPING_INVESTMENT.getCode())) {


                                    if (CollUtil.isEmpty(extraJsonCodes)) {
                                        //为空直接删除
                                        deleteIds.add(activityWarnInfo.getId());
                                    } else {
                                        //非空剔除，重新保存
                                        extraJson.setActivityCodes(extraJsonCodes);
                                        activityWarnInfo.setExtraJson(JSONUtil.toJsonStr(extraJson));
                                        updateWarnInfoList.add(activityWarnInfo);
                                    }
                                } else if (StringUtils.equals(activityWarnInfo.getWarnType(), GuidelineTypeEnum.CONTINUOUS_ACTIVITY.getCode())) {
                                    //连续活动（当前活动+集合-删除的预警数据=1则该预警不存在，直接删除）
                                    if (CollUtil.isEmpty(extraJsonCodes)) {

                                        //为空直接删除
                                        deleteIds.add(activityWarnInfo.getId());
                                    } else {
                                        //非空剔除，重新保存
                                        extraJson.setActivityCodes(extraJsonCodes);
                                        activityWarnInfo.setExtraJson(JSONUtil.toJsonStr(extraJson));
                                        updateWarnInfoList.add(activityWarnInfo);
                                    }
                                } else if (StringUtils.equals(activityWarnInfo.getWarnType(), GuidelineTypeEnum.ACTIVITY_NUMBER_LIMIT.getCode())) {

                                    // The warning is kept only while the remaining codes still
                                    // exceed the ceiling. For example, with timesCeiling 3,
                                    // removing one of five codes leaves 4 and the row is updated;
                                    // removing two leaves 3 and the row is deleted.
                                    if (!CollUtil.isEmpty(extraJsonCodes) && extraJsonCodes.size() > extraJson.getTimesCeiling()) {

                                        extraJson.setActivityCodes(extraJsonCodes);
                                        activityWarnInfo.setExtraJson(JSONUtil.toJsonStr(extraJson));
                                        updateWarnInfoList.add(activityWarnInfo);
                                    } else {
                                        //小于等于直接删除，否则更新
                                        deleteIds.add(activityWarnInfo.getId());
                                    }
                                }
                            }
                        });

                        if (CollUtil.isNotEmpty(deleteIds)) {
                            activityWarnInfoMapper.deleteBatchIds(deleteIds);
                        }

                        if (CollUtil.isNotEmpty(updateWarnInfoList)) {
                            activityWarnInfoMapper.batchUpdateWarnInfo(updateWarnInfoList);
                        }
                    }

                    //新增的预警信息
                    List<ActivityWarnRefresh> addRefreshList = refreshList.stream().filter(item -> !item.getRepeatIsDelete()).collect(Collectors.toList());

                    // Add pass: every activity named in an added activity's warning should end up
                    // with a warning of the same type that points back at the added activity.
                    if (CollUtil.isNotEmpty(addRefreshList)) {

                        List<ActivityWarnInfo> insertWarnInfoList = new ArrayList<>();
                        List<ActivityWarnInfo> updateWarnInfoList = new ArrayList<>();

                        List<ActivityWarnInfo> activityWarnInfoList = activityWarnInfoMapper.selectActivityWarnInfos(needRefreshCodes, null, addRefreshList);

                        //需要刷新的活动对应活动id
                        List<String> activityCodes = activityWarnInfoList.stream().flatMap(item -> JSONUtil.toBean(item.getExtraJson(), ActivityWarnExtraJson.class).getActivityCodes().stream()).distinct().collect(Collectors.toList());

                        // The first map resolves related codes to activity ids for new rows. The
                        // second holds the related activities' existing warnings under the key
                        // activityCode + warnType, so activity B with type code T gives "BT".
                        // Collectors.toMap throws on a duplicate key, which lands in the catch
                        // below.
                        Map<String, Long> relevanceActivityIdMap = this.getBaseMapper().selectActivityByCodes(activityCodes).stream().collect(Collectors.toMap(ImmutablePair::getLeft, ImmutablePair::getRight));
                        //预警信息
                        Map<String, ActivityWarnInfo> relevanceActivityCodeMap = CollUtil.isNotEmpty(activityCodes) ? activityWarnInfoMapper.selectList(new LambdaQueryWrapper<ActivityWarnInfo>().in(ActivityWarnInfo::getActivityCode, activityCodes).in(ActivityWarnInfo::getWarnType, needRefreshCodes)).stream().collect(Collectors.toMap(item -> item.getActivityCode() + item.getWarnType(), Function.identity())) : new HashMap<>(0);

                        activityWarnInfoList.forEach(activityWarnInfo -> {
                            GuidelineTypeEnum guidelineTypeEnum = GuidelineTypeEnum.getByCode(activityWarnInfo.getWarnType());

                            if (guidelineTypeEnum == null || !guidelineTypeEnum.isRefresh()) {
                                return;
                            }

                            ActivityWarnExtraJson extraJson = JSONUtil.toBean(activityWarnInfo.getExtraJson(), ActivityWarnExtraJson.class);

                            if (CollUtil.isNotEmpty(extraJson.getActivityCodes())) {
                                //根据需要刷新的业务活动编号，解析需要刷新的预警信息，并记录活动对应预警维度
                                extraJson.getActivityCodes().forEach(activityCode -> {
                                    // Overlapping-investment and continuous-activity warnings
                                    // share one helper; activity-number-limit warnings are not
                                    // mirrored.
                                    if (StringUtils.equals(activityWarnInfo.getWarnType(), GuidelineTypeEnum.OVERLAPPING_INVESTMENT.getCode())) {
                                        processActivityWarnInfo(activityWarnInfo, activityCode, tokenUser, relevanceActivityCodeMap, relevanceActivityIdMap, updateWarnInfoList, insertWarnInfoList);
                                    } else if (StringUtils.equals(activityWarnInfo.getWarnType(), GuidelineTypeEnum.CONTINUOUS_ACTIVITY.getCode())) {
                                        processActivityWarnInfo(activityWarnInfo, activityCode, tokenUser, relevanceActivityCodeMap, relevanceActivityIdMap, updateWarnInfoList, insertWarnInfoList);
                                    } else if (StringUtils.equals(activityWarnInfo.getWarnType(), GuidelineTypeEnum.ACTIVITY_NUMBER_LIMIT.getCode())) {
                                        //活动执行次数上限不算

                                    }
                                });
                            }
                        });


                        // Updates are flushed before inserts. Rows created in this pass sit only
                        // in the insert list, already carrying any codes appended later.
                        if (CollUtil.isNotEmpty(updateWarnInfoList)) {
                            activityWarnInfoMapper.batchUpdateWarnInfo(updateWarnInfoList);
                        }

                        if (CollUtil.isNotEmpty(insertWarnInfoList)) {
                            activityWarnInfoMapper.batchInsertWarnInfo(insertWarnInfoList);
                        }
                    }

                }

                // Every fetched row is deleted by id, including over-budget rows and rows that
                // changed nothing, so no row is processed twice.
                this.baseMapper.deleteBatchIds(activityWarnRefreshList.stream().map(EntityImpl::getId).collect(Collectors.toList()));
            }

            return Boolean.TRUE;
        } catch (Exception e) {
            // Because the exception is caught here, the transaction rolls back only if
            // Asserts.fail throws out of the method.
            log.error("刷新活动预警信息失败: {}", e);
            Asserts.fail("刷新活动预警信息失败: " + e);
        }

        // Reached only when Asserts.fail returns normally.
        return Boolean.FALSE;
    }

    /**
     * Makes sure the related activity activityCode has a warning of the same type that lists the
     * source's own activity code. An existing one from relevanceActivityCodeMap is extended and
     * queued for update; otherwise a copy of the source is queued for insert.
     */
    public void processActivityWarnInfo(ActivityWarnInfo activityWarnInfo, String activityCode, TokenUser tokenUser, Map<String, ActivityWarnInfo> relevanceActivityCodeMap, Map<String, Long> relevanceActivityIdMap, List<ActivityWarnInfo> updateWarnInfoList, List<ActivityWarnInfo> insertWarnInfoList) {
        ActivityWarnInfo relevanceActivityWarnInfo = relevanceActivityCodeMap.getOrDefault(activityCode + activityWarnInfo.getWarnType(), null);

        //预警已经存在(重叠投资或连续活动)则更新
        if (relevanceActivityWarnInfo != null) {
            ActivityWarnExtraJson relevanceExtraJson = JSONUtil.toBean(relevanceActivityWarnInfo.getExtraJson(), ActivityWarnExtraJson.class);

            List<String> relevanceActivityCodes = relevanceExtraJson.getActivityCodes();

            // If the back-reference is already listed, nothing changes and the row is not queued,
            // so a code is never appended twice.
            if (!relevanceExtraJson.getActivityCodes().contains(activityWarnInfo.getActivityCode())) {
                relevanceActivityCodes.add(activityWarnInfo.getActivityCode());
                relevanceExtraJson.setActivityCodes(relevanceActivityCodes);
                relevanceActivityWarnInfo.setExtraJson(JSONUtil.toJsonStr(relevanceExtraJson));
                relevanceActivityWarnInfo.setOperationUser(tokenUser, Boolean.FALSE);
                // A mirror row queued for insert in this run already has its generated id, so it is
                // told apart by its new-data flag; the insert writes it with the added code.
                if (!Boolean.TRUE.equals(relevanceActivityWarnInfo.isNewData())) {
                    updateWarnInfoList.add(relevanceActivityWarnInfo);
                }
            }
            return;
        }

        ActivityWarnInfo insertWarnInfo = new ActivityWarnInfo();
        BeanUtils.copyProperties(activityWarnInfo, insertWarnInfo);
        // The id is cleared so the copy does not carry the source row's id.
        insertWarnInfo.setId(null);
        insertWarnInfo.setOperationUser(tokenUser, Boolean.TRUE);
        //根据活动编号设置活动id
        insertWarnInfo.setActivityCode(activityCode);
        // activityId stays null when selectActivityByCodes did not return the code; activityItemId
        // is cleared as well.
        insertWarnInfo.setActivityId(relevanceActivityIdMap.getOrDefault(activityCode, null));
        insertWarnInfo.setActivityItemId(null);
        //相关预警集合
        ActivityWarnExtraJson insertJson = JSONUtil.toBean(insertWarnInfo.getExtraJson(), ActivityWarnExtraJson.class);
        // Mirrors the related list: for source A listing [B, C] and activityCode B, the new B row
        // lists [C, A]. remove drops only the first B.
        insertJson.getActivityCodes().remove(activityCode);
        insertJson.getActivityCodes().add(activityWarnInfo.getActivityCode());
        insertWarnInfo.setExtraJson(JSONUtil.toJsonStr(insertJson));
        insertWarnInfoList.add(insertWarnInfo);
        // Registered under its key, so a later source naming the same related activity and type
        // extends this row instead of inserting a second one. For example, if A and D both list B,
        // one B row ends up with [A, D].
        relevanceActivityCodeMap.put(activityCode + insertWarnInfo.getWarnType(), insertWarnInfo);
    }
}
