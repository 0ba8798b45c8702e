/*
 * Declares a Spring Cloud OpenFeign client for material-related reads from the datacenter service.
 * It covers materials and order (barcode) materials, brand and category trees, material series,
 * tags, and a channel parent lookup. Each method maps to one HTTP request with no local logic or
 * shared state, so calls can be made in any order. Filters travel either as a JSON body DTO for
 * the paged and structured queries, or as query parameters, where list arguments become repeated
 * keys. Paged endpoints return PageResult inside Result; the others return lists, a map or a
 * single VO.
 */
package com.renrelin.sip.dataCenter.client;

import com.renrelin.sip.dataCenter.dto.BrandQueryDTO;
import com.renrelin.sip.dataCenter.dto.CategoryQueryDTO;
import com.renrelin.sip.dataCenter.dto.ExtentLevelQueryDTO;
import com.renrelin.sip.dataCenter.dto.MaterialGetDTO;
import com.renrelin.sip.dataCenter.dto.MaterialPriceQueryDTO;
import com.renrelin.sip.dataCenter.dto.MaterialQueryDTO;
import com.renrelin.sip.dataCenter.dto.MaterialTagScopeDTO;
import com.renrelin.sip.dataCenter.dto.OrderMaterialQueryDTO;
import com.renrelin.sip.dataCenter.dto.SfaSkuQueryDTO;
import com.renrelin.sip.dataCenter.vo.ActivityMaterialVO;
import com.renrelin.sip.dataCenter.vo.BrandVO;
import com.renrelin.sip.dataCenter.vo.BudgetViewDimensionMetadataDetailVO;
import com.renrelin.sip.dataCenter.vo.CategoryVO;
import com.renrelin.sip.dataCenter.vo.ChannelVO;
import com.renrelin.sip.dataCenter.vo.CommonVO;
import com.renrelin.sip.dataCenter.vo.MaterialTagScopeVO;
import com.renrelin.sip.dataCenter.vo.MaterialVO;
import com.renrelin.sip.dataCenter.vo.OrderMaterialVO;
import com.renrelin.sip.dataCenter.vo.SfaSkuVO;
import com.renrelin.sip.dataCenter.vo.TagMaterialVO;
import com.renrelin.sip.model.Result;
import com.renrelin.sip.vo.PageResult;

import java.util.List;
import java.util.Map;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * 物料相关feign接口
 */
@FeignClient(value = "datacenter", contextId = "materialRelatedClient")
public interface MaterialRelatedClient {

    /**
     * GET with five optional filters, all in the query string. Null arguments are left out, and
     * each list expands to repeated keys. For example, brandCodes of B1 and B2 with skuQuery x
     * sends brandCodes=B1&brandCodes=B2&skuQuery=x.
     */
    @GetMapping(value = "client/material/activityMetadata")
    Result<List<ActivityMaterialVO>> getMaterialData(@RequestParam(required = false, name = "brandCodes") List<String> brandCodes,
                                                    @RequestParam(required = false, name = "categoryCodes")  List<String> categoryCodes,
                                                    @RequestParam(required = false, name = "skuQuery")  String skuQuery,
                                                    @RequestParam(required = false, name = "skuCodes") List<String> skuCodes,
                                                    @RequestParam(required = false, name = "skuGroupCodes") List<String> skuGroupCodes);

    /**
     * Paged material search: MaterialQueryDTO is serialized as the JSON body, and the reply is a
     * single page wrapped in PageResult. Reading further matches means repeating the call for
     * later pages.
     */
    @PostMapping(value = "/client/material/list")
    Result<PageResult<MaterialVO>> materialList(@RequestBody MaterialQueryDTO materialQuery);


    /**
     * 查询物料标签
     *
     * @param tagNameList 标签名称列表
     * @param tagType     标签类型
     * @return 物料列表（活动标签没有根据渠道进行区分，全部列出 ，
     * 返回对象属性也暂且用物料对象返回，以兼容以前的处理逻辑）
     */
    @PostMapping("/client/material/selectMaterialDataByTag")
    Result<List<MaterialVO>> selectMaterialDataByTag(@RequestParam(required = false, value = "tagNameList") List<String> tagNameList, @RequestParam(required = false, value = "tagType") String tagType);

    /**
     * 根据编码查询物料
     * @param materialGetDTO
     * @return
     */
    @PostMapping(value = "/client/material/get")
    Result<List<MaterialVO>> getMaterial(@RequestBody MaterialGetDTO materialGetDTO);

    /**
     * POST that carries its optional series code list in the query string, not the body, and
     * returns CommonVO lists keyed by String. A null list omits the parameter entirely.
     */
    @PostMapping("client/material/activityMetadataDimension")
    Result<Map<String,List<CommonVO>>> activityMetadataDimension(@RequestParam(value = "materialSeriesCodeList",required = false ) List<String> materialSeriesCodeList);

    /**
     * Parameterless GET for the brand tree. To expand one node or filter, use extentLevelBrand and
     * queryBrand below, which take a request body instead.
     */
    @GetMapping(value = "/brand/tree")
    Result<List<BrandVO>> getBrandTree();

    /**
     * 获取层级
     *
     * @return
     */
    @GetMapping(value = "/client/brand/level/all")
    Result<List<Integer>> brandLevelAll();

    /**
     * 根据节点展开
     *
     * @param extentLevelQueryDTO
     * @return
     */
    @PostMapping("/client/brand/level/extent")
    Result<List<BrandVO>> extentLevelBrand(@RequestBody ExtentLevelQueryDTO extentLevelQueryDTO);

    /**
     * 查询品牌树
     *
     * @param brandQueryDTO
     * @return
     */
    @PostMapping("/client/brand/query")
    Result<List<BrandVO>> queryBrand(@RequestBody BrandQueryDTO brandQueryDTO);

    /**
     * 根据id查询
     *
     * @param id
     * @return
     */
    @GetMapping("/client/brand/byId/tree")
    Result<BrandVO> byBrandTree(@RequestParam(name = "id") Long id);


    /**
     * Parameterless GET for the category tree, the counterpart of getBrandTree. Node expansion and
     * filtered lookups go through extentLevelCategory and queryCategory.
     */
    @GetMapping(value = "/category/tree")
    Result<List<CategoryVO>> getCategoryTree();

    /**
     * 获取层级
     *
     * @return
     */
    @GetMapping(value = "/client/category/level/all")
    Result<List<Integer>> categoryLevel();

    /**
     * 根据节点展开
     *
     * @param extentLevelQueryDTO
     * @return
     */
    @PostMapping("/client/category/level/extent")
    Result<List<CategoryVO>> extentLevelCategory(@RequestBody ExtentLevelQueryDTO extentLevelQueryDTO);

    /**
     * 查询品类树
     *
     * @param categoryQueryDTO
     * @return
     */
    @PostMapping("/client/category/query")
    Result<List<CategoryVO>> queryCategory(@RequestBody CategoryQueryDTO categoryQueryDTO);

    /**
     * 根据id查询
     *
     * @param id
     * @return
     */
    @GetMapping("/client/category/byId/tree")
    Result<CategoryVO> byCategoryTree(@RequestParam(name = "id") Long id);

    /**
     * POST with neither body nor parameters, so every call sends the identical request for the
     * list of BudgetViewDimensionMetadataDetailVO.
     */
    @PostMapping("/client/category/metadata")
    Result<List<BudgetViewDimensionMetadataDetailVO>> getBudgetViewDimensionMetadata();
    /**
     * 根据编码获取物料
     * @param codes
     * @return
     */
    @PostMapping("/client/material/queryListByCodes")
    Result<List<MaterialVO>> queryListByCodes(@RequestParam("codes") List<String> codes);

    /**
     * 查询条码物料
     * @param orderMaterialQueryDTO
     * @return
     */
    @PostMapping("/client/material/order/list")
    Result<PageResult<OrderMaterialVO>> queryListOfOrder(@RequestBody OrderMaterialQueryDTO orderMaterialQueryDTO);

    /**
     * Paged SKU query: SfaSkuQueryDTO goes as the JSON body, and one page of SfaSkuVO comes back
     * in PageResult.
     */
    @PostMapping("/client/material/sfaSku/list")
    Result<PageResult<SfaSkuVO>> querySfaSkuList(@RequestBody SfaSkuQueryDTO sfaSkuQueryDTO);


    /**
     * 根据编码列表获取条码列表
     *
     * @param codes 编码列表
     * @return 查询结果
     */
    @PostMapping("/client/material/order/list/byCodes")
    Result<List<OrderMaterialVO>> queryListByCodesOfOrder(@RequestParam("codes") List<String> codes);

    /**
     * 根据编码列表获取条码列表
     *
     * @param codes 编码列表
     * @return 查询结果
     */
    @PostMapping("/client/material/order/list/byCodes1")
    Result<PageResult<OrderMaterialVO>> queryListByCodesOfOrder1(@RequestParam(value = "seriesCode",required = false) String seriesCode,@RequestParam("codes") List<String> codes,@RequestParam(value = "search",required = false) String search,@RequestParam(value = "current",required = false)int current,@RequestParam(value = "pageSize",required = false)int pageSize);

    /**
     * 获取所有系列
     *
     * @return 查询结果
     */
    @GetMapping("/client/material/series/list")
    Result<List<CommonVO>> seriesList();



    /**
     * 根据系列code
     *
     * @return 查询结果
     */
    @PostMapping("/client/material/getMaterialSeries")
    Result<List<CommonVO>> getMaterialSeries(@RequestParam(value = "codes",required = false)List<String> codes);


    /**
     * 根据编码列表获取条码列表(不过滤状态)
     *
     * @param codes 编码列表
     * @return 查询结果
     */
    @PostMapping("/client/material/order/list/byCodes2")
    Result<List<OrderMaterialVO>> queryListByCodesOfOrder2(@RequestParam("codes") List<String> codes);

    /**
     * 获取父渠道
     *
     * @param code
     * @return
     */
    @GetMapping(value = "/client/channel/parent")
    Result<ChannelVO> getParentByCode(@RequestParam(value = "code") String code);

    /**
     * 根据条码平台物料code获取条码物料
     * @param materialPriceQueryDTO
     * @return
     */
    @PostMapping("/client/material/getDiscountMaterial")
    Result<List<MaterialVO>> getDiscountMaterial(@RequestBody MaterialPriceQueryDTO materialPriceQueryDTO);

    /**
     * 查询物料标签维度控制域
     * @param materialTagScopeDTO
     * @return
     */
    @PostMapping("/client/material/selectMaterialTagScope")
    Result<MaterialTagScopeVO> selectMaterialTagScope(@RequestBody MaterialTagScopeDTO materialTagScopeDTO);

    /**
     * Parameterless GET returning a list of TagMaterialVO. Unlike selectMaterialDataByTag, it
     * takes no tag names or tag type to narrow the result.
     */
    @GetMapping(value = "/client/material/getTagMaterial")
    Result<List<TagMaterialVO>> getTagMaterial();
}
