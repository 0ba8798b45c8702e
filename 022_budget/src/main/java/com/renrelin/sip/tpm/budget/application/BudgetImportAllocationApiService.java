/*
 * Declares the allocation import contract: importing an uploaded Excel file against an
 * AllocationImportDTO, exporting to the servlet response, and paging or summing imported rows
 * through BudgetImportDataQueryDTO. Helper lookups return dimension strings, month lists,
 * dimension settings and table headers. getTableHeaderList takes the month and setting lists that
 * getMonth and getSettings return. toDealErrVo gets the file, the parsed rows and an
 * AtomicReference to the result VO, so it reports back through that reference and not through a
 * return value.
 */
package com.renrelin.sip.tpm.budget.application;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.renrelin.sip.tpm.budget.domain.allBusiness.entity.BudgetAllBusiness;
import com.renrelin.sip.tpm.budget.domain.budgetTable.entity.BudgetTableHeader;
import com.renrelin.sip.tpm.budget.domain.importTs.importData.BudgetImportData;
import com.renrelin.sip.tpm.budget.dto.AllocationImportDTO;
import com.renrelin.sip.tpm.budget.dto.BudgetDimensionListDTO;
import com.renrelin.sip.tpm.budget.dto.query.BudgetImportDataQueryDTO;
import com.renrelin.sip.tpm.budget.vo.BudgetAllBusinessVO;
import com.renrelin.sip.tpm.budget.vo.BudgetAvailableVO;
import com.renrelin.sip.tpm.budget.vo.DimensionSettingVO;

import jakarta.servlet.http.HttpServletResponse;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.springframework.web.multipart.MultipartFile;

public interface BudgetImportAllocationApiService {
    /**
     * hasCoverRule is a boxed Boolean that is also a parameter of getTableHeaderList; its type
     * allows null, so an implementation has to settle how null is read.
     */
    BudgetAllBusinessVO importToExcel(MultipartFile file, AllocationImportDTO allocationImportDTO, Boolean hasCoverRule);

    Boolean delete(Long businessId);

    void exportToExcel(AllocationImportDTO allocationImportDTO, HttpServletResponse response);

    /**
     * Takes the same five arguments as settingDimension in the data-support service and also
     * returns strings.
     */
    List<String> getDimensionData(String settingYear, String versionType, String businessType, String dimensionValue, Long tableId);

    void exportImportData(BudgetImportDataQueryDTO importDataQueryDTO, HttpServletResponse response);

    void exportSelectImportData(BudgetImportDataQueryDTO importDataQueryDTO, HttpServletResponse response);
    // 查询当前table对象
    BudgetAllBusiness selectBusinessInfo(AllocationImportDTO allocationImportDTO);
    // 查询table表头
    List<BudgetTableHeader> selectTitle(String table);

    List<String> requiredDimensionData(String year, String type, String businessType, String userId);

    /**
     * Returns a MyBatis-Plus IPage of rows; selectImportSum takes the same query type but returns
     * a single BudgetImportData, not a page.
     */
    IPage<BudgetImportData> selectImportData(BudgetImportDataQueryDTO importDataQueryDTO);

    BudgetImportData selectImportSum(BudgetImportDataQueryDTO importDataQueryDTO);

    /**
     * Pages BudgetAvailableVO from the import query type rather than BudgetImportData rows.
     */
    IPage<BudgetAvailableVO> selectBudgetSelectorSource(BudgetImportDataQueryDTO importDataQueryDTO);

    /**
     * Differs from getDimensionData by taking a budget type in place of a business type and no
     * table id.
     */
    List<String> gsDimensionData(String settingYear, String versionType, String budgetType, String dimensionValue);

    List<BudgetDimensionListDTO> getMonth(String dimensionValue);

    List<DimensionSettingVO> getSettings(String settingYear, String versionType, String dimensionValue, String userId);

    /**
     * The month list and setting list come in already built, which getMonth and getSettings
     * produce, so build them first; the table name and code are separate strings.
     */
    List<BudgetTableHeader> getTableHeaderList(String settingYear, String versionType, List<BudgetDimensionListDTO> monthList, List<DimensionSettingVO> settingList, String businessType, AllocationImportDTO allocationImportDTO, Boolean hasCoverRule, String budgetTableName, String budgetTableCode);

    /**
     * Returns nothing: the result reaches the caller only through vo, and ids arrives as one
     * String.
     */
    void toDealErrVo(MultipartFile file, List<BudgetImportData> dataList, AtomicReference<BudgetAllBusinessVO> vo, String ids);
}
