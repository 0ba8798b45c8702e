/*
 * Exposes guideline warning operations to other services under /client/guideline. Each handler
 * passes its input unchanged to the injected PromotionGuidelineClientApi. Every handler except the
 * workflow refresh wraps the returned value with Result.ofSuccess. No state is kept here beyond
 * that API reference.
 */
package com.renrelin.sip.tpm.guideline.interfaces.client;

import com.renrelin.sip.model.Result;
import com.renrelin.sip.tpm.activity.vo.ActivityCheckWarnVO;
import com.renrelin.sip.tpm.activity.vo.ActivityVO;
import com.renrelin.sip.tpm.guideline.feign.api.PromotionGuidelineClientApi;
import com.renrelin.sip.tpm.guideline.vo.ActivityWarnInfoVO;

import io.swagger.v3.oas.annotations.Operation;

import jakarta.annotation.Resource;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * description: guideline 预警跨服务调用
 */
@Slf4j
@RestController
@RequestMapping(value = "/client/guideline")
public class PromotionGuidelineWarnClient {

	@Resource
	private PromotionGuidelineClientApi promotionGuidelineClientApi;

	/**
	 * 商贸政策
	 */
	@Operation(summary = "活动校验商贸政策")
	@PostMapping(value = "/checkGuideline")
	public Result<ActivityCheckWarnVO> checkGuideline(@RequestBody ActivityVO activityVO){
		// The activity comes from the JSON request body. Whatever check result the API returns is
		// reported as a success.
		return Result.ofSuccess(promotionGuidelineClientApi.checkGuideline(activityVO));
	}

	/**
	 * 商贸政策
	 */
	@Operation(summary = "活动批量校验商贸政策")
	@PostMapping(value = "/batchCheckGuideline")
	public Result<List<ActivityCheckWarnVO>> batchCheckGuideline(@RequestBody List<ActivityVO> activityList){
		// The whole list arrives in one JSON body, and the list of check results is returned as it
		// comes back from the API.
		return Result.ofSuccess(promotionGuidelineClientApi.batchCheckGuideline(activityList));
	}

	/**
	 * 活动审核/驳回 到下一步时，需要处理商贸政策
	 */
	@Operation(summary = "活动审批操作触发guideline刷新数据更新/删除")
	@PostMapping(value = "/workFlowRefreshData")
	public void toDealWorkFlowRefreshData(@RequestParam("activityCode") String activityCode){
		// Unlike the other handlers, this returns void, so no Result envelope is sent back. The
		// activity code is read as a request parameter even though the method is POST.
		promotionGuidelineClientApi.toDealWorkFlowRefreshData(activityCode);
	}

	@Operation(summary = "活动查询guideline预警信息")
	@PostMapping(value = "/selectWarnInfoByCode")
	public Result<List<ActivityWarnInfoVO>> selectWarnInfoByCode(@RequestParam("activityCode")String activityCode){
		// The activity code is a required request parameter. The list of warning entries from the
		// API is wrapped as a success.
		return Result.ofSuccess(promotionGuidelineClientApi.selectWarnInfoByCode(activityCode));

	}


}
