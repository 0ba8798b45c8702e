/*
 * Checks an uploaded Excel of closure amounts per store and expense month for one activity item,
 * then splits its rows into accepted rows and per-line errors. importExcel reads the first sheet
 * into ActivityExecuteImportVO rows through ClosureExcelListener. It then moves the amounts into
 * with-tax or without-tax fields according to the setAmountIncludesTax system parameter. Next it
 * fetches the stores the activity item allows and flags month-store duplicates. The remaining rows
 * are checked in parallel batches against store master data and that allowed list. Each row's
 * error message decides which side of the response it ends up on.
 */
package com.renrelin.sip.closure.domain.closure.handler;

import cn.hutool.core.collection.ListUtil;
import cn.hutool.extra.spring.SpringUtil;

import com.alibaba.excel.EasyExcel;
import com.alibaba.excel.ExcelReader;
import com.alibaba.excel.read.metadata.ReadSheet;
import com.alibaba.fastjson.JSON;
import com.renrelin.sip.closure.dto.ClosureItemStoreSyncImportResp;
import com.renrelin.sip.closure.enums.YesOrNoEnum;
import com.renrelin.sip.closure.vo.ActivityExecuteImportVO;
import com.renrelin.sip.common.dto.SyncImportErrorResp;
import com.renrelin.sip.dataCenter.client.StoreClient;
import com.renrelin.sip.dataCenter.vo.StoreVO;
import com.renrelin.sip.sys.client.SysClient;
import com.renrelin.sip.tpm.activity.dto.query.ActivityItemClosureQuery;
import com.renrelin.sip.tpm.activity.feign.api.ActivityClientApi;
import com.renrelin.sip.tpm.activity.vo.ActivityStoreVO;
import com.renrelin.sip.tpm.activity.vo.SplitActivityItemByMonthAndStoreVO;
import com.renrelin.sip.utils.FeignUtil;
import com.google.common.collect.Lists;

import jakarta.annotation.Resource;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;
import org.springframework.web.multipart.MultipartFile;

/**
 * 核销门店导入
 */
@Component
@Scope("prototype")
@Slf4j
public class ClosureItemStoreImportHandler {

    /**
     * Rows per validation batch; each batch makes one queryStoreByCodes call for its own codes.
     */
    private static final Integer BATCH_SIZE = 100;

    @Resource
    private StoreClient storeClient;

    @Resource
    private ActivityClientApi activityClientApi;
    /**
     * Source of the setAmountIncludesTax parameter that decides how imported amounts are placed.
     */
    @Resource
    private SysClient sysClient;

    public static ClosureItemStoreImportHandler getInstance() {

        return SpringUtil.getBean(ClosureItemStoreImportHandler.class);
    }

    public ClosureItemStoreSyncImportResp importExcel(MultipartFile file, String activityItemCode) {

        InputStream inputStream = null;
        try {
            inputStream = file.getInputStream();
        } catch (IOException e) {
            log.error("导入组织结构数据异常: error:{}:", e);
        }

        List<ActivityExecuteImportVO> dataList = readExcelWithModel(inputStream, ActivityExecuteImportVO.class);

        ClosureItemStoreSyncImportResp importResp = new ClosureItemStoreSyncImportResp();

        // An empty read returns before any remote call is made.
        if (null == dataList || dataList.size() == 0) {
            return importResp;
        }
        String isHaveTax = FeignUtil.data(sysClient.getParamValueByCode("setAmountIncludesTax"));
        for (ActivityExecuteImportVO importVO : dataList) {
            // Any parameter value other than YES's code, null included, takes the else branch.
            // There the closure amount goes to the without-tax field, and the amount moves from
            // the with-tax field to the without-tax field, leaving the with-tax field null.
            if(YesOrNoEnum.YES.getCode().equals(isHaveTax)){
                importVO.setClosureAmountWithTax(importVO.getClosureAmount());
            }else{
                importVO.setClosureAmountWithoutTax(importVO.getClosureAmount());
                importVO.setAmountWithoutTax(importVO.getAmountWithTax());
                importVO.setAmountWithTax(null);
            }
        }

        // 获取执行明细可执行门店
        List<String> activityItemStoreCodeList = getActivityItemStoreCodeList(activityItemCode);

        // Duplicates are flagged before dataValid, so dataBatchValid skips them.
        repeatValid(dataList);

        dataValid(dataList, activityItemStoreCodeList);

        importResp.setDataList(dataList.stream().filter(o -> StringUtils.isBlank(o.getErrorMsg())).collect(Collectors.toList()));

        List<SyncImportErrorResp> errorList = dataList.stream().filter(o -> StringUtils.isNotBlank(o.getErrorMsg()))
                .map(v -> new SyncImportErrorResp(v.getExcelLineNumber(), v.getErrorMsg())).collect(Collectors.toList());

        // Rows flagged by any stage count as failures; the rest are returned as dataList.
        importResp.setSuccessNum(dataList.size() - errorList.size());
        importResp.setFailNum(errorList.size());
        importResp.setErrorList(errorList);

        return importResp;
    }

    /**
     * Groups by expense month and store code joined with "-". Null parts become the text "null",
     * so two rows both missing a store code in the same month also group together. Two rows keyed
     * "M1-S1" are both flagged, and this replaces any bean-validation message they already had.
     */
    private void repeatValid(List<ActivityExecuteImportVO> dataList) {
        Map<String, List<ActivityExecuteImportVO>> map = dataList.stream().collect(Collectors.groupingBy(x -> x.getExpenseYearMonth() + "-" + x.getStoreCode()));
        for (Map.Entry<String, List<ActivityExecuteImportVO>> entry : map.entrySet()) {
            if (entry.getValue().size() > 1) {
                // Every row of each duplicate group gets the error.
                for (ActivityExecuteImportVO importVO : entry.getValue()) {
                    importVO.setErrorMsg("执行年月: " + importVO.getExpenseYearMonth() + "门店: " + importVO.getStoreName() + "存在重复数据!");
                }
            }
        }
    }

    /**
     * Same batching as the item import: disjoint batches of BATCH_SIZE on a new pool with one
     * thread per processor, and a latch counted down in finally so await returns even if a batch
     * throws.
     */
    public void dataValid(List<ActivityExecuteImportVO> dataList, List<String> activityItemStoreCodeList) {

        long start = System.currentTimeMillis();

        List<List<ActivityExecuteImportVO>> batches = ListUtil.split(dataList, BATCH_SIZE);
        int threads = Runtime.getRuntime().availableProcessors();
        ExecutorService executor = Executors.newFixedThreadPool(threads);

        CountDownLatch countDownLatch = new CountDownLatch(batches.size());

        for (List<ActivityExecuteImportVO> batch : batches) {
            executor.submit(() -> {
                try {
                    dataBatchValid(batch, activityItemStoreCodeList);
                } catch (Exception e) {
                    // A failing batch is logged and its rows without errors are marked as failed.
                    log.error("ClosureItemStoreImportHandler dataBatchValid error.... e:{}", e);
                    batch.stream().filter(o -> StringUtils.isBlank(o.getErrorMsg())).forEach(o -> o.setErrorMsg("门店校验失败!"));
                } finally {
                    countDownLatch.countDown();
                }
            });
        }

        try {
            countDownLatch.await();
        } catch (InterruptedException e) {
            // After an interrupt the method returns without waiting, so some batches may not be
            // checked yet when the response is built.
            Thread.currentThread().interrupt();
        } finally {
            executor.shutdown();
        }

        long take = System.currentTimeMillis() - start;

        log.info("校验导入门店数据数据结束, 花费时间：{}", take);
    }


    /**
     * Existence is checked before the allowed-range check, so a row failing both keeps the range
     * message. The range check scans the allowed list once per row.
     */
    public void dataBatchValid(List<ActivityExecuteImportVO> dataList, List<String> activityItemStoreCodeList) {

        List<String> storeCodes = dataList.stream().map(ActivityExecuteImportVO::getStoreCode).collect(Collectors.toList());
        List<StoreVO> storeVOList = FeignUtil.data(storeClient.queryStoreByCodes(storeCodes));
        // If the remote result lists a store code twice, the merge function keeps the first entry.
        Map<String, StoreVO> storeMap = storeVOList.stream().collect(Collectors.toMap(StoreVO::getStoreCode, s -> s, (e, r) -> e));

        for (ActivityExecuteImportVO data : dataList) {
            if (StringUtils.isNotBlank(data.getErrorMsg())) {
                continue;
            }
            if (!storeMap.containsKey(data.getStoreCode())) {
                data.setErrorMsg("该门店不存在!");
            }
            if(!activityItemStoreCodeList.contains(data.getStoreCode())){
                data.setErrorMsg("门店："+data.getStoreName()+", 不在当前活动明细范围内!");
            }
        }
    }

    public static List<ActivityExecuteImportVO> readExcelWithModel(InputStream inputStream, Class clazz) {

        // 设置class对象传入监听器，方便之后处理
        ClosureExcelListener<ActivityExecuteImportVO> listener = new ClosureExcelListener(clazz);

        ExcelReader excelReader = EasyExcel.read(inputStream, clazz, listener).build();

        // Reads sheet index 0, unlike the item import, which reads index 1.
        ReadSheet readSheet = EasyExcel.readSheet(0).build();

        excelReader.read(readSheet);

        // 这里千万别忘记finish 会帮忙关闭流
        excelReader.finish();

        return listener.getDataList();
    }

    /**
     * Takes the item's month-and-store split first. Only when that is null or empty does it fall
     * back to the activity store range keyed by item code. If neither has the item, the empty list
     * makes every unflagged row fail the range check.
     */
    private List<String> getActivityItemStoreCodeList(String activityItemCode) {
        List<SplitActivityItemByMonthAndStoreVO> storeSlitList = activityClientApi.getByMonthAndStoreSlitList(Arrays.asList(activityItemCode));
        if (CollectionUtils.isNotEmpty(storeSlitList)) {
            List<String> storeCodeList = storeSlitList.stream().map(SplitActivityItemByMonthAndStoreVO::getStoreCode).collect(Collectors.toList());
            log.info("getActivityItemStoreCodeList activityItemCode:{}, split:{}", activityItemCode, JSON.toJSONString(storeCodeList));
            return storeCodeList;
        }
        Map<String, List<ActivityStoreVO>> activityStoreMap = activityClientApi.getActivityStoreList(ActivityItemClosureQuery.builder().activityItemCodeList(Arrays.asList(activityItemCode)).build());
        if (activityStoreMap.containsKey(activityItemCode)) {
            List<String> storeCodeList = activityStoreMap.get(activityItemCode).stream().map(ActivityStoreVO::getStoreCode).collect(Collectors.toList());
            log.info("getActivityItemStoreCodeList activityItemCode:{}, range:{}", activityItemCode, JSON.toJSONString(storeCodeList));
            return storeCodeList;
        }
        return Lists.newArrayList();
    }
}
