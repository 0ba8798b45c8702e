/*
 * Mapper for contract expense terms. Beyond the inherited base operations, it adds lookups by id
 * list, term code and logically deleted id, plus paged queries that feed the payment detail and KA
 * allocation views. Each argument reaches the mapped SQL under its @Param name, not its Java name.
 */
package com.renrelin.sip.contract.domain.contract.repository;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.renrelin.sip.base.mapper.MyBaseMapper;
import com.renrelin.sip.contract.domain.contract.entity.ContractTerms;
import com.renrelin.sip.contract.dto.query.KaContractItemInfoListQueryDTO;
import com.renrelin.sip.contract.vo.ContractRelatedCustomerVO;
import com.renrelin.sip.contract.vo.ContractTermsInfoListVO;
import com.renrelin.sip.contract.vo.PaymentAnnualContractDetailVO;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
* @desc    费用条款， 详细字段请见ContractTerms
*/
public interface ContractTermsMapper extends MyBaseMapper<ContractTerms> {
    IPage<PaymentAnnualContractDetailVO> selectPageExpenseDetail(@Param("page") IPage<PaymentAnnualContractDetailVO> iPage, @Param("ids") List<Long> ids, @Param("year") String accountYear);

    List<PaymentAnnualContractDetailVO> getContractInfoByTermIds(@Param("ids") List<Long> ids, @Param("year") String accountYear);

    List<ContractTerms> selectExpenseTypeByContractTermId(@Param("ids") List<Long> ids);

    ContractTerms selectOneContractTerms(@Param("termsCode") String termsCode);

    /**
     * 把被逻辑删除过的数据找回来
     */
    ContractTerms selectByDeleteData(@Param("id") Long id);

    List<ContractRelatedCustomerVO> selectRelatedCustomerList();

    /**
     * The code list is bound as termsCodeList, not by its Java name.
     */
    List<ContractTerms> selectContractTermsByTermsCode(@Param("termsCodeList") List<String> cnTmPlanCodeList);

    /**
     * KA公司调配金额条款信息列表查询
     */
    IPage<ContractTermsInfoListVO> selectKaContractItemInfoList(Page<ContractTermsInfoListVO> page, @Param("dto") KaContractItemInfoListQueryDTO dto);
}
