package com.renrelin.sip.tpm.payment.feign.api;

import com.renrelin.sip.sys.dto.WorkHandoverDTO;
import com.renrelin.sip.sys.dto.WorkHandoverListQueryDTO;
import com.renrelin.sip.sys.vo.WorkHandoverListVO;
import com.renrelin.sip.tpm.payment.dto.ApprovalResultCallbackDto;
import com.renrelin.sip.tpm.payment.dto.ApprovalRevokeCallbackDto;
import com.renrelin.sip.tpm.payment.dto.PaymentBusinessDetailDTO;
import com.renrelin.sip.tpm.payment.dto.PaymentExpensePoolDTO;
import com.renrelin.sip.tpm.payment.dto.PaymentWorkflowTransferDTO;
import com.renrelin.sip.tpm.payment.dto.query.PaymentBusinessDetailQuery;
import com.renrelin.sip.tpm.payment.dto.query.PaymentInfoPageQuery;
import com.renrelin.sip.tpm.payment.vo.ActivityClosedVO;
import com.renrelin.sip.tpm.payment.vo.ActivityPaymentListVO;
import com.renrelin.sip.tpm.payment.vo.ApprovalResultCallbackVO;
import com.renrelin.sip.tpm.payment.vo.PaymentActivityPaidDetailVO;
import com.renrelin.sip.tpm.payment.vo.PaymentBusinessDetailVO;
import com.renrelin.sip.tpm.payment.vo.PaymentInfoPageVO;
import com.renrelin.sip.vo.PageResult;

import jakarta.servlet.http.HttpServletResponse;

import java.util.List;
import java.util.Map;

/**
 * 核销相关接口定义(client/payment)
 */
public interface PaymentClientApi {

    /**
     * 查询活动明细已核销金额
     */
    List<ActivityPaymentListVO> queryPaymentList(List<String> activityDetailCodeList);

    /**
     * 保存费用池
     */
    Boolean saveExpensePool(List<PaymentExpensePoolDTO> list);

    /**
     * 可核销明细分页
     */
    PageResult<PaymentBusinessDetailVO> selectCanPaymentPageList(PaymentBusinessDetailQuery query);

    /**
     * 有效状态的核销单分页
     */
    PageResult<PaymentInfoPageVO> selectEffectivePaymentList(PaymentInfoPageQuery dto);

    /**
     * 导出合同可核销列表，文件直接写入 response
     */
    void exportCanPaymentList(PaymentBusinessDetailQuery query, HttpServletResponse response);

    /**
     * 保存可核销明细(活动与合同)
     */
    Boolean savePaymentBusinessDetail(List<PaymentBusinessDetailDTO> list);

    /**
     * 按核销单号修改可核销明细状态
     */
    Boolean updatePaymentDataStatus(String paymentCode, String status);

    /**
     * 按核销单号物理删除核销明细
     */
    Boolean realDelPaymentData(String paymentCode);

    /**
     * 按核销单号和活动明细行号查询活动核销记录
     */
    List<PaymentActivityPaidDetailVO> queryActivityPaymentList(String paymentCode, List<String> activityItemCodes);

    /**
     * 活动关闭：返回各活动明细的核销情况
     */
    List<ActivityClosedVO> closeActivity(List<String> activityItemCodes);

    /**
     * 催办
     */
    Map<String, Object> expediting(Long businessKey);

    /**
     * 工作交接-待交接列表
     */
    PageResult<WorkHandoverListVO> paymentWorkHandoverQueryList(WorkHandoverListQueryDTO workHandoverListQueryDTO);

    /**
     * 工作交接
     */
    Boolean paymentWorkHandover(WorkHandoverDTO workHandoverDTO);

    /**
     * 核销审批流转办
     */
    Boolean transferWorkflow(PaymentWorkflowTransferDTO dto);

    /**
     * 核销审批结果回调
     */
    ApprovalResultCallbackVO approvalResult(ApprovalResultCallbackDto dto);

    /**
     * 核销审批撤回回调
     */
    Boolean revokeWorkflow(ApprovalRevokeCallbackDto dto);
}
