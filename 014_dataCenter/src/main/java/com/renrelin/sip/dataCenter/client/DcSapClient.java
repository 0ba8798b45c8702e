/*
 * Declares a Spring Cloud OpenFeign client whose methods turn into HTTP calls to the service
 * registered as "datacenter", with every reply wrapped in Result. For each of its 21 master-data
 * sets (budget analysis dimension, company, cost center, material and supplier views, sale area,
 * product price and others) it offers the same three calls. The first is a batch upsert that posts
 * a JSON array. The second is fullSyncBegin, which returns a string. The third is fullSyncFinish,
 * which takes a syncStartTime string as a query parameter. Only the company set also has read
 * calls. The interface holds no state, so callers decide the order of calls.
 */
package com.renrelin.sip.dataCenter.client;

import com.renrelin.sip.dataCenter.dto.sap.DcSapBatchSyncResultDTO;
import com.renrelin.sip.dataCenter.dto.sap.DcSapBudgetAnaylsisDimensionDTO;
import com.renrelin.sip.dataCenter.dto.sap.DcSapCompanyDTO;
import com.renrelin.sip.dataCenter.dto.sap.DcSapContractMaterialRelationDTO;
import com.renrelin.sip.dataCenter.dto.sap.DcSapCostCenterDTO;
import com.renrelin.sip.dataCenter.dto.sap.DcSapFundCenterDTO;
import com.renrelin.sip.dataCenter.dto.sap.DcSapGlaccountDTO;
import com.renrelin.sip.dataCenter.dto.sap.DcSapMaterialBaseViewDTO;
import com.renrelin.sip.dataCenter.dto.sap.DcSapMaterialCatgMajDTO;
import com.renrelin.sip.dataCenter.dto.sap.DcSapMaterialCatgMidDTO;
import com.renrelin.sip.dataCenter.dto.sap.DcSapMaterialFinanceViewDTO;
import com.renrelin.sip.dataCenter.dto.sap.DcSapMaterialPurchaseViewDTO;
import com.renrelin.sip.dataCenter.dto.sap.DcSapMaterialSaleViewDTO;
import com.renrelin.sip.dataCenter.dto.sap.DcSapMaterialTypeDTO;
import com.renrelin.sip.dataCenter.dto.sap.DcSapProductPriceDTO;
import com.renrelin.sip.dataCenter.dto.sap.DcSapProfitCenterDTO;
import com.renrelin.sip.dataCenter.dto.sap.DcSapSaleAreaDTO;
import com.renrelin.sip.dataCenter.dto.sap.DcSapSupplierAddressViewDTO;
import com.renrelin.sip.dataCenter.dto.sap.DcSapSupplierBankViewDTO;
import com.renrelin.sip.dataCenter.dto.sap.DcSapSupplierBaseViewDTO;
import com.renrelin.sip.dataCenter.dto.sap.DcSapSupplierClassifyDTO;
import com.renrelin.sip.dataCenter.dto.sap.DcSapSupplierFinanceViewDTO;
import com.renrelin.sip.dataCenter.vo.DcSapCompanyCredentialVO;
import com.renrelin.sip.dataCenter.vo.DcSapCompanyVo;
import com.renrelin.sip.model.Result;

import java.util.List;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.stereotype.Component;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * Spring injects the generated Feign proxy, not an implementation class. The contextId names this
 * client's own Feign context. It must stay different from the contextIds of the other "datacenter"
 * clients in this package, or their Feign bean definitions collide.
 */
@Component
@FeignClient(value = "datacenter", contextId = "dcSapBudgetAnaylsisDimensionClient")
public interface DcSapClient {

    /**
     * The list goes out as the JSON request body, and the batch outcome comes back as a
     * DcSapBatchSyncResultDTO inside Result. This is the only upsert named plainly upsertBatch;
     * the other sets' upsert methods carry a set-specific name.
     */
    @PostMapping("/dcSap/budgetAnaylsisDimension/upsertBatch")
    Result<DcSapBatchSyncResultDTO> upsertBatch(@RequestBody List<DcSapBudgetAnaylsisDimensionDTO> dtos);

    /**
     * Sends an empty POST. The returned value is a String, the same type that the matching
     * fullSyncFinish takes as syncStartTime.
     */
    @PostMapping("/dcSap/budgetAnaylsisDimension/fullSyncBegin")
    Result<String> beginBudgetAnaylsisDimensionFullSync();

    /**
     * syncStartTime is bound by name as a query parameter, not placed in the body, so Feign
     * URL-encodes it into the request line.
     */
    @PostMapping("/dcSap/budgetAnaylsisDimension/fullSyncFinish")
    Result<DcSapBatchSyncResultDTO> finishBudgetAnaylsisDimensionFullSync(@RequestParam("syncStartTime") String syncStartTime);

    /**
     * The company set uses the same upsert, begin and finish shape as the dimension set above;
     * only the path segment and the DTO type change.
     */
    @PostMapping("/dcSap/company/upsertBatch")
    Result<DcSapBatchSyncResultDTO> upsertBatchCompanys(@RequestBody List<DcSapCompanyDTO> dtos);

    @PostMapping("/dcSap/company/fullSyncBegin")
    Result<String> beginCompanyFullSync();

    @PostMapping("/dcSap/company/fullSyncFinish")
    Result<DcSapBatchSyncResultDTO> finishCompanyFullSync(@RequestParam("syncStartTime") String syncStartTime);

    /**
     * This is a GET with companyName as a query parameter. It returns only the code string, not a
     * DcSapCompanyVo, so callers who need the full record follow up with getCompanyByCode.
     */
    @GetMapping("/dcSap/company/codeByName")
    Result<String> getCompanyCodeByCompanyName(@RequestParam(value = "companyName")String companyName);

    /**
     * The codes travel in a JSON body, not the query string, so a long list does not lengthen the
     * URL.
     */
    @PostMapping("/dcSap/company/queryByCodes")
    Result<List<DcSapCompanyVo>> queryCompanyByCodes(@RequestBody List<String> codes);

    @GetMapping("/dcSap/company/getByCode")
    Result<DcSapCompanyVo> getCompanyByCode(@RequestParam(value = "companyCode")String companyCode);

    /**
     * This returns credential data as its own VO type, separate from the DcSapCompanyVo that the
     * other company reads return.
     */
    @GetMapping("/dcSap/company/credentialByCode")
    Result<DcSapCompanyCredentialVO> getCompanyCredentialByCompanyCode(@RequestParam(value = "companyCode")String companyCode);

    /**
     * businessZoneId is a boxed Long bound to the query parameter of the same name, and the reply
     * is a list of company VOs.
     */
    @GetMapping("/dcSap/company/queryAll")
    Result<List<DcSapCompanyVo>> queryAllCompanies(@RequestParam("businessZoneId") Long businessZoneId);

    /**
     * Like queryCompanyByCodes, this takes a list of strings in the body, but the server matches
     * them as budget brands, not company codes.
     */
    @PostMapping("/dcSap/company/queryByBudgetBrands")
    Result<List<DcSapCompanyVo>> queryCompanyByBudgetBrands(@RequestBody List<String> budgetBrands);

    /**
     * The contract–material relation set starts here and follows the same upsert, begin and finish
     * trio; its finish call also returns a DcSapBatchSyncResultDTO.
     */
    @PostMapping("/dcSap/contractMaterialRelation/upsertBatch")
    Result<DcSapBatchSyncResultDTO> upsertBatchContractMaterialRelations(@RequestBody List<DcSapContractMaterialRelationDTO> dtos);

    @PostMapping("/dcSap/contractMaterialRelation/fullSyncBegin")
    Result<String> beginContractMaterialRelationFullSync();

    @PostMapping("/dcSap/contractMaterialRelation/fullSyncFinish")
    Result<DcSapBatchSyncResultDTO> finishContractMaterialRelationFullSync(@RequestParam("syncStartTime") String syncStartTime);


    /**
     * The cost center upsert here writes master data. The lookups by hierarchy or cost center code
     * live in DcSapCostCenterClient under a different path root.
     */
    @PostMapping("/dcSap/costCenter/upsertBatch")
    Result<DcSapBatchSyncResultDTO> upsertBatchCostCenters(@RequestBody List<DcSapCostCenterDTO> dtos);

    @PostMapping("/dcSap/costCenter/fullSyncBegin")
    Result<String> beginCostCenterFullSync();

    @PostMapping("/dcSap/costCenter/fullSyncFinish")
    Result<DcSapBatchSyncResultDTO> finishCostCenterFullSync(@RequestParam("syncStartTime") String syncStartTime);


    @PostMapping("/dcSap/fundCenter/upsertBatch")
    Result<DcSapBatchSyncResultDTO> upsertBatchFundCenters(@RequestBody List<DcSapFundCenterDTO> dtos);

    @PostMapping("/dcSap/fundCenter/fullSyncBegin")
    Result<String> beginFundCenterFullSync();

    @PostMapping("/dcSap/fundCenter/fullSyncFinish")
    Result<DcSapBatchSyncResultDTO> finishFundCenterFullSync(@RequestParam("syncStartTime") String syncStartTime);


    @PostMapping("/dcSap/glaccount/upsertBatch")
    Result<DcSapBatchSyncResultDTO> upsertBatchGlaccounts(@RequestBody List<DcSapGlaccountDTO> dtos);

    @PostMapping("/dcSap/glaccount/fullSyncBegin")
    Result<String> beginGlaccountFullSync();

    @PostMapping("/dcSap/glaccount/fullSyncFinish")
    Result<DcSapBatchSyncResultDTO> finishGlaccountFullSync(@RequestParam("syncStartTime") String syncStartTime);


    /**
     * The material views (base, finance, purchase and sale) are separate sets. Each has its own
     * begin and finish pair, so a full sync of one view does not involve the others.
     */
    @PostMapping("/dcSap/materialBaseView/upsertBatch")
    Result<DcSapBatchSyncResultDTO> upsertBatchMaterialBaseViews(@RequestBody List<DcSapMaterialBaseViewDTO> dtos);

    @PostMapping("/dcSap/materialBaseView/fullSyncBegin")
    Result<String> beginMaterialBaseViewFullSync();

    @PostMapping("/dcSap/materialBaseView/fullSyncFinish")
    Result<DcSapBatchSyncResultDTO> finishMaterialBaseViewFullSync(@RequestParam("syncStartTime") String syncStartTime);


    /**
     * The major and middle material category sets are synced through separate endpoints and
     * separate DTO types.
     */
    @PostMapping("/dcSap/materialCatgMaj/upsertBatch")
    Result<DcSapBatchSyncResultDTO> upsertBatchMaterialCatgMajs(@RequestBody List<DcSapMaterialCatgMajDTO> dtos);

    @PostMapping("/dcSap/materialCatgMaj/fullSyncBegin")
    Result<String> beginMaterialCatgMajFullSync();

    @PostMapping("/dcSap/materialCatgMaj/fullSyncFinish")
    Result<DcSapBatchSyncResultDTO> finishMaterialCatgMajFullSync(@RequestParam("syncStartTime") String syncStartTime);


    @PostMapping("/dcSap/materialCatgMid/upsertBatch")
    Result<DcSapBatchSyncResultDTO> upsertBatchMaterialCatgMids(@RequestBody List<DcSapMaterialCatgMidDTO> dtos);

    @PostMapping("/dcSap/materialCatgMid/fullSyncBegin")
    Result<String> beginMaterialCatgMidFullSync();

    @PostMapping("/dcSap/materialCatgMid/fullSyncFinish")
    Result<DcSapBatchSyncResultDTO> finishMaterialCatgMidFullSync(@RequestParam("syncStartTime") String syncStartTime);

    @PostMapping("/dcSap/materialFinanceView/upsertBatch")
    Result<DcSapBatchSyncResultDTO> upsertBatchMaterialFinanceViews(@RequestBody List<DcSapMaterialFinanceViewDTO> dtos);

    @PostMapping("/dcSap/materialFinanceView/fullSyncBegin")
    Result<String> beginMaterialFinanceViewFullSync();

    @PostMapping("/dcSap/materialFinanceView/fullSyncFinish")
    Result<DcSapBatchSyncResultDTO> finishMaterialFinanceViewFullSync(@RequestParam("syncStartTime") String syncStartTime);


    @PostMapping("/dcSap/materialPurchaseView/upsertBatch")
    Result<DcSapBatchSyncResultDTO> upsertBatchMaterialPurchaseViews(@RequestBody List<DcSapMaterialPurchaseViewDTO> dtos);

    @PostMapping("/dcSap/materialPurchaseView/fullSyncBegin")
    Result<String> beginMaterialPurchaseViewFullSync();

    @PostMapping("/dcSap/materialPurchaseView/fullSyncFinish")
    Result<DcSapBatchSyncResultDTO> finishMaterialPurchaseViewFullSync(@RequestParam("syncStartTime") String syncStartTime);

    /**
     * From this point the upsert methods are named <set>SyncBatch, not upsertBatch<Set>s. They
     * still post to the same "/upsertBatch" path pattern and return the same result type.
     */
    @PostMapping("/dcSap/supplierFinanceView/upsertBatch")
    Result<DcSapBatchSyncResultDTO> supplierFinanceViewSyncBatch(@RequestBody List<DcSapSupplierFinanceViewDTO> dtos);

    /**
     * This starts a full sync for the supplier finance view only. The base, classify, bank and
     * address supplier views below each need their own begin and finish calls.
     */
    @PostMapping("/dcSap/supplierFinanceView/fullSyncBegin")
    Result<String> beginSupplierFinanceViewFullSync();

    @PostMapping("/dcSap/supplierFinanceView/fullSyncFinish")
    Result<DcSapBatchSyncResultDTO> finishSupplierFinanceViewFullSync(@RequestParam("syncStartTime") String syncStartTime);


    @PostMapping("/dcSap/supplierBaseView/upsertBatch")
    Result<DcSapBatchSyncResultDTO> supplierBaseViewSyncBatch(@RequestBody List<DcSapSupplierBaseViewDTO> dtos);

    @PostMapping("/dcSap/supplierBaseView/fullSyncBegin")
    Result<String> beginSupplierBaseViewFullSync();

    @PostMapping("/dcSap/supplierBaseView/fullSyncFinish")
    Result<DcSapBatchSyncResultDTO> finishSupplierBaseViewFullSync(@RequestParam("syncStartTime") String syncStartTime);

    @PostMapping("/dcSap/supplierClassify/upsertBatch")
    Result<DcSapBatchSyncResultDTO> supplierClassifySyncBatch(@RequestBody List<DcSapSupplierClassifyDTO> dtos);

    @PostMapping("/dcSap/supplierClassify/fullSyncBegin")
    Result<String> beginSupplierClassifyFullSync();

    @PostMapping("/dcSap/supplierClassify/fullSyncFinish")
    Result<DcSapBatchSyncResultDTO> finishSupplierClassifyFullSync(@RequestParam("syncStartTime") String syncStartTime);

    @PostMapping("/dcSap/supplierBankView/upsertBatch")
    Result<DcSapBatchSyncResultDTO> supplierBankViewSyncBatch(@RequestBody List<DcSapSupplierBankViewDTO> dtos);

    @PostMapping("/dcSap/supplierBankView/fullSyncBegin")
    Result<String> beginSupplierBankViewFullSync();

    @PostMapping("/dcSap/supplierBankView/fullSyncFinish")
    Result<DcSapBatchSyncResultDTO> finishSupplierBankViewFullSync(@RequestParam("syncStartTime") String syncStartTime);

    /**
     * The supplier address view follows the same trio. Its finish call takes the syncStartTime
     * string as a query parameter, like every other finish call in this interface.
     */
    @PostMapping("/dcSap/supplierAddressView/upsertBatch")
    Result<DcSapBatchSyncResultDTO> supplierAddressViewSyncBatch(@RequestBody List<DcSapSupplierAddressViewDTO> dtos);

    @PostMapping("/dcSap/supplierAddressView/fullSyncBegin")
    Result<String> beginSupplierAddressViewFullSync();

    @PostMapping("/dcSap/supplierAddressView/fullSyncFinish")
    Result<DcSapBatchSyncResultDTO> finishSupplierAddressViewFullSync(@RequestParam("syncStartTime") String syncStartTime);


    /**
     * The sale area and profit center sets below follow the supplier-style SyncBatch naming.
     */
    @PostMapping("/dcSap/saleArea/upsertBatch")
    Result<DcSapBatchSyncResultDTO> saleAreaSyncBatch(@RequestBody List<DcSapSaleAreaDTO> dtos);

    @PostMapping("/dcSap/saleArea/fullSyncBegin")
    Result<String> beginSaleAreaFullSync();

    @PostMapping("/dcSap/saleArea/fullSyncFinish")
    Result<DcSapBatchSyncResultDTO> finishSaleAreaFullSync(@RequestParam("syncStartTime") String syncStartTime);

    @PostMapping("/dcSap/profitCenter/upsertBatch")
    Result<DcSapBatchSyncResultDTO> profitCenterSyncBatch(@RequestBody List<DcSapProfitCenterDTO> dtos);

    @PostMapping("/dcSap/profitCenter/fullSyncBegin")
    Result<String> beginProfitCenterFullSync();

    @PostMapping("/dcSap/profitCenter/fullSyncFinish")
    Result<DcSapBatchSyncResultDTO> finishProfitCenterFullSync(@RequestParam("syncStartTime") String syncStartTime);

    /**
     * The product price upsert posts DcSapProductPriceDTO records in one JSON array per call.
     */
    @PostMapping("/dcSap/productPrice/upsertBatch")
    Result<DcSapBatchSyncResultDTO> productPriceSyncBatch(@RequestBody List<DcSapProductPriceDTO> dtos);

    @PostMapping("/dcSap/productPrice/fullSyncBegin")
    Result<String> beginProductPriceFullSync();

    @PostMapping("/dcSap/productPrice/fullSyncFinish")
    Result<DcSapBatchSyncResultDTO> finishProductPriceFullSync(@RequestParam("syncStartTime") String syncStartTime);

    @PostMapping("/dcSap/materialType/upsertBatch")
    Result<DcSapBatchSyncResultDTO> materialTypeSyncBatch(@RequestBody List<DcSapMaterialTypeDTO> dtos);

    @PostMapping("/dcSap/materialType/fullSyncBegin")
    Result<String> beginMaterialTypeFullSync();

    @PostMapping("/dcSap/materialType/fullSyncFinish")
    Result<DcSapBatchSyncResultDTO> finishMaterialTypeFullSync(@RequestParam("syncStartTime") String syncStartTime);

    /**
     * The material sale view is the one material view whose upsert uses the SyncBatch naming, not
     * the upsertBatch naming used at the top of the interface.
     */
    @PostMapping("/dcSap/materialSaleView/upsertBatch")
    Result<DcSapBatchSyncResultDTO> materialSaleViewSyncBatch(@RequestBody List<DcSapMaterialSaleViewDTO> dtos);

    @PostMapping("/dcSap/materialSaleView/fullSyncBegin")
    Result<String> beginMaterialSaleViewFullSync();

    /**
     * This is the last finish call. Like every finish call here, it returns a
     * DcSapBatchSyncResultDTO, not the plain string that the begin calls return.
     */
    @PostMapping("/dcSap/materialSaleView/fullSyncFinish")
    Result<DcSapBatchSyncResultDTO> finishMaterialSaleViewFullSync(@RequestParam("syncStartTime") String syncStartTime);
}
