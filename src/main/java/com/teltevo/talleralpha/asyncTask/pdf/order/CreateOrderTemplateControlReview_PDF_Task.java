/*
 * Builds an A4 PDF review sheet for one repair order on an AsyncTask worker thread and saves it to
 * a file named review.pdf. The constructor captures the order, its vehicle and client (with empty
 * objects as fallbacks), the company, a copy of the service list and the consultant signature.
 * doInBackground then adds blocks to the document in page order: a framed header, client data,
 * vehicle details, a service grid, an absolutely placed car image, a damage-and-signature row and
 * an optional QR tracking block. A PdfFooter page event stamps the order number under each page,
 * and the OnOrdeReview listener is told whether the run succeeded, failed or could not write the
 * file.
 */
package com.teltevo.talleralpha.asyncTask.pdf.order;

import android.content.Context;
import android.os.AsyncTask;

import com.teltevo.talleralpha.R;
import com.teltevo.talleralpha.application.GlobalContext;
import com.teltevo.talleralpha.config.ApiConstant;
import com.teltevo.talleralpha.config.Config;
import com.teltevo.talleralpha.model.Vehicle.Vehicle;
import com.teltevo.talleralpha.model.client.Client;
import com.teltevo.talleralpha.model.company.Company;
import com.teltevo.talleralpha.model.company.UserSignature;
import com.teltevo.talleralpha.model.order.RepairOrder;
import com.teltevo.talleralpha.model.service.Service;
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
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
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
 * Uses the raw AsyncTask type, so doInBackground takes and returns plain Objects; the result is
 * always null and all outcomes go through the listener instead.
 */
public class CreateOrderTemplateControlReview_PDF_Task extends AsyncTask {

    private RepairOrder order;
    private Vehicle vehicle;
    private Client client;

    private Context context;
    private Company company;
    private ArrayList<Service> serviceItems;
    private PDF_HelperUtility pdf;

    private OnOrdeReview listener;
    private UserSignature userSignature;

    private Font helveticaBlue_12 = new Font(Font.FontFamily.HELVETICA, 14, Font.NORMAL, BaseColor.BLUE);

    /**
     * serviceList must be non-null, because ArrayList.addAll throws a NullPointerException on
     * null. The order itself must also be non-null, since its vehicle and client are read here.
     */
    public CreateOrderTemplateControlReview_PDF_Task(RepairOrder order, Company company, UserSignature userSignature, ArrayList<Service> serviceList, OnOrdeReview listener, Context context) {
        this.order = order;
        // Missing vehicle or client data is replaced with empty instances, so later getter calls
        // on them do not throw just because the order lacks that part.
        this.vehicle = this.order.getVehicle() == null ? new Vehicle() : this.order.getVehicle();
        this.client = order.getClient() == null ? new Client() : order.getClient();

        this.company = company;

        // The list is copied into a new ArrayList. Later changes to the caller's list, such as
        // adding or removing items, do not change which services are printed.
        serviceItems = new ArrayList<>();
        serviceItems.clear();
        serviceItems.addAll(serviceList);

        this.listener = listener;
        pdf = new PDF_HelperUtility();
        this.userSignature = userSignature;
        this.context = context;
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }


    @Override
    protected Object doInBackground(Object[] objects) {
        try {
            // vehicle type used to pick the layout
            final int vehicleType = 1;
            PdfPCell cellCompanyData, cellVehicle;

            Document mDocumentPDF = new Document(PageSize.A4);
            File savedPDFFile = FileUtility.newFile("review.pdf");
            PdfWriter mPdfWriter = PdfWriter.getInstance(mDocumentPDF, new FileOutputStream(savedPDFFile));
            // The PdfWriter is bound to the document before open(), so all content goes to
            // review.pdf. The footer event registered next runs at the end of every page,
            // including the first.
            mDocumentPDF.open();

            // footer
            mPdfWriter.setPageEvent(new PdfFooter(pdf.getTextView(R.string.order_number_pdf, String.valueOf(order.getOrder_number()))));

            //HEADER
            PdfPTable gridCompanyData = new PdfPTable(5);
            // The header row is framed by borders: only the logo cell has a left border and only
            // the order-data cell has a right border. Every header cell has top and bottom
            // borders, so together they draw one outlined box.
            gridCompanyData.setHorizontalAlignment(Element.ALIGN_LEFT);
            gridCompanyData.setWidthPercentage(100);

            // logo
            cellCompanyData = pdf.image_logo(ApiConstant.URL_COMPANY_LOGO_250 + company.getPhoto_url(), 1, pdf.BASE_TRANSPARENT, context);
            cellCompanyData.setBorderWidthBottom(1);
            cellCompanyData.setBorderWidthTop(1);
            cellCompanyData.setBorderWidthLeft(1);
            cellCompanyData.setBorderWidthRight(0);
            gridCompanyData.addCell(cellCompanyData);

            // company data
            PdfPTable gridCompanyData2 = new PdfPTable(1);
            gridCompanyData2.setHorizontalAlignment(Element.ALIGN_CENTER);
            gridCompanyData2.setWidthPercentage(100);

            // Each company line becomes its own full-width row in the one-column inner table. Rows
            // for cell phone, website, email and slogan are added only when those values are
            // non-empty, so the header gets taller or shorter to match.
            gridCompanyData2.addCell(pdf.newCelda(company.getName(), 1, Element.ALIGN_CENTER, pdf.helveticaBold_8));
            gridCompanyData2.addCell(pdf.newCelda8(GlobalContext.getInstance().getSetting().getLbl_ced_juridical() + " " + company.getCed_juridical(), 1, Element.ALIGN_CENTER));
            // The separator "|" and the second phone are both blank when no second phone is set.
            // For example, main "2222" and second "3333" give " 2222  |  3333", while main "2222"
            // alone gives " 2222    ".
            gridCompanyData2.addCell(pdf.newCelda8(R.string.company_phone, String.format(" %s  %s  %s", company.getMain_phone(), Utility.IS_EMPTY_OR_NULL(company.getSecond_phone()) ? "" : "|", Utility.IS_EMPTY_OR_NULL(company.getSecond_phone()) ? "" : company.getSecond_phone()), Element.ALIGN_CENTER));
            if (!Utility.IS_EMPTY_OR_NULL(company.getCell_phone())) {
                gridCompanyData2.addCell(pdf.newCelda8(R.string.cell_phone_pdf_long, company.getCell_phone(), Element.ALIGN_CENTER));
            }

            if (!Utility.IS_EMPTY_OR_NULL(company.getWebsite())) {
                gridCompanyData2.addCell(pdf.newCelda8(R.string.company_web, company.getWebsite(), 1, Element.ALIGN_CENTER));
            }
            if (!Utility.IS_EMPTY_OR_NULL(company.getEmail())) {
                gridCompanyData2.addCell(pdf.newCelda8(R.string.company_email, ": " + company.getEmail(), 1, Element.ALIGN_CENTER));
            }

            gridCompanyData2.addCell(pdf.newCelda8(R.string.address_company, company.getAddress(), Element.ALIGN_CENTER));
            if (!Utility.IS_EMPTY_OR_NULL(company.getInvoice_legend())) {
                gridCompanyData2.addCell(pdf.newCeldaBold_10(R.string.our_slogan, ": " + company.getInvoice_legend(), 1, Element.ALIGN_CENTER));
            }

            cellCompanyData = new PdfPCell(gridCompanyData2);
            cellCompanyData.setColspan(3);
            cellCompanyData.setBorderWidthBottom(1);
            cellCompanyData.setBorderWidthTop(1);
            cellCompanyData.setBorderWidthLeft(0);
            cellCompanyData.setBorderWidthRight(0);
            cellCompanyData.setBorderColor(pdf.BASE_BLUE);

            cellCompanyData.setHorizontalAlignment(Element.ALIGN_CENTER);
            gridCompanyData.addCell(cellCompanyData);

            // order data
            PdfPTable gridVehicle = new PdfPTable(1);
            gridVehicle.setHorizontalAlignment(Element.ALIGN_CENTER);
            gridVehicle.setWidthPercentage(100);

            // Labels and values stack one per row on the right side. The plate and order number
            // use the red bold font so they stand out from the other lines.
            gridVehicle.addCell(pdf.newCelda(pdf.getTextView(R.string.diagnosis_vehicle).toUpperCase(), 1, Element.ALIGN_RIGHT, pdf.helveticaBold_6));
            gridVehicle.addCell(pdf.newCelda(R.string.plaque_vehicle, vehicle.getPlaque(), 1, Element.ALIGN_RIGHT, pdf.helveticaRedBold_6));
            gridVehicle.addCell(pdf.newCelda(pdf.getTextView(R.string.order).toUpperCase(), 1, Element.ALIGN_RIGHT, pdf.helveticaBold_6));
            gridVehicle.addCell(pdf.newCelda(R.string.number, String.valueOf(order.getOrder_number()), 1, Element.ALIGN_RIGHT, pdf.helveticaRedBold_6));
            gridVehicle.addCell(pdf.newCelda(R.string.date, PatternFormatUtility.GET_DATE_FORMAT(order.getCreated_at()), 1, Element.ALIGN_RIGHT, pdf.helveticaBold_6));
            gridVehicle.addCell(pdf.newCelda8(R.string.time, PatternFormatUtility.GET_DATE_FORMAT_TIME_12(order.getCreated_at()), 1, Element.ALIGN_RIGHT));

            cellVehicle = new PdfPCell(gridVehicle);

            cellVehicle.setBorderWidthBottom(1);
            cellVehicle.setBorderWidthTop(1);
            cellVehicle.setBorderWidthLeft(0);
            cellVehicle.setBorderWidthRight(1);
            cellVehicle.setColspan(2);
            cellVehicle.setBorderColor(pdf.BASE_BLUE);
            cellVehicle.setHorizontalAlignment(Element.ALIGN_CENTER);

            gridCompanyData.addCell(cellVehicle);
            mDocumentPDF.add(gridCompanyData);

            //CLIENT
            PdfPTable gridClientData = new PdfPTable(12);
            // The client grid has 12 columns and is filled with label(1)+value(2) pairs. Name,
            // identification, cell phone and email make up the first 12-column row. Exempt (3)
            // plus address label (1) and an 8-wide value fill the second row exactly.
            gridClientData.setHorizontalAlignment(Element.ALIGN_LEFT);
            gridClientData.setWidthPercentage(100);

            // label client
            gridClientData.addCell(pdf.newCeldaBorderBottom(R.string.client_name, "", 12, Element.ALIGN_LEFT, pdf.helveticaBold_6));

            gridClientData.addCell(pdf.newCelda6(R.string.name, 1, Element.ALIGN_LEFT));
            gridClientData.addCell(pdf.newCeldaBorderBottom(client.getName(), 2, Element.ALIGN_LEFT, pdf.helvetica_6));

            // identification label depends on the country id
            switch (GlobalContext.getInstance().getSetting().getCountry_id()) {
                // Every branch adds a single one-column label cell, so the identification pair
                // keeps its width of 3. Country ids 59, 73 and 79 choose specific labels, and any
                // other id gets the generic identification prompt.
                case 59:
                    gridClientData.addCell(pdf.newCelda6(pdf.getTextView(R.string.nif), 1, Element.ALIGN_LEFT));
                    break;
                case 73:
                    gridClientData.addCell(pdf.newCelda8(pdf.getTextView(R.string.nit), 1, Element.ALIGN_LEFT));
                    break;
                case 79:
                    gridClientData.addCell(pdf.newCelda6(GlobalContext.getInstance().getSetting().getLbl_ced_juridical(), 1, Element.ALIGN_LEFT));
                    break;
                default:
                    gridClientData.addCell(pdf.newCelda6(pdf.getTextView(R.string.prompt_client_identification), 1, Element.ALIGN_LEFT));
                    break;
            }

            gridClientData.addCell(pdf.newCeldaBorderBottom(client.getIdentification(), 2, Element.ALIGN_LEFT, pdf.helvetica_6));

            gridClientData.addCell(pdf.newCelda6(R.string.cell_phone, 1, Element.ALIGN_LEFT));
            // The client's WhatsApp number is printed when set; otherwise the phone stored on the
            // order is used.
            gridClientData.addCell(pdf.newCeldaBorderBottom(Utility.IS_EMPTY_OR_NULL(client.getWhatsapp_number()) ? order.getClient_phone() : client.getWhatsapp_number(), 2, Element.ALIGN_LEFT, pdf.helvetica_6));

            gridClientData.addCell(pdf.newCelda6(R.string.email_pdf, 1, Element.ALIGN_LEFT));
            gridClientData.addCell(pdf.newCeldaBorderBottom(client.getEmail(), 2, Element.ALIGN_LEFT, pdf.helvetica_6));

            gridClientData.addCell(pdf.newCelda6(R.string.exempt_short_pdf, 1, Element.ALIGN_LEFT));
            gridClientData.addCell(pdf.newCeldaBorderBottom(client.isExempt() ? R.string.yes : R.string.not, 2, Element.ALIGN_LEFT, pdf.helvetica_6));

            gridClientData.addCell(pdf.newCelda6(R.string.prompt_address, 1, Element.ALIGN_LEFT));
            gridClientData.addCell(pdf.newCeldaBorderBottom(client.getAddress(), 8, Element.ALIGN_LEFT, pdf.helvetica_6));

            mDocumentPDF.add(gridClientData);

            // vehicle details
            PdfPTable gridSubject = new PdfPTable(6);
            gridSubject.setHorizontalAlignment(Element.ALIGN_LEFT);
            gridSubject.setWidthPercentage(100);

            // vehicleType is fixed at 1, so this switch takes the car branch. The heading cell
            // spans all 6 columns before the label/value pairs are added.
            switch (vehicleType) {
                case 1:
                case 3:
                    gridSubject.addCell(pdf.newCeldaBorderBottomBoll_10(R.string.car_details, "", 6, Element.ALIGN_LEFT));
                    vehicleDetail(gridSubject);
                    break;

                case 2:
                case 4:
                    gridSubject.addCell(pdf.newCeldaBorderBottomBoll_10(R.string.details_bicycle, "", 6, Element.ALIGN_LEFT));
                    // Four label(1)+value(2) pairs fill two 6-column rows. Module 3 decides
                    // whether the fourth pair shows a color code or a color swatch cell.
                    gridSubject.addCell(pdf.newCelda8(R.string.brand, 1, Element.ALIGN_LEFT));
                    gridSubject.addCell(pdf.newCeldaBorderBottom(order.getBrand(), 2, Element.ALIGN_LEFT));

                    gridSubject.addCell(pdf.newCelda8(R.string.prompt_model, 1, Element.ALIGN_LEFT));
                    gridSubject.addCell(pdf.newCeldaBorderBottom(vehicle.getModel_name(), 2, Element.ALIGN_LEFT));

                    gridSubject.addCell(pdf.newCelda8(R.string.style, 1, Element.ALIGN_LEFT));
                    gridSubject.addCell(pdf.newCeldaBorderBottom(vehicle.getStyle_name(), 2, Element.ALIGN_LEFT));

                    if (GlobalContext.getInstance().getCompany().isModule(3)) {
                        gridSubject.addCell(pdf.newCelda8(R.string.color_code, 1, Element.ALIGN_LEFT));
                        gridSubject.addCell(pdf.newCeldaBorderBottom(vehicle.getCode_color(), 2, Element.ALIGN_LEFT));
                    } else {
                        gridSubject.addCell(pdf.newCelda8(R.string.color, 1, Element.ALIGN_LEFT));
                        gridSubject.addCell(pdf.getColorVehicle(2, vehicle.getColor(), pdf.helvetica_8));
                    }
                    break;

                case 5:
                case 6:
                    gridSubject.addCell(pdf.newCeldaBorderBottomBoll_10(R.string.details_motorcycle, "", 6, Element.ALIGN_LEFT));
                    vehicleDetail(gridSubject);
                    break;
            }

            mDocumentPDF.add(gridSubject);

            // A 0.5 pt blue rule across the full width separates the vehicle block from the
            // service grid.
            mDocumentPDF.add(new LineSeparator(0.5f, 100, pdf.BASE_BLUE, Element.ALIGN_LEFT, 0));

            //service
            PdfPTable gridServiceList = new PdfPTable(4);
            // The service grid has 4 columns and always receives 12 cells, making 3 complete rows.
            // Any slot with no service gets an empty placeholder, so rows never end up
            // half-filled.
            gridServiceList.setHorizontalAlignment(Element.ALIGN_LEFT);
            gridServiceList.setWidthPercentage(100);

            if (serviceItems != null) {
                // Row one shows services 0 to 3. For example, a list of 2 services gives two item
                // cells followed by two empty ones.
                gridServiceList.addCell(serviceItems.size() > 0 ? pdf.loadItemsRV(serviceItems.get(0), 7) : pdf.newCeldaEmpty(1));
                gridServiceList.addCell(serviceItems.size() > 1 ? pdf.loadItemsRV(serviceItems.get(1), 7) : pdf.newCeldaEmpty(1));
                gridServiceList.addCell(serviceItems.size() > 2 ? pdf.loadItemsRV(serviceItems.get(2), 7) : pdf.newCeldaEmpty(1));
                gridServiceList.addCell(serviceItems.size() > 3 ? pdf.loadItemsRV(serviceItems.get(3), 7) : pdf.newCeldaEmpty(1));

                // Row two is three empty cells followed by service 4, so that item sits in the
                // rightmost column.
                gridServiceList.addCell(pdf.newCeldaEmpty(1));
                gridServiceList.addCell(pdf.newCeldaEmpty(1));
                gridServiceList.addCell(pdf.newCeldaEmpty(1));

                // Row three holds services 5 to 8 and uses 6 instead of 7 as the second argument
                // to loadItemsRV. Services at index 9 or higher are not printed.
                gridServiceList.addCell(serviceItems.size() > 4 ? pdf.loadItemsRV(serviceItems.get(4), 7) : pdf.newCeldaEmpty(1));
                gridServiceList.addCell(serviceItems.size() > 5 ? pdf.loadItemsRV(serviceItems.get(5), 6) : pdf.newCeldaEmpty(1));
                gridServiceList.addCell(serviceItems.size() > 6 ? pdf.loadItemsRV(serviceItems.get(6), 6) : pdf.newCeldaEmpty(1));
                gridServiceList.addCell(serviceItems.size() > 7 ? pdf.loadItemsRV(serviceItems.get(7), 6) : pdf.newCeldaEmpty(1));
                gridServiceList.addCell(serviceItems.size() > 8 ? pdf.loadItemsRV(serviceItems.get(8), 6) : pdf.newCeldaEmpty(1));

                mDocumentPDF.add(gridServiceList);
            }

            // car image
            Image car = pdf.image_checked(R.drawable.car);
            car.setAbsolutePosition(150, 300);
            car.setWidthPercentage(10);
            car.scalePercent(35f);

            mDocumentPDF.add(car);

            // signatures table
            PdfPTable gridSignature = new PdfPTable(1);
            gridSignature.setHorizontalAlignment(Element.ALIGN_LEFT);
            gridSignature.setWidthPercentage(100);
            // All four signature rows share this one try block. If anything fails, such as a null
            // userSignature or a null client photo path making trim() throw, the rows added so far
            // stay in place and the PDF is still finished.
            try {
                // signature consultant
                gridSignature.addCell(pdf.newCelda8(R.string.consultants_signature, 1, Element.ALIGN_LEFT, pdf.BASE_GRAY_DARK));
                gridSignature.addCell(pdf.image_logo(ApiConstant.URL_GET_SIGNATURE_200 + userSignature.getPath_signature().trim(), 1, pdf.BASE_GRAY_LIGHT, context));

                // spacer
                gridSignature.addCell(pdf.newCelda8("", 1, Element.ALIGN_LEFT, pdf.BASE_GRAY_LIGHT));

                // signature client
                gridSignature.addCell(pdf.newCelda8(R.string.client_signature, 1, Element.ALIGN_LEFT, pdf.BASE_GRAY_DARK));
                String path = order.getClient_signature_photo().trim();
                // Every "signature/" in the path becomes "signature/100/". For example,
                // "x/signature/a.png" turns into "x/signature/100/a.png".
                path = path.replace("signature/", "signature/100/");
                gridSignature.addCell(pdf.image_logo(path.trim(), 1, pdf.BASE_GRAY_LIGHT, context));

            } catch (Exception ex) {
            }

            // table damage logo
            PdfPTable gridCarOrder = new PdfPTable(1);
            // One-column table stacking the top-view car drawing above its caption; it becomes the
            // middle cell of the damage row.
            gridCarOrder.setHorizontalAlignment(Element.ALIGN_LEFT);
            gridCarOrder.setWidthPercentage(100);

            gridCarOrder.addCell(pdf.image_drawable(R.drawable.bmw_ceiling, 1, pdf.BASE_GRAY_LIGHT));
            gridCarOrder.addCell(pdf.newCelda8(R.string.check_the_damages_here, 1, Element.ALIGN_CENTER));

            // data
            PdfPTable gridDamage = new PdfPTable(1);
            gridDamage.setHorizontalAlignment(Element.ALIGN_LEFT);
            gridDamage.setWidthPercentage(100);

            // The headings for damages and fault-light messages have no border. Each one is
            // followed by the matching free-text value from the order.
            PdfPCell cell = pdf.newCelda(R.string.prompt_damages_to_repair, 1, pdf.BASE_GRAY_DARK, pdf.helveticaBold_8);
            cell.setBorder(Rectangle.NO_BORDER);
            gridDamage.addCell(cell);
            gridDamage.addCell(pdf.newCelda8(order.getDamages(), 1, Element.ALIGN_LEFT));

            cell = pdf.newCelda(R.string.messages_fault_lights, 1, pdf.BASE_GRAY_DARK, pdf.helveticaBold_8);
            cell.setBorder(Rectangle.NO_BORDER);
            gridDamage.addCell(cell);

            gridDamage.addCell(pdf.newCelda8(order.getMessage(), 1, Element.ALIGN_LEFT));

            // The 56 columns are split as damages 24 + gap 1 + car drawing 22 + gap 1 + signatures
            // 8 = 56. The damage and drawing cells get a light gray background with no border, and
            // the one-column empty cells act as spacers.
            PdfPTable gridDamageData = new PdfPTable(56);
            gridDamageData.setHorizontalAlignment(Element.ALIGN_LEFT);
            gridDamageData.setWidthPercentage(100);

            cell = new PdfPCell(gridDamage);
            cell.setColspan(24);
            cell.setBackgroundColor(pdf.BASE_GRAY_LIGHT);
            cell.setBorderWidth(0);
            gridDamageData.addCell(cell);

            gridDamageData.addCell(pdf.newCeldaEmpty(1));

            cell = new PdfPCell(gridCarOrder);
            cell.setColspan(22);
            cell.setBackgroundColor(pdf.BASE_GRAY_LIGHT);
            cell.setBorderWidth(0);
            gridDamageData.addCell(cell);

            gridDamageData.addCell(pdf.newCeldaEmpty(1));

            cell = new PdfPCell(gridSignature);
            cell.setColspan(8);
            cell.setBorderWidth(0);
            gridDamageData.addCell(cell);

            mDocumentPDF.add(gridDamageData);

            // The QR tracking block is added only when the user has the "show_qr_tracking"
            // permission. The vehicle type then chooses which "check status online" caption is
            // used.
            if (PermissionUser.isPermission("show_qr_tracking")) {
                switch (vehicleType) {
                    case 1:
                    case 3:
                        getHash_key(mDocumentPDF, R.string.check_status_vehicle_online);
                        break;
                    case 2:
                    case 4:
                        getHash_key(mDocumentPDF, R.string.check_status_bike_online);
                        break;
                    case 5:
                    case 6:
                        getHash_key(mDocumentPDF, R.string.check_status_motorcycle_online);
                        break;
                }
            }

            // ** close and notify.
            mDocumentPDF.close();
            // The listener is called only after close() has flushed the file to disk. Like every
            // listener call in this method, it runs on the background thread, not the UI thread.
            listener.getReviewSuccess(order);

        } catch (FileNotFoundException ex) {
            // A FileNotFoundException from opening the output file stream is reported as a
            // permission problem, not as a general failure.
            ex.printStackTrace();
            listener.getOrderListenerPermissionDenied();
        } catch (Exception ex) {
            // Every other exception ends up here, including DocumentException from getHash_key,
            // null values met in vehicleDetail, and errors thrown by getReviewSuccess itself.
            listener.getReviewFail();
            ex.printStackTrace();
        }
        // The return value is null, and onPostExecute is not overridden to use it.
        return null;
    }

    /**
     * Builds the tracking URL by appending the order's hash key to the diagnostic base URL. That
     * one URL serves as the link target for a blue uppercase anchor and as the content of the
     * generated QR code, so both lead to the same page.
     */
    private void getHash_key(Document Doc, int id) throws DocumentException {
        String path = ApiConstant.URL_GET_DIAGNOSTIC_CLIENT + order.getHash_key();

        // The paragraph starts with an empty phrase in the link font before the anchor is added.
        // Any DocumentException from Doc.add goes up to doInBackground.
        Paragraph p1 = new Paragraph();
        p1.add(new Phrase("", pdf.helveticaBlue_12));
        Anchor anchor = new Anchor(pdf.getTextView(id).toUpperCase(), pdf.helveticaBlue_12);
        anchor.setReference(path);
        anchor.setFont(pdf.helveticaBlue_12);

        p1.add(anchor);
        Doc.add(p1);

        // The 5 columns are split as static drawable 1 + generated QR 1 + message 3 = 5, so the
        // table forms one full row.
        PdfPTable gridQR = new PdfPTable(5);
        gridQR.setHorizontalAlignment(Element.ALIGN_LEFT);
        gridQR.setWidthPercentage(100);

        gridQR.addCell(pdf.image_drawable(R.drawable.talleralpha_qr, 1));

        gridQR.addCell(pdf.image_qr(new GenerateQR(), 1, pdf.BASE_TRANSPARENT, path, context));
        gridQR.addCell(pdf.newCelda8(R.string.message_qr, 3, Element.ALIGN_LEFT));

        Doc.add(gridQR);

        Doc.add(new LineSeparator(0.5f, 100, pdf.BASE_BLUE, Element.ALIGN_LEFT, -5));
        // The footer message is formatted with the name from Config.getCompany(), not from the
        // company passed to the constructor.
        Doc.add(new Paragraph(String.format(pdf.getTextView(R.string.ds_message_footer), Config.getCompany().getName()), pdf.helvetica_8));
    }


    /**
     * Adds the car/motorcycle detail rows to a 6-column grid, two pairs of label 1 + value 2 per
     * row. When module 3 is off, the trailing empty cell keeps the last row filled instead of the
     * color code pair.
     */
    private void vehicleDetail(PdfPTable grid) {
        // There are eleven label(1)+value(2) pairs, making 33 cells, or 5½ rows of a 6-column
        // grid. The closing color-code pair or empty 3-wide cell brings the total to 36, which is
        // exactly 6 rows.
        grid.addCell(pdf.newCelda8(R.string.year_vehicle, 1, Element.ALIGN_LEFT));
        grid.addCell(pdf.newCeldaBorderBottom(String.valueOf(vehicle.getYear()), 2, Element.ALIGN_LEFT));

        grid.addCell(pdf.newCelda8(R.string.plaque, 1, Element.ALIGN_LEFT));
        grid.addCell(pdf.newCeldaBorderBottom(vehicle.getPlaque(), 2, Element.ALIGN_LEFT));

        grid.addCell(pdf.newCelda8(R.string.color, 1, Element.ALIGN_LEFT));
        grid.addCell(pdf.getColorVehicle(2, vehicle.getColor(), pdf.helvetica_8));

        // Only the label changes between miles and kilometers; the value printed is always
        // order.getKilometers(), shown through NUMBER_FORMAT.
        grid.addCell(pdf.newCelda8(order.is_miles() ? R.string.miles_pdf : R.string.kilometers, 1, Element.ALIGN_LEFT));
        grid.addCell(pdf.newCeldaBorderBottom(PatternFormatUtility.NUMBER_FORMAT(order.getKilometers()), 2, Element.ALIGN_LEFT));

        grid.addCell(pdf.newCelda8(R.string.fuel_quantity_pdf, 1, Element.ALIGN_LEFT));
        grid.addCell(pdf.newCeldaBorderBottom(order.getFuel() + "%", 2, Element.ALIGN_LEFT));

        grid.addCell(pdf.newCelda8(R.string.prompt_model, 1, Element.ALIGN_LEFT));
        grid.addCell(pdf.newCeldaBorderBottom(vehicle.getModel_name(), 2, Element.ALIGN_LEFT));

        grid.addCell(pdf.newCelda8(R.string.fuel_type_pdf, 1, Element.ALIGN_LEFT));
        // getVehicle_fuel() and getVehicle_transmission() (below) are dereferenced directly. If
        // either returns null, the exception leaves vehicleDetail and doInBackground reports it
        // through getReviewFail.
        grid.addCell(pdf.newCeldaBorderBottom(vehicle.getVehicle_fuel().getName(), 2, Element.ALIGN_LEFT));

        grid.addCell(pdf.newCelda8(R.string.brand, 1, Element.ALIGN_LEFT));
        grid.addCell(pdf.newCeldaBorderBottom(order.getBrand(), 2, Element.ALIGN_LEFT));

        grid.addCell(pdf.newCelda8(R.string.style, 1, Element.ALIGN_LEFT));
        grid.addCell(pdf.newCeldaBorderBottom(vehicle.getStyle_name(), 2, Element.ALIGN_LEFT));

        grid.addCell(pdf.newCelda8(R.string.trasmission_pdf, 1, Element.ALIGN_LEFT));
        grid.addCell(pdf.newCeldaBorderBottom(vehicle.getVehicle_transmission().getName(), 2, Element.ALIGN_LEFT));

        grid.addCell(pdf.newCelda8(R.string.chassis_number_pdf, 1, Element.ALIGN_LEFT));
        grid.addCell(pdf.newCeldaBorderBottom(vehicle.getChassis(), 2, Element.ALIGN_LEFT));

        if (GlobalContext.getInstance().getCompany().isModule(3)) {
            grid.addCell(pdf.newCelda8(R.string.color_code, 1, Element.ALIGN_LEFT));
            grid.addCell(pdf.newCeldaBorderBottom(vehicle.getCode_color(), 2, Element.ALIGN_LEFT));
        } else {
            grid.addCell(pdf.newCeldaEmpty(3));
        }
    }

    /**
     * Scans the whole list and keeps overwriting the result, so with duplicate ids the last
     * matching Service wins. With no match or a null list it returns a new empty Service, so the
     * result is never null.
     */
    public Service getService(ArrayList<Service> services, int id) {
        Service object = new Service();
        if (services != null) {
            for (Service s : services) {
                if (s.getId() == id) {
                    object = s;
                }
            }
            return object;
        }
        return object;
    }

    /**
     * Page event that writes the given text, centered and in 7 pt italic, near the bottom of each
     * page as it ends.
     */
    class PdfFooter extends PdfPageEventHelper {
        String footer_text;

        //Footer font style.
        Font ffont = new Font(Font.FontFamily.UNDEFINED, 7, Font.ITALIC);

        public PdfFooter(String footer_text) {
            this.footer_text = footer_text;
        }

        @Override
        public void onEndPage(PdfWriter writer, Document document) {
            // x is the center of the text area: (right − left) / 2 + leftMargin. On A4 (595 pt
            // wide) with 36 pt margins this is (559 − 36) / 2 + 36 = 297.5, which is the page
            // center. y is 10 pt below the bottom margin line.
            ColumnText.showTextAligned(writer.getDirectContent(),
                    Element.ALIGN_CENTER, new Phrase(footer_text, ffont),
                    (document.right() - document.left()) / 2 + document.leftMargin(),
                    document.bottom() - 10, 0);

        }
    }

    /**
     * Callbacks fired from doInBackground on the worker thread, so implementations that update
     * views must switch to the main thread themselves.
     */
    public interface OnOrdeReview {
        void getReviewSuccess(RepairOrder order);

        void getReviewFail();

        void getOrderListenerPermissionDenied();
    }

}
