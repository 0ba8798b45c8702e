/*
 * Hands closure records over from one user to another. The query method pages the records that can
 * be handed over and fills in their display names. The handover method selects records in which
 * the handing-over user is the applicant or the creator, either all of them or only those with the
 * given closure codes. It reassigns each matching role to the receiver and batch-updates the
 * records. It then batch-saves one work-handover operation log per record, stamped with the
 * current token user.
 */
package com.renrelin.sip.closure.domain.closure.service.impl;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.map.BiMap;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.renrelin.sip.base.service.BaseApplicationService;
import com.renrelin.sip.closure.domain.closure.entity.ClosureInfo;
import com.renrelin.sip.closure.domain.closure.repository.ClosureInfoMapper;
import com.renrelin.sip.closure.domain.closure.service.ClosureWorkHandoverService;
import com.renrelin.sip.closure.enums.ClosureStatusEnum;
import com.renrelin.sip.config.BusinessZoneProperties;
import com.renrelin.sip.entity.BusinessOperationLog;
import com.renrelin.sip.enums.BusinessOperationEnum;
import com.renrelin.sip.model.TokenUser;
import com.renrelin.sip.service.BusinessOperationLogService;
import com.renrelin.sip.sys.dto.WorkHandoverDTO;
import com.renrelin.sip.sys.dto.WorkHandoverListQueryDTO;
import com.renrelin.sip.sys.vo.WorkHandoverListVO;
import com.renrelin.sip.utils.MybatisPlusUtil;
import com.renrelin.sip.vo.PageResult;

import jakarta.annotation.Resource;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

@Slf4j
@Service
public class ClosureWorkHandoverServiceImpl extends BaseApplicationService implements ClosureWorkHandoverService {

    @Resource
    private ClosureInfoMapper closureInfoMapper;

    @Resource
    private BusinessZoneProperties businessZoneProperties;

    @Resource
    private BusinessOperationLogService businessOperationLogService;

    @Override
    public PageResult<WorkHandoverListVO> closureWorkHandoverQueryList(WorkHandoverListQueryDTO dto) {
        // Paging is taken from the dto, and the same page object is passed to the mapper and later
        // wrapped into the result.
        Page<WorkHandoverListVO> page = MybatisPlusUtil.startPage(dto);
        List<WorkHandoverListVO> voList = closureInfoMapper.selectClosureWorkHandoverList(page, dto);
        if(CollUtil.isEmpty(voList)) {
            // With no rows, the page is returned as it stands and the name lookups are skipped.
            return PageResult.restPage(page);
        }
        BiMap<Long, String> buNameMap = businessZoneProperties.getBuNameMap();
        voList.forEach(vo -> {
            vo.setStatusName(ClosureStatusEnum.getNameByCode(vo.getStatus()));
            // The status code is turned into its display name, and the zone name comes from the
            // configured business zone map. An unknown zone id leaves the zone name null.
            vo.setBusinessZoneName(buNameMap.get(vo.getBusinessZoneId()));
        });
        page.setRecords(voList);
        return PageResult.restPage(page);
    }

    @Override
    public Boolean closureWorkHandover(WorkHandoverDTO workHandoverDTO) {
        TokenUser tokenUser = getTokenUser();
        Long handoverId = workHandoverDTO.getHandoverId();
        Long receiveId = workHandoverDTO.getReceiveId();
        List<ClosureInfo> closureInfoList;
        if(workHandoverDTO.getIsAll()) {
            // In full mode, every record in which the handing-over user is the applicant or the
            // creator is taken.
            closureInfoList = closureInfoMapper.selectList(new LambdaQueryWrapper<ClosureInfo>()
                    .eq(ClosureInfo::getApplyUserId, handoverId).or()
                    .eq(ClosureInfo::getCreatedUserId, handoverId));
        } else {
            closureInfoList = closureInfoMapper.selectList(new LambdaQueryWrapper<ClosureInfo>()
                    .in(ClosureInfo::getClosureCode, workHandoverDTO.getBusinessCodes())
                    .and(wrapper -> wrapper.eq(ClosureInfo::getApplyUserId, handoverId).or()
                            .eq(ClosureInfo::getCreatedUserId, handoverId)));
        }
        if(CollUtil.isEmpty(closureInfoList)) {
            // Returns false when no record matched, in which case nothing is updated or logged.
            return false;
        }
        for (ClosureInfo closureInfoItem : closureInfoList) {
            // Roles are checked separately, so a record where the user is both applicant and
            // creator has both roles moved to the receiver.
            if(handoverId.equals(closureInfoItem.getApplyUserId())) {
                closureInfoItem.setApplyUserId(receiveId);
                closureInfoItem.setApplyUserName(workHandoverDTO.getReceiveName());
            }
            if(handoverId.equals(closureInfoItem.getCreatedUserId())) {
                closureInfoItem.setCreatedUserId(receiveId);
                closureInfoItem.setCreatedUserName(workHandoverDTO.getReceiveName());
            }
        }
        // Records are written back before the logs are built, and the log loop reads the same
        // in-memory objects.
        closureInfoMapper.batchUpdate(closureInfoList);
        LocalDateTime now = LocalDateTime.now();
        List<BusinessOperationLog> logList = new ArrayList<>();
        // Writes one WORK_HANDOVER log per moved record, all sharing one timestamp and each keyed
        // by the record's creation year, id and closure code. The operator recorded is the current
        // token user, not the handing-over user.
        for (ClosureInfo closureInfo : closureInfoList) {
            BusinessOperationLog log = new BusinessOperationLog();
            log.setBusinessYear(closureInfo.getCreatedTime().getYear());
            log.setBusinessId(closureInfo.getId());
            log.setBusinessCode(closureInfo.getClosureCode());
            //日志类型为工作交接
            log.setOperationType(BusinessOperationEnum.WORK_HANDOVER.getCode());
            log.setRemark(workHandoverDTO.getHandoverName() + "工作交接给" + workHandoverDTO.getReceiveName());
            log.setCreatedUserId(tokenUser.getUserId());
            log.setCreatedUserName(tokenUser.getUserName());
            log.setCreatedTime(now);
            logList.add(log);
        }
        businessOperationLogService.batchSave(logList);
        return true;
    }

}
