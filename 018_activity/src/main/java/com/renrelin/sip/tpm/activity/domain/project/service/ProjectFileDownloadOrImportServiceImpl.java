/*
 * Builds the downloadable Excel import templates and parses the uploaded Excel files for several
 * kinds of project item: sold-to customers, direct-supply price changes, purchase terms, sample
 * fees and stores. Each download loads a template workbook, either from the configured file
 * service path or from the classpath folder /file/, fills reference sheets with master data, and
 * streams the result to the HTTP response. Each import reads the first sheet with EasyExcel
 * through an anonymous listener, which checks every row against master data loaded before reading,
 * fills derived names and amounts, and collects per-row messages. After reading, collected
 * messages, empty results and duplicate keys are rejected through Asserts.fail, and the surviving
 * rows are returned. The private helpers fetch master data through ProjectDataSupportApiService,
 * looked up from the Spring context on each call, or through Feign clients unwrapped by
 * FeignUtil.data.
 */
package com.renrelin.sip.tpm.activity.domain.project.service;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.extra.spring.SpringUtil;

import com.alibaba.excel.EasyExcel;
import com.alibaba.excel.ExcelWriter;
import com.alibaba.excel.context.AnalysisContext;
import com.alibaba.excel.event.AnalysisEventListener;
import com.alibaba.excel.exception.ExcelDataConvertException;
import com.alibaba.excel.read.metadata.holder.ReadRowHolder;
import com.alibaba.excel.write.builder.ExcelWriterBuilder;
import com.renrelin.sip.common.listener.ImportDataListener;
import com.renrelin.sip.dataCenter.client.CustomerRelatedClient;
import com.renrelin.sip.dataCenter.client.ExpenseRelatedClient;
import com.renrelin.sip.dataCenter.client.PosmClient;
import com.renrelin.sip.dataCenter.dto.CustomerQueryForPaymentDTO;
import com.renrelin.sip.dataCenter.dto.MaterialPriceQueryDTO;
import com.renrelin.sip.dataCenter.dto.PosmQueryDTO;
import com.renrelin.sip.dataCenter.dto.ShipQueryDTO;
import com.renrelin.sip.dataCenter.dto.StoreQueryDTO;
import com.renrelin.sip.dataCenter.enums.YesOrNo;
import com.renrelin.sip.dataCenter.utils.DictUtil;
import com.renrelin.sip.dataCenter.vo.CommonVO;
import com.renrelin.sip.dataCenter.vo.ExpenseVO;
import com.renrelin.sip.dataCenter.vo.MaterialVO;
import com.renrelin.sip.dataCenter.vo.PosmVO;
import com.renrelin.sip.dataCenter.vo.ShipVO;
import com.renrelin.sip.dataCenter.vo.StoreVO;
import com.renrelin.sip.enums.BaseStatus;
import com.renrelin.sip.i18n.I18nUtil;
import com.renrelin.sip.model.BusinessException;
import com.renrelin.sip.service.FileService;
import com.renrelin.sip.tpm.activity.application.ProjectDataSupportApiService;
import com.renrelin.sip.tpm.activity.dto.ActivityImportColumnDTO;
import com.renrelin.sip.tpm.activity.dto.ProjectItemDiscountDTO;
import com.renrelin.sip.tpm.activity.dto.ProjectItemPrpoDTO;
import com.renrelin.sip.tpm.activity.dto.ProjectItemSamplingDetailDTO;
import com.renrelin.sip.tpm.activity.enums.ProjectFileDownloadEnum;
import com.renrelin.sip.tpm.activity.enums.PurchaseEnum;
import com.renrelin.sip.tpm.activity.infrastructure.config.FileUrlConfig;
import com.renrelin.sip.tpm.activity.vo.DataSupportExpenseVO;
import com.renrelin.sip.tpm.activity.vo.ProjectItemDiscountVO;
import com.renrelin.sip.tpm.activity.vo.ProjectItemPrpoVO;
import com.renrelin.sip.tpm.activity.vo.ProjectItemSamplingDetailVO;
import com.renrelin.sip.tpm.activity.vo.ProjectItemSamplingTemplateVO;
import com.renrelin.sip.tpm.activity.vo.ProjectItemSamplingVO;
import com.renrelin.sip.tpm.activity.vo.ProjectSoldToByBogoVO;
import com.renrelin.sip.tpm.activity.vo.ProjectStoreVO;
import com.renrelin.sip.utils.Asserts;
import com.renrelin.sip.utils.FeignUtil;

import jakarta.annotation.Resource;
import jakarta.servlet.http.HttpServletResponse;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.poi.ss.usermodel.Workbook;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

/**
 * 项目下载模版服务类
 */
@Service
@Slf4j
public class ProjectFileDownloadOrImportServiceImpl implements ProjectFileDownloadOrImportService {

    /**
     * Holds the base path for templates; when getActivity() is non-empty, every download fetches
     * its template from fileService under that path, otherwise it reads the copy bundled under
     * /file/ on the classpath.
     */
    @Resource
    private FileUrlConfig fileUrlConfig;

    /**
     * Fetches a template by its full path, built as the activity base path, DELIMITER and the file
     * name.
     */
    @Resource
    private FileService fileService;

    /**
     * Provides dictionary maps from value to name; this class reads "unit_push_num" for the N-box
     * push units and "tax_rate" for the tax rate sheet.
     */
    @Resource
    private DictUtil dictUtil;

    /**
     * Supplies the POSM list for the material purchase template and for the material checks in the
     * purchase import.
     */
    @Resource
    private PosmClient posmClient;

    /**
     * Used only by the purchase import, to load the expense types that an uploaded row's expense
     * code must match.
     */
    @Resource
    private ExpenseRelatedClient expenseRelatedClient;

    /**
     * Used only by the store import, to resolve store names for the uploaded store codes in one
     * call.
     */
    @Resource
    private CustomerRelatedClient customerRelatedClient;

    /**
     * Joins the configured base path and the template file name, so base "tpm/templates" and
     * "a.xlsx" become "tpm/templates/a.xlsx".
     */
    private static final String DELIMITER = "/";

    /**
     * Streams the template named by the caller with its first sheet renamed and, for the BOGO and
     * GENERAL types, a sold-to reference sheet. Failures are logged rather than thrown, and the
     * streams are closed in the finally block whatever step fails.
     */
    @Override
    public void downloadTemplateByBogo(HttpServletResponse response, String fileName, String type) {
        // The streams are declared outside the try so that the finally block can close whichever
        // of them was opened before a failure.
        InputStream inputStream = null;
        OutputStream outputStream = null;
        ByteArrayInputStream byteArrayInputStream = null;
        try {
            // The caller's name is joined into a storage or classpath path, so isPlainFileName
            // rejects blank names, names holding either slash, and "." or "..", which keeps the
            // name a single segment under the template folder.
            Asserts.fail(!isPlainFileName(fileName), "文件名无效");
            // A non-empty configured base path selects the file service; otherwise the template
            // comes from the classpath resource "/file/" plus the name.
            if (StringUtils.isNotEmpty(fileUrlConfig.getActivity())) {
                inputStream = fileService.download(fileUrlConfig.getActivity() + DELIMITER + fileName);
            } else {
                inputStream = this.getClass().getResourceAsStream("/file/" + fileName);
            }
            // Headers are set right after the stream is obtained and before any bytes are written,
            // because servlet headers can only change while the response is not yet committed.
            outputStream = response.getOutputStream();
            // 这里URLEncoder.encode可以防止中文乱码，当然和easyExcel没有关系
            response.setHeader("Content-Disposition", "attachment;filename=" + URLEncoder.encode(fileName));
            // Declares the body as an Excel workbook, and together with the Content-Disposition
            // header above makes browsers save it as a file under the encoded template name.
            response.setContentType("application/vnd.ms-excel;charset=UTF-8");
            response.setCharacterEncoding("utf-8");
            // EasyExcel copies the template workbook and writes into that copy, so the sheets,
            // styles and formulas of the template are kept and the new data sheets are added
            // alongside them.
            ExcelWriterBuilder excelWriterBuilder = EasyExcel.write(outputStream).withTemplate(byteArrayInputStream != null ? byteArrayInputStream : inputStream);
            //进行导出
            ExcelWriter excelWriter = excelWriterBuilder.build();
            // The underlying POI Workbook is taken from the writer's context, because renaming a
            // sheet and forcing recalculation are workbook settings that the EasyExcel writer API
            // does not cover.
            Workbook workbook = excelWriter.writeContext().writeWorkbookHolder().getWorkbook();
            // The first sheet gets the localized text for "导入模板" as its name, so the visible sheet
            // name follows the user's language.
            workbook.setSheetName(0, I18nUtil.getMessage("导入模板"));
            // Makes Excel recalculate every formula when the file is opened, so template formulas
            // that read the reference sheets written below show values based on the new data.
            workbook.setForceFormulaRecalculation(true);
            // Only the BOGO and GENERAL types get a sold-to sheet: each customer becomes one row
            // in "售达方数据" with the code in column A and the name in column B. Any other type gets
            // the renamed template alone.
            if (ProjectFileDownloadEnum.BOGO.getCode().equals(type) || ProjectFileDownloadEnum.GENERAL.getCode().equals(type)) {
                // Passing null leaves the sold-to type filter of the query unset.
                List<CommonVO> soldToList = this.getSoldToList(null);
                excelWriter.write(soldToList.stream().map(x-> ActivityImportColumnDTO.builder().A(x.getValue()).B(x.getLabel()).build().toRow())
                    .collect(Collectors.toList()), EasyExcel.writerSheet("售达方数据").build());
            }else if(ProjectFileDownloadEnum.STORE.getCode().equals(type)){
                //门店

            }
            // finish writes the workbook to the response stream; it has to run before the finally
            // block closes outputStream, or the client receives an incomplete file.
            excelWriter.finish();
        } catch (Exception e) {
            log.error(ExceptionUtils.getStackTrace(e));
        } finally {
            // Each stream is closed in its own try, so a failing close still lets the remaining
            // streams be closed.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (byteArrayInputStream != null) {
                try {
                    byteArrayInputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 随单搭赠-售达方导入
     * @param multipartFile
     */
    @Override
    public List<ProjectSoldToByBogoVO> importTemplateByBogo(MultipartFile multipartFile) {

        // Both lists are created before the listener and then filled from inside it; the anonymous
        // class can only capture effectively final locals, so the lists are mutated rather than
        // reassigned.
        List<ProjectSoldToByBogoVO> importList = new ArrayList<>();
        List<String> msgList = new ArrayList<>();
        try {
            List<CommonVO> soldToList = this.getSoldToList(null);
            // Maps each sold-to code to its name for the row checks; when the service returns a
            // code twice, the first name is kept.
            Map<String, String> soldToMap = soldToList.stream().collect(Collectors.toMap(CommonVO::getValue, CommonVO::getLabel, (k1, k2) -> k1));
            // 创建监听器
            AnalysisEventListener<ProjectSoldToByBogoVO> importDataListener = new AnalysisEventListener<ProjectSoldToByBogoVO>() {

                // Set after every row and read by hasNext, so the first row whose code and name
                // text is blank stops EasyExcel, and rows below it are never read.
                private boolean isEnd = false;

                @Override
                public void invoke(ProjectSoldToByBogoVO data, AnalysisContext analysisContext) {
                    // Rows without a sold-to code are not validated or collected, but they still
                    // update isEnd below.
                    if (StringUtils.isNotBlank(data.getSoldToCode())) {
                        ReadRowHolder readRowHolder = analysisContext.readRowHolder();
                        //销达方代码
                        StringBuilder msg = new StringBuilder();
                        // A known code has its name overwritten from master data, so whatever name
                        // the user typed is replaced; an unknown code records a message and keeps
                        // the typed name.
                        if (soldToMap.containsKey(data.getSoldToCode())) {
                            data.setSoldToName(soldToMap.get(data.getSoldToCode()));
                        } else {
                            msg.append(MessageFormat.format(I18nUtil.getMessage("{0}错误"), I18nUtil.getMessage("soldToCode")));
                        }
                        if (msg.length() > 0) {
                            // The row index from ReadRowHolder is zero-based and counts the header
                            // row, so adding one gives the row number shown in Excel: the first
                            // data row, index 1, is reported as row 2.
                            msgList.add(MessageFormat.format(I18nUtil.getMessage("明细行{0}"), readRowHolder.getRowIndex() + 1) + msg);
                        }
                        // Rows with messages are still collected; the message list rejects the
                        // whole import after reading, before any row is returned.
                        importList.add(data);
                    }
                    // Computed from the concatenated code and name text; once it is blank, hasNext
                    // returns false and reading ends after this row.
                    isEnd = StringUtils.isBlank(data.getSoldToCode() + data.getSoldToName());
                }

                // Nothing is done at the end of reading, because every row has already been
                // checked and collected in invoke.
                public void doAfterAllAnalysed(AnalysisContext analysisContext) {
                }

                @Override
                public boolean hasNext(AnalysisContext context) {
                    // Returning false asks EasyExcel to stop reading the sheet after the current
                    // row.
                    return !isEnd;
                }

                // Logs the failing cell and lets parsing continue with the next row; the row that
                // failed conversion is neither collected nor given a message.
                @Override
                public void onException(Exception exception, AnalysisContext context) {
                    // 如果是某一个单元格的转换异常，能获取到具体行号
                    // 如果要获取头的信息，配合invokeHeadMap使用
                    log.error("解析失败，但是继续解析下一行:{}", exception.getMessage());
                    if (exception instanceof ExcelDataConvertException) {
                        ExcelDataConvertException excelDataConvertException = (ExcelDataConvertException) exception;
                        log.error("第{}行，第{}列解析异常，数据为:{}", excelDataConvertException.getRowIndex(),
                                excelDataConvertException.getColumnIndex(), excelDataConvertException.getCellData());
                    }
                }
            };
            // headRowNumber(1) treats the first row as the header, sheet(0) reads only the first
            // sheet, and doRead returns once the sheet ends or hasNext returns false.
            EasyExcel.read(multipartFile.getInputStream(), ProjectSoldToByBogoVO.class, importDataListener).headRowNumber(1).sheet(0).doRead();
        } catch (Exception e) {
            // A read failure is only logged, so the checks below run on whatever rows and messages
            // were collected before it.
            log.error("随单搭赠-售达方导入失败: {}", ExceptionUtils.getStackTrace(e));
        }
        // 异常行
        Asserts.fail(CollUtil.isNotEmpty(msgList), CollUtil.join(msgList, ","));
        // The message check comes first, so a file with bad rows reports those rows rather than
        // being treated as empty.
        Asserts.fail(CollUtil.isEmpty(importList), "空文件,请检查!");
        // 重复售达方
        List<String> repeat = importList.stream().collect(Collectors.groupingBy(ProjectSoldToByBogoVO::getSoldToCode)).values().stream()
                .filter(x -> x.size() > 1).flatMap(Collection::stream).map(x -> x.getSoldToCode() + "/" + x.getSoldToName())
                .distinct().collect(Collectors.toList());
        // Every row in a code group with more than one row yields "code/name", and distinct lists
        // each pair once: two rows C001/Shop A give the single entry "C001/Shop A". Codes cannot
        // be null here, since only rows with a non-blank code are collected.
        Asserts.fail(CollUtil.isNotEmpty(repeat), MessageFormat.format(I18nUtil.getMessage("指定客户{0}重复"), CollUtil.join(repeat, ",")));
        return importList;
    }

    /**
     * 下载模板---直供变价
     */
    @Override
    public void downloadTemplateByDiscount(HttpServletResponse response, String accountGroupCodeStr, String soldToCodeStr) {

        // Same stream handling as the other downloads, with a fixed template name and the product
        // list filtered by the caller's account groups and sold-to codes.
        InputStream inputStream = null;
        OutputStream outputStream = null;
        ByteArrayInputStream byteArrayInputStream = null;

        // The name is a constant, so this download needs no name check before building the storage
        // path.
        String fileName = "直供变价条款-导入模板.xlsx";
        try {
            // A non-empty configured base path selects the file service; otherwise the bundled
            // classpath copy is used.
            if (StringUtils.isNotEmpty(fileUrlConfig.getActivity())) {
                inputStream = fileService.download(fileUrlConfig.getActivity() + DELIMITER + fileName);
            } else {
                inputStream = this.getClass().getResourceAsStream("/file/"+fileName);
            }
            // Headers are set after the stream is obtained but before anything is written, while
            // the response can still change.
            outputStream = response.getOutputStream();
            // 这里URLEncoder.encode可以防止中文乱码，当然和easyExcel没有关系
            response.setHeader("Content-Disposition", "attachment;filename=" + URLEncoder.encode(fileName));
            // Declares the body as an Excel workbook for the attachment set above.
            response.setContentType("application/vnd.ms-excel;charset=UTF-8");
            response.setCharacterEncoding("utf-8");

            // 这里 会自动关闭，输出流
            ExcelWriterBuilder excelWriterBuilder = EasyExcel.write(outputStream).withTemplate(byteArrayInputStream != null ? byteArrayInputStream : inputStream);
            //进行导出
            ExcelWriter excelWriter = excelWriterBuilder.build();

            // Taken from the writer context to force formula recalculation on open, so template
            // formulas that read the product and unit sheets are current.
            Workbook workbook = excelWriter.writeContext().writeWorkbookHolder().getWorkbook();
            workbook.setForceFormulaRecalculation(true);

            //表格1
            List<MaterialVO> list = this.getDiscountMaterial(accountGroupCodeStr, soldToCodeStr);
            // Writes one product per row to "产品信息": code in A, name in B, price in C (empty when
            // the master price is null) and the tax rate in D. The import later compares each
            // row's unit price with this same master price.
            excelWriter.write(list.stream().map(x -> ActivityImportColumnDTO.builder().A(x.getValue()).B(x.getLabel())
                    .C(x.getMaterialPrice() == null ? "" : String.valueOf(x.getMaterialPrice())).D(String.valueOf(x.getTaxRate())).build().toRow())
                    .collect(Collectors.toList()), EasyExcel.writerSheet("产品信息").build());

            //表格2
            List<String> unitList = new ArrayList<>(dictUtil.getValueNameMap("unit_push_num").values());
            // Lists the dictionary names for "unit_push_num", sorted as strings, one per row in
            // column A; the import accepts a push number only if its text equals one of these
            // names. Sorting is lexicographic, so "1", "10" and "2" appear in that order.
            excelWriter.write(unitList.stream().sorted().map(x -> ActivityImportColumnDTO.builder().A(x).build().toRow())
                    .collect(Collectors.toList()), EasyExcel.writerSheet("按N箱价格推送").build());

            // Writes the finished workbook to the response; this has to happen before the finally
            // block closes the stream.
            excelWriter.finish();
        } catch (Exception e) {
            // Failures are logged only, so the caller sees no exception and may receive an empty
            // or partial file.
            log.error(ExceptionUtils.getStackTrace(e));
        } finally {
            // Each close is wrapped separately so one failure does not skip the rest.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (byteArrayInputStream != null) {
                try {
                    byteArrayInputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * 导入--直供变价
     * @param multipartFile
     * @param accountGroupCodeStr
     * @param soldToCodeStr
     * @return
     */
    @Override
    public List<ProjectItemDiscountVO> importTemplateByDiscount(MultipartFile multipartFile, String accountGroupCodeStr, String soldToCodeStr) {

        // Collected rows are returned in file order when no check fails.
        List<ProjectItemDiscountVO> importList = new ArrayList<>();
        // General row problems are gathered here; they are reported only when no material-price
        // problem was found.
        List<String> msgList = new ArrayList<>();
        // Material-price problems are kept apart and reported first, because they point to master
        // data or an outdated template rather than to user input.
        List<String> materialMsgList = new ArrayList<>();
        try {
            //产品信息表
            Map<String, MaterialVO> materialVOMap = this.getDiscountMaterial(accountGroupCodeStr, soldToCodeStr).stream()
                    .collect(Collectors.toMap(MaterialVO::getMaterialCode, Function.identity(), (v1, v2) -> v1));
            //推送单位
            Map<String, String> pushUnitMap = dictUtil.getValueNameMap("unit_push_num");
            // 创建监听器
            AnalysisEventListener<ProjectItemDiscountVO> importDataListener = new AnalysisEventListener<ProjectItemDiscountVO>() {

                // Becomes true on the first completely empty row, which then stops the read
                // through hasNext.
                private boolean isEnd = false;

                @Override
                public void invoke(ProjectItemDiscountVO data, AnalysisContext analysisContext) {
                    // A row ends the read only when code and name are blank and all seven value
                    // cells are null; that row is itself not collected, because the check runs
                    // before any processing.
                    isEnd = Stream.of(data.getMaterialCode(), data.getMaterialName()).allMatch(StringUtils::isBlank) &&
                            Stream.of(data.getBaseUnitPrice(), data.getDiscountedPrice(), data.getDiscountedRate(), data.getUnitPushNum(),
                                    data.getPlanQuota(), data.getPlanTsWithTax(), data.getPlanTsWithoutTax()).allMatch(Objects::isNull);
                    if (!isEnd) {
                        // Fetched per row so that messages can carry the Excel row number.
                        ReadRowHolder readRowHolder = analysisContext.readRowHolder();
                        StringBuilder msg = new StringBuilder();
                        StringBuilder materialMsg = new StringBuilder();
                        //产品代码
                        if (data.getMaterialCode() != null && materialVOMap.containsKey(data.getMaterialCode())) {
                            // A known code gets its local name from master data, and its base unit
                            // is then fixed to boxes whatever the file says.
                            MaterialVO materialVO = materialVOMap.get(data.getMaterialCode());
                            data.setMaterialName(materialVO.getMaterialLocalName());
                            //基本单位转为箱
                            data.setBaseUnit("箱");
                            // Three outcomes: a null master price records a material message; a
                            // missing row price or one that differs from the master price records
                            // a message asking for a fresh template, where compareTo ignores scale
                            // so 10.0 matches 10.00; otherwise the prices are derived. Example:
                            // base 100 and promotional price 20 give a discounted price of 80 and
                            // a rate of 20/100 = 0.2000 times 100 = 20.0000. A master price of
                            // zero makes the rate division throw ArithmeticException.
                            if (materialVO.getMaterialPrice() == null) {
                                // The material code is named in the message so the user can see
                                // which product lacks a master price.
                                materialMsg.append(MessageFormat.format(I18nUtil.getMessage("{0}单位售价为空，无法创建方案, 请联系管理员！"), data.getMaterialCode()));
                            } else if (data.getBaseUnitPrice() == null || data.getBaseUnitPrice().compareTo(materialVO.getMaterialPrice()) != 0) {
                                // The row's price is read from the template's price column, so a
                                // mismatch means the template was downloaded before the master
                                // price changed.
                                materialMsg.append(MessageFormat.format(I18nUtil.getMessage("{0}单位售价与产品主数据不一致，请下载最新模板！"), data.getMaterialCode()));
                            } else {
                                //基本单位售价
                                data.setBaseUnitPrice(materialVO.getMaterialPrice());
                                //直供单位价格
                                data.setDiscountedPrice(data.getBaseUnitPrice().subtract(Optional.ofNullable(data.getPromotionalPrice()).orElse(BigDecimal.ZERO)));
                                //直供折扣率
                                data.setDiscountedRate(Optional.ofNullable(data.getPromotionalPrice()).orElse(BigDecimal.ZERO).divide(data.getBaseUnitPrice(), 4, RoundingMode.HALF_UP).multiply(BigDecimal.valueOf(100)));
                                // The master tax rate is stored on the row and used below to
                                // derive the amount without tax.
                                data.setTaxRate(materialVO.getTaxRate());
                            }
                        } else {
                            // A missing or unknown code leaves the name and prices as read from
                            // the file.
                            msg.append(I18nUtil.getMessage("产品信息不能为空或无效、"));
                        }
                        //促销供价箱
                        if (data.getPromotionalPrice() != null && data.getPromotionalPrice().compareTo(BigDecimal.ZERO) > 0) {
                            // A missing base price counts as zero here, so any positive
                            // promotional price fails the comparison below.
                            BigDecimal unitPrice = Optional.ofNullable(data.getBaseUnitPrice()).orElse(BigDecimal.ZERO);
                            BigDecimal promotionalPrice = Optional.ofNullable(data.getPromotionalPrice()).orElse(BigDecimal.ZERO);
                            // Passes only when the unit price is strictly greater than the
                            // promotional price: base 100 with promotional 80 passes, while
                            // promotional 100 or 120 adds the message.
                            if (unitPrice.compareTo(promotionalPrice) != 1) {
                                msg.append(I18nUtil.getMessage("促销供价(箱）不能大于单位售价（箱）"));
                            }
                        } else {
                            // Reached when the promotional price is null, zero or negative.
                            msg.append(I18nUtil.getMessage("促销供价（箱）不能为空或者小于等于0、"));
                        }
                        //按N箱价推送
                        if (data.getUnitPushNum() == null || !pushUnitMap.containsValue(String.valueOf(data.getUnitPushNum()))) {
                            // The push number is compared as text with the dictionary names, so a
                            // value of 2 must match a name "2" exactly.
                            msg.append(I18nUtil.getMessage("按N箱价格推送不能为空或者输入下拉框以外数据、"));
                        }
                        //计划额度
                        if (data.getPlanQuota() == null) {
                            // The label is looked up through I18nUtil, so the message names the
                            // field in the user's language.
                            msg.append(MessageFormat.format(I18nUtil.getMessage("{0}不能为空"), I18nUtil.getMessage("planQuota")));
                        }
                        //有计划额度 有促销供价箱
                        if (data.getPromotionalPrice() != null && data.getPlanQuota() != null && data.getDiscountedPrice() != null) {
                            //计划台数（含税）= 计划额度 * 直供单位价格（箱）
                            data.setPlanTsWithTax(new BigDecimal(data.getPlanQuota()).multiply(data.getDiscountedPrice()).setScale(4, BigDecimal.ROUND_HALF_UP));
                            //计划台数（不含税） = 计划台数（含税） / (1加上税率)
                            BigDecimal add = BigDecimal.ONE.add(Optional.ofNullable(data.getTaxRate()).orElse(BigDecimal.ZERO));
                            // Amounts are derived only when promotional price, plan quota and
                            // discounted price are all present; the discounted price is either
                            // derived above or read from the file. Plan with tax = quota ×
                            // discounted price at scale 4; without tax = with tax / (1 + tax
                            // rate). Example: quota 10 at 80 gives 800.0000, and tax 0.13 gives
                            // 800 / 1.13 = 707.9646.
                            data.setPlanTsWithoutTax(data.getPlanTsWithTax().divide(add, 4, BigDecimal.ROUND_HALF_UP));
                        }

                        if (msg.length() > 0) {
                            // Messages are prefixed with the Excel row number, the zero-based row
                            // index plus one.
                            msgList.add(MessageFormat.format(I18nUtil.getMessage("第{0}行:"), readRowHolder.getRowIndex() + 1) + msg);
                        }
                        if (materialMsg.length() > 0) {
                            // Uses the same row prefix, so both lists name rows the same way.
                            materialMsgList.add(MessageFormat.format(I18nUtil.getMessage("第{0}行:"), readRowHolder.getRowIndex() + 1) + materialMsg);
                        }
                        // Rows with messages are still collected; either message list rejects the
                        // whole import after reading.
                        importList.add(data);
                    }
                }

                // Nothing is needed at the end of reading, because each row is handled fully in
                // invoke.
                public void doAfterAllAnalysed(AnalysisContext analysisContext) {
                }

                @Override
                public boolean hasNext(AnalysisContext context) {
                    // A false result asks EasyExcel to stop after the current row.
                    return !isEnd;
                }

                // Unlike the other imports, a conversion error or a BusinessException raises a
                // failure here instead of being collected, and the catch around doRead then fails
                // again with that message. Row and column are zero-based, so index row 3, column 4
                // is reported as row 4, column 5. Other exceptions are only logged.
                @Override
                public void onException(Exception exception, AnalysisContext context) {
                    // 如果是某一个单元格的转换异常，能获取到具体行号
                    // 如果要获取头的信息，配合invokeHeadMap使用
                    log.error("直供变价导入解析失败，但是继续解析下一行:{}", exception.getMessage());
                    if (exception instanceof ExcelDataConvertException) {
                        ExcelDataConvertException excelDataConvertException = (ExcelDataConvertException) exception;
                        log.error("直供变价导入第{}行，第{}列解析异常，数据为:{}", excelDataConvertException.getRowIndex(),
                                excelDataConvertException.getColumnIndex(), excelDataConvertException.getCellData());
                        // Names the first cell that could not be converted, using the same
                        // one-based numbering as Excel.
                        Asserts.fail(MessageFormat.format(I18nUtil.getMessage("第{0}行，第{1}列,请填写有效数值"),
                                excelDataConvertException.getRowIndex() + 1, excelDataConvertException.getColumnIndex() + 1));
                    } else if (exception instanceof BusinessException) {
                        BusinessException businessException = (BusinessException) exception;
                        // A BusinessException is failed again with its own message.
                        Asserts.fail(businessException.getMessage());
                    }
                }
            };
            // Reads only the first sheet, with one header row, into ProjectItemDiscountVO rows.
            EasyExcel.read(multipartFile.getInputStream(), ProjectItemDiscountVO.class, importDataListener).headRowNumber(1).sheet(0).doRead();
        } catch (Exception e) {
            log.error("直供变价导入失败: {}", ExceptionUtils.getStackTrace(e));
            // Unlike the other imports, a read failure is passed on to the caller with the
            // exception's message.
            Asserts.fail(e.getMessage());
        }
        // 第一异常行
        Asserts.fail(CollUtil.isNotEmpty(materialMsgList), CollUtil.join(materialMsgList, ","));
        // 第二异常行
        Asserts.fail(CollUtil.isNotEmpty(msgList), CollUtil.join(msgList, ","));
        // The emptiness check comes after both message lists, so bad rows are reported before an
        // empty result.
        Asserts.fail(CollUtil.isEmpty(importList), "空文件,请检查!");
        // 重复产品码
        List<String> repeat = importList.stream().collect(Collectors.groupingBy(ProjectItemDiscountDTO::getMaterialCode)).values().stream()
                .filter(x -> x.size() > 1).flatMap(Collection::stream).map(x -> x.getMaterialCode() + "/" + x.getMaterialName())
                .collect(Collectors.toList());
        // Rows reaching this check all have a known code, since a missing one records a message
        // and fails above. Entries are not made distinct, so a code on two rows is listed twice,
        // as "M1/Cola,M1/Cola".
        Asserts.fail(CollUtil.isNotEmpty(repeat), MessageFormat.format(I18nUtil.getMessage("产品: {0}存在重复数据，请确认！"), String.join(",", repeat)));
        return importList;
    }

    /**
     * 下载模板---采购条款
     * @param response
     * @param prpoType
     */
    @Override
    public void downloadTemplateByPrpo(HttpServletResponse response, String prpoType) {

        // Both purchase templates share this stream setup and cleanup.
        InputStream inputStream = null;
        OutputStream outputStream = null;
        ByteArrayInputStream byteArrayInputStream = null;

        // The MATERIAL code selects the material template and any other value selects the service
        // template. This line runs before the try, so a null prpoType raises NullPointerException
        // straight to the caller.
        String fileName = prpoType.equals(PurchaseEnum.MATERIAL.getCode()) ? "采购条款-物料-导入模板.xlsx" : "采购条款-服务-导入模板.xlsx";
        try {
            // Template lookup works as in the other downloads: configured storage first, then the
            // classpath copy.
            if (StringUtils.isNotEmpty(fileUrlConfig.getActivity())) {
                inputStream = fileService.download(fileUrlConfig.getActivity() + DELIMITER + fileName);
            } else {
                inputStream = this.getClass().getResourceAsStream("/file/"+fileName);
            }
            // The response stream is obtained before headers are set, and nothing is written to it
            // until finish.
            outputStream = response.getOutputStream();
            // 这里URLEncoder.encode可以防止中文乱码，当然和easyExcel没有关系
            response.setHeader("Content-Disposition", "attachment;filename=" + URLEncoder.encode(fileName));
            // Declares an Excel attachment for the chosen template name.
            response.setContentType("application/vnd.ms-excel;charset=UTF-8");
            response.setCharacterEncoding("utf-8");

            // 这里 会自动关闭，输出流
            ExcelWriterBuilder excelWriterBuilder = EasyExcel.write(outputStream).withTemplate(byteArrayInputStream != null ? byteArrayInputStream : inputStream);
            //进行导出
            ExcelWriter excelWriter = excelWriterBuilder.build();

            // Forcing recalculation keeps template formulas that read the sheets written below in
            // step with the new data.
            Workbook workbook = excelWriter.writeContext().writeWorkbookHolder().getWorkbook();
            workbook.setForceFormulaRecalculation(true);

            //表格1：物料信息
            if (prpoType.equals(PurchaseEnum.MATERIAL.getCode())) {
                // Only the material template gets the "物料信息" sheet, from enabled POSM items: value
                // in A, label in B, unit in C and spec in D.
                List<PosmVO> materialVOList = this.getPosmList();
                excelWriter.write(materialVOList.stream().map(x -> ActivityImportColumnDTO.builder().A(x.getValue())
                        .B(x.getLabel()).C(String.valueOf(x.getUnit())).D(String.valueOf(x.getSpec())).build().toRow())
                        .collect(Collectors.toList()), EasyExcel.writerSheet("物料信息").build());
            }
            //表格2：费用科目
            List<DataSupportExpenseVO> expenseTypeList = this.getExpenseType();
            // Both purchase templates get the "费用科目" sheet, with the expense value in A and its
            // label in B.
            excelWriter.write(expenseTypeList.stream().map(x -> ActivityImportColumnDTO.builder().A(x.getValue())
                    .B(x.getLabel()).build().toRow()).collect(Collectors.toList()), EasyExcel.writerSheet("费用科目").build());

            //表格3：税率
            Map<String, String> taxRateMap = dictUtil.getValueNameMap("tax_rate");
            // The "税率" sheet lists the dictionary keys, not the names, one per row in column A, in
            // the map's iteration order.
            excelWriter.write(taxRateMap.entrySet().stream().map(x -> ActivityImportColumnDTO.builder().A(x.getKey()).build().toRow())
                    .collect(Collectors.toList()), EasyExcel.writerSheet("税率").build());
            // Writes the filled workbook to the response before the streams are closed below.
            excelWriter.finish();
        } catch (Exception e) {
            // Failures are logged only, and the caller receives no exception.
            log.error(ExceptionUtils.getStackTrace(e));
        } finally {
            // Separate try blocks keep one failing close from skipping the others.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (byteArrayInputStream != null) {
                try {
                    byteArrayInputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 导入--采购条款
     * @param multipartFile
     * @param prpoType
     * @return
     */
    @Override
    public List<ProjectItemPrpoVO> importTemplateByPrpo(MultipartFile multipartFile, String prpoType) {

        // Filled by the listener and returned in file order when every check passes.
        List<ProjectItemPrpoVO> importList = new ArrayList<>();
        // Receives both row-check messages and the conversion and parse errors reported by
        // onException.
        List<String> msgList = new ArrayList<>();
        try {
            //费用科目
            List<ExpenseVO> expenseVOList = FeignUtil.data(expenseRelatedClient.getExpenseTypeByExpenseCode(new ArrayList<>()));
            // Maps expense code to expense type, keeping the first on duplicate codes.
            Map<String, ExpenseVO> expenseTypeMap = expenseVOList.stream()
                    .collect(Collectors.toMap(ExpenseVO::getExpenseCode, x -> x, (v1, v2) -> v1));
            //物料
            Map<String, PosmVO> posmVOMap = this.getPosmList().stream().collect(Collectors.toMap(PosmVO::getPosmCode, Function.identity(), (v1, v2) -> v1));

            // 创建监听器
            AnalysisEventListener<ProjectItemPrpoVO> importDataListener = new AnalysisEventListener<ProjectItemPrpoVO>() {

                // Set after each processed or skipped row; once true, hasNext stops the read.
                private boolean isEnd = false;

                @Override
                public void invoke(ProjectItemPrpoVO data, AnalysisContext analysisContext) {
                    // Rows are processed only when the concatenated expense code and POSM name
                    // text is non-blank.
                    if (StringUtils.isNotBlank(data.getExpenseTypeCode() + data.getPosmName())) {
                        // Fetched per row so that messages can carry the Excel row number.
                        ReadRowHolder readRowHolder = analysisContext.readRowHolder();
                        StringBuilder msg = new StringBuilder();

                        //费用科目
                        if (StringUtils.isNotBlank(data.getExpenseTypeCode()) && expenseTypeMap.containsKey(data.getExpenseTypeCode())) {
                            // A known expense code gets its name from master data, replacing any
                            // typed name.
                            ExpenseVO expenseVO = expenseTypeMap.get(data.getExpenseTypeCode());
                            data.setExpenseTypeName(expenseVO.getExpenseName());
                        } else {
                            // Covers both a blank code and a code not present in the expense list.
                            msg.append(I18nUtil.getMessage("费用科目不能为空或无效、"));
                        }
                        //物料
                        if (prpoType.equals(PurchaseEnum.MATERIAL.getCode())) {
                            // A known POSM code fills name, unit and spec from master data. An
                            // unknown or blank code is not an error by itself: the row is then a
                            // free-text item that must carry its own name, unit and spec.
                            if (StringUtils.isNotBlank(data.getPosmCode()) && posmVOMap.containsKey(data.getPosmCode())) {
                                PosmVO posmVO = posmVOMap.get(data.getPosmCode());
                                data.setPosmName(posmVO.getPosmName());
                                data.setUnit(posmVO.getUnit());
                                data.setSpec(posmVO.getSpec());
                            } else {
                                //物料名+单位+规格
                                if (StringUtils.isBlank(data.getPosmName())) {
                                    // Each missing field adds its own message, so a row lacking
                                    // all three reports three messages.
                                    msg.append(MessageFormat.format(I18nUtil.getMessage("{0}不能为空"), I18nUtil.getMessage("posmName")) + "、");
                                }
                                // The unit is required only for items whose code was not found.
                                if (StringUtils.isBlank(data.getUnit())) {
                                    msg.append(MessageFormat.format(I18nUtil.getMessage("{0}不能为空"), I18nUtil.getMessage("unit")) + "、");
                                }
                                // The spec is required under the same condition as name and unit.
                                if (StringUtils.isBlank(data.getSpec())) {
                                    msg.append(MessageFormat.format(I18nUtil.getMessage("{0}不能为空"), I18nUtil.getMessage("spec")) + "、");
                                }
                            }
                        }
                        // Only service-type imports require service content; material imports skip
                        // this check.
                        if (prpoType.equals(PurchaseEnum.SERVICE.getCode()) && StringUtils.isBlank(data.getServiceContent())) {
                            msg.append(MessageFormat.format(I18nUtil.getMessage("{0}不能为空"), I18nUtil.getMessage("serviceContent")) + "、");
                        }
                        // Checked before the conversion below, which replaces the text with a
                        // code.
                        if (data.getFramedAgreement() == null) {
                            msg.append(MessageFormat.format(I18nUtil.getMessage("{0}不能为空"), I18nUtil.getMessage("framedAgreement")) + "、");
                        }
                        // The quantity cell must be present; its value is not otherwise checked.
                        if (data.getQuantity() == null) {
                            msg.append(MessageFormat.format(I18nUtil.getMessage("{0}不能为空"), I18nUtil.getMessage("quantity")) + "、");
                        }
                        // The requester is required as non-blank text.
                        if (StringUtils.isBlank(data.getRequester())) {
                            msg.append(MessageFormat.format(I18nUtil.getMessage("{0}不能为空"), I18nUtil.getMessage("requester")) + "、");
                        }
                        // The request date must be present; unlike the sample arrival date, it is
                        // not compared with today.
                        if (data.getRequestDate() == null) {
                            msg.append(MessageFormat.format(I18nUtil.getMessage("{0}不能为空"), I18nUtil.getMessage("requestDate")) + "、");
                        }
                        // A missing tax rate records a message, and the calculation below then
                        // divides by 1.
                        if (data.getTaxRate() == null) {
                            msg.append(MessageFormat.format(I18nUtil.getMessage("{0}不能为空"), I18nUtil.getMessage("taxRate")) + "、");
                        }
                        // When the amount with tax is present, the amount without tax = with tax /
                        // (1 + tax rate), at scale 4 with HALF_UP rounding: 113 at 0.13 gives 113
                        // / 1.13 = 100.0000.
                        if (data.getPlanTsWithTax() == null) {
                            msg.append(MessageFormat.format(I18nUtil.getMessage("{0}不能为空"), I18nUtil.getMessage("planTsWithTax")) + "、");
                        } else {
                            // 计划台数(不含税)=计划台数(含税)/(1 + 税率)
                            data.setPlanTsWithoutTax(data.getPlanTsWithTax().divide(BigDecimal.ONE.add(Optional.ofNullable(data.getTaxRate()).orElse(BigDecimal.ZERO)), 4, RoundingMode.HALF_UP));
                        }
                        // The typed text is kept as the display name, and the value becomes the
                        // YES code only when the text equals the YES name; any other text becomes
                        // the NO code.
                        if (StringUtils.isNotBlank(data.getFramedAgreement())) {
                            data.setFramedAgreementName(data.getFramedAgreement());
                            data.setFramedAgreement(StringUtils.equals(data.getFramedAgreement(), YesOrNo.YES.getName()) ? YesOrNo.YES.getCode() : YesOrNo.NO.getCode());
                        }
                        //附件信息
                        if (StringUtils.isNotBlank(data.getFileIds())) {
                            // Comma-separated ids become Long values, so "12,34" gives [12, 34]; a
                            // non-numeric part throws NumberFormatException, which EasyExcel hands
                            // to onException as a row message.
                            data.setAttachmentFileIds(Arrays.stream(data.getFileIds().split(",")).map(Long::valueOf).collect(Collectors.toList()));
                        }
                        if (msg.length() > 0) {
                            // Messages are prefixed with the Excel row number, the zero-based
                            // index plus one.
                            msgList.add(MessageFormat.format(I18nUtil.getMessage("第{0}行:"), readRowHolder.getRowIndex() + 1) + msg);
                        }
                        // Rows with messages are still collected; the message list rejects the
                        // import after reading.
                        importList.add(data);
                    }
                    // Uses the same concatenation as the check above, so the first row with blank
                    // text in both fields stops the read.
                    isEnd = StringUtils.isBlank(data.getExpenseTypeCode() + data.getPosmName());
                }

                // Nothing is needed at the end, because each row is handled in invoke.
                public void doAfterAllAnalysed(AnalysisContext analysisContext) {
                }

                @Override
                public boolean hasNext(AnalysisContext context) {
                    // Returning false stops the read after the current row.
                    return !isEnd;
                }

                @Override
                public void onException(Exception exception, AnalysisContext context) {
                    // 如果是某一个单元格的转换异常，能获取到具体行号
                    // 如果要获取头的信息，配合invokeHeadMap使用
                    log.error("采购导入解析失败，但是继续解析下一行:{}", exception.getMessage());
                    // Conversion errors are collected as messages rather than thrown, with the
                    // zero-based row and column shown one-based.
                    if (exception instanceof ExcelDataConvertException) {
                        ExcelDataConvertException excelDataConvertException = (ExcelDataConvertException) exception;
                        log.error("采购导入第{}行，第{}列解析异常，数据为:{}", excelDataConvertException.getRowIndex(),
                                excelDataConvertException.getColumnIndex(), excelDataConvertException.getCellData());
                        // Index row 5, column 2 is reported as row 6, column 3.
                        msgList.add(MessageFormat.format(I18nUtil.getMessage("第{0}行，第{1}列,请填写有效数值"),
                                excelDataConvertException.getRowIndex() + 1, excelDataConvertException.getColumnIndex() + 1));
                    } else {
                        // Any other exception, such as a bad attachment id, is collected with the
                        // current row number and its message.
                        msgList.add(MessageFormat.format(I18nUtil.getMessage("第{0}行:"), context.readRowHolder().getRowIndex() + 1) + exception.getMessage());
                    }
                }
            };
            // Reads only the first sheet, with one header row, into ProjectItemPrpoVO rows.
            EasyExcel.read(multipartFile.getInputStream(), ProjectItemPrpoVO.class, importDataListener).headRowNumber(1).sheet(0).doRead();
        } catch (Exception e) {
            // A read failure is only logged; the checks below run on whatever was collected.
            log.error("采购导入失败: {}", ExceptionUtils.getStackTrace(e));
        }
        // 异常行
        Asserts.fail(CollUtil.isNotEmpty(msgList), CollUtil.join(msgList, ","));
        // Checked after the messages, so bad rows are reported before an empty result.
        Asserts.fail(CollUtil.isEmpty(importList), "空文件,请检查!");
        // 重复费用科目+是否框架协议+物料编码/物料名称+单位+规格+数量+需求人/部门+需求日期+税率+含税金额
        List<ProjectItemPrpoVO> projectItemPrpoVOS = importList.stream().collect(Collectors.groupingBy(ProjectItemPrpoDTO::getRepeatKey)).values().stream()
                .filter(x -> x.size() > 1).findFirst().orElse(null);
        // Rows are grouped by getRepeatKey and only the first group with more than one row is
        // taken; the message names the key fields for the chosen purchase type, not the rows.
        Asserts.fail(CollUtil.isNotEmpty(projectItemPrpoVOS),
                prpoType.equals(PurchaseEnum.MATERIAL.getCode()) ? I18nUtil.getMessage("费用科目+是否框架协议+物料编码/物料名称+单位+规格+数量+需求人/部门+需求日期+税率+含税金额存在重复数据，请确认！")
                        : I18nUtil.getMessage("费用科目+是否框架协议+服务内容+需求人/部门+需求日期+税率+含税金额存在重复数据，请确认！"));
        return importList;
    }

    /**
     * 下载模板---样品
     * @param response
     */
    @Override
    public void downloadTemplateBySampling(HttpServletResponse response) {

        // The sample template needs no caller input; streams are handled as in the other
        // downloads.
        InputStream inputStream = null;
        OutputStream outputStream = null;
        ByteArrayInputStream byteArrayInputStream = null;

        // The name is fixed, so no name check is needed before the storage path is built.
        String fileName = "样品费条款-导入模板.xlsx";
        try {
            // Configured storage first, otherwise the bundled classpath template.
            if (StringUtils.isNotEmpty(fileUrlConfig.getActivity())) {
                inputStream = fileService.download(fileUrlConfig.getActivity() + DELIMITER + fileName);
            } else {
                inputStream = this.getClass().getResourceAsStream("/file/"+fileName);
            }
            // Headers are set after the stream is obtained and before any data is written.
            outputStream = response.getOutputStream();
            // 这里URLEncoder.encode可以防止中文乱码，当然和easyExcel没有关系
            response.setHeader("Content-Disposition", "attachment;filename=" + URLEncoder.encode(fileName));
            // Declares the response as an Excel attachment.
            response.setContentType("application/vnd.ms-excel;charset=UTF-8");
            response.setCharacterEncoding("utf-8");

            // 这里 会自动关闭，输出流
            ExcelWriterBuilder excelWriterBuilder = EasyExcel.write(outputStream)
                    .withTemplate(byteArrayInputStream != null ? byteArrayInputStream : inputStream);
            //进行导出
            ExcelWriter excelWriter = excelWriterBuilder.build();

            // Forces recalculation on open so formulas that read the three sheets below show
            // current values.
            Workbook workbook = excelWriter.writeContext().writeWorkbookHolder().getWorkbook();
            workbook.setForceFormulaRecalculation(true);

            //表格1：产品信息
            List<MaterialVO> sampleList = this.getSample();
            // The "免费品" sheet lists samples: code in A, name in B, unit in C (boxes when unset),
            // standard price in D and tax rate in E.
            excelWriter.write(sampleList.stream().map(x -> ActivityImportColumnDTO.builder().A(x.getValue()).B(x.getLabel())
                    .C(Optional.ofNullable(x.getUnit()).orElse("箱")).D(String.valueOf(x.getStandardPrice()))
                    .E(String.valueOf(x.getTaxRate())).build().toRow()).collect(Collectors.toList()), EasyExcel.writerSheet("免费品").build());

            //表格2：客户
            List<CommonVO> soldToList = this.getSoldToList(null);
            // Column A of the "客户" sheet holds "code/name", such as "C001/Shop A"; the import
            // splits an uploaded customer cell at "/" and keeps the part before it.
            excelWriter.write(soldToList.stream().map(x -> ActivityImportColumnDTO.builder().A(x.getValue() + "/" + x.getLabel()).B(x.getValue()).C(x.getLabel()).build().toRow())
                    .collect(Collectors.toList()), EasyExcel.writerSheet("客户").build());

            //表格3：送达方
            List<ShipVO> shipList = this.getShipList();
            // The "送达方" sheet uses the same "code/name" form in column A, matching the split done
            // by the import, plus contact, phone and address with nulls written as empty text.
            excelWriter.write(shipList.stream().map(x -> ActivityImportColumnDTO.builder().A(x.getValue() + "/" + x.getLabel()).B(x.getValue())
                    .C(x.getLabel()).D(Optional.ofNullable(x.getContact()).orElse("")).E(Optional.ofNullable(x.getPhone()).orElse(""))
                    .F(Optional.ofNullable(x.getAddress()).orElse("")).build().toRow()).collect(Collectors.toList()), EasyExcel.writerSheet("送达方").build());
            // Writes the workbook to the response before the finally block closes the streams.
            excelWriter.finish();
        } catch (Exception e) {
            // Failures are logged only, and the caller receives no exception.
            log.error(ExceptionUtils.getStackTrace(e));
        } finally {
            // Separate try blocks keep one failing close from skipping the rest.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (byteArrayInputStream != null) {
                try {
                    byteArrayInputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * 导入---样品
     * @param multipartFile
     * @return
     */
    @Override
    public List<ProjectItemSamplingVO> importTemplateBySampling(MultipartFile multipartFile) {

        // Holds one template row per file line; the method returns these grouped into
        // ProjectItemSamplingVO entries.
        List<ProjectItemSamplingTemplateVO> importList = new ArrayList<>();
        // Receives both row-check messages and the exceptions reported by onException.
        List<String> msgList = new ArrayList<>();
        try {
            List<CommonVO> soldToList = this.getSoldToList(null);
            // Maps customer code to name, keeping the first on duplicate codes.
            Map<String, String> soldToMap = soldToList.stream().collect(Collectors.toMap(CommonVO::getValue, CommonVO::getLabel, (k1, k2) -> k1));

            List<ShipVO> shipList = this.getShipList();
            // Groups ship-to parties by customer so that each row's ship-to can be checked against
            // its own customer; ship-to parties without a customer code are left out and can never
            // match.
            Map<String, List<ShipVO>> shipVOMap = shipList.stream()
                    .filter(x -> StringUtils.isNotBlank(x.getSoldToCode()))
                    .collect(Collectors.groupingBy(ShipVO::getSoldToCode));
            // Material checks use the full material list from getMaterial, while the template's
            // sample sheet is filled from getSample.
            Map<String, MaterialVO> materialVOMap = this.getMaterial().stream()
                    .collect(Collectors.toMap(MaterialVO::getMaterialCode, Function.identity(), (v1, v2) -> v1));

            // 创建监听器
            AnalysisEventListener<ProjectItemSamplingTemplateVO> importDataListener = new AnalysisEventListener<ProjectItemSamplingTemplateVO>() {

                // Set after each row; once true, hasNext ends the read.
                private boolean isEnd = false;

                @Override
                public void invoke(ProjectItemSamplingTemplateVO data, AnalysisContext analysisContext) {
                    // Rows are processed only when the concatenated contact, phone and address
                    // text is non-blank.
                    if (StringUtils.isNotBlank(data.getContactPerson() + data.getContactPhone() + data.getDeliveryAddress())) {
                        ReadRowHolder readRowHolder = analysisContext.readRowHolder();
                        StringBuilder msg = new StringBuilder();
                        //客户
                        if (StringUtils.isNotBlank(data.getSoldToCode())) {
                            // Keeps the code before the first "/", so "C001/Shop A" becomes
                            // "C001", and a plain "C001" stays as it is. A blank customer cell is
                            // not an error here.
                            data.setSoldToCode(data.getSoldToCode().split("/")[0]);
                            if (soldToMap.containsKey(data.getSoldToCode())) {
                                data.setSoldToName(soldToMap.get(data.getSoldToCode()));
                                //送达方
                                if (StringUtils.isNotBlank(data.getShipToCode())) {
                                    // The ship-to cell is split the same way and checked only when
                                    // the customer is valid and the cell is non-blank.
                                    data.setShipToCode(data.getShipToCode().split("/")[0]);
                                    List<ShipVO> ships = shipVOMap.getOrDefault(data.getSoldToCode(), new ArrayList<>(0));
                                    // Built per row from that customer's ship-to parties, keeping
                                    // the first on duplicate codes.
                                    Map<String, ShipVO> map = ships.stream().collect(Collectors.toMap(ShipVO::getShipToCode, Function.identity(), (v1, v2) -> v1));
                                    if (!map.containsKey(data.getShipToCode())) {
                                        // A ship-to that exists but belongs to another customer is
                                        // rejected here as well.
                                        msg.append(I18nUtil.getMessage("当前送达方与客户不存在关联关系") + "、");
                                    } else {
                                        // The ship-to name comes from master data, replacing the
                                        // typed text.
                                        data.setShipToName(map.get(data.getShipToCode()).getShipToLocalName());
                                    }
                                }
                            } else {
                                // Reported when the customer code taken from the cell is not in
                                // the customer list.
                                msg.append(MessageFormat.format(I18nUtil.getMessage("{0}错误"), I18nUtil.getMessage("soldToCode")) + "、");
                            }
                        }
                        //联系人
                        if (StringUtils.isBlank(data.getContactPerson())) {
                            // Required even though it also drives the end-of-data check above.
                            msg.append(MessageFormat.format(I18nUtil.getMessage("{0}不能为空"), I18nUtil.getMessage("contactPerson")) + "、");
                        }
                        //联系电话
                        if (StringUtils.isBlank(data.getContactPhone())) {
                            // The phone is required as non-blank text; its format is not checked.
                            msg.append(MessageFormat.format(I18nUtil.getMessage("{0}不能为空"), I18nUtil.getMessage("contactPhone")) + "、");
                        }
                        //要求到货时间
                        if (data.getArrivalTime() == null || !isDateGreaterThanOrEqualToToday(data.getArrivalTime())) {
                            // The arrival date must be today or later by the server's clock: today
                            // passes, yesterday fails.
                            msg.append(I18nUtil.getMessage("要求到货时间不能为空或小于当天") + "、");
                        }
                        //交付地点
                        if (StringUtils.isBlank(data.getDeliveryAddress())) {
                            // The delivery address is required as non-blank text.
                            msg.append(MessageFormat.format(I18nUtil.getMessage("{0}不能为空"), I18nUtil.getMessage("deliveryAddress")) + "、");
                        }
                        //样品信息
                        if (StringUtils.isBlank(data.getMaterialCode())) {
                            // A blank material code records a message and skips the master lookup.
                            msg.append(MessageFormat.format(I18nUtil.getMessage("{0}不能为空"), I18nUtil.getMessage("materialCode")) + "、");
                        } else {
                            MaterialVO materialVO = materialVOMap.get(data.getMaterialCode());
                            if (materialVO == null) {
                                // Reported when the code is not in the material list loaded before
                                // reading.
                                msg.append(MessageFormat.format(I18nUtil.getMessage("{0}错误"), I18nUtil.getMessage("materialCode")) + "、");
                            } else {
                                // A known material fixes the unit to boxes and takes its price and
                                // tax rate from master data.
                                data.setMaterialName(materialVO.getMaterialLocalName());
                                data.setBaseUnit("箱");
                                data.setBaseUnitPrice(materialVO.getStandardPrice());
                                data.setTaxRate(materialVO.getTaxRate());
                            }
                        }
                        //申请数量
                        if (data.getApplyQuantity() == null) {
                            // A missing quantity records a message; the amounts below then treat
                            // it as zero.
                            msg.append(MessageFormat.format(I18nUtil.getMessage("{0}不能为空"), I18nUtil.getMessage("applyQuantity")) + "、");
                        }
                        //计划台数（含税）= 申请数量 * 基本单位售价
                        data.setPlanTsWithTax(new BigDecimal(Optional.ofNullable(data.getApplyQuantity()).orElse(0)).multiply(Optional.ofNullable(data.getBaseUnitPrice()).orElse(BigDecimal.ZERO))
                                .setScale(4, BigDecimal.ROUND_HALF_UP));
                        //计划台数（不含税） = 计划台数（含税） / (1加上税率)
                        BigDecimal add = BigDecimal.ONE.add(Optional.ofNullable(data.getTaxRate()).orElse(BigDecimal.ZERO));
                        // Amounts are computed for every processed row, with a missing quantity,
                        // price or tax rate counted as zero. With tax = quantity × price at scale
                        // 4; without tax = with tax / (1 + tax rate). Example: 5 × 20 = 100.0000,
                        // and tax 0.13 gives 100 / 1.13 = 88.4956.
                        data.setPlanTsWithoutTax(data.getPlanTsWithTax().divide(add, 4, BigDecimal.ROUND_HALF_UP));

                        if (msg.length() > 0) {
                            // This import prefixes rows with "明细行" and the Excel row number, the
                            // zero-based index plus one.
                            msgList.add(MessageFormat.format(I18nUtil.getMessage("明细行{0}"), readRowHolder.getRowIndex() + 1) + msg);
                        }
                        // Rows with messages are still collected; the message list rejects the
                        // import after reading.
                        importList.add(data);
                    }
                    // Uses the same concatenation as the check at the top, so the first row with
                    // blank text in all three fields ends the read.
                    isEnd = StringUtils.isBlank(data.getContactPerson() + data.getContactPhone() + data.getDeliveryAddress());
                }

                // Nothing is needed at the end, because rows are handled in invoke.
                public void doAfterAllAnalysed(AnalysisContext analysisContext) {

                }

                @Override
                public boolean hasNext(AnalysisContext context) {
                    // Returning false stops the read after the current row.
                    return !isEnd;
                }

                @Override
                public void onException(Exception exception, AnalysisContext context) {
                    log.error("样品导入解析失败，但是继续解析下一行:{}", exception.getMessage());
                    // Conversion errors are collected with one-based row and column instead of
                    // being thrown.
                    if (exception instanceof ExcelDataConvertException) {
                        ExcelDataConvertException excelDataConvertException = (ExcelDataConvertException) exception;
                        log.error("样品导入第{}行，第{}列解析异常，数据为:{}", excelDataConvertException.getRowIndex(),
                                excelDataConvertException.getColumnIndex(), excelDataConvertException.getCellData());
                        // Index row 2, column 7 is reported as row 3, column 8.
                        msgList.add(MessageFormat.format(I18nUtil.getMessage("第{0}行，第{1}列,请填写有效数值"),
                                excelDataConvertException.getRowIndex() + 1, excelDataConvertException.getColumnIndex() + 1));
                    } else {
                        // Other exceptions are collected with the current row number and their
                        // message.
                        msgList.add(MessageFormat.format(I18nUtil.getMessage("明细行{0}"), context.readRowHolder().getRowIndex() + 1) + exception.getMessage());
                    }
                }
            };
            // Reads the first sheet, with one header row, into ProjectItemSamplingTemplateVO rows.
            EasyExcel.read(multipartFile.getInputStream(), ProjectItemSamplingTemplateVO.class, importDataListener).headRowNumber(1).sheet(0).doRead();
        } catch (Exception e) {
            // A read failure is only logged, and the checks below run on what was collected.
            log.error("样品导入失败: {}", ExceptionUtils.getStackTrace(e));
        }

        // Row messages are checked before emptiness and duplicates.
        Asserts.fail(CollUtil.isNotEmpty(msgList), CollUtil.join(msgList, ","));
        Asserts.fail(CollUtil.isEmpty(importList), "空文件,请检查!");

        if (CollUtil.isNotEmpty(importList)) {
            // Groups rows by getRepeatKey; each row in a group with more than one row yields a
            // text naming its customer, ship-to, arrival time and sample, and distinct collapses
            // identical texts.
            List<String> repeatMsg = importList.stream().collect(Collectors.groupingBy(ProjectItemSamplingTemplateVO::getRepeatKey)).values().stream()
                    .filter(x -> x.size() > 1).flatMap(Collection::stream)
                    .map(x -> (StringUtils.isNotBlank(x.getSoldToName()) ? "客户: " + x.getSoldToName() : "")
                            + (StringUtils.isNotBlank(x.getShipToName()) ? "、送达方: " + x.getShipToName() : "")
                            + "、到货时间: " + x.getArrivalTime() + "、样品: " + x.getMaterialName() + "存在重复").distinct().collect(Collectors.toList());
            // All duplicate texts are joined into one failure message.
            Asserts.fail(CollUtil.isNotEmpty(repeatMsg), CollUtil.join(repeatMsg, "、"));
            // 同一个key合并
            Map<String, List<ProjectItemSamplingTemplateVO>> resultMap = importList.stream().collect(Collectors.groupingBy(ProjectItemSamplingTemplateVO::getInfoKey));

            // Rows are grouped by getInfoKey, and each group becomes one result whose header
            // fields come from its first row, whose details hold one entry per row, and whose
            // totals add up the rows' amounts. Details 100.0000 and 50.0000 give 150.0000.
            // Collectors.groupingBy uses a HashMap by default, so the result order need not follow
            // the file.
            return resultMap.entrySet().stream().map(x -> {
                ProjectItemSamplingVO projectItemSamplingVO = new ProjectItemSamplingVO();
                List<ProjectItemSamplingTemplateVO> list = x.getValue();
                if (CollUtil.isNotEmpty(list)) {
                    // Header values of later rows in the group are not compared with this row.
                    ProjectItemSamplingTemplateVO first = list.get(0);
                    projectItemSamplingVO.setSoldToCode(first.getSoldToCode());
                    projectItemSamplingVO.setSoldToName(first.getSoldToName());
                    projectItemSamplingVO.setShipToCode(first.getShipToCode());
                    projectItemSamplingVO.setShipToName(first.getShipToName());
                    projectItemSamplingVO.setContactPerson(first.getContactPerson());
                    projectItemSamplingVO.setContactPhone(first.getContactPhone());
                    projectItemSamplingVO.setArrivalTime(first.getArrivalTime());
                    projectItemSamplingVO.setDeliveryAddress(first.getDeliveryAddress());
                    projectItemSamplingVO.setSamplingDetailList(list.stream().map(y -> {
                        ProjectItemSamplingDetailVO projectItemSamplingDetailVO = new ProjectItemSamplingDetailVO();
                        projectItemSamplingDetailVO.setMaterialCode(y.getMaterialCode());
                        projectItemSamplingDetailVO.setMaterialName(y.getMaterialName());
                        projectItemSamplingDetailVO.setBaseUnit(y.getBaseUnit());
                        projectItemSamplingDetailVO.setBaseUnitPrice(y.getBaseUnitPrice());
                        projectItemSamplingDetailVO.setTaxRate(y.getTaxRate());
                        projectItemSamplingDetailVO.setApplyQuantity(y.getApplyQuantity());
                        projectItemSamplingDetailVO.setPlanTsWithTax(y.getPlanTsWithTax());
                        projectItemSamplingDetailVO.setPlanTsWithoutTax(y.getPlanTsWithoutTax());
                        return projectItemSamplingDetailVO;
                    }).collect(Collectors.toList()));
                    // Adds up the details' amounts with tax, starting from zero.
                    projectItemSamplingVO.setPlanTsWithTax(projectItemSamplingVO.getSamplingDetailList().stream().map(ProjectItemSamplingDetailDTO::getPlanTsWithTax)
                            .reduce(BigDecimal.ZERO, BigDecimal::add));
                    // Adds up the details' amounts without tax the same way.
                    projectItemSamplingVO.setPlanTsWithoutTax(projectItemSamplingVO.getSamplingDetailList().stream().map(ProjectItemSamplingDetailDTO::getPlanTsWithoutTax)
                            .reduce(BigDecimal.ZERO, BigDecimal::add));
                }
                return projectItemSamplingVO;
            }).collect(Collectors.toList());

        }

        // Returned only when no rows were collected.
        return new ArrayList<>(0);
    }

    /**
     * 批量新增门店
     * @param multipartFile
     */
    @Override
    public List<ProjectStoreVO> importTemplateByStore(MultipartFile multipartFile) {
        // Filled by the shared listener during the read, then checked row by row after it.
        List<ProjectStoreVO> importList = new ArrayList<>();
        // Gathers one message per row whose store code is unknown.
        List<String> msgList = new ArrayList<>();
        try {
            // The listener receives importList::addAll as its consumer, so every list of rows it
            // delivers is appended here; no row checks run during the read.
            ImportDataListener<ProjectStoreVO> listener = new ImportDataListener<>(importList::addAll);

            // Reads the first sheet, with one header row, into ProjectStoreVO rows.
            EasyExcel.read(multipartFile.getInputStream(), ProjectStoreVO.class, listener).headRowNumber(1).sheet(0).doRead();
        } catch (Exception e) {
            // A read failure is only logged, and the code below works on whatever rows arrived.
            log.error("门店导入失败: {}", ExceptionUtils.getStackTrace(e));
        }
        // 查询门店名称
        List<String> storeCodes = importList.stream().map(ProjectStoreVO::getStoreCode).filter(ObjectUtil::isNotEmpty).collect(Collectors.toList());
        // Store names are fetched in a single call for all non-empty codes. A store without a local
        // name is kept with a null name, so its code still counts as found below.
        List<StoreVO> storeVOList = FeignUtil.data(customerRelatedClient.queryStoreNameByCodes(storeCodes));
        // Filled with putIfAbsent, so the first entry wins when the service returns a store code
        // twice.
        Map<String, String> storeMap = new HashMap<>();
        storeVOList.forEach(s -> storeMap.putIfAbsent(s.getStoreCode(), s.getStoreLocalName()));
        // An index loop is used so that the message can carry the row number i + 2, which assumes
        // one header row and one list entry per file line: i = 0 is reported as row 2.
        for (int i = 0; i < importList.size(); i++) {
            ProjectStoreVO data = importList.get(i);
            // Rows without a store code are neither checked nor reported, but they stay in
            // importList.
            if(ObjectUtil.isEmpty(data.getStoreCode())){
                // 门店编码为空，跳过
                continue;
            }
            StringBuilder msg = new StringBuilder("");
            // containsKey is used instead of a null check on the name, so a known store with a
            // null name still counts as found.
            if(storeMap.containsKey(data.getStoreCode())){
                // 门店名称
                data.setStoreName(storeMap.get(data.getStoreCode()));
            }else{
                // The field label is localized through I18nUtil.
                msg.append(MessageFormat.format(I18nUtil.getMessage("{0}错误"), I18nUtil.getMessage("storeCode")) + "、");
            }

            if(msg.length() > 0){
                // Adds the row prefix, with the row number counted from the top of the sheet.
                msgList.add(MessageFormat.format(I18nUtil.getMessage("第{0}行:"), i + 2) + msg);
            }
        }

        // 异常行
        Asserts.fail(CollUtil.isNotEmpty(msgList), CollUtil.join(msgList, ","));
        // Checked after the row messages, so unknown codes are reported before an empty result.
        Asserts.fail(CollUtil.isEmpty(importList), "空文件,请检查!");

        // defaultString maps a null code to "", so rows without a code share one group, and two
        // such rows are reported as a duplicate entry.
        List<String> repeat = importList.stream().collect(Collectors.groupingBy(x -> StringUtils.defaultString(x.getStoreCode()))).values().stream()
                .filter(x -> x.size() > 1).flatMap(Collection::stream).map(x -> x.getStoreCode() + "/" + x.getStoreName())
                .distinct().collect(Collectors.toList());
        // Every duplicated "code/name" pair appears once, joined with commas.
        Asserts.fail(CollUtil.isNotEmpty(repeat), MessageFormat.format(I18nUtil.getMessage("门店{0}重复"), CollUtil.join(repeat, ",")));

        return importList;
    }

    //客户
    private List<CommonVO> getSoldToList(String soldToId) {
        // Builds a query without paging, passes the argument as the sold-to type, and maps each
        // result to a value/label pair; every caller in this class passes null.
        CustomerQueryForPaymentDTO dto = new CustomerQueryForPaymentDTO();
        dto.nonPagination();
        dto.setSoldToType(soldToId);
        return SpringUtil.getBean(ProjectDataSupportApiService.class).getSoldToList(dto).getDatas().stream()
                .map(x -> new CommonVO(x.getValue(), x.getLabel())).collect(Collectors.toList());
    }

    @Deprecated
    //门店列表
    private List<CommonVO> getStoreList() {
        StoreQueryDTO dto = new StoreQueryDTO();
        dto.setStatus("1");
        dto.setCurrent(0);
        dto.setPageSize(-1);
        return SpringUtil.getBean(ProjectDataSupportApiService.class).storeList(dto).getDatas().stream()
                .map(x -> new CommonVO(x.getStoreCode(), x.getStoreLocalName())).collect(Collectors.toList());
    }

    //物料
    private List<MaterialVO> getMaterial() {
        // Passing null asks for materials without a filter; the sampling import checks material
        // codes against this list.
        return SpringUtil.getBean(ProjectDataSupportApiService.class).getMaterial(null);
    }

    //直供变价物料
    private List<MaterialVO> getDiscountMaterial(String accountGroupCodeStr, String soldToCodeStr) {
        // The account-group string is required and split on commas, so "G1,G2" becomes ["G1",
        // "G2"] and a null string throws NullPointerException; sold-to codes are added only when
        // the string is non-blank.
        MaterialPriceQueryDTO queryDTO = new MaterialPriceQueryDTO();
        queryDTO.setAccountGroupCodeList(Arrays.asList(accountGroupCodeStr.split(",")));
        if(StringUtils.isNotBlank(soldToCodeStr)){
            queryDTO.setCustomerCodeList(Arrays.asList(soldToCodeStr.split(",")));
        }
        return SpringUtil.getBean(ProjectDataSupportApiService.class).getDiscountMaterial(queryDTO);
    }

    //样品
    private List<MaterialVO> getSample() {
        // Supplies the sample products written to the sample template's "免费品" sheet.
        return SpringUtil.getBean(ProjectDataSupportApiService.class).getSample(null);
    }

    //送达方
    private List<ShipVO> getShipList() {
        // Requests all ship-to parties without paging, for the sample template and the ship-to
        // checks of the sample import.
        ShipQueryDTO shipQueryDTO = new ShipQueryDTO();
        shipQueryDTO.nonPagination();
        return SpringUtil.getBean(ProjectDataSupportApiService.class).getShipList(shipQueryDTO);
    }

    //物料、服务
    private List<PosmVO> getPosmList() {
        // Requests only enabled POSM items, without paging, and unwraps the Feign response through
        // FeignUtil.data.
        PosmQueryDTO posmQueryDTO = new PosmQueryDTO();
        posmQueryDTO.nonPagination();
        posmQueryDTO.setStatus(BaseStatus.ENABLED.getCode());
        return FeignUtil.data(posmClient.selectListVO(posmQueryDTO));
    }

    //费用科目
    private List<DataSupportExpenseVO> getExpenseType() {
        // Supplies the expense types for the purchase template's expense sheet.
        return SpringUtil.getBean(ProjectDataSupportApiService.class).getExpenseData();
    }

    /**
     * Accepts a single non-blank path segment: "a.xlsx" passes, while "sub/a.xlsx", "..\\a.xlsx",
     * "." and ".." fail.
     */
    private static boolean isPlainFileName(String name) {
        return StringUtils.isNotBlank(name) && !name.contains("/") && !name.contains("\\")
                && !".".equals(name) && !"..".equals(name);
    }

    /**
     * Compares against today's date in the system default time zone; a date equal to today counts
     * as valid.
     */
    public static boolean isDateGreaterThanOrEqualToToday(LocalDate date) {
        LocalDate today = LocalDate.now();
        // Only a date before today gives false, so today and any later date give true.
        return date.isBefore(today) ? false : true;
    }
}
