/*
 * Financial period settings and month-end accrual jobs for activities. Accruals are generated from
 * sellout, POS or shipment data, and separate calls send accruals and reverse accruals to ERP,
 * each returning a String. Period info and start and end calls are scoped by business zone id, and
 * the calendar list returns Integer values.
 */
package com.renrelin.sip.tpm.activity.application;

import com.renrelin.sip.model.BaseQueryDTO;
import com.renrelin.sip.tpm.activity.dto.ActivityFinancialPeriodSettingDTO;
import com.renrelin.sip.tpm.activity.vo.ActivityFinancialMonthlyLogVO;
import com.renrelin.sip.tpm.activity.vo.ActivityFinancialPeriodSettingVO;
import com.renrelin.sip.vo.PageResult;

import java.util.List;

/**
 * 活动财务期间设置及月结计提应用服务。
 */
public interface ActivityFinancialPeriodSettingApiService {

    String sendReverseAccrualToERP();

    String generateAccrualBySellout();

    String generateAccrualByPos();

    String generateAccrualByShipment();

    String sendAccrualToERP();

    Boolean saveFinancialPeriod(ActivityFinancialPeriodSettingDTO activityFinancialPeriodSettingDTO);

    ActivityFinancialPeriodSettingVO info(Long businessZoneId);

    PageResult<ActivityFinancialMonthlyLogVO> logList(BaseQueryDTO baseQueryDTO);

    List<Integer> calendarList();

    Boolean start(Long businessZoneId);

    Boolean end(Long businessZoneId);

}
