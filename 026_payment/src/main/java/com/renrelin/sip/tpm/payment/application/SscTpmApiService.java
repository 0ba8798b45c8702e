package com.renrelin.sip.tpm.payment.application;

import com.renrelin.sip.tpm.payment.dto.ssc.SscTpmPublicBillRevokeDTO;
import com.renrelin.sip.tpm.payment.dto.ssc.SscTpmPublicBillSyncDTO;
import com.renrelin.sip.tpm.payment.vo.ssc.SscTpmBillResultVO;
import com.renrelin.sip.tpm.payment.vo.ssc.SscTpmResponseVO;

/**
 * SSC TPM API 服务
 */
public interface SscTpmApiService {

    /**
     * 对公单据同步
     *
     * @param dto 对公单据请求参数
     * @return 操作结果
     */
    SscTpmResponseVO<SscTpmBillResultVO> syncPublicBill(SscTpmPublicBillSyncDTO dto);

    /**
     * 撤回对公单据
     *
     * @param dto 撤回对公单据请求参数
     * @return 操作结果
     */
    SscTpmResponseVO<SscTpmBillResultVO> revokePublicBill(SscTpmPublicBillRevokeDTO dto);
}
