package com.renrelin.sip.tpm.payment.domain.receive.service;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.renrelin.sip.tpm.payment.domain.receive.entity.PaymentAccountReceive;
import com.renrelin.sip.tpm.payment.dto.query.PaymentAccountReceivePageQuery;
import com.renrelin.sip.tpm.payment.vo.PaymentAccountReceiveVO;

import jakarta.servlet.http.HttpServletResponse;

import java.util.List;

import org.springframework.web.multipart.MultipartFile;

/**
 * 会计收单service类
 *
 */
public interface PaymentAccountReceiveService {

    /**
     * 会计收单列表
     *
     * @param dto /
     * @return /
     */
    IPage<PaymentAccountReceiveVO> getReceiveList(PaymentAccountReceivePageQuery dto);

    /**
     * 实现会计收单Excel导出
     *
     * @param dto      /
     * @param response /
     */
    void excelExport(PaymentAccountReceivePageQuery dto, HttpServletResponse response);

    /**
     * 实现会计收单Excel模板导出
     *
     * @param response /
     */
    void excelTemplateExport(HttpServletResponse response);

    /**
     * 实现会计收单Excel导入
     *
     * @param file /
     * @return /
     */
    List<PaymentAccountReceive> importExcel(MultipartFile file);

    /**
     * 根据付款编码获取会计收单详情
     *
     * @param paymentCode /
     * @return /
     */
    PaymentAccountReceiveVO getByPaymentCode(String paymentCode);

}
