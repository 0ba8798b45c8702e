/*
 * Round trip for closure item templates. The export writes a template to the HTTP response and may
 * throw IOException; the import reads an uploaded file for the same query and returns its rows as
 * Excel view objects.
 */
package com.renrelin.sip.closure.domain.closure.service;

import com.renrelin.sip.closure.dto.query.ActivityClosureItemTemplateQuery;
import com.renrelin.sip.closure.vo.excel.ActivityClosureItemExcelVO;

import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.List;

import org.springframework.web.multipart.MultipartFile;

public interface ActivityClosureItemImportService {

    void exportClosureItemTemplate(ActivityClosureItemTemplateQuery query, HttpServletResponse response) throws IOException;

    List<ActivityClosureItemExcelVO> importClosureItemTemplate(ActivityClosureItemTemplateQuery query, MultipartFile file);

}
