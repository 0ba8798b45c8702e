/*
 * Lists activities for work handover and moves them from one user to another. The listing pages
 * through the handover mapper, fills each row's status name from ActivityStatusEnum, and builds
 * its business zone names from a bitmap and the configured zone name map. The handover loads the
 * giving user's activities, either all of them or only those with the given activity codes. It
 * puts the receiver in place of that user as applicant and creator, saves the activities in one
 * batch update and writes one operation log per activity, all in one transaction.
 */
package com.renrelin.sip.tpm.activity.domain.activity.service;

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
import com.renrelin.sip.tpm.activity.constants.WorkflowBusinessType;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityInfo;
import com.renrelin.sip.tpm.activity.domain.activity.repository.ActivityInfoMapper;
import com.renrelin.sip.tpm.activity.domain.activity.repository.ActivityWorkHandoverMapper;
import com.renrelin.sip.tpm.activity.enums.ActivityStatusEnum;
import com.renrelin.sip.utils.BitmapUtils;
import com.renrelin.sip.utils.MybatisPlusUtil;
import com.renrelin.sip.vo.PageResult;

import jakarta.annotation.Resource;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 活动工作交接
 */
@Service
public class ActivityWorkHandoverServiceImpl extends BaseApplicationService implements ActivityWorkHandoverService {

    @Resource
    private ActivityWorkHandoverMapper activityWorkHandoverMapper;

    @Resource
    private ActivityInfoMapper activityInfoMapper;

    @Resource
    private BusinessZoneProperties businessZoneProperties;

    @Resource
    private BusinessOperationLogService businessOperationLogService;

    @Override
    public PageResult<WorkHandoverListVO> workHandoverQueryList(WorkHandoverListQueryDTO dto) {
        Page<WorkHandoverListVO> page = MybatisPlusUtil.startPage(dto);
        List<WorkHandoverListVO> voList = activityWorkHandoverMapper.selectList(page, dto);
        // An empty result returns at once and skips the zone name lookup.
        if (CollUtil.isEmpty(voList)) {
            return PageResult.restPage(page);
        }
        // The zone name map is read once per call and reused for every row.
        BiMap<Long, String> buNameMap = businessZoneProperties.getBuNameMap();
        voList.forEach(vo -> {
            vo.setStatusName(ActivityStatusEnum.queryMsgByCode(vo.getStatus()));
            Long businessZoneBitmap = vo.getBusinessZoneBitmap();
            if (businessZoneBitmap != null) {
                // Each position from BitmapUtils.toPositions is looked up in the zone name map.
                // distinct drops repeated names, and the rest are joined with commas.
                vo.setBusinessZoneName(BitmapUtils.toPositions(businessZoneBitmap).stream()
                        .map(buNameMap::get)
                        .distinct()
                        .collect(Collectors.joining(",")));
            }
        });
        // The mapper returns rows as a separate list, so they are put back on the page before
        // PageResult wraps it.
        page.setRecords(voList);
        return PageResult.restPage(page);
    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public Boolean workHandover(WorkHandoverDTO workHandoverDTO) {
        TokenUser tokenUser = this.getTokenUser();
        Long handoverId = workHandoverDTO.getHandoverId();
        Long receiveId = workHandoverDTO.getReceiveId();
        List<ActivityInfo> activityInfoList;
        // Boolean.TRUE.equals treats a null isAll as false, so the listed-codes branch runs.
        if (Boolean.TRUE.equals(workHandoverDTO.getIsAll())) {
            activityInfoList = activityInfoMapper.selectList(Wrappers.<ActivityInfo>lambdaQuery()
                    .eq(ActivityInfo::getApplyUserId, handoverId).or()
                    .eq(ActivityInfo::getCreatedUserId, handoverId));
        } else {
            // The OR is nested inside and(...) so the code filter covers both user conditions.
            // Without the nesting the SQL would read code IN (...) AND applicant = x OR creator =
            // x, which would also pull in every activity that user created, whatever its code.
            activityInfoList = activityInfoMapper.selectList(Wrappers.<ActivityInfo>lambdaQuery()
                    .in(ActivityInfo::getActivityCode, workHandoverDTO.getBusinessCodes())
                    .and(wrapper -> wrapper.eq(ActivityInfo::getApplyUserId, handoverId).or()
                            .eq(ActivityInfo::getCreatedUserId, handoverId)));
        }
        if (CollUtil.isEmpty(activityInfoList)) {
            // Returns false when nothing matches, so no update and no log take place.
            return false;
        }
        for (ActivityInfo activityInfo : activityInfoList) {
            // Each role is checked on its own. An activity where the user is both applicant and
            // creator has both roles moved, and a role held by someone else is left as it is.
            if (handoverId.equals(activityInfo.getApplyUserId())) {
                activityInfo.setApplyUserId(receiveId);
                activityInfo.setApplyUserName(workHandoverDTO.getReceiveName());
            }
            if (handoverId.equals(activityInfo.getCreatedUserId())) {
                activityInfo.setCreatedUserId(receiveId);
                activityInfo.setCreatedUserName(workHandoverDTO.getReceiveName());
            }
        }
        // All changed activities go to the mapper in one batch call before any log row is built.
        activityInfoMapper.batchUpdate(activityInfoList);
        // One timestamp is shared by every log row of this handover.
        LocalDateTime now = LocalDateTime.now();
        List<BusinessOperationLog> logList = new ArrayList<>();
        for (ActivityInfo activityInfo : activityInfoList) {
            BusinessOperationLog log = new BusinessOperationLog();
            // The log's business year comes from the activity's creation time, not from the
            // handover time.
            log.setBusinessYear(activityInfo.getCreatedTime().getYear());
            log.setBusinessType(WorkflowBusinessType.ACTIVITY);
            log.setBusinessId(activityInfo.getId());
            log.setBusinessCode(activityInfo.getActivityCode());
            log.setOperationType(BusinessOperationEnum.WORK_HANDOVER.getCode());
            // The remark concatenates the giving user's name, the fixed text in the literal and
            // the receiving user's name.
            log.setRemark(workHandoverDTO.getHandoverName() + "工作交接给" + workHandoverDTO.getReceiveName());
            // The log creator is the logged-in user from the token, who does not have to be either
            // party to the handover.
            log.setCreatedUserId(tokenUser.getUserId());
            log.setCreatedUserName(tokenUser.getUserName());
            log.setCreatedTime(now);
            logList.add(log);
        }
        // The logs are saved in the same transaction, so a failing log save also rolls back the
        // ownership changes.
        businessOperationLogService.batchSave(logList);
        return true;
    }
}
