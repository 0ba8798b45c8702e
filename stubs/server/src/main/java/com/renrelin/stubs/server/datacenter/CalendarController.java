// Stand-in for the datacenter server that is not part of this project: the fiscal calendar (SettingRelatedClient); fiscal periods are the natural months.
package com.renrelin.stubs.server.datacenter;

import com.renrelin.sip.dataCenter.dto.CalendarDTO;
import com.renrelin.sip.dataCenter.dto.CalendarFiscalInfoAndDaysDTO;
import com.renrelin.sip.dataCenter.dto.CalendarSplitDaysDTO;
import com.renrelin.sip.dataCenter.enums.TimeDimension;
import com.renrelin.sip.dataCenter.vo.CalendarFiscalInfoAndDaysVO;
import com.renrelin.sip.dataCenter.vo.CalendarSplitDaysVO;
import com.renrelin.sip.dataCenter.vo.CalendarVO;
import com.renrelin.sip.model.Result;
import com.renrelin.stubs.server.support.Q;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.temporal.IsoFields;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * A calendar computed day by day: fiscal year, half-year, quarter, month and week are those of the natural date.
 */
@RestController
public class CalendarController {

    private static final DateTimeFormatter YM = DateTimeFormatter.ofPattern("yyyyMM");

    /** One calendar day with its fiscal codes. */
    static CalendarVO day(LocalDate date) {
        CalendarVO vo = new CalendarVO();
        int year = date.getYear();
        int month = date.getMonthValue();
        int half = month <= 6 ? 1 : 2;
        int quarter = (month - 1) / 3 + 1;
        int week = date.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR);
        vo.setId(Long.valueOf(date.format(DateTimeFormatter.BASIC_ISO_DATE)));
        vo.setDate(date);
        vo.setYear(year);
        vo.setMonth(month);
        vo.setDay(date.getDayOfMonth());
        vo.setHalfYear(half);
        vo.setQuarter(quarter);
        vo.setWeek(week);
        vo.setFiscalYearCode(String.valueOf(year));
        vo.setFiscalYearDesc(year + "财年");
        vo.setFiscalHalfYearCode(String.valueOf(half));
        vo.setFiscalHalfYearDesc(year + (half == 1 ? "上半年" : "下半年"));
        vo.setFiscalQuarterCode(String.valueOf(quarter));
        vo.setFiscalQuarterDesc(year + "年Q" + quarter);
        vo.setFiscalMonthCode(String.valueOf(month));
        vo.setFiscalMonthDesc(year + "年" + month + "月");
        vo.setFiscalWeekCode(String.valueOf(week));
        vo.setFiscalWeekDesc(year + "年第" + week + "周");
        int weekOfMonth = (date.getDayOfMonth() + date.withDayOfMonth(1).getDayOfWeek().getValue() - 2) / 7 + 1;
        vo.setWeekByMonth(String.valueOf(weekOfMonth));
        vo.setFiscalWeekByMonth(String.valueOf(weekOfMonth));
        vo.setHolidayOrNot(date.getDayOfWeek() == DayOfWeek.SATURDAY || date.getDayOfWeek() == DayOfWeek.SUNDAY ? 1 : 0);
        return vo;
    }

    private static List<CalendarVO> days(LocalDate from, LocalDate to) {
        List<CalendarVO> list = new ArrayList<>();
        for (LocalDate d = from; !d.isAfter(to); d = d.plusDays(1)) {
            list.add(day(d));
        }
        return list;
    }

    private static List<CalendarVO> month(YearMonth ym) {
        return days(ym.atDay(1), ym.atEndOfMonth());
    }

    /** Days of the year/month asked, or of the listed year-months (yyyyMM); none given = the current year. */
    private static List<CalendarVO> select(CalendarDTO dto) {
        List<CalendarVO> list = new ArrayList<>();
        if (dto != null && !Q.empty(dto.getYearMonthList())) {
            dto.getYearMonthList().forEach(ym -> list.addAll(month(YearMonth.parse(ym.replace("-", ""), YM))));
        } else if (dto != null && dto.getYear() != null && dto.getMonth() != null) {
            list.addAll(month(YearMonth.of(dto.getYear(), dto.getMonth())));
        } else {
            int year = dto != null && dto.getYear() != null ? dto.getYear() : LocalDate.now().getYear();
            list.addAll(days(LocalDate.of(year, 1, 1), LocalDate.of(year, 12, 31)));
        }
        return list;
    }

    @PostMapping("/client/calendar/getCalendarfiscalInfo")
    public Result<List<CalendarSplitDaysVO>> getCalendarfiscalInfo(@RequestBody CalendarSplitDaysDTO dto) {
        CalendarDTO query = new CalendarDTO();
        query.setYear(dto.getYear());
        query.setMonth(dto.getMonth());
        return Result.ofSuccess(select(query).stream().map(d -> Q.as(d, CalendarSplitDaysVO.class)).toList());
    }

    /** The days from startDate to endDate grouped by the time dimension: days in the range, days of the whole period. */
    @PostMapping("/client/calendar/getFiscalInfoAndDays")
    public Result<List<CalendarFiscalInfoAndDaysVO>> getFiscalInfoAndDays(@RequestBody CalendarFiscalInfoAndDaysDTO dto) {
        if (dto.getStartDate() == null || dto.getEndDate() == null) {
            return Result.ofSuccess(List.of());
        }
        TimeDimension dim = dto.getTimeDimension() == null ? TimeDimension.MONTH : dto.getTimeDimension();
        Map<String, CalendarFiscalInfoAndDaysVO> groups = new LinkedHashMap<>();
        for (CalendarVO d : days(dto.getStartDate(), dto.getEndDate())) {
            CalendarFiscalInfoAndDaysVO vo = groups.computeIfAbsent(key(d, dim), k -> period(d, dim));
            vo.setDays(vo.getDays() + 1);
            vo.setMaxDate(d.getDate());
        }
        return Result.ofSuccess(new ArrayList<>(groups.values()));
    }

    private static String key(CalendarVO d, TimeDimension dim) {
        return switch (dim) {
            case YEAR -> d.getFiscalYearCode();
            case HALF_YEAR -> d.getFiscalYearCode() + "H" + d.getFiscalHalfYearCode();
            case QUARTER -> d.getFiscalYearCode() + "Q" + d.getFiscalQuarterCode();
            case MONTH -> d.getFiscalYearCode() + "M" + d.getFiscalMonthCode();
            case WEEK -> d.getDate().get(IsoFields.WEEK_BASED_YEAR) + "W" + d.getFiscalWeekCode();
        };
    }

    /** A period of the dimension starting its count at the given day; totalDays is the length of the whole period. */
    private static CalendarFiscalInfoAndDaysVO period(CalendarVO d, TimeDimension dim) {
        CalendarFiscalInfoAndDaysVO vo = new CalendarFiscalInfoAndDaysVO();
        LocalDate date = d.getDate();
        vo.setFiscalYearCode(d.getFiscalYearCode());
        vo.setFiscalYearDesc(d.getFiscalYearDesc());
        LocalDate start;
        LocalDate end;
        switch (dim) {
            case YEAR -> { start = date.withDayOfYear(1); end = date.withMonth(12).withDayOfMonth(31); }
            case HALF_YEAR -> {
                start = LocalDate.of(date.getYear(), d.getHalfYear() == 1 ? 1 : 7, 1);
                end = start.plusMonths(6).minusDays(1);
            }
            case QUARTER -> {
                start = LocalDate.of(date.getYear(), (d.getQuarter() - 1) * 3 + 1, 1);
                end = start.plusMonths(3).minusDays(1);
            }
            case WEEK -> { start = date.with(DayOfWeek.MONDAY); end = start.plusDays(6); }
            default -> { start = date.withDayOfMonth(1); end = YearMonth.from(date).atEndOfMonth(); }
        }
        if (dim != TimeDimension.YEAR) {
            vo.setFiscalHalfYearCode(d.getFiscalHalfYearCode());
            vo.setFiscalHalfYearDesc(d.getFiscalHalfYearDesc());
        }
        if (dim == TimeDimension.QUARTER || dim == TimeDimension.MONTH || dim == TimeDimension.WEEK) {
            vo.setFiscalQuarterCode(d.getFiscalQuarterCode());
            vo.setFiscalQuarterDesc(d.getFiscalQuarterDesc());
        }
        if (dim == TimeDimension.MONTH || dim == TimeDimension.WEEK) {
            vo.setFiscalMonthCode(d.getFiscalMonthCode());
            vo.setFiscalMonthDesc(d.getFiscalMonthDesc());
        }
        if (dim == TimeDimension.WEEK) {
            vo.setFiscalWeekCode(d.getFiscalWeekCode());
        }
        vo.setDays(0);
        vo.setTotalDays((int) (end.toEpochDay() - start.toEpochDay() + 1));
        vo.setMinDate(date);
        vo.setMaxDate(date);
        return vo;
    }

    /** The months from startDate (or this month) to endDate (or twelve months on), one row each. */
    @PostMapping("/client/calendar/getFutureMonths")
    public Result<List<CalendarFiscalInfoAndDaysVO>> getFutureMonths(@RequestBody CalendarFiscalInfoAndDaysDTO dto) {
        YearMonth from = YearMonth.from(dto.getStartDate() != null && dto.getStartDate().isAfter(LocalDate.now()) ? dto.getStartDate() : LocalDate.now());
        YearMonth to = dto.getEndDate() != null ? YearMonth.from(dto.getEndDate()) : from.plusMonths(11);
        List<CalendarFiscalInfoAndDaysVO> list = new ArrayList<>();
        for (YearMonth ym = from; !ym.isAfter(to); ym = ym.plusMonths(1)) {
            CalendarFiscalInfoAndDaysVO vo = period(day(ym.atDay(1)), TimeDimension.MONTH);
            vo.setDays(ym.lengthOfMonth());
            vo.setMaxDate(ym.atEndOfMonth());
            list.add(vo);
        }
        return Result.ofSuccess(list);
    }

    /** The fiscal year-months (yyyyMM) of last year and this year up to the current month. */
    @PostMapping("/client/calendar/beforeCalendarList")
    public Result<List<String>> beforeCalendarList() {
        List<String> list = new ArrayList<>();
        YearMonth now = YearMonth.now();
        for (YearMonth ym = YearMonth.of(now.getYear() - 1, 1); !ym.isAfter(now); ym = ym.plusMonths(1)) {
            list.add(ym.format(YM));
        }
        return Result.ofSuccess(list);
    }

    /** The date may come ISO (2025-01-31) or in the short form a Feign client formats it (1/31/25). */
    @PostMapping("/client/calendar/getCalendarByLocalDate")
    public Result<CalendarVO> getCalendarByLocalDate(@RequestParam(value = "date", required = false) String date) {
        if (Q.blank(date)) {
            return Result.ofSuccess(null);
        }
        for (String pattern : List.of("yyyy-MM-dd", "yyyy/M/d", "M/d/yy", "yyyyMMdd")) {
            try {
                return Result.ofSuccess(day(LocalDate.parse(date.trim(), DateTimeFormatter.ofPattern(pattern))));
            } catch (java.time.format.DateTimeParseException e) {
                // next pattern
            }
        }
        return Result.ofSuccess(null);
    }

    @PostMapping("/client/calendar/list")
    public Result<List<CalendarVO>> list(@RequestBody(required = false) CalendarDTO dto) {
        return Result.ofSuccess(select(dto));
    }

    /** One row (the first day) per fiscal month asked. */
    @PostMapping("/client/calendar/selectListByYearMonth")
    public Result<List<CalendarVO>> selectListByYearMonth(@RequestBody(required = false) CalendarDTO dto) {
        return Result.ofSuccess(select(dto).stream().filter(d -> d.getDay() == 1).toList());
    }

    @PostMapping("/client/calendar/getFiscalYearMonth")
    public Result<Integer> getFiscalYearMonth() {
        return Result.ofSuccess(Integer.valueOf(YearMonth.now().format(YM)));
    }

    /** The days of the fiscal month asked (year and month), else of the current fiscal month. */
    @PostMapping("/client/calendar/queryNaturalTime")
    public Result<List<CalendarVO>> queryNaturalTime(@RequestBody(required = false) CalendarDTO dto) {
        if (dto != null && (dto.getYear() != null && dto.getMonth() != null || !Q.empty(dto.getYearMonthList()))) {
            return Result.ofSuccess(select(dto));
        }
        return Result.ofSuccess(month(YearMonth.now()));
    }

    @PostMapping("/client/calendar/getLastOrNextFiscalYearMonth")
    public Result<String> getLastOrNextFiscalYearMonth(@RequestParam(value = "pushMonths", required = false) Integer pushMonths) {
        return Result.ofSuccess(YearMonth.now().plusMonths(pushMonths == null ? 0 : pushMonths).format(YM));
    }

    @PostMapping("/client/calendar/getStartAndEndDateByFiscalYearMonth")
    public Result<List<LocalDate>> getStartAndEndDateByFiscalYearMonth(@RequestParam(value = "fiscalYearMonth", required = false) String fiscalYearMonth) {
        if (Q.blank(fiscalYearMonth)) {
            return Result.ofSuccess(List.of());
        }
        YearMonth ym = YearMonth.parse(fiscalYearMonth.replace("-", ""), YM);
        return Result.ofSuccess(List.of(ym.atDay(1), ym.atEndOfMonth()));
    }
}
