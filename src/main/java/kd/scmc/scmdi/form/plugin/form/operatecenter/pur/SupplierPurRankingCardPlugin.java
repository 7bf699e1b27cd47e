/*
 * Fills the supplier purchase ranking card entry when the form creates new data. It creates one
 * "entryentity" row per SupplierRankingInfo from PurInfoCalculateHelper, in the order the list is
 * returned. Each row shows its rank, supplier name, purchase amount and delivery rate.
 */
package kd.scmc.scmdi.form.plugin.form.operatecenter.pur;

import java.util.EventObject;
import java.util.List;

import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.scmc.scmdi.business.helper.PurInfoCalculateHelper;
import kd.scmc.scmdi.common.pojo.SupplierRankingInfo;
import kd.scmc.scmdi.form.enumeration.operatecenter.SupplierPurTopEnum;

import org.apache.commons.collections.CollectionUtils;

/**
 * @className SupplierPurRankingCardPlugin
 * @Description 卡片 供应商采购排名 插件
 */
public class SupplierPurRankingCardPlugin extends AbstractFormPlugin {


    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        List<SupplierRankingInfo> supplierRankingInfos = PurInfoCalculateHelper.getSupplierPurchaseRanking();
        // With no ranking data no rows are created, and the entry keeps whatever it had.
        if (CollectionUtils.isEmpty(supplierRankingInfos)) {
            return;
        }
        // Rows must exist before setValue can address them by index.
        this.getModel().batchCreateNewEntryRow("entryentity", supplierRankingInfos.size());
        CardEntry cardEntry = this.getControl("entryentity");
        // Values are set between beginInit and endInit, and updateView afterwards pushes the rows
        // to the card entry.
        this.getModel().beginInit();
        for (int i = 0; i < supplierRankingInfos.size(); i++) {
            int rankingNumber = getRankingNumber(i);
            // Ranks 1 to 3 show the image SupplierPurTopEnum gives for that rank and hide the
            // number. From rank 4 on, the number is shown and the image hidden; for example, index
            // 3 gives rank 4 as plain text.
            if (rankingNumber <= 3) {
                SupplierPurTopEnum topEnumByRanking = SupplierPurTopEnum.getTopEnumByRanking(rankingNumber);
                String imageUrl = topEnumByRanking.getImageUrl();
                this.getModel().setValue("top_image", imageUrl, i);
                cardEntry.setChildVisible(Boolean.FALSE, i, "rank_num");
            } else {
                this.getModel().setValue("rank_num", getRankingNumber(i), i);
                cardEntry.setChildVisible(Boolean.FALSE, i, "top_image");
            }
            this.getModel().setValue("supplier", supplierRankingInfos.get(i).getSupplierName(), i);
            this.getModel().setValue("purchase_amount", supplierRankingInfos.get(i).getAmount(), i);
            // The rate is shown as text with a percent sign appended, so 95.5 becomes "95.5%".
            this.getModel().setValue("delivery_rate", supplierRankingInfos.get(i).getRate() + "%", i);
        }
        this.getModel().endInit();
        this.getView().updateView("entryentity");
    }

    /**
     * 考虑到排名从1开始，list从0开始，将其+1
     *
     * @param i 前端分录所在行
     * @return 前端分录中的排名序号
     */
    private static int getRankingNumber(int i) {
        return i + 1;
    }
}
