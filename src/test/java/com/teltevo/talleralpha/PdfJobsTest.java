/*
 * JUnit tests run each PDF job under Robolectric through Launcher.start, read the written PDF back
 * with iText and assert which strings its text holds or lacks. A static initializer starts a local
 * HTTP server over stubs/server unless server.url is already set. input() then points the stub
 * inputs at that URL. Small helpers edit the parsed JSON before launch: permissions, terms text
 * and vehicle fields. The tests fall into one test per job, the rules the jobs rest on, and error
 * paths that compare the screen text with the expected failure message.
 */
package com.teltevo.talleralpha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.sun.net.httpserver.HttpServer;
import com.teltevo.talleralpha.asyncTask.pdf.order.CreateOrderTemplateControlReview_PDF_Task;
import com.teltevo.talleralpha.asyncTask.pdf.review.CreateReview_PDF_Task;
import com.teltevo.talleralpha.model.order.RepairOrder;
import com.teltevo.talleralpha.model.review.Review;
import com.teltevo.talleralpha.model.service.Service;
import com.teltevo.talleralpha.utility.FileUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.Consumer;

/**
 * Each document made through MainActivity from the stubs/input files, with the images served from
 * stubs/server by a server that the test starts on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class PdfJobsTest {
    /**
     * Prefix of the screen text on success; pdf() asserts it before opening the file the screen
     * names.
     */
    private static final String WRITTEN = "PDF written to";

    static {
        // The server starts only when no server.url property is given, so an outside server can be
        // used instead. The static block runs once per class load.
        if (System.getProperty("server.url") == null) {
            try {
                // Port 0 lets the system choose a free port, which is read back when server.url is
                // built.
                HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
                server.createContext("/", exchange -> {
                    // The request path is joined under stubs/server: a request for
                    // /client/signature/none.png maps to stubs/server/client/signature/none.png.
                    Path file = Path.of("stubs/server", exchange.getRequestURI().getPath());
                    // A missing path reads as an empty body. An existing but empty file is handled
                    // the same way.
                    byte[] body = Files.isRegularFile(file) ? Files.readAllBytes(file) : new byte[0];
                    // An empty body gets 404 with length -1, which sends no body. Otherwise it
                    // gets 200 with the exact byte count.
                    exchange.sendResponseHeaders(body.length > 0 ? 200 : 404, body.length > 0 ? body.length : -1);
                    // Closing the response body ends the exchange.
                    try (OutputStream out = exchange.getResponseBody()) {
                        out.write(body);
                    }
                });
                server.start();
                System.setProperty("server.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
            } catch (IOException e) {
                // A static initializer cannot throw a checked exception, so the IOException is
                // wrapped and the class fails to load.
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * The input file of the document, pointed at the test's server, after the edit.
     */
    private static JsonObject input(String document, Consumer<JsonObject> edit) throws IOException {
        // Every occurrence of the stubs' fixed host is swapped for the running server's URL.
        String json = Files.readString(Path.of("stubs/input", document + ".json"))
                .replace("http://localhost:8765/", System.getProperty("server.url"));
        JsonObject input = JsonParser.parseString(json).getAsJsonObject();
        // The edit runs after the URL swap, so an edit may add URLs built from server.url, as the
        // image test does.
        edit.accept(input);
        return input;
    }

    /**
     * The text of the PDF that the document makes, after checking that the screen names it.
     */
    private static String pdf(String document, Consumer<JsonObject> edit) throws Exception {
        // Launcher.start blocks until the screen shows text or about 60 s pass.
        String screen = Launcher.start(input(document, edit));
        // The screen text is the assertion message, so a failed job shows its error message.
        assertTrue(screen, screen.startsWith(WRITTEN));
        // The path is taken from the first separator character of the screen text onward.
        PdfReader reader = new PdfReader(Launcher.writtenPdf(screen).getPath());
        StringBuilder text = new StringBuilder();
        // iText numbers pages from 1, so the loop runs up to getNumberOfPages inclusive.
        for (int page = 1; page <= reader.getNumberOfPages(); page++) {
            text.append(PdfTextExtractor.getTextFromPage(reader, page)).append('\n');
        }
        reader.close();
        return text.toString();
    }

    /**
     * Same as the two-argument form with an edit that changes nothing.
     */
    private static String pdf(String document) throws Exception {
        return pdf(document, input -> { });
    }

    /**
     * Each part is checked on its own, and a failure prints the whole extracted text.
     */
    private static void assertHas(String text, String... parts) {
        for (String part : parts) {
            assertTrue("missing " + part + " in:\n" + text, text.contains(part));
        }
    }

    /**
     * Mirror of assertHas: fails on the first part found.
     */
    private static void assertHasNot(String text, String... parts) {
        for (String part : parts) {
            assertFalse("unexpected " + part + " in:\n" + text, text.contains(part));
        }
    }

    /**
     * Replaces any existing permissions array. With no keys the array is empty, so the user holds
     * no permission at all.
     */
    private static void permissions(JsonObject input, String... keys) {
        JsonArray permissions = new JsonArray();
        Arrays.stream(keys).forEach(permissions::add);
        input.add("permissions", permissions);
    }

    /**
     * Only the first terms entry is edited; String.replace changes every occurrence of from.
     */
    private static void terms(JsonObject input, String from, String to) {
        JsonObject terms = input.getAsJsonObject("company").getAsJsonArray("terms_conditions").get(0).getAsJsonObject();
        terms.addProperty("description", terms.get("description").getAsString().replace(from, to));
    }

    /**
     * Review inputs keep the vehicle under "review", all others under "order".
     */
    private static JsonObject vehicle(JsonObject input) {
        return input.getAsJsonObject(input.has("review") ? "review" : "order").getAsJsonObject("vehicle");
    }

    // ---- one test a job

    @Test
    public void reviewJob() throws Exception {
        // The plain review: header, client, vehicle, package, checked items, notes and company
        // footer.
        String text = pdf("review");
        assertHas(text, "Review number: 1045", "Plate: BCR-482", "Date: 15/12/2026", "Carlos Mora Solano",
                "JTDBR32E720123456", "40,210", "Package 40,000 km", "Brakes", "Front pads", "Tyres", "Tread depth",
                "Front brake pads are worn to 20 %.", "Legal ID 3-101-456789");
    }

    @Test
    public void reviewWithPricesJob() throws Exception {
        // The same review with prices: 32,200.00 is 28,000 plus 13 % and 2 %.
        assertHas(pdf("review_prices"), "Review number: 1045", "Carlos Mora Solano", "Engine", "Oil and filter", "32,200.00");
    }

    @Test
    public void orderJob() throws Exception {
        // The order job, including the 12-hour time format from the server date.
        String text = pdf("order");
        assertHas(text, "Order number: 3120", "Time: 09:05 AM", "Carlos Mora Solano", "Identification",
                "National Insurance", "Automatic", "Spare tyre", "Radio", "Replace front brake pads",
                "Jose Rojas", "1.5 h", "Paint left rear door", "Strip", "Mario Solis", "Keep the old parts",
                "Dent on the left rear door.", "Check engine light is on.", "Storage", "Trade register 45-2024",
                "CHECK THE STATUS OF YOUR VEHICLE ONLINE", "Document issued by Northgate Motors Workshop");
    }

    @Test
    public void orderRdJob() throws Exception {
        // The RD template also lists assets beyond the order's own.
        String text = pdf("order_rd");
        // every asset of the list, past the order's own three, and the colour code of module 3
        assertHas(text, "Order entry", "3120", "Carlos Mora Solano", "Spare tyre", "Mats", "Antenna", "8W9",
                "Replace front brake pads, Engine tune-up.", "Paint left rear door", "$120,000.00",
                "Technical consultant", "CHECK THE STATUS OF YOUR VEHICLE ONLINE");
    }

    @Test
    public void orderControlReviewJob() throws Exception {
        // The control-review template of an order.
        String text = pdf("order_review");
        // the vehicle table's last row: chassis and colour code
        assertHas(text, "Order number: 3120", "Carlos Mora Solano", "Gasoline", "JTDBR32E720123456", "8W9",
                "Brakes", "Front shocks", "Client signature", "Dent on the left rear door.",
                "CHECK THE STATUS OF YOUR VEHICLE ONLINE");
        // an order without a vehicle prints on the task's empty vehicle
        assertHas(pdf("order_review", input -> input.getAsJsonObject("order").remove("vehicle")), "Order number: 3120", "Carlos Mora Solano");
    }

    /**
     * getService is tested on a list where id 1 appears twice, so the result must be the later
     * entry "C". A missing id or a null list yields a service with id 0.
     */
    @Test
    public void getServiceGivesTheLastMatchElseAnEmptyService() throws Exception {
        Gson gson = new Gson();
        ArrayList<Service> services = new ArrayList<>(Arrays.asList(gson.fromJson(
                "[{\"id\":1,\"name\":\"A\"},{\"id\":2,\"name\":\"B\"},{\"id\":1,\"name\":\"C\"}]", Service[].class)));
        // The other constructor arguments are null; only getService is called on these tasks.
        CreateReview_PDF_Task review = new CreateReview_PDF_Task(gson.fromJson(input("review", i -> { }).get("review"), Review.class), null, null);
        CreateOrderTemplateControlReview_PDF_Task order = new CreateOrderTemplateControlReview_PDF_Task(
                gson.fromJson(input("order", i -> { }).get("order"), RepairOrder.class), null, null, services, null, null);
        assertEquals("C", review.getService(services, 1).getName());
        assertEquals("C", order.getService(services, 1).getName());
        assertEquals(0, review.getService(services, 9).getId());
        assertEquals(0, order.getService(null, 2).getId());
    }

    // ---- rules the jobs rest on

    @Test
    public void pricesIncludeTaxesAndPrintOnlyWithPermission() throws Exception {
        // 35,000 + 13 %; 28,000 + 13 % + 2 %; 8,000 without applying taxes
        assertHas(pdf("review_prices"), "39,550.00", "32,200.00", "8,000.00");
        // An empty permissions array hides the priced totals.
        assertHasNot(pdf("review_prices", input -> permissions(input)), "39,550.00", "8,000.00");
        // The review stub without prices never shows them.
        assertHasNot(pdf("review"), "39,550.00");
        // With no permissions the RD template prints "----" where the amount would be.
        String rd = pdf("order_rd", input -> permissions(input));
        assertHasNot(rd, "$120,000.00");
        assertHas(rd, "----");
    }

    @Test
    public void termsFillPlaceholdersAndPrintTitlesApart() throws Exception {
        // Both order templates fill the terms placeholders with the client's data in upper case.
        for (String document : new String[]{"order", "order_rd"}) {
            String text = pdf(document);
            assertHas(text, "I, CARLOS MORA SOLANO, MARRIED, identification 1-0987-0654, living at BARRIO ESCALANTE, SAN JOSE",
                    "\nWarranty\nRepairs carry a warranty", "Signed on day 16 of December of 2026.");
            assertHasNot(text, "<title>", "</title>", "<name>");
            // A title with no newline after it still prints on its own line.
            assertHas(pdf(document, input -> terms(input, "</title>\n", "</title>")), "\nWarranty\nRepairs carry a warranty");
            // A missing civil status leaves an empty field between the commas rather than failing.
            assertHas(pdf(document, input -> input.getAsJsonObject("order").getAsJsonObject("client").remove("civil_status")),
                    "I, CARLOS MORA SOLANO, , identification");
        }
    }

    @Test
    public void identificationLabelFollowsTheCountry() throws Exception {
        // Pairs of country_id and the label expected before the client's identification.
        String[][] countries = {{"59", "NIF 1-0987-0654"}, {"73", "NIT 1-0987-0654"}, {"79", "Legal ID 1-0987-0654"}, {"52", "Identification 1-0987-0654"}};
        // Each country is a separate job run with only setting.country_id changed.
        for (String[] country : countries) {
            assertHas(pdf("order", input -> input.getAsJsonObject("setting").addProperty("country_id", Integer.parseInt(country[0]))), country[1]);
        }
    }

    @Test
    public void insuranceBlockOnlyWithAPolicy() throws Exception {
        for (String document : new String[]{"order", "order_rd"}) {
            assertHas(pdf(document), "Insurance carrier", "National Insurance", "Yes  250,000", "Demerit payment No", "AV-1093");
            // An insurance_policy_id of 0 leaves the whole insurance block out.
            assertHasNot(pdf(document, input -> vehicle(input).addProperty("insurance_policy_id", 0)), "Insurance carrier", "National Insurance");
        }
    }

    @Test
    public void trackingBlockOnlyWithPermission() throws Exception {
        for (String document : new String[]{"order", "order_rd", "order_review"}) {
            // Only "seepricespdf" is granted, so the tracking block and issuer line must be absent
            // on all three templates.
            assertHasNot(pdf(document, input -> permissions(input, "seepricespdf")), "CHECK THE STATUS", "Document issued by");
        }
    }

    @Test
    public void rdPaintingSectionOnlyWithRowsToPrint() throws Exception {
        // Removing "reparation" from every service item leaves no painting rows, so the section
        // and its header must be gone.
        String text = pdf("order_rd", input -> {
            for (JsonElement item : input.getAsJsonArray("service_items")) {
                item.getAsJsonObject().remove("reparation");
            }
        });
        assertHasNot(text, "Straightening and painting", "Description of workforce", "Paint left rear door");
    }

    // ---- error paths

    @Test
    public void outputThatCannotBeOpenedIsReported() throws Exception {
        // Directories at the output names make the PDF files impossible to open. mkdir returns
        // false if the path already exists, so a leftover fails the test early.
        assertTrue(FileUtility.newFile("review.pdf").mkdir());
        assertTrue(FileUtility.newFile("orden.pdf").mkdir());
        String denied = "The PDF file could not be opened: permission denied";
        for (String document : new String[]{"review", "review_prices", "order", "order_review"}) {
            // Each of these four jobs reports the permission-denied message.
            assertEquals(denied, Launcher.start(input(document, input -> { })));
        }
        // the RD template's listener has no permission callback
        assertEquals("The PDF could not be written", Launcher.start(input("order_rd", input -> { })));
    }

    @Test
    public void imagesThatFailToLoadLeaveTheirBlocksOut() throws Exception {
        // The client signature and the first photo point at paths the local server answers with
        // 404.
        Consumer<JsonObject> missing = input -> {
            JsonObject order = input.getAsJsonObject("order");
            order.addProperty("client_signature_photo", System.getProperty("server.url") + "client/signature/none.png");
            order.getAsJsonArray("photos").get(0).getAsJsonObject().addProperty("photo_url", System.getProperty("server.url") + "none.png");
        };
        // A failed image drops its block, and the technician signature block goes with it.
        assertHasNot(pdf("order", missing), "Technician signature");
        assertHasNot(pdf("order_rd", missing), "Technical consultant");
        // The control-review template keeps its client signature label and footer despite the
        // missing images.
        assertHas(pdf("order_review", missing), "Client signature", "Document issued by");
    }

    @Test
    public void anyOtherFailureIsReported() throws Exception {
        for (String document : new String[]{"review", "review_prices", "order", "order_rd"}) {
            // Removing the vehicle makes these four jobs fail with the generic message, unlike
            // order_review, which prints on an empty vehicle.
            String screen = Launcher.start(input(document, input -> input.getAsJsonObject(input.has("review") ? "review" : "order").remove("vehicle")));
            assertEquals(document, "The PDF could not be written", screen);
        }
        // A null vehicle_fuel is the input that makes order_review hit the generic failure.
        assertEquals("The PDF could not be written", Launcher.start(input("order_review", input -> vehicle(input).add("vehicle_fuel", JsonNull.INSTANCE))));
    }
}
