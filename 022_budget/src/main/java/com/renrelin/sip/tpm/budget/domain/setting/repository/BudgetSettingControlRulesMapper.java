/*
 * Declares the MyBatis mapper for budget control rule rows. Besides the inherited generic methods
 * that the service calls (selectList, delete with a wrapper, insert), it adds a paged
 * change-history query and two year-based lookups: one for a single parameter code that returns a
 * view object, and one for a list of codes that returns entities.
 */
package com.renrelin.sip.tpm.budget.domain.setting.repository;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.renrelin.sip.base.mapper.MyBaseMapper;
import com.renrelin.sip.tpm.budget.domain.setting.entity.BudgetSettingControlRules;
import com.renrelin.sip.tpm.budget.vo.BudgetSettingControlHisVO;
import com.renrelin.sip.tpm.budget.vo.BudgetSettingControlRulesVO;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface BudgetSettingControlRulesMapper extends MyBaseMapper<BudgetSettingControlRules> {

    /**
     * 查询预算基础管控历史记录
     * @param iPage
     * @param paramCode
     * @param settingYear
     * @return
     */
    IPage<BudgetSettingControlHisVO> selectPageHisVo(@Param("page") IPage<BudgetSettingControlHisVO> iPage,
                                                     @Param("paramCode") String paramCode, @Param("settingYear") String settingYear);

    /**
     * 根据年度和配置参数编码获取数据，如果指定的年份没有数据，则获取之前年度的最新数据
     * @param settingYear
     * @param paramCode
     * @return
     */
    BudgetSettingControlRulesVO selectMaxYearDataByParamCode(@Param("settingYear") String settingYear, @Param("paramCode") String paramCode);

    /**
     * 根据年度和配置参数编码获取数据，如果指定的年份没有数据，则获取之前年度的最新数据
     * @param settingYear
     * @param paramCodes
     * @return
     */
    List<BudgetSettingControlRules> selectMaxYearDataByParamCodes(@Param("settingYear") String settingYear, @Param("paramCodes") List<String> paramCodes);
}
