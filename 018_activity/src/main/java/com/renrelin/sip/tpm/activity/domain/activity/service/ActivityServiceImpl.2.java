package com.renrelin.sip.tpm.activity.domain.activity.service;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.ObjectUtil;
import com.renrelin.sip.base.service.MyBaseService;
import com.renrelin.sip.dataCenter.client.ExpenseRelatedClient;
import com.renrelin.sip.enums.BusinessCodeEnum;
import com.renrelin.sip.i18n.I18nUtil;
import com.renrelin.sip.model.TokenUser;
import com.renrelin.sip.tpm.activity.domain.activity.aggregate.ActivityFullData;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityInfo;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityInfoExtend;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityItem;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityItemStore;
import com.renrelin.sip.tpm.activity.domain.activity.repository.ActivityInfoMapper;
import com.renrelin.sip.tpm.activity.dto.ActivityDTO;
import com.renrelin.sip.tpm.activity.dto.ActivityItemDTO;
import com.renrelin.sip.tpm.activity.dto.ActivityItemStoreDTO;
import com.renrelin.sip.tpm.activity.enums.ActivityInfoParamsTypeEnum;
import com.renrelin.sip.tpm.activity.enums.ActivityStatusEnum;
import com.renrelin.sip.tpm.activity.infrastructure.utils.NumberUtil;
import com.renrelin.sip.utils.Asserts;
import com.renrelin.sip.utils.BusinessCodeGenerator;
import com.renrelin.sip.utils.FeignUtil;

import jakarta.annotation.Resource;
import java.math.BigDecimal;
import java.text.MessageFormat;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Slf4j
@Service
public class ActivityServiceImpl extends MyBaseService<ActivityInfoMapper, ActivityInfo> implements ActivityService {
    @Resource
    private ExpenseRelatedClient expenseRelatedClient;

    // 暂存活动
    public ActivityInfo saveActivityInfoForTemporary(ActivityDTO dto) {
        TokenUser tokenUser = getTokenUser();
        ActivityInfo activityInfo = new ActivityInfo();

        Set<String> hierarchyCodes = new HashSet<>();
        Map<String, String> expenseTopMap = new HashMap<>();
        // The remote expense lookup is made only when items exist. Blank codes are dropped first,
        // so a draft with no items or only blank codes does not depend on that lookup.
        if (CollUtil.isNotEmpty(dto.getActivityItemList())) {
            List<String> expenseCodes = dto.getActivityItemList().stream().map(ActivityItemDTO::getExpenseTypeCode)
                    .filter(StringUtils::isNotBlank).distinct().collect(Collectors.toList());
            List<String> hierarchyCodeList = dto.getActivityItemList().stream().map(ActivityItemDTO::getHierarchyCode)
                    .filter(StringUtils::isNotBlank).distinct().collect(Collectors.toList());
            if (CollUtil.isNotEmpty(hierarchyCodeList)) {
                hierarchyCodes.addAll(hierarchyCodeList);
            }

            expenseTopMap.putAll(FeignUtil.data(expenseRelatedClient.getExpenseGenera(expenseCodes)));
        }

        // 如果是新建的
        if (dto.getActivityInfo().getId() == null) {
            BeanUtils.copyProperties(dto.getActivityInfo(), activityInfo);
            activityInfo.newId();
            // Only new activities get a code. Edits and new versions keep the loaded code, so all
            // versions of one activity share it.
            activityInfo.setActivityCode(BusinessCodeGenerator.generateCode(BusinessCodeEnum.ACTIVITY_CODE, "CN", "00"));
            activityInfo.setStatus(ActivityStatusEnum.OPEN.getCode());
            activityInfo.setVersion(1); // 首次创建
            activityInfo.setIsChanged(false);
            activityInfo.setIsEffective(true);
            activityInfo.setIsCalculate(false);
            // Applicant id, name and time are filled from the current user or clock only when the
            // dto left them empty.
            if (activityInfo.getApplyUserId() == null) {
                activityInfo.setApplyUserId(tokenUser.getUserId());
            }
            if (StringUtils.isBlank(activityInfo.getApplyUserName())) {
                activityInfo.setApplyUserName(tokenUser.getUserName());
            }
            if (activityInfo.getApplyTime() == null) {
                activityInfo.setApplyTime(LocalDateTime.now());
            }
            // A draft keeps the whole dto as item info on the row. Totals are not computed for a
            // temporary save.
            activityInfo.setItemInfo(dto);
            baseMapper.insert(activityInfo, tokenUser); // 直接插入
        } else {
            // 编辑原有活动
            activityInfo = baseMapper.selectById(dto.getActivityInfo().getId());
            // This status check runs before any write. An edit of an activity in waiting, pending,
            // cancelled, closed or concluded status is rejected with the refresh message, and
            // nothing is saved.
            Asserts.fail(Arrays.asList(ActivityStatusEnum.WAITING.getCode(),
                    ActivityStatusEnum.PENDING.getCode(),
                    ActivityStatusEnum.CANCEL.getCode(),
                    ActivityStatusEnum.CLOSE.getCode(),
                    ActivityStatusEnum.CONCLUDED.getCode()).contains(activityInfo.getStatus()), I18nUtil.getMessage("活动状态错误, 请刷新页面后进行操作"));
            // 算过，更新无效，创建新版本
            if (activityInfo.getIsCalculate() != null && activityInfo.getIsCalculate()) {
                // The old version's draft payload is cleared before that version is marked
                // ineffective.
                activityInfo.setItemInfo(null);
                activityInfo.setIsEffective(false);
                baseMapper.updateById(activityInfo, getTokenUser());
                BeanUtils.copyProperties(dto.getActivityInfo(), activityInfo);
                activityInfo.setIsEffective(true);
                activityInfo.setIsCalculate(false);
                activityInfo.setStatus(ActivityStatusEnum.RE_OPEN.getCode());
                activityInfo.setVersion(activityInfo.getVersion() + 1);//更改版本
                activityInfo.newId(); // 新id
                if (activityInfo.getApplyUserId() == null) {
                    activityInfo.setApplyUserId(tokenUser.getUserId());
                }
                if (StringUtils.isBlank(activityInfo.getApplyUserName())) {
                    activityInfo.setApplyUserName(tokenUser.getUserName());
                }
                if (activityInfo.getApplyTime() == null) {
                    activityInfo.setApplyTime(LocalDateTime.now());
                }
                activityInfo.setItemInfo(dto);
                baseMapper.insert(activityInfo, tokenUser); // 再次插入
            } else {
                // 未计算的版本
                BeanUtils.copyProperties(dto.getActivityInfo(), activityInfo);
                // An uncalculated version is updated in place under its id. The status depends
                // only on whether this is still the first version.
                if (activityInfo.getVersion() == 1) { // 首次打开
                    activityInfo.setStatus(ActivityStatusEnum.OPEN.getCode());
                } else { // 再编辑后改变的版本
                    activityInfo.setStatus(ActivityStatusEnum.RE_OPEN.getCode());
                }
                activityInfo.setItemInfo(dto);
                baseMapper.updateById(activityInfo, getTokenUser());
            }
        }

        return activityInfo;
    }

    public ActivityInfo saveActivityInfo(ActivityDTO dto) {
        TokenUser tokenUser = getTokenUser();
        ActivityInfo activityInfo = new ActivityInfo();

        // Unlike the temporary save, blank codes are not filtered here, and the item list must be
        // non-null.
        List<String> expenseCodes = dto.getActivityItemList().stream().map(ActivityItemDTO::getExpenseTypeCode).distinct()
                .collect(Collectors.toList());

        List<String> hierarchyCodeList = dto.getActivityItemList().stream().map(ActivityItemDTO::getHierarchyCode)
                .filter(StringUtils::isNotBlank).distinct().collect(Collectors.toList());
        Set<String> hierarchyCodes = new HashSet<>();
        if (CollUtil.isNotEmpty(hierarchyCodeList)) {
            hierarchyCodes.addAll(hierarchyCodeList);
        }

        // 如果是新建的
        if (dto.getActivityInfo().getId() == null) {
            BeanUtils.copyProperties(dto.getActivityInfo(), activityInfo);
            //判断活动开始日期是否正确
            isDateBack(activityInfo);
            activityInfo.newId();
            activityInfo.setActivityCode(BusinessCodeGenerator.generateCode(BusinessCodeEnum.ACTIVITY_CODE, "CN", "00"));
            activityInfo.setStatus(ActivityStatusEnum.OPEN.getCode());
            activityInfo.setVersion(1); // 首次创建
            activityInfo.setIsChanged(false);
            activityInfo.setIsEffective(true);
            activityInfo.setIsCalculate(false);
            if (activityInfo.getApplyUserId() == null) {
                activityInfo.setApplyUserId(tokenUser.getUserId());
            }
            if (StringUtils.isBlank(activityInfo.getApplyUserName())) {
                activityInfo.setApplyUserName(tokenUser.getUserName());
            }
            if (activityInfo.getApplyTime() == null) {
                activityInfo.setApplyTime(LocalDateTime.now());
            }
            // The formal save stores totals through setTotalData and clears item info below. The
            // draft payload is kept only by the temporary save.
            activityInfo.setTotalData(dto, null, new ArrayList<>(hierarchyCodes));
            // A formal save leaves no draft item payload on the row.
            activityInfo.setItemInfo(null);
            baseMapper.insert(activityInfo, tokenUser); // 直接插入
        } else {
            // 编辑原有活动
            activityInfo = baseMapper.selectById(dto.getActivityInfo().getId());
            // The same status check as the temporary save. It runs before the old version can be
            // marked ineffective.
            Asserts.fail(Arrays.asList(ActivityStatusEnum.WAITING.getCode(),
                    ActivityStatusEnum.PENDING.getCode(),
                    ActivityStatusEnum.CANCEL.getCode(),
                    ActivityStatusEnum.CLOSE.getCode(),
                    ActivityStatusEnum.CONCLUDED.getCode()).contains(activityInfo.getStatus()), I18nUtil.getMessage("活动状态错误, 请刷新页面后进行操作"));
            // 算过，更新无效，创建新版本
            if (activityInfo.getIsCalculate() != null && activityInfo.getIsCalculate()) {
                activityInfo.setIsEffective(false);
                activityInfo.setItemInfo(null);
                baseMapper.updateById(activityInfo, getTokenUser());
                // From here on the object describes the new version. The old row has already been
                // written, so the copied fields no longer touch it.
                BeanUtils.copyProperties(dto.getActivityInfo(), activityInfo);
                activityInfo.setTotalData(dto, null, new ArrayList<>(hierarchyCodes));
                activityInfo.setIsEffective(true);
                activityInfo.setIsCalculate(false);
                activityInfo.setStatus(ActivityStatusEnum.RE_OPEN.getCode());
                // The version is taken from the object after the copy. This is the loaded version
                // unless the copied fields replaced it. For example, version 2 becomes 3.
                activityInfo.setVersion(activityInfo.getVersion() + 1);//更改版本
                // The new id is assigned only after the old row's update has run. Done earlier,
                // the update would not reach the old row.
                activityInfo.newId(); // 新id
                if (activityInfo.getApplyUserId() == null) {
                    activityInfo.setApplyUserId(tokenUser.getUserId());
                }
                if (StringUtils.isBlank(activityInfo.getApplyUserName())) {
                    activityInfo.setApplyUserName(tokenUser.getUserName());
                }
                if (activityInfo.getApplyTime() == null) {
                    activityInfo.setApplyTime(LocalDateTime.now());
                }
                activityInfo.setItemInfo(null);
                baseMapper.insert(activityInfo, tokenUser); // 再次插入
            } else {
                BeanUtils.copyProperties(dto.getActivityInfo(), activityInfo);
                activityInfo.setTotalData(dto, null, new ArrayList<>(hierarchyCodes));
                // Version 1 has never been through calculation, so it stays OPEN. Any later
                // version returns to RE_OPEN.
                if (activityInfo.getVersion() == 1) {
                    activityInfo.setStatus(ActivityStatusEnum.OPEN.getCode());
                } else {
                    activityInfo.setStatus(ActivityStatusEnum.RE_OPEN.getCode());
                }
                activityInfo.setItemInfo(null);
                baseMapper.updateById(activityInfo, getTokenUser());
            }
        }

        return activityInfo;
    }

    /**
     * 将dto数据转化为全量数据
     */
    private ActivityFullData dtoToFullData(ActivityDTO dto) {
        TokenUser tokenUser = getTokenUser();
        ActivityFullData activityFullData = new ActivityFullData();
        ActivityInfo activityInfo = new ActivityInfo();
        // 如果是新建的
        if (dto.getActivityInfo().getId() == null) {
            // Only a new activity gets an id, code and default flags here. Items are then linked
            // to that id.
            BeanUtils.copyProperties(dto.getActivityInfo(), activityInfo);
            activityInfo.newId();
            activityInfo.setActivityCode(BusinessCodeGenerator.generateCode(BusinessCodeEnum.ACTIVITY_CODE, "CN", "00"));
            activityInfo.setStatus(ActivityStatusEnum.OPEN.getCode());
            activityInfo.setVersion(1); // 首次创建
            activityInfo.setIsChanged(false);
            activityInfo.setIsEffective(true);
            activityInfo.setIsCalculate(false);
            if (activityInfo.getApplyUserId() == null) {
                activityInfo.setApplyUserId(tokenUser.getUserId());
            }
            if (StringUtils.isBlank(activityInfo.getApplyUserName())) {
                activityInfo.setApplyUserName(tokenUser.getUserName());
            }
            if (activityInfo.getApplyTime() == null) {
                activityInfo.setApplyTime(LocalDateTime.now());
            }
        }
        // 判断活动开始日期是否正确
        isDateBack(activityInfo);

        List<ActivityItem> activityItems = new ArrayList<>();
        List<ActivityItemStore> activityItemStores = new ArrayList<>();
        // 获取支出项类型总概
        List<String> expenseCodes = dto.getActivityItemList().stream().map(ActivityItemDTO::getExpenseTypeCode).distinct()
                .collect(Collectors.toList());
        Map<String, String> expenseTopMap = FeignUtil.data(expenseRelatedClient.getExpenseGenera(expenseCodes));
        for (int i = 0; i < dto.getActivityItemList().size(); i++) {
            ActivityItemDTO activityItemDTO = dto.getActivityItemList().get(i);
            ActivityItem activityItem = new ActivityItem(activityItemDTO);
            // Items that already have an id keep it. Only new items get one.
            if (activityItem.getId() == null) {
                activityItem.newId();
            }
            activityItem.setActivityId(activityInfo.getId());
            // If either expense date is missing, both are replaced by the activity dates. A single
            // supplied expense date is not kept.
            if (activityItem.getExpenseStartDate() == null || activityItem.getExpenseEndDate() == null) {
                activityItem.setExpenseStartDate(activityItem.getActivityStartDate());
                activityItem.setExpenseEndDate(activityItem.getActivityEndDate());
            }

            // The item code is the activity code plus the 1-based position, padded to at least
            // three digits. For example, "CODE" and i = 0 give "CODE-001", and i = 99 gives
            // "CODE-100". From position 1000 on, the suffix has four digits. Reordering the item
            // list therefore changes item codes.
            activityItem.setActivityItemCode(MessageFormat.format("{0}-{1,number,#000}", activityInfo.getActivityCode(), i + 1));
            // The top-level expense type comes from one remote lookup for all distinct codes. A
            // code missing from the result leaves the field null.
            activityItem.setExpenseTypeTop(expenseTopMap.get(activityItem.getExpenseTypeCode()));
            activityItems.add(activityItem);

            ActivityItemStoreDTO storeInfo = activityItemDTO.getStoreInfo();
            ActivityItemStore activityItemStore = new ActivityItemStore(storeInfo);
            activityItemStore.setActivityItemId(activityItem.getId());
            activityItemStore.setActivityInfoId(activityInfo.getId());
            // The row built from the store info is marked true as the total row. The split rows
            // below are marked false, and both kinds share the same item id.
            activityItemStore.setTotalOrSplit(true);
            activityItemStore.setAccountGroupCode(activityItemDTO.getAccountGroupCode());
            activityItemStore.setAccountGroupName(activityItemDTO.getAccountGroupName());
            activityItemStores.add(activityItemStore);

            if (CollUtil.isNotEmpty(activityItemDTO.getTsSplitByStoreList())) {
                for (ActivityItemStoreDTO activityItemStoreDTO : activityItemDTO.getTsSplitByStoreList()) {
                    ActivityItemStore tsSplitByStore = new ActivityItemStore(activityItemStoreDTO);
                    tsSplitByStore.setActivityItemId(activityItem.getId());
                    tsSplitByStore.setActivityInfoId(activityInfo.getId());
                    tsSplitByStore.setTotalOrSplit(false);
                    activityItemStores.add(tsSplitByStore);
                }
            }
        }

        // 申请金额
        activityInfo.setApplyAmountWithoutTax(activityItems.stream().map(ActivityItem::getAmountWithoutTax).reduce(BigDecimal.ZERO, BigDecimal::add));
        activityInfo.setApplyAmountWithTax(activityItems.stream().map(ActivityItem::getAmountWithTax).reduce(BigDecimal.ZERO, BigDecimal::add));
        // Null or empty sales forecasts are skipped. The two amount sums above do not filter, so
        // every item must carry both amounts.
        BigDecimal gs = activityItems.stream().map(ActivityItem::getSalesForecast).filter(ObjectUtil::isNotEmpty).reduce(BigDecimal.ZERO, BigDecimal::add);
        activityInfo.setSalesForecastAmount(gs);
        // This keeps one entry per distinct top-level expense type, in item order. An item whose
        // code the lookup did not return contributes null.
        activityInfo.setExpenseTypeTop(activityItems.stream().map(ActivityItem::getExpenseTypeTop).distinct().collect(Collectors.toList()));

        activityFullData.setActivityInfo(activityInfo);
        ActivityInfoExtend activityInfoExtend = ActivityInfoExtend.creatActivity(activityFullData.getActivityInfo());
        activityFullData.setActivityInfoExtend(activityInfoExtend);

        activityFullData.setActivityItems(activityItems);
        activityFullData.setActivityItemStores(activityItemStores);
        return activityFullData;
    }

    /**
     * 创建并申请活动(不分摊、不计算)
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public ActivityFullData createAndApplyActivity(ActivityDTO dto, Boolean isApply) {
        ActivityFullData activityFullData = dtoToFullData(dto);

        //设置申请人
        ActivityInfo activityInfo = activityFullData.getActivityInfo();
        // The current user is used only when no applicant id is present. The name is overwritten
        // together with it.
        if (activityInfo.getApplyUserId() == null) {
            activityInfo.setApplyUserId(getTokenUser().getUserId());
            activityInfo.setApplyUserName(getTokenUser().getUserName());
        }
        // A null isApply is treated as false, so the activity stays OPEN and keeps its existing
        // apply time.
        if (Boolean.TRUE.equals(isApply)) {
            activityInfo.setApplyTime(LocalDateTime.now());
            activityInfo.setStatus(ActivityStatusEnum.WAITING.getCode());
        } else {
            activityInfo.setStatus(ActivityStatusEnum.OPEN.getCode());
        }
        ActivityInfoExtend activityInfoExtend = ActivityInfoExtend.creatActivity(activityFullData.getActivityInfo());
        activityFullData.setActivityInfoExtend(activityInfoExtend);
        // The reapply counter is incremented on a fresh extend object built from the activity.
        activityInfoExtend.setNumberOfReApply(NumberUtil.increment(activityInfoExtend.getNumberOfReApply()));
        activityInfoExtend.setIsSpecialApproval(false);
        saveOrUpdateActivityInfoExtend(activityInfo.getId(), activityInfo.getStatus(), null);
        return activityFullData;
    }

    @Override
    public void checkData(ActivityDTO dto, Map<Integer, List<String>> errorMsgMap) {

    }

    @Override
    public void clearItemId(ActivityDTO dto) {
        // The params type must be non-null here, because equals is called on it. For a copy, the
        // activity, item and store ids are all cleared so that the later save inserts new rows
        // instead of updating the source activity.
        if (dto.getParamsType().equals(ActivityInfoParamsTypeEnum.copy_activity) && dto.getActivityInfo() != null) {//如果是复制活动，则清空相关id
            dto.getActivityInfo().setId(null);
            if (CollUtil.isNotEmpty(dto.getActivityItemList())) {
                for (ActivityItemDTO itemDTO : dto.getActivityItemList()) {
                    itemDTO.setId(null);
                    itemDTO.setActivityId(null);
                    if (itemDTO.getStoreInfo() != null) {
                        ActivityItemStoreDTO storeInfo = itemDTO.getStoreInfo();
                        storeInfo.setId(null);
                        storeInfo.setActivityInfoId(null);
                        storeInfo.setActivityItemId(null);
                    }
                    // Split-by-store rows are cleared as well as the total store row. Otherwise
                    // the copy would keep links to the source item.
                    if (CollUtil.isNotEmpty(itemDTO.getTsSplitByStoreList())) {
                        for (ActivityItemStoreDTO itemStoreDTO : itemDTO.getTsSplitByStoreList()) {
                            itemStoreDTO.setId(null);
                            itemStoreDTO.setActivityInfoId(null);
                            itemStoreDTO.setActivityItemId(null);
                        }
                    }
                }
            }
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public ActivityInfo save(ActivityDTO dto) {
        // A temporary save skips id clearing, the data check, item and store saving and the ledger
        // split. It returns as soon as the activity row is written.
        if (Boolean.TRUE.equals(dto.getIsTemporary())) {//如果是暂时保存
            return saveActivityInfoForTemporary(dto);
        }
        // These timestamps only feed the duration log lines below and do not affect the save.
        Long startTime = System.currentTimeMillis();
        // 清空id + 校验
        clearItemId(dto);
        long clearItemIdTime = System.currentTimeMillis();
        checkData(dto);
        long checkDataTime = System.currentTimeMillis();
        // 保存活动
        ActivityInfo activityInfo = saveActivityInfo(dto);
        long saveActivityInfoTime = System.currentTimeMillis();
        // 保存活动列表
        saveActivityItemAndStore(dto, activityInfo);
        long saveActivityItemAndStoreTime = System.currentTimeMillis();
        // The extend record is always written with RE_OPEN here, whatever status saveActivityInfo
        // set.
        saveOrUpdateActivityInfoExtend(activityInfo.getId(), ActivityStatusEnum.RE_OPEN.getCode(), null);
        long saveOrUpdateActivityInfoExtendTime = System.currentTimeMillis();
        // 序时账分摊
        splitTsByAggregate(dto.getActivityItemList(), activityInfo);
        long splitTsByAggregateTime = System.currentTimeMillis();
        log.info("clearItemId耗时：{}", clearItemIdTime - startTime);
        log.info("checkData耗时：{}", checkDataTime - clearItemIdTime);
        log.info("saveActivityInfo耗时：{}", saveActivityInfoTime - checkDataTime);
        log.info("saveActivityItemAndStore耗时：{}", saveActivityItemAndStoreTime - saveActivityInfoTime);
        log.info("saveOrUpdateActivityInfoExtend耗时：{}", saveOrUpdateActivityInfoExtendTime - saveActivityItemAndStoreTime);
        log.info("splitTsByAggregate耗时：{}", splitTsByAggregateTime - saveOrUpdateActivityInfoExtendTime);

        return activityInfo;
    }

}
