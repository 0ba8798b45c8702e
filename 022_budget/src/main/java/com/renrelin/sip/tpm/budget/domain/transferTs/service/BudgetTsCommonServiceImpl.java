/*
 * Shared helpers used by budget supplement, adjustment and transfer documents. They load a
 * document and gate deletion by status, and resolve a comma-separated attachment id string into
 * file info from the system service. They also batch-load allocation dimensions into an id map
 * whose entries can be copied onto page objects, and build an allocation lookup DTO from the
 * in-side fields of a dimension DTO. The rest resolve the current user's permission codes per
 * dimension and read or clear a dimension's code column by enum. Apart from the injected mappers
 * and client, the methods keep no state, so their only ordering is internal: deleteCheck loads the
 * document through selectBudgetAllBusinessById before it checks the status.
 */
package com.renrelin.sip.tpm.budget.domain.transferTs.service;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.collection.CollUtil;

import com.renrelin.sip.base.service.TokenService;
import com.renrelin.sip.model.TokenUser;
import com.renrelin.sip.sys.client.SysClient;
import com.renrelin.sip.tpm.budget.domain.allBusiness.entity.BudgetAllBusiness;
import com.renrelin.sip.tpm.budget.domain.allBusiness.repository.BudgetAllBusinessMapper;
import com.renrelin.sip.tpm.budget.domain.dimension.entity.BudgetDimensionsAllocation;
import com.renrelin.sip.tpm.budget.domain.dimension.repository.BudgetDimensionsAllocationMapper;
import com.renrelin.sip.tpm.budget.dto.BudgetAllocationDimensionDTO;
import com.renrelin.sip.tpm.budget.dto.BudgetDimensionsDataDTO;
import com.renrelin.sip.tpm.budget.enums.BudgetStatusEnum;
import com.renrelin.sip.tpm.budget.enums.BudgetTemplateEnum;
import com.renrelin.sip.tpm.budget.vo.FileInfoVO;
import com.renrelin.sip.utils.Asserts;
import com.renrelin.sip.utils.FeignUtil;

import jakarta.annotation.Resource;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;

/**
 * 预算增补、调整、调拨单据共用的服务
 */
@Slf4j
@Service
public class BudgetTsCommonServiceImpl implements TokenService {

    /**
     * Source of the document headers read by selectBudgetAllBusinessById and, through it,
     * deleteCheck.
     */
    @Resource
    private BudgetAllBusinessMapper budgetAllBusinessMapper;
    /**
     * Reads allocation dimensions in batch and inserts new ones.
     */
    @Resource
    private BudgetDimensionsAllocationMapper budgetDimensionsAllocationMapper;
    /**
     * Remote system service for file records and user permission codes. Each response is unwrapped
     * with FeignUtil.data before use.
     */
    @Resource
    private SysClient sysClient;

    /**
     * 查询单据
     */
    public BudgetAllBusiness selectBudgetAllBusinessById(Long id) {
        BudgetAllBusiness budgetAllBusiness = budgetAllBusinessMapper.selectById(id);
        // The null check comes before the return, so a missing or deleted id is reported through
        // Asserts.fail with the message rather than handed back as null.
        Asserts.fail(budgetAllBusiness == null, "单据不存在或已删除");
        return budgetAllBusiness;
    }

    /**
     * 删除前校验: 只有新建、撤回、驳回的单据可以删除
     */
    public void deleteCheck(Long id) {
        BudgetAllBusiness budgetAllBusiness = selectBudgetAllBusinessById(id);
        // Only these three status codes pass. Any other status of the loaded document fails with
        // the refresh message.
        List<String> status = List.of(BudgetStatusEnum.OPEN.getCode(), BudgetStatusEnum.REVOKE.getCode(), BudgetStatusEnum.REJECTED.getCode());
        Asserts.fail(!status.contains(budgetAllBusiness.getStatus()), "预算状态错误, 请刷新页面后进行操作");
    }

    /**
     * 附件信息
     *
     * @param fileIds 附件ids, 逗号分隔
     */
    public List<FileInfoVO> getAttachments(String fileIds) {
        // Null, empty or whitespace-only input returns an empty list without calling the remote
        // service.
        if (StringUtils.isBlank(fileIds)) {
            return Collections.emptyList();
        }
        // Blank pieces are dropped and the rest are trimmed before parsing. For example, 12, ,34
        // gives [12, 34], while a non-numeric piece makes Long.valueOf throw
        // NumberFormatException.
        List<Long> ids = Arrays.stream(fileIds.split(",")).filter(StringUtils::isNotBlank).map(item -> Long.valueOf(item.trim())).collect(Collectors.toList());
        // Reached when the string holds only commas and blanks, for example ",,". The remote call
        // is skipped then too.
        if (CollUtil.isEmpty(ids)) {
            return Collections.emptyList();
        }
        // Each returned file record is copied property by property, matched by name, into a new
        // FileInfoVO. The list keeps the order of the service response.
        return FeignUtil.data(sysClient.getFilesByVersion(ids)).stream().map(item -> {
            FileInfoVO vo = new FileInfoVO();
            BeanUtils.copyProperties(item, vo);
            return vo;
        }).collect(Collectors.toList());
    }

    /**
     * 分配维度 id -> 维度
     */
    public Map<Long, BudgetDimensionsAllocation> getBudgetDimensionsAllocationMap(List<Long> dimensionIds) {
        // Nulls and duplicate ids are removed first. If nothing remains, the mapper is not called
        // and an empty map is returned.
        List<Long> ids = dimensionIds.stream().filter(Objects::nonNull).distinct().collect(Collectors.toList());
        if (CollUtil.isEmpty(ids)) {
            return Collections.emptyMap();
        }
        // If two records share an id, the first is kept. Ids with no record are simply absent, so
        // a lookup on them yields null, which setDimensionColumn accepts.
        return budgetDimensionsAllocationMapper.selectBatchIds(new HashSet<>(ids)).stream()
                .collect(Collectors.toMap(BudgetDimensionsAllocation::getId, Function.identity(), (v1, v2) -> v1));
    }

    /**
     * 把分配维度的各维度值写到页面对象上; 维度不存在时不处理
     */
    public void setDimensionColumn(BudgetDimensionsAllocation dimension, BudgetAllocationDimensionDTO vo) {
        // A null dimension leaves vo untouched, so the result of a map lookup can be passed in
        // without a check.
        if (dimension == null) {
            return;
        }
        // Codes and names are copied in pairs for every dimension. The vo's business-zone fields
        // are not touched here.
        vo.setDimensionId(dimension.getId());
        vo.setBudgetYear(dimension.getBudgetYear());
        vo.setBudgetTemplateCode(dimension.getBudgetTemplateCode());
        vo.setBudgetTemplateName(dimension.getBudgetTemplateName());
        vo.setHierarchyCode(dimension.getHierarchyCode());
        vo.setHierarchyName(dimension.getHierarchyName());
        vo.setTime(dimension.getTime());
        vo.setTimeName(dimension.getTimeName());
        vo.setBoCode(dimension.getBoCode());
        vo.setBoName(dimension.getBoName());
        vo.setDistributorCode(dimension.getDistributorCode());
        vo.setDistributorName(dimension.getDistributorName());
        vo.setAccountGroupCode(dimension.getAccountGroupCode());
        vo.setAccountGroupName(dimension.getAccountGroupName());
        vo.setSupplyType(dimension.getSupplyType());
        vo.setSupplyTypeName(dimension.getSupplyTypeName());
        vo.setChannelCode(dimension.getChannelCode());
        vo.setChannelName(dimension.getChannelName());
        vo.setSeriesCode(dimension.getSeriesCode());
        vo.setSeriesName(dimension.getSeriesName());
        vo.setSkuCode(dimension.getSkuCode());
        vo.setSkuName(dimension.getSkuName());
        vo.setNewProduct(dimension.getNewProduct());
        vo.setNewProductName(dimension.getNewProductName());
        vo.setBudgetTypeCode(dimension.getBudgetTypeCode());
        vo.setBudgetTypeName(dimension.getBudgetTypeName());
        vo.setExpenseTypeCode(dimension.getExpenseTypeCode());
        vo.setExpenseTypeName(dimension.getExpenseTypeName());
        vo.setProjectThemeCode(dimension.getProjectThemeCode());
        vo.setProjectThemeName(dimension.getProjectThemeName());
    }

    /**
     * 用调入(in)维度构造分配维度查询对象; 年度与业务空间沿用原对象
     */
    public BudgetAllocationDimensionDTO buildInDimensionsAllocationDTO(BudgetDimensionsDataDTO dto) {
        // Only the in-side fields of dto are read, and the out-side fields are ignored. Codes are
        // copied but no names, so the result is fit for matching, not for display.
        BudgetAllocationDimensionDTO result = new BudgetAllocationDimensionDTO();
        result.setDimensionId(dto.getInDimensionId());
        result.setBudgetYear(dto.getBudgetYear());
        result.setBusinessZoneId(dto.getBusinessZoneId());
        result.setBusinessZoneIdList(dto.getBusinessZoneIdList());
        result.setBusinessZoneBitmap(dto.getBusinessZoneBitmap());
        result.setBudgetTemplateCode(dto.getInBudgetTemplateCode());
        result.setHierarchyCode(dto.getInHierarchyCode());
        result.setTime(dto.getInTime());
        result.setBoCode(dto.getInBoCode());
        result.setDistributorCode(dto.getInDistributorCode());
        result.setAccountGroupCode(dto.getInAccountGroupCode());
        result.setSupplyType(dto.getInSupplyType());
        result.setChannelCode(dto.getInChannelCode());
        result.setSeriesCode(dto.getInSeriesCode());
        result.setSkuCode(dto.getInSkuCode());
        result.setNewProduct(dto.getInNewProduct());
        result.setBudgetTypeCode(dto.getInBudgetTypeCode());
        result.setExpenseTypeCode(dto.getInExpenseTypeCode());
        result.setProjectThemeCode(dto.getInProjectThemeCode());
        return result;
    }

    /**
     * 新增分配维度
     */
    public void insertAllocation(BudgetDimensionsAllocation budgetDimensionsAllocation, TokenUser tokenUser) {
        // The user is passed through to the mapper's two-argument insert.
        budgetDimensionsAllocationMapper.insert(budgetDimensionsAllocation, tokenUser);
    }

    /**
     * 当前用户在功能权限下可见的销售组织或预算归属编码; 其他维度不做权限限制(null)
     */
    public List<String> getAuthCodesByDimension(String functionCode, BudgetTemplateEnum dimension) {
        // For the organisation dimension, returns the department codes the user holds under this
        // single function code. The third argument is passed as null.
        if (BudgetTemplateEnum.HIERARCHY.equals(dimension)) {
            return FeignUtil.data(sysClient.getDeptCodesFromUserByFuncCodes(Collections.singletonList(functionCode), getTokenUser().getUserId(), null));
        }
        if (BudgetTemplateEnum.BUDGET_OWNER.equals(dimension)) {
            // For the budget-owner dimension, returns the owner codes for the same user and
            // function, with the last two arguments null.
            return FeignUtil.data(sysClient.getBudgetOwnerFromUserByFuncCodes(Collections.singletonList(functionCode), getTokenUser().getUserId(), null, null));
        }
        // Null, unlike an empty list returned by the service, means this dimension has no
        // permission filter.
        return null;
    }

    /**
     * 取维度在对象上的编码值; 非分配维度不参与分配维度匹配, 清空其编码和名称
     *
     * @param dimension             维度
     * @param dto                   分配维度对象
     * @param isRequired            是否必填
     * @param isAllocationDimension 是否分配维度
     * @return 编码值(非分配维度为null)
     */
    public String getDimensionColumnByEnum(BudgetTemplateEnum dimension, BudgetAllocationDimensionDTO dto, boolean isRequired, boolean isAllocationDimension) {
        // A null dimension returns null and leaves dto unchanged.
        if (dimension == null) {
            return null;
        }
        if (!isAllocationDimension) {
            // This mutates dto: both the code property and the name property named by the enum are
            // set to null before null is returned.
            BeanUtil.setProperty(dto, dimension.getFieldCodeName(), null);
            BeanUtil.setProperty(dto, dimension.getFieldName(), null);
            return null;
        }
        // The property is read by the enum's code field name, and a non-String value comes back
        // through toString. For example, a channel code property holding C01 returns "C01", and an
        // unset one returns null.
        Object value = BeanUtil.getProperty(dto, dimension.getFieldCodeName());
        return value == null ? null : value.toString();
    }
}
