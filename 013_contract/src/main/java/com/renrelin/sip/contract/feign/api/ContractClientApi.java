/*
 * Declares the contract-service operations that other modules call with plain return types, so
 * callers never see the HTTP Result wrapper; ContractFeignConfiguration binds it to
 * ContractClientApiFeignImpl, which forwards each call over Feign.
 */
package com.renrelin.sip.contract.feign.api;

import com.renrelin.sip.contract.dto.ContractTermsTsDto;
import com.renrelin.sip.contract.dto.query.PaymentAnnualContractQuery;
import com.renrelin.sip.contract.vo.PaymentAnnualContractDetailVO;
import com.renrelin.sip.dataCenter.vo.CommonVO;
import com.renrelin.sip.sys.dto.WorkHandoverDTO;
import com.renrelin.sip.sys.dto.WorkHandoverListQueryDTO;
import com.renrelin.sip.sys.vo.WorkHandoverListVO;
import com.renrelin.sip.vo.PageResult;

import java.util.List;

public interface ContractClientApi {

    /**
     * Keyed by the contract code string, whereas getExpenseCode below takes the numeric contract
     * id.
     */
    List<ContractTermsTsDto> getTermsTs(String contractCode);

    /**
     * Returns the expense codes of one contract, looked up remotely by its id.
     */
    List<String> getExpenseCode(Long contractId);

    /**
     * 根据合约条款ids 查询合约条款费用相关信息
     * @param contractTermIds
     * @return
     */
    List<CommonVO> selectExpenseTypeByContractTermId(List<Long> contractTermIds);

    /**
     * @desc 表单二-信息采集费用信息列表
     * @param conditions
     * @return
     */
    PageResult<PaymentAnnualContractDetailVO> selectPageExpenseDetail(PaymentAnnualContractQuery conditions);

    /**
     * 合同工作交接列表查询
     * @param query
     * @return
     */
    PageResult<WorkHandoverListVO> contractWorkHandoverQueryList(WorkHandoverListQueryDTO query);

    /**
     * 合同交接-档案同步以及交接人调整
     *
     * @param workHandoverDTO
     * @return
     */
    Boolean contractWorkHandover(WorkHandoverDTO workHandoverDTO);

}
