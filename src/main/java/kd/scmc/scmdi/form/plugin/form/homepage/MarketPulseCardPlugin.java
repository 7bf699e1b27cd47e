/*
 * Shows a home-page card listing up to ten customer or supplier companies that have risk records,
 * and fills it gradually while data loads in the background. afterCreateNewData starts
 * startLoadData on a pool thread, which appends each qualifying company to a JSON list in the page
 * cache. A countdown, restarted after each end, polls that list in onCountDownEnd and adds only
 * entries beyond the current row count. Polling stops once ten rows exist or the refresh counter
 * reaches its limit; clicks open a list form or a per-company detail form in a new tab, reusing a
 * tab whose cached page ID still resolves to a live view.
 */
package kd.scmc.scmdi.form.plugin.form.homepage;

import com.alibaba.fastjson.JSON;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.ext.form.control.CountDown;
import kd.bos.ext.form.control.events.CountDownEvent;
import kd.bos.ext.form.control.events.CountDownListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.Control;
import kd.bos.form.control.Image;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.threads.ThreadPools;
import kd.bos.util.CollectionUtils;
import kd.scmc.scmdi.marketpulse.business.service.CompanyInfosService;
import kd.scmc.scmdi.marketpulse.common.CompanyFilterCondition;
import kd.scmc.scmdi.marketpulse.common.CompanyInfo;
import kd.scmc.scmdi.marketpulse.common.PartnerInfo;
import kd.scmc.scmdi.marketpulse.common.enums.PartnerEnum;
import kd.scmc.scmdi.marketpulse.common.enums.RiskDataFetcherEnum;
import kd.scmc.scmdi.marketpulse.common.vo.info.CompanyBusinessInfo;
import kd.scmc.scmdi.marketpulse.common.vo.info.CompanyHistoryNameInfo;

import org.apache.commons.lang3.StringUtils;

public class MarketPulseCardPlugin extends AbstractFormPlugin implements CountDownListener {

    private static final String COUNT_DOWN = "countdownap";
    private static final String VIEW_DETAIL = "detail";
    private static final String VIEW_MORE = "view_more";
    /**
     * 缓存企业信息
     */
    private static final String CACHED_COMPANY_INFO = "cached_company_info";

    /**
     * Page-cache key for the number of countdown restarts, stored as a decimal string and compared
     * with MAX_REFRESH_NUMBER in restartCountDown.
     */
    private static final String CACHED_REFRESH_COUNTER = "cached_counter";
    /**
     * 企业信息单端卡片标识
     */
    private static final String COMPANY_ENTRY_ENTITY = "entryentity";
    /**
     * 页面最多展示多少条企业风险信息
     */
    private static final int MAX_INFO_NUMBER = 10;
    /**
     * Entry field keys that entryAddNewData writes for each row and that the detail-page methods
     * read back.
     */
    public static final String COMPANY_ID = "company_id";
    public static final String COMPANY_NAME = "company_name";
    public static final String CREDIT_NO = "credit_no";
    public static final String PARTNER_TYPE = "partner_type";
    public static final String EXSIT_HISTORYNAME = "exsit_historyname";
    /**
     * 页面刷新计数器最大值，超过该数字将停止页面刷新行为
     */
    public static final int MAX_REFRESH_NUMBER = 60 * 5;

    /**
     * Page-cache key for the page ID of the list tab opened by view_more; it is replaced each time
     * a new tab is opened.
     */
    private static final String CACHED_PAGE_ID = "cached_page_id";
    /**
     * 商情脉动详情页对应缓存
     */
    private static final String CACHED_BUSINESS_INFO_PAGE_MAP = "cached_bus_info_map";

    /**
     * 获取新的页面ID值
     * <p>
     *      生成新的页面ID值并放入页面缓存
     * </p>
     */
    private String getNewPageId() {
        // A random UUID gives each new tab a distinct page ID that clickViewMore can later look
        // up.
        String pageId = UUID.randomUUID().toString();
        this.getPageCache().put(CACHED_PAGE_ID,pageId);
        return pageId;
    }


    @Override
    public void registerListener(EventObject e) {
        // Click handling covers the two buttons, and this plugin is registered as the countdown
        // listener so that onCountDownEnd receives its events.
        this.addClickListeners(new String[]{VIEW_MORE, VIEW_DETAIL});
        CountDown countDown = this.getView().getControl(COUNT_DOWN);
        countDown.addCountDownListener(this);
        super.registerListener(e);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // The counter must exist before the first countdown ends, because restartCountDown parses
        // it with Integer.parseInt and a missing value would throw.
        this.getPageCache().put(CACHED_REFRESH_COUNTER,"0");
        // 启动异步线程，加载数据
        ThreadPools.executeOnce("load_data",this::startLoadData);
    }

    @Override
    public void afterBindData(EventObject e) {
        CountDown countdown = this.getView().getControl(COUNT_DOWN);
        // The first countdown uses the same duration as every later poll, and this start does not
        // increment the refresh counter.
        countdown.setDuration(1);
        countdown.start();
        super.afterBindData(e);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control) evt.getSource();
        switch(source.getKey()){
            case VIEW_MORE:
                this.clickViewMore();
                break;
            case VIEW_DETAIL:
                // The detail button sits inside the card entry, so the row is taken from the
                // entry's current row index.
                int index = this.getModel().getEntryCurrentRowIndex(COMPANY_ENTRY_ENTITY);
                clickViewDetail(index);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCountDownEnd(CountDownEvent evt) {
        // Rows already on the card match the first entrySize cached companies, because both grow
        // in the same append order.
        int entrySize = this.getModel().getEntryEntity(COMPANY_ENTRY_ENTITY).size();

        List<CompanyInfo> companyInfoFromCache = this.getCompanyInfoFromCache();
        // Example: with 3 rows shown and 5 cached companies, indexes 3 and 4 are added, so nothing
        // is shown twice; if the cache has not grown, only the countdown is restarted.
        if(companyInfoFromCache.size() > entrySize){
            // 仅增加新的数据
            for (int index = entrySize; index < companyInfoFromCache.size(); index++) {
                entryAddNewData(companyInfoFromCache.get(index), index);
            }
            // The new rows are pushed to the client in one update after all of them are added.
            this.getView().updateView(COMPANY_ENTRY_ENTITY);
        }

        this.restartCountDown();
        CountDownListener.super.onCountDownEnd(evt);
    }

    /**
     * 重新开始计时
     */
    private void restartCountDown(){
        CountDown countdown = this.getView().getControl(COUNT_DOWN);
        int entrySize = this.getModel().getEntryEntity(COMPANY_ENTRY_ENTITY).size();
        int countDownTimes = Integer.parseInt(this.getPageCache().get(CACHED_REFRESH_COUNTER));
        // Polling continues only while both limits hold: fewer than 300 recorded restarts and
        // fewer than 10 rows. Otherwise the countdown is paused and the card stops picking up
        // cached companies.
        if(countDownTimes < MAX_REFRESH_NUMBER && entrySize < MAX_INFO_NUMBER){
            // The pre-increment stores the new count, so a read value of 299 is saved as 300, and
            // the next countdown end pauses.
            this.getPageCache().put(CACHED_REFRESH_COUNTER,String.valueOf(++countDownTimes));
            countdown.setDuration(1);
            countdown.start();
        }else{
            countdown.pause();
        }
    }

    /**
     * 新增核心合作伙伴信息
     */
    private void entryAddNewData(CompanyInfo companyInfo,int index){
        // A null entry adds no row, so the row count stays below the cache size.
        if(companyInfo == null){
            return;
        }
        // The new row is appended at the end, so its position equals index only when rows are
        // added in cache order, as onCountDownEnd does.
        this.getModel().createNewEntryRow(COMPANY_ENTRY_ENTITY);
        CardEntry cardEntry = this.getView().getControl(COMPANY_ENTRY_ENTITY);

        this.getModel().beginInit();
        // Every risk data type from RiskDataFetcherEnum, in enum order; getRiskText lists matching
        // risks in this order.
        String[] riskStatus = Arrays.stream(RiskDataFetcherEnum.values())
                .map(RiskDataFetcherEnum::getDataType)
                .toArray(String[]::new);

        CompanyBusinessInfo businessInfo = companyInfo.getBusinessInfo();
        // Without business info, the id, name, credit number, update time and status stay unset
        // for this row, so a later detail click reads null for them.
        if(businessInfo != null){
            this.getModel().setValue(COMPANY_ID, businessInfo.getBusinessInfoItem().getCompanyId(),index);
            this.getModel().setValue(COMPANY_NAME, businessInfo.getBusinessInfoItem().getCompanyName(),index);
            this.getModel().setValue(CREDIT_NO, businessInfo.getBusinessInfoItem().getCreditNo(),index);

            // 更新时间
            Object updateTime = businessInfo.getBusinessInfoItem().getUpdateTime();
            this.getModel().setValue("update_time", updateTime, index);
        }

        //获取图片
        this.getModel().setValue("avatar", companyInfo.getAvatarPath(), index);
        // 客商标识
        this.getModel().setValue(PARTNER_TYPE,companyInfo.getPartnerType(),index);

        if(businessInfo != null){
            this.getModel().setValue("company_status",businessInfo.getBusinessInfoItem().getCompanyStatus(),index);
        }

        // 标记是否存在曾用名
        CompanyHistoryNameInfo historyNameInfo = companyInfo.getHistoryNameInfo();
        // True only when history-name info exists and has at least one base-data item.
        boolean isPresentHistoryName = historyNameInfo != null
                && CollectionUtils.isNotEmpty(historyNameInfo.getBaseData());
        this.getModel().setValue(EXSIT_HISTORYNAME,isPresentHistoryName,index);

        this.getView().getModel().setValue("risk_details",getRiskText(riskStatus,companyInfo),index);

        int riskTotalNumber = companyInfo.getRiskTotalNumber();
        // qty shows the company's overall risk count, which is above zero for every company that
        // startLoadData caches.
        this.getView().getModel().setValue("qty",riskTotalNumber,index);

        this.getView().getModel().setValue("datasource",companyInfo.getDataSource(),index);

        this.getView().getModel().endInit();
    }

    /**
     * 获取风险描述文本
     */
    private String getRiskText(String[] status,CompanyInfo companyInfo){
        // The text starts with a fixed prefix and then has one segment per risk type that has
        // data: the type, the localized count pattern filled with the item count, and a separator.
        StringBuilder riskTextBuilder = new StringBuilder("其中：");
        Arrays.stream(status).forEach(item ->{
            // For each type, any one matching risk info with non-empty base data is used, so
            // several entries of the same type are not summed.
            companyInfo.getRiskInfos().stream()
                    .filter(riskInfo -> riskInfo.getDataType().equals(item) && !riskInfo.getBaseData().isEmpty())
                    .findAny()
                    .ifPresent(riskInfo -> {
                        riskTextBuilder.append(riskInfo.getDataType())
                                .append(String.format(ResManager
                                        .loadKDString("%s条",
                                                "CompanyInfo_1",
                                                "scmc-scmdi-marketpulse",
                                                new Object[0]),riskInfo.getBaseData().size()))
                                .append(" | ");
                    });
        });
        // Cutting the last three characters drops the trailing separator. If no risk matched, the
        // builder holds only the three-character prefix, so the result is an empty string.
        return riskTextBuilder.substring(0,riskTextBuilder.length()-3);
    }

    /**
     * 执行异步任务，加载数据
     */
    private void startLoadData(){
        CompanyFilterCondition companyFilterCondition = this.initCompanyFilterCondition();
        CompanyInfosService companyInfosService = new CompanyInfosService(companyFilterCondition);
        List<PartnerInfo> partners = companyFilterCondition.getPartners();

        int sum = 0,i = 0;
        // The loop ends after ten companies with risks have been cached or when the partner list
        // runs out; partners without risks do not count toward the ten.
        for(;sum < MAX_INFO_NUMBER && i < partners.size(); i++){
            CompanyInfo singleCompanyInfo = companyInfosService.getSingleCompanyInfos(partners.get(i));
            // 如果存在风险信息则将企业信息缓存
            if(singleCompanyInfo != null && singleCompanyInfo.getRiskTotalNumber() > 0){
                // Each company is written to the cache as soon as it is fetched, so polling can
                // show rows before the loop finishes.
                try {
                    // 缓存企业信息
                    this.cacheCompanyInfo(singleCompanyInfo);
                    sum++;
                } catch (JsonProcessingException e) {
                    // A serialization failure ends the loop, and companies cached earlier stay in
                    // the page cache.
                    throw new KDBizException("缓存企业信息失败");
                }
            }
        }
    }

    /**
     * 将企业风险信息缓存到页面中
     * @param companyInfo 企业当前风险信息
     */
    private void cacheCompanyInfo(CompanyInfo companyInfo) throws JsonProcessingException {
        // 从页面缓存中获取企业信息
        List<CompanyInfo> companyInfoList = this.getCompanyInfoFromCache();
        // The whole list is read, appended to and written back; the order of additions is the
        // order in which rows later appear on the card.
        companyInfoList.add(companyInfo);

        this.getPageCache().put(CACHED_COMPANY_INFO, new ObjectMapper().writeValueAsString(companyInfoList));
    }

    private List<CompanyInfo> getCompanyInfoFromCache(){
        // 主动从缓存中获取企业信息
        String cachedCompanyInfo = this.getPageCache().get(CACHED_COMPANY_INFO);
        List<CompanyInfo> companyInfoList;
        // A missing or empty cache value yields a new empty list, so callers never get null.
        if(cachedCompanyInfo == null || "".equals(cachedCompanyInfo)){
            companyInfoList = new ArrayList<>();
        }else{
            ObjectMapper objectMapper = new ObjectMapper();
            // The collection type makes Jackson build CompanyInfo objects rather than generic
            // maps.
            JavaType type = objectMapper.getTypeFactory().constructCollectionType(List.class, CompanyInfo.class);
            try {
                companyInfoList = objectMapper.readValue(cachedCompanyInfo, type);
            } catch (JsonProcessingException e) {
                // Malformed cached JSON is reported as a business exception instead of a checked
                // one.
                throw new KDBizException("获取企业缓存信息失败");
            }
        }
        return companyInfoList;
    }


    /**
     * 初始化企业信息筛选条件类
     */
    private CompanyFilterCondition initCompanyFilterCondition(){
        String[] riskItems = Arrays.stream(RiskDataFetcherEnum.values())
                .map(RiskDataFetcherEnum::getDataType)
                .toArray(String[]::new);
        // Partners come from the combined customer-and-supplier source, and startLoadData walks
        // this list in order.
        List<PartnerInfo> customersAndSuppliers = PartnerEnum.CustomAndSupplier
                .getPartnerInfosSupplier().getPartnerInfos();
        String[] partnerTypes = PartnerEnum.CustomAndSupplier.getPartnerTypes();
        CompanyFilterCondition companyFilterCondition = new CompanyFilterCondition();
        companyFilterCondition.setRiskItems(riskItems);
        companyFilterCondition.setPartners(customersAndSuppliers);
        companyFilterCondition.setPartnerTypes(partnerTypes);
        // Paging is set to the first page of ten, matching the card's row limit.
        companyFilterCondition.setPageSize(MAX_INFO_NUMBER);
        companyFilterCondition.setStartIndex(0);
        companyFilterCondition.setPageNum(1);
        return companyFilterCondition;
    }

    private void clickViewMore() {
        String pageId = this.getPageCache().get(CACHED_PAGE_ID);
        // No cached ID means this card has not opened a list tab yet.
        if(StringUtils.isEmpty(pageId)){
            openNewForm();
        }else{
            // A cached ID whose view no longer exists is treated as a closed tab, and a new tab
            // with a new ID is opened.
            IFormView view = this.getView().getView(pageId);
            if(view == null){
                // 原始窗口已销毁
                openNewForm();
            }else{
                view.activate();
                // The reused view's actions are sent through this view so that the activation
                // reaches the client.
                this.getView().sendFormAction(view);
            }
        }
    }

    private void openNewForm() {
        // The fresh ID is stored before the form is shown, so the next click can find this tab.
        String pageId = this.getNewPageId();

        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("scmdi_market_pulse_list");
        formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        formShowParameter.setPageId(pageId);
        this.getView().showForm(formShowParameter);
    }

    private void clickViewDetail(int index) {
        // Each company has its own detail tab, found by company ID in the cached map.
        String companyId = (String) this.getModel().getValue(COMPANY_ID, index);

        // 打开详情页面
        String businessInfoPageId = this.getBusinessInfoPageId(companyId);

        // getBusinessInfoPageId returns an empty string when no map exists and null when the
        // company has no entry; isEmpty treats both as no tab.
        if(StringUtils.isEmpty(businessInfoPageId)){
            this.openNewDetailPage(index);
        }else{
            IFormView view = this.getView().getView(businessInfoPageId);
            if(view == null){
                // 原始窗口已销毁
                openNewDetailPage(index);
            }else{
                view.activate();
                this.getView().sendFormAction(view);
            }
        }
    }

    private void openNewDetailPage(int index) {
        String companyName = (String) this.getModel().getValue(COMPANY_NAME, index);
        String creditNo = (String) this.getModel().getValue(CREDIT_NO, index);
        String partnerType = (String) this.getModel().getValue(PARTNER_TYPE, index);
        String companyId = (String) this.getModel().getValue(COMPANY_ID, index);
        // 打开商情详情页面
        String pageId = this.getNewBusinessInfoPageId(companyId);

        FormShowParameter detailShowParameter = new FormShowParameter();
        // The detail form receives the row's name, partner type, credit number and id as one
        // custom parameter, and its caption shows the company name.
        PartnerInfo partnerInfo = new PartnerInfo(companyName,partnerType,creditNo,companyId);
        detailShowParameter.setCustomParam("partnerInfo",partnerInfo);
        detailShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        detailShowParameter.setFormId("scmdi_businessinfo_detail");
        detailShowParameter.setCaption(companyName);
        detailShowParameter.setPageId(pageId);
        this.getView().showForm(detailShowParameter);
    }

    /**
     * 获取新的商情脉动详情PageId
     * @param companyId 企业id
     */
    private String getNewBusinessInfoPageId(String companyId){
        String pageId = UUID.randomUUID().toString();

        String busInfoStr = this.getPageCache().get(CACHED_BUSINESS_INFO_PAGE_MAP);
        Map<String,String> busInfoMap;
        if(StringUtils.isEmpty(busInfoStr)){
            // The map is kept as a fastjson string because the page cache holds string values.
            busInfoMap = new HashMap<>(5);
        }else{
            busInfoMap = JSON.parseObject(busInfoStr,Map.class);
        }
        // Any earlier entry for the company is overwritten, so only the newest tab for each
        // company is reused.
        busInfoMap.put(companyId,pageId);
        this.getPageCache().put(CACHED_BUSINESS_INFO_PAGE_MAP,JSON.toJSONString(busInfoMap));
        return pageId;
    }

    /**
     * 根据企业id，找到对应的商情脉动详情pageId
     * @param companyId 企业id
     */
    private String getBusinessInfoPageId(String companyId){
        String result = "";
        String busInfoStr = this.getPageCache().get(CACHED_BUSINESS_INFO_PAGE_MAP);
        if(StringUtils.isNotEmpty(busInfoStr)){
            // The map is parsed as a raw Map, so its values keep whatever types the JSON holds;
            // page IDs are always written as strings.
            Map<String,String> busInfoMap = JSON.parseObject(busInfoStr,Map.class);
            result = busInfoMap.get(companyId);
        }
        return result;
    }
}
