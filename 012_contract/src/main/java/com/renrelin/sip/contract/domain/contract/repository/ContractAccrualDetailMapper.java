package com.renrelin.sip.contract.domain.contract.repository;

import com.renrelin.sip.base.mapper.MyBaseMapper;
import com.renrelin.sip.contract.domain.contract.entity.ContractAccrualDetail;
import com.renrelin.sip.contract.dto.ContractExpenseCalcDto;

import java.time.LocalDate;
import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * The three period start dates let one query take month, quarter and year terms; callers should
 * pass the first day of each period.
 */
@Mapper
public interface ContractAccrualDetailMapper extends MyBaseMapper<ContractAccrualDetail> {

	/**
	 * 根据日期区间获取KAC费用有效的term计算数据
	 * @param kacType
	 * @param calcType
	 * @param firstDayOfMonth
	 * @param firstDayOfQuarter
	 * @param firstDayOfYear
	 * @param termsCodes
	 * @param kacCode
	 * @param calculationCondition
	 * @param expenseTypeCodes
	 * @return
	 */
	List<ContractExpenseCalcDto> getTermsListByDate(@Param("kacType") String kacType, @Param("calcType") String calcType,
													@Param("firstDayOfMonth") LocalDate firstDayOfMonth, @Param("firstDayOfQuarter") LocalDate firstDayOfQuarter,
													@Param("firstDayOfYear") LocalDate firstDayOfYear, @Param("termsCodes") List<String> termsCodes,
													@Param("kacCode") String kacCode, @Param("calculationCondition") String calculationCondition, @Param("expenseTypeCodes")
															List<String> expenseTypeCodes);

	/**
	 * 删除计提临时表数据
	 * @param yearMonth
	 * @param kacCode
	 * @param termCodes
	 * @param dateTypeZone
	 * @return
	 */
	Integer  deleteAccrualDetail(@Param("month") Integer yearMonth, @Param("kacCode") String kacCode, @Param("termCodes")
			List<String> termCodes, @Param("dateTypeExtendList") List<String> dateTypeZone);

	/**
	 * 批量新增计提表数据
	 * @param contractAccrualDetailList
	 * @return
	 */
	Integer batchInsertContractAccrualDetail(@Param("list") List<ContractAccrualDetail> contractAccrualDetailList);
}
