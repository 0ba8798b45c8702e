/*
 * Manages closure records of three kinds (KA contract, DT rebate and activity): saving them with
 * their contract items and splits, submitting them to a workflow, approving or rejecting them in
 * batches, revoking them, listing approval tasks and exporting pending approvals to a three-sheet
 * Excel file. Saving writes the ClosureInfo header first, then physically deletes the closure's
 * contract items and splits and inserts them again, so a repeated save replaces them instead of
 * adding to them. Submit requires OPEN status and revoke requires CLOSURING; both pick the
 * workflow business type from the closure type. Both also update contract accrual rows by status,
 * or for activity closures send the split amounts to the activity service. The approval page, the
 * total-amount query and the export build nearly the same flow-task filter from the query object,
 * then fill in the returned tasks from the closure tables and from remote customer, expense,
 * dictionary and contract services.
 */
package com.renrelin.sip.closure.domain.closure.service.impl;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.map.BiMap;
import cn.hutool.core.util.ObjectUtil;

import com.alibaba.excel.EasyExcel;
import com.alibaba.excel.ExcelWriter;
import com.alibaba.excel.write.style.column.LongestMatchColumnWidthStyleStrategy;
import com.alibaba.fastjson.JSON;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.renrelin.mp.bc.common.api.Page;
import com.renrelin.mp.bc.common.context.ServiceContext;
import com.renrelin.mp.flow.api.instance.dto.FlowInstanceExtArrayContainsDto;
import com.renrelin.mp.flow.api.instance.dto.FlowInstanceExtDto;
import com.renrelin.mp.flow.api.task.dto.FlowTaskDuePageDto;
import com.renrelin.mp.flow.api.task.dto.FlowTaskInfoPageDto;
import com.renrelin.mp.flow.api.task.vo.FlowTaskBaseVo;
import com.renrelin.mp.flow.api.task.vo.FlowTaskInfoVo;
import com.renrelin.sip.base.service.MyBaseService;
import com.renrelin.sip.closure.domain.closure.entity.ClosureActivityItem;
import com.renrelin.sip.closure.domain.closure.entity.ClosureActivitySplit;
import com.renrelin.sip.closure.domain.closure.entity.ClosureContractItem;
import com.renrelin.sip.closure.domain.closure.entity.ClosureContractSplit;
import com.renrelin.sip.closure.domain.closure.entity.ClosureInfo;
import com.renrelin.sip.closure.domain.closure.repository.ClosureActivityItemMapper;
import com.renrelin.sip.closure.domain.closure.repository.ClosureActivitySplitMapper;
import com.renrelin.sip.closure.domain.closure.repository.ClosureApprovalLogMapper;
import com.renrelin.sip.closure.domain.closure.repository.ClosureContractItemMapper;
import com.renrelin.sip.closure.domain.closure.repository.ClosureContractSplitMapper;
import com.renrelin.sip.closure.domain.closure.repository.ClosureInfoMapper;
import com.renrelin.sip.closure.domain.closure.service.ClosureContractSplitService;
import com.renrelin.sip.closure.domain.closure.service.ContractClosureService;
import com.renrelin.sip.closure.dto.ContractAccrualDto;
import com.renrelin.sip.closure.dto.ContractAccrualJsonDto;
import com.renrelin.sip.closure.dto.ContractClosureApprovalDto;
import com.renrelin.sip.closure.dto.ContractClosureDto;
import com.renrelin.sip.closure.dto.ContractClosureInfoDto;
import com.renrelin.sip.closure.dto.MaterialListDTO;
import com.renrelin.sip.closure.dto.query.ContractClosureApprovalQuery;
import com.renrelin.sip.closure.dto.query.ContractClosureInfoQuery;
import com.renrelin.sip.closure.enums.ActivityClosureSplitTypeEnum;
import com.renrelin.sip.closure.enums.ClosureBusinessCodeEnum;
import com.renrelin.sip.closure.enums.ClosureContractStatusEnum;
import com.renrelin.sip.closure.enums.ClosureStatusEnum;
import com.renrelin.sip.closure.enums.ClosureTypeEnum;
import com.renrelin.sip.closure.enums.ContractClosureStatusEnum;
import com.renrelin.sip.closure.feign.ContractRebateClient;
import com.renrelin.sip.closure.vo.ClosureActivityApprovalListExportVO;
import com.renrelin.sip.closure.vo.ClosureContractItemVO;
import com.renrelin.sip.closure.vo.ClosureContractSplitVO;
import com.renrelin.sip.closure.vo.ClosureDtRebateApprovalListExportVO;
import com.renrelin.sip.closure.vo.ClosureInfoVO;
import com.renrelin.sip.closure.vo.ClosureKaContractApprovalListExportVO;
import com.renrelin.sip.closure.vo.ContractClosureApprovalRespDtoVo;
import com.renrelin.sip.closure.vo.ContractClosureInfoVO;
import com.renrelin.sip.closure.vo.ContractClosureVO;
import com.renrelin.sip.closure.vo.MaterialSelectVO;
import com.renrelin.sip.common.converter.LocalDateConverter;
import com.renrelin.sip.common.writeHandler.MyCellStyleStrategy;
import com.renrelin.sip.config.BusinessZoneProperties;
import com.renrelin.sip.dataCenter.client.CustomerRelatedClient;
import com.renrelin.sip.dataCenter.client.ExpenseRelatedClient;
import com.renrelin.sip.dataCenter.utils.DictUtil;
import com.renrelin.sip.dataCenter.vo.CommonVO;
import com.renrelin.sip.dataCenter.vo.CustomerVO;
import com.renrelin.sip.dataCenter.vo.ExpenseVO;
import com.renrelin.sip.dto.BaseTaskQueryDTO;
import com.renrelin.sip.dto.TaskDTO;
import com.renrelin.sip.enums.ApprovalStatusEnum;
import com.renrelin.sip.enums.ExtArrayFieldKeyEnum;
import com.renrelin.sip.feign.client.FcClient;
import com.renrelin.sip.i18n.I18nUtil;
import com.renrelin.sip.model.TokenUser;
import com.renrelin.sip.strategy.WorkflowContextStrategy;
import com.renrelin.sip.sys.client.SysClient;
import com.renrelin.sip.tpm.activity.dto.ActivityClosureDTO;
import com.renrelin.sip.tpm.activity.dto.query.ActivityItemClosureQuery;
import com.renrelin.sip.tpm.activity.feign.api.ActivityClientApi;
import com.renrelin.sip.tpm.activity.vo.activity.ActivityClosureItemDetailVO;
import com.renrelin.sip.utils.Asserts;
import com.renrelin.sip.utils.BitmapUtils;
import com.renrelin.sip.utils.BusinessCodeGenerator;
import com.renrelin.sip.utils.FeignUtil;
import com.renrelin.sip.utils.TenantContextUtil;
import com.renrelin.sip.utils.WorkflowUtil;
import com.renrelin.sip.vo.PageResult;
import com.google.common.collect.Lists;

import jakarta.annotation.Resource;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.ImmutablePair;
import org.jetbrains.annotations.NotNull;
import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

/**
 * @Description : 结案服务
 */
@Slf4j
@Service
public class ContractClosureServiceImpl extends MyBaseService<ClosureInfoMapper, ClosureInfo> implements ContractClosureService {

    @Resource
    private ClosureInfoMapper closureInfoMapper;
    @Resource
    private ClosureContractItemMapper closureContractItemMapper;
    @Resource
    private ClosureActivityItemMapper closureActivityItemMapper;
    @Resource
    private ClosureActivitySplitMapper closureActivitySplitMapper;
    @Resource
    private WorkflowContextStrategy workflowContextStrategy;
    @Resource
    private WorkflowUtil workflowUtil;
    @Resource
    private ClosureApprovalLogMapper closureApprovalLogMapper;
    @Resource
    private ActivityClientApi activityClientApi;
    @Resource
    private CustomerRelatedClient customerRelatedClient;
    @Resource
    private ClosureContractSplitMapper closureContractSplitMapper;
    @Resource
    private SysClient sysClient;
    @Resource
    private DictUtil dictUtil;
    @Resource
    private FcClient fcClient;

    @Resource
    private BusinessZoneProperties businessZoneProperties;
    @Resource
    private ExpenseRelatedClient expenseRelatedClient;
    @Resource
    private ContractRebateClient contractRebateClient;
    @Resource
    private ClosureContractItemService closureContractItemService;
    @Resource
    ClosureContractSplitService closureContractSplitService;
    /**
     * Dictionary type codes, looked up together through dictUtil.getValueNameMapMay during the KA
     * contract export to turn codes from the accrual JSON and the item payment method into display
     * names.
     */
    private static final String CALC_TYPE = "contract_fix_or_percentage";
    private static final String CONTRACT_DEDUCTION_FREQUENCY = "contract_deduction_frequency";
    private static final String CONTRACT_CALCULATE_BASE = "contract_calculate_base";
    private static final String CALCULATION_CONDITION = "calculationCondition";
    private static final String PAYMENT_METHOD = "payment_method";

    /**
     * Lists each ContractClosureStatusEnum value except SUSPEND as a code and name option, with
     * the name resolved through I18nUtil from the enum's message key.
     */
    @Override
    public List<CommonVO> conclusionStatus() {
        return Arrays.stream(ContractClosureStatusEnum.values())
                .filter(item -> !item.getCode().equals(ContractClosureStatusEnum.SUSPEND.getCode()))
                .map(item -> new CommonVO(item.getCode(), I18nUtil.getMessage(item.getMessage())))
                .collect(Collectors.toList());
    }
    /**
     * Returns every closure type with the enum's message as is; closureTypeList below differs only
     * in passing the enum's name key through I18nUtil.
     */
    @Override
    public List<CommonVO> closureType() {
        return Arrays.stream(ClosureTypeEnum.values())
                .map(item -> new CommonVO(item.getCode(), item.getMessage()))
                .collect(Collectors.toList());
    }
    @Override
    public List<CommonVO> closureTypeList() {
        return Arrays.stream(ClosureTypeEnum.values())
                .map(item -> new CommonVO(item.getCode(), I18nUtil.getMessage(item.getName())))
                .collect(Collectors.toList());
    }

    /**
     * Delegates to the five-argument mapper query with null for the expense month and the status
     * list.
     */
    @Override
    public List<ClosureContractItemVO> selectClosureContractItem(String soldToCode, String expenseTypeCode, String contractTermCode) {
        return closureContractItemMapper.selectClosureContractItem(soldToCode, null, expenseTypeCode, null, contractTermCode);
    }
    @Override
    public List<ClosureContractItemVO> selectClosureContractItemNew(List<String> keyList) {
        return closureContractItemMapper.selectClosureContractItemNew(keyList);
    }

    @Override
    public List<ClosureContractItemVO> selectClosureContractItem(String soldToCode, Integer expenseMonth, String expenseTypeCode, List<String> statusList, String contractTermCode) {
        return closureContractItemMapper.selectClosureContractItem(soldToCode, expenseMonth, expenseTypeCode, statusList, contractTermCode);
    }

    /**
     * Finds the closure header that owns the first contract item matching sold-to code, month,
     * expense type and term code. When several items match, only element 0 is used, so the result
     * depends on the row order the mapper returns. With no match the method returns null.
     */
    @Override
    public ClosureInfoVO selectClosure(String soldToCode, Integer yearMonth, String expenseTypeCode, String contractTermCode) {
        List<ClosureContractItemVO> closureContractItemList = closureContractItemMapper.selectClosureContractItem(soldToCode, yearMonth, expenseTypeCode, null, contractTermCode);
        if (CollUtil.isNotEmpty(closureContractItemList)) {
           ClosureContractItemVO closureContractItem = closureContractItemList.get(0);
           // The copied VO serves only for the null check; the header is loaded by the closure id
           // of the original row.
           ClosureContractItemVO closureContractItemVO = BeanUtil.copyProperties(closureContractItem, ClosureContractItemVO.class);
            if (null != closureContractItemVO) {
                ClosureInfo closureInfo = closureInfoMapper.selectById(closureContractItem.getClosureId());
                ClosureInfoVO closureInfoVO = BeanUtil.copyProperties(closureInfo, ClosureInfoVO.class);
                return closureInfoVO;
            }
            return null;
        }
        return null;
    }

    @Override
    public List<ClosureContractItemVO> selectContractItemByClosureId(Long closureId) {
        List<ClosureContractItem> closureContractItems = closureContractItemMapper.selectByClosurecId(closureId);
        return BeanUtil.copyToList(closureContractItems, ClosureContractItemVO.class);
    }

    @Override
    public ClosureInfoVO selectClosureInfoById(Long id) {
        ClosureInfo closureInfo = closureInfoMapper.selectClosureInfoById(id);
        return BeanUtil.copyProperties(closureInfo, ClosureInfoVO.class);
    }

    @Override
    public ClosureInfoVO selectByClosureCode(String closureCode) {
        ClosureInfo closureInfo = closureInfoMapper.selectByClosureCode(closureCode);
        return BeanUtil.copyProperties(closureInfo, ClosureInfoVO.class);
    }

    /**
     * Creates or updates a closure and rebuilds its contract items. The header is saved first
     * because its generated id and closure code are needed for the deletes, for each item's
     * closure id and for the item row codes. Each item is saved on its own, and its accrual row is
     * then set to the header status.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public ContractClosureVO save(ContractClosureDto conclusionDto) {
        TokenUser tokenUser = getTokenUser();

        //保存closure_info信息
        ClosureInfo closureInfo = new ClosureInfo();
        // Spring BeanUtils copies the same-named properties from the DTO. The status is then
        // forced to OPEN, whatever the DTO carried.
        BeanUtils.copyProperties(conclusionDto, closureInfo);
        closureInfo.setStatus(ContractClosureStatusEnum.OPEN.getCode());
        // A code is generated only when the DTO has none, so updating an existing closure keeps
        // its code and the item codes built from it.
        if (StringUtils.isEmpty(closureInfo.getClosureCode())) {
            closureInfo.setClosureCode(BusinessCodeGenerator.generateCode(ClosureBusinessCodeEnum.CLOSURE));
        }

        closureInfo.setApplyUserId(tokenUser.getUserId());
        closureInfo.setApplyUserName(tokenUser.getUserName());
        closureInfo.setApplyTime(LocalDateTime.now());
        // distinct keeps the order of first appearance, so KAC codes K1, K2, K1 become "K1,K2".
        // Codes and names are deduplicated separately, so the two strings can differ in length
        // when duplicates don't pair up.
        closureInfo.setOriginalBusinessCode(conclusionDto.getClosureInfoList().stream()
                .map(ContractClosureInfoDto::getKacCode)
                .distinct()
                .collect(Collectors.joining(",")));
        closureInfo.setOriginalBusinessName(conclusionDto.getClosureInfoList().stream()
                .map(ContractClosureInfoDto::getKacName)
                .distinct()
                .collect(Collectors.joining(",")));


        // 设置业务区域bitmap
        closureInfo.setBusinessZoneBitmap(conclusionDto.getBusinessZoneBitmap());

        // saveOrUpdate fills in the id on a new header, and the id is read on the next line.
        closureInfoMapper.saveOrUpdate(closureInfo, tokenUser);

        // With an id, every existing contract item of this closure is physically removed
        // (realDelete with the table name), so the list below fully replaces the old items instead
        // of being merged with them.
        Long id = closureInfo.getId();

        //清除旧的合同子表及拆分数据
        if (null != id) {
            // 物理删除结案合同子表
            closureContractItemMapper.realDelete("closure_contract_item",
                    Wrappers.<ClosureContractItem>lambdaQuery().eq(ClosureContractItem::getClosureId, id));
            // Split rows of the closure are removed together with the items, because each split
            // references an item id through closureItemId (see
            // closureContractItem2ClosureContractSplit).
            closureContractSplitMapper.realDelete("closure_contract_split",
                    Wrappers.<ClosureContractSplit>lambdaQuery().eq(ClosureContractSplit::getClosureId, id));
        }

        //保存closurecontract_item信息
        List<ContractClosureInfoDto> closureInfoList = conclusionDto.getClosureInfoList();
        // An empty or null item list leaves the closure with no items after the deletes above.
        if (!CollectionUtils.isEmpty(closureInfoList)) {

            //查询出所有客户客编集合
            List<String> soldToCodes = closureInfoList.stream()
                    .map(ContractClosureInfoDto::getSoldToCode)
                    .distinct()
                    .collect(Collectors.toList());

            // One remote lookup covers every distinct sold-to code, so there is no call per item.
            List<CustomerVO> customerVOS = FeignUtil.data(customerRelatedClient.queryCustomerByCode(soldToCodes));

            // toMap has no merge function, so a sold-to code that appears twice in the customer
            // response throws IllegalStateException. With rollbackFor = Exception the whole save
            // then rolls back.
            Map<String, List<String>> customerMap = customerVOS.stream().collect(Collectors.toMap(CustomerVO::getSoldToCode, CustomerVO::getHierarchyCodes));

            // num starts at 1, so the third item of closure CL01 gets the row code "CL01-003".
            // %03d only pads, so a 1000th item would get "-1000".
            int num = 0;
            for (ContractClosureInfoDto closureInfoDto : closureInfoList) {
                num++;
                ClosureContractItem closureContractItem = ClosureContractItem.toContractItem(closureInfoDto);
                closureContractItem.setClosureId(id);
                closureContractItem.setClosureItemCode(closureInfo.getClosureCode() + '-' + String.format("%03d", num));
                // Uses the customer's first hierarchy code, or null when the customer was not
                // returned or has no codes.
                closureContractItem.setHierarchyCode(CollUtil.isEmpty(customerMap.get(closureInfoDto.getSoldToCode())) ? null : customerMap.get(closureInfoDto.getSoldToCode()).get(0));
                closureContractItem.setBusinessZoneBitmap(closureInfoDto.getBusinessZoneBitmap());
                closureContractItemMapper.saveOrUpdate(closureContractItem, tokenUser);
                // Sets the accrual row identified by customer, expense type, term and financial
                // month to the header status, which is always OPEN at this point.
                if (null != closureContractItem.getId()) {
                    updateAccrualStatus(closureContractItem, closureInfo.getStatus());
                }
            }
        }

        ContractClosureVO contractClosureVO = new ContractClosureVO();
        BeanUtils.copyProperties(closureInfo, contractClosureVO);

        return contractClosureVO;
    }

    /**
     * KA返利合同结案申请
     *
     * @param contractClosureDto KA结案DTO
     * @return ContractClosureVO
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public ContractClosureVO saveRebateClosure(ContractClosureDto contractClosureDto) {
        // Same replace-all approach as save. The difference is that the items are built in memory
        // and batch inserted, and one split per item is created again from the item amounts.
        // Accrual statuses are not touched here.
        TokenUser tokenUser = getTokenUser();

        // dto 转换 ClosureInfo
        ClosureInfo closureInfo = contractClosureDto2ClosureInfo(contractClosureDto, tokenUser);
        closureInfoMapper.saveOrUpdate(closureInfo, tokenUser);

        // 先删除 ClosureContractItem 再新增
        closureContractItemMapper.realDelete("closure_contract_item",
                Wrappers.<ClosureContractItem>lambdaQuery().eq(ClosureContractItem::getClosureId, closureInfo.getId()));

        List<ContractClosureInfoDto> closureInfoItemDtoList = contractClosureDto.getClosureInfoList();
        List<ClosureContractItem> closureContractItemList = closureInfoItemDtoList2ClosureContractItemsList(closureInfoItemDtoList, closureInfo.getId(), closureInfo.getClosureCode(), tokenUser);
        // The batch insert must come before the splits are built, because each split takes its
        // closureItemId from the item's id.
        closureContractItemService.saveBatch(closureContractItemList);


        // 删除拆分
        closureContractSplitMapper.realDelete("closure_contract_split",
                Wrappers.<ClosureContractSplit>lambdaQuery().eq(ClosureContractSplit::getClosureId, closureInfo.getId()));

        // The old splits were deleted just above, so the batch written here is the closure's
        // complete split set.
        List<ClosureContractSplit> closureContractSplitList = closureContractItemList2ClosureContractSplitList(closureContractItemList, tokenUser);
        closureContractSplitService.saveOrUpdateBatch(closureContractSplitList);

        return BeanUtil.copyProperties(closureInfo, ContractClosureVO.class);
    }

    @NotNull
    private Map<String, List<String>> getCustomerMap(Set<String> soldToCodesSet) {
        List<CustomerVO> customerList = FeignUtil.data(customerRelatedClient.queryCustomerByCode(new ArrayList<>(soldToCodesSet)));
        return customerList.stream().filter(customer -> customer.getSoldToCode() != null).collect(Collectors.toMap(CustomerVO::getSoldToCode, CustomerVO::getHierarchyCodes));
    }

    @NotNull
    private static ClosureInfo contractClosureDto2ClosureInfo(ContractClosureDto contractClosureDto, TokenUser tokenUser) {
        ClosureInfo closureInfo = BeanUtil.copyProperties(contractClosureDto, ClosureInfo.class);
        if (StringUtils.isEmpty(closureInfo.getClosureCode())) {
            closureInfo.setClosureCode(BusinessCodeGenerator.generateCode(ClosureBusinessCodeEnum.CLOSURE));
        }
        List<ContractClosureInfoDto> closureInfoList = contractClosureDto.getClosureInfoList();
        if (closureInfoList != null && !closureInfoList.isEmpty()) {
            Set<String> kacCodes = new HashSet<>();
            Set<String> kacNames = new HashSet<>();

            for (ContractClosureInfoDto infoDto : closureInfoList) {
                kacCodes.add(infoDto.getKacCode());
                kacNames.add(infoDto.getKacName());
            }

            closureInfo.setOriginalBusinessCode(String.join(",", kacCodes));
            closureInfo.setOriginalBusinessName(String.join(",", kacNames));
        }
        closureInfo.setStatus(ContractClosureStatusEnum.OPEN.getCode());
        closureInfo.setApplyUserId(tokenUser.getUserId());
        closureInfo.setApplyUserName(tokenUser.getUserName());
        closureInfo.setApplyTime(LocalDateTime.now());
        closureInfo.setBusinessZoneBitmap(contractClosureDto.getBusinessZoneBitmap());
        return closureInfo;
    }

    @NotNull
    private List<ClosureContractItem> closureInfoItemDtoList2ClosureContractItemsList(List<ContractClosureInfoDto> closureInfoItemDtoList,
                                                                                      Long closureId,
                                                                                      String closureCode,
                                                                                      TokenUser tokenUser) {
        // 批量查出并缓存 客户层级编码 数据
        Set<String> soldToCodesSet = closureInfoItemDtoList.stream()
                .map(ContractClosureInfoDto::getSoldToCode)
                .filter(Objects::nonNull)
                .collect(Collectors.toSet());
        Map<String, List<String>> customerMap = this.getCustomerMap(soldToCodesSet);


        // Row codes use the list index plus one: index 0 of closure CL02 becomes "CL02-001".
        List<ClosureContractItem> batchItems = new ArrayList<>(closureInfoItemDtoList.size());
        for (int i = 0; i < closureInfoItemDtoList.size(); i++) {
            ContractClosureInfoDto closureInfoDto = closureInfoItemDtoList.get(i);
            ClosureContractItem closureContractItem = ClosureContractItem.toContractItem(closureInfoDto);
            closureContractItem.setClosureId(closureId);
            closureContractItem.setClosureItemCode(closureCode + '-' + String.format("%03d", i + 1));
            List<String> hierarchyCodes = customerMap.get(closureInfoDto.getSoldToCode());
            closureContractItem.setHierarchyCode(CollectionUtils.isEmpty(hierarchyCodes) ? null : hierarchyCodes.get(0));
            closureContractItem.setBusinessZoneBitmap(closureInfoDto.getBusinessZoneBitmap());
            // The operator is set on each entity here, because saveBatch receives no TokenUser the
            // way the mapper's saveOrUpdate does.
            closureContractItem.setOperationUser(tokenUser);
            batchItems.add(closureContractItem);
        }
        return batchItems;
    }

    /**
     * Produces one split per item. The split's expense month is the item's financial month and its
     * amount is the item's full with-tax closure amount. The parsed expense month list only
     * decides whether an item is skipped.
     */
    private List<ClosureContractSplit> closureContractItemList2ClosureContractSplitList(List<ClosureContractItem> closureContractItemList, TokenUser tokenUser) {
        List<ClosureContractSplit> closureContractSplitList = new ArrayList<>();
        for (ClosureContractItem closureContractItem : closureContractItemList) {
            List<Integer> expenseMonthList = Arrays.stream(closureContractItem.getContractAccrualJson().getExpenseMonthList().split(","))
                    .map(Integer::valueOf)
                    .sorted()
                    .collect(Collectors.toList());
            // This financial month is passed as the split's expense month, and the split also
            // stores it as its financial month.
            Integer financialMonth = closureContractItem.getContractAccrualJson().getFinancialMonth();
            BigDecimal closureWithTaxAmount = closureContractItem.getClosureWithTaxAmount();

            // 异常情况不处理
            if (expenseMonthList.isEmpty()) {
                continue;
            }

            // 每个结案项按入账月份生成一条拆分记录
            ClosureContractSplit closureContractSplit = closureContractItem2ClosureContractSplit(closureContractItem, financialMonth, closureWithTaxAmount);
            closureContractSplit.setOperationUser(tokenUser);
            closureContractSplitList.add(closureContractSplit);
        }
        return closureContractSplitList;
    }

    /**
     * Builds a split whose without-tax amount is the given with-tax amount divided by (1 + tax
     * rate), rounded half-up to 2 decimals. For example, 113.00 at a rate of 0.13 gives 113.00 /
     * 1.13 = 100.00.
     */
    public static ClosureContractSplit closureContractItem2ClosureContractSplit(ClosureContractItem closureContractItem,
                                                                                Integer expenseMonth,
                                                                                BigDecimal monthlyDeduction) {
        // A null item tax rate counts as zero, so the divisor is 1 and the without-tax amount
        // equals the with-tax amount rounded to 2 places.
        BigDecimal taxRate = Optional.ofNullable(closureContractItem.getTaxRate()).orElse(BigDecimal.ZERO);
        BigDecimal withoutTaxDivisor = new BigDecimal(BigInteger.ONE).add(taxRate);

        // The divisor uses the item's own taxRate, while the split's stored taxRate and split type
        // come from the item's contract accrual JSON.
        return ClosureContractSplit.builder()
                .closureId(closureContractItem.getClosureId())
                .closureItemId(closureContractItem.getId())
                .splitType(closureContractItem.getContractAccrualJson().getDeductionFrequency())
                .taxRate(closureContractItem.getContractAccrualJson().getTaxRate())
                .financialMonth(closureContractItem.getContractAccrualJson().getFinancialMonth())
                .expenseMonth(expenseMonth)
                .closureWithTaxAmount(monthlyDeduction)
                .closureWithoutTaxAmount(monthlyDeduction.divide(withoutTaxDivisor, 2, BigDecimal.ROUND_HALF_UP))
                .build();
    }
    /**
     * Copies the VO into an entity and inserts or updates that single split with the current user
     * as operator.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void closureContractSplit(ClosureContractSplitVO closureContractSplitVO) {
        ClosureContractSplit closureContractSplit = BeanUtil.copyProperties(closureContractSplitVO, ClosureContractSplit.class);
        closureContractSplitMapper.saveOrUpdate(closureContractSplit, getTokenUser());
    }

    @Override
    public void delClosureContractSplit(List<Long> closureItemId) {
        closureContractSplitMapper.delete(Wrappers.<ClosureContractSplit>lambdaQuery().in(ClosureContractSplit::getClosureItemId, closureItemId));
    }

    /**
     * Updates a single accrual row to the given status. The row is matched by customer code,
     * expense type, contract term and the financial month from the item's accrual JSON.
     */
    private void updateAccrualStatus( ClosureContractItem closureContractItem, String status) {
        ContractAccrualDto accrualUpdateDto = new ContractAccrualDto();
        accrualUpdateDto.setCustomerCode(closureContractItem.getCustomerCode());
        accrualUpdateDto.setExpenseTypeCode(closureContractItem.getExpenseTypeCode());
        accrualUpdateDto.setContractTermCode(closureContractItem.getContractTermCode());
        accrualUpdateDto.setClosureStatus(status);
        accrualUpdateDto.setFinancialMonth(closureContractItem.getContractAccrualJson().getFinancialMonth());
        closureApprovalLogMapper.updateAccrualStatus(accrualUpdateDto);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean contractInfoSubmit(Long id) {
        ClosureInfo closureInfo = closureInfoMapper.selectClosureInfoById(id);
        // Aborts when the closure is missing or its status is not OPEN. Neither check changes
        // anything, so both run before any write or remote call.
        Asserts.fail(closureInfo == null, "ERROR-结案不存在");
        Asserts.fail(!ClosureStatusEnum.OPEN.getCode().equals(closureInfo.getStatus()), "ERROR-结案状态错误, 请刷新页面后进行操作");
        TaskDTO taskDTO = null;
        if (ClosureTypeEnum.KA_CONTRACT.getCode().equals(closureInfo.getClosureType())) {
            taskDTO = new TaskDTO("CLOSURE_CONTRACT", id);
        }
        if (ClosureTypeEnum.DT_REBATE.getCode().equals(closureInfo.getClosureType())) {
            taskDTO = new TaskDTO("CLOSURE_REBATE", id);
        }
        if (ClosureTypeEnum.ACTIVITY.getCode().equals(closureInfo.getClosureType())) {
            // is_special_approval travels to the workflow as a custom parameter and can be read
            // there.
            Map<String, Object> customParams=new HashMap<>();
            customParams.put("is_special_approval",closureInfo.getIsSpecialApproval());
            // The mapper check on this closure's activity items runs before the remote check
            // below.
            closureActivityItemMapper.checkActivityClosure(id);
            taskDTO = new TaskDTO("CLOSURE_ACTIVITY", id);
            taskDTO.setCustomParams(customParams);
            // 校验活动是否已最终结案或关闭
            List<ClosureActivityItem> closureActivityItems = closureActivityItemMapper.selectList(Wrappers.<ClosureActivityItem>lambdaQuery().eq(ClosureActivityItem::getClosureId, id));
            List<String> activityItemCodes = closureActivityItems.stream().map(ClosureActivityItem::getActivityItemCode).distinct().collect(Collectors.toList());
            // Asks the activity service for the details of every distinct activity item code on
            // this closure, so they can be checked before submitting.
            ActivityItemClosureQuery activityItemClosureQuery = new ActivityItemClosureQuery(null, activityItemCodes, Boolean.FALSE, null);
            List<ActivityClosureItemDetailVO> activityItemClosureDetail = activityClientApi.getActivityItemClosureDetail(activityItemClosureQuery);

            // Submission is refused if any activity item is closed, or if its conclusion status is
            // ALL or FINAL_PENDING in the activity module's own status enum.
            List<ActivityClosureItemDetailVO> finalColsureOrClosedList = activityItemClosureDetail.stream().filter(item1 -> Boolean.TRUE.equals(item1.getIsClose())
                    || com.renrelin.sip.tpm.activity.enums.ClosureStatusEnum.ALL.getCode().equals(item1.getConclusionStatus())
                    || com.renrelin.sip.tpm.activity.enums.ClosureStatusEnum.FINAL_PENDING.getCode().equals(item1.getConclusionStatus())).collect(Collectors.toList());
            Asserts.fail(CollUtil.isNotEmpty(finalColsureOrClosedList), "ERROR-活动已最终结案或关闭，单据不能提交");
        }
        // 将结案拆分金额回调给活动服务
        if(ClosureTypeEnum.ACTIVITY.getCode().equals(closureInfo.getClosureType())){
            List<ActivityClosureDTO> activityList=new ArrayList<>();
            List<ClosureActivityItem> items = closureActivityItemMapper.selectList(Wrappers.<ClosureActivityItem>lambdaQuery().eq(ClosureActivityItem::getClosureId, id));
            Map<Long, ClosureActivityItem> itemMap = items.stream().collect(Collectors.toMap(ClosureActivityItem::getId, Function.identity(), (v1, v2) -> v1));

            List<ClosureActivitySplit> splits = closureActivitySplitMapper.selectList(Wrappers.<ClosureActivitySplit>lambdaQuery().eq(ClosureActivitySplit::getClosureId, id));
            if(CollUtil.isNotEmpty(splits)){
                // Material splits are grouped by closure item id and expense month joined as text,
                // so item 12 in month 202401 gives the key "12202401". Each non-material split
                // below looks up its material details with the same key.
                Map<String, List<ClosureActivitySplit>> listMap = splits.stream().filter(item1 ->
                      ActivityClosureSplitTypeEnum.MATERIAL.getType().equals(item1.getSplitType())
                )
                        .collect(Collectors.groupingBy(item1->""+item1.getClosureItemId()+item1.getExpenseMonth()));
                // Each non-material split becomes one ActivityClosureDTO. Material splits are
                // skipped here and only appear nested in the split list of their matching
                // non-material split.
                for(ClosureActivitySplit split:splits){
                    if(ActivityClosureSplitTypeEnum.MATERIAL.getType().equals(split.getSplitType())){
                        continue;
                    }
                    // The item is looked up by the split's closureItemId in the map built from
                    // this closure's activity items, and duplicate ids keep the first item.
                    ClosureActivityItem item = itemMap.get(split.getClosureItemId());
                    ActivityClosureDTO closureDTO=new ActivityClosureDTO();
                    closureDTO.setActivityItemCode(item.getActivityItemCode());
                    closureDTO.setExpenseYearMonth(split.getExpenseMonth());
                    closureDTO.setClosureWithTaxAmount(split.getClosureWithTaxAmount());
                    closureDTO.setClosureWithoutTaxAmount(split.getClosureWithoutTaxAmount());
                    closureDTO.setIsFinal(item.getIsFinal());
                    List<ClosureActivitySplit> splitList = listMap.get(String.valueOf(item.getId()) + split.getExpenseMonth());
                    if (CollUtil.isNotEmpty(splitList)) {
                        List<ActivityClosureDTO.SplitListDTO> splitList2 = new ArrayList<>();
                        for(ClosureActivitySplit listDTO:splitList){
                            ActivityClosureDTO.SplitListDTO dto1 = new ActivityClosureDTO.SplitListDTO();
                            dto1.setActivityItemCode(item.getActivityItemCode());
                            dto1.setExpenseYearMonth(listDTO.getExpenseMonth());
                            dto1.setMaterialCode(listDTO.getMaterialCode());
                            dto1.setMaterialSeriesCode(listDTO.getMaterialSeriesType());
                            dto1.setClosureWithoutTaxAmount(listDTO.getClosureWithoutTaxAmount());
                            dto1.setClosureWithTaxAmount(listDTO.getClosureWithTaxAmount());
                            splitList2.add(dto1);
                        }
                        closureDTO.setSplitList(splitList2);
                    }
                    activityList.add(closureDTO);
                }
                // The "apply" action marks this callback as a submission; revoke sends the same
                // payload with "revoke".
                Boolean callback = activityClientApi.activityClosureCallback(activityList,"apply");
                log.info("活动结案审批通过回调activity处理完成:"+callback);
            }

        }

        log.info("businessType --{}", taskDTO.getBusinessType());
        log.info("businessKey --{}", taskDTO.getBusinessKey());
        // Only closures in CLOSURE_NO or OPEN status are moved on; for any other status the method
        // returns false and starts nothing.
        if (ContractClosureStatusEnum.CLOSURE_NO.getCode().equals(closureInfo.getStatus()) ||
                ContractClosureStatusEnum.OPEN.getCode().equals(closureInfo.getStatus())) {

            TokenUser tokenUser = getTokenUser();
            closureInfo.setApplyUserId(tokenUser.getUserId());
            closureInfo.setApplyUserName(tokenUser.getUserName());
            closureInfo.setApplyTime(LocalDateTime.now());
            // The applicant becomes the submitting user and the submit time is now, replacing what
            // save recorded.
            closureInfo.setStatus(ContractClosureStatusEnum.CLOSURING.getCode());
            closureInfoMapper.saveOrUpdate(closureInfo, tokenUser);
            log.info("closureInfo --{}", closureInfo.getStatus());
            //提交流程
            taskDTO.setAssigneeUserId(tokenUser.getUserId());
            taskDTO.setAssigneeUserName(tokenUser.getUserName());
            taskDTO.setApprovalTime(LocalDateTime.now());
            taskDTO.setNodeName("提交审批");
            // Accrual rows are set to CLOSURING only for contract-based closures; activity
            // closures have none to update.
            if(!ClosureTypeEnum.ACTIVITY.getCode().equals(closureInfo.getClosureType())){
                updateAccrualStatus(closureInfo.getId(), ContractClosureStatusEnum.CLOSURING.getCode());
            }
            // The workflow handler is chosen by business type and tenant prefix, then applied with
            // the closure id and the task that carries the submitter and custom parameters.
            workflowContextStrategy.workflowStrategy(taskDTO.getBusinessType(), TenantContextUtil.getTenantPrefix()).apply(id, taskDTO);
            return true;
        }
        return false;
    }

    /**
     * Returns TRUE when either isFinal or isSettle is TRUE; a null flag counts as false.
     */
    private Boolean getFinalStatus(ClosureActivityItem item) {
        if(null!=item.getIsFinal()&& item.getIsFinal()){
            return Boolean.TRUE;
        }
        if(null!=item.getIsSettle()&& item.getIsSettle()){
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }

    /**
     * 更新台账状态
     */
    private void updateAccrualStatus(Long id, String status) {
        List<ClosureContractItem> closureContractItems = closureContractItemMapper.selectByClosurecId(id);
        List<String> keyList = closureContractItems.stream().map(closureContractItem -> closureContractItem.getCustomerCode() + "_" +
                        closureContractItem.getExpenseTypeCode() + "_" +
                        closureContractItem.getContractTermCode() + "_" +
                        closureContractItem.getContractAccrualJson().getFinancialMonth())
                .collect(Collectors.toList());

        // Keys go in chunks of at most 1000, one update each: 2500 keys give three calls with
        // 1000, 1000 and 500 keys.
        List<List<String>> partitionKeyList = Lists.partition(keyList, 1000);
        partitionKeyList.forEach(item -> closureApprovalLogMapper.updateAccrualStatusByKeyList(item, status));
    }


    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean updateStatusIds(ContractClosureApprovalDto dto) {
        String approvalResult = dto.getApprovalResult();

        TokenUser tokenUser = getTokenUser();
        List<TaskDTO> taskDTOList = dto.getIds()
                .stream()
                .map(id -> {
            ClosureInfo closureInfo = closureInfoMapper.selectClosureInfoById(id);

            TaskDTO taskDTO = null;
            if (ClosureTypeEnum.KA_CONTRACT.getCode().equals(closureInfo.getClosureType())) {
                taskDTO = new TaskDTO("CLOSURE_CONTRACT", id);
                // The running task is searched for the current user, so only tasks assigned to
                // that user can be completed here.
                TaskDTO existTaskDto = workflowUtil.getRunningLastTaskByBusinessKey(tokenUser.getUserId(), taskDTO);
                taskDTO.setFlowTaskId(existTaskDto.getFlowTaskId());
            }

            if (ClosureTypeEnum.DT_REBATE.getCode().equals(closureInfo.getClosureType())) {
                taskDTO = new TaskDTO("CLOSURE_REBATE", id);
                TaskDTO existTaskDto = workflowUtil.getRunningLastTaskByBusinessKey(tokenUser.getUserId(), taskDTO);
                taskDTO.setFlowTaskId(existTaskDto.getFlowTaskId());
            }

            if (ClosureTypeEnum.ACTIVITY.getCode().equals(closureInfo.getClosureType())) {
                taskDTO = new TaskDTO("CLOSURE_ACTIVITY", id);
                TaskDTO existTaskDto = workflowUtil.getRunningLastTaskByBusinessKey(tokenUser.getUserId(), taskDTO);
                taskDTO.setFlowTaskId(existTaskDto.getFlowTaskId());
            }

            taskDTO.setRemark(dto.getApprovalRemark());
            return taskDTO;
        })
                .collect(Collectors.toList());

        if (ClosureContractStatusEnum.APPROVED.getCode().equals(approvalResult)) {

            // A false left value from the batch call aborts with the workflow error message, and
            // the transaction rolls back.
            ImmutablePair<Boolean, String> complete = workflowUtil.batchComplete(taskDTOList);
            Asserts.fail(!complete.getLeft(), "ERROR-审批流处理异常");

        } else if (ClosureContractStatusEnum.REJECTED.getCode().equals(approvalResult)) {

            // A rejection needs a non-blank remark; the check runs before the workflow is called.
            if (StringUtils.isBlank(dto.getApprovalRemark())) {
                Asserts.fail("ERROR-审批意见不能为空");
            }

            ImmutablePair<Boolean, String> complete = workflowUtil.batchReject(taskDTOList);
            Asserts.fail(!complete.getLeft(), "ERROR-审批流处理异常");
        }
        return true;
    }

    @Override
    public PageResult<ContractClosureApprovalRespDtoVo> approvalPage(ContractClosureApprovalQuery dto) {

        List<ContractClosureApprovalRespDtoVo> resultList = new ArrayList<>();

        // 设置  结束时间
        if (dto.getEndDate() != null) {
            // The query object is changed in place: end date D becomes D+1, and midnight of D+1 is
            // the upper bound below, so instances started at any time on D are included.
            dto.setEndDate(dto.getEndDate().plusDays(1));
        }

        // 结案类型
        List<String> closureTypes = dto.getClosureType();

        List<String> businessTypeList = new ArrayList<>();
        // No types selected means all three closure business types. Unknown type codes add
        // nothing, so a list of only unknown codes leaves businessTypeList empty.
        if (CollectionUtils.isEmpty(closureTypes)) {
            businessTypeList.addAll(List.of(
                    "CLOSURE_REBATE",
                    "CLOSURE_CONTRACT",
                    "CLOSURE_ACTIVITY"
            ));
        }
        if (!CollectionUtils.isEmpty(closureTypes)) {
            for (String closureType : closureTypes) {
                if (ClosureTypeEnum.KA_CONTRACT.getCode().equals(closureType)) {
                    businessTypeList.addAll(List.of(
                            "CLOSURE_CONTRACT"
                    ));
                }
                if (ClosureTypeEnum.DT_REBATE.getCode().equals(closureType)) {
                    businessTypeList.addAll(List.of(
                            "CLOSURE_REBATE"
                    ));
                }
                if (ClosureTypeEnum.ACTIVITY.getCode().equals(closureType)) {
                    businessTypeList.addAll(List.of(
                            "CLOSURE_ACTIVITY"
                    ));
                }
            }
        }
        // The requested status code is mapped to an approval status before the base task query is
        // built.
        ApprovalStatusEnum statusByCode = ApprovalStatusEnum.getStatusByCode(dto.getStatus());
        BaseTaskQueryDTO baseTaskQueryDTO = BaseTaskQueryDTO.buildByBusinessTypeList(dto, businessTypeList, statusByCode);

        // The lambda adds closure-specific filters and sort order to the base task query before
        // the page request goes to the flow service.
        Page<FlowTaskInfoVo> flowTaskInfoVoPage = workflowUtil.pageTaskList(
                baseTaskQueryDTO,
                flowTaskInfoPageDto -> {

                    // 擴展字段
                    Optional.ofNullable(dto.getClosureCode()).filter(StringUtils::isNotBlank).ifPresent(flowTaskInfoPageDto::setExtStringField2Like);
                    // ext4 receives the raw closure type codes, not the CLOSURE_* business types
                    // used above.
                    Optional.ofNullable(dto.getClosureType()).filter(CollUtil::isNotEmpty).ifPresent(flowTaskInfoPageDto::setExtStringField4In);
                    Optional.ofNullable(dto.getOriginalBusinessCode()).filter(StringUtils::isNotBlank).ifPresent(flowTaskInfoPageDto::setExtStringField5Like);
                    Optional.ofNullable(dto.getOriginalBusinessName()).filter(StringUtils::isNotBlank).ifPresent(flowTaskInfoPageDto::setExtStringField6Like);
                    Optional.ofNullable(dto.getKeyword()).filter(StringUtils::isNotBlank).ifPresent(flowTaskInfoPageDto::setExtStringField7Like);

                    Optional.ofNullable(dto.getApplyUserName()).filter(StringUtils::isNotBlank).ifPresent(flowTaskInfoPageDto::setStarterUserNameLike);

                    // 业务区域
                    Optional.ofNullable(dto.getBusinessZoneIdList()).filter(CollUtil::isNotEmpty)
                            .ifPresent(buIds -> {
                                // Selected business zones become a MORE_BU array condition, with
                                // the ids sent as strings.
                                FlowInstanceExtArrayContainsDto flowInstanceExtArrayContainsDto = new FlowInstanceExtArrayContainsDto();
                                flowInstanceExtArrayContainsDto.setKey(ExtArrayFieldKeyEnum.MORE_BU.getCode());
                                flowInstanceExtArrayContainsDto.setValues(buIds.stream().map(String::valueOf).collect(Collectors.toList()));
                                flowTaskInfoPageDto.setExtArrayFieldContains(List.of(flowInstanceExtArrayContainsDto));
                            });


                    // 起始时间
                    if (dto.getStartDate() != null && dto.getEndDate() != null) {

                        // The start-time range is applied only when both dates are present; one
                        // date alone filters nothing.
                        flowTaskInfoPageDto.setMinInstanceStartTime(Date.from(
                                dto.getStartDate()
                                        .atStartOfDay(ZoneId.systemDefault())
                                        .toInstant()));

                        flowTaskInfoPageDto.setMaxInstanceStartTime(Date.from(
                                dto.getEndDate()
                                        .atStartOfDay(ZoneId.systemDefault())
                                        .toInstant()));
                    }
                    // 替换字段名，转化成 flow服务要求的排序字段名
                    if (StringUtils.isNotBlank(dto.getSortField())
                            && StringUtils.isNotBlank(dto.getSort())) {
                        // Only the sort keys "time" and "amount" are translated. Any other key
                        // sets no order field, and the flow service's own default applies.
                        String sortField = null;
                        if ("time".equals(dto.getSortField())) {
                            sortField = "instanceStartTime";
                        }
                        if ("amount".equals(dto.getSortField())) {
                            sortField = "extLongField2";
                        }
                        if (sortField != null) {
                            flowTaskInfoPageDto.setOrderField(sortField);
                            flowTaskInfoPageDto.setOrderDirection(dto.getSort());
                        }

                    } else {
                        // 设置默认排序字段  创建时间倒序
                        flowTaskInfoPageDto.setOrderField("instanceStartTime");
                        // Without both a sort field and a direction, the newest instances come
                        // first.
                        flowTaskInfoPageDto.setOrderDirection("DESC");
                    }

                    if (StringUtils.isNotBlank(dto.getApplyUserName())) {
                        flowTaskInfoPageDto.setStarterUserNameLike(dto.getApplyUserName());
                    }
                    // isReject "Y" filters extLongField5 to 1 and "N" to 0. Any other value adds
                    // no filter.
                    if(StringUtils.isNotBlank(dto.getIsReject())){
                        if (dto.getIsReject().equals("Y")){
                            flowTaskInfoPageDto.setExtLongField5(BigDecimal.ONE.longValue());
                        }else if(dto.getIsReject().equals("N")){
                            flowTaskInfoPageDto.setExtLongField5(BigDecimal.ZERO.longValue());
                        }
                    }
                    return flowTaskInfoPageDto;
                });

        // An empty page returns at once, with the flow paging data and an empty list, and skips
        // the database lookups.
        List<FlowTaskInfoVo> flowTaskInfoVoList = flowTaskInfoVoPage.getDatas();
        if (CollUtil.isEmpty(flowTaskInfoVoList)) {
            return workflowUtil.convertPage(flowTaskInfoVoPage, resultList);
        }

        // Each task's business key is the closure id, so the three queries below each run once for
        // the whole page.
        List<Long> ids = flowTaskInfoVoList.stream()
                .map(FlowTaskBaseVo::getBusinessKey)
                .collect(Collectors.toList());

        // Duplicate ids keep the first header; the merge function stops toMap from throwing.
        Map<Long, ClosureInfo> closureInfoMap = closureInfoMapper.selectList(new LambdaQueryWrapper<ClosureInfo>().in(ClosureInfo::getId, ids))
                .stream()
                .collect(Collectors.toMap(item -> item.getId(), Function.identity(), (k1, k2) -> k1));

        Map<Long, List<ClosureActivityItem>> activityClosureMap = closureActivityItemMapper.selectList(Wrappers.<ClosureActivityItem>lambdaQuery().in(ClosureActivityItem::getClosureId, ids))
                .stream()
                .collect(Collectors.groupingBy(ClosureActivityItem::getClosureId));

        Map<Long, List<ClosureContractItem>> contractClosureMap = closureContractItemMapper.selectList(Wrappers.<ClosureContractItem>lambdaQuery().in(ClosureContractItem::getClosureId, ids))
                .stream()
                .collect(Collectors.groupingBy(ClosureContractItem::getClosureId));

        // 填充待审批任务
        flowTaskInfoVoList.forEach(flowTaskInfoVo -> {
            // Tasks with no matching header are dropped, so the rows on a page can be fewer than
            // the tasks returned.
            ClosureInfo closureInfo = closureInfoMap.get(flowTaskInfoVo.getBusinessKey());
            if (closureInfo != null) {

                ContractClosureApprovalRespDtoVo contractApprovalRespDto = getContractApprovalRespDto(flowTaskInfoVo, closureInfo
                        , activityClosureMap.getOrDefault(closureInfo.getId(), List.of())
                        , contractClosureMap.getOrDefault(closureInfo.getId(), List.of()));

                // 添加返回
                resultList.add(contractApprovalRespDto);

            }
        });

        // The zone names come from BusinessZoneProperties, keyed by zone id.
        BiMap<Long, String> buMap = businessZoneProperties.getBuNameMap();

        // 设置 对应值
        resultList.forEach(item -> {
            // 设置 业务区域 信息
            if (ObjectUtil.isNotEmpty(item.getBusinessZoneBitmap())) {
                // Each set bit position in the bitmap is a zone id. Names are looked up per id and
                // joined after distinct, and the id list is returned as well.
                List<Long> buIds = BitmapUtils.toPositions(item.getBusinessZoneBitmap());
                item.setBusinessZoneName(
                        buIds.stream()
                                .map(buMap::get)
                                .distinct()
                                .collect(Collectors.joining(","))
                );

                item.setBusinessZoneIdList(buIds);
            }
        });

        return workflowUtil.convertPage(flowTaskInfoVoPage, resultList);
    }

    @NotNull
    private ContractClosureApprovalRespDtoVo getContractApprovalRespDto(FlowTaskInfoVo flowTaskInfoVo,
                                                                        ClosureInfo closureInfo,
                                                                        List<ClosureActivityItem> activityItemList,
                                                                        List<ClosureContractItem> contractItemList) {
        ContractClosureApprovalRespDtoVo contractApprovalRespDto = new ContractClosureApprovalRespDtoVo();
        if (null == flowTaskInfoVo) {
            return contractApprovalRespDto;
        }
        // Header properties are copied first, then fillApprovalInfo copies the task's approval
        // fields, so any field both set ends up with the task value.
        BeanUtils.copyProperties(closureInfo, contractApprovalRespDto);

        WorkflowUtil.fillApprovalInfo(contractApprovalRespDto, flowTaskInfoVo);

        BigDecimal closureWithTaxAmount;
        BigDecimal closureWithoutTaxAmount;
        if (ClosureTypeEnum.ACTIVITY.getCode().equals(closureInfo.getClosureType())) {
            closureWithTaxAmount = activityItemList.stream().map(ClosureActivityItem::getClosureWithTaxAmount)
                    .reduce(BigDecimal.ZERO, BigDecimal::add);
            closureWithoutTaxAmount = activityItemList.stream().map(ClosureActivityItem::getClosureWithoutTaxAmount)
                    .reduce(BigDecimal.ZERO, BigDecimal::add);

        } else {
            closureWithTaxAmount = contractItemList.stream().map(ClosureContractItem::getClosureWithTaxAmount)
                    .reduce(BigDecimal.ZERO, BigDecimal::add);
            closureWithoutTaxAmount = contractItemList.stream().map(ClosureContractItem::getClosureWithoutTaxAmount)
                    .reduce(BigDecimal.ZERO, BigDecimal::add);
        }


        contractApprovalRespDto.setOriginalBusinessCode(closureInfo.getOriginalBusinessCode());
        contractApprovalRespDto.setOriginalBusinessName(closureInfo.getOriginalBusinessName());
        contractApprovalRespDto.setClosureWithTaxAmount(closureWithTaxAmount);
        // The tax amount is derived rather than stored: a with-tax total of 113.00 and a
        // without-tax total of 100.00 give 13.00.
        contractApprovalRespDto.setTaxRateAmount(closureWithTaxAmount.subtract(closureWithoutTaxAmount));
        contractApprovalRespDto.setClosureWithoutTaxAmount(closureWithoutTaxAmount);
        // The status name is resolved from the copied header status through
        // ContractClosureStatusEnum and I18nUtil.
        contractApprovalRespDto.setStatusName(I18nUtil.getMessage(ContractClosureStatusEnum.getNameByCode(contractApprovalRespDto.getStatus())));

        // The flow task status is mapped to the app's approval status. When no mapping exists,
        // both the code and the name stay null.
        ApprovalStatusEnum statusEnum = ApprovalStatusEnum.getStatusByFcStatus(flowTaskInfoVo.getStatus());
        contractApprovalRespDto.setApprovalStatus(null != statusEnum ? statusEnum.getCode() : null);
        contractApprovalRespDto.setApprovalStatusName(null != statusEnum ? I18nUtil.getMessage(statusEnum.getMessage()) : null);


        contractApprovalRespDto.setSoldToCode(closureInfo.getSoldToCode());
        contractApprovalRespDto.setSoldToName(closureInfo.getSoldToName());
        contractApprovalRespDto.setCommitBy(closureInfo.getApplyUserId());
        contractApprovalRespDto.setCommitDate(closureInfo.getApplyTime());
        contractApprovalRespDto.setCommitUser(closureInfo.getApplyUserName());
        // The approval node shown is the task's node key.
        contractApprovalRespDto.setApprovalNode(flowTaskInfoVo.getNodeKey());
        contractApprovalRespDto.setBusinessType(closureInfo.getClosureType());
        contractApprovalRespDto.setBusinessTypeName(ClosureTypeEnum.getNameByCode(closureInfo.getClosureType()));
        FlowInstanceExtDto extFields = flowTaskInfoVo.getExtFields();
        if (extFields != null && StringUtils.isNotBlank(extFields.getExtStringField10())) {
            // For example, "u1,too high, resend" gives the rejecter "u1" and the reason "too high,
            // resend".
            String[] split = extFields.getExtStringField10().split(",", 2);
            // The ext field holds "rejecter,reason", split on the first comma only; a value
            // without a comma gives no reason.
            contractApprovalRespDto.setRejectUserName(split[0]);
            contractApprovalRespDto.setRejectReason(split.length > 1 ? split[1] : null);
        }
        log.info("getContractApprovalRespDto--return :{}", contractApprovalRespDto);

        return contractApprovalRespDto;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Boolean revoke(Long businessId) {
        TokenUser tokenUser = getTokenUser();
        ClosureInfo closureInfo = closureInfoMapper.selectById(businessId);
        Asserts.fail(ObjectUtil.isEmpty(closureInfo), "ERROR-结案不存在");
        // Only a closure currently in approval can be withdrawn. Any other status aborts before
        // any callback or workflow call.
        Asserts.fail(!ClosureStatusEnum.CLOSURING.getCode().equals(closureInfo.getStatus()),
                "ERROR-结案状态错误, 请刷新页面后进行操作");
        TaskDTO taskDTO = null;
        if (ClosureTypeEnum.KA_CONTRACT.getCode().equals(closureInfo.getClosureType())) {
            taskDTO = new TaskDTO("CLOSURE_CONTRACT", businessId);
        }
        if (ClosureTypeEnum.DT_REBATE.getCode().equals(closureInfo.getClosureType())) {
            taskDTO = new TaskDTO("CLOSURE_REBATE", businessId);
        }
        // Builds the same payload as contractInfoSubmit: non-material splits with their material
        // splits nested under the key formed by item id and expense month.
        if(ClosureTypeEnum.ACTIVITY.getCode().equals(closureInfo.getClosureType())){
            taskDTO = new TaskDTO("CLOSURE_ACTIVITY", businessId);
            List<ActivityClosureDTO> activityList = new ArrayList<>();
            List<ClosureActivityItem> items = closureActivityItemMapper.selectList(Wrappers.<ClosureActivityItem>lambdaQuery().eq(ClosureActivityItem::getClosureId, businessId));
            Map<Long, ClosureActivityItem> itemMap = items.stream().collect(Collectors.toMap(ClosureActivityItem::getId, Function.identity(), (v1, v2) -> v1));
            List<ClosureActivitySplit> splits = closureActivitySplitMapper.selectList(Wrappers.<ClosureActivitySplit>lambdaQuery().eq(ClosureActivitySplit::getClosureId, businessId));
            if (CollUtil.isNotEmpty(splits)) {
                Map<String, List<ClosureActivitySplit>> listMap = splits.stream().filter(item1 ->
                                ActivityClosureSplitTypeEnum.MATERIAL.getType().equals(item1.getSplitType())
                        )
                        .collect(Collectors.groupingBy(item1 -> "" + item1.getClosureItemId() + item1.getExpenseMonth()));
                for (ClosureActivitySplit split : splits) {
                    if (ActivityClosureSplitTypeEnum.MATERIAL.getType().equals(split.getSplitType())) {
                        continue;
                    }
                    ClosureActivityItem item = itemMap.get(split.getClosureItemId());
                    ActivityClosureDTO closureDTO = new ActivityClosureDTO();
                    closureDTO.setActivityItemCode(item.getActivityItemCode());
                    closureDTO.setExpenseYearMonth(split.getExpenseMonth());
                    closureDTO.setClosureWithTaxAmount(split.getClosureWithTaxAmount());
                    closureDTO.setClosureWithoutTaxAmount(split.getClosureWithoutTaxAmount());
                    closureDTO.setIsFinal(item.getIsFinal());
                    List<ClosureActivitySplit> splitList = listMap.get(String.valueOf(item.getId()) + split.getExpenseMonth());
                    if (CollUtil.isNotEmpty(splitList)) {
                        List<ActivityClosureDTO.SplitListDTO> splitList2 = new ArrayList<>();
                        for (ClosureActivitySplit listDTO : splitList) {
                            ActivityClosureDTO.SplitListDTO dto1 = new ActivityClosureDTO.SplitListDTO();
                            dto1.setActivityItemCode(item.getActivityItemCode());
                            dto1.setExpenseYearMonth(listDTO.getExpenseMonth());
                            dto1.setMaterialCode(listDTO.getMaterialCode());
                            dto1.setMaterialSeriesCode(listDTO.getMaterialSeriesType());
                            dto1.setClosureWithoutTaxAmount(listDTO.getClosureWithoutTaxAmount());
                            dto1.setClosureWithTaxAmount(listDTO.getClosureWithTaxAmount());
                            splitList2.add(dto1);
                        }
                        closureDTO.setSplitList(splitList2);
                    }
                    activityList.add(closureDTO);
                }
                // The "revoke" action marks this callback as a withdrawal; the activity service
                // receives the same amounts it got on "apply".
                Boolean callback = activityClientApi.activityClosureCallback(activityList, "revoke");
                log.info("活动结案审批通过回调activity处理完成:" + callback);
            }
        }
        //撤回流程
        taskDTO.setNodeName("撤回申请");
        // The workflow's revoke result is only logged; the header is reset to OPEN whatever it
        // returns.
        Boolean revoke = workflowUtil.revoke(taskDTO);
        log.info("revoke--return :{}", revoke);
        closureInfo.setStatus(ClosureStatusEnum.OPEN.getCode());
        // updateById writes the whole entity with OPEN status and the current user as operator.
        closureInfoMapper.updateById(closureInfo, tokenUser);
        // KA contract and DT rebate get the same accrual reset; activity closures have no accrual
        // rows.
        if (ClosureTypeEnum.KA_CONTRACT.getCode().equals(closureInfo.getClosureType())) {
            updateAccrualStatus(businessId, ContractClosureStatusEnum.OPEN.getCode());
        }
        if (ClosureTypeEnum.DT_REBATE.getCode().equals(closureInfo.getClosureType())) {
            updateAccrualStatus(businessId, ContractClosureStatusEnum.OPEN.getCode());
        }
        return true;
    }

    @Override
    public Map<String,BigDecimal> approvalListTotalAmount(ContractClosureApprovalQuery dto) {
        FlowTaskInfoPageDto flowTaskInfoPageDto = buildFlowTaskInfoPageDto(dto);
        return FeignUtil.data(fcClient.approvalListTotalAmount(flowTaskInfoPageDto));
    }

    @Override
    public void exportApprovalList(ContractClosureApprovalQuery dto, HttpServletResponse response) {
            try {
            FlowTaskInfoPageDto pageDto = buildFlowTaskInfoPageDto(dto);
            List<FlowTaskDuePageDto> pageDtoList = FeignUtil.data(fcClient.getPendingBusinessExts(pageDto));
            if (CollUtil.isEmpty(pageDtoList)) {
                // This failure is thrown inside the try, so it ends up in the catch block below
                // and is rethrown there with the same message.
                Asserts.fail("ERROR-暂无数据需要导出!");
            }
            // The same closure can have several pending tasks; keys are deduplicated and extMap
            // keeps the first task per key.
            List<Long> businessKeys = pageDtoList.stream().map(FlowTaskDuePageDto::getBusinessKey).distinct().collect(Collectors.toList());
            Map<Long, FlowTaskDuePageDto> extMap = pageDtoList.stream().collect(Collectors.toMap(FlowTaskDuePageDto::getBusinessKey, Function.identity(), (v1, v2) -> v1));
            BiMap<Long, String> buNameMap = businessZoneProperties.getBuNameMap();

            // 处理活动结案数据
            List<ClosureActivityApprovalListExportVO> activityExportList = processActivityClosureData(businessKeys, extMap, buNameMap);

            // 处理年度合同数据
            List<ClosureKaContractApprovalListExportVO> contractExportList = processKaContractClosureData(businessKeys, extMap, buNameMap);

            // 处理经销商返利数据
            List<ClosureDtRebateApprovalListExportVO> rebateExportList = processDtRebateClosureData(businessKeys, extMap, buNameMap);

            // 导出Excel
            exportToExcel(response, activityExportList, contractExportList, rebateExportList);

        } catch (Exception e) {
            log.error("导出结案审批列表失败：", e);
            // A failure while writing the file is also reported as "no data to export". The
            // original exception can only be seen in the log.
            Asserts.fail("ERROR-暂无数据需要导出!");
        }

    }

    /**
     * 处理活动结案数据
     */
    private List<ClosureActivityApprovalListExportVO> processActivityClosureData(
            List<Long> businessKeys,
            Map<Long, FlowTaskDuePageDto> extMap,
            BiMap<Long, String> buNameMap) {

        // The mapper returns one row per closure detail, so one closure id can appear on several
        // rows. The amounts are therefore summed per distinct item further down.
        List<ClosureActivityApprovalListExportVO> exportList = closureInfoMapper.getActivityClosurePendingBusinessData(businessKeys);
        if (CollUtil.isEmpty(exportList)) {
            return Collections.emptyList();
        }

        // Both dictionaries are loaded once per export and not once per row.
        Map<String, String> materialRangTypeMap = dictUtil.getValueNameMap("material_range_type");
        Map<String, String> activityMechanismMap = dictUtil.getValueNameMap("activity_mechanism");
        // Rows are grouped by closure id so that each row can carry the totals of its whole
        // closure.
        Map<Long, List<ClosureActivityApprovalListExportVO>> groupedByIdMap = exportList.stream()
                .collect(Collectors.groupingBy(ClosureActivityApprovalListExportVO::getId));

        exportList.forEach(item -> {
            // 设置驳回信息
            FlowTaskDuePageDto flowTaskDuePageDto = extMap.get(item.getId());
            // Same "rejecter,reason" split on the first comma as on the approval page.
            if (flowTaskDuePageDto != null && StringUtils.isNotBlank(flowTaskDuePageDto.getExtStringField10())) {
                // Same "rejecter,reason" layout as on the approval page; a value without a comma
                // gives no reason.
                String[] rejectInfo = flowTaskDuePageDto.getExtStringField10().split(",", 2);
                item.setRejectUserName(rejectInfo[0]);
                item.setRejectReason(rejectInfo.length > 1 ? rejectInfo[1] : null);
            }

            // 设置基础信息
            item.setStatusName(ClosureStatusEnum.getNameByCode(item.getStatus()));
            // Activity rows carry a single business zone id, looked up directly; the other sheets
            // decode a bitmap.
            item.setBusinessZoneName(buNameMap.get(item.getBusinessZoneId()));
            // A rate of 0.13 shows as "13%"; see formatBigDecimal.
            item.setTaxRateName(formatBigDecimal(item.getTaxRate(), true));

            // 解析活动项目JSON
            ActivityClosureItemDetailVO detailVO = JSON.parseObject(item.getActivityItemJson(), ActivityClosureItemDetailVO.class);
            // The activity values come from the JSON snapshot stored on the closure row, not from
            // a call to the activity service.
            item.setItemActivityCode(detailVO.getActivityCode());
            item.setItemActivityName(detailVO.getActivityName());
            item.setProjectCode(detailVO.getProjectCode());
            item.setProjectName(detailVO.getProjectName());
            item.setCalculationTypeName(detailVO.getCalculationType());
            item.setActivityMechanismName(activityMechanismMap.get(detailVO.getActivityMechanism()));
            item.setExpenseTypeName(detailVO.getExpenseTypeName());
            item.setActivityTaxRate(detailVO.getActivityTaxRate());
            item.setAmountWithTax(detailVO.getAmountWithTax());
            item.setAmountWithoutTax(detailVO.getAmountWithoutTax());
            item.setCalcSalesBasisName(detailVO.getCalcSalesBasisName());
            item.setRatio(detailVO.getRatio());
            item.setItemPaymentMethodName(detailVO.getPaymentMethodName());

            // 设置日期范围
            if (ObjectUtil.isNotEmpty(detailVO.getActivityStartDate()) && ObjectUtil.isNotEmpty(detailVO.getActivityEndDate())) {
                // The date range is shown only when both ends are present, as "start~end".
                item.setActivityStartAndEndDate(detailVO.getActivityStartDate() + "~" + detailVO.getActivityEndDate());
            }

            // 设置门店信息
            if (StringUtils.isNotBlank(item.getStoreCode()) && StringUtils.isNotBlank(item.getStoreName())) {
                // Shown as "name(code)", and only when both the store name and the store code are
                // non-blank.
                item.setStoreNameAndCode(item.getStoreName() + "(" + item.getStoreCode() + ")");
            }

            // 设置物料规则
            if (StringUtils.isNotBlank(item.getActivityItemMaterialJson())) {
                // The material tag type is shown through the material_range_type dictionary.
                MaterialSelectVO materialSelectVO = JSON.parseObject(item.getActivityItemMaterialJson(), MaterialSelectVO.class);
                item.setMaterialTagType(materialRangTypeMap.get(materialSelectVO.getMaterialTagType()));

                // 构建物料列表（合并各类物料字段）
                List<MaterialListDTO> materialListDTOS = CollUtil.isEmpty(materialSelectVO.getMaterialList()) ? new ArrayList<>() : materialSelectVO.getMaterialList();

                // Codes and names from series ranges, series objects, material objects and tag
                // objects are all added to one list; the tag entries use the tag type as their
                // code.
                if (CollUtil.isNotEmpty(materialSelectVO.getMaterialSeriesRangeList())) {
                    materialSelectVO.getMaterialSeriesRangeList().stream().filter(Objects::nonNull).forEach(dto ->
                                    materialListDTOS.add(new MaterialListDTO(dto.getCode(), dto.getName()))
                            );
                }
                if (CollUtil.isNotEmpty(materialSelectVO.getMaterialList())) {
                    materialListDTOS.addAll(materialSelectVO.getMaterialList());
                }
                if (CollUtil.isNotEmpty(materialSelectVO.getMaterialSeriesRangeObjList())) {
                    materialSelectVO.getMaterialSeriesRangeObjList().forEach(dto ->
                            materialListDTOS.add(new MaterialListDTO(dto.getCode(), dto.getName())));
                }
                if (CollUtil.isNotEmpty(materialSelectVO.getMaterialObjList())) {
                    materialSelectVO.getMaterialObjList().forEach(dto ->
                            materialListDTOS.add(new MaterialListDTO(dto.getMaterialCode(), dto.getMaterialLocalName())));
                }
                if (CollUtil.isNotEmpty(materialSelectVO.getMaterialTagObjList())) {
                    materialSelectVO.getMaterialTagObjList().forEach(dto ->
                            materialListDTOS.add(new MaterialListDTO(dto.getTagType(), dto.getTagName())));
                }

                // Every entry prints as "code(name)", joined with commas; distinct drops entries
                // that MaterialListDTO's equals treats as equal.
                if (CollUtil.isNotEmpty(materialListDTOS)) {
                    item.setMaterialRangeCodeAndName(materialListDTOS.stream().distinct()
                            .map(item1 -> item1.getCode() + "(" + item1.getName() + ")")
                            .collect(Collectors.joining(",")));
                }
            }

            // 计算金额相关字段
            calculateClosureAmount(item, groupedByIdMap.get(item.getId()));
            // This column takes the store-level without-tax amount, while the closure totals above
            // cover the whole closure.
            item.setThisClosureWithoutTaxAmount(item.getStoreAmountWithoutTax());

            // 设置行号
            String closureRowNum = item.getClosureRowNum();
            // The closure code prefix is cut off, so "CL05-002" with code "CL05" leaves "-002". A
            // row number that does not start with the code leaves rowNum unset.
            if (StringUtils.isNotBlank(closureRowNum) && closureRowNum.startsWith(item.getClosureCode())) {
                item.setRowNum(closureRowNum.substring(item.getClosureCode().length()));
            }
        });

        return exportList;
    }

    /**
     * 计算结案金额
     */
    private void calculateClosureAmount(ClosureActivityApprovalListExportVO item, List<ClosureActivityApprovalListExportVO> items) {
        // Keeps one row per closureItemId, the first one met, before summing, so an item repeated
        // across store rows is counted once. Item 7 on two rows at 50.00 plus item 8 at 30.00
        // gives 80.00. An empty or null group leaves the totals unset.
        if (CollUtil.isNotEmpty(items)) {
            List<ClosureActivityApprovalListExportVO> distinctItems = items.stream()
                    .collect(Collectors.collectingAndThen(
                            Collectors.toMap(ClosureActivityApprovalListExportVO::getClosureItemId, Function.identity(), (existing, replacement) -> existing),
                            map -> new ArrayList<>(map.values())
                    ));


            BigDecimal closureAmountWithTax = distinctItems.stream()
                    .map(ClosureActivityApprovalListExportVO::getItemClosureWithTaxAmount)
                    .reduce(BigDecimal.ZERO, BigDecimal::add);
            BigDecimal closureAmountWithoutTax = distinctItems.stream()
                    .map(ClosureActivityApprovalListExportVO::getItemClosureWithoutTaxAmount)
                    .reduce(BigDecimal.ZERO, BigDecimal::add);

            item.setClosureWithTaxAmount(closureAmountWithTax);
            item.setClosureWithoutTaxAmount(closureAmountWithoutTax);

        }
    }

    /**
     * 处理年度合同数据
     */
    private List<ClosureKaContractApprovalListExportVO> processKaContractClosureData(
            List<Long> businessKeys,
            Map<Long, FlowTaskDuePageDto> extMap,
            BiMap<Long, String> buNameMap) {

        // Fills in the KA contract sheet rows. Customer names, expense type names, dictionary
        // names and the tax-inclusion setting are each fetched once for the whole list and then
        // applied row by row.
        List<ClosureKaContractApprovalListExportVO> exportList = closureInfoMapper.getKaContractClosurePendingBusinessData(businessKeys);

        if (CollUtil.isEmpty(exportList)) {
            return exportList;
        }

        // One closure can have several item rows; this grouping is used to compute per-closure
        // totals over distinct items.
        Map<Long, List<ClosureKaContractApprovalListExportVO>> kaContractMap = exportList.stream().collect(Collectors.groupingBy(ClosureKaContractApprovalListExportVO::getId));
        List<CustomerVO> customerVOS = FeignUtil.data(customerRelatedClient.queryCustomerByCode(exportList.stream().map(ClosureKaContractApprovalListExportVO::getSoldToCode).distinct().collect(Collectors.toList())));

        List<String> expenseCodes = exportList.stream().map(ClosureKaContractApprovalListExportVO::getExpenseTypeCode).distinct().collect(Collectors.toList());
        List<ExpenseVO> expenseVOS = FeignUtil.data(expenseRelatedClient.getExpenseTypeByCodes(expenseCodes));

        Map<String, String> expenseMap = expenseVOS.stream().collect(Collectors.toMap(ExpenseVO::getExpenseCode, ExpenseVO::getExpenseName, (v1, v2) -> v1));
        // Customers without a local name are dropped before the map is built, so their rows get a
        // null sold-to name.
        Map<String, String> customerMap = customerVOS.stream().filter(item -> item.getSoldToLocalName() != null)
                .collect(Collectors.toMap(CustomerVO::getSoldToCode, CustomerVO::getSoldToLocalName, (v1, v2) -> v1));

        // All five dictionaries come back in one call, keyed by their type codes (see the
        // constants).
        Map<String, Map<String, String>> kaContractDictMaps = dictUtil.getValueNameMapMay(Arrays.asList(CALC_TYPE, CONTRACT_DEDUCTION_FREQUENCY, CONTRACT_CALCULATE_BASE, CALCULATION_CONDITION, PAYMENT_METHOD));
        Map<String, String> calcTypeMap = kaContractDictMaps.get(CALC_TYPE);
        Map<String, String> contractDeductionFrequencyMap = kaContractDictMaps.get(CONTRACT_DEDUCTION_FREQUENCY);
        Map<String, String> contractCalculateBaseMap = kaContractDictMaps.get(CONTRACT_CALCULATE_BASE);
        Map<String, String> calculationConditionMap = kaContractDictMaps.get(CALCULATION_CONDITION);
        Map<String, String> paymentMethodMap = kaContractDictMaps.get(PAYMENT_METHOD);

        // The system parameter decides which item amount is shown. "0" shows the without-tax
        // amount and "1" the with-tax amount, compared ignoring case. Any other value leaves
        // itemClosureAmount as loaded.
        String  isHaveTax=FeignUtil.data(sysClient.getParamValueByCode("setAmountIncludesTax"));

        if (CollUtil.isNotEmpty(exportList)) {

            for (ClosureKaContractApprovalListExportVO vo : exportList) {
                // 设置驳回信息
                FlowTaskDuePageDto flowTaskDuePageDto = extMap.get(vo.getId());
                if (flowTaskDuePageDto != null && StringUtils.isNotBlank(flowTaskDuePageDto.getExtStringField10())) {
                    String[] rejectInfo = flowTaskDuePageDto.getExtStringField10().split(",", 2);
                    vo.setRejectUserName(rejectInfo[0]);
                    vo.setRejectReason(rejectInfo.length > 1 ? rejectInfo[1] : null);
                }
                // 设置基础信息
                vo.setStatusName(ClosureStatusEnum.getNameByCode(vo.getStatus()));
                // The sold-to name is replaced by the customer service's local name, or null when
                // it is not there.
                vo.setSoldToName(customerMap.get(vo.getSoldToCode()));
                // 设置业务区域信息
                List<Long> buIds = BitmapUtils.toPositions(vo.getBusinessZoneBitmap());
                // The zone names from the bitmap are joined without distinct, unlike on the
                // approval page.
                vo.setBusinessZoneName(buIds.stream().map(buNameMap::get).collect(Collectors.joining(",")));

                // 设置费用类型名称
                vo.setExpenseTypeName(expenseMap.get(vo.getExpenseTypeCode()));

                // 设置字典名称
                ContractAccrualJsonDto dto = vo.getContractAccrualJson();
                if (dto != null) {
                    vo.setCalcTypeName(calcTypeMap.get(dto.getCalcType()));
                    vo.setDeductionFrequencyName(contractDeductionFrequencyMap.get(dto.getDeductionFrequency()));
                    vo.setDirectCalcSalesBasisName(contractCalculateBaseMap.get(dto.getDirectCalcSalesBasis()));
                    vo.setCalculationConditionName(calculationConditionMap.get(dto.getCalculationCondition()));
                }

                vo.setItemPaymentMethodName(paymentMethodMap.get(vo.getItemPaymentMethod()));

                if (StringUtils.equalsIgnoreCase(isHaveTax, "0")) {
                    vo.setItemClosureAmount(vo.getItemClosureWithoutTaxAmount());
                } else if (StringUtils.equalsIgnoreCase(isHaveTax, "1")) {
                    vo.setItemClosureAmount(vo.getItemClosureWithTaxAmount());
                }

                // As in calculateClosureAmount, the first row per closureItemId is kept, so an
                // item repeated across rows is summed once.
                List<ClosureKaContractApprovalListExportVO> listExportVOS = kaContractMap.get(vo.getId());
                List<ClosureKaContractApprovalListExportVO> distinctItems = listExportVOS.stream()
                        .collect(Collectors.collectingAndThen(
                                Collectors.toMap(
                                        ClosureKaContractApprovalListExportVO::getClosureItemId,
                                        Function.identity(),
                                        (existing, replacement) -> existing
                                ),
                                map -> new ArrayList<>(map.values())
                        ));


                BigDecimal closureAmountWithTax = distinctItems.stream()
                        .map(ClosureKaContractApprovalListExportVO::getItemClosureWithTaxAmount)
                        .reduce(BigDecimal.ZERO, BigDecimal::add);
                BigDecimal closureAmountWithoutTax = distinctItems.stream()
                        .map(ClosureKaContractApprovalListExportVO::getItemClosureWithoutTaxAmount)
                        .reduce(BigDecimal.ZERO, BigDecimal::add);
                vo.setClosureWithTaxAmount(closureAmountWithTax);
                vo.setClosureWithoutTaxAmount(closureAmountWithoutTax);

                // 设置税率及行号
                vo.setItemTaxRateName(formatBigDecimal(vo.getItemTaxRate(), true));
                // Both the item tax rate and the closure tax rate are shown as percentages with
                // trailing zeros removed.
                vo.setTaxRateName(formatBigDecimal(vo.getTaxRate(), true));
                // The row number is the last dash-separated part of the item code as an integer,
                // so "CL05-003" gives "3". A part that is not numeric throws
                // NumberFormatException, which the export turns into its generic failure.
                if (org.apache.commons.lang3.StringUtils.isNotBlank(vo.getClosureItemCode())) {
                    String closureItemCode = vo.getClosureItemCode();
                    String[] split = closureItemCode.split("-");
                    String s = split[split.length - 1];
                    vo.setRowNum(String.valueOf(Integer.parseInt(s)));
                }
            }
        }
        return exportList;
    }

    /**
     * Fills in the DT rebate sheet rows. Item details come from the contract rebate service,
     * matched first by closure code and then by contract term code. Totals are summed over all
     * rows of the closure; unlike the other sheets, rows are not deduplicated by item.
     */
    private List<ClosureDtRebateApprovalListExportVO> processDtRebateClosureData(
            List<Long> businessKeys,
            Map<Long, FlowTaskDuePageDto> extMap,
            BiMap<Long, String> buNameMap) {

        List<ClosureDtRebateApprovalListExportVO> exportList = closureInfoMapper.getDtRebateClosurePendingBusinessData(businessKeys);
        if (CollUtil.isEmpty(exportList)) {
            return exportList;
        }

        // 按id分组结案项
        Map<Long, List<ClosureDtRebateApprovalListExportVO>> exportMap = exportList.stream()
                .collect(Collectors.groupingBy(ClosureDtRebateApprovalListExportVO::getId));

        // 从合同服务获取返利项数据
        List<String> soldToCodes = exportList.stream().map(ClosureDtRebateApprovalListExportVO::getSoldToCode).distinct().collect(Collectors.toList());
        // One unpaged query asks for all CLOSURING dt_rebate items of the sold-to codes in this
        // export.
        ContractClosureInfoQuery contractClosureInfoQuery = new ContractClosureInfoQuery();
        contractClosureInfoQuery.setStatus(Collections.singletonList(ClosureStatusEnum.CLOSURING.getCode()));
        contractClosureInfoQuery.setKacType("dt_rebate");
        contractClosureInfoQuery.setSoldToCodeList(soldToCodes);
        contractClosureInfoQuery.nonPagination();
        PageResult<ContractClosureInfoVO> rebateItemList = FeignUtil.data(contractRebateClient.pageList(contractClosureInfoQuery));
        Map<String, List<ContractClosureInfoVO>> rebateItemMap = new HashMap<>();
        if (CollUtil.isNotEmpty(rebateItemList.getDatas())) {
             // Results without a closure code are dropped and the rest grouped by closure code.
             // The map stays empty when the service returns no data.
             rebateItemMap = rebateItemList.getDatas().stream().filter(item -> ObjectUtil.isNotEmpty(item.getClosureCode())).collect(Collectors.groupingBy(ContractClosureInfoDto::getClosureCode));
        }

        for (ClosureDtRebateApprovalListExportVO vo : exportList) {
            // 设置驳回信息
            FlowTaskDuePageDto flowTaskDuePageDto = extMap.get(vo.getId());
            if (flowTaskDuePageDto != null && StringUtils.isNotBlank(flowTaskDuePageDto.getExtStringField10())) {
                String[] rejectInfo = flowTaskDuePageDto.getExtStringField10().split(",", 2);
                vo.setRejectUserName(rejectInfo[0]);
                vo.setRejectReason(rejectInfo.length > 1 ? rejectInfo[1] : null);
            }

            // 设置基础信息
            vo.setStatusName(ClosureStatusEnum.getNameByCode(vo.getStatus()));

            // 设置业务区域信息
            List<Long> buIds = BitmapUtils.toPositions(vo.getBusinessZoneBitmap());
            vo.setBusinessZoneName(buIds.stream().map(buNameMap::get).collect(Collectors.joining(",")));

            // 设置税率
            vo.setTaxRateName(formatBigDecimal(vo.getTaxRate(), true));
            // 设置返利项数据
            List<ContractClosureInfoVO> contractClosureInfoVOS = rebateItemMap.get(vo.getClosureCode());
            if (CollUtil.isNotEmpty(contractClosureInfoVOS)){
                contractClosureInfoVOS.forEach(item->{
                    // Only the entry whose term code equals the row's contract term is copied.
                    // When several entries match, the last one wins, because each match overwrites
                    // the fields.
                    if (vo.getContractTermCode().equals(item.getTermsCode())){
                        vo.setItemPaymentMethodName(String.join(",", Optional.ofNullable(item.getPaymentMethodName()).orElse(List.of())));
                        vo.setItemTaxRateName(item.getTaxRateName());
                        vo.setItemKacCode(item.getKacCode());
                        vo.setItemKacName(item.getKacName());
                        vo.setSoldToStatusName(item.getSoldToStatusName());
                        vo.setSoldToName(item.getSoldToName());
                        vo.setPayToCode(item.getPayToCode());
                        vo.setPayToName(item.getPayToName());
                        vo.setCalcTypeName(item.getCalcTypeName());
                        vo.setDeductionFrequencyName(item.getDeductionFrequencyName());
                        vo.setCalculationConditionName(item.getCalculationConditionName());
                        vo.setCalculationTypeName(item.getCalculationTypeName());

                        vo.setThresholdLevelSettings(item.getThresholdLevelSettings());
                        vo.setExpenseTypeCode(item.getExpenseTypeCode());
                        vo.setExpenseTypeName(item.getExpenseTypeName());
                        vo.setFinancialMonth(item.getFinancialMonth());
                        vo.setSalesTargetAmount(item.getSalesTargetAmount());
                        vo.setSalesAmount(item.getSalesAmount());
                        vo.setDataTypeName(item.getDataTypeName());
                        vo.setDirectSupply(formatBigDecimal(item.getDirectSupply(), false));
                        vo.setTs(item.getTs());
                        vo.setIsSigningName(item.getIsSigningName());
                    }
                });

                // The item closure amount and the date range are set only when the rebate service
                // returned entries for this closure code. The amount comes from the row's
                // system-calculated amount.
                vo.setItemClosureAmount(vo.getSystemCalculateAmount());

                // Shown as "start~end"; a missing end appears as the text "null".
                vo.setEffectiveStartAndEndDate(vo.getEffectiveStartTime() + "~" + vo.getEffectiveEndTime());
            }

            // 计算金额
            List<ClosureDtRebateApprovalListExportVO> vos = exportMap.get(vo.getId());
            // Sums every row of the closure, so an item that appears on two rows is counted twice,
            // unlike the KA and activity sheets.
            if (CollUtil.isNotEmpty(vos)) {
                BigDecimal closureAmountWithTax = vos.stream()
                        .map(ClosureDtRebateApprovalListExportVO::getItemClosureWithTaxAmount)
                        .reduce(BigDecimal.ZERO, BigDecimal::add);
                BigDecimal closureAmountWithoutTax = vos.stream()
                        .map(ClosureDtRebateApprovalListExportVO::getItemClosureWithoutTaxAmount)
                        .reduce(BigDecimal.ZERO, BigDecimal::add);
                vo.setClosureWithTaxAmount(closureAmountWithTax);
                vo.setClosureAmountWithoutTax(closureAmountWithoutTax);
            }

            // 设置行号
            if (StringUtils.isNotBlank(vo.getClosureItemCode())) {
                // Same row-number rule as the KA sheet: the last dash-separated part is parsed as
                // an integer.
                String closureItemCode = vo.getClosureItemCode();
                String[] split = closureItemCode.split("-");
                String s = split[split.length - 1];
                vo.setRowNum(String.valueOf(Integer.parseInt(s)));
            }
        }

        return exportList;
    }

    /**
     * 导出到Excel
     */
    private void exportToExcel(HttpServletResponse response,
                               List<ClosureActivityApprovalListExportVO> activityList,
                               List<ClosureKaContractApprovalListExportVO> contractList,
                               List<ClosureDtRebateApprovalListExportVO> rebateList) throws IOException {

        // Headers must be set before the output stream is opened and written to.
        setExcelResponseHeaders(response);

        // Closing the writer at the end of the try block completes the workbook on the response
        // stream.
        try (ExcelWriter excelWriter = EasyExcel.write(response.getOutputStream()).build()) {

            // 创建三个sheet
            com.alibaba.excel.write.metadata.WriteSheet activitySheet = EasyExcel.writerSheet(0, "活动结案")
                    .head(ClosureActivityApprovalListExportVO.class)
                    .useDefaultStyle(false)
                    .registerConverter(new LocalDateConverter())
                    .registerWriteHandler(new LongestMatchColumnWidthStyleStrategy())
                    .registerWriteHandler(MyCellStyleStrategy.getStyleStrategy())
                    .build();

            // Sheet 1 uses the same converter and style handlers as sheet 0, with the KA contract
            // export columns.
            com.alibaba.excel.write.metadata.WriteSheet contractSheet = EasyExcel.writerSheet(1, "年度合同")
                    .head(ClosureKaContractApprovalListExportVO.class)
                    .useDefaultStyle(false)
                    .registerConverter(new LocalDateConverter())
                    .registerWriteHandler(new LongestMatchColumnWidthStyleStrategy())
                    .registerWriteHandler(MyCellStyleStrategy.getStyleStrategy())
                    .build();

            // Sheet 2 holds the dealer conditional rebate rows and has its own column set.
            com.alibaba.excel.write.metadata.WriteSheet rebateSheet = EasyExcel.writerSheet(2, "经销商条件返利")
                    .head(ClosureDtRebateApprovalListExportVO.class)
                    .useDefaultStyle(false)
                    .registerConverter(new LocalDateConverter())
                    .registerWriteHandler(new LongestMatchColumnWidthStyleStrategy())
                    .registerWriteHandler(MyCellStyleStrategy.getStyleStrategy())
                    .build();

            // 写入数据
            if (CollUtil.isNotEmpty(activityList)) {
                // Empty lists are not written, so only the sheets that have data are filled.
                excelWriter.write(activityList, activitySheet);
            }
            if (CollUtil.isNotEmpty(contractList)) {
                excelWriter.write(contractList, contractSheet);
            }
            if (CollUtil.isNotEmpty(rebateList)) {
                excelWriter.write(rebateList, rebateSheet);
            }
        }
    }

    /**
     * 设置Excel响应头
     */
    private void setExcelResponseHeaders(HttpServletResponse response) {
        // The file name is URL-encoded as UTF-8 for the Content-disposition header.
        response.setContentType("application/vnd.ms-excel");
        response.setCharacterEncoding("utf-8");
        // URLEncoder turns spaces into '+', which a browser would keep in the file name; replacing
        // them with %20 keeps them as spaces.
        String encodedFileName = URLEncoder.encode("结案批量导出", StandardCharsets.UTF_8)
                .replaceAll("\\+", "%20");
        response.setHeader("Content-disposition", "attachment;filename=" + encodedFileName + ".xlsx");
    }

    /**
     * Builds the flow-task filter for the total-amount query and the export. It matches
     * approvalPage in its type, extension-field, date and sort handling. It differs by filtering
     * on the current user as assignee, by taking the business zone from the request context
     * instead of the query, and by having no reject flag filter. Like approvalPage it moves the
     * query's end date forward one day in place.
     */
    private FlowTaskInfoPageDto buildFlowTaskInfoPageDto(ContractClosureApprovalQuery dto) {

        // 设置  结束时间
        if (dto.getEndDate() != null) {
            // Calling this twice on the same query object would move the end date forward twice.
            dto.setEndDate(dto.getEndDate().plusDays(1));
        }

        // 结案类型
        List<String> closureTypes = dto.getClosureType();

        List<String> businessTypeList = new ArrayList<>();
        if (CollectionUtils.isEmpty(closureTypes)) {
            businessTypeList.addAll(List.of(
                    "CLOSURE_REBATE",
                    "CLOSURE_CONTRACT",
                    "CLOSURE_ACTIVITY"
            ));
        }
        if (!CollectionUtils.isEmpty(closureTypes)) {
            for (String closureType : closureTypes) {
                if (ClosureTypeEnum.KA_CONTRACT.getCode().equals(closureType)) {
                    businessTypeList.addAll(List.of(
                            "CLOSURE_CONTRACT"
                    ));
                }
                if (ClosureTypeEnum.DT_REBATE.getCode().equals(closureType)) {
                    businessTypeList.addAll(List.of(
                            "CLOSURE_REBATE"
                    ));
                }
                if (ClosureTypeEnum.ACTIVITY.getCode().equals(closureType)) {
                    businessTypeList.addAll(List.of(
                            "CLOSURE_ACTIVITY"
                    ));
                }
            }
        }


        //业务区域过滤
        Long requestBusinessZoneId = ServiceContext.getContext().getRequestBusinessZoneId();
        // The zone comes from the service context of the request and is a single id, not the
        // query's zone list.
        TokenUser tokenUser = getTokenUser();

        // The builder is created with no settings; every filter is set on the built DTO below.
        FlowTaskInfoPageDto.FlowTaskInfoListDtoBuilder builder = FlowTaskInfoPageDto.FlowTaskInfoListDtoBuilder.newBuilder();
        FlowTaskInfoPageDto flowTaskInfoPageDto = builder
                .build();

        // Only tasks assigned to the current user are matched, and the flow project codes limit
        // them to the selected closure business types.
        flowTaskInfoPageDto.setAssigneeUserId(tokenUser.getUserId());
        flowTaskInfoPageDto.setFlowProjectCodes(businessTypeList);

        // 扩展字段
        Optional.ofNullable(dto.getClosureCode()).filter(StringUtils::isNotBlank).ifPresent(flowTaskInfoPageDto::setExtStringField2Like);
        Optional.ofNullable(dto.getClosureType()).filter(CollUtil::isNotEmpty).ifPresent(flowTaskInfoPageDto::setExtStringField4In);
        Optional.ofNullable(dto.getOriginalBusinessCode()).filter(StringUtils::isNotBlank).ifPresent(flowTaskInfoPageDto::setExtStringField5Like);
        Optional.ofNullable(dto.getOriginalBusinessName()).filter(StringUtils::isNotBlank).ifPresent(flowTaskInfoPageDto::setExtStringField6Like);
        Optional.ofNullable(dto.getKeyword()).filter(StringUtils::isNotBlank).ifPresent(flowTaskInfoPageDto::setExtStringField7Like);

        Optional.ofNullable(dto.getApplyUserName()).filter(StringUtils::isNotBlank).ifPresent(flowTaskInfoPageDto::setStarterUserNameLike);


        // The request's business zone filters on the MORE_BU array, as the page query does.
        Optional.ofNullable(requestBusinessZoneId)
                .ifPresent(buId -> {
                    // The zone id is sent as a one-element string list under the MORE_BU key.
                    FlowInstanceExtArrayContainsDto flowInstanceExtArrayContainsDto = new FlowInstanceExtArrayContainsDto();
                    flowInstanceExtArrayContainsDto.setKey(ExtArrayFieldKeyEnum.MORE_BU.getCode());
                    flowInstanceExtArrayContainsDto.setValues(List.of(String.valueOf(buId)));
                    flowTaskInfoPageDto.setExtArrayFieldContains(List.of(flowInstanceExtArrayContainsDto));
                });

        // 起始时间
        if (dto.getStartDate() != null && dto.getEndDate() != null) {

            // As in approvalPage, the range applies only with both dates, and the upper bound is
            // midnight after the original end date.
            flowTaskInfoPageDto.setMinInstanceStartTime(Date.from(
                    dto.getStartDate()
                            .atStartOfDay(ZoneId.systemDefault())
                            .toInstant()));

            flowTaskInfoPageDto.setMaxInstanceStartTime(Date.from(
                    dto.getEndDate()
                            .atStartOfDay(ZoneId.systemDefault())
                            .toInstant()));
        }
        // 替换字段名，转化成 flow服务要求的排序字段名
        if (StringUtils.isNotBlank(dto.getSortField())
                && StringUtils.isNotBlank(dto.getSort())) {
            // "time" maps to the instance start time and "amount" to extLongField2. Other keys set
            // no order.
            String sortField = null;
            if ("time".equals(dto.getSortField())) {
                sortField = "instanceStartTime";
            }
            if ("amount".equals(dto.getSortField())) {
                sortField = "extLongField2";
            }
            if (sortField != null) {
                flowTaskInfoPageDto.setOrderField(sortField);
                flowTaskInfoPageDto.setOrderDirection(dto.getSort());
            }

        } else {
            // 设置默认排序字段  创建时间倒序
            flowTaskInfoPageDto.setOrderField("instanceStartTime");
            flowTaskInfoPageDto.setOrderDirection("DESC");
        }

        // This sets the starter name filter a second time, to the same value as the Optional call
        // above.
        if (StringUtils.isNotBlank(dto.getApplyUserName())) {
            flowTaskInfoPageDto.setStarterUserNameLike(dto.getApplyUserName());
        }
        return flowTaskInfoPageDto;
    }

    // 辅助方法：格式化BigDecimal（添加%符号并去除多余的.0）
    private String formatBigDecimal(BigDecimal bigDecimal, boolean needMultiply) {
        // A null value gives an empty string, not "%".
        if (bigDecimal == null) {
            return "";
        }
        // With needMultiply the value is taken as a fraction, so 0.065 becomes 6.500. Without it
        // the number is shown as it is, so a directSupply of 5 gives "5%".
        BigDecimal multiplied = needMultiply
                ? bigDecimal.multiply(BigDecimal.valueOf(100))
                : bigDecimal;
        // stripTrailingZeros with toPlainString removes the zeros and avoids exponent notation:
        // 6.500 gives "6.5", 13.00 gives "13" and 0.00 gives "0".
        String result = multiplied.stripTrailingZeros().toPlainString();
        if (result.endsWith(".0")) {
            result = result.substring(0, result.length() - 2);
        }
        return result + "%";
    }

}
