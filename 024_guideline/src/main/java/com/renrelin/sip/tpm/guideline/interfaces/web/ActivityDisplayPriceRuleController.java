/*
 * Manages display price rules under /activityDisplayPriceRule through endpoints to list, view,
 * save, submit, copy, delete and expire. Every handler forwards its id or body to the service from
 * getBaseService() and wraps the result as a success. This controller holds no logic of its own.
 */
package com.renrelin.sip.tpm.guideline.interfaces.web;

import com.renrelin.sip.base.controller.MyBaseController;
import com.renrelin.sip.model.Result;
import com.renrelin.sip.tpm.guideline.application.ActivityDisplayPriceRuleApiService;
import com.renrelin.sip.tpm.guideline.dto.ActivityDisplayPriceRuleDTO;
import com.renrelin.sip.tpm.guideline.dto.query.ActivityDisplayPriceRuleListQuery;
import com.renrelin.sip.tpm.guideline.vo.ActivityDisplayPriceRuleListVO;
import com.renrelin.sip.tpm.guideline.vo.ActivityDisplayPriceRuleVO;
import com.renrelin.sip.vo.PageResult;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.Map;

import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 活动陈列单价规则 Controller
 */
@Tag(name = "活动陈列单价规则")
@RestController
@RequestMapping(value = "/activityDisplayPriceRule")
public class ActivityDisplayPriceRuleController extends MyBaseController<ActivityDisplayPriceRuleApiService> {

	/**
	 * The map of ActivityDisplayPriceRuleApiService beans, keyed by bean name, goes unchanged to
	 * MyBaseController.
	 */
	public ActivityDisplayPriceRuleController(Map<String, ActivityDisplayPriceRuleApiService> serviceImplMap) {
		super(serviceImplMap);
	}

	@Operation(summary = "列表")
	@PostMapping("/pageList")
	public Result<PageResult<ActivityDisplayPriceRuleListVO>> pageList(@RequestBody ActivityDisplayPriceRuleListQuery query) {
		// The query arrives as a JSON body on POST, and the paged list is returned as the service
		// builds it.
		return Result.ofSuccess(getBaseService().pageList(query));
	}

	@Operation(summary = "详情")
	@PostMapping("/info/{id}")
	public Result<ActivityDisplayPriceRuleVO> info(@PathVariable("id") Long id){
		return Result.ofSuccess(getBaseService().info(id));
	}

	@Operation(summary = "保存")
	@PostMapping("/save")
	public Result<ActivityDisplayPriceRuleVO> save(@RequestBody ActivityDisplayPriceRuleDTO dto){
		// The DTO is passed on unchecked. Any validation happens in the service, and the saved
		// rule comes back as a VO.
		return Result.ofSuccess(getBaseService().save(dto));
	}

	@Operation(summary = "提交")
	@PostMapping("/submit/{id}")
	public Result<Boolean> submit(@PathVariable("id") Long id){
		// The service's Boolean is wrapped as success even when it is false.
		return Result.ofSuccess(getBaseService().submit(id));
	}

	@Operation(summary = "复制")
	@PostMapping("/copy/{id}")
	public Result<ActivityDisplayPriceRuleVO> copy(@PathVariable("id") Long id){
		// Here copy returns the full rule VO, whereas the display fee rule controller's copy
		// returns only a Long.
		return Result.ofSuccess(getBaseService().copy(id));
	}

	@Operation(summary = "删除")
	@PostMapping("/delete/{id}")
	public Result<Boolean> delete(@PathVariable("id") Long id){
		// A false from the service still travels inside a success Result.
		return Result.ofSuccess(getBaseService().delete(id));
	}

	@Operation(summary = "失效")
	@PostMapping("/expire/{id}")
	public Result<Boolean> expire(@PathVariable("id") Long id){
		return Result.ofSuccess(getBaseService().expire(id));
	}

}
