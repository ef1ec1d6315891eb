/*
 * Builds an A4 review report as a PDF file on an AsyncTask worker thread and reports the outcome
 * through an OnCreateReviewPDF listener. The constructor caches the review with its vehicle and
 * client, and the company is read from GlobalContext when the task is created. doInBackground then
 * runs createPDF, which appends tables top to bottom: company header, client, vehicle details,
 * status legend, service grid, vehicle image, observation and damage diagram. Cells come from one
 * shared PDF_HelperUtility instance, and the nested PdfFooter page event prints the review number
 * on each page. Outcomes go to onReviewSuccess, onOrderListenerPermissionDenied or onReviewFail.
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
import com.teltevo.talleralpha.utility.Utility;
import com.itextpdf.text.Document;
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

public class CreateReview_PDF_Task extends AsyncTask {
    private Review review;
    private OnCreateReviewPDF listener;
    private PDF_HelperUtility pdf;
    /**
     * Read once in the field initializer, so the header shows the company that was global when the
     * task was constructed, not when it runs.
     */
    private Company company = GlobalContext.getInstance().getCompany();
    private Vehicle vehicle;
    private Client client;
    private Context context;


    /**
     * The review must be non-null, since its vehicle and client are pulled out here; later cells
     * read those objects directly when the PDF is built.
     */
    public CreateReview_PDF_Task(Review review, OnCreateReviewPDF listener,Context context) {
        this.listener = listener;
        this.pdf = new PDF_HelperUtility();
        this.review = review;
        this.vehicle = review.getVehicle();
        this.client  = review.getClient();
        this.context = context;
    }

    /**
     * Runs on the AsyncTask worker thread, so every listener callback made from createPDF is
     * invoked off the UI thread; the task returns no result object.
     */
    @Override
    protected Object doInBackground(Object[] objects) {
        createPDF();
        return null;
    }

    /**
     * Create the PDF
     */
    private void createPDF() {
        // Each section is added to the document in the order it should appear, so moving a
        // document.add call moves that block on the page.
        try {
            Document document = new Document(PageSize.A4);
            // The name is fixed, and FileOutputStream truncates an existing file, so each run
            // replaces the previous review.pdf at that location.
            File file = FileUtility.newFile("review.pdf");
            PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(file));
            document.open();
            // Registered after open but before the first page ends, so onEndPage still fires for
            // the first page and the footer appears on every page.
            writer.setPageEvent(new PdfFooter(pdf.getTextView(R.string.review_number, String.valueOf(review.getReview_number()))));

            // Header row: the logo cell, the company block (colspan 3) and the review number block
            // (colspan 2). Only the outer edges get borders, so the three parts read as one framed
            // box.
            PdfPTable headerH = new PdfPTable(5);
            headerH.setHorizontalAlignment(Element.ALIGN_LEFT);
            headerH.setWidthPercentage(100f);

            PdfPCell logo = pdf.image_logo(ApiConstant.URL_COMPANY_LOGO_250 + company.getPhoto_url(), 1,pdf.BASE_TRANSPARENT,context);
            logo.setBorderWidthBottom(1f);
            logo.setBorderWidthTop(1f);
            logo.setBorderWidthLeft(1f);
            logo.setBorderWidthRight(0f);
            headerH.addCell(logo);

            //company info
            PdfPTable companyInfo = new PdfPTable(1);
            companyInfo.setHorizontalAlignment(Element.ALIGN_CENTER);
            companyInfo.setWidthPercentage(100);
            companyInfo.addCell(pdf.newCelda(company.getName(), 1, Element.ALIGN_CENTER, pdf.helveticaBold_8));
            companyInfo.addCell(pdf.newCelda8(GlobalContext.getInstance().getSetting().getLbl_ced_juridical() + " " + company.getCed_juridical(), 1, Element.ALIGN_CENTER));
            // The separator and second phone are added only when a second phone exists: main
            // "2222" alone gives " 2222    ", while with "3333" it gives " 2222  |  3333".
            companyInfo.addCell(pdf.newCelda8(R.string.company_phone, String.format(" %s  %s  %s", company.getMain_phone(), Utility.IS_EMPTY_OR_NULL(company.getSecond_phone()) ? "" : "|", Utility.IS_EMPTY_OR_NULL(company.getSecond_phone()) ? "" : company.getSecond_phone()), Element.ALIGN_CENTER));
            // Cell phone, website, email and slogan rows are optional and only added when
            // non-empty, so the company block grows or shrinks with the data.
            if (!Utility.IS_EMPTY_OR_NULL(company.getCell_phone()))
                companyInfo.addCell(pdf.newCelda8(R.string.cell_phone_pdf_long, company.getCell_phone(), Element.ALIGN_CENTER));

            if (!Utility.IS_EMPTY_OR_NULL(company.getWebsite()))
                companyInfo.addCell(pdf.newCelda8(R.string.company_web, company.getWebsite(), 1, Element.ALIGN_CENTER));

            if (!Utility.IS_EMPTY_OR_NULL(company.getEmail()))
                companyInfo.addCell(pdf.newCelda8(R.string.company_email, ": " + company.getEmail(), 1, Element.ALIGN_CENTER));

            companyInfo.addCell(pdf.newCelda8(R.string.address_company, company.getAddress(), Element.ALIGN_CENTER));

            if (!Utility.IS_EMPTY_OR_NULL(company.getInvoice_legend()))
                companyInfo.addCell(pdf.newCeldaBold_10(R.string.our_slogan, ": " + company.getInvoice_legend(), 1, Element.ALIGN_CENTER));

            PdfPCell c = new PdfPCell(companyInfo);
            c.setColspan(3);
            c.setBorderWidthBottom(1f);
            c.setBorderWidthTop(1f);
            c.setBorderWidthLeft(0f);
            c.setBorderWidthRight(0f);
            c.setBorderColor(pdf.BASE_BLUE);
            c.setHorizontalAlignment(Element.ALIGN_CENTER);
            headerH.addCell(c);


            // Right-aligned block showing the review title, the plate, the review number, and the
            // creation date and 12-hour time of the review.
            PdfPTable numberOrder = new PdfPTable(1);
            numberOrder.setHorizontalAlignment(Element.ALIGN_CENTER);
            numberOrder.setWidthPercentage(100);
            numberOrder.addCell(pdf.newCelda(pdf.getTextView(R.string.review).toUpperCase(), 1, Element.ALIGN_RIGHT, pdf.helveticaBold_6));
            numberOrder.addCell(pdf.newCelda(R.string.plaque_vehicle, vehicle.getPlaque(), 1, Element.ALIGN_RIGHT, pdf.helveticaRedBold_6));
            numberOrder.addCell(pdf.newCelda(pdf.getTextView(R.string.review_number).toUpperCase(), 1, Element.ALIGN_RIGHT, pdf.helveticaBold_6));
            numberOrder.addCell(pdf.newCelda(R.string.number, String.valueOf(review.getReview_number()), 1, Element.ALIGN_RIGHT, pdf.helveticaRedBold_6));
            numberOrder.addCell(pdf.newCelda(R.string.date, PatternFormatUtility.GET_DATE_FORMAT(review.getCreated_at()), 1, Element.ALIGN_RIGHT, pdf.helveticaBold_6));
            numberOrder.addCell(pdf.newCelda(R.string.time, PatternFormatUtility.GET_DATE_FORMAT_TIME_12(review.getCreated_at()), 1, Element.ALIGN_RIGHT, pdf.helveticaBold_6));


            PdfPCell c2 = new PdfPCell(numberOrder);
            c2.setBorderWidthBottom(1f);
            c2.setBorderWidthTop(1f);
            c2.setBorderWidthLeft(0f);
            c2.setBorderWidthRight(1f);
            c2.setColspan(2);
            c2.setBorderColor(pdf.BASE_BLUE);
            c2.setHorizontalAlignment(Element.ALIGN_CENTER);
            headerH.addCell(c2);

            document.add(headerH);

            // Client section: three label/value pairs, each taking one label column plus a
            // two-column underlined value, filling the nine columns in one row.
            PdfPTable client_pdf = new PdfPTable(9);
            client_pdf.setHorizontalAlignment(Element.ALIGN_LEFT);
            client_pdf.setWidthPercentage(100f);
            client_pdf.addCell(pdf.newCelda(R.string.prompt_client, 12, pdf.BASE_BLUE, pdf.helveticaBoldWhite_8));

            client_pdf.addCell(pdf.newCelda8(R.string.name_pdf, 1, Element.ALIGN_LEFT));
            client_pdf.addCell(pdf.newCeldaBorderBottom(client.getName(), 2, Element.ALIGN_LEFT, pdf.helvetica_8));

            client_pdf.addCell(pdf.newCelda8(R.string.cell_phone_pdf_long, 1, Element.ALIGN_LEFT));
            client_pdf.addCell(pdf.newCeldaBorderBottom(client.getWhatsapp_number(), 2, Element.ALIGN_LEFT, pdf.helvetica_8));

            client_pdf.addCell(pdf.newCelda8(R.string.email, 1, Element.ALIGN_LEFT));
            client_pdf.addCell(pdf.newCeldaBorderBottom(client.getEmail(), 2, Element.ALIGN_LEFT, pdf.helvetica_8));


            document.add(client_pdf);

            PdfPTable vehicleInfo = new PdfPTable(9);
            vehicleInfo.setHorizontalAlignment(Element.ALIGN_LEFT);
            vehicleInfo.setWidthPercentage(100f);

            // The branch chosen here sets the section title; the car and motorcycle branches share
            // vehicleDetails, while the bicycle branch adds only brand and model plus a
            // three-column filler to complete the nine-column row.
            switch (1) {
                case 1:
                case 3:
                    vehicleInfo.addCell(pdf.newCelda(R.string.car_details, 9, pdf.BASE_BLUE, pdf.helveticaBoldWhite_8));
                    vehicleDetails(vehicleInfo);
                    break;
                case 2:
                case 4:
                    vehicleInfo.addCell(pdf.newCelda(R.string.details_bicycle, 9, pdf.BASE_BLUE, pdf.helveticaBoldWhite_8));
                    vehicleInfo.addCell(pdf.newCelda8(R.string.brand, 1, Element.ALIGN_LEFT));
                    vehicleInfo.addCell(pdf.newCeldaBorderBottom(vehicle.getBrand_name(), 2, Element.ALIGN_LEFT, pdf.helvetica_8));

                    vehicleInfo.addCell(pdf.newCelda8(R.string.model, 1, Element.ALIGN_LEFT));
                    vehicleInfo.addCell(pdf.newCeldaBorderBottom(vehicle.getModel_name(), 2, Element.ALIGN_LEFT, pdf.helvetica_8));

                    vehicleInfo.addCell(pdf.newCeldaEmpty(3));
                    break;
                case 5:
                case 6:
                    vehicleInfo.addCell(pdf.newCelda(R.string.details_motorcycle, 9, pdf.BASE_BLUE, pdf.helveticaBoldWhite_8));
                    vehicleDetails(vehicleInfo);
                    break;
            }

            document.add(vehicleInfo);


            // Forty columns so the legend fits in one row: four groups of icon (2) + label (5) +
            // spacer (3) = 10 columns each, 4 × 10 = 40.
            PdfPTable status = new PdfPTable(40);
            status.setHorizontalAlignment(Element.ALIGN_LEFT);
            status.setWidthPercentage(100f);
            status.addCell(pdf.newCelda(R.string.status_review, 40, pdf.BASE_BLUE, pdf.helveticaBoldWhite_8));
            status.addCell(pdf.image_drawable(R.drawable.ic_check_green, 2));
            status.addCell(pdf.newCelda8(R.string.does_not_require_attention_pdf, 5, Element.ALIGN_LEFT));
            status.addCell(pdf.newCeldaEmpty(3));
            status.addCell(pdf.image_drawable(R.drawable.ic_check_orange, 2));
            status.addCell(pdf.newCelda8(R.string.future_attention_pdf, 5, Element.ALIGN_LEFT));
            status.addCell(pdf.newCeldaEmpty(3));

            status.addCell(pdf.image_drawable(R.drawable.ic_check_red, 2));
            status.addCell(pdf.newCelda8(R.string.inmediate_attention_pdf, 5, Element.ALIGN_LEFT));
            status.addCell(pdf.newCeldaEmpty(3));

            status.addCell(pdf.image_drawable(R.drawable.ic_check_blue, 2));
            status.addCell(pdf.newCelda8(R.string.does_not_have, 5, Element.ALIGN_LEFT));
            status.addCell(pdf.newCeldaEmpty(3));

            // The package name, if any, becomes a full-width blue band under the legend.
            if(!Utility.IS_EMPTY_OR_NULL(review.getReview_package())){
                status.addCell(pdf.newCelda(review.getReview_package(),40,pdf.BASE_BLUE,pdf.helveticaBoldWhite_8));
            }

            document.add(status);

            // A 0.5-point line across 100 percent of the width, followed by a blank paragraph as
            // vertical spacing before the services grid.
            LineSeparator line = new LineSeparator(0.5f, 100, pdf.BASE_BLUE, Element.ALIGN_LEFT, 0);
            document.add(line);
            document.add(new Paragraph(" "));

            PdfPTable services = new PdfPTable(4);
            services.setHorizontalAlignment(Element.ALIGN_LEFT);
            services.setWidthPercentage(100f);

            // The whole services grid is skipped when the list is null; an empty list still prints
            // a grid of blank cells.
            if (review.getServices() != null) {

                for (ReviewService model : review.getServices()) {
                    if (model.getService_item() != null) {
                        for (ReviewServiceItem item : model.getService_item()) {
                            // Tax-inclusive prices are computed and stored on each item before any
                            // cell is built, which changes the review's own items, so the review
                            // passed to onReviewSuccess carries these values.
                            item.setPrice_iva(Utility.CALCULATE_PRICE_IVA(item.getTax_list(), item.getPrice(), item.isApply_iva()));
                        }
                    }
                }

                // The four-column grid is filled row by row: indices 0-3 fill row one, row two is
                // three blanks plus index 4, row three holds indices 5-8. Missing indices become
                // blank cells, so up to nine services appear and any beyond index 8 are not
                // placed.
                services.addCell(review.getServices().size() > 0 ? pdf.loadItemsRV(review.getServices().get(0), 7) : pdf.newCeldaEmpty(1));
                services.addCell(review.getServices().size() > 1 ? pdf.loadItemsRV(review.getServices().get(1), 7) : pdf.newCeldaEmpty(1));
                services.addCell(review.getServices().size() > 2 ? pdf.loadItemsRV(review.getServices().get(2), 7) : pdf.newCeldaEmpty(1));
                services.addCell(review.getServices().size() > 3 ? pdf.loadItemsRV(review.getServices().get(3), 7) : pdf.newCeldaEmpty(1));

                services.addCell(pdf.newCeldaEmpty(1));
                services.addCell(pdf.newCeldaEmpty(1));
                services.addCell(pdf.newCeldaEmpty(1));
                services.addCell(review.getServices().size() > 4 ? pdf.loadItemsRV(review.getServices().get(4), 7) : pdf.newCeldaEmpty(1));


                // The last row passes 6 instead of 7 as loadItemsRV's second argument; the rows
                // above use 7.
                services.addCell(review.getServices().size() > 5 ? pdf.loadItemsRV(review.getServices().get(5), 6) : pdf.newCeldaEmpty(1));
                services.addCell(review.getServices().size() > 6 ? pdf.loadItemsRV(review.getServices().get(6), 6) : pdf.newCeldaEmpty(1));
                services.addCell(review.getServices().size() > 7 ? pdf.loadItemsRV(review.getServices().get(7), 6) : pdf.newCeldaEmpty(1));
                services.addCell(review.getServices().size() > 8 ? pdf.loadItemsRV(review.getServices().get(8), 6) : pdf.newCeldaEmpty(1));

                document.add(services);
            }

            // Picks the vehicle drawing using the same branching as the details section above, so
            // the image and the section title stay matched.
            switch (1) {
                case 1:
                case 3:

                    Image car = pdf.image_checked(R.drawable.car);
                    // An absolute position draws the image at fixed page coordinates, 150 by 290
                    // points from the bottom-left, independent of the flowing tables, so it can
                    // overlap content above if those sections grow.
                    car.setAbsolutePosition(150f, 290f);
                    car.setWidthPercentage(10);
                    car.scalePercent(35f);
                    document.add(car);

                    break;
                case 2:
                case 4:
                    Image bike = pdf.image_checked(R.drawable.bike);
                    bike.setAbsolutePosition(150f, 290f);
                    bike.setWidthPercentage(10);
                    bike.scalePercent(35f);
                    document.add(bike);
                    break;
                case 5:
                case 6:
                    Image moto = pdf.image_checked(R.drawable.moto_review);
                    moto.setAbsolutePosition(150f, 290f);
                    moto.setWidthPercentage(10);
                    moto.scalePercent(35f);
                    document.add(moto);
                    break;
            }

            //observation
            if(!Utility.IS_EMPTY_OR_NULL(review.getObservation())){
                document.add(new Paragraph(" "));
                PdfPTable observation = new PdfPTable(1);
                observation.setHorizontalAlignment(Element.ALIGN_LEFT);
                observation.setWidthPercentage(100f);
                observation.addCell(pdf.newCeldaBorder_8(R.string.observation,"\n"+review.getObservation()));
                document.add(observation);
            }

            //diagram
            PdfPTable diagram = new PdfPTable(1);
            diagram.setHorizontalAlignment(Element.ALIGN_LEFT);
            diagram.setWidthPercentage(100f);
            diagram.addCell(pdf.image_drawable(R.drawable.bmw_ceiling,1,pdf.BASE_GRAY_LIGHT));
            diagram.addCell(pdf.newCelda8(R.string.check_the_damages_here,1,Element.ALIGN_CENTER));

            //add detail
            PdfPTable detail = new PdfPTable(56);
            detail.setHorizontalAlignment(Element.ALIGN_LEFT);
            detail.setWidthPercentage(100f);
            PdfPCell d  = new PdfPCell(diagram);
            d.setColspan(24);
            d.setBackgroundColor(pdf.BASE_GRAY_LIGHT);
            d.setBorderWidth(0f);
            detail.addCell(d);
            detail.addCell(pdf.newCeldaEmpty(32));
            document.add(detail);

            // Closing the document flushes and finishes the file; success is reported only after
            // this returns.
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
     * Adds seven label/value pairs of 1 + 2 columns (21 columns) plus a six-column filler, 27 in
     * total, which fills exactly three rows of the nine-column table.
     */
    private void vehicleDetails(PdfPTable vehicleInfo ){
        vehicleInfo.addCell(pdf.newCelda8(R.string.year_vehicle, 1, Element.ALIGN_LEFT));
        // A year of 0 is shown as an empty value instead of "0".
        vehicleInfo.addCell(pdf.newCeldaBorderBottom(String.valueOf(vehicle.getYear() == 0 ? "" : vehicle.getYear()), 2, Element.ALIGN_LEFT, pdf.helvetica_8));

        vehicleInfo.addCell(pdf.newCelda8(R.string.plaque, 1, Element.ALIGN_LEFT));
        vehicleInfo.addCell(pdf.newCeldaBorderBottom(vehicle.getPlaque(), 2, Element.ALIGN_LEFT, pdf.helvetica_8));

        vehicleInfo.addCell(pdf.newCelda8(R.string.chassis_pdf, 1, Element.ALIGN_LEFT));
        vehicleInfo.addCell(pdf.newCeldaBorderBottom(vehicle.getChassis(), 2, Element.ALIGN_LEFT, pdf.helvetica_8));

        vehicleInfo.addCell(pdf.newCelda8(R.string.brand, 1, Element.ALIGN_LEFT));
        vehicleInfo.addCell(pdf.newCeldaBorderBottom(vehicle.getBrand_name(), 2, Element.ALIGN_LEFT, pdf.helvetica_8));

        vehicleInfo.addCell(pdf.newCelda8(R.string.model, 1, Element.ALIGN_LEFT));
        vehicleInfo.addCell(pdf.newCeldaBorderBottom(vehicle.getModel_name(), 2, Element.ALIGN_LEFT, pdf.helvetica_8));

        vehicleInfo.addCell(pdf.newCelda8(R.string.short_fuel_quantity_pdf, 1, Element.ALIGN_LEFT));
        // Fuel level is printed as stored with a percent sign appended, for example 75 becomes
        // "75%".
        vehicleInfo.addCell(pdf.newCeldaBorderBottom(review.getFuel_level()+"%", 2, Element.ALIGN_LEFT, pdf.helvetica_8));

        // The label switches between miles and kilometers based on the review's flag; the number
        // itself is only formatted, not converted.
        vehicleInfo.addCell(pdf.newCelda8(review.is_miles() ? R.string.miles_pdf : R.string.kilometers, 1, Element.ALIGN_LEFT));
        vehicleInfo.addCell(pdf.newCeldaBorderBottom(PatternFormatUtility.NUMBER_FORMAT(review.getKilometers()), 2, Element.ALIGN_LEFT));


        vehicleInfo.addCell(pdf.newCeldaEmpty(6));

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Scans the whole list and keeps the last service whose id matches; with a null list or no
     * match it returns a new empty Service rather than null.
     */
    public Service getService(ArrayList<Service> serv, int id) {
        Service model = new Service();
        if (serv != null) {
            for (Service service : serv) {
                if (service.getId() == id) {
                    model = service;
                }
            }
        }
        return model;
    }

    /**
     * Page event that writes the given text centered below the content area at the end of each
     * page.
     */
    class PdfFooter extends PdfPageEventHelper {
        String footer_text;
        /**
         * Seven-point italic in an undefined family, so iText's default font is used.
         */
        Font ffont = new Font(Font.FontFamily.UNDEFINED, 7, Font.ITALIC);

        public PdfFooter(String footer_text) {
            this.footer_text = footer_text;
        }

        /**
         * The x value is the middle of the text area: for A4 (595 points wide) with 36-point
         * margins, (559 - 36) / 2 + 36 = 297.5. The y value sits 10 points below the bottom
         * margin.
         */
        @Override
        public void onEndPage(PdfWriter writer, Document document) {
            // añade el footer
            ColumnText.showTextAligned(
                    writer.getDirectContent(),
                    Element.ALIGN_CENTER, new Phrase(footer_text, ffont),
                    (document.right() - document.left()) / 2 + document.leftMargin(), document.bottom() - 10, 0);
        }
    }
}
