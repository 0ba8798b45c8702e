package com.renrelin.sip.contract.application.impl;
import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.collection.ListUtil;
import cn.hutool.core.map.BiMap;
import com.renrelin.mp.bc.common.api.Page;
import com.renrelin.mp.flow.api.instance.dto.FlowInstanceExtArrayContainsDto;
import com.renrelin.mp.flow.api.task.dto.FlowTaskInfoListDto;
import com.renrelin.mp.flow.api.task.vo.FlowTaskBaseVo;
import com.renrelin.mp.flow.api.task.vo.FlowTaskInfoVo;
import com.renrelin.mp.flow.feign.client.FlowTaskClient;
import com.renrelin.sip.base.service.BaseApplicationService;
import com.renrelin.sip.config.BusinessZoneProperties;
import com.renrelin.sip.contract.application.ContractApiService;
import com.renrelin.sip.contract.domain.contract.entity.ContractInfo;
import com.renrelin.sip.contract.domain.contract.entity.ContractLumpsumInfo;
import com.renrelin.sip.contract.domain.contract.entity.RebateAdjustInfo;
import com.renrelin.sip.contract.domain.contract.repository.ContractInfoMapper;
import com.renrelin.sip.contract.domain.contract.repository.ContractLumpsumInfoMapper;
import com.renrelin.sip.contract.domain.contract.repository.RebateAdjustInfoMapper;
import com.renrelin.sip.contract.domain.contract.service.calc.CalcService;
import com.renrelin.sip.contract.dto.query.ContractInfoQueryDto;
import com.renrelin.sip.contract.dto.wf.ContractApprovalRespDto;
import com.renrelin.sip.contract.enums.KacTypeEnum;
import com.renrelin.sip.dataCenter.utils.DictUtil;
import com.renrelin.sip.dto.BaseTaskQueryDTO;
import com.renrelin.sip.dto.TaskDTO;
import com.renrelin.sip.enums.ApprovalStatusEnum;
import com.renrelin.sip.enums.ExtArrayFieldKeyEnum;
import com.renrelin.sip.model.TokenUser;
import com.renrelin.sip.strategy.WorkflowContextStrategy;
import com.renrelin.sip.utils.Asserts;
import com.renrelin.sip.utils.RedisUtils;
import com.renrelin.sip.utils.WorkflowUtil;
import com.renrelin.sip.vo.PageResult;

import jakarta.annotation.Resource;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
@Slf4j
public class ContractApiServiceImpl extends BaseApplicationService implements ContractApiService {

    @Resource
    private DictUtil dictUtil;
    @Resource
    private WorkflowContextStrategy workflowContextStrategy;
    @Resource
    private WorkflowUtil workflowUtil;
    @Resource
    private ContractInfoMapper contractInfoMapper;
    @Resource
    private FlowTaskClient flowTaskClient;
    @Resource
    private ContractLumpsumInfoMapper contractLumpsumMapper;
    @Resource
    private RebateAdjustInfoMapper rebateAdjustInfoMapper;
    @Resource
    private CalcService calcService;
    @Resource
    private RedisUtils redisUtils;
    @Resource
    private BusinessZoneProperties businessZoneProperties;

    // 查询合同当前所在的审批流程（优先查终止流程）
    private TaskDTO checkContractInfoTaskDTO(ContractInfo info) {
        TaskDTO taskDTO = null;
        List<FlowTaskInfoVo> flowTaskInfoVoList = null;
        String kacType = info.getKacType();
        FlowTaskInfoListDto flowTaskInfoListDto = new FlowTaskInfoListDto();
        flowTaskInfoListDto.setBusinessKey(info.getId());
        if (KacTypeEnum.KA_CONTRACT.getCode().equals(kacType)) {
            log.info("KA_CONTRACT {} taskDTO {}",kacType,taskDTO);
            // 判断流程状态
            flowTaskInfoListDto.setFlowProjectCode("CONTRACT_TERMINATED");
            flowTaskInfoVoList = flowTaskClient.listFlowTaskInfo(flowTaskInfoListDto).getData();
            log.info("KA_CONTRACT {} taskDTO {}",kacType,taskDTO);
            if (CollUtil.isEmpty(flowTaskInfoVoList)) {
                flowTaskInfoListDto.setFlowProjectCode("CONTRACT");
                log.info("CONTRACT kacType {} taskDTO {}",kacType,taskDTO);
                flowTaskInfoVoList = flowTaskClient.listFlowTaskInfo(flowTaskInfoListDto).getData();
                if (CollUtil.isNotEmpty(flowTaskInfoVoList)) {
                    taskDTO = new TaskDTO("CONTRACT", info.getId());
                    log.info("CONTRACT kacType {} taskDTO {}",kacType,taskDTO);
                }
            } else {
                taskDTO = new TaskDTO("CONTRACT_TERMINATED", info.getId());
            }
        }
        if (KacTypeEnum.DT_REBATE.getCode().equals(kacType)) {
            flowTaskInfoListDto.setFlowProjectCode("REBATE_TERMINATED");
            flowTaskInfoVoList = flowTaskClient.listFlowTaskInfo(flowTaskInfoListDto).getData();
            log.info("DT_REBATE kacType {} taskDTO {}",kacType,taskDTO);
            if (CollUtil.isEmpty(flowTaskInfoVoList)) {
                log.info("REBATE kacType {} taskDTO {}",kacType,taskDTO);
                flowTaskInfoListDto.setFlowProjectCode("REBATE");
                flowTaskInfoVoList = flowTaskClient.listFlowTaskInfo(flowTaskInfoListDto).getData();
                if (CollUtil.isNotEmpty(flowTaskInfoVoList)) {
                    taskDTO = new TaskDTO("REBATE", info.getId());
                    log.info("REBATE kacType {} taskDTO {}",kacType,taskDTO);
                }
            } else {
                taskDTO = new TaskDTO("REBATE_TERMINATED", info.getId());
                log.info("REBATE_TERMINATED kacType {} taskDTO {}",kacType,taskDTO);
            }
        }
        log.info("checkContractInfoTaskDTO kacType {} taskDTO {}",kacType,taskDTO);
        return taskDTO;
    }

    /**
     * Maps kacType plus the two flags to a flow business type. Both flags must be non-null, since
     * equals is called on them. Terminated and fix both true, or an unknown kacType, yield null.
     */
    private TaskDTO kacTypeConverTaskDTO(String kacType, Long id, Boolean isTerminated, Boolean isFix) {
        if (KacTypeEnum.KA_CONTRACT.getCode().equals(kacType) && isTerminated.equals(Boolean.FALSE) && isFix.equals(Boolean.FALSE)) {
            return new TaskDTO("CONTRACT", id);
        }
        if (KacTypeEnum.KA_CONTRACT.getCode().equals(kacType) && isTerminated.equals(Boolean.FALSE) && isFix.equals(Boolean.TRUE)) {
            return new TaskDTO("CONTRACT_FIX", id);
        }
        if (KacTypeEnum.KA_CONTRACT.getCode().equals(kacType) && isTerminated.equals(Boolean.TRUE) && isFix.equals(Boolean.FALSE)) {
            return new TaskDTO("CONTRACT_TERMINATED", id);
        }

        if (KacTypeEnum.DT_REBATE.getCode().equals(kacType) && isTerminated.equals(Boolean.FALSE) && isFix.equals(Boolean.FALSE)) {
            return new TaskDTO("REBATE", id);
        }
        if (KacTypeEnum.DT_REBATE.getCode().equals(kacType) && isTerminated.equals(Boolean.FALSE) && isFix.equals(Boolean.TRUE)) {
            return new TaskDTO("REBATE_FIX", id);
        }
        if (KacTypeEnum.DT_REBATE.getCode().equals(kacType) && isTerminated.equals(Boolean.TRUE) && isFix.equals(Boolean.FALSE)) {
            return new TaskDTO("REBATE_TERMINATED", id);
        }
        return null;
    }

    /**
     * Returns null for any kacType other than KA_CONTRACT or DT_REBATE. Only rebates have the
     * REBATE_ADJUST flow.
     */
    private List<String> getBusinessTypeList(String kacType) {
        if (KacTypeEnum.KA_CONTRACT.getCode().equals(kacType)) {
            return ListUtil.of("CONTRACT", "CONTRACT_TERMINATED", "CONTRACT_FIX");
        } else if (KacTypeEnum.DT_REBATE.getCode().equals(kacType)) {
            return ListUtil.of("REBATE", "REBATE_TERMINATED", "REBATE_FIX", "REBATE_ADJUST");
        } else {
            return null;
        }
    }

    /**
     * Attaches the caller's latest running task id for this business key. It relies on
     * workflowUtil returning an existing task.
     */
    private TaskDTO createTaskDto(Long id, String businessType, String remark) {
        TaskDTO taskDTO = new TaskDTO(businessType, id);
        TokenUser tokenUser = this.getTokenUser();
        TaskDTO existTaskDto = workflowUtil.getRunningLastTaskByBusinessKey(tokenUser.getUserId(), taskDTO);
        taskDTO.setFlowTaskId(existTaskDto.getFlowTaskId());
        taskDTO.setRemark(remark);
        return taskDTO;
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public boolean changeStatusRevoke(Long id) {
        ContractInfo contractInfo = contractInfoMapper.selectById(id);
        TaskDTO taskDTO = checkContractInfoTaskDTO(contractInfo);
        workflowContextStrategy.workflowStrategy(taskDTO.getBusinessType(), getTenantPrefix()).revoke(id,taskDTO);
        return true;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Boolean calcContractExpense(String kacCode,Integer yearMonth) {
        // Waits in 10-second steps while a manual rebate calculation holds its key, with no upper
        // bound on the wait. Interruption is rethrown unchecked, so the loop ends instead of
        // spinning.
        while(redisUtils.hasKey("REBATE_MANUAL_CALC_REDIS")){
            try {
                Thread.sleep(10000);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // Refuses to start when another accrual run already holds the job key. The check and the
        // set below are separate Redis calls.
        Asserts.fail(redisUtils.hasKey("CONTRACT_JOB_CALC_REDIS"),"自动计提正在进行中,请稍后重试!");
        try {
            // The 30-minute expiry frees the key even if this process dies before the finally
            // block runs.
            redisUtils.set("CONTRACT_JOB_CALC_REDIS",1,30L, TimeUnit.MINUTES);
            calcService.calcContractExpense(kacCode,yearMonth);
        } catch (Exception e) {
            log.error("自动计提异常: ", e);
        }finally {
            // Always releases the job key, on success or failure, so the next run is not blocked
            // for the full 30 minutes.
            redisUtils.del("CONTRACT_JOB_CALC_REDIS");
        }
        return Boolean.TRUE;
    }

    @Override
    public Boolean calcContractExpenseGap(String kacCode,Integer yearMonth) {
        // Same waiting and locking as calcContractExpense, sharing the same job key, so a gap run
        // and a normal accrual run never overlap. This method has no @Transactional.
        while(redisUtils.hasKey("REBATE_MANUAL_CALC_REDIS")){
            try {
                Thread.sleep(10000);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        Asserts.fail(redisUtils.hasKey("CONTRACT_JOB_CALC_REDIS"),"自动计提正在进行中,请稍后重试!");
        try {
            redisUtils.set("CONTRACT_JOB_CALC_REDIS",1,30L,TimeUnit.MINUTES);
            calcService.calcContractGap(kacCode,yearMonth);
        } catch (Exception e) {
            log.error("自动Gap计提异常: ", e);
        } finally {
            redisUtils.del("CONTRACT_JOB_CALC_REDIS");
        }

        return Boolean.TRUE;
    }

    @Override
    public PageResult<ContractApprovalRespDto> approvalPage(ContractInfoQueryDto query) {
        // 根据kacType获取businessType
        List<String> businessTypeList = StringUtils.equals(query.getKacType(), KacTypeEnum.KA_CONTRACT.getCode()) ?
                List.of("CONTRACT", "CONTRACT_FIX", "CONTRACT_TERMINATED") :
                List.of("REBATE", "REBATE_FIX", "REBATE_TERMINATED", "REBATE_ADJUST");

        BaseTaskQueryDTO dto = BaseTaskQueryDTO.buildByBusinessTypeList(query, businessTypeList, ApprovalStatusEnum.getStatusByCode(query.getStatus()));
        Page<FlowTaskInfoVo> flowTaskInfoVoPage = workflowUtil.pageTaskList(dto,flowTaskInfoPageDto -> {
            Optional.ofNullable(query.getKacCode()).filter(StringUtils::isNotBlank).ifPresent(flowTaskInfoPageDto::setExtStringField2Like);
            Optional.ofNullable(query.getKacName()).filter(StringUtils::isNotBlank).ifPresent(flowTaskInfoPageDto::setExtStringField3Like);
            Optional.ofNullable(query.getCustomerGroupCode()).filter(StringUtils::isNotBlank).ifPresent(flowTaskInfoPageDto::setExtStringField4);
            Optional.ofNullable(query.getRebateTermsAttribute()).filter(StringUtils::isNotBlank).ifPresent(flowTaskInfoPageDto::setExtStringField5);
            Optional.ofNullable(query.getCommitUser()).filter(StringUtils::isNotBlank).ifPresent(flowTaskInfoPageDto::setExtStringField6);

            Optional.ofNullable(query.getBusinessTypeList()).filter(CollUtil::isNotEmpty).ifPresent(flowTaskInfoPageDto::setFlowProjectCodes);

            Optional.ofNullable(query.getKeyword()).filter(StringUtils::isNotBlank).ifPresent(flowTaskInfoPageDto::setExtStringField5Like);
            Optional.ofNullable(query.getBusinessZoneIdList()).filter(CollUtil::isNotEmpty).ifPresent(buIds -> {
                FlowInstanceExtArrayContainsDto flowInstanceExtArrayContainsDto = new FlowInstanceExtArrayContainsDto();
                flowInstanceExtArrayContainsDto.setKey(ExtArrayFieldKeyEnum.MORE_BU.getCode());
                // Business zone ids are sent as strings to match the MORE_BU extension array.
                flowInstanceExtArrayContainsDto.setValues(buIds.stream().map(String::valueOf).collect(Collectors.toList()));
                flowTaskInfoPageDto.setExtArrayFieldContains(List.of(flowInstanceExtArrayContainsDto));
            });

            if (query.getStartDate() != null && query.getEndDate() != null) {
                // Equal start and end dates would give an empty range at a single midnight.
                // Pushing the end forward one day covers that whole day. For example, start and
                // end both the 5th give the bounds 5th 00:00 to 6th 00:00.
                LocalDate endDate = query.getEndDate();
                // 处理相等的情况，添加 1 天
                if (query.getStartDate().isEqual(endDate)) {
                    endDate = endDate.plusDays(1);
                }

                // 将 LocalDate 转换为 ZonedDateTime，取一天的开始（00:00:00）
                flowTaskInfoPageDto.setExtDateField1Le(Date.from(endDate.atStartOfDay(ZoneId.systemDefault()).toInstant()));
                flowTaskInfoPageDto.setExtDateField2Ge(Date.from(query.getStartDate().atStartOfDay(ZoneId.systemDefault()).toInstant()));
            }
            if(StringUtils.isNotBlank(query.getSort())) {
                flowTaskInfoPageDto.setOrderField("instanceStartTime");
                // Only the exact value "DESC" sorts descending; any other non-blank value sorts
                // ascending.
                flowTaskInfoPageDto.setOrderDirection(StringUtils.equals(query.getSort(),"DESC")?"DESC":"ASC");
            }else{
                // Without a sort value, the newest instances come first.
                flowTaskInfoPageDto.setOrderField("instanceStartTime");
                flowTaskInfoPageDto.setOrderDirection("DESC");
            }
            if(StringUtils.isNotBlank(query.getCommitUser())) {
                flowTaskInfoPageDto.setStarterUserNameLike(query.getCommitUser());
            }
            if(StringUtils.isNotBlank(query.getIsReject())) {
                // "Y" filters ExtLongField5 to 1 and "N" to 0. Any other value applies no reject
                // filter.
                if (query.getIsReject().equals("Y")){
                    flowTaskInfoPageDto.setExtLongField5(BigDecimal.ONE.longValue());
                } else if (query.getIsReject().equals("N")) {
                    flowTaskInfoPageDto.setExtLongField5(BigDecimal.ZERO.longValue());
                }
            }


            return flowTaskInfoPageDto;
        });

        // An empty task page returns an empty page rather than querying the entity tables.
        if (CollUtil.isEmpty(flowTaskInfoVoPage.getDatas())) {
            return PageResult.restPage(new com.baomidou.mybatisplus.extension.plugins.pagination.Page<>());
        }
        List<ContractApprovalRespDto> resultList = new ArrayList<>();
        // 获取合同业务类型字典
        Map<String, String> contractBusinessType = dictUtil.getValueNameMap("contract_business_type");
        // 获取返点业务类型字典
        Map<String, String> rebateBusinessType = dictUtil.getValueNameMap("rebate_business_type");
        // 获取返点条款属性字典
        Map<String, String> rebateTermsAttribute = dictUtil.getValueNameMap("rebate_terms_attribute");
        // 获取事业部名称映射
        BiMap<Long, String> buNameMap = businessZoneProperties.getBuNameMap();
        // The same business keys are looked up in three tables, because a task's key points to a
        // contract, a lump-sum record or an adjustment depending on its flow project code.
        List<Long> businessKeyList = flowTaskInfoVoPage.getDatas().stream().map(FlowTaskBaseVo::getBusinessKey).collect(Collectors.toList());
        // Collectors.toMap throws on duplicate ids, so each selectByIdList must return at most one
        // row per id.
        Map<Long, ContractInfo> contractMap = contractInfoMapper.selectByIdList(businessKeyList).stream().collect(Collectors.toMap(ContractInfo::getId, Function.identity()));
        Map<Long, ContractLumpsumInfo> lumpSumMap = contractLumpsumMapper.selectByIdList(businessKeyList).stream().collect(Collectors.toMap(ContractLumpsumInfo::getId, Function.identity()));
        Map<Long, RebateAdjustInfo> RebateAdjustMap = rebateAdjustInfoMapper.selectByIdList(businessKeyList).stream().collect(Collectors.toMap(RebateAdjustInfo::getId, Function.identity()));
        flowTaskInfoVoPage.getDatas().forEach(item -> {
            String businessType = item.getFlowProjectCode();
            // Normal and terminated flows carry a ContractInfo id as their business key.
            if ("CONTRACT".equals(businessType) || "CONTRACT_TERMINATED".equals(businessType) ||
                    "REBATE".equals(businessType) || "REBATE_TERMINATED".equals(businessType)) {
                // Tasks whose entity is not found are skipped, so the result list can be shorter
                // than the task page.
                ContractInfo contractInfo = contractMap.get(item.getBusinessKey());
                if(contractInfo != null){
                    ContractApprovalRespDto contractApprovalRespDto = new ContractApprovalRespDto();
                    BeanUtils.copyProperties(contractInfo,contractApprovalRespDto);
                    // Falls back to the raw attribute code when the dictionary has no name for it.
                    contractApprovalRespDto.setRebateTermsAttributeName(rebateTermsAttribute.getOrDefault(contractInfo.getRebateTermsAttribute(),contractInfo.getRebateTermsAttribute()));
                    contractApprovalRespDto.setRemark(contractInfo.getRemark());
                    formatApproveResp(contractApprovalRespDto, item, contractBusinessType, rebateBusinessType, buNameMap);
                    resultList.add(contractApprovalRespDto);
                }
            }
         // Fix flows point to lump-sum records, whose name and code are shown in the kac fields.
         if ("CONTRACT_FIX".equals(businessType) || "REBATE_FIX".equals(businessType)) {
                ContractLumpsumInfo contractLumpsumInfo = lumpSumMap.get(item.getBusinessKey());
                if(contractLumpsumInfo != null){
                    ContractApprovalRespDto contractApprovalRespDto = new ContractApprovalRespDto();
                    BeanUtils.copyProperties(contractLumpsumInfo,contractApprovalRespDto);
                    contractApprovalRespDto.setKacName(contractLumpsumInfo.getLumpsumName());
                    contractApprovalRespDto.setKacCode(contractLumpsumInfo.getLumpsumCode());
                    contractApprovalRespDto.setRemark(contractLumpsumInfo.getRemark());
                    formatApproveResp(contractApprovalRespDto, item, contractBusinessType, rebateBusinessType, buNameMap);
                    resultList.add(contractApprovalRespDto);
                }

            }
            if("REBATE_ADJUST".equals(businessType)){
                RebateAdjustInfo rebateAdjustInfo = RebateAdjustMap.get(item.getBusinessKey());
                if(rebateAdjustInfo != null){
                    ContractApprovalRespDto contractApprovalRespDto = new ContractApprovalRespDto();
                    BeanUtils.copyProperties(rebateAdjustInfo,contractApprovalRespDto);
                    // Adjustments have no kac name. It is cleared in case copyProperties filled it
                    // from a same-named property.
                    contractApprovalRespDto.setKacName(null);
                    contractApprovalRespDto.setKacCode(rebateAdjustInfo.getAdjustCode());
                    contractApprovalRespDto.setRemark(rebateAdjustInfo.getRemark());
                    formatApproveResp(contractApprovalRespDto, item, contractBusinessType, rebateBusinessType, buNameMap);
                    resultList.add(contractApprovalRespDto);
                }

            }

        });
        // Keeps the paging totals of the task page while substituting the built rows.
        return workflowUtil.convertPage(flowTaskInfoVoPage,resultList);
    }

}
