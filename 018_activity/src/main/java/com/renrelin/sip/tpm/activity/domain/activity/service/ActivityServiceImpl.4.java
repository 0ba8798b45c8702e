package com.renrelin.sip.tpm.activity.domain.activity.service;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;
import com.renrelin.sip.base.service.MyBaseService;
import com.renrelin.sip.dataCenter.client.CustomerRelatedClient;
import com.renrelin.sip.dataCenter.client.ExpenseRelatedClient;
import com.renrelin.sip.dataCenter.dto.ShipQueryDTO;
import com.renrelin.sip.dataCenter.dto.StoreQueryDTO;
import com.renrelin.sip.dataCenter.vo.AccountGroupVO;
import com.renrelin.sip.dataCenter.vo.ChannelVO;
import com.renrelin.sip.dataCenter.vo.CommonVO;
import com.renrelin.sip.dataCenter.vo.CostCenterVO;
import com.renrelin.sip.dataCenter.vo.CustomerVO;
import com.renrelin.sip.dataCenter.vo.DcExpenseTypeSettingsVO;
import com.renrelin.sip.dataCenter.vo.ShipVO;
import com.renrelin.sip.dataCenter.vo.StoreVO;
import com.renrelin.sip.dataCenter.vo.VendorVO;
import com.renrelin.sip.i18n.I18nUtil;
import com.renrelin.sip.sys.client.SysClient;
import com.renrelin.sip.tpm.activity.application.ActivityDataSupportService;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityInfo;
import com.renrelin.sip.tpm.activity.domain.activity.repository.ActivityInfoMapper;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectInfo;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectItem;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectItemHierarchy;
import com.renrelin.sip.tpm.activity.domain.project.service.ProjectService;
import com.renrelin.sip.tpm.activity.dto.ActivityDTO;
import com.renrelin.sip.tpm.activity.dto.ActivityInfoDTO;
import com.renrelin.sip.tpm.activity.dto.ActivityItemDTO;
import com.renrelin.sip.tpm.activity.dto.ActivityItemStoreDTO;
import com.renrelin.sip.tpm.activity.dto.CodeNameDTO;
import com.renrelin.sip.tpm.activity.dto.TsSplitByDateDTO;
import com.renrelin.sip.tpm.activity.enums.MaterialSelectEnum;
import com.renrelin.sip.tpm.activity.vo.DataSupportExpenseVO;
import com.renrelin.sip.tpm.activity.vo.DataSupportMechanismVO;
import com.renrelin.sip.tpm.activity.vo.DataSupportVO;
import com.renrelin.sip.tpm.activity.vo.ProjectRangeVO;
import com.renrelin.sip.utils.Asserts;
import com.renrelin.sip.utils.FeignUtil;
import com.renrelin.sip.vo.PageResult;

import jakarta.annotation.Resource;
import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;
import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

/**
 * Domain service for activity records. The only logic shown here is the save-time validation of an
 * activity header and its item lines.
 */
@Service
public class ActivityServiceImpl extends MyBaseService<ActivityInfoMapper, ActivityInfo> implements ActivityService {

    @Resource
    private ExpenseRelatedClient expenseRelatedClient;
    @Resource
    private CustomerRelatedClient customerRelatedClient;
    @Resource
    private SysClient sysClient;
    @Resource
    private ProjectService projectService;
    @Resource
    ActivityDataSupportService activityDataSupportService;


    /**
     * 校验数据
     */
    @Override
    public void checkData(ActivityDTO dto) {
        // The header is read on every later line, so it must be rejected before anything else
        // runs.
        Asserts.fail(dto.getActivityInfo() == null, "活动主信息不能为空");
        ActivityInfoDTO activityInfo = dto.getActivityInfo();
        //专项费校验
        String param = FeignUtil.data(sysClient.getParamValueByCode("ActivityMustProject"));
        // A system parameter decides whether a project code is mandatory. Only the exact value "1"
        // turns the rule on. Any other value, including a missing one, leaves the project
        // optional.
        Asserts.fail("1".equals(param) && StrUtil.isBlank(activityInfo.getProjectCode()), "专项项目号不能为空");
        //有方案的，校验方案存在；无方案的，预算模板编码、事业部编码、项目主题编码必填
        if(StringUtils.isNotBlank(activityInfo.getProjectCode())){
            ProjectInfo projectInfo = projectService.getProjectInfo(activityInfo.getProjectCode());
            Asserts.fail(projectInfo == null, "方案不存在");
        } else {
            Asserts.fail(StringUtils.isBlank(activityInfo.getBudgetTemplateCode()), MessageFormat.format(I18nUtil.getMessage("{0}不能为空"), I18nUtil.getMessage("budgetTemplateCode")));
            Asserts.fail(StringUtils.isBlank(activityInfo.getBoCode()), MessageFormat.format(I18nUtil.getMessage("{0}不能为空"), I18nUtil.getMessage("boCode")));
            Asserts.fail(StringUtils.isBlank(activityInfo.getProjectThemeCode()), MessageFormat.format(I18nUtil.getMessage("{0}不能为空"), I18nUtil.getMessage("projectThemeCode")));
        }
        if(StringUtils.isBlank(activityInfo.getActivityName())){
            Asserts.fail(true, "活动名称不能为空");
        }

        if(StringUtils.isNotBlank(activityInfo.getProjectCode()) && StringUtils.isBlank(activityInfo.getProjectName())) {
            Asserts.fail(true, "projectName不能为空");
        }

        if(activityInfo.getExpenseStartDate() == null || activityInfo.getExpenseEndDate() == null){
            Asserts.fail(true, "费用日期不能为空");
        }

        // The null check just above has to run first, because isAfter would throw on a null date.
        // The same ordering applies to the activity dates below.
        if(activityInfo.getExpenseStartDate().isAfter(activityInfo.getExpenseEndDate())) {
            Asserts.fail(true, "开始日期不能大于结束日期");
        }

        if(activityInfo.getActivityStartDate() == null || activityInfo.getActivityEndDate() == null){
            Asserts.fail(true, "费用日期不能为空");
        }

        if(activityInfo.getActivityStartDate().isAfter(activityInfo.getActivityEndDate())) {
            Asserts.fail(true, "开始日期不能大于结束日期");
        }
        // Every later lookup is built from the item list, so an empty list is rejected here rather
        // than producing empty maps.
        if(CollUtil.isEmpty(dto.getActivityItemList())) {
            Asserts.fail(true, "活动条款信息不能为空");
        }
        // Expense types are keyed by code. When codes repeat, the first entry wins because of the
        // merge function. Without that function, Collectors.toMap would throw
        // IllegalStateException on a duplicate key. The same first-wins rule applies to every map
        // built in this method.
        Map<String, DataSupportExpenseVO> expenseTypeMap = activityDataSupportService.getExpenseData(activityInfo.getType(), activityInfo.getProjectCode(), null, "40101").stream()
                .collect(Collectors.toMap(DataSupportExpenseVO::getExpenseCode, Function.identity() , (v1, v2)-> v1));

        Map<String, String> activityMechanismMap = activityDataSupportService.getActivityMechanism(null).stream()
                .collect(Collectors.toMap(DataSupportMechanismVO::getActivityMechanismCode, DataSupportMechanismVO::getActivityMechanismName , (v1, v2)-> v1));

        Map<String, String> costCenterCodeMap = activityDataSupportService.getCostCenterList(null).stream().collect(Collectors.toMap(CostCenterVO::getCostCenterCode, CostCenterVO::getCostCenterName, (v1,v2)->v1));

        Map<String, ChannelVO> channelMap = new HashMap<>();
        Map<String, AccountGroupVO> accountGroupMap = new HashMap<>();
        Map<String, CustomerVO> soldToMap = new HashMap<>();
        Map<String, ShipVO> shipMap = new HashMap<>();
        Map<String, VendorVO> vendorMap = new HashMap<>();
        List<String> channelCodeList = new ArrayList<>();
        List<String> accountGroupCodeList = new ArrayList<>();
        List<String> soldToCodeList = new ArrayList<>();
        List<String> vendorCodeList = new ArrayList<>();
        List<String> shipCodeList = new ArrayList<>();
        // Codes are collected from all lines first, so each master-data lookup is one remote call
        // instead of one call per line. Blank codes are skipped, so a line with no channel never
        // reaches the channel query.
        dto.getActivityItemList().forEach(item -> {
            if(StringUtils.isNotBlank(item.getChannelCode())){
                channelCodeList.add(item.getChannelCode());
            }
            if(StringUtils.isNotBlank(item.getAccountGroupCode())){
                accountGroupCodeList.add(item.getAccountGroupCode());
            }
            if(StringUtils.isNotBlank(item.getSoldToCode())){
                soldToCodeList.add(item.getSoldToCode());
            }
            if(StringUtils.isNotBlank(item.getVendorCode())){
                vendorCodeList.add(item.getVendorCode());
            }
            if(StringUtils.isNotBlank(item.getShipToCode())){
                shipCodeList.add(item.getShipToCode());
            }
        });
        // Each remote lookup runs only when at least one code was collected. Otherwise the map
        // stays empty, and a per-line lookup against it yields null, which later checks report as
        // an invalid code.
        if(CollUtil.isNotEmpty(channelCodeList)){
            channelMap = FeignUtil.data(customerRelatedClient.getChannelListByCodes(channelCodeList)).stream().collect(Collectors.toMap(ChannelVO::getChannelCode, Function.identity() , (v1, v2)-> v1));
        }
        if(CollUtil.isNotEmpty(accountGroupCodeList)){
            accountGroupMap = FeignUtil.data(customerRelatedClient.queryAccountGroupByCodes(accountGroupCodeList)).stream().collect(Collectors.toMap(AccountGroupVO::getAccountGroupCode, Function.identity() , (v1, v2)-> v1));
        }
        if(CollUtil.isNotEmpty(soldToCodeList)){
            soldToMap = FeignUtil.data(customerRelatedClient.queryCustomerByCode(soldToCodeList)).stream().collect(Collectors.toMap(CustomerVO::getSoldToCode, Function.identity() , (v1, v2)-> v1));
        }
        if(CollUtil.isNotEmpty(vendorCodeList)){
            vendorMap = FeignUtil.data(customerRelatedClient.queryVendorByVendorCodes(vendorCodeList)).stream().collect(Collectors.toMap(VendorVO::getVendorCode, Function.identity() , (v1, v2)-> v1));
        }
        if(CollUtil.isNotEmpty(shipCodeList)){
            ShipQueryDTO shipQueryDTO = new ShipQueryDTO();
            shipQueryDTO.setShipToCodes(shipCodeList);
            // The ship-to query asks for an unpaginated result, so every requested ship-to code
            // can appear in one page of data.
            shipQueryDTO.nonPagination();
            List<ShipVO> datas = FeignUtil.<PageResult<ShipVO>>data(customerRelatedClient.queryShipList(shipQueryDTO)).getDatas();
            shipMap = datas.stream().collect(Collectors.toMap(ShipVO::getShipToCode, Function.identity() , (v1, v2)-> v1));
        }
        Map<String, ProjectItem> projectItemMap = new HashMap<>();
        Map<Long, ProjectRangeVO> projectRangeMap = new HashMap<>();
        List<ProjectItemHierarchy> projectItemHierarchies = new ArrayList<>();
        // This list can hold a null entry when a line has no expense type. Per-line checks below
        // reject such lines, but only after the project queries have already been sent with this
        // list.
        List<String> expenseTypeCodes =dto.getActivityItemList().stream().map(ActivityItemDTO::getExpenseTypeCode).distinct().collect(Collectors.toList());
        // Project items, ranges and hierarchy rows are loaded only when the header names a
        // project. Without a project these stay empty, and every later range check treats an empty
        // range as unrestricted.
        if(StringUtils.isNotEmpty(activityInfo.getProjectCode())){
            projectItemMap.putAll(projectService.getProjectItemList(activityInfo.getProjectCode(), expenseTypeCodes).stream().collect(Collectors.toMap(ProjectItem::getExpenseTypeCode, item->item , (v1, v2)-> v1)));
            projectRangeMap.putAll(projectService.getProjectRangeList(activityInfo.getProjectCode(), expenseTypeCodes).stream().collect(Collectors.toMap(ProjectRangeVO::getProjectItemId, item->item , (v1, v2)-> v1)));
            projectItemHierarchies.addAll(projectService.selectItemHierarchy(activityInfo.getProjectCode(), expenseTypeCodes));
        }
        //费用类型设置信息

        List<DcExpenseTypeSettingsVO> expenseTypeSettingsList = expenseRelatedClient.querySettingsListByExpenseCodes(expenseTypeCodes, 1).getData();

        // Store codes from every line are merged and de-duplicated so a single store query serves
        // all lines. Each line then filters this shared result by its own sold-to, account group
        // and project store range.
        List<String> storeCodes = dto.getActivityItemList().stream().filter(item->item.getStoreInfo()!=null && CollUtil.isNotEmpty(item.getStoreInfo().getStoreList())).flatMap(item->item.getStoreInfo().getStoreList().stream()).distinct().collect(Collectors.toList());
        // The empty string keeps the code list from ever being empty, including when no line
        // selects any store.
        storeCodes.add("");
        StoreQueryDTO storeQueryDTO = new StoreQueryDTO();
        // Only stores with status "1" are returned, with their linked customers attached. A store
        // outside that status never enters storeVOList and fails the per-line store check as out
        // of range.
        storeQueryDTO.setStatus("1");
        storeQueryDTO.setCurrent(0);
        storeQueryDTO.setPageSize(-1);
        storeQueryDTO.setWithCustomer(true);
        storeQueryDTO.setStoreCodes(storeCodes);
        List<StoreVO> storeVOList = FeignUtil.<PageResult<StoreVO>>data(customerRelatedClient.storeList(storeQueryDTO)).getDatas();

        for(ActivityItemDTO activityItemDTO: dto.getActivityItemList()){
            // This prefix carries the client-side row index. It starts every per-line message so
            // the user can see which row broke a rule.
            String itemIndex = MessageFormat.format(I18nUtil.getMessage("明细行{0}"), activityItemDTO.getIndex());
            DataSupportExpenseVO expenseType = expenseTypeMap.get(activityItemDTO.getExpenseTypeCode());
            Asserts.fail(expenseType == null, itemIndex + MessageFormat.format(I18nUtil.getMessage("{0}错误"), I18nUtil.getMessage("expenseTypeCode")));
            Asserts.fail(CollUtil.isEmpty(activityItemDTO.getTsSplitByDate()), itemIndex + MessageFormat.format(I18nUtil.getMessage("{0}不能为空"), I18nUtil.getMessage("tsSplitByDate")));
            ProjectItem projectItem = null;
            // The default is an empty range object, not null. That lets every range check below
            // call getters without a null guard, and with all ranges empty, nothing is restricted.
            ProjectRangeVO projectRange = new ProjectRangeVO();
            if(StringUtils.isNotEmpty(activityInfo.getProjectCode()) && StringUtils.isNotEmpty(activityItemDTO.getExpenseTypeCode())){
                projectItem = projectItemMap.get(activityItemDTO.getExpenseTypeCode());
                // The project item exists for this expense type, but a range row is optional. When
                // no range row exists, the empty default stays in place.
                if(projectItem!=null && projectRangeMap.containsKey(projectItem.getId())){
                    projectRange = projectRangeMap.get(projectItem.getId());
                }
            }
            Asserts.fail(activityItemDTO.getAmountWithTax() == null, itemIndex + MessageFormat.format(I18nUtil.getMessage("{0}不能为空"), I18nUtil.getMessage("amountWithTax")));
            Asserts.fail(activityItemDTO.getTaxRate() == null, itemIndex + MessageFormat.format(I18nUtil.getMessage("{0}不能为空"), I18nUtil.getMessage("taxRate")));
            Asserts.fail(activityItemDTO.getRatio() == null, itemIndex + MessageFormat.format(I18nUtil.getMessage("{0}不能为空"), I18nUtil.getMessage("ratio")));
            Asserts.fail(activityItemDTO.getSalesForecast() == null, itemIndex + MessageFormat.format(I18nUtil.getMessage("{0}不能为空"), I18nUtil.getMessage("salesForecast")));
            Asserts.fail(StringUtils.isBlank(activityItemDTO.getHierarchyCode()), itemIndex + MessageFormat.format(I18nUtil.getMessage("{0}不能为空"), I18nUtil.getMessage("hierarchyCode")));
            if(activityItemDTO.getExpenseStartDate() == null || activityItemDTO.getExpenseEndDate() == null){
                Asserts.fail(true, itemIndex + MessageFormat.format(I18nUtil.getMessage("{0}不能为空"), I18nUtil.getMessage("expenseDate")));
            }
            Asserts.fail(activityItemDTO.getExpenseStartDate().isAfter(activityItemDTO.getExpenseEndDate()), itemIndex + "活动条款起止时间开始日期不能大于结束日期");
            // Item expense dates must lie within the header's expense window. Both bounds are
            // inclusive, because only strictly before or after is rejected.
            Asserts.fail(activityItemDTO.getExpenseStartDate().isBefore(activityInfo.getExpenseStartDate()) || activityItemDTO.getExpenseEndDate().isAfter(activityInfo.getExpenseEndDate()), itemIndex + "活动条款起止时间不能超出活动起止时间");
            if(projectItem!=null){
                // The project item code is copied onto the line here, before the project date
                // window check, so it is set whenever a matching project item exists.
                activityItemDTO.setProjectItemCode(projectItem.getItemCode());
                Asserts.fail(activityItemDTO.getExpenseStartDate().isBefore(projectItem.getStartDate()) || activityItemDTO.getExpenseEndDate().isAfter(projectItem.getEndDate()), itemIndex + I18nUtil.getMessage("活动条款起止时间不能超出方案条款起止时间"));
            }
            Asserts.fail(StringUtils.isEmpty(activityItemDTO.getExpenseTypeCode()) || StringUtils.isEmpty(activityItemDTO.getExpenseTypeName()), itemIndex + MessageFormat.format(I18nUtil.getMessage("{0}不能为空"), I18nUtil.getMessage("expenseTypeCode")));
            if(StringUtils.isNotBlank(activityItemDTO.getActivityMechanism())){
                Asserts.fail(!activityMechanismMap.containsKey(activityItemDTO.getActivityMechanism()), itemIndex + MessageFormat.format(I18nUtil.getMessage("{0}错误"), I18nUtil.getMessage("activityMechanism")));
            }
            Asserts.fail(StringUtils.isEmpty(activityItemDTO.getCostCenterCode()) || StringUtils.isEmpty(activityItemDTO.getCostCenterName()), itemIndex + MessageFormat.format(I18nUtil.getMessage("{0}不能为空"), I18nUtil.getMessage("costCenterCode")));
            Asserts.fail(!costCenterCodeMap.containsKey(activityItemDTO.getCostCenterCode()), itemIndex + MessageFormat.format(I18nUtil.getMessage("{0}错误"), I18nUtil.getMessage("costCenterCode")));
            Asserts.fail(StringUtils.isEmpty(activityItemDTO.getChannelCode()) || StringUtils.isEmpty(activityItemDTO.getChannelName()), itemIndex + MessageFormat.format(I18nUtil.getMessage("{0}不能为空"), I18nUtil.getMessage("channelCode")));
            ChannelVO channelVO = channelMap.get(activityItemDTO.getChannelCode());
            Asserts.fail(channelVO == null, itemIndex + MessageFormat.format(I18nUtil.getMessage("{0}错误"), I18nUtil.getMessage("channelCode")));
            // channelVO cannot be null here, because the assertion above has already thrown in
            // that case. A channel restriction applies only when the project range lists at least
            // one channel.
            Asserts.fail(CollUtil.isNotEmpty(projectRange.getChannelRange()) && !projectRange.getChannelRange().contains(channelVO.getChannelCode()), itemIndex + MessageFormat.format(I18nUtil.getMessage("{0}超出方案限定范围"), "channelCode"));

            DataSupportExpenseVO dataSupportExpenseVO = expenseTypeMap.get(activityItemDTO.getExpenseTypeCode());

            Asserts.fail(StringUtils.isEmpty(activityItemDTO.getCalculationType()), itemIndex + MessageFormat.format(I18nUtil.getMessage("{0}不能为空"), I18nUtil.getMessage("calculationType")));

            // The calculation type is checked against the conditions configured for this expense
            // type. An expense type with no conditions rejects every calculation type.
            Asserts.fail(CollUtil.isEmpty(dataSupportExpenseVO.getExpenseConditionList()), itemIndex + MessageFormat.format(I18nUtil.getMessage("{0}错误"), I18nUtil.getMessage("calculationType")));

            Map<String, DataSupportExpenseVO.DataSupportConditionVO> conditionVOMap = dataSupportExpenseVO.getExpenseConditionList().stream().collect(Collectors.toMap(DataSupportExpenseVO.DataSupportConditionVO::getCalculationType, Function.identity() , (v1, v2)-> v1));

            DataSupportExpenseVO.DataSupportConditionVO conditionVO = conditionVOMap.get(activityItemDTO.getCalculationType());

            Asserts.fail(conditionVO == null, itemIndex + MessageFormat.format(I18nUtil.getMessage("{0}错误"), I18nUtil.getMessage("calculationType")));

            // A sales basis is required only when the chosen condition lists sales bases. It must
            // then match one of their codes exactly.
            if(CollUtil.isNotEmpty(conditionVO.getSalesBaseList())){
                Asserts.fail(StringUtils.isEmpty(activityItemDTO.getCalcSalesBasis()), itemIndex + MessageFormat.format(I18nUtil.getMessage("{0}不能为空"), I18nUtil.getMessage("calcSalesBasis")));
                List<DataSupportVO> calcSalesBasisList = conditionVO.getSalesBaseList().stream().filter(item->item.getCode().equals(activityItemDTO.getCalcSalesBasis())).collect(Collectors.toList());
                Asserts.fail(CollUtil.isEmpty(calcSalesBasisList), itemIndex + MessageFormat.format(I18nUtil.getMessage("{0}错误"), I18nUtil.getMessage("calcSalesBasis")));
            }
 
            if(StringUtils.isNotEmpty(activityItemDTO.getHierarchyCode())){
                Asserts.fail(CollUtil.isNotEmpty(projectRange.getHierarchyRange()) && !projectRange.getHierarchyRange().contains(activityItemDTO.getHierarchyCode()), itemIndex + MessageFormat.format(I18nUtil.getMessage("{0}超出方案限定范围"), "hierarchyCode"));
            }
            if(StringUtils.isNotEmpty(activityItemDTO.getAccountGroupCode())){
                AccountGroupVO accountGroupVO = accountGroupMap.get(activityItemDTO.getAccountGroupCode());
                Asserts.fail(accountGroupVO == null, itemIndex + MessageFormat.format(I18nUtil.getMessage("{0}错误"), I18nUtil.getMessage("accountGroupCode")));
                Asserts.fail(CollUtil.isNotEmpty(projectRange.getAccountGroupRange()) && !projectRange.getAccountGroupRange().contains(accountGroupVO.getAccountGroupCode()), itemIndex + MessageFormat.format(I18nUtil.getMessage("{0}超出方案限定范围"), "accountGroupCode"));
            }
            // Sold-to checks also tie the distributor to the other parties on the line: its
            // distributor type must fit the project range, and it must match the line's cost
            // center. The account group must list it, and the ship-to must include it among its
            // customers.
            if(StringUtils.isNotEmpty(activityItemDTO.getSoldToCode())){
                CustomerVO customerVO = soldToMap.get(activityItemDTO.getSoldToCode());
                Asserts.fail(customerVO == null, itemIndex + MessageFormat.format(I18nUtil.getMessage("{0}错误"), I18nUtil.getMessage("soldToCode")));
                Asserts.fail(CollUtil.isNotEmpty(projectRange.getSoldToRange()) && !projectRange.getSoldToRange().contains(customerVO.getSoldToCode()), itemIndex + MessageFormat.format(I18nUtil.getMessage("{0}超出方案限定范围"), "soldToCode"));
                Asserts.fail(CollUtil.isNotEmpty(projectRange.getDistributorTypeRange()) && !projectRange.getDistributorTypeRange().contains(customerVO.getDistributorType()), itemIndex + MessageFormat.format(I18nUtil.getMessage("{0}超出方案限定范围"), "soldToCode"));
                Asserts.fail(StringUtils.isNotBlank(activityItemDTO.getCostCenterCode()) && !activityItemDTO.getCostCenterCode().equals(customerVO.getCostCenter()), itemIndex + I18nUtil.getMessage("经销商和成本中心没有关联关系"));
                if(StringUtils.isNotBlank(activityItemDTO.getAccountGroupCode())){
                    AccountGroupVO accountGroupVO = accountGroupMap.get(activityItemDTO.getAccountGroupCode());
                    Asserts.fail(accountGroupVO == null || accountGroupVO.getSoldToCodes() == null || !accountGroupVO.getSoldToCodes().contains(activityItemDTO.getSoldToCode()), itemIndex + I18nUtil.getMessage("经销商和KA系统/平台没有关联关系"));
                }
                if(StringUtils.isNotEmpty(activityItemDTO.getShipToCode())){
                    ShipVO shipVO = shipMap.get(activityItemDTO.getShipToCode());
                    Asserts.fail(shipVO == null || shipVO.getCustomers()==null || !shipVO.getCustomers().stream().map(CommonVO::getCode).collect(Collectors.toList()).contains(activityItemDTO.getSoldToCode()), itemIndex + I18nUtil.getMessage("送达方与经销商没有关联关系"));
                }
            }
            // At least one of distributor or vendor is required. A line can carry both, in which
            // case the vendor must belong to that distributor.
            Asserts.fail(StringUtils.isEmpty(activityItemDTO.getSoldToCode()) && StringUtils.isEmpty(activityItemDTO.getVendorCode()), itemIndex + I18nUtil.getMessage("经销商与供应商必填一个"));
            if(StringUtils.isNotEmpty(activityItemDTO.getVendorCode())){
                VendorVO vendorVO = vendorMap.get(activityItemDTO.getVendorCode());
                Asserts.fail(vendorVO == null, itemIndex + MessageFormat.format(I18nUtil.getMessage("{0}错误"), I18nUtil.getMessage("vendorCode")));
                Asserts.fail(StringUtils.isNotBlank(activityItemDTO.getSoldToCode())&&!activityItemDTO.getSoldToCode().equals(vendorVO.getCustomerCode()), itemIndex + I18nUtil.getMessage("供应商和经销商没有关联关系"));
            }
            //按照时间费用分解申请含税金额合计等于活动条款申请含税金额
            //按照时间费用分解申请未税金额合计等于活动条款申请未税金额
            if (CollUtil.isNotEmpty(activityItemDTO.getTsSplitByDate())){
                // Both totals start at zero and add up only non-negative month splits. Each sum
                // must equal the line amount under compareTo, which ignores scale, so 100.0 and
                // 100.00 are equal. For example, splits of 40.00 and 60.00 pass against an amount
                // of 100, but 40 and 59.99 fail.
                BigDecimal amountWithTax = BigDecimal.ZERO;
                BigDecimal amountWithoutTax = BigDecimal.ZERO;
                for (TsSplitByDateDTO tsSplitByDateDTO : activityItemDTO.getTsSplitByDate()) {
                    Asserts.fail(tsSplitByDateDTO.getTsWithoutTax() == null || tsSplitByDateDTO.getTsWithoutTax().compareTo(BigDecimal.ZERO) < 0, itemIndex + "按月分解未税金额错误");
                    Asserts.fail(tsSplitByDateDTO.getTsWithTax() == null || tsSplitByDateDTO.getTsWithTax().compareTo(BigDecimal.ZERO) < 0, itemIndex + "按月分解含税金额错误");
                    amountWithTax = amountWithTax.add(tsSplitByDateDTO.getTsWithTax());
                    amountWithoutTax = amountWithoutTax.add(tsSplitByDateDTO.getTsWithoutTax());
                }
                Asserts.fail(amountWithTax.compareTo(activityItemDTO.getAmountWithTax()) != 0, itemIndex + "按时间费用分解含税总金额不等于活动条款申请含税金额");
                Asserts.fail(amountWithoutTax.compareTo(activityItemDTO.getAmountWithoutTax()) != 0, itemIndex + "按时间费用分解未税总金额不等于活动条款申请未税金额");
            }
            //产品标签类型必填
            Asserts.fail(StringUtils.isBlank(activityItemDTO.getMaterialTagType()), itemIndex + MessageFormat.format(I18nUtil.getMessage("{0}不能为空"), I18nUtil.getMessage("materialTagType")));
            //按费用类型设置校验产品颗粒度
            List<DcExpenseTypeSettingsVO> expenseTypeSettingsVOList = expenseTypeSettingsList.stream().filter(item -> StringUtils.equals(item.getExpenseCode(), activityItemDTO.getExpenseTypeCode())
                    && (StringUtils.isBlank(item.getChannelCode()) || StringUtils.equals(item.getChannelCode(), activityItemDTO.getChannelCode()))
                    && (StringUtils.isBlank(item.getActivityMechanismCode()) || StringUtils.equals(item.getActivityMechanismCode(), activityItemDTO.getActivityMechanism()))).collect(Collectors.toList());
            if (CollUtil.isNotEmpty(expenseTypeSettingsVOList)) {
                DcExpenseTypeSettingsVO dcExpenseTypeSettingsVO = expenseTypeSettingsVOList.get(0);
                // A setting of "N" forbids choosing all products.
                Asserts.fail(activityItemDTO.getMaterialTagType().equals(MaterialSelectEnum.ALL.getCode()) && "N".equals(dcExpenseTypeSettingsVO.getIsChooseAll()), itemIndex + I18nUtil.getMessage("方案类型设置产品颗粒度不能选全部"));
                // A blank product level or "-1" means no granularity limit.
                if(StringUtils.isNotBlank(dcExpenseTypeSettingsVO.getProductLevel()) && !"-1".equals(dcExpenseTypeSettingsVO.getProductLevel())) {
                    if(!"4".equals(dcExpenseTypeSettingsVO.getProductLevel())) {
                        // Below the SKU-only level, the tag type must be brand, category,
                        // sub-category or SKU. It also must not compare lower than the configured
                        // level. That comparison is lexicographic on the code strings, not
                        // numeric.
                        Asserts.fail(!Arrays.asList(MaterialSelectEnum.BRAND.getCode(), MaterialSelectEnum.CATEGORY.getCode(), MaterialSelectEnum.SUB_CATEGORY.getCode(), MaterialSelectEnum.SKU.getCode()).contains(activityItemDTO.getMaterialTagType()) || activityItemDTO.getMaterialTagType().compareTo(dcExpenseTypeSettingsVO.getProductLevel()) < 0, itemIndex + I18nUtil.getMessage("产品颗粒度超出方案类型设置限定范围"));
                    } else {
                        // Level "4" accepts only SKU.
                        Asserts.fail(!MaterialSelectEnum.SKU.getCode().equals(activityItemDTO.getMaterialTagType()), itemIndex + I18nUtil.getMessage("产品颗粒度超出方案类型设置限定范围"));
                    }
                }
            }
            // 条款关联方案条款信息
            if(StringUtils.isNotBlank(activityInfo.getProjectCode())) {
                // A line links to the first hierarchy row with the same project item, hierarchy
                // code and product match. With a project set, a line that matches no row is
                // rejected. That also happens when its expense type has no project item.
                for (ProjectItemHierarchy projectItemHierarchy : projectItemHierarchies) {
                    if(projectItem != null && ObjectUtil.equals(projectItemHierarchy.getItemId(), projectItem.getId()) && StringUtils.equals(projectItemHierarchy.getHierarchyCode(), activityItemDTO.getHierarchyCode()) && skuEquals(activityItemDTO, projectItemHierarchy)) {
                        activityItemDTO.setProjectSplitCode(projectItemHierarchy.getSplitRowNum());
                        break;
                    }
                }
                Asserts.fail(StringUtils.isBlank(activityItemDTO.getProjectSplitCode()), itemIndex + I18nUtil.getMessage("产品匹配不到方案分解信息"));
            }
            // Expense types flagged for SFA execution need at least one store on each line.
            Asserts.fail(Boolean.TRUE.equals(expenseType.getSfaPerform()) && (activityItemDTO.getStoreInfo() == null || CollUtil.isEmpty(activityItemDTO.getStoreInfo().getStoreList())) , itemIndex + MessageFormat.format(I18nUtil.getMessage("{0}不能为空"), I18nUtil.getMessage("storeInfo")));
            if(activityItemDTO.getStoreInfo() != null){
                Map<String, StoreVO> storeVOMap = new HashMap<>();
                if(CollUtil.isNotEmpty(activityItemDTO.getStoreInfo().getStoreList())){
                    // An effectively final copy is needed because projectRange is reassigned
                    // earlier and is used inside the lambda.
                    ProjectRangeVO finalProjectRange = projectRange;
                    // A store counts as in range only if it is linked to the line's sold-to, sits
                    // in the line's account group, and is inside the project store range. Each
                    // condition is skipped when its input is blank or empty.
                    List<StoreVO> storeList = storeVOList.stream().filter(item -> (StringUtils.isBlank(activityItemDTO.getSoldToCode()) || (item.getCustomerVOS() != null && item.getCustomerVOS().stream().anyMatch(customerVO1 -> StringUtils.equals(customerVO1.getCode(), activityItemDTO.getSoldToCode() )))) &&
                            (StringUtils.isBlank( activityItemDTO.getAccountGroupCode()) || StringUtils.equals( activityItemDTO.getAccountGroupCode(), item.getAccountGroupCode())) &&
                            (CollUtil.isEmpty(finalProjectRange.getStoreRange()) || finalProjectRange.getStoreRange().contains(item.getStoreCode()))).collect(Collectors.toList());
                    storeVOMap.putAll(storeList.stream().collect(Collectors.toMap(StoreVO::getStoreCode, Function.identity() , (v1, v2)-> v1)));
                    for (String storeCode : activityItemDTO.getStoreInfo().getStoreList()) {
                        Asserts.fail(!storeVOMap.containsKey(storeCode) , itemIndex + MessageFormat.format(I18nUtil.getMessage("{0}超出方案限定范围"), "storeCode"));
                    }
                }
                // Every selected area level, location attribute, city level and retail attribute
                // must be in the matching project range. A null selection or an empty range skips
                // the check.
                Asserts.fail(activityItemDTO.getStoreInfo().getStoreAreaLevel() != null && CollUtil.isNotEmpty(projectRange.getStoreAreaLevelRange()) && !new HashSet<>(projectRange.getStoreAreaLevelRange()).containsAll(activityItemDTO.getStoreInfo().getStoreAreaLevel().stream().map(CodeNameDTO::getCode).collect(Collectors.toList())) , itemIndex + MessageFormat.format(I18nUtil.getMessage("{0}超出方案限定范围"), "storeAreaLevel"));
                Asserts.fail(activityItemDTO.getStoreInfo().getStoreLocationAttribute() != null && CollUtil.isNotEmpty(projectRange.getStoreStatsRange()) && !new HashSet<>(projectRange.getStoreStatsRange()).containsAll(activityItemDTO.getStoreInfo().getStoreLocationAttribute().stream().map(CodeNameDTO::getCode).collect(Collectors.toList())) , itemIndex + MessageFormat.format(I18nUtil.getMessage("{0}超出方案限定范围"), "storeLocationAttribute"));
                Asserts.fail(activityItemDTO.getStoreInfo().getStoreCityLevel() != null && CollUtil.isNotEmpty(projectRange.getStoreCityLevelRange()) && !new HashSet<>(projectRange.getStoreCityLevelRange()).containsAll(activityItemDTO.getStoreInfo().getStoreCityLevel().stream().map(CodeNameDTO::getCode).collect(Collectors.toList())) , itemIndex + MessageFormat.format(I18nUtil.getMessage("{0}超出方案限定范围"), "storeCityLevel"));
                Asserts.fail(activityItemDTO.getStoreInfo().getStoreRetailAttribute() != null && CollUtil.isNotEmpty(projectRange.getStoreRetailAttributeRange()) && !new HashSet<>(projectRange.getStoreRetailAttributeRange()).containsAll(activityItemDTO.getStoreInfo().getStoreRetailAttribute().stream().map(CodeNameDTO::getCode).collect(Collectors.toList())) , itemIndex + MessageFormat.format(I18nUtil.getMessage("{0}超出方案限定范围"), "storeRetailAttribute"));

                if (CollUtil.isNotEmpty(activityItemDTO.getTsSplitByStoreList())) {
                    // A per-store split requires a store list of the same size. Stores are then
                    // matched by membership, so one split row whose store list names several
                    // stores could satisfy more than one store.
                    Asserts.fail(CollUtil.isEmpty(activityItemDTO.getStoreInfo().getStoreList()) || activityItemDTO.getTsSplitByStoreList().size() != activityItemDTO.getStoreInfo().getStoreList().size(), "门店信息错误");
                    BigDecimal amountWithTax = BigDecimal.ZERO;
                    BigDecimal amountWithoutTax = BigDecimal.ZERO;
                    for(String storeCode : activityItemDTO.getStoreInfo().getStoreList()) {
                        ActivityItemStoreDTO activityItemStoreDTO = activityItemDTO.getTsSplitByStoreList().stream().filter(item->item.getStoreList() != null && item.getStoreList().contains(storeCode)).findFirst().orElse(null);
                        Asserts.fail(activityItemStoreDTO == null, itemIndex + "门店拆分信息错误");
                        Asserts.fail(Boolean.TRUE.equals(expenseType.getSfaPerform()) && StringUtils.isBlank(activityItemStoreDTO.getDisplayActivityMechanism()), itemIndex + "门店导入陈列项不能为空");
                        BigDecimal amountWithTaxSplitByStore = activityItemStoreDTO.getAmountWithTax();
                        BigDecimal amountWithoutTaxSplitByStore = activityItemStoreDTO.getAmountWithoutTax();

                        Asserts.fail(amountWithTaxSplitByStore == null, itemIndex + "门店拆分含税金额不能为空");
                        Asserts.fail(amountWithoutTaxSplitByStore == null, itemIndex + "门店拆分未税金额不能为空");
                        amountWithTax = amountWithTax.add(amountWithTaxSplitByStore);
                        amountWithoutTax = amountWithoutTax.add(amountWithoutTaxSplitByStore);
                        // storeVO is present here, because every store code was already checked
                        // against storeVOMap above. Its master-data attributes overwrite whatever
                        // the client sent on the split row.
                        StoreVO storeVO = storeVOMap.get(storeCode);
                        activityItemStoreDTO.setStoreRetailAttribute(List.of(new CodeNameDTO(storeVO.getRetailAttribute(), storeVO.getRetailAttributeName())));
                        activityItemStoreDTO.setStoreCityLevel(List.of(new CodeNameDTO(storeVO.getCityLevel(), storeVO.getCityLevelName())));
                        activityItemStoreDTO.setStoreAreaLevel(List.of(new CodeNameDTO(storeVO.getAreaLevel(), storeVO.getAreaLevelName())));
                        activityItemStoreDTO.setStoreLocationAttribute(List.of(new CodeNameDTO(storeVO.getLocationAttribute(), storeVO.getLocationAttributeName())));
                    }

                    //按照门店费用分解含税金额合计等于活动条款申请含税金额
                    //按照门店费用分解未税金额合计等于活动条款申请未税金额
                    Asserts.fail(amountWithTax.compareTo(activityItemDTO.getAmountWithTax()) != 0, itemIndex + "按门店费用分解含税总金额不等于活动条款申请含税金额");
                    // Per-store totals must equal the line amounts under compareTo, the same rule
                    // as for the month splits, but negative store amounts are not rejected.
                    Asserts.fail(amountWithoutTax.compareTo(activityItemDTO.getAmountWithoutTax()) != 0, itemIndex + "按门店费用分解未税总金额不等于活动条款申请未税金额");
                }
            }
        }
    }
}
