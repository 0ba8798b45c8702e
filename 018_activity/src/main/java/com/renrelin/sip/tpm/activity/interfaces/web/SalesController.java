/*
 * Exposes REST endpoints under /activity for three kinds of sales volume data: sell-out (shipment)
 * lists, sell-in (purchase) lists and POS data. Each kind has a paged query, an export, an
 * import-template download and a file import. Every handler passes its input straight to the
 * service returned by getBaseService() and adds no logic of its own. Paged queries shape the
 * service result with PageResult.restPage. Export and template endpoints hand the raw servlet
 * response to the service and return nothing. A last endpoint returns sell-in rows filtered by
 * dtcodes and dateTimes.
 */
package com.renrelin.sip.tpm.activity.interfaces.web;

import com.renrelin.sip.base.controller.MyBaseController;
import com.renrelin.sip.model.Result;
import com.renrelin.sip.tpm.activity.application.ShipmentAndExecResultSellOutApiService;
import com.renrelin.sip.tpm.activity.domain.sales.entity.ExecResultPos;
import com.renrelin.sip.tpm.activity.domain.sales.entity.ExecResultSellIn;
import com.renrelin.sip.tpm.activity.domain.sales.entity.ExecResultSellOut;
import com.renrelin.sip.tpm.activity.dto.query.ExecResultPosQuery;
import com.renrelin.sip.tpm.activity.dto.query.ExecResultSellOutQuery;
import com.renrelin.sip.tpm.activity.dto.query.ShipmentQuery;
import com.renrelin.sip.tpm.activity.vo.ShipmentInfoVo;
import com.renrelin.sip.vo.PageResult;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.servlet.http.HttpServletResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@Tag(name = "销量相关")
@RestController
@RequestMapping("/activity")
public class SalesController extends MyBaseController<ShipmentAndExecResultSellOutApiService> {


    /**
     * Spring injects every ShipmentAndExecResultSellOutApiService bean keyed by bean name, and the
     * map goes to MyBaseController; handlers reach a service only through getBaseService().
     */
    public SalesController(Map<String, ShipmentAndExecResultSellOutApiService> serviceImplMap) {
        super(serviceImplMap);
    }

    @Operation(summary = "分页查询出货清单")
    @PostMapping("/sellOut/page")
    public PageResult<ExecResultSellOut> pageList(@RequestBody ExecResultSellOutQuery dto) {
        // Both paged query methods are named pageList and differ only in body type; Spring routes
        // them by path, so the overload only matters to Java callers.
        return PageResult.restPage(this.getBaseService().sellOutPageList(dto));
    }

    @Operation(summary = "出货量清单-导出")
    @PostMapping("/sellOut/export")
    public void export(@RequestBody ExecResultSellOutQuery dto, HttpServletResponse response) {
        // Returns void because the service produces the download through the given response;
        // Spring writes no return value.
        this.getBaseService().sellOutExport(dto, response);
    }

    @Operation(summary = "出货量清单-导入模版导出")
    @PostMapping("/sellOut/export/template")
    public void exportSellOutTemplate(HttpServletResponse response) {
        // Takes no query body, so the template is the same whatever filters the list page uses.
        this.getBaseService().sellOutExportTemplate(response);
    }

    @Operation(summary = "出货量清单-导入")
    @PostMapping(value = "/sellOut/import", consumes = MediaType.MULTIPART_FORM_DATA_VALUE)
    public void selloutImport(@RequestParam("file") MultipartFile file) {
        // The consumes condition makes Spring reject a request that is not multipart/form-data
        // before this method runs, and the upload must be sent in a part named file.
        this.getBaseService().sellOutImport(file);
    }

    @Operation(summary = "分页查询进货清单")
    @PostMapping("/sellIn/page")
    public PageResult<ExecResultSellIn> pageList(@RequestBody ShipmentQuery dto) {
        // Same flow as the sell-out page, but the body is a ShipmentQuery and the service call is
        // sellInPageList.
        return PageResult.restPage(this.getBaseService().sellInPageList(dto));
    }

    @Operation(summary = "进货清单-导出")
    @PostMapping("/sellIn/export")
    public void export(@RequestBody ShipmentQuery dto, HttpServletResponse response) {
        this.getBaseService().sellInExport(dto, response);
    }

    @Operation(summary = "进货清单-导入模版导出")
    @PostMapping("/sellIn/export/template")
    public void exportSellInTemplate(HttpServletResponse response) {
        this.getBaseService().sellInExportTemplate(response);
    }

    @Operation(summary = "进货清单-导入")
    @PostMapping("/sellIn/import")
    public void sellInImport(MultipartFile file) {
        // Unlike the sell-out import, there is no @RequestParam or consumes condition here; Spring
        // binds the upload from the multipart part whose name matches the parameter name file.
        this.getBaseService().sellInImport(file);
    }

    @Operation(summary = "分页查询pos数据")
    @PostMapping("/posInfo/page")
    public PageResult<ExecResultPos> posInfoPageList(@RequestBody ExecResultPosQuery dto) {
        // POS rows are paged the same way, with ExecResultPosQuery as the filter.
        return PageResult.restPage(this.getBaseService().posPageList(dto));
    }

    @Operation(summary = "pos数据-导出")
    @PostMapping("/posInfo/export")
    public void posInfoExport(@RequestBody ExecResultPosQuery dto, HttpServletResponse response) {
        // As with the other exports, the service writes the file into the response.
        this.getBaseService().posExport(dto, response);
    }

    @Operation(summary = "pos数据-导入模版导出")
    @PostMapping("/posInfo/export/template")
    public void exportposInfoTemplate(HttpServletResponse response) {
        this.getBaseService().posExportTemplate(response);
    }

    @Operation(summary = "pos数据-导入")
    @PostMapping("/posInfo/import")
    public void posInfoImport(MultipartFile file) {
        // The upload is bound by the parameter name file, as in the sell-in import.
        this.getBaseService().posImport(file);
    }

    @Operation(summary = "获取进货数据")
    @PostMapping("/sellIn/getList")
    public Result<List<ShipmentInfoVo>> getsellInlist(
            @RequestParam(value = "dtcodes", required = false) List<String> dtcodes,
            @RequestParam(value = "dateTimes", required = false) List<String> dateTimes) {
        // Both request parameters are optional, so either may reach the service as null. Repeated
        // or comma-separated values bind into the lists, so ?dtcodes=A,B gives [A, B] and leaves
        // dateTimes null. The three middle arguments are always new empty lists, so only dtcodes
        // and dateTimes come from the caller.
        return Result.ofSuccess(this.getBaseService().getSellInList(dtcodes,new ArrayList<>(),new ArrayList<>(),new ArrayList<>(),dateTimes));
    }
}
