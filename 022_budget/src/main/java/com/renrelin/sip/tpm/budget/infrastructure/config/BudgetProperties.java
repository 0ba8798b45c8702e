/*
 * Copies the budget import file password from configuration into a static field when Spring builds
 * this bean. If the property is absent, the default in the placeholder is used.
 */
package com.renrelin.sip.tpm.budget.infrastructure.config;

import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;

@NoArgsConstructor
@Data
@Configuration
public class BudgetProperties {

    /**
     * 预算导入文件密码
     */
    public static String BUDGET_IMPORT_PASSWORD;

    @Value("${excel-password.budgetImport:PLACEHOLDER_PASSWORD}")
    public void setBudgetImportPassword(String budgetImportPassword) {
        BUDGET_IMPORT_PASSWORD = budgetImportPassword;
    }
}
