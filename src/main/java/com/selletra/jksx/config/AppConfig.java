/*
 * Builds the server addresses the app requests by appending a fixed page name to one shared
 * prefix, and reads the login flag and user fields from shared preferences. The prefix is the
 * jksx.base_url system property, or the built-in default when the property is unset, followed by
 * "app_mobile/". It is joined once at class load, and each URL getter returns that prefix plus its
 * own page name. Two getters return templates with a %s placeholder that callers must fill with
 * String.format before use. The preference readers create a new SharedPreferencesUtil for the
 * given Context on each call, and the class keeps no user state of its own.
 */
package com.selletra.jksx.config;

import android.content.Context;

import com.selletra.jksx.utils.SharedPreferencesUtil;

public class AppConfig {

    /** The server's address; the system property jksx.base_url points runs and tests at another one. */
    private static final String BASE_URL = System.getProperty("jksx.base_url", "http://www.fitness-server.example/");
    /**
     * Runs once when the class initializes, so setting jksx.base_url afterwards changes no getter.
     * A value given through the property needs its own trailing slash, because "app_mobile/" is
     * appended with no separator.
     */
    private static final String SERVER_URL = BASE_URL + "app_mobile/";

    /**
     * Public and not final, so any class can reassign this action string at run time.
     */
    public static String BROADCAST_MESSAGE_ACTION = "android.intent.action.message";


    public static long LBSServiceId = 121554;

    /**
     * Returns the bare prefix; every other URL getter in this class starts with exactly this
     * string.
     */
    public static String getServerUrl() {
        return SERVER_URL;
    }

    public static String getDownLoadUrl() {
        // Ends with a slash, so a caller appends a path segment directly; for example, appending
        // "a.png" gives the prefix plus "download/a.png".
        return SERVER_URL + "download/";
    }


    public static String getPreview() {
        // Also ends with a slash, so whatever the caller appends lands inside the preview folder.
        return SERVER_URL + "preview/";
    }

    public static String getPreviewPage() {
        // Points at the 320_240 picture folder with a trailing slash, so callers append only the
        // picture path.
        return SERVER_URL + "picture/320_240/";
    }

    public static String getPreviewPage1() {
        // Unlike getPreviewPage, this has no trailing slash, so anything appended must start with
        // its own separator; for example, appending "/x.jpg" gives the prefix plus
        // "picture/x.jpg".
        return SERVER_URL + "picture";
    }


    /**
     * 发现的文章列表页地址
     */
    public static String getArticleListUrl() {
        // Like the page getters below, this returns the prefix plus a .jhtml page name and adds no
        // query parameters.
        return SERVER_URL + "articlePage.jhtml";
    }

    /**
     * 查询用户信息
     */
    public static String getArchivesUrl() {
        return SERVER_URL + "find_archives.jhtml";
    }

    /**
     * 保存（更新）用户信息
     */
    public static String getSaveArchivesUrl() {
        // The read and save archive pages use underscored names, unlike the camel-case page names
        // elsewhere, so a rename must keep the exact server spelling.
        return SERVER_URL + "save_archives.jhtml";
    }

    /**
     * 注册
     */
    public static String getRegisterUrl() {
        return SERVER_URL + "register.jhtml";
    }

    /**
     * 获取短信验证码
     */
    public static String getSmsUrl() {
        return SERVER_URL + "sendMessage.jhtml";
    }

    /**
     * 登录
     */
    public static String getLoginUrl() {
        return SERVER_URL + "login.jhtml";
    }

    /**
     * 认证用户排行榜信息
     */
    public static String getRankUrl() {
        // getRankUrl, getSyncRank, getHomeUrl, getRankPage and getfindRankPageByTime each build a
        // different page, so changing one leaves the others pointing where they did.
        return SERVER_URL + "rank.jhtml";
    }

    /**
     * 同步排行榜接口
     */
    public static String getSyncRank() {
        return SERVER_URL + "syncRankWristbands.jhtml";
    }

    /**
     * 重置密码接口
     */
    public static String getResetPass() {
        return SERVER_URL + "resetPass.jhtml";
    }

    public static Boolean isLogin(Context context) {
        SharedPreferencesUtil share = new SharedPreferencesUtil(context);
        // Reads the login_success flag through a SharedPreferencesUtil built on the given Context.
        // AppConfig caches nothing, so each call goes back to the preference store.
        return share.getBoolean("login_success");
    }

    /**
     * 获取当前登录用户id
     */
    public static String getUserId(Context context) {
        SharedPreferencesUtil share = new SharedPreferencesUtil(context);
        // Returns the string stored under user_id, without checking isLogin first.
        return share.getString("user_id");
    }

    public static String getRealName(Context context) {
        SharedPreferencesUtil share = new SharedPreferencesUtil(context);
        // Reads the nick_name key from the same preference store as getUserId.
        return share.getString("nick_name");

    }

    /**
     * 版本升级
     */
    public static String getUpdateUrl() {
        return SERVER_URL + "update.jhtml";
    }

    /**
     * 错误地址
     */
    public static String getErrorUrl() {
        return SERVER_URL + "error.jhtml";
    }


    /**
     * 校验用户
     */
    public static String getCheckUser() {
        return SERVER_URL + "checkUser.jhtml";
    }
    /**
     * 上传地址
     */
    public static String getUploadUrl() {
        return SERVER_URL + "uploadUrl.jhtml";
    }

    /**
     * 验证手机接口
     */
    public static String getCheckPhone() {
        return SERVER_URL + "checkPhone.jhtml";
    }

    /**
     * 校验文章
     */
    public static String getCheckArticle() {
        return SERVER_URL + "checkArticle.jhtml";
    }



    /**
     * 后台文章详情
     */
    public static String getArticleDetail() {
        // A format template rather than a finished address: String.format(getArticleDetail(),
        // "42") gives the prefix plus "mobileArticle-1-42.html". Used unformatted, the literal %s
        // stays in the URL.
        return SERVER_URL + "mobileArticle-1-%s.html";
    }

    /**
     * 首页健康排行
     */
    public static String getHomeUrl() {
        return SERVER_URL + "findUserRank.jhtml";
    }

    /**
     * 点赞
     */
    public static String getPraise() {
        return SERVER_URL + "praise.jhtml";
    }

    /**
     * 圈子通告
     */
    public static String getCircular() {
        return SERVER_URL + "circular.jhtml";
    }

    /**
     * 折线图（圈子）
     */
    public static String getLine() {
        return SERVER_URL + "line.jhtml";
    }

    /**
     * 柱状图（圈子）
     */
    public static String getBar() {
        return SERVER_URL + "bar.jhtml";
    }

    /**
     * 雷达图（圈子）
     */
    public static String getPanel() {
        return SERVER_URL + "panel.jhtml";
    }


    /**
     * 上传圈子-图片
     */
    public static String getUploadPictures() {
        // Circle images, text and video go to three separate upload pages, none of which shares a
        // path with getUploadUrl.
        return SERVER_URL + "uploadCircleImage.jhtml";
    }


    /**
     * 上传圈子-文本
     */
    public static String getUploadText() {
        return SERVER_URL + "uploadCircleText.jhtml";
    }

    /**
     * 上传圈子-视屏
     */
    public static String getUploadVideo() {
        return SERVER_URL + "uploadCircleVideo.jhtml";
    }

    /**
     * 加载圈子列表
     */
    public static String getUploadPage() {
        // Builds the circlePage list address, not an upload page.
        return SERVER_URL + "circlePage.jhtml";
    }

    /**
     * 圈子-评论
     */
    public static String getCircleComment() {
        return SERVER_URL + "circleComment.jhtml";
    }

    /**
     * 圈子-点赞
     */
    public static String getUploadLike() {
        // The circle like page, circlePraise, is separate from the praise page that getPraise
        // builds.
        return SERVER_URL + "circlePraise.jhtml";
    }

    /**
     * 根据用户名获取ID
     */
    public static String getAccId() {
        return SERVER_URL + "findMemberByUserName.jhtml";
    }

    /**
     * 根据 云ID获取基本的用户信息
     */
    public static String getUserInfo() {
        // Counterpart of getAccId: this member lookup page is keyed by cloud id, while getAccId's
        // page is keyed by user name.
        return SERVER_URL + "findMemberByCloudId.jhtml";
    }

    /**
     * 根据 云ID获取圈子列表
     */
    public static String getTeam() {
        return SERVER_URL + "findTeamsByCloudId.jhtml";
    }

    /**
     * 根据 云TID获取圈子信息
     */
    public static String getTeamCircle() {
        return SERVER_URL + "findTeamsAndCustomByTids.jhtml";
    }

    /**
     * 首页排行榜
     */
    public static String getRankPage() {
        return SERVER_URL + "rankPage.jhtml";
    }

    /**
     * 根据时间获取首页排行榜
     */
    public static String getfindRankPageByTime() {
        // Separate from getRankPage: this time-based rank page has its own name on the server.
        return SERVER_URL + "findRankPageByTime.jhtml";
    }

    /**
     * 消息页面
     */
    public static String getMessagePage() {
        return SERVER_URL + "messagePage.jhtml";
    }

    /**
     * 获取健身房列表
     */
    public static String getfitnessPage() {
        return SERVER_URL + "fitnessPage.jhtml";
    }

    /**
     * 人气场馆
     */
    public static String getPopularVenues() {
        return SERVER_URL + "recommendFitness.jhtml";
    }

    /**
     * 获取活动列表
     */
    public static String getActiveStationPage() {
        return SERVER_URL + "activeStationPage.jhtml";
    }

    /**
     * 获取活动详情
     */
    public static String getActivityPage() {
        return SERVER_URL + "activeStation.jhtml";
    }

    /**
     * 获取监测站列表
     */
    public static String getMonitorSitePage() {
        return SERVER_URL + "monitorSitePage.jhtml";
    }

    /**
     * 获取监测站详情
     */
    public static String getMonitorSite() {
        return SERVER_URL + "monitorSite.jhtml";
    }

    /**
     * 获取结伴列表
     */
    public static String getJointPage() {
        return SERVER_URL + "jointPage.jhtml";
    }

    /**
     * 获取结伴详情
     */
    public static String getJoint() {
        return SERVER_URL + "joint.jhtml";
    }

    /**
     * 健身房详情页
     */
    public static String getDetailPages() {
        return SERVER_URL + "fitness.jhtml";
    }

    /**
     * 热门场所
     */
    public static String getHotFitness() {
        return SERVER_URL + "hotFitness.jhtml";
    }

    /**
     * 获取教练列表
     */
    public static String getCoachPage() {
        return SERVER_URL + "instructorPage.jhtml";
    }

    /**
     * 获取专家列表
     */
    public static String getExpertPage() {
        return SERVER_URL + "expertPage.jhtml";
    }


    /**
     * 获取问医生详情
     */
    public static String getAskExpert() {
        return SERVER_URL + "askExpert.jhtml";
    }


    /**
     * 获取教练详情
     */
    public static String getCoach() {
        return SERVER_URL + "instructor.jhtml";
    }

    /**
     * 获取训练追踪详情
     */
    public static String getTrack() {
        return SERVER_URL + "track.jhtml";
    }

    /**
     * 获取训练追踪页面
     */
    public static String getTrackPage() {
        return SERVER_URL + "trackPage.jhtml";
    }

    /**
     * 获取商城首页
     */
    public static String getShoppingIndex() {
        return SERVER_URL + "shopIndex.jhtml";
    }

    /**
     * 商品详情
     */
    public static String getGoodsDetail() {
        return SERVER_URL + "goods.jhtml";
    }

    /**
     * 获取购物车
     */
    public static String getMyCart() {
        return SERVER_URL + "myCart.jhtml";
    }

    /**
     * 订单支付页面
     */
    public static String getOrderPay() {
        return SERVER_URL + "orderPay.jhtml";

    }

    /**
     * 提交订单
     */
    public static String getToOrder() {
        return SERVER_URL + "toOrder.jhtml";
    }

    /**
     * H5商品详情
     */
    public static String getWebGoodsDetail() {
        // A second format template: String.format(getWebGoodsDetail(), "7") gives the prefix plus
        // "mobileGoods-7.html".
        return SERVER_URL + "mobileGoods-%s.html";
    }

    /**
     * 获取商城列表页
     */
    public static String getShopPage() {
        return SERVER_URL + "shopPage.jhtml";
    }

    /**
     * 获取商品分类
     */
    public static String getShopType() {
        return SERVER_URL + "shopType.jhtml";
    }

    /**
     * 获取我的订单
     */
    public static String getOrderPage() {
        return SERVER_URL + "orderPage.jhtml";
    }

    /**
     * 添加关注
     */
    public static String getAttention() {
        // Following a user and cancelling a follow use two separate pages, attention and
        // cancelAttention.
        return SERVER_URL + "attention.jhtml";
    }

    /**
     * 删除圈子
     */
    public static String getDelete() {
        return SERVER_URL + "deleteCircle.jhtml";
    }

    /**
     * 关注列表
     */
    public static String getAttentionPage() {
        return SERVER_URL + "attentionPage.jhtml";
    }

    /**
     * 取消关注
     */
    public static String getCancelAttention() {
        return SERVER_URL + "cancelAttention.jhtml";
    }

    /**
     * 粉丝列表
     */
    public static String getFansPage() {
        return SERVER_URL + "fansPage.jhtml";
    }

    /**
     * 报修页面
     */
    public static String getRepairsPage() {
        return SERVER_URL + "repairPage.jhtml";
    }

    /**
     * 保存报修
     */
    public static String getSaveRepair() {
        return SERVER_URL + "saveRepair.jhtml";
    }

    /**
     * 晒分
     */
    public static String getScore() {
        return SERVER_URL + "score.jhtml";
    }

    /**
     * 积分列表
     */
    public static String getScorePage() {
        return SERVER_URL + "scorePage.jhtml";
    }

    /**
     * 添加挑战
     */
    public static String getAddPk() {
        return SERVER_URL + "addPk.jhtml";
    }

    /**
     * 挑战许愿列表
     */
    public static String getPkPage() {
        return SERVER_URL + "pkPage.jhtml";
    }

    /**
     * 应战
     */
    public static String getJoinPk() {
        return SERVER_URL + "joinPk.jhtml";
    }

    /**
     * 应战列表
     */
    public static String getJoinPkPage() {
        return SERVER_URL + "joinPkPage.jhtml";
    }

    /**
     * 比赛列表页
     */
    public static String getCompPage() {
        return SERVER_URL + "compPage.jhtml";
    }

    /**
     * 申请比赛权限
     */
    public static String getToApplyComp() {
        return SERVER_URL + "toApplyComp.jhtml";
    }

    /**
     * 申请比赛（页面）
     */
    public static String getApplyComp() {
        return SERVER_URL + "applyComp.jhtml";
    }

    /**
     * 参赛权限
     */
    public static String getToBuyComp() {
        return SERVER_URL + "toBuyComp.jhtml";
    }

    /**
     * 参赛
     */
    public static String getBuyComp() {
        return SERVER_URL + "buyComp.jhtml";
    }

    public static String getPay() {
        // Builds the same pay.jhtml address as Pay(). The two are separate methods, so changing
        // the page name in one leaves the other unchanged.
        return SERVER_URL + "pay.jhtml";
    }

    /**
     * 保存地址
     */
    public static String getSaveAddress() {
        return SERVER_URL + "saveAddress.jhtml";
    }

    /**
     * 地址列表
     */
    public static String getAddressList() {
        return SERVER_URL + "myAddress.jhtml";
    }

    /**
     * 删除地址
     */
    public static String deleteAddress() {
        // From here on, some method names drop the get prefix or start with a capital or "up", but
        // each still only returns an address and sends nothing.
        return SERVER_URL + "deleteAddress.jhtml";
    }

    /**
     * 修改备注
     */
    public static String updateRemark() {
        return SERVER_URL + "updateRemark.jhtml";
    }

    /**
     * 取消订单
     */
    public static String upCancelOrder() {
        return SERVER_URL + "cancelOrder.jhtml";
    }

    /**
     * 确认收货
     */
    public static String upConfirmOrder() {
        return SERVER_URL + "confirmOrder.jhtml";
    }

    /**
     * 删除订单
     */
    public static String upAppOrder() {
        // Although named upAppOrder, this returns the appOrder page address.
        return SERVER_URL + "appOrder.jhtml";
    }

    /**
     * 保存发票
     */
    public static String SaveReceipt() {
        return SERVER_URL + "saveReceipt.jhtml";
    }

    /**
     * 发票列表
     */
    public static String ReceiptPage() {
        return SERVER_URL + "receiptPage.jhtml";
    }

    /**
     * 删除
     */
    public static String DeleteAll() {
        // Returns the bare deleteAll page; anything that selects what to delete is not part of
        // this string.
        return SERVER_URL + "deleteAll.jhtml";
    }

    /**
     * 设置默认
     */
    public static String DefaultSet() {
        return SERVER_URL + "defaultSet.jhtml";
    }

    /**
     * 我参加的比赛
     */
    public static String MyBuyComp() {
        return SERVER_URL + "myBuyComp.jhtml";
    }

    /**
     * 我的比赛申请
     */
    public static String MyApplyComp() {
        return SERVER_URL + "myApplyComp.jhtml";
    }

    /**
     * 取消比赛订单
     */
    public static String CancelCompOrder() {
        return SERVER_URL + "cancelCompOrder.jhtml";
    }

    /**
     * 删除比赛订单
     */
    public static String DeleteBuy() {
        return SERVER_URL + "deleteBuy.jhtml";
    }

    /**
     * 删除比赛申请
     */
    public static String DeleteApply() {
        return SERVER_URL + "deleteApply.jhtml";
    }

    /**
     * 支付页面
     */
    public static String Pay() {
        // Same page as getPay(), built independently from the shared prefix.
        return SERVER_URL + "pay.jhtml";
    }
    /**
     * 问医生-自己的评论
     */
    public static String ExpertAskPage() {
        return SERVER_URL + "expertAskPage.jhtml";
    }
    /**
     * 读取消息
     */
    public static String ReadMessage() {
        return SERVER_URL + "readMessage.jhtml";
    }
    /**
     * 搜索关键字
     */
    public static String ShopKeywordPage() {
        return SERVER_URL + "shopKeywordPage.jhtml";
    }
    /**
     * 个人圈子主页
     */
    public static String FindCirclePageByUserId() {
        return SERVER_URL + "findCirclePageByUserId.jhtml";
    }
    /**
     * 排行榜-同步-重置绑定接口
     */
    public static String getResetDifferArchives() {
        // Another rank-sync-related page, distinct from getSyncRank's syncRankWristbands page.
        return SERVER_URL + "reset_differ_archives.jhtml";
    }
    /**
     * 获取token
     */
    public static String getToken() {
        // Although named getToken, this builds the repairregist page address.
        return SERVER_URL + "repairregist.jhtml";
    }
    /**
     * 获取首页的活动列表
     */
    public static String getAppIndex() {
        // The home page activity list, top ad slots and feed content come from three separate
        // pages sharing the appIndex stem: appIndex, appIndexTop and appIndexInfun.
        return SERVER_URL + "appIndex.jhtml";
    }
    /**
     * 获取首页的广告位
     */
    public static String getAdvertisements(){
        return SERVER_URL + "appIndexTop.jhtml";
    }
    /**
     * 获取首页  信息流   的所有内容
     */
    public static String getHomeImage(){
        // Unlike most getters here, this one joins the prefix and page name with no spaces, but
        // the resulting string has the same form.
        return SERVER_URL+"appIndexInfun.jhtml";
    }
}
