/*
 * Exposes the lump-sum (fixed fee) application endpoints under /contract/lumpsum for both
 * contracts and distributor rebates, and forwards each call to ContractLumpSumApiService. The work
 * done here is limited to checking and shaping requests. The save method branches on status and
 * contract type before it picks a validation group. The status list filters enum values and
 * translates them, and the import endpoint turns raw form fields into a DTO.
 */
package com.renrelin.sip.contract.interfaces.web;

import com.renrelin.sip.annotation.SysLog;
import com.renrelin.sip.base.controller.MyBaseController;
import com.renrelin.sip.contract.application.ContractLumpSumApiService;
import com.renrelin.sip.contract.domain.contract.entity.ContractLumpsumInfo;
import com.renrelin.sip.contract.dto.ContractLumpsumDto;
import com.renrelin.sip.contract.dto.ContractLumpsumGroup;
import com.renrelin.sip.contract.dto.ContractLumpsumInfoDto;
import com.renrelin.sip.contract.dto.ContractLumpsumTermsExportDTO;
import com.renrelin.sip.contract.dto.RebateLumpsumGroup;
import com.renrelin.sip.contract.dto.query.ContractLumpsumQueryDTO;
import com.renrelin.sip.contract.enums.ContractLumpSumStatusEnum;
import com.renrelin.sip.contract.enums.KacTypeEnum;
import com.renrelin.sip.contract.vo.vo.ContractLumpsumInfoVO;
import com.renrelin.sip.contract.vo.ContractLumpsumTermsVo;
import com.renrelin.sip.contract.vo.ContractLumpsumVo;
import com.renrelin.sip.dataCenter.vo.CommonVO;
import com.renrelin.sip.i18n.I18nUtil;
import com.renrelin.sip.model.Result;
import com.renrelin.sip.utils.Asserts;
import com.renrelin.sip.validation.ValidationUtil;
import com.renrelin.sip.vo.PageResult;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.servlet.http.HttpServletResponse;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.http.MediaType;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * <p>
 * 合同/经销商 固定费用申请
 * </p>
 *
 */
@Slf4j
@Tag(name = "返利/合同固定费用申请")
@RestController
@RequestMapping("/contract/lumpsum")
public class ContractLumpsumController extends MyBaseController<ContractLumpSumApiService> {

    /**
     * Spring injects every ContractLumpSumApiService bean as a map keyed by bean name. The map is
     * handed to the base class, and each endpoint reaches its service only through
     * getBaseService().
     */
    public ContractLumpsumController(Map<String, ContractLumpSumApiService> lumpSumApiServiceMap) {
        super(lumpSumApiServiceMap);
    }

    /**
     * 固定合同保存--合同
     */
    @Operation(summary = "新增或修改固定合同信息")
    @SysLog(title = "合同/经销商返利 固定费用新增")
    @PostMapping("/save")
    public ContractLumpsumInfo save(@RequestBody ContractLumpsumDto contractLumpsumDto) {

        ContractLumpsumInfoDto contractLumpsumInfo = contractLumpsumDto.getContractLumpsumInfo();
        // A suspended record takes a shortcut: when the status code matches SUSPEND, ignoring
        // case, only its attachment files are updated through updateAttachmentFile. None of the
        // checks below run, so a suspended request with an unknown kac type still goes through.
        if (contractLumpsumInfo != null && StringUtils.equalsIgnoreCase(contractLumpsumInfo.getStatus(), ContractLumpSumStatusEnum.SUSPEND.getCode())) {
            return getBaseService().updateAttachmentFile(contractLumpsumDto);
        }
        // The null check sits after the suspend branch, which tolerates a null info, and before
        // getKacType is read on the next line.
        Asserts.fail(contractLumpsumInfo == null, "Contract LumpSum Info不能为空");
        // The kac type must resolve to a known KacTypeEnum code, so a null or unrecognised code
        // gets this message.
        Asserts.fail(KacTypeEnum.getByCode(contractLumpsumInfo.getKacType()) == null, "合同类型不能为空");
        // Bean validation is scoped by group: a distributor rebate is checked against
        // RebateLumpsumGroup and a KA contract against ContractLumpsumGroup. The code comparison
        // here is case-sensitive, unlike the status check above. Any other known kac type reaches
        // save with no group validation.
        if (KacTypeEnum.DT_REBATE.getCode().equals(contractLumpsumInfo.getKacType())) {
            ValidationUtil.validate(contractLumpsumDto, RebateLumpsumGroup.class);
        }
        if (KacTypeEnum.KA_CONTRACT.getCode().equals(contractLumpsumInfo.getKacType())) {
            ValidationUtil.validate(contractLumpsumDto, ContractLumpsumGroup.class);
        }
        return getBaseService().save(contractLumpsumDto);
    }

    @Operation(summary = "分页查询固定费用申请列表")
    @PostMapping("/pageList")
    public Result<PageResult<ContractLumpsumVo>> pageList(@RequestBody ContractLumpsumQueryDTO query) {
        // Unlike the other endpoints in this controller, the service's page is converted with
        // PageResult.restPage and wrapped in a success Result.
        return Result.ofSuccess(PageResult.restPage(getBaseService().pageList(query)));
    }

    @Operation(summary = "固定合同info详细信息")
    @GetMapping("info/{id}")
    public Result<ContractLumpsumInfoVO> info(@PathVariable("id") Long id) {
        return Result.ofSuccess(getBaseService().queryInfoById(id));
    }


    /**
     * 合同/经销商固定费用 逻辑删除
     *
     * @param id
     */
    @Operation(summary = "合同/经销商返利 固定费用逻辑删除")
    @SysLog(title = "合同/经销商返利 固定费用删除")
    @PostMapping("/deleteInfo/{id}")
    public Boolean deleteInfo(@PathVariable("id")Long id) {
        return getBaseService().deleteInfo(id);
    }

    /**
     * 固定合同状态
     */
    @Operation(summary = "固定合同审批状态列表")
    @GetMapping("/contractStatusList")
    public List<CommonVO> contractStatusList() {
        // Builds the status options from every ContractLumpSumStatusEnum value except SUSPEND.
        // Each option keeps the raw code as its value and resolves its message key through
        // I18nUtil.
        return Arrays.stream(ContractLumpSumStatusEnum.values())
                .filter(item -> !item.getCode().equals(ContractLumpSumStatusEnum.SUSPEND.getCode()))
                .map(item -> new CommonVO(item.getCode(), I18nUtil.getMessage(item.getMessage())))
                .collect(Collectors.toList());
    }

    @Operation(summary = "合同/经销商返利 固定费用提交审批")
    @SysLog(title = "合同/经销商返利 固定费用提交审批")
    @PostMapping("/apply/{id}")
    public Boolean apply(@PathVariable("id")Long id) {
        return getBaseService().apply(id);
    }

    @Operation(summary = "合同/经销商返利 固定费用撤销审批")
    @SysLog(title = "合同/经销商返利 固定费用撤销审批")
    @PostMapping("/revoke/{id}")
    public Boolean revoke(@PathVariable("id")Long id) {
        return getBaseService().revoke(id);
    }


    @Operation(summary = "获取可以申请的合同信息")
    @PostMapping("/canApplyContractLumpsumInfo")
    public List<ContractLumpsumInfoVO> canApplyContractLumpsumInfo(@RequestBody ContractLumpsumTermsExportDTO dto) {
        // exportTemplate marks the same DTO type with @Validated, but this endpoint does not, so
        // the two required fields are checked by hand. StringUtils.isEmpty treats both null and an
        // empty string as missing.
        Asserts.fail(StringUtils.isEmpty(dto.getKacCode()), "合同编码不能为空");
        Asserts.fail(StringUtils.isEmpty(dto.getKacType()), "合同类型不能为空");
        return getBaseService().canApplyContractLumpsumInfo(dto);
    }

    /**
     * 导出 费用信息模板
     *
     * @param dto
     */
    @Operation(summary = "导出费用信息模板")
    @PostMapping("/exportTemplate")
    public void exportTemplate(@RequestBody @Validated ContractLumpsumTermsExportDTO dto, HttpServletResponse response) {
        getBaseService().exportTemplate(dto, response);
    }

    /**
     * 导入
     *
     * @param file
     */
    @Operation(summary = "导入模板")
    @PostMapping(value = "/importData", consumes = MediaType.MULTIPART_FORM_DATA_VALUE)
    public List<ContractLumpsumTermsVo> importData(@RequestParam(name = "startDate") String startDate,
                                                   @RequestParam(name = "endDate") String endDate,
                                                   @RequestParam(name = "termsCode") String termsCode,
                                                   @RequestParam(value = "file") MultipartFile file) {
        // The form fields are copied into the same DTO type that exportTemplate uses, so the
        // service receives a single object.
        ContractLumpsumTermsExportDTO dto = new ContractLumpsumTermsExportDTO();
        // LocalDate.parse accepts only ISO-8601 year-month-day text; anything else throws
        // DateTimeParseException before the service is called. Nothing here checks that start
        // comes before end.
        dto.setStartDate(LocalDate.parse(startDate));
        dto.setEndDate(LocalDate.parse(endDate));
        dto.setTermsCode(termsCode);
        dto.setFile(file);
        return getBaseService().importData(dto);
    }
}
