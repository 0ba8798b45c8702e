/*
 * Validates, saves, reads back and closes a project made of a main record, special fund rows, one
 * range row and an ordered list of sub-items. save runs checkData first, hands the main record and
 * fund rows to projectService, then writes the range row and the sub-items, and ends by calling
 * info so the caller gets the stored state. info builds the view from the draft held on the
 * project VO when one exists, otherwise from the tables, and then swaps stored codes for display
 * names fetched from dictionary, cost-center, theme, material, channel and budget-hierarchy
 * lookups. closed releases the budget before it marks the project closed.
 */
package com.renrelin.sip.tpm.activity.domain.project.service;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.collection.CollUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.renrelin.sip.base.service.MyBaseService;
import com.renrelin.sip.dataCenter.client.CostCenterClient;
import com.renrelin.sip.dataCenter.client.CustomerRelatedClient;
import com.renrelin.sip.dataCenter.client.DictClient;
import com.renrelin.sip.dataCenter.client.MaterialSeriesClient;
import com.renrelin.sip.dataCenter.client.ProjectThemeClient;
import com.renrelin.sip.dataCenter.vo.ChannelVO;
import com.renrelin.sip.dataCenter.vo.CostCenterVO;
import com.renrelin.sip.dataCenter.vo.DictItemMinVo;
import com.renrelin.sip.dataCenter.vo.GeneralVO;
import com.renrelin.sip.dataCenter.vo.ProjectThemeVO;
import com.renrelin.sip.i18n.I18nUtil;
import com.renrelin.sip.model.TokenUser;
import com.renrelin.sip.sys.client.SysClient;
import com.renrelin.sip.tpm.activity.domain.project.entity.ExecResultGr;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectInfo;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectItemPrpo;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectRange;
import com.renrelin.sip.tpm.activity.domain.project.repository.ExecResultGrMapper;
import com.renrelin.sip.tpm.activity.domain.project.repository.ProjectItemPrpoMapper;
import com.renrelin.sip.tpm.activity.domain.project.repository.ProjectRangeMapper;
import com.renrelin.sip.tpm.activity.dto.ProjectClosedDTO;
import com.renrelin.sip.tpm.activity.dto.ProjectFullDTO;
import com.renrelin.sip.tpm.activity.dto.ProjectInfoDTO;
import com.renrelin.sip.tpm.activity.dto.ProjectItemPrpoDTO;
import com.renrelin.sip.tpm.activity.dto.ProjectSpecialFundDTO;
import com.renrelin.sip.tpm.activity.enums.ProjectStatusEnum;
import com.renrelin.sip.tpm.activity.enums.PurchaseEnum;
import com.renrelin.sip.tpm.activity.vo.ProjectFullVO;
import com.renrelin.sip.tpm.activity.vo.ProjectInfoVO;
import com.renrelin.sip.tpm.activity.vo.ProjectItemPrpoVO;
import com.renrelin.sip.tpm.activity.vo.TogetherVO;
import com.renrelin.sip.utils.Asserts;
import com.renrelin.sip.utils.FeignUtil;
import com.google.common.collect.Lists;

import jakarta.annotation.Resource;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * <p>
 * 项目-子项目 服务实现类
 * </p>
 *
 */
@Service
@Slf4j
public class ProjectPrpoServiceImpl extends MyBaseService<ProjectItemPrpoMapper, ProjectItemPrpo>
        implements ProjectPrpoService {

    /**
     * Saves the main record and fund rows, loads the project VO and fund lists, releases budgets
     * and updates status; this class only orchestrates those calls around its own range and
     * sub-item tables.
     */
    @Resource
    private ProjectService projectService;

    @Resource
    private ProjectRangeMapper projectRangeMapper;

    @Resource
    private SysClient sysClient;

    @Resource
    private ExecResultGrMapper execResultGrMapper;

    @Resource
    private ProjectThemeClient projectThemeClient;

    @Resource
    private DictClient dictClient;

    @Resource
    private CostCenterClient costCenterClient;

    @Resource
    private MaterialSeriesClient materialSeriesClient;

    @Resource
    private CustomerRelatedClient customerRelatedClient;

    /**
     * Runs as one transaction that rolls back on any Exception, so a failure while writing
     * sub-items also undoes this call's earlier writes to the main record, funds and range.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public ProjectFullVO save(ProjectFullDTO projectFullDTO, TokenUser tokenUser) {
        //参数校验
        checkData(projectFullDTO);
        //项目主表保存
        ProjectInfo projectInfo = projectService.toDealSaveProjectInfo(projectFullDTO.getProjectInfo());
        //特殊资金保存
        projectService.saveProjectSpecialFund(projectFullDTO, projectInfo.getId());
        //范围保存
        Long projectRangeId = projectFullDTO.getProjectInfo().getProjectRangeId();
        ProjectRange projectRange = new ProjectRange();
        // A saved id that differs from the submitted id means the project was stored as a new
        // copy. That case, or a missing range id, gets a fresh range row; otherwise the existing
        // row is loaded and overwritten.
        if (!Objects.equals(projectInfo.getId(), projectFullDTO.getProjectInfo().getId()) || projectRangeId == null) {
            //新增
        } else {
            //修改
            projectRange = projectRangeMapper.selectById(projectRangeId);
        }
        projectRange.setMaterialRange(projectFullDTO.getProjectInfo().getMaterialRange());
        projectRange.setChannelRange(projectFullDTO.getProjectInfo().getChannelRange());
        projectRange.setProjectId(projectInfo.getId());
        // The range row always uses detail index 0, because each project has a single range row
        // rather than a numbered list.
        projectRange.setDetailIndex(0);
        // The flag is true while the range has no id, so a new row is stamped as created and a
        // loaded row as modified.
        projectRange.setOperationUser(tokenUser, projectRange.getId() == null);
        projectRange.setBusinessZoneId(projectInfo.getBusinessZoneId());
        projectRangeMapper.saveOrUpdate(projectRange);
        //子项目保存
        List<ProjectItemPrpoDTO> prpoList = projectFullDTO.getPrpoList();
        // Only sub-items that already carry an id can match stored rows; new rows have a null id
        // and are left out.
        List<Long> ids = prpoList.stream().filter(item -> item.getId() != null).map(ProjectItemPrpoDTO::getId).collect(Collectors.toList());
        Map<Long, ProjectItemPrpo> existMap = new HashMap<>();
        //复制新增时，不需要查询原数据
        if (Objects.equals(projectInfo.getId(), projectFullDTO.getProjectInfo().getId()) && CollUtil.isNotEmpty(ids)) {
            // Loads the stored rows for those ids so the submitted values are copied onto them. If
            // two rows share an id, the first one is kept.
            existMap = this.baseMapper.selectList(new LambdaQueryWrapper<ProjectItemPrpo>().in(ProjectItemPrpo::getId, ids)).stream()
                    .collect(Collectors.toMap(ProjectItemPrpo::getId, Function.identity(), (v1, v2) -> v1));
        }
        List<ProjectItemPrpo> dataList = new ArrayList<>(prpoList.size());
        int detailIndex = 0;
        for (ProjectItemPrpoDTO item : prpoList) {
            // Any id missing from existingMap gets a new entity. That covers a null id, an unknown
            // id and every row in copy mode, where existingMap stays empty.
            ProjectItemPrpo projectItemPrpo = existMap.getOrDefault(item.getId(), new ProjectItemPrpo());
            BeanUtil.copyProperties(item, projectItemPrpo);
            //复制新增时，更换数据id
            if (!Objects.equals(projectInfo.getId(), projectFullDTO.getProjectInfo().getId())) {
                // In copy mode the id copied from the DTO is cleared, so saveOrUpdate inserts a
                // new row and the source project's row is left untouched.
                projectItemPrpo.setId(null);
            }
            //关联单号
            projectItemPrpo.setProjectId(projectInfo.getId());
            //如果是调整状态，删除再新增，此时传递的排序依旧是以前的排序，不需要重新赋值
            int i = !projectFullDTO.getIsAdjust() ? detailIndex++ : item.getDetailIndex();
            projectItemPrpo.setDetailIndex(i);
            // The item code is the project code followed by the index padded to three digits. For
            // example, project code P100 with index 7 gives P100007. An index of 1000 or more is
            // not padded and yields four digits.
            projectItemPrpo.setItemCode(projectInfo.getProjectCode() + String.format("%03d", projectItemPrpo.getDetailIndex()));
            projectItemPrpo.setOperationUser(tokenUser, projectItemPrpo.getId() == null);
            projectItemPrpo.setBusinessZoneId(projectInfo.getBusinessZoneId());
            dataList.add(projectItemPrpo);
        }
        // When no sub-items are submitted, this block is skipped, and the project's stored
        // sub-items are neither deleted nor changed.
        if (CollUtil.isNotEmpty(dataList)) {
            //清除失效的子项目表
            List<Long> keepIds = dataList.stream().map(ProjectItemPrpo::getId).filter(Objects::nonNull).collect(Collectors.toList());
            // Deletes the project's sub-items whose ids were not resubmitted. When keepIds is
            // empty, the notIn condition is dropped, so every sub-item of the project is deleted
            // before the new rows are inserted.
            this.baseMapper.delete(new LambdaQueryWrapper<ProjectItemPrpo>()
                    .notIn(CollUtil.isNotEmpty(keepIds), ProjectItemPrpo::getId, keepIds)
                    .eq(ProjectItemPrpo::getProjectId, projectInfo.getId()));
            // 入库
            dataList.forEach(item -> this.baseMapper.saveOrUpdate(item));
        }

        // Returns a fresh read through info, so the result shows the generated ids, indexes and
        // item codes rather than the request data.
        return this.info(projectInfo.getId());
    }


    @Override
    public ProjectFullVO info(Long id) {
        ProjectFullVO projectFullVO = new ProjectFullVO();

        ProjectInfoVO projectInfoVO = projectService.selectProjectInfoVoById(id);

        // The theme name is looked up only when a theme code is set, by requesting that single
        // code. If the code has no match, the name is set to null.
        if (StringUtils.isNotBlank(projectInfoVO.getProjectTheme())) {
            List<ProjectThemeVO> data = FeignUtil.data(projectThemeClient.getList(Lists.newArrayList(projectInfoVO.getProjectTheme())));
            Map<String, String> projectTopicsMap = data.stream().collect(Collectors.toMap(ProjectThemeVO::getCode, ProjectThemeVO::getName, (v1, v2) -> v1));
            projectInfoVO.setProjectThemeName(projectTopicsMap.get(projectInfoVO.getProjectTheme()));
        }

        // Each dictionary lookup replaces the stored value with the display name of the matching
        // item, or with an empty string when nothing matches. When the dictionary comes back
        // empty, the raw code is kept.
        List<DictItemMinVo> projectCompany = dictClient.getByCode(1L, true, "project_company").getData();
        if (CollUtil.isNotEmpty(projectCompany)) {
            projectInfoVO.setPrpoCompany(projectCompany.stream().filter(item -> item.getItemValue().equals(projectInfoVO.getPrpoCompany()))
                    .findFirst().map(DictItemMinVo::getDisplayName).orElse(""));
        }
        List<DictItemMinVo> projectEntity = dictClient.getByCode(1L, true, "project_entity").getData();
        if (CollUtil.isNotEmpty(projectEntity)) {
            projectInfoVO.setPrpoEntity(projectEntity.stream().filter(item -> item.getItemValue().equals(projectInfoVO.getPrpoEntity()))
                    .findFirst().map(DictItemMinVo::getDisplayName).orElse(""));
        }
        // The full cost-center list is fetched and matched by code in memory. Matching and
        // fallback work the same way as for the dictionary fields above.
        List<CostCenterVO> centerVOList = FeignUtil.data(costCenterClient.selectList());
        if (CollUtil.isNotEmpty(centerVOList)) {
            projectInfoVO.setPrpoCostCenter(centerVOList.stream().filter(item -> item.getCostCenterCode().equals(projectInfoVO.getPrpoCostCenter()))
                    .findFirst().map(CostCenterVO::getCostCenterName).orElse(""));
        }

        // The purchase type code is replaced by its enum name, so this VO's prpoType can no longer
        // be compared with PurchaseEnum codes.
        if (StringUtils.isNotBlank(projectInfoVO.getPrpoType())) {
            projectInfoVO.setPrpoType(PurchaseEnum.getNameByCode(projectInfoVO.getPrpoType()));
        }

        // An item info on the project VO marks a draft. The funds, range and sub-items then come
        // from that draft instead of from the tables.
        Boolean isTemporary = projectInfoVO.getItemInfo() != null;
        ProjectRange projectRange = null;
        // 判断是否是暂存，是暂存用暂存的数据，不是暂存直接查询业务表
        if (isTemporary) {
            projectFullVO.setProjectSpecialFundList(projectService.specialFundListToVO(projectInfoVO.getItemInfo().getProjectSpecialFundList()));
            // The range is built from the draft's project info, so its values are the draft's
            // values and not those in the range table.
            projectRange = new ProjectRange(projectInfoVO.getItemInfo().getProjectInfo());
            if (CollUtil.isNotEmpty(projectInfoVO.getItemInfo().getPrpoList())) {
                projectFullVO.setPrpoList(projectInfoVO.getItemInfo().getPrpoList().stream().map(item -> {
                    ProjectItemPrpoVO itemVO = new ProjectItemPrpoVO();
                    BeanUtils.copyProperties(item, itemVO);
                    return itemVO;
                }).collect(Collectors.toList()));
            }
        } else {
            projectFullVO.setProjectSpecialFundList(projectService.selectSpecialFundList(id));
            // selectOne expects at most one range row for the project. When there is none, the
            // range fields on the VO stay as loaded.
            projectRange = projectRangeMapper.selectOne(Wrappers.<ProjectRange>lambdaQuery().eq(ProjectRange::getProjectId, id));

            // Sorting by detail index returns the sub-items in the order save numbered them.
            List<ProjectItemPrpo> prpoList = this.baseMapper.selectList(Wrappers.<ProjectItemPrpo>lambdaQuery().eq(ProjectItemPrpo::getProjectId, id).orderByAsc(ProjectItemPrpo::getDetailIndex));
            projectFullVO.setPrpoList(CollUtil.isNotEmpty(prpoList) ? prpoList.stream().map(ProjectItemPrpo::toVo).collect(Collectors.toList()) : new ArrayList<>(0));
        }

        if (projectRange != null) {
            // The id and business zone are not copied, so the range row's own id does not
            // overwrite the project id on the VO. The range id is set separately for the next
            // save.
            BeanUtils.copyProperties(projectRange, projectInfoVO, "id", "businessZoneId");
            projectInfoVO.setProjectRangeId(projectRange.getId());
        }

        List<String> materialRangeList = projectInfoVO.getMaterialRange();
        List<GeneralVO> materialList = materialSeriesClient.getTreeProduct().getData();
        if (CollUtil.isNotEmpty(materialList) && CollUtil.isNotEmpty(materialRangeList)) {
            // A top-level material node is kept when its own code or any child's code is in the
            // range, and the parent's code and name are what get listed. For example, a range of
            // [C1], where C1 is a child of P, gives [P].
            List<TogetherVO> list = materialList.stream().filter(item -> materialRangeList.contains(item.getCode()) ||
                    item.getChildren().stream().anyMatch(child -> materialRangeList.contains(child.getCode()))).map(item -> new TogetherVO(item.getCode(), item.getName())).collect(Collectors.toList());
            projectInfoVO.setMaterialRangeNameList(list);
        }

        List<String> channelRangeList = projectInfoVO.getChannelRange();
        List<ChannelVO> channelVOList = FeignUtil.data(customerRelatedClient.tree());
        if (CollUtil.isNotEmpty(channelRangeList) && CollUtil.isNotEmpty(channelVOList)) {
            // Channels are matched only against the top level of the returned tree, by channel
            // code, and are labelled with the local name.
            List<TogetherVO> list = channelVOList.stream().filter(item -> channelRangeList.contains(item.getChannelCode()))
                    .map(item -> new TogetherVO(item.getChannelCode(), item.getChannelLocalName())).collect(Collectors.toList());
            projectInfoVO.setChannelRangeNameList(list);
        }

        // The budget hierarchy code is replaced by its name. A code with no name found becomes an
        // empty string.
        if (StringUtils.isNotBlank(projectInfoVO.getPrpoBudgetHierarchy())) {
            String budgetHierarchyName = projectRangeMapper.selectBudgetHierarchyNameByCode(projectInfoVO.getPrpoBudgetHierarchy());
            budgetHierarchyName = StringUtils.isBlank(budgetHierarchyName) ? "" : budgetHierarchyName;
            projectInfoVO.setPrpoBudgetHierarchy(budgetHierarchyName);
        }

        projectFullVO.setProjectInfo(projectInfoVO);

        return projectFullVO;
    }

    /**
     * The budget is released before the status changes. A FALSE result fails with a fixed message,
     * so the project is not closed when the release fails. A null result counts as not FALSE and
     * the close goes ahead.
     */
    @Override
    public Boolean closed(ProjectClosedDTO dto, ProjectInfo projectInfo, TokenUser tokenUser) {
        //预算金额释放
        Boolean isSuccess = projectService.projectSpecialFund(dto.getId(), ProjectStatusEnum.CLOSE.getCode());
        //预算释放失败，抛出异常信息
        Asserts.fail(Boolean.FALSE.equals(isSuccess), "\u9884\u7b97\u91ca\u653e\u5931\u8d25");
        //修改项目主表的状态
        projectInfo.setStatus(ProjectStatusEnum.CLOSE.getCode());
        // Passing false stamps the record as an update, not a creation.
        projectInfo.setOperationUser(tokenUser, false);
        projectService.updateProjectInfo(projectInfo);
        return Boolean.TRUE;
    }

    /**
     * Field errors from both validators and the adjust-mode month check are gathered into one list
     * and reported together. The two fund checks, the duplicate check and compareToBudget each
     * fail on their own.
     */
    private void checkData(ProjectFullDTO projectFullDTO) {
        List<String> errors = new ArrayList<>();
        //主表校验
        errors.addAll(validateProjectInfo(projectFullDTO.getProjectInfo(), projectFullDTO.getIsAdjust()));
        //子项目校验
        errors.addAll(validateProjectItem(projectFullDTO.getPrpoList(), projectFullDTO.getProjectInfo().getPrpoType()));
        // The tax parameter decides the comparison basis: the value "1" compares with-tax
        // delivered amounts, and any other value compares amounts without tax.
        String defaultValue = FeignUtil.data(sysClient.getParamValueByCode("ProjectBudgetIsHaveTax"));
        //预算校验
        Asserts.fail(CollUtil.isEmpty(projectFullDTO.getProjectSpecialFundList()), "\u9884\u7b97\u4fe1\u606f\u4e0d\u80fd\u4e3a\u7a7a");
        // Only the first fund row is checked for a control dimension.
        Asserts.fail(projectFullDTO.getProjectSpecialFundList().get(0).getControlDimensionId() == null, "\u5f53\u524d\u65f6\u95f4\u672a\u5206\u914d\u9884\u7b97");
        //如果是调整状态，需要再校验财月预算是否小于实际回传金额
        if (projectFullDTO.getIsAdjust()) {
            // When adjusting, the rows already returned for this project code are loaded, so that
            // no month's budget drops below what has been delivered.
            List<ExecResultGr> execResultGrs = execResultGrMapper.selectList(new LambdaQueryWrapper<ExecResultGr>()
                    .eq(ExecResultGr::getProjectCode, projectFullDTO.getProjectInfo().getProjectCode()));
            if (CollUtil.isNotEmpty(execResultGrs)) {
                // Delivered amounts are summed per date key. For example, rows of 100 and 50 in
                // the same month give 150, so a budget of 120 for that month adds an error. A
                // month missing from the budget counts as zero.
                Map<String, BigDecimal> backMap = execResultGrs.stream().collect(Collectors.toMap(ExecResultGr::getGrDateStr,
                        item -> StringUtils.equals("1", defaultValue) ? item.getDeliveryWithTaxAmount() : item.getDeliveryAmount(), BigDecimal::add));
                Map<String, BigDecimal> budgetMap = projectFullDTO.getProjectSpecialFundList().stream().collect(Collectors.toMap(ProjectSpecialFundDTO::getAllocationTime,
                        ProjectSpecialFundDTO::getTs, BigDecimal::add));
                // Month labels for the messages. A key without a label falls back to the raw key.
                Map<String, String> budgetTimeMap = projectFullDTO.getProjectSpecialFundList().stream().collect(Collectors.toMap(ProjectSpecialFundDTO::getAllocationTime,
                        ProjectSpecialFundDTO::getAllocationTimeName, (k1, k2) -> k1));
                backMap.keySet().forEach(timeKey -> {
                    BigDecimal backAmount = backMap.get(timeKey);
                    BigDecimal budgetAmount = budgetMap.getOrDefault(timeKey, BigDecimal.ZERO);
                    if (budgetAmount.compareTo(backAmount) < 0) {
                        errors.add(MessageFormat.format(I18nUtil.getMessage("{0}\u7684\u8d22\u6708\u9884\u7b97\u91d1\u989d\u4e0d\u80fd\u5c0f\u4e8e\u5df2\u56de\u4f20\u8ba2\u5355\u91d1\u989d;"), budgetTimeMap.getOrDefault(timeKey, timeKey)));
                    }
                });
            }
        }
        // All gathered errors are joined with commas into a single failure, so the user sees every
        // problem at once.
        Asserts.fail(CollUtil.isNotEmpty(errors), errors.stream().collect(Collectors.joining(",")));
        // Groups sub-items by their repeat key and takes the first group that has more than one
        // member. Any such group fails the save, with a message chosen by purchase type.
        List<ProjectItemPrpoDTO> projectItemPrpoVOS = projectFullDTO.getPrpoList().stream()
                .collect(Collectors.groupingBy(ProjectItemPrpoDTO::getRepeatKey)).values()
                .stream()
                .filter(item -> item.size() > 1)
                .findFirst().orElse(null);
        Asserts.fail(CollUtil.isNotEmpty(projectItemPrpoVOS), projectFullDTO.getProjectInfo().getPrpoType().equals(PurchaseEnum.MATERIAL.getCode())
                ? "\u8d39\u7528\u79d1\u76ee+\u662f\u5426\u6846\u67b6\u534f\u8bae+\u7269\u6599\u7f16\u7801/\u7269\u6599\u540d\u79f0+\u5355\u4f4d+\u89c4\u683c+\u6570\u91cf+\u9700\u6c42\u4eba/\u90e8\u95e8+\u9700\u6c42\u65e5\u671f+\u7a0e\u7387+\u542b\u7a0e\u91d1\u989d\u5b58\u5728\u91cd\u590d\u6570\u636e\uff0c\u8bf7\u786e\u8ba4\uff01"
                : "\u8d39\u7528\u79d1\u76ee+\u662f\u5426\u6846\u67b6\u534f\u8bae+\u670d\u52a1\u5185\u5bb9+\u9700\u6c42\u4eba/\u90e8\u95e8+\u9700\u6c42\u65e5\u671f+\u7a0e\u7387+\u542b\u7a0e\u91d1\u989d\u5b58\u5728\u91cd\u590d\u6570\u636e\uff0c\u8bf7\u786e\u8ba4\uff01");

        // The same tax parameter is fetched again and passed to the DTO's own budget comparison,
        // which runs after every other check has passed.
        projectFullDTO.compareToBudget(FeignUtil.data(sysClient.getParamValueByCode("ProjectBudgetIsHaveTax")));
    }

    /**
     * 采购项目子项目信息项校验
     *
     * @param prpoList 采购项目子项目信息项数据
     * @param prpoType 采购类型
     * @return 错误信息
     */
    public static List<String> validateProjectItem(List<ProjectItemPrpoDTO> prpoList, String prpoType) {
        // Row numbers in the messages start at 1 and follow list order.
        int i = 1;
        List<String> errors = new ArrayList<>();
        for (ProjectItemPrpoDTO prpo : prpoList) {
            String rowNum = MessageFormat.format(I18nUtil.getMessage("\u7b2c{0}\u884c:"), i++);
            StringBuilder msg = new StringBuilder();
            if (StringUtils.isBlank(prpo.getExpenseTypeCode())) {
                msg.append(MessageFormat.format(I18nUtil.getMessage("{0}\u4e0d\u80fd\u4e3a\u7a7a"), I18nUtil.getMessage("expenseTypeCode")) + "\u3001");
            }
            if (StringUtils.isBlank(prpo.getFramedAgreement())) {
                msg.append(MessageFormat.format(I18nUtil.getMessage("{0}\u4e0d\u80fd\u4e3a\u7a7a"), I18nUtil.getMessage("framedAgreement")) + "\u3001");
            }
            // Material purchases require name, unit, spec and quantity. Every other type requires
            // only service content.
            if (prpoType.equals(PurchaseEnum.MATERIAL.getCode())) {
                if (StringUtils.isBlank(prpo.getPosmName())) {
                    msg.append(MessageFormat.format(I18nUtil.getMessage("{0}\u4e0d\u80fd\u4e3a\u7a7a"), I18nUtil.getMessage("posmName")) + "\u3001");
                }
                if (StringUtils.isBlank(prpo.getUnit())) {
                    msg.append(MessageFormat.format(I18nUtil.getMessage("{0}\u4e0d\u80fd\u4e3a\u7a7a"), I18nUtil.getMessage("unit")) + "\u3001");
                }
                if (StringUtils.isBlank(prpo.getSpec())) {
                    msg.append(MessageFormat.format(I18nUtil.getMessage("{0}\u4e0d\u80fd\u4e3a\u7a7a"), I18nUtil.getMessage("spec")) + "\u3001");
                }
                if (prpo.getQuantity() == null) {
                    msg.append(MessageFormat.format(I18nUtil.getMessage("{0}\u4e0d\u80fd\u4e3a\u7a7a"), I18nUtil.getMessage("quantity")) + "\u3001");
                }
            } else {
                if (prpo.getServiceContent() == null) {
                    msg.append(MessageFormat.format(I18nUtil.getMessage("{0}\u4e0d\u80fd\u4e3a\u7a7a"), I18nUtil.getMessage("serviceContent")) + "\u3001");
                }
            }
            if (StringUtils.isBlank(prpo.getRequester())) {
                msg.append(MessageFormat.format(I18nUtil.getMessage("{0}\u4e0d\u80fd\u4e3a\u7a7a"), I18nUtil.getMessage("requester")) + "\u3001");
            }
            if (prpo.getRequestDate() == null) {
                msg.append(MessageFormat.format(I18nUtil.getMessage("{0}\u4e0d\u80fd\u4e3a\u7a7a"), I18nUtil.getMessage("requestDate")) + "\u3001");
            }
            if (prpo.getTaxRate() == null) {
                msg.append(MessageFormat.format(I18nUtil.getMessage("{0}\u4e0d\u80fd\u4e3a\u7a7a"), I18nUtil.getMessage("taxRate")) + "\u3001");
            }
            if (prpo.getPlanTsWithTax() == null) {
                msg.append(MessageFormat.format(I18nUtil.getMessage("{0}\u4e0d\u80fd\u4e3a\u7a7a"), I18nUtil.getMessage("planTsWithTax")) + "\u3001");
            }

            // Each message ends with the separator character, so the last one is trimmed before
            // the row prefix is added. A row with no problems adds nothing to the list.
            if (StringUtils.isNotBlank(msg.toString())) {
                errors.add(rowNum + (msg.toString().endsWith("\u3001") ? msg.substring(0, msg.length() - 1) : msg.toString()));
            }
        }
        return errors;
    }

    /**
     * Returns either an empty list or a single entry with every error joined by commas, so
     * checkData adds at most one string from here.
     */
    public static List<String> validateProjectInfo(ProjectInfoDTO projectInfoDTO, boolean isAdjust) {
        List<String> errors = new ArrayList<>();

        if (StringUtils.isBlank(projectInfoDTO.getProjectTheme())) {
            errors.add(MessageFormat.format(I18nUtil.getMessage("{0}\u4e0d\u80fd\u4e3a\u7a7a"), I18nUtil.getMessage("projectThemeCode")));
        }
        if (StringUtils.isBlank(projectInfoDTO.getPrpoCostCenter())) {
            errors.add(MessageFormat.format(I18nUtil.getMessage("{0}\u4e0d\u80fd\u4e3a\u7a7a"), I18nUtil.getMessage("costCenterCode")));
        }
        if (StringUtils.isBlank(projectInfoDTO.getPrpoCompany())) {
            errors.add(MessageFormat.format(I18nUtil.getMessage("{0}\u4e0d\u80fd\u4e3a\u7a7a"), I18nUtil.getMessage("prpoCompany")));
        }
        if (StringUtils.isBlank(projectInfoDTO.getPrpoEntity())) {
            errors.add(MessageFormat.format(I18nUtil.getMessage("{0}\u4e0d\u80fd\u4e3a\u7a7a"), I18nUtil.getMessage("prpoEntity")));
        }
        if (StringUtils.isBlank(projectInfoDTO.getPrpoType())) {
            errors.add(MessageFormat.format(I18nUtil.getMessage("{0}\u4e0d\u80fd\u4e3a\u7a7a"), I18nUtil.getMessage("prpoType")));
        }
        if (StringUtils.isBlank(projectInfoDTO.getPrpoNeedPo())) {
            errors.add(MessageFormat.format(I18nUtil.getMessage("{0}\u4e0d\u80fd\u4e3a\u7a7a"), I18nUtil.getMessage("prpoNeedPo")));
        }

        // Outside adjust mode, a start date earlier than today requires a back-date reason. When
        // adjusting, past start dates are accepted without one.
        if (!isAdjust && projectInfoDTO.getProjectStartDate().isBefore(LocalDate.now())) {
            if (StringUtils.isBlank(projectInfoDTO.getDateBackReason())) {
                errors.add(MessageFormat.format(I18nUtil.getMessage("{0}\u4e0d\u80fd\u4e3a\u7a7a"), I18nUtil.getMessage("dateBackReason")));
            }
        }

        return CollUtil.isNotEmpty(errors) ? Collections.singletonList(CollUtil.join(errors, ",")) : errors;
    }

}
