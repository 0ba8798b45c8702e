/*
 * Manages promotion guidelines: paged listing, detail view, saving with validation, submit,
 * expire, delete, Excel export of the list and templates, and Excel import of display unit prices
 * and customer percentage rules. A guideline row owns hierarchy rows, plus either ordinary detail
 * rows or, for the display unit price type, display detail rows. Each ordinary detail row has its
 * own channel, expense type, material and mechanism child rows. save runs checkData on the DTO,
 * dtoToEntity to build a PromotionGuidelineFullData bundle and submitCheckData on that bundle,
 * then rewrites the child tables and returns info. importData feeds grouped spreadsheet rows back
 * through save, while importDisplayData only parses and returns rows.
 */
package com.renrelin.sip.tpm.guideline.domain.guideline.service;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.ObjectUtil;

import com.alibaba.excel.EasyExcel;
import com.alibaba.excel.ExcelWriter;
import com.alibaba.excel.context.AnalysisContext;
import com.alibaba.excel.event.AnalysisEventListener;
import com.alibaba.excel.exception.ExcelDataConvertException;
import com.alibaba.excel.read.metadata.holder.ReadRowHolder;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.renrelin.sip.base.entity.BaseEntity;
import com.renrelin.sip.base.service.MyBaseService;
import com.renrelin.sip.common.utils.EasyExcelExportUtils;
import com.renrelin.sip.dataCenter.client.CustomerRelatedClient;
import com.renrelin.sip.dataCenter.client.DictClient;
import com.renrelin.sip.dataCenter.client.ExpenseRelatedClient;
import com.renrelin.sip.dataCenter.dto.DistributorDataQueryDTO;
import com.renrelin.sip.dataCenter.enums.MaterialScopeTabEnum;
import com.renrelin.sip.dataCenter.enums.StoreDictCode;
import com.renrelin.sip.dataCenter.vo.CommonTreeVO;
import com.renrelin.sip.dataCenter.vo.CommonVO;
import com.renrelin.sip.dataCenter.vo.DictItemMinVo;
import com.renrelin.sip.enums.BusinessCodeEnum;
import com.renrelin.sip.enums.BusinessErrorCode;
import com.renrelin.sip.i18n.I18nUtil;
import com.renrelin.sip.model.TokenUser;
import com.renrelin.sip.service.FileService;
import com.renrelin.sip.sys.client.SysClient;
import com.renrelin.sip.sys.vo.BusinessZoneVO;
import com.renrelin.sip.tpm.activity.dto.ActivityImportColumnDTO;
import com.renrelin.sip.tpm.activity.dto.CodeNameDTO;
import com.renrelin.sip.tpm.guideline.domain.guideline.entity.PromotionGuideline;
import com.renrelin.sip.tpm.guideline.domain.guideline.entity.PromotionGuidelineDetail;
import com.renrelin.sip.tpm.guideline.domain.guideline.entity.PromotionGuidelineDetailChannel;
import com.renrelin.sip.tpm.guideline.domain.guideline.entity.PromotionGuidelineDetailDisplay;
import com.renrelin.sip.tpm.guideline.domain.guideline.entity.PromotionGuidelineDetailExpenseType;
import com.renrelin.sip.tpm.guideline.domain.guideline.entity.PromotionGuidelineDetailMaterial;
import com.renrelin.sip.tpm.guideline.domain.guideline.entity.PromotionGuidelineDetailMechanism;
import com.renrelin.sip.tpm.guideline.domain.guideline.entity.PromotionGuidelineFullData;
import com.renrelin.sip.tpm.guideline.domain.guideline.entity.PromotionGuidelineHierarchy;
import com.renrelin.sip.tpm.guideline.domain.guideline.repository.PromotionGuidelineDetailChannelMapper;
import com.renrelin.sip.tpm.guideline.domain.guideline.repository.PromotionGuidelineDetailDisplayMapper;
import com.renrelin.sip.tpm.guideline.domain.guideline.repository.PromotionGuidelineDetailExpenseTypeMapper;
import com.renrelin.sip.tpm.guideline.domain.guideline.repository.PromotionGuidelineDetailMapper;
import com.renrelin.sip.tpm.guideline.domain.guideline.repository.PromotionGuidelineDetailMaterialMapper;
import com.renrelin.sip.tpm.guideline.domain.guideline.repository.PromotionGuidelineDetailMechanismMapper;
import com.renrelin.sip.tpm.guideline.domain.guideline.repository.PromotionGuidelineHierarchyMapper;
import com.renrelin.sip.tpm.guideline.domain.guideline.repository.PromotionGuidelineMapper;
import com.renrelin.sip.tpm.guideline.domain.guideline.repository.PromotionGuidelinePercentageMapper;
import com.renrelin.sip.tpm.guideline.dto.PromotionGuidelineDTO;
import com.renrelin.sip.tpm.guideline.dto.PromotionGuidelineDetailDTO;
import com.renrelin.sip.tpm.guideline.dto.PromotionGuidelineDetailDisplayDTO;
import com.renrelin.sip.tpm.guideline.dto.query.PromotionGuidelineListQuery;
import com.renrelin.sip.tpm.guideline.enums.ControlLevelEnum;
import com.renrelin.sip.tpm.guideline.enums.GuidelineTypeEnum;
import com.renrelin.sip.tpm.guideline.enums.PromotionGuidelineStatusEnum;
import com.renrelin.sip.tpm.guideline.infrastructure.config.FileUrlConfig;
import com.renrelin.sip.tpm.guideline.vo.PromotionGuidelineDetailDisplayVO;
import com.renrelin.sip.tpm.guideline.vo.PromotionGuidelineDetailVO;
import com.renrelin.sip.tpm.guideline.vo.PromotionGuidelineDisplayTemplateVO;
import com.renrelin.sip.tpm.guideline.vo.PromotionGuidelineListVO;
import com.renrelin.sip.tpm.guideline.vo.PromotionGuidelinePercentageTemplateVO;
import com.renrelin.sip.tpm.guideline.vo.PromotionGuidelineVO;
import com.renrelin.sip.utils.Asserts;
import com.renrelin.sip.utils.BusinessCodeGenerator;
import com.renrelin.sip.utils.FeignUtil;
import com.renrelin.sip.utils.MybatisPlusUtil;
import com.renrelin.sip.vo.PageResult;

import jakarta.annotation.Resource;
import jakarta.servlet.http.HttpServletResponse;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.poi.ss.usermodel.Workbook;
import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.multipart.MultipartFile;

/**
 * <p>
 * 促销类型规则 服务实现类
 * </p>
 *
 */
@Service
@Slf4j
public class PromotionGuidelineServiceImpl extends MyBaseService<PromotionGuidelineMapper, PromotionGuideline> implements PromotionGuidelineService {

    @Resource
    private PromotionGuidelineDetailMapper promotionGuidelineDetailMapper;

    /**
     * Hierarchy rows link a guideline to organisation codes; save replaces all of them on each
     * save, and submitCheckData sends their codes to the searches for conflicting stored
     * guidelines.
     */
    @Resource
    private PromotionGuidelineHierarchyMapper promotionGuidelineHierarchyMapper;

    /**
     * Detail rows are keyed by guideline id, while the channel, material, expense type and
     * mechanism rows are keyed by detail id, so info, save and delete fetch detail ids first to
     * reach those child rows.
     */
    @Resource
    private PromotionGuidelineDetailChannelMapper promotionGuidelineDetailChannelMapper;

    @Resource
    private PromotionGuidelineDetailMaterialMapper promotionGuidelineDetailMaterialMapper;

    @Resource
    private PromotionGuidelineDetailExpenseTypeMapper promotionGuidelineDetailExpenseTypeMapper;

    @Resource
    private PromotionGuidelineDetailMechanismMapper promotionGuidelineDetailMechanismMapper;

    /**
     * Source of channel codes and names, read through getChannelList for the template's channel
     * sheet and for validating imported channel codes.
     */
    @Resource
    private CustomerRelatedClient customerRelatedClient;
    
    /**
     * Resolves expense type codes to their level 1 to 3 path; info calls it once for each detail
     * that has expense types.
     */
    @Resource
    private ExpenseRelatedClient expenseRelatedClient;


    @Resource
    private PromotionGuidelinePercentageMapper promotionGuidelinePercentageMapper;

    /**
     * Supplies the base path for template downloads; when that path is empty the templates are
     * read from the classpath instead.
     */
    @Resource
    private FileUrlConfig fileUrlConfig;

    @Resource
    private FileService fileService;
    
    /**
     * Looks up business zone names by id for pageList and info.
     */
    @Resource
    private SysClient sysClient;

    /**
     * Dictionary lookups for city level, area level, retail attribute and display type; info maps
     * stored values to labels and importDisplayData maps labels back to values.
     */
    @Resource
    private DictClient dictClient;

    /**
     * Display unit price rows, stored against the guideline id and read back ordered by row
     * number.
     */
    @Resource
    private PromotionGuidelineDetailDisplayMapper promotionGuidelineDetailDisplayMapper;
    /**
     * 管控级别
     */
    private final String CONTROL_LEVEL = "CONTROL_LEVEL";

    /**
     * Pages guidelines with the query's filters and adds each record's business zone name,
     * semicolon-joined hierarchy names, control level name and status name. The extra data comes
     * from one hierarchy query and one zone lookup for the whole page, not one per record.
     */
    @Override
    public PageResult<PromotionGuidelineListVO> pageList(PromotionGuidelineListQuery query) {
        super.getTokenUserWithBuId(query.getBusinessZoneId());
        IPage<PromotionGuideline> page = MybatisPlusUtil.startPage(query);
        IPage<PromotionGuideline> iPage = getBaseMapper().mySelectPage(page, query);
        // A null page or a page without records returns an empty result before any further query,
        // so the IN lookups below never run with an empty id list.
        if (iPage == null || CollUtil.isEmpty(iPage.getRecords())) {
            return PageResult.restPage(new ArrayList<>());
        }
        List<Long> guidelineIds = iPage.getRecords().stream().map(PromotionGuideline::getId).collect(Collectors.toList());
        // One IN query fetches hierarchy rows for every guideline on the page; grouping them by
        // guideline id lets the converter below find a record's rows with a map lookup.
        List<PromotionGuidelineHierarchy> promotionGuidelineHierarchyList = promotionGuidelineHierarchyMapper.selectList(Wrappers.<PromotionGuidelineHierarchy>lambdaQuery().in(PromotionGuidelineHierarchy::getGuidelineId, guidelineIds));
        Map<Long, List<PromotionGuidelineHierarchy>> promotionGuidelineHierarchyMap = promotionGuidelineHierarchyList.stream().collect(Collectors.groupingBy(PromotionGuidelineHierarchy::getGuidelineId));
        // Zone ids are deduplicated before the remote call, so a page of ten guidelines in two
        // zones sends two ids. Collectors.toMap has no merge function here, so two returned
        // entries with the same zone id throw IllegalStateException.
        List<BusinessZoneVO> businessZoneVOList = FeignUtil.data(sysClient.businessZoneList(iPage.getRecords().stream().map(BaseEntity::getBusinessZoneId).distinct().collect(Collectors.toList())));
        Map<Long, String> buMap = businessZoneVOList.stream().collect(Collectors.toMap(BusinessZoneVO::getBusinessZoneId, BusinessZoneVO::getBusinessZoneName));
        // convert keeps the page's paging numbers and replaces each record with its list view.
        // Hierarchy names A and B become A;B, and a guideline with no hierarchy rows keeps
        // hierarchyNames unset rather than an empty string.
        return PageResult.restPage(iPage.convert(item -> {
            PromotionGuidelineListVO promotionGuidelineListVO = new PromotionGuidelineListVO();
            BeanUtils.copyProperties(item, promotionGuidelineListVO);
            List<PromotionGuidelineHierarchy> hierarchyList = promotionGuidelineHierarchyMap.get(item.getId());
            promotionGuidelineListVO.setBusinessZoneName(buMap.get(item.getBusinessZoneId()));
            if (CollUtil.isNotEmpty(hierarchyList)) {
                promotionGuidelineListVO.setHierarchyNames(hierarchyList.stream().map(PromotionGuidelineHierarchy::getHierarchyName).collect(Collectors.joining(";")));
            }
            if (StringUtils.isNotEmpty(item.getControlLevel())) {
                promotionGuidelineListVO.setControlLevelName(ControlLevelEnum.getMessageByCode(item.getControlLevel()));
            }
            promotionGuidelineListVO.setStatusName(PromotionGuidelineStatusEnum.getMsgByCode(item.getStatus()));
            return promotionGuidelineListVO;
        }));
    }

    /**
     * Builds the full detail view of one guideline. Header fields, zone name, hierarchy codes,
     * status and control level name are filled for every type. The display unit price type then
     * returns early with its display rows, and every other type loads ordinary detail rows with
     * their channel, expense type, mechanism and material children. save also ends by calling this
     * method, so its output shapes the save response.
     */
    @Override
    public PromotionGuidelineVO info(Long id) {
        PromotionGuideline promotionGuideline = getBaseMapper().selectById(id);
        // Checked before any other use of the entity, because the copy and lookups below would
        // throw on null; an unknown id ends in the 'id不存在' failure.
        Asserts.fail(promotionGuideline == null, "id不存在 ");
        PromotionGuidelineVO promotionGuidelineVO = new PromotionGuidelineVO();
        BeanUtils.copyProperties(promotionGuideline, promotionGuidelineVO);
        // 拼接下 组织名称
        List<BusinessZoneVO> businessZoneVOList = FeignUtil.data(sysClient.businessZoneList(Collections.singletonList(promotionGuideline.getBusinessZoneId())));
        // The zone name stays unset when the lookup returns nothing, so an unknown zone id does
        // not stop the view.
        if (CollUtil.isNotEmpty(businessZoneVOList)) {
            promotionGuidelineVO.setBusinessZoneName(businessZoneVOList.get(0).getBusinessZoneName());
        }
        List<PromotionGuidelineHierarchy> promotionGuidelineHierarchyList = promotionGuidelineHierarchyMapper.selectByGuidelineId(id);
        promotionGuidelineVO.setStatusName(PromotionGuidelineStatusEnum.getMsgByCode(promotionGuideline.getStatus()));
        // Hierarchy rows become code/name pairs in the order the mapper returns them.
        List<CodeNameDTO> hierarchyList = promotionGuidelineHierarchyList.stream().map(item -> new CodeNameDTO(item.getHierarchyCode(), item.getHierarchyName())).collect(Collectors.toList());
        promotionGuidelineVO.setHierarchyList(hierarchyList);
        if (StringUtils.isNotEmpty(promotionGuideline.getControlLevel())) {
            promotionGuidelineVO.setControlLevelName(ControlLevelEnum.getMessageByCode(promotionGuideline.getControlLevel()));
        }

        //如果是展示物单价 使用新的查询返回
        if (StringUtils.equals(promotionGuideline.getGuidelineType(), GuidelineTypeEnum.UNIT_PRICE_OF_DISPLAY_TOOLS.getCode())) {
            // Display rows are read in row number order so the view lists them in the order they
            // were entered.
            List<PromotionGuidelineDetailDisplay> promotionGuidelineDetailDisplayList = promotionGuidelineDetailDisplayMapper.selectList(Wrappers.<PromotionGuidelineDetailDisplay>lambdaQuery().eq(PromotionGuidelineDetailDisplay::getGuidelineId, id).orderByAsc(PromotionGuidelineDetailDisplay::getRowNum));

            // The four dictionary lookups only run when there are display rows. Each map goes from
            // stored item value to display name; items with a null or empty value are dropped, and
            // when two items share a value the first one wins.
            if (CollUtil.isNotEmpty(promotionGuidelineDetailDisplayList)) {
                // 城市等级
                Map<String, String> cityMap = FeignUtil.data(dictClient.getByCode(null, true, StoreDictCode.STORE_CITY_LEVEL.getDictCode()))
                        .stream()
                        .filter(item -> item != null && item.getItemValue() != null && !item.getItemValue().isEmpty())
                        .collect(Collectors.toMap(DictItemMinVo::getItemValue, DictItemMinVo::getDisplayName, (item1, item2) -> item1));
                // 地区等级
                Map<String, String> areaLevelMap = FeignUtil.data(dictClient.getByCode(null, true, StoreDictCode.STORE_AREA_LEVEL.getDictCode()))
                        .stream()
                        .filter(item -> item != null && item.getItemValue() != null && !item.getItemValue().isEmpty())
                        .collect(Collectors.toMap(DictItemMinVo::getItemValue, DictItemMinVo::getDisplayName, (item1, item2) -> item1));
                // 零售属性
                Map<String, String> retailAttributesMap = FeignUtil.data(dictClient.getByCode(null, true, StoreDictCode.RETAIL_ATTRIBUTES.getDictCode()))
                        .stream()
                        .filter(item -> item != null && item.getItemValue() != null && !item.getItemValue().isEmpty())
                        .collect(Collectors.toMap(DictItemMinVo::getItemValue, DictItemMinVo::getDisplayName, (item1, item2) -> item1));
                // 陈列类型
                Map<String, String> displayTypeMap = FeignUtil.data(dictClient.getByCode(null, true, "display_type"))
                        .stream()
                        .filter(item -> item != null && item.getItemValue() != null && !item.getItemValue().isEmpty())
                        .collect(Collectors.toMap(DictItemMinVo::getItemValue, DictItemMinVo::getDisplayName, (item1, item2) -> item1));

                // For the display type the header's control level name is recomputed here and
                // replaces the one set above: CANNOT_APPLY shows its own message, and any other
                // value, null included, shows the SHOW_MESSAGE message.
                promotionGuidelineVO.setControlLevelName(ControlLevelEnum.CANNOT_APPLY.getCode().equals(promotionGuidelineVO.getControlLevel()) ?
                        ControlLevelEnum.CANNOT_APPLY.getMessage() :
                        ControlLevelEnum.SHOW_MESSAGE.getMessage());
                List<PromotionGuidelineDetailDisplayVO> voList = new ArrayList<>(promotionGuidelineDetailDisplayList.size());
                promotionGuidelineDetailDisplayList.forEach(item -> {
                    PromotionGuidelineDetailDisplayVO vo = new PromotionGuidelineDetailDisplayVO();
                    BeanUtil.copyProperties(item, vo);
                    // A stored code with no dictionary entry leaves the matching name null instead
                    // of failing.
                    vo.setCityLevelName(cityMap.get(item.getCityLevel()));
                    vo.setAreaLevelName(areaLevelMap.get(item.getAreaLevel()));
                    vo.setRetailAttributeName(retailAttributesMap.get(item.getRetailAttribute()));
                    vo.setDisplayTypeName(displayTypeMap.get(item.getDisplayType()));
                    voList.add(vo);
                });
                promotionGuidelineVO.setDisplayDetailList(voList);
            }


            // Returning here skips the year text conversion and the ordinary detail loading below.
            return promotionGuidelineVO;
        }

        // Detail rows come back in row number order; their ids drive the four child queries below,
        // one query per child table rather than one per detail.
        List<PromotionGuidelineDetail> promotionGuidelineDetailList = promotionGuidelineDetailMapper.selectList(Wrappers.<PromotionGuidelineDetail>lambdaQuery().eq(PromotionGuidelineDetail::getGuidelineId, id).orderByAsc(PromotionGuidelineDetail::getRowNum));

        List<Long> detailIds = promotionGuidelineDetailList.stream().map(PromotionGuidelineDetail::getId).collect(Collectors.toList());
        // The year is turned into text for the view only when it is stored.
        if (promotionGuideline.getYear() != null) {
            promotionGuidelineVO.setYear(promotionGuideline.getYear().toString());
        }

        // Each child table is grouped by detail id, so a detail without child rows of a kind has
        // no map entry and its list field stays unset in the loop below.
        Map<Long, List<PromotionGuidelineDetailChannel>> promotionGuidelineDetailChannelMap = promotionGuidelineDetailChannelMapper.selectByDetailIds(detailIds).stream().collect(Collectors.groupingBy(PromotionGuidelineDetailChannel::getGuidelineDetailId));
        Map<Long, List<PromotionGuidelineDetailExpenseType>> promotionGuidelineDetailExpenseTypeMap = promotionGuidelineDetailExpenseTypeMapper.selectByDetailIds(detailIds).stream().collect(Collectors.groupingBy(PromotionGuidelineDetailExpenseType::getGuidelineDetailId));
        Map<Long, List<PromotionGuidelineDetailMaterial>> promotionGuidelineDetailMaterialMap = promotionGuidelineDetailMaterialMapper.selectByDetailIds(detailIds).stream().collect(Collectors.groupingBy(PromotionGuidelineDetailMaterial::getGuidelineDetailId));
        Map<Long, List<PromotionGuidelineDetailMechanism>> promotionGuidelineDetailMechanismMap = promotionGuidelineDetailMechanismMapper.selectByDetailIds(detailIds).stream().collect(Collectors.groupingBy(PromotionGuidelineDetailMechanism::getGuidelineDetailId));

        List<PromotionGuidelineDetailVO> promotionGuidelineDetailVOList = new ArrayList<>(promotionGuidelineDetailList.size());
        promotionGuidelineDetailList.forEach(promotionGuidelineDetail -> {
            PromotionGuidelineDetailVO promotionGuidelineDetailVO = new PromotionGuidelineDetailVO();
            BeanUtils.copyProperties(promotionGuidelineDetail, promotionGuidelineDetailVO);
            // Same naming rule as the display branch but applied per detail: only CANNOT_APPLY
            // keeps its own message, every other value shows the SHOW_MESSAGE message.
            promotionGuidelineDetailVO.setControlLevelName(ControlLevelEnum.CANNOT_APPLY.getCode().equals(promotionGuidelineDetail.getControlLevel()) ?
                    ControlLevelEnum.CANNOT_APPLY.getMessage() :
                    ControlLevelEnum.SHOW_MESSAGE.getMessage());
            if (CollUtil.isNotEmpty(promotionGuidelineDetailChannelMap.get(promotionGuidelineDetail.getId()))) {
                List<CodeNameDTO> channelList = promotionGuidelineDetailChannelMap.get(promotionGuidelineDetail.getId())
                        .stream()
                        .map(item -> new CodeNameDTO(item.getChannelCode(), item.getChannelName()))
                        .collect(Collectors.toList());
                promotionGuidelineDetailVO.setChannelList(channelList);
            }

            // Expense types are returned twice: as the stored leaf list without parents, and as
            // full paths that include the parent levels.
            if (CollUtil.isNotEmpty(promotionGuidelineDetailExpenseTypeMap.get(promotionGuidelineDetail.getId()))) {
                List<CodeNameDTO> expenseTypeList = promotionGuidelineDetailExpenseTypeMap.get(promotionGuidelineDetail.getId())
                        .stream()
                        .map(item -> new CodeNameDTO(item.getExpenseTypeCode(), item.getExpenseTypeName()))
                        .collect(Collectors.toList());

                // 查询费用科目的完整层级（含父层级）
                List<String> expenseTypeCodeList = expenseTypeList.stream().map(CodeNameDTO::getCode).collect(Collectors.toList());
                // One remote call per detail that has expense types, so a guideline with 20 such
                // details makes 20 getFullTree calls.
                List<CommonTreeVO> data = FeignUtil.data(expenseRelatedClient.getFullTree(expenseTypeCodeList));
                // Each tree node becomes a path from level 1 down, skipping blank levels: a node
                // with L1 A, L2 B and a blank L3 yields [A, B]. distinct then drops paths whose
                // elements compare equal one by one, so two codes that resolve to the same path
                // appear once.
                List<List<CodeNameDTO>> dataList = data.stream()
                        .map(item -> {
                            List<CodeNameDTO> list = new ArrayList<>();
                            if (StringUtils.isNotBlank(item.getL1Code())) {
                                list.add(new CodeNameDTO(item.getL1Code(), item.getL1Name()));
                            }
                            if (StringUtils.isNotBlank(item.getL2Code())) {
                                list.add(new CodeNameDTO(item.getL2Code(), item.getL2Name()));
                            }
                            if (StringUtils.isNotBlank(item.getL3Code())) {
                                list.add(new CodeNameDTO(item.getL3Code(), item.getL3Name()));
                            }
                            return list;
                        })
                        .distinct()
                        .collect(Collectors.toList());
                promotionGuidelineDetailVO.setExpenseTypeList(dataList);
                promotionGuidelineDetailVO.setExpenseTypeListWithoutParent(expenseTypeList);

            }

            if (CollUtil.isNotEmpty(promotionGuidelineDetailMechanismMap.get(promotionGuidelineDetail.getId()))) {
                List<CodeNameDTO> mechanismList = promotionGuidelineDetailMechanismMap.get(promotionGuidelineDetail.getId()).stream().map(item -> new CodeNameDTO(item.getMechanismCode(), item.getMechanismName())).collect(Collectors.toList());
                promotionGuidelineDetailVO.setMechanismList(mechanismList);
            }

            List<PromotionGuidelineDetailMaterial> promotionGuidelineDetailMaterials = promotionGuidelineDetailMaterialMap.get(promotionGuidelineDetail.getId());
            // Material rows describe either finished products or product series. The type is taken
            // from the first row, and its name is 产成品 only for the value material; every other
            // value, null included, is named 产品系列.
            if (CollUtil.isNotEmpty(promotionGuidelineDetailMaterials)) {
                List<CodeNameDTO> materialList = promotionGuidelineDetailMaterials.stream()
                        .filter(item -> StringUtils.isNotBlank(item.getMaterialCode()))
                        .map(item -> new CodeNameDTO(item.getMaterialCode(), item.getMaterialName()))
                        .collect(Collectors.toList());
                promotionGuidelineDetailVO.setMaterialType(promotionGuidelineDetailMaterials.get(0).getMaterialType());
                promotionGuidelineDetailVO.setMaterialTypeName("material".equals(promotionGuidelineDetailVO.getMaterialType()) ? "产成品" : "产品系列");
                // Rows with a material code take priority. Only when no row has one are the series
                // code and name of the code-less rows listed, so a mix of both shows just the
                // materials.
                if (CollUtil.isNotEmpty(materialList)) {
                    promotionGuidelineDetailVO.setMaterialList(materialList);
                } else {
                    List<CodeNameDTO> serviceList = promotionGuidelineDetailMaterials.stream()
                            .filter(item -> StringUtils.isBlank(item.getMaterialCode()))
                            .map(item -> new CodeNameDTO(item.getSeriesCode(), item.getSeriesName()))
                            .collect(Collectors.toList());
                    promotionGuidelineDetailVO.setSeriesList(serviceList);
                }
            }
            promotionGuidelineDetailVOList.add(promotionGuidelineDetailVO);
        });
        promotionGuidelineVO.setDetailList(promotionGuidelineDetailVOList);
        return promotionGuidelineVO;
    }

    /**
     * Validates and stores a guideline with all of its child rows in one transaction, inserting it
     * when the DTO has no id and updating it otherwise, then returns the stored state via info.
     * The step order matters: checkData rejects missing fields before conversion, dtoToEntity
     * builds the entities the child rows refer to, and submitCheckData needs those converted rows
     * to compare details and search for conflicts. Child rows are not merged: the old set is
     * deleted and the new set inserted. Any exception rolls back every write.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public PromotionGuidelineVO save(PromotionGuidelineDTO dto) {
        // 检查一下 字段
        checkData(dto);
        // dto 转换成 实体
        PromotionGuidelineFullData fullData = dtoToEntity(dto);
        // 提交时校验
        submitCheckData(fullData);
        // 编号为空，生成编号
        if (StringUtils.isEmpty(fullData.getPromotionGuideline().getGuidelineCode())) {
            // checkData has already rejected unknown types, so on this path the enum is found and
            // a code is generated from the type's sort value. A code is only generated when the
            // DTO carries none, which checkData allows only for new guidelines.
            GuidelineTypeEnum guidelineTypeEnum = GuidelineTypeEnum.getByCode(dto.getGuidelineType());
            String code = null;
            if (guidelineTypeEnum != null) {
                code = BusinessCodeGenerator.generateCode(BusinessCodeEnum.PROMOTION_GUIDELINE, guidelineTypeEnum.getSort());
            }
            fullData.getPromotionGuideline().setGuidelineCode(code);
        }
        // An id in the DTO means update; dtoToEntity copied that id onto the entity, so updateById
        // targets the existing row.
        if (dto.getId() != null) {
            this.getBaseMapper().updateById(fullData.getPromotionGuideline());
        } else {
            this.getBaseMapper().insert(fullData.getPromotionGuideline());
        }
        // Hierarchy rows are replaced wholesale: they are deleted by guideline id and reinserted
        // only when the new list has entries, so saving with an empty list leaves none.
        promotionGuidelineHierarchyMapper.deleteByGuidelineId(fullData.getPromotionGuideline().getId());
        if (CollUtil.isNotEmpty(fullData.getPromotionGuidelineHierarchyList())) {
            promotionGuidelineHierarchyMapper.batchSave(fullData.getPromotionGuidelineHierarchyList());
        }
        // Old detail ids must be read before the details are deleted on the next line. Afterwards
        // they could no longer be found, and the delete of their channel, expense type, material
        // and mechanism rows below could not reach them.
        List<Long> oldDetailIds = promotionGuidelineDetailMapper.selectList(Wrappers.<PromotionGuidelineDetail>lambdaQuery().eq(PromotionGuidelineDetail::getGuidelineId, fullData.getPromotionGuideline().getId()).select(PromotionGuidelineDetail::getId)).stream().map(PromotionGuidelineDetail::getId).collect(Collectors.toList());
        //当前规则detail Id
        promotionGuidelineDetailMapper.deleteByGuidelineId(fullData.getPromotionGuideline().getId());
        // For the display type these ids are the guideline id of each display row, which
        // dtoToEntity set to this guideline's id; for other types they are the ids of the new
        // detail rows.
        List<Long> detailIds;
        if (dto.getGuidelineType().equals(GuidelineTypeEnum.UNIT_PRICE_OF_DISPLAY_TOOLS.getCode())) {
            detailIds = fullData.getDisplayDetailList().stream()
                    .map(PromotionGuidelineDetailDisplay::getGuidelineId)
                    .collect(Collectors.toList());
        } else {
            detailIds = fullData.getPromotionGuidelineDetailList().stream()
                    .map(PromotionGuidelineDetail::getId)
                    .collect(Collectors.toList());
        }
        // isNotEmpty also covers the display type, whose ordinary detail list dtoToEntity does not
        // fill.
        if (CollUtil.isNotEmpty(fullData.getPromotionGuidelineDetailList())) {
            promotionGuidelineDetailMapper.batchSave(fullData.getPromotionGuidelineDetailList());
        }
        // Child rows of the previous details are cleared first; each child table is then refilled
        // when the new data has rows of that kind.
        if (CollUtil.isNotEmpty(oldDetailIds)) {
            promotionGuidelineDetailChannelMapper.deleteByDetailIds(oldDetailIds);
            promotionGuidelineDetailExpenseTypeMapper.deleteByDetailIds(oldDetailIds);
            promotionGuidelineDetailMaterialMapper.deleteByDetailIds(oldDetailIds);
            promotionGuidelineDetailMechanismMapper.deleteByDetailIds(oldDetailIds);
        }
        // Each child table is cleared by the new detail ids before its insert, so a new detail
        // that reuses an id does not gain duplicate rows; the delete by old ids above covers ids
        // that no longer appear.
        if (CollUtil.isNotEmpty(fullData.getPromotionGuidelineDetailChannelList())) {
            promotionGuidelineDetailChannelMapper.deleteByDetailIds(detailIds);
            promotionGuidelineDetailChannelMapper.batchSave(fullData.getPromotionGuidelineDetailChannelList());
        }
        if (CollUtil.isNotEmpty(fullData.getPromotionGuidelineDetailExpenseTypeList())) {
            promotionGuidelineDetailExpenseTypeMapper.deleteByDetailIds(detailIds);
            promotionGuidelineDetailExpenseTypeMapper.batchSave(fullData.getPromotionGuidelineDetailExpenseTypeList());
        }
        if (CollUtil.isNotEmpty(fullData.getPromotionGuidelineDetailMaterialList())) {
            promotionGuidelineDetailMaterialMapper.deleteByDetailIds(detailIds);
            promotionGuidelineDetailMaterialMapper.batchSave(fullData.getPromotionGuidelineDetailMaterialList());
        }
        if (CollUtil.isNotEmpty(fullData.getPromotionGuidelineDetailMechanismList())) {
            promotionGuidelineDetailMechanismMapper.deleteByDetailIds(detailIds);
            promotionGuidelineDetailMechanismMapper.batchSave(fullData.getPromotionGuidelineDetailMechanismList());
        }
        // 展示物单价规则——
        if (CollUtil.isNotEmpty(fullData.getDisplayDetailList())) {

            // 编辑的话，再操作
            if (CollUtil.isNotEmpty(detailIds)) {
                // 先批量删除
                promotionGuidelineDetailDisplayMapper.deleteByGuidelineId(detailIds);
            }
            // Display rows for this guideline are cleared through the guideline ids collected
            // above, then the new set is inserted in one batch.
            promotionGuidelineDetailDisplayMapper.batchSave(fullData.getDisplayDetailList());
        }

        // Reads everything back through info, so the response shows the generated code and id as
        // stored and resolves names the same way a detail view does.
        return info(fullData.getPromotionGuideline().getId());
    }


    /**
     * Rejects a DTO that lacks fields its guideline type needs, stopping at the first failing
     * Asserts.fail. Common rules come first: a known type, a code when editing, a name, hierarchy
     * codes for every type except customer percentage, and either ordinary or display details
     * depending on the type. Type-specific blocks then check dates and per-detail fields, with
     * each message built from an I18nUtil key followed by the 不能为空 message.
     */
    private void checkData(PromotionGuidelineDTO dto) {
        GuidelineTypeEnum guidelineTypeEnum = GuidelineTypeEnum.getByCode(dto.getGuidelineType());
        Asserts.fail(guidelineTypeEnum == null, "商贸类型不存在");
        // A new guideline may arrive without a code because save generates one; an existing one
        // must keep its code.
        Asserts.fail(dto.getId() != null && StringUtils.isBlank(dto.getGuidelineCode()), I18nUtil.getMessage("guidelineCode") + I18nUtil.getMessage("不能为空"));
        Asserts.fail(StringUtils.isBlank(dto.getGuidelineName()), I18nUtil.getMessage("guidelineName") + I18nUtil.getMessage("不能为空"));
        if (!GuidelineTypeEnum.CHECK_CUSTOMER_PERCENTAGE.equals(guidelineTypeEnum)) {
            Asserts.fail(CollUtil.isEmpty(dto.getHierarchyList()), I18nUtil.getMessage("hierarchyList") + I18nUtil.getMessage("不能为空"));
        }
        // 展示物单价校验陈列明细，其他类型校验普通明细
        if (!GuidelineTypeEnum.UNIT_PRICE_OF_DISPLAY_TOOLS.equals(guidelineTypeEnum)) {
            Asserts.fail(CollUtil.isEmpty(dto.getDetailList()), I18nUtil.getMessage("detailList") + I18nUtil.getMessage("不能为空"));
        } else {
            Asserts.fail(CollUtil.isEmpty(dto.getDisplayDetailList()), I18nUtil.getMessage("displayDetailList") + I18nUtil.getMessage("不能为空"));
        }
        // Discount limits need a date range and, for each detail, a material type, material or
        // series codes unless the type is the ALL tab, at least one mechanism, a calculation type,
        // a control level and at least one expense type. The detail list is non-empty here because
        // the common check above already failed otherwise.
        if (GuidelineTypeEnum.DISCOUNT_LIMITATION.equals(guidelineTypeEnum)) {
            Asserts.fail(dto.getStartDate() == null, I18nUtil.getMessage("startDate") + I18nUtil.getMessage("不能为空"));
            Asserts.fail(dto.getEndDate() == null, I18nUtil.getMessage("endDate") + I18nUtil.getMessage("不能为空"));
            dto.getDetailList().forEach(detailDTO -> {
                Asserts.fail(StringUtils.isBlank(detailDTO.getMaterialType()), I18nUtil.getMessage("materialType") + I18nUtil.getMessage("不能为空"));
                Asserts.fail((!StringUtils.equals(detailDTO.getMaterialType(), MaterialScopeTabEnum.ALL.code)) && (CollUtil.isEmpty(detailDTO.getSeriesList()) && CollUtil.isEmpty(detailDTO.getMaterialList())), I18nUtil.getMessage("materialList") + I18nUtil.getMessage("不能为空"));
                Asserts.fail(CollUtil.isEmpty(detailDTO.getMechanismList()), I18nUtil.getMessage("mechanismList") + I18nUtil.getMessage("不能为空"));
                Asserts.fail(StringUtils.isBlank(detailDTO.getCalculationType()), I18nUtil.getMessage("calculationType") + I18nUtil.getMessage("不能为空"));
                // The CONTROL_LEVEL constant is used as the message prefix as it stands, without
                // an I18nUtil lookup, in this and the following control level checks.
                Asserts.fail(StringUtils.isBlank(detailDTO.getControlLevel()), CONTROL_LEVEL + I18nUtil.getMessage("不能为空"));
                Asserts.fail(CollUtil.isEmpty(detailDTO.getExpenseTypeList()), I18nUtil.getMessage("expenseTypeList") + I18nUtil.getMessage("不能为空"));
            });
        }
        // Overlapping investment needs dates and, per detail, both control flags and a control
        // level; the flags are checked with Objects.isNull, so false passes.
        if (GuidelineTypeEnum.OVERLAPPING_INVESTMENT.equals(guidelineTypeEnum)) {
            Asserts.fail(dto.getStartDate() == null, I18nUtil.getMessage("startDate") + I18nUtil.getMessage("不能为空"));
            Asserts.fail(dto.getEndDate() == null, I18nUtil.getMessage("endDate") + I18nUtil.getMessage("不能为空"));
            dto.getDetailList().forEach(detailDTO -> {
                Asserts.fail(Objects.isNull(detailDTO.getIsControlMaterial()), I18nUtil.getMessage("isControlMaterial") + I18nUtil.getMessage("不能为空"));
                Asserts.fail(Objects.isNull(detailDTO.getIsControlStore()), I18nUtil.getMessage("isControlStore") + I18nUtil.getMessage("不能为空"));
                Asserts.fail(StringUtils.isBlank(detailDTO.getControlLevel()), CONTROL_LEVEL + I18nUtil.getMessage("不能为空"));
            });
        }
        // Continuous activity needs no dates, but each detail still needs both control flags and a
        // control level, as for overlapping investment.
        if (GuidelineTypeEnum.CONTINUOUS_ACTIVITY.equals(guidelineTypeEnum)) {
            for (PromotionGuidelineDetailDTO detailDTO : dto.getDetailList()) {
                Asserts.fail(Objects.isNull(detailDTO.getIsControlMaterial()), I18nUtil.getMessage("isControlMaterial") + I18nUtil.getMessage("不能为空"));
                Asserts.fail(Objects.isNull(detailDTO.getIsControlStore()), I18nUtil.getMessage("isControlStore") + I18nUtil.getMessage("不能为空"));
                Asserts.fail(StringUtils.isBlank(detailDTO.getControlLevel()), CONTROL_LEVEL + I18nUtil.getMessage("不能为空"));
            }
        }
        // Activity period only requires a control level on each detail.
        if (GuidelineTypeEnum.ACTIVITY_PERIOD.equals(guidelineTypeEnum)) {
            for (PromotionGuidelineDetailDTO detailDTO : dto.getDetailList()) {
                Asserts.fail(StringUtils.isBlank(detailDTO.getControlLevel()), CONTROL_LEVEL + I18nUtil.getMessage("不能为空"));
            }
        }
        // Activity number limits need a date range plus a control level on each detail.
        if (GuidelineTypeEnum.ACTIVITY_NUMBER_LIMIT.equals(guidelineTypeEnum)) {
            Asserts.fail(dto.getStartDate() == null, I18nUtil.getMessage("startDate") + I18nUtil.getMessage("不能为空"));
            Asserts.fail(dto.getEndDate() == null, I18nUtil.getMessage("endDate") + I18nUtil.getMessage("不能为空"));
            for (PromotionGuidelineDetailDTO detailDTO : dto.getDetailList()) {
                Asserts.fail(StringUtils.isBlank(detailDTO.getControlLevel()), CONTROL_LEVEL + I18nUtil.getMessage("不能为空"));
            }
        }
        // Customer percentage checks the header's control level rather than the details', requires
        // dates, and requires a channel list and a comprehensive percentage on each detail.
        if (GuidelineTypeEnum.CHECK_CUSTOMER_PERCENTAGE.equals(guidelineTypeEnum)) {
            Asserts.fail(StringUtils.isBlank(dto.getControlLevel()), I18nUtil.getMessage("controlLevel") + I18nUtil.getMessage("不能为空"));
            Asserts.fail(dto.getStartDate() == null, I18nUtil.getMessage("startDate") + I18nUtil.getMessage("不能为空"));
            Asserts.fail(dto.getEndDate() == null, I18nUtil.getMessage("endDate") + I18nUtil.getMessage("不能为空"));
            dto.getDetailList().forEach(detailDTO -> {
                Asserts.fail(CollUtil.isEmpty(detailDTO.getChannelList()), I18nUtil.getMessage("channelList") + I18nUtil.getMessage("不能为空"));
                Asserts.fail(ObjectUtil.isEmpty(detailDTO.getComprehensivePercentage()), I18nUtil.getMessage("comprehensivePercentage") + I18nUtil.getMessage("不能为空"));
            });
            // Details are grouped by the code of their first channel only, which cannot fail on
            // get(0) because the loop above rejected empty channel lists. The first group with
            // more than one detail reports the row numbers of its first two members: rows 1 and 3
            // both starting with channel C01 report 1 and 3. Which group is reported when several
            // collide depends on HashMap order.
            Map.Entry<String, List<PromotionGuidelineDetailDTO>> hasDuplicateMap = dto.getDetailList().stream()
                    .collect(Collectors.groupingBy(item -> item.getChannelList().get(0).getCode()))
                    .entrySet()
                    .stream()
                    .filter(item -> item.getValue().size() > 1)
                    .findFirst()
                    .orElse(null);
            if (hasDuplicateMap != null) {
                Asserts.fail(MessageFormat.format(I18nUtil.getMessage("序号{0}和序号{1}有重复配置,请重新设置!"), hasDuplicateMap.getValue().get(0).getRowNum(),  hasDuplicateMap.getValue().get(1).getRowNum()));
            }

        }
        // Each display row needs an area level, city level, retail attribute and a unit price of
        // zero or more. The emptiness check runs before compareTo, so a null price is reported as
        // missing instead of throwing.
        if (GuidelineTypeEnum.UNIT_PRICE_OF_DISPLAY_TOOLS.equals(guidelineTypeEnum) && CollUtil.isNotEmpty(dto.getDisplayDetailList())) {
            // 展示物单价规则子项的校验
            for (PromotionGuidelineDetailDisplayDTO detailDisplayDTO : dto.getDisplayDetailList()) {
                Asserts.fail(StringUtils.isBlank(detailDisplayDTO.getAreaLevel()), I18nUtil.getMessage("areaLevel") + I18nUtil.getMessage("不能为空"));
                Asserts.fail(StringUtils.isBlank(detailDisplayDTO.getCityLevel()), I18nUtil.getMessage("cityLevel") + I18nUtil.getMessage("不能为空"));
                Asserts.fail(StringUtils.isBlank(detailDisplayDTO.getRetailAttribute()), I18nUtil.getMessage("retailAttribute") + I18nUtil.getMessage("不能为空"));
                Asserts.fail(ObjectUtil.isEmpty(detailDisplayDTO.getUnitPrice()), I18nUtil.getMessage("unitPrice") + I18nUtil.getMessage("不能为空"));
                Asserts.fail(detailDisplayDTO.getUnitPrice().compareTo(BigDecimal.ZERO) < 0, "单价" + I18nUtil.getMessage(">=0"));
            }
        }

    }

    /**
     * Converts the DTO into the PromotionGuidelineFullData bundle that save writes table by table.
     * The guideline is built from the DTO and stamped with the current token user, and the child
     * rows get the same user and the DTO's business zone. Hierarchy rows are converted for every
     * type, ordinary details and their four child lists only for types other than display unit
     * price, and display rows whenever the DTO has some.
     */
    private PromotionGuidelineFullData dtoToEntity(PromotionGuidelineDTO dto) {
        TokenUser tokenUser = getTokenUser();
        PromotionGuidelineFullData fullData = new PromotionGuidelineFullData();
        PromotionGuideline promotionGuideline = new PromotionGuideline(dto);
        promotionGuideline.setOperationUser(tokenUser, true);
        // Set after setOperationUser, so an existing guideline ends up with the DTO's id whatever
        // that call assigned.
        if (dto.getId() != null) {
            promotionGuideline.setId(dto.getId());
        }
        fullData.setPromotionGuideline(promotionGuideline);
        // toEntityList writes the converted hierarchy rows into fullData itself instead of
        // returning them; the detail and display converters below work the same way.
        PromotionGuidelineHierarchy.toEntityList(dto.getHierarchyList(), fullData);

        if (!dto.getGuidelineType().equals(GuidelineTypeEnum.UNIT_PRICE_OF_DISPLAY_TOOLS.getCode())) {
            PromotionGuidelineDetail.toEntityList(dto.getDetailList(), fullData);
            // The four child lists were filled by PromotionGuidelineDetail.toEntityList above and
            // receive the user and business zone here.
            fullData.getPromotionGuidelineDetailExpenseTypeList().forEach(item -> {
                item.setOperationUser(tokenUser);
                item.setBusinessZoneId(dto.getBusinessZoneId());
            });
            fullData.getPromotionGuidelineDetailMechanismList().forEach(item -> {
                item.setOperationUser(tokenUser);
                item.setBusinessZoneId(dto.getBusinessZoneId());
            });
            fullData.getPromotionGuidelineDetailMaterialList().forEach(item -> {
                item.setOperationUser(tokenUser);
                item.setBusinessZoneId(dto.getBusinessZoneId());
            });
            fullData.getPromotionGuidelineDetailChannelList().forEach(item -> {
                item.setOperationUser(tokenUser);
                item.setBusinessZoneId(dto.getBusinessZoneId());
            });
        }
        // Hierarchy rows are stamped for every type, including customer percentage, where the list
        // may be empty.
        fullData.getPromotionGuidelineHierarchyList().forEach(item -> {
            item.setOperationUser(tokenUser);
            item.setBusinessZoneId(dto.getBusinessZoneId());
        });

        // 展示物单价明细
        if (CollUtil.isNotEmpty(dto.getDisplayDetailList())) {
            // Display rows are converted whenever the DTO has them, whatever the type; checkData
            // only requires them for the display unit price type.
            PromotionGuidelineDetailDisplay.toEntityList(dto.getDisplayDetailList(), fullData);
            fullData.getDisplayDetailList().forEach(item -> {
                // The guideline id was generated by setOperationUser above, so a new guideline has
                // it here too.
                item.setGuidelineId(promotionGuideline.getId());
                item.setOperationUser(tokenUser, true);
                item.setBusinessZoneId(dto.getBusinessZoneId());
            });
        }
        return fullData;
    }

    /**
     * Moves a guideline to EFFECTIVE and records who submitted it and when. Any other status is
     * accepted, so both a draft and an invalidated guideline can be submitted, while a second
     * submit of an effective one fails with 请勿重复提交. No content checks run here; those ran in save.
     */
    @Override
    public Boolean submit(Long id) {
        PromotionGuideline promotionGuideline = getBaseMapper().selectById(id);
        Asserts.fail(promotionGuideline == null, "id不存在  ");
        Asserts.fail(PromotionGuidelineStatusEnum.EFFECTIVE.getCode().equals(promotionGuideline.getStatus()), "请勿重复提交");
        promotionGuideline.setStatus(PromotionGuidelineStatusEnum.EFFECTIVE.getCode());
        promotionGuideline.setApplyTime(LocalDateTime.now());
        promotionGuideline.setApplyUser(getTokenUser().getUserId());
        promotionGuideline.setApplyUserName(getTokenUser().getUserName());
        getBaseMapper().saveOrUpdate(promotionGuideline);
        return true;
    }

    /**
     * Checks the converted bundle for conflicts between its own detail rows and with stored
     * guidelines of the same type. Each child list is grouped by detail id, with a null list
     * turned into an empty map so lookups return null instead of throwing. The pairwise loops
     * compare each detail with every later one once, so 4 details give 6 comparisons, and any
     * clash fails with the row numbers of that pair.
     */
    private void submitCheckData(PromotionGuidelineFullData fullData) {
        PromotionGuideline promotionGuideline = fullData.getPromotionGuideline();
        GuidelineTypeEnum guidelineTypeEnum = GuidelineTypeEnum.getByCode(promotionGuideline.getGuidelineType());
        List<PromotionGuidelineDetail> promotionGuidelineDetailList = fullData.getPromotionGuidelineDetailList();

        // 获取陈列类型的单独列表
        List<PromotionGuidelineDetailDisplay> displayDetailList = fullData.getDisplayDetailList();


        // Distinct hierarchy codes feed the conflict searches; two hierarchy rows with code H1
        // send H1 once.
        List<String> hierarchyCodeList = fullData.getPromotionGuidelineHierarchyList().stream().map(PromotionGuidelineHierarchy::getHierarchyCode).distinct().collect(Collectors.toList());
        Map<Long, List<PromotionGuidelineDetailChannel>> promotionGuidelineDetailChannelMap = fullData.getPromotionGuidelineDetailChannelList() == null ? new HashMap<>(0) : fullData.getPromotionGuidelineDetailChannelList().stream().collect(Collectors.groupingBy(PromotionGuidelineDetailChannel::getGuidelineDetailId));
        Map<Long, List<PromotionGuidelineDetailExpenseType>> promotionGuidelineDetailExpenseTypeMap = fullData.getPromotionGuidelineDetailExpenseTypeList() == null ? new HashMap<>(0) : fullData.getPromotionGuidelineDetailExpenseTypeList().stream().collect(Collectors.groupingBy(PromotionGuidelineDetailExpenseType::getGuidelineDetailId));
        Map<Long, List<PromotionGuidelineDetailMaterial>> promotionGuidelineDetailMaterialMap = fullData.getPromotionGuidelineDetailMaterialList() == null ? new HashMap<>(0) : fullData.getPromotionGuidelineDetailMaterialList().stream().collect(Collectors.groupingBy(PromotionGuidelineDetailMaterial::getGuidelineDetailId));
        Map<Long, List<PromotionGuidelineDetailMechanism>> promotionGuidelineDetailMechanismMap = fullData.getPromotionGuidelineDetailMechanismList() == null ? new HashMap<>(0) : fullData.getPromotionGuidelineDetailMechanismList().stream().collect(Collectors.groupingBy(PromotionGuidelineDetailMechanism::getGuidelineDetailId));

        // 展示物的列表
        Map<Long, List<PromotionGuidelineDetailDisplay>> promotionGuidelineDetailDisplayMap = fullData.getDisplayDetailList() == null ? new HashMap<>(0) : fullData.getDisplayDetailList().stream().collect(Collectors.groupingBy(PromotionGuidelineDetailDisplay::getGuidelineId));

        // Two discount limit details clash when they share the calculation type and overlap in all
        // four of channel, mechanism, material and expense type. Through containsAny, a dimension
        // where both details have no codes counts as an overlap.
        if (GuidelineTypeEnum.DISCOUNT_LIMITATION.equals(guidelineTypeEnum)) {
            // 校验相同维度的多个价格折扣上限
            for (int i = 0; i < promotionGuidelineDetailList.size(); i++) {
                PromotionGuidelineDetail detail1 = promotionGuidelineDetailList.get(i);
                for (int j = i + 1; j < promotionGuidelineDetailList.size(); j++) {
                    PromotionGuidelineDetail detail2 = promotionGuidelineDetailList.get(j);
                    Boolean calculationTypeSame = StringUtils.equals(detail1.getCalculationType(), detail2.getCalculationType());
                    Boolean channelContains = containsAny(promotionGuidelineDetailChannelMap.get(detail1.getId()) == null ? null : promotionGuidelineDetailChannelMap.get(detail1.getId()).stream().map(PromotionGuidelineDetailChannel::getChannelCode).collect(Collectors.toList()), promotionGuidelineDetailChannelMap.get(detail2.getId()) == null ? null : promotionGuidelineDetailChannelMap.get(detail2.getId()).stream().map(PromotionGuidelineDetailChannel::getChannelCode).collect(Collectors.toList()));
                    Boolean mechanismContains = containsAny(promotionGuidelineDetailMechanismMap.get(detail1.getId()) == null ? null : promotionGuidelineDetailMechanismMap.get(detail1.getId()).stream().map(PromotionGuidelineDetailMechanism::getMechanismCode).collect(Collectors.toList()), promotionGuidelineDetailMechanismMap.get(detail2.getId()) == null ? null : promotionGuidelineDetailMechanismMap.get(detail2.getId()).stream().map(PromotionGuidelineDetailMechanism::getMechanismCode).collect(Collectors.toList()));
                    Boolean materialContains = containsAny(promotionGuidelineDetailMaterialMap.get(detail1.getId()) == null ? null : promotionGuidelineDetailMaterialMap.get(detail1.getId()).stream().map(PromotionGuidelineDetailMaterial::getMaterialCode).collect(Collectors.toList()), promotionGuidelineDetailMaterialMap.get(detail2.getId()) == null ? null : promotionGuidelineDetailMaterialMap.get(detail2.getId()).stream().map(PromotionGuidelineDetailMaterial::getMaterialCode).collect(Collectors.toList()));
                    Boolean expenseTypeContains = containsAny(promotionGuidelineDetailExpenseTypeMap.get(detail1.getId()) == null ? null : promotionGuidelineDetailExpenseTypeMap.get(detail1.getId()).stream().map(PromotionGuidelineDetailExpenseType::getExpenseTypeCode).collect(Collectors.toList()), promotionGuidelineDetailExpenseTypeMap.get(detail2.getId()) == null ? null : promotionGuidelineDetailExpenseTypeMap.get(detail2.getId()).stream().map(PromotionGuidelineDetailExpenseType::getExpenseTypeCode).collect(Collectors.toList()));
                    Asserts.fail(calculationTypeSame
                                    && channelContains
                                    && mechanismContains
                                    && materialContains
                                    && expenseTypeContains,
                            MessageFormat.format(I18nUtil.getMessage("序号{0}和序号{1}存在相同维度的多个价格折扣上限, 请重新设置!"), detail1.getRowNum(), detail2.getRowNum()));
                }
            }
        }
        // Overlapping investment first searches, once per detail, for stored guidelines of this
        // type within this date range, hierarchy codes and the detail's expense codes, and fails
        // with the names of any matches. Details are then compared pairwise on calculation type
        // and expense types only.
        if (GuidelineTypeEnum.OVERLAPPING_INVESTMENT.equals(guidelineTypeEnum)) {
            // 校验重叠投入
            for (int i = 0; i < promotionGuidelineDetailList.size(); i++) {
                PromotionGuidelineDetail detail1 = promotionGuidelineDetailList.get(i);
                List<PromotionGuidelineDetailExpenseType> promotionGuidelineDetailExpenseTypes = promotionGuidelineDetailExpenseTypeMap.get(detail1.getId());
                List<String> expenseTypeCodes = promotionGuidelineDetailExpenseTypes == null ? null : promotionGuidelineDetailExpenseTypes.stream().map(PromotionGuidelineDetailExpenseType::getExpenseTypeCode).collect(Collectors.toList());
                // year and calculation type are passed as null, so dates, type, hierarchy codes
                // and this detail's expense codes narrow the search; a detail without expense
                // types passes a null list.
                List<PromotionGuideline> repetitiousList = mySelectList(promotionGuideline.getStartDate(), promotionGuideline.getEndDate(), null, promotionGuideline.getGuidelineType(), null, hierarchyCodeList, expenseTypeCodes);
                if (CollUtil.isNotEmpty(repetitiousList)) {
                    String guidelineNames = repetitiousList.stream().map(PromotionGuideline::getGuidelineName).collect(Collectors.joining(","));
                    Asserts.fail(MessageFormat.format(I18nUtil.getMessage("当前规则和规则{0}有重复配置,请重新设置!"), guidelineNames));
                }
                for (int j = i + 1; j < promotionGuidelineDetailList.size(); j++) {
                    PromotionGuidelineDetail detail2 = promotionGuidelineDetailList.get(j);
                    Boolean calculationTypeSame = StringUtils.equals(detail1.getCalculationType(), detail2.getCalculationType());
                    Boolean expenseTypeContains = containsAny(promotionGuidelineDetailExpenseTypeMap.get(detail1.getId()) == null ? null : promotionGuidelineDetailExpenseTypeMap.get(detail1.getId()).stream().map(PromotionGuidelineDetailExpenseType::getExpenseTypeCode).collect(Collectors.toList()), promotionGuidelineDetailExpenseTypeMap.get(detail2.getId()) == null ? null : promotionGuidelineDetailExpenseTypeMap.get(detail2.getId()).stream().map(PromotionGuidelineDetailExpenseType::getExpenseTypeCode).collect(Collectors.toList()));
                    Asserts.fail(calculationTypeSame
                                    && expenseTypeContains,
                            MessageFormat.format(I18nUtil.getMessage("序号{0}和序号{1}有重复配置,请重新设置!"), detail1.getRowNum(), detail2.getRowNum()));
                }
            }
        }
        // Continuous activity passes null dates, so stored conflicts are searched for regardless
        // of dates. Within the guideline, two details that share an expense type, or both have
        // none, fail.
        if (GuidelineTypeEnum.CONTINUOUS_ACTIVITY.equals(guidelineTypeEnum)) {
            // 校验连续性活动
            for (int i = 0; i < promotionGuidelineDetailList.size(); i++) {
                PromotionGuidelineDetail detail1 = promotionGuidelineDetailList.get(i);
                List<PromotionGuidelineDetailExpenseType> promotionGuidelineDetailExpenseTypes = promotionGuidelineDetailExpenseTypeMap.get(detail1.getId());
                List<String> expenseTypeCodes = promotionGuidelineDetailExpenseTypes == null ? null : promotionGuidelineDetailExpenseTypes.stream().map(PromotionGuidelineDetailExpenseType::getExpenseTypeCode).collect(Collectors.toList());
                List<PromotionGuideline> repetitiousList = mySelectList(null, null, null, promotionGuideline.getGuidelineType(), null, hierarchyCodeList, expenseTypeCodes);
                if (CollUtil.isNotEmpty(repetitiousList)) {
                    String guidelineNames = repetitiousList.stream().map(PromotionGuideline::getGuidelineName).collect(Collectors.joining(","));
                    Asserts.fail(MessageFormat.format(I18nUtil.getMessage("当前规则和规则{0}有重复配置,请重新设置!"), guidelineNames));
                }
                for (int j = i + 1; j < promotionGuidelineDetailList.size(); j++) {
                    PromotionGuidelineDetail detail2 = promotionGuidelineDetailList.get(j);
                    Boolean expenseTypeContains = containsAny(promotionGuidelineDetailExpenseTypeMap.get(detail1.getId()) == null ? null : promotionGuidelineDetailExpenseTypeMap.get(detail1.getId()).stream().map(PromotionGuidelineDetailExpenseType::getExpenseTypeCode).collect(Collectors.toList()), promotionGuidelineDetailExpenseTypeMap.get(detail2.getId()) == null ? null : promotionGuidelineDetailExpenseTypeMap.get(detail2.getId()).stream().map(PromotionGuidelineDetailExpenseType::getExpenseTypeCode).collect(Collectors.toList()));
                    Asserts.fail(expenseTypeContains, "同一个规则中不同明细行的费用科目不可以重复配置");
                }
            }
        }
        // Activity period uses the same rules as continuous activity: a search without dates for
        // each detail and no shared expense types between details.
        if (GuidelineTypeEnum.ACTIVITY_PERIOD.equals(guidelineTypeEnum)) {
            // 校验活动期间
            for (int i = 0; i < promotionGuidelineDetailList.size(); i++) {
                PromotionGuidelineDetail detail1 = promotionGuidelineDetailList.get(i);
                List<PromotionGuidelineDetailExpenseType> promotionGuidelineDetailExpenseTypes = promotionGuidelineDetailExpenseTypeMap.get(detail1.getId());
                List<String> expenseTypeCodes = promotionGuidelineDetailExpenseTypes == null ? null : promotionGuidelineDetailExpenseTypes.stream().map(PromotionGuidelineDetailExpenseType::getExpenseTypeCode).collect(Collectors.toList());
                List<PromotionGuideline> repetitiousList = mySelectList(null, null, null, promotionGuideline.getGuidelineType(), null, hierarchyCodeList, expenseTypeCodes);
                if (CollUtil.isNotEmpty(repetitiousList)) {
                    String guidelineNames = repetitiousList.stream().map(PromotionGuideline::getGuidelineName).collect(Collectors.joining(","));
                    Asserts.fail(MessageFormat.format(I18nUtil.getMessage("当前规则和规则{0}有重复配置,请重新设置!"), guidelineNames));
                }
                for (int j = i + 1; j < promotionGuidelineDetailList.size(); j++) {
                    PromotionGuidelineDetail detail2 = promotionGuidelineDetailList.get(j);
                    Boolean expenseTypeContains = containsAny(promotionGuidelineDetailExpenseTypeMap.get(detail1.getId()) == null ? null : promotionGuidelineDetailExpenseTypeMap.get(detail1.getId()).stream().map(PromotionGuidelineDetailExpenseType::getExpenseTypeCode).collect(Collectors.toList()), promotionGuidelineDetailExpenseTypeMap.get(detail2.getId()) == null ? null : promotionGuidelineDetailExpenseTypeMap.get(detail2.getId()).stream().map(PromotionGuidelineDetailExpenseType::getExpenseTypeCode).collect(Collectors.toList()));
                    Asserts.fail(expenseTypeContains, "同一个规则中不同明细行的费用科目不可以重复配置");
                }
            }
        }
        // Activity number limits search within the guideline's dates like overlapping investment,
        // but compare details on expense types alone, without the calculation type.
        if (GuidelineTypeEnum.ACTIVITY_NUMBER_LIMIT.equals(guidelineTypeEnum)) {
            // 校验活动次数上限
            for (int i = 0; i < promotionGuidelineDetailList.size(); i++) {
                // 同一个规则中，同一个组织，同一个生效时间内，同一费用科目时，只能有一个活动次数上限；
                PromotionGuidelineDetail detail1 = promotionGuidelineDetailList.get(i);
                List<PromotionGuidelineDetailExpenseType> promotionGuidelineDetailExpenseTypes = promotionGuidelineDetailExpenseTypeMap.get(detail1.getId());
                List<String> expenseTypeCodes = promotionGuidelineDetailExpenseTypes == null ? null : promotionGuidelineDetailExpenseTypes.stream().map(PromotionGuidelineDetailExpenseType::getExpenseTypeCode).collect(Collectors.toList());
                List<PromotionGuideline> repetitiousList = mySelectList(promotionGuideline.getStartDate(), promotionGuideline.getEndDate(), null, promotionGuideline.getGuidelineType(), null, hierarchyCodeList, expenseTypeCodes);
                if (CollUtil.isNotEmpty(repetitiousList)) {
                    Asserts.fail(MessageFormat.format(I18nUtil.getMessage("当前规则和规则{0}有重复配置,请重新设置!"), repetitiousList.stream().map(PromotionGuideline::getGuidelineName).collect(Collectors.joining(","))));
                }
                for (int j = i + 1; j < promotionGuidelineDetailList.size(); j++) {
                    PromotionGuidelineDetail detail2 = promotionGuidelineDetailList.get(j);
                    Boolean expenseTypeContains = containsAny(promotionGuidelineDetailExpenseTypeMap.get(detail1.getId()) == null ? null : promotionGuidelineDetailExpenseTypeMap.get(detail1.getId()).stream().map(PromotionGuidelineDetailExpenseType::getExpenseTypeCode).collect(Collectors.toList()), promotionGuidelineDetailExpenseTypeMap.get(detail2.getId()) == null ? null : promotionGuidelineDetailExpenseTypeMap.get(detail2.getId()).stream().map(PromotionGuidelineDetailExpenseType::getExpenseTypeCode).collect(Collectors.toList()));
                    Asserts.fail(expenseTypeContains, "同一个规则中，同一个组织、同一个生效时间内、同一费用科目时，只能有一个活动次数上限；");
                }
            }
        }
        // Customer percentage runs one search with every channel code of every detail within the
        // guideline's dates; there is no pairwise loop because checkData already rejected details
        // with the same first channel.
        if (GuidelineTypeEnum.CHECK_CUSTOMER_PERCENTAGE.equals(guidelineTypeEnum)) {
            // 校验客户费比
            List<PromotionGuideline> repetitiousList = promotionGuidelineDetailMapper.selectCustomerPercentage(promotionGuideline.getStartDate(), promotionGuideline.getEndDate(), promotionGuideline.getGuidelineType(), promotionGuidelineDetailChannelMap.values().stream().flatMap(Collection::stream).map(PromotionGuidelineDetailChannel::getChannelCode).collect(Collectors.toList()));
            if (CollUtil.isNotEmpty(repetitiousList)) {
                String guidelineNames = repetitiousList.stream().map(PromotionGuideline::getGuidelineName).collect(Collectors.joining(","));
                Asserts.fail(MessageFormat.format(I18nUtil.getMessage("当前规则和规则{0}有重复配置,请重新设置!"), guidelineNames));
            }


        }

        // The display search passes the channel codes plus the retail attribute, area level and
        // city level of every display row, each flattened into its own list. The pairwise loop
        // then rejects two rows equal in all four of city level, area level, retail attribute and
        // display type, two nulls counting as equal; rows 2 and 5 with the same four values fail
        // with 2 and 5.
        if (GuidelineTypeEnum.UNIT_PRICE_OF_DISPLAY_TOOLS.equals(guidelineTypeEnum)) {
            // 展示物提交的时候加入校验
            List<PromotionGuideline> repetitiousList = promotionGuidelineDetailDisplayMapper.selectDisplayPrice(promotionGuideline.getStartDate(), promotionGuideline.getEndDate(), promotionGuideline.getGuidelineType(), promotionGuidelineDetailChannelMap.values().stream().flatMap(Collection::stream).map(PromotionGuidelineDetailChannel::getChannelCode).collect(Collectors.toList()), promotionGuidelineDetailDisplayMap.values().stream().flatMap(Collection::stream).map(PromotionGuidelineDetailDisplay::getRetailAttribute).collect(Collectors.toList()), promotionGuidelineDetailDisplayMap.values().stream().flatMap(Collection::stream).map(PromotionGuidelineDetailDisplay::getAreaLevel).collect(Collectors.toList()), promotionGuidelineDetailDisplayMap.values().stream().flatMap(Collection::stream).map(PromotionGuidelineDetailDisplay::getCityLevel).collect(Collectors.toList()));
            if (CollUtil.isNotEmpty(repetitiousList)) {
                String guidelineNames = repetitiousList.stream().map(PromotionGuideline::getGuidelineName).collect(Collectors.joining(","));
                Asserts.fail(MessageFormat.format(I18nUtil.getMessage("当前规则和规则{0}有重复配置,请重新设置!"), guidelineNames));
            }
            // 校验相同维度的展示物
            for (int i = 0; i < displayDetailList.size(); i++) {
                PromotionGuidelineDetailDisplay detail1 = displayDetailList.get(i);
                for (int j = i + 1; j < displayDetailList.size(); j++) {
                    PromotionGuidelineDetailDisplay detail2 = displayDetailList.get(j);
                    Boolean cityLevelSame = StringUtils.equals(detail1.getCityLevel(), detail2.getCityLevel());
                    Boolean areaLevelSame = StringUtils.equals(detail1.getAreaLevel(), detail2.getAreaLevel());
                    Boolean retailAttributeSame = StringUtils.equals(detail1.getRetailAttribute(), detail2.getRetailAttribute());
                    Boolean displayTypeSame = StringUtils.equals(detail1.getDisplayType(), detail2.getDisplayType());

                    // 这里不需要校验渠道
                    Asserts.fail(cityLevelSame && areaLevelSame && retailAttributeSame && displayTypeSame,
                            MessageFormat.format(I18nUtil.getMessage("序号{0}和序号{1}存在相同维度的多个单价标准, 请重新设置!"), detail1.getRowNum(), detail2.getRowNum()));
                }
            }
        }
    }

    /**
     * Finds stored guidelines that match the filters, splitting the hierarchy codes into batches
     * of at most 999, querying each batch and concatenating the results. The hierarchy list must
     * not be null, since splitList calls size on it; an empty list gives no batches and no
     * queries, so nothing is found.
     */
    public List<PromotionGuideline> mySelectList(LocalDate startDate, LocalDate endDate, Integer year, String guidelineType, String calculationType, List<String> hierarchyCodeList, List<String> expenseTypeCodeList) {
        List<PromotionGuideline> result = new ArrayList<>();
        // 按组织编码分批查询，每批最多 999 个
        List<List<String>> batches = splitList(hierarchyCodeList, 999);
        // The batch queries run on a parallel stream, and flatMap with collect keeps the results
        // in batch order.
        List<PromotionGuideline> parallelStreamResult = batches.parallelStream().flatMap(batch ->
                promotionGuidelineDetailMapper.mySelectList(startDate, endDate, year, guidelineType, calculationType, batch, expenseTypeCodeList).stream()
        ).collect(Collectors.toList());
        return parallelStreamResult;
    }

    /**
     * Returns consecutive subList views of the input, each batchSize long except possibly the
     * last. The batch count is a ceiling division: 2000 codes with batchSize 999 give (2000 + 998)
     * / 999 = 3 batches covering 0-999, 999-1998 and 1998-2000. The views share the backing list,
     * so it must not be structurally changed while they are in use, and batchSize must be
     * positive.
     */
    public List<List<String>> splitList(List<String> list, int batchSize) {
        return IntStream.range(0, (list.size() + batchSize - 1) / batchSize)
                .mapToObj(i -> list.subList(i * batchSize, Math.min((i + 1) * batchSize, list.size())))
                .collect(Collectors.toList());
    }


    /**
     * Decides whether two code lists overlap for the conflict checks. Two null or empty lists
     * count as an overlap, so details that both leave a dimension unset cover the same scope;
     * otherwise the result comes from CollUtil.containsAny, which is true when the lists share an
     * element, as [A, B] and [B, C] share B.
     */
    private Boolean containsAny(List<String> list1, List<String> list2) {
        if (CollUtil.isEmpty(list1) && CollUtil.isEmpty(list2)) {
            return true;
        }
        return CollUtil.containsAny(list1, list2);
    }

    /**
     * Deletes a draft guideline with all of its rows in one transaction; only the Open status
     * passes. Detail ids are read before the details are deleted, because the channel, expense
     * type, material and mechanism rows can only be reached through them.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public Boolean delete(Long id) {
        PromotionGuideline promotionGuideline = getBaseMapper().selectById(id);
        Asserts.fail(promotionGuideline == null, "id不存在   ");
        Asserts.fail(!promotionGuideline.getStatus().equals(PromotionGuidelineStatusEnum.Open.getCode()), "非草稿状态，不可删除");
        List<PromotionGuidelineDetail> promotionGuidelineDetailList = promotionGuidelineDetailMapper.selectList(Wrappers.<PromotionGuidelineDetail>lambdaQuery().eq(PromotionGuidelineDetail::getGuidelineId, id).select(PromotionGuidelineDetail::getId));
        List<Long> detailIds = promotionGuidelineDetailList.stream().map(PromotionGuidelineDetail::getId).collect(Collectors.toList());
        // The guideline row goes first through the inherited delete(id, false); any result other
        // than TRUE fails with SQL_ERROR and the transaction rolls back before any child delete
        // runs.
        Asserts.fail(!Boolean.TRUE.equals(this.delete(id, false)), BusinessErrorCode.SQL_ERROR);
        promotionGuidelineDetailMapper.deleteByGuidelineId(id);
        promotionGuidelineHierarchyMapper.deleteByGuidelineId(id);
        if (CollUtil.isNotEmpty(detailIds)) {
            promotionGuidelineDetailChannelMapper.deleteByDetailIds(detailIds);
            promotionGuidelineDetailExpenseTypeMapper.deleteByDetailIds(detailIds);
            promotionGuidelineDetailMaterialMapper.deleteByDetailIds(detailIds);
            promotionGuidelineDetailMechanismMapper.deleteByDetailIds(detailIds);
        }
        // 删除展示物列表
        promotionGuidelineDetailDisplayMapper.deleteByGuidelineId(Collections.singletonList(id));
        return true;
    }

    /**
     * Marks a guideline INVALIDITY and stamps the time. Every other status, draft included,
     * passes; only an already invalid guideline fails with 状态已失效. Child rows are not changed.
     */
    @Override
    public Boolean expire(Long id) {
        PromotionGuideline promotionGuideline = getBaseMapper().selectById(id);
        Asserts.fail(promotionGuideline == null, "id不存在    ");
        Asserts.fail(PromotionGuidelineStatusEnum.INVALIDITY.getCode().equals(promotionGuideline.getStatus()), "状态已失效");

        promotionGuideline.setStatus(PromotionGuidelineStatusEnum.INVALIDITY.getCode());
        promotionGuideline.setInvalidityTime(LocalDateTime.now());
        getBaseMapper().saveOrUpdate(promotionGuideline);
        return true;
    }

    /**
     * Exports the page that pageList returns for the query, so the query's paging fields limit
     * which rows are written. Headers are chosen by guideline type, each header wrapped in its own
     * single-element list, one per column. Rows come from PromotionGuidelineListVO.toRowList, and
     * the type's message names the export.
     */
    @Override
    public void export(PromotionGuidelineListQuery query, HttpServletResponse response) {

        PageResult<PromotionGuidelineListVO> guidelinePage = pageList(query);

        // Stays null for the display unit price type and for any type that matches none of the
        // branches below.
        List<List<String>> headerList = null;
        GuidelineTypeEnum guidelineTypeEnum = query.getGuidelineType();
        if (GuidelineTypeEnum.DISCOUNT_LIMITATION.equals(guidelineTypeEnum)) {
            headerList = Arrays.stream(new String[]{
                            "编码", "名称", "描述", "组织", "开始时间", "结束时间", "状态", "提交人", "提交时间", "失效时间"
                    })
                    .map(header -> Arrays.asList(header))
                    .collect(Collectors.toList());
        }
        if (GuidelineTypeEnum.OVERLAPPING_INVESTMENT.equals(guidelineTypeEnum)) {
            headerList = Arrays.stream(new String[]{
                            "编码", "名称", "备注", "组织", "开始时间", "结束时间", "状态", "提交人", "提交时间", "失效时间"
                    })
                    .map(header -> Arrays.asList(header))
                    .collect(Collectors.toList());
        }
        if (GuidelineTypeEnum.CONTINUOUS_ACTIVITY.equals(guidelineTypeEnum)) {
            headerList = Arrays.stream(new String[]{
                            "编码", "名称", "描述", "组织", "开始时间", "结束时间", "状态", "提交人", "提交时间", "失效时间"
                    })
                    .map(header -> Arrays.asList(header))
                    .collect(Collectors.toList());
        }
        if (GuidelineTypeEnum.ACTIVITY_PERIOD.equals(guidelineTypeEnum)) {
            headerList = Arrays.stream(new String[]{
                            "编码", "名称", "描述", "组织", "开始时间", "结束时间", "状态", "提交人", "提交时间", "失效时间"
                    })
                    .map(header -> Arrays.asList(header))
                    .collect(Collectors.toList());
        }
        if (GuidelineTypeEnum.ACTIVITY_NUMBER_LIMIT.equals(guidelineTypeEnum)) {
            headerList = Arrays.stream(new String[]{
                            "编码", "名称", "描述", "组织", "开始时间", "结束时间", "状态", "提交人", "提交时间", "失效时间"
                    })
                    .map(header -> Arrays.asList(header))
                    .collect(Collectors.toList());
        }
        // Customer percentage differs from the ten columns of the other types: nine columns
        // without organisation or submitter, showing control level, updater and update time
        // instead.
        if (GuidelineTypeEnum.CHECK_CUSTOMER_PERCENTAGE.equals(guidelineTypeEnum)) {
            headerList = Arrays.stream(new String[]{
                            "编码", "规则名称", "备注", "开始时间", "结束时间", "管控级别", "状态", "更新人", "更新时间"
                    })
                    .map(header -> Arrays.asList(header))
                    .collect(Collectors.toList());
        }
        if (GuidelineTypeEnum.UNIT_PRICE_OF_DISPLAY_TOOLS.equals(guidelineTypeEnum)) {
            // 展示物单价暂不设置表头
        }
        List<List<Object>> rows = new ArrayList<>();
        if (CollUtil.isNotEmpty(guidelinePage.getDatas())) {
            rows.addAll(guidelinePage.getDatas().stream()
                    .map(PromotionGuidelineListVO::toRowList)
                    .collect(Collectors.toList()));
        }
        EasyExcelExportUtils.export(guidelineTypeEnum.getMessage(), headerList, rows, response);
    }

    /**
     * Streams the customer percentage template to the response with an extra sheet that lists
     * channel codes and names. The template comes from the file service under the configured
     * guideline path, or from the classpath when no path is set. Failures are only logged, so the
     * client may receive a partial or empty file without an error status.
     */
    @Override
    public void exportTemplate(HttpServletResponse response) {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            if (StringUtils.isNotEmpty(fileUrlConfig.getGuideline())) {
                inputStream = fileService.download(fileUrlConfig.getGuideline() + "/客户费比检查.xlsx");
            } else {
                inputStream = this.getClass().getResourceAsStream("/file/客户费比检查.xlsx");
            }
            outputStream = response.getOutputStream();
            // Headers are set before anything is written to the stream, so they still reach the
            // client; the file name is URL-encoded because it is not ASCII.
            response.setHeader("Content-Disposition", "attachment;filename=" + URLEncoder.encode("客户费比检查.xlsx", StandardCharsets.UTF_8));
            response.setContentType("application/vnd.ms-excel;charset=UTF-8");
            response.setCharacterEncoding("utf-8");
            // 基于模板写入，追加渠道选项sheet
            ExcelWriter excelWriter = EasyExcel.write(outputStream).withTemplate(inputStream).build();
            Workbook workbook = excelWriter.writeContext().writeWorkbookHolder().getWorkbook();
            // Forces recalculation when the file is opened, so any formulas in the template are
            // recomputed after the channel sheet was added.
            workbook.setForceFormulaRecalculation(true);
            // 渠道选项
            List<CommonVO> selectorList = getChannelList();
            // Each channel becomes a row with its code in column A and its name in column B of the
            // sheet named 渠道.
            excelWriter.write(selectorList.stream().map(item -> ActivityImportColumnDTO.builder().A(item.getCode()).B(item.getName()).build().toRow()).collect(Collectors.toList()), EasyExcel.writerSheet("渠道").build());
            // finish writes the workbook to the output stream; the stream itself is closed
            // afterwards in the finally block.
            excelWriter.finish();
        } catch (Exception e) {
            log.error(ExceptionUtils.getStackTrace(e));
        } finally {
            // Output is closed before input, and a failed close is logged by closeQuietly without
            // stopping the other.
            closeQuietly(outputStream);
            closeQuietly(inputStream);
        }
    }

    /**
     * Sends the display unit price import template unchanged by copying its bytes into the
     * response. A missing template raises FileNotFoundException, which the catch below logs like
     * any other failure instead of returning an error to the client.
     */
    @Override
    public void exportDisplayTemplate(HttpServletResponse response) {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            // 加载模板文件
            if (StringUtils.isNotEmpty(fileUrlConfig.getGuideline())) {
                inputStream = fileService.download(fileUrlConfig.getGuideline() + "/陈列单价导入模版.xlsx");
            } else {
                inputStream = this.getClass().getResourceAsStream("/file/陈列单价导入模版.xlsx");
            }

            if (inputStream == null) {
                throw new FileNotFoundException("模板文件不存在");
            }

            // 设置响应头
            response.setHeader("Content-Disposition", "attachment;filename=" + URLEncoder.encode("陈列单价导入模版.xlsx", StandardCharsets.UTF_8));
            response.setContentType("application/vnd.ms-excel;charset=UTF-8");
            response.setCharacterEncoding("utf-8");

            // 获取输出流并写入文件内容
            outputStream = response.getOutputStream();
            // The whole template is read into memory and written in a single call.
            byte[] fileBytes = inputStream.readAllBytes();
            outputStream.write(fileBytes);
            outputStream.flush(); // 强制刷新缓冲区
        } catch (Exception e) {
            log.error("导出模板失败", e);
        } finally {
            // 确保关闭流
            closeQuietly(outputStream);
            closeQuietly(inputStream);
        }
    }

    /**
     * Parses the 陈列类型价格标准 sheet of an uploaded file into display rows and returns them with
     * dictionary codes filled in; nothing is stored. Labels in the file are matched against four
     * dictionaries by display name, and errors from every row are collected, so a single failure
     * lists all bad rows at once. Reading stops after the first row whose import end key is blank.
     */
    @Override
    public List<PromotionGuidelineDetailDisplayVO> importDisplayData(MultipartFile file) {
        List<PromotionGuidelineDisplayTemplateVO> importList = new ArrayList<>();
        List<String> msgList = new ArrayList<>();
        // 城市等级
        Map<String, String> cityMap = FeignUtil.data(dictClient.getByCode(null, true, StoreDictCode.STORE_CITY_LEVEL.getDictCode()))
                .stream()
                .filter(item -> item != null && item.getItemValue() != null && !item.getItemValue().isEmpty())
                .collect(Collectors.toMap(DictItemMinVo::getDisplayName, DictItemMinVo::getItemValue, (item1, item2) -> item1));
        // 地区等级
        Map<String, String> areaLevelMap = FeignUtil.data(dictClient.getByCode(null, true, StoreDictCode.STORE_AREA_LEVEL.getDictCode()))
                .stream()
                .filter(item -> item != null && item.getItemValue() != null && !item.getItemValue().isEmpty())
                .collect(Collectors.toMap(DictItemMinVo::getDisplayName, DictItemMinVo::getItemValue, (item1, item2) -> item1));
        // 零售属性
        Map<String, String> retailAttributesMap = FeignUtil.data(dictClient.getByCode(null, true, StoreDictCode.RETAIL_ATTRIBUTES.getDictCode()))
                .stream()
                .filter(item -> item != null && item.getItemValue() != null && !item.getItemValue().isEmpty())
                .collect(Collectors.toMap(DictItemMinVo::getDisplayName, DictItemMinVo::getItemValue, (item1, item2) -> item1));
        // 陈列类型
        Map<String, String> displayTypeMap = FeignUtil.data(dictClient.getByCode(null, true, "display_type"))
                .stream()
                .filter(item -> item != null && item.getItemValue() != null && !item.getItemValue().isEmpty())
                .collect(Collectors.toMap(DictItemMinVo::getDisplayName, DictItemMinVo::getItemValue, (item1, item2) -> item1));
        // The maps above run from display name to item value, the reverse of info, because the
        // file holds labels and the stored rows hold codes; when two items share a name the first
        // value wins.
        try {
            // The listener keeps its own isEnd flag and appends to importList and msgList of the
            // enclosing call; a new listener is built for each call, so separate imports do not
            // share state.
            AnalysisEventListener<PromotionGuidelineDisplayTemplateVO> importDataListener = new AnalysisEventListener<>() {
                private boolean isEnd = false;

                @Override
                public void invoke(PromotionGuidelineDisplayTemplateVO data, AnalysisContext context) {
                    log.info("正在读取第{}行: {}", context.readRowHolder().getRowIndex() + 1, data);
                    // Rows with a blank import end key are neither checked nor collected; the same
                    // row sets isEnd, so hasNext stops the read after it.
                    if (StringUtils.isNotBlank(data.getImportEndKey())) {
                        // 校验数据
                        ReadRowHolder readRowHolder = context.readRowHolder();
                        StringBuilder msg = new StringBuilder();
                        List<String> errorMessages = new ArrayList<>();

                        if (StringUtils.isBlank(data.getDisplayTypeName())) {
                            // Each checked field adds at most one message: either missing, or not
                            // found in its dictionary.
                            errorMessages.add(MessageFormat.format(I18nUtil.getMessage("不能为空"), I18nUtil.getMessage("displayTypeName")));
                        } else if (!displayTypeMap.containsKey(data.getDisplayTypeName())) {
                            errorMessages.add(MessageFormat.format(I18nUtil.getMessage("{0}无效"), I18nUtil.getMessage("displayTypeName")));
                        }

                        if (StringUtils.isBlank(data.getAreaLevelName())) {
                            errorMessages.add(MessageFormat.format(I18nUtil.getMessage("不能为空"), I18nUtil.getMessage("areaLevel")));
                        } else if (!areaLevelMap.containsKey(data.getAreaLevelName())) {
                            errorMessages.add(MessageFormat.format(I18nUtil.getMessage("{0}无效"), I18nUtil.getMessage("areaLevel")));
                        }

                        if (StringUtils.isBlank(data.getCityLevelName())) {
                            errorMessages.add(MessageFormat.format(I18nUtil.getMessage("不能为空"), I18nUtil.getMessage("cityLevel")));
                        } else if (!cityMap.containsKey(data.getCityLevelName())) {
                            errorMessages.add(MessageFormat.format(I18nUtil.getMessage("{0}无效"), I18nUtil.getMessage("cityLevel")));
                        }

                        // A negative price is reported as invalid; zero passes, as in checkData.
                        if (ObjectUtil.isNull(data.getUnitPrice())) {
                            errorMessages.add(MessageFormat.format(I18nUtil.getMessage("不能为空"), I18nUtil.getMessage("unitPrice")));
                        } else if (data.getUnitPrice().compareTo(BigDecimal.ZERO) < 0) {
                            errorMessages.add(MessageFormat.format(I18nUtil.getMessage("{0}无效"), I18nUtil.getMessage("unitPrice")));
                        }

                        // 检查不能重复
                        for (PromotionGuidelineDisplayTemplateVO promotionGuidelineDisplayTemplateVO : importList) {
                            // 校验当前的数据和导入的数据中是否存在重复的

                            if (StringUtils.equals(promotionGuidelineDisplayTemplateVO.getDimensionKey(), data.getDimensionKey())) {
                                // Duplicates are found by dimension key against every earlier row,
                                // including rows that already had errors, and only the first match
                                // is reported: rows 3 and 7 with equal keys give one 数据重复 message
                                // on row 7.
                                errorMessages.add(I18nUtil.getMessage("数据重复"));
                                break;
                            }
                        }

                        // 将错误信息添加到消息中
                        if (!errorMessages.isEmpty()) {
                            // The row index starts at zero with the header as row 0, so the first
                            // data row is reported as 第2行.
                            msg.append(MessageFormat.format(I18nUtil.getMessage("第{0}行:"), readRowHolder.getRowIndex() + 1));
                            msg.append(String.join("、", errorMessages));
                            msgList.add(msg.toString());
                        }

                        // Rows with errors are still collected so later rows are checked for
                        // duplicates against them; the collected messages abort the import once
                        // reading ends.
                        importList.add(data);
                    }
                    isEnd = StringUtils.isBlank(data.getImportEndKey());
                }

                @Override
                public void doAfterAllAnalysed(AnalysisContext context) {
                }

                @Override
                public boolean hasNext(AnalysisContext context) {
                    // Returning false after the end row tells EasyExcel to stop reading further
                    // rows.
                    return !isEnd;
                }

                @Override
                public void onException(Exception exception, AnalysisContext context) {
                    // A row that fails to parse is logged and skipped, and reading goes on; that
                    // row is not added to importList and gets no entry in msgList.
                    log.error("解析失败，但是继续解析下一行:{}", exception.getMessage());
                    // 如果是某一个单元格的转换异常 能获取到具体行号
                    // 如果要获取头的信息 配合invokeHeadMap使用
                    if (exception instanceof ExcelDataConvertException excelDataConvertException) {
                        log.error("第{}行，第{}列解析异常，数据为:{}", excelDataConvertException.getRowIndex(),
                                excelDataConvertException.getColumnIndex(), excelDataConvertException.getCellData());
                    }
                }
            };

            // headRowNumber(1) treats the first row as the header, and the sheet is picked by its
            // name.
            EasyExcel.read(file.getInputStream(), PromotionGuidelineDisplayTemplateVO.class, importDataListener)
                    .headRowNumber(1).sheet("陈列类型价格标准").doRead();
        } catch (Exception e) {
            // Any read failure, such as an unreadable stream, is logged and swallowed, so when no
            // rows were collected it surfaces as the empty-file failure below.
            log.error("陈列单价明细检查异常: {}", ExceptionUtils.getStackTrace(e));
        }
        // Validation messages are checked before emptiness and joined with <br/> between rows.
        Asserts.fail(CollUtil.isNotEmpty(msgList), String.join("<br/>", msgList));
        // An empty importList after a clean read means the file had no data rows before the end
        // row.
        Asserts.fail(CollUtil.isEmpty(importList), "空文件,请检查!");

        // 转为vo
        List<PromotionGuidelineDetailDisplayVO> voList = new ArrayList<>(importList.size());
        importList.forEach(item -> {
            PromotionGuidelineDetailDisplayVO vo = new PromotionGuidelineDetailDisplayVO();
            BeanUtil.copyProperties(item, vo);
            // Labels are turned back into stored codes; display type, area and city were checked
            // against their maps above, so those lookups find a value.
            vo.setCityLevel(cityMap.get(item.getCityLevelName()));
            vo.setAreaLevel(areaLevelMap.get(item.getAreaLevelName()));
            vo.setRetailAttribute(retailAttributesMap.get(item.getRetailAttributeName()));
            vo.setDisplayType(displayTypeMap.get(item.getDisplayTypeName()));
            voList.add(vo);
        });
        return voList;
    }

    /**
     * Imports customer percentage rules from the 客户费比检查 sheet and saves them. Rows are grouped by
     * dimension key and each group becomes one guideline stored through save, which applies the
     * full checkData and submitCheckData rules. save is called directly on this, so those calls
     * run inside this method's transaction and one failing group rolls back the groups already
     * saved.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void importData(MultipartFile file) {
        List<PromotionGuidelinePercentageTemplateVO> importList = new ArrayList<>();
        List<String> msgList = new ArrayList<>();
        try {
            // Channel codes map to names, with the first name kept for a repeated code; this
            // remote call sits inside the try, so its failure is logged and ends in the empty-file
            // failure.
            Map<String, String> channelMap = getChannelList().stream().collect(Collectors.toMap(CommonVO::getCode, CommonVO::getName, (k1, k2) -> k1));
            // 批量导入
            AnalysisEventListener<PromotionGuidelinePercentageTemplateVO> importDataListener = new AnalysisEventListener<>() {
                private boolean isEnd = false;

                @Override
                public void invoke(PromotionGuidelinePercentageTemplateVO data, AnalysisContext context) {
                    // Same end-key rule as the display import: a blank key skips the row and ends
                    // the read.
                    if (StringUtils.isNotBlank(data.getImportEndKey())) {
                        // 校验数据
                        ReadRowHolder readRowHolder = context.readRowHolder();
                        StringBuilder msg = new StringBuilder();
                        if (StringUtils.isBlank(data.getGuidelineName())) {
                            msg.append(I18nUtil.getMessage("guidelineName") + I18nUtil.getMessage("不能为空") + "、");
                        }
                        if (ObjectUtil.isEmpty(data.getStartDate())) {
                            msg.append(I18nUtil.getMessage("startDate") + I18nUtil.getMessage("不能为空") + "、");
                        }
                        if (ObjectUtil.isEmpty(data.getEndDate())) {
                            msg.append(I18nUtil.getMessage("endDate") + I18nUtil.getMessage("不能为空") + "、");
                        }
                        if (StringUtils.isBlank(data.getControlLevel())) {
                            msg.append(I18nUtil.getMessage("controlLevel") + I18nUtil.getMessage("不能为空") + "、");
                        } else {
                            // The file holds the control level's display text; it is replaced in
                            // place by its code so that save receives codes, and unknown text is
                            // reported as 不存在.
                            String code = ControlLevelEnum.getCodeByMessage(data.getControlLevel());
                            if (StringUtils.isBlank(code)) {
                                msg.append(MessageFormat.format(I18nUtil.getMessage("{0}不存在"), I18nUtil.getMessage("controlLevel")) + "、");
                            } else {
                                // 设置管控级别code值
                                data.setControlLevel(code);
                            }
                        }
                        // A known channel code gets its name from the channel list, so save
                        // receives both code and name.
                        if (StringUtils.isBlank(data.getChannelCode())) {
                            msg.append(I18nUtil.getMessage("channelCode") + I18nUtil.getMessage("不能为空") + "、");
                        } else if (channelMap.containsKey(data.getChannelCode())) {
                            // 设置渠道名称
                            data.setChannelName(channelMap.get(data.getChannelCode()));
                        } else {
                            msg.append(MessageFormat.format(I18nUtil.getMessage("{0}不存在"), I18nUtil.getMessage("channelCode")) + "、");
                        }
                        if (ObjectUtil.isEmpty(data.getComprehensivePercentage())) {
                            msg.append(I18nUtil.getMessage("comprehensivePercentage") + I18nUtil.getMessage("不能为空") + "、");
                        }
                        // Each message keeps the trailing 、 appended after its last field.
                        if (msg.length() > 0) {
                            msgList.add(MessageFormat.format(I18nUtil.getMessage("第{0}行:"), readRowHolder.getRowIndex() + 1) + msg);
                        }
                        // Rows with errors are collected too, but msgList then aborts the import
                        // before any save.
                        importList.add(data);
                    }
                    isEnd = StringUtils.isBlank(data.getImportEndKey());
                }

                @Override
                public void doAfterAllAnalysed(AnalysisContext context) {
                }

                @Override
                public boolean hasNext(AnalysisContext context) {
                    return !isEnd;
                }

                @Override
                public void onException(Exception exception, AnalysisContext context) {
                    log.error("解析失败，但是继续解析下一行:{}", exception.getMessage());
                    // 如果是某一个单元格的转换异常 能获取到具体行号
                    // 如果要获取头的信息 配合invokeHeadMap使用
                    if (exception instanceof ExcelDataConvertException excelDataConvertException) {
                        log.error("第{}行，第{}列解析异常，数据为:{}", excelDataConvertException.getRowIndex(),
                                excelDataConvertException.getColumnIndex(), excelDataConvertException.getCellData());
                    }
                }
            };

            EasyExcel.read(file.getInputStream(), PromotionGuidelinePercentageTemplateVO.class, importDataListener)
                    .headRowNumber(1).sheet("客户费比检查").doRead();
        } catch (Exception e) {
            log.error("客户费比检查异常: {}", ExceptionUtils.getStackTrace(e));
        }

        Asserts.fail(CollUtil.isNotEmpty(msgList), String.join("<br/>", msgList));
        Asserts.fail(CollUtil.isEmpty(importList), "空文件,请检查!");
        // Rows with the same dimension key form one guideline: the first row of each group is
        // passed as the header source together with the whole group. groupingBy builds a HashMap,
        // so groups are saved in its iteration order.
        Map<String, List<PromotionGuidelinePercentageTemplateVO>> importTemplateMap = importList.stream().collect(Collectors.groupingBy(PromotionGuidelinePercentageTemplateVO::getDimensionKey));
        importTemplateMap.forEach((key, templateList) -> {
            PromotionGuidelinePercentageTemplateVO templateVO = templateList.get(0);
            save(new PromotionGuidelineDTO(templateVO, templateList));
        });
    }

    /**
     * Fetches distributor data with an all-null query and reduces it to distinct channel code/name
     * pairs, so distributors sharing a channel give one entry when CommonVO treats equal pairs as
     * equal.
     */
    private List<CommonVO> getChannelList() {
        return FeignUtil.data(customerRelatedClient.distributorData(new DistributorDataQueryDTO(null, null, null, null, null, null))).stream().map(item -> new CommonVO(item.getChannelCode(), item.getChannelName())).distinct().collect(Collectors.toList());
    }

    /**
     * Closes a stream if one was opened and logs instead of throwing, so a failed close in a
     * finally block neither replaces the earlier outcome nor skips the next close.
     */
    private void closeQuietly(AutoCloseable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                log.error(ExceptionUtils.getStackTrace(e));
            }
        }
    }
}
