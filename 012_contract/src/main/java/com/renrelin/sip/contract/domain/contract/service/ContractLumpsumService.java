/*
 * MyBatis-Plus service for ContractLumpsumInfo, so it inherits IService's generic CRUD alongside
 * the declared operations. These cover paged listing, saving from a DTO with a separate checkData
 * step, lookup and delete by id, template export and import, listing lumpsum infos that can be
 * applied, and converting a business id into a FlowInstanceExtDto.
 */
package com.renrelin.sip.contract.domain.contract.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.renrelin.mp.flow.api.instance.dto.FlowInstanceExtDto;
import com.renrelin.sip.contract.domain.contract.entity.ContractLumpsumInfo;
import com.renrelin.sip.contract.dto.ContractLumpsumDto;
import com.renrelin.sip.contract.dto.ContractLumpsumTermsExportDTO;
import com.renrelin.sip.contract.dto.query.ContractLumpsumQueryDTO;
import com.renrelin.sip.contract.vo.ContractLumpsumTermsVo;
import com.renrelin.sip.contract.vo.ContractLumpsumVo;
import com.renrelin.sip.contract.vo.vo.ContractLumpsumInfoVO;

import jakarta.servlet.http.HttpServletResponse;

import java.util.List;

/**
 * 合同固定金额服务
 */
public interface ContractLumpsumService extends IService<ContractLumpsumInfo> {

    List<ContractLumpsumVo> pageList(ContractLumpsumQueryDTO query);

    ContractLumpsumInfo save(ContractLumpsumDto contractLumpsumDto);

    ContractLumpsumInfoVO queryInfoById(Long id);

    void checkData(ContractLumpsumDto contractLumpsumDto);

    Integer deleteInfo(Long id);

    /**
     * Writes straight to the HttpServletResponse and returns nothing.
     */
    void exportTemplate(ContractLumpsumTermsExportDTO dto, HttpServletResponse response);

    List<ContractLumpsumTermsVo> importData(ContractLumpsumTermsExportDTO dto);

    List<ContractLumpsumInfoVO> canApplyContractLumpsumInfo(ContractLumpsumTermsExportDTO dto);

    FlowInstanceExtDto convertFlowInstanceExtDto(Long businessId);
}
