/*
 * Lists records that can be handed over and moves records from one user to another.
 * workHandoverQueryList picks one of two mapper queries by module code, then fills each row's
 * status name and business zone name. workHandover runs in one transaction. It collects contracts
 * and framework agreements, plus rebate adjustments for any module other than KA, where the
 * handover user is the committer or the creator. It rewrites those fields to the receiver,
 * batch-updates each table and saves one operation log per record. The query helpers fill lists
 * owned by the caller, and the update helpers then read those lists and add to one shared log
 * list.
 */
package com.renrelin.sip.contract.domain.workHandover.service.impl;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.map.BiMap;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.renrelin.sip.base.entity.BaseEntity;
import com.renrelin.sip.base.service.BaseApplicationService;
import com.renrelin.sip.config.BusinessZoneProperties;
import com.renrelin.sip.contract.domain.contract.entity.ContractInfo;
import com.renrelin.sip.contract.domain.contract.entity.ContractLumpsumInfo;
import com.renrelin.sip.contract.domain.contract.entity.RebateAdjustInfo;
import com.renrelin.sip.contract.domain.contract.repository.ContractInfoMapper;
import com.renrelin.sip.contract.domain.contract.repository.ContractLumpsumInfoMapper;
import com.renrelin.sip.contract.domain.contract.repository.RebateAdjustInfoMapper;
import com.renrelin.sip.contract.domain.workHandover.repository.ContractWorkHandoverMapper;
import com.renrelin.sip.contract.domain.workHandover.service.ContractWorkHandoverService;
import com.renrelin.sip.contract.enums.ContractStatusEnum;
import com.renrelin.sip.contract.enums.KacTypeEnum;
import com.renrelin.sip.entity.BusinessOperationLog;
import com.renrelin.sip.enums.BusinessOperationEnum;
import com.renrelin.sip.model.TokenUser;
import com.renrelin.sip.service.BusinessOperationLogService;
import com.renrelin.sip.sys.dto.WorkHandoverDTO;
import com.renrelin.sip.sys.dto.WorkHandoverListQueryDTO;
import com.renrelin.sip.sys.enums.WorkHandoverModuleType;
import com.renrelin.sip.sys.vo.WorkHandoverListVO;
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
public class ContractWorkHandoverServiceImpl extends BaseApplicationService implements ContractWorkHandoverService {

    @Resource
    private BusinessZoneProperties businessZoneProperties;
    @Resource
    private ContractWorkHandoverMapper contractWorkHandoverMapper;
    @Resource
    private ContractInfoMapper contractInfoMapper;
    @Resource
    private ContractLumpsumInfoMapper contractLumpsumInfoMapper;
    @Resource
    private RebateAdjustInfoMapper rebateAdjustInfoMapper;
    @Resource
    private BusinessOperationLogService businessOperationLogService;

    /**
     * 工作交接列表分页查询
     * @param listQueryDTO
     * @return
     */
    @Override
    public PageResult<WorkHandoverListVO> workHandoverQueryList(WorkHandoverListQueryDTO listQueryDTO) {
        // The same page object is passed to the mapper, filled with records below and returned
        // through restPage, so its paging request and its result travel together.
        Page<WorkHandoverListVO> page = MybatisPlusUtil.startPage(listQueryDTO);
        List<WorkHandoverListVO> voList;
        // Only the KA contract code selects the KA query; every other module value, known or not,
        // falls to the DT rebate query. A null module throws NullPointerException here, because
        // equals is called on it.
        if (listQueryDTO.getModule().equals(WorkHandoverModuleType.KA_CONTRACT.getCode())) {
            voList = contractWorkHandoverMapper.selectWorkHandoverKaContractList(page, listQueryDTO);
        } else {
            voList = contractWorkHandoverMapper.selectWorkHandoverDtRebateList(page, listQueryDTO);
        }
        // An empty result skips the name lookups, and the page is returned as the mapper left it.
        if (CollUtil.isEmpty(voList)) {
            return PageResult.restPage(page);
        }
        // The map is keyed by business zone id; a zone id that is not in the map gives a null zone
        // name.
        BiMap<Long, String> buNameMap = businessZoneProperties.getBuNameMap();
        voList.forEach(vo -> {
            vo.setStatusName(ContractStatusEnum.getMsgByCode(vo.getStatus()));
            vo.setBusinessZoneName(buNameMap.get(vo.getBusinessZoneId()));
        });
        // The records are set explicitly because the mapper returns the list separately from the
        // page, and restPage builds the result from the page.
        page.setRecords(voList);
        return PageResult.restPage(page);
    }

    /**
     * 工作交接
     * @param workHandoverDTO
     * @return
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public Boolean workHandover(WorkHandoverDTO workHandoverDTO) {
        // The logged-in operator is recorded as the creator of every log entry, which is separate
        // from the handover and receive users.
        TokenUser tokenUser = getTokenUser();
        Long handoverId = workHandoverDTO.getHandoverId();
        Long receiveId = workHandoverDTO.getReceiveId();
        String handoverName = workHandoverDTO.getHandoverName();
        String receiveName = workHandoverDTO.getReceiveName();
        List<ContractInfo> contractInfoList = new ArrayList<>();
        List<ContractLumpsumInfo> contractLumpsumInfoList = new ArrayList<>();
        List<RebateAdjustInfo> rebateAdjustInfoList = new ArrayList<>();
        String moduleCode = workHandoverDTO.getModule();
        // Unboxing happens here, so a null isAll throws NullPointerException before any query
        // runs.
        boolean isAll = workHandoverDTO.getIsAll();
        List<String> businessCodes = workHandoverDTO.getBusinessCodes();

        // 根据模块类型查询数据
        if (WorkHandoverModuleType.KA_CONTRACT.getCode().equals(moduleCode)) {
            // KA Contract模块
            queryContractData(handoverId, isAll, businessCodes, KacTypeEnum.KA_CONTRACT.getCode(), contractInfoList, contractLumpsumInfoList);
            
            // 判断是否查询到合同或框架协议
            if (CollUtil.isEmpty(contractInfoList) && CollUtil.isEmpty(contractLumpsumInfoList)) {
                // False means nothing matched, so nothing is updated and no logs are written.
                return false;
            }
        } else {
            // DT Rebate模块
            queryContractData(handoverId, isAll, businessCodes, KacTypeEnum.DT_REBATE.getCode(), contractInfoList, contractLumpsumInfoList);
            // Only the non-KA branch collects rebate adjustments; in the KA branch
            // rebateAdjustInfoList stays empty and its update helper returns at once.
            queryRebateAdjustData(handoverId, isAll, businessCodes, rebateAdjustInfoList);
            
            // 判断是否查询到合同、框架协议或返利
            if (CollUtil.isEmpty(contractInfoList) && CollUtil.isEmpty(contractLumpsumInfoList) && CollUtil.isEmpty(rebateAdjustInfoList)) {
                return false;
            }
        }

        // One timestamp is shared by every log in this handover, so all entries of one call carry
        // the same time.
        LocalDateTime now = LocalDateTime.now();
        List<BusinessOperationLog> logList = new ArrayList<>();

        // 更新合同信息并创建操作日志
        updateOwnershipAndCreateLogs(contractInfoList, handoverId, receiveId, receiveName, handoverName, now, tokenUser, logList);

        // 更新框架协议信息并创建操作日志
        updateLumpsumAndCreateLogs(contractLumpsumInfoList, handoverId, receiveId, receiveName, handoverName, now, tokenUser, logList);

        // 更新返利信息并创建操作日志（仅DT Rebate模块）
        updateRebateAdjustAndCreateLogs(rebateAdjustInfoList, handoverId, receiveId, receiveName, handoverName, now, tokenUser, logList);

        // 批量保存操作日志
        if (!logList.isEmpty()) {
            // Logs are saved after all batch updates. Because the method rolls back on any
            // Exception, a failure in an update or in this save undoes the whole handover.
            businessOperationLogService.batchSave(logList);
        }
        return true;
    }

    /**
     * 查询合同数据
     * @param handoverId 交接人ID
     * @param isAll 是否全部交接
     * @param businessCodes 业务编号列表
     * @param kacType KAC类型
     * @param contractInfoList 合同列表
     * @param contractLumpsumInfoList 框架协议列表
     */
    private void queryContractData(Long handoverId, boolean isAll, List<String> businessCodes, String kacType,
                                    List<ContractInfo> contractInfoList, List<ContractLumpsumInfo> contractLumpsumInfoList) {
        // The and(...) groups the OR into one parenthesised condition: kacType matches AND enabled
        // = 1 AND (commitBy = handover OR createdUserId = handover). Without the grouping, the OR
        // would bypass the type and enabled filters.
        LambdaQueryWrapper<ContractInfo> contractQuery = Wrappers.<ContractInfo>lambdaQuery()
                .eq(ContractInfo::getKacType, kacType)
                .eq(ContractInfo::getIsEnable, 1)
                .and(wrapper -> wrapper.eq(ContractInfo::getCommitBy, handoverId).or()
                        .eq(BaseEntity::getCreatedUserId, handoverId));
        
        // Unlike the contract query, framework agreements are not filtered on an enabled flag.
        LambdaQueryWrapper<ContractLumpsumInfo> lumpsumQuery = Wrappers.<ContractLumpsumInfo>lambdaQuery()
                .eq(ContractLumpsumInfo::getKacType, kacType)
                .and(wrapper -> wrapper.eq(ContractLumpsumInfo::getCommitBy, handoverId).or()
                        .eq(BaseEntity::getCreatedUserId, handoverId));
        
        // When isAll is false but businessCodes is null or empty, no code filter is added, so
        // every record of the handover user is selected, the same as isAll. For example,
        // isAll=false with codes [] hands over everything. The same code list is matched against
        // both contract codes and framework agreement codes.
        if (!isAll && CollUtil.isNotEmpty(businessCodes)) {
            contractQuery.in(ContractInfo::getKacCode, businessCodes);
            lumpsumQuery.in(ContractLumpsumInfo::getLumpsumCode, businessCodes);
        }
        
        // Results are appended to the caller's lists rather than returned, which is how
        // workHandover sees them for its emptiness check and its updates.
        contractInfoList.addAll(contractInfoMapper.selectList(contractQuery));
        contractLumpsumInfoList.addAll(contractLumpsumInfoMapper.selectList(lumpsumQuery));
    }

    /**
     * 查询返利数据
     * @param handoverId 交接人ID
     * @param isAll 是否全部交接
     * @param businessCodes 业务编号列表
     * @param rebateAdjustInfoList 返利列表
     */
    private void queryRebateAdjustData(Long handoverId, boolean isAll, List<String> businessCodes,
                                        List<RebateAdjustInfo> rebateAdjustInfoList) {
        // This query has neither a kacType filter nor an enabled filter; only the user match and
        // the optional code list apply.
        LambdaQueryWrapper<RebateAdjustInfo> query = Wrappers.<RebateAdjustInfo>lambdaQuery()
                .and(wrapper -> wrapper.eq(RebateAdjustInfo::getCommitBy, handoverId).or()
                        .eq(BaseEntity::getCreatedUserId, handoverId));
        
        if (!isAll && CollUtil.isNotEmpty(businessCodes)) {
            query.in(RebateAdjustInfo::getAdjustCode, businessCodes);
        }
        
        rebateAdjustInfoList.addAll(rebateAdjustInfoMapper.selectList(query));
    }

    /**
     * 更新合同信息并创建操作日志
     * @param contractInfoList 合同列表
     * @param handoverId 交接人ID
     * @param receiveId 接收人ID
     * @param receiveName 接收人姓名
     * @param handoverName 交接人姓名
     * @param now 当前时间
     * @param tokenUser 登录用户
     * @param logList 日志列表
     */
    private void updateOwnershipAndCreateLogs(List<ContractInfo> contractInfoList, Long handoverId, 
                                              Long receiveId, String receiveName, String handoverName,
                                              LocalDateTime now, TokenUser tokenUser,
                                              List<BusinessOperationLog> logList) {
        // An early return avoids calling batchUpdate with an empty list.
        if (CollUtil.isEmpty(contractInfoList)) {
            return;
        }
        
        for (ContractInfo contractInfo : contractInfoList) {
            // 更新当前负责人
            if (handoverId.equals(contractInfo.getCommitBy())) {
                contractInfo.setCommitBy(receiveId);
                contractInfo.setCommitUser(receiveName);
            }
            // 更新所属人
            if (handoverId.equals(contractInfo.getCreatedUserId())) {
                contractInfo.setCreatedUserId(receiveId);
                contractInfo.setCreatedUserName(receiveName);
            }
            // Every selected record gets a log, since the query guarantees it matched at least one
            // field. The log year comes from the record's creation time, which must be non-null or
            // this throws.
            logList.add(createApprovalLog(
                    contractInfo.getCreatedTime().getYear(),
                    contractInfo.getId(),
                    contractInfo.getKacCode(),
                    handoverName,
                    receiveName,
                    now,
                    contractInfo.getBusinessZoneId(),
                    tokenUser
            ));
        }
        // The whole list is written back, including the unchanged fields of each entity.
        contractInfoMapper.batchUpdate(contractInfoList);
    }

    /**
     * 更新框架协议信息并创建操作日志
     * @param contractLumpsumInfoList 框架协议列表
     * @param handoverId 交接人ID
     * @param receiveId 接收人ID
     * @param receiveName 接收人姓名
     * @param handoverName 交接人姓名
     * @param now 当前时间
     * @param tokenUser 登录用户
     * @param logList 日志列表
     */
    private void updateLumpsumAndCreateLogs(List<ContractLumpsumInfo> contractLumpsumInfoList, Long handoverId,
                                            Long receiveId, String receiveName, String handoverName,
                                            LocalDateTime now, TokenUser tokenUser,
                                            List<BusinessOperationLog> logList) {
        // Framework agreements follow the same rules as contracts: skip when empty, rewrite only
        // the fields that match, and log each record.
        if (CollUtil.isEmpty(contractLumpsumInfoList)) {
            return;
        }
        
        for (ContractLumpsumInfo lumpsumInfo : contractLumpsumInfoList) {
            // 更新当前负责人
            if (handoverId.equals(lumpsumInfo.getCommitBy())) {
                lumpsumInfo.setCommitBy(receiveId);
                lumpsumInfo.setCommitUser(receiveName);
            }
            // 更新所属人
            if (handoverId.equals(lumpsumInfo.getCreatedUserId())) {
                lumpsumInfo.setCreatedUserId(receiveId);
                lumpsumInfo.setCreatedUserName(receiveName);
            }
            // The framework agreement code is the business code logged, matching the code filtered
            // on in queryContractData.
            logList.add(createApprovalLog(
                    lumpsumInfo.getCreatedTime().getYear(),
                    lumpsumInfo.getId(),
                    lumpsumInfo.getLumpsumCode(),
                    handoverName,
                    receiveName,
                    now,
                    lumpsumInfo.getBusinessZoneId(),
                    tokenUser
            ));
        }
        contractLumpsumInfoMapper.batchUpdate(contractLumpsumInfoList);
    }

    /**
     * 更新返利信息并创建操作日志
     * @param rebateAdjustInfoList 返利列表
     * @param handoverId 交接人ID
     * @param receiveId 接收人ID
     * @param receiveName 接收人姓名
     * @param handoverName 交接人姓名
     * @param now 当前时间
     * @param tokenUser 登录用户
     * @param logList 日志列表
     */
    private void updateRebateAdjustAndCreateLogs(List<RebateAdjustInfo> rebateAdjustInfoList, Long handoverId,
                                                  Long receiveId, String receiveName, String handoverName,
                                                  LocalDateTime now, TokenUser tokenUser,
                                                  List<BusinessOperationLog> logList) {
        // Rebate adjustments follow the same pattern; in the KA module this list is always empty
        // and the method returns here.
        if (CollUtil.isEmpty(rebateAdjustInfoList)) {
            return;
        }
        
        for (RebateAdjustInfo adjustInfo : rebateAdjustInfoList) {
            // 更新当前负责人
            if (handoverId.equals(adjustInfo.getCommitBy())) {
                adjustInfo.setCommitBy(receiveId);
                adjustInfo.setCommitUser(receiveName);
            }
            // 更新所属人
            if (handoverId.equals(adjustInfo.getCreatedUserId())) {
                adjustInfo.setCreatedUserId(receiveId);
                adjustInfo.setCreatedUserName(receiveName);
            }
            // The adjust code is logged as the business code, the same code that
            // queryRebateAdjustData filters on.
            logList.add(createApprovalLog(
                    adjustInfo.getCreatedTime().getYear(),
                    adjustInfo.getId(),
                    adjustInfo.getAdjustCode(),
                    handoverName,
                    receiveName,
                    now,
                    adjustInfo.getBusinessZoneId(),
                    tokenUser
            ));
        }
        rebateAdjustInfoMapper.batchUpdate(rebateAdjustInfoList);
    }

    /**
     * Builds one WORK_HANDOVER log entry. The remark joins the two names around the fixed text
     * "工作交接给", giving "A工作交接给B" for handover user A and receiver B. The creator fields come from
     * the operator's token, not from either party to the handover.
     */
    private BusinessOperationLog createApprovalLog(Integer businessYear, Long businessKey, String businessCode,
                                                   String handoverName, String receiveName,
                                                   LocalDateTime now, Long businessZoneId, TokenUser tokenUser) {
        BusinessOperationLog log = new BusinessOperationLog();
        log.setBusinessYear(businessYear);
        log.setBusinessId(businessKey);
        log.setBusinessCode(businessCode);
        log.setOperationType(BusinessOperationEnum.WORK_HANDOVER.getCode());
        log.setRemark(handoverName + "工作交接给" + receiveName);
        log.setCreatedUserId(tokenUser.getUserId());
        log.setCreatedUserName(tokenUser.getUserName());
        log.setCreatedTime(now);
        return log;
    }
}
