/*
 * Serves payment bills and their child rows, which are item lines, clear-prepayment lines and
 * amount splits, on top of the base service's PaymentInfoMapper and current token user. Read paths
 * build page and detail views from the mappers, then fill display fields from enums, the
 * business-zone name map, activity-item master data, batched master-data name lookups and the
 * system user list. splitAmount turns a submitted bill into PaymentAmountSplit rows. It spends
 * each requested amount month by month against the balances still open on source documents. The
 * save methods expect the bill to be stored first: saveItem and saveClearPrepayment hard-delete
 * the bill's existing child rows by its id and then insert the new ones.
 */
package com.renrelin.sip.tpm.payment.domain.info.service;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.map.BiMap;
import cn.hutool.core.util.ObjectUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.renrelin.sip.annotations.IgnoreBuInterceptor;
import com.renrelin.sip.base.entity.EntityImpl;
import com.renrelin.sip.base.service.MyBaseService;
import com.renrelin.sip.config.BusinessZoneProperties;
import com.renrelin.sip.dataCenter.client.MasterDataNameClient;
import com.renrelin.sip.dataCenter.dto.MasterDataNameBatchQueryDTO;
import com.renrelin.sip.dataCenter.dto.MasterDataNameQueryItemDTO;
import com.renrelin.sip.dataCenter.enums.MasterDataNameTypeEnum;
import com.renrelin.sip.dataCenter.vo.MasterDataCodeNameVO;
import com.renrelin.sip.dataCenter.vo.MasterDataNameBatchVO;
import com.renrelin.sip.dataCenter.vo.MasterDataNameGroupVO;
import com.renrelin.sip.dto.TaskDTO;
import com.renrelin.sip.i18n.I18nUtil;
import com.renrelin.sip.model.TokenUser;
import com.renrelin.sip.sys.client.SysClient;
import com.renrelin.sip.tpm.activity.enums.ActivityCategoryEnum;
import com.renrelin.sip.tpm.activity.feign.client.ActivityClient;
import com.renrelin.sip.tpm.activity.vo.ActivityItemMasterDataVO;
import com.renrelin.sip.tpm.payment.constants.SscTpmConstants;
import com.renrelin.sip.tpm.payment.domain.budget.service.PaymentBudgetOccupyDetailService;
import com.renrelin.sip.tpm.payment.domain.businessDetail.service.PaymentBusinessDetailService;
import com.renrelin.sip.tpm.payment.domain.info.entity.PaymentAmountSplit;
import com.renrelin.sip.tpm.payment.domain.info.entity.PaymentClearPrepayment;
import com.renrelin.sip.tpm.payment.domain.info.entity.PaymentInfo;
import com.renrelin.sip.tpm.payment.domain.info.entity.PaymentItem;
import com.renrelin.sip.tpm.payment.domain.info.repository.PaymentAmountSplitMapper;
import com.renrelin.sip.tpm.payment.domain.info.repository.PaymentClearPrepaymentMapper;
import com.renrelin.sip.tpm.payment.domain.info.repository.PaymentInfoMapper;
import com.renrelin.sip.tpm.payment.domain.info.repository.PaymentItemMapper;
import com.renrelin.sip.tpm.payment.domain.info.transition.PaymentInfoTransition;
import com.renrelin.sip.tpm.payment.domain.receive.service.PaymentReceiveDetailService;
import com.renrelin.sip.tpm.payment.dto.PaymentBudgetOccupyDetailDTO;
import com.renrelin.sip.tpm.payment.dto.PaymentClearPrepaymentDTO;
import com.renrelin.sip.tpm.payment.dto.PaymentInfoDTO;
import com.renrelin.sip.tpm.payment.dto.PaymentItemDTO;
import com.renrelin.sip.tpm.payment.dto.PaymentReceiveDetailDTO;
import com.renrelin.sip.tpm.payment.dto.query.PaymentBusinessDetailQuery;
import com.renrelin.sip.tpm.payment.dto.query.PaymentInfoPageQuery;
import com.renrelin.sip.tpm.payment.dto.query.PaymentInfoQuery;
import com.renrelin.sip.tpm.payment.dto.query.PaymentWriteOffPageQuery;
import com.renrelin.sip.tpm.payment.enums.PaymentApprovalStatusEnum;
import com.renrelin.sip.tpm.payment.enums.PaymentBusinessEnum;
import com.renrelin.sip.tpm.payment.enums.PaymentTypeEnum;
import com.renrelin.sip.tpm.payment.vo.PaymentActivityPaidDetailVO;
import com.renrelin.sip.tpm.payment.vo.PaymentAmountSplitVO;
import com.renrelin.sip.tpm.payment.vo.PaymentAmountVO;
import com.renrelin.sip.tpm.payment.vo.PaymentBudgetOccupyDetailVO;
import com.renrelin.sip.tpm.payment.vo.PaymentBusinessDetailVO;
import com.renrelin.sip.tpm.payment.vo.PaymentClearPrepaymentListVO;
import com.renrelin.sip.tpm.payment.vo.PaymentClearPrepaymentVO;
import com.renrelin.sip.tpm.payment.vo.PaymentInfoPageVO;
import com.renrelin.sip.tpm.payment.vo.PaymentInfoVO;
import com.renrelin.sip.tpm.payment.vo.PaymentItemVO;
import com.renrelin.sip.tpm.payment.vo.PaymentReceiveDetailVO;
import com.renrelin.sip.tpm.payment.vo.PaymentWriteOffActivityTypeVO;
import com.renrelin.sip.tpm.payment.vo.PaymentWriteOffPageVO;
import com.renrelin.sip.utils.Asserts;
import com.renrelin.sip.utils.BitmapUtils;
import com.renrelin.sip.utils.FeignUtil;
import com.renrelin.sip.utils.MybatisPlusUtil;

import jakarta.annotation.Resource;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.ImmutablePair;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Because the class extends MyBaseService, baseMapper is the PaymentInfoMapper, and getTokenUser()
 * and log come from the base class.
 */
@Service
public class PaymentInfoServiceImpl extends MyBaseService<PaymentInfoMapper, PaymentInfo> implements PaymentInfoService {

    /**
     * Converts between PaymentInfo entities, DTOs and VOs. Some conversions also take the current
     * TokenUser.
     */
    @Resource
    private PaymentInfoTransition transition;
    @Resource
    private PaymentItemMapper paymentItemMapper;
    @Resource
    private PaymentClearPrepaymentMapper paymentClearPrepaymentMapper;
    /**
     * Supplies the full user list that selectReversalPageList uses to turn applicant ids into
     * names.
     */
    @Resource
    private SysClient sysClient;
    @Resource
    private PaymentAmountSplitMapper paymentAmountSplitMapper;
    @Resource
    private PaymentBusinessDetailService paymentBusinessDetailService;
    @Resource
    private PaymentReceiveDetailService paymentReceiveDetailService;
    @Resource
    private PaymentBudgetOccupyDetailService paymentBudgetOccupyDetailService;

    /**
     * Its buNameMap turns a bill's businessZoneId into the zone name on page rows.
     */
    @Resource
    private BusinessZoneProperties businessZoneProperties;

    /**
     * Batch name lookup for the item master-data codes. A failure there is logged and does not
     * abort the detail view.
     */
    @Resource
    private MasterDataNameClient masterDataNameClient;

    /**
     * Supplies activity-item master data. Its codes replace the codes on activity-linked detail
     * items before names are looked up.
     */
    @Resource
    private ActivityClient activityClient;

    /**
     * Sent as the "url" variable in approval emails.
     */
    @Value("${tpm.login.url}")
    private String tpmUrl;

    /**
     * Each filter applies only when its value is present, so a query with every field null returns
     * all bills. The paymentType field is matched against the paymentMethod column and
     * approvalStatus against the status column.
     */
    @Override
    public List<PaymentInfo> queryList(PaymentInfoQuery query) {
        return baseMapper.selectList(Wrappers.<PaymentInfo>lambdaQuery()
                .eq(ObjectUtil.isNotNull(query.getOriginalPaymentCode()), PaymentInfo::getOriginalPaymentCode, query.getOriginalPaymentCode())
                .eq(ObjectUtil.isNotNull(query.getPaymentType()), PaymentInfo::getPaymentMethod, query.getPaymentType())
                .eq(ObjectUtil.isNotNull(query.getApprovalStatus()), PaymentInfo::getStatus, query.getApprovalStatus())
                .in(CollUtil.isNotEmpty(query.getIdList()), PaymentInfo::getId, query.getIdList())
        );
    }

    /**
     * Works in one of two visibility modes. A KAC or activity code searches everyone's bills
     * through their item lines. Any other query is limited to the current user and the readable
     * hierarchy codes.
     */
    @Override
    public IPage<PaymentInfoPageVO> pageList(PaymentInfoPageQuery dto, List<String> readHierarchyCodeList) {
        //营销中心通过kac编码查询时，查询所有人的
        if (StringUtils.isNotBlank(dto.getKacCode()) || StringUtils.isNotBlank(dto.getActivityCode())) {
            // The cross-user search only shows bills in the statuses counted as effective.
            dto.setEffectiveStatusList(PaymentApprovalStatusEnum.getEffectiveStatusList());
            // Items are matched on whichever of the two codes is filled. Their distinct parent
            // bill ids become the id filter for the page query.
            List<Long> paymentIds = paymentItemMapper.selectList(new LambdaQueryWrapper<PaymentItem>()
                    .eq(StringUtils.isNotBlank(dto.getKacCode()), PaymentItem::getKacCode, dto.getKacCode())
                    .eq(StringUtils.isNotBlank(dto.getActivityCode()), PaymentItem::getActivityCode, dto.getActivityCode())
            ).stream().map(PaymentItem::getPaymentInfoId).distinct().collect(Collectors.toList());
            // When no item matches, an empty page comes back and the bill page query does not run.
            if (CollUtil.isEmpty(paymentIds)) {
                return new Page<>();
            }
            dto.setIdList(paymentIds);
        }
        //其他情况只能看自己创建或申请的
        else {
            // The creator and applicant filters are both set to the current user's id. How they
            // combine is decided by the mapper's page SQL.
            dto.setCreatedUserId(getTokenUser().getUserId());
            dto.setApplyUserId(getTokenUser().getUserId());
            // Ids of bills whose items fall under the hierarchy codes the caller may read. This
            // list is passed on even when it is empty.
            List<Long> paymentIds = paymentItemMapper.queryPaymentInfoIdByHierarchyCode(readHierarchyCodeList);
            dto.setIdList(paymentIds);
        }
        // Builds the MyBatis-Plus page object from the query's paging fields. selectPageList then
        // fills it.
        IPage<PaymentInfo> page = MybatisPlusUtil.startPage(dto);
        page = baseMapper.selectPageList(page, dto);
        IPage<PaymentInfoPageVO> voPage = page.convert(transition::toPageVO);
        BiMap<Long, String> buNameMap = businessZoneProperties.getBuNameMap();
        voPage.getRecords().forEach(paymentInfoPageVO -> {
            // BitmapUtils expands the stored business-zone bitmap into an id list for the UI.
            List<Long> businessZoneIdList = BitmapUtils.toPositions(paymentInfoPageVO.getBusinessZoneBitmap());
            paymentInfoPageVO.setBusinessZoneIdList(businessZoneIdList);
            // The name comes from the bill's single businessZoneId. An id missing from buNameMap
            // leaves the name null.
            paymentInfoPageVO.setBusinessZoneName(buNameMap.get(paymentInfoPageVO.getBusinessZoneId()));
        });

        return voPage;
    }

    @Override
    public IPage<PaymentWriteOffPageVO> writeOffPageList(PaymentWriteOffPageQuery dto) {
        // A null query is replaced by a default one, so paging still gets its defaults.
        PaymentWriteOffPageQuery query = Optional.ofNullable(dto).orElseGet(PaymentWriteOffPageQuery::new);
        IPage<PaymentWriteOffPageVO> page = baseMapper.selectWriteOffPageList(MybatisPlusUtil.startPage(query), query);
        List<PaymentWriteOffPageVO> records = page.getRecords();
        // An empty page is returned as it is, which skips the batched activity-type query.
        if (CollUtil.isEmpty(records)) {
            return page;
        }
        fillWriteOffDisplayFields(records);
        return page;
    }

    /**
     * Loads the activity types for the whole page in one query. Each record then gets its status
     * name, payment method name, operation buttons and activity type fields.
     */
    private void fillWriteOffDisplayFields(List<PaymentWriteOffPageVO> records) {
        Map<Long, LinkedHashSet<String>> paymentActivityTypeMap = buildPaymentActivityTypeMap(records);
        for (PaymentWriteOffPageVO record : records) {
            // The same enum instance supplies both the status label and the button list the record
            // starts with.
            PaymentApprovalStatusEnum paymentApprovalStatusEnum = PaymentApprovalStatusEnum.getByCode(record.getStatus());
            record.setStatusName(paymentApprovalStatusEnum.getMessage());
            record.setPaymentMethodName(PaymentTypeEnum.getMessageByCode(record.getPaymentMethod()));
            LinkedHashSet<String> activityTypes = paymentActivityTypeMap.get(record.getId());
            String operationButton = paymentApprovalStatusEnum.getOperationButton();
            // Compares the current user's id with the record's creator. The flag is passed to the
            // edit and revoke calls of hideButton, while delete is always passed TRUE.
            boolean isCreatedUser = getTokenUser().getUserId().equals(record.getCreatedUserId());
            operationButton = PaymentApprovalStatusEnum.hideButton(operationButton, "edit", isCreatedUser && Boolean.TRUE);
            operationButton = PaymentApprovalStatusEnum.hideButton(operationButton, "delete", Boolean.TRUE);
            operationButton = PaymentApprovalStatusEnum.hideButton(operationButton, "revoke", isCreatedUser && Boolean.TRUE);
            record.setOperationButton(operationButton);
            // Records with no activity types skip only the type fields. Their status names and
            // buttons are already set above.
            if (CollUtil.isEmpty(activityTypes)) {
                continue;
            }
            // Codes are joined in first-seen order, and names are mapped in the same order. For
            // example, codes X,Y give the name of X, then the name of Y.
            record.setActivityTypes(StringUtils.join(activityTypes, ","));
            record.setActivityTypeNames(activityTypes.stream()
                    .map(ActivityCategoryEnum::getMessageByCode)
                    .collect(Collectors.joining(",")));
        }
    }

    private Map<Long, LinkedHashSet<String>> buildPaymentActivityTypeMap(List<PaymentWriteOffPageVO> records) {
        // Only distinct non-null bill ids go to the activity-type query.
        List<Long> paymentInfoIds = records.stream()
                .map(PaymentWriteOffPageVO::getId)
                .filter(Objects::nonNull)
                .distinct()
                .collect(Collectors.toList());
        // No usable ids means no query runs and every record gets no types.
        if (CollUtil.isEmpty(paymentInfoIds)) {
            return Collections.emptyMap();
        }
        List<PaymentWriteOffActivityTypeVO> activityTypeList = baseMapper.selectWriteOffActivityTypes(paymentInfoIds);
        Map<Long, LinkedHashSet<String>> resultMap = new HashMap<>();
        for (PaymentWriteOffActivityTypeVO activityTypeVO : CollUtil.emptyIfNull(activityTypeList)) {
            // Rows without a bill id or with a blank type are ignored.
            if (activityTypeVO == null || activityTypeVO.getPaymentInfoId() == null
                    || StringUtils.isBlank(activityTypeVO.getActivityType())) {
                continue;
            }
            // The LinkedHashSet removes repeats per bill and keeps query order. Rows (1,X), (1,Y),
            // (1,X) give 1 → [X, Y].
            resultMap.computeIfAbsent(activityTypeVO.getPaymentInfoId(), key -> new LinkedHashSet<>())
                    .add(activityTypeVO.getActivityType());
        }
        return resultMap;
    }

    /**
     * 批量回填核销详情明细主数据名称。
     */
    private void fillDetailItemMasterDataNames(List<PaymentItemVO> itemList) {
        // Fills item codes from activity master data first, then resolves every code type in one
        // batched remote call. Items are changed in place.
        if (CollUtil.isEmpty(itemList)) {
            return;
        }
        // Must run before the query is built, because it can replace budget owner, channel, budget
        // type, commitment item and expense type codes. Those codes then need names. It is outside
        // the try block, so its failures reach the caller.
        fillDetailItemActivityMasterDataCodes(itemList);
        MasterDataNameBatchQueryDTO queryDTO = buildDetailMasterDataQuery(itemList);
        // When no item has any code, the name service is not called.
        if (CollUtil.isEmpty(queryDTO.getItems())) {
            return;
        }
        // A failing name lookup is only logged. Items keep the names they already had, including
        // any expense type name copied from an activity item.
        try {
            MasterDataNameBatchVO batchVO = FeignUtil.data(masterDataNameClient.batchQueryNames(queryDTO));
            Map<MasterDataNameTypeEnum, Map<String, String>> masterDataNameMap = toMasterDataNameMap(batchVO);
            for (PaymentItemVO item : itemList) {
                // resolveName falls back to the existing name when the code is blank, the type
                // group is absent or the code is not in the group. Commitment item uses its code
                // field, getCommitmentItem.
                item.setMaterialSeriesName(resolveName(masterDataNameMap.get(MasterDataNameTypeEnum.MATERIAL_SERIES), item.getMaterialSeriesCode(), item.getMaterialSeriesName()));
                item.setExpenseTypeName(resolveName(masterDataNameMap.get(MasterDataNameTypeEnum.EXPENSE_TYPE), item.getExpenseTypeCode(), item.getExpenseTypeName()));
                item.setHierarchyName(resolveName(masterDataNameMap.get(MasterDataNameTypeEnum.HIERARCHY), item.getHierarchyCode(), item.getHierarchyName()));
                item.setBudgetOwnerName(resolveName(masterDataNameMap.get(MasterDataNameTypeEnum.BUDGET_OWNER), item.getBudgetOwnerCode(), item.getBudgetOwnerName()));
                item.setChannelName(resolveName(masterDataNameMap.get(MasterDataNameTypeEnum.CHANNEL), item.getChannelCode(), item.getChannelName()));
                item.setBudgetTypeName(resolveName(masterDataNameMap.get(MasterDataNameTypeEnum.BUDGET_TYPE), item.getBudgetTypeCode(), item.getBudgetTypeName()));
                item.setCommitmentItemName(resolveName(masterDataNameMap.get(MasterDataNameTypeEnum.COMMITMENT_ITEM), item.getCommitmentItem(), item.getCommitmentItemName()));
            }
        } catch (Exception e) {
            log.error("批量回填核销详情费用明细主数据名称失败", e);
        }
    }

    /**
     * Looks up activity-item master data for the items' distinct activity item codes and copies
     * its codes onto each matching item.
     */
    private void fillDetailItemActivityMasterDataCodes(List<PaymentItemVO> itemList) {
        List<String> activityItemCodes = collectCodes(itemList, PaymentItemDTO::getActivityItemCode);
        if (CollUtil.isEmpty(activityItemCodes)) {
            return;
        }
        // This remote call is not guarded here. An error from it propagates through
        // fillDetailItemMasterDataNames to queryInfoById.
        List<ActivityItemMasterDataVO> activityItemList = FeignUtil.data(activityClient.queryActivityItemMasterDataByCodes(activityItemCodes));
        if (CollUtil.isEmpty(activityItemList)) {
            return;
        }
        // Entries that are null or have blank codes are dropped. For a repeated code the first
        // entry wins.
        Map<String, ActivityItemMasterDataVO> activityItemMap = activityItemList.stream()
                .filter(item -> item != null && StringUtils.isNotBlank(item.getActivityItemCode()))
                .collect(Collectors.toMap(ActivityItemMasterDataVO::getActivityItemCode, Function.identity(), (v1, v2) -> v1));
        for (PaymentItemVO item : itemList) {
            ActivityItemMasterDataVO activityItem = activityItemMap.get(item.getActivityItemCode());
            // Items with no activity item code, or one the service did not return, keep their own
            // codes.
            if (activityItem == null) {
                continue;
            }
            // All six fields are overwritten with the activity item's values, even where those
            // values are null.
            item.setBudgetOwnerCode(activityItem.getBudgetOwnerCode());
            item.setChannelCode(activityItem.getChannelCode());
            item.setBudgetTypeCode(activityItem.getBudgetTypeCode());
            item.setCommitmentItem(activityItem.getCommitmentItem());
            item.setExpenseTypeCode(activityItem.getExpenseTypeCode());
            item.setExpenseTypeName(activityItem.getExpenseTypeName());
        }
    }

    /**
     * Adds one query item for each master-data type that has at least one non-blank code. If no
     * item has any code, the item list comes back empty.
     */
    private MasterDataNameBatchQueryDTO buildDetailMasterDataQuery(List<PaymentItemVO> itemList) {
        List<MasterDataNameQueryItemDTO> items = new ArrayList<>();
        // Getters of PaymentItemDTO and PaymentItemVO are mixed freely here because PaymentItemVO
        // is a subtype of PaymentItemDTO.
        addMasterDataNameQueryItem(items, MasterDataNameTypeEnum.MATERIAL_SERIES, collectCodes(itemList, PaymentItemDTO::getMaterialSeriesCode));
        addMasterDataNameQueryItem(items, MasterDataNameTypeEnum.EXPENSE_TYPE, collectCodes(itemList, PaymentItemVO::getExpenseTypeCode));
        addMasterDataNameQueryItem(items, MasterDataNameTypeEnum.HIERARCHY, collectCodes(itemList, PaymentItemDTO::getHierarchyCode));
        addMasterDataNameQueryItem(items, MasterDataNameTypeEnum.BUDGET_OWNER, collectCodes(itemList, PaymentItemVO::getBudgetOwnerCode));
        addMasterDataNameQueryItem(items, MasterDataNameTypeEnum.CHANNEL, collectCodes(itemList, PaymentItemVO::getChannelCode));
        addMasterDataNameQueryItem(items, MasterDataNameTypeEnum.BUDGET_TYPE, collectCodes(itemList, PaymentItemVO::getBudgetTypeCode));
        addMasterDataNameQueryItem(items, MasterDataNameTypeEnum.COMMITMENT_ITEM, collectCodes(itemList, PaymentItemVO::getCommitmentItem));
        return MasterDataNameBatchQueryDTO.of(items);
    }

    private void addMasterDataNameQueryItem(List<MasterDataNameQueryItemDTO> items, MasterDataNameTypeEnum type, List<String> codes) {
        // Types with no codes are left out rather than sent as empty lists.
        if (CollUtil.isNotEmpty(codes)) {
            items.add(MasterDataNameQueryItemDTO.of(type, codes));
        }
    }

    private List<String> collectCodes(List<PaymentItemVO> itemList, Function<PaymentItemVO, String> codeFunction) {
        // Drops blank codes and keeps the first occurrence of each, in order. For example, [A, "
        // ", A, B] gives [A, B].
        return itemList.stream()
                .map(codeFunction)
                .filter(StringUtils::isNotBlank)
                .distinct()
                .collect(Collectors.toList());
    }

    private Map<MasterDataNameTypeEnum, Map<String, String>> toMasterDataNameMap(MasterDataNameBatchVO batchVO) {
        // A null response or one with no groups yields an empty map. resolveName then keeps every
        // default name.
        if (batchVO == null || CollUtil.isEmpty(batchVO.getGroups())) {
            return Collections.emptyMap();
        }
        // Groups without a type are skipped. If a type appears twice, the first group is kept.
        return batchVO.getGroups().stream()
                .filter(group -> group != null && group.getType() != null)
                .collect(Collectors.toMap(MasterDataNameGroupVO::getType, this::toCodeNameMap, (v1, v2) -> v1));
    }

    private Map<String, String> toCodeNameMap(MasterDataNameGroupVO groupVO) {
        // Values with blank codes are skipped. A repeated code keeps its first name.
        if (groupVO == null || CollUtil.isEmpty(groupVO.getValues())) {
            return Collections.emptyMap();
        }
        return groupVO.getValues().stream()
                .filter(item -> item != null && StringUtils.isNotBlank(item.getCode()))
                .collect(Collectors.toMap(MasterDataCodeNameVO::getCode, MasterDataCodeNameVO::getName, (v1, v2) -> v1));
    }

    /**
     * For example, map {E1 → Travel}: code E1 gives Travel, code E2 gives the default, and a blank
     * code gives the default without looking at the map.
     */
    private String resolveName(Map<String, String> nameMap, String code, String defaultName) {
        if (StringUtils.isBlank(code) || nameMap == null) {
            return defaultName;
        }
        return nameMap.getOrDefault(code, defaultName);
    }

    /**
     * The items come back without an order clause. Which rate counts as first therefore depends on
     * the row order the database returns.
     */
    @Override
    public Map<Long, BigDecimal> selectPaymentTaxRate(List<Long> paymentIds) {
        // One rate per bill: the first item with a tax rate is kept and other items' rates are ignored.
        return paymentItemMapper.selectList(new LambdaQueryWrapper<PaymentItem>().in(PaymentItem::getPaymentInfoId, paymentIds)).stream()
                .filter(item -> ObjectUtil.isNotNull(item.getTaxRate()))
                .collect(Collectors.toMap(PaymentItem::getPaymentInfoId, PaymentItem::getTaxRate, (v1, v2) -> v1));
    }

    @IgnoreBuInterceptor
    @Override
    public PaymentInfoVO queryInfoById(Long id) {
        // Stays null when no bill has this id, and null is what callers get.
        PaymentInfoVO vo = null;
        TokenUser tokenUser = getTokenUser();
        PaymentInfo paymentInfo = baseMapper.selectInfoById(id);
        if (paymentInfo != null) {
            // A bill holding itemInfo is built from that stored snapshot. Otherwise its details
            // come from the item table and the receive detail service.
            if (paymentInfo.getItemInfo() != null) {
                vo = transition.toTempVO(paymentInfo);
                // CONTRACT bills read the snapshot's contract list, and every other type reads its
                // activity list.
                List<PaymentItemDTO> paymentItemList = StringUtils.equals(paymentInfo.getBusinessType(), PaymentBusinessEnum.CONTRACT.getCode())
                        ? paymentInfo.getItemInfo().getContractDetailList() : paymentInfo.getItemInfo().getActivityDetailList();
                if (CollUtil.isNotEmpty(paymentItemList)) {
                    List<PaymentItemVO> itemVOList = paymentItemList.stream().map(transition::toTempItemVO).collect(Collectors.toList());
                    // Names are resolved on the VO copies, so the stored snapshot is not changed.
                    fillDetailItemMasterDataNames(itemVOList);
                    if (StringUtils.equals(paymentInfo.getBusinessType(), PaymentBusinessEnum.ACTIVITY.getCode())) {
                        vo.setActivityDetailList(itemVOList);
                    } else {
                        vo.setContractDetailList(itemVOList);
                    }
                }
                // Receive lines from the snapshot are turned into VOs by property copying.
                if (CollUtil.isNotEmpty(paymentInfo.getItemInfo().getReceiveInfoList())) {
                    vo.setReceiveInfoList(paymentInfo.getItemInfo().getReceiveInfoList().stream().map(this::toReceiveDetailVO).collect(Collectors.toList()));
                }
            } else {
                // Builds the VO from the entity and the current user.
                vo = transition.toVO(paymentInfo, tokenUser);

                // Items are returned in detailIndex order, so detail lines keep their row numbers.
                List<PaymentItem> paymentItems = paymentItemMapper.selectList(Wrappers.<PaymentItem>lambdaQuery()
                        .eq(ObjectUtil.isNotNull(id), PaymentItem::getPaymentInfoId, id)
                        .orderByAsc(PaymentItem::getDetailIndex)
                );
                if (CollUtil.isNotEmpty(paymentItems)) {
                    List<PaymentItemVO> paymentItemVOList = paymentItems.stream().map(transition::toItemVO).collect(Collectors.toList());
                    fillDetailItemMasterDataNames(paymentItemVOList);
                    if (StringUtils.equals(paymentInfo.getBusinessType(), PaymentBusinessEnum.ACTIVITY.getCode())) {
                        vo.setActivityDetailList(paymentItemVOList);
                    } else {
                        vo.setContractDetailList(paymentItemVOList);
                    }
                }
                // Receive info for table-backed bills is loaded by bill id.
                vo.setReceiveInfoList(paymentReceiveDetailService.getVOList(id));
            }
        }
        return vo;
    }

    /**
     * Spring BeanUtils copies the properties whose names and types match from the DTO to a new VO.
     */
    private PaymentReceiveDetailVO toReceiveDetailVO(PaymentReceiveDetailDTO dto) {
        PaymentReceiveDetailVO vo = new PaymentReceiveDetailVO();
        BeanUtils.copyProperties(dto, vo);
        return vo;
    }

    private PaymentBudgetOccupyDetailVO toBudgetOccupyDetailVO(PaymentBudgetOccupyDetailDTO dto) {
        PaymentBudgetOccupyDetailVO vo = new PaymentBudgetOccupyDetailVO();
        BeanUtils.copyProperties(dto, vo);
        return vo;
    }

    /**
     * Each key filters only when it is non-null. saveReceive passes only the code.
     */
    @Override
    public PaymentInfo selectOne(String paymentCode, Long id) {
        return baseMapper.selectOne(Wrappers.<PaymentInfo>lambdaQuery()
                .eq(ObjectUtil.isNotNull(paymentCode), PaymentInfo::getPaymentCode, paymentCode)
                .eq(ObjectUtil.isNotNull(id), PaymentInfo::getId, id));
    }

    /**
     * The entity comes from the DTO and the current user, is stored with saveOrUpdate, and is
     * returned. saveItem and saveClearPrepayment take it to link child rows by its id.
     */
    @Override
    public PaymentInfo save(PaymentInfoDTO dto) {
        TokenUser tokenUser = getTokenUser();
        PaymentInfo paymentInfo = transition.toEntity(dto, tokenUser);
        baseMapper.saveOrUpdate(paymentInfo, getTokenUser());
        return paymentInfo;
    }

    @Override
    public void saveReceive(String paymentInfoCode, LocalDate receiveDate, String receiveUser) {
        // Found by bill code only, and the whole entity is written back with the receive fields
        // changed.
        PaymentInfo paymentInfo = this.selectOne(paymentInfoCode, null);
        paymentInfo.setReceiveDate(receiveDate);
        paymentInfo.setReceiveUser(receiveUser);
        baseMapper.saveOrUpdate(paymentInfo, getTokenUser());
    }

    @Override
    public Boolean updateApprovalStatus(Long id, String approvalStatus) {
        // The entity argument is null, so only the status column named in the update wrapper is
        // set. The result is false when no row has this id.
        return baseMapper.update(null, Wrappers.<PaymentInfo>lambdaUpdate()
                        .eq(PaymentInfo::getId, id)
                        .set(PaymentInfo::getStatus, approvalStatus)) > 0;
    }

    @Override
    public boolean markPushedToSsc(Long id) {
        // Sets only the push flag column, to SscTpmConstants.PUSHED_FLAG. It returns true when a
        // row was updated.
        return baseMapper.update(null, Wrappers.<PaymentInfo>lambdaUpdate()
                        .eq(PaymentInfo::getId, id)
                        .set(PaymentInfo::getPushFlag, SscTpmConstants.PUSHED_FLAG)) > 0;
    }

    @Override
    public boolean delete(Long id) {
        // True only when a row with this id was affected.
        return baseMapper.deleteById(id) > 0;
    }

    /**
     * Runs in one transaction that rolls back on any exception, so a failed save leaves every bill
     * with its old owner.
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public List<Long> workHandover(Long handoverId, String handoverName, Long receiveId, String receiveName) {
        // Looks up the bills the handover user created. Each is reassigned, saved again and its id
        // returned.
        List<PaymentInfo> paymentInfoList = baseMapper.selectList(Wrappers.<PaymentInfo>lambdaQuery()
                .eq(PaymentInfo::getCreatedUserId, handoverId));
        // A user who created no bills gets an empty list and nothing is written.
        if (CollUtil.isEmpty(paymentInfoList)) {
            return Collections.emptyList();
        }
        for (PaymentInfo paymentInfo : paymentInfoList) {
            // Rewrites the creator's id and name to the receiver's.
            if (handoverId.equals(paymentInfo.getCreatedUserId())) {
                paymentInfo.setCreatedUserId(receiveId);
                paymentInfo.setCreatedUserName(receiveName);
            }
            // This saveOrUpdate call is made without the token user, unlike save().
            baseMapper.saveOrUpdate(paymentInfo);
        }
        // Returns the ids of every bill found, in query order.
        return paymentInfoList.stream().map(EntityImpl::getId).collect(Collectors.toList());
    }

    @Override
    public boolean deleteItem(Long paymentInfoId) {
        // Uses the mapper's delete, unlike the realDelete that saveItem uses. True when any item
        // row was affected.
        return paymentItemMapper.delete(Wrappers.<PaymentItem>lambdaQuery()
                .eq(PaymentItem::getPaymentInfoId, paymentInfoId)) > 0;
    }

    /**
     * Replaces a bill's item lines. A null or empty list leaves the bill with no items.
     */
    @Override
    public void saveItem(List<PaymentItemDTO> itemList, PaymentInfo paymentInfo) {
        // Old lines are removed with realDelete before the insert, so saving again replaces lines
        // instead of adding copies. paymentInfo must already have its id.
        paymentItemMapper.realDelete("payment_item", Wrappers.<PaymentItem>lambdaQuery()
                .eq(PaymentItem::getPaymentInfoId, paymentInfo.getId()));
        if (CollUtil.isNotEmpty(itemList)) {
            TokenUser tokenUser = getTokenUser();
            itemList.forEach(item -> {
                PaymentItem paymentItem = transition.toItemEntity(item, paymentInfo, tokenUser);
                paymentItemMapper.saveOrUpdate(paymentItem);
            });
        }
    }

    /**
     * Replaces a bill's clear-prepayment lines in the same way saveItem replaces items.
     */
    @Override
    public void saveClearPrepayment(List<PaymentClearPrepaymentDTO> clearPrepaymentDTOList, PaymentInfo paymentInfo) {
        paymentClearPrepaymentMapper.realDelete("payment_clear_prepayment", Wrappers.<PaymentClearPrepayment>lambdaQuery()
                .eq(PaymentClearPrepayment::getPaymentInfoId, paymentInfo.getId()));
        if (CollUtil.isNotEmpty(clearPrepaymentDTOList)) {
            TokenUser tokenUser = getTokenUser();
            clearPrepaymentDTOList.forEach(item -> {
                PaymentClearPrepayment clearPrepaymentEntity = transition.toClearPrepaymentEntity(item, paymentInfo, tokenUser);
                // Each line takes the bill's business-zone bitmap.
                clearPrepaymentEntity.setBusinessZoneBitmap(paymentInfo.getBusinessZoneBitmap());
                paymentClearPrepaymentMapper.saveOrUpdate(clearPrepaymentEntity);
            });
        }
    }

    @Override
    public List<ImmutablePair<String, Long>> selectInvoiceUsedNum(List<String> invoiceNumList, List<String> statusList) {
        // Passes the invoice numbers and statuses straight to the mapper.
        return baseMapper.selectInvoiceUsedNum(invoiceNumList, statusList);
    }

    @Override
    public boolean deleteSplit(Long paymentInfoId, boolean reaDelete) {
        // The flag chooses between realDelete and the mapper's delete. The result is true when any
        // split row was affected.
        if (reaDelete) {
            return paymentAmountSplitMapper.realDelete("payment_amount_split", Wrappers.<PaymentAmountSplit>lambdaQuery()
                    .eq(PaymentAmountSplit::getPaymentInfoId, paymentInfoId)) > 0;

        }
        return paymentAmountSplitMapper.delete(Wrappers.<PaymentAmountSplit>lambdaQuery()
                .eq(PaymentAmountSplit::getPaymentInfoId, paymentInfoId)) > 0;
    }

    /**
     * Builds PaymentAmountSplit rows for a submitted bill in up to two phases. Clear-prepayment
     * lines are spent against the monthly splits of the original prepayment items. Then detail
     * items are spent against the business details still open for payment. Each requested amount
     * is used up month by month, and a leftover balance is handed to Asserts.fail with a shortage
     * message.
     */
    @Override
    public void splitAmount(PaymentInfoVO paymentInfoVO) {
        TokenUser tokenUser = getTokenUser();
        // ACTIVITY bills use the activity detail list, and every other type uses the contract
        // list.
        List<PaymentItemVO> itemVOList = StringUtils.equals(paymentInfoVO.getBusinessType(), PaymentBusinessEnum.ACTIVITY.getCode()) ?
                paymentInfoVO.getActivityDetailList() : paymentInfoVO.getContractDetailList();
        List<PaymentAmountSplit> splitList = new ArrayList<>();
        // The first phase runs only for bills paid by clearing a prepayment.
        if (StringUtils.equals(paymentInfoVO.getPaymentMethod(), PaymentTypeEnum.CLEAR_PREPAYMENT.getCode())) {
            List<PaymentClearPrepaymentVO> clearPrepaymentList = paymentInfoVO.getClearPrepaymentList();
            // These are the original prepayment item codes being cleared.
            List<String> originalPaymentItemCodes = clearPrepaymentList.stream()
                    .map(PaymentClearPrepaymentDTO::getOriginalPaymentItemCode)
                    .collect(Collectors.toList());
            // Existing splits of those items under effective statuses, grouped by the split's
            // payment item code.
            Map<String, List<PaymentAmountSplit>> paymentAmountSplitMap = paymentAmountSplitMapper
                    .selectSplitListBySearch(PaymentApprovalStatusEnum.getEffectiveStatusList(), originalPaymentItemCodes)
                    .stream().collect(Collectors.groupingBy(PaymentAmountSplit::getPaymentItemCode));
            // Amounts already cleared from those items, grouped by the original item code held in
            // paymentClearItemCode.
            Map<String, List<PaymentAmountSplit>> paymentClearPrepaymentMap = paymentClearPrepaymentMapper
                    .selectClearPrepayment(originalPaymentItemCodes)
                    .stream().collect(Collectors.groupingBy(PaymentAmountSplit::getPaymentClearItemCode));
            for (PaymentClearPrepaymentVO clearPrepaymentVO : clearPrepaymentList) {
                BigDecimal applyWithTaxAmount = clearPrepaymentVO.getApplyWithTaxAmount();
                BigDecimal applyWithoutTaxAmount = clearPrepaymentVO.getApplyWithoutTaxAmount();

                String originalPaymentCode = clearPrepaymentVO.getOriginalPaymentItemCode();
                // Sorting by expense month spends the oldest months first.
                List<PaymentAmountSplit> originalPaymentSplitList = paymentAmountSplitMap.get(originalPaymentCode).stream()
                        .sorted(Comparator.comparing(PaymentAmountSplit::getExpenseYearMonth))
                        .collect(Collectors.toList());
                // Maps each month to the amount already cleared from it. If a month repeats, the
                // first row is kept.
                Map<String, PaymentAmountSplit> reversedSplitMap = paymentClearPrepaymentMap
                        .getOrDefault(originalPaymentCode, new ArrayList<>(0))
                        .stream().collect(Collectors.toMap(PaymentAmountSplit::getExpenseYearMonth, Function.identity(), (v1, v2) -> v1));
                for (PaymentAmountSplit originalPayment : originalPaymentSplitList) {
                    PaymentAmountSplit reversedSplit = reversedSplitMap.getOrDefault(originalPayment.getExpenseYearMonth(), null);
                    BigDecimal originalApplyWithTaxAmount = originalPayment.getApplyWithTaxAmount();
                    BigDecimal originalApplyWithoutTaxAmount = originalPayment.getApplyWithoutTaxAmount();
                    // The month's available amount is its original split minus what was already
                    // cleared from it.
                    if (reversedSplit != null) {
                        BigDecimal reversedTaxAmount = reversedSplit.getApplyWithTaxAmount();
                        BigDecimal reversedWithoutTaxAmount = reversedSplit.getApplyWithoutTaxAmount();
                        originalApplyWithTaxAmount = originalApplyWithTaxAmount.subtract(reversedTaxAmount);
                        originalApplyWithoutTaxAmount = originalApplyWithoutTaxAmount.subtract(reversedWithoutTaxAmount);
                    }
                    // Months with nothing left with tax are skipped.
                    if (originalApplyWithTaxAmount.compareTo(BigDecimal.ZERO) <= 0) {
                        continue;
                    }
                    // The split takes the clear line's data and the bill code. Its months, closure
                    // codes and bitmap come from the original split and the bill.
                    PaymentAmountSplit paymentAmountSplit = new PaymentAmountSplit(clearPrepaymentVO, paymentInfoVO.getPaymentCode());
                    paymentAmountSplit.setExpenseYearMonth(originalPayment.getExpenseYearMonth());
                    paymentAmountSplit.setFiscalYearMonth(originalPayment.getFiscalYearMonth());
                    paymentAmountSplit.setClosureCode(originalPayment.getClosureCode());
                    paymentAmountSplit.setClosureItemCode(originalPayment.getClosureItemCode());
                    paymentAmountSplit.setBusinessZoneBitmap(paymentInfoVO.getBusinessZoneBitmap());
                    paymentAmountSplit.setOperationUser(tokenUser, true);
                    // When the month holds less than the amount still requested, the whole month
                    // is used and the request shrinks. For example, a request of 300 against
                    // January 100 and February 500 takes 100 from January. It then takes the
                    // remaining 200 from February and stops.
                    if (originalApplyWithTaxAmount.compareTo(applyWithTaxAmount) < 0) {
                        if (originalApplyWithTaxAmount.compareTo(applyWithTaxAmount) < 0) {
                            paymentAmountSplit.setApplyWithTaxAmount(originalApplyWithTaxAmount);
                            paymentAmountSplit.setApplyWithoutTaxAmount(originalApplyWithoutTaxAmount);
                            applyWithTaxAmount = applyWithTaxAmount.subtract(paymentAmountSplit.getApplyWithTaxAmount());
                            applyWithoutTaxAmount = applyWithoutTaxAmount.subtract(paymentAmountSplit.getApplyWithoutTaxAmount());
                            splitList.add(paymentAmountSplit);
                        }
                    } else {
                        // When the month covers what is left, it takes the whole remainder. Both
                        // amounts drop to zero and the walk stops.
                        paymentAmountSplit.setApplyWithTaxAmount(applyWithTaxAmount);
                        paymentAmountSplit.setApplyWithoutTaxAmount(applyWithoutTaxAmount);
                        applyWithTaxAmount = applyWithTaxAmount.subtract(paymentAmountSplit.getApplyWithTaxAmount());
                        applyWithoutTaxAmount = applyWithoutTaxAmount.subtract(paymentAmountSplit.getApplyWithoutTaxAmount());
                        splitList.add(paymentAmountSplit);
                        break;
                    }
                }
                // Asserts.fail is given the condition that a with-tax or without-tax amount of
                // this line is still positive after all months.
                Asserts.fail(applyWithTaxAmount.compareTo(BigDecimal.ZERO) > 0 || applyWithoutTaxAmount.compareTo(BigDecimal.ZERO) > 0, "剩余可冲销金额不足,提交失败!");
            }
            // The first phase's rows are saved now and the list is cleared, so the second phase
            // neither saves them again nor counts them.
            this.saveSplit(splitList);
            splitList.clear();
        }
        if (CollUtil.isNotEmpty(itemVOList)) {
            // Candidate details are grouped by key. Each group is sorted by expense month and then
            // by creation time, so the oldest balances are used first.
            Map<String, List<PaymentBusinessDetailVO>> businessDetailVOMap = this.selectCanPaymentList(itemVOList, paymentInfoVO).stream()
                    .collect(Collectors.groupingBy(PaymentBusinessDetailVO::getKey
                            , Collectors.collectingAndThen(Collectors.toCollection(ArrayList::new)
                                    , list -> list.stream()
                                            .sorted(Comparator.comparing(PaymentBusinessDetailVO::getExpenseYearMonth)
                                                    .thenComparing(PaymentBusinessDetailVO::getCreatedTime))
                                            .collect(Collectors.toList()))));
            // Items are keyed the same way as the details. When two items share a key, only the
            // first is allocated.
            Map<String, PaymentItemVO> itemMap = itemVOList.stream()
                    .collect(Collectors.toMap(PaymentItemVO::getKey, Function.identity(), (v1, v2) -> v1));
            for (Map.Entry<String, PaymentItemVO> itemEntry : itemMap.entrySet()) {
                PaymentItemVO itemVO = itemEntry.getValue();
                List<PaymentBusinessDetailVO> businessDetailList = businessDetailVOMap.getOrDefault(itemEntry.getKey(), null);
                // Asserts.fail is given the condition that the item has no details, or asks more
                // with tax than their remaining with-tax total. The message includes the item's
                // detail index.
                Asserts.fail(businessDetailList == null || itemVO.getApplyWithTaxAmount()
                                .compareTo(businessDetailList.stream().map(PaymentBusinessDetailVO::getRemainingPaymentWithTaxAmount).reduce(BigDecimal.ZERO, BigDecimal::add)) > 0,
                        I18nUtil.getMessage("第") + itemEntry.getValue().getDetailIndex() + I18nUtil.getMessage("行费用明细不存在可核销信息或者本次申请含税金额大于剩余可核销含税金额,请检查!"));
                // Only details whose closure-item amount still has a positive with-tax remainder
                // take part.
                List<PaymentBusinessDetailVO> canPaymentAmountList = businessDetailList.stream()
                        .filter(amount -> amount.getPaymentAmountByClosureItemCode().getRemainTaxAmount().compareTo(BigDecimal.ZERO) > 0)
                        .collect(Collectors.toCollection(ArrayList::new));
                BigDecimal applyWithTaxAmount = itemVO.getApplyWithTaxAmount();
                BigDecimal applyWithoutTaxAmount = itemVO.getApplyWithoutTaxAmount();
                // This is the divisor used to remove tax. A rate of 0.13 gives 1.13.
                BigDecimal taxRate = BigDecimal.ONE.add(itemVO.getTaxRate());
                for (PaymentBusinessDetailVO businessDetail : canPaymentAmountList) {
                    PaymentAmountVO amountVO = businessDetail.getPaymentAmountByClosureItemCode();
                    PaymentAmountSplit paymentAmountSplit = new PaymentAmountSplit(itemVO, paymentInfoVO.getPaymentCode());
                    paymentAmountSplit.setExpenseYearMonth(amountVO.getExpenseYearMonth());
                    paymentAmountSplit.setFiscalYearMonth(amountVO.getFinancialYearMonth());
                    paymentAmountSplit.setClosureCode(businessDetail.getClosureCode());
                    paymentAmountSplit.setClosureItemCode(businessDetail.getClosureItemCode());
                    paymentAmountSplit.setOperationUser(tokenUser, true);
                    // A partial slice takes the detail's whole with-tax remainder. Its without-tax
                    // part is that remainder divided by 1 plus the rate, rounded half up to 2
                    // places. For example, 50.00 at 0.13 gives 44.25.
                    if (amountVO.getRemainTaxAmount().compareTo(applyWithTaxAmount) < 0) {
                        if (amountVO.getRemainTaxAmount().compareTo(applyWithTaxAmount) < 0) {
                            paymentAmountSplit.setApplyWithTaxAmount(amountVO.getRemainTaxAmount());
                            paymentAmountSplit.setApplyWithoutTaxAmount(amountVO.getRemainTaxAmount().divide(taxRate, 2, RoundingMode.HALF_UP));
                            applyWithTaxAmount = applyWithTaxAmount.subtract(paymentAmountSplit.getApplyWithTaxAmount());
                            applyWithoutTaxAmount = applyWithoutTaxAmount.subtract(paymentAmountSplit.getApplyWithoutTaxAmount());
                            splitList.add(paymentAmountSplit);
                        }
                    } else {
                        // The final slice takes both leftover amounts as they are, without
                        // dividing, so the item's without-tax slices add up exactly to its
                        // requested without-tax amount.
                        paymentAmountSplit.setApplyWithTaxAmount(applyWithTaxAmount);
                        paymentAmountSplit.setApplyWithoutTaxAmount(applyWithoutTaxAmount);
                        applyWithTaxAmount = applyWithTaxAmount.subtract(paymentAmountSplit.getApplyWithTaxAmount());
                        applyWithoutTaxAmount = applyWithoutTaxAmount.subtract(paymentAmountSplit.getApplyWithoutTaxAmount());
                        splitList.add(paymentAmountSplit);
                        break;
                    }
                }
                // Asserts.fail is given the condition that the item still has an unallocated
                // with-tax or without-tax amount.
                Asserts.fail(applyWithTaxAmount.compareTo(BigDecimal.ZERO) > 0 || applyWithoutTaxAmount.compareTo(BigDecimal.ZERO) > 0, "剩余可核销金额不足,提交失败!");
            }
            this.saveSplit(splitList);
        }
    }

    @Override
    public List<PaymentClearPrepaymentListVO> selectReversalPageList(String paymentCode) {
        // The mapper returns the reversal lines for this payment code. An empty result skips the
        // user-list call.
        List<PaymentClearPrepaymentListVO> prepaymentListVOList = paymentClearPrepaymentMapper.selectReversalPageList(paymentCode);
        if (CollUtil.isNotEmpty(prepaymentListVOList)) {
            // Keys are user ids as strings. A null name becomes an empty string, and for a
            // repeated id the first user wins.
            Map<String, String> userNameMap = FeignUtil.data(sysClient.allUserList()).stream()
                    .collect(Collectors.toMap(user -> String.valueOf(user.getId()), user -> user.getName() != null ? user.getName() : "", (v1, v2) -> v1));
            prepaymentListVOList.forEach(item -> {
                item.setStatusName(PaymentApprovalStatusEnum.getMessageByCode(item.getStatus()));
                // An applicant not in the user list is shown by their id as text.
                item.setApplyUserName(userNameMap.getOrDefault(String.valueOf(item.getApplyUserId()), String.valueOf(item.getApplyUserId())));
            });
        }
        return prepaymentListVOList;
    }

    @Override
    public List<PaymentItem> selectItemList(LambdaQueryWrapper<PaymentItem> lambdaQueryWrapper) {
        // Runs the caller's wrapper as it is against the item table.
        return paymentItemMapper.selectList(lambdaQueryWrapper);
    }

    private List<PaymentBusinessDetailVO> selectCanPaymentList(List<PaymentItemVO> itemList, PaymentInfoVO paymentInfoVO) {
        String paymentMethod = paymentInfoVO.getPaymentMethod();
        // Clear-prepayment bills look up business details as if they were prepayments.
        if (StringUtils.equals(PaymentTypeEnum.CLEAR_PREPAYMENT.getCode(), paymentInfoVO.getPaymentMethod())) {
            paymentMethod = PaymentTypeEnum.PREPAYMENT.getCode();
        }

        List<PaymentBusinessDetailQuery> queryList = new ArrayList<>();

        // Builds one business-detail query per item, all with the same payment method.
        for (PaymentItemVO item : itemList) {
            queryList.add(new PaymentBusinessDetailQuery(item, paymentMethod));
        }

        List<PaymentBusinessDetailVO> businessDetailList = paymentBusinessDetailService.getBusinessDetailList(paymentInfoVO.getBusinessType(), queryList);

        // Asserts.fail is given the empty-result condition, with a message that no valid detail
        // was found.
        Asserts.fail(CollUtil.isEmpty(businessDetailList), "未查询到有效可核销信息;");

        return businessDetailList;
    }

    /**
     * Writes the rows one at a time with saveOrUpdate. A null or empty list writes nothing.
     */
    private void saveSplit(List<PaymentAmountSplit> splitList) {
        if (CollUtil.isNotEmpty(splitList)) {
            splitList.forEach(item -> paymentAmountSplitMapper.saveOrUpdate(item));
        }
    }

    /**
     * The bill code and activity item codes go to the mapper together with the activity business
     * type and the effective statuses.
     */
    @Override
    public List<PaymentActivityPaidDetailVO> queryActivityPaymentList(String paymentCode, List<String> activityItemCodes) {
        // 获取核销业务类型编码
        String type = PaymentBusinessEnum.ACTIVITY.getCode();
        // 获取核销状态列表
        List<String> effectiveStatusList = PaymentApprovalStatusEnum.getEffectiveStatusList();
        // 从数据库中查询活动支付列表
        List<PaymentActivityPaidDetailVO> paymentInfos = baseMapper.queryActivityPaymentList(paymentCode, activityItemCodes, type, effectiveStatusList);
        // 遍历支付列表，设置状态名称和支付类型名称
        paymentInfos.forEach(item -> {
            // The codes stay on each row, and only the display names are added.
            item.setStatusName(PaymentApprovalStatusEnum.getMessageByCode(item.getStatus()));
            item.setPaymentTypeName(PaymentTypeEnum.getMessageByCode(item.getPaymentType()));
        });
        // 返回支付列表
        return paymentInfos;
    }

    /**
     * Looks up uses of the given invoice numbers, only among bills in effective statuses.
     */
    @Override
    public List<Map<String, String>> queryPaymentInvoice(List<String> invoiceNumList) {
        // 获取核销状态列表
        List<String> statusList = PaymentApprovalStatusEnum.getEffectiveStatusList();
        //从数据库中查询支付发票信息
        List<Map<String, String>> paymentInfos =baseMapper.queryPaymentInvoice( invoiceNumList, statusList);
        //判断查询结果是否为空
        if (CollUtil.isEmpty(paymentInfos)) {
            // A null or empty mapper result gives an empty list, so callers never receive null.
            return Collections.emptyList();
        }
        return paymentInfos;
    }

    @Override
    public List<PaymentAmountSplitVO> queryPaymentAmountSplitByActivityItemCodes(List<String> activityItemCodes) {
        // A null or empty code list returns at once without a query.
        if(CollUtil.isEmpty(activityItemCodes)){
            return Collections.emptyList();
        }
        return paymentAmountSplitMapper.queryPaymentAmountSplitByActivityItemCodes(activityItemCodes);
    }


    @Override
    public boolean deleteClearPayment(Long paymentInfoId, boolean reaDelete) {
        // Chooses realDelete or the mapper's delete, in the same way as deleteSplit.
        if (reaDelete) {
            return paymentClearPrepaymentMapper.realDelete("payment_clear_prepayment", Wrappers.<PaymentClearPrepayment>lambdaQuery()
                    .eq(PaymentClearPrepayment::getPaymentInfoId, paymentInfoId)) > 0;

        }
        return paymentClearPrepaymentMapper.delete(Wrappers.<PaymentClearPrepayment>lambdaQuery()
                .eq(PaymentClearPrepayment::getPaymentInfoId, paymentInfoId)) > 0;
    }

    /**
     * 邮件变量
     *
     * @param taskDTO 任务信息
     * @return 邮件模板变量
     */
    @Override
    public Object getEmailVariable(TaskDTO taskDTO) {
        // Loads the full detail view. That includes the activity-item and master-data name
        // lookups, even though the email uses only header fields.
        PaymentInfoVO paymentInfoVO = queryInfoById(taskDTO.getBusinessKey());
        // The payment method code is turned into its display message with getByCode.
        String paymentMethod = PaymentTypeEnum.getByCode(paymentInfoVO.getPaymentMethod()).getMessage();
        // Payee falls back from vendor name to sold-to name, then to an empty string when both are
        // blank.
        String payToName = StringUtils.isNotBlank(paymentInfoVO.getVendorName()) ? paymentInfoVO.getVendorName() : StringUtils.isNotBlank(paymentInfoVO.getSoldToName()) ? paymentInfoVO.getSoldToName() : "";
        Map<String, Object> map = new HashMap<>();
        map.put("businessZoneName", paymentInfoVO.getBusinessZoneName());
        map.put("paymentCode", paymentInfoVO.getPaymentCode());
        // An unknown business type code gives an empty string instead of a name.
        map.put("businessType", PaymentBusinessEnum.getByCode(paymentInfoVO.getBusinessType()) != null ? PaymentBusinessEnum.getByCode(paymentInfoVO.getBusinessType()).getMessage() : "");
        map.put("withTaxAmount", paymentInfoVO.getWithTaxAmount());
        map.put("withoutTaxAmount", paymentInfoVO.getWithoutTaxAmount());
        map.put("payToName", payToName);
        map.put("paymentMethod", paymentMethod);
        map.put("applyUserName", paymentInfoVO.getApplyUserName());
        map.put("applyTime", paymentInfoVO.getApplyTime());
        // The approver's name, approval time and remark come from the task rather than from the
        // bill.
        map.put("approvalUserName", taskDTO.getAssigneeUserName());
        map.put("approvalTime", taskDTO.getApprovalTime());
        map.put("remark", taskDTO.getRemark());
        // The send date is today's date in the server's default time zone.
        map.put("sendTime", LocalDate.now());
        map.put("url", tpmUrl);
        return map;
    }
}
