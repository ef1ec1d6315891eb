/*
 * The signed-in company's data used in PDF headers and footers. Gson fills it from same-named JSON
 * keys. Every field may be null when its key is missing, including both lists. Only isModule
 * guards against that; getTerms_conditions returns null as it is.
 */
package com.teltevo.talleralpha.model.company;

import java.util.ArrayList;

public class Company {
    private String name;
    private String photo_url;
    private String ced_juridical;
    private String main_phone;
    private String second_phone;
    private String cell_phone;
    private String website;
    private String email;
    private String address;
    private String invoice_legend;
    private ArrayList<TermsConditions> terms_conditions;
    private String trade_number;
    /**
     * The ids of enabled modules. It may be null when the JSON omits it.
     */
    private ArrayList<Integer> modules;

    public String getName() {
        return name;
    }

    public String getPhoto_url() {
        return photo_url;
    }

    public String getCed_juridical() {
        return ced_juridical;
    }

    public String getMain_phone() {
        return main_phone;
    }

    public String getSecond_phone() {
        return second_phone;
    }

    public String getCell_phone() {
        return cell_phone;
    }

    public String getWebsite() {
        return website;
    }

    public String getEmail() {
        return email;
    }

    public String getAddress() {
        return address;
    }

    public String getInvoice_legend() {
        return invoice_legend;
    }

    public ArrayList<TermsConditions> getTerms_conditions() {
        return terms_conditions;
    }

    public String getTrade_number() {
        return trade_number;
    }

    /**
     * Whether the company has the module with this id.
     */
    public boolean isModule(int module_id) {
        // The int is boxed to Integer before contains runs, so equality compares values. For
        // example, modules [3, 7] gives true for 7 and false for 4. A null list gives false and
        // does not throw.
        return modules != null && modules.contains(module_id);
    }
}
