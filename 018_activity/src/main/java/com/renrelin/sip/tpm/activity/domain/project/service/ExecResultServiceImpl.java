/*
 * Looks up the effective project by code, reads its project type, and pages through the
 * execution-result table that matches that type. Every branch filters by the same project code.
 * Each branch builds its Page from the query with MybatisPlusUtil.startPage and runs selectPage on
 * that type's mapper. It then converts the typed page into a PageResult<Object> by an identity
 * convert, so the different row types share one return type. For PRPO projects, query.getType()
 * chooses between the PO table and the GR table.
 */
package com.renrelin.sip.tpm.activity.domain.project.service;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.renrelin.sip.tpm.activity.domain.project.entity.ExecResultBogo;
import com.renrelin.sip.tpm.activity.domain.project.entity.ExecResultDiscount;
import com.renrelin.sip.tpm.activity.domain.project.entity.ExecResultGr;
import com.renrelin.sip.tpm.activity.domain.project.entity.ExecResultPo;
import com.renrelin.sip.tpm.activity.domain.project.entity.ExecResultSampling;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectInfo;
import com.renrelin.sip.tpm.activity.domain.project.repository.ExecResultBogoMapper;
import com.renrelin.sip.tpm.activity.domain.project.repository.ExecResultDiscountMapper;
import com.renrelin.sip.tpm.activity.domain.project.repository.ExecResultGrMapper;
import com.renrelin.sip.tpm.activity.domain.project.repository.ExecResultPoMapper;
import com.renrelin.sip.tpm.activity.domain.project.repository.ExecResultSamplingMapper;
import com.renrelin.sip.tpm.activity.domain.project.repository.ProjectInfoMapper;
import com.renrelin.sip.tpm.activity.dto.query.ProjectResultQuery;
import com.renrelin.sip.tpm.activity.enums.ProjectTypeEnum;
import com.renrelin.sip.utils.Asserts;
import com.renrelin.sip.utils.MybatisPlusUtil;
import com.renrelin.sip.vo.PageResult;

import jakarta.annotation.Resource;

import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

@Slf4j
@Service
public class ExecResultServiceImpl implements ExecResultService {


    /**
     * One mapper per result table, and each is used only in the branch for its project type. The
     * ProjectInfo mapper is read first on every call.
     */
    @Resource
    private ExecResultPoMapper execResultPoMapper;
    @Resource
    private ExecResultGrMapper execResultGrMapper;
    @Resource
    private ExecResultBogoMapper execResultBogoMapper;
    @Resource
    private ExecResultSamplingMapper execResultSamplingMapper;
    @Resource
    private ExecResultDiscountMapper execResultDiscountMapper;
    @Resource
    private ProjectInfoMapper projectInfoMapper;


    @Override
    public PageResult<Object> pageList(ProjectResultQuery query) {
        // Both filters apply, so only the row flagged effective for this code counts. If no such
        // row exists, projectInfo is null and the getProjectType call on the next line throws.
        ProjectInfo projectInfo = projectInfoMapper.selectOne(
                Wrappers.<ProjectInfo>lambdaQuery().eq(ProjectInfo::getIsEffective, true
                ).eq(ProjectInfo::getProjectCode, query.getProjectCode()));
        // A null from getByCode would make the switch below throw NullPointerException before
        // default is ever reached.
        ProjectTypeEnum projectTypeEnum = ProjectTypeEnum.getByCode(projectInfo.getProjectType());
        PageResult<Object> pageResult = null;
        switch (projectTypeEnum) {
            // GENERAL projects have no result table here, so they get a newly constructed
            // PageResult and no query is run.
            case GENERAL:
                pageResult = new PageResult<>();
                break;
            case DISCOUNT:
                // The Page carries the paging values taken from the query, and selectPage fills it
                // with the rows that match the project code.
                Page<ExecResultDiscount> discountPage = MybatisPlusUtil.startPage(query);
                Page<ExecResultDiscount> execResultDiscountPage = execResultDiscountMapper.selectPage(discountPage,
                        Wrappers.<ExecResultDiscount>lambdaQuery().eq(ExecResultDiscount::getProjectCode, query.getProjectCode()));
                // convert(item -> item) leaves the rows unchanged but retypes the page as
                // Page<Object>. This is what lets restPage produce the PageResult<Object> that the
                // method returns.
                pageResult = PageResult.restPage(execResultDiscountPage.convert(item -> item));
                break;
            case BOGO:
                Page<ExecResultBogo> bogoPage = MybatisPlusUtil.startPage(query);
                Page<ExecResultBogo> execResultBogoPage = execResultBogoMapper.selectPage(bogoPage,
                        Wrappers.<ExecResultBogo>lambdaQuery().eq(ExecResultBogo::getProjectCode, query.getProjectCode()));
                pageResult = PageResult.restPage(execResultBogoPage.convert(item -> item));
                break;
            case SAMPLE_FEE:
                Page<ExecResultSampling> samplingPage = MybatisPlusUtil.startPage(query);
                Page<ExecResultSampling> execResultSamplingPage = execResultSamplingMapper.selectPage(samplingPage,
                        Wrappers.<ExecResultSampling>lambdaQuery().eq(ExecResultSampling::getProjectCode, query.getProjectCode()));
                pageResult = PageResult.restPage(execResultSamplingPage.convert(item -> item));
                break;
            case PRPO:
                // Type is compared case-sensitively with the literals PO and GR. Any other value,
                // including null, matches neither branch, so pageResult stays null.
                if ("PO".equals(query.getType())) {
                    Page<ExecResultPo> poPage = MybatisPlusUtil.startPage(query);
                    Page<ExecResultPo> execResultPoPage = execResultPoMapper.selectPage(poPage,
                            Wrappers.<ExecResultPo>lambdaQuery().eq(ExecResultPo::getProjectCode, query.getProjectCode()));
                    pageResult = PageResult.restPage(execResultPoPage.convert(item -> item));
                } else if ("GR".equals(query.getType())){
                    Page<ExecResultGr> grPage = MybatisPlusUtil.startPage(query);
                    Page<ExecResultGr> execResultPoPage = execResultGrMapper.selectPage(grPage,
                            Wrappers.<ExecResultGr>lambdaQuery().eq(ExecResultGr::getProjectCode, query.getProjectCode()));
                    pageResult = PageResult.restPage(execResultPoPage.convert(item -> item));
                }
                break;
            // Any constant without its own case ends at Asserts.fail with a fixed message. If that
            // call returned normally, the method would return null.
            default:
                Asserts.fail("\u9879\u76ee\u7c7b\u578b\u4e0d\u5b58\u5728");
        }

        // The result can be null here: a PRPO project whose type is neither PO nor GR reaches this
        // line with pageResult still unset.
        return pageResult;
    }
}
