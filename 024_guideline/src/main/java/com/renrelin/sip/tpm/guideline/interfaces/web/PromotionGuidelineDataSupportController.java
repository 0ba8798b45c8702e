/*
 * Serves the lookup data used by the promotion guideline screens' drop-downs and pickers, under
 * /promotionGuideline/dataSupport. This includes status, channel, mechanism, control level,
 * calculation type, expense, distributor type and guideline type lists, an organisation hierarchy
 * tree, and product, series and tag scopes. Plain lookups are GETs with no body, while lookups
 * that need criteria are POSTs with a JSON body. Each handler forwards to the service from the
 * inherited getBaseService() and wraps the answer with Result.ofSuccess. The exception is
 * materialList, which returns the service's Result as it is.
 */
package com.renrelin.sip.tpm.guideline.interfaces.web;

import com.renrelin.sip.base.controller.MyBaseController;
import com.renrelin.sip.dataCenter.dto.MaterialQueryDTO;
import com.renrelin.sip.dataCenter.dto.MaterialSeriesScopeDTO;
import com.renrelin.sip.dataCenter.dto.MaterialTagScopeDTO;
import com.renrelin.sip.dataCenter.vo.CommonTree;
import com.renrelin.sip.dataCenter.vo.CommonVO;
import com.renrelin.sip.dataCenter.vo.MaterialSeriesScopeVO;
import com.renrelin.sip.dataCenter.vo.MaterialTagScopeVO;
import com.renrelin.sip.dataCenter.vo.MaterialVO;
import com.renrelin.sip.model.Result;
import com.renrelin.sip.tpm.activity.vo.DataSupportExpenseVO;
import com.renrelin.sip.tpm.guideline.application.PromotionGuidelineDataSupportApiService;
import com.renrelin.sip.vo.PageResult;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.List;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 商贸政策-数据源
 *
 */
@Slf4j
@RestController
@Tag(name = "商贸政策数据源")
@RequestMapping("/promotionGuideline/dataSupport")
public class PromotionGuidelineDataSupportController extends MyBaseController<PromotionGuidelineDataSupportApiService> {

    public PromotionGuidelineDataSupportController(Map<String, PromotionGuidelineDataSupportApiService> serviceImplMap) {
        // Receives every PromotionGuidelineDataSupportApiService bean keyed by bean name and
        // passes the map to the base class unchanged.
        super(serviceImplMap);
    }

    /**
     * 状态下拉列表
     */
    @Operation(summary = "状态列表")
    @GetMapping("/statusList")
    public Result<List<CommonVO>> statusList() {
        return Result.ofSuccess(getBaseService().statusList());
    }

    /**
     * 组织层级-下拉树形数据源
     */
    @Operation(summary = "组织列表树")
    @GetMapping("/hierarchyTree")
    public Result<List<CommonTree>> hierarchyTree() {
        // Returns tree nodes rather than a flat list, so the nested organisation levels reach the
        // client in a single call.
        return Result.ofSuccess(getBaseService().hierarchyTree());
    }

    /**
     * 查询产品系列列表
     */
    @Operation(summary = "获取产品系列列表")
    @GetMapping("/getMaterialSeries")
    public Result<List<CommonVO>> getMaterialSeries() {
        return Result.ofSuccess(getBaseService().getMaterialSeries());
    }

    /**
     * 获取产品列表
     */
    @Operation(summary = "获取产品列表")
    @PostMapping(value = "/materialList")
    public Result<PageResult<MaterialVO>> materialList(@RequestBody MaterialQueryDTO query) {
        // The service already returns a Result, so it is passed back untouched instead of being
        // wrapped again; its status and message therefore come from the service.
        return getBaseService().materialList(query);
    }
    /**
     * 获取渠道数据
     */
    @Operation(summary = "获取渠道数据")
    @GetMapping("/getChannelData")
    public Result<List<CommonVO>> getChannelData() {
        return Result.ofSuccess(getBaseService().getChannelData());
    }



    /**
     * 获取活动机制数据
     */
    @Operation(summary = "获取活动机制数据")
    @GetMapping("/getActivityMechanism")
    public Result<List<CommonVO>> getActivityMechanism() {
        return Result.ofSuccess(getBaseService().getActivityMechanism());
    }

    /**
     * 获取管控级别列表
     */
    @Operation(summary = "获取管控级别列表")
    @GetMapping("/getControlLevelList")
    public Result<List<CommonVO>> getControlLevelList() {
        return Result.ofSuccess(getBaseService().getControlLevelList());
    }

    /**
     * 获取计算方式列表
     */
    @Operation(summary = "获取计算方式列表")
    @GetMapping("/getCalculationTypeList")
    public Result<List<CommonVO>> getCalculationTypeList(String guidelineType) {
        // guidelineType has no binding annotation, so Spring reads it from the query parameter of
        // the same name and passes null when that parameter is absent. The service receives the
        // value as is, null included.
        return Result.ofSuccess(getBaseService().getCalculationTypeList(guidelineType));
    }

    /**
     * 获取费用科目数据
     */
    @Operation(summary = "获取费用科目数据")
    @GetMapping("/getExpenseData")
    public Result<List<DataSupportExpenseVO>> getExpenseData() {
        // Unlike the other lookups, this returns expense VOs from the activity module rather than
        // CommonVO entries.
        return Result.ofSuccess(getBaseService().getExpenseData());
    }

    /**
     * 获取经销商类型数据
     */
    @Operation(summary = "获取经销商类型数据")
    @GetMapping("/getDistributorType")
    public Result<List<CommonVO>> getDistributorType() {
        return Result.ofSuccess(getBaseService().getDistributorType());
    }

    /**
     * 获取商贸政策类型
     */
    @Operation(summary = "获取商贸政策类型")
    @GetMapping("/getGuidelineType")
    public Result<List<CommonVO>> getGuidelineTypeEnum() {
        // The Java method is named getGuidelineTypeEnum, but the route is /getGuidelineType, and
        // clients must call the route.
        return Result.ofSuccess(getBaseService().getGuidelineTypeEnum());
    }

    /**
     * 查询产品范围tab
     * @return tab
     */
    @GetMapping("/selectMaterialScopeTab")
    @Operation(summary = "查询产品范围Tab")
    public Result<List<CommonVO>> selectMaterialScopeTab() {
        return Result.ofSuccess(getBaseService().selectMaterialScopeTab());
    }

    @PostMapping("/selectMaterialSeriesScope")
    @Operation(summary = "根据入参查询产品系列范围-web端")
    public Result<List<MaterialSeriesScopeVO>> selectMaterialScopeData(@RequestBody MaterialSeriesScopeDTO dto) {
        // The route says selectMaterialSeriesScope while the Java and service methods say
        // selectMaterialScopeData. The criteria come in the JSON body, hence POST.
        return Result.ofSuccess(getBaseService().selectMaterialScopeData(dto));
    }

    @PostMapping("/selectMaterialTagScope")
    @Operation(summary = "查询产品标签范围")
    public Result<MaterialTagScopeVO> getMaterialTagScope(@RequestBody MaterialTagScopeDTO dto) {
        // Returns a single tag scope object, not a list, built from the criteria in the body.
        return Result.ofSuccess(getBaseService().selectMaterialTagScope(dto));
    }

}
