/*
 * Holds the role fields that CustomServiceManager.openCustomerService URL-encodes into the
 * customer service page query. Every field starts as an empty string, so an unset field is sent
 * empty.
 */
package com.zaltaro.kefu;

/**
 * 客服页面需要的角色信息
 */
public class CSRequestParams {
    String app_id = "";
    String server_id = "";
    String server_name = "";
    String role_name = "";

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public void setServer_id(String server_id) {
        this.server_id = server_id;
    }

    public void setServer_name(String server_name) {
        this.server_name = server_name;
    }

    public void setRole_name(String role_name) {
        this.role_name = role_name;
    }
}
