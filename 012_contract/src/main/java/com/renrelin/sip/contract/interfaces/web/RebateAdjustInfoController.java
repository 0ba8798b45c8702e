/*
 * Exposes REST endpoints under rebateAdjustInfo for manual rebate adjustments: paged listing,
 * saving, template export, file import, detail, logical delete, submit, revoke, version history
 * and an accrual update. Every handler forwards its input to the RebateAdjustApiService returned
 * by getBaseService(). That service comes from the bean map given to the constructor. Only save
 * and the status list contain logic of their own: save chooses validation groups before it calls
 * the service, and the status list filters and translates enum values. The mutating endpoints also
 * carry @SysLog titles.
 */
package com.renrelin.sip.contract.interfaces.web;

import com.renrelin.sip.annotation.SysLog;
import com.renrelin.sip.base.controller.MyBaseController;
import com.renrelin.sip.contract.application.RebateAdjustApiService;
import com.renrelin.sip.contract.dto.ContractInsertGroup;
import com.renrelin.sip.contract.dto.ContractUpdateGroup;
import com.renrelin.sip.contract.dto.RebateAdjustDto;
import com.renrelin.sip.contract.dto.RebateAdjustInfoDto;
import com.renrelin.sip.contract.dto.query.RebateAdjustListQuery;
import com.renrelin.sip.contract.enums.OperationTypeEnum;
import com.renrelin.sip.contract.enums.RebateAdjustEnum;
import com.renrelin.sip.contract.vo.DataSupportVO;
import com.renrelin.sip.contract.vo.RebateAdjustListVO;
import com.renrelin.sip.contract.vo.RebateAdjustTermsExcelVO;
import com.renrelin.sip.contract.vo.VersionVO;
import com.renrelin.sip.i18n.I18nUtil;
import com.renrelin.sip.model.Result;
import com.renrelin.sip.validation.ValidationUtil;
import com.renrelin.sip.vo.PageResult;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.servlet.http.HttpServletResponse;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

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

@Tag(name = "返利人工调整")
@Slf4j
@RestController
@RequestMapping("rebateAdjustInfo")
public class RebateAdjustInfoController extends MyBaseController<RebateAdjustApiService> {

    /**
     * Spring fills this map with every RebateAdjustApiService bean, keyed by bean name, and it is
     * passed unchanged to MyBaseController.
     */
    public RebateAdjustInfoController(Map<String, RebateAdjustApiService> serviceImplMap) {
        super(serviceImplMap);
    }

    @Operation(summary = "分页查询返利人工调整列表")
    @PostMapping("/pageList")
    public Result<PageResult<RebateAdjustListVO>> pageList(@RequestBody RebateAdjustListQuery query) {
        // The service's page is converted by PageResult.restPage before it is wrapped as a success
        // Result.
        return Result.ofSuccess(PageResult.restPage(getBaseService().pageList(query)));
    }

    @Operation(summary = "新增返利人工调整info")
    @SysLog(title = "经销商返利人工调整 新增")
    @PostMapping("/save")
    public Map<String, Object> save(@RequestBody RebateAdjustDto rebateAdjustDto) {
        RebateAdjustInfoDto rebateAdjustInfoDto = rebateAdjustDto.getRebateAdjustInfo();
        // A SUSPEND status, compared ignoring case, returns at once: only updateAttachmentFile
        // runs, and neither group validation nor the full save happens.
        if ( StringUtils.equalsIgnoreCase(rebateAdjustDto.getRebateAdjustInfo().getStatus(), RebateAdjustEnum.SUSPEND.getCode())){
            return getBaseService().updateAttachmentFile(rebateAdjustInfoDto);
        }

        // Insert-group checks run when the operation type is INSERT or the info has no id. Because
        // equalsIgnoreCase is null-safe, a missing operation type falls back to the id test. For
        // example, an operation type of null with an id of null triggers insert validation only.
        if (StringUtils.equalsIgnoreCase(OperationTypeEnum.INSERT.getCode(), rebateAdjustDto.getOperationType())
                || rebateAdjustInfoDto.getId() == null) {
            ValidationUtil.validate(rebateAdjustDto, ContractInsertGroup.class);
        }
        // This condition and the one above can both hold. For example, an operation type of INSERT
        // with an id of 12 matches both, so the insert and update groups are both validated before
        // saving.
        if (StringUtils.equalsIgnoreCase(OperationTypeEnum.UPDATE.getCode(), rebateAdjustDto.getOperationType())
                || rebateAdjustInfoDto.getId() != null) {
            ValidationUtil.validate(rebateAdjustDto, ContractUpdateGroup.class);
        }
        // Runs after the group checks above, and the service's map becomes the response body as
        // is.
        return getBaseService().save(rebateAdjustDto);
    }

    @Operation(summary = "模板下载导出")
    @PostMapping("/export")
    public void export(HttpServletResponse response) {
        getBaseService().export(response);
    }

    @Operation(summary = "返利人工调整导入数据，后端不保存，只返回数据")
    @PostMapping("/import")
    public Result<List<RebateAdjustTermsExcelVO>> importRebateAdjustTerms(@RequestParam MultipartFile file){
        // The rows parsed from the uploaded file come back wrapped in a success Result.
        return Result.ofSuccess(getBaseService().importRebateAdjustTerms(file));
    }

    @Operation(summary = "合同info详细信息")
    @GetMapping("/{id}")
    public Result<RebateAdjustDto> rebateAdjustInfoDetail(@PathVariable(value = "id") Long id){
        return Result.ofSuccess(getBaseService().queryInfoById(id));
    }


    @Operation(summary = "经销商返利人工调整 删除 逻辑删除")
    @SysLog(title = "经销商返利人工调整 删除")
    @PostMapping("/delete/{id}")
    public Boolean deleteINfo(@PathVariable(value = "id") Long id) {
        // Returns the service's boolean directly rather than a Result, unlike the paging and
        // detail endpoints.
        return getBaseService().logicDelete(id);
    }

    @Operation(summary = "人工调整 审批状态列表")
    @GetMapping(value = "/rebateAdjustStatusList")
    public List<DataSupportVO> rebateAdjustStatusList() {
        // Builds the status options from RebateAdjustEnum. It drops the Deleted, Revoke and
        // SUSPEND codes and resolves each remaining message key through I18nUtil.
        return Arrays.stream(RebateAdjustEnum.values())
                .filter( item -> !(item.getCode().equals("Deleted") || item.getCode().equals("Revoke") || item.getCode().equals(RebateAdjustEnum.SUSPEND.getCode()) ))
                .map(item->new DataSupportVO(item.getCode(),I18nUtil.getMessage(item.getMessage()))).collect(Collectors.toList());
    }


    @Operation(summary = "提交")
    @SysLog(title = "经销商返利人工调整 提交审批")
    @PostMapping("/submit/{id}")
    public boolean rebateAdjustInfoSubmit(@PathVariable(value = "id") Long id) {
        // Submission is delegated to contractInfoSubmit, and the path id is passed through without
        // checks here.
        return getBaseService().contractInfoSubmit(id);
    }

    @Operation(summary = "撤销")
    @SysLog(title = "经销商返利人工调整 撤销审批")
    @PostMapping("/revoke/{id}")
    public boolean paymentStatusRevoke(@PathVariable(value = "id") Long id) {
        return getBaseService().changeStatusRevoke(id);
    }

    @Operation(summary = "版本记录列表")
    @PostMapping("/versionList/{id}")
    public List<VersionVO> versionList(@PathVariable(value = "id") Long id){
        return getBaseService().versionList(id);
    }

    @Operation(summary = "人工调整更新预提表")
    @PostMapping("/manualAdjust")
    public Result<Boolean> manualAdjust(@RequestParam(value = "adjustCode", required = false) String adjustCode,
                                        @RequestParam(value = "id", required = false) Long id){
        // Both parameters are optional, so either adjustCode or id may reach the service as null.
        return Result.ofSuccess(getBaseService().manualAdjust(adjustCode, id));
    }
}
