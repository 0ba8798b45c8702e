/*
 * Serves paged lists, export and batch save for expense pool records, plus paged reads of their
 * detail rows. The two VO page queries go through the mapper's custom SQL. Each page's records
 * then get a pool type name from ExpensePoolTypeEnum and a comma-joined zone name list, decoded
 * from the record's businessZoneBitmap and resolved through one SysClient call per page. Detail
 * rows come from a wrapper query on sold-to code and pool type, then are copied to VOs with zone,
 * type and dictionary operation-type names. Saving copies each DTO into an entity with a freshly
 * generated code and the customer's local name.
 */
package com.renrelin.sip.tpm.payment.domain.expensePool.service;

import cn.hutool.core.collection.CollUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.renrelin.sip.base.service.MyBaseService;
import com.renrelin.sip.common.utils.EasyExcelExportUtils;
import com.renrelin.sip.dataCenter.client.CustomerRelatedClient;
import com.renrelin.sip.dataCenter.utils.DictUtil;
import com.renrelin.sip.dataCenter.vo.CustomerVO;
import com.renrelin.sip.enums.BusinessCodeEnum;
import com.renrelin.sip.model.BaseBusinessZonePojo;
import com.renrelin.sip.sys.client.SysClient;
import com.renrelin.sip.sys.vo.BusinessZoneVO;
import com.renrelin.sip.tpm.payment.domain.expensePool.entity.PaymentExpensePool;
import com.renrelin.sip.tpm.payment.domain.expensePool.entity.PaymentExpensePoolDetail;
import com.renrelin.sip.tpm.payment.domain.expensePool.repository.PaymentExpensePoolDetailMapper;
import com.renrelin.sip.tpm.payment.domain.expensePool.repository.PaymentExpensePoolMapper;
import com.renrelin.sip.tpm.payment.dto.PaymentExpensePoolDTO;
import com.renrelin.sip.tpm.payment.dto.query.PaymentExpensePoolQuery;
import com.renrelin.sip.tpm.payment.enums.ExpensePoolTypeEnum;
import com.renrelin.sip.tpm.payment.vo.PaymentExpensePoolDetailVO;
import com.renrelin.sip.tpm.payment.vo.PaymentExpensePoolVO;
import com.renrelin.sip.utils.Asserts;
import com.renrelin.sip.utils.BitmapUtils;
import com.renrelin.sip.utils.BusinessCodeGenerator;
import com.renrelin.sip.utils.FeignUtil;
import com.renrelin.sip.utils.MybatisPlusUtil;

import jakarta.annotation.Resource;
import jakarta.servlet.http.HttpServletResponse;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;

/**
 * 费用池 服务实现类
 */
@Service
public class PaymentExpensePoolServiceImpl extends MyBaseService<PaymentExpensePoolMapper, PaymentExpensePool> implements PaymentExpensePoolService {

    /**
     * Supplies the "operation_type" value-to-name map used when converting detail rows.
     */
    @Resource
    private DictUtil dictUtil;
    @Resource
    private PaymentExpensePoolDetailMapper expensePoolDetailMapper;
    @Resource
    private CustomerRelatedClient customerRelatedClient;
    @Resource
    private SysClient sysClient;


    @Override
    public IPage<PaymentExpensePoolVO> pageList(PaymentExpensePoolQuery dto) {
        // startPage builds the page object from the query's paging fields, and the mapper fills in
        // the records and total.
        IPage<PaymentExpensePoolVO> iPage = baseMapper.pageList(MybatisPlusUtil.startPage(dto), dto);

        // Looks up zone names once per page, not per row: the zone ids in the bitmaps of the
        // current page's records are deduplicated first, and the merge function keeps the first
        // name if the remote list repeats an id.
        Map<Long, String> buMap = sysClient.businessZoneList(iPage.getRecords().stream().map(item -> BitmapUtils.toPositions(item.getBusinessZoneBitmap())).filter(ids -> CollUtil.isNotEmpty(ids)).flatMap(List::stream).distinct().collect(Collectors.toList())).getData()
                .stream().collect(Collectors.toMap(BusinessZoneVO::getBusinessZoneId, BusinessZoneVO::getBusinessZoneName, (v1, v2) -> v1));
        // Type names and zone names are set on the same records in place but touch different
        // fields, so the order of these two steps does not matter.
        toDealEnum(iPage.getRecords());
        iPage.getRecords().forEach(item -> {
            //处理业务范围
            List<Long> buIds = BitmapUtils.toPositions(item.getBusinessZoneBitmap());
            // Records whose bitmap yields no positions keep the zone name the query returned. For
            // positions [3,7] mapped to "A" and "B", the name becomes "A,B", in the order
            // toPositions returns.
            if (CollUtil.isNotEmpty(buIds)) {
                item.setBusinessZoneName(buIds.stream().map(buMap::get)
                        .collect(Collectors.joining(",")));
            }
        });
        return iPage;
    }

    @Override
    public IPage<PaymentExpensePoolVO> pageDetailList(PaymentExpensePoolQuery dto) {
        // The sold-to code must be non-blank, and the check runs before any query or remote call.
        Asserts.fail(StringUtils.isBlank(dto.getSoldToCode()), "经销商编码不能为空");
        IPage<PaymentExpensePoolVO> iPage = baseMapper.pageDetailList(MybatisPlusUtil.startPage(dto), dto);
        // This is the same bitmap-to-zone lookup as in pageList, limited to the records of this
        // page.
        Map<Long, String> buMap = sysClient.businessZoneList(iPage.getRecords().stream().map(item -> BitmapUtils.toPositions(item.getBusinessZoneBitmap())).filter(ids -> CollUtil.isNotEmpty(ids)).flatMap(List::stream).distinct().collect(Collectors.toList())).getData()
                .stream().collect(Collectors.toMap(BusinessZoneVO::getBusinessZoneId, BusinessZoneVO::getBusinessZoneName, (v1, v2) -> v1));
        toDealEnum(iPage.getRecords());
        iPage.getRecords().forEach(item -> {
            //处理业务范围
            List<Long> buIds = BitmapUtils.toPositions(item.getBusinessZoneBitmap());
            if (CollUtil.isNotEmpty(buIds)) {
                item.setBusinessZoneName(buIds.stream().map(buMap::get)
                        .collect(Collectors.joining(",")));
            }
        });
        return iPage;
    }

    @Override
    public IPage<PaymentExpensePoolDetailVO> applicationFlowPageList(PaymentExpensePoolQuery dto) {
        Asserts.fail(StringUtils.isBlank(dto.getSoldToCode()), "经销商编码不能为空");
        Page<PaymentExpensePoolDetail> pageList = expensePoolDetailMapper.selectPage(MybatisPlusUtil.startPage(dto), new LambdaQueryWrapper<PaymentExpensePoolDetail>()
                .eq(PaymentExpensePoolDetail::getSoldToCode, dto.getSoldToCode())
                .eq(PaymentExpensePoolDetail::getExpensePoolType, dto.getExpensePoolType()));

        // Each detail row carries a single businessZoneId rather than a bitmap, and the ids are
        // deduplicated before the remote call.
        Map<Long, String> buMap = sysClient.businessZoneList(pageList.getRecords().stream().map(PaymentExpensePoolDetail::getBusinessZoneId).distinct().collect(Collectors.toList())).getData()
                .stream().collect(Collectors.toMap(BusinessZoneVO::getBusinessZoneId, BusinessZoneVO::getBusinessZoneName, (v1, v2) -> v1));

        // An empty page returns a fresh Page instead of the queried one, so the caller sees
        // default paging values and a zero total.
        if (CollUtil.isNotEmpty(pageList.getRecords())) {
            // The dictionary is read only when there are rows to translate.
            Map<String, String> operationTypeMap = dictUtil.getValueNameMap("operation_type");
            // convert maps each record to a VO while keeping the page's total and paging fields.
            return pageList.convert(item -> {
                PaymentExpensePoolDetailVO vo = new PaymentExpensePoolDetailVO();
                BeanUtils.copyProperties(item, vo);
                // A zone id that is missing from the remote result leaves the name null.
                vo.setBusinessZoneName(buMap.getOrDefault(item.getBusinessZoneId(), null));
                vo.setExpensePoolTypeName(ExpensePoolTypeEnum.getMessageByCode(item.getExpensePoolType()));
                // operationType may hold several comma-separated codes, which getMapValue
                // translates one by one.
                vo.setOperationTypeName(getMapValue(operationTypeMap, item.getOperationType()));
                return vo;
            });
        } else {
            return new Page<>();
        }
    }

    @Override
    public Boolean saveExpensePool(List<PaymentExpensePoolDTO> dtos) {
        // A null or empty list skips all work, and the method still returns true.
        if (CollUtil.isNotEmpty(dtos)) {
            // One remote call covers every sold-to code in the batch. Customers with a null local
            // name are dropped, so their DTOs get a null soldToName. Duplicate codes keep the
            // first name.
            Map<String, String> customerMap = FeignUtil.data(customerRelatedClient.queryCustomerByCode(dtos.stream().map(PaymentExpensePoolDTO::getSoldToCode).collect(Collectors.toList())))
                    .stream().filter(item -> item.getSoldToLocalName() != null)
                    .collect(Collectors.toMap(CustomerVO::getSoldToCode, CustomerVO::getSoldToLocalName, (v1, v2) -> v1));
            dtos.forEach(item -> {
                PaymentExpensePool paymentExpensePool = new PaymentExpensePool();
                BeanUtils.copyProperties(item, paymentExpensePool);
                // The code is set after the property copy, so the generated code is the one that
                // is saved.
                paymentExpensePool.setExpensePoolCode(BusinessCodeGenerator.generateCode(BusinessCodeEnum.EXPENSE_POOL));
                paymentExpensePool.setSoldToName(customerMap.get(item.getSoldToCode()));
                paymentExpensePool.setOperationUser(getTokenUser(), true);
                // Each row is saved by its own call, one per DTO.
                baseMapper.saveOrUpdate(paymentExpensePool);
            });
        }
        return true;
    }

    @Override
    public void export(PaymentExpensePoolQuery dto, HttpServletResponse response) {
        //导出时不需要分页
        dto.nonPagination();
        IPage<PaymentExpensePoolVO> iPage = baseMapper.pageList(MybatisPlusUtil.startPage(dto), dto);
        // Export fills pool type names only, so zone names are not resolved for the sheet.
        toDealEnum(iPage.getRecords());
        EasyExcelExportUtils.export("费用池列表", PaymentExpensePoolVO.class, iPage.getRecords(), response);
    }


    /**
     * Translates each record's pool type code to its message. A null or empty list does nothing.
     */
    private void toDealEnum(List<PaymentExpensePoolVO> list) {
        if (CollUtil.isNotEmpty(list)) {
            list.forEach(item -> {
                //费用池类型处理
                item.setExpensePoolTypeName(ExpensePoolTypeEnum.getMessageByCode(item.getExpensePoolType()));
            });
        }
    }


    /**
     * 将逗号分隔的字典值翻译成字典名称
     *
     * @param map
     * @param key
     * @return
     */
    private String getMapValue(Map<String, String > map, String key) {
        // Unknown codes become empty strings but keep their place in the list. With the map
        // {"1":"Add","2":"Edit"}, the key "1,3" gives "Add,". A blank key returns null.
        if (StringUtils.isNotBlank(key)) {
            return  Arrays.stream(key.split(",")).map(item -> map.getOrDefault(item, "")).collect(Collectors.joining(","));
        } else {
            return null;
        }
    }
}
