/*
 * Groups the approval workflow endpoints under /contract-wf: submit, revoke, batch approval,
 * approval status options, the pending-approval page, version history, rollback and termination.
 * Each method passes its id or body straight to ContractApiService and returns the result
 * unchanged. Only the state-changing calls carry a SysLog title.
 */
package com.renrelin.sip.contract.interfaces.web;

import com.renrelin.sip.annotation.SysLog;
import com.renrelin.sip.base.controller.MyBaseController;
import com.renrelin.sip.contract.application.ContractApiService;
import com.renrelin.sip.contract.dto.query.ContractInfoQueryDto;
import com.renrelin.sip.contract.dto.wf.ContractApprovalDto;
import com.renrelin.sip.contract.dto.wf.ContractApprovalRespDto;
import com.renrelin.sip.contract.vo.DataSupportVO;
import com.renrelin.sip.contract.vo.TerminationContractInfoVO;
import com.renrelin.sip.contract.vo.VersionVO;
import com.renrelin.sip.vo.PageResult;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.List;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * <p>
 * 合同审批相关
 * </p>
 *
 */
@Slf4j
@Tag(name = "合同审批相关")
@RestController
@RequestMapping("/contract-wf")
public class ContractWorkflowController extends MyBaseController<ContractApiService> {
	
	/**
	 * Receives the ContractApiService beans keyed by bean name and hands them to the base class.
	 * ElectronicContractsController uses the same service type.
	 */
	public ContractWorkflowController(Map<String, ContractApiService> serviceImplMap) {
		super(serviceImplMap);
	}

	@Operation(summary = "提交")
	@SysLog(title = "合同/经销商返利 提交审批")
	@PostMapping("/submit/{id}")
    public boolean contractInfoSubmit(@PathVariable("id") Long id) {
		return getBaseService().contractInfoSubmit(id);
	}
	
	@Operation(summary = "撤销")
	@SysLog(title = "合同/经销商返利 撤销审批")
	@PostMapping("/revoke/{id}")
    public boolean paymentStatusRevoke(@PathVariable("id") Long id) {
		// Revoke maps to changeStatusRevoke on the service, not to a method named revoke.
		return getBaseService().changeStatusRevoke(id);
	}

	@Operation(summary = "批量审批")
	@SysLog(title = "合同/经销商返利/固定费用/人工调整 批量审批")
	@PostMapping("/approvalIds")
    public boolean paymentApprovalIds(@RequestBody ContractApprovalDto	dto) {
		// A single request carries the whole batch in ContractApprovalDto, and the log title names
		// contract, rebate, lump-sum and manual-adjustment records as its scope.
		return getBaseService().updateStatusIds(dto);
	}
	
	@Operation(summary = "获取审批状态for审批列表入参")
	@PostMapping("/getApprovalStatus")
    public List<DataSupportVO> getApprovalStatus() {
		// Supplies the status options that serve as inputs for the approval list queried through
		// approvalPage.
		return getBaseService().getApprovalStatus();
	}
	
	@Operation(summary = "查询待审批列表")
	@PostMapping("/approvalPage")
    public PageResult<ContractApprovalRespDto> approvalPage(@RequestBody ContractInfoQueryDto queryDto) {
		return getBaseService().approvalPage(queryDto);
	}

	@Operation(summary = "版本记录列表")
	@PostMapping("/versionList/{id}")
	public List<VersionVO> versionList(@PathVariable("id") Long id) {
		return getBaseService().versionList(id);
	}

	@Operation(summary = "回退到上一审批通过的版本")
	@SysLog(title = "合同/经销商返利 回退到上一审批通过的版本")
	@PostMapping("/rollback/{id}")
	public Boolean rollback(@PathVariable("id") Long id) {
		// Unlike submit and revoke, rollback returns a boxed Boolean rather than a primitive.
		return getBaseService().rollback(id);
	}

	@Operation(summary = "合同终止")
	@SysLog(title = "合同/经销商返利 终止审批")
	@PostMapping("/termination")
	public boolean contractInfoTermination(@RequestBody TerminationContractInfoVO terminationContractInfo) {
		// Termination details arrive as a TerminationContractInfoVO body instead of a path id.
		return getBaseService().contractInfoTermination(terminationContractInfo);
	}
}
