// Stand-in for the datacenter server that is not part of this project: budget owners, cost centres, companies, maps, names, payment methods, POSM, project themes, store types, BOM varieties.
package com.renrelin.stubs.server.datacenter;

import com.renrelin.sip.base.entity.RecursiveQueryVO;
import com.renrelin.sip.dataCenter.dto.DcBomBurstVarietyQueryDTO;
import com.renrelin.sip.dataCenter.dto.DcMapDto;
import com.renrelin.sip.dataCenter.dto.DcPaymentDto;
import com.renrelin.sip.dataCenter.dto.MasterDataNameBatchQueryDTO;
import com.renrelin.sip.dataCenter.dto.MasterDataNameQueryItemDTO;
import com.renrelin.sip.dataCenter.dto.PosmQueryDTO;
import com.renrelin.sip.dataCenter.dto.sap.DcSapAccountingCostCenterQueryDTO;
import com.renrelin.sip.dataCenter.enums.StatusEnum;
import com.renrelin.sip.dataCenter.vo.AccountGroupVO;
import com.renrelin.sip.dataCenter.vo.BudgetOwnerVO;
import com.renrelin.sip.dataCenter.vo.CommonVO;
import com.renrelin.sip.dataCenter.vo.CostCenterVO;
import com.renrelin.sip.dataCenter.vo.CustomerVO;
import com.renrelin.sip.dataCenter.vo.DcBomBurstVarietyVO;
import com.renrelin.sip.dataCenter.vo.DcSapAccountingCostCenterMappingVO;
import com.renrelin.sip.dataCenter.vo.DcSapCompanyCredentialVO;
import com.renrelin.sip.dataCenter.vo.DcSapCompanyVo;
import com.renrelin.sip.dataCenter.vo.DcSapCostCenterMappingVO;
import com.renrelin.sip.dataCenter.vo.MasterDataCodeNameVO;
import com.renrelin.sip.dataCenter.vo.MasterDataNameBatchVO;
import com.renrelin.sip.dataCenter.vo.MasterDataNameGroupVO;
import com.renrelin.sip.dataCenter.vo.PosmVO;
import com.renrelin.sip.dataCenter.vo.ProjectThemeVO;
import com.renrelin.sip.model.Result;
import com.renrelin.stubs.server.support.Q;
import com.renrelin.stubs.server.support.Stub;
import com.renrelin.stubs.server.support.Tree;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * The smaller datacenter look-ups, each computed from the stand-in's tables.
 */
@RestController
@RequiredArgsConstructor
public class DatacenterMiscController {

    private final Stub stub;

    // ------------------------------------------------------------------ budget owners (BudgetOwnerClient)

    private Tree<BudgetOwnerVO> bo() {
        return stub.getOwner();
    }

    private BudgetOwnerVO bovo(BudgetOwnerVO row) {
        BudgetOwnerVO vo = Q.copy(row);
        vo.setChild(null);
        return vo;
    }

    @GetMapping("/client/budgetOwner/tree")
    public Result<List<BudgetOwnerVO>> tree() {
        return Result.ofSuccess(bo().roots().stream().map(root -> bo().nested(root, this::bovo, BudgetOwnerVO::setChild, r -> true)).toList());
    }

    @PostMapping("/client/budgetOwner/list")
    public Result<List<BudgetOwnerVO>> listVO(@RequestParam(value = "budgetOwnerCodes", required = false) List<String> budgetOwnerCodes) {
        return Result.ofSuccess((Q.empty(budgetOwnerCodes) ? bo().all() : bo().getAll(budgetOwnerCodes)).stream().map(this::bovo).toList());
    }

    @GetMapping("/client/budgetOwner/listWithoutFirstLevel")
    public Result<List<BudgetOwnerVO>> listWithoutFirstLevel(@RequestParam(value = "name", required = false) String name) {
        return Result.ofSuccess(bo().all().stream().filter(b -> b.getLevel() != null && b.getLevel() > 1 && Q.like(name, b.getName(), b.getCode()))
                .map(this::bovo).toList());
    }

    @PostMapping("/client/budgetOwner/getChildList")
    public Result<List<BudgetOwnerVO>> getChildList(@RequestParam(value = "budgetOwnerCodes", required = false) List<String> budgetOwnerCodes,
                                                    @RequestParam(value = "levels", required = false) List<Integer> levels) {
        return Result.ofSuccess(bo().down(budgetOwnerCodes, levels).stream().map(this::bovo).toList());
    }

    @PostMapping("/client/budgetOwner/getParentList")
    public Result<List<BudgetOwnerVO>> getParentList(@RequestParam(value = "budgetOwnerCode", required = false) String budgetOwnerCode,
                                                     @RequestParam(value = "levels", required = false) List<Integer> levels) {
        return Result.ofSuccess(bo().up(budgetOwnerCode, levels).stream().map(this::bovo).toList());
    }

    @PostMapping("/client/budgetOwner/getParentCodeByLevel")
    public Result<List<RecursiveQueryVO>> getBudgetOwnerParentCodeByLevel(@RequestParam(value = "budgetOwnerCodes", required = false) List<String> budgetOwnerCodes,
                                                                          @RequestParam(value = "levels", required = false) List<Integer> levels) {
        return Result.ofSuccess(CustomerController.parentCodes(bo(), budgetOwnerCodes, levels));
    }

    @PostMapping("/client/budgetOwner/getBudgetOwnerByTemplate")
    public Result<List<CommonVO>> getBudgetOwnerByTemplate(@RequestParam(value = "templateCodes", required = false) List<String> templateCodes) {
        return Result.ofSuccess(bo().all().stream().filter(b -> templateCodes != null && templateCodes.contains(b.getTemplateCode()))
                .map(b -> new CommonVO(b.getCode(), b.getName())).toList());
    }

    // ------------------------------------------------------------------ cost centres

    @PostMapping("/client/costCenter/selectList")
    public Result<List<CostCenterVO>> selectList() {
        return Result.ofSuccess(Q.copyAll(stub.getData().getCostCenters()));
    }

    /** The cost centres of the given sold-tos (all when none are given). */
    @PostMapping("/client/costCenter/selectListBySoldToCode")
    public Result<List<CostCenterVO>> selectListBySoldToCode(@RequestParam(value = "soldToCodeList", required = false) List<String> soldToCodeList) {
        Set<String> codes = stub.getData().getCustomers().stream().filter(c -> Q.in(soldToCodeList, c.getSoldToCode()))
                .map(CustomerVO::getCostCenter).filter(Objects::nonNull).collect(Collectors.toSet());
        return Result.ofSuccess(Q.copyAll(stub.getData().getCostCenters().stream().filter(c -> codes.contains(c.getCostCenterCode())).toList()));
    }

    @PostMapping("/dcSapCostCenter/queryByHierarchyCodes")
    public Result<List<DcSapCostCenterMappingVO>> queryByHierarchyCodes(@RequestBody(required = false) List<String> hierarchyCodes) {
        return Result.ofSuccess(Q.copyAll(stub.getData().getSapCostCenterMappings().stream()
                .filter(m -> hierarchyCodes != null && hierarchyCodes.contains(m.getHierarchyCode())).toList()));
    }

    /** For each query, the accounting cost centres matching the fields it gives. */
    @PostMapping("/dcSapCostCenter/queryAccountingCostCenter")
    public Result<List<DcSapAccountingCostCenterMappingVO>> queryAccountingCostCenter(@RequestBody(required = false) List<DcSapAccountingCostCenterQueryDTO> queries) {
        List<DcSapAccountingCostCenterMappingVO> list = new ArrayList<>();
        for (DcSapAccountingCostCenterQueryDTO q : queries == null ? List.<DcSapAccountingCostCenterQueryDTO>of() : queries) {
            stub.getData().getAccountingCostCenters().stream()
                    .filter(m -> Q.eq(q.getPublicCostCenterCode(), m.getPublicCostCenterCode()) && Q.eq(q.getMaterialSeriesCode(), m.getMaterialSeriesCode())
                            && Q.eq(q.getCompanyCode(), m.getCompanyCode()) && Q.eq(q.getChannelCode(), m.getChannelCode()))
                    .filter(m -> !list.contains(m)).map(Q::copy).forEach(list::add);
        }
        return Result.ofSuccess(list);
    }

    // ------------------------------------------------------------------ companies (DcSapClient)

    @GetMapping("/dcSap/company/credentialByCode")
    public Result<DcSapCompanyCredentialVO> getCompanyCredentialByCompanyCode(@RequestParam(value = "companyCode", required = false) String companyCode) {
        return Result.ofSuccess(stub.getData().getSapCompanies().stream().filter(c -> Objects.equals(c.getCompanyCode(), companyCode)).findFirst()
                .map(c -> {
                    DcSapCompanyCredentialVO vo = new DcSapCompanyCredentialVO();
                    vo.setCompanyCode(c.getCompanyCode());
                    vo.setCompanyName(c.getCompanyName());
                    vo.setEnterpriseTaxNumber(c.getEnterpriseTaxNumber());
                    vo.setClientId(c.getClientId());
                    vo.setClientSecret(c.getClientSecre());
                    vo.setEncryptKey(c.getEncryKey());
                    return vo;
                }).orElse(null));
    }

    @PostMapping("/dcSap/company/queryByBudgetBrands")
    public Result<List<DcSapCompanyVo>> queryCompanyByBudgetBrands(@RequestBody(required = false) List<String> budgetBrands) {
        return Result.ofSuccess(Q.copyAll(stub.getData().getSapCompanies().stream()
                .filter(c -> budgetBrands != null && c.getBudgetBrands() != null && c.getBudgetBrands().stream().anyMatch(budgetBrands::contains)).toList()));
    }

    // ------------------------------------------------------------------ map (DcMapClient)

    @GetMapping("/client/dcmap/findMapCodeByCodes")
    public Result<List<DcMapDto>> findMapCodeByCodes(@RequestParam(value = "mapCodes", required = false) List<String> codes) {
        return Result.ofSuccess(Q.copyAll(stub.getMap().getAll(codes)));
    }

    @GetMapping("/client/dcmap/findMapCodeByLevel")
    public Result<List<DcMapDto>> findMapCodeByLevel(@RequestParam(value = "level", required = false) Integer level,
                                                     @RequestParam(value = "name", required = false) String name,
                                                     @RequestParam(value = "parentCode", required = false) String parentCode) {
        return Result.ofSuccess(Q.copyAll(stub.getMap().all().stream()
                .filter(m -> Q.eq(level, m.getLevel()) && Q.like(name, m.getMapName(), m.getFullName(), m.getPinYin()) && Q.eq(parentCode, m.getParentCode()))
                .toList()));
    }

    // ------------------------------------------------------------------ names (MasterDataNameClient)

    @PostMapping("/client/masterData/name/batch")
    public Result<MasterDataNameBatchVO> batchQueryNames(@RequestBody MasterDataNameBatchQueryDTO dto) {
        List<MasterDataNameGroupVO> groups = new ArrayList<>();
        for (MasterDataNameQueryItemDTO item : dto.getItems() == null ? List.<MasterDataNameQueryItemDTO>of() : dto.getItems()) {
            MasterDataNameGroupVO group = new MasterDataNameGroupVO();
            group.setType(item.getType());
            group.setValues(item.getType() == null ? List.of() : switch (item.getType()) {
                case BUDGET_OWNER -> names(bo().getAll(item.getCodes()), BudgetOwnerVO::getCode, BudgetOwnerVO::getName);
                case MATERIAL_SERIES -> names(stub.getSeries().getAll(item.getCodes()), s -> s.getCode(), s -> s.getName());
                case BUDGET_TYPE -> names(stub.getBudgetType().getAll(item.getCodes()), b -> b.getBudgetTypeCode(), b -> b.getBudgetTypeName());
                case COMMITMENT_ITEM -> names(stub.getCommitment().getAll(item.getCodes()), c -> c.getItemCode(), c -> c.getItemLocalName());
                case EXPENSE_TYPE -> names(stub.getExpense().getAll(item.getCodes()), e -> e.getExpenseCode(), e -> e.getExpenseName());
                case CHANNEL -> names(stub.getChannel().getAll(item.getCodes()), c -> c.getChannelCode(), c -> c.getChannelLocalName());
                case HIERARCHY -> names(stub.getHierarchy().getAll(item.getCodes()), h -> h.getHierarchyCode(), h -> h.getHierarchyName());
                case CHAIN -> names(stub.getData().getAccountGroups().stream().filter(g -> item.getCodes() != null && item.getCodes().contains(g.getAccountGroupCode())).toList(),
                        AccountGroupVO::getAccountGroupCode, AccountGroupVO::getAccountGroupLocalName);
                case PROJECT_THEME -> names(stub.getTheme().getAll(item.getCodes()), ProjectThemeVO::getCode, ProjectThemeVO::getName);
            });
            groups.add(group);
        }
        MasterDataNameBatchVO vo = new MasterDataNameBatchVO();
        vo.setGroups(groups);
        return Result.ofSuccess(vo);
    }

    private static <T> List<MasterDataCodeNameVO> names(List<T> rows, Function<T, String> code, Function<T, String> name) {
        return rows.stream().map(r -> {
            MasterDataCodeNameVO vo = new MasterDataCodeNameVO();
            vo.setCode(code.apply(r));
            vo.setName(name.apply(r));
            return vo;
        }).toList();
    }

    // ------------------------------------------------------------------ payment methods (PaymentRelatedClient)

    @PostMapping("/client/payment/query")
    public Result<List<DcPaymentDto>> query(@RequestBody DcPaymentDto dto) {
        return Result.ofSuccess(Q.copyAll(stub.getData().getPayments().stream()
                .filter(p -> Q.eq(dto.getId(), p.getId()) && Q.eq(dto.getPaymentCode(), p.getPaymentCode()) && Q.in(dto.getPaymentCodes(), p.getPaymentCode())
                        && Q.like(dto.getPaymentName(), p.getPaymentName()) && Q.eq(dto.getTaxRateCode(), p.getTaxRateCode())
                        && Q.eq(dto.getUseInvoice(), p.getUseInvoice()) && Q.eq(dto.getStatus(), p.getStatus()))
                .toList()));
    }

    // ------------------------------------------------------------------ POSM (PosmClient: a GET with a body, which some clients send as POST)

    @RequestMapping(value = "/client/posm/list", method = {RequestMethod.GET, RequestMethod.POST})
    public Result<List<PosmVO>> selectListVO(@RequestBody(required = false) PosmQueryDTO dto) {
        String status = dto == null ? null : dto.getStatus();
        List<PosmVO> rows = stub.getData().getPosms().stream().filter(p -> Q.eq(status, p.getStatus())).map(p -> Q.as(p, PosmVO.class)).toList();
        return Result.ofSuccess(dto == null ? rows : Q.page(rows, dto.getCurrent(), dto.getPageSize()).getDatas());
    }

    // ------------------------------------------------------------------ project themes (ProjectThemeClient)

    @GetMapping("/client/projectTheme/getList")
    public Result<List<ProjectThemeVO>> getList(@RequestParam(value = "codes", required = false) List<String> codes) {
        return Result.ofSuccess(Q.copyAll(Q.empty(codes) ? stub.getTheme().all() : stub.getTheme().getAll(codes)));
    }

    @GetMapping("/client/projectTheme/getParentDataByCodeAndLevel")
    public Result<List<ProjectThemeVO>> getThemeParentDataByCodeAndLevel(@RequestParam(value = "code", required = false) String code,
                                                                         @RequestParam(value = "level", required = false) List<Integer> level) {
        return Result.ofSuccess(Q.copyAll(stub.getTheme().up(code, level)));
    }

    @GetMapping("/client/projectTheme/getChildDataByCodeAndLevel")
    public Result<List<ProjectThemeVO>> getThemeChildDataByCodeAndLevel(@RequestParam(value = "codes", required = false) List<String> codes,
                                                                        @RequestParam(value = "levels", required = false) List<Integer> levels) {
        return Result.ofSuccess(Q.copyAll(stub.getTheme().down(codes, levels)));
    }

    @PostMapping("/client/projectTheme/getParentCodeByLevel")
    public Result<List<RecursiveQueryVO>> getThemeParentCodeByLevel(@RequestParam(value = "codes", required = false) List<String> codes,
                                                                    @RequestParam(value = "levels", required = false) List<Integer> levels) {
        return Result.ofSuccess(CustomerController.parentCodes(stub.getTheme(), codes, levels));
    }

    /** The themes in tree order (each parent followed by its children). */
    @GetMapping("/client/projectTheme/tree")
    public Result<List<ProjectThemeVO>> themeTree() {
        List<ProjectThemeVO> list = new ArrayList<>();
        stub.getTheme().roots().forEach(root -> list.addAll(stub.getTheme().descendantsOrSelf(root.getCode())));
        return Result.ofSuccess(Q.copyAll(list));
    }

    // ------------------------------------------------------------------ store types (StoreClient)

    @GetMapping("/client/store/metadata/storeType")
    public Result<List<CommonVO>> storeTypeMetadata() {
        return Result.ofSuccess(Q.copyAll(stub.getData().getStoreTypes()));
    }

    // ------------------------------------------------------------------ BOM varieties (BomBurstVarietyClient)

    /** The brands among those asked that have an enabled variety. */
    @PostMapping("/dcBomBurstVariety/validBrandCodes")
    public Result<List<String>> getValidBrandCodes(@RequestBody(required = false) List<String> brandCodeList) {
        return Result.ofSuccess(stub.getData().getBomBurstVarieties().stream()
                .filter(b -> b.getStatus() == StatusEnum.ENABLED && brandCodeList != null && brandCodeList.contains(b.getBudgetBrandCode()))
                .map(DcBomBurstVarietyVO::getBudgetBrandCode).distinct().toList());
    }

    @PostMapping("/dcBomBurstVariety/list")
    public Result<List<DcBomBurstVarietyVO>> list(@RequestBody DcBomBurstVarietyQueryDTO dto) {
        return Result.ofSuccess(Q.copyAll(stub.getData().getBomBurstVarieties().stream()
                .filter(b -> Q.eq(dto.getId(), b.getId()) && Q.eq(dto.getBudgetBrandCode(), b.getBudgetBrandCode())
                        && Q.in(dto.getBudgetBrandCodes(), b.getBudgetBrandCode()) && Q.like(dto.getCategoryName(), b.getCategoryName())
                        && Q.in(dto.getCategoryNames(), b.getCategoryName()) && Q.eq(dto.getMaterialGroup(), b.getMaterialGroup())
                        && Q.in(dto.getMaterialGroups(), b.getMaterialGroup()) && Q.in(dto.getSpecificationCode(), b.getSpecificationCode())
                        && Q.like(dto.getRemark(), b.getRemark()) && Q.eq(dto.getStatus(), b.getStatus() == null ? null : b.getStatus().name())
                        && (Q.blank(dto.getMaterialCode()) || b.getMaterials() != null && b.getMaterials().stream().anyMatch(m -> dto.getMaterialCode().equals(m.getCode()))))
                .toList()));
    }
}
