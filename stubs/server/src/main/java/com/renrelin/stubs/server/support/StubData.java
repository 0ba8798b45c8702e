// Stand-in for the datacenter/sys/... servers that are not part of this project: the tables it answers from.
package com.renrelin.stubs.server.support;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.renrelin.sip.dataCenter.dto.DcMapDto;
import com.renrelin.sip.dataCenter.dto.DcPaymentDto;
import com.renrelin.sip.dataCenter.vo.AccountGroupVO;
import com.renrelin.sip.dataCenter.vo.BudgetOwnerVO;
import com.renrelin.sip.dataCenter.vo.BudgetTypeVO;
import com.renrelin.sip.dataCenter.vo.ChannelVO;
import com.renrelin.sip.dataCenter.vo.CommitmentItemVO;
import com.renrelin.sip.dataCenter.vo.CommonVO;
import com.renrelin.sip.dataCenter.vo.CostCenterVO;
import com.renrelin.sip.dataCenter.vo.CustomerMappingVO;
import com.renrelin.sip.dataCenter.vo.CustomerVO;
import com.renrelin.sip.dataCenter.vo.DcBomBurstVarietyVO;
import com.renrelin.sip.dataCenter.vo.DcExpenseTypeSettingsVO;
import com.renrelin.sip.dataCenter.vo.DcSapAccountingCostCenterMappingVO;
import com.renrelin.sip.dataCenter.vo.DcSapCompanyVo;
import com.renrelin.sip.dataCenter.vo.DcSapCostCenterMappingVO;
import com.renrelin.sip.dataCenter.vo.DictItemVo;
import com.renrelin.sip.dataCenter.vo.ExpenseConditionVO;
import com.renrelin.sip.dataCenter.vo.ExpenseTypeCommitmentItemVO;
import com.renrelin.sip.dataCenter.vo.ExpenseVO;
import com.renrelin.sip.dataCenter.vo.HierarchyVO;
import com.renrelin.sip.dataCenter.vo.MaterialSeriesVO;
import com.renrelin.sip.dataCenter.vo.MaterialVO;
import com.renrelin.sip.dataCenter.vo.PosmVO;
import com.renrelin.sip.dataCenter.vo.ProjectThemeVO;
import com.renrelin.sip.dataCenter.vo.ShipVO;
import com.renrelin.sip.dataCenter.vo.StoreVO;
import com.renrelin.sip.dataCenter.vo.TagMaterialVO;
import com.renrelin.sip.dataCenter.vo.TagVO;
import com.renrelin.sip.dataCenter.vo.VendorVO;
import com.renrelin.sip.sys.vo.BusinessZoneVO;

import java.io.IOException;
import java.io.InputStream;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.springframework.core.io.ClassPathResource;

/**
 * The stand-in's own master data, read once from {@code stub-data.json} (classpath, or the file named by the
 * property {@code stub.data-file}). Rows use the client modules' VO classes, so a misspelt field fails the start.
 */
@Data
@JsonIgnoreProperties("_comment")
public class StubData {

    // datacenter
    private List<HierarchyRow> hierarchy = new ArrayList<>();
    private List<ChannelVO> channels = new ArrayList<>();
    private List<CustomerVO> customers = new ArrayList<>();
    private List<AccountGroupVO> accountGroups = new ArrayList<>();
    private List<CommonVO> distributorTypes = new ArrayList<>();
    private List<CustomerMappingVO> customerMappings = new ArrayList<>();
    private List<StoreVO> stores = new ArrayList<>();
    private List<CommonVO> storeTypes = new ArrayList<>();
    private List<VendorVO> vendors = new ArrayList<>();
    private List<ShipVO> shipTos = new ArrayList<>();
    private List<CostCenterVO> costCenters = new ArrayList<>();
    private List<DcSapCostCenterMappingVO> sapCostCenterMappings = new ArrayList<>();
    private List<DcSapAccountingCostCenterMappingVO> accountingCostCenters = new ArrayList<>();
    private List<DcSapCompanyVo> sapCompanies = new ArrayList<>();
    private List<BudgetOwnerVO> budgetOwners = new ArrayList<>();
    private List<ExpenseVO> expenseTypes = new ArrayList<>();
    private List<ExpenseConditionVO> expenseConditions = new ArrayList<>();
    private List<DcExpenseTypeSettingsVO> expenseSettings = new ArrayList<>();
    private List<BudgetTypeVO> budgetTypes = new ArrayList<>();
    private List<CommitmentItemVO> commitmentItems = new ArrayList<>();
    private List<ExpenseTypeCommitmentItemVO> expenseCommitmentItems = new ArrayList<>();
    private List<DcPaymentDto> payments = new ArrayList<>();
    private List<MaterialSeriesVO> materialSeries = new ArrayList<>();
    private List<MaterialVO> materials = new ArrayList<>();
    private List<TagVO> tags = new ArrayList<>();
    private List<TagMaterialVO> tagMaterials = new ArrayList<>();
    private List<DcBomBurstVarietyVO> bomBurstVarieties = new ArrayList<>();
    private List<PosmRow> posms = new ArrayList<>();
    private List<ProjectThemeVO> projectThemes = new ArrayList<>();
    private List<DcMapDto> maps = new ArrayList<>();
    // sys
    private List<BusinessZoneVO> businessZones = new ArrayList<>();
    private List<StubUser> users = new ArrayList<>();
    private Map<String, String> parameters = new LinkedHashMap<>();
    private List<DictItemVo> dictItems = new ArrayList<>();
    private List<ExcelTemplate> excelTemplates = new ArrayList<>();
    // onlinecontract
    private List<ContractTemplate> contractTemplates = new ArrayList<>();
    // flow
    private List<FlowCategory> flowCategories = new ArrayList<>();
    private List<FlowProject> flowProjects = new ArrayList<>();

    /**
     * Reads the data file, failing on any field the row classes do not have.
     */
    public static StubData load(ObjectMapper objectMapper, String location) throws IOException {
        ObjectMapper strict = objectMapper.copy().enable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        if (location != null && !location.isBlank()) {
            return strict.readValue(new java.io.File(location), StubData.class);
        }
        try (InputStream in = new ClassPathResource("stub-data.json").getInputStream()) {
            return strict.readValue(in, StubData.class);
        }
    }

    /** An organisation node; status lets a query leave out disabled nodes. */
    @Data
    @EqualsAndHashCode(callSuper = true)
    public static class HierarchyRow extends HierarchyVO {
        private String status;
    }

    /** A POSM item; status is what the list filters on. */
    @Data
    @EqualsAndHashCode(callSuper = true)
    public static class PosmRow extends PosmVO {
        private String status;
    }

    /**
     * A user of the sys server: the function codes it may use ("*" = all), the organisation nodes and budget owners
     * assigned to it.
     */
    @Data
    public static class StubUser {
        private Long id;
        private String name;
        private String loginNo;
        private String userNumber;
        private String empNo;
        private String email;
        private Boolean emailPromptly;
        private List<Long> businessZoneIds = new ArrayList<>();
        private List<String> functionCodes = new ArrayList<>();
        private List<String> deptCodes = new ArrayList<>();
        private List<String> budgetOwnerCodes = new ArrayList<>();

        public boolean hasAnyFunction(List<String> codes) {
            return functionCodes.contains("*") || codes == null || codes.isEmpty()
                    || codes.stream().anyMatch(functionCodes::contains);
        }
    }

    /** An excel template: its file and the header columns of each sheet. */
    @Data
    public static class ExcelTemplate {
        private String templateCode;
        private String fileName;
        private String templateUrl;
        private List<ExcelSheet> sheets = new ArrayList<>();
    }

    @Data
    public static class ExcelSheet {
        private String sheetName;
        private List<Map<String, Object>> headers = new ArrayList<>();
    }

    /**
     * An online-contract (or e-mail) template: chosen by its dimension values, filled by replacing ${field}.
     */
    @Data
    public static class ContractTemplate {
        private String code;
        private String label;
        private String type;
        private List<String> dimensions = new ArrayList<>();
        private LocalDateTime lastModifiedTime;
        private String pdfOrientation;
        private String controlJson;
        private String html;
    }

    @Data
    public static class FlowCategory {
        private Long id;
        private String code;
        private String name;
        private List<String> flowProjectCodes = new ArrayList<>();
    }

    /** A workflow project (business type) and its nodes in order; an unlisted project has one node "approve". */
    @Data
    public static class FlowProject {
        private String code;
        private String name;
        private List<FlowNode> nodes = new ArrayList<>();
    }

    @Data
    public static class FlowNode {
        private String nodeKey;
        private String nodeName;
        /** Who gets the task; empty = the user named by the variable "assigneeUserId", else the starter. */
        private Long assigneeUserId;
    }
}
