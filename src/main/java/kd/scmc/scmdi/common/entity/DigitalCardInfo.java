/*
 * Holds the figures shown on the inventory-turnover card as plain BigDecimal properties, each set
 * and read on its own, with no computation or validation here. Turnover, turnover days, sale cost
 * and inventory cost each have a value and two rates, year-on-year and period-on-period, in
 * percent. Any field left unset stays null, so readers must handle null. No scale or rounding is
 * applied when a value is set, so it is shown with the scale it was computed at.
 */
package kd.scmc.scmdi.common.entity;

import java.math.BigDecimal;

/**
 * The figures of the inventory-turnover card: turnover, turnover days, sale cost and inventory cost, each with
 * its year-on-year and period-on-period rate in percent.
 */
public class DigitalCardInfo {

    private BigDecimal stockTurnOver;
    /**
     * Year-on-year: the rate compared with the same range one year earlier.
     */
    private BigDecimal stockTurnOverYOYRate;
    /**
     * Period-on-period: the rate compared with the range just before.
     */
    private BigDecimal stockTurnOverQOQRate;
    /**
     * Turnover stated in days, with its own pair of rates that are independent of the turnover
     * rates above.
     */
    private BigDecimal turnOverDay;
    private BigDecimal turnOverDayYOYRate;
    private BigDecimal turnOverDayQOQRate;
    /**
     * Sale cost and inventory cost travel alongside turnover so the card can show each one with
     * its own year-on-year and period-on-period rate.
     */
    private BigDecimal saleCost;
    private BigDecimal saleCostYOYRate;
    private BigDecimal saleCostQOQRate;
    private BigDecimal invCost;
    private BigDecimal invCostYOYRate;
    private BigDecimal invCostQOQRate;

    public BigDecimal getStockTurnOver() {
        return stockTurnOver;
    }

    public void setStockTurnOver(BigDecimal stockTurnOver) {
        this.stockTurnOver = stockTurnOver;
    }

    public BigDecimal getStockTurnOverYOYRate() {
        return stockTurnOverYOYRate;
    }

    public void setStockTurnOverYOYRate(BigDecimal stockTurnOverYOYRate) {
        this.stockTurnOverYOYRate = stockTurnOverYOYRate;
    }

    public BigDecimal getStockTurnOverQOQRate() {
        return stockTurnOverQOQRate;
    }

    public void setStockTurnOverQOQRate(BigDecimal stockTurnOverQOQRate) {
        this.stockTurnOverQOQRate = stockTurnOverQOQRate;
    }

    public BigDecimal getTurnOverDay() {
        return turnOverDay;
    }

    public void setTurnOverDay(BigDecimal turnOverDay) {
        this.turnOverDay = turnOverDay;
    }

    public BigDecimal getTurnOverDayYOYRate() {
        return turnOverDayYOYRate;
    }

    public void setTurnOverDayYOYRate(BigDecimal turnOverDayYOYRate) {
        this.turnOverDayYOYRate = turnOverDayYOYRate;
    }

    public BigDecimal getTurnOverDayQOQRate() {
        return turnOverDayQOQRate;
    }

    public void setTurnOverDayQOQRate(BigDecimal turnOverDayQOQRate) {
        this.turnOverDayQOQRate = turnOverDayQOQRate;
    }

    public BigDecimal getSaleCost() {
        return saleCost;
    }

    public void setSaleCost(BigDecimal saleCost) {
        this.saleCost = saleCost;
    }

    public BigDecimal getSaleCostYOYRate() {
        return saleCostYOYRate;
    }

    public void setSaleCostYOYRate(BigDecimal saleCostYOYRate) {
        this.saleCostYOYRate = saleCostYOYRate;
    }

    public BigDecimal getSaleCostQOQRate() {
        return saleCostQOQRate;
    }

    public void setSaleCostQOQRate(BigDecimal saleCostQOQRate) {
        this.saleCostQOQRate = saleCostQOQRate;
    }

    public BigDecimal getInvCost() {
        return invCost;
    }

    public void setInvCost(BigDecimal invCost) {
        this.invCost = invCost;
    }

    public BigDecimal getInvCostYOYRate() {
        return invCostYOYRate;
    }

    public void setInvCostYOYRate(BigDecimal invCostYOYRate) {
        this.invCostYOYRate = invCostYOYRate;
    }

    public BigDecimal getInvCostQOQRate() {
        return invCostQOQRate;
    }

    public void setInvCostQOQRate(BigDecimal invCostQOQRate) {
        this.invCostQOQRate = invCostQOQRate;
    }
}
