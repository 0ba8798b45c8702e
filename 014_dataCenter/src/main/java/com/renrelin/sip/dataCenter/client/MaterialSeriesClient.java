/*
 * Declares a Spring Cloud OpenFeign client that becomes a Spring bean; each method sends one HTTP
 * request to the service registered as datacenter and decodes the reply into the shared Result
 * wrapper. The calls cover the material series tree and its levels, products, categories, brands,
 * SKU groups, series, prices, tags and series scope. The methods share no state and need no call
 * order. List arguments under @RequestParam go out as repeated query keys, and optional ones left
 * null are dropped from the query. selectMaterialScopeData is overloaded: one form posts a
 * MaterialSeriesScopeDTO body, the other sends level and codes as query parameters.
 */
package com.renrelin.sip.dataCenter.client;

import com.renrelin.sip.base.entity.RecursiveQueryVO;
import com.renrelin.sip.dataCenter.dto.BudgetBrandListDTO;
import com.renrelin.sip.dataCenter.dto.ExtentLevelQueryDTO;
import com.renrelin.sip.dataCenter.dto.MaterialPriceQueryDTO;
import com.renrelin.sip.dataCenter.dto.MaterialSeriesScopeDTO;
import com.renrelin.sip.dataCenter.dto.SeriesQueryDTO;
import com.renrelin.sip.dataCenter.vo.ActivityMaterialVO;
import com.renrelin.sip.dataCenter.vo.BudgetBrandListVO;
import com.renrelin.sip.dataCenter.vo.BudgetViewDimensionMetadataDetailVO;
import com.renrelin.sip.dataCenter.vo.CommonTreeVO;
import com.renrelin.sip.dataCenter.vo.CommonVO;
import com.renrelin.sip.dataCenter.vo.GeneralVO;
import com.renrelin.sip.dataCenter.vo.MaterialPriceVO;
import com.renrelin.sip.dataCenter.vo.MaterialSeriesScopeVO;
import com.renrelin.sip.dataCenter.vo.MaterialSeriesVO;
import com.renrelin.sip.dataCenter.vo.TagVO;
import com.renrelin.sip.model.Result;
import com.renrelin.sip.vo.PageResult;

import io.swagger.v3.oas.annotations.Operation;

import java.util.List;
import java.util.Map;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * contextId gives this interface its own bean name and configuration, so it can share the
 * datacenter service name with the other clients in this package. Reusing another client's
 * contextId would make the two bean definitions collide.
 */
@FeignClient(name = "datacenter", contextId = "materialSeriesClient")
public interface MaterialSeriesClient {

    /**
     * 获取物料树
     *
     * @return
     */
    @GetMapping("/client/material/series/tree")
    Result<List<MaterialSeriesVO>> getTree();

    /**
     * 获取物料树的所有层级
     *
     * @return
     */
    @GetMapping("/client/material/series/level/all")
    Result<List<Integer>> seriesLevelAll();

    /**
     * 根据层级获取物料树
     *
     * @return
     */
    @PostMapping("/client/material/series/level/extent")
    Result<List<MaterialSeriesVO>> extentLevelMaterialSeries(@RequestBody ExtentLevelQueryDTO extentLevelQueryDTO);

    /**
     * 查询产品系列
     *
     * @return
     */
    @PostMapping("/client/material/series/query")
    Result<List<MaterialSeriesVO>> query(@RequestBody SeriesQueryDTO dto);

    /**
     * 查询产品系列, 只包含树结构
     *
     * @return
     */
    @GetMapping("/client/material/series/byId/tree")
    Result<MaterialSeriesVO> byMaterialSeriesTree(@RequestParam(name = "id")Long id);

    /**
     * Takes no arguments, so the server alone decides which budget-view dimension metadata comes
     * back. The response is a list of detail objects wrapped in Result.
     */
    @GetMapping("/client/material/series/metadata")
    Result<List<BudgetViewDimensionMetadataDetailVO>> getBudgetViewDimensionMetadata();

    /**
     * 查询产品无关系及对应节点的树
     *
     * @return
     */
    @GetMapping("/client/material/series/product")
    Result<List<GeneralVO>> getTreeProduct();

    /**
     * 获取所有产品及对应根父级
     *
     * @return
     */
    @PostMapping("/client/material/series/queryProductByMaterialCodesOrMaterialSeriesCodes")
    Result<List<GeneralVO>> queryProductByMaterialCodesOrMaterialSeriesCodes(
            @RequestParam(value = "materialCodes", required = false) List<String> materialCodes,
            @RequestParam(value = "MaterialSeriesCodes", required = false) List<String> materialSeriesCodes
    );

    /**
     * 根据产品系列Code，查询父节点编码，父节点所有子节点信息
     *
     * @return
     */
    @PostMapping("/client/material/series/getMaterialSeriesParentsByCodes")
    Result<List<MaterialSeriesVO>> getMaterialSeriesParentsByCodes(
            @RequestParam(value = "materialSeriesCodes", required = false) List<String> materialSeriesCodes
    );


    /**
     * 根据品牌Code，未选择品牌传空，查询品牌下产品信息
     *
     * @return
     */
    @GetMapping("/client/material/activityMetadata")
    Result<List<ActivityMaterialVO>> getMaterialData(@RequestParam(value = "brandCodes", required = false)List<String> brandCodes,
                                                     @RequestParam(value = "categoryCodes", required = false)List<String> categoryCodes,
                                                     @RequestParam(value = "skuQuery", required = false) String skuQuery,
                                                     @RequestParam(value = "skuCodes", required = false) List<String> skuCodes,
                                                     @RequestParam(value = "skuGroupCodes", required = false) List<String> skuGroupCodes);
    /**
     * 获取所有品类
     *
     * @return
     */
    @GetMapping("/client/material/series/allCategoryList")
    Result<List<CommonVO>> allCategoryList();

    /**
     * 获取所有品牌
     *
     * @return
     */
    @GetMapping("/client/material/series/allBrandList")
    Result<List<CommonVO>> allBrandList();

    /**
     * 根据产品系列维度条件查询数据
     *
     * @param  budgetBrandListDTO
     *
     * @return com.renrelin.sip.dataCenter.vo.BudgetBrandListVO
     */

    @PostMapping("/material/series/list")
    Result<PageResult<BudgetBrandListVO>> budgetBrandList(@RequestBody BudgetBrandListDTO budgetBrandListDTO);

    /**
     * 获取所有SKU组代码
     *
     * @return
     */
    @GetMapping("/client/material/series/allMaterialGroupList")
    Result<List<CommonVO>> allMaterialGroupList();

    /**
     * 查询品牌下的系列
     *
     * @return
     */
    @GetMapping("/client/material/series/allSeriesList")
    Result<List<CommonVO>> allSeriesList();

    /**
     * Although mapped as POST, both arguments travel as query parameters, not in a body. Either
     * may be null and is then left out. unNeedChildren is a String, so its meaning depends on how
     * the server reads the text. SettingRelatedClient.getCommonTreeList uses the same parameter
     * name and also returns CommonTreeVO.
     */
    @PostMapping("/client/material/series/getMaterialChildByCodes")
    Result<List<CommonTreeVO>> getMaterialChildByCodes(
            @RequestParam(value = "materialSeriesCodes", required = false) List<String> materialSeriesCodes,
            @RequestParam(value = "unNeedChildren", required = false) String unNeedChildren);

    /**
     * 查询全部产品
     *
     * @return
     */

    @GetMapping("/client/material/getallMaterial")
    Result<List<CommonVO>> getallMaterial();

    /**
     * Takes a single code but a list of levels, sent under the singular key level. The child
     * lookup below uses the plural keys codes and levels. These key names must match the server
     * exactly.
     */
    @GetMapping("/client/material/series/getParentDataByCodeAndLevel")
    Result<List<MaterialSeriesVO>> getParentDataByCodeAndLevel(@RequestParam(value = "code", required = false) String code,
                                                 @RequestParam(value = "level", required = false) List<Integer> level);

    /**
     * Accepts many codes at once, sent as repeated codes keys with repeated levels keys, and
     * returns MaterialSeriesVO rows for the children that match.
     */
    @GetMapping("/client/material/series/getChildDataByCodeAndLevel")
    Result<List<MaterialSeriesVO>> getChildDataByCodeAndLevel(@RequestParam(value = "codes", required = false) List<String> codes,
                                                @RequestParam(value = "levels", required = false) List<Integer> levels);
    /**
     * 查询产品价格
     *
     * @return
     */
    @GetMapping("/client/material/getMaterialPrice")
    Result<MaterialPriceVO> getMaterialPrice(@RequestBody MaterialPriceQueryDTO dto);

    /**
     * Returns the shared RecursiveQueryVO type, not MaterialSeriesVO. It has the same parameter
     * shape as ProjectThemeClient.getParentCodeByLevel, and its lists are sent as query keys even
     * though the call is a POST.
     */
    @PostMapping("/client/material/series/getParentCodeByLevel")
    Result<List<RecursiveQueryVO>> getParentCodeByLevel(@RequestParam(value = "codes", required = false) List<String> codes,
                                                            @RequestParam(value = "levels", required = false) List<Integer> levels);

    /**
     * 获取所有tag类型产品信息
     *
     * @return
     */
    @GetMapping("/client/material/getTagByTagType")
    Result<List<TagVO>> getTagByTagType(@RequestParam(value = "tagType", required = false) String tagType);

    /**
     * 产品系列远程调用查询产品系列Tab
     *
     * @return
     */
    @GetMapping("/client/material/series/selectMaterialScopeTab")
    Result<List<CommonVO>> selectMaterialScopeTab();

    /**
     * 产品系列远程调用带入其他产品系列查询产品系列的数据
     * @param  materialSeriesScopeDTO
     * @return
     */
    @PostMapping("/client/material/series/selectMaterialSeriesScope")
    Result<List<MaterialSeriesScopeVO>> selectMaterialScopeData(@RequestBody MaterialSeriesScopeDTO materialSeriesScopeDTO);

    /**
     * 产品系列远程调用带入其他产品系列查询产品系列的数据
     * @return
     */
    @PostMapping("/client/material/series/selectMaterialSeriesScopeList")
    Result<List<MaterialSeriesScopeVO>> selectMaterialScopeData(@RequestParam("level") String level , @RequestParam(value = "codes",required = false)List<String> codes);

    /**
     * 根据level和codes查询产品系列链路
     * @return
     */
    @PostMapping("/client/material/series/selectMaterialSeriesLink")
    @Operation(summary = "根据level和codes查询产品系列链路")
    Result<Map<String, MaterialSeriesScopeVO>> selectMaterialSeriesLink(
            @RequestParam("level") String level,
            @RequestParam("codes") List<String> codes
    );
}
