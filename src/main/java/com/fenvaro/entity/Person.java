/*
 * Holds one person's name, card type, card number and phone as public strings with matching
 * accessors. The four fields mirror LivePerson and the pre_person_* and live_person_* sets in
 * Orders under a person_ prefix, but this class has no conversion to or from those types.
 */
package com.fenvaro.entity;

public class Person {
    public String person_name;
    public String person_card_type;
    public String person_card;
    public String person_phone;

    public String getPerson_name() {
        return person_name;
    }

    public void setPerson_name(String person_name) {
        this.person_name = person_name;
    }

    public String getPerson_card_type() {
        return person_card_type;
    }

    public void setPerson_card_type(String person_card_type) {
        this.person_card_type = person_card_type;
    }

    public String getPerson_card() {
        return person_card;
    }

    public void setPerson_card(String person_card) {
        this.person_card = person_card;
    }

    public String getPerson_phone() {
        return person_phone;
    }

    public void setPerson_phone(String person_phone) {
        this.person_phone = person_phone;
    }
}
