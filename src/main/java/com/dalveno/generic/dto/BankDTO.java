package com.dalveno.generic.dto;

import java.io.Serializable;

/** A bank that issues cheques and keeps accounts. */
public class BankDTO implements Serializable {

    private Long id;
    private String name;
    private String shortName;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getShortName() {
        return shortName;
    }
}
