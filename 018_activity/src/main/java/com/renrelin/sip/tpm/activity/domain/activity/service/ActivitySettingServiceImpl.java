/*
 * Builds the activity mechanism options from one dictionary category. Each dictionary value is
 * paired with its name and with its description, which is treated as a template code. That code is
 * then resolved to an ActivityTemplateEnum to read the template description.
 */
package com.renrelin.sip.tpm.activity.domain.activity.service;

import com.renrelin.sip.dataCenter.utils.DictUtil;
import com.renrelin.sip.tpm.activity.constants.ActivityDictCategoryConstant;
import com.renrelin.sip.tpm.activity.enums.ActivityTemplateEnum;
import com.renrelin.sip.tpm.activity.vo.DataSupportMechanismVO;

import jakarta.annotation.Resource;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

@Service
public class ActivitySettingServiceImpl implements ActivitySettingService {

    @Resource
    private DictUtil dictUtil;

    @Override
    public List<DataSupportMechanismVO> getActivityMechanism() {
        Map<String, String> nameMap = dictUtil.getValueNameMap(ActivityDictCategoryConstant.ACTIVITY_MECHANISM);
        Map<String, String> templateMap = dictUtil.getValueDescriptionMap(ActivityDictCategoryConstant.ACTIVITY_MECHANISM);
        // The output follows the iteration order of the name map. A value that appears only in the
        // description map is dropped.
        return nameMap.entrySet().stream().map(entry -> {
            String templateCode = templateMap.get(entry.getKey());
            ActivityTemplateEnum template = ActivityTemplateEnum.queryByCode(templateCode);
            // A template code with no matching enum leaves the template description null instead
            // of failing.
            return new DataSupportMechanismVO(entry.getKey(), entry.getValue(), templateCode,
                    template == null ? null : template.getDescription());
        }).collect(Collectors.toList());
    }
}
