/*
 * Keeps a single financial period setting and reads the activity, payment and accrual periods from
 * it. saveData replaces any stored rows with the new one inside one transaction. The readers pick
 * the row with the largest business zone bitmap. When no row is stored, getActivityFinancialPeriod
 * falls back to the current calendar year-month as a yyyyMM number, info asks the data-center
 * calendar service for today's fiscal year-month, and infoForWeb returns an empty view object.
 */
package com.renrelin.sip.tpm.activity.domain.accrualSplit.service;

import cn.hutool.core.collection.CollUtil;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.renrelin.sip.base.service.MyBaseService;
import com.renrelin.sip.dataCenter.client.SettingRelatedClient;
import com.renrelin.sip.dataCenter.vo.CalendarVO;
import com.renrelin.sip.tpm.activity.domain.accrualSplit.entity.ActivityFinancialPeriodSetting;
import com.renrelin.sip.tpm.activity.domain.accrualSplit.repository.ActivityFinancialPeriodSettingMapper;
import com.renrelin.sip.tpm.activity.vo.ActivityFinancialPeriodSettingVO;
import com.renrelin.sip.utils.FeignUtil;

import jakarta.annotation.Resource;

import java.time.LocalDate;
import java.util.List;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 活动相关期间设置业务层实现类
 */
@Service
public class ActivityFinancialPeriodSettingServiceImpl extends MyBaseService<ActivityFinancialPeriodSettingMapper, ActivityFinancialPeriodSetting> implements ActivityFinancialPeriodSettingService {

    /**
     * Used only by info, to get a fallback period when no setting is stored.
     */
    @Resource
    private SettingRelatedClient settingRelatedClient;

    @Override
    @Transactional
    public Boolean saveData(ActivityFinancialPeriodSetting activityFinancialPeriodSetting) {
        // 现在保存的永远只有一条
        if(baseMapper.selectCount(Wrappers.<ActivityFinancialPeriodSetting>lambdaQuery()) > 0){
            // This matches only rows with deleted = 0. Because the delete and the insert share one
            // transaction, a runtime failure in the insert rolls the delete back and leaves the
            // old row in place.
            baseMapper.delete(Wrappers.<ActivityFinancialPeriodSetting>lambdaQuery()
                    .eq(ActivityFinancialPeriodSetting::getDeleted, 0));
        }
        return baseMapper.insert(activityFinancialPeriodSetting, getTokenUser()) > 0;
    }

    @Override
    public Integer getActivityFinancialPeriod() {
        // Orders by business zone bitmap descending, and the raw limit 1 keeps selectOne from ever
        // receiving more than one row.
        ActivityFinancialPeriodSetting activityFinancialPeriodSetting = baseMapper.selectOne(Wrappers.<ActivityFinancialPeriodSetting>lambdaQuery()
                .eq(ActivityFinancialPeriodSetting::getDeleted, 0)
                .orderByDesc(ActivityFinancialPeriodSetting::getBusinessZoneBitmap)
                .last("limit 1"));

        if(activityFinancialPeriodSetting != null){
            return activityFinancialPeriodSetting.getActivityFinancialPeriod();
        }else {
            // Multiplying the year by 100 leaves the month in the last two digits, so month 7
            // becomes 07 after the four-digit year.
            return LocalDate.now().getYear() * 100 + LocalDate.now().getMonthValue();
        }
    }

    @Override
    public ActivityFinancialPeriodSettingVO info() {
        // Uses the same ordering as getActivityFinancialPeriod, so element 0 is the row with the
        // highest business zone bitmap.
        List<ActivityFinancialPeriodSetting> activityFinancialPeriodSettings = baseMapper.selectList(Wrappers.<ActivityFinancialPeriodSetting>lambdaQuery()
                .orderByDesc(ActivityFinancialPeriodSetting::getBusinessZoneBitmap));
        if(CollUtil.isEmpty(activityFinancialPeriodSettings)){
            ActivityFinancialPeriodSettingVO activityFinancialPeriodSettingVO = new ActivityFinancialPeriodSettingVO();
            LocalDate date=LocalDate.now();
            // FeignUtil.data unwraps the calendar service response. The fiscal year-month it
            // returns fills all three periods and can differ from the plain calendar year-month
            // that getActivityFinancialPeriod uses.
            CalendarVO data = FeignUtil.data(settingRelatedClient.getCalendarByLocalDate(date));
            activityFinancialPeriodSettingVO.setActivityFinancialPeriod(data.getFiscalYearMonth());
            activityFinancialPeriodSettingVO.setPaymentFinancialPeriod(data.getFiscalYearMonth());
            activityFinancialPeriodSettingVO.setAccrualFinancialPeriod(data.getFiscalYearMonth());
            return activityFinancialPeriodSettingVO;
        }else {
            return activityFinancialPeriodSettings.get(0).toVO();
        }
    }

    @Override
    public ActivityFinancialPeriodSettingVO infoForWeb() {
        List<ActivityFinancialPeriodSetting> activityFinancialPeriodSettings = baseMapper.selectList(Wrappers.<ActivityFinancialPeriodSetting>lambdaQuery()
                .orderByDesc(ActivityFinancialPeriodSetting::getBusinessZoneBitmap));
        if(CollUtil.isEmpty(activityFinancialPeriodSettings)){
            // Unlike info, this computes no fallback period, so the web selector gets a view
            // object with no periods filled in when nothing is saved.
            return new ActivityFinancialPeriodSettingVO();
        }else {
            return activityFinancialPeriodSettings.get(0).toVO();
        }
    }
}
