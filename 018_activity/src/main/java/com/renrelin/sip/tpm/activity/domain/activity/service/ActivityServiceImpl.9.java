package com.renrelin.sip.tpm.activity.domain.activity.service;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.json.JSONUtil;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.renrelin.sip.base.entity.BaseEntity;
import com.renrelin.sip.base.entity.EntityImpl;
import com.renrelin.sip.base.service.MyBaseService;
import com.renrelin.sip.dataCenter.client.MaterialSeriesClient;
import com.renrelin.sip.dataCenter.dto.SeriesQueryDTO;
import com.renrelin.sip.dataCenter.vo.GeneralVO;
import com.renrelin.sip.dataCenter.vo.MaterialSeriesVO;
import com.renrelin.sip.model.TokenUser;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityInfo;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityItem;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivitySplitTs;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityWarnInfo;
import com.renrelin.sip.tpm.activity.domain.activity.repository.ActivityInfoMapper;
import com.renrelin.sip.tpm.activity.domain.activity.repository.ActivityItemMapper;
import com.renrelin.sip.tpm.activity.domain.activity.repository.ActivitySplitTsMapper;
import com.renrelin.sip.tpm.activity.domain.activity.repository.ActivityWarnInfoMapper;
import com.renrelin.sip.tpm.activity.domain.activityWarnRefresh.entity.ActivityWarnRefresh;
import com.renrelin.sip.tpm.activity.domain.activityWarnRefresh.service.ActivityWarnRefreshService;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectInfo;
import com.renrelin.sip.tpm.activity.domain.project.service.ProjectService;
import com.renrelin.sip.tpm.activity.enums.ActivityStatusEnum;
import com.renrelin.sip.tpm.activity.vo.ActivityRepeatedlyListVO;
import com.renrelin.sip.tpm.activity.vo.ActivityWarnExtraJson;
import com.renrelin.sip.tpm.activity.vo.SkuSplitWeightVO;
import com.renrelin.sip.tpm.guideline.enums.GuidelineTypeEnum;
import com.renrelin.sip.utils.Asserts;
import com.renrelin.sip.utils.FeignUtil;

import jakarta.annotation.Resource;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.ImmutablePair;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Slf4j
@Service
public class ActivityServiceImpl extends MyBaseService<ActivityInfoMapper, ActivityInfo> implements ActivityService {

    @Resource
    private ActivityItemMapper activityItemMapper;
    @Resource
    private ActivitySplitTsMapper activitySplitTsMapper;
    @Resource
    private ProjectService projectService;
    @Resource
    private ActivityWarnRefreshService activityWarnRefreshApiService;
    @Resource
    private MaterialSeriesClient materialSeriesClient;
    @Resource
    private ActivityWarnInfoMapper activityWarnInfoMapper;


    @Override
    @Transactional(rollbackFor = Exception.class)
    public List<Long> workHandover(Long handoverId, String handoverName, Long receiveId, String receiveName) {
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
            // A record is selected when either the applicant or the creator matches, so each field
            // is checked and replaced on its own.
            if (handoverId.equals(activityInfo.getApplyUserId())) {
                activityInfo.setApplyUserId(receiveId);
                activityInfo.setApplyUserName(receiveName);
            }
            if (handoverId.equals(activityInfo.getCreatedUserId())) {
                activityInfo.setCreatedUserId(receiveId);
                activityInfo.setCreatedUserName(receiveName);
            }
        }
        // Only the selected id, creator and applicant columns are loaded on these entities.
        this.baseMapper.batchUpdate(activityInfoList);
        //处理记录工作交接日志
        for (ActivityInfo activityInfo : activityInfoList){
            // One handover log entry is written for each updated activity, after the batch update.
            workHandoverLog(activityInfo.getId(), handoverName + "工作交接给" + receiveName);
        }
        return activityInfoList.stream().map(EntityImpl::getId).collect(Collectors.toList());
    }

    @Override
    public void workHandoverLog(Long activityId, String remark) {
        log.info("工作交接：" +  remark);
    }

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
                    // For over-budget warnings, one refresh record is created for each distinct
                    // control key in the warning's extra JSON, because that fee item is the unique
                    // to-do. Every other refreshable warn type creates a single record with no
                    // key.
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
                // The type is recorded even when it is not refreshable. Only the first warning of
                // each type produces refresh records.
                warnTypes.add(item.getWarnType());
            });
            // Nothing is saved if no refreshable warning was found.
            if (CollUtil.isNotEmpty(activityWarnRefreshList)) {
                activityWarnRefreshApiService.saveBatch(activityWarnRefreshList);
            }
        }
    }

    @Override
    public Boolean isSpecialFund(Long id, String code) {
        // At least one of id or code is required. The id lookup is tried first, and the code is
        // used only when the id finds nothing.
        Asserts.fail(id == null && StringUtils.isBlank(code), "id,code不能为空");
        ActivityInfo activityInfo = null;
        if (id != null) {
            activityInfo = baseMapper.selectById(id);
        }
        if (StringUtils.isNotBlank(code) && activityInfo == null) {
            activityInfo = baseMapper.selectOne(Wrappers.<ActivityInfo>lambdaQuery().eq(ActivityInfo::getActivityCode, code));
        }
        // An activity with no project, or one that is not found, is reported as not a special
        // fund.
        if (activityInfo != null && !StringUtils.isBlank(activityInfo.getProjectCode())) {
            ProjectInfo projectInfo = projectService.getProjectInfo(activityInfo.getProjectCode());
            return projectInfo.getIsSpecialFund();
        }
        return false;
    }


    @Override
    public List<ActivityItem> queryActivityItemList(List<Long> activityItemIds) {
        return activityItemMapper.selectBatchIds(activityItemIds);
    }

    @Override
    public Map<String, String> queryAuditRemark(List<String> activityCodeList, List<String> rowNumList) {
        List<HashMap<String, String>> hashMaps = baseMapper.queryAuditRemark(activityCodeList, rowNumList);
        return hashMaps.stream()
                .collect(Collectors.toMap(item -> item.get("key"), item -> item.get("value"), (v1, v2) -> v1));
    }

    @Override
    public Integer checkSpecialFund(Collection<Long> activityIds) {
        List<ActivityInfo> activityInfoList = baseMapper.selectList(Wrappers.<ActivityInfo>lambdaQuery().in(EntityImpl::getId, activityIds)
                .select(ActivityInfo::getProjectCode, ActivityInfo::getActivityCode, EntityImpl::getId));

        // Ids that were not found are removed from the caller's collection before failing, so the
        // error lists only the missing ids. This mutates the argument.
        if (  activityInfoList.size() < activityIds.size()) {
            activityIds.removeAll(activityInfoList.stream().map(EntityImpl::getId).collect(Collectors.toList()));
            Asserts.fail(activityIds + "活动不存在");
        }

        // The distinct step runs on whole entities, not on the codes, so a repeated project code
        // can stay in the list.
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

            // An activity code counts as closed if any of its records has status CLOSE. That
            // happens even when another record with the same code is still open.
            List<ActivityInfo> activityInfos = baseMapper.selectList(Wrappers.<ActivityInfo>lambdaQuery()
                    .in(ActivityInfo::getActivityCode, activityCodeList)
                    .eq(ActivityInfo::getStatus,ActivityStatusEnum.CLOSE.getCode())
            );
            List<String> closeActivityCodes = activityInfos.stream().map(ActivityInfo::getActivityCode).distinct().collect(Collectors.toList());

            activityCodeList.removeAll(closeActivityCodes);

            // Fails, listing the codes, when any open activity under the project has no closed
            // record.
            Asserts.fail(CollUtil.isNotEmpty(activityCodeList),"活动号" + String.join(",",activityCodeList) + "未关闭");
        }
    }

    @Override
    public List<ImmutablePair<String, BigDecimal>> getActivityTs(String contractCode) {
        return activityItemMapper.getActivityTs(contractCode);
    }

    @Override
    public ActivityInfo updateStaus(Long businessId,String status) {
        // The entity is re-read after the update so the caller sees the stored state.
        baseMapper.updateStatus(businessId,status);
        ActivityInfo activityInfo = baseMapper.selectById(businessId);
        return  activityInfo;
    }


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
            // When the split goes to series level, only the series names are fetched. Each series
            // maps to an empty list, so it later becomes a single series-level row.
            seriesCodeNameMap.putAll(FeignUtil.data(materialSeriesClient.query(new SeriesQueryDTO(skuSeriesCodeList))).stream().collect(Collectors.toMap(MaterialSeriesVO::getCode, MaterialSeriesVO::getName, (v1, v2) -> v1)));
            skuSeriesCodeList.forEach(item -> {
                materialSeriesMap.put(item, new ArrayList<>());
            });
        }

        if (CollUtil.isNotEmpty(skuCodeList)){
            //根据物料编码查询所属系列及其物料
            List<GeneralVO> materialSeriesList = FeignUtil.data(materialSeriesClient.queryProductByMaterialCodesOrMaterialSeriesCodes(skuCodeList, null));
            for (GeneralVO generalVO : materialSeriesList) {
                if (CollUtil.isNotEmpty(generalVO.getChildren())){
                    skuCodeNameMap.putAll(generalVO.getChildren().stream().collect(Collectors.toMap(GeneralVO::getCode, GeneralVO::getName, (o1, o2) -> o1)));
                }
                // Series found through material codes go into the same map as those from the
                // series list. A series named in both places is stored once, and the later entry
                // wins, so its SKUs are not counted twice in the weights.
                materialSeriesMap.put(generalVO.getCode(), generalVO.getChildren() == null?new ArrayList<>():generalVO.getChildren());
            }
        }

        // A null type is treated as 1. Any other type produces no rows, so the method returns an
        // empty list.
        if (type == null) {
            type = 1;
        }

        switch (type) {
            case 1:
                //以SKU维度分摊【等比例分摊】
                for (Map.Entry<String, List<GeneralVO>> stringListEntry : materialSeriesMap.entrySet()) {
                    // A series with no child materials still gets one row at series level, with
                    // weight 1 and no material code. This is also what happens for every series
                    // when the split goes to series level.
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
        // Returning early on an empty list avoids a zero total in the divide and a failing get(0)
        // further down.
        if (CollUtil.isEmpty(skuSplitWeightVOS)){
            return skuSplitWeightVOS;
        }
        //所有物料的总的权重
        BigDecimal total = skuSplitWeightVOS.stream().map(SkuSplitWeightVO::getWeight).filter(Objects::nonNull).reduce(BigDecimal.ZERO, BigDecimal::add);
        for (SkuSplitWeightVO skuSplitWeightVO : skuSplitWeightVOS) {
            skuSplitWeightVO.setWeightNumerator(skuSplitWeightVO.getWeight());
            skuSplitWeightVO.setWeightDenominator(total);
            // Each weight is truncated to 4 places, so the parts can sum below 1. With three rows
            // of weight 1 and a total of 3, each becomes 0.3333, summing to 0.9999. The original
            // numerator and the denominator are kept so the exact fraction can still be recovered.
            skuSplitWeightVO.setWeight(skuSplitWeightVO.getWeight().divide(total, 4, RoundingMode.DOWN));
        }

        BigDecimal reduce = skuSplitWeightVOS.stream().map(SkuSplitWeightVO::getWeight).reduce(BigDecimal.ZERO, BigDecimal::add);

        //如果权重之和不为1，把差额合并到第一个
        if (reduce.compareTo(BigDecimal.ONE) != 0) {
            // The rounding remainder goes to the first row only, so the weights always add up to
            // exactly 1. In the three-row case the first row becomes 0.3334. The list is non-empty
            // at this point, so get(0) is valid.
            skuSplitWeightVOS.get(0).setWeight(skuSplitWeightVOS.get(0).getWeight().add(BigDecimal.ONE.subtract(reduce)));
        }

        return skuSplitWeightVOS;
    }


}
