/*
 * Keeps three kinds of sales execution records: sell-in rows, sell-out rows and POS rows, each
 * with its own mapper. Paged lists and Excel exports for sell-in and sell-out build their filters
 * through one shared private wrapper builder per kind, so a page and its export see the same rows;
 * POS export reuses the POS page query with paging turned off. Each import reads the uploaded
 * sheet through an EasyExcel listener into a list, looks up reference data from the remote
 * customer, material and series clients, converts the rows with the current token user and saves
 * them in one batch. getSellList picks one of three private helpers by sell type, and generateDate
 * empties all three tables before filling them with random rows.
 */
package com.renrelin.sip.tpm.activity.domain.sales.service;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.ObjectUtil;

import com.alibaba.excel.EasyExcel;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.renrelin.sip.base.entity.BaseEntity;
import com.renrelin.sip.base.service.TokenService;
import com.renrelin.sip.common.listener.ImportDataListener;
import com.renrelin.sip.common.utils.EasyExcelExportUtils;
import com.renrelin.sip.dataCenter.client.CustomerRelatedClient;
import com.renrelin.sip.dataCenter.client.MaterialRelatedClient;
import com.renrelin.sip.dataCenter.client.MaterialSeriesClient;
import com.renrelin.sip.dataCenter.dto.CustomerQueryDTO;
import com.renrelin.sip.dataCenter.dto.MaterialQueryDTO;
import com.renrelin.sip.dataCenter.dto.SeriesQueryDTO;
import com.renrelin.sip.dataCenter.dto.StoreQueryDTO;
import com.renrelin.sip.dataCenter.utils.DictUtil;
import com.renrelin.sip.dataCenter.vo.CustomerVO;
import com.renrelin.sip.dataCenter.vo.MaterialSeriesVO;
import com.renrelin.sip.dataCenter.vo.MaterialVO;
import com.renrelin.sip.dataCenter.vo.SimpleSoldToVO;
import com.renrelin.sip.dataCenter.vo.SimpleStoreVO;
import com.renrelin.sip.dataCenter.vo.SoldToTypeAndAccountGroupTypeVo;
import com.renrelin.sip.dataCenter.vo.StoreVO;
import com.renrelin.sip.model.TokenUser;
import com.renrelin.sip.sys.client.SysClient;
import com.renrelin.sip.sys.vo.BusinessZoneVO;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityInfo;
import com.renrelin.sip.tpm.activity.domain.activity.repository.ActivityInfoMapper;
import com.renrelin.sip.tpm.activity.domain.sales.entity.ExecResultPos;
import com.renrelin.sip.tpm.activity.domain.sales.entity.ExecResultSellIn;
import com.renrelin.sip.tpm.activity.domain.sales.entity.ExecResultSellOut;
import com.renrelin.sip.tpm.activity.domain.sales.repository.ExecResultPosMapper;
import com.renrelin.sip.tpm.activity.domain.sales.repository.ExecResultSellInMapper;
import com.renrelin.sip.tpm.activity.domain.sales.repository.ExecResultSellOutMapper;
import com.renrelin.sip.tpm.activity.domain.sales.transition.ExecResultSellOutTransition;
import com.renrelin.sip.tpm.activity.domain.sales.transition.ShipmentTransition;
import com.renrelin.sip.tpm.activity.dto.query.ExecResultPosQuery;
import com.renrelin.sip.tpm.activity.dto.query.ExecResultSellOutQuery;
import com.renrelin.sip.tpm.activity.dto.query.ShipmentQuery;
import com.renrelin.sip.tpm.activity.enums.SellTypeEnum;
import com.renrelin.sip.tpm.activity.enums.SupplyTypeEnum;
import com.renrelin.sip.tpm.activity.vo.ExecResultPosImportVO;
import com.renrelin.sip.tpm.activity.vo.ExecResultSellOutImportVO;
import com.renrelin.sip.tpm.activity.vo.SellInfoVO;
import com.renrelin.sip.tpm.activity.vo.ShipmentInfoImportVO;
import com.renrelin.sip.tpm.activity.vo.ShipmentInfoVo;
import com.renrelin.sip.utils.FeignUtil;
import com.renrelin.sip.utils.MybatisPlusUtil;
import com.renrelin.sip.vo.PageResult;

import jakarta.annotation.Resource;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

/**
 * Spring service that also implements TokenService, which supplies getTokenUser() for stamping
 * imported rows with the current operator.
 */
@Service
public class ShipmentAndExecResultSellOutServiceImpl implements TokenService, ShipmentAndExecResultSellOutService {
    @Resource
    private ExecResultSellInMapper execResultSellInMapper;
    @Resource
    private ExecResultSellOutMapper execResultSellOutMapper;
    @Resource
    private ShipmentTransition shipmentTransition;
    @Resource
    private CustomerRelatedClient customerRelatedClient;
    @Resource
    private MaterialRelatedClient materialRelatedClient;
    @Resource
    private MaterialSeriesClient materialSeriesClient;
    @Resource
    private ExecResultSellOutTransition execResultSellOutTransition;
    @Resource
    private ExecResultPosMapper execResultPosMapper;
    @Resource
    private DictUtil dictUtil;
    @Resource
    private ActivityInfoMapper activityInfoMapper;
    @Resource
    private SysClient sysClient;
    /**
     * Header labels reused by more than one export or template, so the same column reads the same
     * way across the sell-in sheets.
     */
    private String segment = "业务单元代码";
    private String segmentLocalName = "业务单元名称";
    private String accountGroupName = "客户组名称";
    /**
     * Pattern shared by the POS created-time filter and the bill date text of generated POS rows;
     * it yields values like 2024-03-05.
     */
    private String dateFormat = "yyyy-MM-dd";

    @Override
    public IPage<ExecResultSellIn> sellInPageList(ShipmentQuery dto) {
        // startPage reads the paging fields from the query, and the page it returns is replaced
        // below by the one selectPage fills.
        Page<ExecResultSellIn> page = MybatisPlusUtil.startPage(dto);
        page = execResultSellInMapper.selectPage(page, getShipmentInfoWrapper(dto));
        // Only the distinct business zone ids of the current page are sent to the system service.
        // If the same zone id comes back twice, the first name wins through the merge function.
        Map<Long, String> buMap = sysClient.businessZoneList(page.getRecords().stream().map(BaseEntity::getBusinessZoneId).distinct().collect(Collectors.toList())).getData().stream().collect(Collectors.toMap(BusinessZoneVO::getBusinessZoneId, BusinessZoneVO::getBusinessZoneName, (v1, v2) -> v1));
        // A record whose zone id the service did not return gets a null zone name, because
        // getOrDefault falls back to null.
        page.getRecords().forEach(sellIn -> sellIn.setBusinessZoneName(buMap.getOrDefault(sellIn.getBusinessZoneId(), null)));
        return page;
    }

    @Override
    public List<ShipmentInfoVo> getList() {
        // Reads every row the mapper's list() returns, with no filter, and converts each one to a
        // view object through the shipment transition.
        return execResultSellInMapper.list().stream().map(obj -> shipmentTransition.toVO(obj)).collect(Collectors.toList());
    }

    @Override
    public void updateBudgetActData() {
        getList();
    }

    @Override
    public void sellInExport(ShipmentQuery dto, HttpServletResponse response) {
        // Uses the same wrapper as the paged list but without paging, so the export holds every
        // row that matches the filter.
        List<ExecResultSellIn> execResultSellIns = execResultSellInMapper.selectList(getShipmentInfoWrapper(dto));
        // These headers and the values from ExecResultSellIn.toRow are handed over separately, so
        // the header order has to follow the order of the values toRow produces.
        String[] headers = {segment, segmentLocalName, "单月", "订单号", "售达方编码", "售达方名称", "客户类型", "数量", "单位",
                "客户组代码", accountGroupName, "税率", "订单价格", "含税销售额GSV", "税额GSV", "不含税销售额GSV", "含税销售额NIV", "税额NIV",
                "不含税销售额NIV", "tradeDiscountWithTax", "tradeDiscountWithoutTax", "deliveryAllowanceDiscountWithTax",
                "deliveryAllowanceDiscountWithoutTax", "promotionValueDiscountWithTax", "promotionValueDiscountWithoutTax"
                , "specialDiscountWithTax", "specialDiscountWithoutTax",
                "orderValueDiscountWithTax", "orderValueDiscountWithoutTax", "不可销售退回", "生意发生日", "产品编码", "产品名称"};
        // Each entity becomes one row of cell values, and the whole list is written under the
        // sheet title below.
        List<List<Object>> rows = execResultSellIns.stream().map(ExecResultSellIn::toRow).collect(Collectors.toList());
        EasyExcelExportUtils.export("进货量清单", headers, rows, response);
    }

    @Override
    public IPage<ExecResultSellOut> sellOutPageList(ExecResultSellOutQuery dto) {
        Page<ExecResultSellOut> page = MybatisPlusUtil.startPage(dto);
        // Filters come from getSellOutWrappers, which sellOutExport also uses.
        page = execResultSellOutMapper.selectPage(page, getSellOutWrappers(dto));
        // Business zone names are resolved the same way as in sellInPageList: distinct ids from
        // this page only, the first name on a duplicate id, and null for an unknown id.
        Map<Long, String> buMap = sysClient.businessZoneList(page.getRecords().stream().map(BaseEntity::getBusinessZoneId).distinct().collect(Collectors.toList())).getData().stream().collect(Collectors.toMap(BusinessZoneVO::getBusinessZoneId, BusinessZoneVO::getBusinessZoneName, (v1, v2) -> v1));
        page.getRecords().forEach(sellOut -> sellOut.setBusinessZoneName(buMap.getOrDefault(sellOut.getBusinessZoneId(), null)));
        return page;
    }

    @Override
    public void sellOutExport(ExecResultSellOutQuery dto, HttpServletResponse response) {
        List<ExecResultSellOut> sellOutLists = execResultSellOutMapper.selectList(getSellOutWrappers(dto));
        // Column order here has to match the values ExecResultSellOut.toRow produces, because
        // headers and rows are passed separately.
        String[] headers = {"财月", "经销商编码", "经销商名称", "全国总部编码", "全国总部名称", "城市总部编码",
                "城市总部名称", "门店编码", "门店名称", "产品编码", "产品名称", "出货数量", "单位", "出货金额"};
        List<List<Object>> rows = sellOutLists.stream().map(ExecResultSellOut::toRow).collect(Collectors.toList());
        EasyExcelExportUtils.export("出货量清单", headers, rows, response);
    }

    @Override
    public void sellOutImport(MultipartFile file) {
        // The listener hands each batch of parsed rows to importList::addAll, so after doRead this
        // list holds every row read from the first sheet.
        List<ExecResultSellOutImportVO> importList = new ArrayList<>();
        try {
            ImportDataListener<ExecResultSellOutImportVO> importDataListener = new ImportDataListener<>(ExecResultSellOutImportVO.class, importList::addAll);
            // sheet() with no argument reads the first sheet, and each row is mapped onto
            // ExecResultSellOutImportVO.
            EasyExcel.read(file.getInputStream(), ExecResultSellOutImportVO.class, importDataListener).sheet().doRead();
        } catch (IOException e) {
            // An IOException is only printed. The method then goes on with whatever rows were
            // collected, and if there are none, nothing is looked up or saved.
            e.printStackTrace();
        }
        if (CollUtil.isNotEmpty(importList)) {
            // Fetches every customer, not just the ones named in the file. A repeated sold-to code
            // keeps its first local name, and a null local name is kept as null.
            List<CustomerVO> customerVOList = FeignUtil.data(customerRelatedClient.queryCustomer(new CustomerQueryDTO()));
            Map<String, String> customerMap = new HashMap<>();
            customerVOList.forEach(c -> customerMap.putIfAbsent(c.getSoldToCode(), c.getSoldToLocalName()));
            Map<String, String> materialMap = new HashMap<>();
            // Material codes are taken straight from the rows, so a code that appears on several
            // rows is sent more than once.
            List<String> materialCodeList = importList.stream().map(ExecResultSellOutImportVO::getMaterialCode).collect(Collectors.toList());
            if (CollUtil.isNotEmpty(materialCodeList)) {
                List<MaterialVO> materialVOList = FeignUtil.data(materialRelatedClient.queryListByCodes(materialCodeList));
                // Collectors.toMap has no merge function here, so a material code returned twice
                // throws IllegalStateException, and a null local name throws NullPointerException.
                materialMap = materialVOList.stream()
                        .collect(Collectors.toMap(MaterialVO::getMaterialCode, MaterialVO::getMaterialLocalName));
            }
            // Every material series code is fetched, with no filter, so the transition can check
            // each row's series code against the full set.
            List<String> materialSeriesCodeList = FeignUtil.data(materialSeriesClient.query(new SeriesQueryDTO()))
                    .stream().map(MaterialSeriesVO::getCode).collect(Collectors.toList());
            // The token user is read once, before the stream, so every converted row gets the same
            // operator.
            TokenUser tokenUser = getTokenUser();
            // A lambda can only capture an effectively final local, and materialMap may be
            // reassigned above, so the stream uses this final copy.
            Map<String, String> finalMaterialMap = materialMap;
            List<ExecResultSellOut> execResultSellOutList = importList.stream()
                    .map(item -> execResultSellOutTransition.import2Entity(
                            tokenUser, item, customerMap, finalMaterialMap, materialSeriesCodeList))
                    .collect(Collectors.toList());
            // All converted rows go in a single batch insert after every lookup has been done.
            execResultSellOutMapper.saveBatch(execResultSellOutList);
        }
    }

    @Override
    public void sellInImport(MultipartFile file) {
        // Same reading pattern as sellOutImport: the listener collects every parsed row, and an
        // IOException is printed rather than rethrown.
        List<ShipmentInfoImportVO> importList = new ArrayList<>();
        try {
            ImportDataListener<ShipmentInfoImportVO> importDataListener = new ImportDataListener<>(ShipmentInfoImportVO.class, importList::addAll);
            EasyExcel.read(file.getInputStream(), ShipmentInfoImportVO.class, importDataListener).sheet().doRead();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (CollUtil.isNotEmpty(importList)) {
            List<CustomerVO> customerVOList = FeignUtil.data(customerRelatedClient.queryCustomer(new CustomerQueryDTO()));
            // Here the whole CustomerVO is kept per sold-to code, because the sell-in conversion
            // needs more customer fields than the name. A repeated code keeps its first customer,
            // as it does in sellOutImport.
            Map<String, CustomerVO> customerMap = customerVOList.stream()
                    .collect(Collectors.toMap(CustomerVO::getSoldToCode, item -> item, (v1, v2) -> v1));
            // Account group codes from the rows are sent as they are, duplicates included, and the
            // client returns a code-to-name map used to fill in account group names.
            List<String> accountGroupCodeList = importList.stream().map(ShipmentInfoImportVO::getAccountGroupCode).collect(Collectors.toList());
            Map<String, String> accountGroupCodeMap = FeignUtil.data(customerRelatedClient.getAccountGroupCodeNameMap(accountGroupCodeList));
            Map<String, String> materialMap = new HashMap<>();
            // Material names are looked up only for codes in the file. A code returned twice by
            // the material service, or one with a null name, makes toMap throw, as it does in
            // sellOutImport.
            List<String> materialCodeList = importList.stream().map(ShipmentInfoImportVO::getMaterialCode).collect(Collectors.toList());
            if (CollUtil.isNotEmpty(materialCodeList)) {
                List<MaterialVO> materialVOList = FeignUtil.data(materialRelatedClient.queryListByCodes(materialCodeList));
                materialMap = materialVOList.stream()
                        .collect(Collectors.toMap(MaterialVO::getMaterialCode, MaterialVO::getMaterialLocalName));
            }
            // The full list of series codes is passed to the sell-in transition, as it is for
            // sell-out.
            List<String> materialSeriesCodeList = FeignUtil.data(materialSeriesClient.query(new SeriesQueryDTO()))
                    .stream().map(MaterialSeriesVO::getCode).collect(Collectors.toList());
            TokenUser tokenUser = getTokenUser();
            Map<String, String> finalMaterialMap = materialMap;
            // Each row is converted with the shared customer, account group, material and series
            // lookups plus one operator, then all rows are saved in one batch.
            List<ExecResultSellIn> sellInList = importList.stream()
                    .map(item -> shipmentTransition.import2Entity(
                            tokenUser, item, customerMap, accountGroupCodeMap, finalMaterialMap,
                            materialSeriesCodeList))
                    .collect(Collectors.toList());
            execResultSellInMapper.saveBatch(sellInList);
        }
    }

    @Override
    public void sellInExportTemplate(HttpServletResponse response) {
        // The template asks for business unit names, series code and fiscal month, not the
        // customer type and names that appear in the sell-in export. Those columns are filled in
        // from lookups during import.
        String[] headers = {segment, segmentLocalName, "业务单元英文名称", "财月", "订单号", "售达方编码", "数量", "单位",
                "客户组代码", "税率", "订单价格", "含税销售额GSV", "税额GSV", "不含税销售额GSV", "含税销售额NIV", "税额NIV",
                "不含税销售额NIV", "tradeDiscountWithTax", "tradeDiscountWithoutTax", "deliveryAllowanceDiscountWithTax",
                "deliveryAllowanceDiscountWithoutTax", "promotionValueDiscountWithTax", "promotionValueDiscountWithoutTax"
                , "specialDiscountWithTax", "specialDiscountWithoutTax",
                "orderValueDiscountWithTax", "orderValueDiscountWithoutTax", "不可销售退货", "生意发生日", "产品编码", "产品系列编码"};
        // Passing null instead of rows leaves only the header row for the user to fill in.
        EasyExcelExportUtils.export("进货量导入模版", headers, null, response);
    }

    @Override
    public void sellOutExportTemplate(HttpServletResponse response) {
        // The last column, TPM month, is not in the sell-out export headers; it is only asked for
        // on import.
        String[] headers = {"财月", "经销商编码", "经销商名称", "全国总部编码", "全国总部名称", "城市总部编码",
                "城市总部名称", "门店编码", "门店名称", "产品编码", "产品系列编码", "出货数量", "单位", "出货金额", "TPM月"};
        EasyExcelExportUtils.export("出货量导入模版", headers, null, response);
    }

    private LambdaQueryWrapper<ExecResultSellIn> getShipmentInfoWrapper(ShipmentQuery dto) {
        // Each condition is added only when its flag is true. Each date range needs both ends:
        // with only a start or only an end, no date filter is added at all.
        return Wrappers.<ExecResultSellIn>lambdaQuery()
                .between(ObjectUtil.isAllNotEmpty(dto.getStartDate(), dto.getEndDate()), ExecResultSellIn::getFinancialMonth, dto.getStartDate(), dto.getEndDate())
                .between(ObjectUtil.isAllNotEmpty(dto.getBillingStartDate(), dto.getBillingEndDate()), ExecResultSellIn::getBillingDate, dto.getBillingStartDate(), dto.getBillingEndDate())
                .and(ObjectUtil.isNotEmpty(dto.getSoldTo()), i -> i.like(ExecResultSellIn::getSoldToCode, dto.getSoldTo()).or().like(ExecResultSellIn::getSoldToLocalName, dto.getSoldTo()))
                .and(ObjectUtil.isNotEmpty(dto.getAccountGroup()), i -> i.like(ExecResultSellIn::getAccountGroupCode, dto.getAccountGroup()).or().like(ExecResultSellIn::getAccountGroupLocalName, dto.getAccountGroup()))
                .and(ObjectUtil.isNotEmpty(dto.getMaterial()), i -> i.like(ExecResultSellIn::getMaterialCode, dto.getMaterial()).or().like(ExecResultSellIn::getMaterialLocalName, dto.getMaterial()))
                .eq(ObjectUtil.isNotEmpty(dto.getSegment()), ExecResultSellIn::getSegment, dto.getSegment());
    }

    private LambdaQueryWrapper<ExecResultSellOut> getSellOutWrappers(ExecResultSellOutQuery dto) {
        // With both months given, between adds the range and the le/ge lines add the same bounds
        // again. With only one month given, just that bound applies; for example, a start of
        // 2024-03 alone keeps every month from 2024-03 onward.
        return Wrappers.<ExecResultSellOut>lambdaQuery()
                .between(ObjectUtil.isAllNotEmpty(dto.getStartDate(), dto.getEndDate()), ExecResultSellOut::getFinancialMonth, dto.getStartDate(), dto.getEndDate())
                .le(ObjectUtil.isNotEmpty(dto.getEndDate()), ExecResultSellOut::getFinancialMonth, dto.getEndDate())
                .ge(ObjectUtil.isNotEmpty(dto.getStartDate()), ExecResultSellOut::getFinancialMonth, dto.getStartDate())
                .like(ObjectUtil.isNotEmpty(dto.getDtCode()), ExecResultSellOut::getDtCode, dto.getDtCode())
                .like(ObjectUtil.isNotEmpty(dto.getNationwideHqCode()), ExecResultSellOut::getNationwideHqCode, dto.getNationwideHqCode())
                .like(ObjectUtil.isNotEmpty(dto.getCityHqCode()), ExecResultSellOut::getCityHqCode, dto.getCityHqCode())
                .like(ObjectUtil.isNotEmpty(dto.getStoreCode()), ExecResultSellOut::getStoreCode, dto.getStoreCode());
    }

    @Override
    public List<ExecResultSellOut> getSelloutList(List<String> dtCodes, List<String> storeCodes, List<String> materialSeriesCodes, List<String> materialCodes, List<String> dateTimes) {
        // All five lists go straight to the mapper's own query.
        return execResultSellOutMapper.selectListByDtCodesAndMaterialCodes(dtCodes, storeCodes, materialSeriesCodes, materialCodes, dateTimes);
    }

    @Override
    public List<ShipmentInfoVo> getSellInList(List<String> dtCodes, List<String> storeCodes, List<String> materialSeriesCodes, List<String> materialCodes, List<String> dateTimes) {
        // Store codes are appended to dtCodes in place, so the list the caller passed grows, and
        // it has to be modifiable: a fixed-size list from Arrays.asList throws
        // UnsupportedOperationException. The merged list is then used as sold-to codes.
        dtCodes.addAll(storeCodes);
        List<ExecResultSellIn> sellInListInfos = execResultSellInMapper.selectListBySoldToCodesAndAccountGroupCodes(dtCodes, materialSeriesCodes, materialCodes, dateTimes);
        // Rows are converted to ShipmentInfoVo the same way getList converts them.
        return sellInListInfos.stream().map(obj -> shipmentTransition.toVO(obj)).collect(Collectors.toList());
    }

    @Override
    public IPage<ExecResultPos> posPageList(ExecResultPosQuery dto) {
        Page<ExecResultPos> page = MybatisPlusUtil.startPage(dto);
        // Text filters count only when not blank, so whitespace-only input is ignored here, unlike
        // the isNotEmpty checks in the other wrappers. Account group type is an exact match; the
        // rest are contains matches.
        LambdaQueryWrapper<ExecResultPos> apply = Wrappers.<ExecResultPos>lambdaQuery()
                .like(StringUtils.isNotBlank(dto.getAccountGroupCode()), ExecResultPos::getAccountGroupCode, dto.getAccountGroupCode())
                .like(StringUtils.isNotBlank(dto.getAccountGroupLocalName()), ExecResultPos::getAccountGroupLocalName, dto.getAccountGroupLocalName())
                .eq(StringUtils.isNotBlank(dto.getAccountGroupType()), ExecResultPos::getAccountGroupType, dto.getAccountGroupType())
                .like(StringUtils.isNotBlank(dto.getMaterialCode()), ExecResultPos::getMaterialCode, dto.getMaterialCode())
                .like(StringUtils.isNotBlank(dto.getMaterialName()), ExecResultPos::getMaterialName, dto.getMaterialName())
                .like(StringUtils.isNotBlank(dto.getStoreCode()), ExecResultPos::getStoreCode, dto.getStoreCode())
                .like(StringUtils.isNotBlank(dto.getStoreName()), ExecResultPos::getStoreName, dto.getStoreName())
                .le(StringUtils.isNotBlank(dto.getBillEndDate()), ExecResultPos::getBillDate, dto.getBillEndDate())
                .ge(StringUtils.isNotBlank(dto.getBillStartDate()), ExecResultPos::getBillDate, dto.getBillStartDate())
                .le(StringUtils.isNotBlank(dto.getBillEndMonth()), ExecResultPos::getBillMonth, dto.getBillEndMonth())
                .ge(StringUtils.isNotBlank(dto.getBillStartMonth()), ExecResultPos::getBillMonth, dto.getBillStartMonth());
        if (dto.getStartDate() != null) {
            // The created time is cut to its date and compared as text, so both ends are inclusive
            // whole days. For example, a start of 2024-03-05 keeps rows created at any time on
            // that day.
            apply = apply.apply(dto.getStartDate() != null, "DATE_FORMAT(created_time,'%Y-%m-%d') >= '" + dto.getStartDate().format(DateTimeFormatter.ofPattern(dateFormat)) + "'");

        }
        if (dto.getEndDate() != null) {
            apply = apply.apply(dto.getEndDate() != null, "DATE_FORMAT(created_time,'%Y-%m-%d') <= '" + dto.getEndDate().format(DateTimeFormatter.ofPattern(dateFormat)) + "'");
        }
        // selectPage runs the wrapper built above with the start and end conditions it collected.
        page = execResultPosMapper.selectPage(page, apply);
        Map<Long, String> buMap = sysClient.businessZoneList(page.getRecords().stream().map(BaseEntity::getBusinessZoneId).distinct().collect(Collectors.toList())).getData().stream().collect(Collectors.toMap(BusinessZoneVO::getBusinessZoneId, BusinessZoneVO::getBusinessZoneName, (v1, v2) -> v1));
        // This dictionary maps the stored type value to its display name, the reverse of the map
        // posImport uses.
        Map<String, String> accountGroupTypeMap = dictUtil.getValueNameMap("account_group_type");
        for (ExecResultPos execResultPos : page.getRecords()) {
            if (StringUtils.isNotEmpty(execResultPos.getAccountGroupType())) {
                // Only rows with a type get a name. A type missing from the dictionary gives a
                // null name.
                execResultPos.setAccountGroupTypeName(accountGroupTypeMap.get(execResultPos.getAccountGroupType()));
            }
            execResultPos.setBusinessZoneName(buMap.getOrDefault(execResultPos.getBusinessZoneId(), null));
        }
        return page;
    }

    @Override
    public void posExport(ExecResultPosQuery dto, HttpServletResponse response) {
        // With paging turned off, posPageList returns every matching row, with type names and zone
        // names already filled in.
        dto.nonPagination();
        List<ExecResultPos> execResultPosIPage = this.posPageList(dto).getRecords();
        // The order here has to follow ExecResultPos.toRow, since headers and cell values are
        // passed separately.
        String[] headers = {"客户组编码", accountGroupName, "客户组类型", "基本单位数量", "基本单位", "原始金额(含税)", "原始金额(未税)", "产品编码", "产品条形码",
                "产品名称", "门店编码", "门店名称", "单据日期", "单据月", "TPM月"};
        List<List<Object>> rows = execResultPosIPage.stream().map(ExecResultPos::toRow).collect(Collectors.toList());
        EasyExcelExportUtils.export("pos数据清单", headers, rows, response);
    }

    @Override
    public void posImport(MultipartFile file) {
        // Rows are gathered by the listener in batches. An IOException is printed and the import
        // goes on with what was read.
        List<ExecResultPosImportVO> importList = new ArrayList<>();
        try {
            ImportDataListener<ExecResultPosImportVO> importDataListener = new ImportDataListener<>(ExecResultPosImportVO.class, importList::addAll);
            EasyExcel.read(file.getInputStream(), ExecResultPosImportVO.class, importDataListener).sheet().doRead();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (CollUtil.isNotEmpty(importList)) {
            // Name-to-value map, because the sheet carries the type's display name and the table
            // stores its value.
            Map<String, String> accountGroupTypeMap = dictUtil.getNameValueMap("account_group_type");
            TokenUser tokenUser = getTokenUser();
            List<ExecResultPos> execResultPosList = importList.stream().map(item -> {
                ExecResultPos execResultPos = new ExecResultPos();
                // copyProperties copies the properties whose names and types match between the
                // import VO and the entity. The fields set after it override the copied values.
                BeanUtils.copyProperties(item, execResultPos);
                if (StringUtils.isNotEmpty(item.getAccountGroupTypeName())) {
                    // A type name not found in the dictionary stores null. An empty name leaves
                    // the type as the property copy set it.
                    execResultPos.setAccountGroupType(accountGroupTypeMap.get(item.getAccountGroupTypeName()));
                }
                // Every row gets the same operator, read once before the stream.
                execResultPos.setOperationUser(tokenUser);
                return execResultPos;
            }).collect(Collectors.toList());
            execResultPosMapper.saveBatch(execResultPosList);
        }
    }

    @Override
    public void posExportTemplate(HttpServletResponse response) {
        // The date and month headers show the text formats the import expects, such as 20240305
        // for a date and 202403 for a month.
        String[] headers = {"客户组编码", accountGroupName, "客户组类型", "基本单位数量", "基本单位", "原始金额(含税)", "原始金额(未税)",
                "产品编码", "产品条形码", "产品名称", "门店编码", "门店名称", "单据日期(yyyymmdd)", "单据月(yyyymm)", "TPM月(yyyymm)"};
        EasyExcelExportUtils.export("pos数据导入模版", headers, null, response);
    }

    @Override
    public List<SellInfoVO> getSellList(String distributorCode, String accountGroupCode, LocalDate minDate, LocalDate maxDate, SellTypeEnum type) {
        // One remote call fetches the sold-tos and stores that belong to the account group and
        // distributor, and all three helpers work from that result.
        SoldToTypeAndAccountGroupTypeVo soldToTypeAndAccountGroupTypeVo = FeignUtil.data(customerRelatedClient.getSoldToListAndAccountGroupList(accountGroupCode, distributorCode));
        // A type that is neither SELL_IN nor SELL_OUT, null included, falls through to the POS
        // data.
        if (SellTypeEnum.SELL_IN.equals(type)) {
            return this.getSellInDataList(soldToTypeAndAccountGroupTypeVo, distributorCode, minDate, maxDate);
        } else if (SellTypeEnum.SELL_OUT.equals(type)) {
            return this.getSellOutDataList(soldToTypeAndAccountGroupTypeVo, distributorCode, accountGroupCode, minDate, maxDate);
        }
        return this.getPosDataList(soldToTypeAndAccountGroupTypeVo, distributorCode, minDate, maxDate);
    }

    private List<SellInfoVO> getPosDataList(SoldToTypeAndAccountGroupTypeVo soldToTypeAndAccountGroupTypeVo, String distributorCode, LocalDate minDate, LocalDate maxDate) {
        List<String> stores = null;
        if (StringUtils.isEmpty(distributorCode)) {
            // With no distributor, only stores supplied directly count. With a distributor, only
            // indirectly supplied stores count, as chosen in the else branch.
            stores = soldToTypeAndAccountGroupTypeVo.getStoreList().stream().filter(item -> SupplyTypeEnum.Direct.getCode().equals(item.getSupplyType())).map(SimpleStoreVO::getCode).collect(Collectors.toList());
        } else {
            stores = soldToTypeAndAccountGroupTypeVo.getStoreList().stream().filter(item -> SupplyTypeEnum.Indirect.getCode().equals(item.getSupplyType())).map(SimpleStoreVO::getCode).collect(Collectors.toList());
        }
        // An empty store list returns an empty result without querying the POS table.
        if (CollUtil.isEmpty(stores)) {
            return Collections.emptyList();
        }
        return execResultPosMapper.selectListByStoreCodes(stores, minDate, maxDate);
    }

    private List<SellInfoVO> getSellInDataList(SoldToTypeAndAccountGroupTypeVo soldToTypeAndAccountGroupTypeVo, String distributorCode, LocalDate minDate, LocalDate maxDate) {
        List<String> soldToCodes = null;
        // A given distributor is used as the only sold-to code, and the account group result is
        // ignored in that case.
        if (StringUtils.isNotEmpty(distributorCode)) {
            soldToCodes = Arrays.asList(distributorCode);
        } else {
            // Without a distributor, only sold-tos of type KA_sold_to are kept. A missing result
            // or a missing sold-to list gives null, which leads to the empty return below.
            soldToCodes = soldToTypeAndAccountGroupTypeVo != null && soldToTypeAndAccountGroupTypeVo.getSoldToList() != null ? soldToTypeAndAccountGroupTypeVo.getSoldToList().stream().filter(item -> "KA_sold_to".equals(item.getType())).map(SimpleSoldToVO::getCode).collect(Collectors.toList()) : null;
        }
        if (CollUtil.isEmpty(soldToCodes)) {
            return Collections.emptyList();
        }
        return execResultSellInMapper.selectListBySoldToCodes(soldToCodes, minDate, maxDate);
    }

    private List<SellInfoVO> getSellOutDataList(SoldToTypeAndAccountGroupTypeVo soldToTypeAndAccountGroupTypeVo, String distributorCode, String accountGroupCode, LocalDate minDate, LocalDate maxDate) {
        List<String> stores = null;
        // The store filter applies only when an account group code is given and the lookup
        // returned something. It keeps only indirectly supplied stores, and if none are left the
        // result is empty.
        if (StringUtils.isNotEmpty(accountGroupCode) && soldToTypeAndAccountGroupTypeVo != null) {
            stores = soldToTypeAndAccountGroupTypeVo.getStoreList().stream().filter(item -> SupplyTypeEnum.Indirect.getCode().equals(item.getSupplyType())).map(SimpleStoreVO::getCode).collect(Collectors.toList());
            if (CollUtil.isEmpty(stores)) {
                return Collections.emptyList();
            }
        }
        // When no account group code is given, stores stays null and only the distributor code and
        // dates are passed to the mapper.
        return execResultSellOutMapper.selectListBySoldToCodeAndStoreCodes(distributorCode, stores, minDate, maxDate);
    }

    @Override
    public void generateDate() {
        // All three tables are emptied with an empty wrapper before new rows are made, so every
        // existing sell-in, sell-out and POS row is removed first.
        execResultSellInMapper.realDelete("shipment_info", Wrappers.<ExecResultSellIn>lambdaQuery());
        execResultSellOutMapper.realDelete("exec_result_sell_out", Wrappers.<ExecResultSellOut>lambdaQuery());
        execResultPosMapper.realDelete("exec_result_pos", Wrappers.<ExecResultPos>lambdaQuery());
        // Only activities created in the last 60 days supply the account groups and sold-tos used
        // for the random data.
        List<ActivityInfo> activityInfoList = activityInfoMapper.selectList(Wrappers.<ActivityInfo>lambdaQuery().ge(ActivityInfo::getCreatedTime, LocalDateTime.now().plusDays(-60)));
        // Blank codes are dropped and repeats removed, so each account group and sold-to is
        // queried once.
        List<String> accountGroupCodeList = activityInfoList.stream().map(ActivityInfo::getAccountGroupCode).filter(StringUtils::isNotBlank).distinct().collect(Collectors.toList());
        List<String> soldToCodes = activityInfoList.stream().map(ActivityInfo::getSoldToCode).filter(StringUtils::isNotBlank).distinct().collect(Collectors.toList());
        List<StoreVO> storeVOS = new ArrayList<>();
        List<CustomerVO> customerVOS = new ArrayList<>();
        // Stores and customers are looked up by account group only when there is at least one
        // account group code. Otherwise both lists start empty.
        if (CollUtil.isNotEmpty(accountGroupCodeList)) {
            StoreQueryDTO storeQueryDTO = new StoreQueryDTO();
            storeQueryDTO.nonPagination();
            storeQueryDTO.setAccountGroupCodes(accountGroupCodeList);
            PageResult<StoreVO> data = FeignUtil.data(customerRelatedClient.storeList(storeQueryDTO));
            storeVOS = data.getDatas();
            CustomerQueryDTO customerQueryDTO = new CustomerQueryDTO();
            customerQueryDTO.setAccountGroupCodes(accountGroupCodeList);
            customerVOS = FeignUtil.data(customerRelatedClient.queryCustomer(customerQueryDTO));
        }
        if (CollUtil.isNotEmpty(soldToCodes)) {
            for (String soldToCode : soldToCodes) {
                // Each sold-to from an activity becomes a bare customer holding only its code, so
                // sell-in rows are made for it as well.
                CustomerVO c = new CustomerVO();
                c.setSoldToCode(soldToCode);
                customerVOS.add(c);
            }
            StoreQueryDTO storeQueryDTO = new StoreQueryDTO();
            storeQueryDTO.nonPagination();
            storeQueryDTO.setDistributorCodes(soldToCodes);
            PageResult<StoreVO> data = FeignUtil.data(customerRelatedClient.storeList(storeQueryDTO));
            storeVOS.addAll(data.getDatas());
            // Stores found by account group and by distributor can overlap, so they are reduced to
            // one per store code, keeping the first. This runs only when there are sold-to codes.
            storeVOS = new ArrayList<>(storeVOS.stream().collect(Collectors.toMap(StoreVO::getStoreCode, item -> item, (o1, o2) -> o1)).values());
        }
        MaterialQueryDTO materialQueryDTO = new MaterialQueryDTO();
        materialQueryDTO.nonPagination();
        PageResult<MaterialVO> data = FeignUtil.data(materialRelatedClient.materialList(materialQueryDTO));
        // Only the first 20 materials that have a series code are used, because sell-out and
        // sell-in rows need a series code.
        List<MaterialVO> materialVOS = data.getDatas().stream().filter(item -> StringUtils.isNotEmpty(item.getSeriesCode())).limit(20).collect(Collectors.toList());
        List<ExecResultPos> execResultPosList = new ArrayList<>();
        List<ExecResultSellIn> execResultSellIns = new ArrayList<>();
        List<ExecResultSellOut> execResultSellOutList = new ArrayList<>();
        // Generated rows are stamped with a fixed operator, admin with user id 1, rather than the
        // user making the request.
        TokenUser tokenUser = new TokenUser();
        tokenUser.setUserName("admin");
        tokenUser.setUserId(1L);
        // getDateList gives 31 dates, so each material yields 31 dates times the number of stores
        // POS and sell-out rows, plus 31 times the number of customers sell-in rows.
        List<LocalDate> dateList = getDateList();
        for (MaterialVO materialVO : materialVOS) {
            for (LocalDate localDate : dateList) {
                for (StoreVO storeVO : storeVOS) {
                    // Takes the three digits after the decimal point of a random double, giving 0
                    // to 999; for example 0.4271 becomes 427.
                    int quantity = Integer.parseInt(Double.toString(Math.random()).substring(2, 5));
                    // The amount is a random value under 100 times the quantity, rounded to a
                    // whole number. For example, 0.5 gives 50, and 50 times 427 is 21350.
                    BigDecimal amount = BigDecimal.valueOf(Math.random() * 100).multiply(new BigDecimal(quantity)).divide(BigDecimal.ONE, 0, RoundingMode.HALF_UP);
                    // The same date fills the bill date text and the two LocalDate arguments, and
                    // the same amount is used with and without tax.
                    ExecResultPos execResultPos = new ExecResultPos(storeVO.getAccountGroupCode(), quantity, materialVO.getMaterialCode(), storeVO.getStoreCode(), localDate.format(DateTimeFormatter.ofPattern(dateFormat)), localDate, localDate);
                    execResultPos.setOriginalAmtTax(amount);
                    execResultPos.setOriginalAmtUntax(amount);
                    execResultPos.setOperationUser(tokenUser);
                    execResultPosList.add(execResultPos);
                    // Each sell-out row is the store-level twin of the POS row above and shares
                    // its quantity and amount.
                    ExecResultSellOut execResultSellOut = new ExecResultSellOut(storeVO.getDistributorCode(), storeVO.getStoreCode(), materialVO.getMaterialCode(), materialVO.getSeriesCode(), new BigDecimal(quantity), amount, localDate, localDate);
                    execResultSellOut.setOperationUser(tokenUser);
                    execResultSellOutList.add(execResultSellOut);
                }
                for (CustomerVO customerVO : customerVOS) {
                    int quantity = Integer.parseInt(Double.toString(Math.random()).substring(2, 5));
                    BigDecimal amount = BigDecimal.valueOf(Math.random() * 100).multiply(new BigDecimal(quantity)).divide(BigDecimal.ONE, 0, RoundingMode.HALF_UP);
                    // Sell-in rows get their own quantity and amount per customer. An empty string
                    // and the same amount are passed to four amount arguments.
                    ExecResultSellIn execResultSellIn = new ExecResultSellIn(customerVO.getSoldToCode(), new BigDecimal(quantity), "", amount, amount, amount, amount, localDate, materialVO.getMaterialCode(), materialVO.getSeriesCode());
                    execResultSellIn.setOperationUser(tokenUser);
                    execResultSellIns.add(execResultSellIn);
                }
            }
        }
        // Rows are collected in memory and inserted only after every loop has finished, one batch
        // per table.
        execResultSellInMapper.saveBatch(execResultSellIns);
        execResultSellOutMapper.saveBatch(execResultSellOutList);
        execResultPosMapper.saveBatch(execResultPosList);
    }

    private List<LocalDate> getDateList() {
        List<LocalDate> localDates = new ArrayList<>();
        LocalDate now = LocalDate.now();
        // The dates start 10 days ahead of today, so some generated rows lie in the future.
        now = now.plusDays(10);
        localDates.add(now);
        // i runs 1, 4, 7 and so on up to 88, which is 30 steps back from the start date. Together
        // with the start date that makes 31 dates, spread 3 days apart after the first step.
        for (int i = 1; i < 90; i += 3) {
            localDates.add(now.plusDays(-i));
        }
        return localDates;
    }

}
