/*
 * Static helpers for calendar arithmetic on LocalDate values and on yyyyMM integers (year * 100 +
 * month), used to cut date ranges into months, quarters, half-years and years. Most methods move
 * between the two forms, either by formatting a date with a yyyyMM pattern or by splitting an
 * integer with / 100 and % 100. Several methods branch on a deduction frequency code from
 * ContractDeductionFrequencyEnum (month, quarter, year and, in getMonth, unfixed) and pick which
 * months belong to each period. Nothing is shared between calls except one constant format
 * pattern, so the methods can be called in any order.
 */
package com.renrelin.sip.contract.utils;

import cn.hutool.core.collection.ListUtil;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.date.LocalDateTimeUtil;

import com.renrelin.sip.contract.enums.ContractDeductionFrequencyEnum;
import com.renrelin.sip.utils.Asserts;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Month;
import java.time.Period;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.IsoFields;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

/**
 * All members are static; results are new lists, maps or dates built on each call.
 */
public class DateUtils {

	/**
	 * Zero-pads the month to two digits so the string parses to a yyyyMM integer: year 2024 and
	 * month 3 give "202403", which becomes 202403.
	 */
	private static final String FORMA_SIMPLE_MONTH_PATTERN = "%d%02d";

    /**
     * Private so the class is only used through its static methods.
     */
    private DateUtils() {
    }

    /**
     * 获取上个月的第一天
     * @param date 当前日期
     * @return 上个月的第一天
     */
    public static LocalDate getPreviousMonth(LocalDate date) {
        // minusMonths may clamp the day to a shorter month, but the adjuster then resets it to day
        // 1, so 2024-03-31 gives 2024-02-29 and then 2024-02-01.
        return date.minusMonths(1).with(TemporalAdjusters.firstDayOfMonth());
    }

    /**
     * 某个月的第一天
     * @param date 当前月份
     * @return 某个月的第一天
     */
    public static LocalDate getFirstDayOfMonth(LocalDate date) {
        return date.with(TemporalAdjusters.firstDayOfMonth());
    }

    /**
     * 某个月的最后一天
     * @param date 当前月份
     * @return 某个月的最后一天
     */
    public static LocalDate getLastDayOfMonth(LocalDate date) {
        return date.with(TemporalAdjusters.lastDayOfMonth());
    }

    /**
     * 某个季度的第一天
     * @param date 当前季度
     * @return 季度内的第一天
     */
    public static LocalDate getFirstDayOfQuarter(LocalDate date) {
        // Integer division maps months 1-3, 4-6, 7-9 and 10-12 to 1, 4, 7 and 10: May gives (5 -
        // 1) / 3 * 3 + 1 = 4, so April 1.
        int month = (date.getMonthValue() - 1) / 3 * 3 + 1;
        return LocalDate.of(date.getYear(), month, 1);
    }

    /**
     * 某年的第一天
     * @param date 当前日期
     * @return 某年的第一天
     */
    public static LocalDate getFirstDayOfYear(LocalDate date) {
        return date.with(TemporalAdjusters.firstDayOfYear());
    }

    /**
     * 某年的最后一天
     * @param date 当前日期
     * @return 某年的最后一天
     */
    public static LocalDate getLastDayOfYear(LocalDate date) {
        return date.with(TemporalAdjusters.lastDayOfYear());
    }

    /**
     * 开始日期所在年内的前6个月的第一天
     * @param date 月份
     * @return 某年内的前6个月的第一天
     */
    public static LocalDate getFirstDayOfFirstYear(LocalDate date) {
        // Gives January 1 of the date's year, the same result as getFirstDayOfYear.
        return date.with(TemporalAdjusters.firstDayOfYear());
    }


    /**
     * 开始日期所在年内的前6个月的最后一天
     * @param date 月份
     * @return 某年内的前6个月的最后一天
     */
    public static LocalDate getLastDayOfFirstYear(LocalDate date) {
        // January 1 plus five months is June 1, and the adjuster moves it to June 30.
        return date.with(TemporalAdjusters.firstDayOfYear())
                .plusMonths(5)
                .with(TemporalAdjusters.lastDayOfMonth());
    }

    /**
     * 开始日期所在年内的后6个月的第一天
     * @param date 月份
     * @return 某年内的后6个月的第一天
     */
    public static LocalDate getFirstDayOfSecondYear(LocalDate date) {
        // January 1 plus six months is always July 1 of the same year.
        return date.with(TemporalAdjusters.firstDayOfYear()).plusMonths(6);
    }

    /**
     * 开始日期所在年内的后6个月的最后一天
     * @param date 月份
     * @return 某年内的后6个月的最后一天
     */
    public static LocalDate getLastDayOfSecondYear(LocalDate date) {
        // Gives December 31, the same result as getLastDayOfYear.
        return date.with(TemporalAdjusters.lastDayOfYear());
    }

    /**
     * 某个季度内的最后一天
     * @param date 当前季度
     * @return 季度内的最后一天
     */
    public static LocalDate getLastDayOfQuarter(LocalDate date) {
        // Each quarter's end day is fixed (March 31, June 30, September 30, December 31), so it
        // needs no leap-year handling.
        Month month = date.getMonth();
        int year = date.getYear();
        if (month == Month.JANUARY || month == Month.FEBRUARY || month == Month.MARCH) {
            return LocalDate.of(year, Month.MARCH, 31);
        }
        if (month == Month.APRIL || month == Month.MAY || month == Month.JUNE) {
            return LocalDate.of(year, Month.JUNE, 30);
        }
        if (month == Month.JULY || month == Month.AUGUST || month == Month.SEPTEMBER) {
            return LocalDate.of(year, Month.SEPTEMBER, 30);
        }
        // Reached only for October, November and December.
        return LocalDate.of(year, Month.DECEMBER, 31);
    }

    /**
     * 判断日期YYYYMM是否为季度最后一月
     * @param yearMonth 日期：YYYYMM
     */
    public static boolean isLastMonthOfQuarter(Integer yearMonth) {
        // Takes the last two digits as the month, so 202405 gives 5, quarter 2, and 2 * 3 = 6 is
        // not 5, so false; 202406 gives true. A null argument throws on unboxing.
        int month = yearMonth % 100;
        int quarter = (month - 1) / 3 + 1;
        return quarter * 3 == month;
    }

    /**
     * 判断日期YYYYMM是否为年最后一月
     * @param yearMonth 日期：YYYYMM
     */
    public static boolean isLastMonthOfYear(Integer yearMonth) {
        // Looks only at the last two digits; the year part is ignored.
        int month = yearMonth % 100;
        return month == 12;
    }

    /**
     * 开始日期和结束日期按季度分组
     * @param startDate 开始日期
     * @param endDate 结束日期
     * @return 返回按季度分组的日期段
     */
    public static List<Period> splitIntoQuarters(LocalDate startDate, LocalDate endDate) {
        // Each entry is a Period (a length in years, months and days), not a pair of dates.
        // Period.between excludes its end date, so a full first quarter from 2024-01-01 to
        // 2024-03-31 gives P2M30D. If startDate is after endDate the list is empty.
        List<Period> quarters = new ArrayList<>();
        LocalDate quarterEndDate = null;
        // Start 2024-02-15 and end 2024-05-10 give P1M16D (to 2024-03-31), then P1M9D (2024-04-01
        // to 2024-05-10), then startDate becomes 2024-07-01 and the loop stops.
        while (startDate.isBefore(endDate) || startDate.equals(endDate)) {
            quarterEndDate = getLastDayOfQuarter(startDate);
            // The last segment is cut at endDate instead of at the end of its quarter.
            if (quarterEndDate.isAfter(endDate)) {
                Period quarter = Period.between(startDate, endDate);
                quarters.add(quarter);
            } else {
                Period quarter = Period.between(startDate, quarterEndDate);
                quarters.add(quarter);
            }
            // The next segment always starts on the first day of the following quarter, even after
            // a segment cut at endDate, which ends the loop.
            startDate = quarterEndDate.plusDays(1);
        }
        return quarters;
    }

    /**
     * 月份到所在季度的最后一月
     * @param localDate 日期
     * @return 所在季度的最后一月，格式yyyyMM
     */
    public static Integer getQuarterLastYearMonth(LocalDate localDate) {
        // Maps the month to its quarter's last month and joins it with the date's year, so
        // 2024-08-17 gives 202409.
        switch (localDate.getMonth()) {
            case JANUARY:
            case FEBRUARY:
            case MARCH:
                return Integer.valueOf(String.format(FORMA_SIMPLE_MONTH_PATTERN, localDate.getYear(), Month.MARCH.getValue()));
            case APRIL:
            case MAY:
            case JUNE:
                return Integer.valueOf(String.format(FORMA_SIMPLE_MONTH_PATTERN, localDate.getYear(), Month.JUNE.getValue()));
            case JULY:
            case AUGUST:
            case SEPTEMBER:
                return Integer.valueOf(String.format(FORMA_SIMPLE_MONTH_PATTERN, localDate.getYear(), Month.SEPTEMBER.getValue()));
            case OCTOBER:
            case NOVEMBER:
            case DECEMBER:
                return Integer.valueOf(String.format(FORMA_SIMPLE_MONTH_PATTERN, localDate.getYear(), Month.DECEMBER.getValue()));
            // Never reached, because the twelve cases above cover every Month constant.
            default:
                throw new IllegalArgumentException("Invalid month");
        }
    }

    /**
     * 月份到所在季度的最后一月
     * @param yearMonth 月份，格式yyyyMM
     * @return 所在季度的最后一月，格式yyyyMM
     */
    public static Integer getQuarterLastYearMonth(Integer yearMonth) {
        // Builds day 1 of the given month (a month outside 1-12 makes LocalDate.of throw), takes
        // the quarter-end yyyyMM and keeps its month digits: 202408 gives 202409 % 100 = 9.
        Integer quarterLastMonth = getQuarterLastYearMonth(LocalDate.of(yearMonth / 100, yearMonth % 100, 1)) % 100;
        // Puts the original year back in front: 202408 / 100 * 100 = 202400, plus 9 gives 202409.
        return (yearMonth / 100 * 100) + quarterLastMonth;
    }

    /**
     * 获取本年的最后一月
     * @param year 年份
     * @return 本年的最后一月，格式yyyyMM
     */
    public static Integer getLastYearMonthOfYear(int year) {
        // Year 2024 gives 202412.
        return Integer.valueOf(String.format(FORMA_SIMPLE_MONTH_PATTERN, year, Month.DECEMBER.getValue()));
    }

    /**
     * 获取最小月份与最大月份之间的全部月份[最小月份与最大月份对应的费用期间字段相等、是年第一年时，最大月份=最小月份]
     *
     * @param minMonth
     * @param maxMonth
     * @param deductionFrequency
     * @return
     */
    public static List<Integer> getAllAccrualMonth1(LocalDate minMonth, LocalDate maxMonth,
												   String deductionFrequency) {
        // Walks month by month from minMonth to maxMonth, both inclusive, and collects yyyyMM
        // integers in visiting order. The loop compares whole dates and plusMonths keeps
        // minMonth's day, so with minMonth on the 15th and maxMonth on the 1st, maxMonth's month
        // is never visited.
        List<Integer> months = new ArrayList<>(32);
        while (minMonth.isBefore(maxMonth) || minMonth.equals(maxMonth)){
            // Monthly frequency keeps every visited month.
            if(StringUtils.equalsIgnoreCase(ContractDeductionFrequencyEnum.MONTH.getCode(), deductionFrequency)){
                months.add(Integer.valueOf(minMonth.format(DateTimeFormatter.ofPattern("yyyyMM"))));
            }
            if(StringUtils.equalsIgnoreCase(ContractDeductionFrequencyEnum.QUARTER.getCode(), deductionFrequency)){
                // Quarter-end months are kept only while strictly before maxMonth, so a
                // quarter-end maxMonth is not kept by this check.
                boolean islastMonthOfQuarter = DateUtils.isLastMonthOfQuarter(Integer.valueOf(DateUtil.format(minMonth.atStartOfDay(), "yyyyMM")));
                if(islastMonthOfQuarter && minMonth.isBefore(maxMonth)){
                    months.add(Integer.valueOf(minMonth.format(DateTimeFormatter.ofPattern("yyyyMM"))));
                }
                LocalDate currentFirstMonthOfQuarter = DateUtils.getFirstDayOfQuarter(minMonth);
                // minMonth is never earlier than the first day of its own quarter, so this
                // comparison is never negative and the check below decides alone.
                int i = minMonth.compareTo(currentFirstMonthOfQuarter);
                if(i >= 0){
                    // When maxMonth does not fall in a quarter-end month, every visited month is
                    // added here.
                    boolean islastMonthOfQuarter2 = isLastMonthOfQuarter(Integer.valueOf(DateUtil.format(maxMonth.atStartOfDay(), "yyyyMM")));
                    if(!islastMonthOfQuarter2){
                        months.add(Integer.valueOf(minMonth.format(DateTimeFormatter.ofPattern("yyyyMM"))));
                    }
                }
            }
            if(StringUtils.equalsIgnoreCase(ContractDeductionFrequencyEnum.YEAR.getCode(), deductionFrequency)){
                // For yearly frequency, a December maxMonth keeps only visited Decembers; any
                // other maxMonth keeps every visited month.
                if(maxMonth.getMonthValue() == 12 && minMonth.getMonthValue() == 12){
                    months.add(Integer.valueOf(minMonth.format(DateTimeFormatter.ofPattern("yyyyMM"))));
                }else if(maxMonth.getMonthValue()<12){
                    months.add(Integer.valueOf(minMonth.format(DateTimeFormatter.ofPattern("yyyyMM"))));
                }
            }
            // 下一个月
            minMonth =  minMonth.plusMonths(1);
        }
        return months;
    }

    /**
     * 获取最小月份与最大月份之间的全部月份[最小月份与最大月份对应的费用期间字段相等、是年第一年时，最大月份=最小月份]
     *
     * @param minMonth
     * @param maxMonth
     * @param deductionFrequency
     * @return
     */
    public static List<Integer> getAllAccrualMonth(LocalDate minMonth, LocalDate maxMonth, Integer accrualFinancialPeriod,
                                                   String deductionFrequency) {
        // Collects into a set so repeated additions of the same month, such as maxMonthInt in the
        // yearly branch, keep one copy. Only months no later than accrualFinancialPeriod (yyyyMM)
        // are considered. For the quarterly case, accrualFinancialPeriod 202405 with months 202401
        // to 202406 gives [202403, 202404, 202405]: 202401 and 202402 are not quarter ends, 202406
        // is past the period.
        Set<Integer> months = new HashSet<>(32);
        while (minMonth.isBefore(maxMonth) || minMonth.equals(maxMonth)){
            // Both sides are recomputed as yyyyMM integers on each pass so they can be compared
            // with accrualFinancialPeriod numerically.
            Integer minMonthInt = Integer.valueOf(minMonth.format(DateTimeFormatter.ofPattern("yyyyMM")));
            Integer maxMonthInt = Integer.valueOf(maxMonth.format(DateTimeFormatter.ofPattern("yyyyMM")));
            /**
             * 最小月份不晚于费用期间的情况
             */
            if(minMonthInt.compareTo(accrualFinancialPeriod) <= 0){
                if(StringUtils.equalsIgnoreCase(ContractDeductionFrequencyEnum.MONTH.getCode(), deductionFrequency)){
                    months.add(minMonthInt);
                }
                if(StringUtils.equalsIgnoreCase(ContractDeductionFrequencyEnum.QUARTER.getCode(), deductionFrequency)){
                    // Parses the period as a date so the first month of its quarter can be found,
                    // e.g. 202405 gives quarter start 202404.
                    LocalDate accrualFinancialPeriodDate = LocalDateTimeUtil.parseDate(accrualFinancialPeriod.toString(), "yyyyMM");
                    Integer accrualFinancialPeriodFm = Integer.valueOf(DateUtils.getFirstDayOfQuarter(accrualFinancialPeriodDate).format(DateTimeFormatter.ofPattern("yyyyMM")));
                    Integer accrualFinancialPeriodLn = Integer.valueOf(DateUtils.getLastDayOfQuarter(accrualFinancialPeriodDate).format(DateTimeFormatter.ofPattern("yyyyMM")));
                    LocalDate currentLastMonthOfQuarter = getLastDayOfQuarter(minMonth);
                    // The quarter-end month of the current month, e.g. 202402 gives 202403;
                    // comparing it to the period's quarter start tells whether the current quarter
                    // lies wholly before the period's quarter.
                    Integer  lastMonthOfQuarterInt = Integer.valueOf(currentLastMonthOfQuarter.format(DateTimeFormatter.ofPattern("yyyyMM")));
                    //费用期间大于当前期间时看最小月份[是否为最后一个月]
                    if(lastMonthOfQuarterInt.compareTo(accrualFinancialPeriodFm) < 0){
                        boolean islastMonthOfQuarter = DateUtils.isLastMonthOfQuarter(minMonthInt);
                        if(islastMonthOfQuarter){
                            months.add(minMonthInt);
                        }else{
                            if(minMonthInt.compareTo(maxMonthInt) == 0){
                                months.add(minMonthInt);
                            }
                        }
                    }
                    //费用期间小于当前期间时看最小月份[是否为最后一个月或大于当前期间]
                    if(lastMonthOfQuarterInt.compareTo(accrualFinancialPeriodFm) >= 0){
                        // Current month is in the period's quarter: keep it when both its quarter
                        // end and maxMonth lie after the period, e.g. 202404 with period 202405
                        // and maxMonth 202406; otherwise fall back to the quarter-end-or-maxMonth
                        // rule.
                        if(lastMonthOfQuarterInt.compareTo(accrualFinancialPeriod) > 0 && maxMonthInt.compareTo(accrualFinancialPeriod) > 0){
                            months.add(minMonthInt);
                        }else{
                            boolean islastMonthOfQuarter = DateUtils.isLastMonthOfQuarter(minMonthInt);
                            if(islastMonthOfQuarter){
                                months.add(minMonthInt);
                            }else{
                                if(minMonthInt.compareTo(maxMonthInt) == 0){
                                    months.add(minMonthInt);
                                }
                            }
                        }
                    }
                }
                if(StringUtils.equalsIgnoreCase(ContractDeductionFrequencyEnum.YEAR.getCode(), deductionFrequency)){
                    // For yearly frequency, if maxMonth is within the period every pass adds
                    // maxMonth (one copy survives in the set); otherwise each visited month is
                    // added. Period 202412 and maxMonth 202410 give [202410].
                    if(maxMonthInt.compareTo(accrualFinancialPeriod) <= 0){
                        months.add(maxMonthInt);
                    }else{
                        months.add(minMonthInt);
                    }
                }
            }
            // 下一个月
            minMonth =  minMonth.plusMonths(1);
        }
        // The set has no order, so the result is copied and sorted ascending.
        List<Integer> x = new ArrayList<>(months);
        x = x.stream().sorted().collect(Collectors.toList());
        return x;
    }

    /**
     * 返回日期差几个月
     * @param startDate
     * @param endDate
     * @return
     */
    public static int diffMonth(LocalDate startDate, LocalDate endDate) {
        // Whole years count as twelve months each; leftover days are dropped. For example,
        // 2023-01-01 to 2024-03-01 gives 14 + 1 = 15.
        return (int) Period.between(startDate, endDate).toTotalMonths() + 1;
    }

    /**
     * 根据抵扣频率，返回结束月份之前同一周期内的月份
     * @param deductionFrequency 抵扣频率
     * @param endMonth 结束月份，格式yyyyMM
     * @return 月份列表，格式yyyyMM
     */
    public static List<Integer> getReverseYearMonth(String deductionFrequency, Integer endMonth) {
        // Turns the yyyyMM integer into a date so its quarter or year start can be found.
        LocalDate localDate = LocalDateTimeUtil.parseDate(endMonth.toString(), "yyyyMM");
        if(StringUtils.equalsIgnoreCase(ContractDeductionFrequencyEnum.MONTH.getCode(), deductionFrequency)){
            // Monthly frequency has no earlier months in the same period.
            return new ArrayList<>();
        }
        if(StringUtils.equalsIgnoreCase(ContractDeductionFrequencyEnum.QUARTER.getCode(), deductionFrequency)){
            LocalDate firstDayOfQuarter = DateUtils.getFirstDayOfQuarter(localDate);
            //判断季度每季度第一月
            List<Integer> yearMonth=new ArrayList<>(16);;
            // Lists the months from the quarter's first month up to but not including endMonth:
            // 202405 gives [202404], while 202404 gives an empty list.
            for (int i = firstDayOfQuarter.getMonthValue(); i < localDate.getMonthValue() ; i++){
                yearMonth.add(Integer.valueOf(String.format("%d%02d", localDate.getYear(),i)));
            }
            return yearMonth;
        }
        if(StringUtils.equalsIgnoreCase(ContractDeductionFrequencyEnum.YEAR.getCode(), deductionFrequency)){
            LocalDate firstDayOfYear = DateUtils.getFirstDayOfYear(localDate);
            List<Integer> yearMonth=new ArrayList<>(32);
            //从年第一月开始
            for (int i = firstDayOfYear.getMonthValue(); i < localDate.getMonthValue() ; i++){
                yearMonth.add(Integer.valueOf(String.format("%d%02d", localDate.getYear(),i)));
            }
            return yearMonth;
        }
        // An unmatched or null frequency gives an empty list.
        return new ArrayList<>();
    }

    /**
     * 获取抵扣频率对应的月数
     * @param deductionFrequency
     * @return
     */
    public static int getDeductionFrequencyMonths(String deductionFrequency) {
        // Matching ignores case; an unmatched or null frequency falls through to 1 at the end.
        if(StringUtils.equalsIgnoreCase(ContractDeductionFrequencyEnum.MONTH.getCode(), deductionFrequency)){
            return 1;
        }
        if(StringUtils.equalsIgnoreCase(ContractDeductionFrequencyEnum.QUARTER.getCode(), deductionFrequency)){
            return 3;
        }
        if(StringUtils.equalsIgnoreCase(ContractDeductionFrequencyEnum.YEAR.getCode(), deductionFrequency)){
            return 12;
        }
        return 1;
    }

    /**
     * 根据抵扣频率和时间范围生成月份
     * @param deductionFrequency 抵扣频率
     * @param startDate 开始时间
     * @param endDate 结束时间
     * @return 月份
     */
    public static Map<Integer, List<Integer>> getMonth(String deductionFrequency, LocalDate startDate, LocalDate endDate){
        // Groups the months between startDate and endDate (same calendar year only) into lists
        // keyed by group number, according to the frequency code. Here the code must match exactly
        // (equals, case-sensitive); a null or unmatched code gives an empty map.
        Map<Integer, List<Integer>> monthMapList = new HashMap<>();
        // Passed to yearMonthList as the upper bound for month numbers.
        int years_month = 12;
        LocalDate localDate;
        int startDateYear = startDate.getYear();
        int startDateMonthValue = startDate.getMonthValue();
        int endDateYear = endDate.getYear();
        // Ranges spanning two years are not split; they give an empty map.
        if(startDateYear != endDateYear) {
            return monthMapList;
        }
        // Group key for the monthly, yearly and unfixed branches; only the monthly branch
        // increments it, and the helpers receive a copy of its value.
        Integer count = 0;
        // Moving startDate to day 1 lets the whole-date comparisons below work month by month.
        startDate=LocalDate.of(startDateYear, startDateMonthValue, 1);
        // Monthly: one single-element list per month under keys 0, 1, 2 ...; start 2024-02-10 and
        // end 2024-04-20 give {0=[202402], 1=[202403], 2=[202404]}.
        if ( ContractDeductionFrequencyEnum.MONTH.getCode().equals(deductionFrequency) ){
            while (true ) {
                // endDate is also moved to day 1 so its month is visited whatever its day was.
                endDate = LocalDate.of(endDateYear, endDate.getMonthValue(), 1);
                if ( startDate.isAfter(endDate)) {
                    break;
                }
                localDate = startDate.with(TemporalAdjusters.lastDayOfMonth());
                monthMapList.put(count, ListUtil.of(localDataToInteger(localDate)));
                startDate = startDate.plusMonths(1);
                count++;
            }
        }
        if ( ContractDeductionFrequencyEnum.QUARTER.getCode().equals(deductionFrequency) ) {
            // Quarterly grouping keys by quarter number 1-4 rather than by count.
            quarterMonthList(startDate, endDate, endDateYear, monthMapList, count);
        }
        if ( ContractDeductionFrequencyEnum.YEAR.getCode().equals(deductionFrequency)) {
            // Yearly grouping puts every month of the range under key 0.
            yearMonthList( startDate, endDate, years_month, endDateYear, monthMapList, count);
        }
        if (ContractDeductionFrequencyEnum.UNFIXED.getCode().equals(deductionFrequency)) {
            // Unfixed: count is never incremented here, so every month of the range lands in one
            // list under key 0.
            while (true) {
                endDate = LocalDate.of(endDateYear, endDate.getMonthValue(), 1);
                if ( startDate.isAfter(endDate)) {
                    break;
                }
                localDate = startDate.with(TemporalAdjusters.lastDayOfMonth());
                // The first month creates a list that later months are appended to.
                if ( null == monthMapList.get(count)) {
                    List<Integer> monthList = ListUtil.toList(localDataToInteger(localDate));
                    monthMapList.put(count, monthList);
                } else {
                    List<Integer> monthList = monthMapList.get(count);
                    monthList.add(localDataToInteger(localDate));
                }
                startDate = startDate.plusMonths(1);
            }
        }
        return monthMapList;
    }

    /**
     * 按季度分段，不分季度跨年分段
     */
    private static void quarterMonthList( LocalDate startDate, LocalDate endDate, int endDateYear, Map<Integer, List<Integer>> monthMapList, Integer count) {
        // Fills monthMapList in place; nothing is returned.
        LocalDate localDate;
        while (true) {
            endDate = LocalDate.of(endDateYear, endDate.getMonthValue(), 1);
            if ( startDate.isAfter(endDate)) {
                break;
            }
            localDate = startDate.with(TemporalAdjusters.lastDayOfMonth());
            // IsoFields.QUARTER_OF_YEAR gives 1-4, so February and March 2024 both go into the
            // list under key 3? No: February and March are quarter 1, so both go under key 1 and
            // April starts key 2.
            int quarter = localDate.get(IsoFields.QUARTER_OF_YEAR);
            // The first month seen for a quarter creates its list; later months of that quarter
            // are appended.
            if ( null == monthMapList.get(quarter)) {
                List<Integer> monthList = ListUtil.toList(localDataToInteger(localDate));
                monthMapList.put(quarter, monthList);
            } else {
                List<Integer> monthList = monthMapList.get(quarter);
                monthList.add(localDataToInteger(localDate));
            }
            startDate = startDate.plusMonths(1);
        }
    }

    /**
     * 按年分段，不做跨年分段
     */
    private static void yearMonthList( LocalDate startDate, LocalDate endDate, int yearsMonth, int endDateYear, Map<Integer, List<Integer>> monthMapList, Integer count){
        // Fills monthMapList in place under the single key count, so all months of the range share
        // one list.
        LocalDate localDate;
        int startDateMonthValue = startDate.getMonthValue();
        int endDateMonthValue = endDate.getMonthValue();
        while (true) {
            /*判断是否在一年之内，获取同一年内的月份*/
            if ( startDateMonthValue > yearsMonth || endDateMonthValue > yearsMonth) {
                break;
            }
            // Moves endDate to day 1 so its month is included.
            endDate = LocalDate.of(endDateYear, endDate.getMonthValue(), 1);
            if ( startDate.isAfter(endDate)) {
                break;
            }
            localDate = startDate.with(TemporalAdjusters.lastDayOfMonth());
            // The first month creates the list under key count; the rest are appended to it.
            if ( null == monthMapList.get(count)) {
                List<Integer> monthList = ListUtil.toList(localDataToInteger(localDate));
                monthMapList.put(count, monthList);
            } else {
                List<Integer> monthList = monthMapList.get(count);
                monthList.add(localDataToInteger(localDate));
            }
            startDate = startDate.plusMonths(1);
        }
    }

    /**
     * 将LocalDate转成Date 再转成yyyyMM转成Integer 类型
     * @param localDate
     * @return
     */
    private static Integer localDataToInteger(LocalDate localDate) {
        // 将LocalDate转成Date
        Date date = Date.from(localDate.atStartOfDay().atZone(ZoneId.systemDefault()).toInstant());
        // The Date is made at midnight in the system default zone and formatted by hutool, so the
        // result is the date's own year and month as an integer, e.g. 2024-03-31 gives 202403.
        String yyyyMM = cn.hutool.core.date.DateUtil.format(date, "yyyyMM");
        return Integer.valueOf(yyyyMM);
    }

    /**
     * 根据季度开始日期获取季度内的月份列表
     * @param firstDayOfQuarter 季度开始日期
     * @return 季度内月份列表(yyyyMM格式)
     */
    public static List<Integer> getQuarterMonths(LocalDate firstDayOfQuarter) {
        List<Integer> months = new ArrayList<>();
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyyMM");

        // Takes the argument's month and the next two without checking it starts a quarter;
        // 2024-11-01 gives [202411, 202412, 202501].
        for (int i = 0; i < 3; i++) {
            months.add(Integer.valueOf(firstDayOfQuarter.plusMonths(i).format(formatter)));
        }

        return months;
    }

    /**
     * 根据年开始日期获取年内的月份列表
     * @param firstDayOfYear 年开始日期
     * @return 年内月份列表(yyyyMM格式)
     */
    public static List<Integer> getYearMonths(LocalDate firstDayOfYear) {
        List<Integer> months = new ArrayList<>();
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyyMM");

        // Takes twelve consecutive months from the argument, crossing into the next year if it is
        // not January: 2024-03-01 gives 202403 through 202502.
        for (int i = 0; i < 12; i++) {
            months.add(Integer.valueOf(firstDayOfYear.plusMonths(i).format(formatter)));
        }

        return months;
    }

    /**
     * 将整数格式的月份对象转换为该月的第一天，并设置时分秒为0。
     *
     * @param yearMonth 整型月份对象，表示年份和月份，格式为yyyyMM。
     * @return 返回一个LocalDateTime对象，表示输入月份的第一天，并将时分秒设置为0。
     */
    public static LocalDateTime convertToStartOfMonth(Integer yearMonth) {
        // 将整型数转换为YearMonth对象
        YearMonth ym = YearMonth.parse(yearMonth.toString(), DateTimeFormatter.ofPattern("yyyyMM"));

        // 获取该月的第一天，并设置时分秒为0
        LocalDateTime firstDayStartOfDay = ym.atDay(1).atStartOfDay();

        // 202402 gives 2024-02-01T00:00. The pattern needs six digits, so a five-digit or null
        // value fails before this point.
        return firstDayStartOfDay;
    }

    /**
     * 将整数格式的月份对象转换为该月的最后一天，并设置时分秒为23:59:59。
     *
     * @param yearMonth 整型月份对象，表示年份和月份，格式为yyyyMM。
     * @return 返回一个LocalDateTime对象，表示输入月份的最后一天，并将时分秒设置为23:59:59。
     */
    public static LocalDateTime convertToEndOfMonth(Integer yearMonth) {
        // 将整型数转换为YearMonth对象
        YearMonth ym = YearMonth.parse(yearMonth.toString(), DateTimeFormatter.ofPattern("yyyyMM"));

        // 获取该月的最后一天
        LocalDateTime lastDayOfMonth = ym.atEndOfMonth().atTime(23, 59, 59);

        // 202402 gives 2024-02-29T23:59:59; atEndOfMonth handles month length and leap years, and
        // fractional seconds stay zero.
        return lastDayOfMonth;
    }

    /**
     * 功能：根据开始年月和结束年月，返回满足条件的月份整型数列表。
     *
     * @param startMonth 开始年月，格式为yyyyMM。
     * @param endMonth 结束年月，格式为yyyyMM。
     * @return List<Integer> 返回满足条件的月份整型数列表，格式为yyyyMM。
     */
    public static List<Integer> getMonthRange(Integer startMonth, Integer endMonth) {
        // Walks from startMonth to endMonth inclusive by integer arithmetic, rolling month 12 over
        // to January of the next year.
        List<Integer> monthList = new ArrayList<>();
        if(startMonth == null || endMonth == null){
            Asserts.fail("开始月份或结束月份不合法");
        }
        // A start after the end gives an empty immutable list, not an error.
        if(startMonth > endMonth){
            return List.of();
        }

        int startYear = startMonth / 100;
        int startMonthNum = startMonth % 100;
        int endYear = endMonth / 100;
        int endMonthNum = endMonth % 100;
        int year = startYear;
        int month = startMonthNum;
        // 202311 to 202402 gives [202311, 202312, 202401, 202402].
        while (year < endYear || (year == endYear && month <= endMonthNum)) {
            monthList.add(year * 100 + month);
            month++;
            if (month > 12) {
                month = 1;
                year++;
            }
        }
        return monthList;
    }

    /**
     * Same result as the integer overload but from dates; the day parts are ignored.
     */
    public static List<Integer> getMonthRange(LocalDate startDate, LocalDate endDate) {
        List<Integer> monthList = new ArrayList<>();
        if(startDate == null || endDate == null || startDate.isAfter(endDate)){
            Asserts.fail("开始日期或结束日期不合法");
        }

        // Both ends are moved to day 1 so months are compared whole: 2024-01-31 to 2024-03-01
        // gives [202401, 202402, 202403].
        for (LocalDate current = startDate.withDayOfMonth(1);
             !current.isAfter(endDate.withDayOfMonth(1));
             current = current.plusMonths(1)) {

            // 计算 YYYYMM 格式的整数值
            Integer yearMonth = current.getYear() * 100 + current.getMonthValue();
            monthList.add(yearMonth);
        }
        return monthList;
    }

    /*
     * 功能：
     *      获取从当前年份1月到结束月份之间的月份集合
     * 参数：
     * endDate：结束月份，yyyyMM
     * 返回: 返回期间内的全部月份
     */
    public static List<Integer> getMonthsUntil(Integer endDate) {
        // Starts at January of the current year from the system clock, so the result depends on
        // when it runs; an endDate year before the current year gives an empty list.
        YearMonth currentYearMonth = YearMonth.now();
        int currentYear = currentYearMonth.getYear();

        int endYear = endDate / 100;
        int endMonth = endDate % 100;

        List<Integer> monthsList = new ArrayList<>();

        for (int year = currentYear; year <= endYear; year++) {
            int startMonth = 1;
            // Full years run to December; only the final year stops at endDate's month.
            int stopMonth = (year == endYear) ? endMonth : 12;
            for (int month = startMonth; month <= stopMonth; month++) {
                monthsList.add(year * 100 + month);
            }
        }
        return monthsList;
    }


    /**
     * 功能：根据传入的月份 yyyyMM，判断这个月份在哪一年的前半年。
     *
     * @param month 输入的月份，格式为yyyyMM
     * @return 返回包含指定年前半年每个月的List，每个月用yyyyMM的格式表示
     */
    public static List<Integer> getFirstHalfYearMonths(Integer month) {
        List<Integer> firstHalf  = new ArrayList<>();
        // Only the year part is used: 202409 gives 202401 through 202406. A null argument throws
        // on unboxing.
        int year = month / 100;  // 获取年份

        for (int m = 1; m <= 6; m++) {  // 循环到6，表示前半年
            firstHalf.add(year * 100 + m);  // yyyyMM
        }

        return firstHalf;
    }

    /**
     * 功能：根据传入的月份 yyyyMM，判断这个月份在哪一年的后半年。
     *
     * @param month 输入的月份，格式为yyyyMM
     * @return 返回包含指定年后半年每个月的List，每个月用yyyyMM的格式表示
     */
    public static List<Integer> getSecondHalfYearMonths(int month) {
        // 202403 gives 202407 through 202412; the month part of the argument does not matter.
        List<Integer> secondHalf  = new ArrayList<>();
        int year = month / 100;  // 获取年份

        for (int m = 7; m <= 12; m++) {  // 从7月开始，表示后半年
            secondHalf.add(year * 100 + m);  // yyyyMM
        }

        return secondHalf;
    }

    /**
     * 功能：获取指定年的全部月份（yyyyMM格式）
     *
     * @param month 输入的月份，格式为yyyyMM，例如202312
     * @return 返回包含指定年全部12个月份的List，每个月用yyyyMM的格式表示
     */
    public static List<Integer> getYearMonths(int month) {
        // 202312 gives 202301 through 202312.
        List<Integer> yearMonths  = new ArrayList<>();
        int year = month / 100;  // 获取年份
        for (int m = 1; m <= 12; m++) {  // 输出从1到12月
            yearMonths.add(year * 100 + m);  // yyyyMM
        }
        return yearMonths;
    }

    /**
     * 功能：判断输入的年月是不是前半年的最后一个月或者后半年
     *
     * @param traceBackToMonth 输入的月份，格式为yyyyMM
     * @param firstHalfYearMonths
     * @param secondHalfYearMonths
     * @return 是前半年的最后一个月或在后半年时返回true，否则返回false
     */
    public static boolean isLastMonthOfFirstHalfOrInSecondHalf(int traceBackToMonth, List<Integer> firstHalfYearMonths,List<Integer> secondHalfYearMonths) {
        // 获取前半年的最后一个月（6月），即firstHalfYearMonths中的最后一个元素
        int lastMonthOfFirstHalf = firstHalfYearMonths.get(firstHalfYearMonths.size() - 1);
        // 判断传入的月份是否为前半年的最后一个月或后半年
        return traceBackToMonth == lastMonthOfFirstHalf || secondHalfYearMonths.contains(traceBackToMonth);
    }

    /**
     * 功能：判断输入的年月是不是后半年的最后一个月或者年月
     *
     * @param traceBackToMonth 输入的月份，格式为yyyyMM
     * @param yearMonths
     * @return 是年内最后一个月时返回true，否则返回false
     */
    public static boolean isLastMonthOfSecondHalfOrYear(int traceBackToMonth, List<Integer> yearMonths) {
        // 获取年内的最后一个月，即yearMonths中的最后一个元素
        int lastMonthOfYear = yearMonths.get(yearMonths.size() - 1);
        // 判断传入的月份是否为年内的最后一个月
        return traceBackToMonth == lastMonthOfYear;
    }

    /**
     * 功能：将输入的月份按季度进行组装
     * @param months 月份集合
     * @return 返回季度集合
     */
    public static List<List<Integer>> groupByQuarter(List<Integer> months) {
        // Sorts the months and cuts a group after each quarter-end month (3, 6, 9, 12). Input
        // [202405, 202401, 202403, 202407] becomes [[202401, 202403], [202405], [202407]].
        List<List<Integer>> groupedQuarters = new ArrayList<>();
        List<Integer> currentQuarter = new ArrayList<>();

        // 对月份集合进行排序，以确保按升序处理
        months = months.stream().sorted(Comparator.comparing(Function.identity())).collect(Collectors.toList());

        // 遍历排序后的月份集合
        for (Integer monthInyyyyMM : months) {
            // Only the month digits decide where a group ends; the year is not compared.
            int monthInYear = monthInyyyyMM % 100;  // 提取年月中的月份部分

            // 将当前月份添加到当前季度列表中
            currentQuarter.add(monthInyyyyMM);

            // 判断季度条件：是否为每个季度的最后一个月（3, 6, 9, 12月）
            if (monthInYear == 3 || monthInYear == 6 || monthInYear == 9 || monthInYear == 12) {
                // 将当前季度列表添加到结果中
                groupedQuarters.add(new ArrayList<>(currentQuarter));
                // 清空当前季度列表，准备下一个季度的月份
                currentQuarter.clear();
            }
        }

        // 如果当前季度列表有剩余元素，说明最后一个季度的月份未满3个月
        if (!currentQuarter.isEmpty()) {
            // The trailing group has fewer than a full quarter's run and is added as is, since it
            // is not reused after the loop.
            groupedQuarters.add(currentQuarter);
        }
        return groupedQuarters;
    }
}
