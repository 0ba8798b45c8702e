/*
 * Spring component for the time budget dimension. It loads fiscal calendar rows through a remote
 * settings client and turns them into dimension entries at four levels: 0 year, 1 half-year, 2
 * quarter and 3 month. Results come either as flat lists or as nested trees. Trees are built by
 * chaining toDealChild, toDealHalfList, toDealQuarterList and toDealMonthList, where each step
 * groups its rows by the code for its level and passes each group down. Query filters are derived
 * from codes shaped like yyyy or yyyyMM by cutting out substrings. The injected client is the only
 * field, so no state is kept between calls.
 */
package com.renrelin.sip.tpm.budget.domain.dimension.handler;

import cn.hutool.core.collection.CollUtil;

import com.renrelin.sip.base.entity.RecursiveQueryVO;
import com.renrelin.sip.dataCenter.client.SettingRelatedClient;
import com.renrelin.sip.dataCenter.dto.CalendarDTO;
import com.renrelin.sip.dataCenter.dto.CalendarSplitDaysDTO;
import com.renrelin.sip.dataCenter.vo.CalendarSplitDaysVO;
import com.renrelin.sip.dataCenter.vo.CalendarVO;
import com.renrelin.sip.tpm.budget.dto.BudgetDimensionListDTO;
import com.renrelin.sip.tpm.budget.enums.BudgetTemplateEnum;
import com.renrelin.sip.tpm.budget.vo.BudgetDimensionCommonVO;
import com.renrelin.sip.utils.Asserts;
import com.renrelin.sip.utils.FeignUtil;

import jakarta.annotation.Resource;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

/**
 * The bean is registered under the name "time", and the dimension code it reports comes from
 * BudgetTemplateEnum.TIME.
 */
@Component("time")
public class TimeDimensionHandler extends DimensionHandler {

    /**
     * Every public method except getDimensionCode makes at least one remote call through this
     * client to get its calendar rows.
     */
    @Resource
    SettingRelatedClient settingRelatedClient;

    @Override
    public String getDimensionCode() {
        return BudgetTemplateEnum.TIME.getDimensionCode();
    }

    /**
     * 查询所有数据
     */
    private List<CalendarVO> selectAllData(CalendarDTO calendarDTO) {
        return FeignUtil.data(
                settingRelatedClient.list(calendarDTO)
        );
    }

    /**
     * 查询列表
     * @param listOrTree 是否列表：true列表模式展示
     */
    @Override
    public List<BudgetDimensionListDTO> getDataList(Boolean listOrTree) {
        // An empty CalendarDTO is sent, so no year or month filter is set on the query. Only
        // Boolean.FALSE selects the tree, so a null listOrTree falls through to the flat list.
        List<CalendarVO> list = selectAllData(new CalendarDTO());
        // 展示成树形结构的list，无父级code
        if (Boolean.FALSE.equals(listOrTree)) {
            return toDealChild(list);
            // 都展示成列表的list
        } else {
            return toDealMapToList(list);
        }
    }

    /**
     * Each distinct code appears once per level, appended in level order: all years, then
     * half-years, then quarters, then months, with each block sorted on its own. Rows are keyed
     * only by that level's own code, so the same half-year code in two years collapses into one
     * entry named from the first row met. For example, 2023 and 2024 rows that both have half-year
     * code "1" yield a single level-1 entry "1".
     */
    private List<BudgetDimensionListDTO> toDealMapToList(List<CalendarVO> list) {
        List<BudgetDimensionListDTO> resultList = new ArrayList<>();

        Map<String, String> mapByYear = list.stream().collect(
                Collectors.toMap(CalendarVO::getFiscalYearCode, CalendarVO::getFiscalYearDesc, (v1, v2) -> v1)
        );
        resultList.addAll(toDealMapToList(mapByYear, 0));

        Map<String, String> mapByHalfYear = list.stream().collect(
                Collectors.toMap(CalendarVO::getFiscalHalfYearCode, CalendarVO::getFiscalHalfYearDesc, (v1, v2) -> v1)
        );
        resultList.addAll(toDealMapToList(mapByHalfYear, 1));

        Map<String, String> mapByQuarter = list.stream().collect(
                Collectors.toMap(CalendarVO::getFiscalQuarterCode, CalendarVO::getFiscalQuarterDesc, (v1, v2) -> v1)
        );
        resultList.addAll(toDealMapToList(mapByQuarter, 2));

        Map<String, String> mapByMonth = list.stream().collect(
                Collectors.toMap(CalendarVO::getFiscalMonthCode, CalendarVO::getFiscalMonthDesc, (v1, v2) -> v1)
        );
        resultList.addAll(toDealMapToList(mapByMonth, 3));

        return resultList;
    }

    /**
     * A null or empty map yields an empty list. Codes are parsed with Integer.valueOf for sorting,
     * so they must be numeric strings, or NumberFormatException is thrown.
     */
    private List<BudgetDimensionListDTO> toDealMapToList(Map<String, String> map, Integer level) {
        List<BudgetDimensionListDTO> list = new ArrayList<>();
        if (map != null && map.size() > 0) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                BudgetDimensionListDTO dto = new BudgetDimensionListDTO();
                dto.setCode(entry.getKey());
                dto.setName(entry.getValue());
                dto.setLevel(level);
                list.add(dto);
            }
        }
        // Sorting numerically rather than as strings puts "2" before "10".
        return list.stream().sorted(Comparator.comparing(item -> Integer.valueOf(item.getCode())))
                .collect(Collectors.toList());
    }

    /**
     * groupingBy gives no key order, which is why each tree level re-sorts its nodes by numeric
     * code before returning.
     */
    private List<BudgetDimensionListDTO> toDealChild(List<CalendarVO> list) {

        List<BudgetDimensionListDTO> result = new ArrayList<>();

        // Groups by fiscal year code, and each year node takes its code and name from the first row
        // of its group.
        Map<String, List<CalendarVO>> mapByYear = list.stream().collect(Collectors.groupingBy(CalendarVO::getFiscalYearCode));
        for (Map.Entry<String, List<CalendarVO>> entry : mapByYear.entrySet()) {
            List<CalendarVO> value = entry.getValue();
            // 年级别
            BudgetDimensionListDTO yearDto = new BudgetDimensionListDTO();
            Map<String, String> yearMap = value.stream().collect(
                    Collectors.toMap(CalendarVO::getFiscalYearCode, CalendarVO::getFiscalYearDesc, (v1, v2) -> v1)
            );
            yearDto.setName(value.get(0).getFiscalYearDesc());
            yearDto.setCode(value.get(0).getFiscalYearCode());
            yearDto.setLevel(0);

            // Only this year's rows are passed down, so its half-year, quarter and month children
            // are limited to that year.
            List<BudgetDimensionListDTO> halfYearList = toDealHalfList(value);
            yearDto.setChild(halfYearList);

            result.add(yearDto);
        }
        return result.stream().sorted(Comparator.comparing(item -> Integer.valueOf(item.getCode())))
                .collect(Collectors.toList());
    }

    /**
     * 半年
     */
    private List<BudgetDimensionListDTO> toDealHalfList(List<CalendarVO> list) {
        // Each half-year node is named from the first row of its group and gets its quarters from
        // that group's rows only. When called from the child, tree or parent methods with all
        // loaded rows, half-years of different years that share a code merge into one node.
        List<BudgetDimensionListDTO> halfYearList = new ArrayList<>();
        Map<String, List<CalendarVO>> halfYearMap = list.stream().collect(
                Collectors.groupingBy(CalendarVO::getFiscalHalfYearCode)
        );
        for (String halfYear : halfYearMap.keySet()) {
            BudgetDimensionListDTO halfDto = new BudgetDimensionListDTO();
            List<CalendarVO> groupByHalfYearList = halfYearMap.get(halfYear);
            halfDto.setCode(halfYear);
            halfDto.setName(groupByHalfYearList.get(0).getFiscalHalfYearDesc());
            halfDto.setLevel(1);

            List<BudgetDimensionListDTO> quarterList = toDealQuarterList(groupByHalfYearList);
            halfDto.setChild(quarterList);
            halfYearList.add(halfDto);
        }
        return halfYearList.stream().sorted(Comparator.comparing(item -> Integer.valueOf(item.getCode())))
                .collect(Collectors.toList());
    }

    /**
     * 季度
     */
    private List<BudgetDimensionListDTO> toDealQuarterList(List<CalendarVO> list) {
        List<BudgetDimensionListDTO> quarterList = new ArrayList<>();
        // Quarter nodes are built the same way as half-years: grouped by quarter code, named from
        // the first row, with month children taken from the group's rows.
        Map<String, List<CalendarVO>> quarterMap = list.stream().collect(
                Collectors.groupingBy(CalendarVO::getFiscalQuarterCode)
        );
        for (String quarter : quarterMap.keySet()) {
            BudgetDimensionListDTO quarterDto = new BudgetDimensionListDTO();
            List<CalendarVO> groupByQuarterList = quarterMap.get(quarter);
            quarterDto.setCode(quarter);
            quarterDto.setName(groupByQuarterList.get(0).getFiscalQuarterDesc());
            quarterDto.setLevel(2);

            List<BudgetDimensionListDTO> monthList = toDealMonthList(groupByQuarterList);
            quarterDto.setChild(monthList);
            quarterList.add(quarterDto);
        }
        return quarterList.stream().sorted(Comparator.comparing(item -> Integer.valueOf(item.getCode())))
                .collect(Collectors.toList());
    }

    /**
     * 月份
     */
    private List<BudgetDimensionListDTO> toDealMonthList(List<CalendarVO> list) {
        List<BudgetDimensionListDTO> monthList = new ArrayList<>();
        // Months are the leaves, so no child list is set. Codes are used as they come, without the
        // two-digit padding that getDataByCode and getParentByLevel apply.
        Map<String, List<CalendarVO>> monthMap = list.stream().collect(
                Collectors.groupingBy(CalendarVO::getFiscalMonthCode)
        );
        for (String month : monthMap.keySet()) {
            BudgetDimensionListDTO monthDto = new BudgetDimensionListDTO();
            monthDto.setCode(month);
            monthDto.setName(monthMap.get(month).get(0).getFiscalMonthDesc());
            monthDto.setLevel(3);

            monthList.add(monthDto);
        }
        return monthList.stream().sorted(Comparator.comparing(item -> Integer.valueOf(item.getCode())))
                .collect(Collectors.toList());
    }

    /**
     * 根据codes批量查询
     */
    @Override
    public List<BudgetDimensionListDTO> getDataByCode(List<String> codes) {
        CalendarDTO calendarDTO = new CalendarDTO();
        // The codes are sent as a year-month list, and each returned row becomes one level-3
        // entry.
        calendarDTO.setYearMonthList(codes);
        List<CalendarVO> listResult = FeignUtil.data(
                settingRelatedClient.selectListByYearMonth(calendarDTO)
        );
        if (CollUtil.isNotEmpty(listResult)) {
            // The code joins the fiscal year with the padded month. For example, year "2024" and
            // month code "3" give "202403".
            return listResult.stream().map(
                    item -> new BudgetDimensionListDTO(
                            item.getFiscalYearCode() + stringFormat(item.getFiscalMonthCode()), item.getFiscalMonthDesc(), 3, null)
            ).collect(Collectors.toList());
        }
        // A null or empty result yields an empty list.
        return new ArrayList<>(0);
    }

    /**
     * 查询指定维度code子级-列表
     */
    @Override
    public List<BudgetDimensionListDTO> getChildDataByCodeAndLevel(String code, Integer level) {
        // Rows are loaded for the code's year, plus its month when the code has six characters, or
        // for the current year when the code is blank.
        List<CalendarVO> calendarVOS = selectAllData(toDealQueryDto(code));
        LocalDate now = LocalDate.now();
        // level is unboxed in this comparison, so a null level throws NullPointerException. Level
        // 1 returns the months of the half-year containing today, level 2 those of the quarter
        // containing today, level 3 those not yet past, and any other level all loaded months.
        if (level == 1) {
            // When today's date is not among the rows loaded for the code's year or month, such as
            // for a code for another year, every loaded month is returned.
            CalendarVO calendarVO = calendarVOS.stream().filter(item -> item.getDate().isEqual(now)).findFirst().orElse(null);
            if (calendarVO == null) {
                return toDealMonthList(calendarVOS);
            }
            return toDealMonthList(calendarVOS.stream()
                    .filter(item -> item.getFiscalHalfYearCode().equals(calendarVO.getFiscalHalfYearCode())).collect(Collectors.toList()));
        } else if (level == 2) {
            // Like level 1, this falls back to every loaded month when no loaded row is dated
            // today.
            CalendarVO calendarVO = calendarVOS.stream().filter(item -> item.getDate().isEqual(now)).findFirst().orElse(null);
            if (calendarVO == null) {
                return toDealMonthList(calendarVOS);
            }
            return toDealMonthList(calendarVOS.stream()
                    .filter(item -> item.getFiscalQuarterCode().equals(calendarVO.getFiscalQuarterCode())).collect(Collectors.toList()));
        } else if (level == 3) {
            // A month keeps its entry as long as at least one of its rows is dated today or later.
            // The current month therefore stays in the result while today's row is among those
            // loaded.
            return toDealMonthList(calendarVOS.stream()
                    .filter(item -> item.getDate().isAfter(now) || item.getDate().isEqual(now)).collect(Collectors.toList()));
        }
        return  toDealMonthList(calendarVOS);
    }

    /**
     * For "202404" the year is 2024 and the month is 4; for "2024" only the year is set. A
     * non-blank code shorter than four characters throws StringIndexOutOfBoundsException, and
     * non-digit characters throw NumberFormatException.
     */
    private CalendarDTO toDealQueryDto(String code) {
        CalendarDTO calendarDTO = new CalendarDTO();
        if (StringUtils.isNotBlank(code)) {
            // code 为 2024 或 202404格式， 其他年份context不存在 子集
            String year = code.substring(0, 4);
            calendarDTO.setYear(Integer.valueOf(year));
            if (code.length() == 6) {
                String month = code.substring(4, 6);
                calendarDTO.setMonth(Integer.valueOf(month));
            }
        }
        // Reached with year still null only when code was blank, so queries then default to the
        // current year.
        if (calendarDTO.getYear() == null) {
            calendarDTO.setYear(LocalDate.now().getYear());
        }
        return calendarDTO;
    }

    /**
     * 查询指定维度code子级-树形
     */
    @Override
    public List<BudgetDimensionListDTO> getChildDataTreeByCodeAndLevel(String code, Integer level) {
        List<CalendarVO> calendarVOS = selectAllData(toDealQueryDto(code));

        // The level picks the depth the tree starts at. Level 0 gives full year trees, and levels
        // 1 to 3 give half-year, quarter or month nodes built from all loaded rows. Any other
        // non-null level gives an empty list, and null gives the flat list.
        if (level != null) {
            if (level == 0) {
                return toDealChild(calendarVOS);
            } else if (level == 1) {
                return toDealHalfList(calendarVOS);
            } else if (level == 2) {
                return toDealQuarterList(calendarVOS);
            } else if (level == 3) {
                return toDealMonthList(calendarVOS);
            }
            return new ArrayList<>();

        } else {
            return toDealMapToList(calendarVOS);
        }
    }

    @Override
    public List<BudgetDimensionListDTO> getParentDataByCodeAndLevel(String code, Integer level) {
        // code must have at least six characters in yyyyMM form. Otherwise substring throws before
        // any query is made.
        String year = code.substring(0, 4);
        String month = code.substring(4, 6);
        CalendarDTO calendarDTO = new CalendarDTO();
        calendarDTO.setYear(Integer.valueOf(year));
        calendarDTO.setMonth(Integer.valueOf(month));
        List<CalendarVO> calendarVOS = selectAllData(calendarDTO);

        // Each level returns nodes one level up from itself: 1 gives year trees, 2 half-years and
        // 3 quarters. These are built only from the rows of the code's year and month.
        if (level != null) {
            if (level == 0) {
                Asserts.fail("年级别不存在上级;");
            } else if (level == 1) {
                return toDealChild(calendarVOS);
            } else if (level == 2) {
                return toDealHalfList(calendarVOS);
            } else if (level == 3) {
                return toDealQuarterList(calendarVOS);
            }
            return new ArrayList<>();

        } else {
            return toDealMapToList(calendarVOS);
        }
    }

    /**
     * 根据code与level查询其所有上级
     * codes 为年月格式，如202403；level 0年 1半年 2季度 3月，上级code如 2024、2024H2、2024Q2、202403
     */
    @Override
    public List<RecursiveQueryVO> getParentByLevel(List<String> codes, List<Integer> levels) {
        // An empty list is returned when no rows match the codes.
        List<RecursiveQueryVO> list = new ArrayList<>();
        CalendarDTO calendarDTO = new CalendarDTO();
        calendarDTO.setYearMonthList(codes);
        List<CalendarVO> listResult = FeignUtil.data(
                settingRelatedClient.selectListByYearMonth(calendarDTO)
        );
        if (CollUtil.isNotEmpty(listResult)){
            // One VO is made for every row and every requested level, ordered by row and then by
            // level. Each VO's first argument is always the row's padded year-month. For a row
            // with year "2024", month "3", half-year "1" and quarter "1", levels [0, 3] give
            // ("202403", "2024", 0) and ("202403", "202403", 3).
            list = listResult.stream().map(
                    item -> levels.stream().map(level -> {
                                RecursiveQueryVO vo;
                                // Any level other than 0, 1 or 2 takes the month branch. A null
                                // element in levels throws NullPointerException on unboxing.
                                if (level == 0 ) {
                                    vo = new RecursiveQueryVO(item.getFiscalYearCode() + stringFormat(item.getFiscalMonthCode()),
                                            item.getFiscalYearCode(), 0);
                                }else if (level == 1 ) {
                                    vo = new RecursiveQueryVO(item.getFiscalYearCode() + stringFormat(item.getFiscalMonthCode()),
                                            item.getFiscalYearCode() + "H" + item.getFiscalHalfYearCode(), 1);
                                }else if (level == 2 ) {
                                    vo = new RecursiveQueryVO(item.getFiscalYearCode() + stringFormat(item.getFiscalMonthCode()),
                                            item.getFiscalYearCode() + "Q" + item.getFiscalQuarterCode(), 2);
                                }else {
                                    vo = new RecursiveQueryVO(item.getFiscalYearCode() + stringFormat(item.getFiscalMonthCode()),
                                            item.getFiscalYearCode() + stringFormat(item.getFiscalMonthCode()), 3);
                                }
                                return vo;
                            })
                           .collect(Collectors.toList())
                    ).flatMap(Collection::stream).collect(Collectors.toList());
        }
        return list;
    }

    private static String stringFormat(String month) {
        // Pads a numeric month code to two digits: "3" becomes "03" and "12" stays "12". A
        // non-numeric code throws NumberFormatException.
        return String.format("%02d", Integer.valueOf(month));
    }


    @Override
    public BudgetDimensionCommonVO getByLevel(String code, String level) {
        BudgetDimensionCommonVO vo = new BudgetDimensionCommonVO();
        // code must be in yyyyMM form with at least six characters.
        String year = code.substring(0, 4);
        String month = code.substring(4, 6);
        CalendarSplitDaysDTO calendarDTO = new CalendarSplitDaysDTO();
        calendarDTO.setYear(Integer.valueOf(year));
        calendarDTO.setMonth(Integer.valueOf(month));
        List<CalendarSplitDaysVO> calendarSplitDaysVOList = FeignUtil.data(
                settingRelatedClient.getCalendarfiscalInfo(calendarDTO)
        );
        // Takes the first returned row whose month matches the parsed month. If none matches,
        // get(0) throws IndexOutOfBoundsException.
        CalendarSplitDaysVO calendarSplitDaysVO = calendarSplitDaysVOList.stream()
                .filter(item -> item.getMonth().equals(Integer.valueOf(month)))
                .collect(Collectors.toList()).get(0);
        // Code and name are built from the row's fiscal year code, not from the year cut out of
        // the code.
        String fiscalYear = calendarSplitDaysVO.getFiscalYearCode();

        // 0年，1半年，2季度，3月
        switch (level){
            case "3":
                vo.setCode(fiscalYear + String.format("%02d", Integer.valueOf(calendarSplitDaysVO.getFiscalMonthCode())));
                vo.setName(fiscalYear + String.format("%02d", Integer.valueOf(calendarSplitDaysVO.getFiscalMonthCode())));
                break;
            case "2":
                // Quarter and half-year values append the row's description text to the fiscal
                // year, not its numeric code.
                vo.setCode(fiscalYear + calendarSplitDaysVO.getFiscalQuarterDesc());
                vo.setName(fiscalYear + calendarSplitDaysVO.getFiscalQuarterDesc());
                break;
            case "1":
                vo.setCode(fiscalYear + calendarSplitDaysVO.getFiscalHalfYearDesc());
                vo.setName(fiscalYear + calendarSplitDaysVO.getFiscalHalfYearDesc());
                break;
            default:
                vo.setCode(fiscalYear);
                vo.setName(fiscalYear);
                break;
        }
        return vo;
    }
}
