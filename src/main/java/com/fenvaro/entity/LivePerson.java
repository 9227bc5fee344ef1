/*
 * Holds one occupant's name, card type, card number and phone as strings, with public fields and
 * accessors. OrdersDetail keeps a list of these, while Orders stores the same four values for a
 * single occupant in its own live_person_* fields.
 */
package com.fenvaro.entity;

public class LivePerson {

    public String live_person_name;
    /**
     * A plain string rather than an enum, so any value passes through unchecked.
     */
    public String live_person_card_type;
    public String live_person_card;
    public String live_person_phone;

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
