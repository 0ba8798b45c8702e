package com.renrelin.sip.common.application;

import com.renrelin.sip.common.dto.FileExportParamsDTO;
import com.renrelin.sip.common.dto.FileUploadParamsDTO;
import com.renrelin.sip.model.Result;

import jakarta.servlet.http.HttpServletResponse;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Map;

import org.apache.poi.ss.formula.functions.T;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.servlet.mvc.method.annotation.SseEmitter;

/**
 * Contract for file import and export. Import runs init, then processImportSSE, which reads the
 * sheet, checks headers and hands rows to importDataHandler. Progress goes out over an SseEmitter
 * looked up by key.
 */
public interface FileOperationService {

    /**
     * 执行导入初始化
     * @param bizCode 业务流程编码
     * @param businessKey 业务主键
     * @param operatorId 上传用户
     * @param fileType 文件类型
     * @param file 上传文件
     * @param extParams 扩展参数
     * @return 导入交互参数
     */
    FileUploadParamsDTO init(String bizCode, String businessKey,String operatorId, String fileType, MultipartFile file, Map<String, Object> extParams);

    /**
     * 执行导入excel
     * @param paramsDTO 流程参数信息
     */
    Result<T> processImportSSE(FileUploadParamsDTO paramsDTO);

	/**
	 * 导入excel(表头检验) 模版下载之类
	 * @param paramsDTO 流程参数信息
	 */
	void readExcelWithBasicCheck(FileUploadParamsDTO paramsDTO);

    /**
     * 导入业务数据Handler
     * @param paramsDTO 流程参数信息
     */
    void importDataHandler(FileUploadParamsDTO paramsDTO);

    /**
     * 验证错误单元格处理形式
     * @param paramsDTO 流程参数信息
     * @param cellCheckResult 业务验证不通过的单元格及详情
     * @param accumulateErrorMap 累积错误
     */
    void populateErrorMessage(FileUploadParamsDTO paramsDTO, String cellCheckResult, Map<Integer, String> accumulateErrorMap);

    /**
     * SSE
     */
    SseEmitter getSseEmitter(String sseKey);

    /**
     * 验证错误信息处理
     * @param paramsDTO 传参
     * @param isJumpOnError 是否忽略错误
     * @param accumulateErrorMap 错误信息合集
     * @param sheetName sheetName 错误sheet
     */
    void processErrorMessageConfirmation(FileUploadParamsDTO paramsDTO, String isJumpOnError, Map<Integer, String> accumulateErrorMap, String sheetName);

    //导出框架

    /**
     * 导出数据提供者，提供自定义导出数据集合
     * 前提是不要用默认导出策略
     *
     * @param exportParamsDTO 导出模板信息
     * @param httpServletResponse httpServletResponse
     */
    void setExportDataList(FileExportParamsDTO exportParamsDTO, HttpServletResponse httpServletResponse);

    /**
     *  执行导出（特殊要求有此方法
     *
     * @param exportParamsDTO 导出模板信息
     * @param httpServletResponse httpServletResponse
     */
    void processExport(FileExportParamsDTO exportParamsDTO, HttpServletResponse httpServletResponse);


    /**
     *  导出完成后操作
     *
     * @param exportParamsDTO 导出模板信息
     * @param inputStream 导出完成后数据流
     */
    ByteArrayOutputStream postExport(FileExportParamsDTO exportParamsDTO, InputStream inputStream);

    /**
     *  初始化导出配置信息
     *
     * @param exportKey 导出key
     * @param extParams 扩展信息
     * @param response response
     */
    FileExportParamsDTO initExport(String exportKey, Map<String, Object> extParams, HttpServletResponse response);

    /**
     *  导出模板初始化
     * 
     * @param templateCode 导出模板code
     * @param businessKey 导出模板业务主键
     * @param extParams 扩展参数
     */
    FileUploadParamsDTO initUploadTemplate(String templateCode, String businessKey, Map<String, Object> extParams);

}
