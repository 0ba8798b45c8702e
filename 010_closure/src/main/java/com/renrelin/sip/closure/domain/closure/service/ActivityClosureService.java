/*
 * Service contract for activity closures. It covers item lookups, execution and month or SKU split
 * lists per activity item, saving and attachment updates, detail views, tax-related calculation,
 * store and item template export and import, logs, email variables and an action keyed by closure
 * id. Saves and updates return ActivityClosureSaveResp; lookups take query DTOs or codes and
 * return view objects.
 */
package com.renrelin.sip.closure.domain.closure.service;

import com.renrelin.sip.closure.dto.ActivityClosureSaveDTO;
import com.renrelin.sip.closure.dto.ActivityClosureSaveResp;
import com.renrelin.sip.closure.dto.CalculateItemTsDTO;
import com.renrelin.sip.closure.dto.CalculateItemTsResp;
import com.renrelin.sip.closure.dto.ClosureItemStoreSyncImportResp;
import com.renrelin.sip.closure.dto.query.ActivityClosureDetailQuery;
import com.renrelin.sip.closure.dto.query.ActivityClosureItemTemplateQuery;
import com.renrelin.sip.closure.dto.query.ActivityClosureSkuSplitQuery;
import com.renrelin.sip.closure.dto.query.ActivityClosureSplitQuery;
import com.renrelin.sip.closure.dto.query.ActivityExecuteListQuery;
import com.renrelin.sip.closure.vo.ActivityClosureApplyVO;
import com.renrelin.sip.closure.vo.ActivityClosureInfoVO;
import com.renrelin.sip.closure.vo.ActivityClosureItemApplyVO;
import com.renrelin.sip.closure.vo.ActivityClosureListVO;
import com.renrelin.sip.closure.vo.ActivityClosureSplitApplyVO;
import com.renrelin.sip.closure.vo.ActivityExecuteApplyVO;
import com.renrelin.sip.closure.vo.excel.ActivityClosureItemExcelVO;
import com.renrelin.sip.dto.TaskDTO;
import com.renrelin.sip.tpm.activity.dto.query.NeedClosureActivityItemQuery;
import com.renrelin.sip.vo.PageResult;

import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.springframework.web.multipart.MultipartFile;

public interface ActivityClosureService {

	ActivityClosureApplyVO getClosureDetail(ActivityClosureDetailQuery query);

	/**
	 * Returns one page wrapped in PageResult, unlike the other list lookups here, which return
	 * plain lists.
	 */
	PageResult<ActivityClosureItemApplyVO> queryNeedClosureActivityItem(NeedClosureActivityItemQuery query);

	List<ActivityExecuteApplyVO> getExecListByActivityItemCode(ActivityClosureSplitQuery query);

	List<ActivityClosureSplitApplyVO> getMonthSplitListByActivityItemCode(ActivityClosureSplitQuery query);

	List<ActivityClosureSplitApplyVO> getSkuSplitListByActivityItemCode(ActivityClosureSkuSplitQuery query);

	/**
	 * Shares its DTO and response type with updateAttachmentFile and with
	 * ActivityClosureCreateService.createOrUpdate.
	 */
	ActivityClosureSaveResp saveOrUpdate(ActivityClosureSaveDTO saveDto);

	ActivityClosureInfoVO getDetail(Long closureId,String activityItemCode);

	CalculateItemTsResp calculateItemTs(CalculateItemTsDTO calculateDto);

	/**
	 * Unlike exportClosureItemTemplate, it declares no IOException.
	 */
	void exportStoreImportTemplate(ActivityClosureSplitQuery query, HttpServletResponse response);

	/**
	 * Takes the closure id as a String, while getDetail and closureExpediting take it as a Long.
	 */
	ClosureItemStoreSyncImportResp importStoreList(MultipartFile file, String closureId);

	List<ActivityExecuteApplyVO> queryActivityExecuteList(ActivityExecuteListQuery query);

	List<ActivityClosureListVO> getActivityClosureLog(String code,List<String> activityItemCode);

    void exportClosureItemTemplate(ActivityClosureItemTemplateQuery query, HttpServletResponse response) throws IOException;

	List<ActivityClosureItemExcelVO> importClosureItem(ActivityClosureItemTemplateQuery query, MultipartFile file);

	List<ActivityClosureListVO> getExpensePoolClosure(List<String> activityCodes);

	ActivityClosureSaveResp updateAttachmentFile(ActivityClosureSaveDTO saveDto);

    /**
     * Returns Object, so a caller must know the concrete type before using the result.
     */
    Object getEmailVariable(TaskDTO taskDTO);

	/**
	 * Returns a loosely typed map keyed by String rather than a view object.
	 */
	Map<String,Object> closureExpediting(Long closureId);

	/**
	 * Returns BigDecimal values keyed by String for the given list of activity item codes.
	 */
	Map<String, BigDecimal> queryClosureTs(List<String> activityItemCodes);
}
