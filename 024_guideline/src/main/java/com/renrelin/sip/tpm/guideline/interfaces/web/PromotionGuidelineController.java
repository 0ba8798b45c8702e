/*
 * Exposes the promotion guideline HTTP API under /promotionGuideline. It covers listing, viewing,
 * saving, submitting, deleting and expiring guidelines, exporting and importing spreadsheets, and
 * listing or refreshing approval warnings. Every route is a POST, even the reads. No handler does
 * work of its own: each passes its bound input to the service from the inherited getBaseService(),
 * and data endpoints wrap the answer with Result.ofSuccess. File endpoints write straight to the
 * servlet response or read a multipart part instead.
 */
package com.renrelin.sip.tpm.guideline.interfaces.web;

import com.renrelin.sip.base.controller.MyBaseController;
import com.renrelin.sip.model.Result;
import com.renrelin.sip.tpm.guideline.application.PromotionGuidelineApiService;
import com.renrelin.sip.tpm.guideline.dto.PromotionGuidelineDTO;
import com.renrelin.sip.tpm.guideline.dto.query.PromotionGuidelineListQuery;
import com.renrelin.sip.tpm.guideline.dto.query.PromotionGuidelineWarnInfoQuery;
import com.renrelin.sip.tpm.guideline.vo.PromotionGuidelineDetailDisplayVO;
import com.renrelin.sip.tpm.guideline.vo.PromotionGuidelineListVO;
import com.renrelin.sip.tpm.guideline.vo.PromotionGuidelineVO;
import com.renrelin.sip.tpm.guideline.vo.PromotionGuidelineWarnInfoListVO;
import com.renrelin.sip.vo.PageResult;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.servlet.http.HttpServletResponse;

import java.util.List;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
* 商贸政策管理
*/
@RestController
@Tag(name = "Promotion guideline")
@RequestMapping("/promotionGuideline")
@Slf4j
public class PromotionGuidelineController extends MyBaseController<PromotionGuidelineApiService> {
    public PromotionGuidelineController(Map<String, PromotionGuidelineApiService> serviceImplMap) {
        // Spring injects every PromotionGuidelineApiService bean as a map keyed by bean name, and
        // this constructor hands the whole map to the base class unchanged.
        super(serviceImplMap);
    }

    /**
     * 商贸政策列表
     */
    @Operation(summary = "列表")
    @PostMapping("/pageList")
    public Result<PageResult<PromotionGuidelineListVO>> pageList(@RequestBody PromotionGuidelineListQuery query) {
        // Filters arrive in the JSON request body, which is why this read-only listing uses POST
        // rather than GET; the service returns one page inside a PageResult.
        return Result.ofSuccess(getBaseService().pageList(query));
    }

    /**
     * 商贸政策详情
     */
    @Operation(summary = "详情")
    @PostMapping("/info/{id}")
    public Result<PromotionGuidelineVO> info(@PathVariable("id") Long id) {
        // The id comes from the path and must parse as a Long, otherwise Spring rejects the
        // request before the service is reached.
        return Result.ofSuccess(getBaseService().info(id));
    }

    /**
     * 保存
     */
    @Operation(summary = "保存")
    @PostMapping("/save")
    public Result<PromotionGuidelineVO> save(@RequestBody PromotionGuidelineDTO dto) {
        return Result.ofSuccess(getBaseService().save(dto));
    }

    /**
     * 提交
     */
    @Operation(summary = "提交")
    @PostMapping("/submit/{id}")
    public Result<Boolean> submit(@PathVariable("id") Long id) {
        // Only the id is sent. The service's Boolean is passed back inside a success Result, so a
        // false outcome still arrives in a success envelope.
        return Result.ofSuccess(getBaseService().submit(id));
    }

    /**
     * 删除
     */
    @Operation(summary = "删除")
    @PostMapping("/delete/{id}")
    public Result<Boolean> delete(@PathVariable("id") Long id) {
        return Result.ofSuccess(getBaseService().delete(id));
    }

    /**
     * 失效
     */
    @Operation(summary = "失效")
    @PostMapping("/expire/{id}")
    public Result<Boolean> expire(@PathVariable("id") Long id) {
        return Result.ofSuccess(getBaseService().expire(id));
    }

    /**
     * 批量导出-商贸政策
     * @param query 商贸政策列表搜索条件
     * @param response 响应
     */
    @Operation(summary = "导出")
    @PostMapping("/export")
    public void export(@RequestBody PromotionGuidelineListQuery query, HttpServletResponse response) {
        // Nothing is returned here. The response is handed to the service, which writes the
        // exported file into it, so no Result envelope wraps this output.
        getBaseService().export(query, response);
    }

    /**
     * 导出-客户费比模板
     * @param response 响应
     */
    @Operation(summary = "导出客户费比检查模板")
    @PostMapping("/exportTemplate")
    public void exportTemplate(HttpServletResponse response) {
        getBaseService().exportTemplate(response);
    }

    /**
     * 导入-客户费比检查模板
     * @param file 导入文件
     */
    @Operation(summary = "导入客户费比检查")
    @PostMapping(value = "/importData", consumes = "multipart/form-data")
    public void importData(@RequestPart(name = "file") MultipartFile file) {
        // The multipart part must be named file. Because the method returns void, the caller gets
        // no Result body describing the import.
        getBaseService().importData(file);
    }

    /**
     * 列表(web)-活动审批guideline警示
     */
    @Operation(summary = "活动审批guideline警示列表")
    @PostMapping("/getWarnInfo")
    public Result<PageResult<PromotionGuidelineWarnInfoListVO>> getWarnInfo(@RequestBody PromotionGuidelineWarnInfoQuery query) {
        return Result.ofSuccess(getBaseService().getWarnInfo(query));
    }

    @Operation(summary = "刷新预警")
    @PostMapping("/refreshWarnInfo")
    public Result<Boolean> refreshWarnInfo() {
        // No request data is taken, so the scope of the refresh is decided entirely inside the
        // service; only its Boolean outcome comes back.
        return Result.ofSuccess(getBaseService().refreshWarnInfo());
    }

    /**
     * 导出陈列单价明细模板
     * @param response 响应
     */
    @Operation(summary = "导出陈列单价明细模板")
    @PostMapping("/exportDisplayTemplate")
    public void exportDisplayTemplate(HttpServletResponse response) {
        getBaseService().exportDisplayTemplate(response);
    }

    /**
     * 导入陈列单价明细
     * @param file 导入文件
     */
    @Operation(summary = "导入陈列单价明细")
    @PostMapping(value = "/importDisplayData", consumes = "multipart/form-data")
    public Result<List<PromotionGuidelineDetailDisplayVO>> importDisplayData(@RequestPart(name = "file") MultipartFile file) {
        // Unlike importData, this import returns the parsed display detail rows to the caller as a
        // list inside a success Result.
        return Result.ofSuccess(getBaseService().importDisplayData(file));
    }
}
