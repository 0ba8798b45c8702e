/*
 * Runs the monthly financial close for a business unit and records each step in the monthly log.
 * start and end move the three fiscal periods held in ActivityFinancialPeriodSetting, reading
 * natural and fiscal calendars from SettingRelatedClient, while saveFinancialPeriod writes the
 * periods directly. The accrual actions write a pending log entry and then call the accrual split
 * service; the two ERP actions only write a log entry. calendarList returns the next three fiscal
 * months from today as year*100+month numbers, querying a second calendar window when the first
 * has too few.
 */
package com.renrelin.sip.tpm.activity.application.impl;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.map.BiMap;
import cn.hutool.core.util.StrUtil;

import com.renrelin.sip.base.service.BaseApplicationService;
import com.renrelin.sip.config.BusinessZoneProperties;
import com.renrelin.sip.dataCenter.client.SettingRelatedClient;
import com.renrelin.sip.dataCenter.dto.CalendarDTO;
import com.renrelin.sip.dataCenter.dto.CalendarSplitDaysDTO;
import com.renrelin.sip.dataCenter.vo.CalendarSplitDaysVO;
import com.renrelin.sip.dataCenter.vo.CalendarVO;
import com.renrelin.sip.i18n.I18nUtil;
import com.renrelin.sip.model.BaseQueryDTO;
import com.renrelin.sip.tpm.activity.application.ActivityFinancialPeriodSettingApiService;
import com.renrelin.sip.tpm.activity.domain.accrualSplit.entity.ActivityFinancialPeriodSetting;
import com.renrelin.sip.tpm.activity.domain.accrualSplit.service.ActivityFinancialAccrualSplitService;
import com.renrelin.sip.tpm.activity.domain.accrualSplit.service.ActivityFinancialMonthlyLogService;
import com.renrelin.sip.tpm.activity.domain.accrualSplit.service.ActivityFinancialPeriodSettingService;
import com.renrelin.sip.tpm.activity.dto.ActivityFinancialPeriodSettingDTO;
import com.renrelin.sip.tpm.activity.enums.OperationTypeEnum;
import com.renrelin.sip.tpm.activity.vo.ActivityFinancialMonthlyLogVO;
import com.renrelin.sip.tpm.activity.vo.ActivityFinancialPeriodSettingVO;
import com.renrelin.sip.utils.Asserts;
import com.renrelin.sip.utils.FeignUtil;
import com.renrelin.sip.utils.RedisUtils;
import com.renrelin.sip.vo.PageResult;

import jakarta.annotation.Resource;

import java.text.MessageFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * @desc    : 月结等操作
 */
@Service
public class ActivityFinancialPeriodSettingApiServiceImpl extends BaseApplicationService implements ActivityFinancialPeriodSettingApiService {

    @Resource
    private ActivityFinancialPeriodSettingService activityFinancialPeriodSettingService;

    @Resource
    private ActivityFinancialMonthlyLogService activityFinancialMonthlyLogServiceImpl;

    @Resource
    private SettingRelatedClient settingRelatedClient;

    @Resource
    private ActivityFinancialAccrualSplitService activityFinancialAccrualSplitServiceImpl;

    @Resource
    private RedisUtils redisUtils;

    @Resource
    private BusinessZoneProperties businessZoneProperties;

    /**
     * 发送反向计提至ERP（记录操作日志）
     * @return 操作名称
     */
    @Override
    public String sendReverseAccrualToERP() {
        // Only a log entry is written here; no other call is made, and the operation name is
        // returned as the result.
        activityFinancialMonthlyLogServiceImpl.insert(OperationTypeEnum.SEND_REVERSE_ACCRUAL_TO_ERP,OperationTypeEnum.SEND_REVERSE_ACCRUAL_TO_ERP.getCode());
        return "sendReverseAccrualToERP";
    }

    /**
     * 按 sellout 生成计提
     * @return 操作名称
     */
    @Override
    public String generateAccrualBySellout() {
        // The pending log entry is written before the generation call; the POS and shipment
        // actions below follow the same order.
        activityFinancialMonthlyLogServiceImpl.insert(OperationTypeEnum.GENERATE_ACCRUAL_BY_SELLOUT,OperationTypeEnum.GENERATE_ACCRUAL_BY_SELLOUT.getCode(),"pending");
        activityFinancialAccrualSplitServiceImpl.generateAccrualBySellout();
        return "generateAccrualBySellout";
    }

    /**
     * 按 POS 生成计提
     * @return 操作名称
     */
    @Override
    public String generateAccrualByPos() {
        activityFinancialMonthlyLogServiceImpl.insert(OperationTypeEnum.GENERATE_ACCRUAL_BY_POS,OperationTypeEnum.GENERATE_ACCRUAL_BY_POS.getCode(),"pending");
        activityFinancialAccrualSplitServiceImpl.generateAccrualByPos();
        return "generateAccrualByPos";
    }

    /**
     * 按发货生成计提
     * @return 操作名称
     */
    @Override
    public String generateAccrualByShipment() {
        activityFinancialMonthlyLogServiceImpl.insert(OperationTypeEnum.GENERATE_ACCRUAL_BY_SHIPMENT,OperationTypeEnum.GENERATE_ACCRUAL_BY_SHIPMENT.getCode(),"pending");
        activityFinancialAccrualSplitServiceImpl.generateAccrualByShipment();
        return "generateAccrualByShipment";
    }

    /**
     * 发送计提至ERP（记录操作日志）
     * @return 操作名称
     */
    @Override
    public String sendAccrualToERP() {
        activityFinancialMonthlyLogServiceImpl.insert(OperationTypeEnum.SEND_ACCRUAL_TO_ERP,OperationTypeEnum.SEND_ACCRUAL_TO_ERP.getCode());
        return "sendAccrualToERP";
    }

    /**
     * @desc 基础数据
     * @param activityFinancialPeriodSettingDTO 入参
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public Boolean saveFinancialPeriod(ActivityFinancialPeriodSettingDTO activityFinancialPeriodSettingDTO) {
        ActivityFinancialPeriodSetting activityFinancialPeriodSetting = new ActivityFinancialPeriodSetting();
        activityFinancialPeriodSetting.setAccrualFinancialPeriod(activityFinancialPeriodSettingDTO.getAccrualFinancialPeriod());
        activityFinancialPeriodSetting.setActivityFinancialPeriod(activityFinancialPeriodSettingDTO.getActivityFinancialPeriod());
        activityFinancialPeriodSetting.setPaymentFinancialPeriod(activityFinancialPeriodSettingDTO.getPaymentFinancialPeriod());

        // Unlike the other actions, this log entry stores the enum's message rather than its code.
        // The method rolls back on any exception, including one from saveData.
        activityFinancialMonthlyLogServiceImpl.insert(OperationTypeEnum.SAVE_FINANCIAL_PERIOD_SETTING,OperationTypeEnum.SAVE_FINANCIAL_PERIOD_SETTING.getMessage());
        return activityFinancialPeriodSettingService.saveData(activityFinancialPeriodSetting);
    }

    /**
     * @desc 基础数据信息
     */
    @Override
    public ActivityFinancialPeriodSettingVO info(Long businessZoneId) {
        // The token lookup for the given zone runs before reading, but its result is not used;
        // infoForWeb itself takes no zone.
        getTokenUserWithBuId(businessZoneId);
        return activityFinancialPeriodSettingService.infoForWeb();
    }

    /**
     * @desc 月结日志列表
     */
    @Override
    public PageResult<ActivityFinancialMonthlyLogVO> logList(BaseQueryDTO baseQueryDTO) {
        return activityFinancialMonthlyLogServiceImpl.logList(baseQueryDTO);
    }

    @Override
    public List<Integer> calendarList() {
        // Three fiscal months are returned. Each is encoded as year*100+month, so month 3 of year
        // Y becomes Y*100+3 and later months always compare greater.
        final int size = 3;
        Integer year = LocalDate.now().getYear();
        Integer month = LocalDate.now().getMonthValue();
        //查询财月日历，查不到表示数据没有，或者请求失败
        CalendarSplitDaysDTO calendarSplitDaysDTO = new CalendarSplitDaysDTO();
        // An empty query DTO is sent, so the calendar service chooses the window it returns; an
        // empty result fails the request.
        List<CalendarSplitDaysVO> data = settingRelatedClient.getCalendarfiscalInfo(calendarSplitDaysDTO).getData();
        List<Integer> list = new ArrayList<>();
        Asserts.fail(CollUtil.isEmpty(data),"数据不存在");
        //根据月份正序排序
        Collections.sort(data, (o1, o2) -> (o1.getYear() * 100 + o1.getMonth()) - (o2.getYear() * 100 + o2.getMonth()));
        for (CalendarSplitDaysVO datum : data) {
            // Only months at or after the current year and month count, and the size check stops
            // the scan once three are collected.
            if(datum.getYear()*100+datum.getMonth() >= year*100+month){
                list.add(datum.getYear()*100+datum.getMonth());
            }
            if(list.size() >= size){
                break;
            }
        }
        // When the first window yields fewer than three months, the calendar is queried again for
        // the month five months ahead. The earliest entries of that sorted result fill the
        // remaining slots, so with one month found, two more are taken.
        if(list.size() < size){
            LocalDate plusDate = LocalDate.now().plusMonths(5);
            calendarSplitDaysDTO.setYear(plusDate.getYear());
            calendarSplitDaysDTO.setMonth(plusDate.getMonthValue());
            //按五个月后的日期再次查询
            List<CalendarSplitDaysVO> nextDates = settingRelatedClient.getCalendarfiscalInfo(calendarSplitDaysDTO).getData();
            Asserts.fail(CollUtil.isEmpty(nextDates),"数据不存在");
            //根据月份正序排序
            Collections.sort(nextDates, (o1, o2) -> (o1.getYear() * 100 + o1.getMonth()) - (o2.getYear() * 100 + o2.getMonth()));
            int missing = size - list.size();
            for (int i = 0; i < missing ; i++) {
                list.add(nextDates.get(i).getYear()*100+nextDates.get(i).getMonth());
            }
        }
        return list;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Boolean start(Long businessZoneId) {
        // The unit name doubles as a validity check: an id missing from the configured name map
        // gives a blank name and fails. The name also prefixes later error and log messages.
        BiMap<Long, String> buNameMap = businessZoneProperties.getBuNameMap();
        String buName = buNameMap.get(businessZoneId);
        Asserts.fail(StrUtil.isBlank(buName),"bu无效");
        getTokenUserWithBuId(businessZoneId);
        // dayParam picks the close day as the entry dayParam+1 from the end of the natural
        // calendar, and it also fills the placeholder in the too-short message.
        Integer dayParam = 2;
        List<ActivityFinancialPeriodSetting> list = activityFinancialPeriodSettingService.list();
        //获取实际时间的月结时间
        List<CalendarVO> calendarVOList = FeignUtil.data(settingRelatedClient.queryNaturalTime(new CalendarDTO()));
        String message = I18nUtil.getMessage("财月天数小于{0}天");
        String format = MessageFormat.format(message, dayParam);
        Asserts.fail(calendarVOList.size() < 2,buName+format);
        //取出实际时间的倒数第 dayParam+1 天，用于判断月结时间
        CalendarVO calendarVO = calendarVOList.get(calendarVOList.size() - dayParam - 1);
        //判断当前时间为月结时间
        if (calendarVO.getDate().equals(LocalDate.now())){
            // Closing proceeds when no setting exists yet, or when the stored activity period is
            // not after the close day's fiscal month. A later stored period means a close already
            // ran for this month, and the request fails as a repeat.
            if(CollUtil.isEmpty(list) || list.get(0).getActivityFinancialPeriod().compareTo(calendarVO.getFiscalYearMonth())<=0){
                ActivityFinancialPeriodSetting activityFinancialPeriodSetting = new ActivityFinancialPeriodSetting();
                //取出最后一天日历的下一天 通过实际时间反向寻找财月日历
                LocalDate localDate = calendarVOList.get(calendarVOList.size() - 1).getDate().plusDays(1);
                CalendarVO data = FeignUtil.data(settingRelatedClient.getCalendarByLocalDate(localDate));

                // Activity and payment move to the following fiscal month while accrual stays on
                // the closing month, which leaves accrual behind activity until end is called.
                activityFinancialPeriodSetting.setActivityFinancialPeriod(data.getFiscalYearMonth());
                activityFinancialPeriodSetting.setPaymentFinancialPeriod(data.getFiscalYearMonth());
                activityFinancialPeriodSetting.setAccrualFinancialPeriod(calendarVO.getFiscalYearMonth());
                // The save and the success log share the method's transaction, which rolls back on
                // any exception.
                activityFinancialPeriodSettingService.saveData(activityFinancialPeriodSetting);

                activityFinancialMonthlyLogServiceImpl.insert(OperationTypeEnum.START,buName+OperationTypeEnum.START.getMessage(),"success");
            }else {
                Asserts.fail(buName+I18nUtil.getMessage("已经进行月结操作，请勿重复点击"));
            }
        }else {
            Asserts.fail(buName+I18nUtil.getMessage("当前实际未到月结时间"));
        }
        return true;
    }

    @Override
    public Boolean end(Long businessZoneId) {
        BiMap<Long, String> buNameMap = businessZoneProperties.getBuNameMap();
        String buName = buNameMap.get(businessZoneId);
        Asserts.fail(StrUtil.isBlank(buName), "bu无效");
        getTokenUserWithBuId(businessZoneId);
        List<ActivityFinancialPeriodSetting> list = activityFinancialPeriodSettingService.list();
        // end acts only while accrual lags activity. After start sets accrual to the closing month
        // and activity to the next one, end sets accrual equal to activity, updates that row and
        // logs success. A second call finds the two equal and just returns true.
        if (CollUtil.isNotEmpty(list) && list.get(0).getAccrualFinancialPeriod().compareTo(list.get(0).getActivityFinancialPeriod()) < 0) {
            list.get(0).setAccrualFinancialPeriod(list.get(0).getActivityFinancialPeriod());
            activityFinancialPeriodSettingService.updateById(list.get(0));
            activityFinancialMonthlyLogServiceImpl.insert(OperationTypeEnum.end, buName + OperationTypeEnum.end.getMessage(), "success");
        }

        return true;
    }
}
