/*
 * Exposes the sales promotion activity lifecycle under /salesPromotionActivity as thin REST
 * wrappers over the service from getBaseService(). It covers getting a new activity code, saving,
 * looking up burst-volume categories and specifications, downloading a store import template and
 * importing stores, viewing details, checking and saving modifications, and submitting. Each
 * handler that returns JSON wraps the service result in Result.ofSuccess. Bodies marked @Valid are
 * bean-validated before the service is called, so a constraint failure stops the request before it
 * reaches the service. The controller holds no state of its own.
 */
package com.renrelin.sip.tpm.activity.interfaces.web;

import com.renrelin.sip.base.controller.MyBaseController;
import com.renrelin.sip.model.Result;
import com.renrelin.sip.tpm.activity.application.SalesPromotionActivityApiService;
import com.renrelin.sip.tpm.activity.dto.CommonActivityApplyDTO;
import com.renrelin.sip.tpm.activity.dto.CommonActivityDetailDTO;
import com.renrelin.sip.tpm.activity.dto.SalesPromotionActivityDTO;
import com.renrelin.sip.tpm.activity.dto.SalesPromotionActivityModifyDTO;
import com.renrelin.sip.tpm.activity.dto.SalesPromotionBomBurstCategoryQueryDTO;
import com.renrelin.sip.tpm.activity.dto.SalesPromotionBomBurstSpecificationQueryDTO;
import com.renrelin.sip.tpm.activity.vo.ActivityModifyCheckVO;
import com.renrelin.sip.tpm.activity.vo.ActivityModifyResultVO;
import com.renrelin.sip.tpm.activity.vo.SalesPromotionActivityDetailVO;
import com.renrelin.sip.tpm.activity.vo.SalesPromotionBomBurstCategoryVO;
import com.renrelin.sip.tpm.activity.vo.SalesPromotionBomBurstSpecificationVO;
import com.renrelin.sip.tpm.activity.vo.SalesPromotionStoreImportVO;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.servlet.http.HttpServletResponse;
import jakarta.validation.Valid;

import java.util.List;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * 动销活动Controller
 */
@Tag(name = "动销活动相关")
@RestController
@Slf4j
@RequestMapping("/salesPromotionActivity")
public class SalesPromotionActivityController extends MyBaseController<SalesPromotionActivityApiService> {

    public SalesPromotionActivityController(Map<String, SalesPromotionActivityApiService> serviceImplMap) {
        // Spring supplies all SalesPromotionActivityApiService beans keyed by bean name, and the
        // base class receives them; every handler below uses only getBaseService().
        super(serviceImplMap);
    }

    @Operation(summary = "获取动销活动编码")
    @GetMapping("/getActivityCode")
    public Result<String> getActivityCode() {
        // A GET with no input; the code comes entirely from the service and is returned as a plain
        // string inside Result.
        return Result.ofSuccess(this.getBaseService().getActivityCode());
    }

    @Operation(summary = "保存动销活动")
    @PostMapping("/save")
    public Result<Long> save(@Valid @RequestBody SalesPromotionActivityDTO dto) {
        // A constraint violation on the DTO raises MethodArgumentNotValidException before this
        // line, so the service only sees bodies that pass validation. The Long it returns is
        // passed back unchanged.
        return Result.ofSuccess(this.getBaseService().save(dto));
    }

    @Operation(summary = "查询动销活动爆量品类")
    @PostMapping("/queryBomBurstCategories")
    public Result<List<SalesPromotionBomBurstCategoryVO>> queryBomBurstCategories(
            @Valid @RequestBody SalesPromotionBomBurstCategoryQueryDTO dto) {
        // Read-only lookup: the validated query goes to the service and its list is returned
        // unchanged inside Result.
        return Result.ofSuccess(this.getBaseService().queryBomBurstCategories(dto));
    }

    @Operation(summary = "查询动销活动爆量规格")
    @PostMapping("/queryBomBurstSpecifications")
    public Result<List<SalesPromotionBomBurstSpecificationVO>> queryBomBurstSpecifications(
            @Valid @RequestBody SalesPromotionBomBurstSpecificationQueryDTO dto) {
        // Mirrors the category lookup, with specification DTO and VO types.
        return Result.ofSuccess(this.getBaseService().queryBomBurstSpecifications(dto));
    }

    @Operation(summary = "导出动销活动食代说门店导入模板")
    @PostMapping("/exportStoreImportTemplate")
    public void exportStoreImportTemplate(HttpServletResponse response) {
        // No Result wrapper here, because the service writes the template into the response; any
        // exception propagates to Spring's error handling.
        this.getBaseService().exportStoreImportTemplate(response);
    }

    @Operation(summary = "导入动销活动食代说门店明细")
    @PostMapping("/importStore")
    public Result<List<SalesPromotionStoreImportVO>> importStore(
            @RequestPart("file") MultipartFile file,
            @RequestPart(value = "soldToCode", required = false) String soldToCode,
            @RequestPart(value = "chainCode", required = false) String chainCode
    ) {
        // All three values arrive as multipart parts. soldToCode and chainCode are optional and
        // are null when their parts are absent, so the service may receive either, both or neither
        // of them.
        return Result.ofSuccess(this.getBaseService().importStore(file, soldToCode, chainCode));
    }

    @Operation(summary = "查询动销活动详情")
    @PostMapping("/detail")
    public Result<SalesPromotionActivityDetailVO> detail(@Valid @RequestBody CommonActivityDetailDTO dto) {
        // Detail and the modify check take the same CommonActivityDetailDTO, so the same body
        // identifies the activity for both.
        return Result.ofSuccess(this.getBaseService().detail(dto));
    }

    @Operation(summary = "校验动销活动是否允许修改")
    @PostMapping("/modify/check")
    public Result<ActivityModifyCheckVO> checkModify(@Valid @RequestBody CommonActivityDetailDTO dto) {
        // Exposed separately from modify/save, so a client can ask whether a modification is
        // allowed before sending one.
        return Result.ofSuccess(this.getBaseService().checkModify(dto));
    }

    @Operation(summary = "保存动销活动修改")
    @PostMapping("/modify/save")
    public Result<ActivityModifyResultVO> modifySave(@Valid @RequestBody SalesPromotionActivityModifyDTO dto) {
        // Modifications use their own DTO type, SalesPromotionActivityModifyDTO, rather than the
        // DTO used by save.
        return Result.ofSuccess(this.getBaseService().modifySave(dto));
    }

    @Operation(summary = "提交动销活动")
    @PostMapping("/apply")
    public Result<Boolean> apply(@Valid @RequestBody CommonActivityApplyDTO dto) {
        // Only id and showMessage are read from the DTO and passed as separate arguments; no other
        // field of CommonActivityApplyDTO reaches the service.
        return Result.ofSuccess(this.getBaseService().apply(dto.getId(), dto.getShowMessage()));
    }
}
