/*
 * Builds request descriptions for the server: each static method calls Protocol.create with a path
 * and chains add or addMap to attach parameters. Nothing is sent here; callers take the returned
 * Protocol and run it elsewhere. Most rent (RentHouseCtl) and second-hand (SecondHandHouseCtl)
 * methods come in mirrored pairs that differ only in path. The static errorCode table, filled once
 * when the class loads, lets getErrorMsg turn a numeric result code into a message.
 */
package com.prilavia.agent.manager;

import com.prilavia.agent.Constants;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 网络请求
 */

public class API {
    /**
     * -100 is the only code here outside the 700 and 800 ranges, so getErrorMsg(-100) returns the
     * network-error text.
     */
    public static final int NET_ERROR = -100;
    /**
     * 823 is not put into errorCode, so getErrorMsg(823) falls through to the unknown-error text.
     */
    public static final int NOT_ENOUGH_ERROR = 823;

    // 返回失败的错误信息
    private final static Map<Integer, String> errorCode = new HashMap<>();

    static {
        errorCode.put(NET_ERROR, "网络错误,请稍后再试");


        // The 700 range holds account errors: registration, login, password and verification-code
        // failures.
        errorCode.put(701, "手机号码被注册");
        errorCode.put(702, "用户名被注册");
        errorCode.put(703, "用户名格式错误");
        errorCode.put(704, "手机号码不存在");
        errorCode.put(705, "用户名不存在");
        errorCode.put(706, "密码错误");
        errorCode.put(707, "验证码错误");
        errorCode.put(708, "短信验证码超过限制次数");
        errorCode.put(709, "非法参数");
        errorCode.put(710, "手机号已存在");


        // The 800 range holds listing, draft, refresh, order and package errors; the numbers run
        // from 801 to 828 with 823 left out.
        errorCode.put(801, "查询失败");
        errorCode.put(802, "保存草稿失败");
        errorCode.put(803, "非法操作");
        errorCode.put(804, "图片数量有误");
        errorCode.put(805, "发布频繁");
        errorCode.put(806, "发布失败");
        errorCode.put(807, "未购买套餐");
        errorCode.put(808, "没有房源");
        errorCode.put(809, "房源信息不完整");
        errorCode.put(810, "刷新失败");
        errorCode.put(811, "批量刷新失败");
        errorCode.put(812, "预约刷新失败");
        errorCode.put(813, "批量预约刷新失败");
        errorCode.put(814, "取消预约刷新失败");
        errorCode.put(815, "删除草稿失败");
        errorCode.put(816, "删除房源失败");
        errorCode.put(817, "更新房源失败");
        errorCode.put(818, "创建订单频繁");
        errorCode.put(819, "置顶房源失败");
        errorCode.put(820, "删除订单失败");
        errorCode.put(821, "取消订单失败");
        errorCode.put(822, "更换房源失败");
        errorCode.put(824, "刷新量不足");
        errorCode.put(825, "房源已成交");

        // Codes 826 to 828 carry longer messages that tell the user what to do about their port
        // package or publish quota.
        errorCode.put(826, "您还未开通端口套餐，暂不可推广房源");

        errorCode.put(827, "您的端口套餐已过期，请联系示例家销售购买");

        errorCode.put(828, "您的房源发布量已经用完，推广新房源请下架正在推广中的房源！");

    }

    /**
     * Looks the code up in the static table; for any code not in it, such as 999 or 823, the
     * generic unknown-error string comes back instead of null.
     */
    public static String getErrorMsg(int code) {
        if (errorCode.containsKey(code)) {
            return errorCode.get(code);
        }
        return "未知错误";
    }

    /**
     * 检查更新
     */
    public static Protocol checkUpdate() {
        // Calls with no parameters carry only the path given to Protocol.create.
        return Protocol.create("AppInfoCtl/appInfo");
    }

    /**
     * 获取验证码
     */
    public static Protocol sendCode(String mobile) {
        // Each add returns the Protocol, so parameters chain onto one object; keys are sent
        // exactly as written.
        return Protocol.create("Users/generateIdentifyCode").add("mobile", mobile);
    }

    /**
     * 注册
     */
    public static Protocol register(String mobile, String username, String password, String identifyingCode) {
        // All four registration fields are strings and are added in the order mobile, username,
        // password, identifyingCode.
        return Protocol.create("Users/register").add("mobile", mobile).add("username", username).add("password", password).add("identifyingCode", identifyingCode);
    }


    /**
     * 电话登录
     */
    public static Protocol loginByMobile(String mobile, String password) {
        // The two login calls differ only in path and in whether the first key is mobile or
        // username.
        return Protocol.create("Users/loginByMobile").add("mobile", mobile).add("password", password);
    }

    /**
     * 用户账号登录
     */
    public static Protocol loginByUsername(String username, String password) {
        return Protocol.create("Users/loginByUsername").add("username", username).add("password", password);
    }

    /**
     * 登出
     */
    public static Protocol logout() {
        return Protocol.create("Users/logout");
    }

    /**
     * 忘记密码
     */
    public static Protocol forgotPassword(String mobile, String newPassword, String identifyingCode) {
        // forgotPassword and modifyPassword send the same three keys and differ only in path.
        return Protocol.create("Users/forgotPassword").add("mobile", mobile).add("newPassword", newPassword).add("identifyingCode", identifyingCode);
    }

    // ----------个人信息页

    /**
     * 修改密码
     */
    public static Protocol modifyPassword(String mobile, String newPassword, String identifyingCode) {
        return Protocol.create("Users/modifyPassword").add("mobile", mobile).add("newPassword", newPassword).add("identifyingCode", identifyingCode);
    }


    /***
     * 更换手机号
     */
    public static Protocol modifyMobile(String oldMobile, String newMobile, String oldIdentifyingCode, String newIdentifyingCode) {
        // Both the old and the new number need their own verification code.
        return Protocol.create("Users/modifyMobile").add("oldMobile", oldMobile).add("newMobile", newMobile).add("oldIdentifyingCode", oldIdentifyingCode).add("newIdentifyingCode", newIdentifyingCode);
    }

    /**
     * 获取首页数据
     */
    public static Protocol home(String username) {
        return Protocol.create("Application/index").add("username", username);
    }


    //个人信息页

    /**
     * 获取城市下的公司列表
     */
    public static Protocol getCompanyList(String keyword, int page) {
        // Page size is fixed at "20" here, not the QUERY_PAGE_SIZE used by the listing calls. The
        // int page is turned into a string, so 3 is sent as "3".
        return Protocol.create("Profiles/companies").add("name", keyword).add("page", "" + page).add("pageSize", "20");
    }

    /**
     * 获取公司下的门店列表
     */
    public static Protocol getShopList(String keyword, String companyId, int page) {
        // Like the company list, the store list sends page as a string and a fixed pageSize of
        // "20"; companyId narrows the stores to one company.
        return Protocol.create("Profiles/stores").add("companyId", companyId).add("name", keyword).add("page", "" + page).add("pageSize", "20");
    }


    /**
     * 上传图片
     */
    public static Protocol uploadPicture(File file) {
        // This uses the add overload that takes a File, putting the image under the key "files".
        return Protocol.create("Profiles/upload").add("files", file);
    }

    /**
     * 上传个人信息
     */
    public static Protocol postPersonalInfo(Map<String, String> map) {
        // addMap attaches the caller's map as parameters, so the keys are whatever the caller
        // built.
        return Protocol.create("Profiles/authenticate").addMap(map);
    }

    /**
     * 获取个人信息
     */
    public static Protocol getPersonalInfo() {
        return Protocol.create("Users/me");
    }

    /**
     * 获取订单汇总信息页
     */
    public static Protocol getOrderList(String username) {
        return Protocol.create("Personal/orderInfo").add("username", username);
    }

    // 客户

    /**
     * 客户 客户列表
     */
    public static Protocol customerList() {
        return Protocol.create("Customers/customerList");
    }

    /**
     * 客户 删除客户
     */
    public static Protocol customerDelete(String id) {
        return Protocol.create("Customers/customerDelete").add("id", id);
    }


    /**
     * 客户 客户详情
     */
    public static Protocol customerDetail(String id) {
        return Protocol.create("Customers/customerDetail").add("id", id);
    }

    /**
     * 客户 新建客户
     */
    public static Protocol insertCustomerInfo(String customName, String customSex, String customNumber, String purposeArea,
                                              String businessArea, String budget, String purposeAcreage, String room,
                                              String parlor, String kitchen, String bath, String note) {
        // All twelve customer fields, including budget and the room, parlor, kitchen and bath
        // counts, go as strings under their own keys.
        return Protocol.create("Customers/insertCustomerInfo").add("customName", customName).add("customSex", customSex)
                .add("customNumber", customNumber).add("purposeArea", purposeArea).add("businessArea", businessArea)
                .add("budget", budget).add("purposeAcreage", purposeAcreage).add("room", room).add("parlor", parlor)
                .add("kitchen", kitchen).add("bath", bath).add("note", note);
    }

    // revenu

    /**
     * 我的 我的交易订单
     */
    public static Protocol getTransOrder(Map<String, String> map) {
        // The filter keys for the transaction list come from the caller's map.
        return Protocol.create("Personal/transaction").addMap(map);
    }

    /**
     * 我的 我的账户余额
     */
    public static Protocol getBalance(String username) {
        return Protocol.create("Personal/balance").add("username", username);
    }

    // 租房源

    /**
     * 租房 发布房源 发布操作
     */
    public static Protocol zfPublishHouse(Map<String, String> map) {
        // Publishing and saving a rent draft post caller-built maps to different paths.
        return Protocol.create("RentHouseCtl/releaseDraft").addMap(map);
    }

    /**
     * 租房 发布房源 保存操作
     */
    public static Protocol zfSaveDraft(Map<String, String> map) {
        return Protocol.create("RentHouseCtl/saveDraft").addMap(map);
    }

    /**
     * 租房 发布房源 查询未发布草稿
     */
    public static Protocol zfFindNoPubDraft(String id) {
        // Unpublished drafts are read from findDrafById and published listings from findHouseById,
        // both keyed by id.
        return Protocol.create("RentHouseCtl/findDrafById").add("id", id);
    }

    /**
     * 租房 发布房源  查询已发布草稿
     */
    public static Protocol zfFindPublishedDraft(String id) {
        return Protocol.create("RentHouseCtl/findHouseById").add("id", id);
    }


    // 卖房源

    /**
     * 卖房 发布房源 发布操作
     */
    public static Protocol esfPublishHouse(Map<String, String> map) {
        // The second-hand publish and save calls mirror the rent pair above.
        return Protocol.create("SecondHandHouseCtl/releaseDraft").addMap(map);
    }

    /**
     * 卖房 发布房源 保存操作
     */
    public static Protocol esfSaveDraft(Map<String, String> map) {
        return Protocol.create("SecondHandHouseCtl/saveDraft").addMap(map);
    }

    /**
     * 卖房 发布房源 查询未发布草稿
     */
    public static Protocol esfFindDraftNoPublished(String id) {
        return Protocol.create("SecondHandHouseCtl/findDrafById").add("id", id);
    }

    /**
     * 卖房 发布房源 查询已发布草稿
     */
    public static Protocol esfFindDraftPublished(String id) {
        return Protocol.create("SecondHandHouseCtl/findHouseById").add("id", id);
    }

    /**
     * 租房 保存并发布（将草稿中的内容入库并发布）
     */
    public static Protocol rentHouseCtlRelease(String id) {
        // Release takes only the draft id.
        return Protocol.create("RentHouseCtl/release").add("id", id);
    }

    /**
     * 卖房 保存并发布（将草稿中的内容入库并发布）
     */
    public static Protocol secondHandHouseCtlRelease(String id) {
        return Protocol.create("SecondHandHouseCtl/release").add("id", id);
    }

    /**
     * 租房 删除草稿
     */
    public static Protocol rentHouseCtlDeleteDraft(String id) {
        // deleteDraft removes a draft, while delete further down removes a listing; both take an
        // id.
        return Protocol.create("RentHouseCtl/deleteDraft").add("id", id);
    }

    /**
     * 卖房 删除草稿
     */
    public static Protocol secondHandHouseCtlDeleteDraft(String id) {
        return Protocol.create("SecondHandHouseCtl/deleteDraft").add("id", id);
    }

    /**
     * 租房 删除数据
     */
    public static Protocol rentHouseCtlDelete(String id) {
        return Protocol.create("RentHouseCtl/delete").add("id", id);
    }

    /**
     * 卖房 删除数据
     */
    public static Protocol secondHandHouseCtlDelete(String id) {
        return Protocol.create("SecondHandHouseCtl/delete").add("id", id);
    }

    /**
     * 租房 做上下架操作(成交，取消，下架，上架)
     */
    public static Protocol rentHouseCtlUpdateStatus(String id) {
        // updateStatus takes only the id; which status change happens is not a parameter here.
        return Protocol.create("RentHouseCtl/updateStatus").add("id", id);
    }

    /**
     * 卖房 做上下架操作(成交，取消，下架，上架)
     */
    public static Protocol secondHandHouseCtlUpdateStatus(String id) {
        return Protocol.create("SecondHandHouseCtl/updateStatus").add("id", id);
    }

    /**
     * 租房* 进行刷新操作
     */
    public static Protocol rentHouseCtlRefresh(String id) {
        // A single refresh is keyed by id, while the booking, query and cancel calls below use the
        // key houseId.
        return Protocol.create("RentHouseCtl/refresh").add("id", id);
    }

    /**
     * 卖房* 进行刷新操作
     */
    public static Protocol secondHandHouseCtlRefresh(String id) {
        return Protocol.create("SecondHandHouseCtl/refresh").add("id", id);
    }

    /**
     * 租房* 预约刷新(可选择只预约刷新一次)
     */
    public static Protocol rentHouseCtlBookingRefresh(String houseId, String times, String day) {
        // times and day are passed through as strings to set the booked refresh schedule.
        return Protocol.create("RentHouseCtl/bookingRefresh").add("houseId", houseId).add("times", times).add("day", day);
    }

    /**
     * 卖房* 预约刷新(可选择只预约刷新一次)
     */
    public static Protocol secondHandHouseCtlBookingRefresh(String houseId, String times, String day) {
        return Protocol.create("SecondHandHouseCtl/bookingRefresh").add("houseId", houseId).add("times", times).add("day", day);
    }

    /**
     * 租房* 查询刷新
     */
    public static Protocol rentHouseCtlQueryRefresh(String houseId) {
        // Querying refreshes needs only the houseId.
        return Protocol.create("RentHouseCtl/queryRefresh").add("houseId", houseId);
    }

    /**
     * 卖房* 查询刷新
     */
    public static Protocol secondHandHouseCtlQueryRefresh(String houseId) {
        return Protocol.create("SecondHandHouseCtl/queryRefresh").add("houseId", houseId);
    }

    /**
     * 租房* 取消刷新
     */
    public static Protocol rentHouseCtlCancleRefresh(String houseId) {
        // Cancelling a booked refresh also needs only the houseId.
        return Protocol.create("RentHouseCtl/cancleRefresh").add("houseId", houseId);
    }

    /**
     * 卖房* 取消刷新
     */
    public static Protocol secondHandHouseCtlCancleRefresh(String houseId) {
        return Protocol.create("SecondHandHouseCtl/cancleRefresh").add("houseId", houseId);
    }

    /**
     * 租房* 批量刷新
     */
    public static Protocol rentHouseCtlBatchRefresh(String ids) {
        // ids is one string; joining several ids into it is left to the caller.
        return Protocol.create("RentHouseCtl/batchRefresh").add("ids", ids);
    }

    /**
     * 卖房* 批量刷新
     */
    public static Protocol secondHandHouseCtlBatchRefresh(String ids) {
        return Protocol.create("SecondHandHouseCtl/batchRefresh").add("ids", ids);
    }

    /**
     * 租房* 批量预约刷新(可选择只预约刷新一次)
     */
    public static Protocol rentHouseCtlBookingBatchRefresh(String ids, String times, String day) {
        // Batch booking combines the ids string with the same times and day keys as single
        // booking.
        return Protocol.create("RentHouseCtl/bookingBatchRefresh").add("ids", ids).add("times", times).add("day", day);
    }

    /**
     * 卖房* 批量预约刷新(可选择只预约刷新一次)
     */
    public static Protocol secondHandHouseCtlBookingBatchRefresh(String ids, String times, String day) {
        return Protocol.create("SecondHandHouseCtl/bookingBatchRefresh").add("ids", ids).add("times", times).add("day", day);
    }


    /**
     * 租房 我的房源
     *
     * @param communityId 小区id(查询传-1)
     * @param rentId       租价列表标识(查询传-1)
     * @param room        几室标识(查询传-1)
     */
    public static Protocol rentHouseCtlManage(String currentPage, String type, String communityId, String rentId, String room) {
        // Only pageSize goes in as an int, and it is QUERY_PAGE_SIZE. Pass "-1" for communityId,
        // rentId or room to leave that filter out.
        return Protocol.create("RentHouseCtl/manage").add("currentPage", currentPage).add("pageSize", Constants.QUERY_PAGE_SIZE).add("type", type).add("room", room)
                .add("communityId", communityId).add("rentId", rentId);
    }

    /**
     * 卖房 我的房源   查询房源时,有几个字段不填,就用-1
     *
     * @param type        房源类型:1:微信刷新 2:下架 3:已删除
     * @param communityId 小区 id(查询传-1)
     * @param rentId      售价范围:(-1>查询条件;)
     * @param room        用来查询: 几室(查询传-1)
     */
    public static Protocol secondHandHouseCtlManage(String currentPage, String type, String communityId, String rentId, String room) {
        // Mirrors the rent manage call, including pageSize QUERY_PAGE_SIZE and "-1" to skip a
        // filter; for sales, the rentId key carries the price range.
        return Protocol.create("SecondHandHouseCtl/manage").add("currentPage", currentPage).add("pageSize", Constants.QUERY_PAGE_SIZE).add("type", type)
                .add("room", room).add("communityId", communityId).add("rentId", rentId);
    }

    /**
     * 获取所有的包含name的小区信息
     *
     * @param keyword 搜索的关键字
     */
    public static Protocol getCommunityNameList(String keyword) {
        // The community search sits under the RentHouseCtl path and sends only the keyword, under
        // the key name.
        return Protocol.create("RentHouseCtl/queryCommunity").add("name", keyword);
    }

    /***
     * 推荐 租房推荐层次查询列表
     */
    public static Protocol upRecommendCtlUpByRent(String currentPage, String communityId, String rentId, String room) {
        // Same filter rules as the manage calls: page size QUERY_PAGE_SIZE, and "-1" skips a filter.
        return Protocol.create("UpRecommendCtl/upByRent").add("currentPage", currentPage).add("pageSize", Constants.QUERY_PAGE_SIZE)
                .add("room", room).add("communityId", communityId).add("rentId", rentId);
    }

    /***
     * 推荐 卖房推荐层次查询列表
     */
    public static Protocol upRecommendCtlUpBySecond(String currentPage, String communityId, String rentId, String room) {
        // Same paging and filter keys as the rent recommendation list.
        return Protocol.create("UpRecommendCtl/upBySecond").add("currentPage", currentPage).add("pageSize", Constants.QUERY_PAGE_SIZE)
                .add("room", room).add("communityId", communityId).add("rentId", rentId);
    }

    /***
     * 推荐 租房无推荐列表
     */
    public static Protocol upRecommendCtlNoUpByRent(String currentPage, String communityId, String rentId, String room) {
        // The no-recommendation lists take the same page and filter keys as the recommendation
        // lists.
        return Protocol.create("UpRecommendCtl/noUpByRent").add("currentPage", currentPage).add("pageSize", Constants.QUERY_PAGE_SIZE)
                .add("room", room).add("communityId", communityId).add("rentId", rentId);
    }

    /***
     * 推荐 卖房无推荐列表
     */
    public static Protocol upRecommendCtlNoUpBySecond(String currentPage, String communityId, String rentId, String room) {
        return Protocol.create("UpRecommendCtl/noUpBySecond").add("currentPage", currentPage).add("pageSize", Constants.QUERY_PAGE_SIZE)
                .add("room", room).add("communityId", communityId).add("rentId", rentId);
    }

    /**
     * 推荐 层次历史  讲解:租房推荐列表
     */
    public static Protocol upRecommendCtlUpHistoryByRent(String currentPage) {
        // History calls take only a page, with page size QUERY_PAGE_SIZE.
        return Protocol.create("UpRecommendCtl/upHistoryByRent").add("currentPage", currentPage).add("pageSize", Constants.QUERY_PAGE_SIZE);
    }

    /**
     * 推荐 层次历史  讲解:卖房推荐列表
     */
    public static Protocol upRecommendCtlUpHistoryBySecond(String currentPage) {
        // Mirrors the rent history call.
        return Protocol.create("UpRecommendCtl/upHistoryBySecond").add("currentPage", currentPage).add("pageSize", Constants.QUERY_PAGE_SIZE);
    }

    /**
     * 推荐 获取间推数据
     */
    public static Protocol upRecommendCtlGetUpData(String houseId, String houseType) {
        // houseType is a string; per the other javadocs "1" is rent and "0" is second-hand,
        // matching RENT_HOUSE_TYPE and SECOND_HAND_HOUSE_TYPE.
        return Protocol.create("UpRecommendCtl/getUpData").add("houseId", houseId).add("houseType", houseType);
    }

    /**
     * 推荐 层次推荐
     */
    public static Protocol upRecommendCtlUpRecommend(String day, String houseId, String houseType) {
        // day sets how long the recommendation runs and is sent as a string.
        return Protocol.create("UpRecommendCtl/upRecommend").add("day", day).add("houseId", houseId).add("houseType", houseType);
    }

    /**
     * 推荐 取消推荐
     */
    public static Protocol upRecommendCtlCancelUpRecommend(String houseId, String houseType) {
        // Cancelling needs the same houseId and houseType pair as getUpData.
        return Protocol.create("UpRecommendCtl/cancelUpRecommend").add("houseId", houseId).add("houseType", houseType);
    }


    /**
     * 推荐 层次推荐单个推荐列表  讲解: 决策层次推荐列表
     *
     * @param houseType 房源类型 1:租房 0:卖房
     */
    public static Protocol upRecommendCtlChoice(String currentPage, String houseType) {
        // A paged list filtered by houseType, with pageSize QUERY_PAGE_SIZE.
        return Protocol.create("UpRecommendCtl/choice").add("currentPage", currentPage).add("pageSize", Constants.QUERY_PAGE_SIZE)
                .add("houseType", houseType);
    }


    /**
     * 推荐 单个房源更换原查询
     *
     * @param houseType 房源类型(0为二手房, 1为租房)
     */
    public static Protocol upRecommendCtlReplaceData(String recommendId, String houseId, String oldHouseId, String houseType) {
        // Swaps oldHouseId for houseId inside the recommendation named by recommendId.
        return Protocol.create("UpRecommendCtl/replaceData").add("recommendId", recommendId).add("houseId", houseId)
                .add("oldHouseId", oldHouseId).add("houseType", houseType);
    }

    /**
     * 推荐 单个房源更换 查询要更换的数据
     */
    public static Protocol upRecommendCtlReplace(String recommendId, String houseId) {
        // Fetches the data to swap for, given a recommendId and houseId, without houseType.
        return Protocol.create("UpRecommendCtl/replace").add("recommendId", recommendId).add("houseId", houseId);
    }

    /**
     * 推广 我的套餐
     */
    public static Protocol mySetMeal(String username) {
        // The package info is looked up by username.
        return Protocol.create("Personal/packageVInfo").add("username", username);
    }


    /**
     * 推广 我的层次订单
     */
    public static Protocol myRecommenOrder(String orderNo) {
        // The order detail is looked up by orderNo alone.
        return Protocol.create("UpRecommendCtl/detail").add("orderNo", orderNo);
    }

    /**
     * 首页 获取待发布的房源数据
     */
    public static Protocol getPublishCount() {
        // The pending-publish count takes no parameters and sits under the RentHouseCtl path.
        return Protocol.create("RentHouseCtl/getCount");
    }

    /**
     * 推荐 删除推荐
     */
    public static Protocol upRecommendCtlDelete(String id) {
        // Deletes the recommendation record whose id is given.
        return Protocol.create("UpRecommendCtl/delete").add("id",id);
    }

}
