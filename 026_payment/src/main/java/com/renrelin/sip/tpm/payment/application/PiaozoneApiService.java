package com.renrelin.sip.tpm.payment.application;

import com.renrelin.sip.tpm.payment.dto.piaozone.PiaozoneDeleteBillDTO;
import com.renrelin.sip.tpm.payment.dto.piaozone.PiaozoneGetUserKeyDTO;
import com.renrelin.sip.tpm.payment.dto.piaozone.PiaozoneInvoiceDetailQueryDTO;
import com.renrelin.sip.tpm.payment.dto.piaozone.PiaozoneSaveBillDTO;
import com.renrelin.sip.tpm.payment.dto.piaozone.PiaozoneUpdateBillStatusDTO;
import com.renrelin.sip.tpm.payment.vo.piaozone.PiaozoneResponseVO;
import com.renrelin.sip.tpm.payment.vo.piaozone.PiaozoneUserKeyDataVO;

/**
 * 票总局 API 服务
 */
public interface PiaozoneApiService {

    /**
     * 通过输入用户名，获取用户识别码（企业KEY）
     *
     * @param dto 查询参数
     * @return 用户密钥数据
     */
    PiaozoneResponseVO<PiaozoneUserKeyDataVO> getUserKey(PiaozoneGetUserKeyDTO dto);

    /**
     * 获取ELK（表单链接KEY）
     *
     * @return ELK密钥
     */
    PiaozoneResponseVO<String> getLinkKey();

    /**
     * 获取调用票总局接口所需的公共参数
     *
     * @param userId 用户ID
     * @return 公共参数VO (userKey、linkKey)
     */
    PiaozoneUserKeyDataVO getUserKeyParams(String userId);

    /**
     * 保存单据
     *
     * @param dto 保存单据参数
     * @return 操作结果
     */
    PiaozoneResponseVO<Void> saveBill(PiaozoneSaveBillDTO dto);

    /**
     * 更新单据状态
     *
     * @param dto 更新单据状态参数
     * @return 操作结果
     */
    PiaozoneResponseVO<Void> updateBillStatus(PiaozoneUpdateBillStatusDTO dto);

    /**
     * 删除单据
     *
     * @param dto 删除单据参数
     * @return 操作结果
     */
    PiaozoneResponseVO<Void> deleteBill(PiaozoneDeleteBillDTO dto);


    /**
     * 查询发票详情
     *
     * @param queryDTO 查询条件
     * @return 如果一次只查询一张发票,则返回结果为简单JSON对象,如果一次查询多张发票,则返回结果为JSON数组,其中每个元素为一张发票信息
     */
    PiaozoneResponseVO<Object> queryInvoiceDetail(PiaozoneInvoiceDetailQueryDTO queryDTO);
}
