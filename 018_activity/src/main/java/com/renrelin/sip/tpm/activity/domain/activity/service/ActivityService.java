/*
 * Declares the main activity service on top of MyBatis-Plus IService for ActivityInfo, so
 * implementations also inherit the generic save, update, remove and query methods for that entity.
 * Its own methods cover several areas: listing, creation and application, validation, status
 * changes, and splitting fees by month, store and SKU weight. They also cover work handover, store
 * template import and export, payment and closure details, and budget queries. Callers key these
 * by activity ID, activity code, activity item code or row number.
 */
package com.renrelin.sip.tpm.activity.domain.activity.service;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.service.IService;
import com.renrelin.mp.flow.api.task.vo.FlowTaskInfoVo;
import com.renrelin.sip.closure.vo.ActivityClosureListVO;
import com.renrelin.sip.dto.TaskDTO;
import com.renrelin.sip.tpm.activity.domain.activity.aggregate.ActivityFullData;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityInfo;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityInfoExtend;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityItem;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivitySplitTs;
import com.renrelin.sip.tpm.activity.domain.activity.excel.data.ActivitySaveData;
import com.renrelin.sip.tpm.activity.dto.ActivityClosureDTO;
import com.renrelin.sip.tpm.activity.dto.ActivityDTO;
import com.renrelin.sip.tpm.activity.dto.ActivityItemDTO;
import com.renrelin.sip.tpm.activity.dto.ExportStoreParam;
import com.renrelin.sip.tpm.activity.dto.TpmActivitySyncRequestDto;
import com.renrelin.sip.tpm.activity.dto.query.ActivityItemClosureQuery;
import com.renrelin.sip.tpm.activity.dto.query.ActivityListQuery;
import com.renrelin.sip.tpm.activity.dto.query.CommonActivityListQueryDTO;
import com.renrelin.sip.tpm.activity.vo.ActivityBudgetUsageVO;
import com.renrelin.sip.tpm.activity.vo.ActivityHisListVO;
import com.renrelin.sip.tpm.activity.vo.ActivityListVO;
import com.renrelin.sip.tpm.activity.vo.ActivityRepeatedlyListVO;
import com.renrelin.sip.tpm.activity.vo.ActivityStoreImportVO;
import com.renrelin.sip.tpm.activity.vo.ActivityStoreVO;
import com.renrelin.sip.tpm.activity.vo.ActivityVO;
import com.renrelin.sip.tpm.activity.vo.CommonActivityListVO;
import com.renrelin.sip.tpm.activity.vo.SkuSplitWeightVO;
import com.renrelin.sip.tpm.activity.vo.SplitActivityAmountByMonthVO;
import com.renrelin.sip.tpm.activity.vo.SplitActivityItemByMonthAndStoreVO;
import com.renrelin.sip.tpm.activity.vo.activity.ActivityClosureDetailVO;
import com.renrelin.sip.tpm.activity.vo.activity.ActivityClosureItemDetailVO;
import com.renrelin.sip.tpm.activity.vo.activity.ActivityItemMonthSplitVO;
import com.renrelin.sip.tpm.budget.vo.ActivityBudgetAndClosureVO;
import com.renrelin.sip.tpm.payment.vo.PaymentActivityPaidDetailVO;
import com.renrelin.sip.vo.PageResult;
import jakarta.servlet.http.HttpServletResponse;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import org.apache.commons.lang3.tuple.ImmutablePair;
import org.springframework.web.multipart.MultipartFile;

public interface ActivityService extends IService<ActivityInfo> {

    IPage<ActivityListVO> getActivityList(ActivityListQuery query);

    IPage<CommonActivityListVO> getCommonActivityPageList(CommonActivityListQueryDTO query);

    Boolean isApproved(Long id);

    ActivityFullData createAndApplyActivity(ActivityDTO dto, Boolean isApply);

    /**
     * One of two checkData overloads. This one writes into a caller-supplied map from Integer keys
     * to message lists, while the one-argument form has no output parameter.
     */
    void checkData(ActivityDTO dto, Map<Integer, List<String>> errorMsgMap);

    void clearItemId(ActivityDTO dto);

    /**
     * Takes an ActivityDTO rather than the entity, so it overloads the inherited IService save
     * instead of overriding it. It also returns the saved ActivityInfo instead of a boolean.
     */
    ActivityInfo save(ActivityDTO dto);

    /**
     * Takes a list of DTOs plus one apply flag shared by all of them, and returns a list of
     * ActivitySaveData.
     */
    List<ActivitySaveData> batchSave(List<ActivityDTO> dtoList, Boolean isApply);

    ActivityInfoExtend saveOrUpdateActivityInfoExtend(Long activityId, String status, TaskDTO dto);

    void checkData(ActivityDTO dto);

    TpmActivitySyncRequestDto buildTpmActivitySyncRequest(Long activityId);

    ActivityVO getActivityById(Long activityId);

    Boolean deleteActivity(Long activityId);

    Boolean rollback(Long activityId);

    Boolean close(Long activityId, String remark);

    /**
     * splitTsByAggregate is overloaded. This form is keyed by activity ID and returns
     * ActivitySplitTs rows. The next form takes item DTOs with their ActivityInfo and returns
     * nothing.
     */
    List<ActivitySplitTs> splitTsByAggregate(Long activityId);

    void splitTsByAggregate(List<ActivityItemDTO> activityItemList, ActivityInfo activityInfo);

    ActivityItemDTO calculateItemTs(ActivityItemDTO activityItemDTO);

    /**
     * Returns a primitive boolean, unlike most flags in this interface, which use Boolean and can
     * therefore be null.
     */
    boolean isDateBack(ActivityInfo activityInfo);

    Boolean updateAuditRemark(Long activityId, String auditRemark);

    List<ActivityHisListVO> queryHisList(Long activityId);

    List<ActivityRepeatedlyListVO> queryRepeatedlyActivityList(Long activityId);

    /**
     * The giving and receiving users are each passed as an ID and name pair, and the result is a
     * list of Long IDs.
     */
    List<Long> workHandover(Long handoverId, String handoverName, Long receiveId, String receiveName);

    void workHandoverLog(Long activityId, String remark);

    Boolean isSpecialFund(Long id, String code);

    List<ActivityItem> queryActivityItemList(List<Long> activityItemIds);

    Map<String, String> queryAuditRemark(List<String> activityCodeList, List<String> rowNumList);

    Integer checkSpecialFund(Collection<Long> activityIds);

    List<ActivityRepeatedlyListVO> queryRepeatedlyActivityListByIds(List<Long> ids);

    void queryUnCloseActivityByProjectCode(String projectCode);

    /**
     * Returns String and BigDecimal pairs in a list rather than a map, so repeated keys and their
     * order are kept.
     */
    List<ImmutablePair<String, BigDecimal>> getActivityTs(String contractCode);

    ActivityInfo updateStaus(Long businessId,String status);

    Map<String, List<String>> splitMaterialCode(List<String> rowNumList);

    /**
     * Takes seven parameters. Integer type and Boolean isSplitToSeries are boxed, so null can be
     * passed. SKU codes and series codes travel as separate lists, alongside one customer code,
     * one date and one activity item ID.
     */
    List<SkuSplitWeightVO> getSkuSplitWeight(Integer type, List<String> skuCodeList, List<String> skuSeriesCodeList, String customerCode, LocalDate date, Long activityItemId, Boolean isSplitToSeries);

    List<SplitActivityItemByMonthAndStoreVO> getActivityItemMonthAndStoreSlitList(List<String> activityItemCodeList);

    /**
     * The export methods return nothing. The HttpServletResponse is the only output channel in
     * their signatures.
     */
    void exportStoreTemplate(ExportStoreParam param, HttpServletResponse response);

    /**
     * Takes five codes plus the uploaded file and returns a list of ActivityStoreImportVO.
     */
    List<ActivityStoreImportVO> importStore(String soldToCode, String accountGroupCode, String hierarchyCode, String projectCode, String expenseCode, MultipartFile file);

    List<PaymentActivityPaidDetailVO> queryPaymentDetailList(String activityCode);

    void exportPaymentDetailList(String activityCode, HttpServletResponse response);

    List<ActivityClosureListVO> activityClosureList(String activityCode);

    void exportActivityClosureList(String activityCode, HttpServletResponse response);

    ActivityInfo getCalculateData(String activityCode);

    Boolean isSkip(ActivityInfo activityInfo);

    ActivityVO getInfoByActivityCode(String activityCode);

    ActivityClosureDetailVO getActivityClosureDetail(String activityCode);

    List<ActivityClosureItemDetailVO> getActivityItemClosureDetail(ActivityItemClosureQuery query);

    /**
     * Unlike the closure detail methods beside it, this returns store VOs grouped under String
     * keys.
     */
    Map<String,List<ActivityStoreVO>> getActivityStoreList(ActivityItemClosureQuery query);

    List<ActivityItemMonthSplitVO> getActivityItemMonthSplitList(String activityItemCode);

    Boolean activityClosure(List<ActivityClosureDTO> list,String type);

    /**
     * isFinal is a boxed Boolean, so null is a possible argument.
     */
    Boolean updateClosureStatus(Boolean isFinal, List<String> activityItemCodes);

    Boolean remindClosure();

    /**
     * Takes vendor, account group and sold-to codes, a start and end date, one calculation type
     * code and a list of expense type codes.
     */
    List<ActivityRepeatedlyListVO> selectRepeatActivityInfoList(String vendorCode, String accountGroupCode, String soldToCode, LocalDate activityStartDate , LocalDate activityEndDate, String calculationTypeCode, List<String> expenseTypeCodes);

    List<String> selectActivityNumber(LocalDate activityStartDate, LocalDate activityEndDate, String expenseTypeCode);

    List<ActivityBudgetUsageVO> showBudget(String activityCode, String functionCode);

    /**
     * Returns a plain Object, so callers must cast to whatever type the implementation produces.
     */
    Object getEmailVariableByBusinessId(TaskDTO taskDTO);

    /**
     * Takes both the tax-exclusive and the tax-inclusive amount together with a start and end
     * date, and returns a list of SplitActivityAmountByMonthVO.
     */
    List<SplitActivityAmountByMonthVO> splitActivityAmount(BigDecimal amountWithoutTax, BigDecimal amountWithTax, LocalDate startDate, LocalDate endDate);

    /**
     * The second parameter uses the fully qualified Page type from com.renrelin.mp.bc.common.api,
     * not the MyBatis-Plus IPage used by the other listing methods. The result is a PageResult.
     */
    PageResult<ActivityListVO> approvedPageList(ActivityListQuery query, com.renrelin.mp.bc.common.api.Page<FlowTaskInfoVo> flowTaskInfoVoPage);

    Boolean cancel(Long id);

    List<ActivityBudgetAndClosureVO> queryBudgetAndClosure(List<String> activityItemCodeList);
}
