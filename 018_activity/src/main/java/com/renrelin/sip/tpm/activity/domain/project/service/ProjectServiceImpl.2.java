package com.renrelin.sip.tpm.activity.domain.project.service;
import cn.hutool.core.collection.CollUtil;
import com.baomidou.mybatisplus.core.conditions.Wrapper;
import com.baomidou.mybatisplus.core.toolkit.IdWorker;
import com.baomidou.mybatisplus.core.toolkit.StringUtils;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.core.toolkit.support.SFunction;
import com.renrelin.sip.base.entity.EntityImpl;
import com.renrelin.sip.base.service.MyBaseService;
import com.renrelin.sip.dataCenter.client.CustomerRelatedClient;
import com.renrelin.sip.dataCenter.client.ExpenseRelatedClient;
import com.renrelin.sip.dataCenter.client.SettingRelatedClient;
import com.renrelin.sip.dataCenter.dto.CalendarFiscalInfoAndDaysDTO;
import com.renrelin.sip.dataCenter.enums.TimeDimension;
import com.renrelin.sip.dataCenter.vo.CalendarFiscalInfoAndDaysVO;
import com.renrelin.sip.dataCenter.vo.ExpenseConditionVO;
import com.renrelin.sip.dataCenter.vo.ExpenseVO;
import com.renrelin.sip.dataCenter.vo.HierarchyVO;
import com.renrelin.sip.enums.BaseStatus;
import com.renrelin.sip.enums.BusinessCodeEnum;
import com.renrelin.sip.i18n.I18nUtil;
import com.renrelin.sip.model.TokenUser;
import com.renrelin.sip.sys.client.SysClient;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectInfo;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectItem;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectItemHierarchy;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectItemHierarchySplit;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectRange;
import com.renrelin.sip.tpm.activity.domain.project.repository.ProjectInfoMapper;
import com.renrelin.sip.tpm.activity.domain.project.repository.ProjectItemHierarchyMapper;
import com.renrelin.sip.tpm.activity.domain.project.repository.ProjectItemHierarchySplitMapper;
import com.renrelin.sip.tpm.activity.domain.project.repository.ProjectItemMapper;
import com.renrelin.sip.tpm.activity.domain.project.repository.ProjectRangeMapper;
import com.renrelin.sip.tpm.activity.dto.ProjectAgreementTemplateDTO;
import com.renrelin.sip.tpm.activity.dto.ProjectFullDTO;
import com.renrelin.sip.tpm.activity.dto.ProjectInfoDTO;
import com.renrelin.sip.tpm.activity.dto.ProjectItemDTO;
import com.renrelin.sip.tpm.activity.enums.ProjectStatusEnum;
import com.renrelin.sip.tpm.activity.vo.ProjectFullVO;
import com.renrelin.sip.utils.Asserts;
import com.renrelin.sip.utils.BusinessCodeGenerator;
import com.renrelin.sip.utils.FeignUtil;

import jakarta.annotation.Resource;
import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.MessageFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 方案新增
 */
@Service
@Slf4j
public class ProjectServiceImpl extends MyBaseService<ProjectInfoMapper, ProjectInfo> implements ProjectService {

    @Resource
    private SettingRelatedClient settingRelatedClient;
    @Resource
    private CustomerRelatedClient customerRelatedClient;
    @Resource
    private ExpenseRelatedClient expenseRelatedClient;
    @Resource
    private ProjectRangeMapper projectRangeMapper;
    @Resource
    private SysClient sysClient;
    @Resource
    private ProjectItemMapper projectItemMapper;
    @Resource
    private ProjectItemHierarchyMapper projectItemHierarchyMapper;
    @Resource
    private ProjectItemHierarchySplitMapper projectItemHierarchySplitMapper;
    @Resource
    private ProjectBomBurstService projectBomBurstService;

    private void checkProjectAgreementTemplateList(List<ProjectAgreementTemplateDTO> projectAgreementTemplateList, ProjectInfoDTO projectInfoDto ) {
        if(CollUtil.isNotEmpty(projectAgreementTemplateList)){
            List<String> expenseTypeRange = projectInfoDto.getExpenseTypeRange();
            List<ExpenseVO> expenseTyListByCodes = FeignUtil.data(expenseRelatedClient.getExpenseTyListByCodes(expenseTypeRange));
            for (ProjectAgreementTemplateDTO projectAgreementTemplateDTO : projectAgreementTemplateList) {
                // The agreement's expense type must be one returned for the plan's expense type
                // range. Otherwise the save fails.
                List<ExpenseVO> collect = expenseTyListByCodes.stream().filter(item -> item.getExpenseCode().equals(projectAgreementTemplateDTO.getExpenseTypeCode())).collect(Collectors.toList());
                Asserts.fail(CollUtil.isEmpty(collect), "终端执行设置费用类型不在费用范围限定中");

                List<ExpenseConditionVO> expenseConditionList = collect.get(0).getExpenseConditionList();
                List<ExpenseConditionVO> collect1 = expenseConditionList.stream().filter(item -> item.getExpenseConditionCode().equals(projectAgreementTemplateDTO.getExpenseConditionCode())).collect(Collectors.toList());
                // The expense condition must exist under the first matching expense type.
                Asserts.fail(CollUtil.isEmpty(collect1), MessageFormat.format(I18nUtil.getMessage("{0}错误"), I18nUtil.getMessage("calculationType")));

                String calculationType = collect1.get(0).getCalculationType();
                // The sign and coupon dates and the rule list are only required for the "SFA陈列"
                // calculation type when a contract is signed.
                if("SFA陈列".equals(calculationType)  && Boolean.TRUE.equals(projectAgreementTemplateDTO.getIsSignContract())){
                    Asserts.fail(projectAgreementTemplateDTO.getSignStartDate() == null, MessageFormat.format(I18nUtil.getMessage("{0}不能为空"), I18nUtil.getMessage("signStartDate")));
                    Asserts.fail(projectAgreementTemplateDTO.getSignEndDate() == null, MessageFormat.format(I18nUtil.getMessage("{0}不能为空"), I18nUtil.getMessage("signEndDate")));
                    Asserts.fail(projectAgreementTemplateDTO.getUseCouponEndDate() == null, MessageFormat.format(I18nUtil.getMessage("{0}不能为空"), I18nUtil.getMessage("useCouponEndDate")));
                    Asserts.fail(projectAgreementTemplateDTO.getPaymentApplyEndDate() == null, MessageFormat.format(I18nUtil.getMessage("{0}不能为空"), I18nUtil.getMessage("paymentApplyEndDate")));

                    Asserts.fail(CollUtil.isEmpty(projectAgreementTemplateDTO.getRuleList()), MessageFormat.format(I18nUtil.getMessage("{0}不能为空"), I18nUtil.getMessage("ruleList")));

                    // The signing period must lie within the plan period, with both ends
                    // inclusive.
                    Asserts.fail(projectInfoDto.getProjectStartDate().isAfter(projectAgreementTemplateDTO.getSignStartDate()), "签约时间段在专项时间段内");
                    Asserts.fail(projectInfoDto.getProjectEndDate().isBefore(projectAgreementTemplateDTO.getSignEndDate()), "签约时间段在专项时间段内");

                    // The payment apply end date must be strictly later than the sign end date.
                    // The coupon end date may equal the sign end date.
                    Asserts.fail(!projectAgreementTemplateDTO.getPaymentApplyEndDate().isAfter(projectAgreementTemplateDTO.getSignEndDate()), "兑付申请结束日要晚于签约结束日");
                    Asserts.fail(projectAgreementTemplateDTO.getUseCouponEndDate().isBefore(projectAgreementTemplateDTO.getSignEndDate()), "用券结束日要晚于签约结束日");
                }
            }
        }
    }


    /**
     * 保存方案
     * 1.处理ProjectInfo表，根据id判断操作（更新或者新建）
     * 2.一级预算处理数据（更新或者新建），根据ProjectInfo的信息，更新或者插入ProjectRange 表
     * 3.二级预算处理数据（更新或者新建），根据上级方案信息和请求中的明细信息，更新或者创建 ProjectItem，ProjectRange 表数据
     * 4.保存拆分的明细项ProjectItemHierarchy
     * 5.保存拆分的数据ProjectItemHierarchySplit
     */
    @Override
    @Transactional(rollbackFor = {Exception.class})
    public ProjectFullVO save(ProjectFullDTO dto, TokenUser tokenUser) {
        log.info("保存方案");
        List<CalendarFiscalInfoAndDaysVO> data = FeignUtil.data(settingRelatedClient.getFiscalInfoAndDays(new CalendarFiscalInfoAndDaysDTO(TimeDimension.MONTH, dto.getProjectInfo().getProjectStartDate(), dto.getProjectInfo().getProjectEndDate())));
        // The key packs fiscal year and month into one integer, year * 100 + month, e.g. year 2024
        // and month 7 give 202407. If two entries share a key, the first one is kept.
        Map<Integer, CalendarFiscalInfoAndDaysVO> daysVOMap = data.stream().collect(Collectors.toMap(item1 -> Integer.valueOf(item1.getFiscalYearCode()) * 100 + Integer.valueOf(item1.getFiscalMonthCode()), Function.identity(), (v1, v2) -> v1));

        //校验
        checkProjectInfo(dto, daysVOMap);

        //1.保存ProjectInfo
        ProjectInfo projectInfo = toDealSaveProjectInfo(dto.getProjectInfo());

        //2.一级预算处理数据（更新或者新建）
        //2.1.根据ProjectInfo的信息，更新或者插入ProjectRange 表
        ProjectRange projectRange = new ProjectRange(dto.getProjectInfo());
        projectRange.setProjectId(projectInfo.getId());
        projectRange.setBusinessZoneId(projectInfo.getBusinessZoneId());
        // A new range id is drawn when the range has none or when projectInfo got a different id
        // than the request carried (a recalculated plan inserted as a new version), so the old
        // version's range row is left in place and not overwritten.
        projectRange.setId(Objects.isNull(projectRange.getId()) || dto.getProjectInfo().getId() != projectInfo.getId() ? IdWorker.getId() : projectRange.getId());
        projectRangeMapper.saveOrUpdate(projectRange, getTokenUser());

        // 2.1.2 保存专项费用明细项
        saveProjectSpecialFund(dto, projectInfo.getId());

        // 2.1.3 存储BOM拆分；
        projectBomBurstService.replace(projectInfo.getId(), dto.getProjectBomBurstList());

        // 2.1.4 处理协议模版
        saveProjectAgreementTemplateList(dto, projectInfo.getId(), projectInfo.getProjectCode());

        // 3.2.1查询当前方案下的下级方案，(当前页面需要新增时需要 根据方案id判断，数据库里面存在，则不用重新生成id，否则重新生成id)
        List<ProjectItem> oldItems = projectItemMapper.selectList(Wrappers.<ProjectItem>lambdaQuery().eq(ProjectItem::getProjectId, projectInfo.getId()));
        if (CollUtil.isNotEmpty(oldItems)) {
            // Any old item whose id is absent from the request is treated as removed. A request
            // item with a null id never matches, so it causes no deletion.
            List<Long> newIds = dto.getItemDto().stream().map(ProjectItemDTO::getProjectItemId).collect(Collectors.toList());
            // 移除存在老数据里面，删除已有数据后，新数据里面不存在的项(方案明细项)
            List<ProjectItem> deleteIds = oldItems.stream().filter(item -> !newIds.contains(item.getId())).collect(Collectors.toList());
            if (CollUtil.isNotEmpty(deleteIds)) {
                projectItemMapper.deleteBatchIds(deleteIds.stream().map(EntityImpl::getId).collect(Collectors.toList()));
                // 删除方案范围
                projectRangeMapper.deleteBatchIds(deleteIds.stream().map(ProjectItem::getProjectRangeId).collect(Collectors.toList()));
            }
            //3.2.3 清除所有的ProjectItemHierarchy表中的数据
            projectItemHierarchyMapper.delete(Wrappers.<ProjectItemHierarchy>lambdaQuery().in(ProjectItemHierarchy::getItemId, oldItems.stream().map(EntityImpl::getId).collect(Collectors.toList())));
            //3.2.4 删除拆分数据表ProjectItemHierarchySplit
            projectItemHierarchySplitMapper.delete(Wrappers.<ProjectItemHierarchySplit>lambdaQuery().in(ProjectItemHierarchySplit::getItemId, oldItems.stream().map(EntityImpl::getId).collect(Collectors.toList())));
        }
        log.info("通用方案保存方案条款");
        if (CollUtil.isNotEmpty(dto.getItemDto())) {
            Set<String> allSplitHierarchyCodes = new HashSet<>();
            // The hierarchy codes of all items are collected first so one remote call can resolve
            // them all. Duplicate values keep the first HierarchyVO.
            getHierarchyCodeList(dto.getItemDto().stream().filter(item -> CollUtil.isNotEmpty(item.getItemSplitVo())).flatMap(item -> item.getItemSplitVo().stream()).collect(Collectors.toList()), allSplitHierarchyCodes);
            List<HierarchyVO> hierarchyVOList = FeignUtil.data(customerRelatedClient.getHierarchyByCodes(new ArrayList<>(allSplitHierarchyCodes)));
            Map<String, HierarchyVO> hierarchyVOMap = hierarchyVOList.stream().collect(Collectors.toMap(HierarchyVO::getValue, hierarchyVO -> hierarchyVO, (v1, v2) -> v1));
            for (ProjectItemDTO itemDTO : dto.getItemDto()) {
                long rangeId = IdWorker.getId();
                long itemId = IdWorker.getId();

                //3.1保存 p项目方案明细
                //处理范围 ProjectRange
                ProjectRange projectRangeItem = new ProjectRange(itemDTO);
                projectRangeItem.setProjectId(projectInfo.getId());
                // The same rule as the top-level range applies here: a new id is used when the
                // request has none or the plan was re-inserted under a new id, so rows of the
                // previous version are not reused.
                projectRangeItem.setId(Objects.isNull(itemDTO.getProjectRangeId()) || dto.getProjectInfo().getId() != projectInfo.getId() ? rangeId : itemDTO.getProjectRangeId());
                // This is provisional. It is overwritten with item.getId() once the item is saved,
                // because that id may differ from the request's id when the plan became a new
                // version.
                projectRangeItem.setProjectItemId(Objects.isNull(itemDTO.getProjectItemId()) ? itemId : itemDTO.getProjectItemId());

                ProjectItem item = new ProjectItem();
                // The item id follows the same rule as the range id. When the plan id changed, an
                // existing item id from the request is replaced by a freshly generated one.
                item.setId(Objects.isNull(itemDTO.getProjectItemId()) || dto.getProjectInfo().getId() != projectInfo.getId() ? itemId : itemDTO.getProjectItemId());
                item.setExpenseTypeCode(itemDTO.getExpenseTypeCode());
                item.setBudgetOwnerCode(itemDTO.getBudgetOwnerCode());
                item.setIsVirtualDept(itemDTO.getIsVirtualDept());
                item.setMaterialSeriesCode(itemDTO.getMaterialSeriesCode());
                item.setChannelCode(itemDTO.getChannelCode());
                item.setBudgetTypeCode(itemDTO.getBudgetTypeCode());
                item.setAvailableTs(itemDTO.getAvailableTs());
                item.setExecutiveSystem(itemDTO.getExecutiveSystem());
                item.setExecutionTemplate(itemDTO.getExecutionTemplate());

                item.setPaymentType(listToStr(itemDTO.getPaymentType()));

                item.setStartDate(itemDTO.getStartDate());
                item.setEndDate(itemDTO.getEndDate());
                item.setApplyEndDate(itemDTO.getApplyEndDate());

                item.setAmountWithTax(itemDTO.getAmountWithTax());
                item.setTaxRate(itemDTO.getTaxRate());
                item.setAmountWithoutTax(itemDTO.getAmountWithoutTax());
                item.setPlanGs(itemDTO.getPlanGs());
                item.setDetailIndex(itemDTO.getDetailIndex());

                // The item code is the plan code plus the detail index padded to three digits,
                // e.g. index 7 gives a suffix of 007. An index above 999 gives a longer suffix.
                item.setItemCode(projectInfo.getProjectCode() + String.format("%03d", itemDTO.getDetailIndex()));

                item.setPlanRatio(itemDTO.getPlanRatio());
                item.setRemark(itemDTO.getRemark());
                // This must match projectRangeItem's id chosen above, since both come from the
                // same condition and the same pre-generated rangeId.
                item.setProjectRangeId(Objects.isNull(itemDTO.getProjectRangeId()) || dto.getProjectInfo().getId() != projectInfo.getId() ? rangeId : itemDTO.getProjectRangeId());
                item.setProjectId(projectInfo.getId());
                item.setBusinessZoneId(projectInfo.getBusinessZoneId());
                projectItemMapper.saveOrUpdate(item, getTokenUser());

                // 更新id
                projectRangeItem.setProjectItemId(item.getId());
                projectRangeItem.setBusinessZoneId(projectInfo.getBusinessZoneId());
                projectRangeMapper.saveOrUpdate(projectRangeItem, getTokenUser());
                if (CollUtil.isNotEmpty(itemDTO.getItemSplitVo())) {
                    // 拆分的明细数据 ProjectItemHierarchy
                    List<ProjectItemHierarchy> itemSplitList = new ArrayList<>();
                    // 拆分的拆分数据 ProjectItemHierarchySplit
                    List<ProjectItemHierarchySplit> hierarchySplitList = new ArrayList<>();
                    // Hierarchy chain codes are fetched once per item that has splits, for the
                    // plan's function code and the current user.
                    List<String> hierarchyChainCodes = FeignUtil.data(sysClient.getHierarchyChainCodes(Collections.singletonList(dto.getProjectInfo().getFunctionCode()), getTokenUser().getUserId()));
                    // The split tree walk starts at depth 0 with parent id 0L. It fills
                    // itemSplitList and hierarchySplitList, which are then written in one pass
                    // below.
                    toDealSplitVo(tokenUser, itemDTO.getItemSplitVo(), item, projectInfo, itemSplitList, daysVOMap, hierarchySplitList, 0, 0L, hierarchyVOMap, hierarchyChainCodes, dto.getIsAdjust(), dto.getProjectInfo().getFunctionCode(), null, new ArrayList<>());
                    //invoke 4 & 5
                    insertSplitDataList(itemSplitList, hierarchySplitList, new HashMap<>(), List.of(), projectInfo);
                }
            }
        }

        // The result is read back by the saved plan id, which may be the new version's id and not
        // the id sent in the request.
        return info(projectInfo.getId(), dto.getProjectInfo().getFunctionCode(), false);
    }

    // 固定税率
    private BigDecimal getTaxRateByExpenseTypeCode(String expenseTypeCode) {
        // The rate is 6% for every expense type, and the code argument is ignored.
        return new BigDecimal("0.06");
    }

    /**
     * 根据含税金额、费用类型编码、税率等计算不含税金额
     *
     * @param expenseTypeCode 费用类型编码
     * @param amountWithTax 含税金额
     * @return 不含税金额
     */
    private BigDecimal calculateAmountWithoutTax(String expenseTypeCode, BigDecimal amountWithTax) {
        if (amountWithTax == null) {
            return java.math.BigDecimal.ZERO;
        }
        // 根据费用类型编码获取税率
        java.math.BigDecimal taxRate = getTaxRateByExpenseTypeCode(expenseTypeCode);
        // 计算不含税金额
        java.math.BigDecimal taxFactor = java.math.BigDecimal.ONE.add(taxRate);
        // The gross amount is divided by 1.06 and rounded half-up to 2 decimals, e.g. 106.00 gives
        // 100.00 and 100.00 gives 94.34. A null amount gives zero.
        return amountWithTax.divide(taxFactor, 2, java.math.RoundingMode.HALF_UP);
    }

    @Override
    public ProjectInfo toDealSaveProjectInfoV2(ProjectInfoDTO projectInfoDto) {
        ProjectInfo projectInfo = new ProjectInfo();
        // A null id means a new plan. It gets a generated code, status OPEN, version 1, and is
        // marked effective and not calculated.
        if (projectInfoDto.getId() == null) {
            BeanUtils.copyProperties(projectInfoDto, projectInfo);
            // 获取方案编码
            projectInfo.setProjectCode(BusinessCodeGenerator.generateCode(BusinessCodeEnum.ACTIVITY_CODE, new Object[]{"FA", "01"}));
            // 申请时间、发起用户
            projectInfo.setApplyTime(LocalDateTime.now());
            projectInfo.setApplyUserId(getTokenUser().getUserId());
            projectInfo.setApplyUserName(getTokenUser().getUserName());

            // The apply end date arrives as an ISO yyyy-MM-dd string. A blank string stores null,
            // and any other format throws a parse exception.
            projectInfo.setApplyEndDate(org.apache.commons.lang3.StringUtils.isNotBlank(projectInfoDto.getApplyEndDate()) ? LocalDate.parse(projectInfoDto.getApplyEndDate(), DateTimeFormatter.ISO_LOCAL_DATE) : null);
            projectInfo.setStatus(ProjectStatusEnum.OPEN.getCode());
            projectInfo.setIsEnable(BaseStatus.ENABLED.name());
            projectInfo.setVersion(1);
            projectInfo.setIsEffective(true);
            projectInfo.setIsCalculate(false);
            projectInfo.setIsSpecialFund(true);
            baseMapper.insert(projectInfo, getTokenUser());
        } else {
            // 更新
            projectInfo = baseMapper.selectById(projectInfoDto.getId());
            // Closed, pending and deleted plans cannot be edited. A missing row gives null from
            // selectById, which is not guarded here.
            Asserts.fail(Arrays.asList(ProjectStatusEnum.CLOSE.getCode(), ProjectStatusEnum.PENDING.getCode(),
                    ProjectStatusEnum.DELETED.getCode()).contains(projectInfo.getStatus()), I18nUtil.getMessage("方案状态错误, 请刷新页面后进行操作"));
            projectInfo.setItemInfo(null);
            // A calculated plan is never edited in place. The old row is marked not effective and
            // a copy with a new id and version+1 is inserted as RE_OPEN.
            if (projectInfo.getIsCalculate() != null && projectInfo.getIsCalculate()) {
                // 旧的方案标记为历史记录
                projectInfo.setIsEffective(false);
                baseMapper.updateById(projectInfo, getTokenUser());
                // 重新创建一个版本后继续后面的逻辑
                BeanUtils.copyProperties(projectInfoDto, projectInfo);
                projectInfo.setApplyTime(LocalDateTime.now());
                projectInfo.setApplyUserId(getTokenUser().getUserId());
                projectInfo.setApplyEndDate(org.apache.commons.lang3.StringUtils.isNotBlank(projectInfoDto.getApplyEndDate()) ? LocalDate.parse(projectInfoDto.getApplyEndDate(), DateTimeFormatter.ISO_LOCAL_DATE) : null);
                projectInfo.setApplyUserName(getTokenUser().getUserName());
                projectInfo.setAttachmentFileIds(projectInfoDto.getAttachmentFileIds());
                projectInfo.setIsEffective(true);
                projectInfo.setIsCalculate(false);
                projectInfo.setStatus(ProjectStatusEnum.RE_OPEN.getCode());
                projectInfo.setVersion(projectInfo.getVersion() + 1);
                // The new id is what makes the callers in save() detect a version change through a
                // different plan id.
                projectInfo.setId(IdWorker.getId());
                baseMapper.insert(projectInfo, getTokenUser());
            } else {
                // 方案未计算保持原样直接更新即可
                BeanUtils.copyProperties(projectInfoDto, projectInfo);
                // An uncalculated plan is updated in place and keeps its id and version.
                baseMapper.updateById(projectInfo, getTokenUser());
            }
        }
        return projectInfo;
    }
}
