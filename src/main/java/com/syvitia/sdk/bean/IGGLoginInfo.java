/*
 * Mutable holder for login request values, with a getter and setter per field. Most string fields
 * start as "", while auth_code, check_bind_type and check_all_bind_type start as null, and
 * logintype and flag start at 0. Setters store values as given, except setM_device_type, which
 * turns null into "". The Rd_access_key accessors read and write third_access_key, and
 * setLogintype has Integer and int overloads that store the same field.
 */
package com.syvitia.sdk.bean;

public class IGGLoginInfo {
    private String m_guest = "";
    private String m_key = "";
    private String m_device_type = "";
    /**
     * 30 * 24 * 60 * 60 = 2,592,000, the number of seconds in 30 days.
     */
    private int keep_time = 30 * 24 * 60 * 60;
    private String m_name = "";
    private String m_pass = "";
    private String m_game_id = "";
    private String google_plus_token = "";
    private String third_access_key = "";
    private String access_key = "";
    private String platform_id = "";
    private String s_type = "";
    private String signed_key = "";

    private int logintype;

    private int flag;
    /**
     * These three strings have no initializer, so their getters return null until set.
     */
    private String auth_code;
    private String check_bind_type;
    private String check_all_bind_type;

    public String getM_guest() {
        return m_guest;
    }

    public void setM_guest(String m_guest) {
        this.m_guest = m_guest;
    }

    public String getM_key() {
        return m_key;
    }

    public void setM_key(String m_key) {
        this.m_key = m_key;
    }

    public String getM_device_type() {
        return m_device_type;
    }

    public void setM_device_type(String m_device_type) {
        // Because the field starts as "" and null is replaced here, getM_device_type never returns
        // null.
        if (m_device_type == null) {
            m_device_type = "";
        }
        this.m_device_type = m_device_type;
    }

    public int getKeep_time() {
        return keep_time;
    }

    public void setKeep_time(int keep_time) {
        this.keep_time = keep_time;
    }

    public String getM_name() {
        return m_name;
    }

    public void setM_name(String m_name) {
        this.m_name = m_name;
    }

    public String getM_pass() {
        return m_pass;
    }

    public void setM_pass(String m_pass) {
        this.m_pass = m_pass;
    }

    public String getM_game_id() {
        return m_game_id;
    }

    public void setM_game_id(String m_game_id) {
        this.m_game_id = m_game_id;
    }

    public String getPlatform_id() {
        return platform_id;
    }

    public void setPlatform_id(String platform_id) {
        this.platform_id = platform_id;
    }

    public String getS_type() {
        return s_type;
    }

    public void setS_type(String s_type) {
        this.s_type = s_type;
    }

    public int getLogintype() {
        return logintype;
    }

    /**
     * The Integer is unboxed on assignment, so passing null throws NullPointerException.
     */
    public void setLogintype(Integer logintype) {
        this.logintype = logintype;
    }

    public String getSigned_key() {
        return signed_key;
    }

    public void setSigned_key(String signed_key) {
        this.signed_key = signed_key;
    }

	public String getGoogle_plus_token() {
		return google_plus_token;
	}

	public void setGoogle_plus_token(String google_plus_token) {
		this.google_plus_token = google_plus_token;
	}

	/**
	 * Despite the Rd name, these accessors use the third_access_key field.
	 */
	public String getRd_access_key() {
		return third_access_key;
	}

	public void setRd_access_key(String rd_access_key) {
		this.third_access_key = rd_access_key;
	}

	public String getAccess_key() {
		return access_key;
	}

	public void setAccess_key(String access_key) {
		this.access_key = access_key;
	}

    /**
     * A plain int argument selects this overload rather than the Integer one.
     */
    public void setLogintype(int logintype) {
        this.logintype = logintype;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public String getAuth_code() {
        return auth_code;
    }

    public void setAuth_code(String auth_code) {
        this.auth_code = auth_code;
    }

    public String getCheck_bind_type() {
        return check_bind_type;
    }

    public void setCheck_bind_type(String check_bind_type) {
        this.check_bind_type = check_bind_type;
    }

    /**
     * @return the check_all_bind_type
     */
    public String getCheck_all_bind_type() {
        return check_all_bind_type;
    }

    /**
     * @param check_all_bind_type the check_all_bind_type to set
     */
    public void setCheck_all_bind_type(String check_all_bind_type) {
        this.check_all_bind_type = check_all_bind_type;
    }

}
