/*
 * Serves paged listing, spreadsheet export, an empty template and single lookup for accounting
 * receipt records. Listing and export share one condition builder, so both apply the same filters
 * and ordering. Listing pages through the mapper and converts each entity with the injected
 * transition; export loads every match, turns each into a row and passes rows and headers to the
 * export utility, which writes to the response. Lookup by payment code also requires the deleted
 * flag to be 0.
 */
package com.renrelin.sip.tpm.payment.domain.receive.service;

import cn.hutool.core.util.ObjectUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.renrelin.sip.base.service.MyBaseService;
import com.renrelin.sip.common.utils.EasyExcelExportUtils;
import com.renrelin.sip.tpm.payment.domain.receive.entity.PaymentAccountReceive;
import com.renrelin.sip.tpm.payment.domain.receive.repository.PaymentAccountReceiveMapper;
import com.renrelin.sip.tpm.payment.domain.receive.transition.PaymentAccountReceiveTransition;
import com.renrelin.sip.tpm.payment.dto.query.PaymentAccountReceivePageQuery;
import com.renrelin.sip.tpm.payment.vo.PaymentAccountReceiveVO;
import com.renrelin.sip.utils.MybatisPlusUtil;

import jakarta.annotation.Resource;
import jakarta.servlet.http.HttpServletResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

/**
 * 会计收单service实现类
 *
 */

@Service
public class PaymentAccountReceiveServiceImpl extends MyBaseService<PaymentAccountReceiveMapper, PaymentAccountReceive> implements PaymentAccountReceiveService {

    /**
     * Converter from entity to VO and to spreadsheet row, used by listing, export and lookup.
     */
    @Resource
    private PaymentAccountReceiveTransition transition;

    @Override
    public IPage<PaymentAccountReceiveVO> getReceiveList(PaymentAccountReceivePageQuery dto) {
        // Page number and size come from the query object; selectPage fills in the records and
        // total count, and convert maps each record while keeping the paging figures.
        IPage<PaymentAccountReceive> page = MybatisPlusUtil.startPage(dto);
        page = this.baseMapper.selectPage(page, this.getReceiveBaseWrapper(dto));
        return page.convert(transition::toVO);
    }

    @Override
    public void excelExport(PaymentAccountReceivePageQuery dto, HttpServletResponse response) {
        // No paging here: every row matching the filters is loaded before the sheet is written.
        List<PaymentAccountReceive> list = this.baseMapper.selectList(this.getReceiveBaseWrapper(dto));
        List<List<Object>> rows = list.stream()
                .map(transition::toRow)
                .collect(Collectors.toList());
        // Headers and row values are both passed positionally, so this order must match the column
        // order that toRow produces.
        String[] headers = {"FukuanDanhao", "KuaijiShoudanRiqi", "ShoudanChuliren", "ShoudanChulirenDianhua",
                "Jijianren", "KuaidiDanhao", "Fujian"};
        EasyExcelExportUtils.export("KuaijiShoudan", headers, rows, response);
    }

    @Override
    public void excelTemplateExport(HttpServletResponse response) {
        String[] headers = {"FukuanDanhao(Bitian)", "KuaijiShoudanRiqi(Bitian)", "ShoudanChuliren(Bitian)",
                "ShoudanChulirenDianhua(Bitian)", "Jijianren(Bitian)", "KuaidiDanhao(Bitian)"};
        // An empty row list is passed, so only the header line is given to the export.
        EasyExcelExportUtils.export("KuaijiShoudanMoban", headers, new ArrayList<>(), response);
    }

    @Override
    public List<PaymentAccountReceive> importExcel(MultipartFile file) {
        return null;
    }

    @Override
    public PaymentAccountReceiveVO getByPaymentCode(String paymentCode) {
        // The payment code condition is added only when the code is non-empty, while the deleted
        // flag equal to 0 is always required.
        LambdaQueryWrapper<PaymentAccountReceive> queryWrapper = Wrappers.<PaymentAccountReceive>lambdaQuery()
                .eq(ObjectUtil.isNotEmpty(paymentCode), PaymentAccountReceive::getPaymentCode, paymentCode)
                .eq(PaymentAccountReceive::getDeleted, 0);
        return transition.toVO(this.baseMapper.selectOne(queryWrapper));
    }

    /**
     * 获取基础条件构造器
     *
     * @param dto /
     * @return /
     */
    private LambdaQueryWrapper<PaymentAccountReceive> getReceiveBaseWrapper(PaymentAccountReceivePageQuery dto) {
        // Each like filter is added only when its field is non-empty and matches a substring;
        // start and end times bound the receive date inclusively, so with only a start time set
        // just the lower bound applies; results sort by upload date, newest first.
        return Wrappers.<PaymentAccountReceive>lambdaQuery()
                .like(ObjectUtil.isNotEmpty(dto.getPaymentCode()), PaymentAccountReceive::getPaymentCode, dto.getPaymentCode())
                .like(ObjectUtil.isNotEmpty(dto.getReceiveUser()), PaymentAccountReceive::getReceiveUser, dto.getReceiveUser())
                .like(ObjectUtil.isNotEmpty(dto.getUploadUser()), PaymentAccountReceive::getUploadUser, dto.getUploadUser())
                .ge(ObjectUtil.isNotEmpty(dto.getStartTime()), PaymentAccountReceive::getReceiveDate, dto.getStartTime())
                .le(ObjectUtil.isNotEmpty(dto.getEndTime()), PaymentAccountReceive::getReceiveDate, dto.getEndTime())
                .orderByDesc(PaymentAccountReceive::getUploadDate);
    }

}
