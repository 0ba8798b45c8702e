/*
 * Exposes the contract endpoints under /contract: listing, detail lookup, saving, logical
 * deletion, attachment changes, expense and accrual calculations, and Excel template or data
 * import and export. Every handler ends in one call to the ContractApiService that the base
 * controller's getBaseService() supplies. Only save adds logic of its own: for an existing id it
 * loads the stored contract and sends suspended contracts to an attachment-only update; otherwise
 * it runs bean validation groups before delegating. Most handlers wrap their result in
 * Result.ofSuccess, while export handlers write into the HttpServletResponse and return nothing.
 */
package com.renrelin.sip.contract.interfaces.web;

import com.renrelin.sip.annotation.SysLog;
import com.renrelin.sip.base.controller.MyBaseController;
import com.renrelin.sip.contract.application.ContractApiService;
import com.renrelin.sip.contract.domain.contract.entity.ContractInfo;
import com.renrelin.sip.contract.dto.ContractAttachmentFileDto;
import com.renrelin.sip.contract.dto.ContractDto;
import com.renrelin.sip.contract.dto.ContractInfoDto;
import com.renrelin.sip.contract.dto.ContractInsertGroup;
import com.renrelin.sip.contract.dto.ContractSalesTargetExportDto;
import com.renrelin.sip.contract.dto.ContractUpdateGroup;
import com.renrelin.sip.contract.dto.query.ContractAccrualListQuery;
import com.renrelin.sip.contract.dto.query.ContractAccrualListQueryNoPage;
import com.renrelin.sip.contract.dto.query.ContractListQuery;
import com.renrelin.sip.contract.dto.query.ContractTermsCostQueryDto;
import com.renrelin.sip.contract.enums.ContractStatusEnum;
import com.renrelin.sip.contract.enums.OperationTypeEnum;
import com.renrelin.sip.contract.vo.ContractAccrualReportVO;
import com.renrelin.sip.contract.vo.ContractInfoListVO;
import com.renrelin.sip.contract.vo.ContractRebateManualConfirmVo;
import com.renrelin.sip.contract.vo.ContractSalesTargetVO;
import com.renrelin.sip.contract.vo.ContractTermRangeVO;
import com.renrelin.sip.contract.vo.ContractTermsCostExcelVO;
import com.renrelin.sip.model.Result;
import com.renrelin.sip.utils.Asserts;
import com.renrelin.sip.validation.ValidationUtil;
import com.renrelin.sip.vo.PageResult;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.servlet.http.HttpServletResponse;

import java.util.List;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * 合同相关
 */
@Slf4j
@RestController
@RequestMapping(value = "/contract")
@Tag(name = "合同相关")
public class ContractInfoController extends MyBaseController<ContractApiService> {

    /**
     * Spring fills this map with the ContractApiService beans keyed by bean name, and the base
     * class stores it; getBaseService() then supplies the service that every handler below calls.
     */
    public ContractInfoController(Map<String, ContractApiService> serviceImplMap) {
        super(serviceImplMap);
    }

    @Operation(summary = "分页查询合同列表")
    @PostMapping(value = "/pageList")
    public Result<PageResult<ContractInfoListVO>> pageList(@RequestBody ContractListQuery contractListQuery) {
        // The service's paged query result goes through PageResult.restPage before it is wrapped
        // as a success Result.
        return Result.ofSuccess(PageResult.restPage(getBaseService().pageList(contractListQuery)));
    }

    @Operation(summary = "新增合同info")
    @SysLog(title = "合同/经销商返利 新增 修改")
    @PostMapping(value = "/save")
    public Map<String, Object> save(@RequestBody ContractDto contractDto) {
        // The body must carry contractInfo, because its id decides whether the request is treated
        // as a new contract (null id) or an existing one.
        ContractInfoDto contractInfo = contractDto.getContractInfo();
        //后台保险 判断 单据是否是暂停状态 暂停状态只能修改附件
        if (contractInfo.getId() != null) {
            // For an existing id, the stored contract is loaded first so that its current status,
            // not the status sent by the client, controls the path taken.
            ContractInfo info = this.getBaseService().queryContractInfoById(contractInfo.getId());
            // An id that matches no stored contract is rejected here with 数据不存在, before
            // info.getStatus() is read.
            Asserts.fail(info == null, "数据不存在");
            // The status comparison ignores case. A suspended contract returns right away from
            // updateAttachmentFile, so validation and the full save below are skipped, and only
            // attachment data from the DTO is handled on that path.
            if (StringUtils.equalsIgnoreCase(info.getStatus(), ContractStatusEnum.SUSPEND.getCode())) {
                return this.getBaseService().updateAttachmentFile(contractDto);
            }
        }
        // The insert group runs when operationType matches the INSERT code (ignoring case) or when
        // there is no id. For example, operationType null with id null runs only this group.
        if (StringUtils.equalsIgnoreCase(OperationTypeEnum.INSERT.getCode(), contractDto.getOperationType()) || contractInfo.getId() == null) {
            ValidationUtil.validate(contractDto, ContractInsertGroup.class);
        }
        // The update group runs when operationType matches UPDATE or an id is present. The two
        // checks are independent, so a request with operationType INSERT and id 5 runs both the
        // insert and the update group.
        if (StringUtils.equalsIgnoreCase(OperationTypeEnum.UPDATE.getCode(), contractDto.getOperationType()) || contractInfo.getId() != null) {
            ValidationUtil.validate(contractDto, ContractUpdateGroup.class);
        }
        // Reached only after validation. The service's map is returned as is, without the Result
        // wrapper the other handlers use.
        return this.getBaseService().save(contractDto);
    }

    @Operation(summary = "合同info详细信息")
    @GetMapping(value = "/{id}")
    public Result<ContractDto> contractInfoDetail(@PathVariable(value = "id") Long id) {
        // The id comes from the URL path, and the service's full ContractDto is wrapped as a
        // success.
        return Result.ofSuccess(getBaseService().queryInfoById(id));
    }

    @Operation(summary = "合同info详细信息")
    @GetMapping(value = "/queryByKacCode/{kacCode}")
    public Result<ContractDto> queryByKacCode(@PathVariable(value = "kacCode") String kacCode) {
        // Looks up a contract by the kacCode path segment instead of by numeric id.
        return Result.ofSuccess(getBaseService().queryByKacCode(kacCode));
    }

    @Operation(summary = "合同info, 逻辑删除")
    @SysLog(title = "合同/经销商返利 删除")
    @PostMapping(value = {"/delete/{id}"})
    public Boolean deleteINfo(@PathVariable("id") Long id) {
        // Returns the service's Boolean directly, without a Result wrapper.
        return getBaseService().logicDelete(id);
    }

    @Operation(summary = "删除合同的附件")
    @SysLog(title = "合同/经销商返利 删除附件")
    @PostMapping(value = {"/delete/attachmentFile"})
    public Result<Boolean> deleteAttachmentFile(@RequestBody ContractAttachmentFileDto contractAttachmentFileDto) {
        // Removes an attachment described by the request body; the Boolean outcome comes from the
        // service.
        return Result.ofSuccess(getBaseService().deleteAttachmentFile(contractAttachmentFileDto));
    }

    @Operation(summary = "新增合同的附件")
    @SysLog(title = "合同/经销商返利 新增附件")
    @PostMapping(value = {"/add/attachmentFile"})
    public Result<Boolean> addAttachmentFile(@RequestBody ContractAttachmentFileDto contractAttachmentFileDto) {
        // Adds an attachment described by the request body, through the same DTO type as the
        // delete endpoint.
        return Result.ofSuccess(getBaseService().addAttachmentFile(contractAttachmentFileDto));
    }


    @Operation(summary = "合同费预估计算")
    @GetMapping(value = {"/calcContractExpense"})
    public Result<Boolean> calcContractExpense(@RequestParam(value = "kacCode", required = false) String kacCode,
                                               @RequestParam(value = "yearMonth", required = false) Integer yearMonth) {
        // Both query parameters are optional, so null kacCode or yearMonth is passed on unchanged;
        // how an absent value limits the calculation is left to the service.
        return Result.ofSuccess(getBaseService().calcContractExpense(kacCode, yearMonth));
    }

    @Operation(summary = "合同费预估计算_GAP")
    @GetMapping(value = {"/calcContractExpenseGap"})
    public Result<Boolean> calcContractExpenseGap(@RequestParam(value = "kacCode", required = false) String kacCode,
                                               @RequestParam(value = "yearMonth", required = false) Integer yearMonth) {
        // The GAP variant takes the same optional kacCode and yearMonth and passes them on the
        // same way.
        return Result.ofSuccess(getBaseService().calcContractExpenseGap(kacCode, yearMonth));
    }

    @Operation(summary = "经销商返利申请 中人工确认导出模板")
    @PostMapping(value = "/rebateManualConfirm/export")
    public void rebateManualConfirmExport(HttpServletResponse res) {
        // Takes no input; the template is written straight into the response, so the method
        // returns nothing.
        getBaseService().rebateManualConfirmExport(res);
    }

    @Operation(summary = "经销商返利申请 中人工确认导入数据，后端不保存，只返回数据")
    @PostMapping(value = "/rebateManualConfirm/import")
    public Result<List<ContractRebateManualConfirmVo>> rebateManualConfirmImport(@RequestParam MultipartFile file) {
        // The uploaded file is parsed by the service and the rows come back to the caller without
        // being stored.
        return Result.ofSuccess(getBaseService().rebateManualConfirmImport(file));
    }

    @Operation(summary = "经销商返利申请条款固定金额 中导出模板")
    @PostMapping(value = "/contractTermsCost/export")
    public void contractTermsExport(@RequestBody ContractTermsCostQueryDto contractTermsCostQueryDto, HttpServletResponse res) {
        // Writes the fixed-amount terms template for the given query into the response.
        getBaseService().contractTermsExport(contractTermsCostQueryDto, res);
    }

    @Operation(summary = "经销商返利申请条款固定金额 中导入数据，后端不保存，只返回数据")
    @PostMapping(value = "/contractTermsCost/import")
    public Result<List<ContractTermsCostExcelVO>> contractTermsCostImport(@RequestParam MultipartFile file) {
        // Parses an uploaded fixed-amount terms file and returns the rows without saving them.
        return Result.ofSuccess(getBaseService().contractTermsCostImport(file));
    }

    @Operation(summary = "经销商返利申请条款固定金额 中导出数据")
    @PostMapping(value = "/contractTermsCost/exportAll")
    public void contractTermsExportALL(@RequestBody ContractTermsCostQueryDto contractTermsCostQueryDto, HttpServletResponse res) {
        // Takes the same query DTO as the template export but goes to the exportAll service
        // method, which writes the full data set into the response.
        getBaseService().contractTermsExportALL(contractTermsCostQueryDto, res);
    }

    @Operation(summary = "分页查询计提报告New")
    @PostMapping(value = "/accrualReport/pageList")
    public Result<ContractAccrualReportVO> accrualReportListNew(@RequestBody ContractAccrualListQuery query) {
        // Paged accrual report query; the service returns one ContractAccrualReportVO rather than
        // a PageResult.
        return Result.ofSuccess(getBaseService().accrualReportListNew(query));
    }

    @Operation(summary = "分页查询计提导出New")
    @PostMapping(value = "/accrualReport/export")
    public void accrualReportExport(@RequestBody ContractAccrualListQueryNoPage query, HttpServletResponse res) {
        // Export uses the no-page query type, so the rows written to the response are not split
        // into pages.
        getBaseService().accrualReportExport(query, res);
    }

    @Operation(summary = "年度合同申请 中销额目标导出模板")
    @PostMapping(value = "/contractSalesTarget/export")
    public void contractSalesTargetExport(HttpServletResponse res, @RequestBody ContractSalesTargetExportDto query) {
        // Writes the sales target template into the response, using the parameters in the request
        // body.
        getBaseService().contractSalesTargetExport(res, query);
    }

    @Operation(summary = "年度合同申请 中销额目标导入数据，后端不保存，只返回数据")
    @PostMapping(value = "/contractSalesTarget/import")
    public Result<List<ContractSalesTargetVO>> contractSalesTargetImport(@RequestParam MultipartFile file, @RequestParam String customerGroupCode) {
        // Both the file and customerGroupCode are required request parameters, and the parsed rows
        // are returned without being stored.
        return Result.ofSuccess(getBaseService().contractSalesTargetImport(file, customerGroupCode));
    }

    @Operation(summary = "经销商条件返利列表导出")
    @PostMapping(value = "/rebate/export")
    public void rebateExport(@RequestBody ContractListQuery contractQuery, HttpServletResponse res) {
        // Reuses the contract list query type to select the rebate rows written into the response.
        getBaseService().rebateExport(contractQuery, res);
    }

    @Operation(summary = "经销商条件业绩目标导入")
    @PostMapping(value = "/materialScope/salesTarget/import")
    public Result<ContractTermRangeVO> materialScopeSalesTargetImport(@RequestParam MultipartFile file) {
        // Parses an uploaded performance target file into a ContractTermRangeVO and returns it.
        return Result.ofSuccess(getBaseService().materialScopeSalesTargetImport(file));
    }

    @Operation(summary = "经销商条件业绩目标导出")
    @PostMapping(value = "/materialScope/salesTarget/export")
    public void materialScopeSalesTargetExport(HttpServletResponse response) {
        // Writes the performance target template into the response without any query input.
        getBaseService().materialScopeSalesTargetExport(response);
    }

    @Operation(summary = "经销商条件业绩目标导入")
    @PostMapping(value = "/materialScope/calcRebate/import")
    public Result<ContractTermRangeVO> materialScopeCalcRebateImport(@RequestParam MultipartFile file) {
        // Same response type as the sales target import, but parsed by the calcRebate service
        // method.
        return Result.ofSuccess(getBaseService().materialScopeCalcRebateImport(file));
    }

    @Operation(summary = "经销商条件计算条件返利导出")
    @PostMapping(value = "/materialScope/calcRebate/export")
    public void materialScopeCalcRebateExport(HttpServletResponse response) {
        // Writes the conditional rebate calculation template into the response.
        getBaseService().materialScopeCalcRebateExport(response);
    }

    @Operation(summary = "guideline计算综合费比当月or未来月accrual")
    @GetMapping(value = {"/calcGuidelineAccrual"})
    public Result<Boolean> calcGuidelineAccrual(@RequestParam(value = "kacCode", required = false) String kacCode,
                                                @RequestParam(value = "yearMonth", required = false) Integer yearMonth) {
        // kacCode and yearMonth are optional here too and may reach the service as null.
        return Result.ofSuccess(getBaseService().calcGuidelineAccrual(kacCode, yearMonth));
    }

    @Operation(summary = "人工确认计算触发")
    @PostMapping(value = {"/calcManualConfirmAccrual"})
    public Result<Boolean> calcManualConfirmAccrual() {
        // Takes no parameters, so the scope of the manual confirmation calculation is decided
        // entirely by the service.
        return Result.ofSuccess(getBaseService().calcManualConfirmAccrual());
    }
}
