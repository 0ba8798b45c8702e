/*
 * Spring Boot entry point for the excel module's tests, with a nested static row type that adds
 * name and amount fields to ExcelRowObj.
 */
package com.renrelin.excel.webtest;

import com.renrelin.excel.data.ExcelRowObj;

import java.math.BigDecimal;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * 测试用程序：001 的组件只经 AutoConfiguration.imports 注册
 */
@SpringBootApplication
public class ExcelTestApplication {

    /**
     * 模板配置的行对象 (entityClass)
     */
    @Data
    @EqualsAndHashCode(callSuper = true)
    public static class TestRow extends ExcelRowObj {
        private String name;
        private BigDecimal amount;
    }
}
