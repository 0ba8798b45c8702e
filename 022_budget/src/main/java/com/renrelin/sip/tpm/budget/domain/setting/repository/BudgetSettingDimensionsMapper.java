/*
 * Mapper for budget setting dimension rows. It offers a batch insert, lookups of owner codes,
 * default rows and dimension lists keyed by year, version type and budget template, and two
 * max-year queries.
 */
package com.renrelin.sip.tpm.budget.domain.setting.repository;

import com.renrelin.sip.base.mapper.MyBaseMapper;
import com.renrelin.sip.tpm.budget.domain.setting.entity.BudgetSettingDimensions;
import com.renrelin.sip.tpm.budget.dto.BudgetSettingDimensionsDTO;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface BudgetSettingDimensionsMapper extends MyBaseMapper<BudgetSettingDimensions> {

    int batchInsert(List<BudgetSettingDimensions> budgetSettingDimensionsList);

    List<String> selectBudgetOwnerCodes(BudgetSettingDimensionsDTO budgetSettingDimensionsDTO);

    List<BudgetSettingDimensions> selectDefaultData(String budgetYear);

    List<String> selectControlDimensionsByBuId(@Param("settingYear") String settingYear, @Param("versionType") String versionType);

    List<String> selectAllocationDimensionsByBuId(@Param("settingYear") String settingYear, @Param("versionType") String versionType);

    BudgetSettingDimensions selectDefaultDataByDimensionCode(@Param("value") String value, @Param("dimensionCode") String dimensionCode);

    String queryMaxYear(BudgetSettingDimensionsDTO budgetSettingDimensionsDTO);

    /**
     * Takes year, version type and budget template as separately named values, whereas
     * queryMaxYear takes a whole DTO.
     */
    String queryMaxYear1(@Param("settingYear") String settingYear, @Param("versionType") String versionType,@Param("budgetTemplate") String budgetTemplate);
    List<String> queryIsGsListByYear(@Param("year") String year, @Param("buBitmap") Long buBitmap);
    /**
     * isAllocationDimension is a boxed Boolean, so the SQL can also receive null for it.
     */
    List<String> querySettingDimension(@Param("isAllocationDimension") Boolean isAllocationDimension,@Param("year") String year,@Param("versionType") String versionType,@Param("budgetTemplate") String budgetTemplate);
}
