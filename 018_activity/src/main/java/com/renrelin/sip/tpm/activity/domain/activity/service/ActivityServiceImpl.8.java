package com.renrelin.sip.tpm.activity.domain.activity.service;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.ObjectUtil;
import com.baomidou.mybatisplus.core.toolkit.IdWorker;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.toolkit.SqlHelper;
import com.renrelin.sip.base.entity.EntityImpl;
import com.renrelin.sip.base.service.MyBaseService;
import com.renrelin.sip.dataCenter.client.SettingRelatedClient;
import com.renrelin.sip.dataCenter.dto.CalendarFiscalInfoAndDaysDTO;
import com.renrelin.sip.dataCenter.enums.TimeDimension;
import com.renrelin.sip.dataCenter.vo.CalendarFiscalInfoAndDaysVO;
import com.renrelin.sip.model.TokenUser;
import com.renrelin.sip.sys.client.SysClient;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityInfo;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityInfoExtend;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityItem;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivitySplitTs;
import com.renrelin.sip.tpm.activity.domain.activity.repository.ActivityInfoExtendMapper;
import com.renrelin.sip.tpm.activity.domain.activity.repository.ActivityInfoMapper;
import com.renrelin.sip.tpm.activity.domain.activity.repository.ActivityItemMapper;
import com.renrelin.sip.tpm.activity.domain.activity.repository.ActivitySplitTsMapper;
import com.renrelin.sip.tpm.activity.domain.activity.strategy.ActivityDetailStrategy;
import com.renrelin.sip.tpm.activity.dto.ActivityItemDTO;
import com.renrelin.sip.tpm.activity.dto.TsSplitByDateDTO;
import com.renrelin.sip.tpm.activity.enums.ActivityStatusEnum;
import com.renrelin.sip.tpm.activity.enums.ActivityTemplateEnum;
import com.renrelin.sip.tpm.activity.vo.ActivityHisListVO;
import com.renrelin.sip.tpm.activity.vo.ActivityRepeatedlyListVO;
import com.renrelin.sip.tpm.activity.vo.SkuSplitWeightVO;
import com.renrelin.sip.utils.Asserts;
import com.renrelin.sip.utils.FeignUtil;

import jakarta.annotation.Resource;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.ImmutablePair;
import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;

@Service
public class ActivityServiceImpl extends MyBaseService<ActivityInfoMapper, ActivityInfo> implements ActivityService {

    @Resource
    private ActivityInfoExtendMapper activityInfoExtendMapper;

    @Resource
    private ActivityItemMapper activityItemMapper;

    @Resource
    private SettingRelatedClient settingRelatedClient;

    @Resource
    private ActivitySplitTsMapper activitySplitTsMapper;

    @Resource
    private ActivitySplitTsService activitySplitTsService;

    @Resource
    private SysClient sysClient;

    /** 维护 活动模板-规则实现 对应关系 */
    @Resource
    private Map<String, ActivityDetailStrategy> activityDetailMap = new ConcurrentHashMap<>();

    @Override
    public void splitTsByAggregate(List<ActivityItemDTO> activityItemList, ActivityInfo activityInfo) {
        TokenUser tokenUser = getTokenUser();
        // Existing split rows for the activity are hard-deleted first, so a rerun replaces them
        // instead of adding to them. Items that produce no rows still leave the activity with
        // none.
        activitySplitTsMapper.realDeleteByActivityId(activityInfo.getId());
        List<ActivitySplitTs> activitySplitTsAllList = new ArrayList<>();
        for (ActivityItemDTO activityItem : activityItemList) {
            List<TsSplitByDateDTO> tsSplitByDateList = activityItem.getTsSplitByDate();
            // 如果活动条款没有拆分过 就拆一下
            if(CollUtil.isEmpty(tsSplitByDateList)){
                CalendarFiscalInfoAndDaysDTO calendarFiscalInfo = new CalendarFiscalInfoAndDaysDTO(TimeDimension.MONTH,activityItem.getExpenseStartDate(), activityItem.getExpenseEndDate());
                List<CalendarFiscalInfoAndDaysVO> daysByMonthList = FeignUtil.data(settingRelatedClient.getFiscalInfoAndDays(calendarFiscalInfo));
                int totalDays = daysByMonthList.stream().map(CalendarFiscalInfoAndDaysVO::getDays).reduce(0,Integer::sum);

                BigDecimal amountWithTax = activityItem.getAmountWithTax();
                BigDecimal amountWithoutTax = activityItem.getAmountWithoutTax();
                for (CalendarFiscalInfoAndDaysVO calendarFiscalInfoAndDaysVO : daysByMonthList) {
                    // Each month gets amount × days / totalDays, rounded DOWN to 2 decimals.
                    // Example: 100.00 over 31 and 30 days gives 50.81 and 49.18. Unlike
                    // calculateItemTs, the remainder (0.01 here) is not added back to any month.
                    // totalDays of zero (an empty calendar reply) would make divide throw
                    // ArithmeticException.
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
                // When both ranges are set, the series range wins, because its result overwrites
                // the material range result.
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
                // yearMonth must be a numeric string, or parseInt throws NumberFormatException.
                activitySplitTs.setExpenseYearMonth(Integer.parseInt(tsSplitByDateDTO.getYearMonth()));
                activitySplitTs.setExpenseTypeCode(activityItem.getExpenseTypeCode());
                activitySplitTs.setOperationUser(tokenUser);
                activitySplitTs.setBrandSideRadio(activityItem.getBrandSideRadio());

                // 如果有物料系列 或 物料 保存
                if(CollUtil.isNotEmpty(skuSplitWeight)){
                    BigDecimal totalAmountWithTax = BigDecimal.ZERO;
                    BigDecimal totalAmountWithoutTax = BigDecimal.ZERO;
                    // Marks where this period's SKU rows begin in the shared list, so the
                    // remainder fix only touches this batch.
                    int batchStart = activitySplitTsAllList.size();
                    for (SkuSplitWeightVO skuSplitWeightVO : skuSplitWeight) {
                        BigDecimal tsWithTax = skuSplitWeightVO.calcTs(tsSplitByDateDTO.getTsWithTax());
                        BigDecimal tsWithoutTax = skuSplitWeightVO.calcTs(tsSplitByDateDTO.getTsWithoutTax());

                        ActivitySplitTs activitySplitTsBySku = new ActivitySplitTs();
                        // Copies the shared header fields. Id, amounts and SKU codes are then set
                        // per row, so each SKU row is a separate record with its own generated id.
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

    @Override
    public ActivityItemDTO calculateItemTs(ActivityItemDTO activityItemDTO) {
        // 计算条款的总促销费用
        ActivityItem activityItem = new ActivityItem();
        BeanUtils.copyProperties(activityItemDTO, activityItem);
        // With an item code, the stored item is loaded, either by id or by code, and its own
        // fields are used in place of the request. Only the sales forecast comes from the request.
        if(StringUtils.isNotBlank(activityItemDTO.getActivityItemCode())){
            if(activityItemDTO.getId() != null)
                activityItem = activityItemMapper.selectById(activityItem.getId());
            else{ // 无id时按条款号查询
                List<ActivityItem> activityItems = activityItemMapper.selectListByItemCodes(Arrays.asList(activityItemDTO.getActivityItemCode()));
                // Fails when no item matches the code. With several matches, the first one is
                // used.
                Asserts.fail(CollUtil.isEmpty(activityItems), "活动条款号不存在");
                activityItem = activityItems.get(0);
            }
            // 销量预测使用传入的值进行计算
            activityItem.setSalesForecast(activityItemDTO.getSalesForecast());
        }
        // Looks up the strategy by the template name of the item's template code. An unknown code,
        // or a template with no registered strategy bean, fails here. The pair holds the with-tax
        // amount on the left and the without-tax amount on the right.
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
                    // Rescales each stored period by its share of the old item total times the new
                    // total. The with-tax share is kept to 6 decimals with HALF_DOWN, and both
                    // results are truncated to 2 decimals. A zero stored total makes the with-tax
                    // divide throw.
                    tsSplitByDateDTO.setTsWithTax(tsSplitByDateDTO.getTsWithTax().divide(activityItem.getAmountWithTax(),6, RoundingMode.HALF_DOWN).multiply(tsWithTax).setScale(2,RoundingMode.DOWN));
                    BigDecimal tsSlitWithoutTax =  cn.hutool.core.util.NumberUtil.div(tsSplitByDateDTO.getTsWithoutTax(), activityItem.getAmountWithoutTax()).multiply(tsWithoutTax).setScale(2, RoundingMode.DOWN);
                    tsSplitByDateDTO.setTsWithoutTax(tsSlitWithoutTax);
                    totalAmountWithTax = totalAmountWithTax.add(tsSplitByDateDTO.getTsWithTax());
                    totalAmountWithoutTax = totalAmountWithoutTax.add(tsSplitByDateDTO.getTsWithoutTax());
                }

                // 四舍五入把差值加到第一期
                if(totalAmountWithTax.compareTo(tsWithTax) < 0)
                    tsSplitByDateList.get(0).setTsWithTax(tsSplitByDateList.get(0).getTsWithTax().add(tsWithTax.subtract(totalAmountWithTax)));
                if(totalAmountWithoutTax.compareTo(tsWithoutTax) < 0)
                    tsSplitByDateList.get(0).setTsWithoutTax(tsSplitByDateList.get(0).getTsWithoutTax().add(tsWithoutTax.subtract(totalAmountWithoutTax)));
            } else {
                tsSplitByDateList = new ArrayList<TsSplitByDateDTO>();
                // First split: prorated by fiscal days per month, like splitTsByAggregate, but
                // here the remainder goes to the first month.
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
            activityItemDTO.setTsSplitByDate(tsSplitByDateList);
        }
        return activityItemDTO;
    }

    @Override
    public boolean isDateBack(ActivityInfo activityInfo) {
        //查询是否允许倒签
        String param = FeignUtil.data(sysClient.getParamValueByCode("dateBack"));

        //默认是否倒签
        boolean dateBack = activityInfo.getExpenseStartDate().isBefore(LocalDate.now());
        if(ObjectUtil.isNotEmpty(activityInfo.getId())){
            // Assumes the id exists. A missing row makes dbInfo null and the next line throws.
            ActivityInfo dbInfo = baseMapper.selectOne(Wrappers.<ActivityInfo>lambdaQuery()
                    .eq(EntityImpl::getId, activityInfo.getId()));
            // For an approved or changed activity, a stored back-date flag is kept. Otherwise it
            // is re-evaluated only if the stored start date was still in the future.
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

    @Override
    public Boolean updateAuditRemark(Long activityId, String auditRemark) {
        // Updates only the audit remark on the extend row that shares the activity's id. Returns
        // false when no row matched.
        ActivityInfoExtend activityInfoExtend = new ActivityInfoExtend();
        activityInfoExtend.setId(activityId);
        activityInfoExtend.setAuditRemark(auditRemark);
        return SqlHelper.retBool(activityInfoExtendMapper.updateById(activityInfoExtend));
    }

    @Override
    public List<ActivityHisListVO> queryHisList(Long activityId) {
        ActivityInfo activityInfo = baseMapper.selectById(activityId);
        // Nulls are passed as empty strings. The sold-to code is passed twice, in the first and
        // third positions.
        List<ActivityHisListVO> activityHisListVOS = baseMapper.queryHisList(activityInfo.getSoldToCode() == null ? "" : activityInfo.getSoldToCode(), activityInfo.getAccountGroupCode() == null ? "" : activityInfo.getAccountGroupCode(), activityInfo.getSoldToCode() == null ? "" : activityInfo.getSoldToCode());
        // Drops the current activity from its own history.
        activityHisListVOS = activityHisListVOS.stream().filter(item -> !item.getId().equals(activityId)).collect(Collectors.toList());
        for (ActivityHisListVO activityHisListVO : activityHisListVOS) {
            // Ratio is the without-tax amount as a percentage of the sales forecast, to 2
            // decimals, and 0 when the forecast is null or zero. Example: 500 / 10000 gives 5.00.
            activityHisListVO.setRatio(activityHisListVO.getSalesForecast() == null || activityHisListVO.getSalesForecast().compareTo(BigDecimal.ZERO) == 0  ? BigDecimal.ZERO : activityHisListVO.getAmountWithoutTax().multiply(new BigDecimal(100)).divide(activityHisListVO.getSalesForecast(), 2, RoundingMode.HALF_UP));
        }
        return activityHisListVOS;
    }

    @Override
    public List<ActivityRepeatedlyListVO> queryRepeatedlyActivityList(Long activityId) {
        // The loaded activity is not used, and the result is always an empty list.
        ActivityInfo activityInfo = baseMapper.selectById(activityId);
        return new ArrayList<>();
    }
}
