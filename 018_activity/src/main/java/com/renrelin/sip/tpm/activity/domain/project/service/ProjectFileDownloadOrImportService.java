/*
 * Declares template download and import operations for each clause type. Each download takes the
 * servlet response to write into, and each import turns an uploaded file into a list of view
 * objects for that clause type. Store has an import here but no download.
 */
package com.renrelin.sip.tpm.activity.domain.project.service;

import com.renrelin.sip.tpm.activity.vo.ProjectItemDiscountVO;
import com.renrelin.sip.tpm.activity.vo.ProjectItemPrpoVO;
import com.renrelin.sip.tpm.activity.vo.ProjectItemSamplingVO;
import com.renrelin.sip.tpm.activity.vo.ProjectSoldToByBogoVO;
import com.renrelin.sip.tpm.activity.vo.ProjectStoreVO;

import java.util.List;

import jakarta.servlet.http.HttpServletResponse;
import org.springframework.web.multipart.MultipartFile;

/**
 * 方案条款模板的下载与导入
 */
public interface ProjectFileDownloadOrImportService {

    void downloadTemplateByBogo(HttpServletResponse response, String fileName, String type);

    List<ProjectSoldToByBogoVO> importTemplateByBogo(MultipartFile multipartFile);

    /**
     * The discount download and the discount import take the same account-group and sold-to code
     * strings.
     */
    void downloadTemplateByDiscount(HttpServletResponse response, String accountGroupCodeStr, String soldToCodeStr);

    List<ProjectItemDiscountVO> importTemplateByDiscount(MultipartFile multipartFile, String accountGroupCodeStr, String soldToCodeStr);

    /**
     * The PR/PO pair is parameterised by prpoType in both directions.
     */
    void downloadTemplateByPrpo(HttpServletResponse response, String prpoType);

    List<ProjectItemPrpoVO> importTemplateByPrpo(MultipartFile multipartFile, String prpoType);

    /**
     * The sampling download and both the sampling and store imports take no extra parameters.
     */
    void downloadTemplateBySampling(HttpServletResponse response);

    List<ProjectItemSamplingVO> importTemplateBySampling(MultipartFile multipartFile);

    List<ProjectStoreVO> importTemplateByStore(MultipartFile multipartFile);
}
