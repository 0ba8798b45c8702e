package com.renrelin.sip.contract.application.impl;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.collection.ListUtil;
import cn.hutool.core.map.BiMap;
import cn.hutool.core.util.ObjectUtil;
import com.alibaba.excel.metadata.Head;
import com.alibaba.excel.write.handler.WriteHandler;
import com.alibaba.excel.write.metadata.style.WriteCellStyle;
import com.alibaba.excel.write.metadata.style.WriteFont;
import com.alibaba.excel.write.style.AbstractVerticalCellStyleStrategy;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.renrelin.mp.flow.api.instance.dto.FlowInstanceExtDto;
import com.renrelin.mp.flow.api.task.vo.FlowTaskInfoVo;
import com.renrelin.sip.base.service.BaseApplicationService;
import com.renrelin.sip.closure.vo.ClosureInfototalVO;
import com.renrelin.sip.common.utils.EasyExcelExportUtils;
import com.renrelin.sip.config.BusinessZoneProperties;
import com.renrelin.sip.contract.application.ContractApiService;
import com.renrelin.sip.contract.domain.contract.entity.ContractInfo;
import com.renrelin.sip.contract.domain.contract.repository.ContractAccrualMapper;
import com.renrelin.sip.contract.domain.contract.repository.ContractInfoMapper;
import com.renrelin.sip.contract.domain.contract.service.ContractService;
import com.renrelin.sip.contract.dto.ContractAttachmentFileDto;
import com.renrelin.sip.contract.dto.ContractDto;
import com.renrelin.sip.contract.dto.query.ContractAccrualListQuery;
import com.renrelin.sip.contract.dto.query.ContractAccrualListQueryNoPage;
import com.renrelin.sip.contract.dto.query.ContractListQuery;
import com.renrelin.sip.contract.dto.wf.ContractApprovalRespDto;
import com.renrelin.sip.contract.enums.ContractAccrualTypeEnum;
import com.renrelin.sip.contract.enums.ContractStatusEnum;
import com.renrelin.sip.contract.enums.KacTypeEnum;
import com.renrelin.sip.contract.vo.ContractAccrualReportListVO;
import com.renrelin.sip.contract.vo.ContractAccrualReportVO;
import com.renrelin.sip.contract.vo.ContractRebateManualConfirmVo;
import com.renrelin.sip.contract.vo.DataSupportVO;
import com.renrelin.sip.contract.vo.OnlineContractSelectVO;
import com.renrelin.sip.contract.vo.VersionVO;
import com.renrelin.sip.dataCenter.utils.DictUtil;
import com.renrelin.sip.enums.ApprovalStatusEnum;
import com.renrelin.sip.i18n.I18nUtil;
import com.renrelin.sip.mapper.BitmapSqlBuilder;
import com.renrelin.sip.model.Result;
import com.renrelin.sip.model.TokenUser;
import com.renrelin.sip.onlinecontract.client.OnlineContractClient;
import com.renrelin.sip.onlinecontract.dto.OnlineContractDataVO;
import com.renrelin.sip.onlinecontract.vo.OnlineFormSelectVO;
import com.renrelin.sip.utils.Asserts;
import com.renrelin.sip.utils.BitmapUtils;
import com.renrelin.sip.utils.FeignUtil;
import com.renrelin.sip.utils.JsonFormatUtil;
import com.renrelin.sip.utils.MybatisPlusUtil;
import com.renrelin.sip.utils.WorkflowUtil;

import jakarta.annotation.Resource;
import jakarta.servlet.http.HttpServletResponse;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

@Slf4j
@Service
public class ContractApiServiceImpl extends BaseApplicationService implements ContractApiService {

    @Resource
    private ContractService       contractService;
    @Resource
    private DictUtil              dictUtil;
    @Resource
    private ContractInfoMapper    contractInfoMapper;
    @Resource
    private ContractAccrualMapper contractAccrualMapper;
    @Resource
    private OnlineContractClient   onlineContractClient;
    @Resource
    private BusinessZoneProperties businessZoneProperties;

    /**
     * Copies workflow task data onto the approval response: status names, approval status,
     * business type and name, reject info, and zone names decoded from the bitmap.
     */
    private void formatApproveResp(ContractApprovalRespDto contractApprovalRespDto, FlowTaskInfoVo flowTaskInfoVo,
                                   Map<String, String> contractBusinessType, Map<String, String> rebateBusinessType,
                                   BiMap<Long, String> buNameMap) {
        WorkflowUtil.fillApprovalInfo(contractApprovalRespDto, flowTaskInfoVo);
        contractApprovalRespDto.setStatusName(I18nUtil.getMessage(ContractStatusEnum.getMsgByCode(contractApprovalRespDto.getStatus())));
        ApprovalStatusEnum statusEnum = ApprovalStatusEnum.getStatusByFcStatus(flowTaskInfoVo.getStatus());
        contractApprovalRespDto.setApprovalStatus(statusEnum.getCode());
        contractApprovalRespDto.setApprovalStatusName(I18nUtil.getMessage(statusEnum.getMessage()));
        contractApprovalRespDto.setBusinessType(flowTaskInfoVo.getFlowProjectCode());
        // The contract dictionary wins. The rebate dictionary is only consulted when the code is
        // absent there, and the name stays null if neither has it.
        contractApprovalRespDto.setBusinessTypeName(contractBusinessType.getOrDefault(contractApprovalRespDto.getBusinessType(),
                rebateBusinessType.getOrDefault(contractApprovalRespDto.getBusinessType(), null)));
        FlowInstanceExtDto extFields = flowTaskInfoVo.getExtFields();
        // ext field 10 holds "rejecting user,reject reason"
        if (extFields != null && StringUtils.isNotBlank(extFields.getExtStringField10())) {
            // The value is split on every comma. A reason that itself holds a comma is cut at the
            // first one, and a value without a comma makes split[1] throw.
            String[] split = extFields.getExtStringField10().split(",");
            contractApprovalRespDto.setRejectUserName(split[0]);
            contractApprovalRespDto.setRejectReason(split[1]);
        }
        // Without a bitmap the zone name is left unset. Otherwise each set bit position is mapped
        // to its zone name, falling back to the number itself, and the names are joined with
        // commas.
        if (!ObjectUtil.isNotEmpty(contractApprovalRespDto.getBusinessZoneBitmap())) {
            return;
        }
        contractApprovalRespDto.setBusinessZoneName(BitmapUtils.toPositions(contractApprovalRespDto.getBusinessZoneBitmap()).stream()
                .map(bu -> buNameMap.getOrDefault(bu, String.valueOf(bu)))
                .collect(Collectors.joining(",")));
    }

    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    @Override
    public Boolean logicDelete(Long id) {
        ContractInfo contractInfo = contractInfoMapper.selectById(id);
        // Only rows in OPEN, RE_OPEN, REJECTED or REVOKE status may be deleted. Status matching
        // ignores case. A missing id leaves contractInfo null and fails here.
        Asserts.fail(!StringUtils.equalsAnyIgnoreCase(contractInfo.getStatus(), ContractStatusEnum.OPEN.getCode(),
                ContractStatusEnum.RE_OPEN.getCode(), ContractStatusEnum.REJECTED.getCode(), ContractStatusEnum.REVOKE.getCode()), "无法删除!");

        int infoDelete = contractInfoMapper.deleteById(id);
        return infoDelete > 0;
    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public Boolean deleteAttachmentFile(ContractAttachmentFileDto contractAttachmentFileDto) {
        ContractInfo contractInfo = contractInfoMapper.selectById(contractAttachmentFileDto.getId());
        List<String> attachmentFileIds = contractInfo.getAttachmentFileIds();
        if (!CollectionUtils.isEmpty(attachmentFileIds)) {
            // Removes only the first matching id. When the list is empty, the else branch stores
            // the given id as the only attachment instead of removing anything.
            attachmentFileIds.remove(contractAttachmentFileDto.getAttachmentFileId());
            contractInfo.setAttachmentFileIds(attachmentFileIds);
            int update = contractInfoMapper.updateById(contractInfo);
            return update > 0;
        } else {
            contractInfo.setAttachmentFileIds(ListUtil.of(contractAttachmentFileDto.getAttachmentFileId()));
            int update = contractInfoMapper.updateById(contractInfo);
            return update > 0;
        }
    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public Boolean addAttachmentFile(ContractAttachmentFileDto contractAttachmentFileDto) {
        ContractInfo contractInfo = contractInfoMapper.selectById(contractAttachmentFileDto.getId());
        List<String> attachmentFileIds = contractInfo.getAttachmentFileIds();
        if (!CollectionUtils.isEmpty(attachmentFileIds)) {
            // Appends without checking for duplicates, so the same id can be stored twice.
            attachmentFileIds.add(contractAttachmentFileDto.getAttachmentFileId());
            contractInfo.setAttachmentFileIds(attachmentFileIds);
            int update = contractInfoMapper.updateById(contractInfo);
            return update > 0;
        } else {
            // An empty or null list is replaced with a new list holding just this id.
            contractInfo.setAttachmentFileIds(ListUtil.of(contractAttachmentFileDto.getAttachmentFileId()));
            int update = contractInfoMapper.updateById(contractInfo);
            return update > 0;
        }
    }

    @Override
    public List<VersionVO> versionList(Long id) {
        List<VersionVO> versionVOList = new ArrayList<>();
        ContractInfo contractinfo = contractInfoMapper.selectById(id);

        // All rows sharing the contract code, grouped by version. Each group yields one entry, the
        // row with the latest commit date. The map order is not kept, hence the final sort.
        Map<Integer, List<ContractInfo>> contractinfoMap = contractInfoMapper.selectList(Wrappers.<ContractInfo>lambdaQuery()
                .eq(ContractInfo::getKacCode, contractinfo.getKacCode())
                .orderByDesc(ContractInfo::getVersion)).stream().collect(Collectors.groupingBy(ContractInfo::getVersion));
        contractinfoMap.entrySet().forEach(x -> {
            //时间最大
            Collections.sort(x.getValue(), Comparator.comparing(ContractInfo::getCommitDate).reversed());
            VersionVO versionVO = buildVersionVO(x.getValue().get(0));
            versionVOList.add(versionVO);
        });
        //倒叙
        return versionVOList.stream()
                .sorted(Comparator.comparing(VersionVO::getVersion).reversed())
                .collect(Collectors.toList());
    }

    private VersionVO buildVersionVO(ContractInfo contractInfo) {
        VersionVO versionVO = new VersionVO();
        versionVO.setVersion(contractInfo.getVersion());
        versionVO.setRemark(contractInfo.getRemark());
        versionVO.setStatus(contractInfo.getStatus());
        versionVO.setStatusName(I18nUtil.getMessage(ContractStatusEnum.getMsgByCode(contractInfo.getStatus())));
        versionVO.setOperateTime(contractInfo.getCommitDate());
        versionVO.setKacId(contractInfo.getId());
        versionVO.setKacCode(contractInfo.getKacCode());
        versionVO.setKacName(contractInfo.getKacName());
        // The committer is shown when the row has one; otherwise the creator is shown.
        if (contractInfo.getCommitBy() != null) {
            versionVO.setOperateUserId(contractInfo.getCommitBy());
            versionVO.setOperateUserName(contractInfo.getCommitUser());
        } else {
            versionVO.setOperateUserId(contractInfo.getCreatedUserId());
            versionVO.setOperateUserName(contractInfo.getCreatedUserName());
        }
        return versionVO;

    }

    @Override
    public List<DataSupportVO> getApprovalStatus() {
        // SUSPENDED is left out of the selectable approval statuses.
        return Arrays.stream(ApprovalStatusEnum.values()).filter(item -> item != ApprovalStatusEnum.SUSPENDED)
                .map(item -> new DataSupportVO(item.getCode(), I18nUtil.getMessage(item.getMessage()))).collect(Collectors.toList());
    }

    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    @Override
    public Boolean rollback(Long id) {
        TokenUser tokenUser = getTokenUser();
        //修改合同
        ContractInfo contractInfo = contractInfoMapper.selectById(id);
        // The rolled-back row is disabled and marked ROLLBACK before the earlier version is looked
        // up, and both writes share the same transaction.
        contractInfo.setIsEnable(0);
        contractInfo.setStatus(ContractStatusEnum.ROLLBACK.getCode());
        contractInfoMapper.updateById(contractInfo, tokenUser);
        //更新最新合同可用状态
        ContractInfo contractInfo2 = contractInfoMapper.selectOne(Wrappers.<ContractInfo>lambdaQuery()
                .eq(ContractInfo::getKacCode, contractInfo.getKacCode())
                .eq(ContractInfo::getIsCalculate, 1)
                .lt(ContractInfo::getVersion, contractInfo.getVersion())
                .orderByDesc(ContractInfo::getId).last(" limit 1 "));
        if (contractInfo2 != null) {
            contractInfo2.setIsEnable(1);
        }
        // This update runs even when no earlier version was found, so contractInfo2 can be null
        // here. When one is found, only isEnable is changed on it.
        contractInfoMapper.updateById(contractInfo2, tokenUser);
        return true;
    }

    @Override
    public OnlineContractDataVO getContractInfo(Long businessKey, String versionCode) {
        ContractDto contractDto = queryInfoById(businessKey);
        return FeignUtil.data(onlineContractClient.getFieldData(versionCode, JsonFormatUtil.objectToJson(contractDto)));
    }

    @Override
    public List<OnlineFormSelectVO> getTemplateByBusinessKey(Long businessKey) {
        List<String> dimensionList = new ArrayList<>();
        ContractInfo contractInfoById = contractService.getContractInfoById(businessKey);
        dimensionList.add("contract");
        // The lookup dimensions are the fixed "contract" plus the contract's start year, e.g.
        // ["contract", "2024"].
        dimensionList.add(contractInfoById.getStartDate().getYear() + "");
        Result<List<OnlineFormSelectVO>> templateByBusinessKey = onlineContractClient.getTemplateByBusinessKey(dimensionList);
        return templateByBusinessKey.getData();
    }

    @Override
    public ContractAccrualReportVO accrualReportListNew(ContractAccrualListQuery query) {
        ContractAccrualReportVO contractAccrualReportVO = new ContractAccrualReportVO();
        // Zone filter: the ids are turned into an OR condition over a.business_zone_bitmap and
        // stored as SQL text on the query.
        if (CollUtil.isNotEmpty(query.getBusinessZoneIdList())){
            query.setBusinessZoneIdQuerySql(BitmapSqlBuilder.buildOrConditionWithoutGlobal(query.getBusinessZoneIdList(), "a.business_zone_bitmap"));
        }
        com.baomidou.mybatisplus.extension.plugins.pagination.Page<ContractAccrualReportListVO> page = MybatisPlusUtil.startPage(query);
        // For the rebate type the count and record queries run separately and the page object is
        // filled by hand, so the paging plugin does not count this query. Every other type goes
        // through the plugin-paged query instead.
        if (StringUtils.equalsIgnoreCase(KacTypeEnum.DT_REBATE.getCode(), query.getKacType())) {
            // rebate: count first, then fill the page by hand
            Integer total = contractAccrualMapper.countAccrualReportPageList(query);
            // With no rows the report is returned with no page result and no totals set.
            if (total == 0) {
                return contractAccrualReportVO;
            }
            List<ContractAccrualReportListVO> records = contractAccrualMapper.rebateAccrualReportPageList(query);
            page.setTotal(total);
            // Page count is the ceiling of total over page size, e.g. 25 rows at size 10 gives 2 +
            // 1 = 3 pages. A zero page size would throw here, and this runs only after total was
            // found non-zero.
            page.setPages(total / query.getPageSize() + (total % query.getPageSize() == 0 ? 0 : 1));
            page.setRecords(records);
        } else {
            page = contractAccrualMapper.accrualReportPageList(page, query);
        }
        if (org.apache.commons.collections4.CollectionUtils.isNotEmpty(page.getRecords())) {
            // Totals come from an unpaged copy of the query, so they cover all matching rows and
            // not just this page. Types other than rebate and KA contract get no totals.
            ContractAccrualListQueryNoPage accrualListQueryNoPage = BeanUtil.copyProperties(query, ContractAccrualListQueryNoPage.class);
            ClosureInfototalVO closureInfototalVO = null;
            if (StringUtils.equalsIgnoreCase(KacTypeEnum.DT_REBATE.getCode(), query.getKacType())) {
                closureInfototalVO = contractAccrualMapper.rebateAccrualSumTotalList(accrualListQueryNoPage);
            }
            if (StringUtils.equalsIgnoreCase(KacTypeEnum.KA_CONTRACT.getCode(), query.getKacType())) {
                closureInfototalVO = contractAccrualMapper.accrualSumTotalList(accrualListQueryNoPage);
            }
            if (closureInfototalVO != null) {
                contractAccrualReportVO.setTotalTs(closureInfototalVO.getTotalTs());
            }
            contractAccrualReportVO.setPageResult(page);
            // The dictionary maps are fetched once per request and then reused for every row.
            Map<String, Map<String, String>> byCodes = dictUtil.getByCodes(List.of("contract_fix_or_percentage",
                    "contract_calculate_base", "contract_deduction_frequency", "calculationCondition"));
            Map<String, String> contractFixOrPercentageMap = byCodes.get("contract_fix_or_percentage");
            Map<String, String> contractCalculateBaseMap = byCodes.get("contract_calculate_base");
            Map<String, String> contractDeductionFrequencyMap = byCodes.get("contract_deduction_frequency");
            Map<String, String> calculationConditionMap = byCodes.get("calculationCondition");
            BiMap<Long, String> buNameMap = businessZoneProperties.getBuNameMap();
            page.getRecords().forEach(item -> {
                item.setCalcTypeName(contractFixOrPercentageMap.get(item.getCalcType()));
                item.setDirectCalcSalesBasisName(contractCalculateBaseMap.get(item.getDirectCalcSalesBasis()));
                item.setDeductionFrequencyName(contractDeductionFrequencyMap.get(item.getDeductionFrequency()));
                if (ObjectUtil.isNotEmpty(item.getBusinessZoneBitmap())) {
                    item.setBusinessZoneName(BitmapUtils.toPositions(item.getBusinessZoneBitmap()).stream()
                            .map(bu -> buNameMap.getOrDefault(bu, String.valueOf(bu)))
                            .collect(Collectors.joining(",")));
                }

                // A failed enum lookup is only logged, so one bad data type does not stop the
                // whole page. Only the adjust-add, adjust-subtract and trace-back extend types get
                // a name.
                try {
                    item.setDataTypeName(ContractAccrualTypeEnum.getMessageByCode(item.getDataType()));
                    item.setDataType2Name(ContractAccrualTypeEnum.getMessageByCode(item.getDataType2()));
                    if (StringUtils.equalsAnyIgnoreCase(item.getDataTypeExtend(),
                            ContractAccrualTypeEnum.ADJUST_ADD.getCode(), ContractAccrualTypeEnum.ADJUST_SUBTRACT.getCode(), ContractAccrualTypeEnum.TRACE_BACK.getCode())) {
                        item.setDataTypeExtendName(ContractAccrualTypeEnum.getMessageByCode(item.getDataTypeExtend()));
                    }
                } catch (Exception e) {
                    log.error("stack [{}]", ExceptionUtils.getStackTrace(e));
                }
                item.setCalculationConditionName(calculationConditionMap.get(item.getCalculationCondition()));
            });
            if (closureInfototalVO != null) {
                contractAccrualReportVO.setTotalSales(closureInfototalVO.getTotalSales());
            }
        }
        return contractAccrualReportVO;
    }

    @Override
    public List<OnlineContractSelectVO> getContractCodeList() {
        ContractListQuery query = new ContractListQuery();
        query.setStatus(ContractStatusEnum.APPROVED.getCode());
        // A page size of -1 is passed so the approved-contract list comes back unpaged.
        query.setCurrent(0);
        query.setPageSize(-1);
        return pageList(query).stream().map(k -> new OnlineContractSelectVO(k.getId().toString(), k.getKacName(), k.getCustomerGroupName()))
                .collect(Collectors.toList());
    }

    @Override
    public List<ContractRebateManualConfirmVo> rebateManualConfirmExport(HttpServletResponse response) {
        String[] head = { "序号", "客户编码", "客户名称", "*指标", "*判断", "*判断标准", "组合判断" };
        List<WriteHandler> handlerList = new ArrayList<>();
        handlerList.add(new AbstractVerticalCellStyleStrategy() {
            @Override
            protected WriteCellStyle headCellStyle(Head head) {
                //设置表头居中对齐
                WriteCellStyle headWriteCellStyle = new WriteCellStyle();
                //设置表头字体样式
                WriteFont headWriteFont = new WriteFont();
                headWriteFont.setFontName("宋体");
                headWriteFont.setFontHeightInPoints((short) 12);
                headWriteCellStyle.setFillForegroundColor(IndexedColors.WHITE.getIndex());
                // The header font uses Short.MAX_VALUE as its color index.
                headWriteFont.setColor(Short.MAX_VALUE);
                headWriteCellStyle.setHorizontalAlignment(HorizontalAlignment.CENTER);//左右居中
                headWriteCellStyle.setVerticalAlignment(VerticalAlignment.CENTER);//上下居中
                headWriteCellStyle.setWriteFont(headWriteFont);
                return headWriteCellStyle;
            }
        });
        // Writes a header-only template with no data rows straight to the response. The returned
        // list is always empty.
        EasyExcelExportUtils.export("返利规则-人工确认导入模板", head, new ArrayList<>(), response, handlerList);
        return new ArrayList<>();
    }
}
