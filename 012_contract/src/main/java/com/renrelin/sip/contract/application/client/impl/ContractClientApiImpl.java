/*
 * Implements the contract client API by passing each call unchanged to one of two services, with
 * no logic of its own. Contract term, expense type and expense detail queries go to
 * ContractService, while work handover listing and execution go to ContractWorkHandoverService.
 * The two services are wired differently, so both must be present before every method can work.
 */
package com.renrelin.sip.contract.application.client.impl;

import com.renrelin.sip.contract.domain.contract.service.ContractService;
import com.renrelin.sip.contract.domain.workHandover.service.ContractWorkHandoverService;
import com.renrelin.sip.contract.dto.ContractTermsTsDto;
import com.renrelin.sip.contract.dto.query.PaymentAnnualContractQuery;
import com.renrelin.sip.contract.feign.api.ContractClientApi;
import com.renrelin.sip.contract.vo.PaymentAnnualContractDetailVO;
import com.renrelin.sip.dataCenter.vo.CommonVO;
import com.renrelin.sip.sys.dto.WorkHandoverDTO;
import com.renrelin.sip.sys.dto.WorkHandoverListQueryDTO;
import com.renrelin.sip.sys.vo.WorkHandoverListVO;
import com.renrelin.sip.vo.PageResult;

import jakarta.annotation.Resource;

import java.util.List;

public class ContractClientApiImpl implements ContractClientApi {

    /**
     * Injected by the container after construction rather than through the constructor, so an
     * instance built directly with new has only contractService set.
     */
    @Resource
    private ContractWorkHandoverService  contractWorkHandoverService;

    /**
     * Supplied only through the constructor.
     */
    private ContractService contractService;

    public ContractClientApiImpl(ContractService contractService) {
        this.contractService = contractService;
    }

    @Override
    public List<ContractTermsTsDto> getTermsTs(String contractCode) {
        return contractService.getTermsTs(contractCode);
    }

    @Override
    public List<CommonVO> selectExpenseTypeByContractTermId(List<Long> contractTermIds) {
        return this.contractService.selectExpenseTypeByContractTermId(contractTermIds);
    }

    @Override
    public PageResult<PaymentAnnualContractDetailVO> selectPageExpenseDetail(PaymentAnnualContractQuery dto) {
        return this.contractService.selectPageExpenseDetail(dto);
    }

    @Override
    public List<String> getExpenseCode(Long contractId) {
        // The interface method name differs from the service method it maps to; the contract id is
        // passed straight through.
        return this.contractService.getExpenseCodeByContractId(contractId);
    }

    @Override
    public PageResult<WorkHandoverListVO> contractWorkHandoverQueryList(WorkHandoverListQueryDTO workHandoverListQueryDTO) {
        return contractWorkHandoverService.workHandoverQueryList(workHandoverListQueryDTO);
    }

    @Override
    public Boolean contractWorkHandover(WorkHandoverDTO workHandoverDTO) {
        // Returns the service's Boolean result as is, without any check.
        return contractWorkHandoverService.workHandover(workHandoverDTO);
    }
}
