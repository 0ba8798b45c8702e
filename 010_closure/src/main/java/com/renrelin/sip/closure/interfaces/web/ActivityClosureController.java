/*
 * Exposes the HTTP endpoints for activity closure under /activityClosure/. They cover finding
 * closable activity items and execution records, splitting an item by month and then by product,
 * computing item costs, saving closures, and exporting or importing Excel templates. Each handler
 * delegates to the ActivityClosureService that getBaseService() returns, which comes from the
 * name-keyed service map passed to the constructor. Validation, where present, runs through
 * Asserts.fail before the service call. Most results are wrapped in Result.ofSuccess, but the two
 * export endpoints write to the HttpServletResponse and return nothing. The product split needs
 * the month split rows sent in its query.
 */
package com.renrelin.sip.closure.interfaces.web;

import com.alibaba.fastjson.JSON;
import com.renrelin.sip.annotation.SysLog;
import com.renrelin.sip.base.controller.MyBaseController;
import com.renrelin.sip.closure.domain.closure.service.ActivityClosureService;
import com.renrelin.sip.closure.dto.ActivityClosureSaveDTO;
import com.renrelin.sip.closure.dto.ActivityClosureSaveResp;
import com.renrelin.sip.closure.dto.CalculateItemTsDTO;
import com.renrelin.sip.closure.dto.CalculateItemTsResp;
import com.renrelin.sip.closure.dto.ClosureItemStoreSyncImportResp;
import com.renrelin.sip.closure.dto.query.ActivityClosureDetailQuery;
import com.renrelin.sip.closure.dto.query.ActivityClosureItemTemplateQuery;
import com.renrelin.sip.closure.dto.query.ActivityClosureSkuSplitQuery;
import com.renrelin.sip.closure.dto.query.ActivityClosureSplitQuery;
import com.renrelin.sip.closure.dto.query.ActivityExecuteListQuery;
import com.renrelin.sip.closure.enums.ClosureStatusEnum;
import com.renrelin.sip.closure.vo.ActivityClosureApplyVO;
import com.renrelin.sip.closure.vo.ActivityClosureInfoVO;
import com.renrelin.sip.closure.vo.ActivityClosureItemApplyVO;
import com.renrelin.sip.closure.vo.ActivityClosureSplitApplyVO;
import com.renrelin.sip.closure.vo.ActivityExecuteApplyVO;
import com.renrelin.sip.closure.vo.excel.ActivityClosureItemExcelVO;
import com.renrelin.sip.model.Result;
import com.renrelin.sip.tpm.activity.dto.query.NeedClosureActivityItemQuery;
import com.renrelin.sip.utils.Asserts;
import com.renrelin.sip.vo.PageResult;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * <p>
 * 活动结案单据表 前端控制器
 * </p>
 *
 */
@Tag(name = "活动结案相关")
@Slf4j
@RestController
@RequestMapping("/activityClosure/")
public class ActivityClosureController extends MyBaseController<ActivityClosureService> {


    /**
     * Spring fills a Map<String, T> constructor parameter with every bean of that type, keyed by
     * bean name. The map goes to MyBaseController, and each handler reads its service through
     * getBaseService().
     */
    public ActivityClosureController(Map<String, ActivityClosureService> serviceImplMap) {
        super(serviceImplMap);
    }

    /**
     * 获取申请结案明细
     */
    @Operation(summary = "获取申请结案详情")
    @PostMapping("/getClosureDetail")
    public Result<ActivityClosureApplyVO> getClosureDetail(@RequestBody ActivityClosureDetailQuery query) {
        return Result.ofSuccess(this.getBaseService().getClosureDetail(query));
    }

    /**
     * 查询可结案明细列表
     */
    @Operation(summary = "查询可结案列表")
    @PostMapping("/queryNeedClosureActivityItemPage")
    public Result<PageResult<ActivityClosureItemApplyVO>> queryNeedClosureActivityItemPage(@RequestBody NeedClosureActivityItemQuery query) {
        return Result.ofSuccess(this.getBaseService().queryNeedClosureActivityItem(query));
    }

    @Operation(summary = "获取终端执行明细列表")
    @PostMapping("/getExecListByActivityItemCode")
    public Result<List<ActivityExecuteApplyVO>> getExecListByActivityItemCode(@RequestBody ActivityClosureSplitQuery query) {
        return Result.ofSuccess(this.getBaseService().getExecListByActivityItemCode(query));
    }

    @Operation(summary = "导出门店清单导入模板")
    @PostMapping("/exportStoreImportTemplate")
    public void exportStoreImportTemplate(@RequestBody ActivityClosureSplitQuery query, HttpServletResponse response) {
        // The code check runs before the service writes the template to the response.
        // StringUtils.isBlank treats null, "" and whitespace-only codes the same.
        Asserts.fail(StringUtils.isBlank(query.getActivityItemCode()), "ERROR-活动明细编码不能为空");
        this.getBaseService().exportStoreImportTemplate(query, response);
    }

    @Operation(summary = "门店清单导入")
    @PostMapping(value = "/importStoreList", consumes = MediaType.MULTIPART_FORM_DATA_VALUE)
    public Result<ClosureItemStoreSyncImportResp> importStoreList(@RequestPart(name = "file") MultipartFile file,
                                                              @RequestParam(name = "projectCode", required = true) String projectCode,
                                                              @RequestParam(name = "activityCode", required = true) String activityCode,
                                                              @RequestParam(name = "activityItemCode", required = true) String activityItemCode) {
        String originalFilename = file.getOriginalFilename();
        // Takes the text after the last dot as the extension, so "stores.xlsx" gives "xlsx". A
        // name with no dot makes lastIndexOf return -1, so substring(0) yields the whole name, and
        // the check below then rejects it.
        String type = originalFilename.substring((originalFilename.lastIndexOf(".") + 1));
        // The comparison is case-sensitive, so only lowercase xls or xlsx pass and "stores.XLSX"
        // is rejected.
        Asserts.fail(!"xls".equals(type) && !"xlsx".equals(type), "ERROR-文件格式错误!");
        return Result.ofSuccess(
                this.getBaseService().importStoreList(file, activityItemCode)
        );
    }


    @Operation(summary = "同步执行照片")
    @PostMapping("/queryActivityExecuteList")
    public Result<List<ActivityExecuteApplyVO>> queryActivityExecuteList(@RequestBody ActivityExecuteListQuery query) {
        return Result.ofSuccess(this.getBaseService().queryActivityExecuteList(query));
    }


    @Operation(summary = "获取按照月份拆分数据")
    @PostMapping("/getMonthSplitListByActivityItemCode")
    public Result<List<ActivityClosureSplitApplyVO>> getMonthSplitListByActivityItemCode(@RequestBody ActivityClosureSplitQuery query) {
        return Result.ofSuccess(this.getBaseService().getMonthSplitListByActivityItemCode(query));
    }

    @Operation(summary = "获取按照产品拆分数据")
    @PostMapping("/getSkuSplitListByActivityItemCode")
    public Result<List<ActivityClosureSplitApplyVO>> getSkuSplitListByActivityItemCode(@RequestBody ActivityClosureSkuSplitQuery query) {
        // Three guards run in order: item code, then item id, then month split rows.
        // CollectionUtils.isEmpty counts a null month list as empty, so a missing field and [] are
        // both rejected with the same message.
        Asserts.fail(StringUtils.isBlank(query.getActivityItemCode()), "ERROR-活动明细不能为空");
        Asserts.fail(Objects.isNull(query.getActivityItemId()), "ERROR-活动明细id不能为空");
        Asserts.fail(CollectionUtils.isEmpty(query.getMonthSplitLists()), "ERROR-按月拆分数据不能为空");
        return Result.ofSuccess(this.getBaseService().getSkuSplitListByActivityItemCode(query));
    }

    @Operation(summary = "结案保存修改接口")
    @PostMapping("/save")
    @SysLog(title = "结案保存修改接口")
    public Result<ActivityClosureSaveResp> save(@RequestBody ActivityClosureSaveDTO saveDTO) {
        // A status that equals the SUSPEND code, ignoring case, only updates the attachment files
        // and skips saveOrUpdate. A null status never matches a non-null code, so it falls through
        // to the full save.
        if (StringUtils.equalsIgnoreCase(saveDTO.getStatus(), ClosureStatusEnum.SUSPEND.getCode())) {
            return Result.ofSuccess(this.getBaseService().updateAttachmentFile(saveDTO));
        }
        return Result.ofSuccess(this.getBaseService().saveOrUpdate(saveDTO));
    }

    @Operation(summary = "获取结案详情信息")
    @GetMapping("/getDetail/{id}")
    public Result<ActivityClosureInfoVO> getDetail(@PathVariable("id") Long id, String functionCode) {
        return Result.ofSuccess(getBaseService().getDetail(id, functionCode));
    }

    @Operation(summary = "活动条款费用计算")
    @PostMapping("/calculateItemTs")
    @SysLog(title = "活动条款费用计算")
    public Result<CalculateItemTsResp> calculateItemTs(@RequestBody CalculateItemTsDTO calculateItemTsDTO) {
        // Only the item code is checked here, and the rest of the DTO goes to the service as
        // received.
        Asserts.fail(StringUtils.isBlank(calculateItemTsDTO.getActivityItemCode()), "ERROR-活动条款编码不能为空!");
        return Result.ofSuccess(getBaseService().calculateItemTs(calculateItemTsDTO));
    }

    @Operation(summary = "导出活动结案批量导入模板")
    @PostMapping("/exportClosureItemTemplate")
    public void exportStoreImportTemplate(@RequestBody ActivityClosureItemTemplateQuery query, HttpServletResponse response) throws IOException {
        this.getBaseService().exportClosureItemTemplate(query, response);
    }

    @Operation(summary = "结案明细导入")
    @PostMapping(value = "/importClosureItem", consumes = MediaType.MULTIPART_FORM_DATA_VALUE)
    public Result<List<ActivityClosureItemExcelVO>> importClosureItem(@RequestPart(name = "file") MultipartFile file,
                                                                      @RequestParam(name = "importParams", required = true) String importParams) {
        String originalFilename = file.getOriginalFilename();
        // Uses the same extension rule as the store list import, so a name without a dot or with
        // an uppercase extension is rejected.
        String type = originalFilename.substring((originalFilename.lastIndexOf(".") + 1));
        Asserts.fail(!"xls".equals(type) && !"xlsx".equals(type), "ERROR-文件格式错误!");
        // importParams arrives as a JSON string form field next to the multipart file, and
        // fastjson parses it into the template query. The extension check runs first, so a wrong
        // file type is rejected before the JSON is read.
        ActivityClosureItemTemplateQuery query = JSON.parseObject(importParams, ActivityClosureItemTemplateQuery.class);
        return Result.ofSuccess(
                this.getBaseService().importClosureItem(query, file)
        );
    }
}
