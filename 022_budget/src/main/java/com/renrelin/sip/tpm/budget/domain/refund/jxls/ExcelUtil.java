package com.renrelin.sip.tpm.budget.domain.refund.jxls;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import org.jxls.common.Context;
import org.jxls.util.JxlsHelper;

/**
 * jxls 模板导出
 */
public class ExcelUtil {

    /**
     * Static helper only; not meant to be instantiated.
     */
    private ExcelUtil() {
    }

    /**
     * 用模型数据填充模板并写出
     *
     * @param is    模板
     * @param os    输出
     * @param model 模板变量
     */
    public static void exportExcel(InputStream is, OutputStream os, Map<String, Object> model) throws IOException {
        // Each key of the model becomes a variable the template can reference.
        JxlsHelper.getInstance().processTemplate(is, os, new Context(model));
    }
}
