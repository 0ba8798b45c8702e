/*
 * Serves the dropdown sources for the display price rule screens: apply scopes, materials,
 * material unit prices and units. Each GET handler calls the matching method on the service from
 * getBaseService() and wraps the result with Result.ofSuccess. Three endpoints return CommonVO
 * lists. The material price endpoint returns one ActivityDisplayPriceMaterialPriceVO.
 */
package com.renrelin.sip.tpm.guideline.interfaces.web;

import com.renrelin.sip.base.controller.MyBaseController;
import com.renrelin.sip.dataCenter.vo.CommonVO;
import com.renrelin.sip.model.Result;
import com.renrelin.sip.tpm.guideline.application.ActivityDisplayPriceRuleDataSupportApiService;
import com.renrelin.sip.tpm.guideline.interfaces.vo.ActivityDisplayPriceMaterialPriceVO;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.List;
import java.util.Map;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 活动陈列单价规则数据 Controller
 */
@Tag(name = "活动陈列单价规则数据源")
@RestController
@RequestMapping(value = "/activityDisplayPriceRule/dataSupport")
public class ActivityDisplayPriceRuleDataSupportController extends MyBaseController<ActivityDisplayPriceRuleDataSupportApiService> {

	/**
	 * Hands the bean-name-keyed map of ActivityDisplayPriceRuleDataSupportApiService
	 * implementations to the base controller.
	 */
	public ActivityDisplayPriceRuleDataSupportController(Map<String, ActivityDisplayPriceRuleDataSupportApiService> serviceImplMap) {
		super(serviceImplMap);
	}


	@Operation(summary = "适用范围列表")
	@GetMapping("/applyScopeList")
	public Result<List<CommonVO>> applyScopeList(){
		// Takes no parameters and returns the service's CommonVO list.
		return Result.ofSuccess(getBaseService().applyScopeList());
	}

	@Operation(summary = "制作材质列表")
	@GetMapping("/materialList")
	public Result<List<CommonVO>> materialList(){
		return Result.ofSuccess(getBaseService().materialList());
	}

	@Operation(summary = "制作材质单价列表")
	@GetMapping("/materialPriceList")
	public Result<ActivityDisplayPriceMaterialPriceVO> materialPriceList(@RequestParam(value = "hierarchyCode",required = false) String hierarchyCode){
		// hierarchyCode is optional, so null reaches the service when it is absent. The reply is
		// one object pairing a rule ID with its price options, not a list.
		return Result.ofSuccess(getBaseService().materialPriceList(hierarchyCode));
	}

	@Operation(summary = "制作单位列表")
	@GetMapping("/unitList")
	public Result<List<CommonVO>> unitList(){
		// Like the scope and material lists, this takes no input and returns CommonVO entries.
		return Result.ofSuccess(getBaseService().unitList());
	}

}
