/*
 * Central table of server endpoints for the dealer app: nearly every constant is the shared base
 * host joined to a path, covering login and captcha, city and metadata sync, brand and model
 * catalogues, the dealer's garage lists, buying, selling and uploads. Callers hand these strings
 * to the networking layer, as UserManager does with login and loginOut. Only IMG_DOMAIN sits on a
 * separate host.
 */
package com.dalritor.dealer.api;

public class API {
	/**
	 * Every endpoint below except IMG_DOMAIN is built by concatenating this value, so changing it
	 * moves all of them. Because they are compile-time constants, the joined strings are inlined
	 * into calling classes, which must be recompiled to see a change.
	 */
	public static final String Baseurl = "https://api7.usedcar.example";
	/**
	 * Paths begin with a slash because concatenation adds no separator; keep the trailing slash on
	 * new entries to match the existing ones.
	 */
	public static final String login = Baseurl + "/mobile/dealer/login/";
	public static final String loginOut = Baseurl + "/mobile/dealer/logout/";
	public static final String vaildCaptcha = Baseurl+"/mobile/dealer/valid-captcha/";
	public static final String getCaptcha = Baseurl+"/mobile/dealer/get-mobile-captcha/";
	public static final String resetPswd = Baseurl+"/mobile/account/reset-password/";

	public static final String accesstocity = Baseurl + "/mobile/access-standard/";
	public static final String getCityData = Baseurl+"/mobile/city-data/";
	public static final String updateData = Baseurl+"/mobile/meta-data/";
	/**
	 * Image host on its own, not derived from Baseurl; it ends in a slash so a relative image path
	 * can be appended directly.
	 */
	public static final String IMG_DOMAIN = "http://img.usedcar.example/";
	public static final String reservation = Baseurl+"/mobile/sell/car/get-promo-car-list/";
	public static final String query_licence = Baseurl +"/mobile/violation-query/";
	public static final String query_insurance = Baseurl +"/mobile/insurance-query/";
	
	public static final String getCarCount = Baseurl+"/mobile/dealer/get-car-source-data/";	
	public static final String getHotBrand = Baseurl+"/mobile/category/hot-brand/";
	public static final String getBrandData = Baseurl+"/mobile/category/brand-data/";
	public static final String getModelData = Baseurl+"/mobile/category/model-data/";
	public static final String assessment = Baseurl+"/mobile/dealer/get-eval-data/";
	
//	底盘信息
	public static final String modelDetail = Baseurl+"/mobile/api/detail-model-query/";
	//车库在售车源
	public static final String myshopList = Baseurl + "/mobile/dealer/dealer-sale-car-list/";
	//车库正申请促销车源
	public static final String mydealsList = Baseurl + "/mobile/dealer/dealer-promote-car-list/";
	//车库已卖出车源
	public static final String myTradedList = Baseurl + "/mobile/dealer/dealer-sold-car-list/";
	// 车库待看列表 noshow
	public static final String noshow = Baseurl + "/mobile/dealer/collect-unchecked-list/";
	// 车库已看列表 viewed
	public static final String viewed = Baseurl + "/mobile/dealer/collect-checked-list/";
	// 全部买车列表展示 
	public static final String allCarData = Baseurl +"/mobile/buy/car/search/";
	//新车上市列表数据
	public static final String newCarData = Baseurl + "/mobile/buy/car/detail/";
	//客源下单接口
	public static final String order = Baseurl + "/mobile/dealer/add-wanted-car/";
	//车库模块卖车接口
	public static final String sellcar = Baseurl + "/mobile/dealer/add-own-car/";
	//图片上传
	public static final String uploadPic = Baseurl+"/mobile/sell-car/img/upload/";
	//买车详情
	public static final String allcarDetail = Baseurl+"/mobile/buy/car/detail/";
	/**
	 * Dealer collection detail, distinct from allcarDetail, whose path is the same as
	 * newCarData's.
	 */
	public static final String buycarDetail = Baseurl+"/mobile/dealer/collect-car-detail/";
	//标记看车为无效接口
	public static final String getMark = Baseurl+"/mobile/dealer/set-promo-car-sold/";
	//修改车源状态
	public static final String changeCarStaus = Baseurl + "/mobile/dealer/set-car-sold/";
	//申请促销
	public static final String deals = Baseurl + "/mobile/dealer/set-car-promote/";
	//查看我的店铺车源联系方式
	public static final String customer = Baseurl + "/mobile/sell/car/promo-car-contact-and-phone/";
	//车库个人信息获取
	public static final String getUserInfo = Baseurl+"/mobile/dealer/get-dealer-info/";
	//客源筛选列表
	public static final String carListSearch = Baseurl + "/mobile/dealer/collect-car-list/";
	//上传头像
	public static final String uploadAvatar = Baseurl + "/mobile/dealer/avatar/upload/";
	//修改密码
	public static final String modifyPasswd = Baseurl + "/mobile/dealer/modify-password/";
	//操作日志
	public static final String stepRecord = Baseurl + "/mobile/api/access-operation/add/";
}
