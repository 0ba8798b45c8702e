package com.renrelin.sip.tpm.activity.domain.project.repository;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.renrelin.sip.base.mapper.MyBaseMapper;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectInfo;
import com.renrelin.sip.tpm.activity.dto.ProjectListDTO;
import com.renrelin.sip.tpm.activity.dto.query.ProjectListQuery;
import com.renrelin.sip.tpm.activity.vo.ActivityCanUseProjectVO;
import com.renrelin.sip.tpm.activity.vo.ProjectApprovalListExportVO;
import com.renrelin.sip.tpm.activity.vo.ProjectExecutionInfoVO;
import com.renrelin.sip.tpm.activity.vo.ProjectUseListVO;
import com.renrelin.sip.tpm.activity.vo.ProjectVersionVO;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * 项目主信息 Mapper
 */
public interface ProjectInfoMapper extends MyBaseMapper<ProjectInfo> {

    /**
     * 批量插入项目
     */
    void batchInsert(List<ProjectInfo> projectInfoList);

    /**
     * 统计引用了项目主题的项目数
     */
    Integer countProjectThemeReferences(@Param("projectThemeCodes") List<String> projectThemeCodes);

    /**
     * 项目执行信息
     */
    List<ProjectExecutionInfoVO> getExecutionInfo(@Param("projectCode") String projectCode, @Param("functionCode") String functionCode);

    /**
     * 项目版本列表
     */
    List<ProjectVersionVO> getProjectVersion(@Param("projectCode") String projectCode);

    /**
     * 按项目号查询项目
     */
    List<ProjectInfo> queryProjectByCodes(@Param("projectCodes") List<String> projectCodes);

    /**
     * 按条款行号查询项目被活动使用的情况
     */
    List<ProjectUseListVO> queryProjectUseList(@Param("projectCode") String projectCode, @Param("rowNums") List<String> rowNums);

    /**
     * 查询活动可使用的项目
     */
    List<ActivityCanUseProjectVO> selectCanUseProject(@Param("projectCodes") List<String> projectCodes);

    /**
     * 分页查询项目
     */
    Page<ProjectInfo> selectInfoPage(Page<ProjectInfo> page, @Param("query") ProjectListQuery query, @Param("sql") String sql);

    /**
     * 活动选择项目的分页查询
     */
    Page<ProjectInfo> selectInfoPageByActivity(Page<ProjectInfo> page, @Param("query") ProjectListDTO query, @Param("sql") String sql);

    /**
     * 按id查询项目
     */
    ProjectInfo selectProjectInfoById(@Param("id") Long id);

    /**
     * 按id列表查询项目
     */
    List<ProjectInfo> selectProjectInfoList(@Param("ids") List<Long> ids);

    /**
     * 按id列表查询待审批项目的导出数据
     */
    List<ProjectApprovalListExportVO> selectProjectPendingList(@Param("ids") List<Long> ids);
}
