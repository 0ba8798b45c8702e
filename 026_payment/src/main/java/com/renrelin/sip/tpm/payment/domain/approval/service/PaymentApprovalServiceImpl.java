/*
 * Lists payment approvals page by page. A page is started from the query and filled by the mapper.
 * Each payment info row is then converted by the transition, and its applicant name is replaced
 * from the user list, which is fetched once per call.
 */
package com.renrelin.sip.tpm.payment.domain.approval.service;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.renrelin.sip.base.service.MyBaseService;
import com.renrelin.sip.base.service.TokenService;
import com.renrelin.sip.sys.client.SysClient;
import com.renrelin.sip.sys.vo.SysUserPageListVO;
import com.renrelin.sip.tpm.payment.domain.approval.entity.PaymentApproval;
import com.renrelin.sip.tpm.payment.domain.approval.repository.PaymentApprovalMapper;
import com.renrelin.sip.tpm.payment.domain.approval.transition.PaymentApprovalTransition;
import com.renrelin.sip.tpm.payment.domain.info.entity.PaymentInfo;
import com.renrelin.sip.tpm.payment.dto.query.PaymentInfoApprovalPageQuery;
import com.renrelin.sip.tpm.payment.vo.PaymentInfoApprovalPageVO;
import com.renrelin.sip.utils.FeignUtil;
import com.renrelin.sip.utils.MybatisPlusUtil;

import jakarta.annotation.Resource;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

@Service
public class PaymentApprovalServiceImpl  extends MyBaseService<PaymentApprovalMapper, PaymentApproval>
        implements PaymentApprovalService, TokenService {
    @Resource
    private SysClient sysClient;
    @Resource
    private PaymentApprovalMapper paymentApprovalMapper;
    @Resource
    private PaymentApprovalTransition transition;

    @Override
    public IPage<PaymentInfoApprovalPageVO> pageList(PaymentInfoApprovalPageQuery paymentInfoApprovalPageQuery) {
        IPage<PaymentInfo> pageBean = MybatisPlusUtil.startPage(paymentInfoApprovalPageQuery);
        // The mapper fills and returns the page, so pageBean is reassigned to that result.
        pageBean = paymentApprovalMapper.selectApproval(pageBean, paymentInfoApprovalPageQuery);
        List<SysUserPageListVO> sysUserPageListAll = FeignUtil.data(sysClient.allUserList());
        // Keys are user ids as strings so they match the lookup below. A missing name becomes an
        // empty string because Collectors.toMap rejects null values. On a duplicate id, the first
        // user is kept.
        Map<String, String> userMap = sysUserPageListAll.stream().collect(Collectors.toMap(
                sysUserPageListVO -> String.valueOf(sysUserPageListVO.getId()),
                sysUserPageListVO -> sysUserPageListVO.getName() != null ? sysUserPageListVO.getName() : "",
                (a, b) -> a));

        return pageBean.convert(paymentInfo -> {
            PaymentInfoApprovalPageVO transVo = transition.toApprovalPageVO(paymentInfo);
            // The name stored on the payment row is used only when the id has no entry. A user who
            // is found but has no name yields an empty string, not the fallback. For example,
            // applyUserId 42 looks up the key "42".
            transVo.setApplyUserName(userMap.getOrDefault(String.valueOf(transVo.getApplyUserId()), paymentInfo.getApplyUserName()));
            return transVo;  });
    }
}
