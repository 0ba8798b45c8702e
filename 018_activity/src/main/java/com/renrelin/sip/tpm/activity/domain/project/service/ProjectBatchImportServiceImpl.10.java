package com.renrelin.sip.tpm.activity.domain.project.service;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.collection.ListUtil;
import cn.hutool.core.util.ObjectUtil;
import com.renrelin.excel.config.Constants;
import com.renrelin.excel.data.HeaderObj;
import com.renrelin.excel.data.SheetData;
import com.renrelin.sip.base.service.TokenService;
import com.renrelin.sip.dataCenter.client.ExpenseRelatedClient;
import com.renrelin.sip.dataCenter.utils.DictUtil;
import com.renrelin.sip.dataCenter.vo.CommonVO;
import com.renrelin.sip.dataCenter.vo.ExpenseVO;
import com.renrelin.sip.dataCenter.vo.HierarchyVO;
import com.renrelin.sip.sys.client.SysClient;
import com.renrelin.sip.sys.vo.AttachmentFileVO;
import com.renrelin.sip.tpm.activity.enums.ProjectImportSheetEnum;
import com.renrelin.sip.utils.FeignUtil;

import jakarta.annotation.Resource;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;
import java.util.stream.Collectors;
import org.jetbrains.annotations.NotNull;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

/**
 * Service for batch project import. Builds the hierarchy sheet data and looks up expense
 * and payment method data.
 */
@Service
public class ProjectBatchImportServiceImpl implements TokenService {
    @Resource
    private DictUtil dictUtil;

    @Resource
    private SysClient sysClient;

    @Resource
    private ExpenseRelatedClient expenseRelatedClient;

    /**
     * Builds the hierarchy sheet: one row per deepest-level node, each row the chain of
     * "code+separator+name" cells from the top non-root level down to that node. Header columns
     * are the dictionary's level names, skipping the "-1" entry.
     */
    public SheetData getHierarchySheet(List<HierarchyVO> hierarchyData, ProjectImportSheetEnum sheetEnum) {
        List<List<Object>> contentList = new ArrayList<>();
        List<String> hierarchyLevel = dictUtil.getValueNameMap("level_alias_hierarchy")
                .entrySet().stream()
                .filter(item -> !"-1".equals(item.getKey()))
                .map(Map.Entry::getValue)
                .collect(Collectors.toList());
        if (CollUtil.isNotEmpty(hierarchyData)) {
            // Keyed by code plus business zone, so equal codes in different zones stay apart; on
            // duplicate keys the first node wins.
            Map<String, HierarchyVO> hierarchyCodeMap = hierarchyData
                    .stream()
                    .collect(Collectors.toMap(item -> item.getHierarchyCode() + Constants.CODE_NAME_SEPARATOR + item.getBusinessZoneId(),
                            Function.identity(),
                            (v1,v2) -> v1));
            // Only nodes at the highest level present become rows. With levels 0 to 3, only
            // level-3 nodes start a path, so shallower branches that never reach level 3 get no
            // row.
            int maxLevel = hierarchyData.stream().mapToInt(HierarchyVO::getLevel).max().orElse(1);
            // Walks from the given node up through its parents until the root level (0) is reached
            Function<HierarchyVO, List<Object>> getHierarchyPath = vo -> {
                List<Object>  path = new ArrayList<>();
                // The loop stops at a level-0 node without adding it, or when the parent key has
                // no match, in which case the path stops at the last node found.
                while (vo != null && !ObjectUtil.equals(vo.getLevel(), 0)) {
                    path.add(vo.getHierarchyCode() + Constants.CODE_NAME_SEPARATOR + vo.getHierarchyName());
                    vo = hierarchyCodeMap.get(vo.getParentCode() + Constants.CODE_NAME_SEPARATOR + vo.getBusinessZoneId());
                }
                return path;
            };
            hierarchyData.stream().filter(item -> item.getLevel() == maxLevel).forEach(item -> {
                List<Object> hierarchyPath = getHierarchyPath.apply(item);
                // The walk collects child first, so reversing puts the top level in the first
                // column. For a chain A(1)→B(2)→C(3) the row is [A, B, C].
                contentList.add(ListUtil.reverse(hierarchyPath));
            });
        }
        // Nodes that give identical paths are collapsed into one row. With empty input the sheet
        // still has headers but no rows.
        return getSheetData(sheetEnum.getSheetNameList().get(0), hierarchyLevel, contentList.stream().distinct().collect(Collectors.toList()));
    }

    @NotNull
    private SheetData getSheetData(String sheetName, List<String> headerList, List<List<Object>> contentList) {
        SheetData sheetData = new SheetData();
        sheetData.setSheetName(sheetName);
        AtomicInteger sort = new AtomicInteger();
        // sortId follows header order, starting at 0.
        sheetData.setHeaders(headerList.stream().map(item -> HeaderObj.builder()
                .objectField(item)
                .templateSheetName(sheetData.getSheetName())
                .code(item).name(item).width(25).sortId(sort.getAndIncrement())
                .build()).collect(Collectors.toList()));
        sheetData.setContentList(contentList);
        // The prefill row count always equals the number of content rows.
        sheetData.setPrefillRowCount(contentList.size());
        sheetData.setProtectSheetPassword(null);
        return sheetData;
    }

    public List<ExpenseVO> getExpenseVO(List<String> expenseCodes) {
        return FeignUtil.data(expenseRelatedClient.getExpenseTypeByActivityTypeAndLevel("ACTIVITY", expenseCodes,
                null, 3));
    }

    private List<CommonVO> getPaymentMethodData(List<String> expenseCodes) {
        return FeignUtil.data(expenseRelatedClient.queryPayByExpenseAndMechanismAndChannel(expenseCodes, null, null));
    }

    private List<AttachmentFileVO> uploadFile(MultipartFile file) {
        return FeignUtil.data(sysClient.uploadFile(0, null, "activity", new MultipartFile[]{file}));
    }
}
