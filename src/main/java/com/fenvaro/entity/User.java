/*
 * Account and profile data of a user, from token and login name to contact, identity and
 * display-name fields, plus one int flag per offered service.
 */
package com.fenvaro.entity;

/**
 * 用户实体类, stored by LoginUtil and sent as userStr.
 */
public class User {
    public String id;
    /**
     * The token goes along whenever the user is stored or sent, since Gson serialises every field.
     */
    public String token;
    public String login_name;
    public String login_type;//"邮箱" or phone
    public String header;
    public String passport;
    public String nick_name;
    public String true_name;
    public String email;
    public String phone;
    public String qq;
    public String weixin;
    public String id_card;
    public String birthplace;
    public String descr;
    public String live_year;
    public String language_id;//逗号分隔的字典id
    public String landlord_identity_id;
    public String show_name_all;
    public String show_name;
    public int sex;//0 女 1 男
    public int is_approve;//1 已认证
    /**
     * The service flags are ints, so Gson gives 0 when the JSON lacks one.
     */
    public int service_food;
    public int service_airpord;
    public int service_car;
    public int service_gard;
    public int service_child;
    public int service_buy;
    public int service_medical;
    public int service_emigrant;
    public int service_property;
}
