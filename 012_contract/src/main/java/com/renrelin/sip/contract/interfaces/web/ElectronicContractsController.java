/*
 * Supplies online contract data under /online-contract: the contract data for one version, the
 * form templates for a business key, and the selectable contract codes. Each result is wrapped in
 * a success Result.
 */
package com.renrelin.sip.contract.interfaces.web;

import com.renrelin.sip.base.controller.MyBaseController;
import com.renrelin.sip.contract.application.ContractApiService;
import com.renrelin.sip.contract.vo.OnlineContractSelectVO;
import com.renrelin.sip.model.Result;
import com.renrelin.sip.onlinecontract.dto.OnlineContractDataVO;
import com.renrelin.sip.onlinecontract.vo.OnlineFormSelectVO;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.List;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * <p>
 * 电子合同
 * </p>
 */
@Slf4j
@Tag(name = "电子合同")
@RestController
@RequestMapping("/online-contract")
public class ElectronicContractsController extends MyBaseController<ContractApiService> {

	/**
	 * Receives ContractApiService beans keyed by bean name and passes them to the base class,
	 * sharing the service type with ContractWorkflowController.
	 */
	public ElectronicContractsController(Map<String, ContractApiService> serviceImplMap) {
		super(serviceImplMap);
	}

	@Operation(summary = "获取合同数据")
	@GetMapping(value = "/getContractInfo")
	public Result<OnlineContractDataVO> getContractInfo(@RequestParam(value = "businessKey") Long businessKey,@RequestParam(value = "versionCode") String versionCode) {
		// Both businessKey and versionCode are required, and a non-numeric businessKey fails
		// conversion to Long before the service is called.
		return Result.ofSuccess(getBaseService().getContractInfo(businessKey, versionCode));
	}

	@Operation(summary = "根据业务查询模板")
	@GetMapping("/getTemplateByBusinessKey")
	public Result<List<OnlineFormSelectVO>> getTemplateByBusinessKey(@RequestParam(value = "businessKey") Long businessKey) {
		return Result.ofSuccess(getBaseService().getTemplateByBusinessKey(businessKey));
	}

	@Operation(summary = "获取合同编码数据源")
	@GetMapping(value = "/getContractCodeList")
	public Result<List<OnlineContractSelectVO>> getContractCodeList() {
		// No filter or parameter is passed, so the code list comes entirely from the service.
		return Result.ofSuccess(getBaseService().getContractCodeList());
	}

}
