package com.teltevo.talleralpha.application;

import android.app.Application;

import com.teltevo.talleralpha.model.Setting;
import com.teltevo.talleralpha.model.company.Company;

import java.util.ArrayList;

/**
 * The running application. It holds the signed-in session: the company, its settings and the
 * user's permission keys.
 */
public class GlobalContext extends Application {
    private static GlobalContext instance;

    private Company company;
    private Setting setting;
    private ArrayList<String> permissions = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static GlobalContext getInstance() {
        return instance;
    }

    /**
     * Puts the signed-in session in place, as sign-in does.
     */
    public void setSession(Company company, Setting setting, ArrayList<String> permissions) {
        this.company = company;
        this.setting = setting;
        this.permissions = permissions == null ? new ArrayList<String>() : permissions;
    }

    public Company getCompany() {
        return company;
    }

    public Setting getSetting() {
        return setting;
    }

    public ArrayList<String> getPermissions() {
        return permissions;
    }
}
