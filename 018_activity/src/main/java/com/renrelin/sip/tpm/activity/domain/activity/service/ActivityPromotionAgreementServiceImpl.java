/*
 * Manages promotion agreements attached to activity items. It lists them page by page with
 * dictionary names and per-status button strings, generates agreement PDFs through the
 * online-contract service, confirms them, records offline signed uploads and splits an agreement
 * into per-store tripartite copies. toDealAgreement cancels an activity's pending agreements,
 * builds one new row per activity item and has toDealAgreementPdf fill the newest matching
 * template from getActivityAgreementDataDTO. generateThirdAgreement relies on
 * getActivityItemStore's checks, creates one copy per selected store, then turns off store
 * selection on the parent so the split cannot be repeated.
 */
package com.renrelin.sip.tpm.activity.domain.activity.service;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.extra.spring.SpringUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.renrelin.sip.base.service.MyBaseService;
import com.renrelin.sip.config.BusinessZoneProperties;
import com.renrelin.sip.dataCenter.client.CustomerRelatedClient;
import com.renrelin.sip.dataCenter.client.MaterialRelatedClient;
import com.renrelin.sip.dataCenter.client.MaterialSeriesClient;
import com.renrelin.sip.dataCenter.dto.MaterialQueryDTO;
import com.renrelin.sip.dataCenter.dto.MaterialTagScopeDTO;
import com.renrelin.sip.dataCenter.enums.MaterialScopeTabEnum;
import com.renrelin.sip.dataCenter.utils.DictUtil;
import com.renrelin.sip.dataCenter.vo.MaterialSeriesScopeVO;
import com.renrelin.sip.dataCenter.vo.MaterialTagScopeVO;
import com.renrelin.sip.dataCenter.vo.MaterialVO;
import com.renrelin.sip.dataCenter.vo.StoreVO;
import com.renrelin.sip.dataCenter.vo.TagVO;
import com.renrelin.sip.enums.BusinessCodeEnum;
import com.renrelin.sip.i18n.I18nUtil;
import com.renrelin.sip.model.TokenUser;
import com.renrelin.sip.onlinecontract.client.OnlineContractClient;
import com.renrelin.sip.onlinecontract.dto.HtmlConvertPdfDTO;
import com.renrelin.sip.onlinecontract.dto.OnlineContractDataVO;
import com.renrelin.sip.onlinecontract.vo.ElectronicContractsHtmlVO;
import com.renrelin.sip.onlinecontract.vo.OnlineFormSelectVO;
import com.renrelin.sip.sys.client.SysClient;
import com.renrelin.sip.sys.vo.AttachmentFileVO;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityInfo;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityItemStore;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityPromotionAgreement;
import com.renrelin.sip.tpm.activity.domain.activity.repository.ActivityInfoMapper;
import com.renrelin.sip.tpm.activity.domain.activity.repository.ActivityItemStoreMapper;
import com.renrelin.sip.tpm.activity.domain.activity.repository.ActivityPromotionAgreementMapper;
import com.renrelin.sip.tpm.activity.dto.ActivityAgreementDataDTO;
import com.renrelin.sip.tpm.activity.dto.query.ActivityPromotionAgreementListQuery;
import com.renrelin.sip.tpm.activity.enums.ActivityPromotionAgreementStatusEnum;
import com.renrelin.sip.tpm.activity.enums.AgreementProtocolTypeEnum;
import com.renrelin.sip.tpm.activity.enums.AgreementTypeEnum;
import com.renrelin.sip.tpm.activity.enums.SigningMethodEnum;
import com.renrelin.sip.tpm.activity.vo.ActivityInfoVO;
import com.renrelin.sip.tpm.activity.vo.ActivityItemVO;
import com.renrelin.sip.tpm.activity.vo.ActivityPromotionAgreementVO;
import com.renrelin.sip.tpm.activity.vo.ActivityVO;
import com.renrelin.sip.utils.Asserts;
import com.renrelin.sip.utils.BusinessCodeGenerator;
import com.renrelin.sip.utils.FeignUtil;
import com.renrelin.sip.utils.JsonFormatUtil;
import com.renrelin.sip.utils.MybatisPlusUtil;

import jakarta.annotation.Resource;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.multipart.MultipartFile;

/**
 * <p>
 * 促销协议表 服务实现类
 * </p>
 *
 */
@Slf4j
@Service
public class ActivityPromotionAgreementServiceImpl extends MyBaseService<ActivityPromotionAgreementMapper, ActivityPromotionAgreement> implements ActivityPromotionAgreementService {


    /**
     * Supplies the value-to-name dictionary maps that pageList uses for the signing method and
     * agreement type codes.
     */
    @Resource
    private DictUtil dictUtil;

    /**
     * Remote online-contract service: template lookup, HTML, field data and PDF generation.
     */
    @Resource
    private OnlineContractClient onlineContractClient;

    @Resource
    private ActivityService activityService;

    @Resource
    private MaterialSeriesClient materialSeriesClient;

    @Resource
    private MaterialRelatedClient materialRelatedClient;

    @Resource
    private SysClient sysClient;

    /**
     * Its business-unit name map turns each row's business zone id into a display name in
     * pageList.
     */
    @Resource
    private BusinessZoneProperties businessZoneProperties;

    /**
     * Reads an item's store lists: rows with totalOrSplit TRUE hold the full store list, and rows
     * with FALSE hold per-store splits with amounts.
     */
    @Resource
    private ActivityItemStoreMapper activityItemStoreMapper;

    @Resource
    private CustomerRelatedClient customerRelatedClient;


    @Override
    public IPage<ActivityPromotionAgreementVO> pageList(ActivityPromotionAgreementListQuery query) {
        // The mapper query fills the page, and the loop below only adds display names and the
        // button string to each record.
        IPage<ActivityPromotionAgreementVO> pageData = this.baseMapper.selectPageList(MybatisPlusUtil.startPage(query), query);
        if (CollUtil.isNotEmpty(pageData.getRecords())) {
            // Both dictionaries are loaded once per page rather than once per row; a code with no
            // dictionary entry is shown as the raw code.
            Map<String, String> signingMethodMap = dictUtil.getValueNameMap("signing_method");
            Map<String, String> agreementTypeMap = dictUtil.getValueNameMap("agreement_type");
            pageData.getRecords().forEach(item -> {
                item.setSignatureMethodName(signingMethodMap.getOrDefault(item.getSignatureMethod(), item.getSignatureMethod()));
                item.setAgreementTypeName(agreementTypeMap.getOrDefault(item.getAgreementType(), item.getAgreementType()));
                // This is a plain get, not getOrDefault, so a zone id missing from the map leaves
                // the zone name null.
                item.setBusinessZoneName(businessZoneProperties.getBuNameMap().get(item.getBusinessZoneId()));
                // A status code that the enum does not know leaves the status name and buttons
                // unset for that row.
                ActivityPromotionAgreementStatusEnum statusEnum = ActivityPromotionAgreementStatusEnum.getByCode(item.getSignatureStatus());
                if (statusEnum != null) {
                    item.setSignatureStatusName(statusEnum.getMessage());
                    String operationButton = statusEnum.getOperationButton();
                    // The store-selection button survives only if canSelectStore is exactly TRUE,
                    // the method is not offline and the status is pending signature. For example,
                    // a pending online row with canSelectStore null loses the button.
                    if (!Boolean.TRUE.equals(item.getCanSelectStore()) || StringUtils.equals(SigningMethodEnum.OFF.getCode(), item.getSignatureMethod()) || !ObjectUtil.equals(ActivityPromotionAgreementStatusEnum.TO_DO_SIGNED, statusEnum)) {
                        operationButton = operationButton.replace("选择门店", StringUtils.EMPTY);
                    }
                    // A confirmed pending agreement loses edit, confirm and upload. The replace
                    // matches only that exact comma-joined sequence, so it depends on the enum's
                    // button string containing those labels in this order.
                    if (StringUtils.equals(statusEnum.getCode(), ActivityPromotionAgreementStatusEnum.TO_DO_SIGNED.getCode()) && Boolean.TRUE.equals(item.getIsConfirm())) {
                        operationButton = operationButton.replace(",修改,确认,上传", StringUtils.EMPTY);
                    }
                    // Offline-signed rows lose the edit action. If the previous step already
                    // removed the longer sequence, this replace finds nothing.
                    if (StringUtils.equals(SigningMethodEnum.OFF.getCode(), item.getSignatureMethod())) {
                        operationButton = operationButton.replace(",修改", StringUtils.EMPTY);
                    }
                    item.setOperationButton(operationButton);
                }
            });
        }
        return pageData;
    }

    @Override
    public Boolean confirmAgreement(Long id) {
        // Confirmation requires an existing row that already has an agreement file id. A missing
        // row or a row with no file both fail with the same message.
        ActivityPromotionAgreement activityPromotionAgreement = this.baseMapper.selectById(id);
        if (activityPromotionAgreement != null && ObjectUtil.isNotEmpty(activityPromotionAgreement.getAgreementFileId())) {
            activityPromotionAgreement.setIsConfirm(Boolean.TRUE);
            // Update paths pass FALSE as the second argument, while rows created in
            // toDealAgreement and generateThirdAgreement pass TRUE.
            activityPromotionAgreement.setOperationUser(getTokenUser(), Boolean.FALSE);
        } else {
            Asserts.fail("协议不存在, 请检查!");
        }
        return this.baseMapper.saveOrUpdate(activityPromotionAgreement);
    }

    @Override
    public OnlineFormSelectVO getEditAgreementTemplate(Long businessKey) {
        List<String> dimensionList = new ArrayList<>();
        // Confirmed agreements cannot be edited, so the template is only returned while isConfirm
        // is not TRUE.
        ActivityPromotionAgreement agreement = this.baseMapper.selectById(businessKey);
        Asserts.fail(Boolean.TRUE.equals(agreement.getIsConfirm()), "协议已确认,不允许编辑!");
        // The template lookup key is the fixed dimension "activity" followed by the agreement's
        // type and protocol type, the same key that toDealAgreementPdf builds.
        dimensionList.add("activity");
        dimensionList.add(agreement.getAgreementType());
        dimensionList.add(agreement.getProtocolType());
        List<OnlineFormSelectVO> templateList = FeignUtil.data(onlineContractClient.getTemplateByBusinessKey(dimensionList));
        Asserts.fail(CollUtil.isEmpty(templateList), "未找到协议模板!");
        // When several templates match, the one with the latest lastModifiedTime wins.
        return templateList.stream().max(Comparator.comparing(OnlineFormSelectVO::getLastModifiedTime)).orElse(null);
    }

    @Override
    public int batchInsertActivityPromotionAgreement(List<ActivityPromotionAgreement> list) {
        // A null or empty list returns 0 without calling the mapper; otherwise the mapper's insert
        // count is returned.
        if (CollUtil.isNotEmpty(list)) {
            return this.baseMapper.batchInsertActivityPromotionAgreement(list);
        }
        return 0;
    }

    @Override
    public ElectronicContractsHtmlVO getOnlineContractHtml(String electronicVersionCode) {
        // Passes the version code straight to the online-contract service and unwraps its data.
        return FeignUtil.data(onlineContractClient.getOnlineContractHtml(electronicVersionCode));
    }

    @Override
    public OnlineContractDataVO getActivityData(Long agreementId, Long activityId, Long activityItemId, String versionCode) {
        // Loads the activity with its items, resolves the requested item and the agreement's
        // store, then sends the JSON form of the built data to the contract service to get field
        // values for the given template version.
        ActivityVO activityVO = activityService.getActivityById(activityId);
        Asserts.fail(activityVO == null, I18nUtil.getMessage("活动不存在,请检查!"));
        // A null item list is treated as empty, so a missing list ends in the item-not-found
        // failure rather than an error.
        ActivityItemVO activityItemVO = Optional.ofNullable(activityVO.getActivityItemList()).orElse(List.of()).stream().filter(item -> ObjectUtil.equals(item.getId(), activityItemId)).findFirst().orElse(null);
        Asserts.fail(activityItemVO == null, I18nUtil.getMessage("活动条款不存在,请检查!"));
        ActivityPromotionAgreement activityPromotionAgreement = this.baseMapper.selectById(agreementId);
        // storeVO starts as an empty object, so when there is no store code or the lookup returns
        // nothing, the store fields are filled with nulls.
        StoreVO storeVO = new StoreVO();
        if (StringUtils.isNotBlank(activityPromotionAgreement.getStoreCode())) {
            // Looks up only the agreement's single store code and keeps the first result.
            List<StoreVO> data = FeignUtil.data(customerRelatedClient.queryStoreByCodes(List.of(activityPromotionAgreement.getStoreCode())));
            if (CollUtil.isNotEmpty(data)) {
                storeVO = data.get(0);
            }
        }

        ActivityAgreementDataDTO dataEntity = getActivityAgreementDataDTO(activityVO, activityPromotionAgreement, activityItemVO, storeVO);

        return FeignUtil.data(onlineContractClient.getFieldData(versionCode, JsonFormatUtil.objectToJson(dataEntity)));
    }

    /**
     * Fills the template data: header fields come from the activity, item and store, and the
     * material table rows come from one of four branches chosen by the item's material tag type.
     * Each branch spreads the item's amounts evenly over its rows and puts the rounding remainder
     * on the last row.
     */
    @NotNull
    private ActivityAgreementDataDTO getActivityAgreementDataDTO(ActivityVO activityVO, ActivityPromotionAgreement activityPromotionAgreement, ActivityItemVO activityItemVO, StoreVO storeVO) {
        ActivityAgreementDataDTO dataEntity = new ActivityAgreementDataDTO();
        ActivityInfoVO activityInfo = activityVO.getActivityInfo();
        dataEntity.setActivityCode(activityInfo.getActivityCode());
        dataEntity.setPromotionAgreementCode(activityPromotionAgreement.getPromotionAgreementCode());
        dataEntity.setActivityStartDate(activityInfo.getActivityStartDate());
        dataEntity.setActivityEndDate(activityInfo.getActivityEndDate());
        dataEntity.setSoldToCode(activityItemVO.getSoldToCode());
        dataEntity.setSoldToName(activityItemVO.getSoldToName());
        dataEntity.setRemark(activityInfo.getRemark());
        dataEntity.setActivityFormat(activityItemVO.getActivityMechanismName());
        dataEntity.setShipToCode(activityItemVO.getShipToCode());
        dataEntity.setShipToName(activityItemVO.getShipToName());
        // Callers may pass null, as toDealAgreement does through toDealAgreementPdf; the store
        // fields are then left unset.
        if (storeVO != null) {
            dataEntity.setStoreCode(storeVO.getStoreCode());
            dataEntity.setStoreName(storeVO.getStoreLocalName());
            dataEntity.setStoreAddress(storeVO.getAddress());
            dataEntity.setStoreContacts(storeVO.getStoreContact());
        }

        // The tax amount is the tax-inclusive amount minus the tax-exclusive amount, with nulls
        // treated as zero. For example, 113.00 and 100.00 give 13.00. The same whole-item value is
        // put on every row and is not split.
        BigDecimal taxAmount = Optional.ofNullable(activityItemVO.getAmountWithTax()).orElse(BigDecimal.ZERO).subtract(Optional.ofNullable(activityItemVO.getAmountWithoutTax()).orElse(BigDecimal.ZERO));
        // The fraction is shown as a percentage with two decimals, so 0.13 becomes "13.00%". An
        // empty rate gives null.
        String taxRate = ObjectUtil.isNotEmpty(activityItemVO.getTaxRate()) ? activityItemVO.getTaxRate().multiply(new BigDecimal(100)).setScale(2, RoundingMode.HALF_UP) + "%" : null;

        List<ActivityAgreementDataDTO.MaterialTableDataDTO> materialTableDataList = new ArrayList<>();
        // Codes of every MaterialScopeTabEnum value. A tag type outside this list is treated as a
        // series dimension by the first branch.
        List<String> materialScopeTabList = Arrays.stream(MaterialScopeTabEnum.values()).map(item -> item.code).collect(Collectors.toList());
        // Running remainders start at the full item amounts. Each row subtracts its rounded
        // average, so whatever is left when the loop ends is the rounding difference.
        BigDecimal taxTailDifference = activityItemVO.getAmountWithTax(), withoutTaxTailDifference = activityItemVO.getAmountWithoutTax();
        // The series branch needs a tag type that is not an enum code and a non-empty series
        // range. The remote call returns the scope rows for that dimension.
        if (!materialScopeTabList.contains(activityItemVO.getMaterialTagType()) && CollUtil.isNotEmpty(activityItemVO.getMaterialSeriesRange())) {
            List<MaterialSeriesScopeVO> data = FeignUtil.data(materialSeriesClient.selectMaterialScopeData(activityItemVO.getMaterialTagType(), activityItemVO.getMaterialSeriesRange()));
            // When the item has a tax-inclusive amount, the rows get split amounts. Otherwise they
            // carry only the tax rate and tax amount.
            if (taxTailDifference != null) {
                // Both averages are rounded to 2 decimals HALF_UP. For example, 100.00 over 3 rows
                // gives 33.33.
                BigDecimal size = new BigDecimal(data.size()), averageValueWithTax = taxTailDifference.divide(size, 2, RoundingMode.HALF_UP), averageValueWithoutTax = withoutTaxTailDifference.divide(size, 2, RoundingMode.HALF_UP);
                for (int i = 0; i < data.size(); i++) {
                    MaterialSeriesScopeVO item = data.get(i);
                    ActivityAgreementDataDTO.MaterialTableDataDTO materialTableDataDTO = new ActivityAgreementDataDTO.MaterialTableDataDTO(activityInfo.getActivityCode(), activityItemVO.getExpenseTypeName(), activityItemVO.getActivityMechanismName(), item.getCode(), item.getName(), null, null, averageValueWithTax, averageValueWithoutTax, taxRate, taxAmount);
                    //尾差处理
                    taxTailDifference = taxTailDifference.subtract(averageValueWithTax);
                    withoutTaxTailDifference = withoutTaxTailDifference.subtract(averageValueWithoutTax);
                    // Continuing the example: 100.00 − 3 × 33.33 = 0.01, so the last row becomes
                    // 33.34 and the rows add up to 100.00. With 200.00 over 3 the average is
                    // 66.67, the remainder is −0.01 and the last row becomes 66.66.
                    if (i == data.size() - 1) {
                        materialTableDataDTO.setAmountWithTax(materialTableDataDTO.getAmountWithTax().add(taxTailDifference));
                        materialTableDataDTO.setAmountWithoutTax(materialTableDataDTO.getAmountWithoutTax().add(withoutTaxTailDifference));
                    }
                    materialTableDataList.add(materialTableDataDTO);
                }
            } else {
                // No amounts are available, so each scope row carries only the shared tax rate and
                // tax amount.
                materialTableDataList.addAll(data.stream().map(item -> new ActivityAgreementDataDTO.MaterialTableDataDTO(activityInfo.getActivityCode(), activityItemVO.getExpenseTypeName(), activityItemVO.getActivityMechanismName(), item.getCode(), item.getName(), null, null, null, null, taxRate, taxAmount)).collect(Collectors.toList()));
            }
        } else if (MaterialScopeTabEnum.TAG.code.equals(activityItemVO.getMaterialTagType()) && CollUtil.isNotEmpty(activityItemVO.getMaterialTag())) {
            // The tag branch asks the material service which tags the item's tag values resolve
            // to.
            MaterialTagScopeVO data = FeignUtil.data(materialRelatedClient.selectMaterialTagScope(new MaterialTagScopeDTO(activityItemVO.getMaterialTag(), null)));
            // Company tags are used when present. The personal tag list is used only when the
            // company list is empty.
            List<TagVO> tagList = CollUtil.isNotEmpty(data.getCompanyTagList()) ? data.getCompanyTagList() : data.getPersonalTagList();
            if (taxTailDifference != null) {
                BigDecimal size = new BigDecimal(tagList.size()), averageValueWithTax = taxTailDifference.divide(size, 2, RoundingMode.HALF_UP), averageValueWithoutTax = withoutTaxTailDifference.divide(size, 2, RoundingMode.HALF_UP);
                for (int i = 0; i < tagList.size(); i++) {
                    TagVO item = tagList.get(i);
                    // The tag name fills both the code and name columns, because tags carry no
                    // separate code here.
                    ActivityAgreementDataDTO.MaterialTableDataDTO materialTableDataDTO = new ActivityAgreementDataDTO.MaterialTableDataDTO(activityInfo.getActivityCode(), activityItemVO.getExpenseTypeName(), activityItemVO.getActivityMechanismName(), item.getTagName(), item.getTagName(), null, null, averageValueWithTax, averageValueWithoutTax, taxRate, taxAmount);
                    taxTailDifference = taxTailDifference.subtract(averageValueWithTax);
                    withoutTaxTailDifference = withoutTaxTailDifference.subtract(averageValueWithoutTax);
                    if (i == tagList.size() - 1) {
                        materialTableDataDTO.setAmountWithTax(materialTableDataDTO.getAmountWithTax().add(taxTailDifference));
                        materialTableDataDTO.setAmountWithoutTax(materialTableDataDTO.getAmountWithoutTax().add(withoutTaxTailDifference));
                    }
                    materialTableDataList.add(materialTableDataDTO);
                }
            } else {
                materialTableDataList.addAll(tagList.stream().map(item -> new ActivityAgreementDataDTO.MaterialTableDataDTO(activityInfo.getActivityCode(), activityItemVO.getExpenseTypeName(), activityItemVO.getActivityMechanismName(), item.getTagName(), item.getTagName(), null, null, null, null, taxRate, taxAmount)).collect(Collectors.toList()));
            }
        } else if (MaterialScopeTabEnum.SKU.code.equals(activityItemVO.getMaterialTagType()) && CollUtil.isNotEmpty(activityItemVO.getMaterialRange())) {
            MaterialQueryDTO queryDTO = new MaterialQueryDTO();
            // The query is non-paginated so that every material in the item's range comes back,
            // and the even split counts all of them.
            queryDTO.nonPagination();
            queryDTO.setMaterialCodeList(activityItemVO.getMaterialRange());
            List<MaterialVO> data = FeignUtil.data(materialRelatedClient.materialList(queryDTO)).getDatas();
            if (taxTailDifference != null) {
                BigDecimal size = new BigDecimal(data.size()), averageValueWithTax = taxTailDifference.divide(size, 2, RoundingMode.HALF_UP), averageValueWithoutTax = withoutTaxTailDifference.divide(size, 2, RoundingMode.HALF_UP);
                for (int i = 0; i < data.size(); i++) {
                    MaterialVO item = data.get(i);
                    // Only the SKU branch fills the packing size column.
                    ActivityAgreementDataDTO.MaterialTableDataDTO materialTableDataDTO = new ActivityAgreementDataDTO.MaterialTableDataDTO(activityInfo.getActivityCode(), activityItemVO.getExpenseTypeName(), activityItemVO.getActivityMechanismName(), item.getMaterialCode(), item.getMaterialLocalName(), item.getPackingSize(), null, averageValueWithTax, averageValueWithoutTax, taxRate, taxAmount);
                    taxTailDifference = taxTailDifference.subtract(averageValueWithTax);
                    withoutTaxTailDifference = withoutTaxTailDifference.subtract(averageValueWithoutTax);
                    if (i == data.size() - 1) {
                        materialTableDataDTO.setAmountWithTax(materialTableDataDTO.getAmountWithTax().add(taxTailDifference));
                        materialTableDataDTO.setAmountWithoutTax(materialTableDataDTO.getAmountWithoutTax().add(withoutTaxTailDifference));
                    }
                    materialTableDataList.add(materialTableDataDTO);
                }
            } else {
                materialTableDataList.addAll(data.stream().map(item -> new ActivityAgreementDataDTO.MaterialTableDataDTO(activityInfo.getActivityCode(), activityItemVO.getExpenseTypeName(), activityItemVO.getActivityMechanismName(), item.getMaterialCode(), item.getMaterialLocalName(), item.getPackingSize(), null, null, null, taxRate, taxAmount)).collect(Collectors.toList()));
            }
        } else {
            // Fallback when no scope branch applies: a single row labelled with the ALL scope that
            // carries the full, unsplit item amounts.
            materialTableDataList.add(new ActivityAgreementDataDTO.MaterialTableDataDTO(activityInfo.getActivityCode(), activityItemVO.getExpenseTypeName(), activityItemVO.getActivityMechanismName(), MaterialScopeTabEnum.ALL.code, MaterialScopeTabEnum.ALL.name, null, null, activityItemVO.getAmountWithTax(), activityItemVO.getAmountWithoutTax(), taxRate, taxAmount));
        }
        dataEntity.setMaterialTableDataDTOList(materialTableDataList);
        return dataEntity;
    }

    @Override
    public Boolean saveEditAgreement(HtmlConvertPdfDTO dto) {
        // The business key is the agreement id as text. Long.valueOf throws on a non-numeric key.
        Asserts.fail(StringUtils.isBlank(dto.getBusinessKey()), "业务参数异常, 请联系管理员!");
        ActivityPromotionAgreement activityPromotionAgreement = this.baseMapper.selectById(Long.valueOf(dto.getBusinessKey()));
        // An unknown id returns FALSE instead of failing, unlike the other update paths.
        if (activityPromotionAgreement != null) {
            // Only agreements pending signature can be regenerated from edited content.
            Asserts.fail(!StringUtils.equals(activityPromotionAgreement.getSignatureStatus(), ActivityPromotionAgreementStatusEnum.TO_DO_SIGNED.getCode()), "非待签署状态的协议, 不允许编辑保存!");
            if (StringUtils.isBlank(dto.getBusinessFileName())) {
                // The default PDF file name is activity name plus "_" plus sold-to name, the same
                // pattern toDealAgreementPdf uses.
                dto.setBusinessFileName(activityPromotionAgreement.getActivityName() + "_" + activityPromotionAgreement.getSoldToName());
            }
            // The contract service renders the PDF and stores it as an attachment. Its id, name
            // and URL then replace the agreement's current file fields.
            AttachmentFileVO fileVo = FeignUtil.data(onlineContractClient.generatePdf(dto));
            Asserts.fail(fileVo == null, "协议生成失败, 请联系管理员!");
            activityPromotionAgreement.setAgreementFileId(fileVo.getId());
            activityPromotionAgreement.setAgreementFileName(fileVo.getFileName());
            activityPromotionAgreement.setAgreementFileUrl(fileVo.getFileUrl());
            activityPromotionAgreement.setAgreementGenerated(Boolean.TRUE);
            activityPromotionAgreement.setGenerationTime(LocalDateTime.now());
            activityPromotionAgreement.setOperationUser(getTokenUser(), Boolean.FALSE);
            return this.baseMapper.saveOrUpdate(activityPromotionAgreement);
        }
        return Boolean.FALSE;
    }

    @Override
    public void toDealAgreement(ActivityInfo activityInfo) {
        // Pending agreements of this activity are cancelled first, so after this call only the
        // newly built rows are pending. Completed and other statuses are left alone.
        List<ActivityPromotionAgreement> oldAgreementList = this.baseMapper.selectList(new LambdaQueryWrapper<ActivityPromotionAgreement>().eq(ActivityPromotionAgreement::getActivityCode, activityInfo.getActivityCode()).eq(ActivityPromotionAgreement::getSignatureStatus, ActivityPromotionAgreementStatusEnum.TO_DO_SIGNED.getCode()));
        if (CollUtil.isNotEmpty(oldAgreementList)) {
            int updateRowNum = this.baseMapper.updateOldAgreementStatus(oldAgreementList.stream().map(ActivityPromotionAgreement::getId).collect(Collectors.toList()), ActivityPromotionAgreementStatusEnum.CANCEL.getCode());
            log.info("更新签署协议结果: {}", updateRowNum + "行");
        }
        // The activity is reloaded by id to get its items and the data needed for the PDFs.
        ActivityVO activityVO = activityService.getActivityById(activityInfo.getId());
        List<ActivityItemVO> activityItems = activityVO.getActivityItemList();
        if (CollUtil.isNotEmpty(activityItems)) {
            // This second query runs after the cancellation, so it also sees the just-cancelled
            // rows. Only COMPLETED rows matter in the lookup below; they are grouped by activity
            // item code.
            Map<String, List<ActivityPromotionAgreement>> agreementMap = this.baseMapper.selectList(new LambdaQueryWrapper<ActivityPromotionAgreement>().eq(ActivityPromotionAgreement::getActivityCode, activityInfo.getActivityCode())).stream().collect(Collectors.groupingBy(ActivityPromotionAgreement::getActivityItemCode));
            List<ActivityPromotionAgreement> agreementList = activityItems.stream().map(item -> {
                ActivityPromotionAgreement agreement = new ActivityPromotionAgreement();
                // New rows pass TRUE as the second argument, unlike the update paths.
                agreement.setOperationUser(getTokenUser(), Boolean.TRUE);
                agreement.setSignatureStatus(ActivityPromotionAgreementStatusEnum.TO_DO_SIGNED.getCode());
                agreement.setSignatureMethod(SigningMethodEnum.ON.getCode());
                // Every new agreement gets a freshly generated business code.
                agreement.setPromotionAgreementCode(BusinessCodeGenerator.generateCode(BusinessCodeEnum.AGREEMENT_CODE, "PP", "00"));
                agreement.setActivityId(activityInfo.getId());
                agreement.setActivityCode(activityInfo.getActivityCode());
                agreement.setActivityName(activityInfo.getActivityName());
                agreement.setActivityItemId(item.getId());
                agreement.setActivityItemCode(item.getActivityItemCode());
                agreement.setDetailIndex(item.getIndex());
                agreement.setSoldToCode(item.getSoldToCode());
                agreement.setSoldToName(item.getSoldToName());
                agreement.setAgreementGenerated(Boolean.FALSE);
                // Looks for a completed agreement for the same item code from an earlier round.
                ActivityPromotionAgreement oldAgreement = agreementMap.getOrDefault(item.getActivityItemCode(), List.of()).stream().filter(agr -> agr.getSignatureStatus().equals(ActivityPromotionAgreementStatusEnum.COMPLETED.getCode())).findFirst().orElse(null);
                // The agreement is a first signature when nothing was completed for this item or
                // the activity is explicitly not changed. A completed agreement plus a changed
                // flag that is TRUE or null makes it a supplement agreement.
                if (oldAgreement == null || Boolean.FALSE.equals(activityInfo.activityIsChanged())) {
                    agreement.setAgreementType(AgreementTypeEnum.FIRST_SIGNATURE.getCode());
                } else {
                    agreement.setAgreementType(AgreementTypeEnum.SUPPLEMENT_AGREEMENT.getCode());
                }
                agreement.setProtocolType(AgreementProtocolTypeEnum.BOTH_PARTIES_AGREE.getCode());
                agreement.setIsConfirm(Boolean.FALSE);
                // Store selection is offered only when the item has a non-empty store list.
                // pageList and getActivityItemStore both check this flag.
                agreement.setCanSelectStore(item.getStoreInfo() != null && CollUtil.isNotEmpty(item.getStoreInfo().getStoreList()) ? Boolean.TRUE : Boolean.FALSE);
                // 调用在线合同服务生成协议
                try {
                    // Failures are caught per item, so one item's template or PDF error does not
                    // stop the others. That row is still inserted with agreementGenerated FALSE.
                    toDealAgreementPdf(item, agreement, activityVO, null);
                } catch (Exception e) {
                    agreement.setAgreementGenerated(Boolean.FALSE);
                    log.error("生成协议失败, 业务id:{}, 条款id:{}, 条款单号: {}", activityInfo.getId(), item.getId(), item.getActivityItemCode(), e);
                }
                return agreement;
            }).collect(Collectors.toList());
            // Every built row, generated or not, is inserted in one batch after all PDF attempts
            // have finished.
            batchInsertActivityPromotionAgreement(agreementList);
        }
    }

    /**
     * Picks the newest template for the agreement's type and protocol type, fills it with the data
     * built for this item and store, and records the generated file on the agreement object. It
     * does not save the agreement; the caller inserts it. A missing template or file makes
     * Asserts.fail abort.
     */
    private void toDealAgreementPdf(ActivityItemVO item, ActivityPromotionAgreement agreement, ActivityVO activityVO, StoreVO storeVO) {
        List<String> dimensionList = List.of("activity", agreement.getAgreementType(), agreement.getProtocolType());
        List<OnlineFormSelectVO> templateList = FeignUtil.data(onlineContractClient.getTemplateByBusinessKey(dimensionList));
        Asserts.fail(CollUtil.isEmpty(templateList), "未找到协议模板!");
        OnlineFormSelectVO onlineFormSelectVO = templateList.stream().max(Comparator.comparing(OnlineFormSelectVO::getLastModifiedTime)).orElse(null);
        if (onlineFormSelectVO != null) {
            ActivityAgreementDataDTO dataEntity = getActivityAgreementDataDTO(activityVO, agreement, item, storeVO);
            // Arguments in order are the template value, the agreement id as text, the JSON
            // template data and the file name activity name "_" sold-to name.
            AttachmentFileVO fileVo = FeignUtil.data(onlineContractClient.toHtmlAndGeneratorPdf(new HtmlConvertPdfDTO(onlineFormSelectVO.getValue(), String.valueOf(agreement.getId()), JsonFormatUtil.objectToJson(dataEntity), agreement.getActivityName() + "_" + agreement.getSoldToName())));
            Asserts.fail(fileVo == null, "协议生成失败!");
            agreement.setAgreementFileId(fileVo.getId());
            agreement.setAgreementFileName(fileVo.getFileName());
            agreement.setAgreementFileUrl(fileVo.getFileUrl());
            agreement.setAgreementGenerated(Boolean.TRUE);
            agreement.setGenerationTime(LocalDateTime.now());
        }
    }

    @Override
    public Boolean uploadOfflineSignFile(MultipartFile file, Long agreementId) {
        ActivityPromotionAgreement agreement = this.baseMapper.selectById(agreementId);
        Asserts.fail(agreement == null, "协议不存在, 请检查!");
        // Uploads the single file into the "online-contract/" folder and keeps the first record
        // returned.
        List<AttachmentFileVO> fileDataList = FeignUtil.data(sysClient.uploadFile(0, null, "online-contract/", new MultipartFile[]{file}));
        Asserts.fail(CollUtil.isEmpty(fileDataList), "上传文件失败, 请联系管理员!");
        AttachmentFileVO fileData = fileDataList.get(0);
        agreement.setSignedFileId(fileData.getId());
        agreement.setSignedFileName(fileData.getFileName());
        agreement.setSignedFileUrl(fileData.getFileUrl());
        // Switching the method to OFF makes pageList drop the edit and store-selection buttons and
        // makes getActivityItemStore refuse store selection.
        agreement.setSignatureMethod(SigningMethodEnum.OFF.getCode());
        // One timestamp is used for both the signature time and the upload time, so the two are
        // identical.
        LocalDateTime now = LocalDateTime.now();
        agreement.setSignatureTime(now);
        TokenUser tokenUser = getTokenUser();
        agreement.setUploadUserId(tokenUser.getUserId());
        agreement.setUploadUserName(tokenUser.getUserName());
        agreement.setUploadTime(now);
        return this.baseMapper.saveOrUpdate(agreement);
    }

    @Override
    public Boolean generateAgreement(Long activityId) {
        // The mapper comes from the Spring context rather than an injected field. The loaded
        // activity is passed straight to toDealAgreement, and TRUE is returned whenever no
        // exception is thrown.
        ActivityInfo activityInfo = SpringUtil.getBean(ActivityInfoMapper.class).selectById(activityId);
        this.toDealAgreement(activityInfo);
        return Boolean.TRUE;
    }

    @Override
    public List<ActivityPromotionAgreementVO> selectStoreDataSource(Long agreementId) {
        ActivityPromotionAgreement activityPromotionAgreement = this.baseMapper.selectById(agreementId);
        // getActivityItemStore applies all store-selection preconditions and returns the item's
        // latest full store list.
        ActivityItemStore activityItemStore = getActivityItemStore(activityPromotionAgreement);
        // Names are fetched for every listed store. When the same code appears twice, the first
        // result is kept.
        Map<String, StoreVO> storeMap = FeignUtil.data(customerRelatedClient.queryStoreNameByCodes(activityItemStore.getStoreList())).stream().collect(Collectors.toMap(StoreVO::getStoreCode, Function.identity(), (v1, v2) -> v1));
        // The output follows the store list's order. A code with no lookup result gets a null name
        // through the empty StoreVO.
        return activityItemStore.getStoreList().stream().map(item -> new ActivityPromotionAgreementVO(item, storeMap.getOrDefault(item, new StoreVO()).getStoreLocalName())).collect(Collectors.toList());
    }

    /**
     * Store selection is allowed only for an existing agreement that is pending signature and not
     * signed offline, and whose canSelectStore is not FALSE. A null flag passes this check.
     */
    private ActivityItemStore getActivityItemStore(ActivityPromotionAgreement activityPromotionAgreement) {
        Asserts.fail(activityPromotionAgreement == null, "协议不存在, 请检查!");
        Asserts.fail(!StringUtils.equals(activityPromotionAgreement.getSignatureStatus(), ActivityPromotionAgreementStatusEnum.TO_DO_SIGNED.getCode()) || StringUtils.equals(activityPromotionAgreement.getSignatureMethod(), SigningMethodEnum.OFF.getCode()), "只有待签署状态且线上签署协议才能选择门店!");
        Asserts.fail(Boolean.FALSE.equals(activityPromotionAgreement.getCanSelectStore()), "该协议已生成三方协议或不存在门店清单,请检查!");
        // Takes the most recently modified total row (totalOrSplit TRUE) for the item. "limit 1"
        // keeps selectOne from seeing several rows.
        ActivityItemStore activityItemStore = activityItemStoreMapper.selectOne(Wrappers.<ActivityItemStore>lambdaQuery().eq(ActivityItemStore::getActivityItemId, activityPromotionAgreement.getActivityItemId()).eq(ActivityItemStore::getTotalOrSplit, Boolean.TRUE).orderByDesc(ActivityItemStore::getLastModifiedTime).last("limit 1"));
        Asserts.fail(activityItemStore == null || CollUtil.isEmpty(activityItemStore.getStoreList()), "条款门店清单不存在,请检查!");
        return activityItemStore;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Boolean generateThirdAgreement(ActivityPromotionAgreementListQuery query) {
        ActivityPromotionAgreement activityPromotionAgreement = this.baseMapper.selectById(query.getAgreementId());
        ActivityItemStore activityItemStore = getActivityItemStore(activityPromotionAgreement);
        // Every selected code must appear in the item's full store list. An empty selection
        // passes, inserts nothing and still disables store selection on the parent.
        Asserts.fail(!new HashSet<>(activityItemStore.getStoreList()).containsAll(query.getSelectStoreCodes()), "请选择条款存在的门店!");
        // Full store details are fetched for all stores in the list, not only the selected ones.
        // Duplicate codes keep the first result.
        Map<String, StoreVO> storeMap = FeignUtil.data(customerRelatedClient.queryStoreByCodes(activityItemStore.getStoreList())).stream().collect(Collectors.toMap(StoreVO::getStoreCode, Function.identity(), (v1, v2) -> v1));
        TokenUser tokenUser = getTokenUser();
        ActivityVO activityVO = activityService.getActivityById(activityPromotionAgreement.getActivityId());
        // If the agreement's item is no longer in the activity, nothing is inserted, the parent is
        // left unchanged, and TRUE is still returned.
        ActivityItemVO activityItemVO = activityVO.getActivityItemList().stream().filter(item -> ObjectUtil.equals(item.getId(), activityPromotionAgreement.getActivityItemId())).findFirst().orElse(null);
        // Split rows are grouped by their whole store list. The lookup below uses List.of(store)
        // as the key, and lists compare by content, so only split rows whose list is exactly that
        // one store count toward its amount.
        Map<List<String>, List<ActivityItemStore>> itemStoreSplitMap = activityItemStoreMapper.selectList(Wrappers.<ActivityItemStore>lambdaQuery().eq(ActivityItemStore::getActivityItemId, activityPromotionAgreement.getActivityItemId()).eq(ActivityItemStore::getTotalOrSplit, Boolean.FALSE)).stream().collect(Collectors.groupingBy(ActivityItemStore::getStoreList));
        if (activityItemVO != null) {
            List<ActivityPromotionAgreement> thirdAgreementList = query.getSelectStoreCodes().stream().map(store -> {
                // The copy inherits every parent field except id, code, generation flag, file
                // fields and generation time. The statements below then override protocol type,
                // confirmation, store selection, store and code.
                ActivityPromotionAgreement agreement = BeanUtil.copyProperties(activityPromotionAgreement, ActivityPromotionAgreement.class, "id", "promotionAgreementCode", "agreementGenerated", "agreementFileId", "agreementFileName", "agreementFileUrl", "generationTime");
                agreement.setAgreementGenerated(Boolean.FALSE);
                agreement.setProtocolType(AgreementProtocolTypeEnum.TRIPARTITE_AGREEMENT.getCode());
                agreement.setIsConfirm(Boolean.FALSE);
                agreement.setCanSelectStore(Boolean.FALSE);
                agreement.setStoreCode(store);
                StoreVO storeVO = storeMap.getOrDefault(store, new StoreVO());
                agreement.setStoreName(storeVO.getStoreLocalName());
                agreement.setPromotionAgreementCode(BusinessCodeGenerator.generateCode(BusinessCodeEnum.AGREEMENT_CODE, "PP", "00"));
                List<ActivityItemStore> currentSplitList = itemStoreSplitMap.getOrDefault(List.of(store), List.of());
                // The shared item object is overwritten for each store before toDealAgreementPdf
                // reads it. For example, split rows of 50.00 and 30.00 give 80.00; null amounts
                // are skipped.
                if (CollUtil.isNotEmpty(currentSplitList)) {
                    activityItemVO.setAmountWithTax(currentSplitList.stream().map(ActivityItemStore::getAmountWithTax).filter(ObjectUtil::isNotEmpty).reduce(BigDecimal.ZERO, BigDecimal::add));
                    activityItemVO.setAmountWithoutTax(currentSplitList.stream().map(ActivityItemStore::getAmountWithoutTax).filter(ObjectUtil::isNotEmpty).reduce(BigDecimal.ZERO, BigDecimal::add));
                } else {
                    // A store with no split rows gets null amounts, so its material rows carry no
                    // split amounts and its tax amount falls back to zero.
                    activityItemVO.setAmountWithTax(null);
                    activityItemVO.setAmountWithoutTax(null);
                }
                toDealAgreementPdf(activityItemVO, agreement, activityVO, storeVO);
                agreement.setOperationUser(tokenUser, Boolean.TRUE);
                return agreement;
            }).collect(Collectors.toList());
            if (CollUtil.isNotEmpty(thirdAgreementList)) {
                this.batchInsertActivityPromotionAgreement(thirdAgreementList);
            }
            // Turning off store selection on the parent makes getActivityItemStore reject any
            // later selection for it.
            activityPromotionAgreement.setCanSelectStore(Boolean.FALSE);
            this.baseMapper.saveOrUpdate(activityPromotionAgreement);
        }
        return Boolean.TRUE;
    }
}
