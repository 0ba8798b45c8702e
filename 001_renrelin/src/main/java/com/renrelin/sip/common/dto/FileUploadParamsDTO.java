/*
 * Carries one file import through its stages. The request supplies the uploaded file, template
 * code, chosen sheet names and extra parameters, and later steps fill in the parsed workbook,
 * per-sheet data, row values, error map, logs and shared result. Lombok generates the accessors,
 * and chained setters return this.
 */
package com.renrelin.sip.common.dto;

import com.renrelin.excel.data.SheetData;
import com.renrelin.excel.data.WorkBookData;
import com.renrelin.sip.common.vo.BatchImportResultVO;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import lombok.Data;
import lombok.experimental.Accessors;

import org.springframework.web.multipart.MultipartFile;

/**
 * 功能: 文件上传导入参数.
 *
 */
@Data
@Accessors(chain = true)
public class FileUploadParamsDTO {
    //媒体类型，为SSE时上传版本号作为会话标识
    private String mediaType;
    //模版标识
    private String templateCode;
    //可以指定文件内部多个sheet
    private List<String> sheetNameList;
    //上传文件路径
    private String uploadFileDir = "attachment-file";
    //上传版本号
    private String uploadVersionCode;
    //附加参数
    private Map<String, Object> requestParams;
    //导入文件
    private MultipartFile file;
    //返回对象
    private AtomicReference<BatchImportResultVO>  resultVO;
    //导入日志
    private Map<String, Object> importLogs;
    //需要自定义处理的Map
    private Map<String, Object> customizedDataMap;
    //sheet信息
    private Map<String, SheetData> sheetDataMap;
    //工作簿数据
    private WorkBookData workBookData;
    //每个sheet里面对应的每一行值
    private Map<String, List> excelRowMap;
    private Map<String, Map<Integer, String>> errorMap;
    private String basicInfoValidFlag;//基本信息导入完成标志

    /**
     * Gives the SSE session key. It returns uploadVersionCode only when mediaType is exactly
     * "SSE", so "sse" gives "".
     */
    public String getSSESessionCode(){
        // Calling equals on the constant first lets a null mediaType fall through to the empty
        // string instead of throwing.
        if("SSE".equals(mediaType)){
            return uploadVersionCode;
        }
        return "";
    }
}
