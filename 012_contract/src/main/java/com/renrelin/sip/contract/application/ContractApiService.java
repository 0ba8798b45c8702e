/*
 * Declares the application-layer contract operations: listing, saving, lookup by id or KAC code,
 * the approval workflow, logical deletion, attachments and versions, expense and accrual
 * calculation, Excel imports and exports, and online contract lookups. The approval cycle runs
 * through three calls on the same contract: contractInfoSubmit starts it for an id,
 * updateStatusIds handles the submitted or rejected outcome, and changeStatusRevoke withdraws it.
 * Exports receive the HttpServletResponse, and imports receive an uploaded MultipartFile.
 */
package com.renrelin.sip.contract.application;

import com.renrelin.sip.contract.domain.contract.entity.ContractInfo;
import com.renrelin.sip.contract.dto.ContractAttachmentFileDto;
import com.renrelin.sip.contract.dto.ContractDto;
import com.renrelin.sip.contract.dto.ContractSalesTargetExportDto;
import com.renrelin.sip.contract.dto.query.ContractAccrualListQuery;
import com.renrelin.sip.contract.dto.query.ContractAccrualListQueryNoPage;
import com.renrelin.sip.contract.dto.query.ContractInfoQueryDto;
import com.renrelin.sip.contract.dto.query.ContractListQuery;
import com.renrelin.sip.contract.dto.query.ContractTermsCostQueryDto;
import com.renrelin.sip.contract.dto.wf.ContractApprovalDto;
import com.renrelin.sip.contract.dto.wf.ContractApprovalRespDto;
import com.renrelin.sip.contract.vo.ContractAccrualReportVO;
import com.renrelin.sip.contract.vo.ContractInfoListVO;
import com.renrelin.sip.contract.vo.ContractRebateManualConfirmVo;
import com.renrelin.sip.contract.vo.ContractSalesTargetVO;
import com.renrelin.sip.contract.vo.ContractTermRangeVO;
import com.renrelin.sip.contract.vo.ContractTermsCostExcelVO;
import com.renrelin.sip.contract.vo.DataSupportVO;
import com.renrelin.sip.contract.vo.OnlineContractSelectVO;
import com.renrelin.sip.contract.vo.TerminationContractInfoVO;
import com.renrelin.sip.contract.vo.VersionVO;
import com.renrelin.sip.onlinecontract.dto.OnlineContractDataVO;
import com.renrelin.sip.onlinecontract.vo.OnlineFormSelectVO;
import com.renrelin.sip.vo.PageResult;

import jakarta.servlet.http.HttpServletResponse;

import java.util.List;
import java.util.Map;

import org.springframework.web.multipart.MultipartFile;

/**
 * Success flags come back in two forms. Submit, termination, approval update and revoke return
 * primitive boolean. Delete, attachment, calculation and rollback methods return boxed Boolean,
 * which the language allows to be null, so callers that unbox it should check for null first.
 */
public interface ContractApiService {

    /**
     * 按分页信息查询合同基础信息列表
     * @param query
     * @return
     */
    List<ContractInfoListVO> pageList(ContractListQuery query);

    /**
     * 新增合同基础信息
     * 修改合同基础信息
     * @param contractDto
     */
    Map<String, Object> save(ContractDto contractDto);

    /**
     * 根据ID获取商家合同基础详情
     * @param id
     * @return
     */
    ContractDto queryInfoById(Long id);

    /**
     * Returns the domain entity ContractInfo rather than the ContractDto that queryInfoById
     * returns for the same id, so callers work with the entity type directly.
     */
    ContractInfo queryContractInfoById(Long id);


    /**
     * 根据KAC获取商家合同基础详情
     * @param kacCode
     * @return
     */
    ContractDto queryByKacCode(String kacCode);

    /**
     * 计算费用，用于手工调整后单个合同的费用重新计算
     *
     * @param salesOrg
     * @return: java.lang.Boolean
     */
    public Boolean calcContractExpense(String salesOrg, Integer batch);

    /**
     * 费用计算(GAP)后
     * 计算合同下终端费用发生额和费用关联维度月度发生额（锁定）
     * @param skCode
     * @param batch
     * @return
     */
    public Boolean calcContractExpenseGap(String skCode, Integer batch);

    /**
     * 新建合同基础信息提交审批
     * @param id
     * @return
     */
    boolean contractInfoSubmit(Long id);

    /**
     * 合同教育费终止申请接口
     * @param terminationContractInfoVO
     * @return
     */
    boolean contractInfoTermination(TerminationContractInfoVO terminationContractInfoVO);

    /**
     * 合同审批-提交成功或驳回的后续逻辑处理
     *
     * @param contractApprovalDto
     * @return: boolean
     */
    boolean updateStatusIds(ContractApprovalDto contractApprovalDto);

    /**
     * 合同审批-撤回
     *
     * @param id
     * @return: boolean
     */
    boolean changeStatusRevoke(Long id);

    /**
     * KA合同审批信息区分列表分页
     * @param contractInfoQueryDto
     * @return
     */
    PageResult<ContractApprovalRespDto> approvalPage(ContractInfoQueryDto contractInfoQueryDto);

    /**
     * 删除合同基础信息信息，逻辑删除
     * @param id 基础信息主表ID
     * @return
     */
    Boolean logicDelete(Long id);
    /**
     * 删除合同基础信息附件
     * @param contractAttachmentFileDto
     * @return
     */
    Boolean deleteAttachmentFile(ContractAttachmentFileDto contractAttachmentFileDto);

    /**
     * 合同基础信息文件上传
     * @param contractAttachmentFileDto
     * @return
     */
    Boolean addAttachmentFile(ContractAttachmentFileDto contractAttachmentFileDto);

    /**
     * 合同基础信息版本信息列表
     * @param id
     * @return
     */
    List<VersionVO> versionList(Long id);

    /**
     * 获取合同基础信息审批状态信息
     * @return
     */
    List<DataSupportVO> getApprovalStatus();

    /**
     * Unlike the other exports, this one returns a list of ContractRebateManualConfirmVo as well
     * as receiving the response.
     */
    List<ContractRebateManualConfirmVo> rebateManualConfirmExport(HttpServletResponse response);

    /**
     * Import counterpart of rebateManualConfirmExport, and its result uses the same
     * ContractRebateManualConfirmVo type.
     */
    List<ContractRebateManualConfirmVo> rebateManualConfirmImport(MultipartFile excel);

    /**
     * Takes the same query type and response as contractTermsExportALL and returns nothing.
     */
    void contractTermsExport(ContractTermsCostQueryDto contractTermsCostQueryDto, HttpServletResponse response);

    /**
     * Result rows use the ContractTermsCostExcelVO type rather than the query DTO that the terms
     * exports take.
     */
    List<ContractTermsCostExcelVO> contractTermsCostImport(MultipartFile excel);

    void contractTermsExportALL(ContractTermsCostQueryDto contractTermsCostQueryDto, HttpServletResponse response);

    /**
     * The parameter order puts the response first, unlike the other export methods here, so check
     * the order when calling.
     */
    void contractSalesTargetExport(HttpServletResponse response, ContractSalesTargetExportDto dto);

    /**
     * Besides the file, it takes a String name that no other import here takes.
     */
    List<ContractSalesTargetVO> contractSalesTargetImport(MultipartFile excel,String name);

    /**
     * Reuses ContractListQuery, the same criteria type that pageList uses.
     */
    void rebateExport(ContractListQuery query, HttpServletResponse response);

    /**
     * Takes the no-paging accrual query, while accrualReportListNew takes the paged
     * ContractAccrualListQuery.
     */
    void accrualReportExport(ContractAccrualListQueryNoPage query, HttpServletResponse response);

    /**
     * Material scope imports return a single ContractTermRangeVO rather than a list.
     */
    ContractTermRangeVO materialScopeSalesTargetImport(MultipartFile file);

    /**
     * Takes only the response, with no query, so the caller cannot narrow what is exported.
     */
    void materialScopeSalesTargetExport(HttpServletResponse response);

    /**
     * Has the same shape as materialScopeSalesTargetImport: a file in and one ContractTermRangeVO
     * out.
     */
    ContractTermRangeVO materialScopeCalcRebateImport(MultipartFile file);

    /**
     * Like the sales-target material scope export, it takes only the response.
     */
    void materialScopeCalcRebateExport(HttpServletResponse response);

    /**
     * Scoped by contract code and year, unlike calcContractExpense, which is scoped by sales
     * organisation and batch.
     */
    Boolean calcGuidelineAccrual(String contractCode, Integer year);

    /**
     * 合同基础信息附件编辑（增删改）
     *
     * @param contractDto
     * @return java.util.Map
     */
    Map<String, Object> updateAttachmentFile(ContractDto contractDto);

    /**
     * Takes no arguments, so the caller cannot narrow its scope.
     */
    Boolean calcManualConfirmAccrual();

    /**
     * Works on a contract id and reports its outcome as a boxed Boolean.
     */
    Boolean rollback(Long id);

    // onlineContract ===> start ====

    /**
     * @description  获取在线合同详情
     * @param skCode
     * @param key
     * @return : OnlineContractDataVO
     */
    OnlineContractDataVO getContractInfo(Long skCode, String key);

    /**
     * 在线合同-获取所有KAC的单号数据
     */
    List<OnlineContractSelectVO> getContractCodeList();

    // 根据业务key获取模板并转json
    List<OnlineFormSelectVO> getTemplateByBusinessKey(Long businessKey);

    /**
     * 月度预算余额查询
     *
     * @param query
     * @return
     */
    ContractAccrualReportVO accrualReportListNew(ContractAccrualListQuery query);

}
