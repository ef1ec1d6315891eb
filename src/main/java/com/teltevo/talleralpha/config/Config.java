package com.teltevo.talleralpha.config;

import com.teltevo.talleralpha.application.GlobalContext;
import com.teltevo.talleralpha.model.company.Company;

public class Config {

    /**
     * The signed-in company, as GlobalContext holds it.
     */
    public static Company getCompany() {
        return GlobalContext.getInstance().getCompany();
    }
}
