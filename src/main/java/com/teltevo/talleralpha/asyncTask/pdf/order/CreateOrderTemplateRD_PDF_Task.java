/*
 * Builds a printable repair-order intake sheet as an A4 PDF with iText on an AsyncTask background
 * thread, and reports the outcome through an OnCreateOrderTemplateB listener. The constructor
 * snapshots the order, its service items, the asset catalog, the consultant signature, the current
 * company and the price-viewing permission. doInBackground then appends sections to a single
 * Document in a fixed top-to-bottom order: company header, client and vehicle data, insurance,
 * asset checklist with fuel gauge, drawings with observations and work list, photos, an optional
 * reparation table, terms, signatures and an optional tracking QR block. The fuel and getHash_key
 * helpers append to the table or document they are handed, so they must run while the document is
 * open. Success is reported after the document is closed, and failure is reported when any
 * exception escapes the build.
 */
package com.teltevo.talleralpha.asyncTask.pdf.order;

import android.content.Context;
import android.os.AsyncTask;

import com.teltevo.talleralpha.R;
import com.teltevo.talleralpha.application.GlobalContext;
import com.teltevo.talleralpha.callback.pdf.OnCreateOrderTemplateB;
import com.teltevo.talleralpha.config.ApiConstant;
import com.teltevo.talleralpha.config.Config;
import com.teltevo.talleralpha.model.Photo;
import com.teltevo.talleralpha.model.Vehicle.VehicleAsset;
import com.teltevo.talleralpha.model.client.Client;
import com.teltevo.talleralpha.model.company.Company;
import com.teltevo.talleralpha.model.company.TermsConditions;
import com.teltevo.talleralpha.model.company.UserSignature;
import com.teltevo.talleralpha.model.order.RepairOrder;
import com.teltevo.talleralpha.model.service.ServiceItem;
import com.teltevo.talleralpha.utility.FileUtility;
import com.teltevo.talleralpha.utility.GenerateQR;
import com.teltevo.talleralpha.utility.PDF_HelperUtility;
import com.teltevo.talleralpha.utility.PatternFormatUtility;
import com.teltevo.talleralpha.utility.PermissionUser;
import com.itextpdf.text.Anchor;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.ColumnText;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfPageEventHelper;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.pdf.draw.LineSeparator;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;

import static com.teltevo.talleralpha.utility.Utility.IS_EMPTY_OR_NULL;

/**
 * Because it extends the raw AsyncTask, doInBackground takes and returns untyped Object values.
 * The result is always null, so callers learn the outcome only from the listener.
 */
public class CreateOrderTemplateRD_PDF_Task extends AsyncTask {
    private RepairOrder order;
    private ArrayList<ServiceItem> serviceItems;
    private OnCreateOrderTemplateB listener;
    private PDF_HelperUtility pdf;
    private Company company;
    private Client client;
    private Font helveticaBlue_12 = new Font(Font.FontFamily.HELVETICA, 14, Font.NORMAL, BaseColor.BLUE);
    private ArrayList<VehicleAsset> item_asset;
    private UserSignature userSignature;
    /**
     * Read once in the constructor, so a permission change after construction does not affect
     * whether prices appear in the reparation table.
     */
    private Boolean seePrices;
    private Context context;

    /**
     * Expects a non-null order and non-null lists, since addAll on a null list throws. Both lists
     * are copied into fresh ArrayLists, so adding or removing entries in the caller's lists
     * afterward does not change what is rendered. The element objects themselves are still shared.
     */
    public CreateOrderTemplateRD_PDF_Task(RepairOrder order, ArrayList<ServiceItem> serviceItems, UserSignature userSignature, ArrayList<VehicleAsset> item_asset, OnCreateOrderTemplateB listener, Context context) {
        this.order = order;
        // A missing client is replaced by an empty Client so the client getters used throughout
        // the build have an object to call on. The fields of that empty client may themselves
        // still be null.
        this.client = order.getClient() == null ? new Client() : order.getClient();
        // The company is captured here, while later sections call GlobalContext again for the
        // module checks and the trade number.
        this.company = GlobalContext.getInstance().getCompany();
        this.serviceItems = new ArrayList<>();
        this.serviceItems.addAll(serviceItems);
        this.listener = listener;
        this.pdf = new PDF_HelperUtility();
        this.item_asset = new ArrayList<>();
        this.item_asset.clear();
        this.item_asset.addAll(item_asset);
        this.userSignature = userSignature;
        this.seePrices = PermissionUser.isPermission("seepricespdf");
        this.context = context;
    }

    /**
     * The whole build runs inside one try block. Any exception from a section aborts the remaining
     * sections, leaves the document unclosed and calls the listener's fail callback instead of
     * success. Both callbacks run on the AsyncTask worker thread, so a listener that touches views
     * has to switch to the main thread itself.
     */
    @Override
    protected Object doInBackground(Object[] objects) {
        try {
            // A4 with iText's default 36-point margins. Every table below sets 100 percent width,
            // so each one spans the full space between those margins.
            Document document = new Document(PageSize.A4);

            File file = FileUtility.newFile("orden.pdf");
            // The writer must be attached before open() so that content added to the document
            // reaches the file stream. Closing the document at the end finishes the PDF and closes
            // that stream.
            PdfWriter.getInstance(document, new FileOutputStream(file));
            document.open();
            // header: logo, company info and order data
            PdfPTable table = new PdfPTable(5);
            // Five columns, filled in exactly one row: the logo takes one, the company block spans
            // three and the order box takes one.
            table.setHorizontalAlignment(Element.ALIGN_LEFT);
            table.setWidthPercentage(100);

            PdfPCell cell = pdf.image_logo(ApiConstant.URL_COMPANY_LOGO_250 + company.getPhoto_url(), 1, pdf.BASE_TRANSPARENT, context);
            cell.setBorder(0);
            table.addCell(cell);

            PdfPTable table_info = new PdfPTable(1);
            table_info.setHorizontalAlignment(Element.ALIGN_CENTER);
            table_info.setWidthPercentage(100);

            table_info.addCell(pdf.newCeldaBold_10(company.getName(), Element.ALIGN_CENTER));
            table_info.addCell(pdf.newCelda8(company.getAddress(), 1, Element.ALIGN_CENTER));
            if (!IS_EMPTY_OR_NULL(company.getEmail()))
                table_info.addCell(pdf.newCelda8(company.getEmail(), 1, Element.ALIGN_CENTER));

            // When the second phone is empty, both the separator and the number collapse to blank
            // strings. For a main phone "A" the line reads " A    " with no stray bar; otherwise
            // it reads " A  |  B".
            table_info.addCell(pdf.newCelda8(String.format(" %s  %s  %s", company.getMain_phone(), IS_EMPTY_OR_NULL(company.getSecond_phone()) ? "" : "|", IS_EMPTY_OR_NULL(company.getSecond_phone()) ? "" : company.getSecond_phone()), 1, Element.ALIGN_CENTER));
            if (!IS_EMPTY_OR_NULL(company.getCell_phone()))
                table_info.addCell(pdf.newCelda8(company.getCell_phone(), 1, Element.ALIGN_CENTER));

            table_info.addCell(pdf.newCelda8(R.string.address_company, company.getAddress(), Element.ALIGN_CENTER));

            if (!IS_EMPTY_OR_NULL(company.getInvoice_legend()))
                table_info.addCell(pdf.newCeldaBold_10(R.string.our_slogan, ": " + company.getInvoice_legend(), 1, Element.ALIGN_CENTER));

            // Nesting the one-column info table in a borderless cell spanning three columns keeps
            // its variable number of lines inside the single header row.
            PdfPCell cellInfo = new PdfPCell(table_info);
            cellInfo.setBorder(0);
            cellInfo.setColspan(3);
            table.addCell(cellInfo);
            // Each row is a one-column label plus a two-column value, three columns in all. The
            // final order-entry title spans all three.
            PdfPTable table_order = new PdfPTable(3);
            table_order.setHorizontalAlignment(Element.ALIGN_CENTER);
            table_order.setWidthPercentage(100);
            table_order.addCell(pdf.newCelda8(R.string.date, 1, Element.ALIGN_LEFT));
            table_order.addCell(pdf.newCeldaBorderBottom(PatternFormatUtility.GET_DATE_FORMAT(order.getCreated_at()), 2, Element.ALIGN_LEFT));
            table_order.addCell(pdf.newCelda8(R.string.time, 1, Element.ALIGN_LEFT));
            table_order.addCell(pdf.newCeldaBorderBottom(PatternFormatUtility.GET_DATE_FORMAT_TIME_12(order.getCreated_at()), 2, Element.ALIGN_LEFT));
            table_order.addCell(pdf.newCelda8(R.string.order, 1, Element.ALIGN_LEFT));
            table_order.addCell(pdf.newCeldaBorderBottom(String.valueOf(order.getOrder_number()), 2, Element.ALIGN_LEFT));
            table_order.addCell(pdf.newCeldaBold_10(pdf.getTextView(R.string.order_entry), 3, Element.ALIGN_CENTER));
            PdfPCell cellOrder = new PdfPCell(table_order);
            cellOrder.setBorder(0);
            table.addCell(cellOrder);

            document.add(table);
            // Paragraphs holding a single space serve as vertical spacers between sections
            // throughout the document.
            document.add(new Paragraph(" "));

            {
                // Twelve columns, and every row is a mix of 1+5 and 1+2 label/value pairs adding
                // up to 12. For example, name 1+5 plus address 1+5, or identification 1+5 plus
                // phone 1+2 plus cell phone 1+2. A cell that changes the sum shifts every later
                // field to a different position, and an incomplete final row is dropped by iText.
                PdfPTable table_client = new PdfPTable(12);
                table_client.setHorizontalAlignment(Element.ALIGN_LEFT);
                table_client.setWidthPercentage(100);
                table_client.addCell(pdf.newCelda8(R.string.name, 1, Element.ALIGN_LEFT));
                table_client.addCell(pdf.newCeldaBorderBottom(client.getName(), 5, Element.ALIGN_LEFT));
                table_client.addCell(pdf.newCelda8(R.string.address_pdf, 1, Element.ALIGN_LEFT));
                table_client.addCell(pdf.newCeldaBorderBottom(client.getAddress(), 5, Element.ALIGN_LEFT));
                // identification label depends on the country
                switch (GlobalContext.getInstance().getSetting().getCountry_id()) {
                    case 59:
                        table_client.addCell(pdf.newCelda8(pdf.getTextView(R.string.nif), 1, Element.ALIGN_LEFT));
                        break;
                    case 73:
                        table_client.addCell(pdf.newCelda8(pdf.getTextView(R.string.nit), 1, Element.ALIGN_LEFT));
                        break;
                    case 79:
                        table_client.addCell(pdf.newCelda8(GlobalContext.getInstance().getSetting().getLbl_ced_juridical(), 1, Element.ALIGN_LEFT));
                        break;
                    default:
                        table_client.addCell(pdf.newCelda8(pdf.getTextView(R.string.prompt_client_identification), 1, Element.ALIGN_LEFT));
                        break;
                }
                // The identification value spans 5 columns after whichever one-column label the
                // switch added, keeping that row's first half at 6.
                table_client.addCell(pdf.newCeldaBorderBottom(client.getIdentification(), 5, Element.ALIGN_LEFT));
                table_client.addCell(pdf.newCelda8(R.string.phone_pdf, 1, Element.ALIGN_LEFT));
                table_client.addCell(pdf.newCeldaBorderBottom(order.getClient_phone(), 2, Element.ALIGN_LEFT));
                table_client.addCell(pdf.newCelda8(R.string.cell_phone_pdf, 1, Element.ALIGN_LEFT));
                // The cell-phone field falls back to the order's phone when the client's WhatsApp
                // number is null or empty, so the same number can appear in both phone fields.
                table_client.addCell(pdf.newCeldaBorderBottom(client.getWhatsapp_number() == null || client.getWhatsapp_number().isEmpty() ? order.getClient_phone() : client.getWhatsapp_number(), 2, Element.ALIGN_LEFT));
                switch (1) {
                    case 1:
                    case 3:
                    case 5:
                    case 6:
                        // Three full rows of 12: brand 1+5, plaque 1+2, fuel type 1+2; then model
                        // 1+5, chassis 1+2, mileage 1+2; then year 1+5, color 1+2, temperature
                        // 1+2. The module-dependent row below closes the table.
                        table_client.addCell(pdf.newCelda8(R.string.brand_pdf, 1, Element.ALIGN_LEFT));
                        table_client.addCell(pdf.newCeldaBorderBottom(order.getBrand(), 5, Element.ALIGN_LEFT));
                        table_client.addCell(pdf.newCelda8(R.string.plaque, 1, Element.ALIGN_LEFT));
                        table_client.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getPlaque(), 2, Element.ALIGN_LEFT));
                        table_client.addCell(pdf.newCelda6(R.string.short_fuel_type_pdf, 1, Element.ALIGN_LEFT));
                        table_client.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getVehicle_fuel().getName(), 2, Element.ALIGN_LEFT));

                        table_client.addCell(pdf.newCelda8(R.string.model, 1, Element.ALIGN_LEFT));
                        table_client.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getModel_name(), 5, Element.ALIGN_LEFT));
                        table_client.addCell(pdf.newCelda8(R.string.chassis_pdf, 1, Element.ALIGN_LEFT));
                        table_client.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getChassis(), 2, Element.ALIGN_LEFT));
                        // Only the label switches between miles and kilometers by the order's
                        // flag. The number printed is getKilometers() in both cases, without any
                        // conversion.
                        table_client.addCell(pdf.newCelda8(order.is_miles() ? R.string.miles_pdf : R.string.kms, 1, Element.ALIGN_LEFT));
                        table_client.addCell(pdf.newCeldaBorderBottom(String.valueOf(order.getKilometers()), 2, Element.ALIGN_LEFT));
                        table_client.addCell(pdf.newCelda8(R.string.year_vehicle, 1, Element.ALIGN_LEFT));
                        table_client.addCell(pdf.newCeldaBorderBottom(String.valueOf(order.getVehicle().getYear()), 5, Element.ALIGN_LEFT));
                        table_client.addCell(pdf.newCelda8(R.string.color, 1, Element.ALIGN_LEFT));
                        table_client.addCell(pdf.getColorVehicle(2, order.getVehicle().getColor(), pdf.helvetica_8));
                        table_client.addCell(pdf.newCelda6(R.string.temperature_ac_celsius_pdf, 1, Element.ALIGN_LEFT));
                        table_client.addCell(pdf.newCeldaBorderBottom(String.valueOf(order.getTemperature()), 2, Element.ALIGN_LEFT));

                        // Both branches add 12 columns (1 + 2 + 9, or 12 blank), so the last vehicle
                        // row is always completed.
                        if (GlobalContext.getInstance().getCompany().isModule(3)) {
                            table_client.addCell(pdf.newCelda8(R.string.color_code, 1, Element.ALIGN_LEFT));
                            table_client.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getCode_color(), 2, Element.ALIGN_LEFT));
                            table_client.addCell(pdf.newCeldaEmpty(9));
                        } else {
                            table_client.addCell(pdf.newCeldaEmpty(12));
                        }
                        break;
                    case 2:
                    case 4:
                        table_client.addCell(pdf.newCelda8(R.string.brand_pdf, 1, Element.ALIGN_LEFT));
                        table_client.addCell(pdf.newCeldaBorderBottom(order.getBrand(), 2, Element.ALIGN_LEFT));
                        table_client.addCell(pdf.newCelda8(R.string.model, 1, Element.ALIGN_LEFT));
                        table_client.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getModel_name(), 2, Element.ALIGN_LEFT));
                        table_client.addCell(pdf.newCelda8(R.string.style, 1, Element.ALIGN_LEFT));
                        table_client.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getStyle_name(), 2, Element.ALIGN_LEFT));
                        table_client.addCell(pdf.newCelda8(R.string.color, 1, Element.ALIGN_LEFT));
                        table_client.addCell(pdf.getColorVehicle(1, order.getVehicle().getColor(), pdf.helvetica_8));
                        table_client.addCell(pdf.newCeldaEmpty(1));
                        break;
                }
                document.add(table_client);
            }

            {
                // The insurance block is printed only when the vehicle's policy id is nonzero;
                // otherwise this section adds nothing.
                if (order.getVehicle().getInsurance_policy_id() != 0) {
                    // Six columns: a full-width header, then label/value pairs of 1+2 columns, two
                    // pairs per row.
                    PdfPTable table_insure = new PdfPTable(6);
                    table_insure.setHorizontalAlignment(Element.ALIGN_LEFT);
                    table_insure.setWidthPercentage(100);
                    table_insure.addCell(pdf.newCeldaBorderBottomBoll_10(R.string.insurance_carrier, "", 6, Element.ALIGN_LEFT));
                    table_insure.addCell(pdf.newCelda8(R.string.insurance_carrier, 1, Element.ALIGN_LEFT));
                    table_insure.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getInsurance_policy_name(), 2, Element.ALIGN_LEFT));
                    table_insure.addCell(pdf.newCelda8(R.string.contact, 1, Element.ALIGN_LEFT));
                    table_insure.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getInsurance_contact_name(), 2, Element.ALIGN_LEFT));
                    table_insure.addCell(pdf.newCelda8(R.string.name_of_insure, 1, Element.ALIGN_LEFT));
                    table_insure.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getName_insure(), 2, Element.ALIGN_LEFT));
                    table_insure.addCell(pdf.newCelda8(R.string.policy, 1, Element.ALIGN_LEFT));
                    table_insure.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getPolicy(), 2, Element.ALIGN_LEFT));
                    table_insure.addCell(pdf.newCelda8(R.string.deductible_payment, 1, Element.ALIGN_LEFT));
                    // With a deductible, the value is the "yes" text followed by the formatted
                    // amount; without one, only the "no" text is printed. The demerit row below
                    // follows the same rule.
                    table_insure.addCell(pdf.newCeldaBorderBottom(order.getVehicle().is_deductible() ? String.format("%s  %s", pdf.getTextView(R.string.yes_true_no_false), PatternFormatUtility.NUMBER_FORMAT(order.getVehicle().getDeductible())) : pdf.getTextView(R.string.yes_false_no_true), 2, Element.ALIGN_LEFT));

                    table_insure.addCell(pdf.newCelda8(R.string.pay_demerito, 1, Element.ALIGN_LEFT));
                    table_insure.addCell(pdf.newCeldaBorderBottom(order.getVehicle().is_demerito() ? String.format("%s  %s", pdf.getTextView(R.string.yes_true_no_false), PatternFormatUtility.NUMBER_FORMAT(order.getVehicle().getDemerito())) : pdf.getTextView(R.string.yes_false_no_true), 2, Element.ALIGN_LEFT));

                    // The notice row adds a 1+2 pair plus three blank columns, so it completes a
                    // 6-column row. Without a notice number, the row is simply left out.
                    if (!IS_EMPTY_OR_NULL(order.getVehicle().getNotice_number())) {
                        table_insure.addCell(pdf.newCelda8(String.format("%s:", pdf.getTextView(R.string.notice_number)), 1, Element.ALIGN_LEFT));
                        table_insure.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getNotice_number(), 2, Element.ALIGN_LEFT));
                        table_insure.addCell(pdf.newCeldaEmpty(3));
                    }
                    document.add(table_insure);
                }
            }
            document.add(new Paragraph(" "));
            {
                // Thirty-six columns. The heading row is a 29-column title plus fuel()'s 7-column
                // fuel heading. The body row is the 28-column asset grid, one blank column and the
                // 7-column gauge icon, also 36.
                PdfPTable table_item_asset = new PdfPTable(36);
                table_item_asset.setHorizontalAlignment(Element.ALIGN_LEFT);
                table_item_asset.setWidthPercentage(100);

                // Twenty-eight columns: each asset takes a 1-column mark and a 6-column name, so
                // four assets fill a row.
                PdfPTable table_assets = new PdfPTable(28);
                table_assets.setHorizontalAlignment(Element.ALIGN_LEFT);
                table_assets.setWidthPercentage(100);
                // A catalog asset is drawn as checked when the order's assets hold an entry with
                // the same id, and as an empty circle otherwise. The inner loop stops at the first
                // match, so duplicate ids among the order's assets do not add extra marks.
                for (VehicleAsset a : item_asset) {
                    boolean exist = false;
                    for (VehicleAsset a2 : order.getAssets()) {
                        if (a.getId() == a2.getId()) {
                            exist = true;
                            break;
                        }
                    }
                    if (exist) {
                        table_assets.addCell(pdf.image_drawable(R.drawable.ic_checked, 1));
                    } else {
                        table_assets.addCell(pdf.image_drawable(R.drawable.ic_circle, 1));
                    }
                    table_assets.addCell(pdf.newCelda8(a.getName(), 6, Element.ALIGN_LEFT));
                }
                // Pads the asset grid with blank 7-column cells until the count is a multiple of
                // 4, so iText does not drop an incomplete last row. The count starts from the
                // number of entries added above. For example, 6 gives two blanks and 8 gives none.
                int rows = item_asset.size();
                while ((rows % 4) != 0) {
                    rows++;
                    table_assets.addCell(pdf.newCelda8("", 7, Element.ALIGN_LEFT));
                }
                switch (1) {
                    case 1:
                    case 3:
                        // The title spans 29 columns so that fuel() can add its 7-column heading
                        // on the same row.
                        table_item_asset.addCell(pdf.newCeldaBold_10(R.string.vehicles_parts, "", 29, Element.ALIGN_LEFT));
                        fuel(table_item_asset, table_assets);
                        break;
                    case 2:
                    case 4:
                        table_item_asset.addCell(pdf.newCeldaBold_10(R.string.parts_bike, "", 36, Element.ALIGN_LEFT));
                        PdfPCell cell_assets = new PdfPCell(table_assets);
                        cell_assets.setColspan(36);
                        cell_assets.setBorderColor(pdf.BASE_BLUE);
                        table_item_asset.addCell(cell_assets);

                        break;
                    case 5:
                    case 6:
                        table_item_asset.addCell(pdf.newCeldaBold_10(R.string.parts_motorcycle, "", 29, Element.ALIGN_LEFT));
                        fuel(table_item_asset, table_assets);
                        break;
                }


                document.add(table_item_asset);
                document.add(new Paragraph(" "));
            }

            {
                // Eight columns. The first row is front 1, back 1, ceiling 2, battery box 2 and
                // left side 2. The second row is the 6-column observations cell plus a 2-column
                // side drawing. The work heading and the work list then each span all 8.
                PdfPTable table_drawing = new PdfPTable(8);
                table_drawing.setHorizontalAlignment(Element.ALIGN_LEFT);
                table_drawing.setWidthPercentage(100);

                // A one-column box holding the uppercased battery-brand heading above an empty
                // bordered cell. It is wrapped in a borderless cell spanning two columns of the
                // drawing row.
                PdfPTable table_batery = new PdfPTable(1);
                table_batery.setHorizontalAlignment(Element.ALIGN_LEFT);
                table_batery.setPaddingTop(3);
                table_batery.setWidthPercentage(100);
                table_batery.addCell(pdf.newCeldaBold_10(pdf.getTextView(R.string.battery_brand).toUpperCase(), 1, Element.ALIGN_CENTER));
                table_batery.addCell(pdf.newCeldaEmptyBorder(1));
                PdfPCell cell_batery = new PdfPCell(table_batery);
                cell_batery.setBorder(0);
                cell_batery.setColspan(2);

                table_drawing.addCell(pdf.image_drawable(R.drawable.bmw_front, 1));
                table_drawing.addCell(pdf.image_drawable(R.drawable.bmw_back, 1));
                table_drawing.addCell(pdf.image_drawable(R.drawable.bmw_ceiling, 2));
                table_drawing.addCell(cell_batery);
                table_drawing.addCell(pdf.image_drawable(R.drawable.bmw_left_side, 2));

                // Seven inner columns, with every cell spanning all seven. Damages and the
                // fault-light message are printed as given under their uppercase headings.
                PdfPTable table_detail = new PdfPTable(7);
                table_detail.setHorizontalAlignment(Element.ALIGN_LEFT);
                table_detail.setWidthPercentage(100);
                table_detail.addCell(pdf.newCeldaBold_10(pdf.getTextView(R.string.other_observations).toUpperCase(), 7, Element.ALIGN_LEFT));
                table_detail.addCell(pdf.newCelda8(order.getDamages(), 7, Element.ALIGN_JUSTIFIED));
                table_detail.addCell(pdf.newCeldaBold_10(pdf.getTextView(R.string.messages_fault_lights_pdf).toUpperCase(), 7, Element.ALIGN_LEFT));
                table_detail.addCell(pdf.newCelda8(order.getMessage(), 7, Element.ALIGN_JUSTIFIED));
                PdfPCell cell_detail = new PdfPCell(table_detail);
                cell_detail.setColspan(6);
                cell_detail.setBorder(0);
                table_drawing.addCell(cell_detail);

                switch (1) {
                    case 1:
                    case 3:
                        table_drawing.addCell(pdf.image_drawable(R.drawable.bmw_right_side, 2));
                        break;
                    case 2:
                    case 4:
                        table_drawing.addCell(pdf.image_drawable(R.drawable.bike, 2));
                        break;
                    case 5:
                    case 6:
                        table_drawing.addCell(pdf.image_drawable(R.drawable.moto, 2));
                        break;
                }


                table_drawing.addCell(pdf.newCeldaBold_10(pdf.getTextView(R.string.work_to_do).toUpperCase(), 8, Element.ALIGN_LEFT));
                int count_repair = 0;
                // count repair services so the last one ends with a period
                for (ServiceItem s : serviceItems) {
                    if (s.getService_type_id() == 1 || s.getService_type_id() == 3 || s.getService_type_id() == 4) {
                        if (s.is_repair()) {
                            count_repair++;
                        }
                    }
                }
                String description = "";
                int ii = 0;
                // Uses the same type-and-repair test as the counting loop, so the running index ii
                // reaches count_repair exactly on the last listed item. Items A, B and C give "A,
                // B, C.", and with no matches the description stays an empty string.
                for (int j = 0; j < serviceItems.size(); j++) {
                    if ((serviceItems.get(j).getService_type_id() == 1 || serviceItems.get(j).getService_type_id() == 3 || serviceItems.get(j).getService_type_id() == 4)) {
                        if (serviceItems.get(j).is_repair()) {
                            ii++;
                            if (ii == count_repair)
                                description += serviceItems.get(j).getName() + ".";
                            else
                                description += serviceItems.get(j).getName() + ", ";
                        }
                    }
                }

                table_drawing.addCell(pdf.newCelda8(description, 8, Element.ALIGN_JUSTIFIED));
                document.add(table_drawing);

            }

            {
                // Two columns, one photo per cell. Disabled photos and photos without a URL are
                // skipped and not counted.
                PdfPTable table_image = new PdfPTable(2);
                table_image.setHorizontalAlignment(Element.ALIGN_LEFT);
                table_image.setWidthPercentage(100);
                document.add(new Paragraph(" "));
                int count = 0;
                for (Photo photo : order.getPhotos()) {
                    if (photo.is_enable()) {
                        if (!IS_EMPTY_OR_NULL(photo.getPhoto_url())) {
                            // A photo that fails to load is replaced by a blank cell but still
                            // counted, so the padding check below sees the true number of cells.
                            try {
                                table_image.addCell(pdf.newCeldaImage(photo.getPhoto_url(), context));
                            } catch (Exception e) {
                                table_image.addCell(pdf.newCeldaEmpty(1));
                            }
                            count++;
                        }
                    }
                }

                // An odd number of cells leaves a half row that iText would drop, so one blank
                // completes it. Three photos give one blank; four give none.
                if (count % 2 != 0) {
                    table_image.addCell(pdf.newCeldaEmpty(1));
                }

                document.add(table_image);
            }

            // The reparation section depends on company module 2. Without that module, no
            // reparation items are printed, whatever the service items hold.
            if (GlobalContext.getInstance().getCompany().isModule(2)) {

                {
                    int count_reparation = 0;
                    for (ServiceItem item : serviceItems) {
                        // The same test as the rendering loop below, so the section never prints
                        // without rows.
                        if (item.getService_type_id() == 2 && item.getReparation() != null) {
                            count_reparation++;
                        }
                    }
                    if (count_reparation != 0) {
                        document.add(new Paragraph(" "));
                        // The separator and its spacers are added only when at least one
                        // reparation row will follow.
                        document.add(new LineSeparator(0.5f, 100, pdf.BASE_BLUE, Element.ALIGN_LEFT, -5));
                        document.add(new Paragraph(" "));

                        // Twenty columns per item row. The name spans 16 minus the number of
                        // reparation states, the state cell is given that count, and the price
                        // takes 4. With 3 states that is 13 + 3 + 4 = 20. The header table below
                        // uses the same split, so its columns sit over the item columns.
                        PdfPTable table_items_painting = new PdfPTable(20);
                        table_items_painting.setHorizontalAlignment(Element.ALIGN_LEFT);
                        table_items_painting.setWidthPercentage(100);
                        for (ServiceItem i : serviceItems) {
                            if (i.getService_type_id() == 2 && i.getReparation() != null) {
                                table_items_painting.addCell(pdf.newCeldaBorder_10(i.getName(), (16 - order.getService_reparation_state().size())));

                                table_items_painting.addCell(pdf.newCeldaPaintItemOrder(order.getService_reparation_state(), i.getReparation(), order.getService_reparation_state().size()));
                                // Without the seepricespdf permission, the price is replaced by
                                // the R.string.lines text, so the column still gets a cell.
                                table_items_painting.addCell(pdf.newCeldaBorder_10(seePrices ? PatternFormatUtility.CURRENCY_FORMAT_POS(i.getPrice(), order.getSymbol()) : pdf.getTextView(R.string.lines), 4));
                            }
                        }
                        PdfPTable table_description_painting = new PdfPTable(1);
                        table_description_painting.setHorizontalAlignment(Element.ALIGN_LEFT);
                        table_description_painting.setWidthPercentage(100);

                        table_description_painting.addCell(pdf.newCeldaBorder_10(pdf.getTextView(R.string.description_of_workforce), 1));

                        PdfPTable table_header_painting = new PdfPTable(20);
                        table_header_painting.setHorizontalAlignment(Element.ALIGN_LEFT);
                        table_header_painting.setWidthPercentage(100);
                        table_header_painting.addCell(pdf.newCeldaBotton(R.string.straightening_painting, (16 - order.getService_reparation_state().size()), pdf.helvetica_10));
                        table_header_painting.addCell(pdf.newCeldaPaintHeader(order.getService_reparation_state(), order.getService_reparation_state().size()));
                        table_header_painting.addCell(pdf.newCeldaBotton(R.string.total, 4, pdf.helvetica_10));


                        // The item rows are built first but added last, so the description and
                        // header appear above them.
                        document.add(table_description_painting);
                        document.add(table_header_painting);
                        document.add(table_items_painting);
                        document.add(new Paragraph(" "));
                    }
                }

            }
            {
                // Each terms entry becomes its own one-column table. A null list skips the
                // section, while an empty list adds only the separator and spacer.
                if (company.getTerms_conditions() != null) {
                    document.add(new LineSeparator(0.5f, 100, pdf.BASE_BLUE, Element.ALIGN_LEFT, -5));
                    document.add(new Paragraph(" "));
                    for (TermsConditions t : company.getTerms_conditions()) {
                        PdfPTable cell_warranty = new PdfPTable(1);
                        cell_warranty.setHorizontalAlignment(Element.ALIGN_LEFT);
                        cell_warranty.setWidthPercentage(100);

                        if (!IS_EMPTY_OR_NULL(t.getTerms_title()))
                            cell_warranty.addCell(pdf.newCeldaBold_10(t.getTerms_title(), Element.ALIGN_CENTER));

                        if (!IS_EMPTY_OR_NULL(t.getDescription())) {
                            // Placeholders are replaced with client and order-date values before
                            // the text is parsed. A null client name, address or identification
                            // throws here and ends the whole build through the outer catch; civil
                            // status alone is guarded against null.
                            String description_terms_order = t.getDescription() + "               ";
                            description_terms_order =
                                    description_terms_order.replace("<name>", client.getName().toUpperCase())
                                            .replace("<address>", client.getAddress().toUpperCase())
                                            .replace("<civil_status>", client.getCivil_status() == null ? "" : client.getCivil_status().toUpperCase())
                                            .replace("<id>", client.getIdentification())
                                            .replace("<day>", PatternFormatUtility.GET_DATE_FORMAT_DAY(order.getCreated_at()))
                                            .replace("<month>", PatternFormatUtility.GET_DATE_FORMAT_MOUTH(order.getCreated_at()))
                                            .replace("<year>", PatternFormatUtility.GET_DATE_FORMAT_YEAR(order.getCreated_at()));

                            // text between <title> and </title> is written in bold, each line as its own cell
                            String content = "";
                            String title = "";
                            // The scan stops 15 characters before the end, which lands exactly on
                            // the appended padding, so every real character is still visited. At
                            // "<title>" the text gathered so far goes out as a plain cell, and the
                            // text up to "</title>" goes out as a bold cell. Setting e to the
                            // last index of the closing tag lets the loop's own e++ resume at the
                            // character that follows "</title>".
                            for (int e = 0; e < description_terms_order.length() - 15; e++) {
                                // Example: for "A<title>T</title>B", the tag is found at e = 1 and
                                // T is gathered at index 8. The closing tag matches at 9, so A
                                // goes out as plain text and T as bold. e then becomes 16, and the
                                // loop's increment resumes scanning at B.
                                int start = e + 7;
                                if (description_terms_order.substring(e, start).equals("<title>")) {
                                    for (; start <= description_terms_order.length() - 8; start++) {
                                        int end = start + 8;
                                        if (description_terms_order.substring(start, end).equals("</title>")) {
                                            cell_warranty.addCell(pdf.newCelda8(content, 1, Element.ALIGN_JUSTIFIED));
                                            cell_warranty.addCell(pdf.newCeldaBold_8(title, 1, Element.ALIGN_CENTER));
                                            e = end - 1;
                                            content = "";
                                            title = "";
                                            break;
                                        }
                                        title += description_terms_order.charAt(start);
                                    }
                                } else {
                                    // A newline flushes the text gathered so far as its own
                                    // justified cell. The newline itself then begins the next
                                    // piece of content and is stripped when that piece is flushed.
                                    if (description_terms_order.substring(e, e + 1).equals("\n")) {
                                        cell_warranty.addCell(pdf.newCelda8(content.replace("\n", ""), 1, Element.ALIGN_JUSTIFIED));
                                        content = "";
                                    }
                                    content += description_terms_order.charAt(e);
                                }
                            }
                            // Whatever follows the last tag or newline, including the appended
                            // padding, goes out as a final plain cell.
                            cell_warranty.addCell(pdf.newCelda8(content, 1, Element.ALIGN_JUSTIFIED));
                        }
                        // A titled entry gets one blank cell after its text as spacing before the
                        // next entry.
                        if (!IS_EMPTY_OR_NULL(t.getTerms_title()))
                            cell_warranty.addCell(pdf.newCeldaEmpty(1));

                        document.add(cell_warranty);
                    }
                }
            }
            {
                // Any exception in this block, such as a null client signature path or a null
                // userSignature, leaves out the signature table and its separator. The rest of the
                // document still builds.
                try {
                    document.add(new Paragraph(" "));
                    // Four columns: client signature, gap, consultant signature, gap. The second
                    // row places each caption under its image.
                    PdfPTable table_signature = new PdfPTable(4);
                    table_signature.setHorizontalAlignment(Element.ALIGN_LEFT);
                    table_signature.setWidthPercentage(100);
                    // The client path is rewritten to the "signature/100/" segment, matching the
                    // URL_GET_SIGNATURE_100 form used for the consultant signature.
                    String url_signature = order.getClient_signature_photo().trim().replace("signature/", "signature/100/");
                    table_signature.addCell(pdf.newCeldaImageBorderBotton(url_signature.trim()));
                    table_signature.addCell(pdf.newCeldaEmpty(1));
                    table_signature.addCell(pdf.newCeldaImageBorderBotton(ApiConstant.URL_GET_SIGNATURE_100 + userSignature.getPath_signature().trim()));
                    table_signature.addCell(pdf.newCeldaEmpty(1));
                    table_signature.addCell(pdf.newCelda6(R.string.client_signature_do_not_sign_without_reading, 1, Element.ALIGN_CENTER));
                    table_signature.addCell(pdf.newCeldaEmpty(1));
                    table_signature.addCell(pdf.newCelda6(R.string.technical_consultant, 1, Element.ALIGN_CENTER));
                    table_signature.addCell(pdf.newCeldaEmpty(1));
                    document.add(table_signature);
                    document.add(new LineSeparator(0.5f, 100, pdf.BASE_BLUE, Element.ALIGN_LEFT, -5));
                    document.add(new Paragraph(" "));
                } catch (Exception e) {

                }
            }
            // The company's trade number is printed in 6-point type, whether or not the signatures
            // rendered.
            document.add(new Paragraph(GlobalContext.getInstance().getCompany().getTrade_number(), pdf.helvetica_6));

            // The QR tracking block is added only with the show_qr_tracking permission. The title
            // resource passed to getHash_key names the kind of vehicle.
            if (PermissionUser.isPermission("show_qr_tracking"))
                switch (1) {
                    case 1:
                    case 3:
                        getHash_key(document, R.string.check_status_vehicle_online);
                        break;
                    case 2:
                    case 4:
                        getHash_key(document, R.string.check_status_bike_online);

                        break;
                    case 5:
                    case 6:
                        getHash_key(document, R.string.check_status_motorcycle_online);

                        break;
                }

            // Closing must come before the success callback, because the file is complete only
            // once the document is closed.
            document.close();
            listener.OnCreateOrderTemplateBSuccess(order);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            listener.OnCreateOrderTemplateFail();
        } catch (Exception e) {
            e.printStackTrace();
            listener.OnCreateOrderTemplateFail();
        }

        return null;
    }

    /**
     * Appends a clickable title linking to the diagnostic URL built from the order's hash key. It
     * then adds a five-column row: a fixed QR image (1), a QR code generated for the same URL (1)
     * and a message (3). It closes with a separator and a footer line. Any DocumentException from
     * document.add propagates to doInBackground's catch.
     */
    private void getHash_key(Document document, int title) throws DocumentException {
        // The same URL feeds both the anchor and the generated QR code, so clicking the link and
        // scanning the code lead to the same page.
        String URL = ApiConstant.URL_GET_DIAGNOSTIC_CLIENT + order.getHash_key();
        Paragraph paragraph = new Paragraph();
        paragraph.add(new Phrase("", pdf.helveticaBlue_12));
        Anchor anchor = new Anchor(pdf.getTextView(title).toUpperCase(), pdf.helveticaBlue_12);
        anchor.setReference(URL);
        anchor.setFont(pdf.helveticaBlue_12);
        paragraph.add(anchor);
        document.add(paragraph);

        PdfPTable table_qr = new PdfPTable(5);
        table_qr.setHorizontalAlignment(Element.ALIGN_LEFT);
        table_qr.setWidthPercentage(100);

        table_qr.addCell(pdf.image_drawable(R.drawable.talleralpha_qr, 1));
        table_qr.addCell(pdf.image_qr(new GenerateQR(), 1, pdf.BASE_TRANSPARENT, URL, context));
        table_qr.addCell(pdf.newCelda8(R.string.message_qr, 3, Element.ALIGN_LEFT));
        document.add(table_qr);
        document.add(new LineSeparator(0.5f, 100, pdf.BASE_BLUE, Element.ALIGN_LEFT, -5));
        // The footer resource is used as a format string, with the company name as its argument.
        // That name is taken from Config rather than GlobalContext.
        document.add(new Paragraph(String.format(pdf.getTextView(R.string.ds_message_footer), Config.getCompany().getName()), pdf.helvetica_8));
    }

    /**
     * Fills the rest of the caller's 36-column checklist table: the 7-column fuel heading beside
     * the caller's 29-column title, then the body row built below.
     */
    private void fuel(PdfPTable table_item_asset, PdfPTable table_assets) {
        table_item_asset.addCell(pdf.newCeldaBold_10(R.string.fuel, "", 7, Paragraph.ALIGN_CENTER));

        PdfPCell cell_assets = new PdfPCell(table_assets);
        cell_assets.setColspan(28);
        cell_assets.setBorderColor(pdf.BASE_BLUE);
        table_item_asset.addCell(cell_assets);


        // A single blank column between the 28-column grid and the 7-column gauge, completing 28 +
        // 1 + 7 = 36.
        table_item_asset.addCell(pdf.newCeldaEmpty(1));

        PdfPCell iconFuel;
        // The gauge image is picked by thresholds on order.getFuel(): below 10 the plain
        // fuel_dashboard image, below 30 the 25 image, below 55 the 50 image, below 80 the 75
        // image, and otherwise the 100 image. For example, 40 selects the 50 image, and exactly 80
        // selects the 100 image.
        if (order.getFuel() < 10) {
            iconFuel = pdf.image_drawable(R.drawable.fuel_dashboard, 1);
        } else if (order.getFuel() < 30) {
            iconFuel = pdf.image_drawable(R.drawable.fuel_dashboard_25, 1);
        } else if (order.getFuel() < 55) {
            iconFuel = pdf.image_drawable(R.drawable.fuel_dashboard_50, 1);
        } else if (order.getFuel() < 80) {
            iconFuel = pdf.image_drawable(R.drawable.fuel_dashboard_75, 1);
        } else {
            iconFuel = pdf.image_drawable(R.drawable.fuel_dashboard_100, 1);
        }

        // Blue borders of width 1 on all four sides, matching the border color of the asset grid
        // cell.
        iconFuel.setBorderColor(pdf.BASE_BLUE);
        iconFuel.setColspan(7);
        iconFuel.setBorder(1);
        iconFuel.setBorderWidthBottom(1);
        iconFuel.setBorderWidthLeft(1);
        iconFuel.setBorderWidthRight(1);
        iconFuel.setBorderWidthTop(1);
        table_item_asset.addCell(iconFuel);
    }

    /**
     * Page-event helper that draws a fixed footer string at the end of each page. It takes effect
     * only once registered as a page event on a PdfWriter.
     */
    class PdfFooter extends PdfPageEventHelper {
        String footer_text;
        /**
         * Seven-point italic, with no font family specified.
         */
        Font ffont = new Font(Font.FontFamily.UNDEFINED, 7, Font.ITALIC);

        public PdfFooter(String footer_text) {
            this.footer_text = footer_text;
        }

        @Override
        public void onEndPage(PdfWriter writer, Document document) {
            ColumnText.showTextAligned(writer.getDirectContent(), Element.ALIGN_CENTER,
                    new Phrase(footer_text, ffont),
                    (document.right() - document.left()) / 2 + document.leftMargin(), document.bottom() - 10,
                    0);
        }
    }
}
