package com.renrelin.sip.tpm.activity.domain.project.service;
import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.ObjectUtil;
import com.renrelin.excel.config.Constants;
import com.renrelin.excel.data.ExcelRowObj;
import com.renrelin.excel.data.SheetData;
import com.renrelin.sip.base.service.TokenService;
import com.renrelin.sip.dataCenter.client.MaterialRelatedClient;
import com.renrelin.sip.dataCenter.client.MaterialSeriesClient;
import com.renrelin.sip.dataCenter.dto.MaterialQueryDTO;
import com.renrelin.sip.dataCenter.dto.MaterialTagScopeDTO;
import com.renrelin.sip.dataCenter.vo.MaterialSeriesVO;
import com.renrelin.sip.dataCenter.vo.MaterialTagScopeVO;
import com.renrelin.sip.dataCenter.vo.MaterialVO;
import com.renrelin.sip.dataCenter.vo.TagVO;
import com.renrelin.sip.model.BaseVO;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityImportLog;
import com.renrelin.sip.tpm.activity.domain.activity.excel.data.ExcelMessageObj;
import com.renrelin.sip.tpm.activity.domain.activity.excel.data.ProjectSplitImportData;
import com.renrelin.sip.tpm.activity.dto.ProjectFullDTO;
import com.renrelin.sip.tpm.activity.vo.ProjectBatchImportResultVO;
import com.renrelin.sip.tpm.activity.vo.ProjectItemSplitVO;
import com.renrelin.sip.utils.FeignUtil;
import com.renrelin.sip.vo.PageResult;

import jakarta.annotation.Resource;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;
import java.util.stream.Collectors;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

@Service
public class ProjectBatchImportServiceImpl implements TokenService {

    @Resource
    private MaterialRelatedClient materialRelatedClient;

    @Resource
    private MaterialSeriesClient materialSeriesClient;

    // 处理Vo集成版Excel导入错误文件
    private void toDealErrorFile(MultipartFile file, List<ProjectFullDTO> importList, List<? extends ExcelMessageObj> importDataList,
                                 AtomicReference<ProjectBatchImportResultVO> resultVo, SheetData applySheetData, ActivityImportLog activityImportLog) {
        // Excel导入集成版项目信息、项目明细信息、项目分摊明细信息（VO集成）
        List<ProjectFullDTO> errorList = importList.stream().filter(item ->
                CollUtil.isNotEmpty(item.getMessageList()) || CollUtil.isNotEmpty(item.getProjectInfo().getMessageList()) ||
                        CollUtil.isNotEmpty(item.getItemDto().stream().map(item1 -> {
                            // Copies the item's messages into a new list so that adding split
                            // messages never modifies the item's own list.
                            List<String> messageList = new ArrayList<>(item1.getMessageList());
                            if (CollUtil.isNotEmpty(item1.getItemSplitVo())) {
                                messageList.addAll(item1.getItemSplitVo().stream().map(ProjectItemSplitVO::getMessageList).flatMap(Collection::stream).collect(Collectors.toList()));
                            }
                            return messageList;
                        }).flatMap(Collection::stream).collect(Collectors.toList()))
        ).collect(Collectors.toList());
        if (CollUtil.isNotEmpty(errorList)) {
            // Several parsed rows can share one row index; the merge keeps the first row, so
            // messages for that index land on the first row object only.
            Map<Integer, ? extends ExcelMessageObj> importDataMapByRowIndex = importDataList.stream().collect(Collectors.toMap(ExcelRowObj::getRowIndex, Function.identity(), (v1, v2) -> v1));

            // 附上返回提示信息（项目明细，项目分摊明细）
            errorList.forEach(error -> {
                if (CollUtil.isNotEmpty(error.getMessageList())) {
                    // Messages attached to the whole project are written to every row listed by
                    // the project info; a row index absent from the import data yields null here
                    // and the call throws.
                    error.getProjectInfo().getRowIndexList().forEach(index -> importDataMapByRowIndex.get(index).getMessageList().addAll(error.getMessageList()));
                }
                // 项目信息
                if (ObjectUtil.isNotEmpty(error.getProjectInfo()) && CollUtil.isNotEmpty(error.getProjectInfo().getMessageList())) {
                    // Project-level messages go to the same rows as the whole-project messages, so
                    // one row can receive both sets.
                    error.getProjectInfo().getRowIndexList().forEach(index -> importDataMapByRowIndex.get(index).getMessageList().addAll(error.getProjectInfo().getMessageList()));
                }
                if (CollUtil.isNotEmpty(error.getItemDto())) {
                    // 项目明细
                    error.getItemDto().forEach(item -> {
                        if (CollUtil.isNotEmpty(item.getMessageList())) {
                            // Item messages are added only to the rows the item lists, not to the
                            // project's rows.
                            item.getRowIndexList().forEach(index -> importDataMapByRowIndex.get(index).getMessageList().addAll(item.getMessageList()));
                        }
                        // 项目分摊明细
                        if (CollUtil.isNotEmpty(item.getItemSplitVo())) {
                            item.getItemSplitVo().forEach(split -> {
                                if (CollUtil.isNotEmpty(split.getMessageList())) {
                                    // Split messages are appended after item messages on the same
                                    // row, so row text keeps the order project, item, split.
                                    split.getRowIndexList().forEach(index -> importDataMapByRowIndex.get(index).getMessageList().addAll(split.getMessageList()));
                                }
                            });
                        }
                    });
                }
            });

            // 返回错误信息
            toDealErrVo(file, importDataMapByRowIndex.values().stream().sorted(Comparator.comparing(ExcelRowObj::getRowIndex)).collect(Collectors.toList()), resultVo, applySheetData, activityImportLog);
        }
    }

    // 处理Vo分摊明细Excel导入错误文件
    private void toDealSplitErrorFile(MultipartFile file, List<ProjectItemSplitVO> importList, List<ProjectSplitImportData> importDataList,
                                      AtomicReference<ProjectBatchImportResultVO> resultVo, SheetData applySheetData, ActivityImportLog activityImportLog) {

        // Excel分摊明细导入
        List<ProjectItemSplitVO> errorList = importList.stream().filter(item -> CollUtil.isNotEmpty(item.getMessageList())).collect(Collectors.toList());
        if (CollUtil.isNotEmpty(errorList)) {
            // The first row wins when indexes repeat, as in the full import above.
            Map<Integer, ProjectSplitImportData> importDataMapByRowIndex = importDataList.stream().collect(Collectors.toMap(ExcelRowObj::getRowIndex, Function.identity(), (v1, v2) -> v1));
            // Each failing split appends its messages to every row it was built from; an index
            // missing from the map throws a NullPointerException.
            errorList.forEach(error -> error.getRowIndexList().forEach(item ->
                    importDataMapByRowIndex.get(item).getMessageList().addAll(error.getMessageList())));

            // This runs only when at least one split has messages; otherwise no error file is
            // produced.
            toDealErrVo(file, importDataMapByRowIndex.values().stream().sorted(Comparator.comparing(ExcelRowObj::getRowIndex)).collect(Collectors.toList()), resultVo, applySheetData, activityImportLog);
        }
    }

    /**
     * Fills the three caller-supplied maps in place; each lookup runs only when its input list is
     * non-empty, so an empty list leaves that map unchanged.
     */
    public void processMaterialData(List<String> typeList, List<Long> materialTags, List<String> materialRanges,
                                    Map<String, Map<String, MaterialSeriesVO>> materialSeriesScopeMap, Map<Long, TagVO> tagMap,
                                    Map<String, MaterialVO> materialMap) {
        if (CollUtil.isNotEmpty(typeList)) {
            // Series are grouped by level, then keyed by code plus separator plus business zone
            // id; this toMap has no merge function, so two series with the same key within one
            // level throw IllegalStateException.
            materialSeriesScopeMap.putAll(FeignUtil.data(materialSeriesClient.getParentDataByCodeAndLevel(null, null)).stream().collect(Collectors.groupingBy(item -> item.getLevel().toString(),
                    Collectors.collectingAndThen(Collectors.toList(), list -> {
                        return list.stream().collect(Collectors.toMap(item -> item.getCode() + Constants.CODE_NAME_SEPARATOR + item.getBusinessZoneId(), Function.identity()));
                    }))));
        }

        // 查询标签
        if (CollUtil.isNotEmpty(materialTags)) {
            // A null result means no tags are added, leaving tagMap as the caller passed it.
            MaterialTagScopeVO tagData = FeignUtil.data(materialRelatedClient.selectMaterialTagScope(new MaterialTagScopeDTO(materialTags, null)));
            if (tagData != null) {
                // Tags are keyed by id and the first duplicate is kept.
                tagMap.putAll(tagData.getCompanyTagList().stream().collect(Collectors.toMap(BaseVO::getId, Function.identity(), (v1, v2) -> v1)));
            }
        }

        // 查询物料
        if (CollUtil.isNotEmpty(materialRanges)) {
            MaterialQueryDTO queryDTO = new MaterialQueryDTO();
            // Paging is turned off so that every listed material code is returned in one call.
            queryDTO.nonPagination();
            queryDTO.setMaterialCodeList(materialRanges);
            // Materials are keyed like series, code plus separator plus business zone id, so the
            // same code in two zones gives two entries; duplicates keep the first.
            materialMap.putAll(FeignUtil.<PageResult<MaterialVO>>data(materialRelatedClient.materialList(queryDTO)).getDatas().stream()
                    .collect(Collectors.toMap(item -> item.getMaterialCode() + Constants.CODE_NAME_SEPARATOR + item.getBusinessZoneId(), Function.identity(), (v1, v2) -> v1)));
        }
    }

}
