/*
 * Maps supplier ranks 1 to 3 to medal image paths, which are turned into full URLs when requested.
 */
package kd.scmc.scmdi.form.enumeration.operatecenter;

import java.util.Arrays;

import kd.bos.url.UrlService;

/**
 * 供应商排名枚举
 */
public enum SupplierPurTopEnum {
    FIRST("/kingdee/scmc/images/pc/emotion/scmoc_pur_top1.png",1),

    SECOND("/kingdee/scmc/images/pc/emotion/scmoc_pur_top2.png",2),

    THIRD("/kingdee/scmc/images/pc/emotion/scmoc_pur_top3.png",3);


    private final String imageUrl;

    private final Integer ranking;

    SupplierPurTopEnum(String imageUri,Integer ranking){
        this.imageUrl = imageUri;
        this.ranking = ranking;
    }


    public String getImageUrl(){
        // The stored path is relative; the current domain context URL is prefixed to it on each
        // call.
        return UrlService.getDomainContextUrl() + imageUrl;
    }

    public Integer getNum(){
        return ranking;
    }

    public static SupplierPurTopEnum getTopEnumByRanking(int ranking){
        // A rank other than 1, 2 or 3 matches nothing, and get() then throws
        // NoSuchElementException.
        return Arrays.stream(values()).filter(supplierPurTopEnum -> ranking == supplierPurTopEnum.getNum()).findFirst().get();
    }


}
