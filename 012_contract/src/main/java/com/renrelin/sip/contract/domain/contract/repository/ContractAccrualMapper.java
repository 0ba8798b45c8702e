/*
 * Extends MyBaseMapper for ContractAccrual with batch inserts, a scoped delete, report and closure
 * listings, amount totals and a status update. Query objects are bound as query, and lists are
 * bound under the @Param names the statements read. closurePageList and closureSkuPageList are
 * each declared with and without a Page. MyBatis keys statements by method name, so both overloads
 * run one statement. The MyBatis-Plus pagination interceptor, when registered, limits and counts
 * only the call that passes a Page.
 */
package com.renrelin.sip.contract.domain.contract.repository;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.renrelin.sip.base.mapper.MyBaseMapper;
import com.renrelin.sip.closure.dto.ContractSelectInfoDto;
import com.renrelin.sip.closure.dto.query.ContractClosureInfoQuery;
import com.renrelin.sip.closure.vo.ClosureInfototalVO;
import com.renrelin.sip.closure.vo.ContractClosureInfoVO;
import com.renrelin.sip.contract.domain.contract.entity.ContractAccrual;
import com.renrelin.sip.contract.dto.query.ContractAccrualListQuery;
import com.renrelin.sip.contract.dto.query.ContractAccrualListQueryNoPage;
import com.renrelin.sip.contract.vo.ContractAccrualReportListVO;
import com.renrelin.sip.model.TokenUser;

import java.math.BigDecimal;
import java.util.List;
import java.util.Set;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * <p>
 * 合同政策计提明细表 Mapper 接口
 * </p>
 */
@Mapper
public interface ContractAccrualMapper extends MyBaseMapper<ContractAccrual> {
    void insertBatch(List<ContractAccrual> accrualList);

    /**
     * 计提单报表查询总数
     *
     * @param query
     * @return
     */
    Integer countAccrualReportPageList(@Param("query") ContractAccrualListQuery query);

    /**
     * 计提单报表分页查询
     *
     * @param page
     * @param query
     * @return
     */
    Page<ContractAccrualReportListVO> accrualReportPageList(@Param("page") IPage<ContractAccrualReportListVO> page, @Param("query") ContractAccrualListQuery query);

    /**
     * 人工审批返利计提单list
     *
     * @param query
     * @return
     */
    List<ContractAccrualReportListVO> rebateAccrualReportPageList(@Param("query") ContractAccrualListQuery query);

    /**
     * 计提单列表
     *
     * @param query
     * @return
     */
    List<ContractAccrualReportListVO> accrualReportList(@Param("query") ContractAccrualListQueryNoPage query);

    /**
     * 针对计提单明细的当期计提金额合计
     *
     * @param query
     * @return
     */
    ClosureInfototalVO accrualSumTotalList(@Param("query") ContractAccrualListQueryNoPage query);

    /**
     * 针对人工确认返利计提单明细的当期计提金额合计
     *
     * @param query
     * @return
     */
    ClosureInfototalVO rebateAccrualSumTotalList(@Param("query") ContractAccrualListQueryNoPage query);

    /**
     * 结案单报表分页查询
     *
     * @param page
     * @param query
     * @return
     */
    List<ContractClosureInfoVO> closurePageList(@Param("page") Page<ContractClosureInfoQuery> page, @Param("query") ContractClosureInfoQuery query);

    /**
     * 结案单报表查询
     *
     * @param query
     * @return
     */
    List<ContractClosureInfoVO> closurePageList(@Param("query") ContractClosureInfoQuery query);

    /**
     * 结案单中sku信息列表
     *
     * @param page
     * @param query
     * @return
     */
    List<ContractClosureInfoVO> closureSkuPageList(@Param("page") Page<ContractClosureInfoQuery> page, @Param("query") ContractClosureInfoQuery query);

    /**
     * 结案单中sku信息列表
     *
     * @param query
     * @return
     */
    List<ContractClosureInfoVO> closureSkuPageList(@Param("query") ContractClosureInfoQuery query);

    /**
     * 填报期间+单号==》结案/返利单列表
     *
     * @param selectInfos
     * @return
     */
    List<ContractClosureInfoVO> queryClosureListBySelectInfo(@Param("selectInfos") List<ContractSelectInfoDto> selectInfos);

    /**
     * 结案单当期预提金额合计
     *
     * @param query
     * @return
     */
    BigDecimal closureTotalTs(@Param("query") ContractClosureInfoQuery query);

    /**
     * 结案单中SKU当期预提金额合计
     *
     * @param query
     * @return
     */
    BigDecimal skuTotalTs(@Param("query") ContractClosureInfoQuery query);

    /**
     * 删除临时表数据
     * @param month
     * @param kacCode
     * @param termCodes
     * @param dateTypeExtendList
     * @return
     */

    Integer deleteAccrual(@Param("month")Integer month, @Param("kacCode")String kacCode, @Param("termCodes") List<String>termCodes, @Param("dateTypeExtendList") List<String> dateTypeExtendList);

    /**
     * Returns the Integer row count that MyBatis reports for inserting the whole list bound as
     * list.
     */
    Integer batchInsertContractAccrual(@Param("list") List<ContractAccrual> contractAccrualList);

    /**
     * 获取结算费用大于0，履行费用小于0，按账期、费用月份分组的数据
     * @param termCode
     * @param expenseYearMonths
     * @return
     */
    List<ContractAccrual> getAccrualDataGroupByExpenseMonth(@Param("termCode") String termCode, @Param("expenseYearMonths") List<Integer> expenseYearMonths);

    /**
     * 获取实际发生当期费用等于0的记录
     * @param kacCode
     * @param monthRanges
     * @return
     */
    List<ContractAccrual> getActualEqualZeroData(@Param("kacCode") String kacCode, @Param("monthRanges") List<Integer> monthRanges);

    /**
     * Counts rows for a ContractClosureInfoQuery. Neither this method nor rebateClosurePageList
     * takes a Page, so the pagination interceptor does not act on them and any paging is left to
     * the caller.
     */
    Integer countRebateClosurePageList(@Param("query") ContractClosureInfoQuery query);

    /**
     * Lists rebate closures for the same query type the count above uses. MyBatis returns an empty
     * list, not null, when nothing matches.
     */
    List<ContractClosureInfoVO> rebateClosurePageList(@Param("query") ContractClosureInfoQuery query);

    /**
     * Counts SKU-level rebate closure rows for the query. It pairs with rebateClosureSkuPageList
     * the same way the closure-level count pairs with its list.
     */
    Integer countRebateClosureSkuPageList(@Param("query") ContractClosureInfoQuery query);

    List<ContractClosureInfoVO> rebateClosureSkuPageList(@Param("query") ContractClosureInfoQuery query);

    /**
     * Returns accrual ids as String values. updateClosureSatus takes a Set of Long, so ids taken
     * from here must be parsed before they are passed there.
     */
    List<String> listAccrualId(@Param("query") ContractClosureInfoQuery query);

    /**
     * The BigDecimal total is null when the statement yields no row or a null column, so callers
     * that add it up must guard against null.
     */
    BigDecimal rebateClosureTotalTs(@Param("query") ContractClosureInfoQuery query);

    /**
     * tokenUser is bound whole, so the statement can read its properties by path. The ids arrive
     * as a Set, so duplicates are gone before the call, and the returned Integer is the number of
     * rows updated.
     */
    Integer updateClosureSatus(@Param("status") String status, @Param("tokenUser") TokenUser tokenUser, @Param("ids") Set<Long> idLong);

}
