/*
 * Works out tiered rebates from threshold tiers, each with a sales amount and a rebate percentage.
 * getCalculateGs caps a sales forecast against the top tier, and calculateThresholdGsAndPercentage
 * splits the result into slices paired with the rate each earns. Both read tiers by position and
 * treat the last as highest, so they rely on the ascending order sortList returns.
 */
package com.renrelin.sip.tpm.activity.infrastructure.utils;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.ObjectUtil;

import com.renrelin.sip.tpm.activity.dto.ThresholdLevelSettingDTO;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.tuple.ImmutablePair;

/**
 *  门槛档位工具类
 */
public class ThresholdLevelSettingUtil {

    private ThresholdLevelSettingUtil(){}

    public static List<ThresholdLevelSettingDTO> sortList(List<ThresholdLevelSettingDTO> settingList){
        if(CollUtil.isEmpty(settingList)){
            return new ArrayList<>();
        }
        // Returns a new sorted list; the input list keeps its original order.
        return settingList.stream().sorted(Comparator.comparing(ThresholdLevelSettingDTO::getSalesAmount)).collect(Collectors.toList());
    }


    /**
     * 计算最终的购进额
     * 用于后续档位判断
     */
    public static BigDecimal getCalculateGs(List<ThresholdLevelSettingDTO> settingList, BigDecimal salesForecast, BigDecimal ceilingPercentage){
        BigDecimal gs;
        // The list must be non-empty. Example: top tier 1000 and ceiling 120 give a cap of 1200.00
        // (two decimals, HALF_DOWN); a forecast of 1500 becomes 1200.00, 900 stays 900, and a null
        // ceiling leaves the forecast as is.
        if(ObjectUtil.isNotEmpty(ceilingPercentage) && salesForecast.compareTo((settingList.get(settingList.size()-1).getSalesAmount().multiply(ceilingPercentage))
                .divide(new BigDecimal(100),2, RoundingMode.HALF_DOWN)) > 0){
            gs = (settingList.get(settingList.size()-1).getSalesAmount().multiply(ceilingPercentage))
                    .divide(new BigDecimal(100),2, RoundingMode.HALF_DOWN);
        }else{
            gs = salesForecast;
        }
        return gs;
    }
    /**
     *  用户进货金额, 档位区间费率, m为用户进货
     *  m-档位 = k1, 费率 * k1->档位区间购进额
     */
    public static List<ImmutablePair<BigDecimal,BigDecimal>> calculateThresholdGsAndPercentage(List<ThresholdLevelSettingDTO> settingList, BigDecimal gs){
        // Example with tiers 100@1%, 200@2%, 300@3% and gs 250: slices (100,1%) and (100,2%), then
        // the last tier takes right = gs, giving (50,2%) at the previous tier's rate; gs 50 yields
        // an empty list.
        List<ImmutablePair<BigDecimal,BigDecimal>> list = new ArrayList<>();
        for(int i=0;i<settingList.size();i++){
            ThresholdLevelSettingDTO setting = settingList.get(i);
            BigDecimal left = i==0 ? BigDecimal.ZERO :settingList.get(i-1).getSalesAmount();
            BigDecimal right =  i!=settingList.size()-1 && gs.compareTo(setting.getSalesAmount()) >= 0 ? setting.getSalesAmount() : gs;
            //右边小于左边的不计算
            if(right.compareTo(left)<=0){
                break;
            }
            //进货额大于区间最小值，初始值需要设置为对应的档位区间值
            if(gs.compareTo(setting.getSalesAmount())>= 0){
                list.add(new ImmutablePair<>(right.subtract(left), setting.getRebatePercentage()));
            }else{
                if(i>0){
                    list.add(new ImmutablePair<>(right.subtract(left),settingList.get(i-1).getRebatePercentage()));
                }
                break;
            }
        }
        return list;
    }

}
