package com.tordelio.app.entity;

/**
 * 职位列表 RESPONSE 的内容，只用到其类型名。
 */
public class JobListEntity {
}
