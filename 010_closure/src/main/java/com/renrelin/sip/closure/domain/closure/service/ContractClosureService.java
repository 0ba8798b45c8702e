/*
 * Declares the contract closure operations: option lists for status and type, contract item and
 * closure detail lookups by code, id or closure code, saving ordinary and rebate closures,
 * creating and removing contract splits, submitting, approval status updates, revoking, and the
 * approval list with paging, amount totals and export. Only signatures are declared here, so
 * ordering and validation rules live in the implementing class.
 */
package com.renrelin.sip.closure.domain.closure.service;

import com.renrelin.sip.closure.dto.ContractClosureApprovalDto;
import com.renrelin.sip.closure.dto.ContractClosureDto;
import com.renrelin.sip.closure.dto.query.ContractClosureApprovalQuery;
import com.renrelin.sip.closure.vo.ClosureContractItemVO;
import com.renrelin.sip.closure.vo.ClosureContractSplitVO;
import com.renrelin.sip.closure.vo.ClosureInfoVO;
import com.renrelin.sip.closure.vo.ContractClosureApprovalRespDtoVo;
import com.renrelin.sip.closure.vo.ContractClosureVO;
import com.renrelin.sip.dataCenter.vo.CommonVO;
import com.renrelin.sip.vo.PageResult;

import jakarta.servlet.http.HttpServletResponse;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

public interface ContractClosureService {

    List<CommonVO> conclusionStatus();

    List<CommonVO> closureType();

    List<CommonVO> closureTypeList();

    /**
     * Three-string lookup; the overload below adds a split flag, an explicit contract code list
     * and a recover code.
     */
    List<ClosureContractItemVO> selectClosureContractItem(String sign, String implement, String orders);

    /**
     * 查询合同信息
     *
     * @param contractCodes
     * @return
     */
    List<ClosureContractItemVO> selectClosureContractItemNew(List<String> contractCodes);

    List<ClosureContractItemVO> selectClosureContractItem(String sign, Integer split, String implement, List<String> contractCodes,String recoverCode);

    /**
     * Takes the same sign and implement arguments as the item lookups, plus a closure code and
     * split flag, but returns a single ClosureInfoVO rather than a list.
     */
    ClosureInfoVO selectClosure(String code, Integer split, String sign, String implement);

    List<ClosureContractItemVO> selectContractItemByClosureId(Long id);

    ClosureInfoVO selectClosureInfoById(Long id);

    ClosureInfoVO selectByClosureCode(String closureCode);

    ContractClosureVO save(ContractClosureDto contractClosureDto);

    ContractClosureVO saveRebateClosure(ContractClosureDto contractClosureDto);

    void closureContractSplit(ClosureContractSplitVO contractSplitVO);

    void delClosureContractSplit(List<Long> splitIds);

    boolean contractInfoSubmit(Long id);

    boolean updateStatusIds(ContractClosureApprovalDto approvalDto);

    /**
     * Unlike contractInfoSubmit and updateStatusIds, this returns the boxed Boolean type, which
     * can carry null as well as true or false.
     */
    Boolean revoke(Long id);
    /**
     * 分页查询审批列表
     *
     * @param approvalQuery
     * @return
     */
    PageResult<ContractClosureApprovalRespDtoVo> approvalPage(ContractClosureApprovalQuery approvalQuery);

    /**
     * 根据条件获取审批列表总费用
     *
     * @param approvalQuery
     * @return
     */
    Map<String, BigDecimal> approvalListTotalAmount(ContractClosureApprovalQuery approvalQuery);

    /**
     * Has no return value, so any exported content reaches the caller only through the supplied
     * response.
     */
    void exportApprovalList(ContractClosureApprovalQuery approvalQuery, HttpServletResponse response);
}
