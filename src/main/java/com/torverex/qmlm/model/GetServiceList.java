package com.torverex.qmlm.model;

//服务列表
public class GetServiceList {

	private String id;		//活动id
	private String activity_name;		//活动名称
	private String activity_start_time;		//活动开始时间
	private String short_address;		//活动的地点
	private String address;		//活动的地点
	private String org_code;		//所属机构编码
	private String org_name;		//所属机构名称
}
