/*
 * Checks an uploaded closure-item Excel template and splits its rows into accepted rows and
 * per-line errors. importExcel reads the second sheet into ClosureItemImportTemplateVO rows
 * through ClosureExcelListener, which already stores line numbers and bean-validation messages. An
 * empty read returns an empty response at once. Otherwise the file is opened again with POI to
 * compare the query JSON kept in the first sheet with the caller's query. Tax rate and payment
 * method are then checked against dictionaries in parallel batches. Each row carries its own error
 * message, so later stages skip flagged rows and the response is built from that field.
 */
package com.renrelin.sip.closure.domain.closure.handler;

import cn.hutool.core.collection.ListUtil;
import cn.hutool.extra.spring.SpringUtil;

import com.alibaba.excel.EasyExcel;
import com.alibaba.excel.ExcelReader;
import com.alibaba.excel.read.metadata.ReadSheet;
import com.alibaba.fastjson.JSON;
import com.renrelin.sip.closure.dto.ClosureItemSyncImportResp;
import com.renrelin.sip.closure.dto.query.ActivityClosureItemTemplateQuery;
import com.renrelin.sip.closure.enums.ClosureDictCodeEnum;
import com.renrelin.sip.closure.vo.ClosureItemImportTemplateVO;
import com.renrelin.sip.common.dto.SyncImportErrorResp;
import com.renrelin.sip.dataCenter.utils.DictUtil;
import com.renrelin.sip.tpm.activity.feign.api.ActivityClientApi;
import com.renrelin.sip.utils.Asserts;

import jakarta.annotation.Resource;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.assertj.core.util.Lists;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;
import org.springframework.web.multipart.MultipartFile;

/**
 * With prototype scope, getInstance yields a new instance on each call, with its injected fields
 * set.
 */
@Component
@Scope("prototype")
@Slf4j
public class ClosureItemImportHandler {

    /**
     * Rows per validation batch; each batch fetches both dictionaries once.
     */
    private static final Integer BATCH_SIZE = 100;

    @Resource
    private DictUtil dictUtil;

    @Resource
    private ActivityClientApi activityClientApi;

    public static ClosureItemImportHandler getInstance() {
        return SpringUtil.getBean(ClosureItemImportHandler.class);
    }


    public ClosureItemSyncImportResp importExcel(ActivityClosureItemTemplateQuery query, MultipartFile file) {
        InputStream inputStream = null;
        try {
            inputStream = file.getInputStream();
        } catch (IOException e) {
            log.error("导入组织结构数据异常: error:{}:", e);
        }

        List<ClosureItemImportTemplateVO> dataList = readExcelWithModel(inputStream, ClosureItemImportTemplateVO.class);

        ClosureItemSyncImportResp importResp = new ClosureItemSyncImportResp();

        // An empty sheet also skips the hidden template-query check.
        if (null == dataList || dataList.size() == 0) {
            return importResp;
        }

        // excel数据中查询条件和选择的查询条件进行校验
        hiddenParameterValid(file, query);

        dataValid(dataList);

        importResp.setDataList(dataList.stream().filter(o -> StringUtils.isBlank(o.getErrorMsg())).collect(Collectors.toList()));

        List<SyncImportErrorResp> errorList = dataList.stream().filter(o -> StringUtils.isNotBlank(o.getErrorMsg()))
                .map(v -> new SyncImportErrorResp(v.getExcelLineNumber(), v.getErrorMsg())).collect(Collectors.toList());

        // For example, 120 rows with 7 flagged give successNum 113 and failNum 7, and dataList
        // holds the 113.
        importResp.setSuccessNum(dataList.size() - errorList.size());
        importResp.setFailNum(errorList.size());
        importResp.setErrorList(errorList);

        return importResp;
    }

    /**
     * Opens a fresh stream from the file, separate from the one EasyExcel read, and parses it with
     * POI; the finally closes that stream whether or not parsing succeeds.
     */
    public void hiddenParameterValid(MultipartFile file, ActivityClosureItemTemplateQuery query) {

        InputStream inputStream = null;
        Workbook workbook;
        try {
            inputStream = file.getInputStream();
            workbook = null;
        } catch (IOException e) {
            log.error("hiddenParameterValid: error:{}:", e);
            throw new RuntimeException(e);
        }

        try {
            workbook = WorkbookFactory.create(inputStream);
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // The template query is kept on the first sheet, while readExcelWithModel reads the data
        // rows from the second sheet.
        Sheet sheet = workbook.getSheetAt(0);

        // 模板隐藏行中保存下载时的查询参数
        Row row = sheet.getRow(300);
        Cell cell = row.getCell(0);
        if (null == cell) {
            Asserts.fail("ERROR-导入失败，模版不正确!");
            log.warn("导入失败，模版不正确! cell is empty...");
        }

        String queryParameterJson = cell.toString();

        if (StringUtils.isBlank(queryParameterJson)) {
            Asserts.fail("ERROR-导入失败，模版不一致!");
            log.warn("导入失败，模版不正确! queryParameterJson is blank...");
        }
        log.info("hiddenParameterValid templateQuery:{}", queryParameterJson);
        ActivityClosureItemTemplateQuery templateQuery = JSON.parseObject(queryParameterJson, ActivityClosureItemTemplateQuery.class);

        // The query parsed from the Excel is the first argument, so its null fields are the ones
        // left unconstrained.
        queryFieldsValid(templateQuery, query);
    }

    private void queryFieldsValid(ActivityClosureItemTemplateQuery excelTemplateQuery, ActivityClosureItemTemplateQuery templateQuery) {

        // Only these eight names are compared, and they are found by reflection, so each must
        // match a declared field of ActivityClosureItemTemplateQuery exactly or the check returns
        // false.
        boolean b = areFieldsEqual(excelTemplateQuery, templateQuery, Lists.list("projectCode", "activityCode", "soldToCode", "vendorCode",
                "accountGroupCode", "costCenterCode", "paymentMethod","taxRate"));
        if (!b) {
            Asserts.fail("ERROR-导入失败，模版不一致!");
            log.warn("导入失败，模版不正确! 存在下载模版查询阐述与导入模版查询参数不一致...");
        }
    }

    /**
     * 判断多个指定字段值是否相等
     *
     * @param excelTemplateQuery
     * @param templateQuery
     * @param fieldNameList
     * @return
     */
    private static boolean areFieldsEqual(ActivityClosureItemTemplateQuery excelTemplateQuery, ActivityClosureItemTemplateQuery templateQuery, List<String> fieldNameList) {
        log.info("areFieldsEqual excelTemplateQuery:{}",JSON.toJSONString(excelTemplateQuery));
        log.info("areFieldsEqual templateQuery:{}",JSON.toJSONString(templateQuery));
        for (String field : fieldNameList) {
            if (!areFieldsEqual(excelTemplateQuery, templateQuery, field)) {
                log.info("areFieldsEqual not equal field:{}",field);
                return Boolean.FALSE;
            }
        }
        return Boolean.TRUE;
    }

    /**
     * 判断单个指定字段值是否相等
     *
     * @param excelTemplateQuery
     * @param templateQuery
     * @param fieldName
     * @return
     */
    private static boolean areFieldsEqual(ActivityClosureItemTemplateQuery excelTemplateQuery, ActivityClosureItemTemplateQuery templateQuery, String fieldName) {
        try {
            Field field = ActivityClosureItemTemplateQuery.class.getDeclaredField(fieldName);
            field.setAccessible(true);

            Object value1 = field.get(excelTemplateQuery);
            if (null == value1) {
                return true;
            }
            Object value2 = field.get(templateQuery);
            return  value1.equals(value2);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Splits the rows into batches of BATCH_SIZE and checks them on a new fixed pool with one
     * thread per available processor. For example, 250 rows give batches of 100, 100 and 50 and a
     * latch of 3. The batches don't overlap, so each row is written by one worker only. The latch
     * makes those writes visible once await returns.
     */
    public void dataValid(List<ClosureItemImportTemplateVO> dataList) {

        long start = System.currentTimeMillis();

        List<List<ClosureItemImportTemplateVO>> batches = ListUtil.split(dataList, BATCH_SIZE);
        int threads = Runtime.getRuntime().availableProcessors();
        ExecutorService executor = Executors.newFixedThreadPool(threads);

        CountDownLatch countDownLatch = new CountDownLatch(batches.size());

        for (List<ClosureItemImportTemplateVO> batch : batches) {
            executor.submit(() -> {
                try {
                    dataBatchValid(batch);
                } catch (Exception e) {
                    // A batch that throws is logged and its rows without a message are marked
                    // as failed.
                    log.error("ClosureItemStoreImportHandler dataBatchValid error.... e:{}", e);
                    batch.stream().filter(o -> StringUtils.isBlank(o.getErrorMsg()))
                            .forEach(o -> o.setErrorMsg("数据校验异常"));
                } finally {
                    // Counting down in finally lets await return even when a batch throws.
                    countDownLatch.countDown();
                }
            });
        }

        try {
            countDownLatch.await();
        } catch (InterruptedException e) {
            // When interrupted, the method restores the flag and goes on without waiting, so some
            // rows may not be checked yet when the response is built.
            Thread.currentThread().interrupt();
        } finally {
            // shutdown lets submitted batches finish but takes no new ones; a new pool is created
            // on every call.
            executor.shutdown();
        }

        long take = System.currentTimeMillis() - start;

        log.info("校验导入门店数据数据结束, 花费时间：{}", take);
    }


    /**
     * Rows flagged earlier, for example by bean validation, are skipped. The raw cell values must
     * be keys of each dictionary map. The tax check runs before the payment-method check, so a row
     * failing both ends up with the payment-method message.
     */
    public void dataBatchValid(List<ClosureItemImportTemplateVO> dataList) {

        Map<String, String> paymentMethodMap = dictUtil.getNameValueMap(ClosureDictCodeEnum.PAYMENT_METHOD.getCode());
        Map<String, String> taxRateMap = dictUtil.getNameValueMap(ClosureDictCodeEnum.TAX_RATE.getCode());

        for (ClosureItemImportTemplateVO templateVO : dataList) {
            if (StringUtils.isNotBlank(templateVO.getErrorMsg())) {
                continue;
            }
            if (!taxRateMap.containsKey(templateVO.getTaxRate())) {
                templateVO.setErrorMsg("该税率不在字典中");
            }
            if (!paymentMethodMap.containsKey(templateVO.getPaymentMethod())) {
                templateVO.setErrorMsg("该核销方式不在字典中");
            }
        }
    }

    /**
     * Reads only sheet index 1 and maps rows onto clazz. The listener gets the same class, so the
     * header row is checked against it before any data row.
     */
    public static List<ClosureItemImportTemplateVO> readExcelWithModel(InputStream inputStream, Class clazz) {

        // 设置class对象传入监听器，方便之后处理
        ClosureExcelListener<ClosureItemImportTemplateVO> listener = new ClosureExcelListener(clazz);

        ExcelReader excelReader = EasyExcel.read(inputStream, clazz, listener).build();

        ReadSheet readSheet = EasyExcel.readSheet(1).build();

        excelReader.read(readSheet);

        // 这里千万别忘记finish 会帮忙关闭流
        excelReader.finish();

        return listener.getDataList();
    }
}
