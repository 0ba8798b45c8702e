/*
 * Manages rebate indicators and the mapping rows that link each indicator code to expense types
 * and manual-confirm models, both tagged with a business-zone bitmap. Writes go through
 * saveOrUpdate, which saves the indicator row, logically deletes the old mappings by indicator
 * code and inserts new ones, then reads the result back through detail. Read paths (page list,
 * grouping by model, detail) pull raw rows from the mapper and enrich them. Display names come
 * from the configured zone-name map, the remote expense service, the dictionary and local enums.
 * handleRebateIndicatorsVoList does the per-row enrichment shared by the page list and the model
 * grouping.
 */
package com.renrelin.sip.contract.domain.contract.service.impl;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.map.BiMap;
import cn.hutool.core.util.ObjUtil;
import cn.hutool.core.util.ObjectUtil;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.renrelin.sip.base.service.BaseApplicationService;
import com.renrelin.sip.config.BusinessZoneProperties;
import com.renrelin.sip.contract.domain.contract.entity.RebateIndicators;
import com.renrelin.sip.contract.domain.contract.entity.RebateIndicatorsExpenseTypeMapping;
import com.renrelin.sip.contract.domain.contract.entity.RebateIndicatorsModelMapping;
import com.renrelin.sip.contract.domain.contract.repository.RebateIndicatorsMapper;
import com.renrelin.sip.contract.domain.contract.service.RebateIndicatorsService;
import com.renrelin.sip.contract.dto.RebateIndicatorsDTO;
import com.renrelin.sip.contract.dto.query.RebateIndicatorsQueryDTO;
import com.renrelin.sip.contract.enums.RebateManualConfirmDataTypeEnum;
import com.renrelin.sip.contract.enums.RebateManualConfirmJudgeEnum;
import com.renrelin.sip.contract.enums.RebateManualConfirmModelEnum;
import com.renrelin.sip.contract.vo.RebateIndicatorsAndModelVO;
import com.renrelin.sip.contract.vo.RebateIndicatorsDetailVO;
import com.renrelin.sip.contract.vo.RebateIndicatorsVO;
import com.renrelin.sip.dataCenter.client.ExpenseRelatedClient;
import com.renrelin.sip.dataCenter.utils.DictUtil;
import com.renrelin.sip.dataCenter.vo.CommonVO;
import com.renrelin.sip.dataCenter.vo.ExpenseVO;
import com.renrelin.sip.enums.BaseStatus;
import com.renrelin.sip.mapper.BitmapSqlBuilder;
import com.renrelin.sip.model.TokenUser;
import com.renrelin.sip.utils.Asserts;
import com.renrelin.sip.utils.BitmapUtils;
import com.renrelin.sip.utils.FeignUtil;
import com.renrelin.sip.utils.MybatisPlusUtil;
import com.renrelin.sip.vo.PageResult;

import jakarta.annotation.Resource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * <p>
 * 数据指标基础信息 服务实现类
 * </p>
 *
 */
@Slf4j
@Service
public class RebateIndicatorsServiceImpl extends BaseApplicationService implements RebateIndicatorsService {
    @Resource
    private RebateIndicatorsMapper rebateIndicatorsMapper;
    /**
     * Supplies the zone id to zone name map used to label zone ids decoded from bitmaps or read
     * from mapping rows.
     */
    @Resource
    private BusinessZoneProperties businessZoneProperties;
    /**
     * Remote expense-type lookups, unwrapped through FeignUtil.data, used to turn expense type
     * codes into names.
     */
    @Resource
    private ExpenseRelatedClient expenseRelatedClient;
    /**
     * Dictionary lookup whose value-to-name map decides which manual-confirm models are offered
     * and under what name.
     */
    @Resource
    private DictUtil dictUtil;

    /**
     * Appended as raw SQL through last() so selectOne sees at most one row even when several live
     * rows share a code.
     */
    private static final String LIMIT="limit 1";
    @Override
    public PageResult<RebateIndicatorsVO> pageList(RebateIndicatorsQueryDTO dto) {
        // The page object built from the dto's paging fields is passed into the mapper, which
        // returns it filled with records and totals.
        IPage<RebateIndicatorsVO> page = MybatisPlusUtil.startPage(dto);
        // The zone filter is only attached when zone ids are given; with an empty list the query
        // runs without any zone condition.
        if(CollUtil.isNotEmpty(dto.getBusinessZoneIdList())) {
            // The zone ids become an OR condition over the bitmap column, stored on the dto as a
            // SQL fragment for the mapper query to use.
            dto.setBusinessZoneIdQuerySql(BitmapSqlBuilder.buildOrConditionWithoutGlobal(dto.getBusinessZoneIdList(), "ri.business_zone_bitmap"));
        }
        page = rebateIndicatorsMapper.pageList(page, dto);
        // Enrichment is skipped for an empty page, which avoids the remote expense-type call when
        // there is nothing to label.
        if(CollUtil.isNotEmpty(page.getRecords())) {
          handleRebateIndicatorsVoList(page.getRecords());
        }
        return PageResult.restPage(page);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public RebateIndicatorsDetailVO saveOrUpdate(RebateIndicatorsDTO dto) {
        // Looks up a live row by code before branching. On create, any match means the code is
        // taken. On update, a match on another row means the code is taken, and the dto id picks
        // the row to overwrite.
        RebateIndicators indicators = rebateIndicatorsMapper.selectOne(Wrappers.lambdaQuery(RebateIndicators.class)
                .eq(RebateIndicators::getRebateIndicatorsCode, dto.getRebateIndicatorsCode())
                .eq(RebateIndicators::getDeleted,0)
                .last(LIMIT));
        // With an id present, the row with that id is updated. If no live row has that id, a new
        // row is inserted.
        if(ObjUtil.isEmpty(dto.getId())) {
            Asserts.fail(indicators!=null, "指标编码已存在");
        } else {
            Asserts.fail(indicators!=null && !Objects.equals(indicators.getId(), dto.getId()), "指标编码已存在");
            indicators = rebateIndicatorsMapper.selectById(dto.getId());
        }
        TokenUser tokenUser =  getTokenUser();
        // The entity is built from the dto without a trusted id; the id is set below only when an
        // existing row is being overwritten.
        RebateIndicators rebateIndicators = RebateIndicators.toEntry(dto);
        if (indicators!=null){
            rebateIndicators.setId(indicators.getId());
            // Updates pass the token user to the mapper, while inserts below stamp it on the
            // entity first.
            rebateIndicatorsMapper.updateById(rebateIndicators,tokenUser);
            // Mappings are cleared by the stored code of the row being overwritten, so if the dto
            // changes the code, mappings under the old code are removed too. New mappings are then
            // written under the dto's code.
            rebateIndicatorsMapper.logicDeleteAllMapping(indicators.getRebateIndicatorsCode());
        }else {
            rebateIndicators.setOperationUser(tokenUser);
            rebateIndicatorsMapper.insert(rebateIndicators);
        }
        // An empty or missing list leaves the indicator with no expense-type mappings, since the
        // old ones were already removed on update.
        if (CollUtil.isNotEmpty(dto.getExpenseTypeCodeList())) {
            List<RebateIndicatorsExpenseTypeMapping> expenseTypeMappingList = new ArrayList<>();
            for (String expenseTypeCode : dto.getExpenseTypeCodeList()) {
                RebateIndicatorsExpenseTypeMapping expenseTypeMapping = new RebateIndicatorsExpenseTypeMapping();
                expenseTypeMapping.setExpenseTypeCode(expenseTypeCode);
                expenseTypeMapping.setRebateIndicatorsCode(dto.getRebateIndicatorsCode());
                // Each mapping row gets the same bitmap, built from the dto's zone id list, so all
                // mappings of one save share one zone set.
                expenseTypeMapping.setBusinessZoneBitmap(BitmapUtils.fromPositions(dto.getBusinessZoneIdList()));
                expenseTypeMapping.setOperationUser(tokenUser);
                expenseTypeMappingList.add(expenseTypeMapping);
            }
            rebateIndicatorsMapper.batchSaveExpenseTypeMapping(expenseTypeMappingList);
        }

        // Same pattern as the expense-type mappings: one row per model code, each with the dto's
        // zone bitmap and the current user.
        if (CollUtil.isNotEmpty(dto.getRebateManualConfirmModelCodeList())) {
            List<RebateIndicatorsModelMapping> modelMappingList = new ArrayList<>();
            for (String rebateModelCode : dto.getRebateManualConfirmModelCodeList()) {
                RebateIndicatorsModelMapping modelMapping = new RebateIndicatorsModelMapping();
                modelMapping.setRebateManualConfirmModelCode(rebateModelCode);
                modelMapping.setRebateIndicatorsCode(dto.getRebateIndicatorsCode());
                modelMapping.setBusinessZoneBitmap(BitmapUtils.fromPositions(dto.getBusinessZoneIdList()));
                modelMapping.setOperationUser(tokenUser);
                modelMappingList.add(modelMapping);
            }
            rebateIndicatorsMapper.batchSaveRebateModelMapping(modelMappingList);
        }
        // detail runs inside this transaction, so it reads the rows just written; if it throws,
        // the indicator and mapping changes are rolled back.
        return detail(rebateIndicators.getId());
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Boolean delete(Long id) {
        // The row is read first because mapping rows are keyed by indicator code, not by id.
        RebateIndicators rebateIndicators = rebateIndicatorsMapper.selectById(id);
        Asserts.fail(rebateIndicators==null, "无法删除!");
        // Returns true when the indicator was removed. An indicator with no live mappings is
        // still reported as deleted.
        int result1 = rebateIndicatorsMapper.deleteById(id);
        int result2 = rebateIndicatorsMapper.logicDeleteAllMapping(rebateIndicators.getRebateIndicatorsCode());
        return result1>0;
    }

    @Override
    public List<CommonVO> getRebateIndicatorsData() {
        // Each indicator from the mapper's list query is reduced to a code and name pair; with no
        // rows an empty immutable list is returned.
        List<RebateIndicators> rebateIndicatorsList = rebateIndicatorsMapper.list();
        if (CollUtil.isNotEmpty(rebateIndicatorsList)) {
            return rebateIndicatorsList.stream().map(rebateIndicators -> {
                CommonVO commonVO = new CommonVO();
                commonVO.setCode(rebateIndicators.getRebateIndicatorsCode());
                commonVO.setName(rebateIndicators.getRebateIndicatorsName());
                return commonVO;
            }).collect(Collectors.toList());
        }
        return List.of();
    }

    @Override
    public List<RebateIndicatorsAndModelVO> getRebateIndicatorsAndRebateModelData(List<Long> businessZoneId, String expenseTypeCode) {
        List<RebateIndicatorsAndModelVO> rebateIndicatorsAndModelVOList = new ArrayList<>();
        // With no dictionary entries for this key, no model is offered and the method returns an
        // empty list.
        Map<String, String>  valueNameMap = dictUtil.getValueNameMap("rebate_manual_confirm_model");
        if (CollUtil.isNotEmpty(valueNameMap)) {
            // Only enum models that also have a dictionary name are kept, and that name, not the
            // enum message, is used as the display name.
            List<CommonVO> rebateManualConfirmModelList = Arrays.stream(RebateManualConfirmModelEnum.values())
                    .filter(item -> valueNameMap.get(item.getCode())!=null)
                    .map(item -> new CommonVO(item.getCode(),valueNameMap.get(item.getCode())))
                    .collect(Collectors.toList());
            // modelMap is a HashMap, so the output models follow hash order rather than enum
            // order.
            Map<String, String> modelMap = new HashMap<>();
            if (CollUtil.isNotEmpty(rebateManualConfirmModelList)) {
                modelMap = rebateManualConfirmModelList
                        .stream().collect(Collectors.toMap(CommonVO::getCode, CommonVO::getName, (v1, v2) -> v1));
            }
            // Indicators are filtered by an OR condition over the zone bitmap only when zone ids
            // are given, and by the expense type code passed through as is.
            List<RebateIndicatorsVO> rebateIndicatorsList = rebateIndicatorsMapper
                    .selectRebateIndicators(CollUtil.isNotEmpty(businessZoneId) ? BitmapSqlBuilder.buildOrConditionWithoutGlobal(businessZoneId, "ri.business_zone_bitmap") : null, expenseTypeCode);
            // If the same indicator code appears more than once under one model, only the first
            // row is kept, so each model lists an indicator once.
            if (CollUtil.isNotEmpty(rebateIndicatorsList)) {
                // 按模式编码分组 Map<MODEL_CODE,List<RebateIndicatorsVO>>
                Map<String, List<RebateIndicatorsVO>> listMap = rebateIndicatorsList
                        .stream().collect(Collectors.groupingBy(RebateIndicatorsVO::getRebateManualConfirmModelCode,
                                Collectors.collectingAndThen(Collectors.toMap(
                                                RebateIndicatorsVO::getRebateIndicatorsCode, r -> r, // 用指标编码去重
                                                (existing, replacement) -> existing // 保留一个
                                        ),
                                        map -> new ArrayList<>(map.values()))));
                for (Map.Entry<String, String> entry : modelMap.entrySet()) {
                    List<RebateIndicatorsVO> rebateIndicatorsVOList = listMap.get(entry.getKey());
                    // Models with no indicators are left out of the result, not returned with an
                    // empty list.
                    if (CollUtil.isEmpty(rebateIndicatorsVOList)) {
                        continue;
                    }
                    RebateIndicatorsAndModelVO vo = new RebateIndicatorsAndModelVO();
                    if(CollUtil.isNotEmpty(rebateIndicatorsVOList)) {
                        handleRebateIndicatorsVoList(rebateIndicatorsVOList);
                        vo.setRebateIndicatorsList(rebateIndicatorsVOList);
                    }
                    vo.setRebateManualConfirmModelCode(entry.getKey());
                    vo.setRebateManualConfirmModelName(entry.getValue());
                    // 设置判断条件
                    if (CollUtil.isNotEmpty(vo.getRebateIndicatorsList())) {
                        for (RebateIndicatorsVO indicatorsVO : vo.getRebateIndicatorsList()) {
                            // Indicators whose data type code has no enum entry keep whatever
                            // confirmJudge they already had.
                            RebateManualConfirmDataTypeEnum typeEnum = RebateManualConfirmDataTypeEnum.getByCode(indicatorsVO.getRebateIndicatorsType());
                            if (typeEnum != null) {
                                // The judge options are the operators of the indicator's data
                                // type, except that KAN_LEVEL is removed under the
                                // comprehensive-indicators model. For example, a type with three
                                // operators including KAN_LEVEL offers two options there and three
                                // under any other model.
                                indicatorsVO.setConfirmJudge(typeEnum.getOperators().stream()
                                        .filter(item -> !(entry.getKey().equals(RebateManualConfirmModelEnum.COMPREHENSIVE_INDICATORS.getCode())
                                                && item.getCode().equals(RebateManualConfirmJudgeEnum.KAN_LEVEL.getCode())))
                                        .map(item -> {
                                            CommonVO commonVO = new CommonVO();
                                            commonVO.setCode(item.getCode());
                                            commonVO.setName(item.getMessage());
                                            return commonVO;
                                        })
                                        .collect(Collectors.toList()));
                            }
                        }
                    }
                    rebateIndicatorsAndModelVOList.add(vo);
                }
            }
            return rebateIndicatorsAndModelVOList;
        }
        return List.of();
    }

    /**
     * Builds the edit view from the indicator row plus its mapping rows. It fails when the id has
     * no row, and throws NullPointerException when the stored indicator type has no enum entry.
     */
    @Override
    public RebateIndicatorsDetailVO detail(Long id) {
        RebateIndicators rebateIndicators = rebateIndicatorsMapper.selectById(id);
        Asserts.fail(rebateIndicators==null, "无效数据!");
        RebateIndicatorsDetailVO detailVO = new RebateIndicatorsDetailVO();
        // Each mapping row carries at most one expense code, model code or zone id; blank and null
        // values are dropped so each list holds only real links.
        List<RebateIndicatorsVO> mappingList = rebateIndicatorsMapper.selectRebateIndicatorMappingById(id);
        List<String> expenseCodes = mappingList.stream()
                .map(RebateIndicatorsVO::getExpenseTypeCode)
                .filter(StringUtils::isNotBlank)// 过滤掉 null 和空字符串
                .collect(Collectors.toList());
        List<String> rebateModelCodes = mappingList.stream()
                .map(RebateIndicatorsVO::getRebateManualConfirmModelCode)
                .filter(StringUtils::isNotBlank)// 过滤掉 null 和空字符串
                .collect(Collectors.toList());
        List<Long> businessZoneIds = mappingList.stream()
                .map(RebateIndicatorsVO::getBusinessZoneId)
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
        if (CollUtil.isNotEmpty(businessZoneIds)) {
            BiMap<Long, String> buNameMap = businessZoneProperties.getBuNameMap();
            // Zones missing from the configured map still appear with a null name; distinct()
            // drops duplicates as judged by CommonVO's equals.
            detailVO.setBusinessZoneList(businessZoneIds.stream().filter(Objects::nonNull).map(item -> {
                String buName = buNameMap.get(item);
                CommonVO commonVO = new CommonVO();
                commonVO.setCode(item.toString());
                commonVO.setName(buName);
                return commonVO;
            }).distinct().collect(Collectors.toList()));
        }
        if (CollUtil.isNotEmpty(expenseCodes)) {
            // Expense details come from the remote service in one call for all codes, and are only
            // requested when at least one code exists.
            List<ExpenseVO> expenseTypeList = FeignUtil.data(expenseRelatedClient.getExpenseTyListByCodes(expenseCodes));
            detailVO.setExpenseTypeList(expenseTypeList);
        }
        if (CollUtil.isNotEmpty(rebateModelCodes)) {
            // Unknown model codes are dropped and repeats removed, so the list holds each known
            // model once.
            detailVO.setRebateManualConfirmModelList(rebateModelCodes.stream()
                    .map(RebateManualConfirmModelEnum::getByCode)
                    .filter(Objects::nonNull) // 过滤掉 null
                    .distinct()
                    .collect(Collectors.toList()));
        }
        // An unknown status code gives an empty name instead of failing.
        detailVO.setStatusName(BaseStatus.queryByCode(rebateIndicators.getStatus())==null ? "" : BaseStatus.queryByCode(rebateIndicators.getStatus()).getName());
        // The indicator's own fields are copied onto the view after the lists above are set.
        BeanUtil.copyProperties(rebateIndicators, detailVO);
        detailVO.setRebateIndicatorsTypeName(Objects.requireNonNull(RebateManualConfirmDataTypeEnum.getByCode(rebateIndicators.getRebateIndicatorsType())).getMessage());
        return detailVO;
    }

    /**
     * Enriches rows in place. The comma-joined code strings and the zone bitmap are turned into
     * lists and comma-joined display names.
     */
    private void handleRebateIndicatorsVoList(List<RebateIndicatorsVO> voList) {
        if (CollUtil.isEmpty(voList)) {
            return;
        }
        BiMap<Long, String> buNameMap = businessZoneProperties.getBuNameMap();
        // Codes from all rows are collected and made distinct so the remote service is called
        // once. For example, rows with "A,B" and "B,C" lead to one call for A, B and C.
        List<String> expenseTypeCodes = voList.stream()
                .filter(item -> StringUtils.isNotBlank(item.getExpenseTypeCodes()))
                .map(vo -> vo.getExpenseTypeCodes().split(","))
                .flatMap(Arrays::stream)
                .filter(StringUtils::isNotBlank)// 可选，过滤空字符串
                .distinct()
                .collect(Collectors.toList());
        // If the service returns a code twice, the first name wins.
        List<ExpenseVO> expenseVOList = FeignUtil.data(expenseRelatedClient.getExpenseTypeByCodes(expenseTypeCodes));
        // 转成 Map<expenseCode, expenseName>
        Map<String, String> expenseTypeMap = expenseVOList.stream()
                .collect(Collectors.toMap(ExpenseVO::getExpenseCode, ExpenseVO::getExpenseName, (v1, v2) -> v1));
        for (RebateIndicatorsVO vo : voList) {
            RebateManualConfirmDataTypeEnum dataTypeEnum = RebateManualConfirmDataTypeEnum.getByCode(vo.getRebateIndicatorsType());
            vo.setRebateIndicatorsTypeName(dataTypeEnum==null ? "" : dataTypeEnum.getMessage());
            vo.setStatusName(BaseStatus.queryByCode(vo.getStatus())==null ? "" : BaseStatus.queryByCode(vo.getStatus()).getName());
            // An unknown model code gives an empty name but keeps its place in the joined string.
            // For example, codes "M1,ZZ" with ZZ unknown give the first model's name followed by a
            // trailing comma.
            if (StringUtils.isNotBlank(vo.getRebateManualConfirmModelCodes())) {
                vo.setRebateManualConfirmModelCodeList(Arrays.stream(vo.getRebateManualConfirmModelCodes().split(","))
                        .filter(StringUtils::isNotBlank) // 过滤空字符串
                        .collect(Collectors.toList()));
                vo.setRebateManualConfirmModelNames(vo.getRebateManualConfirmModelCodeList()
                        .stream().map(code -> {
                            RebateManualConfirmModelEnum modelEnum = RebateManualConfirmModelEnum.getByCode(code);
                            return modelEnum==null ? "" : modelEnum.getMessage();})
                        .collect(Collectors.joining(",")));
            }

            if (StringUtils.isNotBlank(vo.getExpenseTypeCodes())) {
                vo.setExpenseTypeCodeList(Arrays.stream(vo.getExpenseTypeCodes().split(","))
                        .filter(StringUtils::isNotBlank) // 过滤空字符串
                        .collect(Collectors.toList()));
                // Unlike model names, expense codes with no returned name are dropped from the
                // joined names, so names and codes may differ in count.
                vo.setExpenseTypeNames(vo.getExpenseTypeCodeList().stream()
                        .map(expenseTypeMap::get)
                        .filter(Objects::nonNull)
                        .collect(Collectors.joining(",")));
            }

            if (ObjectUtil.isNotEmpty(vo.getBusinessZoneBitmap())) {
                // The bitmap is decoded to the list of zone ids; ids with no configured name are
                // left out of the joined names.
                vo.setBusinessZoneIdList(BitmapUtils.toPositions(vo.getBusinessZoneBitmap()));
                vo.setBusinessZoneNames(vo.getBusinessZoneIdList().stream()
                        .map(buNameMap::get)
                        .filter(Objects::nonNull) // 如果有些ID没有对应名字，过滤掉
                        .collect(Collectors.joining(",")));
            }
        }
    }

    /**
     * Writes the given status to the row with that id. It returns false without touching the
     * database when the status is blank or not a known code, and otherwise true only if a row was
     * updated.
     */
    @Override
    public Boolean isEnable(String status, Long id) {
        if (StringUtils.isNotBlank(status)) {
            BaseStatus baseStatus = BaseStatus.queryByCode(status);
            if (baseStatus==null){
                return false;
            }
            // The enum's own code is written, not the raw input string.
            int result = rebateIndicatorsMapper.updateStatusById(baseStatus.getCode(), id);
            return result>0;
        }
        return false;
    }
}
