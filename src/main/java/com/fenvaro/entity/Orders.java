/*
 * Holds one order as a flat data object. It has ids and User objects for the user and landlord,
 * the rent, a status code, a day count, several integer price amounts, pre_person_* and
 * live_person_* contact details, check-in and check-out strings, and one set of comment fields per
 * side. All fields are public. The getters and setters only copy values and never compute or
 * validate anything, so any relation between fields must be kept by whoever fills them.
 */
package com.fenvaro.entity;

public class Orders {
    

    public String id;
    /**
     * A separate string from id; neither one is generated here.
     */
    public String num;
    
    /**
     * user_id with user and landlord_id with landlord each pair an id with a full object. The two
     * are set independently, so they can disagree or one of them can be null.
     */
    public String user_id;
    public User user;
    public User landlord;
    public String landlord_id;
    public String rent_id;
    /**
     * A plain int code; this class defines no named values for it, so its meaning is set by the
     * code that reads and writes it.
     */
    public int status;
    /**
     * Not derived from in_time and out_time; it is stored as given.
     */
    public int day_count;
    /**
     * The price fields are ints, each set on its own. all_price is stored rather than computed
     * from house_price, clear_price or the service prices, so changing one of those here leaves
     * the total unchanged.
     */
    public int clear_price;
    public int house_price;
    public int service_price;
    /**
     * A second, separate amount kept beside service_price; neither is derived from the other.
     */
    public int service_price_landlord;
    public int all_price;
    public int front_price;
    public long create_time;
    /**
     * Text kept beside the numeric create_time; the two are not linked.
     */
    public String create_time_name;
    public Rent rent;
    /**
     * pre_person_* and live_person_* are two parallel sets of the same four values: name, card
     * type, card number and phone. The live_person_* set matches LivePerson's field names.
     */
    public String pre_person_name;
    public String pre_person_card_type;
    public String pre_person_card;
    public String pre_person_phone;
    public String live_person_name;
    public String live_person_card_type;
    public String live_person_card;
    public String live_person_phone;
    /**
     * in_time and out_time are strings, not numeric timestamps like create_time.
     */
    public String in_time;
    public String out_time;
    /**
     * Both picture arrays are stored and returned by reference. The getters hand out the same
     * array, so changing its elements changes this order.
     */
    public String[] pictureQuest;
    public String[] pictureLandlord;
    /**
     * A single string per side, separate from the picture arrays above.
     */
    public String landlord_comment_picture;
    public String quest_comment_picture;
    /**
     * The landlord_* and quest_* comment fields form two parallel sets, one per side: text,
     * picture, time and point.
     */
    public String landlord_comment;
    public String quest_comment;
    /**
     * Comment times are longs and read 0 when never set.
     */
    public long landlord_comment_time;
    public long quest_comment_time;
    /**
     * Points are ints, so an absent point reads as 0 rather than as missing.
     */
    public int landlord_comment_point;
    public int quest_comment_point;

    public int getClear_price() {
        return clear_price;
    }

    public String[] getPictureLandlord() {
        return pictureLandlord;
    }

    public User getLandlord() {
        return landlord;
    }

    public void setLandlord(User landlord) {
        this.landlord = landlord;
    }

    public String getLandlord_id() {
        return landlord_id;
    }

    public void setLandlord_id(String landlord_id) {
        this.landlord_id = landlord_id;
    }

    public int getService_price_landlord() {
        return service_price_landlord;
    }

    public void setService_price_landlord(int service_price_landlord) {
        this.service_price_landlord = service_price_landlord;
    }

    public void setPictureLandlord(String[] pictureLandlord) {
        this.pictureLandlord = pictureLandlord;
    }

    public String[] getPictureQuest() {

        return pictureQuest;
    }

    public void setPictureQuest(String[] pictureQuest) {
        this.pictureQuest = pictureQuest;
    }

    public String getLandlord_comment_picture() {
        return landlord_comment_picture;
    }

    public void setLandlord_comment_picture(String landlord_comment_picture) {
        this.landlord_comment_picture = landlord_comment_picture;
    }

    public String getQuest_comment_picture() {
        return quest_comment_picture;
    }

    public void setQuest_comment_picture(String quest_comment_picture) {
        this.quest_comment_picture = quest_comment_picture;
    }

    public String getLandlord_comment() {
        return landlord_comment;
    }

    public void setLandlord_comment(String landlord_comment) {
        this.landlord_comment = landlord_comment;
    }

    public String getQuest_comment() {
        return quest_comment;
    }

    public void setQuest_comment(String quest_comment) {
        this.quest_comment = quest_comment;
    }

    public long getLandlord_comment_time() {
        return landlord_comment_time;
    }

    public void setLandlord_comment_time(long landlord_comment_time) {
        this.landlord_comment_time = landlord_comment_time;
    }

    public long getQuest_comment_time() {
        return quest_comment_time;
    }

    public void setQuest_comment_time(long quest_comment_time) {
        this.quest_comment_time = quest_comment_time;
    }

    public int getLandlord_comment_point() {
        return landlord_comment_point;
    }

    public void setLandlord_comment_point(int landlord_comment_point) {
        this.landlord_comment_point = landlord_comment_point;
    }

    public int getQuest_comment_point() {
        return quest_comment_point;
    }

    public void setQuest_comment_point(int quest_comment_point) {
        this.quest_comment_point = quest_comment_point;
    }

    public void setClear_price(int clear_price) {
        this.clear_price = clear_price;
    }

    public String getNum() {
        return num;
    }

    public User getUser() {
        return user;
    }

    public String getCreate_time_name() {
        return create_time_name;
    }

    public void setCreate_time_name(String create_time_name) {
        this.create_time_name = create_time_name;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public int getDay_count() {
        return day_count;
    }

    public void setDay_count(int day_count) {
        this.day_count = day_count;
    }

    public int getAll_price() {
        return all_price;
    }

    public void setAll_price(int all_price) {
        this.all_price = all_price;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public Rent getRent() {
        return rent;
    }

    public void setRent(Rent rent) {
        this.rent = rent;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public int getHouse_price() {
        return house_price;
    }

    public void setHouse_price(int house_price) {
        this.house_price = house_price;
    }

    public int getService_price() {
        return service_price;
    }

    public void setService_price(int service_price) {
        this.service_price = service_price;
    }

    public int getFront_price() {
        return front_price;
    }

    public void setFront_price(int front_price) {
        this.front_price = front_price;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getRent_id() {
        return rent_id;
    }

    public void setRent_id(String rent_id) {
        this.rent_id = rent_id;
    }

    public String getPre_person_name() {
        return pre_person_name;
    }

    public void setPre_person_name(String pre_person_name) {
        this.pre_person_name = pre_person_name;
    }

    public String getPre_person_card_type() {
        return pre_person_card_type;
    }

    public void setPre_person_card_type(String pre_person_card_type) {
        this.pre_person_card_type = pre_person_card_type;
    }

    public String getPre_person_card() {
        return pre_person_card;
    }

    public void setPre_person_card(String pre_person_card) {
        this.pre_person_card = pre_person_card;
    }

    public String getPre_person_phone() {
        return pre_person_phone;
    }

    public void setPre_person_phone(String pre_person_phone) {
        this.pre_person_phone = pre_person_phone;
    }

    public String getIn_time() {
        return in_time;
    }

    public void setIn_time(String in_time) {
        this.in_time = in_time;
    }

    public String getOut_time() {
        return out_time;
    }

    public void setOut_time(String out_time) {
        this.out_time = out_time;
    }

    public String getLive_person_name() {
        return live_person_name;
    }

    public void setLive_person_name(String live_person_name) {
        this.live_person_name = live_person_name;
    }

    public String getLive_person_card_type() {
        return live_person_card_type;
    }

    public void setLive_person_card_type(String live_person_card_type) {
        this.live_person_card_type = live_person_card_type;
    }

    public String getLive_person_card() {
        return live_person_card;
    }

    public void setLive_person_card(String live_person_card) {
        this.live_person_card = live_person_card;
    }

    public String getLive_person_phone() {
        return live_person_phone;
    }

    public void setLive_person_phone(String live_person_phone) {
        this.live_person_phone = live_person_phone;
    }
}
