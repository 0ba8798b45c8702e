/*
 * Passes public-bill sync and revoke requests to the expense-control client and returns its
 * response unchanged. It adds no validation, credential lookup or mapping, so the DTOs reach the
 * client exactly as given.
 */
package com.renrelin.sip.tpm.payment.application.impl;

import com.renrelin.sip.base.service.BaseApplicationService;
import com.renrelin.sip.tpm.payment.application.SscTpmApiService;
import com.renrelin.sip.tpm.payment.dto.ssc.SscTpmPublicBillRevokeDTO;
import com.renrelin.sip.tpm.payment.dto.ssc.SscTpmPublicBillSyncDTO;
import com.renrelin.sip.tpm.payment.infrastructure.integration.ssc.SscTpmClient;
import com.renrelin.sip.tpm.payment.vo.ssc.SscTpmBillResultVO;
import com.renrelin.sip.tpm.payment.vo.ssc.SscTpmResponseVO;

import jakarta.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * @Description 费控系统应用服务实现:公开单据同步与撤回
 **/
@Service
public class SscTpmApiServiceImpl extends BaseApplicationService implements SscTpmApiService {

    /**
     * The only dependency; both methods delegate to it without touching the DTO.
     */
    @Resource
    private SscTpmClient sscTpmClient;

    /**
     * 公开单据同步
     *
     * @param dto 公开单据同步表单
     * @return 费控系统响应
     */
    @Override
    public SscTpmResponseVO<SscTpmBillResultVO> syncPublicBill(SscTpmPublicBillSyncDTO dto) {
        return sscTpmClient.syncPublicBill(dto);
    }

    /**
     * 公开单据撤回
     *
     * @param dto 公开单据撤回表单
     * @return 费控系统响应
     */
    @Override
    public SscTpmResponseVO<SscTpmBillResultVO> revokePublicBill(SscTpmPublicBillRevokeDTO dto) {
        // Returns the same result type as sync, so callers read both outcomes in the same way.
        return sscTpmClient.revokePublicBill(dto);
    }
}
