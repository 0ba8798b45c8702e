/*
 * Declares a Spring Cloud OpenFeign client that turns each method call into one HTTP request to
 * the service registered as "datacenter", covering organization hierarchy, channel, customer,
 * account group, store, vendor and ship lookups. Every method returns the Result wrapper, so
 * callers must unwrap it and check it themselves. The interface holds no state, and none of its
 * methods calls another, so the declarations impose no order of calls. The contextId keeps this
 * client's Feign configuration separate from other clients that target the same "datacenter"
 * service, such as the map client declared alongside it. Arguments marked @RequestParam go into
 * the query string under the annotation's name, even on POST mappings, while @RequestBody
 * arguments are serialized as the request body.
 */
package com.renrelin.sip.dataCenter.client;

import com.renrelin.sip.base.entity.RecursiveQueryVO;
import com.renrelin.sip.dataCenter.dto.AccountGroupDataQueryDTO;
import com.renrelin.sip.dataCenter.dto.AccountQueryDTO;
import com.renrelin.sip.dataCenter.dto.ChannelQueryDTO;
import com.renrelin.sip.dataCenter.dto.CustomerCspDetailQueryDTO;
import com.renrelin.sip.dataCenter.dto.CustomerMappingQueryDTO;
import com.renrelin.sip.dataCenter.dto.CustomerQueryDTO;
import com.renrelin.sip.dataCenter.dto.CustomerQueryForPaymentDTO;
import com.renrelin.sip.dataCenter.dto.CustomerSelectDTO;
import com.renrelin.sip.dataCenter.dto.CustomerStoreQueryDTO;
import com.renrelin.sip.dataCenter.dto.DistributorDataQueryDTO;
import com.renrelin.sip.dataCenter.dto.ExtentLevelQueryDTO;
import com.renrelin.sip.dataCenter.dto.HierarchyQueryDTO;
import com.renrelin.sip.dataCenter.dto.SfaStoreUseQueryDTO;
import com.renrelin.sip.dataCenter.dto.ShipQueryDTO;
import com.renrelin.sip.dataCenter.dto.StoreCustomerQueryDTO;
import com.renrelin.sip.dataCenter.dto.StoreQueryDTO;
import com.renrelin.sip.dataCenter.dto.VendorDTO;
import com.renrelin.sip.dataCenter.vo.AccountGroupVO;
import com.renrelin.sip.dataCenter.vo.ActivityMetadataVO;
import com.renrelin.sip.dataCenter.vo.ChannelVO;
import com.renrelin.sip.dataCenter.vo.CommonTreeVO;
import com.renrelin.sip.dataCenter.vo.CommonVO;
import com.renrelin.sip.dataCenter.vo.CustomerCspDetailVO;
import com.renrelin.sip.dataCenter.vo.CustomerExpenseDetailVO;
import com.renrelin.sip.dataCenter.vo.CustomerMappingVO;
import com.renrelin.sip.dataCenter.vo.CustomerVO;
import com.renrelin.sip.dataCenter.vo.HierarchyAdMapVo;
import com.renrelin.sip.dataCenter.vo.HierarchyBuListVO;
import com.renrelin.sip.dataCenter.vo.HierarchyParentCodesVO;
import com.renrelin.sip.dataCenter.vo.HierarchyVO;
import com.renrelin.sip.dataCenter.vo.SfaDistributorStockVO;
import com.renrelin.sip.dataCenter.vo.ShipVO;
import com.renrelin.sip.dataCenter.vo.SoldToTypeAndAccountGroupTypeVo;
import com.renrelin.sip.dataCenter.vo.StoreCustomerVO;
import com.renrelin.sip.dataCenter.vo.StoreVO;
import com.renrelin.sip.dataCenter.vo.VendorVO;
import com.renrelin.sip.model.Result;
import com.renrelin.sip.vo.PageResult;

import io.swagger.v3.oas.annotations.Operation;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * 客户相关操作client
 *
 */
@FeignClient(value = "datacenter", contextId = "customerRelatedClient")
public interface CustomerRelatedClient {
    /**
     * 根据部门类型查询用户树（不带BU层级）并根据业务功能类型过滤不需要展示的节点
     * @param functionCode 业务功能类型
     */
    @GetMapping(value = "/hierarchy/tree")
    Result<List<HierarchyVO>> getHierarchyTree(@RequestParam("funCode") String functionCode);
    /**
     * 查询管理地图全量组织
     *
     */
    @GetMapping("/client/hierarchy/all")
    Result<List<HierarchyVO>> getHierarchyAll();

    /**
     * 根据组织层级/区域维度查询组织
     */
    @GetMapping("/client/hierarchy/area/{level}")
    Result<List<HierarchyVO>> listArea(@PathVariable("level") Integer level);

    /**
     * 查询管理地图组织层级
     *
     */
    @GetMapping("/client/hierarchy/level/all")
    Result<List<Integer>> listLevel();

    /**
     * 搜索管理地图
     *
     * @param hierarchyQueryDTO 筛选条件
     * @return 返回组织信息集合
     */
    @PostMapping("/client/hierarchy/query")
    Result<List<HierarchyVO>> queryHierarchyList(@RequestBody HierarchyQueryDTO hierarchyQueryDTO);

    /**
     * 根据组织CODE查询组织
     *
     */
    @PostMapping("/client/hierarchy/getHierarchyByCodes")
    Result<List<HierarchyVO>> getHierarchyByCodes(@RequestBody List<String> codes);

    /**
     * 根据组织CODE查询指定组织类型的值
     */
    @PostMapping("/client/hierarchy/getHierarchyByCodesAndFunctionCode")
    Result<List<HierarchyVO>> getHierarchyByCodesAndFunctionCode(@RequestParam(value = "codes", required = false) List<String> codes,
        @RequestParam(value = "functionCode", required = false) String functionCode);

    /**
     * 根据组织CODE查询它下面的所有下级code
     * @param parentCodes 父组织的code
     * @return 父组织的code下面的所有下级code
     */
    @PostMapping("/client/hierarchy/queryChildCodesByParentCodes")
    Result<List<String>> queryChildCodesByParentCodes(@RequestBody List<String> parentCodes);


    /**
     * 根据父组织的hierarchyId和层级查询所有的子节点的code(包括自己)
     *
     */
    @PostMapping("/client/hierarchy/getChildCodeList")
    Result<List<String>> getChildCodeList(@RequestParam("hierarchyIds") List<Long> hierarchyIds, @RequestParam(value = "levels", required = false) List<Integer> levels);

    /**
     * 根据父组织的hierarchyId和层级查询所有的子节点(包括自己)
     *
     */
    @PostMapping("/client/hierarchy/getChildListByParentId")
    Result<List<HierarchyVO>> getChildListByParentId(@RequestParam("hierarchyIds") List<Long> hierarchyIds,@RequestParam(value = "levels", required = false) List<Integer> levels);

    /**
     * 根据组织ID查询组织
     */
    @PostMapping("/client/hierarchy/getHierarchyByIds")
    Result<List<HierarchyVO>> getHierarchyByIds(@RequestParam("hierarchyIds") List<Long> hierarchyIds);

    /**
     * 查询当前部门信息以及所有下级的树状对象
     *
     * @param code 部门code
     */
    @GetMapping("/client/hierarchy/byId/tree")
    Result<HierarchyVO>  byHierarchyTree(@RequestParam(name = "code") String code);

    /**
     * 查询组织code向上的组织map
     *
     */
    @PostMapping("/client/hierarchy/getParentsByCode")
    Result<List<HierarchyParentCodesVO>> getParentsByCode(@RequestParam("codes") List<String> codes);

    @PostMapping("/client/hierarchy/queryHierarchyByAdCode")
    Result<HierarchyAdMapVo> queryHierarchyByAdCode(@RequestParam("mapCode") String code);

    /**
     * 管理地图下拉框
     *
     */
    @PostMapping("/client/hierarchy/hierarchySelectList")
    Result<List<HierarchyVO>> hierarchySelectList(@RequestBody CustomerSelectDTO selectDTO);

    /**
     * 根据codes 获取下级组织list 并且全字段
     *
     */
    @PostMapping("/client/hierarchy/getHierarchyVOChildList")
    Result<List<HierarchyVO>> getHierarchyVOChildList(@RequestParam("hierarchyCodes") List<String> hierarchyCodes,
                                                      @RequestParam(value = "levels", required = false) List<Integer> levels);

    /**
     * 根据codes和状态 获取下级组织list 并且全字段
     *
     */
    @PostMapping("/client/hierarchy/getHierarchyVOChildListByStatus")
    Result<List<HierarchyVO>>  getHierarchyVOChildListByStatus(@RequestParam(value = "hierarchyCodes",required = false) List<String> hierarchyCodes,
                                                              @RequestParam(value = "levels", required = false) List<Integer> levels,
                                                              @RequestParam(value = "status", required = false) String status);

    /**
     * 根据code 获取 上级 业务单元 业务子单元 部门 区域均可
     */
    @PostMapping("/client/hierarchy/getHierarchyParentList")
    Result<List<HierarchyVO>> getHierarchyParentList(@RequestParam("hierarchyCode")String hierarchyCode,
                                                     @RequestParam(value = "levels", required = false)List<Integer> levels);

    /**
     * 根据组织code和需求层级，返回对应的值
     */
    @PostMapping("/client/hierarchy/getParentCodeByLevel")
    Result<List<RecursiveQueryVO>> getParentCodeByLevel(@RequestParam("hierarchyCodes")List<String> hierarchyCodes,
                                                        @RequestParam(value = "levels",required = false)List<Integer> levels);
    /**
     * 管理地图树形结构
     */
    @PostMapping("/client/hierarchy/getHierarchyVOChildTree")
    Result<List<HierarchyVO>> getHierarchyVOChildTree(@RequestParam(value = "hierarchyCodes",required = false) List<String> hierarchyCodes,
                                                      @RequestParam(value = "levels",required = false)List<Integer> levels);

    /**
     * 根据level,code查询组织树形列表
     */
    @Operation(summary = "根据level,code查询组织树形列表,level向上")
    @PostMapping("/client/hierarchy/queryUpTreeByLevelAndCode")
    Result<List<HierarchyVO>> queryUpTreeByLevelAndCode(@RequestParam(value = "hierarchyCodes",required = false) List<String> hierarchyCodes,
                                                        @RequestParam(value = "level",required = false)Integer level);

    /**
     * 根据组织code批量获取对应的父级组织编码-兼容矩阵口径
     */
    @PostMapping("/client/hierarchy/getParentCodesByChildCodes")
    Result<Map<String, List<String>>> getParentCodesByChildCode(@RequestParam("childCodes") List<String> childCodes);

    /**
     * 根据level,code查询渠道树形列表
     *
     */
    @PostMapping("/client/channel/level/extent")
    Result<List<ChannelVO>> extentLevelChannel(@RequestBody ExtentLevelQueryDTO extentLevelQueryDTO);

    /**
     * 根据code查询渠道名字的map
     *
     */
    @GetMapping("/client/channel/codeName")
    Result<Map<String,String>> getCodeNameByCodes(@RequestParam(required = false,name = "codes") List<String> codes);

    /**
     * 获取渠道树
     * @param channelQueryDTO 查询条件
     */
    @PostMapping("/client/channel/query")
    Result<List<ChannelVO>> queryChannel(@RequestBody ChannelQueryDTO channelQueryDTO);

    /**
     * 查询当前渠道信息以及所有下级的树状对象
     *
     */
    @GetMapping("/client/channel/byId/tree")
    Result<ChannelVO> byChannelTree(@RequestParam(name="id") Long id);


    /**
     * 通过渠道code列表获取渠道树结构
     *
     */
    @PostMapping("/client/channel/getChannelTreeByCodes")
    Result<List<ChannelVO>> getChannelTreeByCodes(@RequestParam("codes") List<String> codes);

    /**
     * 渠道前端下拉框
     *
     */
    @PostMapping("/client/channel/channelSelectList")
    Result<List<ChannelVO>> channelSelectList(@RequestBody CustomerSelectDTO selectDTO);

    /**
     * 通过渠道code查询渠道全层级
     *
     */
    @PostMapping("/client/channel/getChannelParentsByCodes")
    Result<List<ChannelVO>> getChannelParentsByCodes(@RequestParam(value = "channelCodes", required = false) List<String> channelCodes);

    /**
     * 确保distributorCode已放入
     * @param queryDTO : 参数
     * @return : 返回
     */
    @Operation(summary = "活动使用数据")
    @PostMapping("/client/customer/distributorData")
    Result<List<ActivityMetadataVO>> distributorData(@RequestBody DistributorDataQueryDTO queryDTO);

    /**
     * 账户组
     * @param queryDTO : 参数
     * @return : 返回
     */
    @Operation(summary = "活动使用数据")
    @PostMapping("/client/customer/accountGroupData")
    Result<List<ActivityMetadataVO>> accountGroupData(@RequestBody AccountGroupDataQueryDTO queryDTO);


    /**
     * 获取经销商类型列表
     */
    @Operation(summary = "获取经销商类型列表")
    @GetMapping("/client/customer/distributorType")
    Result<List<CommonVO>> distributorType();

    /**
     * 根据soldToCodes查询名字的map
     * @param soldToCodes: 经销商code
     * @return: 返回经销商码和名字的map
     */
    @GetMapping("/client/customer/soldCodeMap")
    Result<Map<String,String>> getSoldToCodeNameMap(@RequestParam(required = false,name = "soldToCodes") List<String> soldToCodes);

    /**
     * 获取经销商客户列表
     *
     */
    @PostMapping("/client/customer/sfa/store/use")
    Result<List<CommonVO>> getStoreUseCustomer(@RequestBody SfaStoreUseQueryDTO customerQueryDTO);

    /**
     * 根据包含关键字的账户组code 和 账户组名称
     * @param accountGroupCodes 账户组code
     * @return  返回账户组码和名字的map
     */
    @GetMapping("/client/customer/accountMap")
    Result<Map<String,String>> getAccountGroupCodeNameMap(@RequestParam(required = false ,name = "accountGroupCode") List<String> accountGroupCodes);

    /**
     * 根据code获取组织code
     * @param soldToCode: 经销商code
     * @return: 返回组织code列表
     */
    @GetMapping("/client/customer/getHierarchyCodeByCustomer")
    Result<List<String>> getHierarchyCodeByCustomer(@RequestParam("soldToCode") String soldToCode);

    /**
     * Sends the Java parameter accountGroup under the query name "accountGroupCode". It returns a
     * single String, while the neighbouring getHierarchyCodeByCustomer returns a List of codes for
     * a sold-to code. Callers must not assume the two lookups have the same shape. Another method,
     * getHierarchyCodeListBySoldToCode, also takes a sold-to code, but it calls a different
     * endpoint and treats the parameter as optional.
     */
    @GetMapping("/client/customer/getHierarchyCodeByAccountGroup")
    Result<String> getHierarchyCodeByAccountGroup(@RequestParam("accountGroupCode") String accountGroup);

    /**
     * 厂商查询
     * @param vendorDTO : 参数
     * @return : 返回
     */
    @PostMapping("/client/customer/vendors")
    Result<List<VendorVO>> queryVendors(@RequestBody VendorDTO vendorDTO);

    /**
     * query customer
     * @param customerQueryDto :
     * @return : customerVo
     */
    @PostMapping("/client/customer/query")
    Result<List<CustomerVO>> queryCustomer(@RequestBody CustomerQueryDTO customerQueryDto);

    /**
     * query customer
     * 获取经销商数据
     * @param customerCodes : 客户编码集合
     * @return : customerVo
     */
    @PostMapping("/client/customer/queryCustomerByCode")
    Result<List<CustomerVO>> queryCustomerByCode(@RequestParam(name = "codes") List<String> customerCodes);

    /**
     * query customer
     * 根据SAP CODE查询账户信息和控制点和账户类型
     * @param customerCodes : 客户编码集合
     * @return : customerVo
     */
    @PostMapping("/client/customer/queryExpenseDetailCustomerBySapCodes")
    Result<List<CustomerExpenseDetailVO>> queryExpenseDetailCustomerBySapCodes(@RequestBody List<String> customerCodes);

    /**
     * query customer
     * 获取cspCode，cspId对应的经销商信息
     * @param customerQueryDto : 客户编码集合
     * @return : CustomerCspDetailVO
     */
    @PostMapping("/client/customer/queryCspCustomerDetail")
    Result<List<CustomerCspDetailVO>> queryCspCustomerDetail(@RequestBody List<CustomerCspDetailQueryDTO> customerQueryDto);

    /**
     * query customer
     * @param customerQueryDTO : 客户
     * @return : PageResult<CustomerVO>
     */
    @PostMapping("/client/customer/CustomerPageListForPayment")
    Result<PageResult<CustomerVO>> queryCustomerList(@RequestBody CustomerQueryForPaymentDTO customerQueryDTO);

    /**
     * query store
     * @param storeCodes : 门店编码集合
     * @return : list<StoreVO>
     */
    @PostMapping("/client/store/queryStoreByCodes")
    Result<List<StoreVO>> queryStoreByCodes(@RequestBody List<String> storeCodes);

    /**
     * Takes the same JSON list of store codes as queryStoreByCodes and returns the same
     * List<StoreVO> type, but calls a separate endpoint. The client cannot tell which StoreVO
     * fields are filled in, because the server decides that. Callers that switch between the two
     * methods should check which fields they read. An empty list is still sent as a body, so what
     * comes back for it depends on the server.
     */
    @PostMapping("/client/store/queryStoreNameByCodes")
    Result<List<StoreVO>> queryStoreNameByCodes(@RequestBody List<String> storeCodes);

    /**
     * query vendor
     * @param vendorCode : 供应商编码
     * @return : vendorVo
     */
    @GetMapping("/client/vendor/queryVendorByVendorCode")
    Result<VendorVO> queryVendorByVendorCode(@RequestParam("vendorCode") String vendorCode);

    /**
     * query vendor
     * @param vendorCodes : 供应商编码
     * @return : list<vendorVo>
     */
    @PostMapping("/client/vendor/queryVendorByVendorCodes")
    Result<List<VendorVO>> queryVendorByVendorCodes(@RequestParam("vendorCodes") List<String> vendorCodes);

    /**
     * query vendor list
     * @param vendorDTO : 厂商查询条件
     * @return : list<vendorVo>
     */
    @PostMapping("/client/vendor/list")
    Result<PageResult<VendorVO>> queryVendorList(@RequestBody VendorDTO vendorDTO);


    /**
     * query ship
     * @param shipToCode : 物流查询条件
     * @return : ship
     */
    @GetMapping("/client/ship/queryShipByShipToCode")
    Result<ShipVO> queryShipByShipToCode(@RequestParam("shipToCode") String shipToCode);

    /**
     * query ship
     * @param shipQueryDTO 物流
     * @return : ship
     */
    @PostMapping("/client/ship/queryShipTo")
    Result<PageResult<ShipVO>> queryShipList(@RequestBody ShipQueryDTO shipQueryDTO);

    /**
     * 根据组织获取经销商和账户组相关信息
     *
     */
    @GetMapping("/client/customer/getSoldToListAndAccountGroupList")
    Result<SoldToTypeAndAccountGroupTypeVo> getSoldToListAndAccountGroupList(@RequestParam(value="accountGroupCode",required = false) String accountGroupCode,
                                                                             @RequestParam(value="soldTo",required = false) String soldTo);

    /**
     * Mixes a required list and an optional string, and sends both in the query string of a POST
     * with no body. Each dept code goes into the URL under "deptCodes", so the URL grows with the
     * number of departments. soldToName is declared required = false, and when it is null it is
     * left out of the request, which leaves any filtering by name to the server's own defaults.
     */
    @PostMapping("/client/customer/sfa/getDistributorStockList")
    Result<List<SfaDistributorStockVO>> getDistributorStockList(@RequestParam("deptCodes") List<String> deptCodes,
                                                                @RequestParam(value = "soldToName", required = false) String soldToName);

    /**
     * 根据部门code查询管理地图code
     *
     */
    @PostMapping("/client/hierarchy/findHierarchyMapCodeByDept")
    Result<List<String>> findHierarchyMapCodeByDept(@RequestBody List<String> deptCodes);

    /**
     * 根据门店code查询正常门店
     *
     */
    @PostMapping("/store/queryNormalStoreByCodes")
    Result<List<StoreVO>> queryNormalStoreByCodes(@RequestBody Map<String, List<String>> storeCodes);

    /**
     * 门店列表
     *
     */
    @PostMapping("/client/store/list")
    Result<PageResult<StoreVO>> storeList(@RequestBody StoreQueryDTO dto);

    /**
     * 门店经销商关系列表
     *
     */
    @PostMapping("/client/store/pageList")
    @Operation(summary = "获取门店和经销商关系列表")
    Result<PageResult<StoreCustomerVO>> selectStoreCustomer(@RequestBody StoreCustomerQueryDTO dto);

    /**
     * 终端导入新增和更新门店（SFA）
     *
     */
    @PostMapping("/client/store/sfaSaveOrUpdate")
    Result<Boolean> sfaSaveOrUpdate(@RequestBody List<StoreVO> storeVOS);
    /**
     * 根据codes查询下级节点数据，树形结构返回
     *
     */
    @PostMapping("/client/channel/getChannelChildByCodes")
    Result<List<CommonTreeVO>> getChannelChildByCodes(@RequestParam(value = "channelCodes", required = false) List<String> channelCodes,
                                                      @RequestParam(value = "unNeedChildren", required = false)String unNeedChildren);

    /**
     *  根据经销商或者账户组code获取渠道
     *
     */
    @PostMapping("/client/customer/getChannel")
    Result<ChannelVO> getChannelByDistributorCodeOrAccountGroupCode(@RequestParam(value = "distributorCode", required = false) String distributorCode,
                                                                    @RequestParam(value = "accountGroupCode", required = false) String accountGroupCode);

    /**
     * 经销商元数据
     */
    @GetMapping("/client/customer/metadata")
    Result<List<CommonVO>> metadata();

    /**
     * 刷新经销商元数据缓存
     *
     * @return 经销商元数据缓存信息
     */
    @PostMapping("/client/customer/metadata/refresh")
    Result<List<CommonVO>> refreshMetadataCache();

    /**
     * 获取渠道树形结构
     */
    @GetMapping("/client/channel/tree")
    Result<List<ChannelVO>> tree();

    /**
     * 账户组查询
     *
     * @param queryDTO : 查询
     * @return : 账户组
     */
    @PostMapping("/client/customer/queryGroup")
    Result<PageResult<AccountGroupVO>> queryPageList(@RequestBody AccountQueryDTO queryDTO);

    /**
     * 根据账户组code查询账户组信息
     *
     * @param accountGroupCodes: 账户组code
     * @return : 账户组信息
     */
    @PostMapping("/client/customer/queryAccountGroupByCodes")
    Result<List<AccountGroupVO>> queryAccountGroupByCodes(@RequestBody List<String> accountGroupCodes);

    /**
     * 根据渠道code批量获取渠道信息
     */
    @GetMapping("/client/channel/getChannelListByCodes")
    Result<List<ChannelVO>> getChannelListByCodes(@RequestParam(value = "codes", required = false) List<String> codes);

    /**
     * 根据code及层级查询父数据
     */
    @GetMapping("/client/channel/getParentDataByCodeAndLevel")
    Result<List<ChannelVO>> getParentDataByCodeAndLevel(@RequestParam(value = "code", required = false) String code, @RequestParam(value = "level", required = false) List<Integer> level);

    /**
     * Works like getParentCodeByLevel for the organization hierarchy and returns the same
     * RecursiveQueryVO list type, but for channel codes. The Java parameter is named "code" even
     * though it is a list, and it is sent under the query name "codes". Both parameters are
     * optional, so a null list is dropped from the URL instead of being sent empty. Keep the
     * annotation names as they are when renaming the Java parameters.
     */
    @PostMapping("/client/channel/getChannelParentCodeByLevel")
    Result<List<RecursiveQueryVO>> getChannelParentCodeByLevel(@RequestParam(value = "codes", required = false) List<String> code, @RequestParam(value = "levels", required = false) List<Integer> levels);

    /**
     * 根据code及层级查询子数据
     */
    @GetMapping("/client/channel/getChildDataByCodeAndLevel")
    Result<List<ChannelVO>> getChildDataByCodeAndLevel(@RequestParam(value = "codes", required = false) List<String> codes, @RequestParam(value = "levels", required = false) List<Integer> levels);


    /**
     * 获取账户组类型
     * @param codes 账户组code
     */
    @GetMapping("/client/customer/getAccountGroupList")
    Result<List<CommonVO>> getAccountGroupList(@RequestParam(required = false,name = "codes") List<String> codes);

    /**
     * 查询经销商映射关系
     *
     */
    @PostMapping("/client/customer/queryCustomerMappingList")
    Result<List<CustomerMappingVO>> customerMappingList(@RequestBody CustomerMappingQueryDTO queryDTO);

    /**
     *
     * 查询经销商主经销商映射关系
     */
    @PostMapping("/client/customer/queryMainCustomerMappingList")
    Result<Map<String, String>> queryMainCustomerMappingList();

    /**
     * 根据名称或编码查询连锁经销商
     * @param customerStoreQueryDTO 查询条件
     */
    @PostMapping(value = {"/customerStore/chainDealerOptions"})
    Result<PageResult<CommonVO>> chainDealerOptions(@RequestBody CustomerStoreQueryDTO customerStoreQueryDTO);

    /**
     * 获取组织对应的bu
     */
    @Operation(summary = "获取组织对应的bu列表")
    @PostMapping("/client/hierarchy/queryBuListByDeptIds")
    Result<List<HierarchyBuListVO>> queryBuListByDeptIds(@RequestBody List<Long> deptIds);

    /**
     * 根据经销商查询所有的账户组
     * @param soldToCode 经销商code
     */
    @GetMapping("/client/customer/getAccountGroupCodeListBySoldToCode")
    Result<List<String>> getAccountGroupCodeListBySoldToCode(@RequestParam(value = "soldToCode", required = false) String soldToCode);

    /**
     * 根据账户组查询所有的经销商
     * @param accountGroupCode 账户组code
     */
    @GetMapping("/client/customer/getSoldToCodeListByAccountGroupCode")
    Result<List<String>> getSoldToCodeListByAccountGroupCode(@RequestParam(value = "accountGroupCode", required = false) String accountGroupCode);

    /**
     * Takes one optional sold-to code as a GET query parameter and returns a list of hierarchy
     * codes. It is the reverse of getSoldToCodeListByHierarchyCode, which follows. Because
     * required = false, a null code is left out of the request instead of being rejected on the
     * client side, so how a missing code is handled depends entirely on the server.
     */
    @GetMapping("/client/customer/getHierarchyCodeListBySoldToCode")
    Result<List<String>> getHierarchyCodeListBySoldToCode(@RequestParam(value = "soldToCode", required = false) String soldToCode);

    /**
     * Goes in the opposite direction from the previous method. Given one optional hierarchy code,
     * it returns the sold-to codes the server links to it. Both methods return plain string lists,
     * so the output of one can be fed straight back into the other, one element at a time, for a
     * round-trip check.
     */
    @GetMapping("/client/customer/getSoldToCodeListByHierarchyCode")
    Result<List<String>> getSoldToCodeListByHierarchyCode(@RequestParam(value = "hierarchyCode", required = false) String hierarchyCode);

    /**
     * Starts the group of four getHierarchyChainBy* methods, which differ only in their source
     * entity (budget owner, customer, account group, store). Each one sends a required list of
     * codes as repeated query parameters on a GET and returns a Map from String to List<String>.
     * The client declares no key scheme, so callers must not assume which strings the server uses
     * as keys. The URL length grows with the number of codes passed.
     */
    @GetMapping("/client/hierarchy/getHierarchyChainByBudgetOwner")
    Result<Map<String, List<String>>> getHierarchyChainByBudgetOwner(@RequestParam("budgetOwnerCodes") List<String> budgetOwnerCodes);

    /**
     * Uses the same request and response shape as the budget-owner variant, with sold-to codes
     * sent under "soldToCodes". The Java parameter name and the query name match here, so renaming
     * the Java parameter also means checking the annotation value, which must stay "soldToCodes"
     * for the endpoint to bind it.
     */
    @GetMapping("/client/hierarchy/getHierarchyChainByCustomer")
    Result<Map<String, List<String>>> getHierarchyChainByCustomer(@RequestParam("soldToCodes") List<String> soldToCodes);

    /**
     * Sends account group codes under "accountGroupCodes" and returns the same Map<String,
     * List<String>> shape as the other chain lookups. Because all four methods share one return
     * type, code that merges their results can treat the maps the same way, but keys coming from
     * different methods may overlap.
     */
    @GetMapping("/client/hierarchy/getHierarchyChainByAccountGroup")
    Result<Map<String, List<String>>> getHierarchyChainByAccountGroup(@RequestParam("accountGroupCodes") List<String> accountGroupCodes);

    /**
     * Completes the chain lookups, this time by store code. The strings in the returned lists have
     * the same type as the input of the four *ByHierarchyChain methods that follow, so chain
     * values read from any of these maps can be collected and passed to them to resolve related
     * budget owners, customers, account groups or stores.
     */
    @GetMapping("/client/hierarchy/getHierarchyChainByStore")
    Result<Map<String, List<String>>> getHierarchyChainByStore(@RequestParam("storeCodes") List<String> storeCodes);

    /**
     * Starts the reverse group: each *ByHierarchyChain method takes a required list of chain
     * strings as query parameters on a GET and returns a flat List<String>. The result gives no
     * per-chain grouping, so callers that need to know which chain produced a code must call once
     * per chain or rely on the forward methods' maps.
     */
    @GetMapping("/client/hierarchy/getBudgetOwnerByHierarchyChain")
    Result<List<String>> getBudgetOwnerByHierarchyChain(@RequestParam("hierarchyChains") List<String> hierarchyChains);

    /**
     * Returns the customer codes the server resolves for the given chains, in the same flat list
     * form as the budget-owner variant. A round trip through getHierarchyChainByCustomer and back
     * is not guaranteed to return the original input, because the server may match other customers
     * on the same chain.
     */
    @GetMapping("/client/hierarchy/getCustomerByHierarchyChain")
    Result<List<String>> getCustomerByHierarchyChain(@RequestParam("hierarchyChains") List<String> hierarchyChains);

    /**
     * Resolves account group codes for a list of hierarchy chains. The parameter name
     * "hierarchyChains" is shared by all four reverse lookups, so one helper can build the query
     * for each of them. Only the path changes from method to method.
     */
    @GetMapping("/client/hierarchy/getAccountGroupByHierarchyChain")
    Result<List<String>> getAccountGroupByHierarchyChain(@RequestParam("hierarchyChains") List<String> hierarchyChains);

    /**
     * Resolves store codes for a list of hierarchy chains and is the last of the reverse lookups.
     * As with the others, every chain string is placed in the URL, so a very long list makes the
     * GET request URL correspondingly long. Callers splitting large inputs into batches must merge
     * the flat result lists themselves.
     */
    @GetMapping("/client/hierarchy/getStoreByHierarchyChain")
    Result<List<String>> getStoreByHierarchyChain(@RequestParam("hierarchyChains") List<String> hierarchyChains);


    /**
     * 根据code查询组织上下级所有code
     */
    @Operation(summary = "根据code查询组织上下级所有code")
    @PostMapping("/client/hierarchy/queryHierarchyCodes")
    Result<Map<String, Set<String>>> queryHierarchyCodes(@RequestParam("hierarchyCodes") List<String> hierarchyCodes);
}
