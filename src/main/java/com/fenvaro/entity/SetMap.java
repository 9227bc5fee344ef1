/*
 * A name/value pair kept in the local xUtils table set_map, keyed by name.
 */
package com.fenvaro.entity;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * Key/value row of the local xUtils DB ("AppType", "LoginUser").
 */
@Table(name = "set_map")
public class SetMap {
    /**
     * The name is the key and is not generated, so saveOrUpdate with an existing name overwrites
     * that row's value.
     */
    @Column(name = "name", isId = true, autoGen = false)
    public String name;
    @Column(name = "value")
    public String value;

    /**
     * xUtils uses this constructor to build rows it reads.
     */
    public SetMap() {
    }

    public SetMap(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
