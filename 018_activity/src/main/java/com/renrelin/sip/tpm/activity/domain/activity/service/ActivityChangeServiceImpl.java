/*
 * Builds and lists the change log between two versions of an activity. compareInfo loads both
 * versions' item rows and their store rows where TotalOrSplit is 1. It then compares the main
 * record, each item matched by item code and each item's store row, and collects one
 * ActivityAdjustLog per difference into a list that is batch-inserted at the end. The static
 * compare decides equality by value type. The instance compare turns a difference into a log entry
 * and writes the dash placeholder for empty values. getActivityChangeValueList pages the stored
 * entries and adds a rendering flag and readable tax rates; deleteAdjustLog removes every entry of
 * one activity.
 */
package com.renrelin.sip.tpm.activity.domain.activity.service;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.json.JSONUtil;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.renrelin.sip.dataCenter.client.CustomerRelatedClient;
import com.renrelin.sip.dataCenter.utils.DictUtil;
import com.renrelin.sip.dataCenter.vo.HierarchyVO;
import com.renrelin.sip.model.TokenUser;
import com.renrelin.sip.tpm.activity.annotation.ChangeValue;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityInfo;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityItem;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityItemStore;
import com.renrelin.sip.tpm.activity.domain.activity.repository.ActivityInfoMapper;
import com.renrelin.sip.tpm.activity.domain.activity.repository.ActivityItemMapper;
import com.renrelin.sip.tpm.activity.domain.activity.repository.ActivityItemStoreMapper;
import com.renrelin.sip.tpm.activity.domain.activityAdjustLog.entity.ActivityAdjustLog;
import com.renrelin.sip.tpm.activity.domain.activityAdjustLog.repository.ActivityAdjustLogMapper;
import com.renrelin.sip.tpm.activity.dto.CodeNameDTO;
import com.renrelin.sip.tpm.activity.dto.query.ActivityAdjustLogQuery;
import com.renrelin.sip.tpm.activity.enums.ActivityStatusEnum;
import com.renrelin.sip.tpm.activity.enums.AdjustFieldTypeEnum;
import com.renrelin.sip.tpm.activity.vo.ActivityAdjustLogVO;
import com.renrelin.sip.utils.FeignUtil;
import com.renrelin.sip.utils.JwtUtils;
import com.renrelin.sip.utils.MybatisPlusUtil;
import com.renrelin.sip.utils.ServletUtils;

import jakarta.annotation.Resource;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.SneakyThrows;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

/**
 * @Description 活动变更记录
 */
@Slf4j
@Service
public class ActivityChangeServiceImpl implements ActivityChangeService {

    @Resource
    private ActivityInfoMapper activityInfoMapper;
    @Resource
    private ActivityItemMapper activityItemMapper;
    @Resource
    private ActivityAdjustLogMapper activityAdjustLogMapper;
    @Resource
    private DictUtil dictUtil;
    @Resource
    private ActivityItemStoreMapper activityItemStoreMapper;
    @Resource
    private CustomerRelatedClient customerRelatedClient;

    /**
     * Used to render date ranges as "start~end" in log values, with both ends in year-month-day
     * form.
     */
    private static final DateTimeFormatter DATE_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    /**
     * Placeholder written into a log entry when a value is null, blank or an empty list, and as
     * the item code of entries that belong to the activity itself; formatTaxRate returns it
     * unchanged.
     */
    private static final String TRANSVERSE_SYMBOL = "——";

    @Override
    public IPage<ActivityAdjustLogVO> getActivityChangeValueList(ActivityAdjustLogQuery query) {
        Page<ActivityAdjustLogVO> page = MybatisPlusUtil.startPage(query);

        IPage<ActivityAdjustLogVO> iPage = activityAdjustLogMapper.selectPageListVO(page, query);

        if (CollUtil.isNotEmpty(iPage.getRecords())) {

            ActivityInfo activityInfo = activityInfoMapper.selectById(query.getActivityId());

            String currentVersion = activityInfo.formatVersion();

            Map<String, String> taxRateMap = dictUtil.getValueNameMap("tax_rate");

            // Activity statuses in which no log row is marked for rendering, whatever its version.
            List<String> nonRenderingStatus = List.of(
                    ActivityStatusEnum.APPROVED.getCode(),
                    ActivityStatusEnum.CONCLUDED.getCode(),
                    ActivityStatusEnum.CLOSE.getCode()
            );
            iPage.getRecords().forEach(item -> {
                // A row renders only when the activity is outside those statuses and the row's
                // current version equals the activity's formatted version; for example, a row
                // written for an earlier version gets FALSE even while the activity is open.
                Boolean isRendering = (!nonRenderingStatus.contains(activityInfo.getStatus())) && StringUtils.equals(currentVersion, item.getCurrentVersion()) ? Boolean.TRUE : Boolean.FALSE;

                item.setIsRendering(isRendering);

                // Every row on the page gets the id of the activity loaded from the query, not a
                // value read from the row.
                item.setActivityId(activityInfo.getId());

                if (StringUtils.equals(item.getField(), AdjustFieldTypeEnum.TAX_RATE.getCode())) {
                    // A tax rate code missing from the dictionary is shown as a percentage, for
                    // example "0.13" becomes "13%". The dash placeholder is shown as it is.
                    item.setOldValue(formatTaxRate(taxRateMap, item.getOldValue()));

                    item.setNewValue(formatTaxRate(taxRateMap, item.getNewValue()));
                }
            });
        }

        return iPage;
    }

    /**
     * Tries the dictionary first, then the dash, and otherwise parses the value as a decimal,
     * multiplies it by 100 and rounds HALF_UP to a whole number; "0.125" becomes 12.5 and then
     * "13%". A value that is neither in the dictionary nor numeric makes the BigDecimal
     * constructor throw NumberFormatException.
     */
    private String formatTaxRate(Map<String, String> taxRateMap, String value) {
        if (taxRateMap.containsKey(value)) {
            return taxRateMap.get(value);
        }
        if (TRANSVERSE_SYMBOL.equals(value)) {
            return value;
        }
        return new BigDecimal(value).multiply(new BigDecimal(100)).setScale(0, RoundingMode.HALF_UP) + "%";
    }

    /**
     * SneakyThrows lets the IllegalAccessException from the reflective field reads below escape
     * unchecked. submitTime is taken once, so every entry from one submission shares the same time
     * and the same user from the request token.
     */
    @SneakyThrows
    @Override
    public void compareInfo(ActivityInfo newInfo, ActivityInfo oldInfo) {

        log.info("处理活动变更记录---->开始");
        LocalDateTime submitTime = LocalDateTime.now();

        List<ActivityAdjustLog> adjustLogs = new ArrayList<>();

        TokenUser tokenUser = JwtUtils.checkToken(ServletUtils.getToken());

        // 活动行项
        List<ActivityItem> newActivityItemList = activityItemMapper.selectList(Wrappers.<ActivityItem>lambdaQuery()
                .eq(ActivityItem::getActivityId, newInfo.getId()));

        List<ActivityItem> oldActivityItemList = activityItemMapper.selectList(Wrappers.<ActivityItem>lambdaQuery()
                .eq(ActivityItem::getActivityId, oldInfo.getId()));

        // Codes from both versions are gathered into one list, so a single remote call resolves
        // every hierarchy name; duplicates are not removed before the call.
        List<String> hierarchyCodeList = Stream.concat(newActivityItemList.stream().map(ActivityItem::getHierarchyCode), oldActivityItemList.stream().map(ActivityItem::getHierarchyCode))
                .collect(Collectors.toList());

        // 获取层级名称
        Map<String, String> hierarchyMap = FeignUtil.data(customerRelatedClient.getHierarchyByCodes(hierarchyCodeList))
                .stream()
                .collect(Collectors.toMap(HierarchyVO::getHierarchyCode, HierarchyVO::getHierarchyName));

        // 以活动行项id为key
        Map<Long, ActivityItemStore> newStoreMap = activityItemStoreMapper.selectList(Wrappers.<ActivityItemStore>lambdaQuery()
                .eq(ActivityItemStore::getActivityInfoId, newInfo.getId())
                .eq(ActivityItemStore::getTotalOrSplit, 1)).stream()
                .collect(Collectors.toMap(ActivityItemStore::getActivityItemId, Function.identity()));

        // Keyed by the old version's item ids, which differ from the new version's, so each
        // version needs its own map.
        Map<Long, ActivityItemStore> oldStoreMap = activityItemStoreMapper.selectList(Wrappers.<ActivityItemStore>lambdaQuery()
                .eq(ActivityItemStore::getActivityInfoId, oldInfo.getId())
                .eq(ActivityItemStore::getTotalOrSplit, 1)).stream()
                .collect(Collectors.toMap(ActivityItemStore::getActivityItemId, Function.identity()));


        // 获取所有渠道
        Map<String, String> storeChannelMap = dictUtil.getValueNameMap("store_channel");

        // 主表基础信息
        compare(adjustLogs, newInfo, oldInfo, null, oldInfo.getRemark(), newInfo.getRemark(), AdjustFieldTypeEnum.ACTIVITY_REMARK, null, submitTime, tokenUser);
        // 活动信息周期
        if (Boolean.FALSE.equals(compare(oldInfo.getExpenseStartDate(), newInfo.getExpenseStartDate())) || Boolean.FALSE.equals(compare(oldInfo.getExpenseEndDate(), newInfo.getExpenseEndDate()))) {
            compare(adjustLogs, newInfo, oldInfo, null, oldInfo.getExpenseStartDate().format(DATE_FORMATTER) + "~" + oldInfo.getExpenseEndDate().format(DATE_FORMATTER),
                    newInfo.getExpenseStartDate().format(DATE_FORMATTER) + "~" + newInfo.getExpenseEndDate().format(DATE_FORMATTER),
                    AdjustFieldTypeEnum.ACTIVITY_INFO_DATE, Boolean.FALSE, submitTime, tokenUser);
        }

        // 活动编码list
        List<String> newItemCodes = newActivityItemList.stream().map(ActivityItem::getActivityItemCode).collect(Collectors.toList());
        List<String> oldItemCodes = oldActivityItemList.stream().map(ActivityItem::getActivityItemCode).collect(Collectors.toList());
        // 编码list不一致 提交时新增了行项
        newItemCodes.removeAll(oldItemCodes);
        if (CollUtil.isNotEmpty(newItemCodes)) {
            // 记录活动行项编码等信息 变更前变更后的值都是编码
            newItemCodes.forEach(itemCode -> {
                compare(adjustLogs, newInfo, oldInfo, null, null, itemCode, AdjustFieldTypeEnum.ACTIVITY_ITEM_CODE, Boolean.FALSE, submitTime, tokenUser);
            });
        }

        // 活动行项
        Map<String, ActivityItem> newItemInfoMap = newActivityItemList.stream()
                .collect(Collectors.toMap(ActivityItem::getActivityItemCode, Function.identity()));

        ActivityItemStore newStore;
        ActivityItemStore oldStore;

        for (ActivityItem oldItem : oldActivityItemList) {
            ActivityItem newItem = newItemInfoMap.get(oldItem.getActivityItemCode());

            // 活动行项变更
            Field[] fields = ActivityItem.class.getDeclaredFields();
            for (Field field : fields) {
                if (field.isAnnotationPresent(ChangeValue.class)) {
                    field.setAccessible(true);
                    compare(adjustLogs, newInfo, oldInfo, newItem, field.get(oldItem), field.get(newItem), field.getAnnotation(ChangeValue.class).fieldEnum(), null, submitTime, tokenUser);
                }
            }
            // 层级名称
            compare(adjustLogs, newInfo, oldInfo, newItem, hierarchyMap.getOrDefault(oldItem.getHierarchyCode(), null),
                    hierarchyMap.getOrDefault(newItem.getHierarchyCode(), null), AdjustFieldTypeEnum.HIERARCHY_NAME, null, submitTime, tokenUser);
            // 活动行项周期
            if (Boolean.FALSE.equals(compare(oldItem.getExpenseStartDate(), newItem.getExpenseStartDate())) ||
                    Boolean.FALSE.equals(compare(oldItem.getExpenseEndDate(), newItem.getExpenseEndDate()))) {
                compare(adjustLogs, newInfo, oldInfo, newItem, oldItem.getExpenseStartDate().format(DATE_FORMATTER) + "~" + oldItem.getExpenseEndDate().format(DATE_FORMATTER),
                        newItem.getExpenseStartDate().format(DATE_FORMATTER) + "~" + newItem.getExpenseEndDate().format(DATE_FORMATTER),
                        AdjustFieldTypeEnum.ACTIVITY_ITEM_DATE, Boolean.FALSE, submitTime, tokenUser);
            }
            // 年月TS
            if (Boolean.FALSE.equals(compare(JSONUtil.toJsonStr(oldItem.getTsSplitByDate()), JSONUtil.toJsonStr(newItem.getTsSplitByDate())))) {
                String oldResult = oldItem.getTsSplitByDate().stream()
                        .map(item -> item.getYearMonth() + ": 含税: " + item.getTsWithTax() + "未税: " + item.getTsWithoutTax())
                        .collect(Collectors.joining(System.lineSeparator()));

                String newResult = newItem.getTsSplitByDate().stream()
                        .map(item -> item.getYearMonth() + ": 含税: " + item.getTsWithTax() + "未税: " + item.getTsWithoutTax())
                        .collect(Collectors.joining(System.lineSeparator()));
                compare(adjustLogs, newInfo, oldInfo, newItem, oldResult, newResult, AdjustFieldTypeEnum.TS_SPLIT_BY_DATE, Boolean.FALSE, submitTime, tokenUser);
            }

            // 子表 拆分的门店行项信息
            oldStore = oldStoreMap.get(oldItem.getId());
            newStore = newStoreMap.get(newItem.getId());
            Field[] storeFields = ActivityItemStore.class.getDeclaredFields();
            for (Field field : storeFields) {
                if (field.isAnnotationPresent(ChangeValue.class)) {
                    field.setAccessible(true);
                    // Store fields get their field type by looking up the Java field name, unlike
                    // item fields, which take it from the annotation.
                    compare(adjustLogs, newInfo, oldInfo, newItem, field.get(oldStore), field.get(newStore),
                            AdjustFieldTypeEnum.getActivityAdjustFieldEnumByCode(field.getName()), null, submitTime, tokenUser);
                }
            }
            // 渠道
            compare(adjustLogs, newInfo, oldInfo, newItem, storeChannelMap.getOrDefault(oldStore.getStoreChannel(), null), storeChannelMap.getOrDefault(newStore.getStoreChannel(), null),
                    AdjustFieldTypeEnum.STORE_CHANNEL, null, submitTime, tokenUser);
            // 零售属性
            compare(adjustLogs, newInfo, oldInfo, newItem, oldStore.getStoreRetailAttribute().stream().map(CodeNameDTO::getName).collect(Collectors.toList()),
                    newStore.getStoreRetailAttribute().stream().map(CodeNameDTO::getName).collect(Collectors.toList()), AdjustFieldTypeEnum.STORE_RETAIL_ATTRIBUTE, null, submitTime, tokenUser);
            // 城市等级
            compare(adjustLogs, newInfo, oldInfo, newItem, oldStore.getStoreCityLevel().stream().map(CodeNameDTO::getName).collect(Collectors.toList()),
                    newStore.getStoreCityLevel().stream().map(CodeNameDTO::getName).collect(Collectors.toList()), AdjustFieldTypeEnum.STORE_CITY_LEVEL, null, submitTime, tokenUser);
            // 门店圈商等级
            compare(adjustLogs, newInfo, oldInfo, newItem, oldStore.getStoreAreaLevel().stream().map(CodeNameDTO::getName).collect(Collectors.toList()),
                    newStore.getStoreAreaLevel().stream().map(CodeNameDTO::getName).collect(Collectors.toList()), AdjustFieldTypeEnum.STORE_AREA_LEVEL, null, submitTime, tokenUser);
            // 选址属性
            compare(adjustLogs, newInfo, oldInfo, newItem, oldStore.getStoreLocationAttribute().stream().map(CodeNameDTO::getName).collect(Collectors.toList()),
                    newStore.getStoreLocationAttribute().stream().map(CodeNameDTO::getName).collect(Collectors.toList()), AdjustFieldTypeEnum.STORE_LOCATION_ATTRIBUTE, null, submitTime, tokenUser);
        }
        // 附件list 只记录新增的附件
        List<String> newAttachmentFileIds = newInfo.getAttachmentFileIds();
        List<String> oldAttachmentFileIds = oldInfo.getAttachmentFileIds() != null ? oldInfo.getAttachmentFileIds() : Collections.emptyList();
        if (newAttachmentFileIds != null && !newAttachmentFileIds.isEmpty()) {
            List<String> addedFileIds = newAttachmentFileIds.stream()
                    .filter(id -> !oldAttachmentFileIds.contains(id))
                    .collect(Collectors.toList());
            // The flag is TRUE when nothing was added, which suppresses the entry; a non-empty
            // addition forces it.
            compare(adjustLogs, newInfo, oldInfo, null, null, String.join(",", addedFileIds), AdjustFieldTypeEnum.ATTACHMENT_FILE, addedFileIds.isEmpty(), submitTime, tokenUser);
        }

        // The insert is skipped when no difference was found.
        if (CollUtil.isNotEmpty(adjustLogs)) {
            activityAdjustLogMapper.batchInsert(adjustLogs);
        }
        log.info("处理活动变更记录----->结束");
    }

    @Override
    public void deleteAdjustLog(Long activityId) {
        activityAdjustLogMapper.realDelete("activity_adjust_log", Wrappers.<ActivityAdjustLog>lambdaQuery()
                .eq(ActivityAdjustLog::getActivityId, activityId));
    }

    /**
     * The compare flag controls the entry: null means the static compare decides, FALSE always
     * writes an entry and TRUE never does. How values are rendered depends only on the type of
     * oldValue, so a null old value falls to the last branch and its new value is written with
     * string concatenation.
     */
    public void compare(List<ActivityAdjustLog> adjustLogs, ActivityInfo newInfo, ActivityInfo oldInfo, ActivityItem activityItem, Object oldValue, Object newValue, AdjustFieldTypeEnum adjustFieldTypeEnum, Boolean compare, LocalDateTime submitTime, TokenUser tokenUser) {
        if (compare == null) {
            compare = compare(oldValue, newValue);
        }
        if (Boolean.FALSE.equals(compare)) {
            ActivityAdjustLog activityAdjustLog = new ActivityAdjustLog();

            activityAdjustLog.setActivityId(newInfo.getId());
            activityAdjustLog.setActivityCode(newInfo.getActivityCode());
            if (activityItem != null) {
                activityAdjustLog.setActivityItemId(activityItem.getId());
            }
            // Entries that belong to the activity itself carry the dash instead of an item code.
            activityAdjustLog.setActivityItemCode(activityItem != null ? activityItem.getActivityItemCode() : TRANSVERSE_SYMBOL);

            // List values are joined with commas, and an empty list becomes the dash; newValue is
            // cast as a list on the basis of oldValue's type alone.
            if (oldValue instanceof List<?>) {
                List<?> list1 = (List<?>) oldValue;
                List<?> list2 = (List<?>) newValue;

                activityAdjustLog.setOldValue(CollUtil.isNotEmpty(list1)
                        ? list1.stream()
                        .map(Object::toString)
                        .collect(Collectors.joining(","))
                        : TRANSVERSE_SYMBOL);

                activityAdjustLog.setNewValue(CollUtil.isNotEmpty(list2)
                        ? list2.stream()
                        .map(Object::toString)
                        .collect(Collectors.joining(","))
                        : TRANSVERSE_SYMBOL);
            } else if (oldValue instanceof String) {
                // Blank strings, including whitespace-only ones, are written as the dash.
                activityAdjustLog.setOldValue(StringUtils.isNotBlank((String) oldValue) ? oldValue.toString() : TRANSVERSE_SYMBOL);
                activityAdjustLog.setNewValue(StringUtils.isNotBlank((String) newValue) ? newValue.toString() : TRANSVERSE_SYMBOL);
            } else {
                activityAdjustLog.setOldValue(oldValue != null ? "" + oldValue : TRANSVERSE_SYMBOL);
                activityAdjustLog.setNewValue(newValue != null ? "" + newValue : TRANSVERSE_SYMBOL);
            }

            // The module, sort order, field code and display name all come from the field type,
            // while both version strings come from the two activity records, so every entry of one
            // submission carries the same version pair.
            activityAdjustLog.setModule(adjustFieldTypeEnum.getModule());
            activityAdjustLog.setPreviousVersion(oldInfo.formatVersion());
            activityAdjustLog.setCurrentVersion(newInfo.formatVersion());
            activityAdjustLog.setSort(adjustFieldTypeEnum.getSort());
            activityAdjustLog.setField(adjustFieldTypeEnum.getCode());
            activityAdjustLog.setFieldName(adjustFieldTypeEnum.getMessage());

            activityAdjustLog.setSubmitTime(submitTime);
            activityAdjustLog.setExtend(null);

            activityAdjustLog.setOperationUser(tokenUser, Boolean.TRUE);

            adjustLogs.add(activityAdjustLog);
        }
    }


    /**
     * Values of different classes are always unequal. Strings use equals, and BigDecimal uses
     * compareTo, so 1.0 equals 1.00. Dates use isEqual and Integers use compareTo. Lists are
     * compared as sets, so [A, B] equals [B, A, A]. Any other class, even two equal Longs, yields
     * FALSE.
     */
    public static Boolean compare(Object oldValue, Object newValue) {
        if (oldValue != null && newValue != null) {
            if (oldValue.getClass() != newValue.getClass()) {
                return false;
            }
            if (oldValue instanceof String) {
                return oldValue.equals(newValue);
            }
            if (oldValue instanceof BigDecimal) {
                return ((BigDecimal) oldValue).compareTo((BigDecimal) newValue) == 0;
            }
            if (oldValue instanceof LocalDate) {
                return ((LocalDate) oldValue).isEqual((LocalDate) newValue);
            }
            if (oldValue instanceof Integer) {
                return ((Integer) oldValue).compareTo((Integer) newValue) == 0;
            }

            if (oldValue instanceof List<?>) {
                List<?> list1 = (List<?>) oldValue;
                List<?> list2 = (List<?>) newValue;

                Set<?> set1 = new HashSet<>(list1);
                Set<?> set2 = new HashSet<>(list2);
                return set1.equals(set2);
            }
            return Boolean.FALSE;
        }
        // Reached when at least one value is null: two nulls are equal, and one null is unequal.
        return oldValue == newValue;
    }


    /**
     * 是否包含指定类型对象
     *
     * @param o o
     * @return boolean
     */
    public boolean isFilterObject(final Object o) {
        // 如果是空 或者 附件 不记录
        if (ObjectUtil.isEmpty(o)) {
            return true;
        }

        Class<?> clazz = o.getClass();
        if (clazz.isArray()) {
            // Arrays return here at once; the check is true when the component type is
            // MultipartFile or a supertype of it, so an Object array also yields true.
            return clazz.getComponentType().isAssignableFrom(MultipartFile.class);
        } else if (Collection.class.isAssignableFrom(clazz)) {
            Collection collection = (Collection) o;
            for (Object value : collection) {
                if (value instanceof MultipartFile) {
                    return true;
                }
            }
        } else if (Map.class.isAssignableFrom(clazz)) {
            Map map = (Map) o;
            for (Object value : map.entrySet()) {
                Map.Entry entry = (Map.Entry) value;
                if (entry.getValue() instanceof MultipartFile) {
                    return true;
                }
            }
        }
        // Collections and maps with no file value fall through to here, where only a file, request
        // or response itself yields true.
        return o instanceof MultipartFile || o instanceof HttpServletRequest || o instanceof HttpServletResponse;
    }


}
