/*
 * Lists payment records for work handover with display names filled in, and moves payment records
 * from one user to another. The list path pages through PaymentWorkHandoverMapper, then adds a
 * status name and comma-joined business zone names from BusinessZoneProperties to each row. The
 * handover path selects the handed-over user's PaymentInfo rows, rewrites their applicant and
 * creator fields, saves them in one batch and writes one operation log per record. The whole
 * handover runs in one transaction, so a failed log save also undoes the reassignment.
 */
package com.renrelin.sip.tpm.payment.domain.workHandover.service;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.map.BiMap;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.renrelin.sip.base.service.BaseApplicationService;
import com.renrelin.sip.config.BusinessZoneProperties;
import com.renrelin.sip.entity.BusinessOperationLog;
import com.renrelin.sip.enums.BusinessOperationEnum;
import com.renrelin.sip.model.TokenUser;
import com.renrelin.sip.service.BusinessOperationLogService;
import com.renrelin.sip.sys.dto.WorkHandoverDTO;
import com.renrelin.sip.sys.dto.WorkHandoverListQueryDTO;
import com.renrelin.sip.sys.vo.WorkHandoverListVO;
import com.renrelin.sip.tpm.payment.domain.info.entity.PaymentInfo;
import com.renrelin.sip.tpm.payment.domain.info.repository.PaymentInfoMapper;
import com.renrelin.sip.tpm.payment.domain.workHandover.repository.PaymentWorkHandoverMapper;
import com.renrelin.sip.tpm.payment.enums.PaymentApprovalStatusEnum;
import com.renrelin.sip.utils.BitmapUtils;
import com.renrelin.sip.utils.MybatisPlusUtil;
import com.renrelin.sip.vo.PageResult;

import jakarta.annotation.Resource;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 工作交接
 *
 */
@Slf4j
@Service
public class PaymentWorkHandoverServiceImpl extends BaseApplicationService implements PaymentWorkHandoverService {


    @Resource
    private PaymentWorkHandoverMapper paymentWorkHandoverMapper;

    @Resource
    private BusinessZoneProperties businessZoneProperties;

    @Resource
    private PaymentInfoMapper paymentInfoMapper;

    @Resource
    private BusinessOperationLogService businessOperationLogService;


    @Override
    public PageResult<WorkHandoverListVO> workHandoverQueryList(WorkHandoverListQueryDTO dto) {
        // The page is built from the query DTO and passed to the mapper, so the returned list
        // holds one page of rows.
        Page<WorkHandoverListVO> page = MybatisPlusUtil.startPage(dto);
        List<WorkHandoverListVO> voList = paymentWorkHandoverMapper.selectList(page, dto);
        // With no rows, the empty page is returned at once and the name lookups are skipped.
        if (CollUtil.isEmpty(voList)) {
            return PageResult.restPage(page);
        }
        // The zone name map is fetched once and reused for every row.
        BiMap<Long, String> buNameMap = businessZoneProperties.getBuNameMap();
        voList.forEach(vo -> {
            vo.setStatusName(PaymentApprovalStatusEnum.getNameByCode(vo.getStatus()));
            Long businessZoneBitmap = vo.getBusinessZoneBitmap();
            // A row without a bitmap keeps its zone name unset. Otherwise each position from the
            // bitmap is looked up as a zone id, repeated names are dropped and the rest are joined
            // with commas; for example, zones named A, A and B give "A,B".
            if (businessZoneBitmap != null) {
                List<Long> buIds = BitmapUtils.toPositions(businessZoneBitmap);
                vo.setBusinessZoneName(buIds.stream()
                        .map(buNameMap::get)
                        .distinct()
                        .collect(Collectors.joining(",")));
            }
        });
        // The decorated list is put back on the page so PageResult carries the filled-in names.
        page.setRecords(voList);
        return PageResult.restPage(page);
    }

    /**
     * Any exception, checked ones included, rolls back both the record updates and the log
     * inserts.
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public Boolean workHandover(WorkHandoverDTO workHandoverDTO) {
        TokenUser tokenUser = this.getTokenUser();
        Long handoverId = workHandoverDTO.getHandoverId();
        Long receiveId = workHandoverDTO.getReceiveId();
        List<PaymentInfo> paymentInfoList;
        // With isAll set, every record where the handover user is applicant or creator is taken;
        // otherwise only records whose payment code is in the given list are taken.
        if (workHandoverDTO.getIsAll()) {
            paymentInfoList = paymentInfoMapper.selectList(Wrappers.<PaymentInfo>lambdaQuery()
                    .eq(PaymentInfo::getApplyUserId, handoverId).or()
                    .eq(PaymentInfo::getCreatedUserId, handoverId)
            );
        } else {
            // The applicant/creator OR sits inside and(), so the payment code filter applies to
            // both sides. Without the nesting, every record created by the user would match,
            // whatever its code.
            paymentInfoList = paymentInfoMapper.selectList(Wrappers.<PaymentInfo>lambdaQuery()
                    .in(PaymentInfo::getPaymentCode, workHandoverDTO.getBusinessCodes())
                    .and(wrapper -> wrapper.eq(PaymentInfo::getApplyUserId, handoverId).or()
                            .eq(PaymentInfo::getCreatedUserId, handoverId)
                    ));
        }
        // False means nothing matched, and nothing is updated or logged.
        if (CollUtil.isEmpty(paymentInfoList)) {
            return false;
        }
        // The two checks are independent. A record where the user is both applicant and creator
        // moves both to the receiver, while a record matched only as creator keeps its applicant.
        for (PaymentInfo paymentInfo : paymentInfoList) {
            if (handoverId.equals(paymentInfo.getApplyUserId())) {
                paymentInfo.setApplyUserId(receiveId);
                paymentInfo.setApplyUserName(workHandoverDTO.getReceiveName());
            }
            if (handoverId.equals(paymentInfo.getCreatedUserId())) {
                paymentInfo.setCreatedUserId(receiveId);
                paymentInfo.setCreatedUserName(workHandoverDTO.getReceiveName());
            }
        }
        // All changed records are written in one batch call before any log is built.
        paymentInfoMapper.batchUpdate(paymentInfoList);
        // One timestamp is shared by every log from this handover.
        LocalDateTime now = LocalDateTime.now();
        List<BusinessOperationLog> logList = new ArrayList<>();
        for (PaymentInfo paymentInfo : paymentInfoList) {
            BusinessOperationLog log = new BusinessOperationLog();
            // The log's business year comes from the record's creation time, not from now.
            log.setBusinessYear(paymentInfo.getCreatedTime().getYear());
            log.setBusinessId(paymentInfo.getId());
            log.setBusinessCode(paymentInfo.getPaymentCode());
            log.setOperationType(BusinessOperationEnum.WORK_HANDOVER.getCode());
            log.setRemark(workHandoverDTO.getHandoverName() + "工作交接给" + workHandoverDTO.getReceiveName());
            // The log author is the logged-in operator from the token, who may be neither the
            // handover user nor the receiver.
            log.setCreatedUserId(tokenUser.getUserId());
            log.setCreatedUserName(tokenUser.getUserName());
            log.setCreatedTime(now);
            logList.add(log);
        }
        businessOperationLogService.batchSave(logList);
        return true;
    }

}
