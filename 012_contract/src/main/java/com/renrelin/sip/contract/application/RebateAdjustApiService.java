package com.renrelin.sip.contract.application;

import com.renrelin.sip.contract.dto.RebateAdjustDto;
import com.renrelin.sip.contract.dto.RebateAdjustInfoDto;
import com.renrelin.sip.contract.dto.query.RebateAdjustListQuery;
import com.renrelin.sip.contract.vo.RebateAdjustListVO;
import com.renrelin.sip.contract.vo.RebateAdjustTermsExcelVO;
import com.renrelin.sip.contract.vo.VersionVO;

import jakarta.servlet.http.HttpServletResponse;

import java.util.List;
import java.util.Map;

import org.springframework.web.multipart.MultipartFile;

/**
 * Rebate adjustment lifecycle: listing, saving, Excel import and export, approval submission and
 * revoke, versions, manual adjustment and attachment editing.
 */
public interface RebateAdjustApiService {

    /**
     * 分页
     *
     * @param rebateAdjustListQuery
     * @return
     */
    List<RebateAdjustListVO> pageList(RebateAdjustListQuery rebateAdjustListQuery);

    /**
     * 新增合同基础信息
     * 修改合同基础信息
     *
     * @param rebateAdjustDto
     */
    Map<String, Object> save(RebateAdjustDto rebateAdjustDto);

    /**
     * 导出账户组
     * @param response
     */
    void export(HttpServletResponse response);

    /**
     * Excel 导入校验
     * @param file
     */
    List<RebateAdjustTermsExcelVO> importRebateAdjustTerms(MultipartFile file);

    /**
     * 查询右侧具体内容
     * @param id
     * @return
     */
    RebateAdjustDto queryInfoById(Long id);
    /**
     * 返利调整信息，逻辑删除
     * @param id
     * @return
     */
    Boolean logicDelete(Long id);

    /**
     *返利调整-提交审批
     *
     * @param id
     * @return
     */
    boolean contractInfoSubmit(Long id);

    /**
     * 返利调整-撤回
     *
     * @param id
     * @return
     */
    boolean changeStatusRevoke(Long id);

    /**
     * 获取申请返利调整单号json串(applyUtil的formCode)
     * @param contractId 合同id
     * @return 版本列表
     */
    List<VersionVO> versionList(Long contractId);

    /**
     * 人为手工调整
     *
     * manualAdjust
     *
     * @param adjustCode
     * @param id
     * @return java.lang.Boolean
     */
    Boolean manualAdjust(String adjustCode, Long id);

    /**
     * 附件编辑
     *
     * @param contractInfoDto
     * @return
     */
    Map<String, Object> updateAttachmentFile(RebateAdjustInfoDto contractInfoDto);
}
