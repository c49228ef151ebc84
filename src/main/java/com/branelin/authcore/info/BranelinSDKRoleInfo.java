/*
 * Holds a game role's identity, level and server for SDK tasks, and extends TaskStartInfo so that
 * the same object can start a task. The role and realm fields are fixed by the constructor. The
 * chapter and the ext map stay null until their setters run.
 */
package com.branelin.authcore.info;

import android.content.Context;

import com.base.IPublic;
import com.branelin.sdk.task.TaskStartInfo;

import java.util.Map;

public class BranelinSDKRoleInfo extends TaskStartInfo implements IPublic {
	private String roleId;
	private String roleName;
	private String roleLevel;
	private String realmId;
	private String realmName;
	/**
	 * Named numeric custom values, kept by reference exactly as passed to setExt.
	 */
	private Map<String, Number> ext;
	private String chapter;

	/**
	 * 
	 * @param roleId
	 *            游戏中的Role Id
	 * @param roleName
	 *            游戏中的Role昵称
	 * @param roleLevel
	 *            游戏中的Role Level
	 * @param realmId
	 *            此会话状态中的服务器
	 * @param realmName
	 *            此会话状态中的服务器名字
	 */
	public BranelinSDKRoleInfo(Context context, String roleId, String roleName,
			String roleLevel, String realmId, String realmName) {
		// The Context goes only to TaskStartInfo, and the role and realm values are kept in this
		// class.
		super(context);
		this.roleId = roleId;
		this.roleName = roleName;
		this.roleLevel = roleLevel;
		this.realmId = realmId;
		this.realmName = realmName;
	}

	public String getChapter() {
		return chapter;
	}

	public Map<String, Number> getExt() {
		return ext;
	}

	public String getRealmId() {
		return realmId;
	}

	public String getRealmName() {
		return realmName;
	}

	public String getRoleId() {
		return roleId;
	}

	public String getRoleLevel() {
		return roleLevel;
	}

	public String getRoleName() {
		return roleName;
	}

	/**
	 * @param chapter
	 *            关卡
	 */
	public void setChapter(String chapter) {
		this.chapter = chapter;
	}

	/**
	 * @param ext
	 *            Custom Field
	 */
	public void setExt(Map<String, Number> ext) {
		this.ext = ext;
	}

}
