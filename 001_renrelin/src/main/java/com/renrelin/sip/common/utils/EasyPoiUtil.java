package com.renrelin.sip.common.utils;

import cn.afterturn.easypoi.excel.ExcelImportUtil;
import cn.afterturn.easypoi.excel.entity.ImportParams;

import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.List;

import org.apache.poi.ss.usermodel.Workbook;
import org.springframework.web.multipart.MultipartFile;

/**
 * easypoi导入, poi工作簿下载通用方法
 */
public class EasyPoiUtil {

    private EasyPoiUtil() {
    }

    /**
     * 将工作簿写入响应流下载(响应头与EasyExcelExportUtils一致, 文件名补全.xlsx)
     * @param fileName 文件名称
     * @param response 响应对象
     * @param workbook 工作簿
     */
    public static void downLoadExcel(String fileName, HttpServletResponse response, Workbook workbook) throws IOException {
        // Headers must be set before the first write to the output stream, because they are lost
        // once the response commits.
        EasyExcelExportUtils.responseHandle(fileName, response);
        workbook.write(response.getOutputStream());
    }

    /**
     * 按@Excel注解导入第一个sheet
     * @param file       文件
     * @param titleRows  标题行数
     * @param headerRows 表头行数
     * @param pojoClass  行对象类型
     * @return 行对象列表
     */
    public static <T> List<T> importExcel(MultipartFile file, int titleRows, int headerRows, Class<T> pojoClass) {
        ImportParams params = new ImportParams();
        // Title rows are skipped first, then header rows. Both counts must match the file's layout
        // or columns shift.
        params.setTitleRows(titleRows);
        params.setHeadRows(headerRows);
        try {
            return ExcelImportUtil.importExcel(file.getInputStream(), pojoClass, params);
        } catch (Exception e) {
            // Any read or parse failure becomes an unchecked exception that keeps the original
            // cause.
            throw new RuntimeException("excel导入失败: " + e.getMessage(), e);
        }
    }
}
