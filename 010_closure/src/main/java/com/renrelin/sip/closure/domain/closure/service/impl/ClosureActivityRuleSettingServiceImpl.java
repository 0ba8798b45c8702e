/*
 * Stores and resolves closure activity rule settings, each tied to a channel code, an expense type
 * code and a business zone. Rows are read through the MyBatis-Plus base mapper, and channel and
 * expense names come from the data support service and the remote expense client. ruleSettingSave
 * replaces every rule of the request's business zone in one transaction, after checking codes and
 * duplicate keys. The lookup methods take "&&"-joined code strings, load candidate rows including
 * those with the wildcard code "all", and pick the most specific match per input.
 */
package com.renrelin.sip.closure.domain.closure.service.impl;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.map.BiMap;
import cn.hutool.core.map.MapUtil;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.IdWorker;
import com.baomidou.mybatisplus.core.toolkit.StringUtils;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.toolkit.SqlHelper;
import com.renrelin.mp.bc.common.context.ServiceContext;
import com.renrelin.sip.base.entity.BaseEntity;
import com.renrelin.sip.base.service.MyBaseService;
import com.renrelin.sip.closure.domain.closure.entity.ClosureActivityRuleSetting;
import com.renrelin.sip.closure.domain.closure.repository.ClosureActivityRuleSettingMapper;
import com.renrelin.sip.closure.domain.closure.service.ClosureActivityRuleSettingService;
import com.renrelin.sip.closure.domain.closure.transition.ClosureActivityRuleSettingTransition;
import com.renrelin.sip.closure.dto.query.ClosureActivityRuleSettingPageQuery;
import com.renrelin.sip.closure.vo.ClosureActivityRuleSettingVO;
import com.renrelin.sip.closure.vo.DataSupportVO;
import com.renrelin.sip.config.BusinessZoneProperties;
import com.renrelin.sip.dataCenter.client.CustomerRelatedClient;
import com.renrelin.sip.dataCenter.client.ExpenseRelatedClient;
import com.renrelin.sip.dataCenter.vo.CommonVO;
import com.renrelin.sip.dataCenter.vo.ExpenseVO;
import com.renrelin.sip.i18n.I18nUtil;
import com.renrelin.sip.mapper.BitmapSqlBuilder;
import com.renrelin.sip.model.TokenUser;
import com.renrelin.sip.utils.Asserts;
import com.renrelin.sip.utils.FeignUtil;
import com.renrelin.sip.utils.MybatisPlusUtil;

import jakarta.annotation.Resource;

import java.text.MessageFormat;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * <p>
 * 服务实现类
 * </p>
 *
 */
@Service
public class ClosureActivityRuleSettingServiceImpl extends MyBaseService<ClosureActivityRuleSettingMapper, ClosureActivityRuleSetting> implements ClosureActivityRuleSettingService {

    /**
     * Supplies the channel and expense lists that ruleSettingSave uses to check codes and fill in
     * names.
     */
    @Resource
    private ClosureDataSupportServiceImpl closureDataSupportService;
    /**
     * Remote client that ruleList asks for the expense types that rules are listed against.
     */
    @Resource
    private ExpenseRelatedClient expenseRelatedClient;
    /**
     * Turns each page row into a VO in queryPage, using the business zone name map.
     */
    @Resource
    private ClosureActivityRuleSettingTransition closureActivityRuleSettingTransition;
    /**
     * Gives the business zone id to name map, used for page VOs and duplicate-key error messages.
     */
    @Resource
    private BusinessZoneProperties businessZoneProperties;
    @Resource
    private CustomerRelatedClient customerRelatedClient;

    /**
     * Returns one VO per expense type from the remote client, not per stored rule, so stored rules
     * whose code matches no returned type are left out. The client is asked for ACTIVITY types at
     * level 3.
     */
    @Override
    public List<ClosureActivityRuleSettingVO> ruleList() {

        //查询所有数据
        List<ClosureActivityRuleSetting> ruleSettings = baseMapper.selectList(Wrappers.<ClosureActivityRuleSetting>lambdaQuery()
                .eq(BaseEntity::getDeleted, 0));
        //查询方案类型
        List<ExpenseVO> expenseVOList = FeignUtil.data(expenseRelatedClient.getExpenseTypeByActivityTypeAndLevel("ACTIVITY", null, null, 3));
        //将数据封装为map
        Map<String, ClosureActivityRuleSetting> ruleSettingMap = ruleSettings.stream().collect(Collectors.toMap(ClosureActivityRuleSetting::getExpenseTypeCode, Function.identity(), (v1, v2) -> v1));
        List<ClosureActivityRuleSettingVO> ruleSettingVOList = new ArrayList<>();
        // Expense types with an empty code are skipped. If several stored rows share a code, the
        // map built above kept the first one.
        for (ExpenseVO expenseVO : expenseVOList) {
            ClosureActivityRuleSettingVO ruleSettingVO = new ClosureActivityRuleSettingVO();
            String expenseCode = expenseVO.getExpenseCode();
            String expenseName = expenseVO.getExpenseName();
            if (StringUtils.isNotEmpty(expenseCode)) {
                if (ruleSettingMap.containsKey(expenseCode)) {
                    ClosureActivityRuleSetting closureActivityRuleSetting = ruleSettingMap.get(expenseCode);
                    // Copies every matching property of the stored rule, so the VO's expense type
                    // name is the one saved on the rule, not the remote name.
                    BeanUtils.copyProperties(closureActivityRuleSetting, ruleSettingVO);
                    ruleSettingVOList.add(ruleSettingVO);
                } else {
                    // With no stored rule, the VO carries only the code and name, and all rule
                    // fields stay unset.
                    ruleSettingVO.setExpenseTypeCode(expenseCode);
                    ruleSettingVO.setExpenseTypeName(expenseName);
                    ruleSettingVOList.add(ruleSettingVO);
                }
            }
        }
        return ruleSettingVOList;
    }

    /**
     * Blank channel or expense type filters are left out of the query. Rows are sorted
     * newest-modified first.
     */
    @Override
    public IPage<ClosureActivityRuleSettingVO> queryPage(ClosureActivityRuleSettingPageQuery query) {
        IPage<ClosureActivityRuleSetting> page = MybatisPlusUtil.startPage(query);
        page = baseMapper.selectPage(page
                , Wrappers.<ClosureActivityRuleSetting>lambdaQuery().eq(StringUtils.isNotBlank(query.getChannelCode()), ClosureActivityRuleSetting::getChannelCode, query.getChannelCode())
                        .eq(StringUtils.isNotBlank(query.getExpenseTypeCode()), ClosureActivityRuleSetting::getExpenseTypeCode, query.getExpenseTypeCode())
                        .orderByDesc(BaseEntity::getLastModifiedTime));
        BiMap<Long, String> buNameMap = businessZoneProperties.getBuNameMap();
        return page.convert(obj -> closureActivityRuleSettingTransition.toVO(obj, buNameMap));
    }

    /**
     * A non-null id sends the object to updateRule unchanged, with no creator fields set. A null
     * id gets a new IdWorker id and creator fields from the token user before the insert. Either
     * way the same object is returned.
     */
    @Override
    public ClosureActivityRuleSetting saveRule(ClosureActivityRuleSetting ruleSetting) {
        TokenUser tokenUser = getTokenUser();
        if (ruleSetting.getId() != null) {
            baseMapper.updateRule(ruleSetting);
        } else {
            ruleSetting.setId(IdWorker.getId());
            ruleSetting.setOperationUser(tokenUser);
            ruleSetting.setCreatedUserId(tokenUser.getUserId());
            ruleSetting.setCreatedUserName(tokenUser.getUserName());
            ruleSetting.setCreatedTime(LocalDateTime.now());
            baseMapper.saveRule(ruleSetting);
        }
        return ruleSetting;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Boolean ruleSettingSave(List<ClosureActivityRuleSetting> ruleSettingList) {
        // An empty or null list returns true without deleting anything, so existing rules survive
        // an empty save.
        if (CollectionUtils.isEmpty(ruleSettingList)) {
            return true;
        }
        TokenUser tokenUser = getTokenUser();

        // The zone id comes from the request context and is checked before the delete below, which
        // is limited to this zone.
        Long requestBusinessZoneId = ServiceContext.getContext().getRequestBusinessZoneId();
        Asserts.fail(requestBusinessZoneId == null, "ERROR-请选择业务单元！");

        // 先将原来的规则配置删除掉
        baseMapper.realDelete(MybatisPlusUtil.getTableName(getEntityClass()),Wrappers.<ClosureActivityRuleSetting>lambdaQuery().apply(BitmapSqlBuilder.buildAndCondition(Collections.singletonList(requestBusinessZoneId), null)));

        // 转map
        List<DataSupportVO> channelList = closureDataSupportService.getChannelData();
        // Any exception thrown from here on also rolls back the delete above, because the method
        // runs in one transaction that rolls back on every Exception.
        List<CommonVO> expenseList = closureDataSupportService.getExpenseData();
        // Collectors.toMap here has no merge function, so a duplicate code or a null name in
        // either list makes it throw.
        Map<String, String> channelMap = channelList.stream().collect(Collectors.toMap(DataSupportVO::getCode, DataSupportVO::getName));
        Map<String, String> expenseMap = expenseList.stream().collect(Collectors.toMap(CommonVO::getCode, CommonVO::getName));

        BiMap<Long, String> buNameMap = businessZoneProperties.getBuNameMap();
        // Holds "businessZoneId-channelCode-expenseTypeCode" keys already seen in this batch, for
        // example "1001-KA-E01". The zone part comes from each rule, not from the request zone id.
        Set<String> uniqueKey = new HashSet<>();
        for (ClosureActivityRuleSetting ruleSetting : ruleSettingList) {
            // Every row gets a fresh id and new creator fields, even if it arrived with an id,
            // since the old rows were deleted above.
            ruleSetting.setId(IdWorker.getId());
            ruleSetting.setOperationUser(tokenUser);

            ruleSetting.setCreatedUserId(tokenUser.getUserId());
            ruleSetting.setCreatedUserName(tokenUser.getUserName());
            ruleSetting.setCreatedTime(LocalDateTime.now());

            // An unknown channel code reaches Asserts.fail with the code in a localized message.
            if (!channelMap.containsKey(ruleSetting.getChannelCode())) {
                Asserts.fail(MessageFormat.format(I18nUtil.getMessage("ERROR-该渠道：{0}不存在!"), ruleSetting.getChannelCode()));
            }
            // The name always comes from the lookup map, so any name sent by the client is
            // overwritten.
            ruleSetting.setChannelName(channelMap.get(ruleSetting.getChannelCode()));

            if (!expenseMap.containsKey(ruleSetting.getExpenseTypeCode())) {
                Asserts.fail(MessageFormat.format(I18nUtil.getMessage("ERROR-该方案类型：{0}不存在!"), ruleSetting.getExpenseTypeCode()));
            }
            ruleSetting.setExpenseTypeName(expenseMap.get(ruleSetting.getExpenseTypeCode()));
            // The key is built only after the names are set, so the duplicate message can show the
            // channel and expense type names. The zone name comes from buNameMap.
            String key = ruleSetting.getBusinessZoneId() + "-" + ruleSetting.getChannelCode() + "-" + ruleSetting.getExpenseTypeCode();
            if (uniqueKey.contains(key)) {
                String error = MessageFormat.format(I18nUtil.getMessage("ERROR-该业务单元：{0}，渠道：{1}，方案类型：{2}，已存在!"), buNameMap.get(ruleSetting.getBusinessZoneId()), ruleSetting.getChannelName(), ruleSetting.getExpenseTypeName());
                Asserts.fail(error);
            }
            uniqueKey.add(key);
        }
        // True when the mapper reports at least one affected row.
        return baseMapper.ruleSettingSave(ruleSettingList) > 0;
    }

    @Override
    public Boolean delete(Long id) {
        // True only when deleteById reports at least one affected row, so an unknown id gives
        // false.
        return SqlHelper.retBool(this.baseMapper.deleteById(id));
    }

    @Override
    public Map<String, Boolean> getDisposableClosure(List<String> expenseTypeCodeList) {
        // Null or empty input gives a new empty map. Codes with no stored row are absent from the
        // result, not mapped to false.
        if (CollectionUtils.isEmpty(expenseTypeCodeList)) {
            return MapUtil.newHashMap();
        }
        List<ClosureActivityRuleSetting> settingList = baseMapper.selectList(new QueryWrapper<ClosureActivityRuleSetting>().lambda()
                .in(ClosureActivityRuleSetting::getExpenseTypeCode, expenseTypeCodeList));
        // Only a value whose string form is "1" counts as true, and a null value counts as false.
        // For a duplicate expense type code among the rows, the first row's value is kept.
        return settingList.stream().collect(Collectors.toMap(ClosureActivityRuleSetting::getExpenseTypeCode, s -> null != s.getDisposableClosure() && s.getDisposableClosure().toString().equals("1"), (v1, v2) -> v1));
    }

    /**
     * Each input has the form "expenseTypeCode&&channelCode". An input without "&&" makes the
     * split index fail. The query loads every row whose expense code and channel code are each
     * among the inputs or "all", so wildcard rows are loaded too.
     */
    @Override
    public Map<String, ClosureActivityRuleSettingVO> queryClosureRuleSettingByExpenseAndChannelCodes(List<String> expenseAndChannelCodes) {

        if (CollUtil.isEmpty(expenseAndChannelCodes)) {
            return Collections.emptyMap();
        }

        List<String> channelCodes = expenseAndChannelCodes.stream().map(s -> s.split("&&")[1]).collect(Collectors.toList());
        List<String> expenseTypeCodes = expenseAndChannelCodes.stream().map(s -> s.split("&&")[0]).collect(Collectors.toList());
        // Adding "all" to both lists brings in the wildcard rows that the fallback below needs.
        channelCodes.add("all");
        expenseTypeCodes.add("all");

        List<ClosureActivityRuleSetting> closureActivityRuleSettings = baseMapper.selectList(Wrappers.<ClosureActivityRuleSetting>lambdaQuery()
                .eq(BaseEntity::getDeleted, 0)
                .in(CollUtil.isNotEmpty(expenseTypeCodes), ClosureActivityRuleSetting::getExpenseTypeCode, expenseTypeCodes)
                .in(CollUtil.isNotEmpty(channelCodes), ClosureActivityRuleSetting::getChannelCode, channelCodes));

        Map<String, ClosureActivityRuleSettingVO> collect = closureActivityRuleSettings.stream().map(item -> {
            ClosureActivityRuleSettingVO closureActivityRuleSettingVO = new ClosureActivityRuleSettingVO();
            BeanUtils.copyProperties(item, closureActivityRuleSettingVO);
            return closureActivityRuleSettingVO;
        }).collect(Collectors.toMap(item -> item.getExpenseTypeCode() + "&&" + item.getChannelCode(), Function.identity(), (v1, v2) -> {
            Asserts.fail("ERROR-请选择业务单元！");
            return v1;
        }));

        Map<String, ClosureActivityRuleSettingVO> map = new HashMap<>();

        // 依次按 精确匹配、渠道为all、方案类型为all、全部为all 取规则
        for (String expenseAndChannelCode : expenseAndChannelCodes) {
            String[] split = expenseAndChannelCode.split("&&");
            if (collect.containsKey(expenseAndChannelCode)) {
                map.put(expenseAndChannelCode, collect.get(expenseAndChannelCode));
            } else if (collect.containsKey(split[0] + "&&all")) {
                map.put(split[0] + "&&all", collect.get(split[0] + "&&all"));
            } else if (collect.containsKey("all&&" + split[1])) {
                map.put("all&&" + split[1], collect.get("all&&" + split[1]));
            } else {
                // With no "all&&all" row, the input key is stored with a null value, so
                // containsKey is true while the value is null.
                map.put(expenseAndChannelCode, collect.getOrDefault("all&&all", null));
            }
        }
        return map;
    }

    /**
     * Each input has the form "expense&&channel&&buId". The third part goes through
     * Long.parseLong, so a non-numeric id throws NumberFormatException. The zone ids are also
     * passed to a BitmapSqlBuilder condition.
     */
    @Override
    public Map<String, ClosureActivityRuleSettingVO> queryClosureRuleSettingByExpenseAndChannelAndBuCodes(List<String> expenseAndChannelAndBuCodes) {

        if (CollUtil.isEmpty(expenseAndChannelAndBuCodes)) {
            return Collections.emptyMap();
        }

        List<Long> buCodes = expenseAndChannelAndBuCodes.stream().map(s -> Long.parseLong(s.split("&&")[2])).collect(Collectors.toList());
        List<String> channelCodes = expenseAndChannelAndBuCodes.stream().map(s -> s.split("&&")[1]).collect(Collectors.toList());
        List<String> expenseTypeCodes = expenseAndChannelAndBuCodes.stream().map(s -> s.split("&&")[0]).collect(Collectors.toList());
        channelCodes.add("all");
        expenseTypeCodes.add("all");


        List<ClosureActivityRuleSetting> closureActivityRuleSettings = baseMapper.selectList(Wrappers.<ClosureActivityRuleSetting>lambdaQuery()
                .eq(BaseEntity::getDeleted, 0)
                .in(CollUtil.isNotEmpty(expenseTypeCodes), ClosureActivityRuleSetting::getExpenseTypeCode, expenseTypeCodes)
                .in(CollUtil.isNotEmpty(channelCodes), ClosureActivityRuleSetting::getChannelCode, channelCodes)
                .apply(CollUtil.isNotEmpty(buCodes), BitmapSqlBuilder.buildOrConditionWithoutGlobal(buCodes, null)));

        Map<String, ClosureActivityRuleSettingVO> collect = closureActivityRuleSettings.stream().map(item -> {
            ClosureActivityRuleSettingVO closureActivityRuleSettingVO = new ClosureActivityRuleSettingVO();
            BeanUtils.copyProperties(item, closureActivityRuleSettingVO);
            return closureActivityRuleSettingVO;
        }).collect(Collectors.toMap(item -> item.getExpenseTypeCode() + "&&" + item.getChannelCode() + "&&" + item.getBusinessZoneId(), Function.identity(), (v1, v2) -> v1));

        Map<String, ClosureActivityRuleSettingVO> map = new HashMap<>();

        // Same order as the two-part lookup, but the zone part is never replaced with "all". For
        // "E1&&C1&&7" the keys tried are "E1&&C1&&7", "E1&&all&&7", "all&&C1&&7" and then
        // "all&&all&&7". A fallback match is stored under the key that matched.
        for (String expenseAndChannelAndBuCode : expenseAndChannelAndBuCodes) {
            String[] split = expenseAndChannelAndBuCode.split("&&");
            if (collect.containsKey(expenseAndChannelAndBuCode)) {
                map.put(expenseAndChannelAndBuCode, collect.get(expenseAndChannelAndBuCode));
            } else if (collect.containsKey(split[0] + "&&all&&" + split[2])) {
                map.put(split[0] + "&&all&&" + split[2], collect.get(split[0] + "&&all&&" + split[2]));
            } else if (collect.containsKey("all" + "&&" + split[1] + "&&" + split[2])) {
                map.put("all" + "&&" + split[1] + "&&" + split[2], collect.get("all" + "&&" + split[1] + "&&" + split[2]));
            } else {
                // The last step stores null under the input key when zone 7 has no fully wildcard
                // rule.
                map.put(expenseAndChannelAndBuCode, collect.getOrDefault("all&&all&&" + split[2], null));
            }
        }
        return map;
    }
}
