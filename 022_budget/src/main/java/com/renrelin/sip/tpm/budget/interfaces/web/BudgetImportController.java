/*
 * Serves the budget-allocation import screens under /budgetImport: dimension option lists,
 * generating an allocation template, importing a filled Excel file, exporting check data, and
 * paged queries of imported rows, their totals and available TS. Each handler only binds request
 * input and forwards it to the service returned by getBaseService(), which the base controller
 * resolves from the injected implementation map. Query results are wrapped in Result, and service
 * page results also go through PageResult.restPage. The export endpoints return void, so the
 * service writes the file straight into the HttpServletResponse. Only the import endpoint catches
 * exceptions, turning them into a BusinessException.
 */
package com.renrelin.sip.tpm.budget.interfaces.web;

import com.renrelin.sip.annotation.SysLog;
import com.renrelin.sip.base.controller.MyBaseController;
import com.renrelin.sip.model.BusinessException;
import com.renrelin.sip.model.Result;
import com.renrelin.sip.tpm.budget.application.BudgetImportAllocationApiService;
import com.renrelin.sip.tpm.budget.domain.budgetTable.entity.BudgetTableHeader;
import com.renrelin.sip.tpm.budget.domain.importTs.importData.BudgetImportData;
import com.renrelin.sip.tpm.budget.dto.AllocationImportDTO;
import com.renrelin.sip.tpm.budget.dto.query.BudgetImportDataQueryDTO;
import com.renrelin.sip.tpm.budget.vo.BudgetAllBusinessVO;
import com.renrelin.sip.tpm.budget.vo.BudgetAvailableVO;
import com.renrelin.sip.vo.PageResult;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.servlet.http.HttpServletResponse;

import java.util.List;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * 新预算分配
 *
 */
@Tag(name = "新预算分配")
@RestController
@RequestMapping("/budgetImport")
@Slf4j
public class BudgetImportController extends MyBaseController<BudgetImportAllocationApiService> {

    /**
     * Receives every BudgetImportAllocationApiService bean keyed by bean name and hands the map to
     * the base controller, which supplies the service through getBaseService().
     */
    public BudgetImportController(Map<String, BudgetImportAllocationApiService> apiServiceImplMap) {
        super( apiServiceImplMap);
    }


    @GetMapping("/dimensionData")
    @Operation(summary = "维度数据源")
    public List<String> getDimensionData(@RequestParam(value = "budgetYear", required = false) String budgetYear,
                 @RequestParam(value = "year", required = false) String year,
                 @RequestParam(value = "budgetTemplate", required = false) String budgetTemplate,
                 @RequestParam(value = "budgetOwnerCode", required = false) String budgetOwnerCode,
                 @RequestParam(value = "versionType", required = false) String versionType,
                        @RequestParam(name = "businessZoneId", required = false) Long businessZoneId){
        // budgetYear wins when it has text; if it is null, empty or only whitespace, year is sent
        // instead. For example, budgetYear " " with year "Y" sends "Y", and if both are blank the
        // blank value of year is forwarded.
        return this.getBaseService().getDimensionData(StringUtils.isBlank(budgetYear)?year:budgetYear,budgetTemplate,budgetOwnerCode,versionType, businessZoneId);
    }

    @GetMapping("/requiredDimensionData")
    @Operation(summary = "维度数据源返回是否必填")
    public List<String> requiredDimensionData(@RequestParam(value = "year", required = false) String year,
                                    @RequestParam(value = "budgetTemplate", required = false) String budgetTemplate,
                                    @RequestParam(value = "budgetOwnerCode", required = false) String budgetOwnerCode,
                                    @RequestParam(value = "versionType", required = false) String versionType,
                                    @RequestParam(name = "businessZoneId", required = false) Long businessZoneId){
        // Unlike getDimensionData, only year is read here, with no budgetYear fallback, and
        // exactly four values are forwarded.
        return this.getBaseService().requiredDimensionData(year,budgetTemplate,budgetOwnerCode,versionType);
    }

    @GetMapping("/gsDimensionData")
    @Operation(summary = "维度数据源返回是否必填")
    public List<String> gsDimensionData(@RequestParam(value = "year", required = false) String year,
                                    @RequestParam(value = "budgetTemplate", required = false) String budgetTemplate,
                                    @RequestParam(value = "budgetOwnerCode", required = false) String budgetOwnerCode,
                                    @RequestParam(value = "versionType", required = false) String versionType,
                                    @RequestParam(name = "businessZoneId", required = false) Long businessZoneId){
        // Takes the same request parameters as requiredDimensionData but calls the service's
        // gsDimensionData.
        return this.getBaseService().gsDimensionData(year,budgetTemplate,budgetOwnerCode,versionType);
    }

    /**
     * The allocation template is written to the response by the service, so nothing is returned
     * and the client receives the file body directly.
     */
    @Operation(summary = "生成预算分配模板")
    @PostMapping("/export")
    @SysLog(title = "预算生成预算分配模板")
    public void exportToExcel(@RequestBody AllocationImportDTO allocationImportDTO, HttpServletResponse response){
        this.getBaseService().exportToExcel(allocationImportDTO,response);
    }

    /**
     * SysLog is set with backupFile = true here, unlike the export endpoint's annotation.
     */
    @Operation(summary = "导入预算分配模板")
    @PostMapping(value = "/import", consumes = MediaType.MULTIPART_FORM_DATA_VALUE)
    @SysLog(title = "预算导入预算分配模板", backupFile = true)
    public Result<BudgetAllBusinessVO> importToExcel(@RequestPart(name = "file") MultipartFile file,
                                            @RequestParam(name = "businessCode", required = false) String businessCode,
                                            @RequestParam(name = "hierarchyCode", required = false) String hierarchyCode,
                                            @RequestParam(name = "funcCode") String funcCode,
                                            @RequestParam(name = "year") String year,
                                            @RequestParam(name = "versionType") String versionType,
                                            @RequestParam(name = "budgetTemplate") String budgetTemplate,
                                            @RequestParam(name = "budgetOwner", required = false) String budgetOwner,
                                            @RequestParam(name = "remark", required = false) String remark,
                                            @RequestParam(name = "businessZoneId", required = false) Long businessZoneId,
                                            @RequestParam(name = "isAllCover", required = false) Boolean isAllCover){
        BudgetAllBusinessVO budgetAllBusinessVO;
        try {
            // The DTO is built from positional arguments, so their order must match the
            // constructor; the two null positions are left unset for an import, and isAllCover
            // (possibly null) is passed separately to the service.
            AllocationImportDTO allocationImportDTO = new AllocationImportDTO(hierarchyCode,year,budgetTemplate,versionType,null,budgetOwner,remark,null,funcCode, businessZoneId);
            // businessCode is optional and applied after construction.
            allocationImportDTO.setBusinessCode(businessCode);
            budgetAllBusinessVO = this.getBaseService().importToExcel(file,allocationImportDTO, isAllCover);
        } catch (Exception e) {
            log.error("预算分配导入异常: ", e);
            throw new BusinessException("-201",e.getMessage());
        }
        return Result.ofSuccess(budgetAllBusinessVO);
    }

    @Operation(summary = "导出数据核对")
    @PostMapping("/exportImportData")
    public void exportImportData(@RequestBody BudgetImportDataQueryDTO queryDTO, HttpServletResponse response){
        this.getBaseService().exportImportData(queryDTO,response);
    }

    @Operation(summary = "导出预算分配列表结果")
    @PostMapping("/exportSelectImportData")
    public void exportSelectImportData(@RequestBody BudgetImportDataQueryDTO queryDTO, HttpServletResponse response){
        this.getBaseService().exportSelectImportData(queryDTO,response);
    }

    @Operation(summary = "查询表头月份")
    @PostMapping("/selectTitle")
    public Result<List<BudgetTableHeader>> selectTitle(@RequestParam(name = "year")String year){
        return Result.ofSuccess(this.getBaseService().selectTitle(year));
    }

    @Operation(summary = "根据预算code查询预算分配数据")
    @PostMapping("/selectImportData")
    public Result<PageResult<BudgetImportData>> selectImportData(@RequestBody BudgetImportDataQueryDTO queryDTO){
        // The service's page result is converted by PageResult.restPage before being wrapped in
        // Result.
        return Result.ofSuccess(PageResult.restPage(this.getBaseService().selectImportData(queryDTO)));
    }

    @Operation(summary = "根据预算code查询预算分配合计")
    @PostMapping("/selectImportSum")
    public Result<BudgetImportData> selectImportSum(@RequestBody BudgetImportDataQueryDTO queryDTO){
        // Returns one BudgetImportData holding the totals for the same query filter, not a page.
        return Result.ofSuccess(this.getBaseService().selectImportSum(queryDTO));
    }

    @Operation(summary = "查询可用TS(批量调整弹窗数据列表)")
    @PostMapping("/selectAvailableTsPageList")
    public Result<PageResult<BudgetAvailableVO>> selectBudgetSelectorSource(@RequestBody BudgetImportDataQueryDTO queryDTO){
        // The handler name differs from its path /selectAvailableTsPageList; clients use the path.
        return Result.ofSuccess(PageResult.restPage(this.getBaseService().selectBudgetSelectorSource(queryDTO)));
    }

}
