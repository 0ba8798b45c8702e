/*
 * Declares a forecast workflow over Excel. exportTemplate writes a template to the servlet
 * response and importToExcel reads an uploaded MultipartFile against the same AllocationImportDTO
 * type. page, info and infoDataList then read stored versions and rows. generateActualGs takes
 * only a year and returns nothing.
 */
package com.renrelin.sip.tpm.budget.application;

import com.renrelin.sip.dataCenter.vo.CommonVO;
import com.renrelin.sip.tpm.budget.dto.AllocationImportDTO;
import com.renrelin.sip.tpm.budget.dto.BudgetForecastGsDTO;
import com.renrelin.sip.tpm.budget.dto.query.AllocationImportQueryDTO;
import com.renrelin.sip.tpm.budget.vo.BudgetAllBusinessVO;
import com.renrelin.sip.tpm.budget.vo.BudgetForecastGsVO;
import com.renrelin.sip.tpm.budget.vo.BudgetForecastGsVersionVO;
import com.renrelin.sip.vo.PageResult;

import jakarta.servlet.http.HttpServletResponse;

import java.util.List;
import java.util.Map;

import org.springframework.web.multipart.MultipartFile;

public interface BudgetForecastGsApiService {

    void exportTemplate(AllocationImportDTO allocationImportDTO, HttpServletResponse response);

    BudgetAllBusinessVO importToExcel(MultipartFile file, AllocationImportDTO allocationImportDTO);

    PageResult<BudgetForecastGsVersionVO> page(AllocationImportQueryDTO allocationImportQueryDTO);

    /**
     * Pages its result even though it is keyed by a single id; the DTO carries the remaining
     * criteria.
     */
    PageResult<BudgetForecastGsVO> info(Long id, BudgetForecastGsDTO budgetForecastGsDTO);

    /**
     * Groups CommonVO lists under String keys for one id.
     */
    Map<String, List<CommonVO>> infoDataList(Long id);

    void generateActualGs(String year);
}
