// Stand-in for the datacenter server that is not part of this project: organisation, channel, customer, store, vendor and ship-to look-ups (CustomerRelatedClient).
package com.renrelin.stubs.server.datacenter;

import com.renrelin.sip.base.entity.RecursiveQueryVO;
import com.renrelin.sip.dataCenter.dto.AccountGroupDataQueryDTO;
import com.renrelin.sip.dataCenter.dto.AccountQueryDTO;
import com.renrelin.sip.dataCenter.dto.ChannelQueryDTO;
import com.renrelin.sip.dataCenter.dto.CustomerMappingQueryDTO;
import com.renrelin.sip.dataCenter.dto.CustomerQueryDTO;
import com.renrelin.sip.dataCenter.dto.CustomerQueryForPaymentDTO;
import com.renrelin.sip.dataCenter.dto.CustomerStoreQueryDTO;
import com.renrelin.sip.dataCenter.dto.DistributorDataQueryDTO;
import com.renrelin.sip.dataCenter.dto.HierarchyQueryDTO;
import com.renrelin.sip.dataCenter.dto.ShipQueryDTO;
import com.renrelin.sip.dataCenter.dto.StoreQueryDTO;
import com.renrelin.sip.dataCenter.dto.VendorDTO;
import com.renrelin.sip.dataCenter.vo.AccountGroupVO;
import com.renrelin.sip.dataCenter.vo.ActivityMetadataVO;
import com.renrelin.sip.dataCenter.vo.ChannelVO;
import com.renrelin.sip.dataCenter.vo.CommonVO;
import com.renrelin.sip.dataCenter.vo.CustomerMappingVO;
import com.renrelin.sip.dataCenter.vo.CustomerVO;
import com.renrelin.sip.dataCenter.vo.HierarchyParentCodesVO;
import com.renrelin.sip.dataCenter.vo.HierarchyVO;
import com.renrelin.sip.dataCenter.vo.ShipVO;
import com.renrelin.sip.dataCenter.vo.SimpleSoldToVO;
import com.renrelin.sip.dataCenter.vo.SimpleStoreVO;
import com.renrelin.sip.dataCenter.vo.SoldToTypeAndAccountGroupTypeVo;
import com.renrelin.sip.dataCenter.vo.StoreVO;
import com.renrelin.sip.dataCenter.vo.VendorVO;
import com.renrelin.sip.enums.BaseStatus;
import com.renrelin.sip.model.Result;
import com.renrelin.sip.vo.PageResult;
import com.renrelin.stubs.server.support.Q;
import com.renrelin.stubs.server.support.RequestUser;
import com.renrelin.stubs.server.support.Stub;
import com.renrelin.stubs.server.support.StubData.HierarchyRow;
import com.renrelin.stubs.server.support.StubData.StubUser;
import com.renrelin.stubs.server.support.Tree;

import jakarta.servlet.http.HttpServletRequest;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Organisation (hierarchy), channel and customer master data, computed from the stand-in's tables.
 */
@RestController
@RequiredArgsConstructor
public class CustomerController {

    private final Stub stub;

    // ------------------------------------------------------------------ hierarchy

    private Tree<HierarchyRow> h() {
        return stub.getHierarchy();
    }

    private HierarchyVO hvo(HierarchyRow row) {
        return Q.as(row, HierarchyVO.class);
    }

    private List<HierarchyVO> hvos(Collection<HierarchyRow> rows) {
        return rows.stream().map(this::hvo).toList();
    }

    private HierarchyVO hierarchyTree(HierarchyRow root, Collection<Integer> levels) {
        return h().nested(root, this::hvo, HierarchyVO::setChild, row -> Q.in(levels, row.getLevel()));
    }

    /** Tree of the organisation visible to the caller: the subtrees of the user's nodes, else the whole tree. */
    @GetMapping("/hierarchy/tree")
    public Result<List<HierarchyVO>> getHierarchyTree(@RequestParam(value = "funCode", required = false) String functionCode,
                                                      HttpServletRequest request) {
        StubUser user = stub.user(RequestUser.id(request));
        List<HierarchyRow> roots = user != null && user.hasAnyFunction(functionCode == null ? null : List.of(functionCode))
                ? h().getAll(user.getDeptCodes()) : user == null ? h().roots() : List.of();
        return Result.ofSuccess(roots.stream().map(root -> hierarchyTree(root, null)).toList());
    }

    @GetMapping("/client/hierarchy/all")
    public Result<List<HierarchyVO>> getHierarchyAll() {
        return Result.ofSuccess(hvos(h().all()));
    }

    @PostMapping("/client/hierarchy/query")
    public Result<List<HierarchyVO>> queryHierarchyList(@RequestBody HierarchyQueryDTO dto) {
        List<HierarchyRow> rows = h().all().stream()
                .filter(r -> Q.eq(dto.getId(), r.getId()) && Q.eq(dto.getHierarchyCode(), r.getHierarchyCode())
                        && Q.like(dto.getHierarchyName(), r.getHierarchyName()) && Q.eq(dto.getLevel(), r.getLevel())
                        && Q.eq(dto.getParentCode(), r.getParentCode()) && Q.in(dto.getHierarchyCodes(), r.getHierarchyCode()))
                .collect(Collectors.toCollection(ArrayList::new));
        if (Boolean.TRUE.equals(dto.getIsChainOrder())) {
            rows.sort((a, b) -> a.getHierarchyCodeChain().compareTo(b.getHierarchyCodeChain()));
        }
        return Result.ofSuccess(hvos(rows));
    }

    @PostMapping("/client/hierarchy/getHierarchyByCodes")
    public Result<List<HierarchyVO>> getHierarchyByCodes(@RequestBody(required = false) List<String> codes) {
        return Result.ofSuccess(hvos(h().getAll(codes)));
    }

    /** The nodes asked for, limited to those under the caller's nodes when the caller may use the function. */
    @PostMapping("/client/hierarchy/getHierarchyByCodesAndFunctionCode")
    public Result<List<HierarchyVO>> getHierarchyByCodesAndFunctionCode(@RequestParam(value = "codes", required = false) List<String> codes,
                                                                        @RequestParam(value = "functionCode", required = false) String functionCode,
                                                                        HttpServletRequest request) {
        StubUser user = stub.user(RequestUser.id(request));
        List<HierarchyRow> rows = Q.empty(codes) ? h().all() : h().getAll(codes);
        if (user != null) {
            Set<String> visible = user.hasAnyFunction(functionCode == null ? null : List.of(functionCode))
                    ? h().down(user.getDeptCodes(), null).stream().map(HierarchyRow::getHierarchyCode).collect(Collectors.toSet())
                    : Set.of();
            rows = rows.stream().filter(r -> visible.contains(r.getHierarchyCode())).toList();
        }
        return Result.ofSuccess(hvos(rows));
    }

    @PostMapping("/client/hierarchy/queryChildCodesByParentCodes")
    public Result<List<String>> queryChildCodesByParentCodes(@RequestBody(required = false) List<String> parentCodes) {
        if (Q.empty(parentCodes)) {
            return Result.ofSuccess(List.of());
        }
        return Result.ofSuccess(h().down(parentCodes, null).stream().map(HierarchyRow::getHierarchyCode).toList());
    }

    @GetMapping("/client/hierarchy/byId/tree")
    public Result<HierarchyVO> byHierarchyTree(@RequestParam(name = "code", required = false) String code) {
        HierarchyRow row = h().get(code);
        return Result.ofSuccess(row == null ? null : hierarchyTree(row, null));
    }

    /** For each node: the names of its ancestors at levels 1, 2 and 3. */
    @PostMapping("/client/hierarchy/getParentsByCode")
    public Result<List<HierarchyParentCodesVO>> getParentsByCode(@RequestParam(value = "codes", required = false) List<String> codes) {
        List<HierarchyParentCodesVO> list = new ArrayList<>();
        for (HierarchyRow row : h().getAll(codes)) {
            HierarchyParentCodesVO vo = new HierarchyParentCodesVO();
            vo.setKey(row.getHierarchyCode());
            vo.setL1Name(nameAt(row.getHierarchyCode(), 1));
            vo.setL2Name(nameAt(row.getHierarchyCode(), 2));
            vo.setL3Name(nameAt(row.getHierarchyCode(), 3));
            list.add(vo);
        }
        return Result.ofSuccess(list);
    }

    private String nameAt(String code, int level) {
        HierarchyRow row = h().ancestorAt(code, level);
        return row == null ? null : row.getHierarchyName();
    }

    @PostMapping("/client/hierarchy/getHierarchyVOChildList")
    public Result<List<HierarchyVO>> getHierarchyVOChildList(@RequestParam(value = "hierarchyCodes", required = false) List<String> hierarchyCodes,
                                                             @RequestParam(value = "levels", required = false) List<Integer> levels) {
        return Result.ofSuccess(hvos(h().down(hierarchyCodes, levels)));
    }

    @PostMapping("/client/hierarchy/getHierarchyVOChildListByStatus")
    public Result<List<HierarchyVO>> getHierarchyVOChildListByStatus(@RequestParam(value = "hierarchyCodes", required = false) List<String> hierarchyCodes,
                                                                     @RequestParam(value = "levels", required = false) List<Integer> levels,
                                                                     @RequestParam(value = "status", required = false) String status) {
        return Result.ofSuccess(hvos(h().down(hierarchyCodes, levels).stream().filter(r -> Q.eq(status, r.getStatus())).toList()));
    }

    @PostMapping("/client/hierarchy/getHierarchyParentList")
    public Result<List<HierarchyVO>> getHierarchyParentList(@RequestParam(value = "hierarchyCode", required = false) String hierarchyCode,
                                                            @RequestParam(value = "levels", required = false) List<Integer> levels) {
        return Result.ofSuccess(hvos(h().up(hierarchyCode, levels)));
    }

    @PostMapping("/client/hierarchy/getParentCodeByLevel")
    public Result<List<RecursiveQueryVO>> getParentCodeByLevel(@RequestParam(value = "hierarchyCodes", required = false) List<String> hierarchyCodes,
                                                               @RequestParam(value = "levels", required = false) List<Integer> levels) {
        return Result.ofSuccess(parentCodes(h(), hierarchyCodes, levels));
    }

    /** Each code with its ancestors (and itself) at the levels asked, as source → target pairs. */
    static <T> List<RecursiveQueryVO> parentCodes(Tree<T> tree, List<String> codes, List<Integer> levels) {
        List<RecursiveQueryVO> list = new ArrayList<>();
        for (String code : codes == null ? List.<String>of() : codes) {
            for (T row : tree.byLevels(tree.ancestorsOrSelf(code), levels)) {
                RecursiveQueryVO vo = new RecursiveQueryVO();
                vo.setSourceCode(code);
                vo.setTargetCode(tree.code(row));
                vo.setLevel(tree.level(row));
                list.add(vo);
            }
        }
        return list;
    }

    /** The subtrees under the given nodes (the whole tree when none), keeping the levels asked. */
    @PostMapping("/client/hierarchy/getHierarchyVOChildTree")
    public Result<List<HierarchyVO>> getHierarchyVOChildTree(@RequestParam(value = "hierarchyCodes", required = false) List<String> hierarchyCodes,
                                                             @RequestParam(value = "levels", required = false) List<Integer> levels) {
        List<HierarchyRow> roots = Q.empty(hierarchyCodes) ? h().roots() : h().getAll(hierarchyCodes);
        return Result.ofSuccess(roots.stream().map(root -> hierarchyTree(root, levels)).toList());
    }

    /** From the ancestor at the given level down to each node asked: only the nodes on those paths. */
    @PostMapping("/client/hierarchy/queryUpTreeByLevelAndCode")
    public Result<List<HierarchyVO>> queryUpTreeByLevelAndCode(@RequestParam(value = "hierarchyCodes", required = false) List<String> hierarchyCodes,
                                                               @RequestParam(value = "level", required = false) Integer level) {
        Set<String> onPath = new LinkedHashSet<>();
        Set<String> tops = new LinkedHashSet<>();
        for (String code : hierarchyCodes == null ? List.<String>of() : hierarchyCodes) {
            for (HierarchyRow row : h().ancestorsOrSelf(code)) {
                onPath.add(row.getHierarchyCode());
                if (level == null ? h().get(row.getParentCode()) == null : Objects.equals(row.getLevel(), level)) {
                    tops.add(row.getHierarchyCode());
                    break;
                }
            }
        }
        return Result.ofSuccess(h().getAll(tops).stream()
                .map(top -> h().nested(top, this::hvo, HierarchyVO::setChild, row -> onPath.contains(row.getHierarchyCode()))).toList());
    }

    /** Every code above and below each node asked (itself included). */
    @PostMapping("/client/hierarchy/queryHierarchyCodes")
    public Result<Map<String, Set<String>>> queryHierarchyCodes(@RequestParam(value = "hierarchyCodes", required = false) List<String> hierarchyCodes) {
        Map<String, Set<String>> map = new LinkedHashMap<>();
        for (HierarchyRow row : h().getAll(hierarchyCodes)) {
            Set<String> codes = new LinkedHashSet<>();
            h().ancestorsOrSelf(row.getHierarchyCode()).forEach(r -> codes.add(r.getHierarchyCode()));
            h().descendantsOrSelf(row.getHierarchyCode()).forEach(r -> codes.add(r.getHierarchyCode()));
            map.put(row.getHierarchyCode(), codes);
        }
        return Result.ofSuccess(map);
    }

    @GetMapping("/client/hierarchy/getHierarchyChainByCustomer")
    public Result<Map<String, List<String>>> getHierarchyChainByCustomer(@RequestParam(value = "soldToCodes", required = false) List<String> soldToCodes) {
        Map<String, List<String>> map = new LinkedHashMap<>();
        for (CustomerVO c : customers(soldToCodes)) {
            map.put(c.getSoldToCode(), chains(c.getHierarchyCodes()));
        }
        return Result.ofSuccess(map);
    }

    @GetMapping("/client/hierarchy/getHierarchyChainByAccountGroup")
    public Result<Map<String, List<String>>> getHierarchyChainByAccountGroup(@RequestParam(value = "accountGroupCodes", required = false) List<String> accountGroupCodes) {
        Map<String, List<String>> map = new LinkedHashMap<>();
        for (AccountGroupVO group : stub.getData().getAccountGroups()) {
            if (accountGroupCodes != null && accountGroupCodes.contains(group.getAccountGroupCode())) {
                map.put(group.getAccountGroupCode(), chains(groupHierarchy(group.getAccountGroupCode())));
            }
        }
        return Result.ofSuccess(map);
    }

    @GetMapping("/client/hierarchy/getCustomerByHierarchyChain")
    public Result<List<String>> getCustomerByHierarchyChain(@RequestParam(value = "hierarchyChains", required = false) List<String> hierarchyChains) {
        return Result.ofSuccess(stub.getData().getCustomers().stream()
                .filter(c -> underChains(c.getHierarchyCodes(), hierarchyChains)).map(CustomerVO::getSoldToCode).toList());
    }

    @GetMapping("/client/hierarchy/getAccountGroupByHierarchyChain")
    public Result<List<String>> getAccountGroupByHierarchyChain(@RequestParam(value = "hierarchyChains", required = false) List<String> hierarchyChains) {
        return Result.ofSuccess(stub.getData().getAccountGroups().stream()
                .filter(g -> underChains(groupHierarchy(g.getAccountGroupCode()), hierarchyChains))
                .map(AccountGroupVO::getAccountGroupCode).toList());
    }

    private List<String> chains(Collection<String> hierarchyCodes) {
        return h().getAll(hierarchyCodes).stream().map(HierarchyRow::getHierarchyCodeChain).toList();
    }

    private boolean underChains(Collection<String> hierarchyCodes, Collection<String> hierarchyChains) {
        if (Q.empty(hierarchyChains)) {
            return false;
        }
        return chains(hierarchyCodes).stream().anyMatch(chain -> hierarchyChains.stream().anyMatch(chain::startsWith));
    }

    private boolean underCodes(Collection<String> hierarchyCodes, Collection<String> wanted) {
        if (Q.empty(wanted)) {
            return true;
        }
        Set<String> below = h().down(wanted, null).stream().map(HierarchyRow::getHierarchyCode).collect(Collectors.toSet());
        return hierarchyCodes != null && hierarchyCodes.stream().anyMatch(below::contains);
    }

    // ------------------------------------------------------------------ channel

    private Tree<ChannelVO> ch() {
        return stub.getChannel();
    }

    private ChannelVO channelTree(ChannelVO root) {
        return ch().nested(root, Q::copy, ChannelVO::setChild, row -> true);
    }

    @GetMapping("/client/channel/codeName")
    public Result<Map<String, String>> getCodeNameByCodes(@RequestParam(required = false, name = "codes") List<String> codes) {
        Map<String, String> map = new LinkedHashMap<>();
        (Q.empty(codes) ? ch().all() : ch().getAll(codes)).forEach(c -> map.put(c.getChannelCode(), c.getChannelLocalName()));
        return Result.ofSuccess(map);
    }

    @PostMapping("/client/channel/query")
    public Result<List<ChannelVO>> queryChannel(@RequestBody ChannelQueryDTO dto) {
        return Result.ofSuccess(Q.copyAll(ch().all().stream()
                .filter(c -> Q.eq(dto.getId(), c.getId()) && Q.eq(dto.getChannelCode(), c.getChannelCode())
                        && Q.like(dto.getChannelLocalName(), c.getChannelLocalName()) && Q.like(dto.getChannelEngName(), c.getChannelEngName())
                        && Q.eq(dto.getLevel(), c.getLevel()) && Q.eq(dto.getParentCode(), c.getParentCode())).toList()));
    }

    @GetMapping("/client/channel/byId/tree")
    public Result<ChannelVO> byChannelTree(@RequestParam(name = "id", required = false) Long id) {
        return Result.ofSuccess(ch().all().stream().filter(c -> Objects.equals(c.getId(), id)).findFirst().map(this::channelTree).orElse(null));
    }

    @GetMapping("/client/channel/tree")
    public Result<List<ChannelVO>> tree() {
        return Result.ofSuccess(ch().roots().stream().map(this::channelTree).toList());
    }

    @GetMapping("/client/channel/getChannelListByCodes")
    public Result<List<ChannelVO>> getChannelListByCodes(@RequestParam(value = "codes", required = false) List<String> codes) {
        return Result.ofSuccess(Q.copyAll(Q.empty(codes) ? ch().all() : ch().getAll(codes)));
    }

    @GetMapping("/client/channel/getParentDataByCodeAndLevel")
    public Result<List<ChannelVO>> getParentDataByCodeAndLevel(@RequestParam(value = "code", required = false) String code,
                                                               @RequestParam(value = "level", required = false) List<Integer> level) {
        return Result.ofSuccess(Q.copyAll(ch().up(code, level)));
    }

    @PostMapping("/client/channel/getChannelParentCodeByLevel")
    public Result<List<RecursiveQueryVO>> getChannelParentCodeByLevel(@RequestParam(value = "codes", required = false) List<String> codes,
                                                                      @RequestParam(value = "levels", required = false) List<Integer> levels) {
        return Result.ofSuccess(parentCodes(ch(), codes, levels));
    }

    @GetMapping("/client/channel/getChildDataByCodeAndLevel")
    public Result<List<ChannelVO>> getChildDataByCodeAndLevel(@RequestParam(value = "codes", required = false) List<String> codes,
                                                              @RequestParam(value = "levels", required = false) List<Integer> levels) {
        return Result.ofSuccess(Q.copyAll(ch().down(codes, levels)));
    }

    // ------------------------------------------------------------------ customer (sold-to), account group

    private List<CustomerVO> customers(Collection<String> codes) {
        return stub.getData().getCustomers().stream().filter(c -> codes != null && codes.contains(c.getSoldToCode())).toList();
    }

    private List<CustomerVO> groupCustomers(String accountGroupCode) {
        return stub.getData().getCustomers().stream().filter(c -> Objects.equals(c.getAccountGroupCode(), accountGroupCode)).toList();
    }

    private List<String> groupHierarchy(String accountGroupCode) {
        return groupCustomers(accountGroupCode).stream().flatMap(c -> c.getHierarchyCodes().stream()).distinct().toList();
    }

    private String groupName(String accountGroupCode) {
        return stub.getData().getAccountGroups().stream().filter(g -> Objects.equals(g.getAccountGroupCode(), accountGroupCode))
                .map(AccountGroupVO::getAccountGroupLocalName).findFirst().orElse(null);
    }

    private AccountGroupVO groupVO(AccountGroupVO group) {
        AccountGroupVO vo = Q.copy(group);
        vo.setSoldToCodes(groupCustomers(group.getAccountGroupCode()).stream().map(CustomerVO::getSoldToCode).toList());
        return vo;
    }

    private boolean enabled(CustomerVO c) {
        return c.getStatus() == null || c.getStatus() == BaseStatus.ENABLED;
    }

    @GetMapping("/client/customer/soldCodeMap")
    public Result<Map<String, String>> getSoldToCodeNameMap(@RequestParam(required = false, name = "soldToCodes") List<String> soldToCodes) {
        Map<String, String> map = new LinkedHashMap<>();
        stub.getData().getCustomers().stream().filter(c -> Q.in(soldToCodes, c.getSoldToCode()))
                .forEach(c -> map.put(c.getSoldToCode(), c.getSoldToLocalName()));
        return Result.ofSuccess(map);
    }

    @GetMapping("/client/customer/accountMap")
    public Result<Map<String, String>> getAccountGroupCodeNameMap(@RequestParam(required = false, name = "accountGroupCode") List<String> accountGroupCodes) {
        Map<String, String> map = new LinkedHashMap<>();
        stub.getData().getAccountGroups().stream().filter(g -> Q.in(accountGroupCodes, g.getAccountGroupCode()))
                .forEach(g -> map.put(g.getAccountGroupCode(), g.getAccountGroupLocalName()));
        return Result.ofSuccess(map);
    }

    @GetMapping("/client/customer/getAccountGroupList")
    public Result<List<CommonVO>> getAccountGroupList(@RequestParam(required = false, name = "codes") List<String> codes) {
        return Result.ofSuccess(stub.getData().getAccountGroups().stream().filter(g -> Q.in(codes, g.getAccountGroupCode()))
                .map(g -> new CommonVO(g.getAccountGroupCode(), g.getAccountGroupLocalName())).toList());
    }

    @GetMapping("/client/customer/distributorType")
    public Result<List<CommonVO>> distributorType() {
        return Result.ofSuccess(Q.copyAll(stub.getData().getDistributorTypes()));
    }

    /** The enabled sold-tos as code/name pairs. */
    @GetMapping("/client/customer/metadata")
    public Result<List<CommonVO>> metadata() {
        return Result.ofSuccess(stub.getData().getCustomers().stream().filter(this::enabled)
                .map(c -> new CommonVO(c.getSoldToCode(), c.getSoldToLocalName())).toList());
    }

    @GetMapping("/client/customer/getHierarchyCodeByCustomer")
    public Result<List<String>> getHierarchyCodeByCustomer(@RequestParam(value = "soldToCode", required = false) String soldToCode) {
        return Result.ofSuccess(stub.customerHierarchy(soldToCode));
    }

    /** The lowest organisation node that holds every customer of the account group. */
    @GetMapping("/client/customer/getHierarchyCodeByAccountGroup")
    public Result<String> getHierarchyCodeByAccountGroup(@RequestParam(value = "accountGroupCode", required = false) String accountGroup) {
        List<String> codes = groupHierarchy(accountGroup);
        if (codes.isEmpty()) {
            return Result.ofSuccess(null);
        }
        List<HierarchyRow> common = new ArrayList<>(h().ancestorsOrSelf(codes.get(0)));
        for (String code : codes) {
            common.retainAll(h().ancestorsOrSelf(code));
        }
        return Result.ofSuccess(common.isEmpty() ? null : common.get(0).getHierarchyCode());
    }

    /** The sold-tos of an account group and the stores it (or the given sold-to) supplies. */
    @GetMapping("/client/customer/getSoldToListAndAccountGroupList")
    public Result<SoldToTypeAndAccountGroupTypeVo> getSoldToListAndAccountGroupList(@RequestParam(value = "accountGroupCode", required = false) String accountGroupCode,
                                                                                    @RequestParam(value = "soldTo", required = false) String soldTo) {
        SoldToTypeAndAccountGroupTypeVo vo = new SoldToTypeAndAccountGroupTypeVo();
        vo.setAccountGroupCode(accountGroupCode);
        vo.setDtCode(soldTo);
        List<SimpleSoldToVO> soldTos = new ArrayList<>();
        stub.getData().getCustomers().stream()
                .filter(c -> enabled(c) && (Objects.equals(c.getAccountGroupCode(), accountGroupCode) && accountGroupCode != null
                        || Objects.equals(c.getSoldToCode(), soldTo) && soldTo != null))
                .forEach(c -> {
                    SimpleSoldToVO s = new SimpleSoldToVO();
                    s.setCode(c.getSoldToCode());
                    s.setType(c.getSoldToType());
                    soldTos.add(s);
                });
        vo.setSoldToList(soldTos);
        List<SimpleStoreVO> stores = new ArrayList<>();
        stub.getData().getStores().stream()
                .filter(s -> (accountGroupCode == null || Objects.equals(s.getAccountGroupCode(), accountGroupCode))
                        && (soldTo == null || Objects.equals(s.getDistributorCode(), soldTo))
                        && (accountGroupCode != null || soldTo != null))
                .forEach(s -> {
                    SimpleStoreVO store = new SimpleStoreVO();
                    store.setCode(s.getStoreCode());
                    store.setSupplyType(s.getSupplyType());
                    stores.add(store);
                });
        vo.setStoreList(stores);
        return Result.ofSuccess(vo);
    }

    @PostMapping("/client/customer/query")
    public Result<List<CustomerVO>> queryCustomer(@RequestBody CustomerQueryDTO dto) {
        List<CustomerVO> rows = stub.getData().getCustomers().stream()
                .filter(c -> Q.eq(dto.getAccountGroupCode(), c.getAccountGroupCode()) && Q.in(dto.getAccountGroupCodes(), c.getAccountGroupCode())
                        && Q.in(dto.getCreditCodes(), c.getCreditCode()) && Q.in(dto.getSoldToCodeList(), c.getSoldToCode())
                        && Q.like(dto.getSoldToLocalName(), c.getSoldToLocalName(), c.getSoldToCode())
                        && Q.eq(dto.getStatus(), c.getStatus()) && underCodes(c.getHierarchyCodes(), dto.getHierarchyCode())
                        && (Q.empty(dto.getHierarchyChainCodes()) || underChains(c.getHierarchyCodes(), dto.getHierarchyChainCodes()))
                        && supplies(c.getSoldToCode(), dto.getSupplyType()))
                .toList();
        return Result.ofSuccess(Q.copyAll(Q.page(rows, dto.getCurrent(), dto.getPageSize()).getDatas()));
    }

    private boolean supplies(String soldToCode, String supplyType) {
        return Q.blank(supplyType) || stub.getData().getStores().stream()
                .anyMatch(s -> Objects.equals(s.getDistributorCode(), soldToCode) && Objects.equals(s.getSupplyType(), supplyType));
    }

    @PostMapping("/client/customer/queryCustomerByCode")
    public Result<List<CustomerVO>> queryCustomerByCode(@RequestParam(name = "codes", required = false) List<String> customerCodes) {
        return Result.ofSuccess(Q.copyAll(customers(customerCodes)));
    }

    @PostMapping("/client/customer/CustomerPageListForPayment")
    public Result<PageResult<CustomerVO>> queryCustomerList(@RequestBody CustomerQueryForPaymentDTO dto) {
        List<CustomerVO> rows = stub.getData().getCustomers().stream()
                .filter(c -> Q.eq(dto.getSoldToType(), c.getSoldToType()) && Q.eq(dto.getStatus(), c.getStatus())).map(Q::copy).toList();
        return Result.ofSuccess(Q.page(rows, dto.getCurrent(), dto.getPageSize()));
    }

    /** One row per sold-to (with its channel and account group), filtered by the query. */
    @PostMapping("/client/customer/distributorData")
    public Result<List<ActivityMetadataVO>> distributorData(@RequestBody DistributorDataQueryDTO dto) {
        List<ActivityMetadataVO> list = new ArrayList<>();
        for (CustomerVO c : stub.getData().getCustomers()) {
            if (!enabled(c) || !Q.eq(dto.getChannelCode(), c.getChannelCode()) || !Q.in(dto.getChannelCodes(), c.getChannelCode())
                    || !Q.eq(dto.getSoldToCode(), c.getSoldToCode()) || !Q.in(dto.getSoldToCodeList(), c.getSoldToCode())
                    || !Q.like(dto.getSoldToName(), c.getSoldToLocalName()) || !Q.eq(dto.getAccountGroupCode(), c.getAccountGroupCode())
                    || !Q.in(dto.getAccountGroupCodes(), c.getAccountGroupCode()) || !Q.like(dto.getAccountGroupName(), groupName(c.getAccountGroupCode()))
                    || !Q.in(dto.getDistributorTypes(), c.getDistributorType()) || !underCodes(c.getHierarchyCodes(), dto.getHierarchyCodes())
                    || !Q.eq(dto.getPayerCode(), c.getSoldToCode()) || !Q.like(dto.getPayerName(), c.getSoldToLocalName())
                    || !Q.eq(dto.getCostCenterCode(), c.getCostCenter())
                    || !Q.empty(dto.getHierarchyChainCodes()) && !underChains(c.getHierarchyCodes(), dto.getHierarchyChainCodes())) {
                continue;
            }
            ActivityMetadataVO vo = new ActivityMetadataVO(c.getChannelCode(), stub.channelName(c.getChannelCode()));
            vo.setAccountGroupCode(c.getAccountGroupCode());
            vo.setAccountGroupName(groupName(c.getAccountGroupCode()));
            vo.setSoldToCode(c.getSoldToCode());
            vo.setSoldToName(c.getSoldToLocalName());
            vo.setPayerCode(c.getSoldToCode());
            vo.setPayerName(c.getSoldToLocalName());
            list.add(vo);
        }
        return Result.ofSuccess(list);
    }

    /** One row per account group and channel of its customers, filtered by the query. */
    @PostMapping("/client/customer/accountGroupData")
    public Result<List<ActivityMetadataVO>> accountGroupData(@RequestBody AccountGroupDataQueryDTO dto) {
        Map<String, ActivityMetadataVO> rows = new LinkedHashMap<>();
        for (CustomerVO c : stub.getData().getCustomers()) {
            if (c.getAccountGroupCode() == null || !enabled(c) || !Q.eq(dto.getChannelCode(), c.getChannelCode())
                    || !Q.in(dto.getChannelCodes(), c.getChannelCode()) || !Q.in(dto.getAccountGroupCodes(), c.getAccountGroupCode())
                    || !Q.like(dto.getAccountGroupName(), groupName(c.getAccountGroupCode()))
                    || !Q.in(dto.getDistributorTypes(), c.getDistributorType()) || !Q.in(dto.getSoldToCodeList(), c.getSoldToCode())
                    || !underCodes(c.getHierarchyCodes(), dto.getHierarchyCodes())
                    || !Q.empty(dto.getHierarchyChainCodes()) && !underChains(c.getHierarchyCodes(), dto.getHierarchyChainCodes())) {
                continue;
            }
            ActivityMetadataVO vo = new ActivityMetadataVO(c.getChannelCode(), stub.channelName(c.getChannelCode()));
            vo.setAccountGroupCode(c.getAccountGroupCode());
            vo.setAccountGroupName(groupName(c.getAccountGroupCode()));
            rows.putIfAbsent(c.getAccountGroupCode() + "|" + c.getChannelCode(), vo);
        }
        return Result.ofSuccess(new ArrayList<>(rows.values()));
    }

    @PostMapping("/client/customer/queryGroup")
    public Result<PageResult<AccountGroupVO>> queryPageList(@RequestBody AccountQueryDTO dto) {
        List<AccountGroupVO> rows = stub.getData().getAccountGroups().stream()
                .filter(g -> dto.getStatus() == null || groupCustomers(g.getAccountGroupCode()).stream().anyMatch(c -> c.getStatus() == dto.getStatus()))
                .map(this::groupVO).toList();
        return Result.ofSuccess(Q.page(rows, dto.getCurrent(), dto.getPageSize()));
    }

    @PostMapping("/client/customer/queryAccountGroupByCodes")
    public Result<List<AccountGroupVO>> queryAccountGroupByCodes(@RequestBody(required = false) List<String> accountGroupCodes) {
        return Result.ofSuccess(stub.getData().getAccountGroups().stream()
                .filter(g -> accountGroupCodes != null && accountGroupCodes.contains(g.getAccountGroupCode())).map(this::groupVO).toList());
    }

    /** The mappings of the groups the sold-to belongs to (all mappings when no sold-to is given). */
    @PostMapping("/client/customer/queryCustomerMappingList")
    public Result<List<CustomerMappingVO>> customerMappingList(@RequestBody CustomerMappingQueryDTO dto) {
        List<CustomerMappingVO> all = stub.getData().getCustomerMappings();
        if (Q.blank(dto.getSoldToCode())) {
            return Result.ofSuccess(Q.copyAll(all));
        }
        Set<String> groups = all.stream().filter(m -> dto.getSoldToCode().equals(m.getSoldToCode()))
                .map(CustomerMappingVO::getGroupCode).collect(Collectors.toSet());
        return Result.ofSuccess(Q.copyAll(all.stream().filter(m -> groups.contains(m.getGroupCode())).toList()));
    }

    /** Main customers of each group: sold-to code → group code. */
    @PostMapping("/client/customer/queryMainCustomerMappingList")
    public Result<Map<String, String>> queryMainCustomerMappingList() {
        Map<String, String> map = new LinkedHashMap<>();
        stub.getData().getCustomerMappings().stream().filter(m -> "Y".equals(m.getMainCustomer()))
                .forEach(m -> map.put(m.getSoldToCode(), m.getGroupCode()));
        return Result.ofSuccess(map);
    }

    /** The chains (account groups) whose stores the dealer supplies. */
    @PostMapping("/customerStore/chainDealerOptions")
    public Result<PageResult<CommonVO>> chainDealerOptions(@RequestBody CustomerStoreQueryDTO dto) {
        List<CommonVO> rows = stub.getData().getStores().stream()
                .filter(s -> s.getAccountGroupCode() != null && Q.eq(dto.getSoldToCode(), s.getDistributorCode()))
                .map(StoreVO::getAccountGroupCode).distinct()
                .map(code -> new CommonVO(code, groupName(code))).toList();
        return Result.ofSuccess(Q.page(rows, dto.getCurrent(), dto.getPageSize()));
    }

    // ------------------------------------------------------------------ store, vendor, ship-to

    private boolean storeUnder(StoreVO s, String hierarchyCode) {
        return Q.blank(hierarchyCode) || underCodes(stub.customerHierarchy(s.getDistributorCode()), List.of(hierarchyCode));
    }

    @PostMapping("/client/store/list")
    public Result<PageResult<StoreVO>> storeList(@RequestBody StoreQueryDTO dto) {
        List<StoreVO> rows = stub.getData().getStores().stream()
                .filter(s -> Q.eq(dto.getStoreCode(), s.getStoreCode()) && Q.in(dto.getStoreCodes(), s.getStoreCode())
                        && Q.like(dto.getStoreLocalName(), s.getStoreLocalName(), s.getStoreCode())
                        && Q.eq(dto.getStoreCharacter(), s.getStoreCharacter()) && Q.in(dto.getChannelCode(), s.getChannelCode())
                        && Q.eq(dto.getSupplyType(), s.getSupplyType()) && Q.eq(dto.getKeyAccount(), s.getKeyAccount())
                        && Q.eq(dto.getGeoCode1(), s.getGeoCode1()) && Q.eq(dto.getGeoCode2(), s.getGeoCode2())
                        && Q.eq(dto.getGeoCode3(), s.getGeoCode3()) && Q.eq(dto.getGeoCode4(), s.getGeoCode4())
                        && Q.eq(dto.getOwner(), s.getOwner()) && Q.eq(dto.getStatus(), s.getStatus())
                        && Q.eq(dto.getStoreSubTypeCode(), s.getStoreSubTypeCode()) && Q.eq(dto.getStoreTypeCode(), s.getStoreTypeCode())
                        && Q.eq(dto.getAccountGroupCode(), s.getAccountGroupCode()) && Q.in(dto.getAccountGroupCodes(), s.getAccountGroupCode())
                        && Q.eq(dto.getDistributorCode(), s.getDistributorCode()) && Q.in(dto.getDistributorCodes(), s.getDistributorCode())
                        && Q.eq(dto.getRetailAttribute(), s.getRetailAttribute()) && Q.in(dto.getRetailAttributeList(), s.getRetailAttribute())
                        && Q.eq(dto.getCityLevel(), s.getCityLevel()) && Q.in(dto.getCityLevelList(), s.getCityLevel())
                        && Q.eq(dto.getAreaLevel(), s.getAreaLevel()) && Q.in(dto.getAreaLevelList(), s.getAreaLevel())
                        && Q.eq(dto.getLocationAttribute(), s.getLocationAttribute()) && Q.in(dto.getLocationAttributeList(), s.getLocationAttribute())
                        && Q.in(dto.getCreditCodes(), s.getCreditCode()) && storeUnder(s, dto.getHierarchyCode())
                        && Q.in(dto.getBusinessZoneIdList(), s.getBusinessZoneId()))
                .map(s -> storeVO(s, Boolean.TRUE.equals(dto.getWithCustomer()))).toList();
        return Result.ofSuccess(Q.page(rows, dto.getCurrent(), dto.getPageSize()));
    }

    private StoreVO storeVO(StoreVO s, boolean withCustomer) {
        StoreVO vo = Q.copy(s);
        if (withCustomer && s.getDistributorCode() != null) {
            vo.setCustomerVOS(List.of(new CommonVO(s.getDistributorCode(), s.getDistributorName())));
        }
        return vo;
    }

    @PostMapping("/client/store/queryStoreByCodes")
    public Result<List<StoreVO>> queryStoreByCodes(@RequestBody(required = false) List<String> storeCodes) {
        return Result.ofSuccess(stub.getData().getStores().stream()
                .filter(s -> storeCodes != null && storeCodes.contains(s.getStoreCode())).map(s -> storeVO(s, true)).toList());
    }

    @PostMapping("/client/store/queryStoreNameByCodes")
    public Result<List<StoreVO>> queryStoreNameByCodes(@RequestBody(required = false) List<String> storeCodes) {
        return Result.ofSuccess(stub.getData().getStores().stream()
                .filter(s -> storeCodes != null && storeCodes.contains(s.getStoreCode())).map(s -> {
                    StoreVO vo = new StoreVO();
                    vo.setStoreCode(s.getStoreCode());
                    vo.setStoreLocalName(s.getStoreLocalName());
                    return vo;
                }).toList());
    }

    @PostMapping("/client/vendor/list")
    public Result<PageResult<VendorVO>> queryVendorList(@RequestBody VendorDTO dto) {
        List<VendorVO> rows = stub.getData().getVendors().stream()
                .filter(v -> Q.like(dto.getVendorCode(), v.getVendorCode()) && Q.like(dto.getVendorName(), v.getVendorName())
                        && Q.eq(dto.getVendorType(), v.getVendorType()) && Q.eq(dto.getCustomerCode(), v.getCustomerCode())
                        && Q.like(dto.getCustomerName(), v.getCustomerName()) && Q.like(dto.getBankName(), v.getBankName())
                        && Q.eq(dto.getStatus(), v.getStatus()) && Q.in(dto.getVendorCodes(), v.getVendorCode())
                        && (dto.getBusinessZoneId() == null || Objects.equals(dto.getBusinessZoneId(), v.getBusinessZoneId()))
                        && Q.in(dto.getBusinessZoneIdList(), v.getBusinessZoneId()))
                .map(Q::copy).toList();
        return Result.ofSuccess(Q.page(rows, dto.getCurrent(), dto.getPageSize()));
    }

    @PostMapping("/client/vendor/queryVendorByVendorCodes")
    public Result<List<VendorVO>> queryVendorByVendorCodes(@RequestParam(value = "vendorCodes", required = false) List<String> vendorCodes) {
        return Result.ofSuccess(Q.copyAll(stub.getData().getVendors().stream()
                .filter(v -> vendorCodes != null && vendorCodes.contains(v.getVendorCode())).toList()));
    }

    @PostMapping("/client/ship/queryShipTo")
    public Result<PageResult<ShipVO>> queryShipList(@RequestBody ShipQueryDTO dto) {
        List<ShipVO> rows = stub.getData().getShipTos().stream()
                .filter(s -> Q.in(dto.getShipToCodes(), s.getShipToCode()) && Q.eq(dto.getStatus(), s.getStatus())
                        && Q.in(dto.getBusinessZoneIdList(), s.getBusinessZoneId()))
                .map(s -> {
                    ShipVO vo = Q.copy(s);
                    vo.setCustomers(List.of(new CommonVO(s.getSoldToCode(), s.getSoldToName())));
                    return vo;
                }).toList();
        return Result.ofSuccess(Q.page(rows, dto.getCurrent(), dto.getPageSize()));
    }
}
