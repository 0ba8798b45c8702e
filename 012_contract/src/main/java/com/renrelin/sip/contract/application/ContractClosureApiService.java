package com.renrelin.sip.contract.application;

import com.renrelin.sip.closure.dto.ContractClosureApprovalDto;
import com.renrelin.sip.closure.dto.ContractClosureCalcDto;
import com.renrelin.sip.closure.dto.ContractClosureDto;
import com.renrelin.sip.closure.dto.ContractSelectInfoDto;
import com.renrelin.sip.closure.dto.query.ContractClosureInfoQuery;
import com.renrelin.sip.closure.vo.ClosureInfototalVO;
import com.renrelin.sip.closure.vo.ContractClosureAmountVO;
import com.renrelin.sip.closure.vo.ContractClosureInfoVO;
import com.renrelin.sip.closure.vo.ContractClosureVO;
import com.renrelin.sip.dataCenter.vo.CommonVO;

import jakarta.servlet.http.HttpServletResponse;

import java.util.List;

/**
 * @NAME: closure:ClosureApi
 * @DESC: 合同结案服务层接口
 */
public interface ContractClosureApiService {
    /**
     * 结案状态下拉框
     * @return com.renrelin.sip.dataCenter.vo.CommonVO
     */
    List<CommonVO> conclusionStatus();

    /**
     * 结案类型下拉框
     * @return com.renrelin.sip.dataCenter.vo.CommonVO
     */
    List<CommonVO> closureType();
    /**
     * 结案类型下拉框(新)
     * @return com.renrelin.sip.dataCenter.vo.CommonVO
     */
    List<CommonVO> closureTypeList();

    /**
     * 计算方法下拉框
     * @return com.renrelin.sip.dataCenter.vo.CommonVO
     */
    List<CommonVO> calculationMethod();

    /**
     * 根据查询条件获取分页信息
     * @param contractClosureInfoQuery
     * @return java.util.List<com.renrelin.sip.closure.vo.ContractClosureInfoVO>
     */
    List<ContractClosureInfoVO> pageList(ContractClosureInfoQuery contractClosureInfoQuery);

    /**
     * 合同关联组件信息查询
     * @param selectInfoDtoList
     * @return com.renrelin.sip.closure.vo.ContractClosureVO
     */
    ContractClosureVO contractSelectInfo(List<ContractSelectInfoDto> selectInfoDtoList);

    /**
     * 结案信息保存
     * @param contractClosureDto
     * @return com.renrelin.sip.closure.vo.ContractClosureVO
     */
    ContractClosureVO save(ContractClosureDto contractClosureDto);

    /**
     * 根据结案code查询结案信息详情
     * @param closureCode 结案code
     * @return com.renrelin.sip.closure.vo.ContractClosureVO
     */
    ContractClosureVO selectByClosureCode(String closureCode);

    /**
     * 结案信息提交审批
     * @param id 结案ID
     * @return boolean
     */
    boolean contractInfoSubmit(Long id);

    /**
     * 结案信息审批通过
     * @param contractClosureApprovalDto
     * @return boolean
     */
    boolean updateStatusIds(ContractClosureApprovalDto contractClosureApprovalDto);

    /**
     * 结案-结案信息页面实时计算账户金额
     * @param contractClosureCalcDto
     * @return java.util.List<com.renrelin.sip.closure.vo.ContractClosureAmountVO>
     */
    List<ContractClosureAmountVO> closureAmountCalculation(ContractClosureCalcDto contractClosureCalcDto);

    /**
     * 合同结案信息导出
     * @param contractClosureInfoQuery 查询条件
     * @param response
     * @return void
     */
    void contractExport(ContractClosureInfoQuery contractClosureInfoQuery, HttpServletResponse response);

    /**
     * 合同结案返利汇总导出
     * @param contractClosureInfoQuery
     * @param response
     * @return void
     */
    void rebateExport(ContractClosureInfoQuery contractClosureInfoQuery, HttpServletResponse response);

    /**
     * 返利追溯重算入账
     * @param contractCode 合同编码
     * @param endYear 追溯结束年
     * @param endMonth 追溯结束月
     * @return void
     */
    void rebateTracing(String contractCode, Integer endYear, Integer endMonth);

    /**
     * 查询支持返利重算入账的计提主键
     * @param contractClosureInfoQuery 查询条件
     * @return java.util.List
     */
    List<String> listAccrualId(ContractClosureInfoQuery contractClosureInfoQuery);

    /**
     * 查询待结案和已结案数据的合计数
     * @param contractClosureInfoQuery 查询条件
     * @return com.renrelin.sip.closure.vo.ClosureInfototalVO
     */
    ClosureInfototalVO totalTs(ContractClosureInfoQuery contractClosureInfoQuery);

    /**
     * 客差异-合同场景获取对应关联客户与当前结案客户取差集
     *
     * @return void
     */
    void diffRelatedCustomers();

    /**
     * 物料范围组当前物料与账户组物料取交集
     *
     * @return void
     */
    void materialScope();

    /**
     * 结案附件编辑（增删改）
     *
     * @param contractClosureDto
     * @return com.renrelin.sip.closure.vo.ContractClosureVO
     */
    ContractClosureVO updateAttachmentFile(ContractClosureDto contractClosureDto);

    /**
     * 返利结案保存
     *
     * @param contractClosureDto
     * @return com.renrelin.sip.closure.vo.ContractClosureVO
     */
    ContractClosureVO saveRebateClosure(ContractClosureDto contractClosureDto);
}
