/*
 * Holds one chat conversation summary parsed from JSON. The push receiver builds it from a
 * pass-through message. It reads he_id to match an open chat, and heUser.show_name_all with
 * lastMsg for the notification text. Fields are public and are also exposed through getters and
 * setters that use the same snake_case names.
 */
package com.fenvaro.entity;

public class ChatMate {


    public String id;
    public String lastMsg;
    /**
     * Read without a null check when a chat notification is built, so payloads that reach that
     * branch need it.
     */
    public User heUser;
    public String me_id;
    /**
     * Compared by string equality against the open chat's he_id to choose between reloading that
     * screen and posting a notification.
     */
    public String he_id;
    public long create_time;
    /**
     * A separate text field beside the numeric create_time; nothing here derives one from the
     * other.
     */
    public String create_time_name;
    public int new_msg;
    public int msgCount;
    public String rent_id;
    public Rent rent;

    public int getMsgCount() {
        return msgCount;
    }

    public void setMsgCount(int msgCount) {
        this.msgCount = msgCount;
    }

    public String getRent_id() {
        return rent_id;
    }

    public void setRent_id(String rent_id) {
        this.rent_id = rent_id;
    }

    public Rent getRent() {
        return rent;
    }

    public void setRent(Rent rent) {
        this.rent = rent;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCreate_time_name() {
        return create_time_name;
    }

    public void setCreate_time_name(String create_time_name) {
        this.create_time_name = create_time_name;
    }

    public String getLastMsg() {
        return lastMsg;
    }

    public void setLastMsg(String lastMsg) {
        this.lastMsg = lastMsg;
    }

    public String getId() {
        return id;
    }

    public User getHeUser() {
        return heUser;
    }

    public void setHeUser(User heUser) {
        this.heUser = heUser;
    }

    public String getMe_id() {
        return me_id;
    }

    public void setMe_id(String me_id) {
        this.me_id = me_id;
    }

    public String getHe_id() {
        return he_id;
    }

    public void setHe_id(String he_id) {
        this.he_id = he_id;
    }

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public int getNew_msg() {
        return new_msg;
    }

    public void setNew_msg(int new_msg) {
        this.new_msg = new_msg;
    }
}
