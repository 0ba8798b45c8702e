/*
 * Builds an Excel template for closing activity detail lines and reads a filled-in copy back into
 * closure data. Export asks the activity service for the lines that need closure and expands each
 * into one row per store and month split. It fills a classpath template into a temporary file with
 * EasyExcel, then reopens that file with POI to add per-row dropdowns and the serialized query,
 * streams it to the response and deletes the file. Import parses the upload, groups rows by
 * activity code plus row number, and checks that each group agrees on payment method, sales and
 * tax rate. It then checks payment and tax configuration and store range, and builds the total,
 * per-store, per-month and per-material amounts. The system parameter setAmountIncludesTax decides
 * whether entered amounts are read as tax-inclusive or tax-exclusive.
 */
package com.renrelin.sip.closure.domain.closure.service.impl;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.map.MapUtil;
import cn.hutool.core.util.NumberUtil;

import com.alibaba.excel.EasyExcel;
import com.alibaba.excel.EasyExcelFactory;
import com.alibaba.excel.ExcelWriter;
import com.alibaba.excel.write.builder.ExcelWriterSheetBuilder;
import com.alibaba.excel.write.handler.WriteHandler;
import com.alibaba.excel.write.metadata.WriteSheet;
import com.alibaba.excel.write.style.column.LongestMatchColumnWidthStyleStrategy;
import com.alibaba.fastjson.JSON;
import com.renrelin.sip.base.service.TokenService;
import com.renrelin.sip.closure.domain.closure.handler.ClosureItemImportHandler;
import com.renrelin.sip.closure.domain.closure.repository.ClosureActivityItemMapper;
import com.renrelin.sip.closure.domain.closure.service.ActivityClosureItemImportService;
import com.renrelin.sip.closure.dto.ClosureItemSyncImportResp;
import com.renrelin.sip.closure.dto.query.ActivityClosureItemListQuery;
import com.renrelin.sip.closure.dto.query.ActivityClosureItemTemplateQuery;
import com.renrelin.sip.closure.enums.ClosureDictCodeEnum;
import com.renrelin.sip.closure.enums.ClosureStatusEnum;
import com.renrelin.sip.closure.enums.YesOrNoEnum;
import com.renrelin.sip.closure.vo.ActivityClosureItemListVO;
import com.renrelin.sip.closure.vo.ActivityClosureItemSumAmountVO;
import com.renrelin.sip.closure.vo.ClosureItemImportTemplateVO;
import com.renrelin.sip.closure.vo.excel.ActivityClosureExecuteExcelVO;
import com.renrelin.sip.closure.vo.excel.ActivityClosureItemExcelVO;
import com.renrelin.sip.closure.vo.excel.ActivityClosureSplitExcelVO;
import com.renrelin.sip.closure.vo.excel.MaterialExcelVo;
import com.renrelin.sip.common.converter.LocalDateConverter;
import com.renrelin.sip.common.dto.SyncImportErrorResp;
import com.renrelin.sip.common.utils.EasyExcelExportUtils;
import com.renrelin.sip.common.writeHandler.MyCellStyleStrategy;
import com.renrelin.sip.common.writeHandler.SelectorWriteHandler;
import com.renrelin.sip.dataCenter.client.MaterialRelatedClient;
import com.renrelin.sip.dataCenter.client.PaymentRelatedClient;
import com.renrelin.sip.dataCenter.dto.DcPaymentDto;
import com.renrelin.sip.dataCenter.dto.MaterialQueryDTO;
import com.renrelin.sip.dataCenter.enums.YesOrNo;
import com.renrelin.sip.dataCenter.utils.DictUtil;
import com.renrelin.sip.dataCenter.vo.MaterialVO;
import com.renrelin.sip.enums.BaseStatus;
import com.renrelin.sip.i18n.I18nUtil;
import com.renrelin.sip.sys.client.SysClient;
import com.renrelin.sip.tpm.activity.dto.ActivityItemDTO;
import com.renrelin.sip.tpm.activity.dto.MaterialListDTO;
import com.renrelin.sip.tpm.activity.dto.TsSplitByDateDTO;
import com.renrelin.sip.tpm.activity.dto.query.NeedClosureActivityItemQuery;
import com.renrelin.sip.tpm.activity.enums.MaterialSelectEnum;
import com.renrelin.sip.tpm.activity.feign.api.ActivityClientApi;
import com.renrelin.sip.tpm.activity.vo.SplitActivityItemByMonthAndStoreVO;
import com.renrelin.sip.tpm.activity.vo.activity.ActivityClosureItemDetailVO;
import com.renrelin.sip.utils.Asserts;
import com.renrelin.sip.utils.FeignUtil;
import com.renrelin.sip.vo.PageResult;

import jakarta.annotation.Resource;
import jakarta.servlet.http.HttpServletResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataValidation;
import org.apache.poi.ss.usermodel.DataValidationConstraint;
import org.apache.poi.ss.usermodel.DataValidationHelper;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.RichTextString;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.util.CellRangeAddressList;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.assertj.core.util.Lists;
import org.springframework.core.io.ClassPathResource;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

/**
 * Spring service that combines local closure records with the activity, payment, material and
 * system clients injected below; it keeps no per-request state in fields, so each call works only
 * from its arguments and remote lookups.
 */
@Slf4j
@Service
public class ActivityClosureItemImportServiceImpl implements ActivityClosureItemImportService, TokenService {

    /**
     * Local closure records, read for earlier closures of an item (to pin payment method and tax
     * rate) and for per-month sums of amounts already closed.
     */
    @Resource
    private ClosureActivityItemMapper closureActivityItemMapper;

    /**
     * Dictionary lookups for the tax-rate and payment-method codes: export uses the value-to-name
     * direction to show names in dropdowns, and import uses name-to-value to turn the names typed
     * in the file back into codes.
     */
    @Resource
    private DictUtil dictUtil;

    /**
     * Read once per import to get the setAmountIncludesTax parameter.
     */
    @Resource
    private SysClient sysClient;

    /**
     * Supplies the detail lines needing closure, their store and month splits, and the TS
     * calculation used when a line has no sales yet.
     */
    @Resource
    private ActivityClientApi activityClientApi;

    /**
     * Payment configuration lookup; each entry lists, comma-separated, the tax-rate names allowed
     * for that payment method.
     */
    @Resource
    private PaymentRelatedClient paymentRelatedClient;

    /**
     * Material master lookup, used for the SKU reference sheet and for expanding tag-based
     * material ranges.
     */
    @Resource
    private MaterialRelatedClient materialRelatedClient;

    private static final String TEMP_DOWNLOAD_URL = "/temp";



    /**
     * Needs an activity code or a list of item codes. The EasyExcel fill must finish and flush the
     * temp file before writeTemplateExcel reopens it with POI, because the dropdowns can only be
     * added to the finished file.
     */
    @Override
    public void exportClosureItemTemplate(ActivityClosureItemTemplateQuery query,
                                          HttpServletResponse response) throws IOException {
        // A blank code together with an empty list would leave nothing to select, so the request
        // is failed before any remote call.
        if (StringUtils.isBlank(query.getActivityCode()) && CollectionUtils.isEmpty(query.getActivityItemCodeList())) {
            Asserts.fail("ERROR-活动编码和活动明细编码不能同时为空!");
        }
//        确定要导出的明细
        NeedClosureActivityItemQuery activityItemQuery = new NeedClosureActivityItemQuery();
        activityItemQuery.setActivityCode(query.getActivityCode());
        activityItemQuery.setActivityItemCodeList(query.getActivityItemCodeList());
        // The query is marked non-paginated before the call; getDatas then holds the lines that go
        // into the template.
        activityItemQuery.nonPagination();
        PageResult<ActivityClosureItemDetailVO> page = activityClientApi.queryNeedClosureActivityItemPage(activityItemQuery);
        // Each element becomes one or more template rows in activityItemTemplateDoubleToList,
        // depending on how many store and month split records it has.
        List<ActivityClosureItemDetailVO> activityClosureItemList = page.getDatas();
//        组装导出的数据
        List<ClosureItemImportTemplateVO> templateVOList = activityItemTemplateDoubleToList(query, activityClosureItemList);
//        写excel并设置下拉框
        InputStream templateInputStream = null;
        ExcelWriter excelWriter     = null;
        try {
            // 创建输入流
            templateInputStream = new ClassPathResource("template/活动结案批量导入模版.xlsx").getInputStream();
            // 设置响应数据格式
            response.setHeader("Content-Disposition", "attachment;filename="+ URLEncoder.encode("活动结案批量导入模版.xlsx"));
            // EasyExcelExportUtils.responseHandle sets the response headers again later, just
            // before the bytes are written.
            response.setContentType("application/vnd.ms-excel;charset=UTF-8");
            response.setCharacterEncoding("utf-8");
            // The millisecond timestamp keeps exports started in different milliseconds from
            // sharing a file under the absolute /temp directory.
            String fileName = "/temp/activity_closure_item_template_" + DateUtil.format(new Date(),"yyyyMMddHHmmssSSS") + ".xlsx";
            // Makes sure the parent directory and an empty file exist before EasyExcel opens the
            // path for writing.
            createTempExcelFile(fileName);
            // The classpath stream is the template; fill() replaces its placeholders rather than
            // writing a fresh header.
            excelWriter     = EasyExcelFactory.write(fileName).withTemplate(templateInputStream).build();
            WriteSheet dataSheet = EasyExcelFactory.writerSheet("结案明细").build();
            // Fills the detail sheet with the expanded rows, in the order produced by
            // activityItemTemplateDoubleToList.
            excelWriter.fill(templateVOList, dataSheet);
            WriteSheet materialSheet = EasyExcelFactory.writerSheet("产品范围sku").build();
            List<MaterialExcelVo> materialData = getMaterialData();
            // The SKU sheet lists every enabled material as code plus local name, so users can
            // look up valid material codes while filling the detail sheet.
            excelWriter.fill(materialData, materialSheet);
            // finish() writes the workbook to the temp file; without it the POI pass in
            // writeTemplateExcel would read an incomplete file.
            excelWriter.finish();
            writeTemplateExcel(query, fileName, templateVOList, response);
        } catch (Exception e) {
            log.error("人工调整模板导出异常", e);
            // The exception is logged and rethrown; the finally block still closes the template
            // stream and the writer.
            throw e;
        } finally {
            // 关闭输入输出流
            if (templateInputStream != null) {
                templateInputStream.close();
            }
            if (excelWriter != null) {
                // Runs even after finish(), so the writer is released on both the success and the
                // failure path.
                excelWriter.close();
            }
        }

    }

    /**
     * Queries all enabled materials in one unpaged call and keeps only code and local name for
     * each; the result fills the SKU reference sheet.
     */
    private List<MaterialExcelVo> getMaterialData() {
        MaterialQueryDTO materialQueryDTO = new MaterialQueryDTO();
        materialQueryDTO.nonPagination();
        materialQueryDTO.setStatus(BaseStatus.ENABLED);
        List<MaterialVO> datas = FeignUtil.data(materialRelatedClient.materialList(materialQueryDTO)).getDatas();
        List<MaterialExcelVo> res = datas.stream().map(item -> {
            return new MaterialExcelVo(item.getMaterialCode(), item.getMaterialLocalName());
        }).collect(Collectors.toList());

        return res;
    }

    /**
     * 按门店和月份复制明细行
     * @param query
     * @param detailList
     * @return
     */
    private List<ClosureItemImportTemplateVO> activityItemTemplateDoubleToList(ActivityClosureItemTemplateQuery query,
                                                                               List<ActivityClosureItemDetailVO> detailList){
        // Loads earlier closures of the requested items that are in closing or closed state. An
        // item with such a record gets its payment method and tax rate pinned to that record in
        // toTemplateVO.
        List<ActivityClosureItemListVO> hisClosureItemList = closureActivityItemMapper.queryList(
                ActivityClosureItemListQuery
                        .builder()
                        .activityItemCodeList(query.getActivityItemCodeList())
                        .closureStatusList(Arrays.asList(ClosureStatusEnum.CLOSURING.getCode(), ClosureStatusEnum.CLOSURED.getCode()))
                        .build());
        // Grouped by item code; toTemplateVO reads only the first record of each group.
        Map<String,List<ActivityClosureItemListVO>> hisClosureItemMap = hisClosureItemList.stream().collect(Collectors.groupingBy(ActivityClosureItemListVO::getActivityItemCode));
        // Maps item code to its store and month split records, already narrowed to the
        // partial-store selection if the query has one.
        Map<String, List<SplitActivityItemByMonthAndStoreVO>> activityItemStoreMap = getActivityItemStoreMap(query, detailList);
        List<ClosureItemImportTemplateVO> templateVOList = Lists.newArrayList();
        // Value-to-name map, used to show the activity tax rate by its display name in each row.
        Map<String, String> taxRateMap = dictUtil.getValueNameMap(ClosureDictCodeEnum.TAX_RATE.getCode());
        for (ActivityClosureItemDetailVO itemDetailVO : detailList) {
            ClosureItemImportTemplateVO templateVO = toTemplateVO(itemDetailVO,hisClosureItemMap,taxRateMap);
//          一个门店复制月份多行数据
            if (activityItemStoreMap.containsKey(itemDetailVO.getActivityItemCode())){
                // An item with split records becomes one row per record. For example, 2 stores
                // over 3 months gives 6 split records and so 6 rows that differ only in store and
                // expense month.
                templateVOList.addAll(storeDoubleToList(activityItemStoreMap.get(templateVO.getActivityItemCode()),templateVO));
            }else {
                // Items with no split records, including those whose splits were all removed by
                // the partial-store filter, stay a single row with no store or month.
                templateVOList.add(templateVO);
            }
        }
        return templateVOList;
    }

    /**
     * Expands one detail line into one row per material, chosen by the line's material tag type.
     * ALL gives a single row marked with the ALL code. A series type gives one row per series
     * range entry, and SKU one row per listed material. TAG queries the material service by tag
     * and labels each result as SKU. Any other type yields an empty list.
     */
    private List<ClosureItemImportTemplateVO> materialDouble(ActivityClosureItemDetailVO itemDetailVO,
                                                             Map<String,List<ActivityClosureItemListVO>> hisClosureItemMap,
                                                             Map<String, String> taxRateMap) {
        List<ClosureItemImportTemplateVO> templateVOList = Lists.newArrayList();
//        1.全部，
        if (MaterialSelectEnum.ALL.getCode().equals(itemDetailVO.getMaterialTagType())){
            ClosureItemImportTemplateVO templateVO = toTemplateVO(itemDetailVO, hisClosureItemMap, taxRateMap);
            templateVO.setMaterialCode(MaterialSelectEnum.ALL.getCode());
            templateVO.setMaterialName(MaterialSelectEnum.ALL.getDesc());
            templateVO.setMaterialSeriesType(MaterialSelectEnum.ALL.getCode());
            templateVO.setMaterialSeriesTypeName(MaterialSelectEnum.ALL.getDesc());
            templateVOList.add(templateVO);
        } else if (MaterialSelectEnum.materialSeriesList().contains(itemDetailVO.getMaterialTagType())) {
//        2.系列
            List<MaterialListDTO> materialSeriesRangeList = itemDetailVO.getMaterialSeriesRangeList();
            for (MaterialListDTO materialListDTO : materialSeriesRangeList) {
                ClosureItemImportTemplateVO templateVO = toTemplateVO(itemDetailVO, hisClosureItemMap, taxRateMap);
                templateVO.setMaterialCode(materialListDTO.getCode());
                templateVO.setMaterialName(materialListDTO.getName());
                templateVO.setMaterialSeriesType(itemDetailVO.getMaterialTagType());
                templateVO.setMaterialSeriesTypeName(MaterialSelectEnum.getDescByCode(itemDetailVO.getMaterialTagType()));
                templateVOList.add(templateVO);
            }
        } else if (MaterialSelectEnum.SKU.getCode().equals(itemDetailVO.getMaterialTagType())) {
//        3.sku列表
            List<MaterialListDTO> itemDetailVOMaterialList = itemDetailVO.getMaterialList();
            for (MaterialListDTO materialListDTO : itemDetailVOMaterialList) {
                ClosureItemImportTemplateVO templateVO = toTemplateVO(itemDetailVO, hisClosureItemMap, taxRateMap);
                templateVO.setMaterialCode(materialListDTO.getCode());
                templateVO.setMaterialName(materialListDTO.getName());
                templateVO.setMaterialSeriesType(itemDetailVO.getMaterialTagType());
                templateVO.setMaterialSeriesTypeName(MaterialSelectEnum.getDescByCode(itemDetailVO.getMaterialTagType()));
                templateVOList.add(templateVO);
            }
        } else if (MaterialSelectEnum.TAG.getCode().equals(itemDetailVO.getMaterialTagType())) {
//        4.产品属性(产品标签）
            MaterialQueryDTO materialQueryDTO = new MaterialQueryDTO();
            materialQueryDTO.nonPagination();
            materialQueryDTO.setMaterialTags(itemDetailVO.getMaterialTag());
            PageResult<MaterialVO> pageResult = FeignUtil.data(materialRelatedClient.materialList(materialQueryDTO));
            // A missing or empty result for the tag adds no rows, so the line contributes nothing
            // for this type.
            if (null != pageResult && CollectionUtils.isNotEmpty(pageResult.getDatas()) ) {
                List<MaterialVO> materialVOList = pageResult.getDatas();
                for (MaterialVO materialVO : materialVOList) {
                    ClosureItemImportTemplateVO templateVO = toTemplateVO(itemDetailVO,hisClosureItemMap,taxRateMap);
                    templateVO.setMaterialCode(materialVO.getMaterialCode());
                    templateVO.setMaterialName(materialVO.getMaterialLocalName());
                    templateVO.setMaterialSeriesType(MaterialSelectEnum.SKU.getCode());
                    templateVO.setMaterialSeriesTypeName(MaterialSelectEnum.SKU.getDesc());
                    templateVOList.add(templateVO);
                }
            }
        }
        return templateVOList;
    }

    private Map<String, List<SplitActivityItemByMonthAndStoreVO>> getActivityItemStoreMap(ActivityClosureItemTemplateQuery query, List<ActivityClosureItemDetailVO> detailList) {
        // distinct() keeps one code per item even when several input lines share it.
        List<String> activityItemCodes = detailList.stream().map(ActivityClosureItemDetailVO::getActivityItemCode).distinct().collect(Collectors.toList());
        List<SplitActivityItemByMonthAndStoreVO> storeSlitList = activityClientApi.getByMonthAndStoreSlitList(activityItemCodes);
//        判断是否有部分门店的数据
        if(CollectionUtils.isNotEmpty(query.getPartialStoreList())){
            // Keys are formed as itemCode-storeCode, so the filter keeps only split records whose
            // item and store pair was selected. For example, a selection of (I1, S2) keeps I1's S2
            // records across all months and drops I1's S1 records.
            List<String> partialStoreCodeList = query.getPartialStoreList().stream().map(x -> x.getActivityItemCode() + "-" + x.getStoreCode()).collect(Collectors.toList());
            storeSlitList =  storeSlitList.stream().filter( store -> partialStoreCodeList.contains(store.getActivityItemCode() + "-" + store.getStoreCode()) ).collect(Collectors.toList());
        }
        // After filtering, an item left with no records has no key here, which makes the caller
        // fall back to one unsplit row.
        Map<String, List<SplitActivityItemByMonthAndStoreVO>> storeSlitMap = storeSlitList.stream().collect(Collectors.groupingBy(SplitActivityItemByMonthAndStoreVO::getActivityItemCode));
        return storeSlitMap;
    }

    /**
     * Builds one new row per split record by copying the base row and overriding store code, store
     * name and expense year-month; every other column keeps the base row's values.
     */
    private List<ClosureItemImportTemplateVO> storeDoubleToList(List<SplitActivityItemByMonthAndStoreVO> storeList, ClosureItemImportTemplateVO templateVO) {
        return  storeList.stream().map(
                store -> {
                    ClosureItemImportTemplateVO templateDoubleVO = BeanUtil.copyProperties(templateVO, ClosureItemImportTemplateVO.class);
                    templateDoubleVO.setStoreCode(store.getStoreCode());
                    templateDoubleVO.setStoreName(store.getStoreName());
                    templateDoubleVO.setExpenseYearMonth(store.getYearMonth());
                    return templateDoubleVO;
                }
        ).collect(Collectors.toList());
    }

    /**
     * Second pass over the filled file, using POI because it adds cell-level data validation. Row
     * i of templateList sits on sheet row i+1 below the header. Columns 13, 14 and 27 (zero-based,
     * so N, O and AB) get the payment-method, tax-rate and yes/no dropdowns.
     */
    public void writeTemplateExcel(ActivityClosureItemTemplateQuery query, String fileName, List<ClosureItemImportTemplateVO> templateList, HttpServletResponse response){
        Map<String, String> taxRateMap = dictUtil.getValueNameMap(ClosureDictCodeEnum.TAX_RATE.getCode());
        Map<String, String> paymentMethodMap = dictUtil.getValueNameMap(ClosureDictCodeEnum.PAYMENT_METHOD.getCode());
        // No-op when the file exists, which is the normal case after the EasyExcel pass.
        createTempExcelFile(fileName);
        try (FileInputStream fis = new FileInputStream(fileName);
             XSSFWorkbook workbook = new XSSFWorkbook(fis)) {
            // Dropdowns go on the second sheet and the hidden query on the first, so this depends
            // on the sheet order in the classpath template.
            Sheet sheet = workbook.getSheetAt(1);
            setHiddenParameter(workbook.getSheetAt(0), workbook, query);
//            从第二行开始设置下拉框
            for (int i = 0; i < templateList.size(); i++) {
                int n = i+1;
                ClosureItemImportTemplateVO templateVO = templateList.get(i);
                // A payment method fixed in the query narrows the dropdown to that single name;
                // otherwise each row offers the names of its own allowed methods.
                if (StringUtils.isNotBlank(query.getPaymentMethod())){
                    setDataValidation(sheet,n,13,Lists.newArrayList(paymentMethodMap.get(query.getPaymentMethod())));
                }else {
                    // The list holds codes from the detail line or from a prior closure, mapped to
                    // names through the dictionary.
                    List<String> paymentMethodNameList = templateVO.getPaymentMethodList().stream().map(paymentMethodMap::get).collect(Collectors.toList());
                    setDataValidation(sheet,n,13,paymentMethodNameList);
                }

                // Same rule for tax rate: a rate in the query gives a one-item list, looked up by
                // its String.valueOf text.
                if (null != query.getTaxRate()){
                    setDataValidation(sheet,n,14, Lists.newArrayList(taxRateMap.get(String.valueOf(query.getTaxRate()))));
                }else {
                    // Without a query rate, a row pinned by a prior closure offers only that rate;
                    // other rows offer every rate name in the dictionary.
                    List<String> taxRateList = CollectionUtils.isNotEmpty(templateVO.getTaxRateList()) ?
                            templateVO.getTaxRateList().stream().map(taxRateMap::get).collect(Collectors.toList()) :
                            new ArrayList<>(taxRateMap.values());
                    setDataValidation(sheet,n,14, taxRateList);
                }
                // The yes/no names come from the YesOrNo enum and are the same on every row.
                List<String> yesOrNoList = Arrays.stream(YesOrNo.values()).map(YesOrNo::getName).collect(Collectors.toList());
                setDataValidation(sheet,n,27, yesOrNoList);
            }
            // Sets the download headers before the workbook bytes are written to the servlet
            // output stream.
            EasyExcelExportUtils.responseHandle("活动结案批量导入模版.xlsx", response);
            try (OutputStream out = response.getOutputStream()) {
                workbook.write(out);
            } finally {
                workbook.close();
            }
        } catch (Exception e) {
            // Errors in this pass are logged and not rethrown, so exportClosureItemTemplate
            // finishes without seeing them.
            log.error("writeTemplateExcel error.... e:{}", e);
        }finally {
            // The temp file is removed whether writing succeeded or failed; a failed delete is
            // only logged.
            File fileToDelete = new File(fileName);
            if (fileToDelete.exists()) {
                boolean isDeleted = fileToDelete.delete();
                if (!isDeleted) {
                    log.error("writeTemplateExcel 文件删除失败");
                }
            }
        }
    }

    /**
     * Writes the whole query as JSON into column A of row index 300 (sheet row 301) on the given
     * sheet, so the export parameters travel inside the downloaded file. The cell gets a style
     * with the hidden flag set.
     */
    private void setHiddenParameter(Sheet sheet,XSSFWorkbook workbook,ActivityClosureItemTemplateQuery query){
        Row row = sheet.createRow(300);
        Cell hiddenCell = row.createCell(0);
        hiddenCell.setCellValue(JSON.toJSONString(query));
        XSSFCellStyle cellStyle = workbook.createCellStyle();
        cellStyle.setHidden(Boolean.TRUE);
        hiddenCell.setCellStyle(cellStyle);
    }

    /**
     * For each cell in the row whose text ends with an asterisk, colors the first asterisk in the
     * text red. For "Amount*" that is the range 6 to 7. A cell whose first asterisk comes earlier
     * in the text gets that earlier one colored instead.
     */
    private void setHearFont(XSSFWorkbook workbook,Row row){
        Font font = workbook.createFont();
        font.setColor(IndexedColors.RED.getIndex());
        for (Cell cell : row) {
            String stringValue = cell.getStringCellValue();
            if (stringValue.endsWith("*")){
                RichTextString richString = cell.getRichStringCellValue();
                richString.applyFont( stringValue.indexOf("*"),stringValue.indexOf("*") + 1, font);
            }
        }
    }

    /**
     * Ensures the parent directory and an empty file exist. For "/temp/x.xlsx" it creates /temp if
     * missing; a failure to create the file is logged and not rethrown.
     */
    private void createTempExcelFile(String fileName){
        File file = new File(fileName);
        // 如果临时目录不存在，则创建它
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
            log.info("createTempExcelFile ParentFile......");
        }

        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (Exception e) {
                log.error("createTempExcelFile error...... e:{}", e);
            }
        }
    }



    /**
     * Generic single-sheet writer: sheet 0 with a dynamic header, LocalDate conversion, column
     * widths fitted to the longest match and the shared cell style. Extra handlers and a dropdown
     * handler can be added. The consumer runs after the data is written and before finish(), so it
     * can write more sheets to the same workbook.
     */
    public static void export(String fileName, List<List<String>> head, Collection<?> data, List<WriteHandler> handlerList, Map<Integer, List<String>> selectMap, Consumer<ExcelWriter> consumer) {
        String sheetName = "结案明细";
        try (ExcelWriter excelWriter = EasyExcel.write(fileName).build()) {
            ExcelWriterSheetBuilder excelWriterSheetBuilder = EasyExcel.writerSheet(sheetName)
                    .sheetNo(0)
                    .head(head)
                    .useDefaultStyle(false)
                    .registerConverter(new LocalDateConverter())
                    .registerWriteHandler(new LongestMatchColumnWidthStyleStrategy())
                    .registerWriteHandler(MyCellStyleStrategy.getStyleStrategy());
            if (CollUtil.isNotEmpty(handlerList)) {
                handlerList.forEach(excelWriterSheetBuilder::registerWriteHandler);
            }
            if (MapUtil.isNotEmpty(selectMap)) {
                // SelectorWriteHandler gets the writer, the column-to-options map, the header and
                // the row count, so data must be non-null whenever selectMap is non-empty.
                excelWriterSheetBuilder.registerWriteHandler(new SelectorWriteHandler(excelWriter, selectMap, head, data.size()));
            }
            excelWriter.write(data, excelWriterSheetBuilder.build());
            if (consumer != null) {
                // Any further writing the caller does happens here, inside the same try, so its
                // failures also end in the catch below.
                consumer.accept(excelWriter);
            }
            excelWriter.finish();

        } catch (Exception e) {
            log.error("Excel导出异常", e);
            // Failures are logged and surfaced through Asserts.fail with the original message;
            // try-with-resources closes the writer.
            Asserts.fail(e.getMessage());
        }
    }
    /**
     * Adds an explicit-list dropdown to exactly one cell (row, col), both zero-based; each call
     * adds a separate validation entry to the sheet.
     */
    private static void setDataValidation(Sheet sheet,int row,int col,List<String> options) {
        DataValidationHelper validationHelper = sheet.getDataValidationHelper();
        DataValidationConstraint constraint = validationHelper.createExplicitListConstraint(options.toArray(new String[0]));
        CellRangeAddressList addressList = new CellRangeAddressList(row, row, col, col);
        DataValidation validation = validationHelper.createValidation(constraint, addressList);
        sheet.addValidationData(validation);
    }

    /**
     * 批量导入结案明细模板
     * @param query
     * @param file
     * @return
     */
    @Override
    public List<ActivityClosureItemExcelVO> importClosureItemTemplate(ActivityClosureItemTemplateQuery query,
                                                                      MultipartFile file) {
        // Both maps run name to code because the file holds display names. The payment codes are
        // then used to fetch the payment configuration, and the tax-inclusion flag is read once
        // for every group.
        Map<String, String> paymentMethodMap = dictUtil.getNameValueMap(ClosureDictCodeEnum.PAYMENT_METHOD.getCode());
        Map<String, String> taxRateMap = dictUtil.getNameValueMap(ClosureDictCodeEnum.TAX_RATE.getCode());
//        查询支付方式配置
        DcPaymentDto dcPaymentDto = new DcPaymentDto();
        // Every payment code in the dictionary is queried at once, so one remote call serves every
        // row of the file.
        dcPaymentDto.setPaymentCodes(paymentMethodMap.values().stream().collect(Collectors.toList()));
        List<DcPaymentDto> paymentDtoList = paymentRelatedClient.query(dcPaymentDto).getData();
        // Keyed by payment code; if two entries share a code, the first one is kept.
        Map<String, DcPaymentDto> paymentSettingMap = paymentDtoList.stream().collect(Collectors.toMap(DcPaymentDto::getPaymentCode, v -> v, (v1, v2) -> v1));
        // The flag is compared with the YES code in each amount calculation: YES means entered
        // closure amounts include tax, and any other value reads them as tax-exclusive.
        String isHaveTax = FeignUtil.data(sysClient.getParamValueByCode("setAmountIncludesTax"));
        log.info("importClosureItemTemplate isHaveTax:{}",isHaveTax);
        List<ActivityClosureItemExcelVO> excelVOList = new ArrayList<>();
        // 读取excel
        ClosureItemSyncImportResp closureItemSyncImportResp = ClosureItemImportHandler.getInstance().importExcel(query, file);
        // Only the first parse error is reported, with its Excel line number, and it stops the
        // import.
        if (CollectionUtils.isNotEmpty(closureItemSyncImportResp.getErrorList())){
            SyncImportErrorResp importErrorResp = closureItemSyncImportResp.getErrorList().get(0);
            Asserts.fail(MessageFormat.format(I18nUtil
                    .getMessage("ERROR-第{0}行数据,{1}"), importErrorResp.getExcelLineNumber(),
                            closureItemSyncImportResp.getErrorList().get(0).getErrorMsg()));
        }
        // Parsed rows; their item codes select which detail lines to fetch.
        List<ClosureItemImportTemplateVO> excelImportDataList = closureItemSyncImportResp.getDataList();

//        1.先确定活动编码+行号和明细之间的对应关系
        List<String> activityItemCodeList = excelImportDataList.stream().map(ClosureItemImportTemplateVO::getActivityItemCode).collect(Collectors.toList());
        NeedClosureActivityItemQuery activityItemQuery = NeedClosureActivityItemQuery
                .builder()
                .activityItemCodeList(activityItemCodeList)
                .build();
        // Unpaged, like the export query, so every needed detail line is available for matching.
        activityItemQuery.nonPagination();
        PageResult<ActivityClosureItemDetailVO> page = activityClientApi.queryNeedClosureActivityItemPage(activityItemQuery);
        List<ActivityClosureItemDetailVO> itemDetailVOList = page.getDatas();
        // None of the imported item codes is currently closable, so there is nothing to match
        // against.
        if (CollectionUtils.isEmpty(itemDetailVOList)) {
            Asserts.fail("ERROR-该活动没有可结案的明细!");
        }

        // Keyed by activity code and row number, e.g. activity ACT1, row 3 gives "ACT1-3"; import
        // rows are grouped by the same key, so both sides must use the same format.
        Map<String, ActivityClosureItemDetailVO> itemDetailVOMap = itemDetailVOList
                .stream()
                .collect(Collectors.toMap(k -> k.getActivityCode() + "-" + k.getActivityItemRowNum(), v -> v, (v1, v2) -> v1));
//        查询门店范围校验门店编码
        Map<String,List<String>> storeListMap = getActivityItemStoreCodeList(activityItemCodeList);
//      2.开始组装结案数据
        Map<String, List<ClosureItemImportTemplateVO>> activityItemMap = excelImportDataList
                .stream()
                .collect(Collectors.groupingBy(x -> x.getActivityCode() + "-" + x.getActivityItemRowNum()));
        // Each group is one detail line and produces one output VO; all file rows in a group must
        // agree on payment method, sales and tax rate.
        for (Map.Entry<String, List<ClosureItemImportTemplateVO>> itemEntry : activityItemMap.entrySet()) {
            // Every imported activity/row key must be among the details returned as needing
            // closure.
            ActivityClosureItemDetailVO itemDetailVO = itemDetailVOMap.get(itemEntry.getKey());
            Asserts.fail(null == itemDetailVO, MessageFormat.format("ERROR-活动编码+行号：{0}，没有可结案的明细!", itemEntry.getKey()));
            // Starts from the detail line's own values; item code and row number are then set
            // explicitly from the detail.
            ActivityClosureItemExcelVO excelVO = BeanUtil.copyProperties(itemDetailVO,ActivityClosureItemExcelVO.class);
            excelVO.setActivityItemCode(itemDetailVO.getActivityItemCode());
            excelVO.setActivityItemRowNum(itemDetailVO.getActivityItemRowNum());
//          2.1验证支付方式整行一致
            List<ClosureItemImportTemplateVO> templateVOList = itemEntry.getValue();
            // The first row is the reference for the consistency checks and later supplies the
            // payment method, tax rate and total sales for the whole group.
            ClosureItemImportTemplateVO templateVO = templateVOList.get(0);
            // Payment method must be identical text across the group.
            if (!templateVOList.stream().allMatch(x -> x.getPaymentMethod().equals(templateVO.getPaymentMethod()))){
                Asserts.fail( MessageFormat.format(I18nUtil
                        .getMessage("ERROR-活动编码+行号：{0}，支付方式不一致!"), itemEntry.getKey()));
            }
            //          2.2验证实际销售额是否一致，如果为空则都为空
            if(null != templateVO.getTotalSales()){
                // Total sales are compared as the entered text, so every row must hold the same
                // characters; if the first row is empty, all must be empty.
                if (!templateVOList.stream().allMatch(x -> x.getTotalSales().compareTo(templateVO.getTotalSales())==0)) {
                    Asserts.fail( MessageFormat.format(I18nUtil
                            .getMessage("ERROR-活动编码+行号：{0}，实际销售额不一致!"), itemEntry.getKey()));
                }
            }else if(!templateVOList.stream().allMatch(x -> null == x.getTotalSales())){
                Asserts.fail( MessageFormat.format(I18nUtil
                        .getMessage("ERROR-活动编码+行号：{0}，支付方式不一致!"), itemEntry.getKey()));
            }
//          2.3验证结案税率整行一致
            if (!templateVOList.stream().allMatch(x -> x.getTaxRate().compareTo(templateVO.getTaxRate()) == 0)){
                // Tax rate is also compared as text, so every row in the group must carry the same
                // display name.
                Asserts.fail( MessageFormat.format(I18nUtil
                        .getMessage("ERROR-活动编码+行号：{0}，结案税率不一致!"), itemEntry.getKey()));
            }
//          2.4验证该行数据是否在系统中配置了支付方式或者对应的税率
            DcPaymentDto paymentSetting = paymentSettingMap.get(paymentMethodMap.get(templateVO.getPaymentMethod()));
            // The name is mapped to a code and then to its configuration, and the entered rate
            // name must be one of the comma-separated entries. For example, taxRateName "A,B"
            // accepts "B" but rejects "B " with a trailing space.
            if (null == paymentSetting || !Arrays.asList(paymentSetting.getTaxRateName().split(",")).contains(templateVO.getTaxRate())){
                Asserts.fail( MessageFormat.format(I18nUtil
                        .getMessage("ERROR-活动编码+行号：{0}，该({1})支付方式下没有配置该税率({2})!"), itemEntry.getKey(), templateVO.getPaymentMethod(), templateVO.getTaxRate()));
            }
//          2.5确认该行数据的门店在当前活动明细的门店范围内
            storeRangeValid(itemDetailVO,itemEntry.getValue(),storeListMap);
//          将枚举码值转化为内码
            excelVO.setPaymentMethodExcel(MapUtil.getStr(paymentMethodMap,templateVOList.get(0).getPaymentMethod()));
            // The code goes into the Excel field and the display name as typed is kept alongside
            // it.
            excelVO.setPaymentMethodNameExcel(templateVOList.get(0).getPaymentMethod());
            // The dictionary value for the rate name must parse as a number, since it becomes the
            // closure tax rate.
            excelVO.setTaxRate(new BigDecimal(MapUtil.getStr(taxRateMap,templateVOList.get(0).getTaxRate())));
//          系统计算结案含税金额
            buildSystemCulAmount(excelVO,itemDetailVO,itemEntry.getValue(),isHaveTax);
//          结案金额
            BigDecimal closureAmount = templateVOList.stream().map(x -> StringUtils.isNotBlank(x.getClosureAmount()) ? new BigDecimal(x.getClosureAmount()) : BigDecimal.ZERO)
                    .reduce(BigDecimal.ZERO, BigDecimal::add);
            // Decides which side of the pair the summed closure amount fills; the other side is
            // derived at the detail line's activity tax rate.
            boolean isHaveTaxBool = isHaveTax.equals(YesOrNoEnum.YES.getCode());
            // Blank closure amounts count as zero in the sum above, but the pair calculation fails
            // unless the group total is above zero.
            ImmutablePair<BigDecimal, BigDecimal> immutablePair = taxAmountImmutablePair(isHaveTaxBool ? closureAmount : null,
                    isHaveTaxBool ? null : closureAmount,
                    itemDetailVO.getActivityTaxRate(),
                    isHaveTax);

            // Left is the tax-inclusive amount and right the tax-exclusive one, whichever side was
            // entered.
            excelVO.setClosureWithTaxAmount(immutablePair.left);
            excelVO.setClosureWithoutTaxAmount(immutablePair.right);
//          结案执行率模块
            excelVO.setActivityExecuteList(buildExecuteList(itemDetailVO,itemEntry.getValue(),isHaveTax));
//          回显费用归属期数
            excelVO.setMonthSplitList(buildMonthSplitList(itemDetailVO,itemEntry.getValue(),isHaveTax));
//          结案物料系列
            excelVO.setMaterialSplitList(buildMaterialSplitList(itemEntry.getValue(),isHaveTax));
            // Results keep the iteration order of the grouping map, not the row order of the file.
            excelVOList.add(excelVO);
        }
        // Returned for display and later processing; nothing is persisted here.
        return excelVOList;
    }
//      2.5确认该行数据的门店在当前活动明细的门店范围内
    private void storeRangeValid(ActivityClosureItemDetailVO itemDetailVO,List<ClosureItemImportTemplateVO> templateVOList ,Map<String,List<String>> storeListMap){
        // Checks each row's store against the detail line's split stores. A detail line with no
        // split records skips the check for all its rows, for example a line never split to stores
        // accepts any store code. The lookup does not depend on the row, so it gives the same list
        // for every iteration.
        for (ClosureItemImportTemplateVO templateVO : templateVOList) {
            List<String> storeCodeList = storeListMap.get(itemDetailVO.getActivityItemCode());
            if (CollectionUtils.isEmpty(storeCodeList)){
                log.info("storeRangeValid 该活动明细:{}没有拆分到店!",itemDetailVO.getActivityItemCode());
                continue;
            }
            log.info("storeRangeValid activityItemCode:{} storeCodeList:{}",itemDetailVO.getActivityItemCode(),JSON.toJSONString(storeCodeList));
            if (!storeCodeList.contains(templateVO.getStoreCode())){
                Asserts.fail( MessageFormat.format(I18nUtil
                        .getMessage("ERROR-活动行号：{0}，门店不在当前活动明细范围内!"), templateVO.getActivityItemRowNum()));
            }
        }
    }

    /**
     * Builds item code to store codes from the split records, keeping only the requested codes. A
     * store split over 3 months appears 3 times, which does not affect the contains check.
     */
    private Map<String,List<String>> getActivityItemStoreCodeList(List<String> activityItemCodeList) {
        Map<String, List<String>> map = MapUtil.newHashMap();
        List<SplitActivityItemByMonthAndStoreVO> storeSlitList = activityClientApi.getByMonthAndStoreSlitList(activityItemCodeList);
        Map<String, List<String>> splitStoreMap = storeSlitList.stream()
                .collect(Collectors.groupingBy(SplitActivityItemByMonthAndStoreVO::getActivityItemCode,
                        Collectors.mapping(SplitActivityItemByMonthAndStoreVO::getStoreCode, Collectors.toList())));
        for (String code : activityItemCodeList) {
            if (splitStoreMap.containsKey(code)){
                map.put(code,splitStoreMap.get(code));
            }
        }
        return map;
    }

    /**
     * 系统计算总销售额+系统计算结案金额
     * @param excelVO
     * @param itemDetailVO
     * @param templateVOList
     */
    private void buildSystemCulAmount(ActivityClosureItemExcelVO excelVO,ActivityClosureItemDetailVO itemDetailVO,List<ClosureItemImportTemplateVO> templateVOList,String isHaveTax){
        // Reads total sales from the first row only, relying on the group's sales consistency
        // check; blank gives null.
        BigDecimal totalSales = StringUtils.isNotBlank(templateVOList.get(0).getTotalSales()) ? new BigDecimal(templateVOList.get(0).getTotalSales()) :
                null;
        BigDecimal systemCulClosureAmount = null;
//        1.明细已有销售额取明细的系统计算金额，否则按导入的实际销售额计算
        if (null != itemDetailVO.getTotalSalesWithTax() && itemDetailVO.getTotalSalesWithTax().compareTo(BigDecimal.ZERO) > 0){
            // If the detail line already has positive tax-inclusive sales, its stored system
            // amount is reused and the imported sales value is ignored.
            systemCulClosureAmount = itemDetailVO.getSystemCulClosureWithTaxAmount();
        }else if( null != totalSales && totalSales.compareTo(BigDecimal.ZERO) > 0) {
//            明细没有销售额,而且实际销售额不为空
            ActivityItemDTO activityItemDTO = new ActivityItemDTO();
            // Otherwise positive imported sales are sent as a sales forecast for this item, and
            // the activity service returns the calculated TS amount; with neither, the system
            // amount stays null.
            activityItemDTO.setActivityItemCode(itemDetailVO.getActivityItemCode());
            activityItemDTO.setSalesForecast(totalSales);
            activityItemDTO = activityClientApi.calculateItemTs(activityItemDTO);
            systemCulClosureAmount = activityItemDTO.getAmountWithTax();
        }
        // The same two values go into the tax-inclusive or the tax-exclusive fields depending on
        // the flag, although the source amount is the AmountWithTax figure in both cases.
        if (YesOrNoEnum.YES.getCode().equals(isHaveTax)){
            excelVO.setTotalSalesWithTax(totalSales);
            excelVO.setSystemCulClosureWithTaxAmount(systemCulClosureAmount);
        }else{
            excelVO.setTotalSalesWithoutTax(totalSales);
            excelVO.setSystemCulClosureWithoutTaxAmount(systemCulClosureAmount);
        }

    }

    /**
     * 构建结案执行比例
     * @param itemDetailVO
     * @return
     */
    private List<ActivityClosureExecuteExcelVO> buildExecuteList(ActivityClosureItemDetailVO itemDetailVO,List<ClosureItemImportTemplateVO> templateVOList,String isHaveTax){
        // A detail line without stores gets an empty execute list, whatever rows were imported.
        if (CollectionUtils.isEmpty(itemDetailVO.getStoreList())){
            return Lists.newArrayList();
        }
//        结案执行率模块
        List<ActivityClosureExecuteExcelVO> executeExcelVOList = Lists.newArrayList();
        // Groups rows by expense month and store, e.g. month 202403 and store S01 give
        // "202403-S01". The key is split on "-" below, so a store code must not contain a hyphen.
        Map<String, List<ClosureItemImportTemplateVO>> templateMap = templateVOList
                .stream()
                .collect(Collectors.groupingBy(x -> x.getExpenseYearMonth() + "-" + x.getStoreCode()));
        // The planned amounts for each month come from the detail's date split. If a month appears
        // twice, the first entry wins, and an expense month in the file that is missing here is
        // rejected.
        Map<String, TsSplitByDateDTO> monthSplitMap = itemDetailVO.getTsSplitByDate()
                .stream()
                .collect(Collectors.toMap(TsSplitByDateDTO::getYearMonth, y -> y, (k1, k2) -> k1));
        // One execute entry per store and month, with the closure amount from the file and the
        // planned TS of that month from the detail's date split.
        for (Map.Entry<String, List<ClosureItemImportTemplateVO>> templateEntry : templateMap.entrySet()) {
            ActivityClosureExecuteExcelVO excelVO = new ActivityClosureExecuteExcelVO();
            List<ClosureItemImportTemplateVO> value = templateEntry.getValue();
            String[] split = templateEntry.getKey().split("-");
            String month = split[0];
            excelVO.setExpenseYearMonth(split[0]);
            excelVO.setStoreCode(split[1]);
            // The store name comes from the first row of the group.
            excelVO.setStoreName(value.get(0).getStoreName());
//          按是否含税计算结案含税金额和不含税金额
            BigDecimal closureAmount = value.stream().map(x -> StringUtils.isNotBlank(x.getClosureAmount()) ? new BigDecimal(x.getClosureAmount()) : BigDecimal.ZERO)
                    .reduce(BigDecimal.ZERO, BigDecimal::add);
            // Each store-month total must be above zero, because the pair calculation rejects zero
            // or negative amounts.
            boolean isHaveTaxBool = isHaveTax.equals(YesOrNoEnum.YES.getCode());
            ImmutablePair<BigDecimal, BigDecimal> immutablePair = taxAmountImmutablePair(isHaveTaxBool ? closureAmount : null,
                    isHaveTaxBool ? null : closureAmount,
                    itemDetailVO.getActivityTaxRate(),
                    isHaveTax);

            excelVO.setClosureAmountWithTax(immutablePair.left);
            excelVO.setClosureAmountWithoutTax(immutablePair.right);
            // A month missing from the date split fails the import, as stated above.
            TsSplitByDateDTO monthSplit = monthSplitMap.get(month);
            Asserts.fail(null == monthSplit, MessageFormat.format("ERROR-活动明细：{0}，费用归属月份({1})不在活动明细的月份拆分内!", itemDetailVO.getActivityItemCode(), month));
            // Planned amounts are per month, so every store in the same month gets the same
            // planned figures.
            excelVO.setAmountWithoutTax(monthSplit.getTsWithoutTax());
            excelVO.setAmountWithTax(monthSplit.getTsWithTax());
            executeExcelVOList.add(excelVO);
        }
        return executeExcelVOList;
    }

    /**
     * 构建费用归属期数
     * @param itemDetailVO
     * @return
     */
    private List<ActivityClosureSplitExcelVO> buildMonthSplitList(ActivityClosureItemDetailVO itemDetailVO,
                                                                  List<ClosureItemImportTemplateVO> templateVOList,
                                                                  String isHaveTax) {
//        查询各月份已结案金额汇总
        List<ActivityClosureItemSumAmountVO> activityClosureItemSumAmountVOList = closureActivityItemMapper.selectMonthSplitAmountSum(itemDetailVO.getActivityItemCode());
        // Sums of amounts already closed, keyed by expense month; a duplicated month keeps its
        // first entry.
        Map<String, ActivityClosureItemSumAmountVO> monthSplitAmountMap = activityClosureItemSumAmountVOList
                .stream().collect(Collectors.toMap(ActivityClosureItemSumAmountVO::getExpenseYearMonth, vo -> vo, (v1, v2) -> v1));
        // Accruals are keyed by Integer month, so the string month from the file is converted
        // before lookup.
        Map<Integer, ActivityClosureItemDetailVO.FinancialAccrual> financialAccrualMap = itemDetailVO.getAccrualList()
                .stream().collect(Collectors.toMap(ActivityClosureItemDetailVO.FinancialAccrual::getExpenseYearMonth, v -> v, (v1, v2) -> v1));
        List<ActivityClosureSplitExcelVO> splitExcelVOList = Lists.newArrayList();
        // One split entry per expense month in the file; the month text must parse as an integer.
        Map<String, List<ClosureItemImportTemplateVO>> templateMap = templateVOList
                .stream()
                .collect(Collectors.groupingBy(ClosureItemImportTemplateVO::getExpenseYearMonth));
        for (Map.Entry<String, List<ClosureItemImportTemplateVO>> templateEntry : templateMap.entrySet()) {
            ActivityClosureSplitExcelVO splitExcelVO = new ActivityClosureSplitExcelVO();
            splitExcelVO.setExpenseYearMonth(Integer.valueOf(templateEntry.getKey()));
            BigDecimal closureAmount = templateEntry.getValue().stream()
                    .map(x -> StringUtils.isNotBlank(x.getClosureAmount()) ? new BigDecimal(x.getClosureAmount()) : BigDecimal.ZERO)
                    .reduce(BigDecimal.ZERO, BigDecimal::add);
            // The entered total goes into the field that matches the tax flag.
            if (YesOrNoEnum.YES.getCode().equals(isHaveTax)){
                splitExcelVO.setClosureAmountWithTax(closureAmount);
            }else {
                splitExcelVO.setClosureAmountWithoutTax(closureAmount);
            }
//            已完成结案金额和申请结案金额都取含税金额，申请结案金额有实际含税金额就取实际的，没有就取计划的
            splitExcelVO.setDoneClosureAmountWithTax(monthSplitAmountMap.containsKey(templateEntry.getKey()) ? monthSplitAmountMap.get(templateEntry.getKey())
                    .getClosureWithTaxAmount() : BigDecimal.ZERO);
            // Every imported month needs an accrual record, or the import fails.
            ActivityClosureItemDetailVO.FinancialAccrual accrual = financialAccrualMap.get(Integer.valueOf(templateEntry.getKey()));
            Asserts.fail(null == accrual, MessageFormat.format("ERROR-活动明细：{0}，费用归属月份({1})没有计提数据!", itemDetailVO.getActivityItemCode(), templateEntry.getKey()));
            // Applied amount takes the actual tax-inclusive TS if above zero, else the planned
            // one; the waiting amount is applied minus done, e.g. 1000 applied and 400 done gives
            // 600.
            splitExcelVO.setApplyClosureAmountWithTax(getMonthSplitAmountWithoutTax(accrual));
            //      待结案金额=申请结案金额-已结案金额
            splitExcelVO.setWaitClosureAmountWithTax(NumberUtil.sub(splitExcelVO.getApplyClosureAmountWithTax(), splitExcelVO.getDoneClosureAmountWithTax()));
            splitExcelVOList.add(splitExcelVO);
        }
        return splitExcelVOList;
    }
    /**
     * Returns the accrual's actual tax-inclusive TS when it is above zero, otherwise its planned
     * tax-inclusive TS; a null or zero actual falls back to the plan.
     */
    public BigDecimal getMonthSplitAmountWithoutTax(ActivityClosureItemDetailVO.FinancialAccrual accrual) {
        if (null != accrual.getActualTsWithTax() && accrual.getActualTsWithTax().compareTo(BigDecimal.ZERO) > 0) {
            return accrual.getActualTsWithTax();
        }
        return accrual.getPlanTsWithTax();
    }

    /**
     * Material split is all or nothing: if any row lacks a material code or series type, the
     * result is empty. Otherwise rows are grouped by month, material code and series type joined
     * with "###", and split back on the same separator, so none of the three may contain it.
     */
    private List<ActivityClosureSplitExcelVO> buildMaterialSplitList(List<ClosureItemImportTemplateVO> templateVOList,String isHaveTax){
        List<ActivityClosureSplitExcelVO> splitExcelVOList = Lists.newArrayList();
//        有一条没有就直接返回空列表
        boolean hasMissingMaterial = templateVOList.stream()
                .anyMatch(x -> StringUtils.isBlank(x.getMaterialCode()) || StringUtils.isBlank(x.getMaterialSeriesType()));
        if (hasMissingMaterial) {
            return splitExcelVOList;
        }
        Map<String, List<ClosureItemImportTemplateVO>> templateMap = templateVOList
                .stream()
                .collect(Collectors.groupingBy(x -> x.getExpenseYearMonth() +"###"+ x.getMaterialCode() +"###"+ x.getMaterialSeriesType()));
        for (Map.Entry<String, List<ClosureItemImportTemplateVO>> templateEntry : templateMap.entrySet()) {
            String[] split = templateEntry.getKey().split("###");
            List<ClosureItemImportTemplateVO> value = templateEntry.getValue();
            ActivityClosureSplitExcelVO splitExcelVO = new ActivityClosureSplitExcelVO();
            // Month from the key must be numeric, as in buildMonthSplitList.
            splitExcelVO.setExpenseYearMonth(Integer.valueOf(split[0]));
            splitExcelVO.setMaterialCode(split[1]);
            // Names come from the first row of the group; code and type come from the key.
            splitExcelVO.setMaterialName(value.get(0).getMaterialName());
            splitExcelVO.setMaterialSeriesType(split[2]);
            splitExcelVO.setMaterialSeriesTypeName(value.get(0).getMaterialSeriesTypeName());
            // Blank closure amounts count as zero; unlike the total and execute sums, no
            // positivity check applies here.
            BigDecimal closureAmount = templateEntry.getValue().stream()
                    .map(x -> StringUtils.isNotBlank(x.getClosureAmount()) ? new BigDecimal(x.getClosureAmount()) : BigDecimal.ZERO)
                    .reduce(BigDecimal.ZERO, BigDecimal::add);
            if (YesOrNoEnum.YES.getCode().equals(isHaveTax)){
                splitExcelVO.setClosureAmountWithTax(closureAmount);
            }else {
                splitExcelVO.setClosureAmountWithoutTax(closureAmount);
            }
            splitExcelVOList.add(splitExcelVO);
        }
        return splitExcelVOList;
    }

    /**
     * Turns one detail line into a base template row. Dates are shown as "yyyy-MM-dd -
     * yyyy-MM-dd", ship-to as "code/name" or null, and the activity tax rate as its dictionary
     * name. Payment method and tax rate are cleared so users fill them in. The allowed payment
     * methods come from the detail line unless an earlier closure exists, which pins both method
     * and rate.
     */
    private ClosureItemImportTemplateVO toTemplateVO(ActivityClosureItemDetailVO detailVO,
                                                     Map<String,List<ActivityClosureItemListVO>> hisClosureItemMap,
                                                     Map<String, String> taxRateMap){
        ClosureItemImportTemplateVO templateVO = BeanUtil.copyProperties(detailVO, ClosureItemImportTemplateVO.class);
        String activityStartEndDate = detailVO.getActivityStartDate().format(DateTimeFormatter.ofPattern("yyyy-MM-dd")) + " - " +
                detailVO.getActivityEndDate().format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));
        templateVO.setShipToCodeName(StringUtils.isNotBlank(detailVO.getShipToCode()) ? detailVO.getShipToCode() + "/" + detailVO.getShipToName() : null);
        templateVO.setActivityStartEndDate(activityStartEndDate);
        // The key is the rate with trailing zeros stripped, e.g. 0.130 becomes "0.13", so it
        // matches a dictionary value written without trailing zeros; an unmatched rate leaves the
        // name null.
        templateVO.setActivityTaxRate(taxRateMap.getOrDefault(detailVO.getActivityTaxRate().stripTrailingZeros().toString(), null));
        templateVO.setBiTotalSalesWithoutTax(null);
        templateVO.setPaymentMethodList(null);
        templateVO.setPaymentMethod(null); templateVO.setTaxRate(null);
        templateVO.setPaymentMethodList(detailVO.getPaymentMethod());
        // Only the first earlier closure record is used; writeTemplateExcel later maps these codes
        // to names for the dropdowns.
        if (hisClosureItemMap.containsKey(detailVO.getActivityItemCode())){
            templateVO.setPaymentMethodList(Arrays.asList(hisClosureItemMap
                    .get(detailVO.getActivityItemCode()).get(0).getPaymentMethod()));
            templateVO.setTaxRateList(Arrays.asList(hisClosureItemMap
                    .get(detailVO.getActivityItemCode()).get(0).getTaxRate().stripTrailingZeros().toPlainString()));
        }
        return templateVO;
    }

    // 根据是否包含税计算金额
    private ImmutablePair<BigDecimal, BigDecimal> taxAmountImmutablePair(BigDecimal withTaxAmount,
                                                                         BigDecimal withoutTaxAmount,
                                                                         BigDecimal taxRate,String isHaveTax){
        // The entered side must be above zero for the mode the flag selects; the tax rate is
        // required in every mode.
        Asserts.fail((null == withTaxAmount || withTaxAmount.compareTo(BigDecimal.ZERO) <= 0) && YesOrNoEnum.YES.getCode().equals(isHaveTax),"ERROR-含税金额不能为空或小于零!");
        Asserts.fail((null == withoutTaxAmount || withoutTaxAmount.compareTo(BigDecimal.ZERO) <= 0) && YesOrNoEnum.NO.getCode().equals(isHaveTax),"ERROR-未税金额不能为空或小于零");
        Asserts.fail(null == taxRate, "ERROR-税率不能为空");
        // With-tax mode derives the tax-exclusive amount by dividing by (1 + rate) to 2 decimals,
        // half-up. For example, 113 at a rate of 0.13 gives 100.00.
        if (YesOrNoEnum.YES.getCode().equals(isHaveTax)){
//            未税金额=含税金额/(1+税率)
            BigDecimal amount = NumberUtil.div(withTaxAmount, taxRate.add(new BigDecimal(1)), 2, RoundingMode.HALF_UP);
            // Pair order is always tax-inclusive first, then tax-exclusive.
            return new ImmutablePair(withTaxAmount,
                    amount);
        }
//        含税金额=未税金额*(1+税率)
        BigDecimal amount = NumberUtil.mul(withoutTaxAmount, taxRate.add(new BigDecimal(1)));
        // For any flag other than the YES code, the tax-inclusive amount is the entered amount
        // times (1 + rate), unrounded. For example, 100 at 0.13 gives 113.00.
        return new ImmutablePair(
                amount,
                withoutTaxAmount);
    }
}
