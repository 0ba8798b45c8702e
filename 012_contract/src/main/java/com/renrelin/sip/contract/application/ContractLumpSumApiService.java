package com.renrelin.sip.contract.application;

import com.renrelin.sip.contract.domain.contract.entity.ContractLumpsumInfo;
import com.renrelin.sip.contract.dto.ContractLumpsumDto;
import com.renrelin.sip.contract.dto.ContractLumpsumTermsExportDTO;
import com.renrelin.sip.contract.dto.query.ContractLumpsumQueryDTO;
import com.renrelin.sip.contract.vo.vo.ContractLumpsumInfoVO;
import com.renrelin.sip.contract.vo.ContractLumpsumTermsVo;
import com.renrelin.sip.contract.vo.ContractLumpsumVo;

import jakarta.servlet.http.HttpServletResponse;

import java.util.List;

/**
 * Lump-sum contract operations: save and delete, list and detail, apply and revoke, template
 * export, Excel import and attachment editing.
 */
public interface ContractLumpSumApiService {

    /**
     * 新增一条记录
     * @param dto
     * @return
     */
    ContractLumpsumInfo save(ContractLumpsumDto dto);

    /**
     * 删除一条记录
     * @param id
     * @return
     */
    Boolean deleteInfo(Long id);

    /**
     * 列表查询
     * @param query               查询记录
     * @return                    列表
     */
    List<ContractLumpsumVo> pageList(ContractLumpsumQueryDTO query);

    /**
     * Returns the detail view object for one lump-sum record, not the ContractLumpsumInfo entity
     * that save returns.
     */
    ContractLumpsumInfoVO queryInfoById(Long id);

    /**
     * 应用
     *
     */
    Boolean apply(Long id);

    /**
     * 撤回
     *
     */
    Boolean revoke(Long id);

    /**
     * 模版下载
     * @param query
     * @param response
     */
    void exportTemplate(ContractLumpsumTermsExportDTO query, HttpServletResponse response);

    /**
     * Excel 导入校验
     * @param query
     */
    List<ContractLumpsumTermsVo> importData(ContractLumpsumTermsExportDTO query);

    /**
     * 可应用合同范围查询
     * @param query
     * @return
     */
    List<ContractLumpsumInfoVO> canApplyContractLumpsumInfo(ContractLumpsumTermsExportDTO query);

    /**
     * 附件编辑
     *
     * @param contractLumpsumDto
     * @return
     */
    ContractLumpsumInfo updateAttachmentFile(ContractLumpsumDto contractLumpsumDto);
}
