package com.renrelin.sip.common.utils;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.map.MapUtil;

import com.alibaba.excel.EasyExcel;
import com.alibaba.excel.ExcelWriter;
import com.alibaba.excel.write.builder.ExcelWriterSheetBuilder;
import com.alibaba.excel.write.handler.WriteHandler;
import com.alibaba.excel.write.style.column.LongestMatchColumnWidthStyleStrategy;
import com.renrelin.sip.common.converter.LocalDateConverter;
import com.renrelin.sip.common.writeHandler.MyCellStyleStrategy;
import com.renrelin.sip.common.writeHandler.SelectorWriteHandler;
import com.renrelin.sip.i18n.I18nUtil;
import com.renrelin.sip.utils.Asserts;

import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

/**
 * @desc easyexcel入，出参共用方法
 **/
@Slf4j
public class EasyExcelExportUtils {

    private static final String CONTENT_TYPE = "application/vnd.ms-excel";
    private static final String ENCODING = "utf-8";
    private static final String REPLACEMENT = "%20";
    private static final String REG = "\\+";
    private static final String HEADER_NAME = "Content-disposition";
    private static final String HEADER_VALUE = "attachment;filename=";
    private static final String SUFFIX = ".xlsx";

    private EasyExcelExportUtils() {
    }

    /**
     * 处理设置响应头和提取文件名
     * @param fileName 文件名称
     * @param response 响应对象
     * @return 工作表名称
     */
    public static String responseHandle(String fileName, HttpServletResponse response) {
        response.setContentType(CONTENT_TYPE);
        response.setCharacterEncoding(ENCODING);
        // The sheet name keeps the raw, unencoded file name; this round trip through UTF-8 bytes
        // yields an equal string.
        String sheetName = new String(fileName.getBytes(StandardCharsets.UTF_8));
        try {
            // URLEncoder turns spaces into "+", which browsers show literally in a download name,
            // so each "+" becomes "%20". Example: "a b" encodes to "a+b", then to "a%20b". A
            // literal "+" was already encoded as "%2B", so it is untouched.
            fileName = URLEncoder.encode(fileName, ENCODING.toUpperCase()).replaceAll(REG, REPLACEMENT);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The suffix check runs on the encoded name, which is safe because ".xlsx" has no
        // characters that URL encoding changes.
        if (!fileName.endsWith(SUFFIX)) {
            fileName += SUFFIX;
        }
        // The header value carries the encoded name only, with no quotes and no charset parameter.
        response.setHeader(HEADER_NAME, HEADER_VALUE + fileName);
        return sheetName;
    }

    /**
     * 将头处理为List<List<String>>格式
     * @param head 表头信息数组
     * @return List<List<String>>
     */
    public static List<List<String>> formatHead(String[] head) {
        // Each header text is an i18n key; every column becomes a one-element list, i.e. a single
        // header row.
        return Arrays.stream(head).map(item -> List.of(I18nUtil.getMessage(item))).collect(Collectors.toList());
    }

    /**
     * 根据传入类，提取注解头
     * @param clazz 实体类
     * @return 格式头
     */
    public static List<List<String>> formatHead(Class<?> clazz) {
        // Columns follow the ascending @ExcelProperty index order from ExcelUtil.getHead.
        List<String> head = ExcelUtil.getHead(clazz);
        return head.stream().map(List::of).collect(Collectors.toList());
    }

    /**
     * 通过response流的方式导出
     * @param fileName 文件名称
     * @param head     表头信息
     * @param data     表体信息
     * @param response 响应对象
     */
    public static void export(String fileName, List<List<String>> head, Collection<?> data, HttpServletResponse response) {
        // The cast picks the handler-list overload; a bare null would be ambiguous with the
        // select-map overload.
        export(fileName, head, data, response, (List<WriteHandler>) null);
    }

    /**
     * 通过response流的方式导出
     * @param fileName 文件名称
     * @param head     表头信息数组
     * @param data     表体信息
     * @param response 响应对象
     */
    public static void export(String fileName, String[] head, Collection<?> data, HttpServletResponse response) {
        export(fileName, formatHead(head), data, response, (List<WriteHandler>) null);
    }

    /**
     * 根据传入类封装表头
     * @param fileName 文件名称
     * @param clazz 实体类
     * @param data 数据
     * @param response 响应对象
     */
    public static void export(String fileName, Class<?> clazz, Collection<?> data, HttpServletResponse response) {
        export(fileName, formatHead(clazz), data, response, (List<WriteHandler>) null);
    }

    /**
     * 通过response流的方式导出 提供下拉框功能
     * @param fileName    文件名称
     * @param head        表头信息
     * @param data        表体信息
     * @param response    响应对象
     * @param selectMap   下拉框信息
     */
    public static void export(String fileName, List<List<String>> head, Collection<?> data, HttpServletResponse response, Map<Integer, List<String>> selectMap) {
        export(fileName, head, data, response, (List<WriteHandler>) null, selectMap);
    }

    /**
     * 通过response流的方式导出 提供下拉框功能
     * @param fileName    文件名称
     * @param head        表头信息数组
     * @param data        表体列表信息
     * @param response    响应对象
     * @param selectMap   下拉框信息
     */
    public static void export(String fileName, String[] head, Collection<?> data, HttpServletResponse response, Map<Integer, List<String>> selectMap) {
        export(fileName, formatHead(head), data, response, (List<WriteHandler>) null, selectMap);
    }

    /**
     * 根据传入类封装表头
     * @param fileName 文件名称
     * @param clazz 实体类
     * @param data 数据
     * @param response 响应对象
     * @param selectMap 下拉框信息
     */
    public static void export(String fileName, Class<?> clazz, Collection<?> data, HttpServletResponse response, Map<Integer, List<String>> selectMap) {
        export(fileName, formatHead(clazz), data, response, (List<WriteHandler>) null, selectMap);
    }

    /**
     * 通过response流的方式导出
     * @param fileName    文件名称
     * @param head        表头信息
     * @param data        表体信息
     * @param response    响应对象
     * @param handlerList 写处理器列表
     */
    public static void export(String fileName, List<List<String>> head, Collection<?> data, HttpServletResponse response, List<WriteHandler> handlerList) {
        export(fileName, head, data, response, handlerList, (Map<Integer, List<String>>) null);
    }

    /**
     * 通过response流的方式导出
     * @param fileName    文件名称
     * @param head        表头信息数组
     * @param data        表体信息
     * @param response    响应对象
     * @param handlerList 写处理器列表
     */
    public static void export(String fileName, String[] head, Collection<?> data, HttpServletResponse response, List<WriteHandler> handlerList) {
        export(fileName, formatHead(head), data, response, handlerList, (Map<Integer, List<String>>) null);
    }

    /**
     * 根据传入类封装表头
     * @param fileName 文件名称
     * @param clazz 实体类
     * @param data 数据
     * @param response 响应对象
     * @param handlerList 写处理器列表
     */
    public static void export(String fileName, Class<?> clazz, Collection<?> data, HttpServletResponse response, List<WriteHandler> handlerList) {
        export(fileName, formatHead(clazz), data, response, handlerList, (Map<Integer, List<String>>) null);
    }

    /**
     * 通过response流的方式导出
     * @param fileName    文件名称
     * @param head        表头信息
     * @param data        表体信息
     * @param response    响应对象
     * @param handlerList 写处理器列表
     * @param selectMap   下拉框信息
     */
    public static void export(String fileName, List<List<String>> head, Collection<?> data, HttpServletResponse response, List<WriteHandler> handlerList, Map<Integer, List<String>> selectMap) {
        export(fileName, head, data, response, handlerList, selectMap, null);
    }

    /**
     * 通过response流的方式导出
     * @param fileName    文件名称
     * @param head        表头信息
     * @param data        表体信息
     * @param response    响应对象
     * @param handlerList 写处理器列表
     * @param selectMap   下拉框信息
     * @param consumer    写出数据后对ExcelWriter的额外处理
     */
    public static void export(String fileName, List<List<String>> head, Collection<?> data, HttpServletResponse response, List<WriteHandler> handlerList, Map<Integer, List<String>> selectMap, Consumer<ExcelWriter> consumer) {
        // Headers must be set before the output stream is obtained and written, or they are not
        // sent.
        String sheetName = responseHandle(fileName, response);

        // The writer wraps the response stream; try-with-resources closes it even when writing
        // throws.
        try (ExcelWriter excelWriter = EasyExcel.write(response.getOutputStream()).build()) {
            // Everything goes to sheet 0. The default style is switched off so only the width
            // strategy and the shared cell style apply, and caller handlers are registered after
            // them.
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
                // The selector handler needs the row count; data must be non-null here, since
                // size() is called on it.
                excelWriterSheetBuilder.registerWriteHandler(new SelectorWriteHandler(excelWriter, selectMap, head, data.size()));
            }
            // Data is written before the consumer runs, so the consumer sees a writer that already
            // holds the rows.
            excelWriter.write(data, excelWriterSheetBuilder.build());
            if (consumer != null) {
                consumer.accept(excelWriter);
            }
            excelWriter.finish();
        } catch (IOException e) {
            log.error("Excel导出异常", e);
            // The IO error is logged, then rethrown through Asserts.fail with its message.
            Asserts.fail(e.getMessage());
        }
    }

    /**
     * 获取 Excel 模版数据列表
     * @param head 表头信息
     * @param rows 行数
     * @return 空数据行列表
     */
    public static List<List<Object>> getTemplateList(List<List<String>> head, Integer rows) {
        // Each row holds one null per header column. Example: 3 columns and rows=2 give
        // [[null,null,null],[null,null,null]].
        List<Object> rowList = Collections.nCopies(head.size(), null);
        // The list is immutable and every row is the same object, so callers must not modify it;
        // rows must not be null or negative.
        return Collections.nCopies(rows, rowList);
    }
}
