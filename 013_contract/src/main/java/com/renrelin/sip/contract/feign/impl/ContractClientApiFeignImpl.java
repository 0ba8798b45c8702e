/*
 * Adapts the Feign client to ContractClientApi: each method calls the matching ContractClient
 * endpoint, hands the returned Result to FeignUtil.data and returns what that yields, so callers
 * get the payload type alone. The instance is built by ContractFeignConfiguration, which passes
 * the client proxy to the constructor.
 */
package com.renrelin.sip.contract.feign.impl;

import com.renrelin.sip.contract.dto.ContractTermsTsDto;
import com.renrelin.sip.contract.dto.query.PaymentAnnualContractQuery;
import com.renrelin.sip.contract.feign.api.ContractClientApi;
import com.renrelin.sip.contract.feign.client.ContractClient;
import com.renrelin.sip.contract.vo.PaymentAnnualContractDetailVO;
import com.renrelin.sip.dataCenter.vo.CommonVO;
import com.renrelin.sip.sys.dto.WorkHandoverDTO;
import com.renrelin.sip.sys.dto.WorkHandoverListQueryDTO;
import com.renrelin.sip.sys.vo.WorkHandoverListVO;
import com.renrelin.sip.utils.FeignUtil;
import com.renrelin.sip.vo.PageResult;

import java.util.List;

public class ContractClientApiFeignImpl implements ContractClientApi {

    /**
     * Set once by the constructor; every method depends on it, so a null client fails on the first
     * call.
     */
    private ContractClient contractClient;

    public ContractClientApiFeignImpl(ContractClient contractClient) {
        this.contractClient = contractClient;
    }

    @Override
    public List<ContractTermsTsDto> getTermsTs(String contractCode) {
        return FeignUtil.data(contractClient.getTermsTs(contractCode));
    }

    @Override
    public List<CommonVO> selectExpenseTypeByContractTermId(List<Long> contractTermIds) {
        return FeignUtil.data(contractClient.selectExpenseTypeByContractTermId(contractTermIds));
    }

    @Override
    public PageResult<PaymentAnnualContractDetailVO> selectPageExpenseDetail(PaymentAnnualContractQuery dto) {
        // The parameter is named dto here but is passed unchanged as the POST body of the
        // expense-detail page query.
        return FeignUtil.data(contractClient.selectPageExpenseDetail(dto));
    }

    @Override
    public List<String> getExpenseCode(Long contractId) {
        return FeignUtil.data(contractClient.getExpenseCode(contractId));
    }

    /**
     * 合同工作交接列表查询
     * @param workHandoverListQueryDTO
     * @return
     */
    @Override
    public PageResult<WorkHandoverListVO> contractWorkHandoverQueryList(WorkHandoverListQueryDTO workHandoverListQueryDTO) {
        return FeignUtil.data(contractClient.contractWorkHandoverQueryList(workHandoverListQueryDTO));
    }

    @Override
    public Boolean contractWorkHandover(WorkHandoverDTO workHandoverDTO) {
        // The Boolean comes from the remote handover result; any failure handling rests on
        // FeignUtil.data, since this class adds none.
        return FeignUtil.data(contractClient.contractWorkHandover(workHandoverDTO));
    }
}
