/*
 * Lists work-handover rows page by page and moves budget business records from one user to
 * another. The list method runs the paged mapper query, then fills in each row's status name from
 * BudgetStatusEnum and its business zone name from the configured id-to-name map. The handover
 * method picks the records the handing-over user applied for or created, then points the matching
 * user fields at the receiver. It batch-updates those records and writes one operation log per
 * record, all in one transaction.
 */
package com.renrelin.sip.tpm.budget.domain.workHandover.service;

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
import com.renrelin.sip.tpm.budget.domain.allBusiness.entity.BudgetAllBusiness;
import com.renrelin.sip.tpm.budget.domain.allBusiness.repository.BudgetAllBusinessMapper;
import com.renrelin.sip.tpm.budget.domain.workHandover.repository.BudgetWorkHandoverMapper;
import com.renrelin.sip.tpm.budget.enums.BudgetStatusEnum;
import com.renrelin.sip.utils.MybatisPlusUtil;
import com.renrelin.sip.vo.PageResult;

import jakarta.annotation.Resource;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Slf4j
public class BudgetWorkHandoverServiceImpl extends BaseApplicationService implements BudgetWorkHandoverService {
    @Resource
    private BudgetAllBusinessMapper budgetAllBusinessMapper;
    @Resource
    private BusinessZoneProperties businessZoneProperties;
    @Resource
    private BudgetWorkHandoverMapper budgetWorkHandoverMapper;
    @Resource
    private BusinessOperationLogService businessOperationLogService;

    @Override
    public PageResult<WorkHandoverListVO> workHandoverQueryList(WorkHandoverListQueryDTO dto) {
        // 分页查询
        Page<WorkHandoverListVO> page = MybatisPlusUtil.startPage(dto);
        // The pagination plugin uses the page to limit the query and set its total; the rows come
        // back as the returned list.
        List<WorkHandoverListVO> voList = budgetWorkHandoverMapper.selectList(page, dto);
        // With no rows there is nothing to fill in, so the page is wrapped as it is.
        if (CollUtil.isEmpty(voList)) {
            return PageResult.restPage(page);
        }
        // 填充vo中的其他字段
        BiMap<Long, String> buNameMap = businessZoneProperties.getBuNameMap();
        voList.forEach(vo -> {
            vo.setStatusName(BudgetStatusEnum.queryMessageByCode(vo.getStatus()));
            vo.setBusinessZoneName(buNameMap.get(vo.getBusinessZoneId()));
        });
        page.setRecords(voList);
        return PageResult.restPage(page);
    }

    /**
     * Rollback covers every exception, so a failure while saving the logs also undoes the record
     * update.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public Boolean workHandover(WorkHandoverDTO workHandoverDTO) {
        TokenUser tokenUser = getTokenUser();
        // 查询业务数据
        Long handoverId = workHandoverDTO.getHandoverId();
        Long receiveId = workHandoverDTO.getReceiveId();
        List<BudgetAllBusiness> budgetAllBusinessList;
        // When isAll is set, every record of the handing-over user is taken; otherwise only the
        // listed business codes are.
        if (workHandoverDTO.getIsAll()) {
            budgetAllBusinessList = budgetAllBusinessMapper.selectList(Wrappers.<BudgetAllBusiness>lambdaQuery()
                    .eq(BudgetAllBusiness::getApplyUserId, handoverId)
                    .or().eq(BudgetAllBusiness::getCreatedUserId, handoverId));
        } else {
            // The applicant/creator condition is nested in and(...) to keep the OR inside
            // brackets; without it, a record the user created would match even when its code is
            // not listed.
            budgetAllBusinessList = budgetAllBusinessMapper.selectList(Wrappers.<BudgetAllBusiness>lambdaQuery()
                    .in(BudgetAllBusiness::getBusinessCode, workHandoverDTO.getBusinessCodes())
                    .and(wrapper -> wrapper.eq(BudgetAllBusiness::getApplyUserId, handoverId)
                            .or().eq(BudgetAllBusiness::getCreatedUserId, handoverId)));
        }
        // False means nothing matched, and no update or log is written.
        if (CollUtil.isEmpty(budgetAllBusinessList)) {
            return false;
        }
        // 开始工作交接
        for (BudgetAllBusiness budgetAllBusiness : budgetAllBusinessList) {
            // The two checks are independent: when a record's applicant and creator are both the
            // handing-over user, both fields move to the receiver.
            if (handoverId.equals(budgetAllBusiness.getApplyUserId())) {
                budgetAllBusiness.setApplyUserId(receiveId);
                budgetAllBusiness.setApplyUserName(workHandoverDTO.getReceiveName());
            }
            if (handoverId.equals(budgetAllBusiness.getCreatedUserId())) {
                budgetAllBusiness.setCreatedUserId(receiveId);
                budgetAllBusiness.setCreatedUserName(workHandoverDTO.getReceiveName());
            }
        }
        budgetAllBusinessMapper.batchUpdate(budgetAllBusinessList);
        // The timestamp is taken once, so every log row of this handover shares one creation time.
        LocalDateTime now = LocalDateTime.now();
        List<BusinessOperationLog> logList = new ArrayList<>();
        for (BudgetAllBusiness budgetAllBusiness : budgetAllBusinessList) {
            BusinessOperationLog log = new BusinessOperationLog();
            // The log year comes from the record's own creation time, not from now; the log's
            // creator fields record the logged-in user, who is not necessarily either party.
            log.setBusinessYear(budgetAllBusiness.getCreatedTime().getYear());
            log.setBusinessId(budgetAllBusiness.getId());
            log.setBusinessCode(budgetAllBusiness.getBusinessCode());
            log.setOperationType(BusinessOperationEnum.WORK_HANDOVER.getCode());
            log.setRemark(workHandoverDTO.getHandoverName() + "工作交接给" + workHandoverDTO.getReceiveName());
            log.setCreatedUserId(tokenUser.getUserId());
            log.setCreatedUserName(tokenUser.getUserName());
            log.setCreatedTime(now);
            logList.add(log);
        }
        // 保存记录
        businessOperationLogService.batchSave(logList);
        return true;
    }
}
