/*
 * Turns an Intent into one PDF and reports the result on screen. onCreate first decodes the
 * "company", "setting" and "permissions" extras from JSON with Gson and stores them in
 * GlobalContext. It then starts the PDF task chosen by the "document" extra, passing this activity
 * as every listener. The task later calls one of the callback methods below. Each success shows
 * the path of a fixed file name, each failure shows pdf_failed, and each permission refusal shows
 * pdf_permission_denied. All screen updates go through show, which posts to the UI thread. The
 * session must be stored before any task starts, because the "order" and "order_review" cases read
 * the company back from GlobalContext.
 */
package com.teltevo.talleralpha.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.teltevo.talleralpha.R;
import com.teltevo.talleralpha.application.GlobalContext;
import com.teltevo.talleralpha.asyncTask.pdf.order.CreateOrderTemplateControlReview_PDF_Task;
import com.teltevo.talleralpha.asyncTask.pdf.order.CreateOrderTemplateDefaul_PDF_Task;
import com.teltevo.talleralpha.asyncTask.pdf.order.CreateOrderTemplateRD_PDF_Task;
import com.teltevo.talleralpha.asyncTask.pdf.review.CreateReviewHO_PDF_Task;
import com.teltevo.talleralpha.asyncTask.pdf.review.CreateReview_PDF_Task;
import com.teltevo.talleralpha.callback.pdf.OnCreateOrderTemplateB;
import com.teltevo.talleralpha.callback.review.OnCreateReviewPDF;
import com.teltevo.talleralpha.model.Setting;
import com.teltevo.talleralpha.model.Vehicle.VehicleAsset;
import com.teltevo.talleralpha.model.company.Company;
import com.teltevo.talleralpha.model.company.UserSignature;
import com.teltevo.talleralpha.model.order.RepairOrder;
import com.teltevo.talleralpha.model.review.Review;
import com.teltevo.talleralpha.model.service.Service;
import com.teltevo.talleralpha.model.service.ServiceItem;
import com.teltevo.talleralpha.utility.FileUtility;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * The start: makes the document that the Intent names from the JSON extras that it carries, and
 * shows where the PDF was written, or why it was not.
 */
public class MainActivity extends Activity implements OnCreateReviewPDF, OnCreateOrderTemplateB,
        CreateOrderTemplateDefaul_PDF_Task.GetOrderListener, CreateOrderTemplateControlReview_PDF_Task.OnOrdeReview {

    /**
     * One Gson instance decodes every extra. It holds no per-call state, so reusing it is enough.
     */
    private final Gson gson = new Gson();
    private TextView screen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The whole screen is this one TextView. Each status message replaces the previous text
        // instead of adding to it.
        screen = new TextView(this);
        setContentView(screen);

        Intent intent = getIntent();
        // the session, as sign-in leaves it
        GlobalContext.getInstance().setSession(extra("company", Company.class), extra("setting", Setting.class),
                this.<ArrayList<String>>extra("permissions", new TypeToken<ArrayList<String>>() {}.getType()));

        // These three extras are decoded for every document type, even the review cases that never
        // use them. Gson returns null for a null string, so an absent extra gives null here rather
        // than an exception.
        RepairOrder order = extra("order", RepairOrder.class);
        UserSignature userSignature = extra("user_signature", UserSignature.class);
        ArrayList<ServiceItem> serviceItems = extra("service_items", new TypeToken<ArrayList<ServiceItem>>() {}.getType());
        // String.valueOf turns a missing "document" extra into the text "null". That value falls
        // through to default and does not throw from switching on a null String.
        switch (String.valueOf(intent.getStringExtra("document"))) {
            case "review":
                new CreateReview_PDF_Task(extra("review", Review.class), this, this).execute();
                break;
            case "review_prices":
                new CreateReviewHO_PDF_Task(extra("review", Review.class), this, this).execute();
                break;
            case "order":
                // The company argument is the one stored by setSession a few lines above. Moving
                // that call below this switch would hand the task the previous session's company,
                // or null.
                new CreateOrderTemplateDefaul_PDF_Task(order, GlobalContext.getInstance().getCompany(), serviceItems, userSignature, this, this).execute();
                break;
            case "order_rd":
                // The assets extra is decoded only for this case, so other documents need not
                // carry it.
                ArrayList<VehicleAsset> assets = extra("assets", new TypeToken<ArrayList<VehicleAsset>>() {}.getType());
                new CreateOrderTemplateRD_PDF_Task(order, serviceItems, userSignature, assets, this, this).execute();
                break;
            case "order_review":
                // The services list is decoded only here, from the "services" extra.
                ArrayList<Service> services = extra("services", new TypeToken<ArrayList<Service>>() {}.getType());
                new CreateOrderTemplateControlReview_PDF_Task(order, GlobalContext.getInstance().getCompany(), userSignature, services, this, this).execute();
                break;
            default:
                // An unrecognised document name shows the failure text at once. onCreate already
                // runs on the UI thread, so show is not needed.
                screen.setText(R.string.pdf_failed);
        }
    }

    /**
     * The return type is inferred from the assignment target. When the result is passed straight
     * as an argument, as with the permissions list, the call needs an explicit type witness such
     * as this.<ArrayList<String>>. The Type overload keeps generic element types, which a Class
     * argument would lose.
     */
    private <T> T extra(String name, Type type) {
        return gson.fromJson(getIntent().getStringExtra(name), type);
    }

    /**
     * The tasks call back on their worker thread, so the screen is updated on the UI thread.
     */
    private void show(String text) {
        runOnUiThread(() -> screen.setText(text));
    }

    private void showWritten(String name) {
        // The path comes only from the given name through FileUtility.newFile, not from anything
        // the task returns. That call also creates the documents folder if it is missing.
        show(getString(R.string.pdf_created) + " " + FileUtility.newFile(name).getPath());
    }

    @Override
    public void onReviewSuccess(Review review) {
        // Shows the path of "review.pdf".
        showWritten("review.pdf");
    }

    @Override
    public void onReviewFail() {
        show(getString(R.string.pdf_failed));
    }

    @Override
    public void onOrderListenerPermissionDenied() {
        show(getString(R.string.pdf_permission_denied));
    }

    @Override
    public void OnCreateOrderTemplateBSuccess(RepairOrder order) {
        // Shows the path of "orden.pdf".
        showWritten("orden.pdf");
    }

    @Override
    public void OnCreateOrderTemplateFail() {
        // Delegates to onReviewFail, so every kind of failure shows the same pdf_failed text.
        onReviewFail();
    }

    @Override
    public void getOrderListener(RepairOrder order) {
        // Shows the path of "orden.pdf", the same path as OnCreateOrderTemplateBSuccess.
        showWritten("orden.pdf");
    }

    @Override
    public void getOrderListenerFail() {
        onReviewFail();
    }

    @Override
    public void getOrderListenerPermissionDenied() {
        // Delegates, so both permission callbacks show pdf_permission_denied.
        onOrderListenerPermissionDenied();
    }

    @Override
    public void getReviewSuccess(RepairOrder order) {
        // The control-review order task reports success here, and the path shown is "review.pdf".
        showWritten("review.pdf");
    }

    @Override
    public void getReviewFail() {
        onReviewFail();
    }
}
