/*
 * Fronts the invoice-platform client for getting user and link keys and for saving, updating,
 * deleting and querying bills. Each call that carries a company code first resolves that company's
 * credential through the data-center client and checks it. It then passes the credential to the
 * matching client method together with the request DTO. Only getLinkKey goes to the client without
 * a credential. The two injected clients are the only state, and nothing is cached, so every call
 * looks the credential up again.
 */
package com.renrelin.sip.tpm.payment.application.impl;

import com.renrelin.sip.base.service.BaseApplicationService;
import com.renrelin.sip.dataCenter.client.DcSapClient;
import com.renrelin.sip.dataCenter.vo.DcSapCompanyCredentialVO;
import com.renrelin.sip.enums.BusinessErrorCode;
import com.renrelin.sip.model.BusinessException;
import com.renrelin.sip.tpm.payment.application.PiaozoneApiService;
import com.renrelin.sip.tpm.payment.dto.piaozone.PiaozoneDeleteBillDTO;
import com.renrelin.sip.tpm.payment.dto.piaozone.PiaozoneGetUserKeyDTO;
import com.renrelin.sip.tpm.payment.dto.piaozone.PiaozoneInvoiceDetailQueryDTO;
import com.renrelin.sip.tpm.payment.dto.piaozone.PiaozoneSaveBillDTO;
import com.renrelin.sip.tpm.payment.dto.piaozone.PiaozoneUpdateBillStatusDTO;
import com.renrelin.sip.tpm.payment.infrastructure.integration.piaozone.PiaozoneClient;
import com.renrelin.sip.tpm.payment.vo.piaozone.PiaozoneResponseVO;
import com.renrelin.sip.tpm.payment.vo.piaozone.PiaozoneUserKeyDataVO;
import com.renrelin.sip.utils.Asserts;
import com.renrelin.sip.utils.FeignUtil;

import jakarta.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

/**
 * 票证通接口 服务实现
 */
@Service
public class PiaozoneApiServiceImpl extends BaseApplicationService implements PiaozoneApiService {

    /**
     * Source of per-company credentials, read only inside getCredential.
     */
    @Resource
    private DcSapClient dcSapClient;

    @Resource
    private PiaozoneClient piaozoneClient;

    /**
     * 获取userKey
     *
     * @param dto 请求参数(带公司代码)
     * @return 票证通响应(userKey数据)
     */
    @Override
    public PiaozoneResponseVO<PiaozoneUserKeyDataVO> getUserKey(PiaozoneGetUserKeyDTO dto) {
        return piaozoneClient.getUserKey(dto, getCredential(dto.getCompanyCode()));
    }

    /**
     * 获取LinkKey
     *
     * @return 票证通响应(LinkKey字符串)
     */
    @Override
    public PiaozoneResponseVO<String> getLinkKey() {
        // Needs no company code, so no credential is looked up or checked here.
        return piaozoneClient.getLinkKey();
    }

    /**
     * 构造userKey参数数据
     *
     * @param companyCode 公司代码（通过公司代码从数据中台查询凭证）
     * @return 构造好的userKey参数数据
     */
    @Override
    public PiaozoneUserKeyDataVO getUserKeyParams(String companyCode) {
        // Takes a bare company code rather than a DTO and returns the built userKey parameters
        // themselves, not a platform response wrapper.
        return piaozoneClient.buildUserKeyData(getCredential(companyCode));
    }

    /**
     * 保存发票
     *
     * @param dto 保存发票请求参数
     * @return 票证通响应
     */
    @Override
    public PiaozoneResponseVO<Void> saveBill(PiaozoneSaveBillDTO dto) {
        return piaozoneClient.saveBill(dto, getCredential(dto.getCompanyCode()));
    }

    /**
     * 修改发票状态
     *
     * @param dto 修改发票状态请求参数
     * @return 票证通响应
     */
    @Override
    public PiaozoneResponseVO<Void> updateBillStatus(PiaozoneUpdateBillStatusDTO dto) {
        return piaozoneClient.updateBillStatus(dto, getCredential(dto.getCompanyCode()));
    }

    /**
     * 删除发票
     *
     * @param dto 删除发票请求参数
     * @return 票证通响应
     */
    @Override
    public PiaozoneResponseVO<Void> deleteBill(PiaozoneDeleteBillDTO dto) {
        return piaozoneClient.deleteBill(dto, getCredential(dto.getCompanyCode()));
    }

    /**
     * 查询发票详情
     *
     * @param dto 查询发票详情请求参数
     * @return 票证通响应(发票详情数据)
     */
    @Override
    public PiaozoneResponseVO<Object> queryInvoiceDetail(PiaozoneInvoiceDetailQueryDTO dto) {
        return piaozoneClient.queryInvoiceDetail(dto, getCredential(dto.getCompanyCode()));
    }

    /**
     * 根据公司代码从数据中台查询公司凭证并校验必传字段
     */
    private DcSapCompanyCredentialVO getCredential(String companyCode) {
        // Rejects a null, empty or whitespace-only code (StringUtils.isBlank) before the remote
        // lookup is attempted.
        Asserts.fail(StringUtils.isBlank(companyCode), "company_code不能为空");
        DcSapCompanyCredentialVO credentialVO = FeignUtil.data(dcSapClient.getCompanyCredentialByCompanyCode(companyCode));
        // A null unwrapped result means the data center holds no record for this company; it is
        // turned into a business error naming the code instead of failing later on a null
        // dereference.
        if (credentialVO == null) {
            throw new BusinessException(
                    BusinessErrorCode.BUSINESS_ERROR.getCode(),
                    "未查询到公司票通配置:" + companyCode);
        }
        // All three fields are checked because the whole credential is handed to every client
        // call. The message names the missing field and the company code, so a company whose
        // record lacks only the encrypt key passes the first two checks and fails on the third.
        Asserts.fail(StringUtils.isBlank(credentialVO.getClientId()), "公司票通client_id不能为空:" + companyCode);
        Asserts.fail(StringUtils.isBlank(credentialVO.getClientSecret()), "公司票通client_secret不能为空:" + companyCode);
        Asserts.fail(StringUtils.isBlank(credentialVO.getEncryptKey()), "公司票通encrypt_key不能为空:" + companyCode);
        return credentialVO;
    }
}
