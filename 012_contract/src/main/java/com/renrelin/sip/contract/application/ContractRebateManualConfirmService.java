/*
 * Declares operations on rebate manual confirmation records: a paged query, two export forms, an
 * Excel save that collects error messages into a caller-supplied list, data generation by id, and
 * a processing step that fills caller-owned collections.
 */
package com.renrelin.sip.contract.application;

import com.renrelin.sip.contract.domain.contract.entity.ContractRebateManualConfirm;
import com.renrelin.sip.contract.domain.contract.entity.ContractRebateManualConfirmDetail;
import com.renrelin.sip.contract.dto.query.ContractRebateManualConfirmQueryDTO;
import com.renrelin.sip.contract.vo.ContractRebateManualConfirmInfoVO;
import com.renrelin.sip.vo.PageResult;

import jakarta.servlet.http.HttpServletResponse;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.springframework.web.multipart.MultipartFile;

public interface ContractRebateManualConfirmService {

    PageResult<ContractRebateManualConfirmInfoVO> pageList(ContractRebateManualConfirmQueryDTO queryDTO);

    /**
     * This overload takes no query, while the overload below adds query criteria.
     */
    void export(HttpServletResponse response);

    void export(ContractRebateManualConfirmQueryDTO queryDTO, HttpServletResponse response);

    /**
     * Error messages go into the list the caller passes in, separate from the Boolean result.
     */
    Boolean save(MultipartFile excel, List<String> errorMessages);

    /**
     * Returns nothing, so any output reaches the caller only through the mutable arguments: msg,
     * count, insertList, updateList, detailMap and isConfirmManualMap.
     */
    void processManualConfirmedData(List<String> rebateManualConfirmIds, StringBuilder msg, AtomicInteger count, List<ContractRebateManualConfirm> insertList, List<ContractRebateManualConfirm> updateList, Map<String, List<ContractRebateManualConfirmDetail>> detailMap,  Map<String, Integer> isConfirmManualMap, Boolean isDeleteSelectManualConfirmedDataFlag);

    void generateData(Long id);
}
