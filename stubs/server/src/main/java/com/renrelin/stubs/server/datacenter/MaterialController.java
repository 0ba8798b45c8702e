// Stand-in for the datacenter server that is not part of this project: materials, material series and tags (MaterialRelatedClient, MaterialSeriesClient).
package com.renrelin.stubs.server.datacenter;

import com.renrelin.sip.base.entity.RecursiveQueryVO;
import com.renrelin.sip.dataCenter.dto.MaterialGetDTO;
import com.renrelin.sip.dataCenter.dto.MaterialPriceQueryDTO;
import com.renrelin.sip.dataCenter.dto.MaterialQueryDTO;
import com.renrelin.sip.dataCenter.dto.MaterialSeriesScopeDTO;
import com.renrelin.sip.dataCenter.dto.MaterialTagScopeDTO;
import com.renrelin.sip.dataCenter.dto.SeriesQueryDTO;
import com.renrelin.sip.dataCenter.enums.MaterialDimensionEnum;
import com.renrelin.sip.dataCenter.enums.MaterialScopeTabEnum;
import com.renrelin.sip.dataCenter.enums.MaterialTagEnum;
import com.renrelin.sip.dataCenter.vo.ActivityMaterialVO;
import com.renrelin.sip.dataCenter.vo.CommonVO;
import com.renrelin.sip.dataCenter.vo.GeneralVO;
import com.renrelin.sip.dataCenter.vo.MaterialSeriesScopeVO;
import com.renrelin.sip.dataCenter.vo.MaterialSeriesVO;
import com.renrelin.sip.dataCenter.vo.MaterialTagScopeVO;
import com.renrelin.sip.dataCenter.vo.MaterialTagVO;
import com.renrelin.sip.dataCenter.vo.MaterialVO;
import com.renrelin.sip.dataCenter.vo.TagMaterialVO;
import com.renrelin.sip.dataCenter.vo.TagVO;
import com.renrelin.sip.enums.BaseStatus;
import com.renrelin.sip.model.Result;
import com.renrelin.sip.vo.PageResult;
import com.renrelin.stubs.server.support.Q;
import com.renrelin.stubs.server.support.Stub;
import com.renrelin.stubs.server.support.Tree;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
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
 * Materials (SKU) hang under level-3 material series (1 brand, 2 category, 3 sub-category); tags group materials.
 */
@RestController
@RequiredArgsConstructor
public class MaterialController {

    private final Stub stub;

    private Tree<MaterialSeriesVO> ms() {
        return stub.getSeries();
    }

    private List<MaterialVO> materials() {
        return stub.getData().getMaterials();
    }

    private boolean enabled(MaterialVO m) {
        return m.getStatus() == null || m.getStatus() == BaseStatus.ENABLED;
    }

    private List<TagMaterialVO> tagLinks(String materialCode) {
        return stub.getData().getTagMaterials().stream().filter(t -> Objects.equals(t.getMaterialCode(), materialCode)).toList();
    }

    private TagVO tag(Long id) {
        return stub.getData().getTags().stream().filter(t -> Objects.equals(t.getId(), id)).findFirst().orElse(null);
    }

    /** A copy of the material with its tag names. */
    private MaterialVO vo(MaterialVO row) {
        MaterialVO vo = Q.copy(row);
        List<MaterialTagVO> tags = tagLinks(row.getMaterialCode()).stream().map(t -> {
            MaterialTagVO tag = new MaterialTagVO();
            tag.setTagName(t.getTagName());
            return tag;
        }).toList();
        vo.setTagNameList(tags);
        vo.setTagNameAll(tags.stream().map(MaterialTagVO::getTagName).collect(Collectors.joining(",")));
        return vo;
    }

    /** Series codes of the given series and everything below them. */
    private Set<String> seriesBelow(Collection<String> codes) {
        return ms().down(codes, null).stream().map(MaterialSeriesVO::getCode).collect(Collectors.toSet());
    }

    private boolean underSeries(MaterialVO m, Collection<String> seriesCodes) {
        return Q.empty(seriesCodes) || seriesBelow(seriesCodes).contains(m.getSeriesCode());
    }

    private boolean hasTag(MaterialVO m, String tagName, String tagType, Collection<Long> tagIds) {
        if (Q.blank(tagName) && Q.blank(tagType) && Q.empty(tagIds)) {
            return true;
        }
        return tagLinks(m.getMaterialCode()).stream().anyMatch(link -> {
            TagVO tag = tag(link.getTagId());
            return tag != null && Q.eq(tagName, tag.getTagName()) && Q.eq(tagType, tag.getTagType()) && Q.in(tagIds, tag.getId());
        });
    }

    // ------------------------------------------------------------------ materials

    @GetMapping("/client/material/activityMetadata")
    public Result<List<ActivityMaterialVO>> getMaterialData(@RequestParam(required = false, name = "brandCodes") List<String> brandCodes,
                                                            @RequestParam(required = false, name = "categoryCodes") List<String> categoryCodes,
                                                            @RequestParam(required = false, name = "skuQuery") String skuQuery,
                                                            @RequestParam(required = false, name = "skuCodes") List<String> skuCodes,
                                                            @RequestParam(required = false, name = "skuGroupCodes") List<String> skuGroupCodes) {
        return Result.ofSuccess(materials().stream()
                .filter(m -> enabled(m) && Q.in(brandCodes, m.getBrandCode()) && Q.in(categoryCodes, m.getCategoryCode())
                        && Q.like(skuQuery, m.getMaterialCode(), m.getMaterialLocalName()) && Q.in(skuCodes, m.getMaterialCode())
                        && Q.in(skuGroupCodes, m.getMaterialGroup()))
                .map(m -> {
                    ActivityMaterialVO vo = new ActivityMaterialVO();
                    vo.setMaterialCode(m.getMaterialCode());
                    vo.setMaterialName(m.getMaterialLocalName());
                    return vo;
                }).toList());
    }

    @PostMapping("/client/material/list")
    public Result<PageResult<MaterialVO>> materialList(@RequestBody MaterialQueryDTO q) {
        List<MaterialVO> rows = materials().stream()
                .filter(m -> Q.eq(q.getId(), m.getId()) && Q.like(q.getMaterialCode(), m.getMaterialCode())
                        && Q.like(q.getMaterialName(), m.getMaterialLocalName(), m.getMaterialEngName())
                        && Q.eq(q.getCategoryCode(), m.getCategoryCode()) && Q.like(q.getCategoryName(), m.getCategoryLocalName())
                        && Q.eq(q.getBrandCode(), m.getBrandCode()) && Q.like(q.getBrandName(), m.getBrandLocalName())
                        && Q.eq(q.getMaterialGroup(), m.getMaterialGroup()) && Q.eq(q.getStatus(), m.getStatus())
                        && underSeries(m, q.getMaterialSeriesCode() == null ? null : List.of(q.getMaterialSeriesCode()))
                        && underSeries(m, q.getMaterialSeriesCodeList()) && Q.in(q.getMaterialCodeList(), m.getMaterialCode())
                        && hasTag(m, q.getTagName(), q.getTagType(), q.getMaterialTags())
                        && Q.like(q.getMaterialSearch(), m.getMaterialCode(), m.getMaterialLocalName())
                        && Q.like(q.getCategorySearch(), m.getCategoryCode(), m.getCategoryLocalName())
                        && Q.like(q.getBrandSearch(), m.getBrandCode(), m.getBrandLocalName())
                        && Q.like(q.getSeriesSearch(), m.getSeriesCode(), m.getSeriesLocalName())
                        && (q.getBusinessZoneId() == null || Objects.equals(q.getBusinessZoneId(), m.getBusinessZoneId()))
                        && Q.in(q.getBusinessZoneIdList(), m.getBusinessZoneId()))
                .map(this::vo).toList();
        return Result.ofSuccess(Q.page(rows, q.getCurrent(), q.getPageSize()));
    }

    @PostMapping("/client/material/selectMaterialDataByTag")
    public Result<List<MaterialVO>> selectMaterialDataByTag(@RequestParam(required = false, value = "tagNameList") List<String> tagNameList,
                                                            @RequestParam(required = false, value = "tagType") String tagType) {
        return Result.ofSuccess(materials().stream().filter(m -> enabled(m) && !Q.empty(tagNameList)
                        && tagNameList.stream().anyMatch(name -> hasTag(m, name, tagType, null)))
                .map(this::vo).toList());
    }

    /** Materials listed or under the listed series (all enabled ones when neither is given), matching the search text. */
    @PostMapping("/client/material/get")
    public Result<List<MaterialVO>> getMaterial(@RequestBody MaterialGetDTO dto) {
        boolean noRange = Q.empty(dto.getMaterialCodeList()) && Q.empty(dto.getMaterialSeriesCodeList());
        return Result.ofSuccess(materials().stream()
                .filter(m -> enabled(m) && Q.like(dto.getSelect(), m.getMaterialCode(), m.getMaterialLocalName())
                        && (noRange || Q.in(dto.getMaterialCodeList(), m.getMaterialCode()) && !Q.empty(dto.getMaterialCodeList())
                        || !Q.empty(dto.getMaterialSeriesCodeList()) && underSeries(m, dto.getMaterialSeriesCodeList())))
                .map(this::vo).toList());
    }

    /** The material series and materials (below the given series) that activities choose from. */
    @PostMapping("/client/material/activityMetadataDimension")
    public Result<Map<String, List<CommonVO>>> activityMetadataDimension(@RequestParam(value = "materialSeriesCodeList", required = false) List<String> materialSeriesCodeList) {
        Map<String, List<CommonVO>> map = new LinkedHashMap<>();
        map.put(MaterialDimensionEnum.MATERIAL_SERIES.getType(), ms().down(materialSeriesCodeList, null).stream()
                .map(s -> new CommonVO(s.getCode(), s.getName())).toList());
        map.put(MaterialDimensionEnum.MATERIAL.getType(), materials().stream()
                .filter(m -> enabled(m) && underSeries(m, materialSeriesCodeList))
                .map(m -> new CommonVO(m.getMaterialCode(), m.getMaterialLocalName())).toList());
        return Result.ofSuccess(map);
    }

    @PostMapping("/client/material/queryListByCodes")
    public Result<List<MaterialVO>> queryListByCodes(@RequestParam(value = "codes", required = false) List<String> codes) {
        return Result.ofSuccess(materials().stream().filter(m -> codes != null && codes.contains(m.getMaterialCode())).map(this::vo).toList());
    }

    /** The series of those codes (all series when none); a code that is no series but a material (SKU) gives the material. */
    @PostMapping("/client/material/getMaterialSeries")
    public Result<List<CommonVO>> getMaterialSeries(@RequestParam(value = "codes", required = false) List<String> codes) {
        List<CommonVO> list = new ArrayList<>((Q.empty(codes) ? ms().all() : ms().getAll(codes)).stream().map(s -> new CommonVO(s.getCode(), s.getName())).toList());
        if (!Q.empty(codes)) {
            materials().stream().filter(m -> codes.contains(m.getMaterialCode()) && ms().get(m.getMaterialCode()) == null)
                    .forEach(m -> list.add(new CommonVO(m.getMaterialCode(), m.getMaterialLocalName())));
        }
        return Result.ofSuccess(list);
    }

    /** Enabled materials matching the query, priced at their standard price. */
    @PostMapping("/client/material/getDiscountMaterial")
    public Result<List<MaterialVO>> getDiscountMaterial(@RequestBody MaterialPriceQueryDTO dto) {
        List<MaterialVO> rows = materials().stream()
                .filter(m -> enabled(m) && Q.like(dto.getMaterialCode(), m.getMaterialCode()) && Q.like(dto.getMaterialName(), m.getMaterialLocalName()))
                .map(m -> {
                    MaterialVO vo = vo(m);
                    vo.setMaterialPrice(m.getStandardPrice());
                    return vo;
                }).toList();
        return Result.ofSuccess(Q.page(rows, dto.getCurrent(), dto.getPageSize()).getDatas());
    }

    // ------------------------------------------------------------------ tags

    @PostMapping("/client/material/selectMaterialTagScope")
    public Result<MaterialTagScopeVO> selectMaterialTagScope(@RequestBody(required = false) MaterialTagScopeDTO dto) {
        MaterialTagScopeVO vo = new MaterialTagScopeVO();
        vo.setCompanyTagList(tags(MaterialTagEnum.COMPANY_TAG.name(), dto == null ? null : dto.getCompanyTagList()));
        vo.setPersonalTagList(tags(MaterialTagEnum.PERSONAL_TAG.name(), dto == null ? null : dto.getPersonalTagList()));
        return Result.ofSuccess(vo);
    }

    private List<TagVO> tags(String tagType, List<Long> ids) {
        return Q.copyAll(stub.getData().getTags().stream()
                .filter(t -> Q.eq(tagType, t.getTagType()) && Q.in(ids, t.getId()) && t.getStatus() != BaseStatus.DISABLED).toList());
    }

    @GetMapping("/client/material/getTagMaterial")
    public Result<List<TagMaterialVO>> getTagMaterial() {
        return Result.ofSuccess(Q.copyAll(stub.getData().getTagMaterials()));
    }

    @GetMapping("/client/material/getTagByTagType")
    public Result<List<TagVO>> getTagByTagType(@RequestParam(value = "tagType", required = false) String tagType) {
        return Result.ofSuccess(tags(tagType, null));
    }

    @GetMapping("/client/material/getallMaterial")
    public Result<List<CommonVO>> getallMaterial() {
        return Result.ofSuccess(materials().stream().filter(this::enabled).map(m -> new CommonVO(m.getMaterialCode(), m.getMaterialLocalName())).toList());
    }

    // ------------------------------------------------------------------ material series

    private MaterialSeriesVO svo(MaterialSeriesVO row) {
        MaterialSeriesVO vo = Q.copy(row);
        vo.setChild(null);
        return vo;
    }

    private MaterialSeriesVO seriesTree(MaterialSeriesVO root) {
        return ms().nested(root, this::svo, MaterialSeriesVO::setChild, r -> true);
    }

    @GetMapping("/client/material/series/tree")
    public Result<List<MaterialSeriesVO>> getTree() {
        return Result.ofSuccess(ms().roots().stream().map(this::seriesTree).toList());
    }

    @GetMapping("/client/material/series/byId/tree")
    public Result<MaterialSeriesVO> byMaterialSeriesTree(@RequestParam(name = "id", required = false) Long id) {
        return Result.ofSuccess(ms().all().stream().filter(s -> Objects.equals(s.getId(), id)).findFirst().map(this::seriesTree).orElse(null));
    }

    @PostMapping("/client/material/series/query")
    public Result<List<MaterialSeriesVO>> query(@RequestBody SeriesQueryDTO dto) {
        return Result.ofSuccess(ms().all().stream()
                .filter(s -> Q.eq(dto.getCode(), s.getCode()) && Q.in(dto.getCodeList(), s.getCode()) && Q.eq(dto.getLevel(), s.getLevel()))
                .map(this::svo).toList());
    }

    @GetMapping("/client/material/series/getParentDataByCodeAndLevel")
    public Result<List<MaterialSeriesVO>> getParentDataByCodeAndLevel(@RequestParam(value = "code", required = false) String code,
                                                                      @RequestParam(value = "level", required = false) List<Integer> level) {
        return Result.ofSuccess(ms().up(code, level).stream().map(this::svo).toList());
    }

    @GetMapping("/client/material/series/getChildDataByCodeAndLevel")
    public Result<List<MaterialSeriesVO>> getChildDataByCodeAndLevel(@RequestParam(value = "codes", required = false) List<String> codes,
                                                                     @RequestParam(value = "levels", required = false) List<Integer> levels) {
        return Result.ofSuccess(ms().down(codes, levels).stream().map(this::svo).toList());
    }

    @PostMapping("/client/material/series/getParentCodeByLevel")
    public Result<List<RecursiveQueryVO>> getParentCodeByLevel(@RequestParam(value = "codes", required = false) List<String> codes,
                                                               @RequestParam(value = "levels", required = false) List<Integer> levels) {
        return Result.ofSuccess(CustomerController.parentCodes(ms(), codes, levels));
    }

    /** The series tree with the enabled materials as the leaves under their sub-category. */
    @GetMapping("/client/material/series/product")
    public Result<List<GeneralVO>> getTreeProduct() {
        return Result.ofSuccess(ms().roots().stream().map(this::product).toList());
    }

    private GeneralVO product(MaterialSeriesVO series) {
        GeneralVO vo = general(series.getCode(), series.getName());
        List<GeneralVO> children = new ArrayList<>(ms().children(series.getCode()).stream().map(this::product).toList());
        materials().stream().filter(m -> enabled(m) && series.getCode().equals(m.getSeriesCode()))
                .forEach(m -> children.add(general(m.getMaterialCode(), m.getMaterialLocalName())));
        vo.setChildren(children.isEmpty() ? null : children);
        return vo;
    }

    private GeneralVO general(String code, String name) {
        GeneralVO vo = new GeneralVO();
        vo.setCode(code);
        vo.setName(name);
        return vo;
    }

    /** Series with their materials as children: the series asked for, or the series of the materials asked for. */
    @PostMapping("/client/material/series/queryProductByMaterialCodesOrMaterialSeriesCodes")
    public Result<List<GeneralVO>> queryProductByMaterialCodesOrMaterialSeriesCodes(@RequestParam(value = "materialCodes", required = false) List<String> materialCodes,
                                                                                    @RequestParam(value = "MaterialSeriesCodes", required = false) List<String> materialSeriesCodes) {
        List<GeneralVO> list = new ArrayList<>();
        if (!Q.empty(materialSeriesCodes)) {
            for (MaterialSeriesVO s : ms().getAll(materialSeriesCodes)) {
                GeneralVO vo = general(s.getCode(), s.getName());
                vo.setChildren(materials().stream().filter(m -> enabled(m) && underSeries(m, List.of(s.getCode())))
                        .map(m -> general(m.getMaterialCode(), m.getMaterialLocalName())).toList());
                list.add(vo);
            }
        } else if (!Q.empty(materialCodes)) {
            Map<String, List<GeneralVO>> bySeries = new LinkedHashMap<>();
            materials().stream().filter(m -> materialCodes.contains(m.getMaterialCode()))
                    .forEach(m -> bySeries.computeIfAbsent(m.getSeriesCode(), k -> new ArrayList<>()).add(general(m.getMaterialCode(), m.getMaterialLocalName())));
            bySeries.forEach((code, children) -> {
                MaterialSeriesVO s = ms().get(code);
                GeneralVO vo = general(code, s == null ? null : s.getName());
                vo.setChildren(children);
                list.add(vo);
            });
        }
        return Result.ofSuccess(list);
    }

    @GetMapping("/client/material/series/selectMaterialScopeTab")
    public Result<List<CommonVO>> selectMaterialScopeTab() {
        List<CommonVO> tabs = new ArrayList<>();
        tabs.add(new CommonVO(MaterialScopeTabEnum.ALL.code, MaterialScopeTabEnum.ALL.name));
        stub.getData().getDictItems().stream().filter(d -> "level_material_series".equals(d.getCategoryCode()))
                .forEach(d -> tabs.add(new CommonVO(d.getItemValue(), d.getDisplayName())));
        tabs.add(new CommonVO(MaterialScopeTabEnum.TAG.code, MaterialScopeTabEnum.TAG.name));
        tabs.add(new CommonVO(MaterialScopeTabEnum.SKU.code, MaterialScopeTabEnum.SKU.name));
        return Result.ofSuccess(tabs);
    }

    @PostMapping("/client/material/series/selectMaterialSeriesScope")
    public Result<List<MaterialSeriesScopeVO>> selectMaterialScopeData(@RequestBody MaterialSeriesScopeDTO dto) {
        return Result.ofSuccess(scope(dto.getLevel(), null));
    }

    @PostMapping("/client/material/series/selectMaterialSeriesScopeList")
    public Result<List<MaterialSeriesScopeVO>> selectMaterialScopeData(@RequestParam(value = "level", required = false) String level,
                                                                       @RequestParam(value = "codes", required = false) List<String> codes) {
        return Result.ofSuccess(scope(level, codes));
    }

    /**
     * For each series of the level asked (matched by code or name when codes are given): the chain from its brand down to
     * it, each node holding the next as its child.
     */
    private List<MaterialSeriesScopeVO> scope(String level, List<String> codes) {
        Integer lvl = level == null || !level.chars().allMatch(Character::isDigit) || level.isEmpty() ? null : Integer.valueOf(level);
        if (lvl == null) {
            return List.of();
        }
        List<MaterialSeriesScopeVO> list = new ArrayList<>();
        for (MaterialSeriesVO s : ms().byLevels(ms().all(), List.of(lvl))) {
            if (!Q.empty(codes) && !codes.contains(s.getCode()) && !codes.contains(s.getName())) {
                continue;
            }
            MaterialSeriesScopeVO child = null;
            for (MaterialSeriesVO up : ms().ancestorsOrSelf(s.getCode())) {
                MaterialSeriesScopeVO vo = Q.as(up, MaterialSeriesScopeVO.class);
                vo.setChild(child);
                child = vo;
            }
            list.add(child);
        }
        return list;
    }
}
