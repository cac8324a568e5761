/*
 * Declares the four EditResumeEnum constants, in this declaration order.
 */
package com.selvotro.resume.entity;

public enum EditResumeEnum {
	USERINFOMATION,
	QIUZHIYIXIANG,
	JIAOYUBEIJING,
	GONGZUOJINYAN
}
