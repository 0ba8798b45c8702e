package com.renrelin.sip.common.strategy;

import com.renrelin.sip.model.Result;

import jakarta.servlet.http.HttpServletResponse;

import java.util.Map;

import org.apache.poi.ss.formula.functions.T;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.servlet.mvc.method.annotation.SseEmitter;

/**
 * 文件操作策略抽象接口
 * 定义文件导入导出的标准操作
 */
public interface FileOperationStrategy {
    /**
     * 获取策略代码
     *
     * @return 策略代码
     */
    String getStrategyCode();

    /**
     * 导入Excel数据
     *
     * @param bizType      业务类型
     * @param templateCode 模板编码
     * @param sheetName    表单名
     * @param token        token
     * @param file         文件
     * @param extra        扩展字段
     * @return 消息事件emitter
     */
    SseEmitter importToExcel(String bizType, String templateCode, String sheetName, String token, MultipartFile file, Map<String, Object> extra);

    /**
     * http导入Excel数据
     *
     * @param bizType      业务类型
     * @param templateCode 模板编码
     * @param token        token
     * @param file         文件
     * @param extra        扩展字段
     * @return 导入结果
     */
    Result<T> importToExcelHttp(String bizType, String templateCode, String token, MultipartFile file, Map<String, Object> extra);

    /**
     * 上传文件模板
     *
     * @param bizType      业务类型
     * @param templateCode 模板编码
     * @param file         文件
     * @param extra        扩展字段
     * @return 上传结果
     */
    Result<T> uploadTemplate(String bizType, String templateCode, MultipartFile file, Map<String, Object> extra);

    /**
     * 导出Excel表单
     *
     * @param bizType  业务类型
     * @param params   参数
     * @param response 响应
     */
    void exportWithData(String bizType, Map<String, Object> params, HttpServletResponse response);

    /**
     * 导出Excel模板
     *
     * @param bizType  业务类型
     * @param params   参数
     * @param response 响应
     */
    void generateTemplate(String bizType, Map<String, Object> params, HttpServletResponse response);
}
