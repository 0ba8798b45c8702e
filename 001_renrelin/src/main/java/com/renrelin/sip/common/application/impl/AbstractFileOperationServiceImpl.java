/*
 * Runs Excel import and export for a workbook template configuration fetched by code from
 * excelClient, as an abstract Spring base that subclasses extend with importDataHandler and
 * setExportDataList. init builds a FileUploadParamsDTO holding per-sheet row lists and error maps.
 * processImportSSE runs the import: it reads and checks every configured sheet, calls the subclass
 * handler inside one transaction, then commits or rolls back. It reports progress and outcome to
 * the SSE session and finally completes it and deletes its Redis key. Exports fill rows through
 * the hook, render with or without a stored template file, and stream the bytes to the response.
 */
package com.renrelin.sip.common.application.impl;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.map.MapUtil;
import cn.hutool.core.util.ObjectUtil;

import com.alibaba.excel.EasyExcel;
import com.alibaba.excel.ExcelWriter;
import com.alibaba.excel.exception.ExcelCommonException;
import com.alibaba.excel.write.builder.ExcelWriterSheetBuilder;
import com.alibaba.excel.write.metadata.WriteSheet;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.toolkit.IdWorker;
import com.renrelin.excel.data.ExcelRowObj;
import com.renrelin.excel.data.SheetData;
import com.renrelin.excel.data.WorkBookData;
import com.renrelin.excel.read.DataWithHeaderListener;
import com.renrelin.excel.write.ErrorMsgWriteHandler;
import com.renrelin.sip.common.application.FileOperationService;
import com.renrelin.sip.common.application.SysImportLogService;
import com.renrelin.sip.common.client.ExcelClient;
import com.renrelin.sip.common.decision.ImportTask;
import com.renrelin.sip.common.decision.TaskService;
import com.renrelin.sip.common.domain.entity.SysImportLog;
import com.renrelin.sip.common.dto.FileExportParamsDTO;
import com.renrelin.sip.common.dto.FileUploadParamsDTO;
import com.renrelin.sip.common.sse.SseEmitterManagerProvider;
import com.renrelin.sip.common.strategy.FileOperationStrategy;
import com.renrelin.sip.common.utils.EasyExcelExportUtils;
import com.renrelin.sip.common.vo.BatchImportResultVO;
import com.renrelin.sip.common.vo.ExcelTemplateVO;
import com.renrelin.sip.entity.FileInfo;
import com.renrelin.sip.enums.BusinessErrorCode;
import com.renrelin.sip.i18n.I18nUtil;
import com.renrelin.sip.model.BusinessException;
import com.renrelin.sip.model.Result;
import com.renrelin.sip.model.UploadException;
import com.renrelin.sip.service.FileService;
import com.renrelin.sip.utils.Asserts;
import com.renrelin.sip.utils.RedisUtils;

import jakarta.annotation.PostConstruct;
import jakarta.annotation.PreDestroy;
import jakarta.annotation.Resource;
import jakarta.servlet.http.HttpServletResponse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import lombok.SneakyThrows;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.compress.utils.Lists;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;
import org.springframework.beans.TypeMismatchException;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.stereotype.Component;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.servlet.mvc.method.annotation.SseEmitter;

@Slf4j
@Component
public abstract class AbstractFileOperationServiceImpl implements FileOperationService, FileOperationStrategy {
    /**
     * Keyed by the SSE session code; every progress, warning, error and success message of an
     * import goes through it, and processImportSSE completes the session once the import ends.
     */
    @Resource
    protected SseEmitterManagerProvider sseEmitterManagers;
    /**
     * Drives the single programmatic transaction that wraps reading, validation and the subclass
     * import handler of one import.
     */
    @Resource
    protected PlatformTransactionManager transactionManager;
    /**
     * A session is opened at the start of each processImportSSE call and closed in its finally
     * block.
     */
    @Resource
    protected SqlSessionFactory sqlSessionFactory;
    /**
     * Used to delete the key named by the SSE session code after each import, whatever its
     * outcome.
     */
    @Resource
    protected RedisUtils redisUtils;
    @Resource
    protected FileService fileService;
    @Resource
    protected SysImportLogService sysImportLogService;
    /**
     * Supplies template configuration by code and the full template list, and records the stored
     * file URL of an uploaded template.
     */
    @Resource
    protected ExcelClient excelClient;
    /**
     * Stores ImportTask state and blocks the import thread while a weak-validation decision is
     * pending.
     */
    @Resource
    private TaskService taskService;

    /**
     * Validation modes carried in basicInfoValidFlag or passed as checkType: STRONG aborts the
     * import on any error, WEAK asks the user whether to continue, OTHER only triggers a
     * read-progress message after reading.
     */
    protected static final String CHECK_TYPE_STRONG = "STRONG";
    protected static final String CHECK_TYPE_WEAK = "WEAK";
    protected static final String CHECK_TYPE_OTHER = "OTHER";

    /**
     * Code of the UploadException thrown when strong validation finds errors; processImportSSE
     * converts that exception into a row-error Result instead of sending another SSE error.
     */
    protected static final String UPLOAD_ERROR_STRONG_CHECK = "E001";

    /**
     * MessageFormat pattern, resolved through I18nUtil, whose {0} receives the row number that
     * prefixes each message in the import log text.
     */
    public static final String LINE_NUMBER1 = "第{0}行:";
    public static final String NO_VALID_DATA_PARSED = "未解析到有效数据, 请检查!";


    /**
     * 消息类型
     */
    public static final String MEDIA_TYPE_SSE = "SSE";
    /**
     * With HTTP there is no client to answer a prompt, so processErrorMessageConfirmation upgrades
     * WEAK checks to STRONG for this media type.
     */
    public static final String MEDIA_TYPE_HTTP = "HTTP";

    /**
     * sse消息标识
     */
    public static final String SSE_FLAG_WEAK = "weak";
    /**
     * Placed in the last field of BatchImportResultVO so the client can tell warnings, progress,
     * errors, success, completion and data messages apart.
     */
    public static final String SSE_FLAG_STRONG = "strong";
    public static final String SSE_FLAG_PROGRESS = "progress";
    public static final String SSE_FLAG_ERROR = "error";
    public static final String SSE_FLAG_SUCCESS = "success";
    public static final String SSE_FLAG_COMPLETE = "complete";
    public static final String SSE_FLAG_DATA = "data";


    /**
     * Created in init and shut down in destroy; runs SSE imports off the request thread.
     */
    private ExecutorService executor;

    /* 系统初始化的时候，添加自定义线程池*/
    @PostConstruct
    public void init() {
        // 默认线程池的基础配置
        executor = new ThreadPoolExecutor(
                4,                      // 核心线程数
                8,                      // 最大线程数
                60,                     // 空闲线程存活时间
                TimeUnit.SECONDS,       // 时间单位
                new LinkedBlockingQueue<>(100),  // 任务队列
                new ThreadFactory() {   // 线程工厂
                    // Pool of 4 core and 8 maximum threads with a 100-slot queue; once all are
                    // full, CallerRunsPolicy makes the submitting thread run the import itself, so
                    // importToExcel then returns its emitter only after the whole import has
                    // finished.
                    private final AtomicInteger threadNumber = new AtomicInteger(1);
                    @Override
                    public Thread newThread(Runnable r) {
                        Thread t = new Thread(r, "excel-import-thread-" + threadNumber.getAndIncrement());
                        // Non-daemon threads keep the JVM alive while an import is running, until
                        // destroy shuts the pool down.
                        t.setDaemon(false);
                        return t;
                    }
                },
                new ThreadPoolExecutor.CallerRunsPolicy()  // 拒绝策略
        );
    }

    /* 系统终止的时候，自动回收并关闭线程*/
    @PreDestroy
    public void destroy() {
        // Lets queued and running imports finish for up to 60 seconds, then shutdownNow interrupts
        // whatever is left.
        if (executor != null && !executor.isShutdown()) {
            executor.shutdown();
            try {
                if (!executor.awaitTermination(60, TimeUnit.SECONDS)) {
                    executor.shutdownNow();
                }
            } catch (InterruptedException e) {
                executor.shutdownNow();
                // Restores the interrupt flag that awaitTermination cleared, so the shutting-down
                // thread still sees the interruption.
                Thread.currentThread().interrupt();
            }
        }
    }

    @Override
    public FileExportParamsDTO initExport( String templateCode, Map<String, Object> reqParams, HttpServletResponse response) {
        FileExportParamsDTO exportParamsDTO = new FileExportParamsDTO();
        // The template configuration is the basis of every export; Asserts.fail is given the
        // emptiness check, so a missing configuration is rejected before the DTO is filled.
        WorkBookData workBookData =  excelClient.selectExcelTemplate(templateCode).getData();
        Asserts.fail(ObjectUtil.isEmpty(workBookData),"模板配置异常,请联系管理员!");
        exportParamsDTO.setWorkBookData(workBookData);
        exportParamsDTO.setTemplateCode(templateCode);
        // A null parameter map becomes an empty map, so later code can read request parameters
        // without null checks.
        exportParamsDTO.setRequestParams(reqParams==null? MapUtil.newHashMap(4):reqParams);
        return exportParamsDTO;
    }

    @Override
    public FileUploadParamsDTO initUploadTemplate( String templateCode, String uploadFileDir, Map<String, Object> reqParams) {
        FileUploadParamsDTO uploadParamsDTO= new FileUploadParamsDTO();
        WorkBookData workBookData =  excelClient.selectExcelTemplate(templateCode).getData();
        Asserts.fail(ObjectUtil.isEmpty(workBookData),"模板配置异常,请联系管理员!");
        uploadParamsDTO.setWorkBookData(workBookData);
        uploadParamsDTO.setTemplateCode(templateCode);
        uploadParamsDTO.setRequestParams(reqParams==null? MapUtil.newHashMap(4):reqParams);
        // Template uploads always use strong validation; the directory keeps the DTO's default
        // when the argument is null or empty.
        uploadParamsDTO.setBasicInfoValidFlag(CHECK_TYPE_STRONG);
        uploadParamsDTO.setUploadFileDir( StringUtils.isNotEmpty(uploadFileDir) ? uploadFileDir : uploadParamsDTO.getUploadFileDir());
        return uploadParamsDTO;
    }

    @Override
    public FileUploadParamsDTO init(String templateCode, String uploadVersionCode, String basicInfoValidFlag, String uploadFileDir, MultipartFile file, Map<String, Object> reqParams) {
        // Loads the template configuration again for each import, so changes to the configuration
        // take effect on the next upload.
        WorkBookData workBookData =  excelClient.selectExcelTemplate(templateCode).getData();
        Asserts.fail(ObjectUtil.isEmpty(workBookData),"模板配置异常,请联系管理员!");

        FileUploadParamsDTO fileUploadParams = new FileUploadParamsDTO();
        fileUploadParams.setBasicInfoValidFlag(basicInfoValidFlag);
        fileUploadParams.setUploadFileDir(StringUtils.isNotEmpty(uploadFileDir) ? uploadFileDir : fileUploadParams.getUploadFileDir());
        fileUploadParams.setWorkBookData(workBookData);
        fileUploadParams.setTemplateCode(templateCode);
        fileUploadParams.setFile(file);
        fileUploadParams.setUploadVersionCode(uploadVersionCode);
        fileUploadParams.setRequestParams(reqParams==null? MapUtil.newHashMap(4):reqParams);
        // Fresh mutable containers for each import: the result holder, customized data, rows per
        // sheet name, and error maps per sheet name (row index to message) that readExcel and
        // populateErrorMessage fill.
        fileUploadParams.setResultVO(new AtomicReference<>());
        fileUploadParams.setCustomizedDataMap(new HashMap<>(4));
        fileUploadParams.setExcelRowMap(new HashMap<>(4));
        fileUploadParams.setErrorMap(new HashMap<>(4));

        //初始化导入日志
        Map<String,Object> importLogsMap = MapUtil.newHashMap();
        // The import log is only prepared here, holding the request parameters as JSON under the
        // key "importLog"; it is not inserted.
        SysImportLog log = new SysImportLog();
        log.setReqParams(JSONObject.toJSONString(fileUploadParams.getRequestParams()));
        importLogsMap.put("importLog",log);
        fileUploadParams.setImportLogs(importLogsMap);

        // processImportSSE and the validation methods iterate this sheet configuration map.
        Map<String, SheetData> sheetDataConfig = workBookData.getSheetDataMap();
        fileUploadParams.setSheetDataMap(sheetDataConfig);
        return fileUploadParams;
    }

    @Override
    public Result<org.apache.poi.ss.formula.functions.T> importToExcelHttp(String templateCode, String uploadVersionCode, String uploadFileDir, MultipartFile file, Map<String, Object> reqParams) {
        // Synchronous import on the request thread with strong basic validation; the returned
        // Result is the caller's only outcome, for example the sheet:row:message text built for an
        // UploadException.
        FileUploadParamsDTO paramsDTO = init(templateCode, uploadVersionCode, CHECK_TYPE_STRONG, uploadFileDir, file, reqParams);
        paramsDTO.setMediaType(MEDIA_TYPE_HTTP);
        return processImportSSE(paramsDTO);
    }

    @Override
    @SneakyThrows
    public SseEmitter importToExcel(String templateCode, String uploadVersionCode, String basicInfoValidFlag, String uploadFileDir, MultipartFile file, Map<String, Object> reqParams) {
        // The worker thread reads its own in-memory copy of the upload bytes, which does not
        // depend on the request's upload after this method returns.
        MultipartFile fileCopy = new MockMultipartFile(file.getName(), file.getOriginalFilename(), file.getContentType(), file.getBytes());
        FileUploadParamsDTO paramsDTO = init(templateCode, uploadVersionCode, basicInfoValidFlag, uploadFileDir, fileCopy, reqParams);
        paramsDTO.setMediaType(MEDIA_TYPE_SSE);
        // The emitter is fetched before the task is submitted, so it exists when the worker starts
        // sending; the Result of processImportSSE is discarded and the client learns the outcome
        // only over SSE.
        SseEmitter emitter = getSseEmitter(paramsDTO.getSSESessionCode());
        executor.execute(() -> processImportSSE(paramsDTO));
        return emitter;
    }

    @Override
    public Result<org.apache.poi.ss.formula.functions.T> processImportSSE(FileUploadParamsDTO paramsDTO) {
        SqlSession sqlSession = sqlSessionFactory.openSession();

        DefaultTransactionDefinition def = new DefaultTransactionDefinition();
        // The default definition uses REQUIRED propagation; on an executor thread no transaction
        // is bound, so a new one starts and covers both reading and importDataHandler.
        TransactionStatus transactionStatus = transactionManager.getTransaction(def);
        try {
            // Reading must come first, because importDataHandler consumes excelRowMap and the
            // error maps filled here; the success message is sent only after the commit succeeds.
            readExcelWithBasicCheck(paramsDTO);
            importDataHandler(paramsDTO);
            transactionManager.commit(transactionStatus);
            sseEmitterManagers.sendMessageTo(paramsDTO.getSSESessionCode(),
                    new BatchImportResultVO(Boolean.TRUE,null, null,"100%","导入完成!",null,null,SSE_FLAG_SUCCESS));
        } catch (Exception e) {
            log.error("批量导入执行异常: ", e);
            // Default failure result carrying the exception message as a JSON string; only the
            // UploadException branch replaces it, and no exception leaves this method.
            Result result = Result.ofFail(BusinessErrorCode.BUSINESS_ERROR.getCode(),JSONObject.toJSONString(e.getMessage()));
            // The exception type chooses the SSE error text; the UploadException branch sends
            // nothing, because the code that throws it has already pushed its own error message.
            if (e instanceof TypeMismatchException) {
                sseEmitterManagers.sendMessageTo(paramsDTO.getSSESessionCode(),
                        new BatchImportResultVO(Boolean.FALSE, "导入数据类型错误，请检查数据！", null,null,"上传失败!",null,null,SSE_FLAG_ERROR));
            } else if (e instanceof ExcelCommonException) {
                sseEmitterManagers.sendMessageTo(paramsDTO.getSSESessionCode(),
                        new BatchImportResultVO(Boolean.FALSE, "模板异常, 请检查!", null,null,"上传失败!",null,null,SSE_FLAG_ERROR));
            } else if (e instanceof UploadException) {
                if(Objects.nonNull(paramsDTO.getErrorMap())){
                    StringBuffer sb = new StringBuffer();
                    // Builds text of the form sheet:row:message, where the row is key plus header
                    // rows plus 1. For sheet A with 1 header row and entry 0 to x, this gives
                    // "A:2:x". Entries of one sheet are joined by ":" and sheets are appended
                    // without a separator. Each error-map key must be a configured sheet name,
                    // because its header count is looked up.
                    paramsDTO.getErrorMap().forEach((k, v) -> {
                        StringBuilder mapContent = new StringBuilder();
                        v.forEach((key, value) -> {
                            // 第几个元素添加 ":" 前
                            if (mapContent.length() > 0) {
                                mapContent.append(":");
                            }
                            // 行号:错误信息
                            mapContent.append(key + paramsDTO.getSheetDataMap().get(k).getHeaderRowCount()+1).append(":").append(value);
                        });
                        // sheet名:行号:错误信息
                        sb.append(k).append(":").append(mapContent.toString());
                    });

                    // HTML line breaks inside messages become spaces so the Result text is plain.
                    result = Result.ofFail(BusinessErrorCode.BUSINESS_ERROR.getCode(),sb.toString().replaceAll("<br>", " "));
                }
            } else if (e instanceof BusinessException) {
                sseEmitterManagers.sendMessageTo(paramsDTO.getSSESessionCode(),
                        new BatchImportResultVO(Boolean.FALSE,e.getMessage(), null,null,e.getMessage(),null,null,SSE_FLAG_ERROR));
            }else{
                sseEmitterManagers.sendMessageTo(paramsDTO.getSSESessionCode(),
                        new BatchImportResultVO(Boolean.FALSE,e.getMessage(), null,null,"上传失败!",null,null,SSE_FLAG_ERROR));
            }
            // Rollback happens after the message is sent, so the client is told about the failure
            // even if the rollback itself throws.
            transactionManager.rollback(transactionStatus);
            return result;
        }finally {
            // Runs for success and failure alike; the emitter is completed only while a subscriber
            // is registered for the session code.
            sqlSession.close();
            // 通过 complete方法通知emitter已经完成,完成时主动释放对应的sseEmitter
            if (sseEmitterManagers.checkSubscribe(paramsDTO.getSSESessionCode())){
                sseEmitterManagers.complete(paramsDTO.getSSESessionCode(),null);
            }

            // The Redis key equal to the session code is removed only when a session code exists.
            if (StringUtils.isNotEmpty(paramsDTO.getSSESessionCode())) {
                redisUtils.del(paramsDTO.getSSESessionCode());
            }
        }
        // Reached only after a successful commit.
        return Result.ofSuccess(null);
    }
    @SneakyThrows
    private  <T extends ExcelRowObj> void readExcel(FileUploadParamsDTO paramsDTO,Class<T> clazz,SheetData sheetData,MultipartFile file) {
        // Filled by the listener callback, which appends each parsed batch of rows.
        final List<T> importDataList = new ArrayList<>();
        //存储错误信息
        Map<Integer, String> errorMap = new HashMap<>();
        // The listener receives the configured headers and records per-row error messages keyed by
        // the sheet's raw row index.
        final DataWithHeaderListener<T> listener = new DataWithHeaderListener<>(clazz, importDataList::addAll, sheetData.getHeaders());
        // Picks the sheet by its configured name, skips its header rows and ignores empty rows.
        EasyExcel.read(file.getInputStream(), listener)
                .ignoreEmptyRow(true)
                .sheet(sheetData.getSheetName())
                .headRowNumber(sheetData.getHeaderRowCount())
                .doRead();
        // A sheet without data rows fails the whole import; readExcelWithBasicCheck rethrows this
        // with its message only.
        if (CollUtil.isEmpty(importDataList)) {
            throw new RuntimeException("未能从Sheet页:"+sheetData.getSheetName()+",读取到数据,请检查Sheet页！");
        }
        // The same errorMap object is stored before it is filled, so entries added below are
        // visible through paramsDTO; every sheet read therefore gets an entry, possibly an empty
        // map.
        paramsDTO.getExcelRowMap().put(sheetData.getSheetName(), importDataList);
        paramsDTO.getErrorMap().put(sheetData.getSheetName(),errorMap);

        if(CollUtil.isNotEmpty(listener.getErrorMsgMap())){
            listener.getErrorMsgMap().forEach((rowIndex, errorMsg) -> {
                // Stores the row index minus the header rows, for example raw row 5 with 2 header
                // rows becomes key 3, and also appends the message to the row object whose
                // unadjusted index matches.
                errorMap.put(rowIndex-sheetData.getHeaderRowCount(), errorMsg);
                // 将错误信息 列表更新到对象实体
                importDataList.stream().filter(
                        data -> Objects.equals(data.getRowIndex(), rowIndex)
                ).findFirst().ifPresent(
                        x -> x.getErrorList().add(errorMsg)
                );
            });
            paramsDTO.getErrorMap().put(sheetData.getSheetName(),errorMap);
        }

        // 修复行号,减去表头行数
        importDataList.forEach(v-> v.setRowIndex(v.getRowIndex() - sheetData.getHeaderRowCount()));
    }

    @Override
    @SneakyThrows
    public  void readExcelWithBasicCheck(FileUploadParamsDTO paramsDTO) {
        // The same file is read once for each configured sheet; each sheet's entity class is
        // loaded by name and must extend ExcelRowObj.
        MultipartFile file = paramsDTO.getFile();
        paramsDTO.getSheetDataMap().forEach((sheetName,sheetData)->{
            String entityClass = sheetData.getEntityClass();
            if(StringUtils.isEmpty(entityClass)){
                throw new RuntimeException("配置中没有设定excel数据类名");
            }
            try {
                Class<?> clazz = Class.forName(entityClass);
                if (!ExcelRowObj.class.isAssignableFrom(clazz)) {
                    throw new RuntimeException("配置的数据类不是 ExcelRowObj 的子类");
                }
                Class<? extends ExcelRowObj> excelClazz = (Class<? extends ExcelRowObj>) clazz;
                this.readExcel(paramsDTO,excelClazz,sheetData,file);
            } catch (Exception e) {
                // 包装为运行时异常抛出
               e.printStackTrace();
                // Any failure, including an empty sheet or an unknown class, is rethrown with only
                // its message and stops the remaining sheets.
                throw new RuntimeException(e.getMessage());
            }
        });
        // 如果没有错误,则继续执行
        if (CollUtil.isEmpty(paramsDTO.getErrorMap())) {
            log.info("上传文件"+file.getOriginalFilename()+"中没有异常");
            return ;
        }
        // 校验
        String basicInfoValidFlag = paramsDTO.getBasicInfoValidFlag();
        // 严格校验
        if (StringUtils.isNotEmpty(basicInfoValidFlag) && CHECK_TYPE_STRONG.equals(basicInfoValidFlag)) {
            // Strong mode collects every message as sheet-"row prefix"+message, with the row
            // number x+1; a non-empty errorList aborts the import.
            StringBuffer sb = new StringBuffer();
            List<String> errorList = new LinkedList<>();
            paramsDTO.getErrorMap().forEach((k,v)->{
                v.forEach((x,y)->{
                    sb.append(k+"-"+MessageFormat.format(I18nUtil.getMessage(LINE_NUMBER1), x+1) + y);
                    errorList.add(k+"-"+y);
                });
            });
            if (CollectionUtils.isNotEmpty(errorList)) {
                // 把错误写入到文件
                MultipartFile errorFile = writeFile(paramsDTO.getErrorMap(),paramsDTO, file);
                // 生成上传后地址
                FileInfo fileInfo = fileService.uploadFile(errorFile, paramsDTO.getUploadFileDir() + "/", errorFile.getOriginalFilename());
                log.info("生成文件地址: " + fileInfo.getFileUrl());
                //插入日志表
                SysImportLog importLog =new SysImportLog();
                importLog.setErrorMsg(sb.toString());
                importLog.setExcelErrorUrl(fileInfo.getFileUrl());
                importLog.setUploadVersionCode(paramsDTO.getUploadVersionCode());
                importLog.setFileName(file.getOriginalFilename());
                importLog.setFilePath(fileInfo.getFilePath());
                importLog.setId(IdWorker.getId());
                sysImportLogService.insert(importLog);
                log.info("导入日志ID："+importLog.getId());
                // Sends 30% progress with the error map still keyed by data-row index, then throws
                // UploadException, which processImportSSE turns into a rollback and a row-error
                // Result.
                sseEmitterManagers.sendMessageTo(paramsDTO.getSSESessionCode(),
                        new BatchImportResultVO(Boolean.FALSE,null, importLog.getId(),"30%","上传失败!", paramsDTO.getErrorMap(), null,SSE_FLAG_ERROR));
                throw new UploadException(UPLOAD_ERROR_STRONG_CHECK,"上传失败");
            }
        }
        // 其他校验类型，推送读取进度
        if (StringUtils.isNotEmpty(basicInfoValidFlag) && CHECK_TYPE_OTHER.equals(basicInfoValidFlag)) {
            // OTHER mode only reports that reading finished; WEAK mode does nothing at this stage.
            sendMessageToClient(paramsDTO.getSSESessionCode(),"30%", "excel读取完成!", null, SSE_FLAG_PROGRESS);
        }
    }

    @Override
    public SseEmitter getSseEmitter(String uploadVersionCode) {
        // importToExcel passes the SSE session code here, so emitters are keyed by that code.
        return sseEmitterManagers.getSseEmitter(uploadVersionCode);
    }

    @Override
    public void populateErrorMessage(FileUploadParamsDTO paramsDTO, String sheetName, Map<Integer, String> errorMap) {
        // A null or empty map changes nothing.
        if (CollUtil.isEmpty(errorMap)) {
            return;
        }
        Map<Integer, String> errorMapSheet = paramsDTO.getErrorMap().get(sheetName);
        if (errorMapSheet != null) {
            errorMap.forEach((key, value) -> {
                // Messages for the same row are concatenated; existing 3 to "a;" merged with 3 to
                // "b" gives "a;b".
                errorMapSheet.merge(key, value, (oldValue, newValue) -> oldValue + newValue);
            });
        } else {
            // Copied rather than stored, because the caller's map is cleared right after.
            paramsDTO.getErrorMap().put(sheetName, new HashMap<Integer, String>(errorMap));
        }
        // Clearing lets the caller reuse the same map for the next batch without merging its
        // messages twice.
        errorMap.clear();
    }

    @Override
    @SneakyThrows
    public void processErrorMessageConfirmation(FileUploadParamsDTO paramsDTO, String sheetName, Map<Integer, String> errorMap,String checkType) {
        // Merging first means the checks below see every error gathered so far for all sheets.
        populateErrorMessage(paramsDTO, sheetName, errorMap);
        MultipartFile file = paramsDTO.getFile();
        // The session code serves both as the SSE key and as the id of the pending ImportTask.
        String uploadVersionCode= paramsDTO.getSSESessionCode();
        if(StringUtils.isNotEmpty(paramsDTO.getMediaType()) && MEDIA_TYPE_HTTP.equals(paramsDTO.getMediaType())){
            if(CHECK_TYPE_WEAK.equals(checkType)){
                checkType = CHECK_TYPE_STRONG;
            }
        }
        // 校验
        // 弱 校验 : 对于非 必填字段 的维数据，不进行错误控制，标记错误后，由前端确认是否继续导入，取消则中断导入
        if (StringUtils.isNotBlank(checkType) && CHECK_TYPE_WEAK.equals(checkType)) {
            // Weak mode sends only this sheet's errors, shifted to worksheet row numbers, with 85%
            // progress and the weak flag.
            Map<String, Map<Integer, String>> errorMapSheetName = new HashMap<>();
            errorMapSheetName.put(sheetName, convertErrorMsg(paramsDTO.getErrorMap(), paramsDTO).get(sheetName));
            sseEmitterManagers.sendMessageTo(uploadVersionCode, new BatchImportResultVO(null, null, null, "85%", "触发弱控校验!", errorMapSheetName, null,SSE_FLAG_WEAK));

            // The task is saved as WAITING, then this thread blocks for up to 5 minutes; a null
            // decision means the wait timed out.
            ImportTask task = new ImportTask(uploadVersionCode, file.getOriginalFilename(), 0, ImportTask.TaskStatus.RUNNING, null);
            task.setStatus(ImportTask.TaskStatus.WAITING);
            taskService.saveTask(task);
            // 等待用户决策，最多5分钟
            Boolean continueImport = taskService.waitForDecision(uploadVersionCode, 5, TimeUnit.MINUTES);

            if (continueImport == null) {
                // 超时异常
                task.setStatus(ImportTask.TaskStatus.ERROR);
                taskService.saveTask(task);
                sseEmitterManagers.sendMessageTo(uploadVersionCode, new BatchImportResultVO("85%","等待用户决策超时!",SSE_FLAG_PROGRESS));
                throw new RuntimeException("等待用户决策超时");
            } else {
                if(continueImport){
                    // After a continue decision, checkType is still WEAK, so neither check below
                    // matches and the method returns normally.
                    task.setStatus(ImportTask.TaskStatus.COMPLETED);
                    sseEmitterManagers.sendMessageTo(uploadVersionCode, new BatchImportResultVO("86%","用户确认继续提交!",SSE_FLAG_PROGRESS));
                }
                //取消的话，直接结束
                if(!continueImport){
                    // Cancelling is saved as CANCELED and thrown, ending the import with a
                    // rollback.
                    task.setStatus(ImportTask.TaskStatus.CANCELED);
                    taskService.saveTask(task);
                    sseEmitterManagers.sendMessageTo(uploadVersionCode, new BatchImportResultVO("86%","用户取消提交!",SSE_FLAG_PROGRESS));
                    throw new RuntimeException("用户取消提交！");
                }
            }
        }

        // 强校验：有必填字段，数据有错误的情况下有错误就停止上传
        if (StringUtils.isNotBlank(checkType) && CHECK_TYPE_STRONG.equals(checkType)) {
            // Strong mode aborts on any merged error in any sheet. Row numbers add the header
            // count of the sheet named by the sheetName argument: key 0 with 1 header row is shown
            // as row 2.
            StringBuffer sb = new StringBuffer();
            List<String> errorList = new LinkedList<>();
            paramsDTO.getErrorMap().forEach((k,v)->{
                v.forEach((x,y)->{
                    sb.append(k+"-"+MessageFormat.format(I18nUtil.getMessage(LINE_NUMBER1),x+1+paramsDTO.getSheetDataMap().get(sheetName).getHeaderRowCount()) + y);
                    errorList.add(k+"-"+y);
                });
            });
            if (CollectionUtils.isNotEmpty(errorList)) {
                // 把错误写入到文件
                MultipartFile errorFile = writeFile(paramsDTO.getErrorMap(),paramsDTO, file);
                // 生成上传后地址
                FileInfo fileInfo = fileService.uploadFile(errorFile, paramsDTO.getUploadFileDir() + "/", errorFile.getOriginalFilename());
                log.info("生成文件地址: " + fileInfo.getFileUrl());
                //插入日志表
                SysImportLog importLog =new SysImportLog();
                importLog.setErrorMsg(sb.toString());
                importLog.setExcelErrorUrl(fileInfo.getFileUrl());
                importLog.setUploadVersionCode(paramsDTO.getUploadVersionCode());
                importLog.setFileName(file.getOriginalFilename());
                importLog.setFilePath(fileInfo.getFilePath());
                importLog.setId(IdWorker.getId());
                sysImportLogService.insert(importLog);
                log.info("导入日志ID："+importLog.getId());
                // Unlike the read-time check, the error map sent here is shifted to worksheet row
                // numbers by convertErrorMsg.
                sseEmitterManagers.sendMessageTo(paramsDTO.getSSESessionCode(),
                        new BatchImportResultVO(Boolean.FALSE,null, importLog.getId(),"30%","上传失败!", convertErrorMsg(paramsDTO.getErrorMap(),paramsDTO), null,SSE_FLAG_ERROR));
                throw new UploadException(UPLOAD_ERROR_STRONG_CHECK,"上传失败");
            }
        }

        // TODO微弱校验
        if (StringUtils.isNotBlank(checkType) && CHECK_TYPE_OTHER.equals(checkType)) {
        }

    }

    /**
     * 将错误信息中的行号转换为Excel中的实际行号(加上表头行数)
     *
     * @param errorMsg 按sheet名分组的错误信息
     * @param paramsDTO 上传参数
     * @return 转换行号后的错误信息
     */
    private  Map<String, Map<Integer, String>> convertErrorMsg(Map<String, Map<Integer, String>> errorMsg,FileUploadParamsDTO paramsDTO) {
        // Each sheet's keys shift by the same amount, so Collectors.toMap never sees duplicate
        // keys; each sheet name must exist in getSheetDataMap. Example: key 0 with 2 header rows
        // becomes 3.
        Map<String, Map<Integer, String>> updatedErrorMsg = new HashMap<>();
        errorMsg.forEach((sheetName, errorMap) -> {
            Map<Integer, String> newErrorMap = errorMap.entrySet().stream()
                    .collect(Collectors.toMap(
                            entry -> entry.getKey() + paramsDTO.getSheetDataMap().get(sheetName).getHeaderRowCount() + 1,
                            Map.Entry::getValue
                    ));
            updatedErrorMsg.put(sheetName, newErrorMap);
        });
        return updatedErrorMsg;
    }
    private  MultipartFile writeFile(Map<String, Map<Integer, String>> errorMsg,FileUploadParamsDTO fileUploadParamsDTO,  MultipartFile file) {
        // The upload itself serves as the template. For each sheet with errors,
        // ErrorMsgWriteHandler gets that sheet's configuration and row-to-message map, and an
        // empty list is filled so only the handler changes cells.
        InputStream inputStream = null;
        ByteArrayOutputStream outputStream = null;
        try {
            inputStream = file.getInputStream();
            outputStream = new ByteArrayOutputStream();
            ExcelWriter excelWriter = EasyExcel.write(outputStream).withTemplate(inputStream).inMemory(true).build();
            errorMsg.forEach((k, v) -> {
                ExcelWriterSheetBuilder excelWriterSheetBuilder = EasyExcel.writerSheet(fileUploadParamsDTO.getSheetDataMap().get(k).getSheetName()).registerWriteHandler(new ErrorMsgWriteHandler(fileUploadParamsDTO.getSheetDataMap().get(k), v)).useDefaultStyle(false);
                excelWriter.fill(new ArrayList<>(), excelWriterSheetBuilder.build());
            });
            // Must finish before toByteArray, otherwise the buffer does not hold a complete
            // workbook.
            excelWriter.finish();
            // Create new file name
            int dotIndex = Objects.requireNonNull(file.getOriginalFilename()).lastIndexOf(".");
            String baseName = (dotIndex != -1) ? file.getOriginalFilename().substring(0, dotIndex) : file.getOriginalFilename();
            String extension = (dotIndex != -1) ? file.getOriginalFilename().substring(dotIndex) : "";
            String newFilename = baseName + "-错误信息" + extension;
            MultipartFile errorFile = new MockMultipartFile(newFilename, newFilename, file.getContentType(), new ByteArrayInputStream(outputStream.toByteArray()));
            return errorFile;
        } catch (Exception e) {
            log.error("写出错误文件异常, 文件名: {}, 错误: {}", file.getOriginalFilename(), e.getMessage(), e);
            throw new RuntimeException("生成错误文件失败", e);
        } finally {
            // Closed quietly, so a close failure cannot mask the result or the wrapped exception.
            IOUtils.closeQuietly(inputStream);
            IOUtils.closeQuietly(outputStream);
        }
    }

    public void sendMessageToClient(String uploadVersionCode, String progress, String info, List dataList, String flag){
        // Short-form result carrying only progress, info text and flag, plus the optional data
        // list.
        BatchImportResultVO resultVO = new BatchImportResultVO(progress, info,flag);
        resultVO.setDataList(dataList);
        sseEmitterManagers.sendMessageTo(uploadVersionCode, resultVO);
    }
    /**
     * 删除有错误的数据记录
     *
     * @param dataList 数据列表
     * @param <T> 行数据类型
     */
    public <T extends ExcelRowObj> void removeDataRecordsWithError(List<T> dataList) {
        // Works in place; a null or empty list returns at once.
        if (CollUtil.isEmpty(dataList)) {
            return;
        }
        // Drops every row whose error list is non-empty, such as rows that readExcel tagged with
        // listener messages.
        dataList.removeIf(item -> item.getErrorList() != null && item.getErrorList().size() > 0);
    }

    @Override
    public void processExport(FileExportParamsDTO fileExportParamsDTO,HttpServletResponse response) {
        // 处理数据
        setExportDataList(fileExportParamsDTO,response);
        ExcelTemplateVO matchedTemplate = getTemplateVO(fileExportParamsDTO);
        Boolean templateExists  = StringUtils.isNotEmpty(matchedTemplate.getTemplateUrl());
        InputStream ins  = null;
        if (templateExists) {
            String fileUrl = matchedTemplate.getTemplateUrl();
            ins = generateInputStreamWithTemplate(fileExportParamsDTO, downloadFileToInputStream(fileUrl));
        }else{
            ins = generateInputStreamWithoutTemplate(fileExportParamsDTO);
        }
        // postExport is an overridable hook between rendering and sending; its default only copies
        // the stream into a buffer.
        ByteArrayOutputStream out = postExport(fileExportParamsDTO, ins);
        // Headers are set before the output stream is opened; an IOException while writing is only
        // printed.
        EasyExcelExportUtils.responseHandle(fileExportParamsDTO.getWorkBookData().getFileName(),response);
        try (OutputStream responseOutputStream = response.getOutputStream()) {
            out.writeTo(responseOutputStream);
            responseOutputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            IOUtils.closeQuietly(out);
            IOUtils.closeQuietly(ins);
        }
    }

    /**
     * 从网络地址下载文件成inputstream
     * @param fileUrl fileUrl
     * @return InputStream
     */
    protected InputStream downloadFileToInputStream (String fileUrl){
        try {
            // The download goes to a temp file, and the returned stream deletes that file when
            // closed; deleteOnExit covers streams that are never closed.
            File tempFile = File.createTempFile("excel_template_", ".tmp");
            try (InputStream urlInputStream = new URL(fileUrl).openStream();
                 FileOutputStream fileOutputStream = new FileOutputStream(tempFile)) {
                IOUtils.copy(urlInputStream, fileOutputStream);
            }
            tempFile.deleteOnExit();
            return new FileInputStream(tempFile) {
                @Override
                public void close() throws IOException {
                    super.close();
                    if (tempFile.exists()) {
                        tempFile.delete();
                    }
                }
            };
        } catch (Exception e) {
            throw new RuntimeException("下载文件失败: " + fileUrl, e);
        }
    }

    @Override
    public void setExportDataList(FileExportParamsDTO fileExportParamsDTO,HttpServletResponse response) {

    }

    @Override
    public void exportWithData(String templateCode, Map<String, Object> jsonParams, HttpServletResponse response) {
        // Template configuration is looked up by code, then rendered through processExport.
        processExport(initExport(templateCode,jsonParams,response),response);
    }

    @Override
    public void generateTemplate(String templateCode, Map<String, Object> jsonParams, HttpServletResponse response) {
        // Same configuration, but rendered by generate straight to the response without looking up
        // a template file.
        generate(initExport(templateCode,jsonParams,response),response);
    }

    @Override
    public Result uploadTemplate(String templateCode, String uploadFileDir, MultipartFile file, Map<String, Object> reqParams) {
        FileUploadParamsDTO initUploadTemplate = initUploadTemplate(templateCode, uploadFileDir,reqParams);
        String fileName = file.getOriginalFilename();
        // The file is stored first and its URL then recorded on the template; if the update fails,
        // a "-200" failure Result is returned instead of an exception.
        FileInfo fileInfo = fileService.uploadFile(file, initUploadTemplate.getUploadFileDir() + "/", fileName);
        log.info("生成文件地址: " + fileInfo.getFileUrl());
        // 更新模板数据
        try {
            excelClient.updateExcelTemplate(templateCode,fileInfo.getFileUrl(),fileName);
        }catch (Exception e){
            log.error("更新模板主表异常: "+e.getMessage(),e);
            return Result.ofFail("-200","上传模版文件失败");
        }
        return Result.ofSuccess();
    }

    @Override
    public ByteArrayOutputStream postExport(FileExportParamsDTO fileExportParamsDTO, InputStream inputStream) {
        try {
            // 将 InputStream 写入 ByteArrayOutputStream
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            IOUtils.copy(inputStream, outputStream);
            return outputStream;
        } catch (Exception e) {
            throw new RuntimeException("处理文件流时发生异常", e);
        }
    }

    /**
     * The cast requires generateWithoutTemplate to return a ByteArrayOutputStream; overrides must
     * keep that type.
     */
    protected InputStream generateInputStreamWithoutTemplate(FileExportParamsDTO fileExportParamsDTO) {
        OutputStream outputStream = generateWithoutTemplate(fileExportParamsDTO);
        ByteArrayOutputStream baos = (ByteArrayOutputStream) outputStream; // 假设是ByteArrayOutputStream
        byte[] bytes = baos.toByteArray(); // 将输出流内容转换为字节数组
        InputStream ins = new ByteArrayInputStream(bytes); // 通过字节数组创建输入流
        return ins;
    }

    /**
     * The cast requires generateWithTemplate to return a ByteArrayOutputStream; overrides must
     * keep that type.
     */
    protected InputStream generateInputStreamWithTemplate(FileExportParamsDTO fileExportParamsDTO, InputStream inputStream) {
        OutputStream outputStream = generateWithTemplate(fileExportParamsDTO, inputStream);
        ByteArrayOutputStream baos = (ByteArrayOutputStream) outputStream; // 假设是ByteArrayOutputStream
        byte[] bytes = baos.toByteArray(); // 将输出流内容转换为字节数组
        InputStream ins = new ByteArrayInputStream(bytes); // 通过字节数组创建输入流
        return ins;
    }
    protected OutputStream generateWithTemplate(FileExportParamsDTO fileExportParamsDTO,InputStream inputStream) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // Every configured sheet is written, with an empty list when no rows exist for it. Each
        // row becomes the values of BeanUtil.beanToMap in that map's order, with null values
        // written as empty strings.
        WorkBookData workBookData = fileExportParamsDTO.getWorkBookData();
        Map<String, List> excelRowMap = fileExportParamsDTO.getExcelRowMap();
        try {
            // 使用内存流写入模板数据
            ExcelWriter excelWriter = EasyExcel.write(outputStream)
                    .withTemplate(inputStream)
                    .inMemory(true)
                    .build();

            // 处理每个Sheet页数据
            workBookData.getSheetDataMap().forEach((sheetName, sheetData) -> {
                // 获取当前sheet的数据列表，并处理空指针
                List<?> sheetDataList = (excelRowMap != null) ? excelRowMap.get(sheetName) : null;

                // 如果sheetDataList为null，使用一个空列表代替
                if (sheetDataList == null) {
                    sheetDataList = new ArrayList<>();
                }

                // 将数据List<Object> 转换为 List<List<Object>>
                List<List<Object>> contentList = new ArrayList<>();
                sheetDataList.forEach(excelRow -> {
                    // 将行对象转换为Map<String, Object>
                    Map<String, Object> rowMap = BeanUtil.beanToMap(excelRow);
                    // 处理值为null的情况
                    List<Object> rowList = rowMap.values().stream()
                            .map(item -> item == null ? "" : item)
                            .collect(Collectors.toList());
                    contentList.add(rowList);
                });
                // 使用sheet名称创建WriteSheet
                WriteSheet writeSheet = EasyExcel.writerSheet(sheetData.getSheetName()).build();
                // 写入当前sheet的内容
                excelWriter.write(contentList, writeSheet);
            });

            // Must finish before the buffer is returned, otherwise the workbook bytes are
            // incomplete.
            excelWriter.finish();

            return outputStream;
        } catch (Exception e) {
            throw new RuntimeException("写入Excel模板数据时发生异常", e);
        }
    }

    protected OutputStream generateWithoutTemplate(FileExportParamsDTO fileExportParamsDTO) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        Map<String, List> excelRowMap = fileExportParamsDTO.getExcelRowMap();

        WorkBookData workBookData = fileExportParamsDTO.getWorkBookData();
        // Converts rows like generateWithTemplate, but writes the content into the configuration's
        // SheetData objects in place before the workbook creates its writer.
        List<SheetData> sheetDataList =  Lists.newArrayList();

        workBookData.getSheetDataMap().forEach((sheetName, sheetData) -> {
            List<List<Object>> contentList = new ArrayList<>();  // 内容数据
            List<?> rowsList = (excelRowMap != null) ? excelRowMap.get(sheetName) : null;
            if (rowsList == null) {
                rowsList = new ArrayList<>();
            }
            rowsList.forEach(excelRow -> {
                Map<String, Object> rowMap =  BeanUtil.beanToMap(excelRow);
                List rowList = rowMap.values().stream()
                        .map(item -> item == null ? "" : item)
                        .collect(Collectors.toList());
                contentList.add(rowList);
            });
            sheetData.setContentList(contentList);
            sheetDataList.add(sheetData);
        });

        workBookData.setSheetDataList(sheetDataList);
        OutputStream os = null;
        try{
            ExcelWriter writer =  workBookData.createExcelWriter(outputStream) ;
            // Returns the stream held by the writer's workbook holder, which
            // generateInputStreamWithoutTemplate casts to ByteArrayOutputStream.
            os =  writer.writeContext().writeWorkbookHolder().getOutputStream();
           return os;
        }catch (Exception e){
            throw new RuntimeException("导出异常！");
        }

    }

    protected void generate(FileExportParamsDTO fileExportParamsDTO, HttpServletResponse response) {
        // Same row conversion as generateWithoutTemplate, but the workbook is written straight to
        // the response after the download headers are set.
        Map<String, List> excelRowMap = fileExportParamsDTO.getExcelRowMap();

        WorkBookData workBookData = fileExportParamsDTO.getWorkBookData();
        List<SheetData> sheetDataList =  Lists.newArrayList();

        workBookData.getSheetDataMap().forEach((sheetName, sheetData) -> {
            List<List<Object>> contentList = new ArrayList<>();  // 内容数据
            List<?> rowsList = (excelRowMap != null) ? excelRowMap.get(sheetName) : null;
            if (rowsList == null) {
                rowsList = new ArrayList<>();
            }
            rowsList.forEach(excelRow -> {
                Map<String, Object> rowMap =  BeanUtil.beanToMap(excelRow);
                List rowList = rowMap.values().stream()
                        .map(item -> item == null ? "" : item)
                        .collect(Collectors.toList());
                contentList.add(rowList);
            });
            sheetData.setContentList(contentList);
            sheetDataList.add(sheetData);
        });

        workBookData.setSheetDataList(sheetDataList);
        EasyExcelExportUtils.responseHandle(workBookData.getFileName(),response);
        try{
            workBookData.createExcelWriter(response.getOutputStream()) ;
        }catch (Exception e){
            throw new RuntimeException("导出异常！");
        }

    }
    public List<?> processData(Class<?> headClass, List<?> dataList) {
        // Each item is copied by matching property names into a new headClass instance; the input
        // list is left unchanged.
        return dataList.stream()
                .map(data -> {
                    // 创建headClass类型的新实例
                    return BeanUtil.copyProperties(data, headClass);
                })
                .collect(Collectors.toList());
    }
    public Boolean withTemplate(FileExportParamsDTO fileExportParamsDTO) {
        // Uses the same test as processExport: a non-empty template URL means a template file
        // exists.
        ExcelTemplateVO matchedTemplate = getTemplateVO(fileExportParamsDTO);
        return StringUtils.isNotEmpty(matchedTemplate.getTemplateUrl());
    }

    public ExcelTemplateVO getTemplateVO(FileExportParamsDTO fileExportParamsDTO) {
        // 获取所有模板
        Result<List<ExcelTemplateVO>> result = excelClient.listExcelTemplates();
        // 检查调用是否成功
        if (result == null || !result.isSuccess()) {
            throw new RuntimeException("获取模板列表失败: ");
        }
        List<ExcelTemplateVO> templates = result.getData();
        if (templates == null || templates.isEmpty()) {
            throw new RuntimeException("模板列表为空");
        }
        ExcelTemplateVO matchedTemplate = templates.stream()
                .filter(template -> fileExportParamsDTO.getWorkBookData().getTemplateCode().equals(template.getTemplateCode()))
                .findFirst()
                .orElseThrow(() -> new RuntimeException("未找到模板代码为: " + fileExportParamsDTO.getWorkBookData().getTemplateCode() + " 的模板配置"));

        return matchedTemplate;
    }

}
