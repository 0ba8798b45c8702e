/*
 * Declares the display activity workflow, which follows the same save, detail, modify-check,
 * modify-save and apply sequence as the other activity services, and adds a store template export
 * written to an HTTP response and a store import from an uploaded file.
 */
package com.renrelin.sip.tpm.activity.application;

import com.renrelin.sip.tpm.activity.dto.CommonActivityDetailDTO;
import com.renrelin.sip.tpm.activity.dto.DisplayActivityDTO;
import com.renrelin.sip.tpm.activity.dto.DisplayActivityModifyDTO;
import com.renrelin.sip.tpm.activity.dto.DisplayActivityStoreDTO;
import com.renrelin.sip.tpm.activity.vo.ActivityModifyCheckVO;
import com.renrelin.sip.tpm.activity.vo.ActivityModifyResultVO;
import com.renrelin.sip.tpm.activity.vo.DisplayActivityDetailVO;

import jakarta.servlet.http.HttpServletResponse;

import java.util.List;

import org.springframework.web.multipart.MultipartFile;

/**
 * 陈列活动应用服务。
 */
public interface DisplayActivityApiService {

    String getActivityCode();

    Long save(DisplayActivityDTO dto);

    DisplayActivityDetailVO detail(CommonActivityDetailDTO dto);

    ActivityModifyCheckVO checkModify(CommonActivityDetailDTO dto);

    ActivityModifyResultVO modifySave(DisplayActivityModifyDTO dto);

    Boolean apply(Long id, Boolean showMessage);

    void exportDisplayStoreTemplate(HttpServletResponse response);

    /**
     * The import is scoped by soldToCode and returns the parsed rows as a DisplayActivityStoreDTO
     * list.
     */
    List<DisplayActivityStoreDTO> importDisplayStore(MultipartFile file, String soldToCode);

}
