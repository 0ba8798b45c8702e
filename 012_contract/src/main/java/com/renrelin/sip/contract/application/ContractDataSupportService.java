package com.renrelin.sip.contract.application;

import com.renrelin.sip.contract.dto.ContractDcPaymentDto;
import com.renrelin.sip.contract.dto.query.ContractMaterialQueryDTO;
import com.renrelin.sip.contract.dto.query.ContractSeriesQueryDTO;
import com.renrelin.sip.contract.dto.query.KaContractItemInfoListQueryDTO;
import com.renrelin.sip.contract.vo.ContractInfoListVO;
import com.renrelin.sip.contract.vo.ContractTermsInfoListVO;
import com.renrelin.sip.contract.vo.DataSupportVO;
import com.renrelin.sip.contract.vo.RebateIndicatorsAndModelVO;
import com.renrelin.sip.dataCenter.dto.DcPaymentDto;
import com.renrelin.sip.dataCenter.dto.MaterialSeriesScopeDTO;
import com.renrelin.sip.dataCenter.dto.MaterialTagScopeDTO;
import com.renrelin.sip.dataCenter.vo.CommonVO;
import com.renrelin.sip.dataCenter.vo.ExpenseVO;
import com.renrelin.sip.dataCenter.vo.MaterialSeriesScopeVO;
import com.renrelin.sip.dataCenter.vo.MaterialSeriesVO;
import com.renrelin.sip.dataCenter.vo.MaterialTagScopeVO;
import com.renrelin.sip.dataCenter.vo.MaterialVO;
import com.renrelin.sip.dataCenter.vo.TagVO;
import com.renrelin.sip.vo.PageResult;

import java.util.List;
import java.util.Set;

/**
 * @NAME: contract:DataSupportService
 * @DESC: 支持数据查询接口
 */
public interface ContractDataSupportService {
    /**
     * 获取生效的合同状态信息
     * @return
     */
    List<DataSupportVO> getContractStatus();

    /**
     * 根据销售组织
     * @param salesOrg
     * @return
     */
    Set<DataSupportVO> getAccountGroupData(String salesOrg, List<String> productHierarchies);

    /**
     * 根据销售组织
     *
     * @param salesOrg
     * @param accGroup
     * @param productHierarchies
     * @return
     */
    Set<DataSupportVO> getSoldTo(String salesOrg, String accGroup, List<String> productHierarchies, List<String> soldTos);

    /**
     * 物料范围选择-获取物料数据列表
     * @param contractMaterialQueryDTO
     * @return
     */
    PageResult<MaterialVO> queryMaterialList(ContractMaterialQueryDTO contractMaterialQueryDTO);

    /**
     * 物料范围选择-获取物料系列树结构
     * @param id
     * @return
     */
    List<MaterialSeriesVO> queryMaterialTree(Long id);

    /**
     * 物料范围选择-根据标签类型获取标签数据信息
     * @param tagType
     * @return
     */
    List<TagVO> queryTagByTagType(String tagType);

    /**
     * 物料范围选择-获取当前账户组物料系列数据
     * @param contractSeriesQueryDTO
     * @return
     */
    List<CommonVO> querySeriesList(ContractSeriesQueryDTO contractSeriesQueryDTO);

    /**
     * Looks up expense entries by display name and the expersionFlag value, which is passed
     * through as a String.
     */
    List<ExpenseVO> getExpenseList(String displayName, String expersionFlag);

    /**
     * 获取生效的合同开票信息
     *
     * @return java.util.List<com.renrelin.sip.contract.vo.DataSupportVO>
     */
    List<DataSupportVO> getContractInvoice();

    /**
     * 获取生效的频率信息
     *
     * @return java.util.List<com.renrelin.sip.contract.vo.DataSupportVO>
     */
    List<DataSupportVO> getFrequency();

    /**
     * 获取生效的合同固定费用信息
     * @return
     */
    List<DataSupportVO> getContractFixed();

    /**
     * 获取生效的合同开票类型信息
     * @return
     */
    List<DataSupportVO> getInvoiceType();

    /**
     * 获取生效的付款方式信息
     * @return: java.util.List<com.renrelin.sip.contract.vo.DataSupportVO>
     */
    List<DataSupportVO> getPayMethodType();

    /**
     * 获取计提方式信息
     * @return
     */
    List<DataSupportVO> getAccrualType();

    /**
     * 获取已生效的合同kac单号
     * @param year 年度筛选条件（可选）
     * @return 合同kac单号列表
     */
    List<ContractInfoListVO> getKacCode(String year, String applyStatus);

    /**
     * 根据组件将物料数据置灰展示
     * @param
     * @return
     */
    MaterialTagScopeVO selectMaterialTagScope(MaterialTagScopeDTO dto);

    /**
     * 物料系列 获取tab切换数据
     *
     * @param
     * @return java.util.List<com.renrelin.sip.dataCenter.vo.CommonVO>
     */
    List<CommonVO> selectMaterialScopeTab();

    /**
     * 根据组品购买值标准筛选对应条件的物料系列数据结构返回
     * @param
     * @return
     */
    List<MaterialSeriesScopeVO> selectMaterialScopeData(MaterialSeriesScopeDTO dto);

    /**
     * 物料系列 物料数据
     *
     * @param
     * @return java.util.List<com.renrelin.sip.dataCenter.vo.MaterialVO>
     */
    List<MaterialVO> selectMaterialDataByTag(List<String> codeList, String accountGroupCode);

    /**
     * 合同付款流水号获取
     *
     * @param contractDcPaymentDto
     * @return java.util.List<com.renrelin.sip.dataCenter.dto.DcPaymentDto>
     */
    List<DcPaymentDto> getPaymentQuery(ContractDcPaymentDto contractDcPaymentDto);

    /**
     * 返利手工确认-返利模型信息
     * @return
     */
    List<CommonVO> getRebateManualConfirmModel();

    /**
     * 获取返利指标下拉框
     * @return 返利指标下拉框
     */
    List<CommonVO> getRebateIndicatorsType();

    /**
     * 获取返利指标类型下拉框
     * @return 返利指标类型下拉框
     */
    List<CommonVO> getRebateIndicatorsData();

    /**
     * 根据返利指标类型查询此类型定义下的返利指标及返利模型数据，只查询合同支持的返利模型
     * @return 返利指标及返利模型下拉框
     */
    List<RebateIndicatorsAndModelVO> getRebateIndicatorsAndRebateModelData(String contractCode, String rebateModel);

    /**
     * 获取kac单号查询条件数据
     * @param contractItemInfoListQueryDto  查询数据
     * @return kac单号全量数据
     */
    PageResult<ContractTermsInfoListVO> getKaContractItemInfoList(KaContractItemInfoListQueryDTO contractItemInfoListQueryDto);
}
