package com.renrelin.sip.tpm.activity.domain.activity.service;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.map.MapUtil;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.renrelin.sip.base.service.MyBaseService;
import com.renrelin.sip.common.utils.EasyPoiUtil;
import com.renrelin.sip.dataCenter.client.CustomerRelatedClient;
import com.renrelin.sip.dataCenter.client.SettingRelatedClient;
import com.renrelin.sip.dataCenter.dto.CalendarFiscalInfoAndDaysDTO;
import com.renrelin.sip.dataCenter.enums.TimeDimension;
import com.renrelin.sip.dataCenter.vo.CalendarFiscalInfoAndDaysVO;
import com.renrelin.sip.dataCenter.vo.StoreVO;
import com.renrelin.sip.i18n.I18nUtil;
import com.renrelin.sip.service.FileService;
import com.renrelin.sip.tpm.activity.application.ActivityDataSupportService;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityInfo;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityItem;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityItemStore;
import com.renrelin.sip.tpm.activity.domain.activity.repository.ActivityInfoMapper;
import com.renrelin.sip.tpm.activity.domain.activity.repository.ActivityItemMapper;
import com.renrelin.sip.tpm.activity.domain.activity.repository.ActivityItemStoreMapper;
import com.renrelin.sip.tpm.activity.dto.ExportStoreParam;
import com.renrelin.sip.tpm.activity.dto.TsSplitByDateDTO;
import com.renrelin.sip.tpm.activity.infrastructure.config.FileUrlConfig;
import com.renrelin.sip.tpm.activity.vo.ActivityStoreImportVO;
import com.renrelin.sip.tpm.activity.vo.DataSupportMechanismVO;
import com.renrelin.sip.tpm.activity.vo.SplitActivityAmountByMonthVO;
import com.renrelin.sip.tpm.activity.vo.SplitActivityItemByMonthAndStoreVO;
import com.renrelin.sip.utils.FeignUtil;
import com.google.common.collect.Lists;

import jakarta.annotation.Resource;
import jakarta.servlet.http.HttpServletResponse;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.stereotype.Service;

@Service
@Slf4j
public class ActivityServiceImpl extends MyBaseService<ActivityInfoMapper, ActivityInfo> implements ActivityService {

    @Resource
    private ActivityItemMapper activityItemMapper;

    @Resource
    private ActivityItemStoreMapper activityItemStoreMapper;

    @Resource
    private CustomerRelatedClient customerRelatedClient;

    @Resource
    private SettingRelatedClient settingRelatedClient;

    @Resource
    private FileUrlConfig fileUrlConfig;

    @Resource
    private FileService fileService;

    @Resource
    ActivityDataSupportService activityDataSupportService;



    /**
     * 按月拆分活动费用
     */
    public List<SplitActivityAmountByMonthVO> splitActivityAmount(BigDecimal amountWithoutTax, BigDecimal amountWithTax, LocalDate startDate, LocalDate endDate) {

        // Months come from the fiscal calendar service for the given date range, and their order
        // is the order of the returned result.
        List<CalendarFiscalInfoAndDaysVO> fiscalInfoAndDays = FeignUtil.data(settingRelatedClient.getFiscalInfoAndDays(new CalendarFiscalInfoAndDaysDTO(TimeDimension.MONTH, startDate, endDate)));

        // The sum of days across the returned months is the common divisor for every monthly
        // share.
        Integer totalDays = fiscalInfoAndDays.stream().map(CalendarFiscalInfoAndDaysVO::getDays).reduce(0, Integer::sum);

        BigDecimal totalAmountWithoutTax = BigDecimal.ZERO;

        BigDecimal totalAmountWithTax = BigDecimal.ZERO;

        List<SplitActivityAmountByMonthVO> monthResult = new ArrayList<>();

        for (CalendarFiscalInfoAndDaysVO fiscalInfoAndDay : fiscalInfoAndDays) {

            SplitActivityAmountByMonthVO amountByMonthVO = new SplitActivityAmountByMonthVO();

            amountByMonthVO.setYearMonth(fiscalInfoAndDay.getYearMonth());

            // 按照日历月拆分
            BigDecimal tsWithTax = amountWithTax.multiply(new BigDecimal(fiscalInfoAndDay.getDays())).divide(new BigDecimal(totalDays), 2, RoundingMode.DOWN);

            totalAmountWithTax = totalAmountWithTax.add(tsWithTax);

            amountByMonthVO.setTsWithTax(tsWithTax);

            // 不含税
            BigDecimal tsWithoutTax = amountWithoutTax.multiply(new BigDecimal(fiscalInfoAndDay.getDays())).divide(new BigDecimal(totalDays), 2, RoundingMode.DOWN);

            totalAmountWithoutTax = totalAmountWithoutTax.add(tsWithoutTax);

            amountByMonthVO.setTsWithoutTax(tsWithoutTax);

            monthResult.add(amountByMonthVO);
        }

        // The remainder goes to the month with the largest tax-inclusive share, and the same month
        // also takes the tax-exclusive remainder. get() throws NoSuchElementException when the
        // calendar service returns no months.
        SplitActivityAmountByMonthVO splitActivityAmountByMonthVO = monthResult.stream().max(Comparator.comparing(SplitActivityAmountByMonthVO::getTsWithTax)).get();

        // 尾差
        if (totalAmountWithTax.compareTo(amountWithTax) < 0) {

            BigDecimal subtract = amountWithTax.subtract(totalAmountWithTax);

            splitActivityAmountByMonthVO.setTsWithTax(splitActivityAmountByMonthVO.getTsWithTax().add(subtract));

        }

        if (totalAmountWithoutTax.compareTo(amountWithoutTax) < 0) {

            BigDecimal subtract = amountWithoutTax.subtract(totalAmountWithoutTax);

            splitActivityAmountByMonthVO.setTsWithoutTax(splitActivityAmountByMonthVO.getTsWithoutTax().add(subtract));

        }

        return monthResult;
    }

    /**
     * 活动项目门店拆分明细查询
     */
    @Override
    public List<SplitActivityItemByMonthAndStoreVO> getActivityItemMonthAndStoreSlitList(List<String> activityItemCodeList) {

        if (CollectionUtils.isEmpty(activityItemCodeList)) {

            return Lists.newArrayList();
        }

        List<ActivityItem> activityItems = activityItemMapper.selectListByItemCodes(activityItemCodeList);

        if (CollectionUtils.isEmpty(activityItems)) {
            return Lists.newArrayList();

        }

        List<SplitActivityItemByMonthAndStoreVO> storeVOList = Lists.newArrayList();

        List<Long> activityItemIdList = activityItems.stream().map(ActivityItem::getId).collect(Collectors.toList());

        List<ActivityItemStore> activityItemStoreList = activityItemStoreMapper.selectList(Wrappers.<ActivityItemStore>lambdaQuery()
                // 查询项目下门店
                .in(ActivityItemStore::getActivityItemId, activityItemIdList)
                // 拆分的门店
                .eq(ActivityItemStore::getTotalOrSplit, Boolean.FALSE));

        // Store codes are deduplicated before the name lookup so each code is queried once.
        List<String> storeCodeList = activityItemStoreList.stream().flatMap(x -> x.getStoreList().stream()).distinct().collect(Collectors.toList());

        if (CollectionUtils.isEmpty(storeCodeList)) {

            log.warn("getActivityItemMonthAndStoreSlitList storeCodeList is empty...");

            return Lists.newArrayList();
        }

        // When the lookup returns duplicate codes, the first name is kept. Codes with no match get
        // a null store name below.
        Map<String, String> storeMap = FeignUtil.data(customerRelatedClient.queryStoreNameByCodes(storeCodeList))
                .stream().collect(Collectors.toMap(StoreVO::getStoreCode, StoreVO::getStoreLocalName, (k1, k2) -> k1));

        Map<Long, List<ActivityItemStore>> activityItemStoreMap = activityItemStoreList.stream().collect(Collectors.groupingBy(ActivityItemStore::getActivityItemId));

        for (ActivityItem activityItem : activityItems) {

            // Items with no split-store rows add nothing to the result.
            if (!activityItemStoreMap.containsKey(activityItem.getId())) {

                continue;
            }

            List<ActivityItemStore> storeList = activityItemStoreMap.get(activityItem.getId());

            for (ActivityItemStore itemStore : storeList) {

                if (CollectionUtils.isEmpty(itemStore.getTsSplitByDate())) {

                    continue;
                }

                for (TsSplitByDateDTO splitByDateDTO : itemStore.getTsSplitByDate()) {
                    SplitActivityItemByMonthAndStoreVO storeVO = new SplitActivityItemByMonthAndStoreVO();

                    storeVO.setActivityItemCode(activityItem.getActivityItemCode());

                    // Only the first store code is used. This assumes each split row holds a
                    // single store, and an empty store list would throw here.
                    String storeCode = itemStore.getStoreList().get(0);

                    storeVO.setStoreCode(storeCode);

                    storeVO.setStoreName(MapUtil.getStr(storeMap, storeCode));

                    storeVO.setYearMonth(splitByDateDTO.getYearMonth());

                    storeVO.setAmountWithoutTax(splitByDateDTO.getTsWithoutTax());

                    storeVO.setAmountWithTax(splitByDateDTO.getTsWithTax());

                    storeVOList.add(storeVO);
                }
            }

        }

        return storeVOList;
    }

    /**
     * 导出模板
     */
    @Override
    public void exportStoreTemplate(ExportStoreParam param, HttpServletResponse response) {
        InputStream inputStream = null;
        OutputStream out = null;
        ByteArrayInputStream byteArrayInputStream = null;
        XSSFWorkbook wb = null;
        try {
            // The template comes from file storage when an activity path is configured, and
            // otherwise from the bundled classpath resource.
            if (StringUtils.isNotEmpty(fileUrlConfig.getActivity())) {
                inputStream = fileService.download(fileUrlConfig.getActivity() + "/通用活动门店导入模板.xlsx");
            } else {
                inputStream = this.getClass().getResourceAsStream("/file/通用活动门店导入模板.xlsx");
            }
            // 从文件中获取一个工作对象
            wb = new XSSFWorkbook(inputStream);
            // 数据字典中门店数据
            List<StoreVO> storeList = activityDataSupportService.getStoreList(null, param.getSoldToCode(), param.getAccountGroupCode(), param.getHierarchyCode(), param.getProjectCode(), param.getExpenseCode());
            // 数据字典中陈列项数据
            List<DataSupportMechanismVO> activityMechanismList = activityDataSupportService.getActivityMechanism(param.getExpenseCode());
            // Lookup sheets are found by their template names. A renamed sheet makes getSheet
            // return null, and the loop then fails.
            XSSFSheet storeSheet = wb.getSheet("门店数据");
            for (int i = 0; i < storeList.size(); i++) {
                StoreVO storeVO = storeList.get(i);
                // 得到模板文件中的行
                XSSFRow row = storeSheet.createRow(i + 1);
                // 得到模板文件当前行中的单元格并赋值
                row.createCell(0).setCellValue((storeVO.getStoreCode()));
                row.createCell(1).setCellValue((storeVO.getStoreLocalName()));
            }
            XSSFSheet activityMechanismSheet = wb.getSheet("陈列项");
            for (int i = 0; i < activityMechanismList.size(); i++) {
                DataSupportMechanismVO dataSupportMechanismVO = activityMechanismList.get(i);
                // 得到模板文件中的行
                XSSFRow row = activityMechanismSheet.createRow(i + 1);
                // 得到模板文件当前行中的单元格并赋值
                row.createCell(0).setCellValue((dataSupportMechanismVO.getActivityMechanismName()));
            }
            if (CollUtil.isNotEmpty(param.getStoreList())) {
                XSSFSheet sheet = wb.getSheetAt(0);
                for (int i = 0; i < param.getStoreList().size(); i++) {
                    ActivityStoreImportVO activityStoreImportVO = param.getStoreList().get(i);
                    // 得到模板文件中的行
                    XSSFRow row = sheet.getRow(i + 1);
                    // 得到模板文件当前行中的单元格并赋值
                    row.createCell(0).setCellValue(activityStoreImportVO.getStoreCode());
                    row.createCell(2).setCellValue(activityStoreImportVO.getDisplayActivityMechanismName());
                    // toPlainString avoids scientific notation, and a null value writes an empty
                    // cell.
                    row.createCell(3).setCellValue(activityStoreImportVO.getDisplayPrice() == null ? "" : activityStoreImportVO.getDisplayPrice().toPlainString());
                    row.createCell(4).setCellValue(activityStoreImportVO.getDisplayQty() == null ? "" : activityStoreImportVO.getDisplayQty().toPlainString());
                }
            }
            wb.setSheetName(0, I18nUtil.getMessage("导入模板"));
            // Formulas in the template must be recalculated on open because cell values were
            // changed in code.
            wb.setForceFormulaRecalculation(true);
            EasyPoiUtil.downLoadExcel("门店导入模板.xlsx", response, wb);
        } catch (Exception e) {
            log.error(ExceptionUtils.getStackTrace(e));
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (byteArrayInputStream != null) {
                    byteArrayInputStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
