/*
 * Builds a PDF report of a vehicle review on a background thread and reports the outcome through
 * callbacks on a listener. The constructor captures the review, its vehicle and client, and
 * whether prices may be shown. The company is read from the shared GlobalContext. doInBackground
 * runs createPDF, which writes an A4 document to "review.pdf" in order: company header, client
 * details, vehicle details (via vehicleDetail), a vehicle drawing, the status legend, the service
 * tables and observations. A PdfFooter page event stamps the review number at the foot of each
 * page, and success, an unopenable file or any other exception each trigger a different listener
 * method.
 */
package com.teltevo.talleralpha.asyncTask.pdf.review;

import android.content.Context;
import android.os.AsyncTask;

import com.teltevo.talleralpha.R;
import com.teltevo.talleralpha.application.GlobalContext;
import com.teltevo.talleralpha.callback.review.OnCreateReviewPDF;
import com.teltevo.talleralpha.config.ApiConstant;
import com.teltevo.talleralpha.model.Vehicle.Vehicle;
import com.teltevo.talleralpha.model.client.Client;
import com.teltevo.talleralpha.model.company.Company;
import com.teltevo.talleralpha.model.review.Review;
import com.teltevo.talleralpha.model.review.ReviewService;
import com.teltevo.talleralpha.model.review.ReviewServiceItem;
import com.teltevo.talleralpha.model.service.Service;
import com.teltevo.talleralpha.utility.FileUtility;
import com.teltevo.talleralpha.utility.PDF_HelperUtility;
import com.teltevo.talleralpha.utility.PatternFormatUtility;
import com.teltevo.talleralpha.utility.PermissionUser;
import com.teltevo.talleralpha.utility.Utility;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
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
 * Raw AsyncTask whose parameters and result are unused. All listener callbacks are made from
 * inside doInBackground, so they run on the background thread, not the UI thread.
 */
public class CreateReviewHO_PDF_Task extends AsyncTask {

    private OnCreateReviewPDF listener;
    private PDF_HelperUtility pdf;
    /**
     * Field initializers run before the constructor body, so the company is the one held by
     * GlobalContext when the task object is created, not when it executes.
     */
    private Company company = GlobalContext.getInstance().getCompany();
    private Review review;
    private Vehicle vehicle;
    private Client client;
    /**
     * Fixed at construction from the "seepricespdf" permission and passed to pdf.loadItemsRV_VIVAS
     * for every service block, so a permission change after creation does not affect this task.
     */
    private Boolean seePrices;

    private Context context;

    /**
     * The review must be non-null because its vehicle and client are read here; createPDF and
     * vehicleDetail later dereference vehicle and client without null checks.
     */
    public CreateReviewHO_PDF_Task(Review review, OnCreateReviewPDF onOrderCreateReviewPDF, Context context) {
        this.listener = onOrderCreateReviewPDF;
        this.pdf = new PDF_HelperUtility();

        this.review = review;
        this.vehicle = review.getVehicle();
        this.client = review.getClient();
        this.seePrices = PermissionUser.isPermission("seepricespdf");
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        // createPDF catches every Exception itself and reports through the listener, so this
        // method always returns null and the task never fails through AsyncTask.
        createPDF();
        return null;
    }

    private void createPDF() {

        try {
            //Create document
            Document document = new Document(PageSize.A4);
            //Get path

            File pathFile = FileUtility.newFile("review.pdf");

            // The writer must be bound to the document before document.open(). If the output file
            // cannot be opened, the FileOutputStream constructor throws FileNotFoundException,
            // which the first catch turns into onOrderListenerPermissionDenied.
            PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(pathFile));
            document.open();
            // The footer is registered right after open, and onEndPage fires as each page ends, so
            // the review-number text reaches each page of the report.
            writer.setPageEvent(new PdfFooter(pdf.getTextView(R.string.review_number, String.valueOf(review.getReview_number()))));

            /** Header */

            /*Inserting Table in PDF*/
            PdfPTable headerTable = new PdfPTable(5);
            headerTable.setHorizontalAlignment(Element.ALIGN_LEFT);
            headerTable.setWidthPercentage(100f);
            /*--Logo image--*/
            PdfPCell imageCell = pdf.image_logo(ApiConstant.URL_COMPANY_LOGO_250 + company.getPhoto_url(), 1, pdf.BASE_TRANSPARENT, context);
            // The logo cell has no right border so that it joins the company block next to it, and
            // together the three header cells form one blue-framed box.
            imageCell.setBorderWidthBottom(1);
            imageCell.setBorderWidthTop(1);
            imageCell.setBorderWidthLeft(1);
            imageCell.setBorderWidthRight(0);
            headerTable.addCell(imageCell);

            PdfPTable tableDatosEmpresa = new PdfPTable(1);
            tableDatosEmpresa.setHorizontalAlignment(Element.ALIGN_CENTER);
            tableDatosEmpresa.setWidthPercentage(100f);

            /*--Company Name--*/
            tableDatosEmpresa.addCell(pdf.newCelda(company.getName(), 1, Element.ALIGN_CENTER, pdf.helveticaBold_8));

            /*--Company Juridical Code--*/

            tableDatosEmpresa.addCell(pdf.newCelda8(GlobalContext.getInstance().getSetting().getLbl_ced_juridical() + " " + company.getCed_juridical(), 1, Element.ALIGN_CENTER));
            /*--Company Phones--*/
            String phones = Utility.IS_EMPTY_OR_NULL(company.getSecond_phone()) ? "" : "|";

            phones = String.format(" %s  %s  %s", company.getMain_phone(), phones, Utility.IS_EMPTY_OR_NULL(company.getSecond_phone()) ? "" : company.getSecond_phone());
            tableDatosEmpresa.addCell(pdf.newCelda8(R.string.company_phone, phones, Element.ALIGN_CENTER));

            /*--Company Cell Phone--*/
            if(!Utility.IS_EMPTY_OR_NULL(company.getCell_phone()))
                tableDatosEmpresa.addCell(pdf.newCelda8(R.string.cell_phone_pdf_long, company.getCell_phone(), Element.ALIGN_CENTER));

            /*--Company Web--*/
            if (!Utility.IS_EMPTY_OR_NULL(company.getWebsite()) )
                tableDatosEmpresa.addCell(pdf.newCelda8(R.string.company_web, company.getWebsite(), 1, Element.ALIGN_CENTER));

            /*--Company Email--*/
            if (!Utility.IS_EMPTY_OR_NULL(company.getEmail()) ) {
                tableDatosEmpresa.addCell(pdf.newCelda8(R.string.company_email, ": " + company.getEmail(), 1, Element.ALIGN_CENTER));
            }

            /*--Company Address--*/
            tableDatosEmpresa.addCell(pdf.newCelda8(R.string.address_company, company.getAddress(), Element.ALIGN_CENTER));

            /*--Company Legend--*/
            if( !Utility.IS_EMPTY_OR_NULL(company.getInvoice_legend()))
                tableDatosEmpresa.addCell(pdf.newCeldaBold_10(R.string.our_slogan, ": " + company.getInvoice_legend(), 1, Element.ALIGN_CENTER));

            // The company lines are built as a nested one-column table and wrapped in a single
            // cell spanning three columns. Only its top and bottom borders are drawn, to continue
            // the frame between the logo and the details block.
            PdfPCell companyCell = new PdfPCell(tableDatosEmpresa);
            companyCell.setColspan(3);
            companyCell.setBorderWidthBottom(1);
            companyCell.setBorderWidthTop(1);
            companyCell.setBorderWidthLeft(0);
            companyCell.setBorderWidthRight(0);
            companyCell.setBorderColor(pdf.BASE_BLUE);
            companyCell.setHorizontalAlignment(Element.ALIGN_CENTER);


            headerTable.addCell(companyCell);
            /*-- End Company --*/

            PdfPTable tablaDetalles = new PdfPTable(1);
            tablaDetalles.setHorizontalAlignment(Element.ALIGN_CENTER);
            tablaDetalles.setWidthPercentage(100f);

            /*--Title Review:--*/
            tablaDetalles.addCell(pdf.newCelda(pdf.getTextView(R.string.review).toUpperCase(), 1, Element.ALIGN_RIGHT, pdf.helveticaBold_6));

            /*--Plaque:--*/
            tablaDetalles.addCell(pdf.newCelda(R.string.plaque_vehicle, vehicle.getPlaque(), 1, Element.ALIGN_RIGHT, pdf.helveticaRedBold_6));

            /*--Review Number:--*/
            tablaDetalles.addCell(pdf.newCelda(pdf.getTextView(R.string.review_number).toUpperCase(), 1, Element.ALIGN_RIGHT, pdf.helveticaBold_6));

            tablaDetalles.addCell(pdf.newCelda(R.string.number, String.valueOf(review.getReview_number()), 1, Element.ALIGN_RIGHT, pdf.helveticaRedBold_6));
            /*Fecha*/

            tablaDetalles.addCell(pdf.newCelda(R.string.date, PatternFormatUtility.GET_DATE_FORMAT(review.getCreated_at()), 1, Element.ALIGN_RIGHT, pdf.helveticaBold_6));

            /*Hora*/

            tablaDetalles.addCell(pdf.newCelda(R.string.time, PatternFormatUtility.GET_DATE_FORMAT_TIME_12(review.getCreated_at()), 1, Element.ALIGN_RIGHT, pdf.helveticaBold_6));

            // The details block draws the right border that closes the header frame opened by the
            // logo cell.
            PdfPCell detallesCell = new PdfPCell(tablaDetalles);
            detallesCell.setBorderWidthBottom(1);
            detallesCell.setBorderWidthTop(1);
            detallesCell.setBorderWidthLeft(0);
            detallesCell.setBorderWidthRight(1);

            detallesCell.setColspan(2);
            detallesCell.setBorderColor(pdf.BASE_BLUE);
            detallesCell.setHorizontalAlignment(Element.ALIGN_CENTER);

            headerTable.addCell(detallesCell);


            document.add(headerTable);


            //--CLIENT-DETAILS--
            PdfPTable tableCliente = new PdfPTable(9);

            tableCliente.setHorizontalAlignment(Element.ALIGN_LEFT);
            tableCliente.setWidthPercentage(100f);

            /*--Title Name Client-Details--*/
            tableCliente.addCell(pdf.newCelda(R.string.prompt_client, 12, pdf.BASE_BLUE, pdf.helveticaBoldWhite_8));

            /*--Name client:--*/
            tableCliente.addCell(pdf.newCelda8(R.string.name_pdf, 1, Element.ALIGN_LEFT));

            // Each client field is a label cell of span 1 followed by an underlined value cell of
            // span 2, so the three fields (name, WhatsApp number, email) fill one row of nine
            // columns.
            tableCliente.addCell(pdf.newCeldaBorderBottom(client.getName(), 2, Element.ALIGN_LEFT, pdf.helvetica_8));

            /*-- cell Phone client*/
            tableCliente.addCell(pdf.newCelda8(R.string.cell_phone_pdf_long, 1, Element.ALIGN_LEFT));

            tableCliente.addCell(pdf.newCeldaBorderBottom(client.getWhatsapp_number(), 2, Element.ALIGN_LEFT, pdf.helvetica_8));

            /*--Email client:--*/
            tableCliente.addCell(pdf.newCelda8(R.string.email, 1, Element.ALIGN_LEFT));

            tableCliente.addCell(pdf.newCeldaBorderBottom(client.getEmail(), 2, Element.ALIGN_LEFT, pdf.helvetica_8));

            document.add(tableCliente);
            /*-- End Client--*/


            int tipoCod = 1;
            /*---******************************************************* Bicicleta & Otros */
            PdfPTable tablaVehiculo;
            switch (tipoCod) {

                case 2:
                case 4:
                    //Bicicleta
                    tablaVehiculo = new PdfPTable(9);

                    tablaVehiculo.setHorizontalAlignment(Element.ALIGN_LEFT);
                    tablaVehiculo.setWidthPercentage(100f);

                    // In the bicycle branch the row is filled directly rather than through
                    // vehicleDetail: brand 1+2, model 1+2, plus an empty filler of span 3, which
                    // completes the nine columns.
                    tablaVehiculo.addCell(pdf.newCelda(R.string.details_bicycle, 9, pdf.BASE_BLUE, pdf.helveticaBoldWhite_8));

                    tablaVehiculo.addCell(pdf.newCelda8(R.string.brand, 1, Element.ALIGN_LEFT));

                    tablaVehiculo.addCell(pdf.newCeldaBorderBottom(vehicle.getBrand_name(), 2, Element.ALIGN_LEFT, pdf.helvetica_8));

                    tablaVehiculo.addCell(pdf.newCelda8(R.string.model, 1, Element.ALIGN_LEFT));

                    tablaVehiculo.addCell(pdf.newCeldaBorderBottom(vehicle.getModel_name(), 2, Element.ALIGN_LEFT, pdf.helvetica_8));

                    tablaVehiculo.addCell(pdf.newCeldaEmpty(3));

                    document.add(tablaVehiculo);
                    break;
                case 5:
                case 6:
                    //Moto
                    tablaVehiculo = new PdfPTable(9);
                    tablaVehiculo.setHorizontalAlignment(Element.ALIGN_LEFT);
                    tablaVehiculo.setWidthPercentage(100f);

                    tablaVehiculo.addCell(pdf.newCelda(R.string.details_motorcycle, 9, pdf.BASE_BLUE, pdf.helveticaBoldWhite_8));

                    // vehicleDetail appends the detail rows to this table and adds it to the
                    // document itself, so the title cell must already be in the table.
                    vehicleDetail(document, tablaVehiculo);
                    break;
                case 1:
                case 3:
                    //Carro
                     tablaVehiculo = new PdfPTable(9);

                    tablaVehiculo.setHorizontalAlignment(Element.ALIGN_LEFT);
                    tablaVehiculo.setWidthPercentage(100f);


                    tablaVehiculo.addCell(pdf.newCelda(R.string.car_details, 9, pdf.BASE_BLUE, pdf.helveticaBoldWhite_8));
                    vehicleDetail(document, tablaVehiculo);
                    break;
            }

            // The vehicle drawing is placed at the absolute point (150, 290) from the page's
            // lower-left corner, not in the flowing layout, and scalePercent(35) shrinks it to 35%
            // of its natural size.
            switch (tipoCod) {
                case 2:
                case 4: {
                    //Bicicleta
                    Image image = pdf.image_checked(R.drawable.bike);
                    image.setAbsolutePosition(150, 290);
                    image.setWidthPercentage(10);
                    image.scalePercent(35);
                    document.add(image);

                    break;
                }
                case 5:
                case 6: {
                    Image image = pdf.image_checked(R.drawable.moto_review);
                    image.setAbsolutePosition(150, 290);
                    image.setWidthPercentage(10);
                    image.scalePercent(35);
                    document.add(image);

                }
                // The break sits after the block's closing brace, which still ends this case the
                // same way as the break inside the bicycle block.
                break;
                case 1:
                case 3: {
                    //Carro
                    Image image = pdf.image_checked(R.drawable.car);
                    image.setAbsolutePosition(150, 290);
                    image.setWidthPercentage(10);
                    image.scalePercent(35);
                    document.add(image);
                }
                break;
            }


            /*-- All Icon Status Vehicle */
            PdfPTable statusVehiculo = new PdfPTable(40);
            statusVehiculo.setHorizontalAlignment(Element.ALIGN_LEFT);
            statusVehiculo.setWidthPercentage(100f);

            /*--Title--*/
            statusVehiculo.addCell(pdf.newCelda(R.string.status_review, 40, pdf.BASE_BLUE, pdf.helveticaBoldWhite_8));

            statusVehiculo.addCell(pdf.image_drawable(R.drawable.ic_check_green, 2));
            statusVehiculo.addCell(pdf.newCelda8(R.string.does_not_require_attention_pdf, 5, Element.ALIGN_LEFT));
            statusVehiculo.addCell(pdf.newCeldaEmpty(3));

            statusVehiculo.addCell(pdf.image_drawable(R.drawable.ic_check_orange, 2));
            statusVehiculo.addCell(pdf.newCelda8(R.string.future_attention_pdf, 5, Element.ALIGN_LEFT));
            statusVehiculo.addCell(pdf.newCeldaEmpty(3));

            statusVehiculo.addCell(pdf.image_drawable(R.drawable.ic_check_red, 2));
            statusVehiculo.addCell(pdf.newCelda8(R.string.inmediate_attention_pdf, 5, Element.ALIGN_LEFT));
            statusVehiculo.addCell(pdf.newCeldaEmpty(3));

            statusVehiculo.addCell(pdf.image_drawable(R.drawable.ic_check_blue, 2));
            statusVehiculo.addCell(pdf.newCelda8(R.string.does_not_have, 5, Element.ALIGN_LEFT));
            statusVehiculo.addCell(pdf.newCeldaEmpty(3));


            // The optional package name is a full-width (span 40) banner row under the legend and
            // is omitted when empty or null.
            if(!Utility.IS_EMPTY_OR_NULL(review.getReview_package()))
                statusVehiculo.addCell(pdf.newCelda(review.getReview_package(), 40, pdf.BASE_BLUE, pdf.helveticaBoldWhite_8));


            document.add(statusVehiculo);


            // A 0.5-point blue rule across 100% of the width, with zero vertical offset; the blank
            // paragraph after it adds space before the services.
            LineSeparator line = new LineSeparator(0.5f, 100, pdf.BASE_BLUE, Element.ALIGN_LEFT, 0);
            document.add(line);

            document.add(new Paragraph(" "));
            PdfPTable tableServices = new PdfPTable(2);
            tableServices.setHorizontalAlignment(Element.ALIGN_LEFT);
            tableServices.setWidthPercentage(100f);

            /*-- Recorremos los servicios*/
            if (review.getServices() != null) {

                // set values iva from pricebase
                for (ReviewService service : review.getServices()) {

                    // This first pass sets price_iva on every item before any table is drawn,
                    // using each item's tax list, base price and apply_iva flag, so the rendered
                    // blocks can read the tax-inclusive price.
                    if (service.getService_item() != null)
                        for (ReviewServiceItem item : service.getService_item()) {
                            item.setPrice_iva(Utility.CALCULATE_PRICE_IVA(item.getTax_list(), item.getPrice(), item.isApply_iva()));
                        }
                }
                //--

                int servicesCount = 0;
                for (ReviewService service : review.getServices()) {

                    // Only services with at least one item produce a cell. servicesCount counts
                    // those cells, not all services, so empty services do not disturb the
                    // two-per-row layout.
                    if (service.getService_item() != null && service.getService_item().size() > 0) {
                        tableServices.addCell(pdf.loadItemsRV_VIVAS(service, 7, seePrices));
                        servicesCount += 1;
                    }
                }

                // pad the two-column table when the count is odd
                if (servicesCount % 2 != 0)
                    tableServices.addCell(pdf.newCeldaEmpty(1));

                document.add(tableServices);

            }
            //---OBSERVACIONES----

                if(!Utility.IS_EMPTY_OR_NULL(review.getObservation())) {

                    document.add(new Paragraph(" "));

                    PdfPTable tblObservation = new PdfPTable(1);

                    tblObservation.setHorizontalAlignment(Element.ALIGN_LEFT);
                    tblObservation.setWidthPercentage(100f);

                    tblObservation.addCell(pdf.newCeldaBorder_8(R.string.observation, "\n" + review.getObservation()));

                    document.add(tblObservation);
                }

            // Closing writes out the finished file, and the success callback comes only after
            // that, so listeners see a complete PDF.
            document.close();

            listener.onReviewSuccess(review);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            listener.onOrderListenerPermissionDenied();
        } catch (Exception e) {
            listener.onReviewFail();
            e.printStackTrace();
        }

    }

    /**
     * Appends seven label/value pairs (year, plaque, chassis, brand, model, fuel, distance), three
     * columns each, giving 21 cells, plus an empty span of 6 to reach 27, exactly three rows of
     * nine. It then adds the table to the document, so the caller must not add it again.
     */
    private void vehicleDetail(Document document, PdfPTable tableCar) throws DocumentException {

        /*-----------Year*/
        tableCar.addCell(pdf.newCelda8(R.string.year_vehicle, 1, Element.ALIGN_LEFT));

        // The conditional yields either "" or the boxed year, and String.valueOf turns it into
        // text, so a year of 0 prints blank and 2015 prints "2015".
        tableCar.addCell(pdf.newCeldaBorderBottom(String.valueOf(vehicle.getYear()==0?"":vehicle.getYear()), 2, Element.ALIGN_LEFT, pdf.helvetica_8));

        /*-----------Plaque*/
        tableCar.addCell(pdf.newCelda8(R.string.plaque, 1, Element.ALIGN_LEFT));

        tableCar.addCell(pdf.newCeldaBorderBottom(vehicle.getPlaque(), 2, Element.ALIGN_LEFT, pdf.helvetica_8));

        /*-----------Chassis*/
        tableCar.addCell(pdf.newCelda8(R.string.chassis_pdf, 1, Element.ALIGN_LEFT));

        tableCar.addCell(pdf.newCeldaBorderBottom(vehicle.getChassis(), 2, Element.ALIGN_LEFT, pdf.helvetica_8));

        /*-----------Brand*/
        tableCar.addCell(pdf.newCelda8(R.string.brand, 1, Element.ALIGN_LEFT));

        tableCar.addCell(pdf.newCeldaBorderBottom(vehicle.getBrand_name(), 2, Element.ALIGN_LEFT, pdf.helvetica_8));

        /*-----------Model*/
        tableCar.addCell(pdf.newCelda8(R.string.model, 1, Element.ALIGN_LEFT));

        tableCar.addCell(pdf.newCeldaBorderBottom(vehicle.getModel_name(), 2, Element.ALIGN_LEFT, pdf.helvetica_8));

        //----Fuel

        tableCar.addCell(pdf.newCelda8(R.string.short_fuel_quantity_pdf, 1, Element.ALIGN_LEFT));

        // The fuel level is printed as-is with a percent sign, so 75 becomes "75%".
        tableCar.addCell(pdf.newCeldaBorderBottom(review.getFuel_level() + "%", 2, Element.ALIGN_LEFT, pdf.helvetica_8));

        //----Kilometers

        tableCar.addCell(pdf.newCelda8(review.is_miles()? R.string.miles_pdf: R.string.kilometers, 1, Element.ALIGN_LEFT));

        tableCar.addCell(pdf.newCeldaBorderBottom(PatternFormatUtility.NUMBER_FORMAT(review.getKilometers()), 2, Element.ALIGN_LEFT));

        tableCar.addCell(pdf.newCeldaEmpty(6));
        document.add(tableCar);
    }


    /**
     * Non-static inner class, so each footer instance keeps a reference to the enclosing task.
     */
    class PdfFooter extends PdfPageEventHelper {

        String footer_text;

        /**
         * 7-point italic with an undefined family, so iText uses its default font.
         */
        Font ffont = new Font(Font.FontFamily.UNDEFINED, 7, Font.ITALIC);

        public PdfFooter(String footer_text) {
            this.footer_text = footer_text;
        }

        @Override
        public void onEndPage(PdfWriter writer, Document document) {

            // The x value is half the content width plus the left margin, the centre of the text
            // area. On A4 (595 points wide) with 36-point margins that is (559 − 36) / 2 + 36 =
            // 297.5, and y sits 10 points below the bottom margin line.
            ColumnText.showTextAligned(writer.getDirectContent(),
                    Element.ALIGN_CENTER, new Phrase(footer_text, ffont),
                    (document.right() - document.left()) / 2 + document.leftMargin(),
                    document.bottom() - 10, 0);
        }
    }

    /**
     * Linear scan without a break, so when several entries share the id, the last one wins. A null
     * list or no match returns a fresh empty Service, so the result is never null.
     */
    public Service getService(ArrayList<Service> services, int service_id) {
        Service service = new Service();
        if (services != null) {
            for (Service sr : services) {
                if (sr.getId() == service_id) {
                    service = sr;
                }
            }
        }
        return service;
    }
}
