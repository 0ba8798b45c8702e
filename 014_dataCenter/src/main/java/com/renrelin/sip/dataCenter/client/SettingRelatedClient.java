/*
 * Calls the datacenter calendar endpoints to map natural years and months to fiscal weeks, fiscal
 * years and fiscal months, and to read calendar rows by date or by filter. Several methods share
 * request types. CalendarFiscalInfoAndDaysDTO drives both getFiscalInfoAndDays and
 * getFutureMonths, and CalendarDTO drives list, selectListByYearMonth and queryNaturalTime. A
 * field added to one of these DTOs is therefore sent to every endpoint that takes it. The methods
 * keep no state and may be called in any order.
 */
package com.renrelin.sip.dataCenter.client;

import com.renrelin.sip.dataCenter.dto.CalendarDTO;
import com.renrelin.sip.dataCenter.dto.CalendarFiscalInfoAndDaysDTO;
import com.renrelin.sip.dataCenter.dto.CalendarSplitDaysDTO;
import com.renrelin.sip.dataCenter.vo.CalendarFiscalInfoAndDaysVO;
import com.renrelin.sip.dataCenter.vo.CalendarSplitDaysVO;
import com.renrelin.sip.dataCenter.vo.CalendarVO;
import com.renrelin.sip.dataCenter.vo.CommonTreeVO;
import com.renrelin.sip.model.Result;

import io.swagger.v3.oas.annotations.Operation;

import java.time.LocalDate;
import java.util.List;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * contextId keeps this bean separate from the other clients that also target the datacenter
 * service.
 */
@FeignClient(name = "datacenter", contextId = "settingRelatedClient")
public interface SettingRelatedClient {
    /**
     * 查询所有自然年月对应的财周
     * 给我自然年月，返回对应的财周时间范围，去重
     * @param calendarSplitDaysDTO
     * @return
     */
    @PostMapping("/client/calendar/getCalendarfiscalInfo")
    Result<List<CalendarSplitDaysVO>> getCalendarfiscalInfo(@RequestBody CalendarSplitDaysDTO calendarSplitDaysDTO);

    /**
     * 查询所有自然年月对应的财周
     * 给我自然年月，返回对应的财周时间范围，自然年月，自然天数
     * @param calendarFiscalInfoAndDaysDTO
     * @return
     */
    @PostMapping("/client/calendar/getFiscalInfoAndDays")
    Result<List<CalendarFiscalInfoAndDaysVO>> getFiscalInfoAndDays(@RequestBody CalendarFiscalInfoAndDaysDTO calendarFiscalInfoAndDaysDTO);


    /**
     * 查询财周
     *根据传入的自然年月大于当前月，返回自然年月对应的周开始时间和结束时间，自然年月，自然天数
     * @param calendarFiscalInfoAndDaysDTO
     * @return
     */
    @PostMapping("/client/calendar/getFutureMonths")
    Result<List<CalendarFiscalInfoAndDaysVO>> getFutureMonths(@RequestBody CalendarFiscalInfoAndDaysDTO calendarFiscalInfoAndDaysDTO);

    /**
     * 返回所有自然年
     * @return
     */
    @PostMapping("/client/calendar/beforeCalendarList")
    Result<List<String>> beforeCalendarList();

    /**
     * 根据日期获取日历
     * @param date
     * @return
     */
    @PostMapping("/client/calendar/getCalendarByLocalDate")
    Result<CalendarVO> getCalendarByLocalDate(@RequestParam("date")LocalDate date);

    /**
     * 自然年 - 自然季度 - 自然月
     * @param value
     * @param unNeedChildren
     * @return
     */
    @GetMapping("/client/calendar/getCommonTreeList")
    Result<List<CommonTreeVO>> getCommonTreeList(@RequestParam("value")String value,
                                               @RequestParam("unNeedChildren")String unNeedChildren);

    /**
     * 根据条件获取日历信息表
     * @param calendarDTO
     * @return
     */
    @PostMapping("/client/calendar/list")
    Result<List<CalendarVO>> list(@RequestBody CalendarDTO calendarDTO);

    /**
     * 查询财年月对应的自然年月：
     * 查询条件可选择财年/财月,则查询结果为传入的这些财年和财月的值在DC_CALENDAR的值，的自然年和自然月
     * @param calendarDTO
     * @return
     */
    @PostMapping("/client/calendar/selectListByYearMonth")
    Result<List<CalendarVO>> selectListByYearMonth(@RequestBody CalendarDTO calendarDTO);

    /**
     * 查询财年月
     * @return
     */
    @PostMapping("/client/calendar/getFiscalYearMonth")
    Result<Integer> getFiscalYearMonth();

    /**
     * Posts the CalendarDTO as a JSON body, as list and selectListByYearMonth do, and gets back
     * CalendarVO rows with the natural dates for the fiscal period given.
     */
    @PostMapping("/client/calendar/queryNaturalTime")
    @Operation(summary = "查询财务年月对应的自然年月日")
    Result<List<CalendarVO>> queryNaturalTime(@RequestBody CalendarDTO calendarDTO);

    /**
     * pushMonths is optional. When it is null it is dropped from the query, and the server picks
     * the offset. The result is a String, while getFiscalYearMonth returns an Integer, so a caller
     * must convert one of them before comparing the two.
     */
    @PostMapping("/client/calendar/getLastOrNextFiscalYearMonth")
    @Operation(summary = "当前时间查询指定前后财月")
    Result<String> getLastOrNextFiscalYearMonth(@RequestParam(value = "pushMonths",required = false) Integer pushMonths);

    /**
     * The start and end dates arrive as elements of a list, not as a pair type, so callers pick
     * them out by position. fiscalYearMonth is an optional String query parameter.
     */
    @PostMapping("/client/calendar/getStartAndEndDateByFiscalYearMonth")
    @Operation(summary = "查询指定财月的起止日期")
    Result<List<LocalDate>> getStartAndEndDateByFiscalYearMonth(@RequestParam(value = "fiscalYearMonth",required = false) String fiscalYearMonth);
}
