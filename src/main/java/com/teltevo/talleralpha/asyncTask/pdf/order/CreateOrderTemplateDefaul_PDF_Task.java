/*
 * Builds an A4 repair-order PDF with iText on an AsyncTask worker thread and writes it to the file
 * that FileUtility.newFile returns for "orden.pdf". The constructor captures the order, company,
 * service items and user signature, and doInBackground adds the sections in a fixed order: header,
 * client, vehicle, photos, asset status, repair items, paint items, observations, damages,
 * messages, terms, signatures, trade number and an optional QR block. Every cell comes from one
 * PDF_HelperUtility instance, and the inner PdfFooter page event stamps the order number on each
 * page. The outcome reaches the caller only through GetOrderListener.
 */
package com.teltevo.talleralpha.asyncTask.pdf.order;

import android.content.Context;
import android.os.AsyncTask;

import com.teltevo.talleralpha.R;
import com.teltevo.talleralpha.application.GlobalContext;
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
import com.teltevo.talleralpha.utility.Utility;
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

/**
 * Raw AsyncTask: doInBackground ignores its arguments and always returns null, so callers learn
 * the result only through the listener callbacks.
 */
public class CreateOrderTemplateDefaul_PDF_Task extends AsyncTask {

    /**
     * Passed to the helper whenever a remote or generated image is turned into a cell (logo,
     * photos, signatures, QR).
     */
    private Context context;

    private RepairOrder order;
    private UserSignature userSignature;
    private Client client;
    private Company company;
    private PDF_HelperUtility pdf;
    /**
     * Holds a private copy filled in the constructor, so later changes to the caller's list do not
     * change what is rendered.
     */
    private ArrayList<ServiceItem> serviceItems;
    private Boolean seePrices;

    /**
     * Receives the outcome of doInBackground: the success callback with the order, or one of the
     * two failure callbacks.
     */
    GetOrderListener listener;

    private Font helveticaBlue_12 = new Font(Font.FontFamily.HELVETICA, 14, Font.NORMAL, BaseColor.BLUE);

    /**
     * The order must be non-null because its client is read at once, and serviceItems must be
     * non-null because ArrayList.addAll throws on a null collection.
     */
    public CreateOrderTemplateDefaul_PDF_Task(RepairOrder order, Company company, ArrayList<ServiceItem> serviceItems, UserSignature userSignature, GetOrderListener listener, Context context) {
        this.order = order;
        this.client = this.order.getClient();
        this.company = company;
        this.serviceItems = new ArrayList<>();
        this.serviceItems.addAll(serviceItems);
        this.listener=listener;
        pdf=new PDF_HelperUtility();
        this.userSignature=userSignature;
        this.seePrices=PermissionUser.isPermission("seepricespdf");

        this.context = context;
    }

    @Override
    protected Object doInBackground(Object[] objects) {

            try {
                // A Document built from a page size alone uses iText's default 36-point margins,
                // which the footer position in PdfFooter depends on.
                Document document = new Document(PageSize.A4);
                File file = FileUtility.newFile("orden.pdf");

                // The writer must be bound to the document before open(). If the output stream
                // cannot be created, the FileNotFoundException is routed to the permission-denied
                // callback at the end of this method.
                PdfWriter pdfWriter = PdfWriter.getInstance(document, new FileOutputStream(file));
                document.open();


                // The footer event is registered after open() but before any page ends, so it
                // still fires for the first page. Its text is computed once, from the order
                // number.
                pdfWriter.setPageEvent(new PdfFooter(pdf.getTextView(R.string.order_number_pdf, String.valueOf(order.getOrder_number()))));
                ///==========================================================================================================================
                ///encabezado
                PdfPTable tableLayout = new PdfPTable(5);
                tableLayout.setHorizontalAlignment(Element.ALIGN_LEFT);
                tableLayout.setWidthPercentage(100);



                // The logo URL is the 250-size company-logo base plus the company's photo path.
                // With no right border, the logo cell visually merges with the company block
                // beside it.
                PdfPCell imgLogoCell = pdf.image_logo(ApiConstant.URL_COMPANY_LOGO_250 + company.getPhoto_url(), 1,pdf.BASE_TRANSPARENT,context);

                imgLogoCell.setBorderWidthBottom(1);
                imgLogoCell.setBorderWidthTop(1);
                imgLogoCell.setBorderWidthLeft(1);
                imgLogoCell.setBorderWidthRight(0);
                tableLayout.addCell(imgLogoCell);

                // A nested single-column table stacks the company lines. Cell phone, website,
                // email and slogan rows appear only when their values are non-empty.
                PdfPTable tableLayout_1 = new PdfPTable(1);
                tableLayout_1.setHorizontalAlignment(Element.ALIGN_CENTER);
                tableLayout_1.setWidthPercentage(100);
                tableLayout_1.addCell(pdf.newCeldaBold_10(company.getName(),Element.ALIGN_CENTER));
                tableLayout_1.addCell(pdf.newCelda8(GlobalContext.getInstance().getSetting().getLbl_ced_juridical() + " " + company.getCed_juridical(),1,Element.ALIGN_CENTER));
                // When the second phone is empty, both the separator and the number become empty
                // strings. For example, a main phone of "2222" renders as " 2222" followed only by
                // spaces, not as "2222 |".
                tableLayout_1.addCell(pdf.newCelda8(R.string.company_phone, String.format(" %s  %s  %s", company.getMain_phone(), Utility.IS_EMPTY_OR_NULL(company.getSecond_phone())?"":"|", Utility.IS_EMPTY_OR_NULL(company.getSecond_phone())?"":company.getSecond_phone()), Element.ALIGN_CENTER));
                if(!Utility.IS_EMPTY_OR_NULL(company.getCell_phone())){
                    tableLayout_1.addCell(pdf.newCelda8(R.string.cell_phone_pdf_long, company.getCell_phone(), Element.ALIGN_CENTER));
                }
                if(!Utility.IS_EMPTY_OR_NULL(company.getWebsite())){
                    tableLayout_1.addCell(pdf.newCelda8(R.string.company_web, company.getWebsite(), 1,Element.ALIGN_CENTER));
                }
                if(!Utility.IS_EMPTY_OR_NULL(company.getEmail())){
                    tableLayout_1.addCell(pdf.newCelda8(R.string.company_email, ": " + company.getEmail(), 1,Element.ALIGN_CENTER));
                }
                tableLayout_1.addCell(pdf.newCelda8(R.string.address_company,company.getAddress(),Element.ALIGN_CENTER));
                if(!Utility.IS_EMPTY_OR_NULL(company.getInvoice_legend())){
                    tableLayout_1.addCell(pdf.newCeldaBold_10(R.string.our_slogan,": "+company.getInvoice_legend(),1,Element.ALIGN_CENTER));
                }

                // Wraps the company stack in one cell spanning three header columns, drawn with
                // only top and bottom blue borders.
                PdfPCell celda = new PdfPCell(tableLayout_1);
                celda.setColspan(3);
                celda.setBorderWidthBottom(1);
                celda.setBorderWidthTop(1);
                celda.setBorderWidthLeft(0);
                celda.setBorderWidthRight(0);
                celda.setBorderColor(pdf.BASE_BLUE);
                celda.setHorizontalAlignment(Element.ALIGN_CENTER);
                tableLayout.addCell(celda);


                // this template always uses vehicle type 1
                switch (1){
                    case 1:
                    case 3:
                    case 5:
                    case 6:
                    case 2:
                    case 4:
                    default:{
                        // The right-hand header block, right-aligned, shows the plate, the order
                        // number, and the date and time, both formatted from the order's
                        // created_at value.
                        PdfPTable table = new PdfPTable(1);
                        table.setHorizontalAlignment(Element.ALIGN_CENTER);
                        table.setWidthPercentage(100);
                        table.addCell(pdf.newCeldaBold_10(pdf.getTextView(R.string.diagnosis_vehicle).toUpperCase(), Element.ALIGN_RIGHT));
                        table.addCell(pdf.newCeldaRedBol_10(R.string.plaque_vehicle, order.getVehicle().getPlaque(), 1, Element.ALIGN_RIGHT));
                        table.addCell(pdf.newCeldaBold_10(pdf.getTextView(R.string.order).toUpperCase(), Element.ALIGN_RIGHT));
                        table.addCell(pdf.newCeldaRedBol_10(R.string.number, String.valueOf(order.getOrder_number()), 1, Element.ALIGN_RIGHT));
                        table.addCell(pdf.newCelda8(R.string.date, PatternFormatUtility.GET_DATE_FORMAT(order.getCreated_at()), 1, Element.ALIGN_RIGHT));
                        table.addCell(pdf.newCelda8(R.string.time, PatternFormatUtility.GET_DATE_FORMAT_TIME_12(order.getCreated_at()), 1, Element.ALIGN_RIGHT));
                        PdfPCell cell = new PdfPCell(table);
                        cell.setBorderWidthBottom(1);
                        cell.setBorderWidthTop(1);
                        cell.setBorderWidthLeft(0);
                        cell.setBorderWidthRight(1);
                        // Spans two columns so the block sits beside the logo and the company
                        // cells in the header table.
                        cell.setColspan(2);
                        cell.setBorderColor(pdf.BASE_BLUE);
                        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                        tableLayout.addCell(cell);
                        break;
                    }
                }


                // The header is committed before the client section starts, so it always appears
                // first on page one.
                document.add(tableLayout);
                ///encabezado
                ///==========================================================================================================================

                ///==========================================================================================================================
                ///datos de cliente

               PdfPTable table = new PdfPTable(6);
                // Six columns hold two label/value pairs per row: each label spans 1 and each
                // value spans 2.
                table.setHorizontalAlignment(Element.ALIGN_LEFT);
                table.setWidthPercentage(100);

                // The section title spans all six columns, so it takes a row of its own.
                table.addCell(pdf.newCeldaBorderBottomBoll_10(R.string.client_name, "", 6, Element.ALIGN_LEFT));

                table.addCell(pdf.newCelda8(R.string.name, 1, Element.ALIGN_LEFT));
                table.addCell(pdf.newCeldaBorderBottom(client.getName(), 2, Element.ALIGN_LEFT));

                // The label for the identification field depends on the country id in the global
                // settings. Unlisted ids fall back to the generic identification prompt.
                switch (GlobalContext.getInstance().getSetting().getCountry_id()) {
                    case 59:
                        table.addCell(pdf.newCelda8(pdf.getTextView(R.string.nif), 1, Element.ALIGN_LEFT));
                        break;
                    case 73:
                        table.addCell(pdf.newCelda8(pdf.getTextView(R.string.nit), 1, Element.ALIGN_LEFT));
                        break;
                    case 79:
                        table.addCell(pdf.newCelda8(GlobalContext.getInstance().getSetting().getLbl_ced_juridical(), 1, Element.ALIGN_LEFT));
                        break;
                    default:
                        table.addCell(pdf.newCelda8(pdf.getTextView(R.string.prompt_client_identification), 1, Element.ALIGN_LEFT));
                }
                table.addCell(pdf.newCeldaBorderBottom(client.getIdentification(), 2, Element.ALIGN_LEFT));
                table.addCell(pdf.newCelda8(R.string.prompt_address, 1, Element.ALIGN_LEFT));
                table.addCell(pdf.newCeldaBorderBottom(client.getAddress(), 2, Element.ALIGN_LEFT));


                table.addCell(pdf.newCelda8(R.string.exempt, 1, Element.ALIGN_LEFT));
                // Shows the yes or the no string resource depending on the client's exempt flag.
                table.addCell(pdf.newCeldaBorderBottom(client.isExempt() ? R.string.yes : R.string.not, 2, Element.ALIGN_LEFT));

                table.addCell(pdf.newCelda8(R.string.cell_phone, 1, Element.ALIGN_LEFT));
                // Falls back to the phone stored on the order when the client has no WhatsApp
                // number.
                table.addCell(pdf.newCeldaBorderBottom(Utility.IS_EMPTY_OR_NULL(client.getWhatsapp_number()) ? order.getClient_phone() : client.getWhatsapp_number(), 2, Element.ALIGN_LEFT));

                table.addCell(pdf.newCelda8(R.string.email_pdf, 1, Element.ALIGN_LEFT));
                table.addCell(pdf.newCeldaBorderBottom(client.getEmail(), 2, Element.ALIGN_LEFT));


                // Insurance rows appear only when the vehicle has a non-zero policy id. The
                // full-width title plus six pairs fill exactly three more rows of the six-column
                // table.
                if(order.getVehicle().getInsurance_policy_id() !=0){
                    table.addCell(pdf.newCeldaBorderBottomBoll_10(R.string.insurance_carrier, "", 6, Element.ALIGN_LEFT));
                    table.addCell(pdf.newCelda8(R.string.insurance_carrier, 1, Element.ALIGN_LEFT));
                    table.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getInsurance_policy_name(), 2, Element.ALIGN_LEFT));
                    table.addCell(pdf.newCelda8(R.string.contact, 1, Element.ALIGN_LEFT));
                    table.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getInsurance_contact_name(), 2, Element.ALIGN_LEFT));
                    table.addCell(pdf.newCelda8(R.string.name_of_insure, 1, Element.ALIGN_LEFT));
                    table.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getName_insure(), 2, Element.ALIGN_LEFT));
                    table.addCell(pdf.newCelda8(R.string.policy, 1, Element.ALIGN_LEFT));
                    table.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getPolicy(), 2, Element.ALIGN_LEFT));
                    table.addCell(pdf.newCelda8(R.string.deductible_payment, 1, Element.ALIGN_LEFT));
                    // When a deductible applies, the cell shows the "yes" text followed by the
                    // formatted amount; otherwise it shows only the "no" text. The demerit row
                    // below follows the same rule.
                    table.addCell(pdf.newCeldaBorderBottom(order.getVehicle().is_deductible() ? String.format("%s  %s", pdf.getTextView(R.string.yes_true_no_false),PatternFormatUtility.NUMBER_FORMAT(order.getVehicle().getDeductible())) :
                            pdf.getTextView(R.string.yes_false_no_true), 2, Element.ALIGN_LEFT));
                    table.addCell(pdf.newCelda8(R.string.pay_demerito, 1, Element.ALIGN_LEFT));
                    table.addCell(pdf.newCeldaBorderBottom(order.getVehicle().is_demerito() ? String.format("%s  %s", pdf.getTextView(R.string.yes_true_no_false),PatternFormatUtility.NUMBER_FORMAT(order.getVehicle().getDemerito())) :
                            pdf.getTextView(R.string.yes_false_no_true), 2, Element.ALIGN_LEFT));
                }

                // The notice-number pair takes three columns, and the three-column blank completes
                // the row, so the table never ends on a half row.
                if(!Utility.IS_EMPTY_OR_NULL(order.getVehicle().getNotice_number())){
                    table.addCell(pdf.newCelda8(String.format("%s:" , pdf.getTextView(R.string.notice_number)), 1, Element.ALIGN_LEFT));
                    table.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getNotice_number(), 2, Element.ALIGN_LEFT));
                    table.addCell(pdf.newCeldaEmpty(3));
                }

                document.add(table);
                ///datos de cliente
                ///==========================================================================================================================

                ///==========================================================================================================================
                ///datos del vehiculo
                table = new PdfPTable(6);
                table.setHorizontalAlignment(Element.ALIGN_LEFT);
                table.setWidthPercentage(100);
                // The switch is on the constant 1, so the car-details branch runs: a full-width
                // title, then the rows that vehicleDetail appends.
                switch (1){
                    case 3:
                    case 1:
                    {
                        table.addCell(pdf.newCeldaBorderBottomBoll_10(R.string.car_details, "", 6, Element.ALIGN_LEFT));
                        vehicleDetail(table);
                        break;
                    }

                    case 5:
                    case 6:{
                        table.addCell(pdf.newCeldaBorderBottomBoll_10(R.string.details_motorcycle, "", 6, Element.ALIGN_LEFT));
                        vehicleDetail(table);
                        break;
                    }
                    case 2:
                    case 4:{
                        table.addCell(pdf.newCeldaBorderBottomBoll_10(R.string.details_bicycle, "", 6, Element.ALIGN_LEFT));

                        table.addCell(pdf.newCelda8(R.string.brand, 1, Element.ALIGN_LEFT));
                        table.addCell(pdf.newCeldaBorderBottom(order.getBrand(), 2, Element.ALIGN_LEFT));

                        table.addCell(pdf.newCelda8(R.string.prompt_model, 1, Element.ALIGN_LEFT));
                        table.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getModel_name(), 2, Element.ALIGN_LEFT));
                        table.addCell(pdf.newCelda8(R.string.style, 1, Element.ALIGN_LEFT));
                        table.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getStyle_name(), 2, Element.ALIGN_LEFT));

                        if(GlobalContext.getInstance().getCompany().isModule(3)){
                            table.addCell(pdf.newCelda8(R.string.color_code, 1, Element.ALIGN_LEFT));
                            table.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getCode_color(), 2, Element.ALIGN_LEFT));
                        } else {
                            table.addCell(pdf.newCelda8(R.string.color, 1, Element.ALIGN_LEFT));
                            table.addCell(pdf.getColorVehicle(2,order.getVehicle().getColor(),pdf.helvetica_8));

                        }
                        break;
                    }

                }


                document.add(table);
                // The blank paragraph adds vertical space between the vehicle table and the photo
                // grid.
                document.add(new Paragraph(" "));
                ///datos del vehiculo
                ///==========================================================================================================================

                ///==========================================================================================================================
                ///photo
                PdfPTable celdapto = new PdfPTable(2);
                celdapto.setHorizontalAlignment(Element.ALIGN_LEFT);
                celdapto.setWidthPercentage(100);
                // Counts only the photos actually placed in the two-column grid, so the parity
                // check below knows whether the last row is half full.
                int nunberPhoto=0;
                for (Photo item: order.getPhotos()) {
                    // Disabled photos and photos with an empty URL are skipped entirely and do not
                    // count toward the grid.
                    if(item.is_enable() && !Utility.IS_EMPTY_OR_NULL(item.getPhoto_url())){
                        try{
                            celdapto.addCell(pdf.newCeldaImage(item.getPhoto_url(),context));

                        }catch (Exception e){
                            // A photo whose image fails to load becomes a blank cell rather than
                            // aborting the document. It still counts, so the pairing stays
                            // correct.
                            celdapto.addCell(pdf.newCeldaEmpty(1));
                        }
                        nunberPhoto++;
                    }
                }
                // iText does not render an incomplete final table row. An odd count, such as 3
                // photos, gets one blank cell so the third photo still appears.
                if(nunberPhoto%2 != 0){
                    celdapto.addCell(pdf.newCeldaEmpty(1));
                }
                document.add(celdapto);
                document.add(new Paragraph(" "));

                ///photo
                ///==========================================================================================================================

                ///estado de activos
                switch (1){
                    case 2:
                    case 4:{
                        break;
                    }
                    // Because the switch value is 1, this default branch is the one that runs.
                    default:{
                        // The asset section is drawn only when the order enables assets and has at
                        // least one asset.
                        if(order.is_assets_enable() && order.getAssets().size() > 0){
                            // The 40-column legend row is three icon/label groups of 1+8 columns,
                            // which is 27 columns, plus a 13-column blank filler, for exactly 40.
                            PdfPTable pdfPTable = new PdfPTable(40);
                            pdfPTable.setHorizontalAlignment(Element.ALIGN_LEFT);
                            pdfPTable.setWidthPercentage(100);

                            pdfPTable.addCell(pdf.newCeldaBorderBottomBoll_10(R.string.status_assets, "", 40, Element.ALIGN_LEFT));

                            pdfPTable.addCell(pdf.image_drawable(R.drawable.ic_check_green, 1));
                            pdfPTable.addCell(pdf.newCelda8(R.string.good, 8, Element.ALIGN_LEFT));

                            pdfPTable.addCell(pdf.image_drawable(R.drawable.ic_check_orange, 1));
                            pdfPTable.addCell(pdf.newCelda8(R.string.regular, 8, Element.ALIGN_LEFT));

                            pdfPTable.addCell(pdf.image_drawable(R.drawable.ic_check_red, 1));
                            pdfPTable.addCell(pdf.newCelda8(R.string.bad, 8, Element.ALIGN_LEFT));


                            pdfPTable.addCell(pdf.newCeldaEmpty(13));

                            document.add(pdfPTable);
                            // A thin full-width blue rule separates the legend from the asset
                            // grid.
                            document.add(new LineSeparator(0.5f, 100, pdf.BASE_BLUE,Paragraph.ALIGN_LEFT, 0));
                            document.add(new Paragraph(" "));
                            ///==========================================================================================================================

                            ///==========================================================================================================================
                            celdapto = new PdfPTable(3);
                            // Assets are laid out three per row, each cell built by the helper
                            // from one VehicleAsset.
                            celdapto.setHorizontalAlignment(Element.ALIGN_LEFT);
                            celdapto.setWidthPercentage(100);
                            for (VehicleAsset item: order.getAssets()) {
                                celdapto.addCell(pdf.loadVehicleAsset(item, 7));
                            }
                            // Pads with empty cells up to the next multiple of three so the last
                            // row renders. For example, 7 assets get 2 blanks, making 9 cells.
                            int i=order.getAssets().size();
                            while(i%3!=0){
                                i++;
                                celdapto.addCell(pdf.newCelda8("", 1, Element.ALIGN_LEFT));
                            }
                            document.add(celdapto);
                            document.add(new Paragraph(" "));
                        }
                    }
                }
                ///==========================================================================================================================



                ///==========================================================================================================================
                //REPAIR
                int repair_number=0;
                // Counts the repair lines: items flagged as repairs whose service type id is 1, 3
                // or 4. The same filter is repeated when the rows are written.
                for (ServiceItem item: serviceItems) {
                    if(item.is_repair() && (item.getService_type_id()== 1 || item.getService_type_id()== 3 || item.getService_type_id()== 4)){
                        repair_number++;
                    }
                }

                // With no matching items, neither the header nor the table is added.
                if(repair_number!=0){
                    table = new PdfPTable(8);
                    table.setHorizontalAlignment(Element.ALIGN_LEFT);
                    table.setWidthPercentage(100);

                    // Header widths are 1 (quantity) + 4 (description) + 2 (mechanic) + 1
                    // (duration), which fills all 8 columns.
                    table.addCell(pdf.newCeldaBorderBottomBoll_10(R.string.quantity, "", 1, Element.ALIGN_LEFT));

                    table.addCell(pdf.newCeldaBorderBottomBoll_10(R.string.description, "", 4, Element.ALIGN_LEFT));

                    table.addCell(pdf.newCeldaBorderBottomBoll_10(R.string.mechanic, "", 2, Element.ALIGN_LEFT));

                    table.addCell(pdf.newCeldaBorderBottomBoll_10(R.string.duration, "", 1, Element.ALIGN_LEFT));




                     // Counts written rows to alternate the background: the first row (def=1) is
                     // white, the second is light gray, and so on.
                     int def=0;
                    for (ServiceItem item: serviceItems) {
                        if(item.is_repair() && (item.getService_type_id()== 1 || item.getService_type_id()== 3 || item.getService_type_id()== 4)){
                            def++;
                            BaseColor color=def%2==0 ? pdf.BASE_GRAY_LIGHT : pdf.BASE_WHITE;
                            table.addCell(pdf.newCelda8(PatternFormatUtility.NUMBER_FORMAT(item.getQuantity()),1,Element.ALIGN_LEFT,color));
                            table.addCell(pdf.newCelda8(item.getName(),4,Element.ALIGN_LEFT,color));
                            // The mechanics cell spans 3 columns, under both the mechanic and the
                            // duration headers, so each row is 1+4+3 = 8 and ends exactly at the
                            // table width.
                            table.addCell(pdf.loadMechanic(item.getMechanics(),3,color));
                        }
                    }
                    document.add(table);
                }
                ///REPAIR
                ///==========================================================================================================================


                ///==========================================================================================================================
                ///PAINT  && STRAIGHTENING_PAINTING
                if(GlobalContext.getInstance().getCompany().isModule(2)){


                    // Counts service items of type 2 that carry a reparation value. Only these get
                    // rows in the paint table.
                    int item_paint=0;
                    for (ServiceItem item : serviceItems) {
                        if(item.getReparation()!=null && item.getService_type_id()== 2)
                        {
                            item_paint++;
                        }
                    }
                    if(item_paint!=0){

                        ///linea
                        document.add(new Paragraph(" "));
                        // The negative offset shifts the separator line down relative to the text
                        // baseline.
                        document.add(new LineSeparator(0.5f, 100, pdf.BASE_BLUE,Paragraph.ALIGN_LEFT, -5));
                        document.add(new Paragraph(" "));
                        // The paint grid uses 30 columns. The item name takes 24 minus the number
                        // of reparation states, and the state cells and the 6-column mechanics
                        // cell use the rest.
                        table = new PdfPTable(30);
                        table.setHorizontalAlignment(Element.ALIGN_LEFT);
                        table.setWidthPercentage(100);

                        for (ServiceItem itemService: serviceItems) {
                            if(itemService.getService_type_id()== 2 && itemService.getReparation()!=null){
                                // With 4 reparation states, for example, the name spans 20
                                // columns, and the state cell is given the state count, 4, to lay
                                // out.
                                table.addCell(pdf.newCeldaBorder_8(itemService.getName(),(24-order.getService_reparation_state().size())));
                                table.addCell(pdf.newCeldaPaintItemOrder(order.getService_reparation_state(),itemService.getReparation(),order.getService_reparation_state().size()));
                                table.addCell(pdf.loadMechanicBorder(itemService.getMechanics(),6,pdf.BASE_WHITE));
                            }
                        }



                        // A one-column table carries the bordered "description of workforce" title
                        // above the header row.
                        PdfPTable table1 = new PdfPTable(1);
                        table1.setHorizontalAlignment(Element.ALIGN_LEFT);
                        table1.setWidthPercentage(100);
                        table1.addCell(pdf.newCeldaBorder_10(pdf.getTextView(R.string.description_of_workforce),1));

                        // The header row mirrors the row widths: (24 − state count) for the label,
                        // the state headers, then 4 for mechanic and 2 for duration, which
                        // together match the 6-column mechanics cells below.
                        PdfPTable table2 = new PdfPTable(30);
                        table2.setHorizontalAlignment(Element.ALIGN_LEFT);
                        table2.setWidthPercentage(100);
                        table2.addCell(pdf.newCeldaBotton(R.string.straightening_painting,(24-order.getService_reparation_state().size()),pdf.helvetica_8));
                        table2.addCell(pdf.newCeldaPaintHeader(order.getService_reparation_state(),order.getService_reparation_state().size()));
                        table2.addCell(pdf.newCeldaBotton(R.string.mechanic, 4, pdf.helvetica_6));
                        table2.addCell(pdf.newCeldaBotton(R.string.duration,2, pdf.helvetica_6));

                        // Added in the order title, column header, item rows, so the headers print
                        // above the items they describe.
                        document.add(table1);
                        document.add(table2);
                        document.add(table);
                        document.add(new Paragraph(" "));
                    }
                }

                // The image is added only when the order has a straightening/painting URL. Any
                // load failure is swallowed, so the one-column table may be added with no cells.
                table = new PdfPTable(1);
                tableLayout.setHorizontalAlignment(Element.ALIGN_LEFT);
                tableLayout.setWidthPercentage(100);
                try{
                    if(!Utility.IS_EMPTY_OR_NULL(order.getStraightening_painting_url())) {
                        String img = order.getStraightening_painting_url();
                        table.addCell(pdf.newCeldaImage(img, context));
                    }
                }catch ( Exception e){}
                document.add(table);

                ///==========================================================================================================================
                if(serviceItems!=null && serviceItems.size()>0){
                    table = new PdfPTable(2);
                    table.setHorizontalAlignment(Element.ALIGN_LEFT);
                    table.setWidthPercentage(100);
                    table.addCell(pdf.newCeldaBorderBottomBoll_10(R.string.observations, "", 2, Element.ALIGN_LEFT));
                    int check=0;
                    for (ServiceItem serviceItem: serviceItems){
                        if(serviceItem.is_observation()){
                            table.addCell(pdf.newCelda8(serviceItem.getName(), 1, Element.ALIGN_LEFT));
                            check++;
                        }
                    }
                    // An odd number of observations gets one blank cell so the final row is
                    // complete and renders.
                    if(check%2!=0){
                        table.addCell(pdf.newCelda8("", 1, Element.ALIGN_LEFT));
                    }
                    // When no item is an observation, the table, including its title, is left out.
                    if(check!=0){
                        document.add(table);
                    }
                }

                ///==========================================================================================================================


                if (!Utility.IS_EMPTY_OR_NULL(order.getDamages())) {
                    // Damages are shown in a bordered box: the label, a line break, then the free
                    // text. The message box below follows the same layout.
                    document.add(new Paragraph(" "));
                    table = new PdfPTable(1);
                    table.setHorizontalAlignment(Element.ALIGN_LEFT);
                    table.setWidthPercentage(100);

                    table.addCell(pdf.newCeldaBorder_8(R.string.prompt_damages_to_repair, "\n" + order.getDamages()));
                    document.add(table);
                }

                if (!Utility.IS_EMPTY_OR_NULL(order.getMessage())) {
                    document.add(new Paragraph(" "));
                    table = new PdfPTable(1);
                    table.setHorizontalAlignment(Element.ALIGN_LEFT);
                    table.setWidthPercentage(100);

                    table.addCell(pdf.newCeldaBorder_8(R.string.messages_fault_lights, "\n" + order.getMessage()));
                    document.add(table);
                }


                // Any exception while rendering terms is swallowed. Terms already added stay in
                // the PDF, and the remaining terms are dropped without notice.
                try{
                    if(company.getTerms_conditions() != null){
                        for (TermsConditions itemsTC: company.getTerms_conditions()) {
                            PdfPTable tabledescription = new PdfPTable(1);
                            tabledescription.setHorizontalAlignment(Element.ALIGN_LEFT);
                            tabledescription.setWidthPercentage(100);
                            // The term title, when present, becomes a bold centred first row.
                            if(!Utility.IS_EMPTY_OR_NULL(itemsTC.getTerms_title())) {
                                tabledescription.addCell(pdf.newCeldaBold_10(itemsTC.getTerms_title(), Element.ALIGN_CENTER));
                            }
                           if(!Utility.IS_EMPTY_OR_NULL(itemsTC.getDescription())) {
                               // Fifteen trailing spaces let the scan below stop 15 characters
                               // before the end and still cover every original character, while
                               // substring(index, index+7) stays in range.
                               String description =itemsTC.getDescription()+"               ";
                               // Replaces placeholders with client data upper-cased and with the
                               // day, month and year of the order's creation date. A null civil
                               // status becomes empty, but a null name, address or id throws and
                               // ends the terms section.
                               description = description.replace("<name>", client.getName().toUpperCase());
                               description = description.replace("<address>", client.getAddress().toUpperCase());
                               description = description.replace("<civil_status>", client.getCivil_status()==null ? "" : client.getCivil_status().toUpperCase());
                                description = description.replace("<id>", client.getIdentification());
                               description = description.replace("<day>", PatternFormatUtility.GET_DATE_FORMAT_DAY(order.getCreated_at()));
                               description = description.replace("<month>", PatternFormatUtility.GET_DATE_FORMAT_MOUTH(order.getCreated_at()));
                               description = description.replace("<year>", PatternFormatUtility.GET_DATE_FORMAT_YEAR(order.getCreated_at()));

                               // Splits the description into justified text rows at each newline
                               // and bold centred title rows for each <title>…</title> span. The
                               // pending text and the pending title build up in these two strings.
                               String title="";
                               String line="";
                               // Trace of "A\n<title>T</title>B": 'A' builds the line, '\n'
                               // flushes "A", the tag at index 2 flushes the pending text and
                               // emits title "T", and scanning resumes at 'B', which the final
                               // flush emits.
                               for (int index=0; index<description.length()-15; index++){
                                   if(description.substring(index,index + 7).equals("<title>")){
                                       // Searches forward for the closing tag; n ≤ length−8 keeps
                                       // substring(n, n+8) in range. Every character before the
                                       // closing tag is added to the title.
                                       for(int n=index + 7; n<=description.length()-8; n++){
                                           if(description.substring(n,n + 8).equals("</title>")){
                                               // Pending body text is flushed before the title row,
                                               // so the text that preceded the title prints above
                                               // it.
                                               tabledescription.addCell(pdf.newCelda8(line,1,Element.ALIGN_JUSTIFIED));
                                               tabledescription.addCell(pdf.newCeldaBold_10(title,Element.ALIGN_CENTER));
                                               line="";
                                               title="";
                                               // Sets index to the last character of "</title>";
                                               // the loop's increment then moves past the tag.
                                               index=n+7;
                                               break;
                                           }else {
                                               title +=description.charAt(n);
                                           }
                                       }
                                   }else {
                                       // At a newline, the current line is emitted with its
                                       // newline characters stripped. The newline itself is then
                                       // added to the start of the next line.
                                       if (description.substring(index,index+1).equals("\n")){
                                           tabledescription.addCell(pdf.newCelda8(line.replace("\n",""),1,Element.ALIGN_JUSTIFIED));
                                           line = "";
                                       }
                                       line +=description.charAt(index);
                                   }
                               }
                               // Emits whatever text remains after the last newline or title.
                               tabledescription.addCell(pdf.newCelda8(line,1,Element.ALIGN_JUSTIFIED));
                           }
                            // A titled term gets a blank trailing row, which spaces it from the
                            // next term.
                            if(!Utility.IS_EMPTY_OR_NULL(itemsTC.getTerms_title())) {
                            tabledescription.addCell(pdf.newCeldaEmpty(1));}
                            document.add(tabledescription);
                        }
                    }}catch (Exception e){}



                    try{
                    // Three columns: the client signature, a blank gap and the user signature,
                    // with a matching caption row underneath.
                    PdfPTable aproval = new PdfPTable(3);
                    aproval.setHorizontalAlignment(Element.ALIGN_LEFT);
                    aproval.setWidthPercentage(100);

                    String path=order.getClient_signature_photo().trim();
                    // Requests the 200-size variant by inserting a folder into the path. For
                    // example, "…/signature/a.png" becomes "…/signature/200/a.png".
                    path=path.replace("signature/","signature/200/");

                    aproval.addCell(pdf.newCeldaImage(path.trim(),context));

                    aproval.addCell(pdf.newCeldaEmpty(1));

                    // The user signature URL is the 200-size signature base plus the stored
                    // signature path.
                    aproval.addCell(pdf.newCeldaImage(ApiConstant.URL_GET_SIGNATURE_200+userSignature.getPath_signature().trim(),context));

                    aproval.addCell(pdf.newCelda8(R.string.firm,1,Element.ALIGN_CENTER));
                    aproval.addCell(pdf.newCeldaEmpty(1));
                    aproval.addCell(pdf.newCelda8(R.string.pdf_user_signature,1,Element.ALIGN_CENTER));
                    // The table is added only at the end of the try, so any failure, such as a
                    // null signature path or an image that will not load, drops the whole
                    // signature block and its rule.
                    document.add(aproval);
                        document.add(new LineSeparator(0.5f, 100, pdf.BASE_BLUE,Paragraph.ALIGN_LEFT, -5));
                }catch (Exception e){
                }
                document.add(new Paragraph(" "));
                // The company's trade number prints in 6-point type below the signatures. Here the
                // company comes from GlobalContext, not from the company field.
                document.add(new Paragraph(GlobalContext.getInstance().getCompany().getTrade_number(), pdf.helvetica_6));

                // The tracking link and QR block are added only for users with the
                // "show_qr_tracking" permission.
                if(PermissionUser.isPermission("show_qr_tracking")){
                    // The switch value is the constant 1, so getHash_key runs with the
                    // vehicle-status message.
                    switch (1) {
                        case 1:
                        case 3:{
                            getHash_key(document,R.string.check_status_vehicle_online);
                            break;
                        }
                        case 2:
                        case 4: {
                            getHash_key(document, R.string.check_status_bike_online);
                            break;
                        }
                        case 5:
                        case 6: {
                            getHash_key(document, R.string.check_status_motorcycle_online);
                            break;
                        }
                    }
                }
                // Closing flushes and finishes the file, so it must come before the success
                // callback hands the order back.
                document.close();
                // Runs on the AsyncTask worker thread because it is called inside doInBackground,
                // so listeners that touch views must post to the main thread.
                listener.getOrderListener(order);
            }catch (FileNotFoundException e) {
                e.printStackTrace();
                // Raised when FileOutputStream cannot open the target file. It is reported as a
                // permission problem rather than a generic failure.
                listener.getOrderListenerPermissionDenied();
            }catch (Exception e) {
                e.printStackTrace();
                // Every other error, including iText DocumentException, lands here and triggers
                // the failure callback.
                listener.getOrderListenerFail();
            }
        // The return value is unused, since results travel only through the listener.
        return null;
    }


    /**
     * Adds a clickable tracking link, then a row with an image, a QR code of the same link and an
     * explanatory message, then a rule and a closing message.
     */
    private void getHash_key(Document document,int msgId) throws DocumentException {
        ///hash key
        String url_message = ApiConstant.URL_GET_DIAGNOSTIC_CLIENT + order.getHash_key();
        Paragraph paragraph = new Paragraph();
        paragraph.add(new Phrase("", pdf.helveticaBlue_12));
        // The anchor text is the chosen message resource, upper-cased and set in the helper's blue
        // font, and it links to the tracking URL.
        Anchor anchor = new Anchor(pdf.getTextView(msgId).toUpperCase(), pdf.helveticaBlue_12);
        anchor.setReference(url_message);
        anchor.setFont(pdf.helveticaBlue_12);
        paragraph.add(anchor);
        document.add(paragraph);

        // Five columns: a 1-column drawable image, the 1-column QR cell and the message spanning
        // 3.
        PdfPTable aproval = new PdfPTable(5);
        aproval.setHorizontalAlignment(Element.ALIGN_LEFT);
        aproval.setWidthPercentage(100);
        aproval.addCell(pdf.image_drawable(R.drawable.talleralpha_qr, 1));

        GenerateQR oGeneradorQR = new GenerateQR();
        PdfPCell codeImage = pdf.image_qr(oGeneradorQR, 1,pdf.BASE_TRANSPARENT, url_message,context);
        aproval.addCell(codeImage);

        aproval.addCell(pdf.newCelda8(R.string.message_qr,3,Element.ALIGN_LEFT));

        document.add(aproval);
        document.add(new LineSeparator(0.5f, 100, pdf.BASE_BLUE,Paragraph.ALIGN_LEFT, -5));
        // The footer message is formatted with the company name from Config, which is a different
        // source from the company passed to the constructor.
        document.add(new Paragraph(String.format(pdf.getTextView(R.string.ds_message_footer),Config.getCompany().getName()), pdf.helvetica_8));
    }


    /**
     * Appends vehicle rows to the six-column table as label/value pairs (1+2 columns), so every
     * two pairs fill a row, and each branch pads to a complete final row.
     */
    private void vehicleDetail(PdfPTable table){
        table.addCell(pdf.newCelda8(R.string.year_vehicle, 1, Element.ALIGN_LEFT));
        table.addCell(pdf.newCeldaBorderBottom(String.valueOf(order.getVehicle().getYear()), 2, Element.ALIGN_LEFT));

        table.addCell(pdf.newCelda8(R.string.plaque, 1, Element.ALIGN_LEFT));
        table.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getPlaque(), 2, Element.ALIGN_LEFT));
        // Carwash orders get a short list: year, plate, brand, model and style. These are five
        // pairs, so the 3-column blank completes the third row.
        if(order.is_carwash()){
            table.addCell(pdf.newCelda8(R.string.brand, 1, Element.ALIGN_LEFT));
            table.addCell(pdf.newCeldaBorderBottom(order.getBrand(), 2, Element.ALIGN_LEFT));
            table.addCell(pdf.newCelda8(R.string.prompt_model, 1, Element.ALIGN_LEFT));
            table.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getModel_name(), 2, Element.ALIGN_LEFT));
            table.addCell(pdf.newCelda8(R.string.style, 1, Element.ALIGN_LEFT));
            table.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getStyle_name(), 2, Element.ALIGN_LEFT));
            table.addCell(pdf.newCeldaEmpty(3));
        }else {

            table.addCell(pdf.newCelda8(R.string.color, 1, Element.ALIGN_LEFT));
            // The helper builds the colour cell with a span of 2, taking the place of a normal
            // value cell.
            table.addCell(pdf.getColorVehicle(2,order.getVehicle().getColor(),pdf.helvetica_8));

            // The distance label switches between miles and kilometres by the order's flag, but
            // the value is always the number from getKilometers.
            table.addCell(pdf.newCelda8(order.is_miles() ? R.string.miles_pdf : R.string.kilometers, 1, Element.ALIGN_LEFT));
            table.addCell(pdf.newCeldaBorderBottom(PatternFormatUtility.NUMBER_FORMAT(order.getKilometers()), 2, Element.ALIGN_LEFT));

            table.addCell(pdf.newCelda8(R.string.fuel_quantity_pdf, 1, Element.ALIGN_LEFT));
            // Fuel is printed with a percent sign appended, so a value of 50 renders as "50%".
            table.addCell(pdf.newCeldaBorderBottom(order.getFuel() +"%", 2, Element.ALIGN_LEFT));

            table.addCell(pdf.newCelda8(R.string.brand, 1, Element.ALIGN_LEFT));
            table.addCell(pdf.newCeldaBorderBottom(order.getBrand(), 2, Element.ALIGN_LEFT));

            table.addCell(pdf.newCelda8(R.string.fuel_type_pdf, 1, Element.ALIGN_LEFT));
            // A vehicle without a fuel type object throws here. The exception reaches the outer
            // catch and the failure callback, and no PDF is completed.
            table.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getVehicle_fuel().getName(), 2, Element.ALIGN_LEFT));

            table.addCell(pdf.newCelda8(R.string.prompt_model, 1, Element.ALIGN_LEFT));
            table.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getModel_name(), 2, Element.ALIGN_LEFT));

            table.addCell(pdf.newCelda8(R.string.style, 1, Element.ALIGN_LEFT));
            table.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getStyle_name(), 2, Element.ALIGN_LEFT));

            table.addCell(pdf.newCelda8(R.string.trasmission_pdf, 1, Element.ALIGN_LEFT));
            table.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getVehicle_transmission().getName(), 2, Element.ALIGN_LEFT));

            table.addCell(pdf.newCelda8(R.string.chassis_number_pdf, 1, Element.ALIGN_LEFT));
            table.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getChassis(), 2, Element.ALIGN_LEFT));

            table.addCell(pdf.newCelda8(R.string.temperature_ac_celsius, 1, Element.ALIGN_LEFT));
            table.addCell(pdf.newCeldaBorderBottom(String.valueOf(order.getTemperature()), 2, Element.ALIGN_LEFT));

            // The twelve pairs above fill six full rows. Module 3 adds the colour-code pair plus a
            // 3-column blank, and without it a 6-column blank row is added instead.
            if(GlobalContext.getInstance().getCompany().isModule(3)){
                table.addCell(pdf.newCelda8(R.string.color_code, 1, Element.ALIGN_LEFT));
                table.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getCode_color(), 2, Element.ALIGN_LEFT));
                table.addCell(pdf.newCeldaEmpty(3));
            } else {
                table.addCell(pdf.newCeldaEmpty(6));
            }

        }
    }
    @Override
    protected void onPreExecute() {

        super.onPreExecute();
    }

    /**
     * A page event that draws the same italic footer text at the bottom of every page as that page
     * ends.
     */
    class PdfFooter extends PdfPageEventHelper {

        String footer_text;
        Font ffont = new Font(Font.FontFamily.UNDEFINED, 7, Font.ITALIC);

        public PdfFooter(String footer_text){
            this.footer_text=footer_text;
        }

        @Override
        public void onEndPage(PdfWriter writer, Document document) {
            // The x value is the centre of the text area: with A4's 595-point width and 36-point
            // margins, (559 − 36) / 2 + 36 = 297.5. The y value is 10 points below the bottom
            // margin.
            ColumnText.showTextAligned(writer.getDirectContent(), Element.ALIGN_CENTER,new Phrase(footer_text,ffont),(document.right() - document.left()) / 2 + document.leftMargin(),document.bottom() - 10, 0);
        }
    }

    /**
     * Callback contract for the task: the first method receives the rendered order, the second
     * reports any error other than a file-open failure, and the third reports that the output file
     * could not be opened.
     */
    public interface GetOrderListener{
        void getOrderListener(RepairOrder order);
        void getOrderListenerFail();
        void getOrderListenerPermissionDenied();
    }
}
