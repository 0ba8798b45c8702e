package com.renrelin.sip.tpm.activity.domain.activity.service;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.map.MapUtil;
import cn.hutool.json.JSONUtil;
import com.renrelin.sip.base.entity.EntityImpl;
import com.renrelin.sip.base.service.MyBaseService;
import com.renrelin.sip.dataCenter.client.MaterialRelatedClient;
import com.renrelin.sip.dataCenter.client.MaterialSeriesClient;
import com.renrelin.sip.dataCenter.dto.MaterialQueryDTO;
import com.renrelin.sip.dataCenter.dto.MaterialTagScopeDTO;
import com.renrelin.sip.dataCenter.vo.MaterialSeriesScopeVO;
import com.renrelin.sip.dataCenter.vo.MaterialTagScopeVO;
import com.renrelin.sip.dataCenter.vo.MaterialVO;
import com.renrelin.sip.dataCenter.vo.StoreVO;
import com.renrelin.sip.dataCenter.vo.TagVO;
import com.renrelin.sip.tpm.activity.application.ActivityDataSupportService;
import com.renrelin.sip.tpm.activity.domain.accrualSplit.entity.ActivityFinancialAccrual;
import com.renrelin.sip.tpm.activity.domain.accrualSplit.repository.ActivityFinancialAccrualSplitMapper;
import com.renrelin.sip.tpm.activity.domain.accrualSplit.service.ActivityFinancialPeriodSettingService;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityInfo;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityItem;
import com.renrelin.sip.tpm.activity.domain.activity.repository.ActivityInfoMapper;
import com.renrelin.sip.tpm.activity.domain.activity.repository.ActivityItemMapper;
import com.renrelin.sip.tpm.activity.dto.ActivityClosureDTO;
import com.renrelin.sip.tpm.activity.dto.query.ActivityItemClosureQuery;
import com.renrelin.sip.tpm.activity.enums.AccrualOperationTypeEnum;
import com.renrelin.sip.tpm.activity.enums.AccrualTypeEnum;
import com.renrelin.sip.tpm.activity.enums.ActivityStatusEnum;
import com.renrelin.sip.tpm.activity.enums.ClosureStatusEnum;
import com.renrelin.sip.tpm.activity.enums.MaterialSelectEnum;
import com.renrelin.sip.tpm.activity.vo.ActivityStoreVO;
import com.renrelin.sip.tpm.activity.vo.MaterialSeriesScopeRangeVO;
import com.renrelin.sip.tpm.activity.vo.ProjectMaterialVO;
import com.renrelin.sip.tpm.activity.vo.ProjectTagVO;
import com.renrelin.sip.tpm.activity.vo.activity.ActivityClosureItemDetailVO;
import com.renrelin.sip.tpm.activity.vo.activity.ActivityItemMonthSplitVO;
import com.renrelin.sip.utils.FeignUtil;
import com.renrelin.sip.vo.PageResult;

import jakarta.annotation.Resource;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;

@Service
public class ActivityServiceImpl extends MyBaseService<ActivityInfoMapper, ActivityInfo> implements ActivityService {

    @Resource
    private ActivityItemMapper activityItemMapper;
    @Resource
    private ActivityFinancialAccrualSplitMapper activityFinancialAccrualSplitMapper;
    @Resource
    private MaterialRelatedClient materialRelatedClient;
    @Resource
    private MaterialSeriesClient materialSeriesClient;
    @Resource
    ActivityDataSupportService activityDataSupportService;

    @Resource
    private ActivityFinancialPeriodSettingService activityFinancialPeriodSettingService;


    /**
     * 查询门店列表
     *
     * @param query 门店收录查询条件
     * @return 门店列表
     */
    @Override
    public Map<String,List<ActivityStoreVO>> getActivityStoreList(ActivityItemClosureQuery query) {
        List<ActivityClosureItemDetailVO> activityClosureItemDetailList = activityItemMapper.selectActivityItemClosureDetail(query);
        if (CollectionUtils.isEmpty(activityClosureItemDetailList)) {
            return MapUtil.newHashMap();
        }
        Map<String,List<ActivityStoreVO>> map = MapUtil.newHashMap();
        for (ActivityClosureItemDetailVO activityClosureItemDetailVO : activityClosureItemDetailList){
            // Each detail row makes its own store lookup. Rows with no stores are left out of the
            // map, and a later row with the same item code replaces an earlier one.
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
        // Brand, category and sub-category selections all resolve through the series scope
        // service. The JSON round trip copies matching field names into the range view.
        if (Arrays.asList(MaterialSelectEnum.BRAND.getCode(), MaterialSelectEnum.CATEGORY.getCode(), MaterialSelectEnum.SUB_CATEGORY.getCode()).contains(activityItemVO.getMaterialTagType())) {
            List<MaterialSeriesScopeVO> data = FeignUtil.data(materialSeriesClient.selectMaterialScopeData(activityItemVO.getMaterialTagType(), activityItemVO.getMaterialSeriesRange()));
            List<MaterialSeriesScopeRangeVO> rangeVOS = data.stream().map(e -> {
                String s = JSONUtil.toJsonStr(e);
                return JSONUtil.toBean(s, MaterialSeriesScopeRangeVO.class);
            }).collect(Collectors.toList());
            activityItemVO.setMaterialSeriesRangeObjList(rangeVOS);
        } else if (MaterialSelectEnum.SKU.getCode().equals(activityItemVO.getMaterialTagType())) {
            MaterialQueryDTO materialQueryDTO = new MaterialQueryDTO();
            // Pagination is disabled so that every code in the material range comes back in one
            // result.
            materialQueryDTO.nonPagination();
            materialQueryDTO.setMaterialCodeList(activityItemVO.getMaterialRange());

            PageResult<MaterialVO> pageResult = FeignUtil.data(materialRelatedClient.materialList(materialQueryDTO));

            List<ProjectMaterialVO> voList = pageResult.getDatas().stream().map(e -> {
                String s = JSONUtil.toJsonStr(e);
                return JSONUtil.toBean(s, ProjectMaterialVO.class);
            }).collect(Collectors.toList());
            activityItemVO.setMaterialObjList(voList);
        } else if (MaterialSelectEnum.TAG.getCode().equals(activityItemVO.getMaterialTagType()) && CollUtil.isNotEmpty(activityItemVO.getMaterialTag())) {

            // An empty scope DTO requests the full tag scope, which is then narrowed to the item's
            // selected tag ids. Personal tags are appended only when the service returns any.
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
        // An empty request returns false. Any non-empty request returns true whatever the type.
        if (CollUtil.isEmpty(list)) {
            return false;
        }
        List<String> activityItemCodes = list.stream().map(ActivityClosureDTO::getActivityItemCode).distinct().collect(Collectors.toList());
        Map<String, List<ActivityFinancialAccrual>> activityFinancialAccrualMap = activityFinancialAccrualSplitMapper.selectListByActivityItemCodeAndExpenseYearMonthForColsure(activityItemCodes,null).stream().collect(Collectors.groupingBy(ActivityFinancialAccrual::getActivityItemCode));
        List<String> finalActivityItemCodes = list.stream().filter(item -> Boolean.TRUE.equals(item.getIsFinal())).map(ActivityClosureDTO::getActivityItemCode).distinct().collect(Collectors.toList());
        List<ActivityItem> activityItemList = activityItemMapper.selectListByItemCodes(activityItemCodes);
        // Apply and revoke change only the closure status of items flagged final and write no
        // accrual rows. Items not flagged final are left as they are on these paths.
        if("apply".equals(type)){//申请结案 只更新为申请状态
            updateClosureStatus(true,finalActivityItemCodes);
        }else if("revoke".equals(type)){//撤回
            updateClosureStatus(false,finalActivityItemCodes);
        } else {
            // The period setting is read only on the closure path and becomes the default
            // financial month for every inserted row.
            Integer activityFinancialPeriod = activityFinancialPeriodSettingService.info().getActivityFinancialPeriod();
            for (ActivityItem activityItem : activityItemList){

                // An item flagged final in any of its rows is marked fully closed. Every other
                // item in the request is marked partially closed, even if it was fully closed
                // before.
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
                List<ActivityFinancialAccrual> activityFinancialAccruals = activityFinancialAccrualMap.get(entry.getKey());
                if (CollUtil.isNotEmpty(activityFinancialAccruals)) {
                    // 排序 按照费用年月排序
                    activityFinancialAccruals.sort(Comparator.comparing(ActivityFinancialAccrual::getExpenseYearMonth));
                    for (ActivityFinancialAccrual activityFinancialAccrual : activityFinancialAccruals) {
                        ActivityClosureDTO activityClosureDTO = activityClosureDTOMap.get(activityFinancialAccrual.getExpenseYearMonth());
                        // A missing month or a non-positive closure amount produces no rows and
                        // leaves that month's remaining accrual untouched, so a final closure
                        // later releases it in full.
                        if (activityClosureDTO == null || activityClosureDTO.getClosureWithTaxAmount().compareTo(BigDecimal.ZERO) <= 0) {
                            // 为空或结案金额小于等于0 跳过
                            continue;
                        }
                        //生成一条计提数据、一条冲回数据
                        List<ActivityFinancialAccrual> generateData = generateActivityFinancialAccrual(activityFinancialAccrual, activityClosureDTO,activityFinancialPeriod);
                        totalList.addAll(generateData);

                        // When closure exceeds the month's accrual, the excess is booked as a
                        // positive supplement and the month's remainder drops to zero. For
                        // example, accrual 100 and closure 130 give a supplement of 30 and a
                        // remainder of 0. Otherwise the remainder is accrual minus closure, such
                        // as 100 - 70 = 30.
                        if(activityClosureDTO.getClosureWithTaxAmount().compareTo(activityFinancialAccrual.getPlanTsWithTax()) > 0){
                            // 如果结案金额大于计提金额，需要生成补充数据
                            ActivityFinancialAccrual supplement = new ActivityFinancialAccrual();
                            BeanUtils.copyProperties(activityFinancialAccrual,supplement);
                            supplement.setPlanTsWithTax(activityClosureDTO.getClosureWithTaxAmount().subtract(activityFinancialAccrual.getPlanTsWithTax()));
                            supplement.setPlanTsWithoutTax(activityClosureDTO.getClosureWithoutTaxAmount().subtract(activityFinancialAccrual.getPlanTsWithoutTax()));
                            supplement.setOperationType(AccrualOperationTypeEnum.CLOSURE.getCode());
                            supplement.setAccrualType(AccrualTypeEnum.SUPPLEMENT.getCode());
                            totalList.add(supplement);
                            // supplementList collects only the excess amounts, and their sum must
                            // be offset against other months' remainders further down.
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
                        // With-tax and without-tax totals are reduced in step. Only the with-tax
                        // figure decides the branch taken, so the without-tax figures follow it
                        // even if their ratio differs.
                        BigDecimal planTsWithTax = supplementList.stream().map(ActivityFinancialAccrual::getPlanTsWithTax).reduce(BigDecimal.ZERO, BigDecimal::add);
                        BigDecimal planTsWithoutTax = supplementList.stream().map(ActivityFinancialAccrual::getPlanTsWithoutTax).reduce(BigDecimal.ZERO, BigDecimal::add);
                        //fifo
                        for (ActivityFinancialAccrual activityFinancialAccrual : activityFinancialAccruals) {
                            if (activityFinancialAccrual.getPlanTsWithTax().compareTo(BigDecimal.ZERO) > 0) {
                                ActivityFinancialAccrual supplement = new ActivityFinancialAccrual();
                                BeanUtils.copyProperties(activityFinancialAccrual,supplement);
                                supplement.setOperationType(AccrualOperationTypeEnum.CLOSURE.getCode());
                                supplement.setAccrualType(AccrualTypeEnum.SUPPLEMENT.getCode());
                                // When the remainder is smaller than the excess still left, the
                                // whole remainder is cancelled and the loop moves on. When the
                                // remainder is equal or larger, it absorbs the rest of the excess
                                // and the loop stops.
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
                totalList.forEach(item -> {
                    item.setOperationUser(getTokenUser());
                    // Rows copied from an existing accrual keep its financial month. Only rows
                    // without one take the current setting.
                    if(item.getFinancialYearMonth() == null){
                        item.setFinancialYearMonth(activityFinancialPeriod);
                    }
                });
                activityFinancialAccrualSplitMapper.insertBatch(totalList);
            }
            // 更新活动状态,如果当前活动的所有明细为全部结案,则更新活动状态
            List<Long> activityIds = activityItemList.stream().map(ActivityItem::getActivityId).distinct().collect(Collectors.toList());
            // The merge function keeps the first row if ids repeat, which stops toMap from
            // throwing on duplicate keys.
            Map<Long, ActivityInfo> activityInfoMap = baseMapper.selectBatchIds(activityIds).stream().collect(Collectors.toMap(EntityImpl::getId, Function.identity(),(v1,v2)->v1));
            for (ActivityInfo activityInfo : activityInfoMap.values()){
                List<ActivityItem> activityItems = activityItemMapper.selectByActivityId(activityInfo.getId());
                // An activity becomes concluded only when every one of its items is fully closed.
                // An activity with no items at all also counts as concluded. Items left partially
                // closed keep the activity status unchanged.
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
     * The true-up and the reverse row carry equal and opposite closure amounts, so together they
     * net to zero. Only the true-up row carries the closure sales amount as baseGs, while the
     * reverse row keeps the base copied from the accrual. The period argument is not used here,
     * and the financial month is filled in later.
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
}
