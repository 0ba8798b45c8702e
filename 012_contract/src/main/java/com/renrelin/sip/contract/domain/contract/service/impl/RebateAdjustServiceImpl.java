/*
 * Serves rebate adjustment records: listing, saving with their per-business-zone terms, reading
 * back, and mapping one into approval-flow extension fields. `pageList` needs a token user and a
 * "funcCode" entry in the `ServiceContext`, and limits rows to the caller's descendant hierarchy
 * codes. `save` writes the header before its terms, because the terms are deleted and reinserted
 * under the header id. The header's zone bitmap is built from the same terms' zone ids, and
 * `convertFlowInstanceExtDto` later decodes it into a list of zone positions.
 */
package com.renrelin.sip.contract.domain.contract.service.impl;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.ObjectUtil;

import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.renrelin.mp.bc.common.context.ServiceContext;
import com.renrelin.mp.flow.api.instance.dto.FlowInstanceExtDto;
import com.renrelin.sip.base.mapper.HierarchyQueryEnum;
import com.renrelin.sip.base.mapper.HierarchySqlBuilder;
import com.renrelin.sip.base.service.MyBaseService;
import com.renrelin.sip.contract.domain.contract.entity.RebateAdjustInfo;
import com.renrelin.sip.contract.domain.contract.entity.RebateAdjustTerms;
import com.renrelin.sip.contract.domain.contract.repository.RebateAdjustInfoMapper;
import com.renrelin.sip.contract.domain.contract.repository.RebateAdjustTermsMapper;
import com.renrelin.sip.contract.domain.contract.service.RebateAdjustService;
import com.renrelin.sip.contract.dto.RebateAdjustDto;
import com.renrelin.sip.contract.dto.RebateAdjustInfoDto;
import com.renrelin.sip.contract.dto.RebateAdjustTermsDto;
import com.renrelin.sip.contract.dto.query.RebateAdjustListQuery;
import com.renrelin.sip.contract.enums.ContractBusinessCodeEnum;
import com.renrelin.sip.contract.enums.RebateAdjustEnum;
import com.renrelin.sip.contract.vo.RebateAdjustListVO;
import com.renrelin.sip.enums.ApprovalSubTypeEnum;
import com.renrelin.sip.enums.ExtArrayFieldKeyEnum;
import com.renrelin.sip.model.BaseBusinessZonePojo;
import com.renrelin.sip.model.TokenUser;
import com.renrelin.sip.sys.client.SysClient;
import com.renrelin.sip.utils.Asserts;
import com.renrelin.sip.utils.BitmapUtils;
import com.renrelin.sip.utils.BusinessCodeGenerator;
import com.renrelin.sip.utils.FeignUtil;
import com.renrelin.sip.utils.MybatisPlusUtil;

import jakarta.annotation.Resource;

import java.math.BigDecimal;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.springframework.stereotype.Service;

/**
 * <p>
 *  服务实现类
 * </p>
 *
 */
@Service
public class RebateAdjustServiceImpl extends MyBaseService<RebateAdjustInfoMapper, RebateAdjustInfo> implements RebateAdjustService {

    /**
     * Used only in `pageList` to fetch the hierarchy chain codes for the current user and function
     * code.
     */
    @Resource
    private SysClient sysClient;
    @Resource
    private RebateAdjustTermsMapper rebateAdjustTermsMapper;



    @Override
    public List<RebateAdjustListVO> pageList(RebateAdjustListQuery query) {

        // 获取token上下文
        TokenUser tokenUser = getTokenUser();
        // 获取上下文的funcCode
        String fundCode = (String) ServiceContext.getContext().get("funcCode");
        // 获取后代层级
        List<String> list = FeignUtil.data(sysClient.getHierarchyChainCodes(List.of(fundCode), tokenUser.getUserId()));
        // With no hierarchy codes the caller can see nothing, so an empty list is returned and no
        // hierarchy SQL or query is built.
        if (CollUtil.isEmpty(list)) {
            return new ArrayList<>();
        }
        // Builds a SQL fragment that matches rows whose hierarchy_code_list is a descendant of any
        // returned code, comparing under the utf8mb4_general_ci collation.
        String sql = HierarchySqlBuilder.buildHierarchySql("tb.hierarchy_code_list COLLATE utf8mb4_general_ci", list, HierarchyQueryEnum.DESCENDANT);
        // The page object is built from the query's paging fields and passed to the mapper
        // together with the query and the hierarchy fragment.
        Page<RebateAdjustInfo> page = MybatisPlusUtil.startPage(query);
        return this.getBaseMapper().pageList(page, query, sql).stream().map(item -> {
            RebateAdjustListVO rebateAdjustListVO = BeanUtil.copyProperties(item, RebateAdjustListVO.class);
            RebateAdjustEnum contractStatusEnum = RebateAdjustEnum.getByCode(rebateAdjustListVO.getStatus());
            rebateAdjustListVO.setStatusName(contractStatusEnum.getMessage());
            String operationButton = contractStatusEnum.getOperationButton();
            // The flag passed is whether the current user created the record, so the revoke option
            // in the status's button set depends on ownership.
            operationButton = RebateAdjustEnum.hideRevoke(operationButton, tokenUser.getUserId().equals(item.getCreatedUserId()));
            rebateAdjustListVO.setOperationButton(operationButton);
            // The list's approval time comes from the entity's last approval time.
            rebateAdjustListVO.setApprovalTime(item.getLastApprovalTime());
            return rebateAdjustListVO;
        }).collect(Collectors.toList());
    }


    /**
     * 构建查询条件
     */
    @NotNull
    private static LambdaUpdateWrapper<RebateAdjustInfo> builderLambdaWrapper(RebateAdjustListQuery query) {
        // An update wrapper serves here as a query condition; each `eq` applies only when its
        // field is non-blank, so a null query or blank fields select every row.
        LambdaUpdateWrapper<RebateAdjustInfo> lambdaUpdate = Wrappers.lambdaUpdate();
        if (query != null) {
            lambdaUpdate.eq(StringUtils.isNotBlank(query.getAdjustCode()), RebateAdjustInfo::getAdjustCode, query.getAdjustCode());
            lambdaUpdate.eq(StringUtils.isNotBlank(query.getStatus()), RebateAdjustInfo::getStatus, query.getStatus());
        }
        return lambdaUpdate;
    }

    @Override
    public Map<String, Object> save(RebateAdjustDto rebateAdjustDto) {
        // 获取用户
        TokenUser tokenUser = getTokenUser();
        // Existing records may be saved again only in the OPEN, REJECTED or REVOKE status,
        // compared case-insensitively; `Asserts.fail` aborts when its condition is true.
        if (rebateAdjustDto.getRebateAdjustInfo().getId() != null) {
            RebateAdjustInfo rebateAdjustInfo = getBaseMapper().selectById(rebateAdjustDto.getRebateAdjustInfo().getId());
            Asserts.fail(!StringUtils.equalsAnyIgnoreCase(rebateAdjustInfo.getStatus(),
                    RebateAdjustEnum.OPEN.getCode(), RebateAdjustEnum.REJECTED.getCode(), RebateAdjustEnum.REVOKE.getCode()), "当前状态不允许保存, 请刷新后重试!");
        }
        // 反射转换返利调整对象
        RebateAdjustInfo rebateAdjustInfo = BeanUtil.copyProperties(rebateAdjustDto.getRebateAdjustInfo(), RebateAdjustInfo.class);
        // Forces the saved header to be a live row.
        rebateAdjustInfo.setDeleted(0);
        // The submitter is filled from the token only when it is absent, so later saves keep the
        // first submitter.
        if (rebateAdjustInfo.getCommitBy() == null) {
            rebateAdjustInfo.setCommitBy(tokenUser.getUserId());
            rebateAdjustInfo.setCommitUser(tokenUser.getUserName());
        }
        // A business code is generated only when none is supplied, so an edit keeps its existing
        // code.
        if (StringUtils.isEmpty(rebateAdjustInfo.getAdjustCode())) {
            // 设置返利调整编码
            rebateAdjustInfo.setAdjustCode(BusinessCodeGenerator.generateCode(ContractBusinessCodeEnum.REBATE_ADJUST));
        }
        // Each term's zone id sets one bit, e.g. zones 1 and 3 give a bitmap with positions 1 and
        // 3. When there are no terms, the bitmap copied from the DTO is left as it is.
        if (CollUtil.isNotEmpty(rebateAdjustDto.getRebateAdjustTerms())) {
            rebateAdjustInfo.setBusinessZoneBitmap(BitmapUtils.fromPositions(rebateAdjustDto.getRebateAdjustTerms()
                    .stream().map(BaseBusinessZonePojo::getBusinessZoneId).collect(Collectors.toList())));
        }
        // Must run before the term writes, which use `rebateAdjustInfo.getId()` as their parent
        // id.
        this.getBaseMapper().saveOrUpdate(rebateAdjustInfo, tokenUser);
        if (null != rebateAdjustInfo.getId()) {
            // All existing terms of this header are removed, so the loop below replaces them in
            // full rather than merging.
            this.rebateAdjustTermsMapper.delete(Wrappers.<RebateAdjustTerms>lambdaQuery().eq(RebateAdjustTerms::getRebateAdjustId, rebateAdjustInfo.getId()));
        }
        // An absent terms list is treated as an empty one, so no terms are written.
        for (RebateAdjustTermsDto rebateAdjustTermsDto : CollUtil.emptyIfNull(rebateAdjustDto.getRebateAdjustTerms())) {
            RebateAdjustTerms rebateAdjustTerms = BeanUtil.copyProperties(rebateAdjustTermsDto, RebateAdjustTerms.class);
            rebateAdjustTerms.setRebateAdjustId(rebateAdjustInfo.getId());
            rebateAdjustTerms.setDeleted(0);
            // Clearing the id makes each term save as a new row rather than update an old one.
            rebateAdjustTerms.setId(null);
            rebateAdjustTerms.setBusinessZoneId(rebateAdjustTermsDto.getBusinessZoneId());
            // A term's bitmap holds only its own zone, unlike the header's union of all zones.
            rebateAdjustTerms.setBusinessZoneBitmap(BitmapUtils.fromPositions(List.of(rebateAdjustTermsDto.getBusinessZoneId())));
            this.rebateAdjustTermsMapper.saveOrUpdate(rebateAdjustTerms, tokenUser);
        }
        // The caller gets the saved entity, including its id and generated code, under the key
        // "rebateAdjustInfo".
        Map<String, Object> resultMap = new HashMap<>(16);
        resultMap.put("rebateAdjustInfo", rebateAdjustInfo);
        return resultMap;
    }


    @Override
    public RebateAdjustInfoDto queryRebateAdjustInfoById(Long id) {
        RebateAdjustInfo rebateAdjustInfo = getBaseMapper().selectById(id);
        return BeanUtil.copyProperties(rebateAdjustInfo, RebateAdjustInfoDto.class);
    }

    @Override
    public List<RebateAdjustTermsDto> queryRebateAdjustTermsByRebateAdjustInfoId(Long id) {
        // Returns every term with this parent id; this is an empty list when there are none.
        List<RebateAdjustTerms> rebateAdjustTermsList = this.rebateAdjustTermsMapper.selectList(Wrappers.<RebateAdjustTerms>lambdaQuery().eq(RebateAdjustTerms::getRebateAdjustId, id));
        return BeanUtil.copyToList(rebateAdjustTermsList, RebateAdjustTermsDto.class);
    }

    @Override
    public IPage<RebateAdjustInfo> pageApprovalList(RebateAdjustListQuery query) {
        IPage<RebateAdjustInfo> page = MybatisPlusUtil.startPage(query);
        // Unlike `pageList`, this applies only the code and status filters, with no hierarchy
        // restriction.
        return getBaseMapper().selectPage(page, builderLambdaWrapper(query));
    }

    @Override
    public FlowInstanceExtDto convertFlowInstanceExtDto(Long businessId) {
        FlowInstanceExtDto flowInstanceExtDto = new FlowInstanceExtDto();
        // The existence check below must pass before any field of the record is read.
        RebateAdjustInfo rebateAdjustInfo = getBaseMapper().selectById(businessId);
        // 1. 合同是否存在
        Asserts.fail(ObjectUtil.isNull(rebateAdjustInfo), "合同不存在");
        // 业务子类型
        flowInstanceExtDto.setExtStringField1(ApprovalSubTypeEnum.REBATE_ADJUST_APPLY.getCode());
        //  对象编码
        flowInstanceExtDto.setExtStringField2(rebateAdjustInfo.getAdjustCode());
        // Extension fields with no meaning for this business type are set to null explicitly.
        flowInstanceExtDto.setExtStringField3(null);
        flowInstanceExtDto.setExtStringField4(null);
        flowInstanceExtDto.setExtStringField5(null);
        // 申请人
        flowInstanceExtDto.setExtStringField6(rebateAdjustInfo.getCommitUser());
        // 全文检索
        String keyword = String.join("", rebateAdjustInfo.getAdjustCode(), rebateAdjustInfo.getCommitUser());
        // The combined keyword is stored in the eighth string field for full-text search.
        flowInstanceExtDto.setExtStringField8(keyword);
        flowInstanceExtDto.setExtDateField1(null);
        flowInstanceExtDto.setExtDateField2(null);
        // 提交时间
        flowInstanceExtDto.setExtDateField3(Date.from(rebateAdjustInfo.getCommitDate().atZone(ZoneId.systemDefault()).toInstant()));
        // `BigDecimal.ZERO.longValue()` is 0.
        flowInstanceExtDto.setExtLongField5(BigDecimal.ZERO.longValue());
        // 业务域
        flowInstanceExtDto.setExtArrayFields(Map.of(ExtArrayFieldKeyEnum.MORE_BU.getCode(),
                BitmapUtils.toPositions(rebateAdjustInfo.getBusinessZoneBitmap().longValue()).stream().map(String::valueOf).collect(Collectors.toList())));
        return flowInstanceExtDto;
    }
}
